/*
 * Tabbed editor for one parameter value. A value tab is always present, and the constructor flags
 * add parameter-reference, sub-law and FMEA tabs. The selected tab decides which Param kind
 * setParamValue shows, validCtrl checks, getParam builds, isModified compares and addRelation
 * records. setParamValue also stores the baseline that isModified compares against. Tab switches,
 * tree selections and sub-panel changes are all relayed to registered DependsListeners through
 * fireChangeDepends.
 */
package com.ralrolin.cecilia.dbobj.general.law.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.dependencies.DependsListener;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.dbobj.fmea.ihm.FmeaDataReferencePanel;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.LawManager;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamFMEA;
import com.ralrolin.cecilia.dbobj.general.law.ParamLaw;
import com.ralrolin.cecilia.dbobj.general.law.ParamRef;
import com.ralrolin.cecilia.dbobj.general.law.ParamValue;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class ParamValueCtrl extends JPanel
{
    JTabbedPane _ctrlTab; // the tab
    boolean _bWithDBParam = false;
    boolean _bWithSubLaw = false;
    boolean _bWithFMEA = false;
    CeciliaAppl _application;
    ActionListener _callback;
    /**
     * One shared listener is attached to both the law and FMEA panels, so their changes reach this
     * control's own listeners.
     */
    DependsListener _callbackDependsListener = new DependsListener() {
	/** the parameter value has been changed. */
	@Override
	public void changeDepends()
	{
	    fireChangeDepends();
	}
    };

    /**
     * The tab fields stay null for tabs that were not created, so comparisons with the selected
     * component never match them.
     */
    Component _tabValue; // the number value
    Component _tabParam; // the parameter selector
    Component _tabLaw; // the sub law
    Component _tabFMEA;

    JTextField _ctrlValue;
    ParamRefPanel _ctrlParam;
    LawPanel _ctrlLaw; // the law
    FmeaDataReferencePanel _ctrlFMEA;

    /**
     * Baseline from setParamValue; while null, isModified always reports a change.
     */
    Param _previousValue;

    public ParamValueCtrl( CeciliaAppl appl, boolean withDBParam, boolean withSubLaw, boolean withFMEA)
    {
	super( new BorderLayout());
	_application = appl;
	_bWithDBParam = withDBParam;
	_bWithSubLaw = withSubLaw;
	_bWithFMEA = withFMEA;
	make();
    }

    public void setCallback( ActionListener callback)
    {
	_callback = callback;
    }

    public boolean isWithDBParam()
    {
	return _bWithDBParam;
    }

    private void make()
    {
	_ctrlTab = new JTabbedPane();
	add( _ctrlTab, BorderLayout.CENTER);
	// Counts the tabs actually added, because optional tabs shift positions. Example: with no
	// parameter tab but a sub-law tab, the law tooltip goes to index 1.
	int idx = 0;

	_ctrlTab.addTab( ResMsgVoc.getString( "VOC_VALUE"), _tabValue = createValueCtrl());
	_ctrlTab.setToolTipTextAt( idx++, ResMsgCore.getString( "PAR_TLT_EDIT_VALUE"));

	if ( _bWithDBParam)
	{
	    _ctrlTab.addTab( ResMsgVoc.getString( "VOC_PARAMETER"), _tabParam = createParamCtrl());
	    _ctrlTab.setToolTipTextAt( idx++, ResMsgCore.getString( "PAR_TLT_EDIT_PARAM"));
	}

	if ( _bWithSubLaw)
	{
	    _ctrlTab.addTab( ResMsgVoc.getString( "VOC_LAW"), _tabLaw = createLawCtrl());
	    _ctrlTab.setToolTipTextAt( idx++, ResMsgCore.getString( "PAR_TLT_EDIT_LAW"));
	}

	if ( _bWithFMEA)
	{
	    _ctrlTab.addTab( ResMsgVoc.getString( "VOC_FMEA"), _tabFMEA = createFMEACtrl());
	    _ctrlTab.setToolTipTextAt( idx++, ResMsgCore.getString( "PAR_TLT_EDIT_FMEA"));
	}
	// Switching tabs changes which kind of Param getParam will build, so dependents are notified.
	_ctrlTab.addChangeListener( new ChangeListener() {
	    @Override
	    public void stateChanged( ChangeEvent e)
	    {
		fireChangeDepends();
	    }
	});
    }

    private Component createValueCtrl()
    {
	_ctrlValue = new JTextField();

	KeyListener listener = new KeyAdapter() {
	    /* (non-Javadoc)
	     * @see java.awt.event.KeyAdapter#keyTyped(java.awt.event.KeyEvent) */
	    @Override
	    public void keyTyped( KeyEvent e)
	    {
		// Turns a typed comma into a dot so a decimal comma still parses with Double.parseDouble.
		// Example: typing 0,5 gives 0.5.
		e.setKeyChar( e.getKeyChar() == ',' ? '.' : e.getKeyChar());
	    }
	};

	_ctrlValue.addKeyListener( listener);

	JPanel panel = new JPanel( new GridBagLayout());
	// The field spans the full width (weight 1, horizontal fill) with a 5-pixel margin.
	panel.add( _ctrlValue, new GridBagConstraints( 0, 0,
						       1,
						       1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						       new Insets( 5, 5, 5, 5), 0, 0));
	return panel;
    }

    private Component createParamCtrl()
    {
	_ctrlParam = new ParamRefPanel( _application);

	// Double click on a version validates the selection
	_ctrlParam.getCtrlTree().addMouseListener( new MouseAdapter() {
	    @Override
	    public void mouseClicked( MouseEvent e)
	    {
		// A left double-click on a version folder acts like a validation and fires the callback
		// with the command valid. It does nothing when no callback is set, and model folders are
		// ignored.
		if ( _callback == null)
		{
		    return;
		}
		if ( e.getClickCount() != 2)
		{
		    return; // only double click
		}
		if ( !SwingUtilities.isLeftMouseButton( e))
		{
		    return; // left button
		}

		DBFolder dbFolder = _ctrlParam.getSelectFolder( false);

		if ( dbFolder == null)
		{
		    return;
		}
		if ( !dbFolder.isVersion())
		{
		    return;
		}
		_callback.actionPerformed( new ActionEvent( _ctrlParam, /* id */
							    -1,
							    "valid"));
	    }
	});

	_ctrlParam.getCtrlTree().getSelectionModel().addTreeSelectionListener( new TreeSelectionListener() {
	    /* (non-Javadoc)
	     * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent) */
	    @Override
	    public void valueChanged( TreeSelectionEvent e)
	    {
		fireChangeDepends();
	    }

	});

	return _ctrlParam;
    }

    private Component createLawCtrl()
    {
	// Create a law with the parameter manager
	LawManager lawMng = _application.getDAOFactory().getLawManager().getParameterManager();
	_ctrlLaw = new LawPanel( lawMng, _application);
	// Starts with a law from index 0, so the law tab has content before any setParamValue.
	_ctrlLaw.setLaw( lawMng.createLaw( 0));
	_ctrlLaw.addDependsListener( _callbackDependsListener);

	return _ctrlLaw;
    }

    private Component createFMEACtrl()
    {
	_ctrlFMEA = new FmeaDataReferencePanel( _application);
	_ctrlFMEA.clean();
	_ctrlFMEA.addDependsListener( _callbackDependsListener);

	return _ctrlFMEA;
    }

    /**
     * Loads the value into the tab matching its class and selects that tab. A ParamValue is shown
     * through toString, the same text isModified compares against later.
     */
    public void setParamValue( Param param)
    {
	_previousValue = param;
	if ( param instanceof ParamValue)
	{
	    _ctrlValue.setText( param.toString());
	    _ctrlTab.setSelectedComponent( _tabValue);
	}
	else if ( param instanceof ParamLaw)
	{
	    _ctrlLaw.setLaw( ( (ParamLaw) param).getValue());
	    // Modified flags are cleared after loading, so only later user edits count.
	    _ctrlLaw.setModified( false);
	    _ctrlTab.setSelectedComponent( _tabLaw);
	}
	else if ( param instanceof ParamRef)
	{
	    _ctrlParam.setSelectFolder( ( (ParamRef) param).getValue());
	    _ctrlParam.setModified( false);
	    _ctrlTab.setSelectedComponent( _tabParam);
	}
	else if ( param instanceof ParamFMEA)
	{
	    _ctrlFMEA.update( (ParamFMEA) param);
	    _ctrlTab.setSelectedComponent( _tabFMEA);
	}
    }

    /**
     * For the value tab, it rejects empty text, then unparseable text, then values the type's
     * verifier refuses. Example: for PROBABILITY, 1.5 fails with the verifier's message. Other
     * tabs delegate to their panel; an unrecognised tab passes.
     */
    public boolean validCtrl( TypeParam type)
    {
	Component tabSelect = _ctrlTab.getSelectedComponent();
	if ( tabSelect == _tabValue)
	{
	    String title = ResMsgVoc.getString( "VOC_VALUE");

	    String strValue = _ctrlValue.getText().trim();
	    if ( strValue.isEmpty())
	    {
		_ctrlValue.requestFocus();
		JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf( _ctrlValue),
					       ResMsgCore.msgFormat( "MSG_ERR_FIELD_EMPTY", title));
		return false;
	    }
	    // NaN is only a placeholder; it is overwritten when parsing succeeds, and the method
	    // returns otherwise.
	    double value = Double.NaN;
	    try
	    {
		value = Double.parseDouble( strValue);
	    }
	    catch (Exception e)
	    {
		_ctrlValue.requestFocus();
		JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf( _ctrlValue),
					       ResMsgCore.msgFormat( "MSG_ERR_FIELD_NOTDOUBLE", title));
		return false;
	    }
	    String msg = type.verify( value);
	    if ( msg != null)
	    {
		_ctrlValue.requestFocus();
		JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf( _ctrlValue), msg);
		return false;
	    }

	}
	else if ( tabSelect == _tabLaw)
	{
	    return _ctrlLaw.validateParams( type);
	}
	else if ( tabSelect == _tabParam)
	{
	    return _ctrlParam.validateParam( type);
	}
	else if ( tabSelect == _tabFMEA)
	{
	    return _ctrlFMEA.checkFields();
	}
	return true;
    }

    /**
     * Repeats the value-tab checks silently and returns null on failure, so validCtrl should run
     * first if the user must see why.
     */
    public Param getParam( TypeParam type)
    {
	Component tabSelect = _ctrlTab.getSelectedComponent();
	if ( tabSelect == _tabValue)
	{
	    String strValue = _ctrlValue.getText().trim();
	    if ( strValue.isEmpty())
	    {
		return null;
	    }
	    double value = Double.NaN;
	    try
	    {
		value = Double.parseDouble( strValue);
	    }
	    catch (Exception e)
	    {
		return null;
	    }
	    String msg = type.verify( value);
	    if ( msg != null)
	    {
		return null;
	    }

	    return new ParamValue( type, value);
	}
	else if ( tabSelect == _tabLaw)
	{
	    return new ParamLaw( type, _ctrlLaw.getLaw());
	}
	else if ( tabSelect == _tabParam)
	{
	    // The reference is built from the current selection, which may be null if nothing is
	    // selected.
	    return new ParamRef( type, _ctrlParam.getSelectFolder( true));
	}
	else if ( tabSelect == _tabFMEA)
	{
	    return new ParamFMEA( type, _ctrlFMEA.getReference());
	}
	return null;
    }

    /**
     * Any switch away from the tab matching the baseline's kind counts as a change. For a plain
     * value, the trimmed text is compared with the baseline's toString, so an equal number written
     * differently still counts as modified.
     */
    public boolean isModified()
    {
	if ( _previousValue == null)
	{
	    return true;
	}

	Component tabSelect = _ctrlTab.getSelectedComponent();
	if ( _previousValue instanceof ParamValue)
	{
	    if ( tabSelect != _tabValue)
	    {
		return true;
	    }
	    return !( _ctrlValue.getText().trim().equals( _previousValue.toString()));
	}
	else if ( _previousValue instanceof ParamLaw)
	{
	    if ( tabSelect != _tabLaw)
	    {
		return true;
	    }
	    return ( _ctrlLaw.isModified());
	}
	else if ( _previousValue instanceof ParamRef)
	{
	    if ( tabSelect != _tabParam)
	    {
		return true;
	    }
	    if ( _ctrlParam.getSelectFolder( true) == null)
	    {
		return true;
	    }
	    return ( !_ctrlParam.getSelectFolder( true).equals( ( (ParamRef) _previousValue).getValue()));
	}
	else if ( _previousValue instanceof ParamFMEA)
	{
	    if ( tabSelect != _tabFMEA)
	    {
		return true;
	    }

	    // Builds a ParamFMEA from the baseline type and the current reference, so equality depends
	    // only on the reference.
	    return !( new ParamFMEA( _previousValue.getType(), _ctrlFMEA.getReference())
		.equals( _previousValue));

	}
	return true;
    }

    public void dispose()
    {
	if ( _ctrlParam != null)
	{
	    _ctrlParam.dispose();
	}
    }

    public void setParamType( TypeParam type)
    {
	if ( _ctrlParam != null)
	{
	    _ctrlParam.setTypeFilter( type);
	}
    }

    /**
     * Adds to relations a link from srcFolder to whatever the selected tab refers to. The value
     * tab adds none, and the law tab delegates to the law. The parameter tab links only
     * PARAMETER-family version folders, under the type PARAMETER. The FMEA tab links the
     * reference's folder, if any, as FMEA_V.
     */
    public void addRelation( DBFolder srcFolder, String srcType, Set<DBRelation> relations)
    {
	Component tabSelect = _ctrlTab.getSelectedComponent();
	if ( tabSelect == _tabValue)
	{
	    // a plain value has no relation
	}
	else if ( tabSelect == _tabLaw)
	{
	    Law law = _ctrlLaw.getLaw();
	    if ( law != null)
	    {
		law.addRelation( srcFolder, srcType, relations);
	    }
	}
	else if ( tabSelect == _tabParam)
	{
	    DBFolder destFolder = _ctrlParam.getSelectFolder( false);
	    if ( destFolder != null && destFolder.isVersion()
		&& destFolder.getFamily() == DBFolder.Family.PARAMETER)
	    {
		relations.add( new DBRelation( srcFolder, srcType, destFolder, "PARAMETER"));
	    }
	}
	else if ( tabSelect == _tabFMEA)
	{
	    DBFolder destFolder = null;
	    if ( _ctrlFMEA.getReference() != null)
	    {
		destFolder = _ctrlFMEA.getReference().getDBFolder();
	    }
	    if ( destFolder != null)
	    {
		relations.add( new DBRelation( srcFolder, srcType, destFolder, "FMEA_V"));
	    }
	}
    }

    List<DependsListener> _listeners = new ArrayList<>();

    public void addDependsListener( DependsListener l)
    {
	// A listener already registered is not added twice.
	if ( !_listeners.contains( l))
	{
	    _listeners.add( l);
	}
    }

    public void removeDependsListener( DependsListener l)
    {
	_listeners.remove( l);
    }

    protected void fireChangeDepends()
    {
	// Notifies from last to first, so a listener that removes itself during its callback neither
	// causes an index error nor makes the loop skip another listener.
	for (int i = _listeners.size() - 1; i >= 0; i--)
	{
	    // Notify this listener that the user changed a setting
	    _listeners.get( i).changeDepends();
	}
    }
}
