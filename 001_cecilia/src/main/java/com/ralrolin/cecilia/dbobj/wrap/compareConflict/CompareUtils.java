package com.ralrolin.cecilia.dbobj.wrap.compareConflict;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Fonctions utiles pour calculer les résultats des comparaisons
 *
 */
public abstract class CompareUtils {

    private CompareUtils() {

    }

    /**
     * Renvoie un resultat pour comparer un chemin référence
     */
    public static final CompareResultString getRefPathCompare(String name, DBFolder folder1, DBFolder folder2) {
        // implementation et récupération des chemins
        return new CompareResultString(
                // noms des variables
                name,
                folder1 == null ? "" : folder1.getRefPath(),
                folder2 == null ? "" : folder2.getRefPath());
    }

    public static String convertToHtmlText(String txt) {
        // The ampersand must be replaced first, or the entities added afterwards would be escaped
        // again.
        String result = txt.replace("&", "&amp;");
        result = result.replace("<", "&lt;");
        result = result.replace(">", "&gt;");
        // Newlines become breaks only after escaping, so the inserted tag is not itself escaped.
        result = result.replace("\n", "<br>");
        return result;
    }

    /**
     * objet utile au message d'information
     *
     * @param ress
     * @param name
     * @return le texte "ress : name" suivi d'un retour à la ligne
     */
    public static final String getTextForCompare(String ress, String name) {
        // Example: ("Type", "Alpha") gives "Type : Alpha\n".
        StringBuilder tmp = new StringBuilder();
        tmp.append(ress).append(" : ").append(name).append('\n');
        return tmp.toString();
    }

    /**
     * ajouter tous les conflits entre les wraps par rapport à une fonction qui
     * renvoie une liste
     *
     * @param comparaison
     * @param wrap1
     * @param wrap2
     * @param getNameFromObj
     * @param func
     * @param compareResultClass : class qui sera implementée depuis la classe CompareMemberInDBWrap et dont
     * le premier constructeur est utilisé
     */
    public static final void addConflictInDBWrap(DBComparaisons comparaison, DBWrap wrap1, DBWrap wrap2, Function<Object, String> getNameFromObj, Function<DBWrap, List> func, Class compareResultClass) {
        // A null category is passed on to every result built.
        addConflictInDBWrap(comparaison, wrap1, wrap2, null, getNameFromObj, func, compareResultClass);
    }

    /**
     * ajouter tous les conflits entre les wraps par rapport à une fonction qui
     * renvoie une liste
     *
     * @param comparaison
     * @param wrap1
     * @param wrap2
     * @param category
     * @param getNameFromObj
     * @param func
     * @param compareResultClass : class qui sera implementée depuis la classe CompareMemberInDBWrap et dont
     * le premier constructeur est utilisé
     */
    public static final void addConflictInDBWrap(DBComparaisons comparaison, DBWrap wrap1, DBWrap wrap2, String category, Function<Object, String> getNameFromObj, Function<DBWrap, List> func, Class compareResultClass) {
        // ajout de toutes les différences
        Set<String> allVarsIntersect = new HashSet<>();

        // Names from both wraps are merged so that objects present on only one side still produce
        // a result.
        List objs = new ArrayList<>();
        objs.addAll(func.apply(wrap1));
        objs.addAll(func.apply(wrap2));
        for (Object obj : objs) {
            String name = getNameFromObj.apply(obj);
            // Each name yields a single result, even when it appears in both lists or twice in
            // one.
            if (allVarsIntersect.contains(name)) {
                continue;
            }
            allVarsIntersect.add(name);
            // on va instancier un objet avec le résultat
            try {
                // Relies on the first public constructor having the expected arguments; order of
                // getConstructors is not guaranteed, so the class should declare only one.
                Constructor cons = compareResultClass.getConstructors()[0];
                CompareResult result;
                // This class takes only (wrap, wrap, name); every other class must accept (wrap,
                // wrap, name, category, function).
                if (compareResultClass == CompareFTEventResult.class) {
                    result = (CompareResult) cons.newInstance(wrap1, wrap2, name);
                } else {
                    result = (CompareResult) cons.newInstance(wrap1, wrap2, name, category, func);
                }

                // Every name is added, whether or not its result has a difference; withConflicts
                // is therefore true as soon as any object exists.
                comparaison.addConflict(result);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
