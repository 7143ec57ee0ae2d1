package com.ralrolin.cecilia.plugin.general.treatment;

import com.ralrolin.cecilia.core.plugin.DefaultIOParameters;
import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;

import java.io.IOException;
import java.io.Writer;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Desktop documents creation.
 * Opens, printing, and associates with internet web pages.
 */
public class DesktopParameters {
  /** Default operation open.*/
  public static final int OPEN = 1;

  /** Printing.*/
  public static final int PRINT = 2;

  /** Associates web pages.*/
  public static final int WEB = 3;

  /** Send email.*/
  public static final int MAIL = 4;

  /** Default operation (open).*/
  int _type = OPEN;
  /** Argument.*/
  String _arg;

  /** return KEY type.
   * @return the type
   */
  public int getType() {
    return _type;
  }

  /** return KEY argument.
   * @return the argument
   */
  public String getArgument() {
    return _arg;
  }

  /** To convert the internal parameters.
   * @return the string to be put in the html action
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer(128);
    switch (_type) {
      case OPEN:
        // Only the type label changes; an unknown type adds no label and gives just " : arg".
        sb.append(ResTreatment.getString("DESKTOP_LBL_OPEN"));
        break;
      case PRINT:
        sb.append(ResTreatment.getString("DESKTOP_LBL_PRINT"));
        break;
      case WEB:
        sb.append(ResTreatment.getString("DESKTOP_LBL_WEB"));
        break;
      case MAIL:
        sb.append(ResTreatment.getString("DESKTOP_LBL_MAIL"));
        break;
      default:
        // rien a faire
        break;
    }
    // A null argument is written as the text "null".
    sb.append(" : ").append(_arg).append("\n");
    return sb.toString();
  }

  /** Constructor.
   */
  public DesktopParameters() {
    _type = OPEN;
    // The default argument is the %{file} placeholder, which is later replaced by the document
    // path.
    _arg = "%{file}";
  }

  /** constructor.
   * @param type Parameter type
   * @param arg Parameter
   */
  public DesktopParameters(int type, String arg) {
    _type = type;
    _arg = arg;
  }

  /** Copy of an existing parameter set.
   * @param src Original set to copy
   */
  public DesktopParameters(DesktopParameters src) {
    _type = src._type;
    // Strings are immutable, so sharing _arg with the source is enough for an independent copy.
    _arg = src._arg;
  }

  /** Change the parameters description.
   * @param launcher The current services.
   * @return <code>true</code> OK was pressed.
   */
  public boolean change(PluginManager launcher) {
    String messag;
    switch (_type) {
      case PRINT:
        messag = ResTreatment.getString("DESKTOP_INPUT_PRINT");
        break;
      case WEB:
        messag = ResTreatment.getString("DESKTOP_INPUT_WEB");
        break;
      case MAIL:
        messag = ResTreatment.getString("DESKTOP_INPUT_MAIL");
        break;
      // Any type other than PRINT, WEB or MAIL, including an unknown one, uses the open prompt.
      default:
        messag = ResTreatment.getString("DESKTOP_INPUT_OPEN");
        break;
    }
    String result = JOptionPane.showInputDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()), messag, _arg);
    // Cancel returns null and leaves _arg unchanged; an empty entry is accepted and saved.
    if (result != null) {
      _arg = result;
      return true;
    }
    return false;
  }

  /** default key.*/
  public static final String KEY_DEFAULT = "desktop-argument";

  /** Reading of the calculator parameters.
   */
  protected static IOParameters _instance = new IOParameters() {

    /** Reading of the parameters document.
     * Note do not used to read during treatments as it's not compatibles
     * @param node Document to read.
     * @param launcher The parent services.
     */
    @Override
    public Object readXML(Node node, PluginManager launcher) {
      if (node.getNodeType() != Node.ELEMENT_NODE) {
        return null;
      }
      Element root = (Element) node;
      // Only a desktop-argument element is read; other nodes return null so other readers can try
      // them.
      if (!root.getNodeName().equals(KEY_DEFAULT)) {
        return null;
      }
      String txt = root.getTextContent();
      // The action attribute written by writeXML gives the type; a missing or unreadable one gives
      // OPEN.
      int type = OPEN;
      String action = root.getAttribute("action");
      if (action.length() > 0) {
        try {
          type = Integer.parseInt(action.trim());
        } catch (NumberFormatException e) {
          type = OPEN;
        }
      }
      return new DesktopParameters(type, DefaultIOParameters.fromXML(txt));
    }

    /** Write the parameter into the output stream.
     * @param out Output stream.
     * @param parameters Parameters to save
     * @param launcher The parent services.
     * @throws IOException Writing error
     */
    @Override
    public void writeXML(Writer out, Object parameters, PluginManager launcher) throws IOException {
      DesktopParameters param = (DesktopParameters) parameters;
      out.write("<");
      out.write(KEY_DEFAULT);
      out.write(" action='");
      // The type is written as its number, for example PRINT as action='2'.
      out.write(Integer.toString(param.getType()));
      out.write("'>");
      // The argument is encoded by DefaultIOParameters.toXML and decoded by fromXML in readXML, so
      // both sides must stay paired. The '&' of toXML's escapes is escaped again, so the XML parser
      // leaves them for fromXML.
      out.write(DefaultIOParameters.toXML(param.getArgument()).replace("&", "&amp;"));
      out.write("</");
      out.write(KEY_DEFAULT);
      out.write(">");
    }
  };

  /** Export method .
   * (to put in ResourceTable.setIOParameter(,getIOParameters))
   * @return the entry point of the calculator
   */
  public static IOParameters getIOParameters() {
    return _instance;
  }
}
