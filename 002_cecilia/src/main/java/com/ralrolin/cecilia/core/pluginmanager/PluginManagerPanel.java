/*
 * Swing panel for managing plugins in a host application. It adds and removes plugin jars, defines
 * named actions for action plugins, and places those actions as buttons, menu items, menus and
 * separators on the host's live toolbars and menu bar. Tree selections and buttons drive changes
 * through PluginManager, which saves them with write, and through ExtendedPlugable, whose
 * pluginChange usually follows a change. The items tab shows copies of the host's menu bar and
 * toolbars rather than the live components, so each item edit updates both the copy in the tree
 * and the live container. _map_Component_Descriptor links live plugin components to their
 * descriptors, and container paths are semicolon-joined component names that getContainerPath
 * builds and getPluginMenu resolves.
 */
package com.ralrolin.cecilia.core.pluginmanager;

import com.ralrolin.cecilia.core.cecilia.action.CThread;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.plugin.PluginMStepper;
import com.ralrolin.cecilia.core.plugin.PluginMTranslate;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipFile;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Acts as the PostProcessStoreChangeListener of its own post-process tab, so any store change made
 * there is written through PluginManager.
 */
public class PluginManagerPanel extends JPanel implements PostProcessStoreChangeListener {
  private static final Logger _LOG = Logger.getLogger(PluginManagerPanel.class
      .getPackage().getName());

  /**
   * Source of plugins, descriptors, actions and attachable components, and the owner of
   * persistence through write().
   */
  private PluginManager _pluginManager;

  /**
   * Host that exposes the live menu bar, the named toolbars and the window that plugin components
   * are attached to.
   */
  private ExtendedPlugable _plugable;

  // maps attached components to their descriptors
  private Map _map_Component_Descriptor = new HashMap();

  private JButton _bClose = new JButton(Messages.getString("PluginManagerPanel.0")); //$NON-NLS-1$

  /**
   * Three-level tree built by makePluginTree: jar nodes, then plugin type nodes, then plugin
   * nodes, under a hidden root.
   */
  private JTree _pluginTree;

  private JButton _bAddJar = new JButton(Messages.getString("PluginManagerPanel.1")); //$NON-NLS-1$

  private JButton _bRemoveJar = new JButton(Messages.getString("PluginManagerPanel.2")); //$NON-NLS-1$

  private JButton _bRefreshJar = new JButton(Messages.getString("Refresh"));

  private JLabel _lblPluginName = new JLabel(Messages
      .getString("PluginManagerPanel.3")); //$NON-NLS-1$

  private JLabel _lblPluginClassName = new JLabel(Messages
      .getString("PluginManagerPanel.4")); //$NON-NLS-1$

  private JTextField _tfPluginName = new JTextField();

  private JTextField _tfPluginClassName = new JTextField();

  private JLabel _lblPluginDescription = new JLabel(Messages
      .getString("PluginManagerPanel.5")); //$NON-NLS-1$

  private JTextArea _taPluginDescription = new JTextArea(5, 0);

  /**
   * Tab indices follow the addTab order in makeTopPanel; index 1 is the actions tab, which the
   * plugin tree listener disables and re-enables.
   */
  private JTabbedPane _tabbedPane;

  /**
   * Flat tree whose hidden root holds one child per PluginAction of the plugin in
   * _currentPluginDescripor; updateActionTree rebuilds it.
   */
  private JTree _treeAction;

  private JButton _bAddAction = new JButton(Messages
      .getString("PluginManagerPanel.1")); //$NON-NLS-1$

  private JButton _bRemoveAction = new JButton(Messages
      .getString("PluginManagerPanel.2")); //$NON-NLS-1$

  private JButton _bEditAction = new JButton(Messages
      .getString("PluginManagerPanel.8")); //$NON-NLS-1$

  /**
   * Shows copies of the host's menu bar and toolbars; nodes for plugin-made components are
   * AttachableComponentNode instances that carry their descriptor.
   */
  private JTree _treeItem;

  private JButton _bAddItem = new JButton(Messages
      .getString("PluginManagerPanel.9")); //$NON-NLS-1$

  private JButton _bRemove = new JButton(Messages
      .getString("PluginManagerPanel.2")); //$NON-NLS-1$

  private JButton _bUp = new JButton(Messages.getString("PluginManagerPanel.11")); //$NON-NLS-1$

  private JButton _bDown = new JButton(Messages
      .getString("PluginManagerPanel.12")); //$NON-NLS-1$

  private JButton _bAddSeparator = new JButton(Messages
      .getString("PluginManagerPanel.13")); //$NON-NLS-1$

  private JButton _bAddMenu = new JButton(Messages
      .getString("PluginManagerPanel.14")); //$NON-NLS-1$

  private JButton _bEditMenu = new JButton(Messages
      .getString("PluginManagerPanel.15")); //$NON-NLS-1$

  /**
   * Kept so the post-process tab can report store changes back to this panel.
   */
  private PostProcessPluginsPanel _postProcessPanel = null;

  /**
   * Last selected plugin whose type info is PluginAction; Add Action builds new actions for it.
   * Only the plugin tree listener assigns it and never clears it, so it keeps the last action
   * plugin chosen.
   */
  private PluginDescriptor _currentPluginDescripor = null;

  /**
   * Action selected in _treeAction, or null when nothing is selected; Add Item and Edit Action use
   * it, and the Add Item button state requires it.
   */
  private PluginAction _currentPluginAction = null;

  /**
   * Stores the manager and host, then builds the components and wires the listeners. The item tree
   * stays unfilled until updateItemTree runs, and live plugin components are only placed by
   * attachComponents.
   */
  public PluginManagerPanel(PluginManager pluginManager, ExtendedPlugable plugable) {
    _pluginManager = pluginManager;
    _plugable = plugable;
    init();
  }

  /**
   * Shows the panel alone in a new frame that is disposed when closed and centred on screen by
   * setLocationRelativeTo(null).
   */
  public void setVisibleInFrame() {
    JFrame frame = new JFrame(Messages.getString("PluginManagerPanel.16")); //$NON-NLS-1$
    frame.getContentPane().add(this);
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.pack();
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }

  /**
   * Places every saved attachable component on the host's live toolbars and menus. Descriptors are
   * grouped by container, and each group is inserted in ascending position, so the index given for
   * a later component already counts the earlier ones: for positions 3, 1, 2 the inserts run 1, 2,
   * 3. Any exception that attachComponent does not absorb is shown to the user, logged, and
   * rethrown as an IOException.
   */
  public void attachComponents() throws IOException {
    try {
      // Orders by position only, so two descriptors with the same position in one container
      // compare equal and the TreeSet keeps just the first one added.
      Comparator comparator = new Comparator() {
        public int compare(Object o1, Object o2) {
          AttachableComponentDescriptor att1 = (AttachableComponentDescriptor) o1;
          AttachableComponentDescriptor att2 = (AttachableComponentDescriptor) o2;

          return att1.getPosition() - att2.getPosition();
        }
      };
      // Keys are containerType;containerPath, such as JMenu;File or JToolBar;tools, so the TreeMap
      // visits containers in key order and keeps one position-sorted set per container.
      SortedMap map = new TreeMap();
      Iterator attachables = _pluginManager.getAttachableComponents().iterator();
      Set lst = null;
      Iterator iterLists;
      AttachableComponentDescriptor attachable;
      while (attachables.hasNext()) {
        attachable = (AttachableComponentDescriptor) attachables.next();
        lst = (Set) map.get(attachable.getContainerType() + ";" + attachable.getContainerPath());
        // The first descriptor for a container creates its set; the assignment inside put leaves
        // lst pointing at the new set for the add below.
        if (lst == null) {
          map
              .put(attachable.getContainerType() + ";" + attachable.getContainerPath(),
                  lst = new TreeSet(comparator));
        }
        lst.add(attachable);
      }
      Component component;
      iterLists = map.values().iterator();
      while (iterLists.hasNext()) {
        lst = (Set) iterLists.next();
        attachables = lst.iterator();
        while (attachables.hasNext()) {
          AttachableComponentDescriptor descriptor = (AttachableComponentDescriptor) attachables
              .next();
          // Each descriptor builds a fresh live component, which attachComponent inserts and
          // records in _map_Component_Descriptor.
          component = descriptor.createComponent();

          attachComponent(component, descriptor);
          // Item components must be AbstractButtons. Wrapping the PluginAction in a
          // PluginItemAction lets the button read its name, icon, tooltip and shortcut, and run
          // the plugin when pressed.
          if (descriptor instanceof ItemDescriptor) {
            AbstractButton pluginComponent = (AbstractButton) component;
            PluginAction action = ((ItemDescriptor) descriptor).getAction();
            pluginComponent.setAction(new PluginItemAction(action));
          }
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      // The error message points at the plugin definition file under the manager's plugin path.
      String pluginPath = _pluginManager.getPluginPath();
      String pluginFilePath = pluginPath + File.separator + PluginManager.PLUGIN_FILE;

      String msg = Messages.getString("PluginManagerPanel.19"); //$NON-NLS-1$
      msg += "\n";
      msg += Util.FormatString(Messages.getString("PluginManagerPanel.21"), pluginFilePath); //$NON-NLS-1$
      new ErrorManager().displayError(_plugable.getWindow(), msg);
      _LOG.log(Level.FINE, msg, e);
      // Rethrown so the caller learns the attach failed after the user has already seen the error.
      throw new IOException(msg);
    }
  }

  /**
   * Rebuilds the items tab from the current live menu bar and toolbars; loadItemTree swaps in a
   * new root.
   */
  public void updateItemTree() {
    DefaultTreeModel model = (DefaultTreeModel) _treeItem.getModel();
    // Hack.. reset model to reinitialise the tree
    model.setRoot(null);
    if (!loadItemTree(_treeItem)) {
    }
  }

  /**
   * Re-reads every caption from Messages. Tab titles are set by index, so indices 0 to 2 must stay
   * in the order in which makeTopPanel adds the plugin, action and item tabs; the info panel is
   * re-titled by replacing its border.
   */
  public void updateLanguage(Locale locale) {
    _bClose.setText(Messages.getString("PluginManagerPanel.0")); //$NON-NLS-1$
    _bAddJar.setText(Messages.getString("PluginManagerPanel.1")); //$NON-NLS-1$
    _bRemoveJar.setText(Messages.getString("PluginManagerPanel.2")); //$NON-NLS-1$
    _bRefreshJar.setText(Messages.getString("Refresh"));

    _lblPluginName.setText(Messages.getString("PluginManagerPanel.3")); //$NON-NLS-1$
    _lblPluginClassName.setText(Messages.getString("PluginManagerPanel.4")); //$NON-NLS-1$
    _lblPluginDescription.setText(Messages.getString("PluginManagerPanel.5")); //$NON-NLS-1$

    _bAddAction.setText(Messages.getString("PluginManagerPanel.1")); //$NON-NLS-1$
    _bRemoveAction.setText(Messages.getString("PluginManagerPanel.2")); //$NON-NLS-1$
    _bEditAction.setText(Messages.getString("PluginManagerPanel.8")); //$NON-NLS-1$

    _bAddItem.setText(Messages.getString("PluginManagerPanel.9")); //$NON-NLS-1$
    _bRemove.setText(Messages.getString("PluginManagerPanel.2")); //$NON-NLS-1$
    _bUp.setText(Messages.getString("PluginManagerPanel.11")); //$NON-NLS-1$
    _bDown.setText(Messages.getString("PluginManagerPanel.12")); //$NON-NLS-1$
    _bAddSeparator.setText(Messages.getString("PluginManagerPanel.13")); //$NON-NLS-1$
    _bAddMenu.setText(Messages.getString("PluginManagerPanel.14")); //$NON-NLS-1$
    _bEditMenu.setText(Messages.getString("PluginManagerPanel.15")); //$NON-NLS-1$

    _tabbedPane.setTitleAt(0, Messages.getString("PluginManagerPanel.42"));
    _tabbedPane.setTitleAt(1, Messages.getString("PluginManagerPanel.43"));
    _tabbedPane.setTitleAt(2, Messages.getString("PluginManagerPanel.44"));

    _panelInfo.setBorder(new TitledBorder(Messages.getString("PluginManagerPanel.45"))); //$NON-NLS-1$

  }

  /**
   * Routes by the container type string: JToolBar or JMenu, while any other type yields null
   * without touching the UI. Exceptions, such as the IllegalArgumentException that Container.add
   * throws for an index beyond the container's children, are logged at FINE and also become null.
   */
  private Component attachComponent(Component component, AttachableComponentDescriptor descriptor) {
    try {
      if (descriptor.getContainerType().equals("JToolBar")) {
        return attachComponentOnToolbar(component, descriptor);
      }
      else if (descriptor.getContainerType().equals("JMenu")) {
        return attachComponentOnMenuBar(component, descriptor);
      }
      else {
        return null;
      }
    }
    catch (Exception e) {
      _LOG.fine("Exception during plugin manager attach component: " + descriptor);
      return null;
    }
  }

  /**
   * Looks the toolbar up by container path; if the host has no such toolbar, nothing is added or
   * recorded and null comes back.
   */
  private Component attachComponentOnToolbar(Component component,
      AttachableComponentDescriptor descriptor) {
    JToolBar toolbar = _plugable.getToolbar(descriptor.getContainerPath());
    if (toolbar == null) {
      return null;
    }
    // The descriptor's position is an index into the live toolbar, which may hold components the
    // item tree does not show; getLiveToolbarPosition maps between the two.
    toolbar.add(component, descriptor.getPosition());
    // Recording the live component lets createComponentNode, createMenuNode and
    // refreshPluginActionsOnItems find its descriptor later.
    _map_Component_Descriptor.put(component, descriptor);

    return component;
  }

  /**
   * Resolves the container path either to the menu bar itself (empty path) or to a nested JMenu,
   * then inserts at the descriptor's position.
   */
  private Component attachComponentOnMenuBar(Component component,
      AttachableComponentDescriptor descriptor) {
    JMenuBar menubar = _plugable.getJMenuBar();
    Component menu = getPluginMenu(menubar, descriptor.getContainerPath());
    // The menu bar is validated after an insert so that its layout is redone; JMenu.add places the
    // component in the menu's popup.
    if (menu instanceof JMenuBar) {
      ((JMenuBar) menu).add(component, descriptor.getPosition());
      ((JMenuBar) menu).validate();
    }
    else if (menu instanceof JMenu) {
      ((JMenu) menu).add(component, descriptor.getPosition());
    }
    _map_Component_Descriptor.put(component, descriptor);
    return component;
  }

  /**
   * Dispatches removal by container type, as attachComponent does; other types are left alone. The
   * result is always true.
   */
  private boolean detachComponent(AttachableComponentDescriptor descriptor) {
    if (descriptor.getContainerType().equals("JToolBar")) {
      if (!detachComponentFromToolbar(descriptor)) {
      }
    }
    else if (descriptor.getContainerType().equals("JMenu")) {
      if (!detachComponentFromMenuBar(descriptor)) {
      }
    }
    return true;
  }

  /**
   * Removes whatever sits at the descriptor's stored position in the live toolbar, so that
   * position must still match the component's real index.
   */
  private boolean detachComponentFromToolbar(AttachableComponentDescriptor descriptor) {
    JToolBar toolbar = _plugable.getToolbar(descriptor.getContainerPath());
    Component component = toolbar.getComponent(descriptor.getPosition());
    toolbar.remove(component);
    _map_Component_Descriptor.remove(component);
    return true;
  }

  /**
   * Removes the component at the stored position from the resolved menu bar or menu and forgets
   * its descriptor mapping.
   */
  private boolean detachComponentFromMenuBar(AttachableComponentDescriptor descriptor) {
    Component menu = getPluginMenu(_plugable.getJMenuBar(), descriptor.getContainerPath());
    Component component = null;
    if (menu instanceof JMenuBar) {
      component = ((JMenuBar) menu).getComponent(descriptor.getPosition());
      ((JMenuBar) menu).remove(descriptor.getPosition());
    }
    else if (menu instanceof JMenu) {
      component = ((JMenu) menu).getMenuComponent(descriptor.getPosition());
      ((JMenu) menu).remove(descriptor.getPosition());
    }
    _map_Component_Descriptor.remove(component);
    return true;
  }

  /**
   * * Move a component on the GUI interface (toolbar or menu)
   * 
   * @param descriptor the descriptor about this component to be moved
   * @param lastPosition the original position of this component
   * @param newPosition the new position where being moved to
   */
  private void moveComponent(AttachableComponentDescriptor descriptor, int lastPosition,
      int newPosition) {
    if (descriptor.getContainerType().equals("JToolBar")) {
      moveComponentOnToolbar(descriptor, lastPosition, newPosition);
    }
    else if (descriptor.getContainerType().equals("JMenu")) {
      moveComponentOnMenuBar(descriptor, lastPosition, newPosition);
    }
  }

  /**
   * * Move a component on the GUI interface (toolbar)
   * 
   * @param descriptor the descriptor about this component to be moved
   * @param lastPosition the original position of this component
   * @param newPosition the new position where being moved to
   */
  private void moveComponentOnToolbar(AttachableComponentDescriptor descriptor, int lastPosition,
      int newPosition) {
    // Picks the component by the descriptor's stored position, removes it, and re-adds it at
    // newPosition in the live toolbar.
    JToolBar toolbar = _plugable.getToolbar(descriptor.getContainerPath());
    Component component = toolbar.getComponent(descriptor.getPosition());
    toolbar.remove(component);
    toolbar.add(component, newPosition);
  }

  /**
   * * Move a component on the GUI interface (MenuBar)
   * 
   * @param descriptor the descriptor about this component to be moved
   * @param lastPosition the original position of this component
   * @param newPosition the new position where being moved to
   */

  private void moveComponentOnMenuBar(AttachableComponentDescriptor descriptor, int lastPosition,
      int newPosition) {
    // Takes the component out at lastPosition and reinserts it at newPosition. Removal shifts
    // later components down, so moving c in [a,b,c,d] from 2 to 3 gives [a,b,d] and then
    // [a,b,d,c].
    Component menu = getPluginMenu(_plugable.getJMenuBar(), descriptor.getContainerPath());
    Component component;
    if (menu instanceof JMenuBar) {
      component = ((JMenuBar) menu).getComponent(lastPosition);
      ((JMenuBar) menu).remove(lastPosition);
      ((JMenuBar) menu).add(component, newPosition);
    }
    else if (menu instanceof JMenu) {
      component = ((JMenu) menu).getMenuComponent(lastPosition);
      ((JMenu) menu).remove(lastPosition);
      ((JMenu) menu).add(component, newPosition);
    }
  }

  /**
   * Get the reference of the plugin menu item
   * 
   * @param menubar the menu bar
   * @param containerPath the menu item path used as a key to search the menu item
   * @return the plugin menu item
   */

  private Component getPluginMenu(JMenuBar menubar, String containerPath) {
    // Walks a semicolon-separated path of component names down from the menu bar. For File;Export
    // it finds the top-level menu whose getName() is File, then that menu's JMenu item named
    // Export. Names, not visible text, are matched. An empty path means the menu bar itself, and
    // any step with no match returns null.
    JMenu menu = null;
    if (containerPath.length() == 0) {
      return menubar;
    }
    while (containerPath.length() > 0) {
      int index = containerPath.indexOf(';');
      String menuName = "";
      if (index == -1) {
        menuName = containerPath;
        // substring(length) yields an empty string, which ends the loop after this last segment.
        containerPath = containerPath.substring(containerPath.length());
      }
      else {
        menuName = containerPath.substring(0, index);
        containerPath = containerPath.substring(index + 1);
      }
      JMenu next = null;
      // The first segment is searched among the bar's menus; later segments only among the JMenu
      // items of the current menu, so plain items never match.
      if (menu == null) {
        for (int i = 0; i < menubar.getMenuCount(); i++) {
          JMenu candidate = menubar.getMenu(i);
          if (candidate.getName().equals(menuName)) {
            next = candidate;
            break;
          }
        }
      }
      else {
        for (int i = 0; i < menu.getItemCount(); i++) {
          if (menu.getItem(i) instanceof JMenu && menu.getItem(i).getName().equals(menuName)) {
            next = (JMenu) menu.getItem(i);
            break;
          }
        }
      }
      menu = next;

      if (menu == null) {
        return menu;
      }
    }
    return menu;
  }

  /**
   * Internal initialisation
   */
  private void init() {
    // The components must exist before createListeners registers on them.
    makePanel();
    createListeners();
  }

  /**
   * Internal method to create listener on components
   */
  private void createListeners() {
    // Listener to manage enable/disables buttons on Action TAB
    ActionButtonStateListener aListener = new ActionButtonStateListener();
    // Also registered on the plugin tree, since selecting a plugin rebuilds the action tree and
    // its selection.
    _pluginTree.addTreeSelectionListener(aListener);
    _treeAction.addTreeSelectionListener(aListener);

    // Listener to manage enable/disables buttons on Item TAB
    ItemButtonStateListener iListener = new ItemButtonStateListener();
    // Item buttons depend on _currentPluginAction as well as on the item selection, so they are
    // re-evaluated on selection changes in all three trees.
    _pluginTree.addTreeSelectionListener(iListener);
    _treeAction.addTreeSelectionListener(iListener);
    _treeItem.addTreeSelectionListener(iListener);

    // Buttons on Plugin Tab
    _bAddJar.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bAddJarAction(e);
      }
    });
    _bRemoveJar.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bRemoveJarAction(e);
      }
    });
    _bRefreshJar.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bRefreshJarAction(e);
      }
    });
    // Close only hides the enclosing window; it is not disposed, so it can be shown again with its
    // state intact.
    _bClose.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Window window = SwingUtilities.getWindowAncestor(PluginManagerPanel.this);
        window.setVisible(false);
      }
    });

    // Updates description fields on Plugin TAB
    _pluginTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
      // The fields are cleared and the action tab disabled first, so any selection other than
      // exactly one plugin node leaves them blank. For a plugin whose type info is PluginAction,
      // the tab is enabled and the action tree is rebuilt for it.
      public void valueChanged(TreeSelectionEvent e) {
        _tfPluginName.setText("");
        _tfPluginClassName.setText("");
        _taPluginDescription.setText("");
        _tabbedPane.setEnabledAt(1, false);
        if (_pluginTree.getSelectionCount() != 1) {
          return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) _pluginTree.getSelectionPath()
            .getLastPathComponent();
        if (node instanceof PluginNode) {
          PluginDescriptor pluginDescriptor = (PluginDescriptor) node.getUserObject();
          PluginModel plugin = _pluginManager.getPlugin(pluginDescriptor.getKey());
          _tfPluginName.setText(plugin.getInfo("plugin.name"));
          _tfPluginClassName.setText(pluginDescriptor.getKey());
          _taPluginDescription.setText(plugin.getInfo("plugin.description"));
          _taPluginDescription.setCaretPosition(0);
          if ("PluginAction".equals(plugin.getInfo("type"))) {
            _tabbedPane.setEnabledAt(1, true);
            _currentPluginDescripor = pluginDescriptor;
            updateActionTree();
          }
        }
      }
    });

    // Enable/Disable the Remove Jar Button.
    // This only option is to remove an entire JAR and not a particular
    // class.
    _pluginTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
      // Remove Jar stays enabled only while the selection is non-empty and every selected node is
      // a JarNode; a single plugin or type node in the selection disables it.
      public void valueChanged(TreeSelectionEvent e) {
        _bRemoveJar.setEnabled(false);
        if (_pluginTree.getSelectionCount() == 0) {
          return;
        }
        _bRemoveJar.setEnabled(true);
        for (int i = 0; i < _pluginTree.getSelectionCount(); i++) {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode) _pluginTree
              .getSelectionPaths()[i].getLastPathComponent();

          if (!(node instanceof JarNode)) {
            _bRemoveJar.setEnabled(false);
            break;
          }
        }
      }
    });

    // Updates the current plugin action
    _treeAction.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
      // getSelectionPath returns the first selected path, so with several actions selected,
      // _currentPluginAction is the first of them.
      public void valueChanged(TreeSelectionEvent e) {
        _currentPluginAction = null;
        if (_treeAction.getSelectionCount() == 0) {
          return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) _treeAction.getSelectionPath()
            .getLastPathComponent();
        PluginAction action = (PluginAction) node.getUserObject();
        _currentPluginAction = action;
      }
    });

    // Add Action button on Action Tab
    _bAddAction.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The guard only checks that something is selected in the plugin tree; the action is built
        // for _currentPluginDescripor.
        if (_pluginTree.getSelectionCount() == 0) {
          return;
        }

        PluginDescriptor pluginDescriptor = _currentPluginDescripor;
        PluginModel plugin = _pluginManager.getPlugin(pluginDescriptor.getKey());

        addAction(pluginDescriptor, plugin);
      }
    });

    // Edit Action button on Action Tab
    _bEditAction.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The descriptor is looked up from the action's own plugin key. nodeChanged afterwards
        // makes the tree repaint the node with the edited name and icon.
        if (_treeAction.getSelectionCount() == 0) {
          return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) _treeAction.getSelectionPath()
            .getLastPathComponent();
        PluginAction action = _currentPluginAction;
        PluginDescriptor pluginDescriptor = _pluginManager.getPluginDescriptor(action
            .getPluginKey());
        PluginModel plugin = _pluginManager.getPlugin(pluginDescriptor.getKey());

        editAction(pluginDescriptor, plugin, action);

        ((DefaultTreeModel) _treeAction.getModel()).nodeChanged(node);
      }
    });

    // Remove Action button on Action Tab
    _bRemoveAction.addActionListener(new ActionListener() {
      // After one confirmation, every selected action is removed. displayMessage is shared by all
      // the calls, so choosing continue-for-all on the first action that has items stops the
      // prompt for the rest.
      public void actionPerformed(ActionEvent e) {
        if (_treeAction.getSelectionCount() == 0) {
          return;
        }
        String msg = Messages.getString("PluginManagerPanel.26"); //$NON-NLS-1$
        if (!new ErrorManager().displayOptionDialog(PluginManagerPanel.this,
            Messages.getString("PluginManagerPanel.27"), msg)) { //$NON-NLS-1$
          return;
        }
        TreePath[] paths = _treeAction.getSelectionPaths();
        boolean[] displayMessage = new boolean[1];// using an array to
        // passthe var
        displayMessage[0] = true;
        for (int i = 0; i < paths.length; i++) {
          DefaultMutableTreeNode actionNode = (DefaultMutableTreeNode) paths[i]
              .getLastPathComponent();
          removeAction(actionNode, displayMessage);
        }
      }
    });

    // Add Item button on Item Tab
    _bAddItem.addActionListener(new ActionListener() {
      // Needs a selection in all three trees. The new item wraps _currentPluginAction and goes
      // into or before the selected item-tree node, as addAttachableComponent decides.
      public void actionPerformed(ActionEvent e) {
        if (_pluginTree.getSelectionCount() == 0) {
          return;
        }
        if (_treeAction.getSelectionCount() == 0) {
          return;
        }
        if (_treeItem.getSelectionCount() == 0) {
          return;
        }

        AttachableComponentDescriptor descriptor = new ItemDescriptor(_currentPluginAction);

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) _treeItem.getSelectionPath()
            .getLastPathComponent();
        addAttachableComponent(descriptor, node);
      }
    });

    // Remove button on Item Tab
    _bRemove.addActionListener(new ActionListener() {
      // Only plugin-made nodes (AttachableComponentNode) are collected. Host components in the
      // selection are ignored, and if none are left, nothing is asked or removed.
      public void actionPerformed(ActionEvent e) {
        List nodes = new ArrayList();
        TreePath paths[] = _treeItem.getSelectionPaths();
        for (int i = 0; i < paths.length; i++) {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i]
              .getLastPathComponent();
          if (node instanceof AttachableComponentNode) {
            nodes.add(node);
          }
        }
        if (nodes.size() == 0) {
          return;
        }
        String msg = Messages.getString("PluginManagerPanel.28"); //$NON-NLS-1$
        if (!new ErrorManager().displayOptionDialog(PluginManagerPanel.this,
            Messages.getString("PluginManagerPanel.29"), msg)) { //$NON-NLS-1$
          return;
        }
        removeAttachableComponents(nodes);
      }
    });

    // UP button on Item Tab
    _bUp.addActionListener(new ActionListener() {
      // Positions are indices among the parent's tree children; index 0 cannot move up, and a node
      // at index 2 moves to index 1.
      public void actionPerformed(ActionEvent e) {
        if (_treeItem.getSelectionCount() == 0) {
          return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) _treeItem.getSelectionPath()
            .getLastPathComponent();
        if (!(node instanceof AttachableComponentNode)) {
          return;
        }
        DefaultMutableTreeNode containerNode = (DefaultMutableTreeNode) node.getParent();
        int position = containerNode.getIndex(node);
        if (position == 0) { // for moving up indicate that this is the top
          // of list
          return;
        }
        moveAttachableComponent(node, position, position - 1);
      }
    });

    // Down button on Item Tab
    _bDown.addActionListener(new ActionListener() {
      // The last child, at getChildCount() - 1, cannot move down; any other node moves one index
      // later.
      public void actionPerformed(ActionEvent e) {
        if (_treeItem.getSelectionCount() == 0) {
          return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) _treeItem.getSelectionPath()
            .getLastPathComponent();
        if (!(node instanceof AttachableComponentNode)) {
          return;
        }
        DefaultMutableTreeNode containerNode = (DefaultMutableTreeNode) node.getParent();
        int position = containerNode.getIndex(node);
        if (position == containerNode.getChildCount() - 1) {
          // for moving down indicate that this is the bottom
          // of list
          return;
        }
        moveAttachableComponent(node, position, position + 1);
      }
    });

    // Add Separator button on Item Tab
    _bAddSeparator.addActionListener(new ActionListener() {
      // A separator needs no action; addAttachableComponent places it as it places an item.
      public void actionPerformed(ActionEvent e) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) _treeItem.getSelectionPath()
            .getLastPathComponent();
        AttachableComponentDescriptor descriptor = new SeparatorDescriptor();
        addAttachableComponent(descriptor, node);
      }
    });

    // Add Menu button on Item Tab
    _bAddMenu.addActionListener(new ActionListener() {
      // The dialog is parented to the enclosing Frame or Dialog and starts with null name and
      // icon. After setVisible returns, an OK result turns its label and icon path into a new
      // MenuDescriptor placed relative to the selected node.
      public void actionPerformed(ActionEvent e) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) _treeItem.getSelectionPath()
            .getLastPathComponent();
        Window w = SwingUtilities.getWindowAncestor(PluginManagerPanel.this);
        EditMenuDlg dialog = null;
        if (w instanceof Frame) {
          dialog = new EditMenuDlg((Frame) w, Messages.getString("PluginManagerPanel.30"), //$NON-NLS-1$
              true);
        }
        else if (w instanceof Dialog) {
          dialog = new EditMenuDlg((Dialog) w, Messages.getString("PluginManagerPanel.30"), //$NON-NLS-1$
              true);
        }
        dialog.setData(_pluginManager, null, null, PluginManagerPanel.this);
        dialog.setLocationRelativeTo(JOptionCecilia
            .getTopContainerOf(PluginManagerPanel.this));
        dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
        dialog.dispose();

        if (!dialog.isOk()) {
          return;
        }

        MenuDescriptor descriptor = new MenuDescriptor();
        descriptor.setName(dialog.getLabel());
        descriptor.setIconPath(dialog.getIconPath());
        addMenu(descriptor, node);
        _plugable.pluginChange();

      }
    });

    // Edit Menu button on Item Tab
    _bEditMenu.addActionListener(new ActionListener() {
      // Only nodes whose user object is a Menu reach here. Its descriptor is edited in place,
      // nodeChanged repaints the node, and the node is selected again before the host is notified
      // and the configuration is written.
      public void actionPerformed(ActionEvent e) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) _treeItem.getSelectionPath()
            .getLastPathComponent();
        Menu menu = (Menu) node.getUserObject();
        MenuDescriptor descriptor = (MenuDescriptor) menu.getDescriptor();

        Window w = SwingUtilities.getWindowAncestor(PluginManagerPanel.this);
        EditMenuDlg dialog = null;
        if (w instanceof Frame) {
          dialog = new EditMenuDlg((Frame) w, Messages.getString("PluginManagerPanel.15"), //$NON-NLS-1$
              true);
        }
        else if (w instanceof Dialog) {
          dialog = new EditMenuDlg((Dialog) w, Messages.getString("PluginManagerPanel.15"), //$NON-NLS-1$
              true);
        }
        dialog.setData(_pluginManager, descriptor.getName(), descriptor.getIconPath(),
            PluginManagerPanel.this);
        dialog.setLocationRelativeTo(JOptionCecilia
            .getTopContainerOf(PluginManagerPanel.this));
        dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
        dialog.dispose();

        if (!dialog.isOk()) {
          return;
        }
        descriptor.setName(dialog.getLabel());
        descriptor.setIconPath(dialog.getIconPath());
        // update menu item
        ((DefaultTreeModel) _treeItem.getModel()).nodeChanged(node);
        _treeItem.setSelectionPath(new TreePath(node.getPath()));
        _plugable.pluginChange();
        _pluginManager.write();
      }
    });
  }

  /*
   * Add a PluginAction to the PlugginAction List.
   */
  private void addAction(PluginDescriptor pluginDescriptor, PluginModel plugin) {
    // The enclosing window must be a Frame or a Dialog to parent the dialog, which receives the
    // names already used in the action tree. On OK, the new action is appended to the tree,
    // selected, scrolled into view, registered with the manager and written.
    Window w = SwingUtilities.getWindowAncestor(this);
    EditPluginActionDlg dialog = null;
    if (w instanceof Frame) {
      dialog = new EditPluginActionDlg((Frame) w, Messages.getString("PluginManagerPanel.34"), //$NON-NLS-1$
          true);
    }
    else if (w instanceof Dialog) {
      dialog = new EditPluginActionDlg((Dialog) w, Messages.getString("PluginManagerPanel.34"), //$NON-NLS-1$
          true);
    }

    PluginAction action = new PluginAction(pluginDescriptor.getKey(), plugin, _pluginManager);
    Set alreadyUsedNames = getPuginActionNames();

    dialog.setData(_pluginManager, action, alreadyUsedNames);
    dialog.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
    dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    dialog.setVisible(true);
    dialog.dispose();
    if (!dialog.isOk()) {
      return;
    }

    action.setName(dialog.getLabel());
    action.setIconPath(dialog.getIconPath());
    action.setShortcut(dialog.getShortcut());
    action.setTooltip(dialog.getTooltip());
    // Parameters are copied only for plugins that report withParameters.
    if (plugin.withParameters()) {
      action.setParameters(dialog.getParameters());
    }
    DefaultTreeModel model = (DefaultTreeModel) _treeAction.getModel();
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

    DefaultMutableTreeNode node = new DefaultMutableTreeNode(action);
    model.insertNodeInto(node, root, model.getChildCount(root));

    // Expand Action Tree List and Select inserted Action
    TreePath path = new TreePath(root.getPath());
    // Expanding the hidden root makes the new child visible before it is selected.
    if (!_treeAction.isExpanded(path)) {
      _treeAction.expandPath(path);
    }
    path = new TreePath(node.getPath());
    _treeAction.setSelectionPath(path);
    _treeAction.scrollPathToVisible(path);

    _pluginManager.addPluginAction(action);
    _pluginManager.write();

  }

  /*
   * Get a Set with names of all configured Actions
   */
  private Set getPuginActionNames() {
    // Names come from the action tree, which holds only the actions of the currently shown plugin;
    // the TreeSet also drops repeated names.
    Set names = new TreeSet();
    DefaultTreeModel model = (DefaultTreeModel) _treeAction.getModel();
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
    for (int i = 0; i < root.getChildCount(); i++) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
      names.add(((PluginAction) node.getUserObject()).getName());
    }
    return names;
  }

  /*
   * Removes a PluginAction from the list
   */
  private void removeAction(DefaultMutableTreeNode actionNode, boolean[] displayMessage) {
    PluginAction action = (PluginAction) actionNode.getUserObject();

    removeAction(action, displayMessage);
    // Items still using the action mean the removal was cancelled, so the node stays.
    if (getPluginItemNodes(action).size() > 0) {
      return;
    }

    DefaultTreeModel model = (DefaultTreeModel) _treeAction.getModel();
    model.removeNodeFromParent(actionNode);

  }

  /*
   * Removes a PluginAction from the list
   */
  private void removeAction(PluginAction action, boolean[] displayMessage) {

    // is there items using this action?
    List items = getPluginItemNodes(action);
    // Any answer other than CANCEL removes the items that use the action. CONTINUE_FOR_ALL also
    // clears displayMessage, so later calls sharing the array skip the prompt; when the flag is
    // already false, the items go without asking.
    if (items.size() > 0) {
      if (displayMessage[0]) {
        String msg = Messages.getString("PluginManagerPanel.36");//$NON-NLS-1$
        msg = Util.FormatString(msg, action.getName());
        String whatToDo = new ErrorManager().displayOptionDialog2(this,
            Messages.getString("PluginManagerPanel.27"), msg); //$NON-NLS-1$

        displayMessage[0] = !whatToDo.equals(ErrorManager.CONTINUE_FOR_ALL);
        if (whatToDo.equals(ErrorManager.CANCEL)) {
          // On cancel nothing is removed here, and the caller keeps the tree node.
          return;
        }
      }
      removePluginItems(items);
    }

    // finally remove the action
    _pluginManager.removePluginAction(action);
    _pluginManager.write();
  }

  /*
   * Edit a PluginAction
   */
  private void editAction(PluginDescriptor pluginDescriptor, PluginModel plugin,
      PluginAction action) {
    // Uses the same dialog as addAction, but the action's current name is dropped from the used
    // set so that keeping it is allowed: with actions A and B, editing A passes {B}. On OK, the
    // action object changes in place, so existing items keep pointing at it, and
    // refreshPluginActionsOnItems only has to make their buttons read it again.
    Window w = SwingUtilities.getWindowAncestor(this);
    EditPluginActionDlg dialog = null;
    if (w instanceof Frame) {
      dialog = new EditPluginActionDlg((Frame) w, Messages.getString("PluginManagerPanel.38"), //$NON-NLS-1$
          true);
    }
    else if (w instanceof Dialog) {
      dialog = new EditPluginActionDlg((Dialog) w, Messages.getString("PluginManagerPanel.38"), //$NON-NLS-1$
          true);
    }
    Set alreadyUsedNames = getPuginActionNames();
    alreadyUsedNames.remove(action.getName());
    dialog.setData(_pluginManager, action, alreadyUsedNames);
    dialog.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
    dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    dialog.setVisible(true);
    dialog.dispose();
    if (!dialog.isOk()) {
      return;
    }

    action.setName(dialog.getLabel());
    action.setIconPath(dialog.getIconPath());
    action.setShortcut(dialog.getShortcut());
    action.setTooltip(dialog.getTooltip());
    if (plugin.withParameters()) {
      action.setParameters(dialog.getParameters());
    }

    refreshPluginActionsOnItems();
    _pluginManager.write();
  }

  /*
   * Adds a new AttachableComponent to the ItemTree.
   */
  private void addAttachableComponent(AttachableComponentDescriptor descriptor,
      DefaultMutableTreeNode node) {
    // Selecting a container node (a copied JMenu or JToolBar) appends to it; selecting any other
    // node inserts before that node, at its index under its parent. The container type and path
    // come from the parent node's copy, whose name matches the live container.
    String containerPath = null;
    String containerType = null;
    int position = 0;
    DefaultMutableTreeNode parentNode = null;
    if (node.getUserObject() instanceof JMenu || node.getUserObject() instanceof JToolBar) {
      parentNode = node;
      position = parentNode.getChildCount();
    }
    else {
      parentNode = (DefaultMutableTreeNode) node.getParent();
      position = parentNode.getIndex(node);
    }

    if (parentNode.getUserObject() instanceof JMenu) {
      containerType = "JMenu";
    }
    else if (parentNode.getUserObject() instanceof JToolBar) {
      containerType = "JToolBar";
    }
    containerPath = getContainerPath(parentNode);

    descriptor.setContainerType(containerType);
    descriptor.setContainerPath(containerPath);
    // Toolbar positions are translated from tree index to live index, because the tree leaves out
    // components copyComponent cannot copy; menu positions are used as they are.
    descriptor.setPosition("JToolBar".equals(containerType)
        ? getLiveToolbarPosition(containerPath, position) : position);
    // One component goes into the copied container held by the tree, so that its drawing stays in
    // step; a separate one goes to the live host through attachComponent, because a Swing
    // component can have only one parent.
    Component attachableComponent = descriptor.createComponent();
    if (parentNode.getUserObject() instanceof JMenu) {
      JMenu menu = (JMenu) parentNode.getUserObject();
      menu.add(attachableComponent, position);

    }
    else if (parentNode.getUserObject() instanceof JToolBar) {
      JToolBar toolbar = (JToolBar) parentNode.getUserObject();
      toolbar.add(attachableComponent, position);
    }
    Component component = descriptor.createComponent();
    attachComponent(component, descriptor);
    // Both buttons get their own PluginItemAction around the same PluginAction, so later edits to
    // the action show on each.
    if (descriptor instanceof ItemDescriptor) {
      PluginAction action = ((ItemDescriptor) descriptor).getAction();
      ((AbstractButton) component).setAction(new PluginItemAction(action));
      ((AbstractButton) attachableComponent).setAction(new PluginItemAction(action));
    }

    // The tree node itself holds a further copy, drawn by the cell renderer.
    Component copy = copyComponent(attachableComponent);
    AttachableComponentNode newNode = new AttachableComponentNode(copy, descriptor);

    ((DefaultTreeModel) _treeItem.getModel()).insertNodeInto(newNode, parentNode, position);
    ((DefaultTreeModel) _treeItem.getModel()).nodeChanged(parentNode);

    TreePath path = new TreePath(newNode.getPath());
    _treeItem.setSelectionPath(path);
    _treeItem.scrollPathToVisible(path);

    _pluginManager.addAttachableComponent(descriptor);
    _pluginManager.write();
    _plugable.pluginChange();
  }

  /*
   * Maps an index among the toolbar components shown in the tree to an index in the live toolbar
   */
  private int getLiveToolbarPosition(String toolbarName, int treePosition) {
    // Counts only the live components that copyComponent can copy, which are the ones shown in the
    // tree, and returns the live index of the treePosition-th of them. A live toolbar of [button,
    // component of an uncopied type, button, button] with treePosition 2 returns 3. A treePosition
    // past the last shown component returns the component count, which appends.
    JToolBar toolbar = _plugable.getToolbar(toolbarName);
    int shown = 0;
    for (int i = 0; i < toolbar.getComponentCount(); i++) {
      if (copyComponent(toolbar.getComponent(i)) != null) {
        if (shown == treePosition) {
          return i;
        }
        shown++;
      }
    }
    return toolbar.getComponentCount();
  }

  /*
   * Add a Menu component to the Item Tree
   */
  private void addMenu(MenuDescriptor descriptor, DefaultMutableTreeNode node) {
    // Works like addAttachableComponent, but the menu bar is also a valid container and the type
    // is always JMenu. Under the menu bar, getContainerPath gives an empty path, which
    // getPluginMenu resolves back to the menu bar. The position is used unmapped for the copy, the
    // live menu and the descriptor.
    String containerPath = null;
    String containerType = null;
    int position = 0;
    DefaultMutableTreeNode parentNode = null;
    if (node.getUserObject() instanceof JMenu || node.getUserObject() instanceof JMenuBar
        || node.getUserObject() instanceof JToolBar) {
      parentNode = node;
      position = parentNode.getChildCount();
    }
    else {
      parentNode = (DefaultMutableTreeNode) node.getParent();
      position = parentNode.getIndex(node);
    }

    containerType = "JMenu";
    containerPath = getContainerPath(parentNode);

    Component menu = descriptor.createComponent();

    if (parentNode.getUserObject() instanceof JMenuBar) {
      JMenuBar parent = (JMenuBar) parentNode.getUserObject();
      parent.add(menu, position);
    }
    else if (parentNode.getUserObject() instanceof JMenu) {
      JMenu parent = (JMenu) parentNode.getUserObject();
      parent.add(menu, position);
    }

    descriptor.setContainerType(containerType);
    descriptor.setContainerPath(containerPath);
    descriptor.setPosition(position);
    attachComponent(descriptor.createComponent(), descriptor);

    Component copy = copyComponent(menu);
    AttachableComponentNode newNode = new AttachableComponentNode(copy, descriptor);

    ((DefaultTreeModel) _treeItem.getModel()).insertNodeInto(newNode, parentNode, position);
    ((DefaultTreeModel) _treeItem.getModel()).nodeChanged(parentNode);

    TreePath path = new TreePath(newNode.getPath());
    _treeItem.setSelectionPath(path);
    _treeItem.scrollPathToVisible(path);

    _pluginManager.addAttachableComponent(descriptor);
    _pluginManager.write();
    _plugable.pluginChange();
  }

  /**
   * Looks for the name among all menus of the live menu bar, at any depth, comparing getName()
   * rather than the shown text.
   */
  public boolean isMenuNameAlreadyExit(String name) {
    return isMenuNameAlreadyExist(name, _plugable.getJMenuBar());
  }

  /**
   * Checks each top-level menu and then its submenus; name must not be null, since name.equals is
   * called on it.
   */
  private boolean isMenuNameAlreadyExist(String name, JMenuBar menubar) {
    for (int i = 0; i < menubar.getMenuCount(); i++) {
      if (name.equals(menubar.getMenu(i).getName())) {
        return true;
      }
      if (isMenuNameAlreadyExist(name, menubar.getMenu(i))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only JMenu children are checked, recursively, so plain items never count as a match.
   */
  private boolean isMenuNameAlreadyExist(String name, JMenu menu) {
    for (int i = 0; i < menu.getMenuComponentCount(); i++) {
      Component comp = menu.getMenuComponent(i);
      if (comp instanceof JMenu) {
        if (name.equals(((JMenu) comp).getName())) {
          return true;
        }
        if (isMenuNameAlreadyExist(name, (JMenu) comp)) {
          return true;
        }
      }
    }
    return false;
  }

  /*
   * Remove all AttachableComponents related with the Plugin Items
   */
  private void removePluginItems(List nodes) {
    // Remove all AttachableComponent related with the Plugin Item
    for (Iterator componentNodes = nodes.iterator(); componentNodes.hasNext();) {
      // Each item is removed from the tree copy, the live host and the saved configuration; the
      // host is notified once after the whole list.
      AttachableComponentNode node = (AttachableComponentNode) componentNodes.next();
      removeAttachableComponent(node);
    }
    _plugable.pluginChange();
  }

  /*
   * Remove all AttachableComponents and respective children
   */
  private void removeAttachableComponents(List nodes) {
    // Child plugin nodes are collected and removed before their parent, depth first, so a plugin
    // menu takes its plugin items with it. Collecting into a list first avoids walking children
    // while their indices shift; each call, recursive ones included, ends with one pluginChange.
    for (Iterator componentNodes = nodes.iterator(); componentNodes.hasNext();) {
      AttachableComponentNode node = (AttachableComponentNode) componentNodes.next();
      List childNodes = new ArrayList();
      for (int i = 0; i < node.getChildCount(); i++) {
        if (node.getChildAt(i) instanceof AttachableComponentNode) {
          childNodes.add(node.getChildAt(i));
        }
      }
    // remove all children components
      removeAttachableComponents(childNodes);
      removeAttachableComponent(node);
    }
    _plugable.pluginChange();
  }

  /*
   * Remove an AttachableComponent. binded to a menu or toolbar
   */
  private void removeAttachableComponent(AttachableComponentNode node) {
    DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
    AttachableComponentDescriptor descriptor = node.getDescriptor();
    // The copied container shown in the tree is changed at the node's index in the tree; the live
    // one is changed at the descriptor's stored position by detachComponent.
    int position = parentNode.getIndex(node);

    // The copied container in the parent node is kept in step with the tree, so the renderer draws
    // it without the removed component.
    if (parentNode.getUserObject() instanceof JMenu) {
      JMenu menu = (JMenu) parentNode.getUserObject();
      menu.remove(position);
    }
    else if (parentNode.getUserObject() instanceof JToolBar) {
      JToolBar toolbar = (JToolBar) parentNode.getUserObject();
      toolbar.remove(position);
    }
    else if (parentNode.getUserObject() instanceof JMenuBar) {
      JMenuBar menubar = (JMenuBar) parentNode.getUserObject();
      menubar.remove(position);
    }
    ((DefaultTreeModel) _treeItem.getModel()).removeNodeFromParent(node);
    ((DefaultTreeModel) _treeItem.getModel()).nodeChanged(parentNode);

    detachComponent(descriptor);
    _pluginManager.removeAttachableComponent(descriptor);
    _pluginManager.write();
  }

  /*
   * Refresh all plugin items based on the plugin Action Refresh Icon, Tooltip string and Name.
   */
  private void refreshPluginActionsOnItems() {
    // Every key in the map must implement AttachableComponent, or the cast throws
    // ClassCastException. For item buttons, clearing and then re-setting the same action makes
    // AbstractButton read name, icon, tooltip and accelerator from PluginItemAction.getValue
    // again.
    for (Iterator items = _map_Component_Descriptor.keySet().iterator(); items.hasNext();) {
      AttachableComponent component = (AttachableComponent) items.next();
      if (component.getDescriptor() instanceof ItemDescriptor) {
        AbstractButton item = (AbstractButton) component;
        Action action = item.getAction();
        item.setAction(null);
        item.setAction(action);
      }
    }
  }

  /**
   * Move an attachable component's position
   * 
   * @param node the tree node of the component to move
   * @param lastPosition the original position of this component
   * @param newPosition the new position where being moved to
   */
  private void moveAttachableComponent(DefaultMutableTreeNode node, int lastPosition,
      int newPosition) {

    // Reorders the copied container, the tree node, the live container and the saved position, in
    // that order, using tree indices for the copy and the tree. The node is removed and reinserted
    // through the model, so the tree fires its events, and is then selected again.
    DefaultMutableTreeNode containerNode = (DefaultMutableTreeNode) node.getParent();

    AttachableComponentDescriptor descriptor = ((AttachableComponentNode) node).getDescriptor();
    Component comp;

    if (containerNode.getUserObject() instanceof JMenuBar) {
      JMenuBar menu = (JMenuBar) containerNode.getUserObject();
      comp = menu.getMenu(lastPosition);
      menu.remove(lastPosition);
      menu.add(comp, newPosition);
    }
    if (containerNode.getUserObject() instanceof JMenu) {
      JMenu menu = (JMenu) containerNode.getUserObject();
      comp = menu.getMenuComponent(lastPosition);
      menu.remove(lastPosition);
      menu.add(comp, newPosition);
    }
    else if (containerNode.getUserObject() instanceof JToolBar) {
      JToolBar toolbar = (JToolBar) containerNode.getUserObject();
      comp = toolbar.getComponent(lastPosition);
      toolbar.remove(lastPosition);
      toolbar.add(comp, newPosition);
    }

    ((DefaultTreeModel) _treeItem.getModel()).removeNodeFromParent(node);
    ((DefaultTreeModel) _treeItem.getModel()).insertNodeInto(node, containerNode, newPosition);

    TreePath path = new TreePath(node.getPath());
    _treeItem.setSelectionPath(path);
    _treeItem.scrollPathToVisible(path);

    moveComponent(descriptor, lastPosition, newPosition);
    _pluginManager.moveAttachableComponent(descriptor, newPosition);
    _pluginManager.write();
    _plugable.pluginChange();
  }

  /*
   * Get the right Menu path to be used as a key to reference the menu item
   */
  private String getContainerPath(DefaultMutableTreeNode containerNode) {
    // Builds the path that getPluginMenu reads back. For a JMenu node, it prepends each menu's
    // name while climbing until the parent holds the menu bar copy: menu B inside menu A gives B;
    // then A;B; and the trailing semicolon is cut to leave A;B. A toolbar node gives the toolbar's
    // name, and any other node, such as the menu bar, gives the empty string.
    String containerPath = "";
    if (containerNode.getUserObject() instanceof JMenu) {
      do {
        JMenu menu = (JMenu) containerNode.getUserObject();
        containerPath = menu.getName() + ";" + containerPath;
      }
      while (!((containerNode = (DefaultMutableTreeNode) containerNode.getParent()).getUserObject()
          instanceof JMenuBar));
      containerPath = containerPath.substring(0, containerPath.length() - 1);
    }
    else if (containerNode.getUserObject() instanceof JToolBar) {
      JToolBar toolbar = (JToolBar) containerNode.getUserObject();
      containerPath = toolbar.getName();
    }
    return containerPath;
  }

  private JPanel makePanel() {
    // Two rows: the tabs grow in both directions, and the button row only widens. ESCAPE anywhere
    // in the focused window clicks Close through the CLOSE action.
    setLayout(new GridBagLayout());
    add(makeTopPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    add(makeBottomButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    getActionMap().put("CLOSE", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        _bClose.doClick();
      }
    });
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
        KeyStroke.getKeyStroke("ESCAPE"), "CLOSE");

    return this;
  }

  private JPanel makeTopPanel() {
    // Tabs are added in the order plugins, actions, items, post-process; updateLanguage and the
    // plugin tree listener address them by these indices.
    _tabbedPane = new JTabbedPane();
    _tabbedPane.addTab(Messages.getString("PluginManagerPanel.42"), null, makePluginPanel());
    _tabbedPane.addTab(Messages.getString("PluginManagerPanel.43"), null, makeActionPanel());
    _tabbedPane.addTab(Messages.getString("PluginManagerPanel.44"), null, makeItemPanel());
    _tabbedPane
        .addTab(Messages.getString("PostProcessPluginsPanel.0"), null, makePostProcessPanel());

    _tabbedPane.setEnabledAt(1, false); // disable ActionPane by default

    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(_tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

    // The tabbed area asks for 600 by 450 pixels, and the pack in setVisibleInFrame sizes the
    // frame from this.
    panel.setPreferredSize(new Dimension(600, 450));
    return panel;
  }

  private JPanel makeBottomButtonPanel() {
    JPanel bottomButtonPanel = new JPanel(new GridBagLayout());
    // weightx 1.0 with an EAST anchor pushes Close to the right edge of the row.
    bottomButtonPanel.add(_bClose, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    _bClose.setEnabled(true);

    return bottomButtonPanel;
  }

  private JPanel makePluginPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    // The tree and the info panel each have weightx 50 and a preferred width of 300, so they split
    // the tab evenly.
    panel.add(makePluginTreePanel(), new GridBagConstraints(0, 0, 1, 1, 50.0, 100.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    // The info panel is kept in _panelInfo so that updateLanguage can replace its titled border.
    panel.add(_panelInfo = makePluginInfoPanel(), new GridBagConstraints(1, 0, 1, 1, 50.0, 100.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    return panel;
  }

  private JPanel makePluginTreePanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    _pluginTree = makePluginTree();
    JScrollPane scpane = new JScrollPane(_pluginTree);
    panel.add(scpane, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

    panel.add(_bAddJar, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    panel.add(_bRemoveJar, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    // The plugin tree listener enables it later, and only while every selected node is a jar node.
    _bRemoveJar.setEnabled(false);

    panel.setPreferredSize(new Dimension(300, 0));
    return panel;
  }

  /**
   * Set in makePluginPanel; holds the titled info panel for updateLanguage.
   */
  private JPanel _panelInfo;

  private JPanel makePluginInfoPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(_lblPluginName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(_tfPluginName, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(_lblPluginClassName, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    panel.add(_tfPluginClassName, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    panel.add(_lblPluginDescription, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 5), 0, 0));

    // The description scrolls in a pane at least 100 pixels tall; the text area is read-only,
    // wraps at word boundaries and takes the panel background.
    final JScrollPane scpane = new JScrollPane(_taPluginDescription);
    panel.add(scpane, new GridBagConstraints(0, 4, 3, 1, 1.0, 1.0,
        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    panel.setBorder(new TitledBorder(Messages.getString("PluginManagerPanel.45"))); //$NON-NLS-1$
    scpane.setMinimumSize(new Dimension(0, 100));
    panel.setPreferredSize(new Dimension(300, 0));
    _taPluginDescription.setEditable(false);
    _taPluginDescription.setBackground(getBackground());
    _taPluginDescription.setLineWrap(true);
    _taPluginDescription.setWrapStyleWord(true);

    _tfPluginName.setText("");
    _tfPluginClassName.setText("");
    _taPluginDescription.setText("");
    _tfPluginName.setEditable(false);
    _tfPluginClassName.setEditable(false);
    return panel;
  }

  private JPanel makeActionPanel() {
    JPanel panel = new JPanel(new GridBagLayout());

    JPanel bPanel = new JPanel(new GridBagLayout());

    _treeAction = makeActionTree();

    panel.add(new JScrollPane(_treeAction), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(bPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));

    bPanel.add(_bAddAction, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
    bPanel.add(_bRemoveAction, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
    // The last button takes the spare height with weighty 1.0 and anchors NORTH, which keeps the
    // buttons stacked at the top.
    bPanel.add(_bEditAction, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));

    // Edit and Remove start disabled until ActionButtonStateListener sees an action selected.
    _bRemoveAction.setEnabled(false);
    _bEditAction.setEnabled(false);

    return panel;
  }

  private JTree makeActionTree() {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    JTree result = new JTree(root);
    // The hidden root is rendered as is, and every other node must hold a PluginAction. A
    // non-empty icon path is loaded as a file; otherwise the plugin's default icon is used.
    result.setCellRenderer(new DefaultTreeCellRenderer() {
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
          boolean expanded, boolean leaf, int row, boolean focus) {
        JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, sel,
            expanded, leaf, row, focus);
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();

        if (value == model.getRoot()) {
          return label;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        PluginAction action = (PluginAction) node.getUserObject();
        label.setText(action.getName());

        Icon icon = null;
        if (action.getIconPath() != null && action.getIconPath().length() != 0) {
          icon = new ImageIcon(action.getIconPath());
        }
        else {
          icon = getPluginIcon(action.getPluginKey(), "plugin.default");
        }
        label.setIcon(icon);
        return label;
      }
    });
    result.setRootVisible(false);
    return result;
  }

  /**
   * Without a current action plugin, nothing changes. Otherwise the children are rebuilt from the
   * manager and the model is reloaded; selecting the first action, if any, fires the listeners
   * that set _currentPluginAction and the button states.
   */
  private void updateActionTree() {
    if (_currentPluginDescripor == null) {
      return;
    }
    DefaultTreeModel model = (DefaultTreeModel) _treeAction.getModel();
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
    root.removeAllChildren();
    for (Iterator actions = _pluginManager.getPluginActions(_currentPluginDescripor.getKey())
        .iterator(); actions.hasNext();) {
      PluginAction action = (PluginAction) actions.next();
      root.add(new DefaultMutableTreeNode(action));
    }
    model.reload();
    if (root.getChildCount() > 0) {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(0);
      _treeAction.setSelectionPath(new TreePath(child.getPath()));
    }

  }

  /**
   * Saves the whole configuration on every post-process store change.
   */
  public void changePostProcessStore(PostProcessStore store) {
    _pluginManager.write();
  }

  /**
   * Method for post-process tab creation
   * 
   * @return a <code>JComponent</code> which manages the post-process tab
   */
  private JComponent makePostProcessPanel() {
    // Registers this panel so that changes made in the post-process tab reach
    // changePostProcessStore.
    _postProcessPanel = new PostProcessPluginsPanel(_pluginManager);
    _postProcessPanel.addPostProcessStoreChangeListener(this);
    return _postProcessPanel;
  }

  private JPanel makeItemPanel() {
    // Every item button starts disabled, and ItemButtonStateListener decides which ones apply to
    // the selected node. The Down button takes the spare height, so the column packs at the top.
    JPanel bPanel = new JPanel(new GridBagLayout());
    bPanel.add(_bAddItem, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
    bPanel.add(_bAddSeparator, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
    bPanel.add(_bAddMenu, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
    bPanel.add(_bEditMenu, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
    bPanel.add(_bRemove, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
    bPanel.add(_bUp, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
    bPanel.add(_bDown, new GridBagConstraints(0, 6, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
    _bAddItem.setEnabled(false);
    _bAddSeparator.setEnabled(false);
    _bAddMenu.setEnabled(false);
    _bEditMenu.setEnabled(false);
    _bRemove.setEnabled(false);
    _bUp.setEnabled(false);
    _bDown.setEnabled(false);

    _treeItem = makeItemTree();

    JPanel itemPanel = new JPanel(new GridBagLayout());
    itemPanel.add(new JScrollPane(_treeItem), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    itemPanel.add(bPanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));

    return itemPanel;
  }

  /*
   * Makes the tree with all plugins and jars
   */
  private JTree makePluginTree() {
    // The first pass creates one jar node per distinct path from getJars, so jars without plugins
    // still appear. The second pass files each plugin under its jar node and then under a type
    // node, matching the PluginType key against the plugin's type info and creating either node
    // when missing.
    DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    JarNode jarNode;
    PluginNode pluginNode;
    PluginTypeNode pluginTypeNode;

    for (Iterator jars = _pluginManager.getJars().iterator(); jars.hasNext();) {
      String jarPath = (String) jars.next();
      boolean found = false;
      for (int i = 0; i < root.getChildCount() && !found; i++) {
        jarNode = (JarNode) root.getChildAt(i);
        if (jarNode.getJarPath().equals(jarPath)) {
          found = true;
        }
      }
      if (!found) {
        jarNode = new JarNode(jarPath);
        root.add(jarNode);
      }
    }
    for (Iterator plugins = _pluginManager.getPlugins().iterator(); plugins.hasNext();) {
      String pluginKey = plugins.next().toString();
      PluginDescriptor pluginDescriptor = _pluginManager.getPluginDescriptor(pluginKey);
      PluginModel plugin = _pluginManager.getPlugin(pluginKey);
      boolean found = false;

      jarNode = null;
      String jarPath = pluginDescriptor.getPath();
      if (jarPath == null) {
        // Plugins without a jar path are grouped under a synthetic path built from _ and the
        // separator, which JarNode splits into the name _ and the location _.
        jarPath = "_" + File.separatorChar + "_";
      }

      for (int i = 0; i < root.getChildCount(); i++) {
        jarNode = (JarNode) root.getChildAt(i);
        if (jarNode.getJarPath().equals(jarPath)) {
          found = true;
          break;
        }
      }
      if (!found) {
        jarNode = new JarNode(jarPath);
        root.add(jarNode);
      }

      // Plugin type Node
      found = false;
      pluginTypeNode = null;
      for (int i = 0; i < jarNode.getChildCount(); i++) {
        pluginTypeNode = (PluginTypeNode) jarNode.getChildAt(i);
        if (pluginTypeNode.getPluginType().getKey().equals(plugin.getInfo("type"))) {
          found = true;
          break;
        }
      }
      if (!found) {
        PluginType pluginType = _pluginManager.getPluginType(plugin.getInfo("type"));

        pluginTypeNode = new PluginTypeNode(pluginType);
        jarNode.add(pluginTypeNode);
      }

      pluginNode = new PluginNode(pluginDescriptor);
      pluginTypeNode.add(pluginNode);

    }

    JTree treePlugin = new JTree(root);
    treePlugin.setCellRenderer(new DefaultTreeCellRenderer() {
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
          boolean expanded, boolean leaf, int row, boolean focus) {
        JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, sel,
            expanded, leaf, row, focus);
        // Jar nodes show the file name and its directory: lib/x.jar on a / separator shows x.jar -
        // lib.
        if (value instanceof JarNode) {
          JarNode node = (JarNode) value;
          label.setText(node.getName() + " - " + node.getJarLocation());
        }
        if (value instanceof PluginTypeNode) {
          PluginTypeNode typeNode = (PluginTypeNode) value;
          label.setText(typeNode.getText());
          if (typeNode.getIcon() != null) {
            label.setIcon(typeNode.getIcon());
            label.setDisabledIcon(typeNode.getIcon());
          }
        }
        else if (value instanceof PluginNode) {
          // A plugin without an icon of its own borrows its type node's icon; with neither, the
          // default renderer icon stays.
          PluginNode pluginCell = (PluginNode) value;
          label.setText(pluginCell.getText());
          if (pluginCell.getIcon() != null) {
            label.setIcon(pluginCell.getIcon());
            label.setDisabledIcon(pluginCell.getIcon());
          }
          else if (((PluginTypeNode) pluginCell.getParent()).getIcon() != null) {
            label.setIcon(((PluginTypeNode) pluginCell.getParent()).getIcon());
            label.setDisabledIcon(((PluginTypeNode) pluginCell.getParent()).getIcon());
          }
        }
        return label;
      }
    });
    treePlugin.setRootVisible(false);

    // Each jar node is expanded so its type nodes are visible at start.
    for (int i = 0; i < root.getChildCount(); i++) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
      TreePath path = new TreePath(node.getPath());
      treePlugin.expandPath(path);
    }
    // Row height follows the application's icon size so that plugin and type icons fit.
    treePlugin.setRowHeight(ResIcoAbstract.getIconSize());
    return treePlugin;
  }

  private JTree makeItemTree() {
    // A plain JTree has a DefaultTreeModel holding sample content. loadItemTree swaps its root,
    // and the casts to DefaultTreeModel elsewhere rely on that model type.
    return new JTree();
  }

  /*
   * Load items from the associated Plugings
   */
  private boolean loadItemTree(JTree tree) {
    // Builds hidden root, then Menubar, then a copy of the host menu bar, then its menus; and
    // hidden root, then Toolbars, then one node per non-empty toolbar. The Toolbars branch is
    // added only when the host returns a toolbar list, and the result is always true.
    DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
    DefaultMutableTreeNode toolbarTypeNode = new DefaultMutableTreeNode("Toolbars");
    DefaultMutableTreeNode menubarTypeNode = new DefaultMutableTreeNode("Menubar");
    menubarTypeNode.add(createMenuBarNode(_plugable.getJMenuBar()));
    root.add(menubarTypeNode);

    List toolbars = _plugable.getToolbars();
    if (toolbars != null) {
      for (int i = 0; i < toolbars.size(); i++) {
        String toolbarName = (String) toolbars.get(i);
        MutableTreeNode node = createToolBarNode(toolbarName);
        if (node != null) {
          toolbarTypeNode.add(node);
        }
      }
      root.add(toolbarTypeNode);
    }
    ((DefaultTreeModel) tree.getModel()).setRoot(root);
    tree.setRootVisible(false);
    // The 22-pixel button copies plus the 1-pixel top and bottom insets used by ItemCellRenderer
    // add up to this 24.
    tree.setRowHeight(24);
    tree.setCellRenderer(new ItemCellRenderer());

    // Expands the menu bar node to show its menus and the Toolbars group to list the toolbars.
    tree.expandPath(new TreePath(((DefaultMutableTreeNode) menubarTypeNode.getChildAt(0))
        .getPath()));
    tree.expandPath(new TreePath(toolbarTypeNode.getPath()));
    return true;
  }

  /*
   * Creates a Toolbar node for inclusion in the item tree
   */
  private MutableTreeNode createToolBarNode(String toolbarName) {
    // Missing or empty toolbars give null and are left out of the tree. The copy is named after
    // the toolbar, so getContainerPath can hand that name back to getToolbar.
    DefaultMutableTreeNode toolbarNode;
    JToolBar toolbar = _plugable.getToolbar(toolbarName);

    if (toolbar == null || toolbar.getComponentCount() == 0) {
      return null;
    }

    JToolBar copyToolbar = copyToolBar(toolbar);
    copyToolbar.setName(toolbarName);
    toolbarNode = new DefaultMutableTreeNode(copyToolbar);

    // Child nodes are made from the live components, and ones copyComponent cannot copy are
    // skipped; this is why tree indices and live indices can differ.
    for (int i = 0; i < toolbar.getComponentCount(); i++) {
      Component component = toolbar.getComponent(i);
      MutableTreeNode componentNode = createComponentNode(component);
      if (componentNode != null) {
        toolbarNode.add(componentNode);
      }

    }
    return toolbarNode;
  }

  /*
   * Creates a copy of the original Toolbar used for display in the tree list
   */
  private JToolBar copyToolBar(JToolBar toolbar) {
    // Zero margin and an empty border keep the strip compact in a tree row; uncopyable components
    // are left out, matching the child nodes.
    JToolBar toolbarCopy = new JToolBar();
    toolbarCopy.setMargin(new Insets(0, 0, 0, 0));
    toolbarCopy.setBorder(new EmptyBorder(0, 0, 0, 0));
    for (int i = 0; i < toolbar.getComponentCount(); i++) {
      Component component = toolbar.getComponent(i);
      Component componentCopy = copyComponent(component);
      if (componentCopy != null) {
        toolbarCopy.add(componentCopy);
      }
    }
    return toolbarCopy;
  }

  /*
   * Creates a MenuBar node
   */
  private DefaultMutableTreeNode createMenuBarNode(JMenuBar menubar) {
    // The node's user object is a copy of the host's menu bar, with one child node per live
    // top-level menu.
    DefaultMutableTreeNode menubarNode;
    JMenuBar copyMenubar = copyMenuBar(_plugable.getJMenuBar());
    menubarNode = new DefaultMutableTreeNode(copyMenubar);

    for (int i = 0; i < menubar.getMenuCount(); i++) {
      JMenu menu = menubar.getMenu(i);
      menubarNode.add(createMenuNode(menu));
    }
    return menubarNode;
  }

  /*
   * Create Tree nodes for Menu structure
   */
  private MutableTreeNode createMenuNode(JMenu menu) {
    DefaultMutableTreeNode menuNode;
    // Plugin menus get an AttachableComponentNode whose descriptor comes from
    // _map_Component_Descriptor; a menu never recorded there gets a null descriptor.
    if (menu instanceof AttachableComponent) {
      AttachableComponentDescriptor descriptor = (AttachableComponentDescriptor) _map_Component_Descriptor
          .get(menu);
      menuNode = new AttachableComponentNode(copyMenu(menu), descriptor);
    }
    else {
      menuNode = new DefaultMutableTreeNode(copyMenu(menu));
    }

    for (int i = 0; i < menu.getMenuComponentCount(); i++) {
      Component component = menu.getMenuComponent(i);
      if (component instanceof JMenu) {
        menuNode.add(createMenuNode((JMenu) component));
      }
      else {
        // Menu children that cannot be copied are left out, as in createToolBarNode.
        MutableTreeNode componentNode = createComponentNode(component);
        if (componentNode != null) {
          menuNode.add(componentNode);
        }
      }
    }
    return menuNode;
  }

  /*
   * Create Tree Node structure for each related Plugin components. Adds specific node for
   * AttachableComponents generated by plugins.
   */
  private MutableTreeNode createComponentNode(Component component) {
    // Returns null for types copyComponent does not handle; plugin components get their descriptor
    // from _map_Component_Descriptor.
    Component copy = copyComponent(component);
    if (copy == null) {
      return null;
    }

    if (component instanceof AttachableComponent) {
      AttachableComponentDescriptor descriptor = (AttachableComponentDescriptor) _map_Component_Descriptor
          .get(component);
      return new AttachableComponentNode(copy, descriptor);
    }
    else {
      return new DefaultMutableTreeNode(copy);
    }
  }

  /*
   * Creates a copy of the original MenuBar used for display in the tree list
   */
  private JMenuBar copyMenuBar(JMenuBar menubar) {
    // Copies the menu structure so the renderer can draw it without taking the host's menus out of
    // their parents.
    JMenuBar copy = new JMenuBar();
    for (int i = 0; i < menubar.getMenuCount(); i++) {
      JMenu menu = menubar.getMenu(i);
      copy.add(copyMenu(menu));
    }
    return copy;
  }

  /*
   * Creates a copy of the original Menu used for display in the tree list
   */
  private JMenu copyMenu(JMenu menu) {
    // The cast requires that a menu's copy is a JMenu, including one built by a plugin descriptor.
    // Submenus are copied recursively, and uncopyable entries are dropped.
    JMenu menuCopy = (JMenu) copyComponent(menu);
    for (int i = 0; i < menu.getMenuComponentCount(); i++) {
      Component comp = menu.getMenuComponent(i);
      if (comp instanceof JMenu) {
        JMenu submenu = copyMenu((JMenu) comp);
        menuCopy.add(submenu);
      }
      else {
        Component compCopy = copyComponent(comp);
        if (compCopy != null) {
          menuCopy.add(compCopy);
        }
      }
    }
    return menuCopy;
  }

  /*
   * Creates a copy of the original GUI component used for display in the tree list
   */
  private Component copyComponent(Component component) {
    // The order of the tests matters. Plugin components come first and are rebuilt from their
    // descriptor; JMenu is tested before JMenuItem because JMenu extends JMenuItem;
    // JToolBar.Separator is tested before JSeparator because it extends JSeparator. Any other type
    // gives null, which callers treat as not shown.
    if (component instanceof AttachableComponent) {
      AttachableComponent attachable = (AttachableComponent) component;
      AttachableComponentDescriptor descriptor = attachable.getDescriptor();
      Component copy = descriptor.createComponent();

      // Plugin item copies share the original button's action, so they show the same name and
      // icon.
      if (descriptor instanceof ItemDescriptor) {
        ((AbstractButton) copy).setAction(((AbstractButton) component).getAction());
      }
      return copy;
    }
    else if (component instanceof JMenu) {
      JMenu menu = (JMenu) component;
      JMenu copy = new JMenu(menu.getText());
      // Copying the name keeps getContainerPath and getPluginMenu working on the copies.
      copy.setName(menu.getName());
      if (menu.getIcon() != null) {
        copy.setIcon(menu.getIcon());
      }
      return copy;

    }
    else if (component instanceof JMenuItem) {
      JMenuItem item = (JMenuItem) component;
      JMenuItem componentCopy = new JMenuItem(item.getText(), item.getIcon());
      componentCopy.setName(item.getName());
      componentCopy.setIconTextGap(item.getIconTextGap());
      // Only plugin actions are carried over; other menu item copies keep just text, icon, name
      // and icon gap.
      if (item.getAction() instanceof PluginItemAction) {
        componentCopy.setAction(item.getAction());
      }
      return componentCopy;
    }
    else if (component instanceof JButton) {
      JButton button = (JButton) component;
      JButton componentCopy = null;
      componentCopy = new JButton(button.getText(), button.getIcon());
      componentCopy.setToolTipText(button.getToolTipText());
      componentCopy.setIconTextGap(button.getIconTextGap());
      // Toolbar button copies are fixed at 22 by 22 pixels.
      componentCopy.setPreferredSize(new Dimension(22, 22));
      return componentCopy;
    }
    else if (component instanceof JToggleButton) {
      JToggleButton toggleButton = (JToggleButton) component;
      JToggleButton componentCopy = null;
      componentCopy = new JToggleButton(toggleButton.getText(), toggleButton.getIcon());
      componentCopy.setToolTipText(toggleButton.getToolTipText());
      componentCopy.setIconTextGap(toggleButton.getIconTextGap());
      componentCopy.setPreferredSize(new Dimension(22, 22));
      return componentCopy;
    }
    else if (component instanceof JToolBar.Separator) {
      return new JToolBar.Separator(((JToolBar.Separator) component).getSeparatorSize());
    }
    else if (component instanceof JSeparator) {
      return new JSeparator();
    }
    else {
      return null;
    }
  }

  /*
   * Gets an Icon from the Plugin Definition
   */
  private Icon getPluginIcon(String pluginKey, String iconName) {
    // Returns null when the plugin or icon cannot be obtained; any exception, including one from a
    // missing plugin, is logged at INFO and swallowed.
    Icon icon = null;
    try {
      icon = _pluginManager.getPlugin(pluginKey).getIcon(iconName);
      return icon;
    }
    catch (Exception e) {
      _LOG.log(Level.INFO, "Error in method getPluginIcon with arguments " + pluginKey + ", "
          + iconName, e);
      return icon;
    }
  }

  /**
   * Add a Plugin JAR File to the Plugin List
   * 
   * @param e
   */
  private void bAddJarAction(ActionEvent e) {
    // The chooser starts in the working directory and allows several files. Each chosen path is
    // made relative to the plugin path with FileUtility.getDiffPath, and addJar later joins it
    // back with new File(pluginPath, jarPath). The shared displayMessage flag lets one
    // continue-for-all answer cover the rest of the batch.
    File fileJar = new File(".");
    JFileChooser chooser = new JFileChooser(fileJar);
    chooser.setFileFilter(new FileFilter() {
      // Directories are always shown so the user can navigate, while hidden files are not. A file
      // must end in jar or zip, in any letter case, and open as a zip archive: b.JAR passes,
      // readme.txt does not. With no dot at all, the whole path is compared as the extension.
      public boolean accept(File file) {
        if (file.isDirectory()) {
          return true;
        }
        if (file.isHidden()) {
          return false;
        }
        String path = file.getAbsolutePath();
        String ext = path.substring(path.lastIndexOf(".") + 1);
        if (!ext.equalsIgnoreCase("jar") && !ext.equalsIgnoreCase("zip")) {
          return false;
        }
        if (!isJarFileValid(file)) {
          return false;
        }
        return true;
      }

      public String getDescription() {
        return Messages.getString("PluginManagerPanel.60") + " (*.jar, *.zip)"; //$NON-NLS-1$
                                                                                // //$NON-NLS-2$
      }
    });
    chooser.setMultiSelectionEnabled(true);
    int returnVal = chooser.showOpenDialog(null);
    if (returnVal == JFileChooser.CANCEL_OPTION) {
      return;
    }
    boolean[] displayMessage = new boolean[1];
    displayMessage[0] = true;
    String pluginPath = _pluginManager.getPluginPath();
    for (int i = 0; i < chooser.getSelectedFiles().length; i++) {
      String jarPath = FileUtility.getDiffPath(pluginPath,
          chooser.getSelectedFiles()[i].getPath());
      addJar(jarPath, displayMessage);
    }
    _plugable.pluginChange();
  }

  /**
   * Opens and closes the file as a zip archive; any IOException, ZipException included, means the
   * file is not valid.
   */
  public boolean isJarFileValid(File jarFile) {
    try {
      ZipFile file = new ZipFile(jarFile);
      file.close();
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }

  /**
   * When the manager already knows the jar, the user may cancel; otherwise the old jar node and
   * everything under it are removed first. The index i decides where the new jar node goes: left
   * at the child count, it appends; after a match, it holds the old node's index, so the
   * replacement takes that slot.
   */
  private void addJar(String jarPath, boolean[] displayMessage) {
    String pluginPath = _pluginManager.getPluginPath();
    File jarFile = new File(pluginPath, jarPath);

    DefaultTreeModel model = (DefaultTreeModel) _pluginTree.getModel();
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
    int i = root.getChildCount();
    PluginNode pluginNode;
    PluginDescriptor pluginDescriptor;
    PluginModel plugin;
    JarNode jarNode;
    PluginTypeNode pluginTypeNode;
    if (_pluginManager.isJarExist(jarFile)) {
      if (displayMessage[0]) {
        String msg = Util.FormatString(Messages.getString("PluginManagerPanel.63"), jarFile.getPath()); //$NON-NLS-1$
        String whatToDo = new ErrorManager().displayOptionDialog2(this,
            Messages.getString("PluginManagerPanel.64"), msg); //$NON-NLS-1$

        displayMessage[0] = !whatToDo.equals(ErrorManager.CONTINUE_FOR_ALL);
        if (whatToDo.equals(ErrorManager.CANCEL)) {
          return;
        }
      }

      for (i = 0; i < root.getChildCount(); i++) {
        jarNode = (JarNode) root.getChildAt(i);
        if (jarNode.getJarPath().equals(jarPath)) {
          removeJar(jarNode);
          break;
        }
      }
    }
    JarNode newJarNode = new JarNode(jarPath);
    model.insertNodeInto(newJarNode, root, i);
    // Every plugin found in the jar gets a type node, reused or new, and a plugin node, inserted
    // through the model so the tree updates at once. Plugins implementing PluginMAction also get a
    // default PluginAction.
    for (Iterator plugins = _pluginManager.addPlugins(jarFile).iterator(); plugins.hasNext();) {
      String pluginKey = plugins.next().toString();
      pluginDescriptor = _pluginManager.getPluginDescriptor(pluginKey);
      plugin = _pluginManager.getPlugin(pluginKey);
      boolean found = false;
      // Plugin type Node
      pluginTypeNode = null;
      for (i = 0; i < newJarNode.getChildCount(); i++) {
        pluginTypeNode = (PluginTypeNode) newJarNode.getChildAt(i);
        if (pluginTypeNode.getPluginType().getKey().equals(plugin.getInfo("type"))) {
          found = true;
          break;
        }
      }
      if (!found) {
        PluginType pluginType = _pluginManager.getPluginType(plugin.getInfo("type"));
        pluginTypeNode = new PluginTypeNode(pluginType);
        model.insertNodeInto(pluginTypeNode, newJarNode, newJarNode.getChildCount());
      }

      pluginNode = new PluginNode(pluginDescriptor);
      model
          .insertNodeInto(pluginNode, pluginTypeNode, pluginTypeNode.getChildCount());

      if (plugin instanceof PluginMAction) {
        addDefaultPluginAction(pluginDescriptor, plugin);
      }
    }
    // Written once, after the whole jar has been processed.
    _pluginManager.write();

    if (!_pluginTree.isExpanded(new TreePath(root.getPath()))) {
      _pluginTree.expandPath(new TreePath(root.getPath()));
    }
    _pluginTree.expandPath(new TreePath(newJarNode.getPath()));
  }

  /**
   * Adds a default pugin Action when the plugin supports an action
   * 
   * @param pluginDescriptor
   * @param plugin
   */
  private void addDefaultPluginAction(PluginDescriptor pluginDescriptor, PluginModel plugin) {

    // The action goes only to the manager and not into the action tree; the later write in addJar
    // saves it.
    PluginAction action = new PluginAction(pluginDescriptor.getKey(), plugin, _pluginManager);
    _pluginManager.addPluginAction(action);
  }

  /**
   * Removes a Jar from the Plugin List. Removes all associated components and menu actions related
   * with the Jar
   * 
   * @param e
   */
  private void bRemoveJarAction(ActionEvent e) {
    // After one confirmation, each selected jar node is removed with its plugins and actions, and
    // other selected nodes are skipped. The configuration is written and the host notified once,
    // at the end.
    String msg = Messages.getString("PluginManagerPanel.65"); //$NON-NLS-1$
    if (!new ErrorManager().displayOptionDialog(PluginManagerPanel.this,
        Messages.getString("PluginManagerPanel.66"), msg)) { //$NON-NLS-1$
      return;
    }

    DefaultMutableTreeNode node;
    TreePath selectionPath;
    JarNode jarNode;
    TreePath[] paths = _pluginTree.getSelectionPaths();
    for (int i = 0; i < paths.length; i++) {
      selectionPath = paths[i];
      node = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
      if (node instanceof JarNode) {
        jarNode = (JarNode) node;
        removeJar(jarNode);
      }
    }
    _pluginManager.write();
    _plugable.pluginChange();
  }

  /**
   * Removes a Jar and related plugins from the Jar list
   * 
   * @param jarNode
   */
  private void removeJar(JarNode jarNode) {
    // For each plugin under the jar, its actions are removed with prompts turned off, which also
    // removes every item that uses them; then the plugin, the jar and finally the jar node are
    // removed.
    DefaultMutableTreeNode pluginNode;
    PluginDescriptor pluginDescriptor;

    for (Iterator pluginNodes = getPluginNodes(jarNode).iterator(); pluginNodes.hasNext();) {
      pluginNode = (PluginNode) pluginNodes.next();
      pluginDescriptor = (PluginDescriptor) pluginNode.getUserObject();

      // get all Actions on this plugin that will be removed
      List pluginActions = _pluginManager.getPluginActions(pluginDescriptor.getKey());
      if (pluginActions.size() > 0) {
        // Walking from the last index down keeps the unvisited indices valid if removePluginAction
        // shrinks this same list.
        for (int j = pluginActions.size() - 1; j >= 0; j--) {
          PluginAction action = (PluginAction) pluginActions.get(j);
          boolean[] displayMsg = new boolean[1];
          displayMsg[0] = false;
          removeAction(action, displayMsg);// using an array to pass the
                                           // var
        }
      }
      _pluginManager.removePlugin(pluginDescriptor.getKey());
    }
    _pluginManager.removeJar(jarNode.getJarPath());

    DefaultTreeModel model = (DefaultTreeModel) _pluginTree.getModel();
    model.removeNodeFromParent(jarNode);
  }

  /**
   * Refresh JAR files; does nothing.
   * 
   * @param e
   */
  private void bRefreshJarAction(ActionEvent e) {

  }

  /**
   * returns a list of all PluginNodes based on a DefaultMutableTreeNode
   * 
   * @param node
   * @return List of PluginNoeds
   */
  private List getPluginNodes(DefaultMutableTreeNode node) {
    // Collects PluginNode leaves at any depth; other leaves, such as an empty jar node, add
    // nothing.
    List nodes = new ArrayList();
    if (node.isLeaf()) {
      if (node instanceof PluginNode) {
        nodes.add(node);
      }

    }
    else {
      for (int i = 0; i < node.getChildCount(); i++) {
        nodes.addAll(getPluginNodes((DefaultMutableTreeNode) node.getChildAt(i)));
      }
    }
    return nodes;
  }

  /**
   * Get all plugin items related with the Plugin Action
   * 
   * @param action
   * @return List with all items
   */
  private List getPluginItemNodes(PluginAction action) {
    // Searches the whole item tree from its current root.
    DefaultTreeModel model = (DefaultTreeModel) _treeItem.getModel();
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

    return getPluginItemNodes(action, root);
  }

  /**
   * Internal method to get a List of Nodes based on the returned list
   * 
   * @param action
   * @param node
   * @return List of PluginItemNodes related with the PluginActions
   */
  private List getPluginItemNodes(PluginAction action, DefaultMutableTreeNode node) {
    // Only leaves are tested, and only plugin item nodes whose action equals the given one match;
    // menus, separators and host components are passed over.
    List nodes = new ArrayList();

    if (node.isLeaf()) {
      if (node instanceof AttachableComponentNode) {
        AttachableComponentNode pluginItemNode = (AttachableComponentNode) node;
        if (pluginItemNode.getDescriptor() instanceof ItemDescriptor) {
          ItemDescriptor itemDesc = (ItemDescriptor) pluginItemNode.getDescriptor();
          if (itemDesc.getAction().equals(action)) {
            nodes.add(node);
          }
        }
      }

    }
    else {
      for (int i = 0; i < node.getChildCount(); i++) {
        nodes.addAll(getPluginItemNodes(action, (DefaultMutableTreeNode) node.getChildAt(i)));
      }
    }
    return nodes;
  }

  /**
   * Node for one jar path. getJarPath returns the full path given to the constructor and is what
   * jar nodes are matched by; getName is the part after the last separator, and getJarLocation the
   * part before it. A path with no separator makes substring(0, -1) throw
   * StringIndexOutOfBoundsException.
   */
  class JarNode extends DefaultMutableTreeNode {
    private String _path;

    private String _jarPath;

    private String _name;

    public JarNode(String path) {
      super(path);
      _path = path;
      int index = path.lastIndexOf(File.separatorChar);
      _name = path.substring(index + 1);
      _jarPath = path.substring(0, index);

    }

    public String getJarPath() {
      return _path;
    }

    public String getName() {
      return _name;
    }

    public String getJarLocation() {
      return _jarPath;
    }
  }

  /**
   * Holds a PluginType. Its name is the label, and its icon is loaded from ResourceAccessor by
   * icon name, staying null when that resource is not found.
   */
  class PluginTypeNode extends DefaultMutableTreeNode {

    private String text = "!unknown!";

    private javax.swing.Icon icon;

    public PluginTypeNode(PluginType pluginType) {
      super(pluginType);
      text = pluginType.getName();
      URL url = ResourceAccessor.getInstance().getResource(pluginType.getIconName());
      if (url != null) {
        icon = new ImageIcon(url);
      }
    }

    public String getText() {
      return text;
    }

    public javax.swing.Icon getIcon() {
      return icon;
    }

    public PluginType getPluginType() {
      return (PluginType) getUserObject();
    }
  }

  /**
   * Name and icon are looked up from the manager on every call, so they follow the current plugin;
   * a plugin no longer known gives an empty label and no icon.
   */
  class PluginNode extends DefaultMutableTreeNode {
    private PluginDescriptor _pluginDescriptor;

    public PluginNode(PluginDescriptor pluginDescriptor) {
      super(pluginDescriptor);
      _pluginDescriptor = pluginDescriptor;
    }

    public String getText() {
      PluginModel plugin = _pluginManager.getPlugin(_pluginDescriptor.getKey());
      return plugin == null ? "" : plugin.getInfo("plugin.name");
    }

    public Icon getIcon() {
      PluginModel plugin = _pluginManager.getPlugin(_pluginDescriptor.getKey());
      return plugin == null ? null : getPluginIcon(_pluginDescriptor.getKey(),
          "plugin.default");
    }
  }

  /**
   * Tree node for a component that a plugin descriptor created: the user object is a display copy,
   * and the descriptor points to the live component.
   */
  class AttachableComponentNode extends DefaultMutableTreeNode {
    private AttachableComponentDescriptor _descriptor;

    AttachableComponentNode(Object userObj, AttachableComponentDescriptor descriptor) {
      super(userObj);
      _descriptor = descriptor;
    }

    /** return AttachableComponentDescriptor */
    public AttachableComponentDescriptor getDescriptor() {
      return _descriptor;
    }
  }

  /**
   * Adapts a PluginAction to Swing's Action. getValue reads name, shortcut, tooltip and icon from
   * the PluginAction on every call instead of from AbstractAction's stored values, and returns
   * null for every key while no action is set.
   */
  class PluginItemAction extends AbstractAction {
    private PluginAction _action;

    public PluginItemAction(PluginAction action) {
      setAction(action);
    }

    public void setAction(PluginAction action) {
      _action = action;
    }

    public Object getValue(String key) {
      if (_action == null) {
        return null;
      }
      if (key.equals(Action.NAME)) {
        return _action.getName();
      }
      if (key.equals(Action.ACCELERATOR_KEY)) {
        // KeyStroke.getKeyStroke(String) gives null for a null or unparsable shortcut, and the
        // item then has no accelerator.
        return KeyStroke.getKeyStroke(_action.getShortcut());
      }
      if (key.equals(Action.SHORT_DESCRIPTION)) {
        return _action.getTooltip();

      }
      if (key.equals(Action.SMALL_ICON)) {
        return getIcon();
      }

      return null;
    }

    /**
     * Runs the plugin named by the action's key according to its kind: PluginMAction through an
     * ActionThread, steppers and translators through their create methods, each given the host and
     * the action's parameters. A plugin of none of these kinds does nothing, and any exception is
     * logged at INFO.
     */
    public void actionPerformed(ActionEvent e) {
      try {
        PluginModel plugin = _pluginManager.getPlugin(_action.getPluginKey());
        Object parameters = _action.getParameters();

        if (plugin instanceof PluginMAction) {
          ActionThread thread = new ActionThread(_plugable.getWindow(), _plugable,
              (PluginMAction) plugin, parameters);
          thread.realiseDo();
        }
        else if (plugin instanceof PluginMStepper) {
          ((PluginMStepper) plugin).createStepper(_plugable, parameters);
        }
        else if (plugin instanceof PluginMTranslate) {
          ((PluginMTranslate) plugin).createTranslator(_plugable, parameters);
        }
      }
      catch (Exception ex) {
        _LOG.log(Level.INFO,
            "Unexpected error occurred during plugin execution: " + _action.getPluginKey(), ex);
      }
    }

    public PluginAction getAction() {
      return _action;
    }

    Icon getIcon() {
      // Tries the action's icon file, then the plugin's default icon, then a fallback resource. An
      // ImageIcon whose image failed to load reports a width or height of -1, which is how a
      // failed step is detected.
      Icon icon = new ImageIcon(_action.getIconPath());
      if (icon == null || icon.getIconWidth() == -1 || icon.getIconHeight() == -1) {
        icon = getPluginIcon(_action.getPluginKey(), "plugin.default");
      }
      // fall back to the generic resource icon
      if (icon == null || icon.getIconWidth() == -1 || icon.getIconHeight() == -1) {
        URL url = ResourceAccessor.getInstance().getResource("vide_pi");
        icon = (url == null) ? null : new ImageIcon(url);
      }
      return icon;

    }
  }

  /**
   * A listener which checks action panel and enable/disable edit and delete button. This listener
   * is installed on Plugin Tree List and on Action Tree List
   */
  class ActionButtonStateListener implements TreeSelectionListener {
    /**
     * Both buttons follow only the action tree's selection count.
     */
    public void valueChanged(TreeSelectionEvent e) {
      _bRemoveAction.setEnabled(_treeAction.getSelectionCount() > 0);
      _bEditAction.setEnabled(_treeAction.getSelectionCount() > 0);
    }
  }

  /**
   * A listener Which updates the buttons on the ITEM PANEL
   */
  class ItemButtonStateListener implements TreeSelectionListener {
    /**
     * Resets the add, edit and move buttons, then enables them from the first selected node. Add
     * Item needs a container or button node and a current action, and Add Separator the same
     * without an action. Edit Menu needs a Menu user object, Up and Down a plugin node, and Remove
     * any selected plugin node.
     */
    public void valueChanged(TreeSelectionEvent e) {
      _bAddItem.setEnabled(false);
      _bAddSeparator.setEnabled(false);
      _bAddMenu.setEnabled(false);
      _bEditMenu.setEnabled(false);
      _bUp.setEnabled(false);
      _bDown.setEnabled(false);

      if (_treeItem.getSelectionCount() == 0) {
        return;
      }

      DefaultMutableTreeNode node = (DefaultMutableTreeNode) _treeItem.getSelectionPath()
          .getLastPathComponent();

      _bAddItem.setEnabled((node.getUserObject() instanceof JMenu
          || node.getUserObject() instanceof JToolBar || node.getUserObject() instanceof AbstractButton)
          && _currentPluginAction != null);

      _bAddSeparator.setEnabled(node.getUserObject() instanceof JMenu
          || node.getUserObject() instanceof JToolBar
          || node.getUserObject() instanceof AbstractButton);

      // A menu may be placed on the menu bar, inside a menu, or next to a menu item.
      _bAddMenu.setEnabled(node.getUserObject() instanceof JMenuBar
          || node.getUserObject() instanceof JMenu
          || (node.getUserObject() instanceof AbstractButton
              && !(((DefaultMutableTreeNode) node.getParent()).getUserObject() instanceof JToolBar)));

      _bEditMenu.setEnabled(node.getUserObject() instanceof Menu);

      _bUp.setEnabled(node instanceof AttachableComponentNode);
      _bDown.setEnabled(node instanceof AttachableComponentNode);
      _bRemove.setEnabled(false);

      TreePath[] paths = _treeItem.getSelectionPaths();
      for (int i = 0; i < paths.length; i++) {
        node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
        if (node instanceof AttachableComponentNode) {
          _bRemove.setEnabled(true);
          break;
        }
      }
    }
  }

  /**
   * Draws the copied components themselves in the item tree. Plugin-made nodes get bold text from
   * a bold font derived once from the renderer's font.
   */
  private class ItemCellRenderer extends DefaultTreeCellRenderer {
    Font f = null;

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean select,
        boolean expanded, boolean leaf, int row, boolean focus) {
      if (f == null && getFont() != null)
        f = new Font(getFont().getName(), Font.BOLD, getFont().getSize());

      JPanel panel = new JPanel(new GridBagLayout());
      panel.setBackground(tree.getBackground());
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

      // The menu bar copy is returned as the cell component itself.
      if (node.getUserObject() instanceof JMenuBar) {
        return (Component) node.getUserObject();
      }
      else if (node.getUserObject() instanceof JMenuItem) {
        // render a fresh menu item carrying the selection colours
        JMenuItem component = (JMenuItem) node.getUserObject();
        // A new menu item is built for each paint, so the selection colours never touch the stored
        // copy; JMenu copies also come here, since JMenu extends JMenuItem.
        JMenuItem menuItem = new JMenuItem(component.getText(), component.getIcon());
        menuItem.setBackground(select ? getBackgroundSelectionColor() : tree.getBackground());
        menuItem.setForeground(select ? getTextSelectionColor() : getTextNonSelectionColor());
        menuItem.setOpaque(true);
        if (node instanceof AttachableComponentNode && f != null)
          menuItem.setFont(f);
        return menuItem;
      }
      else if (node.getUserObject() instanceof JToolBar) {
        // Adding the stored toolbar copy to this new panel takes it out of any earlier panel,
        // because an AWT component has only one parent.
        panel.add((JToolBar) node.getUserObject(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 3, 1, 2), 0, 0));
        panel.setBackground(select ? getBackgroundSelectionColor() : tree.getBackground());
        return panel;
      }
      else if (node.getUserObject() instanceof JButton) {
        JButton button = (JButton) node.getUserObject();
        // Buttons show their copy plus, when one is set, their tooltip text as a label coloured
        // for the selection state.
        panel.add(button, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(1, 3, 1, 2), 0, 0));
        JLabel lbl = null;
        String txt = button.getToolTipText();
        if (txt != null && txt.length() > 0) {
          lbl = new JLabel(txt);
          panel.add(lbl, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
              GridBagConstraints.BOTH, new Insets(1, 3, 1, 2), 0, 0));
          lbl.setForeground(select ? getTextSelectionColor() : getTextNonSelectionColor());
        }
        panel.setBackground(select ? getBackgroundSelectionColor() : tree.getBackground());
        if (lbl != null && f != null && node instanceof AttachableComponentNode)
          lbl.setFont(f);
        return panel;
      }
      else if (node.getUserObject() instanceof JToggleButton) {
        JToggleButton toggleButton = (JToggleButton) node.getUserObject();
        panel.add(toggleButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 3, 1, 2), 0,
            0));
        JLabel lbl = null;
        String txt = toggleButton.getToolTipText();
        if (txt != null && txt.length() > 0) {
          lbl = new JLabel(txt);
          panel.add(lbl, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
              GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 3, 1, 2), 0,
              0));
          lbl.setForeground(select ? getTextSelectionColor() : getTextNonSelectionColor());
        }
        panel.setBackground(select ? getBackgroundSelectionColor() : tree.getBackground());
        if (lbl != null && f != null && node instanceof AttachableComponentNode)
          lbl.setFont(f);
        return panel;
      }

      else if (node.getUserObject() instanceof SeparatorDescriptor.MenuSeparator
          || node.getUserObject() instanceof SeparatorDescriptor.ToolBarSeparator) {
        // Plugin separators show a bold label; plain JSeparator copies below get the same kind of
        // label without bold.
        JLabel label = new JLabel(Messages.getString("PluginManagerPanel.69")); //$NON-NLS-1$
        panel.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(1, 3, 1, 2), 0, 0));
        panel.setBackground(select ? getBackgroundSelectionColor() : tree.getBackground());
        label.setForeground(select ? getTextSelectionColor() : getTextNonSelectionColor());
        if (f != null)
          label.setFont(f);
        return panel;
      }
      else if (node.getUserObject() instanceof JSeparator) {
        JLabel label = new JLabel(Messages.getString("PluginManagerPanel.70")); //$NON-NLS-1$
        panel.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(1, 3, 1, 2), 0, 0));
        panel.setBackground(select ? getBackgroundSelectionColor() : tree.getBackground());
        label.setForeground(select ? getTextSelectionColor() : getTextNonSelectionColor());
        return panel;
      }
      else {
        // Other nodes, such as the Menubar and Toolbars group labels, use the default rendering.
        return super.getTreeCellRendererComponent(tree, value, select, expanded, leaf, row, focus);
      }
    }
  }

  // test method
  public static void main(String[] args) {
    // Tries the Windows look and feel and prints the stack trace if it is not available, then
    // shows a packed, centred frame that stays on top and is disposed on close.
    try {
      UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"); //$NON-NLS-1$
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    JFrame frame = new JFrame(Messages.getString("PluginManagerPanel.16"));
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.setAlwaysOnTop(true);
    frame.pack();
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }

  /**
   * CThread subclass tied to a parent component. Its firstDo hook opens a session of the plugin
   * with the host and the parameters, and getIDCode identifies it by the plugin's class name.
   */
  private static class ActionThread extends CThread {
    Plugable _plugable;

    PluginMAction _action;

    Object _parameters;

    ActionThread(Component c, Plugable plugable, PluginMAction action, Object parameters) {
      super(c);
      _plugable = plugable;
      _action = action;
      _parameters = parameters;
    }

    protected void firstDo() {
      _action.createSession(_plugable, _parameters);
    }

    protected String getIDCode() {
      return _action.getClass().getName();
    }
  }

}
