package com.ralrolin.cecilia.lib.distrib.requestManagement;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServerApp;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonClient;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonException;
import com.ralrolin.cecilia.lib.distrib.request.ReqState;
import com.ralrolin.cecilia.lib.distrib.request.Request;
import com.ralrolin.cecilia.lib.distrib.xmlutility.MessageInfoAnalyser;
import com.ralrolin.cecilia.lib.distrib.xmlutility.XMLEscape;

import net.jxta.endpoint.Message;

/**
 * Cette classe récupère les messages envoyés par un serveur, elle gère
 * en conséquence les objets Request dans la pile. Cette classe est utilisée
 * côté client
 */
public class RequestReceiverClient {

	protected RequestStock _stock;
	protected CECILIAClient _appPeer;

	public RequestReceiverClient(RequestStock stock,CECILIAClient appPeer) {
		_stock = stock;
		_appPeer=appPeer;
	}
	
	/**
	 * Handles a result notice for one request: waits briefly for files and state, then fires
	 * RESULT_SENT if every file is there, else RESULTS_TRANFERT_ERROR. Runs on the caller's thread
	 * and can block it for up to about ten minutes.
	 */
	public void manageCeciliaResponseMessage(Message message,MessageInfoAnalyser info){
		// On extrait les données du message
		String reqID  = info.getAttribut("UID");
		
		String senderID = info.getAttribut("SENDERID");
		
		// Messages for an unknown request or from any peer other than the request's own server are
		// dropped here.
		if (!isMessageFromRightPeer(reqID,senderID))
			return;

		// On resort la requête de la pile
		Request req = _stock.getRequest(reqID);
		if ( req == null ){
			Loggeur.log(getClass(),Loggeur.INFO,
						ResJXTA.getString("REQUEST_NO_MORE_IN_STOK")+
						reqID
			);
			return;
		}

		
		// si tous les fichiers ne sont pas encore arrivés, on attend
		String checkLastFile = new String("checkLastFile");
		if (!req.allFilesArrived()){
			
			// Up to 3 waits of 2 s, so at most about 6 s, stopping early once all files have
			// arrived.
			for(int i = 0;i<3;i++){

				// on attend un peu
    		    try {
	    		    // The lock object is local and never notified, so wait only acts as a timed
	    		    // sleep.
	    		    synchronized (checkLastFile){
	    		    	// on attend que tout soit arrivé
			    		    checkLastFile.wait(2000);
		    		}
    		     } catch( InterruptedException e){ e.printStackTrace(); }
        	        
        	       
				// on regarde à nouveau (n fois) si le dernier fichier est arrivé
    		    if (req.allFilesArrived())
    		    	break;
			}
		}

    		    
		// on attend un peu que la requête passe dans l'état SENDING_RESULT
		String checkMessage = new String("checkMessage");
	    // Waits for SENDING_RESULT unless the request is already COMPUTE_FINISHED or
	    // SENDING_RESULT; the loop steps by 500 while under 1000, so at most two 500 ms waits,
	    // about 1 s.
	    if (req.getState()!= ReqState.COMPUTE_FINISHED && req.getState()!= ReqState.SENDING_RESULT){
    	        //on attend un peu 
    	       for(int securite = 0;req.getState()!= ReqState.SENDING_RESULT&&securite<1000;securite+=500){
    		    try {
	    		    synchronized (checkMessage){
			    		    checkMessage.wait(500);
		    		}
    		     } catch( InterruptedException e){ e.printStackTrace(); }
                }
	    }

    	    
    	    // si tous les fichiers sont arrivés, on le signale à l'automate de la requete
    	    if (req.allFilesArrived()){
		ReqAutomatonClient.fireEvent(
					req,
					ReqAutomatonClient.EvtClient.SENDING_RESULT_2_RESULT_SENT
					);
    	    } else {

    	    	// A longer wait is made only while a file is still being written; without it the
    	    	// request goes straight to the transfer-error event.
    	    	if (req.isWritingFile()){
    	    		// on attend un peu que le fichier soit fini d'écrire

        			String checkWrite = new String("checkWrite");
        	        // 600000 ms in 500 ms steps gives up to 1200 waits, about 10 minutes. It ends
        	        // early on all files arrived or on CANCEL_BY_SOFTWARE.
        	        for(int securite = 0;securite<600000;securite+=500){ // wait 10 minutes...
        		    try {
    		    		synchronized (checkWrite){
    				    		checkWrite.wait(500);
    			    	}
        		     } catch( InterruptedException e){ e.printStackTrace(); }

    				// on regarde à nouveau (n fois) si le dernier fichier est arrivé
        		    if (req.allFilesArrived())
        		    	break;
        		    // Si la requete a été supprimé on arrete
		    		if (req.getState() == ReqState.CANCEL_BY_SOFTWARE){
        		    	break;
        		    }
        	    }


    	    	}

        	    // Checked again because the long wait may have ended on timeout or on cancellation
        	    // rather than on completion.
        	    if (req.allFilesArrived()){
					ReqAutomatonClient.fireEvent(
								req,
								ReqAutomatonClient.EvtClient.SENDING_RESULT_2_RESULT_SENT
								);
        	    } else {
	    			ReqAutomatonClient.fireEvent(
						req,
						ReqAutomatonClient.EvtClient.SENDING_RESULT_2_RESULTS_TRANFERT_ERROR
						);
        	    }
    	    	

    	    }
	}

	/**
	 * Handles an error report from the request's server: adds the reported error count, stores the
	 * unescaped REQINFO, then maps STATUS to an error event.
	 */
	public void manageCeciliaIssueMessage(Message message,MessageInfoAnalyser info){
		StringBuffer sb =  new StringBuffer(64);
		
		// On extrait les données du message
		String reqID  = info.getAttribut("UID");
		
		String senderID = info.getAttribut("SENDERID");
		
		if (!isMessageFromRightPeer(reqID,senderID))
			return;

		// On resort la requête de la pile
		Request req = _stock.getRequest(reqID);
		if ( req == null ){
			Loggeur.log(getClass(),Loggeur.INFO,
						ResJXTA.getString("REQUEST_NO_MORE_IN_STOK")+
						reqID
			);
			
			return;
		}
		
		// The server must still be known to the client, since its name goes into the error log
		// below.
		InfoServerApp serveurApp = _appPeer.getServersApp().getServer(req.getServerID());
		if (serveurApp == null){
			Loggeur.log(getClass(),Loggeur.INFO, ResJXTA.getString("REQUEST_INVALID_SERVER_FOR_REQ")+req.getShortNumber());
			return;
		}
		
		// On récupère les infos supplémentaires
		try{
			String nbErr = info.getAttribut("ERRORS");
			// A missing or non-numeric ERRORS attribute lands in the catch below and cancels the
			// request. The count adds to the errors already held.
			req.setNumberOfErr(req.getNumberOfErr()+ Integer.parseInt(nbErr));

			String reqInfo = XMLEscape.fromXML(info.getAttribut("REQINFO"));
			req.setInfo(reqInfo);
		
		} catch ( Exception e){
			// En cas d'erreur de lecture 
			Loggeur.log(getClass(),Loggeur.DEBUG,"Error message wrong state for "+req.getShortNumber());
			ReqAutomatonClient.fireEvent(req,ReqAutomatonClient.EvtClient.CANCEL_BY_SOFTWARE);
			return;
		}
		
		String status = info.getAttribut("STATUS");
		// on récupère l'item de la liste
		ReqState state = null;
		try {
			// valueOf throws on an unknown name, which leaves state null; a null status throws
			// NullPointerException, which this catch does not handle.
			state = ReqState.valueOf(status);
		} catch (IllegalArgumentException e) {
			// statut inconnu : traité ci-dessous
		}
		
		if ( state == null ){		
			// En cas d'erreur de lecture
			req.setInfo("Unknown state "+status);
			ReqAutomatonClient.fireEvent(req,ReqAutomatonClient.EvtClient.CANCEL_BY_SOFTWARE);
			return;
		}
		
		sb.append(ResJXTA.getString("REQUEST_ERROR"));
		sb.append(" ");
		sb.append(req.getShortNumber());
		sb.append(", status = "); sb.append(state.toString());
		sb.append(", err = "); sb.append(req.getInfo());
		sb.append(" (");sb.append(serveurApp.getName());sb.append(")");
		Loggeur.log(getClass(),Loggeur.ERROR,sb.toString());
		
		// Only these four statuses have a matching error transition; any other valid state cancels
		// the request as a malformed issue message.
		switch (state){
			case SERVER_DOESNT_HAVE_ENGINE:
				// on fire l'evenement d'erreur engin pour la liaison req,transition, état dans l'automate
				ReqAutomatonClient.fireEvent(
							req,
							ReqAutomatonClient.EvtClient.WAIT_COMPUTING_2_SERVER_DOESNTT_HAVE_ENGINE
							);
				break;
			case MISSING_FILE_TO_COMPUTE: 
				ReqAutomatonClient.fireEvent(
							req,
							ReqAutomatonClient.EvtClient.WAIT_COMPUTING_2_MISSING_FILE_TO_COMPUTE
							);
				break;
			case ENGINE_ERROR: 
				// on fire l'evenement d'erreur engin pour la liaison req,transition, état dans l'automate
				ReqAutomatonClient.fireEvent(
							req,
							ReqAutomatonClient.EvtClient.COMPUTING_2_ENGINE_ERROR
							);
				break;
			case WRONG_RESULT:
				// On fire l'evenement de résultat erroné
				ReqAutomatonClient.fireEvent(
							req,
							ReqAutomatonClient.EvtClient.SENDING_RESULT_2_WRONG_RESULT
							);
				break;
			default:
				req.setInfo("Wrong IssueMessage");
				ReqAutomatonClient.fireEvent(req,ReqAutomatonClient.EvtClient.CANCEL_BY_SOFTWARE);
				break;
		}
	}
	
	/**
	 * Applies a server progress report by firing the automaton transition that matches the
	 * reported state.
	 */
	public void manageStateMessage(MessageInfoAnalyser info){
			
		// On extrait les données du message
		String reqStr = info.getAttribut("UID");
		
		String senderID = info.getAttribut("SENDERID");
		assert(reqStr!=null);
		
		if (!isMessageFromRightPeer(reqStr, senderID))
			return;

		// On resort la requête de la pile
		Request req = _stock.getRequest(reqStr);
		if ( req == null ){
			Loggeur.log(getClass(),Loggeur.INFO, ResJXTA.getString("REQUEST_NO_MORE_IN_STOK")+reqStr);
			return;
		}
		
		// On récupère le statut du message
		String stateStr = info.getAttribut("STATUS");
		
		// on récupère l'item de la liste
		ReqState state = null;
		try {
			state = ReqState.valueOf(stateStr);
		} catch (IllegalArgumentException e) {
			// statut inconnu : traité ci-dessous
		}
		if ( state == null ){
			// An unknown status is raised as an automaton error rather than logged and ignored.
			throw new ReqAutomatonException(req,req.getState(),null);
		}		

		switch (state){
			case WAIT_COMPUTING: 
				// on fire l'evenement
				ReqAutomatonClient.fireEvent(
							req,
							ReqAutomatonClient.EvtClient.REQUEST_SENT_2_WAIT_COMPUTING
							);
				break;
			case COMPUTING: 
				// on fire l'evenement
				ReqAutomatonClient.fireEvent(
							req,
							ReqAutomatonClient.EvtClient.WAIT_COMPUTING_2_COMPUTING
							);
				break;
			case COMPUTE_FINISHED:
				// on fire l'evenement
				ReqAutomatonClient.fireEvent(
							req,
							ReqAutomatonClient.EvtClient.COMPUTING_2_COMPUTE_FINISHED
							);
				
				break;
			case SENDING_RESULT: 
				// SENDING_RESULT after a failed transfer means a retry, which needs a different
				// transition from the first send.
				if (req.getState()==ReqState.RESULTS_TRANSFERT_ERROR){
					// on fire l'evenement
					ReqAutomatonClient.fireEvent(
								req,
								ReqAutomatonClient.EvtClient.RESULT_TRANSFERT_ERROR_2_SENDING_RESULT
								);
				} else {
					// on fire l'evenement
					ReqAutomatonClient.fireEvent(
							req,
							ReqAutomatonClient.EvtClient.COMPUTE_FINISHED_2_SENDING_RESULT
							);
				}					
				break;
			case CANCEL_BY_SOFTWARE: 
				// on fire l'evenement
				ReqAutomatonClient.fireEvent(
							req,
							ReqAutomatonClient.EvtClient.CANCEL_BY_SOFTWARE
							);
				break;
			case CANCEL_BY_ADMIN:
				// on fire l'evenement
				ReqAutomatonClient.fireEvent(
							req,
							ReqAutomatonClient.EvtClient.CANCEL_BY_ADMIN
							);
				break;
			default: 
				Loggeur.log(getClass(),Loggeur.ERROR, ResJXTA.getString("ADMIN_UNKNOWN_ADMIN_MESSAGE"));
				break;
		}
	}
	/**
	 * True only when the request is in the stack and its server ID equals the sender. The
	 * request's server ID must not be null here.
	 */
	private boolean isMessageFromRightPeer(String reqStr,String senderID){
		Request req = _stock.getRequest(reqStr);
		
		if ( req == null ){
			Loggeur.log(getClass(),Loggeur.DEBUG, "RequestReceiverClient(1)"+reqStr);
			return false;
		}		
		if (req.getServerID().equals(senderID)==false){ // le message ne vient pas du serveur de la requête
			Loggeur.log(getClass(),Loggeur.INFO, ResJXTA.getString("REQUEST_INVALID_SERVER_FOR_REQ")+req.getShortNumber());
			return false;	
		}
		
		return true;
	}	
	
}
