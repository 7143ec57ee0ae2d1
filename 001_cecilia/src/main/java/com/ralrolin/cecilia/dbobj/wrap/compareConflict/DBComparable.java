package com.ralrolin.cecilia.dbobj.wrap.compareConflict;

import com.ralrolin.cecilia.db.dao.DAOFactory;

/**
 * isImport tells the implementation whether the compared object is taken before or after import.
 */
public interface DBComparable<T> {
    /**
     * Renvoie un DBComparaisons (test les conflits de compare entre les 2
     * modèles) isImport : si l'on doit prendre en compte que l'objet qu'il
     * compare est avant import ou après
     */
    DBComparaisons getCompareConflict(DAOFactory model, T wrapWith, boolean isImport);
}
