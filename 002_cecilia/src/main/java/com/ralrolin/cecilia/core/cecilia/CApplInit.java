/*
 * Holds the application-wide state. The first instance built becomes the shared singleton, and it
 * owns the top window, the close hooks and a scheduler. Messages are logged, then shown in a
 * dialog over the top window, or printed to stderr when no window is set. Closing runs the
 * registered hooks newest first, then logs out through ConfigManager and ends the JVM.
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
    private static Logger _LOG = Logger.getLogger(CApplInit.class.getName());


    protected Window _topWindow;

    public void setTopWindow(Window _topWindow) {
        this._topWindow = _topWindow;
    }
    public Window getTopWindow() {
        return _topWindow;
    }

    public String getModuleName() {
        return "CECILIA";
    }
    public String getTitle() {
        return ResMsgCore.getString("APPL_TITLE_CECILIA");
    }
    public String getVersion() {
        return "6.3.1";
    }



    public final static String PROP_CORE_DEBUG = "cecilia.core.debug";
    /**
     * Read once when the class loads, so setting the property later has no effect.
     * Boolean.getBoolean is true only when the system property equals "true", ignoring case.
     */
    static boolean __DEBUG = Boolean.getBoolean(PROP_CORE_DEBUG);
    /** Return the debug mode of module. Use system parameter "cecilia.core.debug" for set on/off */
    public boolean isDebugMode() {
        return __DEBUG;
    }


    /**
     * Create principal container cecilia
     */
    public CApplInit() {
        _topWindow = null;
        // Only the first instance constructed is kept. Later instances still work, but getInstance
        // keeps returning the first.
        setInstance(this);
    }

    private static synchronized void setInstance(CApplInit app) {
        if (_instance == null) {
            _instance = app;
        }
    }


    /*--------------------
     *  Singleton Management
     *--------------------*/

    /** Current instance of Cecilia */
    protected static CApplInit _instance = null;

    /**
     * Returns null until a CApplInit has been constructed.
     */
    public static CApplInit getInstance() {
        return _instance;
    }




    public void fatalError(String error, String title, boolean display, boolean exit) {
        displayMsg(error, title, JOptionPane.ERROR_MESSAGE);
        // Exit code -1 goes through exit, so logout still runs before the JVM stops.
        if (exit) exit(-1);
    }

    public void displayMsg(String msg, String title, int typeMsg) {
        // Types other than error, information or warning, such as plain or question messages, keep
        // the INFO level.
        Level level = Level.INFO;
        switch (typeMsg) {
            case JOptionPane.ERROR_MESSAGE:
                level = Level.SEVERE;
                break;
            case JOptionPane.INFORMATION_MESSAGE:
                level = Level.INFO;
                break;
            case JOptionPane.WARNING_MESSAGE:
                level = Level.WARNING;
                break;
        }
        StringBuffer buffer = new StringBuffer(512);
        // With title "Save" and msg "Done", the logged text is "--Save--: Done"; a null title
        // gives just the message. The dialog gets only msg, with the title passed separately.
        if (title != null) {
            buffer.append("--").append(title).append("--: ");
        }
        buffer.append(msg);

        _LOG.log(level, buffer.toString());

        if (_topWindow != null) {
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_topWindow), msg, title, typeMsg);
        } else {
            System.err.println(buffer.toString());
        }
    }


    /**
     * Terminate application
     * @param code the exit code
     */
    public void exit(int code) {
        try {
            // A failed logout is only logged, so System.exit is still reached.
            ConfigManager.getInstance().logout();
        } catch (ConfigException e) {
            _LOG.warning(e.getMessage());
        }
        System.exit(code);
    }

    /*=============================
     * Management for closing
     *=============================*/


    ArrayList<CloseableAction> _closeables = new ArrayList<CloseableAction>();
    public void addCloseableAction(CloseableAction action) {
        // Duplicates, judged by equals, are ignored, so each action is called at most once per
        // close.
        if (!_closeables.contains(action))
            _closeables.add(action);
    }
    public void removeCloseableAction(CloseableAction action) {
        _closeables.remove(action);
    }

    public void close() {
        // Walks backwards so the latest registered action closes first. An action that throws is
        // logged, and the remaining actions still run before exit(0).
        for (int i = _closeables.size() - 1; i >= 0 ; i--) {
            try {
                _closeables.get(i).callClose();
            }
            catch(Throwable th) {
                _LOG.log(Level.WARNING, "Exception during close application", th);
            }
        }

        exit(0);
    }


    /**
     * Daemon timer thread, so pending tasks do not keep the JVM alive. All scheduled tasks share
     * this one thread, so a slow task delays the others.
     */
    Timer _sheduler = new Timer("Cecilia-Sheduler", true);
    public void addShedulerTask(TimerTask task, long delay, long period) {
        _sheduler.schedule(task, delay, period);
    }


    /** Interface for close able action */
    public static interface CloseableAction {
        public void callClose();
    }


}
