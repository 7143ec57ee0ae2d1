package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Exécuteur de moteur de calcul. Ecrit la commande dans l'entrée standard et démarre 2 threads :
 * <ul>
 * <li>Un thread récuperant l'erreur standard (EngineBDD-Err)</li>
 * <li>Un thread récuperant la sortie standard (EngineBDD-Out)</li>
 * </ul>
 * <p>
 * La propriété de la JVM <code>cecilia.ft.compute.KeepFile</code>
 * peut être positionnée (<i>true</i>) pour conserver le fichier de commandes jusqu'à la sortie de la JVM.
 * </p>
 */
public class EngineProcess extends Thread {

    /** Système de log */
    private static Logger _LOG = Logger.getLogger(EngineProcess.class.getPackage().getName());

    /** Commande cmd */
    private String[] _execute = null;

    /** Commandes à exécuter */
    private String _command = null;

    /** Processus créé (execution) */
    private Process _process = null;

    /** Ecouteur des sorties sur des listes String */
    private EngineControl _ctrlEcho = null;
    
    /**
     * Temporary command file handed to the constructor; null means there is nothing to delete once
     * the run ends.
     */
    private File _commandFile = null;

    /**
     * Constructeur
     * @param execute Commande à executer
     * @param commandFile Fichier temporaire de commandes (null si aucun fichier temporaire)
     * @param command Commandes à écrire dans l'entrée standard
     * @param ctrlEcho Ecouteur des 2 sorties Standard et Erreur
     */
    public EngineProcess(final String[] execute, File commandFile, final String command,  EngineControl ctrlEcho) {
        super("EngineBDD");
        _ctrlEcho = ctrlEcho;
        _execute = execute;
        _commandFile = commandFile;
        _command = command;
        if (_LOG.isLoggable(Level.FINE)) {
            StringBuffer sb = new StringBuffer(1024);
            sb.append("EngineProcess-Cmd : ");
            for (int i=0; i<execute.length; i++) {
                if (i>0)
                    sb.append(",");
                sb.append("{").append(execute[i]).append("}");
            }
            _LOG.fine(sb.toString());
        }
    }

    /**
     * Récupère le process créé après {@link #run()}
     * @return le processus ou null si la création a échoué
     */
    public Process getProcess() {
        return _process;
    }

    protected void createProcess() {
        try {
            // If exec fails, _process stays null and the error goes to the error output; run()
            // then stops without starting the reader threads or waiting for the process.
            _process = Runtime.getRuntime().exec(_execute);
            // An empty command writes nothing to the engine's standard input; the stream is not
            // closed here in either case.
            if (_command.length()>0) {
                OutputStream out = _process.getOutputStream();
                try {
                    out.write(_command.toString().getBytes());
                    out.flush();
                } catch (IOException e) {
                    // Write errors after a cancellation are expected (the engine was stopped) and
                    // are not logged.
                    if (! _ctrlEcho.isCanceled())
                        _LOG.log(Level.WARNING, "IOException in InputStream", e);
                }
            }
            _LOG.finest("End of createProcess method");
        } catch (IOException e1) {
            if (! _ctrlEcho.isCanceled())
                _LOG.log(Level.WARNING, "IOException during create process", e1);
            _ctrlEcho.appendErr(ResCompute.msgFormat("MSG_ENGINE_EXCEPTION_ERROR", e1.getMessage()));
        }
    }

    /**
     * Order matters: the process is created and fed first, then both streams are drained in
     * parallel before waitFor, so that the engine does not block on a full pipe.
     */
    public void run() {
        try {
            createProcess();
            if (_process == null)
                return;
            // Thread
            Thread ouputThread = new Thread("EngineBDD-Out") {
                public void run () {
                    try {
                        InputStream in = _process.getInputStream();
                        int c;
                        String retour = "";
                        // Each byte becomes one char, so only single-byte output decodes
                        // correctly; lines are passed on including their trailing '\n'.
                        while ((c = in.read()) != -1) {
                            retour += (char) c;
                            if ((char) c == '\n') {
                                _ctrlEcho.appendOut(retour);
                                retour = "";
                            }
                        }
                        // Passes on a last line that has no final newline.
                        if ( ! retour.equals("")) {
                            _ctrlEcho.appendOut(retour);
                        }
                        in.close();
                    } catch (IOException e) {
                        if (! _ctrlEcho.isCanceled())
                            _LOG.log(Level.WARNING, "IOException in OutputStream", e);
                    }
                }
            };

            Thread errorThread = new Thread("EngineBDD-Err") {
                public void run () {
                    try {
                        InputStream err = _process.getErrorStream();
                        int c;
                        String retour = "";
                        while ((c = err.read()) != -1) {
                            retour += (char) c;
                            if ((char) c == '\n') {
                                _ctrlEcho.appendErr(retour);
                                retour = "";
                            }
                        }
                        if ( ! retour.equals("")) {
                            _ctrlEcho.appendErr(retour);
                        }
                        err.close();
                    } catch (IOException e) {
                        if (! _ctrlEcho.isCanceled())
                            _LOG.log(Level.WARNING, "IOException in ErrorStream", e);
                    }
                }
            };
            // Start
            ouputThread.start();
            // Both readers must be started before waitFor, otherwise a verbose engine could block
            // while writing.
            errorThread.start();
            try {
                // A non-zero exit code is added to the error output as a formatted message; the
                // engine's own messages still arrive through the error thread.
                int result = _process.waitFor();
                if (result != 0) 
                    _ctrlEcho.appendErr(ResCompute.msgFormat("MSG_ENGINE_LOCAL_ERROR", result));
                // Short pause that lets the reader threads deliver their last lines; they are
                // never joined.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                if (! _ctrlEcho.isCanceled())
                    _LOG.log(Level.WARNING, "InterruptedException in waitFor", e);
            }
        } finally {
            // Runs even if creation failed: the file is deleted now unless KeepFile is set, and if
            // deletion fails it is deleted at JVM exit.
            if (_commandFile != null) {
                // si KeepFile est positionné, le fichier n'est supprimé qu'à la sortie de la JVM
                if (Boolean.getBoolean("cecilia.ft.compute.KeepFile") || (!_commandFile.delete())) {
                    _commandFile.deleteOnExit();
                }
            }
        }
    }
}
