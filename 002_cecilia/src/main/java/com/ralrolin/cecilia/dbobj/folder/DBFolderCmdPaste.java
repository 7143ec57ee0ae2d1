/*
 * Pastes folders held in the application's local clipboard under a target folder, either moving
 * them (cut) or duplicating them with their objects (copy) in the database. prepareDo reads the
 * clipboard into _srcFolders and _bCutOperation and checks the selection with verifyClipboard,
 * which may move _dstFolder up to its parent. It then creates the DAO factory and folder DAO that
 * the later steps share. firstDo re-checks access rights and locks over every source subtree, then
 * runs doPasteFromCut or doPasteFromCopy, each inside one transaction. A copy locks the version
 * folders first and unlocks them afterwards, while a cut empties the clipboard; problems gathered
 * through addError are shown at the end.
 */
package com.ralrolin.cecilia.dbobj.folder;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.core.cecilia.folder.dnd.DBFolderList;
import com.ralrolin.cecilia.core.cecilia.folder.dnd.DBFolderListTransferable;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderSelectUtility;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.DAOObject;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedException;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedFactory;
import com.ralrolin.cecilia.dbobj.demo.DemoLimits;
import com.ralrolin.cecilia.dbobj.faulttree.egli.EGLICmdGenerate;
import com.ralrolin.cecilia.io.imports.UtilityConvertID;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * La classe <strong> DBFolderCmdPaste</strong>
 */
public class DBFolderCmdPaste extends DBFolderCmdWithError {

    /**
     * Logger named after the package rather than the class, so it takes the level and handlers
     * configured for that package name.
     */
    private static Logger _LOG = Logger.getLogger(DBFolderCmdPaste.class.getPackage().getName());

    /**
     * Tree that issued the command; it is handed to DBFolderSelectUtility so the pasted folders
     * get selected once the tree is refreshed.
     */
    DBFolderTreeEditable _ctrlOwner;
    /**
     * User whose access rights are checked and who is recorded as creator and last modifier of
     * every copy.
     */
    DBUser _dbUser;
    /**
     * Paste target. verifyClipboard may replace it with its parent, so after prepareDo it is the
     * folder that actually receives the pasted children.
     */
    DBFolder _dstFolder;
    /**
     * Folders read from the clipboard, in clipboard order; entry 0 is the reference that all other
     * entries must match in family and depth.
     */
    ArrayList<DBFolder> _srcFolders;
    /**
     * True when the clipboard content came from a cut, which turns the paste into a move and skips
     * the demo limit check.
     */
    boolean _bCutOperation;

    /**
     * Set only at the end of a prepareDo that returns true; the paste helpers below depend on both
     * of these fields.
     */
    CECFactory _daoFactory;
    DAOFolder _daoFolder;

    /**
     * Constructeur de la classe.
     */
    public DBFolderCmdPaste(CeciliaAppl appl, DBFolderTreeEditable owner, DBFolder dstFolder, DBUser user) {
        super(appl, owner);

        this._ctrlOwner = owner;
        this._dstFolder = dstFolder;
        this._dbUser = user;
    }

    @Override
    protected String getTitle() {
        // Dialog title built from the localized error and paste words joined by " - ".
        return new StringBuilder().append(ResMsgVoc.getString("VOC_ERROR")).append(" - ").append(ResMsgVoc.getString("VOC_PASTE")).toString();
    }

    @Override
    protected CeciliaAppl getAppl() {
        // Narrows the return type so the clipboard, DAO factory and session accessors of
        // CeciliaAppl can be reached without casting at each call.
        return (CeciliaAppl) super.getAppl();
    }

    /*
     * Le but ici est de :
     * => Verifier les droits d'acces sur tous les noeuds de l'arbre (selectionnes + enfants)
     * => Recenser les objets version pour ensuite les locker simultanement
     */
    protected void verifyAndRecupObject(List<DBFolder> folders, Set<DBFolder> beenLocked, Set<DBFolder> treats, DAOFolder daoFolder) {
        // Walks depth first, and children are checked before their parent, so beenLocked lists
        // deeper versions before the ones above them. The treats set keeps each folder from being
        // checked twice, which matters when a selected folder is also a descendant of another
        // selected one.
        for (int i = 0; i < folders.size(); i++) {
            DBFolder dbFolder = folders.get(i);
            if (!treats.contains(dbFolder)) {
                treats.add(dbFolder);

                List<DBFolder> children = dbFolder.getChildren();
                // A null list means the children were never loaded, so they are fetched from the
                // DAO; an empty list is taken as having no children and is not fetched again.
                if (children == null)
                    children = daoFolder.findChildren(dbFolder);
                verifyAndRecupObject(children, beenLocked, treats, daoFolder);

                // Verifications :
                if (dbFolder.getObject() != null) {
                    if (daoFolder.getAccessRight(dbFolder, _dbUser) == DBAccess.Right.NONE) {
                        addError(dbFolder, ResMsgObj.msgFormat("MSG_OBJ_ERR_ACCESS_NO", dbFolder.getRefPath()));
                    } else if (!dbFolder.isFreeze() && dbFolder.isLocked()) {
                        DBSession dbSession = dbFolder.getObject().getLockedSession();
                        addError(dbFolder, ResMsgObj.msgFormat("MSG_OBJ_ERR_ISLOCKED", dbFolder.getRefPath(),
                                dbSession.getUser().getLogin(), dbSession.isActive() ? "" : " ~"));
                    } else if (dbFolder.isVersion())
                        beenLocked.add(dbFolder);
                }
            }
        }
    }

    @Override
    protected boolean prepareDo() {
        // Je recupere le press-papier
        Transferable transferable = getAppl().getLocalClipboard(true).getContents(this);
        // Every early false below means the clipboard held nothing this command can paste.
        if (transferable == null)
            return false;

        if (!transferable.isDataFlavorSupported(DBFolderListTransferable.DB_FLAVOR))
            return false;

        DBFolderList dbFolList = null;
        try {
            // Any exception from getTransferData is only logged, and the null list left behind is
            // then handled like an empty clipboard.
            dbFolList = (DBFolderList) transferable.getTransferData(DBFolderListTransferable.DB_FLAVOR);

        } catch (Exception e) {
            _LOG.log(Level.WARNING, "Probleme avec le presse-papier", e);
        }
        if (dbFolList == null)
            return false;
        // Copied into a new list, so later reordering or edits of _srcFolders leave the
        // clipboard's own list untouched.
        this._srcFolders = new ArrayList<DBFolder>(dbFolList.getFolders());
        this._bCutOperation = dbFolList.isCutOperation();

        // verifyClipboard may also retarget _dstFolder, so it must run before anything reads the
        // target.
        if (!verifyClipboard()) {
            _LOG.log(Level.WARNING, "CmdPaste: Les donnees du presse-papier ne sont pas compatibles !!");
            return false;
        }

        // Limitation de la version demo
        if (!_bCutOperation && ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO) {
            try {
                DemoLimits appendLimits = new DemoLimits();
                DemoLimitedFactory daoFactory = (DemoLimitedFactory) getAppl().getDAOFactory();
                DAOFolder daoFolder = daoFactory.createFolderDAO();

                for (int i = 0; i < this._srcFolders.size(); i++)
                    appendLimits.countModelFromFolder(this._srcFolders.get(i), daoFolder);

                daoFactory.verifyAppendLimits(appendLimits);
            } catch (DemoLimitedException e) {
                _LOG.info("DemoLimited " + e.toString());
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getSource()), ResMsgCore.getString("DEMO_ERROR_PASTE"), getTitle(),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        // Created last, so they are set only when prepareDo returns true.
        this._daoFactory = getAppl().getDAOFactory();
        this._daoFolder = _daoFactory.createFolderDAO();

        return true;
    }

    private boolean verifyClipboard() {
        // An empty clipboard list is refused outright, since entry 0 is read right after.
        if (this._srcFolders.size() < 1)
            return false;

        DBFolder src = this._srcFolders.get(0); // Racine de la copie
        // A version can only be copied, and only into the folder that holds it. If the target is
        // itself a version, the target moves up to its parent, which must be writable, and that
        // folder must equal the source's parent.
        if (src.isVersion()) {
            if (_bCutOperation)
                return false;
            // Il s'agit de copie Version
            // Comme je suis sur une version fils, l'arbre se selectionne sur le dossier pere
            // qui sera aussi le target de la copie.
            if (_dstFolder.isVersion()) {
                _dstFolder = _dstFolder.getParent();
                if (_dstFolder.isReadOnly())
                    return false;
            }
            if (!src.getParent().equals(_dstFolder))
                return false;
            // Si tout correspond, j'accepte la copie.
        }
        // Folders of different families can never be mixed, neither between source and target nor
        // between sources.
        if (src.getFamily() != _dstFolder.getFamily())
            return false;

        // All sources must share the same depth, counted by getDepthUntilSystem, so they land side
        // by side under one parent.
        int srcDepth = src.getDepthUntilSystem();
        DBFolder cur;
        for (int i = 1; i < this._srcFolders.size(); i++) {
            cur = this._srcFolders.get(i);
            if (src.getFamily() != cur.getFamily())
                return false;
            if (srcDepth != cur.getDepthUntilSystem())
                return false;
        }

        // Example: sources at depth 3 dropped on a target at depth 3 means the user pointed at a
        // sibling, so the target becomes that sibling's parent at depth 2 and is accepted. A
        // target at depth 2 is accepted as is, and a target at depth 1 or 4 is refused.
        int dstDepth = _dstFolder.getDepthUntilSystem();
        if (dstDepth == srcDepth) {
            _dstFolder = _dstFolder.getParent();
            dstDepth--;

            if (_dstFolder.isReadOnly())
                return false;
        }
        if (dstDepth == srcDepth - 1)
            return true;
        return false;
    }

    @Override
    protected void firstDo() {
        // Dans cette methode, je verifie de nouveaux a partir de la DB
        // L'utilisateur a fait son CTRL+X puis a bouge plein de chose
        // puis viens de faire un CTRL+V, a ce moment je verifie et la situation peut avoir change !!!
        // Les temps etant variable entre le Cut/Paste, on constate que c'est la meme transaction

        // Recherche de tous les objets:
        // Verification si un des objets n'est pas lockable ce qui probablemnt veux dire qu'un
        // utilisateur travail dessus.
        Set<DBFolder> foldersToLocked = new LinkedHashSet<>();
        // foldersToLocked keeps the order in which the walk found the versions, which is the order
        // the copy branch locks them in; treatsRecup only holds the folders already visited.
        Set<DBFolder> treatsRecup = new HashSet<DBFolder>();
        verifyAndRecupObject(this._srcFolders, foldersToLocked, treatsRecup, getAppl().getDAOFactory().createFolderDAO());

        // If anything was recorded during the walk, the messages are shown and nothing is written
        // to the database.
        if (withWarnning()) {
            _LOG.finest("CmdPaste-Phase1: Il y a eu un probleme => affichage de(s) erreur(s)");
            displayErrors(getErrors());
            return;
        }

        // The versions gathered above are locked only in the copy branch; a move goes ahead
        // without locking them.
        if (_bCutOperation) {
            // Pre-verification au cas ou l'arbre a bouge et que le press-papier est toujours en cours.
            for (int i = _srcFolders.size() - 1; i >= 0; i--) {
                DBFolder curFolder = _srcFolders.get(i);
                if (_dstFolder.findChild(curFolder.getName()) != null) {
                    String msg = ResMsgObj.msgFormat("MSG_FOL_ALREADY_CHILD", curFolder.getName());
                    _LOG.finest("CmdPaste-Phase2A: " + msg);
                    addError(curFolder, msg);
                }
            }
            if (!withWarnning()) {
                List<DBFolder> dbAtSelected = doPasteFromCut();
                // The tree is refreshed and the moved folders selected only when the move
                // committed without error.
                if (!withError()) {
                    getAppl().refreshDAOFolder(true);

                    // Pour selectionner es fichiers apres la copie:
                    if (dbAtSelected != null) {
                        SwingUtilities.invokeLater(new DBFolderSelectUtility(this._ctrlOwner, dbAtSelected));
                    }
                }
            }
            // The clipboard is emptied after every cut attempt, whether it succeeded or not, so a
            // later paste no longer finds the cut folders there.
            getAppl().getLocalClipboard(true).setContents(new StringSelection(""), null);
        } else {
            DAOObject daoObject = getAppl().getDAOFactory().createObjectDAO();
            DBSession dbSession = getAppl().getDBSession();

            // Bon, il apparait qu'il y a des objets version
            // J'essai de tous les locker
            List<DBFolder> foldersLocked = new ArrayList<>(foldersToLocked.size());
            // foldersLocked holds only the locks actually obtained, so the finally block releases
            // exactly those, even when locking stopped early or the copy threw.
            try {
                DBFolder dbFolderErrorLock = null;
                for (DBFolder dbFolder : foldersToLocked) {
                    if (dbFolder.getObject() == null)
                        continue;
                    // The first lock that fails stops further locking; the copy is then skipped
                    // and only that folder is reported.
                    if (!daoObject.lock(dbFolder.getObject(), dbSession)) {
                        dbFolderErrorLock = dbFolder;
                        break;
                    }
                    foldersLocked.add(dbFolder);
                }
                if (dbFolderErrorLock != null)
                    addError(dbFolderErrorLock, ResMsgCore.getString("MSG_FOL_DONT_LOCK"));
                else {

                    // The tree is refreshed whatever the outcome; dbAtSelected is null when the
                    // copy failed, and then nothing gets selected.
                    List<DBFolder> dbAtSelected = doPasteFromCopy();
                    getAppl().refreshDAOFolder(true);

                    // Pour selectionner es fichiers apres la copie:
                    if (dbAtSelected != null) {
                        SwingUtilities.invokeLater(new DBFolderSelectUtility(this._ctrlOwner, dbAtSelected));
                    }
                }
            } finally {
                // Deverrouillage des objets:
                for (DBFolder dbFolder : foldersLocked) {
                    if (dbFolder.getObject() == null)
                        continue;
                    // A failed unlock is recorded as an error too, so it is shown by the final
                    // check below.
                    if (!daoObject.unlock(dbFolder.getObject(), dbSession))
                        addError(dbFolder, ResMsgCore.getString("MSG_FOL_DONT_UNLOCK"));
                }
            }
        }

        // Shows whatever the paste or the unlocking recorded; the cut branch reaches this point
        // with its own errors as well.
        if (withWarnning()) {
            _LOG.finest("CmdPaste-Phase3: Il y a eu un probleme => affichage de(s) erreur(s)");
            displayErrors(getErrors());
            return;
        }
    }

    private List<DBFolder> doPasteFromCut() {
        try {
            // The folder cache stays frozen for the whole move and is released in the finally
            // block, whatever the outcome.
            _daoFactory.createFolderDAO().freezeCache(true);

            _daoFactory.beginTransaction(true);

            // The target's children are loaded first so the getChildren().add below works on a
            // real list.
            if (_dstFolder.getChildren() == null)
                _daoFolder.findChildren(_dstFolder);

            Set<DBFolder> parentsFolder = new HashSet<>();
            List<DBFolder> dbAtSelected = new ArrayList<DBFolder>();
            boolean alreadyAbort = false;
            try {
                _LOG.finest("CmdPaste-Phase2A: Begin Cut");

                DBFolder curFolder, parFolder;

                // Changement de dossiers
                for (int i = 0; i < _srcFolders.size(); i++) {
                    curFolder = _srcFolders.get(i);
                    parFolder = curFolder.getParent();

                    // The in-memory links change first, so update then writes each folder with its
                    // new parent. If an update fails, the loop stops and the transaction is
                    // aborted further down.
                    parFolder.getChildren().remove(curFolder);
                    // Set utilise par methode update
                    parentsFolder.add(parFolder);

                    // Reverse le Parent
                    curFolder.setParent(this._dstFolder);
                    this._dstFolder.getChildren().add(curFolder);

                    if (!_daoFolder.update(curFolder)) {
                        addError(curFolder, ResMsgObj.getString("MSG_ERR_DB_FOL_UPDATE"));
                        break;
                    }
                    dbAtSelected.add(curFolder);
                }

                // Met a jour tous les pere concernee
                if (!withError()) {
                    // Each former parent is written once, even when several sources came from it,
                    // because parentsFolder is a set; each is also marked for refresh.
                    for (DBFolder par : parentsFolder) {
                        if (!_daoFolder.update(par)) {
                            addError(par, ResMsgObj.getString("MSG_ERR_DB_FOL_UPDATE"));
                            break;
                        }
                        par.setMustBeUpdated(true);
                    }
                }

                // Reorganise le nouveau PERE:
                if (!withError()) {
                    // Children are sorted with the folder comparator before the target is written,
                    // so the stored order follows that comparator.
                    Collections.sort(_dstFolder.getChildren(), DBFolder.getComparator());

                    if (!_daoFolder.update(_dstFolder)) // Reorganise les indices
                        addError(_dstFolder, ResMsgObj.getString("MSG_ERR_DB_FOL_UPDATE"));

                    _dstFolder.setMustBeUpdated(true);
                }
                _LOG.finest("CmdPaste-Phase2A: End Cut");
            } catch (Throwable th) { // Si un deadlock survient ou autre
                _LOG.log(Level.INFO, "CmdPaste-Phase2A (Throwable)", th);
                addError(_dstFolder, MsgType.ERROR, ResMsgObj.getString("MSG_ERR_DB_FOL_PASTE_EXCEPTION"));
                _daoFactory.abortTransaction();
                alreadyAbort = true;
            }

            // withError also sees the errors recorded by the update loops that broke out early, so
            // any of them turns the move into an abort and a null result.
            if (withError()) {
                if (!alreadyAbort)
                    _daoFactory.abortTransaction();
                return null;
            }
            _daoFactory.endTransaction();
            return dbAtSelected;

        } catch (Exception e) {
            // Reached when freezing, beginning or ending the transaction throws; a general warning
            // is recorded and null is returned.
            _LOG.log(Level.SEVERE, "Realise-Import | Processus de transition", e);
            addError(_dstFolder, ResMsgObj.getString("MSG_ERR_DB_WARNING"));
        } finally {
            // Released on every path so later folder operations work on a live cache again.
            _daoFactory.createFolderDAO().freezeCache(false);
        }
        return null;
    }

    /**
     * Suffix appended to a pasted name when that name is already taken in the target.
     */
    private static final String __COPY = "_Copy";
    /**
     * Matches a whole name ending in _Copy and digits: group 1 is the base and group 2 the
     * counter. The leading group is greedy, so "A_Copy1_Copy2" gives base "A_Copy1" and counter 2.
     */
    private static final String __PATTERN_COPY_STR = "(.*)" + __COPY + "([0-9]+)";

    private List<DBFolder> doPasteFromCopy() {
        try {
            // Copies run in a single transaction. When the first source is a version, each version
            // is copied flat; otherwise whole subtrees are copied, and then their XML and ZML
            // models and relations are rewritten.
            _daoFactory.beginTransaction(true);

            if (_dstFolder.getChildren() == null)
                _daoFolder.findChildren(_dstFolder);

            List<DBFolder> dbAtSelected = new ArrayList<DBFolder>();
            boolean alreadyAbort = false;
            try {
                _LOG.finest("CmdPaste-Phase2A: Begin Copy");

                DBFolder srcFolder, cpyFolder;

                // Si c'est le cas, j'ai deja verifier que tous les elements etaient de la meme famille (voir verifyClipBoard())
                // Donc je peux tester le premier uniquement
                if (this._srcFolders.get(0).isVersion()) {
                    // The loop also stops once the factory reports an exception inside the
                    // transaction, so no further copies are attempted.
                    for (int i = 0; i < this._srcFolders.size() && !_daoFactory.withExceptionDuringTransaction(); i++) {
                        srcFolder = this._srcFolders.get(i);
                        String dstName = findNextVersion(srcFolder);
                        cpyFolder = doPasteVersion(this._dstFolder, srcFolder, dstName);
                        if (cpyFolder != null) {
                            // Je peux generer les models à ce stade, car il n'y a pas de relations XML
                            dbAtSelected.add(cpyFolder);
                            // For PROJECT folders whose family flag is 2, 3 or 5, EGLI generation
                            // runs right after the copy; a failure is recorded with the WARNING
                            // message type and the loop carries on.
                            if (cpyFolder.getFamily() == DBFolder.Family.PROJECT) {
                                switch (cpyFolder.getFamilyFlag()) {
                                case 2:
                                case 3:
                                case 5: {
                                    if (!EGLICmdGenerate.GenerateEGLI(_daoFactory, cpyFolder))
                                        addError(cpyFolder, MsgType.WARNING, ResMsgObj.getString("EGL_MSG_GENERATE_GENERAL"));
                                    break;
                                }
                                default:
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // Comme ce n'est pas une version, il y a des relations !
                    // Ainsi que des xml stream, car la, je copy une structure complete !
                    // Je passe donc par un container
                    Map<DBFolder, DBFolder> pasteFoldersWithObject = new LinkedHashMap<DBFolder, DBFolder>();

                    for (int i = 0; i < this._srcFolders.size(); i++) {
                        srcFolder = this._srcFolders.get(i);

                        // A null name means no free name under the length limit was found; that
                        // source is reported and the other sources are still copied.
                        String dstName = findFreeName(srcFolder.getName());
                        if (dstName == null)
                            addError(srcFolder, MsgType.ERROR, ResMsgObj.getString("MSG_ERR_VERIFY_NAME"));
                        else {
                            cpyFolder = doPasteStruct_rec(this._dstFolder, srcFolder, dstName, pasteFoldersWithObject);
                            if (cpyFolder != null) {
                                dbAtSelected.add(cpyFolder);
                            }
                        }
                    }
                    // ------------------------------------------------------
                    // Creation de la Map pour ID
                    // Note : Pas de verification de withError afin d'etre au complet au cas ou il y aurait des warnings
                    // ------------------------------------------------------
                    if (pasteFoldersWithObject.size() > 0) {
                        // Maps each source ID to its copy's ID for the stream conversion; for
                        // example, 120 maps to 845 when folder 120 was copied as folder 845.
                        Map<Long, Long> mapID = new HashMap<>();
                        for (Map.Entry<DBFolder, DBFolder> entryFolder : pasteFoldersWithObject.entrySet()) {
                            mapID.put(entryFolder.getKey().getID(), entryFolder.getValue().getID());
                        }
                        // Update des relations et streams:
                        for (Map.Entry<DBFolder, DBFolder> entryFolder : pasteFoldersWithObject.entrySet()) {
                            // Streams are rewritten in a second pass because a folder copied early
                            // may refer to one copied later, and every copy must exist with its ID
                            // before any conversion runs.
                            if (!updateXMLStream(entryFolder.getKey(), entryFolder.getValue(), mapID, pasteFoldersWithObject))
                                addError(entryFolder.getKey(), ResMsgObj.getString("MSG_ERR_DB_FOL_UPDATE"));
                        }
                        // EGLI generation follows the stream rewrite, so it works on copies whose
                        // XML and ZML models are already in place.
                        for (DBFolder folder : pasteFoldersWithObject.values()) {
                            if (folder.getFamily() == DBFolder.Family.PROJECT) {
                                switch (folder.getFamilyFlag()) {
                                case 2:
                                case 3:
                                case 5: {
                                    if (!EGLICmdGenerate.GenerateEGLI(_daoFactory, folder))
                                        addError(folder, MsgType.WARNING, ResMsgObj.getString("EGL_MSG_GENERATE_GENERAL"));
                                    break;
                                }
                                default:
                                    break;
                                }
                            }
                        }
                    }
                }

                // Reorganise le nouveau PERE:
                if (!withError()) {
                    // Same reordering of the target's children as in the cut path.
                    Collections.sort(_dstFolder.getChildren(), DBFolder.getComparator());

                    if (!_daoFolder.update(_dstFolder)) // Reorganise les indices
                        addError(_dstFolder, ResMsgObj.getString("MSG_ERR_DB_FOL_UPDATE"));

                    _dstFolder.setMustBeUpdated(true);
                }
                _LOG.finest("CmdPaste-Phase2A: End Copy");
            } catch (Throwable th) { // Si un deadlock survient ou autre
                _LOG.log(Level.INFO, "CmdPaste-Phase2A (Throwable)", th);
                // As in the cut path, an exception here also records an error, so the caller sees
                // it as a failed copy.
                addError(_dstFolder, MsgType.ERROR, ResMsgObj.getString("MSG_ERR_DB_FOL_PASTE_EXCEPTION"));
                _daoFactory.abortTransaction();
                alreadyAbort = true;
            }

            if (withError()) {
                if (!alreadyAbort)
                    _daoFactory.abortTransaction();
                return null;
            }
            // Committed only when no error was recorded; otherwise the transaction was aborted and
            // null returned above.
            _daoFactory.endTransaction();
            return dbAtSelected;

        } catch (Exception e) {
            _LOG.log(Level.SEVERE, "CmdPaste-Phase2A | Processus de transition", e);
            // Reached when beginning or ending the transaction throws; the copy is reported with a
            // general warning.
            addError(_dstFolder, ResMsgObj.getString("MSG_ERR_DB_WARNING"));
        }
        return null;
    }

    private DBFolder doPasteVersion(DBFolder parentFolder, DBFolder srcFolder, String dstName) {
        // The new folder keeps the source's description, creation date and flags, but takes the
        // current time and the pasting user as its last modification.
        DBFolder dstFolder = new DBFolder(parentFolder, this._dbUser);
        dstFolder.setName(dstName);
        dstFolder.setDescription(srcFolder.getDescription());
        dstFolder.setDateCreate(srcFolder.getDateCreate());
        dstFolder.setDateModify(new Date());
        dstFolder.setUserModify(this._dbUser);
        dstFolder.setFlags(srcFolder.getFlags());

        DBObject srcObject = srcFolder.getObject();
        // true asks createObject to copy every model, XML and ZML included, as raw streams, since
        // a version copy has no IDs to convert.
        if (srcObject != null)
            createObject(srcFolder, dstFolder, srcObject, true);

        // Each relation returned for the source is rebuilt from the copy to the same destination
        // with the same source and destination types.
        Collection<DBRelation> srcRelations = this._daoFactory.createRelationDAO().getDestinationRelations(srcFolder);
        if (srcRelations.size() > 0) {
            List<DBRelation> dstRelations = new ArrayList<DBRelation>(srcRelations.size());
            for (DBRelation srcRelation : srcRelations) {
                DBRelation dstRelation = new DBRelation(dstFolder, srcRelation.getTypeSource(), srcRelation.getDestination(),
                        srcRelation.getTypeDestination());
                dstRelations.add(dstRelation);
            }
            dstFolder.setRelations(dstRelations);
        }

        // A null result means the create failed; the caller then adds nothing to the selection for
        // this version.
        DBFolder dbCreate = this._daoFolder.create(dstFolder);
        if (dbCreate != null)
            dbCreate.setMustBeUpdated(true);
        return dbCreate;
    }

    private DBFolder doPasteStruct_rec(DBFolder parentFolder, DBFolder srcFolder, String dstName, Map<DBFolder, DBFolder> pasteFoldersWithObject) {
        // Stops at once when the transaction has already seen an exception, which cuts the rest of
        // the recursion short.
        if (this._daoFactory.withExceptionDuringTransaction())
            return null;

        DBFolder dstFolder = new DBFolder(parentFolder, this._dbUser);
        // Only the top folder takes the free name found by the caller; its children keep their own
        // names because they land in a new, empty folder.
        dstFolder.setName(dstName);
        dstFolder.setDescription(srcFolder.getDescription());
        dstFolder.setDateCreate(srcFolder.getDateCreate());
        dstFolder.setDateModify(new Date());
        dstFolder.setUserModify(this._dbUser);
        dstFolder.setFlags(srcFolder.getFlags());

        DBObject srcObject = srcFolder.getObject();
        if (srcObject != null)
            createObject(srcFolder, dstFolder, srcObject, false);

        DBFolder dbCreate = this._daoFolder.create(dstFolder);
        if (dbCreate != null) {
            dbCreate.setMustBeUpdated(true);

            // Folders without an object are not queued, so updateXMLStream never rebuilds their
            // relations.
            if (srcObject != null)
                pasteFoldersWithObject.put(srcFolder, dbCreate); // Mise en attente pour update du stream xml

            List<DBFolder> srcChildren = srcFolder.getChildren();
            if (srcChildren == null)
                srcChildren = this._daoFolder.findChildren(srcFolder);

            DBFolder srcChild;
            for (int i = 0; i < srcChildren.size(); i++) {
                srcChild = srcChildren.get(i);
                // The child's result is not checked here; a failed create is reported through
                // addError inside the recursive call and skips that child's subtree.
                doPasteStruct_rec(dbCreate, srcChild, srcChild.getName(), pasteFoldersWithObject);
            }
        } else
            addError(srcFolder, ResMsgObj.getString("MSG_FOL_ERR_CREATE"));
        return dbCreate;
    }

    private boolean createObject(DBFolder srcFolder, DBFolder dstFolder, DBObject srcObject, boolean withoutID) {
        boolean result = false;
        DBObject dstObject = new DBObject();
        // Flags are copied, then bit 2 is cleared on the copy.
        dstObject.setFlags(srcObject.getFlags());
        dstObject.unsetBinFlag(2);

        for (DBObjProperty srcObjProp : srcObject.getProperties()) {
            DBObjProperty dstObjProp = new DBObjProperty(srcObjProp);
            // Properties and models are copied with their IDs reset to -1, so the copies carry no
            // source IDs.
            dstObjProp.setID(-1L);
            dstObject.addProperty(dstObjProp);
        }

        for (DBObjModel srcObjMod : srcObject.getModels()) {
            String dbFormat = srcObjMod.getFormat();
            // With withoutID false, XML and ZML models are left out and the result becomes true;
            // updateXMLStream adds them later with converted IDs. Every other model gets the
            // source's binary stream attached for saving.
            if (!withoutID && (dbFormat.equals("XML") || dbFormat.equals("ZML"))) {
                result = true;
                continue;
            }

            DBObjModel dstObjMod = new DBObjModel(srcObjMod);
            dstObjMod.setID(-1L);

            dstObjMod.setStreamToSave(_daoFactory.createObjModelDAO().getBinaryStream(srcObjMod));
            dstObject.addModel(dstObjMod);
        }
        dstFolder.setObject(dstObject);
        return result;
    }

    /**
     * Copie les modeles XML/ZML en convertissant les IDs, puis recree les relations
     * vers les dossiers copies.
     */
    private boolean updateXMLStream(DBFolder srcFolder, DBFolder dstFolder, Map<Long, Long> mapID, Map<DBFolder, DBFolder> mapFol) {
        _LOG.finest("CmdPaste | updateXMLStream:" + dstFolder);

        // Returns false without touching anything once the transaction has seen an exception, and
        // also on any Throwable below; the caller then records an update error.
        if (this._daoFactory.withExceptionDuringTransaction())
            return false;

        try {
            DBObject dstObject = dstFolder.getObject();
            DBObject srcObject = srcFolder.getObject();

            Set<Long> relationSources = new LinkedHashSet<>();

            for (DBObjModel srcObjMod : srcObject.getModels()) {
                String dbFormat = srcObjMod.getFormat();
                if (!dbFormat.equals("XML") && !dbFormat.equals("ZML"))
                    continue;

                DBObjModel dstObjMod = new DBObjModel(srcObjMod);
                dstObjMod.setID(-1L);
                // The model is added to the copy first, and the conversion then fills it from the
                // source stream using mapID.
                dstObject.addModel(dstObjMod);

                UtilityConvertID.convertXMLStream(this._daoFactory.createObjModelDAO(), srcObjMod, dstObjMod, relationSources, mapID, true);

            }

            // Relations whose target was copied in the same paste are redirected to that copy, and
            // others keep their original target. For example, if A relates to B and both were
            // copied, A' relates to B'; if only A was copied, A' relates to B.
            Collection<DBRelation> srcRelations = this._daoFactory.createRelationDAO().getDestinationRelations(srcFolder);
            if (srcRelations.size() > 0) {
                List<DBRelation> dstRelations = new ArrayList<DBRelation>(srcRelations.size());
                for (DBRelation srcRelation : srcRelations) {

                    DBFolder dstRelFolder = mapFol.get(srcRelation.getDestination());
                    if (dstRelFolder == null)
                        dstRelFolder = srcRelation.getDestination();

                    DBRelation dstRelation = new DBRelation(dstFolder, srcRelation.getTypeSource(), dstRelFolder, srcRelation.getTypeDestination());
                    dstRelations.add(dstRelation);
                }
                dstFolder.setRelations(dstRelations);
            }

            // Tout a ete correctment chargé, alors je fais la maj.
            return this._daoFolder.update(dstFolder);

        } catch (Throwable th) {
            _LOG.log(Level.WARNING, "CmdPaste | Exception during updateXMLStream:" + dstFolder, th);
            return false;
        }
    }

    /**
     * Compiled once and shared by every call to findFreeName.
     */
    private static final Pattern __PATTERN_COPY = Pattern.compile(DBFolderCmdPaste.__PATTERN_COPY_STR);

    private String findFreeName(String name) {
        // A name still free in the target is kept unchanged.
        if (this._dstFolder.findChild(name) == null)
            return name;

        // Dans ce cas-là je suppose executer plusieurs fois et je rajoute _Copy (avec incrementation)
        int idx = 1;
        // A name already ending in _CopyN restarts from base and N rather than stacking suffixes.
        // Example: "Model_Copy3" is taken, so the base is "Model" and the counter 3; "Model_Copy3"
        // is tried, found taken, and "Model_Copy4" is returned if free.
        if (__PATTERN_COPY.matcher(name).matches()) {
            Matcher match = __PATTERN_COPY.matcher(name);
            if (match.find()) {
                name = match.group(1);
                try {
                    // When the digits are too long for an int, the error is logged and the counter
                    // stays at 1.
                    idx = Integer.parseInt(match.group(2));
                } catch (NumberFormatException nfe) {
                    _LOG.log(Level.SEVERE, "Probleme de Pattern", nfe);
                }
                // A counter above 32767 restarts at 1.
                if (idx > 32767)
                    idx = 1;
            }
        }

        String testName;
        while (true) {
            testName = new StringBuilder(name.length() + 10).append(name).append(__COPY).append(idx).toString();
            // Names over 248 characters are refused and return null. Since the candidate name
            // grows only by counter digits, the loop ends either at a free name or at this limit.
            if (testName.length() > 248)
                return null;
            if (this._dstFolder.findChild(testName) == null)
                return testName;
            idx++;
        }
    }

    private String findNextVersion(DBFolder srcVersion) {
        if (!srcVersion.isVersion())
            return null; // CA NE DOIT JAMAIS ARRIVER...
        // For the three BTP families, a version is named the same way as a copy through
        // findFreeName. Other families take the name that DBFactory derives from the last version
        // in the same parent.
        switch (srcVersion.getFamily()) {
        case BTP_APPLICATION:
        case BTP_AUTHOR:
        case BTP_SUBSTANTIATION: {
            return findFreeName(srcVersion.getName());
        }
        default: {
            DBFolder parentFolder = srcVersion.getParent();

            DBFolder lastFolder = DBFactory.findLastVersion(parentFolder);
            // Null when the parent holds no version that findLastVersion can find, the same result
            // as for a folder that is not a version.
            if (lastFolder == null)
                return null;// Je ne devrais jamais arriver ici..
            return DBFactory.incrementNameVersion(lastFolder);
        }
        }
    }
}
