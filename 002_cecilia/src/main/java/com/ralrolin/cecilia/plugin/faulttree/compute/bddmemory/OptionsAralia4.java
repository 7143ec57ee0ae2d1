/*
 * Produces the option script for a BDD computation from one of three preset size profiles or from
 * user-parsed options, and lets the user choose the profile in a dialog. changeWithDialog stores
 * the chosen type in _config, and also the panel's map when the custom type is picked.
 * getConfigOptions turns _config into an ordered key/value map. generateConfigurations renders
 * that map as "set key value;" lines. readUserConfig refills _userOptions from text, so a later
 * parse replaces the earlier user set.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.bddmemory;

import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("serial")
public class OptionsAralia4 extends OptionsAralia {

	/**
	 * Option names are written verbatim after "set" in the generated script and serve as the map
	 * keys.
	 */
	public static final String OPT_PageNbr = "bdd-unique-table maximum-page-number";
	public static final String OPT_PageSize = "bdd-unique-table default-page-size";
	public static final String OPT_HTableMax = "bdd-hashtables maximum-size";
	public static final String OPT_HTableMin = "bdd-hashtables minimum-size";
	public static final String OPT_HTableRatioP = "bdd-hashtables enlargement-ratio";
	public static final String OPT_HTableRatioM = "bdd-hashtables reduction-ratio";
	public static final String OPT_EntryTable = "bdd-entry-table size";
	public static final String OPT_HCacheMax = "bdd-hashcache maximum-size";
	public static final String OPT_HCacheMin = "bdd-hashcache minimum-size";
	public static final String OPT_HCacheRatioP = "bdd-hashcache enlargement-ratio";
	public static final String OPT_HCacheRatioM = "bdd-hashcache reduction-ratio";
	public static final String OPT_GCPeriod = "bdd-garbage-collection period";
	public static final String OPT_ReorderStrat = "bdd-reordering strategy";
	public static final String OPT_ReorderThreshold = "bdd-reordering threshold";
	public static final String OPT_ReorderPeriod = "bdd-reordering period";
	public static final String OPT_SiftMax = "sift maximum-growth";
	public static final String OPT_SiftMin = "sifting minimum-ratio";
	public static final String OPT_Round = "round-robin minimum-improvement";
	public static final String OPT_Clear = "clear-useless-computations";

	@Override
	public void readUserConfig(String parameters) {
		// Clearing first keeps keys from an earlier parse from surviving when the new text omits
		// them.
		_userOptions.clear();
		OptionsAralia4Parser parser = new OptionsAralia4Parser(parameters, _userOptions);
		parser.run();
	}

	@Override
	public String generateConfigurations(boolean save) {
		Map<String, String> configs = getConfigOptions(_config);
		StringBuffer parameters = new StringBuffer();
		// Order follows the map's insertion order, so the maximum keys come before their minimum
		// keys in the presets.
		for (String key : configs.keySet()) {
			// A "minimum 1" line is emitted just before each maximum. For CFG1 this gives "set
			// bdd-hashtables minimum-size 1;", then "set bdd-hashtables maximum-size 16383;", and
			// later the map's own "minimum-size 1023" line.
			if (key.equals(OPT_HTableMax)) {
				parameters.append("\n" + "set " + OPT_HTableMin + " " + 1 + ";\n");
			} else if (key.equals(OPT_HCacheMax)) {
				parameters.append("\n" + "set " + OPT_HCacheMin + " " + 1 + ";\n");
			} else if (key.equals("BDD-table maximum")) {
				parameters.append("set BDD-table minimum 1;\n");
			} else if (key.equals("operation-table maximum")) {
				parameters.append("set operation-table minimum 1;\n");
			} 
			// Only the clear option uses the "option set" form, and no preset defines it.
			if (key.equals(OPT_Clear)) {
				parameters.append("option set " + key + " " + configs.get(key) + ";\n");
			} else {
				parameters.append("set " + key + " " + configs.get(key) + ";\n");
			}
		}
		return parameters.toString();
	}

	@Override
	protected Map<String, String> getConfigOptions(Type typeConfig) {
		// LinkedHashMap keeps the insertion order, which generateConfigurations relies on when it
		// emits lines.
		Map<String, String> map = new LinkedHashMap<String, String>();

		switch (typeConfig) {
		case CFG1:
			map.put(OPT_PageNbr, "700");
			map.put(OPT_PageSize, "131072");

			map.put(OPT_HTableMax, "16383"); // 2^14-1; 2^14 = 16384 = 16K hash table
			map.put(OPT_HTableMin, "1023");
			map.put(OPT_HTableRatioP, "0.25");
			map.put(OPT_HTableRatioM, "0.01");

			map.put(OPT_EntryTable, "4093");

			// The hash cache bounds grow with each profile: 8388571 to 33554393 here, and up to
			// 100663291 in CFG3.
			map.put(OPT_HCacheMax, "33554393");
			map.put(OPT_HCacheMin, "8388571");
			map.put(OPT_HCacheRatioP, "0.25");
			map.put(OPT_HCacheRatioM, "0.01");

			// 2147483647 is Integer.MAX_VALUE. The collection period, reorder threshold and
			// reorder period are set to it, while the reordering strategy is "off".
			map.put(OPT_GCPeriod, "2147483647");
			map.put(OPT_ReorderStrat, "off");
			map.put(OPT_ReorderThreshold, "2147483647");
			map.put(OPT_ReorderPeriod, "2147483647");

			map.put(OPT_SiftMax, "2");
			map.put(OPT_SiftMin, "0.5");
			map.put(OPT_Round, "0.5");
			break;
		// Compared with CFG1, this profile raises the page count from 700 to 1050, the hash table
		// maximum, the entry table size and the cache bounds.
		case CFG2:
			map.put(OPT_PageNbr, "1050");
			map.put(OPT_PageSize, "131072");

			map.put(OPT_HTableMax, "32767"); // 2^15-1; 2^15 = 32K = hash table
			map.put(OPT_HTableMin, "1023");
			map.put(OPT_HTableRatioP, "0.25");
			map.put(OPT_HTableRatioM, "0.01");

			map.put(OPT_EntryTable, "8191");

			map.put(OPT_HCacheMax, "50331493");
			map.put(OPT_HCacheMin, "12582893");
			map.put(OPT_HCacheRatioP, "0.25");
			map.put(OPT_HCacheRatioM, "0.01");

			map.put(OPT_GCPeriod, "2147483647");
			map.put(OPT_ReorderStrat, "off");
			map.put(OPT_ReorderThreshold, "2147483647");
			map.put(OPT_ReorderPeriod, "2147483647");

			map.put(OPT_SiftMax, "2");
			map.put(OPT_SiftMin, "0.5");
			map.put(OPT_Round, "0.5");
			break;
		case CFG3:

			map.put(OPT_PageNbr, "2100");
			map.put(OPT_PageSize, "131072");

			map.put(OPT_HTableMax, "65535"); // 2^16-1; 2^16 = 64K = hash table
			map.put(OPT_HTableMin, "1023");
			map.put(OPT_HTableRatioP, "0.25");
			map.put(OPT_HTableRatioM, "0.01");

			map.put(OPT_EntryTable, "12007");

			map.put(OPT_HCacheMax, "100663291");
			map.put(OPT_HCacheMin, "25165813");
			map.put(OPT_HCacheRatioP, "0.25");
			map.put(OPT_HCacheRatioM, "0.01");

			map.put(OPT_GCPeriod, "2147483647");
			map.put(OPT_ReorderStrat, "off");
			map.put(OPT_ReorderThreshold, "2147483647");
			map.put(OPT_ReorderPeriod, "2147483647");

			map.put(OPT_SiftMax, "2");
			map.put(OPT_SiftMin, "0.5");
			map.put(OPT_Round, "0.5");
			break;
		case CFGUser:
			// Returns the stored map itself, not a new one, so changes made by the caller alter
			// _userOptions.
			return _userOptions;
		// An unmatched type yields an empty map, and generateConfigurations then returns an empty
		// string.
		default:
			break;
		}
		return map;
	}

	/**
	 * Hosts the options panel above the button panel, and defers input checking to the panel.
	 */
	class DlgChange extends JDialogCecilia {

		OptionsAralia4Panel _options = new OptionsAralia4Panel();

		DlgChange(final Window owner, String title) {
			super(owner, title, true);

			final Container c = getContentPane();
			c.setLayout(new BorderLayout());
			c.add(_options, BorderLayout.CENTER);
			c.add(createButPanel(true), BorderLayout.SOUTH);
			init();
			pack();
			setResizable(false);
		}

		@Override
		protected boolean verifyParameters() {
			// The panel's validateData result becomes this dialog's parameter check.
			return _options.validateData();
		}
	}

	@Override
	public boolean changeWithDialog(final Window owner, String title) {
		final DlgChange dlg = new DlgChange(owner, title);
		// Loads the current settings into the panel before it is shown, so the dialog opens on the
		// present choice.
		dlg._options.configurate(this);
		dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));
		dlg.setVisible(true);
		// The result is read after setVisible returns.
		if (dlg.getResult()) {
			_config = dlg._options.getTypeConfig();
			// A preset choice leaves the earlier _userOptions untouched; only the custom type
			// replaces them.
			if (_config == Type.CFGUser) {
				_userOptions = dlg._options.getUserConfig();
			}
			return true;
		} else {
			return false;
		}
	}
}
