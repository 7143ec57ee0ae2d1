/*
 * One-row input for a single Param of a fixed TypeParam: a caption, a text field, the type's unit
 * symbol and a "..." button. Typed text becomes the selected Param only when validateParams parses
 * and checks it, and every failure there clears the selection. The button opens a dialog shared by
 * all instances. Accepting a different Param in it replaces the selection, marks the panel
 * modified and, if the old or new Param has dependencies, notifies the registered DependsListener
 * objects. Modification is tracked by an explicit flag together with the text field's own flag.
 */
package com.ralrolin.cecilia.dbobj.general.event.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.dependencies.DependsListener;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.CTextFieldWithCallback;
import com.ralrolin.cecilia.dbobj.general.law.LawException;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.law.gui.ParamValueDlgEdit;
import com.ralrolin.cecilia.dbobj.general.law.io.LawParser;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ParamSimplePanel extends JPanel {

	//===========================================================//
	// Gestion des entrées / sorties
	//===========================================================//
	
	CeciliaAppl _appl;
	
	/** Libellé **/
	String 	  _label;
	
	/** Type de la variable. */
	TypeParam	_defaultType;
	
	/** Valeur par défaut. */
	double		_defaultValue;

	/** Analyseur de la saisie. **/
	LawParser	_lawParser;
	
	/**
	 * Current selection, set by setParam, by the edit dialog or by a successful validateParams,
	 * and null after a failed one; it can lag behind the typed text until validateParams runs.
	 */
	Param		_select;
	
	
	//===========================================================//
	// Interface
	//===========================================================//

	CTextFieldWithCallback	_ctrlInput;
	
	JButton _ctrlEdit;
	
	public ParamSimplePanel(String label, TypeParam defaultType, double defaultValue, CeciliaAppl appl) {
		super(new GridBagLayout());
	
		_label = label;
		_defaultType = defaultType;
		_defaultValue = defaultValue;
		
		_appl = appl;
		
		_lawParser = new LawParser(_appl.getDAOFactory().getLawManager(),_appl.getDAOFactory());
		
		make();
	}
	
	public void setParam(Param param) {
		
		_bModified = false;
		
		_select = param;
		
		if (param != null) {
			_ctrlInput.setText(param.toString());
		} else {
			_ctrlInput.setText("");
		}
	}
	
	public Param getParam() {
		
		return _select;
	}
	
	public JComponent getFocusableComponent() {
		return _ctrlInput;
	}
	
	private void make() {

		_ctrlInput = new CTextFieldWithCallback(20) {
			@Override
			protected void notifyChange() {
				// Every edit reported by the text field marks the panel modified.
				ParamSimplePanel.this.setModified(true);
			}
		};
		
		_ctrlEdit = new JButton("...");
		JLabel lblUnit = new JLabel(_defaultType.getSymbol());
		lblUnit.setToolTipText(_defaultType.getSymbolToolTip());

		int posX=0;
		
		// Columns are numbered 0 to 3 through posX; only the text field has weightx 1.0, so it
		// takes all extra width.
		add(new JLabel(_label), 
				new GridBagConstraints(posX++, 0, 1, 1,0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,5), 0, 0));
		
		add(_ctrlInput, 
				new GridBagConstraints(posX++, 0, 1, 1,1.0,0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2,5,2,2), 0, 0));
		
		add(lblUnit, 
				new GridBagConstraints(posX++,  0, 1, 1,0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,5), 0, 0));

		add(_ctrlEdit, 
				new GridBagConstraints(posX, 0, 1, 1,0.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,2,2,2), 0, 0));
	
		_ctrlEdit.addActionListener(e-> doClicAction());
	}
	

	@Override
	public void setEnabled(boolean enabled) {

		super.setEnabled(enabled);
		
		// The field is made read-only rather than disabled, while the button is disabled outright.
		_ctrlInput.setEditable(enabled);
		
		_ctrlEdit.setEnabled(enabled);
	}
	
	
	// ---------------------------------------------
	// Boite de dialogue d'édition des valeurs des paramètres.
	// ---------------------------------------------
	
	private static ParamValueDlgEdit  _instanceParamDlg = null;
	private static Object _instanceParamDlgLocker = new Object();
	
	/**
	 * Shared by every panel; the owner window and application of the first call are kept. A dialog
	 * is built under the lock and stored only if no other call stored one first, otherwise it is
	 * dropped.
	 */
	private static ParamValueDlgEdit getParamDlg(Window owner, CeciliaAppl appl) {
		
		if (_instanceParamDlg==null) {
		
			synchronized (_instanceParamDlgLocker) {
				
				ParamValueDlgEdit dlg = new ParamValueDlgEdit(owner,
						appl, true, false, false);
				
				if (_instanceParamDlg==null) {
					_instanceParamDlg = dlg;
				}
			}
		}
		
		return _instanceParamDlg;
	}
	
	protected void doClicAction() {
		
		// The field's window ancestor becomes the owner only when the shared dialog is first
		// created.
		ParamValueDlgEdit dlg =  getParamDlg(
				SwingUtilities.getWindowAncestor(_ctrlInput)
				, _appl);
		
		dlg.setTitle(ResMsgCore.msgFormat("TITLE_PARAM_VALUE_EDIT_FRM", _label));
		dlg.setParamType(_defaultType);
		
		Param select = _select;
		
		dlg.setParam(select);
			
		dlg.setVisible(true);
		
		// The result is read after setVisible returns; a null or unchanged Param leaves the panel
		// as it was.
		if (dlg.getResult()) {
			
			Param param = dlg.getParam();
			
			if (param==null) return;
			if (param.equals(select)) return;
			
			setParam(param);

			setModified(true);
			
			// Listeners are told both when a Param with dependencies is set and when one is
			// replaced, so a dependency that disappears is reported too.
			if ( (select!=null && select.withDepends()) || param.withDepends()) { 
				fireChangeDepends();
			}
		}
	}
	
	
	//===========================================================//
	// Validation
	//===========================================================//
	
	/** Informe de la modification par l'utilisateur **/
	boolean _bModified = false;
	
	public void setModified(boolean bModified) {
		
		_bModified  = bModified;
		
		if (_bModified) {
			_ctrlInput.setText(_ctrlInput.getText());
		}
	}
	
	
	/** Vrai si les valeurs de la zone d'entrée ont été modifiées par l'utilisateur **/
	public boolean isModified() {
		
		// Either the explicit flag or the field's own change tracking makes this true; setParam
		// resets only the explicit flag.
		return _bModified || _ctrlInput.isModified();
	}
	
	public boolean validateParams() {
		
		String strParam = _ctrlInput.getText();
			
		// Errors are cleared first so messages from an earlier parse are not shown again.
		_lawParser.clearErrors();
	
		Param par = _lawParser.parseParam(strParam);
	
		if (par==null || _lawParser.withError()) {
			// Parser errors are listed one per line; a null result without errors falls back to an
			// internal-error message.
			StringBuilder errorMsg= new StringBuilder();
			
			if (_lawParser.withError()) {
				for (String msg : _lawParser.getErrors()) {
					errorMsg.append(msg).append("\n");
				}
			} else {
				errorMsg.append(ResMsgCore.msgFormat("MSG_INTERNAL_ERROR", "Erreur lors du déchiffrage du paramètre."));
			}
			JOptionPane.showMessageDialog(
					JOptionCecilia.getTopContainerOf(this)
					, errorMsg.toString()
					, ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
			
			_select = null;
			_ctrlInput.requestFocus();
			return false;
		}
		
		// An untyped Param takes the panel's type, and a Param of another type is rejected.
		// Example: on a panel of type T, a value typed without a type comes out typed T.
		if (par.getType()==null) {
			par.setType(_defaultType);
		} else if (par.getType() !=  _defaultType) {
			JOptionPane.showMessageDialog(
					JOptionCecilia.getTopContainerOf(this)
					, ResMsgCore.msgFormat("PAR_ERR_TYPE_FRM", _defaultType.getLabel())
					, ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
			_select = null;
			_ctrlInput.requestFocus();
			return false;
		}
	
		// Validation avec les paramètres.
		try {
			// Final check against the data access factory; the LawException message is shown as
			// is, and the selection is cleared.
			par.verify(_appl.getDAOFactory());
		}		
		catch(LawException e) {
			JOptionPane.showMessageDialog(
					JOptionCecilia.getTopContainerOf(this)
					, e.getMessage()
					, ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
			
			_select = null;	
			_ctrlInput.requestFocus();
			return false;
		}
		_select = par;
		
		return true;
	}
	
	//===========================================================//
	// Dépendances.
	//===========================================================//
	
	List<DependsListener> _listeners = new ArrayList<DependsListener>();
	
	public void addDependsListener(DependsListener l) {
		// Duplicate registrations are ignored, so each listener is called at most once per change.
		if (!_listeners.contains(l))
			_listeners.add(l);
	}
	public void removeDependsListener(DependsListener l) {
		_listeners.remove(l);
	}
	
	protected void fireChangeDepends() {
		// Iterating backward by index lets a listener remove itself during changeDepends without
		// another listener being skipped.
		for (int i=_listeners.size()-1; i>=0; i--) {
			_listeners.get(i).changeDepends();
		}
	}
}
