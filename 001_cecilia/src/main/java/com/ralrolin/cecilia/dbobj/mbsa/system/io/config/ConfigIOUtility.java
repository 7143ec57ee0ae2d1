/*
 * Reads a configuration file into a string-to-string map and wraps every failure in an IOException
 * carrying a localized message. getReadConfig first sniffs the content with findExtention, then
 * hands the file either to readXml, a SAX parse driven by a small state machine, or to readTxt,
 * which delegates to ConfigParser. In the XML form the first element must be seqgen, fmeagen or
 * propagategen. Inside a model element, each state's name is mapped to the value of its init
 * children.
 */
package com.ralrolin.cecilia.dbobj.mbsa.system.io.config;

import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * Utilitaires pour les fichier de configuration : lecture uniquement
 */
public class ConfigIOUtility {

	public ConfigIOUtility() {

	}
	
	/**
	 * Lecture de la config au format Text
	 * @param config
	 * @return
	 * @throws IOException
	 */
	public Map<String, String> readTxt(File config) throws IOException {
		// ConfigParser consumes the reader during run; getConfig is only meaningful afterwards,
		// and getError supplies the detail when it fails.
		FileReader reader = new FileReader(config);
		ConfigParser config_parser = new ConfigParser(reader);
		config_parser.run();
		Map<String, String> config_map = config_parser.getConfig();
		// A null map is how the text parser signals failure, so the message joins the file path
		// with the parser's own error text.
		if (config_map != null) {
			return config_map;
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append(ResMsgOcas.msgFormat("MSG_ERR_CONFIG_TXT_FILE",
					config.getAbsolutePath()));
			sb.append(config_parser.getError());

			throw new IOException(sb.toString());
		}

	}

	/* Parser du fichier de config XML */
	public Map<String, String> readXml(File config) throws IOException {

		// Parser XML
		class InitHandler extends SAXExtendedHandler {

			/**
			 * A TreeMap keeps keys sorted by state name; a second non-blank init in the same state
			 * overwrites the first.
			 */
			Map<String, String> _config = new TreeMap<String, String>();
			int _XMLRoot = -1; // 1 : seqgen, 2 : fmeagen, 3 : propagategen, 4 : model
			String _state = null;

			public void startAction(String key, Map<String, String> attrs,
					boolean endElement) throws SAXParseException {
				// Elements inside the root but outside model are ignored; the machine goes from -1
				// to 1..3 on the root, to 4 on model, and back to -1 when model closes.
				switch (_XMLRoot) {
				case 1:
				case 2:
				case 3:
					if (key.equals("model")) {
						_XMLRoot = 4;
					}
					break;
				case 4:
					// A missing or blank name leaves _state null, so the init children of that
					// state are skipped.
					if (key.equals("state")) {
						_state = attrs.get("name");
						if (_state != null) {
							if (_state.trim().length() == 0)
								_state = null;
						}
					} else if (key.equals("init") && _state != null) {
						// Missing or blank values are ignored, and non-blank values are stored
						// untrimmed: <state name="s1"><init value="on"/></state> gives s1=on.
						String value = attrs.get("value");
						if (value != null) {
							if (value.trim().length() > 0) {
								_config.put(_state, value);
							} // else vide
						} // else aucune valeur
					}
					break;
				default:
					if (key.equals("seqgen")) {
						_XMLRoot = 1;
					} else if (key.equals("fmeagen")) {
						_XMLRoot = 2;
					} else if (key.equals("propagategen")) {
						_XMLRoot = 3;
					} else {
						// Reached whenever the state is -1, including an element that follows a
						// closed model, so that element must again be one of the three root names.
						throw new SAXParseException(ResMsgOcas.msgFormat(
								"MSG_ERR_CONFIG_XML_DOC", key,
								"{seqgen, fmeagen, propagategen}"),
								getLocator());
					}
				}
			}

			public boolean endAction(String key, Map<String, String> attrs,
					String text) throws SAXParseException {
				switch (_XMLRoot) {
				case 4:
					if (key.equals("state")) {
						_state = null;

					} else if (key.equals("model")) {
						_XMLRoot = -1;
					}
					break;
				default:
					break;
				}
				return false;
			}
		}
		InitHandler handler = null;
		try { // Parseur SAX
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			// Pas d'entites externes
			fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// The features are set on the factory before newSAXParser so the parser created from
			// it does not fetch external entities or DTDs.
			fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			fabrique.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			handler = new InitHandler();
			SAXParser parseur = fabrique.newSAXParser();

			parseur.parse(config, handler);

			// The map may be empty if the document has no model or no named state with a value.
			return handler._config;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {

			// Parser configuration and SAX errors land here; the position stays -1,-1 when no
			// locator was recorded.
			int row = -1;
			int col = -1;
			if (handler != null) {
				Locator loc = handler.getLocator();
				if (loc != null) {
					row = loc.getLineNumber();
					col = loc.getColumnNumber();
				}
			}
			StringBuffer sb = new StringBuffer();
			sb.append(ResMsgOcas.msgFormat("MSG_ERR_CONFIG_XML_SYNTAX",
					Integer.valueOf(row), Integer.valueOf(col)));
			sb.append("\n");
			sb.append(e.getMessage());
			throw new IOException(sb.toString());
		}
	}

	/* Recherche du type de fichier par son contenu */
	private String findExtention(File config) throws IOException {
		// The first non-blank line decides the format, and "<?xml" must start at column 0: "
		// <?xml" trims to non-empty and yields txt.
		BufferedReader read = new BufferedReader(new FileReader(config));
		try {
			String line = read.readLine();
			while (line != null) {
				if (line.startsWith("<?xml"))
					return "xml";
				else if (line.trim().length() > 0)
					return "txt";
				line = read.readLine();
			}
			// An empty or all-blank file is treated as text.
			return "txt"; // Fichier vide
		} finally {
			if (read != null) {
				read.close();
			}
		}
	}

	/**
	 * Builds the File from the path and picks the reader from the sniffed content, not from the
	 * file name.
	 */
	public Map<String, String> getReadConfig(String path) throws IOException {

		File config = new File(path);
		String ext = findExtention(config);

		if (ext.equalsIgnoreCase("xml"))
			return readXml(config);
		else if (ext.equalsIgnoreCase("txt"))
			return readTxt(config);
		else
			throw new IOException(ResMsgOcas.getString("MSG_ERR_CONFIG_FORMAT")
					+ " : " + config.getPath());
	}

}
