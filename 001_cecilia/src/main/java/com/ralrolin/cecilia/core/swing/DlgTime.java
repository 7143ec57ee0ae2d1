package com.ralrolin.cecilia.core.swing;

import com.ralrolin.cecilia.core.ResMsgVoc;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Modal dialog asking for a duration (in seconds) with a {@link DlgPanelTime}.
 */
public class DlgTime extends JDialog
{
	private static final long serialVersionUID = 1L;

	private final DlgPanelTime _ctrlTime = new DlgPanelTime();
	private boolean _result = false;
	private double _time;

	/**
	 * @param owner owner window
	 * @param title title of the dialog
	 * @param label text above the duration
	 * @param defaultTimeSec duration shown at first, in seconds
	 */
	public DlgTime(Window owner, String title, String label, double defaultTimeSec)
	{
		// Application modal: setVisible(true) blocks until OK or Cancel hides the dialog.
		// getResult and getTime are read after that.
		super(owner, title, ModalityType.APPLICATION_MODAL);
		// Kept so getTime returns the default when the dialog is cancelled or closed.
		_time = defaultTimeSec;
		_ctrlTime.setComputeTime(Double.valueOf(defaultTimeSec));

		JPanel root = new JPanel(new BorderLayout(5, 5));
		root.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		root.add(new JLabel(label), BorderLayout.NORTH);
		root.add(_ctrlTime, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(ResMsgVoc.getString("VOC_OK"));
		JButton cancel = new JButton(ResMsgVoc.getString("VOC_CANCEL"));
		ok.addActionListener(e -> validateTime());
		cancel.addActionListener(e -> {
			_result = false;
			setVisible(false);
		});
		buttons.add(ok);
		buttons.add(cancel);
		root.add(buttons, BorderLayout.SOUTH);

		setContentPane(root);
		// Enter in a field runs the OK check.
		getRootPane().setDefaultButton(ok);
		pack();
	}

	private void validateTime()
	{
		Double time = _ctrlTime.getComputeTime();
		// An empty, unreadable or negative duration keeps the dialog open after the error message.
		if (time == null || time.doubleValue() < 0)
		{
			JOptionPane.showMessageDialog(this, ResMsgVoc.getString("VOC_ERROR"), getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		_time = time.doubleValue();
		_result = true;
		setVisible(false);
	}

	/**
	 * @return true when the user validated the duration
	 */
	public boolean getResult()
	{
		return _result;
	}

	/**
	 * @return the duration entered, in seconds
	 */
	public double getTime()
	{
		return _time;
	}
}
