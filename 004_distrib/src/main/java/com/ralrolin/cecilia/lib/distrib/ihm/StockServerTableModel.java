/*
 * Displays a server's request stock, one request per row: its short number, its state, its
 * priority, the name of the client that owns it (looked up in the server's client list) and its
 * short history. Rows are read live from the stock on every call. A row is drawn bold unless its
 * request has reached RESULT_SENT, and the number and client columns have a capped maximum width.
 */
package com.ralrolin.cecilia.lib.distrib.ihm;

import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoClientApp;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAServer;
import com.ralrolin.cecilia.lib.distrib.request.ReqState;
import com.ralrolin.cecilia.lib.distrib.request.Request;
import com.ralrolin.cecilia.lib.distrib.requestManagement.RequestStock;

/**
 * Permet l'affichage du stock de requete d'un serveur
 */
public class StockServerTableModel extends UtilTableModel
{
    private RequestStock _stock;
    /**
     * Despite its name, this holds the server; it is used only to reach the server's client list.
     */
    private CECILIAServer _client;

    public StockServerTableModel(CECILIAServer client, RequestStock stock)
    {
        _stock = stock;
        _client = client;
    }

    @Override
    public int getColumnCount()
    {
        return 5;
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
        InfoClientApp client;

        switch (columnIndex)
        {
            case 0:
                return req.getShortNumber();
            case 1:
                return req.getState();
            case 2:
                // Priority is converted to a String to match the other text columns.
                return String.valueOf(req.getPriority());
            case 3:
                // The request's client ID is looked up in the server's current client list; an
                // unknown ID shows "null".
                client = _client.getClientsApp().getClient(req.getClientID());
                if (client == null)
                {
                    return "null";
                }
                else
                {
                    return client.getName();
                }
            case 4:
                return req.getHisto().toStringShort();
            default: return "err";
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
                return ResJXTAIHM.getString(ResJXTAIHM.GLOBAL_PRIO);
            case 3:
                return ResJXTAIHM.getString(ResJXTAIHM.GLOBAL_CLIENT);
            case 4:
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
                return 40;
            case 1:
                return 80;
            case 2:
                return 40;
            case 3:
                return 60;
            case 4:
                return 150;
            default:
                return 30;
        }
    }

    @Override
    public int getColumnSizeMax(int col)
    {
        switch (col)
        {
            // Column 0 is capped at 40 and column 3 at 100; every other column uses the base class
            // limit. Column 0's preferred size is also 40, so its width is fixed.
            case 0: return 40;
            case 3: return 100;
            default: return super.getColumnSizeMax(col);
        }
    }

    @Override
    public boolean mustBeHighlightedBold(int row)
    {
        Request req = _stock.get(row);
        // A null entry is treated as unfinished and drawn bold.
        if (req == null)  return true;
        // Only requests in RESULT_SENT are drawn plain; every other state is bold.
        if (req.getState() == ReqState.RESULT_SENT) return false;
        return true;
    }

}
