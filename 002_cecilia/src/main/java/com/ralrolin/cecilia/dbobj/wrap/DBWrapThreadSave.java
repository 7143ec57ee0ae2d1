/*
 * Saves a DBWrap in a CThread task, optionally replacing its folder description first. realiseDo
 * rejects an over-long description before delegating to CThread; firstDo applies the description,
 * runs the demo limit check when relevant, writes through the wrap and rolls the description back
 * when the write did not succeed. setModif is called with true before the save and with false only
 * after a successful one.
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

public abstract class DBWrapThreadSave extends CThread
{
	private static Logger			_LOG	= Logger.getLogger(DBWrapThreadSave.class.getPackage().getName());

	/**
	 * Outcome of the last save, read through getResult and reset to false at the start of
	 * realiseDo.
	 */
	boolean							_result;
	DBWrap							_dbWrap;
	CeciliaAppl						_application;
	String							_strDescription;


	public DBWrapThreadSave(DBWrap dbWrap, String desc,CeciliaAppl appl, Component c)
	{
		super(c);
		_dbWrap = dbWrap;
		_strDescription = desc;
		_application=appl;
	}

	 protected abstract void setModif(boolean modified);
	
	protected boolean writeToDAO(){

		return _dbWrap.writeToDAO(_application.getDAOFactory(), _application.getDBUser());
	}
	
	@Override
	public boolean realiseDo()
	{
		_result = false;
		// A description longer than 1023 characters, for example 1024, is refused with false and
		// nothing is written; null means the current description is kept.
		if ((_strDescription != null) && (_strDescription.length() > 1023))
		{
			_LOG.severe("Tentative d'enregistrement d'un objet ayant une description superieur a la limite de la BdD.");
			return false;
		}
		return super.realiseDo();
	}
	
	@Override
	protected void firstDo()
	{
		setModif(true);
		 // Saved before any change so the finally block can restore it.
		 String oldDescription = _dbWrap.getDBFolder().getDescription();
		 try
		{	
			if(_strDescription != null)
				_dbWrap.getDBFolder().setDescription(_strDescription);

			if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO)
			{
				try
				{
					((DemoLimitedFactory) _application.getDAOFactory()).verifyModelLimits(_dbWrap);
				}
				catch (DemoLimitedException e)
				{
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getSource()),
							ResMsgCore.msgFormat("DEMO_ERROR_SAVE", e.getDBFolderSource().getRefPath()),
							_application.getTitle(), JOptionPane.ERROR_MESSAGE);
					// Rethrown so writeToDAO is skipped and _result stays false, which triggers
					// the description rollback.
					throw e; 
				}
			}

			_result = writeToDAO();
		}
		 catch(Exception exc)
		 {
			 // Any exception is only logged at INFO; the caller sees the failure through
			 // getResult.
			 _LOG.log(Level.INFO, "Exception during save DBWrap:" + _dbWrap.getDBFolder().getRefPath(), exc);
		 }
		finally
		{
			// Restore the previous description when the save failed
			if (!_result)
			{
				_dbWrap.getDBFolder().setDescription(oldDescription);
			}
		}
		if (_result)
			setModif(false);
	}
	
	public boolean getResult()
	{
		return _result;
	}
}
