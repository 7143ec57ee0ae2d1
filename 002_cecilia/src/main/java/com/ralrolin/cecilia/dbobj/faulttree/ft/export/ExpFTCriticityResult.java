/*
 * Turns a criticity computation result into a four-column export table, and wraps it in a section
 * that also prints the equation's criticity level. The table comes either from a ready model, or
 * from an equation: the code finds its MCS abstract compute entry, reads the result file, and
 * takes the reference values from the current criterion. If any of those steps finds nothing, the
 * table stays unexportable, reports zero rows and columns, and has no column names.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CApplInit;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.export.ExpTable;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.dbobj.faulttree.TreeInfoCompute;
import com.ralrolin.cecilia.dbobj.faulttree.criticity.CriticityResult;
import com.ralrolin.cecilia.dbobj.faulttree.criticity.CriticityResultTableModel;
import com.ralrolin.cecilia.dbobj.faulttree.criticity.ListCriticityGenerateCmd;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.project.CriticityCriterion;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * <P>
 * Exporting the result of the criticity computation.<BR>
 */
public class ExpFTCriticityResult extends ExpTable
{
  private CriticityResultTableModel _tableModel;
  /**
   * Set to true only once a table model exists; ExpFTCriticityResultSection checks it before
   * adding the table.
   */
  private boolean _canBeExported = false;

  public ExpFTCriticityResult(CriticityResultTableModel tableModel)
  {
    _tableModel = tableModel;
    _canBeExported = true;
  }

  public ExpFTCriticityResult(FTEquation ftEqu, DoubleFormat formatter)
  {
    Map<String, TreeInfoCompute> treeComputes = ftEqu.getInfoComputes();

    if (treeComputes == null)
      return; // No MCS cmd

    StringBuilder sb = new StringBuilder();
    sb.append("MCS");
    sb.append(".Abstract");
    sb.append('.');

    TreeInfoCompute infoCmpt = null;
    // Keys are matched on the prefix "MCS.Abstract."; when several entries match, the last one met
    // in the map's iteration order wins.
    for (Map.Entry<String, TreeInfoCompute> entry : treeComputes.entrySet())
    {
      String key = entry.getKey();
      if (key.startsWith(sb.toString()))
      {
        infoCmpt = entry.getValue();
      }
    }
    if (infoCmpt == null)
      return;

    File file = infoCmpt.getInputFiles().get("result.abstract");
    // Stops when there is no result.abstract file and the CRC.Xml.equals parameter reads as true;
    // Boolean.valueOf gives false for a missing parameter.
    if (file == null && Boolean.valueOf(infoCmpt.getParameters().get("CRC.Xml.equals")))
      return;

    CriticityResult result = ListCriticityGenerateCmd.readCriticityResultFromFile(file);
    if (!result.isAComputeCriticity())
    {
      // problem for criticity computing 
      return;
    }

    CeciliaAppl appl = (CeciliaAppl)CApplInit.getInstance();
    final CriticityCriterion crit = ftEqu.getCurrentCriterion(appl);
    
    // Rows 0 to 3 of the criticity value column come from the current criterion: probability,
    // order, latent LSR and evident LSR. Any further row has no value.
    _tableModel = new CriticityResultTableModel(result, formatter)
    {
      @Override
      protected Number getValueCriticity(int row)
      {
        switch (row)
        {
        case 0:
          return crit.getProbability();
        case 1:
          return crit.getOrder();
        case 2:
          return crit.getLSRLatent();
        case 3:
          return crit.getLSREvident();
        default:
          return null;
        }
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
    return _tableModel == null ? 0 : _tableModel.getColumnCount();
  }

  @Override
  protected String getColumnName(int col)
  {
    return _tableModel == null ? null : _tableModel.getColumnName(col);
  }

  @Override
  protected int getRowCount()
  {
    return _tableModel == null ? 0 : _tableModel.getRowCount();
  }

  /**
   * Takes the column before the row, the reverse of the model's getValueAt. Column 1 formats
   * Doubles with the model's renderer. Column 2 is decided by its text: without a dot it is shown
   * as is, with a dot and no parenthesis it is formatted as a probability, and with a parenthesis
   * it goes through convertLatentInformations. Columns 0, 3 and any others use String.valueOf.
   */
  private String getValueAt(int col, int row)
  {
    Object valueAt = _tableModel.getValueAt(row, col);
    switch (col)
    {
    case 0:
    case 3:
      return String.valueOf(valueAt);
    case 1:
      if (valueAt instanceof Double)
      {
        return _tableModel.getRenderer().format((Double)valueAt);
      }
      else
      {
        return String.valueOf(valueAt);
      }
    case 2:
      String valueStr = String.valueOf(valueAt);
      if (!valueStr.contains("."))
      {
        return valueStr;
      }
      else if (!valueStr.contains("("))
      {
        return _tableModel.getRenderer().formatProbability((Double)valueAt);
      }
      else
      {
        return CriticityResultTableModel.convertLatentInformations(valueStr, _tableModel.getRenderer());
      }
    default:
      return String.valueOf(valueAt);
    }

  }

  @Override
  protected void writeDocbookEntryAt(DBKOutput output, int col, int row) throws IOException
  {
    output.write(getValueAt(col, row), true);
  }

  @Override
  protected void exportToScribeEntryAt(StringBuilder buffer, int col, int row, int idx)
  {
    buffer.append(getValueAt(col, row));
  }
  
  /**
   * Widths are 10, 10, 10 and 5 for the four columns; any other column falls back to the inherited
   * width.
   */
  @Override
  protected int getColumnWidth(int col)
  {
    switch (col)
    {
    case 0:
      return 10;
    case 1:
      return 10;
    case 2:
      return 10;
    case 3:
      return 5;
    default:
      return super.getColumnWidth(col);
    }
  }

  //=============================================
  /**
   * <P>
   * Exporting the result of the criticity computation.<BR>
   */
  public static class ExpFTCriticityResultSection extends ExpSection
  {
    private final FTEquation _ftEquation;

    public ExpFTCriticityResultSection(FTEquation ftEqu, DoubleFormat formatter)
    {
      _ftEquation = ftEqu;
      
      // Create the table to export the result of the criticity:
      ExpFTCriticityResult expCrits = new ExpFTCriticityResult(_ftEquation, formatter);
      // A table that failed to build is left out, so the section then holds only the criticity
      // level line.
      if (expCrits.canBeExported())
      {
        add(expCrits);        
      }
    }

    @Override
    public String getTitle()
    {
      return ResMsgVoc.getString("VOC_CRITICITY"); // "Criticité"
    }

    @Override
    public void writeContentScribe(SrbInputStream scribe ) throws IOException
    {
      // The criticity level line is written before the child table that super writes; the DocBook
      // writer below keeps the same order.
      writeSRBSimpleParamKey(scribe,ResMsgVoc.getString("VOC_CRITICITY"),_ftEquation.getCriticityLevel());
      super.writeContentScribe(scribe);
      
    }

    @Override
    protected void writeContentDocbook(DBKOutput output) throws IOException
    {
      writeDBKSimpleParamKey(output,ResMsgVoc.getString("VOC_CRITICITY"),_ftEquation.getCriticityLevel());
      super.writeContentDocbook(output);
    }
  }

}
