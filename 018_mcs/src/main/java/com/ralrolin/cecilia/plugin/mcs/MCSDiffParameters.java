package com.ralrolin.cecilia.plugin.mcs;

import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Parameters of the MCS comparison treatment: the two cut sets files compared, whether the
 * differences are traced to the log, and whether a difference makes the script fail.
 */
public class MCSDiffParameters {

	/** First cut sets file, may hold %{...} variables. */
	String _src1FileKey;
	/** Second cut sets file, may hold %{...} variables. */
	String _src2FileKey;
	/** Trace the differences into the log. */
	boolean _trace;
	/** Fail when the files differ. */
	boolean _failure;

	/** Default parameters: the treated file against a reference file beside it. */
	public MCSDiffParameters() {
		// Both names may hold variables, resolved where the comparison runs.
		_src1FileKey = "%{file}";
		_src2FileKey = "%{file}.ref";
		_trace = true;
		// By default the differences are traced, but they do not make the script fail.
		_failure = false;
	}

	/** Copy constructor. */
	public MCSDiffParameters(MCSDiffParameters src) {
		_src1FileKey = src._src1FileKey;
		_src2FileKey = src._src2FileKey;
		_trace = src._trace;
		_failure = src._failure;
	}

	public String getSrc1File() {
		return _src1FileKey;
	}

	public String getSrc2File() {
		return _src2FileKey;
	}

	public boolean getTrace() {
		return _trace;
	}

	public boolean getFailure() {
		return _failure;
	}

	@Override
	public String toString() {
		// Only the two files are shown; the trace and failure flags are not.
		StringBuffer sb = new StringBuffer(128);
		sb.append(ResMCS.getString(ResMCS.DLG_MCSDIFF_FILE1)).append(" : ").append(_src1FileKey).append("\n");
		sb.append(ResMCS.getString(ResMCS.DLG_MCSDIFF_FILE2)).append(" : ").append(_src2FileKey).append("\n");
		return sb.toString();
	}

	/** Dialog to modify the parameters. */
	class DlgChange extends JDialogCecilia {
		JTextField _ctrlFile1;
		JTextField _ctrlFile2;
		JCheckBox _ctrlTrace;
		JCheckBox _ctrlFailure;

		DlgChange(Window owner) {
			// Modal. The controls are built here, so change() can fill them right after
			// construction.
			super(owner, true);
			init();
		}

		@Override
		protected void init() {
			super.init();
			JPanel files = new JPanel(new GridBagLayout());
			files.setBorder(BorderFactory.createTitledBorder(ResMCS.getString(ResMCS.DLG_MCSDIFF_FILES)));
			files.add(new JLabel(ResMCS.getString(ResMCS.DLG_MCSDIFF_FILE1)),
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			files.add(_ctrlFile1 = new JTextField(25),
				new GridBagConstraints(1, 0, 1, 1, 100, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			files.add(new JLabel(ResMCS.getString(ResMCS.DLG_MCSDIFF_FILE2)),
				new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			files.add(_ctrlFile2 = new JTextField(25),
				new GridBagConstraints(1, 1, 1, 1, 100, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			// The check boxes span both columns, under the labels and the fields.
			files.add(_ctrlTrace = new JCheckBox(ResMCS.getString(ResMCS.DLG_MCSDIFF_TRACE)),
				new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			files.add(_ctrlFailure = new JCheckBox(ResMCS.getString(ResMCS.DLG_MCSDIFF_FAILURE)),
				new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

			JPanel root = new JPanel(new BorderLayout());
			root.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			root.add(files, BorderLayout.CENTER);
			root.add(createButPanel(), BorderLayout.SOUTH);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(root, BorderLayout.CENTER);
			setTitle(ResMCS.getString(ResMCS.TREAT_DIFF_NAME));
			pack();
			setLocationRelativeTo(getOwner());
		}

		@Override
		protected boolean verifyParameters() {
			// Blanks alone count as an empty file name.
			if (_ctrlFile1.getText().trim().isEmpty() || _ctrlFile2.getText().trim().isEmpty()) {
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
					ResMCS.getString(ResMCS.DLG_ERR_EMPTY_FILE), ResMCS.getString(ResMCS.PLUG_CMD_MCSDIFF_NAME), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The two check boxes need no check.
			return true;
		}
	}

	/**
	 * Shows the dialog and keeps the values when OK is pressed.
	 * @param launcher the current services
	 * @return <code>true</code> when OK was pressed
	 */
	public boolean change(PluginManager launcher) {
		Window win = launcher.getWindow();
		// When the plugin window sits inside another window, the outer one owns the dialog.
		if (win != null && SwingUtilities.getWindowAncestor(win) != null)
			win = SwingUtilities.getWindowAncestor(win);

		DlgChange dlg = new DlgChange(win);
		// Filled before setVisible, which blocks until the modal dialog closes.
		dlg._ctrlFile1.setText(_src1FileKey);
		dlg._ctrlFile2.setText(_src2FileKey);
		dlg._ctrlTrace.setSelected(_trace);
		dlg._ctrlFailure.setSelected(_failure);
		dlg.setVisible(true);

		// Cancel leaves every value as it was.
		if (dlg.getResult()) {
			// Names are stored trimmed.
			_src1FileKey = dlg._ctrlFile1.getText().trim();
			_src2FileKey = dlg._ctrlFile2.getText().trim();
			_trace = dlg._ctrlTrace.isSelected();
			_failure = dlg._ctrlFailure.isSelected();
			return true;
		}
		return false;
	}

	/** Reader and writer of the parameters. */
	protected static IOParameters _instance = new MCSDiffParametersIO();

	/** @return the reader and writer of these parameters */
	public static IOParameters getIOParameters() {
		return _instance;
	}
}
