/*
 * Lets the user pick a CCF model by typing its folder path or by choosing it in a folder dialog
 * opened by the "..." button. getCCF does not return a stored object: it resolves the current text
 * under the CCF model root folder and wraps the folder through the DAO factory. setCCF loads a
 * value and records its text. Typing or a confirmed dialog choice sets the modified flag.
 * verifyParameters uses that flag and the recorded text to decide whether the path must still
 * resolve.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ccf.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderDlgSelect;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.CTextFieldWithCallback;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.faulttree.ccf.CCF;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class CCFPanelSelect
	extends JPanel
{
	CeciliaAppl _appl;
	/**
	 * Text written by the last setCCF call; verifyParameters compares the current field text with
	 * it to detect edits.
	 */
	String _oldInput;
	
	/**
	 * Value given to setCCF; getCCF does not read it and resolves the field text instead.
	 */
	CCF _select;
	
	JTextField _ctrlInput;
	JButton _ctrlEdit;
	
	public CCFPanelSelect(CeciliaAppl appl)
	{
		super(new GridBagLayout());
		_appl = appl;
		make();
	}
	
	/**
	 * Loading a value clears the modified flag, so only later edits count; a null CCF empties the
	 * field and its tooltip.
	 */
	public void setCCF(CCF dbCcf)
	{
		_bModified = false;
		_select = dbCcf;
		if (dbCcf != null)
		{
			_ctrlInput.setText(_oldInput = dbCcf.getDBFolder().getRefPath());
			_ctrlInput.setToolTipText(dbCcf.toString());
		}
		else
		{
			_ctrlInput.setText(_oldInput = "");
			_ctrlInput.setToolTipText(null);
		}
	}
	
	public CCF getCCF()
	{
		DBFolder dbSelect = getSelectFolder();
		return convertToCCF(dbSelect);
	}
	
	private void make()
	{
		// Typing marks the panel modified, and leaving the field resolves the text again, so the
		// tooltip shows the matching CCF or is removed when the path matches none.
		_ctrlInput = new CTextFieldWithCallback(35)
		{
			@Override
			protected void notifyChange()
			{
				CCFPanelSelect.this.setModified(true);
			}
			@Override
			public void focusLost(FocusEvent e)
			{
				super.focusLost(e);
				CCF dbEvent =  CCFPanelSelect.this.getCCF();
				if (dbEvent != null)
				{
					_ctrlInput.setToolTipText(dbEvent.toString());
				}
				else
				{
					_ctrlInput.setToolTipText(null);
				}
			}
		};
		_ctrlEdit = new JButton("...");
		
		add(new JLabel(ResMsgVoc.getString("VOC_CCF_MODELS")), new GridBagConstraints(
			0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(5, 5, 2, 2),0, 0));
		add(_ctrlInput, new GridBagConstraints(
			1, 0, 1, 1, 1.0, 0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
		add(_ctrlEdit, new GridBagConstraints(
			2, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
			GridBagConstraints.NONE, new Insets(5, 2, 2, 5), 0, 0));

		_ctrlEdit.addActionListener(new ActionListener()
		{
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
	 * Empty text gives null without any lookup; otherwise the path is looked up relative to the
	 * root folder of the CCF model family.
	 */
	protected DBFolder getSelectFolder()
	{
		String path = _ctrlInput.getText();
		if (path == null) return null;
		if (path.isEmpty())return null;
		
		DAOFolder daoFolder = _appl.getDAOFactory().createFolderDAO();
		DBFolder rootPath = daoFolder.getRootID(DBFolder.Family.CCF_MODEL.getRootName());
		
		return daoFolder.findFolder(rootPath, path, false);
	}
	/**
	 * Only a folder of the CCF model family that the DAO factory can wrap gives a CCF; a path to a
	 * folder of another family yields null and so fails verifyParameters.
	 */
	protected CCF convertToCCF(DBFolder dbSelect)
	{
		if (dbSelect == null) return null;
		if (dbSelect.getFamily() != DBFolder.Family.CCF_MODEL) return null;
		
		DBWrap dbWrap = _appl.getDAOFactory().findOrCreateWrap(dbSelect);
		if (dbWrap == null) return null;
		return (CCF)dbWrap;
	}

	/**
	 * One chooser dialog is shared by every panel: the first call builds it with that caller's
	 * window and label, and later calls reuse it.
	 */
	private static DBFolderDlgSelect _dbFolderChooser = null;
	private static Object _LockerDlgChooser = new Object();
	static DBFolderDlgSelect getDlgChooser(Window win, CeciliaAppl appl)
	{
		if (_dbFolderChooser == null)
		{
			DBFolderDlgSelect dlg = null;
			// The null check is repeated inside the lock so that two first calls cannot install
			// two different dialogs.
			synchronized (_LockerDlgChooser)
			{
				if (_dbFolderChooser == null)
				{
					dlg = new DBFolderDlgSelect(win, appl, ResMsgVoc.getString("VOC_CCF_MODELS"), DBFolder.Family.CCF_MODEL);
				}
				if (_dbFolderChooser == null)
				{
					_dbFolderChooser = dlg;
				}
			}
		}
		return _dbFolderChooser;
	}

	/**
	 * The dialog opens on the folder matching the current text; if it is not confirmed, the field,
	 * tooltip and modified flag stay unchanged.
	 */
	protected void doClicAction()
	{
		DBFolderDlgSelect dlg = getDlgChooser(SwingUtilities.getWindowAncestor(this), _appl);
		DBFolder dbSelect = getSelectFolder();
		dlg.setSelectFolder(dbSelect);
		dlg.setVisible(true);
		if (!dlg.getResult()) return;
		
		dbSelect = dlg.getSelectFolder();
		// A confirmed dialog with no folder only clears the tooltip and keeps the old text, yet
		// the panel still counts as modified.
		if (dbSelect == null)
		{
			_ctrlInput.setToolTipText(null);
		}
		else
		{
			_ctrlInput.setText(dbSelect.getRefPath());
			CCF dbEvent =  convertToCCF(dbSelect);
			if (dbEvent != null)
			{
				_ctrlInput.setToolTipText(dbEvent.toString());
			}
			else
			{
				_ctrlInput.setToolTipText(null);
			}
		}
		setModified(true);
	}

	public JComponent getFocusableComponent() {	return _ctrlInput;}
	
	boolean _bModified = false;

	public void setModified(boolean bModified)
	{
		_bModified = bModified;
	}
	public boolean isModified()
	{
		return _bModified;
	}
	
	/**
	 * The check runs only when the panel is modified or the text differs from what setCCF loaded.
	 * Blank text passes; non-blank text that resolves to no CCF shows an error, takes focus back
	 * and returns false.
	 */
	public boolean verifyParameters(String title)
	{
		if ((isModified()) || (!_oldInput.equals(_ctrlInput.getText())))
		{
			if (_ctrlInput.getText().trim().length() > 0)
			{
				if (getCCF() == null)
				{
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlInput),
						ResMsgCore.getString("MSG_ERR_BAD_FIELD"), title, JOptionPane.ERROR_MESSAGE);
					_ctrlInput.requestFocus();
					return false;
				}
			}
		}
		return true;
	}
}
