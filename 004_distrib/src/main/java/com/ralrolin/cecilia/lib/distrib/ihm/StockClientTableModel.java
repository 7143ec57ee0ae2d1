/*
 * Displays a client's request stock, one request per row: its short number, its state, the name of
 * the server it is on (looked up in the client's server list) and its short history. Rows are read
 * live from the stock on every call. As a ReqHistoryDisplayer, it shows the full history of a row
 * in a popup. The popup is a plain message dialog for short text and a fixed-size scrollable text
 * area when the text is long or has many lines.
 */
package com.ralrolin.cecilia.lib.distrib.ihm;

import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServerApp;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;
import com.ralrolin.cecilia.lib.distrib.peers.PeerJXTA;
import com.ralrolin.cecilia.lib.distrib.request.Request;
import com.ralrolin.cecilia.lib.distrib.requestManagement.RequestStock;

import java.awt.Component;
import java.awt.Dimension;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Permet l'affichage/démonstration du stock de requete d'un client
 */
public class StockClientTableModel extends UtilTableModel implements ReqHistoryDisplayer
{
    /**
     * The stock is read on every call, so row indices follow its current content.
     */
    private RequestStock _stock;
    /**
     * Used only to reach the client's server list when turning a request's server ID into a name.
     */
    private CECILIAClient _client;

    public StockClientTableModel(CECILIAClient client, RequestStock stock)
    {
        _stock = stock;
        _client = client;
    }

    @Override
    public int getColumnCount()
    {
        return 4;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        if (columnIndex == 3) return true;
        return false;
    }


    @Override
    public int getRowCount()
    {
        return _stock.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Request req = _stock.get(rowIndex);
        if (req == null) return "null";
        InfoServerApp server;

        switch (columnIndex)
        {
            case 0:
                return req.getShortNumber();
            case 1:
                return req.getState();
            case 2:
                // The request's server ID is looked up in the client's current server list; an
                // unknown ID shows "null".
                server = _client.getServersApp().getServer(req.getServerID());
                if (server == null)
                {
                    return "null";
                }
                else
                {
                    return server.getName();
                }
            case 3:
                // Column 3 shows the short form of the history; displayHisto shows the full text.
                return req.getHisto().toStringShort();

            default:
                return "err";
        }
    }


    @Override
    public String getColumnName(int column)
    {
        switch (column)
        {
            case 0:
                return ResJXTAIHM.getString(ResJXTAIHM.GLOBAL_REQ);
            case 1:
                return ResJXTAIHM.getString(ResJXTAIHM.GLOBAL_STATE);
            case 2:
                return ResJXTAIHM.getString(ResJXTAIHM.GLOBAL_SERVEUR);
            case 3:
                return ResJXTAIHM.getString(ResJXTAIHM.GLOBAL_HISTO);

            default: return "err";
        }
    }

    @Override
    public int getColumnSize(int column)
    {
        switch (column)
        {
            case 0:
                return 100;
            case 1:
                return 100;
            case 2:
                return 100;
            case 3:
                return 80;
            default:
                return 30;
        }
    }

    @Override
    public int getColumnSizeMax(int col)
    {
        // Delegates to the base class limit for every column.
        return super.getColumnSizeMax(col);
    }

    @Override
    public boolean mustBeHighlightedBold(int row)
    {
        // Client rows are never bold; red highlighting comes from the base class.
        return false;
    }

    public void displayHisto(Component parent, int row, PeerJXTA localPeer)
    {
        // -1 is what JTable reports when no row is selected, so that case returns without showing
        // anything.
        if (row == -1) return;
        Request req = _stock.get(row);
        if (req == null) return;

        String msg = req.getHistoString(localPeer);
        // StringTokenizer does not return empty tokens, so blank lines count toward neither width
        // nor height.
        StringTokenizer st = new StringTokenizer(msg, "\n", false);
        int width = 0;
        int height = 0;
        while (st.hasMoreTokens())
        {
            // Width is the length in characters of the longest line, and height is the number of
            // non-empty lines.
            width = Math.max(st.nextToken().length(), width);
            height++;
        }


        // Example: 10 lines with the longest at 80 characters gives a plain dialog, while 13
        // lines, or a single line of 121 characters, gives the scrollable area.
        if (width <= 120 && height <= 12)
        {
            JOptionPane.showMessageDialog(parent, msg);
        }
        else
        {
            JTextArea ctrlMess = new JTextArea();
            // Wrapping is off, so long lines scroll sideways and keep their layout; tabs are drawn
            // four columns wide.
            ctrlMess.setLineWrap(false);
            ctrlMess.setWrapStyleWord(false);
            ctrlMess.setEditable(false);
            ctrlMess.setTabSize(4);
            ctrlMess.setText(msg);

            JScrollPane scrMess = new JScrollPane(ctrlMess);
            // The preferred size fixes the popup at 500 by 300 pixels however long the text is,
            // and the scroll pane handles the rest.
            scrMess.setPreferredSize(new Dimension(500, 300));

            JOptionPane.showMessageDialog(parent, scrMess);
        }
    }

}
