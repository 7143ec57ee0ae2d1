/*
 * Shows and edits the colour settings of a system component as a three-level tree: the component's
 * AltaColor at the root, one ColorMap node per type, and one Item node per type value carrying a
 * colour. setComponent builds a fresh tree model from the component's colours. Each tree selection
 * runs refreshCtrl, which enables the delete, recolour and inline chooser controls for the kind of
 * node selected. The add and delete actions change the AltaColor data first and then update the
 * tree model to match, marking the component modified. Colour edits write straight into the
 * selected Item objects.
 */
package com.ralrolin.cecilia.dbobj.mbsa.system.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.AltaEditPanel;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaColor;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaColor.ColorMap;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBool;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBound;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeEnum;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeParser;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;
import com.ralrolin.cecilia.dbobj.mbsa.type.gui.TypeDlgChooser;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class AltaColorPanel extends AltaEditPanel {
	
	/**
	 * One type chooser dialog shared by every instance of this panel, built on the first call to
	 * getDlgChooser and guarded by _LockerDlgChooser.
	 */
	private static TypeDlgChooser _typeChooser = null;
	private static Object _LockerDlgChooser = new Object(); 
	 
	/**
	 * Builds the shared chooser on the first call, using that call's window and application, and
	 * switches it to enum-only mode; later calls get the same dialog back unchanged.
	 */
	static TypeDlgChooser getDlgChooser(Window win, CeciliaAppl appl) {
			if (_typeChooser == null) {
				TypeDlgChooser dlg = null;
				synchronized (_LockerDlgChooser) {
					if (_typeChooser == null) {
						dlg = new TypeDlgChooser(win, appl);
					}
					if (_typeChooser == null) {
						_typeChooser = dlg;
					}
					_typeChooser.setOnlyEnum(true);
				}
			}
			return _typeChooser;
		}
	

	private CeciliaAppl _appl;
	protected JTree _colorTree;
	protected ColorTreeModel _colorModel;

	protected CeciliaAction _ctrlAdd;
	protected CeciliaAction _ctrlDel;
	protected CeciliaAction _ctrlColor;

	protected PreviewColorPanel _previewPanel;
	protected ColorChooser _basicColorChooser;

	JSplitPane	_splitColor;

	/**
	 * Picks which type editor is shown: index 0 is the enum text field, 1 the min/max panel, 2 the
	 * predefined-type picker.
	 */
	JComboBox			_typeSelector = new JComboBox();

	/**
	 * Editor for a predefined type: a text field holding a folder reference path plus a button
	 * that opens the shared chooser.
	 */
	JPanel				_predefinePanel = new JPanel();
	JTextField			_predefineType = new JTextField("");
	JButton				_selectPredefineType = new JButton("...");
	
	/**
	 * Enum values typed by the user; getValidateType rejects text that is empty or contains a
	 * space.
	 */
	protected JTextField _valueEnumTypeField = new JTextField("");

	/**
	 * Editor for an integer interval; getValidateType reads _minValue and _maxValue as a bounded
	 * type.
	 */
	protected JPanel	_intervalPanel = new JPanel();
	protected JLabel 	_minLabel = new JLabel("Min");
	protected JLabel 	_maxLabel = new JLabel("Max");
	protected JTextField _minValue = new JTextField("");
	protected JTextField _maxValue = new JTextField("");

	/**
	 * Small swatch that draws one colour as a horizontal line on white, used in the tree rows and
	 * in the preview panels.
	 */
	protected static class AltaLineColorPanel extends JPanel {

		private Color _color;
		private BasicStroke _stroke;
		private boolean _drawOnAllWidth = true;
		private boolean _drawSelected = false;
		
		/**
		 * The dash pattern is 5 pixels on and 5 off; it only draws the selection border, never the
		 * colour line.
		 */
		public AltaLineColorPanel(Color color, boolean selected) {
			_color = color;
			float[] dashPattern = {5.0f, 5.0f, 5.0f, 5.0f};
			_stroke = new BasicStroke(1.0f,
									  BasicStroke.CAP_ROUND,
									  BasicStroke.JOIN_ROUND,
									  10.0f, dashPattern, 0.0f);
			_drawSelected = selected;
		}
		
		public void setDrawOnAllWidth(boolean draw) {
			_drawOnAllWidth = draw;
		}

		public void setDrawSelected(boolean select) {
			_drawSelected = select;
		}
		
		public void setColor(Color color) {
			_color = color;
		}

		/**
		 * Paints in three layers: a white background over the whole area, then a dashed blue
		 * border inset by one pixel when selected, then the colour line across the vertical
		 * middle. The old stroke is put back so the colour line is drawn solid.
		 */
		public void paint(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setColor(Color.white);
			g2.fillRect(0, 0, getSize().width, getSize().height);
			if (_drawSelected) {
				Stroke oldStroke = g2.getStroke();
				g2.setColor(Color.blue);
				g2.setStroke(_stroke);
				g2.drawRect(0, 0, getSize().width-1, getSize().height-1);
				g2.setStroke(oldStroke);
			}
			g2.setColor(_color);
			// Full width leaves a 2-pixel margin on each side; otherwise only the middle half is
			// drawn, e.g. width 100 draws from x=25 to x=75 at y=10 for height 20.
			if (_drawOnAllWidth)
				g2.drawLine(2, getSize().height/2, getSize().width - 3, getSize().height/2);
			else
				g2.drawLine(getSize().width/4, getSize().height/2, (getSize().width - getSize().width/4), getSize().height/2);
		}

		public Dimension getPreferredSize() {
			return new Dimension(100, 20);
		}
	}

	/**
	 * Bordered frame around a short centred colour line, with an optional "preview" title, used
	 * beside the inline chooser and as the preview of the colour dialog.
	 */
	public static class PreviewColorPanel extends JPanel {
		protected AltaLineColorPanel _colorPanel;
		
		public PreviewColorPanel(boolean title) {
			super();
			setLayout(new GridBagLayout());
			JPanel panel = new JPanel(new GridBagLayout());
			if (title)
				panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
                                                             ResMsgVoc.getString("VOC_PREVIEW")));
			else
				panel.setBorder(BorderFactory.createEtchedBorder());

			add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));

			_colorPanel = new AltaLineColorPanel(Color.black, false);
			_colorPanel.setDrawOnAllWidth(false);
			panel.add(_colorPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10,10,10,10), 0, 0));

		}

		/**
		 * Skips the repaint when the colour already matches the one on show.
		 */
		public void setColor(Color color) {
			if (color.equals(_colorPanel._color))
				return;
			_colorPanel.setColor(color);
			_colorPanel.repaint();
		}
	}

	/**
	 * Tree node whose _level fixes what _userObj holds: 0 the AltaColor root (or nothing for the
	 * placeholder), 1 a ColorMap for one type, 2 one ColorMap.Item. Children of levels 0 and 1 are
	 * built lazily from the model data.
	 */
	protected class ColorTreeNode implements TreeNode {
		short _level=-1;
		Object _userObj=null;
		ColorTreeNode _parent;
		Vector<ColorTreeNode> _children;

		/**
		 * Root for a real component; _children stays null until constructChildren reads the
		 * AltaColor.
		 */
		ColorTreeNode(AltaColor root) {
			_level = 0;
			_userObj = root;
			_parent = null;
			_children = null;
		}

		/**
		 * Placeholder root with an empty child list, so the tree shows nothing before setComponent
		 * supplies real data.
		 */
		ColorTreeNode() {
			_level = 0;
			_userObj = null;
			_parent = null;
			_children = new Vector<ColorTreeNode>();
		}

		short getLevel() {
			return _level;
		}

		Object getObject() {
			return _userObj;
		}

		/**
		 * Type node; its item children are built on first use.
		 */
		public ColorTreeNode(ColorMap colorMap, ColorTreeNode parent) {
			_level = 1;
			_userObj = colorMap;
			_parent = parent;
			_children = null;
		}

		/**
		 * Item nodes are leaves, so they start with an already-built empty child list.
		 */
		public ColorTreeNode(ColorMap.Item item, ColorTreeNode parent) {
			_level = 2;
			_userObj = item;
			_parent = parent;
			_children = new Vector<ColorTreeNode>(1);
		}

		/**
		 * Fills _children once from the model: the root gets one node per ColorMap, in the order
		 * the AltaColor iterator gives them, and a type node gets one node per item in list order.
		 * Leaves are left as they are.
		 */
		private synchronized void constructChildren() {
			if (_children != null)
				return;
			switch (_level) {
			case 0 : {
				AltaColor colors = (AltaColor) _userObj;
				_children = new Vector<ColorTreeNode>(colors.getNbrTypes());
				Iterator<ColorMap> iColorMap = colors.iteratorColors();
				while (iColorMap.hasNext())
					_children.add(new ColorTreeNode( iColorMap.next(), this));
				break;
			}
			case 1: {
				ColorMap map = (ColorMap)_userObj;
				List<ColorMap.Item> items = map.getItems();
				int nbr = items.size();
				_children = new Vector<ColorTreeNode>(nbr);
				for (int i=0; i<nbr; i++)
					_children.add(new ColorTreeNode(items.get(i),this));
				break;
			}
			default :
					break;
			}
		}

		/**
		 * Triggers the lazy build, so JTree's usual call to getChildCount before getChildAt
		 * ensures _children exists.
		 */
		public int getChildCount() {
			if (_children==null)
				constructChildren();
			return _children.size();
		}

		/**
		 * Reads _children directly and relies on getChildCount or getIndex having built the list
		 * first.
		 */
		public TreeNode getChildAt(int childIndex) {
			return _children.get(childIndex);
		}

		public ColorTreeNode getParent() {
			return _parent;
		}

		/**
		 * Searches from the end using equals; returns -1 when the node is not a child, and a null
		 * argument throws NullPointerException.
		 */
		public int getIndex(TreeNode node) {
			if (_children==null)
				constructChildren();
			if (node == null)
				throw new NullPointerException();
			for (int i = _children.size() - 1; i >= 0; i--) {
				if (node.equals(_children.get(i)))
					return i;
			}
			return -1;
		}

		public boolean getAllowsChildren() {
			return !isLeaf();
		}

		/**
		 * Only the root and type nodes can have children; item nodes are always leaves.
		 */
		public boolean isLeaf() {
			return (_level != 0 && _level != 1) ;
		}

		public Enumeration children() {
			return _children.elements();
		}
	}

	/**
	 * Tree model that keeps the root's type nodes in sync after types are added or removed and
	 * sends the matching JTree events.
	 */
	public class ColorTreeModel extends DefaultTreeModel {
		public ColorTreeModel(TreeNode root) {
			super(root);
		}

		/**
		 * Ignores anything but type nodes. It only removes the node from the tree; the caller must
		 * already have removed the ColorMap from the AltaColor data.
		 */
		public void remove(ColorTreeNode typeNode) {
			if (typeNode.getLevel() !=1)
				return;
			ColorTreeNode parent = typeNode.getParent();
			int idx = parent.getIndex(typeNode);
			parent._children.remove(idx);
			nodesWereRemoved(parent, new int[] {idx}, new Object[] {typeNode});
		}

		/**
		 * Inserts a type node in sorted order using AltaColor's comparator: the new node goes
		 * before the first existing node whose type compares greater than or equal to it. Example:
		 * existing types A and C with new type B gives compare(B,A)>0 and compare(B,C)<0, so B
		 * lands at index 1.
		 */
		public void insert(ColorMap colorMap) {
			final Comparator<? super AltaType> comparator = AltaColor.getComparator();
			ColorTreeNode colorRoot = (ColorTreeNode)getRoot();
			ColorTreeNode addNode = new ColorTreeNode(colorMap, colorRoot);
			boolean insert = false;
			for (int i=0; !insert && i<colorRoot.getChildCount(); i++) {
				ColorTreeNode currentNode = (ColorTreeNode)colorRoot.getChildAt(i);
				AltaType currentType = ((ColorMap)currentNode.getObject()).getType();
				int cmp = comparator.compare(colorMap.getType(),currentType);
				// Using <= puts a new node ahead of one whose type compares equal.
				if (cmp <= 0) {
					colorRoot._children.insertElementAt(addNode, i);
					insert = true;
				}
			}
			// Nothing compared greater or equal, so the new node goes at the end.
			if (!insert)
				colorRoot._children.add(addNode);
			int idx = colorRoot.getIndex(addNode);
			nodesWereInserted(colorRoot, new int[] {idx});
		}
	}

	/**
	 * Renderer with white backgrounds and a dark blue selection; type nodes show the type label
	 * and item nodes show their value next to a colour swatch.
	 */
	public class AltaTreeColorCellRenderer extends DefaultTreeCellRenderer {
		public AltaTreeColorCellRenderer() {
			setTextSelectionColor(Color.white);
			setTextNonSelectionColor(Color.black);
			setBackground(Color.white);
			setBackgroundNonSelectionColor(Color.white);
			setBackgroundSelectionColor(new Color(0, 0, 128));
		}

		/**
		 * Calls super first so the label text, icons and selection colours are set before each
		 * level overrides its text. Root and type nodes return the label itself; item nodes return
		 * a new composite panel.
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel,
				boolean expanded,
				boolean leaf, int row,
				boolean focus) {
			super.getTreeCellRendererComponent(tree, value, sel,
					expanded, leaf, row,
					focus);
			ColorTreeNode node = (ColorTreeNode) value;
			if (node.getLevel() ==0) {
				setClosedIcon(ResIcoCore.getImageIcon("FOLDER_DEFAULT_C"));
				setOpenIcon(ResIcoCore.getImageIcon("FOLDER_DEFAULT_O"));
				setText("root");
			}
			else
			if (node.getLevel() == 1) {
				ColorMap colorMap = (ColorMap) node.getObject();
				AltaType type = colorMap.getType();
				setText(type.toLabel());
				setClosedIcon(ResIcoCore.getImageIcon("FOLDER_ENUM_"));
				setOpenIcon(ResIcoCore.getImageIcon("FOLDER_ENUM_"));
				return this;
			}
			else
			if (node.getLevel() ==2) {
				// The item's value string becomes the label text; its colour is drawn by the
				// swatch beside it.
				ColorMap.Item item = (ColorMap.Item) node.getObject();
				setText(item.getValue());
				setLeafIcon(ResIcoCore.getImageIcon("PALETTE"));
				// Lays out the label, the swatch (weight 0.3) and an empty filler (weight 0.1) in
				// one row, so the swatch widens with the tree. Passing sel gives the swatch its
				// dashed selection border.
				JPanel panel = new JPanel(new GridBagLayout());
				panel.setBackground(Color.white);
				JPanel emptyPanel = new JPanel();
				emptyPanel.setBackground(Color.white);
				panel.add(this,  new GridBagConstraints(0,0,1,1,0.0,0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,2), 0 , 0));
				panel.add(new AltaLineColorPanel(item.getColor(), sel),  new GridBagConstraints(1,0,1,1,0.3,0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,2,0,0), 0 , 0));
				panel.add(emptyPanel,  new GridBagConstraints(2,0,1,1,0.1,0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0 , 0));
				return panel;
			}
			return this;
		}
	}

	/**
	 * The order matters: the tree must exist before createActions adds a listener to it, and
	 * createActions makes the actions, preview and chooser that makePanel lays out. refreshCtrl
	 * then sets the first enabled states.
	 */
	public AltaColorPanel(CeciliaAppl appl) {
		_appl = appl;
		makeTypeTree();
		createActions();
		makePanel();
		refreshCtrl();
	}

	/**
	 * Assumes the edited component is an AltaSystem; any other type fails this cast.
	 */
	public AltaSystem getAltaComponent() {
		return  (AltaSystem)super.getAltaComponent();
	}

	AltaColor getColors() {
		return getAltaComponent().getColors();
	}

	/**
	 * Replaces the whole model with one built from the new component's colours, and disables the
	 * inline chooser until a selection enables it.
	 */
	public void setComponent(AltaComponent currentComponent) {
		super.setComponent(currentComponent);
		_colorModel = new ColorTreeModel(new ColorTreeNode(getColors()));
		_colorTree.setModel(_colorModel);
		_basicColorChooser.setEnabled(false);

		// The root is hidden, so the first getNbrTypes rows are the type nodes. Expanding from the
		// last row up keeps the lower indexes valid, because each expansion only adds rows below
		// it; e.g. with 3 types it expands rows 2, 1 and then 0.
		for(int i=getColors().getNbrTypes()-1; i>=0; i--)
			_colorTree.expandRow(i);
	}

	/**
	 * Builds the layout: the tree and colour area in a split pane, then, for users who are not
	 * readers only, a toolbar of the three actions and the type editor panel.
	 */
	protected void makePanel() {
		JToolBar buttonPanel = new JToolBar();
		buttonPanel.setFloatable(false);
		buttonPanel.add(Box.createGlue());

		buttonPanel.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
		buttonPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		buttonPanel.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
		buttonPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		buttonPanel.add(_ctrlColor.createButton(CeciliaAction.BorderStyle.LIGHT));

		buttonPanel.add(Box.createGlue());
		
		JPanel typePanel = new JPanel(new GridBagLayout());
		typePanel.setBorder(BorderFactory.createEtchedBorder());

		typePanel.add(_typeSelector,  new GridBagConstraints(0,0,1,1,0.0,0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0 , 0));
		typePanel.add(_valueEnumTypeField,  new GridBagConstraints(1,0,1,1,1.0,0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0 , 0));
		// The enum field, predefined panel and interval panel share grid cell (1,0); only the one
		// matching _typeSelector is visible, starting with the enum field.
		typePanel.add(_predefinePanel,  new GridBagConstraints(1,0,1,1,1.0,0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0 , 0));
		typePanel.add(_intervalPanel,  new GridBagConstraints(1,0,1,1,1.0,0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0 , 0));

		_predefinePanel.setLayout(new GridBagLayout());
		_predefinePanel.add(_predefineType,  new GridBagConstraints(0,0,1,1,1.0,0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,5,0,2), 0 , 0));
		_predefinePanel.add(_selectPredefineType,  new GridBagConstraints(1,0,1,1,0.0,0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,2,0,5), 0 , 0));

		_intervalPanel.setLayout(new GridBagLayout());
		_intervalPanel.add(_minLabel,  new GridBagConstraints(0,0,1,1,0.0,0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,5,0,5), 0 , 0));
		_intervalPanel.add(_minValue,  new GridBagConstraints(1,0,1,1,0.5,0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,5,0,5), 0 , 0));
		_intervalPanel.add(_maxLabel,  new GridBagConstraints(2,0,1,1,0.0,0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,5,0,5), 0 , 0));
		_intervalPanel.add(_maxValue,  new GridBagConstraints(3,0,1,1,0.5,0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,5,0,5), 0 , 0));

		_minLabel.setForeground(Color.black);
		_maxLabel.setForeground(Color.black);

		_typeSelector.addItem("enum");
		_typeSelector.addItem(ResMsgVoc.getString("VOC_INTERVAL"));
		_typeSelector.addItem(ResMsgOcas.getString("OCAS_PREDEFINE"));
		
		_valueEnumTypeField.setVisible(true);
		_intervalPanel.setVisible(false);
		_predefinePanel.setVisible(false);
		
		_colorTree.setCellRenderer(new AltaTreeColorCellRenderer());
		_colorTree.expandRow(0);
		_colorTree.setRootVisible(false);
		_colorTree.setBackground(Color.white);
		_colorTree.setRowHeight(ResIcoAbstract.getIconSize());

		_previewPanel.setColor(Color.white);

		JPanel colorPanel = new JPanel(new GridBagLayout());
		colorPanel.add(_basicColorChooser, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(2,2,2,2), 0 , 0));
		colorPanel.add(_previewPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2,20,2,20), 0 , 0));

		_splitColor = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(_colorTree), colorPanel);

		setLayout(new GridBagLayout());
		add(_splitColor,  new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2,5,2,5), 0 , 0));
		// Readers get no add, delete or recolour buttons and no type editor; createActions also
		// makes their inline chooser read-only.
		if (!_appl.isReader()) {
			add(buttonPanel, new GridBagConstraints(0,1,1,1,1.0,0.0, 
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2,5,2,5),0,0));
			add(typePanel, new GridBagConstraints(0,2,1,1,1.0,0.0, 
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,5,2,5),0,0));
		}
	}
	/**
	 * Starts with the empty placeholder root; setComponent swaps in a real model later.
	 */
	protected void makeTypeTree() {
		ColorTreeModel model = new ColorTreeModel(new ColorTreeNode());
		_colorTree = new JTree(model);
	}

	/**
	 * Wires the listeners and builds the three actions, the preview panel and the inline chooser;
	 * the actions act on the current tree selection and the current component's AltaColor.
	 */
	protected void createActions() {
		_selectPredefineType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// If the field already names a folder under "TYPE_FAMILIES", the chooser opens
				// with it selected; on confirmation the field gets the chosen folder's reference
				// path.
				TypeDlgChooser dlg = getDlgChooser(SwingUtilities.getWindowAncestor(AltaColorPanel.this._selectPredefineType), AltaColorPanel.this._appl);
				DAOFolder daoFolder = _appl.getDAOFactory().createFolderDAO();
				DBFolder dbFolder = daoFolder.findFolder("TYPE_FAMILIES", _predefineType.getText());
				if (dbFolder != null) {
					dlg.setSelectFolder(dbFolder);
				}
				dlg.setVisible(true);
				if (dlg.getResult()) {
					dbFolder = dlg.getSelectFolder();
					if (dbFolder != null)
						_predefineType.setText(dbFolder.getRefPath());
				}
			}
		});

		// Shows only the editor for the chosen type kind.
		_typeSelector.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				switch (_typeSelector.getSelectedIndex()) {
				case 0 :
					_valueEnumTypeField.setVisible(true);
					_intervalPanel.setVisible(false);
					_predefinePanel.setVisible(false);
					break;
				case 1 :
					_valueEnumTypeField.setVisible(false);
					_intervalPanel.setVisible(true);
					_predefinePanel.setVisible(false);
					break;
				case 2 :
					_valueEnumTypeField.setVisible(false);
					_intervalPanel.setVisible(false);
					_predefinePanel.setVisible(true);
					break;
				}
			}
		});

		// Each selection change rebuilds the control states and preview from the new selection.
		_colorTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				refreshCtrl();
			}
		});

		_previewPanel = new PreviewColorPanel(true);
		_basicColorChooser = new ColorChooser();
		_basicColorChooser.setEditable(! _appl.isReader() );
		// Applies each inline chooser change at once to every selected item node, skipping any
		// other node. The tree, preview and modified flag are updated only when at least one item
		// changed.
		_basicColorChooser.addColorListener(new ColorChooser.ColorListener() {
			public void change(Color color) {
				TreePath[] treePath = _colorTree.getSelectionPaths();
				if (treePath == null || treePath.length == 0)
					return;
				boolean change = false;
				for (int i=0; i<treePath.length; i++) {
					ColorTreeNode node = (ColorTreeNode)treePath[i].getLastPathComponent();
					if (node.getLevel() != 2)
						continue;
					ColorMap.Item item = (ColorMap.Item) node.getObject();
					item.setColor(color);
					change = true;
				}
				if (change) {
					_colorTree.repaint();
					_previewPanel.setColor(color);
					getAltaComponent().setModified(true);
				}
			}
		});

		// Adds a colour mapping for the type described in the type editor. Nothing happens if
		// validation fails or findOrCreateColorMap returns null. Otherwise the type node is
		// inserted in sorted position, and dependency update times are refreshed for database
		// types.
		_ctrlAdd = new CeciliaAction(ResIcoCore.getImageIcon("BUT_ADD"), ResMsgVoc.getString("VOC_ADD"), ResMsgOcas.getString("COLOR_EDIT_ADD_TYPE")) {
			public void actionPerformed(ActionEvent e) {
				AltaType type = getValidateType();
				if (type == null)
					return;
				ColorMap colorMap = getColors().findOrCreateColorMap(type);
				if (colorMap == null)
					return;
				_colorModel.insert(colorMap);
				getAltaComponent().setModified(true);
				if (type instanceof DBType) {
					getAltaComponent().updateDependTimeUpdt(_appl.getDAOFactory(), getAltaComponent().getWorkingRelations());
				}
			}
		};

		// Deletes the selected type mappings; item nodes and boolean types are skipped, so boolean
		// mappings can never be deleted here.
		_ctrlDel = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DEL"), ResMsgVoc.getString("VOC_DELETE"), ResMsgOcas.getString("KEY_0756")) {
			public void actionPerformed(ActionEvent e) {
				TreePath[] treePath = _colorTree.getSelectionPaths();

				// Nodes are gathered before any removal so the selection array is fully read
				// first.
				List<ColorTreeNode> nodesToRemove = new ArrayList<ColorTreeNode>();
				if (treePath != null) {
					for (int i=0; i<treePath.length; i++) {
						ColorTreeNode node = (ColorTreeNode)treePath[i].getLastPathComponent();
						if (node.getLevel() !=1)
							continue;
						ColorMap colorMap = (ColorMap) node.getObject();
						if (colorMap.getType() instanceof AltaTypeBool)
							continue;
						nodesToRemove.add(node);
					}
				}

				if (nodesToRemove.size()>0) {
					boolean withDBType = false;
					for(int i=0; i<nodesToRemove.size(); i++) {
						ColorTreeNode node = nodesToRemove.get(i);
						ColorMap colorMap = (ColorMap) node.getObject();
						if (colorMap.getType() instanceof DBType) {
							withDBType = true;
						}

						// The data is removed first, then the tree node, in the order
						// ColorTreeModel.remove expects.
						getColors().removeColorMap(colorMap.getType());
						_colorModel.remove(node);
					}
					getAltaComponent().setModified(true);
					if (withDBType) {
						getAltaComponent().updateDependTimeUpdt(_appl.getDAOFactory(), getAltaComponent().getWorkingRelations());
					}
				}
			}
		};

		// Opens the colour dialog for the selected items and applies the confirmed colour to all
		// of them, then syncs the inline chooser and preview. It does nothing when no item nodes
		// are selected.
		_ctrlColor = new CeciliaAction(ResIcoCore.getImageIcon("PALETTE"), ResMsgVoc.getString("VOC_COLORS"), ResMsgOcas.getString("COLOR_EDIT_AFFECT")) {
			public void actionPerformed(ActionEvent e) {
				TreePath[] treePath = _colorTree.getSelectionPaths();
				if (treePath == null)
					return;
				Color firstColor = null;
				// Each item overwrites firstColor, so the dialog opens on the colour of the last
				// item in the selection array.
				for (int i=0; i<treePath.length; i++) {
					ColorTreeNode node = (ColorTreeNode)treePath[i].getLastPathComponent();
					if (node.getLevel() !=2)
						continue;
					firstColor = ((ColorMap.Item) node.getObject()).getColor();
				}

				if (firstColor != null) {
					DlgColor dlg = createColorDlg();
					dlg.getChooser().setColor(firstColor);
					dlg.setVisible(true);
					if (dlg.getResult()) {
						firstColor = dlg.getChooser().getColor();
						for (int i=0; i<treePath.length; i++) {
							ColorTreeNode node = (ColorTreeNode)treePath[i].getLastPathComponent();
							if (node.getLevel() !=2)
								continue;
							ColorMap.Item item = (ColorMap.Item)node.getObject();
							item.setColor(firstColor);
						}
						_colorTree.repaint();
						_basicColorChooser.setColor(firstColor);
						_previewPanel.setColor(firstColor);
						getAltaComponent().setModified(true);
					}
				}
			}
		};
	}

	/**
	 * Delete is enabled only when every selected node is a type node, and recolour and the inline
	 * chooser only when every selected node is an item node. The preview shows the shared colour
	 * of the selected items, or white when they differ or nothing is selected.
	 */
	protected void refreshCtrl() {
		TreePath[] treePath = _colorTree.getSelectionPaths();
		if (treePath != null) {
			boolean onlyType =true;
			boolean onlyColor = true;
			Color selectColor = null;
			boolean firstColor = false;
			// The loop stops early once the selection is known to be neither all types nor all
			// items.
			for(int i=0; (onlyType || onlyColor) && i<treePath.length; i++) {
				ColorTreeNode node = (ColorTreeNode) treePath[i].getLastPathComponent();
				if (onlyColor)
					if (node.getLevel() ==2) {
						if (!firstColor) {
							firstColor = true;
							selectColor = ((ColorMap.Item)node.getObject()).getColor();
						}
						else {
							Color currentColor = ((ColorMap.Item)node.getObject()).getColor(); 
							// Two items with different colours clear selectColor, e.g. red and
							// blue give null while red and red keep red.
							if (selectColor != null && !selectColor.equals(currentColor))
								selectColor = null;
						}
					}
					else
						onlyColor = false;
				if (onlyType)
					if (node.getLevel() !=1)
						onlyType = false;
			}
			_ctrlColor.setEnabled(onlyColor);
			_ctrlDel.setEnabled(onlyType);
			if (selectColor != null)
				_previewPanel.setColor(selectColor);
			else
				_previewPanel.setColor(Color.white);
			// A null colour is passed here when the selected items have no single shared colour.
			_basicColorChooser.setColor(selectColor);
			_basicColorChooser.setEnabled(onlyColor);
		}
		else {
			_ctrlColor.setEnabled(false);
			_ctrlDel.setEnabled(false);
			_previewPanel.setColor(Color.white);
			_basicColorChooser.setEnabled(false);
		}
	}

	/**
	 * Turns the type editor's contents into a new AltaType, or shows an error dialog and returns
	 * null. It also rejects a type that already has a colour map or that isValidType refuses.
	 */
	private AltaType getValidateType() {
		AltaType defaultType = null;
		String msgError = null;
		switch (_typeSelector.getSelectedIndex()) {
		case 0 :
			if ( _valueEnumTypeField.getText().equals( "" )) {
				msgError = ResMsgOcas.getString( "MODEL_EDIT_ERROR_NO_ENUM" );
				break;
			}
			if(  _valueEnumTypeField.getText().indexOf(" ") != -1) {
				msgError = ResMsgOcas.getString("MODEL_EDIT_ERROR_SPACE");
				break;
			}
			String convertEnumType = AltaTypeEnum.convertInEnumType( _valueEnumTypeField.getText() );
			if (convertEnumType == null) {
				msgError = ResMsgOcas.getString("TYPE_SPECIFY_ERROR");
				break;
			}
			defaultType = new AltaTypeEnum("{" + convertEnumType + "}");
			break;

		case 1 :
			// Both bounds start at Integer.MIN_VALUE, so a value that fails to parse fails the
			// negative checks below. If min fails, the max parse never runs.
			int minValue = Integer.MIN_VALUE;
			int maxValue = Integer.MIN_VALUE;
			try {
				minValue = Integer.parseInt(_minValue.getText());
				maxValue = Integer.parseInt(_maxValue.getText());
			} catch (NumberFormatException e) {
			}

			// Both bounds must be non-negative and min strictly below max: "0" and "5" give a
			// bound of 0..5, while "3" and "3" are rejected.
			if (minValue < 0) {
				msgError = ResMsgOcas.getString("MODEL_EDIT_ERROR_MIN");
				break;
			}

			if (maxValue < 0) {
				msgError = ResMsgOcas.getString("MODEL_EDIT_ERROR_MAX");
				break;
			}

			if (minValue >= maxValue) {
				msgError = ResMsgOcas.getString("MODEL_EDIT_ERROR_MAXMIN_2");
				break;
			}
			defaultType = new AltaTypeBound(minValue, maxValue);
			break;

		case 2 :
			defaultType = AltaTypeParser.getType(_predefineType.getText(), _appl.getDAOFactory());
			if (defaultType == null) {
				msgError = ResMsgOcas.getString("TYPE_SPECIFY_DOES_NOT_EXIST");
				break;
			}
			break;

		}

		// The duplicate check comes before isValidType, so an existing type reports TYPE_EXIST
		// even if it would also be invalid.
		if (msgError == null) {
			if (getColors().getColorMap(defaultType) != null)
				msgError = ResMsgOcas.getString("TYPE_EXIST");
			else
			if (getColors().isValidType(defaultType))
				return defaultType;
			else
				msgError = ResMsgOcas.getString("TYPE_STRUCT_NO_DEFINE_COLOR");
		}
		if (msgError != null) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), 
				msgError,
				ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
		}
		return null;
	}
	

	/**
	 * Colour dialog created once by createColorDlg and reused for every later recolour on this
	 * panel.
	 */
	private DlgColor _colorDlg = null;

	/**
	 * Dialog around a given JColorChooser with the standard button panel; verifyParameters accepts
	 * any choice, and callers read the chosen colour through getChooser after a positive result.
	 */
	public static class DlgColor extends JDialogCecilia {
		JColorChooser _colorChooser;

		public DlgColor(Window win, JColorChooser colorChooser) {
			super(win, true);
			setTitle(ResMsgOcas.getString("TITLE_COLOR_TYPE"));
			ImageIcon icon = ResIcoCore.getImageIcon("PALETTE");
			setIconImage(icon.getImage());

			_colorChooser = colorChooser;
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(colorChooser, BorderLayout.CENTER);
			getContentPane().add(createButPanel(),  BorderLayout.SOUTH);
			init();
			pack();
		}

		protected boolean verifyParameters() {
			return true;
		}

		public JColorChooser getChooser() {
			return _colorChooser;
		}
	}

	/**
	 * On first use, builds a chooser that keeps only the first of its default chooser panels and
	 * uses a PreviewColorPanel as its preview. The dialog's parent window and position are fixed
	 * at this first call.
	 */
	private synchronized DlgColor createColorDlg() {
		if (_colorDlg == null) {
			final JColorChooser chooser = new JColorChooser();
			final PreviewColorPanel	previewChooser = new PreviewColorPanel(false);
			AbstractColorChooserPanel[] tabColorPanel = chooser.getChooserPanels();
			// The panels are removed by the references saved in tabColorPanel, so the chooser must
			// have at least three default panels.
			chooser.removeChooserPanel(tabColorPanel[2]);
			chooser.removeChooserPanel(tabColorPanel[1]);
			chooser.setPreviewPanel(previewChooser);
			// Keeps the custom preview in step with every colour change in the chooser.
			chooser.getSelectionModel().addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					previewChooser.setColor(chooser.getColor());
				}
			});

			_colorDlg = new DlgColor(SwingUtilities.getWindowAncestor(this), chooser);
			_colorDlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
		}
		return _colorDlg;
	}
  
  /**
   * Rebuilds the type kind labels in the current language and restores the earlier index, so the
   * visible editor still matches the selection.
   */
  public void updateLangage() {
    int type = _typeSelector.getSelectedIndex();
    _typeSelector.removeAllItems();
	  _typeSelector.addItem("enum");
    _typeSelector.addItem(ResMsgVoc.getString("VOC_INTERVAL"));
    _typeSelector.addItem(ResMsgOcas.getString("OCAS_PREDEFINE"));
    _typeSelector.setSelectedIndex(type);
  }
  
  /**
   * Takes focus and, if the tree side is under 150 pixels wide, moves the divider to a quarter of
   * the split pane's width.
   */
  public void focusTreatment() {
	  requestFocus();
	  if (_splitColor.getDividerLocation() < 150) {
		  _splitColor.setDividerLocation(.25);
	  }
  }  
}
