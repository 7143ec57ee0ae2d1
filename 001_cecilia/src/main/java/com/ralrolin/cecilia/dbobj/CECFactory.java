/*
 * Factory contract that adds to the DAO factory a law manager, an operator dictionary and a
 * lookup-or-create of the wrap for a folder.
 */
package com.ralrolin.cecilia.dbobj;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.mbsa.operator.OperatorDictionary;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

public interface CECFactory extends DAOFactory {
	CLawManager getLawManager();
	OperatorDictionary getOperatorDictionary();
	DBWrap findOrCreateWrap(DBFolder folder);
}
