package com.ralrolin.cecilia.io.xml6;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlConstant;

/**
 * Constantes de structure de fichier XML utilise pour la lecture et l'ecriture de dossier.
 *
 */
public interface DBFolderXmlConstant extends DBObjectXmlConstant {

  /** Element Racine */
  public final static String ELT_CEC_ROOT = "cec.export";

  /** Element de dossier CECILIA */
  public final static String ELT_CEC_FOLDER = "cec.folder";

  // --- Gestion des préférences
  /** Element des préférences */
  public final static String ELT_CEC_PREFERENCES = "cec.prefs";
  /** Element de la préférence */
  public final static String ELT_CEC_PREFERENCE = "preference";

  /** Element de l'access CECILIA (en fin de fichier) */
  public final static String ELT_CEC_ACCESS = "cec.access";

  /** Element de la propiété CECILIA (définit dans le fichier) */
  public final static String ELT_CEC_PROPERTY = "cec.property";

  /** Element du model (nature spécifique) */
  public final static String ELT_CEC_MODEL = "cec.model";

  /** Attribut de nature du modèle */
  public final static String ATT_NATURE = "nature";
  /** Attribut de format du modèle */
  public final static String ATT_FORMAT = "format";
  /** Attribut de encodage du modèle */
  public final static String ATT_ENCODING = "encoding";
  /** Attribut de CRC du modèle */
  public final static String ATT_CRC = "crc";

  /** Attribut de la famille de dossier */
  public final static String ATT_FAMILY = "family";

  /** Attribut de la famille de dossier */
  public final static String ATT_FAMILY_FLAG = "familyFlag";

  /** Attribut du flag de l'objet de dossier */
  public final static String ATT_OBJECT_FLAG = "objectFlag";

  /** Attribut de la date de création */
  public final static String ATT_DATE_CREATE = "dateCreate";
  /** Attribut de la date de modification */
  public final static String ATT_DATE_MODIFY = "dateModify";

  /** Attribut de l'utilisateur */
  public final static String ATT_USER = "user";

  /** Attribut du groupe */
  public final static String ATT_GROUP = "group";

  /** Attribut des droits d'accès du groupe */
  public final static String ATT_ACCESS_GROUP = "accessGroup";

  /** Attribut des droits d'accès des autres */
  public final static String ATT_ACCESS_OTHER = "accessOther";

  /** Attribut de dernier utilisateur de modification */
  public final static String ATT_USER_MODIFIER = "lastModifier";

  /** Definition des types de famille (skirp des autres) */
  public enum AttrFamilyFlag {
    /** Pas de famille complementaire */
    NONE((short) 0),
    /** Type project -> projet ou historique */
    PROJECT((short) 8),
    /** Type project -> arbre de structure logique */
    TREE((short) 2),
    /** Type project -> arbre d'architecture physique */
    BEQ((short) 5),
    /** Type project -> model d'arbre de structure logique */
    MODEL((short) 1),
    /** Type project -> liste des scenarios de simulation*/
    DSF((short) 3),
    /** Type project */
    FMEA((short) 4),
    /** Type de Famille Record (suit le type Type) */
    RECORD((short) 2),
    /** Type de Famille Enum */
    ENUM((short) 1),;

    /**
     * This value is written into the folder flags by the DBFolder.createFlags methods.
     */
    private short _code;

    /**
     * Obtenir le code du type de la famille du dossier.
     * 
     * @return code du type de la famille (flag du dossier)
     */
    public short getCode() {
      return _code;
    }

    /**
     * Constructeur
     * 
     * @param code
     *              code du type
     */
    private AttrFamilyFlag(short code) {
      _code = code;
    }

    /**
     * Obtention du type a partir du dossier.
     * 
     * @param dbFolder,
     *              dossier
     * @return type de la famille
     */
    public static AttrFamilyFlag findFromDBFolder(DBFolder dbFolder) {
      // Codes overlap across families (TREE and RECORD are both 2, MODEL and ENUM are both 1), so
      // the family decides which constant a code means.
      if (dbFolder.getFamily() == DBFolder.Family.PROJECT) {
        switch (dbFolder.getFamilyFlag()) {
          case 2:
            return TREE;
          case 4:
            return FMEA;
          case 5:
            return BEQ;
          case 3:
            return DSF;
          case 8:
            return PROJECT;
          case 1:
            return MODEL;
          default:
        }
      } else if (dbFolder.getFamily() == DBFolder.Family.TYPE) {
        switch (dbFolder.getFamilyFlag()) {
          case 2:
            return RECORD;
          case 1:
            return ENUM;
          default:
        }
      }
      // Any unlisted code, including 0 and codes from other families, maps to NONE.
      return NONE;
    }

  };

  /** Definition des types de flag de l'objet */
  public enum AttrObjectFlag {
    /** L'objet ne peut etre supprime ou clone : marquage d'objet */
    FREEZE(2),;

    private int _code;

    /**
     * Obtenir le code du type.
     * 
     * @return code du type
     */
    public int getCode() {
      return _code;
    }

    /**
     * Constructeur
     * 
     * @param code
     *              code du type
     */
    private AttrObjectFlag(int code) {
      _code = code;
    }

    /**
     * Obtention du type a partir du dossier.
     * 
     * @param dbObject,
     *              objet dont res flag doivent etre extraits
     * @return valeur convertie (a virgule "enum1, enum2, enum3")
     */
    public static String generateXMLCode(DBObject dbObject) {
      StringBuilder sb = new StringBuilder();
      // Binary flag 2 matches the FREEZE code. It is written in lower case, and the reader
      // upper-cases it again, so "freeze" round-trips.
      if (dbObject.isBinFlag(2)) {
        // The comma is only needed once more flags are appended after this one.
        if (sb.length() > 0) {
          sb.append(",");
        }
        sb.append(AttrObjectFlag.FREEZE.toString().toLowerCase());
      }

      // --- Autre flag ajouter apre
      return sb.toString();
    }

  };

  /** Definition de la mode de gestion du model */
  public static enum AttrFolderType {
    /** Dossier simple */
    FOLDER,
    /** Dossier -> model */
    MODEL,
    /** Dossier -> version */
    VERSION;

    /**
     * Obtenir le type en fonction du dossier
     * 
     * @param dbFolder,
     *              dossier dont le type doit etre determine
     * @return type du folder
     */
    public static AttrFolderType findFromDBFolder(DBFolder dbFolder) {
      // Version is tested before model, so a folder that is both is reported as VERSION.
      if (dbFolder.isVersion()) {
        return VERSION;
      } else if (dbFolder.isModel()) {
        return MODEL;
      } else {
        return FOLDER;
      }
    }
  }
}
