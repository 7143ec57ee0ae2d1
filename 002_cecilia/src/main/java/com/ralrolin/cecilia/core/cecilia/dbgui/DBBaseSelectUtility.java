/*
 * Picks and checks the database connection an application starts with, either without any window
 * or through a modal, undecorated Swing dialog listing the entries of a shared SQLConnectionList.
 * selectConnection tries three ways in turn: a connection named by a system property, then the
 * sole entry of a one-item list, then the dialog. Each candidate goes through verifyConnection,
 * which runs a LicenseManager login and rejects a failed login or a license date falling within
 * the next seven days. The dialog's popup actions change the shared list through createItem,
 * editItem or delItem and set _mustSaveList, so the list file is written only after a verified
 * choice. Subclasses supply the background image and the window icons.
 */
package com.ralrolin.cecilia.core.cecilia.dbgui;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.dao.sql.SQLConnection;
import com.ralrolin.cecilia.db.dao.sql.SQLConnectionList;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Original Swing class to display the database selection window.
 */
public abstract class DBBaseSelectUtility
{
    /**
     * Named after the package; here it only records connection close failures at FINE level.
     */
    static Logger LOG = Logger.getLogger( DBBaseSelectUtility.class.getPackage().getName() );

    /**
     * Database name size can be up limited.
     * This value designates the maximum size displayed.
     */
    public static final String PROP_DB_NAMERENDERER="cecilia.db.RendererNameLength";
    /**
     * Read once at class load through Integer.getInteger, which falls back to 30 when the property
     * is unset or not an integer. The combo renderer cuts longer names: with 30, a 35-character
     * name shows its first 30 characters followed by "...".
     */
    private static int __MaxLengthNameDB=Integer.getInteger(PROP_DB_NAMERENDERER,30).intValue();

	/**
	 * All defined Data base.
	 */
	SQLConnectionList _list;

	/**
	 * To known if the list has been modified or not
	 */
	boolean _mustSaveList;

	/**
	 * If a batch application must be launched.
	 */
	boolean _batchApp;
	
	/**
	 * Set only when the name given by the cecilia.db.DefaultDB property exists in the list, even
	 * if that entry then fails verification. Later calls on the same instance then skip the
	 * property. An unknown name leaves it false, so the error is reported again on the next call.
	 */
	boolean _defaultDBAlreadySelected=false;
	/**
	 * Build a selection ou validation data base process
	 * @param list All referenced data base.
     * @param batchApp : true :  no display window
	 */
	public DBBaseSelectUtility(SQLConnectionList list, boolean batchApp)
	{
		// The list is shared with the dialog, which adds, replaces and deletes entries in it
		// directly.
		_list=list;
		_batchApp=batchApp;
	}
	/**
	 * Display window to select data base connection.
	 */
	public SQLConnection selectConnection()
	{
		SQLConnectionList.Item select=null;
		// Kept apart from select because the single-entry shortcut and the dialog condition below
		// use it whatever entry ends up selected.
		SQLConnectionList.Item first=_list.getFirstSQLConnection();
		if (select==null)
		    select=_list.getDefaultSQLConnection();
		// With no default entry the first one is taken; select is still null when the list is
		// empty.
		if (select==null) // first data base selected
		    select=first;
		boolean isBatchApp=_batchApp;
		if (!_defaultDBAlreadySelected)
	    {
	        // A name given here takes priority over the list's own default entry.
	        String systemDefaultDB=System.getProperty("cecilia.db.DefaultDB");
            if (systemDefaultDB!=null)
            {
                select=_list.getSQLConnection(systemDefaultDB);
                if (select==null)
                {
                    // An unknown name is only reported, to stderr in batch mode or in an error
                    // dialog otherwise, and the method goes on with the other ways below.
                    String msg=ResMsgCore.msgFormat("DLG_DBSELECT_ERR_SYSTEMDEFAULT",systemDefaultDB);
                    if (isBatchApp)
                        System.err.println(msg);
                    else
                       JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(null),msg ,ResMsgCore.getString("LICENSE_DLG_TITLE"),JOptionPane.ERROR_MESSAGE);
                }
                else
                {
                    _defaultDBAlreadySelected=true;
                    // setUnique gets true when running in batch mode, when the QuickLaunch
                    // property is "true", or when the list cannot be modified, and its result is
                    // returned as the connection. A failed verification falls through to the
                    // single-entry shortcut and the dialog.
                    if(verifyConnection(select))
                        return select.getSQLConnection().setUnique(isBatchApp || Boolean.getBoolean("cecilia.db.QuickLaunch")|| !_list.canBeModify());
                }
            }
	    }
		// Boolean.getBoolean is true only when the property reads "true", ignoring case. With
		// exactly one entry and no chance or need to choose, the dialog is skipped.
		if(_list.getItems().size()==1 && (isBatchApp || Boolean.getBoolean("cecilia.db.QuickLaunch")|| !_list.canBeModify()))
		{
            select = first;
            if(verifyConnection(select))
                return select.getSQLConnection().setUnique(true);
		}

		// The dialog is shown only for interactive runs, and only when there is an entry or the
		// user may create one. A batch run that reaches this point returns null.
		if(!isBatchApp && (first!=null|| _list.canBeModify()))
		{
			// The dialog is built and shown on the event thread, so the creation dialog that
			// windowOpened opens runs inside its modal loop and returns while it is still open.
			final DlgConnectionSelectWin[] dlg = new DlgConnectionSelectWin[1];
			try
			{
			    // invokeAndWait blocks until the constructor returns, and the constructor's
			    // setVisible(true) on a modal dialog blocks until the dialog is hidden, so dlg[0]
			    // holds the closed dialog. invokeAndWait refuses to run on the event thread
			    // itself, so selectConnection must be called from another thread.
			    EventQueue.invokeAndWait(new Runnable() { public void run() { dlg[0] = new DlgConnectionSelectWin(); } });
			}
			catch (Exception exc)
			{
			    // Wraps InterruptedException or InvocationTargetException in an unchecked
			    // exception.
			    throw new RuntimeException(exc);
			}
			// Null when the user cancelled or pressed Escape.
			select = dlg[0]._currentItem;
            // A chosen entry is verified once more before it is returned. Null comes back on
            // cancel or on a failed check, and in that case list edits made in the dialog are not
            // written.
            if (select!=null && verifyConnection(select)){
                if(_mustSaveList && _list.canBeModify())
                    _list.writeDatabaseFile();
                // Unlike the two shortcut paths, this one returns the connection without calling
                // setUnique.
                return select.getSQLConnection();
            }
            else
                return null;
        }
		return null;
	}

	
	/**
	 * To verify if a connection is available.
	 * @param item : item to verify
	 * @return true if the connection is valid, false instead
	 */
	protected final boolean verifyConnection(SQLConnectionList.Item item)
	{
	    SQLConnection connect=item.getSQLConnection();
	    boolean result=true;
	    // A new LicenseManager is built on the entry's connection at each call.
	    LicenseManager lic = new LicenseManager(connect);
	    try
        {
            // A null date means no expiry check is done, and the connection is accepted.
            Date date=lic.login(null);
            if(date!=null)
            {
                Calendar current=Calendar.getInstance();
                // A date within seven days is rejected: if today is day 1, current becomes day 8,
                // so a license date of day 5 fails while day 10 passes.
                current.add(Calendar.DAY_OF_MONTH,7);
                if(current.getTime().after(date))
                {
                    // Stored on the item through setError so the combo renders the entry in red
                    // and its tooltip lists the message.
                    String msg=ResMsgCore.getString("LICENSE_WARNING_DATE")+DateFormat.getDateInstance().format(date);
                    item.setError(msg);
                    if (_batchApp)
                        System.err.println(msg);
                    else
                       JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(null),msg,ResMsgCore.getString("LICENSE_DLG_TITLE"),JOptionPane.ERROR_MESSAGE);
                    result=false;
                }
            }
        }
        catch(LicenseException exc)
        {
            // Title and message are joined by a newline, which defineToolTip later turns into a
            // line break.
            item.setError(ResMsgCore.getString("ERR_DB_TITLE") + "\n" +exc.getMessage());
            if (_batchApp)
            {
                System.err.println(ResMsgCore.getString("ERR_DB_TITLE"));
                System.err.println(exc.getMessage());
            }
            else
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(null),exc.getMessage(),ResMsgCore.getString("ERR_DB_TITLE"),JOptionPane.ERROR_MESSAGE);
            result=false;
            // Only this license-exception path closes the connection. A close failure is just
            // logged and leaves the result false.
            try
            {connect.close();
            }
            catch (SQLException ex)
            {
                LOG.log(Level.FINE, "Exception during close connection", ex);
            }
        }
	    return result;
	}
	
	/**
	 * To create a data base connection item
	 * @param win : parent window, can be null
	 * @return null if closed without definition and a ok definition with save does at the exit.
	 */
	protected SQLConnectionList.Item createItem(Window win)
	{
		// Every existing name goes to DBBaseEditDlg together with a null item.
		HashSet<String> collectDBNames = new HashSet<String>();
		for(SQLConnectionList.Item item : _list.getItems())
			collectDBNames.add(item.getName());
		
		DBBaseEditDlg dlg = new DBBaseEditDlg(win);
		SQLConnectionList.Item item = dlg.display(null,collectDBNames);
		if(item!=null)
		{
			// The new entry is appended to the shared list and marks it for saving;
			// selectConnection writes the file only after a verified choice.
			_list.addItem(item);
			_mustSaveList=true;
			return item;
		}
		return null;
	}
	/**
	 * Edit Connection item
	 * @param win : parent windows
	 * @param prev : item to edit
	 * @return current value if has changed , else null
	 */
	protected SQLConnectionList.Item editItem(Window win,SQLConnectionList.Item prev)
	{
		// The set includes the edited entry's own current name.
		HashSet<String> collectDBNames = new HashSet<String>();
		for(SQLConnectionList.Item item : _list.getItems())
			collectDBNames.add(item.getName());
		
		DBBaseEditDlg dlg = new DBBaseEditDlg(win);
		SQLConnectionList.Item curr = dlg.display(prev,collectDBNames);
		if(curr!=null)
		{
			// The returned entry takes the place of prev in the list; the dialog then puts it at
			// the same combo position.
			_list.replaceItem(prev,curr);
			_mustSaveList=true;
			return curr;
		}
		return null;
	}

	/**
	 * To get the swing selection window background image.
	 * @return background of selection database window.
	 */
	protected abstract ImageIcon getBackgroundIcon();

	/**
	 * To get all the current icon image defined.
	 * @return list of icon image to user an application
	 */
	protected abstract List<? extends Image> getImageIcons();

	/**
	 * To get typical information.
	 * @return information to describe cecilia version
	 */
	protected String getInfos()
	{
		// The localized version word followed by a fixed version number, shown at the bottom right
		// of the dialog.
		return ResMsgVoc.getString("VOC_VERSION")+" 6.3.1";
	}
	/**
	 * to get the current type of license.
	 * @return label for the current version
	 */
	protected String getTypeLicense()
	{
		return ConfigManager.getVersionLabel();
	}
	
	
	/**
	 * Select option dialog between the different data connection defined
	 */
	class DlgConnectionSelectWin extends JDialogCecilia
	{
	    /**
	     * Result read by selectConnection once the dialog is hidden; null means cancelled.
	     */
	    SQLConnectionList.Item _currentItem;
	    /**
	     * Set by the combo's action listener on each selection change and reset at the end of
	     * create(), so only changes made after building stop the auto-connect.
	     */
	    boolean _bChangeSelect = false;
	    
		/**
		 * Milliseconds, since it is passed to Thread.sleep; zero or less turns auto-connect off.
		 */
		int _timeOut;

		JComboBox    _ctrlComboBox;
		DefaultComboBoxModel _ctrlComboBoxModel;
		JPopupMenu  _popupList;
		AbstractAction   _actionEdit;
		AbstractAction   _actionAdd;
		AbstractAction   _actionDel;
		JButton _ctrlButOK;
		JButton _ctrlButCancel;
		
		
		/**
		 * Build and display the modal selection dialog.
		 */
		public DlgConnectionSelectWin()
		{
			// No owner and modal, so setVisible(true) below blocks its caller until the dialog is
			// hidden.
			super(null,true);
			// get time out for auto-launch.
			_timeOut = _list.getTimeOut();

			// All components must exist before the auto-connect check below reads the combo
			// selection.
			create();
			init();

			// Auto-Connect statement :
			// On condition that :
			// - There is a TimeOut.
			// - A database is selected in the list
			if(_timeOut > 0 && _ctrlComboBox.getSelectedItem()!=null)
			{
				// Start time out thread.
				Thread timeOutThread = new Thread("DBSelect-TimeOut")
				{
					// This waits off the event thread, then runs the checks on the event thread. It
					// gives up if the user changed the selection or the dialog is already closed.
					public void run()
					{
						// An interrupt only shortens the wait.
						try { Thread.sleep(_timeOut); } catch (InterruptedException ie) { }
						EventQueue.invokeLater(new Runnable()
						{
							public void run()
							{
								// Any selection change during the wait cancels auto-connect, and a
								// hidden dialog means the user already closed it.
								if (_bChangeSelect)
								    return;
								if (!DlgConnectionSelectWin.this.isVisible())
								    return;
								SQLConnectionList.Item item = (SQLConnectionList.Item)_ctrlComboBox.getSelectedItem();
								// A failed check keeps the dialog open with the error now shown on
								// the entry.
								if(item != null && verifyConnection(item))
								{
									_currentItem=item;
									setVisible(false);
								}
							}
						});
					}
				};
				timeOutThread.start();
			}
		    // Registered before setVisible so it fires on the first show: an empty combo opens the
		    // creation dialog straight away.
		    addWindowListener(new WindowAdapter()
		            {
						@Override
						public void windowOpened(WindowEvent e)
						{
						    if (_ctrlComboBoxModel.getSize()==0)
						        doCreateConnection();
						}
		               
		            });
			setVisible(true);
		}
		/**
		 * To create a connection.
		 */
		private void doCreateConnection()
		{
			// createItem has already added the entry to _list; here it is also added to the model
			// and selected, which fires the action listener and sets _bChangeSelect.
			SQLConnectionList.Item item = createItem(this);
			if(item!=null)
			{
				_ctrlComboBoxModel.addElement(item);
				_ctrlComboBox.setSelectedItem(item);
				refreshToolTip();
			}
		}
		
		/** 
		 * Construct the panel body.
		 */
		private void create()
		{
			getContentPane().setLayout(new GridBagLayout());
			getContentPane().setBackground(Color.black);
			// Without decorations there is no title bar, so the dialog closes only through OK,
			// Cancel, Enter or Escape.
			this.setUndecorated(true);
			List<? extends Image> icons = getImageIcons();
			if(icons!=null && icons.size()>0)
				setIconImages(icons);
			
			// Index in the combo model, not in the list, of the default entry; -1 means none
			// found.
			int idxSel   = -1;
			
			// --------------------------------------------------------------------
			//  popup for selection.
			// --------------------------------------------------------------------
			_popupList = new JPopupMenu();
			// -- -------------------------------------------------------------
			// Create Database
			// -- -------------------------------------------------------------
			_actionAdd = new AbstractAction(ResMsgCore.getString("DLG_DBSELECT_CREATE"))
			{
				public void actionPerformed(ActionEvent e)
				{
					doCreateConnection();
				}
			};
			_popupList.add(_actionAdd);
			// -- -------------------------------------------------------------
			// Delete Database
			// -- -------------------------------------------------------------
			_actionDel = new AbstractAction(ResMsgCore.getString("DLG_DBSELECT_DEL"))
			{
				public void actionPerformed(ActionEvent e)
				{
					// Acts on the model position because the model skips incompatible entries, so
					// its indexes can differ from the list's.
					int pos = _ctrlComboBox.getSelectedIndex();
					if(pos<0)
						return;
					SQLConnectionList.Item item = (SQLConnectionList.Item)_ctrlComboBoxModel.getElementAt(pos);
					int result = JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(DlgConnectionSelectWin.this),
							ResMsgCore.msgFormat("DLG_DBSELECT_DEL_CONFIRM", item.getName()),
							getTitle(),JOptionPane.YES_NO_OPTION);
					if(result==JOptionPane.YES_OPTION)
					{
						// Removed from both the list and the model so that they stay aligned.
						_list.delItem(item);
						_mustSaveList=true;
						_ctrlComboBoxModel.removeElementAt(pos);
					}
				}
			};
			_popupList.add(_actionDel);
			// -- -------------------------------------------------------------
			// Modify Database.
			// -- -------------------------------------------------------------
			_actionEdit = new AbstractAction(ResMsgCore.getString("DLG_DBSELECT_EDIT"))
			{
				public void actionPerformed(ActionEvent e)
				{
					int pos = _ctrlComboBox.getSelectedIndex();
					if(pos<0)
						return;

					SQLConnectionList.Item item = (SQLConnectionList.Item)_ctrlComboBoxModel.getElementAt(pos);
					SQLConnectionList.Item curr = editItem(DlgConnectionSelectWin.this,item);
					if(curr!=null)
					{
						// Remove then insert at pos keeps the edited entry in its old place;
						// re-selecting it refreshes the display.
						_ctrlComboBoxModel.removeElementAt(pos);
						_ctrlComboBoxModel.insertElementAt(curr, pos);
						_ctrlComboBox.setSelectedIndex(pos);
						refreshToolTip();
					}
				}
			};
			_popupList.add(_actionEdit);

			// --------------------------------------------------------------------
			// Add to the view panel the combox between all the database connection defined.
			// --------------------------------------------------------------------
			JPanel selectDBPanel = new JPanel(new GridBagLayout());
			selectDBPanel.setOpaque(false);
			
			JLabel label=new JLabel(ResMsgCore.getString("DLG_DBSELECT_LABEL"));
			label.setForeground(Color.black);
			label.setOpaque(false);
			selectDBPanel.add(label
					, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.SOUTHWEST,GridBagConstraints.NONE
							,new Insets(5,5,5,5),0,0));

			// Only compatible entries are added, and curIdx counts just those: for a list of [A
			// incompatible, B default], B gets model index 0.
			_ctrlComboBoxModel = new DefaultComboBoxModel();
			int curIdx =0;
			SQLConnectionList.Item defItem = _list.getDefaultSQLConnection();
			for(SQLConnectionList.Item item : _list.getItems())
			{

				if(!item.verifyCompatibility())
					continue;
				_ctrlComboBoxModel.addElement(item);
				// Identity comparison, so only the exact default object matches.
				if(idxSel==-1 && defItem!=null && item==defItem)
					idxSel=curIdx;
				++curIdx;
			}

			_ctrlComboBox = new JComboBox(_ctrlComboBoxModel);
			_ctrlComboBox.setEditable(false);
			_ctrlComboBox.setRenderer(
					new DefaultListCellRenderer()
			{
				public Component getListCellRendererComponent(JList list,
		                                                      Object value,int index, boolean isSelected, boolean cellHasFocus)
				{
		            // The base renderer sets colours and text first, then the name, red error
		            // colour and tooltip replace them.
		            super.getListCellRendererComponent(list, value, index,isSelected, cellHasFocus);
		            setHorizontalAlignment(SwingConstants.CENTER);
		            if (isSelected)
		            {
		            	setForeground(list.getSelectionForeground());
		            } 
		            else
		            {
		            	setForeground(list.getForeground());
		            }
		        	if(value!=null)
			        {
		        		SQLConnectionList.Item item = (SQLConnectionList.Item)value;
		        		// Red overrides the selection colour for entries with a recorded error.
		        		if(item.getError()!=null)
		        			setForeground(Color.red);
		        		String name = item.getName();
		        		if(name.length()>__MaxLengthNameDB)
		        			name = name.substring(0,__MaxLengthNameDB)+"...";
			        	setText(name);
			        	setToolTipText(defineToolTip(item));
			        }
		            return this;
		        }
			} );
			_ctrlComboBox.setForeground(Color.black);
			_ctrlComboBox.setOpaque(false);
			// Also fired by programmatic selection, which is why create() resets the flag
			// afterwards.
			_ctrlComboBox.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
				    _bChangeSelect=true;
					refreshToolTip();
				}
			});
			// The popup with create, delete and edit is attached only when the list may be
			// modified.
			if(_list.canBeModify())
			{
			    _ctrlComboBox.setComponentPopupMenu(_popupList);
			    _popupList.addPopupMenuListener(new PopupMenuListener()
                        {
                            public void popupMenuCanceled(PopupMenuEvent e)
                            {
                                
                            }
                            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
                            {
                                
                            }
                            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
                            {
                                Object obj=_ctrlComboBox.getSelectedItem();
                                // Edit and delete are greyed out when nothing is selected.
                                _actionEdit.setEnabled(obj!=null);
                                _actionDel.setEnabled(obj!=null);
                            }
                        });
			}
			_ctrlComboBox.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					// Enter validates and Escape cancels while the combo has focus.
					if(e.getKeyCode()==KeyEvent.VK_ENTER)
						closeWindow(true);
					else if (e.getKeyCode()==KeyEvent.VK_ESCAPE)
						closeWindow(false);
				}
			});
					
			selectDBPanel.add(_ctrlComboBox
					, new GridBagConstraints(1,0,1,1,1.0,0,GridBagConstraints.SOUTH,GridBagConstraints.HORIZONTAL
							,new Insets(5,5,5,0),0,0));
			
			// --------------------------------------------------------------------
			//  Panel for validate or quit the application.
			// --------------------------------------------------------------------
			JPanel panelOKCancel = new JPanel(new GridLayout(1,2,10,10));
			panelOKCancel.setOpaque(false);
					  
			AbstractAction actOk = new AbstractAction(ResMsgVoc.getString("VOC_OK")) 
			{ 
				public void actionPerformed(ActionEvent e) { closeWindow(true); } 
			};
			_ctrlButOK = new JButton(actOk);
			_ctrlButOK.setOpaque(false);
			panelOKCancel.add(_ctrlButOK);
			putAction("CECILIA_ENTER", actOk);
			
			AbstractAction actCancel = new AbstractAction(ResMsgVoc.getString("VOC_CANCEL")) 
			{ 
				public void actionPerformed(ActionEvent e) { closeWindow(false); } 
			};
			_ctrlButCancel = new JButton(actCancel);
			_ctrlButCancel.setOpaque(false);
			panelOKCancel.add(_ctrlButCancel);
			putAction("CECILIA_CANCEL", actCancel);
			
			selectDBPanel.add(panelOKCancel
					, new GridBagConstraints(0,1,2,1,0,0,GridBagConstraints.SOUTH,GridBagConstraints.NONE
							,new Insets(5,5,5,5),0,0));

			// Every component shares grid cell (0,0) and is placed by anchor and insets: the
			// selection panel starts 310 pixels from the top, and the two labels sit at the bottom
			// right, 40 and 20 pixels above the edge.
			getContentPane().add(selectDBPanel
					, new GridBagConstraints(0,0,1,1,1.0,0.0,GridBagConstraints.NORTHEAST,GridBagConstraints.HORIZONTAL
							,new Insets(310,20,0,20),0,0));
			
			JLabel infos=new JLabel(getTypeLicense());
			infos.setForeground(Color.black);
			infos.setOpaque(false);
			getContentPane().add(infos, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.SOUTHEAST,GridBagConstraints.NONE
							,new Insets(0,0,40,20),0,0));

			JLabel infos1=new JLabel(getInfos());
			infos1.setForeground(Color.black);
			infos1.setOpaque(false);
			getContentPane().add(infos1, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.SOUTHEAST,GridBagConstraints.NONE
							,new Insets(0,0,20,20),0,0));

			// --------------------------------------------------------------------
			//  Display the background: Put icon at last approximately here.
			// --------------------------------------------------------------------
			JLabel labelSplash = null;
			ImageIcon splash = getBackgroundIcon();
			// Added last in the same cell, filling it; Swing paints later-added children first, so
			// the image lies behind the other components.
			if(splash!=null)
			{
				labelSplash = new JLabel(splash);
				labelSplash.setBackground(Color.white);
				getContentPane().add(labelSplash, 
						new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH
						,new Insets(1,1,1,1),0,0));    
			}
			
			// --------------------------------------------------------------------
			//  Select the default item.
			// --------------------------------------------------------------------
			if(idxSel==-1 && _ctrlComboBoxModel.getSize()==1)
				idxSel=0;
			if(idxSel!=-1)
				_ctrlComboBox.setSelectedIndex(idxSel);

			// setSelectedIndex above fired the action listener, so the flag is cleared to keep
			// auto-connect possible.
			_bChangeSelect = false;
			pack();

			// A null reference centres the dialog on the screen.
			setLocationRelativeTo(null);
		}
		
		/**
		 * CloseWindow.
		 * @param valid is true if user have validate his selection, false instead.
		 */
		protected void closeWindow(boolean valid)
		{
			// OK with nothing selected does nothing. A failed check keeps the dialog open and
			// refreshes the tooltip so the new error shows.
			if(valid)
			{
				SQLConnectionList.Item item = (SQLConnectionList.Item)_ctrlComboBox.getSelectedItem();
				if(item != null)
				{
					if (verifyConnection(item))
					{
						_currentItem=item;
						setVisible(false);
					}
					else
						refreshToolTip();
				}
			}
			else
			{
				// Cancel clears any result so selectConnection returns null.
				_currentItem=null;
				setVisible(false);
			}
		}

		/**
		 * To define the new tool tip if any error attached to item.
		 * @param item : item error
		 * @return string to display for error.
		 */
		protected String defineToolTip(SQLConnectionList.Item item)
		{
			// HTML text: bold name, connection string, then any error in red. Each run of CR or LF
			// characters becomes one break, so "A\r\nB" renders as "A<br>B".
			StringBuffer ttbuffer = new StringBuffer();
            final String error = item.getError();
            ttbuffer.append("<html>");
            ttbuffer.append("<b>");
            ttbuffer.append(item.getName());
            ttbuffer.append("</b>");
            ttbuffer.append("<br>");
            ttbuffer.append(item.getStringConnection());
            if (error != null)
            {
                ttbuffer.append("<br>");
                ttbuffer.append("<font color='red'>");
                ttbuffer
                        .append(error.replaceAll("[\r\n]+", "<br>"));
                ttbuffer.append("</font>");
            }
            ttbuffer.append("</html>");
            return ttbuffer.toString();
		}
		
		/**
		 * Update the combo box tool tip from the selected item.
		 */
		protected void refreshToolTip()
		{
			// A null tooltip removes it when nothing is selected.
			String toolTip = null;
			SQLConnectionList.Item item = (SQLConnectionList.Item)_ctrlComboBox.getSelectedItem();
			if(item!=null)
				toolTip = defineToolTip(item);
			_ctrlComboBox.setToolTipText(toolTip);
		}

		
    } // End of inner-class DlgConnectionSelectWin
}
