/*
 * Carries a CAFTA import problem along with the kind of file it came from, a line number (-1 when
 * unknown) and an optional wrapped exception. It serves both as a thrown error and as a stored
 * warning. displayMessage and displayUserFriendlyMsg build text from these parts, and only the
 * first adds the file kind as a prefix. Equality compares origin, line and the full displayed
 * message.
 */
package com.ralrolin.cecilia.io.trees.cafta;

public class CaftaException extends Exception {
	private final int _line;
	/**
	 * The wrapped exception is kept here and is never passed to the superclass, so getCause does
	 * not return it.
	 */
	private final Exception _error;
	private final OriginTypeFile _origin;

	public enum OriginTypeFile {
		GATE_INPUTS, GATE_DESCRS, BASIC_EVNTS
	}

	public CaftaException(OriginTypeFile origin, String msg, Exception error, int line) {
		super(msg);
		_origin = origin;
		_error = error;
		_line = line;
	}

	public CaftaException(OriginTypeFile origin, Exception err, int line) {
		this(origin, null, err, line);
	}

	public CaftaException(OriginTypeFile origin, String msg, int line) {
		this(origin, msg, null, line);
	}

	public final String displayMessage() {
		StringBuilder sb = new StringBuilder();
		if (_origin != null) {
			sb.append(getRessourceFromOrigin(_origin)).append(' ');
		}
		if (_line != -1) {
			sb.append((_error == null) ? ResMsgCafta.msgFormat("CAFTA_IMPORT_ERROR_AT_LINE", _line) : ResMsgCafta.msgFormat("CAFTA_IMPORT_EXCEPTION_AT_LINE", _line));
		}
		// The own message is used when there is no wrapped exception or when the own message is
		// set; otherwise the wrapped exception's message is used, or its toString when that
		// message is null.
		sb.append((_error == null || getMessage() != null && _error != null) ? getMessage() : ((_error.getMessage() == null) ? _error.toString() : _error.getMessage()));

		// Formatting a message that wraps a NullPointerException also prints its stack trace as a
		// side effect.
		if (_error != null && _error instanceof NullPointerException) {
			_error.printStackTrace();
		}
		return sb.toString();
	}

	public final String displayUserFriendlyMsg() {
		StringBuilder sb = new StringBuilder();
		if (_line != -1) {
			sb.append(_error == null ? ResMsgCafta.msgFormat("CAFTA_IMPORT_ERROR_AT_LINE", _line) : ResMsgCafta.msgFormat("CAFTA_IMPORT_EXCEPTION_AT_LINE", _line));
		}

		sb.append((_error == null || getMessage() != null && _error != null) ? getMessage() : ((_error.getMessage() == null) ? _error.toString() : _error.getMessage()));
		return sb.toString();
	}

	public final static String getRessourceFromOrigin(OriginTypeFile originException) {
		switch(originException)
		{
			case BASIC_EVNTS:
				return ResMsgCafta.getString("CAFTA_IMPORT_FROM_BE_FILE");
			case GATE_DESCRS:
				return ResMsgCafta.getString("CAFTA_IMPORT_FROM_GATES_DESC_FILE");
			case GATE_INPUTS:
				return ResMsgCafta.getString("CAFTA_IMPORT_FROM_GATES_INPUT_FILE");
			default:
		}
		return null;
	}

	public final OriginTypeFile getOriginException() {
		// The origin of a wrapped CaftaException takes precedence, following the chain down to the
		// innermost one.
		if (_error instanceof CaftaException) {
			return ((CaftaException)_error).getOriginException();
		}
		return _origin;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof CaftaException)) {
			return false;
		}
		CaftaException exception = (CaftaException)obj;
		if (exception.getOriginException() != getOriginException()) {
			return false;
		}
		if (exception._line != _line) {
			return false;
		}
		// Because displayMessage is compared, two equal warnings need the same origin text, the
		// same line phrase and the same message.
		if (!exception.displayMessage().equals(displayMessage())) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int hashCode = super.hashCode();
		hashCode += _line;
		if (_error != null) {
			hashCode += 2 * _error.hashCode();
		}
		hashCode += 3 * _origin.hashCode();
		return hashCode;
	}
}
