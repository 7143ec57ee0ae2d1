package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPoints;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.Pt;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstrait de commande de mouvement de graphiques
 */
public abstract class OCmdGraphMove extends OCCmd
	{
	/**
	 * Types de mouvements
	 */
	public static enum Move
		{
			LEFT, VERTICAL, RIGHT, TOP, HORIZONTAL, BOTTOM, CENTER
		}

	/**
	 * Liste des anciennes positions
	 */
	protected List<Pt> _oldLocations;
	/**
	 * La liste des graphiques impactes
	 */
	protected List<AlgaGraph> _graphs;
	/**
	 * Le type de mouvement
	 */
	protected Move _align;

	/**
	 * Cree la commande
	 * @param appli la CeciliaAppli
	 * @param content le AltaContentPane
	 * @param align l'alignement voulu
	 */
	public OCmdGraphMove(CeciliaAppl appli, AltaContentEditPanel content, Move align)
		{
		super(appli, content);
		_align = align;
		// Both lists stay in parallel: _oldLocations.get(i) holds the position of _graphs.get(i).
		_graphs = new ArrayList<AlgaGraph>(32);
		_oldLocations = new ArrayList<Pt>(32);
		}

	/**
	 * Methode concrete de recuperation des feuilles
	 * @return les feuilles
	 */
	protected List<AlgaSheet> getSheets()
		{
		return getContent().getSheets();
		}

	/**
	 * Sauvegarde les positions courantes des graphiques dans la liste des anciennes positions
	 */
	protected final void updateOldLocations()
		{
		for (AlgaGraph graph : _graphs)
			_oldLocations.add(new Pt(graph.getX(), graph.getY()));
		}

	@Override
	protected void firstDo()
		{
		// A command that prepared no graphs is neither run nor added to the history.
		if (_graphs.size() > 0)
			{
			redo();
			getPanel().addHisto(this);
			}
		}

	/**
	 * Effectue l'action de deplacement
	 */
	protected abstract void actionDo();

	@Override
	public final void undo()
		{
		// Each graph is put back to its saved origin, relying on the two lists being
		// index-aligned.
		for (int i = _graphs.size() - 1; i >= 0; --i)
			{
			AlgaGraph graph = _graphs.get(i);
			Pt pt = _oldLocations.get(i);
			moveGraphToNewPos(Move.HORIZONTAL, pt.getX(), graph);
			moveGraphToNewPos(Move.VERTICAL, pt.getY(), graph);
			graph.computeControlPoints();
			}
		refreshAll();
		}

	/**
	 * Deplace un graphique vers une nouvelle position dans un certain type de mouvement
	 * @param move le type de mouvement
	 * @param coord la nouvelle coordonnee
	 * @param graph le graphique a deplacer
	 */
	protected final void moveGraphToNewPos(Move move, int coord, AlgaGraph graph)
		{
		if (move == Move.HORIZONTAL)
			{
			// AlgaPoints is translated by the difference from its selection bounds instead of
			// having its origin set.
			if (graph instanceof AlgaPoints)
				graph.translate(coord - (int) graph.getSelectBounds().getX(), 0);
			else
				graph.setX(coord);
			}
		else
			{
			if (graph instanceof AlgaPoints)
				graph.translate(0, coord - (int) graph.getSelectBounds().getY());
			else
				graph.setY(coord);
			}
		// Control points are recomputed after every single axis move.
		graph.computeControlPoints();
		}
	} // class OCmdGraphMove
