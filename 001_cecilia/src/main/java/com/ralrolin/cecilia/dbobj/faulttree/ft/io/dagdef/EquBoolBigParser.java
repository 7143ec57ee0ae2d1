package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Parser of boolean equations for big trees, into an {@link EquBoolBigStore}: the formulas are not
 * kept, each defined variable only records the variables its definition names (its depends).
 */
public class EquBoolBigParser extends EquBoolParserAbstract<Set<EquBoolBigNode>> {

	private final EquBoolBigStore _store;

	public EquBoolBigParser(Reader in, EquBoolBigStore store) {
		super(in);
		_store = store;
	}

	@Override
	Set<EquBoolBigNode> createVariable(String name) {
		// A formula's value is the set of variables it names, in first-seen order and without
		// duplicates.
		Set<EquBoolBigNode> result = new LinkedHashSet<EquBoolBigNode>();
		result.add(_store.createUniqueVariable(name));
		return result;
	}

	@Override
	Set<EquBoolBigNode> createConstant(boolean value) {
		// Constants name no variable, so they add no dependency.
		return new LinkedHashSet<EquBoolBigNode>();
	}

	private static Set<EquBoolBigNode> union(List<Set<EquBoolBigNode>> children) {
		// E.g. A & (B | A) gives [A, B]. The operator type and the bounds k and j do not change
		// the dependencies.
		Set<EquBoolBigNode> result = new LinkedHashSet<EquBoolBigNode>();
		for (Set<EquBoolBigNode> child : children) {
			result.addAll(child);
		}
		return result;
	}

	@Override
	Set<EquBoolBigNode> createOperator(EquBoolNode.Type type, List<Set<EquBoolBigNode>> children) {
		return union(children);
	}

	@Override
	Set<EquBoolBigNode> createAtLeast(List<Set<EquBoolBigNode>> children, int k) {
		return union(children);
	}

	@Override
	Set<EquBoolBigNode> createCardinality(List<Set<EquBoolBigNode>> children, int k, int j) {
		return union(children);
	}

	@Override
	void declare(String name) {
		// Creates the variable on ':=' before its formula is read.
		_store.createUniqueVariable(name);
	}

	/** A defined variable depends on every variable of its definition (none for a constant) */
	@Override
	void define(String name, Set<EquBoolBigNode> definition) {
		// The set is copied in first-seen order. H := 1 gives an empty list.
		_store.createUniqueVariable(name).setDepends(new ArrayList<EquBoolBigNode>(definition));
	}

	@Override
	void law(List<String> variables, String law) {
		_store.setLawToVariables(variables, law);
	}

	@Override
	void attribute(List<String> variables, String name, String value) {
		_store.setAttributesToVariable(variables, name, value);
	}

	@Override
	void parameter(String name, String value) {
		_store.setParameter(name, value);
	}

	@Override
	void syntaxError(String message) {
		_store.addSyntaxError(message);
	}
}
