package com.ralrolin.cecilia.lib.distrib.ihm;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * Classe de base pour toutes les action.
 * 
 * 
 * 
 */
public abstract class DistribAbstractAction extends AbstractAction {

	/**
	 * Constructeur commun à toutes les actions.
	 * 
	 * @param pathIcon
	 *            Chemin de l'icône
	 * @param keyMenu
	 *            Clé de la ressource du libellé
	 * @param keyTooltip
	 *            Clé de la ressource de l'info-bulle
	 */
	public DistribAbstractAction(String pathIcon, String keyMenu, String keyTooltip) {
		// The label and icon are looked up once at construction; changing a resource afterwards
		// does not update the action.
		super(ResJXTAIHM.getString(keyMenu), ResJXTAIHM.getIcon(pathIcon));
		putValue(SHORT_DESCRIPTION, ResJXTAIHM.getString(keyTooltip));
	}

	/**
	 * Créé un bouton lié à l'action.
	 * 
	 * @param withText
	 *            Ajout ou non du Texte du bouton.
	 * @return Bouton lié à l'action.
	 */
	public JButton createButton(boolean withText) {
		JButton result = new JButton(this);
		// Only the button text is cleared; the action's name and the tooltip stay, so hover help
		// still shows.
		if (!withText) {
			// *** le texte du bouton est vidé ***//
			result.setText("");
		}

		// The empty border replaces the look-and-feel border, so the button is drawn flat.
		result.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		return result;

	}

	/**
	 * Créé un bouton lié à l'action, sans texte.
	 * 
	 * @return Bouton lié à l'action.
	 */
	public JButton createButton() {
		return createButton(false);
	}
}
