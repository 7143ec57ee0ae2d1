package com.ralrolin.cecilia.plugin.faulttree.compute.batch;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Description d'un lot de calcul
 */
 public class BatchCompute {

	/** Logger. */
	private static Logger _LOG=Logger.getLogger(BatchCompute.class.getPackage().getName());

	/** Choix de sauvegarde des résultats
	  */
	public static enum SaveResults {
		ALWAYS("BATCH_SAVE_ALWAYS"),      //$NON-NLS-1$
		NEVER("BATCH_SAVE_NEVER"),        //$NON-NLS-1$
		SOMETIMES("BATCH_SAVE_SOMETIMES");//$NON-NLS-1$

		/** Label permettant d'afficher un libellé */
		String _keyLbl;

		/** Constructor
		  */
		SaveResults(String keyLbl){
			_keyLbl = keyLbl;
		}

		/**
		 * get label
		 * @return Return the label for include internalisation
		 */
		public String getLabel(){
			return ResCompute.getString(_keyLbl);
		}
	}

	/** Choix Demande de sauvgarde des résultats */
	protected SaveResults _saveResults = SaveResults.SOMETIMES;

	/** get of {@link #_saveResults}
	  * @return Return the save results optimum
	  */
	public SaveResults getSaveResults(){
		return _saveResults;
	}

	/** set of {@link #_saveResults}
	  * @param value The saveResults to set.
	  */
	public void setSaveResults(SaveResults value){
		_saveResults = value;
	}

	/** Indique si l'on ignore les arbres références au cours du batch. */
	protected boolean _bIgnoreReference = false;

	/** Get {@link #_bIgnoreReference} */
	public boolean getIgnoreReference() {
		return _bIgnoreReference;
	}

	/** Set {@link #_bIgnoreReference} */
	public void setIgnoreReference(boolean value) {
		_bIgnoreReference = value;
	}

	/** Collection de donnée*/
	protected ArrayList<BatchItem> _array = new ArrayList<BatchItem>();

	/** Nombre d'éléments de la collection d'action */
	public int getNbrItem(){
		return _array.size();
	}

	/** Gets of an action
	  * @param idx Index
	  * @return The action indexed
	  */
	public BatchItem getItem(int idx){
		return _array.get(idx);
	}

	/** Sets an action
	  * @param idx Index
	  * @param item The item for idx spot
	  */
	public void setItem(int idx, BatchItem item){
		_array.set(idx , item);
	}

	/** Indique si une erreur a été détectée */
	public boolean withError(){
		for (Iterator<BatchItem> i=_array.iterator(); i.hasNext();) {
			if (i.next().withError()){
		        return true;
			}
		}
		return false;
	}

	/** Return the files generate by batch (export) */
	public Collection<File> getExportFiles(){
		Collection<File> files = new java.util.ArrayList<File>();
		for (Iterator<BatchItem> i=_array.iterator(); i.hasNext();) {
			for (ExportItem item: i.next().getExports()){
		        files.add(item.getFile());
			}
		}
		return files;
	}

	/** insert
	  * @param obj Object to add to collection
	  * @param idx Index where to insert (-1 means to the end)
	  * @return the position where the object is inserted.
	  */
	public int insert(BatchItem obj, int idx){
		// -1 appends; any other value must lie between 0 and the current size.
		if (idx == -1){
			idx = _array.size();
		}
		_array.add(idx, obj);
		return idx;
	}

	/** remove */
	public void remove(int idx){
		_array.remove(idx);
	}

	/** Down */
	public void down(int idxMin, int idxMax){
		// Moves the item just after the selected range to its start, shifting the range down by
		// one; idxMax + 1 must be a valid index.
		BatchItem obj = _array.remove(idxMax + 1);
		_array.add(idxMin, obj);
	}

	/** Up */
	public void up(int idxMin, int idxMax){
		// Moves the item just before the selected range to its end, shifting the range up by one;
		// idxMin must be at least 1.
		BatchItem obj = _array.remove(idxMin - 1);
		_array.add(idxMax, obj);
	}

	/** Write the batch into an XML file. */
	public void save(File output) throws IOException{
		// The file is written in ISO-8859-15, matching the encoding declared on the next line;
		// changing one without the other gives an unreadable file.
		Writer writer =  new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output), "ISO-8859-15")); //$NON-NLS-1$
		writer.write("<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n"); //$NON-NLS-1$
		writer.write("<!-- Pas de DTD par defaut -->\n"); //$NON-NLS-1$
		writer.append("<cecilia.batch save-results='");
		// The enum constant name is written, which is what load() reads back through
		// SaveResults.valueOf.
		writer.append(_saveResults.toString()).append("'");
		if (_bIgnoreReference){
			// The attribute is only written when true; load() keeps the current value when it is
			// absent.
			writer.append(" ignore-reference='true'");
		}
		writer.append(">\n");
		for (Iterator<BatchItem> i=_array.iterator(); i.hasNext();) {
			i.next().save(writer);
		}
		writer.write("</cecilia.batch>\n"); //$NON-NLS-1$
		writer.close();
	}

	/** Shared XML parser factory */
	private static DocumentBuilderFactory _dbf = null;

	/** Read collection */
	@SuppressWarnings("nls")
	public void load(File input) throws IOException{
		ArrayList<BatchItem> list = new ArrayList<BatchItem>();
		SaveResults save = _saveResults;
		boolean ignore =_bIgnoreReference;
		// The factory is built once and shared by every load, so its settings apply to all later
		// parses.
		if (_dbf == null){
			_dbf = DocumentBuilderFactory.newInstance();
			_dbf.setValidating(false);
			_dbf.setIgnoringComments(true);
			_dbf.setIgnoringElementContentWhitespace(true);
			_dbf.setCoalescing(false);
			_dbf.setExpandEntityReferences(true);
			try {
				// no external DTD or entity is fetched
				_dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
				_dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			}catch (IllegalArgumentException iae){
				// Parsers that reject these attributes still work, only without the external
				// access limits.
				_LOG.log(Level.FINE, "XML parser without external access control", iae);
			}
		}
		try {
			// get the document
			DocumentBuilder db = _dbf.newDocumentBuilder();
			Document doc = db.parse(new File(input.getPath()));
			Element root = doc.getDocumentElement();
			// A file whose root element is not cecilia.batch is refused before any state changes.
			if (!root.getNodeName().equals("cecilia.batch")){
				throw new IOException(ResMsgCore.msgFormat("FILE_ERROR_OPEN_XML_ROOT", "cecilia.batch")); //$NON-NLS-1$
			}

			//Gestion save result
			String strSave = root.getAttribute("save-results");
			if (strSave != null && !strSave.isEmpty()){
				SaveResults tmpSave = null;
				try {
					// valueOf is case sensitive: "always" is rejected while "ALWAYS" is accepted.
					tmpSave = SaveResults.valueOf(strSave);
				}catch (IllegalArgumentException iae){
					// unknown value, reported below
				}
				// An unknown value is only logged and the current setting is kept.
				if (tmpSave == null){
					_LOG.warning("Unknown value of XML attribute 'save-results' : "+strSave);
				}else{
					save = tmpSave;
				}
			}
			//Gestion ignore result
			String strIgnore = root.getAttribute("ignore-reference");
			if (strIgnore != null && !strIgnore.isEmpty()){
				if (strIgnore.equalsIgnoreCase("true")){
					ignore = true;
				}else if (strIgnore.equalsIgnoreCase("false")){
					ignore = false;
				}else{
					_LOG.warning("Unknown value of XML attribute 'ignore-reference' : "+strIgnore);
				}
			}

			// getElementsByTagName searches all descendants, not only direct children of the root.
			NodeList childs = root.getElementsByTagName("cecilia.compute");
			for (int i=0; i<childs.getLength(); i++){
				Element xmlTgt = (Element) childs.item(i);
				BatchItem tgt = new BatchItem(xmlTgt);
				list.add(tgt);
			}

			//cas tout se passe bien, on change les references de collection
			_array = list;
			_saveResults = save;
			_bIgnoreReference = ignore;
		}catch (IOException ioe){
			// IOExceptions pass through untouched; any other exception is wrapped, with a null
			// message shown as "<null>".
			throw ioe;
		}catch (Exception e){
			_LOG.log(Level.WARNING, "Exception during read file batch", e);
			StringBuffer sb = new StringBuffer(32);
			sb.append(e.getClass().getName());
			sb.append(" : ");
			String mess = e.getMessage();
			if (mess == null){
				sb.append("<null>");
			}else{
				sb.append(mess);
			}
			throw new IOException(sb.toString());
		}
	}
}
