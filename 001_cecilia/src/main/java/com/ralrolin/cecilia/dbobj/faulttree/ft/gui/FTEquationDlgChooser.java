package com.ralrolin.cecilia.dbobj.faulttree.ft.gui;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.project.gui.DBObjectProjectDlgChooser;

import java.awt.Window;

/** FTEquation selector.
 */
public class FTEquationDlgChooser extends DBObjectProjectDlgChooser {
	/** Constructor
	 * @param owner : dialog parent
	 * @param appl : user session
	 */
	public FTEquationDlgChooser(Window owner, CAppl appl) {
    super(owner, appl, ResMsgArbor.getString("TITLE_SELECT_TREE"));
	}
	boolean _bWithDSF = false;
    boolean _bWithTree = true;
    boolean _bWithBEq = false;
	/** Indicate if DSF must be presented with default selector filter.
	 * @param value : True to set it.
	 * @return this instance (chained methods)
	 */
	public FTEquationDlgChooser setFilterDSF(boolean value) {
		// A flag changes only when the value changes, so the same flag is never added or removed
		// twice.
		if (_bWithDSF != value) {
			if (_bWithDSF) _ctrlSelect.delFlag((short) 3);
			_bWithDSF = value;
			if (_bWithDSF) _ctrlSelect.addFlag((short) 3);
		}
		return this;
	}
	/** Indicate if Faulttree must be presented with default selector filter.
	 * @param value : True to set it.
	 * @return this instance (chained methods)
	 */
	public FTEquationDlgChooser setFilterTree(boolean value) {
		if (_bWithTree != value) {
			if (_bWithTree) _ctrlSelect.delFlag((short) 2);
			_bWithTree = value;
			if (_bWithTree) _ctrlSelect.addFlag((short) 2);
		}
		return this;
	}

    public FTEquationDlgChooser setFilterBooleanEquation(boolean value) {
        if (_bWithBEq != value) {
            if (_bWithBEq) _ctrlSelect.delFlag((short) 5);
            _bWithBEq = value;
            if (_bWithBEq) _ctrlSelect.addFlag((short) 5);
        }
        return this;
    }

	/**
	 * Returns 2, the same flag used by setFilterTree, which matches _bWithTree starting as true.
	 */
	@Override
	protected short getDefaultFamilyFlag() {
    return 2;
	}
}
