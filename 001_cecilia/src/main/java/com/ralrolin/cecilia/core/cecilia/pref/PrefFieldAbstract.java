package com.ralrolin.cecilia.core.cecilia.pref;

import java.util.HashMap;
import java.util.Map;

/**
 * metamodel d un champ de formulaire de preference.
 * 
 */
public abstract class PrefFieldAbstract
{

	/** le label de cette ligne */
	protected String _strLabel;

	/** le code de la donnee */
	String		_keyCode;

	/** le tooltip de cette donnee */
	String		_tooltip;

	/**
	 * @return Le label de la ligne
	 */
	public String getLabel()
	{
		return _strLabel;
	}

	/**
	 * @return le code de cette ligne
	 */
	public final String getCode()
	{
		return _keyCode;
	}

	/**
	 * @return le tooltip
	 */
	public final String getTooltip()
	{
		return _tooltip;
	}

	/**
	 * Constructeur de metamodel d un champ de formulaire de preference sans tooltip
	 * 
	 * @param pshstrLabel : libelle de la ligne
	 * @param pstCode : code lie au champ de saisie
	 */
	public PrefFieldAbstract(String pshstrLabel, String pstCode)
	{
		_strLabel = pshstrLabel;
		_keyCode = pstCode;
	}

	/**
	 * Constructeur d'un metamodel d un champ de formulaire de preference avec toolTip
	 * 
	 * @param pshstrLabel : libelle de la ligne
	 * @param pstCode : code lie au champ de saisie
	 * @param pstToolTip : info-bulle lie au champ de saisie
	 */
	public PrefFieldAbstract(String pshstrLabel, String pstCode, String pstToolTip)
	{
		// The label and code are set by the two-argument constructor. Without this constructor the
		// tooltip stays null.
		this(pshstrLabel, pstCode);
		_tooltip = pstToolTip;
	}

	/**
	 * Copy du champ.
	 * 
	 * @param src : la source
	 */
	protected void copy(PrefFieldAbstract src)
	{
		_strLabel = src.getLabel();
		_keyCode = src.getCode();
		_tooltip = src.getTooltip();

		// The map itself is copied but its values are shared, so changing a mutable value affects
		// both fields.
		_mapInfos = new HashMap<String, Object>(src._mapInfos);
	}

	/**
	 * On demande la copie de cet information de pref de facon polymorphe (car certains autres sont ameliores)...
	 * 
	 * @return la copie
	 */
	public abstract PrefFieldAbstract getCopy();

	/** certaines informations peuvent etre donnees au cas par cas */
	Map<String, Object> _mapInfos = new HashMap<String, Object>();

	/**
	 * Certaines informations peuvent etre donnees au cas par cas.
	 * 
	 * @param key : la cle
	 * @param value : la valeur
	 * @return this
	 */
	public PrefFieldAbstract putInfo(String key, Object value)
	{
		// Returns this so that several calls can be chained. A new value replaces any earlier
		// value under the same key.
		_mapInfos.put(key, value);
		return this;
	}

	/**
	 * Lecture des informations additionnelles eventuelles..
	 * 
	 * @param key : la cle
	 * @return la valeur ou null
	 */
	public Object getInfo(String key)
	{
		// Gives null both when the key is absent and when it is stored with a null value.
		return _mapInfos.get(key);
	}
}
