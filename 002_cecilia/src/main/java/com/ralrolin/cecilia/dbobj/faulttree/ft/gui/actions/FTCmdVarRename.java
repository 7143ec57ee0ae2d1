/*
 * Renames one variable of the edited fault-tree equation as an undoable command. When no new name
 * is given, prepareDo asks for one through a dialog that refuses empty, malformed or already used
 * names. firstDo records the current name before running redo. redo and undo look the variable up
 * by the old or the new name and rename it, then notify listeners and mark the equation modified.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationFrame;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.Collections;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Commande de renommage de variable de la vue graphique du <<FTEquation>> éditer.
 */
public class FTCmdVarRename extends FTCmd
{
    /**
     * Logger named after the package.
     */
    private static Logger   _LOG    = Logger.getLogger(FTCmdVarRename.class.getPackage().getName());
    protected FTVariable    _ftVariable;
    /**
     * Target name; null until the dialog fills it when the constructor received none.
     */
    protected String        _newName;
    /**
     * Set by firstDo, so debugTrace prints null for it before the command has run.
     */
    protected String        _oldName;
    protected Component     _source;
    
    /**
     * Constructeur de la commande de renommage.
     * 
     * @param appl      [in]:Application
     * @param frame     [in]:Fenêtre d'édition
     * @param ftVar     [in]:Variable à renommer
     * @param newName   [in]:Nouveau nom si renseigné sinon renvoi une demande d'information
     * @param source    [in]:Source 
     */
    public FTCmdVarRename(CeciliaAppl appl, FTEquationFrame frame, FTVariable ftVar, String newName, Component source)
    {
        super(appl, frame);
        
        _ftVariable = ftVar;
        _newName    = newName;
        _source     = source;
    }
    
    @Override public void debugTrace(StringBuilder out)
    {
        out.append(getClass().getSimpleName()).append(" : ").append(_oldName).append(" => ").append(_newName);
    }
    
    @Override
    protected boolean prepareDo()
    {
        // The base checks come first, and a failure cancels before any dialog is shown.
        if (!super.prepareDo())
            return false;
        
        // A name given to the constructor is used as it is, without the dialog's checks.
        if (_newName==null)
        {
            //Affichage de la dlg de renommage
            FTCmdVarRenameDlg dlg = new FTCmdVarRenameDlg(JOptionCecilia.getWindowOf(getSource()), _ftEquation, getTitleAction(), _ftVariable.getName());
            dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(getSource()));
            dlg.setVisible(true);
            // Closing the dialog without confirming ends the command.
            if (!dlg.getResult())
                return false;
            
            _newName = dlg.getRenameValue();
            // An unchanged name produces no command.
            if (_ftVariable.getName().equals(_newName))
                return false;
        }
        return true;
    }

    /**
     * Exécution de la demande
     */
    @Override
    protected void firstDo()
    {
        // Captured just before the first redo, because redo finds the variable by this name.
        _oldName = _ftVariable.getName();
        redo();
        getSource().addHisto(this);
    }
    
    @Override public void redo()
    {
        // Looking up by the old name lets redo work again after undo has put that name back.
        FTVariableAbstract ftVar = _ftEquation.getVariable(_oldName);
        if (ftVar instanceof FTVariable)
        {
            _ftEquation.rename((FTVariable)ftVar, _newName);
            refreshEvents();
        }
        else
        {
            // When the lookup does not give an internal variable, the rename is skipped, logged
            // and the whole history is cleared.
            _LOG.severe("Tentative de renommage d'une variable externe : "+_oldName+" => "+_newName);
            getSource().clearHisto();
        }
    }

    @Override public void undo()
    {
        // Mirrors redo: the variable is found under its new name and given back the old one.
        FTVariableAbstract ftVar = _ftEquation.getVariable(_newName);
        if (ftVar instanceof FTVariable)
        {
            _ftEquation.rename((FTVariable)ftVar, _oldName);
            refreshEvents();
        }
        else
        {
            _LOG.severe("Tentative de renommage d'une variable externe : "+_newName+" => "+_oldName);
            getSource().clearHisto();
        }
    }

    /**
     * Mise en cohérence de la fenêtre d'édition.
     */
    protected void refreshEvents()
    {
        // Only the command's variable is reported to listeners.
        _ftEquation.fireChangeEvents(Collections.singleton(_ftVariable), _source);
        _ftEquation.setModified(true);
    }
    
    /**
     * @return Le texte identifiant l'action
     */
    protected String getTitleAction() { return ResMsgVoc.getString("VOC_RENAME"); }
    
    /**
     * Dialogue de renommage de la variable sélectionnée.
     */
    static class FTCmdVarRenameDlg extends JDialogCecilia
    {
        private final FTEquation    _ftEquation;
        private final String        _cmdStr;
        private final String        _oldName;
        private JTextField      _renameJtf;
        
        /**
         * Le constructeur de la fenêtre de renommage de l'élément.
         * @param owner         [in]:Parent de la dlg
         * @param equation      [in]:Equation à éditer
         * @param titleDlg      [in]:Titre de la fenêtre
         * @param oldName       [in]:Nom de la variable à renommer
         */
        public FTCmdVarRenameDlg(Window owner, FTEquation equation, String titleDlg, String oldName)
        {
            super(owner, titleDlg, true);
            _ftEquation = equation;
            _cmdStr     = titleDlg;
            _oldName    = oldName;
            
            JPanel mainPanel = createPanelRename();
            
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(mainPanel,                     BorderLayout.NORTH);
            // The dialog's contents are laid out: the name field above and the button panel below,
            // then init and pack run once both are added.
            getContentPane().add(createButPanel(true),          BorderLayout.SOUTH);
            init();
            pack();
        }
        
        public final String getRenameValue()
        {
            // Read after the dialog closes; it holds the text that verifyParameters accepted.
            return _renameJtf.getText();
        }


        /**
         * Création du panel de renommage.
         * 
         * @return Le panel à afficher dans la fenêtre
         */
        private final JPanel createPanelRename()
        {
            JPanel mainPanel = new JPanel(new GridBagLayout());
            
            JLabel renameLbl    = new JLabel(ResMsgVoc.getString("VOC_RENAME_NEW_NAME_DLG"));
            _renameJtf          = new JTextField();
            // Prefilled and fully selected, so typing replaces the old name.
            _renameJtf.setText(_oldName);
            _renameJtf.selectAll();
            
            // The label in column 0 keeps its natural size, and the field in column 1 takes all
            // the extra width.
            mainPanel.add(renameLbl,        new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,  GridBagConstraints.NONE,      new Insets(5,5,5,5), 0, 0));
            mainPanel.add(_renameJtf,       new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST,  GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5), 0, 0));
            
            return mainPanel;
        }
        
        /**
         * Vérification de la valeur du nom de l'élément à renommer.
         */
        @Override
        protected boolean verifyParameters()
        {
            String renameStr = _renameJtf.getText();
            // The checks run in order, emptiness, naming rule, then uniqueness; the first failure
            // shows its message and returns false.
            if (renameStr==null || renameStr.isEmpty())
            {
                JOptionPane.showMessageDialog(getOwner(), ResMsgArbor.getString("MSG_ERR_VAR_EMPTY"), ResMsgVoc.getString("VOC_ERROR")+" - "+_cmdStr, JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            // Any non-zero result from DBFactory.verifyName counts as an invalid name.
            if (DBFactory.verifyName(renameStr)!=0)
            {
                JOptionPane.showMessageDialog(getOwner(), ResMsgArbor.msgFormat("MSG_ERR_VAR_BADNAME", renameStr), ResMsgVoc.getString("VOC_ERROR")+" - "+_cmdStr, JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            // A name already used by any variable of the equation is refused, including the
            // variable's own current name.
            if (_ftEquation.getVariable(renameStr) != null)
            {
                JOptionPane.showMessageDialog(getOwner(), ResMsgArbor.msgFormat("MSG_ERR_XML_FT_NAME_ALREADY", renameStr), ResMsgVoc.getString("VOC_ERROR")+" - "+_cmdStr, JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            return true;
        }
    }
}
