package com.ralrolin.cecilia.db.dao.sql;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import org.h2.tools.RunScript;

/**
 * Construit une base H2 vide de Cecilia (schema 6.0 et lignes de depart) a partir du script
 * <code>cecilia-h2.sql</code> de ce package. </BR>
 * Le build s'en sert pour le modele <code>core/cecilia/dbgui/Base.mv.db</code> que le programme
 * copie pour une nouvelle base ; elle sert aussi a creer une base a la main :
 * <pre>java -cp ... com.ralrolin.cecilia.db.dao.sql.H2BaseBuilder ./cecilia.mv.db</pre>
 * Un fichier deja present est remplace.
 */
public final class H2BaseBuilder {

	private static Logger _LOG = Logger.getLogger(H2BaseBuilder.class.getPackage().getName());

	/** Le script du schema H2 (ressource de ce package) */
	public static final String SCHEMA_H2 = "cecilia-h2.sql";

	/** Le script du schema PostgreSQL (ressource de ce package) */
	public static final String SCHEMA_POSTGRESQL = "cecilia-postgresql.sql";

	private H2BaseBuilder() {
	}

	/**
	 * Cree la base H2 du fichier donne (nom en .mv.db ou sans extension), avec l'utilisateur de
	 * base vide que lit SQLConnection pour H2.
	 */
	public static void create(File file) throws IOException, SQLException {
		// H2 URLs take the path without .mv.db and add it back themselves, so "./cecilia.mv.db"
		// and "./cecilia" both give the file "./cecilia.mv.db". The suffix test ignores case.
		String path = file.getAbsolutePath();
		if (path.toLowerCase().endsWith(".mv.db"))
			path = path.substring(0, path.length() - ".mv.db".length());
		File mvFile = new File(path + ".mv.db");
		// Deleted first so the script runs on a new database, not on top of an old one.
		if (mvFile.exists() && !mvFile.delete())
			throw new IOException("Impossible de remplacer " + mvFile);
		File parent = mvFile.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs())
			throw new IOException("Impossible de creer le dossier " + parent);

		// Looked up next to this class and read as UTF-8.
		try (InputStream in = H2BaseBuilder.class.getResourceAsStream(SCHEMA_H2)) {
			if (in == null)
				throw new IOException("Ressource absente : " + SCHEMA_H2);
			try (Connection connection = DriverManager.getConnection("jdbc:h2:file:" + path, "", "");
					Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				RunScript.execute(connection, reader);
				try (Statement statement = connection.createStatement()) {
					// Closes the database and compacts the file before the connection is released,
					// leaving a complete, small file to copy.
					statement.execute("SHUTDOWN COMPACT");
				}
			}
		}
		_LOG.info("Base H2 creee : " + mvFile);
	}

	/** @param args le fichier de la base a creer */
	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: H2BaseBuilder <file.mv.db>");
			// Exit code 2 on a wrong argument count.
			System.exit(2);
		}
		create(new File(args[0]));
	}
}
