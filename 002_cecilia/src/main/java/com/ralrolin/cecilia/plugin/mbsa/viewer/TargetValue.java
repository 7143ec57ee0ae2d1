/*
 * Pairs a variable path with a value as one target, formats it for display and checks it against a
 * stepper's data tree.
 */
package com.ralrolin.cecilia.plugin.mbsa.viewer;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewData;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewDomain;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewValue;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;

/** Target Value = Variable Path + Variable Value 
  *
  */
public class TargetValue
{
	private String _path = null;
	private String _value = null;

	public String getPath()
	{
		return _path;
	}

	public void setPath(String path)
	{
		_path = path;
	}

	public String getValue()
	{
		return _value;
	}

	public void setValue(String value)
	{
		_value = value;
	}

	public TargetValue()
	{
	}
	
	public TargetValue(String path, String value)
	{
		_path = path;
		_value = value;
	}

	/**
	 * A missing path prints "[???]", a missing value "path = ???", otherwise "path = value".
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(128);
		if (_path == null)
			sb.append("[???]");
		else
		{
			sb.append(_path);
			sb.append(" = ");
			if (_value == null)
				sb.append("???");
			else
				sb.append(_value);
		}
		return sb.toString();
	}
	
	/**
	 * Valid only when the path resolves from the stepper's root to a variable and that variable's
	 * domain accepts the value; an unresolved path or any other data kind fails.
	 */
	public boolean verify(ViewStepper stepper)
	{
		ViewData data = stepper.getRoot().getData(_path, true);
		
		if (data == null || !(data instanceof ViewVariable))
			return false;
			
		ViewDomain dom = ((ViewVariable)data).getDomain(stepper.getRoot());
		ViewValue vv = dom.verifyValue(_value);
		if (vv == null)
			return false;
			
		return true;
	}

}
