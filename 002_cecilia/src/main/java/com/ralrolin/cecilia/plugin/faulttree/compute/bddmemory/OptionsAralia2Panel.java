/*
 * A Swing panel for picking an Aralia memory configuration from three preset types plus a user
 * type, and for showing its eleven numeric options in text fields. configurate stores the
 * OptionsAralia source and selects its current type. Each combo change then runs selectConfig,
 * which caches the option map for that type, makes the fields editable only for the user type, and
 * fills them. Callers should run validateData before getUserConfig, which writes the edited fields
 * back into the cached user map and returns the map of the selected type.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.bddmemory;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class implements a panel to configure Aralia options: Aralia memory configuration.
 */
public class OptionsAralia2Panel extends JPanel {
    private JLabel _configLabel;
    /**
     * Holds OptionsAralia.Type values directly, so getTypeConfig can cast the selected item back
     * without a lookup.
     */
    private JComboBox _configChoice;
    
    //Data component initialized
    private int _nbTextField;
    /**
     * Nine whole-number fields and two decimal fields; _nbTextField is their sum, so there is
     * exactly one label per field.
     */
    private int _nbTextFieldInt;
    private int _nbTextFieldDouble;
    
    /**
     * Slots 0-2 hold the BDD-table size, minimum and maximum, slots 3-5 the operation-table size,
     * minimum and maximum, and slots 6-8 page size, page count and garbage-collector period;
     * copyToCtrl, copyFromCtrl and validateData all depend on this indexing.
     */
    private OptionsAraliaTextField[] _textFieldsInt;
    /**
     * Slot 0 holds the enlargement ratio and slot 1 the reduction ratio.
     */
    private OptionsAraliaTextField[] _textFieldsDouble;
    private JLabel[] _labelTextFields;
    
    /**
     * Set only by configurate; selectConfig reads option maps from it, so it must be set before
     * any cached type is missing.
     */
    private OptionsAralia _configurator;
    /**
     * Per-type cache of option maps, filled lazily by selectConfig, so each type is fetched from
     * the configurator at most once and user edits survive switching to a preset and back.
     */
    private Map<OptionsAralia.Type, Map<String, String>> _configs;
    
    public OptionsAralia2Panel() {
        _configLabel = new JLabel(ResCompute.getString("DLG_ARALIA_CONFIGURATION"));
        _configChoice = new JComboBox();
        
        //init data of window
        _nbTextField = 11;
        _nbTextFieldInt = 9;
        _nbTextFieldDouble = 2;
        _textFieldsInt = new OptionsAraliaTextField[_nbTextFieldInt];
        _textFieldsDouble = new OptionsAraliaTextField[_nbTextFieldDouble];
        _labelTextFields = new JLabel[_nbTextField];
        
        _configs = new HashMap<OptionsAralia.Type, Map<String, String>>();
        
        // Runs last because createPanel fills the arrays created just above.
        createPanel();
    }
    
    /**
     * Stores the configurator and shows its current type. setSelectedItem may fire the combo
     * listener, which also calls selectConfig; the explicit call makes sure the fields are filled
     * even if no event fires, and a repeated call only reuses the cached map.
     */
    public void configurate(OptionsAralia config) {
        _configurator = config;
        
        OptionsAralia.Type typeConfig = _configurator.getConfig();
        _configChoice.setSelectedItem(typeConfig);
        selectConfig(typeConfig);
    }
    
    public OptionsAralia.Type getTypeConfig() {
        return (OptionsAralia.Type)(_configChoice.getSelectedItem());
    }
    
    /**
     * For the user type the field contents are written into the cached map before it is returned;
     * for a preset the cached map is returned as it was loaded. The result is the cached object
     * itself, so later changes to it stay visible to this panel.
     */
    public Map<String, String> getUserConfig() {
        OptionsAralia.Type typeConfig = getTypeConfig();
        Map<String, String> config = _configs.get(typeConfig);
        
        if (typeConfig == OptionsAralia.Type.CFGUser) {
           copyFromCtrl(config); 
        }
        
        return config;
    }
    
    /**
    *fill the panel with component
    */
   private void createPanel(){
       // The boolean argument separates decimal fields (true) from whole-number fields (false);
       // all are ten columns wide.
       for (int i = 0; i<_nbTextFieldInt ; i++) {
           _textFieldsInt[i] = new OptionsAraliaTextField(10, false);
       }
       for (int i = 0; i<_nbTextFieldDouble ; i++) {
           _textFieldsDouble[i] = new OptionsAraliaTextField(10, true);
       }
       
       //Creation des labels pour les champs
       _labelTextFields[0] = new JLabel(ResCompute.getString("DLG_ARALIA_INITIALE"));
       // Each label index matches the field slot it is laid out beside: labels 0-5 sit next to
       // integer slots 0-5, labels 6-7 next to the two decimal fields, and labels 8-10 next to
       // integer slots 6-8.
       _labelTextFields[1] = new JLabel(ResCompute.getString("DLG_ARALIA_MINIMUM"));
       _labelTextFields[2] = new JLabel(ResCompute.getString("DLG_ARALIA_MAXIMUM"));
       _labelTextFields[3] = new JLabel(ResCompute.getString("DLG_ARALIA_INITIAL"));
       _labelTextFields[4] = new JLabel(ResCompute.getString("DLG_ARALIA_MINIMUM"));
       _labelTextFields[5] = new JLabel(ResCompute.getString("DLG_ARALIA_MAXIMUM"));
       _labelTextFields[6] = new JLabel(ResCompute.getString("DLG_ARALIA_RATIO_AUGMENTATION"));
       _labelTextFields[7] = new JLabel(ResCompute.getString("DLG_ARALIA_RATIO_DIMINUTION"));
       _labelTextFields[8] = new JLabel(ResCompute.getString("DLG_ARALIA_TABLE_BDD"));
       _labelTextFields[9] = new JLabel(ResCompute.getString("DLG_ARALIA_NOMBRE_PAGES"));
       _labelTextFields[10] = new JLabel(ResCompute.getString("DLG_ARALIA_PERIODE_GARBAGE"));
       
       // Configuration combo box:
       _configChoice.addItem(OptionsAralia.Type.CFG1);
       _configChoice.addItem(OptionsAralia.Type.CFG2);
       _configChoice.addItem(OptionsAralia.Type.CFG3);
       _configChoice.addItem(OptionsAralia.Type.CFGUser);
       // Shows each Type through its getLabel text instead of its toString value.
       _configChoice.setRenderer(new DefaultListCellRenderer() {
           public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
               super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
               setText(((OptionsAralia.Type)value).getLabel());
               return this;
           }
           
       });
       // Registered after the items are added, so filling the combo does not trigger selectConfig
       // before a configurator exists.
       _configChoice.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
               selectConfig((OptionsAralia.Type)_configChoice.getSelectedItem());
           }
           
       });
       
       //make table-bdd panel
       JPanel tableBDDPanel = new JPanel();
       tableBDDPanel.setLayout(new GridBagLayout());
       
       // The first group shows BDD-table size, minimum and maximum in a two-column grid: labels in
       // column 0 on the west side, fields in column 1.
       tableBDDPanel.setBorder(BorderFactory.createTitledBorder(ResCompute.getString("DLG_ARALIA_TABLE_BDD"))); 
       
       tableBDDPanel.add(_labelTextFields[0], new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
                                                 GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                 new Insets(1,1,5, 5),
                                                 0,0));
       tableBDDPanel.add(_textFieldsInt[0], new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, 
                                                    GridBagConstraints.EAST, GridBagConstraints.NONE, 
                                                    new Insets(1,1,5,5),
                                                    0,0));
       tableBDDPanel.add(_labelTextFields[1], new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, 
                                                 GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                 new Insets(1,1,5, 5),
                                                 0,0));
       tableBDDPanel.add(_textFieldsInt[1], new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, 
                                                    GridBagConstraints.EAST, GridBagConstraints.NONE, 
                                                    new Insets(1,1,5,5),
                                                    0,0));
       tableBDDPanel.add(_labelTextFields[2], new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, 
                                                 GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                 new Insets(1,1,5, 5),
                                                 0,0));
       tableBDDPanel.add(_textFieldsInt[2], new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, 
                                                    GridBagConstraints.EAST, GridBagConstraints.NONE, 
                                                    new Insets(1,1,5,5),
                                                    0,0));
       
       //make table-operation panel
       JPanel tableOperationPanel = new JPanel();
       // The operation-table group mirrors the BDD group but stretches its fields with BOTH fill.
       tableOperationPanel.setBorder(BorderFactory.createTitledBorder(ResCompute.getString("DLG_ARALIA_TABLE_OPERATION")));  
       tableOperationPanel.setLayout(new GridBagLayout());
       
       tableOperationPanel.add(_labelTextFields[3], new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
                                                 GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                 new Insets(1,1,5, 5),
                                                 0,0));
       tableOperationPanel.add(_textFieldsInt[3], new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, 
                                                    GridBagConstraints.WEST, GridBagConstraints.BOTH, 
                                                    new Insets(1,1,5,5),
                                                    0,0));
       tableOperationPanel.add(_labelTextFields[4], new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, 
                                                 GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                 new Insets(1,1,5, 5),
                                                 0,0));
       tableOperationPanel.add(_textFieldsInt[4], new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, 
                                                    GridBagConstraints.WEST, GridBagConstraints.BOTH, 
                                                    new Insets(1,1,5,5),
                                                    0,0));
       tableOperationPanel.add(_labelTextFields[5], new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, 
                                                 GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                 new Insets(1,1,5, 5),
                                                 0,0));
       tableOperationPanel.add(_textFieldsInt[5], new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, 
                                                    GridBagConstraints.WEST, GridBagConstraints.BOTH, 
                                                    new Insets(1,1,5,5),
                                                    0,0));
       
       
       // Has no titled border; it gathers the two ratios and the page and garbage-collector
       // settings in rows 0 to 4.
       JPanel tableDiversPanel = new JPanel();
       
       tableDiversPanel.setLayout(new GridBagLayout());
       tableDiversPanel.add(_labelTextFields[6], new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
                                                 GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                 new Insets(1,1,5, 5),
                                                 0,0));
       tableDiversPanel.add(_textFieldsDouble[0], new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, 
                                                    GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                    new Insets(1,1,5,5),
                                                    0,0));
       tableDiversPanel.add(_labelTextFields[7], new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,                                                  GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                 new Insets(1,1,5, 5),
                                                 0,0));
       tableDiversPanel.add(_textFieldsDouble[1], new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, 
                                                    GridBagConstraints.WEST, GridBagConstraints.BOTH, 
                                                    new Insets(1,1,5,5),
                                                    0,0));
       tableDiversPanel.add(_labelTextFields[8], new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, 
                                                 GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                 new Insets(1,1,5, 5),
                                                 0,0));
       tableDiversPanel.add(_textFieldsInt[6], new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, 
                                                    GridBagConstraints.WEST, GridBagConstraints.BOTH, 
                                                    new Insets(1,1,5,5),
                                                    0,0));
       tableDiversPanel.add(_labelTextFields[9], new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, 
                                                 GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                 new Insets(1,1,5, 5),
                                                 0,0));
       tableDiversPanel.add(_textFieldsInt[7], new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, 
                                                    GridBagConstraints.WEST, GridBagConstraints.BOTH, 
                                                    new Insets(1,1,5,5),
                                                    0,0));
       tableDiversPanel.add(_labelTextFields[10], new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, 
                                                    GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                    new Insets(1,1,5,5),
                                                    0,0));
       tableDiversPanel.add(_textFieldsInt[8], new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, 
                                                    GridBagConstraints.WEST, GridBagConstraints.BOTH, 
                                                    new Insets(1,1,5,5),
                                                    0,0));
       
       
       //assemble tables
       setLayout(new GridBagLayout());
       
       add(_configLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
                     GridBagConstraints.WEST, GridBagConstraints.BOTH, 
                     new Insets(10,10,1,1),
                     0,0));
       // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the combo takes the rest of the top
       // row.
       add(_configChoice, new GridBagConstraints(1, 0, 0, 1,  1.0, 0.0, 
                      GridBagConstraints.WEST, GridBagConstraints.BOTH, 
                      new Insets(10,1,1,10),
                      0,0));
       // Row 1 stays empty; the two table groups sit side by side on row 2, the operation group
       // taking the rest of that row.
       add(tableBDDPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, 
                     GridBagConstraints.WEST, GridBagConstraints.BOTH, 
                     new Insets(10,10,10,1),
                     0,0));
       add(tableOperationPanel, new GridBagConstraints(1, 2, 0, 1, 1.0, 0.0, 
                      GridBagConstraints.WEST, GridBagConstraints.BOTH, 
                      new Insets(10,1,10,10),
                      0,0));
       // Spans the whole of row 3 and has a vertical weight of 1.0, so it takes any extra height
       // of the panel.
       add(tableDiversPanel, new GridBagConstraints(0, 3, 0, 1, 1.0, 1.0, 
                     GridBagConstraints.WEST, GridBagConstraints.BOTH, 
                     new Insets(1,10,10,10),
                     0,0));
   }
    
   /**
    * Fetches the map for a type on first use and caches it. Fields are editable only for CFGUser,
    * so preset values can be viewed but not changed here.
    */
   private void selectConfig(OptionsAralia.Type typeConfig) {
       Map<String, String> config = _configs.get(typeConfig);
       
       if (config == null) {
           config = _configurator.getConfigOptions(typeConfig);
           
           if (typeConfig == OptionsAralia.Type.CFGUser) {
               // The user map is rebuilt as a LinkedHashMap owned by the panel, so copyFromCtrl
               // writes into this map rather than into the one the configurator handed back, and
               // the entries keep their order.
               config = new LinkedHashMap<String, String>(config);
           }
           
           _configs.put(typeConfig, config);
       }

       if (typeConfig == OptionsAralia.Type.CFGUser) {
           editTextField(_textFieldsInt, true);
           editTextField(_textFieldsDouble, true);
       } else {
           editTextField(_textFieldsInt, false);
           editTextField(_textFieldsDouble, false);
       }
       // Filling happens after the editable state is set and is done for every type, so switching
       // back to a preset replaces any text the user typed with the cached preset values.
       copyToCtrl(config);
   }
    
    /**
     * Verifie les valeurs saisies pour la configuration utilisateur ; affiche une erreur et retourne false si elles sont invalides.
     */
    public boolean validateData(){
    	
    	//verifie si les champs sont remplis
    	if( getTypeConfig() != OptionsAralia.Type.CFGUser){
    		return true;
    	}
    	// Every integer field must be non-empty before any parsing; the first empty one shows an
    	// error dialog and stops validation.
    	for(int i = 0 ; i < _textFieldsInt.length ; i++){
    		if(_textFieldsInt[i].getText().length()==0){
    			JOptionPane.showMessageDialog ( JOptionCecilia.getTopContainerOf(this), 
    			        ResCompute.getString("DLG_ARALIA_ERREUR_CHAMP_VIDE") ,
    			        ResCompute.getString("DLG_ARALIA_ERREUR_PARAMETRES"), 
    			        JOptionPane.ERROR_MESSAGE );
    			return false;
    		}
    	}
    	
    	// Decimal fields are only checked for emptiness; their values and ranges are never
    	// compared here.
    	for(int i = 0 ; i < _textFieldsDouble.length ; i++){
    		if(_textFieldsDouble[i].getText().length()==0){
    			JOptionPane.showMessageDialog ( JOptionCecilia.getTopContainerOf(this), 
    			        ResCompute.getString("DLG_ARALIA_ERREUR_CHAMP_VIDE"), 
    			        ResCompute.getString("DLG_ARALIA_ERREUR_PARAMETRES"), 
    			        JOptionPane.ERROR_MESSAGE ); 
    			return false;
    		}
    	}
    	
    	
    	// Cas particuliar des verifications entre table minimum et maximum pour les 2 tables
    	int min = Integer.parseInt(_textFieldsInt[1].getText());
    	// Each table has a size that must lie between its minimum and its maximum, and minimum
    	// must not exceed maximum.
    	int max = Integer.parseInt(_textFieldsInt[2].getText());
    	int size = Integer.parseInt(_textFieldsInt[0].getText());
    	
    	// Example: minimum 100 and maximum 50 fail here, and the minimum and maximum fields are
    	// reset to their previous values.
    	if(min>max){
    		JOptionPane.showMessageDialog ( JOptionCecilia.getTopContainerOf(this), 
                    ResCompute.getString("DLG_ARALIA_ERREUR_BDD") ,
                    ResCompute.getString("DLG_ARALIA_ERREUR_PARAMETRES"), 
                    JOptionPane.ERROR_MESSAGE ); 
    		
    		// Only the two bound fields are reset on this error; the size field keeps what the
    		// user typed.
    		_textFieldsInt[1].setText(_textFieldsInt[1].getPreviousValue());
    		_textFieldsInt[2].setText(_textFieldsInt[2].getPreviousValue());
        	return false;
    	}
    	// Example: size 200 with minimum 100 and maximum 150 fails because 150 is below 200; the
    	// dialog text is built from the minimum and maximum, and all three fields are reset.
    	if(min>size || max <size){
    		JOptionPane.showMessageDialog ( JOptionCecilia.getTopContainerOf(this), 
                    ResCompute.msgFormat("DLG_ARALIA_ERREUR_BDD_SIZE",new Integer(min),new Integer(max)) ,
                    ResCompute.getString("DLG_ARALIA_ERREUR_PARAMETRES"), 
                    JOptionPane.ERROR_MESSAGE );	
    		
    		_textFieldsInt[1].setText(_textFieldsInt[1].getPreviousValue());
    		_textFieldsInt[2].setText(_textFieldsInt[2].getPreviousValue());
    		_textFieldsInt[0].setText(_textFieldsInt[0].getPreviousValue());
    		return false;
    	}
    	
    	// The same two checks are repeated for the operation table using slots 3, 4 and 5, and run
    	// only if the BDD table passed.
    	min = Integer.parseInt(_textFieldsInt[4].getText());
    	max = Integer.parseInt(_textFieldsInt[5].getText());
    	size = Integer.parseInt(_textFieldsInt[3].getText());
    	if(min>max){
    		JOptionPane.showMessageDialog ( JOptionCecilia.getTopContainerOf(this), 
                    ResCompute.getString("DLG_ARALIA_ERREUR_OPERATION") ,
                    ResCompute.getString("DLG_ARALIA_ERREUR_PARAMETRES"), 
                    JOptionPane.ERROR_MESSAGE );
    		
    		_textFieldsInt[5].setText(_textFieldsInt[5].getPreviousValue());
        	_textFieldsInt[4].setText(_textFieldsInt[4].getPreviousValue());
        	return false;
    	}
    	if(min>size || max <size){
    		JOptionPane.showMessageDialog ( JOptionCecilia.getTopContainerOf(this), 
                    ResCompute.msgFormat("DLG_ARALIA_ERREUR_OPERATION_SIZE", new Integer(min) , new Integer(max)) ,
                    ResCompute.getString("DLG_ARALIA_ERREUR_PARAMETRES"), 
                    JOptionPane.ERROR_MESSAGE );

    		_textFieldsInt[3].setText(_textFieldsInt[3].getPreviousValue());
        	_textFieldsInt[4].setText(_textFieldsInt[4].getPreviousValue());
        	_textFieldsInt[5].setText(_textFieldsInt[5].getPreviousValue());
        	return false;
    	}
    	// Reached only when both tables pass; the decimal and page-related fields need only be
    	// non-empty.
    	return true;
    }
    /**
     * Toggles editability on each field of the array; JTextField is accepted so both integer and
     * decimal arrays can be passed.
     */
    private void editTextField(JTextField[] textfield,boolean active){
    	int size = textfield.length;
    	for(int i = 0 ; i < size ; ++i){
    		textfield[i].setEditable(active);
    	}
    }
    
    /**
     * Writes each field into its fixed option key. For keys already in the LinkedHashMap, put
     * replaces the value without moving the entry, so the map keeps the order it was loaded in
     * regardless of the order of these puts.
     */
    private void copyFromCtrl(Map<String, String> map) {
        map.put("BDD-table maximum", _textFieldsInt[2].getText());
        map.put("BDD-table minimum", _textFieldsInt[1].getText());
        map.put("BDD-table size", _textFieldsInt[0].getText());
        map.put("operation-table maximum", _textFieldsInt[5].getText());
        map.put("operation-table minimum", _textFieldsInt[4].getText());
        map.put("operation-table size", _textFieldsInt[3].getText());
        map.put("page-size", _textFieldsInt[6].getText());
        map.put("maximum-page-number", _textFieldsInt[7].getText());
        map.put("enlargement-ratio", _textFieldsDouble[0].getText());
        map.put("reduction-ratio", _textFieldsDouble[1].getText());
        map.put("garbage-collector-period", _textFieldsInt[8].getText());
    }
    
    /**
     * The reverse of copyFromCtrl; the key and slot pairs must stay identical in both methods, or
     * values would land in the wrong field after a round trip. If a key is absent, map.get returns
     * null and the field is given null text.
     */
    private void copyToCtrl(Map<String, String> map) {
        _textFieldsInt[0].setText(map.get("BDD-table size"));
        _textFieldsInt[1].setText(map.get("BDD-table minimum"));
        _textFieldsInt[2].setText(map.get("BDD-table maximum"));
        _textFieldsInt[3].setText(map.get("operation-table size"));
        _textFieldsInt[4].setText(map.get("operation-table minimum"));
        _textFieldsInt[5].setText(map.get("operation-table maximum"));
        _textFieldsDouble[0].setText(map.get("enlargement-ratio"));
        _textFieldsDouble[1].setText(map.get("reduction-ratio"));
        _textFieldsInt[6].setText(map.get("page-size"));
        _textFieldsInt[7].setText(map.get("maximum-page-number"));
        _textFieldsInt[8].setText(map.get("garbage-collector-period"));
    }
}
