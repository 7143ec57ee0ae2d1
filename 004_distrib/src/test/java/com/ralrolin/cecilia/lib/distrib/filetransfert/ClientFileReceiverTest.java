package com.ralrolin.cecilia.lib.distrib.filetransfert;

import static org.junit.Assert.assertNotSame;

import java.util.HashMap;

import org.junit.Test;

import com.ralrolin.cecilia.lib.distrib.jxtautility.MessageUtility;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;
import com.ralrolin.cecilia.lib.distrib.xmlutility.MessageInfoAnalyser;

import net.jxta.endpoint.ByteArrayMessageElement;
import net.jxta.endpoint.Message;

/**
 * A file received for no request, or for a request gone from the stock, is not written and must not
 * keep its receiver: a later file of the same name gets a new one.
 */
public class ClientFileReceiverTest
{
	@Test
	public void testReceiverIsDroppedWhenNoRequestTakesTheFile() throws Exception
	{
		CECILIAClient client = new CECILIAClient() {};
		for (String uid : new String[] { null, "gone" }) {
			Message message = fileMessage("ClientFileReceiverTest-" + uid, uid);
			MessageInfoAnalyser info = new MessageInfoAnalyser(message.getMessageElement("INFO"));
			ClientFileReceiver receiver = ClientFileReceiver.getFileReceiver(client, info);
			receiver.manageMessage(message);
			assertNotSame(uid, receiver, ClientFileReceiver.getFileReceiver(client, info));
		}
	}

	private static Message fileMessage(String name, String uid)
	{
		HashMap<String, String> attMap = new HashMap<String, String>();
		attMap.put("MESSAGETYPE", "FILETRANSFERT");
		attMap.put("FILENAME", name);
		attMap.put("NUMBEROFPARTS", "1");
		attMap.put("PARTNUMBER", "0");
		if (uid != null)
			attMap.put("UID", uid);
		Message message = MessageUtility.createMessageWithInfo(attMap, "sender");
		message.addMessageElement(new ByteArrayMessageElement("FILE", null, new byte[] { 1, 2, 3 }, null));
		return message;
	}
}
