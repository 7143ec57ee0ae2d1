package com.ralrolin.cecilia.lib.distrib.compute;

import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanLicenseException;
import com.ralrolin.cecilia.lib.ban.BanLicenseManager;
import com.ralrolin.cecilia.lib.ban.BanProcess;
import com.ralrolin.cecilia.lib.ban.BanProcessEvent;
import com.ralrolin.cecilia.lib.ban.BanProcessListener;
import com.ralrolin.cecilia.lib.ban.CryptData;
import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServerApp;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonClient;
import com.ralrolin.cecilia.lib.distrib.request.ReqState;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class BANComputor implements Computor,PreAndPostProcessor,BanProcessListener{

public static final int BAN_ERROR_NO_COMMAND=-100;
public static final String NUMBER_OF_ERROR = "dban.result";

public static final String BASE_DIR_PROPERTY = "dban.basedir";

public static final String BAN_ERRHEADER = "Ban computor Exception : ";

private volatile boolean _banFinnished = false;
private volatile boolean _errorInBan = false;
private BanEntry banProcess = null;

/**
 * Results are sent back even when compute returns false.
 */
public boolean sendResultIfError(){
    return true;
}

/**
 * Every construction installs a new global license manager. getData returns bytes for values 1 to
 * 3 and null for any other value.
 */
public BANComputor(){
    class BanOCASLicenseManager extends BanLicenseManager{
        protected void validLicense(BanProcess process) throws BanLicenseException{
        }

        protected byte[] getData(int value){
            String name = "JXTABAN";
            byte[] data=null;

            switch(value){
                case 1: {
                    data = name.getBytes();
                    break;
                }
                case 2: {
                    data = CryptData.cryptData(name, "CRYPT_KEY_PLACEHOLDER").getBytes();
                    break;
                }
                case 3: {
                    data = "CRYPT_KEY_PLACEHOLDER".getBytes();
                    break;
                }
                default: {
                    return null;
                }
            }
            return data;
        }
        
    }
    BanLicenseManager.defineManager(new BanOCASLicenseManager());
}

    public boolean compute(Request req){
        // The flags and banProcess are instance fields shared by every call, so each call resets
        // them.
        _banFinnished = false;
        _errorInBan = false;
        
        String banoptions = req.getEngineOptions();
        Loggeur.log(getClass(),Loggeur.INFO,"iBAN "+banoptions);
        Map<String,String>_optionsMap = new HashMap<String,String>();
        
        // Options take the form KEY=VALUE,KEY=VALUE. A key with no value is stored as "". Anything
        // after a second '=' is dropped. For a duplicate key, the last value wins.
        StringTokenizer st = new StringTokenizer(banoptions,",");
        while(st.hasMoreTokens()){
            String data = st.nextToken();
            StringTokenizer st2 = new StringTokenizer(data,"=");
            String key=null,objet=null;
            if(st2.hasMoreTokens()){
                key = st2.nextToken();
            }
            if(st2.hasMoreTokens()){
                objet = st2.nextToken();
            }
            
            if(key!=null){
                if(objet== null){
                    StringBuffer sb = new StringBuffer();
                    sb.append("Null value for ban option ");
                    sb.append(String.valueOf(key));
                    Loggeur.log(getClass(),Loggeur.WARNING,sb.toString());
                    objet = "";
                }
                _optionsMap.put(key, objet);
            }else{
                Loggeur.log(getClass(),Loggeur.WARNING,"Null key for ban option");
            }
        }

        // COMMAND is required and must resolve inside the temp directory. Otherwise the info is
        // set to -100 and compute fails before any thread starts.
        String cmdFileName = _optionsMap.get("COMMAND");
        if(cmdFileName==null){
            req.setInfo(String.valueOf(BAN_ERROR_NO_COMMAND));
            return false;           
        }
        final File scriptFile = new File(JXTAProperties.getTempDir(),cmdFileName);
        if(!isInDirectory(JXTAProperties.getTempDir(), scriptFile)){
            req.setInfo(String.valueOf(BAN_ERROR_NO_COMMAND));
            return false;
        }
        // Removed so it is not passed to the engine as a user property.
        _optionsMap.remove("COMMAND"); //plus besoin
       
        try{
            banProcess = new BanEntry();
            
            for(Map.Entry<String,String> entry :_optionsMap.entrySet()){
                if(entry.getValue().contains("\n")){
                    StringBuffer sb = new StringBuffer();
                    sb.append("LineBreak in option ");
                    sb.append(entry.getKey());
                    sb.append(" val = ");
                    sb.append(entry.getValue());
                    Loggeur.log(getClass(),Loggeur.FINE,sb.toString());
                }
                // Line breaks are stripped from every value before it is handed to the engine.
                banProcess.setUserProperty(entry.getKey(), entry.getValue().replace("\n", ""));
            }
            
            
            // Set after the user options, so it overrides a user option of the same name.
            banProcess.setUserProperty(BASE_DIR_PROPERTY, JXTAProperties.getTempDir().getAbsolutePath());
            
            final Request req2 = req;
            Thread banThread = new Thread(){
                public void run() {
                    try {
                        banProcess.execute(scriptFile);
                        // Reads the error count from dban.result, falling back to seqgen.result.
                        // If both are missing, toString throws. A non-numeric value makes parseInt
                        // throw. Either way the exception path marks an error. Zero or a negative
                        // count counts as success.
                        Object nbErrObj = banProcess.getValueOfVariable(NUMBER_OF_ERROR);
                        if(nbErrObj == null){
                            //probablement un seqgen
                            nbErrObj = banProcess.getValueOfVariable("seqgen.result");
                        }
                        String nbErr = nbErrObj.toString();
                        if(Integer.parseInt(nbErr) > 0){
                            req2.setInfo(nbErr + " " + ResJXTA.getString("GLOBAL_ERRORS"));
                            req2.setNumberOfErr(Integer.parseInt(nbErr));
                            _errorInBan = true;
                        }
                    } catch (Exception e) {
                        _errorInBan = true;
                        req2.setInfo("BAN execute" + e.getMessage());
                        Loggeur.log(getClass(),Loggeur.ERROR,"BAN ->[] "+e.getMessage());
                    } finally {
                        // Set in finally so the polling loop always ends, even when execute or the
                        // result parsing throws.
                        _banFinnished = true;
                    }
                }
            };
            banThread.setPriority(Thread.MIN_PRIORITY);
            banProcess.addProcessListener(this);
            banThread.setName("BAN_COMPUTE"+req.getShortNumber());
            banThread.start();
            // compute blocks here, polling every 100 ms. _errorInBan is written before the
            // volatile _banFinnished, so once the loop sees the finish flag the error flag is
            // visible too.
            while (!_banFinnished) {
               Thread.sleep(100);
            }

            if (_errorInBan) {
              return false;
            }

            return true;
            
        }catch(Exception e1){
            StringBuffer sb = new StringBuffer();
            sb.append(BAN_ERRHEADER);
            sb.append(e1.getClass().toString());
            sb.append(" ");
            sb.append(e1.getMessage());
            req.setInfo(sb.toString());
            e1.printStackTrace();
            return false;
        }
        
    }
    
    public String createMessage(int err){
        return "";
    }

    private static boolean isInDirectory(File base, File file){
        try{
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator stops a sibling from passing. With base /tmp, the file
            // /tmp2/x is rejected while /tmp/x is accepted. Canonical paths also resolve "..".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        }catch(IOException e){
            return false;
        }
    }

    public boolean verifyEngine(){
        try{
            Class.forName("com.ralrolin.cecilia.lib.ban.BanEntry");
            Loggeur.log(getClass(),Loggeur.INFO,"iBAN : "+getJarVersion());
            return true;
        }catch (Throwable e){
            Loggeur.log(getClass(),Loggeur.ERROR,e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Asks the current engine run to stop and always returns true. Before the first compute there
     * is nothing to stop.
     */
    public boolean stop(){
        if ((banProcess != null) ) {
            banProcess.requestStop();
        }
        return true;
    }
    
    public boolean manageFinishedRequest(Request req){
        return true;
    }
    
    /**
     * Every error copies the result files and ends the request with TOO_MANY_ERROR. Nothing is
     * relaunched. Only non-temporary error states are logged.
     */
    public void manageReqError(Request req, InfoServerApp remoteServer, CECILIAClient client){
        if(!ReqAutomatonClient.isTemporaryErrorState(req.getState())){
            Loggeur.log(getClass(),Loggeur.ERROR,"manageReqError");
        }
        
        client.copyResultFiles(req);
        ReqAutomatonClient.fireEvent(req, ReqAutomatonClient.EvtClient.TOO_MANY_ERROR);
    }
    
    public boolean preProcess(Request req){
        return true;
    }
    
    /**
     * True if the request has called the engine and has an end with error or IAS problem.
     * ONE OF TEST TO DO IF YOU WANT TEST BEFORE A LOAD
     * Otherwise false : the task has not been loadable or has been sucessfully stopped.
     * @param req
     * @return If the task is ended without errors
     */
    public static boolean hasRealError(Request req){
        // Success means no real error. TOO_MANY_ERRORS is a real error unless it is a loadable
        // engine error. Any other state counts as a real error.
        if(req.getState() == ReqState.FINISHED_SUCCESFULY){
            return false;
        }else if(req.getState() == ReqState.TOO_MANY_ERRORS){
            return    !isGoodEngineError(req);
        }
        return true;
    }
    
    /**
     * True if the request can be open in IAS. 
     * If it has not finished correctly, we can still load it in IAS to see data and operation just before the errors.
     * ONE OF TEST TO DO IF YOU WANT TEST BEFORE A LOAD
     * @param req
     * @return The result is loadable in IAS
     */
    public static boolean hasLoadableResult(Request req){
        if(req.getState() == ReqState.FINISHED_SUCCESFULY){
            return true;
        }
        return isGoodEngineError(req);
    }
    
    
    

    /**
     * True if it could be a loadable result with errors, otherwise false.
     * @param req
     */
    private static boolean isGoodEngineError(Request req){
        // Loadable only when the request ended with TOO_MANY_ERRORS directly after ENGINE_ERROR
        // and the engine itself reported a positive error count. Info holding BAN_ERRHEADER means
        // compute threw before or around the run, so the result is not loadable.
        if(req.getState() == ReqState.TOO_MANY_ERRORS){
            int histoSize = req.getHisto().size();
            //test if engine error
            ReqState prevState = req.getHisto().getIemeState(histoSize - 2);
            if(prevState == ReqState.ENGINE_ERROR){
                //test if BAN execute error
                if(req.getInfo().contains(BAN_ERRHEADER)){
                    return false;
                }
                //test if some errors exist : number of messages with errors
                if(req.getNumberOfErr() > 0){
                    return true; //in that case, the result can be open in IAS
                }
            }
        }
        return false; 
    }
    
    public void messageLogged(BanProcessEvent arg0){
    }

    public void processFinished(BanProcessEvent arg0){
        Loggeur.log(getClass(),Loggeur.INFO,"BAN ->[] ");
    }

    public void processStarted(BanProcessEvent arg0){
    }

    public void unitFinished(BanProcessEvent arg0){
    }

    public void unitProgressed(BanProcessEvent arg0){
    }

    public void unitStarted(BanProcessEvent arg0){
    }

    /**
     * Finds the BanEntry class file through the system class loader. For a jar:file: URL, the jar
     * path is the text between the 9-character prefix and "!". For example,
     * "jar:file:/opt/ban.jar!/com/..." gives "/opt/ban.jar". Returns the manifest
     * Signature-Version, or "0.0.0", "No Manifest", "No version" or "!!!". When the class is not
     * found or not in a jar, it returns the path instead.
     */
    private String getJarVersion(){
        String path = BanEntry.class.getName().replace(".", "/")+".class";
        URL url =  ClassLoader.getSystemClassLoader().getResource(path);
        if(url == null){
            return path;
        }else{
            try{
                path = URLDecoder.decode(url.toString(),"UTF-8");
            }catch(UnsupportedEncodingException e1){
                return "!!!";
            }
            int index = path.lastIndexOf("/");
            path= path.substring(0,index);
            if(path.startsWith("jar:file:")){
                index = path.indexOf("!");
                path = path.substring(9,index);
                try{
                    File file= new File(path);
                    if(!file.exists()){
                        return "0.0.0";
                    }
                    JarFile jar=null;
                    try{
                        jar = new JarFile(file);
                        Manifest manifest = jar.getManifest();
                        if (manifest == null) {
                            return "No Manifest";
                        }
                        String result = manifest.getMainAttributes().getValue("Signature-Version");
                        if (result != null) return result;
                    }finally{
                        if (jar != null) {
                            jar.close();
                        }
                    }
                    return "No version";
                }catch(IOException e){
                    return "!!!";
                }
            }
        }
        return path;
    }
    
}
