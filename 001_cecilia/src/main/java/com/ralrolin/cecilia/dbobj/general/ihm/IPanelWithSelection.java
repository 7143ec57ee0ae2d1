package com.ralrolin.cecilia.dbobj.general.ihm;

import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Panel pouvant recevoir une sélection.
 *
 *
 *
 */
public interface IPanelWithSelection
{
    /**
     * L'objet {@link JScrollPane} de la vue.
     * @return L'objet {@link JScrollPane}.
     */
    JScrollPane getScrollView();

    /**
     * @return Renvoie le GUI de l'application.
     */
    CeciliaGUI getGUI();

    /**
     * @return the selectionRect
     */
    Rectangle getSelectionRect();

    /**
     * Contenu de la vue.
     *
     * @return Renvoie le contenu effectif de la vue.
     */
    JComponent getContentView();

    /**
     * Positionnement de la vue sur la sélection.
     */
    default void locateOnGraphs()
    {
        Rectangle selectionRect = getSelectionRect();
        // With no selection there is nothing to center on, and the view is left unchanged.
        if ( selectionRect==null ) return;

        double locX = selectionRect.getCenterX();
        double locY = selectionRect.getCenterY();

        JScrollPane scrollPane = getScrollView();

        // Half of each scrollbar's length approximates half the visible extent, so the selection's
        // center lands mid-view.
        double halfHeightVertBar = scrollPane.getVerticalScrollBar().getSize().getHeight() / 2;
        double halfWidthHoriBar = scrollPane.getHorizontalScrollBar().getSize().getWidth() / 2;

        // Clamped at 0 so the view never moves to a negative position.
        int newHoriLocSB = (int) Math.max(locX - halfWidthHoriBar, 0);
        int newVertLocSB = (int) Math.max(locY - halfHeightVertBar, 0);

        scrollPane.getViewport().setViewPosition(new Point(newHoriLocSB, newVertLocSB));
    }
}
