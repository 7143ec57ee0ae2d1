/*
 * Undoable command that resizes a form when one of its four corner control points is dragged,
 * holding the opposite corner fixed. The constructor works out both the old and the new width,
 * height and center at once. redo and undo then just apply one of these sets, recompute the
 * control points and refresh, while firstDo applies the new set and records the command in
 * history.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaForm;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;

public class OCmdFormMovePoint extends OCCmd {

	AlgaForm _graphic;
	int _index;
	int _oldCX, _oldCY, _oldWUser, _oldHUser;
	int _newCX, _newCY, _newWUser, _newHUser;

	public OCmdFormMovePoint( AltaContentEditPanel c,
							  AlgaForm graphic,
							  int moveX, int moveY, int hitpoint ) {
		super( c.getAppl(), c );
		_graphic = graphic;

		_oldWUser = _graphic.getWUser();
		_oldHUser = _graphic.getHUser();
		_oldCX = _graphic.getCX();
		_oldCY = _graphic.getCY();

		// Point fixe opposé au point de contrôle déplacé
		int originX = _graphic.getX();
		int originY = _graphic.getY();
		// The fixed corner is built from getX/getY: hitpoint 0 fixes x+W,y+H, 1 fixes x,y+H, 2
		// fixes x,y and 3 fixes x+W,y.
		switch( hitpoint ) {
		case 0:
			originX += _graphic.getWUser();
			originY += _graphic.getHUser();
			break;
		case 1:
			originY += _graphic.getHUser();
			break;
		case 3:
			originX += _graphic.getWUser();
			break;
		}
		// abs keeps the size positive when dragged past the fixed corner: fixed (200,150), drag to
		// (120,90) gives 80x60.
		_newWUser = Math.abs( originX - moveX );
		_newHUser = Math.abs( originY - moveY );

		// The center moves by half the size change toward the dragged side; with hitpoint 2, width
		// 100 to 140 moves CX by +20.
		switch( hitpoint ) {
		case 0:
			_newCX = _oldCX + (_oldWUser-_newWUser)/2;
			_newCY = _oldCY + (_oldHUser-_newHUser)/2;
			break;
		case 1:
			_newCX = _oldCX + (_newWUser-_oldWUser)/2;
			_newCY = _oldCY + (_oldHUser-_newHUser)/2;
			break;
		case 2:
			_newCX = _oldCX + (_newWUser-_oldWUser)/2;
			_newCY = _oldCY + (_newHUser-_oldHUser)/2;
			break;
		case 3:
			_newCX = _oldCX + (_oldWUser-_newWUser)/2;
			_newCY = _oldCY + (_newHUser-_oldHUser)/2;
			break;
		}
	}

	@Override
	protected void firstDo() {
		redo();
		getPanel().addHisto( this );
	}

	@Override
	public void redo() {
		_graphic.setWUser( _newWUser ).setHUser( _newHUser ).setCX( _newCX ).setCY( _newCY );
		_graphic.computeControlPoints();
		refreshAll();
	}

	@Override
	public void undo() {
		_graphic.setWUser( _oldWUser ).setHUser( _oldHUser ).setCX( _oldCX ).setCY( _oldCY );
		_graphic.computeControlPoints();
		refreshAll();
	}
}
