/*
 * Checks the string returned by CRCWriter.getCRC against fixed expected values for an empty input,
 * a short literal and two resource files. Each CRCWriter wraps a NullWriter, so only the value it
 * computes matters; every test flushes and closes the writer before asking for the result.
 */
package com.ralrolin.cecilia.lib.util.io;

import com.ralrolin.cecilia.lib.util.TestUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Writer;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;

import org.junit.Assert;
import org.junit.Test;

/**
 * Class to test com.ralrolin.cecilia.lib.util.io.CRCWriter .
 * 
 * @see com.ralrolin.cecilia.lib.util.io.CRCWriter
 */
public class CRCWriterTest extends TestUtility {

  /**
   * Streams a file through the writer in chunks of up to 128 characters, decoded by FileReader
   * with the platform default charset, and returns the writer's result after closing it.
   */
  private static String getCRCFile(File input) throws NoSuchAlgorithmException, IOException {
    CRCWriter writer = new CRCWriter( new NullWriter());
    BufferedReader reader =  new BufferedReader(new FileReader(input));
    
    char[] read = new char[128];
    int len = read.length;
    while ((len = reader.read(read)) > 0) {
      writer.write(read, 0, len);
    }
    writer.flush();
    writer.close();
    reader.close();
    
    return writer.getCRC();
  }

  /**
   * Writer that discards every character, giving CRCWriter a target with no side effects.
   */
  static class NullWriter extends Writer {
    public void write(char[] cbuf, int off, int len) throws IOException {
      // Write nothing
    }
    public void flush() throws IOException {
      // Write nothing
    }
    public void close() throws IOException {
      // Write nothing
    }
  }

  @Test
  public void testWriterEmpty() throws NoSuchAlgorithmException, IOException {
    // Nothing is written, so the expected value is the result for empty input.
    CRCWriter writer = new CRCWriter( new NullWriter());
    writer.flush();
    writer.close();
    Assert.assertEquals("D41D8CD98F00B204E9800998ECF8427E", writer.getCRC() );
  }

  @Test
  public void testWriterTomtom() throws NoSuchAlgorithmException, IOException {
    CRCWriter writer = new CRCWriter( new NullWriter());
    writer.write("tomtom");
    writer.flush();
    writer.close();
    Assert.assertEquals("DBF2641B360D20ED942A79B59D0CD5BD", writer.getCRC() );
  }
 
  @Test
  public void testWriterFFT1439File1() throws NoSuchAlgorithmException, IOException, URISyntaxException {
    // The file is looked up on the classpath relative to this class's package.
    File input = new File(getClass().getResource("CRCWriterFile1.ara").toURI());
    Assert.assertEquals("2BAB91FCA15EBA5B6078B21930A40B14", getCRCFile(input) );
  }

  @Test
  public void testWriterFFT1439File2() throws NoSuchAlgorithmException, IOException, URISyntaxException {
    File input = new File(getClass().getResource("CRCWriterFile2.ara").toURI());
    Assert.assertEquals("27B9B84417FBF7D2119B927E94E25F1F", getCRCFile(input) );
  }
}
