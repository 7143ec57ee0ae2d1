/*
 * Registers the print preference category for the criticity list under the fault-tree print path.
 * Its fields are the table model's columns plus one extra "criticity definition" content field.
 * That extra field gets its own titled check box, while the parent class lays out the other
 * fields. Saving lets the parent write the option first, then appends the extra field's code when
 * it is checked. The panel is built once, cached in _perfsPanel, and reused by getPanel.
 */
package com.ralrolin.cecilia.dbobj.faulttree.criticity;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.dbobj.faulttree.ResIcoArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ListCriticityPrintPreferencies extends PrefFieldsCategory {
	public static final String PREF_CONT_CRITICITYDEF = "Content.CriticityDef";
	public static String PREF_KEY = ListCriticityPrintPreferencies.class.getName();
	JPanel _perfsPanel;

	@Override
	public String getInfo(String key) {
		if ("plugin.key".equals(key)) {
			return PREF_KEY;
		} else if ("plugin.key.path".equals(key)) {
			return "FAULTTREE/PRINT";
		} else if ("plugin.name".equals(key)) {
			return ResMsgArbor.getString("MSG_LIST_CRITICITY_TITLE");
		} else if ("plugin.title".equals(key)) {
			return ResMsgArbor.getString("MSG_LIST_CRITICITY_TITLE");
		} else if ("plugin.description".equals(key)) {
			return ResMsgCore.getString("PREF_GENERAL_PRINT_TITLE") + " - "
					+ ResMsgArbor.getString("MSG_LIST_CRITICITY_TITLE");
		}
		return null;
	}

	@Override
	public Icon getIcon(String key) {
		return ResIcoArbor.getImageIcon("LIST_ITEM_PI_CRIT");
	}

	@Override
	public Component getPanel() {
		// Builds the panel lazily; makeContent fills _perfsPanel as a side effect, so its return
		// value is not needed here.
		if (_perfsPanel == null) {
			makeContent();
		}
		return _perfsPanel;
	}

	@Override
	protected JPanel makeContent() {
		if (_perfsPanel == null) {
			_perfsPanel = new JPanel(new GridBagLayout());

			JPanel chapterPanel = new JPanel(new GridBagLayout());
			chapterPanel.setBorder(BorderFactory.createTitledBorder(ResMsgVoc.getString("VOC_CONTENTS")));
			// The content field is shown alone in a titled box on row 0, apart from the column
			// fields laid out below it.
			JCheckBox chapterCriticity = createIHM(PREF_CONT_CRITICITYDEF);
			chapterPanel.add(chapterCriticity, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(2, 5, 2, 10), 0, 0));
			_perfsPanel.add(chapterPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(4, 7, 4, 7), 0, 0));

			// on supprime la variable de "contenu" dans la liste des prefs,
			// on la réinsere après
			List<PrefFieldBoolean> fields = _listBooleanPrefs;
			// If no field has the content code, this stays null, and the remove below finds
			// nothing to take out.
			PrefFieldBoolean criticityDefField = null;
			for (PrefFieldBoolean field : fields) {
				if (field.getCode().equals(ListCriticityPrintPreferencies.PREF_CONT_CRITICITYDEF)) {
					criticityDefField = field;
				}
			}
			// The field is taken out so super.makeContent does not draw a second check box for it
			// beside the one in the contents box.
			fields.remove(criticityDefField);

			JPanel fieldsPanel = super.makeContent(fields);
			// Puts the field back at the end of the shared list, which is where createFields first
			// placed it.
			fields.add(criticityDefField);

			_perfsPanel.add(fieldsPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

			// blank filler
			_perfsPanel.add(new JPanel(), new GridBagConstraints(0, 2, 1, 1, 100.0, 100.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(2, 5, 5, 5), 0, 0));
		}
		return _perfsPanel;
	}

	@Override
	protected void save(Plugable launcher) {
		// The parent writes the option first; the content field's code is then appended to the
		// stored value.
		super.save(launcher);
		// on ajoute le code de la définition de criticité à l'option sauvegardée
		String opt = launcher.getOption(this.getKey());
		PrefFieldBoolean printCritDef = getPref(PREF_CONT_CRITICITYDEF);

		// When the box is unchecked, the option is left exactly as super.save wrote it.
		if (printCritDef.isSelected()) {
			StringBuilder sb = new StringBuilder();
			// The code and a trailing comma go after the existing text, so the result reads as the
			// saved value followed by "Content.CriticityDef,".
			sb.append(opt).append(printCritDef.getCode()).append(',');
			launcher.setOption(getKey(), sb.toString());
		}
	}

	@Override
	protected List<PrefFieldBoolean> createFields() {
		List<PrefFieldBoolean> listPrefs = ListCriticityTableModel.createFields();

		// The index is the list size before adding, so it is the next free slot: with five table
		// fields the new field gets index 5. It starts selected by default.
		listPrefs.add(new PrefFieldBoolean(ResMsgArbor.getString("MSG_LIST_CRITICITY_DEF_CRIT"),
				PREF_CONT_CRITICITYDEF).setSelected(true).setIdxCode(listPrefs.size()));
		return listPrefs;
	}

	@Override
	protected String getKey() {
		return PREF_KEY;
	}

	JCheckBox createIHM(String keyPref) {
		PrefFieldBoolean pref = getPref(keyPref);
		return pref.createCheckBox();
	}
}
