package com.ralrolin.cecilia.dbobj.faulttree.obj;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * La classe utilitaire permettant d'importer/exporter en presse-papier la
 * sélection en cours des variables.
 */
public class  FTClipboardTransferable implements Transferable
{
    /**
     * Logger named after the package, so its output is configured with the other classes of the
     * package.
     */
    private static Logger _LOG = Logger.getLogger(FTClipboardTransferable.class.getPackage().getName());

    /** Le flavor java de cet objet */
    public static DataFlavor DB_FLAVOR;

    static {
        try {
            // A JVM-local object reference flavor: the FTClipboard instance is passed by reference
            // inside the same virtual machine and is never serialized.
            DB_FLAVOR = new DataFlavor("application/x-java-jvm-local-objectref;class=" + FTClipboard.class.getName());
        } catch (ClassNotFoundException e) {
            // On failure DB_FLAVOR stays null, so the flavor array holds null and every equals
            // test against it is false.
            _LOG.log(Level.SEVERE, "Probleme d'initialisation du presse-papier", e);
        }
    }

    private FTClipboard _data;

    private DataFlavor[] _flavors;


    /**
     * Le constructeur de cette classe utilitaire. On fournit le contenu à
     * exporter au format DB_FLAVOR.
     *
     * @param data
     *            (<code>FTClipboard</code>) les variables à exporter.
     */
    public FTClipboardTransferable(FTClipboard data)
    {
        _data = data;

        _flavors = new DataFlavor[] {
            DB_FLAVOR
        };
    }


    /**
     * Le présent objet gérant ces flavors.
     */
    public DataFlavor[] getTransferDataFlavors()
    {
        return _flavors;
    }


    /**
     * @see Transferable#isDataFlavorSupported(DataFlavor)
     */
    public boolean isDataFlavorSupported(DataFlavor df)
    {
        return df.equals(DB_FLAVOR);

    }


    /**
     * @see Transferable#getTransferData(DataFlavor)
     */
    public Object getTransferData(DataFlavor df)
        throws UnsupportedFlavorException,
            IOException
    {
        // A null flavor is reported as an IOException rather than an unsupported flavor.
        if (df == null) {
            throw new IOException();
        } else {
            if (df.equals(DB_FLAVOR)) {
                // The clipboard object itself is returned, not a copy, so a change made by the
                // receiver is seen by the sender.
                return _data;
            } else {
                throw new UnsupportedFlavorException(df);
            }
        }
    }

}
