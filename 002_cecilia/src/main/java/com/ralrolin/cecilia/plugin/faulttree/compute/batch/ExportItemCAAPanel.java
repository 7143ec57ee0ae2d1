package com.ralrolin.cecilia.plugin.faulttree.compute.batch;

import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;
import com.ralrolin.cecilia.plugin.faulttree.compute.CAASelector;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.CAASelectorPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Options panel for CAA exports. It lets the user pick CAA attributes and the merge flag, and
 * holds a hidden for-one-hour checkbox.
 */
public class ExportItemCAAPanel
extends JPanel {

    /** Map de tous les attributs du modele */
    Map<Attr.Key, Set<String>> _attributes;

    /** Map avec les attributs de type field et alias enlevés */
    Map<Attr.Key, Set<String>> _attributesCAA;

    /** The panel to configure all element of the CAA selector */
    CAASelectorPanel _ctrlCAAPanel;

    /** The checks box for the use of the one hour */
    private JCheckBox _ctrlForOneHour;

    /**
     * Creates a new instance
     *
     **/
    public ExportItemCAAPanel() {
        // Initialize the new JPanel item
        super( new GridBagLayout());
        // Construction of the panel
        this.add( createPanel(), new GridBagConstraints( 0, 0, 1, 1, 100, 100, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 2, 2, 2, 2), 0, 0));
    }

    /**
     * Create the panel use for the configuration of the CAA selector.
     * 
     * @return (JPanel) - The panel full created
     **/
    protected JPanel createPanel() {
        JPanel root = new JPanel( new GridBagLayout());
        // Create the panel
        _ctrlCAAPanel = new CAASelectorPanel();
        root.add( _ctrlCAAPanel, new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 10, 5, 10), 0, 0));
        // Create the checkbox for Use un mode For one Hour
        _ctrlForOneHour = new JCheckBox( ResCompute.getString( "KEY_0050"));
        root.add( _ctrlForOneHour, new GridBagConstraints( 0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 10, 5, 10), 0, 0));
        // The checkbox is created but hidden, so isForOneHour returns only what setForOneHour last
        // set.
        _ctrlForOneHour.setVisible( false);
        return root;
    }

    /**
     * Configure the CAA selector with all the information use by the panel to this object.
     * 
     * @param options (CAASelector) - The CAA selector to configure
     **/
    public void configureOptions( CAASelector options) {
        options.setAttributes( _ctrlCAAPanel.getSelectors());
        options.setMerge( _ctrlCAAPanel.isMergeValue());
    }

    /**
     * @return The option for this panel is It for one hour.
     * @see ExportItemCAAPanel#_ctrlForOneHour
     **/
    public boolean isForOneHour() {
        return _ctrlForOneHour.isSelected();
    }

    /**
     * Configure the panel CAA use for generate this panel with a predefine configuration.
     * 
     * @param options (CAASelector) - The CAA selector use as reference to the CAA panel
     **/
    public void configureDlg( CAASelector options) {
        _ctrlCAAPanel.setSelectors( options.getAttributes());
        _ctrlCAAPanel.setMergeValue( options.getMerge());
        _ctrlCAAPanel.refreshCtrl();
    }

    /**
     * Set if for one hour is selected or not.
     * 
     * @param value (boolean) - True for set the selected
     **/
    public void setForOneHour( boolean value) {
        _ctrlForOneHour.setSelected( value);
    }

    /**
     * Set the attributes given for the build of the control.
     * 
     * @param attributes (Map<Attr.Key, Set<String>>) - The attributes given in he map
     **/
    public void setAttributes( Map<Attr.Key, Set<String>> attributes) {
        // The filtered map is rebuilt only when a different map instance is passed. Changes made
        // inside the same map are not picked up.
        if (_attributes != attributes) {
            _attributesCAA = new TreeMap<Attr.Key, Set<String>>();
            // on parcourt les attributs pour retirer les attributs field et alias
            Map.Entry<Attr.Key, Set<String>> entry;
            for (Iterator<Map.Entry<Attr.Key, Set<String>>> it = attributes.entrySet().iterator(); it.hasNext();) {
                entry = it.next();
                // ALIAS and FIELD attributes are left out of the CAA choices. The TreeMap orders
                // the keys, which relies on Attr.Key being comparable.
                if ((entry.getKey().getType() != AttrType.ALIAS) && (entry.getKey().getType() != AttrType.FIELD)) _attributesCAA.put( entry.getKey(), entry.getValue());
            }
            _attributes = attributes;
            _ctrlCAAPanel.setAttributes( _attributesCAA);
        }
    }

    public static class ExportItemCAADlg
    extends ExportItemDlg {
        ExportItemCAAPanel _panel;

        public ExportItemCAADlg( Window owner) {
            super( owner, ResCompute.getString( "BATCH_EXPORT_CAA_OPTS_TITLE"));
            // init here runs after the superclass constructor, which has already called init and
            // createPanel.
            init();
        }

        /**
         * Check the verify method of the panel.
         *
         * @return (boolean) - True if the parameters of the panel are valid
         **/
        @Override
        protected boolean verifyPanel() {
            // createPanel runs from the superclass constructor, so _panel is set before any
            // verification happens.
            return _panel._ctrlCAAPanel.verifyParameters();
        }

        @Override
        protected JPanel createPanel() {
            _panel = new ExportItemCAAPanel();
            return _panel;
        }

        public ExportItemCAAPanel getPanel() {
            return _panel;
        }
    }
}
