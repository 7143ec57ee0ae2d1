package com.ralrolin.cecilia.lib.distrib.compute;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public abstract class ARALIAComputor extends ProcessComputor{
    
    public static final int MEMORYEXHAUSTED = -100;
    public static final int TIMEELAPSED = -200;
    public static final int BADLICENSE = -300;
    public static final int NODLL = -400;
    public static final int BADVERSION = -500;
    public static final int YOURANSWER = -600;
    public static final int UNABLETOOPENFILE = -700;
   
    public static final String THATSALLFOLKS = "THATSALLFOLKS";
    protected List<String> _processLaunchArray;
    protected String _configurationPath;
    protected String versionMessage;
    
    protected String version="";
    
    /**
     * Java runs this abstract call before any subclass field initializer, so initErrorMessage must
     * not rely on subclass fields being set yet.
     */
    public ARALIAComputor(){
       initErrorMessage();
    }
    
    protected abstract void initErrorMessage();
    
    public boolean sendResultIfError(){
        return false;
    }
    
    public boolean compute(Request req){
        try{
            // Every computation starts one second late. An interrupt during the wait is only
            // printed.
            Thread.sleep(1000);
        }catch(Exception e){
            e.printStackTrace();
        }
        return super.compute(req);
    }

    protected void launchExecutable(Request req)throws IOException{
        File cmdFile = new File(JXTAProperties.getTempDir(),req.getCmdFileName());
        
        // Sizes the array as the launch args, plus the optional configuration path, plus the
        // command file. For example, 3 launch args with a configuration give 5 slots, and the
        // command file goes at index 4. toArray fills this array because it is large enough.
        String[] cmds = new String[_processLaunchArray.size()+(_configurationPath==null?1:2)];
        cmds = _processLaunchArray.toArray(cmds);
        int idx = _processLaunchArray.size();
        if(_configurationPath!=null)
            cmds[idx++] = _configurationPath;
        
        // The command file is always the last argument.
        cmds[idx]=cmdFile.getAbsolutePath();
        _proc = CmdLauncher.execute(req.getShortNumber(),cmds,null,JXTAProperties.getTempDir());
    }
    
    protected String getEndOfSession(){
        return THATSALLFOLKS;
    }

    protected void launchOutputThread(String id) throws IOException {
        CopyStream outThread = new CopyStream("ENGINE-OUT-"+id){
        	protected void println(String line){
        		super.println(line);
                
                final String killerLine = getEndOfSession();
                boolean flag = true;
                
                if (flag) {
                    
                    // 12345 means no error was found in the line
                    int err = containsErrorDuringComputing(line, true);
                    if(err != 12345){
                        Loggeur.log(getClass(),Loggeur.FINE,"FINISHED because error in stdout");
                        // The first error line ends the computation with that code. The stream is
                        // then closed, so no later line is examined.
                        changeComputingState(1, err);
        				flag = false;
                        close();
        			}
                    
                    
                    // When the end-of-session marker comes back, a watcher waits 2 s and then
                    // calls exitValue. That call throws only while the process is still running.
                    // In that case the state is set to -800 and the process is destroyed. A
                    // process that has already exited is left alone.
                    if (line.equals(killerLine)) {
                        final Thread killer = new Thread(){
                            public void run(){
                                if(_proc != null) {
                                    try{
                                        sleep(2000);
                                        _proc.exitValue();
                                    }
                                    catch(Exception e){
                                        Loggeur.log(getClass(),Loggeur.FINE,id+" - FINISHED because killer line in stdout");
                                        changeComputingState(1, -800);
                                        _proc.destroy();
                                    }
                                }
                            }
                        };
                        killer.start();
                    }
                }
        	}
    	};
        outThread.setIn(_proc.getInputStream()); // don't forget
        outThread.setOut(System.out);
        outThread.start(); 
    }
    
    protected void launchInputThread(String id) throws IOException{
        StringBuffer loadAndExit = new StringBuffer(64);
        
        // The engine is told to echo the marker and exit. The echoed marker on stdout is what
        // triggers the watcher in launchOutputThread.
        loadAndExit.append("echo \""); 
        loadAndExit.append(THATSALLFOLKS);
        loadAndExit.append("\";\n"); // echo the end-of-session marker as last words
        loadAndExit.append("exit;\n");
        
        OutputStream entreeStd = _proc.getOutputStream();
        
        byte[] loadexit = loadAndExit.toString().getBytes();
        entreeStd.write(loadexit);
        // A failed flush is ignored. The write above may still throw.
        try {
            entreeStd.flush();
        }catch(IOException e){}
    }
    
    public String createMessage(int err){
        return createErrMessage(err);
    }
    
    public static String createErrMessage(int err){
    switch (err) {
        case MEMORYEXHAUSTED:
            return ResJXTA.getString("ENGINE_ARALIA_MEMORYEXHAUSTED");
        case TIMEELAPSED:
            return ResJXTA.getString("ENGINE_ARALIA_TIMEELAPSED");
        case BADLICENSE:
            return ResJXTA.getString("ENGINE_ARALIA_ERROR_BAD_LICENSE");
        case NODLL:
            return ResJXTA.getString("ENGINE_ARALIA_ERROR_NO_DLL");
        case BADVERSION:
            return ResJXTA.getString("ENGINE_ARALIA_ERROR_VERSION");
        case UNABLETOOPENFILE:
            return ResJXTA.getString("ENGINE_ARALIA_UNABLETOOPENFILE");
        case YOURANSWER:
            return ResJXTA.getString("ENGINE_ARALIA_YOURANSWER");
        // Codes not specific to this engine get ProcessComputor's messages.
        default:
            return ProcessComputor.createErrMessage(err);
    }
    }
    
    public abstract int containsErrorDuringTest(String line,boolean stdout);
    
    public String getVersion(String line){
        // The offset is the length of versionMessage counted from the start of the line, so the
        // message is expected at the line start. At least 4 characters must follow it. For
        // example, an 8-character message followed by "4.12" yields "4.12".
        if(line.contains(versionMessage)){
            int beginIndex=versionMessage.length();
            line.substring(beginIndex,beginIndex+4);
            return line.substring(beginIndex,beginIndex+4);
        }else return "";
    }
    
    /**
     * Manual run with the temp directory set to the current directory.
     */
    public static void main(String[] args){
        JXTAProperties.initLaunchIni();
        System.setProperty("cecilia.jxta.path.temp",".");

        Request req = new Request("123456789");
        req.setEngine("ARALIA4");
        req.setCmdFileName("cmdV2.ara");
        ARALIA4Computor computor = new ARALIA4Computor();
        computor.compute(req);
    }
    
}
