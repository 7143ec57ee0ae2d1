/*
 * Shows the results of a fault-tree MEL computation as a sortable, read-only Swing table, with a
 * status line and a check box that switches probabilities to a per-hour basis. The constructor
 * takes the results, store and parameters from the compute object and builds a renderer bound to a
 * mission time. prepareAccessData then fixes the column layout that convertColIndexToID, the table
 * model, the cell renderers and the column widths all depend on. The check box changes that shared
 * renderer and fires table events so cells and headers redraw. Export, print and preview each
 * build an ExportMEL with the same renderer and per-hour flag, so their output matches the table.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpBookUtility;
import com.ralrolin.cecilia.core.cecilia.export.JChooserFileUtility;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.cecilia.pref.PrintPreviewPrefsDlg;
import com.ralrolin.cecilia.core.cecilia.print.ListProcessorJavaInteractive;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.PlugModel;
import com.ralrolin.cecilia.core.plugin.PlugPanelExtend;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.pluginmanager.ExtendedPlugable;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.JTableTransfertHandler;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.dbobj.wrap.PageableThread;
import com.ralrolin.cecilia.lib.util.io.FileUtility;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanNode;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResIcoCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ComputeMELAbstract;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.export.ExportMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.pref.PrintExportMCS;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Panel hosted by the plugin framework, which reads its title, button label, icon and default size
 * through getInfo and getIcon, and asks for exported files through export and getModel.
 */
public class MELPanel extends JPanel implements PlugPanelExtend, PlugModel {

	/**
	 * One logger shared by all instances, named after this package.
	 */
	private static Logger _LOG = Logger.getLogger(MELPanel.class.getPackage().getName());
	
	PlugPanelExtend.HelperClose _helperClose;
	ComputeMELAbstract _compute;
	ParamComputeMEL _parameters;
	BooleanStore _store;
	BooleanMEL _result;
	Plugable _plugable;
	InfoDatum _idatum;

	
	/**
	 * Layout fields derived by prepareAccessData; the table model reads them on every call, so
	 * they must be set before the model is created.
	 */
	boolean _withProbabilities;
	boolean _withTrueItem;
	int _nbrOrder;
	int _nbrCols;

	/**
	 * Fixed columns get negative IDs so they never collide with order numbers, which count up from
	 * 1; ID_TRUE is 0 because the always-true column is shown as order 0.
	 */
	private static final int ID_NAME		= -1;
	private static final int ID_PROBA_VALUE	= -2;
	private static final int ID_PROBA_FACTOR = -3;
	private static final int ID_TRUE		= 0;
	
	/**
	 * Column count is the name column, one column per order, two probability columns when a
	 * probability type is set, and one always-true column when present. Example: max order 3 with
	 * probabilities and an always-true item gives 1 + 3 + 2 + 1 = 7 columns.
	 */
	private void prepareAccessData() {
		_withProbabilities = _parameters.getTypeProbability() != TypeProbability.NONE;
		_withTrueItem = _result.withAlwaysTrue();
		_nbrOrder = _result.getMaxOrder();
		_nbrCols = 1 + _nbrOrder;
		if (_withProbabilities)
			_nbrCols += 2;
		if (_withTrueItem)
			_nbrCols++;
	}

	// Maps a column index to a fixed column ID, or to the order number for order columns
	private int convertColIndexToID(int columnIndex) {
		// Example with probabilities and an always-true item: index 3 becomes 1 after the first
		// shift and maps to ID_TRUE; index 4 becomes 2, then 1, and maps to order 1.
		if (columnIndex == 0)
			return ID_NAME;
		if (_withProbabilities) {
			if (columnIndex == 1)
				return ID_PROBA_VALUE;
			if (columnIndex == 2)
				return ID_PROBA_FACTOR;
			columnIndex -= 2;
		}
		if (_withTrueItem) {
			if (columnIndex == 1)
				return ID_TRUE;
			columnIndex --;
		}
		return columnIndex;
	}
	
	
	/**
	 * Read-only model over the MEL result: one row per item, and each column resolved through
	 * convertColIndexToID. Edits are refused and setValueAt ignores its input.
	 */
	class MELTableModel implements TableModel {
		
		@Override
		public int getRowCount() {
			return _result.getNbrItems();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			BooleanMEL.Item item = _result.getItemAt(rowIndex);
			int id = convertColIndexToID(columnIndex);
			switch(id) {
			case ID_NAME : {
				BooleanNode node = item.getNode();
				// An item without a node is the reference row and gets a localized label instead
				// of a node name.
				if (node == null)
					return ResCompute.getString("MEL_DLG_REFERENCE");
				return node.getName();
			}
			case ID_PROBA_FACTOR : {
				// Factor relative to the nominal item. Example: 2e-5 / 1e-5 gives 2.0. The result
				// is a Double, so a NaN quotient is shown as "-" by the double renderer.
				return item.getProbability() / _result.getNominalItem().getProbability();
			}
			case ID_PROBA_VALUE : {
				return item.getProbability();
			}
			case ID_TRUE : {
				return item.isAlwaysTrue() ? "1" : "0";
			}
			default: 
				// Any remaining ID is an order number from 1 upward, giving that item's count for
				// the order.
				return item.getOrderNumber(id);
			}
		}
		
		@Override
		public int getColumnCount() {
			return _nbrCols;
		}
		
		/**
		 * Headers are two centered HTML lines: the column title, then the nominal item's value in
		 * bold. The value is red when the nominal item is always true, green when always false,
		 * and blue when it carries a warning.
		 */
		@Override
		public String getColumnName(int columnIndex) {
			int id = convertColIndexToID(columnIndex);

			// The nominal item drives every header, so the header row acts as the reference line
			// above the items.
			BooleanMEL.Item item = _result.getNominalItem();
			String appendColor = "";
			if (item.isAlwaysTrue()) {
				appendColor = "Red";
			} else if (item.isAlwaysFalse()) {
				appendColor ="Green";
			} else if (item.getWarning() != null) {
				appendColor = "Blue";
			}
			String title = "";
			String value = "";
			switch(id) {
			case ID_NAME : {
				title = ResMsgVoc.getString("VOC_EVENTS");
				value = ResCompute.getString("MEL_TARGET_NOMINAL");
				break;
			}
			case ID_PROBA_FACTOR : {
				title = ResMsgVoc.getString("VOC_FACTOR");
				value = "-";
				break;
			}
			case ID_PROBA_VALUE : {
				title = ResCompute.getString("MEL_DLG_MEL_PROBABILITIES");
				// Formatted through the shared renderer, so this text changes with the per-hour
				// toggle; that is why the toggle also fires a header-row event.
				value = _renderer.formatProbability(item.getProbability());
				break;
			}
			case ID_TRUE : {
				title = ResCompute.msgFormat("MEL_DLG_ORDER_I", 0);
				value = item.isAlwaysTrue() ? "1" : "0";
				break;
			}
			default: 
				title = ResCompute.msgFormat("MEL_DLG_ORDER_I", id);
				value = Long.toString(item.getOrderNumber(id));
				break;
			}
			StringBuffer sb = new StringBuffer(256);
			sb.append("<html>");
			sb.append("<center>").append(title).append("</center>");
			sb.append("<center><b>");
			if (appendColor.length() > 0)
				sb.append("<font color='").append(appendColor).append("'>");
			sb.append(value);
			if (appendColor.length() > 0)
				sb.append("</font>");
			sb.append("</b></center>");
			sb.append("</html>");
			return sb.toString();
		}
		
		/**
		 * These classes pick the default renderer registered in MELTable and the comparator the
		 * TableRowSorter uses.
		 */
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			int id = convertColIndexToID(columnIndex);
			switch(id) {
			case ID_NAME : {
				return String.class;
			}
			case ID_PROBA_FACTOR : 
			case ID_PROBA_VALUE : {
				return Double.class;
			}
			case ID_TRUE : 
			default: 
				return Long.class;
			}
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		}
		
		/**
		 * Listeners are kept by hand because the model implements TableModel directly rather than
		 * extending an abstract model.
		 */
		protected EventListenerList _listenerList = new EventListenerList();
		
		@Override
		public void addTableModelListener(TableModelListener l) {
			_listenerList.add(TableModelListener.class, l);
		}
		
		@Override
		public void removeTableModelListener(TableModelListener l) {
			_listenerList.remove(TableModelListener.class, l);
		}
		
		/**
		 * Walks the listener array backwards in type/listener pairs, the EventListenerList
		 * convention. The check box listener uses this method to redraw the table.
		 */
		public void fireTableChanged(TableModelEvent e) {
			Object[] listeners = _listenerList.getListenerList();
			for (int i = listeners.length-2; i>=0; i-=2) {
				if (listeners[i]== TableModelListener.class) {
					((TableModelListener)listeners[i+1]).tableChanged(e);
				}
			}
		} 
	}
	
	/**
	 * Colors each cell by the state of its row's item: red for always true, green for always
	 * false, blue for a warning, and the table's normal or selection color otherwise.
	 */
	protected class MELCellRenderer extends DefaultTableCellRenderer {
		public MELCellRenderer() {
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int col) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			// The row sorter reorders view rows, so the index must be mapped back to the model;
			// without this, colors and tooltips would follow the wrong item after sorting.
			row = table.convertRowIndexToModel(row);
			col = table.convertColumnIndexToModel(col);
			setHorizontalAlignment(col == 0 ? DefaultTableCellRenderer.LEFT :  DefaultTableCellRenderer.CENTER);
			
			BooleanMEL.Item item = _result.getItemAt(row);
			if (item.isAlwaysTrue()) {
				setForeground(Color.red);
			} else if (item.isAlwaysFalse()) {
				setForeground(Color.green);
			} else if (item.getWarning() != null) {
				setForeground(Color.blue);
			} else {
				if (isSelected) 
					setForeground(table.getSelectionForeground());
				else
					setForeground(table.getForeground());
			} 
			String warning = item.getWarning();
			if (warning == null)
				setToolTipText(null);
			else {
				// Newlines in the warning become <br/> so a multi-line warning shows as a
				// multi-line HTML tooltip.
				setToolTipText(new StringBuffer().append("<html>").append(warning.replaceAll("\\n", "<br/>")).append("</html>").toString());
			}
			return this;
		}
	}
	
	/**
	 * Renderer for the Double columns. It keeps the row coloring of its parent and replaces only
	 * the text.
	 */
	protected class MELDoubleCellRenderer extends MELCellRenderer {
		protected MELDoubleCellRenderer() {
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			if (value == null)
				setText("");
			else {
				// NaN shows as "-". Model column 1 is the probability value column whenever Double
				// columns exist, so it is formatted as a probability, and the factor column as a
				// plain number.
				double dvalue = (Double) value;
				if (Double.isNaN(dvalue))
					setText ("-");
				else if (table.convertColumnIndexToModel(column) == 1)
					setText(MELPanel.this._renderer.formatProbability(dvalue));
				else
					setText(MELPanel.this._renderer.formatNumber(dvalue));
			}
			return this;
		}
	}
	
	/**
	 * Table wired to a transfer handler that copies cells through convertToString, with one
	 * renderer per column class and a row sorter.
	 */
	protected class MELTable extends JTable implements JTableTransfertHandler.HelperConvert {
		public MELTable(MELTableModel model) {
			super(model);
			setTransferHandler(new JTableTransfertHandler());
			setDefaultRenderer(String.class, new MELCellRenderer());
			setDefaultRenderer(Long.class, new MELCellRenderer());
			setDefaultRenderer(Double.class, new MELDoubleCellRenderer());
			// The sorter compares columns according to the model's getColumnClass.
			RowSorter<TableModel> sorterTable = new TableRowSorter<TableModel>(model);
			setRowSorter(sorterTable);
		}
		
		@Override
		public void createDefaultColumnsFromModel() {
			super.createDefaultColumnsFromModel();
			for(int col = 0; col < getColumnCount(); col ++) {
				int width = 4;
				switch(convertColIndexToID(col)) {
				case ID_NAME : {
					width = 10;
					break;
				}
				case ID_PROBA_FACTOR : {
					width = 8;
					break;
				}
				case ID_PROBA_VALUE : {
					width = 8;
					break;
				}
				case ID_TRUE : 
					break;
				default:
					break;
				}
				getColumnModel().getColumn(col).setPreferredWidth(width*13);
			}
		}
		
		/**
		 * Text used when cells are copied: NaN becomes "-", the probability column goes through
		 * convertProbability as an unformatted number, and other values use their toString.
		 */
		@Override
        public String convertToString(Object obj, int row, int col) {
			if (obj == null)
				return "";
			if (obj instanceof Double) {
				double dvalue = ((Double) obj);
				if (Double.isNaN(dvalue))
					return "-";
				if (convertColumnIndexToModel(col) == 1)
					return Double.toString(_renderer.convertProbability(dvalue));
				return Double.toString(dvalue);
			}
			return obj.toString();
        }

	}

	/**
	 * The renderer is shared by the cell renderers, headers, status line and exports; its per-hour
	 * flag is the state the check box toggles.
	 */
	JLabel _infoProba = new JLabel();
	JCheckBox _forOneHour;
	ArborForOneHourRenderer _renderer;

	/**
	 * The mission time comes from the parameters unless the store has an average flight duration.
	 * The renderer must exist before the table, and prepareAccessData must run before the model is
	 * built, because create uses both.
	 */
	public MELPanel(ComputeMELAbstract compute, Plugable plugable, InfoDatum idatum, ArborRenderer renderer) {
		super(new GridBagLayout());
		_compute = compute;
		_plugable = plugable;
		_idatum = idatum;

		_result = _compute.getResults();
		_store = _compute.getStore();
		_parameters = _compute.getParameters();
		double missionTimeH = _parameters.getMissionTimeH();
		double averageFlight = _store.getAverageFlightDuration();

		// The average flight duration is divided by 3600, so 7200 becomes a mission time of 2.0
		// hours.
		if (!Double.isNaN(averageFlight))
			missionTimeH = averageFlight / (60.0 * 60.0);
		_renderer = new ArborForOneHourRenderer(renderer, missionTimeH);
		prepareAccessData();

		// Assigned before create(), which builds the table on this model and refers to it from the
		// check box listener.
		_itemsModel =  new MELTableModel();
		create();
	}
	
	MELTableModel _itemsModel;
	
	private void create() {
		JTable table = new MELTable(_itemsModel);
		// A warning on the nominal item becomes the header tooltip, but only when the default
		// header renderer is a JLabel.
		String warning = _result.getNominalItem().getWarning();
		if (warning != null) {
			TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
			if (headerRenderer != null && headerRenderer instanceof JLabel){
				((JLabel)headerRenderer).setToolTipText(new StringBuffer().append("<html>").append(warning.replaceAll("\\n", "<br/>")).append("</html>").toString());
			}
		}

		JScrollPane scroll = new JScrollPane(table);
		// Grid layout: the table fills row 0 across two columns, with the status label at the left
		// and the check box at the right of row 1.
		add(scroll, new GridBagConstraints(
				0, 0, 2, 1, 1D, 1D, 
				GridBagConstraints.CENTER, 
				GridBagConstraints.BOTH, 
				new Insets(10, 10, 5, 10), 0, 0));

		add(_infoProba, new GridBagConstraints(
				0, 1, 1, 1, 0D, 0D, 
				GridBagConstraints.WEST, 
				GridBagConstraints.NONE, 
				new Insets(5, 10, 5, 10), 0, 0));

		_forOneHour = new JCheckBox(ResCompute.getString("KEY_0050"));		
		_forOneHour.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Toggle order: update the renderer, fire a full data change so cells redraw, fire
				// a header-row event so columns and header text are rebuilt, then rebuild the
				// status line.
				MELPanel.this._renderer.setForOneHour(_forOneHour.isSelected());
				_itemsModel.fireTableChanged(new TableModelEvent(MELPanel.this._itemsModel));
				// A first row of HEADER_ROW makes JTable treat this as a structure change and
				// recreate its columns, which refreshes the header strings that hold
				// renderer-formatted values.
				_itemsModel.fireTableChanged(new TableModelEvent(MELPanel.this._itemsModel, TableModelEvent.HEADER_ROW, _itemsModel.getRowCount(), 1));
				refreshStatusBar();
			}
		});
		double averageFlight = _store.getAverageFlightDuration();
		// The tooltip is only set when the store reports an average flight duration that differs
		// from the mission time parameter.
		if (!Double.isNaN(averageFlight) && averageFlight != _parameters.getMissionTimeH()) {
			StringBuilder sb = new StringBuilder();
			sb.append(ResMsgObj.getString("DLG_AVERAGEFLIGHT_EXPORT"));
			sb.append(" ").append(_renderer.formatMissionTime(averageFlight));
			_forOneHour.setToolTipText(sb.toString());
		}

		add(_forOneHour, new GridBagConstraints(
				1, 1, 1, 1, 0D, 0D, 
				GridBagConstraints.EAST,
				GridBagConstraints.NONE, 
				new Insets(5, 10, 5, 10), 0, 0));

		// The check box is hidden when there are no probabilities, and disabled when the mission
		// time is already one hour, where a per-hour view would change nothing.
		if (_parameters.getTypeProbability() == TypeProbability.NONE )
			_forOneHour.setVisible(false);
		else {
			if (_renderer.getMissionTime() == 1.0 )
				_forOneHour.setEnabled(false);
		}

		refreshStatusBar();
	}

	/**
	 * Status line built from the parameters as "; "-separated parts. Example: a limit order of 4
	 * with pessimist computing starts with the truncated label, then "4-", then " ; ", followed by
	 * the probability type label.
	 */
	private void refreshStatusBar() {
		StringBuffer sb = new StringBuffer();
		if (_parameters.getLimitOrder() > 0) {
			sb.append(ResMsgVoc.getString("VOC_TRUNCATED")).append(" ").append(_parameters.getLimitOrder());
			if (_parameters.withPessimistCompute())
				sb.append("-");
			sb.append(" ; ");
		}
		sb.append(_parameters.getTypeProbability().getLabel());
		if (_parameters.getTypeProbability() != TypeProbability.NONE) {
			if (_forOneHour.isSelected()) {
				sb.append(" ; ").append(_forOneHour.getText());
				// When the store has its own average flight duration, it is shown in hours after
				// the per-hour label, because it replaced the mission time in the constructor.
				double averageFlight = _store.getAverageFlightDuration();
				if (!Double.isNaN(averageFlight) && averageFlight != _parameters.getMissionTimeH())
					sb.append(" (/").append(_renderer.formatNumber(averageFlight / (60 * 60))).append("h)");
			}
			sb.append(" ; ").append(_renderer.formatNumber(_parameters.getMissionTimeH()));
		}
		if (_parameters.getPostTreatmentDormant()) {
			sb.append(" ; ");
			sb.append(ResCompute.getString("VOC_DORMANT"));
		}
		if ( _parameters.getPostTreatmentAtRisk()) {
			sb.append(" ; ");
			sb.append(ResCompute.getString("VOC_ENDOFFLY"));
			// The specific time is divided by 3600 before display, the same conversion applied to
			// the flight duration.
			sb.append("(").append(_renderer.formatNumber(_parameters.getSpecificTime()/(60 * 60))).append(")");
		}
		_infoProba.setText(sb.toString());
	}



	/**
	 * The default name is the protected tree name, the version in brackets and the extension, for
	 * example "TreeA(3).mel". A cancelled chooser returns null. DocBook and Word are written only
	 * if the anonymous-report check passes, though the chosen file is returned either way. XML
	 * goes through a buffered writer that is closed in finally. Any IOException shows an error
	 * dialog and returns null.
	 */
	public File export(JChooserFileUtility.Type type) {
		StringBuilder defaultName = new StringBuilder();
		String treeName = FileUtility.protectFilename(_store.getInfo(BooleanStore.INFO_TREE));
		String treeVersion = _store.getInfo(BooleanStore.INFO_VERSION);
		defaultName.append(treeName).append("(").append(treeVersion).append(")").append(getFileExtention());

		File result = ExpBookUtility.selectFile(
				type, _plugable, this, 
				null, getFileExtention(), defaultName.toString());
		if (result == null)
			return null;

		ExportMEL export = new ExportMEL(_compute, (PrintExportMCS) _plugable.getPreferencies(PrintExportMCS.PREF_KEY));
		export.setRenderer(_renderer, _renderer.isForOneHour());
		try {
			switch(type) {
			case DOCBOOK:
			case WORD: {
				if (export.verifyAnonymousReport(result, this)) {
					DBKOutput writer = new DBKOutput(result.getAbsolutePath());
					export.exportFormatDocBook(writer);
					export.generateAnonymousReport(result, this);
				}
				break;
			}
			case XML: {
				Writer writer = null;
				try {
					writer = new BufferedWriter(new FileWriter(result));
					export.exportFormatXML(writer);
				} finally {
					if (writer != null)
						writer.close();
				}
				break;
			}
			// Any other type is reported through the same error dialog and null result.
			default: throw new IOException("Unsupported format : "+type);
			}
		} catch(IOException e) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(ResMsgCore.getString("FILE_ERROR_SAVE"));
			buffer.append("\n").append(result);
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), buffer.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
			result = null;
		}
		return result;
	}


	@Override
	public Component getPanel() {
		return this;
	}
	
	@Override
	public void trash() {
		// Removes the compute's temporary DAG and XML files; a file that cannot be deleted now is
		// scheduled for deletion when the JVM exits.
		File dagFile = _compute.getDagFile();
		if ((dagFile!=null) && dagFile.exists()) {
			if (! dagFile.delete()) 
				dagFile.deleteOnExit();
		}
		File xmlFile = _compute.getXmlFile();
		if ((xmlFile!=null) && xmlFile.exists()) {
			if (! xmlFile.delete()) 
				xmlFile.deleteOnExit();
		}
	}
	
	protected String getTitleHeader() {
		return ResCompute.getString("PLUG_CMD_MEL_NAME");
	}
	
	protected String getFileExtention() {
		return ".mel";
	}
	
	String _title = null;
	
	/**
	 * Built once and cached under the instance lock, so later changes in the store are not
	 * reflected. The shape is "header : project/system/tree(version)", followed by " - root" when
	 * the root name differs from the tree name and " [config]" for a configuration other than null
	 * or "default".
	 */
	synchronized String getTitle() {
		if (_title == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(getTitleHeader());
			sb.append(" : ");
			BooleanStore store = _compute.getStore();
			sb.append(store.getInfo(BooleanStore.INFO_PROJECT)).append("/");
			sb.append(store.getInfo(BooleanStore.INFO_SYSTEM)).append("/");
			sb.append(store.getInfo(BooleanStore.INFO_TREE)).append("(");
			sb.append(store.getInfo(BooleanStore.INFO_VERSION)).append(")");
			if (!store.getRoot().getName().equals(store.getInfo(BooleanStore.INFO_TREE))) {
				sb.append(" - ").append(store.getRoot().getName());
			}
			String config = store.getInfo(BooleanStore.INFO_CONFIGURATION);
			
			if ((config != null) && !config.equalsIgnoreCase("default"))
				sb.append(" [").append(config).append("]");
			_title = sb.toString();
		}
		return _title;
	}
	
	@Override
	public String getInfo(String key) {
		// Answers the host's panel keys. The button label is "tree;version", with " !" when the
		// root differs from the tree and " [-]" for a non-default configuration. The default size
		// is 800 by 400, and an unknown key is returned as is.
		if (key.equals("ppanel.title")) {
			return getTitle();
		} else
			if (key.equals("ppanel.button")) {
				StringBuffer sb = new StringBuffer();
				BooleanStore store = _compute.getStore();
				String treeName = store.getInfo(BooleanStore.INFO_TREE);
				sb.append(treeName).append(";");
				sb.append(store.getInfo(BooleanStore.INFO_VERSION));
				String treeRoot = store.getRoot().getName();
				if (!treeRoot.equals(treeName)) {
					sb.append(" !");
				}
				String config = store.getInfo(BooleanStore.INFO_CONFIGURATION);
				if ((config != null) && !config.equalsIgnoreCase("default")) {
					sb.append(" [-]");
				}
				return sb.toString();
			} else 
				if (key.equals("ppanel.default.width")) {
					return "800";
				} else 
					if (key.equals("ppanel.default.height")) {
						return "400";
					}
		return key;
	}

	@Override
	public Icon getIcon(String key) {
		if (key.equals("ppanel.icon"))
			return ResIcoCompute.getImageIcon("PLUGIN_MEL");
		return null;
	}

	@Override
	public boolean isPrinting() {
		return true;
	}

	@Override
	public void print() {
		// The page format comes from the extended plugable's "docbook.file" setting, falling back
		// to the printer default. Nothing happens unless the application is a CAppl.
		PageFormat format = null;
		if (_plugable instanceof ExtendedPlugable) {
			format = ((ExtendedPlugable) _plugable).getPageFormat("docbook.file");
		}
		
		PrinterJob job = PrinterJob.getPrinterJob();
		if (format == null) {
			format = job.defaultPage();
		}
		
		if (!(_plugable.getAppl() instanceof CAppl))
			return;
		CAppl cAppl = (CAppl) _plugable.getAppl();
		// Passing a null format makes createPageable resolve the format the same way itself; only
		// the first printable is handed to the printer job.
		Pageable fgPageable = createPageable(null, cAppl.getPreferencies());
		
		try {
			job.setPrintable(fgPageable.getPrintable(0), format);
			if (job.printDialog()) {
				try {
					job.print();
				} catch (PrinterException e) {
					// A PrinterException is logged at FINE, while any other failure during setup
					// or printing reaches the outer handler and is logged as a warning.
					MELPanel._LOG.log(Level.FINE, "Probleme d'impression d'un resultat de MEL : "+_store.getInfo(BooleanStore.INFO_TREE), e);
				}
			}
		} catch(Throwable th) {
			MELPanel._LOG.log(Level.WARNING, "Exception lors de l'impression d'un resultat de MEL : "+_store.getInfo(BooleanStore.INFO_TREE), th);
		}
	}

	
	@Override
	public boolean isPreviewing() {
		return true;
	}
	
	@Override
	public void preview() {
		// Preview needs a CAppl for its page format and preferences, and returns quietly when the
		// pageable could not be built.
		if (!(_plugable.getAppl() instanceof CAppl))
			return;
		CAppl cAppl = (CAppl) _plugable.getAppl();
		Pageable fgPageable = createPageable(cAppl.getPageFormat(), cAppl.getPreferencies());
		if (fgPageable == null) {
			return;
		}
		PrintPreviewPrefsDlg dlg = new PrintPreviewPrefsDlg(
				JOptionCecilia.getWindowOf(this), fgPageable, cAppl) {
			@Override
			public void updatePreferencies() {
				// Each time the dialog's preferences change, the pageable is rebuilt with the
				// dialog's current format and preferences.
				setBook(MELPanel.this.createPageable(getFormat(), getPreferencies()));
			}
		};
		dlg.setLocationRelativeTo(JOptionCecilia.getWindowOf(MELPanel.this));
		dlg.setVisible(true);
	}
	
	
	@Override
	public Pageable createPageable(final PageFormat callFormat, Preferencies preferencies) {
		// The export is written to a Scribe stream, which is closed, parsed and paginated for the
		// chosen format. On any failure the error is logged and the value returned is whatever was
		// assigned so far: null if the failure came before the processor was created.
		PageableThread thread = new PageableThread(this) {
			@Override
			protected Pageable doCreatePageable() {
				ListProcessorJavaInteractive pageable = null;
				PageFormat format = callFormat;
				if (format == null) {
					if (_plugable instanceof ExtendedPlugable) {
						format = ((ExtendedPlugable) _plugable).getPageFormat("docbook.file");
					}
					PrinterJob job = PrinterJob.getPrinterJob();
					if (format == null) {
						format = job.defaultPage();
					}
				}
				try {
					SrbInputStream scribe = new SrbInputStream("");
					try {
						ExportMEL export = new ExportMEL(_compute, (PrintExportMCS)_plugable.getPreferencies(PrintExportMCS.PREF_KEY));
						export.setRenderer(_renderer, _renderer.isForOneHour());
						export.exportFormatScribe(scribe);
					} finally {
						scribe.close();
					}
					pageable = new ListProcessorJavaInteractive(scribe);
					pageable.processScribeFile();
					pageable.computePageCount(format);
				} catch(Throwable th) {
					MELPanel._LOG.log(Level.WARNING, "Exception lors de l'impression d'un resultat de MCS : "+_store.getInfo(BooleanStore.INFO_TREE), th);
				}
				return pageable;
			}
		};
		// realiseDo runs the build, and getPageable then returns its result.
		thread.realiseDo();
		return thread.getPageable();
	}
	

	@Override
	public boolean isExporting(String format) {
		// Only XML and DocBook are offered to the host, compared case-insensitively; Word stays
		// reachable through getModel.
		if (format.equalsIgnoreCase("XML"))
			return true;
		if (format.equalsIgnoreCase("DOCBOOK"))
			return true;
		return false;
	}

	@Override
	public File export(String format) {
		if (format.equalsIgnoreCase("XML"))
			return export(JChooserFileUtility.Type.XML);
		if (format.equalsIgnoreCase("DOCBOOK"))
			return export(JChooserFileUtility.Type.DOCBOOK);
		return null;
	}

	@Override
	public boolean copy() {
		return false;
	}
	
	@Override
	public boolean configCloseable(
			PlugPanelExtend.HelperClose helper) {
		_helperClose = helper;
		return true;
	}
	
	@Override
	public IModel getModel(String key) {
		// Maps the host's model keys to export types and wraps the written file with the datum
		// model's name and UID. It returns null for an unknown key, a cancelled chooser or a
		// failed export.
		File file = null;
		if (key.equals("docbook.file")) {
			file = export(JChooserFileUtility.Type.DOCBOOK);
		} else
			if (key.equals("word.file")) {
				file = export(JChooserFileUtility.Type.WORD);
			} else
				if (key.equals("xml.file")) {
					file = export(JChooserFileUtility.Type.XML);
				} 
		if (file != null) {
			return new IModel.DefaultModel(key, file, _idatum.getModel().getName(), _idatum.getModel().getUID());
		}
		return null;
	}
	
}
