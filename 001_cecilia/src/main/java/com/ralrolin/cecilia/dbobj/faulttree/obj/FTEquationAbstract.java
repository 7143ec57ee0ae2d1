/*
 * Base for a set of fault-tree equations stored in a database folder: subclasses supply the
 * variables through getAllVariables, and the shared logic here prints them, walks them and derives
 * objects from them. Each variable carries an integer flag. setFlags and propageFlag write it, and
 * instanciateVariables reuses it as scratch state, so calling it overwrites flags set before.
 * Instantiation runs in two passes: a post-order walk marks a variable generic when it or any
 * descendant is generic, then a memoised copy renames only the generic ones. Global events and the
 * internal-variable list are built from variables reporting isIntern.
 */
package com.ralrolin.cecilia.dbobj.faulttree.obj;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGlobEvent;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.IUser;
import com.ralrolin.cecilia.dbobj.faulttree.egli.FTGlobEventVar;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class FTEquationAbstract extends DBWrap
{

    private static Logger _LOG = Logger.getLogger(FTEquationAbstract.class.getPackage().getName());

    /**
     * Flag states used during instantiation: INIT means not yet visited, TREATED means visited and
     * not generic, and GENERIC means visited and needing a renamed copy.
     */
    protected static final int FLAG_INIT = 0;

    protected static final int FLAG_TREATED = 1;

    protected static final int FLAG_GENERIC = 2;

    protected static final int FLAG_REMOVED = 3;


    /**
     * Retourne l'objet qui effectue les traces pour ces objets.
     */
    @Override
    protected Logger getJavaLog()
    {
        return _LOG;
    }


    /**
     * Retourne la famille de l'objet.
     */
    @Override
    public DBFolder.Family getFamily()
    {
        return DBFolder.Family.PROJECT;
    }


    public FTEquationAbstract(DBFolder dbFolder)
    {
        super(dbFolder);
    }


    /**
     * Retourne l'ensemble des équations de cette configuration sous le forme
     * d'une chaine de caractères.
     * @see com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition
     * @see com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract
     */
    @Override
    public String toString()
    {
        List<FTVariableAbstract> vars = getAllVariables();
        // The buffer is presized at 48 characters per variable; if any variable fails to write its
        // equation, the partial text is dropped and the inherited string is returned instead.
        StringBuilder out = new StringBuilder(vars.size() * 48);
        try {
            for (FTVariableAbstract var : vars) {
                var.writeEqu(out);
            }
        } catch (Exception e) {
            _LOG.log(Level.FINEST, "", e);
            return super.toString();
        }
        return out.toString();
    }


    /**
     * Retourne une nouvelle configuration identique.
     */
    @Override
    public abstract FTEquationAbstract getCopy();


    /**
     * Retourne un résumé d'informations de cette configuration.
     */
    public abstract String getAbstract();


    /** Retourne l'ensemble des variables de cette configuration. */
    public abstract List<FTVariableAbstract> getAllVariables();


    /** Retourne la variable de nom <code>varName</code> de cette configuration. */
    public abstract FTVariableAbstract getVariable(String varName);


    /**
     * Détermine si cette configuration est binaire ou MTB.
     * MTB par défaut.
     * @return Si propriété :
     * true : Binary Tree
     * false : MTB
     */
    public boolean isBigTree()
    {
        return false;
    }


    public void setFlags(int value)
    {
        for (FTVariableAbstract var : getAllVariables()) {
            var.setFlags(value);
        }
    }


    /**
     * Sets value on var and then on every variable reachable through definition arguments, depth
     * first. A variable already holding value is neither changed nor descended into. That ends the
     * walk on shared sub-nodes and on loops, but it also leaves any descendants below such a
     * variable holding their other value.
     */
    public void propageFlag(FTVariableAbstract var, int value)
    {
        if (var.getFlags() == value) {
            return;
        }
        var.setFlags(value);
        FTDefinition ftDefinition = var.getDefinition();
        if (ftDefinition != null) {
            for (FTVariableAbstract arg : ftDefinition.getArgs()) {
                propageFlag(arg, value);
            }
        }
    }


    protected void addInstanciateLog(DBLogs dbLogs, DBFolder dbFolderSrc, DBLogs.DBLevel dbLevel, String msg)
    {
        // Missing modification data falls back to the epoch date (new Date(0)) and the login
        // "???", so a log line is always added.
        Date date = dbFolderSrc.getDateModify();
        IUser user = dbFolderSrc.getUserModify();
        dbLogs.addLog((date != null) ? date : new Date(0), (user != null) ? user.getLogin() : "???", dbLevel, msg);
    }


    public abstract boolean instanciate(boolean isForce, DBUser user);


    public abstract DBLogs getInstanciateLogs();


    public abstract List<FTVariableExtern> instanciateVariables(String append);


    protected List<FTVariableExtern> instanciateVariables(List<FTVariableAbstract> vars, String append)
    {
        // Flags must start at INIT, because propageFlagForGeneric_rec skips any variable whose
        // flag is anything else; only the variables in vars are reset here.
        for (FTVariableAbstract var : vars) {
            var.setFlags(FLAG_INIT);
        }
        for (FTVariableAbstract var : vars) {
            propageFlagForGeneric_rec(var);
        }
        // Keyed by object identity, so a sub-node shared by several parents is copied once and
        // every copied parent points at that same copy, which keeps the DAG shape.
        Map<FTVariableAbstract, FTVariableExtern> mapSrc2Dst = new IdentityHashMap<FTVariableAbstract, FTVariableExtern>();
        List<FTVariableExtern> listVarsInstanciate = new ArrayList<FTVariableExtern>();
        for (FTVariableAbstract var : vars) {
            // The result holds one copy per entry of vars, in the same order.
            listVarsInstanciate.add(instanciateGenericVar(var, append, mapSrc2Dst));
        }
        return listVarsInstanciate;
    }


    /**
     * @see FTVariableAbstract#getCopy(com.ralrolin.cecilia.lib.util.CopyUtility)
     */
    private FTVariableExtern instanciateGenericVar(FTVariableAbstract src, String append,
            Map<FTVariableAbstract, FTVariableExtern> mapSrc2Dst)
    {
        // Reuse the copy when this source was already instantiated through another parent; a new
        // copy is registered in the map only after all its arguments have been copied.
        FTVariableExtern dst = mapSrc2Dst.get(src);
        if (dst == null) {
            // Créer la variable destination (ses caractéristiques)
            if (src.getFlags() == FLAG_GENERIC) {
                // Only variables flagged generic get the suffix; the other copies keep the source name.
                dst = new FTVariableExtern(this, src, src.getName() + append);
            } else {
                dst = new FTVariableExtern(this, src, src.getName());
            }
            // Copier l'équation de la variable
            FTDefinition ftSrcDefinition = src.getDefinition();
            if (ftSrcDefinition != null) {
                Collection<FTVariableAbstract> dstArgs = new ArrayList<FTVariableAbstract>(ftSrcDefinition.getArgs().size());
                for (FTVariableAbstract argSrc : ftSrcDefinition.getArgs()) {
                    dstArgs.add(instanciateGenericVar(argSrc, append, mapSrc2Dst));
                }
                FTDefinition ftDstDefinition = new FTDefinition(ftSrcDefinition.getType(), dstArgs);
                // Only KOFN carries a threshold; other types keep the constructor's default of 1.
                if (ftSrcDefinition.getType() == FTDefinition.Type.KOFN) {
                    ftDstDefinition.setAtLeast(ftSrcDefinition.getAtLeast());
                }
                ftDstDefinition.setGSR(ftSrcDefinition.isGSR());
                dst.setDefinition(ftDstDefinition);
            }
            // Enregistrer la copie faite
            mapSrc2Dst.put(src, dst);
        }
        return dst;
    }


    /**
     * Post-order walk: a variable ends GENERIC if it is generic itself or any argument ends
     * GENERIC, otherwise TREATED. Example: with A = AND(B, C) and only C generic, B ends TREATED,
     * C GENERIC and A GENERIC; instantiating with append "_1" then yields A_1 = AND(B, C_1).
     */
    private void propageFlagForGeneric_rec(FTVariableAbstract var)
    {
        // A variable stays at INIT while its own arguments are visited, and any non-INIT flag
        // short-circuits, so each variable is classified once per pass.
        if (var.getFlags() != FLAG_INIT) {
            return; // déjà traité
        }
        // état de départ, true si générique sinon false
        boolean copy = var.isGeneric();
        // récursion sur les fils (DAG)
        FTDefinition ftDefinition = var.getDefinition();
        if (ftDefinition != null) {
            for (FTVariableAbstract arg : ftDefinition.getArgs()) {
                propageFlagForGeneric_rec(arg);
                // si un fils est générique alors le père l'est aussi
                copy |= (arg.getFlags() == FLAG_GENERIC);
            }
        }
        var.setFlags(copy ? FLAG_GENERIC : FLAG_TREATED);
    }


    /**
     * Creates a global event named after the variable and bound to it.
     */
    protected FTGlobEventVar createGEVar(DBFolder dbFolder, FTVariableAbstract ftVar)
    {
        FTGlobEventVar gEvt = new FTGlobEventVar(dbFolder, ftVar.getName());
        gEvt.setVariable(ftVar);
        return gEvt;
    }


    /**
     * Only internal variables yield events. They are keyed by name in insertion order, so a later
     * variable with the same name replaces the earlier event but keeps the first position.
     */
    public Collection<DBGlobEvent> createGlobalEvents(DBFolder dbFolder)
    {
        // assurer l'unicité des objets et les indexer par nom
        Map<String, DBGlobEvent> egmap = new LinkedHashMap<String, DBGlobEvent>();
        for (FTVariableAbstract ftVar : getAllVariables()) {
            if (!ftVar.isIntern()) {
                continue;
            }
            FTGlobEventVar gEvt = createGEVar(dbFolder, ftVar);
            egmap.put(ftVar.getName(), gEvt.getDBGlobEvent());
        }
        return egmap.values();
    }


    /**
     * Returns the variables reporting isIntern in getAllVariables order; the cast requires every
     * internal variable to be an FTVariable.
     */
    public List<FTVariable> getInternalVariables()
    {
        List<FTVariableAbstract> allVars = getAllVariables();
        int len = allVars.size();
        // The half-size capacity is only a starting guess; the list grows as needed.
        List<FTVariable> internalVars = new ArrayList<FTVariable>(len / 2);
        for (int i = 0; i < len; i++) {
            FTVariableAbstract ftVar = allVars.get(i);
            if (ftVar.isIntern()) {
                internalVars.add((FTVariable) ftVar);
            }
        }
        return internalVars;
    }


    /**
     * True as soon as one variable has a non-null link; false for an empty configuration.
     */
    public boolean withLinks()
    {
        for (FTVariableAbstract ftVar : getAllVariables()) {
            if (ftVar.getLink() != null) {
                return true;
            }
        }
        return false;
    }


    /**
     * Erases computed results: each probability becomes NaN and the IFs of each attached event are
     * cleared.
     */
    public void clearResults()
    {
        List<FTVariableAbstract> vars = getAllVariables();
        for (int i = vars.size() - 1; i >= 0; i--) {
            FTVariableAbstract var = vars.get(i);
            var.setProbability(Double.NaN);
            if (var.getEvent() != null) {
                var.getEvent().clearIFs();
            }
        }
    }

}
