package com.ralrolin.cecilia.dbobj.fmea.ihm.dialog;

import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.fmea.DBTableFMEA;
import com.ralrolin.cecilia.dbobj.fmea.Messages;
import com.ralrolin.cecilia.dbobj.fmea.ihm.FmeaDBTable;
import com.ralrolin.cecilia.dbobj.fmea.ihm.FmeaTable;
import com.ralrolin.cecilia.dbobj.fmea.ihm.FmeaTablePanel;
import com.ralrolin.cecilia.dbobj.fmea.model.ExternalFmeaReference;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaAttributeDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaColumnDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaTableModel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class FmeaTableDataSelection
{
	/**
	 * Reference to preselect when the dialog opens; null means no preselection.
	 */
	private ExternalFmeaReference _reference;
	/**
	 * Must be set before open, because make reads it when the table selection mode is chosen.
	 */
	private boolean _forEdition = false;

	/** Definition edition ou selection */
	public void setForEdition (boolean forEdition)
	{
		_forEdition = forEdition;
	}
	/** Selection en cours d'edition ou non */
	public boolean isForEdition ()
	{
		return _forEdition;
	}

	/** Parametrage de la reference */
	public FmeaTableDataSelection(ExternalFmeaReference reference)
	{
		_reference = reference;
	}
	/**
	 * Fenetre de la table FMEA.
	 */
	@SuppressWarnings("serial")
	class DBTableFMEADataSelectDlg extends JDialogCecilia
	{
		// Donnees.
		DBTableFMEA 	_dbFMEA;
		CeciliaAppl		_appli;

		// Le panel d'edition de la table FMEA.
		FmeaTablePanel	_ctrlTable;

		/** Constructeur. */
		DBTableFMEADataSelectDlg(DBTableFMEA dbFMEA, CeciliaAppl appli, Window owner)
		{
			// Modal dialog, so setVisible in open blocks until it is closed.
			super(owner, Messages.getString("FmeaTableDataSelection.0") + " : " + dbFMEA.getRefPath(), true); //$NON-NLS-1$ //$NON-NLS-2$

			_appli = appli;
			_dbFMEA = dbFMEA;

			make();
			setSize(800, 500);
			// The panel is built in make before open is called on it; reversing these steps would
			// dereference a null panel.
			_ctrlTable.open(_dbFMEA);
		}
		private void make()
		{
			// Init des donnees et du titre.
			_ctrlTable = new FmeaTablePanel(_appli);
			_ctrlTable.getToolbar().setVisible(false);
			FmeaDBTable table = (FmeaDBTable) _ctrlTable.getFmeaTable();
			table.setEditable(false);
			table.setRowSelectionAllowed(true);
			// Edition allows a single row, otherwise several row intervals can be selected.
			if (isForEdition())
				table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			else
				table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			
			table.setShowLinesByGroup(false);
			/** Modification pour tenir compte du comportemant des listener du data selection lors du select(return,double clic)*/
			MouseListener[] listeners = table.getListeners(MouseListener.class);
			// The table's own double-click handler is removed so that a double click validates
			// this dialog instead of acting on the table.
			for(int i=0;i<listeners.length;i++)
			{
				if(listeners[i] instanceof FmeaDBTable.DoubleClickListener)
				{
					table.removeMouseListener(listeners[i]);
				}
			}
			table.addMouseListener(new DoubleClickOnTableListener(this));
			// Arrow-key moves change the selection without mouse events, so the OK button state is
			// recomputed here too.
			table.setOnArrowKeysAction(new MoveKeyAction(this,table));
			// Construction de la fenetre
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(_ctrlTable, BorderLayout.CENTER);
			getContentPane().add(createButPanel(), BorderLayout.SOUTH);
			pack();
			setLocationRelativeTo(JOptionCecilia.getTopContainerOf(getOwner()));
		}
		/**
		 * @return the table
		 */
		protected FmeaTable getTable() 
		{
			if (_ctrlTable == null)
				return null;

			return _ctrlTable.getFmeaTable();
		}
		/**
		 * @return le bouton de validation du dialog
		 */
		public JButton getValidateButton()
		{
			return _ctrlOK;
		}
		

		/**
		 * Les parametres sont valides.
		 *
		 * @return <code>true</code> si les parametres sont valides,
		 *         <code>false</code> sinon.
		 */
		protected boolean verifyParameters()
		{			
			// The dialog is only valid when setValidateButtonState has enabled OK.
			return _ctrlOK.isEnabled();
		}
		/**
		 * Selection de la valeur pour etre coche.
		 */
		public void prepareReference()
		{
			// Assumes the reference's entity, attribute and value are present in this table; the
			// returned indices are used without checking.
			FmeaDBTable table = (FmeaDBTable) _ctrlTable.getFmeaTable();

			// Recuperation de la colonne.
			int mdlCol = table.getFmeaTableModel().getColumnForDefinition(_reference.getFmeaEntId(), _reference.getFmeaAttId());
			FmeaColumnDefinition colDef = table.getFmeaTableModel().getColumnDefinition(mdlCol);
			// Recuperation de la ligne
			int mdlRow = table.getFmeaTableModel().getRowForEntity(colDef, _reference.getFmeaEntValue());
			int col = table.convertColumnIndexToView(mdlCol);
			int row = table.convertRowIndexToView(mdlRow);

			// Selects exactly the referenced cell as a single row and column.
			table.setRowSelectionInterval(row, row);
			table.setColumnSelectionInterval(col, col);
		}
	}
	/**
	 * Selection de la cellule de reference.
	 * La table est accessible par le retour.
	 *
	 * @param dbFMEA table a editer
	 * @return la cellule selectionnee
	 */
	public FmeaTable open (DBTableFMEA dbFMEA, CeciliaAppl appli)
	{
		DBTableFMEADataSelectDlg dlg = new DBTableFMEADataSelectDlg(dbFMEA, appli, appli.getTopWindow());
		if (_reference != null)
			dlg.prepareReference();
		// Affichage du dialog pour selectionner la cellule
		dlg.setVisible(true);
		if (!dlg.getResult())
			return null;

		// The caller reads the selection from the returned table after the dialog closes.
		return dlg.getTable();
	}
	/** Activer ou non le bouton Ok. */
	private void setValidateButtonState(DBTableFMEADataSelectDlg dlg, FmeaTable tbl)
	{
		boolean state = false;
		try
		{
	     	// Aucune donnee selectionnee.
			if (tbl.getSelectedColumnCount() == 0
			 || tbl.getSelectedRowCount() == 0)
	     		return;
	     	
	     	// La cellule selectionnee n'a pas de valeur.
			int row = tbl.getSelectedRow();
			int col = tbl.getSelectedColumn();
		    if (tbl.getValueAt(row, col) == null)
	     		return;
		    // La donnee a transferer est de type numerique.
			int modelCol = tbl.convertColumnIndexToModel(col);
			FmeaTableModel model = tbl.getFmeaTableModel();
			FmeaColumnDefinition colDef = model.getColumnDefinition(modelCol);
			if (!colDef.isLinkedToAttribute())
				return;
		    if (!(model.getColumnType(modelCol) instanceof FmeaAttributeDefinition.Number))
		    	return;

		    // Tout est OK
		    state = true;
		}
		finally
		{
			// The finally block sets the button state on every early return, so any failed check
			// leaves OK disabled.
			dlg.getValidateButton().setEnabled(state);
		}
	}
	
	/**
	 * Listener to validate the dialogue (double click in table).
	 */
	class DoubleClickOnTableListener extends MouseAdapter
	{
		DBTableFMEADataSelectDlg _dialog;
		public DoubleClickOnTableListener (DBTableFMEADataSelectDlg dialog)
		{
			_dialog = dialog;
		}

		/**
		 * The state is refreshed on both press and release so it follows the selection as it
		 * changes.
		 */
		public void mousePressed(MouseEvent e)
		{
			setValidateButtonState(_dialog, (FmeaTable)e.getSource());
		}
		public void mouseReleased(MouseEvent e)
		{
			setValidateButtonState(_dialog, (FmeaTable)e.getSource());
		}
		/** Pour un double clic, effectue un click sur le bouton <b>Valider</b>. */
		public void mouseClicked(MouseEvent e)
		{
			// A left double click goes through the OK button, so it has no effect while that
			// button is disabled.
			if (e.getClickCount() == 2
			 && SwingUtilities.isLeftMouseButton(e))
				_dialog.getValidateButton().doClick();
		}
	}

	class MoveKeyAction extends AbstractAction
	{
		DBTableFMEADataSelectDlg _dialog;
		FmeaTable _table;
		
		MoveKeyAction(DBTableFMEADataSelectDlg dialog, FmeaTable table)
		{
			_dialog = dialog;
			_table = table;
		}
		public void actionPerformed(ActionEvent e)
		{
			setValidateButtonState(_dialog, _table);				
		}
	}
}
