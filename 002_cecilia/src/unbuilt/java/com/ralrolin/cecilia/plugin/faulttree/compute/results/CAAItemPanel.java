/*
 * Shows a tree of CAA items in a tree-table, with two tabs of order tables and an MCS table below.
 * Selecting a tree row sends that item's MCS to the MCS table and the item's parent to the
 * attribute-order tab. Filter changes made in the MCS table reach changeTable, which updates the
 * filtered order tab and remembers the filter for later exports. Print, preview and file export
 * each build an ExportCAA from the same shared fields, so setExportUtilities must be called before
 * any of them. A registered checkbox makes every view redraw its probabilities.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpBookUtility;
import com.ralrolin.cecilia.core.cecilia.export.JChooserFileUtility;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.cecilia.pref.PrintPreviewPrefsDlg;
import com.ralrolin.cecilia.core.cecilia.print.ListProcessorJavaInteractive;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.PlugModel;
import com.ralrolin.cecilia.core.plugin.PlugPanelExtend;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.pluginmanager.ExtendedPlugable;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.JTableTransfertHandler;
import com.ralrolin.cecilia.core.swing.tree.TreeTable;
import com.ralrolin.cecilia.dbobj.wrap.PageableThread;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;
import com.ralrolin.cecilia.lib.util.io.FileUtility;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanResult;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.CAAItem;
import com.ralrolin.cecilia.plugin.faulttree.compute.CAASelector;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResIcoCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.export.ExportCAA;
import com.ralrolin.cecilia.plugin.faulttree.compute.pref.PrintExportMCS;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class CAAItemPanel extends JPanel 
      implements PlugPanelExtend, MCSTablePanel.MCSFilterListener, PlugModel, ChangeListener
{
   /**
    * One logger for the whole package, named after the package rather than the class.
    */
   private static Logger _LOG = Logger.getLogger(CAAItemPanel.class.getPackage().getName());

   /**
    * Both property keys are read with Boolean.getBoolean, which is true only when the system
    * property exists and equals "true", ignoring case.
    */
   private static final String   PROP_COMPUTE_CAA_WITHOUT_PROBABILITY = "cecilia.ft.compute.CAAWithoutProbability";
   private static final String   PROP_COMPUTE_CAA_WITH_LIMITED        = "cecilia.ft.compute.CAAWithLimited";
 
   CAAItem                       _rootItem;
   CAASelector                   _caaSelector;
   BooleanResult                 _originResult;
   ArborRenderer                 _renderer;
   boolean                       _withProbability;
   boolean                       _withCAAProbability;               // Le calcul des probabilités est effectué
   
   
   Plugable                      _plugable;
   InfoDatum                     _idatum;                           // Pour exporter le model dans le report book
   ParamComputeMCS               _parameters;                       // Propriete des calculs (export)
   
   CAATreeModel                  _caaModel;
   CAATreeTable                  _caaTree;
   MCSTablePanel                 _mcsPanel;
   
   MCSOrdersWithFilterTableModel _mcsOrderModel;
   MCSOrdersTableModel           _attrOrderModel;
   
   /**
    * Stays null until the MCS panel reports a filter through changeTable; exports and pageables
    * receive whatever value it holds at that moment.
    */
   MCSFilter                     _currentFilter;
   
   public CAAItemPanel(CAAItem rootItem, CAASelector caaSelector, BooleanResult originResult, ArborRenderer renderer, boolean withProbability)
   {
      super(new BorderLayout());
      _rootItem        = rootItem;
      _caaSelector     = caaSelector;
      _originResult    = originResult;
      _renderer        = renderer;
      _withProbability = withProbability;

      // The probability column needs both the caller's flag and the absence of the opt-out
      // property: withProbability true with the property unset gives true, while
      // -Dcecilia.ft.compute.CAAWithoutProbability=true gives false.
      _withCAAProbability = withProbability && ! Boolean.getBoolean(PROP_COMPUTE_CAA_WITHOUT_PROBABILITY);
      // create reads every field set above (root, renderer, probability flags), so it must stay
      // after these assignments.
      create();
   }

   /**
    * Positionnement des objets nécessaires au calcul de l'export
    */
   public void setExportUtilities(Plugable plugable, InfoDatum idatum, ParamComputeMCS parameters)
   {
      // print, preview, export and getModel all dereference these fields, so this setter has to be
      // called before any of those actions are offered.
      _plugable  = plugable;
      _idatum    = idatum;
      _parameters= parameters;
   }
   // =========================================================================================
   // Critere des CAA 
   // =========================================================================================
   class CAATreeModel 
         implements TreeTable.TreeTableModel<CAAItem>, JTableTransfertHandler.HelperConvert
   {

      /**
       * Adapts the CAAItem hierarchy to the tree-table; the root is read from the enclosing
       * panel's field each time instead of being stored in the model.
       */
      @Override
      public CAAItem getRoot()
      {
         return _rootItem;
      }

      @Override
      public Object getChild(Object parent, int index)
      {
         return ((CAAItem)parent).getChildAt(index);
      }

      @Override
      public int getChildCount(Object parent)
      {
         return ((CAAItem)parent).getChildCount();
      }

      @Override
      public boolean isLeaf(Object node)
      {
         // A node counts as a leaf only when it has no children, so an item whose children have
         // not been filled in shows as a leaf.
         return ((CAAItem)node).getChildCount() == 0;
      }

      @Override
      public void valueForPathChanged(TreePath path, Object newValue)
      {
         // NOP
      }

      @Override
      public int getIndexOfChild(Object parent, Object child)
      {
         CAAItem caaItem = (CAAItem) parent;
         // Matches by identity, not equals, scanning from the last child; returns -1 when the
         // object is not a direct child of parent.
         for (int i = caaItem.getChildCount() - 1; i >= 0; i--)
         {
            if (caaItem.getChildAt(i) == child) return i;
         }
         return -1;
      }

      List<TreeModelListener> _listener = new ArrayList<>();
      
      @Override
      public void addTreeModelListener(TreeModelListener l)
      {
         _listener.add(l);
      }
      
      @Override
      public void removeTreeModelListener(TreeModelListener l)
      {
         _listener.remove(l);
      }

      @Override
      public int getColumnCount()
      {
         // The third column (probability) exists only when CAA probabilities are computed;
         // getColumnClass and getColumnName still answer for index 2 but the table never asks for
         // it when the count is 2.
         return _withCAAProbability? 3:2;
      }

      @Override
      public Class getColumnClass(int column)
      {
         switch(column)
         {
         // Column 0 is the hierarchical column and reports the TreeTableModel type instead of a
         // value type.
         case 0: return TreeTable.TreeTableModel.class;
         case 1: return Integer.class;
         case 2: return Double.class;
         }
         return null;         
      }

      @Override
      public String getColumnName(int column)
      {
         switch(column)
         {
         case 0: return ResCompute.getString("CAA_ATTRIBUTE_CUTS");//"Attributes of CAA";
         case 1: return ResCompute.getString("VOC_NBR");
         case 2: return ResMsgVoc.getString("VOC_PROBABILITY");
         }
         return null;
      }

      @Override
      public Object getValueAt(CAAItem node, int row, int column)
      {
         switch(column)
         {
         case 0: return node.toString();
         case 1: return node.getNumber();
         case 2: return node.getProbability();
         }
         return null;
      }

      @Override
      public boolean isCellEditable(CAAItem node, int row, int column)
      {
         return false;
      }

      @Override
      public void setValueAt(Object aValue, CAAItem node, int row, int column)
      {
         // NOP
      }

      /**
       * Text conversion for copied cells: null gives an empty string, and a NaN probability gives
       * "-". Any other Double goes through the renderer's probability conversion, so copied values
       * follow the same unit as the display. Everything else uses toString.
       */
      @Override
      public String convertToString(Object obj, int row, int col)
      {
         if (obj == null) return "";
         if (obj instanceof Double)
         {
            double dvalue = ((Double)obj).doubleValue();
            if (Double.isNaN(dvalue)) return "-"; 
            return Double.toString(_renderer.convertProbability(dvalue));
         }
         return obj.toString();
      }
   }
   
   // ===============================================================
   // TableTree representation of CAA Tree
   // ===============================================================
   class CAATreeTable extends TreeTable<CAAItem>
   {

      /**
       * Configures size, multiple selection, level icons, the selection-driven updates of the side
       * tables, cell renderers and column widths.
       */
      public CAATreeTable(TreeTable.TreeTableModel model)
      {
         super(model);
         setPreferredScrollableViewportSize(new Dimension(300, 400));
         setFillsViewportHeight(true);
         setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
         
         getTree().setCellRenderer(new DefaultTreeCellRenderer()
         {
            @Override
            public Component getTreeCellRendererComponent(JTree tree,
                  Object value, boolean sel, boolean expanded, boolean leaf,
                  int row, boolean focus)
            {
               super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focus);
               if (value instanceof CAAItem) 
               {
                  CAAItem item = (CAAItem) value;
                  int level = item.getLevel();
                  // Levels above 4 share the last icon: a level-7 item uses index 5 (CAA_LEVEL_X).
                  // Level 0 maps to the null entry of __levelIcons, so it gets no icon.
                  if (level > 4) level = 5;
                  this.setIcon(__levelIcons[level]);
               }
               return this;
            }
         });
         
         getSelectionModel().addListSelectionListener(new ListSelectionListener()
         {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
               // Negative when the selection is cleared; the side tables then keep showing the
               // previous item.
               int row = getSelectedRow();
               if (row < 0) return;
               CAAItem caaItem = getObjectAtRow(row);
               // Only the selected row (the lead of getSelectedRow) drives the tables, even when
               // several intervals are selected.
               _mcsPanel.setMCS(caaItem.getMCS());
               
               // La table des attributs nécessaires est basée 
               // sur le parent du CAAItem sélectionné
               caaItem = caaItem.getParent();
               // The root has no parent, so selecting it shows the attribute table of the root
               // itself.
               if (caaItem == null) caaItem = _rootItem;
               _attrOrderModel.changeTable(caaItem);
            }
         });
         
         // Integer order values use the order renderer and Double probabilities the probability
         // renderer, which shares _renderer with the copy conversion.
         setDefaultRenderer(Number.class,new MCSTableCellRendererOrder());
         setDefaultRenderer(Double.class,new MCSTableCellRendererProbability(_renderer));
         
         // Initialisation des largeurs de colonne du tableau
         TableColumnModel myModel = getColumnModel();
         for (int i = 0 ; i < myModel.getColumnCount(); i++)
         {
            TableColumn tcol = myModel.getColumn(i);
            // Widths by column index: 0 → 300, 1 → 40, 2 → 70; any later column would also get
            // 300.
            tcol.setPreferredWidth((i == 1)?40:(i==2)?70:300);
         }
      }
      
      /**
       * Repercute les valeurs aux vues
       */
      protected void refreshValues()
      {
         // Signals every row as updated so the probability cells re-render. With an empty table
         // the range is 0..-1.
         getModel().fireTableRowsUpdated(0, getModel().getRowCount()-1);
      }
   }

   /**
    * Indexed by CAAItem level after clamping to 5 in the tree cell renderer. Index 0 is
    * deliberately null.
    */
   private static ImageIcon[] __levelIcons = new ImageIcon[]
                                                 {
         null,
         ResIcoCompute.getImageIcon("CAA_LEVEL_1"),
         ResIcoCompute.getImageIcon("CAA_LEVEL_2"),
         ResIcoCompute.getImageIcon("CAA_LEVEL_3"),
         ResIcoCompute.getImageIcon("CAA_LEVEL_4"),
         ResIcoCompute.getImageIcon("CAA_LEVEL_X")                                                         
                                                 };
   
   // ===============================================================
   // Construction du panneau
   // ===============================================================
   private void create()
   {
      _caaModel     = new CAATreeModel();
      _caaTree      = new CAATreeTable(_caaModel);
      // Row height follows the icon size so the level icons are not clipped.
      _caaTree.getTree().setRowHeight(ResIcoAbstract.getIconSize());
      
      // Anonymous subclass: withFilter answers false, and withLimited follows the CAAWithLimited
      // system property. The panel starts on the root's MCS with an empty map.
      _mcsPanel     = new MCSTablePanel(_rootItem.getMCS(),_renderer,_withProbability,new TreeMap<>())
                            {
                              @Override
                              protected boolean withFilter()
                              {
                                 return false;
                              }
                              
                              @Override
                              protected boolean withLimited()
                              {
                                 return Boolean.getBoolean(PROP_COMPUTE_CAA_WITH_LIMITED);
                              }

                            };
      // Registering this panel routes filter changes from the MCS table to changeTable, which also
      // records _currentFilter.
      _mcsPanel.addFilterListener(this);
      _mcsPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
      
      // Les onglets d'information numérique
      JTabbedPane infoPanel = new JTabbedPane();
      
      JPanel attributePanel   = new JPanel(new GridBagLayout());  // Probabilites 
      // Starts on the root item; the tree selection listener later switches it to the parent of
      // the selected item.
      _attrOrderModel         = new MCSOrdersTableModel(_rootItem);
      _attrOrderModel.setWithProbability(_withCAAProbability);
      JTable attrOrderTable   = new MCSOrdersTable(_attrOrderModel,_renderer);
      attributePanel.add(new JScrollPane(attrOrderTable),new GridBagConstraints(0,0,1,1,1d,1d,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,5,5,5),0,0));
      infoPanel.addTab(ResCompute.getString("CAA_ORDER_ATTRIBUTE"),attributePanel);
      
      JPanel orderPanel = new JPanel(new GridBagLayout());       // Probabilites filtrees
      // Starts on the root's MCS; changeTable later replaces its content with the filtered MCS.
      _mcsOrderModel    = new MCSOrdersWithFilterTableModel(_rootItem.getMCS());
      _mcsOrderModel.setWithProbability(_withCAAProbability);
      JTable mcsOrderTable    = new MCSOrdersTable(_mcsOrderModel,_renderer);
      orderPanel.add(new JScrollPane(mcsOrderTable),new GridBagConstraints(0,0,1,1,1d,1d,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,5,5,5),0,0));
      infoPanel.addTab(ResCompute.getString("CAA_ORDER_EVENT"),orderPanel);
      JSplitPane northSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,new JScrollPane(_caaTree),infoPanel);
      northSplit.setDividerLocation(400);
      
      JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,northSplit,_mcsPanel);
      splitPane.setDividerLocation(150);
      add(splitPane,BorderLayout.CENTER);
      
      // Selecting the first row fires the selection listener, so the MCS panel and attribute table
      // are filled from the start. It must come last because that listener uses _mcsPanel and
      // _attrOrderModel.
      _caaTree.setRowSelectionInterval(0, 0);
   }

   @Override
   public void changeTable(MCS mcs, MCSFilter filter)
   {
      // Saved before updating the table so that later exports use the filter now displayed.
      _currentFilter = filter;
      _mcsOrderModel.changeTable(mcs, filter);
   }

// ==============================================================================================================
//
// Gestion de la case a cocher d'affichage de probabilité à temps fixe (ListenEvent) 
//
// ==============================================================================================================
   JCheckBox _ctrlForOneHourReadOnly = null;
   /**
    * Moves the change listener from the previous checkbox to the new one. Passing null only
    * detaches the old checkbox and leaves the field pointing at it.
    */
   public void setCtrlForOneHour(JCheckBox ctrl)
   {
      if (_ctrlForOneHourReadOnly != null) _ctrlForOneHourReadOnly.removeChangeListener(this);
      if (ctrl != null)
      { 
         _ctrlForOneHourReadOnly = ctrl;
         _ctrlForOneHourReadOnly.addChangeListener(this);
      }
   }

   @Override
   public void stateChanged(ChangeEvent e)
   {
      // Ignores change events from any source other than the registered checkbox.
      if (_ctrlForOneHourReadOnly == null) return;
      if (e.getSource() == _ctrlForOneHourReadOnly)
      {
         // The checkbox changes how probabilities are displayed, so the tree-table, both order
         // tables and the MCS panel are all redrawn without changing their data.
         _caaTree.refreshValues();
         _mcsOrderModel.fireTableChanged(new TableModelEvent(_mcsOrderModel));
         _attrOrderModel.fireTableChanged(new TableModelEvent(_attrOrderModel));
         _mcsPanel.refreshRenderer();
      }
   }

   
   // ==============================================================================================
   //
   // Operation sur les plugin-panel
   // 
   // ==============================================================================================
   @Override
   public void trash()
   {
      // Detaches from the checkbox and releases the tree and model references; the panel is not
      // meant to be used after this call.
      if (_ctrlForOneHourReadOnly != null )_ctrlForOneHourReadOnly.removeChangeListener(this); 
      _rootItem  = null;
      _caaModel  = null;
      _caaTree   = null;
   }

   @Override
   public Component getPanel()
   {
      return this;
   }

   /**
    * Reference a ressources
    */
   private static final String __CAA__TITLE = "VOC_C_A_A_";
    
   @Override
   public String getInfo(String key)
   {
      // Answers the plugin host's string queries; the title is cached by getTitle.
      if (key.equals("ppanel.title")) return 
            getTitle();
      if (key.equals("ppanel.button"))
      {
         // Button label is "tree;version". " !" is added when the store's root node differs from
         // the tree name, and " [-]" for a non-default configuration. Example: tree "T1", version
         // "2", root "T1", configuration "default" gives "T1;2".
         StringBuffer sb = new StringBuffer();
         BooleanStore store = _rootItem.getStore();
         String treeName = store.getInfo(BooleanStore.INFO_TREE);
         sb.append(treeName).append(";");
         sb.append(store.getInfo(BooleanStore.INFO_VERSION));
         String treeRoot = store.getRoot().getName();
         if (! treeRoot.equals(treeName)) sb.append(" !");
         String config = store.getInfo(BooleanStore.INFO_CONFIGURATION);
         if (config != null && ! config.equalsIgnoreCase("default"))
         {
            sb.append(" [-]");
         }
         return sb.toString();
      }
      if (key.equals("ppanel.default.width"))  return "800";
      if (key.equals("ppanel.default.height")) return "600";
      // Unknown keys are echoed back unchanged rather than returning null.
      return key;
   }
   
   String _title = null;
   /**
    * Built once and cached, so later changes to the store's info are not reflected. Example:
    * project P, system S, tree T, version 3, root R, configuration C gives "<CAA title> : P/S/T(3)
    * - R [C]".
    */
   synchronized String getTitle()
   {
      if (_title == null)
      {
         StringBuffer sb = new StringBuffer();
         sb.append(ResCompute.getString(__CAA__TITLE)).append(" : ");
         BooleanStore store = _rootItem.getStore();
         sb.append(store.getInfo(BooleanStore.INFO_PROJECT)).append("/");
         sb.append(store.getInfo(BooleanStore.INFO_SYSTEM)).append("/");
         sb.append(store.getInfo(BooleanStore.INFO_TREE)).append("(");
         sb.append(store.getInfo(BooleanStore.INFO_VERSION)).append(")");
         String treeRoot = store.getRoot().getName();
         if (! treeRoot.equals(store.getInfo(BooleanStore.INFO_TREE))) sb.append(" - ").append(treeRoot);
         String config = store.getInfo(BooleanStore.INFO_CONFIGURATION);
         if (config != null && ! config.equalsIgnoreCase("default"))
         {
            sb.append(" [").append(config).append("]");
         }
         _title = sb.toString();
      }
      return _title;
   }
   
   
   @Override
   public Icon getIcon(String key)
   {
      // Only the "ppanel.icon" key has an icon; it reuses the highest-level CAA icon.
      if (key.equals("ppanel.icon")) return ResIcoCompute.getImageIcon("CAA_LEVEL_X");
      return null;
   }

   @Override
   public boolean configCloseable(PlugPanelExtend.HelperClose helper)
   {
      // Always answers false, whatever helper is passed.
      return false;
   }

   // ----------------------------------------------------------------------------------------------
   // 
   // Export du resultat 
   // 
   // ----------------------------------------------------------------------------------------------

   @Override
   public boolean isExporting(String format)
   {
      // Seul le format DocBook est supporte ici
      if (format.equalsIgnoreCase("DOCBOOK")) return true;
      // Every other format, XML and Word included, is reported as not exportable through this
      // entry point.
      return false;
   }

   @Override
   public File export(String format)
   {
      // The string API only maps DocBook; the typed overload below also handles Word and XML for
      // getModel.
      if (format.equalsIgnoreCase("DOCBOOK"))
      {
         return export(JChooserFileUtility.Type.DOCBOOK);
      }
      return null;
   }

   @Override
   public boolean copy()
   {
      return false; // non implemente
   }

   // =============================================================
   // Impression 
   // =============================================================

   @Override
   public boolean isPrinting()
   {
      // Il est toujours autoriser de faire une impression
      return true;
   }

   @Override
   public void print()
   {
      PageFormat format = null;
      if (_plugable instanceof ExtendedPlugable)
      {
         format = ((ExtendedPlugable)_plugable).getPageFormat("docbook.file");
      }
      PrinterJob job = PrinterJob.getPrinterJob();
      if (format == null) format = job.defaultPage();
      CAppl cAppl = (CAppl) _plugable.getAppl();
      // Passing a null format makes createPageable pick the page format itself: the plugable's
      // "docbook.file" format, otherwise the printer default. A null result, after an export
      // failure, aborts printing silently.
      Pageable fgPageable = createPageable(null,cAppl.getPreferencies());
      if ( fgPageable == null) return;
      // PrinterException from the print call is logged at FINE; any other failure, including from
      // the dialog, is logged at WARNING and not rethrown.
      try {
         job.setPageable(fgPageable);
         if( job.printDialog())
         {
            try 
            {
               job.print();
            } 
            catch (PrinterException e) 
            {
               _LOG.log(Level.FINE,"Probleme d'impression d'un resultat de MCS : "+
                       _rootItem.getStore().getInfo(BooleanStore.INFO_TREE),e);
            }
         }
      }
      catch (Throwable th)
      {
         _LOG.log(Level.WARNING,"Exception lors de l'impression d'un resultat de MCS : "+
               _rootItem.getStore().getInfo(BooleanStore.INFO_TREE),th);
      }
   }

   // =============================================================
   // Impression : Preview
   // =============================================================

   @Override
   public boolean isPreviewing()
   {
      // Il est toujours autoriser de faire une visualisation
      return true;
   }

   @Override
   public void preview()
   {
      // Preview needs CAppl for its page format and preferences; other application types get no
      // preview and no message.
      if ( ! (_plugable.getAppl() instanceof CAppl)) return;
      CAppl cAppl = (CAppl) _plugable.getAppl();
      
      // Unlike print, the application's own page format is passed explicitly.
      Pageable fgPageable = createPageable(cAppl.getPageFormat(),cAppl.getPreferencies());
      if ( fgPageable == null) return;
      PrintPreviewPrefsDlg dlg = new PrintPreviewPrefsDlg(JOptionCecilia.getWindowOf(this), fgPageable, cAppl,
            (PrefFieldsCategory) cAppl.getPreferencies().getOptions(PrintExportMCS.PREF_KEY)) {
         // ===========================================================================================
         // Interface de mise a jour des preferences
         // ===========================================================================================
         @Override
         public void updatePreferencies()  
         {
            // When the user changes preferences in the dialog, the report is rebuilt with the
            // dialog's current format and preferences and swapped into the preview.
            setBook(CAAItemPanel.this.createPageable(getFormat(),getPreferencies()));
         }
      };
      dlg.setLocationRelativeTo(JOptionCecilia.getWindowOf(this));
      dlg.setVisible(true);
   }

   // =============================================================
   // Methodes communes a l'export et a l'impression
   // (factorisation du code commun)
   // =============================================================
   /**
    * Créer un pageable du rapport de l'arbre. Le pageable est cree via un thread.
    */
   @Override
   public Pageable createPageable(PageFormat callFormat, Preferencies preferencies)
   {
      // Report generation runs in three steps: ExportCAA writes the report into a scribe stream,
      // the stream is parsed into pages, and the page count is computed for the chosen format. Any
      // failure is logged and yields null, which print and preview treat as "do nothing".
      PageableThread thread = new PageableThread(this)
      {
         @Override
         protected Pageable doCreatePageable()
         {
            ListProcessorJavaInteractive pageable = null;
            PageFormat format = callFormat; 
            if (format == null)
            {
               if (_plugable instanceof ExtendedPlugable)
               {
                  format = ((ExtendedPlugable)_plugable).getPageFormat("docbook.file");
               }
               PrinterJob job = PrinterJob.getPrinterJob();
               if (format == null) format = job.defaultPage();
            }
            try
            {
               SrbInputStream scribe = new SrbInputStream("");
               try
               {
                  // The print options come from the preferences argument, not from the plugable as
                  // in file export, so preview settings apply here.
                  ExportCAA export = new ExportCAA(_rootItem.getStore(),_parameters,_originResult,_rootItem,_caaSelector,(PrintExportMCS)
                        preferencies.getOptions(PrintExportMCS.PREF_KEY),
                        _currentFilter);
                  export.setRenderer(_renderer,false);
                  export.exportFormatScribe(scribe);
               }
               finally
               {
                  // The scribe stream is closed even if the export throws, and before
                  // ListProcessorJavaInteractive reads it.
                  scribe.close();
               }
               pageable = new ListProcessorJavaInteractive(scribe);
                  // Processing de creation des pages en Java
                  pageable.processScribeFile();
                  // Evaluation du nombre de pages du rapport
                  pageable.computePageCount(format);
            }
            catch(Throwable th)
            {
               _LOG.log(Level.WARNING,"Exception lors de l'impression d'un resultat de CAA : "+
                     _rootItem.getStore().getInfo(BooleanStore.INFO_TREE),th);
            }
            return pageable;
         }
      };
      // realiseDo runs doCreatePageable, and getPageable then returns what it produced, possibly
      // null.
      thread.realiseDo(); // creation du pageable
      return thread.getPageable();
   }

   /**
    * Permettre d'exporter le resultat dans un format spécifique (XML, Word, ...).
    */
   public File export(JChooserFileUtility.Type type)
   {
      // With no child items there is nothing to report: a warning dialog is shown and null is
      // returned without asking for a file.
      if (_rootItem.getChildCount() == 0)
      {
         javax.swing.JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
               ResCompute.getString("KEY_1308"),ResMsgVoc.getString("VOC_WARNING"),
               JOptionPane.WARNING_MESSAGE);
         return null;
      }
      // Utilisation d'un nom par defaut pour le fichier
      StringBuilder defaultName = new StringBuilder();
      // The default file name is "tree(version).caa", with the tree name passed through
      // protectFilename first. For a tree "Main" at version "2" the user is offered "Main(2).caa",
      // assuming protectFilename leaves "Main" unchanged.
      String treeName = FileUtility.protectFilename(_rootItem.getStore().getInfo(BooleanStore.INFO_TREE));
      String treeVersion = _rootItem.getStore().getInfo(BooleanStore.INFO_VERSION);
      defaultName.append(treeName).append("(").append(treeVersion).append(").caa");
      File result = ExpBookUtility.selectFile(type,_plugable,this,null,".caa",defaultName.toString());
      // A null selection means no file was chosen; nothing is written.
      if (result == null) return null;
      
      // Uses the plugable's stored print/export preferences and the filter currently shown in the
      // MCS panel.
      ExportCAA export = new ExportCAA(_rootItem.getStore(),_parameters,_originResult,_rootItem,_caaSelector,(PrintExportMCS)
            _plugable.getPreferencies(PrintExportMCS.PREF_KEY),_currentFilter);
      export.setRenderer(_renderer,false);
      try
      {
         // Selon le format choisir la sauvegarde de l'arbre
         switch(type)
         {
            // DocBook and Word share the DocBook writer. When verifyAnonymousReport answers false
            // nothing is written, yet the chosen file is still returned.
            case DOCBOOK : case WORD:
            {
               // S'il y a un fichier de rapport anonyme alors il faut un avertissement
               if (export.verifyAnonymousReport(result,this))
               {
                  DBKOutput writer = new DBKOutput(result.getAbsolutePath());
                  // ecriture du rapport
                  export.exportFormatDocBook(writer);
                  // Generation eventuelle du fichier de rapport anonyme
                  export.generateAnonymousReport(result, this);
               }
               break;
            }
            case XML:
            {
               Writer writer = null;
               try
               {
                  // The XML writer is closed in finally so the file handle is released even when
                  // exportFormatXML fails.
                  writer  = new BufferedWriter(new FileWriter(result));
                  export.exportFormatXML(writer);
               }
               finally
               {
                  if (writer != null) writer.close();
               }
               break;
            }
            default:
            {
               // Any other format type is turned into an IOException so that it reaches the same
               // error dialog as write failures.
               throw new IOException("Unsupported format : "+type);
            }
         }
      }
      catch (IOException e)
      {
         // The error dialog shows the generic save-failure message followed by the target path;
         // returning null tells callers that no file was produced.
         StringBuffer buffer = new StringBuffer();
         buffer.append(ResMsgCore.getString("FILE_ERROR_SAVE"));
         buffer.append("\n").append(result);
         JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),buffer.toString(),getTitle(),JOptionPane.ERROR_MESSAGE);
         result = null;
      }
      return result;
   }

   @Override
   public IModel getModel(String key)
   {
      // Maps a model key to an export type. An unknown key, or a cancelled or failed export, gives
      // null. Otherwise the file is wrapped with the name and UID of the model in _idatum, which
      // setExportUtilities must have set.
      File file = null;
      if (key.equals("docbook.file"))
      {
         file = export(JChooserFileUtility.Type.DOCBOOK);
      }
      else if (key.equals("word.file"))
      {
         file = export(JChooserFileUtility.Type.WORD);
      }
      else if (key.equals("xml.file"))
      {
         file = export(JChooserFileUtility.Type.XML);
      }
      if (file != null)
      {
         return new IModel.DefaultModel(key,file,_idatum.getModel().getName(),_idatum.getModel().getUID());
      }
      return null;
   }

}
