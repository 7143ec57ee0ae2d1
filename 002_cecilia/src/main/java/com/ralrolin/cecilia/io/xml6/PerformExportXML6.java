package com.ralrolin.cecilia.io.xml6;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.lib.util.io.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Export vers un Writer des folders au format XML6.
 */
public class PerformExportXML6
{
	// ----------------------------------------
	// Static
	// ----------------------------------------
	/** Logger */
	private static Logger _LOG = Logger.getLogger(PerformExportXML6.class.getPackage().getName());

	// ----------------------------------------
	// Attributes
	// ----------------------------------------
	boolean _bExportLogs = false;
	boolean _bExportAccess = false;
	String  _strPreferences = null;
	/** taille maximale des zip exportes en base64 (negatif : pas de limite) */
	long _lExportZipLimit = -1;
	/** access au stream binaire */
	DAOObjModel _daoObjModel = null;
	/** ordre sur les folder a exporter */
	Set<DBFolder> _foldersSorted;
	
	public PerformExportXML6(DAOFactory daoFactory, Set<DBFolder> foldersToExport) {
		_daoObjModel = daoFactory.createObjModelDAO();
		// The family-aware comparator keeps folders of one family next to each other in tree
		// order, and exportTo(Writer) depends on that order to close and open only the differing
		// levels between two neighbours.
		_foldersSorted = new TreeSet<DBFolder>(DBFolder.getComparatorWithFamily());
		_foldersSorted.addAll(foldersToExport);
	}

	public PerformExportXML6(DAOFactory daoFactory) {
		_daoObjModel = daoFactory.createObjModelDAO();
		_foldersSorted = new TreeSet<DBFolder>(DBFolder.getComparatorWithFamily());
		// Collects every version folder reachable from the root, so an export without an explicit
		// selection covers the whole base.
		recupAllFolders(daoFactory, _foldersSorted);
	}

	private void recupAllFolders(DAOFactory daoFactory, Set<DBFolder> folders) {
		 // daoFolder utilise pour "explorer" la base
		DAOFolder daoFolder = daoFactory.createFolderDAO();

		// appel recursif a partir du folder root (pas folder systeme)
		DBFolder dbFolder = daoFolder.getRootID("ROOT");
		recupAllFolders_rec(folders, dbFolder, daoFolder);
	
	}
	
	private void recupAllFolders_rec(Set<DBFolder> folders, 
			DBFolder dbFolder, DAOFolder daoFolder)
	{
		// Only version folders are collected; any other folder is just walked through its
		// children.
		if (!dbFolder.isVersion()) {
			List<DBFolder>  dbChildren = dbFolder.getChildren();
			if (dbChildren == null) {
				// Children that are not already loaded on the folder are fetched through the DAO.
				dbChildren = daoFolder.findChildren(dbFolder);
			}
			for (int i=0; i<dbChildren.size(); i++) {
				recupAllFolders_rec(folders, dbChildren.get(i), daoFolder);
			}			
		} else {
			folders.add(dbFolder);
		}
	}
	
	// ------------------------------------------
	// Getter/Setter
	// ------------------------------------------
	public boolean getExportLogs() {
		return _bExportLogs;
	}
	public PerformExportXML6 setExportLogs(boolean value) {
		_bExportLogs = value;
		return this;
	}

	public boolean getExportAccess() {
		return _bExportAccess;
	}
	public  PerformExportXML6 setExportAccess(boolean value) {
		_bExportAccess = value;
		return this;
	}

	public PerformExportXML6 setExportPreferences(String value) {
		_strPreferences = value;
		return this;
	}

	public long getZipLimit() {
		return _lExportZipLimit;
	}
	
	public PerformExportXML6 setZipLimit(long value) {
		_lExportZipLimit = value;
		return this;
	}

	// ------------------------------------------
	// Export
	// ------------------------------------------
	/**
	 * Export vers un fichier (non compression). 
	 * Si le fichier n'existe pas il est cree.
	 */
	public void exportTo(File file) throws IOException {
		Writer out = null;
		try {
			// The file is always written as UTF-8, matching the UTF-8 readers used for embedded
			// models.
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
			
			exportTo(out);
			out.close();
			
		} finally {
			if (out != null) {
				// on ignore si probleme de close
				try { out.close(); } catch(IOException exc) { }
			}
		}
	
	}

	/**
	 * Export vers un Writer
	 */
	public void exportTo(Writer out) throws IOException {
		// header
		out.append("<?xml version='1.0'?>\n");

		// core
		out.append("<" + "cec.export" + ">\n");

		DBFolder dbPrev = null;
		for (DBFolder dbFolder : _foldersSorted) {
			// System folders never get an element of their own; they act as the implicit root of
			// every hierarchy.
			if (dbFolder.isSystem()) continue;

			exportTo(out, dbFolder, dbPrev);
			
			dbPrev = dbFolder;
		}
		
		// feuille restant
		exportTo(out, null, dbPrev);
		
		// export des preferencies /////////////////
		if (_strPreferences != null) {
			out.append(_strPreferences);
		}
		
		// footer
		out.append("</" + "cec.export" + ">\n");
	}

	
	/**
	 * Indentation holds only eight levels, so getDepthUntilSystem() plus one must stay below 8 or
	 * the lookup throws ArrayIndexOutOfBoundsException.
	 */
	private static String[] INDENT = { "", "  ", "    ", "      ", "        ", "          ", "            ", "              "};
	/**
	 * Export du folder
	 * @param out stream sur lequel on travail
	 * @param dbNext folder courant
	 * @param dbPrev folder precedant dbNext
	 */
	private void exportTo(Writer out, DBFolder dbNext, DBFolder dbPrev) throws IOException {
		// operation preliminaire :
		// - si dbNext == null : on traite le dernier folder de _foldersSorted --> affichage des folder restant
		// - si dbPrev de la meme famille :
		//     - on recherche le niveau parent commun
		//     - on ferme les folder jusqu'a l'ancetre commun
		//     - on ouvre les folder depuis l'ancetre commun jusqu'a dbNext
		
		// folder terminaison
		if (dbNext == null) {
			// Closes the last folder and all its ancestors that are still open.
			exportFooter_rec(out, dbPrev);
			return;
		}
		
		// memes object a la meme racine
		if (dbPrev != null && dbPrev.getFamily().equals(dbNext.getFamily())) {
			// recherche l'ancetre commun
			DBFolder dbCurrNext = dbNext;
			DBFolder dbCurrPrev = dbPrev;
			
			// Each step moves the deeper cursor up one level (both at equal depth), closing each
			// level left on the previous branch, until they meet at a shared ancestor or reach a
			// system folder. For example, after A/B/C, the next folder A/B/D closes only C, since
			// the first parents to match are both B; then only D is opened.
			do {
				int iPrev = dbCurrPrev.getDepthUntilSystem();
				int iNext = dbCurrNext.getDepthUntilSystem();
				if (iPrev >= iNext) {
					exportFooter(out, dbCurrPrev);
					dbCurrPrev = dbCurrPrev.getParent();
				}
				if (iNext >= iPrev) {
					dbCurrNext = dbCurrNext.getParent();
				}
			}
			while(!dbCurrNext.isSystem() && !dbCurrNext.equals(dbCurrPrev));

			// dbCurrNext : dernier ancetre
			// dbPrev     : l'ancetre et tous les footer on deja ete ajoute
			exportHeader_rec(out, dbNext, dbCurrNext);
			// Opens the levels from below the common ancestor down to dbNext, so the shared
			// ancestors stay open and are not repeated.
			return;
		}
		
		// folder sur un object different
		// operation obligatoire sur dbPrev
		if (dbPrev != null) {
			// Different family: the previous branch is closed all the way up before the new one is
			// opened from its system root.
			exportFooter_rec(out, dbPrev);
		}
		// + headers sur dbFolder
		exportHeader_rec(out, dbNext, null);
	}
	
	/**
	 * Ajout du header en recursif.
	 * @param out Writer en cours
	 * @param dbCurr folder en cours
	 * @param dbStop folder d'arret (exclu)
	 */
	private void exportHeader_rec(Writer out, DBFolder dbCurr, DBFolder dbStop) throws IOException {
		// jusqu'a rencontre d'un folder systeme
		if (dbCurr.isSystem()) {
			return;
		}
		if (dbStop != null && dbCurr.equals(dbStop)) {
			return;
		}
		// ajout le header du parent en premier d'abord
		exportHeader_rec(out, dbCurr.getParent(), dbStop);
		
		exportHeader(out, dbCurr);
	}

	/**
	 * Ajoute le header au Writer. <br>
	 * <ul>
	 *  <li> Ajout les information sur le folder a ajouter
	 *  <li> Ajout la description
	 *  <li> Ajout les informations d'acces si demandees
	 * </ul>
	 */
	private void exportHeader(Writer out, DBFolder dbCurr) throws IOException {
		out.append(INDENT[dbCurr.getDepthUntilSystem()]);
		out.append("<").append("cec.folder");

		out.append(" ").append("id").append("='").append(Long.toString(dbCurr.getID())).append("'");
		out.append(" ").append("name").append("='");
		// The name goes through appendXML, unlike the id, family and type values, which are
		// written as they are.
		exportFolder(out, dbCurr).append("'");
		out.append(" ").append("family").append("='").append(dbCurr.getFamily().toString().toLowerCase()).append("'");
		out.append(" ").append("type").append("='").append(DBFolderXmlConstant.AttrFolderType.findFromDBFolder(dbCurr).toString().toLowerCase()).append("'");
		DBFolderXmlConstant.AttrFamilyFlag fflag = DBFolderXmlConstant.AttrFamilyFlag.findFromDBFolder(dbCurr);
		if (fflag != DBFolderXmlConstant.AttrFamilyFlag.NONE) {
			out.append(" ").append("familyFlag").append("='").append(fflag.toString().toLowerCase()).append("'");
		}
		if (dbCurr.getObject() != null) {
			String    fobj = DBFolderXmlConstant.AttrObjectFlag.generateXMLCode(dbCurr.getObject());
			if (!fobj.isEmpty()) {
				out.append(" ").append("objectFlag").append("='").append(fobj).append("'");
			}
		}
		// dates de creation et de modification
		exportDate(out, dbCurr.getDateCreate(), "dateCreate");
		exportDate(out, dbCurr.getDateModify(), "dateModify");

		out.append(">\n");
		
		// la description
		exportLabel(out, dbCurr);

		// les informations sur l'access si_ telles sont demandee
		if (_bExportAccess) {
			exportAccess(out, dbCurr);
		}
	}

	/** Ajout des dates. */
	protected void exportDate(Writer out, Date date, String attrDate) throws IOException {
		if (date != null) {
			// Dates are written as epoch milliseconds; a null date leaves the attribute out.
			out.append(" ").append(attrDate).append("='").append(Long.toString(date.getTime())).append("'");
		}
	}
	
	/** export du nom pouvant etre transforme si besoin. */
	protected Appendable exportFolder(Writer out, DBFolder dbFolder) throws IOException {
		return DBObjectXmlUtility.appendXML(out, dbFolder.getName());
	}
	
	/**
	 * Ajout le label (description)
	 */
	protected void exportLabel(Writer out, DBFolder dbCurr) throws IOException {
		String label = dbCurr.getDescription();
		if (label == null) return;
		if (label.isEmpty()) return;
		
		out.append(INDENT[dbCurr.getDepthUntilSystem()+1]);
		out.append("<").append("label").append(">");
		DBObjectXmlUtility.appendXML(out, label);
		out.append("</").append("label").append(">\n");
	}
	
	/**
	 * Definition des acces si et seulement si _bExportAccess = true.
	 * Ajout les informations d'acces du folder courant
	 * @throws IOException 
	 */
	private void exportAccess(Writer out, DBFolder dbCurr) throws IOException {
		out.append(INDENT[dbCurr.getDepthUntilSystem()+1]);
		out.append("<").append("cec.access");

		// ajout des informations d'access
		out.append(" ").append("user")        .append("='");
		// String.valueOf turns a null login into the text "null" rather than throwing.
		DBObjectXmlUtility.appendXML(out, String.valueOf(dbCurr.getUserOwner().getLogin())).append("'");
		out.append(" ").append("group")       .append("='");
		DBObjectXmlUtility.appendXML(out, String.valueOf(dbCurr.getGroupOwner().getName())).append("'");
		out.append(" ").append("accessGroup").append("='").append(dbCurr.getRightGroup().toXML())  .append("'");
		out.append(" ").append("accessOther").append("='").append(dbCurr.getRightOther().toXML()).append("'");

		// ajout de l'ultimate modifieur
		if (dbCurr.getUserModify() != null) {
			out.append(" ").append("lastModifier").append("='");
			DBObjectXmlUtility.appendXML(out, String.valueOf(dbCurr.getUserModify().getLogin())).append("'");
		}

		out.append("/>\n");
	}

	/**
	 * Recursive pour fermer tous les folder depuis le folder courant
	 * jusqu'au folder systeme
	 */
	private void exportFooter_rec(Writer out, DBFolder dbCurr) throws IOException {
		if (!dbCurr.isSystem()) {
			exportFooter(out, dbCurr);
			exportFooter_rec(out, dbCurr.getParent());
		}
	}

	/**
	 * Ajout le footer au Writer. <br>
	 * <ul>
	 *   <li> Ajout l'object du folder (modeles et proprietes)
	 *   <li> Cloture du noeud du folder (balise folder en fin)
	 * </ul>
	 * Permet en redefinition pour export de plus d'information sur le folder
	 */
	protected void exportFooter(Writer out, DBFolder dbCurr) throws IOException {
		// object associe
		DBObject dbObject = dbCurr.getObject();
		if (dbObject != null) {
			// The object's models and properties are written inside the folder element, just
			// before its closing tag.
			exportObject(out, dbCurr, dbObject);
		}
		
		out.append(INDENT[dbCurr.getDepthUntilSystem()]);
		out.append("</").append("cec.folder").append(">\n");
	}
	
	/**
	 * Export l'object. Par defaut appel : 
	 * <ul>
	 *   <li>dbObject.getModels()
	 *   <li>dbObject.getProperties()
	 * </ul>
	 * Permet en redefinition pour export de plus d'information sur le folder
	 */
	protected void exportObject(Writer out, DBFolder dbCurr, DBObject dbObject) throws IOException {
		String indent = INDENT[dbCurr.getDepthUntilSystem()+1];

		// les modeles d'abord (tries) puis les proprietes
		Collection<DBObjModel> dbModels = dbObject.getModels();
		// Sorting gives a stable output order; a single element needs no copy.
		if (dbModels.size()>1) {
			dbModels = sortModels(dbModels);
		}
		for (DBObjModel dbModel : dbModels) {
			exportModel(out, dbModel, dbCurr, indent);
		}
		
		// les proprietes
		Collection<DBObjProperty> dbProps = dbObject.getProperties();
		if (dbProps.size()>1) {
			dbProps = new ArrayList<DBObjProperty>(dbProps);
			// Properties are copied before sorting, so the object's own collection is never
			// reordered.
			Collections.sort((List<DBObjProperty>)dbProps);
		}
		for (DBObjProperty dbProp : dbProps) {
			exportProperty(out, dbProp, indent);
		}

	}
	
	/**
	 * Trie les model suivant leur ordre naturel.
	 */
	protected List<DBObjModel> sortModels(Collection<DBObjModel> dbModels) {
		ArrayList<DBObjModel> listModels = new ArrayList<DBObjModel>(dbModels);
		Collections.sort(listModels);
		return listModels;
	}
	
	/** Evalue si l'export se fait en BASE64. 	 */
	protected boolean canExportInBase64(DBObjModel dbModel) {
		// Images and associated files always go out as base64, whatever their format or size.
		if (dbModel.getNature().equals("image")) {
			return true;
		}
		if (dbModel.getNature().startsWith("associated.file")) {
			return true;
		}
		// Stepper models whose nature holds "@" are never exported as base64.
		if (dbModel.getNature().startsWith("system.stepper") && dbModel.getNature().lastIndexOf("@") != -1) {
			return false;
		}
		if (dbModel.getID() == -1) {
			return false;
		}
		// default
		String format = dbModel.getFormat();
		if ("ZIP".equals(format)) {
			// selon la taille
			if (_lExportZipLimit < 0) {  // quelle que soit la taille
				return true;
			}
			long size = dbModel.getSize();
			if (size <= _lExportZipLimit) {
				return true;
			}
			return false;
		}
		
		return false;
	}
	
	/**
	 * Ajoute d'un DBModel
	 */
	protected void exportModel(Writer out, DBObjModel dbModel, DBFolder dbFolder, String indent) throws IOException
	{
		// ZML and XML models are written straight into the document as XML; ZML is inflated first.
		if (dbModel.getFormat().equals("ZML") 
				||  dbModel.getFormat().equals("XML")) {

			// le model log ne conserve pas les logs si non demande
			if (dbModel.getNature().equals("logs") && !_bExportLogs) {
				return;
			}
			
			// inclusion directe du modele --> relecture decompressee si format ZML
			exportModel_Header(out, dbModel, indent, "XML", "UTF-8");
			exportModel_ZML(out, dbModel, indent, dbModel.getFormat().equals("ZML"));
			exportModel_Footer(out, indent);
		} else if (canExportInBase64(dbModel)) {
			// stream directement zipper dans a l'interieur de la base
			exportModel_Header(out, dbModel, indent);
			exportModel_ZIP(out, dbModel, indent);
			exportModel_Footer(out, indent);
		} else if (dbModel.getNature().equals("tree.dag")   // le model DAG
					&& dbFolder.getFamilyFlag() == 5) {
			// export du graph sous forme de ZIP
			exportModel_Header(out, dbModel, indent);
			exportModel_DAG(out, dbModel, indent);
			exportModel_Footer(out, indent);
		}
	}

	// --------------------------------------------------
	// Balise general du model
	// --------------------------------------------------
	private void exportModel_Header(Writer out
			, DBObjModel dbModel
			, String indent
			, String format
			, String encoding) throws IOException
	{
		out.append(indent);
		out.append("<").append("cec.model");
		out.append(" ").append("nature").append("='").append(dbModel.getNature()).append("'");
		out.append(" ").append("format").append("='").append(format).append("'");
		// CRC
		exportCRCModel(out, dbModel);
		// etape d'encoding separe
		if (!encoding.isEmpty()) {
			out.append(" ").append("encoding").append("='").append(dbModel.getEncoding()).append("'");
		}
		out.append(">\n");
	}

	/** Export du crc si besoin */
	protected void exportCRCModel(Writer out, DBObjModel dbModel) throws IOException {
		if (!dbModel.getCRC().isEmpty()) {
			out.append(" ").append("crc").append("='").append(dbModel.getCRC()).append("'");
		}
	}

	private void exportModel_Header(Writer out, DBObjModel dbModel, String indent) throws IOException {
		// le format de stockage
		exportModel_Header(out, dbModel, indent,
				dbModel.getFormat(), dbModel.getEncoding());
	}

	private void exportModel_Footer(Writer out, String indent) throws IOException {
		out.append(indent).append("</").append("cec.model").append(">\n");
	}
	
	// --------------------------------------------------
	// Balise specifique au model
	// --------------------------------------------------
	/** Export ZML. */
	protected void exportModel_ZML(Writer out, DBObjModel dbModel, String indent, boolean inflater) throws IOException {
		// recuperation du stream a partir de la base
		InputStream istream = _daoObjModel.getBinaryStream(dbModel);
		
		// on enleve les eventuelles declarations XML (<?...)
		String line;
		BufferedReader input = null;
		try {
			if (inflater) {
				istream = new InflaterInputStream(istream, new Inflater());
			}
			input = new BufferedReader(new InputStreamReader(istream, StandardCharsets.UTF_8));
			while ((line = input.readLine()) != null) {
				String trim = line.trim();
				// Embedded XML declarations are dropped, since a second declaration inside the
				// document would make it invalid.
				if (trim.startsWith("<?")) {
					continue;
				}
				// Lines starting with a tag are indented one level deeper than the model element;
				// other lines, such as text continuations, are copied as they are.
				if (trim.startsWith("<")) {
					out.append(indent).append("  ");
				}
				out.append(line).append("\n");
			}
			
		} finally {
			if (input != null) {
				try { input.close(); } catch(IOException ioe) {
					_LOG.log(Level.FINE, "Exception during close binary stream : " + dbModel);
				}
			}
		}
	}

	/**
	 * Export DAG : format ZIP
	 */
	protected void exportModel_DAG(Writer out, DBObjModel dbModel, String indent) throws IOException {
		// meme export que pour un ZIP
		exportModel_ZIP(out, dbModel, indent);
	}
	
	protected void exportModel_ZIP(Writer out, DBObjModel dbModel, String indent) throws IOException {
		// recupere l'inputstream
		InputStream istream = _daoObjModel.getBinaryStream(dbModel);
		if (istream == null) {
			// A missing stream is logged, and the model element stays with no content.
			_LOG.log(Level.WARNING, "getBinaryStream(" + dbModel + ") return null");
			return;
		}
		exportModel_ZIP(out, istream);
	}
	

	/** Export ZIP stream. */
	protected void exportModel_ZIP(Writer out, InputStream istream) throws IOException
	{
		// encodage du stream en base64
		char[] cbuf = new char[2048];

		Reader input = null;
		try {
			// convert les InputStream en Reader
			input = new InputStreamReader(new Base64.InputStream(istream, 9));
			
			// read/ write
			int len = -1;
			while ( (len = input.read(cbuf)) != -1) {
				out.write(cbuf, 0, len);
			}
			out.write("\n");
		} finally {
			if (input != null) {
				try { input.close(); } catch(Exception ioe) {
					_LOG.log(Level.FINE, "Exception during close binary stream");
				}
			}
		}
	}

	// --------------------------------------------------
	// Proprietes
	// --------------------------------------------------
	/** Export d'une propriete. */
	protected void exportProperty(Writer out, DBObjProperty dbProp, String indent) throws IOException {
		out.append(indent).append("<").append("cec.property");
		out.append(" ").append("name").append("='");
		DBObjectXmlUtility.appendXML(out, String.valueOf(dbProp.getName())).append("'");
		String type = dbProp.getType();
		// object.creator is always declared with type String, whatever type is stored.
		if (dbProp.getName().equals("object.creator")) {
			type = "String";
		}
		out.append(" ").append("type").append("='").append(type).append("'");
		out.append(" ").append("value").append("='");
		// A null value is written as the text "null".
		DBObjectXmlUtility.appendXML(out, String.valueOf(dbProp.getValue())).append("'");
		out.append("/>\n");
	}

}
