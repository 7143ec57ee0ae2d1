/*
 * Collects the folders selected in a project tree, expands them recursively into version folders
 * and builds one criticity list item per folder for display in a window. prepareDo must run before
 * firstDo: it fills _listCritId, shows any collected lock warnings, and shows a dialog when
 * nothing usable was selected. firstDo then opens a ListCriticityInternalFrame on that list.
 * Static helpers build an item from a folder in stages: instantiate its fault-tree equation, match
 * its criticity level against the project's criteria, then read the computed result file with a
 * SAX parser. ExportCriticity also calls these helpers for project names and column headers.
 */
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

public class ListCriticityGenerateCmd extends DBFolderCmdWithError {

	private static Logger _LOG = Logger.getLogger(ListCriticityGenerateCmd.class.getPackage().getName());

	/**
	 * Set by prepareDo and read by firstDo.
	 */
	private List<CriticityListItem> _listCritId;

	public ListCriticityGenerateCmd(CAppl appl, DBFolderTree owner) {
		super(appl, owner);
	}

	@Override
	protected String getTitle() {
		return ResMsgVoc.getString("VOC_ERROR") + " - " + ResMsgArbor.getString("MSG_LIST_CRITICITY_TITLE"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected boolean prepareDo() {
		try {
			_LOG.finest("Début prepareDo ListCriticity"); //$NON-NLS-1$
			// Returns null when there is no tree, no selection or nothing collected. While
			// walking, it records lock warnings through addError, which is why warnings are
			// checked only after this call.
			Set<DBFolder> folders = recupFolderSelected((ProjectFolderTree) getCtrlTree());

			// Warnings are displayed, but processing continues with every collected folder.
			if (withWarnning()) {
				displayErrors(getErrors());
			}

			_listCritId = new ArrayList<CriticityListItem>();

			if (folders != null && !folders.isEmpty()) {
				for (DBFolder folder : folders) _listCritId.add(ListCriticityGenerateCmd.createCriticityIdentifierFromDBFolder(getAppl(),
									getSource(),
									folder));
			} else {
				_LOG.finest("Démarrage de la liste des criticités sans sélection."); //$NON-NLS-1$
				// Even with an empty selection, prepareDo still returns true, so firstDo opens the
				// frame with an empty list.
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getAppl().getTopWindow()), ResMsgArbor
									.getString("MSG_LIST_CRITICITY_DLG_EMPTY_SELECTION"), //$NON-NLS-1$
									ResMsgArbor.getString("MSG_LIST_CRITICITY_TITLE"), //$NON-NLS-1$
									JOptionPane.OK_OPTION);
			}
			return true;
		} finally {
			_LOG.finest("Fin prepareDo ListCriticity"); //$NON-NLS-1$
		}
	}

	@Override
	protected void firstDo() {
		_LOG.finest("Début Génération Criticité"); //$NON-NLS-1$
		// prepareDo always leaves the list non-null, whether or not it holds identifiers.
		assert _listCritId != null;
		ListCriticityInternalFrame frame = new ListCriticityInternalFrame(getAppl(), _listCritId);
		frame.showView((((CeciliaAppl) getAppl())).getTopWindow().getDesktop());
		_LOG.finest("Fin Génération Criticité"); //$NON-NLS-1$
	}

	/**
	 * Returns the parser's result, or null after logging when an I/O error or any other exception
	 * occurs.
	 */
	public final static CriticityResult readCriticityResultFromFile(File fileInputStream) {
		StringBuffer sb;
		try (InputStream inputStream = new FileInputStream(fileInputStream)) {
			// Create the appropriate SAXParser object and the handler for callbacks
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			// no external entities or DTDs are resolved
			fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			fabrique.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			ListCriticityParser handler = new ListCriticityParser();
			SAXParser parseur = fabrique.newSAXParser();
			// The handler gathers the result through SAX callbacks while the stream is parsed.
			parseur.parse(inputStream, handler);
			return handler.getResult();
		} catch (IOException e) {
			_LOG.warning(e.getMessage());
		} catch (Exception e) {
			// something went wrong parsing the file
			sb = new StringBuffer();
			sb.append("SAX Parser Exception\n"); //$NON-NLS-1$
			sb.append(e.getMessage());
			_LOG.severe(e.getMessage());
		}
		return null;
	}

	private final Set<DBFolder> recupFolderSelected(ProjectFolderTree projectTree) {
		if (projectTree == null) return null;

		TreePath[] selPaths = projectTree.getSelectionPaths();
		if (selPaths == null) return null;

		if (selPaths.length == 0) return null;

		Collection<DBFolder> selFolders = projectTree.convertTreePathsToFolders(selPaths);

		// The LinkedHashSet drops duplicates when selections overlap, so selecting a folder and
		// one of its descendants lists the shared versions once.
		Set<DBFolder> recupFolders = new LinkedHashSet<DBFolder>();
		for (DBFolder dbFolder : selFolders) {
			Collection<DBFolder> folders = getAllTreeFolder(dbFolder);
			if (folders != null) {
				recupFolders.addAll(folders);
			}
		}
		// An empty collection is reported as null, so the caller treats it the same as no
		// selection.
		if (recupFolders.size() == 0) return null;
		return recupFolders;
	}

	private final Collection<DBFolder> getAllTreeFolder(DBFolder dbFolder) {
		// Unless the family flag is 2 or 5, model and version folders are excluded and return
		// null.
		if (dbFolder.getFamilyFlag() != 2 && dbFolder.getFamilyFlag() != 5) {
			if (dbFolder.isModel() || dbFolder.isVersion()) {
				return null;
			}
		}

		// A version folder ends the recursion and is returned as a one-element set.
		if (dbFolder.isVersion()) {
			if (!dbFolder.isFreeze()) {
				// A version that is not frozen but is locked is still included, with a warning
				// naming the lock owner's login. The " ~" suffix is added when that session is not
				// active.
				if (dbFolder.isLocked()) {
					DBSession dbSession = dbFolder.getObject().getLockedSession();
					addError(dbFolder, MsgType.WARNING, ResMsgObj.msgFormat("MSG_OBJ_ERR_ISLOCKED", //$NON-NLS-1$
										dbFolder.getRefPath(),
										dbSession.getUser().getLogin(),
										dbSession.isActive() ? "" : " ~")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return Collections.singleton(dbFolder);
		}

		// Any other folder recurses into its children as returned by the folder DAO, keeping their
		// order.
		List<DBFolder> children = getAppl().getDAOFactory().createFolderDAO().findChildren(dbFolder);
		if (children == null) return null;

		Set<DBFolder> folder = new LinkedHashSet<DBFolder>();
		for (DBFolder child : children) {
			Collection<DBFolder> folders = getAllTreeFolder(child);
			if (folders != null) {
				folder.addAll(folders);
			}
		}
		return folder;
	}

	private final static CriticityListItem doCreateCriticityIdentifierFromDBFolder(CAppl cAppl,
						Component source,
						DBFolder folder) {
		FTEquation equation = (FTEquation) (
						(CECFactory) cAppl.getDAOFactory()).findOrCreateWrap(folder);

		// Without an equation, the item is marked as a loop tree and has no result or criterion.
		if (equation == null) {
			CriticityListItem critID = new CriticityListItem(folder, equation, null, null, null);
			critID.setIsALoopTree(true);
			return critID;
		}

		boolean ok = equation.instanciate(true, cAppl.getDBUser());

		// If instantiation fails or the logs' highest level is WARNING, the item carries only the
		// folder and equation.
		if (!ok || equation.getLogs().getMaxLevel() == DBLogs.DBLevel.WARNING) {
			return new CriticityListItem(folder, equation, null, null, null);
		}

		CriticityCriterion criticityCrit = null;
		String criticityLevel = equation.getCriticityLevel();
		DBFolder projectFolder = ListCriticityUtility.getDBProjectFolder(folder);

		DBProject project = (DBProject) ((CECFactory) cAppl.getDAOFactory()).findOrCreateWrap(projectFolder);
		List<CriticityCriterion> criterion = project.getCriticityCriterium();
		// Takes the first project criterion whose name equals the equation's level. If none
		// matches, or the level is null, the criterion stays null.
		for (CriticityCriterion criticity:criterion ) {
			if ( criticity.getName().equals(criticityLevel)){
				criticityCrit = criticity;
				break;
			}
		}

		// This anonymous subclass forces isACritCompute to true for this lookup.
		FTEquationDatumUtility ftEquationDatum = new FTEquationDatumUtility(equation, source, (CeciliaAppl) cAppl) {

			@Override
			protected boolean isACritCompute() {
				return true;
			}
		};

		String key = "Tree.Compute." + "MCS" + ".Abstract"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		TreeInfoCompute infoCompute = ftEquationDatum.getDatum(key);

		// Without compute data, the item keeps the criterion but has no result.
		if (infoCompute == null) {
			return new CriticityListItem(folder, equation, null, criticityCrit, null);
		}

		String msgError = infoCompute.getParameters().get("tree.error"); //$NON-NLS-1$
		// A non-empty "tree.error" parameter keeps the compute info but skips reading results.
		if (msgError != null && !msgError.isEmpty()) {
			return new CriticityListItem(folder,
								equation,
								null,
								criticityCrit,
								infoCompute);
		}

		// Current results are read before the "result.abstract" input file is looked up.
		equation.readCurrentResults(cAppl.getDBUser(), ((CeciliaAppl) cAppl).getDAOFactory());
		File file = infoCompute.getInputFiles().get("result.abstract"); //$NON-NLS-1$

		// If there is no result file entry, the result stays null.
		CriticityResult result = file != null ? readCriticityResultFromFile(file) : null;

		return new CriticityListItem(folder, equation, result, criticityCrit, infoCompute);
	}

	public static final CriticityListItem createCriticityIdentifierFromDBFolder(CAppl cAppl,
						Component source,
						DBFolder folder) {
		CriticityListItem item = doCreateCriticityIdentifierFromDBFolder(cAppl, source, folder);
		// initialisation des msg errors
		item.setMsgConsistencyTree(ListCriticityUtility.isConsistencyTreeMsg(cAppl, item));
		item.setMsgConsistencyCompute(ListCriticityUtility.isConsistencyComputeMsg(cAppl, item));
		return item;
	}

	/**
	 * Climbs parents until the next parent is a system folder and returns that ancestor's name.
	 * For example, with system > P1 > A > v1, it returns "P1".
	 */
	public static final String getDBFolderProjectName(DBFolder folder) {
		DBFolder tmp = folder;
		while (!tmp.getParent().isSystem()) {
			tmp = tmp.getParent();
		}
		return tmp.getName();
	}

	public static final String[] getHeaderCritTable() {
		// ExportCriticity uses these names for the definition table's headers and column count.
		return ProjectCriticityTableModel.__COLUMN_NAMES;
	}
}
