package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;

import java.awt.Component;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Filtre de coupes minimales, permet de supprimer certaines coupes.
 *
 */
public abstract class MCSFilter {

	/** algorithme de tri */
	MCSSorter.Type _typeSorter = MCSSorter.Type.ORDER_LEXIC;
	
	/** valeur limite */
	int _rankLimit;

	/**
	 * Affecte le type de tri à appliquer.
	 * @param sorter {@link com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSSorter.Type} Type de tri.
	 */
	public void setTypeSorter(MCSSorter.Type sorter) {
		this._typeSorter = sorter;
	}
	
	/**
	 * Récupere l'algorithme de tri.
	 * @return {@link com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSSorter.Type} Type de tri.
	 */
	public MCSSorter.Type getTypeSorter() {
		return this._typeSorter;
	}

	/**
	 * Affecte la valeur limite pour le filtre.
	 * @param limit Valeur utilisée pour le filtre.
	 */
	public void setRankLimit(int limit) {
		this._rankLimit = limit;
	}
	
	/**
	 * Retourne la valeur limite.
	 * @return Valeur utilisée pour le filtre.
	 */
	public int getRankLimit() {
		return this._rankLimit;
	}
    
  /**
   * Filtre les coupes minimales.
   * 
   * @param mcs MCS collecteur des coupes minimales.
   * @return L'objet MCS filtre.
   */
	public abstract MCS filterMCS(MCS mcs);
  
	/**
	 * Permet de supprimer les coupes en fonction du filtre.
	 * Toutes les coupes sont gardees par defaut sauf si le filtre l'implante.
	 * @param cut Cut coupe a examiner.
	 * @return <code>true</code> garde cette coupe, <code>false</code> rejette cette coupe.
	 */
	public boolean keepCut(Cut cut) {
		// Default keeps every cut; subclasses override this to reject cuts.
		return true;
	}

	/**
	 * Retourne un descriptif de l'objet. 
	 * @return {@link String} Description de l'objet.
	 */
	abstract public String getTitle();

	/**
	 * Retourne un resume de l'objet. 
	 * Par defaut la methode retourne une chaine vide.
	 * @return {@link String} Resume de l'objet.
	 */
	public String getAbstract() {
		return "";
	}


	/**
	 * Indique s'il existe un dialogue qui permet de parametrer les options de maniere conviviale.
	 * Cette methode n'appelle pas du tout l'affichage du dialogue mais indique seulement s'il existe. 
	 * Si oui, l'appel a {@link #displayDialog} permet de l'afficher. 
	 * @return <code>true</code> le dialogue existe.
	 * <code>false</code> dans le cas contraire.
	 */
	public boolean withDialog() {
		return false;
	}
	
	/**
	 * Affichage et renseignement des parametres de l'objet par le biais d'une boite de dialogue.
	 * @return <code>true</code> si les donnees ont ete attribues.
	 * Par defaut la methode ne fait rien et retourne <code>false</code>.
	 */
	public boolean displayDialog(Component ui){
		return false;
	}

	public boolean selectFilter(Component ctrl) {
		return true;
	}

	/**
	 * Permet de configurer le filtre en fonction de la liste des attibuts possible.
	 * Par defaut cette methode ne fait rien.
	 * @param attributes Liste de tous les attributs possible.
	 */
	public void configure(Map<Attr.Key, Set<String>> attributes) {
	}
	
	/**
	 * Operation de duplication.
	 * @return {@link MCSFilter} Duplication de l'objet.
	 */
	public abstract MCSFilter getCopy();

	/**
	 * Indique si le filtre necessite des probabilites.
	 * Par defaut la methode retourne <code>false</code>.
	 * @return <code>true</code> les probabilites sont necessaires.
	 */
	public boolean withProbability() {
		return false;
	}

  /**
	 * Verifie le filtre par rapport a la liste des attibuts possible.
	 * Par defaut la methode retourne <code>null</code>.
	 * @param attributes Liste de tous les attributs possible.
	 * @return Message d'erreur, ou <code>null</code> si aucune erreur.
	 */
	public String checkAttributes(Map<Attr.Key, Set<String>> attributes) {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		if (!(obj instanceof MCSFilter))
			return false;
		MCSFilter filter = (MCSFilter) obj;
		// Equality uses only the rank limit and sorter type, so filters differing only in subclass
		// state compare equal unless the subclass overrides this.
		if (filter.getRankLimit() != getRankLimit())
			return false;
		// Rejects the case where exactly one of the two sorter types is null.
		if (filter.getTypeSorter() == null ^ getTypeSorter() == null)
			return false;
		// Sorter types are enum constants, so reference comparison is enough.
		if (filter.getTypeSorter() != null && filter.getTypeSorter() != getTypeSorter())
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		int hashCode = getRankLimit();
		// Combines the same two fields used by equals, so equal filters have equal hash codes.
		hashCode = hashCode * 2 + (getTypeSorter() != null ? getTypeSorter().hashCode() : 0);
		return hashCode;
	}

	@Override
	public String toString() {
		// Shown in lists through the abstract, which is empty unless a subclass overrides
		// getAbstract.
		return getAbstract();
	}

	public abstract void saveToXML(Appendable appStr, String nsFileFormat)  throws IOException;

	public abstract void loadFromXML(final Element elem)  throws SAXException, IOException;
}
