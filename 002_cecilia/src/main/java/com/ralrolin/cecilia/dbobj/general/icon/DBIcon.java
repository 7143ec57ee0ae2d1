package com.ralrolin.cecilia.dbobj.general.icon;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.lib.util.ImageUtility;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * An icon object in the database.<br>
 * Icon are store in model use('image')
 * Class which read and write on database to get or save icon's data.
 */
public class DBIcon extends DBWrap {
    
    private static Logger _LOG = Logger.getLogger(DBIcon.class.getPackage().getName());//Message for this package.
    
    @Override
    protected Logger getJavaLog() {
        return _LOG;
    }
    
    //Donnees
    /** Icon */
    ImageIcon _imag;
    
    //Autre
    boolean _mustBeSave = false;
    int _W;
    int _H;
    
    /** Element de parametrage */
    public static final String PROP_MIGRATION_HIDE_OCAS = "cecilia.migration.db51to60.HideLogImagOcasFormat";
    
    /**
     * Constructor.
     * @param folder     objet parent
     */
    public DBIcon(DBFolder folder) {
        super(folder);
        _imag = null;
    }
    
    @Override
    public DBWrap getCopy() {
        return null;
    }
    
    /**
     * Get icon's width.
     * @return icon width.
     */
    public int getW() {
        return _imag.getIconWidth();
    }
    
    /**
     * Get icon's height.
     * @return icon height.
     */
    public int getH() {
        return _imag.getIconHeight();
    }
    
    /**
     * Do nothing.
     * @param g 
     * @param x
     * @param y
     * @param w
     * @param h
     */
    public void draw(Graphics2D g, int x, int y, int w, int h) {
    }
    
    /**
     * Get the icon.
     * @return the icon.
     */
    public ImageIcon getImage() {
        return _imag;
    }
    
    /**
     * Return the object family of DBIcon.
     * @return IMAG.
     */
    @Override
    public DBFolder.Family getFamily() {
        return DBFolder.Family.IMAG;
    }
    
    /**
     * Get nature of DBIcon (image).
     * @return nature image.
     */
    @Override
    protected String getNature() {
        return "image";
    }
    
    /**
     * Return empty collection of object relation.
     * @return empty collection of object relation.
     */
    @Override
    public Collection<DBRelation> getUseRelations() {
        return Collections.EMPTY_LIST;
    }
    
    /**
     * Not supported for icons: always throws.
     * @param out message.
     * @param indent.
     */
    @Override
    protected void toXML(Appendable out, String indent) throws IOException {
        throw new IOException(
            "Pas de XML pour les icones !!!");
    }
    
    /**
     * Retrieve DBIcon informations and icon's data from database.
     * @param cecFactory data access layer.
     * @return true if informations retrieve successfully.
     */
    @Override
    public boolean readFromDAO(DAOFactory cecFactory) {
        if (!verifyFolder()) {
            return false;
        }
        String oldFormat = null;
        DBObjModel model = _dbFolder.getObject().getModel(
            "image");
        
        if (model != null) {
            // Keep the format seen before the read, because readImage may rewrite the model format
            // from the parent name's extension.
            oldFormat = model.getFormat();
        }
        ImageIcon image = readImage(_dbFolder, cecFactory);
        
        if (image == null) {
            return false;
        }
        
        // The icon needs saving only when readImage changed a known format, for example an "OCAS"
        // model whose parent is named "logo.png" becomes "PNG".
        if (oldFormat != null) {
            String newFormat = null;
            DBObjModel newModel = _dbFolder.getObject().getModel(
                "image");
            
            if (newModel != null) {
                newFormat = newModel.getFormat();
            }
            
            // A null or unchanged new format leaves _mustBeSave as it was, so a plain read never
            // triggers a write.
            if ((newFormat != null) && (!newFormat.equals(oldFormat))) {
                _mustBeSave = true;
            }
        }
        
        // _imag is replaced only on success; a failed read keeps the previous icon and returns
        // false.
        _imag = image;
        
        return true;
    }
    
    /**
     * Read the icon image with his DBFolder and his daoFactory for the connection with DB.
     * @param dbFolder Correspond to the dbFolder who own the DBIcon.
     * @param daoFactory DAO for communication with the database.
     * @return Return the image, or null if it can't be read.
     */
    public static ImageIcon readImage(DBFolder dbFolder, DAOFactory daoFactory) {
        if (dbFolder == null) {
            throw new NullPointerException();
        }
        
        ImageIcon imag = null;
        String format = null;
        DBObjModel model = dbFolder.getObject().getModel(
            "image");
        
        if (model == null) {
            _LOG.info("Le DBIcon n'a pas de definition");
        } else {
            format = model.getFormat();
            
            // Any format outside GIF, JPG, PNG and SVG is treated as compressed data, then
            // recognized from its bytes by the default Toolkit.
            if (!(
                (DBObjModel.FORMAT_IMAGE_GIF.equals(format)) || (DBObjModel.FORMAT_IMAGE_JPG.equals(
                    format)) ||
                    (DBObjModel.FORMAT_IMAGE_PNG.equals(format)) || (DBObjModel.FORMAT_IMAGE_SVG.equals(
                    format)))) {
                // An empty format, or "OCAS" when the migration property is true, is expected and
                // is not logged.
                if (!(format == null || format.isEmpty() || (format.equals(
                    "OCAS") && Boolean.getBoolean(PROP_MIGRATION_HIDE_OCAS)))) {
                    _LOG.fine(
                        "Le format de l'image n'est pas reconnu : " + format);
                }
                
                byte[] ibytes = null;
                InputStream istream = daoFactory.createObjModelDAO().
                    getBinaryStream(model);
                
                if (istream == null) {
                    _LOG.info("Le modele de donnee n'est pas lisible");
                } else {
                    ibytes = DAOObjModel.convertFromCompressedByte(istream);
                    
                    if (ibytes == null) {
                        _LOG.info(
                            "Le modele de donnee n'est pas decompressable");
                    } else {
                        Image tkImag = Toolkit.getDefaultToolkit().
                            createImage(ibytes);
                        
                        if (tkImag == null) {
                            _LOG.info(
                                "L'image n'est pas compatible avec le Toolkit par defaut");
                        } else {
                            imag = new ImageIcon(tkImag);
                        }
                    }
                }
                
                // Once decoded, the model takes its format from the parent's name extension so
                // that later reads use the uncompressed path.
                if (imag != null) {
                    DBFolder dbParent = dbFolder.getParent();
                    
                    // Only a parent that is a model supplies the name; the extension is
                    // upper-cased to match the format constants.
                    if ((dbParent.isModel())) {
                        String name = dbParent.getName();
                        
                        int pos = name.lastIndexOf(".");
                        
                        if (pos != -1) {
                            String extention = name.substring(pos + 1);
                            
                            if (!extention.isEmpty()) {
                                extention = extention.toUpperCase();
                                
                                if ((extention.equals(
                                    DBObjModel.FORMAT_IMAGE_GIF))
                                    ||
                                    (extention.equals(
                                        DBObjModel.FORMAT_IMAGE_JPG)) ||
                                    (extention.equals(
                                        DBObjModel.FORMAT_IMAGE_PNG))
                                    ||
                                    (extention.equals(
                                        DBObjModel.FORMAT_IMAGE_SVG))) {
                                    model.setFormat(extention);
                                    // The decompressed bytes become the stream to save, so the
                                    // stored data matches the new format when the folder is
                                    // written.
                                    model.setSize(ibytes.length).
                                        setStreamToSave(
                                        new ByteArrayInputStream(ibytes));
                                    dbFolder.getObject().addModel(model);
                                }
                            }
                        }
                    }
                } else {
                    // A 40 by 40 green square with a gray border stands in for undecodable data,
                    // so an unknown format never returns null here.
                    int height = 40;
                    int width = 40;
                    
                    BufferedImage buffer = new BufferedImage(width, height,
                        BufferedImage.TYPE_INT_RGB);
                    Graphics2D graph = buffer.createGraphics();
                    graph.setColor(Color.green);
                    graph.fillRect(0, 0, width, height);
                    graph.setColor(Color.gray);
                    graph.drawRect(0, 0, width - 1, height - 1);
                    imag = new ImageIcon(buffer);
                }
            }
            
            // Reached for the four known formats, or when the compressed branch produced nothing;
            // the bytes are read as stored, without decompression.
            if (imag == null) {
                InputStream istream = daoFactory.createObjModelDAO().
                    getBinaryStream(model);
                
                if (istream == null) {
                    _LOG.info("Le modele de donnee n'est pas lisible");
                } else {
                    byte[] ibytes = DAOObjModel.convertAsByte(istream);
                    
                    if (ibytes == null) {
                        _LOG.info("Le modele de donnee n'est pas convertible");
                    } else {
                        // SVG is rasterized by ImageUtility because the Toolkit decodes only
                        // bitmap formats; a failure is logged and yields null.
                        if (format.equals(DBObjModel.FORMAT_IMAGE_SVG)) {
                            BufferedImage svgImage = null;
                            
                            try {
                                svgImage = ImageUtility.svgBytesToBufferedImage(
                                    ibytes);
                            } catch (IOException e) {
                                _LOG.severe(e.toString());
                            }
                            
                            if (svgImage != null) {
                                imag = new ImageIcon(svgImage);
                            }
                        } else {
                            Image tkImag = Toolkit.getDefaultToolkit().
                                createImage(ibytes);
                            
                            if (tkImag == null) {
                                _LOG.info(
                                    "L'image n'est pas compatible avec le Toolkit par defaut");
                            } else {
                                imag = new ImageIcon(tkImag);
                            }
                        }
                    }
                }
            }
        }
        
        return imag;
    }

    /**
     * Read the icon bytes with his DBFolder and his daoFactory for the connection with DB.
     * @param dbFolder Correspond to the dbFolder who own the DBIcon.
     * @param daoFactory DAO for communication with the database.
     * @return Return the image bytes, or null if they can't be read.
     */
    public static byte[] readImageBytes(DBFolder dbFolder, DAOFactory daoFactory) {
        if (dbFolder == null) {
            throw new NullPointerException();
        }

        DBObjModel model = dbFolder.getObject().getModel(
                "image");
        if (model == null) {
            _LOG.info("Le DBIcon n'a pas de definition");
        } else {
            String format = model.getFormat();

            // SVG is in this list, so SVG bytes are read as stored, as in readImage.
            if (!((DBObjModel.FORMAT_IMAGE_GIF.equals(format)) || (DBObjModel.FORMAT_IMAGE_JPG.equals(
                    format)) ||
                    (DBObjModel.FORMAT_IMAGE_PNG.equals(format)) ||
                    (DBObjModel.FORMAT_IMAGE_SVG.equals(format)))) {
                if (!(format == null || format.isEmpty() || (format.equals(
                        "OCAS") && Boolean.getBoolean(PROP_MIGRATION_HIDE_OCAS)))) {
                    _LOG.fine(
                            "Le format de l'image n'est pas reconnu : " + format);
                }

                InputStream istream = daoFactory.createObjModelDAO().
                        getBinaryStream(model);

                if (istream == null) {
                    _LOG.info("Le modele de donnee n'est pas lisible");
                } else {
                    // Returns here, even when decompression gives null; the plain read below runs
                    // only for known formats or an unreadable stream.
                    return  DAOObjModel.convertFromCompressedByte(istream);
                }
            }            
            InputStream istream = daoFactory.createObjModelDAO().
                    getBinaryStream(model);

            if (istream == null) {
                _LOG.info("Le modele de donnee n'est pas lisible");
            } else {
                return  DAOObjModel.convertAsByte(istream);
            }
        }
        return null;
    }    
    
    /**
     * Write DBIcon data into database.
     * @param cecFactory data access layer.
     * @param dbModifyUser user who modify the object.
     * @return true if write successfully.
     */
    @Override
    public boolean writeToDAO(DAOFactory cecFactory, DBUser dbModifyUser) {
        if (!verifyFolder()) {
            return false;
        }
        // Only a format change from readImageDAO needs a write; relations are cleared before the
        // folder update.
        if (_mustBeSave) {
            _dbFolder.setRelations(null);
            return cecFactory.createFolderDAO().update(_dbFolder);
        } // Else Il n'y a pas eu de modif
        return true;
    }
    
    /**
     * Save the icon in PNG, with the specified file path and the scale.
     * @param path Correspond to the path that's the file will take.
     * @param scale Correspond to the scale that's the image will take.
     * @return Return a file with the saved icon.
     */
    public File savePNG(File path, double scale) {
        StringBuilder name = new StringBuilder(128);
        
        name.append("Icon_").append(getDBFolder().getParent().getName()).append(
            "_");
        
        File tmpFile = null;
        
        try {
            tmpFile = File.createTempFile(name.toString(), ".png", path);
            
            Graphics2D graph = null;
            // One pixel is added on each side before scaling, so a 16x16 icon at scale 2.0 gives a
            // 34x34 image.
            int width = (int)((_imag.getIconWidth() + 1) * scale);
            int height = (int)((_imag.getIconHeight() + 1) * scale);
            
            BufferedImage image = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_RGB);
            
            graph = image.createGraphics();
            
            graph.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
            graph.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            
            // The clip and fill use unscaled sizes before drawing at scale; the white fill covers
            // the whole image.
            graph.setClip(0, 0, width, height);
            graph.scale(scale, scale);
            graph.setColor(Color.white);
            graph.fillRect(0, 0, width, height);
            graph.drawImage(_imag.getImage(), 0, 0, null);
            
            ImageIO.write(image, "png", tmpFile);
        } catch (Throwable th) {
            _LOG.log(Level.INFO,
                "Probleme lors de la sauvegarde de l'image : " + getDBFolder().
                getRefPath(), th);
            
            tmpFile = null;
        }
        
        return tmpFile;
    }
}
