/*
 * Links a fault-tree element to a sub-tree equation, with an optional generic string. Equality and
 * equivalence both compare the generic text and the sub-tree's DBFolder, not the wrapper object.
 * toXML writes one ft.link element, and update re-resolves the sub-tree from its folder through
 * DBWrap.
 */
package com.ralrolin.cecilia.dbobj.faulttree.obj;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.dsf.DSFEquation;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.io.IOException;
import java.util.Set;

public class FTLink
{
	/**
	 * An empty string means no generic; toXML then omits the addIfGeneric attribute.
	 */
	String _strGeneric = "";
	FTEquationAbstract _ftSubTree = null;
	
	public String getGeneric ()
	{
		return _strGeneric;
	}
	
	public FTLink setGeneric ( String value )
	{
		_strGeneric = value;
		return this;
	}
	
	/**
	 * True only when the sub-tree is a DSFEquation; a null sub-tree gives false.
	 */
	public boolean isDSF ()
	{
		FTEquationAbstract subTree = getSubTree ();
		if ( (subTree != null) && (subTree instanceof DSFEquation) )
		{
			return true;
		}
		return false;
	}
	
	public FTEquationAbstract getSubTree ()
	{
		return _ftSubTree;
	}
	
	public FTLink setSubTree ( FTEquationAbstract value )
	{
		_ftSubTree = value;
		return this;
	}
	
	/**
	 * Shallow copy: both links share the same sub-tree object.
	 */
	public FTLink getCopy ()
	{
		FTLink result = new FTLink ();
		result._strGeneric = _strGeneric;
		result._ftSubTree = _ftSubTree;
		return result;
	}
	
	/**
	 * Two links that point to the same folder through different wrapper instances are equal.
	 */
	@Override
	public boolean equals ( Object obj )
	{
		if ( obj == null ) { return false; }
		if ( obj == this ) { return true; }
		if ( obj instanceof FTLink )
		{
			FTLink ftLink = (FTLink)obj;
			if ( ! _strGeneric.equals (  ftLink._strGeneric ) ) { return false; }
			if ( ! getSubTree ().getDBFolder ().equals (  ftLink.getSubTree ().getDBFolder () ) ) { return false; }
			return true;
		}
		return false;
	}
	
	public void toXML ( Appendable out, String indent ) throws IOException
	{
		out.append ( indent ).append ( "  <" ).append ( "ft.link" );
		DBObjectXmlUtility.writeDBFolder ( out, _ftSubTree.getDBFolder (), null );
		// For example, generic "A" adds addIfGeneric='A', written through
		// DBObjectXmlUtility.appendXML.
		if ( ! _strGeneric.isEmpty () )
		{
			DBObjectXmlUtility.appendXML ( out.append (" ").append ( "addIfGeneric" ).append ("='"), _strGeneric ).append ("'");
		}
		out.append ( "/>\n" );
	}
	
	/**
	 * The relation type is DSF_V for a DSF sub-tree and TREE_V otherwise; nothing is added when
	 * there is no sub-tree folder.
	 */
	public void addRelation ( DBFolder dbSrcFolder, String typeSrcRelation, Set < DBRelation > relations )
	{
		if ( (_ftSubTree != null) && ( _ftSubTree.getDBFolder ()!= null ) )
		{
			relations.add ( new DBRelation ( dbSrcFolder, typeSrcRelation, _ftSubTree.getDBFolder (), isDSF() ? "DSF_V" : "TREE_V" ) );
		}
	}
	
	/**
	 * Compares the folder first, then the generic text, and reports only the first mismatch.
	 */
	public boolean isEquivalentTo ( FTLink other, StringBuilder out )
	{
		if ( ! other.getSubTree ().getDBFolder ().equals (  getSubTree ().getDBFolder () ) ) {
			out.append ( ResMsgArbor.msgFormat ( "_MSG_EQUI_LINK", getSubTree ().getRefPath (), other.getSubTree ().getRefPath () ) );
			return false;
		}
		
		if ( ! getGeneric ().equals ( other.getGeneric () ) ) {
			out.append ( ResMsgArbor.msgFormat ( "_MSG_EQUI_GENERIC", getGeneric (), other.getGeneric () ) );
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false and leaves the sub-tree unchanged when createOrFind gives null; returns true
	 * after swapping in the resolved wrapper.
	 */
	public boolean update ( CECFactory cecFactory, DBLogs.DBLogsManager logMng )
	{
		DBWrap dbWrap = DBWrap.createOrFind ( cecFactory, getSubTree ().getDBFolder (), logMng, FTEquationAbstract.class ) ; 
		if ( dbWrap == null ) { 
			return false; 
		}
		setSubTree ( (FTEquationAbstract)dbWrap );
		return true;
	}
}
