/*
 * Provides a find-and-replace dialog over a JTextPane, which must be attached with setTextPane
 * before any button or setSearchedString is used, because every action reads _textPane. Find and
 * Enter go to findStringAction, and Replace goes to replaceAction. Both end in findString, which
 * upper-cases text and pattern when the case option is off, reverses both for upward search,
 * locates matches with the StringBuilder overload and filters them through wholeWord. The fields
 * carry state between calls: _idxBegin is the search cursor moved past each match,
 * _idxBeginAfterReplace is where searching resumes after a replacement, and _isFound tells
 * replaceAction whether the current selection is a match.
 */
package com.ralrolin.cecilia.dbobj.mbsa.node.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;

/**
 * The Dialog used to find a word in a string
 */
public class FindDialog extends JDialogCecilia {
	private JLabel _lFind;
	private JLabel _lReplace;
	private JTextField _tfFind;
	private JTextField _tfReplace;
	private JRadioButton _rbUp;
	private JRadioButton _rbDown;
	private JCheckBox _cbCaseSensitive;
	private JCheckBox _cbWholeWord;
	private JButton _bFind;
	private JButton _bReplace;
	private JButton _bReplaceAll;
	private JButton _bClose;

	// The string in which the search occurs
	private JTextPane _textPane;

	// The indice in the string where the searc is made
	int _idxBegin = 0;
	/**
	 * Set by findString on each match and copied into _idxBegin by replaceAction after the
	 * selection has been replaced.
	 */
	int _idxBeginAfterReplace = 0;

	// status of search
	boolean _isFound = false;


	/**
	 * doCreate must run before addActions, since the listeners dereference the buttons and fields
	 * it creates; the text pane is not set here.
	 */
	FindDialog(Window owner) {
		super(owner, ResMsgOcas.getString("CODE_FIND_EDIT_TITLE"));

		doCreate();
		addActions();
	}

	/**
	 * Add different listeners
	 */
	private void addActions() {
		_bFind.addActionListener(e -> findStringAction());

		_bFind.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Only launch search when focus is on the button
					if (_bFind.hasFocus()) {
						findStringAction();
					}
				}
			}
		});

		_bReplace.addActionListener(e -> replaceAction());

		_bReplace.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Only launch replacement when focus is on the button
					if (_bReplace.hasFocus()) {
						replaceAction();
					}
				}
			}
		});

		// Replace-all beeps and stops on a read-only pane and does nothing for empty find text;
		// the replacement is literal and case-sensitive, ignoring the direction and option boxes,
		// e.g. text "a b A", find "a", replace "c" gives "c b A".
		_bReplaceAll.addActionListener(e  -> {
			// Replace all
			if (!_textPane.isEditable()) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			if (_tfFind.getText().length() == 0)
				return;
			// Replace
			String textToFind = _tfFind.getText();
			String textToReplace = _tfReplace.getText();

			String selectedText = _textPane.getSelectedText();
			// A selection differing from the find text prompts the user: Yes replaces only inside
			// the selection, Cancel or close aborts, and No falls through to replacing in the
			// whole text; a selection equal to the find text, such as the current match, skips the
			// prompt.
			if ( (selectedText != null) && !selectedText.isEmpty() && !_textPane.getSelectedText().equals(textToFind)) {
				int res = JOptionPane.showConfirmDialog(getParent(),
						ResMsgOcas.getString("CODE_FIND_ASK_USER_FOR_REPLACE"));
				if (res == JOptionPane.CANCEL_OPTION || res == JOptionPane.CLOSED_OPTION) {
					return;
				} else if (res == JOptionPane.YES_OPTION) {
					String newText = selectedText.replace(textToFind, textToReplace);
					_textPane.replaceSelection(newText);
					return;
				}
			}
			_textPane.setText(_textPane.getText().replace(textToFind, textToReplace));
		});

		_bClose.addActionListener(e -> dispose());

		// Sets the founf status to false when the edited string is modified
		_tfFind.addCaretListener(e -> setFound(false));
	}

	/**
	 * Creation of the dialog
	 */
	private void doCreate() {
		_lFind = new JLabel(ResMsgOcas.getString("CODE_FIND_EDIT_FIND"));
		_lReplace = new JLabel(ResMsgOcas.getString("CODE_FIND_EDIT_REPLACE"));
		_tfFind = new JTextField();
		_tfReplace = new JTextField();
		_rbUp = new JRadioButton(ResMsgOcas.getString("CODE_FIND_EDIT_UP"));
		_rbDown = new JRadioButton(ResMsgOcas.getString("CODE_FIND_EDIT_DOWN"));
		_cbCaseSensitive = new JCheckBox(ResMsgOcas.getString("CODE_FIND_EDIT_CASE"));
		_cbWholeWord = new JCheckBox(ResMsgOcas.getString("CODE_FIND_EDIT_WHOLE_WORD"));
		_bFind = new JButton(ResMsgVoc.getString("VOC_SEARCH"));
		_bReplace = new JButton(ResMsgOcas.getString("MENU_REPLACE"));
		_bReplaceAll = new JButton(ResMsgOcas.getString("CODE_FIND_EDIT_REPLACE_ALL"));
		_bClose = new JButton(ResMsgVoc.getString("VOC_CLOSE"));

		// Direction zone
		JPanel pDirection = new JPanel(new GridBagLayout());
		pDirection.setBorder(new TitledBorder(ResMsgOcas.getString("CODE_FIND_EDIT_DIRECTION")));

		pDirection.add(_rbUp, new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		pDirection.add(_rbDown, new GridBagConstraints(0, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		// Grouping makes the two directions mutually exclusive; downward is the default.
		ButtonGroup bGroup = new ButtonGroup();
		bGroup.add(_rbUp);
		bGroup.add(_rbDown);
		_rbDown.setSelected(true);

		// Options
		JPanel pOption = new JPanel(new GridBagLayout());
		pOption.setBorder(new TitledBorder(ResMsgVoc.getString("VOC_OPTIONS")));

		pOption.add(_cbCaseSensitive, new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		pOption.add(_cbWholeWord, new GridBagConstraints(0, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		// labels
		JPanel pFind = new JPanel(new GridBagLayout());
		pFind.add(_lFind, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 5), 0, 0));
		pFind.add(_tfFind, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		pFind.add(_lReplace, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 0, 0, 5), 0, 0));
		pFind.add(_tfReplace, new GridBagConstraints(1, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

		JPanel pOptions = new JPanel(new GridBagLayout());
		pOptions.add(pDirection, new GridBagConstraints(0, 2, 1, 1, 1.0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		pOptions.add(pOption, new GridBagConstraints(1, 2, 1, 1, 1.0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		// Buttons
		JPanel pButtons = new JPanel(new GridLayout(2, 3, 5, 5));
		pButtons.add(_bFind);
		pButtons.add(_bReplace);
		pButtons.add(_bReplaceAll);
		pButtons.add(new JLabel(""));
		pButtons.add(_bClose);
		pButtons.add(new JLabel(""));

		JPanel pnl = new JPanel(new GridBagLayout());
		pnl.add(pFind, new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		pnl.add(pOptions, new GridBagConstraints(0, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		pnl.add(pButtons, new GridBagConstraints(0, 2, 1, 1, 1.0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		super.init();
		Container container = getContentPane();
		container.setLayout(new BorderLayout());
		container.add(pnl);
		// Sizes the dialog to the preferred sizes of the panels just built.
		this.pack();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(true);
	}

	/**
	 * Function run when the user puses the "Find" button
	 */
	public void findStringAction() {
		// The text is read once, so the retry sees the same string as the first attempt.
		String text = _textPane.getText();
		_isFound = findString(text, _tfFind.getText(), _tfReplace.getText(), false);

		// On a miss the search beeps and wraps once: the cursor moves to the end for upward or 0
		// for downward, and the search is retried; e.g. downward from 10 with the only match at 2
		// fails, resets to 0 and then finds 2.
		if (!_isFound) {
			Toolkit.getDefaultToolkit().beep();
			boolean goUp = _rbUp.isSelected();
			if (goUp)
				_idxBegin = _textPane.getText().length();
			else
				_idxBegin = 0;

			_isFound = findString(text, _tfFind.getText(), _tfReplace.getText(), false);
		}
	}

	/**
	 * Function run when the user pushes the "Replace" button
	 */
	public void replaceAction() {
		// Replace the current word
		if (_isFound) {
			// The selection is the match chosen by findString; after replacing it, searching
			// resumes at _idxBeginAfterReplace so the inserted text is not searched again.
			_textPane.replaceSelection(_tfReplace.getText());
			_idxBegin = _idxBeginAfterReplace;
		}

		findStringAction();
	}

	/**
	 * Set editable if true, else deactivate "replace" buttons
	 */
	public void setEditable(boolean state) {
		_lReplace.setEnabled(state);
		_tfReplace.setEnabled(state);
		_bReplace.setEnabled(state);
		_bReplaceAll.setEnabled(state);
	}

	/**
	 * Sets the searched string
	 */
	public void setSearchedString(String str) {
		// Only a non-empty string overwrites the find field; the cursor starts at the pane's
		// selection start, so a downward search can match the currently selected text.
		if (str != null && str.length() != 0) {
			_tfFind.setText(str);
			_tfFind.selectAll();
		}
		setBegin(_textPane.getSelectionStart());
		_tfFind.requestFocusInWindow();
	}

	public JButton getCloseButton() {
		return _bClose;
	}

	public JTextField getTfFind() {
		return _tfFind;
	}

	public int getBegin() {
		return _idxBegin;
	}

	public void setBegin(int begin) {
		_idxBegin = begin;
	}

	public boolean isFound() {
		return _isFound;
	}

	public void setFound(boolean found) {
		_isFound = found;
	}

	/**
	 * Helper function where the computation is made
	 */
	boolean findString(String strOriginal, String strToFind, String strToReplace, boolean display) {
		// With display true a failed search also shows an information message; the calls in this
		// class pass false.
		boolean wholeWordOnly = _cbWholeWord.isSelected();
		boolean caseSensitive = _cbCaseSensitive.isSelected();
		boolean goUp = _rbUp.isSelected();

		String toFind = strToFind;
		if (!caseSensitive) {
			strOriginal = strOriginal.toUpperCase();
			toFind = toFind.toUpperCase();
		}

		StringBuilder buf = new StringBuilder(strOriginal);
		int[] idx = new int[1];

		boolean found = false;
		// Find upward
		if (goUp) {
			// Reverse all
			buf.reverse();
			toFind = new StringBuffer(toFind).reverse().toString();

			// Correct the index
			idx[0] = strOriginal.length() - _idxBegin;
			found = findString(buf, toFind, idx);
			// While a match fails the whole-word test, the search restarts one position past it;
			// the bound check ends the loop once the index passes the text length.
			while (found && wholeWordOnly && !wholeWord(toFind, strOriginal.length() - idx[0] - toFind.length())) {
				idx[0]++;
				found = idx[0] <= buf.length() && findString(buf, toFind, idx);
			}
			_idxBegin = strOriginal.length() - idx[0];
			if (found) {
				// Upward, a search after a replacement resumes at the match start, since the
				// remaining text lies before it.
				_idxBeginAfterReplace = _idxBegin-toFind.length();
				_idxBegin -= toFind.length();
				select(_idxBegin, toFind.length());
			}
		} else {
			// find downward
			idx[0] = _idxBegin;
			found = findString(buf, toFind, idx);
			while (found && wholeWordOnly && !wholeWord(toFind, idx[0])) {
				idx[0]++;
				found = idx[0] <= buf.length() && findString(buf, toFind, idx);
			}
			_idxBegin = idx[0];
			// The whole-word check is applied again to the position finally kept.
			found = found && (!wholeWordOnly || wholeWord(toFind, _idxBegin));
			if (found) {
				select(_idxBegin, toFind.length());
				// Example: a match at 4 with replacement "xy" resumes at 6, just past the inserted
				// text.
				_idxBeginAfterReplace = _idxBegin+strToReplace.length();
				_idxBegin += toFind.length();
			}
		}
		if (display && !found) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
					ResMsgOcas.getString("CODE_FIND_ERROR"), ResMsgOcas.getString("CODE_FIND_EDIT_TITLE"),
					JOptionPane.INFORMATION_MESSAGE);
		}

		return found;
	}

	/**
	 * Checks if the word is a whole word (ie preceeded and followed by whitespace)
	 * 
	 * @param toFind String to find
	 * @param begin  Index of beginning
	 */
	boolean wholeWord(String toFind, int begin) {
		boolean start;
		boolean end;

		try {
			start = false;
			if (begin == 0) {
				start = true;
			} else {
				start = Character.isWhitespace(_textPane.getDocument().getText(begin - 1, 1).charAt(0));
			}

			end = false;
			if (begin + toFind.length() == _textPane.getText().length()) {
				end = true;
			} else {
				end = Character.isWhitespace(_textPane.getDocument().getText(begin + toFind.length(), 1).charAt(0));
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
			return false;
		}

		return start && end;
	}

	/**
	 * Simplified version of the contains method
	 * 
	 * @param buf StringBuilder on which the search is made
	 * @param str String to find
	 * @param pos Pos beginning the search
	 */
	boolean findString(StringBuilder buf, String str, int[] pos) {
		// pos is a one-element in/out array: the match start is written back on success and left
		// unchanged on a miss; a start beyond the text length simply yields -1.
		int idx = buf.indexOf(str, pos[0]);
		if (idx == -1)
			return false;
		pos[0] = idx;
		return true;
	}

	/**
	 * Selects a given region, or shift the caret
	 */
	void select(int ind, int length) {
		// When the region would run past the text end, only the caret is moved instead of
		// selecting.
		int textLength = _textPane.getText().length();
		int end = ind + length;
		if (end <= textLength) {
			_textPane.select(ind, ind + length);
		} else {
			_textPane.setCaretPosition(ind);
		}

	}

	public void setTextPane(JTextPane textPane) {
		_textPane = textPane;
	}

}
