/*
 * Adds a renaming preview beneath the inherited regex search over equation variables. The search
 * button or Enter in the filter field runs doFillWithData, which fills the inherited list with the
 * variables of the frame's equation whose names match. The second button then runs
 * fillTableWithDate, which reads that list, not the equation, and pairs each variable with its
 * renamed form in a two-column table. The preview therefore reflects the last search, so searching
 * must come first.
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
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Class for create a panel for create a substitution of variables.
 */
@SuppressWarnings("serial")
public class SearchSubstitutionPanel extends SearchJListPanel {
	
	/* Body */
	private JTextField _replaceJtf;
	/**
	 * These fields are assigned inside createPrincipalPanel, which runs during the superclass
	 * constructor; giving them an initializer would overwrite those values once super() returns.
	 */
	private JTextField _byJtf;
	private SubstitutionTable _table;
	
	
	/**
	 * Constructor
	 * @param dlg Dialog
	 * @param type Type
	 */
	public SearchSubstitutionPanel(SearchDlg dlg, SearchDlg.SearchType type) {
		super(dlg, type);
	}

	
	@Override
	protected JPanel createPrincipalPanel() {
		// The inherited layout already holds the filter row, the case box and the result list.
		JPanel searchPanel = super.createPrincipalPanel();
		
		JPanel substitutionPanel = createSubstitutionPanel();
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(searchPanel, BorderLayout.NORTH);
		mainPanel.add(substitutionPanel, BorderLayout.SOUTH);
		
		return mainPanel;
	}
	
	
	@Override
	protected void doFillWithData() {
		DefaultListModel<Object> defListModel = (DefaultListModel<Object>) _listElements.getModel();
		
		// This runs before the pattern check, so whatever it resets stays reset even when the
		// regex is rejected.
		clearElements();
		
		// creates the pattern
		Pattern pattern = createPattern();
		// createPattern has already shown the error dialog and refocused the filter field, so
		// there is nothing left to do.
		if (pattern == null)
			return;
				
		// The cast requires the dialog's frame to be an FTEquationFrame; any other frame throws
		// ClassCastException here.
		FTEquation equation = ((FTEquationFrame) _dlg.getFrame()).getDBWrap();
		List<FTVariableAbstract> varAbst = equation.getAllVariables();
		for (FTVariableAbstract ftVar : varAbst) {
			String varName = ftVar.getName();
			// find() matches anywhere in the name, so the filter "PUMP" keeps "MAIN_PUMP_1"; it
			// ignores case unless the case box is ticked.
			if (!pattern.matcher(varName).find())
				continue;

			// Inserting at the current size appends, so list order follows getAllVariables.
			defListModel.add(_listElements.getModel().getSize(), ftVar);
		}
	}
	
	
	/**
	 * Left empty, so Enter and double-click on the list do nothing in this panel.
	 */
	@Override
	public void doLocateAction() {
		// none
	}
	
	
	@Override
	public void doOpenAction() {
		// none
	}
	
	
	/**
	 * Creates the Jpanel with substitution of variable possibilities
	 * @return substitution panel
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
		
		// Row data only arrives through addRow in fillTableWithDate.
		_table = new SubstitutionTable(new SubstitutionTableModel());
		
		JScrollPane scrollPaneList = new JScrollPane(_table);
		scrollPaneList.setPreferredSize(new Dimension(400, 300));
		
		JPanel mainPanel = new JPanel(new GridBagLayout());
		mainPanel.add(replaceLbl, new GridBagConstraints(0, 0,	1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		mainPanel.add(_replaceJtf,new GridBagConstraints(1, 0,	1, 1, 100, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		mainPanel.add(byLbl,      new GridBagConstraints(0, 1,	1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		mainPanel.add(_byJtf,     new GridBagConstraints(1, 1,	1, 1, 100, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		mainPanel.add(button,     new GridBagConstraints(2, 1,	1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		mainPanel.add(scrollPaneList, new GridBagConstraints(0, 2, 1, 3, 100, 100, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

		return mainPanel;
	}
	
	
	/**
	 * Fill the JTable with substitution of variable name
	 */
	private final void fillTableWithDate() {
		// Clean the table
		((DefaultTableModel) _table.getModel()).setRowCount(0);
		
		String replaceTxt = _replaceJtf.getText();
		String byTxt = _byJtf.getText();
		// Both texts are required; if either is empty, the table stays cleared.
		if (byTxt.isEmpty() || replaceTxt.isEmpty()) {
			return;
		}
		
		
		// Walks the list model, so only variables kept by the last regex search are candidates.
		for (int i = 0; i < _listElements.getModel().getSize(); ++i) {
			FTVariableAbstract ftVar = (FTVariableAbstract) _listElements.getModel().getElementAt(i);
			String nameVar = ftVar.getName();
			// This is a literal, case-sensitive match, unlike the regex search; replace() swaps
			// every occurrence, so "PUMP_A_PUMP" with "PUMP" and "VALVE" becomes "VALVE_A_VALVE".
			if (nameVar.contains(replaceTxt)) {
				String newString = nameVar.replace(replaceTxt, byTxt);
				((DefaultTableModel) _table.getModel()).addRow(new Object[]{ftVar, newString});
			}
		}
		
	}
	

	/*==============================================================================================
	 * 
	 * Models
	 * 
	 *============================================================================================*/
	
	
	/**
	 * Model for substitution table
	 */
	private final class SubstitutionTableModel extends DefaultTableModel {
		
		/**
		 * Column index
		 */
		public static final int IDX_EVENT_BEFORE_SUBSTITUTION = 0;
		public static final int IDX_EVENT_AFTER_SUBSTITUTION = 1;
		
		
		public SubstitutionTableModel() {
		}
		
		
		@Override
		public int getColumnCount() {
			// Fixed at two columns, which matches the two-element rows added by fillTableWithDate.
			return 2;
		}


		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == IDX_EVENT_BEFORE_SUBSTITUTION) {
				return FTVariableAbstract.class;
			} else if (columnIndex == IDX_EVENT_AFTER_SUBSTITUTION) {
				return String.class;
			} else {
				// With assertions disabled, an unknown index falls through and returns null.
				assert false : "Column out of bounds.";
			}

			return null;
		}


		@Override
		public String getColumnName(int columnIndex) {
			if (columnIndex == IDX_EVENT_BEFORE_SUBSTITUTION) {
				return "Original name";
			} else if (columnIndex == IDX_EVENT_AFTER_SUBSTITUTION) {
				return "Substitued name";
			} else {
				assert false : "Column out of bounds.";
			}

			return null;
		}		
	}
	
	
	/*==============================================================================================
	 * 
	 * Tables
	 * 
	 *============================================================================================*/

		
	/**
	 * Special JTable
	 */
	private final class SubstitutionTable extends JTable {
		/**
		 * Constructor
		 * @param tm Model
		 */
		public SubstitutionTable(TableModel tm) {
			super(tm);
			
			// Only one substitution row can be selected at a time.
			setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		}
	
	
		/**
		 * Returns a fresh renderer for every column class, so both columns share the custom
		 * rendering below.
		 */
		@Override
		public TableCellRenderer getDefaultRenderer(Class<?> columnClass) {
			
			return new DefaultTableCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					// Gets the superclass result
					JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

					// Renders event.
					if (value instanceof FTVariableAbstract) {
						FTVariableAbstract ftVarAbs = (FTVariableAbstract) value;
						label.setText(ftVarAbs.getName());
						// Leaf variables get the event icon; non-leaf ones get the gate icon from
						// the fault-tree resources.
						if (ftVarAbs.isLeaf())
							label.setIcon(ResIcoCore.getImageIcon("FOLDER_EVENT_"));
						else
							label.setIcon(ResIcoArbor.getImageIcon("PAND"));
					// Renders new name
					} else {
						// A cell in the new-name column keeps its string text and borrows its icon
						// from the original variable in the same row; convertRowIndexToModel maps
						// the view row to the model row first.
						FTVariableAbstract ftVarAbs = (FTVariableAbstract) table.getModel().getValueAt(table.convertRowIndexToModel(row), SubstitutionTableModel.IDX_EVENT_BEFORE_SUBSTITUTION);
						if (ftVarAbs.isLeaf())
							label.setIcon(ResIcoCore.getImageIcon("FOLDER_EVENT_"));
						else
							label.setIcon(ResIcoCore.getImageIcon("FOLDER_GATE_"));
					}
					return label;
				}
			};	
	}
    }
}
