package com.ralrolin.cecilia.lib.util.xmlparser;

import java.util.Map;

/**
 * Un noeud XML
 *
 */
public class xmlNode
{   
   /**
    * _value is the element name for START and STOP nodes and the raw content for other types.
    */
   protected xmlTypeNode _type    ;
   protected String      _value   ;
   protected Map<String,String> _attribs ;   
   protected xmlParser   _owner   ;
 
   public xmlTypeNode getType()     { return _type; }
   public String      getValue()    { return _value; }
   public Map<String,String> getAttribs()     { return _attribs; }
      
   public xmlNode(xmlParser owner, xmlTypeNode type, String value, Map<String,String> attribs) 
   {
       _owner    = owner ;
       _type     = type  ;
       _value    = value ;
       _attribs  = attribs;
   }
   
   /**
    * Shares the attribute map with the source node; xmlParser uses this to turn a START node into
    * its STOP.
    */
   public xmlNode(xmlNode brother)
   {
       _owner   = brother._owner  ;
       _type    = brother._type   ;
       _value   = brother._value  ;
       _attribs = brother._attribs;
   }   
   
   /**
    * Retourne le string d'un attribut d'un element
    * 
    * @param name nom de l'attribut recherché
    * 
    * @return chaine associé ou exception si valeur vide
    * 
    * @throws xmlException : mauvaise syntax xml ou pas de valeur
    */
   public String getAttrib(String name) throws xmlException 
   {
       if (_attribs == null) 
           throw new xmlException("No attribute '"+name+"' for '" + _value + "' element", _owner);	   
       
       String value = _attribs.get(name);
       // An empty string value counts as missing and throws like an absent attribute.
       if (value == null || value.length() < 1) 
           throw new xmlException("No attribute '"+name+"' for '" + _value + "' element", _owner);
       
       // enleve les ' ou les "
       if (value.charAt(0) == '"' || value.charAt(0) == 0x27)
           value = value.substring(1, value.length()-1) ;
       return _owner.convertEntity(value);
   }

}
