/*
 * Base configuration that accepts every DSF subtree and every CCF. The no-argument constructor
 * marks it as default, while FTConfig passes false.
 */
package com.ralrolin.cecilia.dbobj.faulttree.config;

import com.ralrolin.cecilia.dbobj.faulttree.ccf.CCF;
import com.ralrolin.cecilia.dbobj.faulttree.dsf.DSFEquation;

public class FTConfigAbstract {
	boolean _isDefault = false;

	protected FTConfigAbstract(boolean isDefault) {
		this._isDefault = isDefault;
	}

	public FTConfigAbstract() {
		this(true);
	}

	public boolean withDSFSubTree(DSFEquation dsf) {
		return true;
	}

	public boolean withCCF(CCF ccf) {
		return true;
	}

	public boolean isDefault() {
		return this._isDefault;
	}

	/**
	 * Equality and the hash depend only on the default flag, so any two default instances are
	 * equal.
	 */
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (obj == this) {
			return true;
		} else if (!(obj instanceof FTConfigAbstract)) {
			return false;
		}
		FTConfigAbstract confAbs = (FTConfigAbstract)obj;
		if (_isDefault != confAbs.isDefault()) {
			return false;
		}
		return true;
	}

	public int hashCode() {
		return _isDefault ? 1 : 0;
	}
}
