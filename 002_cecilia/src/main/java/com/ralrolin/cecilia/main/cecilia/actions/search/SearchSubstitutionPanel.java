/*
 * Lists the fault-tree variables of the dialog's equation frame whose names match the search
 * pattern, then previews a literal text substitution on those names in a two-column table.
 * doFillWithData fills the inherited list from FTEquation.getAllVariables. The search-icon button
 * runs fillTableWithDate, which builds rows from whatever the list holds at that moment, so the
 * table follows the last search. Each row keeps the variable object in column 0 and the would-be
 * new name in column 1; no variable is renamed here.
 */
package com.ralrolin.cecilia.main.cecilia.actions.search;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.dbobj.faulttree.ResIcoArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationFrame;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class SearchSubstitutionPanel extends SearchJListPanel {

	/**
	 * Text searched for in each listed name; created by createSubstitutionPanel, so it is null
	 * until createPrincipalPanel has run.
	 */
	private JTextField _replaceJtf;
	/**
	 * Replacement text; if it is empty, like an empty Replace field, fillTableWithDate leaves the
	 * table empty.
	 */
	private JTextField _byJtf;
	/**
	 * Fixed two-column model: column 0 holds the FTVariableAbstract itself, so the renderer can
	 * reach its name and leaf flag, and column 1 holds the computed name as a String.
	 */
	@SuppressWarnings("serial")
	private final class SubstitutionTableModel extends DefaultTableModel {
		public static final int IDX_EVENT_BEFORE_SUBSTITUTION = 0;
		public static final int IDX_EVENT_AFTER_SUBSTITUTION = 1;

		
		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == IDX_EVENT_BEFORE_SUBSTITUTION){
				return FTVariableAbstract.class;
			} else if (columnIndex == IDX_EVENT_AFTER_SUBSTITUTION){
				return String.class;
			}
			// Any other index trips the assertion when assertions are enabled, and otherwise
			// yields null.
			assert false : "Column out of bounds.";

			return null;
		}

		@Override
		public String getColumnName(int columnIndex) {
			if (columnIndex == IDX_EVENT_BEFORE_SUBSTITUTION){
				return "Original name";
			} else if (columnIndex == IDX_EVENT_AFTER_SUBSTITUTION){
				return "Substitued name";
			}
			assert false : "Column out of bounds.";

			return null;
		}
		
		
	}

	/**
	 * Single-selection table that ignores the column class and gives every cell a renderer whose
	 * icon depends on whether the row's variable is a leaf.
	 */
	@SuppressWarnings("serial")
	private final class SubstitutionTable extends JTable {

		public SubstitutionTable(TableModel tm) {
			super(tm);
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		@Override
		public TableCellRenderer getDefaultRenderer(Class<?> columnClass) {
			return new DefaultTableCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(
						JTable table, Object value, boolean isSelected, boolean hasFocus,
						int row, int column) {
					JLabel label = (JLabel)super.getTableCellRendererComponent(table, value,
							  isSelected, hasFocus, row, column);
			        if (value instanceof FTVariableAbstract){
			            FTVariableAbstract ftVarAbs =  (FTVariableAbstract) value;
			            label.setText(ftVarAbs.getName());
			            
			            if (ftVarAbs.isLeaf()){
			            	label.setIcon(ResIcoCore.getImageIcon("FOLDER_EVENT_"));			            	
			            } else {
			            	label.setIcon(ResIcoArbor.getImageIcon("PAND"));
			            }
			        } else {
			        	// Column 1 holds only a String, so the row's variable is read from column
			        	// 0 of the model. The view row is converted first, so the icon matches the
			        	// right variable even if the table is sorted. The cast relies on column 0
			        	// always holding an FTVariableAbstract, as fillTableWithDate provides.
			        	FTVariableAbstract ftVarAbs = (FTVariableAbstract) table.getModel().getValueAt(table.convertRowIndexToModel(row), SubstitutionTableModel.IDX_EVENT_BEFORE_SUBSTITUTION);
			        	if (ftVarAbs.isLeaf()){
			            	label.setIcon(ResIcoCore.getImageIcon("FOLDER_EVENT_"));			            	
			            } else {
			            	// In column 1, non-leaf names get the gate folder icon rather than the
			            	// PAND icon used in column 0.
			            	label.setIcon(ResIcoCore.getImageIcon("FOLDER_GATE_"));
			            }
			        }

					return label;
				}
			};
		}
	}


	/**
	 * Table contenant les chaines modifiés
	 */
	private SubstitutionTable _table;

	/**
	 * @param dlg
	 * @param type type de la recherche
	 */
	public SearchSubstitutionPanel(SearchDlg dlg, SearchDlg.SearchType type) {
		super(dlg, type);
	}

	/**
	 * Non utilisé
	 * {@inheritDoc}
	 */
	@Override
	public void doLocateAction() {
		
	}

	/**
	 * Non utilisé
	 * {@inheritDoc}
	 */
	@Override
	public void doOpenAction() {
	
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected JPanel createPrincipalPanel() {
		JPanel searchPanel = super.createPrincipalPanel();
		JPanel substitutionPanel = createSubstitutionPanel();
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		
		mainPanel.add(searchPanel, BorderLayout.NORTH);
		mainPanel.add(substitutionPanel, BorderLayout.SOUTH);
		
		return mainPanel;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doFillWithData() {
		@SuppressWarnings("unchecked")
		DefaultListModel<Object> defListModel = (DefaultListModel<Object>) _listElements.getModel ();
		// The list is cleared before the pattern is built, so a null pattern leaves it empty
		// instead of showing stale results.
		clearElements ();
		Pattern pattern = createPattern();
		if (pattern == null){
			return;
		}
		
		// Assumes the dialog's frame is an FTEquationFrame; any other frame type fails the cast.
		FTEquation equation = ((FTEquationFrame) _dlg.getFrame()).getDBWrap();
		List<FTVariableAbstract> varAbst = equation.getAllVariables();
		for (FTVariableAbstract ftVar : varAbst){
			String varName = ftVar.getName();
			Matcher mat = pattern.matcher(varName);
			// find() accepts a match anywhere in the name, not only a whole-name match.
			if (mat.find()){
				// Appending at the current size keeps the order returned by getAllVariables.
				defListModel.add (_listElements.getModel().getSize (), ftVar);
			}
		}
	}

	/**
	 * Panneau d'affichage des substitutions
	 * @return Panneau d'affichage des substitutions
	 */
	private final JPanel createSubstitutionPanel() {
		JLabel replaceLbl = new JLabel("Replace :");
		_replaceJtf = new JTextField();
		
		JLabel byLbl = new JLabel("By :");
		_byJtf = new JTextField();
		JButton button = new JButton(ResIcoCore.getImageIcon("BUT_SEARCH"));
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				fillTableWithDate();
			}
		});
		_table = new SubstitutionTable(new SubstitutionTableModel());	

		JScrollPane scrollPaneList = new JScrollPane(_table);

		scrollPaneList.setPreferredSize (new Dimension (400, 300));
		
		JPanel mainPanel = new JPanel(new GridBagLayout());
		
		mainPanel.add(replaceLbl,   new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		mainPanel.add(_replaceJtf,    new GridBagConstraints(1, 0, 1, 1, 100, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		mainPanel.add(byLbl,  		new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		mainPanel.add(_byJtf,     new GridBagConstraints(1, 1, 1, 1, 100, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		mainPanel.add(button,		new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		mainPanel.add(scrollPaneList,       new GridBagConstraints(0, 2, 1, 3, 100, 100, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

		return mainPanel;
	}

	/**
	 * Rempli la table des changements à partir de {@link #_replaceJtf} et de {@link #_byJtf}
	 */
	private final void fillTableWithDate() {
		((DefaultTableModel)_table.getModel()).setRowCount(0);
		String replaceTxt = _replaceJtf.getText();
		String byTxt = _byJtf.getText();
		// The old rows are already gone, so if either field is empty the table stays empty.
		if (replaceTxt.isEmpty() || byTxt.isEmpty()){
			return;
		}
		
		for (int i = 0; i < _listElements.getModel().getSize(); i++){
			FTVariableAbstract ftVar = (FTVariableAbstract) _listElements.getModel().getElementAt(i);
			String nameVar = ftVar.getName();
			// Matching here is plain text, not the regular expression used to fill the list, and
			// names without the Replace text get no row.
			if (nameVar.contains(replaceTxt)){
				// replace() changes every occurrence: with Replace "A" and By "B", the name
				// PUMP_A_A becomes PUMP_B_B.
				String newString = nameVar.replace(replaceTxt, byTxt);
				((DefaultTableModel)_table.getModel()).addRow(new Object[]{ftVar, newString});
			}
		}
				
	}
}
