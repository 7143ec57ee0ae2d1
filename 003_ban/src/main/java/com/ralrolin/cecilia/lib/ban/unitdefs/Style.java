/*
 * Runs one XSLT transformation each time the unit executes. The stylesheet, source and result
 * paths are resolved against the base directory. A transformer factory is built, either the
 * default one or one from the factory child. Stylesheet parameters and output properties from the
 * param children are applied before the source is transformed into the destination file. Progress
 * and errors go as log records to the destination children, which are opened just before the work
 * and closed in the finally block. failonerror decides whether an error stops the process or is
 * only logged.
 */
package com.ralrolin.cecilia.lib.ban.unitdefs;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.launcher.LogExecRecord;
import com.ralrolin.cecilia.lib.ban.type.DataType;
import com.ralrolin.cecilia.lib.ban.type.Param;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * XSLT transformation:
 * <pre>
 * &lt;style style='sheet.xsl' srcfile='in.xml' destfile='out.html' failonerror='true|false'&gt;
 *   &lt;factory name='factory class'&gt; &lt;attribute name='...' value='...'/&gt; &lt;/factory&gt;
 *   &lt;param name='...' value='...'/&gt;            stylesheet parameters
 *   &lt;outputproperty name='...' value='...'/&gt;   output properties
 *   &lt;destination .../&gt;                         log
 * &lt;/style&gt;
 * </pre>
 * With failonerror='false' an error is only logged.
 */
public class Style extends DestinationUnit
{
	private String _style;
	private String _srcfile;
	private String _destfile;
	private String _failonerror;
	/**
	 * At most one factory child; createFactory rejects a second.
	 */
	private Factory _factory;
	private final List<Param> _params = new ArrayList<Param>();
	private final List<Param> _outputProperties = new ArrayList<Param>();

	public void setStyle(String value)
	{
		_style = value;
	}

	public void setSrcfile(String value)
	{
		_srcfile = value;
	}

	public void setDestfile(String value)
	{
		_destfile = value;
	}

	public void setFailonerror(String value)
	{
		_failonerror = value;
	}

	public Factory createFactory()
	{
		if(_factory != null)
		{
			throw new BanProcessException("Element 'factory' already defined in '" + getName() + "'");
		}
		_factory = new Factory();
		_factory.setProcess(getProcess());
		return _factory;
	}

	public Param createParam()
	{
		Param param = new Param();
		param.setProcess(getProcess());
		_params.add(param);
		return param;
	}

	public Param createOutputproperty()
	{
		Param param = new Param();
		param.setProcess(getProcess());
		_outputProperties.add(param);
		return param;
	}

	@Override
	public void endValid()
	{
		// Required attributes are checked once the element closes, so children are already
		// attached.
		if(_style == null)
		{
			throw new BanProcessException("No attribute 'style' define", getLocator());
		}
		if(_srcfile == null)
		{
			throw new BanProcessException("No attribute 'srcfile' define", getLocator());
		}
		if(_destfile == null)
		{
			throw new BanProcessException("No attribute 'destfile' define", getLocator());
		}
	}

	@Override
	public void execute()
	{
		// Defaults to true; failonerror='no' turns an error into a level-1 log entry.
		boolean failOnError = (_failonerror == null) || castBool(expanse(_failonerror), "failonerror");
		File style = resolveFile(_style);
		File src = resolveFile(_srcfile);
		File dest = resolveFile(_destfile);
		openDestination();
		try
		{
			addRecord(new LogExecRecord(LogExecRecord.LogType.INFO, "XSLT [" + style + "] : [" + src + "] -> [" + dest + "]\n"));
			// Stylesheet compile errors surface here as TransformerConfigurationException and are
			// caught below like transform errors.
			TransformerFactory factory = (_factory == null) ? TransformerFactory.newInstance() : _factory.create();
			Transformer transformer = factory.newTransformer(new StreamSource(style));
			// mapParams expands values and keeps the last of duplicate names. A param without name
			// throws BanProcessException, which is a RuntimeException and so is handled like a
			// transform failure.
			for(Map.Entry<String, String> param : Param.mapParams(_params).entrySet())
			{
				transformer.setParameter(param.getKey(), param.getValue());
			}
			for(Map.Entry<String, String> prop : Param.mapParams(_outputProperties).entrySet())
			{
				transformer.setOutputProperty(prop.getKey(), prop.getValue());
			}
			transformer.transform(new StreamSource(src), new StreamResult(dest));
			addRecord(new LogExecRecord(LogExecRecord.LogType.INFO, "XSLT done\n"));
		}
		catch(TransformerException | RuntimeException e)
		{
			// The failure is recorded to the destinations before the decision, so it is logged
			// whether or not the process stops.
			addRecord(new LogExecRecord(e));
			if(failOnError)
			{
				throw new BanProcessException(getName() + " : " + e.getMessage(), e, getLocator());
			}
			log(getName() + " : " + e.getMessage(), 1);
		}
		finally
		{
			closeDestination();
		}
	}

	/**
	 * Element {@code <factory name='class'>} with {@code <attribute name='...' value='...'/>}
	 * children: the transformer factory and its attributes ("true"/"false" are given as Boolean).
	 */
	public static class Factory extends DataType
	{
		private String _name;
		private final List<Param> _attributes = new ArrayList<Param>();

		public void setName(String value)
		{
			_name = value;
		}

		public Param createAttribute()
		{
			Param param = new Param();
			param.setProcess(getProcess());
			_attributes.add(param);
			return param;
		}

		TransformerFactory create()
		{
			String name = expanse(_name);
			// An empty or missing name uses the default lookup; a named class is loaded with a
			// null class loader, which JAXP treats as the context class loader.
			TransformerFactory factory = (name == null || name.length() == 0) ? TransformerFactory.newInstance()
					: TransformerFactory.newInstance(name, null);
			for(Map.Entry<String, String> attr : Param.mapParams(_attributes).entrySet())
			{
				String value = attr.getValue();
				// Case-insensitive, so 'TRUE' becomes Boolean.TRUE, while a value such as '10'
				// stays a String.
				if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
				{
					factory.setAttribute(attr.getKey(), Boolean.valueOf(value));
				}
				else
				{
					factory.setAttribute(attr.getKey(), value);
				}
			}
			return factory;
		}
	}
}
