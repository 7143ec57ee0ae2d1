/*
 * Compares dotted version strings to decide whether data exported by one version can be imported
 * by another, and pulls quoted text or the first run of digits out of free text.
 * controlImportVersion matches both versions against PATTERN_VERSION and compares major, middle
 * and minor numbers in that order. When all present numbers are equal, beta suffixes decide, and
 * the one-argument form compares against a fixed software version. searchString and searchValue
 * scan character arrays by hand, with isNumber as the digit test, and return an empty string or -1
 * when nothing is found.
 */
package com.ralrolin.cecilia.io.ocas51;

import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/* ---------------------------------------------------------------------------*/
public class CoreUtil
{
   @SuppressWarnings("javadoc")
   public CoreUtil()
   {
      super();
   }

   /**
    * Logger named after the package, used for the warning about a version whose major or middle
    * number is empty.
    */
   private static Logger _LOG = Logger.getLogger(CoreUtil.class.getPackage().getName());

   /**
    * Prints the result for sample pairs covering beta suffixes on either side, two-digit minor
    * numbers and both special-cased import strings.
    */
   @SuppressWarnings("javadoc")
   public static void main(String[] args)
   {
      System.out.println("cmp(3.2.beta 7, 4.0.7) => " + controlImportVersion("3.2.beta 7", "4.0.7"));
      System.out.println("cmp(5.0.7, 5.0.8) => " + controlImportVersion("5.0.7", "5.0.8"));
      System.out.println("cmp(5.1.2, 5.2.0) => " + controlImportVersion("5.1.2", "5.2.0"));
      System.out.println("cmp(5.2.0, 5.1.2) => " + controlImportVersion("5.2.0", "5.1.2"));
      System.out.println("cmp(4.3.0, 5.1.0) => " + controlImportVersion("4.3.0", "5.1.0"));
      System.out.println("cmp(5.1.0, 4.3.0) => " + controlImportVersion("5.1.0", "4.3.0"));
      System.out.println("cmp(5.0.7-Beta2, 5.0.8) => " + controlImportVersion("5.0.7-Beta2", "5.0.8"));
      System.out.println("cmp(5.0.7, 5.0.8-Beta2) => " + controlImportVersion("5.0.7", "5.0.8-Beta2"));
      System.out.println("cmp(5.0.7-Beta2, 5.0.7) => " + controlImportVersion("5.0.7-Beta2", "5.0.7"));
      System.out.println("cmp(5.0.7, 5.0.7-Beta2) => " + controlImportVersion("5.0.7", "5.0.7-Beta2"));
      System.out.println("cmp(5.0.8, 5.0.10) => " + controlImportVersion("5.0.8", "5.0.10"));
      System.out.println("cmp(4.3.0, 5.1.x.RC) => " + controlImportVersion("4.3.0", "5.1.x.RC"));
      System.out.println("cmp(5.1.x.RC, 5.1.6) => " + controlImportVersion("5.1.x.RC", "5.1.6"));
   }


   /** Control si l'importVersion est compatible avec la version courante du logiciel.
    * @param importVersion - version de l'export (format <Major>.<Middle>.<Minor>[.optionale text]. ex: 5.1.2 ou 5.2.5 Beta 6) */
   public static boolean controlImportVersion(String importVersion)
   {
      // Imports are always judged against this fixed version, so a newer import such as 6.1.0 is
      // rejected because 1 > 0 at the middle number.
      String softwareVersion = "6.0.0";
      return controlImportVersion(importVersion, softwareVersion);
   }

   /** Control if the importVersion is compatible withe the currentVersion of Software.
    * @param importVersion (format <Major>.<Middle>.<Minor >[.optional text], ex: 5.1.2 or 5.2.5 Beta 6)
    * @param softwareVersion (format <Major>.<Middle>.<Minor>[.optional text])
    * @return <em>true</em> if importVersion is compatible with the softwareVersion */
   public static boolean controlImportVersion(String importVersion, String softwareVersion)
   {
      boolean versionCompatible;

      // Version 3.2 beta 7
      if(importVersion.equals("3.2.beta 7"))
      {
         // Known irregular import strings are rewritten before parsing; the match must be exact,
         // so the same text with surrounding spaces is not rewritten.
         importVersion = "3.2 beta 7";
      }
      else if(importVersion.equals("5.1.x.RC"))
      {
         // Compares as a plain 5.1.5 with no suffix, instead of as a beta with no minor number.
         importVersion = "5.1.5";
      }

      // Suppression du blanc en début ou en fin de chaine.
      importVersion = importVersion.trim();
      softwareVersion = softwareVersion.trim();

      // matches() requires the whole trimmed string to fit, so "5" or "v5.1" is refused with a
      // message and no exception.
      Matcher importMatcher = PATTERN_VERSION.matcher(importVersion);
      if(importMatcher.matches() == false)
      {
         System.err.println("Controle Version - format unknown : " + importVersion);
         return false;
      }
      Matcher softwareMatcher = PATTERN_VERSION.matcher(softwareVersion);
      if(softwareMatcher.matches() == false)
      {
         System.err.println("Controle Version - format unknown : " + softwareVersion);
         return false;
      }

      // Group 5 always takes part in a match, possibly empty, so any trailing text at all,
      // "-Beta2" or " beta 7", counts as a beta marker.
      boolean importVersionBeta = (importMatcher.group(5).length() > 0);
      boolean softwareVersionBeta = (softwareMatcher.group(5).length() > 0);

      /*
       * -- Cas 1 :  Export 5.0.7-Beta2 / Version  du logiciel 5.0.8
       * -- Cas 2 :  Export 5.0.7 / Version  du logiciel 5.0.8-Beta2
       * -- Cas 3 :  Export 5.0.7-Beta2 / Version  du logiciel 5.0.7
       * -- Cas 4 :  Export 5.0.7 / Version  du logiciel 5.0.7-Beta2
       */
      // Numéros identiques : la compatibilité dépend uniquement des suffixes beta.
      versionCompatible = importVersionBeta || !softwareVersionBeta;
      // Compares groups 1, 2 and 4, and the first unequal pair decides: 5.1.2 against 5.2.0 stops
      // at 1 < 2 and gives true, while 5.2.0 against 5.1.2 gives false.
      int idx = 0;
      loop:
      for(int i = 0; i < 3; i++) // tous les numéros de l'importVersion et softwareVersion sont contrôlés. EX: import 5.1.2, software 5.1.3
      {
         // Le `1' est l'index du premier numéro. import -> 5.1.2 : le `5' est à l'index `1'.
         idx = i == 2 ? (i + 2) : (i + 1);
         String sIV = importMatcher.group(idx);
         String sSV = softwareMatcher.group(idx);
         // The minor group is absent when the version has only two numbers, as in "3.2 beta 7";
         // the comparison then ends on the beta rule without a warning.
         if(sIV == null || sIV.length() == 0 || sSV == null || sSV.length() == 0)
         {
            if(i != 2)
            {
               _LOG.warning(
                     "Import control with version invalid:" + importVersion + ", " + softwareVersion);
            }
            versionCompatible = importVersionBeta || !softwareVersionBeta;
            break loop;
         }
         // Numbers compare as integers, so 5.0.8 is older than 5.0.10; a number beyond int range
         // makes parseInt throw to the caller.
         int iIV = Integer.parseInt(sIV);
         int iSV = Integer.parseInt(sSV);
         if(iIV > iSV)
         {
            versionCompatible = false;
            break loop;
         }
         else if(iIV < iSV)
         {
            versionCompatible = true;
            break loop;
         }
      }
      // With all numbers equal the beta rule stands: a 5.0.7-Beta2 import into 5.0.7 gives true,
      // and a 5.0.7 import into 5.0.7-Beta2 gives false.
      return versionCompatible;
   }

   /**
    * Groups are 1 major, 2 middle, 3 optional dot plus minor, 4 minor digits and 5 the rest;
    * "5.2.5 Beta 6" yields 5, 2, ".5", 5 and " Beta 6".
    */
   public static Pattern PATTERN_VERSION = Pattern.compile("([0-9]+)\\.([0-9]+)(\\.([0-9]+))?(.*)");

   /**
    * Returns the text between the first quote, double or single, and the next occurrence of that
    * same quote, so for x="a'b" the result is a'b.
    */
   public static String searchString(String chaine)
   {

      int index = 0;
      int debut = -1, fin = -1;
      char[] ptr = chaine.toCharArray();
      char sep = '"';
      // Recherche le début de la chaine
      while(index < ptr.length && debut == -1)
      {
         if(ptr[index] == '"')
            debut = index + 1;
         else
            if(ptr[index] == '\'')
            {
               sep = '\'';
               debut = index + 1;
            }
         index++;
      }
      // Skipped when the opening quote is the last character, which leaves fin at -1 and gives an
      // empty result.
      if(index < ptr.length)
      {
         // Recherche la fin de la chaine
         while(index < ptr.length && fin == -1)
         {
            if(ptr[index] == sep)
               fin = index;

            index++;
         }
      }


      if(debut != -1 && fin != -1)
         return chaine.substring(debut, fin);
      else
         return "";
   }

   /**
    * Starts the quote search at the first occurrence of search, so earlier quoted text is ignored:
    * with b= in a='x' b='y' the result is y.
    */
   public static String searchString(String chaine, String search)
   {
      String value = "";
      int position = chaine.indexOf(search);

      if(position != -1)
         value = searchString(chaine.substring(position));

      return value;
   }

   /**
    * Returns the first run of ASCII digits as an int, or -1 when there is none or it overflows; a
    * minus sign is not read, so "t=-42;" gives 42.
    */
   public static int searchValue(String chaine)
   {
      char[] ptr = chaine.toCharArray();
      int index = 0;
      int debut = -1, fin = -1;

      // Recherche le début de la chaine
      while(index < ptr.length)
      {
         if(isNumber(ptr[index]))
         {
            debut = index++;
            break;
         }
         else
            index++;
      }
      // fin stays equal to debut when the digits run to the end of the string, which selects the
      // open-ended substring below.
      fin = debut;
      if(index < ptr.length)
      {
         while(index < ptr.length)
         {
            if(!isNumber(ptr[index]))
            {
               fin = index;
               break;
            }

            index++;
         }
      }

      if(debut != -1 && fin != -1)
      {
         try
         {
            int value;
            if(debut == fin)
               value = Integer.parseInt(chaine.substring(debut));
            else
               value = Integer.parseInt(chaine.substring(debut, fin));

            return value;
         }
         catch(NumberFormatException ex)
         {
            return -1;
         }
      }
      else
         return -1;
   }

   /**
    * Accepts only '0' to '9', unlike Character.isDigit, which also accepts other Unicode digits.
    */
   public static boolean isNumber(char c)
   {
      switch(c)
      {
         case ('0'):
         case ('1'):
         case ('2'):
         case ('3'):
         case ('4'):
         case ('5'):
         case ('6'):
         case ('7'):
         case ('8'):
         case ('9'):
            return true;
         default:
            return false;
      }
   }

}
