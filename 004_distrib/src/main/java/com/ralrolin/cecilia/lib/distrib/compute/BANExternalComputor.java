/*
 * Runs BAN scripts for distributed requests in a separate Java process and turns their outcome
 * into exit codes and request info. The constructor builds a command prefix from system
 * properties: an optional lowstart wrapper with its options, then the Java executable with its
 * options. verifyEngine runs that prefix on BANExternalComputorTestLaunch and accepts the engine
 * only if stdout reports a version starting with "6." and stderr stays silent. launchExecutable
 * writes the request's engine options, minus COMMAND, into a temporary .ini file and starts
 * XBanMain on the script, and XBanMain loads that file into BAN user properties. filterExecutable
 * decodes the child's exit code, and finalizeExecutable deletes the .ini file; _launchFile and
 * _errorInStdErr hold the state of only one request at a time.
 */
package com.ralrolin.cecilia.lib.distrib.compute;

import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanLicenseException;
import com.ralrolin.cecilia.lib.ban.BanLicenseManager;
import com.ralrolin.cecilia.lib.ban.BanProcess;
import com.ralrolin.cecilia.lib.ban.BanProcessEvent;
import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.BanProcessListener;
import com.ralrolin.cecilia.lib.ban.CryptData;
import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Classe permettant le calcul des options de sequence BAN
 * 
 */
public class BANExternalComputor extends ProcessComputor
{
  /**
   * Written to the request info, in place of starting a process, when the options give no COMMAND
   * or it points outside the temp directory.
   */
  public static final int BAN_ERROR_NO_COMMAND = -100;

  /** Decalage ajoute au nombre d'erreurs BAN dans le code de sortie */
  public static final int BAN_ERROR_ADD = 10000;

  /**
   * Same name as the BAN variable that XBanMain reads to get the error count.
   */
  public static final String NUMBER_OF_ERROR = "dban.result";

  /**
   * Same key that launchExecutable writes into the launch file with the full temp directory path.
   */
  public static final String BASE_DIR_PROPERTY = "dban.basedir";

  public static final String BAN_ERRHEADER = "Ban computor Exception : ";

  /**
   * Command prefix shared by verifyEngine and launchExecutable; it stays null if the constructor
   * returns early on a missing executable, and verifyEngine then reports the engine as invalid.
   */
  protected List<String> _processLaunchArray;

  public BANExternalComputor()
  {
    File lowStart = null;
    // When this property is set, the lowstart executable goes first in the command and the Java
    // engine becomes its argument.
    String stringLowStart = System.getProperty("cecilia.jxta.ban.lowstart.exec");
    if (stringLowStart != null)
    {
      lowStart = new File(stringLowStart);
      if (!lowStart.exists())
      {
        // Returning here leaves _processLaunchArray null, so the engine is later rejected.
        Loggeur.log(getClass(), Loggeur.ERROR, "cecilia.jxta.ban.lowstart.exec " + ResJXTA.getString("ENGINE_WRONG_PATH"));
        return;
      }
      _bUseLowstart = true;
    }
    else
    {
      _bUseLowstart = false;
    }
    // Defaults to "java.exe" resolved against the current directory, which only exists if the
    // property is not needed.
    File engine = new File(System.getProperty("cecilia.jxta.ban.java.exec", "java.exe"));
    if (!engine.exists())
    {
      Loggeur.log(getClass(), Loggeur.ERROR, "cecilia.jxta.ban.java.exec " + ResJXTA.getString("ENGINE_WRONG_PATH"));
      return;
    }
    String engineOpt = System.getProperty("cecilia.jxta.ban.java.options", "");
    _processLaunchArray = new ArrayList<String>();
    if (_bUseLowstart)
    {
      _processLaunchArray.add(lowStart.getAbsolutePath());
      String lowstartData = System.getProperty("cecilia.jxta.ban.lowstart.options");
      if (lowstartData != null)
        parseArguments(lowstartData, _processLaunchArray);
    }
    _processLaunchArray.add(engine.getAbsolutePath());
    if (engineOpt.length() > 0)
      parseArguments(engineOpt, _processLaunchArray);
  }
  
  public boolean sendResultIfError()
  { //envoi du zip au client malgré le plantage 
    return true;
  }
  
  /** Version du moteur */
  private String _version = "";
  
  /** Tag pour le numéro de version */
  static final String VERSION_TAG = "Version=";  
  
  /** Tag pour la premiere partie XBAN numéro de version */
  static final String VERSION_START = "6.";
  
  /** Erreur java */
  static final int ENGINE_ERROR_EXCEPTION = 10;
  
  /** Erreur version */
  static final int ENGINE_ERROR_VERSION = 11;
  
  /**
   * Runs the test class with the same prefix and checks two streams: a "Version=" line on stdout
   * and any output at all on stderr.
   */
  public boolean verifyEngine()
  {
    // A null prefix means the constructor found a missing executable.
    if (_processLaunchArray == null)
      return false;
    // Reset first, because the stderr reader thread only ever sets this field to
    // ENGINE_ERROR_EXCEPTION.
    _computingState = NOERROR;
    try
    {
      // The array has one extra slot, which receives the test class name after the prefix.
      String cmds[] = new String[_processLaunchArray.size() + 1];
      cmds = _processLaunchArray.toArray(cmds);
      cmds[_processLaunchArray.size()] = BANExternalComputorTestLaunch.class.getName();
      _proc = CmdLauncher.execute(null, cmds, null, new File(JXTAProperties.getDistributedDir()));
      CopyStream copy = new CopyStream("ENGINE-OUT-XBAN")
      {
        protected void println(String line)
        {
          // On recherche la version
          super.println(line);
          // For example, "Version=6.2.1" stores "6.2.1"; a later "Version=" line would overwrite
          // an earlier one.
          if (line.startsWith(VERSION_TAG))
          {
            _version = line.substring(VERSION_TAG.length());
          }
        }
      };
      copy.setIn(_proc.getInputStream());
      copy.setOut(System.out);
      copy.start();
      copy = new CopyStream("ENGINE-ERR-XBAN")
      {
        protected void println(String line)
        {
          // S'il y a quelque chose sur STDERR, c'est que le BAN plante.
          super.println(line);
          // A single stderr line is enough to mark the engine as failing, whatever it says.
          _computingState = ENGINE_ERROR_EXCEPTION;

        }
      };
      copy.setIn(_proc.getErrorStream());
      copy.setOut(System.err);
      copy.start();
      _proc.waitFor();
      // On laisse le temps à l'autre thread de traiter sa dernière ligne.
      Thread.sleep(100);
      // S'il y a quelque chose sur STDERR, XBAN est instable
      if (_computingState == ENGINE_ERROR_EXCEPTION)
        return false;
      // sinon , on verifie la version
      if (_version.length() == 0 || !_version.startsWith(VERSION_START))
      {
        // Also reached when no version line was seen at all, for example when the test class
        // printed "0.0.0" or "!!!" for an unreadable jar.
        Loggeur.log(getClass(), Loggeur.INFO, ResJXTA.getString("ENGINE_XBAN_ERROR_VERSION"));
        _computingState = ENGINE_ERROR_VERSION;
        return false;
      }
    }
    catch (Exception e)
    {
      Loggeur.log(getClass(), Loggeur.ERROR, ResJXTA.msgFormat("ENGINE_ERROR", ""));
      e.printStackTrace();
      return false;
    }

    return true;
  }

  File _launchFile;

  /**
   * Parses options such as "COMMAND=run.ban,LANG=fr", keeps the script name and writes every other
   * pair into the launch file before starting XBanMain.
   */
  protected void launchExecutable(Request req) throws IOException
  {
    // Clears per-request state so that a failed parse does not leave the previous request's file
    // or stderr flag behind.
    _launchFile = null;
    _errorInStdErr = false;
    // On récupére les paramétres klic ban
    String banoptions = req.getEngineOptions();
    Loggeur.log(getClass(), Loggeur.INFO, "BAN " + banoptions);
    Map<String, String> map = new HashMap<String, String>();
    StringTokenizer st = new StringTokenizer(banoptions, ","); //$NON-NLS-1$
    while (st.hasMoreTokens())
    {
      String data = st.nextToken();
      // Splitting on "=" keeps only the first two parts, so "a=b=c" stores a=b; a comma inside a
      // value also splits it.
      StringTokenizer st2 = new StringTokenizer(data, "="); //$NON-NLS-1$
      String key = null;
      String objet = null;
      if (st2.hasMoreTokens())
        key = st2.nextToken();
      if (st2.hasMoreTokens())
        objet = st2.nextToken();
      if (key != null)
      {
        if (objet == null)
        {
          StringBuffer sb = new StringBuffer();
          sb.append("Null value for ban option "); //$NON-NLS-1$
          sb.append(String.valueOf(key));
          Loggeur.log(getClass(), Loggeur.WARNING, sb.toString());
          // A bare token such as "DEBUG" is still stored, with an empty value.
          objet = "";
        }
        map.put(key, objet);
      }
      else
      {
        Loggeur.log(getClass(), Loggeur.WARNING, "Null key for ban option"); //$NON-NLS-1$
      }
    }
    File scriptFile = null;
    // On regarde le fichier de script
    String cmdFileName = map.get("COMMAND"); //$NON-NLS-1$
    if (cmdFileName == null)
    {
      // Returns without starting a process, so no _proc is created for this request.
      req.setInfo(String.valueOf(BAN_ERROR_NO_COMMAND));
      return;
    }
    scriptFile = new File(JXTAProperties.getTempDir(), cmdFileName);
    // Stops names such as "../x" from resolving outside the temp directory.
    if (!isInsideDir(scriptFile, JXTAProperties.getTempDir()))
    {
      Loggeur.log(getClass(), Loggeur.WARNING, "Invalid ban command " + cmdFileName); //$NON-NLS-1$
      req.setInfo(String.valueOf(BAN_ERROR_NO_COMMAND));
      return;
    }
    // Le script et le fichier de lancement sont dans le meme répertoire
    map.remove("COMMAND"); //$NON-NLS-1$
    _launchFile = File.createTempFile("Launch", ".ini", JXTAProperties.getTempDir()); //$NON-NLS-1$ //$NON-NLS-2$
    // When this system property is true, the launch file gets only its own path instead of the
    // options.
    if (!Boolean.getBoolean("cecilia.jxta.ban.ErrorPropertiesIni"))
    {
      Properties p = new Properties();
      Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
      while (it.hasNext())
      {
        Map.Entry<String, String> entry = it.next();
        if (entry.getValue().contains("\n")) //$NON-NLS-1$
        {
          StringBuffer sb = new StringBuffer();
          sb.append("LineBreak in option "); //$NON-NLS-1$
          sb.append(entry.getKey());
          sb.append(" val = "); //$NON-NLS-1$
          sb.append(entry.getValue());
          Loggeur.log(getClass(), Loggeur.FINE, sb.toString());
        }
        // Newlines are removed so that each option stays a single value once XBanMain reloads the
        // file.
        p.put(entry.getKey(), entry.getValue().replace("\n", ""));
      }
      // On ajoute le répertoire de travail complet
      p.put("dban.basedir", JXTAProperties.getTempDir().getAbsolutePath());
      FileWriter writer = null;
      try{ 
        writer = new FileWriter(_launchFile);
        p.store(writer, ""); //$NON-NLS-1$
      }finally {
        if (writer!= null) writer.close();
      }
    }
    else
    {
      //Ecriture du propertie en erreur 
      FileWriter writer = null;
      try{
    	writer = new FileWriter(_launchFile);
    	writer.write(_launchFile.getAbsolutePath());
      }finally {
        if (writer!= null) writer.close();
      }
    }
    // Four extra slots: the XBanMain class name, the script path, "-launch" and the launch file
    // path.
    String cmds[] = new String[_processLaunchArray.size() + 4];
    cmds = _processLaunchArray.toArray(cmds);
    // On ajoute ensuite le script et le fichier ini de lancement
    int idx = _processLaunchArray.size();
    cmds[idx++] = BANExternalComputor.XBanMain.class.getName();
    cmds[idx++] = scriptFile.getAbsolutePath();
    cmds[idx++] = "-launch"; //$NON-NLS-1$
    // When this system property is true, the child gets the launch file path with ".err" appended.
    if(Boolean.getBoolean("cecilia.jxta.ban.ErrorFileIni"))
    	cmds[idx++] = _launchFile.getAbsolutePath()+".err";
    else{
    	cmds[idx++] = _launchFile.getAbsolutePath();
    }
    _proc = CmdLauncher.execute(null, cmds, null, new File(JXTAProperties.getDistributedDir()));
  }

  /** Indique si le fichier se trouve dans le répertoire donné */
  private static boolean isInsideDir(File file, File dir) throws IOException
  {
    // Canonical paths resolve ".." and links before the prefix test. The trailing separator stops
    // a sibling such as /tmp2 from matching /tmp.
    String base = dir.getCanonicalPath();
    if (!base.endsWith(File.separator))
      base = base + File.separator;
    return file.getCanonicalPath().startsWith(base);
  }

  /** Les erreurs éventuelles sont arrivées sur le flux d'erreur */
  private boolean _errorInStdErr = false;

  /**
   * Exit codes returned by XBanMain.Main; they are all negative, unlike the error-count codes
   * above BAN_ERROR_ADD.
   */
  public static final int XBAN_RESULT_ERR_PROCESS = -1;

  public static final int XBAN_RESULT_ERR_SYNTAX = -2;

  public static final int XBAN_RESULT_ERR_EXCEPTION = -3;

  public static final int XBAN_RESULT_ERR_FINISH = -4;

  public static final int XBAN_RESULT_ERR_LICENSE = -5;

  public static final int XBAN_RESULT_ERR_CODE = -6;


  /**
   * Decodes the child exit code. For example, 10003 is recorded as 3 errors on the request and
   * then treated as success.
   */
  protected int filterExecutable(Request req, int exitValue)
  {
    // BAN fournit des erreurs particulières
    // On les traite au préalable

    if (exitValue > BAN_ERROR_ADD)
    {
      // Nombre d'erreurs //dban.result
      int nbErr = exitValue - BAN_ERROR_ADD;
      req.setInfo(nbErr + " " + ResJXTA.getString("GLOBAL_ERRORS"));
      req.setNumberOfErr(nbErr);
      exitValue = 0; // on l'interprete comme normal , mais avec complétion de l'info
    }
    
    // A run that ends cleanly but wrote to stderr is still reported as an engine exception.
    if (exitValue == NOERROR && _errorInStdErr)
    {
      return ENGINE_ERROR_EXCEPTION;
    }
    else
      return super.filterExecutable(req, exitValue);
  }

  /**
   * Removes this request's launch file. If the delete fails now, it is retried when the JVM exits.
   */
  protected void finalizeExecutable(Request req)
  {
    if (_launchFile != null && _launchFile.exists())
    {
      if (!_launchFile.delete())
        _launchFile.deleteOnExit();
    }
    _launchFile = null;
    _errorInStdErr = false;
  }
  
  /**
   * Any line on the error stream (out false) sets the flag that filterExecutable checks.
   */
  public int containsErrorDuringComputing(String line, boolean out)
  {
    if (out == true)
       return 12345;
    _errorInStdErr = true;
    return 12345;
  }

  /**
   * Maps the two XBAN-specific codes to their messages; any other code goes to the base class.
   */
  public String createMessage(int err)
  {
    switch (err)
    {
    case ENGINE_ERROR_EXCEPTION:
      return ResJXTA.getString("ENGINE_XBAN_ERROR_EXCEPTION");
    case ENGINE_ERROR_VERSION:
      return ResJXTA.getString("ENGINE_XBAN_ERROR_VERSION");
    default:
      return super.createMessage(err);
    }
  }

  /** Les logs */
  private static final Logger _LOG = Logger.getLogger(BANExternalComputor.class.getPackage().getName());

  /** Ban main */
  public static class XBanMain implements BanProcessListener
  {
    /**
     * Set by processFinished; Main returns XBAN_RESULT_ERR_FINISH if this flag is still false
     * after the script.
     */
    private boolean _banFinnished = false;

    /**
     * Holds 0, the error count plus BAN_ERROR_ADD, or XBAN_RESULT_ERR_CODE, and becomes the exit
     * code.
     */
    private int _errorsInBan = 0;

    /** le vrai process java Ban */
    private BanEntry banProcess = null;
    
    /**
     * Entry point of the child process; its return value becomes the exit status that
     * filterExecutable decodes.
     */
    public static void main(String[] args)
    {
      class BanOCASLicenseManager extends BanLicenseManager
      {
        protected void validLicense(BanProcess process) throws BanLicenseException
        {
        }

        protected byte[] getData(int i)
        {
          String appli_JXTA = "JXTABAN";
          switch (i)
          {
          case 1:
            return appli_JXTA.getBytes();
          case 2:
            return CryptData.cryptData(appli_JXTA, "CRYPT_KEY_PLACEHOLDER").getBytes(); 
          case 3:
            return "CRYPT_KEY_PLACEHOLDER".getBytes();
          }
          return null;
        }
      }

      // The manager is registered before the BanEntry is created in Main.
      BanLicenseManager.defineManager(new BanOCASLicenseManager());
      XBanMain xBan = new XBanMain();
      int result = xBan.Main(args);
      System.exit(result);
    }

    public void messageLogged(BanProcessEvent e)
    {
    }

    public void processFinished(BanProcessEvent event)
    {
      _banFinnished = true;
    }

    public void processStarted(BanProcessEvent event)
    {
    }

    public void unitFinished(BanProcessEvent event)
    {
    }

    public void unitProgressed(BanProcessEvent event)
    {
    }

    public void unitStarted(BanProcessEvent event)
    {
    }

    private void logError(String msg)
    {
      _LOG.severe(msg);
      System.err.println(msg);
    }

    private void logException(String msg, Throwable e)
    {
      _LOG.log(Level.SEVERE, msg, e);
      System.err.println(msg + ": " + e.getMessage());
    }

    /**
     * Expects the script path first and the options after it. A license failure, a bad argument,
     * an exception or an unfinished run each gives its own negative code.
     */
    private int Main(String[] args)
    {
      // Verifie la syntaxe
      if (args.length < 1)
      {
        logError("Syntax launch error");//$NON-NLS-1$
        return XBAN_RESULT_ERR_SYNTAX;
      }
      // On vérifie la présence du script
      File script = new File(args[0]);//$NON-NLS-1$
      // Si le fichier est inexistant ou pas lisible pas correct
      if (!script.exists() || !script.isFile() || !script.canRead())
      {
        logError("Script file error");//$NON-NLS-1$
        return XBAN_RESULT_ERR_SYNTAX;
      }
      // Ici, on a les arguments de lancement
      // Lancement de BAN
      try {
        banProcess = new BanEntry();
      }catch (BanLicenseException e) {
        logException("License exception", e);//$NON-NLS-1$
        return XBAN_RESULT_ERR_LICENSE;
      }
      
      // Argument errors stop the run before the listener is added or the script is executed.
      int result = readArgs(banProcess, args);
      if (result != NOERROR)
      {
        return result;
      }
      banProcess.addProcessListener(this);
      try {
        // executer le script Ban
        banProcess.execute(script);
        
        // Recupere les valeurs du BAN 
        
        Object nbErrObj = banProcess.getValueOfVariable("dban.result");
        // Falls back to the older result variable when dban.result is not set.
        if  (nbErrObj == null) {
          // pour assurer la compatibilité Arrière d'Xban
          nbErrObj = banProcess.getValueOfVariable("seqgen.result");
        }

        if (nbErrObj != null) {
          // A value that is not a number throws NumberFormatException, which the generic catch
          // turns into XBAN_RESULT_ERR_EXCEPTION.
          _errorsInBan = Integer.parseInt(nbErrObj.toString());
          if (_errorsInBan > 0) {
            // For example, dban.result "4" gives 10004, which the parent reads as 4 errors.
            _errorsInBan = _errorsInBan + BAN_ERROR_ADD;
          } 
        } else {
          _errorsInBan = XBAN_RESULT_ERR_CODE ;
        }
        
        try {
          // Attendre la fin du thread du BAN ?
          Thread.sleep(250);
        } catch (java.lang.InterruptedException exception) {
          // rien.
        } 
      }catch (BanProcessException e) {
        logException("Process exception", e);//$NON-NLS-1$
        return XBAN_RESULT_ERR_PROCESS;
      }catch (Exception e) {
        logException("Unknow exception", e);//$NON-NLS-1$
        return XBAN_RESULT_ERR_EXCEPTION;
      }catch (Error e) {
        logException("Unknow error", e);//$NON-NLS-1$
        return XBAN_RESULT_ERR_EXCEPTION;
      }

      if (!_banFinnished)
      {
        return XBAN_RESULT_ERR_FINISH;
      }
      return _errorsInBan;
    }

    /**
     * Reads every argument after the script. It returns XBAN_RESULT_ERR_SYNTAX at the first bad
     * one, and otherwise NOERROR.
     */
    private int readArgs(BanEntry ban, String[] args)
    {
      for (int i = 1; i < args.length; i++)
      {
        String arg = args[i];
        if (arg.startsWith("-lang=")) //$NON-NLS-1$
        {
          String lang = arg.substring("-lang=".length());
          System.setProperty("user.language", lang);
        }
        else if (arg.startsWith("-launch")) //$NON-NLS-1$
        {
          // Consumes the next argument as the launch file path, so "-launch" as the last argument
          // is a syntax error.
          i++;
          if (i < args.length)
          {
            String path = args[i];//$NON-NLS-1$
            File input = new File(path);
            if (input.exists() == false)
            {
              logError("Launch file don't exist [" + path + "]");
              return XBAN_RESULT_ERR_SYNTAX;
            }
            if (input.isFile() == false)
            {
              logError("Launch file is not file [" + path + "]");
              return XBAN_RESULT_ERR_SYNTAX;
            }
            if (input.canRead() == false)
            {
              logError("Launch file is not readeable [" + path + "]");
              return XBAN_RESULT_ERR_SYNTAX;
            }
            try
            {
              Properties props = new Properties();
              java.io.FileInputStream fis = new java.io.FileInputStream(input);
              props.load(fis);
              fis.close();
              Enumeration<?> values = props.propertyNames();
              while (values.hasMoreElements())
              {
                String key = (String) values.nextElement();
                // Values are trimmed before they become BAN user properties.
                String value = props.getProperty(key).trim();
                ban.setUserProperty(key, value);
              }
            }
            catch (IOException e)
            {
              logException("Launch file reading exception [" + path + "]", e);
              return XBAN_RESULT_ERR_SYNTAX;
            }
          }
          else
          {
            logError("Syntax launch error");//$NON-NLS-1$
            return XBAN_RESULT_ERR_SYNTAX;
          }
        }
        else if (arg.startsWith("-D")) //$NON-NLS-1$
        {
          String data = arg.substring(2);
          int pos = data.indexOf('=');
          if (pos == -1)
          {
            // A bare "-Dflag" is set to "true".
            ban.setUserProperty(data, "true");
          }
          else
          {
            String key = data.substring(0, pos);
            String val = data.substring(pos + 1);
            int len = val.length();
            // Surrounding quotes are removed, so -Dmode="fast" sets mode to fast.
            if (len >= 2 && val.charAt(0) == '"' && val.charAt(len - 1) == '"')
              val = val.substring(1, len - 1);
            ban.setUserProperty(key, val);
          }
        }
        else
        {
          File input = new File(arg);
          // Any other argument that names a missing path is ignored; an existing path must be a
          // readable regular file.
          if (input.exists())
          {
            if (input.isFile() == false || input.canRead() == false)
            {
              logError("Input file error [" + arg + "]");
              return XBAN_RESULT_ERR_SYNTAX;
            }
          }
        }
      }
      return NOERROR;
    }
  }

}
