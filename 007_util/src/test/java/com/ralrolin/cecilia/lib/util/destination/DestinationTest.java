package com.ralrolin.cecilia.lib.util.destination;

import com.ralrolin.cecilia.lib.util.TestUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The destinations as DiffFMEA, the ban "destination" type and PluginCmdJSyntax use them.
 */
public class DestinationTest extends TestUtility {

    /** folder of the files the test writes, removed after the test */
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /** A record whose text is its message. */
    static class Msg implements Record {
        private final String _msg;

        Msg(String msg) {
            _msg = msg;
        }

        @Override
        public String toString() {
            return _msg;
        }
    }

    /** A layout with a head and a tail, as the XML layouts. */
    static class TagLayout extends Layout {
        @Override
        public String format(Record rec) {
            // Each record ends with a line break, so the expected text below is line by line.
            return "<r>" + rec + "</r>\n";
        }

        @Override
        public String getHead(Destination destination) {
            return "<log>\n";
        }

        @Override
        public String getTail(Destination destination) {
            return "</log>\n";
        }
    }

    /** PluginTaskFMEADiff shows dest.getString() after the run: head, records, tail. */
    @Test
    public void testStringHeadRecordsTail() {
        DestinationString dest = new DestinationString(100);
        dest.setLayout(new TagLayout());
        dest.publish(new Msg("a"));
        dest.publish(new Msg("b"));
        // The tail is expected only once the destination is closed, so getString is read after
        // close.
        dest.close();
        // Head once before the first record, tail once after the last.
        Assert.assertEquals("<log>\n<r>a</r>\n<r>b</r>\n</log>\n", dest.getString());
    }

    /**
     * PluginCmdJSyntax has the script build a DestinationRecord by class name with "Limit"; the
     * records are read after a failure, formatted by the default layout when none is given.
     */
    @Test
    public void testRecordLimitByConfigure() throws ReflectiveOperationException {
        // Built by class name through the no-argument constructor, as a script does; the limit can
        // then only come through configure.
        Destination dest = Class.forName(DestinationRecord.class.getName()).asSubclass(Destination.class)
                .getDeclaredConstructor().newInstance();
        Map<String, Object> params = new HashMap<String, Object>();
        // The limit is given as text, as the parameters of a script are.
        params.put("Limit", "2");
        dest.configure(params, null);
        for (String msg : new String[] { "one", "two", "three" }) {
            dest.publish(new Msg(msg));
        }
        dest.close();
        DestinationRecord rec = (DestinationRecord) dest;
        // The third record is dropped: the first two are kept, not the last two.
        Assert.assertEquals(2, rec.getNbrRecord());
        // Without a layout, each record is its text followed by a line break.
        Assert.assertEquals(Arrays.asList("one\n", "two\n"), rec.getRecords());
    }

    /** PluginTaskFMEAVerif adds each result to the same file (append = true), in UTF-8. */
    @Test
    public void testFileAppend() throws IOException {
        File file = new File(_tmp.newFolder(), "result.txt");
        // The accented word checks that the file is written and read in UTF-8.
        for (String msg : new String[] { "première", "second" }) {
            // A new destination for each result; only append mode keeps the first line when the
            // second opens the same file.
            Destination dest = new DestinationFile();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(DestinationFile.PARAM_FILE, file);
            params.put(DestinationFile.PARAM_APPEND, "true");
            dest.configure(params, null);
            dest.publish(new Msg(msg));
            dest.close();
        }
        // Decoded as UTF-8: any other encoding of the accented letter would not compare equal.
        Assert.assertEquals("première\nsecond\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** The console destination (default of AltaEngine) writes to System.out and leaves it open. */
    @Test
    public void testConsoleLeavesOutOpen() {
        PrintStream saved = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(buffer, true);
        System.setOut(out);
        try {
            Destination dest = new DestinationConsole();
            dest.publish(new Msg("hello"));
            // Closing must leave System.out open; a print on a closed PrintStream sets its error
            // flag.
            dest.close();
            out.print("after");
            // checkError flushes and returns true once any write failed, such as a write after
            // close.
            Assert.assertFalse(out.checkError());
        } finally {
            // Restored even when an assertion fails, so later tests print to the real console.
            System.setOut(saved);
        }
        // Read after the restore, once the stream is no longer System.out.
        Assert.assertEquals("hello\nafter", buffer.toString());
    }
}
