/*
 * Displays the application servers known to a client, backed by a shared InfoServersApp collection
 * whose list, stock-size and error-count events it receives. Each time the list changes, the model
 * also subscribes to every server's peer, so that status changes come back as well. Events that
 * carry a peer ID are mapped back to one row index, so only that row repaints. Column 3 is an
 * editable "use" checkbox whose value is written straight to the server entry. The model also
 * opens a modal details card for a server and asks for a red background for rows that are offline
 * or not authorized.
 */
package com.ralrolin.cecilia.lib.distrib.ihm;

import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServerApp;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServersApp;
import com.ralrolin.cecilia.lib.distrib.entityinfo.PeerChangeListener;
import com.ralrolin.cecilia.lib.distrib.entityinfo.RemoteServerChangeListener;
import com.ralrolin.cecilia.lib.distrib.peers.PeerJXTA;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Model de table pour la liste des servers "applicatifs" de ce client
 */
public class InfoServersAppTableModel extends UtilTableModel implements RemoteServerChangeListener, PeerChangeListener
{
    /**
     * Rows are the collection's indices; the model reads it live on every call and never copies
     * it.
     */
    protected InfoServersApp _serveurs;
    /**
     * Used only to turn request IDs into text relative to the local peer, in column 2 and in the
     * details card.
     */
    protected PeerJXTA _localJXTA;

    public InfoServersAppTableModel(InfoServersApp serveurs, PeerJXTA localJXTA)
    {
        _serveurs = serveurs;
        // Subscribing to the collection delivers serveurListChange, stockSizeChange and
        // engineErrorCountChange; dispose removes this subscription.
        _serveurs.addListener(this);
        _localJXTA = localJXTA;
    }

    public void dispose()
    {
        _serveurs.removeListener(this);
    }

    @Override
    public int getColumnCount()
    {
        return 4;
    }

    @Override
    public int getRowCount()
    {
        return _serveurs.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        InfoServerApp srv = _serveurs.get(rowIndex);
        if (srv == null)
        {
            // Column 3 is declared Boolean, so a null server yields FALSE there to keep the
            // checkbox renderer fed with a Boolean; other columns show "null".
            if (columnIndex == 3) return Boolean.FALSE;
            return "null";
        }

        switch (columnIndex)
        {
            case 0:
                return srv.getName();
            case 1:
                return srv.getStockSize();
            case 2:
                return Request.convertToUserFriendly(srv.getCurrentReqID(), _localJXTA);
            case 3:
                return srv.shouldBeUsed();

            default: return "err";
        }
    }


    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        // Only column 3 is editable, and its checkbox editor delivers a Boolean, which is why the
        // cast is made here.
        if (columnIndex == 3)
        {
            InfoServerApp srv = _serveurs.get(rowIndex);
            Boolean toBeUsed = (Boolean) aValue;
            srv.setToBeUSed(toBeUsed.booleanValue());
        }
    }


    @Override
    public String getColumnName(int column)
    {
        switch (column)
        {
            case 0:
                return ResJXTAIHM.getString(ResJXTAIHM.GLOBAL_SERVEUR);
            case 1:
                return ResJXTAIHM.getString(ResJXTAIHM.GLOBAL_STOCK_SIZE);
            case 2:
                return ResJXTAIHM.getString(ResJXTAIHM.GLOBAL_REQ);
            case 3:
                return ResJXTAIHM.getString(ResJXTAIHM.GLOBAL_USE);

            default: return "err";
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return Boolean.class;

            default: return String.class;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // Must agree with setValueAt, which only handles column 3.
        if (columnIndex == 3) return true;
        return false;
    }

    @Override
    public int getColumnSize(int col)
    {
        switch (col)
        {
            case 0:
                return 60;
            case 1:
                return 20;
            case 2:
                return 50;
            case 3:
                return 40;
            default:
                return 30;
        }
    }


    /**
     * Evenement : changement du nombre d'erreur pour ce moteur
     */
    public boolean engineErrorCountChange(String peerID, int oldCount, int newCount)
    {
        // The error count is not shown in a column, but the row is still repainted.
        updateServer(peerID);
        return true;
    }

    /**
     * Evenement : la liste des serveurs a changé
     */
    public void serveurListChange()
    {
        // Every server currently in the list is subscribed on each call, including servers already
        // subscribed by earlier calls, so new servers also report status changes.
        for (int i=0; i<_serveurs.size(); i++)
        {
            _serveurs.get(i).getPeerJXTA().addChangeListener(this);
        }
        fireTableDataChanged();
    }

    /**
     * Evenement : la taille du stock du serveur a changé
     */
    public void stockSizeChange(String peerID, int oldSize, int newSize)
    {
        updateServer(peerID);
    }

    /**
     * Evenement : le status du serveur a change
     */
    public void peerStatusChange(String serverID, int oldStatus, int newStatus, Reason reason)
    {
        updateServer(serverID);
    }

    private void updateServer(String serverID)
    {
        // An ID that no longer matches a listed server is ignored. Otherwise only that row
        // repaints: a server at index 2 gives fireTableRowsUpdated(2, 2).
        InfoServerApp server = _serveurs.getServer(serverID);
        if (server == null) return;
        int idx = _serveurs.getIndexOf(server);
        fireTableRowsUpdated(idx, idx);

    }

    /**
     * Affiche une carte avec les infos du serveur
     */
    public boolean displayDetails(InfoServerApp server, Window parent)
    {
        // Only JFrame and JDialog parents produce a card; any other Window leaves card null, which
        // the assert flags when assertions are enabled.
        BoxInfoServer card = null;

        if (parent instanceof JFrame)
        {
            card = new BoxInfoServer((JFrame) parent);
        }
        else if (parent instanceof JDialog)
        {
            card = new BoxInfoServer((JDialog) parent);
        }

        assert(card != null);
        // The card receives a snapshot of the server's fields at this moment and is not updated by
        // later events.
        card.version = server.getVersion();
        card.authorized = server.isAuthorized();
        card.cpufreq = server.getCpuFrequency();
        card.currentReq = Request.convertToUserFriendly(server.getCurrentReqID(), _localJXTA);
        card.desc = server.getUserDesc();
        card.engines = server.getAuthorizedEngines();
        card.hostname = server.getHostName();
        card.mem = server.getMemory();
        card.name = server.getName();
        card.online = server.isOnline();
        card.connected = server.isBound();
        card.peerID = server.getPeerID();
        card.stockSize = server.getStockSize();
        card.toBeUsed = server.shouldBeUsed();
        card.lastTimeInfo = server.getLastInfoTime();
        // The card is shown through doModal, and only after it returns is toBeUsed read back.
        card.doModal();

        // The returned value is the card's toBeUsed field as doModal left it; this method does not
        // write it to the server, so the caller must.
        return card.toBeUsed;
    }

    @Override
    public boolean mustBeHighlightedRed(int row)
    {
        // A null entry, an offline server or an unauthorized server is shown red; only a server
        // that is both online and authorized is left plain.
        InfoServerApp srv = _serveurs.get(row);
        if (srv == null) return true;
        if (srv.isOnline() && srv.isAuthorized()) return false;
        return true;
    }

}
