/*
 * Holds a read-only copy of the folders carried by a drag or clipboard transfer, together with a
 * flag telling whether the transfer is a cut.
 */
package com.ralrolin.cecilia.core.cecilia.folder.dnd;

import com.ralrolin.cecilia.db.DBFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class DBFolderList
{
    Collection<DBFolder>  _dbFolders  ;
    boolean             _bCut       ;

    public DBFolderList(boolean isCut, DBFolder... dbFolders)
    {
        // Copying into a new list before wrapping means later changes to the caller's array do not
        // show through, and the unmodifiable wrapper rejects changes made through getFolders().
        _dbFolders = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(dbFolders))) ;
        _bCut = isCut ;
    }

    public DBFolderList(boolean isCut, Collection<DBFolder> dbFolders)
    {
        _dbFolders = Collections.unmodifiableList(new ArrayList<>(dbFolders)) ;
        _bCut = isCut ;
    }

    public boolean isCutOperation()
    {
        return _bCut ;
    }

    public Collection<DBFolder> getFolders()
    {
        return _dbFolders ;
    }
}
