package com.ralrolin.cecilia.lib.util.diff;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Two files compared token by token. */
public class DiffFileTokenTest {

    /** folder of the files the test writes, removed after the test */
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @Test
    public void testQuotedTextDiffers() throws Exception {
        File f1 = _tmp.newFile();
        File f2 = _tmp.newFile();
        Files.write(f1.toPath(), "name \"abc\";".getBytes(StandardCharsets.UTF_8));
        Files.write(f2.toPath(), "name \"abd\";".getBytes(StandardCharsets.UTF_8));
        // The files differ by one letter inside quotes, so quoted text must take part in the
        // comparison; false means they differ.
        Assert.assertFalse(new DiffFileToken(f1, f2).compare());
    }
}
