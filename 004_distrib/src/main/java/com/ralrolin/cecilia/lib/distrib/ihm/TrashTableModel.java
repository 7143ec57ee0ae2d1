/*
 * Shows the contents of a RequestTrash as a four-column Swing table: request short number, state,
 * remote peer name and short history. The constructor registers the model as a trash listener, and
 * each trashChange callback refreshes the whole table, so dispose must be called to stop the trash
 * from holding on to the model. Every row lookup goes through convertIndex, so that once the trash
 * is full, row 0 is the slot at the trash's next write index. Rows whose request is missing or not
 * yet finished are drawn bold, and displayHisto opens a request's full history in a dialog.
 */
package com.ralrolin.cecilia.lib.distrib.ihm;

import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerApp;
import com.ralrolin.cecilia.lib.distrib.peers.AppPeer;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAServer;
import com.ralrolin.cecilia.lib.distrib.peers.PeerJXTA;
import com.ralrolin.cecilia.lib.distrib.request.ReqState;
import com.ralrolin.cecilia.lib.distrib.request.Request;
import com.ralrolin.cecilia.lib.distrib.requestManagement.RequestTrash;
import com.ralrolin.cecilia.lib.distrib.requestManagement.TrashListenner;

import java.awt.Component;
import java.awt.Dimension;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TrashTableModel extends UtilTableModel implements TrashListenner, ReqHistoryDisplayer {
   private RequestTrash _trash;
   private AppPeer _appPeer;

   public TrashTableModel(RequestTrash trash, AppPeer appPeer) {
      this._trash = trash;
      this._appPeer = appPeer;
      // Registration happens at construction; dispose undoes it, and until then the trash keeps a
      // reference to this model.
      this._trash.addListenner(this);
   }

   public void dispose() {
      this._trash.removeListenner(this);
   }

   /**
    * Must stay in step with the four cases handled in getValueAt, getColumnName and getColumnSize.
    */
   public int getColumnCount() {
      return 4;
   }

   public boolean isCellEditable(int rowIndex, int columnIndex) {
      // Only the history column is editable.
      return columnIndex == 3;
   }

   public int getRowCount() {
      // The row count comes from the trash's size, while the row-to-slot mapping uses
      // getCurrentSize and getMaxSize.
      return this._trash.size();
   }

   public Object getValueAt(int rowIndex, int columnIndex) {
      // The table row is translated to a trash slot before the lookup; an empty slot is shown as
      // the text "null".
      Request req = this._trash.get(this.convertIndex(rowIndex));
      if (req == null) {
         return "null";
      } else {
         switch(columnIndex) {
         case 0:
            return req.getShortNumber();
         case 1:
            return req.getState();
         case 2:
            InfoPeerApp server;
            String RemoteID;
            // The remote side depends on the local role: a client peer shows the request's server,
            // and any other peer shows its client.
            if (this._appPeer instanceof CECILIAClient) {
               RemoteID = req.getServerID();
            } else {
               RemoteID = req.getClientID();
            }

            // The ID is resolved through the peer's list of known remote applications; an ID
            // missing from that list is shown as "N/A".
            server = this._appPeer.getRemoteAppList().getRemoteInfoPeerApp(RemoteID);
            if (server == null) {
               return "N/A";
            }

            return server.getName();
         case 3:
            return req.getHisto().toStringShort();
         default:
            return "err";
         }
      }
   }

   // Once the trash is full it behaves as a ring buffer: the oldest entry sits at the next write index.
   private int convertIndex(int rowIndex) {
      int rowToTake;
      // While the trash is not full, table rows and slots are the same.
      if (this._trash.getCurrentSize() < this._trash.getMaxSize()) {
         rowToTake = rowIndex;
      } else {
         int max = this._trash.getMaxSize();
         int next = this._trash.getNextIndex();
         // Example: with max 10 and next 3, rows 0 to 6 map to slots 3 to 9, and rows 7 to 9 wrap
         // to slots 0 to 2.
         if (rowIndex < max - next) {
            rowToTake = next + rowIndex;
         } else {
            rowToTake = rowIndex - (max - next);
         }
      }

      return rowToTake;
   }

   public Request getRequest(int tableRow) {
      return this._trash.get(this.convertIndex(tableRow));
   }

   public String getColumnName(int column) {
      switch(column) {
      case 0:
         return ResJXTAIHM.getString("GLOBAL_REQ");
      case 1:
         return ResJXTAIHM.getString("GLOBAL_STATE");
      case 2:
         // The header names the client for a CECILIAServer and the server for any other peer.
         return this._appPeer instanceof CECILIAServer ? ResJXTAIHM.getString("GLOBAL_CLIENT") : ResJXTAIHM.getString("GLOBAL_SERVEUR");
      case 3:
         return ResJXTAIHM.getString("GLOBAL_HISTO");
      default:
         return "err";
      }
   }

   /**
    * Preferred widths in pixels, applied by resizeCols; unknown columns get 30.
    */
   public int getColumnSize(int column) {
      switch(column) {
      case 0:
         return 60;
      case 1:
         return 120;
      case 2:
         return 120;
      case 3:
         return 60;
      default:
         return 30;
      }
   }

   public int getColumnSizeMax(int col) {
      return super.getColumnSizeMax(col);
   }

   public void trashChange() {
      // The trash does not say which entry changed, so every row is refreshed.
      this.fireTableDataChanged();
   }

   /**
    * A missing request is bold, FINISHED_SUCCESFULY and RESULT_SENT are drawn normally, and every
    * other state is bold.
    */
   public boolean mustBeHighlightedBold(int row) {
      Request req = this.getRequest(row);
      if (req == null) {
         return true;
      } else if (req.getState() == ReqState.FINISHED_SUCCESFULY) {
         return false;
      } else {
         return req.getState() == ReqState.RESULT_SENT ? false : true;
      }
   }

   public void displayHisto(Component parent, int row, PeerJXTA localPeer) {
      // A row of -1 means nothing is selected, which is what JTable returns in that case, and
      // nothing is shown.
      if (row != -1) {
         Request req = this.getRequest(row);
         if (req == null) {
            return;
         }

         String msg = req.getHistoString(localPeer);
         // Counts the lines and the longest line; StringTokenizer skips empty lines, so blank
         // lines do not add to the height.
         StringTokenizer st = new StringTokenizer(msg, "\n", false);
         int width = 0;
         int height;
         for(height = 0; st.hasMoreTokens(); ++height) {
            width = Math.max(st.nextToken().length(), width);
         }

         // A history of up to 12 lines of at most 120 characters goes in a plain message dialog;
         // anything larger goes in a read-only, non-wrapping text area inside a 500 by 300 scroll
         // pane.
         if (width <= 120 && height <= 12) {
            JOptionPane.showMessageDialog(parent, msg);
         } else {
            JTextArea ctrlMess = new JTextArea();
            ctrlMess.setLineWrap(false);
            ctrlMess.setWrapStyleWord(false);
            ctrlMess.setEditable(false);
            ctrlMess.setTabSize(4);
            ctrlMess.setText(msg);
            JScrollPane scrMess = new JScrollPane(ctrlMess);
            scrMess.setPreferredSize(new Dimension(500, 300));
            JOptionPane.showMessageDialog(parent, scrMess);
         }
      }

   }
}
