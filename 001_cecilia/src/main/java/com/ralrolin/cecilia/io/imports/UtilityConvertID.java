package com.ralrolin.cecilia.io.imports;

import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.dao.DAOObjModel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

public class UtilityConvertID {
   private static Logger _LOG = Logger.getLogger(MapImport.class.getPackage().getName());
    /*
    * Fonction appelee au moment de la lecture pour convertir l'ancienne structure de l'XML et le compresser
    *	-> importObjMod l'ObjModel importe dont on lit le flux
    *	-> localObjMod c'est l'objet qui a deja ete cree et qui servira a la sauvegarde finale (il faut juste lui assigner le flux XML converti)
    *	-> relationSources, un ensemble d'ID a completer avec les ID locaux reels
    *	-> mapID, une map de conversion d'ID
    * 
    * Exemple de conversion :
    * <MOISTURE moistureHti='100' refID='1' temp1='20'/>
    * <MOISTURE moistureHti='100' refID='123456' temp1='10'/>
    * <MOISTURE moistureHti='100' refID='99' temp1='15'/>
    * becomes
    * <MOISTURE moistureHti='100' refID='20' temp1='20'/>
    * <MOISTURE moistureHti='100' refID='21' temp1='10'/>
    * <MOISTURE moistureHti='100' refID='23' temp1='15'/>
    * ainsi que
    * relationSources = 20,21,23
    * mapID 1-> 20, 123456 -> 21, 99 -> 23
    */
   @SuppressWarnings("resource")
   public static void convertXMLStream(DAOObjModel daoObjModel, DBObjModel importObjMod, DBObjModel localObjMod, Set<Long> relationSources, Map<Long, Long> mapID, boolean excludeID) {
      BufferedReader in = null;
      InputStream is = daoObjModel.getBinaryStream(importObjMod);
      if ( is == null ) { 
         _LOG.severe("Le flux d'importation n'a pas été initialisé correctement lors de la lecture des données : " + importObjMod);
         return;
      }
      
      if ( importObjMod.getFormat().equals("XML") ) 
         in = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8)); // on part directement sur un flux XML
      else
         in = new BufferedReader(new InputStreamReader( new InflaterInputStream(is), StandardCharsets.UTF_8));
      
      StringWriter sw = new StringWriter((int) importObjMod.getSize());

      String line;
      try {
         // Reads line by line, so an ID whose attribute is split across two lines will not be
         // converted.
         while ( (line = in.readLine()) != null ) {
            // Cheap substring test before the regex. Lines without either key are copied
            // unchanged.
            if (line.indexOf("refID")!= -1  || line.indexOf("FMEA_ID=") != -1 )
               line = convertXMLLine(line, relationSources, mapID, excludeID);
            // readLine drops the line terminator, so every line, including the last, gets a single
            // '\n'.
            sw.append(line).append('\n');
         }
      } catch (IOException exc) {
         // A read error stops the loop but does not abort. Whatever was read so far is still
         // compressed and saved.
         _LOG.log(Level.INFO, "Probleme lors de la lecture d'un flux d'importation : " + importObjMod, exc);
      }

      // The result is always stored compressed with format "ZML", even when the source was plain
      // "XML".
      byte[] b = DAOObjModel.convertToCompressedByte(new ByteArrayInputStream(sw.toString().getBytes(StandardCharsets.UTF_8)));
      localObjMod.setStreamToSave(new ByteArrayInputStream(b));
      localObjMod.setSize(b.length);
      localObjMod.setFormat( "ZML" );
   }
   
   /*
    * Fonction appelee lors de la lecture de l'etape 1 dans le but de lister les clefs d'identifiants refID du fichier
    */
   @SuppressWarnings("resource")
   public static boolean findRefIDs(DAOObjModel daoObjModel, DBObjModel importObjMod, Map<Long, String> relationSources) {
      BufferedReader in = null;
      InputStream is = daoObjModel.getBinaryStream(importObjMod);
      if ( is == null ) {
         _LOG.severe("Le flux d'importation n'a pas été initialisé correctement lors de la lecture des données : " + importObjMod);
         return false;
      }
      
      // Only the exact format "XML" is read as text. Any other format is assumed to be
      // deflate-compressed.
      if ( importObjMod.getFormat().equals("XML") )
         in = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8)); // on part directement sur un flux XML
      else
         in = new BufferedReader(new InputStreamReader( new InflaterInputStream(is), StandardCharsets.UTF_8));

      String line;
      try {
         while ( (line = in.readLine()) != null ) {
            if (line.indexOf("refID")!= -1  || line.indexOf("FMEA_ID=") != -1 )
               findRefIDs(line, relationSources);
         }
      } catch (IOException exc) {
         _LOG.log(Level.INFO, "Probleme lors de la lecture d'un flux d'importation : " + importObjMod, exc);
         return false;
      }
      return true;
   }

   /**
    * Group 1 is the key name and group 2 the value. Ten digits at most keeps the value within long
    * range, so Long.decode never overflows; an 11-digit value is not matched at all.
    */
   final static Pattern PATTERN_REFID = Pattern.compile("(refID|FMEA_ID)=[\"']([0-9]{1,10})[\"']");  // clef refID ou FMEA_ID contenant un ID de 1 a 10 chiffres
   private static void findRefIDs(String line, Map<Long, String> relationSources) {
      StringBuilder buffer = new StringBuilder(line.length());
      Matcher matcher = PATTERN_REFID.matcher(line);

      int pos = 0;
      while ( matcher.find(pos) ) {
         buffer.append(line.substring(pos, matcher.start())); // on recopie la ligne en cours

         String valID = matcher.group(2);
         // Leading zeros are read as octal by Long.decode, so "010" gives 8; a value like "09"
         // throws NumberFormatException.
         Long importID = Long.decode(valID); // ID dans le fichier importe
         
         // For a duplicate ID, the later line replaces the earlier one.
         relationSources.put(importID, line); // on va recopier la ligne car on voudra pouvoir detecter les lignes separees par des newline (les DSF par exemple)

         pos = matcher.end();
      }
   }

   /*
    * Fonction appelee lors de la lecture de l'etape 2 dans le but de convertir les identifiants refID du fichier et de completer les listes
    */
   public static String convertXMLLine(String line, Set<Long> relationSources, Map<Long, Long> mapID, boolean exclude) {
      StringBuilder buffer = new StringBuilder(line.length());
      Matcher matcher = PATTERN_REFID.matcher(line);

      int pos = 0;
      while ( matcher.find(pos) ) {
         buffer.append(line.substring(pos, matcher.start())); // on recopie la ligne en cours

         String keyID = matcher.group(1); // la clef de l'identifiant : "refID" ou "FMEA_ID"
         String valID = matcher.group(2);
         Long importID = Long.decode(valID); // ID dans le fichier importe

         Long localID = mapID.get(importID);
         // With exclude set, an unmapped ID keeps its imported value instead of being marked
         // invalid.
         if ( localID == null && exclude )
            localID = importID;
         
         if ( localID == null ) {
            _LOG.warning("convertXMLLine with bad refID : " + importID);
            // An unresolved ID is written as -1 with single quotes, whatever quote the source
            // used, and is not added to relationSources.
            buffer.append(keyID).append("='-1'");
         }
         else {
            buffer.append(keyID).append("='").append(localID).append("'");
            relationSources.add(localID); // on a ajoute un nouvel identifiant dans l'espace local
         }

         pos = matcher.end();
      }
      
      // Copies the text after the last match. With no match, the whole line comes back unchanged.
      buffer.append(line.substring(pos)); // on recopie la fin de la ligne

      return buffer.toString();
   }

  
}
