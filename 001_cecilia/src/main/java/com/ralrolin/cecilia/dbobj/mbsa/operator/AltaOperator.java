/*
 * Represents an AltaRica operator node whose result type defaults to boolean and whose name is
 * taken from the parent of its database folder. It saves to XML by wrapping the inherited node
 * content in a cec.operator element that carries the type. When loading from XML or raw storage,
 * it sets the type first and then lets the superclass restore the rest. For code generation it
 * builds a header with node or func, a flow section listing the operator's own OUT flow followed
 * by each operand flow, and assert, and getBottom gives the matching closing keyword. The type
 * also adds a database relation and a compared field.
 */
package com.ralrolin.cecilia.dbobj.mbsa.operator;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.GenerateAltaricaCode;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaNode;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBAltaTypeHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBNodeHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBNodeReaderRaw;
import com.ralrolin.cecilia.dbobj.mbsa.operator.io.DBOperHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.operator.io.DBOperReaderRaw;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBool;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResult;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResultString;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AltaOperator extends AltaNode {
	/**
	 * One logger, named after the package, shared by every instance and returned by getJavaLog.
	 */
	private static Logger _LOG = Logger.getLogger(AltaOperator.class.getPackage()
			.getName());

	@Override protected Logger getJavaLog() { return _LOG; }


	/**
	 * The operator's result type: boolean after construction, replaced by setType, getCopy or
	 * either load path.
	 */
	AltaType _type; 

	public AltaOperator(DBFolder dbFolder) {
		super(dbFolder);
		_type = AltaTypeBool.getInstance();
		// getName is read here, so the folder's parent must already be reachable when the
		// constructor runs; the default code assigns true to the operator name.
		_code = new StringBuilder(64).append(getName()).append(" = true;\n").toString();
		

	}


	@Override public DBFolder.Family getFamily() { return DBFolder.Family.OPERATOR; }


 	@Override protected String getNature()					{	return "operator"; }


	@Override protected String getRelation() { return "OA_OPER"; }

	/**
	 * An OA_TYPE relation is added only when the type is a DBType backed by a folder, so the
	 * default boolean type adds no relation.
	 */
	@Override protected Set<DBRelation> createRelations(String typeSrc) {
		final Set<DBRelation> relations = super.createRelations(typeSrc);

		if (_type instanceof DBType) {
			final DBFolder dbType = ((DBType)_type).getDBFolder();
			if (dbType != null) {
				relations.add(new DBRelation(_dbFolder, typeSrc, dbType, "OA_TYPE"));
			} // endif type
		}
			
		return relations;
	}// End createRelations


	@Override public void toXML(Appendable out, String indent) throws IOException { 
		out.append(indent).append("<").append("cec.operator");
		// Type attributes go inside the opening tag, before the inherited body, so a reader gets
		// the type from the element itself.
		DBAltaTypeHandlerXml.writeType(_type, out);
		out.append(">\n");
		super.toXML(out, indent);
		out.append(indent).append("</").append("cec.operator").append(">\n");

	} // End toXML
	
	@Override public AltaOperator getCopy() {
		AltaOperator dest = new AltaOperator(_dbFolder);
		// The type is copied separately before the inherited node state is copied onto the new
		// instance, which shares the same folder.
		dest.setType(_type.getCopy());
		dest.copy(this, new CopyUtility.Default());
		return dest;
	}

	public String toString() { return getName(); }

	/**
	 * The name comes from the parent folder, not from this operator's own folder.
	 */
	public String getName() { return getDBFolder().getParent().getName(); }

	public AltaType getType() { return _type; }


	@Override public String getAltaRicaName() { return getName(); }
	public void setType(AltaType type)	{ _type = type; }
	/**
	 * For example, operator f with likeModel false starts with "func f" and " flow", then f's own
	 * OUT flow line and one line per operand in list order. An IOException is only logged, so the
	 * header may be partial but still ends with " assert".
	 */
	public String getHeader(boolean likeModel, boolean expandLink) {
		StringBuilder header = new StringBuilder(512);
		if (likeModel) {
			header.append("node ");
		}
		else {
			header.append("func ");
		}
		header.append(getName()).append("\n");
		header.append(" flow\n");
		try {
			this._type.writeAltaRicaFlow(header, getName(), AltaFlow.Orientation.OUT, expandLink);

			for (AltaFlow altaOperande : _lstFlow) {
				altaOperande.getType().writeAltaRicaFlow(header, altaOperande.getName(), altaOperande.getOrientation(), expandLink);
			}
		} catch (IOException e) {
			_LOG.log(Level.INFO, "Il y a eu un soucis lors de l'ecriture des types de flux", e);
		} // end try
		header.append(" assert\n");
		return header.toString();

	} // End getHeader
	/**
	 * The caller must pass the same likeModel flag it gave getHeader, so the closing keyword
	 * matches the opening one.
	 */
	public String getBottom(boolean likeModel) {
		if (likeModel)	return "edon";
		return "cnuf";
	}

	@Override
	protected void doGenerateCode(File file, GenerateAltaricaCode generator) {
		generator.generateOperator(this, file);
	}

	
	/** ********************** IO section **************************** **/

	@Override protected DBNodeHandlerXml createHandlerXml(CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
		return new DBOperHandlerXml(logMng, null, cecFactory);
	}

	@Override protected void copyFromHandlerXml(DBNodeHandlerXml saxHandler, DBLogs.DBLogsManager logMng) {
		// The type is taken from the handler before the superclass copies the remaining node data.
		_type = ((DBOperHandlerXml)saxHandler).getType();

		super.copyFromHandlerXml(saxHandler, logMng);
	} // End copyFromHandlerXml


	@Override protected DBNodeReaderRaw createReaderRaw(DBFolder dbFolder, DBLogs.DBLogsManager logMng) {
		return new DBOperReaderRaw(_dbFolder, logMng);
	}

	@Override protected void copyFromReaderRaw(DBNodeReaderRaw readerRaw,  CECFactory cecFactory, DBLogs.DBLogsManager	logMng) {
		// As with XML loading, the type is restored before delegating the rest to the superclass.
		_type = ((DBOperReaderRaw)readerRaw).getType();
		super.copyFromReaderRaw(readerRaw, cecFactory, logMng);
	} // End copyFromReaderRaw

	@Override
	public List<Function<DBWrap, CompareResult>> getFieldsToCompare( DAOFactory factoryWrap, boolean forImport )
	{
		// Adds one field that compares the type labels of this and the other operator; a missing
		// type compares as a null label.
		List<Function<DBWrap, CompareResult>> list = super.getFieldsToCompare(factoryWrap, forImport);
		list.add(new Function<DBWrap , CompareResult>() {
			@Override public CompareResult apply(DBWrap wrap) {
				AltaType type1 = AltaOperator.this.getType();
				AltaType type2 = ((AltaOperator) wrap).getType();
				return new CompareResultString(ResMsgVoc.getString("VOC_TYPE"), type1 != null ? type1.toLabel() : null, type2 != null ? type2.toLabel() : null);
			}
		});
		return list;


	}

} // End class
