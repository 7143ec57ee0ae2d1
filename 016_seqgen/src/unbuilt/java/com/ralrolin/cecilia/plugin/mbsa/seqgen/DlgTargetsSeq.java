package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.lib.mbsa.NodeReader;
import com.ralrolin.cecilia.plugin.mbsa.viewer.DlgTargetsSelection;
import com.ralrolin.cecilia.plugin.mbsa.viewer.TargetModel;
import com.ralrolin.cecilia.plugin.mbsa.viewer.TargetsPanel;

import java.awt.HeadlessException;
import java.util.List;

/**
 * Boite de dialogue pour selectionner les cibles a prendre en compte pour la
 * generation des sequences.
 * 
 */
public class DlgTargetsSeq extends DlgTargetsSelection {
	private Plugable _launcher;

	/**
	 * Constructeur.
	 * 
	 * @param launcher lanceur du plugin.
	 * @throws HeadlessException
	 */
	public DlgTargetsSeq(Plugable launcher) throws HeadlessException {
		// The window and title must reach the superclass constructor, so the launcher is read here
		// before it is stored in the field.
		super(launcher.getWindow(), ResSeqGen.getString("PRV_CMD_SEQ_TITLE"));
		_launcher = launcher;
	}

	@Override
	protected TargetsPanel createTargetPanel(TargetModel def, String title) {
		// The panel is always a TargetsSeqPanel, which lets the casts of _tgts below hold.
		return new TargetsSeqPanel(_launcher, def, title);
	}

	@Override
	public void dispose() {
		// When _create is false the panel's node is never deleted and the superclass dispose is
		// skipped too.
		if (!_create) return;
		((TargetsSeqPanel) _tgts).deleteNode();
		super.dispose();
	}

	/**
	 * Initialise le node utilise.
	 * 
	 * @param node graphe en cours.
	 */
	public final void setNode(NodeReader node) {
		// Does nothing unless _create is set, the same guard dispose uses.
		if (!_create) return;
		((TargetsSeqPanel) _tgts).setNode(node);
	}

	/**
	 * @return retourne la liste des evenements et etats du panel de
	 *         selection.
	 */
	public List<PluginItemFilter.Filter> getFilterItems() { return ((TargetsSeqPanel) _tgts).getFilterItems(); }

    public List<PluginItemFilter.Filter> getInvisibleItems() { return ((TargetsSeqPanel) _tgts).getInvisibleItems(); }
}
