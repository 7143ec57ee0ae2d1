package com.ralrolin.cecilia.dbobj.wrap.compareConflict;

import com.ralrolin.cecilia.dbobj.general.ObjectWithName;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.util.List;
import java.util.function.Function;

/**
 * classe de résultat de comparaison qui peut être utilisé tous les objets qui
 * contienne une méthode qui renvoie un ObjectWithName
 */
public class CompareObjWithNameResult extends CompareMemberInDBWrap<DBWrap, ObjectWithName> {

    private final String _category;
    /**
     * forme d'une fonction qui en prenant en paramètre un DBWrap, va renvoyer
     * une liste d'objectWithName
     */
    private final Function<DBWrap, List> _funcGetListObjWithName;

    /**
     * The constructor signature (two wraps, name, category, function) must stay as it is:
     * CompareUtils builds instances reflectively with exactly these arguments.
     */
    public CompareObjWithNameResult(DBWrap wrap1, DBWrap wrap2, String nameVar, String cat, Function<DBWrap, List> funcGetListObjWithName) {
        super(wrap1, wrap2, nameVar);
        _category = cat;

        _funcGetListObjWithName = funcGetListObjWithName;

        // Traitement des différences //
        // ============================================================================ //
        _diffs = initListDiff();
    }

    @Override
    public String getCategory() {
        return _category;
    }

    @Override
    public ObjectWithName getObjectInDBWrap(int idx) {
        // Any index other than IDX_DATA1 selects the second wrap.
        DBWrap comp = (idx == IDX_DATA1 ? _wrap1 : _wrap2);
        List listObj = _funcGetListObjWithName.apply(comp);
        // Elements that are not ObjectWithName are skipped; the first name match wins if several
        // share the name.
        for (Object obj : listObj) {
            if (obj instanceof ObjectWithName && ((ObjectWithName) obj).getName().equals(_nameVar)) {
                return (ObjectWithName) obj;
            }
        }
        return null;
    }

    @Override
    public String getTextToDisplay(ObjectWithName obj) {
        return obj.getAbstract();
    }

}
