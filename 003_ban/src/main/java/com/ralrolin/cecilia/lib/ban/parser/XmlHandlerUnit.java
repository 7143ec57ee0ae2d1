package com.ralrolin.cecilia.lib.ban.parser;

import com.ralrolin.cecilia.lib.ban.BanProcess;
import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;
import com.ralrolin.cecilia.lib.ban.UnitContainer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Handler of an element bound to a unit or to any object created by its parent:
 * <ul>
 * <li>an attribute {@code xyz} calls {@code setXyz(String)} (name matched without case, '-',
 * '.' and '_' left out);</li>
 * <li>a child element {@code xyz} is the object returned by {@code createXyz()} when the object
 * has it, otherwise the unit registered under {@code xyz}, given to
 * {@link UnitContainer#addUnit(Unit)} at the end of the child;</li>
 * <li>the text, when not blank, goes to {@code addText(String)} when the object has it;</li>
 * <li>a unit gets its process and place when created, {@link Unit#startValid()} after its
 * attributes and {@link Unit#endValid()} at its end; any other object gets
 * {@code setProcess(BanProcess)} when it has it.</li>
 * </ul>
 */
public class XmlHandlerUnit extends XmlHandler
{
	/** Handler of the child elements (a subclass may handle its own element differently). */
	private static final XmlHandlerUnit __childHandler = new XmlHandlerUnit();

	@Override
	public XmlHandler onStartChild(XmlElement parent, XmlElement child, XmlRootHandler context) throws SAXParseException
	{
		Object owner = parent.getBanObject();
		BanProcess process = context.getProcess();
		// A createXxx method of the owner wins over a registered unit of the same name. It is
		// matched by simplified name, e.g. child "class-path" finds createClassPath.
		Method create = findMethod(owner, "create" + child.getName(), 0);
		Object obj;
		if(create != null)
		{
			obj = invoke(create, owner);
			if(obj == null)
			{
				// A create method that returns null is an error; the element is not skipped.
				throw new BanProcessException("Element [" + child.getName() + "] not created in [" + parent.getName() + "]", child.getLocator());
			}
		}
		else
		{
			Unit unit = process.createUnit(child.getName());
			if(unit == null)
			{
				throw new BanProcessException("Unknown unit [" + child.getName() + "]", child.getLocator());
			}
			// Checked after createUnit, so an unknown name reports "Unknown unit" even when the
			// owner accepts no units.
			if(!(owner instanceof UnitContainer))
			{
				throw new BanProcessException("Element [" + parent.getName() + "] does not accept unit [" + child.getName() + "]", child.getLocator());
			}
			// Marks the child so that onEndElement hands the unit to addUnit of the parent.
			child.setAddedUnit(true);
			obj = unit;
		}
		// This also covers units returned by createXxx. They get the same name, place and process,
		// but addUnit is not called for them.
		if(obj instanceof Unit)
		{
			Unit unit = (Unit) obj;
			unit.setElementName(child.getName());
			unit.setLocator(child.getLocator());
			unit.setProcess(process);
			// The owner unit is set only when the parent object is itself a unit.
			if(owner instanceof Unit)
			{
				unit.setOwnerUnit((Unit) owner);
			}
		}
		else
		{
			// A non-unit gets the process only through a public one-parameter setProcess whose
			// type is BanProcess or a supertype of it.
			Method setProcess = findMethod(obj, "setProcess", BanProcess.class);
			if(setProcess != null)
			{
				invoke(setProcess, obj, process);
			}
		}
		child.setBanObject(obj);
		// Every child uses the shared handler, whatever handler its parent had.
		return __childHandler;
	}

	@Override
	public void onStartElement(XmlElement element, XmlRootHandler context) throws SAXParseException
	{
		Object obj = element.getBanObject();
		// Each attribute needs a public setter that accepts a String, e.g. attribute
		// "fail-on-error" calls setFailOnError.
		for(Map.Entry<String, String> attr : element.getAttrs().entrySet())
		{
			String key = attr.getKey();
			Method setter = findMethod(obj, "set" + key, String.class);
			if(setter == null)
			{
				throw new BanProcessException("Unexpected attribute [" + key + "] of element [" + element.getName() + "]", element.getLocator());
			}
			invoke(setter, obj, attr.getValue());
		}
		// startValid runs after all attributes are set and before any child is created.
		if(obj instanceof Unit)
		{
			((Unit) obj).startValid();
		}
	}

	@Override
	public void onEndElement(XmlElement element, XmlRootHandler context) throws SAXParseException
	{
		Object obj = element.getBanObject();
		String text = element.getText();
		// Whitespace-only text is ignored; other text is passed without trimming.
		if(text.trim().length() > 0)
		{
			Method addText = findMethod(obj, "addText", String.class);
			if(addText == null)
			{
				throw new BanProcessException("Unexpected text in element [" + element.getName() + "]", element.getLocator());
			}
			invoke(addText, obj, text);
		}
		// endValid runs before addUnit, so the container receives a finished unit.
		if(obj instanceof Unit)
		{
			((Unit) obj).endValid();
		}
		if(element.isAddedUnit())
		{
			((UnitContainer) element.getParent().getBanObject()).addUnit((Unit) obj);
		}
	}

	/* -------------------------------------------------------------
	 * Reflection
	 */

	private static String simplify(String name)
	{
		// Drops '-', '.' and '_' and lowercases, e.g. "Set-Fail_On.Error" gives "setfailonerror".
		StringBuilder sb = new StringBuilder(name.length());
		for(int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if(c != '-' && c != '.' && c != '_')
			{
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}

	/** A public method of obj whose simplified name is that of name, with nbParams parameters. */
	private static Method findMethod(Object obj, String name, int nbParams)
	{
		String wanted = simplify(name);
		// getMethods lists public methods, inherited ones included. When several match, the first
		// one in that array is returned.
		for(Method method : obj.getClass().getMethods())
		{
			if(method.getParameterCount() == nbParams && simplify(method.getName()).equals(wanted))
			{
				return method;
			}
		}
		return null;
	}

	/** A public one-parameter method of obj whose simplified name is that of name. */
	private static Method findMethod(Object obj, String name, Class<?> param)
	{
		String wanted = simplify(name);
		for(Method method : obj.getClass().getMethods())
		{
			// The parameter type must accept the argument type, e.g. setX(Object) or setX(String)
			// for a String argument.
			if(method.getParameterCount() == 1 && method.getParameterTypes()[0].isAssignableFrom(param)
					&& simplify(method.getName()).equals(wanted))
			{
				return method;
			}
		}
		return null;
	}

	private static Object invoke(Method method, Object obj, Object... args)
	{
		try
		{
			// Opens access for a public method declared in a non-public class, which invoke would
			// otherwise refuse.
			if(!method.canAccess(obj))
			{
				method.setAccessible(true);
			}
			return method.invoke(obj, args);
		}
		catch(InvocationTargetException e)
		{
			// Unwraps the exception thrown by the method. A BanProcessException passes through
			// unchanged, so its message and place are kept.
			Throwable t = e.getTargetException();
			if(t instanceof BanProcessException)
			{
				throw (BanProcessException) t;
			}
			throw new BanProcessException(method.getName() + " : " + t, t);
		}
		catch(IllegalAccessException e)
		{
			throw new BanProcessException(method.getName() + " : " + e, e);
		}
	}
}
