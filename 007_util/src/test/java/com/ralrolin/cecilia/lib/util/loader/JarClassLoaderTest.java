/*
 * Builds a small jar that holds the compiled bytes of xmlTypeNode and a text entry, then reads
 * both back through a JarClassLoader that has no parent. The checks cover which loader defines the
 * class, its repeated loading, the resource, the manifest and the failure for a class the jar
 * lacks.
 */
package com.ralrolin.cecilia.lib.util.loader;

import com.ralrolin.cecilia.lib.util.TestUtility;
import com.ralrolin.cecilia.lib.util.xmlparser.xmlTypeNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A JarClassLoader takes its classes and resources from the jar (through JarResources and
 * MultiClassLoader).
 */
public class JarClassLoaderTest extends TestUtility {

    /** folder of the files the test writes, removed after the test */
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @Test
    public void testLoadClassAndResourceFromJar() throws Exception {
        // A loader looks a class up under its binary name with dots turned into slashes and
        // ".class" added.
        String entry = xmlTypeNode.class.getName().replace('.', '/') + ".class";
        byte[] classBytes;
        try (InputStream in = xmlTypeNode.class.getClassLoader().getResourceAsStream(entry)) {
            classBytes = in.readAllBytes();
        }
        File jar = new File(_tmp.newFolder(), "small.jar");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // Each putNextEntry closes the entry before it, so the class bytes and the text land in
        // separate entries.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
            out.putNextEntry(new JarEntry(entry));
            out.write(classBytes);
            out.putNextEntry(new JarEntry("data/note.txt"));
            out.write("note".getBytes(StandardCharsets.UTF_8));
        }

        // no parent on the class path: the class can only come from the jar
        JarClassLoader loader = new JarClassLoader(jar.getPath(), null);
        Class<?> cls = loader.loadClass(xmlTypeNode.class.getName());
        Assert.assertSame(loader, cls.getClassLoader());
        // The jar loader defines its own copy, a Class distinct from the one on the test class
        // path despite the same name.
        Assert.assertNotSame(xmlTypeNode.class, cls);
        // Same count of enum constants shows the jar held the same compiled enum.
        Assert.assertEquals(xmlTypeNode.values().length, cls.getEnumConstants().length);
        // A second load must return the class already defined, not define it again.
        Assert.assertSame(cls, loader.loadClass(xmlTypeNode.class.getName()));
        try (InputStream in = loader.getResourceAsStream("data/note.txt")) {
            Assert.assertEquals("note", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        Assert.assertNotNull(loader.getManifest());
        try {
            loader.loadClass("com.example.Missing");
            Assert.fail("class not in the jar");
        } catch (ClassNotFoundException e) {
            // expected
        }
    }
}
