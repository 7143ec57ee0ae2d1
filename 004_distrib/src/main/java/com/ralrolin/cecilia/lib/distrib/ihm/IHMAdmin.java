/*
 * Builds the admin window in init, in this order: close handling, then the two action lists, then
 * the menu bar and toolbar made from those lists, then the server table. The order matters because
 * the menu bar and toolbar iterate lists that createActions fills, and the table model reads
 * _admin. Actions that need a server take the selected table row as an index into
 * _admin.getServersApp() and send remote commands through _admin. A daemon timer repaints the
 * table rows every second. dispose stops that timer and the model before the frame closes.
 */
package com.ralrolin.cecilia.lib.distrib.ihm;

import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServerApp;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAAdmin;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Admin window: the table of the servers seen by the admin peer, with a menu bar and a toolbar
 * built from the same actions (refresh, ask info, server card, cancel requests, shut a server
 * down). In reader mode only the watching actions are enabled and the server card is read only.
 * Nothing is built until init is called; closing the window shuts the admin peer down.
 */
public class IHMAdmin extends JFrame {

  /** Tableau des serveurs */
  private JTable _tableSrv;

  /**
   * Model over the admin's server list. It is refreshed by the timer and by the refresh and
   * ask-info actions, and released in dispose.
   */
  private InfoServersAppTableModel _modelSrvs;

  /**
   * Set in init. It supplies the server list and receives every remote command, and it is shut
   * down when the window is closed.
   */
  private CECILIAAdmin _admin;

  /** Mode lecture seule */
  private boolean _reader;

  /**
   * Network actions, kept in the order they appear in both the menu and the toolbar.
   */
  private ArrayList<DistribAbstractAction> _menuNetWork;
  private ArrayList<DistribAbstractAction> _menuCancel;

  /**
   * Created in createServeursTab, so it stays null until then; dispose checks for null before
   * cancelling it.
   */
  private Timer _timer;

  /**
   * @param reader vrai pour une fenetre en lecture seule (sans les actions de pilotage)
   */
  public IHMAdmin(boolean reader) {
    super();
    _reader = reader;
  }

  /**
   * Must run once, before the window is shown. Nothing is built by the constructor.
   */
  public void init(CECILIAAdmin admin) {
    setLayout(new BorderLayout());
    _admin = admin;
    // DO_NOTHING_ON_CLOSE gives full control to the listener below, which disposes the window and
    // then shuts the admin peer down.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent windowEvent) {
        // dispose runs first, so the timer and the model are stopped before the peer shuts down.
        dispose();
        _admin.shutdown();
      }
    });
    // The lists must exist before createActions fills them and before createMenuBar and
    // createToolBar read them.
    _menuNetWork = new ArrayList<DistribAbstractAction>();
    _menuCancel = new ArrayList<DistribAbstractAction>();
    createActions();
    setJMenuBar(createMenuBar());
    add(createToolBar(), BorderLayout.NORTH);
    add(createServeursTab(), BorderLayout.CENTER);
    pack();
    setTitle(_admin.getPeerJXTA().getPeerName());
  }

  /**
   * Each action just forwards to one private method. Adding an action to a list is enough to get
   * it into both the menu and the toolbar.
   */
  private void createActions() {
    DistribAbstractAction actionRefresh =
        new DistribAbstractAction("search.gif", "MENU_NETWORK_REFRESH", "MENU_NETWORK_REFRESH") {
          public void actionPerformed(ActionEvent e) {
            actionRefreshNetwork();
          }
        };
    DistribAbstractAction actionAskInfo =
        new DistribAbstractAction("info.gif", "MENU_NETWORK_ASK_INFO", "MENU_NETWORK_ASK_INFO") {
          public void actionPerformed(ActionEvent e) {
            actionAskInfo();
          }
        };
    DistribAbstractAction actionCard =
        new DistribAbstractAction("card.gif", "MENU_NETWORK_SERVER_CARD", "MENU_NETWORK_SERVER_CARD") {
          public void actionPerformed(ActionEvent e) {
            actionDetailedCard();
          }
        };
    DistribAbstractAction actionShutdown =
        new DistribAbstractAction("shutdown.gif", "MENU_NETWORK_SERVER_SHUTDOWN",
            "MENU_NETWORK_SERVER_SHUTDOWN") {
          public void actionPerformed(ActionEvent e) {
            actionShutdownServer();
          }
        };
    _menuNetWork.add(actionRefresh);
    _menuNetWork.add(actionAskInfo);
    _menuNetWork.add(actionCard);
    _menuNetWork.add(actionShutdown);

    DistribAbstractAction actionCancelServer =
        new DistribAbstractAction("stopServer.gif", "MENU_CANCEL_SERVER", "MENU_CANCEL_SERVER") {
          public void actionPerformed(ActionEvent e) {
            actionCancelOnServer();
          }
        };
    DistribAbstractAction actionCancelAll =
        new DistribAbstractAction("cancelAll.gif", "MENU_CANCEL_CANCEL_ALL", "MENU_CANCEL_CANCEL_ALL") {
          public void actionPerformed(ActionEvent e) {
            actionCancelAll();
          }
        };
    _menuCancel.add(actionCancelServer);
    _menuCancel.add(actionCancelAll);

    // en lecture seule, l'admin ne peut que regarder
    if (_reader) {
      // Only the shutdown action and the two cancel actions are disabled. The card action stays
      // enabled and opens the card in read-only mode.
      actionShutdown.setEnabled(false);
      actionCancelServer.setEnabled(false);
      actionCancelAll.setEnabled(false);
    }
  }

  /**
   * Requires _admin to be set already, because the model is built from its server list and peer.
   */
  protected JComponent createServeursTab() {
    JPanel panelSrvs = new JPanel(new GridBagLayout());
    _modelSrvs = new InfoServersAppTableModel(_admin.getServersApp(), _admin.getPeerJXTA());
    _tableSrv = new JTableHightLight(_modelSrvs);
    // Column sizes can only be applied once the table exists.
    _modelSrvs.resizeCols(_tableSrv);
    _tableSrv.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // A left double click does the same as the server card action, including the "select a
        // server" message when no row is selected.
        if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
          actionDetailedCard();
        }
      }
    });
    panelSrvs.add(new JScrollPane(_tableSrv), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    // rafraichissement periodique de la table des serveurs
    _timer = new Timer("UPDATE SERVER TABLE", true);
    // The first run comes after 1 s and then runs every 1 s. The timer thread only posts work to
    // the event thread through invokeLater, so the model is touched only on the Swing thread.
    _timer.schedule(new TimerTask() {
      public void run() {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            // fireTableRowsUpdated is used rather than fireTableDataChanged, because JTable clears
            // its selection on a full data change. The selected server survives each tick.
            _modelSrvs.fireTableRowsUpdated(0, _modelSrvs.getRowCount() - 1);
          }
        });
      }
    }, 1000, 1000);
    return panelSrvs;
  }

  protected JToolBar createToolBar() {
    JToolBar bar = new JToolBar();
    bar.setFloatable(false);
    for (DistribAbstractAction a : _menuNetWork) {
      // The toolbar button comes from the same action, so disabling the action in reader mode
      // affects the button too.
      bar.add(a.createButton());
    }
    bar.addSeparator();
    for (DistribAbstractAction a : _menuCancel) {
      bar.add(a.createButton());
    }
    return bar;
  }

  protected JMenuBar createMenuBar() {
    JMenuBar menuBar = new JMenuBar();
    JMenu menuNet = new JMenu(ResJXTAIHM.getString("MENU_NETWORK"));
    for (DistribAbstractAction a : _menuNetWork) {
      // A menu item built from an Action follows that action's enabled state and text.
      menuNet.add(new JMenuItem(a));
    }
    JMenu menuCancel = new JMenu(ResJXTAIHM.getString("MENU_CANCEL"));
    for (DistribAbstractAction a : _menuCancel) {
      menuCancel.add(new JMenuItem(a));
    }
    menuBar.add(menuNet);
    menuBar.add(menuCancel);
    return menuBar;
  }

  /** @return le serveur selectionne, ou null apres avoir prevenu l'utilisateur */
  private InfoServerApp getSelectedServer() {
    // The view row is used directly as an index into the server list, so table rows are expected
    // to follow that list's order.
    int row = _tableSrv.getSelectedRow();
    if (row == -1) {
      // With no row selected, getSelectedRow returns -1. The user is told to select a server and
      // every caller stops on the null.
      JOptionPane.showMessageDialog(this, ResJXTAIHM.getString("DLG_SELECT_SERVER"));
      return null;
    }
    return _admin.getServersApp().get(row);
  }

  private boolean confirm(String key, String serverName) {
    String msg = ResJXTAIHM.getString(key);
    if (serverName != null) {
      // For example, a message plus the name "srv1" gives "message srv1". Cancel-all passes null
      // and gets the message alone.
      msg = msg + " " + serverName;
    }
    // Returns true only for Yes. No, or closing the dialog, counts as a refusal.
    return JOptionPane.showConfirmDialog(this, msg, "", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
  }

  private void actionRefreshNetwork() {
    // BoxWaiting runs waintingAction on another thread while its waiting box is shown. The model
    // is notified from inside that action once the refresh is done.
    BoxWaiting wait = new BoxWaiting(this) {
      protected String getBoxTitle() {
        return ResJXTAIHM.getString("MENU_NETWORK_REFRESH");
      }

      protected void waintingAction() {
        _admin.refreshNetwork();
        // After a network refresh the set of servers can change, so the model is told the list
        // changed, not only that values changed.
        _modelSrvs.serveurListChange();
      }
    };
    wait.start();
  }

  private void actionAskInfo() {
    BoxWaiting wait = new BoxWaiting(this) {
      protected String getBoxTitle() {
        return ResJXTAIHM.getString("MENU_NETWORK_ASK_INFO");
      }

      protected void waintingAction() {
        _admin.remoteAskInfo();
        // Asking for info keeps the same servers, so a data change is enough to redraw their
        // values.
        _modelSrvs.fireTableDataChanged();
      }
    };
    wait.start();
  }

  /**
   * Carte du serveur selectionne ; hors lecture seule, les moteurs coches sont envoyes au serveur.
   */
  private void actionDetailedCard() {
    InfoServerApp server = getSelectedServer();
    if (server == null) {
      return;
    }
    // The card is filled field by field from the selected server. authorizedEngines is the field
    // the dialog lets the user edit.
    BoxInfoServerAdmin card = new BoxInfoServerAdmin(this, _reader);
    card.version = server.getVersion();
    card.authorized = server.isAuthorized();
    card.cpufreq = server.getCpuFrequency();
    // The raw current request ID is turned into readable text with the help of the admin's peer.
    card.currentReq = Request.convertToUserFriendly(server.getCurrentReqID(), _admin.getPeerJXTA());
    card.desc = server.getUserDesc();
    card.engines = server.getOriginalEngines();
    card.authorizedEngines = server.getAuthorizedEngines();
    card.hostname = server.getHostName();
    card.mem = server.getMemory();
    card.name = server.getName();
    card.online = server.isOnline();
    card.connected = server.isBound();
    card.peerID = server.getPeerID();
    card.stockSize = server.getStockSize();
    card.toBeUsed = server.shouldBeUsed();
    card.lastTimeInfo = server.getLastInfoTime();
    // Engines are sent only when the card is confirmed and the window is not in reader mode.
    if (card.doModal() && !_reader) {
      _admin.remoteChangeServerEngines(server.getPeerJXTA(), card.authorizedEngines);
    }
  }

  private void actionCancelOnServer() {
    InfoServerApp server = getSelectedServer();
    // The && makes sure the confirmation is asked only when a server is selected.
    if (server != null && confirm("DLG_CANCEL_ON_SERVER", server.getName())) {
      _admin.remoteStopRequests(server);
    }
  }

  private void actionCancelAll() {
    if (confirm("DLG_CANCEL_ALL_REQ", null)) {
      // The no-argument form is the cancel-all path and needs no selected server.
      _admin.remoteStopRequests();
    }
  }

  private void actionShutdownServer() {
    InfoServerApp server = getSelectedServer();
    if (server != null && confirm("DLG_SHUTDOWN_SERVER", server.getName())) {
      // The shutdown is addressed to the selected server's JXTA peer, not to the InfoServerApp
      // itself.
      _admin.remoteShutdown(server.getPeerJXTA());
    }
  }

  public void dispose() {
    // The null checks cover a dispose that runs before init, or before createServeursTab has built
    // the timer and the model.
    if (_timer != null) {
      _timer.cancel();
    }
    if (_modelSrvs != null) {
      _modelSrvs.dispose();
    }
    super.dispose();
  }
}
