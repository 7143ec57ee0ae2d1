/*
 * Shows CriticityListItem rows in a table whose cells are coloured and given tooltips from the
 * item's CriticityResult and its consistency checks. The column's model index code picks how a
 * cell is rendered. Numbers are shown with the double format from the general text preferences
 * when that option exists, otherwise with a DoubleFormatJava default. The Delete key removes the
 * selected items from the model's list and refreshes the model.
 */
package com.ralrolin.cecilia.dbobj.faulttree.criticity;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.gui.ItemAbstractTableModel;
import com.ralrolin.cecilia.dbobj.project.CriticityCriterion;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;
import com.ralrolin.cecilia.lib.util.format.DoubleFormatJava;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ListCriticityTable extends JTable {

	/**
	 * Logger named after the package; it gets fine-level messages when a cell value cannot be
	 * parsed as a number.
	 */
	private static Logger _LOG = Logger.getLogger(ListCriticityTable.class.getPackage().getName());

	private final CAppl _cAppl;

	/**
	 * Kept as the default unless the preferences hold a GeneralTextPreferencies option.
	 */
	private DoubleFormat _formatter = new DoubleFormatJava();


	public ListCriticityTable(final CAppl cAppl,
			final ItemAbstractTableModel<CriticityListItem> model) {
		super(model);

		_cAppl = cAppl;

		final PluginWithOptions opts = _cAppl.getPreferencies().getOptions(GeneralTextPreferencies.PREF_KEY);
		if (opts != null && opts instanceof GeneralTextPreferencies) 
			_formatter = ((GeneralTextPreferencies) opts).getDoubleFormat();

		// The Delete key with no modifiers is bound in the default input map, so it acts only
		// while the table has focus.
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "supprCol");
		getActionMap().put("supprCol", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final int[] selectedRows = getSelectedRows();
				// An empty selection does nothing, so doDeleteCriticity is never reached with no
				// rows selected.
				if( selectedRows.length == 0 ) return;

				doDeleteCriticity();
			}
		});
	}



	/**
	 * Needs a ListCriticityTableModel; any other model makes the cast throw ClassCastException.
	 * Items are gathered first and then removed from the model's list, followed by a refresh.
	 */
	public void doDeleteCriticity() {

		final int[] rowsSelected = getSelectedRows();
		for( int i = 0; i < rowsSelected.length; i++){
			// Converts view rows to model rows so that sorting or filtering does not point at the
			// wrong item, for example view row 0 being model row 3.
			rowsSelected[i] = convertRowIndexToModel(rowsSelected[i]);
		}
		final ListCriticityTableModel model = (ListCriticityTableModel) getModel();

		// All items are read before any removal, because removing one item first would shift later
		// indices: after removing index 1, the old index 2 becomes 1.
		Set <CriticityListItem> setToDelete = new LinkedHashSet <CriticityListItem> ();
		for( int i : rowsSelected){
			setToDelete.add(model.getItem(i));
		}
		for( CriticityListItem critToDelete : setToDelete){
			model.getListCrits().remove(critToDelete);
		}
		((ItemAbstractTableModel<?>) getModel()).refresh(true, false);
	}

	@Override
	public TableCellRenderer getCellRenderer(final int row, final int column) {
		// A new renderer is built on every call.
		return new DefaultTableCellRenderer (){

			@Override
			public Component getTableCellRendererComponent(
					final JTable table, final Object value, final boolean selected,
					final boolean hasFocus, final int r, final int c) {
				final JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, selected, hasFocus, row, column);

				final ItemAbstractTableModel<CriticityListItem> model = (ItemAbstractTableModel<CriticityListItem>) getModel();

				// A null value keeps the default label, with no tooltip or colour.
				if (value == null) 
					return label;

				final CriticityListItem critID = model.getItem(convertRowIndexToModel(r));

				// Because the column index is converted to the model, the code follows the column
				// even when the columns are reordered.
				final PrefFieldBoolean prefField = 
						model.getColumnModel().getColumnField( convertColumnIndexToModel(c));

				// Column codes: 5 tree consistency, 6 compute consistency, 7 criterion,
				// 8 probability, 9 order, 11 evident LSR, 12 latent LSR
				if (prefField.getIdxCode() == 5) {
					// A null or empty message means consistent, shown in green; otherwise the
					// label is red and the message becomes the tooltip.
					final String treeMsg = ListCriticityUtility.isConsistencyTreeMsg(_cAppl, critID);
					label.setToolTipText(treeMsg);
					label.setForeground(getColorFromBoolean(treeMsg == null || treeMsg.isEmpty()) );
				} else if (prefField.getIdxCode() == 6 )  {
					final String computeMsg = ListCriticityUtility.isConsistencyComputeMsg(_cAppl, critID);
					label.setToolTipText(computeMsg);
					label.setForeground(getColorFromBoolean(computeMsg == null || computeMsg.isEmpty()) );
				} else
					label.setToolTipText(String.valueOf(value));

				final CriticityResult critResult = critID.getResult();
				// Without a result, the probability, order and LSR columns keep the label's
				// default colour.
				if ( critResult != null ) {
					if (prefField.getIdxCode() == 8) {
						label.setForeground(getColorFromBoolean(critResult.getProbRespected()) );

					} else if (prefField.getIdxCode() == 9) {

						label.setForeground(getColorFromBoolean(critResult.getOrderCritRespected()) );
						// An order of -1 means there are no cuts; the cell shows "-" with an
						// explanatory tooltip. The cast requires an Integer value.
						if( (int)value == -1){
							label.setToolTipText(ResMsgArbor.getString("MSG_LIST_CRITICITY_TABLE_NO_CUTS"));
							label.setText("-");
						}
					} else if (prefField.getIdxCode() == 11) {
						final Boolean isEvidentRespected = critResult.getEvidentLSRRespected();
						label.setForeground(getColorFromBoolean(isEvidentRespected));
						// A null flag means not evaluated; it is shown as "-" in black.
						if( isEvidentRespected == null){
							label.setText("-");
						}
					} else if (prefField.getIdxCode() == 12) {
						final Boolean isLatentRespected = critResult.getLatentLSRRespected();
						label.setForeground(getColorFromBoolean(isLatentRespected));
						if( isLatentRespected == null){
							label.setText("-");
						}
					}
				}

				if (prefField.getIdxCode() == 8) {
					// An unparsable value keeps the default text and is logged at fine level.
					try {
						final double val = Double.parseDouble(value.toString());
						label.setText( _formatter.format(val) );
					} catch (final NullPointerException err ) {
						_LOG.fine(err.toString());
					} catch (final NumberFormatException err ) {
						_LOG.fine(err.toString());
					}

				} else if (prefField.getIdxCode() == 11  || prefField.getIdxCode() == 12 ) {

					try {
						final String valueStr=value.toString();
						// Only the number between the first "(" and the first ")" is reformatted.
						// For example, in "A (0.0001)" the text "0.0001" is parsed, and every
						// occurrence of it is replaced with the formatted value.
						if ( valueStr != null && valueStr.contains("(") ) {
							final String valueProbEvents=valueStr.substring(valueStr.indexOf('(')+1, valueStr.indexOf(')'));
							final double val=Double.parseDouble(valueProbEvents);
							label.setText( valueStr.replace(valueProbEvents, _formatter.format(val)));
						}
					} catch (final NullPointerException err ) {
						_LOG.fine(err.toString());
					} catch (final NumberFormatException err ) {
						_LOG.fine(err.toString());
					}
				}

				// Builds an HTML tooltip with the probability and the order, and adds each LSR
				// line only when its value is not NaN.
				if (prefField.getIdxCode() == 7 && critID != null && critID.getCriticityCrit() != null) {
					final StringBuilder sb = new StringBuilder();
					final CriticityCriterion crit = critID.getCriticityCrit();
					sb.append("<html>");
					sb.append( ResMsgVoc.getString("VOC_PROBABILITY")).append(" : ").append(crit.getProbability());
					sb.append("<br/>").append( ResMsgVoc.getString("VOC_ORDER")).append(" : ").append(crit.getOrder());
					if( ! Double.isNaN(crit.getLSREvident()))
						sb.append("<br/>").append( ResMsgVoc.getString("VOC_LSR_EVIDENT")).append(" : ").append(crit.getLSREvident());
					if( ! Double.isNaN(crit.getLSRLatent()))
						sb.append("<br/>").append( ResMsgVoc.getString("VOC_LSR_LATENT")).append(" : ").append(crit.getLSRLatent());
					sb.append("</html>");


					label.setToolTipText(sb.toString());
				}
				return label;
			}

			// null gives black (not evaluated), true gives green (0,180,0), and false gives red.
			private final Color getColorFromBoolean(final Boolean bool){
				if( bool == null) 
					return Color.BLACK;
				if(bool) 
					return new Color (0,180,0);
				return Color.RED;
			}

		};
	}
}
