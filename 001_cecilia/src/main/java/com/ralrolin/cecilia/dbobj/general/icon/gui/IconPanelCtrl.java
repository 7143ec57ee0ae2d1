package com.ralrolin.cecilia.dbobj.general.icon.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

/**
 *
 * Contrôleur de panel (sans 'action menuBar' et sans 'status bar')
 * pour sélectionner l'arbre des icônes à partir d'une arborescence
 * permettant de créer un dossier.
 *
 *
 * On utilise simplement la propriété _onlySelect de DBFolderTree
 * pour distinguer les deux cas (sélectionner un dossier de type IMAGE
 * ou modifier l'icône du dossier).
 *
 */
public class IconPanelCtrl extends JPanel {
    CeciliaAppl _application;
    boolean _onlySelect;

    IconPanelTree _ctrlIcon;    // panel pour la gestion de l'arbre
    IconPanelPreview _ctrlPreview;  // panel pour la preview

    public IconPanelCtrl(CeciliaAppl appl, boolean onlySelect) {
        super(new BorderLayout());

        _application = appl;
        _onlySelect = onlySelect;

        make();
    }

    private void make() {
        // panel d'edition et de construction de l'arbre avec les icones
        _ctrlIcon = new IconPanelTree(_application, _onlySelect);
        // Single selection means the preview always reflects exactly one path; getSelectFolder
        // reads only the lead path anyway.
        _ctrlIcon.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        _ctrlIcon.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                // affichage de l'icone
                ImageIcon imag = null;
                // Runs on every selection change, including deselection; getSelectFolder returns
                // null for an empty selection or a non-version node, which clears the preview.
                DBFolder dbFolder = _ctrlIcon.getSelectFolder();
                if (dbFolder!=null)
                    imag = DBIcon.readImage(dbFolder, _application.getDAOFactory());

                // _ctrlPreview is assigned after the listener is registered, so this relies on no
                // selection event firing before make() finishes.
                _ctrlPreview.setImageIcon(imag);
                _ctrlPreview.repaint();
            }
        });

        // panel pour la preview des icones selectionnees
        _ctrlPreview = new IconPanelPreview();
        _ctrlPreview.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        // The preferred size sets the initial split; the minimum size keeps the divider from
        // squeezing the preview below 200x150.
        _ctrlPreview.setPreferredSize(new Dimension(300,200));
        _ctrlPreview.setMinimumSize(new Dimension(200,150));

            JPanel panelTitlePreview = new JPanel(new BorderLayout());
            panelTitlePreview.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(5,5,5,5),
                    BorderFactory.createTitledBorder(ResMsgVoc.getString("VOC_PREVIEW"))));

                JPanel panelInternPreview = new JPanel(new BorderLayout());
                panelInternPreview.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
                panelInternPreview.add(_ctrlPreview, BorderLayout.CENTER);

            panelTitlePreview.add(panelInternPreview, BorderLayout.CENTER);

        // split pane
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        split.setLeftComponent(_ctrlIcon);
        split.setRightComponent(panelTitlePreview);

        // The split pane fills the whole panel, with the tree on the left and the titled preview
        // on the right.
        add(split, BorderLayout.CENTER);
    }

    /**
     * Renvoie le panel de l'arbre de la gestion des icones
     */
    public IconPanelTree getPanelTree() {
        return _ctrlIcon;
    }

}
