package com.ralrolin.cecilia.core.cecilia.pref;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * classe abstraite des couleur
 */
public abstract class PrefFieldsColorCategory implements PluginWithOptions, PlugPanel {
	/**
	 * la liste d'origine des préférences
	 */
	protected List<PrefFieldColor> _listColorPrefs;

	/**
	 * la map d'origine des préférences
	 */
	protected Map<String, PrefFieldColor> _mapColorPrefs;

	/**
	 * le panneau affichant ce composant
	 */
	JPanel _perfsPanel;

	/**
	 * initialisation de la catégorie
	 */
	public PrefFieldsColorCategory() {
		_listColorPrefs = createFields();
		// A HashMap is enough here because display and save order come from the list.
		_mapColorPrefs = new HashMap<String, PrefFieldColor>();
		for (PrefFieldColor pref : _listColorPrefs) {
			_mapColorPrefs.put(pref.getCode(), pref);
		}
	}

	/**
	 * retourne la liste des champs
	 * 
	 * @return
	 */
	public List<PrefFieldColor> getColorFields() {
		return Collections.unmodifiableList(_listColorPrefs);
	}

	/**
	 * retourne la préférence de code 'keyPref'
	 * 
	 * @param keyPref
	 * @return
	 */
	public PrefFieldColor getPref(String keyPref) {
		return _mapColorPrefs.get(keyPref);
	}

	/**
	 * retourne la liste de champs composé
	 * 
	 * @return
	 */
	protected abstract List<PrefFieldColor> createFields();

	/**
	 * retourne la clef commune des champs stockés dans les préférences
	 * 
	 * @return
	 */
	protected abstract String getKey();

	/**
	 * retourne le panel d'affichage des préférences
	 * 
	 * @return
	 */
	protected JPanel makeContent() {
		if (_perfsPanel == null) {
			_perfsPanel = new JPanel();

			_perfsPanel.setLayout(new GridBagLayout());

			JPanel fieldsPanel = new JPanel();
			fieldsPanel.setLayout(new GridBagLayout());
			fieldsPanel.setBorder(BorderFactory.createTitledBorder(ResMsgVoc.getString("VOC_FIELDS")));
			fieldsPanel.add(PrefFieldsFactory.createPanelColor(_listColorPrefs), new GridBagConstraints(0, 0, 1, 1, 0.5, 0, //
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, //
					new Insets(2, 5, 2, 10), 0, 0));
			_perfsPanel.add(fieldsPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, //
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, //
					new Insets(2, 5, 2, 5), 0, 0));
			_perfsPanel.add(new JPanel(), new GridBagConstraints(0, 1, 1, 1, 1, 1, //
					GridBagConstraints.CENTER, GridBagConstraints.BOTH, //
					new Insets(2, 5, 5, 5), 0, 0));
		}
		return _perfsPanel;
	}

	@Override
	public void trash() {
	}

	@Override
	public boolean withOption(Plugable plugable) {
		return true;
	}

	/**
	 * charge les options dans le launcher fourni
	 * 
	 * @param launcher
	 */
	protected void load(Plugable launcher) {
		for (PrefFieldColor pref : _listColorPrefs) {
			// Each color is stored under its own key, "key#code"; a missing value falls back to
			// the default color's RGB.
			int rgb = PlugableUtility.getIntOpt(launcher, getKey() + "#" + pref.getCode(), pref.getDefaultColor().getRGB());
			// The color is replaced only when the RGB differs, so buttons are not repainted
			// needlessly.
			if (pref.getColor().getRGB() != rgb)
				pref.setColor(new Color(rgb));
		}
	}

	/**
	 * sauvegarde les options dans le launcher fourni
	 * 
	 * @param launcher
	 */
	protected void save(Plugable launcher) {
		for (PrefFieldColor pref : _listColorPrefs) {
			// The ARGB int is stored as signed decimal; an opaque color gives a negative number,
			// for example white is -1.
			launcher.setOption(getKey() + "#" + pref.getCode(), Integer.toString(pref.getColor().getRGB()));
		}
	}

	@Override
	public PlugPanel displayOption(Plugable launcher) {
		load(launcher);
		return this;
	}

	@Override
	public void refreshOptions(Plugable launcher) {
		load(launcher);
	}

	@Override
	public boolean validOptions(Plugable launcher) {
		save(launcher);
		return true;
	}
}
