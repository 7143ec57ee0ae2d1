package com.ralrolin.cecilia.io.ocas51;

import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.IWrap;
import com.ralrolin.cecilia.db.dao.xml.DBObjModelBytes;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSynchro;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBool;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBound;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeEnum;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeFloat;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeInt;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 *  Classe utilitaires pour les classes en lien avec le format OCAS51.
 */
public class OCas51Utils {
	/**
	 * Logger named after the package, so every class of this package logs under the same name.
	 */
	static Logger _LOG = Logger.getLogger(OCas51Utils.class.getPackage().getName());
	 
	/**
	 * Difference de taille entre les formats OCAS51 et OCAS6.
	 */
	public static final int DIFFERENCE_SIZE_51_TO_6 = 6;
	/**
	 *  Retourne un type à partir d'une definition de sa string.
	 * @param str
	 * @return
	 */
	public final static AltaType getTypeFromStr(String str, DBFolder folderRoot, CECFactory factory, boolean isInVersion4){
		// Conversion des types exotiques.
		if ( (str.indexOf('{') == 0) && (str.indexOf('}') == str.length() - 1) )
			return new AltaTypeEnum(str);
		
		// Bounds are tested only after enums, so a string such as "{...}" with brackets inside
		// stays an enum. Both tests check the first occurrence of the closing sign, so a string
		// with an earlier '}' or ']' falls through.
		if ( (str.indexOf('[') == 0) && (str.indexOf(']') == str.length() - 1) )
			return new AltaTypeBound(str);

		// Exact, case-sensitive matches; "Bool" or "INT" fall through to the path branch and, with
		// no '/', to the null return.
		if (str.equals("bool"))
			return AltaTypeBool.getInstance();

		if (str.equals("int"))
			return AltaTypeInt.getInstance();

		if (str.equals("float"))
			return AltaTypeFloat.getInstance();
		
		// Le '/' indique un chemin vers un objet type.
		if (str.contains("/")){
			/**  Permet de renseigner le chemin vers l'objet. Contrairement a l'OCAS6 ou tout contient une version, ici en 
			 *   OCAS5.1 on ne considere que le main.
			 */
			String[] pathObjectToFolder = new String[4];
			// Outside version 4 the path has at least three segments, e.g. "A/B/C;D" gives folders
			// A, B, C, then D. A missing ';' makes indexOf return -1 and substring throw.
			if (!isInVersion4){
				/**  On extrait d'abord la string du chemin vers le fichier, que l'on red'ecoupe.
				 */
				String[] flag = str.split("/");
				String file = flag[2];

				/**  En nous basons sur le procede en OCAS5.1 qui considere tout dans un DIR_MAIN, on prepare les chemins vers l'objet
				*/
				pathObjectToFolder[0] = flag[0]; // MANUFACTURERS
				pathObjectToFolder[1] = flag[1]; // MANUFACTURER
				pathObjectToFolder[2] = file.substring(0, file.indexOf(';'));
				pathObjectToFolder[3] = file.substring(file.indexOf(';') + 1, file.length());
			}else {
				/** C'est le soucis. C'est different en OCAS4 de celui de l'OCAS5.1.
				 */
				String[] flag = str.split("/");
				// In version 4 the path has only two segments, e.g. "A/C;D" gives folders A, A, C,
				// D: the first segment is reused as the second level.
				String file = flag[1];
				
				pathObjectToFolder[0] = flag[0]; // MANUFACTURERS
				pathObjectToFolder[1] = flag[0]; // MANUFACTURER
				pathObjectToFolder[2] = file.substring(0, file.indexOf(';'));
				pathObjectToFolder[3] = file.substring(file.indexOf(';') + 1, file.length());
			}
			
			/**  Une fois les chemins vers l'objet prepares on les parcourt et on le recupere
			 */
			DBFolder tmpFolder = folderRoot;
            // Walks exactly four levels from the given root; any missing level ends with null
            // rather than an exception.
            for (String s : pathObjectToFolder) {
                tmpFolder = tmpFolder.findChild(s);
                if (tmpFolder == null)
                    return null;
            }
			DBObject obj = tmpFolder.getObject();
			// The cast throws ClassCastException if the wrap found at that path is not an
			// AltaType.
			return (AltaType) factory.createObjectDAO().getWrap(obj);
		}else {
			// Probleme !
			assert false;
			// Reached for any string that is none of the known forms; with assertions off the
			// caller gets null.
			return null;
		}
	}
	
	/**
	 * Lie un dossier fils a son dossier pere.
	 * @param father
	 * @param son
	 */
	public static void linkDBFolder(DBFolder father, DBFolder son) {
		assert father != null && son != null;
		
		// Linking a folder to itself would make it its own parent, so it is ignored.
		if(father.equals(son))
			return;
		
		// Skips only when a child of that name exists and the son already points to this father; a
		// same-named child under another parent still gets added.
		if ((father.findChild(son.getName()) != null) && (son.getParent() == father))
			return;
				
		List<DBFolder> children = father.getChildren();
		if(children == null) 
			children = new ArrayList<>();
		children.add(son);
		
		father.setChildren(children);
		son.setParent(father);
	}

	/**
	 * Set <String, InputStream> contient les icones.
	 * On va donc deja creer l'architecture et les ajouter ensuite aux icones et faire le lien avec les familles.
	 * @param mapStreamIcon  Contient les flux des icones indexées par leur chemin.
	 */
	public static void treatIcons(Map<String, InputStream> mapStreamIcon, OCas51Handler handler, Date timeNow) {
		if (mapStreamIcon.isEmpty())
			return;
		
		// All icons hang under the "IMAGE_FAMILIES" root, fetched once for the whole map.
		DBFolder iconRootFolder = handler.getCECFactory().createFolderDAO().getRootID("IMAGE_FAMILIES");
		for (Map.Entry<String, InputStream> entry : mapStreamIcon.entrySet()) 
			treatOneIcon(entry.getKey(), entry.getValue(), handler, iconRootFolder, timeNow);
	}
	
	/**
	 * Cree toutes les structures dossiers pour une icone.
	 * @param path
	 * @param stream
	 */
	private static void treatOneIcon(String path, InputStream stream, OCas51Handler handler, DBFolder rootIconsFolder, Date timeNow) {
		// Index 1 is the family and index 2 the file name, e.g. "x/fam/icon.png" gives family
		// "fam" and model "icon.png"; fewer than three segments throws
		// ArrayIndexOutOfBoundsException.
		String[] paths = path.split("/");
		
		/**	Definition du sous dossier de niveau1
		 */
		String nameSubFamilyFolder = paths[1];
		DBFolder subFolderIcon = rootIconsFolder.findChild(nameSubFamilyFolder);
		// The family folder is created once and shared by later icons of the same family; a new ID
		// is taken from the handler counter only when needed.
		if (subFolderIcon == null){
			subFolderIcon = new DBFolder(handler.getCptAndIncrement());
			subFolderIcon.setDateCreate(timeNow);
			subFolderIcon.setDateModify(timeNow);
			subFolderIcon.setName(DBFactory.convertName(nameSubFamilyFolder, DBFolder.Family.IMAG));
			subFolderIcon.setFlags(DBFolder.createFlagsFolder(DBFolder.Family.IMAG, (short)0, (short)0));
			linkDBFolder(rootIconsFolder, subFolderIcon);
		}
		
		/** Definition d'un dossier contenant le modele de l'icone 
		 */
		String nameIconModelFolder = paths[2];
		// Each icon path must be unique within its family: a second identical path would add a
		// duplicate model folder.
		assert (subFolderIcon != null) && (subFolderIcon.findChild(nameIconModelFolder) == null);
		
		DBFolder iconModelFolder = new DBFolder(handler.getCptAndIncrement());
		iconModelFolder.setDateCreate(timeNow);
		iconModelFolder.setDateModify(timeNow);
		iconModelFolder.setName(DBFactory.convertName(nameIconModelFolder, DBFolder.Family.IMAG));
		iconModelFolder.setFlags(DBFolder.createFlagsModel(DBFolder.Family.IMAG, (short)0, (short)0));
		linkDBFolder(subFolderIcon, iconModelFolder);
		
		/**  Contient la version de l'icone
		 */
		String nameIconVersionFolder = "1";
		assert (iconModelFolder != null) && (iconModelFolder.findChild(nameIconVersionFolder) == null);
		
		DBFolder iconVersFolder = new DBFolder(handler.getCptAndIncrement());
		iconVersFolder.setDateCreate(timeNow);
		iconVersFolder.setDateModify(timeNow);
		iconVersFolder.setName(nameIconVersionFolder);
		iconVersFolder.setFlags(DBFolder.createFlagsVersion(DBFolder.Family.IMAG, (short)0, (short)0));
		
		linkDBFolder(iconModelFolder, iconVersFolder);
		
		/**  Definition l'objet.
		 */
		String format = findFileExtention(paths[2]);
		// Null if reading fails, and then bytesStream.length throws below.
		byte[] bytesStream = getByteArrayFromInputStream(stream);
		DBObjModel model = new DBObjModelBytes(bytesStream);
		model.setNature("image");
		model.setFormat(format.toUpperCase());
		model.setSize(bytesStream.length);
		
		
		// The object reuses the version folder ID, so folder and object share one identifier.
		DBObject object = new DBObject(iconVersFolder.getID()).setFolder(iconVersFolder);
		object.addModel(model);
		iconVersFolder.setObject(object);
		// Wrap.
		DBIcon icon = new DBIcon(iconVersFolder);
		// Registers the wrap so later getWrap calls on this object return the DBIcon.
		handler.getCECFactory().createObjectDAO().putWrap(object, icon);
	}
	
	/**  Recherche le format de fichier grace a son extension.
	 *   @param pathFile	Le chemin complet du fichier.
	 *   @return	Retourne l'extention du fichier. Si elle existe, <code>NULL</code> sinon.
	 */
	private static final String findFileExtention(String pathFile) {
		// Only the last dot counts, so "a.b.png" gives "png"; a trailing dot gives null.
		int pos = pathFile.lastIndexOf(".");
		if (pos == -1)
			return null;
		
		String extention = pathFile.substring(pos+1);
		if (extention.isEmpty())
				return null;
		else
			return extention;			
	}
	
	private static final byte[] getByteArrayFromInputStream(InputStream is) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			int nRead;
			// Reads in 16 KiB chunks (1 << 14 = 16384 bytes) until end of stream; the stream is
			// not closed here.
			byte[] data = new byte[1<<14];

			while ((nRead = is.read(data, 0, data.length)) != -1) 
				buffer.write(data, 0, nRead);
		
			return buffer.toByteArray();
			
		}catch(Exception err){
			return null;
		} // try - catch
	}
	
	/**  Simple methode qui renseigne /1 en fin de chemin si
	 *   <i>Si et seulement si</i> le chemin contient exactement 5 niveaux.
	 *   @param path	Le chemin vers l'objet.
	 *   @return	Le chemin complet vers l'objet.
	 */
	public static final String revisePathFromBTP(String path) {
		if (path == null)
			throw new NullPointerException();
		if (path.isEmpty())
			throw new IllegalArgumentException();
		
		// A leading '/' would create an empty first segment and change the count below.
		if (path.startsWith("/"))
			path = path.substring(1);
		 
		String[] paths = path.split("/");
		// Exactly five segments get the version "1" appended, e.g. "a/b/c/d/e" becomes
		// "a/b/c/d/e/1"; other lengths are returned unchanged.
		if (paths.length == 5)
			path = path + "/1";
		
		return path;
	}
	
	public static final DBModelLaw getModelLawFromStrValue(CECFactory cecFactory, String fullPath) {
		assert cecFactory != null;
		if (fullPath == null || fullPath.isEmpty())
			return null;
		
		String[] paths = fullPath.split("/");
		
        DBFolder rootBTPFolder = cecFactory.createFolderDAO().getRootID("LAW_MODELS");
        DBFolder tmpFolder = rootBTPFolder;
        // Every segment of the path is looked up under the "LAW_MODELS" root, so a leading '/'
        // yields an empty first name.
        for (String s : paths) {
            tmpFolder = tmpFolder.findChild(s);
            if (tmpFolder == null)
                return null;
        }
		DBObject obj = tmpFolder.getObject();
		return (DBModelLaw) cecFactory.createObjectDAO().getWrap(obj);
	}
	
	/**   Retourne un equivalent du TYPE de synchro a partir de l'ID en 
	 *    format OCAS5.x.
	 *   @param id l'ID du type
	 *   @return	le Type correspondant
	 */
	public static final AltaSynchro.Type getTypeSynchFromID(int id) {
		// Only the IDs 0, 1 and 2 are mapped; any other gives null when assertions are off.
		switch(id) {
		case TYPE_CCF : return AltaSynchro.Type.CCF;
		case TYPE_DIFF : return AltaSynchro.Type.DIFF;
		case TYPE_SYNCHRO : return AltaSynchro.Type.MEC;
		default : assert false : "Ne dois normalement jamais se produire.";
				  return null;
		} // switch
	}
	
	/**
	 *Entier correspondant au type de synchro.
	 */
	private static final int TYPE_CCF = 0;
	private static final int TYPE_DIFF = 1;
	private static final int TYPE_SYNCHRO = 2;
	/**
	 * LinkedHashMap keeps insertion order, so iteration follows the IDs 0 to 10. Keys are
	 * case-sensitive: "GLM" and "GLMa" are distinct laws.
	 */
	public static final Map<String, Integer> getIDLawFromStrLaw = new LinkedHashMap<>(); static {
		getIDLawFromStrLaw.put("exponential", 0);
		getIDLawFromStrLaw.put("constant", 1);
		getIDLawFromStrLaw.put("GLM", 2);
		getIDLawFromStrLaw.put("GLMa", 3);
		getIDLawFromStrLaw.put("Weibull", 4);
		getIDLawFromStrLaw.put("periodic_test", 5);
		getIDLawFromStrLaw.put("XXX", 6);
		getIDLawFromStrLaw.put("NRD", 7);
		getIDLawFromStrLaw.put("CMT", 8);
		getIDLawFromStrLaw.put("dormant", 9);
		getIDLawFromStrLaw.put("Dirac", 10);
	}
	
    /**
     * Retourne un <code>IWrap</code> a partir de son nom complet vers l'objet.
     * @param root	Le nom de sa folder principale.
     * @param nameFolder	Le chemin vers l'objet.
     * @return	Un <code>IWrap</code>
     * @throws SAXParseException
     */
    public static final IWrap getWrapFromStrFolder(CECFactory factory, String root, Locator locator, String... nameFolder) throws SAXParseException {
        // Callers must pass exactly four names, matching the four folder levels under the root.
        assert nameFolder.length == 4;
        DBFolder rootComponentFolder = factory.createFolderDAO().getRootID(root);

        DBFolder tmpFolder = rootComponentFolder;
        assert tmpFolder != null;
        for (String s : nameFolder) {
            tmpFolder = tmpFolder.findChild(s);
            if (tmpFolder == null)
                return null;
        }
        DBObject obj = tmpFolder.getObject();
        assert obj != null;
        IWrap comp = factory.createObjectDAO().getWrap(obj);
        assert comp != null;

        return comp;
    }
	
	 /**
     * Reconstitue le chemin vers l'objet a partir de ses différentes noms.
     * @param paths
     * @return
     */
    public static final String createPath(String... paths) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < paths.length - 1; i++)
            sb.append(paths[i]).append('/');
        // Drops the trailing '/' added after the last looped name. An empty argument list makes
        // the length negative and throws.
        sb.setLength(sb.length() - 1);
        // Le dernier nom est separe par ';'.
        sb.append(';').append(paths[3]);

        return sb.toString();
    }
	
}
