package com.ralrolin.cecilia.dbobj.mbsa.export;

import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Classe abstraite qui gere l'exportation de donnees sous forme de listing,
 * c'est a dire interprete en tant que suite de chaines.
 * 
 * 
 * @param <T> Le type que contient le listing gere
 */
public abstract class ExpListing<T> extends ExpSection {
	T _t;

	/**
	 * @param t
	 *            L'objet dont le listing est exporte
	 */
	public ExpListing(T t) {
		_t = t;
	}
	
	/**
	 * Retourne le texte declarant la section
	 * 
	 * @return String
	 */
	@Override
	public String getTitle() {
		return ResMsgOcas.getString("MODEL_EDIT_ALTARICA_CODE");
	}
	
	/**
	 * Retourne le texte a transposer de le listing
	 * 
	 * @return String
	 */
	protected abstract String getCode(T t);

	/**
	 * Renvoi le role de texte
	 * 
	 * @return Le role de texte
	 */
	protected abstract String getRole();

	/**
	 * Ecrit le contenu de la section sur le flux sortant
	 * 
	 * @param output
	 *            Le flux sortant
	 * @exception IOException
	 */
	@Override
	protected void writeContentDocbook(DBKOutput output) throws IOException {
		// The role text and the code are written with the second argument true while the fixed
		// markup uses false.
		output.write("<programlisting role='", false);
		output.write(getRole(), true);
		output.write("' format='linespecific'>\n", false);
		
		// Decalage positionne a 0
		int currentIndent = output.getIndent();
		// The listing is written with indentation forced to zero so leading spaces in the code are
		// kept exactly; finally restores the indent even if writing fails.
		try {
			output.addIndent(-currentIndent);
			output.write(getCode(_t), true);
		} finally {
			output.addIndent(currentIndent);
		}
		
		output.write("</programlisting>\n", false);
	}

	/**
	 * Ecrit le contenu de la section sur le flux sorant de type RTF de scribe
	 * 
	 * @param scribe
	 */
	@Override
	protected void writeContentScribe(SrbInputStream scribe) throws IOException {
		// StringTokenizer skips empty tokens, so blank lines of the code are not reproduced; each
		// kept line is followed by a ".br" line break directive.
		StringTokenizer tokens = new StringTokenizer(getCode(_t), "\n");
		while (tokens.hasMoreTokens()) {
			String txt = String.valueOf(tokens.nextToken());
			scribe.write(txt + "\n");
			scribe.write(".br\n");
		}
	}
}
