/*
 * Text field whose content is checked against a chosen format (free string, integer, decimal, day
 * of month or date) each time it is painted. Text that passes becomes _oldString, and text that
 * fails is replaced by _oldString, so the field falls back to the last accepted value. One of the
 * setXxxFormat methods picks the format and its limits; a _maxLength of -1 means no length limit.
 * setText is used both by callers and by that rollback. It replaces disallowed characters with
 * '_', except in date format, where it upper-cases the text instead.
 */
package com.ralrolin.cecilia.core.swing.other;

import java.awt.Graphics;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JTextField;

/**
 * Définition d'une ligne de saisie où l'on peut choisir la méthode de controle permettant de valider les caractères saisie
 * Sont disponible :
 * <ul>
 * <li>un champ numérique (nombre entier < à nbDigits.</li>
 * <li>un champ string de taille inférieure à N.</li>
 * <li>un champ date (sous forme DD/MM/YYYY).</li>
 * </ul>
 * Utiliser les méthodes setIntegerFormat, setStringFormat et setDateFormat pour définir la validation du texte saisi.
 */
public class ValueTextField extends JTextField 
{
	public static final int _FORMAT_STRING             = 1;
	public static final int _FORMAT_DATE               = 2;
	public static final int _FORMAT_INTEGER            = 3;
	public static final int _FORMAT_DOUBLE             = 4;
	/**
	 * Format for a day number, checked against the month held in _indexMois.
	 */
	public static final int _FORMAT_JOUR               = 5;

	private int  _maxLength;
	/**
	 * Month number from 1 to 12 that the day format uses to pick the largest allowed day.
	 */
	private int  _indexMois ;
	private int  _format;
	/**
	 * Last text that passed validation; paint restores it when new text fails.
	 */
	private String _oldString;
	/**
	 * Largest number of digits after the point in double format; -1 means no limit.
	 */
	private int _nbDecimale;
	private SimpleDateFormat _dateFormat;
	
	@Override
	public String getText()
	{
		return super.getText();
	}
	
	public int getIndexMois() {
		return _indexMois;
	}
	
	public void setText(String chaine)
	{
		// A null argument is treated as empty text.
		if (chaine == null)
			chaine = new String("");
			
			
		if (_format==_FORMAT_DATE)
		{
			super.setText(chaine.toUpperCase());
			_oldString = new String(chaine.toUpperCase());
		}
		else
		{
			if(!ValueTextField.isValid(chaine))
			{
				// For example, "a/b,c" is stored as "a_b_c".
				chaine = convertTextValie(chaine);
			}
		
			super.setText(chaine);
			_oldString = new String(chaine);
		}
	}
	public void setStringFormat(int maxLength)
	{
		_format = _FORMAT_STRING;
		_maxLength = maxLength;
	}
	public void setStringFormat()
	{
		_format = _FORMAT_STRING;
		_maxLength = -1;
	}
	public void setJourFormat(int index)
	{
		_format = _FORMAT_JOUR;
		_indexMois = index;
		// A day has at most two digits.
		_maxLength = 2;
	}
	public void setIntegerFormat(int maxLength)
	{
		_format = _FORMAT_INTEGER;
		_maxLength = maxLength;
	}
	public void setIntegerFormat()
	{
		_format = _FORMAT_INTEGER;
		_maxLength = -1;
	}
	public void setDoubleFormat(int maxLength, int nbDecimale)
	{
		_format = _FORMAT_DOUBLE;
		_maxLength = maxLength;
		_nbDecimale = nbDecimale;
	}
	public void setDoubleFormat()
	{
		_format = _FORMAT_DOUBLE;
		_maxLength = -1;
		// No limit on total length and none on the number of decimals.
		_nbDecimale = -1;
	}
	public void setDateFormat()
	{
		_format = _FORMAT_DATE;
		_maxLength = 10;
		// Only this setter creates _dateFormat, which checkDateFormat needs.
		_dateFormat =  new SimpleDateFormat("dd/MM/yyyy");
	}

	/**
	 * @todo a revoir
	 */
	public void setDDMMYYYYDateFormat()
	{
		_format = _FORMAT_DATE;
		_maxLength = 10;
	}

	/**
	 * @todo a revoir
	 */
	
	public boolean checkDDMMYYYYDateFormat()
	{
		// Splits the text on '/' and tests only the token lengths 2, 2 and 4, so "12/34/5678"
		// passes and "1/34/5678" fails. Fewer than three tokens throws NoSuchElementException,
		// which is reported as false; tokens after the third are ignored.
		String year = "";
		String month = "";
		String day = "";
		StringTokenizer tokenizer = new StringTokenizer(this.getText(), "/");

		try
		{	
			day = tokenizer.nextToken();
			month = tokenizer.nextToken();
			year = tokenizer.nextToken();
			
			if (day.length() != 2)
				return false;
			if (month.length() != 2)
				return false;
			if (year.length() != 4)
				return false;

			return true;
		} catch (NoSuchElementException ex) {
			return false;
		}
	}
	public ValueTextField(String valeur)
	{	
		super(valeur);
		_oldString = valeur;
		_maxLength = -1;
		// A new field starts as a free string with no length limit.
		_format = _FORMAT_STRING;
	}
	public ValueTextField(String valeur, int taille, int maxLength)
	{	
		super(valeur, taille);
		_oldString = valeur;
		_maxLength = maxLength;
		_format = _FORMAT_STRING;
	}
	public int getMaxLength()
	{
		return _maxLength;
	}
	public boolean checkDateFormat()
 	{
 		try
 		{
 			// Parses the text and formats it back, returning true only when the round trip
 			// reproduces the exact text. A one-digit day comes back with a leading zero and fails,
 			// as does an out-of-range day that lenient parsing rolls into the next month.
 			Date date = _dateFormat.parse(this.getText());

 			String dateString	 = _dateFormat.format(date);
 			if (dateString.equals(this.getText()))
 				return true;
			else
	 			return false;
		} catch (ParseException ex) {
			return false;
		}
 	}

	public static boolean isValid(String value)
	{
		// Rejects ampersand, slash, apostrophe, comma, the micro sign, control characters below
		// 32, the range 127 to 160 and anything above 255; an empty string is valid.
		for (int i = 0; i < value.length(); ++i)
		{
		    char c = value.charAt(i);
		    if (    c == '&'
		         || c == '\n'
		         || c == '\t'
		         || c < 32
		         || (c >= 127 && c <= 160)
		         || c > 255
		         || c == '/'
		         || c == '\''
		         || c == 'µ'
		         || c == ',')
		       {
		       	return false;
		       }
	 	}
		return true;
	}

	public static String convertTextValie(String value)
	{
		// Uses the same character set as isValid, but each rejected character becomes '_', so the
		// length is unchanged.
		StringBuffer sb = new StringBuffer(value.length()+1);
		
		for (int i = 0; i < value.length(); ++i)
		{
		    char c = value.charAt(i);
		    if (    c == '&'
		         || c == '\n'
		         || c == '\t'
		         || c < 32
		         || (c >= 127 && c <= 160)
		         || c > 255
		         || c == '/'
		         || c == '\''
		         || c == 'µ'
		         || c == ',')
		       {
		       	sb.append("_");
		       }
		    else
	 			sb.append(c);
	 	}
		return sb.toString(); 
	}
	/**
	 * Validation runs here on every repaint rather than on key events. Each failed check calls
	 * setText(_oldString) before the field is drawn.
	 */
	public void paint(Graphics g)
	{
		switch (_format)
		{
			case _FORMAT_STRING :
			{
				// With a limit, the text must fit it and pass isValid; without a limit anything is
				// accepted.
				if (_maxLength != -1)
				{
					if ((getText().length() <= _maxLength) && ValueTextField.isValid(getText()))
				           _oldString = getText();
					else
					{
										
						setText(_oldString);
					}
					
			   }
			   else
			           _oldString = getText ();
				   
			break;
			}
			case _FORMAT_DATE :
			{
					if (_maxLength != -1)
				{
					// While typing a date, only the length is bounded and brackets and apostrophes
					// are refused; full validity is left to the check methods.
					if ((getText().length() <= _maxLength) &&
					    (getText().indexOf("[") == -1) &&
					    (getText().indexOf("]") == -1) &&
					    (getText().indexOf("'") == -1))
				           _oldString = getText().toUpperCase();
					else
					{
										
						setText(_oldString);
					}
					
			   }
			   else
			           _oldString = getText ();
			break;
			}
			case _FORMAT_INTEGER :
			{
				int i;
				try
				{
						// The parsed value is unused; parsing only proves the text is an integer,
						// so "12a" or a lone "-" rolls back, while empty text is accepted.
						if (!getText().equals(""))
								i = Integer.parseInt(getText());

					if (_maxLength != -1)
					{
						if (getText().length() <= _maxLength)
						       _oldString = getText();
						else
						{
											
							setText(_oldString);
						}
					   }
					   else
					   {
					           _oldString = getText ();
					    }
			    }
			    catch(java.lang.NumberFormatException excep)
			    {
						setText(_oldString);
					
			}
			break;
		}
			case _FORMAT_DOUBLE :
			{
				int positionPoint;
				int i;
				
				String partieEntiere, partieDecimale;
				if(!getText().equals("") )
				{
					// With _nbDecimale 2, "3.14" is kept and "3.141" rolls back. "3." and ".5" are
					// accepted because an empty part before or after the point is skipped.
					positionPoint = getText().indexOf(".");
					if( (_maxLength == -1) || (getText().length() <= _maxLength) )
					{
						if(positionPoint != -1)
						{
							if( positionPoint != 0)
							{
								partieEntiere = getText().substring(0, positionPoint);
								try
								{
										i = Integer.parseInt(partieEntiere);
								}
								catch(java.lang.NumberFormatException excep)
									{
										setText(_oldString);
										// This break leaves the whole format switch, so _oldString
										// stays unchanged.
										break;
									}
							}
							//test si le point est i la fin de la chaine
							if(positionPoint != getText().length()-1)
							{
								partieDecimale = getText().substring(positionPoint+1);
								try
								{
									i = Integer.parseInt(partieDecimale);
								}
								catch(java.lang.NumberFormatException excep)
								{
								  setText(_oldString);
									break;
								}
								if(_nbDecimale != -1 && partieDecimale.length() > _nbDecimale)
								{
												  setText(_oldString);
									break;
								}
							}
							_oldString = getText ();
						}
						else
						{
							partieEntiere = getText();
							try
							{
								i = Integer.parseInt(partieEntiere);
							}
							catch(java.lang.NumberFormatException excep)
							{
										setText(_oldString);
									break;
							}
							_oldString = getText ();
						}
					}
					else
					{
										setText(_oldString);

					}
			}
			break;
		}
			case _FORMAT_JOUR :
			{
				int valeur;
				try
				{
					if (!getText().equals(""))
					{
						valeur = Integer.parseInt(getText());
						boolean fin = false;
						// The month index picks the upper bound, so "31" with index 4 rolls back;
						// an index outside 1 to 12 leaves the number unbounded.
						switch (_indexMois)
						{
							case 1: case 3: case 5: case 7: case 8: case 10: case 12:
							{
								 if (valeur < 1 || valeur > 31)
							   	 	fin = true;
								break;
							}
							case 2:
							{
								// February allows at most 29, since the year is not known here.
								if (valeur < 1 || valeur > 29)
									fin = true;
								break;
							}
							case 4: case 6: case 9: case 11:
							{
								 if (valeur < 1 || valeur > 30)
								 	fin = true;
								break;
							}
							default:
							break;
						}
						if (fin)
						{
								setText(_oldString);
						 	// Leaves the outer switch, which skips the length test below.
						 	break;
						}
					}
					if (_maxLength != -1)
					{
						if (getText().length() <= _maxLength)
						       _oldString = getText();
						else
						{
							setText(_oldString);
						}
					}
					else
						_oldString = getText ();
				}
				catch(java.lang.NumberFormatException excep)
				{
					setText(_oldString);
				}
				break;
			}
		}
		super.paint(g);
	}

}
