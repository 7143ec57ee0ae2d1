/*
 * Writes an ExecParameters as one self-closing shell-execute element whose four attributes hold
 * the shell flag, binary, arguments and working directory, and reads such an element back into a
 * new ExecParameters. Writing and reading share the key constants, so renaming one changes the
 * stored format on both sides.
 */
package com.ralrolin.cecilia.plugin.general.treatment;

import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class to read/write xml parameters.
 */
class ExecParametersIO implements IOParameters {

  /** Key.*/
  protected static final String KEY_SHELL_EXECUTE = "shell-execute";

  /** Key.*/
  protected static final String KEY_JNI = "shell";

  /** Key.*/
  protected static final String KEY_EXEC = "binary";

  /** Key.*/
  protected static final String KEY_ARGS = "arguments";

  /** Key.*/
  protected static final String KEY_DIR = "working-directory";

  /** {@inheritDoc} */
  @Override
  public void writeXML(Writer out, Object parameters, PluginManager launcher) throws IOException {
    // Any other type, null included, raises an IOException before anything is written, so no
    // partial element reaches the output.
    if (parameters instanceof ExecParameters) {
      ExecParameters shell = (ExecParameters) parameters;

      out.write("      <");
      out.write(KEY_SHELL_EXECUTE);
      out.write(" ");
      out.write(KEY_JNI);
      out.write("=\"");
      out.write(shell.isShellExec() ? "true" : "false");
      out.write("\"");
      out.write(" ");
      out.write(KEY_EXEC);
      out.write("=\"");
      // getExec gives an empty string when no binary is set, so this writes binary="" rather than
      // the text null.
      out.write(FileUtility.convertXML(shell.getExec()));
      out.write("\"");
      out.write(" ");
      out.write(KEY_ARGS);
      out.write("=\"");
      out.write(FileUtility.convertXML(shell.getArgs()));
      out.write("\"");
      out.write(" ");
      out.write(KEY_DIR);
      out.write("=\"");
      out.write(FileUtility.convertXML(shell.getDir()));
      out.write("\"");
      out.write("/>\n");

    }
    else {
      throw new IOException("Unsupported object for TranslateIOShellExec");
    }
  }

  /** {@inheritDoc} */
  @Override
  public Object readXML(Node node, PluginManager launcher) {
    // Non-element nodes and elements with another name give null rather than an exception.
    if (node.getNodeType() != Node.ELEMENT_NODE) {
      return null;
    }
    Element root = (Element) node;
    if (!root.getNodeName().equals(KEY_SHELL_EXECUTE)) {
      return null;
    }
    // Starting from the default constructor means each missing attribute keeps its default: no
    // binary, arguments "%{file}", directory "." and shell flag false.
    ExecParameters res = new ExecParameters();
    Node attr = root.getAttributes().getNamedItem(KEY_EXEC);
    if (attr != null) {
      res._exec = attr.getNodeValue();
    }
    attr = root.getAttributes().getNamedItem(KEY_ARGS);
    if (attr != null) {
      res._args = attr.getNodeValue();
    }
    attr = root.getAttributes().getNamedItem(KEY_DIR);
    if (attr != null) {
      res._dir = attr.getNodeValue();
    }
    attr = root.getAttributes().getNamedItem(KEY_JNI);
    if (attr != null) {
      // Only "true" in any letter case, such as "TRUE", sets the flag; any other value clears it.
      res._shellExec = attr.getNodeValue().equalsIgnoreCase("true");
    }
    return res;
  }
}
