package com.ralrolin.cecilia.core.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel to enter a duration in hours, minutes and seconds. The durations are in seconds.
 * An empty field stands for a value left unset (several different values for example).
 */
public class DlgPanelTime extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JTextField _ctrlHours   = new JTextField(4);
	private final JTextField _ctrlMinutes = new JTextField(2);
	private final JTextField _ctrlSeconds = new JTextField(2);
	private final JLabel     _lblHours    = new JLabel("h");
	private final JLabel     _lblMinutes  = new JLabel("min");
	private final JLabel     _lblSeconds  = new JLabel("s");

	public DlgPanelTime()
	{
		super(new GridBagLayout());
		_ctrlHours.setHorizontalAlignment(JTextField.RIGHT);
		_ctrlMinutes.setHorizontalAlignment(JTextField.RIGHT);
		_ctrlSeconds.setHorizontalAlignment(JTextField.RIGHT);
		// Hours take twice the extra width of minutes and seconds (weights 1.0, 0.5 and 0.5). The
		// labels keep their own size.
		add(_ctrlHours, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
		add(_lblHours, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		add(_ctrlMinutes, new GridBagConstraints(2, 0, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
		add(_lblMinutes, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		add(_ctrlSeconds, new GridBagConstraints(4, 0, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
		add(_lblSeconds, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * @param timeSec duration in seconds, null to empty the fields
	 */
	public void setComputeTime(Double timeSec)
	{
		// NaN is shown as empty fields, like null.
		if (timeSec == null || timeSec.isNaN())
		{
			setComputeTime(null, null, null);
			return;
		}
		// Rounded to whole seconds, e.g. 5400.4 gives 1 h, 30 min, 0 s. Java remainders keep the
		// sign, so -90 gives 0, -1, -30.
		long total = Math.round(timeSec.doubleValue());
		setComputeTime(Integer.valueOf((int) (total / 3600)), Integer.valueOf((int) ((total % 3600) / 60)),
			Integer.valueOf((int) (total % 60)));
	}

	/**
	 * @param hours hours, null for an empty field
	 * @param minutes minutes, null for an empty field
	 * @param seconds seconds, null for an empty field
	 */
	public void setComputeTime(Integer hours, Integer minutes, Integer seconds)
	{
		_ctrlHours.setText(hours == null ? "" : hours.toString());
		_ctrlMinutes.setText(minutes == null ? "" : minutes.toString());
		_ctrlSeconds.setText(seconds == null ? "" : seconds.toString());
	}

	/**
	 * @return the duration entered in seconds (an empty field counts for 0), null when every field
	 *         is empty or a field is not a number
	 */
	public Double getComputeTime()
	{
		String h = _ctrlHours.getText().trim();
		String m = _ctrlMinutes.getText().trim();
		String s = _ctrlSeconds.getText().trim();
		// All three empty means no value, which is distinct from a typed 0.
		if (h.isEmpty() && m.isEmpty() && s.isEmpty())
			return null;
		try
		{
			// Fields are limited neither to 0..59 nor to whole numbers: 1 h and 90 min give 9000
			// s. A negative entry is accepted here.
			double total = 0;
			if (!h.isEmpty())
				total += Double.parseDouble(h) * 3600.0;
			if (!m.isEmpty())
				total += Double.parseDouble(m) * 60.0;
			if (!s.isEmpty())
				total += Double.parseDouble(s);
			return Double.valueOf(total);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// JPanel does not pass the state on to its children, so each field and label is set too.
		super.setEnabled(enabled);
		_ctrlHours.setEnabled(enabled);
		_ctrlMinutes.setEnabled(enabled);
		_ctrlSeconds.setEnabled(enabled);
		_lblHours.setEnabled(enabled);
		_lblMinutes.setEnabled(enabled);
		_lblSeconds.setEnabled(enabled);
	}

	/**
	 * Text of a duration, for example "1 h 30 min 0 s".
	 * @param timeSec duration in seconds
	 * @return the text
	 */
	public static String formatMissionTime(double timeSec)
	{
		// NaN and infinities have no split into parts and print as Java writes them.
		if (Double.isNaN(timeSec) || Double.isInfinite(timeSec))
			return String.valueOf(timeSec);
		// E.g. 59.6 rounds to 60 and prints "1 min 0 s". 3600 prints "1 h 0 min 0 s" and 45 prints
		// "45 s". Minutes are shown whenever hours are.
		long total = Math.round(timeSec);
		long h = total / 3600;
		long m = (total % 3600) / 60;
		long s = total % 60;
		StringBuilder sb = new StringBuilder();
		if (h != 0)
			sb.append(h).append(" h ");
		if (h != 0 || m != 0)
			sb.append(m).append(" min ");
		sb.append(s).append(" s");
		return sb.toString();
	}
}
