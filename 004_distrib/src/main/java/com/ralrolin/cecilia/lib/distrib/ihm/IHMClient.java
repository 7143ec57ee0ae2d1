/*
 * Builds the client window for a peer client. It has three tabs: the client's request stock, the
 * known application servers and the request trash. Menu and toolbar commands are routed to the
 * CECILIAClient. init must be called once after construction. It creates the shared action lists,
 * builds the menu bar and toolbar from them, then builds each tab with a table model over one of
 * the client's collections. A daemon timer repaints the requests table every second. The servers
 * table is told of changes after a network refresh and after a server card is closed. Refused
 * connections are shown in a separate dialog built on demand.
 */
package com.ralrolin.cecilia.lib.distrib.ihm;

import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServerApp;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Dialog owned by the given parent. Nothing is built until init is called, so a freshly
 * constructed instance holds no components.
 */
public class IHMClient extends JDialog {

  /* *************************************************************** */
  /*                              IHM */
  /* *************************************************************** */

  /** Tableau des requetes */
  private JTable _tableReq;
  /** Tableau des servers */
  private JTable _tableSrv;
  /** Tableau de la corbeille */
  private JTable _tableTrash;

  /* *************************************************************** */
  /*                              MODELS */
  /* *************************************************************** */

  private StockClientTableModel _modelReqs;
  /**
   * Servers model, updated through serveurListChange after a network refresh and row by row after
   * the server card is closed.
   */
  private InfoServersAppTableModel _modelSrvs;
  private TrashTableModel _modelTrash;

  /* *************************************************************** */
  /*                              Autre */
  /* *************************************************************** */
  private CECILIAClient _client;
  /**
   * Actions of the requests group. Each action in these three lists backs both a menu item and a
   * toolbar button, so one action object drives both controls.
   */
  private ArrayList<DistribAbstractAction> _menuRequetes;
  private ArrayList<DistribAbstractAction> _menuNetWork;
  private ArrayList<DistribAbstractAction> _menuDistrib;

  /**
   * Kept as a field because actionDetailedCard switches to index 1. Given the order the tabs are
   * added in init, index 1 is the servers tab.
   */
  private JTabbedPane _tabPanne;

  /* *************************************************************** */
  /* METHODS */
  /* *************************************************************** */

  public IHMClient(JFrame parent) {
    super(parent);
  }

  public IHMClient(JDialog parent) {
    super(parent);
  }

  /**
   * The steps run in a required order. The three lists must exist before createActions fills them.
   * createActions must run before createMenuBar and createToolBar, which only copy what the lists
   * hold. _client must be set before any tab is built, since each model takes its collection from
   * it.
   */
  public void init(CECILIAClient client) {
    setLayout(new BorderLayout());
    _client = client;
    _menuRequetes = new ArrayList<DistribAbstractAction>();
    _menuNetWork = new ArrayList<DistribAbstractAction>();
    _menuDistrib = new ArrayList<DistribAbstractAction>();
    createActions();
    setJMenuBar(createMenuBar());
    add(createToolBar(), BorderLayout.NORTH);

    _tabPanne = new JTabbedPane();
    _tabPanne.addTab(ResJXTAIHM.getString("GLOBAL_REQS"), createRequestsTab());
    _tabPanne.addTab(ResJXTAIHM.getString("GLOBAL_SERVEURS"), createServeursTab());
    _tabPanne.addTab(ResJXTAIHM.getString("GLOBAL_TRASH"), createTrashTab());
    add(_tabPanne,BorderLayout.CENTER);
    // pack sizes the dialog from the preferred sizes of the toolbar and the tabs, so it comes
    // after every component is added.
    pack();
    setTitle(_client.getPeerJXTA().getPeerName());

  }

  /**
   * Creates nine actions, each an anonymous DistribAbstractAction that forwards to one private
   * action method, and files them into three groups. The order of the adds sets the order of the
   * menu items and toolbar buttons.
   */
  private void createActions() {
    // suppression de toutes les requetes
    DistribAbstractAction actionCancelAll =
        new DistribAbstractAction("cancelAll.gif", "MENU_CANCEL_CANCEL_ALL", "MENU_CANCEL_CANCEL_ALL") {
          public void actionPerformed(ActionEvent e) {
            IHMClient.this.actionCancelAll();
          }
        };
    // vider la corbeille
    DistribAbstractAction actionEmptyTrash =
        new DistribAbstractAction("trash.gif", "MENU_CANCEL_TRASH", "MENU_CANCEL_TRASH") {
          public void actionPerformed(ActionEvent e) {
            IHMClient.this.actionTrash();
          }
        };

    _menuRequetes.add(actionCancelAll);
    _menuRequetes.add(actionEmptyTrash);

    // rafraichissement du reseau
    DistribAbstractAction actionRefresh =
        new DistribAbstractAction("search.gif", "MENU_NETWORK_REFRESH", "MENU_NETWORK_REFRESH") {
          public void actionPerformed(ActionEvent e) {
            IHMClient.this.actionRefreshNetwork();
          }
        };
    // carte de serveur
    DistribAbstractAction actiondetailedCard =
        new DistribAbstractAction("card.gif", "MENU_NETWORK_SERVER_CARD", "MENU_NETWORK_SERVER_CARD") {
          public void actionPerformed(ActionEvent e) {
            IHMClient.this.actionDetailedCard();
          }
        };
    // connexion refusees
    DistribAbstractAction refusedConnections =
        new DistribAbstractAction("noAccess.gif", "MENU_NETWORK_REFUSED_CONNECTIONS",
            "MENU_NETWORK_REFUSED_CONNECTIONS") {
          public void actionPerformed(ActionEvent e) {
            IHMClient.this.actionShowRefusedConnections();
          }
        };
    _menuNetWork.add(actionRefresh);
    _menuNetWork.add(actiondetailedCard);
    _menuNetWork.add(refusedConnections);

    // pause
    DistribAbstractAction actionPause =
        new DistribAbstractAction("pause.gif", "MENU_DISTRIBUTION_PAUSE", "MENU_DISTRIBUTION_PAUSE") {
          public void actionPerformed(ActionEvent e) {
            IHMClient.this.actionPause();
          }
        };

    // resume
    DistribAbstractAction actionResume =
        new DistribAbstractAction("resume.gif", "MENU_DISTRIBUTION_RESUME", "MENU_DISTRIBUTION_RESUME") {
          public void actionPerformed(ActionEvent e) {
            IHMClient.this.actionResume();
          }
        };

    // relancer toutes les requetes
    DistribAbstractAction actionRelaunchAll =
        new DistribAbstractAction("relaunchAll.gif", "MENU_DISTRIBUTION_RELAUNCH_ALL",
            "MENU_DISTRIBUTION_RELAUNCH_ALL") {
          public void actionPerformed(ActionEvent e) {
            IHMClient.this.actionRelaunchAll();
          }
        };
    // relancer une requete
    DistribAbstractAction actionRelaunchOne =
        new DistribAbstractAction("relaunchOne.gif", "MENU_DISTRIBUTION_RELAUNCH_ONE",
            "MENU_DISTRIBUTION_RELAUNCH_ONE") {
          public void actionPerformed(ActionEvent e) {
            IHMClient.this.actionRelaunchOne();
          }
        };

    _menuDistrib.add(actionPause);
    _menuDistrib.add(actionResume);
    _menuDistrib.add(actionRelaunchAll);
    _menuDistrib.add(actionRelaunchOne);
  }

  /**
   * Creation de l'onglet serveurs
   */
  protected JComponent createServeursTab() {
    JPanel panelSrvs = new JPanel(new GridBagLayout());
    _modelSrvs = new InfoServersAppTableModel(_client.getServersApp(), _client.getPeerJXTA());
    _tableSrv = new JTableHightLight(_modelSrvs);
    _modelSrvs.resizeCols(_tableSrv);
    // A left-button double click on a server row opens the same server card as the menu action.
    // Single clicks and other buttons return early and only leave the row selection.
    _tableSrv.addMouseListener(new MouseAdapter( ) {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() != 2) {
          return;
        }
        if (!SwingUtilities.isLeftMouseButton(e)) {
          return;
        }
        actionDetailedCard();
      }
    })  ;

    panelSrvs.add(new JScrollPane(_tableSrv), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    return panelSrvs;
  }

  /**
   * Creation de l'onglet des requetes
   */
  protected JComponent createRequestsTab() {
    JPanel panelReq = new JPanel(new GridBagLayout());
    _modelReqs = new StockClientTableModel(_client, _client.getRequestStock());

    _tableReq = new JTableHightLight(_modelReqs);
    _modelReqs.resizeCols(_tableReq);
    // Column index 3 holds the history. It gets a button renderer and an editor that receives the
    // model and the local peer, so that column shows buttons rather than plain values.
    TableColumn histoColumn = _tableReq.getColumnModel().getColumn(3);  //histo
    histoColumn.setCellRenderer(new ButtonTableCellRenderer());
    histoColumn.setCellEditor(new ButtonEditor(_modelReqs, _client.getPeerJXTA()));

    panelReq.add(new JScrollPane(_tableReq), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));


    // Repaints the whole requests table every second so status changes show without an event from
    // the stock. The task runs on the timer thread and hands the change to the Swing event thread.
    TimerTask display = new TimerTask() {
      public void run() {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            _modelReqs.fireTableDataChanged();
          }
        });
      }
    };

    // The timer thread is a daemon, so it does not keep the JVM running on its own.
    Timer timer = new Timer("UPDATE REQ TABLE", true);
    // tache periodique toutes les secondes
    timer.schedule(display, 1000, 1000);

    return panelReq;
  }

  /**
   * Onglet de la corbeille
   */
  protected JComponent createTrashTab() {
    JPanel paneltrash = new JPanel(new GridBagLayout());

    // The trash model takes both the trash collection and the client. Its column 3 is given the
    // same button renderer and editor as the requests table.
    _modelTrash = new TrashTableModel(_client.getRequestTrash(), _client);
    _tableTrash = new JTableHightLight(_modelTrash);
    TableColumn histoColumn = _tableTrash.getColumnModel().getColumn(3);  //histo
    histoColumn.setCellRenderer(new ButtonTableCellRenderer());
    histoColumn.setCellEditor(new ButtonEditor(_modelTrash, _client.getPeerJXTA()));
    _modelTrash.resizeCols(_tableTrash);
    paneltrash.add(new JScrollPane(_tableTrash), new GridBagConstraints(0, 0, 1, 1, 1.0,
        1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
        0));

    return paneltrash;
  }

  /**
   * La barre d'outil en haut de la fenetre
   */
  protected JToolBar createToolBar() {
    // Buttons are added group by group (requests, distribution, network) with a 5-pixel strut
    // between groups.
    JToolBar bar = new JToolBar();
    bar.setFloatable(false);
    // #1 les menu cancel
    Iterator<DistribAbstractAction> iterator = _menuRequetes.iterator();
    while (iterator.hasNext()) {
      DistribAbstractAction a = iterator.next();
      bar.add(a.createButton());
    }
    bar.add(Box.createHorizontalStrut(5));
    // #2 les menus distribution
    iterator = _menuDistrib.iterator();
    while (iterator.hasNext()) {
      DistribAbstractAction a = iterator.next();
      bar.add(a.createButton());
    }
    bar.add(Box.createHorizontalStrut(5));
    // #3 les menus reseau
    iterator = _menuNetWork.iterator();
    while (iterator.hasNext()) {
      DistribAbstractAction a = iterator.next();
      bar.add(a.createButton());
    }

    return bar;
  }

  /**
   * Creation de la barre de menu
   */
  protected JMenuBar createMenuBar() {
    // Each JMenuItem is built from the action itself, so its text, icon and enabled state follow
    // that action. The same action also backs the matching toolbar button.
    JMenuBar menuBar = new JMenuBar();
    JMenu menuCancel = new JMenu(ResJXTAIHM.getString("GLOBAL_REQS"));


    Iterator<DistribAbstractAction> iterator = _menuRequetes.iterator();
    while (iterator.hasNext()) {
      DistribAbstractAction a = iterator.next();
      menuCancel.add(new JMenuItem(a));
    }

    JMenu menuDistrib = new JMenu(ResJXTAIHM.getString("MENU_DISTRIBUTION"));

    iterator = _menuDistrib.iterator();
    while (iterator.hasNext()) {
      DistribAbstractAction a = iterator.next();
      menuDistrib.add(new JMenuItem(a));
    }

    JMenu menuNet = new JMenu(ResJXTAIHM.getString("MENU_NETWORK"));

    iterator = _menuNetWork.iterator();
    while (iterator.hasNext()) {
      DistribAbstractAction a = iterator.next();
      menuNet.add(new JMenuItem(a));
    }

    menuBar.add(menuCancel);
    menuBar.add(menuDistrib);
    menuBar.add(menuNet);

    return menuBar;
  }

  /* *************************************************************** */
  /* ACTION */
  /* *************************************************************** */

  /**
   * Actualisation du réseau
   */
  private void actionRefreshNetwork() {
    // Confirmation is asked only when the stock holds requests; an empty stock refreshes at once.
    // Only an explicit No cancels: closing the confirmation returns CLOSED_OPTION, and the refresh
    // goes ahead.
    if (_client.getRequestStock().size() > 0) {
      int res =
          JOptionPane.showConfirmDialog(this, ResJXTAIHM.getString("DLG_REFRESH_STOCK_NOT_EMPTY"),
              "", JOptionPane.YES_NO_OPTION);
      if (res == JOptionPane.NO_OPTION) {
        return;
      }
    }
    // The refresh and the servers table update run inside a BoxWaiting started with start().
    // serveurListChange comes after refreshNetwork so the model reads the refreshed server list.
    BoxWaiting wait = new BoxWaiting(this) {
      protected String getBoxTitle() {
        return ResJXTAIHM.getString("MENU_NETWORK_REFRESH");
      }

      protected void waintingAction() {
        _client.refreshNetwork();
        _modelSrvs.serveurListChange();
      }
    };
    wait.start();
  }

  /**
   * Suppression de toutes les requetes
   */
  private void actionCancelAll() {
    _client.cancelAllRequest(true);
  }

  /**
   * Vidage de la corbeille
   */
  private void actionTrash() {
    // Clears the trash collection directly. Nothing here fires a table event on the trash model.
    _client.getRequestTrash().clear();
  }

  /**
   * Pause de la distribution
   */
  private void actionPause() {
    _client.pauseDistribution();
  }

  /**
   * Reprise de la distribution
   */
  private void actionResume() {
    _client.resumeDistribution();
  }

  /**
   * Relance toutes les requetes
   */
  private void actionRelaunchAll() {
    // Walks the ArrayList returned by getCopy, not the stock itself, and relaunches each request
    // in that list's order.
    ArrayList<Request> reqs = _client.getRequestStock().getCopy();
    Iterator<Request> iterator = reqs.iterator();
    while (iterator.hasNext()) {
      Request request = iterator.next();
      _client.relaunchRequest(request);
    }
  }

  /**
   * Relance une requetes bien specifique
   */
  private void actionRelaunchOne() {
    // The user types only the request number. Request.createName combines it with the client's
    // short id to build the id looked up in the stock. The method returns without a message on any
    // of these: Cancel, an empty answer, text that is not an integer (for example "abc" throws
    // NumberFormatException), or a number with no matching request.
    String reqNum = JOptionPane.showInputDialog(this, ResJXTAIHM
        .getString("DLG_REQUEST_NUMBER_RELAUNCH"));
    String reqID = "";
    if (reqNum == null || reqNum.equals("")) {
      return;
    }
    try {
      reqID = Request.createName(_client.getShortID(), Integer.parseInt(reqNum));
    } catch (NumberFormatException e) {
      return;
    }
    Request req = _client.getRequestStock().getRequest(reqID);
    if (req == null) {
      return;
    }

    _client.relaunchRequest(req);
  }

  /**
   * Permet de faire appaitre la carte d'un serveur
   */
  private void actionDetailedCard() {
    // Switches to the servers tab first, so the selection being read is visible. With no row
    // selected, a message asks for one.
    _tabPanne.setSelectedIndex(1);
    int row = _tableSrv.getSelectedRow();
    if (row==-1){
      JOptionPane.showMessageDialog(this, ResJXTAIHM.getString("DLG_SELECT_SERVER"));
      return;
    }
    // The selected row is used directly as an index into getServersApp(), so the table rows must
    // follow that list's order. For example, selecting the third row edits the server at index 2.
    InfoServerApp server = _client.getServersApp().get(row);
    // displayDetails shows the card and returns whether the server is to be used. That flag is
    // stored on the server, and only its row is repainted.
    boolean toBeUsed = _modelSrvs.displayDetails(server,this);
    server.setToBeUSed(toBeUsed);
    _modelSrvs.fireTableRowsUpdated(row, row);
  }

  /**
   * Affiche la fenetre des connexions refusees
   */
  private void actionShowRefusedConnections() {
    StringBuffer sb = new StringBuffer();
    java.util.List<InfoPeerJXTA> peers = _client.getConnexionRefusedPeer();
    Iterator<InfoPeerJXTA> i = peers.iterator();
    while (i.hasNext()) {
      InfoPeerJXTA infoPeerJXTA = i.next();
      sb.append(infoPeerJXTA.getName());
      sb.append(" : version=\"");
      sb.append(infoPeerJXTA.getVersion());
      sb.append("\" types=\"");
      java.util.List<String> types = infoPeerJXTA.getAuthorizedTypes();
      boolean first = true;
      Iterator<String> i2 = types.iterator();
      while (i2.hasNext()) {
        String string = i2.next();
        if (first) {
          first = false;
        } else {
          sb.append(",");
        }
        sb.append(string);
      }
      sb.append("\"");
    }

    // scroll avec le texte
    JTextArea ctrlMess = new JTextArea();
    ctrlMess.setLineWrap(false);
    ctrlMess.setWrapStyleWord(false);
    ctrlMess.setEditable(false);
    // setting the number of characters allowed in a tab
    ctrlMess.setTabSize(4);
    ctrlMess.setText(sb.toString());
    // Shows a four-column table over the refused peers list. The scroll pane's preferred size is
    // set to 500 by 300 pixels, so the message dialog does not grow with the list.
    JTable table = new JTable(new RefusedConnectionTableModel(_client.getConnexionRefusedPeer()));
    JScrollPane scrMess = new JScrollPane(table);

    scrMess.setPreferredSize(new Dimension(500, 300));
    JOptionPane.showMessageDialog(this, scrMess);
  }



  /**
   * Read-only view of a list of refused peers, with one row per peer and four columns whose
   * positions are set by the IDX constants. The row count is read from the list on each call, but
   * no event is fired when the list changes.
   */
  class RefusedConnectionTableModel extends AbstractTableModel {
    private static final int IDX_PEERNAME = 0;
    private static final int IDX_HOSTNAME = 1;
    private static final int IDX_VERSION = 2;
    private static final int IDX_TYPE = 3;
    private List<InfoPeerJXTA> _connexionRefusedPeer;

    public RefusedConnectionTableModel(List<InfoPeerJXTA> connexionRefusedPeer) {
      _connexionRefusedPeer = connexionRefusedPeer;
    }

    public int getColumnCount() {
      return 4;
    }

    public int getRowCount() {
      return _connexionRefusedPeer.size();
    }

    @Override
    public String getColumnName(int column) {
      // An unknown column index falls back to AbstractTableModel's spreadsheet-style name (A, B, C
      // and so on).
      switch (column) {
        case IDX_PEERNAME:
          return ResJXTAIHM.getString("GLOBAL_SERVEUR");
        case IDX_HOSTNAME:
          return ResJXTAIHM.getString("GLOBAL_HOSTNAME");
        case IDX_VERSION:
          return ResJXTAIHM.getString("GLOBAL_VERSION");
        case IDX_TYPE:
          return ResJXTAIHM.getString("GLOBAL_TYPES");
      }
      return super.getColumnName(column);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
      InfoPeerJXTA peer = _connexionRefusedPeer.get(rowIndex);
      switch (columnIndex) {
        case IDX_PEERNAME:
          return peer.getName();
        case IDX_HOSTNAME:
          return peer.getHostName();
        case IDX_VERSION:
          return peer.getVersion();
        case IDX_TYPE:
          // The types column returns the list itself. Since getColumnClass is not overridden, the
          // table shows it through the list's toString.
          return peer.getAuthorizedTypes();
      }
      // Out-of-range columns give an empty string. The row index is not checked before List.get.
      return "";
    }
  }

  /**
   * Releases the servers and trash models before the dialog itself. Both models are created in
   * init, so dispose expects init to have run.
   */
  public void dispose() {
    _modelSrvs.dispose();
    _modelTrash.dispose();
    super.dispose();
  }
}
