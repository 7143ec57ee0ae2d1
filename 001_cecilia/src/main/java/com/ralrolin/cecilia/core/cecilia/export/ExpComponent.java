/*
 * Base node of an export tree: each component holds only its parent container and reaches the book
 * and the current section level through it. Subclasses override writeDocbook and writeScribe. The
 * helpers here write key/value lines and format numbers and dates with the book's formats, so they
 * need the component attached under a book.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExpComponent {
  private ExpContainer _parent;

  public void setContainer(final ExpContainer parent) {
    _parent = parent;
  }

  /**
   * Null until the component is added to a container.
   */
  public ExpBook getBook() {
    if (_parent != null) {
      return _parent.getBook();
    }
    return null;
  }

  /**
   * -1 when the component is not attached.
   */
  protected int getCurrentLevelSection() {
    if (_parent != null) {
      return _parent.getCurrentLevelSection();
    }
    return -1;
  }

  private final static Logger _LOG = Logger.getLogger(ExpComponent.class.getPackage().getName());

  protected void logMsg(final Level lvl, final String msg) {
    _LOG.log(lvl, msg);
    _LOG.finest("during export '" + getBook().getTitle());
  }

  protected String convertString(final String txt) {
    if (txt == null) {
      return "";
    }
    return txt;
  }

  /**
   * Short date style of the default locale; one instance is shared by all components.
   */
  static final SimpleDateFormat __exportDateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.SHORT);

  public String getCurrentDateAsDDMMYYYY() {
    return __exportDateFormat.format(new Date());
  }

  public void writeDocbook(final DBKOutput output) throws IOException {
  }
  protected void writeDBKText(final DBKOutput output, final String text) throws IOException {
    // Boolean.getBoolean is true only when the system property equals "true", ignoring case;
    // otherwise each text becomes its own simpara.
    if (Boolean.getBoolean("cecilia.exp.docbook.use.sbr")) {
      output.write("<emphasis>", false);
      output.write(text, true);
      output.write("</emphasis>", false);
    }
    else {
      output.write("<simpara>", false);
      output.write(text, true);
      output.write("</simpara>\n", false);
    }
  }
  /**
   * Key and value are joined by " : ". With the sbr property set, the line ends in an sbr break
   * instead of closing a simpara.
   */
  protected void writeDBKSimpleParamKey(final DBKOutput output, final String key, final String value) throws IOException {
    if (Boolean.getBoolean("cecilia.exp.docbook.use.sbr")) {
      output.write("<emphasis>", false);
      output.write(key, true);
      output.write("</emphasis> : ", false);
      output.write(value, true);
      output.write("<sbr/>\n", false);
    }
    else {
      output.write("<simpara>", false);
      output.write(key, true);
      output.write(" : ", false);
      output.write(value, true);
      output.write("</simpara>\n", false);
    }
  }

  public void writeScribe(final SrbInputStream scribe) throws IOException {
  }

  protected void writeSRBSimpleParamKey(final SrbInputStream scribe, final String key, final String value) throws IOException {
    scribe.concat(key + "@:@" + "<HP2>" + value);
    scribe.concat("<EHP2>\n");
    scribe.concat(".br \n");
  }

  /**
   * Newlines become the format string, except a newline in last position, which is dropped; e.g.
   * "a\nb\n" yields "a", format, "b".
   */
  protected void exportScribeComment(final  SrbInputStream out, final String comment, final String format) {
    char[] text = comment.toCharArray();
    for (int i = 0; i < comment.length(); i++) {
      if (text[i] != '\n') {
        out.concat("" + text[i]);
      }
      else if (i != comment.length()-1) {
        out.concat(format);
      }
    }
  }

  /**
   * NaN prints as "-"; other values use the book's double format.
   */
  protected String dtos(final double value) {
    if (Double.isNaN(value)) {
      return "-";
    }
    return getBook().getDoubleFormat().format(value);
  }

  protected String dateToString(final Date value) {
    if (value == null) {
      return "-";
    }
    return getBook().getDateFormat().format(value);
  }
}
