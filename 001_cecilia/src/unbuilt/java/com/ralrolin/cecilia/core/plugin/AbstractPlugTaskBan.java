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

/**
 * Task Background / Afficheur
 */
public abstract class AbstractPlugTaskBan implements PlugTask {

    /** Resultat id */
    long                  _uid;

    /** Lanceur */
    Plugable               _launcher;

    /** Script stream */
    BanInputStream        _scriptStream;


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
     * @param uid         id pour le result Panel
     * @param launcher    la fenetre parent
     * @param entry       le process a executer
     * @param scriptStream le script associe
     */
    public AbstractPlugTaskBan(long uid, 
    		                   Plugable launcher, 
    		                   BanEntry  entry, 
    		                   BanInputStream scriptStream) {
        _uid         = uid;
        _launcher    = launcher;
        _process     = entry;
        _scriptStream= scriptStream;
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
            if (!_requestStop) {
                // displayResult runs before the finally block clears _launcher, so it can still
                // use the launcher.
                displayResult();
            }
            return;
        } catch (BanStoppedException bse) {
            // A stopped process ends quietly, with no result and no dialog.
            return;
        } catch (Exception e) {
            Throwable exc = e;
            // A BanProcessException is shown through the exception it wraps, when it has one.
            if (e instanceof BanProcessException ) {
                BanProcessException bpe = (BanProcessException)e;
                if (bpe.getException() != null) {
                    exc = bpe.getException();
                }
            }
            StringBuffer        sb = new StringBuffer(512);
            sb.append("\n\n======================================\n");
            sb.append(exc.getClass().getSimpleName() + " : ");
            if (exc.getMessage() != null) {
                sb.append(exc.getMessage());
            }
            
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_launcher.getWindow()), sb.toString());
            return;
        } finally {
            // FINISH is set before _process is cleared, so getInfo gives the finished values once
            // the process is gone. Clearing under _lockerProcess keeps _process from changing
            // inside a request method.
            _state = TaskState.FINISH;
            synchronized (_lockerProcess) {
                _process = null;
            }
            // Once run has ended, getComponent and displayPanelResult have no launcher to use.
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
     * @return le processus applicatif
     */
    protected BanEntry getBanProcess() {
        return _process;
    }

    /**
     * @return le composant parent
     */
    protected Component getComponent() {
        return _launcher.getWindow();
    }

    /**
     * Affiche les resultats
     */
    protected abstract void displayResult();


    /**
     * Affichage generique
     */
    protected void displayPanelResult() {
        try {
            // An anonymous panel titled with the task description and sized 600 by 480. Other keys
            // get the default panel answers.
            AbstractPlugPanelInfo pPane = new AbstractPlugPanelInfo() {
                @Override
                protected String getLabel() {
                    return AbstractPlugTaskBan.this.getDefaultTitle();
                }
                
                @Override
                public String getInfo(String key) {
                    if (key.equals("ppanel.title")) {
                        return "Info - "+AbstractPlugTaskBan.this.getDefaultTitle();
                    }
                    if (key.equals("ppanel.default.width")) {
                        return "600";
                    }
                    if (key.equals("ppanel.default.height")) {
                            return "480";
                    }                    
                    return super.getInfo(key);
                }
            };
            
            // ajoute des messages complementaires
            addResultToPanel(pPane);
            
            // L'affiche
            _launcher.addPanel(pPane, _uid);
        } catch (IOException e1) {
            // Errors from addResultToPanel are reported in a dialog instead of propagating.
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_launcher.getWindow()), "Display result file : "+e1.getMessage(), getDefaultTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * En fonction de cas, ajoute un message complementaire a afficher en resultat
     * @param pane le panneau a afficher
     * @throws IOException erreur si probleme
     */
    protected void addResultToPanel(AbstractPlugPanelInfo pane) throws IOException {
    	
    }
    
}
