package com.ralrolin.cecilia.lib.util;

import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.xml.sax.Locator;

/** Basic function tu use for Junit test. */
public class TestUtility {

  /** Trace management */
  protected static final boolean _TRACE = false;

  /**
   * To trace junit test.
   *
   * @param msg
   *          the message to display.
   */
  protected static void trace(final String msg) {
    if (_TRACE) {
      System.out.println(msg);
    }
  }

  /** property key for Jenkins JUnit runs */
  public static final String PROP_JUNIT_JENKINS = "cecilia.junit.jenkins";

  /** OS is windows ? */
  protected static boolean __WIN = System.getProperty("os.name").contains("Win");

  /** Initialization of the test. */
  @Before
  public void setUp() {
    // default with no operations
  }

  /** release memory according to test processing. */
  @After
  public void tearDown() {
    // default with no operations
  }

  /**
   * @return the base path for retrieving resources.
   * @param define
   *          from which we want to have the path of basic needed for referencing resources
   *          related to the object {@code define}.
   */
  protected String getBasePath(final Class<?> define) {
    final String nameRes = define.getName().replace('.', '/') + ".class";
    final URL url = define.getClassLoader().getResource(nameRes);
    if (url == null) {
      Assert.fail("Don't find url of class : " + define.getName());
    }

    try {
      // Decoding turns %20 and similar escapes back into real characters so the path works as a
      // file path.
      final String urlStr = URLDecoder.decode(url.toString(), "UTF-8");
      if (urlStr.startsWith("file:/")) {
        final int pos = urlStr.lastIndexOf(define.getSimpleName() + ".class");
        if (pos != -1) {
          // Strips "file:" on other systems and "file:/" on Windows, e.g. "file:/C:/x/" gives
          // "C:/x/" and "file:/home/x/" gives "/home/x/".
          return urlStr.substring((__WIN) ? 6 : 5, pos);
        }
      }
      // A class loaded from a jar or any URL other than a file is not supported, and the test
      // fails.
      Assert.fail("Don't support url : " + urlStr);
    }
    catch (final UnsupportedEncodingException e) {
      Assert.fail("UnsupportedEncodingException " + e.getMessage());
    }
    // Only reached after Assert.fail, which throws, so callers never actually get null.
    return null;

  }

  /**
   * Calculates the root of the resources use for JUnit test according to OS.
   *
   * @param pathName
   *          according to the root of resources
   * @param fileName
   *          relative to the resources
   * @return the correct root for the file.
   *
   */
  protected String constructBasePath(final String pathName, final String fileName) {
    final StringBuffer sb = new StringBuffer(256);
    // Uses the runtime subclass, so resources are resolved next to the compiled test class.
    sb.append(getBasePath(getClass()));
    if (pathName != null && pathName.length() > 0) {
      sb.append(pathName).append("/");
    }
    sb.append(fileName);
    return sb.toString();
  }

  /**
   * Used in debug to calculate expected value for JUnit.
   *
   * @param out
   *          the result string to analize
   */
  protected void printResult(final String out) {
    final StringTokenizer st = new StringTokenizer(out, "\n");
    while (st.hasMoreTokens()) {
      System.out.print("\"");
      System.out.print(st.nextToken());
      if (st.hasMoreTokens()) {
        // Prints each line as a quoted Java string literal that keeps its \n, joined with '+',
        // ready to paste as an expected value.
        System.out.println("\\n\" +");
      } else {
        System.out.println("\\n\"");
      }
    }

  }

  /**
   * Used in debug to sve in file the expected value for JUnit.
   *
   * @param out
   *          the output string to analyze
   * @param ref
   *          reference file
   * @throws Throwable
   *           if an exception occurs
   */
  protected void traceOutput(final String out, final File ref) throws Throwable {

    // Short output is printed; long output is written to the reference file, which overwrites it.
    if (out.length() < 10000) {
      System.out.println(out);
    } else {
      final FileWriter writer = new FileWriter(ref);
      writer.write(out);
      writer.close();
    }
  }

  /**
   * Parses an XML stream with the given handler.
   *
   * @param input
   *          the XML stream
   * @param handler
   *          the SAX handler
   * @throws IOException
   *           if the stream cannot be read or parsed
   */
  protected void readXml(final InputStream input, final SAXExtendedHandler handler) throws IOException {

    try {
      // Use the default (non-validating) parser
      final SAXParserFactory fabrique = SAXParserFactory.newInstance();
      // Disabling external entities and external DTD loading stops the parser from reading
      // external files or URLs during parsing.
      fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
      fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      fabrique.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

      final SAXParser parseur = fabrique.newSAXParser();

      // Parse the input
      parseur.parse(input, handler);
    }
    catch (final IOException e) {
      // I/O errors are rethrown unchanged, and every other failure is wrapped with the handler's
      // parse position.
      throw e;
    }
    catch (final Exception e) {
      final StringBuffer sb = new StringBuffer();
      sb.append("Error during XML flow reading\n");

      final Locator loc = handler.getLocator();
      if (loc != null) {
        sb.append("in [line = ");
        sb.append(loc.getLineNumber());
        sb.append("] [col = ");
        sb.append(loc.getColumnNumber());
        sb.append("]\n");
      }
      sb.append(e.getMessage());

      throw new IOException(sb.toString(), e);
    }
  }

  /** define basic */
  protected static String XML_DEFINE = "<?xml version='1.0'?>\n";

  /**
   * Read all the content of the binary
   *
   * @param resourceAsStream
   *          input stream
   * @return data content of the stream
   */
  protected String readResourceStream(final InputStream resourceAsStream) throws IOException {
    // ISO-8859-1 maps every byte to exactly one character, so any input decodes without error.
    return readResourceStream(resourceAsStream, StandardCharsets.ISO_8859_1);
  }

  /**
   * Read all the content of the binary
   *
   * @param resourceAsStream
   *          input stream
   * @param cs
   *          charsets of the stream
   * @return data content of the stream
   */
  protected String readResourceStream(final InputStream resourceAsStream, final Charset cs) throws IOException {
    final StringBuilder writeBuffer = new StringBuilder(2048);
    // The reader is not closed here, so the caller still owns the stream.
    final Reader reader = new InputStreamReader(resourceAsStream, cs);

    char[] readBuffer = new char[1024];
    int len;
    while ((len = reader.read(readBuffer)) != -1) {
      writeBuffer.append(readBuffer, 0, len);
    }
    return writeBuffer.toString();
  }
}
