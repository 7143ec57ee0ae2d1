package com.ralrolin.cecilia.lib.distrib.request;

/**
 * Client-side request automaton, the counterpart of {@link ReqAutomatonServer}: each transition
 * event is legal from exactly one source state; RELAUNCH and the cancel and disconnect events apply
 * from any non-absorbing state, TOO_MANY_ERROR from any temporary error state.
 */
public class ReqAutomatonClient {

	/**
	 * Each name reads FROM_2_TO, but the target state may be spelled differently
	 * (MISSING_FILE_TO_SEND leads to WRONG_DATA_FILE).
	 */
	public static enum EvtClient {
		NEW_2_SENDING_REQUEST,
		NEW_2_NO_SERVER_AVAILABLE,
		NEW_2_PREPROCESS_ERROR,
		SENDING_REQUEST_2_REQUEST_SENT,
		SENDING_REQUEST_2_MISSING_FILE_TO_SEND,
		REQUEST_SENT_2_WAIT_COMPUTING,
		WAIT_COMPUTING_2_COMPUTING,
		WAIT_COMPUTING_2_SERVER_DOESNTT_HAVE_ENGINE,
		WAIT_COMPUTING_2_MISSING_FILE_TO_COMPUTE,
		COMPUTING_2_COMPUTE_FINISHED,
		COMPUTING_2_ENGINE_ERROR,
		COMPUTE_FINISHED_2_SENDING_RESULT,
		SENDING_RESULT_2_RESULT_SENT,
		SENDING_RESULT_2_WRONG_RESULT,
		SENDING_RESULT_2_RESULTS_TRANFERT_ERROR,
		RESULT_TRANSFERT_ERROR_2_SENDING_RESULT,
		RESULT_SENT_2_COPYING_RESULT,
		COPYING_RESULT_2_SPECIFIC_THREATMENT,
		COPYING_RESULT_2_COPYING_ERROR,
		SPECIFIC_THREATMENT_2_FINISHED_SUCCESFULY,
		SPECIFIC_THREATMENT_2_SPECIFIC_THREATMENT_ERROR,
		RELAUNCH,
		TOO_MANY_ERROR,
		CANCEL_BY_ADMIN,
		CANCEL_BY_USER,
		CANCEL_BY_SOFTWARE,
		NETWORK_DISCONNECT,
		;
	}

	/**
	 * Sert a notifier le client des evenements d'interet produits par le serveur ou par le client
	 * @throws ReqAutomatonException si l'evenement n'est pas permis depuis l'etat courant
	 */
	public static void fireEvent(Request req, EvtClient evt) throws ReqAutomatonException {
		// Events reaching a request already in an absorbing state are silently ignored, so late or
		// duplicate notifications never throw.
		if (isAbsorbantState(req.getState())) {
			// This check comes before the event is read, so even an event illegal for the state is
			// dropped once the request has ended.
			return;
		}
		// With no default branch, a new constant not listed here changes nothing and throws
		// nothing.
		switch (evt) {
		case NEW_2_SENDING_REQUEST:
			transition(req, evt, ReqState.NEW, ReqState.SENDING_REQUEST);
			break;
		case NEW_2_NO_SERVER_AVAILABLE:
			transition(req, evt, ReqState.NEW, ReqState.NO_SERVER_AVAILABLE);
			break;
		case NEW_2_PREPROCESS_ERROR:
			transition(req, evt, ReqState.NEW, ReqState.PREPROCESS_ERROR);
			break;
		case SENDING_REQUEST_2_REQUEST_SENT:
			transition(req, evt, ReqState.SENDING_REQUEST, ReqState.REQUEST_SENT);
			break;
		case SENDING_REQUEST_2_MISSING_FILE_TO_SEND:
			// WRONG_DATA_FILE is absorbing: a file missing before sending ends the request with no
			// retry.
			transition(req, evt, ReqState.SENDING_REQUEST, ReqState.WRONG_DATA_FILE);
			break;
		case REQUEST_SENT_2_WAIT_COMPUTING:
			transition(req, evt, ReqState.REQUEST_SENT, ReqState.WAIT_COMPUTING);
			break;
		case WAIT_COMPUTING_2_COMPUTING:
			transition(req, evt, ReqState.WAIT_COMPUTING, ReqState.COMPUTING);
			break;
		case WAIT_COMPUTING_2_SERVER_DOESNTT_HAVE_ENGINE:
			transition(req, evt, ReqState.WAIT_COMPUTING, ReqState.SERVER_DOESNT_HAVE_ENGINE);
			break;
		case WAIT_COMPUTING_2_MISSING_FILE_TO_COMPUTE:
			transition(req, evt, ReqState.WAIT_COMPUTING, ReqState.MISSING_FILE_TO_COMPUTE);
			break;
		case COMPUTING_2_COMPUTE_FINISHED:
			transition(req, evt, ReqState.COMPUTING, ReqState.COMPUTE_FINISHED);
			break;
		case COMPUTING_2_ENGINE_ERROR:
			transition(req, evt, ReqState.COMPUTING, ReqState.ENGINE_ERROR);
			break;
		case COMPUTE_FINISHED_2_SENDING_RESULT:
			transition(req, evt, ReqState.COMPUTE_FINISHED, ReqState.SENDING_RESULT);
			break;
		case SENDING_RESULT_2_RESULT_SENT:
			transition(req, evt, ReqState.SENDING_RESULT, ReqState.RESULT_SENT);
			break;
		case SENDING_RESULT_2_WRONG_RESULT:
			transition(req, evt, ReqState.SENDING_RESULT, ReqState.WRONG_RESULT);
			break;
		case SENDING_RESULT_2_RESULTS_TRANFERT_ERROR:
			transition(req, evt, ReqState.SENDING_RESULT, ReqState.RESULTS_TRANSFERT_ERROR);
			break;
		// a failed result transfer may retry sending
		case RESULT_TRANSFERT_ERROR_2_SENDING_RESULT:
			transition(req, evt, ReqState.RESULTS_TRANSFERT_ERROR, ReqState.SENDING_RESULT);
			break;
		case RESULT_SENT_2_COPYING_RESULT:
			transition(req, evt, ReqState.RESULT_SENT, ReqState.COPYING_RESULT_TO_DEST);
			break;
		case COPYING_RESULT_2_SPECIFIC_THREATMENT:
			transition(req, evt, ReqState.COPYING_RESULT_TO_DEST, ReqState.SPECIFIC_THREATMENT);
			break;
		case COPYING_RESULT_2_COPYING_ERROR:
			transition(req, evt, ReqState.COPYING_RESULT_TO_DEST, ReqState.COPYING_ERROR);
			break;
		case SPECIFIC_THREATMENT_2_FINISHED_SUCCESFULY:
			transition(req, evt, ReqState.SPECIFIC_THREATMENT, ReqState.FINISHED_SUCCESFULY);
			break;
		case SPECIFIC_THREATMENT_2_SPECIFIC_THREATMENT_ERROR:
			transition(req, evt, ReqState.SPECIFIC_THREATMENT, ReqState.SPECIFIC_THREATMENT_ERROR);
			break;
		// the request goes back to NEW to be distributed again (the caller resets its server)
		case RELAUNCH:
			// Allowed from any live state, running ones included, since no source state is
			// checked.
			req.setState(ReqState.NEW);
			break;
		// a request that failed too often is given up
		case TOO_MANY_ERROR:
			// Only the states of isTemporaryErrorState qualify. From a live, non-error state this
			// event throws.
			if (isTemporaryErrorState(req.getState())) {
				req.setState(ReqState.TOO_MANY_ERRORS);
			} else {
				throw new ReqAutomatonException(req, req.getState(), evt.toString());
			}
			break;
		// The cancel and disconnect events override any live state without checking it.
		case CANCEL_BY_ADMIN:
			req.setState(ReqState.CANCEL_BY_ADMIN);
			break;
		case CANCEL_BY_USER:
			req.setState(ReqState.CANCEL_BY_USER);
			break;
		case CANCEL_BY_SOFTWARE:
			req.setState(ReqState.CANCEL_BY_SOFTWARE);
			break;
		case NETWORK_DISCONNECT:
			// NETWORK_DISCONNECT is a temporary error, not an end: RELAUNCH or TOO_MANY_ERROR can
			// follow.
			req.setState(ReqState.NETWORK_DISCONNECT);
			break;
		}
	}

	/**
	 * Passe la requete de l'etat from a l'etat to, ou leve une exception si elle n'est pas dans l'etat from
	 */
	private static void transition(Request req, EvtClient evt, ReqState from, ReqState to) throws ReqAutomatonException {
		// Enum states, so identity comparison is exact.
		if (req.getState() == from) {
			req.setState(to);
		} else {
			throw new ReqAutomatonException(req, req.getState(), evt.toString());
		}
	}

	/**
	 * Une requete a un etat absorbant si elle est definitivement terminee, et ne peut pas retourner dans un etat "vivant".
	 * Les erreurs temporaires ne sont pas absorbantes : la requete peut y etre relancee.
	 */
	public static boolean isAbsorbantState(ReqState instate) {
		// A state missing from both lists is treated as live and is not accepted by
		// TOO_MANY_ERROR.
		switch (instate) {
		case FINISHED_SUCCESFULY:
		case NO_SERVER_AVAILABLE:
		case PREPROCESS_ERROR:
		case WRONG_DATA_FILE:
		case COPYING_ERROR:
		case SPECIFIC_THREATMENT_ERROR:
		case TOO_MANY_ERRORS:
		case CANCEL_BY_USER:
		case CANCEL_BY_SOFTWARE:
		case CANCEL_BY_ADMIN:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Indique les erreurs apres lesquelles la requete peut etre relancee (ou abandonnee par TOO_MANY_ERROR)
	 */
	public static boolean isTemporaryErrorState(ReqState instate) {
		switch (instate) {
		case SERVER_DOESNT_HAVE_ENGINE:
		case MISSING_FILE_TO_COMPUTE:
		case ENGINE_ERROR:
		case WRONG_RESULT:
		case RESULTS_TRANSFERT_ERROR:
		case NETWORK_DISCONNECT:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Indique les etats que le serveur doit connaitre : la fin de la reception des resultats, leur echec,
	 * et l'annulation par le client.
	 */
	public static boolean mustBeReportedToRemote(ReqState instate) {
		// Any other state, CANCEL_BY_USER and CANCEL_BY_ADMIN included, stays on the client side.
		switch (instate) {
		case RESULT_SENT:
		case RESULTS_TRANSFERT_ERROR:
		case CANCEL_BY_SOFTWARE:
			return true;
		default:
			return false;
		}
	}
}
