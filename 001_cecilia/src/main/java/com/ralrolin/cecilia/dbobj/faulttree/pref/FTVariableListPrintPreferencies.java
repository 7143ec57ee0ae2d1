/*
 * Defines the preferences category for printing the fault-tree list of events treated as
 * variables. createFields builds the field list: seven Events.* booleans, a column-count field,
 * then copies of the list model's fields without the one whose index code is 14. makeContent reads
 * the category's _listBooleanPrefs back and splits it by key prefix into rows. These are the
 * only-internal and column-count checkboxes, a titled group for the other Events.* fields, and a
 * group for every field outside that prefix. The result is wrapped, then cached. getInfo files the
 * category under FAULTTREE/PRINT.
 */
package com.ralrolin.cecilia.dbobj.faulttree.pref;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.dbobj.faulttree.ResIcoArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTVariableListModel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * La classe pour gérer les préférences à l'impression de la liste des objects
 * de type Event vus comme des variables.
 */
public class FTVariableListPrintPreferencies extends PrefFieldsCategory
{

  public static String PREF_KEY = FTVariableListPrintPreferencies.class.getName();

  /**
   * Shared prefix of every key declared here. makeContent uses it to separate these event filters
   * from the fields copied from the list model, so a new key meant for the events group must start
   * with it.
   */
  public static final String PREF_PREFIXE = "Events.";

  
  public static final String PREF_EVTS_ONLYINTERN = PREF_PREFIXE + "OnlyIntern";
  public static final String PREF_EVTS_INTERMEDIATE = PREF_PREFIXE + "Intermediate";
  public static final String PREF_EVTS_UNDEVELOPED = PREF_PREFIXE + "Undeveloped";
  public static final String PREF_EVTS_GSUBROOT = PREF_PREFIXE + "GraphicSubRoot";
  public static final String PREF_EVTS_SUBTREE = PREF_PREFIXE + "SubTree";
  public static final String PREF_EVTS_INSPECTED = PREF_PREFIXE + "Inspected";
  public static final String PREF_EVTS_INFLIGHTTESTED = PREF_PREFIXE + "InFlightTested";
  /**
   * This key also carries the prefix, but makeContent gives it its own row and keeps it out of the
   * events group.
   */
  public static final String PREF_NUMBER_COLUMN_DISPLAY = PREF_PREFIXE + "NumberColumnsDisplayed";
  
  private JPanel _perfFTVarsPanel;

  @Override
  protected List<PrefFieldBoolean> createFields()
  {
    // Attention !!! L'ordre dans la liste est important, ne pas intervertir

    List<PrefFieldBoolean> prefs = new ArrayList<>();

    PrefFieldBoolean pref;

    // Variable internes
    pref = new PrefFieldBoolean(ResMsgVoc.getString("VOC_ONLY_INTERNAL"),
                                PREF_EVTS_ONLYINTERN,
                                ResMsgVoc.getString("VOC_ONLY_INTERNAL_TOOLTIP"));
    prefs.add(pref);

    pref = new PrefFieldBoolean(ResMsgVoc.getString("VOC_INERMEDIATES"),
                                 PREF_EVTS_INTERMEDIATE);
     prefs.add(pref);
     
     pref = new PrefFieldBoolean(ResMsgVoc.getString("VOC_UNDEVELOPED"),
                                 PREF_EVTS_UNDEVELOPED);
     prefs.add(pref);
     
    // Inspected
    pref = new PrefFieldBoolean(ResMsgVoc.getString("VOC_INSPECTED"),
                                PREF_EVTS_INSPECTED);
    prefs.add(pref);
  
    pref = new PrefFieldBoolean(ResMsgVoc.getString("VOC_INFLIGHT_TESTED"),
                                PREF_EVTS_INFLIGHTTESTED);
    prefs.add(pref);
  
    pref = new PrefFieldBoolean(ResMsgArbor.getString("KEY_0751"),
                                PREF_EVTS_GSUBROOT);
    prefs.add(pref);
  
    pref = new PrefFieldBoolean(ResMsgArbor.getString("KEY_0752"),
                                PREF_EVTS_SUBTREE);
    prefs.add(pref);

    // Unlike the other entries, this field is built with three extra arguments (0, 5 and "R");
    // PrefFieldBoolean handles them.
    PrefFieldBoolean prefNbr = new PrefFieldBoolean(ResMsgVoc.getString("VOC_NUMBER"),
                                PREF_NUMBER_COLUMN_DISPLAY, 0, 5, "R");
    prefs.add(prefNbr);

    // Les champs
    List<PrefFieldBoolean> listDef = FTVariableListModel.createFields();
    PrefFieldBoolean prefDef;
    // After the Events.* entries, each model field is appended as the object returned by its
    // getCopy, except the field whose getIdxCode is 14. For example, with model index codes 13, 14
    // and 15, only the copies of 13 and 15 are added.
    for (PrefFieldBoolean prefDef2 : listDef)
    {
      prefDef = prefDef2;

      // On ne copie pas le champ d'index 14
      switch (prefDef.getIdxCode())
      {
        case 14:
          break;
        default:
          prefs.add(prefDef.getCopy());
          break;
      }
    }
    return prefs;
  }

  @Override
  public String getKey()
  {
    return PREF_KEY;
  }

  /**
   * Looks up the field registered under keyPref and returns the component built by its
   * createCheckBox.
   */
  JComponent createIHM(String keyPref)
  {
    PrefFieldBoolean pref = getPref(keyPref);
    return pref.createCheckBox();
  }

  public Component getPanel()
  {
    return makeContent();
  }

  @Override
  protected JPanel makeContent()
  {
    
    // Builds the form only once; later calls skip straight to the return.
    if (_perfFTVarsPanel == null)
    {
      _perfFTVarsPanel = new JPanel(new GridBagLayout());
      // idxPanel gives each added component the next GridBag row, so the rows appear in the order
      // of the add calls below.
      int idxPanel = 0;
      
      {
        // The two single-checkbox rows have weighty 0 and HORIZONTAL fill. The two groups added
        // later have weighty 1.0 and BOTH fill, so they share the remaining height.
        _perfFTVarsPanel.add(createIHM(PREF_EVTS_ONLYINTERN),
                             new GridBagConstraints(0, idxPanel++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                    new Insets(2, 5, 2, 5), 0, 0));
        
        _perfFTVarsPanel.add(createIHM(PREF_NUMBER_COLUMN_DISPLAY),
                             new GridBagConstraints(0, idxPanel++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                    new Insets(2, 5, 2, 5), 0, 0));

        List<PrefFieldBoolean> filterFields = new ArrayList<>();
        String code;
        for (PrefFieldBoolean prefField : _listBooleanPrefs)
        {
          code = prefField.getCode();
          // For example, "Events.Inspected" starts with PREF_PREFIXE and matches neither excluded
          // key, so it joins the events group. "Events.OnlyIntern" and
          // "Events.NumberColumnsDisplayed" are skipped because the rows above already show them.
          if (code.startsWith(FTVariableListPrintPreferencies.PREF_PREFIXE) &&
            ! code.equals(FTVariableListPrintPreferencies.PREF_EVTS_ONLYINTERN) && 
            ! code.equals(FTVariableListPrintPreferencies.PREF_NUMBER_COLUMN_DISPLAY))
          {
            filterFields.add(prefField);  
          }      
        }
        
        _perfFTVarsPanel.add(makeContent(filterFields, ResMsgVoc.getString("VOC_EVENTS")),
                             new GridBagConstraints(0, idxPanel++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                    new Insets(0, 0, 5, 0), 0, 0));
        List<PrefFieldBoolean> filterFields1 = new ArrayList<>();
        for (PrefFieldBoolean prefField : _listBooleanPrefs)
        {
          code = prefField.getCode();
          // This is the complement of the prefix test: every field whose code lacks "Events." goes
          // into the last group, which is built without a title.
          if (! code.startsWith(FTVariableListPrintPreferencies.PREF_PREFIXE))
          {
            filterFields1.add(prefField);  
          }      
        }
        _perfFTVarsPanel.add(makeContent(filterFields1),
                             new GridBagConstraints(0, idxPanel++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                    new Insets(0, 0, 5, 0), 0, 0));
      
      }
      
      // The cached value is the wrapper returned by encapsuleContent, so later calls return the
      // wrapper and never wrap it again.
      _perfFTVarsPanel = encapsuleContent(_perfFTVarsPanel);
    }
    return _perfFTVarsPanel;
  }

  /**
   * Same metadata scheme as the display category, except the path is FAULTTREE/PRINT and the
   * description uses the general print title. Unknown or null keys return null.
   */
  public String getInfo(String key)
  {
    if ("plugin.key".equals(key))
    {
      return PREF_KEY;
    }
    else if ("plugin.key.path".equals(key))
    {
      return "FAULTTREE/PRINT";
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
      return ResMsgCore.getString("PREF_GENERAL_PRINT_TITLE") + " - " + ResMsgArbor.getString("KEY_0152");

    }
    return null;
  }

  /**
   * The key argument is ignored, and the same list-item icon is always returned.
   */
  public Icon getIcon(String key)
  {
    return ResIcoArbor.getImageIcon("LIST_ITEM_PI");
  }
}
