package com.ralrolin.cecilia.plugin.faulttree.compute.pref;

import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResIcoCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSTableModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 *  preferences for display of cutsets
 */
public class DisplayDefaultMCS extends PrefFieldsCategory
{
	/**
	 * The key.
	 */
	public static String PREF_KEY = DisplayDefaultMCS.class.getName();
	
	/**
	 * Preference
	 */
	public static final String PREF_MCS_RENDERER_ALT = PREF_KEY + "#MCSRendererAlt";
	
	/*
	 * Fields.
	 */
	protected PrefFieldBoolean _prefMCSRendererAlt = new PrefFieldBoolean( ResCompute.getString("MCS_PREF_RENDERER_ALT"), PREF_MCS_RENDERER_ALT);
	
	/**
	 * @return the list of fields
	 * @see com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory#createFields()
	 */
	@Override
	protected List<PrefFieldBoolean> createFields()
	{
		// The category's fields come from MCSTableModel; the renderer checkbox is kept apart and
		// loaded and saved by hand below.
		return MCSTableModel.createFields();
	}
	
	/**
	 * @return the preference key
	 */
	@Override
	public String getKey()
	{
		return PREF_KEY;
	}
	
	/**
	 * Built lazily by makeContent and then reused, so every call gets the same panel.
	 */
	JPanel _perfsMCSPanel;

	/**
	 * Builds the panel
	 * @return the panel
	 * @see com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory#makeContent()
	 */
	@Override
	protected JPanel makeContent()
	{
		// The panel is built once; later calls return the same instance with its checkbox already
		// bound.
		if (_perfsMCSPanel == null)
		{
			_perfsMCSPanel = new JPanel();
			_perfsMCSPanel.setLayout(new GridBagLayout());
			
			_perfsMCSPanel.add(
					_prefMCSRendererAlt.createCheckBox(),
					new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

			// The inherited field panel takes the row under the renderer checkbox and absorbs all
			// spare space.
			_perfsMCSPanel.add(
					super.makeContent(),
					new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
		}
		return (_perfsMCSPanel);
	}

	/**
	 * Gives the panel
	 */
	@Override
	public JPanel getPanel()
	{
		// Each call returns the cached panel and never builds a second copy.
		return makeContent();
	}

	/**
	 * Gives information for this plugin
	 * 
	 * @param key key to be retrieved
	 * @return value of key requested
	 * @see com.ralrolin.cecilia.core.plugin.Plugable#getInfo(String)
	 */
	@Override
	public String getInfo(String key)
	{
		if ("plugin.key".equals(key)) 
			return PREF_KEY;
		else if ("plugin.key.path".equals(key)) 
			return "FAULTTREE/DISPLAY";
		else if ("plugin.name".equals(key)) 
			return ResCompute.getString("PLUG_CMD_NOMINAL_NAME");
		else if ("plugin.title".equals(key)) 
			return ResCompute.getString("PLUG_CMD_NOMINAL_NAME");
		else if ("plugin.description".equals(key)) 
			return ResMsgObj.getString("PREF_DISPLAY_VIEW_TITLE") + " - " + ResCompute.getString("PLUG_CMD_NOMINAL_NAME");
		// Unknown keys, and a null key, give null.
		return null;
	}

	/**
	 * Gives the icon for this plugin
	 * 
	 * @param key key to be retrieved
	 * @return the icon
	 * @see Plugable#getIcon(String)
	 */
	@Override
	public Icon getIcon( String key)
	{
		return ResIcoCompute.getImageIcon( "PLUGIN_MCS");
	}

	/**
	 * Loads preferences fields from launcher
	 * 
	 * @param launcher the launcher
	 */
	@Override
	protected void load(Plugable launcher)
	{
		super.load(launcher);
		// The renderer field is not in createFields, so the superclass would skip it; it is loaded
		// explicitly after the inherited fields.
		_prefMCSRendererAlt.load(launcher);
	}

	/**
	 * Saves preferences fields in launcher
	 * 
	 * @param launcher the launcher
	 */
	@Override
	protected void save(Plugable launcher)
	{
		// Mirrors load: the separate renderer field is saved alongside the inherited fields.
		_prefMCSRendererAlt.save(launcher);
		super.save(launcher);
	}
}
