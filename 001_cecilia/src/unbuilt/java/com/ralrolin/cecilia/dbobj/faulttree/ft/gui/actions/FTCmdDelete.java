/*
 * An undoable command that deletes selected fault-tree variables by rewriting the definitions of
 * the parents that use them. prepareDo flags the selection and walks the tree from the top event,
 * building one DeleteInformation per parent. Each record holds the old definition and either a
 * reduced definition or, when no arguments remain, a new event. Errors are shown in a dialog and
 * abort the command. When one selected variable has several parents, a preset parent or a path
 * dialog decides which parents change. redo and undo swap the definitions and refresh the
 * dependent state.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.error.GeneralDlgDisplayError;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationFrame;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class FTCmdDelete extends FTCmd
{
    /**
     * A per-parent record: _deleteArgs gathers the arguments to drop, and verifyDelete turns them
     * into either _newDefine or _newEvent, which redo applies.
     */
    class DeleteInformation
    {
        FTVariable              _ftVar;
        FTDefinition            _oldDefine;
        FTDefinition            _newDefine;
        FTEvent                 _newEvent;
        List<FTVariableAbstract> _deleteArgs;

        public DeleteInformation(FTVariable ftVar)
        {
            _ftVar = ftVar;
            _oldDefine = _ftVar.getDefinition();
            _deleteArgs = new ArrayList<FTVariableAbstract>(_oldDefine
                    .getArgs().size());
        }

        public void addDeletaArgs(FTVariableAbstract ftArg)
        {
            // Each argument is recorded once, so verifyDelete subtracts it once from the argument
            // count.
            if (_deleteArgs.contains(ftArg))
            {
                return;
            }
            _deleteArgs.add(ftArg);
        }

        /**
         * This may run several times for the same record; each call rebuilds _newDefine and
         * _newEvent, so whatever the last call left is what redo applies.
         */
        public boolean verifyDelete()
        {
            // This is the number of arguments that remain. For example, an AND with 3 arguments
            // and 1 deleted leaves 2.
            int nbrArgs = _oldDefine.getArgs().size() - _deleteArgs.size();

            // si la var n'a plus d'argument => event
            // OK
            if (nbrArgs == 0)
            {
                // With no argument left, the parent becomes a basic event bound to its own
                // variable; this case is always accepted.
                _newDefine = null;
                _newEvent = new FTEvent();
                _newEvent.initialise(getAppl());
                _newEvent.setVariable(_ftVar);
                return true;
            }
            // verification sur le nbr d'args
            FTDefinition.Type type = _oldDefine.getType();
            // The remaining count must fit the gate type's bounds. For example, if the minimum is
            // 2, deleting 2 of 3 arguments leaves 1 and is refused.
            if (nbrArgs < type.getMinArg() || nbrArgs > type.getMaxArg())
            {
                return false;
            }
            // localement pour les KONFN
            if (type == FTDefinition.Type.KOFN
                    && nbrArgs < _oldDefine.getAtLeast())
            {
                // A KOFN gate also needs at least k remaining arguments. For example, a 2-of-3
                // gate that loses two arguments keeps 1, which is below 2, so the delete is
                // refused.
                return false;
            }

            // creation de la def
            List<FTVariableAbstract> newArgs = new ArrayList<FTVariableAbstract>(
                    _oldDefine.getArgs().size());
            // The kept arguments stay in their original order.
            for (FTVariableAbstract ftArg : _oldDefine.getArgs())
            {
                if (_deleteArgs.contains(ftArg))
                {
                    continue;
                }
                newArgs.add(ftArg);
            }
            _newDefine = new FTDefinition(_oldDefine.getType(), newArgs);
            // The threshold and the GSR setting carry over unchanged to the reduced definition.
            _newDefine.setAtLeast(_oldDefine.getAtLeast());
            _newDefine.setGSR(_oldDefine.isGSR());
            return true;
        }
    }

    /**
     * The user's selection as given; each entry is rejected if it is a root or external.
     */
    Collection<FTVariable>        _ftInitialVars;
    /**
     * The parents whose definitions change; this list is passed to fireChangeDefinitions in redo
     * and undo.
     */
    Collection<FTVariable>        _ftFinalVars;
    List<DeleteInformation>       _deleteInformations;
    Component                     _source;

    /**
     * An optional preset parent; when it is set before prepareDo, the path dialog is skipped.
     */
    private FTVariable            _parent;
    /**
     * An optional graphical node; its parent is preselected in the path dialog.
     */
    private FGVariable        _pivot;

    public FTCmdDelete(CeciliaAppl appl, FTEquationFrame frame,
            Collection<FTVariable> ftVars, Component source)
    {
        super(appl, frame);
        _ftInitialVars = ftVars;
        _source = source;
        _deleteInformations = new ArrayList<DeleteInformation>();
    }

    public final void setParent(FTVariable parent)
    {
        _parent = parent;
    }

    public final void setPivot(FGVariable pivot)
    {
        _pivot = pivot;
    }

    @Override
    protected boolean prepareDo()
    {
        List<GeneralError<FTVariableAbstract>> errors = new ArrayList<GeneralError<FTVariableAbstract>>();
        prepareDelete(errors);
        // Any collected entry aborts the command, warnings included; the errors are shown in a
        // modal dialog.
        if (!errors.isEmpty())
        {
            GeneralDlgDisplayError<FTVariableAbstract> dlg = new GeneralDlgDisplayError<FTVariableAbstract>(
                    JOptionCecilia.getWindowOf(_source))
            {
                @Override protected Class<?> getSourceClass()
                {
                    return FTVariableAbstract.class;
                }

                @Override protected String getSourceName()
                {
                    return ResMsgVoc.getString("VOC_EVENTS");
                }

                @Override protected TableCellRenderer getSourceRenderer()
                {
                    return new DefaultTableCellRenderer();
                }
            };
            dlg.setErrors(errors);
            // TODO : in the ctor of GeneralDlgDisplayError + translation ???
            dlg.setTitle(ResMsgVoc.getString("VOC_ERROR") + " - " + ResMsgVoc.getString("VOC_DELETE"));
            dlg.setModal(true);
            dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(_source));
            dlg.setVisible(true);
            return false;
        }
        
        // Parent conflicts are checked only after the per-parent records pass, because that check
        // reads _deleteInformations.
        if(!checkForMultiplesParents())
            return false;

        // The DSF configuration change is prepared only once the set of parents to change is
        // final.
        prepareChangeDSFConfig(_ftEquation.withLinks());
        return true;
    }

    protected void prepareDelete(List<GeneralError<FTVariableAbstract>> errors)
    {
        // recup les var qui vont dependre de celle ci
        _ftEquation.setFlags(0);
        int nbr = 0;
        for (FTVariable ftVar : _ftInitialVars)
        {
            // Root and external variables get a warning and are not flagged, so they are never
            // deleted.
            if (withError(ftVar, errors))
            {
                continue;
            }
            ftVar.setFlags(3);
            nbr++;
        }
        if (nbr == 0)
        {
            errors.add(new GeneralError<FTVariableAbstract>(null,
                    ResMsgArbor.getString("FT_DELETE_ERR_EMPTY"),
                    MsgType.ERROR));
            return;
        }
        // recherche des variables qui dependent de celles
        // a supprimer
        Map<FTVariable, DeleteInformation> collectVars = new LinkedHashMap<FTVariable, DeleteInformation>();
        // The walk starts from the top event, so only parents reachable from it are collected.
        recupChangeVars_rec(_ftEquation.getTopEvent(), collectVars, errors);
        DeleteInformation info;
        if (collectVars.isEmpty())
        {
            errors.add(new GeneralError<FTVariableAbstract>(null, ResMsgArbor
                    .getString("FT_DELETE_ERR_EMPTY"), MsgType.ERROR));
            return;
        }

        // Verify delete datas
        _ftFinalVars = new ArrayList<FTVariable>();
        for (DeleteInformation fti : collectVars.values())
        {
            info = fti;
            // When more than one parent is collected, a parent that fails the check is still kept
            // here. Its result is checked again later, in the path dialog or before the command runs.
            if (!info.verifyDelete())
            {
                // With a single parent, a failed check becomes a warning and the parent is
                // dropped. With several parents, it is kept for later resolution.
                if(collectVars.size() <= 1)
                    {
                    errors.add(new GeneralError<FTVariableAbstract>(info._ftVar,
                            ResMsgArbor.getString("FT_DELETE_ERR_ARGS"),
                            MsgType.WARNING));
                    continue;
                    }
            }
            _deleteInformations.add(info);
            _ftFinalVars.add(info._ftVar);
        }

        // Recherche error globale si selection d'un ensemble de cut sets avec
        // changement TOR/AND
        if (collectVars.size() > 1)
        {
            // With several parents, a global warning is added only if none of them can be reduced.
            boolean atLeastOneDeletable = false;
            Iterator<DeleteInformation> iter = _deleteInformations.iterator();
            while (iter.hasNext())
            {
                DeleteInformation dti = iter.next();
                if(dti.verifyDelete())
                {
                    atLeastOneDeletable = true;
                    break;
                }
            }
            if(!atLeastOneDeletable)
                {
                errors.add(new GeneralError<FTVariableAbstract>(null,
                        ResMsgArbor.getString("FT_DELETE_ERR_ARGS"),
                        MsgType.WARNING));
                }
        }

        if (_deleteInformations.isEmpty())
        {
            errors.add(new GeneralError<FTVariableAbstract>(null,
                    ResMsgArbor.getString("FT_DELETE_ERR_EMPTY"),
                    MsgType.ERROR));
            return;
        }

    }

    private boolean withError(FTVariableAbstract ftVar,
            List<GeneralError<FTVariableAbstract>> errors)
    {
        if (ftVar.isRoot())
        {
            // ArrayList.add returns true, so recording the error also makes the method report
            // true.
            return errors.add(new GeneralError<FTVariableAbstract>(ftVar,
                    ResMsgArbor.getString("FT_DELETE_ERR_ROOT"),
                    MsgType.WARNING));
        }
        if (!ftVar.isIntern())
        {
            return errors.add(new GeneralError<FTVariableAbstract>(ftVar,
                    ResMsgArbor.getString("FT_DELETE_ERR_EXTERN"),
                    MsgType.WARNING));
        }
        return false;
    }

    private void recupChangeVars_rec(FTVariable ftCur,
            Map<FTVariable, DeleteInformation> collectVars,
            List<GeneralError<FTVariableAbstract>> errors)
    {
        // A nonzero flag means visited or marked for deletion, so marked variables are never
        // descended into and shared subtrees are walked once.
        if (ftCur.getFlags() != 0)
        {
            return;
        }
        // pour eviter les bouclage de recursion en cas de DNQ
        ftCur.setFlags(1);
        FTDefinition ftDef = ftCur.getDefinition();
        // Variables without a definition, or that carry a link, have no children to inspect.
        if (ftDef == null || ftCur.getLink() != null)
        {
            return;
        }
        for (FTVariableAbstract ftArg : ftDef.getArgs())
        {
            if (ftArg.getFlags() == 3)
            {
                // If the parent is external or locked, the traversal reports it and returns at its
                // first marked argument, so no record is created for it and its other arguments
                // are not examined.
                if (!ftCur.isIntern())
                {
                    errors.add(new GeneralError<FTVariableAbstract>(ftCur,
                            ResMsgArbor.getString("FT_DELETE_ERR_EXTERN"),
                            MsgType.WARNING));
                    return;
                }
                if (ftCur.isLocked())
                {
                    errors.add(new GeneralError<FTVariableAbstract>(ftCur,
                            ResMsgArbor.getString("FT_DELETE_ERR_LOCK"),
                            MsgType.WARNING));
                    return;
                }
                DeleteInformation infos = collectVars.get(ftCur);
                if (infos == null)
                {
                    infos = new DeleteInformation(ftCur);
                    collectVars.put(ftCur, infos);
                }
                infos.addDeletaArgs(ftArg);
                // A marked argument is recorded and not explored further.
                continue;
            }
            if (ftArg instanceof FTVariable)
            {
                recupChangeVars_rec((FTVariable) ftArg, collectVars, errors);
            }
        }

    }
    
    private final boolean checkForMultiplesParents()
    {
        // Each selected variable maps to the distinct parents whose records would delete it.
        Map<FTVariable, List<FTVariableAbstract>> mapElemDelToFather = new LinkedHashMap<FTVariable, List<FTVariableAbstract>>();
        for(FTVariable var : _ftInitialVars)
        {
            for(DeleteInformation info : _deleteInformations)
            {
                if(info._deleteArgs.contains(var))
                    {
                    if(mapElemDelToFather.get(var) == null)
                    {
                        mapElemDelToFather.put(var, new ArrayList<FTVariableAbstract>());
                    }
                    if(mapElemDelToFather.get(var).contains(info._ftVar))
                        continue;
                    mapElemDelToFather.get(var).add(info._ftVar);
                    }
            }
        }
        // With several selected variables, any variable with more than one parent is refused, and
        // every record must also pass verifyDelete.
        if(mapElemDelToFather.size() > 1)
        {
            for(List<FTVariableAbstract> listFTVars : mapElemDelToFather.values())
            {
                if(listFTVars.size() > 1)
                {
                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_source), 
                            ResMsgArbor.getString("MULTIPLES_SELECTION_CONFLICT_ERROR"), 
                            ResMsgVoc.getString("VOC_ERROR") + " - " + ResMsgVoc.getString("VOC_DELETE"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            for(DeleteInformation info : _deleteInformations)
            {
                if(!info.verifyDelete())
                {
                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_source), 
                            ResMsgArbor.getString("FT_DELETE_ERR_ARGS"), 
                            ResMsgVoc.getString("VOC_ERROR") + " - " + ResMsgVoc.getString("VOC_DELETE"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        else
        {
            // Here a single selected variable is in the map, so its parent list decides whether a
            // choice is needed.
            Map.Entry<FTVariable, List<FTVariableAbstract>> entry = mapElemDelToFather.entrySet().iterator().next();
            List<FTVariableAbstract> listVars = entry.getValue();
            // With several parents, only the chosen parents are changed; the others keep the
            // variable as an argument.
            if(listVars.size() > 1)
            {
                List<FTVariableAbstract> parentToRemove = new ArrayList<FTVariableAbstract>();
                if(_parent == null)
                {
                    FTVariable var = entry.getKey();
                    // The last element of each path chosen in the dialog is taken as the parent to
                    // modify.
                    List<List<FTVariableAbstract>> listPaths = _frame.getDBWrap().findPaths(null, var, false);
                    SelectPathDlgDeletion selectPathDlg = new SelectPathDlgDeletion(getAppl().getTopWindow(), listPaths, var, _deleteInformations);
                    selectPathDlg.setTitle(_frame.getTitle());
                    selectPathDlg.setLocationRelativeTo(getAppl().getTopWindow());
                    if(_pivot != null)
                    {
                        // The pivot's graphical parent is preselected as the default choice.
                        FGVariable fgVarPivot = _pivot.getParent();
                        if(fgVarPivot != null )
                            selectPathDlg.setSelectedParent(fgVarPivot.getVar());
                    }
                    selectPathDlg.setVisible(true);
                    if(!selectPathDlg.getResult())
                       return false;
                    List<List<FTVariableAbstract>> listFTVar = selectPathDlg.getSelectPath();
                    for(List<FTVariableAbstract> pathFTVar : listFTVar)
                    {
                        FTVariableAbstract ftVar = pathFTVar.get(pathFTVar.size() - 1);
                        parentToRemove.add(ftVar);
                    }
                }
                else
                    parentToRemove = 
                        new ArrayList<FTVariableAbstract>(Collections.singleton((FTVariableAbstract)_parent));
                
                //remove datas + deletions for other parents of an element in conflict
                _ftFinalVars.clear();
                // The records are rebuilt to keep only the chosen parents, and _ftFinalVars is
                // filled to match.
                List<DeleteInformation> newListDeletion = new ArrayList<DeleteInformation>();
                for(DeleteInformation delInfo : _deleteInformations)
                {
                    boolean ftVarToDel = false;
                    for(FTVariableAbstract ftVarToRemove : parentToRemove)
                    {
                        if(delInfo._ftVar.equals(ftVarToRemove))
                        {
                            // recomputes the new definition or event of this parent
                            if(!delInfo.verifyDelete())
                            {
                                // The chosen parent cannot be reduced, so the whole command is
                                // refused rather than partially applied.
                                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_source),
                                        ResMsgArbor.msgFormat("SELECTION_PATH_NOT_DELETABLE", entry.getKey().getName(), delInfo._ftVar.getName()),
                                        ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
                                return false;
                            }
                            ftVarToDel = true;
                            _ftFinalVars.add((FTVariable)ftVarToRemove);
                            break;
                        }
                    }
                    if(ftVarToDel)
                        newListDeletion.add(delInfo);
                }
                _deleteInformations = newListDeletion;
            }
            
        }
        return true;
    }

    @Override protected void firstDo()
    {
        redo();
        getSource().addHisto(this);
    }

    @Override public void redo()
    {
        for (DeleteInformation info : _deleteInformations)
        {
            // A record with a new event lost all its arguments: the link is cleared, the event is
            // attached and the definition removed.
            if(info._newEvent != null)
                {
                // TODO: faire fblock
                info._ftVar.setLink(null);
                info._ftVar.setEvent(info._newEvent);
                _ftEquation.changeDefinitionOf(info._ftVar, null);
                }
            else
                _ftEquation.changeDefinitionOf(info._ftVar, info._newDefine);
        }
        
        // After the definitions change, instantiation, locked variables, notifications, DSF
        // configuration, results and time dependencies are refreshed in that order.
        verifyInstanciate(true);
        _ftEquation.defineLockedVariables();
        // on indique les var qui ont switche
        _ftEquation.fireChangeDefinitions(_ftFinalVars, _source);
        redoChangeDSFConfig();
        _ftEquation.clearResults();
        _ftEquation.updateDependTimeUpdt(getAppl().getDAOFactory(),
                _ftEquation.getWorkingRelations());
        _ftEquation.setModified(true);
        
        getSource().refreshCtrlInstanciate();
        getSource().refreshCtrlLogs();
    }

    @Override public void undo()
    {
        for (DeleteInformation info : _deleteInformations)
        {
            // TODO: remettre fblock en cas de changement
            info._ftVar.setLink(null);
            // Undo clears any event and restores the old definition for both kinds of record.
            info._ftVar.setEvent(null);
            _ftEquation.changeDefinitionOf(info._ftVar, info._oldDefine);
        }
        verifyInstanciate(true);
        _ftEquation.defineLockedVariables();
        // on indique les var qui ont switche
        _ftEquation.fireChangeDefinitions(_ftFinalVars, _source);
        undoChangeDSFConfig();
        _ftEquation.clearResults();
        _ftEquation.updateDependTimeUpdt(getAppl().getDAOFactory(),
                _ftEquation.getWorkingRelations());
        _ftEquation.setModified(true);
        
        getSource().refreshCtrlInstanciate();
        getSource().refreshCtrlLogs();
    }

    /**
     * A path chooser with multiple selection. A path whose parent would fail verifyDelete is shown
     * in italics and refused on confirm.
     */
    public static class SelectPathDlgDeletion extends SelectPathDlg
    {
        private List<DeleteInformation> _deleteInfos;
        private FTVariableAbstract _ftChild;
        
        public SelectPathDlgDeletion(Window win, List<List<FTVariableAbstract>> paths, FTVariableAbstract ftChild, List<DeleteInformation> deleteInfos)
        {
            super(win, paths, ftChild, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, "LBL_SUPPRESS_CONFLICT");
            _deleteInfos = deleteInfos;
            _ftChild = ftChild;
        }
        
        @Override
        protected DefaultListCellRenderer getDefaultListCellRendererSelectPath()
        {
            final DefaultListCellRenderer renderer = super.getDefaultListCellRendererSelectPath();
            return new DefaultListCellRenderer()
            {
                @Override
                public Component getListCellRendererComponent(
                        JList<?> list, Object value, int index,
                        boolean isSelected, boolean cellHasFocus)
                {
                    JLabel label =
                            (JLabel) renderer
                                    .getListCellRendererComponent(list, value,
                                            index, isSelected, cellHasFocus);
    
                    List<FTVariableAbstract> item =
                            (List<FTVariableAbstract>) value;
                    // The last element of a path is the parent whose definition would change.
                    int idxParent = item.size() - 1;
                    if (_deleteInfos != null)
                    {
                            FTVariable ftVar =
                                    (FTVariable) item.get(idxParent);
                            
                            DeleteInformation info = null;
                            for(DeleteInformation infoInList : _deleteInfos)
                            {
                                if(infoInList._ftVar == ftVar)
                                {
                                    info = infoInList;
                                    break;
                                }
                            }
                                if (info != null
                                && !info.verifyDelete())
                            {
                            // The HTML wrapper renders the text in italics to flag a parent that
                            // cannot be reduced.
                            label.setText("<html><i>" + label.getText()
                                    + "</i></html>");
                            }
                        return label;
                    }
                    return label;
                }
            };
        }

        @Override protected boolean verifyParameters()
        {
            if (!super.verifyParameters())
            {
                return false;
            }
            for (Object obj : _ctrlList.getSelectedValuesList())
            {
                List<FTVariableAbstract> list = (List<FTVariableAbstract>) obj;
                int indexParent = list.size() - 1;
                FTVariable ftVar = (FTVariable) list.get(indexParent);

                for(DeleteInformation info : _deleteInfos)
                {
                    // The lookup matches records by identity against the parent at the end of each
                    // selected path.
                    if(info._ftVar == ftVar 
                            && !info.verifyDelete())
                    {
                        JOptionPane.showMessageDialog(getOwner(), 
                                ResMsgArbor.msgFormat("SELECTION_PATH_NOT_DELETABLE", _ftChild.getName(), ftVar.getName()),
                                ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                }
            }            
            return true;
        }
    }

}
