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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Parameters of the MCS to dag treatment: the cut sets file read, the dag file written, the
 * number of cut sets per group and the separator of the generated gate names.
 */
public class MCS2DagParameters {

	/** Input (cut sets) file, may hold %{...} variables. */
	String _inputKey;
	/** Output (dag) file, may hold %{...} variables. */
	String _outputKey;
	/** Number of cut sets per intermediate gate. */
	int _groupSize;
	/** Separator of the generated gate names. */
	char _separator;

	/** Default parameters: the treated file in, the same name with ".dag" out. */
	public MCS2DagParameters() {
		// The variables stay unexpanded here; they are resolved where the parameters are used.
		_inputKey = "%{file}";
		_outputKey = "%{file}.dag";
		// The same defaults as the mcs2aralia unit: groups of 100 cuts, separator '.'.
		_groupSize = 100;
		_separator = '.';
	}

	/** Copy constructor. */
	public MCS2DagParameters(MCS2DagParameters src) {
		_inputKey = src._inputKey;
		_outputKey = src._outputKey;
		_groupSize = src._groupSize;
		_separator = src._separator;
	}

	public String getInput() {
		return _inputKey;
	}

	public String getOutput() {
		return _outputKey;
	}

	public int getSize() {
		return _groupSize;
	}

	public char getSeparator() {
		return _separator;
	}

	@Override
	public String toString() {
		// One line per parameter, each label from the message bundle.
		StringBuffer sb = new StringBuffer(128);
		sb.append(ResMCS.getString(ResMCS.DLG_MCS2DAG_INPUT)).append(" : ").append(_inputKey).append("\n");
		sb.append(ResMCS.getString(ResMCS.DLG_MCS2DAG_OUTPUT)).append(" : ").append(_outputKey).append("\n");
		sb.append(ResMCS.getString(ResMCS.DLG_MCS2DAG_OPT_SIZE)).append(" : ").append(_groupSize).append("\n");
		sb.append(ResMCS.getString(ResMCS.DLG_MCS2DAG_OPT_SEP)).append(" : ").append(_separator).append("\n");
		return sb.toString();
	}

	/** Dialog to modify the parameters. */
	class DlgChange extends JDialogCecilia {
		JTextField _ctrlInput;
		JTextField _ctrlOutput;
		MCS2DagOptionsPanel _ctrlOptions;

		/**
		 * Modal. The controls are built in the constructor, so change() can fill them right after
		 * creating the dialog.
		 */
		DlgChange(Window owner) {
			super(owner, true);
			init();
		}

		@Override
		protected void init() {
			super.init();
			JPanel files = new JPanel(new GridBagLayout());
			files.setBorder(BorderFactory.createTitledBorder(ResMCS.getString(ResMCS.DLG_MCS2DAG_FILES)));
			files.add(new JLabel(ResMCS.getString(ResMCS.DLG_MCS2DAG_INPUT)),
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			files.add(_ctrlInput = new JTextField(25),
				new GridBagConstraints(1, 0, 1, 1, 100, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			files.add(new JLabel(ResMCS.getString(ResMCS.DLG_MCS2DAG_OUTPUT)),
				new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			files.add(_ctrlOutput = new JTextField(25),
				new GridBagConstraints(1, 1, 1, 1, 100, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

			JPanel root = new JPanel(new BorderLayout());
			root.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			root.add(files, BorderLayout.NORTH);
			root.add(_ctrlOptions = new MCS2DagOptionsPanel(), BorderLayout.CENTER);
			root.add(createButPanel(), BorderLayout.SOUTH);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(root, BorderLayout.CENTER);
			setTitle(ResMCS.getString(ResMCS.TREAT_MCS2DAG_NAME));
			pack();
			setLocationRelativeTo(getOwner());
		}

		@Override
		protected boolean verifyParameters() {
			// Blanks alone count as an empty file name.
			if (_ctrlInput.getText().trim().isEmpty() || _ctrlOutput.getText().trim().isEmpty()) {
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
					ResMCS.getString(ResMCS.DLG_ERR_EMPTY_FILE), ResMCS.getString(ResMCS.PLUG_CMD_MCS2DAG_NAME), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The group size and the separator are checked by the options panel.
			return _ctrlOptions.verify();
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
		dlg._ctrlInput.setText(_inputKey);
		dlg._ctrlOutput.setText(_outputKey);
		dlg._ctrlOptions.setGroupSize(_groupSize);
		dlg._ctrlOptions.setSeparator(_separator);
		dlg.setVisible(true);

		// Cancel leaves every value as it was.
		if (dlg.getResult()) {
			// The text is kept trimmed, the same text that was checked for emptiness.
			_inputKey = dlg._ctrlInput.getText().trim();
			_outputKey = dlg._ctrlOutput.getText().trim();
			_groupSize = dlg._ctrlOptions.getGroupSize();
			_separator = dlg._ctrlOptions.getSeparator();
			return true;
		}
		return false;
	}

	/** Reader and writer of the parameters. */
	protected static IOParameters _instance = new MCS2DagParametersIO();

	/** @return the reader and writer of these parameters */
	public static IOParameters getIOParameters() {
		return _instance;
	}
}
