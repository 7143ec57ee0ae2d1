package com.ralrolin.cecilia.dbobj.fmea.ihm.modeldefinition;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * cette classe propose une interface standard et réutilisable de saisie : propose 3 boutons Ok, Cancel et Close Elle est paramétrable en mode modal ou pas
 */
class EditDialog extends JDialog {

	/**
	 * Button flags are distinct bits so they can be combined, e.g. B_OK | B_CANCEL = 3 shows Ok
	 * and Cancel only.
	 */
	public static final int				B_OK		= 1;

	public static final int				B_CANCEL	= 2;

	public static final int				B_CLOSE		= 4;

	/**
	 * Starts true so closing with the window cross, which no listener here handles, still reads as
	 * cancelled.
	 */
	private boolean		canceled	= true;

	/** panel contenant le composant et la ligne de boutons en mode GridBag */
	private JPanel		pMain		= new JPanel(new GridBagLayout());

	/**
	 * Buttons are created even when not shown, so the getters never return null.
	 */
	JButton				bOk			= new JButton(Messages.getString("EditDialog.0"));			//$NON-NLS-1$
	JButton				bCancel		= new JButton(Messages.getString("EditDialog.1"));		//$NON-NLS-1$
	JButton				bClose		= new JButton(Messages.getString("EditDialog.2"));			//$NON-NLS-1$

	/**
	 * Constructeur
	 * 
	 * @param owner propriétaire d'où le dialog devra être "blocant"
	 * @param title titre de la fenêtre de saisie
	 * @param modal préciser si le dialog est modal ou pas
	 * @param component composant graphique compris dans le panel Main de la fenêtre
	 * @param buttons préciser quels boutons ajouter dans la barre de boutons
	 */
	public EditDialog(final Frame owner, final String title, final boolean modal, final Component component, final int buttons) {
		super(owner, title, modal);
		init(component, buttons);
	}

	/**
	 * constructeur
	 * 
	 * @param owner propriétaire d'où le dialog devra être "blocant"
	 * @param title titre de la fenêtre de saisie
	 * @param modal préciser si le dialog est modal ou pas
	 * @param component composant graphique compris dans le panel Main de la fenêtre
	 * @param buttons préciser quels boutons ajouter dans la barre de boutons
	 */
	public EditDialog(final Dialog owner, final String title, final boolean modal, final Component component, final int buttons) {
		super(owner, title, modal);
		init(component, buttons);
	}

	/**
	 * pouvoir appliquer une action sur l'appui du bouton Ok
	 */
	public JButton getOkButton() {
		return bOk;
	}

	/**
	 * pouvoir appliquer une action sur l'appui du bouton Cancel
	 */
	public JButton getCancelButton() {
		return bCancel;
	}

	/**
	 * pouvoir appliquer une action sur l'appui du bouton Close
	 */
	public JButton getCloseButton() {
		return bClose;
	}

	/**
	 * permettre de savoir si le dialog a été fermé par le bouton cancel ou la croix
	 */
	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * indique si le dialog peut être fermé par le bouton Ok
	 */
	protected boolean closeEnabled() {
		// Subclasses override this to veto Ok; when it returns false the dialog stays open and
		// canceled keeps its value.
		return true;
	}

	/**
	 * Initialiser le layout du dialog en fonction des paramètres en entrée
	 * 
	 * @param component
	 * @param buttons
	 */
	protected void init(final Component component, final int buttons) {
		// propose les 3 boutons standards : ok, annuler, et quitter
		final JPanel pButton = new JPanel();
		if ((buttons & B_OK) != 0) {
			pButton.add(bOk);
		}
		if ((buttons & B_CANCEL) != 0) {
			pButton.add(bCancel);
		}
		if ((buttons & B_CLOSE) != 0) {
			pButton.add(bClose);
		}
		// Weight 1 in both directions lets the component take all extra space when the dialog is
		// resized.
		pMain.add(component, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		// Vertical weight 0 keeps the button row at its preferred height below the component.
		pMain.add(pButton, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		getContentPane().add(pMain);
		bOk.addActionListener(new ActionListener() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void actionPerformed(final ActionEvent e) {
				// canceled is set before hiding because a modal setVisible(true) returns as soon
				// as the dialog hides, and the caller reads isCanceled right after.
				if (closeEnabled()) {
					canceled = false;
					setVisible(false);
				}
			}
		});

		bClose.addActionListener(new ActionListener() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void actionPerformed(final ActionEvent e) {
				canceled = true;
				setVisible(false);
			}
		});

		bCancel.addActionListener(new ActionListener() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void actionPerformed(final ActionEvent e) {
				canceled = true;
				setVisible(false);
			}
		});

		// Must follow adding all components so the size fits them; centring afterwards relies on
		// that final size.
		pack();

		// centrer automatiquement le dialog
		setLocationRelativeTo(null);
	}

}
