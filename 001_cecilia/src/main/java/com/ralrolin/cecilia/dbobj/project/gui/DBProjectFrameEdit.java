package com.ralrolin.cecilia.dbobj.project.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.project.DBProject;
import com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapFrameEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Project edition frame window.
 */
public class DBProjectFrameEdit extends DBWrapFrameEdit {

    /**
     * TabPanel.
     */
    JTabbedPane _tabPane;
    /**
     * CtrlTypeProbability.
     */
    LatentProbabilityPanel _ctrlTypeProbability;
    /**
     * CtrlFlightDuration.
     */
    AverageFlightDurationPanel _ctrlFlightDuration;
    /**
     * CtrlAverageAttributeDrivers.
     */
    AttributeAverageDriverPanel _ctrlAverageAttributeDrivers;
    /**
     * CtrlCriticity.
     */
    ProjectCriticityPanel _ctrlCriticity;

    /**
     * Projet database label.
     * @return <i>Project</i>.
     */
    @Override
    protected String getDBLabel() {
        return ResMsgVoc.getString("VOC_PROJECT");
    }

    /**
     * Link database project.
     * @return {@code DBProject}
     */
    @Override
    public DBProject getDBWrap() {
        return (DBProject) super.getDBWrap();
    }

    /**
     * Instantiates a new DBProjectFrameEdit.
     *
     * @param dbProject the database project
     * @param appl the application
     */
    public DBProjectFrameEdit(DBProject dbProject, CeciliaAppl appl) {
        // The frame edits a copy of the project, so changes reach the caller's object only through
        // save.
        super(dbProject.getCopy(), appl, ResIcoCore.getImageIcon("FOLDER_DEFAULT_O"),
                dbProject.getDBFolder().getName(),
                dbProject.getDBFolder().getPathUntilSystem(new StringBuilder().append(ResMsgVoc.getString("VOC_PROJECT")).append(" : ")).toString());
        // Construction du panel.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(createCenterPanel(), BorderLayout.CENTER);
        getContentPane().add(createAndPlugLogsButtonAt(createSaveAndClosePanel()), BorderLayout.SOUTH);
        setFrameIcon(ResIcoCore.getImageIcon("FOLDER_DEFAULT_O"));
        pack();
        // refreshControl() fills the fields and calls init on the panels, which may fire combo box
        // events; setModified(false) runs afterwards to clear any modification they caused.
        refreshControl();
        setModified(false);
    }

    /**
     * Tester si les données ont été modifiées.
     *
     * @return <code>true</code> si des données modifiées
     */
    @Override
    public boolean isModified() {
        // The flight duration panel tracks its own modified state apart from the project; the
        // other panels report through the project or the base class.
        if (getDBWrap().isModified()) {
            return true;
        }
        if (_ctrlFlightDuration.isModified()) {
            return true;
        }
        return super.isModified();
    }

    /**
     * set modified.
     *
     * @param value the modification status.
     */
    @Override
    public void setModified(boolean value) {
        // The project flag is cleared as well, or isModified() would stay true after a save.
        getDBWrap().setModified(value);
        super.setModified(value);
    }

    /**
     * Vérifier la saisie des paramètres.
     *
     * @return <code>true</code> si les données sont correctes.
     */
    @Override
    public boolean verifyData() {
        if (!verifyDescription()) {
            // Index 2 is the General tab, where the description lives, given the tab order
            // Compute, Criticity, General.
            _tabPane.setSelectedIndex(2);
            return false;
        }
        return super.verifyData();
    }

    /**
     * Enregistrer les données.
     *
     * @return <b>true</b> si les données ont bien été enregistrées.
     */
    @Override
    public boolean save() {
        // A read-only frame saves nothing, not even panel values.
        if (isReadOnly()) {
            return false;
        }
        // Save average drivers attribut
        _ctrlAverageAttributeDrivers.save();
        _ctrlFlightDuration.save();
        _ctrlTypeProbability.save();
        return doSave();
    }

    /**
     * Refresh Control panel.
     */
    @Override
    protected void refreshControl() {
        // Path, name and version fields are read-only; only the description is editable.
        _ctrlPath.setEnabled(false);
        _ctrlName.setEnabled(false);
        _ctrlVersion.setEnabled(false);
        _ctrlDescription.setEnabled(true);

        // The version field shows the folder name; it is the only field createPathCtrl() adds to
        // the layout.
        _ctrlVersion.setText(getDBFolder().getName());
        _ctrlDescription.setText(getDBFolder().getDescription());

        // Admin access for:
        // - panels : _ctrlTypeProbability / _ctrlFlightDuration
        // - case : average attribut list
        boolean isAdmin = getApplication().getDBUser().isAdmin();
        // Non-administrators see the panels disabled, and LatentProbabilityPanel.save() also
        // refuses to write for them.
        _ctrlTypeProbability.init(getDBWrap(), isAdmin);
        _ctrlFlightDuration.init(getDBWrap(), isAdmin);
        _ctrlAverageAttributeDrivers.init(getDBWrap(), isAdmin);
    }

    /**
     * Building center panel.
     * @return the center panel.
     */
    private Component createCenterPanel() {
        _tabPane = new JTabbedPane();
        // TAB COMPUTE
        _tabPane.addTab(ResMsgVoc.getString("VOC_COMPUTE"), createComputeCtrl());
        // TAB CRITICITY
        _tabPane.addTab(ResMsgVoc.getString("VOC_CRITICITY"), createCriticityCtrl());

        // TAB GENERAL
        JPanel result = new JPanel(new GridBagLayout());
        // createPathCtrl() is the base no-argument form, which is expected to reach the overridden
        // createPathCtrl(boolean) below.
        result.add(createPathCtrl(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        result.add(createTitlePanel(createDescriptionCtrl(), ResMsgVoc.getString("VOC_DESCRIPTION")), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        _tabPane.addTab(ResMsgVoc.getString("VOC_GENERAL"), result);

        _tabPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return _tabPane;
    }

    /**
     * Building path panel.
     * Only the name field (<b>_ctrlVersion</b>) is shown; <b>_ctrlPath</b> and <b>_ctrlName</b> are created but not added.
     *
     * @param bPath not used
     * @return JPanel path
     */
    @Override
    protected Component createPathCtrl(boolean bPath) {
        JPanel panel = new JPanel(new GridBagLayout());
        // _ctrlPath and _ctrlName are created but never shown, because refreshControl() uses them.
        _ctrlPath = new JTextField();
        _ctrlName = new JTextField();
        _ctrlVersion = new JTextField();
        int posY = 0;
        panel.add(new JLabel(ResMsgVoc.getString("VOC_NAME")), new GridBagConstraints(0, posY, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(_ctrlVersion, new GridBagConstraints(1, posY, 1, 1, 0.33, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        return panel;
    }

    /**
     * Controls for parameters.
     * @return Composant Panel information.
     */
    private Component createComputeCtrl() {
        JPanel panel = new JPanel(new GridBagLayout());
        int posY = 0;
        // The fields are assigned inside the add calls, so these panels exist before the
        // constructor calls refreshControl().
        panel.add(_ctrlTypeProbability = new LatentProbabilityPanel(), new GridBagConstraints(0, posY++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        panel.add(_ctrlFlightDuration = new AverageFlightDurationPanel(), new GridBagConstraints(0, posY++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        panel.add(_ctrlAverageAttributeDrivers = new AttributeAverageDriverPanel(getApplication()), new GridBagConstraints(0, posY++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        return panel;
    }

    /**
     * Controls for criticity.
     * @return Composant Panel information.
     */
    private Component createCriticityCtrl() {
        JPanel panel = new JPanel(new GridBagLayout());
        int posY = 0;
        // The criticity panel is given the project and admin flag once, at build time, unlike the
        // panels re-initialised in refreshControl().
        panel.add(_ctrlCriticity = new ProjectCriticityPanel(getDBWrap(), getApplication().getDBUser().isAdmin()), new GridBagConstraints(0, posY++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        return panel;
    }

    /**
     * this method not build window panel edition.
     *
     * @return {@code false}
     */
    @Override
    protected boolean withUpdateEdit() {
        return false;
    }

    /**
     * Mise à jour du projet, des composants d'édition et des logs.
     */
    @Override
    protected void updateEdit() {
        //
        // Mise à jour des logs => DBPréviousLevel et DBNbrLogs.
        DBLogs.DBLevel oldLevel = getLogs().getMaxLevel();
        // The log level and count are taken before the update, so updateLogs() can compare before
        // and after.
        int oldNbr = getLogs().getNbrLogs();

        //
        // Management logs, modifications... log-manager
        DBLogs.DBLogsManager logMng = new DBLogs.DefaultManager(getApplication().getDBUser().getLogin(), getDBWrap().getLogs());

        // Update database
        getDBWrap().update(getApplication().getDAOFactory(), logMng);

        //
        // Mise à jour des composants d'édition.
        refreshControl();

        //
        // Mise à jour temporelle de la propagation.
        getDBWrap().prepareDependTimeUpdt(getApplication().getDAOFactory(), getDBWrap().getUseRelations());

        //
        // Mise à jour des logs => DBPréviousLevel et DBNbrLogs.
        updateLogs(getDBWrap().getUseRelations(), oldLevel, oldNbr);

    }
}
