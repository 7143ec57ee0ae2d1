/*
 * Edits one or several fault-tree events in a single dialog, adding state, style, CCF and
 * generic-flag controls to the general event edit dialog. setFirstEvent records the first event's
 * values into shared fields, and setNextEvent clears or invalidates each value that another event
 * does not share. setEvents then copies these merged fields into the controls, so a mixed value
 * shows as no selection or a partial check. affectEvent writes back only the values that are known
 * or chosen. The generic flag is not written here; callers read it through changeGeneric and
 * getGeneric.
 */
package com.ralrolin.cecilia.dbobj.faulttree.obj.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.other.PartialCheckBox;
import com.ralrolin.cecilia.dbobj.faulttree.ccf.CCF;
import com.ralrolin.cecilia.dbobj.faulttree.ccf.gui.CCFPanelSelect;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.general.event.Event;
import com.ralrolin.cecilia.dbobj.general.event.gui.EventsDlgEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/** FT event modify dialog
 *
 */
public class FTEventsDlgEdit
    extends EventsDlgEdit
{
  
  /* static properties */
  private static FTEventsDlgEdit __dlg;
  

  /**
   * Returns one shared dialog, created on the first call. Owner and appl are used only at that
   * first creation; later calls only change the title.
   */
  public static FTEventsDlgEdit getInstance(Window owner, CeciliaAppl appl, String title)
  {
    if (__dlg == null)
      __dlg = new FTEventsDlgEdit(owner, appl);
    __dlg.setTitle(title);
    return __dlg;
  }

  

  /**
   * Controls are built by the create methods during content-panel construction and are assumed
   * non-null by every later method.
   */
  JComboBox _ctrlState;
  PartialCheckBox _ctrlGeneric;
  JLabel _lablStyle;
  JComboBox _ctrlStyle;
  CCFPanelSelect _ctrlCCF;

  private FTEventsDlgEdit(Window owner, CeciliaAppl appl)
  throws HeadlessException
  {
    super(owner, appl);
  }


  /**
   * The left column stacks style, label, attribute and CCF panels, and the right column holds
   * state and generic above the distribution panel. The result is kept in _splitPane.
   */
  @Override
  protected Component createContentPanel()
  {
    JPanel left = new JPanel(new GridBagLayout());
    left.add(createStylePanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
    left.add(createLabelPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.6, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 0, 2, 0), 0, 0));
    left.add(createAttribPanel(), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));
    left.add(createCCFPanel(), new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
    left.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    JPanel right = new JPanel(new GridBagLayout());
    right.add(createNorthPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(7, 10, 0, 10), 0, 0));
    right.add(createDistribPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));
    _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
    return _splitPane;
  }
  
  
  
  
  
  protected Component createStatePanel()
  {
    _ctrlState = new JComboBox<>();
    _ctrlState.addItem(FTEvent.State.DEFAULT);
    _ctrlState.addItem(FTEvent.State.TRUE);
    _ctrlState.addItem(FTEvent.State.FALSE);
    _ctrlState.setRenderer(FTEvent.State.getListRenderer());
    _ctrlState.setEditable(false);
    // Enabled state is taken from isEditable once, when the panel is built.
    _ctrlState.setEnabled(isEditable());
    JPanel result = new JPanel(new GridBagLayout());
    result.add(new JLabel(ResMsgVoc.getString("VOC_STATE")), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));
    result.add(_ctrlState, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    return result;
  }

  
  protected Component createNorthPanel()
  {
    _ctrlGeneric = new PartialCheckBox(ResMsgVoc.getString("VOC_GENERIC"));
    _ctrlGeneric.setAsymetricChangeValue(true);
    _ctrlGeneric.setEnabled(isEditable());
    JPanel result = new JPanel(new GridBagLayout());
    result.add(createStatePanel(), new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    // An empty label with weight 1.0 takes the spare width, pushing the generic check box to the
    // far right.
    result.add(new JLabel(), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    result.add(_ctrlGeneric, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    return result;
  }

  
  protected Component createStylePanel()
  {
    _lablStyle = new JLabel(ResMsgVoc.getString("VOC_STYLE"));
    _ctrlStyle = new JComboBox<>();
    _ctrlStyle.addItem(FTEvent.Style.BASIC);
    _ctrlStyle.addItem(FTEvent.Style.UNLINK);
    _ctrlStyle.addItem(FTEvent.Style.UNDEVELOPED);
    _ctrlStyle.addItem(FTEvent.Style.EXTERNAL);
    _ctrlStyle.addItem(FTEvent.Style.CONDITIONNING);
    _ctrlStyle.setRenderer(FTEvent.Style.getListRenderer());
    _ctrlStyle.setEditable(false);
    _ctrlStyle.setEnabled(isEditable());
    JPanel result = new JPanel(new GridBagLayout());
    result.add(_lablStyle, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));
    result.add(_ctrlStyle, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    return result;
  }
  
  
  protected Component createCCFPanel()
  {
    _ctrlCCF = new CCFPanelSelect(_appl);
    _ctrlCCF.setEditable(isEditable());
    return _ctrlCCF;
  }
  
  
  
  
  
  
  /**
   * A null state or style means the edited events disagree. For the CCF, null alone is ambiguous,
   * so _validCCF tells a shared null CCF (true) from disagreeing CCFs (false).
   */
  FTEvent.State _valueState = null;
  FTEvent.Style _valueStyle = null;
  CCF _valueCCF = null;
  boolean _validCCF;
  boolean _valueGeneric;
  boolean _validGeneric;
  /**
   * Set when any edited event has no FTVariable; the generic control is then disabled and ignored.
   */
  boolean _disableGeneric;
  
  
  
  
  @Override
  public void setEvents(Collection<? extends Event> events)
  {
    super.setEvents(events);
    // A null merged value selects nothing in the combo box, so the user sees that values differ.
    _ctrlState.setSelectedItem(_valueState);
    _ctrlStyle.setSelectedItem(_valueStyle);
    _ctrlCCF.setCCF(_valueCCF);
    
    if (_disableGeneric)
      _ctrlGeneric.setEnabled(false);
    else
    {
      _ctrlGeneric.setEnabled(isEditable());
      // Mixed generic flags are shown as a partial check rather than a false selection.
      if (!_validGeneric)
        _ctrlGeneric.setPartial(true);
      else
        _ctrlGeneric.setSelected(_valueGeneric);
    }
  }
  
  
  @Override
  protected void setFirstEvent(Event evt)
  {
    super.setFirstEvent(evt);
    FTEvent ftEvt = (FTEvent)evt;
    _valueState = ftEvt.getState();
    _valueStyle = ftEvt.getStyle();
    _valueCCF = ftEvt.getCCF();
    _validCCF = true;
    FTVariableAbstract ftVar = ftEvt.getVariable();
    // The instanceof test alone already rejects null. Events without an FTVariable disable the
    // generic control for the whole selection.
    if (ftVar != null && ftVar instanceof FTVariable)
    {
      _valueGeneric = ftEvt.getVariable().isGeneric();
      _validGeneric = true;
      _disableGeneric = false;
    }
    else
    {
      _validGeneric = false;
      _valueGeneric = false;
      _disableGeneric = true;
    }
  }
  
  
  @Override
  protected void setNextEvent(Event evt)
  {
    super.setNextEvent(evt);
    FTEvent ftEvt = (FTEvent)evt;
    // Once a value is cleared it stays null for all remaining events.
    if (_valueState != null)
    {
      if (!_valueState.equals(ftEvt.getState()))
        _valueState = null;
    }
    if (_valueStyle != null)
    {
      if (!_valueStyle.equals(ftEvt.getStyle()))
        _valueStyle = null;
    }
    // Example: if the first CCF is null and the next is X, _validCCF becomes false and the value
    // stays null. If the first is X and the next is Y, both fields are reset the same way.
    if (_validCCF)
    {
      if (_valueCCF == null)
      {
        if (ftEvt.getCCF() != null)
          _validCCF = false;
      }
      else
      {
        if (!_valueCCF.equals(ftEvt.getCCF()))
        {
          _valueCCF = null;
          _validCCF = false;
        }
      }
    }
    if (!_disableGeneric)
    {
      FTVariableAbstract ftVar = ftEvt.getVariable();
      if (ftVar != null && ftVar instanceof FTVariable)
      {
        // _valueGeneric keeps the first event's flag; a mismatch only drops validity, which leads
        // to the partial display.
        if (_valueGeneric != ftVar.isGeneric())
          _validGeneric = false;
      }
      else
        _disableGeneric = true;
    }
  }
  
  
  @Override
  protected void affectEvent(Event evt)
  {
    super.affectEvent(evt);
    FTEvent ftEvt = (FTEvent)evt;
    // A null selection, left over from mixed values, leaves each event's own state unchanged; the
    // same holds for style.
    FTEvent.State currState = (FTEvent.State)_ctrlState.getSelectedItem();
    if (currState != null)
      ftEvt.setState(currState);
    FTEvent.Style currStyle = (FTEvent.Style)_ctrlStyle.getSelectedItem();
    if (currStyle != null)
      ftEvt.setStyle(currStyle);
    // When valid, the selected CCF is written even if it is null, which clears the event's CCF.
    if (_validCCF)
      ftEvt.setCCF(_ctrlCCF.getCCF());
  }
  
  
  /**
   * When values were mixed, any move out of the partial state counts as a change. Otherwise a
   * change means differing from the shared value, for example shared false and now checked returns
   * true.
   */
  public boolean changeGeneric()
  {
    if (_disableGeneric)
      return false;
    if (!_validGeneric)
      return !_ctrlGeneric.isPartial();
    return (_ctrlGeneric.isSelected() != _valueGeneric);
  }
  
  
  public boolean getGeneric()
  {
    if (_disableGeneric)
      return false;
    return _ctrlGeneric.isSelected();
  }
  
  
  @Override
  protected boolean verifyParameters()
  {
    if (!super.verifyParameters())
      return false;
    // Failing CCF validation blocks the dialog, using the title for its messages.
    if (!_ctrlCCF.verifyParameters(getTitle()))
      return false;
    // A CCF picked by the user over disagreeing values becomes valid, so affectEvent will then
    // apply it to every event.
    if (_ctrlCCF.isModified())
      _validCCF = true;
    return true;
  }
  
  
  /**
   * Hides the generic and style controls, with the style label, for big trees; showing them again
   * needs a call with false.
   */
  public void setForBigTree(boolean bigTree)
  {
    _ctrlGeneric.setVisible(!bigTree);
    _ctrlStyle.setVisible(!bigTree);
    _lablStyle.setVisible(!bigTree);
  }
}
