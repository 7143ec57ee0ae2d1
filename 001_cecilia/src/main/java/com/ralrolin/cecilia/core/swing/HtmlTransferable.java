/*
 * Wraps an HTML string and a plain-text string for AWT data transfer such as the clipboard, so a
 * receiver that asks for HTML gets the markup and one that asks for a string gets the text.
 */
package com.ralrolin.cecilia.core.swing;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**

 Transferable that offers the same content both as HTML and as plain text.

 */
public class HtmlTransferable implements Transferable {
    /**
     * This field is not final, so reassigning it changes what every instance offers and matches.
     */
    public static DataFlavor htmlFlavor = new DataFlavor("text/html; class=java.lang.String;document=all;charset=Unicode", "Html flavor");
    public static DataFlavor txtFlavor = DataFlavor.stringFlavor;

	private String _htmlData;
    private String _txtData;
    

    public HtmlTransferable(String htmlData, String txtData){
    	_htmlData = htmlData;
    	_txtData = txtData;
    }
    
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{htmlFlavor, txtFlavor};
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // The comparison is by reference, so only these shared static instances are recognized and
        // an equal DataFlavor built elsewhere is rejected.
        return htmlFlavor == flavor
            || txtFlavor == flavor;
    }

    public Object getTransferData(DataFlavor flavor) 
    throws UnsupportedFlavorException, IOException {
        if(htmlFlavor == flavor)
            return _htmlData;
        else
        if(txtFlavor == flavor)
            return _txtData;
        throw new UnsupportedFlavorException(flavor);
    }
}
