/*
 * Moves a computation's files through the scheduler's own HTTP endpoints. Upload streams a local
 * file as the body of a PUT to the computation's input. Download fetches the result and writes it
 * to a local file, either as is or by unpacking one entry of a zip. Both build and send requests
 * through CRCSchedulerUtil, so they reach whichever scheduler base URL is in service and fail with
 * an exception on a non-2xx status.
 */
package com.ralrolin.cecilia.crc.client;

import com.ralrolin.cecilia.crc.common.CRCClientException;
import com.ralrolin.cecilia.crc.common.CRCException;
import com.ralrolin.cecilia.crc.common.io.IOFilesExchange;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Echange des fichiers d'un calcul par le scheduler lui-meme (HTTP).
 */
class HttpFilesExchange implements IOFilesExchange {

	@Override
	public void upload(long computeID, File file) throws CRCException {
		HttpRequest.BodyPublisher body;
		try {
			// ofFile checks here that the file exists, so a missing input fails before any request
			// is sent.
			body = HttpRequest.BodyPublishers.ofFile(file.toPath());
		} catch (FileNotFoundException e) {
			throw new CRCException("Fichier d'entree absent : " + file, e);
		}
		CRCSchedulerUtil.send(CRCSchedulerUtil.put("computations/" + computeID + "/input?name=" + CRCSchedulerUtil.encode(file.getName()), body)
				.header("Content-Type", "application/octet-stream"));
	}

	@Override
	public void download(long computeID, File resFile, boolean zipMode) throws CRCException {
		HttpResponse<InputStream> response = CRCSchedulerUtil.send(CRCSchedulerUtil.get("computations/" + computeID + "/result"));
		try (InputStream in = response.body()) {
			if (!zipMode) {
				Files.copy(in, resFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				return;
			}
			// Le zip contient le seul fichier resultat
			try (ZipInputStream zip = new ZipInputStream(in)) {
				ZipEntry entry = zip.getNextEntry();
				// Directory entries are skipped, so the first non-directory entry is the one
				// copied and any later entries are ignored.
				while (entry != null && entry.isDirectory())
					entry = zip.getNextEntry();
				if (entry == null)
					throw new CRCException("Resultat compresse vide pour le calcul " + computeID);
				Files.copy(zip, resFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new CRCClientException("Telechargement du resultat du calcul " + computeID + " : " + e.getMessage(), e);
		}
	}
}
