package com.ralrolin.cecilia.dbobj.wrap.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderResources;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.folder.DBFolderThreadClose;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class DBWrapFrameEdit extends DBInternalFrame
	{
	protected JTextField 		_ctrlPath;
	protected JTextField 		_ctrlName;
	protected JTextField 		_ctrlVersion;
	protected JTextArea			_ctrlDescription;
	DBWrap						_dbWrap;
	CeciliaAppl					_application;

	@Override
	public DBWrap getDBWrap()																{ return _dbWrap; }
	@Override
	protected CeciliaAppl getApplication()													{ return _application; }

	@Override
	public boolean isEditable()																{ return !_application.isReader(); }

	public DBWrapFrameEdit(DBWrap dbWrap, CeciliaAppl appl)
		{
		// This constructor takes its frame icon from the folder's resources, while the other uses
		// the icon the caller passes in.
		super(dbWrap.getDBFolder());
		_dbWrap = dbWrap;
		_application = appl;
		setFrameIcon(DBFolderResources.getFrameIcon(dbWrap.getDBFolder()));
		}

	public DBWrapFrameEdit(DBWrap dbWrap, CeciliaAppl appl, ImageIcon icon, String iconLabel, String iconTooltip)
		{
		super(icon, iconLabel, iconTooltip);
		_dbWrap = dbWrap;
		_application = appl;
		setFrameIcon(icon);
		}

	/**
	 * Needs createPathCtrl and createDescriptionCtrl to have run first, otherwise the fields are
	 * null and this throws NullPointerException. Path, name and version are always disabled and
	 * only the description stays enabled. The name comes from the parent folder and the version
	 * from the folder itself.
	 */
	protected void refreshControl()
	{
		_ctrlPath.setEnabled(false);
        _ctrlName.setEnabled(false);
        _ctrlVersion.setEnabled(false);
        _ctrlDescription.setEnabled(true);
        _ctrlPath.setText(getDBFolder().getRefPath());
        _ctrlName.setText(getDBFolder().getParent().getName());
        _ctrlVersion.setText(getDBFolder().getName());
        _ctrlDescription.setText(getDBFolder().getDescription());
	}

	protected Component createPathCtrl()													{ return createPathCtrl(false); }

	/**
	 * With bPath true, the path row takes row 0 across three columns and the name/version row
	 * moves to row 1. With false, _ctrlPath is still created but never added to the panel. The
	 * horizontal weights of 1.0 for the name and 0.33 for the version split extra width about 3:1.
	 */
	protected Component createPathCtrl(boolean bPath)
		{
		JPanel panel = new JPanel(new GridBagLayout());
		_ctrlPath = new JTextField();
		_ctrlName = new JTextField();
		_ctrlVersion = new JTextField();
		_ctrlPath.setEditable(isEditable());
		_ctrlName.setEditable(isEditable());
		_ctrlVersion.setEditable(isEditable());
		int posY = 0;
		if (bPath)
			{
			panel.add(new JLabel(ResMsgVoc.getString("VOC_PATH")),
					new GridBagConstraints(0, posY, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
			panel.add(_ctrlPath, new GridBagConstraints(1, posY, 3, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
			posY++;
			}

		panel.add(new JLabel(ResMsgVoc.getString("VOC_NAME")), new GridBagConstraints(0, posY, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(_ctrlName, new GridBagConstraints(1, posY, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		panel.add(new JLabel(ResMsgVoc.getString("VOC_VERSION")),
				new GridBagConstraints(2, posY, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(_ctrlVersion, new GridBagConstraints(3, posY, 1, 1, 0.33, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		return panel;
		}
	/**
	 * Every action event and every document insert, remove or attribute change marks the frame
	 * modified, without checking what changed.
	 */
	public class ModifyListener
		implements
			ActionListener,
			DocumentListener
		{
		@Override
		public void actionPerformed(ActionEvent e)											{ setModified(true); }
		@Override
		public void insertUpdate(DocumentEvent e)											{ setModified(true); }
		@Override
		public void removeUpdate(DocumentEvent e)											{ setModified(true); }
		@Override
		public void changedUpdate(DocumentEvent e)											{ setModified(true); }
		}

	protected Component createDescriptionCtrl()
	{
		// The text area is created only once and reused on later calls, but it is reconfigured
		// each time.
		if (_ctrlDescription == null)
			_ctrlDescription = new JTextArea(6, 30);
		_ctrlDescription.setEditable(isEditable());
		_ctrlDescription.setLineWrap(true);
		_ctrlDescription.setWrapStyleWord(true);
		_ctrlDescription.getDocument().addDocumentListener(new ModifyListener());
		JScrollPane scroll = new JScrollPane(_ctrlDescription);
		// The horizontal bar is never needed because line wrapping at word boundaries keeps the
		// text within the viewport width.
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		return scroll;
	}

	/**
	 * Returns true when no description control exists. On failure it shows an error dialog titled
	 * with the enclosing internal frame's title, passing 1023 as the message argument, moves focus
	 * back to the text area and returns false.
	 */
	protected boolean verifyDescription()
	{
		if (_ctrlDescription != null)
		{
			String description = getDescription();
			if (!DBFactory.verifyDescription(description))
			{
				JInternalFrame iFrame = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, _ctrlDescription);
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlDescription), ResMsgObj.msgFormat("MSG_ERR_DESCRIPTION_FRM", Short.valueOf((short) 1023)), iFrame.getTitle(), JOptionPane.ERROR_MESSAGE);
				_ctrlDescription.requestFocus();
				return false;
			}
		}
		return true;
	}

	@Override
	protected String getDescription()
	{
		// Returns null when createDescriptionCtrl was never called.
		if (_ctrlDescription == null)
			return null;
		return _ctrlDescription.getText();
	}

	@Override
	public boolean toDoWhenClosing()
	{
		// The order matters: the superclass check runs first, then verifyClose, and either one
		// returning false ends the method before the close thread is started with _ctrlClose.
		if(!super.toDoWhenClosing()) return false;
		if(!verifyClose()) return false;
		new DBFolderThreadClose(getDBFolder(), getApplication(), _ctrlClose).realiseDo();
		return true;
	}

	@Override
	protected Component createSaveAndClosePanel()
	{
		Component result = super.createSaveAndClosePanel();
		// Editable frames keep the superclass panel unchanged. Read-only ones discard it for a
		// transparent panel that holds only the close control.
		if(isEditable()) return result;
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);
		panel.add(_ctrlClose, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		return panel;
	}
	}
