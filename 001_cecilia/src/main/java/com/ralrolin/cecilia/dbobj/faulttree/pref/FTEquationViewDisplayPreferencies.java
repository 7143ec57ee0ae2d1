/*
 * Holds the display settings for the fault tree equation view. It adds two settings to the boolean
 * field checkboxes that the base category manages: a default level chosen from 2 to 9 and a layout
 * arranger type. The current values live in _valueDefaultLevel and _valueArranger. The combo box
 * listeners update them, load reads them from the launcher's options, save writes them back, and
 * copy takes them from another instance. The panel is built once, on the first makeContent call,
 * and then cached. Load can run before that call, so it only pushes values into the combos once
 * they exist.
 */
package com.ralrolin.cecilia.dbobj.faulttree.pref;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResIcoArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGArranger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * the preferencies of the fault tree display
 */
public class FTEquationViewDisplayPreferencies extends PrefFieldsCategory {

	// plugin
	public static	String	PREF_KEY = FTEquationViewDisplayPreferencies.class.getName();
	
	
	// Champs disponibles
	public static final String	PREF_FIELDS_OCCURENCE = "Fields.Occurence";
	public static final String	PREF_FIELDS_COMMENT = "Fields.Comment";
	public static final String	PREF_FIELDS_PERIODICITY = "Fields.Periodicity";
	public static final String	PREF_FIELDS_GSR = "Fields.GSR";
	
	
	/**
	 * default level to display
	 */
	public static final String	PREF_DEFAULT_LEVEL = PREF_KEY + "#DefaultLevel";

	/**
	 * Null until makeContent first runs, so load checks for null before selecting an item.
	 */
	protected JComboBox	_ctrlDefaultLevel;
	/**
	 * Starts at 3, and load falls back to 3 when the stored level is negative.
	 */
	protected int			_valueDefaultLevel = 3;
	
	/**
	 * layout kind
	 */
	public static final String	PREF_ARRANGER = PREF_KEY + "#Arrange";

	protected JComboBox	_ctrlArranger;
	/**
	 * Saved as the lowercased toString of the type and matched back case-insensitively in load.
	 */
	protected FGArranger.Type			_valueArranger = FGArranger.Type.DEFAULT;
	
	/**
	 * Cached panel; it is non-null once the controls have been built.
	 */
	JPanel	_perfsPanel;
	@Override
	protected List<PrefFieldBoolean> createFields()
	{
		// Each key identifies a checkbox field in the base category. Comments and periodicity
		// start checked; occurrence and GSR start unchecked.
		final	ArrayList<PrefFieldBoolean> prefs = new ArrayList<PrefFieldBoolean>();
		prefs.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_COMMENTS"), PREF_FIELDS_COMMENT).setSelected(true));
		prefs.add(new PrefFieldBoolean(ResMsgArbor.getString("EVENT_FIELD_PROBABILITY"), PREF_FIELDS_OCCURENCE).setSelected(false));
		prefs.add(new PrefFieldBoolean(ResMsgArbor.getString("KEY_0722"), PREF_FIELDS_PERIODICITY).setSelected(true));
		prefs.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_GSR"), PREF_FIELDS_GSR).setSelected(false));
		return(prefs);
	}
	
	@Override
	public String getKey()
	{
		return(PREF_KEY);
	}

	@Override
	protected JPanel makeContent()
	{
		if(_perfsPanel == null)
		{
			// The items are strings, so the level is selected through Integer.toString. A stored
			// level outside 2–9, such as 12, matches no item, so this uneditable combo keeps its
			// current selection while the field still holds 12.
			_ctrlDefaultLevel = new JComboBox(new Object[]{"2","3","4","5","6","7","8","9"});
			_ctrlDefaultLevel.setSelectedItem(Integer.toString(_valueDefaultLevel));
			_ctrlDefaultLevel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						// Any failure here is swallowed, and the level keeps its previous value.
						final	String	strLevel = _ctrlDefaultLevel.getSelectedItem().toString();
						_valueDefaultLevel = Integer.parseInt(strLevel);
					} catch (Exception e1) { }
				}
			});
			
			// Layout
			_ctrlArranger = new JComboBox();
			_ctrlArranger.addItem(FGArranger.Type.DEFAULT);
			_ctrlArranger.addItem(FGArranger.Type.AREA);
			_ctrlArranger.setEditable(false);
			// Seeded from the current value, so a load that ran before the panel existed is still
			// shown.
			_ctrlArranger.setSelectedItem(_valueArranger);
			_ctrlArranger.addActionListener(new ActionListener()
			{
				 public void actionPerformed(ActionEvent e) 
				{
					_valueArranger = (FGArranger.Type) _ctrlArranger.getSelectedItem();
				}
				} );
			// The type's own list renderer supplies the text shown for each enum item.
			_ctrlArranger.setRenderer(FGArranger.Type.getListRenderer());
			
			_perfsPanel = new JPanel();
			_perfsPanel.setLayout(new GridBagLayout());
			
			// Labels go in column 0 with weight 1.0 and controls in column 1 with weight 0.3.
			// Extra width therefore goes mostly to the labels.
			_perfsPanel.add(new JLabel(ResMsgVoc.getString("VOC_LEVEL")), 
					new GridBagConstraints(0,0,1,1,1.0,0.0,
							GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
							new Insets(10,10,5,5),0,0));
			_perfsPanel.add(_ctrlDefaultLevel, 
					new GridBagConstraints(1,0,1,1,0.3,0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
							new Insets(10,5,5,10),0,0));
			
			_perfsPanel.add(new JLabel(ResMsgArbor.getString("KEY_0061")), 
					new GridBagConstraints(0,1,1,1,1.0,0.0,
							GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
							new Insets(10,10,5,5),0,0));
			_perfsPanel.add(_ctrlArranger, 
					new GridBagConstraints(1,1,1,1,0.3,0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
							new Insets(10,5,5,10),0,0));
			
			// The base category's checkbox panel spans both columns on row 2. It is the only cell
			// with vertical weight, so it takes all extra height.
			_perfsPanel.add(super.makeContent(), 
					new GridBagConstraints(0,2,2,1,1.0,1.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0,0,5,0),0,0));
		}
		
		return(_perfsPanel);
	}

	@Override
	public JPanel getPanel()
	{
		// Delegates to makeContent, so repeated calls return the same cached panel.
		return(makeContent());
	}
	
	@Override
	public String getInfo(String key)
	{
        // Only these five keys are answered; any other key yields null.
        if("plugin.key".equals(key))					return(PREF_KEY);
        if("plugin.key.path".equals(key))			return("FAULTTREE/DISPLAY");
        if("plugin.name".equals(key))	       		return(ResMsgArbor.getString("KEY_0151"));
        if("plugin.title".equals(key))	       		return(ResMsgArbor.getString("KEY_0151"));
        if("plugin.description".equals(key))			return(ResMsgObj.getString("PREF_DISPLAY_VIEW_TITLE")+" - "+ResMsgArbor.getString("KEY_0151"));
 		return(null);

	}
	
	@Override
	public Icon getIcon(String key)
	{
		// Returns the same icon whatever the key.
		return(ResIcoArbor.getImageIcon("GRAPHE_PI"));
	}
	
	@Override
	protected void load(Plugable launcher)
	{
		// The base class loads the boolean fields first, then the two extra values are read.
		super.load(launcher);

		// Only negative values are replaced by 3; 0 and 1 pass through even though the combo
		// offers nothing below 2.
		_valueDefaultLevel = PlugableUtility.getIntOpt(launcher, PREF_DEFAULT_LEVEL, 3);
		if(_valueDefaultLevel < 0)
			_valueDefaultLevel = 3;
		
		if(_ctrlDefaultLevel != null)
			_ctrlDefaultLevel.setSelectedItem(Integer.toString(_valueDefaultLevel));
		
		// The default is the lowercase form that save writes. A null, empty or unmatched value
		// leaves select null, which becomes DEFAULT below.
		final	String value = PlugableUtility.getStrOpt(launcher, PREF_ARRANGER, 
				FGArranger.Type.DEFAULT.toString().toLowerCase());
		FGArranger.Type	select = null;
		if((value != null) && !value.isEmpty())
		{
			final	FGArranger.Type[]	type = FGArranger.Type.values();
			for(int i = 0 ; (select == null) && (i < type.length) ; i++)
			{
				// The type's toString is compared with the uppercased stored text. The loop
				// condition stops at the first match.
				if(type[i].toString().equals(value.toUpperCase()))
					select = type[i];
			}
		}
		if(select == null)
			select = FGArranger.Type.DEFAULT;
		
		_valueArranger = select;
		if(_ctrlArranger != null)
			_ctrlArranger.setSelectedItem(select);
		
	}
	
	@Override
	protected void save(Plugable launcher)
	{
		// Both values are written before the base class saves its boolean fields.
		launcher.setOption(PREF_DEFAULT_LEVEL, Integer.toString(_valueDefaultLevel));
		launcher.setOption(PREF_ARRANGER, _valueArranger.toString().toLowerCase());
		super.save(launcher);
	}

	public int getPrefLevel()
	{
		return(_valueDefaultLevel);
	}
	
	public FGArranger.Type	getArrangerType()
	{
		return(_valueArranger);
	}
	
	@Override
	protected void copy(PrefFieldsCategory src)
	{
		// The cast assumes src is of this same class. Only the values are taken; the combos are
		// left as they are.
		super.copy(src);
		// The level and the arranger type are copied.
		_valueDefaultLevel = ((FTEquationViewDisplayPreferencies)src).getPrefLevel();
		_valueArranger = ((FTEquationViewDisplayPreferencies)src).getArrangerType();
	}
}
