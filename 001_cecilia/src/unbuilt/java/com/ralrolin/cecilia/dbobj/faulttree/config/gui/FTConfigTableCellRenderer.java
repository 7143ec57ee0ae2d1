/*
 * Renders an FTConfig cell as an HTML summary: one line per active DSF giving its path and FRB or
 * subtree mode, then the active CCF paths after a label. The visible text is cut after five DSF
 * lines while the tooltip keeps the full summary, and the row height is scaled by the config's
 * getHeigth.
 */
package com.ralrolin.cecilia.dbobj.faulttree.config.gui;

import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.config.FTConfig;

import java.awt.Component;
import java.awt.EventQueue;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Affiche la fiche d'une config en HTML : une ligne par DSF active, puis la
 * liste des CCF actives. Le tooltip contient le texte complet.
 */
@SuppressWarnings("serial")
public class FTConfigTableCellRenderer extends DefaultTableCellRenderer {

	public FTConfigTableCellRenderer() {
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, Object value, boolean isSelected,
			boolean hasFocus, final int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// Values that are not configs keep the default rendering.
		if (!(value instanceof FTConfig))
			return this;

		final FTConfig cfg = (FTConfig) value;
		String text = null;
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		int i = 0;
		for (FTConfig.DSFConfigItem dsfCfg : cfg.getDSFItemsView()) {
			// A DSF counts as active when enabled or FRB-only.
			if (dsfCfg.isEnable() || dsfCfg.isOnlyFRB()) {
				if (i > 0) {
				  sb.append("<br/>");
				}
				// Le texte affiché est tronqué après 5 DSF
				if (i == 5) {
					// The snapshot is taken before the sixth DSF is written, so the visible text
					// holds five entries, a line break and an ellipsis; later DSFs and all CCFs
					// appear only in the tooltip.
					text = sb.toString() + "...</html>";
				}
				sb.append(ResMsgArbor.getString("CFG_DLG_DSF")).append("[");
				sb.append(dsfCfg.getDBFolder().getRefPath()).append("] ");
				sb.append(ResMsgArbor.getString((dsfCfg.isFRB() ? "CFG_DLG_DSF_FRB" : "CFG_DLG_DSF_SUBTREE")));
				i++;
			}
		}

		int j = 0;
		for (FTConfig.CCFConfigItem ccfCfg : cfg.getCCFItems()) {
			if (!ccfCfg.isEnable()) {
				continue;
			}

			if (j == 0) {
				if (i > 0) {
				  sb.append("<br/>");
				}
				sb.append(ResMsgArbor.getString("CFG_DLG_CCF")).append(" : ");
			}else{
				// Breaking the line before every third following path puts three CCF paths per
				// line, e.g. the fourth path starts a new line.
				if(j % 3 == 0){
					sb.append(",<br/>");
				}else{
					sb.append(", ");
				}
			}
			sb.append(ccfCfg.getDBFolder().getRefPath());
			j++;
		}

		// With nothing active the cell is blank and no tooltip is set.
		if (i == 0 && j == 0) {
			sb = new StringBuilder();
		}else{
			sb.append("</html>");
		}

		if (text == null) {
			text = sb.toString();
		}
	
		setText(text);
		if(sb.length()==0){
		  setToolTipText(null);
		}else{
		  setToolTipText(sb.toString());
		}
	  
		// The new row height is applied later on the event queue, not during rendering; the
		// comparison avoids queuing a change when the height is already right.
		final int newHeight = cfg.getHeigth() * table.getRowHeight();
		if (table.getRowHeight(row) != newHeight) {
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					table.setRowHeight(row, newHeight);
				}
			});
		}

		return this;
	}

}
