/*
 * Holds one integer preference, the position of a fault-tree filter type, and persists it as a
 * string option of a Plugable launcher under the key given at construction. load reads the option,
 * replaces an out-of-range value by 0 and passes it through setValue; save writes getValue back.
 * makeContent builds the panel once, fills the combo box in TypeFilter order and selects the
 * stored index. From then on a listener copies each user selection into the field, while before
 * makeContent setValue only stores the value.
 */
package com.ralrolin.cecilia.dbobj.faulttree.pref;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter.TypeFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PrefFieldFilterSelectEvent {

   
	private static Logger _LOG = Logger.getLogger(PrefFieldFilterSelectEvent.class.getPackage().getName());
   
   /**
    * Option key, fixed by the constructor and used by both load and save.
    */
   String _key;
   
   // Déclaration des contrôles
   protected JComboBox _ctrlFilterSelect; // Sélection du filtre.
   
   
   // Donnée associé aux contrôles
   protected int _filterSelect; // le type de filtre.


   /**
    * Built lazily by makeContent; once non-null, the combo box exists too.
    */
   JComponent _perfsPanel;


   public PrefFieldFilterSelectEvent(String key) {
      _key = key;
   }
   

   public void save(Plugable launcher) {
      launcher.setOption(_key, Integer.toString(getValue()));
   }


   public void load(Plugable launcher) {
      int i =PlugableUtility.getIntOpt(launcher, _key, 0);
      
      // Vérification que le type de filtre est dans l'intervalle de définition.
      if ((i < 0) || (i >= TypeFilter.values().length)) {
         _LOG.info("::load(...) preference '" + _key + "' en dehors du domaine de definition.");
         i = 0;
      }
      
      setValue(i);
   }


   public int getValue() {
      return _filterSelect ;
   }


   public void setValue(int value) {
      if (_ctrlFilterSelect != null) {
    	 // Once the combo exists, an index past its item count is ignored: neither the selection
    	 // nor _filterSelect changes.
    	 if (value >= _ctrlFilterSelect.getItemCount())
    		 return;
         _ctrlFilterSelect.setSelectedIndex(value);
      }
      _filterSelect = value;
   }


   public JComponent makeContent() {
      if (_perfsPanel == null) {
         
         _ctrlFilterSelect = new JComboBox();
         // The stored value is the position in this list, so ROOTS is saved as 1 and INFLYTESTED
         // as 7.
         _ctrlFilterSelect.addItem(TypeFilter.ALL);
         _ctrlFilterSelect.addItem(TypeFilter.ROOTS);
         _ctrlFilterSelect.addItem(TypeFilter.GATES);
         _ctrlFilterSelect.addItem(TypeFilter.LEAVES);
         _ctrlFilterSelect.addItem(TypeFilter.SUBTREE);
         _ctrlFilterSelect.addItem(TypeFilter.DSF);
         _ctrlFilterSelect.addItem(TypeFilter.INSPECTED);
         _ctrlFilterSelect.addItem(TypeFilter.INFLYTESTED);        
         // Called before the listener is attached, so the combo shows the value loaded earlier.
         setValue(_filterSelect);
         _ctrlFilterSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Keeps the field in step with the user's choice, which is what save reads.
               _filterSelect = _ctrlFilterSelect.getSelectedIndex();
            }
         });
         
         
         _perfsPanel = new JPanel();
         _perfsPanel.setLayout(new GridBagLayout());

         _perfsPanel.add(new JLabel(ResMsgArbor.getString("KEY_0153")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10,5,10,5),0,0));
         
         // A weightx of 1.0 with horizontal fill lets the combo take the extra width, while the
         // label in column 0 keeps its size.
         _perfsPanel.add(_ctrlFilterSelect, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10,5,5,10), 0,0));
      }
      
      return _perfsPanel;
   }


}
