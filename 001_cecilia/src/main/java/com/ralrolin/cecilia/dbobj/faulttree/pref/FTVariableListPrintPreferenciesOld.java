/*
 * Defines a print-preferences category of twenty boolean fields in three key families: four
 * Content.*, six Events.* and ten Fields.*. Its form lays each family out as a titled, two-column
 * group of checkboxes. createFields declares the fields, and makeContent fetches each one by key
 * through createIHM, so every key placed in the form must also be created in createFields. The
 * form is built on the first makeContent call and cached in _perfsPanel. getInfo files the
 * category under GENERAL/PRINT.
 */
package com.ralrolin.cecilia.dbobj.faulttree.pref;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.dbobj.faulttree.ResIcoArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class FTVariableListPrintPreferenciesOld extends PrefFieldsCategory
{
  /**
   * Category key built from the fully qualified class name and returned by getKey and by the
   * "plugin.key" query.
   */
  public static String PREF_KEY = FTVariableListPrintPreferenciesOld.class.getName();

  /**
   * The four Content.* keys feed the titled contents group at the top of the form.
   */
  public static final String PREF_CONT_QANALYSIS = "Content.QAnalysis";
  public static final String PREF_CONT_EVTSUMMARY = "Content.EventSummary";
  public static final String PREF_CONT_TOC = "Content.TableOfContents";
  public static final String PREF_CONT_REMINDER = "Content.Reminder";

  /**
   * These Events.* strings have the same values as the same-named constants in
   * FTVariableListPrintPreferencies, but this category has its own PREF_KEY.
   */
  public static final String PREF_EVTS_INTERMEDIATE = "Events.Intermediate";
  public static final String PREF_EVTS_UNDEVELOPED = "Events.Undeveloped";
  public static final String PREF_EVTS_GSUBROOT = "Events.GraphicSubRoot";
  public static final String PREF_EVTS_SUBTREE = "Events.SubTree";
  public static final String PREF_EVTS_INSPECTED = "Events.Inspected";
  public static final String PREF_EVTS_INFLIGHTTESTED = "Events.InFlightTested";

  /**
   * The ten Fields.* keys feed the bottom group. Here each field checkbox is declared directly
   * rather than taken from FTVariableListModel.
   */
  public static final String PREF_FIELDS_NUMBER = "Fields.Number";
  public static final String PREF_FIELDS_OCCURENCE = "Fields.Occurence";
  public static final String PREF_FIELDS_LAW = "Fields.Law";
  public static final String PREF_FIELDS_COMMENT = "Fields.Comment";
  public static final String PREF_FIELDS_PERIODICITY = "Fields.Periodicity";
  public static final String PREF_FIELDS_EXPOSITION = "Fields.Exposition";
  public static final String PREF_FIELDS_PROPERTIES = "Fields.Properties";
  public static final String PREF_FIELDS_ATTRIBUTES = "Fields.Attributes";
  public static final String PREF_FIELDS_BTP = "Fields.BTP";
  public static final String PREF_FIELDS_FMEA = "Fields.FMEA";

  /**
   * Cached form; it stays null until the first makeContent call.
   */
  JPanel _perfsPanel;

  @Override
  protected List<PrefFieldBoolean> createFields()
  {

    // The list follows the families in order (contents, events, fields) but does not decide the
    // layout, because makeContent places each checkbox at explicit grid cells.
    List<PrefFieldBoolean> prefs = new ArrayList<>();

    PrefFieldBoolean pref;

    // Contenus
    pref = new PrefFieldBoolean(ResMsgArbor.getString("KEY_0377"),
                                PREF_CONT_QANALYSIS);
    prefs.add(pref);

    pref = new PrefFieldBoolean(ResMsgArbor.getString("KEY_0378"),
                                PREF_CONT_EVTSUMMARY);
    prefs.add(pref);

    pref = new PrefFieldBoolean(ResMsgVoc.getString("VOC_REMINDER"),
                                PREF_CONT_REMINDER);
    prefs.add(pref);

    pref = new PrefFieldBoolean(ResMsgArbor.getString("KEY_0848"),
                                PREF_CONT_TOC);
    prefs.add(pref);

    // Events
    pref = new PrefFieldBoolean(ResMsgVoc.getString("VOC_INERMEDIATES"),
                                PREF_EVTS_INTERMEDIATE);
    prefs.add(pref);

    pref = new PrefFieldBoolean(ResMsgVoc.getString("VOC_UNDEVELOPED"),
                                PREF_EVTS_UNDEVELOPED);
    prefs.add(pref);

    pref = new PrefFieldBoolean(ResMsgArbor.getString("KEY_0751"),
                                PREF_EVTS_GSUBROOT);
    prefs.add(pref);

    pref = new PrefFieldBoolean(ResMsgArbor.getString("KEY_0752"),
                                PREF_EVTS_SUBTREE);
    prefs.add(pref);

    pref = new PrefFieldBoolean(ResMsgVoc.getString("VOC_INSPECTED"),
                                PREF_EVTS_INSPECTED);
    prefs.add(pref);

    pref = new PrefFieldBoolean(ResMsgVoc.getString("VOC_INFLIGHT_TESTED"),
                                PREF_EVTS_INFLIGHTTESTED);
    prefs.add(pref);

    // Fields information
    pref = new PrefFieldBoolean(ResMsgVoc.getString("VOC_NUMBER"),
                                PREF_FIELDS_NUMBER);
    prefs.add(pref);
    pref = new PrefFieldBoolean(ResMsgVoc.getString("VOC_OCCURRENCE"),
                                PREF_FIELDS_OCCURENCE);
    prefs.add(pref);
    pref = new PrefFieldBoolean(ResMsgVoc.getString("VOC_LAW"),
                                PREF_FIELDS_LAW);
    prefs.add(pref);
    pref = new PrefFieldBoolean(ResMsgVoc.getString("VOC_COMMENT"),
                                PREF_FIELDS_COMMENT);
    prefs.add(pref);
    pref = new PrefFieldBoolean(ResMsgVoc.getString("VOC_PERIODICITY"),
                                PREF_FIELDS_PERIODICITY);
    prefs.add(pref);
    pref = new PrefFieldBoolean(ResMsgVoc.getString("VOC_EXPOSURE"),
                                PREF_FIELDS_EXPOSITION);
    prefs.add(pref);
    pref = new PrefFieldBoolean(ResMsgVoc.getString("VOC_PROPERTIES"),
                                PREF_FIELDS_PROPERTIES);
    prefs.add(pref);
    pref = new PrefFieldBoolean(ResMsgVoc.getString("VOC_ATTRIBUTES"),
                                PREF_FIELDS_ATTRIBUTES);
    prefs.add(pref);
    pref = new PrefFieldBoolean(ResMsgVoc.getString("VOC_FRB"),
                                PREF_FIELDS_BTP);
    prefs.add(pref);
    pref = new PrefFieldBoolean(ResMsgVoc.getString("VOC_FMEA"),
                                PREF_FIELDS_FMEA);
    prefs.add(pref);

    return prefs;
  }

  @Override
  public String getKey()
  {
    return PREF_KEY;
  }

  /**
   * Looks up the field registered under keyPref and returns the component built by its
   * createCheckBox. It is called once per key while the form is being built.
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
    // Builds the form only once; later calls return the cached panel untouched.
    if (_perfsPanel == null)
    {
      _perfsPanel = new JPanel(new GridBagLayout());
      // idxPanel stacks the three groups in rows 0, 1 and 2 and the filler in row 3.
      int idxPanel = 0;
      
      {
        JPanel analysisPanel = new JPanel();
        analysisPanel.setLayout(new GridBagLayout());
        analysisPanel.setBorder(BorderFactory.createTitledBorder(ResMsgVoc.getString("VOC_CONTENTS")));
        // Each group uses the same two-column grid. The left column is anchored WEST with a
        // 10-pixel right inset, the right column is anchored EAST with a 10-pixel left inset, and
        // both have weightx 0.5 so they split extra width evenly. In contents, question analysis
        // and event summary sit on the left, and table of contents and reminder sit on the right.
        analysisPanel.add(createIHM(PREF_CONT_QANALYSIS),
                         new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                new Insets(2, 5, 2, 10), 0, 0));
        analysisPanel.add(createIHM(PREF_CONT_EVTSUMMARY),
                         new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                new Insets(2, 5, 2, 10), 0, 0));
        analysisPanel.add(createIHM(PREF_CONT_TOC),
                         new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                                                new Insets(2, 10, 2, 5), 0, 0));
        analysisPanel.add(createIHM(PREF_CONT_REMINDER),
                         new GridBagConstraints(1, 1, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                                                new Insets(2, 10, 2, 5), 0, 0));

        // Groups have weighty 0, so each keeps its natural height. The first group has a 5-pixel
        // top inset and the later groups have 2-pixel ones.
        _perfsPanel.add(analysisPanel,
                        new GridBagConstraints(0, idxPanel++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                               new Insets(5, 5, 2, 5), 0, 0));
      }
      
      // Panel where event information are displayed
      { 
        JPanel eventsPanel = new JPanel();
        eventsPanel.setLayout(new GridBagLayout());
        eventsPanel.setBorder(BorderFactory.createTitledBorder(ResMsgVoc.getString("VOC_EVENTS")));
  
        // Events fill three rows per column: intermediate, undeveloped and graphic sub-root on the
        // left; sub-tree, inspected and in-flight tested on the right.
        eventsPanel.add(createIHM(PREF_EVTS_INTERMEDIATE),
                           new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets(2, 5, 2, 10), 0, 0));
        eventsPanel.add(createIHM(PREF_EVTS_UNDEVELOPED),
                            new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                   new Insets(2, 5, 2, 10), 0, 0));
        eventsPanel.add(createIHM(PREF_EVTS_GSUBROOT),
                            new GridBagConstraints(0, 2, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                   new Insets(2, 5, 2, 10), 0, 0));
  
        eventsPanel.add(createIHM(PREF_EVTS_SUBTREE),
                            new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                                                   new Insets(2, 10, 2, 5), 0, 0));
  
        eventsPanel.add(createIHM(PREF_EVTS_INSPECTED),
                            new GridBagConstraints(1, 1, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                                                   new Insets(2, 10, 2, 5), 0, 0));
  
        eventsPanel.add(createIHM(PREF_EVTS_INFLIGHTTESTED),
                            new GridBagConstraints(1, 2, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                                                   new Insets(2, 10, 2, 5), 0, 0));
  
  
        _perfsPanel.add(eventsPanel,
                        new GridBagConstraints(0, idxPanel++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                               new Insets(2, 5, 2, 5), 0, 0));
      }

      // Panel where properties fields are displayed
      {
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridBagLayout());
        fieldsPanel.setBorder(BorderFactory.createTitledBorder(ResMsgVoc.getString("VOC_FIELDS")));
        // Fields fill five rows per column. The left column holds number, law, occurrence, comment
        // and BTP, and the right column holds periodicity, exposition, properties, attributes and
        // FMEA.
        fieldsPanel.add(createIHM(PREF_FIELDS_NUMBER),
                           new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets(2, 5, 2, 10), 0, 0));
        fieldsPanel.add(createIHM(PREF_FIELDS_LAW),
                            new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                   new Insets(2, 5, 2, 10), 0, 0));
        fieldsPanel.add(createIHM(PREF_FIELDS_OCCURENCE),
                            new GridBagConstraints(0, 2, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                   new Insets(2, 5, 2, 10), 0, 0));
  
        fieldsPanel.add(createIHM(PREF_FIELDS_COMMENT),
                            new GridBagConstraints(0, 3, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                   new Insets(2, 5, 2, 10), 0, 0));
  
        fieldsPanel.add(createIHM(PREF_FIELDS_BTP),
                            new GridBagConstraints(0, 4, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                   new Insets(2, 5, 2, 10), 0, 0));
        fieldsPanel.add(createIHM(PREF_FIELDS_PERIODICITY),
                            new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                                                   new Insets(2, 10, 2, 5), 0, 0));
        fieldsPanel.add(createIHM(PREF_FIELDS_EXPOSITION),
                            new GridBagConstraints(1, 1, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                                                   new Insets(2, 10, 2, 5), 0, 0));
  
        fieldsPanel.add(createIHM(PREF_FIELDS_PROPERTIES),
                            new GridBagConstraints(1, 2, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                                                   new Insets(2, 10, 2, 5), 0, 0));
  
        fieldsPanel.add(createIHM(PREF_FIELDS_ATTRIBUTES),
                            new GridBagConstraints(1, 3, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                                                   new Insets(2, 10, 2, 5), 0, 0));
        fieldsPanel.add(createIHM(PREF_FIELDS_FMEA),
                            new GridBagConstraints(1, 4, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                                                   new Insets(2, 10, 2, 5), 0, 0));
        // Added at the next idxPanel row, so it sits below the events group.
        _perfsPanel.add(fieldsPanel,
                        new GridBagConstraints(0, idxPanel++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                               new Insets(2, 5, 2, 5), 0, 0));
      }
      
      // This empty filler in the last row has weighty 1.0 and BOTH fill, so it takes all leftover
      // vertical space. That keeps the three groups packed at the top when the form is taller than
      // they need.
      _perfsPanel.add(new JPanel(),
                      new GridBagConstraints(0, idxPanel++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                             new Insets(2, 5, 5, 5), 0, 0));
      
    }
    return _perfsPanel;
  }

  /**
   * Answers plugin metadata by exact key match. Name and title share one message, and the
   * description joins the general print title to it. Any other key, including null, returns null.
   */
  public String getInfo(String key)
  {
    if ("plugin.key".equals(key))
    {
      return PREF_KEY;
    }
    else if ("plugin.key.path".equals(key))
    {
      // This category is filed under the general print path, while FTVariableListPrintPreferencies
      // uses FAULTTREE/PRINT.
      return "GENERAL/PRINT";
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
   * The key argument is ignored, so every call returns the same list-item icon.
   */
  public Icon getIcon(String key)
  {
    return ResIcoArbor.getImageIcon("LIST_ITEM_PI");
  }
}
