/*
 * Base for table panels that list project folders holding boolean equations. Rows are added
 * through a multi-selection chooser, and the list is saved to and loaded from a small XML file
 * with one folder element per row. Subclasses turn each loaded folder and its element into a row
 * through doLoadFolder, and may add extra content through doSaveOther and doLoadOther. The
 * directory of the last file chosen is kept as a plugin option and offered again by getPathSave.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.folder.JPanelTableFolder;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Window;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("serial")
public abstract class FTPanelTableFolder extends JPanelTableFolder {

	public FTPanelTableFolder(CAppl cAppl, JDialog dlg) {
		super(cAppl, dlg);
	}

	/**
	 * MEthode par defaut d'ajout d'un folder. On affiche un TreeChooser qui va permettre d'aller selectionner des
	 * equations. Une fois la selection faite, on devrait arriver sur la methode addFolders;
	 * 
	 * @see com.ralrolin.cecilia.core.cecilia.folder.JPanelTableFolder#addRows()
	 */
	@Override
	protected void addRows() {
		// The result is read after setVisible returns. A cancel adds nothing; otherwise all
		// selected folders go to addFolders in one call.
		FTEquationDlgChooser dlg = getDlgChooser(SwingUtilities.getWindowAncestor(this),(CeciliaAppl)_cAppl);
		dlg.setVisible(true);
		if(!dlg.getResult()) {	return;	}
		addFolders(dlg.getSelectFolders());
	}

	private FTEquationDlgChooser	_dbFTChooser		= null;
	private Object					_LockerDlgChooser	= new Object();

	/**
	 * Built once and reused, with fixed filters: boolean equations from the tree, multi-selection
	 * and an empty exclusion set. The second check under the lock keeps a dialog that is already
	 * stored.
	 */
	FTEquationDlgChooser getDlgChooser(Window win, CeciliaAppl appl) {
		if(_dbFTChooser == null) {
			FTEquationDlgChooser dlg = null;
			synchronized (_LockerDlgChooser) {
				if(_dbFTChooser == null) {
					dlg = new FTEquationDlgChooser(win, appl);
					dlg.setFilterDSF(false);
					dlg.setFilterTree(true);
					dlg.setFilterBooleanEquation(true);
					dlg.defineExcludeFolders(new HashSet<DBFolder>());
					dlg.setMultiSelectionTree(true);
					dlg.getCtrlSelect().resetCache();
				}
				if(_dbFTChooser == null) {	_dbFTChooser = dlg;	}
			}
		}
		return _dbFTChooser;
	}
	
	@Override
	public String getPathSave()	{
		// Reads the directory that displayDlgFile stores under the same option key, passing "." as
		// the fallback.
		return PlugableUtility.getStrOpt(((CeciliaAppl)_cAppl).getPlugable(),"plugable.option.path",".");
	}
	
	/** Ouverture d'un File Chooser et sauvegarde de sont path
	 * @param save
	 * @param path
	 * @return File
	 */
	@Override
	protected File displayDlgFile(boolean save, String path) {
		File file = super.displayDlgFile(save, path);
		// Stores the parent directory only when a file was chosen, so a cancelled chooser keeps
		// the previous path.
		if ( file != null ) {
			((CeciliaAppl)_cAppl).getPlugable().setOption("plugable.option.path", file.getParent());
		}
		return file;
	}
	
	/** Peut etre surcharger par les classes specialisees
	 * @param writer
	 * @param increment
	 * @throws IOException
	 */
	protected void doSaveOther(Writer writer,String increment) throws IOException {
		
	}
	
	protected void doSave(File output,String topEntityName, List<DBFolder> dbFolders) {
		
		// Try-with-resources closes the writer and the file stream on success and on failure. The
		// ISO-8859-15 charset must match the encoding named in the XML declaration.
		try(Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output), Charset.forName("ISO-8859-15")))) {
			// The file is encoded with the same charset as the declared encoding.
			writer.write("<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n");
			writer.write("<!-- Pas de DTD par defaut -->\n");
			
			
			// Writes the root tag, then one folder element per folder indented by two spaces, then
			// the subclass's extra content at that indent, then the closing tag. An empty list
			// gives only the root tags plus any extra content.
			writer.append('<').append(topEntityName).append(">\n");
			Iterator<DBFolder> i = dbFolders.iterator();
			String increment = "  ";
			while (i.hasNext()) {
				DBFolder folder = i.next();
				writer.append(increment).append("<folder refPath=\"");
				// refPath is escaped for use as an XML attribute value.
				writer.append(escapeAttr(folder.getRefPath()));
				writer.append("\"/>\n");
			}
			doSaveOther(writer,increment);
			
			writer.append("</").append(topEntityName).append(">\n");
		} catch (IOException err) {
			
			// The failure is logged and shown to the user. The partly written file is not removed.
			Logger.getLogger(FTPanelTableFolder.class.getName()).log(Level.WARNING, "Exception during save file '"+output+"'",err);
			
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgCore.getString("FILE_ERROR_SAVE")+err.getMessage());
			
		}	
	}
	
	/**
	 * Replaces the four characters that would break a double-quoted attribute; for example a&b"c
	 * becomes a&amp;b&quot;c. Null input returns null.
	 */
	private static String escapeAttr(String s) {
		if ( s == null ) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/** Methode abstraite a deriver pour la charge d'un folder. Le parametre est l'element XML deja traite.
	 * @param folder
	 * @param elem
	 */
	protected abstract void doLoadFolder(DBFolder folder,Element elem);
	
	
	/**
	 * Shared by all instances and configured only by the first doLoad.
	 */
	private static DocumentBuilderFactory  _dbf		= null;
	/** doLoad est peut etre surcharger par les methodes filles
	 * @param elem
	 */
	protected void doLoadOther(Element elem) {
		
	}
	
	public void doLoad(File input,String topEntityName) {
		if ( _dbf == null ) {
			_dbf = DocumentBuilderFactory.newInstance();
			_dbf.setValidating(false);
			_dbf.setIgnoringComments(true);
			_dbf.setIgnoringElementContentWhitespace(true);
			_dbf.setCoalescing(false);
			_dbf.setExpandEntityReferences(true);
			// Pas d'acces aux DTD et entites externes
			_dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			_dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		}
		
		try {
			DocumentBuilder db = _dbf.newDocumentBuilder();
			Document doc = db.parse(new File(input.getPath()));
			Element root = doc.getDocumentElement();
		
			// A null topEntityName accepts any root. A mismatch throws an IOException that the
			// catch below reports like a parse error.
			if ( topEntityName != null ) {
				if ( !root.getNodeName().equals(topEntityName) ) {
					throw new IOException(ResMsgCore.msgFormat("FILE_ERROR_OPEN_XML_ROOT",topEntityName));
				}
			}
			
			NodeList childs = root.getChildNodes();
			for(int i =0; i<childs.getLength();i++ ) {
				Node xmlTgt = childs.item(i);
				// Whitespace and other non-element nodes are skipped. Folder elements and other
				// elements are handled in document order.
				if ( !(xmlTgt instanceof Element) ) continue;
				Element elem = (Element) xmlTgt;
				if ( elem.getTagName().equals("folder") ) {
					String refPath = elem.getAttribute("refPath");
					// The refPath is resolved under PROJECTS, and whatever findFolder returns,
					// including for a path that no longer exists, goes to doLoadFolder unchecked.
					DBFolder folder = _cAppl.getDAOFactory().createFolderDAO().findFolder("PROJECTS", refPath);
					doLoadFolder(folder,elem);
				} else {
					doLoadOther(elem);
				}
			}
		} catch (Exception err) {
			// Any exception, including the root-name check, is logged with the file name and shown
			// in a message dialog. Folders handled before the failure have already gone to
			// doLoadFolder.
			Logger.getLogger(FTPanelTableFolder.class.getName()).log(Level.WARNING, "Exception during load file '"+input+"'",err);
			StringBuilder sb = new StringBuilder(32);
			sb.append( err.getClass().getName());
			sb.append(" : ");
			String mess = err.getMessage();
			if( mess == null ) sb.append("<null>");
			else sb.append(mess);
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),ResMsgCore.getString("FILE_ERROR_OPEN")+err.getMessage());
		}
	}


}
