package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.lib.util.format.DoubleFormat;

import java.awt.Color;

/**
 * Also a DoubleFormat, so a renderer can be passed wherever a number formatter is expected; format
 * delegates to formatNumber.
 */
public interface ArborRenderer extends DoubleFormat
{
	public static enum DisplayColor
	{
		BGTrueSelected, BGTrue,
		BGFalseSelected, BGFalse,
		BGNormalSelectedLast,BGNormalSelected,BGNormal,
		FGExtern,FGCCF,FGOther,

		FGError
	}

	Color getColor(DisplayColor type);

	/*
	 * format pour les valeurs numeriques, utilise par DoubleFormat.format( double v);
	 */
	String formatNumber(double value);
	/*
	 * format pour les probabilites, si <= 0, affiche "-"
	 */
	@Override
	String formatProbability(double value);
	/**
	 * Plain DoubleFormat callers get the numeric format, not the probability format.
	 */
	@Override
	default String format(double v2)
	{
		return formatNumber(v2);
	}

	
	/** 
	 * Conversion d'une valeur brute de la probabilité en un nombre à utiliser pour la représentation linéaire en % de la couleur
	 */
	double convertProbability(double probability);
	/*
	 * Conversion d'une duree de mission en texte
	 * 
	 * @see com.ralrolin.cecilia.core.swing.DlgPanelTime#formatMissionTime
	 */
	String formatMissionTime(double timeSec);
	
	/**
	 * Tells callers whether the alternate display style was selected in the preferences.
	 */
	boolean isAltRenderer();
}
