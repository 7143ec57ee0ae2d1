/*
 * Holds the settings for a computation of type "MEL". The settings are a simplified mode, an
 * approximate ("pessimist") mode and an optional file that limits which events are used. They move
 * between four places: this object, the dialog panel (copyToCtrl / copyFromCtrl), the XML form
 * (saveToXML / loadFromXML) and summary text. getEvents turns the settings into engine event
 * names, either from every leaf of a BooleanStore or from the listed file. The two force hooks let
 * a subclass fix a mode, so that mode is neither written to nor read from XML.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.lib.util.io.XMLWriter;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanNode;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;


public class ParamComputeMEL extends ParamComputeAbstract
{
  /**
   * Subclasses return true to fix the simplified mode, which hides the "simplified" attribute in
   * saveToXML and stops loadFromXML from reading it.
   */
  protected boolean forceSimplifedMode()
  {
    return false;
  }
  
	Boolean _simplifiedMode = false;
  
  public boolean isSimplifiedMode()
	{ return _simplifiedMode; }
	public void setSimplifiedMode(Boolean value)
	{ _simplifiedMode = value; }

  
  /**
   * Subclasses return true to fix the approximate mode, in the same way as forceSimplifedMode.
   */
  protected boolean forcePessimistCompute()
  {
    return false;
  }
  
  Boolean _pessimistCompute = false;
  
  public boolean withPessimistCompute()
  { return _pessimistCompute; }
  public void setPessimistCompute(Boolean pessimistCompute)
	{
  	// A truncation limit below -1 makes the approximate mode off, whatever value is passed in.
  	if ((_limitOrder != null) && (_limitOrder.intValue() < -1))
  		_pessimistCompute = false;
  	else
  		_pessimistCompute = pessimistCompute;
  }
  
  Boolean _useMCSResult = false;
  
  public boolean withMCSResult()
  { return _useMCSResult; }
  public void setUseMCSResult(Boolean value)
	{ _useMCSResult = value; }
  
  Boolean _melList = false;
  
  public boolean withListMEL()
  { return _melList; }

  public void setWithListMEL(Boolean listMEL)
  { _melList = listMEL; }
  
  File _melListFile = null;

  protected static final String XML_ELT_PARAMS_MEL = "MEL";

  public File getListFileMEL()
  { return _melListFile; }
  public void setListFileMEL( File file)
  { _melListFile = file; }

  public String getAbstract()
  {
    StringBuffer sb = new StringBuffer();
    sb.append( super.getAbstract());
		// Simplified mode takes precedence, so the approximate line appears only when not
		// simplified and truncation is positive.
		if (_simplifiedMode)
		{
			sb.append(ResCompute.getString("DLG_PARAM_MEL_SIMPLIFIED")).append("\n");
		}
		else if ((_limitOrder.intValue() > 0) && _pessimistCompute)
			sb.append(ResCompute.getString("DLG_PARAM_MEL_APPROX")).append("\n");

    if( _melList && (_melListFile != null))
    {
    	sb.append(ResCompute.getString("DLG_PARAM_MEL_LIST")).append(" : ");
      sb.append( _melListFile.toString()).append( "\n");
    }
    
    return sb.toString();
  }

	@Override
	public String getShortAbstract()
	{
		StringBuilder sb = new StringBuilder();
		// In simplified mode the summary is "# " plus the probability type, and the mission time
		// follows unless the type is NONE.
		if (_simplifiedMode)
			sb.append("# ").append(_prType.toString()).
			append((_prType != TypeProbability.NONE) ? (" " + getMissionTimeH()) : "");
		else
		{
			// The "~" prefix marks a computation that is both truncated and approximate, for
			// example limit 3 with approximate mode gives "~" followed by the base summary.
			if ((_limitOrder.intValue() > 0) && _pessimistCompute)
				sb.append("~");
			sb.append(super.getShortAbstract());
		}
		return sb.toString();
	}

  public boolean equals( Object obj)
  {
  	if (!super.equals(obj))
  		return false;
    if( obj == this)
      return true;
    if( !(obj instanceof ParamComputeMEL))
      return false;
    ParamComputeMEL other = (ParamComputeMEL) obj;
   
   	if (_simplifiedMode != other._simplifiedMode)
   		return false;

  	if (_pessimistCompute != other._pessimistCompute)
  		return false;
  	
    if( _melList != other._melList)
      return false;
    // File paths are compared only when the list is enabled, so two objects with the list off are
    // equal whatever files they hold.
    if( _melList && !_melListFile.getAbsolutePath().equals( other._melListFile.getAbsolutePath()))
    	return false;
    	
    return true;
  }

  public int hashCode()
  {
    int hashCode = super.hashCode();
    
    hashCode = 19 * hashCode + (((_melList != null) && _melList) ? 1 : 0);
    // The file contributes to the hash only when the list is enabled, by absolute path, as in
    // equals.
    hashCode = 23 * hashCode + ((_melList != null && _melList && _melListFile != null)
      ? _melListFile.getAbsolutePath().hashCode() : 0);
    hashCode = 29 * hashCode + (((_simplifiedMode != null) && _simplifiedMode) ? 1 : 0);
    hashCode = 37 * hashCode + (((_pessimistCompute != null) && _pessimistCompute) ? 1 : 0);
    return hashCode;
  }

  public void copy( ParamComputeMEL src)
  {
    super.copy( src);

    _simplifiedMode = src._simplifiedMode;
    _pessimistCompute = src._pessimistCompute;
    _melList = src._melList;
    // The file is copied only when the list is enabled, so with the list off this object keeps its
    // own previous file.
    if( _melList)
      _melListFile = src._melListFile;
  }

  public Collection<String> getEvents( BooleanStore store, Collection<String> missingEvents)
    throws IOException
  {
    // With a list enabled the events come from the file. Otherwise every leaf node of the store is
    // taken, in store iteration order.
    if( _melList)
    {
      return getEvents( store, _melListFile, missingEvents);
    }
    else
    {
      List<String> events = new ArrayList<String>();
      
      Iterator<BooleanNode> iNode = store.iterate();
      while( iNode.hasNext())
      {
        BooleanNode node = iNode.next();
        if( node.isLeaf())
          events.add( node.getEngineName());
      }
      return events;
    }
  }
  
  /**
   * Parses eventsFile with SAX and returns the engine names of the listed events that exist in the
   * store, without duplicates and in file order. Names the store does not know are added to
   * missingEvents when it is given. With a null store nothing is collected.
   */
  public static Collection<String> getEvents( final BooleanStore store, File eventsFile, 
    final Collection<String> missingEvents)
    throws IOException
  {
    final Collection<String> events = new LinkedHashSet<String>();

    DefaultHandler handler = null;
          
    try
    {
      SAXParserFactory fabrique = SAXParserFactory.newInstance();
      // External entities and external DTD loading are turned off, so parsing reads only the given
      // file.
      fabrique.setFeature( "http://xml.org/sax/features/external-general-entities", false);
      fabrique.setFeature( "http://xml.org/sax/features/external-parameter-entities", false);
      fabrique.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    
      handler = new DefaultHandler()
      {
        public void startElement( String namespaceURI, String sName,
          String qName, Attributes attrs) throws SAXException
        {
          if( attrs == null)
            return;
          
          // Without namespace processing the local name is empty, so the qualified name is used
          // instead.
          String eltName = "".equals(sName) ? qName : sName;

          if( eltName.equals( "EVENT"))
          {
            int idx = attrs.getIndex("NAME");
            // An EVENT element without NAME aborts the whole parse, and the exception is wrapped
            // into an IOException below.
            if( idx == -1)
              throw new SAXException( "No attribute 'NAME' for element 'EVENT' !");
            String name = attrs.getValue( idx);
            
            if( store != null)
            {
            	BooleanNode event = store.getNode( name);
              if( event == null)
              {
                if( missingEvents != null)
                  missingEvents.add( name);
              }
              else
                events.add( event.getEngineName());
            }
          }
          else if( eltName.equals( "EVENT_SET") || eltName.equals( "EXPORT"))
          {
            // container elements, nothing to read
          }
          else
            throw new SAXException( "Element '" + eltName + "' unknown !");
        }
      };
      
      // Any element other than EVENT, EVENT_SET or EXPORT also aborts the parse.
      SAXParser parseur = fabrique.newSAXParser();
    
      parseur.parse( eventsFile, handler);

      return events;
    }
    catch( IOException e)
    {
      // IO failures pass through unchanged. Parser configuration and SAX errors are wrapped below,
      // keeping their message and cause.
      throw e;
    }
    catch( Exception e)
    {
      StringBuffer sb = new StringBuffer();
      sb.append( "SAX Parser Exception\n");
      sb.append( e.getMessage());
      throw new IOException( sb.toString(), e);
    }
  }

  @Override
  protected String getTypeCompute()
  {
  	return "MEL";
  }
  
  public void saveToXML( Appendable output, String indent, String appendPrAttribute)
    throws IOException
  {
    // Children are written in a fixed order: memory, cuts, pr, the optional filter, then
    // post-treatment. For example, not simplified with limit 3 and approximate mode gives cuts
    // simplified='false' truncated='3' approximate='true'.
    output.append( indent).append( "<ftc.parameters type='MEL'>\n");

    output.append( indent).append( "  <memory");
    output.append( " config='").append( Integer.toString( getMemory())).append( "'");
    output.append( "/>\n");
    
    output.append( indent).append( "  <cuts");
    if (!forceSimplifedMode())
    	output.append(" simplified='").append( Boolean.toString(_simplifiedMode)).append("'");
    // In simplified mode neither the truncation nor the approximate flag is written.
    if (!_simplifiedMode)
    {
    	output.append(" truncated='").append( Integer.toString(_limitOrder)).append("'");
    	if (!forcePessimistCompute())
    		output.append(" approximate='").append( Boolean.toString(_pessimistCompute)).append("'");
    }
    output.append("/>\n");
    
    output.append( indent).append( "  <pr");
    output.append( " mission-time='").append( Double.toString( _missionTimeSec)).append( "'");
    output.append( " type='").append( _prType.toString()).append( "'");
    if( appendPrAttribute != null)
      output.append( appendPrAttribute); 
    output.append( "/>\n");
    
    if( _melList)
    {
      output.append( indent).append( "  <filter");
      // The path is escaped for XML and stored absolute, matching how equals compares files.
      output.append( " file='").append( XMLWriter.toXML( _melListFile.getAbsolutePath())).append( "'");
      output.append( "/>\n");
    }

    savePostTreatmentToXML( output, indent, appendPrAttribute);
    
    output.append( indent).append( "</ftc.parameters>\n");
  }
  
  public void loadFromXML( org.w3c.dom.Element xmlElt)
    throws SAXException, IOException
  {
    super.loadFromXML( xmlElt);
    
    org.w3c.dom.NodeList childs = xmlElt.getChildNodes();
    for( int i=0; i < childs.getLength(); i++)
    {
      org.w3c.dom.Node xmlChild = childs.item( i);
      String xmlChildName = xmlChild.getNodeName();
      if( xmlChildName.equals( "cuts"))
      {
      	if (!forceSimplifedMode())
      	{
      		String approx = ((Element) xmlChild).getAttribute("simplified");
      		// The simplified flag is read before the approximate flag, because approximate is read
      		// only when not simplified; otherwise the current approximate value is kept.
      		_simplifiedMode = "true".equals(approx);
      	}
      	if (!_simplifiedMode && !forcePessimistCompute())
      	{
      		String approx = ((Element) xmlChild).getAttribute("approximate");
      		_pessimistCompute = "true".equals(approx);
      	}
      }
      else if( xmlChildName.equals( "filter"))
      {
        String file = ((org.w3c.dom.Element) xmlChild).getAttribute( "file");
        _melListFile = new File( file);
        // A filter child turns the list on. Without one, the list flag and file keep their
        // previous values.
        _melList = true;
      }
    }
  }

  public void copyToCtrl( DlgPanelComputeStd panel)
  {
    super.copyToCtrl( panel);
    
    // Only a MEL panel has the extra controls, so other panels get just the base settings.
    if( !(panel instanceof DlgPanelComputeMEL))
      return;
    
    DlgPanelComputeMEL melPanel = (DlgPanelComputeMEL) panel;
    melPanel.configureApproximate(_pessimistCompute, forcePessimistCompute());
    melPanel.configureListFile( _melList, _melListFile);
    melPanel.configureSimplified(_simplifiedMode, forceSimplifedMode());
    panel.updateCtrls();
  }

  public void copyFromCtrl( DlgPanelComputeStd panel)
  {
    super.copyFromCtrl( panel);

    if( !(panel instanceof DlgPanelComputeMEL))
      return;

    DlgPanelComputeMEL melPanel = (DlgPanelComputeMEL) panel;
    
    // A null answer from the panel leaves the current value as it is.
    if (melPanel.isSimplified() != null)
    	_simplifiedMode = melPanel.isSimplified();
    if (melPanel.isApproximate() != null)
    	_pessimistCompute = melPanel.isApproximate();
    
    _melListFile = melPanel.getListFile();
    // The list is enabled exactly when the panel returns a file.
    _melList = (_melListFile != null);
  }
  
  @Override
  public DlgPanelComputeStd createPanel(BooleanStore store, Plugable plugable)
  {
  	return new DlgPanelComputeMELInteractive(plugable, store);
  }
  
  @Override
  protected String getTitle()
  {
  	return ResCompute.getString("PLUG_CMD_MEL_NAME");
  }
}
