package com.ralrolin.cecilia.lib.distrib.peers;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.jxtautility.StackTracePrinter;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;

import java.io.IOException;
import java.text.MessageFormat;

import net.jxta.util.JxtaBiDiPipe;
import net.jxta.util.JxtaServerPipe;

/**
 * Server side: waits on the server pipe of the peer for the connections of clients and admins, and
 * hands each accepted bidirectional pipe to its own {@link BidiPipeServer}. It ends when the
 * server pipe is closed by {@link #closeConnection()}.
 */
public class ConnectionsListennerThread extends Thread {

	protected PeerServer _server;

	/**
	 * volatile because closeConnection sets it from another thread while run loops.
	 */
	protected volatile boolean _closing = false;

	public ConnectionsListennerThread(PeerServer server) {
		super("DISTRIB-SERVER-CONNECTIONS");
		// Daemon, so a thread still blocked in accept never keeps the JVM alive.
		setDaemon(true);
		_server = server;
	}

	public void run() {
		JxtaServerPipe serverPipe = _server.getServerPipe();
		if (serverPipe == null) {
			Loggeur.log(getClass(), Loggeur.ERROR, "No server pipe");
			return;
		}
		while (!_closing && !serverPipe.isClosed()) {
			try {
				JxtaBiDiPipe bipipe = serverPipe.accept();
				// accept may return null, for example on a timeout. The loop then checks the
				// closing flags again.
				if (bipipe != null) {
					new BidiPipeServer(bipipe, _server).start();
				}
			} catch (IOException e) {
				// Closing the pipe makes accept fail; that failure is the normal end, not an
				// error. Other failures are logged and the wait goes on.
				if (_closing || serverPipe.isClosed()) {
					break;
				}
				Loggeur.log(getClass(), Loggeur.ERROR, StackTracePrinter.getStackTrace(e));
			}
		}
		Loggeur.log(getClass(), Loggeur.INFO, ResJXTA.getString("NETWORK_PIPE_STOP_LISTENNING"));
	}

	/**
	 * Ferme le pipe serveur, ce qui termine l'attente des connexions.
	 */
	public void closeConnection() {
		// Set before closing, so run reads the exception thrown by accept as a shutdown.
		_closing = true;
		JxtaServerPipe serverPipe = _server.getServerPipe();
		if (serverPipe == null) {
			return;
		}
		String name = _server.getPeerName();
		Loggeur.log(getClass(), Loggeur.INFO, MessageFormat.format(ResJXTA.getString("NETWORK_PIPE_CLOSING"), name));
		try {
			serverPipe.close();
			Loggeur.log(getClass(), Loggeur.INFO, MessageFormat.format(ResJXTA.getString("NETWORK_PIPE_CLOSING_OK"), name));
		} catch (IOException e) {
			Loggeur.log(getClass(), Loggeur.ERROR, MessageFormat.format(ResJXTA.getString("NETWORK_PIPE_CLOSING_ERROR"), name));
		}
	}
}
