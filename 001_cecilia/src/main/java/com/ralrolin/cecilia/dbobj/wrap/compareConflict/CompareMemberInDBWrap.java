package com.ralrolin.cecilia.dbobj.wrap.compareConflict;

import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.util.List;

/**
 * Classe d'héritage pour comparer un membre (array ou conteneur ) dans un
 * DBWrap
 *
 */
public abstract class CompareMemberInDBWrap<T extends DBWrap, U> implements CompareResult {

    /**
     * Left null here; subclasses must fill it, and getListDiff returns it only when both objects
     * exist.
     */
    protected List<CompareDiffText.Diff> _diffs;

    protected final T _wrap1;
    protected final T _wrap2;

    protected final String _nameVar;

    public CompareMemberInDBWrap(T wrap1, T wrap2, String nameVar) {
        // All three are dereferenced later (getRefPath, equals on the name), so nulls are refused
        // up front.
        if (wrap1 == null || wrap2 == null || nameVar == null) {
            throw new IllegalArgumentException();
        }
        _wrap1 = wrap1;
        _wrap2 = wrap2;
        _nameVar = nameVar;
    }

    public abstract U getObjectInDBWrap(int idx);

    public abstract String getTextToDisplay(U obj);

    @Override
    public String getName() {
        return _nameVar;
    }

    @Override
    public boolean withDiff() {
        U obj1 = getObjectInDBWrap(0);
        U obj2 = getObjectInDBWrap(1);

        // Exactly one side missing counts as a difference; both missing counts as none.
        if (obj1 == null ^ obj2 == null) {
            // l'un est null et pas l'autre => il y a un conflit
            return true;
        }

        if (obj1 == null && obj2 == null) {
            // les 2 sont null => la variable n'existe pas
            return false;
        }

        // Equality is judged on the displayed text, so two objects that render the same are
        // treated as identical.
        return !(getTextToDisplay(obj1).equals(getTextToDisplay(obj2)));
    }

    @Override
    public String getData(int idx) {
        U obj = getObjectInDBWrap(idx);
        // A missing object is shown as the "not found" message rather than null, which keeps
        // initListDiff and the HTML rendering free of nulls.
        return (obj == null ? getErrorToDisplay(idx) : getTextToDisplay(obj));
    }

    @Override
    public String getResultInfo() {
        // Only the first missing side is reported; when both are absent the message names side 0.
        if (getObjectInDBWrap(0) == null) {
            return getErrorToDisplay(0);
        } else if (getObjectInDBWrap(1) == null) {
            return getErrorToDisplay(1);
        }
        return null;
    }

    @Override
    public List<CompareDiffText.Diff> getListDiff() {
        U obj1 = getObjectInDBWrap(0);
        U obj2 = getObjectInDBWrap(1);
        // on ne renvoie les différences que si on peut les montrer à l'utilisateur
        return (obj1 != null && obj2 != null ? _diffs : null);
    }

    @Override
    public boolean isObjectPresent(int idx) {
        return (getObjectInDBWrap(idx) != null);
    }

    /**
     * renvoyer une erreur si l'objet est null
     *
     * @param idx indice
     * @return le résulat
     */
    public String getErrorToDisplay(int idx) {
        // Any index other than 0 selects the second wrap.
        T wrap = (idx == 0 ? _wrap1 : _wrap2);
        return ResMsgObj.msgFormat("MSG_COMPARE_OBJ_NOT_FOUND", _nameVar, wrap.getRefPath());
    }

}
