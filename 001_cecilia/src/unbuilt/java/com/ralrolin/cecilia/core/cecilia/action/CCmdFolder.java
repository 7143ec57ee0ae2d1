package com.ralrolin.cecilia.core.cecilia.action;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.db.DBFolder;

import java.awt.Component;

/**
 * Abstract class for main commands on Folder of the application.
 * Not realised when the application is in reader mode.
 */
public abstract class CCmdFolder extends CCmd
{
	DBFolder _dbFolder;
	public CCmdFolder(CAppl appl,Component c,DBFolder dbFolder)
	{
		super(appl,c);
		_dbFolder=dbFolder;
	}
	protected DBFolder getFolder() { return _dbFolder; }

	@Override // CThread
	protected String getIDCode()
	{
		// Example: "<class name> - <folder ref path>", or "???" when the folder is null.
		StringBuilder buffer=new StringBuilder();
		buffer.append(super.getIDCode()).append(" - ");
		if (_dbFolder!=null)
			buffer.append(_dbFolder.getRefPath());
		else
			buffer.append("???");
		return buffer.toString();
	}

	/**
	 * In reader mode this returns false before prepareDo, so folder commands never change
	 * anything.
	 */
	@Override // CThread
	public boolean realiseDo()
	{
		if (_application.isReader())
			return false;
		return super.realiseDo();
	}
}
