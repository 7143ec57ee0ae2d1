package com.ralrolin.cecilia.core.cecilia.pref;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

/**
 * une preference de type boolean<br>
 * <ul>
 * <li>@1 est la pref obligatoire et a la selection true
 * <li>@1? est la pref optionnelle et a la selection true
 * <li>@0 est la pref obligatoire et a la selection false
 * <li>@0? est la pref optionnelle et a la selection false
 * </ul>
 */
public class PrefFieldBoolean extends PrefFieldAbstract {
	int _idxCode;
	boolean _selected;
	boolean _optionnal;

	public final int getIdxCode() {
		return _idxCode;
	}

	public PrefFieldBoolean setIdxCode(int idx) {
		_idxCode = idx;
		return this;
	}

	public final boolean isSelected() {
		return _selected;
	}

	public PrefFieldBoolean setSelected(boolean value) {
		_selected = value;
		if (_listCheckBox != null)
			for (JCheckBox check : _listCheckBox) {
				check.setSelected(_selected);
			}
		return this;
	}

	public final boolean isOptionnal() {
		return _optionnal;
	}

	public PrefFieldBoolean setOptionnal(boolean value) {
		_optionnal = value;
		return this;
	}

	/**
	 * constructeur partiellement initialise
	 * 
	 * @param lbl
	 * @param code
	 * @param idx
	 * @param width
	 * @param align
	 */
	public PrefFieldBoolean(String lbl, String code, int idx, int width, String align) {
		super(lbl, code);
		_idxCode = idx;
		_selected = true;
		_optionnal = false;
		putInfo("Width", width);
		putInfo("Align", align);
	}

	/**
	 * constructeur initialise minimal
	 * 
	 * @param lbl
	 * @param code
	 * @param tooltip
	 */
	public PrefFieldBoolean(String lbl, String code, String tooltip) {
		super(lbl, code, tooltip);
		// An index of -1 marks a field built without an index code.
		_idxCode = -1;
		_selected = true;
		_optionnal = false;
	}

	/**
	 * constructeur vide
	 * 
	 * @param lbl
	 * @param code
	 */
	public PrefFieldBoolean(String lbl, String code) {
		this(lbl, code, null);
	}

	/**
	 * PrefFieldBoolean
	 * 
	 * @return la preference formatee
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The output is code, "@", 1 or 0, and then "?" when optional, for example "SHOW@1?" when
		// selected and optional.
		sb.append(getCode()).append("@");
		sb.append(_selected ? 1 : 0);
		if (_optionnal)
			sb.append("?");
		return sb.toString();
	}

	/**
	 * 
	 * @return la preference copié
	 */
	@Override
	public PrefFieldBoolean getCopy() {
		// The empty label and code are replaced at once by copy(), which also takes the index,
		// selection and optional flag.
		PrefFieldBoolean result = new PrefFieldBoolean("", "");
		result.copy(this);
		return result;
	}

	/**
	 * copie une preference
	 * 
	 * @param abstractsrc
	 */
	@Override
	protected void copy(PrefFieldAbstract abstractsrc) {
		super.copy(abstractsrc);
		// The cast throws ClassCastException when the source is any other PrefFieldAbstract
		// subclass.
		PrefFieldBoolean src = (PrefFieldBoolean) abstractsrc;
		_idxCode = src._idxCode;
		_selected = src._selected;
		_optionnal = src._optionnal;
	}

	List<JCheckBox> _listCheckBox;

	/**
	 * Each call adds one more checkbox to the list, and setSelected later updates all of them.
	 * Clicking one checkbox goes through setSelected, so the other checkboxes follow.
	 */
	public synchronized JCheckBox createCheckBox() {
		if (_listCheckBox == null)
			_listCheckBox = new ArrayList<>();
		JCheckBox chkbox = new JCheckBox(getLabel());
		chkbox.setToolTipText(getTooltip());
		chkbox.setSelected(_selected);
		chkbox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				PrefFieldBoolean.this.setSelected(((JCheckBox) e.getSource()).isSelected());
			}
		});
		_listCheckBox.add(chkbox);
		return chkbox;
	}

	/**
	 * @return true si obj et this sont identique
	 */
	@Override
    public boolean equals(Object obj) {
		if (obj == this) {
		    return true;
		}
		if (obj == null) {
		    return false;
		}
		if (!(obj instanceof PrefFieldBoolean)) {
			return false;
		}
		final PrefFieldBoolean prefField = (PrefFieldBoolean) obj;

		// The XOR is true when exactly one of the two codes is null. The selection, the optional
		// flag and the index are not compared.
		if (prefField.getCode() == null ^ getCode() == null) {
		    return false;
		}
		if (prefField.getCode() != null && !prefField.getCode().equals(getCode())) {
		    return false;
		}
		if (prefField.getLabel() == null ^ getLabel() == null) {
		    return false;
		}
		if (prefField.getLabel() != null && !prefField.getLabel().equals(getLabel())) {
		    return false;
		}
		return true;
    }

	/**
	 * @return le hashcode de this
	 */
	@Override
    public int hashCode() {
		// The code and the label are used unchecked here, so a null code or label throws
		// NullPointerException.
		int hashCode = super.hashCode();
		hashCode = hashCode * 2 + getCode().hashCode();
		hashCode = hashCode * 3 + getLabel().hashCode();
		return hashCode;
    }

	public void save(Plugable launcher) {
		launcher.setOption(getCode(), Boolean.toString(isSelected()));
	}

	public void load(Plugable launcher) {
		// A missing option loads as false. This differs from the constructors, which start with
		// true.
		boolean value = PlugableUtility.getBoolOpt(launcher, getCode(), false);
		setSelected(value);
	}
}
