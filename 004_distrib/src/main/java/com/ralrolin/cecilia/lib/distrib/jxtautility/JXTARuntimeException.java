/*
 * Unchecked exception for JXTA failures, with an optional wrapped cause.
 */
package com.ralrolin.cecilia.lib.distrib.jxtautility;

public class JXTARuntimeException extends RuntimeException {
   public JXTARuntimeException(String message) {
      super(message);
   }

   public JXTARuntimeException(String message, Exception exc) {
      super(message, exc);
   }
}
