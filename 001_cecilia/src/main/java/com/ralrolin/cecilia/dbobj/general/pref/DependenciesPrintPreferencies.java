/*
 * Defines a preference category of three boolean options for printing dependencies, and shows them
 * as check boxes in a panel that is built once and then reused. createFields supplies the three
 * fields, each selected by default. makeContent fetches each field by key through getPref and lays
 * out its check box, so the keys used there must match those registered in createFields. getPanel
 * delegates to makeContent, and getInfo answers plugin metadata queries by key.
 */
package com.ralrolin.cecilia.dbobj.general.pref;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class DependenciesPrintPreferencies extends PrefFieldsCategory {
	
	/**
	 * The class's fully qualified name; it is returned by both getKey and getInfo("plugin.key").
	 */
	public static String PREF_KEY = DependenciesPrintPreferencies.class.getName();
	
	public static final String PREF_DEPS_DEFINE = "Define";
	/**
	 * Built from PREF_DEPS_DEFINE, so its value is "Define.WithSection".
	 */
	public static final String PREF_DEPS_DEFINE_SECTION = PREF_DEPS_DEFINE + ".WithSection";
	public static final String PREF_DEPS_LIST = "ListOf";
	
	/**
	 * Cached content panel, null until the first makeContent call.
	 */
	JPanel _perfsPanel;

	/** {@inheritDoc} 
	 */
	@Override
	protected List<PrefFieldBoolean> createFields() {
		List<PrefFieldBoolean> prefs = new ArrayList<PrefFieldBoolean>();
		prefs.add(new PrefFieldBoolean(ResMsgObj.getString("PREF_DEPENDENCIES_APPEND"),		PREF_DEPS_DEFINE).setSelected(true));
		prefs.add(new PrefFieldBoolean(ResMsgObj.getString("PREF_DEPENDENCIES_SECTION"),	PREF_DEPS_DEFINE_SECTION).setSelected(true));
		prefs.add(new PrefFieldBoolean(ResMsgObj.getString("PREF_DEPENDENCIES_LIST"),		PREF_DEPS_LIST).setSelected(true));
		return prefs;
	}
	/** {@inheritDoc} 
	 */
	@Override
	public String getKey() {
		return PREF_KEY;
	}
	/** Crée la case à cocher de la préférence donnée.
	 */
	JCheckBox createIHM(String keyPref) {
		return getPref(keyPref).createCheckBox();
	}
	/** {@inheritDoc} 
	 */
	@Override
	protected JPanel makeContent() {
		// The panel is built only once, so later calls return the same check boxes rather than new
		// ones.
		if (_perfsPanel == null) {
			_perfsPanel = new JPanel(new GridBagLayout());
			int idxPanel = 0;
			_perfsPanel.add(createIHM(PREF_DEPS_DEFINE),		
					new GridBagConstraints(0, idxPanel++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 		GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
			// The left inset of 25, against 5 for the other rows, indents this option under the
			// "Define" option as a sub-option.
			_perfsPanel.add(createIHM(PREF_DEPS_DEFINE_SECTION),		
					new GridBagConstraints(0, idxPanel++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 		GridBagConstraints.HORIZONTAL, new Insets(0, 25, 2, 5), 0, 0));
			// The top inset of 12 sets this option apart from the two "Define" options above it.
			_perfsPanel.add(createIHM(PREF_DEPS_LIST),		
					new GridBagConstraints(0, idxPanel++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 		GridBagConstraints.HORIZONTAL, new Insets(12, 5, 2, 5), 0, 0));
			// An empty filler row with non-zero weights and BOTH fill takes up the extra space,
			// which keeps the check boxes packed at the top.
			_perfsPanel.add(new JPanel(),
					new GridBagConstraints(0, idxPanel++, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER, 		GridBagConstraints.BOTH, new Insets(2, 5, 5, 5), 0, 0));
		}
		return _perfsPanel;
	}

	@Override
	public String getInfo(String key) {
		if("plugin.key".equals(key)) {//identifiant du plugin
			return PREF_KEY;
		} else if("plugin.key.path".equals(key)) {//chemin du plugin
			return "GENERAL/PRINT";
		} else if("plugin.name".equals(key)) {//nom du plugin
			return ResMsgObj.getString("PREF_PRINT_DEPENDENCIES_NAME");
		} else if("plugin.title".equals(key)) {//titre du plugin
			return ResMsgObj.getString("PREF_PRINT_DEPENDENCIES_TITLE");
		} else if("plugin.description".equals(key)) {//description du plugin
			return ResMsgCore.getString("PREF_GENERAL_PRINT_TITLE") + " - " + ResMsgObj.getString("PREF_PRINT_DEPENDENCIES_TITLE");
		}
		// Any other key, including null, gets null.
		return null;
	}

	@Override
	public Icon getIcon(String key) {
		// The same icon is returned whatever key is given.
		return ResIcoCore.getImageIcon("VIDE_PI");
	}

	@Override
	public Component getPanel() {
		return makeContent();
	}

}
