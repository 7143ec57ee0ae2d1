package com.ralrolin.cecilia.db.dao;

import com.ralrolin.cecilia.db.DBObjModel;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * DataAccessObject sur la class {@link DBObjModel}
 * 
 * 
 */
public abstract class DAOObjModel extends DAO<DBObjModel> {

  /**
   * Recuperer les données associés en un flux binaire du modèle. Il est de la responsabilité de l'appelant de fermer le flux avec un appel à
   * {@link InputStream#close()} pour éviter les fuites de mémoires.
   * 
   * @param model le modèle contenant les données
   * @return le flux binaire des données associées
   */
  public abstract InputStream getBinaryStream(DBObjModel model);

  /**
   * Returns null so callers can log and return in one statement; every unreadable-stream path in
   * readToString yields null.
   */
  private static String logReadToString(String msg) {
    _LOG.info(msg);
    return null;
  }

  private static void closeQuietly(InputStream stream) {
    try {
      stream.close();
    } catch (IOException e) {
      _LOG.log(Level.INFO, "Probleme dans la fermeture du stream", e); //$NON-NLS-1$
    }
  }

  /**
   * Reads the model stream as zlib-compressed data and decodes it with the charset named by the
   * model encoding. Returns null if the stream is absent or cannot be inflated.
   */
  private static String readToStringFromCompressedByte(final DAOObjModel daoModel, final DBObjModel model, final String frm) {
    InputStream istream = daoModel.getBinaryStream(model);
    if (istream == null)
      return logReadToString("[format=" + frm + "] Flux binaire illisible");
    byte[] ibyte = convertFromCompressedByte(istream);
    if (ibyte == null)
      return logReadToString("[format=" + frm + "] Flux binaire illisible");
    String buffer = null;
    String encoding = model.getEncoding();
    // Only "ISO-8859-1" and "UTF-8" are recognised; ISO-8859-1 maps to the charset from
    // DBObjModel.getOcasCharset() rather than the standard one.
    if (encoding != null && !encoding.isEmpty()) {
      if (encoding.equals("ISO-8859-1")) {
        buffer = new String(ibyte, DBObjModel.getOcasCharset());
      } else if (encoding.equals("UTF-8")) {
        buffer = new String(ibyte, StandardCharsets.UTF_8);
      }
    }
    // A null, empty or unrecognised encoding falls back to the platform default charset.
    if (buffer == null) {
      buffer = new String(ibyte);
    }
    return buffer;
  }

  /**
   * Reads the stream uncompressed and decodes it with the platform default charset.
   */
  private static String readToStringFromByte(final DAOObjModel daoModel, final DBObjModel model, final String frm) {
    InputStream istream = daoModel.getBinaryStream(model);
    if (istream == null)
      return logReadToString("[format=" + frm + "] Flux binaire illisible");
    byte[] ibyte = convertAsByte(istream);
    if (ibyte == null)
      return logReadToString("[format=" + frm + "] Flux binaire illisible");
    return new String(ibyte);
  }

  /**
   * Retourne le contenu d'un modèle stocké sous forme de flux binaire sous la forme d'une chaine de caractère
   * 
   * @param daoModel le DAO fournissant le flux binaire du modèle
   * @param model que l'utilisateur désire récupérer
   * @return le contenu du modèle sous format chaîne de caractères
   */
  public static String readToString(final DAOObjModel daoModel, final DBObjModel model) {
    // A missing format selects the reader from the nature: images are summarised, one nature is
    // stored uncompressed, and everything else is treated as compressed.
    String format = model.getFormat();
    if (format == null || format.isEmpty()) {
      // getNature() is dereferenced here and below, so a model without a format or of format ARBOR
      // or FRB must have a non-null nature.
      if (model.getNature().equals("image")) {
        return "[Image] de taille : " + model.getSize(); // TODO ajouter getWidth et getHeigh
      }
      if (model.getNature().equals("project.attribute.drive.average.approach")) {
        return readToStringFromByte(daoModel, model, "<empty>");
      }
      return readToStringFromCompressedByte(daoModel, model, "<empty>");
    }
    if (format.equals(DBObjModel.FORMAT_IMAGE_GIF) || format.equals(DBObjModel.FORMAT_IMAGE_JPG) || format.equals(DBObjModel.FORMAT_IMAGE_PNG)) {
      return "[Image] d'extention " + format + "et de taille : " + model.getSize(); // TODO ajouter getWidth et getHeight
    }
    if (format.equals("OCAS")) {
      return readToStringFromCompressedByte(daoModel, model, format);
    }
    if (format.equals("ZML")) {
      return readToStringFromCompressedByte(daoModel, model, format);
    }
    if (format.equals("XML")) {
      return readToStringFromCompressedByte(daoModel, model, format);
    }
    if (format.equals("JOS")) {
      return readToStringFromCompressedByte(daoModel, model, format);
    }
    if (format.equals("RAWTOHEX")) {
      InputStream istream = daoModel.getBinaryStream(model);
      if (istream == null)
        return logReadToString("[format=" + format + "] Flux binaire illisible");
      String istr = convertWithFromRAWTOHEX(istream);
      closeQuietly(istream);
      if (istr == null)
        return logReadToString("[format=" + format + "] Flux binaire illisible");
      return istr;
    }
    if (format.equals("RAW")) {
      return readToStringFromByte(daoModel, model, "RAW");
    }
    // ARBOR and FRB are read only for the listed natures; any other nature falls through to the
    // final log and returns null.
    if (format.equals("ARBOR")) {
      if (model.getNature().equals("tree.dag") || model.getNature().startsWith("tree.def") || model.getNature().startsWith("dsf.config")) {
        return readToStringFromCompressedByte(daoModel, model, format);
      }
    } else if (format.equals("FRB")) {
      if (model.getNature().equals("attribute")) {
        InputStream istream = daoModel.getBinaryStream(model);
        if (istream == null)
          return logReadToString("[format=" + format + "] Flux binaire illisible");
        String istr = convertWithByteArray(istream);
        closeQuietly(istream);
        if (istr == null)
          return logReadToString("[format=" + format + "] Flux binaire illisible");
        return istr;
      }
    } else if (format.equals("ZIP")) {
      // The ZIP branch produces a listing of entries with metadata and text content, not the raw
      // archive. Read errors are printed and the partial listing is returned.
      InputStream zstream = daoModel.getBinaryStream(model);
      if (zstream == null)
        return logReadToString("[format=" + format + "] Flux binaire illisible");
      ZipInputStream istream = new ZipInputStream(zstream);
      StringBuilder buffer = new StringBuilder();
      try {
        ZipEntry ze = null;
        while ((ze = istream.getNextEntry()) != null) {
          buffer.append("Entry: ").append(ze.getName()).append("\n");
          if (ze.getComment() != null)
            buffer.append("  Comment: ").append(ze.getComment()).append("\n");
          // Size, compressed size, CRC and time are unknown (-1) until an entry has been read when
          // the archive uses data descriptors, so they are only printed when known.
          if (ze.getSize() > 0)
            buffer.append("  Size: ").append(ze.getSize()).append("\n");
          if (ze.getCompressedSize() > 0)
            buffer.append("  CompressedSize: ").append(ze.getCompressedSize()).append("\n");
          if (ze.getCrc() != -1)
            buffer.append("  Crc: ").append(ze.getCrc()).append("\n");
          if (ze.getCreationTime() != null)
            buffer.append("  CreationTime: ").append(ze.getCreationTime()).append("\n");
          if (ze.getTime() != -1)
            buffer.append("  Time: ").append(ze.getTime()).append("\n");

          buffer.append("  Content: [\n");
          // The "Information" entry is a sequence of readUTF key/value pairs; reaching the end of
          // the entry surfaces as EOFException and ends the loop normally.
          if (ze.getName().equals("Information")) { //$NON-NLS-1$
            DataInput input = new DataInputStream(istream);
            try {
              while (true) {
                String key = input.readUTF();
                String value = input.readUTF();
                buffer.append(key).append(" = ").append(value).append("\n");
              }
            } catch (EOFException e) {
              // closeEntry moves the zip stream past whatever is left of this entry so
              // getNextEntry starts at the next header.
              istream.closeEntry();
            } catch (Throwable e) {
              istream.closeEntry();
              throw e;
            }
          } else {
            try {
              // The BufferedReader is never closed, because closing it would close the underlying
              // zip stream before the remaining entries are read.
              BufferedReader in = new BufferedReader(new InputStreamReader(istream));
              String line = null;
              while ((line = in.readLine()) != null) {
                buffer.append(line).append("\n");
              }
            } finally {
              istream.closeEntry();
            }
          }
          buffer.append("]\n\n");
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        closeQuietly(istream);
      }
      return buffer.toString();
    }
    _LOG.info("Pas de lecture pour le modele : " + model);
    return null;
  }

  private final static char[] HEX_CHARS = "0123456789abcdef".toCharArray();

  /**
   * Convertir un tableau de byte en chaine de caractere hexadecimal
   * 
   * @param buf le tableau de byte en entree
   * @return la representation hexadecimal de la chaine en entree
   */
  public static String asHex(byte[] buf) {
    char[] chars = new char[2 * buf.length];
    for (int i = 0; i < buf.length; ++i) {
      // Each byte becomes two lowercase digits, high nibble first; for example 0x3C gives "3c".
      // The output is always twice buf.length characters.
      chars[2 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
      chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
    }
    return new String(chars);
  }

  /**
   * Convertir un tableau de byte en chaine de caractere venant d'un flux du format RAW
   * 
   * @param buffer le flux binaire en entree
   * @param offset le numero du premier caractere utile
   * @param len le nombre d'octets a traiter
   * @param result l'objet StringBuilder resultat
   */
  public static void convertHex(byte[] buffer, int offset, int len, StringBuilder result) {
    // Skips NUL bytes and appends every other byte as a char with sign extension, so bytes
    // 0x80..0xFF become chars U+FF80..U+FFFF. Example: {0,'A','B'} gives "AB".
    for (int i = offset; i < offset + len; i++) {
      // Skipping only one position means two consecutive zeros leave the second one appended as a
      // '\0' character.
      if (buffer[i] == 0) { // si le caractere est nul on passe au suivant
        i++;
      }
      if (i < offset + len) { // on ajout le caractere au resultat
        result.append((char) buffer[i]);
      }
    }
  }

  /**
   * Convertir un flux venant du format RAW en chaine de caractere
   * 
   * @param stream le flux binaire a decoder
   * @return la chaine de caractere obtenue ou null si erreur
   */
  public static String convertWithFromRAWTOHEX(InputStream stream) {
    try {
      StringBuilder sb = new StringBuilder();
      byte[] buffer = new byte[128];
      int len;
      // convertHex handles each 128-byte chunk independently, so a zero at the end of one chunk
      // does not skip the first byte of the next.
      while ((len = stream.read(buffer)) != -1) {
        convertHex(buffer, 0, len, sb);
      }
      return sb.toString();
    } catch (IOException e) {
      _LOG.log(Level.INFO, "Probleme dans le decodage du stream", e); //$NON-NLS-1$
    }
    return null;
  }

  /**
   * Convertir un flux binaire en tableau de byte
   * 
   * @param stream le flux binaire a decoder
   * @return le tableau de byte ainsi cree ou null si erreur
   */
  public static byte[] convertAsByte(InputStream stream) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] bytes = new byte[1024 * 1024];
      int len;
      while ((len = stream.read(bytes)) != -1) {
        out.write(bytes, 0, len);
      }
      // This method closes the caller's stream on success; on IOException the stream is left open.
      stream.close();
      out.close();
      return out.toByteArray();
    } catch (IOException e) {
      _LOG.log(Level.INFO, "Probleme dans le decodage du stream", e); //$NON-NLS-1$
    }
    return null;
  }

  /**
   * Convertir un flux binaire compresse en tableau de byte
   * 
   * @param data le flux binaire compresse a decoder
   * @return le tableau de byte decompresse ou null si erreur
   */
  public static byte[] convertFromCompressedByte(InputStream data) {
    try {
      InflaterInputStream in = new InflaterInputStream(data, new Inflater());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] bytes = new byte[1024 * 1024];
      int len;
      // The inflater expects a zlib header, which matches what convertToCompressedByte writes.
      while ((len = in.read(bytes)) != -1) {
        out.write(bytes, 0, len);
      }
      in.close();
      out.close();
      return out.toByteArray();
    } catch (IOException e) {
      _LOG.log(Level.INFO, "Probleme dans le decodage du stream", e); //$NON-NLS-1$
    }
    return null;
  }

  /**
   * Convertir un flux binaire en flux compresse
   * 
   * @param in le flux binaire a compresser
   * @return le tableau de byte compresse ou null si erreur
   */
  public static byte[] convertToCompressedByte(InputStream in) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Level 9 is the strongest deflate compression. The output is zlib-wrapped so
      // convertFromCompressedByte can read it back.
      DeflaterOutputStream zipOut = new DeflaterOutputStream(out, new Deflater(9));
      byte[] bytes = new byte[1024 * 1024];
      int len;
      while ((len = in.read(bytes)) != -1) {
        zipOut.write(bytes, 0, len);
      }
      in.close();
      // The compressor must be closed before toByteArray so the final deflate block and checksum
      // are flushed into out.
      zipOut.close();
      return out.toByteArray();
    } catch (IOException e) {
      _LOG.log(Level.INFO, "Probleme dans le decodage du stream", e); //$NON-NLS-1$
    }
    return null;
  }

  /**
   * Lire l'ensemble d'un flux binaire et le convertir en chaine de caractère
   * 
   * @param stream le flux binaire a lire
   * @return la chaine de caractère résultat ou null si erreur
   */
  public static String convertWithByteArray(InputStream stream) {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream(2000);
      byte[] byteArray = new byte[2000];
      int size;
      while ((size = stream.read(byteArray, 0, 2000)) != -1) {
        baos.write(byteArray, 0, size);
      }
      // Decoded with the platform default charset; unlike convertAsByte, the input stream is not
      // closed here.
      return baos.toString();
    } catch (IOException e) {
      _LOG.log(Level.INFO, "Probleme dans le decodage du stream", e); //$NON-NLS-1$
    }
    return null;
  }

}
