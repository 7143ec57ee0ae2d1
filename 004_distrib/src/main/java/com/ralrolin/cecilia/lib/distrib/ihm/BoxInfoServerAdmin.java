package com.ralrolin.cecilia.lib.distrib.ihm;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Implémentation d'une boite de dialogue pour l'affiche des infos du serveur << AVEC PARAMETRES D'ADMIN >>
 * 
 * 
 */
public class BoxInfoServerAdmin extends BoxInfoServer {

    /**
     * Engines already authorized; copyToCtrl checks the box of each engine listed here, and
     * copyFromControl replaces the array.
     */
    protected String[] authorizedEngines = new String[0];

    protected boolean _reader = false;

    /**
     * Constructor
     * 
     * @param parent
     *                Frame parente
     */
    public BoxInfoServerAdmin(JDialog parent) {
	super(parent);
    }

    /**
     * Constructor
     * 
     * @param parent
     *                Frame parente
     * @param reader
     *                Flag de mode "lecture seule"
     */
    public BoxInfoServerAdmin(JDialog parent, boolean reader) {
	super(parent);
	_reader = reader;
    }

    /**
     * Constructor
     * 
     * @param parent
     *                Frame parente
     */
    public BoxInfoServerAdmin(JFrame parent) {
	super(parent);
    }

    /**
     * Constructor
     * 
     * @param parent
     *                Frame parente
     * @param reader
     *                Flag de mode "lecture seule"
     */
    public BoxInfoServerAdmin(JFrame parent, boolean reader) {
	super(parent);
	_reader = reader;
    }

    /**
     * Read by createCard, which runs at construction time through create(); setServerMode
     * rebuilds the card so the rows follow the new mode.
     */
    private boolean _serverMode = false;

    /**
     * Mode serveur : si le flag est à 'Vrai', la requête courante, le statut,
     * l'autorisation et la date des dernières informations ne sont pas
     * affichés.
     * 
     * @param serveurMode
     *                Flag du mode serveur
     */
    public void setServerMode(boolean serveurMode) {
	_serverMode = serveurMode;
	_root.remove(((BorderLayout) _root.getLayout()).getLayoutComponent(BorderLayout.CENTER));
	createCard();
    }

    /**
     * @override
     */
    protected void createCard() {
	JPanel main = new JPanel(new GridBagLayout());

	main.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
	int y = 0;
	// Nom du serveur
	main.add(createLine(createLabel("GLOBAL_NAME"), _nameLbl),
		new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 0));
	// hostname
	main.add(createLine(createLabel("GLOBAL_HOSTNAME"), _hostnameLbl),
		new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 0));
	// Version
	main.add(createLine(createLabel("GLOBAL_VERSION"), _versionLbl),
		new GridBagConstraints(0, y++, 1, 1, 100.0, 0.0,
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
	
	// In server mode the current request, online status and authorization rows are omitted.
	if (!_serverMode) {

	    // Requête courante
	    main.add(createLine(createLabel("GLOBAL_CURRENT_REQ"),
		    _currentReqLbl), new GridBagConstraints(0, y++, 1, 1, 0.0,
		    0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		    new Insets(0, 0, 0, 0), 0, 0));
	    // Statut du serveur
	    main.add(createLine(createLabel("GLOBAL_ONLINE"), _onlineCbx),
		    new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0,
			    GridBagConstraints.WEST, GridBagConstraints.NONE,
			    new Insets(0, 0, 0, 0), 0, 0));
	    // autorisé
	    main.add(
		    createLine(createLabel("GLOBAL_AUTHORIZED"), _authorizedCbx),
		    new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0,
			    GridBagConstraints.WEST, GridBagConstraints.NONE,
			    new Insets(0, 0, 0, 0), 0, 0));

	}
	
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

	if (!_serverMode) {

	    // Temps des dernieres informations recues du pair
	    main.add(createLine(createLabel("DLG_LAST_INFO_RECEIVED"),
		    _lastTimeInfoLbl), new GridBagConstraints(0, y++, 1, 1,
		    0.0, 0.0, GridBagConstraints.WEST,
		    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

	}

	// Built here, not in a field initializer, because createCard runs during super construction
	// before this class's initializers.
	_enginesPanel = new JPanel(new GridBagLayout());
	_enginesSelectors = new ArrayList<JCheckBox>();
	_enginesPanel.setBorder(BorderFactory
	    .createTitledBorder(ResJXTAIHM
		.getString("GLOBAL_ENGINES")));
	main.add(_enginesPanel, new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0,
	    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
		0, 0, 0, 0), 0, 0));

	_root.add(main, BorderLayout.CENTER);
    }

    private JPanel _enginesPanel;

    private List<JCheckBox> _enginesSelectors;

    /**
     * Mise à jour des données
     */
    public void copyToCtrl() {
	// Rebuilt on every call so the boxes track the current engines array.
	_enginesPanel.removeAll();
	_enginesSelectors.clear();
	// Engines
	{
	    List<String> selected = Arrays.asList(authorizedEngines);
	    for (int i = 0; i < engines.length; i++) {
		JCheckBox box = new JCheckBox(engines[i]);
		_enginesPanel.add(box);
		_enginesSelectors.add(box);

		// Vérification que ce service appartient à la liste d'habilitation
		box.setSelected(selected.contains(engines[i]));

		// Verrouillage de la case en mode lecture seule
		box.setEnabled(!_reader);
	    }
	}
	// The superclass call repacks and recentres after the boxes are added.
	super.copyToCtrl();
    }

    /**
     * Récupération de la sélection des données par l'utilisateur
     */
    public void copyFromControl() {
	List<String> selected = new ArrayList<String>();
	// Indexes the selectors by the engines array, so engines must not change between copyToCtrl
	// and OK, or the index can run past the list.
	for (int i = 0; i < engines.length; i++) {
	    JCheckBox box = _enginesSelectors.get(i);
	    if (box.isSelected()) {
		selected.add(box.getText());
	    }
	}
	// Selected names keep the order of the engines array.
	authorizedEngines = selected.toArray(new String[0]);
	super.copyFromControl();
    }

}
