package com.ralrolin.cecilia.crc.common;

/**
 * Etats successifs d'une requete de calcul distant, tels que le serveur d'ordonnancement les
 * renvoie.
 */
public enum ComputationRequestStatus {
	/** Requete creee, fichier d'entree attendu */
	REQUEST_INITIALIZED,
	/** Requete prete, en attente d'un gestionnaire de calcul */
	REQUEST_READY_TO_LAUNCH,
	/** Requete envoyee a un gestionnaire de calcul */
	REQUEST_SENT_TO_MANAGER,
	/** Calcul en cours sur le gestionnaire */
	REQUEST_RUNNING,
	/** Resultat recu par le scheduler : pret a telecharger */
	RESULT_RECEIVED_FROM_MANAGER,
	/** Calcul en erreur (code d'erreur dans le Computation) */
	REQUEST_ERROR,
	/** Calcul annule */
	REQUEST_ABORTED,
	/** Calcul termine et nettoye */
	REQUEST_ENDED;

	/** @return vrai si le calcul ne changera plus d'etat. */
	public boolean isFinished() {
		// refreshStatus polls only states outside this list. Names are read with valueOf from
		// scheduler answers, so renaming a constant breaks parsing.
		return this == RESULT_RECEIVED_FROM_MANAGER || this == REQUEST_ERROR || this == REQUEST_ABORTED || this == REQUEST_ENDED;
	}
}
