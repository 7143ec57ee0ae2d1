/*
 * Provides an abstract Swing table panel of folders that the user fills through a Fault Tree /
 * Equation chooser dialog, and that can save and reload its folder list as XML. addRows opens the
 * chooser and adds the selected folders. doSave writes one element per folder, identified by its
 * reference path, and doLoad reads these back through the folder DAO. Subclasses must implement
 * doLoadFolder to rebuild each row, and can extend both formats through the doSaveOther and
 * doLoadOther hooks. The last directory used in a file dialog is stored as a plugable option and
 * reused as the default save path.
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
import java.io.IOException;
import java.io.OutputStreamWriter;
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
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * JPanelTableFolder for folder table with export feature
 * 
 */
public abstract class FTPanelTableFolder extends JPanelTableFolder {
    public FTPanelTableFolder(CAppl cAppl, JDialog dlg) {
        super(cAppl, dlg);
    }

    /**
     * add rows
     */
    @Override
    protected void addRows() {
        // The chooser is created once and reused, so later calls get the same dialog with its
        // previous state.
        FTEquationDlgChooser dlg = getDlgChooser(SwingUtilities.getWindowAncestor(this), (CeciliaAppl) _cAppl);

        dlg.setVisible(true);
        // A false result means the dialog was closed without confirming, so no folders are added.
        if (dlg.getResult() == false) {
            return;
        }

        addFolders(dlg.getSelectFolders());
    }

    /**
     * le chooser des Fault Tree / Equation
     */
    private FTEquationDlgChooser _dbFTChooser = null;
    private Object _LockerDlgChooser = new Object();

    /**
     * Builds the chooser on the first call only. It is set to show trees and boolean equations but
     * not DSF, to allow several selections, and to exclude no folders. On later calls the win and
     * appl arguments are ignored and the existing dialog is returned.
     */
    FTEquationDlgChooser getDlgChooser(Window win, CeciliaAppl appl) {
        if (_dbFTChooser == null) {
            FTEquationDlgChooser dlg = null;
            synchronized (_LockerDlgChooser) {
                if (_dbFTChooser == null) {
                    dlg = new FTEquationDlgChooser(win, appl);
                    dlg.setFilterDSF(false);
                    dlg.setFilterTree(true);
                    dlg.setFilterBooleanEquation(true);
                    dlg.defineExcludeFolders(new HashSet<>());
                    dlg.setMultiSelectionTree(true);
                    dlg.getCtrlSelect().resetCache();
                }
                // The field is assigned only after the dialog has been fully configured inside the
                // lock.
                if (_dbFTChooser == null) {
                    _dbFTChooser = dlg;
                }
            }

        }
        return _dbFTChooser;
    }

    @Override
    public String getPathSave() {
        // Falls back to the current directory when the option has never been set.
        return PlugableUtility.getStrOpt(((CeciliaAppl) _cAppl).getPlugable(), "plugable.option.path", ".");
    }

    @Override
    protected File displayDlgFile(boolean save, String path) {
        // When a file is chosen, its parent directory is stored so the next dialog opens there. A
        // null result means the dialog was cancelled, and the option is left unchanged.
        File file = super.displayDlgFile(save, path);
        if (file != null) {
            ((CeciliaAppl) _cAppl).getPlugable().setOption("plugable.option.path", file.getParent());
        }
        return file;
    }

    /**
     * doSaveOther, permet a une sous-classe d'ajouter d'autre resultat, par defaut ne fait rien
     * @param writer pour sauver
     * @param increment pour le xml
     * @throws IOException possible
     */
    protected void doSaveOther(Writer writer, String increment) throws IOException {

    }

    /**
     * echappe les caracteres speciaux d'une valeur d'attribut XML
     */
    private static String escapeXmlAttr(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand must be replaced first. Otherwise the ampersands added by the later
        // replacements would be escaped again. For example, a<b becomes a&lt;b.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    protected void doSave(File output, String topEntityName, List<DBFolder> dbFolders) {
        // Try-with-resources closes the writer, which also flushes the buffer, even when a write
        // fails.
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output), Charset.forName("ISO-8859-15")))) {
            // The file is encoded with the same charset as the declared encoding.
            writer.write("<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n");
            writer.write("<!-- Pas de DTD par defaut -->\n");
            // For example, a topEntityName of list opens the document with <list> and closes it
            // with </list>.
            writer.append('<').append(topEntityName).append(">\n");
            Iterator<DBFolder> i = dbFolders.iterator();
            String increment = "  ";
            while (i.hasNext()) {
                DBFolder folder = i.next();
                // Each folder gives one self-closing element, indented by increment, whose only
                // attribute is its reference path.
                writer.append(increment).append("<folder refPath=\"");
                writer.append(escapeXmlAttr(folder.getRefPath()));
                writer.append("\"/>\n");
            }

            // Subclass output is placed after all the folder elements and before the closing root
            // tag.
            doSaveOther(writer, increment);

            writer.append("</").append(topEntityName).append(">\n");
        } catch (IOException err) {
            // The failure is logged and reported to the user but not rethrown, so callers cannot
            // detect it, and a partly written file can remain on disk.
            Logger.getLogger(FTPanelTableFolder.class.getName()).log(Level.WARNING, "Exception during save file '" + output + "'", err);
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
                    ResMsgCore.getString("FILE_ERROR_SAVE") + err.getMessage());
        }
    }

    /**
     * creer le folder comme il faut
     * @param folder le folder
     * @param elem un XML.
     */
    protected abstract void doLoadFolder(DBFolder folder, Element elem);

    /**
     * The factory is shared by all instances and is created lazily by the first doLoad call.
     */
    private static DocumentBuilderFactory _dbf = null;

    /**
     * doLoadOther.
     * @param elem L'element a traiter
     */
    protected void doLoadOther(Element elem) {

    }

    public void doLoad(File input, String topEntityName) {
        // The factory is configured only once, when it is first created.
        if (_dbf == null) {
            _dbf = DocumentBuilderFactory.newInstance();
            _dbf.setValidating(false);
            _dbf.setIgnoringComments(true);
            _dbf.setIgnoringElementContentWhitespace(true);
            _dbf.setCoalescing(false);
            _dbf.setExpandEntityReferences(true);
            // pas de resolution des entites et DTD externes
            try {
                _dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                _dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                _dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException ignored) {
                // fonctionnalite non supportee par le parseur
            }
        }

        try {
            // parse XML file
            DocumentBuilder db = _dbf.newDocumentBuilder();
            Document doc = db.parse(new File(input.getPath()));

            Element root = doc.getDocumentElement();
            // A null topEntityName accepts any root element name.
            if ((topEntityName != null) && !root.getNodeName().equals(topEntityName)) {
                throw new IOException(ResMsgCore.msgFormat("FILE_ERROR_OPEN_XML_ROOT", topEntityName));
            }

            NodeList childs = root.getChildNodes();
            // Only the direct children of the root are visited. Text and other non-element nodes
            // are skipped.
            for (int i = 0; i < childs.getLength(); i++) {
                Node xmlTgt = childs.item(i);
                if (xmlTgt instanceof Element) {
                    Element elem = (Element) xmlTgt;
                    if (elem.getTagName().equals("folder")) {
                        String refPath = elem.getAttribute("refPath");
                        // The lookup result is passed directly to doLoadFolder.
                        DBFolder folder = _cAppl.getDAOFactory().createFolderDAO().findFolder("PROJECTS", refPath);
                        doLoadFolder(folder, elem);
                    } else {
                        // Any element that is not a folder is handed to the subclass hook.
                        doLoadOther(elem);
                    }
                }
            } // for
        } catch (Exception err) {
            // Any exception, including a parse error or a root mismatch, ends loading. Rows
            // already handled by doLoadFolder before the failure remain.
            Logger.getLogger(FTPanelTableFolder.class.getName()).log(Level.WARNING, "Exception during load file '" + input + "'", err);
            StringBuilder sb = new StringBuilder(32);
            sb.append(err.getClass().getName());
            sb.append(" : ");
            String mess = err.getMessage();
            if (mess == null) {
                sb.append("<null>");
            } else {
                sb.append(mess);
            }
            // The dialog shows the localized prefix followed by the exception message.
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
                    ResMsgCore.getString("FILE_ERROR_OPEN") + err.getMessage());
        }
    }// doLoad

}
