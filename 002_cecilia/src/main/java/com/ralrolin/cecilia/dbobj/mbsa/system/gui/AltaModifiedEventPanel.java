/*
 * Edits the modified events of a system: the inherited event table is wrapped in a horizontal
 * split with a tree panel on its left, and the tree is kept in step with table selection,
 * additions, renames and deletions. Selecting rows pushes the matching model events into the tree,
 * while add, rename and delete update the tree's event map. The _blocking flag, also reachable
 * through its accessors, keeps the selection listener from re-entering. The analyseString and
 * getHelpRoots methods build completion labels for the name editor by walking the system's subs
 * along a dotted path.
 */
package com.ralrolin.cecilia.dbobj.mbsa.system.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.general.ObjectWithName;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.UtilOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.AltaEventPanel;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSynchro;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.EditorHelper;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.EditorInterface;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.HelperLabel;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

/**
 * Panneau de definition des evenements modifies avec son arbre des evenements associes.
 * 
 *
 */
public class AltaModifiedEventPanel extends AltaEventPanel  implements EditorInterface {
   
   /**
    * Completion helper bound to the event name field, with this panel answering its queries;
    * hideEditor closes its window.
    */
   private EditorHelper _editorHelper;
   
   /** Panneau avec l'arbre */
   private AltaModifiedEventTreePanel _treePanel;
   
   /** Booleen afin d'eviter le reentrant du listener */
   private boolean _blocking = false;
   
   
   
   /**
    * Constructeur
    * @param appl application
    */
   public AltaModifiedEventPanel(CeciliaAppl appl) {
      super(appl);
      // Built after super(appl) so that it can use the _eventName field inherited from the parent
      // panel.
      _editorHelper = new EditorHelper(_eventName, this);
   }
   
   
   /** 
    * {@inheritDoc}
    */
   @Override
   protected JComponent createMainPanel() {
      
      JComponent component = super.createMainPanel();
      
      // While the flag is set, selection changes are ignored; the finally clears it again even if
      // the refresh throws, so the listener cannot stay blocked.
      _ctrlTable.getSelectionModel().addListSelectionListener( e -> {
         if (_blocking) {
            return;
         }
         try {
            _blocking = true;
            refreshSelectedEvents();
         } finally {
            _blocking = false;
         }
      });
      
      // The tree panel exists only from here on, which is why setComponent checks it for null.
      _treePanel = new AltaModifiedEventTreePanel(_appl, this) ;
      JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _treePanel, component);
      // Gives the tree on the left an initial width of 150 pixels.
      splitPane.setDividerLocation(150);
      
      return splitPane;
   }
   
   
   
   /**
    * Rafraichir l'arbre avec les evenements selectionnes dans la table
    */
   protected void refreshSelectedEvents() {
      // Selected rows are view indexes and must be converted to model indexes because the table
      // may be sorted; for example, view row 0 can map to model row 3. An empty selection sends an
      // empty list to the tree.
      int[] indexesRowTable = _ctrlTable.getSelectedRows();
      
      List<AltaEvent> events = new ArrayList<>(indexesRowTable.length);
      for (int i=0; i < indexesRowTable.length; i++) {
         int indexModel = _ctrlTable.convertRowIndexToModel(indexesRowTable[i]);
         AltaEvent event = _ctrlTableModel.getAltaEvent(indexModel);
         events.add(event);
      }
      _treePanel.updateTree(events);
      
   }
   
   
   
   /** 
    * {@inheritDoc}
    */
   @Override
   public AltaSystem getAltaComponent() {
      // The cast assumes the current component is an AltaSystem; any other type throws
      // ClassCastException.
      return (AltaSystem) _currentComponent;
   }
   
   
   /** 
    * {@inheritDoc}
    */
   @Override
   public void setComponent(AltaComponent currentComponent) {
      super.setComponent(currentComponent);
      
      // Calls made before createMainPanel has built the tree only update the parent.
      if (_treePanel != null) {
         _treePanel.setComponent(currentComponent);
      }
   }
   

   /** 
    * {@inheritDoc}
    */
   @Override
   public String analyseString(String path, char separator, Vector labels){

      // Only dot-separated paths produce completions; any other separator returns an empty string
      // and leaves labels untouched.
      if (separator != '.') {
         return "";
      }
      
      AltaEquipment equip = getAltaComponent();
      String resultString="";
      AltaSub node = null;
      // Each token is looked up as a sub of the current equipment, and the walk descends only when
      // that sub is itself equipment. For "A.B", A is looked up in the system, then B in A if A is
      // equipment. An unknown token stops the walk with node null.
      if (path.indexOf(".") != -1) {
         StringTokenizer stoken = new StringTokenizer(path,".");   
         AltaEquipment current = equip;
         while (stoken.hasMoreTokens()){
            //on met a jour le noeud en cours
            node = current.getSub(stoken.nextToken());
            if (node == null) break;
            if (node.getNode() instanceof AltaEquipment) current = (AltaEquipment)node.getNode();
         }
      }
      else node = equip.getSub(path);
      
      if (node == null) {
         return "";
      }
      
      // Equipment contributes its synchros and subs as labels, while a plain component contributes
      // its events. Either way, the reference path of the reached node is returned.
      AltaComponent mynode = node.getNode();
      if (mynode instanceof AltaEquipment){
         AltaEquipment equ= (AltaEquipment) mynode;
         for (Iterator<AltaSynchro> i = equ.getSynchros().iterator();i.hasNext();){
            UtilOcas.addInAlphabeticOrder(labels, new HelperLabel(i.next().getName(),
                                                  ResIcoCore.getImageIcon("MBSA_SYNC"), "")); //$NON-NLS-1$ //$NON-NLS-2$
         }
         for (Iterator<AltaSub> i = equ.getSubs().iterator();i.hasNext();){
            AltaSub isub = i.next();
            AltaComponent inode = isub.getNode();
            if (inode instanceof AltaEquipment){
               UtilOcas.addInAlphabeticOrder(labels, 
                     new HelperLabel(isub.getName(), ResIcoCore.getImageIcon("FOLDER_EQUIPMENT_"), inode)); //$NON-NLS-1$
            } else {
               // Subs that are not equipment but hold a component get the component folder icon.
               if (inode instanceof AltaComponent) {
                  UtilOcas.addInAlphabeticOrder(labels, 
                     new HelperLabel(isub.getName(), ResIcoCore.getImageIcon("FOLDER_COMPONENT_"), inode)); //$NON-NLS-1$
               }
            }
         }
         resultString=mynode.getRefPath();
      }
      else if (mynode instanceof AltaComponent) {
         for (Iterator<AltaEvent> i = mynode.getEvents().iterator();i.hasNext();){
            UtilOcas.addInAlphabeticOrder(labels, new HelperLabel(i.next().getName(),
                  ResIcoCore.getImageIcon("MBSA_EVENT"), "")); //$NON-NLS-1$ //$NON-NLS-2$
         }
         resultString=mynode.getRefPath();
      }
      return resultString;
   }
   
   
   /** 
    * {@inheritDoc}
    */
   @Override
   public String getHelpRoots(Vector list) {
      AltaEquipment equip = getAltaComponent();
      if (equip != null) {
         // Lists only the direct subs of the system as roots, each inserted in alphabetical order.
         for (Iterator<AltaSub> i = equip.getSubs().iterator();i.hasNext();){
            AltaSub isub = i.next();
            AltaComponent inode = isub.getNode();
            if (inode instanceof AltaComponent){
               UtilOcas.addInAlphabeticOrder(list, 
                     new HelperLabel(isub.getName(), ResIcoCore.getImageIcon("FOLDER_COMPONENT_"), inode)); //$NON-NLS-1$
            } else {
               if (inode instanceof AltaEquipment) {
                  UtilOcas.addInAlphabeticOrder(list, 
                     new HelperLabel(isub.getName(), ResIcoCore.getImageIcon("FOLDER_EQUIPMENT_"), inode)); //$NON-NLS-1$
               }
            }
         }
      }
      return equip.getRefPath();
   }
   
   
   /** 
    * Fermer l'editeur
    */
   public void hideEditor() {
      _editorHelper.hideWindow();
   }
   
   
   /** 
    * {@inheritDoc}
    */
   @Override
   protected String validateName(String name) {
      // A name is accepted only when it resolves to an existing event that is not already a
      // modified event. Otherwise an error is shown and null is returned.
      ObjectWithName obj = getAltaComponent().findFieldFromPath(name);
      if (obj != null && (obj instanceof AltaEvent)) {
         List<AltaEvent> events = getAltaComponent().getEvents(); 
         // The list index is treated as a model row and converted to a view row, so that the
         // duplicate is selected and scrolled into view for the user.
         for (int i=events.size()-1; i >= 0; i--) {
            AltaEvent event = events.get(i);
            if (event.getName().equals(name)) {
               JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_eventName),
                     ResMsgOcas.getString("MSG_ERR_MODIFIED_EVENT_ALREADY"),  //$NON-NLS-1$ 
                     ResMsgOcas.getString("VOC_MODIFIED_EVENTS"), //$NON-NLS-1$ 
                     JOptionPane.ERROR_MESSAGE);

               i = _ctrlTable.convertRowIndexToView(i);
               _ctrlTable.setRowSelectionInterval(i, i);
               _ctrlTable.scrollRectToVisible(_ctrlTable.getCellRect(i, 0, true));
               return null;
            }
         }
         return name;
      } else {
         JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_eventName),
               ResMsgOcas.getString("MSG_ERR_MODIFIED_EVENT_UNKNOWN"),  //$NON-NLS-1$ 
               ResMsgOcas.getString("VOC_MODIFIED_EVENTS"), //$NON-NLS-1$ 
               JOptionPane.ERROR_MESSAGE);
         return null;
      }
   }
   
   
   /** 
    * {@inheritDoc}
    */
   @Override
   protected AltaEvent getModelEvent(String name) {
      // Returns null both for an unknown path and for a path that resolves to something other than
      // an event.
      ObjectWithName obj = getAltaComponent().findFieldFromPath(name);
      if (obj == null) {
         return null;
      }
      if (obj instanceof AltaEvent) {
         return (AltaEvent) obj;
      } else {
         return null;
      }
   }
   
   
   /** 
    * {@inheritDoc}
    */
   @Override
   public AltaEvent addEvent() {
      AltaEvent event = super.addEvent();
      if (event == null) {
         return null;
      }
      // The path typed in the name field is the key under which the new event is registered in the
      // tree map; the tree then shows only this new event.
      String namePath = _eventName.getText();
      
      // Ajout dans la map
      _treePanel.addEventOnMap(event, namePath);
      _treePanel.updateTree(Collections.singletonList(event));
      
      return event;
   }
   
   
   /** 
    * {@inheritDoc}
    */
   @Override
   protected void renameEvent(AltaEvent event, String rename) {
      // The map entry is dropped before the parent renames the event and is re-added under the new
      // name afterwards, so the map follows the rename.
      _treePanel.deleteEventOnMap(event);
      super.renameEvent(event, rename);
      
      _treePanel.addEventOnMap(event, rename);
   }
  
   
   /** 
    * {@inheritDoc}
    */
   @Override
   protected List<AltaEvent> deleteEvents() {
      // Without a component the parent is not called and the tree is left untouched.
      if (_currentComponent == null) {
         return new ArrayList<>();
      }
      List<AltaEvent> deletedEvents = super.deleteEvents();
      
      // Suppression sur l'arbre
      for (AltaEvent evt : deletedEvents) {
         _treePanel.deleteEventOnMap(evt);
      }
      
      return deletedEvents;
   }
   
   
   /** 
    * Rafraichir l'arbre
    */
   public void refreshTree() {
      // Re-applying the current component resets both the parent panel and the tree panel.
      setComponent(getAltaComponent());
   }
   
   
   /**
    * @return boolean 
    */
   public boolean isBlocking() {
      // Lets code outside the listener read the same guard.
      return _blocking;
   }
   
   /**
    * Mettre a jour l'attribut
    * @param blocking boolean 
    */
   public void setBlocking(boolean blocking) {
      // Lets code outside the listener set the guard and so hold off tree refreshes.
      _blocking = blocking;
   }


   /**
    * @return {@link #_ctrlTable}
    */
   protected EventTable getTable() {
      return _ctrlTable;
   }

   
   /**
    * action a realiser quand le panneau est affiche
    */
   @Override
   public void toDoWhenActivated() {
      super.toDoWhenActivated();
      // The tree is rebuilt on activation only when the system reports an internal structure
      // change. The flag is cleared first, so each change triggers one rebuild.
      if (getAltaComponent().isChangeInternalStructure()) {
         getAltaComponent().setChangeInternalStructure(false);
         refreshTree();
      }
   }

}
