package com.ralrolin.cecilia.io.trees.arborarb;

import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.ParamValue;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.lib.util.io.BasicLexer;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Cette class effectue la conversion d'un arbre de fautes au format ARBOR vers un arbre de fautes interne.
 */
public class FormatArbConvert {
    
    /**
     * Instance du cecFactory utilisée pour la conversion 
     */
    CECFactory _cecFactory;
    
    /**
     * Gestionnaire des logs utilisé lors de l'import 
     */
    DBLogs.DBLogsManager _logMng;
    
    /**
     * Dictionnaire de conversion des nom en variable
     */
    Map<String, FTVariable> _mapDictionary;
    
    /**
     * identification de la version du format ARB
     */
    String _arborID;
    
    /**
     * Version du format ARB 
     */
    int _arborVersion;
    
    /**
     * Nom de la phase 
     */
    String _phaseName;
    
    /**
     * Durée de la phase en heures 
     */
    double _phaseTime = 1.0d;
    
    /**
     * Nom de l'arbre
     */
    String _treeName;
    
    /**
     * Nom du projet 
     */
    String _treeProject;
    
    /**
     * Nom du système 
     */
    String _treeSystem;
    
    /**
     * Constructeur standard avec le référentiel
     * @param cecFactory le référentiel
     * @param logMng le gestionnaire des logs utilisé pour retourner d'éventuel warning ou erreur
     */
    public FormatArbConvert(CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
        _cecFactory = cecFactory;
        _logMng = logMng;

        _mapDictionary = new LinkedHashMap<>();
    }

    /**
     * Methode pour lancer la lecture de l'arbre
     * @param reader le flux de caractère
     * @return true si la lecture et conversion c'est bien passé
     */
    public boolean read(Reader reader) {

        BasicLexer lex = new BasicLexer(reader);

        // The header, then every node, is parsed from the same lexer. A false result leaves the
        // lexer positioned where parsing stopped, and the error context below is built from that
        // position.
        boolean result = read(lex);
        if (! result) {

            // The line is captured before stepping back, so the logged number is the one where
            // parsing stopped.
            int line = lex.getLine();

            StringBuilder sb = new StringBuilder(256);
            // The lexer steps back 32 characters and reads them forward again, then reads 32 more.
            // The log shows the text on both sides of the failure point, separated by "<.>".
            for (int i=0; i<32; i++) {
                lex.ungetChar();
            }
            sb.append("[");
            for (int i=0; i<32; i++) {
                sb.append(lex.readChar());
            }
            
            sb.append("]<.>[");
            for (int i=0; i<32; i++) {
                sb.append(lex.readChar());
            }
            sb.append("]");
            
            _logMng.addLog(DBLogs.DBLevel.ERROR, "["+line+"] Syntax error at: " + sb.toString());

        } else {
            // Vérification d'existence de la ToP Event pour définir le root
            FTVariable ftVar = _mapDictionary.get(_treeName);
            if (ftVar == null) {
                _logMng.addLog(DBLogs.DBLevel.WARNING, "Top Event not found: "+_treeName);
            } else {
                // The node whose identifier equals the header "nom" value becomes the tree root. A
                // missing one is only a warning, but it still makes read return false below.
                ftVar.setRoot(true);
            }
        }
        
        // Success needs both a clean parse and no WARNING in the log manager. Warnings logged
        // before this call also count.
        return result && (! _logMng.withLogs(DBLogs.DBLevel.WARNING));
    }
    
    /**
     * Extraction du nom de l'arbre (Top Event)
     * @return le nom de l'arbre racine
     */
    public String getNameTree() {
        return _treeName;
    }

    /**
     * Extraction of System name
     * @return le nom du système
     */
    public String getNameSystem() {
        return _treeSystem;
    }
    
    /**
     * Extraction of Project name
     * @return le nom du projet
     */
    public String getNameProject() {
        return _treeProject;
    }

    /**
     * Extraction of Mission time needed
     * @return la durée de mission en secondes
     */
    public double getMissionTime() {
        // Conversion heure=>seconde
        return _phaseTime * 3600.d;
    }


    /**
     * Extraction of all defined variables
     * @return les variables définies
     */
    public Collection<FTVariable> getVariables() {
        // The values come back in insertion order, because the dictionary is a LinkedHashMap. That
        // order includes generated AUTO_NOT_ variables.
        return _mapDictionary.values();
    }

    /**
     * Lecture d'une chaine de caractère entouré de guillemets
     * @param lex
     * @return la chaine ou null en cas d'erreur
     */
	private String readNextString(BasicLexer lex) {
		char car = lex.readNextChar();
		StringBuilder result = new StringBuilder(64);

		if (car != '\"') {
			// Reaching the end of stream ('\0') before the closing quote also gives null.
			return null;
		}
		
		do {
			car = lex.readChar();
			if (car == '\0') {
				return null;
			}
			
			// A doubled quote inside the string adds one literal quote. For example, "a""b" gives
			// a"b. Resetting car to a space keeps the loop going.
			if (car == '\"') {
				
				car = lex.readChar();
				if (car == '\"') {
					// Gestion du cas "Blabla "" dadf"
					result.append(car);
					car = ' ';
				} else {
					// A single quote ends the string. The character after it is pushed back for
					// the next reader.
					lex.ungetChar();
					car = '\"';
				}
			} else {
				result.append(car);
			}
			
		} while (car != '\"');
		
		return result.toString();
	}

    /**
     * Lecture d'un identifiant en majuscule sans caractère particulier (sauf _, - et +)
     * @param lex
     * @return l'identifant ou null en cas d'erreur
     */
    private String readNextIdentify(BasicLexer lex) {
		char car = lex.readNextChar();
		StringBuilder result = new StringBuilder(64);

		// Lecture d'un identifiant qui peut être quelconque entouré de |
		if (car == '|') {
			// The delimiters are kept in the returned text. "|" followed by end of stream gives a
			// length below 2 and so null. "||" gives an empty string, not null.
			result.append(car);
			do {
				car = lex.readChar();
				result.append(car);
			} while ((car != '|') && (car != '\0'));
			
			if (result.length() < 2) {
				return null;
			}
			
			if (result.length() == 2) {
				return "";
			}
			
			return result.toString();
		} else	{	

			// Les caractères _, - et + ne sont acceptés qu'après le premier caractère
			boolean first = false;
			// The first character must be an uppercase letter or a digit. Lowercase stops the
			// identifier, so "ab" gives null and "A_1" is accepted.
			while (((car >= 'A') && (car <= 'Z')) || ((car >= '0') && (car <= '9')) || (first && ((car == '_') || (car == '-') || (car == '+')))) {
				first = true;
				result.append(car);
				car = lex.readChar();
			}
	
			// The character that ended the identifier is pushed back for the next reader.
			lex.ungetChar();
	
			if (result.length() == 0) {
				return null;
			}
		}
		
		return result.toString();
    }

	/**
	 * Avance dans le flux jusqu'à la fin de la clé
	 * @param lex
	 * @param key la clé recherchée
	 * @return true si la clé a été trouvée avant la fin du flux
	 */
	private boolean readUntil(BasicLexer lex, String key) {
		
		int posKey = 0, lenKey = key.length();
		// Matching walks the key character by character from the first key character. On a
		// mismatch after a partial match, the position restarts at zero and the same character is
		// compared again. The caller gets true as soon as the last key character is compared
		// equal, leaving the stream just after it.
		char carKey = key.charAt(posKey);
		char car = lex.readChar();
		while (car != '\0') {
			
			if (carKey == car) {
				posKey++;
				if (posKey == lenKey) {
					return true;
				}
				
				carKey = key.charAt(posKey);
				
			} else if (posKey != 0) {
				// The position goes back to zero and the current character is compared again with
				// the first key character. With a one-character key such as ")" this branch is
				// never reached.
				posKey = 0;
				carKey = key.charAt(posKey);
				continue;
			}
			
			car = lex.readChar();
		}
		
		return false;
	}
	

	private static final String BEGIN_NODE = "#:tclass:trait-event:#";

    /**
     * Lecture d'un noeud d'un arbre
     * @param lex
     * @return true si le noeud a été lu correctement
     */
    private boolean readNode(BasicLexer lex) {
        
        char nextCar = lex.readNextChar();
        // End of stream here counts as success, so trailing whitespace after the last node is
        // accepted.
        if (nextCar == 0) {
        	return true;
        }
        
        // Remise du caractère lu
        lex.ungetChar();
        // Lecture jusqu'au debut du bloc
        if (! readUntil(lex, BEGIN_NODE)) {
			return false;
		}
        // '['
        if (lex.readNextChar() != '[') {
            return false;
        }
        // Identifiant unique du noeud
        String name = readNextIdentify(lex);
        if (name == null) {
        	return false;
        }
        // Label de la variable
        String comment = readNextString(lex);
        if (comment == null) {
        	return false;
        }
        // 3. Liste des identitfications EQ (normalement vide)
        if (lex.readNextChar() != '(') {
            return false;
        }
        // Identifiers inside this first list are read and discarded. A non-identifier character
        // here makes readNextIdentify return null, and the node then fails.
        while ((nextCar = lex.readNextChar()) != ')') {
        	if (nextCar == 0) {
        		return false;
        	}
        	
        	// Remise du caractère lu
        	lex.ungetChar();
        	
       		if (readNextIdentify(lex) == null) {
       			return false;
       		}
        }
        
        String op;
        // 4. Si ce n'est pas un noeud : opérateur logique ou nil
        FTDefinition.Type type = null;
        nextCar = lex.readNextChar();
        // An empty "()" marks a leaf, and type stays null. Otherwise a lowercase operator word
        // must follow. An unknown word makes the node fail.
        if (nextCar == '(') { // c'est un noeud feuille, mais la valeur numérique peut être absente
        	if (lex.readNextChar() != ')') {
        		return false;
        	}
        } else {
        	if (nextCar < 'a' || nextCar > 'z') {
        		return false;
        	}
        	
        	lex.ungetChar();
        	// Opérateur déclaré
        	op = lex.readNextIdentify(false);
        	if ("ou".equals(op)) {
        		type = FTDefinition.Type.OR;
        	} else if ("et".equals(op)) {
        		type = FTDefinition.Type.AND;
        	} else if ("non".equals(op)) {
        		type = FTDefinition.Type.NOT;
        	} else if ("non-et".equals(op)) {
        		type = FTDefinition.Type.NAND;
        	} else if ("non-ou".equals(op)) {
        		type = FTDefinition.Type.NOR;
        	} else if ("different".equals(op)) {
        		type = FTDefinition.Type.XOR;
        	} else if ("egal".equals(op)) {
        		type = FTDefinition.Type.NXOR;
        	}
        	
        	if (type == null) {
        		return false;
        	}
        }
        	
        List<String> args = new ArrayList<>();
        List<Boolean> negs = new ArrayList<>();
        
        // 5 Liste des noeuds fils ou paramètre, tel: (-n1 n2 -n3)
        if (lex.readNextChar() != '(') {
            return false;
        }
        while ((nextCar = lex.readNextChar()) != ')') {
        	if (nextCar == 0) {
        		return false;
        	}
        	
        	// A leading '-' negates that child. It produces an extra NOT variable when the tree is
        	// built.
        	if (nextCar == '-') {
        		negs.add(Boolean.valueOf(true));
        	} else {
        		lex.ungetChar();
        		negs.add(Boolean.valueOf(false));
        	}

        	String arg = readNextIdentify(lex);
            if (arg == null) {
            	return false;
            }
            
            args.add(arg);
        }
        
        // 6. Valeur numérique
        double value = Double.NaN;
        nextCar = lex.readNextChar();
        if (nextCar == '(') { // la valeur numérique peut être absente
        	if (lex.readNextChar() != ')') {
          		return false;
        	}
        } else {
        	lex.ungetChar();
        	// A number here becomes the occurrence rate of a leaf. Gates parse it but do not use
        	// it.
        	value = lex.readNextNumber();
        	if (Double.isNaN(value)) {
        		return false;
        	}
        }

        // 7. Valeur numérique ignorée
        nextCar = lex.readNextChar();
        if (nextCar == '(') { // la valeur numérique peut être absente
        	if (lex.readNextChar() != ')') {
          		return false;
        	}
        } else {
        	lex.ungetChar();
        	if (Double.isNaN(lex.readNextNumber())) {
        		return false;
        	}
        }
        
    	// 8. Bloc ignoré
        if (lex.readNextChar() != '(') {
            return false;
        }
        if (! readUntil(lex, ")")) {
			return false;
		}
        
        // 9. Bloc ignoré
        if (lex.readNextChar() != '(') {
            return false;
        }
        if (! readUntil(lex, ")")) {
			return false;
		}
        
    	// 10. Periodicity 
    	double periodicity = Double.NaN;
        if (lex.readNextChar() != '(') {
            return false;
        }
        if (lex.readNextChar() != ')') {
            lex.ungetChar();

            periodicity = lex.readNextNumber();
        	if (Double.isNaN(periodicity)) {
        		return false;
        	}
            
            // Lecture jusqu'à la fin du bloc
            if (! readUntil(lex, ")")) {
    			return false;
    		}
        }

        
    	// 11. Exposition 
    	double exposition = Double.NaN;
        if (lex.readNextChar() != '(') {
            return false;
        }
        if (lex.readNextChar() != ')') {
            lex.ungetChar();

            exposition = lex.readNextNumber();
        	if (Double.isNaN(exposition)) {
        		return false;
        	}
            
            // Lecture jusqu'à la fin du bloc
            if (! readUntil(lex, ")")) {
    			return false;
    		}
        }
        
    	// 12. Bloc ignoré
        if (lex.readNextChar() != '(') {
            return false;
        }
        if (! readUntil(lex, ")")) {
			return false;
		}
        
		// Only ARBOR1.15 adds blocks 13 and 14. Unknown identifiers are parsed as version 14.
		if (_arborVersion > 14) {
			// 13. Bloc ignoré
			if (lex.readNextChar() != '(') {
				return false;
			}
			if (!readUntil(lex, ")")) {
				return false;
			}

			// 14. Bloc ignoré
			if (lex.readNextChar() != '(') {
				return false;
			}
			if (!readUntil(lex, ")")) {
				return false;
			}
		}
		
        if (lex.readNextChar() != ']') 
            return false;
		// A gate needs at least one child and must have no periodicity or exposition. A leaf must
		// have an empty child list.
		if (type != null) {
			if (args.size() == 0) {
				return false;
			}
    		if (negs.size() != args.size()) {
    			return false;
    		} 
			if (! Double.isNaN(periodicity)) {
				return false;
			}
			if (! Double.isNaN(exposition)) {
				return false;
			}
		} else {
			if (args.size() != 0) {
				return false;
			} 
		}
        
        // Children may be referenced before their own node is read. findOrCreateVariable makes one
        // shared variable that a later node definition then fills in.
        FTVariable ftVar = findOrCreateVariable(name);
        
        ftVar.setLabel(comment);
        
        if (type != null) {
        	// Construction des fils
        	List<FTVariable> children = new ArrayList<>();
        	int nbrArgs = args.size();
        	for (int i=0; i<nbrArgs; i++) {
        		FTVariable ftChild = findOrCreateVariable(args.get(i));
        		if (negs.get(i).booleanValue()) {
        			// Generation d'une variable intermédiaire pour le NOT
        			FTVariable ftNeg = findOrCreateVariable(getGeneratedName());
        			ftNeg.setDefinition(new FTDefinition(FTDefinition.Type.NOT, ftChild));
        			
        			// Variable réelle du noeud
        			ftChild = ftNeg;
        		}
        		
        		children.add(ftChild);
        	}
        	
        	ftVar.setDefinition(new FTDefinition(type, children));
        } else {
        	FTEvent ftEvent = new FTEvent();
        	
        	// Définition d'occurence
        	if (! Double.isNaN(value)) {
            	// The law is created with index 0, and its first parameter is set to the node
            	// value as a RATE.
            	Law law = _cecFactory.getLawManager().createLaw(0);
            	law.setParamAt(0, new ParamValue(TypeParam.RATE, value));
            	ftEvent.setOccurrence(law);
        	}
        	
    		// Définition d'inspection
        	if (! Double.isNaN(periodicity)) {
        		ftEvent.setInspected(new ParamValue(TypeParam.DELAY, periodicity));
        	} else if (! Double.isNaN(exposition)) {
        		ftEvent.setInflightTested(new ParamValue(TypeParam.DELAY, exposition));
        	}
        	
    		ftVar.setEvent(ftEvent);
        }
    	
        return true;
    }

    // Compteur utilisé pour trouver des noms uniques 
	private long _autoGenName = 0L;
    private String getGeneratedName() {

        String name = null;
    	// The counter keeps rising across calls, so each name is tried at most once. It skips
    	// names already in the dictionary, such as an input node named AUTO_NOT_0.
    	while (_autoGenName < Long.MAX_VALUE) {
    		name = "AUTO_NOT_"+(_autoGenName++);
    		if (_mapDictionary.get(name) == null) {
    			break;
    		}
    	}
    	return name;
    }
    
    /**
     * Recherche si un nom est défini comme variable sai non, et cette méthode la créée dans ce cas
     * @param name le nom à rechercher
     * @return la variable ou une nouvelle
     */
   private FTVariable findOrCreateVariable(String name) {
	   FTVariable ftVar = _mapDictionary.get(name);
	   if (ftVar == null) {
           // Each name maps to exactly one variable, so repeated references share the same object.
           ftVar = new FTVariable().setName(name);
           _mapDictionary.put(name, ftVar);
	   }
	   return ftVar;
   }
    
	/**
	 * Methode pour lire l'entête de l'arbre ARB 
	 * @param lex le lexic
	 * @return true si l'entête a été lue correctement
	 */
    private boolean readHeader(BasicLexer lex) {

        // Phase générale
    	if (lex.readNextChar() != '(') {
            return false;
        }
    	
        // Exactly six parenthesised entries are read. Unknown keys are accepted, and so is an
        // entry closed directly by ')' with no value. Only the keys listed in the switch are
        // stored.
        for (int nbrRead = 0; nbrRead < 6; nbrRead++) {
            if (lex.readNextChar() != '(') {
                return false;
            }
            
            String key = lex.readNextIdentify(false);
            if (key == null) {
                return false;
            }
            
            char car = lex.readNextChar();
            if (car == '.') {
            
                switch (key) {
                    case "phase-vol":
                        _phaseName = readNextString(lex);
                        if (_phaseName == null) {
                            return false;
                        }
                        break;
                
                    case "duree-phase":
                        _phaseTime = lex.readNextNumber();
                        if (Double.isNaN(_phaseTime)) {
                            return false;
                        }
                        break;
                    
                    case "coef":
                        if (Double.isNaN(lex.readNextNumber())) {
                            return false;
                        }
                        break;
                    
                    case "nom":
                        _treeName = readNextIdentify(lex);
                        if (_treeName == null) {
                            return false;
                        }
                        break;
                    
                    case "projet":
                        _treeProject = readNextIdentify(lex);
                        if (_treeProject == null) {
                            return false;
                        }
                        break;
                    
                    case "systeme":
                        _treeSystem = readNextIdentify(lex);
                        if (_treeSystem == null) {
                            return false;
                        }
                        break;
                }
                
                if (lex.readNextChar() != ')') {
                    return false;
                }
            } else if (car != ')') {
                return false;                
            }
        }
        
        // After the six header entries, two non-empty lines are consumed without being used.
        if (lex.readLine().length() == 0) {
        	return false;
        }
        
        if (lex.readLine().length() == 0) {
        	return false;
        }

        return true;
    }
    
    private boolean read(BasicLexer lex) {
		
        // An empty or missing version string fails at once, before the header is read.
        _arborID = lex.readNextString();
        if ((_arborID == null) || (_arborID.length() == 0)) {
        	return false;
        }
        
        switch (_arborID) {
        case "ARBOR1.14":
        		_arborVersion = 14;
        		break;
        	
        case "ARBOR1.15":
        		_arborVersion = 15;
			break;
        
        default:
    		Logger.getLogger(FormatArbConvert.class.getName()).info("Version \"" + _arborID + "\" inconnu (considere comme une version ARBOR1.14)");
    		_arborVersion = 14;
			break;
        }
                
        if (! readHeader(lex)) {
            return false;
        }

        char nextCar = lex.readNextChar();
        while (nextCar != 0) {
        	lex.ungetChar();
        	if (! readNode(lex)) {
        		return false;
        	}
        	
        	nextCar = lex.readNextChar();
        }
        
        return true;
    }
}
