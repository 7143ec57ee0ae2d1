package com.ralrolin.cecilia.lib.distrib.compute;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 Launch an executable for a request.
 */
public abstract class ProcessComputor 
implements Computor {
  public static final int RETURN_OK = 0;
  public static final int RETURN_KO = 1;
  public static final int RETURN_LOWSTART_TIME_OUT = 6;
  public static final int RETURN_LOWSTART_MEMORY_ABS = 7;
  public static final int RETURN_LOWSTART_MEMORY_REL = 8;

  /**
   *  Error code for time out compute by lowstart
   */
  public static final int KILLEDBYLOWSTART = -800;
  /**
   *  Error code for absolute memory compute by lowstart
   */
  public static final int MEMORY1BYLOWSTART = -900;
  /**
   *  Error code for relative memory compute by lowstart
   */
  public static final int MEMORY2BYLOWSTART = -901;

  protected boolean _bUseLowstart = false;
  
  /**
   The data of the computor _proc.
   */
  protected Process _proc;

  /**
   * The process is not started yet.
   */
  public static final int NOTCOMPUTING = 0;
  /**
   * The process is running.
   */
  public static final int STILLCOMPUTING = 1;
  /**
   * The process has finished.
   */
  public static final int FINISHED = 2;
  /**
   * The object to lock when we want to use the computing state.
   */
  protected Object _lockComputingState = new Object();
  /**
   * The int showing the computing state.
   */
  protected int _computingState;
  
  /**
   * Change the computing state if the testValue is equal to the current state.
   * @param testValue
   * @param value the new computing state.
   */
  protected void changeComputingState(int testValue, int value) {
    // Compare-and-set under the lock, so the first thread to move the state out of STILLCOMPUTING
    // wins, whether that is the wait thread or the stderr scanner.
    synchronized (_lockComputingState) {
      if (_computingState == testValue)
        _computingState = value;      
    }
  }
  
  /**
   * Get the computing state.
   * @return the computing state.
   */
  protected int getComputingState() {
    synchronized (_lockComputingState) {
      return _computingState;
    }
  }
  
  /**
   * Change the computing state to the proper value.
   * @param value the computer state.
   */
  protected void setComputingState(int value) {
    synchronized (_lockComputingState) {
      _computingState = value;
    }
  }
  
  /**
   Compute the request
   */
  public boolean compute(final Request req) {
    setComputingState(NOTCOMPUTING);
    try {
      launchExecutable(req);
      // The computer start to run.
      setComputingState(STILLCOMPUTING);
      // Thread pour la lecture du flux de sortie (qui est detourne)
      launchOutputThread(req.getShortNumber());
      // Thread pour la lecture du flux d'erreur (qui est detourne)
      launchErrorThread(req.getShortNumber());
      //Thread for sending values.
      launchInputThread(req.getShortNumber());
      // Waits for the process on a side thread so that a stderr error can end the wait loop before
      // the process exits.
      Thread wait = new Thread("WAIT") {
        public void run(){
          try {
            _proc.waitFor();
            Loggeur.log(getClass(),Loggeur.FINE," "+req.getShortNumber()+" - FINISHED because WaitFor return");
            changeComputingState(STILLCOMPUTING,FINISHED);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        };
      };
      wait.start();
      boolean bResult=false;
      // attente de la fin du process.
      while (getComputingState()==STILLCOMPUTING) {
        Thread.sleep(10);
      }
      // Starts at 1 (RETURN_KO), so a process still running when exitValue is called counts as a
      // failure.
      int retourDeLowStart=1;
      try {
        retourDeLowStart=_proc.exitValue();
      } catch (java.lang.IllegalThreadStateException e){
        StringBuffer sb = new StringBuffer();
        sb.append("_proc.exitValue() throws exception, but _proc should be finished for request ");
        sb.append(req.getAllID());
        sb.append("\n[").append(e.getClass().getName()).append("] ").append(e.getMessage()).append("\n");
        StringWriter traceException = new StringWriter();
        e.printStackTrace(new PrintWriter(traceException));
        sb.append(traceException.toString());
        Loggeur.log(getClass(),Loggeur.WARNING, sb.toString());
      }
      try {
        retourDeLowStart = filterExecutable(req,retourDeLowStart);
        // On renvoie le resultat : true ou false
        if(_bUseLowstart) {
          //Dans le cas ou lowstart etait utilise.
          switch(retourDeLowStart) {
          // Success needs both a zero exit value and no errors recorded on the request.
          case RETURN_OK: {bResult=(req.getNumberOfErr()==0);}
          break;
          case RETURN_LOWSTART_TIME_OUT: {
            Loggeur.log(getClass(),Loggeur.ERROR,ResJXTA.getString("ENGINE_LOWSTART_TIME_OUT"));
            req.setInfo(String.valueOf(KILLEDBYLOWSTART));
          }
          break;
          case RETURN_LOWSTART_MEMORY_ABS:{
            Loggeur.log(getClass(),Loggeur.ERROR,ResJXTA.getString("ENGINE_LOWSTART_MEMORY_ABS"));
            req.setInfo(String.valueOf(MEMORY1BYLOWSTART));
          }
          break;
          case RETURN_LOWSTART_MEMORY_REL:{
            Loggeur.log(getClass(),Loggeur.ERROR,ResJXTA.getString("ENGINE_LOWSTART_MEMORY_REL"));
            req.setInfo(String.valueOf(MEMORY2BYLOWSTART));
          }
          break;
          default:{
            Loggeur.log(getClass(),Loggeur.ERROR,ResJXTA.msgFormat("ENGINE_BAD_EXIT",req.getShortNumber()+" - ",retourDeLowStart));              
          }
          }
        } else {
          if (retourDeLowStart==RETURN_OK)			
            bResult=(req.getNumberOfErr()==0);
          else
            Loggeur.log(getClass(),Loggeur.ERROR,ResJXTA.msgFormat("ENGINE_BAD_EXIT",req.getShortNumber()+" - ",retourDeLowStart));              
        }
			} catch (Throwable e) {
				Loggeur.log(getClass(), Loggeur.ERROR, e);
			}
      
      // Any state other than FINISHED means the stderr scanner stored an error code here. That
      // code is saved in the request info, and the process is killed after a 3 s grace period.
      if (getComputingState()==FINISHED) {
        return bResult;
      } else {
        Loggeur.log(getClass(),Loggeur.ERROR,ResJXTA.msgFormat("ENGINE_ERROR",req.getShortNumber()+" - "));
        req.setInfo(String.valueOf(getComputingState()));
        //If Process produce an error, he probably will produce others ...
        Thread.sleep(3000);
        _proc.destroy();
        return false;
      }
    } catch(Exception e) {
			Loggeur.log(getClass(), Loggeur.ERROR ,e);
			if (_proc != null){
				_proc.destroy();
        // After destroy, exitValue can throw IllegalThreadStateException if the process has not
        // exited yet.
        if (req.getGeneratedError() == Request.NOERROR) {
          try {
            req.setInfo(String.valueOf(_proc.exitValue()));
          } catch (IllegalThreadStateException itse) {
            Loggeur.log(getClass(), Loggeur.WARNING, "_proc.exitValue() not available after destroy for request " + req.getAllID());
          }
        }
        return false;
			}
			else
				return false;
		} finally {
      // Runs on every path, including the early returns and exceptions.
      finalizeExecutable(req);
    }
  }

  /**
   * 
   * @param req The request to treat.
   * @param exitValue the exit value resulted from lowstart
   * @return the real exit value.
   */
	protected int filterExecutable(Request req, int exitValue) {
		return exitValue;
	}

	protected void finalizeExecutable(Request req) {
}
  
  /**
   * Launch the executable, put the Process in _proc.
   * @param req the request to launch.
   * @throws IOException if IOException occured
   */
  protected abstract void launchExecutable(Request req) throws IOException;

  protected void launchOutputThread(String id) throws IOException {
    CopyStream outThread = new CopyStream("ENGINE-OUT-"+id);
    outThread.setIn(_proc.getInputStream());
    outThread.setOut(System.out);
    outThread.start();
  }
  
  /**		
   * Launch a thread waiting for error in _proc.
   * @param id the id used in the name of the thread.
   * @throws IOException IOException
   */
  protected void launchErrorThread(String id) throws IOException {
    
    CopyStream errThread = new CopyStream("ENGINE-ERR-"+id) {
      protected void println(String line) {
        super.println(line);
        // The flag is local to each call, so the check runs for every line; close() only stops
        // reading after this line.
        boolean flag=true;
        if (flag) {
          int err = containsErrorDuringComputing(line,false);
          // 12345 means no error in the line
          if (err != 12345) {
            Loggeur.log(getClass(),Loggeur.FINE,"FINISHED because error in sdterr");
            changeComputingState(STILLCOMPUTING, err);
            flag = false;
            close();
          }
        }
      }
    };
    errThread.setIn(_proc.getErrorStream());
    errThread.setOut(System.err);
    errThread.start();
  }
  
  /**
   * Contains the parsing of standard error.
   * @param line the line to parse
   * @return the error detected, or 12345 if the line contains no error.
   */
  public abstract int containsErrorDuringComputing(String line,boolean accountLine);

  /**
   * Launch the thread to send values during compute.
   * Not implemented in this class, no use.
   * @param id the id of the thread
   * @throws IOException
   */
  protected void launchInputThread(String id) throws IOException {
  }
  /**
   Stop the computor : first step is to kill the _proc.
   */
  public boolean stop() {
    if (_proc != null) {
      Loggeur.log(getClass(), Loggeur.DEBUG, "destruction du processus");
      _proc.destroy();
    }
    return true;
  }

  /**
   * @see Computor#createMessage(int)
   */
  public String createMessage(int err) {
    return createErrMessage(err);
  }
  
  /**
   * Create a message from int value from server.
   * @param err
   * @return
   */
  public static String createErrMessage(int err) {
    switch (err) {
    case KILLEDBYLOWSTART: {return ResJXTA.getString("ENGINE_LOWSTART_TIME_OUT");}
    case MEMORY1BYLOWSTART: {return ResJXTA.getString("ENGINE_LOWSTART_MEMORY_ABS");}
    case MEMORY2BYLOWSTART: {return ResJXTA.getString("ENGINE_LOWSTART_MEMORY_REL");}
    case 0:return ResJXTA.getString("ENGINE_NOERROR");
    default: return "";
    }
  }
  
  /**
   * Split args on whitespace, keeping double-quoted parts together.
   * @param args
   * @param resultList
   */
  protected static void parseArguments(String args, List<String> resultList) {
    // Unquoted input is split on any whitespace by StringTokenizer.
    if (args.indexOf('"')==-1) {
      StringTokenizer stOpts = new StringTokenizer(args);
      while (stOpts.hasMoreTokens()) {
        String tok = stOpts.nextToken();
        resultList.add(tok);
      }
    } else {
      char beg='\0';
      int size = args.length();
      int idx=0;
      int posBeg=0;
      while(idx<size){
        beg=args.charAt(idx++);
        posBeg = idx-1;
        if(__separatorWhite.indexOf(beg)!=-1) {
          continue;
        }
        if(beg=='"') {
          while(idx<size) {
            char cur=args.charAt(idx++);
            if (cur=='"') {
              // Text between quotes is taken as it is; "" gives an empty argument. An unclosed
              // quote drops the rest of the string.
              String arg = args.substring(posBeg+1, idx-1);
              resultList.add(arg);
              break;
            }
          }
        } else {
          // A final unquoted token with no separator after it is added once the end is reached.
          while(idx<size) {
            char cur=args.charAt(idx++);
            if (__separatorWhite.indexOf(cur)!=-1) {
              String arg = args.substring(posBeg, idx-1);
              resultList.add(arg);
              break;
            }
          }
          if (idx>=size && __separatorWhite.indexOf(args.charAt(size-1))==-1) {
            resultList.add(args.substring(posBeg));
          }
        }
      }
    }
  }
  private static final String __separatorWhite = " \t\r\n";

  // only for test
  public static void main(String[] args) {
    List<String> results = new ArrayList<String>();
    String test = "-10 \"\" args \"t  o  t  o\tti ti";
    parseArguments(test, results);
    for(int i=0;i<results.size();i++) {
      System.out.println("'"+results.get(i)+"'");
    }
  }
}
