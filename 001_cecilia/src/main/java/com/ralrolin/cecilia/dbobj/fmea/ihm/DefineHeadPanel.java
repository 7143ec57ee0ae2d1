/*
 * Builds a panel that edits a Head: the Head sits in a scroll pane on the left, and a column on
 * the right holds an add button and a remove button stacked at the top. The constructors store or
 * create the Head, then init() lays out the components and wires the buttons, which act on the
 * Head directly. Only the constructor that receives a Head also listens for components added to
 * this panel, and it re-enables the Head on each one.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm;

import com.ralrolin.cecilia.dbobj.fmea.Messages;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Panel de mise à jour des données de header.
 *
 */
public class DefineHeadPanel extends JPanel {

  private JButton _bAdd = new JButton (Messages.getString("DefineHeadPanel.0")); //$NON-NLS-1$
  private JButton _bRemove = new JButton (Messages.getString("DefineHeadPanel.1")); //$NON-NLS-1$
  private JPanel _pButton = new JPanel (new GridBagLayout());

  private JPanel _headPanel = new JPanel (new GridBagLayout());
  /**
   * The scroll pane wraps _headPanel rather than the Head itself, so the Head keeps its own
   * GridBag constraints and fills the width of the viewport.
   */
  private JScrollPane _scHeadPane = new JScrollPane (_headPanel);
  
  private Head _head = null;
  
  /** Constructeur de base.
   */
  public DefineHeadPanel() {
    super (new GridBagLayout());
    _head = new Head();
    init();    
  } // DefineHeadPanel
  
  
  /** Constructeur.
   */
  public DefineHeadPanel(Head head) {
    super (new GridBagLayout());
    _head = head;
    init();
    // Registered after init(), so the components added by build() do not trigger it; only later
    // additions to this panel enable the Head.
    addContainerListener(new ContainerListener() {
      public void componentRemoved (ContainerEvent e) {
      } // componentRemoved
      public void componentAdded (ContainerEvent e) {
        _head.setEnabled (true);
      } // componentAdded
    });
  } // DefineHeadPanel
  
  
  /** Initialisation des composants IHM.
   */
  public void init() {
    build();
    defineListeners();    
  } // init
  
  
  /** Construction du panel.
   */
  public void build() {
    _headPanel.add (
      _head
      , new GridBagConstraints (
        0, 0, 1, 1
        , 1.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH
        , new Insets (5, 5, 5, 5), 0, 0
      )
    );
    _pButton.add (
      _bAdd
      , new GridBagConstraints (
        0, 0, 1, 1
        , 0.0, 0.0
        , GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL
        , new Insets (5, 5, 5, 5), 0, 0
      )
    );
    _pButton.add (
      _bRemove
      , new GridBagConstraints (
        0, 1, 1, 1
        , 0.0, 0.0
        , GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL
        , new Insets (5, 5, 5, 5), 0, 0
      )
    );
    // The scroll pane takes all spare width and height (weights 1.0), while the button column at
    // grid x 1 only stretches vertically and keeps its preferred width.
    add (
      _scHeadPane
      , new GridBagConstraints (
        0, 0, 1, 1
        , 1.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH
        , new Insets (5, 5, 5, 5), 0, 0
      )
    );
    add (
      _pButton
      , new GridBagConstraints (
        1, 0, 1, 1
        , 0.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.VERTICAL
        , new Insets (5, 5, 5, 5), 0, 0
      )
    );
    // The 700 by 200 pixel preferred size sets the initial viewport of the Head; the panel's own
    // preferred size adds the insets and the button column to it.
    _scHeadPane.setPreferredSize (new Dimension (700, 200));
  } // build
  
  
  /** Définition des écouteurs graphiques.
   */
  public void defineListeners() {
    _bAdd.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          _head.addRow();
        }
      }
    );
    _bRemove.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          // Stops on an empty Head before asking for a selection; a null selection means no row is
          // chosen, and nothing is removed.
          if (_head.getRowCount() == 0) return;
          Component component = _head.getSelectedRow();
          if (component != null) _head.removeRow(component);
        }
      }
    );
  } // defineListeners
  

  /** Accès à l'en-tête.
   * @return L'objet Head associé
   */
  public Head getHead() {
    return _head;
  } // getHead

} // classe DefineHeadPanel
