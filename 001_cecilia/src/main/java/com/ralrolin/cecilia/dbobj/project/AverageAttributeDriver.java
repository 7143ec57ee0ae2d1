/*
 * Holds an attribute together with its ordered list of AverageAttributeCriterion rows. It offers
 * shallow or deep access to the list and a deep copy in which the attribute itself is shared.
 * toXML wraps each criterion's item element in a cec.params.average.compute element that carries
 * the attribute's folder. addRelation adds an ATTRIBUTE relation to that folder, then lets each
 * criterion add its parameter relations.
 */
package com.ralrolin.cecilia.dbobj.project;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AverageAttributeDriver {
	// -----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	DBAttrib _attribute;
	ArrayList<AverageAttributeCriterion> _criteriums;

	// ============================================================================================================================================================================================================
	public AverageAttributeDriver(DBAttrib attribute) {
		_attribute = attribute;
		_criteriums = new ArrayList<AverageAttributeCriterion>();
	}

	public AverageAttributeDriver(DBAttrib attribute, List<AverageAttributeCriterion> criterions) {
		_attribute = attribute;
		// Only the list is copied, so the driver and the caller still share the same criterion
		// objects.
		_criteriums = new ArrayList<AverageAttributeCriterion>(criterions);
	}

	// ============================================================================================================================================================================================================
	@Override
	public String toString() {
		return _attribute.toString();
	}

	public DBAttrib getAttribute() {
		return _attribute;
	}

	public AverageAttributeDriver setAttribute(DBAttrib dbAttrib) {
		_attribute = dbAttrib;
		return this;
	}

	/**
	 * With copy true, each criterion is copied through getCopy. With copy false, the internal list
	 * itself is returned, so changes to it change the driver.
	 */
	public ArrayList<AverageAttributeCriterion> getCriterions(boolean copy) {
		if (copy) {
			ArrayList<AverageAttributeCriterion> result = new ArrayList<AverageAttributeCriterion>(_criteriums.size() + 1);
			for (AverageAttributeCriterion criterionItem : _criteriums) {
				result.add(criterionItem.getCopy());
			}
			return result;
		} else {
			return _criteriums;
		}
	}

	/**
	 * The given list is copied shallowly, so the criterion objects are shared with the caller.
	 */
	public AverageAttributeDriver setCriterions(List<AverageAttributeCriterion> criterions) {
		// ----- Criteres
		_criteriums = new ArrayList<AverageAttributeCriterion>(criterions);
		return this;
	}

	public AverageAttributeDriver getCopy() {
		// The attribute reference is shared while every criterion is copied, so editing the copy's
		// rows leaves this driver's rows unchanged.
		AverageAttributeDriver dest = new AverageAttributeDriver(_attribute);
		dest._criteriums = new ArrayList<AverageAttributeCriterion>(_criteriums.size());
		for (int i = 0; i < _criteriums.size(); i++)
			dest._criteriums.add(_criteriums.get(i).getCopy());
		return dest;
	}

	// ==========================================================================================================================================================================================================
	public void update(CECFactory daoFactory, DBLogs.DBLogsManager logMng) {
	}

	// ==========================================================================================================================================================================================================
	public void toXML(Appendable out, String indent, boolean withID) throws IOException {
		out.append(indent).append("<").append("cec.params.average.compute");
		// The attribute's folder is written into the opening tag before it is closed by '>'.
		// toString and addRelation also dereference the attribute, so it must be non-null.
		DBObjectXmlUtility.writeDBFolder(out, _attribute.getDBFolder(), null, withID);
		out.append(">\n");
		// An empty list still produces the opening and closing tags, with nothing between them.
		if (!_criteriums.isEmpty()) {
			String indent1 = indent + "  ";
			for (AverageAttributeCriterion criterion : _criteriums) {
				criterion.toXML(out, indent1, withID);
			}
		}
		out.append(indent).append("</").append("cec.params.average.compute").append(">\n");
	}

	// ==========================================================================================================================================================================================================
	public void addRelation(DBFolder dbSrcFolder, String typeSrcRelation, Set<DBRelation> relations) {
		// ----- Attribut
		DBRelation dbRelation = new DBRelation(dbSrcFolder, typeSrcRelation, _attribute.getDBFolder(), "ATTRIBUTE");
		// The attribute relation is always added first. Each criterion then adds relations only
		// when it holds a parameter.
		relations.add(dbRelation);
		// ----- Loi
		if (!_criteriums.isEmpty()) {
			for (AverageAttributeCriterion criterion : _criteriums) {
				criterion.addRelation(dbSrcFolder, typeSrcRelation, relations);
			}
		}
	}
}
