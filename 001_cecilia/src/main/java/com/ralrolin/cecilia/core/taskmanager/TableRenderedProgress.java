package com.ralrolin.cecilia.core.taskmanager;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * <p>Title: Pane d'affichage des taches</p>
 * <p>Description: afficheur de colonne par barre de progression.</p>
 */
public class TableRenderedProgress extends JProgressBar implements TableCellRenderer
{
    /**
     * Constructeur classique, zero à 100%
     */
	public TableRenderedProgress()
	{
		// Range 0..1000 gives tenth-of-percent steps for a 0..1 fraction.
		super(0, 1000);
	}

	/**
	 * Construction du composant.
	 * @param table table origine
	 * @param value valeur affichee
	 * @param isSelected ligne en selection
	 * @param hasFocus ligne avec marqueur
	 * @param row cle ligne
	 * @param column cle colonne
	 */
	@Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // One instance renders every cell, so each branch sets the text flag, the string and the
        // value.
        if (value instanceof Float)
        {
			float val = ((Float) value).floatValue();
			// -1 marks a task without progress: an empty bar with no text painted.
			if (val == -1.0f)
			{
				setStringPainted(false);
				setString(ResTask.getString(ResTask.MSG_NO_PROGRESS));
				setValue(0);
			}
			else
			{
				setStringPainted(true);
				// A null string makes the bar paint its percentage.
				setString(null);
				// Truncated, e.g. 0.4567 gives 456.
				setValue((int) (val * 1000));
			}
        }
        else
        {
			// Any other value, null included, shows a full bar with no text.
			setStringPainted(false);
			setString("<error>");
            setValue(1000);
        }
        return this;
    }
}
