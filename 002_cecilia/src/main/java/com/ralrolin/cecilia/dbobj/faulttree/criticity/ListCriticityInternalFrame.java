package com.ralrolin.cecilia.dbobj.faulttree.criticity;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpBookUtility;
import com.ralrolin.cecilia.core.cecilia.export.JChooserFileUtility;
import com.ralrolin.cecilia.core.cecilia.folder.dnd.DBFolderList;
import com.ralrolin.cecilia.core.cecilia.folder.dnd.DBFolderListDropTargetListener;
import com.ralrolin.cecilia.core.cecilia.folder.dnd.DBFolderListTransferable;
import com.ralrolin.cecilia.core.cecilia.folder.dnd.DBFolderTransferable;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderDlgDisplayError;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.cecilia.pref.PrintPreviewPrefsDlg;
import com.ralrolin.cecilia.core.cecilia.print.ListProcessorJavaInteractive;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.PlugModel;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.faulttree.ResIcoArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.config.FTConfig;
import com.ralrolin.cecilia.dbobj.faulttree.gui.ItemAbstractInternalFrame;
import com.ralrolin.cecilia.dbobj.faulttree.gui.ItemAbstractTableModel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fenetre interne de la liste de criticite
 *
 */
public class ListCriticityInternalFrame extends ItemAbstractInternalFrame<CriticityListItem> implements
        PlugModel {

    private static java.util.logging.Logger _LOG = java.util.logging.Logger.getLogger(ListCriticityInternalFrame.class.getPackage().getName());

    /** CriticityIdentifier présent dans la table, à mettre à jour si l'on souhaite sauvegarder/créer la liste de criticité */
    private final List<CriticityListItem> _listCrits;

    private final CAppl _cAppl;

    private JButton _saveButton;
    private JButton _deleteButton;


    public ListCriticityInternalFrame(CAppl cAppl, List<CriticityListItem> listCrits) {
        super(ResIcoArbor.getImageIcon("LIST_ITEM_PI_CRIT"), ResMsgVoc.getString("VOC_CRITICITY"), ResMsgArbor.getString("MSG_LIST_CRITICITY_TITLE"));
        _listCrits = listCrits;
        _cAppl = cAppl;
        build();
        setFrameIcon(ResIcoArbor.getImageIcon("LIST_ITEM_PI_CRIT"));
        // Redimensionnement de toutes les colonnes
        _table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        // Drag & drop
        assert _scrollTable != null : "Le ScrollPane doit etre instancié au niveau du build()";
        // Building the DropTarget attaches it to the scroll pane, so drops on the table area reach
        // the listener. The local reference is not needed after that.
        ExportElementsPanel drop = new ExportElementsPanel(_scrollTable);
        assert drop != null : "Grave erreur : le dragndrop pas pris en compte list criticité.";

        setPreferredSize(new Dimension(1200, 300));
        pack();
    }

    @Override
    protected ItemAbstractTableModel<CriticityListItem> createModel() {
        _modelTable = new ListCriticityTableModel(_cAppl, _listCrits);
        _modelTable.addTableModelListener(new TableModelListener() {
            @Override public void tableChanged(TableModelEvent e) {
                // Export is enabled only while the model has rows. The save button must exist
                // before the model fires any change event.
                _saveButton.setEnabled(_modelTable.getRowCount() != 0); // Si notre liste n'est pas vide, autorisation de l'export
            }
        });
        return _modelTable;
    }

    @Override
    protected JTable createTable(ItemAbstractTableModel<CriticityListItem> model) {
        // Creation de la table
        _table = new ListCriticityTable(_cAppl, model);
        _table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // On active le bouton "supprimer" s'il existe une ligne selectionnee
                int[] selectedRows = _table.getSelectedRows();
                // Delete is enabled only while at least one row is selected.
                _deleteButton.setEnabled(selectedRows.length != 0);
            }
        });
        // Autorise les filtres
        _table.setAutoCreateRowSorter(true);
        return _table;
    }

    @Override
    public String getInfo(String key) {
        return null;
    }

    @Override
    public IModel getModel(String key) {
        // Selection de ce que l'on veut exporter
        if((! key.equals("docbook.file")) && (! key.equals("word.file")) ) { return null; }

        // Verification du type
        JChooserFileUtility.Type type = ExpBookUtility.convertModelKey(key);
        if(type == null) {
            return null;
        }
        // Selection du fichier
        CeciliaAppl application = (CeciliaAppl) _cAppl;
        File file = ExpBookUtility.selectFile(type, application.getPlugable(),this, null,"ListOfCriticity");
        if (file == null) { return null; }

        // Lancement de l'export du book...
        ExpBook book = new ExpBook(application.getDAOFactory());
        book.setPageFormat(application.getPageFormat());
        book.setPreferencies(application.getPreferencies());

        // ... avec les options en plus (autre que le format de page du Book)
        ExportCriticity export = new ExportCriticity(_cAppl,getTitle());
        export.configBook(book,_modelTable);
        // A model is returned only when the export succeeded. Otherwise the result is null.
        if (ExpBookUtility.realiseExport(book, file, this)) { return new IModel.DefaultModel(key, file); }

        return null;
    }

    @Override
    protected JPanel createButtonsPanel()
    {
        JPanel buttonsPanel = new JPanel(new GridBagLayout());
        JButton loadButton = new JButton(ResIcoCore.getImageIcon("BUT_LOAD"));
        _saveButton = new JButton(ResIcoCore.getImageIcon("BUT_SAVE"));
        _deleteButton = new JButton(ResIcoCore.getImageIcon("BUT_DEL"));
        // The save button's first state follows the initial list, because the model listener only
        // runs on later changes.
        _saveButton.setEnabled(! _listCrits.isEmpty());
        _deleteButton.setEnabled(false); //Au début, aucune ligne n'est selectionnée
        _saveButton.setBorder(BorderFactory.createEmptyBorder());
        loadButton.setBorder(BorderFactory.createEmptyBorder());
        _deleteButton.setBorder(BorderFactory.createEmptyBorder());
        _saveButton.addActionListener(new ActionListener() { @Override public void actionPerformed(ActionEvent e) { doExportToXML(); } });
        loadButton.addActionListener(new ActionListener() {@Override public void actionPerformed(ActionEvent e) { doImportToXML(); } });
        _deleteButton.addActionListener(new ActionListener() { // Suppression des lignes selectionnees (criticités)
            @Override public void actionPerformed(ActionEvent e) { ((ListCriticityTable)_table).doDeleteCriticity(); }
        });
        // Positionnement des boutons à gauche de la barre
        int idxX=0;
        buttonsPanel.add(loadButton,
                new GridBagConstraints(idxX++,0,1,1, 0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2), 0,0));
        buttonsPanel.add(_saveButton,
                new GridBagConstraints(idxX++,0,1,1, 0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2), 0,0));
        buttonsPanel.add(_deleteButton,
                new GridBagConstraints(idxX++,0,1,1, 0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,12,2,2), 0,0));

        // The panel from the parent class takes the remaining width on the right, which keeps the
        // three buttons packed to the left.
        JPanel fieldButton = super.createButtonsPanel();
        buttonsPanel.add(fieldButton,
                new GridBagConstraints(idxX++,0,1,1, 1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,0), 0,0));
        return buttonsPanel;
    }

    @Override
    public PageFormat getDefaultPageFormat() {
        return _cAppl.getPageFormat();
    }

    @Override
    public List<PrefFieldBoolean> getPrintExportOptionnalFields() {
        // When no print preferences of the right type are registered yet, a new set is created,
        // registered in the application preferences and refreshed from the plugins. Later calls
        // then reuse it.
        PluginWithOptions prefs = _cAppl.getPreferencies().getOptions(ListCriticityPrintPreferencies.PREF_KEY);
        if(prefs == null || ! (prefs instanceof ListCriticityPrintPreferencies)) {
            prefs = new ListCriticityPrintPreferencies();
            _cAppl.getPreferencies().addOptions(prefs);
            prefs.refreshOptions(((CeciliaAppl)_cAppl).getPlugable());
        }
        return ((PrefFieldsCategory)prefs).getBooleanFields();
    }


    @Override
    public void toDoWhenActivated() {
        // The print and preview actions are enabled only while this frame is active, and they are
        // turned off again on deactivation.
        super.toDoWhenActivated();
        ((CeciliaAppl)_cAppl).getTopWindow().setEnabledAction("PRINT",true);
        ((CeciliaAppl)_cAppl).getTopWindow().setEnabledAction("PRINT_PREVIEW",true);
    }


    @Override
    public void toDoWhenDeActivated() {
        super.toDoWhenDeActivated();
        ((CeciliaAppl)_cAppl).getTopWindow().setEnabledAction("PRINT",false);
        ((CeciliaAppl)_cAppl).getTopWindow().setEnabledAction("PRINT_PREVIEW",false);
    }

    /**
     * Construit le Pageable correspondant au tableau et aux parametres donnes, pagine selon le format de page
     */
    protected Pageable createPageable(PageFormat format, Preferencies pref) {
        // Creation du ListProcessorJavaInteractive a partir du fichier Scribe genere par le modele de la table
        ListProcessorJavaInteractive printable = null;
        // On cree le fichier Scribe contenant le tableaux
        SrbInputStream scribe = new SrbInputStream(""); //$NON-NLS-1$
        // The table's current optional columns are kept here so the finally block can put them
        // back after the print settings are swapped in for the scribe export.
        List<PrefFieldBoolean> currentPrefs = _modelTable.getColumnModel().getOptionnalFields(); //Copie des champs de l'interface (pour pouvoir les réutiliser à la fin de generateScribe)
        try {
            // Besoin de rajouter une nouvelle colonne n'existant pas dans l'interface dans nos option de visibilité pour l'export
            List<PrefFieldBoolean> fields = new ArrayList<PrefFieldBoolean>(((PrefFieldsCategory)pref.getOptions(ListCriticityPrintPreferencies.PREF_KEY)).getBooleanFields());
            fields.add(((PrefFieldsCategory)pref.getOptions(ListCriticityPrintPreferencies.PREF_KEY)).getPref("Content.CriticityDef"));

            // On va exporter notre table avec les reglages de pref pour le scribe
            _modelTable.getColumnModel().setOptionnalFields(((PrefFieldsCategory)pref.getOptions(ListCriticityPrintPreferencies.PREF_KEY)).getBooleanFields());

            // Exportation de la table dans le fichier via un scribe
            _modelTable.exportToScribeFile(scribe, _table);
        }
        catch(java.io.IOException err) {
            _LOG.log(Level.WARNING, "Exception lors de l'impression de la vue en cours : " + getDBFolder(), err);
            // On an I/O error, null is returned so that preview() stops without opening the
            // dialog.
            return null;
        }
        finally {
            // On réinitialise l'affichage des préférences de la table avec l'interface normale
            _modelTable.getColumnModel().setOptionnalFields(currentPrefs);
            scribe.close();
        }
        printable = new ListProcessorJavaInteractive(scribe);

        // Traitement du fichier ScribeInputStream
        printable.processScribeFile();

        // Calcul du nombre de pages
        printable.computePageCount(format);
        return printable;
    }
    @Override
    public boolean preview() {
        Pageable fgPageable = createPageable(getDefaultPageFormat(), _cAppl.getPreferencies());
        if (fgPageable == null) { return(false); }
        PrintPreviewPrefsDlg dlg = new PrintPreviewPrefsDlg(JOptionCecilia.getWindowOf(this),
                fgPageable, _cAppl,(PrefFieldsCategory)_cAppl.getPreferencies().getOptions(ListCriticityPrintPreferencies.PREF_KEY)) {
            @Override
            public void updatePreferencies() {
                // Regeneration de l'apercu avec les preferences courantes du dialogue
                setBook(createPageable(getFormat(), getPreferencies()));
            }
        };
        dlg.setLocationRelativeTo(JOptionCecilia.getWindowOf(this)); //Ouverture centrée au centre de la fenetre
        dlg.setVisible(true);
        return(true);
    }

    // TRAVAIL SUR LA CRITICITE ----------------------------------------------------------------------------------------------------------------------------------------------------------

    private final void doExportToXML() {
        File f = getFile(true);
        if(f == null) { return; }
        // Exporting criticité
        BufferedWriter writer = null;
        try
        {
            // On parcourt notre tableau
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "ISO-8859-15"));
            // The file is encoded in iso-8859-15, the charset named in the declaration.
            writer.append("<?xml version='1.0' encoding='iso-8859-15'?>\n");
            writer.append("<cec.crit.conf>\n");
            for(int row=0; row< _modelTable.getRowCount(); row++)
            {
                // On serialise chaque ligne de la table en un element XML
                CriticityListItem critID = _modelTable.getItem(row);
                DBFolder folder  = critID.getFolder(); // Path du projet
                writer.append("  ").append("<").append(ListCriticityConfigReader.KEY_ELEM);
                // Chemin du projet de la ligne de criticité
                writer.append(' ').append(ListCriticityConfigReader.ATTR_PATH).append("='").append(ToXML(folder.getRefPath())).append("'");
                if(critID.getEquation() != null)
                { // Top Event utilisé
                    writer.append(' ').append(ListCriticityConfigReader.ATTR_FAILURECOND).append("='").append(ToXML(critID.getEquation().getTopEvent().getName())).append("'");

                    // Conf Utilisé (derniere trouvée)
                    String configName = null;
                    for(FTConfig config : critID.getEquation().getConfigs()) { if(config.isCritCompute()) { configName = config.getName(); } }
                    if(configName == null) { configName = "Default"; }
                    writer.append(' ').append(ListCriticityConfigReader.ATTR_CONFIG).append("='").append(ToXML(configName)).append("'");
                }
                if(critID.getCriticityCrit() != null)
                { // Critere de cassure (Criticité) utilisé
                    writer.append(' ').append(ListCriticityConfigReader.ATTR_CRITICITY).append("='").append(ToXML(critID.getCriticityCrit().getName())).append("'");
                }
                CriticityResult result = critID.getResult();
                // The probability and order are written only for a computed result. The evident
                // and latent attributes are written only when their respected flag is non-null.
                // The value is "KO (cut error)" when a cut error exists and "OK" otherwise.
                if(result != null && result.isAComputeCriticity())
                { // Resultat de la criticité calculée
                    writer.append(' ').append(ListCriticityConfigReader.ATTR_RESULT_PROBA).append("='").append(String.valueOf(critID.getResult().getProbValue())).append("'");
                    writer.append(' ').append(ListCriticityConfigReader.ATTR_RESULT_ORDER).append("='").append(String.valueOf(critID.getResult().getOrderValue())).append("'");
                    // Respect Evident
                    if(result.getEvidentLSRRespected() != null)
                    {
                        writer.append(' ').append(ListCriticityConfigReader.ATTR_RESULT_EVIDENT).append("='");
                        if(result.getEvidentLSRCutError() != null) { writer.append(CriticityResult.OKKO.KO.name()).append(" (").append(ToXML(String.valueOf(critID.getResult().getEvidentLSRCutError()))).append(")'"); }
                        else { writer.append(CriticityResult.OKKO.OK.name()).append("'"); }
                    }
                    // Respect Latent
                    if(result.getLatentLSRRespected() != null)
                    {
                        writer.append(' ').append(ListCriticityConfigReader.ATTR_RESULT_LATENT).append("='");
                        if(result.getLatentLSRCutError() != null) { writer.append(CriticityResult.OKKO.KO.name()).append(" (").append(ToXML(String.valueOf(critID.getResult().getLatentLSRCutError()))).append(")'"); }
                        else { writer.append(CriticityResult.OKKO.OK.name()).append("'"); }
                    }
                }
                writer.append(" />").append('\n');
            }
            writer.append("</"+ListCriticityConfigReader.KEY_CRITCONFIG+">");
        }
        catch (IOException error) { // Si le sérialisation a planté
            // The exception message is escaped like attribute text before it is logged and shown.
            // A null message would throw here, because ToXML calls replace on its argument.
            String msgError = ToXML(error.getMessage());
            _LOG.warning(msgError);
            error.printStackTrace();
            JOptionPane.showMessageDialog(this, ResMsgArbor.msgFormat("MSG_LIST_CRITICITY_ERR_SAVING", msgError), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
            try { if(writer != null) { writer.close(); } }
            catch (IOException e) { _LOG.warning(e.getMessage()); JOptionPane.showMessageDialog(this, ResMsgArbor.msgFormat("MSG_LIST_CRITICITY_ERR_SAVING", e.getMessage()), getTitle(), JOptionPane.ERROR_MESSAGE); }
        }
    }

    private String ToXML(String original) {
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped a second time. For example, "a<b&c" becomes "a&lt;b&amp;c".
        return original.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    private final void doImportToXML()
    {
        File f = getFile(false);
        if(f == null) { return; }

        // Recuperation de notre liste du fichier
        List<String> paths = null;
        try
        {
            // Creation de notre flux de la source (fichier)
            InputStream inputStream = new FileInputStream(f);
            // Creation de notre fabrique (sans resolution des entites externes)
            SAXParserFactory fabrique = SAXParserFactory.newInstance();
            // External general and parameter entities are turned off before the parser is created,
            // so the parser does not fetch outside content named in the file.
            fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            ListCriticityConfigReader handler = new ListCriticityConfigReader();
            SAXParser parseur = fabrique.newSAXParser();
            // Lecture du fichier XML et recuperation du notre liste
            parseur.parse(inputStream, handler);
            paths = handler.getPaths();
        }
        catch (Exception e) { // Si le desencialiseur a planté
            String msgError = ToXML(e.getMessage());
            _LOG.severe(msgError);
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, ResMsgArbor.msgFormat("MSG_LIST_CRITICITY_ERR_PARSING", msgError), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        if(paths == null || paths.isEmpty()) { return; }

        // On actualise notre objet de la table à partir de nos listes
        ((ListCriticityTableModel) _modelTable).getListCrits().clear();
        DBFolder folder = null;
        // On va vérifier la présence de chaque arbre
        DAOFolder daoFolder = _cAppl.getDAOFactory().createFolderDAO();
        List<GeneralError<DBFolder>> errors = new ArrayList<GeneralError<DBFolder>>();
        // Each path is looked up under the "PROJECTS" root. A path with no matching folder becomes
        // one error entry and is skipped, so one bad path does not stop the others from loading.
        for(String path: paths)
        {
            // On recupere le DBFolder correspondant
            folder = daoFolder.findFolder("PROJECTS", path);

            if(folder == null) { // Arbre introuvable
                String msgError = ResMsgArbor.msgFormat("MSG_LIST_CRITICITY_ERR_PARSING_UNKNOW_TREE", path);
                _LOG.warning(msgError);
                errors.add(new GeneralError<DBFolder>(null,msgError));
                continue;
            }
            // On recree notre objet avec les criticités
            CriticityListItem critID = ListCriticityGenerateCmd.createCriticityIdentifierFromDBFolder(_cAppl, this, folder);
            ((ListCriticityTableModel) _modelTable).getListCrits().add(critID);
        }
        // Si des erreurs sont apparues, nous les affichons
        if(!errors.isEmpty()) {
            // The dialog is posted to the end of the event queue so it opens only after this
            // import returns and the table refresh below has run. The errors list is not changed
            // after this point, so the posted task can read it.
            EventQueue.invokeLater(new Runnable() { // Deplacement de la demande (EventQueue) a la fin de la pile des actions (évite certains soucis)
                @Override public void run() {
                    DBFolderDlgDisplayError dlg = new DBFolderDlgDisplayError(_cAppl.getTopWindow());
                    dlg.setTitle(getTitle());
                    dlg.setErrors(errors);
                    dlg.setModal(true);
                    dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(ListCriticityInternalFrame.this));
                    dlg.setVisible(true);
                }
            });
        }
        // Actualisation et (fin de la recuperation) -> Affichage de la liste
        _modelTable.refresh(true, false);
    }

    private final File getFile(boolean export)
    {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setMultiSelectionEnabled(false);

        // The filter starts with write checking. For import, read checking is then turned on as
        // well.
        FileFilterExtention xmlFilter = new FileFilterExtention(ResMsgCore.getString("FILE_TYPE_XML"), ".xml").verifyWrite(true);
        if(export) { xmlFilter.verifyWrite(true); }
        else { xmlFilter.verifyRead(true); }
        fileChooser.addChoosableFileFilter(xmlFilter);
        fileChooser.setFileFilter(xmlFilter);
        // Selection d'un fichier
        if(export) {
            // On save, the default extension is added and an existing file is overwritten only
            // after the user confirms. Cancel or refusal returns null.
            if(fileChooser.showSaveDialog(JOptionCecilia.getTopContainerOf(ListCriticityInternalFrame.this)) == JFileChooser.APPROVE_OPTION)
            {
                File file = fileChooser.getSelectedFile();
                if(file == null) { return null; }
                // Ajout de l'extention par default si non existant
                file = FileFilterExtention.addDefaultExtention(fileChooser);
                //Si le fichier n'existe pas déjà
                if (!file.exists() || JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(ListCriticityInternalFrame.this),
                        ResMsgCore.msgFormat("FILE_MSG_EXIST_FRM", file), JOptionCecilia.getTopTitleOf(ListCriticityInternalFrame.this), JOptionPane.YES_NO_OPTION))
                { return file; }
            }
        }
        else {
            // Tout fichier est censé exister, on a la verification a la selection
            if(fileChooser.showOpenDialog(JOptionCecilia.getTopContainerOf(ListCriticityInternalFrame.this)) != JFileChooser.APPROVE_OPTION) { return null; }
            return fileChooser.getSelectedFile();
        }
        return null;
    }

    private final class ListCriticityConfigReader extends DefaultHandler
    {
        // Tag
        public static final String KEY_CRITCONFIG = "cec.crit.conf";
        public static final String KEY_ELEM = "ft.crit.conf";

        // Attributs
        public static final String ATTR_PATH = "refPath"; //refPath="/PROJECTS/FROZEN_PROJECTS/TOTO"
        public static final String ATTR_FAILURECOND = "failureCond"; //* req failureCond="Top event initial"
        public static final String ATTR_CONFIG = "config"; //* req config="Default" */
        public static final String ATTR_CRITICITY = "criticity"; //* req criticity="Standard"> */
        public static final String ATTR_RESULT_PROBA = "proba"; //* req proba="3" */
        public static final String ATTR_RESULT_ORDER = "order"; //* req order="1" */
        public static final String ATTR_RESULT_LATENT = "latent"; //* req latent="OK" */
        public static final String ATTR_RESULT_EVIDENT = "evident"; //* req evident="KO" */

        private final List<String> _paths;

        public ListCriticityConfigReader() { super(); _paths = new ArrayList<String>(); }
        public List<String> getPaths() { return _paths; }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
        {
            if(qName.equals(KEY_CRITCONFIG)) { _LOG.finest("Il s'agit bien d'un fichier de configuration de liste de Criticite"); }
            else if(qName.equals(KEY_ELEM)) { _paths.add(attributes.getValue(ATTR_PATH)); }
            else {
                _LOG.severe("TAG "+qName+" inconnue.");
                // Any element other than the root or a row element aborts the whole parse. The
                // import then shows the parsing error dialog and loads nothing.
                throw new SAXException("error unknown tag :"+qName);
            }
        }
    }

    /**
     * Cible de depot (Drag'n'Drop) sur la table
     */
    public class ExportElementsPanel extends DropTarget
    {
        public ExportElementsPanel(JComponent component) {
            super(component, DnDConstants.ACTION_MOVE, new ExportChooseDropTargetListener(component));
        }
    }

    // RECUPERATION DES DRAG'n'DROP ----------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * permet la recuperation d'une liste de DBFolder quelconque facon Drag'N'Drop
     *  -> ajout a notre table des criticités des arbres deposes
     *
     */
    class ExportChooseDropTargetListener extends DBFolderListDropTargetListener
    {
        public ExportChooseDropTargetListener(JComponent c) { super(c); }

        @Override
        protected boolean isDnDAcceptable(DBFolderList dataDnD) {
            // Au moins un DBFolder de la famille projet est requis
            boolean mayExport = false;
            for(DBFolder folder : dataDnD.getFolders()) {
                // One project-family folder is enough to accept the whole drop. Non-project
                // folders in the same drop are still walked by addToModel.
                if(folder.getFamily() == DBFolder.Family.PROJECT) { mayExport = true; break; }
            }
            if(mayExport) { return true; }
            else { // car aucun arbre
                _LOG.warning("Aucun DBFolder de l'action Drag'N'Drop en cours ne contient d'arbre."); // affichage du message d'erreur
                return false;
            }
        }

        @Override
        protected void dropDnD(DBFolderList dataDnD, Point point) {
            _LOG.finest("Début du drag'n'drop");
            // Les items deja presents dans la table (pour refuser tout ajout en double)
            Set<DBFolder> nodesTreated = getSelectedFolders();
            Collection<DBFolder> selectedFolders = dataDnD.getFolders();
            int nbFolder=0;
            for(DBFolder node : selectedFolders)
            {
                // Ajout recursif des criticités a la table (un flag de famille 8 est remplace par 0 : aucune famille filtree)
                nbFolder += addToModel(node, ((node.getFamilyFlag()==8)?0:node.getFamilyFlag()), nodesTreated);
            }
            if(nbFolder == 0) { _LOG.warning("Aucun élément n'a été importé."); }
            _LOG.finest("Fin du Drag'n'Drop");
            ((ListCriticityTableModel)_modelTable).refresh(true, false);
        }

        @Override
        public void drop(DropTargetDropEvent event) {
            if (!isDropAcceptable(event))
            {
                event.rejectDrop();
                return;
            }

            // The drop is accepted as a move before the data is read. A later transfer failure
            // does not undo this acceptance.
            event.acceptDrop(DnDConstants.ACTION_MOVE);
            Transferable transferable = event.getTransferable();
            try
            {
                // The drop is first read as a folder list. On UnsupportedFlavorException, it is
                // read again as a single folder wrapped in a list. Transfer I/O errors are
                // silently ignored, and dropComplete is then not called.
                DBFolderList dataDnD = (DBFolderList) transferable.getTransferData(DBFolderListTransferable.DB_FLAVOR);
                dropDnD(dataDnD, event.getLocation());
                event.dropComplete(true);
            }
            catch (IOException e){} // erreur de transfert (mais pas d'erreur d'UnsupportedFlavor)
            catch (UnsupportedFlavorException e)
            { // On est peut-etre en présence d'un DBFolder
                try
                {
                    //On tente de cast en DBFolder
                    DBFolder dataDnD = (DBFolder) transferable.getTransferData(DBFolderTransferable.DB_FLAVOR);
                    // On encapsule le DBFolder dans une DBFolderList
                    DBFolderList list = new DBFolderList(false, dataDnD); //simulate a list
                    // Ajout du DBFolder directement
                    dropDnD(list, event.getLocation());
                    event.dropComplete(true);
                }
                catch (UnsupportedFlavorException | IOException e1){}
            }
        }
    }

    /**
     * Rend l'ensemble des DBFolder des lignes de notre table
     * @return ensemble des DBFolder de la table
     */
    public Set<DBFolder> getSelectedFolders() {
        Set<DBFolder> setFolder = new LinkedHashSet<DBFolder>();
        for(int i=0; i<_table.getRowCount(); i++)
        { // Recuperation du DBFolder de chaque ligne de la table
            DBFolder folder = _modelTable.getItem(i).getFolder();
            // A LinkedHashSet keeps the table row order and drops rows that share the same folder.
            setFolder.add(folder);
        }
        return setFolder;
    }

    /**
     * Ajoute de facon recursive tout les objet terminal comme objet qualifiant de la liste de criticité
     * @param node objet a traiter
     * @param filterFamilyFlag famille d'arbre demandee par l'utilisateur (0 : toutes)
     * @param nodesTreated ensemble d'objet deja traites
     * @return nombre de criticités ajoutées
     */
    public int addToModel(DBFolder node, short filterFamilyFlag, Set<DBFolder> nodesTreated) {
        // Il se peut que l'on accede plusieurs fois au meme noeud
        // Il ne faut ajoute l'element au modele qu'une seule fois
        if(nodesTreated.contains(node)) { return 0; }
        // The node is marked before its children are visited. A node reached by several paths, or
        // through a cycle, is therefore handled only once.
        nodesTreated.add(node);

        int res=0;
        if(node.isVersion()) { // On est arriver sur une feuille
            // Seules les familles de flag 5 et 2 sont acceptees
            if(node.getFamilyFlag() != 5 && node.getFamilyFlag() != 2) { return 0; } // on bloque ici
            //Si le type demandé correspond au type de l'element
            if((filterFamilyFlag == 0) || (filterFamilyFlag == node.getFamilyFlag())) { addToModel(node); res++; }
        }
        else // On parcourt les fils des dossiers, modeles et systemes
        {
            boolean treatChildren = false;
            if(node.isFolder() || node.isModel() || node.isSystem()) { treatChildren = true; }
            // Les doublons sont geres via nodesTreated
            if(treatChildren)
            {
                List<DBFolder> children = node.getChildren();
                // When the children are not yet loaded on the node, they are fetched from the
                // database. Folders, models and systems are walked; other non-version nodes add
                // nothing.
                if(children == null) { children = _cAppl.getDAOFactory().createFolderDAO().findChildren(node); } //Si l'on ne connait pas les fils de cet item, on les recherche en base
                for(DBFolder dbChild : children) { res += addToModel(dbChild, filterFamilyFlag, nodesTreated); }
            }
        }
        return res;
    }

    private void addToModel(DBFolder node)
    {
        // Creation de la ligne de criticité associee au DBFolder
        _LOG.finest("Ajout de la criticité du DBFolder :"+node.getParent().getName()+"("+node.getName()+")");
        CriticityListItem critID = ListCriticityGenerateCmd.createCriticityIdentifierFromDBFolder(_cAppl, this, node);
        ((ListCriticityTableModel) _modelTable).getListCrits().add(critID);
    }
}
