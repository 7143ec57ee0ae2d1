/*
 * Renders an FTConfig table cell as HTML listing the DSF items that are enabled or only-FRB, each
 * with its reference path and an FRB or subtree label, followed by the enabled CCF folder paths.
 * The complete HTML also becomes the tooltip. When a sixth DSF line appears, the cell itself shows
 * only the first five lines and then "...". It also resizes the row to the config's height times
 * the table's base row height, deferring that change to the event queue.
 */
package com.ralrolin.cecilia.dbobj.faulttree.config.gui;

import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.config.FTConfig;

import java.awt.Component;
import java.awt.EventQueue;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class FTConfigTableCellRenderer extends DefaultTableCellRenderer
{
    public FTConfigTableCellRenderer()
    {
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(final JTable table, Object value/*config (FTConfig)*/, boolean isSelected, boolean hasFocus, final int row, int column)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // A value that is not an FTConfig keeps the default renderer's text, and the row height is
        // left untouched.
        if(value instanceof FTConfig config)
        {
            StringBuilder sb = new StringBuilder();
            String text = null;

            sb.append("<html>");

            int i = 0;

            for(FTConfig.DSFConfigItem dsfCfg : config.getDSFItemsView())
            {
                // An item is listed if it is enabled or only-FRB, and i counts the listed lines,
                // so i also decides where line breaks go.
                if(dsfCfg.isEnable() || dsfCfg.isOnlyFRB())
                {
                    if(i > 0)
                    {
                        sb.append("<br/>");
                    }
                    // When the sixth item is reached, the five lines already built plus a break
                    // and "..." are frozen as the cell text. Later DSF items and all CCF paths
                    // then appear only in the tooltip.
                    if(i == 5)
                    {
                        text = sb.toString() + "...</html>";
                    }

                    sb.append(ResMsgArbor.getString("CFG_DLG_DSF")).append("[");

                    sb.append(dsfCfg.getDBFolder().getRefPath()).append("] ");
                    sb.append(ResMsgArbor.getString(dsfCfg.isFRB() ? "CFG_DLG_DSF_FRB" : "CFG_DLG_DSF_SUBTREE"));

                    i++;
                }
            }

            int j = 0;

            // CCF paths are joined after a single label, separated by commas, with a break after
            // every third path; paths A to E give "label : A, B, C,<br/>D, E".
            for(FTConfig.CCFConfigItem ccfCfg : config.getCCFItems())
            {
                if(!ccfCfg.isEnable())
                {
                    continue;
                }

                if(j == 0)
                {
                    if(i > 0)
                    {
                        sb.append("<br/>");
                    }

                    sb.append(ResMsgArbor.getString("CFG_DLG_CCF")).append(" : ");
                }
                else if(j % 3 == 0)
                {
                    sb.append(",<br/>");
                }
                else
                {
                    sb.append(", ");
                }
                sb.append(ccfCfg.getDBFolder().getRefPath());

                j++;
            }

            // If nothing was listed, the builder is emptied so the cell text is blank and the
            // tooltip is removed below.
            if(i == 0 && j == 0)
            {
                sb = new StringBuilder();
            }
            else
            {
                sb.append("</html>");
            }

            // Montre au max 5 lignes si depassement tronque et place "..." pour indique la suite
            if(text == null)
            {
                text = sb.toString();
            }
            setText(text);

            if(sb.length() == 0)
            {
                setToolTipText(null);
            }
            else
            {
                setToolTipText(sb.toString());
            }

            // For example, a config height of 3 with a base row height of 16 gives a row height of
            // 48 pixels.
            final int newHeigth = config.getHeigth() * table.getRowHeight();

            if(table.getRowHeight(row) != newHeigth)
            {
                // Ce test évite une boucle : setRowHeight rappelle le renderer
                EventQueue.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        table.setRowHeight(row, newHeigth);
                    }
                });
            }
        }

        return this;
    }
}
