/*
 * Represents a Boolean fault-tree equation kept in a database folder, which always reports itself
 * as a big tree and family flag 5. Copying builds a new instance in the same folder and fills it
 * through the inherited copy routine. For comparison with another stored object it adds one check:
 * the checksums of the stored "tree.def" and "tree.dag" files are summed on each side, and only
 * the two totals are compared.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResult;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResultCheckSum;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class
BoolEquation
extends FTEquation
{
    public 
    BoolEquation( DBFolder folder )
    {
        super(folder);
    }

    @Override public boolean 
    isBigTree()
    {
        return true;
    }

    @Override
    public FTEquation getCopy()
    {
        // The copy stays in the same folder as this equation, and all other state comes from the
        // inherited copy.
        BoolEquation dest = new BoolEquation(_dbFolder);
        dest.copy (this);
        return dest;
    }

    @Override
    public short
    getFamilyFlag()
    {
        return 5;
    }

    @Override
    protected List <Function <DBWrap, CompareResult>> 
    getParticularFieldsToCompare( DAOFactory factoryWrap)
    {
        List <Function <DBWrap, CompareResult>> list = new ArrayList <Function <DBWrap, CompareResult>> ();
        list.add(
            new Function <DBWrap, CompareResult> () // generique du fichier de definition au format XML
            {
                @Override public CompareResult 
                apply(DBWrap wrap)                
                {
                    // This side reads its files through the application's own DAO factory, while
                    // the other object is read through the factory passed to the enclosing method;
                    // both reads share one log manager tied to the current user's login.
                    CeciliaAppl appl = (CeciliaAppl)CeciliaAppl.getInstance();
                    DAOFactory factory = appl.getDAOFactory();
                    DBLogs.DBLogsManager mng  = new DBLogs.DefaultManager ( appl.getDBUser().getLogin(), new DBLogs () );
                    long def1 = getCheckSumFile(factory, mng, "tree.def");
                    long dag1 = getCheckSumFile(factory, mng, "tree.dag");
                    long def2 = wrap.getCheckSumFile( factoryWrap, mng, "tree.def");
                    long dag2 = wrap.getCheckSumFile( factoryWrap, mng, "tree.dag");
                    // Only the sums are compared: with def1=10 and dag1=5 against def2=12 and
                    // dag2=3, both totals are 15.
                    return new CompareResultCheckSum ( ResMsgArbor.getString("VOC_DEFINITION"), def1+dag1, def2+dag2);
                }
            });
        return list;
    }
}
