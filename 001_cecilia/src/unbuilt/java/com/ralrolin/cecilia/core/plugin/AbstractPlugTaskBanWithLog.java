package com.ralrolin.cecilia.core.plugin;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanInputStream;
import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.BanStoppedException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Task Background / Afficheur
 */
public abstract class AbstractPlugTaskBanWithLog implements PlugTask {
	
	private static final Logger _LOG = Logger.getLogger(AbstractPlugTaskBanWithLog.class.getPackage().getName());

    /** Resultat id */
    long                  _uid;

    /** Lanceur */
    Plugable               _launcher;

    /** Script stream */
    BanInputStream        _scriptStream;

    /** File to write if so */
    File                  _traceFile;
    

    /** Process en cours - peut devenir nul */
    BanEntry              _process;
    


    /** Demande d'arret ? */
    boolean               _requestStop;


    
    /** Locker sur le processing */
    Object               _lockerProcess = new Object();
    
    public enum TaskState {
        WAIT, INIT, WORK, FINISH, MARK1, MARK2;
    }

    /**
     * Etat du process
     */
    protected TaskState _state;
    
    
    /**
     * Constructor
     * 
     * @param uid         id pour le result Panel
     * @param launcher    la fenetre parent
     * @param entry       le process a executer
     * @param scriptStream le script associe
     * @param traceFile    le fichier de log (s'il doit etre écrit)
     */
    public AbstractPlugTaskBanWithLog(long uid, 
    		                   Plugable launcher, 
    		                   BanEntry  entry, 
    		                   BanInputStream scriptStream,
    		                   File traceFile) {
        _uid         = uid;
        _launcher    = launcher;
        _process     = entry;
        _scriptStream= scriptStream;
        _traceFile   = traceFile;
        _state       = TaskState.WAIT;
    }

    /**
     * @return si la tâche s'execute avec un niveau de priorité
     */
    public boolean isPriority() {
        return false;
    }

    /**
     * @return le titre par defaut a afficher si null
     */
    protected String getDefaultTitle() {
        return getInfo("ptask.desc");
    }


    /**
     * @return le nom du plug-in
     */
    protected abstract String getName();

    /**
     * @return la description longue si besoin
     */
    protected abstract String getDesc();


    ///////////////////////////////////////////////////////////////////////////
    // Gestion des informations complementaires
    ///////////////////////////////////////////////////////////////////////////

    /** {@inheritDoc} */
    public String getInfo(String key) {
        if (key.equals("plugin.name")) {
            return getName();
        }
        if (key.equals("ptask.desc")) {
            return getDesc();
        }

        // Si le process est encore vivant, delegue et affiche aussi son taux d'avancement
        if (_process != null) {
            // While _process is set, every key except name and description is answered by it. The
            // state switches below serve only once it is null.
            return _process.getInfo(key);
        }
        
        if (key.equals("process.msg") || key.equals("process.msg.high")) {
            switch (_state) {
            case WAIT:    return ResPlug.getString("TASK_WAIT");
            case INIT:    return ResPlug.getString("TASK_INIT");
            case WORK:    return ResPlug.getString("TASK_WORK");
            case MARK1:   return "Mark1";
            case MARK2:   return "Mark2";
            case FINISH:  return ResPlug.getString("TASK_FINISH");
            }
        }    
        // Progress in thousandths: -1 while waiting, 0 while initialising, 1000 when finished, and
        // 100 for any other state.
        if (key.equals("process.p1000")) {
            switch (_state) {
            case WAIT:    return "-1";
            case INIT:    return "0";
            case FINISH:  return "1000";
            default:      return "100";
            }
        }
        
        return null;
    }

    /** {@inheritDoc} */
    public Icon getIcon(String key) {
        if (key.equals("ptask.icon")) {
           return ResIcoCore.getImageIcon("TASK_START");
        }
        return null;
    }

    /**
     * Methode executee au lancement
     */
    public void run() {
        
        // 1. Indications
        _state    = TaskState.INIT;

        try {
            _state = TaskState.WORK;
            
            // Execute - suivant evolution
            _process.execute(_scriptStream);

            // Affiche maintenant les resultats
            if (!_requestStop && _traceFile.length() > 0) {
                // The trace is shown only when no stop was requested and the file holds something.
                // File.length() also returns 0 for a missing file.
                displayResult(_traceFile, true);
            }
            return;
        } catch (BanStoppedException bse) {
            // A stopped process ends quietly, with no trace shown.
            return;
        } catch (Exception e) {
        	_LOG.log(Level.FINE, "Exception during task: " + getClass().getName(), e);
        	e.printStackTrace();
            Throwable exc = e;
            // A BanProcessException is reported through the exception it wraps, when it has one.
            if (e instanceof BanProcessException ) {
                BanProcessException bpe = (BanProcessException)e;
                if (bpe.getException() != null) {
                    exc = bpe.getException();
                }
            }
            
            try {
            	// Opened in append mode, so the error text follows whatever the process already
            	// wrote to the trace.
            	Writer  out = new FileWriter(_traceFile, true);
            	out.write("\n\n======================================\n");
            	out.write(exc.getClass().getSimpleName() + " : ");
            	if (exc.getMessage() != null) {
            		out.write( exc.getMessage());
            	}
            	out.close();
            } catch (IOException ioe) {
            	// A failed write is only logged; the trace is still displayed below.
            	_LOG.log(Level.WARNING, "Exception during write trace:" + getClass().getName(), ioe);
            }            
            // On this path the trace is displayed even after a stop request. It is marked so the
            // panel deletes it when trashed.
            displayResult(_traceFile, true);

            return;
        } finally {
            // FINISH is set before _process is cleared, so getInfo gives the finished values once
            // the process is gone. Clearing under _lockerProcess keeps _process from changing
            // inside a request method.
            _state = TaskState.FINISH;
            synchronized (_lockerProcess) {
                _process = null;
            }
            // displayResult has already run by this point; afterwards no launcher is left.
            _launcher = null;
            System.gc();
        }
    }


    /**
     * Reprend l'execution
     */
    public void requestResume() {
        synchronized (_lockerProcess) {
            // Valid only while run has not finished, since run clears _process under this same
            // lock.
            _process.requestResume();
        }
    }

    /**
     * Arrete l'execution
     */
    public void requestStop() {
        _requestStop = true;
        synchronized (_lockerProcess) {
            _process.requestStop();
        }
    }

    /**
     * Suspend l'execution
     * @param high creation d'un thread haute priorite
     */
    public void requestSuspend(boolean high) {
        synchronized (_lockerProcess) {
            // The high flag is not passed on to the process.
            _process.requestSuspend();
        }
    }

    /**
     * Affichage generique
     * @param pathInfo file containing result
     * @param deleteFileOnTrash si le fichier doit etre automatiquement detruit (au trash des donnees)
     */
    protected void displayResult(final File pathInfo, boolean deleteFileOnTrash) {

        try {
            // An anonymous panel titled with the task description and sized 600 by 600. Other keys
            // get the default panel answers.
            AbstractPlugPanelInfo pPane = new AbstractPlugPanelInfo() {

				@Override
                protected String getLabel() {
                    return AbstractPlugTaskBanWithLog.this.getDefaultTitle();
                }
                
                @Override
                public String getInfo(String key) {
                    if (key.equals("ppanel.title")) {
                        return "Info - "+AbstractPlugTaskBanWithLog.this.getDefaultTitle();
                    }
                    if (key.equals("ppanel.default.width")) {
                        return "600";
                    }
                    if (key.equals("ppanel.default.height")) {
                            return "600";
                    }                    
                    return super.getInfo(key);
                }
            };
            
            // rajout du fichier en trace
            pPane.load(pathInfo, deleteFileOnTrash);
            
            // Ajoute des messages complementaires
            String addInfo = getOptionnalInfo();
            // The extra text goes after the file contents, and after the "Too large file" notice
            // when the file was cut.
            if (addInfo != null) {
            	pPane.append(addInfo);
            }
            
            // L'affiche
            _launcher.addPanel(pPane, _uid);
        } catch (IOException e1) {
            // An IOException from load is reported in a dialog instead of propagating.
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_launcher.getWindow()), "Display result file : "+e1.getMessage(), getDefaultTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * @return le message supplementaire a ajouter ou null si rien
     */
    protected String getOptionnalInfo() {
    	return null;
    }

    
}
