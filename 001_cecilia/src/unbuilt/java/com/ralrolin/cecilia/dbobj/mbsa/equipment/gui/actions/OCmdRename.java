/*
 * Renames the sub behind one graphical node as an undoable command. prepareDo asks the user for a
 * name until the user cancels, keeps the old name, or enters a name that validateNameAltaRica
 * accepts. It then collects every link, on any sheet, whose logical end is this node. Redo and
 * undo apply the new or the old name, recompute those links' control points and mark the node as
 * changed.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.mbsa.UtilOcas;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaNode;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class OCmdRename extends OCCmd {

	String			_oldName;
	String			_newName;
	AltaSub			_subLogical;
	AlgaNode		_subGraphical;
	List<AlgaLink>	_links;

	public OCmdRename(CeciliaAppl appl, AltaContentEditPanel c, AlgaNode node) {
		super(appl, c);
		_subGraphical = node;
		_subLogical = node.getLogical();
		_oldName = _subLogical.getName();
		_links = new ArrayList<AlgaLink>(32);
	}

	@Override
	protected boolean prepareDo() {
		String newName = _oldName;
		boolean valide = false;
		// A cancelled dialog (null), empty input or the unchanged name ends the loop without
		// renaming. A name that fails validation shows its error, then reopens the dialog
		// prefilled with the rejected text.
		do {
			newName = (String) JOptionPane.showInputDialog(JOptionCecilia.getTopContainerOf(getSource()),
					ResMsgVoc.getString("VOC_RENAME_NEW_NAME_DLG"), ResMsgVoc.getString("VOC_RENAME"), JOptionPane.QUESTION_MESSAGE, null,
					null, newName);

			if(newName == null || newName.isEmpty() || newName.equals(_oldName))
				break;
			String msgErr = UtilOcas.validateNameAltaRica(newName, getNode());
			if(msgErr != null) {
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getSource()), msgErr, ResMsgVoc.getString("VOC_ERROR"),
						JOptionPane.ERROR_MESSAGE);
				continue;
			}
			valide = true;
			break;
		} while(true);
		if(!valide)
			return false;

		List<AlgaSheet> sheets = getContent().getSheets();
		for(int i = sheets.size() - 1; i >= 0; i--) {
			AlgaSheet sheet = sheets.get(i);
			for(AlgaGraph grf : sheet.getGraphs())
				if(grf instanceof AlgaLink) {
					final AlgaLink gLink = (AlgaLink) grf;
					// Links are matched by identity with this node's graphic at either end, so
					// their control points can be recomputed after the name changes.
					if(gLink.getLogical().getFromGraphic() == this._subGraphical || gLink.getLogical().getToGraphic() == this._subGraphical)
						_links.add(gLink);
				}
		}
		_newName = newName;
		return true;
	}

	@Override
	protected void firstDo() {
		redo();
		getPanel().addHisto(this);
	}

	private void rename(String name) {
		// The sub is removed from the node before setName and added back afterwards, rather than
		// renamed while the node holds it.
		getNode().delSub(_subLogical);
		_subLogical.setName(name);
		getNode().addSub(_subLogical);
		for(int i = _links.size() - 1; i >= 0; i--) {
			AlgaLink link = _links.get(i);
			link.computeControlPoints();
		}
	}

	@Override
	public void redo() {
		rename(_newName);
		refreshAll();
		// Both directions mark the node's internal structure as changed, because either one alters
		// a sub's name.
		getNode().setChangeInternalStructure(true);
	}

	@Override
	public void undo() {
		rename(_oldName);
		refreshAll();
		getNode().setChangeInternalStructure(true);
	}

}
