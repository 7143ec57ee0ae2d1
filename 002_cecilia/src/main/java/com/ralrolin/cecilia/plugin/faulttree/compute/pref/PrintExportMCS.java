/*
 * Preference category for printing or exporting MCS results: it adds reminder, CAA-export and
 * anonymize options and a row of per-field toggles to the two content checkboxes of the abstract
 * base, plus an integer order limit chosen in a combo box. createFields builds every boolean
 * field, and makeContent builds the panel once, fetching each field by key through createIHM, so
 * every key placed on the panel has to be registered in createFields first. The order limit lives
 * apart from the boolean fields in _valueDefaultLevel: load reads it from the launcher, the combo
 * listener updates it, save writes it back and copy takes it from another instance.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.pref;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResIcoCompute;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * preferences panel for MCS print/export
 */
public class PrintExportMCS extends PrintExportMCSAbstract
{
	
	/** property to make caa mcs filter editable */
	public static final String PROP_EXPORT_FILTER_CAA_EDITABLE = "cecilia.ft.compute.FilterCAAEditable";
	/**
	 * The key.
	 */
	public static String PREF_KEY = PrintExportMCS.class.getName();
	
	/*
	 * field name
	 */
	public final static String PREF_CONT_REMINDER = "Content.Reminder";
	
	/*
	 * field names
	 */
	public static final String PREF_FIELDS_NUMBER = "Fields.Number";
	/**
	 * Each PREF_FIELDS_* key is both registered in createFields and laid out in makeContent, so a
	 * new field key needs an entry in both places.
	 */
	public static final String PREF_FIELDS_OCCURENCE = "Fields.Occurence";
	public static final String PREF_FIELDS_LAW = "Fields.Law";
	public static final String PREF_FIELDS_COMMENT = "Fields.Comment";
	public static final String PREF_FIELDS_INSPECTED = "Fields.Inspected";
	public static final String PREF_FIELDS_INFLIGHTTESTED = "Fields.InflightTested";
	public static final String PREF_FIELDS_PROPERTIES = "Fields.Properties";
	public static final String PREF_FIELDS_ATTRIBUTES = "Fields.Attributes";
	public static final String PREF_FIELDS_BTP = "Fields.BTP";
	public static final String PREF_FIELDS_FMEA = "Fields.FMEA";

	/**
	 * importance mode rate fields
	 */
	public static final int PREF_FIELDS_IF_NBR = 8; 
	/**
	 * Unlike PREF_CONT_CAA_ORDER, these keys are plain strings without the PREF_KEY prefix.
	 */
	public final static String PREF_FIELDS_IF_PREFIX = "Fields.IF.";

	/**
	 * Maps an index in 0..PREF_FIELDS_IF_NBR-1 to one of eight fixed key strings; a loop over
	 * these keys must stop at PREF_FIELDS_IF_NBR.
	 */
	public static String getIFKeyName(int idx)
	{
		switch(idx)
		{
			case 0:
				return "COMPUTE_IP_CP";
			case 1:
				return "COMPUTE_IP_MIF";
			case 2:
				return "COMPUTE_IP_CIF";
			case 3:
				return "COMPUTE_IP_DIF";
			case 4:
				return "COMPUTE_IP_RAW";
			case 5:
				return "COMPUTE_IP_RRW";
			case 6:
				return "COMPUTE_IP_CC";
			case 7:
				return "COMPUTE_IP_PC";
			default:
				// Any index outside 0..7 fails here instead of returning null.
				throw new UnsupportedOperationException();
		}
	}
	/** Preference: CAA/CNext export of MCS */
	public final static String PREF_CONT_CAA = "Content.MCSInCAA";
	/** Preference: mcs order limit */
	public final static String PREF_CONT_CAA_ORDER = PREF_KEY + "#CAA.Order"; 
	/** preference: cut-off selector for default export */
	protected JComboBox _ctrlDefaultLevel;
	/**
	 * Start value, kept only until load replaces it with the stored option.
	 */
	protected int		_valueDefaultLevel = 3;

	/**
	 * Preferences on anonymize annotation and trace
	 */
	public final static String PREF_CONT_ANONYMIZE_SELECT = "Content.AnonymizeSelect";
	/**
	 * Both anonymize options are created unselected in createFields.
	 */
	public final static String PREF_CONT_ANONYMIZE_TRACE = "Content.AnonymizeTrace";
	
	/**
	 * constructor
	 */
	public PrintExportMCS()
	{
		// The resource string becomes the title that the base constructor stores in _title.
		super(ResCompute.getString("KEY_0156"));
	}

	/**
	 * loads the attributes on plugin
	 * 
	 * @param launcher plugin
	 */
	@Override
	protected void load(Plugable launcher)
	{
		// Boolean fields load first; the order limit is handled separately because it is an
		// integer option, not a PrefFieldBoolean.
		super.load(launcher);
		_valueDefaultLevel = PlugableUtility.getIntOpt(launcher, PREF_CONT_CAA_ORDER, 0);
		// A stored -1, written when the combo text could not be parsed, comes back as 0 here.
		if (_valueDefaultLevel < 0) _valueDefaultLevel = 0;
		// The combo exists only after makeContent has run, hence the null check; the value is
		// converted to text so it matches items such as "3".
		if (_ctrlDefaultLevel != null)_ctrlDefaultLevel.setSelectedItem(Integer.toString(_valueDefaultLevel));
	}

	/**
	 * saves the attributes
	 * @param launcher plugin
	 */
	@Override
	protected void save(Plugable launcher)
	{
		// Stores the order limit as text under its own key; after a failed parse this writes "-1",
		// which the next load clamps to 0.
		launcher.setOption(PREF_CONT_CAA_ORDER, Integer.toString(_valueDefaultLevel));
		super.save(launcher);
	}

	/**
	 * @return selected gate level
	 */
	public int getPrefLevel()
	{
		return _valueDefaultLevel;
	}

	// === Overriding === //

	/**
	 * Creates the fields.
	 * @return the list
	 */
	@Override
	protected List<PrefFieldBoolean> createFields()
	{
		// The base returns a fresh ArrayList, so the fields below can be appended to it.
		List<PrefFieldBoolean> prefs = super.createFields();
		prefs.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_REMINDER"), PREF_CONT_REMINDER));
		
		// CAA export starts selected, while both anonymize options start unselected.
		PrefFieldBoolean fieldCaa = new PrefFieldBoolean(ResCompute.getString("EXPORT_CAA_MCS"), PREF_CONT_CAA).setSelected(true);
		prefs.add(fieldCaa);
		PrefFieldBoolean anonymize_select = new PrefFieldBoolean(ResCompute.getString("EXPORT_ANONYMIZE_SELECT"), PREF_CONT_ANONYMIZE_SELECT).setSelected(false);
		prefs.add(anonymize_select);
		PrefFieldBoolean anonymize_trace = new PrefFieldBoolean(ResCompute.getString("EXPORT_ANONYMIZE_TRACE"), PREF_CONT_ANONYMIZE_TRACE).setSelected(false);
		prefs.add(anonymize_trace);

		prefs.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_NUMBER"), PREF_FIELDS_NUMBER));
		prefs.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_OCCURRENCE"), PREF_FIELDS_OCCURENCE));
		prefs.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_LAW"), PREF_FIELDS_LAW));
		
		prefs.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_COMMENT"), PREF_FIELDS_COMMENT));
		prefs.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_PERIODICITY"), PREF_FIELDS_INSPECTED));
		prefs.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_EXPOSURE"), PREF_FIELDS_INFLIGHTTESTED));
		prefs.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_PROPERTIES"), PREF_FIELDS_PROPERTIES));
		prefs.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_ATTRIBUTES"), PREF_FIELDS_ATTRIBUTES));
		prefs.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_FRB"), PREF_FIELDS_BTP));
		prefs.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_FMEA"), PREF_FIELDS_FMEA));

		return prefs;
	}
	
	/**
	 * Creates the IHM.
	 * @return the panel
	 */
	@Override
	protected JPanel makeContent()
	{
		if (_perfsPanel == null)
		{
			// Items are strings "0" to "9", so _valueDefaultLevel must be converted with
			// Integer.toString before selecting it.
			_ctrlDefaultLevel = new JComboBox(new Object[]{"0","1","2","3","4","5","6","7","8","9"});
			// Boolean.getBoolean reads a JVM system property, so the combo accepts typed values
			// only when that property is "true".
			_ctrlDefaultLevel.setEditable(Boolean.getBoolean(PROP_EXPORT_FILTER_CAA_EDITABLE));
			_ctrlDefaultLevel.setSelectedItem(Integer.toString(_valueDefaultLevel));
			_ctrlDefaultLevel.addActionListener(new ActionListener(){
				
				@Override
				public void actionPerformed(ActionEvent e)
				{
					
					try
					{
						// With an editable combo the selected item can be any typed text, so
						// parsing is wrapped.
						String strLevel = _ctrlDefaultLevel.getSelectedItem().toString(); 
						_valueDefaultLevel = Integer.parseInt(strLevel);
					} catch(Exception ex) {
						// Unparseable text such as "abc" stores -1 rather than keeping the
						// previous level.
						_valueDefaultLevel = -1;
					}
				}
			});
			
			
			_ctrlDefaultLevel.setRenderer(new DefaultListCellRenderer()
			{
				@Override
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
				{
					// The superclass call sets the colours and selection state; only the text is
					// replaced afterwards.
					super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					int order=-1;
					try
					{
						// get the level
						order = Integer.parseInt(value.toString());
						
						// Positive orders show their number; "0", negatives and non-numeric text
						// all show the "none" label, so 0 reads as no filter.
						if (order > 0)
							this.setText(Integer.toString(order));
						else
							this.setText(ResCompute.getString("EXPORT_CAA_FILTER_NONE"));
					} catch(Exception ex) {
						this.setText(ResCompute.getString("EXPORT_CAA_FILTER_NONE"));
					}
					
					return this;
				}
			});
			
			// idxPanel hands out one grid row per section, giving rows 0 to 4 for the four
			// sections and the filler.
			_perfsPanel = new JPanel(new GridBagLayout());
			int idxPanel=0;

			// === field analysis === //
			JPanel analysisPanel = new JPanel();
			analysisPanel.setLayout(new GridBagLayout());
			analysisPanel.setBorder(BorderFactory.createTitledBorder(ResMsgVoc.getString("VOC_CONTENTS")));
			// Quantitative analysis and table of contents share row 0; the reminder sits alone in
			// column 1 of row 1.
			analysisPanel.add(
				createIHM(PREF_CONT_QANALYSIS),
				new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,5,2,10), 0, 0));
			analysisPanel.add(
				createIHM(PREF_CONT_TOC),
				new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2,10,2,5), 0, 0));
			analysisPanel.add(
					createIHM(PREF_CONT_REMINDER),
					new GridBagConstraints(1, 1, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2,10,2,5), 0, 0));
			_perfsPanel.add(
					analysisPanel,
					new GridBagConstraints(0, idxPanel++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,5,2,5), 0, 0));
			// === fields === //
			JPanel fieldsPanel = new JPanel();
			fieldsPanel.setLayout(new GridBagLayout());
			fieldsPanel.setBorder(BorderFactory.createTitledBorder(ResMsgVoc.getString("VOC_FIELDS")));
			// The ten field checkboxes form two columns of five rows: number, law, occurrence,
			// comment and BTP on the left, the rest on the right.
			fieldsPanel.add(
					createIHM(PREF_FIELDS_NUMBER),
					new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,5,2,10), 0, 0));
			fieldsPanel.add(
					createIHM(PREF_FIELDS_LAW),
					new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,5,2,10), 0, 0));
			fieldsPanel.add(
					createIHM(PREF_FIELDS_OCCURENCE),
					new GridBagConstraints(0, 2, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,5,2,10), 0, 0));
			fieldsPanel.add(
					createIHM(PREF_FIELDS_COMMENT),
					new GridBagConstraints(0, 3, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,5,2,10), 0, 0));
			fieldsPanel.add(
					createIHM(PREF_FIELDS_BTP),
					new GridBagConstraints(0, 4, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,5,2,10), 0, 0));				
			fieldsPanel.add(
					createIHM(PREF_FIELDS_INSPECTED),
					new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2,10,2,5), 0, 0));
			fieldsPanel.add(
					createIHM(PREF_FIELDS_INFLIGHTTESTED),
					new GridBagConstraints(1, 1, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2,10,2,5), 0, 0));
			fieldsPanel.add(
					createIHM(PREF_FIELDS_PROPERTIES),
					new GridBagConstraints(1, 2, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2,10,2,5), 0, 0));
			fieldsPanel.add(
					createIHM(PREF_FIELDS_ATTRIBUTES),
					new GridBagConstraints(1, 3, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2,10,2,5), 0, 0));
			fieldsPanel.add(
					createIHM(PREF_FIELDS_FMEA),
					new GridBagConstraints(1, 4, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2,10,2,5), 0, 0));
			_perfsPanel.add(
					fieldsPanel,
					new GridBagConstraints(0, idxPanel++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2,5,2,5), 0, 0));
			
			// === CAA === //
			JPanel caaPanel = new JPanel();
			caaPanel.setLayout(new GridBagLayout());
			caaPanel.setBorder(BorderFactory.createTitledBorder(ResCompute.getString("CAA_EXPLICATION")));
			// The CAA checkbox, its filter label and the order combo sit on a single row; only the
			// checkbox and combo take spare width.
			caaPanel.add(
					createIHM(PREF_CONT_CAA),
					new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,5,2,10), 0, 0));
			caaPanel.add(
					new JLabel(ResCompute.getString("EXPORT_CAA_FILTER")),	
					new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,25,2,10), 0, 0));
			caaPanel.add(
					_ctrlDefaultLevel,
					new GridBagConstraints(2, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,10,2,5), 0, 0));
			_perfsPanel.add(
					caaPanel,
					new GridBagConstraints(0, idxPanel++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2,5,2,5), 0, 0));
			
			// === ANONYMIZE === //
			JPanel caaPanel1 = new JPanel();
			caaPanel1.setLayout(new GridBagLayout());
			caaPanel1.setBorder(BorderFactory.createTitledBorder(ResMsgVoc.getString("VOC_ANONYMIZE")));
			caaPanel1.add(
					createIHM(PREF_CONT_ANONYMIZE_SELECT),
					new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,5,2,10), 0, 0));
			caaPanel1.add(
					createIHM(PREF_CONT_ANONYMIZE_TRACE),
					new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,5,2,10), 0, 0));
			// The anonymize section also uses the createIHM lookup, so its keys must match those
			// added in createFields.
			_perfsPanel.add(
					caaPanel1,
					new GridBagConstraints(0, idxPanel++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2,5,2,5), 0, 0));
			
			// === empty last panel === //
			_perfsPanel.add(
					new JPanel(),
					new GridBagConstraints(0, idxPanel++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2,5,5,5), 0, 0));
		}
		// Later calls return the same cached panel, so the combo and its listeners are created
		// only once.
		return _perfsPanel;
	}
	
	/**
	 * Stays null until the first makeContent call; load relies on this to know whether the combo
	 * exists.
	 */
	JPanel 			_perfsPanel;

	/**
	 * @param keyPref pref key
	 * @return the check box
	 */
	JComponent createIHM(String keyPref)
	{
		// Looks up the field registered under keyPref and builds its checkbox; the key must come
		// from createFields, since the result of getPref is used without a null check.
		return getPref(keyPref).createCheckBox();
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
	 * Gives information for this plugin
	 * 
	 * @param key key to be retrieved
	 * @return value of key requested
	 * @see Plugable#getInfo(String)
	 */
	@Override
	public String getInfo(String key)
	{
		// Unrecognised keys fall through to the null return.
		if ("plugin.key".equals(key)) 
			return PREF_KEY;
		else if ("plugin.key.path".equals(key)) 
			return "FAULTTREE/PRINT";
		else if ("plugin.name".equals(key)) 
			return ResCompute.getString("PLUG_CMD_NOMINAL_NAME");
		else if ("plugin.title".equals(key)) 
			return ResCompute.getString("PLUG_CMD_NOMINAL_NAME");
		else if ("plugin.description".equals(key))
		   return ResMsgCore.getString( "PREF_GENERAL_PRINT_TITLE") + " - " + ResCompute.getString( "PLUG_CMD_NOMINAL_NAME");
		return null;
   }

	@Override
	public Icon getIcon(String key)
	{
		// The key is ignored; every request gets the same MCS icon.
		return ResIcoCompute.getImageIcon( "PLUGIN_MCS");
	}
	
	/**
	 * Copy a field from an other instance of this category
	 * @param src other instance
	 */
	@Override
	protected void copy(PrefFieldsCategory src)
	{
		// The base copies the boolean fields; the order limit is copied separately below.
		super.copy(src);
		// src is cast to PrintExportMCS, so copying from another category type throws
		// ClassCastException; only the stored value changes, not the combo selection.
		_valueDefaultLevel=((PrintExportMCS)src).getPrefLevel();
	}
	
}
