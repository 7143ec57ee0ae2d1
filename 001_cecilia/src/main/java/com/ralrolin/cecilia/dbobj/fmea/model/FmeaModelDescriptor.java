package com.ralrolin.cecilia.dbobj.fmea.model;

/**
 * Fmea model descriptor
 *
 */
public class FmeaModelDescriptor implements Comparable
{
	protected static final String ID = "id";

	public static final String NAME = "name";

	public static final String DESCRIPTION = "desc";

	private Identifier _ident = null;

	private String _description = "";

	/**
	 * Constructor
	 *
	 * @param ident Fmea model identifer
	 */
	public FmeaModelDescriptor(Identifier ident)
	{
		_ident = ident;
	}

	/**
	 * Constructor
	 *
	 * @param ident Fmea model identifer
	 * @param description Fmea model description
	 */
	public FmeaModelDescriptor(Identifier ident, String description)
	{
		_ident = ident;
		_description = description;
	}

	/**
	 * Conversion to string
	 *
	 * @return string for this fmea model descriptor
	 */
	public String toString()
	{
		// Throws NullPointerException when the ident is null.
		return (_ident.toString());
	}

	/**
	 * Gets the ident
	 *
	 * @return The ident
	 */
	public Identifier getIdent()
	{
		return (_ident);
	}

	/**
	 * Sets the ident
	 *
	 * @param ident The new ident
	 */
	public void setIdent(Identifier ident)
	{
		_ident = ident;
	}

	/**
	 * Gets the description
	 *
	 * @return The description
	 */
	public String getDescription()
	{
		return (_description);
	}

	/**
	 * Sets the description
	 *
	 * @param description The new description
	 */
	public void setDescription(String description)
	{
		_description = description;
	}

	/**
	 * the method compareTo
	 * 
	 * Compare deux modèles Fmea entre eux par leur identifiant
	 *
	 * @param o Description of Paramete
	 *
	 * @return Description of the Returned Value
	 */
	public int compareTo(Object o)
	{
		// Throws ClassCastException for a non-descriptor argument, and NullPointerException when
		// either ident is null.
		return (_ident.compareTo(((FmeaModelDescriptor)o).getIdent()));
	}
}
