package com.ralrolin.cecilia.dbobj.faulttree.ft.grf.formater;

import java.util.StringTokenizer;

/**
 * Mise en forme d'une chaine multiligne. Classe abstraite à specialiser afin
 * de fournir les 2 méthodes {@link #computeLength(String)} et
 * {@link #appendLine(String)}.
 */
public abstract class FormatterLine
    {
	/**
	 * @param buf
	 *            chaine de caractères
	 * @return largeur de la chaîne de caracteres
	 */
	protected abstract int computeLength(String buf);

	/**
	 * appel à la mise à jour du conteneur.
	 */
	protected abstract void appendLine(String s);

	/**
	 * Mise en forme d'une chaine multiligne.
	 * 
	 * @param textBody
	 *            chaine à découper
	 * @param forcedMaximumLineWith
	 *            largeur maximum des lignes
	 */
	public void format(String textBody, int forcedMaximumLineWith)
	    {
		//
		// Tokenize the text in to words.  Here specifies the delimiters that
		// separate each token, we are specifing the space and tab characters.
		//
		StringTokenizer strTok = new StringTokenizer(textBody, "\t ", false);

		//
		// Current word.
		//
		String curTok;
		//
		// Length of current word.
		//
		int curLen;

		//
		// Length of a space.
		//
		int lenSpace = computeLength(" ");

		//
		// Line we are currently creating.
		//
		StringBuilder curLine = new StringBuilder(128);

		//
		// We need to consume the whole input.
		//
		boolean stop = false;

		//
		// The width of the current line. Length of the current line so far. 
		//
		int width = 0;

		// Greedy word wrap: each word goes on the current line if it fits, with a space, and
		// otherwise starts a new line.
		while (!stop)
		    {
			if (!strTok.hasMoreTokens())
			    {
				//
				// We are done.  Just append the line we currently are building.
				//
				stop = true;
				// If the text is empty or all blanks, no line is emitted at all.
				if (width > 0)
				    {
					appendLine(curLine.toString());
				    }
				continue;
			    }

			curTok = strTok.nextToken(); // fetch the next word.
			curLen = computeLength(curTok); // the length of the new word.

			if (width == 0)
			    {
				//
				// Empty line.
				//
				if (curLen > forcedMaximumLineWith)
				    {
					// token trop long => un token par ligne
					appendLine(curTok);
					continue;
				    }
				curLine.append(curTok);
				width += curLen;
			    }
			else
			    {
				//
				// Before attempting to add the new word, will the
				// line be too long ?
				//
				if (width + lenSpace + curLen > forcedMaximumLineWith)
				    {
					// Append the old line.
					appendLine(curLine.toString());
					// The new line starts empty; width is set to 0 so that an oversized word can
					// be emitted alone below.
					curLine = new StringBuilder(128);

					// The width of the current line. The length of the new word.
					width = 0;

					if (curLen > forcedMaximumLineWith)
					    {
						// token trop long => un token par ligne
						appendLine(curTok);
						continue;
					    }

					curLine.append(curTok);
					// The width of the current line. 
					width += curLen;
				    }
				else
				    {
					//
					// The new word fits on the current line.
					//
					curLine.append(" ").append(curTok);
					// The width of the current line. 
					width += curLen + lenSpace;
				    }
			    }
		    }
	    }
    }
