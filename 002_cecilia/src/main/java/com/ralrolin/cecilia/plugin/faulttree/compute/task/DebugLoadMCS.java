/*
 * Reads a binary cut-set file through MCSInputStream and writes a readable dump of it to a Writer.
 * printCuts reads a format value that must be 1, then a non-negative cut count, then for each cut
 * its order followed by that many event indices, each checked against nbrLeaves. With printCut
 * true each cut is written on its own line, and the output always ends with a tally of cuts per
 * order. An IOException is logged and gives a false result, and the stream is closed in the
 * finally block once it was opened.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.plugin.faulttree.compute.compute.MCSInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility to see / debug a 'mcs file'
 */
public class DebugLoadMCS
{
	private static Logger _LOG = Logger.getLogger(DebugLoadMCS.class.getPackage().getName());

	//----------------------------------------------------------------------------------------------------
	//Print cut
	//----------------------------------------------------------------------------------------------------
	
	/** 
	 * Load a 'Mcs File' and write them
	 */
	public static boolean printCuts(File fileMCS, int nbrLeaves, Writer output, boolean printCut)
	{
		if (fileMCS == null)
			throw new NullPointerException();
		boolean bSuccess = false;

		MCSInputStream inStream = null;
		try
		{
			// Opening the file inside the try means a missing file is logged as an IOException and
			// returns false rather than throwing.
			inStream = new MCSInputStream(new BufferedInputStream(new FileInputStream(fileMCS)), nbrLeaves+2);

			//Read format
			int format = inStream.read();
			output.write("Format:"+format+"\n");
			// Only format 1 is understood; the value is written before the check so the dump still
			// shows a rejected format.
			if (format != 1)
				throw new IOException("Incompatible data format [format = "+format+"]");

			//Read NbrCuts
			int nbrCuts = -1;
			nbrCuts = inStream.readInt();
			output.write("NbrCuts:"+nbrCuts+"\n");
			// A negative count aborts; a count of zero skips the loop and goes straight to the
			// empty order tally.
			if (nbrCuts < 0)
				throw new IOException("Bad number cuts (nbrCuts="+nbrCuts+")");
			
			// orders[k] counts the cuts of order k; it has 16 slots, indexed directly by the order
			// read from the file.
			long orders[] = new long[16];
			for (int i=0; i<nbrCuts; i++)
			{
				//Read size
				int order = inStream.readIndex();
				// The cut header is written before the order is validated, so a bad order still
				// appears in the dump just ahead of the failure.
				if (printCut)
					output.write("Cut("+order+")["+i+"] ");
				if (order < 0)
					throw new IOException("Bad order cut (idxCut="+i+", order="+order+")");
				orders[order]++;

				//Loop order event
				for (int j=0; j<order; j++)
				{
					int idx = inStream.readIndex();
					// Each event index must lie in 0..nbrLeaves-1; with nbrLeaves 10, an index of
					// 10 aborts the whole read.
					if (idx < 0 || idx >= nbrLeaves)
						throw new IOException("Bad index event for cut (idxCut="+i+", idxEvt="+j+", idx="+idx+")");
					if (printCut)
					{
						if (j > 0)
							output.write(", ");
						output.write(""+idx);
					}
				}
				if (printCut)
					output.write("\n");
			}
			// Only orders that occurred are listed, e.g. three cuts of order 2 and one of order 3
			// give #Order(2)=3 and #Order(3)=1.
			for (int i = 0; i < orders.length; i++)
			{
				if (orders[i] > 0)
					output.write("#Order("+i+")="+orders[i]+"\n");
			}
			// Reached only when every cut was read and checked, so a partially written dump still
			// returns false.
			bSuccess = true;
		}
		catch (IOException e)
		{
			_LOG.log(Level.SEVERE, "Error during save 'cuts file'", e);
		}
		finally
		{
			if (inStream!=null)
			{
				try { inStream.close(); }
				catch (IOException e)
				{
					_LOG.log(Level.INFO, "Error during close 'cuts file'", e);
				}
			}
		}
		if (bSuccess)
			_LOG.finest("Load cuts < "+fileMCS.toString());
		return bSuccess;
	}

	//========================================================================================================================
	//Tests
	//========================================================================================================================
	/**
	 * Simple Tests
	 */
	public static void main(String[] args)
	{
		// Writer that forwards characters to standard output; flush and close do nothing, so
		// System.out stays open.
		Writer output = new Writer()
		{
			@Override
			public void write(char[] cbuf, int off, int len) throws IOException
			{
				System.out.print(new String(cbuf, off, len));
			}
			@Override
			public void flush() throws IOException
			{
			}
			@Override
			public void close() throws IOException
			{
			}
		};
		// Runs with printCut false, so only the format, cut count and order tally are printed.
		printCuts(new File("D:/Projets/Cecilia-2023/BCuts.bin"), 1224, output, false);
	}
}
