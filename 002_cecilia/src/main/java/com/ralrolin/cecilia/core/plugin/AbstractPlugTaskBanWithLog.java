/*
 * Same task model as AbstractPlugTaskBan, with results reported through a trace file. run executes
 * the BanEntry. When the entry ends normally, with no stop request and a non-empty trace,
 * displayResult loads the trace into an info panel. Any other failure is logged and appended to
 * the trace with a separator, the cause's class name and its message, and the trace is then
 * displayed as well. The entry and launcher are dropped in finally, so displayResult must be
 * reached from within run.
 */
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

public abstract class AbstractPlugTaskBanWithLog implements PlugTask {

    public enum TaskState {
        WAIT,
        INIT,
        WORK,
        FINISH,
        MARK1,
        MARK2
    }

    /**
     * Logger named after the package. It receives a FINE record for each task failure and a
     * WARNING when the trace cannot be appended.
     */
    private static final Logger _LOG = Logger.getLogger (AbstractPlugTaskBanWithLog.class.getPackage().getName());

	long				_uid;
	Plugable 			_launcher;
	BanInputStream 		_scriptStream;
	File 		        _traceFile;
	BanEntry			_process;
	boolean				_requestStop;

	/**
	 * The request methods and run's finally both synchronize on this lock, so a request never
	 * overlaps with the entry being dropped.
	 */
	Object 				_lockerProcess = new Object ();
	protected TaskState			        _state;

    public AbstractPlugTaskBanWithLog (long uid, Plugable launcher, BanEntry entry, BanInputStream scriptStream, File traceFile) {
        _uid			= uid;
		_launcher 		= launcher;
        _process 		= entry;
        _scriptStream	= scriptStream;
        _traceFile	    = traceFile;

        _state = TaskState.WAIT;
    }

	@Override
    public boolean isPriority () {
		return false;
	}

	/** Retourne le nom du traitement. */
	protected String getDefaultTitle () {
		// The title comes from getDesc through the "ptask.desc" key, so it stays available after
		// the entry is dropped.
		return getInfo ("ptask.desc");
	}

    /** Retourne le nom du traitement. */
	protected abstract String getName();

    /** recupere le nom de la tache a executer */
    protected abstract String getDesc();

	/** Return info according to key settings */
	@Override
    public String getInfo (String key) {
		// The name and description keys are answered by the subclass. Every other key goes to the
		// entry while one is held. The local state texts below are therefore used only once the
		// entry is null.
		if(key.equals("plugin.name")) {
            return getName();
        } else if(key.equals("ptask.desc")) {
            return getDesc();
        } else if(_process != null) {
            return _process.getInfo(key);
        } else if(key.equals("process.msg") || key.equals("process.msg.high")) {
            switch(_state) {

                case WAIT:
                    return ResPlug.getString("TASK_WAIT");

                case INIT:
                    return ResPlug.getString("TASK_INIT");

                case WORK:
                    return ResPlug.getString("TASK_WORK");

                case MARK1:
                    return "Mark1";

                case MARK2:
                    return "Mark2";

                case FINISH:
                    return ResPlug.getString("TASK_FINISH");
            }
        } else if(key.equals("process.p1000")) {
            // Progress is in thousandths: WAIT gives -1, INIT 0, FINISH 1000, and any other state
            // 100.
            switch(_state) {
                case WAIT:
                    return "-1";

                case INIT:
                    return "0";

                case FINISH:
                    return "1000";

                default :
                    return "100";
            }
        }

		return null;
	}
    /**
     * Recuperation d'icon pour la tache
     * @param key
     * @return
     */
    @Override
    public Icon getIcon (String key) {
        if (key.equals("ptask.icon")) {
            return ( ResIcoCore.getImageIcon ("TASK_START"));
        }
        return null;
    }

	/** Execution de la commande */
    @Override
    public void run () {

        _state = TaskState.INIT;

        try {

            _state 	= TaskState.WORK;

            _process.execute (_scriptStream);

            // File.length() is 0 for a missing or empty trace, so nothing is shown in that case. A
            // stop request also suppresses the panel.
            if (!_requestStop && _traceFile.length() > 0) {
                // Traitement des resultats
                displayResult(_traceFile, true);
            }

        } catch (BanStoppedException e) {

        } catch (Exception e) {
            _LOG.log (Level.FINE, "Exception during task: "+getClass().getName(), e);
            e.printStackTrace();

        	Throwable exc = e;
            // A BanProcessException that wraps a cause is reported by that cause, so the trace
            // names the underlying class.
            if (e instanceof BanProcessException && ((BanProcessException)e).getException() != null) {
                exc = ((BanProcessException)e).getException();
            }

            try {
            	// FileWriter opens in append mode, so the error text follows what the trace
            	// already holds. The message line is written only when the cause has a message.
            	Writer out = new FileWriter (_traceFile, true);
                out.write("\n\n======================================\n");
                out.write(exc.getClass().getSimpleName()+" : ");
                if(exc.getMessage() != null)
                    out.write(exc.getMessage());
                out.close();
            } catch (IOException ioe) {
                // A failed append is only logged; the trace is still displayed below with whatever
                // it contains.
                _LOG.log (Level.WARNING, "Exception during write trace:"+getClass().getName(), ioe);
            }

            // Unlike the normal path, the trace is shown here even if a stop was requested or the
            // file is empty.
            displayResult(_traceFile, true);

        } finally {

        	// The state becomes FINISH on every path. The entry is cleared under the lock, and the
        	// launcher is dropped after it.
        	_state = TaskState.FINISH;

            synchronized (_lockerProcess) {
                _process = null;
            }
            _launcher = null;

            System.gc ();
        }
    }

    /** Requete de reprise */
    @Override
    public void requestResume () {
        synchronized (_lockerProcess) {
            _process.requestResume ();
        }
    }

    /** Requete d'arret */
    @Override
    public void requestStop () {
        _requestStop = true;
        synchronized (_lockerProcess) {
            _process.requestStop ();
        }
    }

    @Override
    public void requestSuspend (boolean high) {
        synchronized (_lockerProcess) {
            _process.requestSuspend();
        }
    }


    /* ==================================================================
     *      CREATION ONGLET RESULTAT ET BOITE DE DIALOGUE
     * ================================================================== */
    /** Affiche le resultat */
    protected void displayResult(final File pathInfo, final boolean deleteFileOnTrash) {

        // Recuperation des resulat
        try {
        	// TabPanel contenant le resultat
            final AbstractPlugTaskBanWithLog pTask = this;
        	// The panel supplies its title, "Info - " plus the task description, and a default
        	// size of 600 by 600; any other key goes to the base panel.
        	AbstractPlugPanelInfo pPane = new AbstractPlugPanelInfo() {
         	    @Override
                protected String getLabel () {
                    return pTask.getDefaultTitle ();
                }

 	            @Override
                public String getInfo(String key){

 	                // Titre
 	                    if(key.equals("ppanel.title")) {
 	                        return "Info - "+pTask.getDefaultTitle();
 	                    }
 	                    else if(key.equals("ppanel.default.width")) {
 	                        return "600";
 	                    }
 	                    else if(key.equals("ppanel.default.height")) {
 	                        return "600";
 	                    }

                    // Sinon on redirige :
                    return super.getInfo(key);
 	            }
         	};
         	// The trace is loaded into the panel with the deletion flag passed through; run always
         	// passes true.
         	pPane.load (pathInfo,deleteFileOnTrash);
        	// Subclasses may override getOptionnalInfo to append extra text after the trace; null
        	// adds nothing.
        	String addInfo = getOptionnalInfo();
        	if (addInfo != null) {
	        	pPane.append (addInfo);
	        }
         	
			// Ajouter le TabPanel aux controleur
			_launcher.addPanel (pPane, _uid);

		} catch (IOException e1) {

	        // Boite de dialogue suite aux erreurs rencontres :
	        JOptionPane.showMessageDialog (JOptionCecilia.getTopContainerOf(_launcher.getWindow ()), "Display result file : "+e1.getMessage (), getDefaultTitle(), JOptionPane.ERROR_MESSAGE);
		}
    }
  
    /**
     * The default returns null, so no extra text is appended.
     */
    protected String getOptionnalInfo() {
    	return null;
    }
}
