package com.ralrolin.cecilia.lib.util.io;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.CodeSource;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * File and path helpers: copies, relative paths, checks of the paths typed in dialogs.
 */
public class FileUtility {

    private static final Logger _LOG = Logger.getLogger(FileUtility.class.getName());

    /** characters that a file name may not hold on the usual systems */
    private static final String FORBIDDEN_FILENAME_CHARS = "\\/:*?\"<>|";

    private FileUtility() {
        // static only
    }

    /**
     * Copy a file, replacing the destination.
     *
     * @param src the file to copy
     * @param dst the copy
     * @throws IOException if the copy fails
     */
    public static void copyFile(File src, File dst) throws IOException {
        // Without REPLACE_EXISTING, Files.copy throws FileAlreadyExistsException when the
        // destination exists.
        Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Copy all of a stream into another; neither is closed.
     *
     * @param input  the stream to read up to its end
     * @param output the stream to write
     * @throws IOException if reading or writing fails
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // read returns -1 only at the end, and it may fill only part of the buffer, so only the
        // first len bytes are written.
        while ((len = input.read(buffer)) != -1) {
            output.write(buffer, 0, len);
        }
        // Flushed so that buffered bytes reach their target; closing stays with the caller.
        output.flush();
    }

    /**
     * @param file a file that may not exist yet
     * @return true if the file can be written: the existing file is writable, or its folder exists
     *         and is writable
     */
    public static boolean canWrite(File file) {
        if (file == null) {
            return false;
        }
        // An existing folder gives false, even when it is writable.
        if (file.exists()) {
            return file.isFile() && file.canWrite();
        }
        // Made absolute so that a bare name like "a.txt" has a parent, the working directory;
        // getParentFile of "a.txt" itself is null.
        File parent = file.getAbsoluteFile().getParentFile();
        return parent != null && parent.isDirectory() && parent.canWrite();
    }

    /**
     * @param path a file path or name
     * @return the extension with its dot (".svg"), or "" when the name has none
     */
    public static String getFileExt(String path) {
        if (path == null) {
            return "";
        }
        // Both separators are checked, so Windows and Unix paths give the same result on any
        // system.
        int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        int dot = path.lastIndexOf('.');
        // Covers no dot (-1), a dot in a folder name ("a.b/c": sep 3, dot 1), and a name that
        // starts with a dot ("d/.rc": sep 1, dot 2). All of these give "". "a." gives ".".
        if (dot <= sep + 1) {
            return "";
        }
        return path.substring(dot);
    }

    /**
     * Replace the characters that may not stand in a file name by '_'.
     *
     * @param name the name to use as a file name
     * @return the protected name, "" for null
     */
    public static String protectFilename(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Control characters below space are replaced too, not only the listed ones.
            if (c < ' ' || FORBIDDEN_FILENAME_CHARS.indexOf(c) >= 0) {
                sb.append('_');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Escape a text for an XML attribute or element value.
     *
     * @param txt the text, null gives ""
     * @return the escaped text
     */
    public static String convertXML(String txt) {
        if (txt == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(txt.length() + 16);
        for (int i = 0; i < txt.length(); i++) {
            char c = txt.charAt(i);
            // Each character is replaced on its own, so the input "&lt;" becomes "&amp;lt;". Both
            // quote kinds are escaped, so the result fits an attribute in either quoting.
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&apos;");
                break;
            default:
                sb.append(c);
                break;
            }
        }
        return sb.toString();
    }

    /**
     * The path of a file relative to a base folder when the file stands under it; otherwise the
     * path unchanged. For example base "/opt/cec" and "/opt/cec/plugins/a.jar" give
     * "plugins/a.jar" (with the system separator).
     *
     * @param basePath the base folder, may be null
     * @param path     the path, may be relative
     * @return the relative path, or the given path
     */
    public static String getDiffPath(String basePath, String path) {
        if (basePath == null || path == null) {
            return path;
        }
        File base = new File(basePath).getAbsoluteFile();
        File file = new File(path);
        // A relative path has no fixed place to compare with the base, so it is kept as given.
        if (!file.isAbsolute()) {
            return path;
        }
        try {
            // Canonical forms resolve "..", "." and links, so "/opt/cec/x/../a.jar" is still found
            // under "/opt/cec".
            base = base.getCanonicalFile();
            file = file.getCanonicalFile();
        } catch (IOException e) {
            // On failure both paths keep their absolute form and are compared as plain text.
            base = base.getAbsoluteFile();
        }
        String b = base.getPath();
        String f = file.getPath();
        if (f.equals(b)) {
            return ".";
        }
        // The separator is added so that base "/opt/cec" does not match "/opt/cec2/a.jar". A root
        // such as "/" already ends with one.
        String prefix = b.endsWith(File.separator) ? b : b + File.separator;
        if (f.startsWith(prefix)) {
            return f.substring(prefix.length());
        }
        return path;
    }

    /**
     * The folder that holds the classes of a class: the folder of its jar, or the class folder.
     *
     * @param cls the class
     * @return the folder path, the working directory when it cannot be found
     */
    public static String getBasePath(Class<?> cls) {
        try {
            CodeSource source = cls.getProtectionDomain().getCodeSource();
            // The code source or its location can be null, for instance for classes of the
            // platform; the working directory is used then.
            if (source != null && source.getLocation() != null) {
                URL url = source.getLocation();
                // Only a file URL names a local folder; other locations fall back to the working
                // directory.
                if ("file".equals(url.getProtocol())) {
                    // toURI decodes escapes such as "%20", which URL.getPath would leave in the
                    // name.
                    File file = new File(url.toURI());
                    // A jar gives the folder holding it; a class folder is used as it is.
                    if (file.isFile()) {
                        file = file.getParentFile();
                    }
                    if (file != null) {
                        return file.getAbsolutePath();
                    }
                }
            }
        } catch (SecurityException | URISyntaxException | IllegalArgumentException e) {
            _LOG.log(Level.FINE, "getBasePath(" + cls.getName() + ")", e);
        }
        return new File(System.getProperty("user.dir")).getAbsolutePath();
    }

    /**
     * Find an executable from a configured path. A relative path is looked up in the working
     * directory, then in the base folder of the class ({@link #getBasePath(Class)}). A folder
     * path is completed with the executable name (with ".exe" on Windows when needed).
     *
     * @param path  the configured path, null or empty when none is configured
     * @param exist true to return only an existing file
     * @param name  the executable name, used when the path is a folder
     * @param cls   the class whose base folder completes a relative path
     * @return the executable, or null when none is found
     */
    public static File findExecute(String path, boolean exist, String name, Class<?> cls) {
        if (path == null || path.trim().length() == 0) {
            return null;
        }
        File file = new File(path.trim());
        // The base folder is tried only when the relative path is not found from the working
        // directory.
        if (!file.isAbsolute() && !file.exists() && cls != null) {
            File inBase = new File(getBasePath(cls), path.trim());
            if (inBase.exists()) {
                file = inBase;
            }
        }
        if (file.isDirectory() && name != null) {
            file = new File(file, name);
        }
        // On Windows ".exe" is tried only when the name as given does not exist and does not
        // already end with it.
        if (!file.exists() && System.getProperty("os.name", "").startsWith("Windows")
                && !file.getName().toLowerCase().endsWith(".exe")) {
            File exe = new File(file.getPath() + ".exe");
            if (exe.exists()) {
                file = exe;
            }
        }
        // With exist false, a path that does not exist is still returned, so the caller can report
        // or create it.
        if (exist && !file.isFile()) {
            _LOG.fine("findExecute: no executable at " + file);
            return null;
        }
        // Made absolute so the result does not depend on the working directory given to a later
        // process.
        return file.getAbsoluteFile();
    }

    /**
     * Check a path typed by the user; a bad path is reported in a message box and the field gets
     * the focus.
     *
     * @param path  the path
     * @param write true for a file to write (its folder must exist, an existing file must be
     *              writable), false for a file to read (it must exist and be readable)
     * @param ctrl  the field holding the path, owner of the message box
     * @param title the title of the message box
     * @return true if the path can be used
     */
    public static boolean verifyPath(String path, boolean write, Component ctrl, String title) {
        String error = checkPath(path, write);
        if (error != null) {
            showError(error, ctrl, title);
            return false;
        }
        return true;
    }

    /**
     * Check several paths typed by the user, as {@link #verifyPath(String, boolean, Component,
     * String)}, and check that no two of them name the same file.
     *
     * @return true if all the paths can be used
     */
    public static boolean verifyPaths(boolean write, Component ctrl, String title, String[] paths) {
        Set<File> files = new HashSet<File>();
        for (String path : paths) {
            // verifyPath has already shown the message; stopping at the first bad path gives only
            // one message box.
            if (!verifyPath(path, write, ctrl, title)) {
                return false;
            }
            // path is not null or blank here, since verifyPath rejected those. Canonical forms
            // make "b.txt" and "x/../b.txt" count as the same file.
            File file = new File(path.trim()).getAbsoluteFile();
            try {
                file = file.getCanonicalFile();
            } catch (IOException e) {
                // keep the absolute file
            }
            // add returns false when an equal file is already in the set.
            if (!files.add(file)) {
                showError("The same file is given twice: " + path, ctrl, title);
                return false;
            }
        }
        return true;
    }

    /**
     * @return the error text, null when the path is good
     */
    private static String checkPath(String path, boolean write) {
        if (path == null || path.trim().length() == 0) {
            return "No file is given.";
        }
        // Made absolute so that a bare file name gets the working directory as its folder.
        File file = new File(path.trim()).getAbsoluteFile();
        if (file.isDirectory()) {
            return "The path is a folder, not a file: " + path;
        }
        if (write) {
            File parent = file.getParentFile();
            if (parent == null || !parent.isDirectory()) {
                // parent is null for a root path.
                return "The folder does not exist: " + ((parent == null) ? path : parent.getPath());
            }
            // An existing file must itself be writable; a new file needs a writable folder.
            if (file.exists() ? !file.canWrite() : !parent.canWrite()) {
                return "The file cannot be written: " + path;
            }
        } else {
            if (!file.exists()) {
                return "The file does not exist: " + path;
            }
            if (!file.canRead()) {
                return "The file cannot be read: " + path;
            }
        }
        return null;
    }

    private static void showError(String msg, Component ctrl, String title) {
        _LOG.fine(msg);
        // The message box is modal: the focus moves to the field only after it is closed.
        JOptionPane.showMessageDialog(ctrl, msg, title, JOptionPane.ERROR_MESSAGE);
        if (ctrl instanceof JComponent) {
            ((JComponent) ctrl).requestFocusInWindow();
        }
    }
}
