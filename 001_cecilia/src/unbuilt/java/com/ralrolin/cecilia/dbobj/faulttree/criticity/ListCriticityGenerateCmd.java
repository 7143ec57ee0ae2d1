package com.ralrolin.cecilia.dbobj.faulttree.criticity;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTree;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.TreeInfoCompute;
import com.ralrolin.cecilia.dbobj.faulttree.criticity.ListCriticityUtility.CriticityIdentifier;
import com.ralrolin.cecilia.dbobj.faulttree.criticity.ListCriticityUtility.CriticityResult;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationDatumUtility;
import com.ralrolin.cecilia.dbobj.folder.DBFolderCmdWithError;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.project.CriticityCriterion;
import com.ralrolin.cecilia.dbobj.project.DBProject;
import com.ralrolin.cecilia.dbobj.project.gui.ProjectCriticityTableModel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.folders.ProjectFolderTree;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Command that gathers the selected fault-tree versions, builds one criticity identifier per
 * version and shows them in a list frame. Selection problems are collected as errors and shown
 * before the frame opens.
 */
public class ListCriticityGenerateCmd extends DBFolderCmdWithError {
	private static Logger _LOG = Logger.getLogger(ListCriticityGenerateCmd.class.getPackage().getName());

	private List<CriticityIdentifier> _listCritId;

	@Override
	protected String getTitle() {
		return ResMsgVoc.getString("VOC_ERROR") + " - " + ResMsgArbor.getString("MSG_LIST_CRITICITY_TITLE");
	}

	public ListCriticityGenerateCmd(CAppl appl, DBFolderTree tree) {
		super(appl, tree);
	}

	@Override
	protected boolean prepareDo() {
		try {
			_LOG.finest("Début prepareDo ListCriticity");
			Set<DBFolder> folders = recupFolderSelected((ProjectFolderTree) this.getCtrlTree());
			// Lock warnings are recorded while collecting folders, so they are displayed here
			// once, before any identifier is built.
			if (this.withWarnning()) {
				this.displayErrors(this.getErrors());
			}
			// The list is always non-null after this method, even when nothing usable was
			// selected; in that case it stays empty after the error dialog.
			_listCritId = new ArrayList<CriticityIdentifier>();
			if (folders == null || folders.isEmpty()) {
				_LOG.finest("Démarrage de la liste des criticités sans sélection.");
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this.getAppl().getTopWindow()),
						ResMsgArbor.getString("MSG_LIST_CRITICITY_DLG_EMPTY_SELECTION"), ResMsgArbor
								.getString("MSG_LIST_CRITICITY_TITLE"), JOptionPane.ERROR_MESSAGE);
			} else {
				for (DBFolder folder : folders) {
					_listCritId.add(createCriticityIdentifierFromDBFolder(this.getAppl(), this.getSource(), folder));
				}
			}
			// Returns true even for an empty selection, so the command still proceeds with an
			// empty list.
			return true;
		} finally {
			_LOG.finest("Fin prepareDo ListCriticity");
		}
	}

	protected void firstDo() {
		_LOG.finest("Début Génération Criticité");
		// prepareDo always leaves the list non-null, whether or not it holds identifiers.
		assert _listCritId != null;
		ListCriticityInternalFrame frame = new ListCriticityInternalFrame(this.getAppl(), _listCritId);
		frame.showView(((CeciliaAppl) this.getAppl()).getTopWindow().getDesktop());
		_LOG.finest("Fin Génération Criticité");
	}

	/**
	 * Lecture du résultat de la criticité pour un arbre donné.<br>
	 * 
	 * @param file
	 *            le fichier xml du résultat.
	 * @return les informations de criticité, en cas d'erreur, 'null'.
	 */
	public static final CriticityResult readCriticityResultFromFile(final File file) {
		// Any failure (missing file, bad XML, unparsable number) is logged and turns into a null
		// result rather than an exception.
		try (InputStream inputStream = new FileInputStream(file)) {
			// External entities and external DTD loading are disabled, so parsing reads only the
			// given file.
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			// pas de résolution d'entités externes
			fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			fabrique.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			ListCriticityParser handler = new ListCriticityParser();
			SAXParser parseur = fabrique.newSAXParser();
			parseur.parse(inputStream, handler);
			return handler.getResult();
		} catch (IOException e) {
			_LOG.warning(e.getMessage());
		} catch (Exception e) {
			StringBuffer sb = new StringBuffer();
			sb.append("SAX Parser Exception\n");
			sb.append(e.getMessage());
			_LOG.severe(e.getMessage());
		}
		return null;
	}

	/**
	 * Returns null instead of an empty set for no tree, no selection, or no usable version. The
	 * LinkedHashSet keeps the selection order and drops a version reached from two selected nodes.
	 */
	private final Set<DBFolder> recupFolderSelected(ProjectFolderTree projectTree) {
		if (projectTree == null) {
			return null;
		}
		TreePath[] selPaths = projectTree.getSelectionPaths();
		if (selPaths == null) {
			return null;
		}
		if (selPaths.length == 0) {
			return null;
		}
		Collection<DBFolder> selFolders = projectTree.convertTreePathsToFolders(selPaths);

		Set<DBFolder> recupFolders = new LinkedHashSet<DBFolder>();
		// on vérifie tous les arbres sélectionnés
		for (DBFolder dbFolder : selFolders) {
			Collection<DBFolder> folders = getAllTreeFolder(dbFolder);
			if (folders != null) {
				recupFolders.addAll(folders);
			}
		}

		if (recupFolders.size() == 0) {
			return null;
		}
		return recupFolders;
	}

	/**
	 * Permet de récupérer les versions exploitables pour la recherche des
	 * criticités, en parcourant récursivement les fils du folder.
	 * 
	 * @param dbFolder
	 *            le folder principal de l'arbre
	 * @return les folders particulier de l'arbres, 'null' si le folder n'est
	 *         pas exploitable
	 */
	private final Collection<DBFolder> getAllTreeFolder(DBFolder dbFolder) {
		// on ignore les modèles et versions hors familles 2 et 5
		if (dbFolder.getFamilyFlag() != 2 && dbFolder.getFamilyFlag() != 5
				&& (dbFolder.isModel() || dbFolder.isVersion())) {
			return null;
		}

		// A version is a leaf: it is returned as is and its children are not explored.
		if (dbFolder.isVersion()) {
			// On vérifie que la version n'est pas dégelé et lockée (donc par
			// défaut vérouillée
			// on prend les versions non locké, on avertit celles qui le sont
			if (dbFolder.isFreeze() == false && dbFolder.isLocked()) {
				// An unfrozen, locked version is still returned; it only adds a warning naming the
				// lock holder. A trailing " ~" marks a lock whose session is not active.
				DBSession dbSession = dbFolder.getObject().getLockedSession();
				addError(dbFolder, MsgType.WARNING, ResMsgObj.msgFormat("MSG_OBJ_ERR_ISLOCKED", dbFolder.getRefPath(),
						dbSession.getUser().getLogin(), dbSession.isActive() ? "" : " ~"));
			}
			return Collections.singleton(dbFolder);
		}

		List<DBFolder> children = this.getAppl().getDAOFactory().createFolderDAO().findChildren(dbFolder);
		if (children == null) {
			return null;
		}
		// A folder without usable versions yields an empty set, not null; the caller skips both
		// the same way.
		Set<DBFolder> folder = new LinkedHashSet<DBFolder>();
		for (DBFolder child : children) {
			Collection<DBFolder> folders = getAllTreeFolder(child);
			if (folders != null) {
				folder.addAll(folders);
			}
		}
		return folder;
	}

	/**
	 * Construction d'un identifiant pour une criticité à exécuter dans l'arbre,
	 * soit l'arbre est une version soit c'est un arbre avec une au moins une
	 * version.
	 * 
	 * @param cAppl
	 *            l'objet main principale de l'application, contenant les
	 *            factories
	 * @param source
	 *            le composant source de l'appel
	 * @param folder
	 *            l'arbre concernée par l'identifiant
	 * @return l'identifiant contenant les informations de compute si existant,
	 *         jamais 'null'.
	 */
	public static final CriticityIdentifier createCriticityIdentifierFromDBFolder(final CAppl cAppl,
			final Component source, DBFolder folder) {
		// A null wrap is treated as a looping tree; the identifier carries no equation, result or
		// criterion.
		FTEquation equation = (FTEquation) ((CECFactory) cAppl.getDAOFactory()).findOrCreateWrap(folder);
		if (equation == null) {
			CriticityIdentifier critID = new CriticityIdentifier(folder, equation, null, null, null);
			critID.setIsALoopTree(true);
			return critID;
		}
		if (equation.instanciate(true, cAppl.getDBUser())) {
			// Instantiation logs at WARNING level suppress the criticity lookup: the identifier
			// then has no criterion and no result.
			if (equation.getLogs().getMaxLevel() != DBLogs.DBLevel.WARNING) {
				CriticityCriterion criticityCrit = null;
				String criticityLevel = equation.getCriticityLevel();
				// on lit les critères de criticité du projet contenant l'arbre.
				DBFolder projectFolder = ListCriticityUtility.getDBProjectFolder(folder);
				DBProject project = (DBProject) ((CECFactory) cAppl.getDAOFactory()).findOrCreateWrap(projectFolder);
				List<CriticityCriterion> criterion = project.getCriticityCriterium();
				// The criterion is matched by exact name against the tree's criticity level; with
				// no match it stays null.
				for (CriticityCriterion criticity : criterion) {
					if (criticity.getName().equals(criticityLevel)) {
						criticityCrit = criticity;
						break;
					}
				}
				// Récupération des données de cochages pour les données de
				// criticité 'mcs'.
				FTEquationDatumUtility ftEquationDatum = new FTEquationDatumUtility(equation, source,
						(CeciliaAppl) cAppl) {
					@Override
					protected boolean isACritCompute() {
						return true;
					}
				};
				// Vérification de l'existence d'un compute de criticité.
				String key = "Tree.Compute.MCS" + ".Abstract";
				TreeInfoCompute infoCompute = ftEquationDatum.getDatum(key);
				if (infoCompute == null) {
					CriticityIdentifier critID = new CriticityIdentifier(folder, equation, null, criticityCrit, null);
					return critID;
				} else {
					String msgError = (String) infoCompute.getParameters().get("tree.error");
					// A compute that recorded an error keeps its info, but no result file is read.
					if (msgError != null && !msgError.isEmpty()) {
						CriticityIdentifier critID = new CriticityIdentifier(folder, equation, null, criticityCrit,
								infoCompute);
						return critID;
					}
				}
				// Current results are loaded before the input files of the compute are read.
				equation.readCurrentResults(cAppl.getDBUser(), ((CeciliaAppl) cAppl).getDAOFactory());
				File file = (File) infoCompute.getInputFiles().get("result.abstract");
				CriticityResult result = null;
				if (file != null) { // sans fichier abstract, pas de résultat
					result = readCriticityResultFromFile(file);
				}
				// Result stays null when there is no abstract file or when reading it failed.
				return new CriticityIdentifier(folder, equation, result, criticityCrit, infoCompute);

			} else {
				// avertissements à l'instanciation de l'arbre : pas de
				// génération de criticité
				CriticityIdentifier critID = new CriticityIdentifier(folder, equation, null, null, null);
				return critID;
			}
		}
		CriticityIdentifier critID = new CriticityIdentifier(folder, equation, null, null, null);
		return critID;
	}

	/**
	 * Climbs until the parent is a system folder, so the name returned is that of the top
	 * non-system ancestor. The walk expects such an ancestor to exist.
	 */
	public static final String getDBFolderProjectName(DBFolder folder) {
		DBFolder tmp = folder;
		while (tmp.getParent().isSystem() == false) {
			tmp = tmp.getParent();
		}
		return tmp.getName();
	}

	public static final String[] getHeaderCritTable() {
		return ProjectCriticityTableModel.__COLUMN_NAMES;
	}
}
