package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions;

import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.config.FTConfig;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;

import java.util.ArrayList;
import java.util.List;

/**
 * Class which makes the CmdChangeDSFConfig.
 */
public class FTUtilCmdChangeDSFConfig {
	/** The FT equation. */
	FTEquation _ftEqu;
	
	/** The DAO Factory. */
	CECFactory _daoFactory;
	
	/** The copies of the configurations saved before the command. */
	List<FTConfig> _originConfigs;
	
	/**
	 * Instantiates a new FT util cmd change DSF config.
	 * @param ftEqu the FT equation
	 * @param daoFactory the DAO factory
	 */
	public FTUtilCmdChangeDSFConfig(FTEquation ftEqu, CECFactory daoFactory) {
		_ftEqu = ftEqu;
		_daoFactory = daoFactory;
	}
	
	/**
	 * Prepare do command CmdChangeDSFConfig.
	 * @return true, if successful
	 */
	public boolean prepareDo() {
		// Copies, not references, so undo() keeps the state from before the command. With no
		// configuration there is nothing to restore and the command reports failure.
		List<FTConfig> originConfigs = _ftEqu.getConfigs();
		int size = originConfigs.size();
		if (size == 0) {
			return false;
		}
		_originConfigs = new ArrayList<FTConfig>(size);
		for (int i = 0; i < size; ++i) {
			FTConfig ftConfig = originConfigs.get(i);
			_originConfigs.add(ftConfig.getCopy());
		}		
		return true;
	}
	
	/**
	 * REDO command.
	 */
	public void redo() {
		// Keeps the current configurations and only revalidates them.
		List<FTConfig> originConfigs = _ftEqu.getConfigs();
		int size = originConfigs.size();
		for (int i = 0; i < size; ++i) {
			FTConfig ftConfig = originConfigs.get(i);
			ftConfig.validateConfig(_ftEqu.getDBFolder(), _ftEqu.getWorkingRelations(), _daoFactory, false);
		}		
	}

	/**
	 * UNDO command.
	 */
	public void undo() {
		// Requires a prepareDo that returned true. Configurations are matched by name; one no
		// longer present is skipped.
		int size = _originConfigs.size();
		for (int i = 0; i < size; ++i) {
			FTConfig undoConfig = _originConfigs.get(i);
			FTConfig ftConfig = _ftEqu.getConfig(undoConfig.getName());
			if (ftConfig != null) {
				ftConfig.copy(undoConfig);
				ftConfig.validateConfig(_ftEqu.getDBFolder(), _ftEqu.getWorkingRelations(), _daoFactory, false);
			}
		}
	}
}
