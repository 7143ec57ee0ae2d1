/*
 * Edits an FMEA table in an internal frame. The constructor hands the wrap returned by getCopy to
 * the base class, builds an FmeaTablePanel and its menu bar, and refreshControl loads the wrap
 * into that panel. The same panel feeds both printing, which renders the table through a scribe
 * stream into a pageable document, and export, which writes it as DocBook XML to a file the user
 * picks. Save-as either creates a new model folder or leaves version creation to the base class.
 * updateEdit refreshes the table from the database and then reports the new log entries.
 */
package com.ralrolin.cecilia.dbobj.fmea.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.ExpBookUtility;
import com.ralrolin.cecilia.core.cecilia.export.JChooserFileUtility;
import com.ralrolin.cecilia.core.cecilia.print.ListProcessorJava;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.PlugModel;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.fmea.DBTableFMEA;
import com.ralrolin.cecilia.dbobj.fmea.ihm.FmeaDBTable;
import com.ralrolin.cecilia.dbobj.fmea.ihm.FmeaTablePanel;
import com.ralrolin.cecilia.dbobj.fmea.io.FmeaOutput;
import com.ralrolin.cecilia.dbobj.folder.DBFolderPropertiesPanel;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapFrameEdit;
import com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapSaveAsDlg;
import com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapSaveAsDlgWithVirtual;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.folders.ProjectFolderCreateTreeVersionPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

/** Fenetre d'edition des tables d'amdec
 */
public class DBTableFMEAFrameEdit extends DBWrapFrameEdit
    implements PlugModel
{

    /**
     * Package-level logger; print and export failures are logged at FINE and turned into a false
     * or null result instead of being thrown.
     */
    private static final Logger _LOG = Logger.getLogger(DBTableFMEAFrameEdit.class.getPackage().getName());

    //-------------------------------------------------------//
    //       Les differents accesseurs.
    //-------------------------------------------------------//

    /** Libelle de la notion pour certains messages.
     */
    @Override
    protected String getDBLabel()
    {
        return ResMsgVoc.getString("VOC_FMEA_MODELS");
    }

    /** Rend l'objet wrap modifie.
     */
    @Override
    public DBTableFMEA getDBWrap()
    {
        return (DBTableFMEA) super.getDBWrap();
    }

    /** Controle de la table d'AMDEC.
     */
    FmeaTablePanel _ctrlFMEA;

    //-------------------------------------------------------//
    //          La construction des objets
    //-------------------------------------------------------//

    /** Constructeur a partir d'une table d'AMDEC.
     */
    public DBTableFMEAFrameEdit(DBTableFMEA dbFMEA, CeciliaAppl appl)
    {
        // The base class receives the wrap returned by getCopy rather than dbFMEA itself;
        // getDBWrap later casts it back to DBTableFMEA.
        super(dbFMEA.getCopy(appl.getDAOFactory()), appl);
        
        // Les widgets de la fenetre.
        getContentPane().setLayout(new BorderLayout());
        // createCenterPanel must run before setJMenuBar and refreshControl, because it is what
        // assigns _ctrlFMEA; calling either of those first would dereference null.
        getContentPane().add(createCenterPanel(), BorderLayout.CENTER);
        getContentPane().add(createAndPlugLogsButtonAt(createSaveAndClosePanel()), BorderLayout.SOUTH);
        setJMenuBar(_ctrlFMEA.createMenubar());
        
        // Construit les differents objets.
        pack();
        // The fixed 800x500 size replaces whatever pack computed, so the table opens at this size
        // whatever its preferred size.
        setSize(800, 500);
        refreshControl();
        // Cleared last so that filling the widgets in refreshControl does not leave the frame
        // flagged as modified on opening.
        setModified(false);
    }

    
    /**
     * Reports a change if either the frame's own flag or the wrapped table's flag is set, so edits
     * recorded on the table count even when the frame flag is false.
     */
    public boolean isModified()
    {
        if( super.isModified() ) {
            return true;
        } else if( getDBWrap().isModified() ) {
            return true;
        } else {
            return false;
        }
    }

    
    public void setModified(boolean value)
    {
        // Both flags are set together, so setModified(false) after opening or saving also clears
        // the table's flag and isModified then returns false.
        getDBWrap().setModified(value);
        super.setModified(value);
    }

    //-------------------------------------------------------//
    //              Fonctions du wrap
    //-------------------------------------------------------//

    /** Rafraichir les widgets de la fenetre.
     */
    @Override
    protected void refreshControl()
    {   
        // Reloads the whole wrap into the panel and then repaints it; this runs from the
        // constructor and after a successful updateEdit.
        _ctrlFMEA.open(getDBWrap());
        _ctrlFMEA.updateUI();
    }

    //-------------------------------------------------------//
    //      La zone des widgets personnalises
    //-------------------------------------------------------//

    /** Centre de la fenetre.
     */
    private Component createCenterPanel()
    {
        JPanel result = new JPanel(new GridBagLayout());
        
        // 1° ligne: le modele de la table.
        result.add(createFMEACtrl(),
        new GridBagConstraints(0, 2, 1, 1, 1., 1., GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        
        return result;
    }

    /** Construits le controls de l'editeur de FMEA.
     */
    protected Component createFMEACtrl()
    {
        // The panel is kept in _ctrlFMEA, which the menu bar, refreshControl, print and getModel
        // all read.
        _ctrlFMEA = new FmeaTablePanel(getApplication());
        return _ctrlFMEA;
    }

    //-------------------------------------------------------//
    //              Impression et export
    //-------------------------------------------------------//

    
    protected void toDoWhenActivated()
    {
        getApplication().getTopWindow().setEnabledAction("PRINT", true);
        super.toDoWhenActivated();
    }

    
    protected void toDoWhenDeActivated()
    {
        getApplication().getTopWindow().setEnabledAction("PRINT", false);
        super.toDoWhenDeActivated();
    }

    /** Impression de la table d'amdec.
     */
    @Override
    public boolean print()
    {
        // The application's page format is the one passed to computePageCount below.
        PageFormat format = getApplication().getPageFormat();
        PrinterJob job = PrinterJob.getPrinterJob();
        SrbInputStream scribe = new SrbInputStream(""); 

        // Le contenu a imprimer.
        FmeaOutput output = new FmeaOutput(getDBFolder(), (FmeaDBTable)_ctrlFMEA.getFmeaTable(), new DBTableFMEAOutputOptions(
                getApplication().getPreferencies()));

        try {
            // Writes the table into the scribe stream using output options built from the user's
            // preferences: analysis and attribute content, and the date and number formats.
            output.exportFormatScribe(scribe);
        } catch (Throwable e) {
            _LOG.log(Level.FINE,
                     "Probleme lors de la preparation a l'impression de la table d'AMDEC : "+ getDBFolder(), e);
            return false;
        } finally {
            // Closed in finally so the stream is finished on both the success and failure paths;
            // ListProcessorJava reads it only after this point.
            scribe.close();
        }

        // Creer l'objet d'impression.
        ListProcessorJava pageable = new ListProcessorJava(scribe);
        // Parsing the scribe content must come before computePageCount, and both must come before
        // setPageable so the job sees the final page count.
        pageable.processScribeFile();
        pageable.computePageCount(format);
        job.setPageable(pageable);

        // Imprime.
        if( job.printDialog() ) {
            // If the user cancels the print dialog the method still returns true; false is
            // returned only when export preparation or job.print throws.
            try {
                job.print();
            } catch (PrinterException e) {
                _LOG.log(Level.FINE, "Probleme d'impression de la table d'AMDEC : "+ getDBFolder(), e);
                return false;
            }
        }
        return true;
    }

    // **********************************************************************
    // ****************                                      ****************
    // ****************   Les differentes fonctions d'export ****************
    // ****************                                      ****************
    // **********************************************************************


    //-------------------------------------------------------//
    //    Les fonctions d'export                             //
    //-------------------------------------------------------//

    /** Export de la table d'amdec.
     */
    public IModel getModel(String key)
    {
        // A key that convertModelKey does not recognise yields a null type, and the method returns
        // null without prompting for a file.
        JChooserFileUtility.Type type = ExpBookUtility.convertModelKey(key);
        if( type != null ) {
            StringBuilder defaultName = new StringBuilder();
            // Builds the proposed file name from the parent folder name and the folder name, e.g.
            // parent "Line2" and folder "Pump" give "FMEA_Line2_Pump".
            defaultName.append("FMEA_").append(getDBFolder().getParent().getName())
                    .append("_").append(getDBFolder().getName());

            // A null file means no file was chosen; nothing is exported and null is returned.
            File file = ExpBookUtility.selectFile(type, getApplication().getPlugable(), this, getDBFolder(), defaultName.toString());
            if( file != null ) {
                FmeaOutput output = new FmeaOutput(getDBFolder(), (FmeaDBTable) _ctrlFMEA
                        .getFmeaTable(), new DBTableFMEAOutputOptions(getApplication()
                        .getPreferencies()));        //DocBook
                try {
                    try {
                        // The content is written as DocBook XML whatever type was derived from
                        // key; on success the returned model pairs the key with the written file.
                        output.exportXMLDocBook(file);
                        return new IModel.DefaultModel(key, file);
                    } catch (Exception e) {
                        // Any Exception is logged and reported as a null model, the same result as
                        // a cancelled file choice.
                        _LOG.log(Level.FINE, "Probleme lors de l'export de la table d'AMDEC : " + getDBFolder(), e);
                        return null;
                    }
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        return null;
    }

    /** Aucune information supplementaire.
     */
    public String getInfo(String key)
    {
        // Returns null for every key.
        return null;
    }

    //-------------------------------------------------------//
    //      Derivation des saves as + save As version
    //-------------------------------------------------------//

    /** Prepare le dialogue de sauvegarde, avec un panel de
     * creation de version de projet.
     */
    @Override
    protected DBWrapSaveAsDlg saveAsPrepareDialog()
    {
        // The anonymous subclass only swaps in a project tree version panel, so version creation
        // in this dialog uses the project-folder properties panel.
        return new DBWrapSaveAsDlgWithVirtual(JOptionCecilia.getWindowOf(this), getApplication(),
                getDBFolder().getFamily())
        {
            
            protected DBFolderPropertiesPanel createVersionPanel()
            {
                return new ProjectFolderCreateTreeVersionPanel();
            }
        };
    }

    

    
    protected DBFolder[] saveAsPrepareFolders(DBWrapSaveAsDlg dlg)
    {
        // For a plain save-as, a new model folder is created under the selected folder with the
        // new name, version "1.0" and the current folder's family and family flag; version
        // creation is left to the base class.
        if( ! dlg.isVersionCreation() ) {
            return DBFactory.createModel(dlg.getSelectFolder(), getApplication()
                    .getDBUser(), dlg.getNewName(),
                    "1.0",
                    getDBFolder().getFamily(),
                    getDBFolder().getFamilyFlag(), (short) 0);
        } else {
            return super.saveAsPrepareFolders(dlg);
        }
    }

    //-------------------------------------------------------//
    //    Derivation de la fonction de mise a jour
    //-------------------------------------------------------//

    // Indique si la methode suit le protocole prevu.
    
    protected boolean withUpdateEdit()
    {
        return true;
    }

    
    protected void updateEdit()
    {
        // The max log level and the entry count are captured before updating, so that updateLogs
        // can tell which entries and which level change this update added.
        DBLogs.DBLevel oldLevel = getLogs().getMaxLevel();
        int oldNbr = getLogs().getNbrLogs();

        // New log entries are recorded under the current user's login, into the wrap's own log
        // list.
        DBLogs.DBLogsManager logMng = new DBLogs.DefaultManager(getApplication()
                .getDBUser().getLogin(), getDBWrap().getLogs());

        // Mise a jour de la table.
        if( getDBWrap().update(getApplication().getDAOFactory(), logMng) ) {
            // The widgets are reloaded and the frame is marked modified only when update reports a
            // change; otherwise the display is left as it was.
            refreshControl();
            setModified(true);
        }

        // Maintenant, les updateUses et les mac.
        getDBWrap().prepareDependTimeUpdt(getApplication().getDAOFactory(),
                                      getDBWrap().getUseRelations());
        // prepareDependTimeUpdt runs whether or not the table changed, and updateLogs then
        // compares against the values captured at the start, using the same use relations.
        updateLogs(getDBWrap().getUseRelations(), oldLevel, oldNbr);

    }
}
