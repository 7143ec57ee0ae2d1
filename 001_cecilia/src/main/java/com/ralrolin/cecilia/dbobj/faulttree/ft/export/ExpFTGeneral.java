/*
 * Adds fault-tree details to the general export section, whose base content is built from the
 * equation's DB folder. After the inherited content, it writes the top event's name under the root
 * label and, when known, its probability, in both the DocBook and the Scribe outputs.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpGeneral;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;

import java.io.IOException;

public class ExpFTGeneral  extends ExpGeneral
{
  FTEquation _ftEqu;
  
  public ExpFTGeneral(FTEquation ftEqu)
  {
    super(ftEqu.getDBFolder());
    _ftEqu = ftEqu;
  }

  @Override
  protected void writeContentDocbook(DBKOutput output) throws IOException
  {
    super.writeContentDocbook(output);
    writeDBKSimpleParamKey(output, ResMsgArbor.getString("VOC_ROOT"), _ftEqu.getTopEvent().getName());
    // A NaN probability means the value is not known, so the entry is left out. Otherwise it is
    // written with String.valueOf, for example 1.0E-4.
    if ( ! Double.isNaN(_ftEqu.getTopEvent().getProbability()))
      writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_PROBABILITY"), String.valueOf(_ftEqu.getTopEvent().getProbability()));
  }
  
  @Override
  protected void writeContentScribe(SrbInputStream scribe) throws IOException
  {
    super.writeContentScribe(scribe);
    writeSRBSimpleParamKey(scribe, ResMsgArbor.getString("VOC_ROOT"), _ftEqu.getTopEvent().getName());
    if ( ! Double.isNaN(_ftEqu.getTopEvent().getProbability()))
      writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_PROBABILITY"), String.valueOf(_ftEqu.getTopEvent().getProbability()));
  }
  
}
