package com.ralrolin.cecilia.lib.ban.launcher;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Turns the output of a launched program into records of a recorder: one OUT (standard output)
 * or ERR (error output) record per line, the rest on flush or close.
 */
public class DestinationOutputStream extends OutputStream
{
	private final LogExecRecorder _recorder;
	private final boolean _out;
	/**
	 * Holds the bytes of the current line until a newline, flush or close turns them into one
	 * record.
	 */
	private final ByteArrayOutputStream _buffer = new ByteArrayOutputStream(256);

	/**
	 * @param recorder receives the records
	 * @param out true for standard output (OUT records), false for error output (ERR records)
	 */
	public DestinationOutputStream(LogExecRecorder recorder, boolean out)
	{
		_recorder = recorder;
		_out = out;
	}

	@Override
	public synchronized void write(int b)
	{
		_buffer.write(b);
		// The newline stays in the text of the record, and a line is only emitted once its newline
		// is written.
		if(b == '\n')
		{
			emit();
		}
	}

	@Override
	public synchronized void write(byte[] b, int off, int len)
	{
		// Goes byte by byte so that every newline in the array closes its own record, e.g. "a\nb"
		// gives "a\n" now and "b" on flush.
		for(int i = off; i < off + len; i++)
		{
			write(b[i]);
		}
	}

	@Override
	public synchronized void flush()
	{
		emit();
	}

	@Override
	public synchronized void close()
	{
		emit();
	}

	private void emit()
	{
		// An empty buffer adds no record, so repeated flush or close calls add nothing.
		if(_buffer.size() == 0)
		{
			return;
		}
		String text = _buffer.toString();
		_buffer.reset();
		_recorder.addRecord(new LogExecRecord(_out ? LogExecRecord.LogType.OUT : LogExecRecord.LogType.ERR, text));
	}
}
