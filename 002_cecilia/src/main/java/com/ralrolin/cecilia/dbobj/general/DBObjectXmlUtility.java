package com.ralrolin.cecilia.dbobj.general;

import com.ralrolin.cecilia.db.DBFolder;

import java.awt.Color;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Classe abstraite permettant l'implementation de methodes utilitaires pour les transcription XML des {@link DBObject}.
 * 
 */
public abstract class DBObjectXmlUtility implements DBObjectXmlConstant
{
   /**
    * Utility methods writing and reading the XML form of objects, including escaping, folder
    * reference attributes and colours.
    */
   protected static Logger _LOG = Logger.getLogger(DBObjectXmlUtility.class.getPackage().getName());
   
   /**
    * Ajoute les données de DATA a la chaine OUT en prenant soin d'échapper les caractères speciaux.
    * @param out Chaine de destination
    * @param data Chaine a ajouter
    * @return StringBuilder de destination
    */
   public static StringBuilder appendXML(StringBuilder out, final String data)
   {
      char curCar = ' ';
      for(int i=0; i<data.length(); i++) {
         // Traitement du caractere de position i
         curCar = data.charAt(i);
         // Escapes the five XML special characters, and any other character is copied unchanged.
         // For example, a<b&'c' becomes a&lt;b&amp;&apos;c&apos;.
         switch(curCar) {
         case '<':
            out.append("&lt;");
            break;
         case '>':
            out.append("&gt;");
            break;
         case '\"':
            out.append("&quot;");
            break;
         case '\'':
            out.append("&apos;");
            break;
         case '&':
            out.append("&amp;");
            break;
         default:
            out.append(curCar);
            break;
         }
      }
      return out;
   }


   /**
    * Ajoute les données de DATA a la chaine OUT en prenant soin d'échapper les caractères speciaux.
    * @param out Chaine de destination
    * @param data Chaine a ajouter
    * @return Chaine de destination (la même chaîne que OUT)
    */
   public static Appendable appendXML(Appendable out, final String data) throws IOException
   {
      // This is the same escaping as the StringBuilder overload, but it works on any Appendable,
      // which may throw IOException.
      char curCar = ' ';
      for(int i=0; i<data.length(); i++) 
      {
         // Traitement du caractere de position i
         curCar = data.charAt(i);
         switch(curCar) 
         {
            case '<':   out.append("&lt;"); break;
            case '>':   out.append("&gt;"); break;
            case '\"':  out.append("&quot;"); break;
            case '\'':  out.append("&apos;"); break;
            case '&':   out.append("&amp;"); break;
            default:    out.append(curCar); break;
         }
      }
      return out;
   }


   /**
    * Description d'une attribut de balise via le DBFolder (via refpath et refID), la balise etant fermante !!!
    * @param eltName Nom de la balise où ranger les attributs (ou null si c'est deja determiné)
    */
   public static void writeDBFolder(Appendable out, DBFolder dbFolder, String eltName) throws IOException
   {
      // A null folder writes nothing. When eltName is null, only the attributes are written, into
      // a tag the caller has already opened.
      if (dbFolder != null)
      {
         // Ecriture de l'attribut en display le dbFolder
         if (eltName != null)
            out.append("<").append(eltName);
         // Ecriture de l'ID et RefPath...
         out.append(" ").append("refID").append("=\'").append(Long.toString(dbFolder.getID())).append("\'");
         // The refPath attribute is escaped, and the single quote becomes &apos;, so the quoted
         // value stays well formed.
         appendXML(out.append(" ").append("refPath").append("=\'"), dbFolder.getRefPath()).append("\'");
         if (eltName != null)
            out.append("/>\n");
      }
   }


   /**
    * Description d'une attribut de balise via le DBFolder (via refpath et refID).
    * @param eltName Nom de la balise où ranger les attributs (ou null si c'est deja determiné)
    * @param withID True pour que l'ID soit gardé, false sinon (l'ID est alors ecrit a -1)
    */
   public static void writeDBFolder(Appendable out, DBFolder dbFolder, String eltName, boolean withID) throws IOException
   {
      if (dbFolder != null)
      {
         // Ecriture de l'attribut en display le dbFolder
         if (eltName != null)
            out.append("<").append(eltName);
         // Ecriture de l'ID et RefPath...
         if (withID)
           out.append(" ").append("refID").append("=\'").append(Long.toString(dbFolder.getID())).append("\'");
         else
            out.append(" ").append("refID").append("=\'-1\'");
         appendXML(out.append(" ").append("refPath").append("=\'"), dbFolder.getRefPath()).append("\'");
         if (eltName != null)
            out.append("/>\n");
      }
   }


   public static void writeAttrColor(Appendable out, String name, boolean opaque, Color color) throws IOException
   {
      out.append(" ").append(name).append("=\'");
      // When opaque is false, null is written and the colour is never read, so it may be null.
      if (!opaque)
         out.append("null");
      else
         out.append("rgb(").append(Integer.toString(color.getRed())).append(",").append(Integer.toString(color.getGreen())).append(",").append(Integer.toString(color.getBlue())).append(")");
      out.append("\'");
   }


   /**
    * Convertion d'une chaine enregistré au format string vers une couleur
    * @param value Chaine a convertir (format autorise: rgb(x,y,z), 0xHHHHHH, XXXYYYZZZ ou true)
    */
   public static Color readColor(String value)
   {
      return readColor(value, false);
   }


   /**
    * Convertion d'une chaine enregistré au format string vers une couleur
    * @param value Chaine a convertir (format autorise: rgb(x,y,z), 0xHHHHHH, XXXYYYZZZ ou true, et false ou null si optionnelle)
    * @param opt True si on lit une couleur optionelle, false sinon (dans le cas optionnel false et null donnent null)
    * @return Couleur correspondant a la chaine value
    */
   public static Color readColor(String value, boolean opt) throws IllegalArgumentException
   {
      // Valeurs explicites converties en null
      if (opt)
      {
         // Only in optional mode do "false" and "null" give null. Otherwise they fall through and
         // throw IllegalArgumentException. A null value throws NullPointerException in either
         // mode.
         if (value.equals("false"))
            return null;
         else
            if (value.equals("null"))
               return null;
      }
      // The string "true" stands for black.
      if (value.equals("true"))
         return Color.black;
      // Syntaxe rgb(x,y,z)
      if (value.startsWith("rgb("))
      {
         // The delimiters are comma and ')'. For example, rgb(300,-5,10) gives tokens 300, -5 and
         // 10, which are clamped to (255,0,10). Spaces inside the brackets make parseInt fail.
         StringTokenizer st = new StringTokenizer(value.substring(4), ",)");
         // A token count other than 3 falls through to the unknown format exception.
         if (st.countTokens() == 3)
         {
            try
            {
               int r = Integer.parseInt(st.nextToken());
               int g = Integer.parseInt(st.nextToken());
               int b = Integer.parseInt(st.nextToken());
               if (r < 0) r = 0; else if (r>255) r=255;
               if (g < 0) g = 0; else if (g>255) g=255;
               if (b < 0) b = 0; else if (b>255) b=255;
               return new Color(r,g,b);
            }
            catch (NumberFormatException nfe)
            {
               _LOG.log(Level.WARNING, "Error during convert String To Color: " + value, nfe);
               throw nfe;
            }
         }
      }
      else 
      {
         // Syntaxe 0xRRVVBB
         if (value.startsWith("0x"))
         {
            try
            {
               int codeRBG = Integer.parseInt(value.substring(2), 16);
               // With a 32-bit int, parseInt of "FFFFFFFF" overflows and throws, so only smaller
               // hex values are turned into colours. Color(int) keeps only the low 24 bits, so the
               // alpha bits are dropped. For example, 0x00FF00 gives green.
               if (codeRBG == 0xFFFFFFFF)
                  codeRBG = 0;
               return new Color(codeRBG);
            }
            catch (NumberFormatException nfe)
            {
               _LOG.log(Level.WARNING, "Error during convert String To Color: " + value, nfe);
               throw nfe;
            }
         }
         else
         {
            // Syntaxe XXXYYYZZZ dont chaque composante est codee sur trois chiffres ...
            if (value.length() == 9)
            {
               try
               {
                  int r = Integer.parseInt(value.substring(0,3));
                  int g = Integer.parseInt(value.substring(3,6));
                  int b = Integer.parseInt(value.substring(6,9));
                  if (r < 0) r = 0; else if (r>255) r=255;
                  if (g < 0) g = 0; else if (g>255) g=255;
                  if (b < 0) b = 0; else if (b>255) b=255;
                  return new Color(r,g,b);
               }
               catch (NumberFormatException nfe)
               {
                  _LOG.log(Level.WARNING, "Error during convert String To Color: " + value, nfe);
                  throw nfe;
               }
            }
         }
      }

      //Si le format est non reconnu
      throw new IllegalArgumentException("Color format unknown: " + value);
   }


   /**
    * Ecriture de l'entete seule du fichier XML
    */
   public static void appendXMLHeader(Appendable out) throws IOException
   {
      out.append("<?xml version=\'1.0\'?>\n");
   }
}
