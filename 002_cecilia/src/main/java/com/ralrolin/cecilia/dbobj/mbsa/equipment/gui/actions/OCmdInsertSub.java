/*
 * Inserts a new sub, built from a model folder, into the edited node at a clicked view position,
 * as an undoable command. prepareDo checks the folder and the demo limit, then resolves the folder
 * to an AltaComponent stored in _dbComponent, which firstDo needs. firstDo picks a free name,
 * builds the logical AltaSub and its graphical AlgaNode, and places the node so it is fully
 * visible. It then records the current sheet, runs redo and adds the command to the history. redo
 * and undo add or remove both representations together, then refresh, update dependency times and
 * flag the node's internal structure as changed.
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

public class OCmdInsertSub extends OCCmd
  {
    /**
     * Source model folder, accepted only if it is a version of the EQUIPMENT or COMPONENT family.
     */
    DBFolder _dbModel;                                              // component of sub
    AltaComponent _dbComponent;
    /**
     * Requested centre in zoomed view pixels; firstDo may move it and converts it to unzoomed
     * coordinates.
     */
    int _x, _y;                                                     // location
    String _name;                                                   // calculated name
    AltaSub _subLogical;                                            // logical representation
    AlgaNode _subGraphical;                                         // graphical representation
    /**
     * Captured once in firstDo, so redo and undo always act on that same sheet even if the current
     * sheet changes later.
     */
    AlgaSheet _subSheet;                                            // affected sheet

    public OCmdInsertSub(CeciliaAppl appl,
                         AltaContentEditPanel c,
                         DBFolder dbModel,
                         int x, int y
                        )
      {
        super(appl, c);
        _dbModel = dbModel;
        _x = x;
        _y = y;
      }

    @Override
    protected boolean prepareDo()
      {
        // check version
        if (!_dbModel.isVersion())
            return false;                                           // no models 

        if (!(  _dbModel.getFamily() == DBFolder.Family.EQUIPMENT ||
                _dbModel.getFamily() == DBFolder.Family.COMPONENT
             ))
            return false;
        
        // In demo builds the insert is refused once the node already holds the limit, e.g. with a
        // limit of 5 and 5 subs present the dialog shows and nothing is added.
        if (   ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO
            && getNode().getSubs().size() >= DemoLimits.Limit.EQUIPMENT_SUBS.getLimit())
          {
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getPanel()),
                                          ResMsgOcas.getString("DEMO_EQUIPMENT_SUBS"),
                                          JOptionCecilia.getTopTitleOf(getPanel()),
                                          JOptionPane.ERROR_MESSAGE
                                         );
            return false;
          }
        DBWrap dbWrap = getAppl().getDAOFactory().findOrCreateWrap(_dbModel);
        // Only a wrap that is an AltaComponent is accepted; a null result also falls through to
        // the error message.
        if (dbWrap != null && dbWrap instanceof AltaComponent)
          {
            _dbComponent = (AltaComponent) dbWrap;
            return true;
          }
        else
          {
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getPanel()),
               ResMsgOcas.msgFormat("MSG_RAW_COMPONENT_READ",_dbModel.getRefPath()));
            return false;
          }
          
      } // end prepareDo 
    
    /**
     *    allows to perform the first do - initialisation of command 
     */
    @Override
    protected void firstDo()
      {
        // The base name comes from the model folder's parent, not from the model folder itself.
        String name = _dbModel.getParent().getName();               // base name for sub from component
        String separator = "";
        PluginWithOptions opts = getAppl().getPreferencies().getOptions(AltaContentDisplayPreferencies.PREF_KEY);
        if (opts != null && opts instanceof AltaContentDisplayPreferencies)
            separator = ((AltaContentDisplayPreferencies) opts).getSeparator();

        // Numbering starts at 1 and stops at the first unused name, e.g. base "Pump", separator
        // "_", with Pump_1 and Pump_2 taken gives Pump_3; with no display preferences the
        // separator stays empty, giving Pump3.
        int i = 1;
        while (true)                                                // look for non existing number
        {
            _name = name + separator + i;                           // new name for sub
            if (getNode().getSub(_name) == null)
                break;
            i++;
        }
        

        _subLogical = new AltaSub(_dbComponent, _name);
                                                                    // determine control points
        _subGraphical = new AlgaNode().setLogical(_subLogical);
        _subGraphical.setNamePosition(_dbComponent.getTextPosition());
        double zoom = getView().getZoom();                          // zoom factor
        // Control points must be computed before getBounds so the bounds match the newly built
        // node.
        _subGraphical.computeControlPoints();
        Rectangle bounds =                                          // get bounds
          _subGraphical.getBounds(getView().getGraphics());

        // _x / zoom is the unzoomed centre; if half the width would cross the left edge, the
        // centre moves to half the width in view pixels, e.g. zoom 2, width 40, _x 30: 15 - 20 <
        // 0, so _x becomes 40, which is 20 unzoomed.
        if (_x / zoom - bounds.width / 2 < 0)                       // adjust position                                             
            _x = (int) (bounds.width / 2 * zoom);                   // to be fully visible
        if (_y / zoom - bounds.height / 2 < 0)
            _y = (int) (bounds.height / 2 * zoom);

        // Divides by the zoom and rounds, so the stored centre is in unzoomed sheet coordinates.
        _subGraphical.setCX(Math.round(((float) _x) / (float) zoom))// and center on this location
                     .setCY(Math.round(((float) _y) / (float) zoom));
        // Recomputed because moving the centre invalidates the earlier control points.
        _subGraphical.computeControlPoints();                       // compute new control points

        _subSheet = getNode().getContent()                          // current sheet
                             .getCurrentSheet();
        redo();                                                     // perform command

        getPanel().addHisto(this);                                  // add command to history
      } // end firstDo 
    
    /**
     *    allows to perform the redo of a command already done    
     *    
     */
    @Override
    public void redo()
      {
        // The logical sub is added before the node is placed on the sheet; the node goes in at
        // index Integer.MAX_VALUE.
        getNode().addSub(_subLogical);                              // add sub logically
                                                                    // add sub graphically
        _subSheet.add(_subGraphical, Integer.MAX_VALUE);            // and at bottom
        // Clearing the selection first leaves the new node as the only selected graph.
        getContent().changeSelectGraphs(null, false);               // deselect all
        _subGraphical.setSelected(true);                            // and select new
        refreshAll();                                               // repaint
        // Dependency times are refreshed from the node's working relations, and the structure flag
        // is set so the change is recorded.
        getNode().updateDependTimeUpdt(
                                       getAppl().getDAOFactory(),
                                       getNode().getWorkingRelations()
                                      );
        getNode().setChangeInternalStructure(true);
      } // end redo 
    
    /**
     *    allows to perform the undo of the command      
     */
    @Override
    public void undo()
      {
        // Reverses redo: removes the node from the recorded sheet, then removes the logical sub.
        _subSheet.remove(_subGraphical);
        getNode().delSub(_subLogical);                              // remove sub
        refreshAll();                                               // repaint
        getNode().updateDependTimeUpdt(
                                       getAppl().getDAOFactory(),
                                       getNode().getWorkingRelations()
                                      );
        getNode().setChangeInternalStructure(true);
      } // end undo 
    
  } // end class OCmdInsertSub
