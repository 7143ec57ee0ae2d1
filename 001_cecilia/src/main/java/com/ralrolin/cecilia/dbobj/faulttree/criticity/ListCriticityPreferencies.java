/*
 * Registers a display preference category under the fault-tree display path. It answers the info
 * keys it knows, always returns the same icon, and takes its boolean fields from the criticity
 * table model. The panel comes from the parent class's makeContent on every getPanel call, and no
 * panel is cached in this class.
 */
package com.ralrolin.cecilia.dbobj.faulttree.criticity;

import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResIcoArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;

import java.awt.Component;
import java.util.List;

import javax.swing.Icon;

public class ListCriticityPreferencies extends PrefFieldsCategory {
	public static String PREF_KEY = ListCriticityPreferencies.class.getName();

	@Override
	public String getInfo(String key) {
		if ("plugin.key".equals(key)) {
			return PREF_KEY;
		} else if ("plugin.key.path".equals(key)) {
			return "FAULTTREE/DISPLAY";
		} else if ("plugin.name".equals(key)) {
			return ResMsgArbor.getString("MSG_LIST_CRITICITY_TITLE");
		} else if ("plugin.title".equals(key)) {
			return ResMsgArbor.getString("MSG_LIST_CRITICITY_TITLE");
		} else if ("plugin.description".equals(key)) {
			return ResMsgObj.getString("PREF_DISPLAY_VIEW_TITLE") + " - "
					+ ResMsgArbor.getString("MSG_LIST_CRITICITY_TITLE");
		}
		// Any key other than the five handled above gives null.
		return null;
	}

	@Override
	public Icon getIcon(String key) {
		return ResIcoArbor.getImageIcon("LIST_ITEM_PI_CRIT");
	}

	@Override
	public Component getPanel() {
		return makeContent();
	}

	@Override
	protected List<PrefFieldBoolean> createFields() {
		return ListCriticityTableModel.createFields();
	}

	@Override
	protected String getKey() {
		return PREF_KEY;
	}
}
