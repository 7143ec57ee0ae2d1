/*
 * Integer type kept as a single shared instance with definition "int" and default "0". Its values
 * cannot be enumerated, so count and index return -1 and getValueAt returns null. Membership is
 * checked by DBFactory.verifyInteger, and equivalence is identity.
 */
package com.ralrolin.cecilia.dbobj.mbsa.type;

import com.ralrolin.cecilia.db.DBFactory;

public class AltaTypeInt extends AltaTypeAbstract {

	private static final String DEFINE = "int";
	private static final String DEFAULT = "0";

	private static AltaTypeInt __INSTANCE = new AltaTypeInt();

	private AltaTypeInt() {
	}

	public static AltaTypeInt getInstance() {
		return __INSTANCE;
	}
	
	@Override
	public AltaType getCopy() {
		return __INSTANCE;
	}

	public String getValue() {
		return DEFINE;
	}
	
	public boolean valueExist(String value) {
		return DBFactory.verifyInteger(value);
	}

	@Override
	public String getDefaultValue() {
		return DEFAULT;
	}


	@Override
	public int getValueCount() {
		// Non significatif
		return -1;
	}

	@Override
	public String getValueAt(int index) {
		// Non significatif
		return null;
	}


	@Override
	public int getValueIndex(Object value) {
		// Non significatif
		return -1;
	}



	@Override
	public boolean equivalents(AltaType other) {
		return this == other;
	}
}
