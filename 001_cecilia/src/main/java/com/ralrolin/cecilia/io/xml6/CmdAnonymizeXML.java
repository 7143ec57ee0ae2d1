/*
 * Exports the selected folders to an anonymized XML file. askExportFile shows the options dialog
 * and stores the law-parameter flag and report path in fields that doExport later reads, so it
 * must run first. doRecupForExport rejects unsupported versioned folders and records an error for
 * each; it serves both the folder check and the GenerateExport validity hook. doExport runs
 * AnonymizeExportXML6 without logs, access rights or preferences.
 */
package com.ralrolin.cecilia.io.xml6;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.io.AbstractCmdExport;
import com.ralrolin.cecilia.io.GenerateExport;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Command allowing to export data to an anonymized XML file.
 */
public class CmdAnonymizeXML extends AbstractCmdExport 
{
    public CmdAnonymizeXML(CeciliaAppl appl, Component owner, Collection<DBFolder> selFolders, DBUser user)
    {
        super(appl, owner, selFolders, user);
    }
    
	/**
	 * Non-version folders always pass. Versions are rejected only for FMEA models and for projects
	 * with family flag 4; a project version with flag 2, for example, reaches the break and
	 * returns true.
	 */
	protected boolean doRecupForExport(DBFolder dbFolder, List<GeneralError<DBFolder>> errors) 
    {
     	if (!dbFolder.isVersion()) {
            // Standard case.
            return true;
         }
		
		switch (dbFolder.getFamily()) 
		{
		case FMEA_MODEL:
            // Versions of FMEA models are rejected
			errors.add(new GeneralError<DBFolder>(dbFolder, ResMsgObj.getString("MSG_ANONYMISE_ERR_TYPE_DATA"), MsgType.ERROR));
			return false;
		case PROJECT:
			switch (dbFolder.getFamilyFlag())
			{
			case 4:
	            // Project versions with this family flag are rejected
	            errors.add(new GeneralError<DBFolder>(dbFolder, ResMsgObj.getString("MSG_ANONYMISE_ERR_TYPE_DATA"), MsgType.ERROR));
	            return false;
			}
			break;
		default: break;
		}	
		
    	return true;
    }
	
    protected boolean recupForExport(DBFolder dbFolder) {
    	return doRecupForExport(dbFolder, getErrors());
	}
	
	@Override
	protected GenerateExport createGenerateExport() 
	{
		return new GenerateExport(getAppl().getDAOFactory(), _dbUser) {
			@Override
    		protected void folderIsValid(DBFolder dbFolder) {
	            // The boolean is ignored here; only the errors appended to the list matter.
	            doRecupForExport(dbFolder, getErrors());
			}					
		};
	}

	protected void doExport(Set<DBFolder> foldersToExport, File file) 
    {
        AnonymizeExportXML6 doExport = new AnonymizeExportXML6(getAppl().getDAOFactory(), foldersToExport);
        // Logs, access rights and preferences are not exported
        doExport.setExportLogs(false);
        doExport.setExportAccess(false);
        doExport.setExportPreferences(null);
       
        doExport.setZipLimit(0L);
        
        doExport.setWithLawParameters(_bAnonymiseParameters);
        try {
            doExport.exportTo(file);
            // The report is written only when a trace path was chosen and only after exportTo
            // returns normally; an IOException from either step is recorded against _srcFolder
            // with the export file path.
            if (_generateReport != null) {
                doExport.generateReport(new File(_generateReport));
            }
        }
        catch (IOException ioe) {
            addError(_srcFolder, ResMsgCore.msgFormat("MSG_EXC_IOE", file.getAbsolutePath(), ioe.getMessage()));
        }
    }
    
    /**
     * Defaults mean no law parameters and no report until askExportFile overwrites them from the
     * dialog.
     */
    boolean _bAnonymiseParameters = false;
    String _generateReport = null;
    
    @Override
    protected File askExportFile()
    {
    	// The dialog starts in the directory given by the "plugable.option.path" option, or "."
    	// when it is absent.
    	AnonymizeExportDlg dlg = new AnonymizeExportDlg(getAppl().getTopWindow(), new File(PlugableUtility.getStrOpt(getAppl().getPlugable(), "plugable.option.path", ".")));
		if (!dlg.DoModal()) {
			return null;
		}
		
		String exportPath = dlg.getExportPath();
		// A null path ends the command just like a cancelled dialog.
		if (exportPath == null) {
			return null;
		}

		_bAnonymiseParameters = dlg.isAnonymizeLawParameters();
		_generateReport = dlg.getTracePath();
		
		return new File(exportPath);
    }
    
}
