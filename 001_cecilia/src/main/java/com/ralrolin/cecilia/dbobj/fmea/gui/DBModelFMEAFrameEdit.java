package com.ralrolin.cecilia.dbobj.fmea.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.fmea.DBModelFMEA;
import com.ralrolin.cecilia.dbobj.fmea.ihm.modeldefinition.FmeaModelDefinitionPanel;
import com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapFrameEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/** Fenetre d'edition d'un modele FMEA.
 */
public class DBModelFMEAFrameEdit extends DBWrapFrameEdit
{
    /** Libelle de la notion pour certains messages.
     */
    @Override
    protected String getDBLabel()
    {
        return ResMsgVoc.getString("VOC_FMEA_MODELS");
    }

    /** Rend l'objet wrap modifie.
     */
    @Override
    public DBModelFMEA getDBWrap()
    {
        return (DBModelFMEA) super.getDBWrap();
    }

    /** Controle de definition du modele FMEA.
     */
    FmeaModelDefinitionPanel _ctrlFMEAModel;

    /** Constructeur a partir d'un modele FMEA.
     */
    public DBModelFMEAFrameEdit(DBModelFMEA dbFMEA, CeciliaAppl appl)
    {
        // The frame works on a copy made by the DAO factory; the caller's model is left untouched
        // until it is saved.
        super(dbFMEA.getCopy(appl.getDAOFactory()), appl);
        
        // Les widgets de la fenetre.
        getContentPane().setLayout(new BorderLayout());
        // createCenterPanel must run before refreshControl, since it is what assigns
        // _ctrlFMEAModel.
        getContentPane().add(createCenterPanel(), BorderLayout.CENTER);
        getContentPane().add(createAndPlugLogsButtonAt(createSaveAndClosePanel()), BorderLayout.SOUTH);
        pack();
        
        // Remplir les zones de texte, les tables, etc.
        refreshControl();
        
        // Filling the controls can mark the wrap as modified; this resets it so a frame that was
        // just opened does not count as changed.
        setModified(false);
    }

    /** Indique si le wrap est modifie.
     */
    @Override
    public boolean isModified()
    {
        // The frame is modified if either the window or the wrap reports a change.
        if( super.isModified() ) {
            return true;
        } else if( getDBWrap().isModified() ) {
            return true;
        } else {
            return false;
        }
    }

    /** Positionne l'etat de modification du wrap et de la fenetre.
     */
    @Override
    public void setModified(boolean value)
    {
        // Both flags are set together so isModified reads false only once both are cleared.
        getDBWrap().setModified(value);
        super.setModified(value);
    }

    /** Note.
     */
    @Override
    protected String getDescription()
    {
        return super.getDescription();
    }

    /** Rafraichir les widgets de la fenetre.
     */
    @Override
    protected void refreshControl()
    {
        super.refreshControl();
        // This throws a NullPointerException if it runs before createFMEACtrl has built the panel.
        _ctrlFMEAModel.update(getDBWrap().getFMEA(), getDBWrap().getModelFMEADescription());
    }

    //-------------------------------------------------------//
    //      La zone des widgets personnalises
    //-------------------------------------------------------//

    /** Centre de la fenetre.
     */
    private Component createCenterPanel()
    {
        JPanel result = new JPanel(new GridBagLayout());
        
        // 1° ligne: le chemin.
        result.add(createPathCtrl(),
        new GridBagConstraints(0, 0, 1, 1, 1., 0., GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0)); 
        
        // 2° ligne: la description.
        result.add(createTitlePanel(createDescriptionCtrl(), ResMsgVoc.getString("VOC_DESCRIPTION")), 
        new GridBagConstraints(0, 1, 1, 1, 1., 1., GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0)); 

        // 3° ligne: le modele FMEA.
        result.add(createFMEACtrl(),
        new GridBagConstraints(0, 2, 1, 1, 1., 1., GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0)); 
        return result;
    }

    /** La description du DBWrap
     */
    @Override
    protected Component createDescriptionCtrl()
    {
        if (_ctrlDescription == null) {
            // The area is created here only when it is still null, so the parent keeps whatever
            // control a subclass already set.
            _ctrlDescription = new JTextArea(5, 40);
        }
        return super.createDescriptionCtrl();
    }

    /** Construits le controls de l'editeur de FMEA.
     */
    protected Component createFMEACtrl()
    {
        _ctrlFMEAModel = new FmeaModelDefinitionPanel();
        return _ctrlFMEAModel;
    }
}
