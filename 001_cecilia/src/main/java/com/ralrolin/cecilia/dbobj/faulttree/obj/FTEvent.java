/*
 * Represents a fault-tree event on top of the general Event. It adds a state (default, true or
 * false), a drawing style, one importance-factor value per IF kind, an optional CCF reference, and
 * an FTVariableAbstract that owns the label. toXML writes only non-default state and style, then
 * every stored factor, the CCF folder and the base content. isEquivalentTo compares the fields in
 * a fixed order and stops at the first difference, appending one localized message. update and
 * addRelation both go through the CCF's DBFolder, to re-resolve the wrapper and to add a CCF_MODEL
 * relation.
 */
package com.ralrolin.cecilia.dbobj.faulttree.obj;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ccf.CCF;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.event.Event;
import com.ralrolin.cecilia.dbobj.general.law.FctParamSelect;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareUtils;

import java.awt.Component;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class FTEvent extends com.ralrolin.cecilia.dbobj.general.event.Event
{
	/**
	 * Used only at fine level, when the label is read or written without a usable variable.
	 */
	private static Logger _LOG = Logger.getLogger ( FTEvent.class.getPackage ().getName ());
	
	/**
	 * The label lives in the variable; with no variable the event reports an empty string instead
	 * of failing.
	 */
	@Override
	public String getLabel ()
	{
		if ( _var != null ) 
		{
			return _var.getLabel (); 
		}
		_LOG.fine ( "Call getLabel without FTVariable" );
		return "";
	}
	
	/**
	 * Only an intern variable that is an FTVariable takes the new label; otherwise the value is
	 * dropped and only a fine log records it.
	 */
	@Override
	public void setLabel ( String value )
	{
		if ( _var != null ) {
			if ( _var.isIntern () && (_var instanceof FTVariable) )
			{
				((FTVariable)_var).setLabel ( value );
			} else {
				_LOG.fine ( "Call setLabel with external FTVariable" );
			}
		} else {
			_LOG.fine ( "Call setLabel without FTVariable" );
		}
	}
	
	/**
	 * Importance-factor kinds, used as keys of _IFs; each label comes from the resource bundle.
	 */
	public static enum IF
	{
		CPr ( ResMsgArbor.getString ("VOC_CPR")),
		MIF ( ResMsgArbor.getString ("VOC_MIF")),
		DIF ( ResMsgArbor.getString ("VOC_DIF")),
		CIF ( ResMsgArbor.getString ("VOC_CIF")),
		RAW ( ResMsgArbor.getString ("VOC_RAW")),
		RRW ( ResMsgArbor.getString ("VOC_RRW"));
		
		String _xml;
		String _strLabel;
		
		IF ( String strLabel)
		{
			_strLabel = strLabel;
			// The enum does not override toString, so this is the constant name lower-cased, e.g.
			// CPr gives "cpr" and RAW gives "raw".
			_xml = toString ().toLowerCase ();
		}
		
		public String getXMLCode () { return _xml; }
		public String getLabel () { return _strLabel; }
	}
	
	/**
	 * DEFAULT is the value toXML leaves out; TRUE and FALSE are written as "true" and "false".
	 */
	public static enum State
	{
		DEFAULT ( ResMsgArbor.getString ("VOC_NORMAL")),
		TRUE ( ResMsgArbor.getString ("VOC_TRUE")),
		FALSE ( ResMsgArbor.getString ("VOC_FALSE"));

		String _strLabel;
		String _xml;
		
		State ( String strLabel ) 
		{ 
			_strLabel = strLabel; 
			_xml = toString ().toLowerCase ();
		}
		
		public String getLabel () { return _strLabel; }
		public String getXMLCode () { return _xml; }
		
		static ListCellRenderer _renderer;
		static Object _lockerRenderer = new Object ();
		/**
		 * Builds the shared renderer lazily; the second null check under the lock means that when
		 * two threads race on first use, only the first renderer is stored and both return it.
		 */
		public static ListCellRenderer getListRenderer ()
		{
			if ( _renderer == null )
			{
				synchronized ( _lockerRenderer )
				{
					ListCellRenderer renderer  = new DefaultListCellRenderer () {
						@Override
						public Component getListCellRendererComponent (
								JList list, Object value, int index,
								boolean isSelected, boolean cellHasFocus) {
							super.getListCellRendererComponent (list, value, index,
							          isSelected, cellHasFocus);
					          
							// Values that are not a State keep the text set by the superclass.
							if ( value instanceof State )
							{
								setText ( ((State)value).getLabel ()  );
							}
								
							return this;
						}
					};
					
					if ( _renderer == null )
					{
						_renderer = renderer;
					}
				}
			}

			return _renderer;
		}
	}
	
	public static enum Style
	{
		BASIC ( ResMsgArbor.getString ("FTEVT_STYLE_BASIC")),
		EXTERNAL ( ResMsgArbor.getString ("FTEVT_STYLE_EXTERNAL")),
		UNDEVELOPED ( ResMsgArbor.getString ("FTEVT_STYLE_UNDEVELOPED")),
		CONDITIONNING ( ResMsgArbor.getString ("FTEVT_STYLE_CONDITIONNING")),
		UNLINK ( ResMsgArbor.getString ("FTEVT_STYLE_UNLINK"));
		
		String _xml;
		String _strLabel;
		
		Style ( String strLabel ) 
		{ 
			_strLabel = strLabel; 
			_xml = toString ().toLowerCase ();
		}
		
		public String getXMLCode () { return _xml; }
		public String getLabel () { return _strLabel; }
		
		/**
		 * Unlike State, a new renderer instance is built on every call.
		 */
		public static ListCellRenderer getListRenderer ()
		{
			return  new DefaultListCellRenderer () {
				@Override
				public Component getListCellRendererComponent (
						JList list, Object value, int index,
						boolean isSelected, boolean cellHasFocus) {
					super.getListCellRendererComponent (list, value, index,
					          isSelected, cellHasFocus);
			          
					if ( value instanceof Style )
					{
						setText ( ((Style)value).getLabel ()  );
					}
						
					return this;
				}
			};
		}
	}
	
	public FTVariableAbstract getVariable ()
	{
		return _var;
	}
	
	public FTEvent setVariable ( FTVariableAbstract value )
	{
		_var = value;
		return this;
	}
	
	/**
	 * These defaults (DEFAULT, BASIC) are exactly what toXML omits, so a fresh event writes no
	 * ft.state or ft.style element.
	 */
	State _state = State.DEFAULT;
	Style _style = Style.BASIC;
	/**
	 * One value per IF kind: adding the same kind again replaces the earlier value.
	 */
	Map < IF, Double > _IFs = new HashMap < IF, Double> ();
	CCF _dbCCF = null;
	FTVariableAbstract _var;

	public State getState ()
	{
		return _state;
	}
	
	public FTEvent setState ( State value )
	{
		_state = value;
		return this;
	}
	
	public Style getStyle ()
	{
		return _style;
	}
	
	public FTEvent setStyle ( Style value )
	{
		_style = value;
		return this;
	}
	
	/**
	 * Returns NaN for an absent factor; since NaN never equals itself, callers must test it with
	 * Double.isNaN.
	 */
	public double getIF ( IF impf )
	{
		Double result = _IFs.get ( impf );
		if ( result == null ) {
			return Double.NaN;
		}
		return result.doubleValue ();
	}
	
	public FTEvent clearIFs ( )
	{
		_IFs.clear ();
		return this;
	}
	
	public FTEvent addIF ( IF impf, double value )
	{
		_IFs.put ( impf, value);
		return this;
	}
	
	public CCF getCCF ()
	{
		return _dbCCF;
	}
	
	public FTEvent setCCF ( CCF value )
	{
		_dbCCF = value;
		return this;
	}
	
	/**
	 * Builds an empty event and fills it through copy, so the copy follows the same field rules.
	 */
	public FTEvent getCopy ()
	{
		FTEvent other = new FTEvent ();
		other.copy ( this );
		return other;
	}
	
	/**
	 * src must be an FTEvent or the casts throw ClassCastException. The CCF reference is shared,
	 * while the factor map is copied into a new HashMap, so a later addIF or clearIFs on one event
	 * does not change the other.
	 */
	@Override
	public void copy ( Event src )
	{
		//==== Recuperation of Event Data
		super.copy (  src );
		
		//==== Recuperation of FTEvent Data
		_state = ((FTEvent)src)._state;
		_style = ((FTEvent)src)._style;
		_dbCCF = ((FTEvent)src)._dbCCF;
		_IFs = new HashMap < IF, Double > ( ((FTEvent)src)._IFs );
	}

	/**
	 * Writes the children in this order: state, style, factors, CCF, base content. For example,
	 * TRUE, EXTERNAL and RAW=2.5 give <ft.state value='true'/>, <ft.style value='external'/> and
	 * <ft.impfactor type='raw' value='2.5'/>.
	 */
	public void toXML ( Appendable out, String indent) throws IOException
	{
		if ( _state != State.DEFAULT )
		{
			out.append (indent).append ("  <").append ( "ft.state" );
			out.append (" ").append ( "value" ).append ("='").append ( _state == State.TRUE?"true":"false" ).append ("'");
			out.append ("/>\n");
		}
		
		if ( _style != Style.BASIC )
		{
			out.append (indent).append ("  <").append ( "ft.style" );
			out.append (" ").append ( "value" ).append ("='").append ( _style.getXMLCode () ).append ("'");
			out.append ("/>\n");
		}
		
		// Factor elements follow HashMap iteration order, not enum order.
		for ( Map.Entry<IF, Double> entryIF : _IFs.entrySet () )
		{
			out.append (indent).append ("  <").append ( "ft.impfactor" );
			out.append (" ").append ( "type" ).append ("='").append ( entryIF.getKey ().getXMLCode () ).append ("'");
			out.append (" ").append ( "value" ).append ("='").append ( entryIF.getValue ().toString () ).append ("'");
			out.append ("/>\n");
		}
		
		// A CCF without a DBFolder is not written.
		if ( (_dbCCF != null) && (_dbCCF.getDBFolder () != null ) )
		{
			out.append (indent).append ("  ");
			DBObjectXmlUtility.writeDBFolder ( out, _dbCCF.getDBFolder (), "ft.ccf" );
		}

		toXML_Content ( out, indent, null, true );
	}
	
	/**
	 * Returns false at the first mismatch, with one message appended. A null other adds a message;
	 * the same instance returns true at once. Checks run in this order: state, style, model law,
	 * occurrence, inspected, in-flight tested, attributes, CCF.
	 */
	public boolean isEquivalentTo ( FTEvent other, StringBuilder out )
	{
		if ( other == null ) {
			out.append ( ResMsgArbor.msgFormat ( "_MSG_EQUI_EVENT_NULL", "<event>", "<null>" ) );
			return false;
		}
		if ( this == other ) { 
			return true; 
		}
		
		if ( ! getState ().equals ( other.getState () ) ) {
			out.append ( ResMsgArbor.msgFormat ( "_MSG_EQUI_STATE", getState ().getLabel (), other.getState ().getLabel () ) );
			return false;
		}
		
		if ( ! getStyle ().equals ( other.getStyle () ) ) {
			out.append ( ResMsgArbor.msgFormat ( "_MSG_EQUI_STYLE", getStyle ().getLabel (), other.getStyle ().getLabel () ) );
			return false;
		}
		
		if ( getModelLaw () != null ) {
			if ( ! getModelLaw ().equals ( other.getModelLaw () ) ) {
				out.append ( ResMsgArbor.msgFormat ( "_MSG_EQUI_LAWMODEL", getModelLaw ().getRefPath (), other.getModelLaw () == null ? "[]" : other.getModelLaw ().getRefPath () ) );
				return false;
			}
		} else if ( other.getModelLaw () != null ) {
			out.append ( ResMsgArbor.msgFormat ( "_MSG_EQUI_LAWMODEL", "[]", other.getModelLaw ().getRefPath () ) );
			return false;
		}
		
		if ( getOccurrence () != null ) {
			if ( other.getOccurrence ()  == null ) {
				out.append ( ResMsgArbor.msgFormat ( "_MSG_EQUI_LAW", getOccurrence ().toString (), "[]" ) );
				return false;
			}
			// Occurrence laws are compared by their toString text, not with equals.
			if ( ! getOccurrence ().toString ().equals ( other.getOccurrence ().toString () ) ) {
				out.append ( ResMsgArbor.msgFormat ( "_MSG_EQUI_LAW", getOccurrence ().toString (), other.getOccurrence ().toString () ) );
				return false;
			}
		} else if ( other.getOccurrence () != null ) {
			out.append ( ResMsgArbor.msgFormat ( "_MSG_EQUI_LAW", "[]", other.getOccurrence ().toString () ) );
			return false;
		}
		if ( getInspected () != null ) {
			if ( other.getInspected ()  == null ) {
				out.append ( ResMsgArbor.msgFormat ( "_MSG_EQUI_INSPECTED", getInspected ().toString (), "[]" ) );
				return false;
			}
			if ( ! getInspected ().toString ().equals ( other.getInspected ().toString () ) ) {
				out.append ( ResMsgArbor.msgFormat ( "_MSG_EQUI_INSPECTED", getInspected ().toString (), other.getInspected ().toString () ) );
				return false;
			}
		} else if ( other.getInspected () != null ) {
			out.append ( ResMsgArbor.msgFormat ( "_MSG_EQUI_INSPECTED", "[]", other.getInspected ().toString () ) );
			return false;
		}
		
		if ( getInflightTested () != null ) {
			if ( other.getInflightTested ()  == null ) {
				out.append ( ResMsgArbor.msgFormat ( "_MSG_EQUI_INFLIGHT", getInflightTested ().toString (), "[]" ) );
				return false;
			}
			if ( ! getInflightTested ().toString ().equals ( other.getInflightTested ().toString () ) ) {
				out.append ( ResMsgArbor.msgFormat ( "_MSG_EQUI_INFLIGHT", getInflightTested ().toString (), other.getInflightTested ().toString () ) );
				return false;
			}
		} else if ( other.getInflightTested () != null ) {
			out.append ( ResMsgArbor.msgFormat ( "_MSG_EQUI_INFLIGHT", "[]", other.getInflightTested ().toString () ) );
			return false;
		}
		
		//==== Verification of attributs
		{
			// Equal counts plus every key of this event found in other with an equal value. The
			// loop condition stops as soon as the flag turns false.
			boolean equivAttribs = true;
			
			if ( getAttributeCount () != other.getAttributeCount () ) { equivAttribs = false; }
			for ( Iterator < DBAttrib.Value  > iterAttrib = getAttributes ().iterator ();
					 equivAttribs && iterAttrib.hasNext (); )
			{
				DBAttrib.Value dbAttrib = iterAttrib.next ();
				DBAttrib.Value dbOther = other.getAttribute ( dbAttrib.getKey () );
				
				if ( dbOther == null ) {
					equivAttribs = false;
					// Setting the flag ends the loop, because the for condition tests
					// equivAttribs.
					continue;
				}
				if ( ! dbOther.equals ( dbAttrib ) )
				{
					equivAttribs =  false;
				}
			}
			if ( ! equivAttribs )
			{
				// The message shows both full attribute lists, not only the differing entry.
				out.append ( ResMsgArbor.msgFormat ( "_MSG_EQUI_ATTRIBUTS", getAttributesAsDisplayedString () , other.getAttributesAsDisplayedString () ) );
				return false;
			}
		}
		if ( getCCF () != null ) {
			if ( other.getCCF ()  == null ) {
				out.append ( ResMsgArbor.msgFormat ( "_MSG_EQUI_CCF", getCCF ().getRefPath (), "[]" ) );
				return false;
			}
			if ( ! getCCF ().equals ( other.getCCF () ) ) {
				out.append ( ResMsgArbor.msgFormat ( "_MSG_EQUI_CCF", getCCF ().getRefPath (), other.getCCF ().getRefPath () ) );
				return false;
			}
		} else if ( other.getCCF () != null ) {
			out.append ( ResMsgArbor.msgFormat ( "_MSG_EQUI_CCF", "[]", other.getCCF ().getRefPath () ) );
			return false;
		}
		
		return true;
	}
	
	/**
	 * Adds a CCF_MODEL relation to the CCF's folder after the base relations, only when a CCF with
	 * a folder is set.
	 */
	@Override
	public void addRelation ( DBFolder dbSrcFolder, String typeSrcRelation, Set < DBRelation > relations )
	{
		super.addRelation ( dbSrcFolder, typeSrcRelation, relations );
		
		if ( (_dbCCF != null) && (_dbCCF.getDBFolder () != null) )
		{
			relations.add ( new DBRelation ( dbSrcFolder, typeSrcRelation, (_dbCCF).getDBFolder (), "CCF_MODEL" ) );
		}
	}
	
	@Override
	public Set < Param > recupParams ( Set < Param > result, FctParamSelect fctSelect )
	{
		return super.recupParams ( result, fctSelect );
	}
	
	/**
	 * After the base update, replaces the CCF with the wrapper createOrFind returns for its
	 * folder; a null result keeps the current reference.
	 */
	@Override
	public void update ( CECFactory cecFactory, DBLogs.DBLogsManager logMng, String name )
	{
		super.update ( cecFactory, logMng, name );
		
		if ( (_dbCCF != null) && ( _dbCCF.getDBFolder () != null ) )
		{
			DBWrap dbWrap = DBWrap.createOrFind ( cecFactory, _dbCCF.getDBFolder (), logMng, CCF.class ) ; 
			if ( dbWrap != null )
			{
				_dbCCF = (CCF) dbWrap;
			}
		}
	}

	/**
	 * Builds a text summary from labelled lines produced by CompareUtils. The factors go on one
	 * line, e.g. "(label->2.5) " for each entry, ended by a newline.
	 */
	@Override
	public String getAbstract ()
	{
		StringBuilder sb = new StringBuilder ();
		
		if ( getLabel () != null )
		{
			sb.append ( CompareUtils.getTextForCompare ( ResMsgVoc.getString ("VOC_DESCRIPTION"), getLabel ()));
		}
		sb.append ( super.getAbstract () ).append ( '\n' );
		
		if ( getCCF () != null )
		{
			sb.append ( CompareUtils.getTextForCompare ( ResMsgArbor.getString ( "VOC_CCF" ), getCCF ().getDBFolder ().getRefPath () ) );
		}
		if ( getState () != null )
		{
			sb.append ( CompareUtils.getTextForCompare ( ResMsgVoc.getString ("VOC_STATE"), getState ().getLabel ()));
		}
		if ( getStyle () != null )
		{
			sb.append ( CompareUtils.getTextForCompare ( ResMsgVoc.getString ("VOC_STYLE"), getStyle ().getLabel ()));
		}
		if ( (_IFs != null) && ! _IFs.isEmpty () )
		{
			sb.append ( ResMsgArbor.getString ( "EVENT_IMPORTANCE_FACTORS" ) ).append (" : ");
			for ( Map.Entry < FTEvent.IF, Double > IF : _IFs.entrySet () )
			{
				sb.append ('(').append ( IF.getKey ().getLabel ()  ).append ("->").append ( IF.getValue () ).append (") ");
			}
			sb.append ( '\n' );
		}
		
		return sb.toString ();
	}
}
