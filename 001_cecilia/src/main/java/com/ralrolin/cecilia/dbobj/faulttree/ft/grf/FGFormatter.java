package com.ralrolin.cecilia.dbobj.faulttree.ft.grf;

import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * To allow customization of display, we introduce "formatter" that
 * will draw for a "FGVariable"
 */
public abstract class FGFormatter {

	/**
	 * Draws fg with the context's colours, fonts and options.
	 */
	public abstract void paint(FGVariable fg, Graphics2D g, FGContext context);
	
	/**
	 * Display and select sizes may differ; both are for fg under g's current font and scale.
	 */
	public abstract Dimension computeSizeDisplay(FGVariable fg, Graphics2D g, FGContext context);
	public abstract Dimension computeSizeSelect(FGVariable fg, Graphics2D g, FGContext context);
}
