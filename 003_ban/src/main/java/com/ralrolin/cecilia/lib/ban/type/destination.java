package com.ralrolin.cecilia.lib.ban.type;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.util.destination.Destination;
import com.ralrolin.cecilia.lib.util.destination.DestinationConsole;
import com.ralrolin.cecilia.lib.util.destination.DestinationFile;
import com.ralrolin.cecilia.lib.util.destination.Layout;
import com.ralrolin.cecilia.lib.util.destination.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Element {@code <destination class='...' file='...' append='...'>} (or {@code <destination
 * name='null'/>}, where records are dropped) with optional
 * {@code <layout name='...'><param .../></layout>} and {@code <param .../>} children: where a
 * unit writes its log. Without class, a file destination when file is given, else the console.
 * The destination gets the parameters, "File", "Append" and the process under "BanProcess".
 */
public class destination extends DataType
{
	private String _name;
	private String _class;
	private String _file;
	private String _append;
	private LayoutDef _layout;
	private final List<Param> _params = new ArrayList<Param>();

	/** "null": the records are dropped. */
	public void setName(String value)
	{
		_name = value;
	}

	public void setClass(String value)
	{
		_class = value;
	}

	public void setFile(String value)
	{
		_file = value;
	}

	public void setAppend(String value)
	{
		_append = value;
	}

	public LayoutDef createLayout()
	{
		// Only one layout child is allowed.
		if(_layout != null)
		{
			throw new BanProcessException("Element 'layout' already defined in 'destination'");
		}
		_layout = new LayoutDef();
		// Passes on the process so that the layout and its params expand against it.
		_layout.setProcess(getProcess());
		return _layout;
	}

	public Param createParam()
	{
		Param param = new Param();
		param.setProcess(getProcess());
		_params.add(param);
		return param;
	}

	/**
	 * Builds and configures the destination; the layout class is asked of definer.
	 */
	public Destination constructDestination(LayoutDefiner definer)
	{
		if(_name != null)
		{
			String name = expanse(_name);
			// The name may only be "null"; any other value is an error. When a name is given,
			// class, file and layout are ignored.
			if(!name.equals("null"))
			{
				throw new BanProcessException("Destination name unknow : " + name);
			}
			return new Destination()
			{
				@Override
				public void publish(Record record)
				{
				}

				@Override
				public void close()
				{
				}
			};
		}
		String className = expanse(_class);
		if(className == null || className.length() == 0)
		{
			// With an empty or missing class, the file destination is used when file is set, else
			// the console.
			className = (_file != null) ? DestinationFile.class.getName() : DestinationConsole.class.getName();
		}
		Destination dest;
		try
		{
			dest = Class.forName(className).asSubclass(Destination.class).getDeclaredConstructor().newInstance();
		}
		catch(ReflectiveOperationException | ClassCastException e)
		{
			throw new BanProcessException("Destination class invalid : " + className, e);
		}

		// Copied into an Object map so the process and a File can sit beside the String params.
		// These entries override params of the same name.
		Map<String, Object> params = new HashMap<String, Object>(Param.mapParams(_params));
		if(getProcess() != null)
		{
			params.put("BanProcess", getProcess());
		}
		if(_file != null)
		{
			params.put(DestinationFile.PARAM_FILE, resolveFile(_file));
		}
		if(_append != null)
		{
			// Stored as "true" or "false" whatever the spelling, e.g. append="yes" gives "true".
			params.put(DestinationFile.PARAM_APPEND, String.valueOf(castBool(expanse(_append), "append")));
		}

		// The definer is asked even without a layout child, under "default" and with no params.
		String layoutName = "default";
		Map<String, String> layoutParams = new HashMap<String, String>();
		if(_layout != null)
		{
			String name = expanse(_layout._name);
			if(name != null && name.length() > 0)
			{
				layoutName = name;
			}
			layoutParams = Param.mapParams(_layout._params);
		}
		Class<? extends Layout> layoutClass = definer.configureLayout(layoutName, layoutParams);
		Layout layout = null;
		// A null class leaves the destination with a null layout.
		if(layoutClass != null)
		{
			try
			{
				layout = layoutClass.getDeclaredConstructor().newInstance();
			}
			catch(ReflectiveOperationException e)
			{
				throw new BanProcessException("Layout class invalid : " + layoutClass.getName(), e);
			}
			// The layout is configured before the destination receives it.
			layout.configure(layoutParams);
		}
		dest.configure(params, layout);
		return dest;
	}

	/**
	 * Element {@code <layout name='...'>} with {@code <param .../>} children.
	 */
	public static class LayoutDef extends DataType
	{
		/**
		 * Package-private so that constructDestination can read the name and params directly.
		 */
		String _name;
		final List<Param> _params = new ArrayList<Param>();

		public void setName(String value)
		{
			_name = value;
		}

		public Param createParam()
		{
			Param param = new Param();
			param.setProcess(getProcess());
			_params.add(param);
			return param;
		}
	}
}
