/*
 * Swing panel with three optional regular-expression filters, one each for events, states and
 * flows. Each filter is a checkbox that enables its own text field. The constructors call init to
 * build the rows. prepare loads the patterns from plugin options under a caller-given prefix,
 * verifyParameters compiles every checked pattern, and recup writes the effective patterns back.
 * getLabel supplies both the display texts and the default patterns by integer key, so a subclass
 * can override it to relabel the panel and change the defaults. An unchecked filter reads back as
 * an empty string, and prepare treats an empty value as unchecked, so the options round-trip.
 */
package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.ToggleBorderLayout;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PluginPanelFilter extends JPanel {

  /**
   * Checkboxes that switch each filter on; their state decides whether the matching text field is
   * enabled and whether its text is returned by the getters.
   */
  JCheckBox _ctrlFilterEvent;
  JCheckBox _ctrlFilterState;
  JCheckBox _ctrlFilterFlow;

  /**
   * Text fields holding each filter's regular expression, built 30 columns wide and disabled until
   * their checkbox is selected.
   */
  JTextField _ctrlSelectEvent;
  JTextField _ctrlSelectState;
  JTextField _ctrlSelectFlow;

  // LABELS ______________________________

  protected static final int LBL_TITLE   = 0;
  protected static final int LBL_TOOLTIP = 1;
  protected static final int LBL_EVENT   = 2;
  protected static final int LBL_STATE   = 3;
  protected static final int LBL_FLOW    = 4;
  /**
   * Keys from 100 up ask getLabel for a default pattern rather than a display text; prepare uses
   * them when it reads the options.
   */
  protected static final int DEF_EVENT   = 100;
  protected static final int DEF_STATE   = 101;
  protected static final int DEF_FLOW    = 102;

  // OPTIONS ______________________________

  protected static final String SELECT_EVENT = "#SelectEvent";
  /**
   * Suffixes appended to the caller's optBase to form option names, e.g. optBase "gen" gives
   * "gen#SelectEvent".
   */
  protected static final String SELECT_STATE = "#SelectState";
  protected static final String SELECT_FLOW  = "#SelectFlow";

  /**
   * Every constructor forwards to the matching JPanel constructor and then calls init, which sets
   * a GridBagLayout, so a layout passed in here does not survive construction.
   */
  public PluginPanelFilter(LayoutManager lm, boolean isDB) {
    super( lm, isDB);
    init();
  }

  public PluginPanelFilter(LayoutManager lm) {
    super( lm);
    init();
  }

  public PluginPanelFilter(boolean isDB) {
    super( isDB );
    init();
  }

  public PluginPanelFilter() {
    super( );
    init();
  }

  /**
   * Maps a LBL_ or DEF_ key to its text; any key not listed yields the fixed placeholder at the
   * end rather than null.
   */
  protected String getLabel(int key){
    switch( key) {
      case LBL_TITLE :   return ResSeqGen.getString("PLUG_CMD_FMEA_DIFF_NAME");
      case LBL_TOOLTIP : return ResSeqGen.getString("DLG_GEN_FMEA_FILTER");
      case LBL_EVENT :   return ResSeqGen.getString("DLG_DIFF_FMEA_FILTER_EVENT");
      case LBL_STATE :   return ResSeqGen.getString("DLG_DIFF_FMEA_FILTER_STATE");
      case LBL_FLOW :    return ResSeqGen.getString("DLG_DIFF_FMEA_FILTER_FLOW");
      // default value _____________________
      case DEF_EVENT :   return "";
      case DEF_STATE :   return "";
      // The only non-empty default here, so when prepare falls back to defaults, the flow filter
      // alone starts checked with this pattern.
      case DEF_FLOW :    return "^\\*NO\\*";
    }
    return "*NO* Label";
  }

  /**
   * Builds one row per filter and returns the next free grid row (3 here), so an overriding init
   * can append rows below.
   */
  protected int init() {

    setLayout(new GridBagLayout());
    // Grid row counter, post-incremented as each row is added.
    int oLine = 0;

    // _ctrlSelectEvent
    _ctrlSelectEvent = new JTextField(30);
    // Starts disabled; the checkbox listener below enables it once the filter is ticked.
    _ctrlSelectEvent.setEnabled(false);
    _ctrlSelectEvent.setToolTipText( getLabel(LBL_TOOLTIP));

    _ctrlFilterEvent = new JCheckBox( getLabel(LBL_EVENT));
    // Keeps the field's enabled state in step with the checkbox; it also fires when prepare calls
    // setSelected, so loaded options enable the right fields.
    _ctrlFilterEvent.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        _ctrlSelectEvent.setEnabled( _ctrlFilterEvent.isSelected());
      }
    });

    JPanel sEvent = new JPanel
     ( new ToggleBorderLayout() );
    ToggleBorderLayout.configure( sEvent, _ctrlFilterEvent, _ctrlSelectEvent);
    // Each row spans two grid columns, takes all extra width (weight 100) and fills horizontally,
    // with a 10-pixel left inset.
    add( sEvent, new GridBagConstraints(0, oLine++,2, 1, 100.0, 0.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL,
        new Insets(0,10,0,0), 0,0));

    // _ctrlSelectState
    _ctrlSelectState = new JTextField(30);
    _ctrlSelectState.setEnabled(false);
    _ctrlSelectState.setToolTipText( getLabel(LBL_TOOLTIP));

    _ctrlFilterState = new JCheckBox( getLabel(LBL_STATE));
    _ctrlFilterState.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        _ctrlSelectState.setEnabled( _ctrlFilterState.isSelected());
      }
    });

    JPanel sState = new JPanel
     ( new ToggleBorderLayout() );
    ToggleBorderLayout.configure( sState, _ctrlFilterState, _ctrlSelectState);
    add( sState, new GridBagConstraints(0, oLine++,2, 1, 100.0, 0.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL,
        new Insets(0,10,0,0), 0,0));

    // _ctrlSelectFlow
    _ctrlSelectFlow = new JTextField(30);
    _ctrlSelectFlow.setEnabled(false);
    _ctrlSelectFlow.setToolTipText( getLabel(LBL_TOOLTIP));

    _ctrlFilterFlow = new JCheckBox( getLabel(LBL_FLOW));
    _ctrlFilterFlow.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        _ctrlSelectFlow.setEnabled( _ctrlFilterFlow.isSelected());
      }
    });

    JPanel sFlow = new JPanel
     ( new ToggleBorderLayout() );
    ToggleBorderLayout.configure( sFlow, _ctrlFilterFlow, _ctrlSelectFlow);
    add( sFlow, new GridBagConstraints(0, oLine++,2, 1, 100.0, 0.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL,
        new Insets(0,10,0,0), 0,0));

return oLine;
  }

  /**
   * For each filter, reads the stored option, or the DEF_ default, and checks the box exactly when
   * the text is non-empty; the text is set even when empty.
   */
  public void prepare(Plugable plugContext, String optBase) {

    String select = PlugableUtility.getStrOpt( plugContext, optBase + SELECT_EVENT, getLabel(DEF_EVENT));
    _ctrlFilterEvent.setSelected( select.length()>0);
    _ctrlSelectEvent.setText( select);

    select = PlugableUtility.getStrOpt( plugContext, optBase + SELECT_STATE, getLabel(DEF_STATE));
    _ctrlFilterState.setSelected( select.length()>0);
    _ctrlSelectState.setText( select);

    select = PlugableUtility.getStrOpt( plugContext, optBase + SELECT_FLOW,  getLabel(DEF_FLOW));
    _ctrlFilterFlow.setSelected( select.length()>0);
    _ctrlSelectFlow.setText( select);

  }

  /**
   * Compiles only the checked patterns, in event, state, flow order. The first that fails takes
   * focus, shows the syntax message in an error dialog titled with LBL_TITLE, and makes the method
   * return false. An empty pattern compiles and passes.
   */
  protected boolean verifyParameters() {
    if( _ctrlFilterEvent.isSelected()) {
      String select = _ctrlSelectEvent.getText();
      try {
        Pattern.compile( select );
      }
        catch( PatternSyntaxException e) {
        _ctrlSelectEvent.requestFocus();
        JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf(_ctrlSelectEvent),
        e.getMessage(), getLabel(LBL_TITLE), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    if( _ctrlFilterState.isSelected()) {
      String select = _ctrlSelectState.getText();
      try {
        Pattern.compile( select );
      }
        catch( PatternSyntaxException e) {
        _ctrlSelectState.requestFocus();
        JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf(_ctrlSelectState),
        e.getMessage(), getLabel(LBL_TITLE), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    if( _ctrlFilterFlow.isSelected()) {
      String select = _ctrlSelectFlow.getText();
      try {
        Pattern.compile( select );
      }
        catch( PatternSyntaxException e) {
        _ctrlSelectFlow.requestFocus();
        JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf(_ctrlSelectFlow),
        e.getMessage(), getLabel(LBL_TITLE), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    return true;
  }

  /**
   * Stores the getter results, so an unchecked filter is saved as an empty string, which prepare
   * later reads back as unchecked.
   */
  public void recup(Plugable plugContext, String optBase) {
    plugContext.setOption( optBase + SELECT_EVENT, getSelectEvent());
    plugContext.setOption( optBase + SELECT_STATE, getSelectState());
    plugContext.setOption( optBase + SELECT_FLOW,  getSelectFlow ());
  }


  // GETTERS ______________________________

  /** Returns SelectEvent pattern to select a subset of events
    */
  public String getSelectEvent() {
    if(_ctrlFilterEvent.isSelected() )
      return _ctrlSelectEvent.getText();
    return "";
  }
  /** Returns SelectState pattern to select a subset of states
    */
  public String getSelectState () {
    if(_ctrlFilterState.isSelected() )
      return _ctrlSelectState.getText();
    return "";
  }
  /** Returns SelectFlow pattern to select a subset of flows
    */
  public String getSelectFlow  () {
    if(_ctrlFilterFlow.isSelected() )
      return _ctrlSelectFlow.getText();
    return "";
  }

}
