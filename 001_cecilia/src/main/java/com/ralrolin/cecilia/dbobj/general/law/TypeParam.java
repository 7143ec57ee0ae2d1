package com.ralrolin.cecilia.dbobj.general.law;

/** the <code>TypeParam</code> defines the type of parameter. <br>
 * It could be : <br>
 * <ul>
 * <li>a probability : <code>PROBABILITY</code>
 * <li>a delay : <code>DELAY</code>
 * <li>a rate : <code>RATE</code>
 * <li>a strictly positive factor : <code>FACTOR</code>
 * <li>a boolean value : <code>BOOLEAN</code> </ul>
 * 
 *
 * @see Param */
public enum TypeParam
{
    /** gives the parameter as probability. */
    PROBABILITY( ResLaw.getString( "PAR_TYPE_PROBABILITY"), 1, 0.01, value -> {
	// Accepts the closed range [0, 1]; both bounds are valid probabilities.
	if ( value < 0 || value > 1)
	{
	    return ResLaw.msgFormat( "MSG_ERR_TYPE_PROBABILITY", value);
	}
	return null;
    }),
    /** gives the parameter a rate. */
    RATE( ResLaw.getString( "PAR_TYPE_RATE"), 2, 0.00001, value -> {
	if ( value < 0)
	{
	    return ResLaw.msgFormat( "MSG_ERR_TYPE_RATE", value);
	}
	return null;
    }, ResLaw.getString( "PAR_TYPE_RATE_HOUR"), ResLaw.getString( "PAR_TYPE_RATE_HOUR_TOOLTIP")),
    /** gives the parameter a delay. */
    DELAY( ResLaw.getString( "PAR_TYPE_DELAY"), 3, 730, value -> {
	if ( value < 0)
	{
	    return ResLaw.msgFormat( "MSG_ERR_TYPE_DELAY", value);
	}
	return null;
    }, ResLaw.getString( "PAR_TYPE_DELAY_HOUR"), ResLaw.getString( "PAR_TYPE_DELAY_HOUR_TOOLTIP")),
    /** gives the parameter a factor. */
    FACTOR( ResLaw.getString( "PAR_TYPE_FACTOR"), 4, 3, value -> {
	// Unlike the other types, zero is rejected here: a factor must be strictly positive.
	if ( value <= 0)
	{
	    return ResLaw.msgFormat( "MSG_ERR_TYPE_FACTOR", value);
	}
	return null;
    }),
    /** gives the parameter a boolean. */
    BOOLEAN( ResLaw.getString( "PAR_TYPE_BOOLEAN"), 5, 1, value -> {
	// Only exactly 0 or 1 pass, so a value such as 0.5 or 1.0000001 is rejected.
	if ( value != 0 && value != 1)
	{
	    return ResLaw.msgFormat( "MSG_ERR_TYPE_BOOLEAN", value);
	}
	return null;
    });

    /**
     * The verifier returns a formatted message for an invalid value and null for a valid one.
     */
    String _label;
    String _symbol;
    String _symbolToolTip;
    int _index;
    double _defaultValue;
    Verifier _verifier;

    public String getLabel()
    {
	return _label;
    }

    public String getSymbol()
    {
	return _symbol;
    }

    public String getSymbolToolTip()
    {
	return _symbolToolTip;
    }

    public int getIndex()
    {
	return _index;
    }

    public double getDefaultValue()
    {
	return _defaultValue;
    }

    public String verify( double value)
    {
	return _verifier.verify( value);
    }

    /**
     * Types built through this constructor carry no symbol, so getSymbol returns null for them.
     */
    TypeParam( String lbl, int idx, double defaultValue, Verifier verif)
    {
	this( lbl, idx, defaultValue, verif, null, null);
    }

    TypeParam( String lbl, int idx, double defaultValue, Verifier verif, String symbol, String symbolToolTip)
    {
	_label = lbl;
	_index = idx;
	_defaultValue = defaultValue;
	_verifier = verif;
	_symbol = symbol;
	_symbolToolTip = symbolToolTip;
    }

    /**
     * Returns null when no type has the given index, so callers must handle an unknown index.
     */
    public static TypeParam getType( int idx)
    {
	for (TypeParam type : values())
	{
	    if ( type.getIndex() == idx)
	    {
		return type;
	    }
	}
	return null;
    }

    /**
     * Must stay consistent with the constructors: only DELAY and RATE are built with a symbol and
     * tooltip.
     */
    public boolean withSymbol()
    {
	return this == DELAY || this == TypeParam.RATE;
    }

    interface Verifier {

	String verify( double value);

    }
}
