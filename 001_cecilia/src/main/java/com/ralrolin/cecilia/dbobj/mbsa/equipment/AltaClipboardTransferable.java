/*
 * Wraps an AltaClipboard snapshot so it can be placed on the AWT clipboard as a reference to an
 * object in the same JVM. The single flavor is built once in the static block and shared by every
 * instance. A caller asking with that flavor gets the same AltaClipboard instance back; any other
 * flavor is refused.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AltaClipboardTransferable implements Transferable
{
   private static Logger _LOG = Logger.getLogger(AltaClipboardTransferable.class.getPackage().getName());

   public static DataFlavor DB_FLAVOR;
   static
   {
      try
      {
         // If the class lookup fails, the exception is only logged and DB_FLAVOR stays null.
         DB_FLAVOR = new DataFlavor("application/x-java-jvm-local-objectref;class=" + AltaClipboard.class.getName());
      } catch (ClassNotFoundException e)
      {
         _LOG.log(Level.SEVERE, "Probleme d'initialisation du presse-papier", e);
      }
   }

   private AltaClipboard _data;
   private DataFlavor[] _flavors;

   public AltaClipboardTransferable(AltaClipboard data)
   {
      _data = data;
      _flavors = new DataFlavor[] { DB_FLAVOR };
   }

   @Override
   public DataFlavor[] getTransferDataFlavors()
   {
      return _flavors;
   }

   @Override
   public boolean isDataFlavorSupported(DataFlavor df)
   {
      // The match is made against the shared static flavor, not against the per-instance array.
      return df.equals(DB_FLAVOR);
   }

   @Override
   public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException
   {
      // A null flavor is reported as an IOException rather than as an unsupported flavor.
      if (df == null)
         throw new IOException();
      if (df.equals(DB_FLAVOR))
         return _data;
      throw new UnsupportedFlavorException(df);
   }
}
