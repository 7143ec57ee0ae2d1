/*
 * Float type kept as a single shared instance with definition "float" and default "0.0". Its
 * values cannot be enumerated, so count and index return -1 and getValueAt returns null.
 * Membership is checked by DBFactory.verifyDouble, and equivalence is identity.
 */
package com.ralrolin.cecilia.dbobj.mbsa.type;

import com.ralrolin.cecilia.db.DBFactory;

public class AltaTypeFloat extends AltaTypeAbstract {

	private static final String DEFINE = "float";
	private static final String DEFAULT = "0.0";

	private static AltaTypeFloat __INSTANCE = new AltaTypeFloat();

	private AltaTypeFloat() {
	}
	
	public static AltaTypeFloat getInstance() {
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
		return DBFactory.verifyDouble(value);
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
