/*
 * Wraps an MCSTablePanel and adds a right-aligned label under it that shows how many cut sets are
 * displayed out of the full count. The label is rebuilt through a filter listener each time the
 * inner panel applies or clears a filter. The label's tooltip repeats the filter's abstract.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MCSTablePanelWithInfo extends JPanel {

	MCSTablePanel _mcsTable;
	JLabel _filterQ;
	/**
	 * Taken once from the constructor's MCS and kept as the fixed denominator of the label.
	 */
	int _fullCutCount;

	public MCSTablePanelWithInfo(final MCS mcs, final ArborRenderer renderer, final boolean withProbability, final Map<Attr.Key, Set<String>> attributes ) {
		super(new GridBagLayout());
		create(mcs, renderer, withProbability, attributes);
	}
	private void create(final MCS mcs, final ArborRenderer renderer, final boolean withProbability, final Map<Attr.Key, Set<String>> attributes) {
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),BorderFactory.createEtchedBorder()));
		_mcsTable = new MCSTablePanel(mcs, renderer, withProbability, attributes);
		_fullCutCount = mcs.getCutCount();
		add(_mcsTable, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
		// Starts as full on full, e.g. 120 on 120, until the inner panel's first queued refresh
		// updates it.
		_filterQ = new JLabel(ResMsgCore.msgFormat("MSG_X_ON_Y", _fullCutCount, _fullCutCount));
		_filterQ.setHorizontalAlignment(SwingConstants.RIGHT);
		_mcsTable.addFilterListener(new MCSTablePanel.MCSFilterListener(){
			public void changeTable(MCS mcsDisplay, MCSFilter filter) {
				// With 120 cut sets in total and a filter keeping 8, the label reads 8 on 120.
				_filterQ.setText(ResMsgCore.msgFormat("MSG_X_ON_Y", mcsDisplay.getCutCount(), _fullCutCount));
				if (filter==null)
					_filterQ.setToolTipText("");
				else
					_filterQ.setToolTipText(filter.getAbstract());
			}
		});
		add(_filterQ, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 10), 0, 0));
	}
}
