package com.ralrolin.cecilia.lib.mbsa.translator.parser;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;
import com.ralrolin.cecilia.lib.ban.UnitValued;
import com.ralrolin.cecilia.lib.mbsa.EventReader;
import com.ralrolin.cecilia.lib.mbsa.ModelReader;
import com.ralrolin.cecilia.lib.mbsa.NodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Unit <code>altrmodel</code>: reads an AltaRica model with {@link OcasReader} and gives it as a
 * {@link ModelReader} of one node (the flat model used by the generations: the node named by
 * the attribute main, else all the nodes of the file together).
 * <pre>
 * &lt;altrmodel srcfile="model.alt" [main="System"] id="altr-fmodel"/&gt;
 * </pre>
 */
public class UnitModelReader extends Unit implements ModelReader, UnitValued {

	private String _srcFile;
	private String _main;
	private String _failOnError;
	private NodeReader _node;

	public void setSrcfile(String value) {
		_srcFile = value;
	}

	public void setMain(String value) {
		_main = value;
	}

	/** Attribute failonerror: true to end the script when the model text has errors. */
	public void setFailonerror(String value) {
		_failOnError = value;
	}

	@Override
	public void startValid() {
		// srcfile is required; main and failonerror may be absent.
		if (_srcFile == null) throw new BanProcessException("No attribute 'srcfile' in " + getName());
	}

	@Override
	public void execute() {
		File file = resolveFile(expanse(_srcFile));
		OcasReader reader;
		// With ISO-8859-1 each byte gives one character, so any file reads without a decoding
		// error.
		try (Reader in = new InputStreamReader(new FileInputStream(file), "ISO-8859-1")) {
			reader = new OcasReader(in);
			if (!reader.run()) {
				for (String err : reader.getErrors()) log(err, 1);
				// Without failonerror true, errors are only logged and the nodes found are still
				// used.
				if (_failOnError != null && castBool(expanse(_failOnError), "failonerror")) {
					throw new BanProcessException(getName() + " : " + file.getName() + " : "
							+ String.join(" ; ", reader.getErrors()));
				}
			}
		} catch (IOException e) {
			throw new BanProcessException(getName() + " : can not read " + file + " : " + e.getMessage(), e);
		}
		String main = (_main == null) ? null : expanse(_main);
		// An empty main, or one with a "${" left unexpanded, counts as absent.
		if (main != null && (main.length() == 0 || main.contains("${"))) main = null;
		_node = null;
		List<NodeReader> all = new ArrayList<NodeReader>();
		for (int i = 0; i < reader.getNodeCount(); i++) {
			NodeReader node = reader.getNode(i);
			all.add(node);
			// With several nodes of that name, the last one wins.
			if (main != null && main.equals(node.getName())) _node = node;
		}
		// The merged node is named by main when no node matched it, else by the file.
		if (_node == null) _node = new Merged((main == null) ? file.getName() : main, all);
	}

	@Override
	public int getNodeCount() {
		// 0 before execute().
		return (_node == null) ? 0 : 1;
	}

	@Override
	public NodeReader getNode(int idx) {
		if (_node == null || idx != 0) throw new IndexOutOfBoundsException("Node " + idx);
		return _node;
	}

	@Override
	public Object getResult() {
		return this;
	}

	@Override
	public void freeResult() {
		// the model stays
	}

	/** All the nodes of a file as one node. */
	static class Merged implements NodeReader {
		final String _name;
		final List<EventReader> _events = new ArrayList<EventReader>();

		/**
		 * Events in file order, node after node; the same name in two nodes gives two events.
		 */
		Merged(String name, List<NodeReader> nodes) {
			_name = name;
			for (NodeReader node : nodes) {
				for (int i = 0; i < node.getEventCount(); i++) _events.add(node.getEvent(i));
			}
		}

		@Override
		public String getName() {
			return _name;
		}

		@Override
		public int getEventCount() {
			return _events.size();
		}

		@Override
		public EventReader getEvent(int idx) {
			return _events.get(idx);
		}
	}
}
