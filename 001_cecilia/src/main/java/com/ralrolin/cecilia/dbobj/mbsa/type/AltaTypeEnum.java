package com.ralrolin.cecilia.dbobj.mbsa.type;

import com.ralrolin.cecilia.dbobj.mbsa.UtilOcas;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class AltaTypeEnum extends AltaTypeAbstract {

	private List<String> _values;
	private String _define; 


	/**
	 * Permet de convertir une chaine de caracteres en DEFINE
	 * @param value the string to be converted
	 * @return new String
	 */
	public static String convertInEnumType(String value)
	{
		// This strips spaces and braces, keeps letters, digits, underscores and commas, and
		// returns null on any other character. For example, "{ a, b ,}" becomes "a,b".
		String returnValue = new String("");
		String token;
		char[] arrayValue = value.toCharArray();
		// Enlever les séparateurs et les espaces et les accolades              
		// déterminer si la chaine de caractère est une enum                
		for( int i = 0; i < value.length(); i++ )
		{    
			switch(arrayValue[i])
			{
			case ' ':
			case '{':
			case '}':
				break;
			case ',':
				// This drops leading, repeated and final-position commas, so the separators stay
				// single.
				if (!(returnValue.equals("")) && ! (returnValue.toCharArray()[returnValue.length()-1] ==',')&& i != (value.length()-1))
				{
					returnValue = returnValue.concat(""+ arrayValue[i]);
				}
				break;
			default:
				if (Character.isLetterOrDigit(arrayValue[i])|| arrayValue[i] == '_')
				{
					returnValue = returnValue.concat(""+ arrayValue[i]); 
				}
				else
				{
					return null; 
				}
			} 
		}
		// On enlève la virgule finale s'il y a                                         
		if (returnValue.equals(""))
			return null;
		if (returnValue.toCharArray()[returnValue.length()-1] ==',')
		{ 
			returnValue = returnValue.substring(0, returnValue.length() - 1);
		}
		// Les differents tokens ne doivent pas être des entiers 
		//et doivent respecter la norme des noms				
		StringTokenizer stoken = new StringTokenizer(returnValue, ",");
		while(stoken.hasMoreTokens()){
			token = stoken.nextToken();              
			try{
				// A purely numeric token, or a token that controlName reports a message for,
				// rejects the whole define.
				Integer.parseInt(token);
				return null;  
			}catch(NumberFormatException ex){
				if(UtilOcas.controlName(token)!=null) return null;    
			}
		}
		return returnValue;
	}

	/**
	 * Permet de convertir un define en une liste de valeurs
	 * @param value define à convertir
	 * @return la liste des valeurs
	 */
	public static List<String> convertInValues(String value){

		int position ;
		List<String> values = new ArrayList<String>();

		// This assumes the define ends with the closing brace, because the last character is cut
		// without checking. Tokens are not trimmed, and empty tokens between commas are skipped.
		// Without a "{", the result is an empty list.
		if ((position = value.indexOf("{"))!=-1)
		{
			value = value.substring(position + 1, value.length() - 1);                                        
			StringTokenizer token = new StringTokenizer(value, ",");
			while (token.hasMoreTokens())
			{
				value = token.nextToken();
				values.add(value);
			}
		}
		return values;
	}


	/** Convert un ensemble de valeur d'un type enum en Define */
	public static String toDefine(Collection<String> values)
	{
		// This produces "{}" for an empty collection and "{a,b}" otherwise, with no spaces.
		StringBuilder out = new StringBuilder();
		out.append("{");

		if (!values.isEmpty())
		{
			Iterator<String> iter = values.iterator();
			while ( true ){
				out.append(iter.next());
				if (! iter.hasNext())
					break;
				out.append(",");
			}
		}
		out.append("}");

		return out.toString();
	}


	/**
	 * Constructeur : les données sont au format define
	 */
	public AltaTypeEnum(String define) {
		_define = define;
		_values = convertInValues(define);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		else if (obj == this)
			return true;
		else if (!(obj instanceof AltaTypeEnum)) {
			return false;
		}
		return equivalents((AltaTypeEnum) obj);
	}

	@Override
	public int hashCode() {
		return new HashSet<String>(_values).hashCode();
	}

	/**
	 * Equivalence ignores order and accepts any AltaType whose value count and listed values
	 * match. A bound type could compare equal here, even though equals requires the same class.
	 */
	public boolean equivalents(AltaType other) {
		if (other == null)
			return false;
		else if (other == this)
			return true;

		// For int or float, the count -1 never equals a list size, so they never match.
		int size = _values.size();
		if (other.getValueCount() != size)
			return false;
		for ( int i = 0; i < size; i++) {
			String elt = other.getValueAt(i);
			if (! _values.contains(elt)) 
				return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return _define;
	}


	/* (non-Javadoc)
	 * @see com.ralrolin.cecilia.dbobj.mbsa.type.AltaType#getCopy()
	 */
	@Override
	public AltaTypeEnum getCopy() {
		return new AltaTypeEnum(_define);
	}


	/* (non-Javadoc)
	 * @see com.ralrolin.cecilia.dbobj.mbsa.type.AltaType#getValue()
	 */
	@Override
	public String getValue() {
		return _define;
	}


	/* (non-Javadoc)
	 * @see com.ralrolin.cecilia.dbobj.mbsa.type.AltaType#getDefaultValue()
	 */
	@Override
	public String getDefaultValue() {
		// This throws IndexOutOfBoundsException when the define lists no values.
		return _values.get(0);
	}


	/* (non-Javadoc)
	 * @see com.ralrolin.cecilia.dbobj.mbsa.type.AltaType#getValueCount()
	 */
	@Override
	public int getValueCount() {
		return _values.size();
	}


	/* (non-Javadoc)
	 * @see com.ralrolin.cecilia.dbobj.mbsa.type.AltaType#getValueAt(int)
	 */
	@Override
	public String getValueAt(int index) {
		return _values.get(index);
	}


	/* (non-Javadoc)
	 * @see com.ralrolin.cecilia.dbobj.mbsa.type.AltaType#valueExist(java.lang.String)
	 */
	@Override
	public boolean valueExist(String value) {
		return _values.contains(value);
	}


	/* (non-Javadoc)
	 * @see com.ralrolin.cecilia.dbobj.mbsa.type.AltaType#getValueIndex(java.lang.Object)
	 */
	@Override
	public int getValueIndex(Object value) {
		return _values.indexOf(value);
	}
	
	public void setValues(Collection<String> enumValues) {
		_values.clear();
		_values.addAll(enumValues);		
		// The define is rebuilt from the new values, so hashCode and toString follow the update.
		// Changing it while the object is a key in a hashed collection breaks that lookup.
		_define = AltaTypeEnum.toDefine(enumValues);
	}
}
