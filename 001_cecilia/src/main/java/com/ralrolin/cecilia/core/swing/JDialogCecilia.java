/*
 * Base dialog that tracks whether the user confirmed it. setVisible(true) clears the result, and
 * the OK button runs validDialog, which sets the result only when verifyParameters passes; callers
 * read getResult once the dialog is hidden. init binds keystrokes to action names on the root
 * pane, and the button-panel builders supply the Enter and Escape actions, so both are needed for
 * those keys to work. Subclasses override verifyParameters and the label getters.
 */
package com.ralrolin.cecilia.core.swing;

import com.ralrolin.cecilia.core.ResMsgVoc;

import java.awt.Dialog;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Cecilia standard JDialog 
 * Can be modal or modeless
 **/
public class JDialogCecilia extends JDialog
{
	public JDialogCecilia() throws java.awt.HeadlessException {
		super();
	}

	public JDialogCecilia(Window owner) throws java.awt.HeadlessException {
		super(owner);
	}

	public JDialogCecilia(Window owner, String title) throws java.awt.HeadlessException {
		super(owner, title);
	}

	/**
	 * @param modal if true modal else modeless
	 */
	public JDialogCecilia(Window owner, boolean modal) throws java.awt.HeadlessException {
		super(owner, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
	}

	/**
	 * @param modal if true modal else modeless
	 */
	public JDialogCecilia(Window owner, String title, boolean modal) throws java.awt.HeadlessException {
		super(owner, title, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
		// Only this constructor calls init, so dialogs built with the others have no key bindings
		// unless a subclass calls init itself.
		init();
	}

	/**
	 * @param modal if true modal else modeless
	 * @param gc the GraphicsConfiguration of the target screen device; if null, the default system GraphicsConfiguration is assumed
	 */
	public JDialogCecilia(Window owner, String title, boolean modal, GraphicsConfiguration gc) {
		super(owner, title, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS, gc);
	}

	protected void init()
	{
		getRootPane().getActionMap().put(KEYMAP_SCREEN_CAPTURE, new CaptureAction(this));
		// This binding covers the whole window, so the capture shortcut fires wherever focus sits
		// in the dialog.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ctrl shift alt F12"), KEYMAP_SCREEN_CAPTURE);
		// Only action names are bound here; createButPanel or createButPanelClose installs the
		// actions, and a focused component with its own Enter or Escape binding handles the key
		// first.
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), KEYMAP_ENTER);
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), KEYMAP_CANCEL);
	}
	
	protected static final String KEYMAP_SCREEN_CAPTURE = "CECILIA_SCREEN_CAPTURE";
	protected static final String KEYMAP_ENTER = "CECILIA_ENTER";
	protected static final String KEYMAP_CANCEL = "CECILIA_CANCEL";
	protected static final String KEYMAP_DELETE = "CECILIA_DELETE";

	protected void putAction(String key, Action action)
	{
		// A null action is reported on standard output and still stored, and ActionMap treats a
		// null action as removing the binding for that key.
		if(action == null)
			System.out.println("Action null for KeyMap : "+key);
		getRootPane().getActionMap().put(key, action);
	}

	/**
	 * This stays false after Cancel, Close, Escape or closing the window; only validDialog sets it
	 * to true.
	 */
	protected boolean _result = false;
	protected JButton _ctrlOK, _ctrlCancel;
	protected JButton _ctrlClose;

	public boolean getResult()
	{
		return _result;
	}
	
	@Override
	public void setVisible(boolean b)
	{
		// The result is reset only when a hidden dialog is shown, so each showing starts
		// unconfirmed; for a modal dialog, super.setVisible blocks until the dialog is hidden,
		// after which getResult holds the outcome.
		if(b && !isVisible()) {
			_result = false;
		}
		super.setVisible(b);
	}

	protected String getLabelOK()
	{
		return ResMsgVoc.getString("VOC_OK");
	}
	
	/**
	 * Default button panel with [OK] [Cancel]
	 */
	protected JComponent createButPanel()
	{
		return createButPanel(false);
	}

	/**
	 * Default button panel with [OK] [Cancel]
	 */
	protected JComponent createButPanel(boolean withArborLogo)
	{
	    Insets insetsPanel = new Insets(7, 10, 7, 10);
		JPanel resultPanel = new JPanel();
		resultPanel.setLayout(new GridBagLayout());

		// The panel has two equal cells with 5-pixel gaps, and the GridBag NONE constraint below
		// keeps the pair at its preferred size, centered.
		JPanel fPanel = new JPanel(new GridLayout(1,2,5,5));
		fPanel.setBorder((BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		AbstractAction actOk = new AbstractAction(getLabelOK()) {
			public void actionPerformed(ActionEvent e) {
				validDialog();
		    }
		};
		fPanel.add(_ctrlOK = new JButton(actOk));
		// Enter runs the same validation as clicking OK.
		putAction(KEYMAP_ENTER, actOk);

		AbstractAction actCancel = new AbstractAction(ResMsgVoc.getString("VOC_CANCEL")) {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
		    }
		};
		fPanel.add(_ctrlCancel = new JButton(actCancel));
		putAction(KEYMAP_CANCEL, actCancel);

		resultPanel.add(fPanel, new GridBagConstraints(0, 0, 1 /*gridwidth*/, 1/*gridheight*/, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, insetsPanel, 0, 0));
		return resultPanel;
	}
	
	/**
	 * To override
	 */
	protected boolean verifyParameters()
	{
		// With this default, OK never closes the dialog, so subclasses that use createButPanel
		// must return true here when the input is valid.
		return false;
	}

	/**
	 * To override
	 */
	protected String getLabelClose()
	{
		return ResMsgVoc.getString("VOC_CLOSE");
	}

	/**
	 * Default button panel with [Close]
	 */
	protected JComponent createButPanelClose()
	{
		return createButPanelClose(false);
	}
	
	/**
	 * Default button panel with [Close]
	 */
	protected JComponent createButPanelClose(boolean withArborLogo)
	{
	    Insets insetsPanel = new Insets(7, 10, 7, 10);
		JPanel resultPanel = new JPanel();
		resultPanel.setLayout(new GridBagLayout());

		JPanel fPanel = new JPanel(new GridLayout(1,2,5,5));
		fPanel.setBorder((BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		AbstractAction actClose = new AbstractAction(getLabelClose()) {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
		    }
		};
		fPanel.add(_ctrlClose = new JButton(actClose));
		// Enter and Escape both just hide the dialog, so getResult stays false for close-only
		// dialogs.
		putAction(KEYMAP_ENTER, actClose);
		putAction(KEYMAP_CANCEL, actClose);

		resultPanel.add(fPanel, new GridBagConstraints(0, 0, 1 /*gridwidth*/, 1/*gridheight*/, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, insetsPanel, 0, 0));
		return resultPanel;
	}
	
	protected void validDialog()
	{
		// If verification fails, the dialog stays open and the result is unchanged.
		if(verifyParameters()) {
			_result = true;
			setVisible(false);
		}
	}

}
