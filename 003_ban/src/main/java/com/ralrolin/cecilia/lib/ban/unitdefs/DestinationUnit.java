/*
 * Gives subclasses a log sink. createDestination adds the destination children, and
 * openDestination builds each into a Destination, with this unit choosing the layout class.
 * addRecord sends each record to all of them until closeDestination closes them. The opened list
 * is swapped under the unit's lock but iterated outside it, so a record from another thread sees
 * either a complete list or null.
 */
package com.ralrolin.cecilia.lib.ban.unitdefs;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;
import com.ralrolin.cecilia.lib.ban.launcher.LogExecLayoutSimple;
import com.ralrolin.cecilia.lib.ban.launcher.LogExecLayoutXML;
import com.ralrolin.cecilia.lib.ban.launcher.LogExecRecord;
import com.ralrolin.cecilia.lib.ban.launcher.LogExecRecorder;
import com.ralrolin.cecilia.lib.ban.type.LayoutDefiner;
import com.ralrolin.cecilia.lib.ban.type.destination;
import com.ralrolin.cecilia.lib.util.destination.Destination;
import com.ralrolin.cecilia.lib.util.destination.Layout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A unit that writes log records to the destinations of its {@code <destination>} children,
 * opened by openDestination and closed by closeDestination. Records outside are dropped.
 */
public abstract class DestinationUnit extends Unit implements LayoutDefiner, LogExecRecorder
{
	protected List<destination> _destinations = new ArrayList<destination>();
	/**
	 * Null while closed; records added then are ignored.
	 */
	private List<Destination> _opened;

	public destination createDestination()
	{
		destination dest = new destination();
		dest.setProcess(getProcess());
		_destinations.add(dest);
		return dest;
	}

	/** "default" and "txt": plain text; "xml": XML. */
	@Override
	public Class<? extends Layout> configureLayout(String key, Map<String, String> param)
	{
		if(key.equals("default") || key.equals("txt"))
		{
			return LogExecLayoutSimple.class;
		}
		else if(key.equals("xml"))
		{
			return LogExecLayoutXML.class;
		}
		throw new BanProcessException("layout unknow for unit '" + getName() + "' : " + key);
	}

	protected void openDestination()
	{
		// Built in a local list and published in one assignment, so addRecord never sees a partly
		// filled list.
		List<Destination> opened = new ArrayList<Destination>();
		for(destination dest : _destinations)
		{
			opened.add(dest.constructDestination(this));
		}
		synchronized(this)
		{
			_opened = opened;
		}
	}

	@Override
	public void addRecord(LogExecRecord record)
	{
		List<Destination> opened;
		synchronized(this)
		{
			opened = _opened;
		}
		if(opened == null)
		{
			return;
		}
		for(Destination dest : opened)
		{
			dest.publish(record);
		}
	}

	protected void closeDestination()
	{
		List<Destination> opened;
		synchronized(this)
		{
			// Taking and clearing the list in one locked step means a second close, or a later
			// record, finds null and does nothing.
			opened = _opened;
			_opened = null;
		}
		if(opened == null)
		{
			return;
		}
		for(Destination dest : opened)
		{
			dest.close();
		}
	}
}
