package com.ralrolin.cecilia.lib.distrib.filetransfert;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips one file under a given entry name, and unzips an archive into a directory.
 */
public class ZipUtility {

	/**
	 * Compresse le fichier src dans l'archive zipFile, sous le nom entryName
	 */
	public static void compress(File src, String entryName, File zipFile) throws IOException {
		// A null or empty entry name falls back to the source file's own name.
		if (entryName == null || entryName.equals(""))
			entryName = src.getName();
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			zos.putNextEntry(new ZipEntry(entryName));
			InputStream in = new FileInputStream(src);
			try {
				copy(in, zos);
			} finally {
				in.close();
			}
			zos.closeEntry();
		} finally {
			zos.close();
		}
	}

	/**
	 * Decompresse toutes les entrees de l'archive dans le repertoire destDir. Une entree qui sortirait
	 * du repertoire est refusee.
	 */
	public static void unCompressFiles(String zipFile, String destDir) throws IOException {
		// Canonical, so the containment test below compares resolved paths, with ".." and links
		// removed.
		File dest = new File(destDir).getCanonicalFile();
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(dest, entry.getName()).getCanonicalFile();
				// Path.startsWith compares whole name elements, so "/d2/f" is not under "/d" and
				// "../x" is refused. The first refused entry stops the whole unzip; entries
				// written before it stay.
				if (!out.toPath().startsWith(dest.toPath()))
					throw new IOException("Zip entry outside of " + destDir + " : " + entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parents are created because an archive may list files without their directory
				// entries.
				if (out.getParentFile() != null)
					out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					// Reading zis stops at the end of the current entry, not of the archive.
					copy(zis, os);
				} finally {
					os.close();
				}
				zis.closeEntry();
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * @return vrai si le fichier commence par la signature d'une archive zip
	 */
	public static boolean isZip(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				byte[] head = new byte[4];
				// "PK" followed by 3 and 4 is the ZIP local file header signature; an archive with
				// no entries starts otherwise and gives false, as does a file shorter than 4 bytes
				// or one that cannot be read.
				return in.read(head) == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// read on a non-empty buffer blocks until it gets a byte or reaches the end, so the loop
		// stops only at the end.
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
	}
}
