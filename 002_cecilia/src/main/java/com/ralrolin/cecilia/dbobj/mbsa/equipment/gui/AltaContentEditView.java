/*
 * An editable view of equipment graph sheets that adds three gestures: dropping a versioned
 * component or equipment folder to insert it, renaming an unlocked node by double-click or F2, and
 * moving the selection with the arrow keys. Each gesture ends by building a command
 * (OCmdInsertSub, OCmdRename, OCmdMove or CArrayCmd) and calling realiseDo, with the owning
 * AltaContentEditPanel as its context. The panel's read-only state blocks every gesture. Mouse
 * positions are divided by the zoom to get graph coordinates, while the name field's placement
 * multiplies graph bounds by the zoom.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

import com.ralrolin.cecilia.core.cecilia.action.CArrayCmd;
import com.ralrolin.cecilia.core.cecilia.folder.dnd.DBFolderTransferable;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContext;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaNode;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdInsertSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdMove;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdRename;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.mouse.MoveGrfUtility;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class AltaContentEditView extends AltaContentView
{
	private static Logger _LOG = Logger.getLogger(AltaContentEditView.class.getPackage().getName());

	/**
	 * Owning panel; it supplies the read-only flag, the application, the unlocked selection counts
	 * and the edit action used by the listeners below.
	 */
	AltaContentEditPanel _ctrl;

	// Sous-controle d'etition du nom (pour Rename).
	JTextField _ctrlEditName;

	// Marge en amont/en aval du nom pour le "case" d'edition.
	private static final int MARGE_CTRL_EDIT_NAME_W = 10;
	/**
	 * Margins are in graph units; displayCtrlEditName scales them by the zoom together with the
	 * text bounds.
	 */
	private static final int MARGE_CTRL_EDIT_NAME_H = 4;

	public AltaContentEditView(AltaContentEditPanel ctrl, AlgaContext context)
	{
		super(context);
		_ctrl = ctrl;

		setDropTarget(new DropTarget(this, new AltaDropTargetListener()));
		// Both key listeners receive every key press: the move listener returns early on non-arrow
		// keys and the rename listener acts only on F2.
		addKeyListener(new AltaMoveKeyListener());
		addKeyListener(new AltaRenameKeyListener());
		addMouseListener(new AltaEditMouseListener());

		// The view must be focusable, or neither key listener would receive events.
		setFocusable(true);
		createEditName();
	}
	
	/*
	 * Retour du controle contenant l'edit.
	 */
	public AltaContentEditPanel getPanel()
	{
		return _ctrl;
	}

	@Override
	protected boolean isReadOnly()
	{
		return _ctrl.isReadOnly();
	}

	class AltaDropTargetListener implements DropTargetListener
	{
		/**
		 * Accepts only a move action carrying a version folder of family COMPONENT or EQUIPMENT; a
		 * failure to read the transfer data counts as a rejection instead of propagating.
		 */
		protected boolean isAltaDropAcceptable(int dropAction, Transferable transferable)
		{
			if (isReadOnly())
				return false;
			// The action is tested as a bit mask, so a combined action that includes ACTION_MOVE
			// is accepted.
			if ((dropAction & DnDConstants.ACTION_MOVE) == 0)
				return false;
			try
			{
				DBFolder dbFolder = (DBFolder) transferable.getTransferData(DBFolderTransferable.DB_FLAVOR);
				if (dbFolder.isVersion() == false)
					return false;
				if (dbFolder.getFamily() == DBFolder.Family.COMPONENT)
					return true;
				else if (dbFolder.getFamily() == DBFolder.Family.EQUIPMENT)
					return true;
				else 
				{
	                return false;
				}
			}
			catch (UnsupportedFlavorException | IOException e)
			{
				// Erreur pour acces au transferable.
				return false;
			}
		}

		protected boolean isDragAcceptable(DropTargetDragEvent event)
		{
			// The flavor is checked first, so the transfer data is read only when DB_FLAVOR is
			// offered.
			if (event.isDataFlavorSupported(DBFolderTransferable.DB_FLAVOR))
				return isAltaDropAcceptable(event.getDropAction(), event.getTransferable());
			else
				return false;
		}

		protected boolean isDropAcceptable(DropTargetDropEvent event)
		{
			if (event.isDataFlavorSupported(DBFolderTransferable.DB_FLAVOR))
				return isAltaDropAcceptable(event.getDropAction(), event.getTransferable());
			else
				return false;
		}

		/**
		 * Nothing is done here, so the decision taken in dragEnter or dropActionChanged stands
		 * while the cursor moves.
		 */
		@Override
		public void dragOver(DropTargetDragEvent dtde)
		{
		}

		@Override
		public void dragExit(DropTargetEvent dte)
		{
		}

		@Override
		public void dragEnter(DropTargetDragEvent event)
		{
			if (!isDragAcceptable(event))
				event.rejectDrag();
		}

		@Override
		public void dropActionChanged(DropTargetDragEvent event)
		{
			if (!isDragAcceptable(event))
				event.rejectDrag();
		}

		@Override
		public void drop(DropTargetDropEvent event)
		{
			// The drop is checked again because the drop event carries its own action, which the
			// user may have changed since the last drag check.
			if (isDropAcceptable(event) == false)
			{
				event.rejectDrop();
				return;
			}
			try
			{
				// Under the AWT drag-and-drop contract, the drop must be accepted before its
				// transfer data is read.
				event.acceptDrop(DnDConstants.ACTION_MOVE);
				Transferable transferable = event.getTransferable();
				DBFolder dbFolder = (DBFolder) transferable.getTransferData(DBFolderTransferable.DB_FLAVOR);

				dropFolder(dbFolder, event.getLocation());

				// Success is reported only after the insertion command has run; the catch blocks
				// log the error and report failure.
				event.dropComplete(true);
			}
			catch (IOException e)
			{
				_LOG.log(Level.WARNING, "Drag'n Drop error", e);
				event.dropComplete(false);
			}
			catch (UnsupportedFlavorException e)
			{
				_LOG.log(Level.WARNING, "Drag'n Drop error", e);
				event.dropComplete(false);
			}
		}
	}

	//----------------------------------------------------
	// Gestion du Drop d'un Folder
	//----------------------------------------------------
	protected void dropFolder(DBFolder dbFolder, Point location)
	{
		_LOG.finest("AltaContentView::Drop: " + dbFolder.getRefPath() + " at " + location);
		// The drop point is passed in screen pixels; OCmdInsertSub divides it by the zoom.
		OCmdInsertSub cmd = new OCmdInsertSub(_ctrl.getAppl(), _ctrl, dbFolder, (int) location.getX(), (int) location.getY());
		// The boolean result of realiseDo is not checked here, and the command is not added to the
		// panel history in this method.
		cmd.realiseDo();
	}

	//----------------------------------------------------
	// Gestion du Rename Node par double-clic
	//----------------------------------------------------
	class AltaEditMouseListener extends MouseAdapter
	{
		@Override
		public void mouseReleased(MouseEvent e)
		{
			// Double-clic => Edit prog.
			if (e.getClickCount() != 2)
				return;
			// Only a left-button release that ends a double click is handled.
			if (!SwingUtilities.isLeftMouseButton(e))
				return;

			Graphics g = getGraphics();
			// Example: at zoom 2, a click at (100, 60) becomes the graph point (50, 30) used for
			// hit tests.
			int x = (int) (e.getX() / _zoom);
			int y = (int) (e.getY() / _zoom);
			AlgaGraph selected = null;
			boolean rename = false;
			List<AlgaSheet> sheets = getContent().getSheets();
			// Sheets are scanned from last to first, skipping hidden ones, and the scan stops at
			// the first hit, so the last visible sheet in the list wins.
			for (int i = sheets.size() - 1; i >= 0 && selected == null; i--)
			{
				AlgaSheet sheet = sheets.get(i);
				if (sheet.isVisible() == false)
					continue;
				for (AlgaGraph grf : sheet.getGraphs())
				{
					// Locked graphs and graphs that are not nodes skip the text test and can only
					// be hit through their shape.
					if (!grf.isLocked() && grf instanceof AlgaNode)
					{
						AlgaNode node = (AlgaNode) grf;
						// Noeud => Gestion (selection et DblClic) du Nom.
						Rectangle textBound = node.getTextBounds(g);
						// A hit on a node's name text requests a rename, even if the node is not
						// selected, unless read-only; the test on the shape itself only counts for
						// selected graphs.
						if (!isReadOnly() && textBound.contains(x, y))
						{
							selected = grf;
							rename = true;
							break;
						}
					}
					// else: fleche => selection.
					if (grf.contains(x, y) && grf.isSelected())
					{
						selected = grf;
						rename = false;
						break;
					}
				}
			}
			// A hit on a name starts OCmdRename; a hit on a selected shape opens the panel's edit
			// action unless Shift is held.
			if (selected != null)
			{
				if (rename)
				{
					OCmdRename cmd = new OCmdRename(getPanel().getAppl(), getPanel(), (AlgaNode) selected);
					cmd.realiseDo();
				}
				else if (!e.isShiftDown())
				{
					_ctrl.doEdit();
				}
			}
		}
	}

	//----------------------------------------------------
	// Gestion du Rename Noeud par F2
	//----------------------------------------------------
	class AltaRenameKeyListener extends KeyAdapter
	{
		@Override
		public void keyPressed(KeyEvent e)
		{
			// F2 is ignored unless the panel counts exactly one unlocked node.
			if (_ctrl.getNbrNodeUnlocked() != 1)
				return;

			if (isReadOnly())
				return;
			if (e.getKeyCode() == KeyEvent.VK_F2)
			{
				// Verification supplementaire au cas ou le selected ne serait pas un Pin.
				AlgaGraph grf = getContent().getSelectedGraph();
				if (grf == null)
					return;
				if (grf.isLocked())
					return;
				if (!(grf instanceof AlgaNode))
					return;
				AlgaNode node = (AlgaNode) grf;

				OCmdRename cmd = new OCmdRename(getPanel().getAppl(), getPanel(), node);
				cmd.realiseDo();

				// Consuming the event keeps F2 from also reaching later listeners once the rename
				// has started.
				e.consume();
			}
		}
	}

	//------------------------------------------------
	// Creation du Control charge d'editer le nom.
	//------------------------------------------------
	private void createEditName()
	{
		_ctrlEditName = new JTextField(20);
		_ctrlEditName.setColumns(10);
		_ctrlEditName.setFont(new Font("Monospaced", Font.PLAIN, 12));
		_ctrlEditName.setAutoscrolls(true);
		// The field stays hidden as a child of this view until displayCtrlEditName places and
		// shows it.
		_ctrlEditName.setVisible(false);
		add(_ctrlEditName);
	}

	//---------------------------------------------------------------------
	// Affichage du control charge d'editer le nom (ajoute au panel).
	//---------------------------------------------------------------------
	public void displayCtrlEditName(AlgaNode node)
	{
		// Positionnement.
		Rectangle textBound = node.getTextBounds(getGraphics());
		// Example: at zoom 1.5 with text bounds x=40, y=20, w=60, h=12, the field goes to (45, 24)
		// with size 120 by 30.
		double x = getZoom() * (textBound.getX() - MARGE_CTRL_EDIT_NAME_W);
		double y = getZoom() * (textBound.getY() - MARGE_CTRL_EDIT_NAME_H);
		_ctrlEditName.setLocation((int) x, (int) y);

		// Dimensionnement.
		double w = getZoom() * (textBound.getWidth() + 2 * MARGE_CTRL_EDIT_NAME_W);
		double h = getZoom() * (textBound.getHeight() + 2 * MARGE_CTRL_EDIT_NAME_H);
		_ctrlEditName.setSize((int) w, (int) h);

		// Visible.
		_ctrlEditName.setVisible(true);
	}

	//----------------------------------------------------
	// Gestion des Moves par les touches de directions
	//----------------------------------------------------
	class AltaMoveKeyListener extends KeyAdapter
	{
		/**
		 * State shared across key events: _nbrPress counts arrow presses (including auto-repeat)
		 * since the last release, and _deltaX/_deltaY hold the accumulated offset in graph units.
		 */
		MoveGrfUtility _moveUtility = new MoveGrfUtility();
		int _deltaX;
		int _deltaY;
		int _nbrPress = 0;

		@Override
		public void keyPressed(KeyEvent e)
		{
			// Only the first press needs at least one unlocked graph; later presses continue the
			// move already started.
			if (_nbrPress == 0 && _ctrl.getNbrUnlocked() == 0)
				return;

			if (isReadOnly())
				return;

			// Example: Shift+Right gives dx=10 and Shift+Ctrl+Left gives dx=-100; Ctrl alone
			// leaves the step at 1.
			int dx = 0;
			int dy = 0;
			switch (e.getKeyCode())
			{
			case KeyEvent.VK_LEFT:
				dx = -1;
				break;
			case KeyEvent.VK_UP:
				dy = -1;
				break;
			case KeyEvent.VK_RIGHT:
				dx = 1;
				break;
			case KeyEvent.VK_DOWN:
				dy = 1;
				break;
			default:
				return; // Autre touche.
			}
			dx *= 1;
			dy *= 1;
			// Shift => pas x10, Shift+Ctrl => pas x100.
			if ((e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) == KeyEvent.SHIFT_DOWN_MASK)
			{
				dx *= 10;
				dy *= 10;
				if ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK)
				{
					dx *= 10;
					dy *= 10;
				}
			}

			// Preparation du move.
			if (_nbrPress == 0 && !_moveUtility.prepare(AltaContentEditView.this, true, true))
				return;

			// Deplacement relatif.
			if (_nbrPress > 1)
				_moveUtility.drawRect(_deltaX, _deltaY, (Graphics2D) getGraphics(), getZoom());
			// From the second press on, the outline is drawn once at the old offset before the
			// update and once at the new offset after it; the first press draws nothing.
			_nbrPress++;
			// The running total is passed through adjustX/adjustY at each step, so the next press
			// builds on the adjusted value.
			_deltaX = _moveUtility.adjustX(_deltaX + dx);
			_deltaY = _moveUtility.adjustY(_deltaY + dy);
			if (_nbrPress > 1)
				_moveUtility.drawRect(_deltaX, _deltaY, (Graphics2D) getGraphics(), getZoom());

			e.consume();
		}

		@Override
		public void keyReleased(KeyEvent e)
		{
			// A release without an accepted arrow press is ignored, but any key released while a
			// move is pending ends that move.
			if (_nbrPress == 0)
				return;

			if (isReadOnly())
				return;

			e.consume();

			if (_nbrPress > 1)
				_moveUtility.drawRect(_deltaX, _deltaY, (Graphics2D) getGraphics(), getZoom());
			// When the utility moves whole shapes, OCmdMove applies the adjusted offset; otherwise
			// the hit points are moved through a CArrayCmd, which joins the panel history only if
			// realiseDo returns true.
			if (_moveUtility.moveShape())
			{
				OCmdMove cmd = new OCmdMove(getPanel(), _moveUtility.adjustX(_deltaX), _moveUtility.adjustY(_deltaY));
				cmd.realiseDo();
			}
			else
			{
				CArrayCmd cmd = new CArrayCmd(getPanel().getAppl(), getPanel());
				_moveUtility.prepareMoveHitPoint(cmd, getPanel(), _deltaX, _deltaY);
				if (cmd.realiseDo())
					getPanel().addHisto(cmd);
			}
			// Resetting the counter and offsets makes the next arrow press call prepare again and
			// start a fresh move.
			_nbrPress = 0;
			_deltaY = 0;
			_deltaX = 0;
		}
	}
}
