package com.ralrolin.cecilia.io.imports;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.io.arbor51.SA51Handler;
import com.ralrolin.cecilia.io.arbor51.SA51Utils;
import com.ralrolin.cecilia.io.imports.gui.DlgChooseRootImport;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.ResMsgCecilia;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Locator;

/**
 * Commande de préparation à l'import ARBOR51.
 *
 * Le fichier ARBOR51 peut contenir plusieurs projets. Il est nécessaire de
 * décomposer ceux sous la forme d'arborescence DBFolder.
 */
public class CmdImportPrepareARBOR51 extends AbstractCmdImportPrepare
{
    /** Trace globale */
    private static Logger _LOG = Logger.getLogger(CmdImportPrepareARBOR51.class.getPackage().getName());

    /**
     * Voir la méthode {@link #readFile(java.io.File) readFile}.
     */
    private DBFolder _root;

    /**
     * Constructeur.
     * 
     * @param appl référence sur l'application
     * @param owner fenêtre de référence pour centrer les dialogues
     */
    public CmdImportPrepareARBOR51(CeciliaAppl appl, JFrame owner)
    {
        super(appl, owner);
    }

    // ---------------------------
    // ------- Implements --------
    // ---------------------------

    @Override
    protected String getTitle()
    {
        return ResMsgCecilia.getString("MENU_IMPORT_ARBOR51");
    }

    @Override
    protected boolean prepareDo()
    {
        //-------------------------
        // Sélection du fichier
        boolean superValue = super.prepareDo();
        if (!superValue) 
            return false;

        //-------------------------
        // Lecture du fichier
        // Déterminer si l'import est un arbre de projets ou un arbre de system
        DBFolder rootProjects = getAppl().getDAOFactory().createFolderDAO().getRootID("PROJECTS");
        
        File fileXML = _importFiles[0];
        assert fileXML != null;
        ParserTypeProject minimalisticParser= new ParserTypeProject();
        try
        {
            // First pass with a light parser, only to learn whether the file holds a project, a
            // tree or a system; the full read happens later in readFile.
            readXml(fileXML, minimalisticParser);
        }
        catch (IOException err)
        {
            _LOG.log(Level.FINER, "Error while the parsing of the XML file", err);
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlOwner), err.getMessage());
            return false;
        }
        
        ParserTypeProject.TypeOfImport type = minimalisticParser.getType();
        if (type == ParserTypeProject.TypeOfImport.PROJECT)
            return true;
        // Local ids for the temporary import folders, starting at 1 and counting up.
        long cpt = 1;
        //regarder dans la base s'il n'y a pas d'arbre existant pouvant accueillir le nouveau
        if (rootProjects.getChildren().size() > 0) /* s'il y a déjà un projet dans cécilia on va s'intéresser à trouver une branche où l'on va accrocher l'arbre */
        {  
            boolean canAddATree = false;
            if (type == ParserTypeProject.TypeOfImport.TREE)
            {
                // Children are loaded on demand; the tree needs a top project that already has at
                // least one child to attach to.
                for (DBFolder child : rootProjects.getChildren())
                {
                    if (child.getChildren() == null)
                        getAppl().getDAOFactory().createFolderDAO().findChildren(child);
                    if (child.getChildren() != null && child.getChildren().size() != 0)
                    {
                        canAddATree = true;
                        break;
                    }
                }
            }
            if (type == ParserTypeProject.TypeOfImport.SYSTEM || (canAddATree == true)) {
                DlgChooseRootImport dlg = new DlgChooseRootImport(getAppl(), type);
                dlg.openWindow(getAppl().getTopWindow());
                if (dlg.getResult() == false)
                    return false; // Abort operation
                // Copies are detached from the database tree and marked with user flag 1, which
                // ChoiceImport reads as a read-only false conflict, so these existing folders are
                // kept as they are.
                DBFolder root = new DBFolder(dlg.getSelectedDBFolder());
                DBFolder folderParent = new DBFolder(root.getParent());
                root.setChildren(null).setParent(null).setUserFlag((short) 1);
                // The folderParent null test can never fail since it was just built; the parent is
                // linked only when the chosen root is not directly under PROJECTS.
                if (folderParent != null && !folderParent.getName().equals("PROJECTS"))
                {
                    folderParent.setChildren(null).setParent(null).setUserFlag((short) 1);
                    SA51Utils.linkDBFolder(folderParent, root);
                }
                _root = root;
                return _root != null;
            }
        }
        // on va créer une branche d'import qui ne sera pas rattachée à la racine des projets.
        DBFolder projectImport = new DBFolder(cpt++).setName("ImportProject");
        if (type == ParserTypeProject.TypeOfImport.SYSTEM)
            _root = projectImport;
        else
        {
            DBFolder systemImport = new DBFolder(cpt++).setParent(projectImport).setName("ImportSystem");
            SA51Utils.linkDBFolder(projectImport, systemImport);
            _root = systemImport;
        }

        return true;
    }

    @Override
    protected DAOFactory readFile(File file)
    {
        SA51Handler sa51Handler = new SA51Handler(file, getAppl().getDBUser().getLogin());
        // _root is set only by prepareDo for system or tree files; when it is null the handler
        // uses its own root.
        if (_root != null)
            sa51Handler.setRoot(_root);
        try
        {
            readXml(file, sa51Handler);
        }
        catch (IOException e)
        {
            _LOG.log(Level.FINER, "Error while the parsing of the XML file", e);
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlOwner), e.getMessage());
            return null;
        }
        return sa51Handler.getCECFactory();
    }

    private void readXml(File file, SAXExtendedHandler sa51Handler) throws IOException
    {
        // Lecture du fichier ARBOR51
        try
        {
            SAXParserFactory fabrique = SAXParserFactory.newInstance();
            // Pas de résolution des entités externes
            fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            
            SAXParser parseur = fabrique.newSAXParser();

            parseur.parse(new FileInputStream(file), sa51Handler);
        }
        catch (IOException e)
        {
            // I/O errors are passed on unchanged; any other parse error is wrapped with the
            // handler's line and column when a locator exists.
            throw e;
        }
        catch (Exception e)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(ResMsgCore.getString("MSG_ERR_DBMOD_XML_GENERIC")).append("\n");
            Locator loc = sa51Handler.getLocator();
            if (loc != null)
            {
                sb.append("in [line = "); // $NON-NLS-1$
                sb.append(loc.getLineNumber());
                sb.append("] [col = "); // $NON-NLS-1$
                sb.append(loc.getColumnNumber());
                sb.append("]\n");    // $NON-NLS-1$
            }
            sb.append(e.getMessage());

            throw new IOException(sb.toString(), e);
        }
    }
}
