package com.ralrolin.cecilia.core.cecilia.pref;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Catégorie de préférence composée d'un ensemble de champ
 */
public abstract class PrefFieldsCategory implements PluginWithOptions, PlugPanel {
	private static Logger _LOG = Logger.getLogger(PrefFieldsCategory.class.getPackage().getName());

	/**
	 * la liste d'origine des préférences
	 */
	protected List<PrefFieldBoolean> _listBooleanPrefs;

	/**
	 * la map d'origine des préférences
	 */
	protected Map<String, PrefFieldBoolean> _mapBooleanPrefs;

	/**
	 * le panel d'affichage au sein de l'options view
	 */
	private JPanel _perfFieldsPanel;

	/**
	 * créé la liste de préférences
	 */
	public PrefFieldsCategory() {
		// createFields is called from the superclass constructor, so subclass fields are not yet
		// initialised when it runs.
		_listBooleanPrefs = createFields();
		_mapBooleanPrefs = new LinkedHashMap<String, PrefFieldBoolean>();
		for (PrefFieldBoolean pref : _listBooleanPrefs) {
			// Codes are the keys, so a duplicate code keeps only the last field in the map while
			// the list keeps both; insertion order follows the list.
			_mapBooleanPrefs.put(pref.getCode(), pref);
		}
	}

	/**
	 * retourne une image de ce PrefFieldsCategory
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Fields={");
		for (PrefFieldBoolean pref : _listBooleanPrefs) {
			// "Fields={" is 8 characters, so a longer buffer means an entry was already written
			// and needs a separator.
			if (sb.length() > 8)
				sb.append(", ");
			sb.append(pref.toString());
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * retourne la liste des champs
	 * 
	 * @return
	 */
	public List<PrefFieldBoolean> getBooleanFields() {
		return Collections.unmodifiableList(_listBooleanPrefs);
	}

	/**
	 * retourne la préférence de code 'keyPref'
	 * 
	 * @param keyPref
	 * @return
	 */
	public PrefFieldBoolean getPref(String keyPref) {
		return _mapBooleanPrefs.get(keyPref);
	}

	/**
	 * retourne la liste des champ
	 * 
	 * @return
	 */
	protected abstract List<PrefFieldBoolean> createFields();

	/**
	 * la clef de la liste des options stockées dans les préférences
	 * 
	 * @return
	 */
	protected abstract String getKey();

	/**
	 * retourne une partie d'un panneau d'affichage présentant les champs avec un
	 * titre standard
	 * 
	 * @param fields
	 * @return
	 */
	protected JPanel makeContent(List<PrefFieldBoolean> fields) {
		return makeContent(fields, ResMsgVoc.getString("VOC_FIELDS"));
	}

	/**
	 * retourne une partie d'un panneau d'affichage présentant les champs
	 * 
	 * @param fields
	 * @return
	 */
	protected JPanel makeContent(List<PrefFieldBoolean> fields, String title) {
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridBagLayout());
		fieldsPanel.setBorder(BorderFactory.createTitledBorder(title));
		fieldsPanel.add(PrefFieldsFactory.createPanel(fields), new GridBagConstraints(0, 0, 1, 1, 0.5, 0, //
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, //
				new Insets(2, 5, 2, 10), 0, 0));
		return fieldsPanel;
	}

	/**
	 * encapsule dans un panel le composant fourni
	 * 
	 * @param fieldsPanel
	 * @return
	 */
	protected JPanel encapsuleContent(Component fieldsPanel) {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.add(fieldsPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, //
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, //
				new Insets(2, 5, 2, 5), 0, 0));
		panel.add(new JPanel(), new GridBagConstraints(0, 1, 1, 1, 1, 1, //
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, //
				new Insets(2, 5, 5, 5), 0, 0));
		return panel;
	}

	/**
	 * retourne le panel construit
	 * 
	 * @return
	 */
	protected JPanel makeContent() {
		// The panel is built once and reused; later calls return the same instance with the same
		// check boxes.
		if (_perfFieldsPanel == null) {
			_perfFieldsPanel = encapsuleContent(makeContent(_listBooleanPrefs));
		}
		return _perfFieldsPanel;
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
		String opt = launcher.getOption(getKey());
		// An absent or empty option leaves the current selection as it is rather than clearing
		// everything.
		if (opt == null || opt.isEmpty())
			return;

		// Every field is cleared first, so only codes present in the stored list end up selected.
		for (PrefFieldBoolean pref : _listBooleanPrefs) {
			pref.setSelected(false);
		}

		// Tokens are split on commas and empty tokens are skipped, so the trailing comma written
		// by save is harmless.
		StringTokenizer st = new StringTokenizer(opt, ",");
		while (st.hasMoreTokens()) {
			String keyField = st.nextToken();
			PrefFieldBoolean pref = getPref(keyField);
			if (pref == null) {
				// Unknown codes are logged and ignored so stale stored values do not stop the
				// load.
				_LOG.warning("PrefFieldsCategory::refreshFrom(...) - field inconnu: " + keyField);
				continue;
			}
			pref.setSelected(true);
		}
	}

	/**
	 * sauvegarde les options dans le launcher fourni
	 * 
	 * @param launcher
	 */
	protected void save(Plugable launcher) {
		StringBuilder sb = new StringBuilder();
		for (PrefFieldBoolean pref : _listBooleanPrefs) {
			if (pref.isSelected()) {
				if (sb.length() > 0)
					sb.append(",");
				sb.append(pref.getCode());
			}
		}
		// A trailing comma is always added; with nothing selected the stored value is "," rather
		// than empty, so load then clears every field instead of keeping them.
		sb.append(",");
		launcher.setOption(getKey(), sb.toString());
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

	/**
	 * retourne une copie de l'objet PrefFieldsCategory
	 * 
	 * @return
	 */
	public final PrefFieldsCategory getCopy() {
		@SuppressWarnings("unchecked")
		Class<PrefFieldsCategory> cl = (Class<PrefFieldsCategory>) getClass();
		try {
			// This requires every subclass to have a no-argument constructor; if reflection fails,
			// null is returned after logging.
			Constructor<PrefFieldsCategory> constructor = cl.getDeclaredConstructor();
			PrefFieldsCategory instance = constructor.newInstance();
			instance.copy(this);
			return instance;
		} catch (Exception e) {
			_LOG.severe(e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * copie les valeurs de la source fournie
	 * 
	 * @param src
	 */
	protected void copy(PrefFieldsCategory src) {
		// Both collections are emptied and rebuilt together from the source map so the list and
		// map always hold the same copied fields.
		_mapBooleanPrefs.clear();
		_listBooleanPrefs.clear();
		for (Map.Entry<String, PrefFieldBoolean> entry : src._mapBooleanPrefs.entrySet()) {
			PrefFieldBoolean copyField = entry.getValue().getCopy();
			_mapBooleanPrefs.put(entry.getKey(), copyField);
			_listBooleanPrefs.add(copyField);
		}
	}
}
