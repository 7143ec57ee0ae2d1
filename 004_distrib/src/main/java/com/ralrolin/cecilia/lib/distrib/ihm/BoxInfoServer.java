/*
 * Shows a read-mostly information card about a peer, built from the plain fields declared here.
 * create() builds one label per value, lays out label/value rows with createCard, adds the root
 * panel and a single OK button, then packs and centres. copyToCtrl formats the fields into the
 * widgets before each modal display, and on OK copyFromControl reads back the only editable value,
 * the to-be-used check box, before the base class hides the dialog.
 */
package com.ralrolin.cecilia.lib.distrib.ihm;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Implémentation d'une boite de dialogue pour l'affichage des informations d'un serveur/client
 * 
 *  
 */
public class BoxInfoServer extends BoxDialog {

    /**
     * Data displayed by copyToCtrl; callers set these fields before doModal, and they are
     * formatted on every display.
     */
    protected String name = "", version = "0.0.0", hostname = "",
	    peerID = "", desc = "";

    protected int stockSize = 0;

    protected String currentReq = "";

    protected String[] engines = new String[0];

    protected boolean online = false, connected = false, authorized = false;

    protected boolean toBeUsed = false;

    protected int mem = 0, cpufreq = 0;

    protected long lastTimeInfo = 0;

    /**
     * These widget fields have no initializer on purpose: create() assigns them during the
     * BoxDialog constructor, and an initializer here would run afterwards and overwrite them with
     * null.
     */
    protected JLabel _nameLbl, _versionLbl, _hostnameLbl, _peerIDLbl, _descLbl,
	    _stockSizeLbl, _currentReqLbl, _enginesLbl, _onlineCbx,
	    _connectedCbx, _authorizedCbx;

    protected JCheckBox _toBeUsedCbx;

    protected JLabel _memLbl, _cpufreqLbl, _lastTimeInfoLbl;

    public BoxInfoServer(JDialog parent) {
	super(parent);
	assert parent != null;
    }

    public BoxInfoServer(JFrame parent) {
	super(parent);
	assert parent != null;
    }

    /**
     * Création personalisée de la boite
     */
    protected boolean create() {
	// Returns false without rebuilding when the content already exists.
	if (!super.create()) {
	    return false;
	}
	setTitle(ResJXTAIHM.getString("DLG_CARD_TITLE"));
	setSize(400, 400);
	_nameLbl = new JLabel();
	_versionLbl = new JLabel();
	_hostnameLbl = new JLabel();
	_peerIDLbl = new JLabel();
	_descLbl = new JLabel();
	_stockSizeLbl = new JLabel();
	_currentReqLbl = new JLabel();
	_enginesLbl = new JLabel();
	_onlineCbx = new JLabel();
	_connectedCbx = new JLabel();
	_authorizedCbx = new JLabel();
	_toBeUsedCbx = new JCheckBox();
	_memLbl = new JLabel();
	_cpufreqLbl = new JLabel();
	_lastTimeInfoLbl = new JLabel();
	// The labels must exist before createCard, which places these same instances into rows.
	createCard();
	// Ajout
	getContentPane().add(_root);
	// Called after _root is in the content pane, so the OK button can be registered as the
	// dialog's default button; false omits Cancel.
	addButtons(false);
	// pack() replaces the 400x400 size set above with the preferred size of the rows, and
	// centerBox then uses that packed size.
	pack();
	centerBox();
	return true;
    }

    /**
     * Mise en place de la fiche d'informations.
     */
    protected void createCard() {
	JPanel main = new JPanel(new GridBagLayout());

	main.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
	// Row counter: each added line takes the next grid row, so rows appear in the order they are
	// added.
	int y = 0;
	// le nom du pair
	main.add(createLine(createLabel("GLOBAL_NAME"), _nameLbl),
		new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 0));
	// Version
	main.add(createLine(createLabel("GLOBAL_VERSION"), _versionLbl),
		new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 0));
	// hostname
	main.add(createLine(createLabel("GLOBAL_HOSTNAME"), _hostnameLbl),
		new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 0));
	// description
	main.add(createLine(createLabel("GLOBAL_DESCRIPTION"), _descLbl),
		new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 0));
	// Taille du stock
	main.add(createLine(createLabel("GLOBAL_STOCK_SIZE"), _stockSizeLbl),
		new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 0));
	// Requête courante
	main.add(createLine(createLabel("GLOBAL_CURRENT_REQ"), _currentReqLbl),
		new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 0));
	// Liste des services installés
	main.add(createLine(createLabel("GLOBAL_ENGINES"), _enginesLbl),
		new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 0));
	// Statut du serveur
	main.add(createLine(createLabel("GLOBAL_ONLINE"), _onlineCbx),
		new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 0));
	// authorisation
	main.add(createLine(createLabel("GLOBAL_AUTHORIZED"), _authorizedCbx),
		new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 0));
	main.add(createLine(createLabel("DLG_TOBEUSED"), _toBeUsedCbx),
		new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 0));
	// disponibilité CPU
	main.add(createLine(createLabel("GLOBAL_CPU"), _cpufreqLbl),
		new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 0));
	// disponibilité mémoire
	main.add(createLine(createLabel("GLOBAL_MEM"), _memLbl),
		new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 0));

	_root.add(main, BorderLayout.CENTER);
    }

    /**
     * Remplis les champs de la boite
     */
    public void copyToCtrl() {
	// Called by doModal before showing; it only reads the fields, so call it again after changing
	// them.
	_nameLbl.setText(name);
	_versionLbl.setText(version);
	_hostnameLbl.setText(hostname);
	_peerIDLbl.setText(peerID);
	_descLbl.setText(desc);
	_stockSizeLbl.setText(String.valueOf(stockSize) + " "
		+ ResJXTAIHM.getString("GLOBAL_REQS"));
	_currentReqLbl.setText(currentReq);
	// List of engines
	{
	    StringBuffer sb = new StringBuffer();
	    // Joins names with commas and no trailing separator: {"a", "b", "c"} gives "a,b,c", and an
	    // empty array gives an empty label.
	    for (int i = 0; i < engines.length; i++) {
		sb.append(engines[i]);
		if (i < engines.length - 1) {
		    sb.append(",");
		}
	    }
	    _enginesLbl.setText(sb.toString());
	}
	// States
	_onlineCbx.setText(getBool(online));
	_connectedCbx.setText(getBool(connected));
	_authorizedCbx.setText(getBool(authorized));
	_toBeUsedCbx.setSelected(toBeUsed);
	_memLbl.setText(String.valueOf(mem) + " MB");
	_cpufreqLbl.setText(String.valueOf(cpufreq) + " MHz");

	// lastTimeInfo is read as milliseconds since the epoch.
	_lastTimeInfoLbl.setText(new Date(lastTimeInfo).toString());

	// Packs and centres again because the new texts can change the preferred size.
	pack();
	centerBox();
    }

    /**
     * Turns a flag into the localized yes or no text used for the status rows.
     */
    private static String getBool(boolean bool) {
	return (bool ? ResJXTAIHM.getString("GLOBAL_YES") : ResJXTAIHM
		.getString("GLOBAL_NO"));
    }

    /**
     * Traitement des actions de la boite de dialogue.
     */
    public void actionPerformed(ActionEvent event) {
	if (event == null) {
	    return;
	}
	String cmd = event.getActionCommand();
	if (cmd == null) {
	    return;
	}
	// *** Mémorise les données saisies ***//
	if (cmd.equals("OK")) {
	    // Copies the check box into toBeUsed before the base handler hides the dialog, so the
	    // caller of doModal reads the updated value.
	    copyFromControl();
	}
	super.actionPerformed(event);
    }

    /**
     * A redéfinition permet de récupérer les informations utiles
     * 
     */
    public void copyFromControl() {
	// Only the to-be-used check box is editable here; every other field is display only.
	toBeUsed = _toBeUsedCbx.isSelected();
    }

    protected JLabel createLabel(String keyString) {
	return new JLabel(ResJXTAIHM.getString(keyString) + " : ");
    }

    protected JPanel createLine(JLabel label, JComponent comp) {
	assert label != null;
	assert comp != null;

	JPanel line = new JPanel(new GridBagLayout());
	line.setBorder(BorderFactory.createEmptyBorder());
	// Label in column 0 and value in column 1, both anchored west with padding around them, so
	// every line reads "label : value".
	line.add(label, new GridBagConstraints(0, 0, 1, 1, 100.0, 100.0,
		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
			5, 10, 5, 5), 0, 0));
	line.add(comp, new GridBagConstraints(1, 0, 1, 1, 100.0, 100.0,
		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
			5, 5, 5, 5), 0, 0));

	return line;
    }

}
