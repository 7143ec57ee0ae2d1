/*
 * Undoable command that adds a new drawing element at a given point of the content's current
 * sheet. prepareDo builds the element from the requested shape type, opening an icon chooser for
 * images, and stores the current sheet; a false return ends the command before anything changes.
 * firstDo then calls redo once and records the command in the panel history. Later undo and redo
 * remove and re-add that same graphic instance on the stored sheet.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.general.icon.gui.IconDlgChooser;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaForm;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaImage;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLine;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPolygone;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaText;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.Pt;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Color;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

public class OCmdFormCreate extends OCCmd {

	AlgaForm.Type _type;
	int _x;
	int _y;
	/**
	 * Set by prepareDo and reused as-is by every redo and undo, so history always works on this
	 * one instance and on the sheet captured beside it.
	 */
	AlgaGraph _graphic;
	AlgaSheet _sheet;

	public OCmdFormCreate(CeciliaAppl appl, AltaContentEditPanel c, AlgaForm.Type type, int x, int y) {
		super( appl, c );
		_type = type;
		_x = x;
		_y = y;
	}

	@Override
	protected boolean prepareDo() {
		// Each form type gets a fixed default box centered on the point; for example a RECTANGLE
		// at (200,150) becomes 100x100 centered there.
		switch( _type ) {
		case OVALE:
		case RECTANGLE:
		case ROUND_RECTANGLE:
			_graphic = new AlgaForm( _type ).setW( 100 ).setH( 100 ).setCX( _x ).setCY( _y );
			break;
		case ARROW_SIMPLE:
		case ARROW_DOUBLE:
			_graphic = new AlgaForm( _type ).setW( 150 ).setH( 75 ).setCX( _x ).setCY( _y );
			break;
		case ARROW_R_DOUBLE:
		case ARROW_R_SIMPLE:
			_graphic = new AlgaForm( _type ).setW( 125 ).setH( 125 ).setCX( _x ).setCY( _y );
			break;
		case ARROW_TRIPLE:
			_graphic = new AlgaForm( _type ).setW( 125 ).setH( 75 ).setCX( _x ).setCY( _y );
			break;
		case LINE: {
			// The segment starts 50 left of the point, but its left end is held at 10 or more; a
			// point at x=30 gives 10..110, not -20..80.
			int x = _x - 50;
			if( x < 10 ) {
				x = 10;
			}
			ArrayList<Pt> points = new ArrayList<Pt>();
			points.add( new Pt( x, _y ) );
			points.add( new Pt( x + 100, _y ) );
			_graphic = new AlgaLine().setPoints( points );
			break; }

		case POLYGONE: {
			// The seven-point outline fills a 100x100 box whose top-left corner is held at (10,10)
			// or beyond.
			int x = _x - 50;
			if( x < 10 ) {
				x = 10;
			}
			int y = _y - 50;
			if( y < 10 ) {
				y = 10;
			}
			ArrayList<Pt> points = new ArrayList<Pt>();
			points.add( new Pt( x + 50, y ) );
			points.add( new Pt( x + 100, y ) );
			points.add( new Pt( x + 50, y + 50 ) );
			points.add( new Pt( x + 100, y + 50 ) );
			points.add( new Pt( x + 100, y + 100 ) );
			points.add( new Pt( x, y + 100 ) );
			points.add( new Pt( x, y + 50 ) );
			_graphic = new AlgaPolygone().setPoints( points );
			break; }

		case IMAGE:
			DBIcon dbIcon = selectIcon();
			// A null icon means the dialog was cancelled, no folder was picked or no wrap was
			// found, and the command is dropped.
			if( dbIcon == null ) {
				return false;
			}
			_graphic = new AlgaImage().setDBIcon( dbIcon ).setCX( _x ).setCY( _y );
			break;

		case TEXT:
			_graphic = new AlgaText()
					.setText( ResMsgOcas.getString( "DRAW_EDIT_DEFAULT_TEXT" ) )
					.setW( 100 )
					.setH( 30 )
					.setCX( _x )
					.setCY( _y );
			_graphic.setOpaque( false ).setBackground( Color.white ).setForeground( Color.black );
			break;

		// Any type without a case here ends the command with nothing created.
		default:
			return false;
		}
		_graphic.computeControlPoints();
		_sheet = getNode().getContent().getCurrentSheet();
		return true;
	}

	/**
	 * One chooser is shared by every instance, built on first use with the window of the view that
	 * asked first.
	 */
	private static IconDlgChooser _dlgIcon = null;
	private static Object _lockerDlgIcon = new Object();

	protected IconDlgChooser createIconDlgChooser() {
		if( _dlgIcon == null ) {
			synchronized( _lockerDlgIcon ) {
				IconDlgChooser dlg = null;
				// The null test is repeated under the lock so that only one dialog is ever stored.
				if( _dlgIcon == null ) {
					Window win = SwingUtilities.getWindowAncestor( getView() );
					dlg = new IconDlgChooser( win, getAppl() );
				}
				if( dlg != null && _dlgIcon == null ) {
					_dlgIcon = dlg;
				}
			}
		}
		return _dlgIcon;
	}

	private DBIcon selectIcon() {
		IconDlgChooser dlg = createIconDlgChooser();
		dlg.setLocationRelativeTo( JOptionCecilia.getTopContainerOf( getSource() ) );
		dlg.setVisible( true );
		if( !dlg.getResult() ) {
			return null;
		}
		DBFolder dbFolder = dlg.getSelectFolder();
		if( dbFolder == null ) {
			return null;
		}
		DBWrap dbWrap = getAppl().getDAOFactory().findOrCreateWrap( dbFolder );
		if( dbWrap == null ) {
			return null;
		}
		// The cast requires the wrap found for the chosen folder to be a DBIcon.
		return (DBIcon) dbWrap;
	}

	@Override
	protected void firstDo() {
		if( _graphic == null ) {
			return;
		}
		redo();
		getPanel().addHisto( this );
	}

	@Override
	public void redo() {
		_sheet.add( _graphic, Integer.MAX_VALUE );
		// The earlier selection is cleared first, so only the new graphic is selected afterwards.
		getContent().changeSelectGraphs( null, false );
		_graphic.setSelected( true );
		refreshAll();
	}

	@Override
	public void undo() {
		_sheet.remove( _graphic );
		refreshAll();
	}
}
