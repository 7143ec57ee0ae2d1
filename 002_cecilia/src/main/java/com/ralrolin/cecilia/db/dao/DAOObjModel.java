/*
 * Turns the binary stream that a subclass supplies for a stored model into readable text, with
 * zlib compress and inflate helpers. readToString picks a decoder from the model's format and,
 * where needed, its nature, then calls getBinaryStream and hands the stream to one of the convert
 * methods. Images are described, not read. Every failure path logs and yields null, except the ZIP
 * path, which returns whatever text it gathered before an error.
 */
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

public abstract class DAOObjModel extends DAO<DBObjModel> {
	public abstract InputStream getBinaryStream(DBObjModel m);

	/**
	 * Trace le message et renvoie null.
	 */
	private static String logReadToString(String msg) {
		_LOG.info(msg);
		return null;
	}

	/**
	 * Inflates the whole stream, then decodes it. "ISO-8859-1" uses the model's own charset,
	 * "UTF-8" uses UTF-8, and any other, null or empty encoding falls back to the platform default
	 * charset.
	 */
	private static String readToStringFromCompressedByte(DAOObjModel daoModel, DBObjModel model, String frm) {
		InputStream istream = daoModel.getBinaryStream(model);
		if (istream == null) {
			return DAOObjModel.logReadToString("[format=" + frm + "] Flux binaire illisible");
		}
		byte[] ibyte = convertFromCompressedByte(istream);
		if (ibyte == null) {
			return DAOObjModel.logReadToString("[format=" + frm + "] Flux binaire illisible");
		}

		String buffer = null;
		String encoding = model.getEncoding();
		if (encoding != null && !encoding.isEmpty()) {
			if (encoding.equals("ISO-8859-1")) {
				buffer = new String(ibyte, DBObjModel.getOcasCharset());
			} else if (encoding.equals("UTF-8")) {
				buffer = new String(ibyte, StandardCharsets.UTF_8);
			}
		}

		if (buffer == null) {
			buffer = new String(ibyte);
		}

		return buffer;
	}

	/**
	 * Reads the bytes uncompressed and decodes them with the platform default charset, whatever
	 * the model's encoding says.
	 */
	private static String readToStringFromByte(DAOObjModel daoModel, DBObjModel model, String frm) {
		InputStream istream = daoModel.getBinaryStream(model);
		if (istream == null) {
			return DAOObjModel.logReadToString("[format=" + frm + "] Flux binaire illisible");
		}
		byte[] ibyte = convertAsByte(istream);
		if (ibyte == null) {
			return DAOObjModel.logReadToString("[format=" + frm + "] Flux binaire illisible");
		}

		return new String(ibyte);
	}

	/**
	 * Branch order matters: an empty format is resolved by nature first, and image formats return
	 * a size description without opening the stream. An ARBOR or FRB model whose nature is not in
	 * the accepted list falls through to the final log and returns null, as does any unknown
	 * format.
	 */
	public static String readToString(DAOObjModel daoModel, DBObjModel model) {

		// -----------------------------------------
		// -- IMAGE
		// -----------------------------------------
		String format = model.getFormat();
		if (format == null || format.isEmpty()) {
			if (model.getNature().equals("image")) {
				return "[Image] de taille : " + model.getSize();
			}
			if (model.getNature().equals("project.attribute.drive.average.approach")) {
				return readToStringFromByte(daoModel, model, "<empty>");
			}
			return readToStringFromCompressedByte(daoModel, model, "<empty>");
		}

		if (format.equals(DBObjModel.FORMAT_IMAGE_GIF) || format.equals(DBObjModel.FORMAT_IMAGE_JPG)
				|| format.equals(DBObjModel.FORMAT_IMAGE_PNG)) {
			return "[Image] d'extention " + format + " et de taille : " + model.getSize();
		}

		// -----------------------------------------
		// -- STREAM
		// -----------------------------------------
		if (format.equals("OCAS")) {
			return readToStringFromCompressedByte(daoModel, model, format);
		}
		if (format.equals(DBObjModel.FORMAT_IMAGE_SVG)) {
			return readToStringFromByte(daoModel, model, format);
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
			if (istream == null) {
				return DAOObjModel.logReadToString("[format=RAWTOHEX] Flux binaire illisible");
			}
			String istr = convertWithFromRAWTOHEX(istream);
			if (istr == null) {
				return DAOObjModel.logReadToString("[format=RAWTOHEX] Flux binaire illisible");
			}
			return istr;
		}
		if (format.equals("RAW")) {
			return readToStringFromByte(daoModel, model, "RAW");
		}
		// ARBOR is inflated only for nature "tree.dag" or natures beginning with "tree.def" or
		// "dsf.config".
		if (format.equals("ARBOR")) {
			if (model.getNature().equals("tree.dag") || model.getNature().startsWith("tree.def")
					|| model.getNature().startsWith("dsf.config")) {
				return readToStringFromCompressedByte(daoModel, model, format);
			}
		} else if (format.equals("FRB")) {
			if (model.getNature().equals("attribute")) {
				InputStream istream = daoModel.getBinaryStream(model);
				if (istream == null) {
					return DAOObjModel.logReadToString("[format=FRB] Flux binaire illisible");
				}
				String istr = convertWithByteArray(istream);
				if (istr == null) {
					return DAOObjModel.logReadToString("[format=FRB] Flux binaire illisible");
				}
				return istr;
			}
		} else if (format.equals("ZIP")) {
			// Read the ZIP stream
			InputStream binary = daoModel.getBinaryStream(model);
			if (binary == null) {
				return DAOObjModel.logReadToString("[format=ZIP] Flux binaire illisible");
			}
			// The result lists each entry's name, then every metadata field the entry knows, then
			// its content between brackets.
			ZipInputStream istream = new ZipInputStream(binary);
			StringBuilder buffer = new StringBuilder();
			try {
				ZipEntry ze = null;
				while ((ze = istream.getNextEntry()) != null) {
					buffer.append("Entry: ").append(ze.getName()).append("\n");
					if (ze.getComment() != null) {
						buffer.append("  Comment: ").append(ze.getComment()).append("\n");
					}
					// ZipEntry reports -1 for an unknown size, CRC or time. A size of 0 is also
					// left out here.
					if (ze.getSize() > 0) {
						buffer.append("  Size: ").append(ze.getSize()).append("\n");
					}
					if (ze.getCompressedSize() > 0) {
						buffer.append("  CompressedSize: ").append(ze.getCompressedSize()).append("\n");
					}
					if (ze.getCrc() != -1) {
						buffer.append("  Crc: ").append(ze.getCrc()).append("\n");
					}
					if (ze.getCreationTime() != null) {
						buffer.append("  CreationTime: ").append(ze.getCreationTime()).append("\n");
					}
					if (ze.getTime() != -1) {
						buffer.append("  Time: ").append(ze.getTime()).append("\n");
					}

					buffer.append("  Content: [\n");
					// The "Information" entry holds key/value pairs written with writeUTF. Each
					// string has a two-byte length prefix, so pairs are read until EOF ends the
					// entry. A trailing key with no value is lost when its value read hits EOF.
					if (ze.getName().equals("Information")) {
						DataInput input = new DataInputStream(istream);
						try {
							while (true) {
								String key = input.readUTF();
								String value = input.readUTF();
								buffer.append(key).append(" = ").append(value).append("\n");
							}
						} catch (EOFException e) {
							istream.closeEntry();
						} catch (Throwable e) {
							istream.closeEntry();
							throw e;
						}
					} else {
						try {
							// The reader is deliberately not closed, because that would close the
							// ZIP stream. closeEntry is enough to move on to the next entry. Lines
							// are decoded with the default charset.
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
			}
			return buffer.toString();
		}

		// -----------------------------------------
		// -------- Other
		// -----------------------------------------
		DAOObjModel._LOG.info("Pas de lecture pour le modele : " + model);
		return null;
	}

	private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

	/**
	 * Each byte becomes two lowercase digits, high nibble first. Masking before the unsigned shift
	 * avoids sign extension: byte 0xA5 (-91) gives indexes 10 and 5, so "a5".
	 */
	public static String asHex(byte buf[]) {
		char[] chars = new char[2 * buf.length];
		for (int i = 0; i < buf.length; ++i) {
			chars[2 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
			chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
		}
		return new String(chars);
	}

	/**
	 * Despite its name, this copies bytes straight to chars and drops zero bytes by stepping over
	 * them. For example, {0x00, 0x41, 0x00, 0x42} yields "AB".
	 */
	public static void convertHex(byte[] buffer, int offset, int len, StringBuilder result) {
		for (int i = offset; i < offset + len; i++) {
			// Pb avec les ascii en byte pour l'even (0x000000....)
			if (buffer[i] == 0) {
				i++;
			}
			// Guards a zero in the last position, where the extra step would go past the range.
			if (i < offset + len) {
				result.append((char) buffer[i]);
			}
		}
	}

	/**
	 * The stream is decoded in 128-byte reads. Each read is handled on its own, which is fine
	 * because the zero skip looks at one byte at a time.
	 */
	public static String convertWithFromRAWTOHEX(InputStream stream) {
		try {
			StringBuilder sb = new StringBuilder();
			byte[] buffer = new byte[128];
			int len;
			while ((len = stream.read(buffer)) != -1) {
				convertHex(buffer, 0, len, sb);
			}
			return sb.toString();
		} catch (IOException e) {
			DAOObjModel._LOG.log(Level.INFO, "Probleme dans le decodage du stream", e);
		}
		// Retour null si probleme de stream
		return null;

	}

	/**
	 * WARNING : le stream est fermé
	 */
	public static byte[] convertAsByte(InputStream stream) {
		// The input stream is closed only on success. If an IOException is thrown it stays open
		// and null is returned.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] bytes = new byte[1024 * 1024];
			int len;
			while ((len = stream.read(bytes)) != -1) {
				out.write(bytes, 0, len);
			}
			stream.close();
			out.close();
			return out.toByteArray();
		} catch (IOException e) {
			DAOObjModel._LOG.log(Level.INFO, "Probleme dans le decodage du stream", e);
		}
		return null;

	}

	public static byte[] convertFromCompressedByte(InputStream data) {
		// Expects zlib-wrapped deflate data, as produced by convertToCompressedByte. Corrupt data
		// surfaces as an IOException and gives null. Closing the inflater stream also closes data.
		try {
			InflaterInputStream in = new InflaterInputStream(data, new Inflater());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] bytes = new byte[1024 * 1024];
			int len;
			while ((len = in.read(bytes)) != -1) {
				out.write(bytes, 0, len);
			}
			in.close();
			out.close();
			return out.toByteArray();
		} catch (IOException e) {
			DAOObjModel._LOG.log(Level.INFO, "Probleme dans le decodage du stream", e);
		}
		return null;

	}

	/**
	 * Attention le flux est fermé
	 */
	public static byte[] convertToCompressedByte(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DeflaterOutputStream zipOut = new DeflaterOutputStream(out, new Deflater(Deflater.BEST_COMPRESSION));

			byte[] bytes = new byte[1024 * 1024];
			int len;
			while ((len = in.read(bytes)) != -1) {
				zipOut.write(bytes, 0, len);
			}
			in.close();
			// The stream must be closed before toByteArray, because close finishes the deflater
			// and flushes the final compressed block. Without it, the output would be truncated.
			zipOut.close();
			return out.toByteArray();
		} catch (IOException e) {
			DAOObjModel._LOG.log(Level.INFO, "Probleme dans le decodage du stream", e);
		}
		return null;

	}

	/**
	 * Does not close the stream. The bytes are decoded with the platform default charset.
	 */
	public static String convertWithByteArray(InputStream stream) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(2000);
			byte[] byteArray = new byte[2000];
			int size;
			while ((size = stream.read(byteArray, 0, byteArray.length)) != -1) {
				baos.write(byteArray, 0, size);
			}
			return baos.toString();
		} catch (IOException e) {
			DAOObjModel._LOG.log(Level.INFO, "Probleme dans le decodage du stream", e);
		}
		// Retour null si probleme de stream
		return null;
	}

}
