/*
 * Wraps another renderer and passes each call to it, except that probabilities can be shown per
 * hour by dividing them by the mission time in hours. Per-hour mode starts off and is switched by
 * setForOneHour, and the mission time comes from the constructor or from setMissionTime.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import java.awt.Color;

public class ArborForOneHourRenderer implements ArborRenderer
{
	boolean	_forOneHour;
	ArborRenderer _delegate;
	double _missionTimeHour;

	public ArborForOneHourRenderer(ArborRenderer delegate,double missionTimeHour)
	{
		_delegate = delegate;
		_missionTimeHour = missionTimeHour;
	}
	
	public boolean isForOneHour()
	{
		return _forOneHour;
	}
	public void setForOneHour(boolean value)
	{
		_forOneHour = value;
	}
	public void setMissionTime(double hour)
	{
		_missionTimeHour = hour;
	}
	public double getMissionTime()
	{
		return _missionTimeHour;
	}	
	
	@Override
	public Color getColor(DisplayColor type)
	{
		return _delegate.getColor(type);
	}

	@Override
	public String formatNumber(double value)
	{
		return _delegate.formatNumber(value);
	}

	@Override
	public String formatProbability(double value)
	{
		// Only values strictly between 0 and 1 are divided, so 0, 1 and larger values reach the
		// delegate unchanged; 0.01 over a 10-hour mission is passed on as 0.001.
		if (value > 0 && value < 1 && _forOneHour)
			value /= _missionTimeHour;
			
		return _delegate.formatProbability(value);
	}

	@Override
	public double convertProbability(double value)
	{
		if (value <= 0)
			return 0;
	
		if (value > 1)
			return 1;

	// Clamping happens before dividing, so in per-hour mode the result can fall below the clamped
	// value.
	if (_forOneHour)
		return value / _missionTimeHour;

	return value;
	}

	@Override
	public String formatMissionTime(double timeSec)
	{
		return _delegate.formatMissionTime(timeSec);
	}

	@Override
	public boolean isAltRenderer()
	{
		return _delegate.isAltRenderer();
	}

}
