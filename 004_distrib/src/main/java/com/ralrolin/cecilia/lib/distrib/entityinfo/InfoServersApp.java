/*
 * Keeps the list of known remote servers, forwards their change events to registered listeners and
 * picks a server for the next job. addServer, removeServer and clear each end by notifying
 * listeners. getNextOnlineServer prefers an idle server and otherwise rotates through the list
 * with the shared _index cursor. setOfLineServersOlderThan ages the network error counts that this
 * choice reads. Mutating and selection methods lock this object, and iterator hands out a snapshot
 * copy.
 */
package com.ralrolin.cecilia.lib.distrib.entityinfo;

import com.ralrolin.cecilia.lib.distrib.log.Loggeur;

import java.util.ArrayList;
import java.util.Iterator;

public class InfoServersApp implements InfoAppList, RemoteServerChangeListener
{
	private ArrayList<RemoteServerChangeListener> _listeners;
	/**
	 * Round-robin cursor shared by all selections; after removals it can point past the end, which
	 * the selection code handles by restarting at 0.
	 */
	protected int _index = 0;
	protected ArrayList<InfoServerApp> _serversApp = new ArrayList<InfoServerApp>();

	public InfoServersApp()
	{
		_listeners = new ArrayList<RemoteServerChangeListener>();
	}

	public synchronized void addServer(InfoServerApp s)
	{
		// Servers are keyed by peer ID, so adding one whose ID is already listed replaces the old
		// entry rather than duplicating it.
		InfoServerApp oldServer = getServer(s.getPeerID());
		if (oldServer != null)
			_serversApp.remove(oldServer);
		_serversApp.add(s);
		s.addChangeListener(this);
		serveurListChange();
	}

	public synchronized void removeServer(InfoServerApp s)
	{
		if (s == null)
			return;
		_serversApp.remove(s);
		s.removeChangeListener(this);
		serveurListChange();
	}

	public synchronized void clear()
	{
		_serversApp.clear();
		serveurListChange();
	}

	public int size()
	{
		return _serversApp.size();
	}

	@Override
  public InfoServerApp get(int index)
	{
		// Returns null rather than throwing for an index outside 0..size()-1, e.g. get(3) on a
		// two-server list.
		try
		{
			return _serversApp.get(index);
		}
		catch (IndexOutOfBoundsException e)
		{
			return null;
		}
	}

	public int getIndexOf(InfoServerApp peer)
	{
		return _serversApp.indexOf(peer);
	}

	@Override
  public InfoPeerApp getRemoteInfoPeerApp(String peerID)
	{
		return getServer(peerID);
	}

	public synchronized int getNumberOfOKServer()
	{
		Iterator<InfoServerApp> it = _serversApp.iterator();
		int i = 0;
		while (it.hasNext())
		{
			InfoServerApp serveur = it.next();
			if (serveur.canBeUsedForComputation())
			{
				i++;
			}
		}
		return i;
	}

	/**
	 * The copy is taken under the lock, so callers can keep iterating while servers are added or
	 * removed elsewhere.
	 */
	@Override
  public synchronized Iterator<InfoServerApp> iterator()
	{
		return new ArrayList<InfoServerApp>(_serversApp).iterator();
	}

	public synchronized InfoServerApp getServer(String peerID)
	{
		InfoServerApp serverApp;
		for (Iterator iterator = _serversApp.iterator(); iterator.hasNext();)
		{
			serverApp = (InfoServerApp) iterator.next();
			if (serverApp.getPeerID().equals(peerID))
				return serverApp;
		}
		return null;
	}

	public synchronized InfoServerApp getNextOnlineServer(int algorithm, String engine)
	{
		return getNextOnlineServer(algorithm, engine, 0, false);
	}

	/**
	 * loopsDone counts servers the rotation has already rejected, so this recurses at most size()
	 * times before giving up with null.
	 */
	private synchronized InfoServerApp getNextOnlineServer(int algorithm, String engine, int loopsDone, boolean allowNetError)
	{
		if (_serversApp.size() == 0)
		{
			return null;
		}

		// at most one full pass over the servers
		if (loopsDone >= _serversApp.size())
			return null;

		InfoServerApp serveur;
		// First choice is the first server in list order with an empty stock that can run the
		// engine, whatever its network errors, and _index is not moved.
		for (Iterator iterator = _serversApp.iterator(); iterator.hasNext();)
		{
			serveur = (InfoServerApp) iterator.next();
			if (serveur.getStockSize() == 0)
			{
				if (serveur.canBeUsedForComputation(engine))
					return serveur;
			}
		}

		// Si le réseau est plein d'erreur on autorise d'avoir des erreurs réseau
		if (loopsDone == 0)
		{
			// Only on the first call: if no server that can run the engine has zero network
			// errors, errors are tolerated for the whole selection, so a network where every
			// server has errors still yields one.
			boolean alLeastOneOK = false;
			for (Iterator it = _serversApp.iterator(); it.hasNext();)
			{
				serveur = (InfoServerApp) it.next();
				if (serveur.canBeUsedForComputation(engine) && serveur.getPeerJXTA().getNetworkErrorCount() == 0)
				{
					{
						alLeastOneOK = true;
						break;
					}
				}
			}
			if (!alLeastOneOK)
			{
				allowNetError = true;
			}
		}

		// Round robin serveur
		serveur = null;
		// An index left past the end lands in the catch, which resets the cursor to 0 and returns
		// server 0 only if it can run the engine, without trying the others.
		try
		{
			serveur = _serversApp.get(_index);
		}
		catch (Exception e)
		{
			if (_serversApp.size() > 0)
				serveur = _serversApp.get(0);
			_index = 0;
			if (serveur != null && serveur.canBeUsedForComputation(engine))
			{
				return serveur;
			}
			else
			{
				return null;
			}
		}

		// Wrap-around: with 3 servers and _index 2, server 2 is taken and _index becomes 0.
		if (_index < _serversApp.size() - 1)
			_index++;
		else
			_index = 0;

		// A server that can run the engine but has errors while they are not allowed is skipped,
		// and the next one in rotation is tried.
		if (serveur != null && serveur.canBeUsedForComputation(engine))
		{

			if (serveur.getPeerJXTA().getNetworkErrorCount() == 0 || allowNetError)
			{
				return serveur;
			}
			else
			{
				return getNextOnlineServer(algorithm, engine, loopsDone + 1, allowNetError);
			}
		}
		return getNextOnlineServer(algorithm, engine, loopsDone + 1, allowNetError);
	}

	/**
	 * A server whose last info is older than time gains one network error, and once its count is 2
	 * or more a further miss sets it NOTONLINE, so counts go 0, 1, 2, then offline on the third
	 * consecutive miss. A server heard from at or after time is reset to 0.
	 */
	public void setOfLineServersOlderThan(long time)
	{
		Iterator<InfoServerApp> it = iterator();
		while (it.hasNext())
		{
			InfoServerApp remote = it.next();
			InfoPeerJXTA peerRemote = remote.getPeerJXTA();
			int peerNetworkError = peerRemote.getNetworkErrorCount();

			if (remote.getLastInfoTime() < time)
			{
				// le serveur n'a pas répondu depuis trop longtemps
				// alors le serveur est probablement offline
				Loggeur.log(getClass(), Loggeur.WARNING, remote.getName() + "didn't replyed");
				if (peerNetworkError >= 2)
					peerRemote.setStatus(PeerChangeListener.NOTONLINE, PeerChangeListener.Reason.BECAUSE_OF_LACK_OF_INFO_REPONSE);
				else
					peerRemote.setNetworkErrorCount(peerNetworkError + 1);
			}
			else
			{
				peerRemote.setNetworkErrorCount(0);
			}
		}
	}

	@Override
  public synchronized String toString()
	{
		StringBuffer sb = new StringBuffer();
		for (InfoServerApp serveurApp : _serversApp)
		{
			sb.append(serveurApp.toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	// //////////////////////////////////////////////////////
	// Gestion des listeners
	// //////////////////////////////////////////////////////
	public void addListener(RemoteServerChangeListener listener)
	{
		// Duplicates are ignored, so a listener added twice is notified once.
		if (!_listeners.contains(listener))
			_listeners.add(listener);
	}

	public void removeListener(RemoteServerChangeListener listener)
	{
		_listeners.remove(listener);
	}

	@Override
  public void serveurListChange()
	{
		for (RemoteServerChangeListener listener : _listeners)
		{
			listener.serveurListChange();
		}
	}

	/**
	 * The listeners' return values are ignored and the answer is always true.
	 */
	@Override
  public boolean engineErrorCountChange(String peerID, int oldCount, int newCount)
	{
		for (RemoteServerChangeListener listener : _listeners)
		{
			listener.engineErrorCountChange(peerID, oldCount, newCount);
		}
		return true;
	}

	@Override
  public void stockSizeChange(String peerID, int oldSize, int newSize)
	{
		for (RemoteServerChangeListener listener : _listeners)
		{
			listener.stockSizeChange(peerID, oldSize, newSize);
		}
	}

}
