package com.ralrolin.cecilia.core.cecilia.pref;

import com.ralrolin.cecilia.core.ResIcoCore;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * classe de gestion des preferences pour les couleurs
 */
public class PrefFieldColor extends PrefFieldAbstract {
	/**
	 * la couleur sélectionnée
	 */
	Color _color;

	/**
	 * la couleur par défaut
	 */
	Color _defaultColor;

	/**
	 * la liste exhaustive des boutons de la preference
	 */
	List<JButton> _listButton;

	/**
	 * retourne la couleur affectée à la préférence
	 *
	 * @return
	 */
	public Color getColor() {
		return _color;
	}

	/**
	 * affecte la couleur de la préférence
	 *
	 * @param value
	 */
	public PrefFieldColor setColor(Color value) {
		// The stored color changes first, then every existing button takes it as its background.
		_color = value;
		if (_listButton != null) {
			for (JButton check : _listButton) {
				check.setBackground(_color);
			}
		}
		return this;
	}

	/**
	 * retourne la couleur par défaut de ce champ
	 *
	 * @return
	 */
	public Color getDefaultColor() {
		return _defaultColor;
	}

	/**
	 * affecte la couleur par défaut de ce champ
	 *
	 * @param value
	 */
	public PrefFieldColor setDefaultColor(Color value) {
		_defaultColor = value;
		return this;
	}

	/**
	 * @param lbl
	 * @param code
	 */
	public PrefFieldColor(String lbl, String code) {
		// With no default given, the field starts white.
		this(lbl, code, Color.white);
	}

	public PrefFieldColor(String lbl, String code, Color defaultColor) {
		super(lbl, code);
		_defaultColor = defaultColor;
		_color = defaultColor;
	}

	/**
	 * retourne une copie de l'objet PrefFieldColor
	 *
	 * @return
	 */
	@Override
	public PrefFieldColor getCopy() {
		// The empty label and code are replaced by copy; the button list is not carried over.
		PrefFieldColor result = new PrefFieldColor("", "");
		result.copy(this);
		return result;
	}

	@Override
	protected void copy(PrefFieldAbstract abstractsrc) {
		super.copy(abstractsrc);
		final PrefFieldColor src = (PrefFieldColor) abstractsrc;
		_color = src._color;
		_defaultColor = src._defaultColor;
	}

	/**
	 * crée un bouton ouvrant le choix de la couleur de la préférence
	 *
	 * @return
	 */
	public synchronized JButton createButton() {
		if (_listButton == null)
			_listButton = new ArrayList<JButton>();

		JButton button = new JButton();
		button.setIcon(ResIcoCore.getImageIcon("PALETTE"));
		button.setToolTipText(getTooltip());
		button.setBackground(getColor());
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// showDialog returns null when the user cancels, so the current color is kept.
				Color color = JColorChooser.showDialog((Component) e.getSource(), getLabel(), getColor());
				if (color != null)
					setColor(color);
			}
		});

		// Each call adds another button to the shared list, so repeated panels keep getting
		// updates.
		_listButton.add(button);
		return button;
	}

}
