/*
 * Lets the user pick one fault-tree equation by typing its project folder path or by choosing it
 * in a chooser dialog opened by the "..." button, and shows the chosen equation's summary in a
 * label. The text field holds the selection: getEquation and getSelectFolder resolve its text
 * again through the folder DAO on each call. The label is refreshed when the field loses focus and
 * after a dialog choice. A change in the field only sets the modified flag, while a dialog choice
 * also notifies the registered DependsListeners.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.dependencies.DependsListener;
import com.ralrolin.cecilia.core.swing.other.CTextFieldWithCallback;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEquationAbstract;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class FTEquationPanelSelect extends JPanel {
	static final private Logger			_LOG					= Logger.getLogger(FTEquationPanelSelect.class.getPackage().getName());

	CeciliaAppl							_appl;
	boolean								_bReduced;
	
	/**
	 * Folders refused as a selection: getSelectFolder returns null for any path that resolves to
	 * one of them, and the same collection is given to the chooser when it is first built.
	 */
	Collection<DBFolder>					_excludeFolders;
	/** 
	 * Defini la liste des folders a exclure.
	 * 	Le dialogue affichera dans l'arbre toutes les equations sauf celle que is y sont inclues
	 * */
	public FTEquationPanelSelect defineExcludeFolders(Collection<DBFolder> excludes) {
		_excludeFolders = excludes;
		return this;
	}

	/**
	 * Like the tree filter and the exclusions, this flag reaches the chooser only if it is set
	 * before the first button click, because the dialog is built once and keeps what it got then.
	 */
	boolean	_bWithDSF						= false;
	/** Selection parmis les DSF uniquement ? */
	public FTEquationPanelSelect setFilterDSF(boolean value) {
		_bWithDSF = value;
		return this;
	}
	boolean	_bWithTree						= true;
	/** Selection Absolue de l'Arbre uniquement? */
	public FTEquationPanelSelect setFilterTree(boolean value) {
		_bWithTree = value;
		return this;
	}
	

	FTEquationAbstract 			_select;
	JTextField 				_ctrlInput;
	JButton 				_ctrlEdit;
	JLabel					_labelLaw;
	/**
	 * Blank text keeps the label from collapsing in the layout when no equation is shown.
	 */
	private static final String	_EMPTY_LABEL	= "                  ";
	
	/** Definition des caracteristique de la loi */
	protected void refreshWithEquation(FTEquationAbstract equation) {
		if ( equation == null ) {
			_labelLaw.setText(_EMPTY_LABEL);
		} else {
			_labelLaw.setText(equation.getAbstract());
		}
	}
	
	/**
	 * True as soon as the field holds any text, even a path that resolves to no folder or to a
	 * non-equation; getEquation is the call that tests the path itself.
	 */
	public boolean isInput() {
		String	path = _ctrlInput.getText();
		if ( path == null  ) return false;
		if ( path.isEmpty() )		return false;
		
		return true;
	}
	
	/**
	 * Writes the equation's folder path into the field so that later getEquation calls resolve
	 * back to it, and null clears both field and label. Neither case marks the panel modified or
	 * notifies listeners.
	 */
	public void setEquation(FTEquationAbstract equation) {
		_select = equation;
		if ( equation != null ) {
			_ctrlInput.setText(equation.getDBFolder().getRefPath());
		} else {
			_ctrlInput.setText("");
		}
		refreshWithEquation(equation);
	}
	
	public FTEquationAbstract getEquation() {
		DBFolder dbSelect = getSelectFolder();
		return getEquation(dbSelect);
	}
	
	
	
	public FTEquationPanelSelect(CeciliaAppl appl,boolean reduced) {
		super(new GridBagLayout());
		_appl = appl;
		_bReduced	= reduced;
		make();
	}
	
	private void make() {
		_ctrlInput = new CTextFieldWithCallback(35) {
				
				@Override
				protected void notifyChange() {
					// A change reported by the field only marks the panel modified; the law label
					// waits for focusLost below.
					FTEquationPanelSelect.this.setModified(true);
				}
				
				@Override
				public void focusLost(FocusEvent e) {
					// Resolves the typed path again so the label matches what was entered, and
					// shows blanks when it is not an equation.
					super.focusLost(e);
					refreshWithEquation(FTEquationPanelSelect.this.getEquation());
				}
			};
		_ctrlEdit = new JButton("...");
		
		_labelLaw = new JLabel(_EMPTY_LABEL);
		_labelLaw.setHorizontalAlignment(SwingConstants.CENTER);
		
		
		// Reduced layout puts the stretching field and the button on row 0 and the law label
		// across both columns on row 1. The full layout puts the caption and the button on row 0,
		// the field on row 1 and the law label on row 2.
		if(_bReduced)   {
			this.add(_ctrlInput,new GridBagConstraints(0, 0, 1, 1, 1.0d, 0.0d
				       ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
				       , new Insets(2, 5, 2, 5), 0, 0));
			
			this.add(_ctrlEdit,new GridBagConstraints(1, 0, 1, 1, 0.0d, 0.0d
			       ,GridBagConstraints.EAST, GridBagConstraints.NONE
			       , new Insets(5, 2, 2, 5), 0, 0));
			
			
			this.add(_labelLaw,new GridBagConstraints(0, 1, 2, 1, 1.0d, 0.0d
			       ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
			       , new Insets(2, 5, 5, 5), 0, 0));
			
			
		} else {
			this.add(new JLabel(ResMsgVoc.getString("VOC_PATH")),new GridBagConstraints(0, 0, 1, 1, 0.0d, 0.0d
				       ,GridBagConstraints.WEST, GridBagConstraints.NONE
				       , new Insets(5, 5, 2, 2), 0, 0));
			
			this.add(_ctrlEdit,new GridBagConstraints(1, 0, 1, 1, 0.0d, 0.0d
			       ,GridBagConstraints.EAST, GridBagConstraints.NONE
			       , new Insets(5, 2, 2, 5), 0, 0));
			
			
			this.add(_ctrlInput,new GridBagConstraints(0, 1, 2, 1, 1.0d, 0.0d
			       ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
			       , new Insets(2, 5, 2, 5), 0, 0));
			
			this.add(_labelLaw,new GridBagConstraints(0, 2, 2, 1, 1.0d, 0.0d
			       ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
			       , new Insets(2, 5, 5, 5), 0, 0));
		}
		
		
		_ctrlEdit.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				doClicAction();
			}
		});
		
	}
	
	public void setEditable(boolean editable)	{
		_ctrlInput.setEditable(editable);
		_ctrlEdit.setEnabled(editable);
	}
	
	/**
	 * The path is looked up from the PROJECT family root. Empty text, a path with no match and an
	 * excluded folder all give null.
	 */
	protected DBFolder getSelectFolder() {
		String	path = _ctrlInput.getText();
		if ( path == null  ) return null;
		if ( path.isEmpty() )		return null;
		DAOFolder daoFolder = _appl.getDAOFactory().createFolderDAO();
		DBFolder rootPath = daoFolder.getRootID(DBFolder.Family.PROJECT.getRootName());
		DBFolder result = daoFolder.findFolder(rootPath, path, false);
		if ( _excludeFolders != null ) {
			if ( _excludeFolders.contains(result) ) 	return null;
		}
		return result;
	}
	
	protected FTEquationAbstract getEquation(DBFolder dbSelect) {
		if ( dbSelect == null )	return null;
		// Folders of other families give null, and so does a wrap that is not an equation, which
		// is also logged, so callers get null for every non-equation.
		if ( dbSelect.getFamily() != DBFolder.Family.PROJECT )	return null;
		
		DBWrap dbWrap = _appl.getDAOFactory().findOrCreateWrap(dbSelect);
		if ( dbWrap == null ) return null;
		
		if ( !(dbWrap instanceof FTEquationAbstract) ) {
			_LOG.warning("FTEquationPanelSelect: Le folder selecte n'est pas une equation: "+dbSelect);
			return null;
		}
		
		return (FTEquationAbstract) dbWrap;
	}
	
	private FTEquationDlgChooser			_dbFTChooser		= null;
	private Object							_LockerDlgChooser	= new Object();

	/**
	 * Builds the chooser on first use and reuses it afterwards, so the window, filters and
	 * exclusions present on the first call stay in force. The second null check under the lock
	 * keeps a dialog already stored by another caller.
	 */
	FTEquationDlgChooser getDlgChooser(Window win, CeciliaAppl appl) {
		if ( _dbFTChooser == null ) {
			FTEquationDlgChooser dlg = null;
			synchronized (_LockerDlgChooser) {
				if ( _dbFTChooser == null ) {
					dlg = new FTEquationDlgChooser(win, appl);
					dlg.setFilterDSF(_bWithDSF);
					dlg.setFilterTree(_bWithTree);
					dlg.defineExcludeFolders(_excludeFolders);
					dlg.getCtrlSelect().resetCache();
				}
				if ( _dbFTChooser == null ) _dbFTChooser = dlg;	
			}
		}
		return _dbFTChooser;
	}
	
	protected void doClicAction() {
		// The dialog opens with the currently typed folder preselected, or with null if the text
		// does not resolve.
		FTEquationDlgChooser dlg = getDlgChooser(SwingUtilities.getWindowAncestor(this), _appl);
		DBFolder dbSelect = getSelectFolder();
		dlg.setSelectFolder(dbSelect);
		
		dlg.setVisible(true);
		// A cancelled dialog leaves the text, label, modified flag and listeners untouched.
		if ( !dlg.getResult() ) return;
		
		
		dbSelect = dlg.getSelectFolder();
		// An empty choice clears the label but keeps the old text in the field.
		if ( dbSelect == null ) {
			refreshWithEquation(null);
		} else {
			_ctrlInput.setText(dbSelect.getRefPath());
			refreshWithEquation(getEquation(dbSelect));
		}
		
		// Unlike a typed change, a dialog choice both marks the panel modified and tells the
		// dependents.
		setModified(true);
		fireChangeDepends();
	}


	/** @return Le composant selectionnable
	 */
	public JComponent getFocusableComponent() {
		return _ctrlInput;
	}

	
	/** Positionne l'etat modifie
	 */
	boolean _bModified = false;
	public void 	setModified(boolean bModified) 	{	_bModified = bModified;	}
	
	public boolean 	isModified() 					{	return _bModified;			}	
	
	List<DependsListener> _listeners = new ArrayList<DependsListener>();
	
	public void addDependsListener(DependsListener l) {
		if(!_listeners.contains(l)) {
			_listeners.add(l);
		}
	}
	
	public void removeDependsListener(DependsListener l) {
		_listeners.remove(l);
	}

	protected void fireChangeDepends() {
		// Walks the list from the end, so a listener that removes itself inside changeDepends does
		// not make the loop skip the others; listeners are called in reverse order of
		// registration.
		for(int i = _listeners.size();  --i >= 0;) {
			_listeners.get(i).changeDepends();
		}
	}

}
