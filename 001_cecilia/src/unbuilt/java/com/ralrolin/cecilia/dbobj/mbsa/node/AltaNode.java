/*
 * Holds a node's AltaRica code text, its flows and the operator references that code uses, and
 * loads, saves, compares and links them through the DBWrap base. readFromDBObjModel chooses a
 * decoder from the stored model's format: OCAS text goes to a raw reader from the subclass, and
 * XML or ZML (deflate-compressed XML) goes to a SAX handler from the subclass. Both paths refill
 * the flow and operator lists in place and replace the code. Database relations come from those
 * lists, pointing to type folders and operator folders. Subclasses supply the relation label, the
 * AltaRica name, both readers and code generation.
 */
package com.ralrolin.cecilia.dbobj.mbsa.node;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.ObjectWithName;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.GenerateAltaricaCode;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.AltaFileHeader;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBNodeHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBNodeReaderRaw;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperatorRef;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareObjWithNameResult;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResult;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResultString;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareUtils;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.DBComparaisons;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public abstract class AltaNode extends DBWrap {

    /**
     * One logger, named after the package, shared by every node instance and returned by
     * getJavaLog.
     */
    private static Logger _LOG = Logger.getLogger(AltaNode.class.getPackage().getName());

    @Override
    protected Logger getJavaLog() { return AltaNode._LOG; }

    /**
     * Code Altarica associe
     */
    protected String _code;

    /**
     * Liste des operateurs utilises dans le code
     */
    protected List<AltaOperatorRef> _lstUsedOperator;

    /**
     * Liste des flux (variables, arguments, ...) du noeud
     */
    protected List<AltaFlow> _lstFlow;

    /**
     * Cache of the last flow ID handed out; -1 means it has not yet been computed from the flows.
     */
    long _nextFlowID = -1;

    public AltaNode(final DBFolder dbFolder) {
        super(dbFolder);

        // A folder that is not a version is only logged as severe; construction still goes ahead,
        // and a null folder passes without a message.
        if ((dbFolder != null) && (!dbFolder.isVersion()))
            AltaNode._LOG.severe("Creation d'un node a partir d'un DBFolder qui n'est pas une version : "
                    + dbFolder.getRefPath());

        // The code and both lists start empty rather than null, so readers, toXML and the relation
        // builders can use them without null checks.
        _code = "";
        _lstFlow = new ArrayList<AltaFlow>();
        _lstUsedOperator = new ArrayList<AltaOperatorRef>();
    }

    protected abstract String getRelation();

    /**
     * Builds one relation from this node's folder, tagged typeSrc, to each database-backed flow
     * type ("OA_TYPE") and each referenced operator folder ("OA_OPER"). Built-in types and null
     * folders add nothing.
     */
    protected Set<DBRelation> createRelations(final String typeSrc) {
        Set<DBRelation> relations = new HashSet<DBRelation>();

        DBFolder dbType;
        AltaType altaType;
        DBFolder dbOper;

        // Declarations
        for (int i = 0; i < _lstFlow.size(); i++) {
            altaType = _lstFlow.get(i).getType();
            
            // Only DBType instances carry a folder that can be linked; other AltaType kinds are
            // skipped.
            if (altaType instanceof DBType) {
                dbType = ((DBType) altaType).getDBFolder();
                if (dbType != null) {
                    relations.add(new DBRelation(_dbFolder, typeSrc, dbType, "OA_TYPE"));
                }
            }
        }

        // Operateurs
        for (int i = 0; i < _lstUsedOperator.size(); i++) {
            dbOper = _lstUsedOperator.get(i).getDBFolder();
            if (dbOper != null) {
                relations.add(new DBRelation(_dbFolder, typeSrc, dbOper, "OA_OPER"));
            }
        }

        return relations;
    }


    @Override
    public final Set<DBRelation> getUseRelations() {
        // The relation tag comes from the subclass through getRelation.
        return createRelations(getRelation());
    }

    /**
     * The same relations as getUseRelations, but tagged "WORKING" instead of the subclass label.
     */
    public final Set<DBRelation> getWorkingRelations() {
        return createRelations("WORKING");
    }

    @Override
    public void toXML(final Appendable out, final String indent) throws IOException {
        // Children are indented two spaces deeper than the node and written in this order: flows,
        // then the code element, then the operator references.
        String indent1 = indent + "  ";

        for (int i = 0; i < _lstFlow.size(); i++) {
            _lstFlow.get(i).toXML(out, false, indent1);
        }

        out.append(indent).append("  <").append("alta.code").append(">");
        // The code goes through appendXML, so its text is written as element content and not as
        // raw markup.
        DBObjectXmlUtility.appendXML(out, _code);
        out.append("</").append("alta.code").append(">\n");

        for (int i = 0; i < _lstUsedOperator.size(); i++) {
            _lstUsedOperator.get(i).toXML(out, indent1);
        }

    }

    protected void copy(final AltaNode src, final CopyUtility util) {

        // The inherited copy(src) runs first, then the code text, then deep copies of each flow
        // and each operator reference.
        copy(src);

        setCode(src.getCode());

        List<AltaFlow> lstSrc = src.getFlows();
        List<AltaFlow> lstCopy = new ArrayList<AltaFlow>(lstSrc.size());
        AltaFlow cpy;
        for (int i = 0; i < lstSrc.size(); i++) {
            cpy = lstSrc.get(i).getCopy();
            // Each original is registered in util together with its copy, which gives the caller a
            // mapping from old objects to new ones.
            util.setRef(lstSrc.get(i), cpy);
            lstCopy.add(cpy);
        }
        setFlows(lstCopy);

        List<AltaOperatorRef> lstSrc1 = src.getUsedOperator();
        List<AltaOperatorRef> lstCopy1 = new ArrayList<AltaOperatorRef>(lstSrc1.size());
        AltaOperatorRef cpy1;
        for (int i = 0; i < lstSrc1.size(); i++) {
            cpy1 = lstSrc1.get(i).getCopy();
            util.setRef(lstSrc1.get(i), cpy1);
            lstCopy1.add(cpy1);
        }
        setUsedOperator(lstCopy1);

    }

    /**
    * Retourne le nom de la node dans le fichier Altarica.
    */
    public abstract String getAltaRicaName();

    /**
     * The constructor new String(code) throws a NullPointerException on null, so the code can
     * never become null through this setter.
     */
    public void setCode(final String code) {
        _code = new String(code);
    }

    public String getCode() {
        return _code;
    }


    /**
    * Retourne la liste des flux de la node
    */
    public List<AltaFlow> getFlows() {
        // Returns the live list, not a copy, so callers that change it change the node itself.
        return _lstFlow;
    }


    /**
    * Definie la liste des flux de la node
    */
    public void setFlows(final List<AltaFlow> opers) {
        // Stores the caller's list by reference; the node and the caller then share it.
        _lstFlow = opers;
    }

    /**
    * Retourne la liste des operateurs utilises dans la node
    */
    public List<AltaOperatorRef> getUsedOperator() {
        return _lstUsedOperator;
    }

    /**
    * Definie la liste des operateurs utilises dans la node
    */
    public void setUsedOperator(final List<AltaOperatorRef> opers) {
        _lstUsedOperator = opers;
    }


    /**
     * Permet de recuperer le flux de nom operName associe a la node
     */
    public AltaFlow getFlow(final String operName) {
        // Returns the first flow whose name matches, or null if there is none.
        for (AltaFlow operande : _lstFlow) {
            if (operande.getName().equals(operName)) { return operande; }
        }
        return null;
    }

    /**
     * Permet de recuperer le flux associe a la node possedant l'ID id
     */
    public AltaFlow getFlowWithID(final long id) {
        for (AltaFlow operande : _lstFlow) {
            if (operande.getID() == id) { return operande; }
        }
        return null;
    }

    /**
     * Permet de recuperer le flux associe a la node a la position x/y
     */
    public AltaFlow getFlowAtLocation(final int x, final int y) {
        // Hit test over a square of ±6 around each flow's point, bounds included. With a flow at
        // (100,50), a click at (106,44) hits and (107,50) misses. The scan runs from the end of
        // the list, so when squares overlap the later flow wins.
        AltaFlow flow;
        for (int i = _lstFlow.size() - 1; i >= 0; i--) {
            flow = _lstFlow.get(i);
            if ((x >= (flow.getX() - 6)) && (x <= (flow.getX() + 6))) {
                if ((y >= (flow.getY() - 6)) && (y <= (flow.getY() + 6))) {
                    return flow;
                }
            }
        }
        return null;
    }

    /**
     * On the first call this scans for the highest flow ID. With IDs 3, 7 and 5 it returns 8, and
     * the next call returns 9 without scanning again. With no flows the cache stays -1 and the
     * call returns 0.
     */
    public long getNextFlowID() {
        if (_nextFlowID == -1) {
            AltaFlow flow;
            for (int i = _lstFlow.size() - 1; i >= 0; i--) {
                flow = _lstFlow.get(i);
                _nextFlowID = Math.max(_nextFlowID, flow.getID());
            }
        }

        return ++_nextFlowID;
    }


    /**
     * Permet de recuperer l'objet de nom name associe a la node
     */
    public ObjectWithName getFieldWithName(final String name) {

        ObjectWithName obj = null;

        // The search runs backwards, so when names repeat the last flow wins; getFlow returns the
        // first.
        for (int i = _lstFlow.size() - 1; i >= 0; i--) {
            obj = _lstFlow.get(i);
            if (obj.getName().equals(name)) { return obj; }
        }

        return null;
    }

    @Override
    protected boolean readFromDBObjModel(final DBObjModel model,
        final CECFactory cecFactory,
        final DBLogs.DBLogsManager logMng) {


        // The format string chooses the decoder; any format other than OCAS, ZML or XML fails with
        // a logged error.
        String format = model.getFormat();

        if ("OCAS".equals(format)) {
            InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(model);
            if (istream == null) {
                logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
                return false;
            }

            // The stream from the DAO is turned into a byte array; null means that conversion
            // failed.
            byte[] ibyte = DAOObjModel.convertFromCompressedByte(istream);
            if (ibyte == null) {
                logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_CONVERT"));
                return false;
            }

            String buffer = null;
            String encoding = model.getEncoding();
            // ISO-8859-1 maps to the OCAS charset from DBObjModel and UTF-8 to UTF-8. Any other
            // value, an empty value or null falls through to new String(bytes), which uses the
            // platform default charset.
            if ((encoding != null) && (!encoding.isEmpty())) {
                if (encoding.equals("ISO-8859-1")) {
                    buffer = new String(ibyte, DBObjModel.getOcasCharset());
                } else if (encoding.equals("UTF-8")) {
                    buffer = new String(ibyte, StandardCharsets.UTF_8);
                }
            }
            if (buffer == null) {
                buffer = new String(ibyte);
            }

            return readOcas(buffer, cecFactory, logMng);
        } else if ("ZML".equals(format) || "XML".equals(format)) {
            // A null stream returns false here without a message of this method's own.
            InputStream istream = getBinaryStream(model, cecFactory, logMng);
            if (istream == null) {
                return false;
            }

            if ("ZML".equals(format)) {
                // The ZML format wraps the XML in a deflate stream, and InflaterInputStream
                // decompresses it while the parser reads.
                istream = new InflaterInputStream(istream, new Inflater());
            }

            return readXml(istream, cecFactory, logMng);
        } else {
            logMng.addLog(DBLogs.DBLevel.ERROR,
                ResMsgCore.msgFormat("MSG_ERR_DBMOD_FORMAT", getNature(), format));
            return false;
        }
    }


    protected abstract DBNodeReaderRaw createReaderRaw(final DBFolder dbFolder,
        final DBLogs.DBLogsManager logMng);

    protected void copyFromReaderRaw(final DBNodeReaderRaw readerRaw,
        final CECFactory cecFactory,
        final DBLogs.DBLogsManager logMng) {

        // The lists are cleared and refilled rather than reassigned, so anyone holding the list
        // from getFlows or getUsedOperator sees the new contents.
        _lstFlow.clear();
        _lstFlow.addAll(readerRaw.getFlows());

        _lstUsedOperator.clear();
        _lstUsedOperator.addAll(readerRaw.getOperators());

        _code = readerRaw.getCode();

        // The file header is optional; when present, its properties are written into this node's
        // folder.
        AltaFileHeader properties = readerRaw.getProperties();
        if (properties != null) {
            properties.convertToDBFolder(_dbFolder, cecFactory, logMng);
        }
    }


    public boolean readOcas(final String input,
        final CECFactory cecFactory,
        final DBLogs.DBLogsManager logMng) {

        boolean result = false;

        // If readRaw returns false, the node is left untouched and the method returns false. An
        // IOException goes to the Java logger, not to logMng, with the folder path in the message.
        DBNodeReaderRaw readerRaw = createReaderRaw(_dbFolder, logMng);
        try {
            if (readerRaw.readRaw(input, cecFactory)) {
                copyFromReaderRaw(readerRaw, cecFactory, logMng);
                result = true;
            }
        } catch (IOException e) {
            AltaNode._LOG.log(Level.WARNING, _dbFolder
                    .getPathUntilSystem(new StringBuilder("Format de donnees incompatible").append(" : "))
                    .toString(), e);
        }

        return result;
    }

    protected abstract DBNodeHandlerXml createHandlerXml(final CECFactory cecFactory,
        final DBLogs.DBLogsManager logMng);

    protected void copyFromHandlerXml(final DBNodeHandlerXml saxHanlder, final DBLogs.DBLogsManager logMng) {
        _lstFlow.clear();
        _lstFlow.addAll(saxHanlder.getFlows());

        _lstUsedOperator.clear();
        _lstUsedOperator.addAll(saxHanlder.getOperators());

        _code = saxHanlder.getCode();
    }

    protected boolean readXml(final InputStream input,
        final CECFactory cecFactory,
        final DBLogs.DBLogsManager logMng) {
        boolean result = false;
        DBNodeHandlerXml nodeHandlerXML = createHandlerXml(cecFactory, logMng);

        try {
            // This calls the inherited overload that parses the stream into the handler. The
            // results are copied only after a parse that completes, and only an IOException is
            // turned into a false result.
            readXml(input, nodeHandlerXML.getSAXHandler());

            copyFromHandlerXml(nodeHandlerXML, logMng);
            // Name mismatches found here are logged only and do not change the true result.
            verifyRefOperators(logMng);

            result = true;
        } catch (IOException e) {
            logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_XML_GENERIC"));
        }

        return result;
    }


    /**
     * Each operator reference's name must equal the name of its folder's parent folder; every
     * mismatch adds an error to logMng.
     */
    protected void verifyRefOperators(final DBLogs.DBLogsManager logMng) {
        for (AltaOperatorRef operRef : getUsedOperator()) {
            if (operRef.getName().equals(operRef.getDBFolder().getParent().getName()) == false) {
                logMng.addLog(DBLogs.DBLevel.ERROR,
                    ResMsgObj.msgFormat("ERR_OPERATOR_NAME_UNCONSISTENCY_FRM", operRef.getName(),
                        operRef.getDBFolder().getParent().getName()),
                    true);
            }
        }
    }


    public GenerateAltaricaCode generateCode(final File file, final CECFactory daoFactory,
        final GenerateAltaricaCode.GenerateAltaRicaCodeUtility utility) {
        // doGenerateCode runs only if prepare accepts the folder, this node and its use relations.
        // The generator is returned either way, so the caller can inspect it.
        GenerateAltaricaCode generator = new GenerateAltaricaCode(daoFactory);
        generator.setUtility(utility);
        if (generator.prepare(getDBFolder(), this, getUseRelations())) {
            doGenerateCode(file, generator);
        }
        return generator;
    }

    protected abstract void doGenerateCode(final File file, final GenerateAltaricaCode generator);


    /**
     * Every flow is updated even after one fails, so all problems reach logMng. The method returns
     * false if any flow update returned false.
     */
    public boolean update(final CECFactory daoFactory, final DBLogs.DBLogsManager logMng) {
        boolean result = true;

        for (AltaFlow flow : _lstFlow) {
            if (flow.update(daoFactory, logMng) == false) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public List<Function<DBWrap, CompareResult>> getFieldsToCompare(final DAOFactory factoryWrap, final boolean forImport) {

        // Adds a comparison of the code text to the inherited field comparisons; the cast assumes
        // the other wrap is an AltaNode.
        List<Function<DBWrap, CompareResult>> list = super.getFieldsToCompare(factoryWrap, forImport);

        list.add(new Function<DBWrap, CompareResult>() {
            @Override
            public CompareResult apply(final DBWrap wrap) {
                String code1 = AltaNode.this.getCode();
                String code2 = ((AltaNode) wrap).getCode();
                return new CompareResultString(ResMsgVoc.getString("VOC_CODE"), code1, code2);
            }
        });

        return list;
    }

    @Override
    public DBComparaisons getCompareConflict(final DAOFactory factoryWrap, final DBWrap wrap, final boolean forImport) {
        DBComparaisons comparaisons = super.getCompareConflict(factoryWrap, wrap, forImport);

        // Flows are compared with the other node's flows, matched by name.
        CompareUtils.addConflictInDBWrap(comparaisons, this, wrap, ResMsgVoc.getString("VOC_FLOWS"),
            (flow) -> ((AltaFlow) flow).getName(),
            (node) -> (((AltaNode) node).getFlows()), CompareObjWithNameResult.class);

        // Operator references are compared the same way, matched by their names.
        CompareUtils.addConflictInDBWrap(comparaisons, this, wrap, ResMsgVoc.getString("VOC_OPERATORS"),
            (operator) -> (((AltaOperatorRef) operator).getName()),
            (node) -> (((AltaNode) node).getUsedOperator()), CompareObjWithNameResult.class);

        return comparaisons;
    }

}
