package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Moves a debug tab from one AltaTabDebugPanel to another by drag and drop. The drag starts on a
 * tab of the owner's tabbed pane that carries a TabInfo; the drop, on the tabs or on the empty
 * label of another panel, removes the tab from its panel and adds it, selected, to the owner.
 */
class TabbedDragDropListener implements DragGestureListener, DropTargetListener {
	private static final Logger _LOG = Logger.getLogger(TabbedDragDropListener.class.getPackage().getName());

	/** Flavor of a dragged tab; the data stays inside this JVM */
	static final DataFlavor TAB_FLAVOR = new DataFlavor(
		DataFlavor.javaJVMLocalObjectMimeType + ";class=" + TabbedDragDropInfo.class.getName(), "Debug tab"); //$NON-NLS-1$ //$NON-NLS-2$

	/** panel which receives the drops and whose tabs can be dragged */
	final AltaTabDebugPanel _owner;

	TabbedDragDropListener(AltaTabDebugPanel owner) {
		_owner = owner;
	}

	/** Data of a dragged tab */
	static class TabTransferable implements Transferable {
		final TabbedDragDropInfo _info;

		TabTransferable(TabbedDragDropInfo info) {
			_info = info;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { TAB_FLAVOR };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return TAB_FLAVOR.equals(flavor);
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor))
				throw new UnsupportedFlavorException(flavor);
			return _info;
		}
	}

	// ---------------------------------------------------------------- drag source

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		Point p = dge.getDragOrigin();
		// indexAtLocation gives -1 outside the tab headers, so a drag started on the pane body is
		// ignored.
		int idx = _owner._tab.indexAtLocation(p.x, p.y);
		if (idx < 0)
			return;
		Component c = _owner._tab.getComponentAt(idx);
		// Only a tab that knows its TabInfo can be added again elsewhere.
		if (!(c instanceof TabInfoAccessor))
			return;
		TabInfo info = ((TabInfoAccessor) c).getTabInfo();
		if (info == null)
			return;
		// The transferable holds the component itself, which is why the flavor is JVM-local.
		dge.startDrag(DragSource.DefaultMoveDrop, new TabTransferable(new TabbedDragDropInfo(c, info)));
	}

	// ---------------------------------------------------------------- drop target

	private boolean accepts(DropTargetDragEvent dtde) {
		// This is called on enter, over and action change, so the move cursor is offered only
		// while a debug tab is being dragged.
		if (dtde.isDataFlavorSupported(TAB_FLAVOR)) {
			dtde.acceptDrag(DnDConstants.ACTION_MOVE);
			return true;
		}
		dtde.rejectDrag();
		return false;
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		accepts(dtde);
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		accepts(dtde);
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
		accepts(dtde);
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
		// nothing to undo: nothing is shown while dragging
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		if (!dtde.isDataFlavorSupported(TAB_FLAVOR)) {
			dtde.rejectDrop();
			return;
		}
		// acceptDrop comes before reading the data, as the AWT drop protocol expects. From here
		// on, every path ends with dropComplete.
		dtde.acceptDrop(DnDConstants.ACTION_MOVE);
		TabbedDragDropInfo info;
		try {
			info = (TabbedDragDropInfo) dtde.getTransferable().getTransferData(TAB_FLAVOR);
		} catch (UnsupportedFlavorException | IOException ex) {
			_LOG.log(Level.WARNING, "Drop of a debug tab failed", ex); //$NON-NLS-1$
			dtde.dropComplete(false);
			return;
		}
		// The source is found from the dragged component's ancestors. It is null once the tab is
		// in no panel, and then the tab is only added here.
		AltaTabDebugPanel source = (AltaTabDebugPanel) SwingUtilities.getAncestorOfClass(AltaTabDebugPanel.class, info._pane);
		// A tab dropped on its own panel stays where it is.
		if (source == _owner) {
			// Reported as not completed, so nothing moves and the tab keeps its place.
			dtde.dropComplete(false);
			return;
		}
		if (source != null)
			source.removeTab(info._pane);
		_owner.addTab(info._info, info._pane);
		_owner.setSelectedComponent(info._pane);
		dtde.dropComplete(true);
	}
}
