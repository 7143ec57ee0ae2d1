/*
 * Exports the selected folders to XML6 with PerformExportXML6, taking logs, access rights,
 * embedded preferences and zip limit from the general IO preferences. When those options are
 * missing or of another type, no setter runs and the exporter keeps its own defaults. If saving
 * the preferences fails, the error is logged and the export proceeds without them. An IOException
 * during export is recorded as an error rather than thrown.
 */
package com.ralrolin.cecilia.io.xml6;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.io.AbstractCmdExport;
import com.ralrolin.cecilia.io.GeneralIOPreferencies;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CmdExportXML6 extends AbstractCmdExport {

    private static Logger _LOG = null;

    /**
     * Creates the logger on first use; synchronized so concurrent first calls share one instance.
     */
    private static synchronized Logger getLogger()
    {
        return (_LOG != null ? _LOG : (_LOG = Logger.getLogger(CmdExportXML6.class.getName())));
    }
 
    public CmdExportXML6(CeciliaAppl appl, Component owner, Collection<DBFolder> selFolders, DBUser user)
    {
        super(appl, owner, selFolders, user);
    }
 
    protected void doExport(Set<DBFolder> foldersToExport, File file)
    {
        PerformExportXML6 doExport = new PerformExportXML6(getAppl().getDAOFactory(), foldersToExport);
        PluginWithOptions opts = getAppl().getPreferencies().getOptions(GeneralIOPreferencies.PREF_KEY);
        if ((opts != null) && (opts instanceof GeneralIOPreferencies)) {
            GeneralIOPreferencies gpref = (GeneralIOPreferencies)opts;
            doExport.setExportLogs(gpref.getExportLogs());
            doExport.setExportAccess(gpref.getExportAccess());
            if (gpref.getExportPreferences()) {
                // The application preferences are serialized into this buffer with a two-space
                // indent and passed to the exporter as a string.
                StringBuilder save = new StringBuilder();
                try {
                    getAppl().getPlugable().savePreferencies(save, "  ");
                    doExport.setExportPreferences(save.toString());
                }
                catch (IOException e) {
                    // Logged at INFO only, so the export still runs, just without the preferences.
                    getLogger().log(Level.INFO, "Probleme lors de l'export des preferences", e);
                }
            }
            doExport.setZipLimit(gpref.getExportZipLimit());
        }
        try {
            doExport.exportTo(file);
        }
        catch (IOException ioe) {
            addError(_srcFolder, ResMsgCore.msgFormat("MSG_EXC_IOE", file.getAbsolutePath(), ioe.getMessage()));
        }
    }
}
