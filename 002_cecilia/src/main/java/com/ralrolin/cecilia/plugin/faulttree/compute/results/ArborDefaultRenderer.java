/*
 * Gives fixed display settings for fault-tree results: a color for each DisplayColor key, plus
 * text for numbers, probabilities and mission times. Numbers and probabilities share one
 * DoubleFormat, which is the built-in scientific one unless the constructor is given another.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.core.swing.DlgPanelTime;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ArborDefaultRenderer implements ArborRenderer
{
	@Override
	public Color getColor(DisplayColor type)
	{
		// Keys with no case, such as BGTrueSelected and BGFalseSelected, fall through to the white
		// returned after the switch.
		switch(type)
		{
		case FGCCF:
		case FGOther:		return Color.black;
		case FGExtern:		return Color.red;
		case BGNormal:		return Color.white;
		case BGNormalSelected:		return Color.lightGray;
		case BGNormalSelectedLast:		return Color.gray;
		case BGTrue:		return Color.green;
		case BGFalse:		return Color.red;
		case FGError:	return Color.red;
		default:
		}
		return Color.white;
	}

	DoubleFormat	_format	=
			new DoubleFormat()
			{
						// Uses three decimals, a two-digit exponent and English symbols, so 0.0025
						// prints as 2.500E-03 whatever the platform locale.
						private DecimalFormat	_realFormat	= new DecimalFormat("0.000E00",new DecimalFormatSymbols(
								Locale.ENGLISH));

				@Override
				public String format(double val)
				{
							return _realFormat.format(val);
				}

			};
	
	public ArborDefaultRenderer()
	{
	}
	
	public ArborDefaultRenderer(DoubleFormat format)
	{
		// Field initializers run before this assignment, so the given format replaces the built-in
		// one.
		this();
		_format = format;
	}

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
		
			// NaN fails the test above, so it needs its own check.
			if (Double.isNaN(value))
				return "-";

			if (value > 1)
				value = 1;

			return _format.format(value);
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

	@Override
	public boolean isAltRenderer()
	{
		return false;
	}

}
