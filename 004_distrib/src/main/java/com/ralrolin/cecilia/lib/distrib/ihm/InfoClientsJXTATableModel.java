/*
 * Shows a list of peer info objects as four columns: name, an online flag, the peer ID string and
 * the version. The model subscribes as a change listener to every peer in the list it holds. Any
 * status change from any of them refreshes the whole table. setClients replaces the list by
 * unsubscribing from the old peers and subscribing to the new ones, so dispose must be called when
 * the table is dropped to remove the last subscriptions. The list is kept by reference, so row i
 * is always element i of the caller's list.
 */
package com.ralrolin.cecilia.lib.distrib.ihm;

import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.PeerChangeListener;
import com.ralrolin.cecilia.lib.distrib.peers.PeerJXTA;

import java.util.ArrayList;

/**
 * Modèle pour afficher la liste des clients sur les servers.
 */
public class InfoClientsJXTATableModel extends UtilTableModel implements PeerChangeListener
{

    /**
     * Rows map one-to-one to indices of this list; a null entry still counts as a row and renders
     * as "null".
     */
    private ArrayList<InfoPeerJXTA> _clients;

    public InfoClientsJXTATableModel(ArrayList<InfoPeerJXTA> clients, PeerJXTA localJXTA)
    {
        _clients = clients;
        // Subscribing here means a status change on any listed peer reaches peerStatusChange,
        // which repaints the table.
        for (InfoPeerJXTA peerJXTA : clients)
        {
            peerJXTA.addChangeListener(this);
        }
    }

    /**
     * Unregisters from the clients currently held; setClients unregisters the old ones itself.
     */
    public void dispose()
    {
        for (InfoPeerJXTA peerJXTA : _clients)
        {
            peerJXTA.removeChangeListener(this);
        }

    }

    /**
     * Change l'ensemble des clients à afficher
     * @param newClients
     */
    public void setClients(ArrayList<InfoPeerJXTA> newClients)
    {
        // The old clients are unregistered and the new ones registered as change listeners here, so
        // their status changes refresh the table.
        dispose();
        // Assigned after dispose so that dispose unsubscribes from the previous list and not from
        // the new one.
        _clients = newClients;
        for (InfoPeerJXTA peerJXTA : newClients)
        {
            peerJXTA.addChangeListener(this);
        }
        // The row count may have changed, so a full data-changed event is needed rather than a
        // per-row update.
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount()
    {
        // Must stay equal to the number of cases handled in getValueAt, getColumnName and
        // getColumnClass.
        return 4;
    }

    @Override
    public int getRowCount()
    {
        return _clients.size();
    }

    public InfoPeerJXTA getClient(int idx)
    {
        // An index out of range, such as -1 which JTable returns when no row is selected, yields
        // null instead of an exception.
        if (idx >= 0 && idx < _clients.size())
        {
            return _clients.get(idx);
        }
        return null;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Unlike getClient there is no bounds check, so an index at or past size() throws from
        // ArrayList.get.
        InfoPeerJXTA clt = _clients.get(rowIndex);
        if (clt == null)
        {
            return "null";
        }

        switch (columnIndex)
        {
            case 0:
                return clt.getName();
            case 1:
                // Only a status of exactly 1 counts as online; 0, 2 or any other value shows an
                // unticked box.
                if (clt.getStatus() == 1)
                {
                    return Boolean.TRUE;
                }
                else
                {
                    return Boolean.FALSE;
                }
            case 2:
                return clt.getPeerIDString();
            case 3:
                return clt.getVersion();

            default: return "err";
        }
    }


    @Override
    public String getColumnName(int column)
    {
        switch (column)
        {
            case 0:
                return ResJXTAIHM.getString(ResJXTAIHM.GLOBAL_CLIENT);
            case 1:
                return ResJXTAIHM.getString(ResJXTAIHM.GLOBAL_ONLINE);
            case 2:
                return ResJXTAIHM.getString(ResJXTAIHM.GLOBAL_CLIENT_ID);
            case 3:
                return ResJXTAIHM.getString(ResJXTAIHM.GLOBAL_VERSION);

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
                // Declaring Boolean lets the default JTable renderer draw column 1 as a checkbox.
                return Boolean.class;
            case 2:
                return String.class;
            case 3:
                return String.class;

            default: return String.class;
        }
    }


    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // Every cell is read-only, so the online checkbox cannot be toggled from the table.
        return false;
    }


    @Override
    public int getColumnSize(int col)
    {
        switch (col)
        {
            case 0:
                return 80;
            case 1:
                return 40;
            case 2:
                return 150;
            case 3:
                return 40;
            default:
                return 30;
        }
    }


    public void peerStatusChange(String peerID, int oldStatus, int newStatus, Reason reason)
    {
        // The peer ID is not mapped to a row here, so every status change repaints all rows.
        fireTableDataChanged();
    }
}
