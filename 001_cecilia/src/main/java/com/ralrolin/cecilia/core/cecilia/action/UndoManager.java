package com.ralrolin.cecilia.core.cecilia.action;

import java.util.logging.Logger;

/**
 * Manage a circular buffer of Undoable {@link UndoItem}
 */
public class UndoManager
{
	private static Logger _LOG=Logger.getLogger(UndoManager.class.getPackage().getName());
	/**
	 * _beg.._end, walking forward with wrap, holds the stored items; _cur is the item the next
	 * undo reverts. All three are -1 when empty.
	 */
	UndoItem[] _undos;
	/** buffer size */
	int _limit; 
	/** current, begin and end indexes in the circular buffer */
	int _cur,_beg,_end;
	/** true if an undo / a redo is possible */
	boolean _undoable,_redoable;
	boolean _cleared;
	
	public UndoManager(int limit)
	{
		// limit must be at least 1; next and previous wrap modulo limit.
		_undos=new UndoItem[limit];
		_limit=limit;
		_cleared=false;
		clear();
	}

	public void clear()
	{
		for (int i=0;i<_limit;i++)
			_undos[i]=null;
		_end=-1;
		_beg=-1;
		_cur=-1;
		_redoable=false;
		_undoable=false;
		_cleared=true;
	}

	public boolean undoable() { return _undoable; }
	public boolean redoable() { return _redoable; }

	public void undo()
	{
		if (!_undoable)
			return;
		UndoItem item=_undos[_cur];
		_LOG.finer("UnDo : "+item.getClass().getName());
		item.undo();
		// If the item cleared the manager while undoing, the indexes are already reset and must
		// not be moved.
		if (_cleared)
			return; // Pendant que l'item se restaure, un effacement a été fait. Il ne faut pas avancer
		
		if (_cur==_beg)
			_undoable=false;
		_redoable=true;
		_cur=previous(_cur);
	}

	public void redo()
	{
		if (!_redoable)
			return;
		// Move forward before redoing: _cur points at the last applied item.
		_cur=next(_cur);
		UndoItem item=_undos[_cur];
		_LOG.finer("ReDo : "+item.getClass().getName());
		item.redo();
		if (_cleared)
			return; // Pendant que l'item se restaure, un effacement a été fait. Il ne faut pas avancer
		
		if (_cur==_end)
			_redoable=false;
		_undoable=true;
	}

	/** Remove the last Item, then move back to the previous one.
	 * 
	 */
	public UndoItem removeLastCmd()
	{
		if (!_undoable)
			return null;
		UndoItem cmd=_undos[_cur];
		if (_cur==_beg)
		{
			clear();
			return cmd;
		}
		// _end follows _cur back, so the removed item's slot is reused by the next addCmd and redo
		// becomes impossible.
		_end=_cur=previous(_cur);
		_redoable=false;
		return cmd;
	}
	
	public void addCmd(UndoItem cmd)
	{
		if (_beg==-1)
		{
			_end=0;
			_cur=0;
			_beg=0;
			_undos[_cur]=cmd;
		}
		else if (!_undoable)
		{
			clear();
			_end=0;
			_cur=0;
			_beg=0;			
			_undos[_cur]=cmd;
		}
		else
		{
			// Nettoyer entre _cur et _end
			while (_end!=_cur)
			{
				_undos[_end]=null;
				_end=previous(_end);
			}
			_end=_cur=next(_cur);
			// The buffer is full: the oldest item is overwritten. Example with limit 3 and items
			// in 0,1,2 (_beg=0): the new item goes to 0 and _beg moves to 1.
			if (_end==_beg)
			{
				_undos[_end]=null;
				_beg=next(_beg);
			}
			_undos[_cur]=cmd;
 		}				
		_undoable=true;
		_redoable=false;
		_cleared=false;
	}

	/** @return idx + 1 (circular) */
	private int next(int idx)
	{
		if (idx<_limit-1)
			return idx+1;
		return 0;
	}
	/** @return idx - 1 (circular) */
	private int previous(int idx)
	{
		if (idx==0)
			return _limit-1;
		return idx-1;
	}
	/** Dump en ASCII the queue */
	String traceJUnit()
	{
		StringBuilder sb=new StringBuilder(_limit*10);
		sb.append("[");
		for (int i=0;i<_limit;i++)
		{
			if (i>0)
				sb.append("|");
			UndoItem item=_undos[i];
			if (item==null)
				sb.append("   ");
			else
			{
				String msg=item.toString();
				switch(msg.length())
				{
				// Each item is shown in 3 columns: longer text is cut, shorter text is padded, and
				// empty text shows " X ".
				default:sb.append(msg.substring(0,3));break;
				case 2: sb.append(msg).append(" ");break;
				case 1: sb.append(" ").append(msg).append(" ");break;
				case 0: sb.append(" X ");break;
				}
			}
		}
		sb.append("]\n");
		sb.append(_undoable?"u":" ");
		for (int i=0;i<_limit;i++)
		{
			if (i>0)
				sb.append(" ");
			sb.append(_beg==i?"b":" ");
			sb.append(_cur==i?"c":" ");
			sb.append(_end==i?"e":" ");
		}
		sb.append(_redoable?"r":" ");
		sb.append("\n");
		return sb.toString();
	}
	@Override
	public String toString()
	{
		StringBuilder sb=new StringBuilder(_limit+16);
		sb.append(_undoable?"<":"[");
		for (int i=0;i<_limit;i++)
			sb.append(_undos[i]==null?" ":"X");
		sb.append(_redoable?">":"]");
		sb.append(";").append(_beg);
		sb.append(";").append(_cur);
		sb.append(";").append(_end);
		return sb.toString();
	}

	public void debugTrace(StringBuilder out)
	{
		if (_beg==-1)
		{
			out.append("<>");
		}
		else
		{
			int idx=1;
			int cur=_beg;
			if (!_undoable)
				out.append("--<.>\n");
			boolean stop=false;
			while (!stop)
			{
				if (idx<10)
					out.append(" ");
				out.append(idx).append(" ");
				_undos[cur].debugTrace(out);
				out.append("\n");
				if (_undoable&&cur==_cur)
					out.append("--<.>\n");
				if (cur<_limit-1)
					cur++;
				else
					cur=0;
				// Walk from _beg to _end with wrap. Example with limit 4, _beg=2 and _end=0:
				// visits 2, 3, 0, then stops at 1.
				if (_beg<=_end)
				{
					if (cur==0&&_beg<_end)
						stop=true;
					else if (cur>_end)
						stop=true;
				}
				else
				{
					if (cur<=_beg&&cur>_end)
							stop=true;
				}
				idx++;
			}
		}
	}
}
