/*
 * Starts an external command as a child process, pumps the child's stderr and stdout into this
 * process's own streams and this process's stdin into the child, each copy on its own thread. It
 * then waits for the child to end, prints its exit code and exits the JVM with that same code.
 */
package com.ralrolin.cecilia.lib.distrib.test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BasicLauncher {

	public static void main(String[] args) {
        String cmds = "\"Z:\\Demo\\ShellExec32.exe\" \"D:\\Program Files\\Cecilia\\Cecilia-5.0.4-Beta1\\core\\tools\\aralia\\aralia2.exe\"";
        
		try {
	        
	        ProcessBuilder pBuilder = new ProcessBuilder(cmds);
	        Process process = pBuilder.start();
	        // forward every stream of the child process
	        createStreamThread(process.getErrorStream(), System.err); 
	        createStreamThread(process.getInputStream(), System.out);
	        createStreamThread(System.in, process.getOutputStream());
	        // Blocks until the child terminates; the copier threads are not joined, so waiting
	        // depends only on the child.
	        int result = process.waitFor();
	        System.err.println("Result : "+result);

	        // Exiting explicitly also ends the stdin copier, which may still be blocked reading
	        // System.in.
	        System.exit(result);
        } catch (Exception e) {
	        // A failure to start the child or an interrupted wait is printed, and main then
	        // returns normally.
	        e.printStackTrace();
		}
	}

	/**
	 * Copies the input stream to the output stream in a new thread, then closes both.
	 */
	private static Thread createStreamThread( final InputStream is,final  OutputStream os){

		Thread result = new Thread(new Runnable() {
			
			@Override
			public void run() {
				InputStream bis = is;
				OutputStream bos = null;
				// With a null output stream, the input is still read to its end and the data is
				// discarded.
				if(os!=null)
					bos = os;
				byte[] data = new byte[2048];
				int nbRead = 0;
				try {
					// read returns -1 at end of stream, which ends the loop; each pass moves at
					// most 2048 bytes and flushes at once, so the child's output shows up
					// promptly.
					while((nbRead = bis.read(data))>0){
						if(bos!=null){
							bos.write(data,0,nbRead);
							bos.flush();
						}
					}
					if(bos!=null){
						bos.flush();
					}
				} catch (IOException e) {
					System.err.println("During copy stream");
					e.printStackTrace();
				} finally {
					// Runs even after a copy error; closing the child's stdin tells the child that
					// no more input will come.
					if(bos!=null)
					try {
						bos.close();
					} catch (IOException e) {
						System.err.println("Close output stream");
						e.printStackTrace();
					}
					try {
						bis.close();
					} catch (IOException e) {
						System.err.println("Close input stream");
						e.printStackTrace();
					}					
				}				
			}
		});
		result.start();
		return result;
	}
}
