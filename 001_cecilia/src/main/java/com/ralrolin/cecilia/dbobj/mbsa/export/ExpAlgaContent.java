package com.ralrolin.cecilia.dbobj.mbsa.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.export.ImageDefinition;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.dbobj.mbsa.component.pref.AltaContentDisplayPreferencies;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContent;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsio.emf.EMFGraphics2D;

/**
 * Implantation dans les documents Docbook de l'export du contenu graphique
 * (AlgaContent) d'un equipement
 * 
 */
public class ExpAlgaContent extends ExpSection {
    private static Logger _LOG = Logger.getLogger(ExpAlgaContent.class
            .getPackage().getName());

    /** L'equipment */
    AltaEquipment _node;

    /**
     * 
     * @param item
     *            L'equipement dont le contenu est exporte
     */
    public ExpAlgaContent(AltaEquipment item) {
        this._node = item;
    }

    /**
     * Retourne le titre de la section
     */
    @Override
    public String getTitle() {
        return ResMsgVoc.getString("VOC_DESCRIPTION");
    }

    /**
     * Ecrit le contenu de la section sur le flux sortant
     * 
     * @param output
     *            Le flux sortant
     * @exception IOException
     */
    @Override
    protected void writeContentDocbook(DBKOutput output) throws IOException {
        ExpBook expBook = this.getBook();
        if (expBook == null) {
            _LOG.severe("Don't find root book for exportation");
            return;
        }
        PageFormat format = expBook.getPageFormat();

        // The drawing area is the printable page enlarged by 20%, e.g. a 451 x 697 point area
        // gives 541 x 836.
        int ws = (int) (format.getImageableWidth() * 1.2);
        int hs = (int) (format.getImageableHeight() * 1.2);
        // Ajuste les dimension du contenu
        prepareContent(_node.getContent(), ws, hs);
        int[] optimDim = optimDimension(ws, hs);
        ws = optimDim[0];
        hs = optimDim[1];

        File pathImg = expBook.getImagPath(output.getXmlOutputFile());
        String nameFile = "Content_" + _node.getAltaRicaName();
        // Every character outside letters, digits, underscore, dash and dot becomes an underscore,
        // so "Content_A/B 1" gives "Content_A_B_1" for use as a file name prefix.
        nameFile = nameFile.replaceAll("[^A-Za-z0-9\\_\\-\\.]", "_");
        // Le contexte d'exportation
        AlgaContext context = new AlgaContext();
        context.setPrinting(true);
        context.setLinkDisplay(AltaContentDisplayPreferencies.LinkDisplay.BG);

        // The EMF entry is always added first, even when exportEMF returned null after a failure,
        // so the list can hold a null element.
        ArrayList<ImageDefinition> imags = new ArrayList<ImageDefinition>();

        ImageDefinition def = this.exportEMF(_node.getContent(), context, ws,
                hs, nameFile, pathImg);
        imags.add(def);

        // A null result means the PNG step failed and was logged; only the EMF entry is then
        // inserted.
        Collection<ImageDefinition> pngImgs = this.exportPNG(_node.getContent(), context, ws,
                hs, nameFile, pathImg);
        if (pngImgs != null) {
            imags.addAll(pngImgs);
        }

        output.insertImage("", "", imags
                .toArray(new ImageDefinition[imags.size()]));
    }

    /**
     * Ecrit le contenu de la section sur le flux sorant de type RTF de scribe
     * 
     * @param scribe
     * @exception IOException
     */
    @Override
    protected void writeContentScribe(SrbInputStream scribe) throws IOException {
        ExpBook expBook = this.getBook();
        if (expBook == null) {
            _LOG.severe("Don't find root book for exportation");
            return;
        }
        PageFormat format = expBook.getPageFormat();

        int ws = (int) (format.getImageableWidth() * 1.2);
        int hs = (int) (format.getImageableHeight() * 1.2);
        // Ajuste les dimension du contenu
        prepareContent(_node.getContent(), ws, hs);
        int[] optimDim = optimDimension(ws, hs);
        ws = optimDim[0];
        hs = optimDim[1];

        String nameFile = "Content_" + _node.getAltaRicaName();
        nameFile = nameFile.replaceAll("[^A-Za-z0-9\\_\\-\\.]", "_");
        // Le contexte d'exportation
        AlgaContext context = new AlgaContext();
        context.setPrinting(true);
        context.setLinkDisplay(AltaContentDisplayPreferencies.LinkDisplay.BG);

        // The file lives in the system temporary folder and is removed when the JVM exits, so the
        // scribe output must be consumed before then.
        File tmpFile = File.createTempFile(nameFile, ".png");
        tmpFile.deleteOnExit();
        this.createPNG(_node.getContent(), context, ws, hs, tmpFile);

        scribe.write("<IMG>\n");
        scribe.write("<NAME> PNG@" + tmpFile.getAbsolutePath() + "\n");
        scribe.write("<ROLE> HTML\n");
        scribe.write("<EIMG>\n");
    }

    /**
     * Ajuste une dimension pour ne dessiner que dans le cadre defini sans modifier les proportions
     */
    private int[] optimDimension(int ws, int hs) {
        int newWs = ws;
        int newHs = hs;
        
        // The content sizes must already be computed by prepareContent, or these read stale
        // values.
        int wm = _node.getContent().getWidth();
        int hm = _node.getContent().getHeight(); 
        // le content est moins large
        if (wm <= newWs) {
            // et moins haut
            if (hm <= newHs) {
                // Content that fits in both directions keeps its own size plus one pixel, so small
                // content is never enlarged here.
                newWs = wm + 1;
                newHs = hm + 1;
            }
            // mais plus haut
            else {
            	// Too tall: height stays at the limit and width follows the content ratio, e.g.
            	// content 200 x 1000 in 541 x 836 gives width 168.
            	newWs = (int) (((double)wm / hm) * newHs) + 1;
            }
        }
        // plus large mais moins haut
        else if (hm <= newHs) {
            // Too wide: width stays at the limit and height follows the ratio, e.g. content 1000 x
            // 200 in 541 x 836 gives height 109.
            newHs = (int) (((double)hm / wm) * newWs) + 1;
        }
        else if (newWs < newHs) {
            if (wm >= hm) {
                // il reste de la place en hauteur
                newHs = (int) (((double)hm / wm) * newWs) + 1;
            }
        }
        else if (wm < hm) {
            // il reste de la place en largeur
            newWs = (int) (((double)wm / hm) * newHs) + 1;
        }
        return new int[] { newWs, newHs };
    }

    /**
     * Ajuste la taille du contenu
     * 
     * @param content
     */
    private void prepareContent(AlgaContent content, int ws, int hs) {
        // The image only provides a Graphics2D for font metrics; a third of the size keeps the
        // buffer small and nothing is drawn into it.
        BufferedImage imgi = new BufferedImage(ws / 3, hs / 3,
                BufferedImage.TYPE_BYTE_INDEXED);

        // La graphique
        Graphics2D graphics = imgi.createGraphics();

        // Calcul les dimensions du contenu
        content.computeSize(graphics);

    }

    /**
     * Exporte le content en EMF
     * @param content
     * @param  context
     * @param  ws
     * @param  hs
     * @param nameFile
     * @param  pathImg
     * @return 
     */
    private ImageDefinition exportEMF(AlgaContent content, AlgaContext context,
            int ws, int hs, String nameFile, File pathImg) {
        try {
            // File d'export EMF
            File tmpFile = File.createTempFile(nameFile, ".emf", pathImg);

            VectorGraphics graphics = new EMFGraphics2D(tmpFile,
                    new Dimension(ws, hs));
            graphics.startExport();
            printContent(graphics, content, context, ws, hs);

            graphics.endExport();

            // Width and depth are given in pixels so the EMF keeps the size computed by
            // optimDimension.
            ImageDefinition imagDef = new ImageDefinition(pathImg.getName()
                    + "/" + tmpFile.getName(), "EMF");
            imagDef.addAttribute("scale", "100");
            imagDef.addAttribute("width", Integer.toString(ws) + "px");
            imagDef.addAttribute("depth", Integer.toString(hs) + "px");
            return imagDef;
        }
        catch (Exception exc) {
            _LOG.log(Level.INFO,
                    "Exception lors de la conversion EMF du contenu de "
                            + this._node.getRefPath(), exc);
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Exporte le content en PNG
     * @param  content
     * @param  context
     * @param ws
     * @param hs
     * @param  nameFile
     * @param pathImg
     * @return 
     */
    private Collection<ImageDefinition> exportPNG(AlgaContent content,
            AlgaContext context, int ws, int hs, String nameFile, File pathImg) {
        try {
            // File d'export PNG
            File tmpFile = File.createTempFile(nameFile, ".png", pathImg);
            this.createPNG(content, context, ws, hs, tmpFile);
            ArrayList<ImageDefinition> result = new ArrayList<ImageDefinition>(3);
            // The same PNG file is declared twice: the "fo" role scales to the page width, the
            // "html" role is shown 800 pixels wide.
            ImageDefinition imagDef = new ImageDefinition(pathImg.getName()
                    + "/" + tmpFile.getName(), "PNG");
            imagDef.addAttribute("width", "100%");
            imagDef.addAttribute("scalefit", "1");
            imagDef.addAttribute("contentdepth", "100%");
            imagDef.setRole("fo");
            result.add(imagDef);

            ImageDefinition imagDef1 = new ImageDefinition(pathImg.getName()
                    + "/" + tmpFile.getName(), "PNG");
            imagDef1.addAttribute("width", "800");
            imagDef1.addAttribute("contentwidth", "800");
            imagDef1.setRole("html");
            result.add(imagDef1);
            
            return result;
        }
        catch (Exception exc) {
            _LOG.log(Level.INFO,
                    "Exception lors de la conversion EMF du contenu de "
                            + this._node.getRefPath(), exc);
            return null;
        }
    }

    /**
     * Conversion de donnees
     * 
     * @param node
     * @param ctx
     * @param ws
     * @param hs
     * @param tmpFile
     * @throws IOException
     */
    private void createPNG(AlgaContent node, AlgaContext ctx, int ws, int hs,
            File tmpFile) throws IOException {
        BufferedImage imgi = null;
        // Image pour la generation initial
        int lscale = 3; // pour des texte plus lisibles
        // Drawing at three times the size makes text sharper; with ws = 541 the buffer is 1623
        // pixels wide.
        int wsi = ws * lscale;
        int hsi = hs * lscale;
        imgi = new BufferedImage(wsi, hsi, BufferedImage.TYPE_BYTE_INDEXED);
        Graphics2D graphics = imgi.createGraphics();

        // The indexed buffer is filled with white first so areas not painted by the content are
        // white.
        graphics.setClip(0, 0, wsi, hsi);
        graphics.setColor(Color.white);
        graphics.fillRect(0, 0, wsi, hsi);

        printContent(graphics, node, ctx, wsi, hsi);
        imgi.flush();

        // Image pour le resultat
        BufferedImage imgf = null;
        // imgf holds a bilinear downscale of the large image, but the file written below is the
        // large image imgi.
        imgf = new BufferedImage(ws, hs, BufferedImage.TYPE_BYTE_INDEXED);
        Graphics2D graphics1 = imgf.createGraphics();

        graphics1.setClip(0, 0, ws, hs);
        graphics1.setColor(Color.white);
        graphics1.fillRect(0, 0, ws, hs);
        graphics1.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        graphics1.drawImage(imgi, 0, 0, ws, hs, null);

        imgf.flush();

        // The PNG on disk therefore has three times the ws x hs pixel size.
        ImageIO.write(imgi, "png", tmpFile);
    }

    /**
     * Imprime le contenu du node en wsxhs
     * 
     * @param graphics
     * @param ws
     * @param hs
     */
    private void printContent(Graphics2D graphics, AlgaContent content,
            AlgaContext context, int ws, int hs) {
        // A 10 pixel margin is kept on every side, so the content area is 20 pixels smaller in
        // each direction.
        double marge = 10.0;
        // Calcul des dimension PF et Bo
        double wPF = ws - (2.0 * marge);
        double hPF = hs - (2.0 * marge);
        double dPF = wPF / hPF;
        double wBo = content.getWidth();
        double hBo = content.getHeight();
        double dBo = wBo / hBo;

        double coef;
        // The scale fits the limiting side: a content wider in ratio than the area is fitted by
        // width, otherwise by height.
        if (dBo >= dPF)
            coef = wPF / wBo;
        else
            coef = hPF / hBo;

        // Pas d'agrandissement du contenu si la zone de dessin est petite
        if ((coef > 1) && (wPF < 1000 || hPF < 600))
            coef = 1;

        // The offsets centre the scaled content in the remaining space.
        double dx = (wPF - coef * wBo) / 2;
        double dy = (hPF - coef * hBo) / 2;

        _LOG.finest("AlgaContent::printContent(ws=" + ws + ",hs=" + hs + ",wp="
                + wBo + ",hp=" + hBo + "):Coef=" + coef);

        // Translation is applied before scaling so the offsets stay in output pixels.
        graphics.translate(dx + marge, dy + marge);
        graphics.scale(coef, coef);

        content.paint(graphics, context);
    }

}
