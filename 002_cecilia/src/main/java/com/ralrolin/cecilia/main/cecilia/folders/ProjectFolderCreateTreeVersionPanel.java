/*
 * Turns the folder name field into a "major.minor" version entry when a version-target folder is
 * being created rather than edited, with a reference version combo beside it. getFolderName joins
 * the two fields with a dot. The name check and the duplicate-child check report a failure the
 * same way: focus moves to the major field and an error dialog appears. In every other case the
 * parent's name control and name are used unchanged.
 */
package com.ralrolin.cecilia.main.cecilia.folders;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.folder.FolderRenderer;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.folder.DBFolderPropertiesPanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Famille pour les versions "arborescentes" (5.1, 7.2,...)
 */
public class ProjectFolderCreateTreeVersionPanel extends DBFolderPropertiesPanel {
	
	/**
	 * Holds the major number; getFolderName reads it and the error paths give it focus. The minor
	 * number is held in the field below.
	 */
	JTextField _ctrlVersionMaj	 = new JTextField(2);
	JTextField _ctrlVersionMin 	 = new JTextField(2);
	@Override
	protected Component createCtrlName() {
		// Uses the same test as getFolderName, so the control that is shown and the name that is
		// read always come from the same source.
		if(!isVersionTarget() || isEditProperties())
			return super.createCtrlName();
		
		int idxCol = 0;
		JPanel content = new JPanel(new GridBagLayout());
		content.add(_ctrlVersionMaj,  new GridBagConstraints(idxCol++,0, 1, 1, 0, 0, GridBagConstraints.WEST  , GridBagConstraints.NONE         , new Insets(5, 5, 5, 0),      0, 0));
		content.add(new JLabel("."),  new GridBagConstraints(idxCol++,0, 1, 1, 0, 0, GridBagConstraints.WEST  , GridBagConstraints.NONE         , new Insets(5, 0, 5, 0),      0, 0));
		content.add(_ctrlVersionMin,  new GridBagConstraints(idxCol++,0, 1, 1, 0, 0, GridBagConstraints.WEST  , GridBagConstraints.NONE         , new Insets(5, 0, 5, 5),      0, 0));
		
		
		// This empty panel takes all extra width (weightx 1), which pushes the label and the combo
		// to the right edge.
		content.add(new JPanel()    ,  new GridBagConstraints(idxCol++,0, 1, 1, 1, 0, GridBagConstraints.EAST  , GridBagConstraints.HORIZONTAL   , new Insets(0, 0, 0, 0),      0, 0));
		content.add(new JLabel(ResMsgVoc.getString("VOC_VERSION_REFERENCE")),   new GridBagConstraints(idxCol++,0, 1, 1, 0, 0, GridBagConstraints.EAST  , GridBagConstraints.NONE  , new Insets(5, 5, 5, 5), 0, 0));
		_ctrlVersions = new JComboBox<>(_refVersions.toArray());
		_ctrlVersions.setEditable(false);
		// Preselects the last reference version; _refVersions is not empty here, since
		// isVersionTarget() requires a reference version.
		_ctrlVersions.setSelectedIndex(_refVersions.size()-1);
		_ctrlVersions.setRenderer(new FolderRenderer().setDisplayIcon(false));
		content.add(_ctrlVersions,	 	new GridBagConstraints(idxCol++,0, 1, 1, 0, 0, GridBagConstraints.EAST  , GridBagConstraints.NONE  , new Insets(5, 5, 5, 5), 0, 0));
		// recherche derniere version
		int majorVersion = 1;
		int minorVersion = 0;
		// The last reference version's name seeds both fields. When readMajorVersionTree returns
		// -1 the fields stay empty; the defaults 1 and 0 are overwritten or dropped before any
		// field is set.
		DBFolder lastVersion = _refVersions.get(_refVersions.size()-1);
		majorVersion = DBFactory.readMajorVersionTree(lastVersion.getName()); 
		if (majorVersion != -1) {
			minorVersion = DBFactory.readMinorVersionTree(lastVersion.getName());
			_ctrlVersionMaj.setText(Integer.toString(majorVersion));
			_ctrlVersionMin.setText(Integer.toString(minorVersion));
	
		}
		return content;
	}
	
	@Override
	protected String getFolderName() {
		// Example: fields " 7" and "2 " give "7.2". Two empty fields give ".", which is then
		// checked by verifyVersion.
		if (isVersionTarget() && !isEditProperties())  {
			return _ctrlVersionMaj.getText().trim()+"."+_ctrlVersionMin.getText().trim();
		} else {
			return	super.getFolderName();
		}
	}
	
	@Override
	protected boolean verifyVersion(String name) {
		// The format rule is left to DBFactory; this override only adds the focus change and the
		// error dialog.
		boolean result = DBFactory.verifyVersionTree(name);
		if ( !result ) {
			_ctrlVersionMaj.requestFocus();
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlVersionMaj), ResMsgObj.getString("MSG_ERR_VERIFY_VERSION_TREE"), _title, JOptionPane.ERROR_MESSAGE);
		}
		return result;
	}
	
	@Override
	protected boolean verifyAnotherChild(String name) {
		// Returns false when existAnotherChild finds a sibling that already has the name, and the
		// message shows that name.
		if( existAnotherChild(name)) {
			_ctrlVersionMaj.requestFocus();
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlVersionMaj), ResMsgObj.msgFormat("MSG_FOL_ALREADY_CHILD", name), _title, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}
