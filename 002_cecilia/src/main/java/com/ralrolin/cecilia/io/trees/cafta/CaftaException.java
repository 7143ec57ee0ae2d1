package com.ralrolin.cecilia.io.trees.cafta;

/**
 * Custom exception made to save some attributes in order to know which error/warnings happened in CAFTA files.
 * 
 */
public class CaftaException extends Exception {

	/**
	 * Type of the file from which the exception comes from :
	 * <ul>
	 * <li>Gates and inputs 
	 * <li>Gates description
	 * <li>Basic events probas
	 * </ul>
	 */
	public enum OriginTypeFile {
		GATE_INPUTS,
		GATE_DESCRS,
		BASIC_EVNTS;
	}

	/** Line number where the error occured */
	private final int _line;
	/** The exception that occured, can be another CaftaException */
	private final Exception _error;
	/** File type where the exception happened */
	private final OriginTypeFile _origin;

	/**
	 * Constructor
	 * 
	 * @param origin File type where the exception happened
	 * @param msg User friendly message
	 * @param error The exception happened, can be another CaftaException
	 * @param line Line number of the file where the error occurred
	 */
	public CaftaException(OriginTypeFile origin, String msg, Exception error, int line) {
		super(msg);
		this._origin = origin;
		this._error = error;
		this._line = line;
	}

	/**
	 * Constructor
	 * 
	 * @param origin File type where the exception happened
	 * @param err	The exception happened, can be another CaftaException
	 * @param line	Line number of the file where the error occurred
	 */
	public CaftaException(OriginTypeFile origin, Exception err, int line) {
		this(origin, null, err, line);
	}

	/**
	 * Constructor
	 *
	 * @param origin File type where the exception happened
	 * @param msg    User friendly message
	 * @param line   Line number of the file where the error occurred
	 */
	public CaftaException(OriginTypeFile origin, String msg, int line) {
		this(origin, msg, null, line);
	}

	/**
	 * Write the exception message on console in the user view.<BR>
	 * If the exception is a NullPointerException, it also display the full stacktrace to help the developer to find the
	 * problem.
	 * 
	 * @return The message displayed by the exception
	 */
	public final String displayMessage() {

		StringBuilder sb = new StringBuilder();

		if (_origin != null) {
			// find the origin of the exception
			sb.append(getRessourceFromOrigin(_origin)).append(' ');
		}

		// find the line where the exception happened
		if (_line != -1) {
			// Wrapped errors and plain parse errors use different line prefixes; a line of -1
			// means no position and skips the prefix.
			sb.append(_error == null ? ResMsgCafta.msgFormat("CAFTA_IMPORT_ERROR_AT_LINE", _line) : ResMsgCafta.msgFormat("CAFTA_IMPORT_EXCEPTION_AT_LINE", _line));
		}

		// The first operand is used only when the exception was built without a message; otherwise
		// the user message wins over the wrapped error's text.
		sb.append((_error != null && (getMessage() == null || _error == null) ? (_error.getMessage() == null ? _error.toString() : _error.getMessage()) : getMessage()));

		// Only NullPointerExceptions get a stack trace on the console, since their message alone
		// rarely points to the cause.
		if (_error != null && _error instanceof NullPointerException) {
			_error.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Write the exception message on console in the user view, without reminding the origin file.
	 *
	 * @return The message displayed by the exception
	 */
	public final String displayUserFriendlyMsg() {

		StringBuilder sb = new StringBuilder();

		// find the line where the exception happened
		if (_line != -1) {
			sb.append(_error == null ? ResMsgCafta.msgFormat("CAFTA_IMPORT_ERROR_AT_LINE", _line) : ResMsgCafta.msgFormat("CAFTA_IMPORT_EXCEPTION_AT_LINE", _line));
		}

		sb.append((_error != null && (getMessage() == null || _error == null) ? (_error.getMessage() == null ? _error.toString() : _error.getMessage()) : getMessage()));

		return sb.toString();
	}

	/**
	 * Return the user friendly name of the file the exception happened
	 * 
	 * @param originException <code>OriginTypeFile</code> of the file in which the exception occurred
	 * @return The user friendly name in the current locale
	 */
	public static final String getRessourceFromOrigin(OriginTypeFile originException) {
		switch (originException) {
		case BASIC_EVNTS: return ResMsgCafta.getString("CAFTA_IMPORT_FROM_BE_FILE");
		case GATE_DESCRS: return ResMsgCafta.getString("CAFTA_IMPORT_FROM_GATES_DESC_FILE");
		case GATE_INPUTS: return ResMsgCafta.getString("CAFTA_IMPORT_FROM_GATES_INPUT_FILE");
		// Reached only if a new OriginTypeFile value is added without a matching resource here.
		default : return null;
		}
	}

	/**
	 * Recursive method which goes to the bottom of exception chain to get the origin of the first exception.
	 * 
	 * @return The <code>OriginTypeFile</code> of the first file in which the exception occurred
	 */
	public final OriginTypeFile getOriginException() {
		// Recurses through nested CaftaExceptions so the reported file is the innermost one, not
		// the one that wrapped it.
		return (_error instanceof CaftaException ? ((CaftaException)_error).getOriginException() : _origin);
	}

	@Override
	public boolean equals(Object obj) {

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof CaftaException)) {
			return false;
		}

		CaftaException another = (CaftaException) obj;

		// Equality compares the innermost origin, the line and the full rendered text, not the
		// wrapped exception object.
		if (another.getOriginException() != this.getOriginException()) {
			return false;
		}
		
		if (another._line != this._line) {
			return false;
		}
		
		if (!another.displayMessage().equals(this.displayMessage())) {
			return false;
		}
		
		return true;
	}

	@Override
	public int hashCode() {
		int hashCode = _line;
		
		// Uses only the innermost origin and the line, which equals also compares; a null origin
		// adds nothing.
		OriginTypeFile origin = getOriginException();
		if (origin != null) {
			hashCode += 3*origin.hashCode();
		}
		
		return hashCode;
	}

}
