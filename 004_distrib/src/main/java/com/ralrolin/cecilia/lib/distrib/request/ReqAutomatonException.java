package com.ralrolin.cecilia.lib.distrib.request;

/**
 * Raised by the request automatons when an event is not allowed from the current state of the
 * request. Unchecked: the automatons are fired from listeners and threads that let it travel up to
 * the handler that cancels the request.
 */
public class ReqAutomatonException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Set once by the constructor; there are no setters.
	 */
	protected Request _request;
	protected ReqState _state;
	protected String _event;

	/**
	 * @param req la requete concernee
	 * @param state l'etat de la requete au moment de l'evenement
	 * @param event l'evenement refuse (peut etre null)
	 */
	public ReqAutomatonException(Request req, ReqState state, String event) {
		super(createMessage(req, state, event));
		_request = req;
		_state = state;
		_event = event;
	}

	private static String createMessage(Request req, ReqState state, String event) {
		StringBuffer sb = new StringBuffer();
		// The message begins with a space. A null event is printed as "null".
		sb.append(" Event ").append(event).append(" not allowed in state ").append(state);
		// A null request gives the message without a request number.
		if (req != null) {
			sb.append(" for request ").append(req.getShortNumber());
		}
		return sb.toString();
	}

	public Request getRequest() {
		return _request;
	}

	public ReqState getState() {
		return _state;
	}

	public String getEvent() {
		return _event;
	}
}
