package com.ralrolin.cecilia.core.swing.table;

import javax.swing.table.TableCellEditor;

/** Un element d'un tableau capable de se decorer (implementation du pattern "Decorator")
 */
public interface TableDecoredItem
{
	/** Retourner une copie de cet objet
	 */
	public TableDecoredItem getCopy();

	
	/** Retourner le nom associe a chaque colonne.
	 *
	 * Le nom de la premiere colonne doit etre une chaine vide,
	 * de maniere a permettre d'afficher l'icone "Error/OK".
	 */
	String getColumnName(int col);


	/** Retourner le type des donnees de la colonne.
	 */
	Class<?> getColumnClass(int col);


	/** Retourner le nombre de colonnes
	 */
	int getColumnCount();


	/** Retourner la valeur a afficher dans le tableau
	 * <p>
	 * Si la colonne est 0 : retourner l'icone "Error"/"OK"
	 */
	Object getValueAt(int col);


	/** Enregistrer la valeur dans le tableau
	 *  (suite a l'edition de la cellule)
	 *
	 * @return La valeur de retour indique uniquement si les
	 * donnees ont bien ete mises-a-jour.
	 */
	boolean setValueAt(Object item, int col);


	/** Retourner l'editeur des donnees de la cellule.
	 */
	TableCellEditor getEditor(int col);


	/**
	 * Retourner true si la cellule est éditable
	 */
	boolean isCellEditable(int col);

	/**
	 * Retourner la largeur par defaut de la colonne
	 */
	int getDefaultWidth(int col);

	/** Retourner vrai si son contenu est en erreur.
	 */
	boolean withError(int col);
}
