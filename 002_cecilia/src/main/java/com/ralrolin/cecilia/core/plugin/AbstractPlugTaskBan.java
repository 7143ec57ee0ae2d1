/*
 * Base for a plugin task that runs a BanEntry over a script stream and reports its progress
 * through getInfo keys. run moves the state from INIT to WORK and executes the entry. It then
 * calls the subclass's displayResult unless a stop was requested, and always ends in FINISH with
 * the entry and launcher dropped. Until then getInfo forwards most keys to the entry, and the
 * request methods pass resume, stop and suspend to it under the lock that guards its release.
 * Subclasses may call displayPanelResult, which wraps their output from addResultToPanel in an
 * info panel and hands it to the launcher under the task's uid.
 */
package com.ralrolin.cecilia.core.plugin;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanInputStream;
import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.BanStoppedException;

import java.awt.Component;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public abstract class AbstractPlugTaskBan implements PlugTask {

    /**
     * MARK1 and MARK2 are never set in this class. getInfo reports them as fixed labels, and as
     * 100 for progress.
     */
    public enum TaskState {
        WAIT,
        INIT,
        WORK,
        FINISH,
        MARK1,
        MARK2
    }
    
	long				_uid;
	Plugable 			_launcher;
	BanInputStream 		_scriptStream;
	BanEntry			_process;
	boolean				_requestStop;

	/**
	 * The request methods and run's finally both synchronize on this lock, so a request never
	 * overlaps with the entry being dropped.
	 */
	Object 				_lockerProcess = new Object ();
	protected TaskState			        _state;
	
    public AbstractPlugTaskBan (long uid, Plugable launcher, BanEntry entry, BanInputStream scriptStream) {
        _uid			= uid;
		_launcher 		= launcher;
        _process 		= entry;
        _scriptStream	= scriptStream;
        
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
		// The name and description keys are answered by the subclass at any time. Any other key
		// goes to the entry while one is held. The local state texts below are therefore used only
		// when the entry is null, which run ensures once it finishes.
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
            // Progress is in thousandths: WAIT gives -1, INIT 0, FINISH 1000, and WORK, MARK1 and
            // MARK2 give 100. After run the state is FINISH, so a finished task reads 1000.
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
            
            // A stop request skips the results even when execute returns normally. A
            // BanStoppedException is swallowed without any dialog.
            if (!_requestStop) {
                   
                    // Traitement des resultats
               	displayResult();
            }

        } catch (BanStoppedException e) {

        } catch (Exception e) {
        	Throwable exc = e;
            // A BanProcessException that wraps a cause is reported by that cause, so the dialog
            // shows the underlying class, for example "IOException : disk full".
            if (e instanceof BanProcessException && ((BanProcessException)e).getException() != null) {
                exc = ((BanProcessException)e).getException();
            }        
        	StringBuffer sb = new StringBuffer (512);
        	sb.append("\n\n======================================\n");
        	sb.append(exc.getClass().getSimpleName()+" : ");
        	if(exc.getMessage() != null)
        		sb.append(exc.getMessage());
            // _launcher is still set here, because the finally block runs only after this catch.
            JOptionPane.showMessageDialog (JOptionCecilia.getTopContainerOf(_launcher.getWindow()), sb.toString());

        } finally {

        	// The state becomes FINISH on every path. The entry is cleared under the lock, after
        	// which getInfo answers from the local state.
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
     *      GETTER / SETTER
     * ================================================================== */
    protected BanEntry getBanProcess () {
        return _process;
    }

    /**
     * Only valid while run has not finished, since run clears _launcher.
     */
    protected Component getComponent () {
        return _launcher.getWindow ();
    }
    
    /** Affiche les resultats */
    abstract protected void displayResult();

    /** Affiche le resultat */
    protected void displayPanelResult() {
    	
        // Recuperation des resulat
        try {
        	// TabPanel contenant le resultat
            final AbstractPlugTaskBan pTask = this;
        	// The anonymous panel supplies its title, "Info - " plus the task description, and a
        	// default size of 600 by 480; any other key goes to the base panel.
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
	                        return "480";
	                    }
                    
                    // Sinon on redirige :
                    return super.getInfo(key);
	            }
        	}; 
	        // Subclasses fill the panel here. An IOException skips adding the panel and shows an
	        // error dialog instead. This call, and the use of _launcher that follows, must run
	        // inside displayResult during run, before _launcher is cleared.
	        addResultToPanel (  pPane);

			// Ajouter le TabPanel aux controleur
			_launcher.addPanel (pPane, _uid);
			
		} catch (IOException e1) {
					
	        // Boite de dialogue suite aux erreurs rencontres :
	        JOptionPane.showMessageDialog (JOptionCecilia.getTopContainerOf(_launcher.getWindow ()), "Display result file : "+e1.getMessage (), getDefaultTitle(), JOptionPane.ERROR_MESSAGE);
		}
    }

    /**
     * The default adds nothing and leaves the panel empty.
     */
    protected void addResultToPanel ( AbstractPlugPanelInfo pane) throws IOException {
    }

}
