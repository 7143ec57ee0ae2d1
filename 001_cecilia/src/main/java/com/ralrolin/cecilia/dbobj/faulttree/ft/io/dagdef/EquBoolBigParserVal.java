package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

/** Value of a symbol in the big-tree parser */
public class EquBoolBigParserVal
{
	/** Valeur d'un symbole readObject int */
	public int		ival;
	/** Valeur d'un symbole readObject double */
	public double	dval;
	/** Valeur d'un symbole readObject String */
	public String	sval;
	/** Objet supplémentaire */
	public Object	obj;
	
	/**
	 * Holds one symbol value; only the field that the constructor sets is meaningful and the
	 * others keep their defaults.
	 */
	public EquBoolBigParserVal()
	{
	}
	
	/** Cree une valeur int */
	public EquBoolBigParserVal(int val)
	{
		ival = val;
	}
	
	/** Cree une valeur double */
	public EquBoolBigParserVal(double val)
	{
		dval = val;
	}
	
	/** Cree une valeur String */
	public EquBoolBigParserVal(String val)
	{
		sval = val;
	}
	
	/** Create une valeur object */
	public EquBoolBigParserVal(Object val)
	{
		obj = val;
	}
}
