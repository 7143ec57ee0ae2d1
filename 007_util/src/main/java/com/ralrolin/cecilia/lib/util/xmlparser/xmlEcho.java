/*
 * Command-line tool that reads a file with xmlParser node by node and writes each node back out as
 * markup until the end-of-stream node. With one argument output goes to standard output as
 * ISO-8859-1; with two it goes to the named file through a FileWriter that is closed afterwards.
 */
package com.ralrolin.cecilia.lib.util.xmlparser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

public class xmlEcho 
{
	File 	_input ;
	Writer 	_output;

	public xmlEcho(File input, Writer output) throws IOException
	{
		_input = input;
		_output = output;
	}

	private void working() throws IOException
	{
		// Parse errors are caught below and reported on standard error, ending the echo at that
		// point; IOExceptions reach main.
		xmlParser parser = new xmlParser(_input);
		try
		{
			boolean stop = false;
			while (!stop)
			{
				xmlNode node = parser.nextNode();

				if (node.getType() == xmlTypeNode.PROCESS)
				{
					_output.write("<?");
					_output.write(node.getValue()); 
					_output.write("?>");
				}
				else if (node.getType() == xmlTypeNode.OTHER)
				{
					_output.write("<!");
					_output.write(node.getValue()); 
					_output.write(">");
				}
				else if (node.getType() == xmlTypeNode.COMMENT)
				{
					_output.write("<!--");
					_output.write(node.getValue());               
					_output.write("-->");
				}
				else if (node.getType() == xmlTypeNode.START)
				{
					_output.write("<");
					_output.write(node.getValue());

					// Attributes come out in the parser's HashMap order, not source order, and
					// each value is written exactly as the parser stored it, with no quotes added.
					Iterator<Map.Entry<String,String>>i = node.getAttribs().entrySet().iterator();
					while (i.hasNext())
					{
						Map.Entry<String,String> entry = i.next();	
						_output.write(" ");		
						_output.write(entry.getKey());	
						_output.write("=");		
						_output.write(entry.getValue());	
					}
					_output.write(">");		
				}
				else if (node.getType() == xmlTypeNode.STOP)
				{
					// An element closed inline still arrives from nextNode as a START followed by
					// its own STOP node, so it is echoed with a separate closing tag.
					_output.write("</");
					_output.write(node.getValue());
					_output.write(">");
				}    
				else if (node.getType() == xmlTypeNode.TEXT)
				{
					_output.write(node.getValue());
				}     
				else if (node.getType() == xmlTypeNode.ENDSTREAM)
				{
					stop = true;
				}

				// Flushing after each node keeps the output written before a later parse error.
				_output.flush();
			}
		}
		catch (xmlException e) 
		{
			System.err.println("xmlException : "+e.getMessage());
		}
	}

	public static void main(String[] args) 
	{
		File      input  = null;

		if (args.length == 1)
		{
			try
			{
				input = new File(args[0]);
				xmlEcho echo = new xmlEcho(input,new OutputStreamWriter(System.out, "ISO-8859-1"));
				echo.working();
			}
			catch (IOException e) 
			{
				System.err.println("IOException : "+e.getMessage());
			}
		}
		else if (args.length == 2)
		{
			Writer    output = null;
			try
			{
				input = new File(args[0]);
				output = new FileWriter(args[1]);
				xmlEcho echo = new xmlEcho(input,output);
				echo.working();            
			}
			catch (IOException e) 
			{
				System.err.println("IOException : "+e.getMessage());
			}
			finally
			{
				if (output != null)
				{
					try
					{
						output.close(); 
					} 
					catch (IOException e)
					{
						e.printStackTrace();
					}
				} 
			}                       
		}
		else
		{
			System.err.println("Usage syntax : ... .xmlEcho input-file [output-file]");
		}

	}

}
