package com.ralrolin.cecilia.dbobj.faulttree.ft.grf;

/**
 * Class that determine the needed "FGFormatter" for a "FGVariable"
 */
public abstract class FGFormatterFactory {
	
	/**
	 * Must return a formatter for every node; the name keeps the single t.
	 */
	public abstract FGFormatter getFormater(FGVariable fgVar);

    public static FGFormatterFactory createDefault() {
		return new FGFormatterFactoryClassic();
	}
}
