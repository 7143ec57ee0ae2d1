/*
 * Lets the user pick a model-law folder, either by typing its reference path or through a chooser
 * dialog, and shows the resolved law's text in a label under the field. Typed paths are resolved
 * under the BTP_MODEL root, and losing focus refreshes the label. The "..." button opens a dialog
 * shared by every instance, copies the chosen path into the field, marks the panel modified and
 * notifies the DependsListeners. getModelLaw resolves the text field afresh on each call.
 */
package com.ralrolin.cecilia.dbobj.modellaw.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.dependencies.DependsListener;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderDlgSelect;
import com.ralrolin.cecilia.core.swing.other.CTextFieldWithCallback;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Panel for selection a model event object.
 */
public class DBModelLawPanelSelect extends JPanel
{
	CeciliaAppl _appl;
	boolean _bReduced;
	DBModelLaw _select;
	JTextField _ctrlInput;
	JButton _ctrlEdit;
	JLabel _labelLaw;
	
	/**
	 * A run of spaces, so the label keeps some width and height when no law is shown.
	 */
	private static final String _EMPTY_LABEL = "                  ";
	
	/**
	 * Construction.
	 * @param appl Application
	 * @param reduced Indique que le panel est allégé. 
	 */
	public DBModelLawPanelSelect(CeciliaAppl appl,boolean reduced)
	{
		super(new GridBagLayout());
		_appl = appl;
		_bReduced = reduced;
		make();
	}

	/**
	 * Définition de l'objet.
	 */
	public void setModelLaw(DBModelLaw dbEvent)
	{
		// Loading a value resets the modified flag. Later reads through getModelLaw come from the
		// field text.
		_bModified = false;
		_select = dbEvent;
		if(dbEvent!=null)
		{
			_ctrlInput.setText(dbEvent.getDBFolder().getRefPath());
			_labelLaw.setText(dbEvent.getLaw().toString());
		}
		else
		{
			_ctrlInput.setText("");
			_labelLaw.setText(_EMPTY_LABEL);
		}
	}
	/**
	 * Retourne la définition sélectionnée
	 */
	public DBModelLaw getModelLaw()
	{
		DBFolder dbSelect = getSelectFolder();
		return getDBEvent(dbSelect);			
	}
	
	/**
	 * Creation des composants.
	 */
	private void make()
	{
		// Typing marks the panel modified. Leaving the field re-resolves the text and updates the
		// label, but does not notify the depends listeners.
		_ctrlInput = new CTextFieldWithCallback(35)
		{
			@Override
			protected void notifyChange()
			{
				DBModelLawPanelSelect.this.setModified(true);
			}

			@Override
			public void focusLost(FocusEvent e)
			{
				super.focusLost(e);
				
				DBModelLaw dbEvent = getModelLaw();
				if(dbEvent!=null)
				{
					_labelLaw.setText(dbEvent.getLaw().toString());
				}
				else
				{
					_labelLaw.setText(_EMPTY_LABEL);
				}
			}
		};
		_ctrlEdit = new JButton("...");
		_labelLaw = new JLabel(_EMPTY_LABEL);
		_labelLaw.setHorizontalAlignment(SwingConstants.CENTER);

		// Reduced layout: field and button on the first row, law label below. Full layout: a path
		// label and the button, then the field, then the law label, each spanning two columns.
		if(_bReduced)
		{
			add(_ctrlInput,new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,5),0,0));
			add(_ctrlEdit,new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,2,2,5),0,0));
			
			add(_labelLaw,new GridBagConstraints(0,1,2,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,5,5,5),0,0));
		}
		else
		{
			add(new JLabel(ResMsgVoc.getString("VOC_PATH")),new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,2,2),0,0));
			add(_ctrlEdit,new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,2,2,5),0,0));

			add(_ctrlInput,new GridBagConstraints(0,1,2,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,5),0,0));
			add(_labelLaw,new GridBagConstraints(0,2,2,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,5,5,5),0,0));
		}
		_ctrlEdit.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				doClicAction();
			}
		});
	}
	
	public void setEditable(boolean editable)
	{
		_ctrlInput.setEditable(editable);
		_ctrlEdit.setEnabled(editable);
	}

	/**
	 * Retrouve l'objet du texte saisi.
	 */
	protected DBFolder getSelectFolder()
	{
		// Null or empty text gives null without a lookup.
		String path = _ctrlInput.getText();
		if(path==null)return null;
		if(path.isEmpty())return null;
		
		DAOFolder daoFolder = _appl.getDAOFactory().createFolderDAO();
		DBFolder rootPath = daoFolder.getRootID(DBFolder.Family.BTP_MODEL.getRootName());
		return daoFolder.findFolder(rootPath,path,true);
	}
	/**
	 * Retourne l'objet DBEvent qui a l'object rereférencé par le DBFolder.
	 */
	protected DBModelLaw getDBEvent(DBFolder dbSelect)
	{
		if(dbSelect==null)return null;
		// Folders outside the BTP_MODEL family give null rather than a failed cast.
		if(dbSelect.getFamily()!=DBFolder.Family.BTP_MODEL)return null;

		DBWrap dbWrap = _appl.getDAOFactory().findOrCreateWrap(dbSelect);
		if(dbWrap==null)return null;
		return (DBModelLaw)dbWrap;
	}

	/**
	 * One dialog is shared by all panels; it is created by the first caller, with that caller's
	 * window as owner.
	 */
	private static DBFolderDlgSelect _dbEventChooser = null;
	private static Object _LockerDlgChooser = new Object();
	static DBFolderDlgSelect getDlgChooser(Window win,CeciliaAppl appl)
	{
		// The outer check skips the lock once the dialog exists. The checks inside the lock create
		// and store it only if it is still null.
		if(_dbEventChooser==null)
		{
			DBFolderDlgSelect dlg = null;
			synchronized (_LockerDlgChooser)
			{
				if(_dbEventChooser==null)
				{
					dlg = new DBFolderDlgSelect(win,appl,ResMsgObj.getString("DLG_EVTMODEL_CHOOSE_TITLE"),DBFolder.Family.BTP_MODEL);
				}
				if(_dbEventChooser==null)
				{
					_dbEventChooser=dlg;
				}
			}
		}
		return _dbEventChooser;
	}
	/**
	 * Gére l'action du bouton.
	 */	
	protected void doClicAction()
	{
		DBFolderDlgSelect dlg = getDlgChooser(SwingUtilities.getWindowAncestor(this),_appl);
		
		// The dialog is preselected with whatever folder the current text resolves to. A cancelled
		// dialog returns without any change.
		DBFolder dbSelect = getSelectFolder();

		dlg.setSelectFolder(dbSelect);
		dlg.setVisible(true);
		if(!dlg.getResult())return;
		
		dbSelect = dlg.getSelectFolder();
		// With no folder chosen, the label is cleared but the field text stays as it was. In both
		// branches the panel is then marked modified and the listeners are fired.
		if (dbSelect==null)
		{
			_labelLaw.setText(_EMPTY_LABEL);
		}
		else
		{
			_ctrlInput.setText(dbSelect.getRefPath());
			
			DBModelLaw dbEvent = getDBEvent(dbSelect);
			if(dbEvent==null)
			{
				_labelLaw.setText(_EMPTY_LABEL);
			}
			else
			{
				_labelLaw.setText(dbEvent.getLaw().toString());
			}
		}
		setModified(true);
		fireChangeDepends();
	}

	/**
	 * Retourne le controle qui peut avoir le focus.
	 */
	public JComponent getFocusableComponent()
	{
		return _ctrlInput;
	}

	boolean _bModified = false;
	/**
	 * Indique au panel que les donnees sont modifiees.
	 * @param bModified indique si les donnees sont modifiees ou non.
	 */
	public void setModified(boolean bModified)
	{
		_bModified = bModified;
	}
	/**
	 * Indique si le panel est modifie ou non.
	 */
	public boolean isModified()
	{
		return _bModified;
	}

	/**
	 * A listener is added only once, even if addDependsListener is called again with it.
	 */
	List<DependsListener> _listeners = new ArrayList<DependsListener>();
	public void addDependsListener(DependsListener l)
	{
		if (! _listeners.contains(l)) _listeners.add(l);
	}
	public void removeDependsListener(DependsListener l)
	{
		_listeners.remove(l);
	}
	
	protected void fireChangeDepends()
	{
		// Iterates backwards, so a listener that removes itself during changeDepends does not
		// shift the listeners still to be called.
		for (int i = _listeners.size()-1; i >= 0; i--)
		{
			_listeners.get(i).changeDepends();
		}
	}
}
