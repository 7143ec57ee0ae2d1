/*
 * Test computor that reads a command from a file in the temporary directory, writes the size of a
 * named input file into a named result file, then waits a given number of seconds unless stop is
 * called. Every file name, from the request or from the command, goes through resolveInTempDir. A
 * path that escapes that directory raises an IOException, and compute then returns false.
 */
package com.ralrolin.cecilia.lib.distrib.compute;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServerApp;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonClient;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

public class CxuComputor 
implements Computor, PreAndPostProcessor {
  private boolean _stop;

  public CxuComputor() {
  }
@Override	public boolean sendResultIfError() {return false;}

  public boolean compute(Request req) {
    // Reset on each call so that a stop aimed at an earlier request does not cancel this one.
    _stop = false;
    String command = "";
    try {
      File cmdFile = resolveInTempDir(req.getCmdFileName());
      FileReader fr = new FileReader(cmdFile);
      char[] chars = new char[(int) cmdFile.length()];
      fr.read(chars);
      fr.close();
      command = new String(chars);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    // Tokens alternate label and value, and of six space-separated tokens only the second, fourth
    // and sixth are kept. For example, "cmd in.dat res out.txt wait 5" gives file in.dat, result
    // out.txt and a 5 second wait.
    StringTokenizer st = new StringTokenizer(command," ");
    st.nextToken();
    String filename = st.nextToken();
    st.nextToken();
    String result = st.nextToken();
    st.nextToken();
    String timeToWait = st.nextToken();
    long sizelong;
    try {
      sizelong = resolveInTempDir(filename).length();
    } catch(IOException e) {
      e.printStackTrace();
      return false;
    }
    // A size of 3 bytes or less, including the 0 that File.length gives for a missing file, is
    // written as an empty result.
    String size = (sizelong>3)?String.valueOf(sizelong):"";
    try {
      FileWriter fw = new FileWriter(resolveInTempDir(result));
      fw.write(size);
      fw.flush();
      fw.close();
    } catch(IOException e) {
      e.printStackTrace();
      return false;
    }
    try {
      int i = 0;
      // Sleeps in one-second steps so that stop takes effect within about a second. A wait that is
      // not a number is printed, and compute still returns true.
      while (i<Integer.parseInt(timeToWait)) {
        Thread.sleep(1000);
        if(_stop) {
          Loggeur.log(getClass(),Loggeur.DEBUG,"Test Canceled");
          return false;
        }
        i++;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }

  private static File resolveInTempDir(String name) throws IOException {
    File file = new File(JXTAProperties.getTempDir(), name);
    // Compares canonical paths with a trailing separator added, so a sibling directory whose name
    // merely begins with the temp directory's name is rejected.
    String basePath = new File(JXTAProperties.getTempDir(), ".").getCanonicalPath();
    if (!basePath.endsWith(File.separator))
      basePath += File.separator;
    if (!file.getCanonicalPath().startsWith(basePath))
      throw new IOException("File outside temporary directory: " + name);
    return file;
  }

  public boolean preProcess(Request req) {
    req.setParsed(true);
    return true;
  }

  public String createMessage(int err) {
    return "";
  }

  public void manageReqError(Request req,InfoServerApp remoteServer, CECILIAClient client) {
    ReqAutomatonClient.fireEvent(req,ReqAutomatonClient.EvtClient.TOO_MANY_ERROR);
  }
  
  public boolean manageFinishedRequest(Request req) {
    return true;
  }
  
  public boolean verifyEngine() {
    return true;
  }
  
  public boolean stop() {
    _stop = true;
    return true;
  }
}
