/*
 * Inserts a sub-component, built from a stored model version, into the node's current sheet at a
 * clicked point. prepareDo must succeed first. It accepts only a version folder of the equipment
 * or component family, enforces the demo cap on subs, and loads the model as an AltaComponent.
 * firstDo then picks a free name, builds the logical sub and its node, and places it. It ends by
 * calling redo and recording the command in the history. redo and undo add or remove both the
 * logical and graphical parts, and each refreshes the view and the node's dependency state.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.demo.DemoLimits;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.component.pref.AltaContentDisplayPreferencies;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaNode;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Rectangle;

import javax.swing.JOptionPane;

/**
 * A command to insert a sub-container from a model.
 */
public class OCmdInsertSub extends OCCmd
{
    DBFolder _dbModel;
    AltaComponent _dbComponent;
    /**
     * Screen coordinates of the click, scaled by the view zoom. firstDo may change them so the
     * node stays inside the sheet.
     */
    int _x;
    int _y;
    String _name;
    AltaSub _subLogical;
    AlgaNode _subGraphical;
    AlgaSheet _subSheet;

    /**
     * Creation.
     * @param appl l'application
     * @param content la vue
     * @param dbModel le modele
     * @param x position
     * @param y position
     */
    public OCmdInsertSub(final CeciliaAppl appl, final AltaContentEditPanel content, final DBFolder dbModel,
            final int x, final int y)
    {
        super(appl, content);
        _dbModel = dbModel;
        _x = x;
        _y = y;
    }

    /**
     * Premiere operation avant de savoir si une information doit etre
     * notifiee aux autres instances..
     * Le nom de la composante sera le nom du repertoire contenant le composant.
     * @return true si une action peut etre faite
     */
    @Override
    protected boolean prepareDo()
    {
        // uniquement une version
        if (!_dbModel.isVersion()) return false;
        // Any other family is refused without a message; the demo and read checks below do show
        // one.
        if (_dbModel.getFamily() != DBFolder.Family.EQUIPMENT
                && _dbModel.getFamily() != DBFolder.Family.COMPONENT) return false;
        // verifier si pas ajout composant interdit (version de demo)
        if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO)
        {
            if (getNode().getSubs().size() >= DemoLimits.Limit.EQUIPMENT_SUBS.getLimit())
            {
                JOptionPane.showMessageDialog(
                        JOptionCecilia.getTopContainerOf(getPanel()),
                        ResMsgOcas.getString("DEMO_EQUIPMENT_SUBS"),
                        JOptionCecilia.getTopTitleOf(getPanel()),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // lire le composant
        DBWrap dbWrap = getAppl().getDAOFactory().findOrCreateWrap(_dbModel);
        // When the loaded object is not an AltaComponent, the message with the model's path is
        // shown and the command does nothing.
        if (dbWrap != null && dbWrap instanceof AltaComponent)
        {
            _dbComponent = (AltaComponent) dbWrap;
            return true;
        }

        JOptionPane.showMessageDialog(
                JOptionCecilia.getTopContainerOf(getPanel()),
                ResMsgOcas.msgFormat("MSG_RAW_COMPONENT_READ", _dbModel.getRefPath()));
        return false;
    }

    /**
     * lenceur de la commande (avec mise dans histo pour "Control Z").
     */
    @Override
    protected void firstDo()
    {
        // The base name comes from the folder that contains the version, not from the version
        // itself.
        String name = _dbModel.getParent().getName();
        String separator = "";

        // recuperer le separateur
        PluginWithOptions opts = getAppl().getPreferencies().getOptions(AltaContentDisplayPreferencies.PREF_KEY);
        // Without these display preferences the separator stays empty, so names become base plus
        // number, for example Pump1.
        if (opts != null && opts instanceof AltaContentDisplayPreferencies)
        {
            AltaContentDisplayPreferencies pref = (AltaContentDisplayPreferencies) opts;
            separator = pref.getSeparator();
        }

        // premier nom libre
        int i = 1;
        // Tries numbers from 1 upward until the node has no sub with that name. With base Pump and
        // separator "_", the first free name of Pump_1, Pump_2 and so on is used.
        for (;;)
        {
            _name = name + separator + i;
            if (getNode().getSub(_name) == null) break;
            i++;
        }
        _subLogical = new AltaSub(_dbComponent, _name);
        _subGraphical = new AlgaNode().setLogical(_subLogical);
        _subGraphical.setNamePosition(_dbComponent.getTextPosition());
        // centrer sur la position
        double zoom = getView().getZoom();
        // Control points are computed before the bounds are read. They are computed again once the
        // centre is set.
        _subGraphical.computeControlPoints();
        Rectangle bounds = _subGraphical.getBounds(getView().getGraphics());
        // Clamps the centre so the left or top edge is not below zero. For example, zoom 2, _x 10
        // and width 40 give 10/2 - 20 = -15, so _x becomes 20*2 = 40 and the model centre becomes
        // 20.
        if ((_x / zoom - bounds.width / 2) < 0.0) _x = (int) (bounds.width / 2 * zoom);
        if ((_y / zoom - bounds.height / 2) < 0.0) _y = (int) (bounds.height / 2 * zoom);

        // Converts screen position to model position by dividing by zoom, rounded to the nearest
        // integer.
        _subGraphical.setCX(Math.round(((float) _x) / ((float) zoom)))
                .setCY(Math.round(((float) _y) / ((float) zoom)));
        _subGraphical.computeControlPoints();

        // The sheet is captured once, so later redo and undo act on the same sheet even if the
        // current sheet changes.
        _subSheet = getNode().getContent().getCurrentSheet();

        redo();
        getPanel().addHisto(this);
    }

    /**
     * faire la commande.
     */
    @Override
    public void redo()
    {
        getNode().addSub(_subLogical);
        // Integer.MAX_VALUE is passed as the position, the same as the other inserts on the sheet.
        _subSheet.add(_subGraphical, Integer.MAX_VALUE);
        getContent().changeSelectGraphs(null, false);
        _subGraphical.setSelected(true);

        refreshAll();
        // Each change updates the dependency times and marks the internal structure as changed;
        // undo does the same after the removal.
        getNode().updateDependTimeUpdt(getAppl().getDAOFactory(), getNode().getWorkingRelations());
        getNode().setChangeInternalStructure(true);
    }

    /**
     * defaire la commande.
     */
    @Override
    public void undo()
    {
        // Removes in the reverse order of redo: first the graphic from its sheet, then the logical
        // sub from the node.
        _subSheet.remove(_subGraphical);
        getNode().delSub(_subLogical);

        refreshAll();
        getNode().updateDependTimeUpdt(getAppl().getDAOFactory(), getNode().getWorkingRelations());
        getNode().setChangeInternalStructure(true);
    }

}
