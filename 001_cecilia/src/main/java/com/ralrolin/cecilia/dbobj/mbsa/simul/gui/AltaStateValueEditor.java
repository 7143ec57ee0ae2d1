/*
 * Lets the user edit a simulation variable's state value from a table cell through a modal dialog
 * rather than in place. When the table starts an edit, getTableCellEditorComponent loads the row's
 * variable domain and current value into one shared dialog, places it under the cell and returns
 * the renderer; shouldSelectCell then shows the dialog. The inner editor shows a combo box for
 * enumerated domains and a text field otherwise, and verify checks the entry against the domain.
 * OK and Cancel hide the dialog and notify the registered CellEditorListeners, and the table then
 * reads the new value through getCellEditorValue.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.stepper.SimStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewDomain;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewRoot;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.mbsa.simul.ResMsgSimul;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * The same instance is both the cell renderer and the cell editor, so the editor hands back its
 * own renderer component while the dialog does the editing.
 */
public class AltaStateValueEditor extends TableRendererVarValue implements TableCellEditor {
	/**
	 * Created on the first edit with the first table's window as owner, then reused for every
	 * later edit; it stays null until then.
	 */
	ValueDialog _dlg = null;
	
	/**
	 * Holds exactly one of its two input widgets at a time; _enumSelect records which one is
	 * currently added.
	 */
	class ValueEditor extends JPanel {
		JComboBox	_enumValue = new JComboBox();
		JTextField	_infinityValue;
		boolean		_enumSelect;

		ViewDomain	_domain;
		String		_currentValue;
		
		ValueEditor() {
			_enumValue.setEditable(false);
			_infinityValue = new JTextField(10);
			_enumSelect = false;
			add(_infinityValue);
		}
		/**
		 * Toggles blindly, so refresh calls it only when the widget on show does not match the
		 * domain kind.
		 */
		private void switchEditor() {
			if (_enumSelect) {
				remove(_enumValue);
				add(_infinityValue);
			} else {
				remove(_infinityValue);
				add(_enumValue);
			}
			_enumSelect = !_enumSelect;
		}
		/**
		 * Must run before verify, since verify reads _domain and _currentValue set here; the combo
		 * is refilled from the domain's children on every call.
		 */
		public void refresh(ViewDomain domain, String value) {
			_domain = domain;
			_currentValue = value;
			if (_domain.isEnum()) {
				_enumValue.removeAllItems();
				for (int i = 0; i < _domain.getChildCount(); i++) 
					_enumValue.addItem(_domain.getChildAt(i).toString());
				_enumValue.setSelectedItem(value);
				if (!_enumSelect)
					switchEditor();
			} else {
				_infinityValue.setText(_currentValue);
				if (_enumSelect)
					switchEditor();
			}
		}

		/**
		 * @return null si le formatage n'est pas correct
		 *         si c'est différent de la valeur courante,
		 *         retourne la chaine représentant la nouvelle
		 *         valeur.
		 */
		public String verify() {
			// For an enum, returns null both when the selection is unchanged and when the domain
			// rejects it, so callers must compare the selection themselves to tell the two apart.
			if (_domain.isEnum()) {
				Object select = _enumValue.getSelectedItem();
				if (_currentValue.equals(select))
					return null;
				String strValue = select.toString();
				if (_domain.verifyValue(strValue) == null) {
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgSimul.msgFormat("ERR_STATE_DOMAIN",
																												strValue,
																												_domain.toString())); 
					return null;
				}
				return strValue;
			}
			// Text input is trimmed first, so " 3 " is checked and returned as "3".
			String strValue = _infinityValue.getText();
			strValue = strValue.trim();
			if (_domain.verifyValue(strValue) == null) {
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgSimul.msgFormat("ERR_STATE_DOMAIN",
																			strValue,
																			_domain.toString())); 
				return null;
			}
			return strValue;
		}
	}
	/**
	 * Built once per editor and reused; it is modal, so shouldSelectCell's setVisible(true) blocks
	 * until OK or Cancel hides it.
	 */
	class ValueDialog extends JDialogCecilia {
		ValueEditor _editor;
		JLabel		_variable;

		ValueDialog(Window win) { super(win); init(); }
		@Override
		protected void init() {
			super.init();
			this.setTitle(ResMsgSimul.getString("DLG_STATE_CHANGE"));
			getContentPane().setLayout(new BorderLayout());
			_variable = new JLabel("Variable");
			_variable.setAlignmentX(Component.CENTER_ALIGNMENT); // Centré h. sur l'éditeur
			_variable.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			getContentPane().add(_variable, BorderLayout.NORTH);
			_editor = new ValueEditor();
			getContentPane().add(_editor, BorderLayout.CENTER);
			JPanel panel = new JPanel();
			AbstractAction _actionOK = new AbstractAction(ResMsgVoc.getString("VOC_OK")) {
				@Override
				public void actionPerformed(ActionEvent evt) {
					// The dialog closes and listeners are told when verify gives a non-null value or
					// the enum selection is unchanged (verify then gives null without a message);
					// otherwise it stays open after the error message.
					String value = _editor.verify();
					if (value != null || (_editor._enumSelect && _editor._currentValue.equals(_editor._enumValue.getSelectedItem()))) {
						setVisible(false);
						fireEditionStopped();
					}
				}
			};
			panel.add(new JButton(_actionOK));
			// The same OK action also runs from the dialog's enter key binding, and Cancel below
			// from its cancel binding.
			this.putAction("CECILIA_ENTER", _actionOK);
			AbstractAction actionESC  = new AbstractAction(ResMsgVoc.getString("VOC_CANCEL")) {
				@Override
				public void actionPerformed(ActionEvent evt) {
					setVisible(false);
					fireEditionCanceled();
				}
			};
			panel.add(new JButton(actionESC));
			this.putAction("CECILIA_CANCEL", actionESC);
			getContentPane().add(panel, BorderLayout.SOUTH);
			pack();
			setModal(true);
			// Closing the window counts as a cancel for the listeners.
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					fireEditionCanceled();
				}
			});
		}
	}
	
	/**
	 * Shows the value in italics only while the cell is both selected and focused; the editor path
	 * always passes hasFocus true, so an edited cell is italic.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, 
												   Object value, 
												   boolean isSelected, 
												   boolean hasFocus, 
												   int row, 
												   int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,column);
		setFont(isSelected && hasFocus ? _italicFont : _plainFont);
		return this;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		if (_dlg == null) {
			Window win = SwingUtilities.getWindowAncestor(table);
			_dlg = new ValueDialog(win);
		}
		// The table model must answer column -1 with the row's ViewVariable and column -2 with its
		// SimStepper, or these casts fail.
		ViewVariable var = (ViewVariable) table.getValueAt(row, -1); 
		SimStepper stepper = (SimStepper) table.getValueAt(row, -2); 
		ViewRoot root = stepper.getRoot();
		// The domain is fetched while the root's domain flag is on, and the flag is turned back
		// off right after the editor has been filled.
		root.setWithDomain(true);
		ViewDomain domain = var.getDomain(root);
		_dlg._editor.refresh(domain, var.getSValue());
		root.setWithDomain(false);
		_dlg._variable.setText(var.getFinalName());
		_dlg.pack();
		Dimension tSize = table.getSize();
		Dimension dSize = _dlg.getSize(); 
		Rectangle rect = table.getCellRect(row, column, false);
		// Centres the dialog horizontally over the table and puts its top just below the edited
		// cell, in table coordinates before conversion to screen.
		Point pt = new Point((tSize.width-dSize.width)/2, rect.y+rect.height);
		SwingUtilities.convertPointToScreen(pt, table);
		Dimension size = _dlg.getSize();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Shifts the dialog back inside the screen's right and bottom edges: a 300-wide dialog at
		// x 1800 on a 1920-wide screen moves left by 180 to x 1620.
		if (pt.x+size.width > screen.width)
			pt.x -= pt.x+size.width-screen.width;
		if (pt.y+size.height > screen.height)
			pt.y -= pt.y+size.height-screen.height;
		_dlg.setLocation(pt);
		return getTableCellRendererComponent(table, value, isSelected, true, row, column);
	}

	/**
	 * Assumes the dialog exists, which holds once getTableCellEditorComponent has run.
	 */
	@Override
	public void cancelCellEditing() {
		_dlg.setVisible(false);
		fireEditionCanceled();
	}
	@Override
	public boolean stopCellEditing() {
		_dlg.setVisible(false);
		fireEditionStopped();
		return true;
	}
	/**
	 * A non-null value comes only from a successful verify; an unchanged enum selection gives
	 * null.
	 */
	@Override
	public Object getCellEditorValue() {
		if (_dlg == null)	// aucune édition encore ouverte
			return null;
		return _dlg._editor.verify();
	}
	@Override
	public boolean isCellEditable(EventObject anEvent) {
		// Editing starts only on a double click; keys and other events never start it, since the
		// dialog is shown from shouldSelectCell, which the table calls only for mouse edits.
		if (anEvent instanceof MouseEvent)
			if (((MouseEvent) anEvent).getClickCount() < 2)
				return false;
		return anEvent instanceof MouseEvent;
	}
	/**
	 * Opens the modal dialog prepared by getTableCellEditorComponent; this call returns only after
	 * the dialog is hidden.
	 */
	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		_dlg.setVisible(true);
		return true;
	}

	private EventListenerList _listeners = new EventListenerList();
	/**
	 * One event object, whose source is this editor, is shared by every notification.
	 */
	private ChangeEvent _evt = new ChangeEvent(this);

	@Override
	public void addCellEditorListener(CellEditorListener l) {
		_listeners.add(CellEditorListener.class, l);
	}
	@Override
	public void removeCellEditorListener(CellEditorListener l) {
		_listeners.remove(CellEditorListener.class, l);
	}
	protected void fireEditionStopped() {
		Object[] lists = _listeners.getListenerList();// Le tableau est de la forme (listener_class, object,...)
		// Pairs are walked from the end, so the last listener added is told first: with A then B
		// added, the array is [class, A, class, B] and i starts at 2, reaching B before A.
		for (int i=lists.length-2; i>=0; i-=2) {
			((CellEditorListener)lists[i+1]).editingStopped(_evt);
		}
	}
	protected void fireEditionCanceled() {
		Object[] lists = _listeners.getListenerList();// Le tableau est de la forme (listener_class, object,...)
		for (int i=lists.length-2; i>=0; i-=2) {
			((CellEditorListener)lists[i+1]).editingCanceled(_evt);
		}
	}
}
