/*
 * Holds a boolean-equation graph that EquBoolStdParser builds while it reads text. Loading a file
 * or reader runs the parser, which calls back the package-private create, assign and set methods
 * to make variable nodes, operator nodes, attributes and parameters, and to record syntax errors.
 * Each created node gets a sequential integer key in _nodes, and variables are also indexed by
 * name so that repeated references share one node. After loading, verify checks for cycles and a
 * single root, and printNodes and printStatistics write the graph back out as text; clearAll
 * empties all of this shared state.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EquBoolStdStore implements EquBoolStore {
	
	/**
     * Logger pour les messages de debogage.
     */
    private static Logger _LOG = Logger.getLogger(EquBoolStdStore.class.getPackage().getName());
    
	/**
	 * Key for the next node put in _nodes; it is incremented after each insertion, so keys run 0,
	 * 1, 2… in creation order until clearAll resets it.
	 */
	private int _nextNode = 0;
	private Map<Integer, EquBoolStdNode> _nodes = new HashMap<Integer, EquBoolStdNode>();
	/**
	 * Name-to-node index of variables; LinkedHashMap keeps first-creation order, which
	 * getVariables and printStatistics iterate in, while printNodes re-sorts by name.
	 */
	private Map<String, EquBoolStdNode> _variables = new LinkedHashMap<String, EquBoolStdNode>();
	/**
	 * A parameter set twice keeps its first position but takes the latest value.
	 */
	private Map<String, String> _parameters = new LinkedHashMap<String, String>();

	/**
	 * Filled by the parser through addSyntaxError; parseFile does not empty it, so errors stay
	 * until clearAll.
	 */
	private List<String> _syntaxError=new ArrayList<String>();

	public void clearAll()
	{
		_nextNode = 0;
		_nodes.clear();
		_variables.clear();
		_parameters.clear();
		_syntaxError.clear();
	}
	
	/**
	 * The finally block closes the reader whether parsing succeeds, fails or throws; a missing
	 * file is logged and gives false, and close errors are only logged.
	 */
	public boolean loadFile(String name) {
		Reader br = null;
		try {		
            File f = new File(name);
			br = new FileReader(f);
            _LOG.fine("Lecture de "+name+" .");
 
			return parseFile(br);
			
		} catch(FileNotFoundException fnf) {
			_LOG.log(Level.WARNING,"Le fichier "+name+" est introuvable.",fnf);
			return false;
		} finally {
			if (br!=null)
				try {
					br.close();
				} catch(Exception e) {
					_LOG.log(Level.FINE,"Exception during close stream",e);
				}
		}
	}


	/**
	 * The caller's reader is always closed after parsing, so it cannot be reused.
	 */
	public boolean loadStream(java.io.Reader in)
	{
		try
		{
			return parseFile(in);
		}
		finally
		{
			try {
				in.close();
				_LOG.finest("Close EquBoolStdStore::loadStream(...)");
			} catch(Exception e) {
				_LOG.log(Level.INFO,"Exception during close stream",e);
			}
		}
	}
	
	static private final boolean __COPY_READER=false;
	
	public boolean parseFile(java.io.Reader br) {
		class CopyReader extends java.io.Reader {
			StringBuffer _sb = new StringBuffer(1024);
			Reader _delegate = null;
			
			CopyReader(Reader delegate) {
				_delegate=delegate;
			}

		    /**
		     * Close the stream.
		     */
		    public void close() throws IOException {
		    	_delegate.close();
		    }

		    /**
		     * Read characters into a portion of an array.
		     *
		     */
			public int read(char cbuf[], int off, int len) throws IOException {
				int result = _delegate.read(cbuf,off,len);
				if (result>0) {
					_sb.append(cbuf, off, result);
				}
				return result;
			}
	    }

		
		CopyReader copy = null; 
		EquBoolStdParser parse = null;
		// The parser receives this store and calls its create and assign methods while yyparse
		// runs.
		parse = new EquBoolStdParser(br,this);

		try
		{
			parse.yyparse();
			// Success means the syntax error list is empty after parsing.
			return (_syntaxError.size() > 0) ? false : true;
		} catch (Exception e)
		{
			// Any exception during parsing is logged with the parser's current line, and the whole
			// store is cleared so no half-built graph remains.
			_LOG.log(Level.WARNING,"Line "+parse.getCurrentLine()+" : Internal lexer error ["+e.getMessage()+"]",e);
			clearAll();

			return false;
		}
	}
	
	/**
	 * Each name maps to one node: the first call creates, keys and indexes it, and later calls
	 * with the same name return that node without adding a key. An exception is logged and the
	 * node reached so far is returned.
	 */
	EquBoolStdNode createUniqueVariable(String name) {
		EquBoolStdNode node = null;
		try {
			node = _variables.get(name);
			if (node == null)
			{
				node = new EquBoolStdNode(EquBoolNode.Type.VAR,name);
				_nodes.put(_nextNode++, node);
				_variables.put(name, node);
			}
		} catch(Exception e) {
			_LOG.log(Level.WARNING,"Error creating variable "+name,e);
		}
		return node;
	}
	
	/**
	 * The law is stored as the "#Law" attribute; names not yet created as variables are logged and
	 * skipped, so variables must exist before a law is set.
	 */
	void setLawToVariables(Collection<String> variables, String law) {
		for (String id : variables) {
			EquBoolStdNode node = _variables.get(id);
			if (node==null) {
				_LOG.info("Variable ["+id+"] unknow");
				continue;
			}
			node.addAttribute("#Law", law);
		}
	}
	
	/**
	 * Same lookup and skipping of unknown names as setLawToVariables, with a caller-chosen
	 * attribute name.
	 */
	void setAttributesToVariable(Collection<String> variables, String name, String value) {
		for (String id : variables) {
			EquBoolStdNode node = _variables.get(id);
			if (node==null) {
				_LOG.info("Variable ["+id+"] unknow");
				continue;
			}
			node.addAttribute(name, value);
		}
	}
	
	void setParameter(String parameter, String value) {
		_parameters.put(parameter, value);
	}
	
	@Override
	public Map<String, String> getParameters() {
		return Collections.unmodifiableMap(_parameters);
	}
	
	/**
	 * Returns the shared constant node without adding it to _nodes, so it is not counted in the
	 * statistics' node total.
	 */
	EquBoolStdNode createTrue() {
		return EquBoolStdNode.__TRUE;
	}
	
	EquBoolStdNode createFalse() {
		return EquBoolStdNode.__FALSE;
	}
	
	EquBoolStdNode createAnd(List<EquBoolStdNode> children)  {
		EquBoolStdNode node = new EquBoolStdNode(EquBoolNode.Type.AND,"&");
		return assignAndPut(children, node);
	}

	EquBoolStdNode createOr(List<EquBoolStdNode> children)  {
		EquBoolStdNode node = new EquBoolStdNode(EquBoolNode.Type.OR,"|");
		return assignAndPut(children, node);
	}

	EquBoolStdNode createImply(List<EquBoolStdNode> children)  {
		EquBoolStdNode node = new EquBoolStdNode(EquBoolNode.Type.IMPLY,"=>");
		return assignAndPut(children, node);
	}

	EquBoolStdNode createImplied(List<EquBoolStdNode> children)  {
		EquBoolStdNode node = new EquBoolStdNode(EquBoolNode.Type.IMPLIED,"<=");
		return assignAndPut(children, node);
	}
	
	EquBoolStdNode createXor(List<EquBoolStdNode> children)  {
		EquBoolStdNode node = new EquBoolStdNode(EquBoolNode.Type.XOR,"#");
		return assignAndPut(children, node);
	}
	
	EquBoolStdNode createIte(List<EquBoolStdNode> children)  {
		EquBoolStdNode node = new EquBoolStdNode(EquBoolNode.Type.ITE,"?");
		return assignAndPut(children, node);
	}
	
	EquBoolStdNode createIff(List<EquBoolStdNode> children)  {
		EquBoolStdNode node = new EquBoolStdNode(EquBoolNode.Type.IFF,"=");
		return assignAndPut(children, node);
	}
	
	/**
	 * The threshold is kept as a string attribute, e.g. k=2 gives "#AtLeast"="2".
	 */
	EquBoolStdNode createAtLeast(List<EquBoolStdNode> children, int k)  {
		EquBoolStdNode node = new EquBoolStdNode(EquBoolNode.Type.KOfN,"@");
		node.addAttribute("#AtLeast", Integer.toString(k));
		return assignAndPut(children, node);
	}
	
	/**
	 * Both bounds become string attributes, e.g. k=1 and j=2 give "#AtLeast"="1" and
	 * "#AtMost"="2".
	 */
	EquBoolStdNode createCardinality(List<EquBoolStdNode> children, int k, int j)  {
		EquBoolStdNode node = new EquBoolStdNode(EquBoolNode.Type.CARD,"#");
		node.addAttribute("#AtLeast", Integer.toString(k));
		node.addAttribute("#AtMost", Integer.toString(j));
		return assignAndPut(children, node);
	}

	EquBoolStdNode createExists(List<EquBoolStdNode> children)  {
		EquBoolStdNode node = new EquBoolStdNode(EquBoolNode.Type.EXISTS,"exists");
		return assignAndPut(children, node);
	}

	EquBoolStdNode createForAll(List<EquBoolStdNode> children)  {
		EquBoolStdNode node = new EquBoolStdNode(EquBoolNode.Type.FORALL,"forall");
		return assignAndPut(children, node);
	}
	
	EquBoolStdNode createCofactor(List<EquBoolStdNode> children)  {
		EquBoolStdNode node = new EquBoolStdNode(EquBoolNode.Type.COF,"cofactor");
		return assignAndPut(children, node);
	}
	
	EquBoolStdNode createMinus(List<EquBoolStdNode> children)  {
		EquBoolStdNode node = new EquBoolStdNode(EquBoolNode.Type.NOT,"-");
		return assignAndPut(children, node);
	}
	
	/**
	 * Links parent and child in both directions. A VAR that already has children is first detached
	 * from all of them, so redefining a variable replaces its definition; operator nodes just
	 * accumulate children.
	 */
	void assignDefinition(EquBoolStdNode parent, EquBoolStdNode child) {
		if (parent.getType()==EquBoolNode.Type.VAR && !parent.getChildren().isEmpty())
		{
			List<EquBoolStdNode> children = parent.getChildren();
			while(!children.isEmpty())
			{
				EquBoolStdNode oldchild = children.get(0);
				oldchild.getParents().remove(parent);
				children.remove(oldchild);
			}
		}
		
		parent.addChild(child);
		child.addParent(parent);
	}
	
	/**
	 * Children are attached in list order, so for order-dependent operators such as IMPLY or ITE
	 * the parser's order is kept, then the node is keyed in _nodes.
	 */
	private EquBoolStdNode assignAndPut(List<EquBoolStdNode> children, EquBoolStdNode node) {
		for(EquBoolStdNode child : children) {
			assignDefinition(node, child);
		}
		_nodes.put(_nextNode++, node);
		return node;
	}
	
	/**
	 * Parameters and variables are copied into TreeMaps, so output is sorted by name. Roots are
	 * preceded by a marker comment, leaves are printed by printLeaf, and defined variables are
	 * written as "name := expression;" using their first child, which assignDefinition keeps as
	 * the only one.
	 */
	public void printNodes(Writer out) throws IOException {
		Map<String,String> parameters = new TreeMap<String, String>(_parameters);
		for(Map.Entry<String,String> param : parameters.entrySet()) {
			out.write("parameter set ");
			out.write(param.getKey());
			out.write(" ");
			out.write(param.getValue());
			out.write(";\n");
		}
		Map<String,EquBoolStdNode> variables = new TreeMap<String,EquBoolStdNode>(_variables);
		for(EquBoolStdNode node : variables.values()) {
			if (node.isRoot()) {
				out.write("/* root : ");
				out.write(node.getName());
				out.write(" */\n");
			}
			if (node.isLeaf()) {
				node.printLeaf(out, false);
			} else {
				out.write(node.getName());
				out.write(" := ");
				EquBoolStdNode def = node.getChildren().get(0);
				def.printNode(out);
				out.write(";\n");
			}
		}
	}
	
	/**
	 * Each variable lands in exactly one count, with the root test checked first, so Roots +
	 * Leaves + Gates equals Variables; Nodes also counts operator nodes from _nodes.
	 */
	public void printStatistics(Writer out) throws IOException {
		int nbrRoots=0;
		int nbrLeaves=0;
		int nbrGates=0;
		for(EquBoolStdNode node : _variables.values()) {
			if (node.isRoot()) {
				nbrRoots++;
			} else if (node.isLeaf()) {
				nbrLeaves++;
			} else {
				nbrGates++;
			}
		}
		
		out.write("/* Statistics\n");
		out.write("\tNodes : ");
		out.write(Integer.toString(_nodes.size()));
		out.write("\n");
		out.write("\tVariables : ");
		out.write(Integer.toString(_variables.size()));
		out.write("\n");
		out.write("\t\tRoots : ");
		out.write(Integer.toString(nbrRoots));
		out.write("\n");
		out.write("\t\tLeaves : ");
		out.write(Integer.toString(nbrLeaves));
		out.write("\n");
		out.write("\t\tGates : ");
		out.write(Integer.toString(nbrGates));
		out.write("\n");
		out.write(" */\n");
	}

	/**
	 * Writes the printNodes format; an IOException is only logged, so the caller is not told
	 * whether the save worked.
	 */
	public void saveFile(String filename) {
		try {		    
			BufferedWriter bw=new BufferedWriter(new FileWriter(filename));

			printNodes(bw);
			bw.flush();
			bw.close();
		} catch (IOException e) {
			_LOG.log(Level.WARNING,"Error writing file "+filename,e);
		}
		
	}
	
	@Override
	public List<EquBoolStdNode> getVariables() {
		// A new list in variable creation order, detached from the map.
		return new ArrayList<EquBoolStdNode>(_variables.values());
	}
	
	/**
	 * Live key set; it changes as variables are created.
	 */
	Set<String> getAllNames() {
		return _variables.keySet();
	}

	@Override
	public List<String> getSyntaxError() {
		// The internal list itself, so callers see later additions.
		return _syntaxError;
	}
	
	void addSyntaxError(String error) {
		_syntaxError.add(error);
	}
	@Override
	public String verify() {
		
		// Flags start at 0 (unvisited) for the depth-first search below.
		for (EquBoolNode node : _nodes.values()) {
			node.setFlag(0);
		}
		
		int nbrRoot = 0;
		
		// Each variable starts a search; already finished nodes return at once, so shared
		// subgraphs are walked only once.
		for (EquBoolNode variable : getVariables()) {
			if (variable.isRoot()) {
				nbrRoot++;
			}
			if (!verifyDag_rec(variable)) {
				return ResMsgArbor.getString("MSG_ERR_DAG_FT_VERIFY_LOOP");		
			}
		}
		
		// Flags are reset after a search that finds no cycle.
		for (EquBoolNode node : _nodes.values()) {
			node.setFlag(0);
		}
		
		// Zero roots gives the empty message, more than one the multi-top message with the count,
		// and exactly one gives null.
		if (nbrRoot==0) {
			return ResMsgArbor.getString("MSG_ERR_DAG_FT_VERIFY_EMPTY");
		} else if (nbrRoot>1) {
			return ResMsgArbor.msgFormat("MSG_ERR_DAG_FT_VERIFY_MULTITOP", nbrRoot);
		}

		return null;
	}

	/**
	 * Flag 2 marks a node on the current path and flag 1 a fully explored one. Reaching a flag-2
	 * node means a cycle, e.g. a := b and b := a: a gets 2, b gets 2, then b's child a is found at
	 * 2 and false is returned.
	 */
	private boolean verifyDag_rec(EquBoolNode variable) {

		if (variable.getFlag()==1) {
			return true;
		} else if (variable.getFlag()==2) {
			return false;
		} else {
			variable.setFlag(2);
		}
		
		for (EquBoolNode child : variable.getChildren()) {
			if (!verifyDag_rec(child)) {
				return false;
			}
		}
		
		// A node is marked finished only after all its children are explored, so a node shared by
		// two paths is not taken for a cycle.
		variable.setFlag(1);
		return true;
	}
		
	public static void main(String[] args)
	{

		// Each argument is loaded and its statistics and definitions are printed; a failure prints
		// a stack trace and moves on to the next file.
		for (int i=0;i<args.length;i++)
		{
			System.out.println("Load file : "+args[i]);
			
			try {
				EquBoolStdStore store = new EquBoolStdStore();
				store.loadStream(new FileReader(args[i]));
				
				StringWriter out = new StringWriter(512);
				store.printStatistics(out);
				store.printNodes(out);
				System.out.println(out.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

}
