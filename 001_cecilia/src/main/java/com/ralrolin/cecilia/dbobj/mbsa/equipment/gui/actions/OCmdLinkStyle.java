/*
 * Reroutes every selected, unlocked link on the visible sheets by replacing its intermediate
 * points with a route derived only from its first and last points. firstDo() gathers the links
 * together with their current point lists. It then applies the change through redo() and records
 * itself in the panel history only if at least one link was found. redo() and undo() walk the two
 * parallel lists by the same index, so _graphs and _oldPoints must keep the same length and order.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.Pt;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.ArrayList;
import java.util.List;

// =========================================================================
/** L'action de modification de trajet des liens.
 * Sous classe de {@link OCCmd}. */
public class OCmdLinkStyle extends OCCmd
// =========================================================================
{
	// ------------------------------------------------------------------------------------------
	/** Les trajets possibles. */
	public static enum Style
	// ------------------------------------------------------------------------------------------
	{
		D,             // trajet direct
		BL,            // bas gauche
		TR,            // haut droite
		TL,            // haut gauche
		BR,            // bas droite
		V,             // vertical
		H,             // horizontal
	}

	/** Le nouveau trajet */
	Style _style;
	/** Les liens à modifier. */
	List<AlgaLink> _graphs;
	/** Les trajets avant modification (pour undo). */
	List<ArrayList<Pt>> _oldPoints;
	
	// ------------------------------------------------------------------------------------------
	/** Crée une commande pour modifier le trajet des liens.
	 * @param appl l'application.
	 * @param contentPanel le panneau qui contient le graphique.
	 * @param align le trajet (direct, 1 des 4 coins, horizontal ou vertical). */
	public OCmdLinkStyle(CeciliaAppl appl, AltaContentEditPanel contentPanel, Style align)
	// ------------------------------------------------------------------------------------------
	{
		super(appl, contentPanel);
		_style = align;
		_graphs = new ArrayList<AlgaLink>(32);
		_oldPoints = new ArrayList<ArrayList<Pt>>(32);
	}

	// ================================================================================================================
	// METHODES DE OCCmd
	// ================================================================================================================
	
	// ------------------------------------------------------------------------------------------
	@Override
	protected void firstDo()
	// ------------------------------------------------------------------------------------------
	{
		// Sheets are walked from last to first, and hidden ones are ignored, so selected links on
		// them stay unchanged.
		List<AlgaSheet> pages = getContent().getSheets();
		for (int ip=pages.size()-1; ip>=0; ip--)
		{
			AlgaSheet sheet = pages.get(ip);
			if (sheet.isVisible())
			{
				for (AlgaGraph graph : sheet.getGraphs())
				{
					// Unselected graphs, locked ones and graphs that are not links are skipped;
					// each saved point list sits at the same index as its link so undo() can pair
					// them.
					if (!graph.isSelected() || !(graph instanceof AlgaLink) || graph.isLocked())
						continue;
					_graphs.add((AlgaLink) graph);
					_oldPoints.add(((AlgaLink) graph).getPoints());
				}
			}
		}
		
		// When nothing qualifies, the command neither runs nor enters the history.
		if (_graphs.size() > 0)
		{
			redo(); // on applique la modif
			getPanel().addHisto(this);
		}
	}

	// ------------------------------------------------------------------------------------------
	@Override
	public void redo()
	// ------------------------------------------------------------------------------------------
	{
		for (int ig=_graphs.size()-1; ig>=0; ig--)
		{
			AlgaLink graph = _graphs.get(ig);
			Pt p1 = graph.getFirstPt();
			Pt p2 = graph.getLastPt();
			ArrayList<Pt> pts = new ArrayList<Pt>();
			
			// Each case builds the intermediate points between the two ends; a case that hits
			// continue leaves that link's points untouched.
			switch (_style)
			{
			case D: break; // pas de points intermédiaires

			case BL:
				// BL and TR apply only when both coordinates order the ends the same way; e.g.
				// p1=(0,0), p2=(10,10) gives BL corner (min x, max y) = (0,10), and TR uses (max
				// x, min y) = (10,0).
				if (p1.getX() > p2.getX() != p1.getY() > p2.getY()) continue;
				pts.add(new Pt(Math.min(p1.getX(), p2.getX()), Math.max(p1.getY(), p2.getY())));
				break;

			case TR:
				if (p1.getX() > p2.getX() != p1.getY() > p2.getY()) continue;
				pts.add(new Pt(Math.max(p1.getX(), p2.getX()), Math.min(p1.getY(), p2.getY())));
				break;
				
			case TL:
				// TL and BR need the opposite, ends ordered differently on x and y: p1=(0,10),
				// p2=(10,0) gives TL (0,0) and BR (10,10).
				if (p1.getX() > p2.getX() == p1.getY() > p2.getY()) continue;
				pts.add(new Pt(Math.min(p1.getX(), p2.getX()), Math.min(p1.getY(), p2.getY())));
				break;

			case BR:
				if (p1.getX() > p2.getX() == p1.getY() > p2.getY()) continue;
				pts.add(new Pt(Math.max(p1.getX(), p2.getX()), Math.max(p1.getY(), p2.getY())));
				break;

			case V:
			{
				// Ends already sharing an x or a y are skipped; otherwise the route turns at the
				// integer midpoint x, e.g. (0,0) to (10,20) gets (5,0) and (5,20).
				if (p1.getX() == p2.getX() || p1.getY() == p2.getY()) continue;
				int x = (p1.getX() + p2.getX()) / 2;
				pts.add(new Pt(x, p1.getY()));
				pts.add(new Pt(x, p2.getY()));
				break;
			}
			
			case H:
			{
				// Same rule on y: (0,0) to (10,20) gets (0,10) and (10,10).
				if (p1.getX() == p2.getX() || p1.getY() == p2.getY()) continue;
				int y = (p1.getY() + p2.getY()) / 2;
				pts.add(new Pt(p1.getX(), y));
				pts.add(new Pt(p2.getX(), y));
				break;
			}
			}

			// Control points are rebuilt from the new point list each time it is replaced.
			graph.setPoints(pts);
			graph.computeControlPoints();
		}
		// One refresh after all links have changed.
		refreshAll();
	}
	
	// ------------------------------------------------------------------------------------------
	@Override
	public void undo()
	// ------------------------------------------------------------------------------------------
	{
		for (int ig=_graphs.size()-1; ig>=0; ig--)
		{
			AlgaLink graph = _graphs.get(ig);
			// Links that redo() skipped also get back the list saved for them in firstDo().
			graph.setPoints(_oldPoints.get(ig));
			graph.computeControlPoints();
		}
		refreshAll();
	}
}
