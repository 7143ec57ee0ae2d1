package com.ralrolin.cecilia.core.swing.other;

import java.awt.Component;
import java.util.StringTokenizer;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Affiche au plus un nombre fixé de lignes du texte de la cellule, suivies de « ... » s'il y en a davantage.
 */
public class LimitedTableCellRenderer extends DefaultTableCellRenderer {

	int _nbrLine;

	public LimitedTableCellRenderer() {
		this(5);
	}

	/**
	 * Attention le nombre de ligne est respecté si la largeur de la colonne est suffisante
	 * @param nbrLine nombre maximal de lignes affichées
	 */
	public LimitedTableCellRenderer(int nbrLine) {
		_nbrLine = nbrLine;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		String text=null;
		StringBuilder sb=new StringBuilder();
		String strValue = value == null ? "" : value.toString().trim();
		if (strValue.isEmpty()) {
			setText("");
			setToolTipText(null);
			
		} else {
			StringTokenizer st = new StringTokenizer(strValue, "\n");
			sb.append("<html>");

			int i = 0;
			while (st.hasMoreTokens()) {
				if (i > 0) {
					sb.append("<br/>");
				}
				// At the line after the last allowed one, the text built so far is frozen with
				// "..."; later lines still go into sb but are ignored. For example, with 5 lines
				// allowed and 7 given, five lines plus "..." are shown.
				if (i == _nbrLine) {
					text=sb.toString()+"...</html>";
				}
				sb.append(st.nextToken());
				i++;
			}
			sb.append("</html>");
			// No truncation occurred, so the full text is shown.
			if(text==null)
				text=sb.toString();
			setText(text);
		}
		return this;
	}
}
