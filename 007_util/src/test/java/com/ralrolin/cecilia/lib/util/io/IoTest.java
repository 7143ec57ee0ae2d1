package com.ralrolin.cecilia.lib.util.io;

import com.ralrolin.cecilia.lib.util.TestUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

/**
 * FileUtility, ProcessLauncher and Base64 as their callers use them.
 */
public class IoTest extends TestUtility {

    /** folder of the files the test writes, removed after the test */
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /** The plugin dialogs store a chosen file relative to the plugin folder (EditMenuDlg). */
    @Test
    public void testDiffPath() throws IOException {
        File base = _tmp.newFolder();
        File jar = new File(new File(base, "plugins"), "a.jar");
        // The relative part uses the platform separator.
        Assert.assertEquals("plugins" + File.separator + "a.jar",
                FileUtility.getDiffPath(base.getPath(), jar.getAbsolutePath()));
        // a file outside the base folder keeps its path
        File other = new File(base.getParentFile(), base.getName() + "x" + File.separator + "b.jar");
        // The sibling folder name starts with the base name plus "x", so a plain text prefix test
        // would make it relative by mistake.
        Assert.assertEquals(other.getAbsolutePath(), FileUtility.getDiffPath(base.getPath(), other.getAbsolutePath()));
    }

    /**
     * SQLConnection runs a second JVM and treats a non-zero exit value as a failure; its error
     * stream goes to the log.
     */
    @Test
    public void testProcessLauncherExitAndStreams() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // The java of the running JVM, so no java is needed on the PATH.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // An empty folder as class path, so the main class is never found.
        String dir = _tmp.newFolder().getPath();
        int result = new ProcessLauncher(out, err).exec(new String[] { java, "-cp", dir, "NoSuchMainClass" });
        // The java launcher exits with 1 when it cannot load the main class.
        Assert.assertEquals(1, result);
        // The launcher's message goes to the error stream, which must be copied to err.
        Assert.assertTrue(err.toString(), err.toString().contains("NoSuchMainClass"));
        // Nothing is written to standard output.
        Assert.assertEquals(0, out.size());
    }

    /**
     * PerformExportXML6 writes a zip model through Base64.InputStream(istream, 9) (encode, lines of
     * 76) and DBFolderHandlerXml reads it back with Base64.decode(text, 4) (kept packed).
     */
    @Test
    public void testBase64ExportImport() throws IOException {
        byte[] raw = new byte[300];
        // A fixed seed gives the same bytes on every run.
        new Random(7).nextBytes(raw);
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        // Random bytes hardly compress, so the packed data stays over 300 bytes.
        try (GZIPOutputStream gz = new GZIPOutputStream(packed)) {
            gz.write(raw);
        }
        byte[] data = packed.toByteArray();

        StringBuilder text = new StringBuilder();
        try (Reader input = new InputStreamReader(new Base64.InputStream(new ByteArrayInputStream(data), 9))) {
            char[] cbuf = new char[100];
            int len;
            while ((len = input.read(cbuf)) != -1) {
                text.append(cbuf, 0, len);
            }
        }
        // Over 300 bytes encode to over 400 characters, so more than one line of 76 is needed.
        String[] lines = text.toString().split("\n");
        Assert.assertTrue(lines.length > 1);
        for (String line : lines) {
            Assert.assertTrue(line, line.length() <= 76);
        }
        // The decoded bytes must equal the gzip output, not the raw bytes, since option 4 keeps
        // them packed.
        Assert.assertArrayEquals(data, Base64.decode(text.toString(), 4));
    }

    /** A reader may return fewer chars than asked before its end (FormatArbConvert.read(Reader)). */
    @Test
    public void testBasicLexerShortReads() {
        Reader reader = new StringReader("hello world") {
            @Override
            public int read(char[] cbuf, int off, int len) throws IOException {
                // At most 3 chars per read, so the lexer must keep reading until the line is
                // complete.
                return super.read(cbuf, off, Math.min(len, 3));
            }
        };
        // Input without a line end still gives its whole text as the last line.
        Assert.assertEquals("hello world", new BasicLexer(reader).readLine());
    }

    /** TargetsSeqPanel saves a filter expression with writeAttrWithValue; a quote in it must read back. */
    @Test
    public void testIndentWriterAttrWithQuote() throws Exception {
        StringWriter out = new StringWriter();
        IndentWriter writer = new IndentWriter(out, "  ");
        writer.write("<exclude ");
        // The value holds double quotes; however the writer quotes or escapes it, the XML parser
        // must read it back unchanged.
        writer.writeAttrWithValue("expression", "name = \"a\"");
        writer.write("/>");
        writer.close(false);
        Assert.assertEquals("name = \"a\"", DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(out.toString()))).getDocumentElement().getAttribute("expression"));
    }
}
