package com.ralrolin.cecilia.core.plugin;

import com.ralrolin.cecilia.lib.util.logging.LogUtility;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Classe permettant de lire des paramètres dans un fichier configuration
  */
public class DefaultIOParameters implements IOParameters
{
 // Clé par default des paramètres
  public static final String KEY_DEFAULT = "params";

 // Les codes des objets possibles
  private static final String CODE_STR = "String";
  /**
   * Each code is written as Code[value]; readParam must know every code that defWriteXML writes.
   */
  private static final String CODE_BYT = "Byte";
  private static final String CODE_DBL = "Double";
  private static final String CODE_FLT = "Float";
  private static final String CODE_INT = "Integer";
  private static final String CODE_LNG = "Long";
  private static final String CODE_SHT = "Short";
  private static final String CODE_LST = "List";

 /** Lecture d'un paramètre donné.
   * Renvoi le paramètre lu
   */
  private Object readParam(String txt)
  {
   // Les indices de debut et de fin du parametre
    int beg = txt.indexOf('[');
    // Uses the last ']' so nested List values stay whole.
    int end = txt.lastIndexOf(']');
    if (beg != -1 && end != -1)
    {
     // On lit son code
      String key = txt.substring(0, beg);
      String value = txt.substring(beg+1, end);
      // Only strings are unescaped; numbers go through valueOf and throw NumberFormatException
      // when malformed.
      if (CODE_STR.equals(key))       return DefaultIOParameters.fromXML(value);
      else if (CODE_BYT.equals(key))  return Byte.valueOf(value);
      else if (CODE_DBL.equals(key))  return Double.valueOf(value);
      else if (CODE_FLT.equals(key))  return Float.valueOf(value);
      else if (CODE_INT.equals(key))  return Integer.valueOf(value);
      else if (CODE_LNG.equals(key))  return Long.valueOf(value);
      else if (CODE_SHT.equals(key))  return Short.valueOf(value);
      else if (CODE_LST.equals(key))
      {
       // Liste de réponse
        List lst = new ArrayList();
       // Si il y a un contenu
        if (value.length() > 0)
        {
         // Lecture des items successifs
          int pos = value.indexOf(':');
          // Items are split on every ':', so a list nested in a list is split wrongly; strings
          // escape ':' to stay in one piece.
          while (pos != -1)
          {
           // On extrait l'objet
            Object res = readParam(value.substring(0, pos));
           // On l'ajoute
            if (res != null)  lst.add(res);
           // On recherche le suivant
            value = value.substring(pos+1);
            pos = value.indexOf(':');
          }
         // On lit le dernier
          Object res = readParam(value);
         // On l'ajoute
          if (res != null)  lst.add(res);
        }
       // On renvoi la liste
        return lst;
      }
    }
   // Erreur...
    return null;
  }

  /**
   * Only an element named "params" is read; anything else gives null.
   */
  public Object readXML(Node node, PluginManager launcher)
  {
   // Lecture directe...
    if (node.getNodeType() != Node.ELEMENT_NODE)  return null;
    else
    {
     // Node de paramètres
      Element root = (Element) node;
      if (!root.getNodeName().equals(KEY_DEFAULT))    return null;
      else
      {
       // Lecture du contenu
        String txt = root.getTextContent();
       // Lecture
        return readParam(txt);
      }
    }
  }

  /**
   * Throws IOException for any type other than String, the six Number types and List, including
   * null.
   */
  public void writeXML(Writer out, Object parameters, PluginManager launcher) throws IOException
  {
   // Une node commune
    out.write("<"); out.write(KEY_DEFAULT); out.write(">");
   // Ecriture
    defWriteXML(out, parameters);
   // Cloture de la node
    out.write("</"); out.write(KEY_DEFAULT); out.write(">");
  }

 /** Ecriture d'un paramètre donné.
   */
  private void defWriteXML(Writer out, Object parameters) throws IOException
  {
   // En fonction du paramètre on écrit différement
    if (parameters instanceof String)
    {
      out.write(CODE_STR); out.write("[");
      // The '&' of toXML's escapes is escaped again, so the XML parser gives readParam the escapes
      // back: a ':' in a string does not split a list, and fromXML decodes the string once.
      out.write(DefaultIOParameters.toXML((String) parameters).replace("&", "&amp;"));
      out.write("]");
    }
    else if (parameters instanceof Number)
    {
      if (parameters instanceof Byte)         out.write(CODE_BYT);
      else if (parameters instanceof Double)  out.write(CODE_DBL);
      else if (parameters instanceof Float)   out.write(CODE_FLT);
      else if (parameters instanceof Integer) out.write(CODE_INT);
      else if (parameters instanceof Long)    out.write(CODE_LNG);
      else if (parameters instanceof Short)   out.write(CODE_SHT);
      else throw new IOException("Unsupported object for " +
                                 "DefaultIOParameter");
      out.write("[");
      out.write(parameters.toString());
      out.write("]");
    }
    else if (parameters instanceof List)
    {
      out.write(CODE_LST);
      out.write("[");
      // Items are separated by ':' with no trailing separator, e.g. List[Integer[1]:String[a]].
      for (Iterator i = ((List) parameters).iterator(); i.hasNext();)
      {
       // On écrit le paramètre
        defWriteXML(out, i.next());
       // Séparateur de paramètre
        if (i.hasNext())        out.write(":");
      }
      out.write("]");
    }
    else throw new IOException("Unsupported object for DefaultIOParameter");
  }

 /**
   * Convert a string to non XML Tag compatible
  */
  static public String toXML(final String st)
  {
    final StringBuffer xmlString = new StringBuffer("");
    char curCar = ' ';
    for (int i=0; i < st.length(); i++)
    {
      curCar = st.charAt(i);
      switch(curCar)
      {
        // ':', '[' and ']' are escaped so the List and Code[...] syntax is not broken by string
        // content.
        case ':' : xmlString.append("&#x003A;");break;
        case '&' : xmlString.append("&amp;");break;
        case '<' : xmlString.append("&lt;");break;
        case '>' : xmlString.append("&gt;");break;
        case '"' : xmlString.append("&quot;");break;
        case '\''  : xmlString.append("&apos;");break;
        // Backslash is escaped too, so the "\t" and "\n" escapes can be read back without
        // ambiguity.
        case '\t' : xmlString.append("\\t");break;
        case '\n' : xmlString.append("\\n");break;
        case '\\' : xmlString.append("\\\\");break;
        case '[' : xmlString.append("&#x005B;");break;
        case ']' : xmlString.append("&#x005D;");break;
        default  : xmlString.append(curCar);
      }
    }
    return xmlString.toString();
  }

 /** Fait un replace de toutes les occurences dans le StringBuffer.
   */
  static private void replace(final StringBuffer buf, final String find,
                              final String repl)
  {
   // On cherche l'occurence de ce qui doit être remplacé
    int pos = buf.indexOf(find);
   // Tant que l'on trouve une occurence
    while (pos != -1)
    {
     // On le remplace
      buf.replace(pos, pos+find.length(), repl);
     // On cherche une autre occurence apres le texte remplace
      pos = buf.indexOf(find, pos+repl.length());
    }
  }

 /**
   * Reconvert a string to the format original
  */
  static public String fromXML(final String st)
  {
   // Le buffer sur lequel on va travailler
    final StringBuffer strBuf = new StringBuffer(st);
   // On remplace les caractères qui ne sont pas lus...
    replace(strBuf, "&lt;", "<");
    // "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
    replace(strBuf, "&gt;", ">");
    replace(strBuf, "&apos;", "'");
    replace(strBuf, "&quot;", "\"");
    replace(strBuf, "&#x003A;", ":");
    replace(strBuf, "&#x005B;", "[");
    replace(strBuf, "&#x005D;", "]");
    replace(strBuf, "&amp;", "&");
   // On recherche l'escape character
    int pos = strBuf.indexOf("\\");
    // Each match is read together with the character after it.
    while (pos != -1)
    {
     // La lettre lors du pseudo escape
      char car = strBuf.charAt(pos+1);
      switch(car)
      {
        case 't'  : strBuf.replace(pos, pos+2, "\t");break;
        case 'n'  : strBuf.replace(pos, pos+2, "\n");break;
        case '\\' : strBuf.replace(pos, pos+2, "\\");break;
        default   :
         // Une erreur est survenue
          LogUtility.logStackTrace(LogUtility.getLog(DefaultIOParameters.class),
                                   Level.FINER, "XMLEscape unknow : " + car);
          // An unknown escape drops only the backslash. A backslash at the very end makes charAt
          // throw.
          strBuf.replace(pos, pos+1, "");
      }
     // On continue à sauter le currentPos
      if (pos+1 < strBuf.length())  pos = strBuf.indexOf("\\", pos+1);
      else                          pos = -1;
    }
    return strBuf.toString();
  }

 // Un singleton...
  protected static DefaultIOParameters _instance = null;

  /**
   * Built lazily without synchronization.
   */
  public static DefaultIOParameters getInstance()
  {
   // Construction à la volée
    if (_instance == null) _instance = new DefaultIOParameters();
    return _instance;
  }
}
