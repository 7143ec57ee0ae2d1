package com.ralrolin.cecilia.core.cecilia.pref;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * fabrique les infos des champs préférences communes à tous les packages
 * 
 * 
 */
public class PrefFieldsFactory {
	/**
	 * la clef de la propriété de champ qui défini la largeur du champ maquette -
	 * s'il est affiché dans une table alors la largeur est égale à cette valeur
	 * 
	 */
	public final static String FIELD_INFO_WIDTH = "Width";

	/**
	 * la clef de la propriété de champ qui défini l'alignement du champ maquette -
	 * s'il est affiché dans une table graphique - les valeurs possibles sont:L
	 * (left), C (center) ou R (right)
	 * 
	 */
	public final static String FIELD_INFO_ALIGN = "Align";
	/**
	 * valeur de la clef {@link PrefFieldsFactory#FIELD_INFO_ALIGN} qui défini un
	 * affichage aligné à gauche
	 * 
	 */
	public final static String FIELD_ALIGN_L = "L";
	/**
	 * valeur de la clef {@link PrefFieldsFactory#FIELD_INFO_ALIGN} qui défini un
	 * affichage aligné au centre
	 * 
	 */
	public final static String FIELD_ALIGN_C = "C";
	/**
	 * valeur de la clef {@link PrefFieldsFactory#FIELD_INFO_ALIGN} qui défini un
	 * affichage aligné à droite
	 * 
	 */
	public final static String FIELD_ALIGN_R = "R";

	/**
	 * retourne une copie de la liste des champs
	 * 
	 * @param src
	 * @return
	 */
	public static List<PrefFieldBoolean> clone(List<PrefFieldBoolean> src) {
		int len = src.size();
		List<PrefFieldBoolean> dest = new ArrayList<PrefFieldBoolean>(len);
		for (int i = 0; i < len; i++) {
			dest.add(src.get(i).getCopy());
		}
		return dest;
	}

	/**
	 * recopie l'état de sélection de src vers dest
	 * 
	 * @param src
	 * @param dest
	 */
	public static boolean copySelected(List<PrefFieldBoolean> src, List<PrefFieldBoolean> dest) {
		// Both lists are walked by index, so dest must be at least as long as src and in the same
		// order.
		boolean change = false;
		int len = src.size();
		for (int i = 0; i < len; i++) {
			if (dest.get(i).isSelected() != src.get(i).isSelected()) {
				// setSelected also updates any check boxes already shown for dest.
				dest.get(i).setSelected(src.get(i).isSelected());
				change = true;
			}
		}
		return change;

	}

	/**
	 * retourne le composant affichant l'ensemble des champs préférences
	 * 
	 * @param items
	 * @return
	 */
	public static JComponent createPanel(List<PrefFieldBoolean> items) {
		JPanel panel = new JPanel(new GridBagLayout());
		int len = items.size();
		for (int i = 0; i < len; i++) {
			PrefFieldBoolean item = items.get(i);
			// Check boxes are laid out in two columns: item i goes to column i % 2, row i / 2; for
			// example item 5 lands in column 1, row 2.
			panel.add(item.createCheckBox(), new GridBagConstraints(i % 2, i / 2, 1, 1, 0.5, 0.5, //
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, //
					new Insets(0, 2, 0, 2), 0, 0));
		}
		return panel;
	}

	/**
	 * retourne le composant affichant l'ensemble des couleurs
	 * 
	 * @param items
	 * @return
	 */
	public static JComponent createPanelColor(List<PrefFieldColor> items) {
		JPanel panel = new JPanel(new GridBagLayout());
		int len = items.size();
		final Insets insets = new Insets(5, 10, 5, 10);
		for (int i = 0; i < len; i++) {
			PrefFieldColor item = items.get(i);
			panel.add(new JLabel(item.getLabel()), new GridBagConstraints(0, i, 1, 1, 0.5, 0.5, //
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, //
					insets, 0, 0));
			// The tiny weight keeps the button narrow and leaves spare width to the label column.
			panel.add(item.createButton(), new GridBagConstraints(1, i, 1, 1, 0.01, 0.01, //
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, //
					insets, 0, 0));
		}
		return panel;
	}

	/**
	 * affiche la dlg de modification des champs
	 * 
	 * @param owner
	 * @param items
	 * @return
	 */
	public static boolean displayDlgChangeFields(JComponent owner, List<PrefFieldBoolean> items) {
		Window win = SwingUtilities.getWindowAncestor(owner);
		class InternalFieldsDlg extends JDialogCecilia {
			InternalFieldsDlg(Window iwin) {
				super(iwin, ResMsgCore.getString("KEY_1116"), true);
			}

			@Override
			public JComponent createButPanel(boolean withArborLogo) {
				return super.createButPanel(withArborLogo);
			}

			@Override
			protected boolean verifyParameters() {
				return true;
			}

		}

		InternalFieldsDlg dlg = new InternalFieldsDlg(win);
		dlg.getContentPane().setLayout(new BorderLayout());
		// The check boxes edit the given fields directly, so changes apply even when the dialog is
		// cancelled; the return value only reports which button closed it.
		dlg.getContentPane().add(createPanel(items), BorderLayout.CENTER);
		dlg.getContentPane().add(dlg.createButPanel(true), BorderLayout.SOUTH);
		dlg.pack();
		dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));
		dlg.setVisible(true);
		// Returns true only when the dialog reports a positive result.
		if (!dlg.getResult())
			return false;
		return true;
	}
}
