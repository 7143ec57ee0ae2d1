package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.core.cecilia.action.CCmdFolder;
import com.ralrolin.cecilia.core.cecilia.action.UndoItem;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContent;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentPanel;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentView;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.Container;

import javax.swing.SwingUtilities;

/**
 * Root class for all actions impact on OCAS
 *
 */
public abstract class OCCmd extends CCmdFolder implements UndoItem {
	
	/** container of all panel of the current business*/
	AltaContentPanel _content;
	/** the root of the current business*/
	AltaEquipment _node;

	/**
	 * @param appl application
	 * @param c content panel
	 */
	public OCCmd(final CeciliaAppl appl, final AltaContentPanel c) {
		// With a null panel the folder passed up is null and _node stays null, so getNode() and
		// getView() are then unusable.
		super(appl,c,c != null ? c.getAltaComponent().getDBFolder() : null);
		if (c != null) {
			_node = c.getAltaComponent();
		}
		_content = c;
		
	}


	@Override
	protected boolean prepareDo() {
		// Default lets every command proceed; subclasses return false to cancel before anything is
		// changed.
		return true;
	}

	@Override
	public void debugTrace(final StringBuilder out) {
		out.append(getClass().getSimpleName());
	}

	@Override
	protected CeciliaAppl getAppl() {
		return (CeciliaAppl) super.getAppl();
	}

	/**
	 * @return AltaEquipment
	 */
	protected AltaEquipment getNode() {
		return _node;
	}
	
	/**
	 * @return AltaContentPanel
	 */
	public AltaContentPanel getPanel() {
		return _content;
	}
	
	/**
	 * @return AltaContentView
	 */
	public AltaContentView getView() {
		return _content.getView();
	}
	
	/**
	 * @return AlgaContent
	 */
	public AlgaContent getContent() {
		return getView().getContent();
	}

	/**
	 * Refresh the logs, the link and the UI
	 */
	protected void refreshAll() {
		// Only a panel shown inside a DBInternalFrame has a logs button to refresh; otherwise that
		// step is skipped.
		Container parent =SwingUtilities.getAncestorOfClass(DBInternalFrame.class, _content) ;
		if (parent instanceof DBInternalFrame) {
			((DBInternalFrame)parent).getLogs().refreshButton();
		}
		// Marks the equipment modified before repainting so the UI reflects the unsaved state.
		getNode().setModified(true);
		getView().repaint();
		getPanel().doRefreshActions();
	}
	
}
