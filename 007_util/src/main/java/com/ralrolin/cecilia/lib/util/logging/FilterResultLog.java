/*
 * Command-line tool that copies lines of log files to one output, leaving out every line that
 * matches any given level, thread, class or message criterion. main parses the arguments and asks
 * for a missing input or output through a Swing file chooser. It then calls the File[] filter,
 * which walks directories and hands each file to the BufferedReader filter line by line. The
 * process exits with 0 on success, 1 on an I/O failure while filtering, and 3 on an argument or
 * selection error.
 */
package com.ralrolin.cecilia.lib.util.logging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.swing.JFileChooser;

public class FilterResultLog {

	/**
	 * Directories are searched recursively for subdirectories and for files ending in .log in any
	 * case; each file read is preceded in the output by a header line naming its path.
	 */
	static void filter(File[] inputFiles, Writer writer, Level level, String thread, String classPath, String msg) throws IOException {
		for (File inputFile : inputFiles) {
			if (inputFile.isDirectory()) {
				File[] childrenFiles = inputFile.listFiles(new FileFilter() {

					@Override
					public boolean accept(File file) {
						if (file.isDirectory()) return true;
						return file.getName().toUpperCase().endsWith(".LOG");
					}

				}
				);
				if (childrenFiles.length > 0)
					filter(childrenFiles, writer, level, thread, classPath, msg);
			} else {
				writer.write("\n\n--- " + inputFile + "\n");
				BufferedReader input = null;
				try {
					input = new BufferedReader(new FileReader(inputFile));
					filter(input, writer, level, thread, classPath, msg);
				} finally {
					if (input != null) {
						input.close();
					}
				}
			}
		}
		
	}
	
	static void filter(BufferedReader input, Writer writer, Level level, String thread, String classPath, String msg) throws IOException {
		
		String line = null;
		
		while ((line = input.readLine()) != null) {
			// The trailing # gives the last nextToken call an end mark, and each call with a new
			// delimiter set switches the tokenizer to it. For d t INFO [main] a.B: hello, the
			// parts come out as d, t, INFO, main, a.B and hello.
			StringTokenizer st = new StringTokenizer(line+"#", " ");
			// A line lacking any of these parts throws and is dropped by the catch below, so
			// unstructured lines such as stack trace frames never reach the output.
			try {
				String line_date = st.nextToken().trim();
				String line_time = st.nextToken().trim();

				String line_level = st.nextToken().trim();

				String line_thread = st.nextToken("]").trim().substring(1);
				String line_class = st.nextToken(":").substring(1).trim();				
				String line_msg = st.nextToken("#").substring(1).trim();

				// Lines at or below the given level are left out, so --level INFO keeps only
				// WARNING and SEVERE lines; a level word that does not parse leaves the line to
				// the other checks.
				if (level != null) {
					try {
						Level curLevel = Level.parse(line_level.toUpperCase());
						if (curLevel.intValue() <= level.intValue()) {
							continue;
						}
					} catch (Exception e) {
					}
				}
				// The thread, class and message tests each drop a line whose field contains the
				// given text.
				if (thread != null) {
					if (line_thread.contains(thread)) continue;
				}
				if (classPath != null) {
					if (line_class.contains(classPath)) continue;
				}
				if (msg != null) {
					if (line_msg.contains(msg)) continue;
				}
				
				writer.append(line).append("\n");
				
			} catch(Exception e) {
			}
		}
	}
	
	private static String SYNTAX =
	"Syntax : java -classpath ... "+FilterResultLog.class.getName()+" \n" +
	"   [--input <input>]    \n" +
	"   [-i <input>]         // input file\n" +
	"   [--output <output>]  \n" +
	"   [-o <output>]        // output file\n" +
	"   [--stdout]           // console output\n" +
	// level, thread, class, msg
	"   [--level <level>]    // \n" +
	"   [--class <class>]    // \n" +
	"   [--thread <thread>]  // \n" +
	"   [--msg <msg>]    // \n" +
	"If input ou output not define, launch a system FileChooser.";
	
	public static void main(String[] args) {
		Writer writer = null;
		Level level = null;
		String thread = null;
		String classPath = null;
		String msg = null;
		
		File[] inputFiles = null;

		String errorMsg = null;

		if (errorMsg == null) {
			for (int idx = 0; idx < args.length && errorMsg == null ; idx++) {
				if (    args[idx].equals("--input")
				     || args[idx].equals("-i")) {
					idx++;
					if (idx == args.length) {
						errorMsg = "Number argument of '--input'"; break;
					} else {
						// A repeated --input replaces the previous one, so only one path is kept.
						inputFiles = new File[1];
						inputFiles[0] = new File(args[idx]);
					}
				} else if(  args[idx].equals("--output")
					     || args[idx].equals("-o")) {
					idx++;
					if (idx == args.length) {
						errorMsg = "Number argument of '--output'"; break;
					} else {
						try {
							writer = new FileWriter(args[idx]);
						} catch (IOException caught) {
							System.err.println(caught.getMessage());
							errorMsg = "Output exception"; break;							
						}
					}
				} else if(  args[idx].equals("--stdout")) {
					writer = new OutputStreamWriter(System.out);
				} else if(  args[idx].equals("--level")
					     || args[idx].equals("-l")) {
					idx++;
					if (idx == args.length) {
						errorMsg = "Number argument of '--level'"; break;
					} else {
						try {
							// Upper-casing lets info or Warning parse; Level.parse also accepts a
							// numeric value such as 800.
							Level read = Level.parse(args[idx].toUpperCase());
							if (read != null) {
								level = read;
							} else {
								errorMsg = "'level' format (must Log.Level values)";
								break;
							}
						} catch(Exception  e) {
							errorMsg = "'level' format (must Log.Level values)";
							break;
						}
					}
				} else if(  args[idx].equals("--class")
						 || args[idx].equals("-c")) {
					idx++;
					if (idx == args.length) {
						errorMsg = "Number argument of '--class'"; break;
					} else {
						classPath = args[idx];
					}
				} else if(  args[idx].equals("--thread")
						 || args[idx].equals("-t")) {
					idx++;
					if (idx == args.length) {
						errorMsg = "Number argument of '--thread'"; break;
					} else {
						thread = args[idx];
					}
				} else if(  args[idx].equals("--msg")
						|| args[idx].equals("-m")) {
					idx++;
					if (idx == args.length) {
						errorMsg = "Number argument of '--msg'"; break;
					} else {
						msg = args[idx];
					}
				} else if(  args[idx].equals("--help")) {
						System.out.println(SYNTAX);
						System.exit(0);
				} else {
					errorMsg = "Unkown argument: "+args[idx];
					break; 
				}
			}
		}
		if (errorMsg == null) {
			
			JFileChooser dlg = null;
			
			// The chooser is shown only when no --input was given, and it allows picking a
			// directory, which filter then searches.
			if (inputFiles == null) {
				if (dlg == null) {
					dlg = new JFileChooser();
					dlg.setCurrentDirectory(new File("."));
					dlg.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				}
				if (dlg.showOpenDialog(null) == JFileChooser.CANCEL_OPTION) {
					errorMsg = "Cancel input";
				} else if (dlg.getSelectedFile() != null) {
					inputFiles = new File[] { dlg.getSelectedFile() };
				}
			}
			if (errorMsg == null && inputFiles == null) {
				errorMsg = "No input";
			}
			// The same chooser is reused for the output when it was already created for the input.
			if (writer == null) {
				if (dlg == null) {
					dlg = new JFileChooser();
					dlg.setCurrentDirectory(new File("."));
				}
				if (dlg.showSaveDialog(null) == JFileChooser.CANCEL_OPTION) {
					errorMsg = "Cancel output";
				} else if (dlg.getSelectedFile() == null) {
					errorMsg = "No select output";
				} else {
					try {
						writer = new FileWriter(dlg.getSelectedFile());
					} catch (IOException caught) {
						System.err.println(caught.getMessage());
						errorMsg = "Output exception"; 
					}
				}
			}
			if (errorMsg == null && writer == null) {
				errorMsg = "No output";
			}
		}
		if (errorMsg == null) {
			try {
				filter(inputFiles, writer, level, thread, classPath, msg);
				// Closing flushes the output; with --stdout it also closes System.out.
				writer.close();
				System.exit(0);
			} catch (IOException caught) {
				System.err.println(caught.getMessage());
				System.exit(1);
			}
			
		} else {
			System.err.println(errorMsg);
			System.err.println();
			System.err.println(SYNTAX);
			System.exit(3);
		}
	}
}
