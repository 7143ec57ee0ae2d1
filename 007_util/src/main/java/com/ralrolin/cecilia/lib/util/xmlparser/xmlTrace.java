/*
 * Reads an XML file node by node through xmlParser and writes one labelled line per node to a
 * Writer. That Writer is either standard output encoded as ISO-8859-1 or a named file. main picks
 * the target from the argument count, builds an xmlTrace that holds the input file and the writer,
 * then calls working, which pulls nodes until an ENDSTREAM node arrives. Start nodes also list
 * their attributes, and text values are wrapped in brackets so that leading and trailing
 * whitespace stays visible.
 */
package com.ralrolin.cecilia.lib.util.xmlparser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

public class xmlTrace {

	File _input;
	Writer _output;
	
	//==========================================================================
	public xmlTrace(File input, Writer output) throws IOException {
		
		_input = input;
		_output = output;
	}
	
	//==========================================================================
	private void working() throws IOException {

		xmlParser parser = new xmlParser(_input);
		try {
			boolean stop = false;
			// Only an ENDSTREAM node or an xmlException thrown by the parser ends this loop.
			while (stop == false) {
				xmlNode node = parser.nextNode();
				
				if (node.getType() == xmlTypeNode.PROCESS) {
					
					_output.write("PROCESS : ");
					_output.write( node.getValue() );
					_output.write("\n");
				} else if (node.getType() == xmlTypeNode.OTHER) {
					
					_output.write("OTHER   : ");
					_output.write( node.getValue() );
					_output.write("\n");
				} else if (node.getType() == xmlTypeNode.COMMENT) {
					
					_output.write("COMMENT : ");
					_output.write( node.getValue() );
					_output.write("\n");
				} else if (node.getType() == xmlTypeNode.START) {
					
					_output.write("START   : ");
					_output.write( node.getValue() );
					// Attributes go out as space-separated key=value pairs without quotes, in the
					// map's iteration order, e.g. "START   : a x=1 y=2".
					Iterator<Map.Entry<String, String>> i = node.getAttribs().entrySet().iterator();
					while (i.hasNext()) {
						Map.Entry<String, String> entry = i.next();
						_output.write(" ");
						_output.write(entry.getKey());
						_output.write("=");
						_output.write(entry.getValue());
					}
					_output.write("\n");
				} else if (node.getType() == xmlTypeNode.STOP) {
					
					_output.write("STOP    : ");
					_output.write( node.getValue() );
					_output.write("\n");
				} else if (node.getType() == xmlTypeNode.TEXT) {
					
					_output.write("TEXT    :[");
					_output.write( node.getValue() );
					_output.write("]");
					_output.write("\n");
				} else if (node.getType() == xmlTypeNode.ENDSTREAM) {
				
					stop = true;
				}
				
				// Flushing after every node pushes output through even when the writer is never
				// closed, as with the standard-output writer built in main.
				_output.flush();
			}
		} catch (xmlException e) {
			
			System.err.println("xmlException : "+e.getMessage());
		}
	}

	//==========================================================================
	public static void main(String[] args) {
		
		File input = null;
		if (args.length == 1) {
						
			try {
				
				input = new File(args[0]);
				xmlTrace trace = new xmlTrace(input, new OutputStreamWriter(System.out, "ISO-8859-1"));
				trace.working();
				
			} catch (IOException e) {
				
				System.err.println("IOException : "+e.getMessage());
			}
		} else if (args.length == 2) {
			
			FileWriter writer = null;
			try {
				
				input = new File(args[0]);
				writer = new FileWriter(args[1]);
				xmlTrace trace = new xmlTrace(input, writer);
				trace.working();
				
			} catch (IOException e) {
				
				System.err.println("IOException : "+e.getMessage());
			} finally {
				
				// writer stays null if the FileWriter constructor threw, so there is nothing to
				// close.
				if (writer != null) {
					try {
						
						writer.close();
					} catch (IOException e) {
						
						e.printStackTrace();
					}
				}
			}
		} else {
			
			System.err.println("Usage syntax : ... .xmlEcho input-file [output-file]");
		}
	}
}
