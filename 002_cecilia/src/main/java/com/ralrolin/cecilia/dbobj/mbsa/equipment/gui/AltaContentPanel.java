/*
 * Shows an equipment's graph content in a zoomable, read-only panel that has a status field, a
 * layers button and a label-mode combo box. make() builds the actions, the view, the scroll pane
 * and the layout. setComponent then loads the component's content into the view. Hover events from
 * the view arrive in changeHitGraph, which writes a sheet/index header and a tooltip into the
 * status field. While the panel is active, it plugs select-all and copy into the shared GUI
 * actions and enables them from the current selection. Copy renders the selected graphs into an
 * enlarged image and puts it on the system clipboard.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.action.CThread;
import com.ralrolin.cecilia.core.cecilia.action.UndoItem;
import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.CaptureAction;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeEditable;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.AltaEditWithZoomPanel;
import com.ralrolin.cecilia.dbobj.mbsa.component.pref.AltaContentDisplayPreferencies;
import com.ralrolin.cecilia.dbobj.mbsa.component.pref.AltaContentDisplayPreferencies.LinkDisplay;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContainer;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContent;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContext;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContext.PolicyLabel;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaNode;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdSheetsModify;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class AltaContentPanel extends AltaEditWithZoomPanel
									   implements AltaContentView.AltaHitGraphListener {

	public static final String PROP_INFO_WITH_INDEX = "cecilia.mbsa.content.InfoMsgWithIndex";
	/**
	 * Boolean.getBoolean reads the JVM system property once, when the panel is built; it is true
	 * only when the property is set to "true" (case-insensitive), and then hover messages include
	 * each graph's position inside its container.
	 */
	private boolean _bInfoWithIndex = Boolean.getBoolean(PROP_INFO_WITH_INDEX);
	
	private CeciliaAppl _appl;
	
	protected CeciliaAction _actionEdit;
	protected AbstractAction _actionCopy;
	
	protected AltaContentView _contentView;
	private JTextField _message;
	private JButton    _sheetButton;
	private AlgaSheetsDlg _sheetDlg;
	private JComboBox _displayMode;
	
	/**
	 * Constructor.
	 * @param appl the application responsible for the content panel
	 */
	public AltaContentPanel(CeciliaAppl appl) { 
		super(appl);
		_appl = appl;
	}
	
	public CeciliaAppl getAppl() {
		return _appl;
	}
	
	public AltaEquipment getAltaComponent() {
	    return (AltaEquipment) _currentComponent;
	}

	/**
	 * Method which tells if the panel is read-only.
	 * @return true if the panel is read only
	 */
	protected boolean isReadOnly() {
		// The layers button passes this value to OCmdSheetsModify, so a subclass that overrides it
		// changes how the sheets dialog behaves.
		return true;
	}
	
	protected AlgaContext createContext() {
		AlgaContext context = new AlgaContext();
		context.setPaintingPort(true);
		context.setPrinting(false);
		// NODE is also the combo box entry at index 1, which make() selects, so the combo and the
		// context start out agreeing.
		context.setPolicyLabel(PolicyLabel.NODE);
		
		return context;
	}

	public void changePreferencies(Preferencies prefs) {

		// The two option groups are handled independently; when either is missing, its settings
		// stay as they were. This reads _contentView, so it must not run before the view has been
		// created.
		PluginWithOptions opts = prefs.getOptions(GeneralTextPreferencies.PREF_KEY);
		if (opts != null && opts instanceof GeneralTextPreferencies) {
			GeneralTextPreferencies gpref = (GeneralTextPreferencies)opts;
			AlgaContext context = _contentView.getContext();
			context.setDefaultFontName(gpref.getFontType().toString());
			context.setDefaultFontSize(gpref.getFontSize());
			// PLAIN is 0 and BOLD is 1, so the style is 0 or 1.
			context.setDefaultFontType(Font.PLAIN+((gpref.getFontBold())?Font.BOLD:0));
			// Only the font change posts a repaint to the event dispatch thread; the port and link
			// settings below take effect on the next repaint.
			EventQueue.invokeLater(new Runnable() {
			    public void run() {
		    		_contentView.repaint();
				}});
		}

		PluginWithOptions optsContent = prefs.getOptions(AltaContentDisplayPreferencies.PREF_KEY);
		if (optsContent != null && optsContent instanceof AltaContentDisplayPreferencies) {
		    AltaContentDisplayPreferencies contPref = (AltaContentDisplayPreferencies)optsContent;
			AlgaContext context = _contentView.getContext();
			context.setPaintingPort(contPref.getPref("displayPorts").isSelected());
			LinkDisplay display = contPref.getLinkDisplayOptions();
			context.setLinkDisplay(display);
		}	
	}

	public void setModified(boolean value) { }
	
	protected AltaContentView createContentView() {
		return new AltaContentView(createContext());
	}
	
	public void make() {
		_actionEdit = new CeciliaAction(ResIcoCore.getImageIcon("BUT_EDIT"),
											   		ResMsgVoc.getString("VOC_EDIT")) {
			public void actionPerformed(ActionEvent e) { doEdit(); }
		};
		_actionCopy = new AbstractAction() {
			public void actionPerformed(ActionEvent e) { doCopy(); }	
		};
		// The view must exist before changePreferencies reads its context and before the zoom
		// decorator creates the scroll pane.
		_contentView = createContentView();
		changePreferencies(getAppl().getPreferencies()); 
		_scrollView = _zoomDecorator.createScrollPane();
		
		_message = new JTextField("");
		_message.setEditable(false);
		// Hover hits on the view come back to changeHitGraph, which writes into the same message
		// field.
		_contentView.addAltaHitGraphListener(this);
		_contentView.setMessageField(_message);
		
		_sheetButton = new JButton(ResMsgVoc.getString("VOC_LAYERS"));
		_sheetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
		      // Does nothing while no component is loaded; the dialog is created on the first
		      // click, with the button's window as parent, and reused afterwards.
		      if (_currentComponent == null) return;
		      if (_sheetDlg == null) {
		    	  _sheetDlg = new AlgaSheetsDlg(SwingUtilities.getWindowAncestor(_sheetButton));
			  }
		      OCmdSheetsModify cmd = new OCmdSheetsModify(getAppl(), AltaContentPanel.this, _sheetDlg, isReadOnly());
		      cmd.realiseDo();
			}
		});
		
		JLabel lblDisplay = new JLabel(ResMsgVoc.getString("VOC_DISPLAY"));
		lblDisplay.setForeground(Color.black);
		_displayMode = new JComboBox();
		_displayMode.addItem(PolicyLabel.NONE);
		_displayMode.addItem(PolicyLabel.NODE);
		_displayMode.addItem(PolicyLabel.LINK);
		_displayMode.addItem(PolicyLabel.ALL);
		_displayMode.setSelectedIndex(1);
		_displayMode.setEditable(false);
		_displayMode.setRenderer(new PolicyLabel.SpecificListCellRenderer());
		_displayMode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PolicyLabel policy = (PolicyLabel)_displayMode.getSelectedItem();
				// Repaints only when the chosen policy differs from the context's current one.
				if (policy != null && !policy.equals(_contentView.getContext().getPolicyLabel())) {
					_contentView.getContext().setPolicyLabel(policy);
					_contentView.repaint();
				}
			}
		});
		
		setLayout(new GridBagLayout());
		add(_scrollView      ,new GridBagConstraints(0, 0, 5, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10,10,2,10), 0, 0));
		add(_message       ,new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL ,new Insets(2,10,10,2), 0, 0));
		add(_sheetButton      ,new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE ,new Insets(2,5,10,10), 0, 0));
		add(lblDisplay,new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE ,new Insets(2,5,10,10), 0, 0));
		add(_displayMode,new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE ,new Insets(2,5,10,10), 0, 0));
	}
	
	public void changeHitGraph(AlgaGraph graph, int x, int y) {
		// A null graph means nothing is hit, so the message is cleared.
		if (graph == null) {
			_message.setText("");
			return;
		}

		StringBuilder buffer = new StringBuilder();
		// The header is followed by one space only when it is non-empty. For example, without
		// index mode, a graph on sheet number 2 yields "[2] " plus its tooltip; with index mode,
		// the third graph of that sheet yields "[2,3] ".
		changeHitGraph_getHeader_rec(buffer, graph);
		if (buffer.length() > 0) buffer.append(" ");
		buffer.append(graph.getTooltip(getAltaComponent(), x, y));
		_message.setText(buffer.toString());
	}
	
	/**
	 * Recurses to the root first, so the outermost container is written first; each container is
	 * passed on as a graph to reach its own parent. In index mode each level adds its 1-based
	 * position, prefixed by the sheet number when the container is a sheet, and a level is skipped
	 * if indexOf is negative. Otherwise only sheet levels add "[number]".
	 */
	private void changeHitGraph_getHeader_rec(StringBuilder buffer, AlgaGraph graph) {
		AlgaContainer container = graph.getParent();
		if (container != null) {
			changeHitGraph_getHeader_rec(buffer, container);
			if (_bInfoWithIndex) {
				int idx = container.indexOf(graph);
				if (idx >= 0) {
					buffer.append("[");
					if (container instanceof AlgaSheet) buffer.append(((AlgaSheet)container).getNumber()).append(",");
					buffer.append(idx+1).append("]");
				}
			} else {
				if (container instanceof AlgaSheet) buffer.append("[").append(((AlgaSheet)container).getNumber()).append("]");
			}
		}
	}

	public void setComponent(AltaComponent currentComponent) {
		// The superclass records the component first, because refreshContent reads it through
		// getAltaComponent.
		super.setComponent(currentComponent);
		refreshContent();
	}

	protected AlgaContent getContent() {
	    // Requires the current component to be an AltaEquipment; another type fails in the cast.
	    return getAltaComponent().getContent();
	}
	
	public void refreshContent() {
		AlgaContent content = getContent();
        // Sizes are computed with this panel's graphics before the view receives the content.
        content.computeSize(getGraphics());
		_contentView.setContent(content);
        repaint();
	}
	
	class SelectAllThread extends CThread {
		
		public SelectAllThread(Component c) {
			super(c);
		}

		/**
		 * Graphs on visible sheets become selected and graphs on hidden sheets are deselected, so
		 * select-all never leaves hidden items selected. Afterwards the view repaints and fires a
		 * selection change.
		 */
		protected void firstDo() {
			List<AlgaSheet> sheets = getContent().getSheets();
			for (int i = sheets.size()-1; i >= 0 ; i--) {
				AlgaSheet sheet =  sheets.get(i);
				boolean select = sheet.isVisible();
    			for (AlgaGraph graph : sheet.getGraphs()) {
    				graph.setSelected(select);
    			}
			}
			_contentView.repaint();
			_contentView.fireChangeSelect();
		}
	};
	
	/** Action Select All **/
	AbstractAction _actionSelectAll = new AbstractAction() {

		public void actionPerformed(ActionEvent e) {
			CThread cmd = new SelectAllThread(AltaContentPanel.this);
			cmd.realiseDo();
		}
	};	

	public void toDoWhenDeActivated() {
		// This panel's delegates are removed and the shared actions disabled, so another panel can
		// take them over.
		_gui.getDelegateAction("SELECTALL").delDelegate(_actionSelectAll).setEnabled(false);
		_gui.getDelegateAction("COPY").delDelegate(_actionCopy).setEnabled(false);		
		super.toDoWhenDeActivated();
	}
	
	public void toDoWhenActivated() {
		_gui.getDelegateAction("SELECTALL").addDelegate(_actionSelectAll);

		_gui.getDelegateAction("COPY").addDelegate(_actionCopy);
		
		super.toDoWhenActivated();
		// Sets the enabled state of the delegates just added.
		refreshActions();
	}
	
	/** Action Refresh */
	public final void doRefreshActions() {
	    // Skips the refresh when the panel sits in an internal frame that is not selected, or in a
	    // tab that is not showing.
	    Container parent = SwingUtilities.getAncestorOfClass(JInternalFrame.class, this);
	    if (parent != null && parent instanceof JInternalFrame && !((JInternalFrame)parent).isSelected()) return;
	    parent = SwingUtilities.getAncestorOfClass(JTabbedPane.class, this);
	    if (parent != null && parent instanceof JTabbedPane && ((JTabbedPane)parent).getSelectedComponent() != this) return;
        refreshActions();
	}

	/**
	 * Only visible sheets are counted. Copy is enabled when at least one graph is selected, and
	 * select-all when at least one is not; for example, with three graphs all selected, copy is on
	 * and select-all is off.
	 */
	protected void refreshActions() {
		int nbrSelect = 0;
		int nbrUnSelect = 0;

		List<AlgaSheet> sheets = getContent().getSheets();
		for (int i = sheets.size()-1; i >= 0 ; i--) {
			AlgaSheet sheet =  sheets.get(i);
			if (sheet.isVisible()) {
				for (AlgaGraph graph : sheet.getGraphs()) {
					if (graph.isSelected()) nbrSelect++;
					else nbrUnSelect++;
				}
			}
		}
		_gui.getDelegateAction("COPY").setEnabled(_actionCopy, nbrSelect > 0);
		_gui.getDelegateAction("SELECTALL").setEnabled(_actionSelectAll, nbrUnSelect > 0);
	}
	
	public AltaContentView getView() {
		return _contentView;
	}
	
	/**
	 * The view's size before the refresh is compared with its preferred size after it; the scroll
	 * pane is only updated when they differ, and raz is passed to the decorator unchanged.
	 */
	public void refreshScroll(boolean raz) {
		Dimension currentSize = _contentView.getSize();
		refreshContent();			
        
      Dimension preferrSize = _contentView.getPreferredSize();
		if (currentSize.equals(preferrSize)) return;

		_contentView.setSize(preferrSize);
		_zoomDecorator.refreshScroll(raz);
	}
	
	public double getZoom() {
		return _contentView.getZoom();
	}
	
	public void setZoom(double value) {
		_contentView.setZoom(value);
	}

	
	protected boolean editOnlyReadOnly() { return false; }
	
	/**
	 * do edit
	 */
	protected boolean doEdit() {	
		// Only a selected node can be edited. The result is true for a node even when no folder
		// tree exists for its family, and false otherwise, including when nothing is selected.
		AlgaGraph grf = getContent().getSelectedGraph();
		if (grf != null
				&& grf instanceof AlgaNode) {
			AltaSub sub = ((AlgaNode) grf).getLogical();
			DBFolder dbFolder = sub.getNode().getDBFolder();
			DBFolderTreeEditable tree = getAppl().getTopWindow().getFolders().getTree(
					dbFolder.getFamily());
			if (tree != null) {
				tree.edit(dbFolder, editOnlyReadOnly());
			}	
			return true;
		}
		return false;
	}
	
	/**
	 * Scale factor for the clipboard image: each content unit becomes 4 pixels.
	 */
	private static int ZOOM_CLIBOARD = 4;
	/**
	 * copy selection en system clipboard
	 */
	
	protected boolean transfertImageToClipboard() {
		// Builds the bounding box of the selected graphs on visible sheets, in content
		// coordinates; this first 100x100 image only supplies a Graphics2D for getBounds.
		int tl_y = Integer.MAX_VALUE;
		int tl_x = Integer.MAX_VALUE;
		int br_y = 0;
		int br_x = 0;
	    BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
	    Graphics2D g = (Graphics2D) image.getGraphics();
	    ArrayList<AlgaGraph> selectedGraphs = new ArrayList<AlgaGraph>();
		List<AlgaSheet> sheets = getContent().getSheets();
		for (int i = sheets.size()-1; i >= 0 ; i--) {
			AlgaSheet sheet =  sheets.get(i);
			if (sheet.isVisible()) {
				for (AlgaGraph graph : sheet.getGraphs()) {
					if (!graph.isSelected()) continue;
					Rectangle rect = graph.getBounds(g);
					if (rect.x < tl_x) tl_x = rect.x;
					if (rect.y < tl_y) tl_y = rect.y;
					if (rect.x+rect.width > br_x)  br_x = rect.x + rect.width;
					if (rect.y+rect.height > br_y) br_y = rect.y + rect.height;
					selectedGraphs.add(graph);
				}
			}
		}

		// Returns false without touching the clipboard when nothing visible is selected.
		if ( selectedGraphs.isEmpty()) return false;
		// Adds a 10-unit margin on each side, then scales. For example, a box from (30,40) to
		// (130,90) gives 480x280 pixels, and translating by (-20,-30) puts its top-left corner at
		// (10,10), which is pixel (40,40).
		int width = (br_x - tl_x + 20) * ZOOM_CLIBOARD;
		int height = (br_y - tl_y + 20) * ZOOM_CLIBOARD;

		image =    new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		g = (Graphics2D) image.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.scale(ZOOM_CLIBOARD, ZOOM_CLIBOARD);
		g.translate(-tl_x+10, -tl_y+10);
		AlgaContext context = getView().getContext();
		// Printing mode is on only while painting, and the finally block restores the previous
		// flag even if a paint throws.
		boolean oldValue = context.isPrinting();
		try {
			context.setPrinting(true);
			// Graphs were collected from the last sheet to the first, so painting in reverse draws
			// the first sheet's graphs first and later sheets on top.
			for (int i = selectedGraphs.size()-1; i >= 0; i--) {
				AlgaGraph grf = selectedGraphs.get(i);
				grf.paint(g, context);
			}
		}  finally { 
			context.setPrinting(oldValue);
		}

		final CaptureAction.TransferableImage transferableImage = new CaptureAction.TransferableImage( image );
		// The clipboard is set on a separate thread. The method returns true before the copy
		// completes, and failures are only printed.
		new Thread("System Clipboard") {
			public void run() {
				try {
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferableImage, null);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} }.start();
		
		return true;
	}
	
	/**
	 * copy selection en system clipboard
	 */
	protected boolean doCopy() {	
	    return transfertImageToClipboard();
	}
	
	/**
	 * Undo items are discarded because nothing in this panel records history.
	 */
	public void addHisto(UndoItem cmd) {
		/* do nothing */
	}

	/**
	 * Get selection rectangle.
	 * @return selection rectangle
	 */
	public Rectangle getSelectionRect(){
// renvoyer le clipArea
		Rectangle rectSelectedGraphs = getContent().getClipArea();

		// With no clip area there is nothing to report. Otherwise each field is multiplied by the
		// zoom and truncated; for example, (10,20,50,30) at zoom 1.5 becomes (15,30,75,45).
		if (rectSelectedGraphs == null) {
			return null;
		}
		double zoom = getZoom();
		double rectXZoomed = rectSelectedGraphs.getX() * zoom;
		double rectYZoomed = rectSelectedGraphs.getY() *zoom;
		double rectXMaxZoomed = rectSelectedGraphs.getWidth() * zoom;
		double rectYMaxZoomed = rectSelectedGraphs.getHeight() * zoom ;
		return new Rectangle((int)rectXZoomed, (int)rectYZoomed, (int) rectXMaxZoomed, (int) rectYMaxZoomed);

	}

	/**
	 * Get content view.
	 * @return view contained in the view port
	 */
	public JComponent getContentView(){
		return _contentView;
	}

}
