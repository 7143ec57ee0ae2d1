package com.ralrolin.cecilia.db;

public interface IFolder
{
	public long   getID();
	public String getName();
	public boolean isSystem();
	public boolean isReadOnly();
	public boolean isFreeze();
	public boolean isLocked();
	/** Get origin folder (may return null) */
	public DBFolder getSource();
}
