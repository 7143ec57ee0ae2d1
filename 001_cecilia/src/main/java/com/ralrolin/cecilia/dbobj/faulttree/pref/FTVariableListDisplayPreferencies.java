/*
 * Defines the preferences category that controls how the fault-tree variable list is displayed.
 * Its boolean fields come from FTVariableListModel.createFields, and its panel stacks a
 * filter-select control above the category's inherited field content. The panel is built on the
 * first makeContent call and reused after that. load and save pass the launcher to both the
 * inherited fields and the filter-select field, in mirrored order.
 */
package com.ralrolin.cecilia.dbobj.faulttree.pref;

import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResIcoArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTVariableListModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;

public class FTVariableListDisplayPreferencies extends PrefFieldsCategory
                                              {

  /**
   * Category key built from the fully qualified class name. getKey and the "plugin.key" query both
   * return it, and PREF_FILTER_SELECT is derived from it.
   */
  public static String PREF_KEY = FTVariableListDisplayPreferencies.class.getName();
  public static final String PREF_FILTER_SELECT = PREF_KEY + "#FilterSelect";

  /**
   * Filter-select preference stored under PREF_KEY followed by "#FilterSelect". It is shown,
   * loaded and saved alongside the boolean fields.
   */
  protected PrefFieldFilterSelectEvent _prefFilterSelect = new PrefFieldFilterSelectEvent(PREF_FILTER_SELECT);
  
  JPanel _perfsELPanel;
  @Override
  protected List<PrefFieldBoolean> createFields()
  {
    return FTVariableListModel.createFields();
  }

  @Override
  public String getKey()
  {
    return PREF_KEY;
  }

  @Override
  protected JPanel makeContent()
  {
    // Builds the panel only once; every later call returns the same instance.
    if (_perfsELPanel == null)
    {
      _perfsELPanel = new JPanel();
      _perfsELPanel.setLayout(new GridBagLayout());
      // Row 0 has zero weights and no fill, so the filter control keeps its natural size and stays
      // centered. Row 1 has weights of 1.0 and BOTH fill, so the inherited content takes all extra
      // space.
      _perfsELPanel.add(_prefFilterSelect.makeContent(),
                   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
      _perfsELPanel.add(super.makeContent(),
                        new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
      
    }
    return _perfsELPanel;
  }

  
  public JPanel getPanel()
  {
    return makeContent();
  }

  /**
   * Answers plugin metadata queries by exact key match. Name and title share one message, and the
   * description prefixes the display-view title. Any other key, including null, returns null.
   */
  public String getInfo(String key)
  {
    if ("plugin.key".equals(key))
    {
      return PREF_KEY;
    }
    else if ("plugin.key.path".equals(key))
    {
      return "FAULTTREE/DISPLAY";
    }
    else if ("plugin.name".equals(key))
    {
      return ResMsgArbor.getString("KEY_0152");
    }
    else if ("plugin.title".equals(key))
    {
      return ResMsgArbor.getString("KEY_0152");
    }
    else if ("plugin.description".equals(key))
    {
      return ResMsgObj.getString("PREF_DISPLAY_VIEW_TITLE") + " - " + ResMsgArbor.getString("KEY_0152");
    }
    return null;
  }

  
  /**
   * The key argument is ignored, so every call returns the same list-item icon.
   */
  public Icon getIcon(String key)
  {
    return ResIcoArbor.getImageIcon("LIST_ITEM_PI");
  }

  
    @Override
  protected void load(Plugable launcher)
  {
    // Loading reads the inherited fields before the filter; save reverses that order.
    super.load(launcher);
    _prefFilterSelect.load(launcher);
    
  }

  @Override
  protected void save(Plugable launcher)
  {
    _prefFilterSelect.save(launcher);
    super.save(launcher);
  }


  
}
