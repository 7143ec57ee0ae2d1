package com.ralrolin.cecilia.lib.util;

import com.ralrolin.cecilia.lib.util.io.CRCWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Unitity to read mac adress.
 *
 */
public class MacAdressUtility {

  /** to use the plugin name to calculate the fake mac address */
  public static final String PROP_LICENSE_MACNAME = "cecilia.core.LicenseName";

  /**
   * Read once when the class loads, so setting the system property later has no effect on
   * getMACAddress.
   */
  private static final boolean LICENSE_MAC_WITH_NAME = Boolean.getBoolean(MacAdressUtility.PROP_LICENSE_MACNAME);

  /**
   * entry point to test the function.
   */
  public static void main(final String[] args) {

    try {
      System.out.println(readMACAddressWithIPConfig());
      System.out.println(getMACAddressWithJava6());
      System.out.println(getMACAddressWithName());
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Calculates the MAC address.
   *
   * @return uniq identifier machine
   * @exception Exception to get the Mac
   */
  public static String getMACAddress() throws Exception {
    // The host-name variant gives one stable value per host name, while the hardware variant
    // changes with the set of network interfaces present.
    if (LICENSE_MAC_WITH_NAME) {
      return getMACAddressWithName();
    }
    return getMACAddressWithJava6();
  }

  /**
   * @return a fake mac address using the host name.
   * @exception Exception if an IOException occures
   */
  private static String getMACAddressWithName() throws Exception {
    // Throws UnknownHostException when the local host name cannot be resolved; this propagates to
    // the caller.
    final String name = InetAddress.getLocalHost().getHostName();

    // mac address calculating using crc algoritm
    final CRCWriter writer = new CRCWriter(new StringWriter());
    writer.write(name);
    writer.close();

    // The result comes from the CRC computed over the host name characters, not from any hardware
    // address.
    return writer.getMAC();
  }

  /**
   * @return mac address with java 6 capabilities.
   * @exception Exception to get the Mac
   */
  private static String getMACAddressWithJava6() throws Exception {

    // StringBuffer is only used locally here; the capacity of 256 is an initial size, not a limit.
    final StringBuffer result = new StringBuffer(256);
    final Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();

    while (networks.hasMoreElements()) {

      final NetworkInterface network = networks.nextElement();
      // Returns null for interfaces without a hardware address, such as loopback, and some virtual
      // interfaces report other lengths.
      final byte[] mac = network.getHardwareAddress();

      // only 6-byte hardware addresses are kept
      if (mac == null || mac.length != 6) {
        continue;
      }

      final StringBuilder sb = new StringBuilder();
      for (int i = 0; i < mac.length; i++) {
        // The %02X format of a byte prints two upper-case hex digits, e.g. bytes 0x0A, 0xFF give
        // "0A-FF"; the dash is skipped after the last byte.
        sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
      }

      // Addresses are joined with ';' and there is no separator before the first one, e.g.
      // "00-1A-2B-3C-4D-5E;00-1A-2B-3C-4D-5F".
      if (result.length() > 0) {
        result.append(";");
      }

      result.append(sb.toString());
    }

    // An empty result is reported as an error rather than returned as an empty identifier.
    if (result.length() == 0) {
      throw new IOException("No Mac address");
    }

    return result.toString();
  }

  /**
   * read the mac address linked to the current network interface.
   *
   * @return uniq identifier machine
   * @exception Exception to get the Mac
   */
  private static String readMACAddressWithIPConfig() throws Exception {

    // Depends on the ipconfig command, so it only yields addresses where that command exists;
    // otherwise exec throws IOException.
    final Collection<String> lines = MacAdressUtility.exec("ipconfig /all", false);

    String MACAddress = null;

    final StringBuffer MACAddresses = new StringBuffer();

    // Each line contributes at most its first address, because parseMACLine stops at the first
    // match.
    for (final Iterator<String> iter = lines.iterator(); iter.hasNext();) {
      if ((MACAddress = parseMACLine(iter.next())) != null) {
        MACAddresses.append(MACAddress);
        MACAddresses.append(';');
      }
    }

    // Suppress the last ';'
    if (MACAddresses.length() != 0) {
      // Every address was followed by ';', so only the last one is removed; with no address the
      // result is the empty string.
      MACAddresses.deleteCharAt(MACAddresses.length() - 1);
    }

    return MACAddresses.toString();
  }

  /**
   * Execute a command and return all the lines linked to the result.
   *
   * @return sub process exec
   * @param cmd
   *          the command to execute
   * @param pressAnyKey
   *          true to send a new line
   *
   * @exception Exception if an IOException occures
   */
  private static Collection<String> exec(final String cmd, final boolean pressAnyKey) throws IOException {

    final ArrayList<String> lines = new ArrayList<String>(10);
    // The single-string form splits the command on whitespace, so "ipconfig /all" runs ipconfig
    // with one argument.
    final Process proc = Runtime.getRuntime().exec(cmd);

    // Sends a blank line to commands that wait for a key press before exiting; closing the writer
    // also closes the process input.
    if (pressAnyKey) {
      final Writer writer = new OutputStreamWriter(proc.getOutputStream());
      writer.write(' ');
      writer.write('\n');
      writer.close();
    }

    final BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream()));

    // reads the process output in the background
    final Thread thread = new Thread() {
                          @Override
                          public void run() {
                            try {
                              String line = null;
                              while ((line = br.readLine()) != null) {
                                lines.add(line);
                              }
                            }
                            catch (final IOException ioe) {
                              ioe.printStackTrace();
                            }
                          }
                        };

    thread.start();

    // waits until the whole output is read
    try {
      // Polls every 100 ms until the reader thread reaches end of stream, which normally happens
      // when the process exits and closes its output.
      while (thread.isAlive()) {
        Thread.sleep(100);
      }
    }
    catch (final InterruptedException ie) {
      // none
    }

    // Lines read before an interruption are returned as is; the error stream is never read.
    return lines;
  }

  /**
   * Return the MAC address if the line contains one, otherwise returns null.
   *
   * @return parse MCA, null if not
   * @param line
   *          the line to parse
   */
  private static String parseMACLine(final String line) {

    String MACAddress = null;
    final char[] chars = line.toCharArray();

    for (int i = 0; i < chars.length; i++) {

      // Only a hex character can start an address, so other positions are skipped before the full
      // 17-character check.
      if (!isHexChar(chars[i])) {
        continue;
      }

      if ((MACAddress = parseMACAddress(chars, i)) != null) {
        return MACAddress;
      }
    }

    return null;
  }

  /**
   * return the MAC address if the char array at the offset position
   * contains one, otherwise returns null.
   *
   * @return parse MCA, null if not
   * @param chars
   *          the char array to check
   * @param offset
   *          the offset from which to search
   *
   */
  private static String parseMACAddress(final char[] chars, final int offset) {

    // An address needs 17 characters from offset, so at least offset + 17 must be within the
    // array, e.g. length 20 allows offsets 0 to 3.
    if (chars.length - offset - 1 < 16) {
      return null;
    }

    if (!isHexChar(chars[offset + 0])) {
      return null;
    }
    if (!isHexChar(chars[offset + 1])) {
      return null;
    }
    if (chars[offset + 2] != '-') {
      return null;
    }

    if (!isHexChar(chars[offset + 3])) {
      return null;
    }
    if (!isHexChar(chars[offset + 4])) {
      return null;
    }
    if (chars[offset + 5] != '-') {
      return null;
    }

    if (!isHexChar(chars[offset + 6])) {
      return null;
    }
    if (!isHexChar(chars[offset + 7])) {
      return null;
    }
    if (chars[offset + 8] != '-') {
      return null;
    }

    if (!isHexChar(chars[offset + 9])) {
      return null;
    }
    if (!isHexChar(chars[offset + 10])) {
      return null;
    }
    if (chars[offset + 11] != '-') {
      return null;
    }

    if (!isHexChar(chars[offset + 12])) {
      return null;
    }
    if (!isHexChar(chars[offset + 13])) {
      return null;
    }
    if (chars[offset + 14] != '-') {
      return null;
    }

    if (!isHexChar(chars[offset + 15])) {
      return null;
    }
    if (!isHexChar(chars[offset + 16])) {
      return null;
    }

    // Returns the 17 characters "XX-XX-XX-XX-XX-XX" exactly as written, keeping their original
    // letter case.
    return new String(chars, offset, 17);
  }

  /**
   * @return true if c is a char included in 0-9, A-F or a-f.
   * @param c
   *          the character to test
   */
  private static boolean isHexChar(final char c) {
    // Accepts both letter cases so that upper- and lower-case addresses both match.
    return '0' <= c
                    && c <= '9'
           ||
           'a' <= c
                    && c <= 'f'
           ||
           'A' <= c
                    && c <= 'F';
  }
}
