/*
 * Models one fault-tree variable: a name, label and optional export name, plus either a definition
 * that makes it an inner node, a leaf event, or a link. The setters return `this` so they can be
 * chained, and `setDefinition` and `setEvent` keep the inherited `_bLeaf` flag in step. `getCopy`
 * and `copy` make a deep copy through a `CopyUtility` that remembers copies already made.
 * `extractVariables` reuses that mechanism to gather every variable reached from this one.
 * `toXMLDictionary` writes the variable's entry, and `toXMLEquation` writes its definition tagged
 * with the internal ID.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTLink;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class FTVariable extends FTVariableAbstract {

	/**
	 * Logs
	 */
	private static Logger _LOG = Logger.getLogger(FTVariable.class.getPackage().getName());
	
	// DATA
	
	long _idInternal;
	String _strName = null;
	String _strLabel = "";
	boolean _bGeneric = false;
	String _strExportName = null;
	FTDefinition _ftDefinition = null;
	FTEvent _ftEvent = null;
	/**
	 * Cleared by `setEvent` and set by `setLink`; `isLinked` also requires `_ftLink` to be
	 * non-null.
	 */
	boolean _bIsLinked = false;
	FTLink _ftLink = null;
	boolean _bIsLocked = false;

	// CREATION
	
	public FTVariable() {
		super();
		// An ID of -1 means none has been assigned, and `toXMLDictionary` refuses to export such a
		// variable.
		_idInternal = -1L;
	}
    
	// ACCESS
	
	@Override
	public boolean isIntern() {
		return true;
	}
	
	public FTVariable setLocked(boolean value) {
		_bIsLocked = value;
		return this;
	}
	
	@Override
	public boolean isLocked() {
		return _bIsLocked;
	}
	
	@Override
	public long getInternalID() {
		return _idInternal;
	}

	FTVariable setInternalID(long idLocal) {
		_idInternal = idLocal;
		return this;
	}
	
	@Override
	public String getName() {
		return _strName;
	}
	
	public FTVariable setName(String value) {
		_strName = value;
		return this;
	}

	@Override
	public String getExportName() {
		// An explicit export name overrides the inherited default.
		if (_strExportName!=null) return _strExportName;
		return super.getExportName();
	}
	
	public FTVariable setExportName(String value) {
		_strExportName = value;
		return this;
	}
	
	@Override
	public String getLabel() {
		return _strLabel;
	}
	
	public FTVariable setLabel(String value) {
		_strLabel = value;
		return this;
	}

	@Override
	public boolean isGeneric() {
		return _bGeneric;
	}
	
	public FTVariable setGeneric(boolean value) {
		_bGeneric = value;
		return this;
	}
	
	@Override
	public FTDefinition getDefinition() {
		return _ftDefinition;
	}
	
	@Override
	public FTVariable setDefinition(FTDefinition value) {
		_ftDefinition = value;
		// Setting a definition makes the variable an inner node, and passing null turns it back
		// into a leaf.
		_bLeaf = _ftDefinition==null;
		return this;
	}
	
	@Override
	public FTEvent getEvent() {
		return _ftEvent;
	}
	
	public FTVariable setEvent(FTEvent value) {
		// Any call marks the variable a leaf and clears the linked flag, even with null. `_ftLink`
		// is not dropped, so a stored link stops counting as a link.
		_bLeaf = true;
		_ftEvent = value;
		if (_ftEvent!=null) _ftEvent.setVariable(this);
		_bIsLinked = false;
		return this;
	}
	
	@Override
	public FTLink getLink() {
		return _ftLink;
	}
	
	public FTVariable setLink(FTLink value) {
		_ftLink = value;
		_bIsLinked = _ftLink!=null;
		return this;
	}
	
	public boolean isLinked() {
		// Both conditions are needed because `setEvent` clears the flag but leaves `_ftLink` in
		// place.
		return _bIsLinked && _ftLink!=null;
	}
	
	@Override
	public FTDefinition.Type getType() {
		if (_ftDefinition!=null) return _ftDefinition.getType();
		return FTDefinition.Type.VAR;
	}
	
	// COPY
	
	@Override
	public FTVariable getCopy(CopyUtility util) {
		// `util` maps each source object to its copy, so a variable reached again after its copy
		// has finished resolves to that same copy.
		Object ref = util.getRef(this);
		if (ref==null) {
			FTVariable ftVar = new FTVariable();
			ftVar.copy(this, util);
			// The copy is registered only after `copy` returns, so variables reached inside the
			// definition are registered first; `extractVariables` relies on this order.
			util.setRef(this, ftVar);
			return ftVar;
		}
		return (FTVariable) ref;
	}
	
	@Override
	public void copy(FTVariableAbstract src, CopyUtility util) {
		super.copy(src, util);
		_bGeneric = src.isGeneric();
		_strName = src.getName();
		_strLabel = src.getLabel();
		_bIsLocked = src.isLocked();
		if (src.getEvent()==null) _ftEvent = null;
		else {
			// The event is deep-copied and pointed back at the new variable, not at the source.
			_ftEvent = src.getEvent().getCopy();
			_ftEvent.setVariable(this);
		}
		_ftLink = src.getLink()==null ? null : src.getLink().getCopy();
		// `isIntern` is always true here, so the definition is copied only when there is no link.
		// A linked copy keeps the definition it already had, which is null for a fresh object.
		if (isIntern() && _ftLink==null) {
			_ftDefinition = src.getDefinition()==null ? null : src.getDefinition().getCopy(util);
		}
		// The remaining fields exist only on `FTVariable`. For other sources, a fresh copy keeps
		// an ID of -1, a cleared linked flag and a null export name.
		if (!(src instanceof FTVariable)) return;
		FTVariable ftVarSrc = (FTVariable) src;
		// The utility decides whether the ID is kept. When it is not, the copy gets -1 and cannot
		// be exported until it is given a new ID.
		if (util.copyInternalID(ftVarSrc)) _idInternal = ftVarSrc._idInternal;
		else _idInternal = -1L;
		_bIsLinked = ftVarSrc._bIsLinked;
		_strExportName = ftVarSrc._strExportName;
	}
	
	// EXPORT
	
	public void toXMLDictionary(Appendable out, String indent) throws IOException {
		// Without a valid ID, equations written by `toXMLEquation` could not refer to this
		// variable.
		if (getInternalID()==-1L) throw new IOException("Variable avec un ID négatif : "+_strName);
		out.append(indent).append("<").append("ft.var");
		out.append(" ").append("id").append("='").append(Long.toString(getInternalID())).append("'");
		DBObjectXmlUtility.appendXML(out.append(" ").append("name").append("='"), _strName).append("'");
		if (_strExportName!=null) {
			DBObjectXmlUtility.appendXML(out.append(" ").append("export").append("='"), _strExportName).append("'");
		}
		if (isRoot()) {
			out.append(" ").append("isRoot").append("='true'");
		}
		// A linked variable is tagged as a link and never as a leaf, even if `_bLeaf` is also set.
		if (isLinked()) {
			out.append(" ").append("isLink").append("='true'");
		}
		else if (isLeaf()) {
			out.append(" ").append("isLeaf").append("='true'");
		}
		if (isGeneric()) {
			out.append(" ").append("isGeneric").append("='true'");
		}
		// `_probability` comes from the superclass; NaN means unset, and then no "pr" attribute is
		// written.
		if (!Double.isNaN(_probability)) {
			out.append(" ").append("pr").append("='").append(Double.toString(_probability)).append("'");
		}
		// A body is opened only for a label, a link or a leaf. For example, an unlinked non-leaf
		// with an empty label and ID 5 yields `<ft.var id='5' name='A'/>`.
		if (_strLabel.length()>0 || isLinked() || isLeaf()) {
			out.append(">\n");
			if (_strLabel.length()>0) {
				out.append(indent).append("  <").append("label").append(">");
				DBObjectXmlUtility.appendXML(out, _strLabel);
				out.append("</").append("label").append(">\n");
			}
			if (isLinked()) _ftLink.toXML(out, indent);
			else if (isLeaf() && _ftEvent!=null) _ftEvent.toXML(out, indent);
			out.append(indent).append("</").append("ft.var").append(">\n");
		}
		else {
			out.append("/>\n");
		}
	}
	
	/**
	 * Exporte l'équation, si aucune équation n'existe, alors rien n'est exporté
	 * @param indent Décalage à appliquer en début de chaque ligne
	 */
	public void toXMLEquation(Appendable out, String indent) throws IOException {
		// Linked and leaf variables have no equation; only an inner node's definition is written,
		// keyed by this variable's ID.
		if (isLinked()) return;
		if (isLeaf()) return;
		if (_ftDefinition!=null) _ftDefinition.toXML(out, indent, getInternalID());
	}

	// INTERNE - TRAVAIL
	
	public void addRelation(DBFolder dbSrcFolder, String typeSrcRelation, Set<DBRelation> relations) {
		// The event and the link may both contribute relations to the same set.
		if (getEvent()!=null) getEvent().addRelation(dbSrcFolder, typeSrcRelation, relations);
		if (getLink()!=null) getLink().addRelation(dbSrcFolder, typeSrcRelation, relations);
	}
	
	public List<FTVariable> extractVariables() {
		// A local `CopyUtility` backed by a `LinkedHashMap` that copies everything, keeps internal
		// IDs and records each variable copy in the order it is registered.
		class ExtractUtility extends LinkedHashMap<Object, Object> implements CopyUtility {
			ArrayList<FTVariable> _vars = new ArrayList<FTVariable>();
			@Override
			public Object getRef(Object src) {
				return get(src);
			}
			@Override
			public void setRef(Object src, Object ref) {
				put(src, ref);
				if (ref instanceof FTVariable) _vars.add((FTVariable)ref);
			}
			@Override
			public boolean selectForCopy(Object src) {
				return true;
			}
			@Override
			public boolean copyInternalID(Object src) {
				return true;
			}
		}
		ExtractUtility utility = new ExtractUtility();
		// Each variable is registered after its own sub-structure, so the copy of this variable is
		// registered last.
		FTVariable ftCopy = getCopy(utility);
		ftCopy.setRoot(false);
		// Reversing the list brings this variable's copy to the front. For example, a registration
		// order of [V1, V2, R] becomes [R, V2, V1].
		Collections.reverse(utility._vars);
		// These branches guarantee the result is never empty and always starts with the copy of
		// this variable.
		if (utility._vars.isEmpty()) {
			_LOG.fine("Extraction par defaut renvoie une liste vide : "+getName());
			utility._vars.add(ftCopy);
		}
		else {
			if (utility._vars.get(0)!=ftCopy) {
				_LOG.fine("Extraction par defaut ne commence pas par ce qui était attendu : "+getName());
				utility._vars.remove(ftCopy);
				utility._vars.add(0, ftCopy);
			}
		}
		return utility._vars;
	}

	@Override
	public String getAbstract() {
		StringBuilder sb = new StringBuilder();
		// The event's abstract takes priority over the definition; with neither, the result is an
		// empty string.
		if (getEvent()!=null) {
			sb.append(getEvent().getAbstract());
		}
		else if (getDefinition()!=null) {
			sb.append(getDefinition().toString());
		}
		return sb.toString();
	}
	
}
