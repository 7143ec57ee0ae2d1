/*
 * Builds JXTA messages whose string element named INFO holds XML made by XMLMessageCreator around
 * a single INFO entity. The public createMessageWithInfo fills in SENDERID when the caller's
 * attributes lack it, and createErrorMessage builds an entity with MESSAGETYPE set to ERROR,
 * followed by an optional extra element.
 */
package com.ralrolin.cecilia.lib.distrib.jxtautility;

import com.ralrolin.cecilia.lib.distrib.xmlutility.XMLMessageCreator;

import java.util.HashMap;
import java.util.Map;

import net.jxta.endpoint.Message;
import net.jxta.endpoint.MessageElement;
import net.jxta.endpoint.StringMessageElement;

public class MessageUtility {
   private static Message createMessageWithInfo(String xml) {
      MessageElement elt = new StringMessageElement("INFO", xml, null);
      Message message = new Message();
      message.addMessageElement(elt);
      return message;
   }

   public static Message createMessageWithInfo(Map<String, String> attMap, String senderID) {
      // The assert only runs with assertions enabled; otherwise a null map fails with
      // NullPointerException on the next line.
      assert attMap != null;

      // This writes into the caller's map, so the caller sees the added SENDERID.
      if (attMap.get("SENDERID") == null) {
         attMap.put("SENDERID", senderID);
      }

      XMLMessageCreator messageXML = new XMLMessageCreator();
      messageXML.addEntity("INFO", attMap, null);
      return createMessageWithInfo(messageXML.toString());
   }

   public static Message createErrorMessage(MessageElement elt) {
      HashMap<String, String> attMap = new HashMap<>();
      attMap.put("MESSAGETYPE", "ERROR");
      XMLMessageCreator messageXML = new XMLMessageCreator();
      messageXML.addEntity("INFO", attMap, null);
      Message message = createMessageWithInfo(messageXML.toString());
      // A null element gives a message with only the INFO element.
      if (elt != null) {
         message.addMessageElement(elt);
      }

      return message;
   }
}
