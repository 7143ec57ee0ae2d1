/*
 * Represents a variable that stands for a variable of another tree under its own name. Label,
 * event, link and the generic flag are always read from the source variable. A definition set
 * locally overrides the source's definition and type; without one, both come from the source. The
 * origin chain lists the defining equation first and then every origin of the source.
 */
package com.ralrolin.cecilia.dbobj.faulttree.obj;

import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * contains a reference on a variable in another tree.
 * implements a link on variable
 */
public class FTVariableExtern extends FTVariableAbstract {

	List<FTEquationAbstract> _ftOrigins;

	FTVariableAbstract _ftVarSrc;

	String _name;
	FTDefinition _ftDefinition;

	public FTVariableExtern(FTEquationAbstract ftEquDef, FTVariableAbstract ftVarSrc, String externLabel) {
		_ftVarSrc = ftVarSrc;
		// Leaf and root are copied once here, so later changes to the source's flags do not reach
		// this variable.
		setLeaf(_ftVarSrc.isLeaf());
		setRoot(_ftVarSrc.isRoot());

		_name = externLabel;
		_ftDefinition = null;

		// The defining equation goes in front of the source's origins, so a source with origin Q
		// and defining equation P gives "P <: Q" in toStringOrigins; the capacity has one extra
		// slot for it.
		List<FTEquationAbstract> srcOrgins = ftVarSrc.getOrigins();
		_ftOrigins = new ArrayList<>(srcOrgins.size() + 1);
		_ftOrigins.add(ftEquDef);
		_ftOrigins.addAll(srcOrgins);
	}

	@Override
	public List<FTEquationAbstract> getOrigins() {
		return _ftOrigins;
	}

	public FTVariableExtern setName(String s) {
		_name = s;

		return this;
	}

	@Override
	public FTVariableExtern setDefinition(FTDefinition ftDef) {
		_ftDefinition = ftDef;

		return this;
	}

	/**
	 * A local definition wins; otherwise the source's definition is returned, which may be null.
	 */
	@Override
	public FTDefinition getDefinition() {
		if (_ftDefinition != null) {
			return _ftDefinition;
		}
		return _ftVarSrc.getDefinition();
	}

	@Override
	public FTDefinition.Type getType() {
		if (_ftDefinition != null) {
			return _ftDefinition.getType();
		}
		return _ftVarSrc.getType();
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public String getLabel() {
		return _ftVarSrc.getLabel();
	}

	@Override
	public FTEvent getEvent() {
		return _ftVarSrc.getEvent();
	}

	@Override
	public FTLink getLink() {
		return _ftVarSrc.getLink();
	}

	@Override
	public boolean isGeneric() {
		return _ftVarSrc.isGeneric();
	}

	/**
	 * The copy is a plain FTVariable, not an extern. It is stored in copyUtil, so an extern
	 * reached twice during one copy maps to the same new variable.
	 */
	@Override
	public FTVariableAbstract getCopy(CopyUtility copyUtil) {
		if (copyUtil.selectForCopy(this)) {
			throw new UnsupportedOperationException();
		}

		FTVariable ftVar = (FTVariable)copyUtil.getRef(this);
		if (ftVar == null) {
			ftVar = new FTVariable();
			ftVar.copy(this, copyUtil);

			copyUtil.setRef(this, ftVar);
		}
		return ftVar;
	}

	@Override
	public String getAbstract() {
		// The text comes from the local or the source definition; only when both are null does it
		// fall back to the source's own abstract.
		if (getDefinition() != null) {
			StringBuilder sb = new StringBuilder();
			try {
				getDefinition().writeEqu(sb);
			} catch (IOException ignored) {
				; // Impossible
			}

			return sb.toString();
		}
		return _ftVarSrc.getAbstract();
	}
}
