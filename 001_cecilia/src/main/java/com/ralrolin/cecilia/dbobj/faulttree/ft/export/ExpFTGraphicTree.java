/*
 * Exports each page of a fault tree's graphic view into a DocBook document as images.
 * writeContentDocbook builds an FGBook from the equation and applies the book's law manager and
 * preferences, an optional depth limit and optional subtree suppression. It then prepares the book
 * and renders every page through one FGBookPageRenderer twice: once into an EMF vector file and
 * once into a PNG raster at three times the imageable size. Each page gives one insertImage call,
 * with the EMF definition first, then the PNG definitions for the "fo" and "html" roles when the
 * PNG export succeeds. The setters only take effect if they are called before the write.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.export;

import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.export.ImageDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGBook;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGBookPageRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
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
 * Gestion de l'exportation de l'arbre graphique pour l'intégration d'une
 * section et d'images associées.
 *
 */
public class ExpFTGraphicTree extends ExpSection {

    /////////////////////////////////////////////////////////////////////////////
    //  M E M B E R S    D E F I N I T I O N
    /////////////////////////////////////////////////////////////////////////////
    private static Logger _LOG = Logger.getLogger(ExpFTGraphicTree.class.getPackage().getName());

    /**
     * Arbre courant
     */
    FTEquation _ftEqu;

    /**
     * Le forçage de l'affichage sans sous-arbres.
     */
    boolean _bForceWithoutSubTree = false;

    /////////////////////////////////////////////////////////////////////////////
    //  C O N S T R U C T O R  S E C T I O N
    /////////////////////////////////////////////////////////////////////////////
    /**
     * Construit une section pour l'exportation d'un arbre graphique.
     *
     * @param ftEqu l'arbre pour l'exportation.
     */
    public ExpFTGraphicTree(FTEquation ftEqu) {
        _ftEqu = ftEqu;
    }

    /**
     * Le niveau GSR.
     */
    private int _levelGSR = -1;

    /**
     * Stores the depth limit that is applied at write time. Only values above zero are used, so
     * the default -1 leaves the book's own depth setting unchanged. Returns this so calls can be
     * chained.
     */
    public ExpFTGraphicTree configLevelGSR(int levelGSR) {
        _levelGSR = levelGSR;
        return this;
    }

    /**
     * Configuration du forçage de l'affichage sans sous-arbres.
     *
     * @param value {@code true} forçage de l'affichage sans sous-arbres.
     * @return le bloc d'export en cours.
     */
    public ExpFTGraphicTree setForceWithoutSubTree(boolean value) {
        // Only true changes the output. With false, the subtree display is left as the preferences
        // set it.
        _bForceWithoutSubTree = value;
        return this;
    }

    @Override
    public String getTitle() {
        // The title is the KEY_0151 resource string in upper case.
        return ResMsgArbor.getString("KEY_0151").toUpperCase();
    }

    /**
     * Ecriture de l'objet sous forme DocBook.
     *
     * @param output le flux de sortie DocBook.
     * @throws IOException Exception en cas d'erreur lors de l'écriture.
     */
    @Override
    protected void writeContentDocbook(DBKOutput output) throws IOException {

        ExpBook expBook = getBook();
        // Without a root book there is no page format, image directory, law manager or
        // preferences, so only the log entry is produced.
        if (expBook == null) {
            _LOG.severe("Don't find root book for exportation");
            return;
        }

        // The FGBook is rebuilt on every write from the current equation, and the law manager is
        // set on its context before anything is laid out.
        FGBook fgBook = new FGBook(_ftEqu);
        fgBook.getContext().setLawManager(expBook.getDAOFactory().getLawManager());
        fgBook.updateFromPreferencies(expBook.getPreferencies());
        // For example, configLevelGSR(3) gives setLimitDepth(3) with the limit switched on, while
        // 0 or -1 skips this block.
        if (_levelGSR > 0) {
            fgBook.setLimitDepth(_levelGSR);
            fgBook.setWithLimit(true);
        }
        if (_bForceWithoutSubTree) {
            fgBook.setWithSubTree(false);
        }

        // prepare is called only after the context, preferences, depth limit and subtree flag are
        // all set, and before getNumberOfPages is read in the loop below.
        fgBook.prepare();
        FGBookPageRenderer fgBookRenderer = new FGBookPageRenderer(fgBook);
        fgBookRenderer.updateFromPreferencies(expBook.getPreferencies());
        fgBookRenderer.setWithLogo(false).setWithCopyright(false);

        PageFormat format = expBook.getPageFormat();
        // The imageable area of the book's page format is truncated to int and used as the size of
        // every page image. For example, 451.3 becomes 451.
        int ws = (int) format.getImageableWidth();
        int hs = (int) format.getImageableHeight();

        // The image directory is derived from the XML output file, and its name becomes the prefix
        // of every image reference below.
        File pathImg = expBook.getImagPath(output.getXmlOutputFile());
        for (int i = 0; i < fgBook.getNumberOfPages(); i++) {

            String nameFile = "Tree_" + fgBook.getPageAt(i).getTopVar().getName();
            // Every character other than a letter, digit, underscore, hyphen or dot becomes an
            // underscore. For example, top event "G 1/A" gives "Tree_G_1_A", which is the
            // temp-file prefix. The fixed "Tree_" part also meets createTempFile's minimum prefix
            // length of three characters.
            nameFile = nameFile.replaceAll("[^A-Za-z0-9\\_\\-\\.]", "_");

            ArrayList<ImageDefinition> imags = new ArrayList<>();
            imags.add(exportEMF(fgBookRenderer, i, ws, hs, nameFile, pathImg));
            Collection<ImageDefinition> pngImags = exportPNG(fgBookRenderer, i, ws, hs, nameFile, pathImg);
            // exportPNG returns null when it fails, and then the page carries only the EMF entry.
            if (pngImags != null) {
                imags.addAll(pngImags);
            }

            // Each page produces exactly one insertImage call with all of its image variants.
            output.insertImage("", "", imags.toArray(new ImageDefinition[imags.size()]));
        }

    }

    /**
     * Draws page i into a new EMF file and returns a definition that refers to it. If anything
     * fails, it logs at INFO and returns null.
     */
    private static ImageDefinition exportEMF(final FGBookPageRenderer fgBookRenderer, final int i, final int ws, final int hs, final String nameFile,
            final File pathImg) {

        try {
            //Generation du fichier EMF 
            File tmpFile = File.createTempFile(nameFile, ".emf", pathImg);
            // The EMF canvas is 5 units wider and taller than the ws by hs area the renderer draws
            // into.
            VectorGraphics graphics = new EMFGraphics2D(tmpFile, new Dimension(ws + 5, hs + 5));
            // startExport must come before drawing and endExport after it, so that the EMF file is
            // complete when the reference is built.
            graphics.startExport();
            fgBookRenderer.display(graphics, ws, hs, 2.0, i);
            graphics.endExport();

            // The reference is relative, made of the directory name, a slash and the file name.
            ImageDefinition imagDef = new ImageDefinition(pathImg.getName() + "/" + tmpFile.getName(), "EMF");
            imagDef.addAttribute("scale", "100");
            imagDef.addAttribute("width", Integer.toString(ws) + "px");
            imagDef.addAttribute("depth", Integer.toString(hs) + "px");

            return imagDef;

        } catch (Exception exc) {
            // The message identifies the page index, its top event name and the tree's reference
            // path.
            _LOG.log(Level.INFO, "Exception lors de la conversion EMF de la page "+i+"(TopEvent:"+fgBookRenderer.getBook().getPageAt(i).getTopVar().getName()+") de l'arbre "+fgBookRenderer.getBook().getEquation().getDBFolder().getRefPath(), exc);
            return null;
        }
    }

    /**
     * Rasterises page i into a PNG file and returns two definitions of the same file, for the "fo"
     * and "html" roles. Returns null after an INFO log if anything fails.
     */
    private static Collection<ImageDefinition> exportPNG(final FGBookPageRenderer fgBookRenderer, final int i, final int ws, final int hs, final String nameFile,
            final File pathImg) {

        try {
            //Generation de fichier PNG 
            File tmpFile = File.createTempFile(nameFile, ".png", pathImg);
            BufferedImage imgZoom = null;
            {
                // For example, with ws=451 and hs=698 the image is 451*3+5=1358 by 698*3+5=2099
                // pixels.
                double lscale = 3.0;
                int marge = 5;

                //Definie la taille de la surface de dessin
                int wsi = (int) (ws * lscale) + marge;
                int hsi = (int) (hs * lscale) + marge;

                // TYPE_BYTE_INDEXED gives an 8-bit palette image, which keeps the tripled raster
                // compact.
                imgZoom = new BufferedImage(wsi, hsi, BufferedImage.TYPE_BYTE_INDEXED);

                //Dimensionnement du fond de la surface de dessin
                Graphics2D graphics = imgZoom.createGraphics();
                // The whole surface is painted white first, so undrawn areas and the 5-pixel
                // margin have a white background.
                graphics.setClip(0, 0, wsi, hsi);
                graphics.setColor(Color.white);
                graphics.fillRect(0, 0, wsi, hsi);

                //constitution de l'image de l'arbre en page du livre
                graphics.setColor(Color.black);
                // The page is drawn at scale 1.0 into the tripled area without the margin, which
                // leaves 5 blank pixels on the right and bottom edges.
                fgBookRenderer.display(graphics, wsi - marge, hsi - marge, 1.0, i);

                imgZoom.flush();

                ImageIO.write(imgZoom, "png", tmpFile);

            }

            ArrayList<ImageDefinition> result = new ArrayList<ImageDefinition>(3);
            {
                // The "fo" variant fits the full content width and scales to fit.
                ImageDefinition imagDef = new ImageDefinition(pathImg.getName() + "/" + tmpFile.getName(), "PNG");
                imagDef.addAttribute("width", "100%");
                imagDef.addAttribute("scalefit", "1");
                imagDef.addAttribute("contentdepth", "100%");

                imagDef.setRole("fo");
                result.add(imagDef);
            }

            {
                // The "html" variant is shown at a fixed width of 800.
                ImageDefinition imagDef = new ImageDefinition(pathImg.getName() + "/" + tmpFile.getName(), "PNG");
                imagDef.addAttribute("width", "800");
                imagDef.addAttribute("contentwidth", "800");

                imagDef.setRole("html");
                result.add(imagDef);
            }
            return result;

        } catch (Exception exc) {
            _LOG.log(Level.INFO, "Exception lors de la conversion PNG de la page "+i+"(TopEvent:"+fgBookRenderer.getBook().getPageAt(i).getTopVar().getName()+") de l'arbre "+fgBookRenderer.getBook().getEquation().getDBFolder().getRefPath(), exc);
            return null;
        }
    }

}
