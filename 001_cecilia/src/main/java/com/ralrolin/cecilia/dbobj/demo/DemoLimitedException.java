package com.ralrolin.cecilia.dbobj.demo;

import com.ralrolin.cecilia.db.DBFolder;

/**
 * Exception levee lorsqu'un limite a ete depasse.<br/>
 * Les informations contenues dans l'exception permettent de determiner le
 * type de limite depasse et les elements (facultatifs) de comprehension.
 */
public class DemoLimitedException extends RuntimeException
{
	/**
	 * The limit that was exceeded. It must be non-null, since the message is built from its key.
	 */
	DemoLimits.Limit 	_limit;
	DBFolder 			_dbSrc;
	int 				_nbr;
	
	/**
	 * Exception de depassement d'une limite.
	 * 
	 * @param limit ({@link DemoLimits.Limit}, non null)
	 */
	public DemoLimitedException(DemoLimits.Limit limit)							
	{	
		super(limit.getKey());			
		_limit = limit;
		_dbSrc = null;
		// -1 means no count was given. toString omits the count part for this value.
		_nbr = -1;
	}
	
	/**
	 * Exeption de depassement
	 * @param limit 	Cle interne de la limite
	 * @param dbSrc		Element (DBFolder) a l'origine du depassement; Peut etre null
	 */
	public DemoLimitedException(DemoLimits.Limit limit, DBFolder dbSrc)		
	{	
		this(limit);			
		_dbSrc = dbSrc;
	}
	
	/**
	 * Exeption de depassement avec un nombre d'element (facultatif)
	 * @param limit cle interne de la limite
	 * @param dbSrc element DBFolder à l'origine du problème (peut etre null)
	 * @param nbr nombre de dépassement constaté
	 */
	public DemoLimitedException(DemoLimits.Limit limit, DBFolder dbSrc, int nbr) 
	{ 
		this(limit, dbSrc);			
		_nbr = nbr;
	}
	
	public DemoLimits.Limit 	getLimit()				{	return _limit; 		}
	public DBFolder		getDBFolderSource() 	{	return _dbSrc; 		}
	
	@Override
	public String toString()
	{
		return toString(_dbSrc);
	}
	
	/**
	 * The source is passed in so a caller can describe the limit against another folder. For
	 * example, with key K, path P and count 3 the result reads [Limit:K][Src:P][Nbr:3].
	 */
	public String toString(DBFolder dbSrc)
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("[Limit:").append(_limit.getKey()).append("]");
		if (dbSrc!=null)
		{
			buffer.append("[Src:").append(dbSrc.getRefPath()).append("]");		
		}
		if (_nbr != -1)
		{
			buffer.append("[Nbr:").append(_nbr).append("]");		
		}
		return buffer.toString();
	}
	
	@Override
	public String getMessage() 
	{
		// The message is the same bracketed text as toString rather than the bare key given to the
		// superclass.
		return this.toString(); 
	}
}
