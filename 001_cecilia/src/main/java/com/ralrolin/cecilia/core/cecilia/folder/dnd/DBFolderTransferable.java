/*
 * Carries one DBFolder for data transfer and offers it in two forms: as a JVM-local object
 * reference, and as plain text given by the folder's ref path. Targets that accept only strings
 * can still receive it, as a path.
 */
package com.ralrolin.cecilia.core.cecilia.folder.dnd;

import com.ralrolin.cecilia.db.DBFolder;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBFolderTransferable implements Transferable
{
    private static Logger _LOG = Logger.getLogger(DBFolderTransferable.class.getPackage().getName());
    
    public static DataFlavor  DB_FLAVOR;

    static 
    {
        try
        {
            DB_FLAVOR = new DataFlavor("application/x-java-jvm-local-objectref;class=" + DBFolder.class.getName());
        }
        catch (ClassNotFoundException e)
        {
            _LOG.log(Level.SEVERE, "Probleme d'initialisation du presse-papier", e) ;
        }
    }

    private DBFolder        _data;
    private DataFlavor[]    _flavors;

    public DBFolderTransferable(DBFolder data) 
    {
        _data = data;
        // The object flavour comes first, ahead of the string flavour, for targets that pick the
        // first flavour they support.
        _flavors = new DataFlavor[] { DB_FLAVOR, DataFlavor.stringFlavor };
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() 
    {
        return _flavors;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor df) 
    {
        return df.equals(DB_FLAVOR) || df.equals(DataFlavor.stringFlavor);
    }

    @Override
    public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException 
    {
        if (df == null)
        {
            throw new IOException();
        }
        if (df.equals(DB_FLAVOR))
        {
            return _data;
        }
        // For a string request the folder's ref path is built each time from _data, so _data must
        // not be null for this flavour.
        if (df.equals(DataFlavor.stringFlavor))
        {
            return(_data.getRefPath());
        }
        throw new UnsupportedFlavorException(df);
    }
}
