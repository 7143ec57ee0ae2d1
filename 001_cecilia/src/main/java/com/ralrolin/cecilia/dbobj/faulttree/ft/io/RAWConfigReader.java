/*
 * Turns a stored model into a named FTConfig and adds it to an FTEquation. verify derives the name
 * and rejects one the equation already has. read then either adds an empty config for a zero-size
 * model, or inflates the model's binary stream and passes it to FTConfigReaderRaw. _name is set by
 * verify and used by read, so read must call verify first.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.config.FTConfig;
import com.ralrolin.cecilia.dbobj.faulttree.config.io.FTConfigReaderRaw;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;

import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class RAWConfigReader
{
	String _name		= null;

	protected boolean verify(DBObjModel model, DAOFactory cecFactory, FTEquation ftEquation, DBLogs.DBLogsManager logMng)
	{
		// Drops the first ten characters, the length of "dsf.config", without checking them:
		// "dsf.config.main" gives ".main", then "main"; "dsf.config" gives "".
		_name = model.getNature().substring("dsf.config".length());
		if (_name.startsWith(".") && _name.length() > 1)
			_name = _name.substring(1);
		if (ftEquation.getConfig(_name) != null)
		{ // Existant : ignore
			logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgArbor.msgFormat("ERR_RAW_CONFIG_ALREADY", _name));
			return false;
		}
		return true;
	}
	
	public boolean read(DBObjModel model, CECFactory cecFactory, FTEquation ftEquation, DBLogs.DBLogsManager logMng)
	{
		if (!verify(model, cecFactory, ftEquation, logMng)) return false;
		if (model.getSize() == 0)
		{
			FTConfig config = new FTConfig();
			config.setName(_name);
			ftEquation.addConfig(config);
			return true;
		}
		InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(model);
		if (istream == null)
		{
			logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
			return false;
		}
		// The stored bytes are zlib-compressed, so they are decompressed before parsing.
		InflaterInputStream		inflaterStream	= new InflaterInputStream(istream, new Inflater());
		FTConfigReaderRaw reader = new FTConfigReaderRaw(cecFactory, logMng, ftEquation);
		if (!reader.read(inflaterStream)) return false;
		// The config is built and added only after a successful read, so a failed read adds
		// nothing.
		FTConfig config = new FTConfig();
		config.setName(_name);
		config.configLightest(reader.getDSFs(), reader.getCCFs());
		ftEquation.addConfig(config);
		return true;
	}
}
