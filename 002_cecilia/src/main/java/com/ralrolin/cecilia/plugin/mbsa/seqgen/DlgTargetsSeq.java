package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.lib.mbsa.NodeReader;
import com.ralrolin.cecilia.plugin.mbsa.viewer.DlgTargetsSelection;
import com.ralrolin.cecilia.plugin.mbsa.viewer.TargetModel;
import com.ralrolin.cecilia.plugin.mbsa.viewer.TargetsPanel;

import java.awt.HeadlessException;
import java.util.List;

/**
 *  
 * DlgTargetsSeq : 
 *      Fenêtre pour la gestion de la génération de la séquence
 */
public class DlgTargetsSeq extends DlgTargetsSelection
{
	
	// Input
	private Plugable _launcher;
	
	/**
	 *  Constructeur 
	 */
	public DlgTargetsSeq(Plugable launcher) throws HeadlessException
	{
		super(launcher.getWindow(), ResSeqGen.getString("PRV_CMD_SEQ_TITLE"));
		_launcher = launcher;
	}

	@Override
	protected TargetsPanel createTargetPanel(TargetModel def, String title)
	{
		// The panel is created as a TargetsSeqPanel here, which is what lets dispose, setNode and
		// the filter getters cast _tgts to TargetsSeqPanel.
		return new TargetsSeqPanel(_launcher, def, title);
	}	
	
	@Override
	public void dispose()
	{
		// When _create is false the panel was never built, so there is nothing to release and
		// super.dispose is skipped as well.
		if (!_create) return;
		// On ferme la fenêtre
		((TargetsSeqPanel)_tgts).deleteNode();
		// The panel releases its node before the window is disposed.
		super.dispose();
	}		

	/**
	 * Met à jour le module Altarica
	 * @param node Module Altarica ou null
	 */
	public final void setNode(NodeReader node)
	{
		// Calls made before the panel exists are ignored instead of failing on the cast.
		if (!_create) return;
		((TargetsSeqPanel)_tgts).setNode(node);
	}		
	
	/**
	 * Retourne la liste des éléments filtrés
	 * @return Liste des noeuds filtrés
	 */
	public List<PluginItemFilter.Filter> getFilterItems()
	{
		// No _create check here, so calling this before the panel exists is not guarded.
		return ((TargetsSeqPanel)_tgts).getFilterItems();
	}

	/**
	 * Retourne la liste des noeuds masqués
	 * @return Liste des noeuds masqués
	 */
	public List<PluginItemFilter.Filter> getInvisibleItems()
	{
		return ((TargetsSeqPanel)_tgts).getInvisibleItems();
	}
	
}
