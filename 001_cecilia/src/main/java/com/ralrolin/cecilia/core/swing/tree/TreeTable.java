/*
 * Shows a tree model as table rows. Each column-0 cell paints one row of a hidden JTree, and other
 * columns come from the TreeTableModel for the node at that visible tree row. The tree and table
 * share a single ListSelectionModel, so row selection is the same in both. Column-0 mouse events
 * are translated into tree coordinates and redispatched, which lets clicks expand and collapse
 * nodes. Left and Right keys expand, collapse or move the selection. The adapter's row count is
 * the tree's visible row count, and expansion or model events fire table changes so the table
 * rereads its rows.
 */
package com.ralrolin.cecilia.core.swing.tree;

import com.ralrolin.cecilia.core.swing.table.JTableTransfertHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A JTable that uses a JTree as a renderer (and editor) for the cells of column 0.
 */
public class TreeTable<T> extends JTable implements JTableTransfertHandler.HelperConvert {
	protected CustomJTree _tree;
	protected TreeTableModel _model;
	protected TreeTableModelAdapter _modelTableAdapter;
	
	public TreeTable(TreeTableModel model) {
		super();
		_model = model;
		setTransferHandler(new JTableTransfertHandler());
        
		// The tree must exist before the adapter is built, because the adapter's constructor
		// registers listeners on _tree and its model.
		_tree = new CustomJTree();
		_tree.setModel(_model);
		_tree.setEditable(false);
		
		_modelTableAdapter = new TreeTableModelAdapter(_model);
		super.setModel(_modelTableAdapter);
		// The initializer passes the tree selection model's own listSelectionModel to the table,
		// so both components drive one selection.
		_tree.setSelectionModel(
		        new DefaultTreeSelectionModel() {
		        	{ TreeTable.this.setSelectionModel(listSelectionModel); }
		        });

		// Keeps a structure change from rebuilding the columns, which would drop the renderer and
		// editor installed on column 0 below.
		setAutoCreateColumnsFromModel(false);
		getColumnModel().getColumn(0).setCellRenderer(new TreeTableCellRenderer());
		getColumnModel().getColumn(0).setCellEditor(new TreeTableCellEditor());
		
		setShowGrid(false);
		setRowMargin(0);
		
		addMouseListener(new MouseHandler());
	    addKeyListener(new KeyHandler());

	    // On fixe la largeur du _tree sur la largeur de la colonne 0
		getColumnModel().getColumn(0).addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent e) {
				if (e.getPropertyName().equals("width")) {
					int width = ((Number)e.getNewValue()).intValue();
					int height = _tree.getSize().height;
					_tree.setSize(width, height);
				}
			}
			
		});
	}

	/**
	 * In column 0 the cell value is the whole model, so the node at that tree row is passed
	 * instead. Otherwise conversion is delegated to the table model, normally the adapter, with
	 * toString or "" as the last resort.
	 */
	@Override
	public String convertToString(Object obj, int row, int col) {
		if (_model instanceof JTableTransfertHandler.HelperConvert && col == 0) {
			TreePath treePath = _tree.getPathForRow(row);
			return ((JTableTransfertHandler.HelperConvert)_model).convertToString(treePath.getLastPathComponent(), row, col);
		}
		
		if (getModel() instanceof JTableTransfertHandler.HelperConvert) {
			return ((JTableTransfertHandler.HelperConvert)getModel()).convertToString(obj, row, col);
		}
		
		return obj == null ? "" : obj.toString();
	}
	
	public JTree getTree() { return _tree; }
	
	/**
	 * Assumes the table model is still an AbstractTableModel, such as the adapter set in the
	 * constructor; any other model makes this cast throw.
	 */
	@Override
	public AbstractTableModel getModel() { return (AbstractTableModel)super.getModel(); }

	@SuppressWarnings("unchecked")
	public T getObjectAtRow(int row) {
		TreePath treePath = _tree.getPathForRow(row);
		return (T)treePath.getLastPathComponent();
	}
	
	public void expandPath(TreePath path) {
		_tree.expandPath(path);
	}
	
	public void expandRow(int row) {
		_tree.expandRow(row);
	}
	
	/**
	 * Returns the same tree for every row after telling it which row to show; CustomJTree.paint
	 * then draws only that row.
	 */
	public class TreeTableCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(
				JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			_tree.setVisibleRow(row);
			return _tree;
		}
	}

	/**
	 * Cell Editor
	 *
	 * An editor that can be used to edit the tree column. It delegates to the tree's own cell editor and places
	 * its component in a horizontal box, shifted to the row's indentation.
	 */
	class TreeTableCellEditor extends DefaultCellEditor {
		TreeCellEditor	_editor;
		Component		_editorComponent;
		
		/**
		 * With a click count of 0, any mouse event on the cell can start editing.
		 */
		TreeTableCellEditor() {
			super(new JTextField());
			_editor = _tree.getCellEditor();
			setClickCountToStart(0);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// The tree's editor is fetched again on each call; when there is none, no editor
			// component is returned.
			_editor = _tree.getCellEditor();
			if (_editor == null) return null;
			// Forwards stop and cancel from the tree's editor to this table editor's listeners.
			_editor.addCellEditorListener(
					new CellEditorListener() {
						public void editingStopped(ChangeEvent e) { fireEditingStopped(); }
						public void editingCanceled(ChangeEvent e) { fireEditingCanceled(); }
					});
			_editorComponent = _editor.getTreeCellEditorComponent(_tree,
					_tree.getPathForRow(row).getLastPathComponent(),
					isSelected, _tree.isExpanded(row),
					_tree.getModel().isLeaf(_tree.getPathForRow(row).getLastPathComponent()),
					row);
			Box box = Box.createHorizontalBox();
			// A strut as wide as the row's indentation lines the editor up with the node text; row
			// bounds at x=40 give a 40-pixel strut.
			box.add(Box.createHorizontalStrut(_tree.getRowBounds(row).x));
			box.add(_editorComponent);
			return box;
		}
		
		public Object getCellEditorValue() { return _editor == null ? null : _editor.getCellEditorValue(); }
		/**
		 * With no tree editor, stopping always succeeds.
		 */
		public boolean stopCellEditing()   { return _editor == null ? true : _editor.stopCellEditing(); }
		public void cancelCellEditing()    { if (_editor != null) { _editor.cancelCellEditing(); } }
	}
    
	/**
	 * Only events over column 0 reach the tree; other columns behave as plain table cells.
	 */
	class MouseHandler extends MouseAdapter {
		public void mousePressed(MouseEvent e)  { if (columnAtPoint(e.getPoint()) == 0) { _tree.dispatchEvent(convertEvent(e)); } }
		public void mouseReleased(MouseEvent e) { if (columnAtPoint(e.getPoint()) == 0) { _tree.dispatchEvent(convertEvent(e)); } }
		public void mouseClicked(MouseEvent e)  { if (columnAtPoint(e.getPoint()) == 0) { _tree.dispatchEvent(convertEvent(e)); } }
		public void mouseEntered(MouseEvent e)  { if (columnAtPoint(e.getPoint()) == 0) { _tree.dispatchEvent(convertEvent(e)); } }
		public void mouseExited(MouseEvent e)   { if (columnAtPoint(e.getPoint()) == 0) { _tree.dispatchEvent(convertEvent(e)); } }
		
		// 2 rectangles are used to determine the action, tableCellRect is the JTable's cell's rectangle,
		// and  treeCellRect is _tree's cell's rectangle.
		protected MouseEvent convertEvent(MouseEvent e) {
			int column = 0;
			int row = TreeTable.this.rowAtPoint(e.getPoint());
			Rectangle tableCellRect = TreeTable.this.getCellRect(row, column, false);
			Rectangle treeCellRect = TreeTable.this._tree.getRowBounds(row);
			int dx = 0;
			if (tableCellRect != null) dx = -tableCellRect.x;
			
			int dy = 0;
			if (tableCellRect != null && treeCellRect != null) dy = treeCellRect.y - tableCellRect.y;
			e.translatePoint(dx, dy);
			return new MouseEvent(TreeTable.this._tree, e.getID(), e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger(), e.getButton());
		}
	}
	
    /**
     * Right expands a collapsed node or moves to the first child of an expanded one. Left
     * collapses an expanded node or selects the parent. The row comes from the shared selection's
     * lead index.
     */
    class KeyHandler extends KeyAdapter {
        public void keyPressed(KeyEvent e) {
        	boolean right = false;
            if ( e.getKeyCode() == KeyEvent.VK_RIGHT ) right = true;
            else if ( e.getKeyCode() != KeyEvent.VK_LEFT ) return;

            int row = TreeTable.this.getSelectionModel().getLeadSelectionIndex();
            TreePath path = TreeTable.this._tree.getPathForRow(row);
            if (path == null) return;
            
            if (right) {
                if (TreeTable.this._tree.isCollapsed(path)) {
                	TreeTable.this._tree.expandPath(path);
                }
                else {
                	// Si sur une feuille, on ne bouge pas
                	Object userTree = path.getLastPathComponent();
                	// On an expanded leaf the selection stays where it is.
                	if (userTree == null || _tree.getModel().isLeaf(userTree)) return;
                	if (_tree.getModel().getChildCount(userTree) > 0) {
                    	path = path.pathByAddingChild(_tree.getModel().getChild(userTree, 0));
                    	TreeTable.this._tree.setSelectionPath(path);
                	}
                }
            }
            else {
                if (!TreeTable.this._tree.isCollapsed(path)) TreeTable.this._tree.collapsePath(path);
                else TreeTable.this._tree.setSelectionPath(path.getParentPath());
            }
        }
    }
	
	/**
	 * Presents the visible tree rows as table rows, forwarding column metadata and cell access to
	 * the TreeTableModel.
	 */
	class TreeTableModelAdapter extends AbstractTableModel implements JTableTransfertHandler.HelperConvert {
		
		public TreeTableModelAdapter(TreeTableModel treeTableModel){
			super();
			
			// Expanding or collapsing changes the row count, so all rows are refreshed. A full
			// data change clears the table selection, so the toggled row is selected again
			// afterwards.
			_tree.addTreeExpansionListener(new TreeExpansionListener() {
				public void treeExpanded(TreeExpansionEvent event) {
					fireTableDataChanged();
					// selectedRow is selected when expanding (user position) 
					int row = _tree.getRowForPath(event.getPath());
					// -1 when the path is not visible, for example under a collapsed ancestor.
					if (row == -1) return;
					clearSelection();
					addRowSelectionInterval(row, row);
				}

				public void treeCollapsed(TreeExpansionEvent event) {
					fireTableDataChanged();
					// selectedRow is selected when collapsing (user position) 
					int row = _tree.getRowForPath(event.getPath());
					if (row == -1) return;
					clearSelection();
					addRowSelectionInterval(row, row);
				}
			});

			_tree.getModel().addTreeModelListener(new TreeModelListener() {
				public void treeNodesChanged(TreeModelEvent e) {
					// Changed nodes only repaint their own visible rows. Inserts, removals and
					// structure changes shift row positions, so they refresh the whole table.
					Object[] children = e.getChildren();
					if (children == null || children.length == 0) return;

					// Each changed child's row is looked up in the tree; children that are not
					// visible (row -1) are skipped.
					for (Object child : children) {
						int row = _tree.getRowForPath(e.getTreePath().pathByAddingChild(child));
						if (row >= 0) fireTableRowsUpdated(row, row);
					}
				}
				
				public void treeNodesInserted(TreeModelEvent e) { TreeTableModelAdapter.this.fireTableDataChanged(); }

				public void treeNodesRemoved(TreeModelEvent e) { TreeTableModelAdapter.this.fireTableDataChanged(); }
				
				public void treeStructureChanged(TreeModelEvent e) { TreeTableModelAdapter.this.fireTableDataChanged(); }
			});
		}
		
		public int getColumnCount() {
			return _model.getColumnCount();
		}

		public String getColumnName(int column) { return _model.getColumnName(column); }
		public Class getColumnClass(int column) {
			// Column 0's class matches getValueAt returning the model itself for that column.
			if (column == 0) return TreeTableModel.class;
		    return _model.getColumnClass(column);
		}

		/**
		 * Collapsed subtrees have no table rows, because rows are exactly the tree's visible rows.
		 */
		public int getRowCount() { return _tree.getRowCount(); }

		protected Object nodeForRow(int row) {
			TreePath treePath = _tree.getPathForRow(row);
			return treePath.getLastPathComponent();
		}

		public Object getValueAt(int row, int column) {
			// Column 0 holds the model, not a node; the renderer ignores the value and draws the
			// tree row.
			if (column == 0) return _model;
			return _model.getValueAt(nodeForRow(row), row, column);
		}

		public boolean isCellEditable(int row, int column) {
			return _model.isCellEditable(nodeForRow(row), row, column);
		}

		public void setValueAt(Object value, int row, int column) {
			Object node = nodeForRow(row);
			_model.setValueAt(value, node, row, column);
		}
		
		public String convertToString(Object obj, int row, int col) {
			if (_model instanceof JTableTransfertHandler.HelperConvert) {
				return ((JTableTransfertHandler.HelperConvert)_model).convertToString(obj, row, col);
			}
			
			// Column 0's obj is the model, so the node at that row is printed instead.
			Object realObj = col == 0 ? nodeForRow(row) : obj;
			return realObj == null ? "" : realObj.toString();
		}
	}
    
	@SuppressWarnings("serial")
	class CustomJTree extends JTree {
		protected int _visibleRow;
		
		public void updateUI() {
			super.updateUI();
			// Set after super.updateUI so a look-and-feel change cannot restore a fixed height. A
			// zero height lets each row take its renderer's height.
			setRowHeight(0);
		}

		
		public void setVisibleRow(int row) { _visibleRow = row; }

		/**
		 * Shifts the chosen row to the top of the cell and clips to it. Example: row bounds y=80,
		 * height 16, and a cell clip (0,0,200,16) read back after the translate as (0,80,200,16).
		 * That gives newY=80 and newHeight=min(16-0,16)=16, so only that row is drawn.
		 */
		public void paint(Graphics g) {
			Rectangle rowBounds = getRowBounds(_visibleRow);
			g.translate(0, -rowBounds.y);

			Rectangle oldClip = g.getClipBounds();
			int newY = Math.max(oldClip.y, rowBounds.y);
			int newHeight = Math.min(rowBounds.height - (rowBounds.y - newY), oldClip.height);
			g.setClip(oldClip.x, newY, oldClip.width, newHeight);
			super.paint(g);
		}
		
		public Dimension getPreferredSize() {
			// Width follows the whole tree, while height is just the current row's, so it fits a
			// single table row.
			return new Dimension(super.getPreferredSize().width, getRowBounds(_visibleRow).height);
		}

		/**
		 * The tree is only stamped by the table's renderer, so layout and repaint requests on it
		 * are dropped.
		 */
		public void validate() {}
		public void revalidate() {}
		public void repaint(long tm, int x, int y, int width, int height) {}
		public void repaint(Rectangle r) {}
		
		/**
		 * Showing or hiding the root changes the visible row count, so the table is refreshed, but
		 * only when the value actually changes.
		 */
		public void setRootVisible(boolean value) {
			boolean oldValue = isRootVisible();
			if (oldValue!=value) {	
				super.setRootVisible(value);
				_modelTableAdapter.fireTableDataChanged();
			}
		}
	}
	
	/**
	 * Supplies the table columns and per-node cell access. Row is the visible row index that the
	 * node occupies when a method is called.
	 */
	public static interface TreeTableModel<T> extends TreeModel {
		// Objet table
		public abstract int getColumnCount();
		public abstract String getColumnName(int column);
		public abstract Class getColumnClass(int column);
		
		// Element de la structure
		public abstract Object getValueAt(T node, int row, int column);
		public abstract boolean isCellEditable(T node, int row, int column);
		public abstract void setValueAt(Object aValue, T node, int row, int column);
	}
}
