package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.List;

/**
 * Commande d'alignement
 * Commande qui permet l'alignement graphique de plusieurs graphiques soit autour des graphiques verrouilles, soit au meilleur alignement.
 */
public class OCmdGraphAlign extends OCmdGraphMove
	{
	/**
	 * Coordonnee X pivot dans le cas d'un alignement meilleur possible
	 */
	protected int _pivotX = -1;
	/**
	 * Coordonnee Y pivot dans le cas d'un alignement meilleur possible
	 */
	protected int _pivotY = -1;

	/**
	 * Cree la commande
	 * @param appli la CeciliaAppli
	 * @param content le AltaContentPanel
	 * @param align l'alignement voulu
	 */
	public OCmdGraphAlign(CeciliaAppl appli, AltaContentEditPanel content, Move align)
		{
		super(appli, content, align);
		}

	/**
	 * Splits the selection into locked graphs, which only feed the pivot, and unlocked ones, which
	 * are moved. Returns false when there is nothing to align.
	 */
	@Override
	protected boolean prepareDo()
		{
		int nbrPivot = 0; //Nbr pivot de selection
		List<AlgaSheet> sheets = getSheets();
		for (int i = sheets.size() - 1; i >= 0; i--)
			{
			AlgaSheet sheet = sheets.get(i);
			if (sheet.isVisible()) //Recherche parmi les sheets visibles
				{
				for (AlgaGraph graph : sheet.getGraphs())
					{
					if (!graph.isSelected()) continue;
					if (graph.isLocked()) //Verification pivot
						{
						updatePivot(graph);
						nbrPivot++;
						}
					else
						_graphs.add(graph);
					}
				}
			}
		// When the selection holds only locked graphs, nothing can move.
		if (_graphs.isEmpty()) return false; //Selection que de pivots
		// A single free graph with no lock has nothing to align against.
		if (_graphs.size() == 1 && nbrPivot == 0) return false; //Qu'une selection
		// Positions are saved before any move so that undo can restore them by index.
		updateOldLocations(); //Sauvegarde des anciennes valeurs de positions
		// Without a lock, every free graph contributes to the pivot, giving the best fit of the
		// whole selection.
		if (nbrPivot == 0) //Cas du meilleur arrangement
			{
			for (int i = _graphs.size() - 1; i >= 0; i--)
				{
				AlgaGraph graph = _graphs.get(i);
				updatePivot(graph);
				nbrPivot++;
				}
			}
		// VERTICAL, HORIZONTAL and CENTER hold sums at this point and become averages here. For
		// example, centres 10, 20 and 60 give a pivot of 90 / 3 = 30.
		if (nbrPivot > 0)
			updatePivot(nbrPivot); //Mise a jour finale du pivot
		return true;
		}

	/**
	 * Met a jour le pivot avec le graph passe en parametre
	 * @param graph le graph en parametre
	 */
	private void updatePivot(AlgaGraph graph)
		{ //Mise a jour du pivot
		// The value is the edge or centre of the graph on the aligned axis. CENTER does not use it
		// and computes both axes itself.
		int val = -1;
		switch (_align)
			{
			case LEFT:
				val = graph.getX();
				break;
			case RIGHT:
				val = graph.getX() + graph.getWUser();
				break;
			case VERTICAL:
				val = graph.getX() + graph.getWUser() / 2;
				break;
			case TOP:
				val = graph.getY();
				break;
			case BOTTOM:
				val = graph.getY() + graph.getHUser();
				break;
			case HORIZONTAL:
				val = graph.getY() + graph.getHUser() / 2;
				break;
			default:
				break;
			}
		// A pivot of -1 means it is still unset. A first graph whose coordinate really is -1 would
		// be taken as unset.
		if (_pivotX == -1 && _pivotY == -1)
			{
			switch (_align)
				{
				case LEFT:
				case RIGHT:
				case VERTICAL:
					_pivotX = val;
					break;
				case TOP:
				case BOTTOM:
				case HORIZONTAL:
					_pivotY = val;
					break;
				case CENTER:
					_pivotX = graph.getX() + graph.getWUser() / 2;
					_pivotY = graph.getY() + graph.getHUser() / 2;
					break;
				default:
					break;
				}
			}
		else
			{
			// LEFT and TOP keep the smallest edge, RIGHT and BOTTOM the largest. The centre modes
			// add up values that updatePivot(int) later divides.
			switch (_align)
				{
				case LEFT:
					_pivotX = Math.min(_pivotX, val);
					break;
				case RIGHT:
					_pivotX = Math.max(_pivotX, val);
					break;
				case VERTICAL:
					_pivotX += val;
					break;
				case TOP:
					_pivotY = Math.min(_pivotY, val);
					break;
				case BOTTOM:
					_pivotY = Math.max(_pivotY, val);
					break;
				case HORIZONTAL:
					_pivotY += val;
					break;
				case CENTER:
					_pivotX += graph.getX() + graph.getWUser() / 2;
					_pivotY += graph.getY() + graph.getHUser() / 2;
					break;
				default:
					break;
				}
			}
		} // updatePivot

	/**
	 * Met a jour le pivot quand tous les graphiques ont ete recenses
	 * @param nbrPivot le nombre de graphiques recuperes
	 */
	private void updatePivot(int nbrPivot)
		{
		switch (_align)
			{
			case VERTICAL:
				_pivotX /= nbrPivot;
				break;
			case HORIZONTAL:
				_pivotY /= nbrPivot;
				break;
			case CENTER:
				_pivotX /= nbrPivot;
				_pivotY /= nbrPivot;
				break;
			default:
				break;
			}
		} // updatePivot

	@Override
	protected void actionDo()
		{
		// Raises a centre pivot so that no graph gets a negative origin. For example, pivot 10 and
		// width 40 give 10 + (20 - 10) + 1 = 21, then 21 - 20 = 1.
		for (int i = _graphs.size() - 1; i >= 0; i--) //Normalisation du pivot si probleme d'affichage
			{
			AlgaGraph graph = _graphs.get(i);
			if (Move.VERTICAL.equals(_align) && _pivotX - graph.getWUser() / 2 < 0)
				_pivotX += (graph.getWUser() / 2 - _pivotX) + 1;
			if (Move.HORIZONTAL.equals(_align) && _pivotY - graph.getHUser() / 2 < 0)
				_pivotY += (graph.getHUser() / 2 - _pivotY) + 1;
			}
		for (int i = _graphs.size() - 1; i >= 0; i--) //Alignement
			{
			AlgaGraph graph = _graphs.get(i);
			switch (_align)
				{
				case LEFT:
					moveGraphToNewPos(Move.HORIZONTAL, _pivotX, graph);
					break;
				case RIGHT:
					moveGraphToNewPos(Move.HORIZONTAL, _pivotX - graph.getWUser(), graph);
					break;
				case VERTICAL:
					moveGraphToNewPos(Move.HORIZONTAL, _pivotX - graph.getWUser() / 2, graph);
					break;
				case TOP:
					moveGraphToNewPos(Move.VERTICAL, _pivotY, graph);
					break;
				case BOTTOM:
					moveGraphToNewPos(Move.VERTICAL, _pivotY - graph.getHUser(), graph);
					break;
				case HORIZONTAL:
					moveGraphToNewPos(Move.VERTICAL, _pivotY - graph.getHUser() / 2, graph);
					break;
				case CENTER:
					moveGraphToNewPos(Move.HORIZONTAL, _pivotX - graph.getWUser() / 2, graph);
					moveGraphToNewPos(Move.VERTICAL, _pivotY - graph.getHUser() / 2, graph);
					break;
				default:
					break;
				}
			// CENTER moves on both axes, so the control points are recomputed once after the whole
			// move.
			graph.computeControlPoints();
			}
		} // actionDo

	@Override
	public void redo()
		{
		// Also run by firstDo for the first execution, not only by a true redo.
		actionDo();
		refreshAll();
		}
	} // class OCmdGraphAlign
