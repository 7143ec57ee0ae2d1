/*
 * Represents an AltaRica node as its code text, its list of flows and its list of referenced
 * operators. It derives the node's database relations from flow types and operators, and writes
 * all three parts to XML. It loads a stored model in one of three formats: OCAS text goes through
 * a raw reader, while XML or compressed XML goes through a SAX handler. Either way the parsed
 * results replace the node's lists in place and flow IDs are repaired. Subclasses supply the
 * relation kind, the readers, the AltaRica name and the code generation step.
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
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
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

	/**
	 * Abstract class for node describing the dataflow of the function.
 */
public abstract class AltaNode extends DBWrap {

	// logger
	private static  Logger _LOG = Logger.getLogger(AltaNode.class.getPackage().getName());
		
	// code altaRica du sous-noeud
	protected String _code;
	
	// liste des operateurs reference par le node
	protected List<AltaOperatorRef> _lstUsedOperator;
	
	// list flow 
	protected List<AltaFlow> _lstFlow;
	
	@Override
	protected Logger getJavaLog() { return _LOG; }

	
	/**
	 * Last flow ID given (-1 until computed from the flows)
	 */
	long _nextFlowID =-1; 
	
	
	public AltaNode(DBFolder dbFolder){
		super (dbFolder);
	
		// A null folder is accepted; a folder that is not a version is only logged as severe, and
		// construction still goes on.
		if (dbFolder != null) {
			if (dbFolder.isVersion() == false) {
				_LOG.severe("Creation d'un node a partir d'un DBFolder qui n'est pas une version : "+dbFolder.getRefPath());
			}
		}
		
		// Code and both lists start empty rather than null, so getters, toXML and relation
		// building work on a fresh node.
		_code = "";
		_lstFlow = new ArrayList<>();
		_lstUsedOperator = new ArrayList<>();
	}
	

	protected abstract String getRelation();
	
	
	/**
	 * Only flows whose type is a DBType with a folder add an OA_TYPE relation, so built-in types
	 * contribute nothing. Only operator references with a folder add an OA_OPER relation; typeSrc
	 * labels every relation built here.
	 */
	protected Set<DBRelation> createRelations(String typeSrc){
		 Set<DBRelation> relations = new HashSet<DBRelation>();
	
		 // Les types references par les flows
		 for (int i=0; i<_lstFlow.size();i++) {
			 AltaType altaType = _lstFlow.get(i).getType();
			 if(altaType instanceof DBType) {
				 DBFolder dbType = ((DBType)altaType).getDBFolder();
				 if (dbType != null) {
					 relations.add(new DBRelation(_dbFolder, typeSrc, dbType, "OA_TYPE")); 
				 }
			 }
		 }
		 // Les operateurs reference par le node
		 for( int i=0; i<_lstUsedOperator.size(); i++){ 
		    DBFolder dbOper = _lstUsedOperator.get(i).getDBFolder();
			if( dbOper != null){
				relations.add(new DBRelation(_dbFolder, typeSrc, dbOper, "OA_OPER"));
			}
		}
		
		return relations;
	}
	
	@Override
	final public Set<DBRelation> getUseRelations(){
		// The subclass chooses the relation kind for use relations, while getWorkingRelations
		// builds the same targets labelled WORKING.
		return createRelations(getRelation());
	}
	
	
	final public Set<DBRelation> getWorkingRelations(){
		return createRelations("WORKING");
	}
	
	
	//************************************************************************
	// ExportableXML 
	//************************************************************************
	@Override
	public void toXML(Appendable out, String indent) throws IOException 
	{
		String indent1=indent+"  ";
		
		// Output order is flows, then the alta.code element, then operator references; flows and
		// operators are indented one level deeper than indent.
		for(int i=0; i<_lstFlow.size(); i++){
			_lstFlow.get(i).toXML(out, false, indent1);
		}

		// write code
		out.append(indent).append("  <") .append("alta.code").append(">");
		// The code text goes through appendXML rather than being appended raw, so characters in
		// the AltaRica code do not break the element.
		DBObjectXmlUtility.appendXML(out,_code);
		out.append("</") .append("alta.code").append(">\n");
			
		for( int i=0; i<_lstUsedOperator.size(); i++){ 
			_lstUsedOperator.get(i).toXML(out, indent1);
		}
	}

	/**
	 * Copies the inherited state, then the code, then fresh lists of copied flows and operators,
	 * so the copy never shares a list with src; the folder is not copied. Each source/copy pair is
	 * registered in util.
	 */
	protected void copy(AltaNode src, CopyUtility util) {
		copy(src);
		
		// pas de copie de _dbFolder
		
		setCode(src.getCode());
		
		// copie des flows
		{
			List<AltaFlow> lstSrc = src.getFlows();
			List<AltaFlow> lstCopy = new ArrayList<>(lstSrc.size());
			for (int i=0;i<lstSrc.size();i++) {
				AltaFlow cpy=lstSrc.get(i).getCopy();
				
				util.setRef(lstSrc.get(i), cpy);
				
				lstCopy.add(cpy);
			}
			setFlows(lstCopy);
		}
		// copie utilisation operateur
		{
			List<AltaOperatorRef> lstSrc = src.getUsedOperator();
			List<AltaOperatorRef> lstCopy = new ArrayList<>(lstSrc.size());
			for (int i=0;i<lstSrc.size();i++) {
				AltaOperatorRef cpy=lstSrc.get(i).getCopy();
				
				util.setRef(lstSrc.get(i), cpy);
				
				lstCopy.add(cpy);
			}
			setUsedOperator(lstCopy);
		}
	}
	
	
	abstract public String getAltaRicaName() ;
	
	
	/**
	 * Setter code
	 * @param code
	 */
	public void setCode(String code) { _code = new String (code); }
	
	/**
	 * Getter code
	 * @return code
	 */
	public String getCode() { return _code; }

	/**
	 * Getter all flows
	 * @return flows
	 */
	public List<AltaFlow> getFlows() { return _lstFlow; } 

	/**
	 * Setter all flows
	 */
	public void setFlows(List<AltaFlow> opers) { _lstFlow = opers; }
	
	/**
	 * Getter all used operator
	 * @return operators
	 */ 
	public List<AltaOperatorRef> getUsedOperator() { return _lstUsedOperator; } 
	
	/**
	 * Setter all used operator
	 */
	public void setUsedOperator(List<AltaOperatorRef> opers) { _lstUsedOperator = opers; }
	

	/**
	 * Getter one flow with name
	 */
	public AltaFlow getFlow(String operName ) {
		// Returns the first flow with that name, or null when none matches.
		for (AltaFlow operande:_lstFlow) {
			if (operande.getName().equals(operName)==true) {
				return operande;
			}
		}
		return null;
	}
	
	
	/**
	 * Getter one flow with id
	 */
	public AltaFlow getFlowWithID(long id)
	{
		for(AltaFlow operande:_lstFlow){
			if (operande.getID() == id)
				return operande;
		}

		return null;
	}
	
	/**
	 * Getter the flow at ( x,y)
	 */
	public AltaFlow getFlowAtLocation(int x, int y )
	{
		// Scans from last to first, so when hit squares overlap, the later flow in the list wins.
		// The hit square spans plus or minus 6 inclusive: a flow at (100,50) matches x from 94 to
		// 106 and y from 44 to 56.
		for(int i=_lstFlow.size()-1; i>=0;i-=1){
			AltaFlow flow = _lstFlow.get(i);
			if (x>=(flow.getX()-6) && 
				x<=(flow.getX()+6) && 
				y>=(flow.getY()-6) && 
				y<=(flow.getY()+6))
			{
				return flow;
			}
		}
		return null;
	}
	
	public long getNextFlowID()
	{
		// The maximum is computed once, while the field is still -1, and then only incremented.
		// With IDs 3 and 7 the calls return 8, then 9; with no flows the first call returns 0.
		// Negative IDs never raise the maximum.
		if (_nextFlowID == -1) {
			for(int i=_lstFlow.size()-1; i>=0;i-=1){
				AltaFlow flow = _lstFlow.get(i);
				
				_nextFlowID = Math.max(_nextFlowID, flow.getID());
			}
		}
		return ++_nextFlowID;
	}


	public ObjectWithName getFieldWithName(String name) {
		
		ObjectWithName obj = null;
		
		// Searches from the end, so with duplicate names the last flow is returned, whereas
		// getFlow returns the first.
		for (int i=_lstFlow.size()-1;i>=0;i--) {
			obj = _lstFlow.get(i);
			if (obj.getName().equals(name)) {
				return obj;
			}
		}
		
		return null;
	}



	/**
	 * Fill informations from the DbModel
	 * @param model
	 * @param cecFactory
	 * @param logMng
	 * @return
	 */
	@Override
	protected boolean readFromDBObjModel(DBObjModel model,CECFactory cecFactory,DBLogs.DBLogsManager logMng) {
		
		String format = model.getFormat();
		if ("OCAS".equals(format)) {
			// OCAS content is stored compressed: it is fetched from the model DAO, decompressed to
			// bytes, and then decoded to text before parsing.
			InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(model);
			if (istream == null) {
				logMng.addLog(DBLogs.DBLevel.ERROR,ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
				return false;
			}
			
			byte[] ibyte = DAOObjModel.convertFromCompressedByte(istream);
			if (ibyte == null) {
				logMng.addLog(DBLogs.DBLevel.ERROR,ResMsgCore.getString("MSG_ERR_DBMOD_CONVERT"));
				return false;
			}
			
			String buffer = null;
			String encoding = model.getEncoding();
			// ISO-8859-1 maps to the OCAS charset and UTF-8 to the standard UTF-8 charset. A
			// missing, empty or other encoding falls back to the platform default charset.
			if (encoding != null && encoding.isEmpty() == false) {
				if (encoding.equals("ISO-8859-1")) {
					buffer = new String(ibyte,DBObjModel.getOcasCharset());
				} else if (encoding.equals("UTF-8")) {
					buffer = new String(ibyte,StandardCharsets.UTF_8);
				} 
			}
			if (buffer == null) {
				// Compatibility : acceptation du defaut de charset
				buffer = new String(ibyte);
			}
			
			return readOcas(buffer,cecFactory,logMng);
		} else if ("ZML".equals(format) ||
				   "XML".equals(format)) {
			
			// ZML is XML inside a zlib stream, so it is wrapped in an InflaterInputStream with a
			// default Inflater and then read like plain XML.
			InputStream istream = getBinaryStream(model, cecFactory, logMng);
			if (istream == null) {
				return false;
			}

			if ("ZML".equals(format)) {
				istream = new InflaterInputStream(istream,new Inflater());
			}
			
			return readXml(istream,cecFactory,logMng);
			
		} else {
			// An unknown format is logged and returns false without changing the node.
			logMng.addLog(DBLogs.DBLevel.ERROR,ResMsgCore.msgFormat("MSG_ERR_DBMOD_FORMAT",getNature(),format));
			return false;
		}
		
	}
	
	
	protected abstract DBNodeReaderRaw createReaderRaw(DBFolder dbFolder,DBLogs.DBLogsManager logMng);

	
	/**
	 * The existing lists are cleared and refilled rather than replaced, so list references already
	 * handed out by getFlows or getUsedOperator see the new content. Header properties, when the
	 * reader has any, are applied to the node's folder.
	 */
	protected void copyFromReaderRaw(DBNodeReaderRaw readerRaw,CECFactory cecFactory,DBLogs.DBLogsManager logMng) {
		_lstFlow.clear();
		_lstFlow.addAll(readerRaw.getFlows());
		
		_lstUsedOperator.clear();
		_lstUsedOperator.addAll(readerRaw.getOperators());
		
		_code = readerRaw.getCode();
		
		AltaFileHeader properties = readerRaw.getProperties();
		if (properties != null) {
			properties.convertToDBFolder(_dbFolder,cecFactory,logMng);
		}
	}


	/**
	 * Lecture d'un format OCAS
	 * @param input
	 * @return
	 */
	public boolean readOcas(String input,CECFactory cecFactory,DBLogs.DBLogsManager logMng) {
		
		boolean result = false;
		
		// Lecture du format OCAS 
		DBNodeReaderRaw readerRaw = createReaderRaw(_dbFolder, logMng);
		// When readRaw returns false, the node is left unchanged and false is returned. An
		// IOException is only written to the Java log at warning level, not to logMng.
		try {
			if (readerRaw.readRaw(input,cecFactory) == true) {
				copyFromReaderRaw(readerRaw,cecFactory,logMng);
				verifyIDFlows(logMng);
				
				// succes sans erreur
				result = true;
			}
		} catch (IOException e) {
			_LOG.log(Level.WARNING, _dbFolder.getPathUntilSystem(new StringBuilder("Format de donnees incompatible").append(" : ")).toString(), e);
		}
		return result;
	}
	
	
	protected abstract DBNodeHandlerXml createHandlerXml(CECFactory cecFactory,DBLogs.DBLogsManager logMng);
	
	/**
	 * Unlike the OCAS path, no header properties are applied here.
	 */
	protected void copyFromHandlerXml(DBNodeHandlerXml saxHanlder,DBLogs.DBLogsManager logMng) {
		_lstFlow.clear();
		_lstFlow.addAll(saxHanlder.getFlows());
		
		_lstUsedOperator.clear();
		_lstUsedOperator.addAll(saxHanlder.getOperators());
		
		_code = saxHanlder.getCode();
	}

	/**
	 * Lecture de l'input comme un format XML
	 * @param input
	 * @return
	 */
	protected boolean readXml(InputStream input,CECFactory cecFactory,DBLogs.DBLogsManager logMng) {
		
		boolean result = false;
		
		// Lecture du format ZML ou XML
		DBNodeHandlerXml nodeHandlerXML = createHandlerXml(cecFactory, logMng);
		// Order matters: parse, copy into the node, check operator names, then repair flow IDs.
		// Operator names are checked only on this XML path. An IOException adds an error to logMng
		// and returns false.
		try {
			readXml(input,nodeHandlerXML.getSAXHandler());
			copyFromHandlerXml(nodeHandlerXML, logMng);
			verifyRefOperators(logMng);
			verifyIDFlows(logMng);
			result = true;
		} catch (IOException e) {
			logMng.addLog(DBLogs.DBLevel.ERROR,ResMsgCore.getString("MSG_ERR_DBMOD_XML_GENERIC"));
		}
		
		return result;
	}

	
	/**
	 * Verification de la correspondance entre les noms des operators et les noms des DBFolder
	 */
	protected void  verifyRefOperators(DBLogs.DBLogsManager logMng) {
		for(AltaOperatorRef operRef:getUsedOperator()){
			// Each operator name must equal the name of its folder's parent; a mismatch is only
			// logged as an error and nothing is changed.
			if (operRef.getName().equals(operRef.getDBFolder().getParent().getName()) ==false) {
				logMng.addLog(DBLogs.DBLevel.ERROR,ResMsgObj.msgFormat("ERR_OPERATOR_NAME_UNCONSISTENCY_FRM",operRef.getName(),operRef.getDBFolder().getParent().getName()),true);
			}
		}
	}
	
	/**
	 * Verification des _id (doit etre present et unique dans un bloc)
	 */
	protected void verifyIDFlows(DBLogs.DBLogsManager logMng) {
		
		// The first pass keeps the first flow holding each non-negative ID and resets later
		// duplicates to -1; the second pass gives every negative ID a fresh one. Example: IDs [4,
		// 4, -1] become [4, -1, -1], then getNextFlowID finds a maximum of 4 and assigns 5 and 6,
		// giving [4, 5, 6]. Only duplicates are reported; missing IDs are fixed silently.
		boolean needID = false;
		boolean sameID = false;
		
		Set<Long> ids = new HashSet<>();
		for(AltaFlow flow:_lstFlow){
			long id = flow.getID();
			if (id < 0) {
				needID = true;
				continue;
			} else if (ids.contains(id) == true) {
				sameID = true;
				needID = true;
				flow.setID(-1);
				continue;
			}
			ids.add(id);
		}
		
		// Ajout des _id lorsque nécessaire
		if (needID) {
			for(AltaFlow flow:_lstFlow){
				if (flow.getID() < 0) {
					flow.setID(getNextFlowID());
				}
			}
			
		}
		
		if (sameID == true) {
			logMng.addLog(DBLogs.DBLevel.ERROR,ResMsgOcas.getString("MSG_ERR_FLOWS_SAME_ID"),true);
		}
	}
	
	
	////////////////////////////////////////////////////////////////////////////
	// specific fonction for code generator
	////////////////////////////////////////////////////////////////////////////
	public GenerateAltaricaCode generateCode(File file,CECFactory daoFactory,GenerateAltaricaCode.GenerateAltaRicaCodeUtility utility) {
		
		// doGenerateCode runs only when prepare succeeds on the folder and use relations; the
		// generator is returned either way, so the caller can inspect its state.
		GenerateAltaricaCode generator = new GenerateAltaricaCode(daoFactory);
		generator.setUtility(utility);
		
		// preparation de l'objet
		if (generator.prepare(getDBFolder(),this,getUseRelations()) == true) {
			// generation du code à l'intérieur du générator
			doGenerateCode(file,generator);
		}
		
		
		return generator;
	}
	

	abstract protected void doGenerateCode(File file,GenerateAltaricaCode generator);
	
	/**
	 * Mets à jour les données chargée depuis un fichier
	 */
	public boolean update(CECFactory daoFactory,DBLogs.DBLogsManager logMng) {
		boolean result = true;
		// Every flow is updated even after one fails; the result is false if any update failed.
		for(AltaFlow flow:_lstFlow){
			if ( flow.update(daoFactory, logMng) == false) {
				result = false;
			}
		}
		return result;
	}
	
	
	
	// comparaison
	
	@Override
	public List<Function<DBWrap, CompareResult>> getFieldsToCompare(DAOFactory factoryWrap, boolean forImport){
		List<Function<DBWrap, CompareResult>> list = super.getFieldsToCompare(factoryWrap, forImport);
		
		// Appends a code-text comparison after the inherited fields; wrap must be an AltaNode
		// because it is cast without a check.
		list.add(new Function<DBWrap, CompareResult>() {
			@Override
			public CompareResult apply(DBWrap wrap) {
				final String code1 = getCode();
				final String code2 = ((AltaNode) wrap).getCode();
				
				return new CompareResultString(ResMsgVoc.getString("VOC_CODE"),code1,code2);
			}
		});
		
		return list;
	}
	
	/**
	* Recuperation des conflits avec un autre objet de meme type
	* @param wrap
	* @return
	*/
	@Override 
	public DBComparaisons getCompareConflict(DAOFactory factoryWrap,DBWrap wrap,boolean forImport) {
		DBComparaisons comparaisons = super.getCompareConflict(factoryWrap, wrap,forImport);
		
		// Flows and operator references are matched between the two nodes by name to find
		// conflicts.
		CompareUtils.addConflictInDBWrap(comparaisons, this, wrap, 
				ResMsgVoc.getString("VOC_FLOWS"),
				flow -> ((AltaFlow)flow).getName(),
				node -> ((AltaNode)node).getFlows(),CompareObjWithNameResult.class);

		CompareUtils.addConflictInDBWrap(comparaisons, this, wrap, 
				ResMsgVoc.getString("VOC_OPERATORS"),
				operator -> ((AltaOperatorRef)operator).getName(),
				node -> ((AltaNode)node).getUsedOperator(),CompareObjWithNameResult.class);

		return comparaisons;
	}
	
}
