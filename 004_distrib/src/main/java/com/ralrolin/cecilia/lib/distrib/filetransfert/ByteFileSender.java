/*
 * Splits a file into 63000-byte parts and sends each to a remote peer as a message with an INFO
 * element describing the transfer and a FILE element holding the bytes. The constructor opens the
 * file and counts the parts, then sendFileIter reads and sends them in order and closes the file,
 * so one sender sends once. sendFileTo picks this class or CompressingSender by size and format.
 * The INFO attributes are those ByteFileReceiver reads back.
 */
package com.ralrolin.cecilia.lib.distrib.filetransfert;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.jxtautility.DistribException;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.xmlutility.XMLMessageCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import net.jxta.endpoint.ByteArrayMessageElement;
import net.jxta.endpoint.Message;
import net.jxta.endpoint.MessageElement;
import net.jxta.endpoint.StringMessageElement;

public class ByteFileSender
{
	private FileInputStream _reader;

	protected String fileName;
	protected long lastpart;
	protected File _file;
	protected boolean _zipped = false;
	protected String _associatedRequest = "";

	protected InfoPeerJXTA _remotePeer;
	protected String _senderID = "";

	/**
	 * The asserts only run with assertions enabled. A file that cannot be opened is logged and
	 * leaves _reader null, which sendFileIter reports as a DistribException.
	 */
	public ByteFileSender(File file, String futurName, String senderID, InfoPeerJXTA remotePeer, String requestID)
	{
		assert (file != null);
		assert (remotePeer != null);
		assert (senderID != null);

		_senderID = senderID;

		_file = file;
		_remotePeer = remotePeer;

		// Recuperer le nom du fichier
		if (futurName != null && !futurName.equals(""))
			fileName = futurName;
		else
			fileName = file.getName();

		if (requestID != null)
			_associatedRequest = requestID;

		long fileSize = file.length();
		// Ceiling division: 130000 bytes gives 2 full parts plus 4000 bytes, so 3 parts, while
		// exactly 126000 gives 2.
		if (fileSize % 63000L == 0)
			lastpart = fileSize / 63000L;
		else
			lastpart = fileSize / 63000L + 1;

		try
		{
			_reader = new FileInputStream(file);
		}
		catch (IOException e)
		{
			Loggeur.log( getClass(), Loggeur.ERROR, e.getMessage());
		}
	}

	public ByteFileSender(File file, String futurName, String senderID, InfoPeerJXTA remotePeer)
	{
		this(file, futurName, senderID, remotePeer, "");
	}

	/**
	 * Stops at the first read or send failure with a DistribException, leaving later parts unsent.
	 */
	public void sendFileIter() throws DistribException
	{
		// Verifications
		if (_reader == null)
		{
			DistribException me = new DistribException("Problem while reading file");
			me.setFilename(_file.getAbsolutePath());
			throw me;
		}

		byte[] begin = new byte[63000];
		int result = 0;

		if (lastpart != 0)
		{
			for (int i = 0; i < lastpart; i++)
			{

				try
				{
					// read may return fewer than 63000 bytes, so result sets the part length
					// below.
					result = _reader.read(begin);
				}
				catch (Exception e)
				{
					DistribException me = new DistribException("Problem while reading file");
					me.setFilename(_file.getAbsolutePath());
					throw me;
				}

				if (result == -1)
				{
					// If _reader is at the end of the file
					Loggeur.log( getClass(), Loggeur.INFO, "ByteFileSender : Empty File");
					// it should not happen
				}

				// message giving file info (number of part ,...)
				MessageElement eltinfo = createInfoMessageElement(i);

				MessageElement advancedEltfile = new ByteArrayMessageElement("FILE", null, begin, 0, result, null);

				Message message = new Message();
				message.addMessageElement(eltinfo);
				message.addMessageElement(advancedEltfile);

				if (!_remotePeer.sendMessage(message))
				{
					DistribException me = new DistribException("Problem while communicating with peer");
					me.setRemotePeer(_remotePeer.getPeerIDString());
					throw me;
				}
			}
		}
		else
		{
			// An empty file still sends one message, part 0 of 0, so the receiver writes an empty
			// file; it ignores the FILE bytes when NUMBEROFPARTS is 0.
			MessageElement eltinfo = createInfoMessageElement(0);
			MessageElement advancedEltfile = new ByteArrayMessageElement("FILE", null, begin, null);

			Message message = new Message();
			message.addMessageElement(eltinfo);
			message.addMessageElement(advancedEltfile);

			if (!_remotePeer.sendMessage(message))
			{
				DistribException me = new DistribException("Problem while communicating with peer");
				me.setRemotePeer(_remotePeer.getPeerIDString());
				throw me;
			}
		}

		try
		{
			_reader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		StringBuffer sb = new StringBuffer();
		sb.append(ResJXTA.getString("FILE_SENT"));
		sb.append(" ");
		sb.append(fileName);
		Loggeur.log( getClass(), Loggeur.INFO, sb.toString());
	}

	/**
	 * FILENAME, PARTNUMBER, NUMBEROFPARTS and FILEFORMAT drive reassembly on the receiving side;
	 * PARTNUMBER is zero-based.
	 */
	protected MessageElement createInfoMessageElement(int partnumber)
	{
		XMLMessageCreator infoElement = new XMLMessageCreator();
		HashMap<String, String> attMap = new HashMap<String, String>();
		attMap.put("MESSAGETYPE", "FILETRANSFERT");
		attMap.put("SENDERID", _senderID);
		attMap.put("FILENAME", fileName);
		attMap.put("ENGINE", "ENGINEFREE");
		attMap.put("PARTNUMBER", String.valueOf(partnumber));
		attMap.put("NUMBEROFPARTS", String.valueOf(lastpart));
		attMap.put("UID", _associatedRequest);
		if (_zipped)
		{
			attMap.put("FILEFORMAT", "ZIPPED");
		}
		else
		{
			attMap.put("FILEFORMAT", "NOTZIPPED");
		}

		infoElement.addEntity("INFO", attMap, null);

		return new StringMessageElement("INFO", infoElement.toString(), null);
	}

	/**
	 * ZIPPED makes the receiver rebuild and unpack a zip instead of writing the bytes under
	 * fileName.
	 */
	public void setZipped(boolean zipped)
	{
		_zipped = zipped;
	}

	public static void sendFileTo(File file, String futurName, String senderID, InfoPeerJXTA remotePeer, String reqId) throws DistribException
	{
		// if the file is too little or already zipped
		ByteFileSender sender;
		// Files of at least 126000 bytes, two full parts, that are not already zips go to
		// CompressingSender; others are sent as they are.
		if (file.length() >= 126000L && !ZipUtility.isZip(file))
		{
			new CompressingSender(file, futurName, senderID, remotePeer, reqId).sendFileIter();
			return;
		}
		else
		{
			sender = new ByteFileSender(file, futurName, senderID, remotePeer, reqId);
		}

		sender.sendFileIter();
	}

	public static void sendFileTo(File file, String futurName, String senderID, InfoPeerJXTA remotePeer) throws DistribException
	{
		// Without a request ID the UID attribute is sent empty.
		sendFileTo(file, futurName, senderID, remotePeer, "");
	}
}
