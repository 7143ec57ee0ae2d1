/*
 * Groups several CCmd objects so they run, undo and redo as one step. prepareDo succeeds only if
 * every child prepares, firstDo then runs the children in insertion order, undo walks them
 * backwards and redo forwards, skipping children that are not UndoItem.
 */
package com.ralrolin.cecilia.core.cecilia.action;

import com.ralrolin.cecilia.core.cecilia.CAppl;

import java.awt.Component;
import java.util.ArrayList;

/**
 * Launch several CCmd as a single undoable command
 */
public class CArrayCmd extends CCmd implements UndoItem
{
	ArrayList<CCmd> _commands=new ArrayList<CCmd>();
	public CArrayCmd(CAppl appl,Component c) { super(appl,c); }

	public void addCmd(CCmd cmd) { _commands.add(cmd); }
	
	@Override // UndoItem
	public void debugTrace(StringBuilder out)
	{
		out.append(getClass().getSimpleName());
	}

	@Override // CCmd
	protected boolean prepareDo()
	{
		// An empty group fails preparation, so it never runs; preparation stops at the first
		// failing child and later children are not prepared.
		int size=_commands.size();
		if (size==0)
			return false;
		for (int i=0;i<size;i++)
			if (!_commands.get(i).prepareDo())
			{
				return false;
			}
		return true;
	}

	@Override // CCmd
	protected void firstDo()
	{
		int size=_commands.size();
		for (int i=0;i<size;i++)
			_commands.get(i).firstDo();
	}

	@Override // UndoItem
	public void undo()
	{
		int size=_commands.size();
		// Undo runs in the reverse of the order the children were done.
		for (int i=size-1;i>=0;i--)
		{
			CCmd cmd=_commands.get(i);
			if (cmd instanceof UndoItem)
				((UndoItem)cmd).undo();
		}		
	}

	@Override // UndoItem
	public void redo()
	{
		int size=_commands.size();
		for (int i=0;i<size;i++)
		{
			CCmd cmd=_commands.get(i);
			if (cmd instanceof UndoItem)
				((UndoItem)cmd).redo();
		}		
	}
}
