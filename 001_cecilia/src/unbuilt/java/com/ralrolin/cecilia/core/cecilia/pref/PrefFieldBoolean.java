package com.ralrolin.cecilia.core.cecilia.pref;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

/**
 * champ de préférence boolean utilisé sous la forme d'une multiselection
 */
public class PrefFieldBoolean extends PrefFieldAbstract {
	/**
	 * l'index du code dans un fichier tableau
	 */
	int _idxCode;

	/**
	 * etat de la check box (sélectionnée ou non)
	 */
	boolean _selected;

	/**
	 * true si la mise à jour du boolean prend en compte l'optionnel
	 */
	boolean _optionnal;

	/**
	 * Every check box made by createCheckBox is kept here so setSelected can push the new state to
	 * all of them; null until the first one is created.
	 */
	List<JCheckBox> _listCheckBox;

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

	/**
	 * Updates the value first, then every check box already created, so views built earlier stay
	 * in step with load or copySelected.
	 */
	public PrefFieldBoolean setSelected(boolean value) {
		_selected = value;
		if (_listCheckBox != null) {
			for (JCheckBox check : _listCheckBox) {
				check.setSelected(_selected);
			}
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
	 * instancie des infos suite à importation d'un fichier tableau
	 *
	 * @param lbl
	 * @param idx
	 * @param code
	 * @param width
	 * @param align
	 */
	public PrefFieldBoolean(String lbl, String code, int idx, int width, String align) {
		super(lbl, code);
		_idxCode = idx;
		// A field built from an imported table file starts selected and not optional.
		_selected = true;
		_optionnal = false;
		putInfo(PrefFieldsFactory.FIELD_INFO_WIDTH, width);
		putInfo(PrefFieldsFactory.FIELD_INFO_ALIGN, align);
	}

	/**
	 * @param lbl
	 * @param code
	 * @param tooltip
	 */
	public PrefFieldBoolean(String lbl, String code, String tooltip) {
		super(lbl, code, tooltip);
		// -1 marks a field that was not read from a table file.
		_idxCode = -1;
		_selected = true;
		_optionnal = false;
	}

	/**
	 * @param lbl
	 * @param code
	 */
	public PrefFieldBoolean(String lbl, String code) {
		this(lbl, code, null);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Produces "code@1" or "code@0", with a trailing "?" when optional; for example "NAME@1?".
		sb.append(getCode()).append("@");
		sb.append(_selected ? 1 : 0);
		if (_optionnal)
			sb.append("?");
		return sb.toString();
	}

	/**
	 * retourne une copie de l'objet BooleanPref
	 *
	 * @return
	 */
	@Override
	public PrefFieldBoolean getCopy() {
		// The empty label and code are overwritten right away by copy, which also brings over the
		// base class fields.
		PrefFieldBoolean result = new PrefFieldBoolean("", "");
		result.copy(this);
		return result;
	}

	@Override
	protected void copy(PrefFieldAbstract abstractsrc) {
		super.copy(abstractsrc);
		// The cast requires the source to be a PrefFieldBoolean; getCopy always passes this.
		final PrefFieldBoolean src = (PrefFieldBoolean) abstractsrc;
		_idxCode = src._idxCode;
		_selected = src._selected;
		// The check box list is not copied, so a copy has no widgets until createCheckBox is
		// called on it.
		_optionnal = src._optionnal;
	}

	/**
	 * retourne la checkbox associée à la preference
	 *
	 * @return
	 */
	public synchronized JCheckBox createCheckBox() {
		if (_listCheckBox == null)
			_listCheckBox = new ArrayList<JCheckBox>();
		JCheckBox chkbox = new JCheckBox(getLabel());
		chkbox.setToolTipText(getTooltip());
		chkbox.setSelected(_selected);
		// A click goes through setSelected, so other check boxes for the same field are refreshed.
		chkbox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				PrefFieldBoolean.this.setSelected(((JCheckBox) e.getSource()).isSelected());
			}
		});
		_listCheckBox.add(chkbox);
		return chkbox;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj == null)
			return false;
		if (obj instanceof PrefFieldBoolean == false)
			return false;
		PrefFieldBoolean prefField = (PrefFieldBoolean) obj;

		// The XOR rejects the case where exactly one code is null; equality rests only on code and
		// label, never on selection or optional state.
		if (prefField.getCode() == null ^ getCode() == null)
			return false;
		if (prefField.getCode() != null && prefField.getCode().equals(getCode()) == false)
			return false;

		if (prefField.getLabel() == null ^ getLabel() == null)
			return false;
		if (prefField.getLabel() != null && prefField.getLabel().equals(getLabel()) == false)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int hashCode = super.hashCode();
		// Here getCode() and getLabel() are dereferenced without a null check, while equals
		// accepts null codes and labels.
		hashCode = hashCode * 2 + getCode().hashCode();
		hashCode = hashCode * 3 + getLabel().hashCode();

		return hashCode;
	}

	/**
	 * sauvegarde la préférence
	 *
	 * @param launcher
	 */
	public void save(Plugable launcher) {
		launcher.setOption(getCode(), Boolean.toString(isSelected()));
	}

	/**
	 * charge la préférence
	 *
	 * @param launcher
	 */
	public void load(Plugable launcher) {
		// A missing option reads as false, unlike the constructors which default to selected.
		boolean value = PlugableUtility.getBoolOpt(launcher, getCode(), false);
		setSelected(value);
	}

}
