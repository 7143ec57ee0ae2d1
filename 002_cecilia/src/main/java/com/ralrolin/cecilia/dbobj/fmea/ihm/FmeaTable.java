/*
 * Shows an FMEA model in a sortable Swing table whose cells can be merged ("fusioned") over runs
 * of equal values, and wires type-specific renderers, editors and a right-click header menu into
 * it. setFmea builds an FmeaTableModel, assigns column renderers and widths, then calls update and
 * measures row heights. update rebuilds the merge grid and reapplies the model's SortData only
 * while _toApply is set. A SortData sort maps its columns to model positions and sorts through the
 * SorterTable2 base; with grouping on, it then walks the sorted rows to record merged ranges in
 * _fusionedCells, optionally filling them with a sum or product of a source column. Rows and
 * columns passed to the public entity and relation methods are view indices; each converts them to
 * model indices, calls the model, then calls update.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm;

import com.ralrolin.cecilia.core.cecilia.dependencies.DependsListener;
import com.ralrolin.cecilia.core.cecilia.error.DlgDisplayMsg;
import com.ralrolin.cecilia.core.cecilia.error.Msg;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.fmea.Messages;
import com.ralrolin.cecilia.dbobj.fmea.model.Dictionnary;
import com.ralrolin.cecilia.dbobj.fmea.model.DictionnaryManager;
import com.ralrolin.cecilia.dbobj.fmea.model.Fmea;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaAttributeDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaColumnDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaEntity;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaGraphicPropertyCollection;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaTableDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaTableModel;
import com.ralrolin.cecilia.dbobj.fmea.model.SortData;
import com.ralrolin.cecilia.dbobj.fmea.util.SorterTable2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.BadLocationException;

public class FmeaTable extends SorterTable2
{
	/**
	 * Border used when a cell lacks focus, one pixel on each side, the same thickness as a
	 * one-pixel focus border, so text stays put when focus moves.
	 */
	protected  static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
	/**
	 * Background for cells where isDataExist is false or that hold a sort formula result, which
	 * isCellEditable also treats as read-only.
	 */
	protected static Color lightGrayColor = new Color(240, 240, 240);

	/**
	 * Source of the dictionaries listed in the header popup menu; it is also handed to every
	 * FmeaTableModel that setFmea creates.
	 */
	protected DictionnaryManager _dicoMgr;
	/**
	 * Kept so uninstallListeners removes the same header listener instance that installListeners
	 * added.
	 */
	private MouseListener _columnPopupMenuMouseListener;
	/**
	 * Rebuilt on every header right-click; its actions read the view column stored in it when they
	 * fire.
	 */
	protected ColumnPopupMenu _columnPopupMenu;
	
	/**
	 * One inner Vector per view row, each with one slot per view column: null for a plain cell, or
	 * the FusionedCell shared by every row of a merged range. Its size is fixed when
	 * initFusionedCellTable runs, so it must be rebuilt whenever rows or columns change.
	 */
	protected Vector<Vector> _fusionedCells = new Vector<Vector>();
	/**
	 * Set true after a grouped sort and false whenever grouping is cleared; every change goes
	 * through setShowLinesByGroup, which repaints.
	 */
	protected boolean _showLinesByGroup = false;
	
	/**
	 * Also set through setPrinting; while true the renderers paint black on white.
	 */
	public boolean _isPrinting = false;

	/**
	 * Extra switch, checked last by isCellEditable.
	 */
	private boolean _editable = true;
	/**
	 * True while a SortData sort is in force; update reapplies that sort only in this case, and
	 * isSortDataColumnResult answers false otherwise. A header-menu sort clears it.
	 */
	protected boolean _toApply = false;
	/**
	 * Whether a SortData sort also merges runs of equal values; setFmea loads it from the model's
	 * stored SortData.
	 */
	protected boolean _groupCells = false;
	
	/**
	 * Only stored by setSource.
	 */
	DBFolder _dbFolder;
	
	
	
	
	/**
	 * No model is set here; setFmea supplies one.
	 */
	public FmeaTable(DictionnaryManager dicoMgr)
	{
		super();
		
		_dicoMgr = dicoMgr;
		init();
		
	}
	
	/**
	 * init runs before setFmea so the default renderers, editors and header listener are in place
	 * when the model's columns are set up.
	 */
	public FmeaTable(Fmea fmea, DictionnaryManager dicoMgr)
	{
		super();	
		_dicoMgr = dicoMgr;;
		init();
		setFmea(fmea);
	}
	
	/**
	 * Installs FmeaTableUI after the look-and-feel UI set by super.updateUI, so the custom UI
	 * survives look-and-feel changes.
	 */
	public void updateUI()
	{
		super.updateUI();
		setUI(new FmeaTableUI());
		resizeAndRepaint();
		
	}
	
	public void setSource(DBFolder dbWrap)
	{
		_dbFolder = dbWrap;
	}
	public void setFmea(Fmea fmea)
	{
		// A new model is built for each Fmea, which replaces any previous data, sort state and
		// column setup.
		FmeaTableModel m = new FmeaTableModel(_dicoMgr);
		m.setFmea(fmea);
		setDataModel(m);
		
		// Columns linked to a dictionary get the wrapping string renderer whatever their value
		// type, the same choice linkToDictionnary makes at run time.
		for (int i=0; i<getModel().getColumnCount(); i++)
		{
			FmeaGraphicPropertyCollection properties = getFmeaTableModel().getColumnDefinition(i).getGraphicProperties();
			if (properties.getString(FmeaGraphicPropertyCollection.dictionnary) != null)
			{
				getColumnModel().getColumn(i).setCellRenderer(new FmeaStringRenderer());
			}
		}
		
		// Widths are set before initRowHeights, because that method wraps text at each column's
		// preferred width.
		initColumnWidths();
		
		

		
		// A model with no stored SortData means no grouping.
		SortData sortData = getFmeaTableModel().getFmea().getModel().getSortData();
		_groupCells = sortData==null? false : sortData.getGroupCells();
		
		// update runs before initRowHeights so heights are measured on the final row order.
		update();
		initRowHeights();
	}
	
	/**
	 * Clears all merges and group lines, then re-sorts only if a SortData sort is active, which
	 * with grouping on rebuilds the merges. Called after edits and entity or relation changes so
	 * merges match the new data.
	 */
	public void update()
	{
		initFusionedCellTable();
		setShowLinesByGroup(false);
		SortData sortData = getFmeaTableModel().getFmea().getModel().getSortData();
		if(sortData != null && getToApply())
			sort(sortData);
		
	}
	
	/**
	 * Takes a view column. Columns that hold a formula result of the active SortData sort are
	 * read-only and painted grey.
	 */
	public boolean isSortDataColumnResult(int col)
	{
		if(!getToApply())
			return false;
		
		return getFmeaTableModel().isSortDataColumnResult(convertColumnIndexToModel(col));
	}
	
	protected void init()
	{
		setDoubleBuffered(true);
		// Columns keep the preferred widths set in initColumnWidths instead of being stretched to
		// fit the viewport.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		setDefaultRenderer(FmeaAttributeDefinition.String.class, new FmeaStringRenderer());
		setDefaultRenderer(FmeaAttributeDefinition.Integer.class, new FmeaNumberRenderer());
		setDefaultRenderer(FmeaAttributeDefinition.Double.class, new FmeaDoubleRenderer());
		// Reference columns are edited as plain text, the same as string columns.
		setDefaultEditor(FmeaAttributeDefinition.String.class, new FmeaStringEditor());
		setDefaultEditor(FmeaAttributeDefinition.Reference.class, new FmeaStringEditor());
		setDefaultEditor(FmeaAttributeDefinition.Integer.class, new FmeaIntegerEditor());
		setDefaultEditor(FmeaAttributeDefinition.Double.class, new FmeaDoubleEditor());
		
		// Selection and focus are tracked per cell rather than per row.
		setRowSelectionAllowed(false);
		
		
		
		// Turned on here, but update and every sort set it again.
		setShowLinesByGroup(true);
		setGridColor(Color.black);
		setBorder(new EmptyBorder(0, 0, 0, 0));
		
		installListeners();
	}
	
	protected void installListeners()
	{
		// Right-clicks on the header open the per-column popup menu.
		getTableHeader().addMouseListener(_columnPopupMenuMouseListener = new ColumnPopupMenuMouseAdapter());
	}
	
	protected void uninstallListeners()
	{
		getTableHeader().removeMouseListener(_columnPopupMenuMouseListener);
	}
	
	protected void initColumnWidths()
	{
        for (int i = 0; i < getColumnModel().getColumnCount(); i++)
        {
        	// Each column's definition is registered as a property change listener on its
        	// TableColumn, so it is told when properties such as the width change.
        	int modelIndex = convertColumnIndexToModel(i);
        	TableColumn column = getColumnModel().getColumn(i);
        	column.addPropertyChangeListener(
        			getFmeaTableModel().getColumnDefinition(modelIndex));
        }
        
        // A null stored width leaves the column at its default preferred width.
        for (int col=0; col<getColumnModel().getColumnCount(); col++)
        {
        	FmeaTableModel model = getFmeaTableModel();
        	Integer width = model.getColumnWidth(col);
        	if (width != null)
        	{
        		getColumnModel().getColumn(col).setPreferredWidth(width.intValue());
        	}
        }
		
	}
	
	/**
	 * Each string cell is laid out in an off-screen frame at its column's preferred width. The
	 * rectangle of the caret after the last character gives the bottom of the wrapped text. The
	 * row gets the tallest such bottom plus 3 pixels. Rows without string values keep the table's
	 * default row height.
	 */
	protected void initRowHeights()
	{
		// Text is laid out in an off-screen frame to measure the height each row needs
        JTextArea ta = new JTextArea();
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        
        JPanel pnl = new JPanel(new GridBagLayout());
        // Placeholder size only; each measured cell sets its own preferred width below.
        ta.setPreferredSize(new Dimension(30,10));
        // With fill NONE the text area keeps its preferred size, while the second panel, with
        // weightx 1, takes any spare width, so wrapping happens exactly at the column width.
        pnl.add(ta, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,
        		GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
        pnl.add(new JPanel(), new GridBagConstraints(1,0,1,1,1,0,GridBagConstraints.CENTER,
        		GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));

        // The frame is never shown; pack only lays out the text area so modelToView can return
        // real positions.
        JFrame frame = new JFrame();
        frame.getContentPane().add(pnl);
        
        for (int row=0; row<getRowCount(); row++)
		{
        	int maxHeight = 0;
        	
			for (int col=0; col<getColumnCount(); col++)
			{
				int modelIndex = convertColumnIndexToModel(col);
				FmeaColumnDefinition colDef = getFmeaTableModel().getColumnDefinition(modelIndex);
				FmeaGraphicPropertyCollection columnProp = colDef.getGraphicProperties();
				
				// The font must match the one FmeaStringRenderer uses, or the measured height
				// would differ from the painted text.
				Font f = columnProp.getFont(FmeaGraphicPropertyCollection.font);
				if (f != null)
					ta.setFont(f);
				else
					ta.setFont(getFont());
				
				Object value = getValueAt(row, col);
				// Only strings are measured; other values are drawn on one line.
				if (value != null && value instanceof String)
				{
					String txt = value.toString();
					ta.setText(txt);
					int width = getColumnModel().getColumn(col).getPreferredWidth();
					// The height of 1 is only a minimum; the caret position below still reflects
					// every wrapped line at this width. For example, text wrapping to 3 lines of
					// 16 pixels puts the final caret at y 32 with height 16, so the bottom is 48
					// and the row gets 51.
					Dimension d = new Dimension(width, 1);
					ta.setPreferredSize(d);
					frame.pack();
					Rectangle r = null;
					try
					{
						int pos = ta.getText().length();
						r = ta.modelToView(pos);
					} catch (BadLocationException e)
					{
						e.printStackTrace();
					}
					maxHeight = Math.max(maxHeight, r.y+r.height);
				}
			}
			
			// A row with no string values keeps the table's default row height.
			setRowHeight(row, (maxHeight == 0) ? getRowHeight() : maxHeight+3);
		}
	}
	
	/**
	 * Builds a fresh menu for the right-clicked view column. Dictionary entries appear only for
	 * Number-type columns; the two sort entries are always added.
	 */
	protected void configureColumnPopupMenu(int viewColumn)
	{
		int modelColumnIndex = convertColumnIndexToModel(viewColumn);
		FmeaAttributeDefinition.Type columnType = getFmeaTableModel().getColumnDefinition(modelColumnIndex).getColumnType();

		// The menu must exist before the create methods run, because they read the column from
		// _columnPopupMenu rather than from their argument.
		_columnPopupMenu = new ColumnPopupMenu(viewColumn);
		if (columnType instanceof FmeaAttributeDefinition.Number)
		{
			_columnPopupMenu.add(createLinkToDictionnaryMenu(viewColumn));
			_columnPopupMenu.add(createUnlinkFromDictionnaryMenuItem(viewColumn));
		}

		Action sortAscending = new AbstractAction(Messages.getString("FmeaTable.0")) {
			public void actionPerformed(ActionEvent e)
			{
				// Goes through the overridden sort(int, boolean), which drops merges and clears
				// the SortData sort state.
				FmeaTable.this.sort(convertColumnIndexToModel(_columnPopupMenu.getColumn()), true);
			}
		};
		_columnPopupMenu.add(new JMenuItem(sortAscending));

		Action sortDescending = new AbstractAction(Messages.getString("FmeaTable.1")) {
			public void actionPerformed(ActionEvent e)
			{
				FmeaTable.this.sort(convertColumnIndexToModel(_columnPopupMenu.getColumn()), false);
			}
		};
		_columnPopupMenu.add(new JMenuItem(sortDescending));
	}
	
	/**
	 * Lists every dictionary name, with the one already linked to this column disabled. An empty
	 * manager gives a single placeholder entry instead.
	 */
	protected JMenu createLinkToDictionnaryMenu(int viewColumn)
	{
		int modelIndex = convertColumnIndexToModel(_columnPopupMenu.getColumn());
		FmeaGraphicPropertyCollection properties = getFmeaTableModel().getColumnDefinition(modelIndex).getGraphicProperties();
		String dico = properties.getString(FmeaGraphicPropertyCollection.dictionnary);

		JMenu linkToDictionnaryMenu = new JMenu(Messages.getString("FmeaTable.2"));
		Collection dicos = _dicoMgr.getDictionnaries();
		if (dicos.isEmpty())
		{
			linkToDictionnaryMenu.add(Messages.getString("FmeaTable.3"));
		}
		else
		{
			Iterator<Dictionnary> i = dicos.iterator();
			while(i.hasNext())
			{
				String name = i.next().getName();
				Action linkToDictionnaryAction = new AbstractAction(name)
				{
					public void actionPerformed(ActionEvent e)
					{
						// The action's name is the dictionary name, read back through the "Name"
						// key, which is the value of Action.NAME.
						linkToDictionnary(_columnPopupMenu.getColumn(), this.getValue("Name").toString());
					}
				};
				// Re-linking the current dictionary is not offered.
				if (dico != null && dico.equals(name))
					linkToDictionnaryAction.setEnabled(false);
				linkToDictionnaryMenu.add(new JMenuItem(linkToDictionnaryAction));
			}
		}
		return linkToDictionnaryMenu;
	}
	
	/**
	 * The item is disabled when the column has no linked dictionary.
	 */
	protected JMenuItem createUnlinkFromDictionnaryMenuItem(int viewColumn)
	{
		int modelIndex = convertColumnIndexToModel(_columnPopupMenu.getColumn());
		FmeaGraphicPropertyCollection properties = getFmeaTableModel().getColumnDefinition(modelIndex).getGraphicProperties();
		String dico = properties.getString(FmeaGraphicPropertyCollection.dictionnary);
		Action unlinkFromDictionnaryAction = new AbstractAction(Messages.getString("FmeaTable.4"))
		{
			public void actionPerformed(ActionEvent e)
			{
				unlinkFromDictionnary(_columnPopupMenu.getColumn());
			}
		};
		if (dico == null)
		{
			unlinkFromDictionnaryAction.setEnabled(false);
		}
		return new JMenuItem(unlinkFromDictionnaryAction);
	}
	
	/**
	 * Stores the dictionary name in the column's graphic properties and switches the view column
	 * to the wrapping string renderer.
	 */
	protected void linkToDictionnary(int column, String dicoName)
	{
		int modelIndex = convertColumnIndexToModel(column);
		FmeaGraphicPropertyCollection properties = getFmeaTableModel().getColumnDefinition(modelIndex).getGraphicProperties();
		properties.putString(FmeaGraphicPropertyCollection.dictionnary, dicoName);
	
		getColumnModel().getColumn(column).setCellRenderer(new FmeaStringRenderer());
		repaint();
	}
	
	protected void unlinkFromDictionnary(int column)
	{
		int modelIndex = convertColumnIndexToModel(column);
		FmeaGraphicPropertyCollection properties = getFmeaTableModel().getColumnDefinition(modelIndex).getGraphicProperties();
		properties.putString(FmeaGraphicPropertyCollection.dictionnary, null);

		// A null renderer makes JTable fall back to the default renderer for the column's class.
		getColumnModel().getColumn(column).setCellRenderer(null);
		repaint();
	}
	
	public FmeaTableModel getFmeaTableModel()
	{
		// The cast assumes setFmea has installed an FmeaTableModel.
		return (FmeaTableModel)getDataModel();
	}
	
	public Rectangle getCellRect(int row, int column, boolean includeSpacing)
	{
		return super.getCellRect(row, column, includeSpacing);
	}
	
	/**
	 * Maps a view row to a model row through the sorter model.
	 */
	public int convertRowIndexToFmeaModel(int row)
	{
		return getSorterTableModel().convertRowIndexToModel(row);
	}
	
	public int convertRowIndexToView(int row)
	{
		return getSorterTableModel().convertRowIndexToView(row);
	}
	
	public boolean isDataExist(int row, int column)
	{
		return getFmeaTableModel().isDataExist(convertRowIndexToFmeaModel(row), convertColumnIndexToModel(column));
	}
	
	/**
	 * After the model changes, update reapplies the active sort and merges, since rows may have
	 * been added, removed or changed.
	 */
	public FmeaEntity createEntity(int row, int column)
	{
		FmeaEntity entity  =  getFmeaTableModel().createEntity(convertRowIndexToFmeaModel(row), convertColumnIndexToModel(column));
		update();
		return entity;
	}
	
	public void removeEntity(int row, int column)
	{
		getFmeaTableModel().removeEntity(convertRowIndexToFmeaModel(row), convertColumnIndexToModel(column));
		update();
	}
	
	public void createRelation(int row, int column)
	{
		getFmeaTableModel().createRelation(convertRowIndexToFmeaModel(row), convertColumnIndexToModel(column));
		update();
	}
	
	public void createAllRelations(int row, int column)
	{
		getFmeaTableModel().createAllRelations(convertRowIndexToFmeaModel(row), convertColumnIndexToModel(column));
		update();
	}
	
	public void removeRelation(int row, int column)
	{
		getFmeaTableModel().removeRelation(convertRowIndexToFmeaModel(row), convertColumnIndexToModel(column));
		update();
	}
	
	/**
	 * Inside a merged range the renderer gets the value of the range's first row, and focus counts
	 * when the lead row lies anywhere in the range, so the block paints as one focused cell. For
	 * example, with rows 2 to 4 of column 1 merged and the lead at row 3, column 1, rows 2, 3 and
	 * 4 all get hasFocus while the table owns focus.
	 */
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
	{
		FusionedCell cell = getFusionedCell(row, column);
		if (cell != null)
		{
			boolean isSelected = isCellSelected(row, column);
			
			int leadRow = selectionModel.getLeadSelectionIndex();
			int leadColumn = columnModel.getSelectionModel().getLeadSelectionIndex();
			boolean rowIsLead = (leadRow >= cell._rStart && leadRow <= cell._rEnd);
			boolean colIsLead = (leadColumn == cell._col);
			boolean hasFocus = (rowIsLead && colIsLead) && isFocusOwner();
			
			Object value = getValueAt(cell._rStart, cell._col);
			return renderer.getTableCellRendererComponent(this, value, isSelected, hasFocus, row, column);
		}
		return super.prepareRenderer(renderer, row, column);
	}
	

	/**
	 * Editing a merged cell starts from the value of the range's first row.
	 */
	public Component prepareEditor(TableCellEditor editor, int row, int column)
	{
		FusionedCell cell = getFusionedCell(row, column);
		if (cell != null)
		{
			Object value = getValueAt(cell._rStart, cell._col);
			boolean isSelected = isCellSelected(row, column);
			Component comp = editor.getTableCellEditorComponent(this, value, isSelected, row, column);
			if(comp instanceof JComponent)
			{
				JComponent jComp = (JComponent)comp;
				// Tab-style focus moves from the editor back to the table when no other next
				// component is set.
				if(jComp.getNextFocusableComponent() == null)
					jComp.setNextFocusableComponent(this);
			}
			return comp;
		}
		return super.prepareEditor(editor, row, column);
	}
	
	
	public void tableChanged(TableModelEvent e)
	{

		super.tableChanged(e);
	}
	
	public void valueChanged(ListSelectionEvent e)
	{
		super.valueChanged(e);
	}
	
	

	/**
	 * Writes the editor value when it differs from the current value, and always writes null so a
	 * cleared cell is stored; for example an old "A" and a new "A" write nothing. The editor is
	 * removed and update then reapplies the active sort and merges.
	 */
	public void editingStopped(ChangeEvent e)
	{

		TableCellEditor editor = getCellEditor(editingRow, editingColumn);
		if (editor != null)
		{
			Object value = editor.getCellEditorValue();
			Object oldValue = getValueAt(editingRow, editingColumn);
			if (value == null || ((value != null) && !value.equals(oldValue)))
			{
				setValueAt(value, editingRow, editingColumn);
			}
			removeEditor();
		}
		update();
	}
	
	
	/**
	 * Returns true whenever any editor component is installed, whatever the column type.
	 */
	public boolean isEditingReferenceColumn()
	{
		return (editorComp != null);
	}
	
	public void setToApply(boolean toApply)
	{
		_toApply = toApply;
	}

	public boolean getToApply()
	{
		return _toApply;
	}
	public boolean isGroupCells()
	{
		return _groupCells;
	}
	
	public void setGroupCells(boolean groupCells)
	{
		_groupCells = groupCells;
	}
	
	/**
	 * Allocates a rows by columns grid of nulls; for 3 rows and 4 columns that is 3 inner vectors
	 * of 4 nulls each.
	 */
	public void initFusionedCellTable()
	{
		_fusionedCells = new Vector<Vector>();
		for (int r=0; r<getRowCount(); r++)
		{
			Vector groupByRow = new Vector();
			_fusionedCells.add(groupByRow);
			for (int col=0; col<getColumnCount(); col++)
			{
				groupByRow.add(null);
			}
		}
	}
	
	/**
	 * Puts one shared FusionedCell in every row slot of the range. When formula is true, one value
	 * is computed from the source column over the range and written to each row of col. An Integer
	 * source written to a Double column stays an Integer; a Double source written to an Integer
	 * column is cast, so 2.7 becomes 2. Other column types get no value.
	 */
	public void fusionCells(int rStart, int rEnd, int col, boolean formula, int operation, int source)
	{
		FusionedCell cell = new FusionedCell(rStart, rEnd, col);
		for (int r=rStart; r<=rEnd; r++)
		{
			Vector groupByRow = _fusionedCells.get(r);
			groupByRow.set(col, cell);
		}
		
		if (!formula)
			return;
		
		
		// The column classes are read at the model indices of col and source. Those values are view
		// indices in doFusionCells.
		Class colClass = getFmeaTableModel().getColumnClass(convertColumnIndexToModel(col));
		Class sourceClass = getFmeaTableModel().getColumnClass(convertColumnIndexToModel(source));
		if (sourceClass == FmeaAttributeDefinition.Integer.class)
		{
			int value = integerResolver(rStart, rEnd, operation, source);
			if (colClass == FmeaAttributeDefinition.Integer.class)
			{
				for (int r=rStart; r<=rEnd; r++)
				{
					setValueAt(value, r, col);
				}
			}
			else if (colClass == FmeaAttributeDefinition.Double.class)
			{
				for (int r=rStart; r<=rEnd; r++)
				{
					setValueAt(value, r, col);
				}
			}
		}
		else if (sourceClass == FmeaAttributeDefinition.Double.class)
		{
			double value = doubleResolver(rStart, rEnd, operation, source);
			if (colClass == FmeaAttributeDefinition.Integer.class)
			{
				for (int r=rStart; r<=rEnd; r++)
				{
					setValueAt((int)value, r, col);
				}
			}
			else if (colClass == FmeaAttributeDefinition.Double.class)
			{
				for (int r=rStart; r<=rEnd; r++)
				{
					setValueAt(value, r, col);
				}
			}
		}
	}
	
	/**
	 * Operation 0 sums and 1 multiplies the source column over view rows rStart to rEnd, skipping
	 * null cells; any other operation returns 1. For values 2, null and 5 the sum is 7 and the
	 * product is 10. int arithmetic wraps on overflow.
	 */
	public int integerResolver(int rStart, int rEnd, int operation, int source)
	{
		int total = (operation == 0) ? 0 : 1;
		switch (operation)
		{
			case 0:
			{
				for (int r=rStart; r<=rEnd; r++)
				{
					if (getValueAt(r, source) == null)
						continue;
					total += ((Integer)getValueAt(r, source)).intValue();
				}
				break;
			}
			case 1:
			{
				for (int r=rStart; r<=rEnd; r++)
				{
					if (getValueAt(r, source) == null)
						continue;
					total *= ((Integer)getValueAt(r, source)).intValue();
				}
				break;
			}
		}
		return total;
	}
	
	/**
	 * Same rules as integerResolver with doubles: for 1.5 and 2.0 the sum is 3.5 and the product
	 * is 3.0; any other operation returns 1.0.
	 */
	public double doubleResolver(int rStart, int rEnd, int operation, int source)
	{
		double total = (operation == 0) ? 0 : 1;
		switch (operation)
		{
			case 0:
			{
				for (int r=rStart; r<=rEnd; r++)
				{
					if (getValueAt(r, source) == null)
						continue;
					total += ((Double)getValueAt(r, source)).doubleValue();
				}
				break;
			}
			case 1:
			{
				for (int r=rStart; r<=rEnd; r++)
				{
					if (getValueAt(r, source) == null)
						continue;
					total *= ((Double)getValueAt(r, source)).doubleValue();
				}
				break;
			}
		}
		return total;
	}
	
	/**
	 * Clears the slots of rows rStart to rEnd in col, making them plain cells.
	 */
	public void unFusionCells(int rStart, int rEnd, int col)
	{
		for (int r=rStart; r<=rEnd; r++)
		{
			Vector row = _fusionedCells.get(r);
			row.set(col, null);
		}
	}
	
	/**
	 * Takes view indices that must lie inside the grid built by the last initFusionedCellTable.
	 */
	public boolean isCellFusioned(int row, int column)
	{
		return _fusionedCells.get(row).get(column) != null;	
	}

	public FusionedCell getFusionedCell(int row, int column)
	{
		return (FusionedCell)_fusionedCells.get(row).get(column);
	}
	
	/**
	 * Returns the rectangle spanning the merged range's first to last row, or null for a plain
	 * cell.
	 */
	public Rectangle getFusionedCellRect(int row, int column, boolean withSpacing)
	{
		FusionedCell cell = getFusionedCell(row, column);
		return (cell == null) ? null : cell.getCellRect(withSpacing);
	}
	
	public void setShowLinesByGroup(boolean showLinesByGroup)
	{
		_showLinesByGroup = showLinesByGroup;
		repaint();
	}

	public boolean getShowLinesByGroup()
	{
		return _showLinesByGroup;
	}
	
	/**
	 * A header sort drops merges and the SortData sort state, so a later update does not reapply
	 * the SortData order.
	 */
	public void sort(int column, boolean ascending)
	{
		setShowLinesByGroup(false);
		initFusionedCellTable();
		super.sort(column, ascending);
		setToApply(false);
	}
	
	public void sort( SortData sortData)
	{
		if (sortData == null)
			return;
		
		// Set first so that update reapplies this sort and result columns become read-only.
		setToApply(true);
		setShowLinesByGroup(false);
		// Old merges are cleared before sorting because the rows are about to be reordered.
		initFusionedCellTable();
		
		Vector columns = new Vector();
		Vector orders = new Vector();
		for (int i=0; i<sortData.getColumnCount(); i++)
		{
			FmeaColumnDefinition colDef = sortData.getColumnDefinition(i);
			FmeaTableDefinition tblDef = getFmeaTableModel().getFmea().getModel().getTableDefinition();
			// The table definition position is the model column, which the underlying sort works on.
			int col = tblDef.getColumnPosition(colDef);
			columns.add(Integer.valueOf(col));
			orders.add(sortData.getColumnSortOrder(i));
		}
		super.sort(columns, orders);
		if (!_groupCells)
			return;
		
		// Merges are computed after sorting, since they depend on equal values lying next to each
		// other.
		doFusionCells(sortData);
		setShowLinesByGroup(true);
	}
	
	/**
	 * Walks the sort columns in order and merges runs of equal values from top to bottom. A run in
	 * a later column cannot extend past the range of the previous sort column in the same row, so
	 * groups nest. For example, first column A, A, B and second column 1, 1, 1 give ranges rows 0
	 * to 1 and row 2 in both columns, because the second column's run starting at row 0 stops at
	 * the first column's end at row 1.
	 */
	private	void doFusionCells(SortData sortData)
	{
		int colPrec = -1;
		for (int i=0; i<sortData.getColumnCount(); i++)
		{
			FmeaColumnDefinition colDef = sortData.getColumnDefinition(i);
			FmeaTableDefinition tblDef = getFmeaTableModel().getFmea().getModel().getTableDefinition();
			int mdlCol = tblDef.getColumnPosition(colDef);
			int col = convertColumnIndexToView(mdlCol);

			for (int row=0; row<getRowCount(); row++)
			{
				int rStart = row;
				int rEnd = 0;
				
				if (!sortData.formulaApplied(colDef))
				{
					Object refValue = getValueAt(row, col);
					// The first sort column may extend a run to the last row.
					if (i == 0)
						rEnd = getRowCount()-1;
					else
					{
						// For later columns, the previous column's range in this row bounds the
						// run.
						FusionedCell cell = getFusionedCell(row, colPrec);
						rEnd = cell._rEnd;
					}
					
					int r;
					for(r=rStart; r<=rEnd; r++)
					{
						Object value = getValueAt(r, col);
				        // Two nulls count as equal, so empty cells also form runs.
				        if ((refValue == null && value == null) || (refValue != null && refValue.equals(value)))
				        	continue;
				        break;
					}
					
					// r stops at the first differing row or at rEnd plus 1, so the range ends on
					// the row just before.
					rEnd = r-1;
				}
				else
				{
					// A formula column does not compare values; it copies the range of the
					// previous sort column.
					FusionedCell cell = getFusionedCell(row, colPrec);
					rEnd = cell._rEnd;
				}
				
				if (!sortData.formulaApplied(colDef))
					fusionCells(rStart, rEnd, col, false, -1, 0);
				else
				{
					FmeaColumnDefinition srcColDef = sortData.getFormulaSourceColumn(colDef);
					int sourceCol = convertColumnIndexToView(tblDef.getColumnPosition(srcColDef));
					int operation = sortData.getFormulaOperation(colDef);
					fusionCells(rStart, rEnd, col, true, operation, sourceCol);
				}
				
				// The loop's increment then moves to the first row after the range.
				row = rEnd;
			}
			colPrec = col;
		}
	}
	
	/**
	 * Groups each sort column by the entity in each row instead of by displayed value. A run
	 * continues across rows whose entity is null or whose name is the same object (compared with
	 * ==) as the first row's name; rows with no entity are never the start of a run.
	 */
	private	void doFusionCells2(SortData sortData)
	{
		for (int i=0; i<sortData.getColumnCount(); i++)
		{
			FmeaColumnDefinition colDef = sortData.getColumnDefinition(i);
			FmeaTableDefinition tblDef = getFmeaTableModel().getFmea().getModel().getTableDefinition();
			int mdlCol = tblDef.getColumnPosition(colDef);
			int col = convertColumnIndexToView(mdlCol);
			for (int row=0; row<getRowCount(); row++)
			{
				int mdlRow = convertRowIndexToFmeaModel(row);
				FmeaEntity entityRef = getFmeaTableModel().getEntityAt(mdlRow, colDef);
				if (entityRef == null)
					continue;
				
				int rStart = row;
				int r=rStart;
				for(; r<getRowCount(); r++)
				{
					mdlRow = convertRowIndexToFmeaModel(r);
					FmeaEntity entity = getFmeaTableModel().getEntityAt(mdlRow, colDef);
					if (entity == null || entity.getName() == entityRef.getName())
						continue;
					break;
				}
				
				int rEnd = r-1;
				if (!sortData.formulaApplied(colDef))
					fusionCells(rStart, rEnd, col, false, -1, 0);
				else
				{
					FmeaColumnDefinition srcColDef = sortData.getFormulaSourceColumn(colDef);
					int sourceCol = convertColumnIndexToView(tblDef.getColumnPosition(srcColDef));
					int operation = sortData.getFormulaOperation(colDef);
					fusionCells(rStart, rEnd, col, true, operation, sourceCol);
				}
				
				row = rEnd;
			}
		}
	}
	
	public void setValueAt(Object aValue, int row, int column)
	{
		super.setValueAt(aValue, row, column);
	}
	
	/**
	 * Drops merges, group lines and the SortData sort state, leaving the rows in their current
	 * order.
	 */
	public void ungroupByColumns()
	{
		initFusionedCellTable();
		setShowLinesByGroup(false);
		setToApply(false);
		repaint();
	}
	
	/**
	 * Clears the shared static error manager, then asks the model to validate the value at model
	 * indices. One error is shown in a message box using its type code, several in a modal list
	 * dialog. A false result keeps the editor open, since every editor's stopCellEditing calls
	 * this first.
	 */
	public boolean checkValue(Object value, int row, int col)
	{
		Fmea.errorMgr.clear();
		int r = convertRowIndexToFmeaModel(row);
		int c = convertColumnIndexToModel(col);
		if(!getFmeaTableModel().checkValue(value, r, c))
		{
			if(Fmea.errorMgr.size() == 1)
			{
				Msg msg = Fmea.errorMgr.get(0);
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), msg.getMsg(),
						Messages.getString("ErrorManager.2"), msg.getType().getCode());
			}
			else if(Fmea.errorMgr.size() > 1)
			{
				DlgDisplayMsg dlg = new DlgDisplayMsg(SwingUtilities.getWindowAncestor(this));
				dlg.setMsgs(Fmea.errorMgr);
				dlg.setModal(true);
				dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
				dlg.setVisible(true);
				dlg.dispose();
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Checks in order: the cell has data, it is not a sort formula result, the base table allows
	 * it, then the _editable switch.
	 */
	public boolean isCellEditable(int row, int column)
	{
		if(!isDataExist(row, column))
			return false;
		
		if(isSortDataColumnResult(column))
			return false;
		
		boolean b = super.isCellEditable(row, column);
		if (b == false)
			return false;
		
		if (!_editable)
			return false;
		return true;
	}

	public void setEditable(boolean b)
	{
		_editable = b;
	}
	
	
	public void setPrinting(boolean printing)
	{
		_isPrinting = printing;
	}

	public boolean isPrinting()
	{
		return _isPrinting;
	}
	
	/**
	 * Optional action run after every arrow-key binding the table processes.
	 */
	Action onArrowKeysAction = null;
	public void setOnArrowKeysAction(Action action)
	{
		onArrowKeysAction = action;
	}
	
	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
	{
		boolean b = super.processKeyBinding(ks, e, condition, pressed);
		
		// Compared by identity, which works because KeyStroke instances are shared; only the
		// pressed strokes match, and the action runs whether or not a binding handled the key.
		if(onArrowKeysAction != null
			&& (ks == KeyStroke.getKeyStroke("LEFT")
				|| ks == KeyStroke.getKeyStroke("RIGHT")
				|| ks == KeyStroke.getKeyStroke("UP")
				|| ks == KeyStroke.getKeyStroke("DOWN")))
		{
			onArrowKeysAction.actionPerformed(null);
		}
		return b;
	}
	
	
	/**
	 * A merged range of view rows _rStart to _rEnd, both inclusive, in view column _col.
	 */
	public class FusionedCell
	{
		public int _col = 0;
		public int _rStart = 0;
		public int _rEnd = 0;
		
		public FusionedCell(int rStart, int rEnd, int col)
		{
			_rStart = rStart;
			_rEnd = rEnd;
			_col = col;
		}
		public Rectangle getCellRect(boolean withSpacing)
		{
			// The union of the first and last row rectangles covers the whole merged block.
			Rectangle start = FmeaTable.this.getCellRect(_rStart, _col, withSpacing);
			Rectangle end = FmeaTable.this.getCellRect(_rEnd, _col, withSpacing);
			start.add(end);
			return start;
		}
	}
	

	/**
	 * Wrapping text renderer. Colour precedence is printing, then selection, then column colours
	 * for data cells that are not sort results, otherwise grey. The font follows the column
	 * property the same way initRowHeights measures it.
	 */
	private class FmeaStringRenderer extends JTextArea implements TableCellRenderer
	{
		public FmeaStringRenderer()
		{
			super();
			setLineWrap(true);
			setWrapStyleWord(true);
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, 
				boolean isSelected, boolean hasFocus, int row, int column)
		{

			int modelIndex = table.convertColumnIndexToModel(column);
			FmeaColumnDefinition colDef = ((FmeaTable)table).getFmeaTableModel().getColumnDefinition(modelIndex);
			FmeaGraphicPropertyCollection columnProp = colDef.getGraphicProperties();
			
			if (((FmeaTable)table).isPrinting())
			{
				setForeground(Color.black);
				setBackground(Color.white);
			}
			else if (isSelected)
			{
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			}
			else if (((FmeaTable)table).isDataExist(row, column) && !((FmeaTable)table).isSortDataColumnResult(column))
			{
				Color fg = columnProp.getColor(FmeaGraphicPropertyCollection.foreground);
				if (fg != null)
					setForeground(fg);
				else
					setForeground(table.getForeground());

				Color bg = columnProp.getColor(FmeaGraphicPropertyCollection.background);
				if (bg != null)
					setBackground(bg);
				else
					setBackground(table.getBackground());
			}
			else
			{
				setForeground(table.getForeground());
				setBackground(lightGrayColor);
			}
			if (hasFocus)
			{
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			}
			else
			{
				setBorder(noFocusBorder);
			}

			Font f = columnProp.getFont(FmeaGraphicPropertyCollection.font);
			if (f != null)
				setFont(f);
			else
				setFont(table.getFont());
			
			setValue(value);
			return this;
		}
		protected void setValue(Object value)
		{
			setText((value == null) ? "" : value.toString());
		}
	}
	
	
	/**
	 * Panel renderer that wraps its text in an inner text area filling the width.
	 */
	private class FmeaStringRenderer2 extends JPanel implements TableCellRenderer
	{
		private JTextArea textArea = new JTextArea();


		public FmeaStringRenderer2()
		{
			super(new GridBagLayout());
			textArea.setLineWrap(true);
			textArea.setWrapStyleWord(true);
			add(textArea, new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.CENTER,
            		GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, 
				boolean isSelected, boolean hasFocus, int row, int column)
		{
			if (((FmeaTable)table).isPrinting())
			{
				super.setForeground(Color.black);
				super.setBackground(Color.white);
			}
			else if (isSelected)
			{
				super.setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			}
			else if (((FmeaTable)table).isDataExist(row, column) && !((FmeaTable)table).isSortDataColumnResult(column))
			{
				if (hasFocus && table.isCellEditable(row, column))
				{
					super.setForeground(UIManager.getColor("Table.focusCellForeground"));
					super.setBackground(UIManager.getColor("Table.focusCellBackground"));
				}
				else
				{
					super.setForeground(table.getForeground());
					super.setBackground(table.getBackground());
				}
			}
			else
			{
				super.setForeground(table.getForeground());
				super.setBackground(lightGrayColor);
			}
			if (hasFocus)
			{
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			}
			else
			{
				setBorder(noFocusBorder);
			}

			textArea.setFont(table.getFont());
			setValue(value);
			return this;
		}
		protected void setValue(Object value)
		{
			textArea.setText((value == null) ? "" : value.toString());
		}
		public void setForeground(Color color)
		{
			super.setForeground(color);
			// The JPanel constructor can set colours before the textArea field initializer runs,
			// so the field may still be null here.
			if(textArea != null)
				textArea.setForeground(color);
		}
		public void setBackground(Color color)
		{
			super.setBackground(color);
			if(textArea != null)
				textArea.setBackground(Color.yellow );
		}
	}
	
	/**
	 * Single-line renderer with the same colour and font rules as the string renderer, plus the
	 * column's horizontal alignment when one is set.
	 */
	private class FmeaDefaultRenderer extends JTextField implements TableCellRenderer
	{
		public FmeaDefaultRenderer()
		{
			
		}

		public Component getTableCellRendererComponent(JTable table, Object value, 
				boolean isSelected, boolean hasFocus, int row, int column)
		{
			int modelIndex = table.convertColumnIndexToModel(column);
			FmeaColumnDefinition colDef = ((FmeaTable)table).getFmeaTableModel().getColumnDefinition(modelIndex);
			FmeaGraphicPropertyCollection columnProp = colDef.getGraphicProperties();
			
			if (((FmeaTable)table).isPrinting())
			{
				super.setForeground(Color.black);
				super.setBackground(Color.white);
			}
			else if (isSelected)
			{
				super.setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			}
			else if (((FmeaTable)table).isDataExist(row, column) && !((FmeaTable)table).isSortDataColumnResult(column))
			{
				Color fg = columnProp.getColor(FmeaGraphicPropertyCollection.foreground);
				if (fg != null)
					setForeground(fg);
				else
					setForeground(table.getForeground());

				Color bg = columnProp.getColor(FmeaGraphicPropertyCollection.background);
				if (bg != null)
					setBackground(bg);
				else
					setBackground(table.getBackground());
			}
			else
			{
				super.setForeground(table.getForeground());
				super.setBackground(lightGrayColor);
			}
			if (hasFocus)
			{
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			}
			else
			{
				setBorder(noFocusBorder);
			}

			Font f = columnProp.getFont(FmeaGraphicPropertyCollection.font);
			if (f != null)
				setFont(f);
			else
				setFont(table.getFont());

			// A null alignment keeps whatever alignment the renderer already has.
			Integer align = columnProp.getHorizontalAlignment();
			if (align != null)
				setHorizontalAlignment(align.intValue());
			
			setValue(value);
			return this;
		}

		protected void setValue(Object value)
		{
			setText((value == null) ? "" : value.toString());
		}
	}
	
	private class FmeaNumberRenderer extends FmeaDefaultRenderer
	{
		public FmeaNumberRenderer()
		{
			super();
			// Numbers are right-aligned unless the column sets its own alignment.
			setHorizontalAlignment(JTextField.RIGHT);
		}
	}
	private class FmeaDoubleRenderer extends FmeaNumberRenderer
	{
		/**
		 * Scientific notation with three decimals and a two-digit exponent, so 0.0125 shows as
		 * "1.250E-02". English symbols keep the decimal point whatever the default locale.
		 */
		final DecimalFormat formatter = new DecimalFormat("0.000E00", new DecimalFormatSymbols(Locale.ENGLISH));

		public FmeaDoubleRenderer()
		{
			super();
		}

		public void setValue(Object value)
		{
			setText((value == null) ? "" : formatter.format(value));
		}
	}
	
	/**
	 * Replaces the JTextField given to DefaultCellEditor with a wrapping JTextArea and overrides
	 * the value and component methods to use it. Plain Enter commits; Ctrl+Enter inserts a
	 * newline.
	 */
	private class FmeaStringEditor extends DefaultCellEditor implements KeyListener
	{
		public FmeaStringEditor()
		{
			super(new JTextField());
			editorComponent = new JTextArea();
			getTextArea().setLineWrap(true);
			getTextArea().setWrapStyleWord(true);
			editorComponent.addKeyListener(this);
			// The font is taken from the table once, at construction.
			editorComponent.setFont(FmeaTable.this.getFont());
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			((JComponent)getComponent()).setBorder(new LineBorder(Color.black));
			getTextArea().setText((value == null) ? "" : value.toString());

			return editorComponent;
		}

		public Component getComponent()
		{
			return editorComponent;
		}

		public Object getCellEditorValue()
		{
			// Empty text is returned as null, which editingStopped always writes.
			return (getTextArea().getText().length() == 0) ? null : getTextArea().getText();
		}

		public JTextArea getTextArea()
		{
			return (JTextArea)editorComponent;
		}
		
		public void keyPressed(KeyEvent e)
		{
			if(e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				if(e.isControlDown())
					getTextArea().insert("\n", getTextArea().getCaretPosition());
				else
				{
					stopCellEditing();
					// Consumed so the table does not also act on Enter.
					e.consume();
				}
			}
		}
		public void keyReleased(KeyEvent e)
		{
			
		}
		public void keyTyped(KeyEvent e)
		{
			
		}

		/**
		 * Commits only when checkValue accepts the value; otherwise editing goes on.
		 */
		public boolean stopCellEditing()
		{
			FmeaTable table = FmeaTable.this;
			return table.checkValue(getCellEditorValue(), table.getEditingRow(), table.getEditingColumn())
			&& super.stopCellEditing();
		}
	}


	/**
	 * Single-line editor; checkValue receives the raw text, not the converted value.
	 */
	private class FmeaDefaultEditor extends DefaultCellEditor
	{
		public FmeaDefaultEditor()
		{
			super(new JTextField());
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			((JComponent)getComponent()).setBorder(new LineBorder(Color.black));
			getTextField().setText((value == null) ? "" : value.toString());
			
			return editorComponent;
		}

		public Object getCellEditorValue()
		{
			return (getTextField().getText().length() == 0) ? null : getTextField().getText();
		}

		public JTextField getTextField()
		{
			return (JTextField)editorComponent;
		}

		public boolean stopCellEditing()
		{
			FmeaTable table = FmeaTable.this;
			return table.checkValue(getTextField().getText(), table.getEditingRow(), table.getEditingColumn())
			&& super.stopCellEditing();
		}
	}

	private class FmeaIntegerEditor extends FmeaDefaultEditor
	{
		private FmeaIntegerEditor()
		{
			super();
		}

		public Object getCellEditorValue()
		{
			// Empty text gives null; Integer.valueOf throws NumberFormatException for text that is
			// not an integer, such as "12a".
			return (getTextField().getText().length() == 0) ? null : Integer.valueOf(getTextField().getText());
		}

	}
	private class FmeaDoubleEditor extends FmeaDefaultEditor
	{
		private FmeaDoubleEditor()
		{
			super();
		}

		public Object getCellEditorValue()
		{
			// Empty text gives null; Double.valueOf throws NumberFormatException for text that is
			// not a number.
			return (getTextField().getText().length() == 0) ? null : Double.valueOf(getTextField().getText());
		}

	}
	/**
	 * Editable combo box listing the entity names of the column. A mouse start needs a
	 * double-click, and choosing an item commits, or cancels when the value is empty.
	 */
	private class FmeaComboCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener, FocusListener
	{
		private JComboBox component;
		private int clickCountToStart;

		public FmeaComboCellEditor()
		{
			super();
			component = new JComboBox();
			clickCountToStart = 2;
			component.addActionListener(this);
			component.addFocusListener(this);
			component.setEditable(true);
		}

		public Object getCellEditorValue()
		{
			return (component.getSelectedItem() == null) ? null : component.getSelectedItem().toString();
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			component.removeAllItems();
			// Items are rebuilt on each edit from the model's entities for the model column.
			Iterator itr = ((FmeaTable)table).getFmeaTableModel().getEntities(table.convertColumnIndexToModel(column));
			while (itr.hasNext())
			{
				component.addItem(((FmeaEntity)itr.next()).getName());
			}
			component.setBorder(new LineBorder(Color.black));
			component.setSelectedItem((value == null) ? null : value.toString());
			return component;
		}

		public boolean isCellEditable(EventObject anEvent)
		{
			if (anEvent instanceof MouseEvent)
			{
				// Mouse starts need clickCountToStart clicks; any other event starts editing at
				// once.
				return ((MouseEvent)anEvent).getClickCount() >= clickCountToStart;
			}
			return true;
		}

		public JComboBox getComponent()
		{
			return component;
		}

		public void actionPerformed(ActionEvent e)
		{
			if (!stopCellEditing())
				cancelCellEditing();
		}

		public void focusGained(FocusEvent e)
		{
		}

		public void focusLost(FocusEvent e)
		{
		}

		public boolean stopCellEditing()
		{
			Object value = getCellEditorValue();
			// Null or empty text is refused, and actionPerformed then cancels the edit.
			if (value == null || (value.toString().length() == 0)
)
				return false;
			return super.stopCellEditing();
		}


		public void cancelCellEditing()
		{
			super.cancelCellEditing();
		}



	}
	private class ColumnPopupMenuMouseAdapter extends MouseAdapter
	{
		public void mouseReleased(MouseEvent e)
		{
			// The released button must be the right one with no modifier held, so Shift-click or
			// Ctrl-click does not open the menu.
			if (e.getClickCount() != 1 || e.getButton() != MouseEvent.BUTTON3 || e.getModifiersEx() != 0)
				return;

			// Returns -1 when the click lies to the right of the last column.
			int col = getColumnModel().getColumnIndexAtX(e.getX());
			if (col == -1)
				return;

			configureColumnPopupMenu(col);

			// Empty menus are not shown.
			if (_columnPopupMenu.getComponentCount() == 0)
				return;

			_columnPopupMenu.show(getTableHeader(), e.getX(), e.getY());
		}
	}
	
	private class ColumnPopupMenu extends JPopupMenu
	{
		/**
		 * View column the menu was built for, read by its actions.
		 */
		int column = -1;

		ColumnPopupMenu(int viewColumn)
		{
			super();
			column = viewColumn;
		}

		int getColumn()
		{
			return column;
		}
	}
	
	/**
	 * Listeners are kept without duplicates.
	 */
	List<DependsListener> _listeners = new ArrayList<DependsListener>();
	public void addDependsListener(DependsListener l)
	{
		if(!_listeners.contains(l))
			_listeners.add(l);
	}
	public void removeDependsListener(DependsListener l)
	{
		_listeners.remove(l);
	}
	/**
	 * Iterating from the end lets a listener remove itself during changeDepends without the others
	 * being skipped.
	 */
	protected void fireChangeDepends()
	{
		for (int i=_listeners.size()-1; i>=0; i--)
			_listeners.get(i).changeDepends();
	}
	
	
	
}
