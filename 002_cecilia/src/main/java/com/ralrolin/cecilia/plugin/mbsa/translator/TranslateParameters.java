/*
 * Holds a translation format name and a key/value option map, and lets the user edit both in a
 * modal dialog. change opens the inner DlgChange, fills it with the available formats and the
 * current options, and copies the chosen format and the table's map back only when the dialog
 * returns true. TranslateParametersIO reads the package-private fields directly when writing XML.
 * getIOParameters hands out one shared TranslateParametersIO, created on first use.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.StringMapTableModel;
import com.ralrolin.cecilia.lib.util.logging.LogUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

/**
 * Parameter of translation plugin
 * 
 */
public class TranslateParameters {
	/** Format used */
	String _format;
	/** Options */
	Map<String,String> _opts;

	/** Format used */
	public String getFormat() {
		return _format;
	}
	/** Format used */
	protected void setFormat(String value) {
		_format = value;
	}
	/** Options */
	public Map<String,String> getOpts() {
		return _opts;
	}
	/** Get option */
	public String getOpt(String key) {
		return _opts.get(key);
	}
	protected void addOpt(String key, String value) {
		_opts.put(key, value);
	}
	
	/**
	 * Default Constructor 
	 */
	public TranslateParameters() {
		_format = "undef";
		_opts = null;
	}
	/**
	 * Constructor 
	 */
	public TranslateParameters(String frm, Map<String,String> opts) {
		_format = frm;
		_opts = opts;
	}
	/**
	 * Copy Constructor.
	 */
	public TranslateParameters(TranslateParameters src) {
		// A null source leaves both fields null. Otherwise the options are copied into a new
		// HashMap, so edits to the copy don't reach the source map, though the copy need not keep
		// the source's key order.
		if (src!=null) {
			_format = src._format;
			_opts = new HashMap<String,String>(src._opts);
		}
	}


	/** Internal dialog. */
	class DlgChange extends JDialogCecilia {

		JComboBox _ctrlFormats;
		StringMapTableModel _modelParameters;
		JTable _ctrlParameters;
		/**
		 * The default String editor; its pending edit is cancelled before a row is removed or
		 * moved, so it cannot write its text into a row that has shifted.
		 */
		TableCellEditor _editParameters;

		JButton _ctrlAdd;
		JButton _ctrlDel;
		JButton _ctrlUp;
		JButton _ctrlDown;

		public DlgChange(Window win) {
			super(win);
			init();
		}

		@Override
		protected void init() {
			super.init();

			JPanel rPanel = new JPanel(new BorderLayout());
			rPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			_result = false;


			JPanel fPanel = new JPanel(new GridLayout(1, 2, 5, 5));
			fPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			fPanel.add(new JLabel(ResTrans.getString("DLG_PARAMS_FORMAT")));
			_ctrlFormats = new JComboBox();
			// A heavyweight popup lets the format list draw over heavyweight components in the
			// dialog.
			_ctrlFormats.setLightWeightPopupEnabled(false);
			fPanel.add(_ctrlFormats);
			rPanel.add(fPanel, BorderLayout.NORTH);
			

			_modelParameters = new StringMapTableModel();
			_modelParameters.setData(TranslateParameters.this._opts);

			JPanel pPanel = new JPanel(new BorderLayout());
			pPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResTrans.getString("DLG_PARAMS_PARAMS")));
			
			JPanel aPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 5));
			_ctrlAdd = new JButton(ResIcoCore.getImageIcon("BUT_ADD"));
			_ctrlAdd.setBorder(BorderFactory.createEmptyBorder());
			_ctrlAdd.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// With no selection a blank row is appended and its index becomes the last
					// row; otherwise insertData receives the selected index. Editing then starts
					// in column 0, so the key is typed first.
					int idx = _ctrlParameters.getSelectedRow();
					if (idx == -1) {
						_modelParameters.addData("", "");
						idx = _modelParameters.getRowCount()-1;
					}
					else {
						_modelParameters.insertData("", "", idx);
					}
					_ctrlParameters.editCellAt(idx, 0);
					refreshCtrl();
				}
			});
			aPanel.add(_ctrlAdd);
			_ctrlDel = new JButton(ResIcoCore.getImageIcon("BUT_DEL"));
			_ctrlDel.setBorder(BorderFactory.createEmptyBorder());

			_ctrlDel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int idx = _ctrlParameters.getSelectedRow();
					if (idx == -1 ) {
						Toolkit.getDefaultToolkit().beep();
					}
					else {
						_editParameters.cancelCellEditing();
						_modelParameters.removeData(idx);
						refreshCtrl();
					}
				}
			});
			aPanel.add(_ctrlDel);

			_ctrlUp = new JButton(ResIcoCore.getImageIcon("BUT_UP"));
			_ctrlUp.setBorder(BorderFactory.createEmptyBorder());
			_ctrlUp.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int idx = _ctrlParameters.getSelectedRow();
					// Row 0 cannot go higher. A valid row moves one place up and the selection
					// follows it, e.g. row 3 becomes row 2 and stays selected, so refreshCtrl sees
					// the new position.
					if (idx == -1 || idx <=0) {
						Toolkit.getDefaultToolkit().beep();
					}
					else {
						_editParameters.cancelCellEditing();
						_modelParameters.down(idx);
						_ctrlParameters.setRowSelectionInterval(idx-1, idx-1);
						refreshCtrl();
					}
				}
			});
			aPanel.add(_ctrlUp);
			_ctrlDown = new JButton(ResIcoCore.getImageIcon("BUT_DOWN"));
			_ctrlDown.setBorder(BorderFactory.createEmptyBorder());
			_ctrlDown.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int idx = _ctrlParameters.getSelectedRow();
					// The last row or no selection is only logged at FINER, not beeped. With 5
					// rows, row 4 is rejected, while row 2 moves to 3 and the selection follows
					// it.
					if (idx == -1 || idx >= (_modelParameters.getRowCount()-1)) {
						LogUtility.logStackTrace(LogUtility.getLog(TranslateParameters.class), Level.FINER, "idx no correct");
					}
					else {
						_editParameters.cancelCellEditing();
						_modelParameters.up(idx);
						_ctrlParameters.setRowSelectionInterval(idx+1, idx+1);
						refreshCtrl();
					}
				}
			});
			aPanel.add(_ctrlDown);
			pPanel.add(aPanel, BorderLayout.NORTH);
			

			_ctrlParameters = new JTable(_modelParameters);
			// Turns off JTable's start-editing-on-keystroke, so typing in the table doesn't open
			// an editor; editing starts from a click or from the Add button.
			_ctrlParameters.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
			ListSelectionModel selMod = _ctrlParameters.getSelectionModel();
			selMod.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Each selection change re-runs refreshCtrl, so the Del, Up and Down buttons match the
			// selected row.
			selMod.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					refreshCtrl();
				}
			});
			_editParameters = _ctrlParameters.getDefaultEditor(String.class);

			JPanel tPanel = new JPanel(new BorderLayout());
			tPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(5, 5, 5, 5),
					BorderFactory.createLineBorder(Color.black)));
			tPanel.add(_ctrlParameters);
			pPanel.add(tPanel, BorderLayout.CENTER);

			rPanel.add(pPanel, BorderLayout.CENTER);


			rPanel.add(createButPanel(), BorderLayout.SOUTH);


			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(rPanel, BorderLayout.CENTER);

			pack();
			// The packed size is grown by 50 by 100 pixels, then the dialog is centred on its
			// owner: an owner at (100,100) sized 800x600 and a 400x300 dialog give the position
			// (300,250).
			Dimension tSize = getSize();
			tSize.height += 100;
			tSize.width += 50;
			setSize(tSize);

			Dimension pSize = getOwner().getSize();
			Point pLoc = getOwner().getLocation();

			setLocation(pLoc.x+pSize.width/2-tSize.width/2, pLoc.y+pSize.height/2-tSize.height/2);

			setTitle(ResTrans.getString("DEF_TITLE"));
		}
		/** Set the available formats and select the current one. */
		public void setFormat(String[] formats, String current) {
			// Every format is added in order, and when current matches several entries the last
			// match is selected. A current value missing from the list is appended and selected,
			// e.g. seven formats and "Custom" select index 7.
			int idx = -1;
			for (int i=0; i<formats.length; i++) {
				if (current.equals(formats[i])) {
					idx = i;
				}
				_ctrlFormats.addItem(formats[i]);
			}
			if (idx == -1) {
				idx = _ctrlFormats.getItemCount();
				_ctrlFormats.addItem(current);
			}
			_ctrlFormats.setSelectedIndex(idx);
		}
		/** Set the parameters. */
		public void setParameters(Map<String,String> params) {
			_modelParameters.setData(params);
		}
		public String getFormat() {
			return (String) _ctrlFormats.getSelectedItem();
		}
		/** Get the parameters. */
		public Map<String,String> getParameters() {
			return _modelParameters.getData();
		}


		/**
		 * setVisible blocks until the modal dialog is hidden. _result is reset first, so the value
		 * returned is whatever _result holds once the dialog closes.
		 */
		public boolean DoModal() {
			_result = false;
			setModal(true);
			setVisible(true);
			return _result;
		}

		@Override
		protected boolean verifyParameters() {
			// Keys are checked in row order. The first null or empty key gets its row selected and
			// a message shown, and false is returned, so the user sees which row needs a key.
			List<String> params = _modelParameters.getKeys();
			for (int i=0; i<params.size(); i++) {
				String txt = params.get(i);
				if (txt == null || txt.length() == 0) {
					_ctrlParameters.setRowSelectionInterval(i, i);
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),  
							ResTrans.getString("DLG_PARAMS_PARAMS_ERROR"));
					return false;
				}
			}
			return true;
		}
		
		protected void refreshCtrl() {
			// Enables the buttons by the same bounds the handlers test: Del for any selection, Up
			// from row 1, Down up to the row before the last.
			int idx = _ctrlParameters.getSelectedRow();
			_ctrlDel.setEnabled(idx != -1);
			_ctrlUp.setEnabled(idx != -1 && idx > 0);
			_ctrlDown.setEnabled(idx != -1 && idx < (_ctrlParameters.getRowCount()-1));
		}
	}	

	/**
	 * Change the parameters.
	 * @return  true if modification, false if canceled.
	 */
	public boolean change(PluginManager parent, String[] formats, String [] cmds) {
		// The dialog's owner is the window enclosing the plugin manager's window, or that window
		// itself when nothing encloses it; DlgChange centres itself on this owner.
		Window win = SwingUtilities.getWindowAncestor(parent.getWindow());
		if (win == null) {
			win = parent.getWindow();
		}
		DlgChange dlg = new DlgChange(win);
		dlg.setFormat(formats, _format);
		dlg.setParameters(_opts);
		// Only a confirmed dialog replaces the format and the option map; a cancelled one leaves
		// this object unchanged and returns false.
		if (dlg.DoModal()) {
			_format = dlg.getFormat();
			_opts = dlg.getParameters();
			return true;
		}
		return false;
	}

	
	/* **********************************************************************
	 * IOParameters
	 */

	/** Instance */
	protected static IOParameters _instance = null;
	/** Get the iomanager */
	public static IOParameters getIOParameters() {
		// Created on the first call and reused by every later call, so all callers share one
		// reader/writer.
		if (_instance == null) {
			_instance = new TranslateParametersIO();
		}
		return _instance;
	}
}
