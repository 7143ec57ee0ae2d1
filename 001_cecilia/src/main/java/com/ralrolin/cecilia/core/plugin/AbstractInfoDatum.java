package com.ralrolin.cecilia.core.plugin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Holds a key, string parameters and named files, and round-trips them through a zip archive:
 * first an "Information" entry of UTF key/value pairs, then one entry per file.
 */
public abstract class AbstractInfoDatum implements InfoDatum {
    /** Pour log **/
    private static Logger   _LOG = Logger.getLogger(AbstractInfoDatum.class.getPackage().getName());

    /** La clé de l'élement, si laisée à {@code null}, il est supposé en lire un **/
    protected String _key;

    /** Les parametres **/
    protected Map<String, String>   _parameters;

    /** Les fichiers associes **/
    protected Map<String, File>     _files;

    /** Les autres objets **/
    protected Map<String, Object> _objects;

    public String toString() {
        StringBuilder   sb = new StringBuilder(256);

        sb.append(getKey()).append("[");

        // Informations
        sb.append("files:").append(_files.size());
        sb.append("params:").append(_parameters.size());

        sb.append("]@");
        sb.append(Integer.toHexString(hashCode()));

        return sb.toString();
    }

    /**
     * Constructeur vide
     */
    protected AbstractInfoDatum() {
        _parameters = new LinkedHashMap<> ();
        _files      = new LinkedHashMap<> ();
        // This is an immutable empty map, so putting into getObjects() throws
        // UnsupportedOperationException unless a subclass replaces _objects.
        _objects    = Collections.emptyMap();
        _key        = null;
    }

    /**
     * Constructeur de duplication
     * @param isource donnees dont il faut dupliquer les informations dans le nouvelle
     */
    public AbstractInfoDatum(InfoDatum isource) {
        // The maps are copied, so adding or removing entries here leaves the source untouched; the
        // File objects themselves are shared.
        _parameters = new LinkedHashMap<> (isource.getParameters());
        _files      = new LinkedHashMap<> (isource.getInputFiles());
        _objects    = Collections.emptyMap();
        _key        = isource.getKey();
    }

    /**
     * Constructeur usuel
     * @param key la cle du groupe de donnees
     */
    public AbstractInfoDatum(String key) {
        this();
        _key = key;
        // Storing the key as the "Key" parameter lets verifyInformations accept it and lets the
        // stream constructor restore _key from the archive.
        _parameters.put("Key", key);
    }
    /**
     * Rebuilds a datum from an archive in the layout written by generateData. File entries are
     * extracted to temp files that are deleted on JVM exit.
     */
    public AbstractInfoDatum(InputStream stream) throws IOException {
        _parameters = new LinkedHashMap<> ();
        _files      = new LinkedHashMap<> ();
        _objects    = Collections.emptyMap();
        _key        = null;

        ZipInputStream zipStream = new ZipInputStream(stream);
        ZipEntry entry = null;

        // Parcourt les entrees
        while ((entry = zipStream.getNextEntry()) != null) {
            if (entry.getName().equals("Information")) { // Procede a la lecture
                DataInput input = new DataInputStream(zipStream);

                try {
                    // Pairs are read until the entry ends, which readUTF signals with
                    // EOFException. A key with no value also ends the loop there, and that key is
                    // dropped.
                    while (true) {
                        String key   = input.readUTF();
                        String value = input.readUTF();

                        _parameters.put(key, value);

                        // The first "Key" pair sets _key; later ones only overwrite the parameter.
                        if (_key == null && key.equals("Key")) {
                            _key = value;
                        }
                    }
                } catch (EOFException ee) {
                    // Ok
                } finally {
                    zipStream.closeEntry();
                }
            } else { // Cree un fichier
                String name   = entry.getName();
                // The temp file prefix is built from _key, so the Information entry must come
                // before every file entry, as generateData writes it. A key starting with an XML
                // declaration is replaced by "Tree." in the prefix.
                File   file   = File.createTempFile( (_key.startsWith("<?xml")?"Tree.":_key)+name, ".aid");
                file.deleteOnExit();
                OutputStream outStream = null;

                try {
                    outStream = new BufferedOutputStream(new FileOutputStream(file));
                    BufferedInputStream in = new BufferedInputStream(zipStream);
                    byte []  read = new byte[1024];
                    int      len  = 1024;

                    while ( (len = in.read(read)) > 0) {
                        outStream.write(read, 0, len);
                    }
                    outStream.flush();
                } finally {
                    if (outStream != null) {
                       outStream.close();
                    }
                    zipStream.closeEntry();
                }

                // Rajout a la liste
                _files.put(name, file);
            }
        }
        // Reached when there is no Information entry, or one without a "Key" pair.
        if (_key == null) {
            throw new IOException("Il n'y a sans doute pas d'entre de type 'Information' dans le fichier zip");
        }
    }

    @Override
    public String getKey() {
        return _key;
    }

    @Override
    public Map<String, String> getParameters() {
        return _parameters;
    }

    @Override
    public Map<String, File> getInputFiles() {
        return _files;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, Object> getObjects() {
        return _objects;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Gestion des informations complementaires
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Les fichiers dont le nom correspond a au moins l'un de ceux-ci
     * ne seront jamais enregistres, pour la creation de l'archive
     * @param name le nom du fichier
     * @return {@code true} si le fichier doit xetre ignore
     */
    protected abstract boolean fileException(String name);

    /**
     * Detruit les fichiers non indispensables, ce qui doit garantir un
     * certain equilibre d'utilisation des ressources du disque machine
     */
    public void clean() {
        for (Map.Entry<String, File> entry: _files.entrySet()) {
            if (fileException( entry.getKey() )) {
                continue;
            }
            entry.getValue().delete();
        }
    }

    /**
     * Assure que les parametres en entree sont present
     * @param params les parametres candidats
     * @return TRUE si valide
     */
    protected boolean verifyInformations(Map<String, String> params) {
        // Both CRC and Key must map to non-null values before an archive is produced.
        if (params.get("CRC")  == null) {
            return false;
        }
        if (params.get("Key") == null) {
            return false;
        }
        return true;
    }

    /**
     * Genere les donnees sous forme d'archive zip
     * @return the new data;
     */
    public byte[] generateData() {

        // Genere la liste des parametres
        Map<String, String> params = getParameters();

        // Returns null without writing anything when a required parameter is missing.
        if (!verifyInformations(params))
            return null;

        ByteArrayOutputStream outStream = new ByteArrayOutputStream(4096);
        ZipOutputStream zipStream = new ZipOutputStream(outStream);

        try {

            // Rajout l'en-tete
            ZipEntry infoEntry = new ZipEntry("Information");
            // Information is written first, in the map's iteration order, because the reading
            // constructor needs _key before it meets any file entry.
            zipStream.putNextEntry(infoEntry);
            // writeUTF throws for a string whose encoded form exceeds 65535 bytes; that ends in
            // the catch below and a null result.
            DataOutput output = new DataOutputStream(zipStream);
            try {
                for (Map.Entry<String, String> param: params.entrySet()) {
                    output.writeUTF(param.getKey());
                    output.writeUTF(param.getValue());
                }
            } finally {
                zipStream.closeEntry();
            }

            // Ajoute maintenant tous les fichiers
            for (Map.Entry<String, File> entry: getInputFiles().entrySet()) {

                // On ne sauvegarde pas le fichier ?
                if (fileException( entry.getKey() )) {
                    continue;
                }

                ZipEntry infoEntry1 = new ZipEntry(entry.getKey());
                zipStream.putNextEntry(infoEntry1);
                InputStream in = null;
                try {
                    // This buffer is flushed, not closed, before closeEntry, because closing it
                    // would close the whole zip stream.
                    BufferedOutputStream out = new BufferedOutputStream(zipStream);
                    in = new BufferedInputStream( new FileInputStream(entry.getValue()));
                    byte []  read = new byte[1024];
                    int      len  = 1024;

                    while ( (len = in.read(read)) > 0 ) {
                        out.write( read, 0, len );
                    }
                    out.flush();
                } finally {
                    // The entry is closed even when copying fails, before the exception reaches
                    // the outer catch.
                    zipStream.closeEntry();
                    if (in != null) {
                        in.close();
                    }
                }
            }

        } catch (IOException ioe) {
            _LOG.log(Level.WARNING, "Probleme lors de la sauvegarde des donnees", ioe);
            return null;
        } finally {
            try {
                // Closing writes the zip central directory, so the byte array is only complete
                // after this.
                zipStream.close();
            } catch (IOException e) {
                _LOG.log(Level.WARNING, "Probleme lors de la fermeture du flux", e);
            }
        }

        return outStream.toByteArray();
    }

}
