/*
 * Shows the variables of one fault-tree equation as a filterable table with a toolbar, a pop-up
 * menu of edit and convert commands, and print, preview and document export of the full list. The
 * constructor builds the model, toolbar, actions, pop-up and table in that order, then applies the
 * stored filter. Row selection is kept in step with each variable's selected flag in both
 * directions: table changes are pushed to the equation as one selection event, and equation or
 * model changes are written back into the table by updateExternalSelection. The
 * _bChangeFilterOfModel flag mutes the table listener while the model itself reorders or refilters
 * rows.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpBookUtility;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsFactory;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.cecilia.pref.PrintPreviewPrefsDlg;
import com.ralrolin.cecilia.core.cecilia.print.ListProcessorJavaInteractive;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.SelectionPackage;
import com.ralrolin.cecilia.dbobj.faulttree.ft.export.ExpFTListVariables51;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions.FTCmdDelete;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions.FTCmdEventsEdit;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions.FTCmdVarEventEdit;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions.FTCmdVarGateEdit;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions.FTCmdVarLinkEdit;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions.FTCmdVarRename;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions.FTCmdVarSubstitution;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter.Filter;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter.TypeFilter;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTClipboard;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTClipboardTransferable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.pref.FTVariableListDisplayPreferencies;
import com.ralrolin.cecilia.dbobj.faulttree.pref.FTVariableListPrintPreferencies;
import com.ralrolin.cecilia.dbobj.wrap.PageableThread;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/** Panneau de gestion des variables d'une équation sous la forme d'une liste. */
public class FTVariableListPanel extends FTEditPanel implements FTEquation.ChangeListener, SelectionPackage.ChangeSelectionListener<FTVariableAbstract>
{
	/** Log de la classe . */
    private static Logger _LOG = Logger.getLogger(FTVariableListPanel.class.getPackage().getName());

    /** Modèle des données de la table. */
    FTVariableListModel _model;
    /**
     * Builds the panel for the given equation frame; _ftEquation, _isBigTree and the application
     * accessors used below are expected to be ready once the superclass constructor returns.
     */
    public FTVariableListPanel(FTEquationFrame frame)
    {
        super(frame);

    	// Row 0 of the grid holds the toolbar, one column per control, and row 1 holds the table
    	// spanning all of those columns.
    	setLayout(new GridBagLayout());
    	this.makePanel();
    	// Must run after makePanel, because it reads the combo box and filter button and writes to
    	// the model and table that makePanel creates.
    	this.refreshFilterSelected();
    }

	/** Flag indiquant que la sélection de la table est modifiée à l'initiative du modèle. */
	boolean _bChangeFilterOfModel = false;
    /** Table contenant la liste des variables. */
    FTVariableListTable _table;
    /** Menu pop-up. */
    JPopupMenu _popupMenu;
    /** Action d'édition de la variable. */
    CeciliaAction _actionEdit;
    /** Action de renomer la variable. */
    CeciliaAction _actionRename;
    /** Action de convertir en porte. */
    CeciliaAction _actionConvertToGate;
    /** Action de convertir en événement. */
    CeciliaAction _actionConvertToEvent;
    /** Action de convertir en transfert. */
    CeciliaAction _actionConvertToLink;
    /** Action de la navigation vers les autres arbres. */
    AbstractAction _actionNavDownOther;
    /** Action de la suppresion d'une variable interne. */
    AbstractAction _actionDelete;
    /** Action de la copie dans le presses-papier d'une variable interne. */
    AbstractAction _actionCopy;
    /** Entité de calcul des coupes minimales. */
    FTPluginAction _pluginMCS;
    /** Entité de calcul MEL. */
    FTPluginAction _pluginMEL;

    /** Retourne la table. */
    public FTVariableListTable getTable()
    {
    	// Returns the table made in makePanel, so it is null only if called before the constructor
    	// finishes.
    	return _table;
    }

    /** Initialisation du modèle des données de la table. */
    protected FTVariableListModel createModel()
    {
        // Column options come from the display preferences; if none of the expected type are
        // stored yet, a default set is created, registered and refreshed against the plug-in
        // registry so later panels find it.
        final FTVariableListModel modelTable = new FTVariableListModel(_frame);
        PluginWithOptions prefs = this.getAppl().getPreferencies().getOptions(FTVariableListDisplayPreferencies.PREF_KEY);
        // A stored entry of another class is treated like a missing one and replaced, so the cast
        // to PrefFieldsCategory below always gets an FTVariableListDisplayPreferencies.
        if ( (prefs == null) || ( ! (prefs instanceof FTVariableListDisplayPreferencies)) )
        {
            prefs = new FTVariableListDisplayPreferencies();
            this.getAppl().getPreferencies().addOptions(prefs);
            prefs.refreshOptions(this.getAppl().getPlugable());
        }
        List<PrefFieldBoolean> listPrefs = ((PrefFieldsCategory)prefs).getBooleanFields();

        List<PrefFieldBoolean> finalPrefs;
        // For very large trees only fields whose index code is outside the listed set are kept;
        // for example, a list with codes 1, 6 and 12 yields a model with fields 1 and 12.
        if (_isBigTree)
        {
        	// The new list is sized to the full length, since at most every field can survive the
        	// filter.
        	final int len = listPrefs.size();
        	finalPrefs = new ArrayList<PrefFieldBoolean>(len);
        	for (int i=0; i<len; i++)
        	{
        		PrefFieldBoolean field = listPrefs.get(i);
        		switch(field.getIdxCode())
        		{
        		case 6:
        		case 7:
        		case 8:
        		case 9:
        		case 10:
        		case 11:
        		case 15:
        		case 30:
            		// Ces champs ne s'appliquent pas aux très grands arbres.
        			break;
        			
        		default:
        			// Les autres champs restent inchangés.
            		finalPrefs.add(field.getCopy());
            		break;
        		}
        	}
        }
        else
        {
        	// Les champs sont inchangés.
            finalPrefs = PrefFieldsFactory.clone(listPrefs);
        }
        // In both branches the model receives its own list built from getCopy or clone rather than
        // the stored preference objects, so column edits made through the fields dialog act on
        // that list.
        modelTable.getColumnModel().setOptionnalFields(finalPrefs);
        return modelTable;
    }

    /** Bouton 'Tous'. */
    private JButton _tousButton = new JButton(ResMsgVoc.getString("VOC_ALL"));
    /** Bouton de sélection d'un filtre en mode déroulant. */
    private JComboBox _selecteur = new JComboBox();
    /** Libellé précédent la quantité d'occurrences. */
    private JLabel _labelQuantite = new JLabel(ResMsgVoc.getString("VOC_QUANTITY"));
    /** Affiche la quantité d'occurrences. */
    private JLabel _quantite = new JLabel(ResMsgCore.msgFormat("MSG_X_ON_Y", "X", "Y"));
    /** Contrôle du calcul sur une heure. */
    private JCheckBox _ctrlForOneHour;
    /** Le bouton pour présenter les paramètres du filtre. */
    JButton _filtersDlg;

    /** Créé les composants de la liste des variables. */
    private void makePanel()
    {
        // The model is created first because the quantity listener, the fields dialog and the
        // table below all reference it.
        _model = createModel();
        _selecteur = new JComboBox();
        this._filtersDlg = new JButton(ResMsgVoc.getString("VOC_FILTER"));
        final JButton fieldsDlg = new JButton(ResMsgVoc.getString("VOC_FIELDS"));
        final JButton substitutionDlg = new JButton(ResMsgArbor.getString("MSG_SUBSTITUTION_TITLE"));
        // The check box is bound to the shared one-hour action of the compute parameters, so
        // toggling it anywhere changes the same state.
        _ctrlForOneHour = new JCheckBox(_ftEquation.getComputeParameters().getOneHourAction());
        // The table is repainted when the one-hour option flips, since displayed values are drawn
        // from the compute parameters at paint time.
        _ftEquation.getComputeParameters().getOneHourAction().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				_table.repaint();
			}
        });

        // Running column counter: each toolbar control takes the next column, and the final value
        // becomes the width spanned by the table.
        int idxX = 0;
        _tousButton.addActionListener (new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Selects every row from 0 to rowCount - 1, for example rows 0 to 41 for 42 rows;
                // with no rows it clears the selection instead, since an interval of 0 to -1
                // cannot be set.
                ListSelectionModel selectionModel = _table.getSelectionModel();
                int nbrRow = _table.getModel().getRowCount();
                if (nbrRow > 0) selectionModel.setSelectionInterval (0, (nbrRow - 1));
                else selectionModel.clearSelection();
            }
        });
        this.add(_tousButton,
        		new GridBagConstraints(idxX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));

        // The order of items added here fixes the indices stored in the PREF_FILTER_SELECT option:
        // ALL 0, ROOTS 1, GATES 2, LEAVES 3, SUBTREE 4, DSF 5, INSPECTED 6, INFLYTESTED 7,
        // FILTERED 8 for a normal tree.
        _selecteur.addItem(FTVariableListModel.FilterELFactory.createItem(TypeFilter.ALL, _ftEquation));
        _selecteur.addItem(FTVariableListModel.FilterELFactory.createItem(TypeFilter.ROOTS, _ftEquation));
        // Gate, subtree and DSF filters are left out for very large trees, which shortens the list
        // to six items.
        if ( ! _isBigTree)
        {
        	_selecteur.addItem(FTVariableListModel.FilterELFactory.createItem(TypeFilter.GATES, _ftEquation));
        }
        _selecteur.addItem(FTVariableListModel.FilterELFactory.createItem(TypeFilter.LEAVES, _ftEquation));
        if ( ! _isBigTree)
        {
        	_selecteur.addItem(FTVariableListModel.FilterELFactory.createItem(TypeFilter.SUBTREE, _ftEquation));
        	_selecteur.addItem(FTVariableListModel.FilterELFactory.createItem(TypeFilter.DSF, _ftEquation));
        }
        _selecteur.addItem(FTVariableListModel.FilterELFactory.createItem(TypeFilter.INSPECTED, _ftEquation));
        _selecteur.addItem(FTVariableListModel.FilterELFactory.createItem(TypeFilter.INFLYTESTED, _ftEquation));
        _selecteur.addItem(FTVariableListModel.FilterELFactory.createItem(TypeFilter.FILTERED, _ftEquation));
        // Reads the saved filter position, defaulting to 0 (ALL) when no value is stored.
        int idxSelect = PlugableUtility.getIntOpt(this.getAppl().getPlugable(), FTVariableListDisplayPreferencies.PREF_FILTER_SELECT, 0);
        
        // The saved index uses the full nine-item numbering, so on a big tree it is remapped to
        // the six-item list: LEAVES 3 becomes 2, INSPECTED 6 becomes 3, FILTERED 8 becomes 5, and
        // filters absent here fall back to ALL.
        if (_isBigTree)
        {
        	// Les filtres indisponibles sur les très grands arbres décalent les positions de la liste.
        	switch(idxSelect)
        	{
        	case 2:  // 'Portes'
        		idxSelect = 0;
        		break;
        	case 3:	 // 'Feuilles'
        		idxSelect -= 1;
        		break;
        		
        	case 4:	 // 'Sous-arbre'
        	case 5:	 // 'DSF'
        		idxSelect = 0;
        		break;
        		
        	case 6:
        	case 7:
        	case 8:
        		idxSelect -= 3;
        		break;
        	}
        }
        // Set before the action listener is attached, so the initial selection does not trigger a
        // refresh; the constructor calls refreshFilterSelected itself afterwards.
        _selecteur.setSelectedIndex(idxSelect);
        _selecteur.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
            	// On diffère la mise à jour du filtre.
            	SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						refreshFilterSelected();
					}
            	});
            }
        });
        this.add(_selecteur,
        		new GridBagConstraints(idxX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));

        // Stays disabled until refreshFilterSelected finds a filter that offers a settings dialog.
        _filtersDlg.setEnabled(false);
        this.add(_filtersDlg,
        		new GridBagConstraints(idxX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        _filtersDlg.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Runs only when the current item is a Filter with a dialog and the user accepts
                // the dialog; otherwise nothing is refreshed.
                Object selectedItem = _selecteur.getSelectedItem();
                if (selectedItem == null) return;
                if ( ! (selectedItem instanceof Filter)) return;

                @SuppressWarnings("unchecked")
				Filter<FTVariableAbstract> filter = (Filter<FTVariableAbstract>) selectedItem;
                if ( ! filter.withDialog()) return;
                if ( ! filter.displayDialog(_selecteur)) return;

                // The flag is raised during the refresh so selection events caused by rows moving
                // are ignored instead of being mistaken for user changes; finally restores it even
                // if refresh throws.
                _bChangeFilterOfModel = true;
                try
                {
                    _model.refresh(true, false);
                }
                finally
                {
                    _bChangeFilterOfModel = false;
                }
                // Mise à jour de la sélection de la table.
		        FTVariableListPanel.this.updateExternalSelection();
            }
        });

        // Quantity label and counter share a sub-panel so they stay together in one toolbar
        // column.
        final JPanel panelQuantite = new JPanel(new GridBagLayout());
        // Replaces the label built by the field initializer; only the instances made here are
        // added to the panel.
        _labelQuantite = new JLabel(ResMsgVoc.getString("VOC_QUANTITY"));
        panelQuantite.add(_labelQuantite,
        		new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
        _quantite = new JLabel(ResMsgCore.msgFormat("MSG_X_ON_Y", "X", "Y"));
        panelQuantite.add(_quantite,
        		new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
        // After every model change the counter shows visible rows over total rows, for example 12
        // of 240 when a filter keeps 12 variables.
        _model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
            	_quantite.setText(ResMsgCore.msgFormat("MSG_X_ON_Y", _model.getRowCount(), _model.getFullRowCount()) );
            }
        });
        this.add(panelQuantite,
        		new GridBagConstraints(idxX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));

        // Two empty labels with horizontal weight 1.0 take up spare width on either side of the
        // one-hour check box, pushing the field and substitution buttons to the right edge.
        final JLabel glue = new JLabel();
        this.add(glue,
        		new GridBagConstraints(idxX++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

        this.add(_ctrlForOneHour,
        		new GridBagConstraints(idxX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));

        final JLabel glue1 = new JLabel();
        this.add(glue1,
        		new GridBagConstraints(idxX++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

        this.add(fieldsDlg,
        		new GridBagConstraints(idxX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        fieldsDlg.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
            	// The dialog edits a clone so that cancelling leaves the model's fields untouched;
            	// choices are copied back only when accepted.
            	List<PrefFieldBoolean> originItems = _model.getColumnModel().getOptionnalFields();
            	List<PrefFieldBoolean> copyItems = PrefFieldsFactory.clone(originItems);
            	// On lance l'affichage de la boîte pour modifier la liste.
            	if ( ! PrefFieldsFactory.displayDlgChangeFields(_table, copyItems))
            	{
            		return;
            	}
            	// The column model is reset and the model refreshed only when the copy reports an
            	// actual change, avoiding a rebuild when the user confirms without edits.
            	boolean change = PrefFieldsFactory.copySelected(copyItems, originItems);
            	if (change)
            	{
	            	_model.getColumnModel().resetFilterIndexes();
	            	_model.refresh(false, true);
            	}
            }
        });

        // The substitution button is shown only for editable frames, although its listener is
        // attached in every case.
        if (this.getFrame().isEditable())
        {
            this.add(substitutionDlg,
            		new GridBagConstraints(idxX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        }
        substitutionDlg.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
            	// Collects the FTVariable instances among the current rows; other
            	// FTVariableAbstract kinds are not passed to the substitution command.
            	final List<FTVariable> listVars = new ArrayList<FTVariable>();
            	for (int i=0; i<_table.getRowCount(); i++)
            	{
            		FTVariableAbstract ftVar = _model.getItem(i);
            		if (ftVar instanceof FTVariable)
            		{
            			listVars.add((FTVariable)ftVar);
            		}
            	}
            	// With no eligible variable an error dialog is shown and no command is run.
            	if (listVars.isEmpty())
            	{
            		JOptionPane.showMessageDialog(getGUI(), ResMsgArbor.getString("MSG_SUBSTITUTION_ERROR_EMPTY_EVENTS"), ResMsgArbor.getString("MSG_SUBSTITUTION_TITLE"), JOptionPane.ERROR_MESSAGE);
            	}
            	else
            	{
	            	// The substitution is run through a command object, as with the other edits in
	            	// this panel.
	            	FTCmdVarSubstitution cmdSubstitution = new FTCmdVarSubstitution(getAppl(), getFrame(), listVars);
	            	cmdSubstitution.realiseDo();
            	}
            }
        });

        // Création des actions sur le popup.
        createActions();
        // Création du popup.
        createPopupMenu();

        // Création de la table.
        _table = new FTVariableListTable(_model, this.getAppl())
        {
        	/** {@inheritDoc} 	*/
            protected void doubleClickLeft(MouseEvent e)
            {
                // Mouse coordinates are turned into view indices and then into model indices,
                // since sorting or column moves can make the two differ.
                int idxRowView = _table.rowAtPoint(e.getPoint());
                int idxRowModel = _table.convertRowIndexToModel(idxRowView);
                int idxColView = _table.columnAtPoint(e.getPoint());
                int idxColModel = _table.convertColumnIndexToModel(idxColView);
               // A double click opens the edit dialog only on cells the model marks as not
               // editable, so editable cells keep their in-place editing.
               if ( ! _model.isCellEditable(idxRowModel, idxColModel))
                {
                    FTVariableListPanel.this.doEdit();
                }
            }
        };

        // Ecoute de la sélection de la table.
        _table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            // Propagates user selection changes from the table to the variables' selected flags
            // and then to the equation and other listeners.
            public void valueChanged(ListSelectionEvent e)
            {
            	// Ignored while the model itself is refreshing or refiltering rows, and during
            	// intermediate drag events; only the final event is handled.
            	if (_bChangeFilterOfModel) return;
            	if (e.getValueIsAdjusting()) return;
            	
                // Action states are updated on every final selection event, even when no variable
                // flag ends up changing.
                refreshActions();
                // On modifie les flags 'selected'.
                int min = e.getFirstIndex();
                int max = e.getLastIndex();
                // La liste des variables qui ont changé de sélection
                ArrayList<FTVariableAbstract> selectChange = new ArrayList<FTVariableAbstract>();
                for (int i=min; i<=max; i++)
        		{
                    boolean selectTable = _table.getSelectionModel().isSelectedIndex(i);
        			int idxRowModel = _table.convertRowIndexToModel(i);
                    FTVariableAbstract ftVar = _model.getItem(idxRowModel);
                    if (ftVar.isSelected() != selectTable)
                	{
                		// La variable a changé de sélection.
                		ftVar.setSelected(selectTable);
                    	selectChange.add(ftVar);
                	}
        		}
                // Only variables whose flag actually flipped are sent; if the table already
                // matches the flags, as after updateExternalSelection, nothing is fired.
                if ( ! selectChange.isEmpty())
                {
                	// On enlève le dernier élément de la liste car l'ensemble des variables sera
                	// la réponse principale de l'événement et les autres seront en réponse annexes.
                	FTVariableAbstract last = selectChange.remove(selectChange.size() - 1);
                	// Transmission de la sélection à FTEquation et les autres panels qui sont aussi des ChangeSelectionListener<FTVariableAbstract>.
                	SelectionPackage.ChangeSelectionEvent<FTVariableAbstract> changeEvent = new SelectionPackage.ChangeSelectionEvent<FTVariableAbstract>(last, last.isSelected(), selectChange);
                	// The table is passed as event owner so changeSelection on this panel
                	// recognises its own event and skips resynchronising the table.
                	FTVariableListPanel.this._ftEquation.fireChangeSelection(changeEvent, FTVariableListPanel.this._table);
                }
            }
        });

        // The pop-up is attached to the scroll pane, so it opens over the table and the empty area
        // below the rows.
        JScrollPane scrollTableItem = new JScrollPane(_table);
        scrollTableItem.setComponentPopupMenu(_popupMenu);
        scrollTableItem.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        // Spans idxX columns, the number of toolbar controls added, and takes all extra vertical
        // and horizontal space.
        this.add(scrollTableItem,
        		new GridBagConstraints(0, 1, idxX, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
    }

    /** Création des actions sur le popup. */
    private void createActions()
    {
        // Edit delegates to doEdit, which decides from the selection whether to edit events, a
        // gate or a transfer.
        this._actionEdit = new CeciliaAction(ResIcoCore.getImageIcon("BUT_EDIT"), ResMsgVoc.getString("VOC_EDIT"), ResMsgCore.getString("ACTION_EDIT_TTIP")) {
            public void actionPerformed(ActionEvent e)
            {
                FTVariableListPanel.this.doEdit();
            }
        };
        this._actionRename = new CeciliaAction(ResMsgVoc.getString("VOC_RENAME")) {
            public void actionPerformed(ActionEvent e)
            {
	            // Rename, copy and the three convert actions work only on exactly one selected
	            // internal variable that is not locked; otherwise they do nothing.
	            FTVariable ftVar = FTVariableListPanel.this.getSelectSingleInterneVariable();
	            if (ftVar != null)
	            {
		            // On peut renommer la variable.
		            FTCmdVarRename cmd = new FTCmdVarRename(FTVariableListPanel.this.getAppl(), FTVariableListPanel.this.getFrame(), ftVar, null, FTVariableListPanel.this._table);
		            cmd.realiseDo();
	            }
            }
        };
        // Deletes every selected internal, unlocked variable in one command; it is registered as a
        // delegate of the shared DELETE action while the panel is active.
        this._actionDelete = new AbstractAction() {
            public void actionPerformed(ActionEvent ae)
            {
            	Collection<FTVariable> initialVars = FTVariableListPanel.this.getSelectInterneVariables();
            	if ( ! initialVars.isEmpty())
            	{
	            	FTCmdDelete cmd = new FTCmdDelete(FTVariableListPanel.this.getAppl(), FTVariableListPanel.this.getFrame(), initialVars, FTVariableListPanel.this._table);
	                cmd.realiseDo();
            	}
            }
        };
        // Copies the selected variable together with what extractVariables returns into the
        // application's local clipboard, with no clipboard owner registered.
        this._actionCopy = new AbstractAction() {
        	public void actionPerformed(ActionEvent arg0)
			{
	            FTVariable ftVar = FTVariableListPanel.this.getSelectSingleInterneVariable();
				if (ftVar != null)
				{
					@SuppressWarnings("unchecked")
					List<FTVariable> vars = ftVar.extractVariables();
					FTClipboardTransferable transferable = new FTClipboardTransferable(new FTClipboard(vars));
					// The local clipboard is used rather than the system one, so the content stays
					// within this application.
					FTVariableListPanel.this.getAppl().getLocalClipboard(false).setContents(transferable, null);
				}
			}
        };
        this._actionConvertToEvent = new CeciliaAction(ResMsgArbor.getString("LBL_CONVERT_TO_EVENT")) {
            public void actionPerformed(ActionEvent e)
            {
            	FTVariable ftVar = FTVariableListPanel.this.getSelectSingleInterneVariable();
            	if (ftVar != null)
            	{
                    // On peut transformer la variable en événement.
                    FTCmdVarEventEdit cmd = new FTCmdVarEventEdit(FTVariableListPanel.this.getAppl(), FTVariableListPanel.this.getFrame(), ftVar, _table);
                    cmd.realiseDo();
            	}
            }
        };
        this._actionConvertToGate = new CeciliaAction(ResMsgArbor.getString("LBL_CONVERT_TO_GATE")) {
            public void actionPerformed(ActionEvent e)
            {
            	FTVariable ftVar = FTVariableListPanel.this.getSelectSingleInterneVariable();
            	// Converting to a gate is allowed only from a transfer or an event, matching the
            	// enabling rule in refreshActions.
            	if (ftVar != null && (ftVar.getLink() != null || ftVar.getEvent() != null))
            	{
                    // On peut transformer l'évenement ou le transfert.
                    FTCmdVarGateEdit cmd = new FTCmdVarGateEdit(FTVariableListPanel.this.getAppl(), FTVariableListPanel.this.getFrame(), ftVar, _table);
                    cmd.realiseDo();
            	}
            }
        };
        this._actionConvertToLink = new CeciliaAction(ResMsgArbor.getString("LBL_CONVERT_TO_LINK")) {
            public void actionPerformed(ActionEvent e)
            {
            	FTVariable ftVar = FTVariableListPanel.this.getSelectSingleInterneVariable();
            	// A variable that is already a transfer is not converted again.
            	if (ftVar != null && (ftVar.getLink() == null))
            	{
                    // On peut transformer la variable en transfert.
                    FTCmdVarLinkEdit cmd = new FTCmdVarLinkEdit(FTVariableListPanel.this.getAppl(), FTVariableListPanel.this.getFrame(), ftVar, _table);
                    cmd.realiseDo();
            	}
            }
        };
        // Opens a content frame on the selected variable when it is a transfer or has a
        // definition; the equation's top event is excluded.
        this._actionNavDownOther = new AbstractAction() {
            public void actionPerformed(ActionEvent ae)
            {
            	FTVariableAbstract ftVar = FTVariableListPanel.this.getSelectSingleVariable();
            	if (ftVar.equals(FTVariableListPanel.this._ftEquation.getTopEvent())) return;
            	if (ftVar.getLink() != null || ftVar.getDefinition() != null)
            	{
            		FGContentFrame iframe = new FGContentFrame(getFrame(), ftVar);
	                iframe.showView(FTVariableListPanel.this.getAppl().getTopWindow().getDesktop());
            	}
			}
        };
        // Both compute entries are built from plug-in class names; whether they run depends on the
        // plug-in being available to FTPluginAction.
        this._pluginMCS = new FTPluginAction("com.ralrolin.cecilia.plugin.faulttree.compute.PluginCmdMCS", this.getFrame());
        this._pluginMEL = new FTPluginAction("com.ralrolin.cecilia.plugin.faulttree.compute.PluginCmdMEL", this.getFrame());
    }

    /** Création du pop-up. */
    private void createPopupMenu()
    {
        // Item order: undo and redo when editable; for normal trees navigation and rename; edit;
        // for editable normal trees delete and the conversions; then the compute entries.
        boolean isEditable = getFrame().isEditable();
        this._popupMenu = new JPopupMenu();

        if (isEditable)
        {
	    	// Undo, redo, navigation and delete reuse the top window's shared actions, so their
	    	// enabled state is controlled through those actions.
	    	this._popupMenu.add(this.getAppl().getTopWindow().getAction("UNDO").createMenuItem());
	    	this._popupMenu.add(this.getAppl().getTopWindow().getAction("REDO").createMenuItem());
        	this._popupMenu.addSeparator();	    	
        }

        // Actions vers les autres arbres ou panels.
        if ( ! this._isBigTree)
        {
        	this._popupMenu.add(this.getAppl().getTopWindow().getAction("OCAS_DOWN_OTHER").createMenuItem());
        	this._popupMenu.addSeparator();
        	if (isEditable) this._popupMenu.add(this._actionRename);
        }
        this._popupMenu.add(this._actionEdit);
        if ( ! this._isBigTree && isEditable)
        {
            this._popupMenu.add(this.getAppl().getTopWindow().getAction("DELETE").createMenuItem());
        	this._popupMenu.addSeparator();
	        this._popupMenu.add(this._actionConvertToEvent);
	        this._popupMenu.add(this._actionConvertToGate);
	        this._popupMenu.add(this._actionConvertToLink);
        }
        // Les entités de calcul.
        this._popupMenu.addSeparator();
        this._popupMenu.add(this._pluginMCS);
        this._popupMenu.add(this._pluginMEL);
    }

    /**
     * Retourne toutes les variables internes de l'équation et sélectionnées.
     */
    protected Collection<FTVariable> getSelectInterneVariables()
    {
    	// A LinkedHashSet keeps the selection's row order and holds each variable once; only
    	// internal, unlocked variables are kept, and they are cast to FTVariable.
    	Set<FTVariable> result = new LinkedHashSet<FTVariable>();
        final int[] idxSel = _table.getSelectedRows();
        for (int i = 0; i < idxSel.length; i++)
        {
            int idxMod = _table.convertRowIndexToModel(idxSel[i]);
            FTVariableAbstract ftVar = _model.getItem(idxMod);
            if ((ftVar != null)  && ( ! result.contains(ftVar)) && (ftVar.isIntern()) && (!ftVar.isLocked()))
            {
                result.add((FTVariable)ftVar);
            }
        }
        return result;
    }

    /**
     * Retourne la variable (interne ou externe) de l'équation si elle est sélectionnée sinon 'null'.
     */
    protected FTVariableAbstract getSelectSingleVariable()
    {
        // Returns null unless exactly one row is selected, so a multi-row selection never yields a
        // single variable.
        final int nbrSel = _table.getSelectedRowCount();
        if (nbrSel != 1) return null;

        final int idxMod = _table.convertRowIndexToModel(_table.getSelectedRow());
        final FTVariableAbstract ftVar = _model.getItem(idxMod);
        if (ftVar == null) return null;

        return ftVar;
    }

    /**
     * Retourne la variable interne de l'équation si elle est sélectionnée et non verrouillée sinon 'null'.
     */
    protected FTVariable getSelectSingleInterneVariable()
    {
    	// Narrows getSelectSingleVariable to a variable that is internal and not locked, which the
    	// editing commands require.
    	FTVariableAbstract ftVar = this.getSelectSingleVariable();
    	if (ftVar == null) return null;
        if ( ! ftVar.isIntern()) return null;
        if (ftVar.isLocked()) return null;
        return (FTVariable)ftVar;
    }

    /** Activation/désactivation des actions. */
    protected void refreshActions()
    {
    	// Edit starts enabled when any row is selected and is turned off by the mixing rules
    	// below; delete starts allowed and turns off at the first selected variable that is
    	// external or a root.
    	boolean enableEdit = false;
        boolean canDelete = true;
        int[] indices = _table.getSelectedRows();
        FTVariableAbstract firstVar = null;
        int cptSelect = 0;
        
        // With no selection every count stays 0 and firstVar stays null, which disables each
        // action below.
        if (indices.length > 0)
        {
        	enableEdit = true;
        	// Compteurs des variables sélectionnées par type.
        	int cptEvents = 0;
        	int cptGate = 0;
        	int cptLink = 0;

        	// Every selected row is read, so canDelete reflects the whole selection even once
        	// editing is ruled out.
        	for (int i = 0; i < indices.length; i++)
            {
                int idxMod = _table.convertRowIndexToModel(indices[i]);
                FTVariableAbstract ftVar = _model.getItem(idxMod);
                if (i == 0) firstVar = ftVar;
                if (ftVar != null)
                {
                    if (canDelete)
                    {
                        // Once false, canDelete is no longer re-evaluated, so one root or external
                        // variable anywhere in the selection blocks deletion.
                        canDelete = ftVar.isIntern() && ! ftVar.isRoot();
                    }

                    // Seules les variables internes non verrouillées sont comptabilisées.
                    if (ftVar.isIntern() && !ftVar.isLocked())
                    {
                    	// A variable is counted as an event if it has one, else as a transfer,
                    	// else as a gate when it has a definition; with none of these it is
                    	// counted only in cptSelect.
                    	cptSelect++;
                    	// Comptabilisation par type des variables sélectionnées.
                	    if (ftVar.getEvent() != null) cptEvents++;
                	    else
                	    {
                		    if (ftVar.getLink() != null) cptLink++;
                		    else if (ftVar.getDefinition() != null) cptGate++;
                	    }
                	    
                	    // L'édition est impossible si plusieurs portes ou plusieurs transferts sont sélectionnés.
	                	if (cptGate > 1 || cptLink > 1)
	                	{
	                		enableEdit = false;
	                	}
	                	// Dilemme trop complexe à gérer au choix d'une action unique dans un tel cas
	                	// => empêche l'exécution de cette action.
	                	else if ((cptEvents > 0) && ((cptGate > 0) || (cptLink > 0)))
	                	{
	                		enableEdit = false;
	                	}
	                	else if ((cptGate > 0) && (cptLink > 0))
	                	{
	                		// Dilemme trop complexe à gérer au choix d'une action unique dans un tel cas
	                		// => empêche l'exécution de l'action.
	                		enableEdit = false;
	                	}
                    }
                }
            }
        }
        
        // On big trees editing also requires that the first selected row is not a root.
        _actionEdit.setEnabled((cptSelect > 0) && enableEdit && ( ! _isBigTree || ! firstVar.isRoot()));
        // Deletion is never enabled on big trees and needs at least one counted variable besides
        // canDelete.
        this.getGUI().getDelegateAction("DELETE").setEnabled(_actionDelete, ! this._isBigTree && canDelete && (cptSelect > 0));
		// Navigation needs exactly one selected row, not the top event, that is a transfer or has
		// a definition; big trees never enable it.
		this.getGUI().getDelegateAction("OCAS_DOWN_OTHER").setEnabled(_actionNavDownOther, ! this._isBigTree && (firstVar != null) && (indices.length == 1) && firstVar != this._ftEquation.getTopEvent() && (firstVar.getLink() != null || firstVar.getDefinition() != null));

        // Single-variable actions below use firstVar only when exactly one internal unlocked
        // variable was counted.
        if (firstVar != null && cptSelect != 1) firstVar = null;
        this._actionRename.setEnabled((firstVar != null));
        this._actionConvertToGate.setEnabled((firstVar != null) && (firstVar.getLink() != null || firstVar.getEvent() != null));
        this._actionConvertToLink.setEnabled((firstVar != null) && ( ! firstVar.isRoot()) && ((firstVar.getLink() == null)));
        this._actionConvertToEvent.setEnabled((firstVar != null) && ( ! firstVar.isRoot()) && ((firstVar.getEvent() == null)));
        // TODO : A déterminer selon le type de sélection.
        boolean canCompute = ! this._ftEquation.getManuelInstanciate() && firstVar != null && firstVar.getDefinition() != null;
        if (this._isBigTree)
        {
        	// Le calcul MCS et MPP est uniquement lancé sur la racine sur un arbre de grande taille.
        	// => on l'active uniquement sur la sélection unique de la racine.
        	canCompute = firstVar != null && firstVar.isRoot();
        }
        // Both compute entries always share the same enabled state.
        this._pluginMCS.setEnabled(canCompute);
        this._pluginMEL.setEnabled(canCompute);
    }

    /** {@inheritDoc} */
    public void toDoWhenActivated()
    {
    	// The superclass is activated first; this panel then enables printing and plugs its
    	// navigation and delete handlers into the shared actions before setting their states.
    	super.toDoWhenActivated();
        this.getGUI().setEnabledAction("PRINT", true);
        this.getGUI().setEnabledAction("PRINT_PREVIEW", true);
        this.getGUI().getDelegateAction("OCAS_DOWN_OTHER").addDelegate(this._actionNavDownOther);
        this.getGUI().getDelegateAction("DELETE").addDelegate(this._actionDelete);
        this.refreshActions();
    }

    /** {@inheritDoc} */
    public void toDoWhenDeActivated()
    {
        this.getGUI().setEnabledAction("PRINT", false);
        this.getGUI().setEnabledAction("PRINT_PREVIEW", false);
        this.getGUI().getDelegateAction("OCAS_DOWN_OTHER").delDelegate(this._actionNavDownOther);
        this.getGUI().getDelegateAction("DELETE").delDelegate(this._actionDelete).setEnabled(false);
        super.toDoWhenDeActivated();
    }

    /** Mise à jour du filtre sélectionné et courant. */
    @SuppressWarnings("unchecked")
	private void refreshFilterSelected()
    {
        // Only Filter items are applied; any other item gives a null filter, leaving the dialog
        // button disabled.
        final Object selectedItem = this._selecteur.getSelectedItem();
        Filter<FTVariableAbstract> filter = ((selectedItem != null) && (selectedItem instanceof Filter)) ? (Filter<FTVariableAbstract>)selectedItem : null;
        // The filter is told it has been selected before being handed to the model.
        if (filter != null) filter.selectFilter(this._selecteur);
        this._filtersDlg.setEnabled((filter != null) && filter.withDialog());

        // The selection listener is muted while the model applies the filter, since rows leaving
        // or moving would otherwise clear variables' selected flags.
        this._bChangeFilterOfModel = true;
        try
        {
        	this._model.setFilter(filter);
        }
        finally
        {
        	this._bChangeFilterOfModel = false;
        }
        // Mise à jour de la sélection de la table.
        FTVariableListPanel.this.updateExternalSelection();
    }

    /** {@inheritDoc} 	*/
    public void doEdit()
    {
        // With nothing selected nothing is edited.
        final int[] indices = _table.getSelectedRows();
        if (indices.length == 0) return;

        StringBuilder names = new StringBuilder(64);
        boolean stopAppendName = false;
        FTVariableAbstract ftDef = null;
        FTVariableAbstract ftLink = null;
        // Liste des évènements sélectionnés.
        ArrayList<FTVariable> selectEvents = new ArrayList<FTVariable>(indices.length);

        // Selected internal, unlocked variables are sorted into events, one gate and one transfer;
        // any forbidden mix returns at once without editing anything.
        for (int i = 0; i < indices.length; i++)
        {
            int idxMod = _table.convertRowIndexToModel(indices[i]);
            FTVariableAbstract ftVar = _model.getItem(idxMod);
            if (ftVar != null && ftVar.isIntern() && !ftVar.isLocked())
            {
            	// A non-FTVariable internal variable is logged and skipped instead of aborting the
            	// whole edit.
            	if ( ! (ftVar instanceof FTVariable))
            	{
            		_LOG.warning("Une variable interne n'est pas de la classe FTVariable: " + ftVar.getExportName());
            		continue;
            	}
            	
        	    if (ftVar.getLink() != null)
        	    {
            		// On ne peut pas éditer un transfert avec un autre type de variable.
        	    	if (ftLink != null) return;
        	    	ftLink = ftVar;
        	    }
        	    else if (ftVar.getEvent() != null)
        	    {
        	    	// Variable de type événement.
            		if ( ! stopAppendName)
            		{
                        // The title lists event names until it passes 48 characters: the separator
                        // is added first, then if the text is longer than 48 it ends with "..."
                        // and no more names are added, though the events are still collected.
                        if (names.length() > 0) names.append(", ");
                        if (names.length() > 48)
                        {
                            names.append("...");
                            stopAppendName = true;
                        }
                        else names.append(ftVar.getName());
            		}
                    selectEvents.add((FTVariable) ftVar);
        	    }
        	    else if (ftVar.getDefinition() != null)
        	    {
        	    	// Une seule porte peut être éditée.
        	    	if (ftDef != null) return;
        	    	ftDef = ftVar;
        	    }
        	    
        	    // Vérification de cohérence.
        	    // On ne peut pas éditer des événements avec une porte ou un transfert.
        	    if ( ! selectEvents.isEmpty() && (ftLink != null || ftDef != null))
                {
                	return;
                }
                // On ne peut pas éditer une porte avec un transfert.
                if (ftLink != null && ftDef != null)
                {
                	return;
                }
            }
        }

        // On a normal tree a single selected event that is the root is edited through the gate
        // dialog rather than the events dialog.
        if ( ! _isBigTree && selectEvents.size() == 1 && selectEvents.get(0).isRoot())
        {
        	// Dans le cas particulier d'un arbre de taille 'normale' et d'un seul événement sélectionné
        	// qui est la racine alors on le gère comme une porte et non un événement.
        	FTCmdVarGateEdit cmd = new FTCmdVarGateEdit(this.getAppl(), this.getFrame(), selectEvents.get(0), this);
        	cmd.realiseDo();
        }
        else if ( ! selectEvents.isEmpty())
        {
	        // On peut éditer des événements.
	    	FTCmdEventsEdit cmd = new FTCmdEventsEdit(this.getAppl(), this.getFrame(), names.toString(), selectEvents, this);
	        cmd.realiseDo();
        }
        else if ( ! _isBigTree && ftDef != null)
        {
            // On peut éditer une porte.
            FTCmdVarGateEdit cmd = new FTCmdVarGateEdit(this.getAppl(), this.getFrame(), (FTVariable)ftDef, this);
            cmd.realiseDo();
        }
        else if ( ! _isBigTree && ftLink != null)
        {
        	// On peut éditer le transfert.
            FTCmdVarLinkEdit cmd = new FTCmdVarLinkEdit(this.getAppl(), this.getFrame(), (FTVariable)ftLink, this);
            cmd.realiseDo();
        }
    }

    /** Renommage d'une variable interne sélectionnée. */
    protected void doRename()
    {
    	// Le renommage est interdit sur les arbres de grandes tailles.
    	if (this._isBigTree) return;
    	
        // Renaming needs exactly one selected row holding an internal, unlocked FTVariable;
        // anything else leaves the method without effect.
        final int[] indices = _table.getSelectedRows();
        if (indices.length != 1) return;

        final int idxMod = _table.convertRowIndexToModel(indices[0]);
        final FTVariableAbstract ftVar = _model.getItem(idxMod);
        if (ftVar != null && ftVar.isIntern() && !ftVar.isLocked())
        {
        	if ( ! (ftVar instanceof FTVariable))
        	{
        		_LOG.warning("Une variable interne n'est pas de la classe FTVariable: " + ftVar.getExportName());
        	}
        	else
        	{
	            FTCmdVarRename cmd = new FTCmdVarRename(this.getAppl(), this.getFrame(), (FTVariable)ftVar, null, this);
	            cmd.realiseDo();
        	}
        }
    }

    /**
     * Mise à jour de la sélection de la table à partir des valeurs booléennes selected du modèle.
     * Les évènements sont déclenchés par la table.
     */
    protected void updateExternalSelection()
    {
    	// The adjusting flag is raised so the table listener ignores each single-row change made
    	// in the loop.
    	FTVariableListTable.PublicListSelectionModel selectModel = _table.getSelectionModel();
    	selectModel.setValueIsAdjusting(true);
        // Tracks the first and last view rows whose state was changed; -1 means none.
        int min = -1;
        int max = -1;
    	for (int i = 0; i < _table.getRowCount(); i++)
		{
            boolean selectTable = selectModel.isSelectedIndex(i);
			int idxRowModel = _table.convertRowIndexToModel(i);
            FTVariableAbstract ftVar = _model.getItem(idxRowModel);
            // Each row is compared with its variable's flag and only mismatching rows are added or
            // removed, for example rows 2 and 5 give min 2 and max 5.
            if (ftVar.isSelected() != selectTable)
        	{
            	if (min == -1) min = i;
            	max = i;
            	if (ftVar.isSelected()) selectModel.addSelectionInterval(i, i);
            	else selectModel.removeSelectionInterval(i, i);
        	}
		}
    	selectModel.setValueIsAdjusting(false);
    	if (max != -1)
    	{
    		// One final event over the changed span lets listeners react once; this panel's
    		// listener then finds table and flags equal, so it only refreshes the actions.
    		selectModel.fireValueChanged(min, max, false);
    	}
    }

    /** {@inheritDoc} 	*/
    public void changeSelection(SelectionPackage.ChangeSelectionEvent<FTVariableAbstract> csevt)
	{
    	// Events fired from this panel's table carry the table as owner and need no resync; events
    	// from other panels or the equation reapply the flags here.
    	if (csevt.getOwner() != _table)
    	{
    		updateExternalSelection();
    	}
		// Repainting happens for every selection event, including the panel's own.
		_table.repaint();
	}

    /** {@inheritDoc} 	*/
    public void changePreferencies(Preferencies prefs)
	{
		// The table applies the new preferences itself, and the repaint shows them immediately.
		_table.changePreferencies(prefs);
		_table.repaint();
	}

	/** {@inheritDoc} 	*/
	public void changeEvents(Collection<? extends FTVariableAbstract> events, Component source)
    {
		// Changes to events are only repainted, since they do not alter which rows are shown.
		_table.repaint();
    }

	/** {@inheritDoc} 	*/
	public void changeDefinitions(Collection<FTVariable> definitions, Component source)
	{
    	// Definition changes can alter the row set, so the model is fully refreshed with the
    	// selection listener muted, then table selection is rebuilt from the flags.
    	_bChangeFilterOfModel = true;
    	try
    	{
	        // TODO : Faire un rafraichissement plus léger
	        _model.refresh(true, false);
    	}
    	finally
    	{
    		_bChangeFilterOfModel = false;
    	}
        updateExternalSelection();
	}

    /** {@inheritDoc} */
    public IModel getModel(String key, File file)
    {
        // Only the DocBook and Word export keys are handled; other keys are logged at fine level
        // and yield null.
        if ( ! key.equals("docbook.file") && ! key.equals("word.file"))
        {
            _LOG.fine("Call getModel with unknown key: " + key);
            return null;
        }

        // On prépare l'export.
        ExpBook book = prepareBook(this.getAppl().getPageFormat(), this.getAppl().getPreferencies());

        // On lance le processus d'export.
        if (ExpBookUtility.realiseExport(book, file, this))
        {
            return new IModel.DefaultModel(key, file, this._ftEquation.getTopEvent().getName(), this._ftEquation.getDBFolder().getID());
        }
        return null;
    }

    /** Prépare le book pour l'affichage du lsitage complet de l'équation. */
    protected ExpBook prepareBook(PageFormat format, Preferencies prefs)
    {
        // The book holds a single variable listing of the whole equation, with the given page
        // format and preferences, shared by export, print and preview.
        ExpBook expBook = new ExpBook(this.getAppl().getDAOFactory());
        expBook.setPageFormat(format);
        expBook.setPreferencies(prefs);

        // Ajout de la liste des variables.
        expBook.add(new ExpFTListVariables51(expBook, this._ftEquation));
        return expBook;
    }

    /** Crée un {@link Pageable} sur l'écriture de l'équation. */
    protected Pageable createPageable(final PageFormat format, final Preferencies pref)
    {
        // The pageable is built inside a PageableThread; its result is read back through
        // getPageable once realiseDo returns.
        PageableThread thread = new PageableThread(this) {
            protected Pageable doCreatePageable()
            {
		        ExpBook book = FTVariableListPanel.this.prepareBook(format, pref);
		        // The book is written into a scribe stream, which is closed in finally whether
		        // writing succeeds or not.
		        SrbInputStream scribe = new SrbInputStream("");
		        try
		        {
		            book.writeScribe(scribe);
		        }
		        catch (IOException err)
		        {
		            // A write error is logged with the panel's window title and yields a null
		            // pageable, which makes print and preview return false.
		            _LOG.log(Level.WARNING, "Exception lors de l'impression de " + JOptionCecilia.getTopTitleOf(FTVariableListPanel.this), err);
		            return null;
		        }
		        finally
		        {
		            scribe.close();
		        }

		        // The interactive list processor reads the scribe content and becomes the pageable
		        // handed to the printer.
		        ListProcessorJavaInteractive printable = new ListProcessorJavaInteractive(scribe);
		        printable.processScribeFile();
		        // The page count is computed now for the given format, so the pageable knows its
		        // size before printing or preview asks for pages.
		        printable.computePageCount(format); // On force.
		        return printable;
            }
        };
        thread.realiseDo();
        return thread.getPageable();
    }

	/** {@inheritDoc} */
	public boolean print()
	{
        // Returns false only when no pageable could be built; once it exists the method returns
        // true whether the dialog is cancelled or printing throws, the exception being printed to
        // standard error.
        final Pageable fgPageable = createPageable(this.getAppl().getPageFormat(), this.getAppl().getPreferencies());
        if (fgPageable == null) return false;
		final PrinterJob job = PrinterJob.getPrinterJob();
		job.setPageable(fgPageable);
		if (job.printDialog())
		{
			try
			{
				job.print();
			}
			catch (PrinterException e)
			{
				e.printStackTrace();
			}
		}
		return true;
	}

	/** {@inheritDoc} */
	public boolean preview()
	{
        // Preview uses the print preferences category of the list, so changing options in the
        // dialog does not touch the display preferences.
        final Pageable fgPageable = createPageable(this.getAppl().getPageFormat(), this.getAppl().getPreferencies());
        if (fgPageable == null) return false;
		final PrintPreviewPrefsDlg dlg = new PrintPreviewPrefsDlg(JOptionCecilia.getWindowOf(this), fgPageable, this.getAppl(), (PrefFieldsCategory)this.getAppl().getPreferencies().getOptions(FTVariableListPrintPreferencies.PREF_KEY))
		{
			public void updatePreferencies()
			{
				// Each time the dialog's preferences change, the pageable is rebuilt with the
				// dialog's current format and preferences and swapped into the preview.
				this.setBook(FTVariableListPanel.this.createPageable(this.getFormat(), this.getPreferencies()));
			}
		};
		// The dialog is centred on this panel's window and shown; preview returns true once it has
		// been displayed.
		dlg.setLocationRelativeTo(JOptionCecilia.getWindowOf(FTVariableListPanel.this));
		dlg.setVisible(true);
		return true;
	}
}
