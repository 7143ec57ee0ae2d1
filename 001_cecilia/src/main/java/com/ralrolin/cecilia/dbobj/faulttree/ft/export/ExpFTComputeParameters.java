/*
 * Writes the compute parameters of a fault tree equation as a section, once as Docbook and once as
 * Scribe, through the same sequence of key/value rows. Both writers read the parameters from the
 * equation at call time, so they reflect its current state rather than its state at construction.
 * Each writes two key-only rows, then the time, then the probability type, then the average flight
 * rows, which appear only when a flight duration is set. The two methods mirror each other step
 * for step, so a change to one normally needs the same change in the other.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTComputeParameters;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;

import java.io.IOException;

/**
 * List of the parameters used for the Fault Tree calculation.
 */
public class ExpFTComputeParameters extends ExpSection {

   /**
    * Equation whose compute parameters are read on each write; nothing is cached here.
    */
   FTEquation _ftEqu;

   /**
    * Creates an export of the compute parameters.
    * 
    * @param ftEqu Fault Tree equation.
    */
   public ExpFTComputeParameters (FTEquation ftEqu) {
      super();
      _ftEqu = ftEqu;
   }

   @Override
   public String getTitle () {
      return ResMsgVoc.getString("VOC_PARAMETERS");
   }

   @Override
   protected void writeContentDocbook (DBKOutput output) throws IOException {
      FTComputeParameters params = _ftEqu.getComputeParameters();

      // These two rows carry a single space as their value, so only their keys carry content.
      writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_FLIGHT_PHASE"), " ");
      writeDBKSimpleParamKey(output, ResMsgArbor.getString("KEY_0413"), " ");
      // The time is formatted by formatHMS, and the KEY_0837 text is appended with no separator
      // when the one-hour option is set.
      writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_TIME"),
            ResMsgArbor.formatHMS(params.getTime())
                  + (params.isOneHourOption() ? ResMsgArbor.getString("KEY_0837") : ""));

      // The average attribute goes in parentheses after the type label: label "X" with attribute
      // "A" gives "X (A)", and a null attribute leaves the label alone.
      writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_TYPE"),
            params.getType().getLabel()
                  + (params.getAverageAttribute() != null ? " (" + params.getAverageAttribute()
                        + ")" : ""));

      double averageDuration = params.getFlightDuration();
      // NaN marks an unset flight duration; in that case both average flight rows are skipped.
      if (!Double.isNaN(averageDuration)) {
         writeDBKSimpleParamKey(output, ResMsgObj.getString("DLG_AVERAGEFLIGHT_LABEL"), " ");
         writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_DURATION"),
               ResMsgArbor.formatHMS(averageDuration));
      }
   }

   @Override
   protected void writeContentScribe (SrbInputStream scribe) throws IOException {
      // Same rows in the same order as writeContentDocbook, written through the Scribe helpers
      // instead.
      FTComputeParameters params = _ftEqu.getComputeParameters();

      writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_FLIGHT_PHASE"), " ");
      writeSRBSimpleParamKey(scribe, ResMsgArbor.getString("KEY_0413"), " ");
      writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_TIME"),
            ResMsgArbor.formatHMS(params.getTime())
                  + (params.isOneHourOption() ? ResMsgArbor.getString("KEY_0837") : ""));

      writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_TYPE"),
            params.getType().getLabel()
                  + (params.getAverageAttribute() != null ? " (" + params.getAverageAttribute()
                        + ")" : ""));

      double averageDuration = params.getFlightDuration();
      if (!Double.isNaN(averageDuration)) {
         writeSRBSimpleParamKey(scribe, ResMsgObj.getString("DLG_AVERAGEFLIGHT_LABEL"), " ");
         writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_DURATION"),
               ResMsgArbor.formatHMS(averageDuration));
      }
   }
}
