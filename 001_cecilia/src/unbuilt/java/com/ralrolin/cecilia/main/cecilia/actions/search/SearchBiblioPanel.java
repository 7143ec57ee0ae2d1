package com.ralrolin.cecilia.main.cecilia.actions.search;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.action.CModelessThread;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeActivable;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;
import com.ralrolin.cecilia.main.cecilia.gui.CFoldersPanel;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.KeyStroke;

/**
 * Ce panel contient les outils nécessaires à la recherche dans les dossiers de la base, et les affiche
 * sous la forme d'une liste de dossiers dont les actions d'ouverture et de localisation sont disponibles.
 */
@SuppressWarnings("serial")
public class SearchBiblioPanel
    extends SearchJListPanel
{
    // Cette instance de l'appli sert à obtenir l'instance du Desktop dans la méthode d'ouverture.
    private CAppl _cAppl;
    
    /** Logger du package. */
    private final Logger _LOG = Logger.getLogger(SearchBiblioPanel.class.getPackage().getName());

    /**
     * Constructeur.
     */
    public SearchBiblioPanel(SearchDlg dlg, SearchDlg.SearchType type)
    {
        super(dlg, type);
        this._cAppl = dlg.getApplication();
    }

    /**
     * Methode redéfinie pour ouvrir le dossier sélectionné.
     * C'est la fonction d'ouverture que l'on invoque dans le noeud de l'arbre.
     */
    @Override
    public void doOpenAction()
    {
        DBFolder folder = (DBFolder) this._listElements.getSelectedValue();
        if (folder == null)
            return;
        // Opening goes through the folder tree of the folder's own family (getTree already falls
        // back to the APPLICATION tree); with no tree at all, nothing is opened.
        CFoldersPanel foldersPanel = ((CeciliaGUI) _cAppl.getTopWindow()).getFolders();
        DBFolderTreeActivable treeAct = foldersPanel.getTree(folder.getFamily());
        if (treeAct == null)
            return;
        treeAct.edit(folder, folder.isReadOnly());
    }

    /**
     * Methode redéfinie pour localiser le dossier sélectionné.
     * C'est la fonction de location que l'on invoque dans le noeud de l'arbre.
     */
    @Override
    public void doLocateAction()
    {
        DBFolder folder = (DBFolder) this._listElements.getSelectedValue();
        if (folder == null)
            return;
        CFoldersPanel foldersPanel = ((CeciliaGUI) this._cAppl.getTopWindow()).getFolders();
        DBFolder.Family family = folder.getFamily();
        switch (family)
        {
            // These families have no tree of their own here and are located in the APPLICATION
            // tree instead.
            case ATTRIBUTE:
            case PARAMETER:
            case CCF_MODEL:
            case FMEA_MODEL:
            case BTP_APPLICATION:
            case BTP_AUTHOR:
            case BTP_MODEL:
            case BTP_SUBSTANTIATION:
                family = DBFolder.Family.APPLICATION;
                break;
            default:
                break;
        }

        DBFolderTreeActivable treeAct = foldersPanel.selectDBFolderTree(family);
        // If no tree matches, the failure is logged and the user hears a beep; nothing is thrown.
        if (treeAct == null)
        {
            Loggeur.log(getClass(), Level.SEVERE, "Can not find the Folder's Tree of family " + family); //$NON-NLS-1$
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        // doSelect takes a collection, so the one folder is wrapped in a single-element list.
        treeAct.doSelect(Arrays.asList(new DBFolder[] { folder }));
    }
    
    /**
     * Methode utilisée pour récupérer les données de la base de données et les afficher
     * dans la liste.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void doFillWithData()
    {
        // On sauvegarde le JList dans un modèle de données pour pouvoir y ajouter facilement des éléments.
        DefaultListModel<Object> defListModel = (DefaultListModel<Object>) this._listElements.getModel();
        // The list is cleared before the pattern is checked, so a null pattern leaves the result
        // list empty rather than showing the previous results.
        clearElements();
        // Le pattern contient la/les chaîne(s) de caractères à rechercher..
        final Pattern pattern = createPattern();
        if (pattern == null)
            return;
        // LinkedHashSet drops duplicate folders and keeps the order in which they were collected,
        // so results are listed in collection order.
        final Set<DBFolder> currentFolders = new LinkedHashSet<DBFolder>();
        // On initialise les données nécessaires aux méthodes dans CModelessThread.
        final Collection<DBFolder> root = Collections.singleton(_cAppl.getDAOFactory().createFolderDAO().getRootID("ROOT")); //$NON-NLS-1$
        // Cette classe gère l'utilisation du Thread en fonction du modale ou modeless.
        // Implementation obligatoire de deux méthodes.
        CModelessThread action = new CModelessThread(this)
        {
            @Override
            protected void firstDo()
            {
                // firstDo runs the database walk; invokeLater runs afterwards and fills the list
                // model, so the model is only touched once currentFolders is complete.
                SearchBiblioPanel.this._LOG.finest("Find/Biblio - Begin"); //$NON-NLS-1$
                // Les methodes qui permetent de récupérer les données dans la base.
                SearchPanel.recupAllFolderObject(SearchBiblioPanel.this._cAppl, root, currentFolders, new LinkedHashSet<DBFolder>(), SearchBiblioPanel.this._type);
                SearchBiblioPanel.this._LOG.finest("Find/Biblio - End"); //$NON-NLS-1$
            }

            @Override
            protected void invokeLater()
            {
                // Comparaison de tous les dossiers récupérés avec l'expression régulière
                // des caractères à rechercher.
                for (DBFolder folder : currentFolders)
                {
                    // On utilise getRefPath() au lieu de getName() car certains noms de dossiers sont égaux
                    // mais ont des paths différents et il est évident que je ne souhaite pas les rendre égaux
                    // dans la Dlg de recherche.
                    String folderName = folder.getRefPath();
                    // find() matches anywhere in the path, so a pattern matches a folder when it
                    // appears in any of its parent folder names too.
                    if (pattern.matcher(folderName).find())
                    {
                        defListModel.addElement(folder);
                    }
                }
            }
        };
        // Starting the thread returns right away; the list fills in later, so code after
        // doFillWithData must not expect the results to be there yet.
        action.createAndStartThread("Search/Biblio"); //$NON-NLS-1$
    }

    
    /**
     * Methode redéfinie pour ajouter l'édition des propriétés du dossier sélectionné (Ctrl+Entrée).
     * Permet d'utiliser les mêmes actions que dans le FoldersPanel.
     */
    @Override
    protected void createActions()
    {
        super.createActions();
        // Ctrl+Enter is bound on the result component only, so it only fires while that component
        // has the keyboard focus.
        this.getComponentForResult().getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK), "editProperties"); //$NON-NLS-1$
        this.getComponentForResult().getActionMap().put("editProperties", new AbstractAction() //$NON-NLS-1$
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                DBFolder folder = (DBFolder) SearchBiblioPanel.this._listElements.getSelectedValue();
                if (folder == null)
                    return;
                CFoldersPanel foldersPanel = ((CeciliaGUI) SearchBiblioPanel.this._cAppl.getTopWindow()).getFolders();
                DBFolderTreeActivable treeAct = foldersPanel.getTree(folder.getFamily());
                if (treeAct == null)
                    return;
                treeAct.editProperties(folder, folder.isReadOnly());
            }
        });
    }
}
