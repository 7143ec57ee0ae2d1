/*
 * Builds the server window, which lists a CECILIAServer's request stock and trash in two tabs. A
 * single menu and toolbar group offers emptying the trash and opening the server's own card. init
 * ties the window close to a shutdown of the server and of the JVM, so closing this dialog ends
 * the process. A daemon timer repaints the requests table each second. The server card is filled
 * from the server's computor, its peer and the local host. Authorized engines confirmed in the
 * card are pushed back to the server.
 */
package com.ralrolin.cecilia.lib.distrib.ihm;

import com.ralrolin.cecilia.lib.distrib.peers.CECILIAServer;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * Dialog owned by the given parent; it holds no components until init is called.
 */
public class IHMServer extends JDialog {

  /* *************************************************************** */
  /*                            IHM */
  /* *************************************************************** */

  /** Tableau des requetes */
  private JTable _tableReq;

  /** Tableau de la corbeille */
  private JTable _tableTrash;

  /* *************************************************************** */
  /*                              MODELS */
  /* *************************************************************** */

  private StockServerTableModel _modelReqs;
  private TrashTableModel _modelTrash;

  /* *************************************************************** */
  /*                              Autre */
  /* *************************************************************** */
  private CECILIAServer _server;
  /**
   * The only action group. Each action backs both a menu item and a toolbar button.
   */
  private ArrayList<DistribAbstractAction> _menuRequetes;


  /* *************************************************************** */
  /* METHODS */
  /* *************************************************************** */

  public IHMServer(Dialog parent) {
    super(parent);
  }

  public IHMServer(Frame parent) {
    super(parent);
  }

  /**
   * The close operation is set to do nothing and the window listener takes over, so the default
   * hide never happens and actionStop runs instead. The list must exist before createActions fills
   * it, and createActions must run before the menu bar and toolbar read it.
   */
  public void init(CECILIAServer client) {
    setLayout(new BorderLayout());
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent windowEvent) {
        actionStop();
      }
    });
    _server = client;
    _menuRequetes = new ArrayList<DistribAbstractAction>();
    createActions();
    setJMenuBar(createMenuBar());
    add(createToolBar(), BorderLayout.NORTH);

    JTabbedPane tabPanne = new JTabbedPane();
    tabPanne.addTab(ResJXTAIHM.getString("GLOBAL_REQS"), createRequestsTab());
    tabPanne.addTab(ResJXTAIHM.getString("GLOBAL_TRASH"), createTrashTab());
    add(tabPanne,BorderLayout.CENTER);
    pack();
    setTitle(_server.getPeerJXTA().getPeerName());

  }

  private void createActions() {

    // vider la corbeille
    DistribAbstractAction actionEmptyTrash =
        new DistribAbstractAction("trash.gif", "MENU_CANCEL_TRASH", "MENU_CANCEL_TRASH") {
          public void actionPerformed(ActionEvent e) {
            actionTrash();
          }
        };

    _menuRequetes.add(actionEmptyTrash);

    // carte de serveur
    DistribAbstractAction actiondetailedCard =
        new DistribAbstractAction("card.gif", "MENU_NETWORK_SERVER_CARD",
            "MENU_NETWORK_SERVER_CARD") {
          public void actionPerformed(ActionEvent e) {
            actionDetailedCard();
          }
        };
    _menuRequetes.add(actiondetailedCard);


  }

  /**
   * Creation de l'onglet des requetes
   */
  protected JComponent createRequestsTab() {
    JPanel panelReq = new JPanel(new GridBagLayout());
    // The stock model takes the server and its stock. Unlike the client's requests table, no
    // history button column is set up here.
    _modelReqs = new StockServerTableModel(_server, _server.getRequestStock());
    _tableReq = new JTableHightLight(_modelReqs);
    _modelReqs.resizeCols(_tableReq);
    panelReq.add(new JScrollPane(_tableReq), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    TimerTask display = new TimerTask() {
      public void run() {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            _modelReqs.fireTableDataChanged();
          }
        });
      }
    };

    // Daemon timer repainting the requests table once a second, through the Swing event thread. It
    // is never cancelled.
    Timer timer = new Timer("UPDATE REQUEST TABLE", true);
    // tache periodique toutes les secondes
    timer.schedule(display, 1000, 1000);

    return panelReq;
  }

  /**
   * Onglet de la corbeille
   */
  protected JComponent createTrashTab() {
    JPanel paneltrash = new JPanel(new GridBagLayout());

    _modelTrash = new TrashTableModel(_server.getRequestTrash(), _server);
    _tableTrash = new JTableHightLight(_modelTrash);
    // Column 3 of the trash table shows the history as buttons, with an editor given the trash
    // model and the local peer.
    TableColumn histoColumn = _tableTrash.getColumnModel().getColumn(3); // histo
    histoColumn.setCellRenderer(new ButtonTableCellRenderer());
    histoColumn.setCellEditor(new ButtonEditor(_modelTrash, _server.getPeerJXTA()));
    _modelTrash.resizeCols(_tableTrash);
    paneltrash.add(new JScrollPane(_tableTrash), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    return paneltrash;
  }

  /**
   * La barre d'outil en haut de la fenetre
   */
  protected JToolBar createToolBar() {
    JToolBar bar = new JToolBar();
    bar.setFloatable(false);
    // #1 les menu cancel
    Iterator<DistribAbstractAction> iterator = _menuRequetes.iterator();
    while (iterator.hasNext()) {
      DistribAbstractAction a = iterator.next();
      bar.add(a.createButton(true));
    }

    return bar;
  }

  /**
   * Creation de la barre de menu
   */
  protected JMenuBar createMenuBar() {
    JMenuBar menuBar = new JMenuBar();
    // Both actions go under one menu titled from MENU_CANCEL, in the order createActions added
    // them.
    JMenu menuCancel = new JMenu(ResJXTAIHM.getString("MENU_CANCEL"));

    Iterator<DistribAbstractAction> iterator = _menuRequetes.iterator();
    while (iterator.hasNext()) {
      DistribAbstractAction a = iterator.next();
      menuCancel.add(new JMenuItem(a));
    }

    menuBar.add(menuCancel);

    return menuBar;
  }

  /* *************************************************************** */
  /* ACTION */
  /* *************************************************************** */

  private void displayRequestInfo(Request req) {
    // Shows the request's history text, built against the local peer, in a message dialog placed
    // relative to the trash table.
    JOptionPane.showMessageDialog(_tableTrash, req.getHistoString(_server.getPeerJXTA()));
  }

  /**
   * Affiche l'historique d'une requete de la corbeille
   */
  public void displayHisto(int row) {
    // A null request from the trash model ends the call without any dialog.
    Request req = _modelTrash.getRequest(row);
    if (req == null) {
      return;
    }
    displayRequestInfo(req);
  }

  /**
   * Arret du serveur
   */
  private void actionStop() {
    // The server is shut down before System.exit(0) ends the process, so nothing after this call
    // runs.
    _server.shutdown();
    System.exit(0);
  }

  /**
   * Vidage de la corbeille
   */
  private void actionTrash() {
    _server.getRequestTrash().clear();
  }

  /**
   * Permet de faire appaitre la carte d'un serveur
   */
  private void actionDetailedCard() {
    BoxInfoServerAdmin card = new BoxInfoServerAdmin(this);
    assert (card != null);
    card.setServerMode(true);
    card.version = "1.8.6";
    card.cpufreq = 0;
    // The description comes from the cecilia.jxta.desc system property and is null when that
    // property is not set.
    card.desc = System.getProperty("cecilia.jxta.desc");
    // The engine lists are copied into String arrays; toArray with an empty array allocates one of
    // the right size.
    card.engines = _server.getComputor().getEnginesList().toArray(new String[0]);
    card.authorizedEngines =
        _server.getComputor().getAuthorizedEnginesList().toArray(new String[0]);
    try {
      // If the local host name cannot be resolved, the card shows an empty host name instead of
      // failing.
      card.hostname = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      card.hostname = "";
    }
    card.mem = 0;
    card.name = _server.getPeerJXTA().getPeerName();
    card.peerID = _server.getPeerJXTA().getPeerIDString();
    // The stock size is read once when the card opens and is not updated while it is shown.
    card.stockSize = _server.getRequestStock().size();
    // Only when doModal returns true is the card's authorizedEngines array, as it stands after the
    // dialog, sent back. Arrays.asList wraps that array as a fixed-size list.
    if (card.doModal()) {
      _server.setAuthorizedEngine(Arrays.asList(card.authorizedEngines));
    }
  }


  /**
   * Disposes only the trash model, then the dialog. init must have run so that _modelTrash exists.
   */
  public void dispose() {
    _modelTrash.dispose();
    super.dispose();
  }
}
