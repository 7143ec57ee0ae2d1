/*
 * Builds display settings for fault-tree results from the plugin's preferences, falling back on
 * built-in colors and a scientific number format where a preference is missing. The constructor
 * reads the text preferences for the number format, the fault-tree color preferences for six of
 * the colors, and a boolean option for the alternate-renderer flag. After that, getColor and the
 * format methods only read these fields.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.DlgPanelTime;
import com.ralrolin.cecilia.dbobj.faulttree.pref.FTVariableColorPreferencies;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;
import com.ralrolin.cecilia.lib.util.format.DoubleFormatStandard;
import com.ralrolin.cecilia.plugin.faulttree.compute.pref.DisplayDefaultMCS;

import java.awt.Color;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ArborPreferenciesRenderer implements ArborRenderer
{
	/**
	 * Set in the constructor from the DisplayDefaultMCS renderer option, and false when that
	 * option is absent.
	 */
	boolean _bAltenateRenderer=false;
	
	Color _colorFalse = new Color(255,45,84);
	Color _colorTrue = new Color(130,255,185);
	/**
	 * The constructor reads no preference for this color, so it keeps this value.
	 */
	Color _colorError = Color.red;
	Color _colorExtern = Color.red;
	Color _colorSelect = Color.lightGray;
	Color _colorSelectNo = Color.white;
	Color _colorNormal = Color.black;

	@Override
	public Color getColor(DisplayColor type)
	{
		switch(type)
		{
		case FGCCF:
		case FGOther:		return _colorNormal;
		case FGExtern:		return _colorExtern;
		case BGNormal:		return _colorSelectNo;
		case BGNormalSelected:		return _colorSelect;
		// Both selected keys share one preference color, while the default renderer uses a darker
		// gray for the last selection.
		case BGNormalSelectedLast:		return _colorSelect;
		case BGTrue:		return _colorTrue;
		case BGFalse:		return _colorFalse;
		case FGError:	return _colorError;
		default:
		}
		// Unlisted keys such as BGTrueSelected and BGFalseSelected get white.
		return Color.white;
	}

	/**
	 * Field initializers run before the constructor body, so this format and the colors above stay
	 * in place whenever the matching preference is missing.
	 */
	private	DoubleFormat	_format	= new DoubleFormatStandard("0.000E00",new DecimalFormatSymbols(
								Locale.ENGLISH));


	@Override
	public String formatNumber(double value)
	{
		return _format.format(value);
	}

	@Override
	public String formatProbability(double value)
	{
		if (value <= 0)
			return "-";
		
			if (Double.isNaN(value))
				return "-";

			if (value > 1)
				value = 1;

			// Unlike formatNumber, this goes through the format's formatProbability after clamping
			// the value to at most 1.
			return _format.formatProbability(value);
	}

	@Override
	public double convertProbability(double value)
	{
		if (value <= 0)
			return 0;
		
			if (value > 1)
				return 1;

		return value;
	}

	@Override
	public String formatMissionTime(double timeSec)
	{
		return DlgPanelTime.formatMissionTime(timeSec);
	}

	public ArborPreferenciesRenderer(Plugable plug)
	{
		PluginWithOptions	pref	= plug.getPreferencies(GeneralTextPreferencies.PREF_KEY);
		// A lookup may return nothing or another preference type, and in either case the defaults
		// above are kept.
		if (pref != null && pref instanceof GeneralTextPreferencies)
		{
			final GeneralTextPreferencies txtPref	= (GeneralTextPreferencies) pref;
			_format = txtPref.getDoubleFormat();
		}
		pref = plug.getPreferencies(FTVariableColorPreferencies.PREF_KEY);

		if (pref != null && pref instanceof FTVariableColorPreferencies)
		{
			final FTVariableColorPreferencies colorTxtPref	= (FTVariableColorPreferencies) pref;
			// The six keys set the true and false backgrounds, normal and external text, and
			// selected and unselected backgrounds.
			_colorTrue = colorTxtPref.getPref("EvtTrue").getColor();
			_colorFalse = colorTxtPref.getPref("EvtFalse").getColor();
			_colorNormal = colorTxtPref.getPref("EvtForeNormal").getColor();
			_colorExtern = colorTxtPref.getPref("EvtForeExtern").getColor();
			_colorSelect = colorTxtPref.getPref("EvtSelected").getColor();
			_colorSelectNo = colorTxtPref.getPref("EvtNormal").getColor();
		}
		_bAltenateRenderer = PlugableUtility.getBoolOpt(plug,DisplayDefaultMCS.PREF_MCS_RENDERER_ALT,false);
	}

	@Override
	public boolean isAltRenderer()
	{
		return _bAltenateRenderer;
	}

}
