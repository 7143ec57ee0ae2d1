/*
 * Holds the result of parsing text boolean equations: named nodes, global parameters and syntax
 * errors. parseFile runs EquBoolBigParser with this store as its target, and the parser fills the
 * store through createUniqueVariable, the attribute and parameter setters and addSyntaxError.
 * After a parse without errors, separateNodes rejects cyclic definitions and classifies each node
 * as a leaf, gate or root. The loaded data can then be written back as text, summarised as
 * statistics, or checked by verify for a single top event.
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
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EquBoolBigStore implements EquBoolStore
{

    private static Logger _LOG = Logger.getLogger(EquBoolBigStore.class.getPackage().getName());
    /**
     * Nodes keyed by name in insertion order; a name maps to one node however often it appears in
     * the input.
     */
    private Map<String, EquBoolBigNode> _variables = new LinkedHashMap<String, EquBoolBigNode>();
    private Map<String, String> _parameters = new LinkedHashMap<String, String>();
    private List<String> _syntaxError = new ArrayList<String>();

    private static final boolean __COPY_READER = false;

    public void clearAll()
    {
        _variables.clear();
        _parameters.clear();
        _syntaxError.clear();
    }

    /**
     * Returns the parse result, or false if the file cannot be opened; the reader is closed in
     * every case.
     */
    public boolean loadFile(String name)
    {
        Reader br = null;
        try
        {
            File f = new File(name);
            br = new FileReader(f);
            _LOG.fine("Lecture de " + name + " .");
            return parseFile(br);
        }
        catch (FileNotFoundException fnf)
        {
            _LOG.log(Level.WARNING, "Le fichier " + name + " est introuvable.", fnf);
            return false;
        }
        finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (Exception e)
                {
                    _LOG.log(Level.FINE, "Exception during close stream", e);
                }
            }
        }
    }

    /**
     * Closes the given reader after parsing, even though the caller opened it.
     */
    @Override
    public boolean loadStream(Reader in)
    {
        try
        {
            return parseFile(in);
        }
        finally
        {
            try
            {

                in.close();
                _LOG.finest("Close EquBoolBigStore::loadStream(...)");

            }
            catch (Exception e)
            {
                _LOG.log(Level.INFO, "Exception during close stream", e);
            }
        }
    }

    public boolean parseFile(Reader br)
    {
        class CopyReader extends Reader
        {
            StringBuffer _sb = new StringBuffer(1024);
            Reader _delegate = null;

            CopyReader(Reader r)
            {
                _delegate = r;
            }

            @Override
            public void close() throws IOException
            {
                _delegate.close();
            }

            @Override
            public int read(char[] cbuf, int off, int len) throws IOException
            {
                int n;

                n = _delegate.read(cbuf, off, len);

                if (n > 0)
                    _sb.append(cbuf, off, n);

                return n;
            }

        }
        ;
        CopyReader copy = null;
        EquBoolBigParser parse = null;

        // The parser calls back into this store while it reads, so nodes and errors accumulate
        // here.
        parse = new EquBoolBigParser(br, this);

        try
        {
            parse.yyparse(); // Lancement du parsing !!!
            // The error list is only emptied by clearAll, so errors left from an earlier load also
            // make this return false.
            if (_syntaxError.size() > 0)
            {
                return false; // Erreur de syntaxe.
            }
            if (separateNodes())
                return true;
            else
                return false;

        }
        catch (Exception e)
        {
            _LOG.log(Level.WARNING, "Line " + parse.getCurrentLine() + " : Internal lexer error [" + e.getMessage()
                    + "]", e);
            // Any exception during parsing discards everything loaded so far.
            clearAll();
            return false;
        }
    }

    /**
     * Clears the flags, runs a depth-first search from every node, then reuses the flags and
     * assigns roles. A node with no dependencies is a leaf, a node referenced by another is a
     * gate, and any other node is a root. For X = A & B plus Y = X | C, A, B and C are leaves, X
     * is a gate and Y is a root.
     */
    private boolean separateNodes()
    {
        for (EquBoolBigNode node : _variables.values())
            node.setFlag(0);

        for (EquBoolBigNode node : _variables.values())
        {
            if (!separateNodes_rec(node))
                return false;
        }

        for (EquBoolBigNode node : _variables.values())
        {
            node.setFlag(0);
            if (node.getDepends() == null)
            {
                node.setLeaf();
            }
            else if (node.isRight())
            {
                node.setGate();
            }
            else
            {
                node.setRoot();
            }
        }
        return true;
    }

    private boolean separateNodes_rec(EquBoolBigNode node)
    {
        // Flag 1 means the node's subtree was already checked, while flag 2 means it is still on
        // the current search path, so reaching it again reveals a cycle.
        if (node.getFlag() == 1)
            return true;

        if (node.getFlag() == 2)
        {
            String msg = "Loop equations: " + node.getName();
            _LOG.severe(msg);
            this.addSyntaxError(msg);
            return false;
        }

        node.setFlag(2);

        if (node.getDepends() != null)
        {
            for (EquBoolBigNode child : node.getDepends())
            {
                // Marks every dependency as referenced before recursing, even if it was already
                // fully checked.
                child.setRight();

                if (!separateNodes_rec(child))
                {
                    return false;
                }
            }
        }
        node.setFlag(1);
        return true;
    }

    /**
     * Returns the existing node for a known name; a new node is created and stored only the first
     * time, and null is returned only if creation throws.
     */
    public EquBoolBigNode createUniqueVariable(String name)
    {
        EquBoolBigNode node = null;
        try
        {
            node = _variables.get(name);
            if (node == null)
            {
                node = new EquBoolBigNode(name);
                _variables.put(name, node);
            }
        }
        catch (Exception e)
        {
            _LOG.log(Level.WARNING, "Error creating variable " + name, e);
        }
        return node;
    }

    /**
     * Stores the law under the "#Law" attribute; names that do not match a node are logged and
     * skipped.
     */
    void setLawToVariables(Collection<String> variables, String law)
    {
        EquBoolBigNode node;

        for (String id : variables)
        {
            node = _variables.get(id);
            if (node == null)
            {
                _LOG.info("Variable [" + id + "] unknow");
                continue;
            }
            node.addAttribute("#Law", law);
        }
    }

    void setAttributesToVariable(Collection<String> variables, String name, String value)
    {
        EquBoolBigNode node;

        for (Iterator<String> it = variables.iterator(); it.hasNext();)
        {
            String id = it.next();
            node = _variables.get(id);
            if (node == null)
            {
                _LOG.info("Variable [" + id + "] unknow");
                continue;
            }
            node.addAttribute(name, value);
        }
    }

    void setParameter(String parameter, String value)
    {
        _parameters.put(parameter, value);
    }

    @Override
    public Map<String, String> getParameters()
    {
        // Callers get a read-only view that still reflects later parameter changes.
        return Collections.unmodifiableMap(_parameters);
    }

    /**
     * Writes the parameters sorted by name as "parameter set name value;" lines, then visits the
     * nodes sorted by name: each root appears only as a comment and each leaf is printed through
     * printLeaf, while gates produce no output here.
     */
    public void printNodes(Writer out) throws IOException
    {

        for (Map.Entry<String, String> param : new TreeMap<String, String>(_parameters).entrySet())
        {
            out.write("parameter set ");
            out.write(param.getKey());
            out.write(" ");
            out.write(param.getValue());
            out.write(";\n");
        }

        Map<String, EquBoolBigNode> variables = new TreeMap<String, EquBoolBigNode>(_variables);

        for (EquBoolBigNode node : variables.values())
        {

            if (node.isRoot())
            {
                out.write("/* root : ");
                out.write(node.getName());
                out.write(" */\n");
            }

            if (node.isLeaf())
            {
                node.printLeaf(out, true);
            }
        }
    }

    /**
     * A node counts as a root first, otherwise as a leaf, otherwise as a gate, so each node is
     * counted exactly once.
     */
    public void printStatistics(Writer out) throws IOException
    {
        int nbrRoots = 0;
        int nbrLeaves = 0;
        int nbrGates = 0;
        for (EquBoolBigNode node : _variables.values())
        {
            if (node.isRoot())
            {
                nbrRoots++;
            }
            else if (node.isLeaf())
            {
                nbrLeaves++;
            }
            else
            {
                nbrGates++;
            }
        }
        out.write("/* Statistics\n");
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
	 * Writes the printNodes output to the file; write errors are only logged.
	 */
	public void saveFile(String filename){
		try{
		    BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
			printNodes(bw);
			bw.flush();
			bw.close();
		}
		catch(IOException e){
			_LOG.log(Level.WARNING, "Error writing file " + filename, e);
		}
	}	

    /**
     * Gates are skipped, so the result holds roots and leaves in insertion order.
     */
    @Override
    public List<EquBoolBigNode> getVariables()
    {
        List<EquBoolBigNode> result = new ArrayList<EquBoolBigNode>();
        for (EquBoolBigNode node : _variables.values())
        {

            if (node.isGate())
            {
                continue;
            }
            result.add(node);
        }
        return result;
    }

    /**
     * Retourne l'ensemble des noms de variable connus.
     */
    Set<String> getAllNames()
    {
        // Returns the live key view of the node map.
        return _variables.keySet();
    }

    @Override
    public List<String> getSyntaxError()
    {
        return _syntaxError;
    }

    public void addSyntaxError(String error)
    {
        _syntaxError.add(error);
    }

    /**
     * Counts the root nodes: it returns an "empty" message when there are none and a multi-top
     * message with the count when there are several, e.g. 3 roots give MULTITOP with 3. It returns
     * null when there is exactly one root.
     */
    @Override
    public String verify()
    {
        int nbrRoot = 0;
        StringBuilder buffer = new StringBuilder();

        for (EquBoolNode node : this.getVariables())
        {
            if (node.isRoot())
            {
                if (nbrRoot <= 11)
                {
                    if (nbrRoot == 11)
                        buffer.append(", ...");
                    else
                    {
                        if (nbrRoot > 0)
                            buffer.append(", ");
                        buffer.append(node.getName());
                    }
                }
                nbrRoot++;
            }
        }
        if (nbrRoot == 0)
        {
            return ResMsgArbor.getString("MSG_ERR_DAG_FT_VERIFY_EMPTY");
        }
        else if (nbrRoot > 1)
        {
            return ResMsgArbor.msgFormat("MSG_ERR_DAG_FT_VERIFY_MULTITOP", nbrRoot);
        }
        else
        {
            return null;
        }
    }

}
