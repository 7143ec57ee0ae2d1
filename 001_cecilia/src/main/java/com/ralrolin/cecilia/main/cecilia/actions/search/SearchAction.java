/*
 * Opens the shared search dialog and points it at the internal frame currently selected on the
 * desktop. One static SearchDlg is created lazily on first use and then reused by every
 * SearchAction, and each later call only retargets it to the current frame, so its state outlives
 * individual clicks. actionPerformed picks the tab from the exact class of the selected frame,
 * while updateContextDlg and saveContextDlg push a context into the same dialog. SearchContext
 * carries the text and data of a search, and Folders keeps a separate dialog of its own with no
 * frame.
 */
package com.ralrolin.cecilia.main.cecilia.actions.search;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationFrame;
import com.ralrolin.cecilia.dbobj.general.icon.gui.IconFrameManager;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaEquipmentFrame;
import com.ralrolin.cecilia.dbobj.mbsa.simul.AltaSimulFrame;
import com.ralrolin.cecilia.dbobj.mbsa.system.gui.AltaSystemFrame;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;
import com.ralrolin.cecilia.main.cecilia.gui.CInternalFrame;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JInternalFrame;
import javax.swing.KeyStroke;

/**
 * Action permettant de lancer une fenetre de type "rechercher".
 */
@SuppressWarnings("serial")
public class SearchAction
    extends CeciliaAction
{
    protected final CAppl      _cAppl;
    /**
     * Static, so every SearchAction and every caller of the context methods work with the same
     * dialog; the Folders subclass keeps its own field instead.
     */
    protected static SearchDlg __dlgSearch;

    /** Constructeur. */
    public SearchAction(CAppl cAppl, String name, Icon icon, String desc, int mnemo, KeyStroke key)
    {
        super(name, icon, desc, mnemo, key);
        this._cAppl = cAppl;
    }

    /**
     * The first call builds the dialog with the given application and frame; later calls ignore
     * the cAppl argument and only call setFrame, so the application bound at creation stays in
     * use.
     */
    private final static SearchDlg getInstance(CAppl cAppl, CInternalFrame frame)
    {
        if (__dlgSearch == null)
        {        	
            __dlgSearch = new SearchDlg(cAppl, frame);
        }
        else 
        {
        	__dlgSearch.setFrame(frame);
        }
        return __dlgSearch;
    }
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Walks from the application's top window to its desktop and takes the selected internal
        // frame, cast to CInternalFrame.
        CInternalFrame frame = (CInternalFrame) ((CeciliaGUI) _cAppl.getTopWindow()).getDesktop().getDesktop().getSelectedFrame();
        SearchDlg dlgSearchingPanel = SearchAction.getInstance(this._cAppl, frame);
        // On affiche le bon onglet.
        final Class<? extends JInternalFrame> classFrame = frame.getClass();
        // Tabs are chosen by exact class equality, so a subclass of one of these frame classes
        // matches none of the branches.
        if (classFrame.equals(IconFrameManager.class))
        {
            dlgSearchingPanel.showPanel(SearchDlg.SearchType.IMAGE);
        }
        else if (classFrame.equals(AltaSimulFrame.class))
        {
            dlgSearchingPanel.showPanel(SearchDlg.SearchType.SIMULATION);
        }
        else if (classFrame.equals(AltaEquipmentFrame.class) || classFrame.equals(AltaSystemFrame.class))
        {
            dlgSearchingPanel.showPanel(SearchDlg.SearchType.ARCHITECTURE);
        }
        else if (classFrame.equals(FTEquationFrame.class))
        {
            dlgSearchingPanel.showPanel(SearchDlg.SearchType.EVENTS);
        }
        else
        {
            // Aucun autre type de fenêtre ne doit rendre ce bouton sélectionnable.
            assert false : "Il ne devrait pas y avoir le bouton s\u00e9lectionnable..."; //$NON-NLS-1$
        }
        // Runs for every frame class; when assertions are disabled, an unmatched frame still shows
        // the dialog on whatever tab it had before.
        dlgSearchingPanel.setVisible(true);
    }
    
    
    /**
     * Mise à jour des données dans la fenêtre de recherche.
     */
    public void updateContextDlg(CeciliaAppl appl, CInternalFrame frame, SearchDlg.SearchType searchType, String name)
    {
        SearchDlg dlg = SearchAction.getInstance(appl,frame);
        // Goes through getInstance, so the shared dialog is also retargeted to the given frame
        // before the context is applied.
        dlg.updateContext(frame,searchType,name);
        // Passes true after updateContext, whereas saveContextDlg passes false after saveContext;
        // this flag is the only other difference between the two methods.
        dlg.updatePanel(true);
    }

    /**
     * Sauvegarde du contexte dans la fenêtre de recherche.
     */
    public void saveContextDlg(CeciliaAppl appl, CInternalFrame frame, SearchDlg.SearchType searchType, String name)
    {
        SearchDlg dlg = SearchAction.getInstance(appl,frame);
        dlg.saveContext(frame,searchType,name);
        dlg.updatePanel(false);
    }

    /**
     * Classe qui contient les champs de recherche spéciaux.
     */
    public static class SearchContext
    {
        private final String _searchText;
        private final Object _searchData;
        private final Object _selectedData;
        /**
         * Left false by the three-argument constructor; only the four-argument one sets it, and it
         * is the only field that is not final.
         */
        private boolean       _isModels;

        public SearchContext(String searchText, Object searchData, Object selectedData)
        {
            _searchText = searchText;
            _searchData = searchData;
            _selectedData = selectedData;
        }

        public SearchContext(String searchText, Object searchData, Object selectedData, boolean isModels)
        {
            this(searchText, searchData, selectedData);
            this._isModels = isModels;
        }

        public String getSearchText()
        {
            return _searchText;
        }

        public Object getData()
        {
            return _searchData;
        }

        public Object getSelectedData()
        {
            return _selectedData;
        }

        public boolean isForModels()
        {
            return _isModels;
        }
    }

    /** Classe dérivé pour la recherche dans les dossiers... */
    public static class Folders
        extends SearchAction
    {
        protected static SearchDlg __dlgSearchFolders;

        public Folders(CAppl cAppl, String name, Icon icon, String desc, int mnemo, KeyStroke key)
        {
            super(cAppl, name, icon, desc, mnemo, key);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Created once with a null frame and never retargeted, so later clicks show the same
            // dialog with its earlier state.
            if (__dlgSearchFolders == null)
            {
                __dlgSearchFolders = new SearchDlg(this._cAppl, null);
            }
            __dlgSearchFolders.setVisible(true);
        }
    
    }
}
