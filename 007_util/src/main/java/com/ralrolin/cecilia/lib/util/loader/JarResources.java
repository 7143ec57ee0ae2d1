package com.ralrolin.cecilia.lib.util.loader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The entries of a jar, read once into memory, by entry name ("a/b/C.class").
 */
public class JarResources {

    private static final Logger _LOG = Logger.getLogger(JarResources.class.getName());

    /**
     * Entry name to content. Folders are not stored, and a name given twice keeps its last
     * content.
     */
    private final Map<String, byte[]> _entries = new HashMap<String, byte[]>();
    private Manifest _manifest;
    /**
     * Read a jar file; a jar that cannot be read gives no entry (the failure is logged).
     *
     * @param jarName the path of the jar
     */
    public JarResources(String jarName) {
        // The file is closed here. A failure during reading keeps the entries read before it.
        try (InputStream input = new FileInputStream(jarName)) {
            read(input);
        } catch (IOException e) {
            _LOG.log(Level.WARNING, "Cannot read the jar " + jarName, e);
        }
    }

    /**
     * Read a jar from a stream, which is read to its end but not closed.
     *
     * @param jarStream the jar content
     */
    public JarResources(InputStream jarStream) {
        try {
            read(jarStream);
        } catch (IOException e) {
            _LOG.log(Level.WARNING, "Cannot read the jar stream", e);
        }
    }

    private void read(InputStream input) throws IOException {
        // The JarInputStream is not closed, because closing it would close the caller's stream.
        JarInputStream jar = new JarInputStream(input);
        // JarInputStream reads the manifest itself and does not return it from getNextJarEntry, so
        // it is not among the entries.
        _manifest = jar.getManifest();
        JarEntry entry;
        byte[] buffer = new byte[8192];
        while ((entry = jar.getNextJarEntry()) != null) {
            if (entry.isDirectory()) {
                continue;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int len;
            // jar.read reads only the current entry and gives -1 at its end.
            while ((len = jar.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            _entries.put(entry.getName(), out.toByteArray());
        }
    }

    /**
     * @return the manifest of the jar, null if it has none
     */
    public Manifest getManifest() {
        return _manifest;
    }

    /**
     * @param name the entry name
     * @return the bytes of the entry, null if the jar does not hold it
     */
    public byte[] getResource(String name) {
        return _entries.get(name);
    }

    /**
     * @param name the entry name
     * @return a URL that reads the entry from memory, null if the jar does not hold it
     */
    public URL getURLAccess(final String name) {
        final byte[] data = _entries.get(name);
        if (data == null) {
            return null;
        }
        // The handler holds the bytes, so the URL reads from memory; each getInputStream starts
        // again at the first byte.
        URLStreamHandler handler = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) {
                return new URLConnection(u) {
                    @Override
                    public void connect() {
                        // There is nothing to open; the data is already in memory.
                        connected = true;
                    }

                    @Override
                    public InputStream getInputStream() {
                        return new ByteArrayInputStream(data);
                    }

                    @Override
                    public int getContentLength() {
                        return data.length;
                    }
                };
            }
        };
        try {
            // Passing the handler lets URL accept the protocol name "jarres", which it does not
            // know otherwise. The leading "/" makes the path absolute.
            return new URL("jarres", "", -1, "/" + name, handler);
        } catch (MalformedURLException e) {
            _LOG.log(Level.WARNING, "Cannot make the URL of " + name, e);
            return null;
        }
    }
}
