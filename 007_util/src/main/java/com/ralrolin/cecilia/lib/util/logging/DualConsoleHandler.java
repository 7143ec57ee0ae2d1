/*
 * Splits log output between two streams: records at or below a threshold level go through this
 * handler to System.out, and higher ones through an inner ConsoleHandler to System.err. The
 * threshold, level, filter, formatter and encoding come from LogManager properties named after the
 * class and are read once in the constructor. Each setter is mirrored onto the inner handler, so
 * both halves format and filter alike.
 */
package com.ralrolin.cecilia.lib.util.logging;

import java.io.UnsupportedEncodingException;
import java.util.logging.ConsoleHandler;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

/**
 * Publishes records up to the middle level on stdout, the others on stderr.
 */
public class DualConsoleHandler extends StreamHandler {

	private final ConsoleHandler _stderrHandler = new ConsoleHandler(); 

	private int _middleValue;
	public DualConsoleHandler() {
		super(System.out, new SimpleFormatter());
		configure();
		
	}
	private void configure() {
		LogManager manager = LogManager.getLogManager ();		 
		String cname = getClass ().getName ();		 

		// The default threshold is INFO, 800, so an INFO record goes to stdout and a WARNING, 900,
		// to stderr; an unparsable .middle property keeps this default.
		_middleValue = Level.INFO.intValue();
		String prop = manager.getProperty (cname +".middle");
		if (prop != null) {
			try {
				Level middleLevel = Level.parse(prop);
				_middleValue = middleLevel.intValue(); 
			} catch (IllegalArgumentException e) {
				// TODO manage exceptions
			}
		}

		String prop1 = manager.getProperty (cname+".level");
		if (prop1 != null) {
			try {
				Level level = Level.parse(prop1);
				setLevel(level);
			} catch (IllegalArgumentException e) {
				// TODO manage exceptions
			}
		}
		String prop2 = manager.getProperty (cname+".filter");
		if (prop2 != null) {
			try {
				// The class is loaded through the system class loader and built with its
				// no-argument constructor; any failure leaves the filter unset, and the formatter
				// below is handled the same way.
				Class<?> clz = ClassLoader.getSystemClassLoader ().loadClass (prop2);
				setFilter((Filter)clz.getDeclaredConstructor().newInstance());
			} catch (Exception e) {
				// TODO manage exceptions
			}
		}
		String prop3 = manager.getProperty (cname + ".formatter");
		if (prop3 != null) {
			try {
				Class<?> clz = ClassLoader.getSystemClassLoader().loadClass(prop3);
				setFormatter((Formatter)clz.getDeclaredConstructor().newInstance());
			} catch (Exception e) {
				// TODO manage exceptions
			}
		}
		String prop4 = manager.getProperty (cname+".encoding");
		if (prop4 != null) {
			try {
				// If the named encoding is refused, null restores the platform default on both
				// handlers.
				setEncoding (prop4);
			} catch (Exception e1) {
				// TODO manage exceptions
				try {
					setEncoding (null);
				} catch (Exception e2) {
					// TODO manage exceptions
				}
			}
		}
	}
	@Override
	public synchronized void setLevel (Level newLevel) throws SecurityException {
		super.setLevel (newLevel);
		// If the superclass constructor calls this setter, the field is still null at that point,
		// because field initializers run only after super() returns.
		if (_stderrHandler != null) {
			_stderrHandler.setLevel (newLevel);
		}
	}
	@Override
	public synchronized void setFilter (Filter newFilter) throws SecurityException {
		super.setFilter (newFilter);
		if (_stderrHandler != null) {
			_stderrHandler.setFilter (newFilter);
		}
	}
	@Override
	public synchronized void setFormatter (Formatter newFormatter) throws SecurityException {
		super.setFormatter (newFormatter);
		if (_stderrHandler != null) {
			_stderrHandler.setFormatter (newFormatter);
		}
	}
	@Override
	public synchronized void setEncoding (String encoding) throws SecurityException, UnsupportedEncodingException {
		super.setEncoding (encoding);
		if (_stderrHandler != null) {
			_stderrHandler.setEncoding (encoding);
		}
	}
	@Override
	public synchronized void publish (LogRecord record) {
		if (record.getLevel().intValue() <= _middleValue) {
			super.publish (record);
			// Each record is flushed at once, so neither stream holds back records while the other
			// prints.
			super.flush ();
		} else {
			_stderrHandler.publish (record);
			_stderrHandler.flush ();
		}
	}

}
