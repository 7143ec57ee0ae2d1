/*
 * Shows one icon on a white background, shrunk to fit the component with its aspect ratio kept,
 * never enlarged, and centred. setImageIcon only stores the icon, so the caller must repaint
 * afterwards.
 */
package com.ralrolin.cecilia.dbobj.general.icon.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 *
 * Panel Preview d'une icône.
 *
 */
public class IconPanelPreview extends JComponent {
    private ImageIcon _imageIcon = null;

    /**
     * Nouvelle icône à visualiser.
     */
    public void setImageIcon(ImageIcon imageIcon) {
        // A null icon leaves only the white background on the next paint.
        _imageIcon = imageIcon;
    }

    @Override
    public void paint(Graphics g) {
        // remplissage en blanc de la surface du composant
        Graphics2D g2D = null;

        try {
            int wC = getSize().width;
            int hC = getSize().height;
            // The whole frame is built in an off-screen buffer the size of the component, then
            // copied to the screen in one step.
            BufferedImage image = new BufferedImage(wC, hC, BufferedImage.TYPE_INT_ARGB);
            g2D = image.createGraphics();
            g2D.setColor(Color.white);
            g2D.fillRect(0, 0, wC, hC);

            if (_imageIcon != null) {
                int wI = _imageIcon.getIconWidth();
                int hI = _imageIcon.getIconHeight();
                int w = wI;
                int h = hI;
                if (hI>hC) {
                    // hI>hC
                    if (wI>wC) {
                        // hI>hC, wI>wC
                        if (((double)wI/hI) < ((double)wC/hC)) {
                            w = (int)((double)wI*hC/hI);
                            h = hC;
                        }
                        else {
                            h = (int)((double)hI*wC/wI);
                            w = wC;
                        }
                    }
                    else {
                        w = (int)((double)wI*hC/hI);
                        h = hC;
                    }
                } // hI<=hC
                else if (wI>wC) {
                    h = (int)((double)hI*wC/wI);
                    w = wC;
                }
                g2D.drawImage(_imageIcon.getImage(), (wC-w)/2, (hC-h)/2, w, h, this);
            }

            // rendu final à l'écran (à partir de l'image mémoire du composant)
            g.drawImage(image, 0, 0, this);
        }
        finally {
            // Only the buffer's own Graphics is disposed; the g passed in by Swing is left alone.
            if (g2D!=null)
                g2D.dispose();
        }
    }
}
