/*
 * Swing panel that builds one attribute criterion: the user picks an attribute key from a sorted
 * combo, sees its type, chooses an operator allowed for that type and gives a value, either from
 * an enum combo or from a text field, shown in turn by a CardLayout. Each selection change in the
 * key combo runs changeAttribute, which rebuilds the operator list and the value control.
 * setCurrentAttributeCriterion pushes an existing criterion into the controls, and
 * getCurrentAttributeCriterion validates them and reads them back. The _isEditable flag is shared
 * by setEditable and changeAttribute, so a later key change keeps the read-only state, while ALIAS
 * keys take no operator or value.
 */
package com.ralrolin.cecilia.dbobj.general.attrib.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrCriterion;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class AttributeCriterionPanel extends JPanel {
	// + Constructors
	public AttributeCriterionPanel(Map<? extends Attr.Key, Set<String>> attributes) {
		super(new GridBagLayout());

		// create must run before setAttributes, which installs a model on the _ctrlNames combo
		// that create builds.
		create();
		if (attributes != null)
			setAttributes(attributes);
	}


	// + Public members
	/**
	 * Sets the selectable attributes and their allowed values
	 */
	public void setAttributes(Map<? extends Attr.Key, Set<String>> attributes) {
		_attributes = attributes;

		// Copies the keys into an array and sorts them by natural ordering, so Attr.Key instances
		// must be Comparable for Arrays.sort to work.
		_keys = new Attr.Key[_attributes.size()];
		int idx = 0;
		for (Attr.Key key: _attributes.keySet())
			_keys[idx++] = key;
		Arrays.sort(_keys);

		// JComboBox.setSelectedItem always fires an action event, so selecting index 0 runs
		// changeAttribute and fills the operator and value controls for the first key; with an
		// empty map nothing is selected and those controls are left as they were.
		_ctrlNames.setModel(new DefaultComboBoxModel<>(_keys));
		if (_ctrlNames.getItemCount() > 0) _ctrlNames.setSelectedIndex(0);
	}

	public final String getNameValue() {
		// Needs a selected key, otherwise getSelectedItem returns null; it returns the key's
		// toString, not the getName text the renderer shows.
		return _ctrlNames.getSelectedItem().toString();
	}


	// + Construction
	Map<? extends Attr.Key, Set<String>> _attributes;
	/**
	 * Sorted copy of the map's keys, used as the model of _ctrlNames.
	 */
	Attr.Key[] _keys;
	/**
	 * Card names under which the enum combo and the text field are registered in _ctrlValue.
	 */
	private static final String VALUE_LAYOUT_ENUMS = "Ctr.Value.Layout.Enums";
	private static final String VALUE_LAYOUT_INPUT = "Ctr.Value.Layout.Input";
	JComboBox<Attr.Key> _ctrlNames;
	JLabel _ctrlType;
	JComboBox<AttrCriterion.Operator> _ctrlOperators;
	/**
	 * Holds both value controls stacked in one grid cell; _ctrlValueLayout switches which one is
	 * visible.
	 */
	JPanel _ctrlValue;
	CardLayout _ctrlValueLayout;
	JComboBox<String> _ctrlValueEnums;
	JTextField _ctrlValueInput;

	/**
	 * Creation
	 */
	private void create() {
		// Controls
		_ctrlNames = new JComboBox<Attr.Key>();
		// Shows key.getName() instead of the key's toString; the null check covers the
		// empty-selection row.
		_ctrlNames.setRenderer(new DefaultListCellRenderer() {
			@Override public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

	            Attr.Key key = (Attr.Key)value;
	            if (key != null) setText(key.getName());
	            return this;
	        }
		});
		// Fires on programmatic selections too (setAttributes, setCurrentAttributeCriterion), so
		// every change of key rebuilds the dependent controls.
		_ctrlNames.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				changeAttribute();
			}
		});
		// Placeholder type text shown until changeAttribute sets the label of the selected key's
		// type.
		_ctrlType = new JLabel(ResMsgVoc.getString("VOC_STRING"));
		_ctrlOperators = new JComboBox<AttrCriterion.Operator>();
		_ctrlOperators.setRenderer(new DefaultListCellRenderer() {
			@Override public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

	            AttrCriterion.Operator op = (AttrCriterion.Operator)value;
	            if (op != null) setText(op.getLabel());
	            return this;
	        }
		});

		_ctrlValueLayout = new CardLayout();
		_ctrlValue = new JPanel(_ctrlValueLayout);
		_ctrlValueEnums = new JComboBox<String>();
		_ctrlValue.add(_ctrlValueEnums, VALUE_LAYOUT_ENUMS);
		_ctrlValueInput = new JTextField();
		_ctrlValue.add(_ctrlValueInput, VALUE_LAYOUT_INPUT);
		_ctrlValueInput.setEditable(true);

		// Layout
		final java.awt.Insets stdInsets = new java.awt.Insets(2, 2, 2, 2);

		// Column 0 holds the four captions, left-aligned with no extra width; the later
		// constraints put the controls in column 1 with weightx 1 and horizontal fill, so they
		// take all spare width.
		java.awt.GridBagConstraints constraints = new java.awt.GridBagConstraints(0, 0, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, stdInsets, 0, 0);
		add(new JLabel(ResMsgVoc.getString("VOC_ATTRIBUTE")), constraints); constraints.gridy++;
		add(new JLabel(ResMsgObj.getString("ATTRIBUTE_TYPE")), constraints); constraints.gridy++;
		add(new JLabel(ResMsgObj.getString("ATTRIBUTE_OPERATOR")), constraints); constraints.gridy++;
		add(new JLabel(ResMsgObj.getString("ATTRIBUTE_VALUE")), constraints); constraints = new java.awt.GridBagConstraints(1, 0, 1, 1, 1, 0, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.HORIZONTAL, stdInsets, 0, 0);

		add(_ctrlNames, constraints); constraints.gridy++;
		add(_ctrlType, constraints); constraints.gridy++;
		add(_ctrlOperators, constraints); constraints.gridy++;
		add(_ctrlValue, constraints);
	}

	/**
	 * Rebuilds operators and value control for the selected key, keeping the previous operator
	 * when the new type offers it.
	 */
	private void changeAttribute() {
		Attr.Key key = (Attr.Key)_ctrlNames.getSelectedItem();
		// A null selection, from setCurrentAttributeCriterion(null) or an unknown key, blanks the
		// dependent controls.
		if (key == null) {
			_ctrlType.setText("");
			_ctrlOperators.setSelectedItem(null);
			_ctrlValueEnums.setSelectedItem(null);
			_ctrlValueInput.setText("");
			return;
		}
		_ctrlType.setText(key.getType().getLabel());

		// Saved before the list is cleared; for example STRING with NEQ switched to NUMBER keeps
		// NEQ, while MATCH switched to NUMBER is not found and the first added operator, EQ, stays
		// selected by the combo model; ALIAS gets an empty list.
		AttrCriterion.Operator op = (AttrCriterion.Operator)_ctrlOperators.getSelectedItem();
		_ctrlOperators.removeAllItems();
		switch(key.getType()) {
		case ALIAS: break;
		case ENUM:
			_ctrlOperators.addItem(AttrCriterion.Operator.EQ); _ctrlOperators.addItem(AttrCriterion.Operator.NEQ);
			break;
		case STRING:
			_ctrlOperators.addItem(AttrCriterion.Operator.EQ); _ctrlOperators.addItem(AttrCriterion.Operator.NEQ); _ctrlOperators.addItem(AttrCriterion.Operator.MATCH);
			break;
		case NUMBER: _ctrlOperators.addItem(AttrCriterion.Operator.EQ); _ctrlOperators.addItem(AttrCriterion.Operator.NEQ); _ctrlOperators.addItem(AttrCriterion.Operator.GEQ);
			_ctrlOperators.addItem(AttrCriterion.Operator.GT); _ctrlOperators.addItem(AttrCriterion.Operator.LEQ);  _ctrlOperators.addItem(AttrCriterion.Operator.LT);
			break;
		}
		if (op != null) {
			int idxSelect = -1;
			// Identity comparison is enough because the operators are enum constants.
			for (int i = _ctrlOperators.getItemCount() -1; i >= 0; --i)
				if (_ctrlOperators.getItemAt(i) == op) {
					idxSelect = i; break;
				}
			if (idxSelect != -1) _ctrlOperators.setSelectedIndex(idxSelect);
		}

		if (key.getType() == AttrType.ENUM) {
			_ctrlValueLayout.show(_ctrlValue, VALUE_LAYOUT_ENUMS);
			_ctrlValueEnums.removeAllItems();
			// search list of values:
			Collection<String> listValuesEnum = _attributes.get(key);
			// When the map has no entry for the key, or an empty set for a DBAttrib key, all enum
			// values of the attribute are offered instead.
			if ((listValuesEnum == null) || (listValuesEnum.isEmpty() && (key instanceof DBAttrib))) {
				listValuesEnum = ((DBAttrib)key).getEnums(); //fill with all enum values instead!
			}
			for (String value: listValuesEnum)
				_ctrlValueEnums.addItem(value);
			// Preselecting the first value lets doVerifyParameters pass its non-null value check
			// by default.
			if (_ctrlValueEnums.getItemCount() > 0) _ctrlValueEnums.setSelectedIndex(0);
		} else {
			_ctrlValueLayout.show(_ctrlValue, VALUE_LAYOUT_INPUT);
		}

		// ALIAS keys keep operator and value disabled whatever _isEditable is; other types follow
		// the flag.
		if (key.getType() == AttrType.ALIAS) {
			_ctrlOperators.setEnabled(false); _ctrlValueEnums.setEnabled(false); _ctrlValueInput.setEnabled(false); _ctrlValueInput.setEditable(false);
		} else {
			_ctrlOperators.setEnabled(_isEditable); _ctrlValueEnums.setEnabled(_isEditable); _ctrlValueInput.setEnabled(_isEditable); _ctrlValueInput.setEditable(_isEditable);
		}
	}


	// + Verification des donnees
	/**
	 * Verification des donnees saisies
	 */
	private boolean doVerifyParameters() {
		// Checks the controls case by case: a key is required, ALIAS needs nothing more, and every
		// other type needs an operator plus a value valid for that type.
		Attr.Key key = (Attr.Key)_ctrlNames.getSelectedItem();
			if (key == null) return false;
			if (key.getType() == AttrType.ALIAS) return true;

			if (_ctrlOperators.getSelectedItem() == null) return false;

			switch(key.getType()) {
			case ENUM :
				if (_ctrlValueEnums.getSelectedItem() == null) return false;
				break;
			case STRING :
				// STRING needs non-blank text, and with MATCH the text must also compile as a
				// regular expression, so an input like "[a" is rejected.
				String txt = _ctrlValueInput.getText().trim();
				if (txt.length() == 0) return false;
				if (_ctrlOperators.getSelectedItem().equals(AttrCriterion.Operator.MATCH)) {
					try {
						Pattern.compile(txt);
					} catch(Throwable t) {
						return false;
					}
				}
				break;
			case NUMBER :
				try {
					// Double.parseDouble ignores surrounding whitespace, so " 3.5 " passes while
					// "" or "abc" fail; the text is later stored untrimmed.
					Double.parseDouble(_ctrlValueInput.getText());
				} catch(NumberFormatException e) {
					return false;
				}
				break;
			}
			return true;
		}

		public boolean verifyParameters() {
			return doVerifyParameters();
		}
		

	/**
	 * Shows the given criterion in the controls
	 */
	public void setCurrentAttributeCriterion(AttrCriterion criterion) {
		// Selecting null fires changeAttribute with no key, which blanks the dependent controls.
		if (criterion == null) {
			_ctrlNames.setSelectedItem(null);
			return;
		}
	
		// Find the edited attribute
		Attr.Key key = criterion.getKey();
		// A criterion whose key is not among the selectable attributes is shown as an empty
		// selection.
		if (!Attr.Key.containsAttribut(_attributes, key)) {
			_ctrlNames.setSelectedItem(null);
			return;
		}

		// This selection runs changeAttribute first and rebuilds the operator list, so the
		// operator must be set after it; on the non-editable combo an operator absent for this
		// type is simply not selected.
		_ctrlNames.setSelectedItem(key);
		_ctrlOperators.setSelectedItem(criterion.getOperator());
		switch(key.getType()) {
		case ALIAS: break;
		// The enum value is only selected if it is one of the listed values.
		case ENUM: _ctrlValueEnums.setSelectedItem(criterion.getData()); break;
		default: _ctrlValueInput.setText(criterion.getData()); break;
		}

		if (_ctrlNames.isEnabled()) _ctrlNames.requestFocus();
		else _ctrlOperators.requestFocus();
	}


	
	/**
	 * Builds a criterion from the controls, or null if the input is invalid
	 */
	public AttrCriterion getCurrentAttributeCriterion() {
		// Returns null rather than a partial criterion whenever verification fails.
		if (!verifyParameters()) return null;
		
		// Cree un nouvel objet
		Attr.Key key = (Attr.Key)_ctrlNames.getSelectedItem();
		AttrCriterion.Operator op = (AttrCriterion.Operator)_ctrlOperators.getSelectedItem();
		switch(key.getType()) {
		// ALIAS criteria carry no operator and no data.
		case ALIAS: return new AttrCriterion(key, null, null);
		case ENUM: return new AttrCriterion(key, op, (String)_ctrlValueEnums.getSelectedItem());
		default: return new AttrCriterion(key, op, _ctrlValueInput.getText());
		}
	}
	
	/**
	 * Is editable
	 */
	boolean _isEditable = true;
	/**
	 * Set editable of panel
	 */
	public void setEditable(boolean editable) {
		// Nothing changes when the flag already has this value.
		if (_isEditable == editable) return;
		_isEditable = editable;
		
		//Enable or disable the labels
		for (int i = getComponentCount() - 1; i >= 0; --i) {
			Component comp = getComponent(i);
			if (comp instanceof JLabel) comp.setEnabled(editable);
		}
		
		//Search the current selection:
		Attr.Key key = (Attr.Key)_ctrlNames.getSelectedItem();
		// An ALIAS selection keeps operator and value disabled even when the panel becomes
		// editable, matching changeAttribute.
		boolean isAlias = ((key != null) && (key.getType() == AttrType.ALIAS));
		
		//Set editable:
		_ctrlNames.setEnabled(editable);
		_ctrlType.setEnabled(editable);
		_ctrlOperators.setEnabled(editable && !isAlias);
		_ctrlValueEnums.setEnabled(editable && !isAlias);
		_ctrlValueInput.setEnabled(editable && !isAlias);
		_ctrlValueInput.setEditable(editable && !isAlias);
	}
}
