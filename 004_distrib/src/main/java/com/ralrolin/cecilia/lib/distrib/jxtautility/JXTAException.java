/*
 * DistribException for JXTA messaging failures. It can carry an error-type code, the message
 * element involved, the remote peer and a condition text that getMessage appends to the base
 * message.
 */
package com.ralrolin.cecilia.lib.distrib.jxtautility;

import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;

import net.jxta.endpoint.MessageElement;

public class JXTAException extends DistribException {
   public static final int NETWORKISSUE = 1;
   public static final int MALFORMEDMESSAGE = 2;
   public static final int MALFORMEDMESSAGEELEMENT = 3;
   protected InfoPeerJXTA _remotePeer;
   protected int _typeOfError;
   protected MessageElement _elt;
   /**
    * Starts empty so that getMessage returns the base message unchanged until a condition is set.
    */
   protected String _condition = "";

   public JXTAException(String msg) {
      super(msg);
   }

   public JXTAException() {
   }

   public MessageElement getElt() {
      return this._elt;
   }

   public void setElt(MessageElement elt) {
      this._elt = elt;
   }

   public InfoPeerJXTA getRemotePeer() {
      return this._remotePeer;
   }

   public void setRemotePeer(InfoPeerJXTA remotePeer) {
      this._remotePeer = remotePeer;
      // Also stores the peer's ID string in the base class so that getRemotePeerID works; a null
      // peer throws NullPointerException here.
      super.setRemotePeer(remotePeer.getPeerIDString());
   }

   public int getTypeOfError() {
      return this._typeOfError;
   }

   public void setTypeOfError(int typeOfError) {
      this._typeOfError = typeOfError;
   }

   public String getCondition() {
      return this._condition;
   }

   public void setCondition(String condition) {
      this._condition = condition;
   }

   public String getMessage() {
      // With the no-argument constructor the base message is null, so string concatenation yields
      // "null" followed by the condition.
      return super.getMessage() + this._condition;
   }
}
