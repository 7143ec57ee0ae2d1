/*
 * Shows per-order results in a `JTable`: `Number` cells use the order renderer and `Double` cells
 * use a probability renderer built on the shared `ArborRenderer`. A `JTableTransfertHandler` calls
 * `convertToString` when cells are turned into text, so that text goes through the same
 * probability conversion.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.core.swing.table.JTableTransfertHandler;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class MCSOrdersTable extends JTable implements JTableTransfertHandler.HelperConvert
{
  /**
   * Shared with the probability cell renderer so that the displayed and the converted values use
   * the same conversion.
   */
  ArborRenderer _renderer;

  public MCSOrdersTable(TableModel model, ArborRenderer renderer)
  {
    super(model);
    _renderer = renderer;
    setTransferHandler(new JTableTransfertHandler());

    setPreferredScrollableViewportSize(new Dimension(150,150));
    setDefaultRenderer(Number.class, new MCSTableCellRendererOrder());
    setDefaultRenderer(Double.class, new MCSTableCellRendererProbability(renderer));
  }

  @Override public String convertToString(Object obj, int row, int col)
  {
    if(obj == null)
      return "";
    // NaN becomes `-`; other doubles are passed through `convertProbability` before being turned
    // into text.
    if(obj instanceof Double)
    {
      double dvalue = ((Double) obj).doubleValue();
      if(Double.isNaN(dvalue))
        return "-";
      return Double.toString(_renderer.convertProbability(dvalue));
    }
    return obj.toString();
  }
}
