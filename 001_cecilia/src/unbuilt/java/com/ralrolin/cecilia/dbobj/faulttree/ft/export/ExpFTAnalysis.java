/*
 * Builds the analysis part of a fault tree export as a parent section whose children are created
 * in the constructor. Every inner section reads the enclosing _ftEqu when it writes, never at
 * construction, and provides a Docbook and a Scribe form of the same rows. The reference, date,
 * top event and flight phase sections are always added. The MBSA section is added only when the
 * equation asks for MBSA export fields, the average flight section only under the one-hour option,
 * and the criticity result only when a criticity level is set. The one-hour option also changes
 * the probability shown by the top event section, so the average flight section and that rescaling
 * come and go together.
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
 * Export of the analysis of the Fault Tree.
 */
public class ExpFTAnalysis extends ExpSection {

   /**
    * Shared by every inner section; they all resolve their data through it when writing.
    */
   FTEquation _ftEqu;

   /**
    * Creates an export of the analysis.
    * @param ftEqu Fault Tree equations.
    * @param formatter Double format.
    */
   public ExpFTAnalysis (FTEquation ftEqu, DoubleFormat formatter) {
      super();
      _ftEqu = ftEqu;
      add(new SectReference());
      if (_ftEqu.withMBSAExportFields()) {
         add(new SectMBSA());
      }
      add(new SectDate());
      add(new SectRoot());
      add(new SectFlyPhase());
      // This is the same flag that makes SectRoot.getTopProbability rescale the top probability,
      // so the duration used there is listed whenever it applies.
      if (_ftEqu.getComputeParameters().isOneHourOption()) {
         add(new SectAverageFly());
      }
      if (_ftEqu.getCriticityLevel() != null) {   // there is a critical level
         // Criticity Computation
         add(new ExpFTCriticityResult.ExpFTCriticityResultSection(_ftEqu, formatter));
      }
   }

   @Override
   public String getTitle () {
      return ResMsgArbor.getString("KEY_0408"); // Analysis
   }


   /**
    * Section giving the project, system and tree of the analysed folder.
    */
   class SectReference extends ExpGeneral {
      public SectReference () {
         // The folder is handed to the ExpGeneral base, while the writers below fetch it again
         // from the equation.
         super(_ftEqu.getDBFolder());
      }

      @Override
      public String getTitle () {
         return ResMsgArbor.getString("KEY_0496");
      }

      @Override
      protected void writeContentDocbook (DBKOutput output) throws IOException {
         DBFolder dbFolder = _ftEqu.getDBFolder();
         // The folder must sit at least three levels deep: its great-grandparent gives the
         // project, its grandparent the system, its parent the tree. The tree row shows the folder
         // name in parentheses, so tree "T" with folder "F" gives "T(F)".
         writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_PROJECT"),
               dbFolder.getParent().getParent().getParent().getName());
         writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_SYSTEM"),
               dbFolder.getParent().getParent().getName());
         writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_TREE"),
               dbFolder.getParent().getName() + "(" + dbFolder.getName() + ")");
         writeDBKComments(output);
      }

      @Override
      protected void writeContentScribe (SrbInputStream scribe) throws IOException {
         // Only the Scribe form opens a "<UL>" block before its rows; the Docbook form writes its
         // rows directly.
         scribe.concat("<UL>\n");

         DBFolder dbFolder = _ftEqu.getDBFolder();
         writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_PROJECT"),
               dbFolder.getParent().getParent().getParent().getName());
         writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_SYSTEM"),
               dbFolder.getParent().getParent().getName());
         writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_TREE"),
               dbFolder.getParent().getName() + "(" + dbFolder.getName() + ")");
         writeScribeComments(scribe);
      }
   }

   /**
    * Section giving the MBSA configuration.
    */
   class SectMBSA extends ExpSection {
      public SectMBSA () {
         super();
      }

      @Override
      public String getTitle () {
         return ResMsgArbor.getString("MSG_DLG_MBSA_CONF");
      }

      @Override
      protected void writeContentDocbook (DBKOutput output) throws IOException {
         // Each MBSA value gets a row only when it is non-null, so the section can end up with no
         // rows at all.
         if (_ftEqu.getModelePathMBSA() != null) {
            writeDBKSimpleParamKey(output, ResMsgArbor.getString("MSG_DLG_MBSA_MODEL"),
                  _ftEqu.getModelePathMBSA());
         }
         if (_ftEqu.getInitialConfMBSA() != null) {
            writeDBKSimpleParamKey(output, ResMsgArbor.getString("MSG_DLG_MBSA_INITIAL_CONF"),
                  _ftEqu.getInitialConfMBSA());
         }
         if (_ftEqu.getTargetMBSA() != null) {
            writeDBKSimpleParamKey(output, ResMsgArbor.getString("MSG_DLG_MBSA_TARGET"),
                  _ftEqu.getTargetMBSA());
         }
      }

      @Override
      protected void writeContentScribe (SrbInputStream scribe) throws IOException {
         if (_ftEqu.getModelePathMBSA() != null) {
            writeSRBSimpleParamKey(scribe, ResMsgArbor.getString("MSG_DLG_MBSA_MODEL"),
                  _ftEqu.getModelePathMBSA());
         }
         if (_ftEqu.getInitialConfMBSA() != null) {
            // In Scribe the initial configuration is written by hand, as the label, ":<HP2>", the
            // value, "<EHP2>" and a ".br" break, rather than through writeSRBSimpleParamKey as on
            // the Docbook side.
            scribe.concat(ResMsgArbor.getString("MSG_DLG_MBSA_INITIAL_CONF"));
            scribe.concat(":<HP2>");
            scribe.concat(_ftEqu.getInitialConfMBSA());
            scribe.concat("<EHP2>\n");
            scribe.concat(".br \n");
         }
         if (_ftEqu.getTargetMBSA() != null) {
            writeSRBSimpleParamKey(scribe, ResMsgArbor.getString("MSG_DLG_MBSA_TARGET"),
                  _ftEqu.getTargetMBSA());
         }
      }
   }

   /**
    * Section giving the creation and modification dates.
    */
   class SectDate extends ExpSection {
      public SectDate () {
         super();
      }

      @Override
      public String getTitle () {
         return ResMsgVoc.getString("VOC_DATES");
      }

      @Override
      protected void writeContentDocbook (DBKOutput output) throws IOException {
         // The creator property is looked up only for a version folder with an attached object;
         // when it is found, the creation row names that creator, otherwise it shows the date
         // alone.
         DBFolder _dbFolder = _ftEqu.getDBFolder();
         DBObjProperty dbObjProp = null;
         if (_dbFolder.isVersion() && _dbFolder.getObject() != null) {
            dbObjProp = _dbFolder.getObject().getProperty("object.creator");
         }
         if (dbObjProp != null) {
            writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_CREATION"),
                  ResMsgCore.msgFormat("MSG_DATE_BY_USER", dateToString(_dbFolder.getDateCreate()),
                        dbObjProp.getValue()));
         } else {
            writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_CREATION"),
                  dateToString(_dbFolder.getDateCreate()));
         }

         // The modification row always names the login of the last modifying user and appends the
         // freeze word in brackets when the folder is frozen.
         StringBuilder sb = new StringBuilder();
         sb.append(
               ResMsgCore.msgFormat("MSG_DATE_BY_USER", dateToString(_dbFolder.getDateModify()),
                     _dbFolder.getUserModify().getLogin()));
         if (_dbFolder.isFreeze()) {
            sb.append(" [").append(ResMsgVoc.getString("VOC_FREEZE")).append("]");
         }
         writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_MODIFICATION"), sb.toString());
      }

      @Override
      protected void writeContentScribe (SrbInputStream scribe) throws IOException {
         DBFolder _dbFolder = _ftEqu.getDBFolder();
         DBObjProperty dbObjProp = null;
         if (_dbFolder.isVersion() && _dbFolder.getObject() != null) {
            dbObjProp = _dbFolder.getObject().getProperty("object.creator");
         }
         if (dbObjProp != null) {
            writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_CREATION"),
                  ResMsgCore.msgFormat("MSG_DATE_BY_USER", dateToString(_dbFolder.getDateCreate()),
                        dbObjProp.getValue()));
         } else {
            writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_CREATION"),
                  dateToString(_dbFolder.getDateCreate()));
         }

         StringBuilder sb = new StringBuilder();
         sb.append(
               ResMsgCore.msgFormat("MSG_DATE_BY_USER", dateToString(_dbFolder.getDateModify()),
                     _dbFolder.getUserModify().getLogin()));
         if (_dbFolder.isFreeze()) {
            sb.append(" [").append(ResMsgVoc.getString("VOC_FREEZE")).append("]");
         }
         writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_MODIFICATION"), sb.toString());
      }
   }

   /**
    * Section giving the top event and its probability.
    */
   class SectRoot extends ExpSection {
      public SectRoot () {
         super();
      }

      @Override
      public String getTitle () {
         return ResMsgArbor.getString("KEY_0409");
         // Top event
      }

      @Override
      protected void writeContentDocbook (DBKOutput output) throws IOException {
         writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_NAME"), _ftEqu.getTopEvent()
               .getName());

         String comment = _ftEqu.getTopEvent().getLabel();
         // The label row is written only for a non-null, non-empty label.
         if ((comment != null) && !comment.isEmpty()) {
            writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_COMMENT"), comment);
         }

         writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_PROBABILITY"),
               getStringProbability(getTopProbability()));
      }

      @Override
      protected void writeContentScribe (SrbInputStream scribe) throws IOException {
         writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_NAME"), _ftEqu.getTopEvent()
               .getName());

         String comment = _ftEqu.getTopEvent().getLabel();
         if ((comment != null) && !comment.isEmpty()) {
            // In Scribe the label is not written as a key/value row; it is framed by "@@" markers,
            // passed to exportScribeComment and closed with a newline and a ".br" break.
            scribe.concat("@@");
            exportScribeComment(scribe, comment, "\n.br \n@@");
            scribe.concat("\n");
            scribe.concat(".br \n");
         }

         writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_PROBABILITY"),
               getStringProbability(getTopProbability()));
      }

      /**
       * Formates the probability of the top.
       * @param prb Probability of the top.
       * @return The probability formated.
       */
      protected String getStringProbability (double prb) {
         // NaN and exactly -1.0 both print as "-". Because getTopProbability passes negative
         // values through unchanged, a top probability of -1.0 stays "-", but any other negative
         // value is printed as a number.
         if (Double.isNaN(prb) || (prb == -1.0)) {
            return "-";
         }

         StringBuilder buffer = new StringBuilder();
         buffer.append(dtos(prb));
         TypeProbability typePr = _ftEqu.getComputeParameters().getType();
         // NONE adds nothing after the number, ARP1 and ARP2 add the label and the average
         // attribute as "p (label (attr))", and every other type adds "p (label)".
         switch (typePr) {
         case NONE:
            break;
         case ARP1:
         case ARP2:
            buffer.append(" (").append(typePr.getLabel());
            buffer.append(" (").append(_ftEqu.getComputeParameters().getAverageAttribute());
            buffer.append("))");
            break;
         default:
            buffer.append(" (").append(typePr.getLabel()).append(")");
         }
         return buffer.toString();
      }

      /**
       * Returns the probability of the top of the Fault Tree.
       * @return The probability of the top.
       */
      protected double getTopProbability () {
         // NaN and negative values are returned untouched so that getStringProbability can detect
         // them.
         double result = _ftEqu.getTopEvent().getProbability();
         if (Double.isNaN(result)) {
            return result;
         }
         if (result < 0) {
            return result;
         }
         // Under the one-hour option the probability is divided by the duration and multiplied by
         // 3600. The average flight duration is preferred, and the phase time is used when it is
         // NaN. For example, 1e-6 over a duration of 7200 gives 5e-7. If both durations are NaN,
         // the value is returned unscaled.
         if (_ftEqu.getComputeParameters().isOneHourOption()) {
            double time = _ftEqu.getComputeParameters().getFlightDuration();
            if (Double.isNaN(time) ) {
               time = _ftEqu.getComputeParameters().getTime();
            }
            if (!Double.isNaN(time)) {
               return (result / time) * 3600.0;
            }
         }
         return result;
      }
   }

   /**
    * Section giving the flight phase duration.
    */
   class SectFlyPhase extends ExpSection {
      public SectFlyPhase () {
         super();
      }

      @Override
      public String getTitle () {
         return ResMsgVoc.getString("VOC_FLIGHT_PHASE");
      }

      @Override
      protected void writeContentDocbook (DBKOutput output) throws IOException {
         StringBuilder buffer = new StringBuilder();
         // Docbook shows the phase time, as the Scribe output does.
         buffer.append(DlgPanelTime.formatMissionTime(_ftEqu.getComputeParameters().getTime()));
         if (_ftEqu.getComputeParameters().isOneHourOption()) {
            buffer.append(ResMsgArbor.getString("KEY_0837")); // ONE HOUR OPTION
         }
         writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_DURATION"), buffer.toString());
         // This row is written with an empty value, unlike the single-space value used for the
         // same key in ExpFTComputeParameters.
         writeDBKSimpleParamKey(output, ResMsgArbor.getString("KEY_0413"), "");
      }

      @Override
      protected void writeContentScribe (SrbInputStream scribe) throws IOException {
         StringBuilder buffer = new StringBuilder();
         // The phase time is shown as a formatted mission time, as in the Docbook output.
         buffer.append(DlgPanelTime.formatMissionTime(_ftEqu.getComputeParameters().getTime()));
         if (_ftEqu.getComputeParameters().isOneHourOption()) {
            buffer.append(ResMsgArbor.getString("KEY_0837")); // ONE HOUR OPTION
         }
         writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_DURATION"), buffer.toString());
         writeSRBSimpleParamKey(scribe, ResMsgArbor.getString("KEY_0413"), "");
      }
   }

   /**
    * Section giving the average flight duration.
    */
   class SectAverageFly extends ExpSection {
      public SectAverageFly () {
         super();
      }

      @Override
      public String getTitle () {
         return ResMsgObj.getString("DLG_AVERAGEFLIGHT_EXPORT");
      }

      @Override
      protected void writeContentDocbook (DBKOutput output) throws IOException {
         // This section is added only under the one-hour option, and it shows the flight duration
         // that getTopProbability prefers for its rescaling.
         writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_DURATION"),
               DlgPanelTime.formatMissionTime(_ftEqu.getComputeParameters().getFlightDuration()));
      }

      @Override
      protected void writeContentScribe (SrbInputStream scribe) throws IOException {
         writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_DURATION"),
               DlgPanelTime.formatMissionTime(_ftEqu.getComputeParameters().getFlightDuration()));
      }
   }
}
