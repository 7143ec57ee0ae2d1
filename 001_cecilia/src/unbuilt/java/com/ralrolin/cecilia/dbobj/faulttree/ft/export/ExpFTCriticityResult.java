/*
 * Exports a criticity result table for a fault tree, along with a section that wraps it. The table
 * takes its cells, column names and counts from a CriticityResultTableModel, which is either
 * passed in or built from the equation's computed results. If any building step stops early, no
 * model is created and canBeExported stays false. The wrapping section then leaves the table out
 * and only writes the equation's criticity level before its inherited content.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CApplInit;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.export.ExpTable;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.dbobj.faulttree.TreeInfoCompute;
import com.ralrolin.cecilia.dbobj.faulttree.criticity.CriticityResultTableModel;
import com.ralrolin.cecilia.dbobj.faulttree.criticity.ListCriticityGenerateCmd;
import com.ralrolin.cecilia.dbobj.faulttree.criticity.ListCriticityUtility;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.project.CriticityCriterion;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class ExpFTCriticityResult extends ExpTable
{
  private CriticityResultTableModel _tableModel;

  /**
   * This is set true only once a table model exists. The count and name methods also accept a null
   * model and then report no columns and no rows.
   */
  private boolean _canBeExported = false;
  
  public ExpFTCriticityResult( CriticityResultTableModel tableModel)
  {
    _tableModel = tableModel;
    _canBeExported = true;
  }
  
  /**
   * Create the ExpTable when needed (not only when writing).
   * @param ftEqu
   * @param formatter
   */
  public ExpFTCriticityResult(FTEquation ftEqu, final DoubleFormat formatter)
  {
    // Each early return below leaves _tableModel null and _canBeExported false.
    Map<String,TreeInfoCompute> treeComputes = ftEqu.getInfoComputes();
    
    if (treeComputes == null)
    {
      return;
    }
    // The key prefix is "MCS.Abstract.". When several entries match, the last one met in the map's
    // iteration order is used.
    StringBuilder sb = new StringBuilder();
    sb.append("MCS");
    sb.append(".Abstract");
    sb.append('.');
    TreeInfoCompute infoCmpt = null;
    for( Map.Entry<String,TreeInfoCompute> entry : treeComputes.entrySet())
    {
      String key = entry.getKey();
      if ( key.startsWith(sb.toString()))
      {
        infoCmpt = entry.getValue();
      }
    }
    if (infoCmpt == null)
    {
      return;
    }
    final File file = (File) infoCmpt.getInputFiles().get("result.abstract");
    // Building stops when no result.abstract file is recorded and the CRC.Xml.equals parameter
    // parses as true. Boolean.valueOf gives false for a missing parameter.
    if (file == null && Boolean.valueOf((String) infoCmpt.getParameters().get("CRC.Xml.equals")))
    {
      return;
    }
    
    final ListCriticityUtility.CriticityResult result = ListCriticityGenerateCmd.readCriticityResultFromFile(file);
    // Only a result that was computed as a criticity produces a table.
    if ( ! result.isAComputeCriticity())
    {
      return;
    }
    CeciliaAppl appl = (CeciliaAppl) CApplInit.getInstance();
    final CriticityCriterion crit = ftEqu.getCurrentCriterion(appl);
    // The criticity column takes its values from the current criterion, not from the result. Rows
    // 0 to 3 give probability, order, getLSRLatent and getLSREvident, and any other row gets null.
    _tableModel = new CriticityResultTableModel(result, formatter)
    {
      @Override
      protected String getValueCriticity(int row)
      {
        switch (row)
        {
          case 0: return _formatter.format(crit.getProbability());
          case 1: return Integer.toString(crit.getOrder());
          case 2: return _formatter.format(crit.getLSRLatent());
          case 3: return _formatter.format(crit.getLSREvident());
        }
        return null;
      }
    };
    _canBeExported = true;
  }
  
  public final boolean canBeExported()
  {
    return _canBeExported;
  }
  
  @Override
  protected int getColumnCount()
  {
    return _tableModel == null?0:_tableModel.getColumnCount();
  }
  
  @Override
  protected String getColumnName(int col)
  {
    return _tableModel == null?null:_tableModel.getColumnName(col);
  }
  
  @Override
  protected int getRowCount()
  {
    return _tableModel == null?0:_tableModel.getRowCount();
  }
  
  @Override
  protected void writeDocbookEntryAt(DBKOutput output, int col, int row) throws IOException
  {
    // String.valueOf writes a null cell value as the text "null".
    output.write( String.valueOf(_tableModel.getValueAt(row,col)), true);
  }
  
  @Override
  protected void exportToScribeEntryAt(StringBuilder buffer, int col, int row, int idx)
  {
    buffer.append(_tableModel.getValueAt(row,col));
  }
  
  @Override
  protected int getColumnWidth(int col)
  {
    switch (col)
    {
      case 0: return 10;
      case 1: return 10;
      case 2: return 10;
      case 3: return 5;
    }
    return super.getColumnWidth(col);
  }
  
  public static class ExpFTCriticityResultSection
  extends ExpSection
  {
    private final FTEquation _ftEquation;
    
    /**
     * The table is built right away and added only when it can be exported.
     */
    public ExpFTCriticityResultSection( FTEquation ftEqu, DoubleFormat formatter)
    {
      _ftEquation = ftEqu;

      ExpFTCriticityResult expCrits = new ExpFTCriticityResult(_ftEquation, formatter);
      if (expCrits.canBeExported())
        add(expCrits);
    }
    
    @Override
    public String getTitle()
    {
      return ResMsgVoc.getString("VOC_CRITICITY");
    }
    
    @Override
    public void writeContentScribe(SrbInputStream scribe) throws IOException
    {
      // The criticity level is written ahead of the inherited section content.
      writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_CRITICITY"), _ftEquation.getCriticityLevel());
      super.writeContentScribe(scribe);
    }
    
    @Override
    protected void writeContentDocbook(DBKOutput output) throws IOException
    {
      writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_CRITICITY"), _ftEquation.getCriticityLevel());
      super.writeContentDocbook(output);
    }
  }
}
