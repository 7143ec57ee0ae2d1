/*
 * Modal dialog for choosing a type folder in a tree limited to the TYPE family. The inner filter
 * decides which folders give a result and which may only be browsed, according to the enum-only
 * option. A left double-click on a version folder, or the dialog's own validation, ends the
 * choice, and verifyParameters refuses to close without a selected folder.
 */
package com.ralrolin.cecilia.dbobj.mbsa.type.gui;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelect;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelectFilter;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Dialogue permettant de selectionner un type/enumere.
 */
public class TypeDlgChooser extends JDialogCecilia {
	CAppl _application;
	boolean _bOnlyEnum = false;
	DBFolderPanelSelect _ctrlSelect;
	
	public TypeDlgChooser( final Window parentComponent, final CAppl appl ) {
		super( parentComponent, ResMsgOcas.getString("TITLE_ALTA_TYPE_CHOICE") );
		_application = appl;
		make(parentComponent);
	}
	
	/**
	 * Returns this for chaining. The filter reads the option on every call, so it takes effect
	 * even when set after construction.
	 */
	public TypeDlgChooser setOnlyEnum( boolean bval ) {
		_bOnlyEnum = bval;
		return this;
	}
	
	public boolean isOnlyEnum() {
		return _bOnlyEnum;
	}
	
	class DBFolderPanelSelectFilterType extends DBFolderPanelSelectFilter {
		public DBFolderPanelSelectFilterType() {
			super(_application, DBFolder.Family.TYPE);
		}
		
		@Override
		protected boolean selectThisFolder(DBFolder dbFolder) {
			// Only model or version folders give a result; with the enum-only option, only those
			// with family flag 1, the enumerations.
			if( !dbFolder.isVersion() && !dbFolder.isModel() ) return false;
			return !_bOnlyEnum || dbFolder.getFamilyFlag() == DBFolder.FFLAG_TYPE_ENUM;
		}
		
		/**
		 * Autorise le folder meme si il n'est pas de la meme famille.
		 * Cela ne cree pas de resultat mais ca permet de naviguer.
		 */
		@Override
		public boolean selectFolder( final DBFolder dbFolder ) {
			// Without the enum-only option, every folder is accepted for navigation; with it, the
			// superclass filter decides.
			if( _bOnlyEnum ) return super.selectFolder(dbFolder);
			return true;
		}
	}

	private void make( final Window parentComponent ) {
		_ctrlSelect = new DBFolderPanelSelectFilterType();
		_ctrlSelect.getCtrlTree().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a left-button double-click validates, and only when the selected folder is
				// a version; model folders are ignored here.
				if( e.getClickCount() != 2 )return;
				if( !SwingUtilities.isLeftMouseButton(e)) return;
				final DBFolder dbFolder = _ctrlSelect.getSelectFolder(false);
				if( dbFolder == null ) return;
				if( !dbFolder.isVersion() ) return;
				validDialog();
			}
		});
		_ctrlSelect.getCtrlTree().setVisibleRowCount(15);
		
		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( _ctrlSelect, BorderLayout.CENTER );
		getContentPane().add( createButPanel(), BorderLayout.SOUTH );

		init();
		pack();
		Dimension dim = getSize();
		// The packed width is raised to at least 250 pixels; the height from pack is kept.
		dim.width = Math.max(dim.width, 250 );
		setSize( dim );

		setLocationRelativeTo( JOptionCecilia.getTopContainerOf(this) );
		setModal(true);
	}
	
	@Override
	protected boolean verifyParameters() {
		return getSelectFolder() != null;
	}
	
	public void setSelectFolder( final DBFolder dbFolder ) {
		_ctrlSelect.setSelectFolder(dbFolder);
	}
	
	public DBFolder getSelectFolder() {
		return _ctrlSelect.getSelectFolder(true);
	}
	
	@Override
	public void dispose() {
		// The selection panel is disposed before the dialog itself.
		_ctrlSelect.dispose();
		super.dispose();
	}
}
