/*
 * Draws one gate node of a fault tree with Java2D and reports the size it needs. The node is a
 * filled box with the variable's name, an optional label, a GSR tag and a probability, and below
 * it either a gate symbol or a transfer marker with a page reference. The static initializer
 * builds the symbol paths once, in coordinates whose origin is the centre of the box. paint moves
 * the Graphics2D origin there, draws, and at the end restores the transform, colour and stroke it
 * found. computeSizeDisplay reserves exactly the strips paint draws into. paintSummary lists pages
 * while printing.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.grf.formater;

import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTComputeParameters;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGContext;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGVariable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.Iterator;
import java.util.Map;

public class FGFormatterClassicGate extends FGFormatterClassicAbstract
    {
	private static int MARGE_TOP_NAME = 4;
	private static int MARGE_TOP_LABEL = 4;

	/**
	 * Diameter of the negation circle that NAND, NOR, NXOR and NOT draw above their symbol.
	 */
	private static int NEG_SIZE = 12;
	private static int SYM_TOP = 18;
	/**
	 * Vertical space under the box: upper stem, symbol, lower stem. SYM_SIZE and SYM_BOT are
	 * inherited, so they are already initialized when this static field is computed.
	 */
	private static int SYM_HEIGHT = SYM_TOP + SYM_SIZE + SYM_BOT;
	/**
	 * Extra depth of the concave bottom curve of OR and XOR, and the gap between XOR's two bottom
	 * curves.
	 */
	private static int OR_ADD = 4;
	private static GeneralPath SHAPE_AND, SHAPE_OR, SHAPE_XOR, SHAPE_ITE,
		SHAPE_KOFN, SHAPE_NOT;
	private static Ellipse2D SHAPE_NEG;
	private static GeneralPath SHAPE_DOWN;
	protected static GeneralPath SHAPE_UP_PRINT;
	/**
	 * Every path is built in box-centred coordinates, with y growing downward. The symbol top sits
	 * SYM_TOP below the box bottom (__HEIGHT / 2).
	 */
	static
	    {
		int x = 0;
		int y = (__HEIGHT / 2) + SYM_TOP;

		SHAPE_AND = new GeneralPath ();
		// AND has a flat bottom, straight sides up to one third of SYM_SIZE, and a Bezier arch
		// whose control points rise SYM_SIZE/9 above the symbol top.
		SHAPE_AND.moveTo(x - (SYM_SIZE / 2), y + SYM_SIZE);
		SHAPE_AND.lineTo(x + (SYM_SIZE / 2), y + SYM_SIZE);
		SHAPE_AND.lineTo(x + (SYM_SIZE / 2), y + (SYM_SIZE / 3));
		SHAPE_AND.curveTo(x + (SYM_SIZE / 2), y - (SYM_SIZE / 9),
			x - (SYM_SIZE / 2), y - (SYM_SIZE / 9),
			x - (SYM_SIZE / 2), y + (SYM_SIZE / 3));
		SHAPE_AND.closePath();

		SHAPE_OR = new GeneralPath ();
		// OR reuses AND's arch. Its bottom is a curve bowing upward, with end points OR_ADD below
		// SYM_SIZE, so the sides are OR_ADD longer. closePath returns to this starting corner.
		SHAPE_OR.moveTo(x - (SYM_SIZE / 2), y + SYM_SIZE + OR_ADD);
		SHAPE_OR.curveTo(x - (SYM_SIZE / 2), y + ((4 * SYM_SIZE / 9)
			+ OR_ADD), x + (SYM_SIZE / 2), y
			+ (4 * SYM_SIZE / 9 + OR_ADD), x + (SYM_SIZE / 2), y
			+ SYM_SIZE + OR_ADD);
		SHAPE_OR.lineTo(x + (SYM_SIZE / 2), y + SYM_SIZE);
		SHAPE_OR.lineTo(x + (SYM_SIZE / 2), y + (SYM_SIZE / 3));
		SHAPE_OR.curveTo(x + (SYM_SIZE / 2), y - (SYM_SIZE / 9),
			x - (SYM_SIZE / 2), y - (SYM_SIZE / 9),
			x - (SYM_SIZE / 2), y + (SYM_SIZE / 3));
		SHAPE_OR.closePath();

		SHAPE_XOR = new GeneralPath ();
		SHAPE_XOR.moveTo(x - (SYM_SIZE / 2), y + SYM_SIZE + OR_ADD);
		SHAPE_XOR.curveTo(x - (SYM_SIZE / 2),
			y + ((4 * SYM_SIZE / 9) + OR_ADD), x + (SYM_SIZE / 2),
			y + (4 * SYM_SIZE / 9 + OR_ADD), x + (SYM_SIZE / 2), y
				+ SYM_SIZE + OR_ADD);
		SHAPE_XOR.lineTo(x + (SYM_SIZE / 2), y + SYM_SIZE);
		SHAPE_XOR.lineTo(x + (SYM_SIZE / 2), y + (SYM_SIZE / 3));
		SHAPE_XOR.curveTo(x + (SYM_SIZE / 2), y - (SYM_SIZE / 9),
			x - (SYM_SIZE / 2), y - (SYM_SIZE / 9),
			x - (SYM_SIZE / 2), y + (SYM_SIZE / 3));
		SHAPE_XOR.closePath();

		//curve du dessous
		SHAPE_XOR.lineTo(x - (SYM_SIZE / 2), y + SYM_SIZE + OR_ADD * 2);
		// After closePath the current point is the left bottom corner. A second upward-bowing
		// curve is traced 2 * OR_ADD below the symbol height, giving XOR its doubled base.
		SHAPE_XOR.curveTo(x - (SYM_SIZE / 2), y + ((4 * SYM_SIZE / 9)
			+ OR_ADD * 2), x + (SYM_SIZE / 2), y
			+ (4 * SYM_SIZE / 9 + OR_ADD * 2), x + (SYM_SIZE / 2), y
			+ SYM_SIZE + OR_ADD * 2);

		// Joins the right end of the second curve back up to the right end of the first, so the
		// strip between the two curves is outlined.
		SHAPE_XOR.lineTo(x + (SYM_SIZE / 2), y + SYM_SIZE + OR_ADD);

		SHAPE_NOT = new GeneralPath ();
		SHAPE_NOT.moveTo(x, y);
		SHAPE_NOT.lineTo(x - (SYM_SIZE / 2), y + SYM_SIZE);
		SHAPE_NOT.lineTo(x + (SYM_SIZE / 2), y + SYM_SIZE);
		SHAPE_NOT.closePath();

		SHAPE_ITE = new GeneralPath ();
		SHAPE_ITE.moveTo(x, y);
		SHAPE_ITE.lineTo(x - (SYM_SIZE / 2), y + (SYM_SIZE / 4));
		SHAPE_ITE.lineTo(x - (SYM_SIZE / 2), y + (3 * SYM_SIZE / 4));
		SHAPE_ITE.lineTo(x, y + (SYM_SIZE));
		SHAPE_ITE.lineTo(x + (SYM_SIZE / 2), y + (3 * SYM_SIZE / 4));
		SHAPE_ITE.lineTo(x + (SYM_SIZE / 2), y + (SYM_SIZE / 4));
		SHAPE_ITE.closePath();

		SHAPE_KOFN = new GeneralPath ();
		// Two open strokes left of centre, around three quarters of the symbol height. paintSymbol
		// prints the at-least count just right of centre on the same baseline as the lower stroke.
		SHAPE_KOFN.moveTo(x - (SYM_SIZE / 3), y + SYM_SIZE / 2);
		SHAPE_KOFN.lineTo(x - 4, y + SYM_SIZE * 3 / 4);
		SHAPE_KOFN.lineTo(x - SYM_SIZE / 3, y + SYM_SIZE * 3 / 4);
		SHAPE_KOFN.moveTo(x - (SYM_SIZE / 3), y + SYM_SIZE * 3 / 4 + 2);
		SHAPE_KOFN.lineTo(x - 4, y + SYM_SIZE * 3 / 4 + 2);

		// The circle is centred on x = 0, and its bottom touches the symbol top. With NEG_SIZE 12
		// its top is 12 px above it, where the negated stems stop.
		SHAPE_NEG = new Ellipse2D.Double(-NEG_SIZE / 2, (__HEIGHT / 2)
			+ SYM_TOP - NEG_SIZE, NEG_SIZE, NEG_SIZE);

		// down

		x = 0;
		// The down marker starts 4 px below the symbol. Its height is SYM_BOT - 4, so its tip
		// lands where a normal lower stem would end, at SYM_HEIGHT under the box.
		y = (__HEIGHT / 2) + SYM_TOP + SYM_SIZE + 4;
		SHAPE_DOWN = new GeneralPath ();
		int browseDownH = SYM_BOT - 4;
		// la |
		SHAPE_DOWN.moveTo(x - SYM_SIZE / 5, y);
		// Two parallel bars at ±SYM_SIZE/5 over two thirds of the height, then a chevron to the
		// tip. The paths are open, so they are only drawn, never filled.
		SHAPE_DOWN.lineTo(x - SYM_SIZE / 5, y + browseDownH * 2 / 3);
		SHAPE_DOWN.moveTo(x + SYM_SIZE / 5, y);
		SHAPE_DOWN.lineTo(x + SYM_SIZE / 5, y + browseDownH * 2 / 3);
		// la fleche
		SHAPE_DOWN.moveTo(x - (SYM_SIZE / 2), y + browseDownH * 2 / 3);
		SHAPE_DOWN.lineTo(x, y + browseDownH);
		SHAPE_DOWN.lineTo(x + (SYM_SIZE / 2), y + browseDownH * 2 / 3);

		x = 0;
		y = 0;
		// Built around its own origin: a small downward triangle of half-width __TRANSFER_UNIT,
		// whose base is SYM_BOT above the origin, and a stem from its apex down to the origin.
		// paint draws it after moving down SYM_BOT, so the stem ends on the box top.
		SHAPE_UP_PRINT = new GeneralPath ();
		int browseUpH = SYM_BOT;
		// la |
		SHAPE_UP_PRINT.moveTo(x, y - browseUpH + __TRANSFER_UNIT);
		//la fleche
		SHAPE_UP_PRINT.lineTo(x + __TRANSFER_UNIT, y - browseUpH);
		SHAPE_UP_PRINT.lineTo(x - __TRANSFER_UNIT, y - browseUpH);
		SHAPE_UP_PRINT.lineTo(x, y - browseUpH + __TRANSFER_UNIT);
		SHAPE_UP_PRINT.lineTo(x, y);

	    }

	/**
	 * Shows a printed summary beside the incoming arrow. Each entry becomes "name(page text)",
	 * using the stored index plus one and the total page count. Tokens are packed into lines of
	 * under 75 characters, and at most three lines are written. Example: with 60 characters on the
	 * line, a 20-character token gives 80, which is not below 75, so the line is flushed and the
	 * token starts a new one. A single token longer than 75 is still placed whole on an empty
	 * line.
	 */
	private void paintSummary(Graphics2D g, FGContext context,
		Map<FTVariableAbstract, Integer> summary)
	    {
		// si summary is empty on quitte
		if (summary == null || summary.isEmpty()) { return; }
		int nbrCharMax = 75; // nombre max de caracteres d'une ligne
		int nbrPages = context.getNbrPages();
		// Calcul du texte du summary sur 3 lignes de nbrCharMax
		StringBuilder buffer = new StringBuilder(summary.size() * 20);
		StringBuilder currentLine = new StringBuilder(nbrCharMax);
		int nbrLine = 0;
		for (Iterator<Map.Entry<FTVariableAbstract, Integer>> iter = summary
			.entrySet().iterator(); iter.hasNext()
			&& nbrLine < 3;)
		    {
			Map.Entry<FTVariableAbstract, Integer> entry = iter.next();
			// on construit la chaine à traiter
			StringBuilder currentToken = new StringBuilder(nbrCharMax);
			currentToken.append(entry.getKey().getName());
			currentToken.append("(");
			currentToken.append(ResMsgArbor
				.msgFormat("IO_PRINT_PAGE_TRANSFERT", Integer
					.valueOf(entry.getValue().intValue() + 1),
					Integer.valueOf(nbrPages)));
			currentToken.append(")");
			// No separator after the map's last entry, so the final line does not end with a
			// comma.
			if (iter.hasNext())
			    {
				currentToken.append(", ");
			    }
			// phase de remplissage de la ligne
			if (currentLine.length() == 0)
			    {
				// premier cas : rien sur la ligne
				currentLine.append(currentToken.toString());
			    }
			else
			    {
				if (currentLine.length()
					+ currentToken.length() < nbrCharMax)
				    {
					// le currentToken tient sur la ligne
					currentLine.append(currentToken
						.toString());
				    }
				else
				    {
					// le currentToken doit aller à la ligne suivante
					buffer.append(currentLine.toString()).append(
						"\n");
					nbrLine++;
					currentLine = new StringBuilder(nbrCharMax);
					currentLine.append(currentToken
						.toString());
				    }
			    }
		    }
		// appel sur la ligne pour le cas '...'
		if (nbrLine < 3 && currentLine.length() > 0)
		    {
			// pas encore 3 lignes et du texte restant -> il faut ajouter le texte restant
			buffer.append(currentLine.toString());
			nbrLine++;
		    }
		else
		    {
			// cas des 3 lignes atteintes -> '...'
			buffer.append("...");
		    }
		// Calcul du deltaY pour centrer le texte
		int deltaY = 0;
		// Example: with three lines and a 15 px font height, deltaY is 30, so the block is drawn
		// 30 px higher. The translate after the text undoes this shift.
		if (nbrLine > 1)
		    {
			// on calcule le deltaY uniquement pour les 2 et 3 lignes
			Font f = g.getFont();
			FontMetrics fmetrics = g.getFontMetrics(f);
			int htext = fmetrics.getHeight();
			deltaY = (nbrLine - 1) * htext;
		    }
		// dessin du texte, precede de la fleche
		g.drawString("<= ", SYM_BOT / 2, -SYM_BOT / 2);
		g.translate(SYM_BOT, -deltaY);
		paintMultilineText(buffer.toString(), g, -SYM_BOT / 2, 2000, true);
		g.translate(-SYM_BOT, deltaY);
	    }

	@Override
	public void paint(FGVariable fgVar, Graphics2D g, FGContext context)
	    {
		// Saved so the tail of paint can undo all translations and the grey or dotted stroke set
		// for broken gates.
		AffineTransform oldTransform = g.getTransform();
		Color oldColor = g.getColor();
		Stroke oldStroke = g.getStroke();
		Font f = g.getFont();
		FontMetrics fmetrics = g.getFontMetrics(f);
		int htext = fmetrics.getHeight();
		FTVariableAbstract ftVar = fgVar.getVar();
		// getW may be wider than __WIDTH. Centring on the allocated width keeps the box and symbol
		// in the middle of the node's slot.
		g.translate(fgVar.getW() / 2, 0);

		// la fleche de partage de sous arbre
		if ((fgVar.getParent() == null) && !ftVar.isRoot())
		    {
			// A node with no parent that is not the tree root heads a shared subtree. It gets an
			// arrow in the extra SYM_BOT strip that computeSizeDisplay adds, and the translate
			// pushes the box below it.
			g.setColor(context.getForeColor(fgVar));
			g.translate(0, SYM_BOT);
			if (context.isPrinting())
			    {
				g.draw(SHAPE_UP_PRINT);
				// on dessine le summary
				paintSummary(g, context, fgVar.getSummary());
			    }
			else
			    {
				g.draw(SHAPE_UP);
			    }
		    }
		// From here on the origin is the box centre, which is the frame the static shapes were
		// built in.
		g.translate(0, __HEIGHT / 2);
		//
		// le rectangle 
		//
		g.setColor(context.getBackColor(fgVar));
		g.fillRect(-(__WIDTH / 2), -(__HEIGHT / 2), __WIDTH, __HEIGHT);
		g.setColor(context.getForeColor(fgVar));
		g.drawRect(-(__WIDTH / 2), -(__HEIGHT / 2), __WIDTH, __HEIGHT);
		//
		// Le nom de la variable
		//
		int y = -(__HEIGHT / 2) + htext + MARGE_TOP_NAME;
		String name = ftVar.getName();
		int wtext = fmetrics.stringWidth(name);
		g.drawString(name, -wtext / 2, y);

		// le label
		if (context.withOption(FGContext.FormatterOption.LABEL))
		    {
			y = y + htext + MARGE_TOP_LABEL;
			paintLabel(fgVar, g, context, y);
		    }

		//
		// GSR à droite de la boite au-dessus du rectangle
		//
		if (context.withOption(FGContext.FormatterOption.GSR))
		    {
			FTDefinition ftDef = ftVar.getDefinition();

			if ((ftDef != null) && ftDef.isGSR())
			    {
				String text = "GSR";
				int textWidth = fmetrics.stringWidth(text);
				// Right-aligned with the box edge, with its baseline a third of a line above the
				// box top.
				g.drawString(text, (__WIDTH / 2) - textWidth,
					-(__HEIGHT / 2) - htext / 3);
			    }
		    }

		//
		// la probabilite
		//
		if (context.withOption(FGContext.FormatterOption.PROBA))
		    {
			double proba = ftVar.getProbability();

			String text = context.formatDouble(proba);
			int textWidth = fmetrics.stringWidth(text);
			// Right-aligned to the node's full width, one line below the box, beside the symbol.
			// computeSizeDisplay keeps width at least SYM_SIZE + 2 * text width + 9. For example,
			// SYM_SIZE 30 and text 40 give 119, so the text spans 19 to 59 px right of centre,
			// clear of the 15 px half-symbol.
			g.drawString(text, (fgVar.getW() / 2) - textWidth,
				(__HEIGHT / 2) + htext);

			if (ftVar.isRoot())
			    {
				FTComputeParameters ftParams = context
					.getEquation().getComputeParameters();
				if (ftParams.isOneHourOption())
				    {
					// Flight duration is preferred, and getTime is used only when the duration is
					// NaN. If both are NaN, no per-hour line is drawn. Example: proba 1e-6 with
					// time 7200 gives 1e-6 / 7200 * 3600 = 5e-7.
					double time = ftParams
						.getFlightDuration();
					if (Double.isNaN(time))
					    {
						time = ftParams.getTime();
					    }
					if (!Double.isNaN(time))
					    {
						text = ResMsgArbor
							.msgFormat(
								"PFH_COMPUTE",
								context
									.formatDouble(proba
										/ time
										* 3600.0));
						textWidth = fmetrics
							.stringWidth(text);
						g.drawString(text,
							(fgVar.getW() / 2)
								- textWidth,
							(__HEIGHT / 2) + htext
								* 2);
					    }
				    }
			    }

		    }

		/////////////////////////////////////////////////////////////////////
		//
		//   Cas de l'affichage d'une feuille ou d'un partage de sous arbre
		//
		if ((fgVar.getParent() != null)
			&& (ftVar.isLeaf() || ftVar.getLink() != null))
		    {
			// une feuille ou un partage de sous arbre
			g.draw(SHAPE_TRANSFERT);
			// A plain leaf keeps "??". For a linked subtree, a mark set on the graphic node wins
			// over the DSF/ST choice taken from the link.
			String type = "??";
			if (ftVar.getLink() != null)
			    {
				// partage de sous arbre
				if (fgVar.getMark() != null)
				    {
					type = fgVar.getMark();
				    }
				else
				    {
					type = ftVar.getLink().isDSF() ? "DSF"
						: "ST";
				    }
			    }
			// le numero de la page de renvoi si on est en mode impression
			if (context.isPrinting())
			    {
				// A negative index means no target page, so only the type is drawn.
				int idxPage = fgVar.getLinkPageIdx();
				if (idxPage >= 0)
				    {
					StringBuilder sb = new StringBuilder(128);
					sb.append(type).append(" => ");
					sb
						.append(ResMsgArbor
							.msgFormat(
								"IO_PRINT_PAGE_TRANSFERT",
								Integer
									.valueOf(idxPage + 1),
								Integer
									.valueOf(context
										.getNbrPages())));
					type = sb.toString();
				    }
			    }
			// Placed 2.5 transfer units right of the box's left edge and three units below its
			// bottom, next to SHAPE_TRANSFERT.
			g.drawString(type, -(__WIDTH / 2) + (__TRANSFER_UNIT * 5 / 2),
				(__HEIGHT / 2) + __TRANSFER_UNIT * 3);

		    }
		else
		    {
			//
			//   symbole de la porte
			//
			FTDefinition ftDef = ftVar.getDefinition();
			if (ftDef != null)
			    {
				// Null children means the gate's subtree is not laid out under this node. When
				// printing, it becomes a page transfer, with no type prefix. On screen, its symbol
				// is drawn greyed and followed by the down marker.
				boolean breakGate = (fgVar.getChildren() == null);

				if (breakGate && context.isPrinting())
				    {
					// le dessin du déport de page
					g.draw(SHAPE_TRANSFERT);
					// le numero de la page de renvoi si on est en mode impression
					int idxPage = fgVar.getLinkPageIdx();
					if (idxPage >= 0)
					    {
						StringBuilder sb = new StringBuilder(
							128);
						sb.append("=> ");
						sb
							.append(ResMsgArbor
								.msgFormat(
									"IO_PRINT_PAGE_TRANSFERT",
									Integer
										.valueOf(idxPage + 1),
									Integer
										.valueOf(context
											.getNbrPages())));
						g
							.drawString(
								sb
									.toString(),
								-(__WIDTH / 2)
									+ (__TRANSFER_UNIT * 5 / 2),
								(__HEIGHT / 2)
									+ __TRANSFER_UNIT * 3);
					    }
				    }
				else
				    {
					if (breakGate)
					    {
						g.setColor(Color.lightGray);
						g
							.setStroke(context
								.getStroke(1, -1,
									-1,
									false));
					    }

					// With breakGate true, paintSymbol skips the lower stem, so SHAPE_DOWN takes
					// its place in the foreground colour and original stroke.
					paintSymbol(ftDef, breakGate, g, context);

					if (breakGate)
					    {
						g.setStroke(oldStroke);
						g.setColor(context
							.getForeColor(fgVar));
						g.draw(SHAPE_DOWN);
					    }
				    }
			    }
		    }

		g.setStroke(oldStroke);
		g.setColor(oldColor);
		g.setTransform(oldTransform);
	    }

	/**
	 * h starts at the box bottom relative to the box centre. The upper stem runs from just under
	 * the box to the symbol, or to the negation circle's top for negated types. Unless the gate is
	 * broken, the lower stem extends to SYM_TOP + SYM_SIZE + SYM_BOT below the box bottom. Stroke
	 * changes made here are undone by paint, not here.
	 */
	private void paintSymbol(FTDefinition ftDef, boolean breakGate,
		Graphics2D g, FGContext context)
	    {
		int h = __HEIGHT / 2;

		switch (ftDef.getType())
		    {
		case AND: //ET
		    g.drawLine(0, h + 1, 0, h + SYM_TOP);
		    g.draw(SHAPE_AND);
		    if (breakGate == false)
			{
			    h += SYM_TOP + SYM_SIZE;
			    g.drawLine(0, h, 0, h + SYM_BOT);
			}
		    break;

		case NAND: //non ET
		    g.drawLine(0, h + 1, 0, h + SYM_TOP - NEG_SIZE);
		    g.draw(SHAPE_NEG);
		    g.draw(SHAPE_AND);
		    if (breakGate == false)
			{
			    h += SYM_TOP + SYM_SIZE;
			    g.drawLine(0, h, 0, h + SYM_BOT);
			}
		    break;

		case OR: //OU
		    g.drawLine(0, h + 1, 0, h + SYM_TOP);
		    g.draw(SHAPE_OR);
		    if (breakGate == false)
			{
			    h += SYM_TOP + SYM_SIZE;
			    // The OR stem starts SYM_TOP/3 + OR_ADD, which is 6 + 4 = 10 px above the symbol
			    // bottom, under the concave base.
			    g.drawLine(0, h - SYM_TOP / 3 - OR_ADD, 0, h
				    + SYM_BOT);
			}
		    break;

		case NOR: //non OU
		    g.drawLine(0, h + 1, 0, h + SYM_TOP - NEG_SIZE);
		    g.draw(SHAPE_NEG);
		    g.draw(SHAPE_OR);
		    if (breakGate == false)
			{
			    h += SYM_TOP + SYM_SIZE;
			    g.drawLine(0, h - SYM_TOP / 3 - OR_ADD, 0, h
				    + SYM_BOT);
			}
		    break;

		case XOR: //OU exclusif
		    g.drawLine(0, h + 1, 0, h + SYM_TOP);
		    g.draw(SHAPE_XOR);
		    if (breakGate == false)
			{
			    h += SYM_TOP + SYM_SIZE;
			    // XOR's stem starts only SYM_TOP/3, which is 6 px above the symbol bottom. The
			    // doubled base already reaches lower.
			    g.drawLine(0, h - SYM_TOP / 3, 0, h + SYM_BOT);
			}
		    break;

		case NXOR: //non OU exclusif
		    g.drawLine(0, h + 1, 0, h + SYM_TOP - NEG_SIZE);
		    g.draw(SHAPE_NEG);
		    g.draw(SHAPE_XOR);
		    if (breakGate == false)
			{
			    h += SYM_TOP + SYM_SIZE;
			    g.drawLine(0, h - SYM_TOP / 3, 0, h + SYM_BOT);
			}
		    break;

		case NOT: //negation
		    g.drawLine(0, h + 1, 0, h + SYM_TOP - NEG_SIZE);
		    g.draw(SHAPE_NEG);
		    g.draw(SHAPE_NOT);
		    if (breakGate == false)
			{
			    h += SYM_TOP + SYM_SIZE;
			    g.drawLine(0, h, 0, h + SYM_BOT);
			}
		    break;

		case ITE: //If Then Else
		    g.drawLine(0, h + 1, 0, h + SYM_TOP);
		    g.draw(SHAPE_ITE);
		    if (breakGate == false)
			{
			    h += SYM_TOP + SYM_SIZE;
			    g.drawLine(0, h, 0, h + SYM_BOT);
			}
		    break;

		case KOFN: //K/N
		    g.drawLine(0, h + 1, 0, h + SYM_TOP);
		    g.draw(SHAPE_AND);
		    if (breakGate == false)
			{
			    h += SYM_TOP + SYM_SIZE;
			    g.drawLine(0, h, 0, h + SYM_BOT);
			    // traits pointilles pour le symbole K/N
			    g.setStroke(context.getStroke(1, -1, -1, false));
			}
		    g.draw(SHAPE_KOFN);
		    g.drawString(Integer.toString(ftDef.getAtLeast()), 2,
			    (__HEIGHT / 2) + SYM_TOP + 3 * SYM_SIZE / 4 + 2);
		    break;

		// Any other type draws nothing under the box.
		default:
		    break;
		    }
	    }

	@Override
	public Dimension computeSizeDisplay(FGVariable var, Graphics2D g,
		FGContext context)
	    {
		// The width is the largest of the name width, the default box width and, when
		// probabilities are shown, the room paint needs to right-align them beside the symbol.
		int width = computeWidthForName(var, g);
		if (width < __WIDTH)
		    {
			width = __WIDTH;
		    }
		// Prise en compte si l'option affichage de la probabilité est
		// sélectionnée
		if (context.withOption(FGContext.FormatterOption.PROBA))
		    {
			FontMetrics fmetrics = g.getFontMetrics();
			double proba = var.getVar().getProbability();
			String text = context.formatDouble(proba);
			int wtext = fmetrics.stringWidth(text);
			if (width < SYM_SIZE + 2 * wtext + 9)
			    {
				width = SYM_SIZE + 2 * wtext + 9;
			    }
			if (var.getVar().isRoot())
			    {
				FTComputeParameters ftParams = context
					.getEquation().getComputeParameters();
				// Only getTime is checked here, while paint first tries flight duration.
				if (ftParams.isOneHourOption()
					&& !Double.isNaN(ftParams.getTime()))
				    {
					text = ResMsgArbor
						.msgFormat(
							"PFH_COMPUTE",
							context
								.formatDouble(proba
									/ ftParams
										.getTime()
									* 3600.0));
					wtext = fmetrics.stringWidth(text);
					if (width < SYM_SIZE + 2 * wtext + 9)
					    {
						width = SYM_SIZE + 2 * wtext
							+ 9;
					    }
				    }
			    }
		    }

		// place pour la fleche des sous arbres partages (hors racine)
		int height = __HEIGHT + SYM_HEIGHT;
		if ((var.getParent() == null) && !var.getVar().isRoot())
		    {
			height += SYM_BOT; // pour la fleche
		    }

		return new Dimension(width, height);
	    }
    }
