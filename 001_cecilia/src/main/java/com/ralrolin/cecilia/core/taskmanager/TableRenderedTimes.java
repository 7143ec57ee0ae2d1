package com.ralrolin.cecilia.core.taskmanager;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * <p>Title: Pane d'affichage des taches</p>
 * <p>Description: afficheur des colonne de temps au format HH:MM:SS..</p>
 */
public class TableRenderedTimes extends DefaultTableCellRenderer
{
	static NumberFormat			_nf	= new DecimalFormat("00");	// format d'ecriture
	/**
	 * Construction du composant.
	 */
	public TableRenderedTimes()
	{
		super();
		setHorizontalAlignment(SwingConstants.RIGHT);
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
		// Sets the selection colours and the default text. Values that are not Long keep that
		// text.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof Long)
		{
			setText(convertTime(((Long) value).longValue()));
		}
		return this;
	}

	/**
	 * Milliseconds to "[days - ]HH:MM:SS", with sub-second parts dropped. Leading zero units are
	 * left out until the first non-zero one, e.g. 2500 gives "02", 62500 gives "01:02", and
	 * 10243662500 gives "118 - 13:27:42".
	 */
	static String convertTime(long t)
	{
		long				sec, min, hrs, jr;
		boolean				add;
		StringBuffer		sb;

		sec = t / 1000;
		min = sec / 60;
		hrs = min / 60;
		jr = hrs / 24;
		hrs %= 24;
		min %= 60;
		sec %= 60;
		add = false;
		sb = new StringBuffer(10);
		if (jr > 0)
			add = sb.append(jr).append(" - ") != null;
		if (add || hrs > 0)
			add = sb.append(_nf.format(hrs)).append(":") != null;
		if (add || min > 0)
			add = sb.append(_nf.format(min)).append(":") != null;
		// Seconds are always written; 0 gives "00".
		sb.append(_nf.format(sec));
		return sb.toString();
	}

	/**
	 * Prints sample conversions together with the step-by-step division of one value.
	 */
	public static void main(String[] args)
	{
		System.out.println(convertTime(2500));
		System.out.println(convertTime(62500));
		System.out.println(convertTime(3662500));
		System.out.println(convertTime(10243662500L));
		long t = 10243662500L;
		System.out.println(t);
		System.out.println("" + (t /= 1000) + " => " + (t % 60));
		System.out.println("" + (t /= 60)+ " => " + (t % 60));
		System.out.println("" + (t /= 60)+ " => " + (t % 24));
		System.out.println("" + (t /= 24));
		System.out.println(convertTime(10000243662500L));
	}
}
