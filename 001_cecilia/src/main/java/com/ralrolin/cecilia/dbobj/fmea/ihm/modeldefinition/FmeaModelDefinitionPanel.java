/*
 * Keeps the data of one FMEA model (entity definitions, relation definitions, table column
 * definitions and the entity path) in package-visible fields that three tabbed sub-panels read
 * directly. update copies these from the Fmea, or empties them when it is null, and then asks each
 * sub-panel to refresh itself from those fields. The entity path tree panel reads the same fields,
 * but it is reached through the relation panel rather than held here.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm.modeldefinition;

import com.ralrolin.cecilia.dbobj.fmea.model.Fmea;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaModelDescriptor;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaRelationDefinition;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * FMEA model definition panel.
 */
public class FmeaModelDefinitionPanel extends JPanel {

    // Possible relation types
    static final FmeaRelationDefinition.Type[] relationTypes = new FmeaRelationDefinition.Type[] {
        FmeaRelationDefinition.One_to_Many, FmeaRelationDefinition.One_to_One};

    // FMEA/FMD reference.
    Fmea _fmea = null;

    // FmeaModelDescriptor reference
    FmeaModelDescriptor _descriptor;

    // Entity set data (Objects)
    Object[] _entityData = new Object[0];

    // Relation set data (Objects)
    Object[] _relationData = new Object[0];

    // Fmea columns set data (Objects)
    Object[] _fmeaData = new Object[0];

    // Entity Path (FmeaEntityDefinitions)
    List _entityPathData = new ArrayList();

    /**
     * The entity, relation and FMEA table sub-panels, each built with a reference back to this
     * panel so it can read the shared data fields.
     */
    private EntityDefinitionPanel _panel1;

    private RelationDefinitionPanel _panel2;

    private FmeaTableDefinitionPanel _panel3;

    // _panel content
    private JTabbedPane _tabbedPane = new JTabbedPane();

    /**
     * Constructor.
     */
    public FmeaModelDefinitionPanel() {
        // With no model given, the data fields keep their empty defaults, so the sub-panels start
        // with no entities, relations or path.
        super(new GridBagLayout());

        // assemble all panels
        _panel1 = new EntityDefinitionPanel(this);
        _panel2 = new RelationDefinitionPanel(this);
        _panel3 = new FmeaTableDefinitionPanel(this);

        // Tab titles come from the message bundle; a missing key shows as the key wrapped in
        // exclamation marks.
        _tabbedPane.addTab(Messages.getString("FmeaModelDefinitionPanel.0"), _panel1); //$NON-NLS-1$
        _tabbedPane.addTab(Messages.getString("FmeaModelDefinitionPanel.1"), _panel2); //$NON-NLS-1$
        _tabbedPane.addTab(Messages.getString("FmeaModelDefinitionPanel.2"), _panel3); //$NON-NLS-1$
        this.add(_tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Constructor.
     *
     * @param fmea
     * @param desc
     */
    public FmeaModelDefinitionPanel(Fmea fmea, FmeaModelDescriptor desc) {
        // update runs before the sub-panels exist, so its null checks skip the refresh, and the
        // sub-panels built below already see the new model data.
        super(new GridBagLayout());

        // Update model
        this.update(fmea, desc);

        // assemble all panels
        _panel1 = new EntityDefinitionPanel(this);
        _panel2 = new RelationDefinitionPanel(this);
        _panel3 = new FmeaTableDefinitionPanel(this);

        _tabbedPane.addTab(Messages.getString("FmeaModelDefinitionPanel.0"), _panel1); //$NON-NLS-1$
        _tabbedPane.addTab(Messages.getString("FmeaModelDefinitionPanel.1"), _panel2); //$NON-NLS-1$
        _tabbedPane.addTab(Messages.getString("FmeaModelDefinitionPanel.2"), _panel3); //$NON-NLS-1$

        this.add(_tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Updates the FMEA content.
     *
     * @param fmea
     * @param desc
     */
    public void update(Fmea fmea, FmeaModelDescriptor desc) {

        // Update internal data
        if (fmea == null) {
            // A null Fmea empties the data, but the sub-panels are still refreshed below so they
            // show nothing.
            this.clear();
        } else {
            _fmea = fmea;
            _descriptor = desc;
            // The arrays come straight from the model; EntityPathDefinitionPanel casts their
            // elements to FmeaEntityDefinition and FmeaRelationDefinition.
            _entityData = fmea.getModel().getEntityDefinitions();
            _relationData = fmea.getModel().getRelationDefinitions();
            _fmeaData = fmea.getModel().getTableDefinition().getColumnDefinitions();
            // The list reference returned by getEntityPath is kept as is, so a sub-panel that
            // clears _entityPathData acts on that list.
            _entityPathData = fmea.getModel().getEntityPath();
        }

        // Update panels content
        if (_panel1 != null)
            _panel1.updateContent();
        // The sub-panels are null only while the two-argument constructor is running.
        if (_panel2 != null)
            _panel2.updateContent();
        if (_panel3 != null)
            _panel3.updateContent();
    }

    /**
     * Empties all fields.
     */
    public void clear() {

        // Update internal data
        _fmea = null;
        // Empty arrays and an empty list are used instead of null, so readers can call length and
        // size without checks; clear does not refresh the sub-panels, update does.
        _entityData = new Object[0];
        _relationData = new Object[0];
        _fmeaData = new Object[0];
        _entityPathData = new ArrayList();
    }

    /**
     * The sub-panels are created by both constructors, so they are never null here.
     */
    public void setPanelEnabled(boolean enabled) {
        _panel1.setPanelEnabled(enabled);
        _panel2.setPanelEnabled(enabled);
        _panel3.setPanelEnabled(enabled);
    }

    EntityDefinitionPanel getEntityPanel() {
        return _panel1;
    }

    RelationDefinitionPanel getRelationPanel() {
        return _panel2;
    }

    FmeaTableDefinitionPanel getFmeaTablePanel() {
        return _panel3;
    }

    EntityPathDefinitionPanel getEntityPathPanel() {
        return getRelationPanel().getEntityPathPanel();
    }

}
