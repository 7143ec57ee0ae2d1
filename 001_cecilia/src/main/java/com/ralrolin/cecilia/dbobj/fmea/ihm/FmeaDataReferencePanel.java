/*
 * Shows and selects a reference to one attribute value of an entity in another FMEA, held as an
 * ExternalFmeaReference. The four text fields are read-only and are filled from the reference by
 * setReference, update(), update(ParamFMEA) or the browse button; clean() empties them. The browse
 * button runs a two-step selection through ExternalFmeaReferenceUtility, first an FMEA and then a
 * reference in it, and it is the only path that notifies the registered DependsListeners. Numeric
 * values are shown in scientific notation with three decimals.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm;

import com.ralrolin.cecilia.core.cecilia.dependencies.DependsListener;
import com.ralrolin.cecilia.dbobj.fmea.DBTableFMEA;
import com.ralrolin.cecilia.dbobj.fmea.Messages;
import com.ralrolin.cecilia.dbobj.fmea.ihm.dialog.ExternalFmeaReferenceUtility;
import com.ralrolin.cecilia.dbobj.fmea.model.ExternalFmeaReference;
import com.ralrolin.cecilia.dbobj.general.law.ParamFMEA;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Cette classe represente la partie graphique necessaire pour modifier une reference vers une valeur d'un attribut d'une entité d'un autre FMEA.
 * Elle permet de definir la valeur considérée comme donnée d'entrée de la FMEA en cours.
 *
 */
public class FmeaDataReferencePanel extends JPanel {

	private JLabel _lb_fmeaPath;
	private JTextField _tf_fmeaPath;
	private JButton _b_fmeaBrowse;
	private JLabel _lb_entity;
	private JTextField _tf_entity;
	private JLabel _lb_attribute;
	private JTextField _tf_attribute;
	private JLabel _lb_value;
	private JTextField _tf_value;

	/**
	 * Fixed English symbols keep the decimal point a dot under any default locale, for example
	 * 1234.56 is shown as 1.235E03 and 0.00125 as 1.250E-03, and the exponent always has at least
	 * two digits.
	 */
	static final DecimalFormat __formatter = new DecimalFormat("0.000E00", new DecimalFormatSymbols(Locale.ENGLISH));

	/**
	 * Current reference; null before one is set or after clean(), in which case update() blanks
	 * the fields.
	 */
	private ExternalFmeaReference _reference;

	private boolean _enabled = true;
	
  /**
   * Handed to ExternalFmeaReferenceUtility on each browse.
   */
  CeciliaAppl _application;

	public FmeaDataReferencePanel( CeciliaAppl application) {
	  _application=application;
		init();
	}

	/**
	 * Hides the browse button rather than disabling it, so a read-only panel shows no button at
	 * all; setModificationAllowed greys it out instead.
	 */
	public void setEditable(boolean b) {
		_b_fmeaBrowse.setVisible(b);
	}

	public ExternalFmeaReference getReference() {
		return _reference;
	}

	/**
	 * The reference must not be null, because its folder is read at once; use clean() to empty the
	 * panel. The entity field joins the name and the value with a dot, so an entity named Part
	 * with value P1 reads Part.P1. No listener is notified.
	 */
	public void setReference(ExternalFmeaReference reference) {
		_reference = reference;
		_tf_fmeaPath.setText(reference.getDBFolder().getRefPath());
		_tf_entity.setText(reference.getFmeaEntName() + "." + reference.getFmeaEntValue());
		_tf_attribute.setText(reference.getFmeaAttName());
		_tf_value.setText(__formatter.format(reference.getFmeaAttValue()));
	}

	public JTextField getFmeaPathTextField() {
		return _tf_fmeaPath;
	}

	public JTextField getTf_attribute() {
		return _tf_attribute;
	}

	/**
	 * Only changes which field later updates write to; the given field is not added to the layout,
	 * and the one placed by initPanel stays on screen.
	 */
	public void setTf_attribute(JTextField tf_attribute) {
		this._tf_attribute = tf_attribute;
	}

	public JTextField getTf_entity() {
		return _tf_entity;
	}

	public void setTf_entity(JTextField tf_entity) {
		this._tf_entity = tf_entity;
	}

	public JTextField getTf_fmeaPath() {
		return _tf_fmeaPath;
	}

	public void setTf_fmeaPath(JTextField tf_fmeaPath) {
		this._tf_fmeaPath = tf_fmeaPath;
	}

	public JTextField getTf_value() {
		return _tf_value;
	}

	public void setTf_value(JTextField tf_value) {
		this._tf_value = tf_value;
	}

	/**
	 * Rebuilds the four fields from _reference, or blanks all of them when it is null, so it can
	 * follow a change of reference made by any route.
	 */
	public void update() {
		if (_reference == null) {
			_tf_fmeaPath.setText("");
			_tf_entity.setText("");
			_tf_attribute.setText("");
			_tf_value.setText("");
		}
		else {
			_tf_fmeaPath.setText(_reference.getDBFolder().getRefPath());
			_tf_entity.setText(_reference.getFmeaEntName() + "." + _reference.getFmeaEntValue());
			_tf_attribute.setText(_reference.getFmeaAttName());
			_tf_value.setText(__formatter.format(_reference.getFmeaAttValue()));
		}
	}
	
	/** 
	 * Met à jour la référence en cours et les composants depuis un ParamFMEA.
	 * @param param
	 */
	public void update(ParamFMEA param) {
	  // The seven ParamFMEA values go to the constructor in this order: folder, entity definition,
	  // entity name, entity value, attribute definition, attribute name, attribute value. Unlike
	  // browsing, this replaces the reference without notifying dependency listeners.
	  _reference = new ExternalFmeaReference(param.getDBFolder(),
	                                         param.getDefineEntity(),
	                                         param.getNameEntity(),
	                                         param.getValueEntity(),
	                                         param.getDefineAttribute(),
	                                         param.getNameAttribute(),
	                                         param.getValueAttribute());
	  _tf_fmeaPath.setText(_reference.getDBFolder().getRefPath());
    _tf_entity.setText(_reference.getFmeaEntName() + "." + _reference.getFmeaEntValue());
    _tf_attribute.setText(_reference.getFmeaAttName());
    _tf_value.setText(__formatter.format(_reference.getFmeaAttValue()));
	}

	/**
	 * Clearing goes through update() so that the null case blanks every field; afterwards
	 * checkFields() returns false.
	 */
	public void clean() {
		_reference = null;
		update();
	}

	public boolean checkFields() {
		// True only when all four fields hold text. Since no field is editable, they get text only
		// from a displayed reference.
		return _tf_fmeaPath.getText().length() != 0 && _tf_entity.getText().length() != 0 && _tf_attribute.getText().length() != 0 && _tf_value.getText().length() != 0;
	}

	/**
	 * The order matters: initPanel adds the components created by initComponents, and initActions
	 * then wires the browse button among them.
	 */
	private void init() {
		initComponents();
		initPanel();
		initActions();
	}

	private void initComponents() {
		_lb_fmeaPath = new JLabel(Messages.getString("FmeaDataReferencePanel.5")); //$NON-NLS-1$
		_tf_fmeaPath = new JTextField();
		_tf_fmeaPath.setEditable(false);
		_b_fmeaBrowse = new JButton("..."); //$NON-NLS-1$
		_lb_entity = new JLabel(Messages.getString("FmeaDataReferencePanel.7")); //$NON-NLS-1$
		_tf_entity = new JTextField();
		_tf_entity.setEditable(false);
		_lb_attribute = new JLabel(Messages.getString("FmeaDataReferencePanel.8")); //$NON-NLS-1$
		_tf_attribute = new JTextField();
		_tf_attribute.setEditable(false);
		_lb_value = new JLabel(Messages.getString("FmeaDataReferencePanel.9")); //$NON-NLS-1$
		_tf_value = new JTextField();
		_tf_value.setEditable(false);
	}

	private void initPanel() {
		// Four rows of a label and a field, with column 1 taking all extra width. The path field
		// spans one column so that the browse button fits in column 2, while the other fields span
		// columns 1 and 2. Only the labels get a 10-pixel left inset.
		setLayout(new GridBagLayout());
		add(_lb_fmeaPath, new GridBagConstraints(0, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
		                                                                                                                            10, 10, 10), 0, 0));
		add(_tf_fmeaPath, new GridBagConstraints(1,
		                                         0,
		                                         1,
		                                         1,
		                                         1.0d,
		                                         0.0d,
		                                         GridBagConstraints.WEST,
		                                         GridBagConstraints.HORIZONTAL,
		                                         new Insets(0,
		                                                    0,
		                                                    10,
		                                                    10),
		                                         0,
		                                         0));
		add(_b_fmeaBrowse, new GridBagConstraints(2, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
		                                                                                                                               0, 10, 10), 0, 0));
		add(_lb_entity, new GridBagConstraints(0, 1, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
		                                                                                                                            10, 10, 10), 0, 0));
		add(_tf_entity, new GridBagConstraints(1,
		                                       1,
		                                       2,
		                                       1,
		                                       1.0d,
		                                       0.0d,
		                                       GridBagConstraints.WEST,
		                                       GridBagConstraints.HORIZONTAL,
		                                       new Insets(0,
		                                                  0,
		                                                  10,
		                                                  10),
		                                       0,
		                                       0));
		add(_lb_attribute, new GridBagConstraints(0,
		                                          2,
		                                          1,
		                                          1,
		                                          0.0d,
		                                          0.0d,
		                                          GridBagConstraints.WEST,
		                                          GridBagConstraints.NONE,
		                                          new Insets(0, 10, 10, 10),
		                                          0,
		                                          0));
		add(_tf_attribute, new GridBagConstraints(1,
		                                          2,
		                                          2,
		                                          1,
		                                          1.0d,
		                                          0.0d,
		                                          GridBagConstraints.WEST,
		                                          GridBagConstraints.HORIZONTAL,
		                                          new Insets(0, 0, 10, 10),
		                                          0,
		                                          0));
		add(_lb_value, new GridBagConstraints(0, 3, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 10,
		                                                                                                                           10), 0, 0));
		add(_tf_value, new GridBagConstraints(1,
		                                      3,
		                                      2,
		                                      1,
		                                      1.0d,
		                                      0.0d,
		                                      GridBagConstraints.WEST,
		                                      GridBagConstraints.HORIZONTAL,
		                                      new Insets(0, 0, 10, 10),
		                                      0,
		                                      0));
	}

	private void initActions() {
		_b_fmeaBrowse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browseButtonAction(e);
			}
		});
	}

private void browseButtonAction(ActionEvent e) {
  // A new utility is created for each click, so the only state carried over between browses is the
  // folder of the current reference, preselected below.
  ExternalFmeaReferenceUtility util=new ExternalFmeaReferenceUtility();
  util.setApplication(_application);
  if(_reference!=null) util.setFolderSelect(_reference.getDBFolder());
  // The owner window is found from this panel's ancestors; a null result means no FMEA was chosen,
  // and the reference is kept.
  DBTableFMEA dbFMEA=util.selectFMEA(SwingUtilities.getWindowAncestor(this));
  if (dbFMEA == null) return;
  // Passes the current reference, which may be null. If the returned list is null or empty the
  // panel is left unchanged; otherwise only its first element is used.
  List<ExternalFmeaReference> selecteds = util.selectReferencies(true, dbFMEA, _reference);
  if ((selecteds == null) || (selecteds.size() == 0)) {
      return;
  }
  _reference = selecteds.get(0);
  _tf_fmeaPath.setText(_reference.getDBFolder().getRefPath());
  _tf_entity.setText(_reference.getFmeaEntName() + "." + _reference.getFmeaEntValue());
  _tf_attribute.setText(_reference.getFmeaAttName());
  _tf_value.setText(__formatter.format(_reference.getFmeaAttValue()));
  // Listeners are notified only after the fields show the new reference.
  repaint();
  fireChangeDepends();
}

	
	/** Etat modifiable du panneau autorise ou non la modification de ses informations.
	 * @param enabled
	 */
	public void setModificationAllowed(boolean enabled) {
	  // Unlike setEditable, this keeps the button visible but greyed out.
	  this._enabled = enabled;
	  _b_fmeaBrowse.setEnabled(_enabled);
	}
  
   
  /**
   * Registered dependency listeners; addDependsListener refuses one already present according to
   * equals.
   */
  List<DependsListener> _listeners = new ArrayList<DependsListener>();  
  
  /** Ajout d'un ecouteur de changement de dependance.
   * @param l
   */
  public void addDependsListener(DependsListener l) {
    if (_listeners.contains(l) == false) {
      _listeners.add(l);
    }
  } // addDependsListener

  /** Retrait d'un ecouteur de changement de dependance.
   * @param l
   */
  public void removeDependsListener(DependsListener l) {
    _listeners.remove(l);
  } // removeDependsListener
  
  /** Notification du changement de dependance a l'ensemble des ecouteurs.
   */
  protected void fireChangeDepends() {
    // Walks the list from last to first, so listeners run in reverse order of registration, and
    // one that removes itself during its callback does not make the loop skip another.
    for (int i = _listeners.size() - 1; i >= 0; i--) {
      _listeners.get(i).changeDepends();
    }
  } // fireChangeDepends
  
  
}
