/*
 * Holds the graph of boolean equations that EquBoolStdParser builds while it reads a text
 * definition: during yyparse the parser calls back into the package-level create, assign and set
 * methods, which register variable and operator nodes, attributes, parameters and syntax errors in
 * this store's maps. loadFile and loadStream feed a reader into parseFile, which reports failure
 * if any syntax error was recorded. Afterwards verify checks that the graph has no cycle and
 * exactly one root, and printStatistics and printNodes write the content back out as text. State
 * persists across loads until clearAll resets it.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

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

/**
 *
 * At the end of the reading, we must determine the root, a little bit linked to a topological sort.
 * By hand we could to it (one root => 0 parent, for all other variable at least one parent)<br>
 */
public class EquBoolStdStore implements EquBoolStore
{
	/**
	 * Logger method
	 */
	private static Logger _LOG = Logger.getLogger( EquBoolStdStore.class.getPackage().getName() );


	/**
	 * Node id, number of node
	 */
	private int _nextNode = 0;

	/**
	 * List of nodes in the adjacency matrix, indexed by the id
	 */
	private Map< Integer, EquBoolStdNode > _nodes = new HashMap< Integer, EquBoolStdNode >();

	/**
	 * List of variables in the all bdd
	 */
	private Map< String, EquBoolStdNode > _variables = new LinkedHashMap< String, EquBoolStdNode >();

	/**
	 * Parameters map
	 */
	private Map< String, String > _parameters = new LinkedHashMap< String, String >();

	/**
	 * The list of syntax error
	 */
	private List<String> _syntaxError = new ArrayList<String>();

	private static final boolean __COPY_READER = false;



	//______________________________________________________________________________
	/**
	 * Clear all the data of the DagDefStore
	 */
	public void clearAll()
	{
		// Resetting the counter together with the maps keeps node ids starting again at 0, so
		// _nodes.size() still equals _nextNode after a new load.
		_nextNode = 0;
		_nodes.clear();
		_variables.clear();
		_parameters.clear();
		_syntaxError.clear();
	}


	//______________________________________________________________________________
	public boolean loadFile( String name )
	{
		// The reader is opened here and closed in the finally block, so it is released whether
		// parsing succeeds, fails or throws.
		Reader br = null;
		try {
			File f = new File ( name );
			br = new FileReader( f );
			_LOG.fine( "Lecture de " + name + " ." );
			return parseFile(br);
		} catch ( FileNotFoundException fnf ) {
			_LOG.log( Level.WARNING, "Le fichier " + name + " est introuvable." , fnf );
			return false;
		} finally {
			if ( br != null ) {
				try { br.close(); } catch( Exception e ) {
					_LOG.log( Level.FINE, "Exception during close stream", e );
				}
			}
		}
	}

	//______________________________________________________________________________
	/**
	 * Load a stream containing a bool function definition.
	 */
	@Override
	public boolean loadStream( Reader in )
	{
		// The caller's reader is closed even after a successful parse, so a stream cannot be
		// reused after this call.
		try {
			return parseFile(in);
		} finally {
			try {
				in.close();
				_LOG.finest("Close EquBoolStdStore::loadStream(...)");
			} catch ( Exception e ) {
				_LOG.log( Level.INFO, "Exception during close stream", e );
			}
		}
	}

	//______________________________________________________________________________
	// parseFile
	//______________________________________________________________________________
	public boolean parseFile(Reader br)
	{
		// Passes every read through to the wrapped reader and appends the characters actually read
		// to _sb; a result of 0 or -1 appends nothing.
		class CopyReader extends Reader
		{
			StringBuffer _sb = new StringBuffer(1024);
			Reader _delegate = null;

			CopyReader(Reader delegate) {
				super();
				_delegate = delegate;
			}
			@Override
			public void close() throws IOException
			{
				_delegate.close();
			}

			@Override
			public int read(char[] cbuf, int off, int len) throws IOException
			{
				final int result = _delegate.read(cbuf, off, len);
				if ( result > 0 ) _sb.append(cbuf, off, result);
				return result;
			}
		}

		CopyReader copy = null;
		EquBoolStdParser parse= null;

		parse = new EquBoolStdParser( br, this );
		try {
			parse.yyparse();
			// Syntax errors leave whatever the parser already built in the store; only an
			// exception clears it.
			if ( _syntaxError.size()>0 ) {
				return false;
			}
			return true;
		} catch ( Exception e) {
			_LOG.log( Level.WARNING,"Line "+parse.getCurrentLine()+" : Internal lexer error ["+e.getMessage()+"]", e);
			// An exception from the lexer or parser wipes all partial nodes, variables and
			// parameters, so a failed load leaves an empty store.
			clearAll();
			return false;
		}
	}

	//______________________________________________________________________________
	// Methods useable during YYParser's action
	//------------------------------------------------------------------------------
	EquBoolStdNode createUniqueVariable( String name )
	{
		// Returns the existing node when the name is already known, so repeated references to one
		// name share a single VAR node; a new node gets the next id, e.g. 0 for the first
		// variable. If an exception occurs the result can be null.
		EquBoolStdNode node = null;
		try{
			node = _variables.get( name );
			if ( node == null ) {
				node = new EquBoolStdNode( EquBoolNode.Type.VAR, name );
				_nodes.put( _nextNode++, node );
				_variables.put( name, node );
			}
		}catch( Exception e ) {
			_LOG.log( Level.WARNING, "Error creating variable " + name, e );
		}
		return node;
	}


	//______________________________________________________________________________
	void setLawToVariables( Collection< String > variables,	String law )
	{
		// Only variables already created get the law; unknown names are logged and skipped, so the
		// variables must be created before this call.
		for ( String id : variables ) {
			EquBoolStdNode node = _variables.get( id );
			if ( node == null ) {
				_LOG.info( "Variable ["+id+"] unknow");
				continue;
			}
			node.addAttribute( "#Law", law );
		}
	}

	//______________________________________________________________________________
	void setAttributesToVariable(
		Collection< String > variables,
		String name,
		String value
	) {
		for ( String id : variables ) {
			EquBoolStdNode node = _variables.get( id );
			if ( node == null ) {
				_LOG.info( "Variable ["+id+"] unknow");
				continue;
			}
			node.addAttribute( name, value );
		}
	}

	//______________________________________________________________________________
	void setParameter( String parameter, String value )
	{
		// A repeated parameter name overwrites the earlier value but keeps its first insertion
		// position in the LinkedHashMap.
		_parameters.put( parameter, value );
	}

	@Override
	public Map<String, String> getParameters()
	{
		// The view is read-only yet live, so later setParameter calls show through it.
		return Collections.unmodifiableMap(_parameters);
	}

	//------------------------------------------------------------------------------
	// Build the Node class
	//------------------------------------------------------------------------------

	// Terminal symbols
	EquBoolStdNode 	createTrue()  { return EquBoolStdNode.__TRUE; }
	/**
	 * The constants are shared instances and are not put into _nodes, so they receive no id and
	 * are not counted in the node statistics.
	 */
	EquBoolStdNode 	createFalse() { return EquBoolStdNode.__FALSE; }

	EquBoolStdNode 	createAnd( List<EquBoolStdNode> children ) {
		final EquBoolStdNode node = new EquBoolStdNode( EquBoolNode.Type.AND, "&" );
		return assignAndPut( children, node );
	}
	EquBoolStdNode 	createOr( List<EquBoolStdNode> children ) {
		final EquBoolStdNode node = new EquBoolStdNode( EquBoolNode.Type.OR, "|");
		return assignAndPut( children, node );
	}
	EquBoolStdNode 	createImply( List<EquBoolStdNode> children ) {
		final EquBoolStdNode node = new EquBoolStdNode( EquBoolNode.Type.IMPLY, "=>" );
		return assignAndPut( children, node );
	}
	EquBoolStdNode 	createImplied( List<EquBoolStdNode> children ) {
		final EquBoolStdNode node = new EquBoolStdNode( EquBoolNode.Type.IMPLIED, "<=" );
		return assignAndPut( children, node );
	}
	EquBoolStdNode 	createXor( List<EquBoolStdNode> children ) {
		final EquBoolStdNode node = new EquBoolStdNode( EquBoolNode.Type.XOR, "#" );
		return assignAndPut( children, node );
	}
	EquBoolStdNode 	createIte( List<EquBoolStdNode> children ) {
		final EquBoolStdNode node = new EquBoolStdNode( EquBoolNode.Type.ITE, "?" );
		return assignAndPut( children, node );
	}
	EquBoolStdNode 	createIff( List<EquBoolStdNode> children )
	{
		final EquBoolStdNode node = new EquBoolStdNode( EquBoolNode.Type.IFF, "=" );
		return assignAndPut( children, node );
	}
	/**
	 * k is stored as a string attribute, e.g. k=2 gives "#AtLeast"="2".
	 */
	EquBoolStdNode 	createAtLeast(List<EquBoolStdNode> children, int k ) {
		final EquBoolStdNode node = new EquBoolStdNode( EquBoolNode.Type.KOfN, "@" );
		node.addAttribute( "#AtLeast", Integer.toString(k) );
		return assignAndPut( children, node );
	}
	/**
	 * Both bounds are stored as strings, e.g. k=1 and j=3 give "#AtLeast"="1" and "#AtMost"="3".
	 */
	EquBoolStdNode 	createCardinality(List<EquBoolStdNode> children, int k, int j) {
		final EquBoolStdNode node = new EquBoolStdNode( EquBoolNode.Type.CARD, "#" );
		node.addAttribute( "#AtLeast", Integer.toString(k) );
		node.addAttribute( "#AtMost", Integer.toString(j) );
		return assignAndPut( children, node );
	}

	// Quantifier
	EquBoolStdNode 	createExists( List<EquBoolStdNode> children ) {
		final EquBoolStdNode node = new EquBoolStdNode( EquBoolNode.Type.EXISTS, "exists" );
		return assignAndPut( children, node );
	}
	EquBoolStdNode 	createForAll( List<EquBoolStdNode> children ) {
		final EquBoolStdNode node = new EquBoolStdNode( EquBoolNode.Type.FORALL, "forall" );
		return assignAndPut( children, node );
	}
	EquBoolStdNode 	createCofactor( List<EquBoolStdNode> children ) {
		final EquBoolStdNode node = new EquBoolStdNode( EquBoolNode.Type.COF, "cofactor" );
		return assignAndPut( children, node );
	}

	// unary operator
	EquBoolStdNode 	createMinus( List<EquBoolStdNode> children ) {
		final EquBoolStdNode node = new EquBoolStdNode( EquBoolNode.Type.NOT, "-" );
		return assignAndPut( children, node );
	}


	// Assignments
	void assignDefinition( EquBoolStdNode parent, EquBoolStdNode child ) {
		// A VAR node keeps only its latest definition: the old children are detached in both
		// directions before the new one is linked, so a second assignment to a variable replaces
		// the first. Operator nodes skip this and accumulate children in the order given.
		if ( parent.getType() == EquBoolNode.Type.VAR ) {
			if ( ! parent.getChildren().isEmpty() ) {
				final List< EquBoolStdNode > children = parent.getChildren();
				while ( ! children.isEmpty() ) {
					final EquBoolStdNode oldchild = children.get(0);
					oldchild.getParents().remove(parent);
					children.remove(oldchild);
				}
			}
		}
		parent.addChild(child);
		child.addParent(parent);
	}


	//------------------------------------------------------------------------------
	private EquBoolStdNode assignAndPut(
		List< EquBoolStdNode > children, EquBoolStdNode node )
	{
		// Children are linked before the node gets its id, so an operator's id is always higher
		// than the ids of nodes created before it, e.g. A(0) and B(1) give the AND over them id 2.
		for ( final EquBoolStdNode child : children )
			assignDefinition( node, child );
		_nodes.put( _nextNode++, node );
		return node;
	}


	//______________________________________________________________________________
	public void printNodes( Writer out ) throws IOException
	{
		// Reprint Parameter
		Map< String, String > parameters = new TreeMap< String, String >( _parameters );
		for ( Map.Entry< String, String > param : parameters.entrySet() ) {
			out.write("parameter set "); out.write(param.getKey()); out.write(" "); out.write(param.getValue()); out.write(";\n");
		}

		// Reprint all definitions, sorted by name
		Map< String, EquBoolStdNode > variables = new TreeMap< String, EquBoolStdNode >( _variables );
		// The TreeMap copy sorts variables by name for output; the store's own insertion order is
		// not changed.
		for ( EquBoolStdNode node : variables.values() ) {
			if ( node.isRoot() ) {
				out.write("/* root : "); out.write(node.getName()); out.write(" */\n");
			}
			if ( node.isLeaf() ) node.printLeaf(out,false);
			else {
				out.write(node.getName()); out.write(" := ");
				// A non-leaf variable is printed through its first child, which assignDefinition
				// keeps as the single definition of a VAR node.
				final EquBoolStdNode def = (EquBoolStdNode) node.getChildren().get(0);
				def.printNode(out);
				out.write(";\n");
			}
		}
	}

	//______________________________________________________________________________
	public void printStatistics( Writer out ) throws IOException
	{
		int nbrRoots  = 0;
		int nbrLeaves = 0;
		int nbrGates  = 0;
		for ( EquBoolStdNode node : _variables.values() ) {
			// The root test comes first, so a variable that is both root and leaf is counted only
			// as a root.
			if ( node.isRoot() ) nbrRoots++;
			else if ( node.isLeaf() ) nbrLeaves++; else nbrGates++;
		}
		out.write("/* Statistics\n");
		out.write("\tNodes : ");
			out.write(Integer.toString(_nodes.size())); out.write("\n");
		out.write("\tVariables : ");
			out.write(Integer.toString(_variables.size())); out.write("\n");
		out.write("\t\tRoots : ");
			out.write(Integer.toString(nbrRoots)); out.write("\n");
		out.write("\t\tLeaves : ");
			out.write(Integer.toString(nbrLeaves)); out.write("\n");
		out.write("\t\tGates : ");
			out.write(Integer.toString(nbrGates)); out.write("\n");
		out.write(" */\n");
	}

	//______________________________________________________________________________
	public void saveFile( String filename )
	{
		try {
			BufferedWriter bw = new BufferedWriter (new FileWriter( filename ));
			bw.write( filename );
			bw.flush();
			bw.close();
		} catch (IOException e) {}
	}

	//______________________________________________________________________________
	@Override
	public List< EquBoolStdNode > getVariables()
	{
		// A fresh list in first-creation order; changing it does not affect the store.
		return new ArrayList< EquBoolStdNode >( _variables.values() );
	}

	//______________________________________________________________________________
	Set< String > getAllNames()
	{
		// This is the live key set, so it reflects variables created after the call.
		return _variables.keySet();
	}

	//______________________________________________________________________________
	@Override
	public List< String > getSyntaxError()
	{
		// The internal list itself is returned, so callers see and could change the stored errors.
		return _syntaxError;
	}

	//______________________________________________________________________________
	void addSyntaxError( String error )
	{
		_syntaxError.add( error );
	}

	//______________________________________________________________________________
	/**
	 * Verify if the data base is correct
	 * - No loop
	 * - Only one root
	 */
	@Override
	public boolean verify()
	{
		StringBuilder buffer = new StringBuilder();
		// All flags must start at 0 before the search, because verifyDag_rec reads leftover values
		// as visited or visiting.
		for ( EquBoolNode node : _nodes.values() )
			node.setFlag( 0 );
		int nbrRoot = 0;
		for ( EquBoolNode var : getVariables() ) {
			if ( var.isRoot() ) {
				// Names are listed for the first 11 roots only: counts 0 to 10 append names, count
				// 11 appends ", ...", and later roots are counted but not named.
				if ( nbrRoot <= 11 ) {
					if ( nbrRoot == 11 ) {
						buffer.append(", ...");
					} else {
						if ( nbrRoot > 0 ) buffer.append(", ");
						buffer.append( var.getName() );
					}
				}
				nbrRoot++;
			}
			// Flags persist across iterations, so a subgraph fully checked from one variable is
			// not searched again from the next.
			if ( ! verifyDag_rec(var) ) {
				_LOG.warning( "Looped equation  (Begin:"+ var.getName() + ")");
				return false;
			}
		}
		for ( EquBoolNode node : _nodes.values() )
			node.setFlag(0);
		if ( nbrRoot == 0 ) _LOG.warning("No root (!?!)");
		if ( nbrRoot > 1  ) _LOG.warning("Too many roots ("+nbrRoot+"): "+buffer.toString());
		return nbrRoot==1;
	}

	//______________________________________________________________________________
	/*
	 * The DAG is clean (i.e. without loop) if with a depth search algorithm
	 * without visit the same vertex two times on the current path.
	 * Always set the flag.
	 * 0 = not visited
	 * 1 = visited, ok the vertex is connected with the equations
	 * 2 = visiting, if traversal terminate with flag=2 => loop
	 */
	private boolean verifyDag_rec( EquBoolNode var )
	{
		// Example: with A := B & C and B := A, A is set to 2, the AND node and then B are set to
		// 2, and B's child A is found at 2, so false propagates up.
		if ( var.getFlag() == 1 ) return true;	 // Do not re-traverse the good vertex
		if ( var.getFlag() == 2 ) return false;  // Re-traverse a visiting vertex => done, it's a loop
		var.setFlag(2);
		for ( EquBoolNode child : var.getChildren() )
			if ( ! verifyDag_rec( child ) ) return false;
		// The node is marked 1 only after all its descendants passed, so a later path that reaches
		// it returns at once.
		var.setFlag(1);
		return true;
	}

	//------------------------------------------------------------------------------
	public static void main(String[] args)
	{
		// Each argument gets its own fresh store, and an exception on one file is printed without
		// stopping the files that follow.
		for ( int i=0; i<args.length; i++ ) {
			System.out.println("Load file : "+args[i]);
			try {
				EquBoolStdStore store = new EquBoolStdStore();
				store.loadStream( new FileReader(args[i]) );
				StringWriter out = new StringWriter(512);
				store.printStatistics( out );
				store.printNodes(out);
				System.out.println( out.toString() );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
