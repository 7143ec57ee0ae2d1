/*
 * Checks, for the interactive MEL compute dialog, that a chosen list file names events the boolean
 * store knows, and reports problems through option dialogs. The store given to the constructor
 * backs both the attribute map and the event lookup. verifyListFile returns true only when at
 * least one event is found and the user has not refused to go on.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class DlgPanelComputeMELInteractive extends DlgPanelComputeMEL {

	BooleanStore	_store;

	public DlgPanelComputeMELInteractive(Plugable plugable, BooleanStore store) {
		super( plugable );

		_store = store;		
	}
	
	@Override
	protected Map<Attr.Key, Set<String>> createAttributesMap() {
		// Returns the store's own attribute map rather than building one here.
		return _store.getAttributes();
	}

	protected boolean verifyListFile(File file, boolean confirm) {
		try {
			Collection<String> missingEvents = new ArrayList<>();
			// getEvents fills missingEvents with the file's names that the store lacks and returns
			// the ones it found; a read failure lands in the IOException handler below.
			Collection<String> findEvent = ParamComputeMEL.getEvents(_store, file, missingEvents);
			if (missingEvents.size() > 0) {
				// Display missing event to user
				int size = missingEvents.size();
				// At most 20 missing names are listed, so a long list cannot make the dialog grow
				// without bound.
				if (size > 20)
					size = 20;
				StringBuffer buffer = new StringBuffer(size * 32);
				Iterator<String> iMissingEvents = missingEvents.iterator();
				for (int i = 0; i < size && iMissingEvents.hasNext(); i++) {
					if (i > 0)
						buffer.append(", ");
					// Names go three to a line: for a, b, c, d the text is "\na, b, c, \nd".
					if (i % 3 == 0)
						buffer.append("\n");
					buffer.append(iMissingEvents.next());
				}
				if (findEvent == null || findEvent.size() == 0) {
					// No event found, message and cancel
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlListBut),
							ResCompute.msgFormat("DLG_PARAM_ERR_MEL_UNKNOWN_EVENTS", buffer.toString()) + "\n"
									+ ResCompute.getString("DLG_PARAM_ERR_MEL_NOEVENT"));
					return false;
				}
				// Ask user for continue
				if (confirm) {
					// With confirm false the user is not asked. Only an explicit No cancels, so
					// closing the dialog counts as going on.
					int result = JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(_ctrlListBut),
							ResCompute.msgFormat("DLG_PARAM_ERR_MEL_UNKNOWN_EVENTS", buffer.toString()) + "\n"
									+ ResCompute.getString("DLG_PARAM_ERR_MEL_CONTINUE"),
							ResCompute.getString("PLUG_CMD_MEL_NAME"), JOptionPane.YES_NO_OPTION);
					if (result == JOptionPane.NO_OPTION)
						return false;
				}
			}
			// Verify no event found
			if (findEvent == null || findEvent.size() == 0) {
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlListBut),
						ResCompute.getString("DLG_PARAM_ERR_MEL_NOEVENT"));
				return false;
			}
			// Event found located
			return true;
		} catch (IOException exc) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlListBut),
					ResCompute.getString("DLG_PARAM_ERR_MEL_FILE"));
			return false;
		}
	}
	
}
