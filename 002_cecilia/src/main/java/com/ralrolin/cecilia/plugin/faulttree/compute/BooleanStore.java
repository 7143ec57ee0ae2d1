package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrCriterion;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds a boolean fault tree read from XML: its single root gate, its gates and leaves (each
 * indexed by list position), its named parameters, its folders, its info values and the attribute
 * values met while reading.
 */
public class BooleanStore {

	private static Logger _LOG = Logger.getLogger(BooleanStore.class.getPackage().getName());
	
	 /**
	  * Name of the Info : Project
	 **/
	public static String INFO_PROJECT = "Project";
	 /**
	  * Name of the Info : Owner of project
	 **/
	public static String INFO_PROJECT_OWNER = "Project-Owner";
	/**
	 * Name of the Info : Group of project.
	**/
	public static String INFO_PROJECT_GROUP = "Project-Group";
	/**
	  * Name of the Info : Access right of project for group
	**/
	public static String INFO_PROJECT_ACCESS_GROUP = "Project-Access-Group";
	/**
	 * Name of the Info : Access right of project for other 
	**/
	public static String INFO_PROJECT_ACCESS_OTHER = "Project-Access-Other";
	/**
	 * Name of the Info : Date creation project 
	**/
	public static String INFO_PROJECT_CREATE_DATE = "Project-Create-Date";
	/**
	 * Name of the Info : System
	 **/
	public static String INFO_SYSTEM = "System";
	 /**
	  * Name of the Info : Owner of system.
	 **/
	public static String INFO_SYSTEM_OWNER = "System-Owner";
	/**
	 * Name of the Info : Group of system.
	**/
	public static String INFO_SYSTEM_GROUP = "System-Group";
	/**
	  * Name of the Info : Access right of system for group
	**/
	public static String INFO_SYSTEM_ACCESS_GROUP = "System-Access-Group";
	/**
	 * Name of the Info : Access right of system for other 
	**/
	public static String INFO_SYSTEM_ACCESS_OTHER = "System-Access-Other";
	/**
	 * Name of the Info : Date creation system 
	**/
	public static String INFO_SYSTEM_CREATE_DATE = "System-Create-Date";
	/**
	 * Name of the Info : Tree
	**/
	public static String INFO_TREE = "Tree";
	/**
	 * Name of the Info : Owner of Tree
	**/
	public static String INFO_TREE_OWNER = "Tree-Owner";
	/**
	 * Name of the Info : Group of Tree
	**/
	public static String INFO_TREE_GROUP = "Tree-Group";
	/**
	 * Name of the Info : Access right of Tree for group
	**/
	public static String INFO_TREE_ACCESS_GROUP = "Tree-Access-Group";
	/**
	 * Name of the Info : Access right of Tree for other 
	**/
	public static String INFO_TREE_ACCESS_OTHER = "Tree-Access-Other";
	/**
	 * Name of the Info : Date creation Tree
	**/
	public static String INFO_TREE_CREATE_DATE = "Tree-Create-Date";
	/**
	 * Name of the Info : Tree comment
	**/
	public static String INFO_TREE_COMMENT = "Tree-Comment";
	/**
	 * Name of the Info : Version
	**/
	public static String INFO_VERSION = "Version";
	/**
	 * Name of the Info : Version comment
	**/
	public static String INFO_VERSION_COMMENT = "Version-Comment";
	/**
	 * Name of the Info : Version creation date
	**/
	public static String INFO_VERSION_CREATE_DATE = "Version-Create-Date";
	/**
	 * Name of the Info : Version creation user
	**/
	public static String INFO_VERSION_CREATE_BY = "Version-Create-By";
	/**
	 * Name of the Info : Version modification date
	**/
	public static String INFO_VERSION_MODIFY_DATE = "Version-Modify-Date";
	/**
	 * Name of the Info : Version last modification user
	**/
	public static String INFO_VERSION_MODIFY_BY = "Version-Modify-By";
	/**
	 * Name of the Info : Configuration
	**/
	public static String INFO_CONFIGURATION = "Configuration";
	/**
	 * Name of the Info : Mission time
	**/
	public static String INFO_MISSION_TIME = "Mission-Time";
	/**
	 * Name of the Info : Criticity
	**/
	public static String INFO_CRITICITY = "Criticity";
	/**
	 * Name of the Info : Criticity Probability
	**/
	public static String INFO_CRITICITY_PROBA = "Criticity-Probability";
	/**
	 * Name of the Info : Criticity order of cut
	**/
	public static String INFO_CRITICITY_ORDER = "Criticity-OrderCuts";
	/**
	 * Name of the Info : Latent risk
	**/
	public static String INFO_CRITICITY_LSR_LATENT = "Criticity-LSR-Latent";
	/**
	 * Name of the Info : Evident risk
	**/
	public static String INFO_CRITICITY_LSR_EVIDENT = "Criticity-LSR-Evident";
	/**
	 * Name of the Info : Model MBSA
	**/
	public static String INFO_MODEL_MBSA = "ModelPathMBSA";
	/**
	 * Name of the Info : Initial Configuration MBSA
	**/
	public static String INFO_INITIAL_CONF_MBSA = "InitialConfMBSA";
	/**
	 * Name of the Info : Target MBSA
	**/
	public static String INFO_TARGET_MBSA = "TargetMBSA";
	/**
	 * Name of the Info : Latent Period probability
	**/
	public static String INFO_LATENT_PROBABILITY = "Latent-Probability";
	/**
	 * Name of the Info : Average flight duration
	**/
	public static String INFO_AVERAGE_FLIGHT_DURATION = "Average-Flight-Duration";
	/**
	 * Name of the Info : Type of tree
	**/
	public static String INFO_BIGTREE = "Tree-BigTree";
	/**
	 * Name of the Info : Read only state
	**/
	public static String INFO_READONLY = "ReadOnly";
	/**
	 * Name of the Info : Locked state
	**/
	public static String INFO_LOCKED = "Locked";
	/**
	 * Name of the Info : Access to writing
	**/
	public static String INFO_ACCESS_WRITE = "AccessWrite";
	/**
	 * Name of the Info : Freeze FT
	**/
	public static String INFO_FROZEN = "Frozen";
	
	 BooleanNode _rootNode = null;
	 List<BooleanNode> _leafList = new ArrayList<BooleanNode>();
	 List<BooleanNode> _gateList = new ArrayList<BooleanNode>();
	 Map<String, BooleanNode> _varMap = new HashMap<String, BooleanNode>();
	 Map<String, BooleanExpression> _paramMap = new LinkedHashMap<String, BooleanExpression>();
	 Map<String, Boolean> _dsfMap = new TreeMap<String, Boolean>(); // for order list.
	 Map<String, String> _infoMap = new HashMap<String, String>();
	 Map<Integer, BooleanAttrAvg> _attAvgMap = new TreeMap<Integer, BooleanAttrAvg>(); // for order list.
	 Map<Attr.Key, Set<String>> _attributes = new HashMap<Attr.Key, Set<String>>(); // values met for each attribute
	
	BooleanParser _parser;
	StringBuffer _warning = new StringBuffer(1024);
	
	public BooleanParser getParser() {
		if (_parser == null)
			_parser = new BooleanParser();
		return _parser;
	}
	
	public String getInfo(String key) {
		return _infoMap.get(key);
	}
	
	/**
	 * Returns null instead of an empty collection when no attr-avg element was read.
	 */
	public Collection<BooleanAttrAvg> getAttributeAverage() {
		return (_attAvgMap.size() == 0) ? null : _attAvgMap.values();
	}
	
	@Override
	public String toString() {
		
		StringBuffer sb = new StringBuffer();
		sb.append("BooleanStore[").append(_rootNode).append("] -> ");
		sb.append("{leaf=").append(_leafList.size());
		sb.append(",gate=").append(_gateList.size());
		sb.append(",param=").append(_paramMap.size());
		return sb.append("}").toString();
	}
	
	/**
	 * Li la FT au format XML.
	 * 
	 * @param input flux contenant la Boolean Tree format XML
	 */
	public void loadXML(InputStream input) throws IOException {
		
		class BooleanHandler extends DefaultHandler {
			
			// Balises possibles
			// <info> n:NomDeLInformation, v: ValeurDeLInformation.
			// <dsf> path:Nom du dossier, 'frb': vrai si le dossier est FRB
			// <attr-avg> id: 'unsigned int', 't': TypeAttribut, 'n': nom d'attribut, 'o': operator, 'd': donnée, 'c':choice
			// <evt> n:NomDeLEvenement, t:TypeNoeud.
			// <param> n: nom du parametre, v: Valeur du Parametre arithmétique
			// <fld> n:NomDuChamp, v: valeur du Champs
			// <attr> n: nom d'attribut, t: type d'attribut, v: valeur de l'attribut
			
			BooleanNode _currentVar; // référence la boolean courante
			Locator _locator;
			
			public Locator getLocator() {
				return _locator;
			}
			
			public void setDocumentLocator(Locator locator) {
				_locator = locator;
				super.setDocumentLocator(locator);
			}
			
			private String getValAttribute(Attributes attrs, String name, String entity) throws SAXException {
				int idx = attrs.getIndex(name);
				if (idx == -1)
					throw new SAXException("No attribute '" + name + "' for element '" + entity + "' !");
				return attrs.getValue(idx);
			}
			
			public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException {
				
				if (attrs == null)
					return;
				String eltName = "".equals(sName) ? qName : sName; // Not namespaceAware
				
				if (eltName.equals("info")) {
					
					String name = getValAttribute(attrs, "n", eltName);
					String value = getValAttribute(attrs, "v", eltName);
					_infoMap.put(name, value);
				} else if (eltName.equals("dsf")) {
					
					String path = getValAttribute(attrs, "path", eltName);
					String frb = getValAttribute(attrs, "frb", eltName);
					// Any frb value other than "true", in any letter case, is stored as false.
					_dsfMap.put(path, frb.equalsIgnoreCase("true"));
				} else if (eltName.equals("attr-avg")) {
					
					Attr.Key attrKey = null;
					int id = -1;
					try {
						id = Integer.parseInt(getValAttribute(attrs, "id", eltName));
					} catch (NumberFormatException nfe) {
						throw new SAXException(nfe);
					}
					
					try {
						String name = getValAttribute(attrs, "n", eltName);
						int type = Integer.parseInt(getValAttribute(attrs, "t", eltName));
						
						switch (type) {
						case 0:
							attrKey = new Attr.DefaultKey(AttrType.ALIAS, name);
							break;
						case 1:
							attrKey = new Attr.DefaultKey(AttrType.NUMBER, name);
							break;
						case 2:
							attrKey = new Attr.DefaultKey(AttrType.STRING, name);
							break;
						case 3:
							attrKey = new Attr.DefaultKey(AttrType.ENUM, name);
							break;
						default:
							//TODO NLS
							break;
						}
					} catch (NumberFormatException nfe) {
						throw new SAXException(nfe);
					}
					
					if (attrKey == null)
						throw new SAXException("Unknown attribute type ('t')");
					
					AttrCriterion attrCrit = null;
					// Alias attributes carry no operator or data, so 'o' and 'd' are required only
					// for the other types.
					if (attrKey.getType() != AttrType.ALIAS) {
						
						String attrOp = getValAttribute(attrs, "o", eltName);
						String attrData = getValAttribute(attrs, "d", eltName);
						
						// Enum valueOf throws IllegalArgumentException for an unknown name rather
						// than returning null; that exception ends up in the generic catch of
						// loadXML and is reported as a SAX parser error.
						AttrCriterion.Operator op = AttrCriterion.Operator.valueOf(attrOp);
						if (op == null)
							//TODO NLS
							throw new SAXException("Value of attribute 'o' unknown : " + attrOp + " !");
						attrCrit = new AttrCriterion(attrKey, op, attrData);
					} else
						attrCrit = new AttrCriterion(attrKey, null, null);
					
					BooleanAttrAvg.Choice choice = null;
					String attrChoice = getValAttribute(attrs, "c", eltName);
					// As with the operator, an unknown choice name throws from valueOf, so the
					// null test never fires.
					choice = BooleanAttrAvg.Choice.valueOf(attrChoice);
					if (choice == null)
						//TODO NLS
						throw new SAXException("Value of attribute 'c' unknown : " + attrChoice + " !");
					
					String parameter = null;
					int idxParam = attrs.getIndex("p");
					if (idxParam != -1)
						parameter = attrs.getValue(idxParam);
					
					// Entries are keyed by id in a TreeMap so getAttributeAverage returns them in
					// ascending id order; a repeated id replaces the earlier entry.
					_attAvgMap.put(id, new BooleanAttrAvg(attrCrit, choice, parameter));
				} else if (eltName.equals("evt")) {
					
					// On récupère le nom de la variable
					String name = getValAttribute(attrs, "n", eltName);
					int type = 0;
					try {
						type = Integer.parseInt(getValAttribute(attrs, "t", eltName));
					} catch (NumberFormatException nfe) {
						throw new SAXException(nfe);
					}
					
					// Node types run from 0 to 6; type 0 marks the root gate, and whether a node
					// is a leaf is left to BooleanNode.
					if ((type < 0) || (type > 6))
						throw new SAXException("Bad value for 't'");
					
					boolean ext = false;
					if (attrs.getIndex("ext") != -1)
						ext = "true".equals(attrs.getValue(attrs.getIndex("ext")));
					
					// On évite qu'il y est 2 variables qui portent le même nom
					BooleanNode var = _varMap.get(name); // getValue
					// Event names must be unique, because nodes are looked up by name in the
					// variable map.
					if (var != null) {
						throw new SAXException("Variable already define : " + name);
					}
					
					var = new BooleanNode(name, type, ext);
					
					if (var.isLeaf()) {
						var.setIndex(_leafList.size());
						_leafList.add(var);
					} else {
						// On ne supporte pas 2 noeuds racine dans la boolean
						if (type == 0) {
							// Only one root is accepted; a second type 0 event fails the whole
							// load, and endDocument fails when no root was seen.
							if (_rootNode != null)
								throw new SAXException("Root already define ; 2 root is not possible : " + _rootNode.getName()
										+ ", " + name);
							_rootNode = var;
						}
						var.setIndex(_gateList.size());
						_gateList.add(var);
					}
					_varMap.put(var.getName(), var);
					
					// Les attributs de la variable viennent juste après
					_currentVar = var;
				} else if (eltName.equals("fld")) {
					
					String name = getValAttribute(attrs, "n", eltName);
					String value = getValAttribute(attrs, "v", eltName);
					Attr.Key key = null;
					
					if ("equiv".equals(name)) {
						key = BooleanAttribute.KEY_EQUIV;
					} else if ("fmea".equals(name)) {
						key = BooleanAttribute.KEY_FMEA;
					} else if ("frb".equals(name)) {
						key = BooleanAttribute.KEY_FRB;
					} else if ("generic".equals(name)) {
						key = BooleanAttribute.KEY_GENERIC;
					} else if ("gsr".equals(name)) {
						key = BooleanAttribute.KEY_GSR;
					} else if ("inflight".equals(name)) {
						key = BooleanAttribute.KEY_INFLIGHT;
					} else if ("inspected".equals(name)) {
						key = BooleanAttribute.KEY_INSPECTED;
					} else if ("label".equals(name)) {
						key = BooleanAttribute.KEY_LABEL;
					} else if ("law".equals(name)) {
						key = BooleanAttribute.KEY_LAW;
					} else if ("state".equals(name)) {
						key = BooleanAttribute.KEY_STATE;
					} else {
						throw new SAXException("Unknown field name ('n'): " + name);
					}
					_currentVar.addAttribute(new BooleanAttribute(key, value));
				} else if (eltName.equals("attr")) {
					
					BooleanAttribute attribute = null;
					
					String name = getValAttribute(attrs, "n", eltName);
					String value = getValAttribute(attrs, "v", eltName);
					
					try {
						int type = Integer.parseInt(getValAttribute(attrs, "t", eltName));
						
						switch (type) {
						case 0:
							attribute = new BooleanAttribute(AttrType.ALIAS, name, value);
							break;
						case 1:
							attribute = new BooleanAttribute(AttrType.NUMBER, name, value);
							break;
						case 2:
							attribute = new BooleanAttribute(AttrType.STRING, name, value);
							break;
						case 3:
							attribute = new BooleanAttribute(AttrType.ENUM, name, value);
							break;
						default:
							//TODO NLS
							break;
						}
					} catch (NumberFormatException nfe) {
						throw new SAXException(nfe);
					}
					
					if (attribute == null)
						throw new SAXException("Unknown attribute type ('t')");
					
					// Records every distinct value met for each attribute key, kept in sorted
					// order by the TreeSet.
					Set<String> values = _attributes.get(attribute.getKey());
					if (values == null) {
						values = new TreeSet<String>();
						_attributes.put(attribute.getKey(), values);
					}
					values.add(value);
					
					_currentVar.addAttribute(attribute);
				} else if (eltName.equals("param")) {
					
					String name = getValAttribute(attrs, "n", eltName);
					String value = getValAttribute(attrs, "v", eltName);
					
					// On ne supporte pas les paramètres de même nom.
					// On évite qu'il y est 2 paramètres qui portent le même nom
					BooleanExpression param = _paramMap.get(name); // getValue
					if (param != null) {
						throw new SAXException("Parameter already define : " + name);
					}
					
					// On construit l'expression du paramètre
					param = BooleanExpression.createNamedParameter(name, value);
					_paramMap.put(name, param);
				}
			}
			
			public void endDocument() throws SAXException {
				
				// On controle que la racine existe
				if (_rootNode == null)
					throw new SAXException("No root define");
				super.endDocument();
			}
			
			public void endElement(String uri, String sName, String qName) throws SAXException {
				
				// Not namespaceAware
				String eltName = "".equals(sName) ? qName : sName;
				
				if (eltName.equals("evt")) {
					_currentVar = null;
				}
			}
		}
		
		// Appel de la factory et de notre handler
		// Pure SAX
		BooleanHandler handler = null;
		try {
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			// No external entities are resolved
			fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			handler = new BooleanHandler();
			SAXParser parseur = fabrique.newSAXParser();
			parseur.parse(input, handler);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			StringBuffer sb = new StringBuffer();
			sb.append("SAX Parser Exception ");
			if (handler != null) {
				
				Locator loc = handler.getLocator();
				if (loc != null) {
					sb.append("in [line = ");
					sb.append(loc.getLineNumber());
					sb.append("] [col = ");
					sb.append(loc.getColumnNumber());
					sb.append("]");
				}
			}
			
			sb.append("\n");
			sb.append(e.getMessage());
			throw new IOException(sb.toString(), e);
		}
		
		// We check some information about parameter
		StringBuffer errorBuffer = new StringBuffer();
		// Failures are collected rather than thrown at once, so a single IOException lists every
		// parameter and leaf that could not be converted.
		for (Map.Entry<String, BooleanExpression> entry : _paramMap.entrySet()) {
			if (entry.getValue().convert(this) == false)
				errorBuffer.append("Parameter : ").append(entry.getKey()).append("\n");
		}
		
		// We sort leaves with name.
		Collections.sort(_leafList, new Comparator<BooleanNode>() {
			
			@Override
			public int compare(BooleanNode o1, BooleanNode o2) {
				
				String str1 = o1._name;
				// Names wrapped in a leading quote or backquote and a trailing single quote sort
				// by their inner text, so "'B'" sorts as "B"; a name must be longer than two
				// characters to be unwrapped.
				if (str1.length() > 2 && "'`".contains(str1.substring(0, 1)) && str1.charAt(str1.length() - 1) == '\'')
					str1 = str1.substring(1, str1.length() - 1);
				String str2 = o2._name;
				if (str2.length() > 2 && "'`".contains(str2.substring(0, 1)) && str2.charAt(str2.length() - 1) == '\'')
					str2 = str2.substring(1, str2.length() - 1);
				
				return str1.compareTo(str2);
			}
		});
		
        // Leaf indexes set during parsing follow document order; after sorting they are reassigned
        // so that each leaf's index again matches its position in the leaf list.
        int idx = 0;
		for (BooleanNode leaf : _leafList) {
			
			leaf.setIndex(idx++);
			// Leaves are converted only after every parameter has been read, so a leaf can refer
			// to a parameter declared later in the document.
			if (leaf.convert(this) == false)
				errorBuffer.append("Variable : ").append(leaf.getName()).append("\n");
		}
		
		if (errorBuffer.length() > 0)
			throw new IOException("Error during convert information : \n" + errorBuffer.toString());
	}
	
	public BooleanExpression getNamedParameter(String name) {
		return _paramMap.get(name);
	}
	
	public boolean oneOrMoreLeavesWithoutProbability() {
		
		// An empty tree counts as missing probabilities, so it returns true.
		if (_leafList.isEmpty())
			return true;
		
		for (BooleanNode leaf : _leafList)
			if (leaf.withoutProbability())
				return true;
		return false;
	}
	
	public void computeLeavesProbability(double missionTime, ProbabilityControl probaCtrl) {
		
		for (BooleanNode leaf : _leafList) {
			leaf.computeProbability(missionTime, probaCtrl);
		}
	}
	
	public void writeProbabilities(Appendable output) throws IOException {
		
		for (BooleanNode leaf : _leafList) {
			leaf.writeProbability(output);
		}
	}
	
	public void prepareComputeAverageRisk(TypeProbability typePr, double missionTime, ProbabilityControl ctrl) {
		
		// Does nothing unless the probability type is an average one.
		if (!typePr.isAverageProbability())
			return;
		
		for (BooleanNode leaf : _leafList) {
			// ARP3 passes no attribute averages to the leaves; the other average probability types
			// pass those read from the file, which may also be null.
			leaf.prepareComputeAverageRisk((typePr == TypeProbability.ARP3) ? null : getAttributeAverage(), this, missionTime,
					ctrl);
		}
	}
	
	public void addWarning(String warning) {
		
		// Keeps each warning on its own line: a newline is added only if the text so far does not
		// already end in one.
		if (_warning.length() > 0) {
			char car = _warning.charAt(_warning.length() - 1);
			if (car != '\n' && car != '\r')
				_warning.append("\n");
		}
		_warning.append(warning);
	}
	
	public String getWarning() {
		return _warning.toString();
	}
	
	// Iterator Methods
	
	public BooleanNode getRoot() {
		return _rootNode;
	}
	
	public BooleanNode getNode(String name) {
		return _varMap.get(name);
	}
	
	public Iterator<BooleanNode> iterate() {
		return _varMap.values().iterator();
	}
	
	// List Methods
	
	public int getNbrGates() {
		return _gateList.size();
	}
	
	public BooleanNode getGate(int idx) {
		return _gateList.get(idx);
	}
	
	public int getNbrLeaves() {
		return _leafList.size();
	}
	
	public BooleanNode getLeaf(int idx) {
		return _leafList.get(idx);
	}
	
	public Map<Attr.Key, Set<String>> getAttributes() {
		return _attributes;
	}
	
	public Map<String, Boolean> getDsfs() {
		return _dsfMap;
	}
	
	public double getDefaultMissionTime() {
		
		// Returns NaN when the info is missing, is not a number, or is negative; zero is accepted.
		double duration = Double.NaN;
		String info = getInfo(BooleanStore.INFO_MISSION_TIME);
		if (info != null) {
			
			try {
				duration = Double.parseDouble(info);
				if (duration < 0.0) {
					duration = Double.NaN;
					//TODO NLS
					_LOG.warning("Mission Time must not be negative");
				}
			} catch (NumberFormatException nfe) {
				//TODO NLS
				_LOG.warning("Mission Time must be a number");
			}
		}
		return duration;
	}
	
	public double getAverageFlightDuration() {
		
		// Same rules as the mission time: NaN for missing, non-numeric or negative values.
		double duration = Double.NaN;
		String info = getInfo(BooleanStore.INFO_AVERAGE_FLIGHT_DURATION);
		if (info != null) {
			
			try {
				duration = Double.parseDouble(info);
				if (duration < 0.0) {
					duration = Double.NaN;
					//TODO NLS
					_LOG.warning("Average Flight Duration must not be negative");
				}
			} catch (NumberFormatException nfe) {
				//TODO NLS
				_LOG.warning("Average Flight Duration must be a number");
			}
		}
		return duration;
	}
	
	public interface ProbabilityControl {
		public void appendMissingProbability(BooleanNode node);
		public void appendErrorProbability(BooleanNode node);
		public void appendLesserPeriodicity(BooleanNode node);
		public void appendGreaterExposition(BooleanNode node);
		
		public void appendAvgNoAttribute(BooleanNode node);
		public void appendAvgNoMatrix(BooleanNode node);
		public void appendAvgDefInspected(BooleanNode node);
		public void appendAvgNoInspected(BooleanNode node);
		public void appendAvgBadParameter(BooleanNode node);
	}
}
