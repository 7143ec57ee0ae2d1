package com.ralrolin.cecilia.dbobj.fmea.ihm.dialog;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.fmea.Messages;
import com.ralrolin.cecilia.main.cecilia.CeciliaPlugable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Import of a tab separated text file into an FMEA table: the first line of the file names its
 * columns, each FMEA column is matched to a file column (preset on equal names), and the other
 * lines are the imported data.
 */
public class TabbedTextFileImportDlg extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * The logger is named after the package, not after the class.
	 */
	private static Logger _LOG = Logger.getLogger(TabbedTextFileImportDlg.class.getPackage().getName());

	/** Number of data lines shown in the preview */
	private static final int PREVIEW_LINES = 20;

	private final CeciliaPlugable _plugable;

	/** Columns of the file (first line) */
	private List<String> _fileColumns = new ArrayList<String>();
	/** Data lines, each a list of fields */
	private List<List<String>> _lines = new ArrayList<List<String>>();
	/** Columns of the FMEA that may receive data */
	private List<String> _columns = new ArrayList<String>();
	/** Reference columns (entity names) among them */
	private List<String> _referenceColumns = new ArrayList<String>();
	/** One combo per FMEA column: the matched file column, the first item being "none" */
	private final List<JComboBox<String>> _combos = new ArrayList<JComboBox<String>>();

	private final JCheckBox _ctrlSingleEntity = new JCheckBox(Messages.getString("TabbedTextFileImportDlg.0"));
	private final JPanel _matchPanel = new JPanel(new GridBagLayout());
	private final DefaultTableModel _previewModel = new DefaultTableModel();

	/**
	 * The flag starts true so that closing the window by its close box counts as a cancel. Only
	 * doOk sets it to false.
	 */
	private boolean _canceled = true;

	public TabbedTextFileImportDlg(Window owner, CeciliaPlugable plugable, boolean modal)
	{
		super(owner, Messages.getString("TabbedTextFileImportDlg.1"), modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		_plugable = plugable;
		make();
	}

	private void make()
	{
		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		_matchPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TabbedTextFileImportDlg.2")));
		JPanel north = new JPanel(new BorderLayout());
		north.add(new JScrollPane(_matchPanel), BorderLayout.CENTER);
		north.add(_ctrlSingleEntity, BorderLayout.SOUTH);
		content.add(north, BorderLayout.NORTH);

		JTable preview = new JTable(_previewModel);
		preview.setEnabled(false);
		JScrollPane scroll = new JScrollPane(preview);
		scroll.setBorder(BorderFactory.createTitledBorder(Messages.getString("TabbedTextFileImportDlg.3")));
		content.add(scroll, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(Messages.getString("TabbedTextFileImportDlg.4"));
		JButton cancel = new JButton(Messages.getString("TabbedTextFileImportDlg.5"));
		ok.addActionListener(e -> doOk());
		cancel.addActionListener(e -> {
			_canceled = true;
			setVisible(false);
		});
		buttons.add(ok);
		buttons.add(cancel);
		content.add(buttons, BorderLayout.SOUTH);

		setContentPane(content);
		setSize(700, 500);
	}

	/**
	 * Reads the file and prepares the matching of the columns.
	 *
	 * @param file the tab separated text file
	 * @param columns names of the FMEA columns that can be imported
	 * @param referenceColumns names of the reference (entity name) columns
	 * @param singleEntityDefinition true when the model has one entity definition only: each line
	 *        may then be imported as one entity
	 */
	public void setData(File file, List columns, List referenceColumns, boolean singleEntityDefinition)
	{
		// The raw lists are copied as lists of strings. A non-string element fails with a
		// ClassCastException where a column name is used as a String.
		_columns = new ArrayList<String>(columns);
		_referenceColumns = new ArrayList<String>(referenceColumns);
		try
		{
			readFile(file);
		}
		catch (IOException e)
		{
			_LOG.log(Level.SEVERE, "Cannot read " + file, e);
			// After a read error the dialog still works with no file columns. Every combo then
			// offers only "none", so OK is refused.
			_fileColumns = new ArrayList<String>();
			_lines = new ArrayList<List<String>>();
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getOwner()),
					Messages.msgFormat("TabbedTextFileImportDlg.9", file.getPath(), e.getMessage()), getTitle(), JOptionPane.ERROR_MESSAGE);
		}

		// The choice is cleared on each setData and can only be ticked for a model with one entity
		// definition.
		_ctrlSingleEntity.setEnabled(singleEntityDefinition);
		_ctrlSingleEntity.setSelected(false);

		// Preview of the file
		_previewModel.setColumnIdentifiers(_fileColumns.toArray());
		_previewModel.setRowCount(0);
		// The preview shows at most PREVIEW_LINES lines, but every line is returned by getLines.
		for (int i = 0; i < _lines.size() && i < PREVIEW_LINES; i++)
		{
			_previewModel.addRow(_lines.get(i).toArray());
		}

		// Matching: one combo per FMEA column
		_matchPanel.removeAll();
		_combos.clear();
		// Item 0 is "none", so combo index i + 1 stands for file column i, and getColumnMatch
		// subtracts 1.
		String[] choices = new String[_fileColumns.size() + 1];
		choices[0] = Messages.getString("TabbedTextFileImportDlg.6");
		for (int i = 0; i < _fileColumns.size(); i++)
		{
			choices[i + 1] = _fileColumns.get(i);
		}
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.anchor = GridBagConstraints.WEST;
		for (int i = 0; i < _columns.size(); i++)
		{
			String column = _columns.get(i);
			JComboBox<String> combo = new JComboBox<String>(choices);
			for (int j = 0; j < _fileColumns.size(); j++)
			{
				// Names are compared trimmed and ignoring case, and the first equal file column
				// wins: " Mode" presets the combo of "mode".
				if (_fileColumns.get(j).trim().equalsIgnoreCase(column.trim()))
				{
					combo.setSelectedIndex(j + 1);
					break;
				}
			}
			_combos.add(combo);
			gbc.gridy = i;
			gbc.gridx = 0;
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;
			// Reference columns are marked with a star.
			_matchPanel.add(new JLabel(_referenceColumns.contains(column) ? column + " *" : column), gbc);
			gbc.gridx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1;
			_matchPanel.add(combo, gbc);
		}
		_matchPanel.revalidate();
	}

	private void readFile(File file) throws IOException
	{
		_fileColumns = new ArrayList<String>();
		_lines = new ArrayList<List<String>>();
		// The file is decoded with the platform default charset.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.defaultCharset())))
		{
			String line;
			boolean first = true;
			while ((line = reader.readLine()) != null)
			{
				// Limit -1 keeps trailing empty fields, so "a\tb\t" gives ["a", "b", ""] and field
				// positions stay aligned with the columns. A line may still have fewer or more
				// fields than the header.
				List<String> fields = new ArrayList<String>(Arrays.asList(line.split("\t", -1)));
				// The first line is always the header, even when empty, and an empty file gives no
				// columns and no lines. Later empty lines are skipped, but a line made only of
				// tabs is kept.
				if (first)
				{
					_fileColumns = fields;
					first = false;
				}
				else if (!line.isEmpty())
				{
					_lines.add(fields);
				}
			}
		}
		_LOG.log(Level.FINE, "Tabbed file " + file + ": " + _fileColumns.size() + " columns, " + _lines.size() + " lines");
	}

	private void doOk()
	{
		Map<String, Integer> match = getColumnMatch();
		// OK is refused while no FMEA column is matched.
		if (match.isEmpty())
		{
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), Messages.getString("TabbedTextFileImportDlg.7"),
					getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Without a matched reference column, no entity can be named (unless one entity per line)
		if (!_ctrlSingleEntity.isSelected())
		{
			boolean withReference = false;
			for (String column : match.keySet())
			{
				// One matched reference column is enough.
				withReference |= _referenceColumns.contains(column);
			}
			if (!withReference)
			{
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), Messages.getString("TabbedTextFileImportDlg.8"),
						getTitle(), JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		_canceled = false;
		setVisible(false);
	}

	/** @return true when the dialog was closed without accepting the import */
	public boolean canceled()
	{
		return _canceled;
	}

	/** @return the data lines of the file (without the line of the column names), each a list of fields */
	public List getLines()
	{
		return _lines;
	}

	/** @return for each matched FMEA column, the index of its file column */
	public Map<String, Integer> getColumnMatch()
	{
		Map<String, Integer> match = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < _combos.size(); i++)
		{
			int index = _combos.get(i).getSelectedIndex();
			if (index > 0)
				match.put(_columns.get(i), index - 1);
		}
		return match;
	}

	/** @return true to create one entity per line (model with a single entity definition) */
	public boolean getImportEachLineAsSingleEntity()
	{
		// The enabled check makes the choice count only for a model with a single entity
		// definition.
		return _ctrlSingleEntity.isEnabled() && _ctrlSingleEntity.isSelected();
	}

	/** @return the plug-in manager of the application */
	public CeciliaPlugable getPlugable()
	{
		return _plugable;
	}
}
