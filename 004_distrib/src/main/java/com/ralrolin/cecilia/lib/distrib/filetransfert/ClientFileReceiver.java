/*
 * Receives a file for a client peer and links it to the client request named by the message's UID
 * attribute. One receiver per file name is kept in the map shared through ByteFileReceiver.
 * initialize records the UID, and writeFile sets the request's writing flag around the inherited
 * write, then either reports the file's arrival or cancels the request.
 */
package com.ralrolin.cecilia.lib.distrib.filetransfert;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.jxtautility.DistribException;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;
import com.ralrolin.cecilia.lib.distrib.peers.PeerJXTA;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonClient;
import com.ralrolin.cecilia.lib.distrib.request.Request;
import com.ralrolin.cecilia.lib.distrib.xmlutility.MessageInfoAnalyser;

import java.text.MessageFormat;

public class ClientFileReceiver extends ByteFileReceiver
{
	protected String associatedRequest;
	protected CECILIAClient _client;

	protected ClientFileReceiver(CECILIAClient client, MessageInfoAnalyser info) throws DistribException
	{
		super(info);
		_client = client;
	}

	/**
	 * Synchronized so that concurrent messages for one file name share a single receiver; for a
	 * name already in the map, the client and info arguments are ignored.
	 */
	public static synchronized ClientFileReceiver getFileReceiver(CECILIAClient client, MessageInfoAnalyser info) throws DistribException
	{

		String filename = info.getAttribut("FILENAME");
		ClientFileReceiver receiver = (ClientFileReceiver) _fileReceivers.get(filename);
		if (receiver == null)
		{
			receiver = new ClientFileReceiver(client, info);
			_fileReceivers.put(filename, receiver);
		}

		return receiver;
	}

	@Override
	protected void initialize(MessageInfoAnalyser info) throws DistribException
	{
		super.initialize(info);
		associatedRequest = info.getAttribut("UID");
	}

	@Override
	protected boolean writeFile()
	{
		// Without a request id, or with a request no longer in the stock, memory is freed and true
		// is returned without writing the file.
		if (associatedRequest == null)
		{
			cleanMemory();
			return true; // no request associated with this file
		}

		Request requete = _client.getRequestStock().getRequest(associatedRequest);

		if (requete == null)
		{
			Loggeur.log( getClass(), Loggeur.WARNING, ResJXTA.getString("REQUEST_NO_MORE_IN_STOK") + associatedRequest);

			cleanMemory();
			return true; // unable to get the request for this file
		}

		requete.setWritingFile(true);
		boolean result = super.writeFile();
		requete.setWritingFile(false);

		if (!result)
		{
			Loggeur.log( getClass(), Loggeur.SEVERE, MessageFormat.format(ResJXTA.getString("FILE_WRITING_ERROR"), _filename));
			Loggeur.log(PeerJXTA.class, Loggeur.SEVERE, MessageFormat.format(ResJXTA.getString("FILE_WRITING_ERROR"), _filename));
			requete.setInfo(MessageFormat.format(ResJXTA.getString("FILE_WRITING_ERROR"), _filename));
			// A failed write stores the error text on the request, then cancels it as a software
			// cancellation.
			ReqAutomatonClient.fireEvent(requete, ReqAutomatonClient.EvtClient.CANCEL_BY_SOFTWARE);
		}
		else
		{
			_client.fireFileArrived(requete, _filename);
		}
		return result;
	}

}
