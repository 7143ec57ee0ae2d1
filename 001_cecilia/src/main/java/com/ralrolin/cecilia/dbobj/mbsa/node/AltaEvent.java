/*
 * A named event with a free-text label that serializes itself to XML and writes its AltaRica
 * extern block. getCopy builds a new instance, and copy adds the label on top of the superclass
 * copy; compareProperties checks the label before delegating to the superclass.
 * writeAltaRicaExtern reads the system property cecilia.event.WriteAttributeCecilia51 once and
 * uses it to choose between two output dialects. The dialect decides how the model-law path, the
 * inspection parameters and the attribute names are written, and every law and parameter goes
 * through the shared ALTA_LAW_FORMAT.
 */
package com.ralrolin.cecilia.dbobj.mbsa.node;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.ObjectWithName;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.event.Event;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.LawFormat;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareUtils;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;
import com.ralrolin.cecilia.lib.util.format.StringUtilities;

import java.io.IOException;
import java.util.logging.Logger;

public class AltaEvent extends Event implements ObjectWithName {
   private static Logger _LOG = Logger.getLogger(AltaEvent.class.getPackage().getName());
/**
 * Holds the label; it starts empty rather than null, so compareProperties and the length check in
 * writeAltaRicaExtern work before any setLabel call.
 */
private String _comment = "";
   protected String _name;

   public AltaEvent(String name) {
      _name = name;
   }

   @Override
public String getName() {
      return _name;
   }

   @Override
public AltaEvent setName(String name) {
      _name = name;
      return this;
   }
   @Override
public void setLabel(String comment) {
   	_comment = comment;
   }
	@Override
	public String getLabel() {
		return _comment;
	}   
	@Override
public String toString() {
      return getName();
   }
	public boolean compareProperties(AltaEvent event)
	{
		// Labels must match exactly, case included, before the inherited properties are compared
		// at all.
		if(!_comment.equals(event.getLabel())) return false;
		return super.compareProperties(event);
	}
	@Override
	public AltaEvent getCopy() {
		AltaEvent other=new AltaEvent(_name);
		// The constructor has already set the name, so copy only has to bring over the inherited
		// state and the label.
		other.copy(this);
		return other;
	}
	protected void copy(AltaEvent src) {
		// Inherited state is copied first and the label afterwards.
		super.copy(src);
		setLabel(src.getLabel());
	}
	public void toXML(Appendable out, String indent0) throws IOException
	{
		toXMLEvent(out,indent0);
	}
	public void toXMLEvent(Appendable out, String indent0) throws IOException
	{
		// Writes an alta.event element whose name attribute goes through
		// DBObjectXmlUtility.appendXML, then the superclass content with the label, then the
		// closing tag.
		out.append(indent0).append("<").append("alta.event");
		DBObjectXmlUtility.appendXML(out.append(" ").append("name").append("='"),_name).append("'");
		out.append(">\n");
		toXML_Content(out,indent0, getLabel(),true);
		out.append(indent0).append("</").append("alta.event").append(">\n");
	}	  	
	
   /**
    * Shared formatter for the AltaRica output: hyphens in identifiers become underscores, so
    * "my-law" is written as "my_law", and parameter lists are written as "(a, b)".
    */
   private static final LawFormat ALTA_LAW_FORMAT = new LawFormat.DefaultLawFormat() {
      @Override
      public String format(String id) {
         return id.replace("-", "_");
      }

      @Override
      public String getSeparatorBegin() {
         return "(";
      }

      @Override
      public String getSeparator() {
         return ", ";
      }

      @Override
      public String getSeparatorEnd() {
         return ")";
      }

      @Override
      public boolean format(Law law, DoubleFormat dblFormat, StringBuilder out) {
         // A three-parameter law of id 4 whose third parameter is zero is written as a two-parameter Weibull
         if ((law.getID() == 4)
            && (law.getNbrParam() == 3)) {
            // The third parameter is evaluated through the law's manager. Example: a law of id 4
            // with parameters (2, 100, 0) is written as Weibull(2, 100), with the trailing zero
            // dropped.
            double value = law.getManager().evaluate(law.getParamAt(2));
            if (value == 0) {
               return doFormat(dblFormat, out, law.getModifierLaw(),
                  "Weibull",
                  law.getReadOnlyParameters().subList(0, 2));
            }
         }
         // Every other law uses the default formatting; a false result means the law could not be
         // written, and the caller logs it.
         return super.format(law, dblFormat, out);
      }
   };

   /**
    * Write the extern part of the event definition: law, inspection
    * modifiers, remark and attributes.
    * 
    * @param out
    * @throws IOException
    */
   public void writeAltaRicaExtern(Appendable out)
      throws IOException {
      // Boolean.getBoolean is true only when the system property is set to "true", ignoring case,
      // so the non-5.1 dialect is the default.
      boolean generate51 = Boolean.getBoolean("cecilia.event.WriteAttributeCecilia51");
      
      Law distrib = getOccurrence();
      DBModelLaw dbModelLaw=this.getModelLaw();
      // An attached model law takes priority over the event's own occurrence law. A
      // RalrolinSpecialBTP attribute records the model law's folder, using the path up to the
      // system in 5.1 mode and the ref path otherwise.
      if(null!=dbModelLaw)
      {
         out.append("  attribute RalrolinSpecialBTP( <event ").append(getName()).append("> ) = \"");
         if(generate51){
        	 out.append(dbModelLaw.getDBFolder().getPathUntilSystem(new StringBuilder()).toString()).append("\";\n");        	 
         }else{
        	 out.append(dbModelLaw.getDBFolder().getRefPath()).append("\";\n");
         }

         distrib = dbModelLaw.getLaw();
      }
      if (distrib != null) {

         out.append("  law <event ").append(getName()).append("> = ");
         // A formatting failure is only logged; output continues, so the statement is still closed
         // by " ;".
         if(!ALTA_LAW_FORMAT.format(distrib, DoubleFormat.getJavaInstance(), out))
         {    	 
        	 _LOG.severe("La loi de distribution de l'evenement '"+_name+"' ne semble pas compatible.");
         }
         out.append(" ;\n");
      }
      // In 5.1 mode the inspection and in-flight test parameters are written as two independent
      // attributes, and both may appear.
      if(generate51){
          Param inspected = getInspected();
          if (inspected != null) {
              out.append("  attribute RalrolinSpecialCtrlPeriod( <event ").append(getName()).append("> ) = ");
              if(!ALTA_LAW_FORMAT.format(inspected, DoubleFormat.getJavaInstance(), out)){
             	 _LOG.severe("Le parametre d'inspection de l'evenement '"+_name+"' ne semble pas compatible.");
              }
              out.append(";\n");
          }
          Param inflight_tested = getInflightTested();
          if (inflight_tested != null) {
              out.append("  attribute RalrolinSpecialTestBeforeUse( <event ").append(getName()).append("> ) = ");
              if(!ALTA_LAW_FORMAT.format(inflight_tested, DoubleFormat.getJavaInstance(), out)){
             	 _LOG.severe("Le parametre d'inspection de l'evenement '"+_name+"' ne semble pas compatible.");
              }
              out.append(";\n");
          }
      }else{
    	  
    	  // Inspection law on event
    	  
          Param inspected = getInspected();
          Param inflight_tested = getInflightTested();

          // Otherwise a single RalrolinSpecialLawModifier string attribute is written; when both
          // parameters are set, only the inspected one is output.
          if (inspected != null || inflight_tested != null) {

             out.append("  attribute RalrolinSpecialLawModifier( <event ").append(getName()).append("> ) = \"");
             if (inspected != null) {
                out.append("inspected(");
                if(!ALTA_LAW_FORMAT.format(inspected, DoubleFormat.getJavaInstance(), out))
                {    	 
               	    _LOG.severe("Le parametre d'inspection de l'evenement '"+_name+"' ne semble pas compatible.");
                }
                out.append(")\";\n");
             } else {
                out.append("inflight(");
                if(!ALTA_LAW_FORMAT.format(inflight_tested, DoubleFormat.getJavaInstance(), out))
                {    	 
               	   _LOG.severe("Le parametre d'inspection de l'evenement '"+_name+"' ne semble pas compatible.");
                }
                out.append(")\";\n");
             }
          }          
      }


      // The escaped comment is written twice, as the AltaRica remark and as a
      // RalrolinSpecialRemark attribute.
      if (_comment.length() > 0) { // write remark only if its not void
         // The escape is computed once and reused for both the remark and the attribute.
         String escapeComment = StringUtilities.escapeCR(_comment);
         out.append("  remark <event ").append(getName()).append("> = \"");
         out.append(escapeComment).append("\";\n");

         out.append("  attribute RalrolinSpecialRemark( <event ").append(
            getName()).append("> ) = \"");
         out.append(escapeComment).append("\";\n");
      }

      for (DBAttrib.Value attribValue : getAttributes()) {
         DBFolder dbFolder = attribValue.getKey().getDBFolder();

          // In 5.1 mode, for a folder at depth 3, the name is built from the grandparent, the
          // parent and the folder, joined by "0x002f", and the grandparent is dropped when it is
          // "Default". Example: Default/Safety/Cost gives Safety0x002fCost.
          if( generate51 && (dbFolder.getDepthUntilSystem()==3)) {
        	 out.append("  attribute ");
        	 
        	 if(!dbFolder.getParent().getParent().getName().equals("Default")){
        		 out.append(dbFolder.getParent().getParent().getName()).append("0x002f");
        	 }
        	 out.append(dbFolder.getParent().getName()).append("0x002f");
        	 
        	 out.append(dbFolder.getName());
          }else{
        	  out.append("  attribute '").append(dbFolder.getRefPath()).append("'"); // XXX definir un refPath sans le type d'objet 
          }
         out.append("( <event ").append(_name).append("> )");

         String value = attribValue.getValue().toString();
         // How the value is written depends on the attribute type. ENUM values are single-quoted
         // in the default dialect; in 5.1 mode they are bare when verifyDouble accepts them and
         // double-quoted otherwise. NUMBER values are bare, STRING values are double-quoted, and
         // any other type gets no value at all.
         switch (attribValue.getKey().getType()) {
            case ENUM: {
            	if(generate51){
            		if(DBFactory.verifyDouble(value)){
                 		 out.append(" = ").append(value).append(" ;\n");
            		}else{
            			out.append(" = \"").append(value).append("\" ;\n");
            		}
            	}else{
                 out.append(" = '").append(value).append("' ;\n");
            	}
               break;
            }
            case NUMBER: {
            	 out.append(" = ").append(value).append(";\n");
            	 break;
            }
            case STRING: {
            	 out.append(" = \"").append(value).append("\" ;\n");
            	 break;
            }
            
            default: {
               out.append(";\n");
               break;
            }
         }
      }
   }
   @Override
public String getAbstract() {
      // The label line comes first, followed by the superclass summary.
      StringBuilder sb = new StringBuilder();
      sb.append(CompareUtils.getTextForCompare(ResMsgVoc.getString(
         "VOC_DESCRIPTION"), getLabel()));
      sb.append(super.getAbstract());
      return sb.toString();
   }
}
