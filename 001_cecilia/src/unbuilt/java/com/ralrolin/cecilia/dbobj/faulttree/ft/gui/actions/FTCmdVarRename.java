/*
 * Renames one fault-tree variable as an undoable command, using a modal dialog that checks the new
 * name. When the constructor gets no name, prepareDo asks for one and gives up on cancel or on an
 * unchanged name. firstDo records the old name, applies redo and adds the command to history. redo
 * and undo look the variable up by its current name and rename it through the equation. If the
 * lookup does not find a local FTVariable, the attempt is logged and the history is cleared.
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
 * Commande pour changer le nom d'une variable
 * * 
 */
public class FTCmdVarRename extends FTCmd {

	private static Logger _LOG = Logger.getLogger(FTCmdVarRename.class.getPackage().getName());
	protected FTVariable _ftVariable;
	protected String _newName;
	protected String _oldName;
	/**
	 * Component passed to change events as their source.
	 */
	protected Component _source;

	public FTCmdVarRename(CeciliaAppl appl, FTEquationFrame equationFrame, FTVariable ftVar, String newName, Component source) {
		super(appl, equationFrame);
		_ftVariable = ftVar;
		_newName = newName;
		_source = source;
	}

	@Override
	public void debugTrace(StringBuilder out) {
		// _oldName stays null until firstDo runs.
		out.append(this.getClass().getSimpleName()).append(" : ").append(_oldName).append(" => ").append(_newName);
	}

	@Override
	protected boolean prepareDo() {
		if (!super.prepareDo()) {
			return false;
		}
		// A name given to the constructor skips the dialog and is applied even when it equals the
		// current one.
		if (_newName == null) {
			FTCmdVarRenameDlg dlg = new FTCmdVarRenameDlg(JOptionCecilia.getWindowOf(getSource()), _ftEquation, getTitleAction(), _ftVariable.getName());
			// Positionne la boite dialog par rapport au Dessin et pas son conteneur (et ses scrolleurs).
			dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(getSource()));
			dlg.setVisible(true);
			if (!dlg.getResult()) {
				return false;
			}
			_newName = dlg.getRenameValue();
			// Si rien a changer, fini.
			if (_ftVariable.getName().equals(_newName)) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void firstDo() {
		// Taken just before the first rename so that redo can find the variable by it.
		_oldName = _ftVariable.getName();
		this.redo();
		getSource().addHisto(this);
	}

	@Override
	public void redo() {
		// The lookup goes by _oldName, so redo only finds the variable while it still carries that
		// name, as it does right after firstDo's capture or after undo.
		FTVariableAbstract ftVar = _ftEquation.getVariable(_oldName);
		if (ftVar instanceof FTVariable) {
			_ftEquation.rename((FTVariable) ftVar, _newName);
			refreshEvents();
		} else {
			_LOG.severe("Tentative de renommage d'une variable externe : " + _oldName + " => " + _newName);
			// RAZ de l'historique
			getSource().clearHisto();
		}
	}

	@Override
	public void undo() {
		// Undo mirrors redo: it finds the variable by the new name and restores the old one.
		FTVariableAbstract ftVar = _ftEquation.getVariable(_newName);
		if (ftVar instanceof FTVariable) {
			_ftEquation.rename((FTVariable) ftVar, _oldName);
			refreshEvents();
		} else {
			_LOG.severe("Tentative de renommage d'une variable externe : " + _newName + " => " + _oldName);
			// RAZ de l'historique
			getSource().clearHisto();
		}

	}

	protected void refreshEvents() {
		_ftEquation.fireChangeEvents(Collections.singleton(_ftVariable), _source);
		_ftEquation.setModified(true);
	}

	protected String getTitleAction() {
		return ResMsgVoc.getString("VOC_RENAME");
	}

	/**
	 * Modal dialog with one text field preset to the old name and fully selected, so typing
	 * replaces it.
	 */
	static class FTCmdVarRenameDlg extends JDialogCecilia {

		private final FTEquation _ftEquation;
		private final String _cmdStr;
		private final String _oldName;
		private JTextField _renameJtf;

		public FTCmdVarRenameDlg(Window owner, FTEquation equation, String titleDlg, String oldName) {
			super(owner, titleDlg, true);
			_ftEquation = equation;
			_cmdStr = titleDlg;
			_oldName = oldName;
			JPanel mainPanel = createPanelRename();
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(mainPanel, BorderLayout.NORTH);
			getContentPane().add(createButPanel(true), BorderLayout.SOUTH);
			init();
			pack();
		}

		public final String getRenameValue() {
			return _renameJtf.getText();
		}

		private final JPanel createPanelRename() {
			final JPanel mainPanel = new JPanel(new GridBagLayout());
			final JLabel renameLbl = new JLabel(ResMsgVoc.getString("VOC_RENAME_NEW_NAME_DLG"));
			_renameJtf = new JTextField();
			_renameJtf.setText(_oldName);
			_renameJtf.selectAll();
			// The label sits in column 0 with no stretch, and the field in column 1 takes all the
			// extra width.
			mainPanel.add(renameLbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			mainPanel.add(_renameJtf, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			return mainPanel;
		}

		/**
		 * Rejects three cases, each with an error box titled by the command: an empty name, a name
		 * DBFactory.verifyName flags with a non-zero code, and a name already used by a variable
		 * of the equation. Entering the unchanged old name fails the last test, because
		 * getVariable finds the variable itself.
		 */
		@Override
		protected boolean verifyParameters() {
			String renameStr = _renameJtf.getText();
			if (renameStr == null || renameStr.isEmpty()) {
				JOptionPane.showMessageDialog(this.getOwner(), ResMsgArbor.getString("MSG_ERR_VAR_EMPTY"), ResMsgVoc.getString("VOC_ERROR") + " - " + _cmdStr, JOptionPane.ERROR_MESSAGE);
				return false;
			} else if (DBFactory.verifyName(renameStr) != 0) {
				JOptionPane.showMessageDialog(this.getOwner(), ResMsgArbor.msgFormat("MSG_ERR_VAR_BADNAME", renameStr), ResMsgVoc.getString("VOC_ERROR") + " - " + _cmdStr, JOptionPane.ERROR_MESSAGE);
				return false;
			} else if (_ftEquation.getVariable(renameStr) != null) {
				JOptionPane.showMessageDialog(this.getOwner(), ResMsgArbor.msgFormat("MSG_ERR_XML_FT_NAME_ALREADY", renameStr), ResMsgVoc.getString("VOC_ERROR") + " - " + _cmdStr, JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}
	}
}
