package com.ralrolin.cecilia.io.imports;

import com.ralrolin.cecilia.io.arbor51.SA51Constant;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

import java.util.Map;

import org.xml.sax.SAXException;

/**
 * SAX handler that only classifies an import file by its XML elements. No element is stored, and
 * the type starts as PROJECT when none of the known element names is seen.
 */
public class ParserTypeProject extends SAXExtendedHandler implements SA51Constant {
   TypeOfImport _type = TypeOfImport.PROJECT;
   
   /*
    * Ne prend en compte que les branches "PROJECT", "SYSTEM", "TREE", "DSF", "FMEA"
    * On return _type = TypeOfImport.PROJECT in other case
    * @see com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler#startAction(java.lang.String, java.util.Map, boolean)
    */
   @Override
   public void startAction(String name, Map<String, String> attr, boolean isDeep) throws SAXException {
      // rien
   }
   
   /*
    * @see com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler#endAction(java.lang.String, java.util.Map, java.lang.String)
    */
   @Override
   public boolean endAction(String name, Map<String, String> attr, String contenu) throws SAXException {
      // Runs on every closing tag, so the last matching element closed in the document decides the
      // type. DSF and FMEA fall under TREE.
      if ( name.equals("PROJECT") )
         setType(TypeOfImport.PROJECT);
      else if ( name.equals("SYSTEM") )
         setType(TypeOfImport.SYSTEM);
      else if ( name.equals("TREE") || name.equals("DSF") || name.equals("FMEA") )
         setType(TypeOfImport.TREE);

      // Always true, whatever the element name.
      return true;
   }
   
   public void setType(TypeOfImport type) {
      _type = type;
   }

   public TypeOfImport getType() {
      return _type;
   }

   /*
    * Enumeration des differents types 
    */
   public enum TypeOfImport {
      PROJECT,
      SYSTEM,
      TREE,
      }
}
