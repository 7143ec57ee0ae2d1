package com.ralrolin.cecilia.lib.distrib.jxtautility;

/**
 * This class contains several definition that can be used all over the API, and
 * that are not directly specified in the ResJXTA class...
 */


public class Ressources {
	
	//MEssages
	/**
	 * The maximum size of a sent messages
	 */
	public static final int MAXMSGSIZE = 3*21000;
	
	/**
	 * The xml first version of messages was not very compact. Now the message
	 * is zipped at a minimal size. But since we use a zip method that is not
	 * efficient on small data, the size is big enough to allow messages to be
	 * shared correctly.
	 */
	public static final int ZIPLIMIT = 6*21000;
	
	/**
	 * Time the peer wait between tow message trials. <br>
	 * - The time between the check of a sender queue. <br>
	 * - The time between the check of resolvable clients list. 
	 */
	public static final int TIMEBETWEENMESSAGE = 100 ;

	
	/**
	 *	The code send files corresponding to the jobs it calculates every x ms...
	 */
	public static final int TIMEBETWEENDISTRIBUTION = 1000;
	
	/**
	 * The way client and server keep alive is :
	 * 
	 * The client send regularly send request report (that it wants to connect
	 * the server) and the server replies. <br>
	 * If the server does not answer after this time the server considers itself
	 * disconnected...
	 */
	public static final int CONNECTIONTIMEOUT = 60 * 1000;

	/**
	 * The time the system wait between shall write the relay file on disk.
	 * This file contains the list of the uris of the server the main server
	 * is connected to...
	 */
	public static final int TIMEBETWEEN_RELAYFILE_SAVE = 5 * 60 * 1000;
	// 5 minutes...
	
	/**
	 * The time between two computations performed on the server. This time is
	 * used when client are waiting for result to be completed in order to ask
	 * again until no computation is pending anymore...
	 */
	public static final long TIMEBETWEENCOMPUTATION = 50;
	
	/**
	 * When waiting  for last file to be sent to server after all request are
	 * completed, wait at least X time and then start distribution to servers
	 * (otherwise, no more file can be sent...)
	 */
	public static final int TIMETOWAITLASTFILE = 6000;

	/**
	 * Time between saving cache files on local hard drive from memory. The aim
	 * is not to use storage but more RAM for speed...
	 * 
	 */
	public final static int TIME_FOR_COPY_FROM_MEM_TO_DISK = 10 * 60 * 1000;
	
	/**
	 * When waiting for the last server's response... time of validity of the
	 * waiting are reseted when receiving a server message. If no server
	 * response appears within this timeout, consider no response from server
	 * app...
	 */
	public static final int TIMETOWAITRESPONSE = 6000;

	/**
	 * When a tunnel is open from the relay point to a server, the server first
	 * attempts to connect to the main server. On it fails for this maximum
	 * number, it send an error notification to the relay point. That peer then
	 * removes the tunnel to the server. A message is considered as "a network
	 * error" since it has performed all possible trials to send the message &
	 * get the confirmation. 
	 */
	public static final int MAXNETWORKERRORBEFOREDISCONNECT = 2;

	/**
	 * When a server throws too many exceptions, i's disconnect itself'...
	 */
	public static final int MAXENGINEERROR = Integer.MAX_VALUE;

	/**
	 * When an application is exhausted, it means that some process are lost....
	 * This is the number of time we decrease.
	 */
	public static final int MAXMEMORYEXHAUSTED = 5;

	/**
	 * when a request has generated too many errors on several servers, an error
	 * message is sent back to the app on the client that sent the request...
	 * This is the number of error before reporting the error on the app, and
	 * not re-distributing the job to other servers.
	 */
	public static final int MAXERRORGENERATEDBYREQUEST = 3;

	/**
	 * if a server is deconnected state, for this time, client try to reconnect
	 * them goes back to ? state, until the client can discover the server ...
	 */
	public static final int NUBEROFREQTOREDISTRIBUTE = 1;

	/**
	 * When waiting for new servers to be connected, do not waist CPU...
	 */
	public static final int TIME_WAIT_FOR_CONNECTION = 2*3000;

	/**
	 * the peer waiting for a connection on a apipe must not wait forever,
	 * otherwise the whole system is blocked...
	 */
	public static final int TIMEOUT_ON_PIPE = 30*1000;

	/**
	 * The time used to wait before waying for thread to stop on shutdown. 
	 */
	public static final long MAX_TIME_TO_WAY_FOR_SHUTDOWN = 5000;

	//-------------Messages
	public static final String INFOELEMENT = "INFO";
	/**
	 * Element and field names in messages; senders and receivers must use the same strings.
	 */
	public static final String FILEELEMENT = "FILE";
	public static final String STATERESPONSEELEMENT = "STATRESPONSE";
	public static final String ERRORELEMENT = "ERROR";

	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String VERSION = "VERSION";
	public static final String PERFORMANCE = "PERFORMANCE";

	public static final String PEERTYPE = "PEERTYPE";
	/**
	 * Compared against InfoPeerJXTA.getType() to select the peers that get a pipe search.
	 */
	public static final String PEERTYPESERVER = "SERVER";
	public static final String PEERTYPECLIENT = "CLIENT";
	public static final String PEERTYPERDV = "RDV";
	public static final String PEERTYPEWATCHER = "WATCHER";
	public static final String PEERTYPEADMIN = "ADMIN";

	public static final String HOSTNAME = "HOSTNAME";

	public static final String APPTYPES = "APPTYPES";

	public static final String MSGTYPE = "MESSAGETYPE";
	public static final String MSGTYPE_FILETRANSFERT = "FILETRANSFERT";
	public static final String MSGTYPE_CECILIAREQUEST = "CECILIAREQUEST";
	public static final String MSGTYPE_CECILIARESPONSE = "CECILIARESPONSE";
	public static final String MSGTYPE_ADMINISTRATION = "ADMINISTRATION";
	public static final String MSGTYPE_ISSUE = "ISSUE";
	public static final String MSGTYPE_REQUESTSTATUS = "REQSTATE";
	public static final String MSGTYPE_ERROR = "ERROR";

	// The name of the fields
	// Used for Engine

	// dedbicated to every file and or request and or client
	public static final String UID = "UID";
	// Filed to client .....
	public static final String CLIENTID = "CLIENTID";
	/**
	 * Description key in a server's pipe advertisement holding its peer ID string, read back by
	 * NetworkUtility.
	 */
	public static final String SERVERID = "SERVERID";

	public static final String FILENAME = "FILENAME";
	public static final String PARTNUMBER = "PARTNUMBER";
	public static final String NUMBEROFPARTS = "NUMBEROFPARTS";
	public static final String FILEFORMAT = "FILEFORMAT";
	public static final String ZIPPED = "ZIPPED";
	public static final String NOTZIPPED = "NOTZIPPED";

	// Dedicated to request
	public static final String ENGINE = "ENGINE";
	public static final String ENGINEOPTIONS = "ENGINEOPTIONS";
	public static final String NEEDEDFILE = "NEEDEDFILE";
	public static final String RESULTFILE = "RESULTFILE";

	public static final String COMMAND = "COMMAND";
	public static final String STATUS = "STATUS";
	public static final String REQINFO = "REQINFO";
	public static final String ERRORS = "ERRORS";

	// Engines
	public static final String ENGINEARALIA = "ARALIA";
	public static final String ENGINEARALIA4 = "ARALIA4";
	public static final String ENGINECECILIABDD = "CECILIABDD";
	public static final String ENGINEBAN_INTERNAL = "iBAN";
	public static final String ENGINEBAN_EXTERNAL = "BAN";
	public static final String ENGINEFILESIZE = "TESTFILE";
	public static final String ENGINEFREE = "ENGINEFREE";
	
	
		
	public static final String MSGADMIN_TYPEOFADMIN = "ADMINTYPE";
	public static final String SENDERID = "SENDERID";
	public static final String PRIO = "PRIO";

	public static final String NEWENGINES = "NEWENGINES";
	public static final String AVAILABLEENGINE = "AVAILABLEENGINE";

	public static final String MEMORY = "MEMORY";
	public static final String CPU = "CPU";
	public static final String FREEMEMORY = "FREEMEMORY";
	public static final String STOCKSIZE = "STOCKSIZE";
	public static final String CURRENTREQUEST = "CURRENTREQUEST";
	public static final String SHUTINGDOWN = "SHUTINGDOWN";
	public static final String AUTHORIZEDENGINES = "AUTHORIZEDENGINES";
}
