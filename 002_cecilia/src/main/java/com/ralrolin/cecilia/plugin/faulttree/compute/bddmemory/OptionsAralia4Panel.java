/*
 * Swing panel for choosing one of three predefined Aralia configurations or a user configuration,
 * and for showing that configuration's key/value parameters in text fields and combos. configurate
 * must run first: it stores the OptionsAralia that selectConfig asks for each type's map, and
 * selectConfig caches every map it fetches in _configs. copyToCtrl fills the widgets from a map,
 * and copyFromCtrl writes them back into the user map when getUserConfig is called. The combo's
 * listener reruns selectConfig on each selection change, and validateData checks the user fields
 * before the caller reads them.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.bddmemory;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.bddmemory.OptionsAralia.Type;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panneau de choix des parametres avances Aralia
 */
public class OptionsAralia4Panel extends JPanel {

	/**
	 * Inclusive bounds that the range verifier in createPanel enforces on _textFieldsInt[9] (the
	 * "bdd-entry-table size" key).
	 */
	public static final int MINBDDSIZE = 4093;
	public static final int MAXBDDSIZE = 16381;

	private JLabel _configLabel = new JLabel(ResCompute.getString("DLG_ARALIA_CONFIGURATION"));
	/**
	 * Holds Type values rather than strings; the renderer in createPanel displays each one through
	 * getLabel.
	 */
	private JComboBox _configChoice = new JComboBox();

	private static final int NB_FIELD_INT = 10;
	private static final int NB_FIELD_FLOAT = 4;
	/**
	 * 14 labels for 10 + 4 fields, but label indexes do not follow field indexes: labels 5-6 and
	 * 11-12 belong to double fields 0-1 and 2-3, and label 13 belongs to int field 9.
	 */
	private static final int NB_FIELD = OptionsAralia4Panel.NB_FIELD_INT + OptionsAralia4Panel.NB_FIELD_FLOAT;
// Les champs texte sont stockes dans des tableaux
// Champs entiers :
// [0]    : Periode garbage collection
// [1..2] : Table unique "unique table" (taille des pages, nombre de pages)
// [3..4] : Cache "hash-cache" (minimum, maximum)
// [5..6] : Reordonnancement (seuil, periode)
// [7..8] : Tables de hachage "hashtables" (minimum, maximum)
// [9]    : Table auxiliaire de transcodage entre index bdd et refer. du modele
// Champs reels :
// [0..1] : Cache "hash-cache" (ratios)
// [2..3] : Tables de hachage "hashtables" (ratios)

	private OptionsAraliaTextField[] _textFieldsInt = new OptionsAraliaTextField[OptionsAralia4Panel.NB_FIELD_INT];
	/**
	 * Ratio fields, validated by the double verifier: [0..1] hash-cache enlargement and reduction,
	 * [2..3] hashtables enlargement and reduction.
	 */
	private OptionsAraliaTextField[] _textFieldsDouble = new OptionsAraliaTextField[OptionsAralia4Panel.NB_FIELD_FLOAT];
	private JLabel[] _labelTextFields = new JLabel[OptionsAralia4Panel.NB_FIELD];


	private JLabel _clearUselessComputationsLabel = new JLabel(ResCompute.getString("DLG_ARALIA_CLEAR_USELESS"));
	private JComboBox _clearUselessComputationsCombo = new JComboBox();

	private JLabel _strategyReorderingLabel = new JLabel(ResCompute.getString("DLG_ARALIA_STRATEGY_REORDERING"));
	private JComboBox _strategyReorderingCombo = new JComboBox();

	/**
	 * Supplies the parameter map for a type the first time selectConfig sees it; it stays null
	 * until configurate runs.
	 */
	private OptionsAralia _configurator;

	/**
	 * Lazily filled cache with one map per Type; only the CFGUser entry is ever written, by
	 * copyFromCtrl.
	 */
	private Map<Type, Map<String, String>> _configs = new HashMap<Type, Map<String, String>>();

	public OptionsAralia4Panel() {
		super();
		createPanel();
	}

	/**
	 * Selects the configurator's current type in the combo, then calls selectConfig so that type's
	 * map is fetched, cached and shown.
	 */
	public void configurate(OptionsAralia config) {
		_configurator = config;

		Type typeConfig = _configurator.getConfig();
		_configChoice.setSelectedItem(typeConfig);
		selectConfig(typeConfig);
	}

	public Type getTypeConfig() {
		return (Type) _configChoice.getSelectedItem();
	}

	/**
	 * Returns the cached map of the selected type; for CFGUser the current widget texts are first
	 * copied into it, so the caller sees the edits, while a predefined map is returned as cached.
	 */
	public Map<String, String> getUserConfig() {
		final Type typeConfig = getTypeConfig();
		final Map<String, String> config = _configs.get(typeConfig);

		if (typeConfig == Type.CFGUser) {
			copyFromCtrl(config);
		}

		return config;
	}

	/**
	 * Builds the widgets and fills the combos before attaching the selection listener, then lays
	 * out four sub-panels as a 2x2 grid inside the titled details panel.
	 */
	private void createPanel() {
		for (int i = 0; i < OptionsAralia4Panel.NB_FIELD_INT; i++) {
			_textFieldsInt[i] = new OptionsAraliaTextField(10, false);
		}
		// Field 9 gets its own verifier, replacing the plain integer one set by the
		// OptionsAraliaTextField constructor; with these bounds 4093 and 16381 pass and 4092 does
		// not.
		_textFieldsInt[9].setInputVerifier(new IntegerVerifier() {
			@Override
			protected boolean valueIsGood(final int value) {
				return (value >= OptionsAralia4Panel.MINBDDSIZE) && (value <= OptionsAralia4Panel.MAXBDDSIZE);
			}

			@Override
			protected String msgError() {
				// The two bounds are passed as MessageFormat arguments into the localized error
				// pattern.
				return MessageFormat.format(ResCompute.getString("DLG_ARALIA_ERREUR_TABLE_SIZE"),
						OptionsAralia4Panel.MINBDDSIZE, OptionsAralia4Panel.MAXBDDSIZE);
			}
		});
		for (int i = 0; i < OptionsAralia4Panel.NB_FIELD_FLOAT; i++) {
			_textFieldsDouble[i] = new OptionsAraliaTextField(10, true);
		}

		// Le texte des labels
		_labelTextFields[0] = new JLabel(ResCompute.getString("DLG_ARALIA_PERIODE_GARBAGE"));
		_labelTextFields[1] = new JLabel(ResCompute.getString("DLG_ARALIA_TAILLE_TABLE_BDD"));
		_labelTextFields[2] = new JLabel(ResCompute.getString("DLG_ARALIA_NOMBRE_PAGES"));

		// Hashcache
		_labelTextFields[3] = new JLabel(ResCompute.getString("DLG_ARALIA_MINIMUM"));
		_labelTextFields[4] = new JLabel(ResCompute.getString("DLG_ARALIA_MAXIMUM"));
		_labelTextFields[5] = new JLabel(ResCompute.getString("DLG_ARALIA_RATIO_PLUS"));
		_labelTextFields[6] = new JLabel(ResCompute.getString("DLG_ARALIA_RATIO_MOINS"));

		// Reordering
		_labelTextFields[7] = new JLabel(ResCompute.getString("DLG_ARALIA_THRESHOLD_REORDERING"));
		_labelTextFields[8] = new JLabel(ResCompute.getString("DLG_ARALIA_PERIOD_REORDERING"));

		// Hash tables
		_labelTextFields[9] = new JLabel(ResCompute.getString("DLG_ARALIA_MINIMUM"));
		_labelTextFields[10] = new JLabel(ResCompute.getString("DLG_ARALIA_MAXIMUM"));
		_labelTextFields[11] = new JLabel(ResCompute.getString("DLG_ARALIA_RATIO_PLUS"));
		_labelTextFields[12] = new JLabel(ResCompute.getString("DLG_ARALIA_RATIO_MOINS"));

		// Table auxiliaire
		_labelTextFields[13] = new JLabel(ResCompute.getString("DLG_ARALIA_DIMENSION"));

		// Methode de reordonnancement
		_strategyReorderingCombo.addItem(ResCompute.getString("DLG_ARALIA_OFF"));
		// Items are the localized texts, and copyFromCtrl stores the selected text itself as the
		// "bdd-reordering strategy" value.
		_strategyReorderingCombo.addItem(ResCompute.getString("DLG_ARALIA_ON"));

		// Appliquer le nettoyage pendant les calculs
		_clearUselessComputationsCombo.addItem(ResCompute.getString("DLG_ARALIA_OFF"));
		// Index 0 is the off entry, which copyToCtrl selects when the map has no
		// clear-useless-computations key.
		_clearUselessComputationsCombo.addItem(ResCompute.getString("DLG_ARALIA_ON"));

		// Combo order fixes the menu order; the action listener is added only after these calls.
		_configChoice.addItem(Type.CFG1);
		_configChoice.addItem(Type.CFG2);
		_configChoice.addItem(Type.CFG3);
		_configChoice.addItem(Type.CFGUser);
		_configChoice.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(final JList list, final Object value, final int index,
					final boolean isSelected, final boolean cellHasFocus) {
				// The super call keeps the list's selection colours and focus border; only the
				// text is then replaced by the Type label.
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

				setText(((Type) value).getLabel());

				return this;
			}
		});
		_configChoice.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Every selection change reloads the fields from the cached or fetched map and
				// toggles their editability.
				selectConfig((Type) _configChoice.getSelectedItem());
			}
		});

		// Untitled panel with int fields 0-2, the clear-useless combo and the entry-table size
		// field, whose label is index 13.
		JPanel garbageCollectorPanel = new JPanel();
		garbageCollectorPanel.setLayout(new GridBagLayout());
		garbageCollectorPanel.add(_labelTextFields[0], new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 5, 5), 0, 0));
		garbageCollectorPanel.add(_textFieldsInt[0], new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(1, 1, 5, 5), 0, 0));
		garbageCollectorPanel.add(_labelTextFields[1], new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 5, 5), 0, 0));
		garbageCollectorPanel.add(_textFieldsInt[1], new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(1, 1, 5, 5), 0, 0));
		garbageCollectorPanel.add(_labelTextFields[2], new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 5, 5), 0, 0));
		garbageCollectorPanel.add(_textFieldsInt[2], new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(1, 1, 5, 5), 0, 0));
		garbageCollectorPanel.add(_clearUselessComputationsLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 5, 5), 0, 0));
		garbageCollectorPanel.add(_clearUselessComputationsCombo, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(1, 1, 5, 5), 0, 0));
		garbageCollectorPanel.add(_labelTextFields[13], new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 5, 5), 0, 0));
		garbageCollectorPanel.add(_textFieldsInt[9], new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(1, 1, 5, 5), 0, 0));

		// Hash-cache group: int fields 3-4 for min and max, and double fields 0-1 for the ratios.
		JPanel hashCachePanel = new JPanel();
		hashCachePanel.setBorder(BorderFactory.createTitledBorder(ResCompute.getString("DLG_ARALIA_HASHCACHE")));
		hashCachePanel.setLayout(new GridBagLayout());
		hashCachePanel.add(_labelTextFields[3], new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		hashCachePanel.add(_textFieldsInt[3], new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		hashCachePanel.add(_labelTextFields[4], new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		hashCachePanel.add(_textFieldsInt[4], new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(1, 1, 5, 5), 0, 0));
		hashCachePanel.add(_labelTextFields[5], new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		hashCachePanel.add(_textFieldsDouble[0], new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		hashCachePanel.add(_labelTextFields[6], new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		hashCachePanel.add(_textFieldsDouble[1], new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

		// Reordering group: the strategy combo, then int fields 5 (threshold) and 6 (period).
		JPanel reorderingPanel = new JPanel();
		reorderingPanel.setBorder(BorderFactory.createTitledBorder(ResCompute.getString("DLG_ARALIA_REORDERING")));
		reorderingPanel.setLayout(new GridBagLayout());
		reorderingPanel.add(_strategyReorderingLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		reorderingPanel.add(_strategyReorderingCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		reorderingPanel.add(_labelTextFields[7], new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		reorderingPanel.add(_textFieldsInt[5], new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		reorderingPanel.add(_labelTextFields[8], new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		reorderingPanel.add(_textFieldsInt[6], new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

		// Hash-tables group: int fields 7-8 for min and max, and double fields 2-3 for the ratios.
		JPanel hashTablesPanel = new JPanel();
		hashTablesPanel.setBorder(BorderFactory.createTitledBorder(ResCompute.getString("DLG_ARALIA_HASHTABLES")));
		hashTablesPanel.setLayout(new GridBagLayout());
		hashTablesPanel.add(_labelTextFields[9], new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		hashTablesPanel.add(_textFieldsInt[7], new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		hashTablesPanel.add(_labelTextFields[10], new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		hashTablesPanel.add(_textFieldsInt[8], new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		hashTablesPanel.add(_labelTextFields[11], new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		hashTablesPanel.add(_textFieldsDouble[2], new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		hashTablesPanel.add(_labelTextFields[12], new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		hashTablesPanel.add(_textFieldsDouble[3], new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

		// Row 1 holds the garbage and hash-cache panels, and row 2 the reordering and hash-tables
		// panels.
		JPanel detailPanel = new JPanel();
		detailPanel.setBorder(BorderFactory.createTitledBorder(ResCompute.getString("DLG_ARALIA_DETAILS")));
		detailPanel.setLayout(new GridBagLayout());
		detailPanel.add(garbageCollectorPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		detailPanel.add(hashCachePanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		detailPanel.add(reorderingPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(1, 1, 5, 5), 0, 0));
		detailPanel.add(hashTablesPanel, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(1, 1, 5, 5), 0, 0));

		// ----------------- ADD COMPONENTS -----------------

		setLayout(new GridBagLayout());
    add(_configLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                     GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                     new Insets(10, 10, 10, 1), 0, 0));
		// A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the combo is the last cell of
		// row 0.
		add(_configChoice, new GridBagConstraints(1, 0, 0, 1, 1.0, 0.0,
                                          GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                          new Insets(10, 1, 10, 10), 0, 0));
		// Spans both columns below the label and combo row.
		add(detailPanel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                            GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
	}

	/**
	 * On a cache miss the map comes from the configurator; afterwards the cached map is reused, so
	 * returning to CFGUser redisplays the map as last written by getUserConfig, and field edits
	 * not yet saved there are overwritten.
	 */
	private void selectConfig(final Type typeConfig) {
		Map<String, String> config = _configs.get(typeConfig);

		if (config == null) {
			config = _configurator.getConfigOptions(typeConfig);

			if (typeConfig == Type.CFGUser) {
				// The user map is copied into a LinkedHashMap owned by this panel, so copyFromCtrl
				// writes into the copy and not into the map returned by the configurator.
				config = new LinkedHashMap<String, String>(config);
			}

			_configs.put(typeConfig, config);
		}

// Les champs sont editables
		if (typeConfig == Type.CFGUser) {
			editTextField(_textFieldsInt, true);
			editTextField(_textFieldsDouble, true);
			_clearUselessComputationsCombo.setEnabled(true);
			_strategyReorderingCombo.setEnabled(true);
		}
// Les champs ne sont pas editables
		else {
			// Predefined configurations stay visible but read-only, and their combos are disabled.
			editTextField(_textFieldsInt, false);
			editTextField(_textFieldsDouble, false);
			_clearUselessComputationsCombo.setEnabled(false);
			_strategyReorderingCombo.setEnabled(false);
		}
		// Runs after the editability change; each setText also resets the field's previous value
		// used by validateData to roll back.
		copyToCtrl(config);
	}

	/**
	 * Returns true at once for a predefined type; for CFGUser it shows an error dialog and returns
	 * false at the first failing check.
	 */
	public boolean validateData() {
// Pas de traitement pour les configurations predefinies
		if (getTypeConfig() != Type.CFGUser) {
			return true;
		}

// Verifier que tous les parametres sont initialisees
		for (int i = 0; i < _textFieldsInt.length; i++) {
			// Checks run in index order, and one message is shown for the first empty field only.
			if (_textFieldsInt[i].getText().length() == 0) {
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(OptionsAralia4Panel.this),
						ResCompute.getString("DLG_ARALIA_ERREUR_CHAMP_VIDE"),
						ResCompute.getString("DLG_ARALIA_ERREUR_PARAMETRES"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		for (int i = 0; i < _textFieldsDouble.length; i++) {
			if (_textFieldsDouble[i].getText().length() == 0) {
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(OptionsAralia4Panel.this),
						ResCompute.getString("DLG_ARALIA_ERREUR_CHAMP_VIDE"),
						ResCompute.getString("DLG_ARALIA_ERREUR_PARAMETRES"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

// Controle si min <= max cache BDD
		final int min = Integer.parseInt(_textFieldsInt[3].getText());
		final int max = Integer.parseInt(_textFieldsInt[4].getText());
		// Example: minimum 800 and maximum 500 fail, while equal values such as 500 and 500 pass.
		if (min > max) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(OptionsAralia4Panel.this),
					ResCompute.getString("DLG_ARALIA_ERREUR_HASHCACHE"),
					ResCompute.getString("DLG_ARALIA_ERREUR_PARAMETRES"), JOptionPane.ERROR_MESSAGE);
			// Both fields return to their value at focus gain or last setText, not to the value
			// the user last saw as valid.
			_textFieldsInt[3].setText(_textFieldsInt[3].getPreviousValue());
			_textFieldsInt[4].setText(_textFieldsInt[4].getPreviousValue());
			return false;
		}

// controle si min <= max table de hashage
		final int min1 = Integer.parseInt(_textFieldsInt[7].getText());
		final int max1 = Integer.parseInt(_textFieldsInt[8].getText());
		// Same rule for the hash tables: minimum in field 7 must not exceed maximum in field 8.
		if (min1 > max1) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(OptionsAralia4Panel.this),
					ResCompute.getString("DLG_ARALIA_ERREUR_HASHTABLE"),
					ResCompute.getString("DLG_ARALIA_ERREUR_PARAMETRES"), JOptionPane.ERROR_MESSAGE);
			_textFieldsInt[7].setText(_textFieldsInt[7].getPreviousValue());
			_textFieldsInt[8].setText(_textFieldsInt[8].getPreviousValue());
			return false;
		}

		return true;
	}

    /**
     * Changes only editability, so the text stays shown; the two combos are enabled or disabled
     * separately in selectConfig.
     */
    private void editTextField(final JTextField[] textfield, final boolean active) {
		final int size = textfield.length;
		for (int i = 0; i < size; i++) {
			textfield[i].setEditable(active);
		}
	}

	/**
	 * Overwrites the keys in the given map with the current widget texts; keys the panel does not
	 * show are left as they are.
	 */
	private void copyFromCtrl(Map<String, String> map) {
// [1..2] : Table unique "unique table"
//        : bdd-unique-table
		map.put("bdd-unique-table maximum-page-number", _textFieldsInt[2].getText());
		map.put("bdd-unique-table default-page-size", _textFieldsInt[1].getText());

// [7..8] : Tables de hachage
//        : bdd-hashtables
		map.put("bdd-hashtables maximum-size", _textFieldsInt[8].getText());
		map.put("bdd-hashtables minimum-size", _textFieldsInt[7].getText());
		map.put("bdd-hashtables enlargement-ratio", _textFieldsDouble[2].getText());
		map.put("bdd-hashtables reduction-ratio", _textFieldsDouble[3].getText());

// [9] : Table auxiliaire
//     : bdd-entry-table size
		map.put("bdd-entry-table size", _textFieldsInt[9].getText());

// [3..4] : Cache "hash-cache"
//        : bdd-hashcache
		map.put("bdd-hashcache maximum-size", _textFieldsInt[4].getText());
		map.put("bdd-hashcache minimum-size", _textFieldsInt[3].getText());
		map.put("bdd-hashcache enlargement-ratio", _textFieldsDouble[0].getText());
		map.put("bdd-hashcache reduction-ratio", _textFieldsDouble[1].getText());

// [0]      : Periode garbage collection
//          : bdd-garbage-collection period
		map.put("bdd-garbage-collection period", _textFieldsInt[0].getText());

// Strategie reordering
//          : bdd-reordering strategy
		map.put("bdd-reordering strategy", (String) _strategyReorderingCombo.getSelectedItem());

// [5]      : Seuil de reordonnancement
//          : bdd-reordering threshold
		map.put("bdd-reordering threshold", _textFieldsInt[5].getText());

// [6]      : Periode reordering
//          : bdd-reordering period
		map.put("bdd-reordering period", _textFieldsInt[6].getText());

// Parametres a valeur fixe
		map.put("sift maximum-growth", "2");
		map.put("sifting minimum-ratio", "0.5");
		map.put("round-robin minimum-improvement", "0.5");

// clear-useless-computations
		if (_clearUselessComputationsCombo.getSelectedItem().equals("on")) {
			map.put("clear-useless-computations", "on");
		} else {
			map.remove("clear-useless-computations");
		}
	}

	/**
	 * Reverse of copyFromCtrl for the displayed keys; a key absent from the map yields null, and
	 * JTextField.setText(null) leaves the field empty.
	 */
	private void copyToCtrl(Map<String, String> map) {
// Parametres de gestion memoire
// Periode garbage collection
		_textFieldsInt[0].setText(map.get("bdd-garbage-collection period"));
// Les pages
		_textFieldsInt[1].setText(map.get("bdd-unique-table default-page-size"));
		_textFieldsInt[2].setText(map.get("bdd-unique-table maximum-page-number"));

// Le cache "hash-cache"
		_textFieldsInt[3].setText(map.get("bdd-hashcache minimum-size"));
		_textFieldsInt[4].setText(map.get("bdd-hashcache maximum-size"));
		_textFieldsDouble[0].setText(map.get("bdd-hashcache enlargement-ratio"));
		_textFieldsDouble[1].setText(map.get("bdd-hashcache reduction-ratio"));

// Les parametres de reordonnancement
// Seuil de reordonnancement
		_textFieldsInt[5].setText(map.get("bdd-reordering threshold"));
// periode de reordonnancement
		_textFieldsInt[6].setText(map.get("bdd-reordering period"));

// Les hashtables
		_textFieldsInt[7].setText(map.get("bdd-hashtables minimum-size"));
		_textFieldsInt[8].setText(map.get("bdd-hashtables maximum-size"));
		_textFieldsDouble[2].setText(map.get("bdd-hashtables enlargement-ratio"));
		_textFieldsDouble[3].setText(map.get("bdd-hashtables reduction-ratio"));

// La table auxiliaire ROBDD <--> modele
		_textFieldsInt[9].setText(map.get("bdd-entry-table size"));

// La methode de reordonnancement
		_strategyReorderingCombo.setSelectedItem(map.get("bdd-reordering strategy"));

// clear-useless-computations
		if (map.containsKey("clear-useless-computations")) {
			_clearUselessComputationsCombo.setSelectedItem(map.get("clear-useless-computations"));
		} else {
			_clearUselessComputationsCombo.setSelectedIndex(0);
		}
	}
}
