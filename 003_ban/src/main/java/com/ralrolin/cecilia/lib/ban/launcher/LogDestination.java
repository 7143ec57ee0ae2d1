/*
 * Logger destination that forwards each accepted, non-empty formatted record to one BAN process
 * through its log method, with the argument 2. The process comes from the "BanProcess" entry of
 * the configure parameters; until one is set, publish drops every record. It holds no buffer or
 * resource of its own, so flush and close have nothing to do.
 */
package com.ralrolin.cecilia.lib.ban.launcher;

import com.ralrolin.cecilia.lib.ban.BanProcess;
import com.ralrolin.cecilia.lib.util.destination.Destination;
import com.ralrolin.cecilia.lib.util.destination.Failure;
import com.ralrolin.cecilia.lib.util.destination.Layout;
import com.ralrolin.cecilia.lib.util.destination.Record;

import java.util.Map;

/**
 * Redirect the Logger info to one BAN process.
 *
 */
public class LogDestination extends Destination
{
	private BanProcess _process;

	@Override
	public void close() {
		// nothing
	}

	public void flush() {
		// nothing
	}

	@Override
	public void configure(Map<String, Object> params, Layout layout) {
		// A missing entry or one of another type leaves any earlier process in place.
		Object process = params.get("BanProcess");
		if( (process != null) && (process instanceof BanProcess))
		{
			_process = (BanProcess) process;
		}
		super.configure(params, layout);
	}

	@Override
	public void publish(Record record)
	{
		if(_process == null)
		{
			return;
		}

		if (!isAcceptable(record)) {
			return;
		}

		String msg;
		try {
			msg = getLayout().format(record);
		} catch (Exception ex) {
			Failure.FORMAT.report(ex);
			return;
		}
		// The layouts here return an empty string for a filtered record, so such records are
		// skipped.
		if(msg == null || msg.length() == 0)
		{
			return;
		}
		_process.log(msg, 2);
	}

}
