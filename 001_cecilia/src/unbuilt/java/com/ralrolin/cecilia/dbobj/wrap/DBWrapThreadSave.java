/*
 * Saves a DBWrap through the application's DAO factory as a CThread job. realiseDo refuses
 * descriptions over the database limit before the job runs. firstDo marks the object modified,
 * applies the new description, checks the demo limits in the demo version, and then writes. After
 * any failure the old description is put back and the modified flag stays set. getResult reports
 * the outcome, and subclasses define what setModif changes.
 */
package com.ralrolin.cecilia.dbobj.wrap;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.action.CThread;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedException;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedFactory;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public abstract class DBWrapThreadSave extends CThread {

	private static Logger _LOG = Logger.getLogger(DBWrapThreadSave.class.getPackage().getName());
	
	boolean _result;
	
	DBWrap _dbWrap;

	CeciliaAppl _application;
	
	String _strDescription;
	
	public DBWrapThreadSave(final DBWrap dbWrap, final String desc, final CeciliaAppl appl, final Component c) {
		super(c);
		_dbWrap = dbWrap;
		_strDescription = desc;
		_application = appl;
	}
	
	protected abstract void setModif(boolean modif);
	

	protected boolean writeToDAO() {
		return _dbWrap.writeToDAO(_application.getDAOFactory(),_application.getDBUser());
	}
	
	@Override
	public boolean realiseDo() {
		// Descriptions of 1024 characters or more are refused with a severe log entry, and the
		// parent is not called.
		if (_strDescription != null && _strDescription.length() > 1023) {
			_LOG.severe("Tentative d'enregistrement d'un objet ayant une description superieur a la limite de la BdD.");
			return false;
		}
		return super.realiseDo();
	}
	
    @Override
    protected void firstDo() {
        setModif(true);
        
        // The old description is kept so that the finally block can restore it when the write
        // fails or throws.
        final String oldDescription = _dbWrap.getDBFolder().getDescription();
    	_result = false;
    	try {
	    	if (_strDescription != null) {
	    		_dbWrap.getDBFolder().setDescription(_strDescription);
	    	}
	    	
            // In the demo version the factory is cast to DemoLimitedFactory. If a limit is
            // exceeded, an error naming the folder path is shown and the exception is rethrown
            // into the catch below, so the save counts as failed.
            if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO) {
                try {
                	((DemoLimitedFactory) _application.getDAOFactory()).verifyModelLimits(_dbWrap);
                } 
                catch (DemoLimitedException e) {
                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getSource()), 
                    		ResMsgCore.msgFormat("DEMO_ERROR_SAVE", e.getDBFolderSource().getRefPath()),
                    		_application.getTitle(), JOptionPane.ERROR_MESSAGE);
                    throw e;
                }
            }
	    	
	    	_result = writeToDAO();
    	}
    	catch (final Exception exc) {
    		// Every exception is logged at INFO level and not propagated, so callers learn of
    		// failure only through getResult.
    		_LOG.log(Level.INFO, "Exception during save DBWrap:"+_dbWrap.getDBFolder().getRefPath(), exc);
    	}
    	finally {
    		if (!_result) {
    			_dbWrap.getDBFolder().setDescription(oldDescription);
    		}
    	}
    	
    	// Only a successful write clears the modified flag set at the start.
    	if (_result) {
    		setModif(false);
    	}
    }
   
    public boolean getResult() {
    	return _result;
    }
    
}
