/*
 * Boolean type kept as a single shared instance with definition "bool" and default "false". Its
 * two values are indexed true=0 and false=1. Because the constructor is private, getCopy and
 * equivalents can rely on identity.
 */
package com.ralrolin.cecilia.dbobj.mbsa.type;

public class AltaTypeBool extends AltaTypeAbstract {

	private static final String DEFINE = "bool";
	private static final String TRUE = "true";
	private static final String FALSE = "false";

	private static AltaTypeBool __INSTANCE = new AltaTypeBool();

	private AltaTypeBool() {
	}
	
	public static AltaTypeBool getInstance() {
		return __INSTANCE;
	}
	
	@Override
	public AltaType getCopy() {
		return __INSTANCE;
	}

	public String getValue() {
		return DEFINE;
	}

	public String getDefaultValue() {
		return FALSE;
	}

	public int getValueCount() {
		return 2;
	}
	
	public String getValueAt(int i) {
		// Any index other than 0 yields "false".
		return (i == 0) ? TRUE : FALSE;
	}

	public boolean valueExist(String value) {
		if (TRUE.equals(value)) return true;
		if (FALSE.equals(value)) return true;
		return false;
	}

	public int getValueIndex(Object value) {
		// Only the exact lowercase strings match; anything else, including null, gives -1.
		if (TRUE.equals(value)) return 0;
		if (FALSE.equals(value)) return 1;
		return -1;
	}

	@Override
	public boolean equivalents(AltaType other) {
		return this == other;
	}
}
