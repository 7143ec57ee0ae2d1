/*
 * Describes a link from a source folder to a destination folder, each end carrying a short type
 * code. The codes come either from defineTypeFromFolder, which maps a folder's family (and, for
 * project folders, its family flag) to one of the TYPE_ constants, or from caller strings cut to
 * ten characters. Equality and hashing use both folders and both codes, so the same pair of
 * folders with different codes counts as two distinct relations.
 */
package com.ralrolin.cecilia.db;

import java.util.logging.Logger;

/** Container encapsulating data bases relationship between two DBFolder.
 * 
 * 
 */
public class DBRelation
{
	private static Logger _LOG = Logger.getLogger(DBRelation.class.getPackage().getName());
	
	public static final String TYPE_ATTRIBUTE	 = "ATTRIBUTE";
	public static final String TYPE_PARAMETER	 = "PARAMETER";
	public static final String TYPE_CCF		 	 = "CCF_MODEL";
	public static final String TYPE_FRB_APPL 	 = "FRB_APPL";
	public static final String TYPE_FRB_AUTHOR	 = "FRB_AUTHOR";
	public static final String TYPE_FRB_SUBST 	 = "FRB_SUBST";
	public static final String TYPE_FRB_MODEL	 = "LAW_MODEL";
	public static final String TYPE_ARB_TREE 	 = "TREE_V";
	public static final String TYPE_ARB_BEQ		 = "BEQ_V";
	public static final String TYPE_ARB_DSF		 = "DSF_V";
	public static final String TYPE_FMEA_TABLE	 = "FMEA";
	public static final String TYPE_FMEA_MODEL 	 = "FMEA_MODEL";
	public static final String TYPE_FMEA_V 		 = "FMEA_V";
	public static final String TYPE_OCAS_TYPE	 = "OA_TYPE";
	public static final String TYPE_OCAS_OPER	 = "OA_OPER";
	public static final String TYPE_OCAS_COMP	 = "OA_COMP";
	public static final String TYPE_OCAS_EQUIP	 = "OA_EQUIP";
	public static final String TYPE_OCAS_SYST	 = "OA_SYST";
	public static final String TYPE_OCAS_IMAG	 = "OA_IMAG";
	public static final String TYPE_PROJECT		 = "PROJECT";
	public static final String TYPE_WORKING		 = "WORKING";
	
	DBFolder _dbSrc;
	DBFolder _dbDest;
	
	String   _strSrc;
	String   _strDest;
	
	
	/**
	 * Returns def when the family has no case here, or when a PROJECT folder's flag is outside 1
	 * to 5. For example a PROJECT folder with flag 2 yields "TREE_V", and one with flag 9 yields
	 * def.
	 */
	public static String defineTypeFromFolder(final DBFolder dbSrc,String def)
	{
		switch( dbSrc.getFamily() )
		{
			case TYPE 			:	return TYPE_OCAS_TYPE;
			case OPERATOR		:	return TYPE_OCAS_OPER;
			case COMPONENT		:	return TYPE_OCAS_COMP;
			case EQUIPMENT		:	return TYPE_OCAS_EQUIP;
			case IMAG			:	return TYPE_OCAS_IMAG;
			
			case ATTRIBUTE		:	return TYPE_ATTRIBUTE;
			case PARAMETER		:	return TYPE_PARAMETER;
			
			case CCF_MODEL  	:	return TYPE_CCF;
			
			case BTP_APPLICATION :	return TYPE_FRB_APPL;
			case BTP_AUTHOR 	:	return TYPE_FRB_AUTHOR;
			case BTP_MODEL		:	return TYPE_FRB_MODEL;
			case BTP_SUBSTANTIATION:return TYPE_FRB_SUBST;
			
			case FMEA_MODEL		:	return TYPE_FMEA_MODEL;
			
			case PROJECT:
			{
				// project folders are typed by their family flag
				switch( dbSrc.getFamilyFlag() )
				{
					case 1 : return TYPE_OCAS_SYST;
					case 2 : return TYPE_ARB_TREE; 
					case 3 : return TYPE_ARB_DSF; 
					case 4 : return TYPE_FMEA_V; 
					case 5 : return TYPE_ARB_BEQ; 
				}
				// Leaves the outer switch, so an unmatched project flag ends at return def.
				break;
			}
		}
		return def;
	}
	

	public DBRelation(DBFolder dbSrc, DBFolder dbDest)
	{
		this._dbSrc  = dbSrc;
		this._dbDest = dbDest;
		// The fallback codes "SRC" and "DEST" mark ends whose folder family has no mapping.
		this._strSrc	= defineTypeFromFolder(dbSrc ,SRC );
		this._strDest	= defineTypeFromFolder(dbDest,DEST);
	}

	public DBRelation(DBFolder dbSrc, String strSrc, DBFolder dbDest, String strDest)
	{
		this._dbSrc  = dbSrc;
		this._dbDest = dbDest;
		// Codes longer than ten characters are logged and cut, so "ABCDEFGHIJKL" becomes
		// "ABCDEFGHIJ". Every TYPE_ constant fits in ten characters. strSrc and strDest must not
		// be null.
		if ( strSrc.length()>10 ) 
		{
			_LOG.severe("Le type d'une source d'une relation est trop grand : "+strSrc);
			this._strSrc = strSrc.substring(0, 10);
		}
		else this._strSrc = strSrc ;
		if ( strDest.length()>10 ) 
		{
			_LOG.severe("Le type d'une source d'une relation est trop grand : "+strDest);
			this._strDest = strDest.substring(0, 10);
		}
		else this._strDest = strDest ;
	}

	@Override
	public boolean equals(Object obj)
	{
		if ( obj==null )           return false;
		if ( obj==this )           return true;
		if ( !(obj instanceof DBRelation) ) return false;
		DBRelation db = (DBRelation)obj;

		// Needs both folders and both codes of this instance to be non-null.
		if ( !_dbSrc.equals(db._dbSrc)    ) return false;
		if ( !_dbDest.equals(db._dbDest)  ) return false;
		if ( !_strSrc.equals(db._strSrc)  ) return false;
		if ( !_strDest.equals(db._strDest)) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		// Weights each part differently, so swapping source and destination usually changes the
		// hash. It uses the same four fields as equals.
		int result = 11;

		result+= 13*_dbSrc.hashCode()+
		         17*_strSrc.hashCode()+
		         19*_dbDest.hashCode()+
		         23*_strDest.hashCode() ;
		return result;
	}

	@Override
	public String toString()
	{
		StringBuilder db = new StringBuilder();
		db.append("Relation:");
		// Prints each end as its folder reference path followed by its code in brackets.
		db.append(_dbSrc.getRefPath()).append("[").append(_strSrc).append("]");
		db.append(" => ");
		db.append(_dbDest.getRefPath()).append("[").append(_strDest).append("]");
		return db.toString();
	}

	public DBFolder getSource()
	{
		return _dbSrc;
	}

	public DBFolder getDestination()
	{
		return _dbDest;
	}

	public String getTypeSource()
	{
		return _strSrc;
	}

	public String getTypeDestination()
	{
		return _strDest;
	}

	/**
	 * Changes only the folder; the source type code computed earlier stays as it is.
	 */
	public DBRelation setSource(final DBFolder fol)
	{
		_dbSrc = fol;
		return this;
	}


	public DBRelation setDestination(final DBFolder fol)
	{
		_dbDest = fol;
		return this;
	}

	/**
	 * Unlike the four-argument constructor, no length check or cut happens here.
	 */
	public DBRelation setTypeSource(String type)
	{
		_strSrc = type;
		return this;
	}

	public DBRelation setTypeDestination(String type)
	{
		_strDest = type;
		return this;
	}
	
	private static final String SRC ="SRC";
	private static final String DEST="DEST";
}
