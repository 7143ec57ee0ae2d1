package com.ralrolin.cecilia.dbobj.mbsa.equipment;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.action.UndoManager;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.ObjectWithName;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.GenerateAltaricaCode;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContainer;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContent;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPort;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaTransform;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.io.AlgaContentWriterXml;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.io.DBEquipmentHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.io.DBEquipmentReaderRaw;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaNode;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaObjWithName;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBNodeHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBNodeReaderRaw;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareObjWithNameResult;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResult;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResultString;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareUtils;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.DBComparaisons;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Classe definissant un equipement.
 */
public class AltaEquipment extends AltaComponent {

	/** Logger */
	private static Logger _LOG = Logger.getLogger(AltaEquipment.class.getPackage().getName());

	@Override
	protected Logger getJavaLog() {
		return _LOG;
	}

	/** Liste des sous composants */
	Map<String, AltaSub> _mapSub;

    /** sous composants (triée par nom) */
	ArrayList<AltaSub> _lstSub;

    /** Liste des synchronisations */
	protected List<AltaSynchro> _lstSynchro;

	/** Liste des liens internes */
	List<AltaLink> _lstLink;

	/** Contenu graphique de l'equipement */
	AlgaContent _content;

	/** Valeur par defaut de la limite du gestionnaire de Undo */
	public static final int PROP_DEF_MBSA_UNDO_LIMIT = 10;

    /** Nom de la propriete systeme definissant la limite du gestionnaire de Undo */
    private static final String PROP_MBSA_UNDO_LIMIT = "cecilia.mbsa.gui.UndoLimit"; //NOI18N

	/** Le gestionnaire de Undo */
	UndoManager _undoMng;

    /** Constructeur. */
	public AltaEquipment(DBFolder dbFolder) {
		super(dbFolder);
		_mapSub = new LinkedHashMap<> ();
		_lstSub = new ArrayList<> ();
		_lstSynchro = new ArrayList<> ();
		_lstLink = new ArrayList<> ();
		_content = new AlgaContent();
		// The undo depth comes from the system property, with 10 as the default when it is absent
		// or not an integer.
		_undoMng = new UndoManager(Integer.getInteger(PROP_MBSA_UNDO_LIMIT, PROP_DEF_MBSA_UNDO_LIMIT));
	}

	/** Retourne la famille de l'objet. */
	@Override
	public DBFolder.Family getFamily() { return DBFolder.Family.EQUIPMENT; }

	@Override
	protected String getNature() { return "equipment"; }   // NOI18N

	@Override
	protected String getRelation() { return "OA_EQUIP"; }   // NOI18N

	/** Retourne une copie de l'objet. */
	@Override
	public AltaEquipment getCopy() {
		AltaEquipment dest = new AltaEquipment(_dbFolder);
		dest.copy(this, new CopyUtility.Default());
		return dest;
	}

	/** Recopie les donnees. */
	protected void copy(AltaEquipment src, CopyUtility util) {
		super.copy(src, util);

		// Sub
		Collection<AltaSub> lstSrc = src.getSubs();
		Collection<AltaSub> lstCopy = new ArrayList<> (lstSrc.size());
		for (AltaSub sub : lstSrc) {
			AltaSub cpy = sub.getCopy(util);
			util.setRef(sub, cpy);
			lstCopy.add(cpy);
		}
		// Each sub is recorded in util before links and graphics are copied, so that getCopy on
		// links and _content can map source references to the new subs.
		this.setSubs(lstCopy);

		// liens internes
		List<AltaLink> lstSrc1 = src.getLinks();
		List<AltaLink> lstCopy1 = new ArrayList<> (lstSrc1.size());
		for (AltaLink link : lstSrc1) {
			AltaLink cpy = link.getCopy(util);
			cpy.setEquipement(this);
			util.setRef(link, cpy);
			lstCopy1.add(cpy);
		}
		this.setLinks(lstCopy1);

		// Synchros
		List<AltaSynchro> lstSrc2 = src.getSynchros();
		List<AltaSynchro> lstCopy2 = new ArrayList<> (lstSrc2.size());
		for (AltaSynchro synchro : lstSrc2) {
			AltaSynchro cpy = synchro.getCopy();
			util.setRef(synchro, cpy);
			lstCopy2.add(cpy);
		}
		this.setSynchros(lstCopy2);

		// copie du graphique
		_content = src._content.getCopy(true, util);

		// copie les ports
		for ( Map.Entry<AltaFlow, AlgaPort> port : src._mapPorts.entrySet() ) {
			// A flow or port that has no mapping in util is skipped with a warning, so the copy
			// can end up with fewer ports than the source.
			AltaFlow flow = (AltaFlow) util.getRef(port.getKey());
			AlgaPort graf = (AlgaPort) util.getRef(port.getValue());
			if (flow == null) {
				_LOG.warning("InternalCopyError : Don't find ref for flow " + port.getKey().getName());
				continue;
			} else if (graf == null) {
				_LOG.warning("InternalCopyError : Don't find ref for port " + port.getKey().getName());
				continue;
			}
			_mapPorts.put(flow, graf);
		}
	}

	/** Retourne le nom AltaRica. */
	@Override
	public String toString() {
		if (_dbFolder == null) {
			return "<null>";
		}
		return getAltaRicaName();
	}

	/**
	 * Retourne le gestionnaire de Undo.
	 * @return Gestionnaire de Undo
	 */
	public UndoManager getUndoManager() {
		return _undoMng;
	}

    /** Indique si la structure interne à été modifiée. */
	boolean _bChangeInternalStructure = false;

	/**
	 * Retourne vrai si la structure interne de l'équipement à été modifiée.
	 * @return True si modification de la structure interne
	 */
	public boolean isChangeInternalStructure() { return _bChangeInternalStructure; }
	public void setChangeInternalStructure(boolean value) { _bChangeInternalStructure = value; }

	/**
	 * Retourne la liste des sous composants.
	 * @return Liste des sous composants
	 */
	public Collection<AltaSub> getSubs() { return  _mapSub.values(); }

	/**
	 * Retourne la liste des sous composants triee par nom.
	 * @return Liste triee des sous composants
	 */
	public List<AltaSub> getListSubs() { return  _lstSub; }

	/**
	 * Mise à jour des sous composants.
	 * @param subs Nouvelle liste des sous composants
	 */
	public void setSubs(Collection<AltaSub> subs) {
		_mapSub.clear();
		_lstSub.clear();
		for (AltaSub sub : subs) {
			_mapSub.put(sub.getName(), sub);
			_lstSub.add(sub);
		}
		// _lstSub is re-sorted by name after each bulk load; only addSub keeps it sorted
		// incrementally, so anything that fills _lstSub directly must sort it too. _mapSub keeps
		// insertion order, which is why getSubs and getListSubs can return the same subs in
		// different orders.
		Collections.sort(_lstSub, AltaSub.getNameComparator());
	}

	/**
	 * Retourne un sous-composant via son nom
	 * @param name Nom du sous composants
	 * @return Sous composant ou null sinon
	 */
	public AltaSub getSub(String name) { return _mapSub.get(name); }

	/**
	 * Ajout dans une liste Triee, en minimisant les comparaisons
	 * Hypothese preliminaire: La liste est triee et les elements sont uniques
	 *
	 * @param list   Liste
	 * @param element Element
	 * @param cmp    Comparateur d'ordre
	 * @param <T>    Type de l'element
	 */
	private static <T> void insertSortedList(ArrayList<T> list, T element, Comparator<? super T> cmp, int imin, int imax) {
		// Binary insertion between indexes imin and imax inclusive; the midpoint rounds down, so
		// when imax is imin + 1 the range stops shrinking and the itmp == imin branches end the
		// recursion. Example: list [b, d, f], inserting e: itmp = 1 (d), e >= d, recurse on 1..2,
		// itmp = 1 == imin, e < f so e goes in at index 2.
		int itmp = (imin + imax) / 2;
		if (cmp.compare(element, list.get(itmp)) < 0) {
			if (itmp == imin)
				list.add(itmp, element);
			else
				insertSortedList(list, element, cmp, imin, itmp);
		} else {
			// element >= list.get(itmp)
			if (itmp == imin) {
				// Only at the last element can the new one belong after imax, so it is appended;
				// anywhere else it is placed at imax, in front of the larger element. An equal
				// element is also put at imax, before its twin, which keeps the order but breaks
				// the uniqueness the caller is meant to ensure.
				if (imax == list.size() - 1 && cmp.compare(element, list.get(imax)) > 0)
					list.add(element);
				else
					list.add(imax, element);
			} else
				insertSortedList(list, element, cmp, itmp, imax);
		}
	}

	/**
	 * Needs a list already sorted by cmp; the empty case is handled here because the recursive
	 * form reads list.get at the midpoint.
	 */
	protected static <T> void insertSortedList(ArrayList<T> list, T add, Comparator<? super T> cmp) {
		if (list.isEmpty())
			list.add(add);
		else
			insertSortedList(list, add, cmp, 0, list.size() - 1);
	}

	/**
	 * Rajout du sous-composant
	 * @param sub Sous composant
	 */
	public void addSub(AltaSub sub) {
		_mapSub.put(sub.getName(), sub);
		// The map takes the name as key, so a sub with the same name as an existing one replaces
		// it in _mapSub, while _lstSub gains a second entry; the two collections then differ in
		// size.
		insertSortedList(_lstSub, sub, AltaObjWithName.getNameComparator());
	}

	/**
	 * Suppression du sous-composant
	 * @param sub Sous composant
	 */
	public void delSub(AltaSub sub) {
		if (!_lstSub.remove(sub))
			_LOG.severe("Tentative de suppression d'un sous-composant '"+sub.getName()+"' qui n'appartient pas à l'équipement '"+getRefPath()+"' !");// NOI18N
		// The name is removed from the map even when the list did not hold this sub, so a
		// different sub registered under the same name is dropped from lookup.
		_mapSub.remove(sub.getName());
	}

	/**
	 * Retourne la liste des synchronisations.
	 * @return Liste des synchronisations
	 */
	public List<AltaSynchro> getSynchros() { return _lstSynchro; }

	/**
	 * Mise à jour des synchronisations.
	 * @param syncs Liste des synchro
	 */
	public void setSynchros(List<AltaSynchro> syncs) {
		// The list passed in is kept, not copied; later changes made by the caller show up in this
		// equipment.
		_lstSynchro = syncs;
	}

	/**
	 * Retourne la liste des liens internes.
	 * @return Liste d'objets AltaLink
	 */
	public List<AltaLink> getLinks() { return _lstLink; }

	/**
	 * Mise à jour des liens internes.
	 * @param links Liste d'objet de type AltaLinks
	 */
	public void setLinks(List<AltaLink> links) {
		// The list passed in is kept as is, and each link is pointed back at this equipment so
		// that it resolves its ends against it.
		_lstLink = links;
		for (int i=0; i<_lstLink.size(); i++) {
			_lstLink.get(i).setEquipement(this);
		}
	}

	/**
	 * Ajout d'un lien.
	 * @param link Lien
	 */
	public void addLink(AltaLink link) {
		_lstLink.add(link);
		link.setEquipement(this);
	}

	/**
	 * Supprime un lien.
	 * @param link Lien à supprimer
	 */
	public void delLink(AltaLink link) {
		if (!_lstLink.remove(link))
			_LOG.severe("Tentative de suppression d'un lien '"+link.toString()+"' qui n'appartient pas à l'équipement '"+getRefPath()+"' !"); // NOI18N
	}

	/**
	 * Retourne le Contenu graphique de l'equipement
	 * @return Le Contenu graphique de l'equipement
	 */
	public AlgaContent getContent() { return _content; }

	@Override
	protected Set<DBRelation> createRelations(String typeSrc) {
		Set<DBRelation> relations = super.createRelations(typeSrc);
		for (AltaSub sub : getSubs()) {
			String typeDest = "OA_COMP";
			if (sub.getNode() instanceof AltaEquipment) {
				typeDest = "OA_EQUIP";
			}
			relations.add(new DBRelation(_dbFolder, typeSrc, sub.getNode().getDBFolder(), typeDest));
		}
		for (int i=0; i<_lstSynchro.size(); i++) {
			AltaEvent altaEvent =  _lstSynchro.get(i);
			altaEvent.addRelation(_dbFolder, typeSrc, relations);
		}
        _content.addRelation(_dbFolder, typeSrc, relations);
		return relations;
	}

	/**
	 * Recherche le premier element correspond au nom passé
	 * @param name Nom
	 */
	@Override
	public ObjectWithName getFieldWithName(String name) {
		// recherche parmi les proprietes
		ObjectWithName obj = super.getFieldWithName(name);
		if (obj != null) {
			return obj;
		}
		// recherche parmi les synchros (dans l'ordre inverse de definition)
		for (int i=_lstSynchro.size()-1; i >= 0; i--) {
			if ((obj = _lstSynchro.get(i)).getName().equals(name)) {
				return obj;
			}
		}
		// Recherche parmi les sous composants (ordre inverse de declaration)
		for (int i=_lstSub.size()-1; i >= 0; i--) {
			if ((obj = _lstSub.get(i)).getName().equals(name)) {
				return obj;
			}
		}
		return null;
	}

	/**
	 * Retourne l'element à partir d'un path, le separateur etant .
	 * @param path Chemin d'accès à un element du type 'sub.sub.etat'
	 * @return L'element (sinon null)
	 */
	public ObjectWithName findFieldFromPath(String path) {
		if ((path == null) || (path.isEmpty())) {
			return null;
		}
		// Delimiters are returned as tokens, so "a.b.c" yields a . b . c and a doubled dot such as
		// "a..b" yields two separate "." tokens, which the length check rejects.
		StringTokenizer st = new StringTokenizer(path, ".", true); // NOI18N

		ObjectWithName curObj;
		AltaNode curNode;
		AltaSub sub;
		curNode = this;

		// recupere le premier
		String lastToken = st.nextToken();
		if (lastToken.startsWith(".")) { // NOI18N
			return null;
		}

		// boucle sur les points et les sub
		while (st.hasMoreTokens()) {
			// Every token before the last has to name a sub of an equipment; passing through a
			// plain component ends the search with null.
			if (!(curNode instanceof AltaEquipment)) {
				return null;
			}
			sub = ((AltaEquipment)curNode).getSub(lastToken);
			if (sub == null) {
				return null;
			}
			curNode = sub.getNode();
			// jeton suivant
			lastToken = st.nextToken();
			if (!lastToken.startsWith(".")) { // NOI18N
				return null;
			}
			// A string of several dots cannot come back as one token, so this check never fires;
			// the empty-name case is caught by the startsWith test.
			if (lastToken.length() > 1) {
				return null;
			}
			// A trailing dot, as in "a.", leaves no token to follow it, so the path gives null.
			if (!st.hasMoreTokens()) {
				return null;
			}
			lastToken = st.nextToken();
		}
		curObj = curNode.getFieldWithName(lastToken);

		return curObj;
	}

	/**
	 * Mettre a jour des references
	 */
	@Override
	public boolean update(CECFactory daoFactory, DBLogs.DBLogsManager logMng) {
		boolean result = super.update(daoFactory, logMng);

		// sub
		ArrayList<AltaSub> chgSubs = new ArrayList<> (_lstSub.size());
		for (AltaSub obj : _lstSub) {
			if (!obj.update(daoFactory, logMng)) {
				result = false;
			} else {
				chgSubs.add(obj);
			}
		}
		if (chgSubs.size() < _lstSub.size()) {
			this.setSubs(chgSubs);
		}

		// synchros
		for (AltaSynchro obj : _lstSynchro) {
			if (!obj.update(daoFactory, logMng, this)) {
				result = false;
			}
		}

		// liens
		ArrayList<AltaLink> chgLinks = new ArrayList<> (_lstLink.size());
		// A link whose update fails is dropped; a link that updates but does not verify is kept,
		// yet still makes the result false.
		for (AltaLink obj : _lstLink) {
			if (obj.update(logMng)) {
				chgLinks.add(obj);
				if (!obj.verify()) {
					result = false;
				}
			} else {
				result = false;
			}
		}
		if (chgLinks.size() < _lstLink.size()) {
			this.setLinks(chgLinks);
		}

		// mise a jour du graphique
		if (!_content.update(daoFactory, logMng)) {
			result = false;
		}

		return result;
	}

	/////////////////////////////////////////////////////////////////
	// METHODES DE MANIPS
	/////////////////////////////////////////////////////////////////

	//Map des ports equipements
	Map<AltaFlow, AlgaPort> _mapPorts = new IdentityHashMap<>();

	/**
	 * Retourne le port associe au flux, en le creant si besoin.
	 * @param flow Flux
	 * @return Le port associe
	 */
	public AlgaPort createPort(AltaFlow flow) {
		AlgaPort port = _mapPorts.get(flow);
		if (port == null) {
			// pas de port existant, on en construit un
			port = new AlgaPort().setFlow(flow).setAutomaticPosition(true); // on demarre avec une position automatique
			// The port must already carry its flow, because the fallback branch logs
			// port.getFlow().getName().
			computeAutomaticPosition(port, flow.getX(), flow.getY());
			_mapPorts.put(flow, port);
		}
		return port;
	}

	/**
	 * Ajoute un port.
	 * @param addPort Port à ajouter
	 */
	public void addPort(AlgaPort addPort) {
		AlgaPort oldPort = _mapPorts.get(addPort.getFlow());
		if (oldPort != null) {
			_LOG.severe("Port deja existant pour l'equipement courant:" + addPort.getFlow().getName());
		}
		_mapPorts.put(addPort.getFlow(), addPort);
	}

	/**
	 * En cas de suppression.
	 * @param flow Flux du port à supprimer
	 */
	public void deletePort(AltaFlow flow) {
		_mapPorts.remove(flow);
	}

	/**
	 * Retourne le port associe
	 * @param flow Flux
	 * @return Le port associé
	 */
	public AlgaPort getGraphic(AltaFlow flow) {
		return _mapPorts.get(flow);
	}

	/**
	 * Calcule la position automatique d'un port a partir de la position du flux.
	 * @param port Port
	 * @param fx Position X du flux
	 * @param fy Position Y du flux
	 */
	public void computeAutomaticPosition(AlgaPort port, int fx, int fy) {
		// The flow position on the component outline is scaled to the graphic content size,
		// keeping a 20-pixel margin plus half the port size. Example: fx = 0, fy = 50, component
		// height 100, content height 200, port height 10: margeH = 25, y = 0.5 * 150 = 75, CY =
		// 100.
		int w =  _content.getWidth();
		int h =  _content.getHeight();
		int margeH = 20+port.getH()/2; // marge haute du port
		int margeW = 20+port.getW()/2; //  marge latérale du port

		// remise a plat de l'orientation ...
		if (fx == 0) { // orientation gauche
			port.setCX(margeW);
			double y = ((double)fy/getHeight())*(h-2*margeH);
			port.setCY((int)(y+margeH)); // positionne dans une zone valide du cadre du composant
		} else if (fx == getWidth()) { // orientation droite
			port.setCX(w-margeW);
			double y = ((double)fy/getHeight())*(h-2*margeH);
			port.setCY((int)(y+margeH)); // positionne dans une zone valide du cadre du composant
			port.addTransform(AlgaTransform.Type.MIRRORV); // et on inverse
		} else if (fy == 0) { // orientation haute
			// Top and bottom use margeW for the vertical offset and margeH for the horizontal one,
			// the reverse of the left and right sides.
			port.setCY(margeW);
			double x = ((double)fx/getWidth())*(w-2*margeH);
			port.setCX((int)(x+margeH)); // positionne dans une zone valide du cadre du composant
			port.addTransform(AlgaTransform.Type.ROTATE); // on ajoute une rotation
			port.addTransform(AlgaTransform.Type.MIRRORH); // et on inverse
		} else if (fy == getHeight()) { // sinon bas
			port.setCY(h-margeW);
			double x = ((double)fx/getWidth())*(w-2*margeH);
			port.setCX((int)(x+margeH)); // positionne dans une zone valide du cadre du composant
			port.addTransform(AlgaTransform.Type.ROTATE); // on ajoute une rotation
		} else { // impossible case... (flux interne !!)
			_LOG.info("Positionnement automatique incoherent pour le port:" + port.getFlow().getName());
			double x = ((double)fx/getWidth())*(w-2*margeH);
			port.setCX((int)(x+margeH)); // positionne dans une zone valide du cadre du composant
			double y = ((double)fy/getHeight())*(h-2*margeH);
			port.setCY((int)(y+margeH)); // positionne dans une zone valide du cadre du composant
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// GENERATION ALTARICA
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Nom AltaRica.
	 */
	@Override
	public String getAltaRicaName() {
		StringBuilder dbPath = new StringBuilder(64);
		dbPath.append("eq");
		// The name is "eq" followed by the parent folder path up to the system, with '/' turned
		// into '_'; it requires _dbFolder and its parent to be non-null.
		_dbFolder.getParent().getPathUntilSystem(dbPath);
		return dbPath.toString().replace('/', '_');   // NOI18N
	}

	/**
	 * Ecriture de la déclaration du composant.
	 * @param out Sortie
	 * @throws IOException Erreur !
	 */
	@Override
	protected void writeAltaRicaDeclaration(Appendable out, boolean expandLink) throws IOException {
		out.append("node ").append(getAltaRicaName()).append("\n");
		writeAltaRicaFlows(out, expandLink);
		// Synchro externe
		if (!_lstSynchro.isEmpty()) {
			out.append(" event\n");
			for (AltaEvent event : _lstSynchro) {
				out.append("  ").append(event.getName()).append(";\n");
			}
		}
		// sub
		if (!getSubs().isEmpty()) {
			out.append(" sub\n");
			for (AltaSub sub : getSubs()) {
				out.append("  ").append(sub.getName()).append(" : ");
				out.append(sub.getNode().getAltaRicaName()).append(";\n");
			}
		}
	}

	/**
	 * Ecriture de la définition du composant.
	 * @param out Sortie
	 * @throws IOException Erreur !
	 */
	@Override
	protected void writeAltaRicaDefinition(Appendable out) throws IOException {
		// sync
		if (!_lstSynchro.isEmpty()) {
			out.append(" sync\n");
			for (AltaSynchro sync : _lstSynchro) {
				out.append("  <").append(sync.getName());
				List<String> events = sync.getEvents();
				String sep = sync.getSeparator();
				for (int i=0; i<events.size(); i++) {
					out.append(sep).append(events.get(i));
				}
				out.append("> ;\n");
			}
		}
		// assert (seulement le link du composant !)
		if (!_lstLink.isEmpty()) {
			out.append(" assert\n");
			for (AltaLink link : _lstLink) {
				link.appendTo(out.append("  "));
				// Each assertion is written as target = source, one link per line.
				link.appendFrom(out.append(" = ")).append(" ;\n");
			}
		}
	}

	/**
	 * Ecriture de la déclaration externe pour la partie synchro.
	 * @param out Sortie
	 * @throws IOException Erreur !
	 */
	@Override
	protected void writeAltaRicaExtern(Appendable out) throws IOException {
		StringBuilder outEvents = new StringBuilder();
		for (AltaEvent event : _lstSynchro) {
			event.writeAltaRicaExtern(outEvents);
		}
		// The extern block is written only when at least one event produced output, so the header
		// never appears on its own.
		if (outEvents.length() > 0) {
			out.append(" extern\n").append(outEvents.toString());
		}
	}

	/**
	 * Génération du résultat Altarica.
	 * @param file Fichier résultat
	 * @param generator Generateur de code
	 */
    @Override
    protected void doGenerateCode(File file, GenerateAltaricaCode generator) {
		generator.generateEquipment(this, file);
	}

	/////////////////////////////////////////////////////////////////
	// EXPORT XML
	/////////////////////////////////////////////////////////////////

	@Override
	public void toXML(Appendable out, String indent) throws IOException {
		toXML_Header(out, "cec.equipment", indent); // NOI18N
		toXML_Content(out, indent);
		toXML_Footer(out, "cec.equipment", indent); // NOI18N
	}

	protected void toXML_Content(Appendable out, String indent) throws IOException {
		final String indent1 = indent + "  ";
		// sub
		for (AltaSub sub : getSubs()) {
            // Subs without a graphic are left out of the XML, so they are lost on reload.
            if (sub.getGraphic() == null) {
                _LOG.warning("Presence d'un sub sans lien graphique : " + sub.getName());
            } else {
				out.append(indent).append("  <").append("alta.sub");
				DBObjectXmlUtility.appendXML(out.append(" ").append("name").append("='"), sub.getName()).append("'");
				DBObjectXmlUtility.writeDBFolder(out, sub.getNode().getDBFolder(), null);
				out.append("/>\n");
			}
		}
		// liens
		for (int i=0; i<_lstLink.size(); i++) {
			AltaLink link = _lstLink.get(i);
			// Links get IDs in list order on each export, presumably so that the graphic writer
			// called next can refer to them.
			link.setID(i);
			link.toXML(out, indent1);
		}
		// les events
		for (int i=0; i<_lstSynchro.size(); i++) {
			_lstSynchro.get(i).toXML(out, indent1);
		}
		//Le contenu graphique
        AlgaContentWriterXml writer = new AlgaContentWriterXml(out, _content, this);
		writer.write(indent1);
	}

	/////////////////////////////////////////////////////////////////
	// IMPORT XML
	/////////////////////////////////////////////////////////////////

	/**
	 * Création du handler de lecture du XML
	 * @param cecFactory Factory
	 * @param logMng Gestionnaire de logs
	 */
	@Override
	protected DBNodeHandlerXml createHandlerXml(CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
		return new DBEquipmentHandlerXml(logMng, null, cecFactory);
	}

	/**
	 * Initialise le noeud à partir des informations du handler de lecture.
	 * @param saxHandler Handler XML
	 * @param logMng Le gestionnaire de log
	 */
	@Override
	protected void copyFromHandlerXml(DBNodeHandlerXml saxHandler, DBLogs.DBLogsManager logMng) {
		DBEquipmentHandlerXml xmlHandler = (DBEquipmentHandlerXml) saxHandler;
		super.copyFromHandlerXml(saxHandler, logMng);
		// les events
		_lstSynchro = new ArrayList<> (xmlHandler.getSyncs());
		// sous-composants
		this.setSubs(xmlHandler.getSubs());
		// liens
		this.setLinks(new ArrayList<> (xmlHandler.getLinks()));
		// contenu graphique
		this._content = xmlHandler.getContent();
		// on verifie les liens en erreur
		for (AltaLink link : _lstLink) {
			if (!link.verify()) {
				logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgOcas.msgFormat("MSG_XML_COMPONENT_LINK_INVALID", link), true); // NOI18N
			}
		}
		verifyPostRead();
	}

	/**
	 * Création du lecteur brut.
	 * @param dbFolder Infos system
	 * @param logMng Le gestionnaire de log
	 */
	@Override
	protected DBNodeReaderRaw createReaderRaw(DBFolder dbFolder, DBLogs.DBLogsManager logMng) {
		return new DBEquipmentReaderRaw(dbFolder, logMng);
	}

	/**
	 * Mettre à jour à partir du RawReader
	 * @param nodeReaderRaw RawReader
	 * @param cecFactory Factory
	 * @param logMng Le gestionnaire de log
	 */
	@Override
	protected void copyFromReaderRaw(DBNodeReaderRaw nodeReaderRaw, CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
		DBEquipmentReaderRaw readerRaw = (DBEquipmentReaderRaw) nodeReaderRaw;
		super.copyFromReaderRaw(readerRaw, cecFactory, logMng);
		// les events
		_lstSynchro = new ArrayList<> (readerRaw.getSyncs());
		// composants
		this.setSubs(readerRaw.getSubs());
		// liens
		this.setLinks(new ArrayList<> (readerRaw.getLinks()));

		// traitement graphique
		ArrayList<AlgaSheet> sheets = new ArrayList<>(readerRaw.getSheets());
		//Au moins il faut un sheet !!!
		if (sheets.size() == 0) {
			logMsg("Il n'y a pas de calque", Level.FINE);
			sheets.add(new AlgaSheet(1, "Default layeur", 1, true, true));
		}
		_content.setSheets(sheets);

		verifyPostRead();
	}

	/**
	 * Verifications postRead (calque courant, taille, ports, points de controle)
	 */
	private void verifyPostRead() {
		// recherche du calque courant
		defineCurrentSheet();
		
		// calcul la taille du composant au vu de sa geometrie
		_content.computeSize(null);

		// verifie que tous les flux ont bien un port defini
		verifyEquipmentPort();
		
		// calcul des points de controles des liens
		this.computeControlPoints();
	}

    /**
     * Recherche du calque courant, si aucun calque trouvé mettre le premier calque présent.
     */
	private void defineCurrentSheet() {
        // An existing current sheet is kept. Otherwise the choice goes to the first selected
        // visible sheet, then the first selected sheet, then sheet 0; with no sheets at all,
        // get(0) throws.
        if (_content.getCurrentSheet() != null) {
            return;
        }

		// test 1 : calque selectionne et visible
		AlgaSheet firstSelected = null;

		AlgaSheet firstValid = null;
		for (AlgaSheet sheet : _content.getSheets()) {
			if (firstValid != null) {
				continue;
			}
            if (sheet.isSelected()) {
				if (sheet.isVisible()) {
					firstValid = sheet;
					break;
				} else {
					_LOG.info("Le calque courant ne semble pas visible.");    // NOI18N
					if (firstSelected == null) {
						firstSelected = sheet;
					}
				}
			}
		}
		if (firstValid == null) {
			firstValid = firstSelected;
		}
		
		// Dernier des cas - le premier disponible
		if (firstValid == null) {
			_LOG.info("Aucun calque courant.");   // NOI18N
			firstValid = _content.getSheets().get(0);
		}
		_content.setCurrentSheet(firstValid);
	}

	/**
	 * pour chaque flux, verifie que un port est defini du contenu graphique de l'equipement.
	 */
	private void verifyEquipmentPort() {
		// The port map is rebuilt from the graphics; LOCAL flows get no port, and any other flow
		// without one gets an automatic port on the current sheet.
		_mapPorts.clear();
		for (AlgaSheet sheet : _content.getSheets()) {
			verifyEquipmentPort(sheet);
		}
		for (AltaFlow flow : getFlows()) {
			if (flow.getOrientation() == AltaFlow.Orientation.LOCAL) {
				continue; 
			}
			if (_mapPorts.containsKey(flow)) {
				continue;
			}
			//Port non defini...
			_LOG.fine("Aucun port n'est defini pour le flux: " + flow.getName());
			AlgaPort port = createPort(flow);
			_content.getCurrentSheet().add(port, Integer.MAX_VALUE);
		}
	}
	
	/**
	 * Recherche les ports d'un container ...
	 * @param sheet container
	 */
	private void verifyEquipmentPort(AlgaContainer sheet) {
		for (AlgaGraph grf : sheet.getGraphs()) {
			if (grf instanceof AlgaContainer) {
				verifyEquipmentPort((AlgaContainer) grf);
			}
			if (grf instanceof AlgaPort) {
				AlgaPort port = (AlgaPort) grf;
				// When two graphics hold ports for the same flow, the first one found wins,
				// searching depth first, nested containers before the ports that follow them.
				if (_mapPorts.containsKey(port.getFlow())) {
					_LOG.warning("Un port est deja defini au sein d'un equipement: "+port.getFlow().getName());
					continue;
				}
				_mapPorts.put(port.getFlow(), port);
			}
		}
	}

	/**
	 * Calcule les points de controle des elements graphiques de tous les calques.
	 */
	public void computeControlPoints() {
		for (AlgaSheet sheet : _content.getSheets()) {
			computeControlPoints(sheet);
		}
	}

	/**
	 * Calcule les points de controle des elements d'un container.
	 * @param sheet Container
	 */
	private void computeControlPoints(AlgaContainer sheet) {
		for (AlgaGraph grf : sheet.getGraphs()) {
			// Nested containers are computed before the container itself.
			if (grf instanceof AlgaContainer) {
				computeControlPoints((AlgaContainer) grf);
			}
			grf.computeControlPoints();
		}
	}
	
	/**
	 * Certains liens aprés maj peuvent devenir en erreur, on détecte le cas et on marque l'erreur en log.
	 * @param login Login
	 * @param links Liens
	 */
	public void updateLinksLogs(String login, List<AltaLink> links) {
		if (links == null) { 
			return; 
		}
		DBLogs.DefaultManager logMng = new DBLogs.DefaultManager(login, getLogs());
		for (AltaLink link : links) {
			String nameLink = link.toString();
			String msgError = ResMsgOcas.msgFormat("MSG_XML_COMPONENT_LINK_INVALID", nameLink); 
			DBLogs.Log log = logMng.getLog(DBLogs.DBLevel.ERROR, msgError);
			// When a link fails verification and has no log yet, an error log is added. When the
			// link still belongs to this equipment and still fails, its existing log is kept. In
			// every other case, an existing log is removed.
			if (!link.verify() && log == null) {
				logMng.addLog(DBLogs.DBLevel.ERROR, msgError, true);
				continue;
			}
			if (this.getLinks().contains(link) && !link.verify()) {
				continue; // cas deja paré ... on ne supprime pas
			}
			if (log == null) { continue; }// l'erreur n'existe pas, on ne fait rien
			logMng.removeLog(log);
		}
		
	}
	
	/////////////////////////////////////////////////////////////////
	// COMPARAISON
	/////////////////////////////////////////////////////////////////

	/**
	 * Retourne la liste des champs à comparer.
	 * @param factoryWrap DAOFactory
	 * @param forImport Si true, on compare pour l'import
	 * @return Liste des champs à comparer
	 */
	@Override
	public List<Function<DBWrap, CompareResult>> getFieldsToCompare(final DAOFactory factoryWrap, boolean forImport) {
		List<Function<DBWrap, CompareResult>> list = super.getFieldsToCompare(factoryWrap, forImport);
		
		// links (trie par ordre alphabetique)
		list.add(new Function<DBWrap, CompareResult>() {
			@Override
			public CompareResult apply(DBWrap wrap) {
				Function<AltaEquipment, String> func = (AltaEquipment eqp) -> {
					if (eqp.getLinks() == null) { return ""; }
					// Links are compared as sorted text, one per line, so the comparison does not
					// depend on their order; a null list compares as "".
					List<String> listLinks = eqp.getLinks().stream().map(e -> e.toString()).sorted().collect(Collectors.toList());
					StringBuilder sb = new StringBuilder();
					for (String link : listLinks) {
						sb.append(link).append('\n');
					}
					if (sb.length() > 0) {
						sb.setLength(sb.length()-1);
					}
					return sb.toString();
				};
				return new CompareResultString(ResMsgVoc.getString("VOC_LINK"), func.apply(AltaEquipment.this), func.apply((AltaEquipment) wrap));
			}
		});
		
		return list;
	}
	
	/**
	 * Compare les 2 objets du meme type, et indique les conflits dans un objet de résultat.
	 * @param factoryWrap DAOFactory
	 * @param wrap Objet à comparer
	 * @param forImport Si true, on compare pour l'import
	 * @return Conflit de comparaison
	 */
	@Override
	public DBComparaisons getCompareConflict(DAOFactory factoryWrap, DBWrap wrap, boolean forImport) {
		DBComparaisons comparaisons = super.getCompareConflict(factoryWrap, wrap, forImport);

		//Verification du contenu des synchros
		CompareUtils.addConflictInDBWrap(comparaisons, this, wrap, ResMsgVoc.getString("VOC_SYNCS"), 
				obj -> ((ObjectWithName) obj).getName(), 
				equip -> ((AltaEquipment) equip).getSynchros(), 
				CompareObjWithNameResult.class);
        //Verification du contenu des SUBS
		CompareUtils.addConflictInDBWrap(comparaisons, this, wrap, ResMsgVoc.getString("VOC_GRAPHICS"), 
				obj -> ((ObjectWithName) obj).getName(), 
				equip -> ((AltaEquipment) equip).getListSubs(), 
				CompareObjWithNameResult.class);
		return comparaisons;
	}
	
}
