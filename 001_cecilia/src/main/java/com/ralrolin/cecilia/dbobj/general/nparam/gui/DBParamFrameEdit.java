package com.ralrolin.cecilia.dbobj.general.nparam.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.dependencies.DependsListener;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.law.gui.ParamValueCtrl;
import com.ralrolin.cecilia.dbobj.general.nparam.DBParam;
import com.ralrolin.cecilia.dbobj.wrap.DBWrapThreadSave;
import com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapFrameEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Edit frame for a DBParam; it holds a type combo and a value controller, and it works on a copy
 * of the parameter, not on the object passed in.
 */
public class DBParamFrameEdit extends DBWrapFrameEdit {
    /** Le Logger */
    private static final Logger _LOG = Logger.getLogger(DBParamFrameEdit.class
            .getPackage().getName());

    /** Le combo permettant de saisir le type. */
    JComboBox<TypeParam> _ctrlParamType;

    /** Le controleur du champs permettant la saisie des parametres. */
    ParamValueCtrl _ctrlParamValue;

    /***************************************************************************
     * Retourne le label DB pour les logs. Cette methode doit etre surcharge dans
     * chaque classe derivee.
     * 
     * @return le label DB pour les logs.
     **************************************************************************/
    @Override
    protected String getDBLabel() {
        return ResMsgVoc.getString("VOC_PARAMETER");
    }

    /***************************************************************************
     * Retourne l'objet DB en cours d'edition.
     * 
     * @return l'objet DB en cours d'edition.
     **************************************************************************/
    @Override
    public DBParam getDBWrap() {
        return (DBParam)super.getDBWrap();
    }

    /***************************************************************************
     * Creates a new instance of DBParamFrameEdit.
     * 
     * @param dbParam L'objet DBParam a editer.
     * @param appl     L'application cliente.
     **************************************************************************/
    public DBParamFrameEdit(DBParam dbParam, CeciliaAppl appl) {
        // Editing happens on a copy, so the caller's DBParam stays unchanged until a save goes
        // through.
        super(dbParam.getCopy(), appl);

        // Cree le contenu de la fenetre.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(createCenterPanel(), BorderLayout.CENTER);
        getContentPane().add(createAndPlugLogsButtonAt(createSaveAndClosePanel()),
                BorderLayout.SOUTH);
        // pack runs before refreshControl, so the size comes from the bare layout, not from the
        // loaded value.
        pack();

        // Rafraichie l'affichage.
        refreshControl();
        // Loading the values through refreshControl fires the modify listeners, so the flag is
        // cleared afterwards; otherwise a frame that was just opened would count as modified.
        setModified(false);
    }

    /***************************************************************************
     * Determine si la fenetre a ete modifie.
     * 
     * @return true si la fenetre a ete modifie.
     **************************************************************************/
    @Override
    public boolean isModified() {
        // Verifie la modification saisie.
        if (super.isModified()) {
            return true;
        } else {
            // The value controller keeps its own modified state, which the base frame does not
            // track.
            return _ctrlParamValue.isModified();
        }
    }

    /***************************************************************************
     * Verifie les donnees saisies.
     * 
     * @return true si les donnees sont valides.
     **************************************************************************/
    @Override
    public boolean verifyData() {
        // Verifie la valeur saisie pour le type choisi.
        TypeParam type = (TypeParam)_ctrlParamType.getSelectedItem();
        // The value is checked against the selected type first, since the same text can be valid
        // for one type and not for another.
        if (!_ctrlParamValue.validCtrl(type)) {
            return false;
        }
        // Verifie que la description a bien ete saisie.
        if (!verifyDescription()) {
            return false;
        }
        return super.verifyData();
    }

    /***************************************************************************
     * Sauve les donnees saisies.
     * 
     * @return true si la sauvagarde c'est deroule sans probleme.
     **************************************************************************/
    @Override
    public boolean save() {
        // Verifie que l'on ne vas pas sauver des donnees sur un objet en lecture seule.
        if (isReadOnly()) {
            // Read-only frames report failure and never reach doSave.
            return false;
        }
        return doSave();
    }

    /***************************************************************************
     * Sauve les donnees saisies.
     * 
     * @return true si la sauvagarde c'est deroule sans probleme.
     **************************************************************************/
    @Override
    protected boolean doSave() {
        // Recupere les parametres saisies.
        TypeParam type = (TypeParam)_ctrlParamType.getSelectedItem();
        Param param = _ctrlParamValue.getParam(type);
        if (param == null) {
            // A null value is only logged here; the check below still refuses to save.
            _LOG.severe("La valeur du parametre a sauver est null.");
        }

        // Si tout c'est bien passe.
        if (type != null && param != null) {
            // Met a jour l'objet avec les valeurs saisies.
            getDBWrap().setType(type);
            getDBWrap().setValue(param);

            DBWrapThreadSave thSave = new DBWrapThreadSave(getDBWrap(),
                    getDescription(), getApplication(), _ctrlSave) {
                @Override
                protected void setModif(boolean value) {
                    DBParamFrameEdit.this.setModified(value);
                    if (!value) {
                        // Once a save succeeds, the value is pushed back into the controller so
                        // that its own modified flag resets.
                        _ctrlParamValue.setParamValue(param);
                    }
                }
            };

            return doSave(thSave);
        }

        // Sinon, l'operation a echoue.
        return false;
    }

    /***************************************************************************
     * Rafraichie l'affichage des controleurs.
     **************************************************************************/
    @Override
    protected void refreshControl() {
        super.refreshControl();
        // Rafraichie le controleur du type.
        _ctrlParamType.setEnabled(isEditable());
        // The type is selected before the value is set, so the value controller shows the value
        // under the stored type.
        _ctrlParamType.setSelectedItem(getDBWrap().getType());

        // Rafraichie le controleur de la valeur.
        _ctrlParamValue.setParamValue(getDBWrap().getValue());
        _ctrlParamValue.setEnabled(isEditable());
    }

    /**
     * Cree le panneau central, le panneau des proprietes.
     * 
     * @return le composant gerant les proprietes.
     */
    private Component createCenterPanel() {
        JPanel result = new JPanel(new GridBagLayout());

        result.add(createPathCtrl(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(2, 2, 2, 2), 0, 0));
        result.add(createTitlePanel(createDescriptionCtrl(),
                ResMsgVoc.getString("VOC_DESCRIPTION")), new GridBagConstraints(0, 1, 1,
                1, 1.0, 0.5, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(2, 2, 2, 2), 0, 0));
        result.add(createTitlePanel(createParamCtrl(),
                ResMsgVoc.getString("VOC_PARAMETER")), new GridBagConstraints(0, 2, 1,
                1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(2, 2, 2, 2), 0, 0));
        return result;
    }

    /***************************************************************************
     * Recupere les relations dans le dossier WORKING.
     * 
     * @return les relations dans le dossier WORKING.
     **************************************************************************/
    private Collection<DBRelation> getWorkingRelation() {
        // A set is used so that a relation reported more than once counts only once.
        Set<DBRelation> relations = new HashSet<>();
        _ctrlParamValue.addRelation(getDBFolder(), "WORKING",
                relations);
        return relations;
    }

    /**
     * Cree le controleur du type et de la valeur du parametre.
     * 
     * @return le controleur du parametre.
     */
    private Component createParamCtrl() {
        // Cree le controleur permettant la saisie du type.
        _ctrlParamType = new JComboBox<TypeParam>();
        // Every TypeParam constant is offered, in declaration order.
        for (TypeParam type : TypeParam.values()) {
            _ctrlParamType.addItem(type);
        }
        _ctrlParamType.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value,
                    int index, boolean isSelect, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelect,
                        cellHasFocus);
                // value is assumed to be a TypeParam and never null, because the combo only holds
                // enum constants; type.getLabel() would throw on a null.
                TypeParam type = (TypeParam)value;
                StringBuilder sb = new StringBuilder();
                sb.append(type.getLabel());
                // The symbol is shown in brackets only for types that have one, for example "Label
                // (sym)".
                if (type.withSymbol()) {
                    sb.append(" (");
                    sb.append(type.getSymbol());
                    sb.append(')');
                }
                setText(sb.toString());
                return this;
            }
        });
        _ctrlParamType.addActionListener(new DBWrapFrameEdit.ModifyListener());
        // ParamValueCtrl is built only after the type combo exists, and the listeners are added
        // before any values are loaded.
        _ctrlParamValue = new ParamValueCtrl(getApplication(), false, true, true);
        _ctrlParamValue.addDependsListener(new DependsListener() {
            @Override
            public void changeDepends() {
                // When the value's dependencies change, the update times are refreshed from the
                // relations in the WORKING folder.
                getDBWrap().updateDependTimeUpdt(getApplication().getDAOFactory(),
                        getWorkingRelation());
            }
        });

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel(ResMsgVoc.getString("VOC_TYPE")),
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                                5, 0, 5, 10), 0, 0));
        panel.add(_ctrlParamType, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,
                        10, 5, 0), 0, 0));
        panel.add(_ctrlParamValue, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 0, 5,
                        0), 0, 0));
        return panel;
    }

}
