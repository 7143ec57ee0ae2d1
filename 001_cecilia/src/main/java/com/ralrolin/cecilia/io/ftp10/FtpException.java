package com.ralrolin.cecilia.io.ftp10;

/**
 * class exception for FTP.
 */
public class FtpException extends Exception  {
	/**
     * constructor 
	 * @param messError : Exception message
	 */
	public FtpException(final String messError) {
		// The message alone is kept; no cause is chained.
		super(messError);
	}
}
