/*
 * Runs a BAN script on a worker thread while the calling thread polls the engine's progress info
 * every 250 ms and shows it in a Swing progress bar, then prints the object ids on success.
 * Argument parsing and input registration come from the parent class's readArgs, so options behave
 * the same, and the script path is always args[0]. The worker stores its outcome in a field that
 * the main thread reads only after the polling loop sees the thread end. That outcome becomes the
 * exit code: 0 success, 1 process failure, 2 argument error, 3 unexpected throwable, 5 license
 * failure.
 */
package com.ralrolin.cecilia.lib.ban.examples;

import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanLicenseException;
import com.ralrolin.cecilia.lib.ban.BanProcessException;

import java.awt.FlowLayout;
import java.io.File;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

/**
 *
 * How to launch a BAN process and how to display its result
 * and progression (if script filter for progressBar logging activate)
 *
 * Syntax:
 * java -jar <BAN.jar> <BAN_Script> [options...] [InputFile...]
 *
 * Options:
 * -lang=<LanguageISO>      					Use language prefixe for LUM
 * -D<PropName> or -D<PropName=Value>			add a property for scripts
 * -launch=<LaunchFile> 						User define properties
 *
 * InputFile declare object named Input.1, Input.2, etc.
 *
 * Some options conflict on command line, last usage have precedence.
 *
 */
public class BanProgressUseExample extends BanUseExample
{
	/**
	 * Returns the exit code instead of exiting, so that main calls System.exit in one place.
	 */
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
		// Engine creation can fail on licensing; that maps to code 5 and nothing else runs.
		try{
			ban = new BanEntry();
		}catch(BanLicenseException e)
		{
			System.err.println("BanUseExample : License exception\n[" + e.getMessage() + "]");
			return 5;
		}
		// readArgs consumes args from index 1 on and writes properties and inputs into the engine,
		// so it must follow its creation; its code 2 is returned unchanged.
		int result = readArgs(ban, args);
		if(result != 0)
		{
			return result;
		}
		
		// Progression
		class ProgressFrame extends JFrame
		{
			JProgressBar _bar;
			ProgressFrame()
			{
				super("Suivi du process Ban");
				// The range 0..1000 matches the clamp applied to the polled value below.
				_bar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 1000);
				getRootPane().setLayout(new FlowLayout());
				getRootPane().add(_bar);
				pack();
				setLocationRelativeTo(null);
			}
		}
		ProgressFrame frm = new ProgressFrame();
		frm.setVisible(true);
		
		
		// BAN Process
		class BanExecute implements Runnable
		{
			BanEntry _ban;
			File _script;
			int _result;
			BanExecute(BanEntry lban, File lscript)
			{
				_ban = lban;
				_script = lscript;
				// Stays 0 unless one of the catch blocks in run sets it.
				_result = 0;
			}
			@Override
			public void run()
			{
				try{
					_ban.execute(_script);
					try{
						Thread.sleep(250);
					}catch(InterruptedException t){}
					System.out.println("BanUseExample : No Error");
					}
					catch(BanProcessException e)
					{
						System.err.println("BanUseExample : process exception\n[" + e.getMessage() + "]");
						_result = 1;
					}
					catch ( Exception e) {
						System.err.println("BanUseExample : unknow exception\n[" + e.getMessage() + "]");
						_result = 3;
					} 
					catch ( java.lang.Error e) {
						System.err.println("BanUseExample : unknow error\n[" + e.getMessage() + "]");
						_result = 3;
						} 
			}
			public int getResult()
			{
				return _result;
			}
		}
		
		BanExecute banExec = new BanExecute(ban, script);
		
		// The worker runs execute, while the current thread goes on to the polling loop.
		Thread banThread = new Thread(banExec, "BanExecute");
		
		// run
		banThread.start();
		
		try{
			// Each pass sleeps 250 ms before reading, so the bar trails the engine by up to that
			// interval.
			while(banThread.isAlive())
			{
					Thread.sleep(250);
					// The value is text in thousandths; null, empty or "-1" leaves the bar
					// unchanged. For example "1250" is clamped to 1000 and "-5" to 0.
					String progress = ban.getInfo("process.p1000");
					if(progress != null && progress.length()>0 && !progress.equals("-1"))
					{
						try{
						int current = Integer.parseInt(progress);
						if(current < 0)
						{
							current = 0;
						}else if(current > 1000)
						{
							current = 1000;
						}
						frm._bar.setValue(current);
						}catch(NumberFormatException nfe)
						{
							nfe.printStackTrace();
						}
					}
			}
			frm.setVisible(false);
		}catch(InterruptedException e)
		{
			e.printStackTrace();
		}
		// Read only after the worker has ended, so a failure code skips the object listing.
		if(banExec.getResult() != 0)
		{
			return banExec.getResult();
		}
		System.out.println("\nObjects");
		Iterator<String> iter = ban.listIdObject().iterator();
		while(iter.hasNext())
		{
			System.out.println("\t=> " + iter.next());
		}
		return 0;
	}
	
	/**
	 * Point d'entrée JAVA
	 */
	public static void main(java.lang.String[] args)
	{
		int result = Main(args);
		// System.exit also ends the Swing event thread, which the shown frame would otherwise keep
		// running.
		System.gc();
		System.exit(result);
	}
}
