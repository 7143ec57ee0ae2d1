/*
 * Deletes the selected variables of a fault-tree equation as an undoable command by removing them
 * from the argument lists of the definitions that reference them. prepareDo marks the selection
 * with flag 3 and walks the graph from the top event, building one DeleteInformation per parent
 * that has a marked argument. It refuses the request, through an error dialog or message boxes,
 * when a parent would be left with an invalid argument count. When a single selected variable has
 * several parents, the user picks which parents lose it. redo and undo then switch each parent
 * between its prepared and its original definition and refresh the equation.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Gestion de la commande de suppression des variables sélectionnées d'un <<FTEquation>>.
 * 
 */
public class FTCmdDelete extends FTCmd
{
    /**
     * Information pour supprimer la variable du contexte.
     */
    class DeleteInformation
    {
        /**
         * Parent variable whose definition loses arguments; it is not one of the deleted variables
         * itself.
         */
        FTVariable              _ftVar;

        /**
         * Definition before the deletion, put back by undo.
         */
        FTDefinition            _oldDefine     = null;
        /**
         * Definition built by verifyDelete from the remaining arguments; it stays null when no
         * argument remains.
         */
        FTDefinition            _newDefine     = null;
        /**
         * Basic event built by verifyDelete when every argument is deleted, which turns the parent
         * into a leaf.
         */
        FTEvent                 _newEvent      = null;
        /**
         * Selected variables to drop from the parent's arguments, held without duplicates so that
         * its size can be subtracted from the argument count.
         */
        List<FTVariableAbstract> _deleteArgs  = null;

        public DeleteInformation(FTVariable ftVar)
        {
            _ftVar          = ftVar;
            _oldDefine      = _ftVar.getDefinition();
            // The capacity is the old argument count, the most that can ever be deleted.
            _deleteArgs     = new ArrayList<FTVariableAbstract>(_oldDefine.getArgs().size());
        }

        public void addDeletaArgs(FTVariableAbstract ftArg)
        {
            // Ignores an argument already recorded, so each selected variable counts once toward
            // the deleted total.
            if (_deleteArgs.contains(ftArg))
                return;
            
            _deleteArgs.add(ftArg);
        }

        /**
         * Vérification que l'on peut supprimer l'élémment du contexte.
         */
        public boolean verifyDelete()
        {
            // nbrArgs is the number of arguments left: for example, an OR of A, B and C with B
            // deleted leaves 2.
            int nbrArgs = _oldDefine.getArgs().size() - _deleteArgs.size();
            // With no argument left the parent cannot keep a gate, so it becomes a new basic event
            // bound to the same variable and has no definition.
            if (nbrArgs == 0)
            {
                _newDefine  = null;
                _newEvent   = new FTEvent();
                _newEvent.initialise(getAppl());
                _newEvent.setVariable(_ftVar);
                return true;
            }

            FTDefinition.Type type = _oldDefine.getType();
            // The remaining count must fit the gate type's bounds: for example, if the type
            // requires at least 2 arguments, deleting B from an AND of A and B leaves 1 and is
            // refused.
            if (nbrArgs < type.getMinArg() || nbrArgs > type.getMaxArg())
                return false;

            // A k-out-of-n gate also needs at least k arguments: with k=2 and arguments A, B and
            // C, deleting B and C leaves 1 and is refused.
            if (type == FTDefinition.Type.KOFN  &&  nbrArgs < _oldDefine.getAtLeast())
                return false;
            
            // Keeps the remaining arguments in their original order; the new definition copies the
            // type, the k threshold and the GSR flag.
            List<FTVariableAbstract> newArgs = new ArrayList<FTVariableAbstract>(_oldDefine.getArgs().size());
            for (FTVariableAbstract ftArg : _oldDefine.getArgs())
            {
                if (!_deleteArgs.contains(ftArg))
                    newArgs.add(ftArg);
            }
            // Both results are rebuilt on each call, so the repeated verifyDelete calls from
            // prepareDelete, checkForMultiplesParents and the path dialog give the same answer,
            // and redo uses the results of the last call.
            _newDefine = new FTDefinition(_oldDefine.getType(), newArgs);
            _newDefine.setAtLeast(_oldDefine.getAtLeast());
            _newDefine.setGSR(_oldDefine.isGSR());
            return true;
        }
    }

    /**
     * Variables the user selected for deletion.
     */
    Collection<FTVariable> _ftInitialVars;
    /**
     * Parent variables whose definitions actually change; redo and undo pass them to the change
     * notification.
     */
    Collection<FTVariable> _ftFinalVars;

    /**
     * One entry per parent to modify; checkForMultiplesParents may narrow it to the parents the
     * user chose.
     */
    List<DeleteInformation> _deleteInformations;
    /**
     * Component the request came from, used to place the dialogs and as the source of change
     * events.
     */
    Component  _source;
    
    /**
     * When set, this is the only parent from which a variable with several parents is removed, and
     * the path dialog is skipped.
     */
    private FTVariable _parent;
    /**
     * Graphic node whose parent is preselected in the path dialog.
     */
    private FGVariable _pivot;

    /**
     * Constructeur de la demande.
     * 
     * @param appl      [in]:Application
     * @param frame     [in]:Fenêtre d'édition
     * @param ftVars    [in]:Liste des variables à supprimer du contexte
     * @param source    [in]:Source
     */
    public FTCmdDelete(CeciliaAppl appl, FTEquationFrame frame,
            Collection<FTVariable> ftVars, Component source)
    {
        super(appl, frame);
        _ftInitialVars  = ftVars;
        _source         = source;

        _deleteInformations = new ArrayList<FTCmdDelete.DeleteInformation>();
    }

    public final void setParent(FTVariable var)
    {
        _parent = var;
    }

    public final void setPivot(FGVariable var)
    {
        _pivot  = var;
    }
    
    /**
     * Vérification et préparation de la demande.
     * 
     * @return <b>true</b> si commande prête
     */
    @Override protected boolean prepareDo()
    {
        
        List<GeneralError<FTVariableAbstract>> errors = new ArrayList<GeneralError<FTVariableAbstract>>();
        // prepareDelete fills errors; any entry, whether warning or error, aborts the command once
        // the dialog is closed.
        prepareDelete(errors);

        if (!errors.isEmpty())
        {
            //On affiche les erreurs de suppression via cette dlg
            GeneralDlgDisplayError <FTVariableAbstract> dlg = new GeneralDlgDisplayError <FTVariableAbstract> (JOptionCecilia.getWindowOf(_source))
            {
                // The error dialog describes each error's source variable under the events label,
                // using a plain table renderer.
                @Override
                protected String getSourceName()
                {
                    return ResMsgVoc.getString("VOC_EVENTS");
                }
                
               @Override
                protected TableCellRenderer getSourceRenderer()
                {
                    return new DefaultTableCellRenderer();
                }
                
                @Override
                protected Class<?> getSourceClass()
                {
                    return FTVariableAbstract.class;
                }
            };
            dlg.setErrors(errors);
            dlg.setTitle(ResMsgVoc.getString("VOC_ERROR") + " - " + ResMsgVoc.getString("VOC_DELETE"));
            
            // The dialog is modal, so prepareDo returns only after the user closes the error list.
            dlg.setModal(true);
            dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(_source));
            dlg.setVisible(true);
            
            return false;
        }
        // Runs only after the error check because it reads _deleteInformations, which
        // prepareDelete builds.
        if (!checkForMultiplesParents())
            return false;
        
        // Prepared only when the command is going to run, so that redo and undo can apply or
        // revert the configuration change.
        prepareChangeDSFConfig(_ftEquation.withLinks());
        return true;
    }
    
    /**
     * Préparation des suppressions demandées pour vérification et confirmation finale.
     * 
     * @param errors [out] Liste des erreurs
     */
    protected void prepareDelete(List<GeneralError<FTVariableAbstract>> errors)
    {
        //Marquage des variables du graphe
        _ftEquation.setFlags(0);
        // Counts the selected variables that withError accepted.
        int nbr = 0;
        for (FTVariable ftVar : _ftInitialVars)
        {
            if (!withError(ftVar, errors))
            {
                // Flag 3 marks a variable for deletion; recupChangeVars_rec uses it to find the
                // arguments to drop and never descends into such a variable.
                ftVar.setFlags(3);
                nbr++;
            }
        }
        // Every selected variable was refused as root or external, so nothing remains to delete.
        if (nbr==0)
        {
            errors.add(new GeneralError<FTVariableAbstract>(null, ResMsgArbor.getString("FT_DELETE_ERR_EMPTY"), MsgType.ERROR));
            return;
        }
        
        //Lancement du calcul
        Map<FTVariable, DeleteInformation> collectVars = new LinkedHashMap<FTVariable, DeleteInformation>();
        // The walk from the top event marks visited variables with flag 1 and fills collectVars in
        // visit order.
        recupChangeVars_rec(_ftEquation.getTopEvent(), collectVars, errors);
        // None of the selected variables is an argument of a reachable definition that is not a
        // link.
        if (collectVars.isEmpty())
        {
            errors.add(new GeneralError<FTVariableAbstract>(null, ResMsgArbor.getString("FT_DELETE_ERR_EMPTY"), MsgType.ERROR));
            return;
        }
        _ftFinalVars = new ArrayList<FTVariable>();
        for (DeleteInformation info : collectVars.values())
        {
            // With a single parent, an invalid argument count is reported at once; with several
            // parents, invalid entries are kept for now, because checkForMultiplesParents or the
            // path choice decides later. verifyDelete is evaluated first, so every entry gets its
            // new definition or event computed.
            if (!info.verifyDelete() && collectVars.size() <=1)
                errors.add(new GeneralError<FTVariableAbstract>(info._ftVar, ResMsgArbor.getString("FT_DELETE_ERR_ARGS"), MsgType.WARNING));
            else
            {
                _deleteInformations.add(info);
                _ftFinalVars.add(info._ftVar);
            }
        }
        //Renvoi d'une erreur si aucun des éléments du graphe ne peuvent être supprimés du contexte car paramètres invalides
        if (collectVars.size() > 1)
        {
            // With several parents, the request is refused only when none of them could lose its
            // arguments.
            boolean atLeastOneDeletable = false;
            for (DeleteInformation info : _deleteInformations)
            {
                if (info.verifyDelete())
                {
                    atLeastOneDeletable = true;
                    break;
                }
            }
            if (!atLeastOneDeletable)
                errors.add(new GeneralError <FTVariableAbstract> (null, ResMsgArbor.getString("FT_DELETE_ERR_ARGS"), MsgType.WARNING));
        }
        
        
        //Renvoi d'une erreur indiquant que aucune élément du graphe sélectionné ne peuvent être supprimé du contexte
        if (_deleteInformations.isEmpty())
        {
            // Reached when the single collected parent failed verifyDelete.
            errors.add(new GeneralError<FTVariableAbstract>(null, ResMsgArbor.getString("FT_DELETE_ERR_EMPTY"), MsgType.ERROR));
            return;
        }
    }
    
    /**
     * Vérification que la suppression de la variable peut avoir lieu.
     * 
     * @param ftVar     [in]:Variable dont la suppression est demandée
     * @param errors    [out]:Liste des erreurs
     * @return <b>true</b> si cas d'erreur à afficher à l'utilisateur
     */
    private boolean withError(FTVariableAbstract ftVar, List<GeneralError<FTVariableAbstract>> errors)
    {
        // Adding to the list returns true, so each refusal both records its warning and reports
        // the error to prepareDelete; the root variable cannot be deleted.
        if (ftVar.isRoot())
            return errors.add(new GeneralError<FTVariableAbstract>(ftVar, ResMsgArbor.getString("FT_DELETE_ERR_ROOT"), MsgType.WARNING));
        
        // Only internal variables can be deleted.
        if (!ftVar.isIntern())
            return errors.add(new GeneralError<FTVariableAbstract>(ftVar, ResMsgArbor.getString("FT_DELETE_ERR_EXTERN"), MsgType.WARNING));

        return false;
    }
    
    /**
     * Algorithme récursif permettant de collecter et de vérifier les variables concernées
     * par la demande de suppression de l'utilisateur.
     * 
     * @param ftCur             [in]:Variable courante
     * @param collectVars       [in/out]:Liste des variables modifiées en entrée et sortie
     * @param errors            [in/out]:Liste des erreurs
     */
    private void recupChangeVars_rec(FTVariable ftCur, Map<FTVariable, DeleteInformation> collectVars, List<GeneralError<FTVariableAbstract>> errors)
    {
        //Détection d'un cycle
        if (ftCur.getFlags() != 0)
            return;
        // Flag 1 marks the variable as visited, so a variable shared by several branches, or met
        // again in a cycle, is processed once; any non-zero flag stops the descent.
        ftCur.setFlags(1);
        
        // A variable without a definition, or defined through a link, is a leaf of this walk and
        // is not modified.
        FTDefinition ftDef = ftCur.getDefinition();
        
        //Définition d'un lien : on ignore ce type de variable
        if (ftDef==null || ftCur.getLink() != null)
            return;
        
        //Analyse des arguments
        for (FTVariableAbstract ftArg : ftDef.getArgs())
        {
            // A marked argument means this parent loses it; the parent must be internal and
            // unlocked, otherwise a warning is recorded and the parent's remaining arguments are
            // skipped.
            if (ftArg.getFlags() == 3)
            {
                //Argument dans les filtres de suppression ?
                if (!ftCur.isIntern())
                {
                    errors.add(new GeneralError<FTVariableAbstract>(ftCur, ResMsgArbor.getString("FT_DELETE_ERR_EXTERN"), MsgType.WARNING));
                    return;
                }
                if (ftCur.isLocked())
                {
                    errors.add(new GeneralError<FTVariableAbstract>(ftCur, ResMsgArbor.getString("FT_DELETE_ERR_LOCK"), MsgType.WARNING));
                    return;
                }
                // One DeleteInformation per parent, created at the first marked argument and
                // reused for later ones.
                DeleteInformation infos = collectVars.get(ftCur);
                if (infos==null)
                {
                    infos = new DeleteInformation(ftCur);
                    collectVars.put(ftCur, infos);
                }
                infos.addDeletaArgs(ftArg);
            }
            else if (ftArg instanceof FTVariable)
            {
                // Unmarked variables are explored in turn; other argument kinds are not followed.
                recupChangeVars_rec((FTVariable)ftArg, collectVars, errors);
            }
        }
    }
    
    /**
     * Check multiple parent errors
     * @return true if there is no multiple parent or if user has modified filter so there is no more multiple parent
     * false if user has cancelled suppression
     */
    private final boolean checkForMultiplesParents ()
    {
        //Determine for each var to be deleted which are father
        Map <FTVariable, List <FTVariableAbstract>> mapElemDelToFather = new LinkedHashMap <FTVariable, List <FTVariableAbstract>>();
        // Builds, for each selected variable, the distinct parents from which it would be removed,
        // in collection order.
        for (FTVariable var : _ftInitialVars)
        {
            for (DeleteInformation info : _deleteInformations)
            {
                if (info._deleteArgs.contains(var))
                {
                    if (mapElemDelToFather.get(var) == null)
                        mapElemDelToFather.put(var, new ArrayList <FTVariableAbstract> ());
                    if (!mapElemDelToFather.get(var).contains(info._ftVar))
                        mapElemDelToFather.get(var).add(info._ftVar);
                }
            }
        }
        
        //See if it remains some multiple values
        if (mapElemDelToFather.size() > 1)
        {
            // With several selected variables, any one that has more than one parent aborts the
            // command; the path dialog is used only when a single variable is concerned.
            for (List <FTVariableAbstract> listFTVars : mapElemDelToFather.values())
            {
                if (listFTVars.size() > 1)
                {
                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_source), ResMsgArbor.getString("MULTIPLES_SELECTION_CONFLICT_ERROR"), ResMsgVoc.getString("VOC_ERROR") + " - " + ResMsgVoc.getString("VOC_DELETE"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            // Every parent must then accept its deletion; this is where the invalid entries kept
            // by prepareDelete are rejected.
            for (DeleteInformation info : _deleteInformations)
            {
                if (!info.verifyDelete())
                {
                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_source), ResMsgArbor.getString("FT_DELETE_ERR_ARGS"), ResMsgVoc.getString("VOC_ERROR") + " - " + ResMsgVoc.getString("VOC_DELETE"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        else
        {
            // Reads the only entry; this assumes the map is not empty.
            Map.Entry<FTVariable, List <FTVariableAbstract>> entry = mapElemDelToFather.entrySet().iterator().next();
            List <FTVariableAbstract> listVars = entry.getValue();
            // A single parent needs no choice, so everything prepared is kept.
            if (listVars.size() > 1)
            {
                List <FTVariableAbstract> parentToRemove = new ArrayList <FTVariableAbstract>();
                if (_parent == null)
                {
                    FTVariable var = entry.getKey();
                    // The code treats the last element of each returned path as a parent of the
                    // variable.
                    List <List <FTVariableAbstract>> listPaths = _frame.getDBWrap().findPaths(null, var, false);
                   
                    SelectPathDlgDeletion selectPathDlg = new SelectPathDlgDeletion(getAppl().getTopWindow(), listPaths, var, _deleteInformations);
                    selectPathDlg.setTitle(_frame.getTitle());
                    selectPathDlg.setLocationRelativeTo(getAppl().getTopWindow());

                    // Preselects the variable of the pivot node's graphic parent, when both exist.
                    if (_pivot != null)
                    {
                        FGVariable fgVarPivot = _pivot.getParent(); 
                        if (fgVarPivot != null)
                            selectPathDlg.setSelectedParent(fgVarPivot.getVar());
                    }

                    selectPathDlg.setVisible(true);
                    
                    // Cancelling the dialog cancels the whole command.
                    if (!selectPathDlg.getResult())
                        return false;

                    List <List <FTVariableAbstract>> listFTVar = selectPathDlg.getSelectPath();
                    for (List <FTVariableAbstract> pathFTVar : listFTVar)
                    {
                        FTVariableAbstract ftVar = pathFTVar.get(pathFTVar.size() -1);
                        parentToRemove.add(ftVar);
                    }
                }
                else
                    parentToRemove = new ArrayList <FTVariableAbstract> (Collections.singleton(_parent));

                // Rebuilds both lists so that only the chosen parents change; the parents not
                // chosen keep the variable as an argument.
                _ftFinalVars.clear();
                List <DeleteInformation> newListDeletion = new ArrayList <DeleteInformation> ();
                for (DeleteInformation delInfo : _deleteInformations)
                {
                    boolean ftVarToDel = false;
                    for (FTVariableAbstract ftVarToRemove : parentToRemove)
                    {
                        if (delInfo._ftVar.equals(ftVarToRemove))
                        {
                            // A chosen parent whose remaining argument count is invalid aborts the
                            // command, with a message naming the variable and that parent.
                            if (!delInfo.verifyDelete())
                            {
                                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_source), ResMsgArbor.msgFormat("SELECTION_PATH_NOT_DELETABLE", entry.getKey().getName(), delInfo._ftVar.getName()), ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
                                return false;
                            }
                            ftVarToDel = true;
                            _ftFinalVars.add((FTVariable)ftVarToRemove);
                            break;
                        }
                    }
                    if (ftVarToDel)
                        newListDeletion.add(delInfo);
                }
                _deleteInformations = newListDeletion;
            }
        }
        return true;
    }
    
    /**
     * Exécution de la demande.
     */
    @Override protected void firstDo()
    {
        // redo performs the change, and the command is then recorded in the history for undo.
        redo();
        getSource().addHisto(this);
    }
    
    @Override public void redo()
    {
        // Relies on each remaining entry having passed verifyDelete, which left either _newEvent
        // or _newDefine set.
        for (DeleteInformation info : _deleteInformations)
        {
            // The parent becomes a basic event: its link is cleared, the new event is attached and
            // its definition is removed.
            if (info._newEvent != null)
            {
                info._ftVar.setLink(null);
                info._ftVar.setEvent(info._newEvent);
                _ftEquation.changeDefinitionOf(info._ftVar, null);
            }
            else
                _ftEquation.changeDefinitionOf(info._ftVar, info._newDefine);
        }
        
        // Once all definitions are switched, the same sequence as undo recomputes instantiation
        // and locked variables, notifies listeners of the changed parents, applies the prepared
        // DSF change, clears stale results, updates dependency times and marks the equation
        // modified.
        verifyInstanciate(true);
        _ftEquation.defineLockedVariables();
        
        _ftEquation.fireChangeDefinitions(_ftFinalVars, _source);
        redoChangeDSFConfig();
        _ftEquation.clearResults();
        _ftEquation.updateDependTimeUpdt(getAppl().getDAOFactory(), _ftEquation.getWorkingRelations());
        _ftEquation.setModified(true);
        
        // Refresh FTView control
        getSource().refreshCtrlInstanciate();
        getSource().refreshCtrlLogs();
    }

    /**
     * Undo de la demande
     */
    @Override public void undo()
    {
        for (DeleteInformation info : _deleteInformations)
        {
            // Removes any event set by redo and puts back the original definition, including for
            // parents that had become basic events.
            info._ftVar.setLink(null);
            info._ftVar.setEvent(null);
            _ftEquation.changeDefinitionOf(info._ftVar, info._oldDefine);
        }

        verifyInstanciate(true);
        _ftEquation.defineLockedVariables();
        
        _ftEquation.fireChangeDefinitions(_ftFinalVars, _source);
        undoChangeDSFConfig();
        _ftEquation.clearResults();
        _ftEquation.updateDependTimeUpdt(getAppl().getDAOFactory(), _ftEquation.getWorkingRelations());
        _ftEquation.setModified(true);
        
        // Refresh FTView control
        getSource().refreshCtrlInstanciate();
        getSource().refreshCtrlLogs();
    }
    
    /**
     * Path selection dialog that also shows which parents could not lose the variable.
     */
    public static class SelectPathDlgDeletion extends SelectPathDlg {

        private List<DeleteInformation> _deleteInfos;
        private FTVariableAbstract _ftChild;

        public SelectPathDlgDeletion(Window win, List<List<FTVariableAbstract>> paths, FTVariableAbstract ftChild, List<DeleteInformation> deleteInfos) {
            // Forwards the paths, the variable and fixed settings to SelectPathDlg.
            super(win, paths, ftChild, 2, "LBL_SUPPRESS_CONFLICT");
            _deleteInfos = deleteInfos;
            _ftChild = ftChild;
        }
        
        /**
         * Component renderer for list of parent's path
         */
        @Override
        protected DefaultListCellRenderer getDefaultListCellRendererSelectPath()
        {
            // Wraps the inherited renderer and reuses its label, showing in italics, through HTML,
            // each path whose last element is a parent that fails verifyDelete.
            final DefaultListCellRenderer renderer = super.getDefaultListCellRendererSelectPath();
            return new DefaultListCellRenderer()
            {
                @Override
                public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
                {
                    JLabel label = (JLabel)renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    @SuppressWarnings("unchecked")
                    List<FTVariableAbstract> item = (List<FTVariableAbstract>)value;
                    int idxParent = item.size()-1;
                    // Without deletion information the inherited label is returned unchanged.
                    if (_deleteInfos != null)
                    {
                        FTVariable ftVar = (FTVariable)item.get(idxParent); 
                        DeleteInformation info = null;
                        for (DeleteInformation infoInList : _deleteInfos)
                        {
                            // Parents are matched by identity, not by equals.
                            if (infoInList._ftVar == ftVar)
                            {
                                info = infoInList;
                                break;
                            }
                        }
                        if (info != null && !info.verifyDelete())
                        {
                            label.setText("<html><i>" + label.getText() + "</i></html>");
                        }
                        return label;
                    }
                    else
                        return label;
                }
            };
        }
        
        @Override
        protected boolean verifyParameters() {
            // On top of the inherited checks, refuses to confirm when a selected path ends at a
            // parent that cannot lose the variable, and names both in the message.
            if (!super.verifyParameters())
                return false;
            
            for (Object obj : _ctrlList.getSelectedValuesList())
            {
                @SuppressWarnings("unchecked")
                List<FTVariableAbstract> list = (List<FTVariableAbstract>)obj;
                
                int indexParent = list.size() - 1;
                FTVariable ftVar = (FTVariable)list.get(indexParent);

                for (DeleteInformation info : _deleteInfos)
                {
                    if (info._ftVar == ftVar && !info.verifyDelete())
                    {
                        JOptionPane.showMessageDialog(getOwner(), 
                                ResMsgArbor.msgFormat("SELECTION_PATH_NOT_DELETABLE", _ftChild.getName(), ftVar.getName()), 
                                ResMsgVoc.getString("VOC_ERROR"), 
                                JOptionPane.ERROR_MESSAGE); 
                        return false;
                    }
                }
            }
            return true;
        }
    }
}
