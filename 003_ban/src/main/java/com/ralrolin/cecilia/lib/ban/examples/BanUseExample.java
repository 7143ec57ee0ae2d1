/*
 * Command-line driver that runs one BAN script synchronously: it checks the script file, creates
 * the engine, applies the remaining arguments to it, executes the script and prints each object
 * id. readArgs is shared with the progress variant and is where options and input files are
 * interpreted; it needs an existing engine because it writes into it. Failures map to exit codes:
 * 2 for bad arguments or files, 5 for a license failure, 1 for a script process failure, 3 for any
 * other throwable, and 0 otherwise.
 */
package com.ralrolin.cecilia.lib.ban.examples;

import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanLicenseException;
import com.ralrolin.cecilia.lib.ban.BanProcessException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

/**
 *
 * How to launch a BAN process and how to display its result
 *
 * Syntax:
 * java -jar <BAN.jar> <BAN_Script> [options...] [InputFile...]
 *
 * Options:
 * -lang=<LanguageISO>      					Use language prefixe for LUM
 * -D<PropName> or -D<PropName=Value>			add a property for scripts
 * -launch=<LaunchFile> 						User define properties
 * -pause : pause 1800 seconds at finish 		Use for displaying LUM trace
 *
 * InputFile declare object named Input.1, Input.2, etc.
 *
 * Some options conflict on command line, last usage have precedence.
 *
 */
public class BanUseExample
{
	/**
	 * Set by -pause in readArgs; after a successful run, this class's Main checks it to wait 30
	 * minutes before returning.
	 */
	protected static boolean _pauseAtExit = false;
	
	/**
	 * Walks args from index 1, since index 0 is the script, applying each in order so that a later
	 * setting of the same key overrides an earlier one. Returns 0, or 2 at the first bad launch or
	 * input file; anything applied before that stays on the engine.
	 */
	protected static int readArgs(BanEntry ban, java.lang.String[] args)
	{
		int idFile = 1;
		for(int i=1; i<args.length; i++)
		{
			String arg = args[i];
			if(arg.equals("-pause"))
			{
				_pauseAtExit = true;
			}else if(arg.startsWith("-lang="))
			{
				String lang = arg.substring("-lang=".length());
				// Sets the JVM-wide user.language system property, not an engine property.
				System.setProperty("user.language", lang);
			}else if(arg.startsWith("-launch="))
			{
				String path = arg.substring("-launch=".length());
				File input = new File(path);
				if(!input.exists() || !input.isFile() || !input.canRead())
				{
					System.err.println("BanUseExample : launch file error [" + path + "]");
					return 2;
				}else
				{
					try{
						Properties props = new Properties();
						FileInputStream fis = new FileInputStream(input);
						// Each key of the launch file becomes an engine user property, with its
						// value trimmed.
						props.load(fis);
						fis.close();
						Enumeration values = props.propertyNames();
						while(values.hasMoreElements())
						{
							String key = (String) values.nextElement();
							String value = props.getProperty(key).trim();
							ban.setUserProperty(key, value);
						}
					}catch(IOException e)
					{
						System.err.println("BanUseExample : launch file error [" + path + "]\n" + e.getMessage());
						return 2;
					}
				}
			}else if(arg.startsWith("-D"))
			{
				String data = arg.substring(2);
				int pos = data.indexOf('=');
				// -DName alone sets Name to "true"; otherwise the split is at the first '=', so
				// the value may hold more. Example: -Dk="a=b" gives key k and, after the quotes
				// are stripped, value a=b.
				if(pos == -1)
				{
					ban.setUserProperty(data, "true");
				}else
				{
				String key = data.substring(0, pos);
				String val = data.substring(pos+1);
				int len = val.length();
				// Quotes are removed only when the value is at least two characters and both ends
				// are double quotes, so "" becomes empty and a lone " stays.
				if((len >= 2) && (val.charAt(0) == '"') && (val.charAt(len-1) == '"'))
				{
					val = val.substring(1, len-1);
				}
					ban.setUserProperty(key, val);
				}
			}else
			{
				// Any other argument is an input file; a path that does not exist is still
				// registered, and only an existing path that is not a readable regular file is
				// rejected.
				File input = new File(arg);
				if(input.exists())
				{
					if(!input.isFile() || !input.canRead())
					{
						System.err.println("BanUseExample : input file error [" + arg + "]");
						return 2;
					}
				}
				// Inputs are numbered from 1 in command-line order. For example, a second input
				// b.txt gives object Input.2, example.input.2 with its absolute path and
				// data.input.2 with b.txt.
				ban.setIdObject("Input." + idFile, input);
				ban.setUserProperty("example.input." + idFile, input.getAbsolutePath());
				ban.setUserProperty("data.input." + idFile, arg);
				idFile++;
			}
		}
		return 0;
	}
	
	private static int Main(String[] args)
	{
		if(args.length< 1)
		{
			System.err.println("BanUseExample : syntax launch error");
			return 2;
		}
		File script = new File(args[0]);
		if(!script.exists() || !script.isFile() || !script.canRead())
		{
			System.err.println("BanUseExample : script file error");
			return 2;
		}
		BanEntry ban = null;
		try{
			ban = new BanEntry();
		}catch(BanLicenseException e)
		{
			System.err.println("BanUseExample : License exception\n[" + e.getMessage() + "]");
			return 5;
		}
		int result = readArgs(ban, args);
		if(result != 0)
		{
			return result;
		}
		
		try{
			
			// Runs synchronously; listing and pause happen only after execute returns without
			// throwing.
			ban.execute(script);
			
			try{
				Thread.sleep(250);
			}catch(InterruptedException e){}
			
			System.out.println("BanUseExample : No Error");
			}
			catch(BanProcessException e)
			{
				System.err.println("BanUseExample : process exception\n[" + e.getMessage() + "]");
				return 1;
			}
			catch ( Exception e) {
				System.err.println("BanUseExample : unknow exception\n[" + e.getMessage() + "]");
				return 3;
			} 
			catch ( java.lang.Error e) {
				System.err.println("BanUseExample : unknow error\n[" + e.getMessage() + "]");
				return 3;
				} 
		
		System.out.println("\nObjects");
		Iterator<String> iter = ban.listIdObject().iterator();
		while(iter.hasNext())
		{
			System.out.println("\t=> " + iter.next());
		}
		
		if(_pauseAtExit)
		{
			System.out.println("Waiting 1800 sec. for display possible LUM trace");
			try{
				// 30*60*1000 ms is 1800 s, as the message says.
				Thread.sleep(30*60*1000);
			}catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		return 0;
	}
	
	/**
	 * Point d'entrée JAVA
	 */
	public static void main(java.lang.String[] args)
	{
		int result = Main(args);
		// The JVM exit status is Main's return code.
		System.gc();
		System.exit(result);
	}
}
