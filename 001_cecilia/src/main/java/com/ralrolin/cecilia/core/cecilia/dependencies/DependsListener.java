package com.ralrolin.cecilia.core.cecilia.dependencies;

/**
 * Callback raised when model dependencies change, so that folder dependencies can be recomputed.
 */
public interface DependsListener {

	/**
	 * informe d'une modification dans les dependances des models, remet à jour automatiquement les dépendances
	 * des dossiers.
	 */
	public void changeDepends();

}
