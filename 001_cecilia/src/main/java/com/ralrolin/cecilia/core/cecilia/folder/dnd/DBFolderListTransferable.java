/*
 * Wraps a DBFolderList so AWT data transfer can carry it inside the same JVM under a single
 * flavour. The receiver gets back the same object reference, not a serialized copy.
 */
package com.ralrolin.cecilia.core.cecilia.folder.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBFolderListTransferable implements Transferable
{
    private static Logger _LOG = Logger.getLogger(DBFolderListTransferable.class.getPackage().getName());
    
    public static DataFlavor  DB_FLAVOR;

    static 
    {
        try
        {
            // The JVM-local object-reference MIME type limits the flavour to this process; the
            // class parameter names DBFolderList as the representation class.
            DB_FLAVOR = new DataFlavor("application/x-java-jvm-local-objectref;class=" + DBFolderList.class.getName());
        }
        catch (ClassNotFoundException e)
        {
            _LOG.log(Level.SEVERE, "Probleme d'initialisation du presse-papier", e) ;
        }
    }

    private DBFolderList    _data;
    private DataFlavor[]    _flavors;

    public DBFolderListTransferable(DBFolderList data) 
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
        return df.equals(DB_FLAVOR) ;
    }

    @Override
    public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException 
    {
        // A null flavour is reported as IOException. Any flavour other than DB_FLAVOR raises
        // UnsupportedFlavorException, so DB_FLAVOR is the only one that yields the list.
        if (df == null)
        {
            throw new IOException();
        }
        if (df.equals(DB_FLAVOR))
        {
            return _data;
        }
        throw new UnsupportedFlavorException(df);
    }
}
