/*
 * Builds the Analysis export section for a fault-tree equation as a list of sub-sections, each
 * writing the same facts twice: once as DocBook output and once as Scribe text. The constructor
 * picks which sub-sections exist, and their order, from flags on the equation and its compute
 * parameters. Most inner classes read the shared _ftEqu field only when they write, so their
 * values reflect the equation at write time. Only the criticity sub-section receives the number
 * formatter; the others write names, dates and strings they format themselves.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpGeneral;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.core.swing.DlgPanelTime;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;

import java.io.IOException;

/**
 *  <P>
 *  Export the general information of a tree.<BR>
 */
public class ExpFTAnalysis extends ExpSection
  {
    /**
     * Equation shared by every inner section; it is assigned before any add call because the
     * SectReference constructor already reads its folder.
     */
    FTEquation _ftEqu;

    public ExpFTAnalysis(FTEquation ftEqu, DoubleFormat formatter)
      {
        // The order of the add calls is the order of sub-sections in the output: reference,
        // optional MBSA configuration, dates, top event, mission, optional average flight,
        // optional criticity.
        _ftEqu = ftEqu;
        add(new SectReference());

        if (_ftEqu.withMBSAExportFields()) {
          add(new SectMBSA());
        }
        add(new SectDate());
        add(new SectRoot());
        add(new SectFlyPhase());

        // The average-flight section appears only with the one-hour option, the same flag that
        // makes SectFlyPhase append its extra text and getTopProbability rescale the probability.
        if(_ftEqu.getComputeParameters().isOneHourOption()) {
          add(new SectAverageFly());
        }
        
        // A null criticity level means no criticity section; when the level is set, the section is
        // still added even if its result table could not be built.
        if(_ftEqu.getCriticityLevel()!=null) {
          add(new ExpFTCriticityResult.ExpFTCriticityResultSection(_ftEqu, formatter));
        }
      }

    @Override
    public String getTitle()
      {
        return ResMsgArbor.getString("KEY_0408"); // Analysis
      }
    
    class SectReference extends ExpGeneral
      {
        public SectReference()
          {
            super(_ftEqu.getDBFolder());
          }
        
        @Override
        public String getTitle()
          {
            return ResMsgArbor.getString("KEY_0496"); // General
          }
        
        @Override
        protected void writeContentDocbook(DBKOutput output) throws IOException
          {
            // The Project, System and Tree lines come from the great-grandparent, grandparent and
            // parent folder names, so the equation folder needs at least three ancestors. The tree
            // line joins the parent name with the folder's own name in parentheses, e.g. parent
            // "Hydraulics" and folder "v2" give "Hydraulics(v2)".
            DBFolder dbFolder = _ftEqu.getDBFolder();
            writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_PROJECT"),
                                   dbFolder.getParent().getParent().getParent().getName());
            writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_SYSTEM"),
                                   dbFolder.getParent().getParent().getName());
            writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_TREE"),
                                   dbFolder.getParent().getName()+"("+dbFolder.getName()+")");
            writeDBKComments(output);
          }
        
        
        @Override
        protected void writeContentScribe(SrbInputStream scribe) throws IOException
          {
            // The Scribe output opens a list before the parameter lines; apart from that it
            // mirrors the DocBook writer line for line.
            scribe.concat("<UL>\n");
            DBFolder dbFolder = _ftEqu.getDBFolder();
            writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_PROJECT"),
                                   dbFolder.getParent().getParent().getParent().getName());
            writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_SYSTEM"),
                                   dbFolder.getParent().getParent().getName());
            writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_TREE"),
                                   dbFolder.getParent().getName()+"("+dbFolder.getName()+")");
            writeScribeComments(scribe);
          }
      }

    /**
     * Lists the MBSA model path, initial configuration and target, writing each line only when the
     * equation returns a non-null value, so the section can carry its title with no lines under
     * it.
     */
    class SectMBSA extends ExpSection
      {
        public SectMBSA()
          {
          }

        @Override
        public String getTitle()
          {
            return ResMsgArbor.getString("MSG_DLG_MBSA_CONF"); // @CEC.Message("Configuration MBSA")
          }
        
        @Override
        protected void writeContentDocbook(DBKOutput output) throws IOException
          {
            if(_ftEqu.getModelePathMBSA()!=null) {
              writeDBKSimpleParamKey(output, ResMsgArbor.getString("MSG_DLG_MBSA_MODEL"), // @CEC.Message("Modèle")
                                     _ftEqu.getModelePathMBSA());
            }

            if(_ftEqu.getInitialConfMBSA()!=null) {
              writeDBKSimpleParamKey(output, ResMsgArbor.getString("MSG_DLG_MBSA_INITIAL_CONF"), // @CEC.Message("Nom configuration initiale")
                                     _ftEqu.getInitialConfMBSA());
            }
            
            if(_ftEqu.getTargetMBSA()!=null) {
              writeDBKSimpleParamKey(output, ResMsgArbor.getString("MSG_DLG_MBSA_TARGET"), // @CEC.Message("Cible")
                                     _ftEqu.getTargetMBSA());
            }
          }
        
        @Override
        protected void writeContentScribe(SrbInputStream scribe) throws IOException
          {
            if(_ftEqu.getModelePathMBSA()!=null) {
              writeSRBSimpleParamKey(scribe, ResMsgArbor.getString("MSG_DLG_MBSA_MODEL"), // @CEC.Message("Modèle")
                                     _ftEqu.getModelePathMBSA());
            }

            if(_ftEqu.getInitialConfMBSA()!=null) {
              // The initial configuration is written with explicit Scribe markup instead of
              // writeSRBSimpleParamKey: label, colon, value between HP2 tags, then a .br line
              // break.
              scribe.concat(ResMsgArbor.getString("MSG_DLG_MBSA_INITIAL_CONF")); // @CEC.Message("Nom configuration initiale")
              scribe.concat(":<HP2>");
              scribe.concat(_ftEqu.getInitialConfMBSA());
              scribe.concat("<EHP2>\n");
              scribe.concat(".br \n");
            }
            
            if(_ftEqu.getTargetMBSA()!=null) {
              writeSRBSimpleParamKey(scribe, ResMsgArbor.getString("MSG_DLG_MBSA_TARGET"), // @CEC.Message("Cible")
                                     _ftEqu.getTargetMBSA());
            }
          }
      }
    
    class SectDate extends ExpSection
      {
        public SectDate()
          {
          }

        @Override
        public String getTitle()
          {
            return ResMsgVoc.getString("VOC_DATES"); // Dates
          }
        
        @Override
        protected void writeContentDocbook(DBKOutput output) throws IOException
          {
            // The creator is looked up only for a version folder that has an attached object. When
            // the object.creator property is found, the creation line formats the date together
            // with that creator through MSG_DATE_BY_USER; otherwise it shows the date alone.
            DBFolder _dbFolder = _ftEqu.getDBFolder();
            DBObjProperty dbObjProp = null;
            if(_dbFolder.isVersion() && _dbFolder.getObject()!=null) {
              dbObjProp = _dbFolder.getObject().getProperty("object.creator");
            }
            if(dbObjProp!=null) {
              writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_CREATION"), // Creation
                                     ResMsgCore.msgFormat("MSG_DATE_BY_USER", dateToString(_dbFolder.getDateCreate()), dbObjProp.getValue()));
            }
            else {
              writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_CREATION"), // Creation
                                     dateToString(_dbFolder.getDateCreate()));
            }
            
            // The modification line always names the folder's last modifying user by login. It
            // appends the VOC_FREEZE word in square brackets when the folder is frozen.
            StringBuilder sb = new StringBuilder();
            sb.append(ResMsgCore.msgFormat("MSG_DATE_BY_USER", dateToString(_dbFolder.getDateModify()), _dbFolder.getUserModify().getLogin()));
            if (_dbFolder.isFreeze()) {
              sb.append(" [").append(ResMsgVoc.getString("VOC_FREEZE")).append("]"); // FRZ
            }
            writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_MODIFICATION"), // Modification
                                   sb.toString());
          }
        
        @Override
        protected void writeContentScribe(SrbInputStream scribe) throws IOException
          {
            // Same logic as the DocBook writer above; keep both in step when changing either one.
            DBFolder _dbFolder = _ftEqu.getDBFolder();
            DBObjProperty dbObjProp = null;
            if(_dbFolder.isVersion() && _dbFolder.getObject()!=null) {
              dbObjProp = _dbFolder.getObject().getProperty("object.creator");
            }
            if(dbObjProp!=null) {
              writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_CREATION"), // Creation
                                     ResMsgCore.msgFormat("MSG_DATE_BY_USER", dateToString(_dbFolder.getDateCreate()), dbObjProp.getValue()));
            }
            else {
              writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_CREATION"), // Creation
                                     dateToString(_dbFolder.getDateCreate()));
            }

            StringBuilder sb = new StringBuilder();
            sb.append(ResMsgCore.msgFormat("MSG_DATE_BY_USER", dateToString(_dbFolder.getDateModify()), _dbFolder.getUserModify().getLogin()));
            if (_dbFolder.isFreeze()) {
              sb.append(" [").append(ResMsgVoc.getString("VOC_FREEZE")).append("]"); // FRZ
            }
            writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_MODIFICATION"), // Modification
                                   sb.toString());
          }
      }
    
    class SectRoot extends ExpSection
      {
        public SectRoot()
          {
          }

        @Override
        public String getTitle()
          {
            return ResMsgArbor.getString("KEY_0409"); // Top event
          }
        
        @Override
        protected void writeContentDocbook(DBKOutput output) throws IOException
          {
            writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_NAME"), _ftEqu.getTopEvent().getName()); // Name 
            // The top-event label is treated as an optional comment: a null or empty label
            // produces no line.
            String comment = _ftEqu.getTopEvent().getLabel();
            if(comment!=null && !comment.isEmpty()) {
              writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_COMMENT"), comment);
            }
            writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_PROBABILITY"), getStringProbability(getTopProbability()));
          }
        
        @Override
        protected void writeContentScribe(SrbInputStream scribe) throws IOException
          {
            writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_NAME"), _ftEqu.getTopEvent().getName()); // Name 
            String comment = _ftEqu.getTopEvent().getLabel();
            if(comment!=null && !comment.isEmpty()) {
              // Scribe comment lines start with @@. exportScribeComment is given a separator made
              // of a newline, a .br break and a new @@ prefix, and the block ends with its own
              // newline and .br.
              scribe.concat("@@");
              exportScribeComment(scribe, comment, "\n.br \n@@");
              scribe.concat("\n");
              scribe.concat(".br \n");
            }
            writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_PROBABILITY"), getStringProbability(getTopProbability()));
          }
       
        /**
         * NaN and exactly -1 render as a dash. Any other value is formatted by dtos and followed
         * by the probability type. NONE adds nothing. ARP1 and ARP2 add the type label, plus the
         * average attribute in nested parentheses when one is set, as in "value (label
         * (attribute))". Every other type adds "(label)".
         */
        protected String getStringProbability(double prb)
        {
           if(Double.isNaN(prb) || prb==-1)
             {  return "-";   }   
           StringBuilder buffer = new StringBuilder();
          buffer.append(dtos(prb));

          TypeProbability typePr = _ftEqu.getComputeParameters().getType();
          switch (typePr)
          {
          case NONE:
            break;
          case ARP1:
          case ARP2:
            buffer.append(" (").append(typePr.getLabel());
            if(_ftEqu.getComputeParameters().getAverageAttribute()!=null) {
              buffer.append(" (").append(_ftEqu.getComputeParameters().getAverageAttribute()).append(")");
            }
            buffer.append(")");
            break;
          default:
            buffer.append(" (").append(typePr.getLabel()).append(")");
            break;
          }
          return buffer.toString();
        }   
        
        /**
         * A NaN or negative probability is returned unchanged, so a stored -1 still renders as a
         * dash. With the one-hour option, the value is divided by the flight duration, or by the
         * compute time when that is NaN, and multiplied by 3600. For example, 0.002 over 7200
         * gives 0.002 / 7200 * 3600 = 0.001. When both durations are NaN, the raw probability is
         * kept.
         */
        protected double getTopProbability()
        {
          double result = _ftEqu.getTopEvent().getProbability(); 
          if(Double.isNaN(result)) {
            return result;
          }
          if(result<0) {
            return result;
          }
          if (_ftEqu.getComputeParameters().isOneHourOption())
          { double time = _ftEqu.getComputeParameters().getFlightDuration();
            if (Double.isNaN(time))
              time = _ftEqu.getComputeParameters().getTime();
            if (!Double.isNaN(time))
            {
              result = result / time * (double) 3600;
            }
          }
          return result; 
        }
      }
        
    class SectFlyPhase extends ExpSection
      {
        public SectFlyPhase()
          {
          }

        @Override
        public String getTitle()
          {
            return ResMsgVoc.getString("VOC_FLIGHT_PHASE"); // Mission
          }
        
        @Override
        protected void writeContentDocbook(DBKOutput output) throws IOException
          {
            StringBuilder buffer = new StringBuilder();
            // The duration is the compute time passed through formatMissionTime, with the KEY_0837
            // text appended when the one-hour option is on. The KEY_0413 line that follows is
            // always written with an empty value.
            buffer.append(DlgPanelTime.formatMissionTime(_ftEqu.getComputeParameters().getTime()));
            if(_ftEqu.getComputeParameters().isOneHourOption()) 
            {
              buffer.append(ResMsgArbor.getString("KEY_0837"));
            }
            writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_DURATION"),  // Duration
                                   buffer.toString()); 
            writeDBKSimpleParamKey(output, ResMsgArbor.getString("KEY_0413"),  // Standard Flight
                                   ""); 
          }
        
        @Override
        protected void writeContentScribe(SrbInputStream scribe) throws IOException
         {
            StringBuilder buffer = new StringBuilder();
            buffer.append(DlgPanelTime.formatMissionTime(_ftEqu.getComputeParameters().getTime()));
            if(_ftEqu.getComputeParameters().isOneHourOption())
            {
              buffer.append(ResMsgArbor.getString("KEY_0837"));
            }
            writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_DURATION"),  // Duration
                                 buffer.toString());
            writeSRBSimpleParamKey(scribe, ResMsgArbor.getString("KEY_0413"),  // Standard Flight
                                 "");
         }
      }
    
    /**
     * Added only under the one-hour option. It shows the flight duration, which is the first
     * choice for the per-hour scaling in getTopProbability.
     */
    class SectAverageFly extends ExpSection
    {
      public SectAverageFly()
      {
      }

      @Override
      public String getTitle()
      {
        return ResMsgObj.getString("DLG_AVERAGEFLIGHT_EXPORT"); // Average flight
      }


      @Override
      protected void writeContentDocbook(DBKOutput output) throws IOException
      { 
         writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_DURATION"),  // Duration
                               DlgPanelTime.formatMissionTime(_ftEqu.getComputeParameters().getFlightDuration())); 
      }

      @Override
      protected void writeContentScribe(SrbInputStream scribe) throws IOException
      {
          writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_DURATION"),  // Duration
                               DlgPanelTime.formatMissionTime(_ftEqu.getComputeParameters().getFlightDuration()));
      } 
    }
  }
