package com.ralrolin.cecilia.dbobj.faulttree.ft.grf.formater;

/**
 * Classe de test de {@link FormatterLine}. Remplit le buffer passé en paramètre
 * constructeur par les lignes demandées par la méthode
 * {@link #format(String, int)}.
 */
class FormatterTester extends FormatterLine
    {
	/**
	 * Buffer où stoquer les lignes prises depuis la chaine en cours de
	 * traitement.
	 */
	StringBuilder _buffer;

	/**
	 * Constructeur.
	 * 
	 * @param buffer
	 *            buffer où sont enregistrées les lignes formatées
	 */
	FormatterTester(StringBuilder buffer)
	    {
		_buffer = buffer;
	    }

	/**
	 * Width is the number of characters, so format wraps on a column count, which makes results
	 * easy to check by hand.
	 */
	@Override
	protected int computeLength(String txt)
	    {
		// la largeur est le nombre de caracteres
		return txt.length();
	    }

	@Override
	protected void appendLine(String line)
	    {
		// Every line, the last one included, ends with a newline.
		_buffer.append(line).append("\n");
	    }
    }
