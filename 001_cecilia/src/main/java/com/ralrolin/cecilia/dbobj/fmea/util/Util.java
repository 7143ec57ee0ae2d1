package com.ralrolin.cecilia.dbobj.fmea.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class 
 */
public class Util {

	/**
	 * Formattage d'une chaine de caractere.
	 * Cette fonction recherche le premier caractere '#' dans la chaine de caractere
	 * "theString" et le remplace par la chaine "value"
	 * 
	 * @param theString la chaine de caractere
	 * @param value la valeur de remplacement
	 * @return la chaine de caractere formatee
	 */
	public static String FormatString(String theString, String value) {
	
		// A null string gives null. A null value returns the string unchanged, so in chained calls
		// that '#' is taken by the next value.
		if (theString == null)
			return null;
		if (value == null)
			return theString;
		// nothing to replace
		if (theString.indexOf('#') == -1)
			return theString;
		
		boolean found = false;
		char[] src = theString.toCharArray();
		// One character is replaced by the value. E.g. "a#b" with "xyz" gives 3+3-1 = 5 chars:
		// "axyzb".
		char[] dest = new char[src.length + value.length() -1];
		int j = 0;
		
		for (int i=0; i<src.length; i++) {
			// Only the first '#' is replaced. A '#' inside value is copied as is, and the next
			// chained call replaces it before any later '#'.
			if ((src[i] == '#') && (!found)) { 
				found = true;
				char [] val = value.toCharArray();
				for (int k=0; k<val.length; k++)
					dest[j++] = val[k];
			}
			else {
				dest[j++] = src[i];
			}
		}
		
		return new String(dest);
	}
	
	/**
	 * Formattage d'une chaine de caractere.
	 * Cette fonction recherche le premier caractere '#' dans la chaine de caractere
	 * "theString" et le remplace par la chaine de caractere obtenu par convertion
	 * depuis la valeur de type double "value"
	 * 
	 * @param theString la chaine de caractere contenant
	 * @param value la valeur de remplacement
	 * @return la chaine de caractere formatee
	 */
	public static String FormatString(String theString, double value) {
		// String.valueOf gives forms such as "2.0" for 2 and "1.0E7" for ten million.
		return FormatString(theString, String.valueOf(value));
	}

	/**
	 * Formattage d'une chaine de caractere.
	 * Cette fonction recherche le premier caractere '#' dans la chaine de caractere
	 * "theString" et le remplace par la chaine "value1". Un second caractere '#' est 
	 * ensuite trouve et remplace par la chaine "value2"
	 * 
	 * @param theString la chaine de caractere contenant
	 * @param value1 la premiere valeur de remplacement
	 * @param value2 la seconde valeur de remplacement
	 * @return la chaine de caractere formatee
	 */
	public static String FormatString(String theString, String value1, String value2) {
		// Replacements run left to right, one '#' per value. E.g. ("# of #", "3", "5") gives "3 of
		// 5".
		return FormatString(FormatString(theString, value1), value2);
	}

	/**
	 * Formattage d'une chaine de caractere.
	 * Cette fonction recherche le premier caractere '#' dans la chaine de caractere
	 * "theString" et le remplace par la chaine "value1". Un second caractere '#' est 
	 * ensuite trouve et remplace par la chaine "value2". Un troisieme caractere '#' est 
	 * ensuite trouve et remplace par la chaine "value3"
	 * 
	 * @param theString la chaine de caractere contenant
	 * @param value1 la premiere valeur de remplacement
	 * @param value2 la seconde valeur de remplacement
	 * @param value3 la troisieme valeur de remplacement
	 * @return la chaine de caractere formatee
	 */
	public static String FormatString(String theString, String value1, String value2, String value3) {
		return FormatString(FormatString(FormatString(theString, value1), value2), value3);
	}
	
	/**
	 * Formattage d'une chaine de caractere.
	 * Cette fonction recherche le premier caractere '#' dans la chaine de caractere
	 * "theString" et le remplace par la chaine "value1". Un second caractere '#' est 
	 * ensuite trouve et remplace par la chaine "value2". Un troisieme caractere '#' est 
	 * ensuite trouve et remplace par la chaine "value3", ainsi le quatrieme caractere '#'
	 * trouve par "value4"
	 * 
	 * @param theString la chaine de caractere contenant
	 * @param value1 la premiere valeur de remplacement
	 * @param value2 la seconde valeur de remplacement
	 * @param value3 la troisieme valeur de remplacement
	 * @param value4 la quatrieme valeur de remplacement
	 * @return la chaine de caractere formatee
	 */
	public static String FormatString(String theString, String value1, String value2, String value3, String value4) {
		return FormatString(FormatString(FormatString(FormatString(theString, value1), value2), value3), value4);
	}

	/**
	 * Formattage d'une chaine de caractere.
	 * Cette fonction recherche le premier caractere '#' dans la chaine de caractere
	 * "theString" et le remplace par la chaine "value1". Un second caractere '#' est 
	 * ensuite trouve et remplace par la chaine "value2". Un troisieme caractere '#' est 
	 * ensuite trouve et remplace par la chaine "value3", ainsi le quatrieme caractere '#'
	 * trouve par "value4", puis le cinquieme par "value5".
	 * 
	 * @param theString la chaine de caractere contenant
	 * @param value1 la premiere valeur de remplacement
	 * @param value2 la seconde valeur de remplacement
	 * @param value3 la troisieme valeur de remplacement
	 * @param value4 la quatrieme valeur de remplacement
	 * @param value5 la cinquieme valeur de remplacement
	 * @return la chaine de caractere formatee
	 */
	public static String FormatString(String theString, String value1, String value2, String value3, String value4, String value5) {
		return FormatString(FormatString(FormatString(FormatString(FormatString(theString, value1), value2), value3), value4), value5);
	}
	
	/**
	 * Formattage d'une chaine de caractere.
	 * Cette fonction recherche le premier caractere target dans la chaine de caractere
	 * "theString" et le remplace par la chaine "value"
	 * 
	 * @param theString la chaine de caractere
	 * @param target le caractere a rechercher
	 * @param value la valeur de remplacement
	 * @return la chaine de caractere formatee
	 */
	public static String FormatString(String theString, char target, String value) {
	
		if (theString == null)
			return null;
		if (value == null)
			return theString;
		// nothing to replace
		if (theString.indexOf(target) == -1)
			return theString;
		
		boolean found = false;
		char[] src = theString.toCharArray();
		// Same sizing as the '#' version: one target character gives way to the whole value.
		char[] dest = new char[src.length + value.length() -1];
		int j = 0;
		
		for (int i=0; i<src.length; i++) {
			if ((src[i] == target) && (!found)) { 
				found = true;
				char [] val = value.toCharArray();
				for (int k=0; k<val.length; k++)
					dest[j++] = val[k];
			}
			else {
				dest[j++] = src[i];
			}
		}
		
		return new String(dest);
	}
	
	/**
	 * Formattage d'une chaine de caractere.
	 * Cette fonction recherche le premier caractere target dans la chaine de caractere
	 * "theString" et le remplace par la chaine de caractere obtenu par convertion
	 * depuis la valeur de type double "value"
	 * 
	 * @param theString la chaine de caractere contenant
	 * @param target le caractere a rechercher
	 * @param value la valeur de remplacement
	 * 
	 * @return la chaine de caractere formatee
	 */
	public static String FormatString(String theString, char target, double value) {
		return FormatString(theString, target, String.valueOf(value));
	}

	/**
	 * Formattage d'une chaine de caractere.
	 * Cette fonction recherche le premier caractere target dans la chaine de caractere
	 * "theString" et le remplace par la chaine "value1". Un second caractere target est 
	 * ensuite trouve et remplace par la chaine "value2"
	 * 
	 * @param theString la chaine de caractere contenant
	 * @param target le caractere a rechercher
	 * @param value1 la premiere valeur de remplacement
	 * @param value2 la seconde valeur de remplacement
	 * @return la chaine de caractere formatee
	 */
	public static String FormatString(String theString, char target, String value1, String value2) {
		return FormatString(FormatString(theString, target, value1), target, value2);
	}

	/**
	 * Formattage d'une chaine de caractere.
	 * Cette fonction recherche le premier caractere target dans la chaine de caractere
	 * "theString" et le remplace par la chaine "value1". Un second caractere target est 
	 * ensuite trouve et remplace par la chaine "value2". Un troisieme caractere target est 
	 * ensuite trouve et remplace par la chaine "value3"
	 * 
	 * @param theString la chaine de caractere contenant
	 * @param target le caractere a rechercher
	 * @param value1 la premiere valeur de remplacement
	 * @param value2 la seconde valeur de remplacement
	 * @param value3 la troisieme valeur de remplacement
	 * @return la chaine de caractere formatee
	 */
	public static String FormatString(String theString, char target, String value1, String value2, String value3) {
		return FormatString(FormatString(FormatString(theString, target, value1), target, value2), target, value3);
	}
	
	/**
	 * Formattage d'une chaine de caractere.
	 * Cette fonction recherche le premier caractere target dans la chaine de caractere
	 * "theString" et le remplace par la chaine "value1". Un second caractere target est 
	 * ensuite trouve et remplace par la chaine "value2". Un troisieme caractere target est 
	 * ensuite trouve et remplace par la chaine "value3". Un quatrieme caractere target est 
	 * ensuite trouve et remplace par la chaine "value4"
	 * 
	 * @param theString la chaine de caractere contenant
	 * @param target le caractere a rechercher
	 * @param value1 la premiere valeur de remplacement
	 * @param value2 la seconde valeur de remplacement
	 * @param value3 la troisieme valeur de remplacement
	 * @param value4 la quatrieme valeur de remplacement
	 * @return la chaine de caractere formatee
	 */
	public static String FormatString(String theString, char target, String value1, String value2, String value3, String value4) {
		return FormatString(FormatString(FormatString(FormatString(theString, target, value1), target, value2), target, value3), target, value4);
	}

	/**
	 * Formattage d'une chaine de caractere.
	 * Cette fonction recherche le premier caractere target dans la chaine de caractere
	 * "theString" et le remplace par la chaine "value1". Un second caractere target est 
	 * ensuite trouve et remplace par la chaine "value2". Un troisieme caractere target est 
	 * ensuite trouve et remplace par la chaine "value3". Un quatrieme caractere target est 
	 * ensuite trouve et remplace par la chaine "value4", puis un dernier remplace par "value5"
	 * 
	 * @param theString la chaine de caractere contenant
	 * @param target le caractere a rechercher
	 * @param value1 la premiere valeur de remplacement
	 * @param value2 la seconde valeur de remplacement
	 * @param value3 la troisieme valeur de remplacement
	 * @param value4 la quatrieme valeur de remplacement
	 * @param value5 la cinquieme valeur de remplacement
	 * @return la chaine de caractere formatee
	 */
	public static String FormatString(String theString, char target, String value1, String value2, String value3, String value4, String value5) {
		return FormatString(FormatString(FormatString(FormatString(FormatString(theString, target, value1), target, value2), target, value3), target, value4), target, value5);
	}

	/**
	 * Copie le contenu du fichier src vers le fichier dst
	 * @param src la source 
	 * @param dst la destination
	 * @return <i>true</i> si la copie du fichier a reussi
	 */
	public static boolean copyFile(String src, String dst) {
		// Returns false when a file cannot be opened or the copy fails. Errors during the copy are
		// handled by the stream version.
		try {
			BufferedInputStream is = new BufferedInputStream(new FileInputStream(src));
			BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(dst));
			
			return copyFile(is, os);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Recopie le contenu du flux d'entree "in" vers le flux de sortie "out"
	 * @param in le flux d'entree
	 * @param out le flux de sortie
	 * @return <i>true</i> si la copie a reussi
	 */
	public static boolean copyFile(InputStream in, OutputStream out) {

		if ((in == null) || (out == null))
			return false;
		
		try {
			int b;
			// Copies one byte per call, so the caller should pass buffered streams.
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			// Both streams are closed only after a complete copy. On an IOException they stay
			// open.
			in.close();
			out.close();
			
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
