/*
 * Holds a named pointer to an operator folder as a mutable pair of name and DBFolder, with
 * chainable setters. It writes itself as a single self-closing alta.operator.ref element.
 */
package com.ralrolin.cecilia.dbobj.mbsa.operator;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.ObjectWithName;

import java.io.IOException;

public class AltaOperatorRef implements ObjectWithName{

	String _name;
	DBFolder _dbFolder;

	public AltaOperatorRef(String name, DBFolder dbFolder) {
		_name = name;
		_dbFolder = dbFolder;
	} // end constructor

	@Override
	public AltaOperatorRef getCopy() {
		// The copy shares the same folder object.
		return new AltaOperatorRef(_name, _dbFolder);
	} // getCopy
	@Override public String getName() { return _name; }
	public DBFolder getDBFolder(){ return _dbFolder; }

	@Override
	public AltaOperatorRef setName(String name) { 
		_name = name;
		return this;
	} // End setName
	public AltaOperatorRef setDBFolder(DBFolder dbFolder) { 
		_dbFolder = dbFolder;
		return this;
	} // End setDBFolder

	public  void toXML(Appendable out, String indent0)  throws IOException {
		out.append(indent0).append("<").append("alta.operator.ref");
		// The name is escaped before being written as a quoted attribute.
		DBObjectXmlUtility.appendXML(out.append(" ").append("name").append("='"), _name).append("'");
		DBObjectXmlUtility.writeDBFolder(out, _dbFolder, null);
		out.append("/>\n");
	}

	@Override public String getAbstract() {
		final DBFolder dbFolder = getDBFolder();
		// Requires a non-null folder.
		return dbFolder.getRefPath();
	} // getAbstract


} // End class
