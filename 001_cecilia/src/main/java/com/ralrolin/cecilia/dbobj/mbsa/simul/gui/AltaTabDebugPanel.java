/*
 * Shows a placeholder label while it holds no tabs and a JTabbedPane with scrolling tabs once it
 * holds at least one. Every add and remove on the tabbed pane calls switchView, which swaps the
 * label and the tabs, and an empty panel reports a zero preferred size. A TabbedDragDropListener
 * built for this panel gets drag gestures from the tabs and drops on both the tabs and the label,
 * so an empty panel still takes drops. saveInfo and readInfo store and rebuild the tab list in a
 * string map under a key prefix, and the nested classes and main build a four-panel test window.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import com.ralrolin.cecilia.dbobj.mbsa.simul.CentralizedStepper;
import com.ralrolin.cecilia.dbobj.mbsa.simul.ResMsgSimul;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class AltaTabDebugPanel extends JPanel {
	JTabbedPane _tab;
	JLabel _lbl = new JLabel(ResMsgSimul.getString("PAN_EMPTY"));
	/**
	 * Tracks whether the label, not the tab pane, is the panel's current child, so switchView
	 * swaps only when the tab count crosses zero.
	 */
	boolean _lblIsVisible;
	JPopupMenu _popupMenu;
	public AltaTabDebugPanel () {
		super(new BorderLayout());
		add(_lbl, BorderLayout.CENTER);
		_lblIsVisible = true;
		// Each override that adds or removes a tab calls switchView right after, so adds and
		// removes made directly on the pane, such as by drag and drop, still keep the label and
		// the tabs in step.
		_tab = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT) {
			@Override
			public void removeTabAt(int index) {
				super.removeTabAt(index);
				switchView();
			}
			@Override
			public void addTab (String title, Component component) {
				super.addTab(title, component);
				switchView();
			}
			@Override
			public void addTab(String title, Icon icon, Component component) {
				super.addTab(title, icon, component);
				switchView();
			}
			@Override
			public void addTab(String title,Icon icon,Component component,String tip) {
				super.addTab(title, icon, component, tip);
				switchView();
			}
		}
		;
		TabbedDragDropListener dragNDrop = new TabbedDragDropListener(this);
		DragSource dragSource = DragSource.getDefaultDragSource();
		dragSource.createDefaultDragGestureRecognizer(_tab, DnDConstants.ACTION_MOVE, dragNDrop);
		new DropTarget(_tab, dragNDrop);
		// The label is a drop target too, since it is what an empty panel shows.
		new DropTarget(_lbl, dragNDrop);
	}

	/**
	 * Sets the menu on both children so it pops up whether or not the panel has tabs.
	 */
	public void setPopupMenu(JPopupMenu menu) {
		_popupMenu = menu;
		_lbl.setComponentPopupMenu(_popupMenu);
		_tab.setComponentPopupMenu(_popupMenu);
	}

	/**
	 * A zero size lets a surrounding split pane give an empty panel no room.
	 */
	@Override
	public Dimension getPreferredSize() {
		if (_tab.getTabCount() == 0)
			return new Dimension(0, 0);
		return super.getPreferredSize();
	}
	/**
	 * Does nothing while the child on show already matches the tab count, and revalidates and
	 * repaints only after a swap.
	 */
	private void switchView() {
		if (_tab.getTabCount() == 0) {
			if (!_lblIsVisible) {
				remove(_tab);
				add(_lbl, BorderLayout.CENTER);
				_lblIsVisible = true;
				revalidate();
				repaint();
			}
		} else
			if (_lblIsVisible) {
				remove(_lbl);
				_lblIsVisible = false;
				add(_tab, BorderLayout.CENTER);
				revalidate();
				repaint();
			}
	}

	public void addTab(TabInfo tabInfo, Component c) {
		String title = tabInfo.getTitle();
		Icon icon = tabInfo.getIcon();
		String tip = tabInfo.getToolTip();
		_tab.addTab(title, icon, c, tip);
	}
	/**
	 * A component not in this panel gives index -1 and is ignored.
	 */
	public void removeTab(Component c) {
		 int idx = _tab.indexOfComponent(c);
		 if (idx >= 0)
			 _tab.removeTabAt(idx);
	}
	public int getTabCount() {
		return _tab.getTabCount();
	}

	public void setSelectedComponent(Component c) {
		_tab.setSelectedComponent(c);
	}
	/**
	 * Only tabs whose component is a TabInfoAccessor are saved, with contiguous keys: with three
	 * tabs where the middle one is not, the keys are prefix.0 and prefix.1 and prefix.size is 2.
	 * Each key holds the tab's code, and the tab saves its own data under that key as prefix.
	 */
	void saveInfo(Map<String, String> saveMap, String prefix) {
		int size = _tab.getTabCount();
		int cpt = 0;
		for (int i = 0; i< _tab.getTabCount(); i++) {
			Component c = _tab.getComponentAt(i);
			if (c instanceof TabInfoAccessor) {
				TabInfo tinf = ((TabInfoAccessor) c).getTabInfo();
				String key = prefix+"."+Integer.toString(cpt++);
				saveMap.put(key, tinf.getCode());
				tinf.saveInfo(saveMap, key);
			} else
				size--;
		}
		saveMap.put(prefix+".size", Integer.toString(size));
	}

	/**
	 * Nothing is rebuilt when the size entry is missing, and an index whose code is missing is
	 * skipped, leaving later indexes to be read as usual.
	 */
	void readInfo(Map<String, String> config, String prefix, AltaDebugFrame debugFrame) {
		Integer size = debugFrame.readInteger(config, prefix+".size");
		if (size == null)
			return;
		for (int i = 0; i< size.intValue(); i++) {
			String key = prefix+"."+Integer.toString(i);
			String code = config.get(key);
			if (code == null)
				continue;
			// Rebuilding each tab is handed to the frame together with this panel.
			debugFrame.createComponent(config, key, code, this);
		}
	}

//////////////////////////////////////////////////////
// Pour les tests possible
//////////////////////////////////////////////////////

	static class TabInfoTextArea extends TabInfo {
		String _title;
		TabInfoTextArea(String title) { _title = title ; }
		/**
		 * This code and createComponent ignore the stepper and config, so main passes nulls.
		 */
		public String getCode() { return "txt"; /* Pour les tests seulement */ }
		public String getTitle() { return _title; }
		public Component createComponent (CentralizedStepper stepper, Map<String,String> config, String prefix) {
			return new TabTextArea(this);
		}

	}
	static class TabTextArea extends JPanel implements TabInfoAccessor {
		TabInfoTextArea _tinf;
		TabTextArea(TabInfoTextArea tinf) {
			super(new BorderLayout());
			add(new JLabel("title"), BorderLayout.NORTH);
			add(new JScrollPane(new JTextArea(10,30)));
			_tinf = tinf;
		}
		public TabInfo getTabInfo() { return _tinf; }
	}
	/**
	 * Builds two rows of two panels in nested split panes, each split sharing space evenly, and
	 * leaves the bottom-right panel empty so it shows its label.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame("Test de Drag'n Drop");

		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.add(new JMenuItem("Il fait beau"));
		popupMenu.add(new JMenuItem("aujourd'hui"));
		popupMenu.add(new JSeparator());
		popupMenu.add(new JMenuItem("Ok"));
		AltaTabDebugPanel _topLeft = new AltaTabDebugPanel();
		TabInfoTextArea tita = new TabInfoTextArea("TopLeft-1");
		_topLeft.addTab(tita, tita.createComponent(null, null, null));
		tita = new TabInfoTextArea("TopLeft-2");
		_topLeft.addTab(tita, tita.createComponent(null, null, null));
		_topLeft._popupMenu = popupMenu;
		AltaTabDebugPanel _topRight = new AltaTabDebugPanel();
		tita = new TabInfoTextArea("TopRight-1");
		_topRight.addTab(tita, tita.createComponent(null, null, null));
		AltaTabDebugPanel _bottomLeft  = new AltaTabDebugPanel();
		tita = new TabInfoTextArea("BottomLeft-1");
		_bottomLeft.addTab(tita, tita.createComponent(null, null, null));
		tita = new TabInfoTextArea("BottomLeft-2");
		_bottomLeft.addTab(tita, tita.createComponent(null, null, null));
		AltaTabDebugPanel _bottomRight = new AltaTabDebugPanel();
		_bottomRight._popupMenu = popupMenu;

		JSplitPane top = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _topLeft, _topRight);
		top.setOneTouchExpandable(true);
		top.setResizeWeight(0.5d);
		JSplitPane bottom = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _bottomLeft, _bottomRight);
		bottom.setOneTouchExpandable(true);
		bottom.setResizeWeight(0.5d);
		JSplitPane root = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, bottom);
		root.setOneTouchExpandable(true);
		root.setResizeWeight(0.5d);

		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(root, BorderLayout.CENTER);

		frame.setSize(450, 450);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setVisible(true);

	}

}
