/*
 * Holds application-wide identity and lifecycle services: module name, title, version, debug flag,
 * a top window for parenting dialogs, message display, close actions and a background timer. The
 * first instance constructed becomes the one getInstance returns. close runs the registered
 * actions and then exit, which logs out of ConfigManager before ending the JVM. Messages always go
 * to the logger, and then to a dialog when a top window is set or to standard error otherwise.
 */
package com.ralrolin.cecilia.core.cecilia;

import com.ralrolin.cecilia.core.ConfigException;
import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class CApplInit
{
    private static Logger _LOG=Logger.getLogger(CApplInit.class.getName());
    
    public static final String PROP_CORE_DEBUG="cecilia.core.debug";
    protected Window _topWindow;
    
    public void setTopWindow(Window ventreTop) {
        _topWindow=ventreTop;
    }
    public Window getTopWindow(){
        return _topWindow;
    }
    /**
     * @return Return the Application Module name
     */
    public String getModuleName() {
        return "CECILIA";
    }
    /**
     * @return Return the Application Title
     */
    public String getTitle() {
        return ResMsgCore.getString("APPL_TITLE_CECILIA");
    }
    /**
     * @return Return the Application version
     */
    public String getVersion() {
        return "6.2.3"; //$NON-NLS-1$
    }
    /**
     * Read once at class initialisation from -Dcecilia.core.debug=true, so changing the property
     * later has no effect.
     */
    static boolean __DEBUG=Boolean.getBoolean(PROP_CORE_DEBUG);
    public boolean isDebugMode() {
        return __DEBUG;
    }

    public CApplInit(){
        _topWindow=null;
        setInstance(this);
    }
    /**
     * Synchronized so that when instances are built concurrently only the first becomes the shared
     * one.
     */
    private static synchronized void setInstance(CApplInit app){
        if (_instance==null) _instance=app;
    }
    protected static CApplInit _instance=null;
    public static CApplInit getInstance(){
        return _instance;
    }

    /**
     *  affiche le message d'erreur et arrete le programme si (exit)
     * @see #displayMsg(String, String, int)
     */
    public void fatalError(String msg_err,
                           String title,
                           boolean debug,
                           boolean exit) {
            // Shown as an error message. With exit true the application then ends through
            // exit(-1), which logs out first.
            displayMsg(msg_err,title,JOptionPane.ERROR_MESSAGE);
            if (exit)  exit(-1);
    }
    public void displayMsg(String msg,String title,int typeMsg){
        Level level=Level.INFO;
        // Other types, such as PLAIN_MESSAGE or QUESTION_MESSAGE, log at INFO.
        switch(typeMsg){
            case JOptionPane.ERROR_MESSAGE:
                level=Level.SEVERE;
                break;
            case JOptionPane.INFORMATION_MESSAGE:
                level=Level.INFO;
                break;
            case JOptionPane.WARNING_MESSAGE:
                level=Level.WARNING;
                break;
        }
        StringBuffer buffer=new StringBuffer(512);
        if (title!=null)buffer.append("--").append(title).append("--: ");
        buffer.append(msg);
        _LOG.log(level,buffer.toString());
        // Without a top window, e.g. before the UI exists, the titled text goes to standard error.
        // The dialog itself shows msg without the title prefix.
        if (_topWindow!=null){
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_topWindow),msg,title,typeMsg);
        } else {
            System.err.println(buffer.toString());
        }
    }
    /**
     * @see java.lang.System#exit(int)
     */
    public void exit(int code) {
        // A logout failure is only logged, so the JVM still exits with the given code.
        try{
            ConfigManager.getInstance().logout();
        }
        catch(ConfigException e){
            _LOG.warning(e.getMessage());
        }
        
        System.exit(code);
    }

    public interface CloseableAction {
        void callClose();
    }
    ArrayList <CloseableAction> _closeables=new ArrayList<CloseableAction>();
    public void addCloseableAction(CloseableAction action){
        // Duplicate registrations, judged by equals, are ignored, so each action runs at most once
        // per close.
        if (!_closeables.contains(action)) _closeables.add(action);
        
    }
    public void removeCloseableAction(CloseableAction action){
        _closeables.remove(action);
    }
    public void close() {
        // Runs actions newest first. A throwing action is logged and the rest still run, and
        // exit(0) follows in every case.
        for (int i=_closeables.size()-1;i>=0;i--){
            try{
                _closeables.get(i).callClose();
            }catch(Throwable th){
                _LOG.log(Level.WARNING,"Exception during close application",th);
            }
        }
        exit(0);
    }
    /**
     * Daemon thread, so pending tasks do not keep the JVM alive. Tasks run one at a time on this
     * single thread.
     */
    Timer _sheduler=new Timer("Cecilia-Sheduler",true);
    public void addShedulerTask(TimerTask task, long delay, long period){
        // Runs after delay milliseconds, then every period milliseconds. Timer rejects a negative
        // delay or a non-positive period with IllegalArgumentException.
        _sheduler.schedule(task, delay, period);
    }
}
