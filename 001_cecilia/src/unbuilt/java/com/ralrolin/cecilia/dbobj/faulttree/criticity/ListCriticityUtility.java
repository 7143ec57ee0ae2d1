/*
 * Checks whether a fault-tree criticity computation is consistent and up to date, and holds the
 * per-criterion results. isConsistencyComputeMsg first runs isConsistencyTreeMsg, which looks at
 * the loop flag, the warning logs and the "tree.error" tree parameter. It then uses
 * getDBProjectFolder to find the project and compares the project's criteria with the identifier's
 * criterion, result and XML checksum flag. Each check returns a ResMsgArbor message on failure,
 * and null means no problem was found. CriticityIdentifier carries the data these checks read, and
 * CriticityResult stores outcomes where null means "not computed" and can write them as an XML
 * fragment.
 */
package com.ralrolin.cecilia.dbobj.faulttree.criticity;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.TreeInfoCompute;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.project.CriticityCriterion;
import com.ralrolin.cecilia.dbobj.project.DBProject;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Collection;
import java.util.List;

public class ListCriticityUtility
{
    /**
     * Prints the whole text of an InputStream, or of a File when the input is not a stream, to
     * standard output. Any other input type fails the File cast with a ClassCastException, which
     * is not caught. An IOException is swallowed, so a failed read prints nothing. A stream passed
     * in by the caller is closed here too.
     */
    public static final void apercuFileXML( Object input )
    {
        InputStream istream = null;
        if ( input instanceof InputStream )
        {
            istream = (InputStream) input;
        }
        BufferedReader br = null;

        try
        {
            if ( istream == null )
            {
                // The input is reached as a File only when it was not an InputStream, so the cast
                // assumes the caller passed one of those two types.
                istream = new FileInputStream( (File) input );
            }
            br = new BufferedReader( new InputStreamReader( istream ) );
            StringBuilder sb = new StringBuilder();
            String line = null;

            // readLine strips the line terminators, so every line is rebuilt with '\n'; CRLF input
            // comes out as LF, and a trailing newline is always added.
            while ( ( line = br.readLine() ) != null )
            {
                sb.append( line ).append( '\n' );
            }

            System.out.println( sb.toString() );
        }
        catch ( final IOException e )
        {
        }
        finally
        {
            try
            {
                if ( istream != null )
                {
                    istream.close();
                }
                if ( br != null )
                {
                    br.close();
                }
            }
            catch ( final IOException e )
            {
            }
        }
    }

    /**
     * Returns null when the tree looks consistent, otherwise one message. A looped equation wins
     * first, then all WARNING logs as one HTML string, then the "tree.error" tree parameter.
     */
    public static final String isConsistencyTreeMsg ( CAppl appl, CriticityIdentifier critId )
    {
        // Returns before any logs are read, so a looped tree reports only the loop message even
        // when warnings exist.
        if ( critId.isALoopTree() ) return ResMsgArbor.getString("MSG_LIST_CRITICITY_ERR_LOOPED_EQ");
        
        // Warnings from the equation itself start the list, and warnings from related folders are
        // appended to this same list below.
        List<DBLogs.Log> logs = critId.getEquation().getLogs().getLogs( DBLogs.DBLevel.WARNING );

        final Collection<DBRelation> relations = critId.getEquation().getUseRelations();
        for ( DBRelation relation : relations )
        {
            final DBFolder related = relation.getDestination();
            // Only relation destinations with family flag 2, 3 or 5 add their warnings; any other
            // flag is ignored here.
            if ( ( related.getFamilyFlag() == 2 )
                || ( related.getFamilyFlag() == 3 )
                || ( related.getFamilyFlag() == 5 ) )
            {
                // The cast requires the application's DAO factory to be a CECFactory.
                DBWrap wrap = ((CECFactory) appl.getDAOFactory()).findOrCreateWrap( related );
                List<DBLogs.Log> logsRelated = wrap.getLogs().getLogs( DBLogs.DBLevel.WARNING );

                if ( logsRelated != null && ! logsRelated.isEmpty() )
                {
                    logs.addAll( logsRelated );
                }
            }
        }


        // Each message is followed by "<br>" inside one html wrapper, so warnings "A" and "B" give
        // "<html>A<br>B<br></html>".
        if ( logs != null && ! logs.isEmpty() )
        {
            StringBuilder sb = new StringBuilder();
            sb.append( "<html>" );

            for ( DBLogs.Log log : logs )
            {
                sb.append( log.getMessage() ).append( "<br>" );
            }

            sb.append( "</html>" );
            return sb.toString();
        }
        else
        {
            // The "tree.error" parameter is consulted only when there are no warnings at all, and
            // an empty value counts as no error.
            if ( critId.getTreeInfo() != null )
            {
                String msgError = (String) critId.getTreeInfo().getParameters().get( "tree.error" );

                if ( msgError != null && ! msgError.isEmpty() )
                {
                    return msgError;
                }
            }
        }
        return null;
    }

    /**
     * Runs the tree checks, then the computation checks in a fixed order, and returns the first
     * failing message or null. The order is: tree message, project without criteria, identifier
     * without criterion, result criticity name differing from the criterion name, checksum flag
     * absent or "false", no result, and a result with no computed criterion.
     */
    public static final String isConsistencyComputeMsg ( CAppl appl, CriticityIdentifier critID )
    {
        String isConsistencyTreeMsg = isConsistencyTreeMsg( appl, critID );
        if ( isConsistencyTreeMsg != null && ! isConsistencyTreeMsg.isEmpty())
        {
            return isConsistencyTreeMsg;
        }

        // getDBProjectFolder asserts that the identifier's folder is a project folder with flag 2
        // or 5, but only when assertions are enabled.
        DBFolder projectFolder = getDBProjectFolder( critID.getFolder() );
        // The wrap found for the top project folder is cast to DBProject, so that folder must map
        // to a project wrap.
        DBProject project = (DBProject) ((CECFactory) appl.getDAOFactory()).findOrCreateWrap( projectFolder );

        // A null project, a null criteria collection and an empty one all lead to the "no
        // criterion in project" message in the else branch.
        if ( project != null && project.getCriticityCriterium() != null
            && ! project.getCriticityCriterium().isEmpty() )
        {
            if ( critID.getCriticityCrit() == null )
                return ResMsgArbor.getString ("MSG_LIST_CRITICITY_ERR_NO_CRIT_TREE");
            // A null result also gives the "different criterion" message, so the result must name
            // exactly the same criticity as the identifier's criterion.
            if ( critID.getResult() == null
                || ! critID.getResult().getCriticity().equals( critID.getCriticityCrit().getName() ) )
                return ResMsgArbor.getString ("MSG_LIST_CRITICITY_ERR_DIFF_CRIT");
            
            // Missing tree info counts as an absent flag, as in isConsistencyTreeMsg. An absent
            // flag counts the same as "false".
            String xmlCRCOK = critID.getTreeInfo() == null ? null
                : (String) critID.getTreeInfo().getParameters().get( "CRC.Xml.equals" );
            if ( xmlCRCOK == null || xmlCRCOK.equals( "false" ) )
                return ResMsgArbor.getString ("MSG_LIST_CRITICITY_ERR_COMPUTE_OUT_OF_DATE");
            if ( critID.getResult() == null ) return ResMsgArbor.getString ("MSG_LIST_CRITICITY_ERR_COMPUTE_NO_RESULT_FROM_XML");
            // The result must hold at least one non-null outcome, as decided by
            // isAComputeCriticity.
            if ( ! critID.getResult().isAComputeCriticity() ) return ResMsgArbor.getString ("MSG_LIST_CRITICITY_ERR_COMPUTE_NO_VALID_RESULT");
            return null;
        }
        else
        {
            return ResMsgArbor.getString ("MSG_LIST_CRITICITY_ERR_NO_CRIT_PROJ");
        }
    }

    /**
     * Walks up the parents until the next parent is a system folder and returns the last folder
     * before it. For the chain system root > A > B > current it returns A, and if current's parent
     * is already a system folder, current itself is returned.
     */
    public static final DBFolder getDBProjectFolder( DBFolder current )
    {
        assert current.getFamily() == DBFolder.Family.PROJECT;
        assert current.getFamilyFlag() == 2 || current.getFamilyFlag() == 5;

        DBFolder tmp = current;

        // climb to the top-most folder just below the system root
        while ( ! tmp.getParent().isSystem() )
        {
            tmp = tmp.getParent();
        }
        return tmp;
    }

    /**
     * Holds the outcome of each criticity criterion for one tree. For every Boolean flag, null
     * means the criterion was not evaluated, and writeCriticityAbstract then leaves its element
     * out.
     */
    public static class CriticityResult
    {

        /**
         * Maps a tri-state Boolean to OK for true, KO for false and NaN for null; the name of the
         * constant is written as the XML "result" attribute.
         */
        public static enum OKKO
        {
            OK, KO, NaN;
            private final static OKKO getEnumByValue( Boolean bool )
            {
                if ( bool == null )
                    return NaN;
                if ( bool )
                    return OK;
                else
                    return KO;
            }
        }

        /**
         * Name of the criticity this result was computed for, compared with the criterion name in
         * isConsistencyComputeMsg.
         */
        private String _criticity = null;

        private Boolean _probRespected = null;
        private Double _probValue = null;

        private Boolean _orderCritRespected = null;
        private Integer _orderValue = null;

        private Boolean _evidentLSRRespected = null;
        private String _evidentLSRCutError = null;

        private Boolean _latentLSRRespected = null;
        private String _latentLSRCutError = null;

        private String _attributeCriterion = null;

        public CriticityResult()
        {

        }

        /**
         * True when at least one of the two LSR criteria was evaluated, whatever its outcome.
         */
        public boolean isALSRCompute()
        {
            return _evidentLSRRespected != null || _latentLSRRespected != null;
        }

        public void setCriticity( String criticity )
        {
            _criticity = criticity;
        }

        public String getCriticity()
        {
            return _criticity;
        }

        public void setProbRespected( Boolean probRespected )
        {
            _probRespected = probRespected;
        }

        public Boolean getProbRespected()
        {
            return _probRespected;
        }

        /**
         * Takes a primitive, so once set the value cannot be reset to null through this setter;
         * the same holds for setOrderValue.
         */
        public void setProbValue( double probValue )
        {
            _probValue = probValue;
        }

        public Double getProbValue()
        {
            return _probValue;
        }

        public void setOrderCritRespected( Boolean orderCritRespected )
        {
            _orderCritRespected = orderCritRespected;
        }

        public Boolean getOrderCritRespected()
        {
            return _orderCritRespected;
        }

        public void setOrderValue( int orderValue )
        {
            _orderValue = orderValue;
        }

        public Integer getOrderValue()
        {
            return _orderValue;
        }

        public void setEvidentLSRCutMsg( String evidentLSRCutFailed )
        {
            _evidentLSRCutError = evidentLSRCutFailed;
        }

        public void setEvidentLSRRespected( Boolean evidentLSRRespected )
        {
            _evidentLSRRespected = evidentLSRRespected;
        }

        public Boolean getEvidentLSRRespected()
        {
            return _evidentLSRRespected;
        }

        public String getEvidentLSRCutError()
        {
            return _evidentLSRCutError;
        }

        public void setLatentLSRCutMsg( String latentLSRCutFailed )
        {
            _latentLSRCutError = latentLSRCutFailed;
        }

        public void setLatentLSRRespected( Boolean latentLSRRespected )
        {
            _latentLSRRespected = latentLSRRespected;
        }

        public Boolean getLatentLSRRespected()
        {
            return _latentLSRRespected;
        }

        public String getLatentLSRCutError()
        {
            return _latentLSRCutError;
        }

        public void setAttributeCriterion( String attributeCriterionStr )
        {
            _attributeCriterion = attributeCriterionStr;
        }

        /**
         * Joins the three parts with single spaces. writeCriticityAbstract splits them back on
         * spaces, so name and oper must hold no space and data must hold none either and be
         * wrapped by one character at each end. For example, ("mass", ">", "'10'") is stored as
         * "mass > '10'".
         */
        public void setAttributeCriterion( String name, String oper, String data )
        {
            _attributeCriterion = name + " " + oper + " " + data;
        }

        public String getAttributeCriterion()
        {
            return _attributeCriterion;
        }

        /**
         * True when any of the four criteria has a non-null outcome; the attribute criterion and
         * the values are not considered.
         */
        public boolean isAComputeCriticity()
        {
            return getOrderCritRespected() != null || getProbRespected() != null
                || getEvidentLSRRespected() != null || getLatentLSRRespected() != null;
        }

        /**
         * Writes an "ftc.criticity" element with one self-closing child per evaluated criterion,
         * each child indented two spaces more than indent and using single-quoted attributes. The
         * children come in a fixed order: proba, order, evidentLSR, latentLSR, then attrCriterion.
         */
        final public void writeCriticityAbstract( final Writer writer, final String indent ) throws IOException
        {
            writer.append( indent ).append( "<ftc.criticity" ).append( ">\n" );

            // A proba element is written only when the flag is set; a flag without a value writes
            // value='null', because String.valueOf turns a null Double into "null".
            if ( _probRespected != null )
            {
                writer.append( indent ).append( "  <" )
                    .append( "ftc.criticity.proba" ).append( ' ' )
                    .append( "result" ).append( "=\'" )
                    .append( OKKO.getEnumByValue( _probRespected ).name() ).append( "\' " )
                    .append( "value" ).append( "=\'" )
                    .append( String.valueOf( _probValue ) ).append( "\' />\n" );
            }
            if ( _orderCritRespected != null )
            {
                writer.append( indent ).append( "  <" )
                    .append( "ftc.criticity.order" ).append( ' ' )
                    .append( "result" ).append( "=\'" )
                    .append( OKKO.getEnumByValue( _orderCritRespected ).name() ).append( "\' " )
                    .append( "value" ).append( "=\'" )
                    .append( String.valueOf( _orderValue ) ).append( "\' />\n" );
            }
            // The cut error text is written as it is, so a null error appears as value='null'.
            if ( _evidentLSRRespected != null )
            {
                writer.append( indent ).append( "  <" )
                    .append( "ftc.criticity.evidentLSR" ).append( ' ' )
                    .append( "result" ).append( "=\'" )
                    .append( OKKO.getEnumByValue( _evidentLSRRespected ).name() ).append( "\' " )
                    .append( "value" ).append( "=\'" )
                    .append( _evidentLSRCutError ).append( "\' />\n" );
            }
            if ( _latentLSRRespected != null )
            {
                writer.append( indent ).append( "  <" )
                    .append( "ftc.criticity.latentLSR" ).append( ' ' )
                    .append( "result" ).append( "=\'" )
                    .append( OKKO.getEnumByValue( _latentLSRRespected ).name() ).append( "\' " )
                    .append( "value" ).append( "=\'" )
                    .append( _latentLSRCutError ).append( "\' />\n" );
            }

            if ( _attributeCriterion != null )
            {
                // For "mass > '10'" the split gives ["mass", ">", "'10'"], and dropping the first
                // and last characters of the third part writes value='10'. A stored string with
                // fewer than three parts makes the indexing fail.
                final String [] splitedAttr = _attributeCriterion.split( " " );
                writer.append( indent ).append( "  <" )
                .append( "ftc.criticity.attrCriterion" ).append( ' ' )
                .append( "attr" ).append( "=\'" )
                .append( splitedAttr[0] ).append( "\' " )
                .append( "oper" ).append( "=\'" )
                .append( splitedAttr[1] ).append( "\' " )
                .append( "value" ).append( "=\'" )
                .append( splitedAttr[2].substring( 1, splitedAttr[2].length() - 1 ) ).append( "\' />\n" );
            }

            writer.append( indent ).append( "</ftc.criticity" ).append( ">\n" );
        }
    }

    /**
     * Groups what the consistency checks read for one tree: its folder, equation, result, chosen
     * criterion and compute info. All of these are fixed when the object is built, and only the
     * loop flag can change afterwards.
     */
    public static final class CriticityIdentifier
    {
        private final DBFolder           _folder;
        private final FTEquation         _equation;
        private final CriticityResult    _criticityResult;
        private final CriticityCriterion _criticityCrit;
        private final TreeInfoCompute    _infoCompute;

        /**
         * Defaults to false until setIsALoopTree is called, and isConsistencyTreeMsg returns the
         * loop message first when it is true.
         */
        private boolean _isALoopTree;


        public CriticityIdentifier( DBFolder folder, FTEquation equation, CriticityResult criticityResult,
                                    CriticityCriterion criticityCrit, TreeInfoCompute infoCompute )
        {
            _folder = folder;
            _equation = equation;
            _criticityResult = criticityResult;
            _criticityCrit = criticityCrit;
            _infoCompute = infoCompute;
        }

        public void setIsALoopTree( boolean isALoopTree )
        {
            _isALoopTree = isALoopTree;
        }

        public boolean isALoopTree()
        {
            return _isALoopTree;
        }

        public DBFolder getFolder()
        {
            return _folder;
        }

        public FTEquation getEquation()
        {
            return _equation;
        }

        public ListCriticityUtility.CriticityResult getResult()
        {
            return _criticityResult;
        }

        public CriticityCriterion getCriticityCrit()
        {
            return _criticityCrit;
        }

        public TreeInfoCompute getTreeInfo()
        {
            return _infoCompute;
        }
    }
}
