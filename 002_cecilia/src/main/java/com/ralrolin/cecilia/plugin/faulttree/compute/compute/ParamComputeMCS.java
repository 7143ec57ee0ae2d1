package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.swing.other.PartialCheckBox;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.lib.util.io.XMLWriter;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanNode;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.ParamCompute.TypeImportanceFactor;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Informations de paramètrage du calcul pour les calculs sur les MCS.
 */
public class ParamComputeMCS extends ParamComputeAbstract {

    private static Logger _LOG = Logger.getLogger(ParamComputeMCS.class.getPackage().getName());

    /**
     * Arbre de grande taille ? (désactive le calcul de probabilité sur les portes dans le panel)
     */
    boolean _isBigTree = false;

    /** <code>true</code> si l'arbre est de grande taille */
    public void setBigTree(boolean value) {
        // Only passed to the panel (copyToCtrl); it is not part of equals, copy or the XML.
        _isBigTree = value;
    }

    /**
     * Three states: null shows as a partial checkbox in the panel; generateComputeScript and
     * saveToXML unbox it and expect it not to be null.
     */
    Boolean _computePrForGate = false;

    /** Calcul la probabilité sur toutes les portes ? */
    public Boolean getComputePrForGate() {
        return _computePrForGate;
    }

    /** Calcul la probabilité sur toutes les portes (ou juste la racine) ? */
    public void setComputePrForGate(Boolean  value) {
        _computePrForGate = value;
    }

    /** Facteurs d'importance. */
    Map<TypeImportanceFactor,Boolean> _importanceFactors = new HashMap<TypeImportanceFactor,Boolean>();

    /**
     * Not read anywhere in this class.
     */
    boolean _withImportanceFactor = true;

    /** Carte des facteurs d'importance. */
    public Map<TypeImportanceFactor,Boolean> getImportanceFactors() {
        return _importanceFactors;
    }

    /** Remplace la carte des facteurs d'importance. */
    public void setImportanceFactors(Map<TypeImportanceFactor,Boolean> map) {
        _importanceFactors = map;
    }

    String _criticity = "";

    /** Seuil de classification des MCS */
    public void setCriticity(String value) {
        _criticity = value;
    }

    /** Seuil de classification des MCS */
    public String getCriticity() {
        return _criticity;
    }

    /**
     * Résumé textuellement les paramètres (sur plusieurs lignes).
     * @return Le résumé des paramètres
     */
    public String getAbstract() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.getAbstract());
        // The per-gate probability only applies to the BDD probability type.
        if ((_prType == TypeProbability.BDD) && Boolean.TRUE.equals(_computePrForGate)) {
            sb.append(ResCompute.getString("DLG_PARAM_GATE")).append("\n");
        }
        if (_importanceFactors.size() > 0) {
            boolean ifHeader = false;
            for (Map.Entry<TypeImportanceFactor,Boolean> eIF : _importanceFactors.entrySet()) {
                // Only factors mapped to true are listed; a map holding only false entries writes
                // no header.
                if (! eIF.getValue())
                    continue;
                if (! ifHeader) {
                    ifHeader = true;
                    sb.append(ResCompute.getString("DLG_PARAM_IF")).append(" : ");
                }
                else
                    sb.append(", ");
                sb.append(eIF.getKey().toString());
            }
            if (ifHeader)
                sb.append("\n");
        }
        return sb.toString();
    }

    /** Description très sommaire des paramètres (en une ligne) */
    public String getShortAbstract() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.getShortAbstract());
        if ((_prType == TypeProbability.BDD) && Boolean.TRUE.equals(_computePrForGate)) {
            sb.append(" G");
        }
        if (_importanceFactors.size() > 0) {
            boolean ifHeader = false;
            for (Map.Entry<TypeImportanceFactor,Boolean> eIF : _importanceFactors.entrySet()) {
                if (! eIF.getValue())
                    continue;
                if (! ifHeader) {
                    ifHeader = true;
                    sb.append(" IF");
                }
                // Factor initials are appended right after " IF" with no separator.
                sb.append(eIF.getKey().getInitial());
            }
        }
        if (! _criticity.isEmpty()) {
            sb.append(" C!").append(_criticity);
        }
        return sb.toString();
    }
    
    /**
     * Compare l'égalité des attribut entre cet objet et l'objet passé en paramètre.
     *
     * @param obj Objet à tester  
     * @return<UL> 
     * 	<LI><code>false</code> si les 2 objets sont différents. 
     * 	<LI><code>true</code> si les 2 objets sont identiques. 
     * 	</UL>
     */
    public boolean equals(Object obj) {
        // The parent comparison comes first; it also decides about null and objects of another
        // type.
        if (! super.equals(obj))
            return false;
        if (obj == this)
            return true;
        if (!(obj instanceof ParamComputeMCS))
            return false;
        ParamComputeMCS other = (ParamComputeMCS) obj;
        // Compares Boolean references: the Boolean.TRUE/FALSE constants match, but two separately
        // created Boolean objects of the same value would not.
        if (_computePrForGate != other._computePrForGate)
            return false;
        // _criticity is not compared here, nor in hashCode.
        if (_importanceFactors.size() != other._importanceFactors.size())
            return false;
        for (Map.Entry<TypeImportanceFactor,Boolean> eIF : _importanceFactors.entrySet()) {
            Boolean otherIF = other._importanceFactors.get(eIF.getKey());
            if ((otherIF == null) || (!otherIF.equals(eIF.getValue())))
                return false;
        }
        return true;
    }

    public int hashCode() {
        int hashCode = super.hashCode();
        // A null flag hashes like false.
        hashCode = 19 * hashCode + ((_computePrForGate != null) && _computePrForGate ? 1 : 0);
        hashCode = 23 * hashCode + _importanceFactors.hashCode();
        return hashCode;
    }

    /**
     * Copie les attributs de l'objet source dans l'objet courant
     *
     * @param src Objet source à copier
     */
    public void copy(ParamComputeMCS src) {
        super.copy(src);
        _computePrForGate = src._computePrForGate;
        // Entries are copied into the existing map, so the source map is never shared.
        _importanceFactors.clear();
        for (Map.Entry<TypeImportanceFactor,Boolean> eIF : src._importanceFactors.entrySet())
            _importanceFactors.put(eIF.getKey(), eIF.getValue());
        _criticity = src._criticity;
    }


    public ParamComputeMCS() {}
    public ParamComputeMCS(ParamComputeAbstract parameters) {
        this();
        // Calls copy(ParamComputeMCS) only if overloading selects it; with a ParamComputeAbstract
        // argument the parent's copy is the one called.
        copy(parameters);
    }


    /** Clé d'élément XML pour les paramètres du calcul des MCS */
    protected static final String XML_ELT_PARAMS_MCS = "MCS";
    /** Propriété système : calcul des probabilités des portes par un calcul tronqué propre à chaque porte */
    private static final String PROP_MCSCOMPUTE_TRUNCATED = "cecilia.ft.engine.ComputePrProcessTruncated";

    /**
     * Sauvegarde les paramètres de calcul dans le string buffer (format XML).
     *
     * @param output Buffer dans lequel écrire
     * @param indent Indentation (peut être vide)
     * @param appendAttributes Attributs supplémentaires de l'élément "pr" (peut être null)
     * @throws IOException en cas d'erreur d'écriture
     */
    public void saveToXML(Appendable output, String indent, String appendAttributes) throws IOException {
        // Paramètres de calcul
        output.append(indent).append("<ftc.parameters type='").append(XML_ELT_PARAMS_MCS).append("'>\n");

        // Configuration mémoire
        output.append(indent).append("  <memory");
        // Only the memory setting is written under memory.
        output.append(" config='").append(Integer.toString(getMemory().intValue())).append("'");
        output.append("/>\n");
        
        // Ordre de troncature des MCS
        output.append(indent).append("  <cuts");
        output.append(" truncated='").append(Integer.toString(_limitOrder.intValue())).append("'");
        // An empty criticity is left out; loading then reads "" from the missing attribute.
        if (! _criticity.isEmpty())
            output.append(" criticity='").append(XMLWriter.toXML(_criticity)).append("'");
        output.append("/>\n");

        // Types de probabilités
        output.append(indent).append("  <pr");
        output.append(" mission-time='").append(Double.toString(_missionTimeSec.doubleValue())).append("'");
        output.append(" type='").append(_prType.toString()).append("'");
        // Throws NullPointerException if the flag is null (partial state).
        output.append(" gate='").append(Boolean.toString(_computePrForGate.booleanValue())).append("'");
        if (null != appendAttributes)
            output.append(appendAttributes);
        output.append("/>\n");

        // Types de facteurs d'importance
        for (Map.Entry<TypeImportanceFactor,Boolean> eIF : _importanceFactors.entrySet()) {
            if (! eIF.getValue())
                continue;
            output.append(indent).append("  <if");
            // Written in lower case; loadFromXML converts back with toUpperCase, with "cpr" as the
            // exception for CPr.
            output.append(" type='").append(eIF.getKey().toString().toLowerCase()).append("'");
            output.append("/>\n");
        }

        // Post-traitements
        savePostTreatmentToXML(output, indent, appendAttributes);
        
        output.append(indent).append("</ftc.parameters>\n");
    }


    /**
     * Charge les paramètres de calcul depuis l'élément XML.
     *
     * @param xmlElt Element XML "ftc.parameters"
     * @throws SAXException en cas d'élément incorrect
     * @throws IOException en cas d'erreur de lecture
     */
    public void loadFromXML(Element xmlElt) throws SAXException, IOException {
        super.loadFromXML(xmlElt);

        NodeList childs = xmlElt.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node xmlChild = childs.item(i);
            String xmlChildName = xmlChild.getNodeName();
            if (xmlChildName.equals("cuts")) {
                String criticity = ((Element) xmlChild).getAttribute("criticity");
                // getAttribute returns "" for a missing attribute, so an existing criticity is
                // replaced by "" when absent.
                if (criticity != null)
                    _criticity = criticity;
            }
            else if (xmlChildName.equals("pr")) {
                String gate = ((Element) xmlChild).getAttribute("gate");
                // Anything other than the exact text "true", including a missing attribute, means
                // false.
                _computePrForGate = "true".equals(gate) ? Boolean.TRUE : Boolean.FALSE;
            }
            else if (xmlChildName.equals("if")) {
                String type = ((Element) xmlChild).getAttribute("type");
                // valueOf throws IllegalArgumentException on an unknown name and never returns
                // null, so the null test below never triggers.
                TypeImportanceFactor IF = TypeImportanceFactor.valueOf("cpr".equals(type) ? "CPr" : type.toUpperCase());
                if (null == IF)
                    throw new SAXException("Unknown type '"+ type +"'");
                // Loaded factors are added to the map already present; entries are never removed
                // while reading.
                _importanceFactors.put(IF, true);
            }
        }
    }

    
    protected String getTypeCompute() {
        return XML_ELT_PARAMS_MCS;
    }
    
    /**
     * Copier depuis cet objet vers l'interface graphique.
     * @param panel Panel de saisie des paramètres uniquement pour les MCS
     */
    public void copyToCtrl(DlgPanelComputeStd panel) {
        super.copyToCtrl(panel);
        if (! (panel instanceof DlgPanelComputeMCS))
            return;
        DlgPanelComputeMCS cutsPanel = (DlgPanelComputeMCS) panel;
        // Big trees turn off per-gate probability in the panel.
        cutsPanel._withoutPrGate = _isBigTree;
        if (_computePrForGate == null) {
            cutsPanel._ctrlPrGate.setSelected(false);
            cutsPanel._ctrlPrGate.setState(PartialCheckBox.State.PARTIAL);
            cutsPanel._ctrlPrGate.updateUI();
        }
        else {
            cutsPanel._ctrlPrGate.setSelected(_computePrForGate);
            cutsPanel._ctrlPrGate.updateUI();
        }
        // facteurs d'importance
        cutsPanel._selectIFs.clear();
        // A null map shows as a partial state and is replaced by an empty ordered map.
        if (_importanceFactors == null) {
            _importanceFactors = new LinkedHashMap<TypeImportanceFactor,Boolean>();
            cutsPanel._ctrlIFCheck.setPartial(true);
        }
        else {
            for (Map.Entry<TypeImportanceFactor,Boolean> eIF : _importanceFactors.entrySet()) {
                if (eIF.getValue())
                    cutsPanel._selectIFs.add(eIF.getKey());
            }
            cutsPanel._ctrlIFCheck.setSelected(cutsPanel._selectIFs.size() > 0);
        }
        cutsPanel._ctrlIFCheck.updateUI();
        panel.updateCtrls();
    }


    /**
     * Copier depuis l'interface graphique vers cet objet.
     * @param panel Panel de saisie des paramètres uniquement pour les MCS
     */
    public void copyFromCtrl(DlgPanelComputeStd panel) {
        super.copyFromCtrl(panel);
        if (! (panel instanceof DlgPanelComputeMCS))
            return;
        DlgPanelComputeMCS cutsPanel = (DlgPanelComputeMCS) panel;
        // calcul de Pr: uniquement en BDD
        if (_prType == TypeProbability.BDD) {
            // A disabled or partial checkbox leaves the current value unchanged, keeping a mixed
            // state across several parameter sets.
            if (cutsPanel._ctrlPrGate.isEnabled() &&
                (cutsPanel._ctrlPrGate.getState() != PartialCheckBox.State.PARTIAL)) {
                _computePrForGate = cutsPanel._ctrlPrGate .isSelected();
            }
            // A partial factor selection keeps the current factors; otherwise the selection
            // replaces them entirely.
            if (! cutsPanel._ctrlIFCheck.isPartial()) {
                _importanceFactors.clear();
                for (TypeImportanceFactor IF : cutsPanel._selectIFs) 
                    _importanceFactors.put(IF, true);
            }
        }
        // forcer pas de calcul de probabilité sur les gates en ZQC
        else {
            // Outside BDD, per-gate probability is always forced off; the importance factors are
            // left unchanged.
            _computePrForGate = false;
        }
    }


    /**
     * Création du panel pour la saisie des paramètres de mcs (avec calcul des indices d'importance).
     * @param store BooleanStore du calcul
     * @param plugable La commande métier qui doit afficher les paramètres de calcul
     * @return le panel pour éditer les paramètres
     */
    public DlgPanelComputeStd createPanel(BooleanStore store, Plugable plugable) {
        // The panel gets the application's reader mode.
        return new DlgPanelComputeMCS(plugable.getAppl().isReader());
    }

    
    /** 
     * Titre de la fenêtre de saisie des paramètres de calcul.
     * @return Le titre de la boite de dialogue
     */
    protected String getTitle() {
        return ResCompute.getString("PLUG_CMD_NOMINAL_NAME");
    }

    
    /**
     * Génère le fichier de commandes du calcul des MCS pour tous les moteurs.
     * @param output Buffer de construction du script du calcul
     * @param rootNode Noeud racine de l'arbre de défaillance ou d'attaque
     * @param forAralia <i>true</i> si le moteur est Aralia4 sinon <i>false</i>
     * @param pathResult Nom du fichier de résultat
     * @param iterNodes Itérateur sur l'ensemble des noeuds de l'arbre de sûreté de fonctionnement
     * @throws IOException en cas d'erreur de construction du script
     */
    public void generateComputeScript(Appendable output, BooleanNode rootNode, boolean forAralia, String pathResult,
    							      Iterator<BooleanNode> iterNodes) 
    		throws IOException {
    	String root = rootNode.getEngineName();
    	String prBDD = null;
    	// Probability commands are generated only with a result file, a mission time that is not
    	// negative and a probability type other than NONE; otherwise only the cuts are computed.
    	if ((pathResult != null) && (_missionTimeSec >= 0) && (_prType != TypeProbability.NONE)) {
    		if (_limitOrder.intValue() > 0) {
    			// For Aralia4, intermediate results are cleared unless per-gate BDD probabilities
    			// still need them.
    			if (forAralia && ((_prType != TypeProbability.BDD) || (! _computePrForGate.booleanValue()))) {
    				output.append("option set clear-useless-computations on;\n");
    				_LOG.finest("Aralia4: option set clear-useless-computations on;");
    			}
    			output.append("compute ");
    			// Same operation, but the name of the truncated BDD differs between Aralia4 and
    			// the other engine.
    			output.append(forAralia ? "p-BDD" : "PBDD");
    			output.append(" truncated ").append(Integer.toString(_limitOrder.intValue()));
    			output.append(" to pseudo-BDD ").append(root).append(";\n");
    			output.append("compute ZQC from pseudo-BDD to good-ZQC ").append(root).append(";\n");
    			if (_prType == TypeProbability.BDD) {
    				// Without the system property, every gate's probability comes from the single
    				// truncated pseudo-BDD of the root, written with '>' so the result file is
    				// overwritten.
    				if ((_computePrForGate.booleanValue()) && 
    					(! Boolean.getBoolean(PROP_MCSCOMPUTE_TRUNCATED))) {
    					output.append("compute Pr from pseudo-BDD * > \"").append(pathResult).append("\";\n");
    				}
    				// The probability of the root and the importance factors use the good-BDD
    				// rebuilt from the truncated cuts.
    				output.append("compute back from good-ZQC to good-BDD ").append(root).append(";\n");
    				if ((_computePrForGate.booleanValue()) &&
    					Boolean.getBoolean(PROP_MCSCOMPUTE_TRUNCATED)) {
    					// With the property, each non-leaf gate other than the root gets its own
    					// truncated computation, appended to the results with '>>'.
    					while (iterNodes.hasNext()) {
    						BooleanNode node = iterNodes.next();
    						if (node.isLeaf())
    							continue;
    						String name = node.getEngineName();
    						if (name.equals(root))
    							continue;
    						output.append("compute ");
    						output.append(forAralia ? "p-BDD" : "PBDD");
    						output.append(" truncated ").append(Integer.toString(_limitOrder.intValue()));
    						output.append(" to pseudo-BDD ").append(name).append(";\n");
    						output.append("compute ZQC from pseudo-BDD to good-ZQC ").append(name).append(";\n");
    						output.append("compute back from good-ZQC to good-BDD ").append(name).append(";\n");
    						output.append("compute Pr from good-BDD ").append(name);
    						output.append(" >> \"").append(pathResult).append("\";\n");
    					}
    				}
    				// With '>>', this appends after any gate results written earlier.
    				output.append("compute Pr from good-BDD ").append(root).append(" >> \"");
    				prBDD = "good-BDD";
    			}
    			else
    				output.append("compute Pr from good-ZQC ").append(root).append(" > \"");
    		}
    		else {
    			// With no truncation (order 0 or less), the full BDD of every node is built, not
    			// only the root's.
    			output.append("compute BDD to good-BDD *;\n");
    			prBDD = "good-BDD";
    			output.append("compute ZQC from good-BDD to good-ZQC ").append(root).append(";\n");
    			if (_prType == TypeProbability.BDD) {
    				if (_computePrForGate.booleanValue())
    					output.append("compute Pr from good-BDD * > \"");
    				else
    					output.append("compute Pr from good-BDD ").append(root).append(" > \"");
    			}
    			else
    				output.append("compute Pr from good-ZQC ").append(root).append(" > \"");
    		}
    		// Closes the quoted "compute Pr" left open just above in each branch.
    		output.append(pathResult);
    		output.append("\";\n");
    	}
    	else {
    		if (_limitOrder.intValue() > 0) {
    			if (forAralia && ((_prType != TypeProbability.BDD) || (! _computePrForGate.booleanValue()))) {
    				output.append("option set clear-useless-computations on;\n");
    				_LOG.finest("Aralia4: option set clear-useless-computations on;");
    			}
    			output.append("compute ");
    			output.append(forAralia ? "p-BDD" : "PBDD");
    			output.append(" truncated ").append(Integer.toString(_limitOrder.intValue()));
    			output.append(" to pseudo-BDD ").append(root).append(";\n");
    			output.append("compute ZQC from pseudo-BDD to good-ZQC ").append(root).append(";\n");
    		}
    		else {
    			output.append("compute BDD to good-BDD ").append(root).append(";\n");
    			output.append("compute ZQC from good-BDD to good-ZQC ").append(root).append(";\n");
    		}
    	}

    	// Affichage des coupes minimales
   		output.append("display products good-ZQC ").append(root).append(" >> \"");
   		// The cuts are always appended; when pathResult is null the text "null" ends up in the
   		// script.
   		output.append(pathResult);
   		output.append("\";\n");
   		// Facteurs d'importance
   		if ((prBDD != null) && (_prType == TypeProbability.BDD)) {
   			if (! forAralia) {
   				for (Map.Entry<TypeImportanceFactor,Boolean> eIF : _importanceFactors.entrySet()) {
   					if (eIF.getValue()) {
   			   			// For the other engine, one "compute IF" command covers every factor, so
   			   			// it is written once for the first active factor.
   			   			output.append("compute IF from ");
   			   			output.append(prBDD).append(" ").append(root);
   			   			output.append(" >> \"").append(pathResult).append("\";\n");
   			   			break;
   					}
   				}
   			}
   			else {
   				for (Map.Entry<TypeImportanceFactor,Boolean> eIF : _importanceFactors.entrySet()) {
   					if (! eIF.getValue())
   						continue;
   					// For Aralia4, one command per active factor, named by the enum constant and
   					// restricted to the leaves of the root.
   					output.append("compute ").append(eIF.getKey().toString()).append(" from ");
   					output.append(prBDD).append(" ").append(root);
   					output.append(" leaves(").append(root).append(") >> \"");
   					output.append(pathResult);
   			   		output.append("\";\n");
   				}
   			}
		}
   	}
}
