/*
 * Shows a read-only simulation view of a system's content, lets the user browse down into nested
 * equipment, and lets them colour record links by one of their fields. A stack of AltaSub entries
 * holds the browsing path. pushBrowse and popBrowse change it, getCurrentEquipment reads its top
 * (or the system when it is empty), and constructCurrentInstance turns it into the dotted instance
 * prefix that the view context uses to resolve variables. getContent keeps one copied content per
 * equipment. While the panel is active, its browse actions are registered as delegates of the
 * shared top-window actions, and they are removed again when it is deactivated.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul;

import com.ralrolin.cecilia.core.cecilia.stepper.SimStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContent;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContext;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaNode;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentPanel;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentView;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaColor;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBEnum;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecordField;
import com.ralrolin.cecilia.lib.util.CopyUtility;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.OpenFolder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class AltaSimulPanel extends AltaContentPanel
{
   /**
    * Logger named after the package; pushBrowse uses it to report a sub that is not an equipment.
    */
   private static Logger _LOG = Logger.getLogger(AltaSimulPanel.class.getPackage().getName());

   // le contexte de dessin
   AlgaSimulContext      _context;

   // le système dont on affiche le contenu
   AltaSystem            _dbSystem;

   // le menu contextuel
   JPopupMenu            _popupMenu;

   //=====================================================================
   public AltaSimulPanel(CeciliaAppl appl, AltaSystem dbSystem, SimStepper stepper)
   {
      // The context must exist before the superclass builds the view through createContext, so it
      // is created right after super returns and before any call to make.
      super(appl);
      _dbSystem = dbSystem;
      _context = new AlgaSimulContext(dbSystem, stepper);
   }

   //=====================================================================
   // <I>Méthode redéfinie.</I>
   protected boolean isReadOnly()
   {
      // Always true: the simulation panel never lets the user edit the displayed content.
      return true;
   }

   //=====================================================================
   // <I>Méthode redéfinie.</I>
   public void make()
   {
      // The superclass creates _contentView here, so the listeners below can only be attached
      // after this call.
      super.make();

      _contentView.addAltaChangeSelectListener(new AltaContentView.AltaChangeSelectListener() {
         public void changeSelect()
         {
            // Each selection change reports the whole system, not the selected graph, as the
            // centralized stepper's selected object, then refreshes which commands are enabled.
            getAppl().getTopWindow().getCentralizedStepper().setSelectObject(_dbSystem);
            updateEnableCmds();
         }
      });

      _popupMenu = new JPopupMenu();
      _popupMenu.add(getAppl().getTopWindow().getAction("SIMUL_GO_EVENT").createMenuItem());
      _popupMenu.add(getAppl().getTopWindow().getAction("SIMUL_GO_STATE").createMenuItem());
      _popupMenu.add(getAppl().getTopWindow().getAction("SIMUL_GO_DEBUG").createMenuItem());
      _popupMenu.addSeparator();
      _popupMenu.add(getAppl().getTopWindow().getAction("OCAS_UP").createMenuItem());
      _popupMenu.add(getAppl().getTopWindow().getAction("OCAS_DOWN").createMenuItem());
      _popupMenu.add(getAppl().getTopWindow().getAction("OCAS_DOWN_OTHER").createMenuItem());
      _popupMenu.addSeparator();
      _popupMenu.add(_actionEdit.createMenuItem());

      _contentView.addMouseListener(new MouseAdapter() {
         public void mousePressed(MouseEvent e)
         {
            // Only a left double-click with a selected graph browses down; _actionBrowseDown
            // itself ignores links and nodes that are not equipment.
            if (e.getClickCount() != 2)
            {
               return;
            }
            // On a un doubles click.
            if (!SwingUtilities.isLeftMouseButton(e))
            {
               return;
            }
            AlgaGraph graph = getContent().getSelectedGraph();
            if (graph == null)
            {
               return;
            }
            _actionBrowseDown.actionPerformed(null);
         }
      });
   }

   //=====================================================================
   // Affichage du menu contextuel, ou du choix du champ à colorer pour un lien de type record
   public void displayPopup(MouseEvent e)
   {
      // Mouse coordinates are in zoomed screen pixels, so they are divided by the zoom to reach
      // content coordinates; with zoom 2.0, a click at x=100 tests the graph at x=50.
      final int x = (int) (e.getX() / getView().getZoom());
      final int y = (int) (e.getY() / getView().getZoom());
      AlgaGraph graph = getContent().getGraphAtPoint(x, y, _context.getLinkDisplay());
      // A record-typed link gets its own field-choice UI instead of the general menu; the event is
      // consumed in both branches so no other handler reacts to it.
      if (graph != null && graph instanceof AlgaLink)
      {
         AltaLink link = ((AlgaLink) graph).getLogical();
         if (link.isRecord())
         {
            manageRecordPopup(link, e);
            e.consume();
            return;
         }
      }
      _popupMenu.show(e.getComponent(), e.getX(), e.getY());
      e.consume();
   }

   //=====================================================================
   protected void updateEnableCmds()
   {
      AlgaGraph graph = getContent().getSelectedGraph();
      // Edit is allowed on any node, but browsing down (here or in a new frame) also needs the
      // node behind the graph to be an AltaEquipment.
      boolean is = graph != null && graph instanceof AlgaNode;
      _actionEdit.setEnabled(is);
      is = is && ((AlgaNode) graph).getLogical().getNode() instanceof AltaEquipment;
      _gui.getDelegateAction("OCAS_DOWN").setEnabled(_actionBrowseDown, is);
      _gui.getDelegateAction("OCAS_DOWN_OTHER").setEnabled(_actionBrowseDownOther, is);
   }

   //---------------------------------------------------------------------
   // <I>Méthode redéfinie.</I>
   protected AlgaContext createContext()
   {
      // Always returns the one context built in the constructor, so the per-field colour choices
      // stored in it survive each time the view is rebuilt.
      AlgaContext context = _context;
      context.setPaintingPort(true);
      context.setPrinting(false);
      context.setPolicyLabel(AlgaContext.PolicyLabel.NODE);
      return context;

   } // createContext

   //---------------------------------------------------------------------
   // <I>Méthode redéfinie.</I>
   protected AltaContentView createContentView()
   {
      return new AltaSimulView(createContext(), this);

   } // createContentView

   /**
    * Keyed by identity, so each equipment object gets its own copy even if two equipments compare
    * equal.
    */
   Map<AltaEquipment, AlgaContent> _contents = new IdentityHashMap<AltaEquipment, AlgaContent>();

   //---------------------------------------------------------------------
   // <I>Méthode redéfinie.</I>
   protected AlgaContent getContent()
   {
      // The copy is made lazily the first time an equipment is shown and is reused afterwards, so
      // graph selection and layout in the view do not touch the stored equipment content.
      AltaEquipment current = getCurrentEquipment();
      AlgaContent content = _contents.get(current);
      if (content == null)
      {
         // Duplication du contenu pour rendre indépendant la vue des
         // données.
         content = current.getContent().getCopy(false, new CopyUtility.ByPass());
         _contents.put(current, content);
      }
      return content;

   } // getContent

   //---------------------------------------------------------------------
   // <I>Méthode redéfinie.</I>
   public void refreshContent()
   {
      // On trouve l'instance courante.
      getView().getContext().setInstance(constructCurrentInstance());

      // The instance prefix is set before the superclass refresh so that variables in the redrawn
      // content resolve against the current browse path; for a stack [A, B] the prefix is "A.B.",
      // and for the top level it is the empty string.
      super.refreshContent();

   } // refreshContent

   //=====================================================================
   // <I>Méthode redéfinie.</I>
   public void toDoWhenActivated()
   {
      super.toDoWhenActivated();

      // OCAS_UP starts enabled only when there is something to pop; the down actions get their
      // state from updateEnableCmds just after.
      _gui.getDelegateAction("OCAS_UP").addDelegate(_actionBrowseUp).setEnabled(_fifoEquipments.size() > 0);
      _gui.getDelegateAction("OCAS_DOWN").addDelegate(_actionBrowseDown);
      _gui.getDelegateAction("OCAS_DOWN_OTHER").addDelegate(_actionBrowseDownOther);

      updateEnableCmds();
   }

   //=====================================================================
   // <I>Méthode redéfinie.</I>
   public void toDoWhenDeActivated()
   {
      // Delegates are removed and the shared actions disabled before the superclass deactivation,
      // so another panel cannot trigger this panel's browsing.
      _gui.getDelegateAction("OCAS_UP").delDelegate(_actionBrowseUp).setEnabled(false);
      _gui.getDelegateAction("OCAS_DOWN").delDelegate(_actionBrowseDown).setEnabled(false);
      _gui.getDelegateAction("OCAS_DOWN_OTHER").delDelegate(_actionBrowseDownOther).setEnabled(false);
      super.toDoWhenDeActivated();
   }

   //=====================================================================
   // <I>Méthode redéfinie.</I>
   public AltaSimulView getView()
   {
      // The cast holds because createContentView always builds an AltaSimulView.
      return (AltaSimulView) super.getView();
   }

   //=====================================================================
   // <I>Méthode redéfinie.</I>
   protected boolean editOnlyReadOnly()
   {
      // Always true, so the edit action only opens content in read-only mode.
      return true;
   }

   //=====================================================================
   // Pile de navigation dans les équipements
   ArrayList<AltaSub> _fifoEquipments = new ArrayList<AltaSub>();

   /**
    * Only subs whose node is an AltaEquipment are pushed; this is what lets getCurrentEquipment
    * cast the top entry without checking.
    */
   void pushBrowse(AltaSub sub)
   {
      if (sub.getNode() instanceof AltaEquipment)
      {
         _fifoEquipments.add(sub);
         // The panel may be hosted outside an AltaSimulFrame, in which case there is no path
         // display to refresh.
         Container parent = SwingUtilities.getAncestorOfClass(AltaSimulFrame.class, this);
         if (parent != null && parent instanceof AltaSimulFrame)
         {
            ((AltaSimulFrame) parent).refreshPath();
         }
         _gui.getDelegateAction("OCAS_UP").setEnabled(true);
      }
      else
      {
         // Anything else is logged with the system folder path and left out of the stack.
         _LOG.severe("Tentative d'ajouter un composant dans la pile de navigation d'un simulateur : "
            + _dbSystem.getDBFolder().getRefPath());
      }
   }

   /**
    * Precondition: the stack must not be empty, or remove throws; _actionBrowseUp checks this
    * before calling.
    */
   AltaSub popBrowse()
   {
      AltaSub sub = _fifoEquipments.remove(_fifoEquipments.size() - 1);
      Container parent = SwingUtilities.getAncestorOfClass(AltaSimulFrame.class, this);
      if (parent != null && parent instanceof AltaSimulFrame)
      {
         ((AltaSimulFrame) parent).refreshPath();
      }
      // Once the last entry is popped the view is back at the system level, so going up is
      // disabled.
      _gui.getDelegateAction("OCAS_UP").setEnabled(_fifoEquipments.size() > 0);
      return sub;
   }

   /**
    * The list is used as a stack: its last entry is the equipment being displayed.
    */
   AltaEquipment getCurrentEquipment()
   {
      if (_fifoEquipments.size() == 0)
      {
         return _dbSystem;
      }
      AltaSub sub = _fifoEquipments.get(_fifoEquipments.size() - 1);
      return (AltaEquipment) sub.getNode();
   }

   /**
    * Each entry's name is followed by a dot, including the last one, so the result can be used
    * directly as a prefix for variable names.
    */
   String constructCurrentInstance()
   {
      if (_fifoEquipments.size() == 0)
      {
         return "";
      }
      StringBuilder instance = new StringBuilder();
      for (int i = 0; i < _fifoEquipments.size(); i++)
      {
         instance.append(_fifoEquipments.get(i).getName()).append(".");
      }
      return instance.toString();
   }

   // Actions
   AbstractAction _actionBrowseUp      = new AbstractAction()
                                       {
                                          // Ignores the request at the top level, then pops,
                                          // rebuilds the view, and re-evaluates enabled commands,
                                          // since the selection belongs to the previous content.
                                          public void actionPerformed(ActionEvent e)
                                          {
                                             if (_fifoEquipments.size() == 0)
                                             {
                                                return;
                                             }
                                             popBrowse();
                                             refreshScroll(true);
                                             updateEnableCmds();
                                          }
                                       };
   AbstractAction      _actionBrowseDown    = new AbstractAction() {
                                               public void actionPerformed(ActionEvent e)
                                               {
                                                  // The same three checks as updateEnableCmds are
                                                  // repeated because the action can also be fired from
                                                  // the menu or the mouse listener without a fresh
                                                  // enable check.
                                                  AlgaGraph graph = getView().getContent().getSelectedGraph();
                                                  if (graph == null)
                                                  {
                                                     return;
                                                  }
                                                  if (!(graph instanceof AlgaNode))
                                                  {
                                                     return;
                                                  }
                                                  AltaSub sub = ((AlgaNode) graph).getLogical();
                                                  if (!(sub.getNode() instanceof AltaEquipment))
                                                  {
                                                     return;
                                                  }
                                                  // Push first, so refreshScroll reads the new current
                                                  // equipment and instance prefix.
                                                  pushBrowse(sub);
                                                  refreshScroll(true);
                                                  updateEnableCmds();
                                               }
                                            };
   /**
    * Opens a second simulation frame on the same system and stepper, positioned one level below
    * the selected equipment, while this panel stays where it is.
    */
   AbstractAction      _actionBrowseDownOther    = new AbstractAction() {
                                               public void actionPerformed(ActionEvent e)
                                               {
                                                  AlgaGraph graph = getView().getContent().getSelectedGraph();
                                                  if (graph == null)
                                                  {
                                                     return;
                                                  }
                                                  if (!(graph instanceof AlgaNode))
                                                  {
                                                     return;
                                                  }
                                                  AltaSub sub = ((AlgaNode) graph).getLogical();
                                                  if (!(sub.getNode() instanceof AltaEquipment))
                                                  {
                                                     return;
                                                  }
                                                  // On crée un nouveau simulateur et on démarre à la position courante.
                                                  AltaSimulFrame otherFrame = new AltaSimulFrame(
                                                     getAppl(),
                                                     _dbSystem,
                                                     _dbSystem.getStepper());
                                                  // Replays this panel's whole path into the new panel
                                                  // before pushing the selected sub, so its instance
                                                  // prefix matches this view plus one level.
                                                  for (AltaSub altaSub : _fifoEquipments)
                                                  {
                                                     otherFrame.getSimulPanel().pushBrowse(altaSub);
                                                  }
                                                  otherFrame.getSimulPanel().pushBrowse(sub);
                                                  // The refresh follows the pushes so the new frame
                                                  // starts with the right instance and content.
                                                  otherFrame.getSimulPanel().refreshContent();
                                                  // On positionne sa view dans le desktop.
                                                  OpenFolder openFolder = getAppl().getOpenFolders().getOpenFolder(_dbSystem.getDBFolder());
                                                  // The frame is registered with the system's open
                                                  // folder before it is shown on the desktop.
                                                  openFolder.addFrame(otherFrame);
                                                  otherFrame.showView(getAppl().getTopWindow().getDesktop());
                                               }
                                            };

   /**
    * Default field-count threshold: a record with more fields than this opens a list dialog rather
    * than a popup menu.
    */
   public static final int    PROP_DEF_MBSA_SIMUL_RECORD_FIELD_LIMIT = 12;
   /**
    * System property name that can override the threshold.
    */
   public static final String PROP_MBSA_SIMUL_RECORD_FIELD_LIMIT     = "cecilia.mbsa.simul.MaxFieldForPopup";

   protected void manageRecordPopup(AltaLink link, MouseEvent e)
   {
      DBRecord type = (DBRecord) link.getToFlow().getType();
      // Integer.getInteger falls back to the default when the property is absent or not a valid
      // integer; with the default 12, a 13-field record opens the dialog, and a 12-field one gets
      // the menu.
      if (type.getValueCount() > Integer.getInteger(PROP_MBSA_SIMUL_RECORD_FIELD_LIMIT, PROP_DEF_MBSA_SIMUL_RECORD_FIELD_LIMIT))
      {
         SimulFieldDlg dlg = createRecordDlg(link);
         if (dlg == null)
         {
            return;
         }
         // The click point is converted from view coordinates to screen coordinates so the dialog
         // appears where the user clicked, then moved back onto the screen if it overflows.
         Point pt = new Point(e.getX(), e.getY());
         SwingUtilities.convertPointToScreen(pt, _contentView);
         dlg.setLocation(pt);
         JOptionCecilia.ensureDialogIsIntoScreen(dlg);
         dlg.setVisible(true);
         // The field colouring changes only when the dialog returns a positive result with a
         // selected field.
         if (dlg.getResult())
         {
            SimulField select = dlg.getSelectField();
            if (select != null)
            {
               getView().getContext().setColorField(link, select.getName());
               getView().repaint();
            }
         }
         return;
      }
      JPopupMenu popup = createRecordPopup(link);
      if (popup != null)
      {
         popup.show(e.getComponent(), e.getX(), e.getY());
      }
   }

   /**
    * Menu item action that makes one record field the colouring field of one link.
    */
   class ColorSimulAction extends AbstractAction
   {
      AltaLink _link;
      String   _name;

      ColorSimulAction(AltaLink link, String title, String name, Icon icon)
      {
         super(title, icon);
         _link = link;
         _name = name;
      }

      public void actionPerformed(ActionEvent e)
      {
         // The chosen field is stored in the shared context, keyed by the link, and the view
         // repaints to use it.
         getView().getContext().setColorField(_link, _name);
         getView().repaint();
      }
   }

   /**
    * Fixed 16x16 icon drawing a 4-pixel-high horizontal bar across rows 6 to 9, like a line
    * segment in the link colour.
    */
   static class ColorLinkIcon implements Icon
   {
      Color _color;

      ColorLinkIcon(Color color)
      {
         _color = color;
      }

      public int getIconWidth()
      {
         return 16;
      }

      public int getIconHeight()
      {
         return 16;
      }

      public void paintIcon(Component c, Graphics g, int x, int y)
      {
         // The previous colour is restored so the painting does not leak into whatever the caller
         // draws next.
         Color oldColor = g.getColor();
         g.setColor(_color);
         g.fillRect(x, y + 6, 16, 4);
         g.setColor(oldColor);
      }
   }

   /**
    * Icons are cached per Color; Color equality compares the RGBA value, so two equal colours
    * share one icon.
    */
   Map<Color, ColorLinkIcon> _mapIconColors = new HashMap<Color, ColorLinkIcon>();

   ColorLinkIcon createColorLinkIcon(Color color)
   {
      ColorLinkIcon icon = _mapIconColors.get(color);
      if (icon == null)
      {
         icon = new ColorLinkIcon(color);
         _mapIconColors.put(color, icon);
      }
      return icon;
   }

   protected JPopupMenu createRecordPopup(AltaLink link)
   {
      JPopupMenu popup = new JPopupMenu();
      // The link's textual path is the base of the variable names read below; if appendTo fails,
      // the path is whatever was written so far.
      StringBuilder path = new StringBuilder();
      try
      {
         link.appendTo(path);
      }
      catch (IOException e)
      { }
      String select = getView().getContext().getColorField(link);
      DBRecord dbRecord = (DBRecord) link.getToFlow().getType();
      // On ajoute tous les items à la demande
      for (int i = 0; i < dbRecord.getValueCount(); i++)
      {
         DBRecordField field = dbRecord.getFieldAt(i);
         // On cherche la couleur à partir de la valeur.
         AltaColor.ColorMap colorMap = _dbSystem.getColors().getColorMap(field.getType());
         Color color = Color.black;
         // The variable for a record field is named by the link path, a caret, then the field
         // name.
         ViewVariable var = getView().getContext().getVariable(path + "^" + field.getName());
         // Colour priority: a system colour map for the field type, then an enum-derived colour
         // from the context, otherwise black; the current value is always needed, so a missing
         // variable leaves black.
         if (colorMap != null && var != null)
         {
            color = colorMap.getColor(var.getSValue());
         }
         else if (var != null && field.getType() instanceof DBEnum)
         {
            Color colorFromDBEnum = getView().getContext().getColorFromIDField(
               new AlgaSimulContext.IDField((DBEnum) field.getType(), var.getSValue()));
            if (colorFromDBEnum != null)
            {
               color = colorFromDBEnum;
            }
         }
         String title = field.getName();
         // The field currently used for colouring is shown in bold and underlined through Swing's
         // HTML label support.
         if (title.equals(select))
         {
            title = new StringBuilder(title.length() + 32).append("<html><b><u>").append(title).append("</u></b></html>").toString();
         }
         // The title is for display only; the plain field name is what gets stored as the
         // colouring field.
         popup.add(new ColorSimulAction(link, title, field.getName(), createColorLinkIcon(color)));
      }
      return popup;
   }

   /**
    * One list row in the field dialog: a field name with its current colour and matching icon.
    */
   static class SimulField
   {
      String _name;
      Color  _color;
      Icon   _icon;

      SimulField(String name, Color color, Icon icon)
      {
         _name = name;
         _color = color;
         _icon = icon;
      }

      public String getName()
      {
         return _name;
      }

      public Color getColor()
      {
         return _color;
      }

      public Icon getIcon()
      {
         return _icon;
      }
   }

   /**
    * Modal list dialog used when a record has too many fields for a popup menu.
    */
   static class SimulFieldDlg extends JDialogCecilia
   {
      JList _ctrlItems = new JList();

      public SimulFieldDlg(Window win)
      {
         super(win, ResMsgOcas.getString("TITLE_ALTA_SIMUL_FIELD"));
         _ctrlItems.setCellRenderer(new DefaultListCellRenderer() {
            // The default renderer is called first for the selection colours and borders;
            // SimulField rows then get their icon and name instead of toString.
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
               super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
               if (value instanceof SimulField)
               {
                  SimulField field = (SimulField) value;
                  setIcon(field.getIcon());
                  setText(field.getName());
               }
               return this;
            }
         });
         _ctrlItems.setVisibleRowCount(10);
         _ctrlItems.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         // A left double-click on an item calls validDialog.
         _ctrlItems.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
               if (e.getClickCount() != 2)
               {
                  return;
               }
               // On a un doubles click.
               if (!SwingUtilities.isLeftMouseButton(e))
               {
                  return;
               }
               validDialog();
            }
         });
         getContentPane().setLayout(new BorderLayout());
         getContentPane().add(new JLabel(ResMsgOcas.getString("MSG_QST_RECORD_SIMUL_SELECT")), BorderLayout.NORTH);
         getContentPane().add(new JScrollPane(_ctrlItems), BorderLayout.CENTER);
         getContentPane().add(createButPanel(), BorderLayout.SOUTH);
         // Modality is set after packing but before setVisible, so setVisible blocks the caller
         // until the dialog closes.
         init();
         pack();
         setModal(true);
      }

      protected boolean verifyParameters()
      {
         return true;
      }

      /**
       * Passing a null selection clears the list selection; otherwise the list scrolls to make the
       * selected field visible.
       */
      public void prepare(Object[] items, SimulField select)
      {
         _ctrlItems.setListData(items);
         _ctrlItems.setSelectedValue(select, true);
      }

      /**
       * Returns null when nothing is selected, which manageRecordPopup checks.
       */
      public SimulField getSelectField()
      {
         return (SimulField) _ctrlItems.getSelectedValue();
      }
   }

   /**
    * Builds the rows for the dialog the same way as the popup, but takes colours only from the
    * system colour map, so a field without a map shows black.
    */
   protected SimulFieldDlg createRecordDlg(AltaLink link)
   {
      List<SimulField> simuls = new ArrayList<SimulField>();
      SimulField selectFields = null;
      StringBuilder path = new StringBuilder();
      try
      {
         link.appendTo(path);
      }
      catch (IOException e)
      { }
      String select = getView().getContext().getColorField(link);
      DBRecord dbRecord = (DBRecord) link.getToFlow().getType();
      // On ajoute tous les items à la demande
      for (int i = 0; i < dbRecord.getValueCount(); i++)
      {
         DBRecordField field = dbRecord.getFieldAt(i);
         // On cherche la couleur à partir de la valeur.
         AltaColor.ColorMap colorMap = _dbSystem.getColors().getColorMap(field.getType());
         Color color = Color.black;
         if (colorMap != null)
         {
            ViewVariable var = getView().getContext().getVariable(path + "^" + field.getName());
            if (var != null)
            {
               color = colorMap.getColor(var.getSValue());
            }
         }
         SimulField simul = new SimulField(field.getName(), color, createColorLinkIcon(color));
         // The first field whose name matches the current colouring field becomes the preselected
         // row; when no field matches, nothing is preselected.
         if (selectFields == null && simul.getName().equals(select))
         {
            selectFields = simul;
         }
         simuls.add(simul);
      }
      // The dialog is owned by the window that contains this panel, so it stays in front of that
      // window.
      SimulFieldDlg dlg = new SimulFieldDlg(SwingUtilities.getWindowAncestor(this));
      dlg.prepare(simuls.toArray(), selectFields);
      return dlg;
   }
}
