package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Commande d'alignement
 * Commande qui permet la distribution graphique de plusieurs graphiques de facon regulee et ou au meilleur emplacement
 */
public class OCmdGraphDistribute extends OCmdGraphMove
	{
	/**
	 * Carry thresholds on the accumulated fractional part. They absorb floating rounding so that a
	 * sum near 1 or near 0 rounds as expected.
	 */
	private final double DOUBLE_CLOSE_TO_ONE = 0.99999999999;
	private final double NEGATIVE_NUMBER = -1.0E-10D;
	/**
	 * Nombre de pivots
	 */
	private int _nbrPivot = 0;
	/**
	 * Premier pivot ou le premier placement non correct
	 */
	private AlgaGraph _firstPivot;
	/**
	 * Interval apres calcul de distribution
	 */
	private double _interval;

	/**
	 * Cree la commande
	 * @param appli la CeciliaAppli
	 * @param content le AltaContentPanel
	 * @param distrib le comportement voulu de distribution
	 */
	public OCmdGraphDistribute(CeciliaAppl appli, AltaContentEditPanel content, Move distrib)
		{
		super(appli, content, distrib);
		}

	/**
	 * Collects every selected graph on the visible sheets, sorts them along the axis and counts
	 * the locked ones. Refuses fewer than 3 graphs or more than 2 locks.
	 */
	@Override
	protected boolean prepareDo()
		{
		List<AlgaSheet> sheets = getSheets();
		for (int i = sheets.size() - 1; i >= 0; i--)
			{
			AlgaSheet sheet = sheets.get(i);
			if (sheet.isVisible())
				{
				for (AlgaGraph graph : sheet.getGraphs())
					{
					if (graph.isSelected()) _graphs.add(graph); // Seuls les elements selectionnes sont retenus
					}
				}
			}
		// With two graphs there is no inner spacing to even out.
		if (_graphs.size() < 3) return false; // 3 elements minimum a distribuer
		// The sort by centre, then the other axis, sets the order that actionDo walks from
		// neighbour to neighbour.
		Collections.sort(_graphs, new ComparatorGraphsPosition(_align)); // Tri selon l'axe de distribution
		for (AlgaGraph graph : _graphs)
			{
			if (graph.isLocked()) // S'il y a des locks, les ajouter aux locks
				{
				_nbrPivot++;
				if (_firstPivot == null) _firstPivot = graph; // Initialisation du premier pivot (le premier lock trouve)
				}
			}
		// A count above 2 is rejected, since computeInterval only handles the span between two
		// locks.
		if (_nbrPivot < 0 || _nbrPivot > 2) return false; // Deux pivots maximum
		updateOldLocations(); // Sauvegarde des anciennes positions
		_interval = computeInterval(); // Calcul de l'intervale
		// Refused when the graphs placed before the first lock would start at a negative
		// coordinate.
		return !graphOutOfBounds(); // Verification que ce qui est en trop soit contenu
		}

	@Override
	public void redo()
		{
		actionDo();
		refreshAll();
		}

	/**
	 * Graphs before the first lock are placed backwards from it, and later ones forwards. Each
	 * step is the integer interval plus a fractional carry. For example, an interval of 10.5 gives
	 * steps of 10, 11, 10 and so on.
	 */
	@Override
	protected void actionDo()
		{
		double decimalPart = 0.;
		boolean first = true;
		if (_firstPivot != null) // S'il y a des pivots
			{
			int indexOfPivot = _graphs.indexOf(_firstPivot); // Recuperer la position du premier pivot
			int posRef = 1;
			decimalPart = 1;
			for (int i = indexOfPivot - 1; i >= 0; i--) // Sauter le premier pivot et aller a gauche
				{
				AlgaGraph graphToMove = _graphs.get(i); // Recuperation de l'element a deplacer
				assert !graphToMove.isLocked() : "\u00c0 aucun moment on doit avoir un autre pivot avant le premier.";
				posRef = 0;
				// Going backwards, the fractional part is subtracted and a -1 carry is applied
				// when it drops below zero.
				if ((_interval - (int) _interval) != 0) // Cas si l'interval n'est pas un nombre entier
					{
					if (first) // Petit decalage initial
						{
						--posRef;
						first = false;
						}
					decimalPart -= _interval - (int) _interval;
					if (decimalPart < NEGATIVE_NUMBER)
						{
						--posRef;
						decimalPart += 1;
						}
					}
				AlgaGraph graphRef = _graphs.get(i + 1); // Graphique de reference, juste apres celui a deplacer
				posRef += _align == OCmdGraphMove.Move.HORIZONTAL ? graphRef.getX() + graphRef.getWUser() / 2 - (int) _interval
					: graphRef.getY() + graphRef.getHUser() / 2 - (int) _interval; // Calcul du point de depart
				// A position that would be negative is skipped, and that graph stays where it is.
				if (posRef >= 0) // Si l'emplacement ne sort pas des bornes, on le deplace
					{
					if (_align == OCmdGraphMove.Move.HORIZONTAL)
						moveGraphToNewPos(_align, posRef - graphToMove.getWUser() / 2, graphToMove);
					else
						moveGraphToNewPos(_align, posRef - graphToMove.getHUser() / 2, graphToMove);
					graphToMove.computeControlPoints();
					}
				}
			decimalPart = 0;
			for (int i = indexOfPivot + 1; i < _graphs.size(); i++) // Reprendre ceux d'apres a droite
				{
				AlgaGraph graphToMove = _graphs.get(i);
				// Locked graphs are never moved. A second lock resets nothing, so the walk
				// continues from it as the reference.
				if (!graphToMove.isLocked())
					{
					AlgaGraph graphRef = _graphs.get(i - 1);
					posRef = _align == OCmdGraphMove.Move.HORIZONTAL ? graphRef.getX() + graphRef.getWUser() / 2 + (int) _interval
						: graphRef.getY() + graphRef.getHUser() / 2 + (int) _interval;
					decimalPart += _interval - (int) _interval;
					if (decimalPart > DOUBLE_CLOSE_TO_ONE) // Depassement du plancher
						{
						++posRef;
						decimalPart -= 1;
						}
					if (_align == OCmdGraphMove.Move.HORIZONTAL)
						moveGraphToNewPos(_align, posRef - graphToMove.getWUser() / 2, graphToMove);
					else moveGraphToNewPos(_align, posRef - graphToMove.getHUser() / 2, graphToMove);
					graphToMove.computeControlPoints();
					}
				}
			}
		else
			// Version sans pivot
			distributeWithoutPivot_util(_align, _graphs);
		} // actionDo

	/**
	 * Deverse la repartition nue si aucun pivot n'a ete trouve
	 * @param move le type de deplacement
	 * @param graphs la liste des graphiques
	 */
	private final void distributeWithoutPivot_util(Move move, List<AlgaGraph> graphs)
		{
		// The first and last graphs stay fixed. Only the inner ones are spaced from their
		// predecessor's new centre.
		assert move == OCmdGraphMove.Move.HORIZONTAL || move == OCmdGraphMove.Move.VERTICAL : "OCmdDistrib ne peut qu'avoir VERTICAL ou HORIZONTAL en param\u00e8tre";
		AlgaGraph graphRef = graphs.get(0); // Itere en partant du premier
		int sizeGraph = graphs.size() - 1;
		double decimalPart = 0.;
		int posRef = move == OCmdGraphMove.Move.HORIZONTAL ? graphRef.getX() + graphRef.getWUser() / 2 : graphRef.getY() + graphRef.getHUser()
			/ 2; // Coordonnee de reference
		// The loop stops before the last index, so the final graph keeps its place as the end
		// anchor.
		for (int i = 1; i < sizeGraph; i++)
			{
			AlgaGraph graph = _graphs.get(i);
			decimalPart += _interval - (int) _interval;
			int newCoord = move == OCmdGraphMove.Move.HORIZONTAL ? posRef - graph.getWUser() / 2 + (int) _interval : posRef - graph.getHUser() / 2
				+ (int) _interval;
			if (decimalPart >= DOUBLE_CLOSE_TO_ONE) // Depassement du plancher
				{
				++newCoord;
				decimalPart -= 1;
				}
			if (move == OCmdGraphMove.Move.HORIZONTAL)
				{
				moveGraphToNewPos(move, newCoord, graph);
				posRef = graph.getX() + graph.getWUser() / 2;
				}
			else
				{
				moveGraphToNewPos(move, newCoord, graph);
				posRef = graph.getY() + graph.getHUser() / 2;
				}
			graph.computeControlPoints();
			}
		} // distributeWithoutPivot_util

	/**
	 * Calcul l'interval de la distribution
	 * @return l'interval de la distribution
	 */
	public double computeInterval()
		{
		double sumInterval = 0;
		List<AlgaGraph> graphs = null;
		if (_nbrPivot == 0 || _nbrPivot == 1)
			graphs = _graphs;
		else if (_nbrPivot == 2) // Cas utile si deux pivots
			{
			boolean firstPivotCrossed = false;
			List<AlgaGraph> graphIntermediaire = new ArrayList<AlgaGraph>();
			for (AlgaGraph graph : _graphs)
				{
				if (graph.isLocked()) // Passage de flag apres le premier pivot
					{
					if (firstPivotCrossed)
						{
						graphIntermediaire.add(graph);
						break;
						}
					else
						firstPivotCrossed = true;
					}
				// The first lock is added here, through the flag, and the second one in the branch
				// above before the loop stops.
				if (firstPivotCrossed) // Une fois flag passe, envoyer les elements
					graphIntermediaire.add(graph);
				}
			graphs = graphIntermediaire;
			}
		AlgaGraph firstGraph = graphs.get(0); // On peut recuperer le premier et le dernier et utiliser uniquement ces deux points
												// pour
												// faire ce calcul
		AlgaGraph lastGraph = graphs.get(graphs.size() - 1);
		sumInterval = (_align == OCmdGraphMove.Move.HORIZONTAL) ? lastGraph.getX() + lastGraph.getWUser() / 2
			- (firstGraph.getX() + firstGraph.getWUser() / 2) : (lastGraph.getY() + lastGraph.getHUser() / 2)
			- (firstGraph.getY() + firstGraph.getHUser() / 2);
		sumInterval /= (graphs.size() - 1); // graphs.size() - 1 car il y a un interval de moins que de graphiques
		return sumInterval;
		} // computeInterval

	/**
	 * Verifie que le graphique soit contenu dans la surface
	 * @return si le graphique sort des bords ou non
	 */
	private boolean graphOutOfBounds()
		{
		// When the first lock heads the list, nothing is placed before it. A null first pivot also
		// ends here when the list contains null.
		if (_graphs.indexOf(_firstPivot) == 0) return false;
		if (_firstPivot != null)
			{
			int fixedValue = _align == OCmdGraphMove.Move.HORIZONTAL ? _firstPivot.getX() : _firstPivot.getY();
			// Checks only one interval below the lock's edge, not the full run of graphs before
			// it.
			return fixedValue - _interval < 0;
			}
		return false;
		} // graphOutOfBounds

	/**
	 * Comparateur de positions
	 */
	public static class ComparatorGraphsPosition implements Comparator<AlgaGraph>
		{
		/**
		 * Le mouvement
		 */
		private final Move _move;

		/**
		 * Cree le comparateurs avec le mouvement
		 * @param move le move du comparateur
		 */
		public ComparatorGraphsPosition(Move move)
			{
			_move = move;
			}

		/**
		 * Orders by centre on the distribution axis and breaks ties with the other axis. Any other
		 * move is treated as equal.
		 */
		@Override
		public int compare(AlgaGraph graph1, AlgaGraph graph2)
			{ // Comparaison d'abord avec la coordonnee voulue puis l'autre
			final int graph1X = graph1.getX() + graph1.getWUser() / 2;
			final int graph1Y = graph1.getY() + graph1.getHUser() / 2;
			final int graph2X = graph2.getX() + graph2.getWUser() / 2;
			final int graph2Y = graph2.getY() + graph2.getHUser() / 2;
			switch (_move)
				{
				case HORIZONTAL:
					return compareValues(graph1X, graph2X, graph1Y, graph2Y);
				case VERTICAL:
					return compareValues(graph1Y, graph2Y, graph1X, graph2X);
				default:
					assert (false) : "OCmdDistrib ne peut qu'avoir VERTICAL ou HORIZONTAL en param\u00e8tre";
				}
			return 0;
			}

		/**
		 * Fonction de comparaison
		 * @param firstCoord1 premiere coordonnee 1
		 * @param firstCoord2 seconde coordonnee 1
		 * @param lastCoord1 premiere coordonnee 2
		 * @param lastCoord2 seconde coordonnee 2
		 * @return l'ecart entre coordonnee 1 et coordonnee 2 selon le move
		 */
		public int compareValues(int firstCoord1, int firstCoord2, int lastCoord1, int lastCoord2)
			{
			if (firstCoord1 > firstCoord2) return 1;
			if (firstCoord1 < firstCoord2) return -1;
			if (lastCoord1 > lastCoord2) return 1;
			if (lastCoord1 < lastCoord2) return -1;
			return 0;
			}
		}// ComparatorGraphsPosition
	} // class OCmdGraphDistribute
