package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

import java.io.Reader;
import java.util.List;

/**
 * Parser of boolean equations into an {@link EquBoolStdStore}: each formula becomes a graph of
 * {@link EquBoolStdNode}, each named variable a unique node. With a null store the input is only
 * read and checked (see {@link #run()} and {@link #isBigError()}).
 */
public class EquBoolStdParser extends EquBoolParserAbstract<EquBoolStdNode> {

	private final EquBoolStdStore _store;
	private boolean _bigError = false;

	public EquBoolStdParser(Reader in, EquBoolStdStore store) {
		super(in);
		_store = store;
	}

	/**
	 * Reads the whole input without throwing. Afterwards {@link #isBigError()} tells whether the
	 * text could not be read as equations.
	 */
	public void run() {
		try {
			// Any non-zero result of yyparse marks the run as failed; the store may still hold
			// what was built before the failure.
			_bigError = (yyparse() != 0);
		} catch (Exception e) {
			// Every exception, including the IllegalArgumentException thrown by createOperator, is
			// logged and becomes a failure, so run itself never throws.
			logFailure(e);
			_bigError = true;
		}
	}

	/** True when the last {@link #run()} met a syntax or reading error */
	public boolean isBigError() {
		return _bigError;
	}

	@Override
	EquBoolStdNode createVariable(String name) {
		// With a null store, every factory returns null, so in check-only mode the grammar actions
		// receive null nodes and null children.
		return (_store == null) ? null : _store.createUniqueVariable(name);
	}

	@Override
	EquBoolStdNode createConstant(boolean value) {
		if (_store == null) {
			return null;
		}
		return value ? _store.createTrue() : _store.createFalse();
	}

	@Override
	EquBoolStdNode createOperator(EquBoolNode.Type type, List<EquBoolStdNode> children) {
		if (_store == null) {
			return null;
		}
		// Each operator type maps to exactly one store factory. A type not listed here throws, and
		// run turns that into a failure.
		switch (type) {
		case AND:
			return _store.createAnd(children);
		case OR:
			return _store.createOr(children);
		case XOR:
			return _store.createXor(children);
		case IFF:
			return _store.createIff(children);
		case IMPLY:
			return _store.createImply(children);
		case IMPLIED:
			return _store.createImplied(children);
		case ITE:
			return _store.createIte(children);
		case NOT:
			// NOT is built with createMinus.
			return _store.createMinus(children);
		case EXISTS:
			return _store.createExists(children);
		case FORALL:
			return _store.createForAll(children);
		case COF:
			return _store.createCofactor(children);
		default:
			throw new IllegalArgumentException("Operator " + type);
		}
	}

	@Override
	EquBoolStdNode createAtLeast(List<EquBoolStdNode> children, int k) {
		return (_store == null) ? null : _store.createAtLeast(children, k);
	}

	@Override
	EquBoolStdNode createCardinality(List<EquBoolStdNode> children, int k, int j) {
		// k and j are passed to the store unchanged; nothing here checks their range.
		return (_store == null) ? null : _store.createCardinality(children, k, j);
	}

	@Override
	void declare(String name) {
		if (_store != null) {
			// The result is unused: declaring only makes sure the variable node exists, even if no
			// formula uses it.
			_store.createUniqueVariable(name);
		}
	}

	@Override
	void define(String name, EquBoolStdNode definition) {
		if (_store != null) {
			// createUniqueVariable makes the definition attach to the same node that earlier uses
			// of this name received.
			_store.assignDefinition(_store.createUniqueVariable(name), definition);
		}
	}

	@Override
	void law(List<String> variables, String law) {
		if (_store != null) {
			_store.setLawToVariables(variables, law);
		}
	}

	@Override
	void attribute(List<String> variables, String name, String value) {
		if (_store != null) {
			_store.setAttributesToVariable(variables, name, value);
		}
	}

	@Override
	void parameter(String name, String value) {
		if (_store != null) {
			_store.setParameter(name, value);
		}
	}

	@Override
	void syntaxError(String message) {
		if (_store != null) {
			// Messages are kept only in the store. In check-only mode they are dropped, and only
			// isBigError reports the outcome.
			_store.addSyntaxError(message);
		}
	}
}
