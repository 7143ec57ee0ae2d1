/*
 * Displays components in a single left-aligned row that can slide sideways inside a scroll pane
 * whose scroll bars are hidden. A left button, a right button and the mouse wheel move the
 * viewport, always clamping the view x between 0 and the view width minus the visible width.
 * Components go in through addComponent/delComponent or directly through getPanelContainer(). The
 * first getPreferredSize() call resizes the button margins so the arrows sit vertically centred on
 * the row.
 */
package com.ralrolin.cecilia.main.cecilia.gui;

import com.ralrolin.cecilia.core.ResIcoCore;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Classe qui definit un panel dans le quelle on peut ajouter des composants graphiques.
 * Ceux ci defilent horizontalement (grace a deux boutons left/right intégrés) si la largeur
 * de la box n'est pas assez grande
 */
@SuppressWarnings("serial")
public class CHorizontalScrollBox extends JPanel {
    
    /**
     * Arrow buttons on either side of the row; their margins are reset once in getPreferredSize().
     */
    JButton _butGoLeft, _butGoRight;
    /**
     * Row panel holding the added components; it is the scroll pane's view.
     */
    JPanel _ctrlIcones;
    /**
     * Scroll pane showing part of the row; the scroll handlers move its viewport.
     */
    JScrollPane _scrollIcones;
    
    // Constructeur
    // ************
    public CHorizontalScrollBox() {
        // GridBagLayout places the left button, the row and the right button in three columns.
        super(new GridBagLayout());
        make();
    }
    
    // Recuperation du container pour pouvoir la manipuler
    // ***************************************************
    public Container getPanelContainer() {
        return _ctrlIcones;
    }
    
    // Ajout d'un composant
    // ********************
    public void addComponent(Component added) {
        // The panel and scroll pane are refreshed after the change so the viewport's view width,
        // which every scroll clamp reads, reflects the new content.
        _ctrlIcones.add(added);
        _ctrlIcones.updateUI();
        _scrollIcones.validate();
    }
    
    // Suppression d'un composant
    // **************************
    public void delComponent(Component removed) {
        _ctrlIcones.remove(removed);
        _ctrlIcones.updateUI();
        _scrollIcones.validate();
    }
    
    // Fabrication de la box
    // *********************
    private void make() {
        // Zero gaps pack the components edge to edge.
        _ctrlIcones = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        _ctrlIcones.setBorder(BorderFactory.createRaisedBevelBorder());
        
        // Raises the preferred height to at least the row's preferred height, since no scroll bar
        // is ever shown to reach hidden parts vertically: a pane preferring 30 with a row of 40
        // reports 40.
        _scrollIcones = new JScrollPane(_ctrlIcones) {
            @Override
            public Dimension getPreferredSize() {
                // 'resize' de la hauteur de la scrollbar verticale !!!
                Dimension size = super.getPreferredSize();
                Dimension icone = _ctrlIcones.getPreferredSize();
                if (size.height < icone.height) {
                    size.height = icone.height;
                }
                return size;
            }
        };
        // With both bars hidden, the buttons and the wheel are the only ways to scroll.
        _scrollIcones.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        _scrollIcones.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        
        // Listener de la roulette pour le defilement lateral
        // --------------------------------------------------
        _scrollIcones.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                
                // Each wheel notch moves 100 pixels; a negative rotation moves left. At x = 60
                // with rotation -1, the step of 100 exceeds the remaining 60, so x goes to 0.
                int step = 100 * e.getWheelRotation();
                
                JViewport viewPort = _scrollIcones.getViewport();
                if (step < 0) {
                    //Si on scroll vers le haut (la roulette de la souris vers l'arriere)
                    
                    step = -step; //passer la valeur en positif pour simplifier les calculs
                    
                    int reste = viewPort.getViewPosition().x;
                    
                    if (reste >= step) {
                        viewPort.setViewPosition(new Point(
                                viewPort.getViewPosition().x - step,
                                viewPort.getViewPosition().y));
                    } else if (reste > 0) {
                        viewPort.setViewPosition(new Point(
                                viewPort.getViewPosition().x - reste,
                                viewPort.getViewPosition().y));
                    }
                    
                } else {
                    //Si on scroll vers le bas (la roulette de la souris vers l'avant)
                    
                    int reste = viewPort.getViewSize().width - (viewPort.getViewPosition().x + viewPort.getExtentSize().width);
                    
                    // The remaining distance is the view width minus the right edge of the visible
                    // area: for a width of 800, an extent of 300 and x = 450, 50 remains, so a
                    // step of 100 moves only 50 and aligns the right edges.
                    if (reste >= step) { // Il reste de la place, on peut avancer
                        viewPort.setViewPosition(new Point(
                                
                                viewPort.getViewPosition().x + step,
                                viewPort.getViewPosition().y));
                    } else if (reste > 0) {
                        viewPort.setViewPosition(new Point(
                                viewPort.getViewPosition().x + reste,
                                viewPort.getViewPosition().y));
                    }
                }
            }
        });
        
        // Boutons de défilement
        // ---------------------
        _butGoLeft = new JButton(ResIcoCore.getImageIcon("BUT_LEFT"));
        _butGoLeft.setFocusPainted(false);
        _butGoLeft.setMargin(new Insets(5, 0, 5, 0));
        _butGoRight = new JButton(ResIcoCore.getImageIcon("BUT_RIGHT"));
        _butGoRight.setFocusPainted(false);
        _butGoRight.setMargin(new Insets(5, 0, 5, 0));
        
        _butGoLeft.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JViewport viewPort = _scrollIcones.getViewport();
                // The left button moves 250 pixels, or only back to 0 when less remains; at x = 0
                // nothing moves.
                int reste = viewPort.getViewPosition().x;
                if (reste >= 250) {
                    viewPort.setViewPosition(new Point(viewPort.getViewPosition().x - 250, viewPort.getViewPosition().y));
                } else if (reste > 0) {
                    viewPort.setViewPosition(new Point(viewPort.getViewPosition().x - reste, viewPort.getViewPosition().y));
                }
            }
        });
        _butGoRight.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JViewport viewPort = _scrollIcones.getViewport();
                // Same clamp to the right: for a view of 1000, an extent of 400 and x = 500, 100
                // remains, so x becomes 600 instead of 750.
                int reste = viewPort.getViewSize().width - (viewPort.getViewPosition().x + viewPort.getExtentSize().width);
                if (reste >= 250) {
                    viewPort.setViewPosition(new Point(viewPort.getViewPosition().x + 250, viewPort.getViewPosition().y));
                } else if (reste > 0) {
                    viewPort.setViewPosition(new Point(viewPort.getViewPosition().x + reste, viewPort.getViewPosition().y));
                }
            }
        });
        
        // ( 0,0) bouton gauche
        // (1,0) scrollbar
        // (2,0) bouton droit
        // ------------------
        add(_butGoLeft, new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        // Only the row column has weightx 1, so it takes all extra width while the buttons keep
        // their natural width and fill the row height.
        add(_scrollIcones, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(_butGoRight, new GridBagConstraints(2, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
    }
    
    // On centre les boutons de gauche et de droite sur la scrollbar
    private boolean _bFirstPreferred = false;
    
    /**
     * Runs the margin adjustment only on the first call: a row 40 high with a 16-pixel icon gives
     * margins of 12 above and below. A non-positive result keeps the 5-pixel margins from make(),
     * and later height changes are not re-centred.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        
        if (!_bFirstPreferred) {
            _bFirstPreferred = true;
            
            int marge = (_ctrlIcones.getPreferredSize().height - _butGoLeft.getIcon().getIconHeight()) / 2;
            
            if (marge > 0) {
                _butGoLeft.setMargin(new Insets(marge, 0, marge, 0));
                _butGoRight.setMargin(new Insets(marge, 0, marge, 0));
            }
        }
        
        return size;
    }
    
}
