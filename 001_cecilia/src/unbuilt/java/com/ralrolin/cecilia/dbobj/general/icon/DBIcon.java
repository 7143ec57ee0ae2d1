package com.ralrolin.cecilia.dbobj.general.icon;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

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
 * Decrit un gestion des icones (gif, jpg, png)
 * 
 * @see DBObjModel
 * @see DAOObjModel
 */
public class DBIcon extends DBWrap {

  /**
   * Log java
   */
  private static Logger _LOG = Logger.getLogger(DBIcon.class.getPackage().getName());

  /*
   * (non-Javadoc)
   * 
   * @see com.ralrolin.cecilia.lib.util.CECClassLogName#getJavaLog()
   */
  @Override
  protected Logger getJavaLog() {
    return _LOG;
  }

  /**
   * Definition de l'image (pas d'elements)
   */
  ImageIcon _imag;

  /**
   * Indique si le dossier doit etre sauvegarde
   */
  boolean _mustBeSave = false;

  /**
   * Propriete : Fin de la migration des images 5.1 a 6.0. Aucun affichage des logs de migration
   * concernant le format OCAS des images. Utile pour les grosses bases ayant beaucoup d'images au
   * format OCAS.
   */
  public static final String PROP_MIGRATION_HIDE_OCAS = "cecilia.migration.db51to60.HideLogImagOcasFormat";

  /**
   * Constructeur d'une icone
   * 
   * @param folder dossier associe
   */
  public DBIcon(DBFolder folder) {
    // The image stays null until readFromDAO succeeds, so getImage and savePNG depend on that
    // call.
    super(folder);
    // read dans readFromDAO
    _imag = null;

  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ralrolin.cecilia.dbobj.general.DBObjectReadable#getCopy()
   */
  @Override
  public DBWrap getCopy() {
    // Icons cannot be copied; callers receive null.
    return null;
  }

  public ImageIcon getImage() {
    return _imag;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ralrolin.cecilia.dbobj.wrap.DBWrap#getFamily()
   */
  @Override
  public DBFolder.Family getFamily() {
    return DBFolder.Family.IMAG;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ralrolin.cecilia.dbobj.wrap.DBWrap#getNature()
   */
  @Override
  protected String getNature() {
    return "image";
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ralrolin.cecilia.dbobj.wrap.DBWrap#getUseRelations()
   */
  @Override
  public Collection<DBRelation> getUseRelations() {
    return Collections.emptyList();
  }

  /**
   * Exporte en XML les caracteristiques du DBIcon
   * 
   * @param out objet d'ecriture
   * @param indent indentation
   * @exception IOException exception d'ecriture
   */
  @Override
  protected void toXML(Appendable out, String indent) throws IOException {
    // Icons have no XML form; any export attempt fails.
    throw new IOException("Pas de XML pour les icones !!!");
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ralrolin.cecilia.dbobj.general.DBObjectReadable#readFromDAO(com.ralrolin.cecilia.
   * db.dao.DAOFactory)
   */
  @Override
  public boolean readFromDAO(DAOFactory cecFactory) {

    // Gestion des erreurs
    if (!verifyFolder()) {
      return false;
    }

    // Sauvegarde de l'ancien format
    String oldFormat = null;
    // The format is recorded before readImage, which may rewrite the model format, so that a
    // change can be detected afterwards.
    DBObjModel model = _dbFolder.getObject().getModel("image");
    if (model != null) {
      oldFormat = model.getFormat();
    }
    // Lecture de l'image
    ImageIcon image = DBIcon.readImage(_dbFolder, cecFactory);
    if (image == null) {
      return false;
    }

    // Detection d'un changement de format
    if (oldFormat != null) {
      String newFormat = null;
      DBObjModel model1 = _dbFolder.getObject().getModel("image");
      if (model1 != null) {
        newFormat = model1.getFormat();
      }
      // A changed format marks the folder so that writeToDAO saves it.
      if (newFormat != null && !newFormat.equals(oldFormat)) {
        // Declanchera une mise a jour des proprietes lors du writeToDAO
        _mustBeSave = true;
      }
    }

    _imag = image;

    return true;
  }

  /**
   * Lecture de l'image liee au dossier (Modele de l'objet)
   * 
   * @param dbFolder un dossier de la base
   * @param daoFactory gestionnaire de persistance
   * @return IconImage une image de la base
   */
  public static ImageIcon readImage(DBFolder dbFolder, DAOFactory daoFactory) {

    // Formats other than gif, jpg and png are read as compressed data; for those three the
    // decompression branch is skipped and the raw bytes are read below.
    if (dbFolder == null) {
      throw new NullPointerException();
    }

    ImageIcon imag = null;
    DBObjModel model = dbFolder.getObject().getModel("image");
    if (model == null) {
      DBIcon._LOG.info("Le DBIcon n'a pas de definition");
    } else {
      String format = model.getFormat();
      // Les formats connus sont deja compresses
      if (DBObjModel.FORMAT_IMAGE_GIF.equals(format) || DBObjModel.FORMAT_IMAGE_JPG.equals(format)
          || DBObjModel.FORMAT_IMAGE_PNG.equals(format)) {
        // Il n'y a pas besoin d'etre optimise
      } else {
        // Log sur des format que l'on ne connait pas (OCAS migration...)
        if ((format == null || format.isEmpty())
            || (format.equals("OCAS") && Boolean
                .getBoolean(DBIcon.PROP_MIGRATION_HIDE_OCAS))) {
        } else {
          DBIcon._LOG.fine("Le format de l'image n'est pas reconnu : " + format);
        }
        byte[] ibytes = null;
        // Decompression de l'image
        InputStream istream = daoFactory.createObjModelDAO().getBinaryStream(model);
        if (istream == null) {
          DBIcon._LOG.info("Le modele de donnee n'est pas lisible");
        } else {

          ibytes = DAOObjModel.convertFromCompressedByte(istream);

          if (ibytes == null) {
            DBIcon._LOG.info("Le modele de donnee n'est pas decompressable");
          } else {

            Image tkImag = Toolkit.getDefaultToolkit().createImage(ibytes);
            if (tkImag == null) {
              DBIcon._LOG.info("L'image n'est pas compatible avec le Toolkit par defaut");
            } else {
              imag = new ImageIcon(tkImag);
            }
          }// EndIf byte[] convert
        }
        // When decoding succeeds and the parent's name ends in a known image extension, the model
        // is rewritten as uncompressed bytes in that format, which later lets readFromDAO see a
        // format change. Example: a parent named "logo.png" gives format "PNG".
        if (imag != null) {
          // Mise a jour compresse
          DBFolder dbParent = dbFolder.getParent();
          if (dbParent.isModel()) {
            String name = dbParent.getName();
            int pos = name.lastIndexOf(".");
            if (pos != -1) {
              String extention = name.substring(pos + 1);
              if (!extention.isEmpty()) {
                extention = extention.toUpperCase();
                if (extention.equals(DBObjModel.FORMAT_IMAGE_GIF)
                    || extention.equals(DBObjModel.FORMAT_IMAGE_JPG)
                    || extention.equals(DBObjModel.FORMAT_IMAGE_PNG)) {
                  // le format etait correct
                  model.setFormat(extention);
                  // ibytes is never null here, because imag is set only after a successful
                  // decompression.
                  model.setSize(ibytes.length).setStreamToSave(new ByteArrayInputStream(ibytes));
                  dbFolder.getObject().addModel(model);
                }
              }
            }
          }// EndIf model
        } else {
          // Creation d'un carre vert
          int height = 40;
          int width = 40;
          // Creation du tampon
          BufferedImage buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
          Graphics2D graph = buffer.createGraphics();
          // Remplissage
          graph.setColor(Color.green);
          graph.fillRect(0, 0, width, height);
          // Cadre
          graph.setColor(Color.gray);
          graph.drawRect(0, 0, width - 1, height - 1);
          // Creation de l'icone
          imag = new ImageIcon(buffer);
        }
      }

      // Reached only for gif, jpg and png, or when there is no format; the stream is read without
      // decompression.
      if (imag == null) {
        // Lecture directe de l'image (gif, jpg, png)
        InputStream istream = daoFactory.createObjModelDAO().getBinaryStream(model);
        if (istream == null) {
          DBIcon._LOG.info("Le modele de donnee n'est pas lisible");
        } else {
          byte[] ibytes = DAOObjModel.convertAsByte(istream);
          if (ibytes == null) {
            DBIcon._LOG.info("Le modele de donnee n'est pas convertible");
          } else {
            Image tkImag = Toolkit.getDefaultToolkit().createImage(ibytes);
            if (tkImag == null) {
              DBIcon._LOG.info("L'image n'est pas compatible avec le Toolkit par defaut");
            } else {
              imag = new ImageIcon(tkImag);
            }
          }
        }// EndIf
      }// EndIf img
    }// EndIf model

    return imag;
  }

  /**
   * Lecture des octets de l'image liee au dossier (Modele de l'objet)
   *
   *
   * @param dbFolder un dossier de la base
   * @param daoFactory gestionnaire de persistance
   * @return les octets de l'image, null sinon
   */
  public static byte[] readImageBytes(DBFolder dbFolder, DAOFactory daoFactory) {

    if (dbFolder == null) {
      throw new NullPointerException();
    }

    byte[] bytes = null;
    DBObjModel model = dbFolder.getObject().getModel("image");
    if (model == null) {
      DBIcon._LOG.info("Le DBIcon n'a pas de definition");
    } else {
      String format = model.getFormat();
      // Les formats connus sont deja compresses
      if (DBObjModel.FORMAT_IMAGE_GIF.equals(format) || DBObjModel.FORMAT_IMAGE_JPG.equals(format)
          || DBObjModel.FORMAT_IMAGE_PNG.equals(format)) {
        // Il n'y a pas besoin d'etre optimise
      } else {
        // Log sur des format que l'on ne connait pas (OCAS migration...)
        if ((format == null || format.isEmpty())
            || (format.equals("OCAS") && Boolean
            .getBoolean(DBIcon.PROP_MIGRATION_HIDE_OCAS))) {
        } else {
          DBIcon._LOG.fine("Le format de l'image n'est pas reconnu : " + format);
        }
        // Decompression de l'image
        InputStream istream = daoFactory.createObjModelDAO().getBinaryStream(model);
        if (istream == null) {
          DBIcon._LOG.info("Le modele de donnee n'est pas lisible");
        } else {
          // Non-standard formats return the decompressed bytes; if the stream is unreadable, the
          // code falls through to a raw read.
          return DAOObjModel.convertFromCompressedByte(istream);
        }
      }

      // Lecture directe de l'image (gif, jpg, png)
      InputStream istream = daoFactory.createObjModelDAO().getBinaryStream(model);
      if (istream == null) {
        DBIcon._LOG.info("Le modele de donnee n'est pas lisible");
      } else {
        bytes = DAOObjModel.convertAsByte(istream);
      }// EndIf
    }// EndIf model

    return bytes;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ralrolin.cecilia.dbobj.general.DBObjectReadable#writeToDAO(com.ralrolin.cecilia
   * .db.dao.DAOFactory, com.ralrolin.cecilia.db.DBUser)
   */
  @Override
  public boolean writeToDAO(DAOFactory cecFactory, DBUser dbModifyUser) {

    // Gestion des erreurs
    if (!verifyFolder()) {
      return false;
    }

    // Only a folder whose image format was rewritten is saved; otherwise nothing is written and
    // the call reports success.
    if (_mustBeSave) {
      // Mise a jour des proprietes
      _dbFolder.setRelations(null);
      return cecFactory.createFolderDAO().update(_dbFolder);
    }
    return true;
  }

  /**
   * Sauvegarde l'image de cette icone en png
   * 
   * @param path le dossier dont sera cree un fichier png temporaire
   * @param scale le facteur de zoom de l'image
   * @return le fichier temporaire png qui doit etre supprime en fin d'utilisation, null sinon
   */
  public File savePNG(File path, double scale) {

    // Creation du nom du fichier
    StringBuilder name = new StringBuilder(128);
    name.append("Icon_").append(getDBFolder().getParent().getName()).append("_");

    File tmpFile = null;
    try {
      tmpFile = File.createTempFile(name.toString(), ".png", path);

      Graphics2D graph = null;

      // Adds one pixel before scaling, then truncates. Example: a 16-pixel icon at scale 2.5 gives
      // (16+1)*2.5 = 42.5, which becomes 42.
      int width = (int) ((_imag.getIconWidth() + 1) * scale);
      int height = (int) ((_imag.getIconHeight() + 1) * scale);

      BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

      graph = image.createGraphics();
      // A white background is filled first because TYPE_INT_RGB has no alpha channel, so
      // transparent pixels appear white.
      graph.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      graph.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
      graph.setClip(0, 0, width, height);
      graph.scale(scale, scale);
      graph.setColor(Color.white);
      graph.fillRect(0, 0, width, height);
      graph.drawImage(_imag.getImage(), 0, 0, null);

      ImageIO.write(image, "png", tmpFile);
    } catch (Throwable th) {
      DBIcon._LOG.log(Level.INFO, "Probleme lors de la sauvegarde de l'image : "
          + getDBFolder().getRefPath(), th);
      tmpFile = null;
    }

    // On envoie le resultat
    return tmpFile;
  }
}
