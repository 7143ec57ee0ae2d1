/*
 * Shows a review dialog for an import before it is applied. The constructor builds only the frame:
 * a header with counters, a filter combo and navigation and selection buttons above an empty
 * scroll pane. The folder table is built lazily by create() on the first setVisible call.
 * Subclasses supply the table and the filter, navigation and selected-folder hooks, which the
 * header controls call. All parts read and change the shared MapImport, and verifyParameters gates
 * the dialog on its counts and on locking the local folders.
 */
package com.ralrolin.cecilia.io.imports.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.io.imports.MapImport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public abstract class DlgImportAbstract extends JDialogCecilia {

	/**
	 * Shared import state read for the counters and changed by doSelectChoice; subclasses read
	 * per-folder choices from it.
	 */
	protected MapImport _mapImport;
	/**
	 * Set once by create() so the counters, filter and table are prepared only on the first
	 * setVisible call.
	 */
	boolean _bCreate = false;
	JScrollPane _scrollPanel;
	/**
	 * Assigned only in create(), after the header exists, and repainted by doSelectChoice.
	 */
	private JComponent _ctrlTable;
	JLabel _lblError;
	JLabel _lblImport;
	JLabel _lblConflict;
	JComboBox _ctrlFilterConflict;
	JButton _ctrlNavNext;
	JButton _ctrlNavPrev;
	JButton _ctrlSelectLocal;
	JButton _ctrlSelectImport;
	
	/**
	 * Column indexes shared by the renderer and editor switches here and by subclass table models;
	 * a model must lay out its columns in this order for the icons to match.
	 */
	protected static final int COL_FOLDER = 0;
	protected static final int COL_ERROR = 1;
	protected static final int COL_IMPORT = 2;
	protected static final int COL_LOCAL = 3;
	protected static final int COL_MSG = 4;

	

	/**
	 * createHeader and createFooter are called from this constructor, so subclass overrides run
	 * before subclass field initialisers. The table is deferred to create().
	 */
	public DlgImportAbstract(Window owner, MapImport mapImport) {
		super(owner);

		_mapImport = mapImport;
		_scrollPanel = new JScrollPane();
		_scrollPanel.setPreferredSize(new Dimension(600, 400));
		_scrollPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(createHeader(), BorderLayout.NORTH);
		centerPanel.add(_scrollPanel, BorderLayout.CENTER);
		Component footer = createFooter();
		if (footer != null)
			centerPanel.add(footer, BorderLayout.SOUTH);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		getContentPane().add(createButPanel(), BorderLayout.SOUTH);
		pack();
	}

	@Override
	protected boolean verifyParameters() {
		// Nothing is marked for import, so the dialog shows an error and refuses.
		if (_mapImport.getNbrImport() == 0) {
			JOptionPane.showMessageDialog(JOptionCecilia
					.getTopContainerOf(this), ResMsgObj
					.getString("ERR_IMPORT_NOIMPORT"), getTitle(),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Errors are present, but the user may go on. Only YES continues, because JOptionPane's
		// YES_OPTION and OK_OPTION share the value 0.
		if (_mapImport.getNbrError() > 0) {
			int result = JOptionPane.showConfirmDialog(JOptionCecilia
					.getTopContainerOf(this), ResMsgObj
					.getString("ERR_IMPORT_ERROR"), getTitle(),
					JOptionPane.YES_NO_OPTION);
			if (result != JOptionPane.OK_OPTION)
				return false;
		}

		// Clearing the errors first means entry 0 read below comes from the lock attempt, not from
		// earlier checks.
		_mapImport.getErrors().clear();
		if (!_mapImport.lockLocalFolders()) {
			// The first error is shown only when withWarnning() is true, and its type code doubles
			// as the JOptionPane message type. Either way a failed lock refuses the dialog.
			if (_mapImport.withWarnning()) {
				@SuppressWarnings("unchecked")
				GeneralError<DBFolder> error = _mapImport
						.getErrors().get(0);
				StringBuilder sb = new StringBuilder();
				JOptionPane.showMessageDialog(JOptionCecilia
						.getTopContainerOf(this), sb.append(error.getMsg())
						.append(" : ").append(error.getSource().getRefPath())
						.toString(), getTitle(),
						error.getType().getCode());
			}
			return false;
		}
		return true;
	}

	@Override
	public void setVisible(boolean b) {
		// The first call builds the dialog content even when b is false; later calls go straight
		// to the superclass.
		if (!_bCreate)
			create();
		super.setVisible(b);
	}

	/**
	 * synchronized together with the re-check of _bCreate keeps init() and createTreeTable from
	 * running twice.
	 */
	private synchronized void create() {
		if (_bCreate)
			return;

		_bCreate = true;
		// The superclass hook runs before the counters get real values and before the table
		// exists.
		init();
		_lblError.setText(ResMsgObj.msgFormat(
				"LBL_IMPORT_NBR_ERROR", _mapImport.getNbrError()));
		_lblImport.setText(ResMsgObj.msgFormat(
				"LBL_IMPORT_NBR_IMPORT", _mapImport.getNbrImport()));
		_lblConflict.setText(ResMsgObj.msgFormat(
				"LBL_IMPORT_NBR_CONFLICT", _mapImport
						.getNbrConflict(), _mapImport.getNbrTrueConflict()));

		// The initial filter prefers errors, then true conflicts, else all. Selecting the item
		// fires the combo's ActionListener, so changeFilter runs here, before _ctrlTable is
		// created.
		if (_mapImport.getNbrError() > 0) {
			_ctrlFilterConflict.setSelectedItem(FilterChoice.ERRORS);
		} else if (_mapImport.getNbrTrueConflict() > 0) {
			_ctrlFilterConflict.setSelectedItem(FilterChoice.TRUECONFLICTS);
		} else {
			_ctrlFilterConflict.setSelectedItem(FilterChoice.ALL);
		}

		// Built last, after the counters and the filter are set.
		_ctrlTable = createTreeTable();
		_scrollPanel.setViewportView(_ctrlTable);
	}

	/**
	 * Filter options in combo order. Labels are resolved from resources when the enum is first
	 * loaded and are shown by the combo's renderer instead of the constant names.
	 */
	protected enum FilterChoice {
		ERRORS(ResMsgObj.getString("LBL_IMPORT_CHOICE_ERRORS")),
		TRUECONFLICTS(ResMsgObj
				.getString("LBL_IMPORT_CHOICE_TRUECONFLICTS")), CONFLICTS(
				ResMsgObj.getString("LBL_IMPORT_CHOICE_CONFLICTS")), ALL(
				ResMsgObj.getString("LBL_IMPORT_CHOICE_ALL"));

		String _lbl;

		FilterChoice(String lbl) {
			this._lbl = lbl;
		}

		String getLabel() {
			return _lbl;
		}
	}

	/**
	 * Subclass hook; returning null means the constructor adds no south panel.
	 */
	protected Component createFooter() {
		return null;
	}

	/**
	 * Counters start at zero here and get real values in create(). The one-row GridBag holds the
	 * error and import counts, a spacer, the conflict count, the filter label and combo, a second
	 * spacer, then next/previous and import/local buttons. Only the two spacers have weightx 1, so
	 * they share any extra width.
	 */
	protected Component createHeader() {
		this._lblError = new JLabel(ResMsgObj.msgFormat(
				"LBL_IMPORT_NBR_ERROR", 0));
		this._lblImport = new JLabel(ResMsgObj.msgFormat(
				"LBL_IMPORT_NBR_IMPORT", 0));
		this._lblConflict = new JLabel(ResMsgObj.msgFormat(
				"LBL_IMPORT_NBR_CONFLICT", 0, 0));

		this._ctrlFilterConflict = new JComboBox(FilterChoice.values());
		_ctrlFilterConflict.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeFilter();
			}

		});
		_ctrlFilterConflict.setRenderer(new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList<?> list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index,
						isSelected, cellHasFocus);
				// Shows the resource label for a FilterChoice; any other value keeps the default
				// text.
				if (value instanceof FilterChoice)
					setText((((FilterChoice) value).getLabel()));
				return this;
			}
		});
		this._ctrlNavNext = new JButton(ResIcoCore.getImageIcon("BUT_DOWN"));
		_ctrlNavNext.setToolTipText(ResMsgObj
				.getString("LBL_IMPORT_TOOLTIP_NAV_NEXT"));
		_ctrlNavNext.setMargin(new Insets(1, 1, 1, 1));
		_ctrlNavNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				goNext();
			}
		});
		this._ctrlNavPrev = new JButton(ResIcoCore.getImageIcon("BUT_UP"));
		_ctrlNavPrev.setToolTipText(ResMsgObj
				.getString("LBL_IMPORT_TOOLTIP_NAV_PREVIOUS"));
		_ctrlNavPrev.setMargin(new Insets(1, 1, 1, 1));
		_ctrlNavPrev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				goPrev();
			}
		});
		this._ctrlSelectImport = new JButton(ResIcoCore
				.getImageIcon("IE_IMPORT"));
		_ctrlSelectImport.setToolTipText(ResMsgObj
				.getString("LBL_IMPORT_TOOLTIP_SELECT_IMPORT"));
		_ctrlSelectImport.setMargin(new Insets(1, 1, 1, 1));
		_ctrlSelectImport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// true applies the import side to the selected folders, and the local button below
				// passes false.
				doSelectChoice(true);
			}
		});
		this._ctrlSelectLocal = new JButton(ResIcoCore.getImageIcon("LOCAL"));
		_ctrlSelectLocal.setToolTipText(ResMsgObj
				.getString("LBL_IMPORT_TOOLTIP_SELECT_LOCAL"));
		_ctrlSelectLocal.setMargin(new Insets(1, 1, 1, 1));
		_ctrlSelectLocal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSelectChoice(false);
			}
		});

		JPanel header = new JPanel(new GridBagLayout());
		int idx = 0;
		header.add(_lblError, new GridBagConstraints(idx++, 0, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		header.add(_lblImport, new GridBagConstraints(idx++, 0, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		header.add(new JLabel(""), new GridBagConstraints(idx++, 0, 1, 1, 1, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		header.add(_lblConflict, new GridBagConstraints(idx++, 0, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		header.add(new JLabel("Filter"), new GridBagConstraints(idx++, 0, 1, 1,
				0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		header.add(_ctrlFilterConflict, new GridBagConstraints(idx++, 0, 1, 1,
				0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));

		header.add(new JLabel(""), new GridBagConstraints(idx++, 0, 1, 1, 1, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		header.add(_ctrlNavNext, new GridBagConstraints(idx++, 0, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		header.add(_ctrlNavPrev, new GridBagConstraints(idx++, 0, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		header.add(_ctrlSelectImport, new GridBagConstraints(idx++, 0, 1, 1, 0,
				0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		header.add(_ctrlSelectLocal, new GridBagConstraints(idx++, 0, 1, 1, 0,
				0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));

		return header;
	}

	protected abstract JComponent createTreeTable();

	protected abstract void changeFilter();

	protected abstract void goNext();

	protected abstract void goPrev();

	protected abstract List<DBFolder> getSelectedFolders();

	/**
	 * Applies one side to the subclass's selected folders. It then refreshes the import counter,
	 * since the choice can change it, and repaints the table so its checkboxes are redrawn.
	 */
	private void doSelectChoice(boolean choiceImport) {

		List<DBFolder> selectFolders = getSelectedFolders();
		_mapImport.selectChoice(selectFolders, choiceImport);
		updateLabelImport();
		_ctrlTable.repaint();
	}

	
	/**
	 * Recomputes only the import count; the error and conflict counters keep the values set in
	 * create().
	 */
	protected void updateLabelImport() {
		_lblImport.setText(ResMsgObj.msgFormat(
				"LBL_IMPORT_NBR_IMPORT", _mapImport.getNbrImport()));
	}
	
	/**
	 * One 2-pixel border for renderer and editor checkboxes, so a cell keeps its size when editing
	 * starts.
	 */
	private static final Border noFocusBorder = new EmptyBorder(2, 2, 2, 2);

	/**
	 * Draws a boolean cell as an icon checkbox. The unselected icon is common to all columns, and
	 * the selected icon and tooltip depend on the column passed in; any other column gets only the
	 * unselected icon.
	 */
	protected class CheckImportRenderer extends JCheckBox implements
			TableCellRenderer { 

		public CheckImportRenderer(int col) {
			super();
			setHorizontalAlignment(CENTER);
			setBorderPainted(false);
			setBorder(noFocusBorder);
			setIcon(ResIcoCore.getImageIcon("UNSELECT_PI"));
			switch (col) {
			case COL_ERROR:
				setSelectedIcon(ResIcoCore.getImageIcon("ACCESS_NO"));
				break;
			case COL_IMPORT:
				setSelectedIcon(ResIcoCore.getImageIcon("IE_IMPORT"));
				setToolTipText(ResMsgObj
						.getString("LBL_IMPORT_TOOLTIP_SELECT_IMPORT"));
				break;
			case COL_LOCAL:
				setSelectedIcon(ResIcoCore.getImageIcon("LOCAL"));
				setToolTipText(ResMsgObj
						.getString("LBL_IMPORT_TOOLTIP_SELECT_LOCAL"));
				break;
			}
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) { 

			setForeground(table.getForeground());
			setBackground(table.getBackground());

			// null counts as unchecked; any other value must be a Boolean for the cast.
			setSelected((value != null && ((Boolean) value).booleanValue()));
			// Cells the model won't let the user edit are drawn disabled.
			setEnabled(table.isCellEditable(row, column));

			return this;
		}
	}

	/**
	 * Editor counterpart of the renderer with the same per-column icons and border, so a cell
	 * looks the same while edited. Tooltips are set only on the renderer.
	 */
	class CheckImportEditor extends DefaultCellEditor {
		public CheckImportEditor(JTable table, int col) {
			super(new JCheckBox());
			JCheckBox checkBox = (JCheckBox) getComponent();
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
			checkBox.setIcon(ResIcoCore.getImageIcon("UNSELECT_PI"));
			switch (col) {
			case COL_ERROR:
				checkBox.setSelectedIcon(ResIcoCore.getImageIcon("ACCESS_NO"));
				break;
			case COL_IMPORT:
				checkBox.setSelectedIcon(ResIcoCore.getImageIcon("IE_IMPORT"));
				break;
			case COL_LOCAL:
				checkBox.setSelectedIcon(ResIcoCore.getImageIcon("LOCAL"));
				break;
			}
			checkBox.setBorder(noFocusBorder);
			checkBox.setBackground(table.getBackground());
			checkBox.setForeground(table.getForeground());
		}
	}
}
