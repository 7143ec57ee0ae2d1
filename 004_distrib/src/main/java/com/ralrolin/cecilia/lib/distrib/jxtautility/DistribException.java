/*
 * Checked IOException base for the distribution layer. The string constants are stock messages for
 * missing or invalid message elements, pipe advertisements, offline peers and file errors, and
 * each instance can also record the remote peer ID and the file name involved.
 */
package com.ralrolin.cecilia.lib.distrib.jxtautility;

import java.io.IOException;

public class DistribException extends IOException {
   public static final String NO_INFO = "No Info Element in message";
   public static final String NO_FILE = "No File Element in message";
   public static final String INFO_NOT_VALID = "No Valid Info Element in message";
   public static final String DESC_NOT_VALID = "No Valid Description in PipeAdv";
   public static final String READING_PROBLEM = "Problem while reading message";
   public static final String WRITING_PROBLEM = "Problem while writing message";
   public static final String PEER_NOT_ONLINE = "Problem while communicating with peer";
   public static final String FILE_ERROR = "Problem while reading file";
   protected String _remotePeerID;
   protected String _filename;

   public DistribException(String message) {
      super(message);
   }

   public DistribException() {
   }

   public String getFilename() {
      return this._filename;
   }

   public void setFilename(String filename) {
      this._filename = filename;
   }

   public String getRemotePeerID() {
      return this._remotePeerID;
   }

   /**
    * Despite its name, this stores an ID string; JXTAException adds a form taking a peer object
    * that calls this one.
    */
   public void setRemotePeer(String remotePeer) {
      this._remotePeerID = remotePeer;
   }
}
