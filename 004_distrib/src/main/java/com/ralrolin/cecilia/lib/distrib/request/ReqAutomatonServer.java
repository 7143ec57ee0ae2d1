/*
 * Runs the server-side life cycle of a Request as a state machine. Callers such as
 * ReqSurveyorServer pass an EvtServer to fireEvent. For most events, fireEvent checks that the
 * request is in the one source state the event allows, then moves it to the target state or throws
 * ReqAutomatonException. Requests in an absorbing state ignore all events. The three predicates
 * sort states into final, error, and worth reporting to the remote side.
 */
package com.ralrolin.cecilia.lib.distrib.request;

public class ReqAutomatonServer {
	
	/**
	 * Eleven constants are named SOURCE_2_TARGET and are accepted only from that source. The last
	 * four have no source and act as interrupts.
	 */
	public static enum EvtServer {
		NEW_2_WAIT_COMPUTING,
		WAIT_COMPUTING_2_COMPUTING,
		WAIT_COMPUTING_2_SERVER_DOESNTT_HAVE_ENGINE,
		WAIT_COMPUTING_2_MISSING_FILE_TO_COMPUTE,
		COMPUTING_2_COMPUTE_FINISHED,
		COMPUTING_2_ENGINE_ERROR,
		COMPUTE_FINISHED_2_SENDING_RESULT,
		SENDING_RESULT_2_RESULT_SENT,
		SENDING_RESULT_2_WRONG_RESULT,
		SENDING_RESULT_2_RESULT_TRANSFERT_ERROR,
		RESULT_TRANSFERT_ERROR_2_SENDING_RESULT,
		CANCEL_BY_ADMIN,
		CANCEL_BY_USER,
		CANCEL_BY_SOFTWARE,
		NETWORK_DISCONNECT,
		
;
	}
	/**
	 * Sert a notifier le serveur des evemenet d'interet produit par le client
	 * @throws ReqAutomatonException si l'evenement n'est pas permis depuis l'etat courant
	 */
	public static void fireEvent(Request req, EvtServer evt) throws ReqAutomatonException{
		// A finished request is left unchanged and no exception is raised, so a late event is
		// dropped silently. For example, COMPUTING_2_COMPUTE_FINISHED arriving after
		// CANCEL_BY_USER does nothing. A null state makes this switch throw NullPointerException.
		if (isAbsorbantState(req.getState())){
			return;
		}
		// On a mismatch, the exception carries the request, the state it was actually in and the
		// event name. Example: a request in COMPUTING that receives
		// COMPUTE_FINISHED_2_SENDING_RESULT stays in COMPUTING, and the exception reports
		// COMPUTING with that event.
		switch(evt){
		case NEW_2_WAIT_COMPUTING:
			if (req.getState() == ReqState.NEW){
				req.setState(ReqState.WAIT_COMPUTING);
			}else{
				throw new ReqAutomatonException(req, req.getState(), EvtServer.NEW_2_WAIT_COMPUTING.toString());
			}
			break;
		case WAIT_COMPUTING_2_COMPUTING:
			if (req.getState() == ReqState.WAIT_COMPUTING){
				req.setState(ReqState.COMPUTING);
			}else{
				throw new ReqAutomatonException(req, req.getState(), EvtServer.WAIT_COMPUTING_2_COMPUTING.toString());
			}
			break;
		case WAIT_COMPUTING_2_SERVER_DOESNTT_HAVE_ENGINE:
			if (req.getState() == ReqState.WAIT_COMPUTING){
				req.setState(ReqState.SERVER_DOESNT_HAVE_ENGINE);
			}else{
				throw new ReqAutomatonException(req, req.getState(), EvtServer.WAIT_COMPUTING_2_SERVER_DOESNTT_HAVE_ENGINE.toString());
			}
			break;
		case WAIT_COMPUTING_2_MISSING_FILE_TO_COMPUTE:
			if (req.getState() == ReqState.WAIT_COMPUTING){
				req.setState(ReqState.MISSING_FILE_TO_COMPUTE);
			}else{
				throw new ReqAutomatonException(req, req.getState(), EvtServer.WAIT_COMPUTING_2_MISSING_FILE_TO_COMPUTE.toString());
			}
			break;
		case COMPUTING_2_COMPUTE_FINISHED:
			if (req.getState() == ReqState.COMPUTING){
				req.setState(ReqState.COMPUTE_FINISHED);
			}else{
				throw new ReqAutomatonException(req, req.getState(), EvtServer.COMPUTING_2_COMPUTE_FINISHED.toString());
			}
			break;
		case COMPUTING_2_ENGINE_ERROR:
			if (req.getState() == ReqState.COMPUTING){
				req.setState(ReqState.ENGINE_ERROR);
			}else{
				throw new ReqAutomatonException(req, req.getState(), EvtServer.COMPUTING_2_ENGINE_ERROR.toString());
			}
			break;
		case COMPUTE_FINISHED_2_SENDING_RESULT:
			if (req.getState() == ReqState.COMPUTE_FINISHED){
				req.setState(ReqState.SENDING_RESULT);
			}else{
				throw new ReqAutomatonException(req, req.getState(), EvtServer.COMPUTE_FINISHED_2_SENDING_RESULT.toString());
			}
			break;
		case SENDING_RESULT_2_RESULT_SENT:
			if (req.getState() == ReqState.SENDING_RESULT){
				req.setState(ReqState.RESULT_SENT);
			}else{
				throw new ReqAutomatonException(req, req.getState(), EvtServer.SENDING_RESULT_2_RESULT_SENT.toString());
			}
			break;
		case SENDING_RESULT_2_WRONG_RESULT:
			if (req.getState() == ReqState.SENDING_RESULT){
				req.setState(ReqState.WRONG_RESULT);
			}else{
				throw new ReqAutomatonException(req, req.getState(), EvtServer.SENDING_RESULT_2_WRONG_RESULT.toString());
			}
			break;
		case SENDING_RESULT_2_RESULT_TRANSFERT_ERROR:
			if (req.getState() == ReqState.SENDING_RESULT){
				req.setState(ReqState.RESULTS_TRANSFERT_ERROR);
			}else{
				throw new ReqAutomatonException(req, req.getState(), EvtServer.SENDING_RESULT_2_RESULT_TRANSFERT_ERROR.toString());
			}
			break;
		// RESULTS_TRANSFERT_ERROR is not absorbing, so a failed transfer can go back to
		// SENDING_RESULT and be retried any number of times. The loop ends only at RESULT_SENT,
		// WRONG_RESULT or an interrupt.
		case RESULT_TRANSFERT_ERROR_2_SENDING_RESULT:
			if (req.getState() == ReqState.RESULTS_TRANSFERT_ERROR){
				req.setState(ReqState.SENDING_RESULT);
			}else{
				throw new ReqAutomatonException(req, req.getState(), EvtServer.RESULT_TRANSFERT_ERROR_2_SENDING_RESULT.toString());
			}
			break;
		// Interrupts need no particular source. From any non-absorbing state, such as NEW or
		// SENDING_RESULT, the request goes straight to the matching final state.
		case CANCEL_BY_ADMIN:
			if (!isAbsorbantState(req.getState())){
				req.setState(ReqState.CANCEL_BY_ADMIN);
			}
			break;
		case CANCEL_BY_USER:
			if (!isAbsorbantState(req.getState())){
				req.setState(ReqState.CANCEL_BY_USER);
			}
			break;
		case CANCEL_BY_SOFTWARE:
			if (!isAbsorbantState(req.getState())){
				req.setState(ReqState.CANCEL_BY_SOFTWARE);
			}
			break;
		case NETWORK_DISCONNECT:
			if (!isAbsorbantState(req.getState())){
				req.setState(ReqState.NETWORK_DISCONNECT);
			}
			break;
			
		}
	
	}
	/**
	 * Une requete a un etat absorbant si elle est definitivement terminé, et ne peut pas retourner dans un etat "vivant"
	 */
	public static boolean isAbsorbantState(ReqState instate){
		// Every state fireEvent can reach is listed here except WAIT_COMPUTING, COMPUTING,
		// COMPUTE_FINISHED, SENDING_RESULT and RESULTS_TRANSFERT_ERROR.
		switch(instate){
		case RESULT_SENT:
		case SERVER_DOESNT_HAVE_ENGINE:
		case MISSING_FILE_TO_COMPUTE:
		case ENGINE_ERROR:
		case WRONG_RESULT:
		case NETWORK_DISCONNECT:
		case CANCEL_BY_USER:
		case CANCEL_BY_SOFTWARE:
		case CANCEL_BY_ADMIN:
				return true;
		default: return false;
		}
	}
	/**
	 * Indique si les etats passés en paramètre sont des massages d'erreur qui reviennennt au client
	 */
	public static boolean isErrorState(ReqState instate){
		// Each of these four states is also absorbing. RESULT_SENT, the cancels and
		// NETWORK_DISCONNECT also end a request but do not count as errors.
		switch(instate){
		case SERVER_DOESNT_HAVE_ENGINE:
		case MISSING_FILE_TO_COMPUTE:
		case ENGINE_ERROR:
		case WRONG_RESULT:
				return true;
		default: return false;
		}
	}
	/**
	 * Indique les etas qui doivent absolument etre envoyé au client, le reste n'as pas d'importance et est meme un systine inutile dee messages.
	 */
	public static boolean mustBeReportedToRemote(ReqState instate){
		// True for the in-progress states and the software and admin cancels. NEW, CANCEL_BY_USER,
		// NETWORK_DISCONNECT, RESULT_SENT, RESULTS_TRANSFERT_ERROR and the error states return
		// false.
		switch(instate){
		case WAIT_COMPUTING:
		case COMPUTING:
		case COMPUTE_FINISHED:
		case SENDING_RESULT:
		case CANCEL_BY_SOFTWARE:
		case CANCEL_BY_ADMIN:
				return true;
		
		default: return false;
		}
	}
}
