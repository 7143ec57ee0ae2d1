package com.ralrolin.cecilia.lib.distrib.ihm;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Implementation d'une boite de dialogue d'attente.
 * 
 *  
 */
public abstract class BoxWaiting extends BoxDialog {

    public BoxWaiting() {

    }

    public BoxWaiting(JDialog parent) {
	super(parent);
    }

    public BoxWaiting(JFrame parent) {
	super(parent);
    }

    protected boolean create() {
	if (!super.create()) {
	    return false;
	}
	// Titre
	setTitle(getBoxTitle());
	// Closing by the cross is ignored; the dialog is hidden only when the background action
	// finishes.
	setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	createPanel();
	// Ajout
	getContentPane().add(_root);
	pack();
	centerBox();
	return true;
    }

    /**
     * Initialisation de la boite de dialogue
     */
    private void createPanel() {
	JPanel main = new JPanel(new GridBagLayout());

	main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	// mise en place de l'image
	main.add(new JLabel(ResJXTAIHM.getIcon("wait.gif")));
	_root.add(main, BorderLayout.CENTER);
    }

    /**
     * Definition de l'action pendant l'attente de l'utilisateur
     */
    protected abstract void waintingAction();

    /**
     * Definition du titre de la boite de dialogue
     * 
     * @return Le titre de la boite de dialogue
     */
    protected abstract String getBoxTitle();

    /**
     * Lancement
     */
    public void start() {
	// Action pendant que l'utilisateur attend
	new Thread(getBoxTitle()) {

	    // Started before setVisible so the modal loop owns the event thread; start() runs on the
	    // event thread, so the hiding queued there runs once the dialog shows, even if the action
	    // ends before.
	    public void run() {
		waintingAction();
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			setVisible(false);
		    }
		});
	    }
	}.start();

	// lancement de la boite de dialogue modale
	setModal(true);
	setVisible(true);
    }
}
