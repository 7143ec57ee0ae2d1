package com.ralrolin.cecilia.lib.distrib.compute;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServerApp;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonClient;
import com.ralrolin.cecilia.lib.distrib.request.ReqState;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

public class AraliaPreAndPostProcessor implements PreAndPostProcessor {

    private CECILIAClient _client;
    
    public AraliaPreAndPostProcessor(CECILIAClient client){
        _client = client;
    }
    
    /**
     * Memory-exhaustion failures counted per server. The counts are cleared only when the
     * threshold below is exceeded.
     */
    protected HashMap<InfoServerApp, Integer> _memExhausted = new HashMap<InfoServerApp, Integer>(); 
    
    
    protected void addMemoryExhausted(InfoServerApp server){
        Integer count = _memExhausted.get(server);
        if(count == null){
            _memExhausted.put(server, Integer.valueOf(1));
        }else{
            _memExhausted.put(server, Integer.valueOf(count.intValue()+1));
        }
    }
    
    protected int getmemExhausted(InfoServerApp server){
        Integer count = _memExhausted.get(server);
        if(count != null){
            return count.intValue();
        }
        return 0;
    }
    
    public void manageReqError(Request req, InfoServerApp remoteServer, CECILIAClient client){
        ReqState state = req.getState();
        int err;
        if(state == ReqState.ENGINE_ERROR){
            err = req.getGeneratedError();
            switch(err){
                //all these errors can be managed by Request
                case ARALIAComputor.NODLL:
                case ARALIAComputor.BADLICENSE:
                case ARALIAComputor.UNABLETOOPENFILE:
                case Request.NOERROR:
                    // If the server refuses another engine error, the request is left as is.
                    // Otherwise it is relaunched while it has at most 3 temporary errors, and
                    // failed after that.
                    if (! remoteServer.addEngineErrorCount())
                        return ; 
                    if (req.getHisto().countTmpErr() <= 3)
                        req.relaunch() ; 
                    else
                        ReqAutomatonClient.fireEvent(req, ReqAutomatonClient.EvtClient.TOO_MANY_ERROR) ; 
                    break ; 

                case ARALIAComputor.BADVERSION: 
                case ARALIAComputor.YOURANSWER:
                case ProcessComputor.KILLEDBYLOWSTART:
                case ARALIAComputor.TIMEELAPSED:
                    ReqAutomatonClient.fireEvent(req, ReqAutomatonClient.EvtClient.TOO_MANY_ERROR);
                    break;
                case ARALIAComputor.MEMORYEXHAUSTED:
                case ProcessComputor.MEMORY1BYLOWSTART:
                case ProcessComputor.MEMORY2BYLOWSTART:
                    
                    addMemoryExhausted(remoteServer);
                    
                    // Once a server passes 5 memory failures, the sixth stops everything. This
                    // request fails, the counts for all servers are reset, every queued request is
                    // cancelled, and remote requests are stopped.
                    if(getmemExhausted(remoteServer)>5){    //trop de memory exhausted on arrete tout
                        ReqAutomatonClient.fireEvent(req,ReqAutomatonClient.EvtClient.TOO_MANY_ERROR);
                        _memExhausted.clear();
                        Request reqTmp = null;
                        while((reqTmp=client.getRequestStock().getNextRequest())!= null){
                            ReqAutomatonClient.fireEvent(reqTmp, ReqAutomatonClient.EvtClient.CANCEL_BY_SOFTWARE);
                        }
                        client.remoteStopRequests();
                    }else if(err == ProcessComputor.MEMORY2BYLOWSTART){
                        req.relaunch();
                    }else{
                        ReqAutomatonClient.fireEvent(req, ReqAutomatonClient.EvtClient.TOO_MANY_ERROR);
                    }    
                    break;
                    
                // Any other engine code leaves the request untouched.
                default:
                    break;
            }
        }else if(state == ReqState.WRONG_RESULT){
            if (! remoteServer.addEngineErrorCount())
                return ; 
            if (req.getHisto().countTmpErr() <= 3)
                req.relaunch() ; 
            else
                ReqAutomatonClient.fireEvent(req, ReqAutomatonClient.EvtClient.TOO_MANY_ERROR) ; 
        }
    }
    
    public boolean manageFinishedRequest(Request req){
        return true;
    }
    
    /**
     * Splits the command file on ';' and keeps the delimiters, so the rewrite reproduces them
     * unchanged. For each command, the text between the first and last double quote is replaced by
     * the client's unique file ID. The file is rewritten only if at least one command changed.
     */
    private void parseFile(File f,Request req) throws IOException{
        StringBuffer temp = new StringBuffer(128);
        long fLen = f.length();
        FileInputStream fis = new FileInputStream(f);
        byte bytes[] = new byte[Long.valueOf(fLen).intValue()];
        fis.read(bytes);
        fis.close();
        String s = new String(bytes);
        StringTokenizer st = new StringTokenizer(s,";",true);
        String command;
        
        char c = '"';
        int i1,i2;
        boolean needToBeModified=false; 
        while(st.hasMoreTokens()){

            command = st.nextToken();
            i1 = 0;
            i2 = 0;
            
// LOAD FILE
            if(command.toLowerCase().indexOf("load ")!=-1){
                i1 = command.indexOf(c);
                i2 = command.lastIndexOf(c);
                if(i1==-1 || i2==-1 || i1== i2){
                    throw new IOException("PARSING ERREURRRRRRRRRRRRRRRRRRR Load");
                }else{
                    needToBeModified = true;
                }
                String rep = command.substring(i1+1,i2);
                
                parseFile(new File(rep),req);
                String newName = _client.makeUniqueFileID(rep,false);
                String s1 = command.substring(0,i1);
                String s2 = command.substring(i2+1);
                temp.append(s1);
                temp.append("\"");
                temp.append(newName);
                temp.append("\"");
                temp.append(s2);
                
            }else{
                i1 = command.indexOf(c);
                i2 = command.lastIndexOf(c);
                if(i1==-1 || i2==-1 || i1== i2){
                    temp.append(command);
                }else{
                    int p1 = command.toLowerCase().indexOf("save ");
                    int p2 = command.toLowerCase().indexOf("trace ");
                    int p3 = command.indexOf('>');
                    int p4 = command.indexOf(">>");
                    // A quoted string is accepted only in save, trace or redirect commands. Any
                    // other quoted command fails the whole preprocessing.
                    if(p1==-1 && p2==-1 && p3==-1 && p4==-1){
                        throw new IOException("PARSING ERREURRRRRRRRRRRRRRRRRRR ");
                    }
                    needToBeModified = true;
                    String rep = command.substring(i1+1,i2);
                    String newName = _client.makeUniqueFileID(rep,false);
                    String s1 = command.substring(0,i1);
                    String s2 = command.substring(i2+1);
                    temp.append(s1);
                    temp.append("\"");
                    temp.append(newName);
                    temp.append("\"");
                    temp.append(s2);
                }
                
            }
        }
        
        if(needToBeModified){
            FileWriter fos = new FileWriter(f);
            fos.write(temp.toString());
            fos.flush();
            fos.close();    
        }
        
    }
    
    /**
     * Returns false on any parse or I/O error. The command file name is resolved against the
     * working directory.
     */
    public boolean preProcess(Request req){
        Loggeur.log(getClass(),Loggeur.INFO,ResJXTA.getString("ENGINE_PREPROC"));
        File cmdFile = new File(req.getCmdFileName());
        try{
            parseFile(cmdFile,req);
        }catch(IOException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    public String createMessage(int err){
        return ARALIAComputor.createErrMessage(err);
     }
}
