package com.ralrolin.cecilia.plugin.faulttree.compute.export;

import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Interface for the classes exporting the protocol for computing FT MCS.
 */
public interface Export {

	/**
	 * Print the Arbor XML protocol into the given writer.
	 * It writes the protocol as a scribe flux, allowing to reduce the amount of code
	 * @param scribe the scribe stream needed.
	 */
	void exportFormatScribe(SrbInputStream scribe);
	
	/**
	 * Print the Arbor XML protocol into the given writer.
	 * It writes the protocol as a DocBook flux.
	 * @param xmlWriter the DocBook writer needed.
	 * @throws IOException 
	 */
	void exportFormatDocBook(DBKOutput xmlWriter) throws IOException ;	

	/**
	 * Print the Arbor XML protocol into the given writer.
	 * 
	 * @param writer the writer
	 * @throws IOException 
	 */
	void exportFormatXML(Appendable writer) throws IOException ;	
	
	
	/**
	 * Class with helper method for export
	 *
	 */
	class Helper {
		
		/**
		 * To export the xml Dtd 
		 * 
		 */
		protected static void exportXMLDtd(Appendable writer) throws IOException {
			// Print head of xml name spaces
			writer.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
			// The DTD is inlined as the internal subset of the DOCTYPE, so the exported file
			// carries its own grammar and validates without any external DTD reference.
			writer.append("<!DOCTYPE EXPORT \n");  
			writer.append("[\n");

			// Inline the DTD resource content.
			BufferedReader dtdReader=null;
			String line;
			try 
			{
				URL propertiesURL=Export.class.getResource("ArborXMLFormat.dtd");
				// The resource is read with the platform default charset, while the prolog above
				// declares ISO-8859-1, so DTD bytes outside ASCII depend on the runtime default.
				dtdReader=new BufferedReader(new InputStreamReader(propertiesURL.openStream()));
				
				while( (line=dtdReader.readLine()) !=null )
				{
					// readLine strips line terminators, so each line gets a newline back to keep
					// the DTD's layout.
					writer.append(line+"\n");
				}				
			}
			finally
			{
				// The reader is closed even if appending to the writer fails; it stays null when
				// opening the resource fails.
				if( dtdReader != null )
				{
					dtdReader.close();
				}
			}
			writer.append("]\n");
			writer.append(">\n");
		}
	}
}
