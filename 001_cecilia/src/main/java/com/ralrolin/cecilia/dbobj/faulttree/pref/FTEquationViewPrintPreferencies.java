/*
 * Holds the print settings for the fault tree equation view. Nine boolean fields from the base
 * category are shown as checkboxes in three titled groups (contents, fields, cuts), followed by a
 * separate subtrees checkbox. A cut depth from 2 to 9 sits beside the cut-level checkbox. The
 * depth is the only value this class stores itself: the combo listener updates _valueDefaultLevel,
 * load reads it under PREF_CUT_DEPTH, save writes it, and copy takes it from another instance. The
 * panel is built once and cached in _perfsPanel, and load updates the combo only after it has been
 * created.
 */
package com.ralrolin.cecilia.dbobj.faulttree.pref;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.dbobj.faulttree.ResIcoArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class FTEquationViewPrintPreferencies extends PrefFieldsCategory {

	// plugin
	public static	String	PREF_KEY = FTEquationViewPrintPreferencies.class.getName();
	
	// Noeud de base
	public static final String	PREF_FIELDS_OCCURENCE = "Fields.Occurence";
	public static final String	PREF_FIELDS_COMMENT = "Fields.Comment";
	public static final String	PREF_FIELDS_PERIODICITY = "Fields.Periodicity";
	public static final String	PREF_CONT_ANALYSIS = "Content.Analysis";
	public static final String	PREF_CONT_OWNER = "Content.Owner";
	/**
	 * These keys are passed to getPref in makeContent, so each must match a field added in
	 * createFields.
	 */
	public static final String	PREF_WITH_SUBTREES = "SubTrees";
	
	// Coupes
	public static final String	PREF_CUT_GSR = "Cut.GSR";
	public static final String	PREF_CUT_PARENT = "Cut.Parent";
	public static final String	PREF_CUT_LEVEL = "Cut.Level";
	
	/**
	 * Unlike the boolean field keys, the depth option key is qualified with PREF_KEY and '#'.
	 */
	public static final String	PREF_CUT_DEPTH = PREF_KEY + "#Cut.Depth";
	
	protected JComboBox	_ctrlDefaultLevel;
	/**
	 * Defaults to 3, and load falls back to 3 when the stored depth is negative.
	 */
	protected int			_valueDefaultLevel = 3;
	
	JPanel	_perfsPanel;
	@Override
	protected List<PrefFieldBoolean> createFields()
	{
		// The order of this list does not decide layout; makeContent places each field by key. The
		// cut level, cut GSR and analysis fields start checked.
		final	List<PrefFieldBoolean> prefs = new ArrayList<PrefFieldBoolean>();
		prefs.add(new PrefFieldBoolean(ResMsgArbor.getString("KEY_0377"), PREF_CONT_ANALYSIS).setSelected(true));
		prefs.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_OWNER"), PREF_CONT_OWNER).setSelected(false));
		prefs.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_COMMENT"), PREF_FIELDS_COMMENT).setSelected(true));
		prefs.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_OCCURRENCE"), PREF_FIELDS_OCCURENCE).setSelected(false));
		prefs.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_PERIODICITY"), PREF_FIELDS_PERIODICITY).setSelected(true));
		prefs.add(new PrefFieldBoolean(ResMsgArbor.getString("FT_VIEW_CUT_GSR"), PREF_CUT_GSR).setSelected(true));
		prefs.add(new PrefFieldBoolean(ResMsgArbor.getString("FT_VIEW_CUT_PARENT"), PREF_CUT_PARENT).setSelected(false));
		prefs.add(new PrefFieldBoolean(ResMsgArbor.getString("FT_VIEW_CUT_LEVEL"), PREF_CUT_LEVEL).setSelected(true));
		prefs.add(new PrefFieldBoolean(ResMsgArbor.getString("FT_VIEW_WITH_SUBTREES"), PREF_WITH_SUBTREES).setSelected(false));
		return(prefs);
	}
	
	@Override
	public String getKey()
	{
		return(PREF_KEY);
	}

	// =========================================================================
	JCheckBox	createIHM(final String keyPref)
	{
		// Looks up the field that createFields registered under keyPref and asks it for its
		// checkbox. A key that was never registered fails here.
		return(getPref(keyPref).createCheckBox());
	}
	
	
	// =========================================================================
	@Override
	protected JPanel makeContent()
	{
		if(_perfsPanel == null)
		{
			// The items are strings "2" to "9". A stored depth outside that range matches no item,
			// and the uneditable combo keeps its current selection.
			_ctrlDefaultLevel = new JComboBox(new Object[]{"2","3","4","5","6","7","8","9"});
			_ctrlDefaultLevel.setSelectedItem(Integer.toString(_valueDefaultLevel));
			_ctrlDefaultLevel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						final	String	strLevel = _ctrlDefaultLevel.getSelectedItem().toString();
						// A parse failure is swallowed, and the depth keeps its previous value.
						_valueDefaultLevel = Integer.parseInt(strLevel);
					} catch (Exception e1) { }
				}
			});

			// --- Assemblage
			_perfsPanel = new JPanel(new GridBagLayout());

			// == Analyse
			int	idxPanel = 0;
			// Each section added to _perfsPanel takes idxPanel and then increments it, so the
			// sections stack in rows 0, 1, 2 and so on.
			final JPanel analysisPanel = new JPanel(new GridBagLayout());
			analysisPanel.setBorder(BorderFactory.createTitledBorder(ResMsgVoc.getString("VOC_CONTENTS")));
			analysisPanel.add(createIHM(PREF_CONT_ANALYSIS),
					new GridBagConstraints(0,0, 1,1,1.0,0.0,
							GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
							new Insets(2,5,1,5),0,0));
			analysisPanel.add(createIHM(PREF_CONT_OWNER),
					new GridBagConstraints(0,1, 1,1,1.0,0.0,
							GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
							new Insets(1,5,1,5),0,0));
			_perfsPanel.add(analysisPanel,
					new GridBagConstraints(0,idxPanel++, 1,1,1.0,0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
							new Insets(5,5,2,5),0,0));

			// ===  Champs
			final JPanel fieldsPanel = new JPanel(new GridBagLayout());
			fieldsPanel.setBorder(BorderFactory.createTitledBorder(ResMsgVoc.getString("VOC_FIELDS")));
			fieldsPanel.add(createIHM(PREF_FIELDS_COMMENT), new GridBagConstraints(0,0, 1,1,1.0,0.0,
					GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2,5,1,5),0,0));
			fieldsPanel.add(createIHM(PREF_FIELDS_OCCURENCE), new GridBagConstraints(0,1, 1,1,1.0,0.0,
					GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(1,5,1,5),0,0));
			fieldsPanel.add(createIHM(PREF_FIELDS_PERIODICITY), new GridBagConstraints(0,2, 1,1,1.0,0.0,
					GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(1,5,1,5),0,0));
			_perfsPanel.add(fieldsPanel,
					new GridBagConstraints(0,idxPanel++, 1,1,1.0,0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
							new Insets(2,5,2,5),0,0));

			// == Coupes
			final JPanel cutPanel = new JPanel(new GridBagLayout());
			cutPanel.setBorder(BorderFactory.createTitledBorder(ResMsgArbor.getString("FT_VIEW_CUT")));
			// Held in a local variable because the listener below reads its selection state.
			final JCheckBox ctrlWithLimit = createIHM(PREF_CUT_LEVEL);
			cutPanel.add(createIHM(PREF_CUT_GSR), new GridBagConstraints(0,0, 1,1,1.0,0.0,
					GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2,5,1,5),0,0));
			cutPanel.add(createIHM(PREF_CUT_PARENT), new GridBagConstraints(0,1, 1,1,1.0,0.0,
					GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(1,5,1,5),0,0));
			// The cut-level checkbox and the depth combo share row 0 with the GSR checkbox, in
			// columns 1 and 2. The parent checkbox sits alone in row 1.
			cutPanel.add(ctrlWithLimit,
					new GridBagConstraints(1,0, 1,1,0.5,0.0,
							GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
							new Insets(1,10,1,5),0,0));
			cutPanel.add(_ctrlDefaultLevel,
					new GridBagConstraints(2,0, 1,1,0.5,0.0,
							GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
							new Insets(1,5,1,10),0,0));
			// Enables the depth combo when the cut-level checkbox is checked and disables it when
			// unchecked. This happens only on user action; the initial enabled state is not set
			// from the checkbox.
			ctrlWithLimit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					_ctrlDefaultLevel.setEnabled(ctrlWithLimit.isSelected());
				}
			});
			// une coupe
			_perfsPanel.add(cutPanel,
					new GridBagConstraints(0,idxPanel++, 1,1,1.0,0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
							new Insets(2,5,2,5),0,0));

			// with subtrees
			_perfsPanel.add(createIHM(PREF_WITH_SUBTREES),
					new GridBagConstraints(0,idxPanel++, 1,1,1.0,0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
							new Insets(2,5,2,5),0,0));

			// An empty filler panel with weight 0.5 in both directions takes the spare height, so
			// the sections above stay packed at the top.
			_perfsPanel.add(new JPanel(),
					new GridBagConstraints(0,idxPanel++, 1,1,0.5,0.5,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(2,5,5,5),0,0));
			}
		
		return(_perfsPanel);
	}

	// =========================================================================
	@Override
	protected void load(Plugable launcher)
	{
		// The base class restores the boolean fields before the depth is read.
		super.load(launcher);

		// Only negative values are replaced by 3; 0 or 1 are kept even though the combo has no
		// matching item.
		_valueDefaultLevel = PlugableUtility.getIntOpt(launcher, PREF_CUT_DEPTH, 3);
		if(_valueDefaultLevel < 0)
			_valueDefaultLevel = 3;
		
		if(_ctrlDefaultLevel != null)
			_ctrlDefaultLevel.setSelectedItem(Integer.toString(_valueDefaultLevel));

	}
	
	@Override
	protected void save(Plugable launcher)
	{
		// The depth is written before the base class saves the boolean fields.
		launcher.setOption(PREF_CUT_DEPTH, Integer.toString(_valueDefaultLevel));
		super.save(launcher);
	}

	public int getPrefLevel()
	{
		return(_valueDefaultLevel);
	}
	
	// =========================================================================
	@Override
	public String getInfo(String key)
	{
        // Only these five keys are answered; any other key yields null.
        if("plugin.key".equals(key))					return(PREF_KEY);
        if("plugin.key.path".equals(key))			return("FAULTTREE/PRINT");
        if("plugin.name".equals(key))	       		return(ResMsgArbor.getString("KEY_0151"));
        if("plugin.title".equals(key))	       		return(ResMsgArbor.getString("KEY_0151"));
        if("plugin.description".equals(key))			return(ResMsgCore.getString("PREF_GENERAL_PRINT_TITLE")+" - "+ResMsgArbor.getString("KEY_0151"));
 		return(null);

	}

	@Override
	public Icon getIcon(String key)
	{
		// Returns the same icon whatever the key.
		return(ResIcoArbor.getImageIcon("GRAPHE_PI"));
	}
	
	@Override
	public Component getPanel()
	{
		// Delegates to makeContent, so every call returns the same cached panel.
		return(makeContent());
	}

	@Override
	protected void copy(PrefFieldsCategory src)
	{
		super.copy(src);
		// The cast assumes src is of this same class. Only the depth value is taken; the combo is
		// not updated.
		_valueDefaultLevel = ((FTEquationViewPrintPreferencies)src).getPrefLevel();
	}
}
