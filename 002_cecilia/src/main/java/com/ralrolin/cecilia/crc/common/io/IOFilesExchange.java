package com.ralrolin.cecilia.crc.common.io;

import com.ralrolin.cecilia.crc.common.CRCException;

import java.io.File;

/**
 * Echange des fichiers d'un calcul avec le serveur d'ordonnancement : depot du fichier d'entree,
 * recuperation du fichier resultat.
 */
public interface IOFilesExchange {

	/** Depose le fichier d'entree du calcul computeID. */
	void upload(long computeID, File file) throws CRCException;

	/**
	 * Recupere le resultat du calcul computeID dans resFile.
	 * @param zipMode vrai si le resultat est envoye compresse (zip d'un seul fichier)
	 */
	void download(long computeID, File resFile, boolean zipMode) throws CRCException;
}
