package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.ArrayList;
import java.util.List;

// =========================================================================
/** L'action de blocage ou déblocage des graphiques.
 * Sous classe de {@link OCCmd}. */
public class OCmdLock extends OCCmd
// =========================================================================
{
	/** true = bloquer, false debloquer. */
	boolean _locker;
	/** Les objets à modifier pour le redo()/undo(). */
	List<AlgaGraph> _graphs;
	
	// ------------------------------------------------------------------------------------------
	/** Crée une commande pour bloquer ou débloquer des graphiques.
	 * @param appl l'application.
	 * @param contentPanel le panneau qui contient le graphique.
	 * @param locker true = bloquer, false debloquer. */
	public OCmdLock(CeciliaAppl appl, AltaContentEditPanel contentPanel, boolean locker)
	// ------------------------------------------------------------------------------------------
	{
		super(appl, contentPanel);
		_locker = locker;
		_graphs = new ArrayList<AlgaGraph>(32);
	}

	// ================================================================================================================
	// METHODES DE OCCmd
	// ================================================================================================================
	
	// ------------------------------------------------------------------------------------------
	@Override
	protected void firstDo()
	// ------------------------------------------------------------------------------------------
	{
		List<AlgaSheet> pages = getContent().getSheets();
		for (int ip=pages.size()-1; ip>=0; ip--)
		{
			AlgaSheet sheet = pages.get(ip);
			if (sheet.isVisible())
			{
				for (AlgaGraph graph : sheet.getGraphs())
				{
					// Only graphs whose lock state differs from the target are kept, so toggling
					// each one reaches the target state.
					if (!graph.isSelected() || graph.isLocked() == _locker) continue; // si pas selectionné ou si déjà dans le bon état de lock
					_graphs.add(graph);
				}
			}
		}
		
		if (_graphs.size() > 0)
		{
			// Undo and redo are the same toggle, so calling undo here performs the initial action.
			undo(); // effectue l'action
			getPanel().addHisto(this);
		}
	}

	// ------------------------------------------------------------------------------------------
	@Override
	public void undo()
	// ------------------------------------------------------------------------------------------
	{
		for (int ig=_graphs.size()-1; ig>=0; ig--)
		{
			AlgaGraph graph = _graphs.get(ig);
			graph.setLocked(!graph.isLocked());
		}
		refreshAll();
	}

	// ------------------------------------------------------------------------------------------
	@Override
	public void redo()
	// ------------------------------------------------------------------------------------------
	{
		// A second toggle restores the state, so redo just repeats the flip.
		undo();
	}
}
