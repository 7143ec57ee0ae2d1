/*
 * Distribution exception for application-level failures; the integer constants are error kinds
 * meant for the protected typeOfError field.
 */
package com.ralrolin.cecilia.lib.distrib.jxtautility;

public class ApplicationExeption extends DistribException {
   public static final int CANTREAD = 1;
   public static final int CANTWRITE = 2;
   public static final int PARSINGISSUE = 3;
   public static final int ENGINEISSUE = 4;
   protected int typeOfError;

   public ApplicationExeption(String message) {
      super(message);
   }

   public ApplicationExeption() {
   }
}
