/*
 * Builds the variable-list export of a fault tree, with sections chosen from the book's
 * preferences. It adds an optional Analysis section, then configurations, a variable recap
 * filtered by the Events.OnlyIntern option, and the field sections. Both write methods write
 * nothing when no root book is found.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.export;

import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.pref.FTVariableListPrintPreferencies;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;
import com.ralrolin.cecilia.lib.util.format.DoubleFormatPerHour;

import java.io.IOException;
import java.util.logging.Logger;

/**
 *  <P>
 *  Export the variable of a FT tree, with an ExpFTAnalysis section.<BR>
 */
public class ExpFTListVariables51 extends ExpFTListVariables
{
    private static  Logger _LOG = Logger.getLogger(ExpFTListVariables51.class.getPackage().getName());

  
    
    /**
     * @param book Book used for exportation
     */
    public ExpFTListVariables51(ExpBook book, FTEquation ftEqu)
      {
        // Sections are added by prepare after the parent constructor runs, since prepare reads
        // _ftEqu.
        super(book, ftEqu, false);
        prepare(book);
      }
    
    private void prepare(ExpBook book)
      {
      
        // Create the field corresponding to the book content :
        PrefFieldsCategory prefs = readPreferencies(book);
        
        PrefFieldBoolean pref = prefs.getPref("Content.QAnalysis");
        GeneralTextPreferencies textPref = (GeneralTextPreferencies) book.getPreferencies().getOptions(GeneralTextPreferencies.PREF_KEY);
        FTVariableListPrintPreferencies printPref = (FTVariableListPrintPreferencies) book.getPreferencies().getOptions(FTVariableListPrintPreferencies.PREF_KEY);
        boolean onlyInternal = printPref.getPref("Events.OnlyIntern").isSelected();
        
        // A missing Content.QAnalysis preference counts as selected, so the Analysis section is
        // included by default.
        if ( pref == null || pref.isSelected()) {
          DoubleFormat doubleFormat = textPref.getDoubleFormat();
          // With the one-hour option, the number format is wrapped in DoubleFormatPerHour with the
          // time divided by 3600, e.g. 5400 gives 1.5. The time is the flight duration, or the
          // compute time when that is NaN, the same fallback as the top-event scaling in
          // ExpFTAnalysis. If both are NaN, the plain format is kept.
          if (_ftEqu.getComputeParameters().isOneHourOption())
          {
            double time = _ftEqu.getComputeParameters().getFlightDuration();
            if (Double.isNaN(time))
              time = _ftEqu.getComputeParameters().getTime();
            if (!Double.isNaN(time)) 
            {
              doubleFormat = new DoubleFormatPerHour(doubleFormat, time / 3600.0);
            }
          }
          add(new ExpFTAnalysis(_ftEqu, doubleFormat));
        }
        
        add(new ExpFTConfigs(_ftEqu.getConfigs()));
        add(new ExpFTListVariablesRecap(_ftEqu, onlyInternal));
        addFieldSections(book, _ftEqu);
      }
    
    /**
     * Writing with Docbook technology
     * It will write on output what is it necessary
     * @param output Output stream
     */
    @Override
    public void writeDocbook(DBKOutput output) throws IOException
      {
        ExpBook book = getBook();
        // Without a root book, a severe message is logged and nothing is written.
        if (book == null)
        {
          _LOG.severe("Don't find root book for exportation");
          return;
        }
        super.writeDocbook(output);
      }

  /**
   * Writing with Scribe technology.
   * @param scribe Scribe stream
   */
  @Override
  public void writeScribe(SrbInputStream scribe) throws IOException
    {
      ExpBook book = getBook();
      // Same guard as writeDocbook, applied to Scribe output.
      if (book == null)
      {
        _LOG.severe("Don't find root book for exportation");
        return;
      }
      super.writeScribe(scribe);
    }   

    
  }
