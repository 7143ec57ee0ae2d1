package com.ralrolin.cecilia.dbobj.general.ihm;

import com.ralrolin.cecilia.core.cecilia.action.DelegateAction;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Gestion du zoom pour un panel d'édition.
 *
 *
 */
public interface IPanelWithZoom extends IPanelWithSelection
{
    /**
     * Renvoie le niveau de zoom.
     */
    double getZoom();

    /**
     * Spécifie le level de zoom... si votre responsabilité!
     * @param zoom Zoom
     */
    void setZoom(double zoom);

    /**
     * Le zoom défini dans la Barre des icones...
     * @return Renvoie le contrôle "ZOOM_EDITOR".
     */
    default JComboBox getGUIZoom()
    {
        // The cast assumes that ZOOM_EDITOR is a JComboBox or null; callers check for null before
        // use.
        return  (JComboBox) getGUI().getComponentAction("ZOOM_EDITOR");
    }

    /**
     * Décorateur gérant le zoom d'un {@link IPanelWithZoom}.
     */
    class ZoomDecorator
    {
        /** Reference au panel avec un Zoom. */
        private IPanelWithZoom _panelZoom;

        public ZoomDecorator(IPanelWithZoom panelZoom)
        {
            _panelZoom = panelZoom;
        }

        /**
         * Toutes les manipulations qui permettent de raffraichir le scrollPane (BoundingBox, etc...)
         */
        public void refreshScroll(boolean raz)
        {
            // When raz is true, the view is reset to the top-left before relayout.
            if (raz)
            {
                // On se place en haut à gauche...
                _panelZoom.getScrollView().getHorizontalScrollBar().setValue(0);
                _panelZoom.getScrollView().getVerticalScrollBar().setValue(0);
            }
            // Va peut être faire surgir les ScrollBar..
            _panelZoom.getScrollView().doLayout();
            _panelZoom.getScrollView().repaint();
        }

        /**
         * Pour changer les zooms... (plus finement si nécessaire)
         */
        private static double[] ZOOM_LEVEL = new double[] { 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0, 1.25, 1.5, 1.75, 2.0, 2.25, 2.5, 3.0, 3.5, 4.0 };

        /**
         * Réalise le zoom (si besoin est...).
         * @param zoomFct Function de zoom.
         */
        private void doZoom(Function<Double, Double> zoomFct)
        {
            double zoom = _panelZoom.getZoom();

            zoom = zoomFct.apply(zoom);

            // Notification (niveau de zoom effectif, mais peut être pas celui souhaité)
            _panelZoom.setZoom(zoom);

            // Affichage du niveau de zoom sur le contrôle du menu...
            if ( _panelZoom.getGUIZoom()!=null )
                _panelZoom.getGUIZoom().setSelectedItem(Integer.toString((int)(zoom*100)) + "%");

            // raffraichissement de la boundingbox scroll
            refreshScroll(false);
        }

        /**
         * Inc le zoom (d'un cran).
         */
        private void doZoomInc()
        {
            doZoom( zoom ->
            {
                // Moves to the level after the first one at or above the current zoom. For
                // example, 0.95 goes to 1.0 and then 1.25. A zoom at or above the second-to-last
                // level steps to 4.0; anything above 4.0 stays unchanged.
                for (int i = 0; i<ZOOM_LEVEL.length-1; i++)
                    if ( zoom<=ZOOM_LEVEL[i] )
                        return ZOOM_LEVEL[i+1];

                return zoom;
            } );
        }

        /**
         * Dec le zoom.
         */
        private void doZoomDec()
        {
            doZoom( zoom ->
            {
                // Moves to the level before the highest one at or below the current zoom; 0.2 or
                // below stays unchanged.
                for (int i = ZOOM_LEVEL.length-1; i>=1; i--)
                    if ( zoom>=ZOOM_LEVEL[i] )
                    {
                        zoom = ZOOM_LEVEL[i-1];
                        break;
                    }
                return zoom;
            } );
        }

        /**
         * Renvoie un action de zoom.
         * @param increase True pour augmenter le zoom.
         * @return AbstractAction.
         */
        private AbstractAction createActionZoom(boolean increase)
        {
            return new AbstractAction()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    double oldZoom = _panelZoom.getZoom();

                    if ( increase )
                        doZoomInc();
                    else
                        doZoomDec();

                    double newZoom = _panelZoom.getZoom();
                    // The view moves only when the zoom actually changed. There is no mouse
                    // position, so the view recenters on the selection or the content.
                    if (oldZoom!=newZoom)
                    {
                        // pas de position souris à recalculer !!!
                        updateZoomView(null, increase, newZoom/oldZoom);
                    }
                }
            };
        }

        /** ZoomEditor */
        AbstractAction _actionZoomInc = createActionZoom(true);

        /** ZoomEditor */
        AbstractAction _actionZoomDec = createActionZoom(false);

        /** ZoomEditor */
        ItemListener _listenerZoomEditor = new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // ne pas utiliser le previous item (car e ne renseigne que
                // l'item sélectionné (ou désélectionné)).
                if ( e.getStateChange()==ItemEvent.DESELECTED ) return;

                // Edition (on ne divise pas par 100 ici...)
                String input = _panelZoom.getGUIZoom().getSelectedItem().toString();

                // Accepts both "150%" and "150".
                if ( input.endsWith("%") )
                    input = input.substring(0, input.lastIndexOf("%"));

                // Sauvegarde du niveau à "défaire"
                double oldZoom = _panelZoom.getZoom();

                // Valeur du zoom éditée.
                double zoom = Double.NaN;

                try
                {
                    zoom = Double.parseDouble(input);
                }
                catch (NumberFormatException e1) {}

                // Pas trouvé un nombre valide... On quitte
                if ( Double.isNaN(zoom) ) return;

                // Passage à la noralisation...
                zoom /= 100;

                // Rien à faire...
                if (zoom==_panelZoom.getZoom() ) return;

                // Bornage aux niveaux de zoom extrêmes
                if ( zoom>ZOOM_LEVEL[ZOOM_LEVEL.length-1] )
                    zoom = ZOOM_LEVEL[ZOOM_LEVEL.length-1];
                else if ( zoom<ZOOM_LEVEL[0] )
                    zoom = ZOOM_LEVEL[0];

                _panelZoom.setZoom(zoom);

                // Divides by the old zoom, so a 0 zoom gives an infinite ratio.
                updateZoomView(null, oldZoom<zoom, zoom/oldZoom);

                // Setting the item re-fires this listener; the equality check above stops the
                // recursion.
                _panelZoom.getGUIZoom().setSelectedItem(Integer.toString((int)(zoom*100)) + "%");

                // raffraichissement de la boundingbox scroll
                refreshScroll(false);
            }
        };

        /**
         * Mise à jour de la vue zoomée.
         *
         * @param event       MouseWheelEvent
         * @param isZooming   zoom ou dézoom
         * @param ratio       ratio entre l'ancien zoom et le zoom courant
         */
        protected void updateZoomView(MouseWheelEvent event, boolean isZooming, double ratio)
        {
            // variables graphiques de déplacement des scrollbar
            int xMouse = event != null ? event.getX() : -1;
            int yMouse = event != null ? event.getY() : -1;

            // définition des différents composants intervenant dans la réorganisation des scrollbar
            JScrollPane scrollPane = _panelZoom.getScrollView();
            JComponent contentView = _panelZoom.getContentView();
            JViewport vp = scrollPane.getViewport();

            // défini le scrollPane comme composant cible du scrollToVisible (dans le cas où la view est un display list)
            // ce rectangle permet de repositionner le scroll à une position existante (pas de mouvement inattendu)
            Rectangle rectToSetVisible = vp == null ? new Rectangle() : vp.getViewRect();

            // dans le cadre d'un zoom, si la nouvelle dimension du contenu dépasse celle de la surface de vue,
            // le viewport doit apparaitre ! Ainsi on prévient le déplacement intempestfi des ascensseurs lors du zoom
            // en définissant une instruction qui doit se dérouler en premier...
            if (isZooming)
            { // if zoom in
                // On zoom-in, the current view rectangle is made visible first so the scrollbars
                // do not jump when the content grows.
                contentView.scrollRectToVisible(rectToSetVisible);
                contentView.repaint(); // on agît sur le composant qui est concerné (le panel scrollable)
            }

            // permet d'adapter (ascensseur notamment) si nécessaire la nouvelle dimension du panel
            scrollPane.revalidate();

            // par défaut, position de la souris
            double ww = xMouse;
            double hh = yMouse;

            // Dans ce cas de calcul, l'invcrément d'ascensseur est en pixels (adapté pour scroll et mouse).
            // NB: ratio qui dans ca pour une division, divisera par le ratio (double zoomDiv = 1.0 / ratio;)
            double newVertLocSB = - 1;
            double newHoriLocSB = - 1;
            double halfHeightVertBar = scrollPane.getVerticalScrollBar().getSize().getHeight() / 2; // même calcul réalisé deux fois
            double halfWidthHoriBar = scrollPane.getHorizontalScrollBar().getSize().getWidth() / 2;

             // Si sélection d'élément dans le graph on positionne sur le graphs selectionnés
            Rectangle _selectedGraphRectangle = _panelZoom.getSelectionRect();
             boolean withGraphs = (_selectedGraphRectangle != null);
            // A selection takes priority over the mouse position and the content center.
            if (withGraphs) {
                _panelZoom.locateOnGraphs();
                return;
             }
            else if (xMouse != -1 && yMouse != -1) //  si la souris a initialé le déplacement de la fenêtre
            {
                // MAJ ascensseur - on récupère les coordonnées dans la fenêtre visible puis sur l'ensemble de la surface scrollable
                // lors du contrôle, il convient de tenir compte des 1/2 tailles des ascensseurs déjà existants (ce qui ne sera pas le cas après le zoom)
                // formules génériques :
                // double ratio = zoomDiv
                // vp.getViewRect().getX :  position x souris moins la position x de l'ascensseur avant action (avant zoom)
                // vp.getViewRect().getY : position y souris moins la position y de l'ascensseur avant action (avant zoom)
                // mouseEvent.getX() : position x souris dans le composant visible
                // mouseEvent.getY() : position y souris dans le composant visible
                ww = (vp.getViewRect().getX() + xMouse) * ratio; // position existante sans déplacement souris du scroll X (courant) plus la position X du pointeur (que l'on convertit par un zoom si nécessaire)
                hh = (vp.getViewRect().getY() + yMouse) * ratio; // idem mais pour Y (à noter qu'il faut prendre le scroll Y de la fenêtre active pour corréler avec la récupération des position Y du point visible)
                // on réajuste ensuite la position afin de ne pas laisser l'ascensseur au niveau de la souris mais plutôt centré sur celle-ci
                newHoriLocSB = (int) Math.max(ww - halfWidthHoriBar, 0);
                newVertLocSB = (int) Math.max(hh - halfHeightVertBar, 0);

            }
            else // dans le cas sans abs iss par la souris on se recentre sur la notion de contour du display
            {
                // MAJ ascensseur - principe sur la base du rapport hauteur/largeur en ending...
                double middleWidth = contentView.getWidth() / 2.0;
                double middleHeight = contentView.getHeight() / 2.0;
                // Not clamped at 0, so content smaller than the scrollbars can produce a negative
                // position.
                newHoriLocSB = (int) (middleWidth - halfWidthHoriBar);
                newVertLocSB = (int) (middleHeight - halfHeightVertBar);
            }
            scrollPane.getViewport().setViewPosition(new Point((int)newHoriLocSB, (int)newVertLocSB));
        }

        /**
         * Crée le JScrollPane contenant la vue du panel.
         *
         * @return JScrollPane
         */
        public JScrollPane createScrollPane()
        {
            JScrollPane scrollView = new JScrollPane(_panelZoom.getContentView(),
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            // Simple scroll mode repaints everything on each scroll, avoiding blit artifacts with
            // the zoomed view.
            scrollView.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

            // Avec un mouvement de la molette, ce qui déclenche le zoom, on recalcule la nouvelle position
            // du scroll et on replace le pointeur de la souris au centre du scroll original.
            // Mouse
             scrollView.addMouseWheelListener(new MouseWheelListener()
                    {
                        @Override
                        public void mouseWheelMoved(MouseWheelEvent e)
                        {
                            Container parent = SwingUtilities.getAncestorOfClass(JInternalFrame.class, _panelZoom.getContentView());

                            // Wheel zoom is ignored in an inner frame that is not selected.
                            if ((parent != null) && (parent instanceof JInternalFrame) && !((JInternalFrame)parent).isSelected())
                                return;

                            // Only Ctrl+wheel zooms; a plain wheel scrolls normally because the
                            // event is not consumed.
                            if (e.isControlDown())
                            {
                                int rotation = e.getWheelRotation();
                                double oldZoom = _panelZoom.getZoom();

                                if (rotation>0)
                                {
                                    doZoomDec();
                                    // Evènement consommé!
                                    e.consume();
                                }
                                else if (rotation<0)
                                {
                                    doZoomInc();
                                    // Evènement consommé!
                                    e.consume();
                                }

                                double newZoom = _panelZoom.getZoom();
                                if (oldZoom!=newZoom)
                                {
                                    // A negative rotation (wheel toward the user) means zoom-in.
                                    updateZoomView(e, rotation<0, newZoom/oldZoom);
                                }
                            }
                        }
                    });

            return scrollView;
        }

        /**
         * Assure l'affichage qui va bien en cas de désactivation.
         */
        public void toDoWhenDeActivated()
        {
            doActivate(false);
        }

        /**
         * Indique les actions à réalisée quand le panel est activée.
         */
        public void toDoWhenActivated()
        {
            doActivate(true);
        }

        /**
         * Contrôle de l'activation ou de la désactivation du panel.
         *
         * @param activate true pour activer, false pour désactiver
         */
        private void doActivate(boolean activate)
        {
            // On se greffe sur les prorpiétés générales du GUI
            CeciliaGUI gui = _panelZoom.getGUI();

            // Greffons les actions qui vont bien...
            DelegateAction actionZoomInc = gui.getDelegateAction("ZOOM_INC");
            DelegateAction actionZoomDec = gui.getDelegateAction("ZOOM_DEC");

            // Each activation must be paired with a deactivation; otherwise the delegates and the
            // item listener are added twice.
            if ( activate )
            {
                // ne pas oublier de se désabonner aussi.
                actionZoomInc.addDelegate(_actionZoomInc);
                actionZoomDec.addDelegate(_actionZoomDec);
            }
            else
            {
                actionZoomInc.delDelegate(_actionZoomInc);
                actionZoomDec.delDelegate(_actionZoomDec);
            }

            actionZoomInc.setEnabled(activate);
            actionZoomDec.setEnabled(activate);

            // Unlike doZoom, this does not check for null: a GUI without ZOOM_EDITOR throws here.
            JComboBox cb = _panelZoom.getGUIZoom();

            // An empty text when deactivated leaves no stale percentage; the listener is not yet
            // attached, so this does not trigger a zoom.
            cb.setSelectedItem(activate? Integer.toString((int) (_panelZoom.getZoom() * 100)) + "%" : "");

            cb.setEnabled(activate);

            // Contrôleur sur le champ de saisie (actif seulement si edition...
            if ( activate )
                cb.addItemListener(_listenerZoomEditor);
            else
                cb.removeItemListener(_listenerZoomEditor);
        }
    }
}
