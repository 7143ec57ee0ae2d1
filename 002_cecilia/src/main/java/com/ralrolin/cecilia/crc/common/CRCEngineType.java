package com.ralrolin.cecilia.crc.common;

/**
 * Moteurs de calcul que le serveur d'ordonnancement sait lancer.
 */
public enum CRCEngineType {
	/** Moteur BDD de Cecilia */
	CECILIA_BDD,
	/** Moteur Aralia 4 */
	ARALIA4;
}
