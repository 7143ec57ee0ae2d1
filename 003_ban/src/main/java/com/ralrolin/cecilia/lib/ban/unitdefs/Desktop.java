/*
 * Hands a file or URI to the desktop's associated application. The action attribute picks one of
 * four java.awt.Desktop actions. Support for that action is checked before any call, and I/O or
 * URI syntax failures are rethrown with the unit's place.
 */
package com.ralrolin.cecilia.lib.ban.unitdefs;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;

import java.awt.Desktop.Action;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * {@code <desktop action='open|edit|print|browse' argument='file or URI'/>}: hands a file (or, for
 * browse, a URI) to the application the desktop associates with it.
 */
public class Desktop extends Unit
{
	private String _action;
	private String _argument;

	public void setAction(String value)
	{
		_action = value;
	}

	public void setArgument(String value)
	{
		_argument = value;
	}

	@Override
	public void startValid()
	{
		if(_argument == null)
		{
			throw new BanProcessException("No attribute 'argument' define", getLocator());
		}
	}

	@Override
	public void execute()
	{
		// A missing action means open; a given one is trimmed and lower-cased, so ' Browse '
		// selects browse.
		String action = (_action == null) ? "open" : expanse(_action).trim().toLowerCase();
		String argument = expanse(_argument);
		Action act;
		if(action.equals("open"))
		{
			act = Action.OPEN;
		}
		else if(action.equals("edit"))
		{
			act = Action.EDIT;
		}
		else if(action.equals("print"))
		{
			act = Action.PRINT;
		}
		else if(action.equals("browse"))
		{
			act = Action.BROWSE;
		}
		else
		{
			throw new BanProcessException("Attribute 'action' unknow : " + action, getLocator());
		}
		// getDesktop is reached only after both checks, because it throws when the desktop is
		// unsupported.
		if(!java.awt.Desktop.isDesktopSupported() || !java.awt.Desktop.getDesktop().isSupported(act))
		{
			throw new BanProcessException("Desktop action '" + action + "' not supported here", getLocator());
		}
		java.awt.Desktop desktop = java.awt.Desktop.getDesktop();
		try
		{
			switch(act)
			{
			case BROWSE:
				// browse takes the expanded argument as a URI; a malformed one raises
				// URISyntaxException, reported below.
				desktop.browse(new URI(argument));
				break;
			case EDIT:
				// File actions pass the raw attribute to resolveFile, which expands it and
				// resolves it against the base directory.
				desktop.edit(resolveFile(_argument));
				break;
			case PRINT:
				desktop.print(resolveFile(_argument));
				break;
			default:
				File file = resolveFile(_argument);
				desktop.open(file);
				break;
			}
		}
		catch(IOException | URISyntaxException e)
		{
			throw new BanProcessException(getName() + " " + action + " [" + argument + "] : " + e.getMessage(), e, getLocator());
		}
	}
}
