/*
 * Shows one shared modal dialog telling the user that the standard configuration link is broken,
 * with buttons to reconnect or quit. getInstance builds the dialog on its first call, and make
 * lays out a message label and two buttons whose actions call reconnectAction or hide the dialog.
 * displayIfNotVisible opens it only when it is not already on screen. A successful reconnect sets
 * _result, confirms and closes the dialog, while a failed one reports the error and leaves the
 * dialog open for another try.
 */
package com.ralrolin.cecilia.core;

import com.ralrolin.cecilia.core.swing.JDialogCecilia;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialogue pour reconnecter Cecilia a la configuration standard.
 */

public class ConfigReconnectDlg extends JDialogCecilia {
	///////////////////////////////////////////////////////////////////////////////////
	// Partie qui s'occupe de l'instance unique
	static ConfigReconnectDlg _instance = null;

	/**
	 * The first call fixes the owner and title; later calls return the same dialog and ignore
	 * their arguments.
	 */
	public static synchronized ConfigReconnectDlg getInstance(Window owner, String title) {
		if (_instance == null) {
			_instance = new ConfigReconnectDlg(owner, title);
		}
		return _instance;
	}

	private ConfigReconnectDlg(Window owner, String title) throws HeadlessException {
		super(owner);
		make();
		setTitle(title);
		this.setLocationRelativeTo(owner);
	}

	/**
	 * Because the dialog is modal, setVisible(true) holds this call until the dialog is hidden, so
	 * true means it was shown and then closed, while false means it was already open and nothing
	 * was done.
	 */
	public synchronized boolean displayIfNotVisible() {
		if (this.isVisible())
			return false;
		this.setVisible(true);
		return true;
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	private void make() {
		init();
		JPanel north = new JPanel(new BorderLayout());
		north.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		getContentPane().add(north);
		// ///////////////////////////////////////////////////////////////
		JPanel contenuCreate = new JPanel(new BorderLayout());
		contenuCreate.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		contenuCreate.add(new JLabel(ResMsgVoc.getString("CONFIG_STD_BROKEN")), BorderLayout.CENTER);

		north.add(contenuCreate, BorderLayout.CENTER);
		// ///////////////////////////////////////////////////////////////
		JPanel contenuUp2 = new JPanel(new BorderLayout());

		JPanel panAction2 = new JPanel();
		JPanel control = new JPanel(new GridLayout(1, 2, 5, 5));

		AbstractAction actOK = new AbstractAction(ResMsgVoc.getString("VOC_RECONNECT")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				reconnectAction();
			}
		};
		JButton applyButton = new JButton(actOK);
		control.add(applyButton);
		// The same action object backs the button and the entry named CECILIA_ENTER, so both lead
		// to the one reconnect path.
		putAction("CECILIA_ENTER", actOK);

		AbstractAction annulAction = new AbstractAction(ResMsgVoc.getString("VOC_QUIT")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		};
		JButton annulButton = new JButton(annulAction);
		control.add(annulButton);
		putAction("CECILIA_CANCEL", annulAction);
		panAction2.add(control);

		contenuUp2.add(panAction2, BorderLayout.CENTER);
		north.add(contenuUp2, BorderLayout.SOUTH);

		pack();
		// Modality is set once after pack, so every later setVisible(true) blocks its caller until
		// the dialog closes.
		setModal(true);
	}
	// ///////////////////////////////////////////////////////////////////////////////////

	// ///////////////////////////////////////////////////////////////////////////////////
	protected void reconnectAction() {
		try {
			// Login failures arrive as ConfigException and are caught below, so _result is set and
			// the success message shown only when login returns normally.
			ConfigManager.getInstance().login(null, 50);
			_result = true;
			JOptionPane.showMessageDialog(this, ResMsgVoc.getString("CONFIG_STD_RECONNECT_OK"), this.getTitle(),
					JOptionPane.INFORMATION_MESSAGE);
			this.setVisible(false);
		} catch(ConfigException ce) {
			JOptionPane.showMessageDialog(this, 
					ResMsgVoc.msgFormat("CONFIG_STD_NOTFOUND", ce.getMessage()),
					this.getTitle(),
					JOptionPane.ERROR_MESSAGE);
		}
	}
	// ///////////////////////////////////////////////////////////////////////////////////

}
