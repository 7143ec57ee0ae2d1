package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.crc.client.CRCSchedulerUtil;
import com.ralrolin.cecilia.crc.client.Computation;
import com.ralrolin.cecilia.crc.client.ResSheduler;
import com.ralrolin.cecilia.crc.common.CRCClientException;
import com.ralrolin.cecilia.crc.common.CRCEngineType;
import com.ralrolin.cecilia.crc.common.CRCException;
import com.ralrolin.cecilia.crc.common.ComputationRequestStatus;
import com.ralrolin.cecilia.crc.common.io.IOFilesExchange;
import com.ralrolin.cecilia.crc.common.pojo.InitComputationResponse;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDConfig.ComputeType;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDConfig.EngineType;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDConfig.ResultType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class EngineBDDAbstract implements EngineExecute {
   private static Logger _LOG = Logger.getLogger(EngineBDDAbstract.class.getName());

   protected final static String CONFIG_ENGINE_MEMORY_FILE_ERROR = "ENGINE_ERROR_999";
   public final static String PROP_DEFINE_PATH_ENGINE_DEFAULT_VALUE = "./enginebdd";

   boolean _distrib = false;
   String _treepath;
   Integer _memory;
   EngineBDDConfig _config;
   File _inputFile;
   String _lawProbabilities; 
   StringBuilder _command;
   public static final String SUFFIX_CONFIG_FILENAME               = "g.cfg";
   public static final String PREFIX_CONFIG_FILENAME_CECILIA_BDD   = "CeciliaBDDx64.";
   private static final String PREFIX_CONFIG_FILENAME_ARALIA4      = "Aralia4x64.";

   /**
    * Constructeur
    * @param config La configuration associee a ce moteur de calcul
    */
   public EngineBDDAbstract(EngineBDDConfig config) {
      _config = new EngineBDDConfigProxy(config);
      _command = new StringBuilder(1024);
   }

   /**
    * The memory is zero-padded to three digits. For example, 64 with CeciliaBDD gives
    * "CeciliaBDDx64.064g.cfg". Values of 1000 or more produce four digits.
    */
   protected String getConfigFilename(Integer memory, EngineType engineType) {
      return (EngineType.CeciliaBDD.equals(engineType) ? 
            PREFIX_CONFIG_FILENAME_CECILIA_BDD : PREFIX_CONFIG_FILENAME_ARALIA4)
            + String.format("%03d",memory) + SUFFIX_CONFIG_FILENAME;
   }

   /**
    * Verifie si le calcul demande depuis le moment du parametrage du moteur
    * s'execute en distribue
    * @return true si en distribue
    */
   public boolean isDistrib() {
      return _distrib;
   }

   /**
    * Defini le fichier contenant l'arbre au format BDD
    * @param inputFile
    */
   public void setInputFile(File inputFile) {
      _inputFile = inputFile;
   }

   /**
    * Retourne le fichier d'entree pour le calcul
    *@return Le fichier contenant l'arbre au format BDD pour l'execution du calcul
    */
   public File getInputFile() {
      return _inputFile;
   }

   /**
    * Ajout les lois de proba avant de le lancer le calcul dans le fichier d'entrée 
    * @param lawProbabilities lois de proba
    */
   public void appendLawProbabilities(String lawProbabilities) throws IOException {
      // The laws are appended after a newline at the end of the existing input file, so each call
      // adds them again. The string is kept even when no input file is set.
      if (_inputFile != null) {
         FileWriter writer = null;
         try {
            writer = new FileWriter(_inputFile, true);
            writer.append("\n");
            writer.append(lawProbabilities);
            writer.flush();
         } finally {
            if (writer != null)
               writer.close();
         }
      }
      _lawProbabilities = lawProbabilities;
   }

   /**
    * Retourne les lois de proba  pour l'execution du calcul
    *@return lois de proba
    */
   public String getLawProbabilities() {
      return _lawProbabilities;
   }
   
   /**
    * Type du moteur de calcul
    * @return CeciliaBDD ou Aralia4
    */
   public EngineType getEngineType() {
      return _config.getEngineType(_distrib);
   }

   /**
    * Est un moteur de calcul distribue
    * @return True si le moteur de calcul est distribue
    */
   public boolean isEngineDistrib() {
      return _distrib;
   }

   /**
    * Get the Appendable for command.
    * @return an Appendable for fill command data.
    */
   public Appendable getCmdsAppendable() {
      return _command;
   }

   /**
    * Define and check the request memory space for the compute
    * @param memory Memory space requested
    * @throws Exception if error
    */
   public void setRequestMemorySpace(Integer memory) throws Exception {
      _LOG.finer("Request memory for computation: " + memory);
      this._memory = memory;
      // The memory is stored before it is validated, so _memory keeps the rejected value even when
      // an exception is thrown. The limit depends on the compute type. In AUTOMATIC mode, a
      // request above the local limit switches _distrib to true instead of failing, as long as it
      // fits the distributed limit.
      switch (_config.getComputeType()) {
         case LOCAL :
            if (memory > _config.getMemoryMax(ComputeType.LOCAL))
               throw new IllegalArgumentException(ResCompute.msgFormat("DLG_ENGINE_MEMORY_ERR_LOCAL", _config.getMemoryMax(ComputeType.LOCAL), memory));
            break;
         case DISTRIB :
            if (memory > _config.getMemoryMax(ComputeType.DISTRIB))
               throw new IllegalArgumentException(ResCompute.msgFormat("DLG_ENGINE_MEMORY_ERR_DISTRIB", _config.getMemoryMax(ComputeType.DISTRIB), memory));
            break;
         case AUTOMATIC :
            if (!_distrib) {
               if (memory > _config.getMemoryMax(ComputeType.LOCAL)) {
                  if (memory > _config.getMemoryMax(ComputeType.DISTRIB))
                     throw new IllegalArgumentException(ResCompute.msgFormat("DLG_ENGINE_MEMORY_ERR_DISTRIB", _config.getMemoryMax(ComputeType.DISTRIB), memory));
                  _distrib = true;
                  _LOG.info("La configuration memoire impose d'utiliser le mode distribue");
               }
            }
            else { // Remote
               if (memory > _config.getMemoryMax(ComputeType.DISTRIB))
                  throw new IllegalArgumentException(ResCompute.msgFormat("DLG_ENGINE_MEMORY_ERR_DISTRIB", _config.getMemoryMax(ComputeType.DISTRIB), memory));
            }
            break;
      }
      // The engine check runs after the switch, because in AUTOMATIC mode the switch may have
      // changed _distrib, and _distrib selects the engine type.
      EngineType engineType = getEngineType();
      if (memory > _config.getMemoryMax(engineType))
         throw new IllegalArgumentException(ResCompute.msgFormat("DLG_ENGINE_MEMORY_ERR_ENGINE", _config.getMemoryMax(engineType), memory, engineType));
   }

   /**
    * Define the compute type of process
    * @param store The boolean store of current tree to compute
    * @see BooleanStore
    */
   public void defineComputeType(BooleanStore store) {
      // _treepath has the form project/system/tree(version). It is used as the history label for
      // remote requests.
      StringBuilder buffer = new StringBuilder();
      buffer.append(store.getInfo(BooleanStore.INFO_PROJECT)).append("/");
      buffer.append(store.getInfo(BooleanStore.INFO_SYSTEM)).append("/");
      buffer.append(store.getInfo(BooleanStore.INFO_TREE)).append("(");
      buffer.append(store.getInfo(BooleanStore.INFO_VERSION)).append(")");
      _treepath = buffer.toString();
      switch (_config.getComputeType()) {
         case LOCAL :
            _distrib = false;
            break;
         case DISTRIB :
            _distrib = true;
            break;
         case AUTOMATIC : {
            String str = "";
            // Pour un gros arbres, on automatise l'execution en mode distribue
            if ((str = store.getInfo(BooleanStore.INFO_BIGTREE)) != null && str.equals("true")) {
               _LOG.info("EngineBDD - Automatic compute type : BigTree => type distrib");
               _distrib = true;
               break;
            }
            // The operands are integers, so each term is truncated before it is added. For
            // example, with 3 leaves and 3 gates at the default weights: 3*100/100 + 3*50/100 = 3
            // + 1 = 4. The note must exceed the limit (default 150) to switch to distributed mode.
            double note = store.getNbrLeaves() * Integer.getInteger("cecilia.ft.engine.type.AutomaticWeightLeaf", 100) / 100 
                  + store.getNbrGates() * Integer.getInteger("cecilia.ft.engine.type.AutomaticWeightGate", 50) / 100;
            if (note > Integer.getInteger("cecilia.ft.engine.type.AutomaticLimit", 150))
               _distrib = true;
            if (_LOG.isLoggable(Level.INFO)) {
               StringBuffer logBuffer = new StringBuffer();
               logBuffer.append("EngineBDD - Automatic compute type (NbrLeaves=")
               .append(store.getNbrLeaves());
               logBuffer.append(",NbrGates=").append(store.getNbrGates()).append(")");
               logBuffer.append(">[Note=").append(note).append("]");
               logBuffer.append(">[Distrib=").append(_distrib).append("]");
               _LOG.info(logBuffer.toString());
            }
         }
         break;
      }
   }

   public abstract void prepareComputeType();

   /**
    * Execute le calcul en mode distribue ou local selon le type de calcul defini
    * @param ctrl to append in and err streams
    */
   @Override
   public ResultType execute(EngineControl ctrl) {
      if (_distrib) {
         _LOG.log(Level.INFO,"EngineBDD - execute in distrib mode with " + _config.getEngineType(true));
         return executeDistrib(ctrl);
      }
      _LOG.log(Level.INFO,"EngineBDD - execute in local mode with " + _config.getEngineType(false));
      return executeLocal(ctrl);
   }

   protected abstract ResultType executeDistrib(EngineControl ctrl);

   /**
    * Verifie l'allocation memoire maximum avant l'execution du calcul
    * @param ctrl to append next if the verification is incorrect (out stream or err stream)
    * @param switchIfNeeded passed to the scheduler when reading the max memory
    * @return True, the verification in ok.
    */
   protected boolean verifyMaxMemory(EngineControl ctrl, boolean switchIfNeeded) {
      try {
         int maxMemory = CRCSchedulerUtil.getMaxMemory(switchIfNeeded); 
         if (_memory <= maxMemory)
            return true;
         _LOG.info("Not enough memory available: memory(=" + _memory + ") > maxMemory(=" + maxMemory + ")");
         ctrl.appendUserMsg(ResSheduler.getString("NOT_ENOUGH_MEMORY_ON_MANAGER"));
         return false;
      } catch (CRCException exc) {
         ctrl.appendUserMsg(ResSheduler.msgFormat("MSG_SCHEDULER_ERROR_CALLING", CRCSchedulerUtil.getUrlSchedulerBase()));
         return false;
      }
   }

   /**
    * Convertir un code erreur remontee par le moteur en un message utilisateur
    * @param errorCode Code erreur (par exemple 9 ou ENGINE_ERROR_999)
    * @return Le message texte converti pour l'utilisateur
    */
   protected String convertComputeErrorCodeToUserMessage(String errorCode) {
      if (errorCode == null)
         return "<null>";
      if (CONFIG_ENGINE_MEMORY_FILE_ERROR.equals(errorCode))
         return ResSheduler.msgFormat("MSG_SCHEDULER_ENGINE_MEMORY_CONFIG_FILE_NOT_MANAGED", this._memory, getEngineType());
      // The "ENGINE_ERROR_" prefix is stripped, so the user message shows only the code. For
      // example, ENGINE_ERROR_9 becomes 9. ENGINE_ERROR_999 is matched earlier and reported as a
      // missing memory config file.
      if (errorCode.startsWith("ENGINE_ERROR_")) {
         errorCode = errorCode.substring("ENGINE_ERROR_".length());
         return ResSheduler.msgFormat("MSG_SCHEDULER_ENGINE_ERROR", errorCode);
      }
      else
         return ResSheduler.msgFormat("MSG_SCHEDULER_ERROR", errorCode);
   }

   /** Les differents appels de l'API java qui peuvent remonter en erreur */
   protected static enum APICall {
      INIT, MEL, UPLOAD, LAUNCH, STATUS, GET, ABORD, END;
   }

   /**
    * Convertir un appel a l'API java en message d'erreur utilisateur, cela suppose que l'API a renvoye une erreur lors de l'appel
    * @param apiCall L'appel a l'API utilise
    * @return Le message utilisateur converti
    */
   protected String convertAPICallToUserMessage(APICall apiCall) {
      // Without a known call, the message names the scheduler URL. Otherwise it names the API
      // call.
      if (apiCall == null)
         return ResSheduler.msgFormat("MSG_SCHEDULER_ERROR_CALLING", CRCSchedulerUtil.getUrlSchedulerBase());
      StringBuilder buffer = new StringBuilder();
      buffer.append(ResSheduler.msgFormat("MSG_SCHEDULER_ERROR_CALLING", apiCall.toString()));
      return buffer.toString();
   }

   /**
    * Envoi une requete au scheduler pour initialiser un calcul, l'uploader d'un fichier, et lancement du calcul
    * @param ctrl
    * @param grouped to create group of compute with group id
    * @param bAralia to define the engine type
    * @param cmd commande to compute
    * @return la reponse d'initialisation de la requete si tout c'est bien passe, null sinon
    */
   protected InitComputationResponse initAndLaunch(EngineControl ctrl, boolean grouped, boolean bAralia, String cmd) {
      InitComputationResponse computation = null;
      // apiCall records the step in progress, so an exception is reported against the step that
      // failed.
      APICall apiCall = null;
      try {
         apiCall = APICall.INIT;
         // fichier d'entree
         computation = (grouped) ? CRCSchedulerUtil.initGrouped() : CRCSchedulerUtil.initSingle();
         long computeID = computation.getId();
         // upload du fichier d'entree
         apiCall = APICall.UPLOAD;
         IOFilesExchange ioFilesExchange = CRCSchedulerUtil.createOrGetIOFilesExchange(computation.isSftp());
         ioFilesExchange.upload(computeID, _inputFile);
         // lancement du calcul
         apiCall = APICall.LAUNCH;
         CRCEngineType crcEngineType = (bAralia) ? CRCEngineType.ARALIA4 : CRCEngineType.CECILIA_BDD;
         CRCSchedulerUtil.launchComputation(computation, crcEngineType, cmd, _memory);
      } catch (CRCException exc) {
         _LOG.severe("ERROR  " + exc);
         // On any failure the partly created computation is dropped and null is returned.
         ctrl.appendUserMsg(convertAPICallToUserMessage(apiCall));
         computation = null;
      }
      return computation;
   }

   /**
    * Attend le status de la requete et telecharge le fichier resultat si tout c'est bien passe
    * @param ctrl
    * @param compute Calcul demmande
    * @return le status du calcul
    */
   protected ResultType waitAndDownload(EngineControl ctrl, InitComputationResponse compute, File resFile) {
   // Polls the scheduler until a terminal status, user cancel or error. The finally block always
   // runs: an ungrouped computation is ended, and every computation is added to the history. A
   // result of NoError comes from a successful download or from a cancel.
   try {
      // 1 seconde d'attente au debut
      ComputationRequestStatus lastStatus = ComputationRequestStatus.REQUEST_INITIALIZED;
      // The back-off goes 1s, 2s, 3s, 5s and then stays at 10s. Once the index reaches the array
      // length, the last entry is reused for every later poll.
      long timerSleep[] = new long[] { 1000, 2000, 3000, 5000, 10000};
      int idxTimerSleep = 0;
      int nbrConnectError = 0;
      boolean finished = false;
      while (!finished && !ctrl.isCanceled()) { // annulation demandee par l'utilisateur
         try {
            if (idxTimerSleep < timerSleep.length)
               Thread.sleep(timerSleep[idxTimerSleep++]);
            else
               Thread.sleep(timerSleep[idxTimerSleep-1]);
            Map<Long, ComputationRequestStatus> map = null;
            try {
               map = CRCSchedulerUtil.getStatusFromIds(Arrays.asList(new Long [] { compute.getId() }));
               // Only consecutive client errors are counted. One good status call sets the count
               // back to zero, so errors spread over a long run never add up to a failure.
               nbrConnectError = 0; // reset
            } catch(CRCClientException exc) {
               nbrConnectError++;
               //Sur la premiere erreur, le serveur d'ordonnancement a peut etre besoin d'un peu plus de secondes pour redemarrer
               if(nbrConnectError > Integer.getInteger("cecilia.remote.computation.scheduler.status.nbrError", 2)) {
                  ctrl.appendUserMsg(convertAPICallToUserMessage(APICall.STATUS));
                  return ResultType.ErrCompute;
               }
               // This continue skips the status switch. lastStatus keeps its previous value.
               continue; // on retente
            } catch(CRCException exc) {
               ctrl.appendUserMsg(convertAPICallToUserMessage(APICall.STATUS));
               return ResultType.ErrCompute;
            }
            _LOG.info("current status: " + map);
            lastStatus = map.get(compute.getId());
            if (lastStatus == null) {
               ctrl.appendUserMsg(convertAPICallToUserMessage(APICall.STATUS));
               return ResultType.ErrCompute;
            }
            switch(lastStatus) {
               case REQUEST_ABORTED: //jamais obtenu normalement car c'est l'interface qui effectuera le ABORT sinon car cela signifie que le calcul a ete annule par un autre moyen
               case REQUEST_ERROR: // gestion de l'erreur et fin du traitement
               case RESULT_RECEIVED_FROM_MANAGER: // termine
                  finished = true;
                  break;
               case REQUEST_INITIALIZED :
               case REQUEST_READY_TO_LAUNCH :
                  // While the request is still queued, the manager's max memory is checked on each
                  // poll. switchIfNeeded is false here, and if the check fails the wait is
                  // abandoned.
                  if (!verifyMaxMemory(ctrl, false))
                     return ResultType.ErrCompute;
                  break;
               default:
                  // Nothing, continue
            }
         } catch (InterruptedException e) {
            _LOG.severe(e.toString());
            return ResultType.ErrCompute;
         }
      }
      String errMsgError = null;
      // After a cancel, an abort is sent unless the scheduler already reported REQUEST_ABORTED.
      // Either way the result is NoError, so a cancel is not reported as an error.
      if (ctrl.isCanceled()) {
         if (lastStatus != ComputationRequestStatus.REQUEST_ABORTED) {
            _LOG.info("The process " + compute.getId() +  " was cancelled");
            try {
               CRCSchedulerUtil.abortComputation(compute.getId());
            } catch(CRCException exc) {
               ctrl.appendUserMsg(convertAPICallToUserMessage(APICall.ABORD));
               return ResultType.ErrCompute;
            }
         }
         return ResultType.NoError;
      }
      if (lastStatus == ComputationRequestStatus.REQUEST_ERROR) { //erreur remontee par le scheduler -> erreur moteur qu'il faut traduire en message utilisateur
         _LOG.warning("The process finished with engine error");
         Computation comput = CRCSchedulerUtil.getComputation(compute.getId());
         if (comput == null)
            ctrl.appendUserMsg(convertAPICallToUserMessage(APICall.GET));
         else
            ctrl.appendUserMsg(convertComputeErrorCodeToUserMessage(comput.getErrorCode()));
         return ResultType.ErrCompute;
      }
      if (lastStatus == ComputationRequestStatus.RESULT_RECEIVED_FROM_MANAGER) {
         Computation computation = CRCSchedulerUtil.getComputation(compute.getId());
         if (computation != null) {
            // on recupere le fichier resultat en sftp si possible, sinon depuis le scheduler apres plusieurs erreurs
            boolean withSftp = computation.isSftp();
            // Without sftp maxError is 0, so the first download failure is final. With sftp, the
            // last retry switches to the non-sftp transfer. For example, with the default of 5,
            // four failures retry over sftp, and the fifth failure sets withSftp to false before
            // the next attempt.
            int maxError = (withSftp) ? Integer.getInteger("cecilia.remote.computation.scheduler.result.nbrError", 5) : 0;
            int delayError = Integer.getInteger("cecilia.remote.computation.scheduler.result.delayIfError", 30000);
            // A negative delay is clamped to 0, which means retries happen immediately with no
            // sleep.
            if (delayError < 0) delayError = 0;
            while (true) {
               try {
                  IOFilesExchange ioFilesExchange = CRCSchedulerUtil.createOrGetIOFilesExchange(withSftp);
                  ioFilesExchange.download(computation.getId(), resFile, computation.isZipMode());
                  break;
               } catch (CRCException exc) {
                  if (maxError <= 0) {
                     _LOG.log(Level.INFO, "Probleme lors de la recuperation du fichier de resultat", exc);
                     ctrl.appendUserMsg(ResSheduler.getString("MSG_SCHEDULER_ERROR_DOWNLOAD_FILE"));
                     return ResultType.ErrCompute;
                  }
                  _LOG.log(Level.FINER, "Probleme lors de la recuperation du fichier de resultat - Nouvelle trentative dans " + delayError + " ms");
                  if (--maxError ==0)
                     withSftp = false; // essai sans sftp
                  if (delayError > 0) {
                     try {
                        Thread.sleep(delayError);
                     } catch (InterruptedException e) {
                        // attente interrompue : fin des tentatives
                        break;
                     }
                  }
               }
            }
            return ResultType.NoError;
         }
         else {
            errMsgError = convertAPICallToUserMessage(APICall.GET);
            ctrl.appendUserMsg(errMsgError);
         }
      }
      } finally {;
         // Grouped computations are not ended here. Only computations without a group id are
         // ended, and a failure to end one is only reported to the user, not returned.
         if (compute.getGroupId() == null) {
            // supprimer le calcul
            try {
               CRCSchedulerUtil.endComputation(compute.getId());
            } catch(CRCException exc) {
               ctrl.appendUserMsg(convertAPICallToUserMessage(APICall.END));
            }
         }
         try { // add requete historique
            Computation computation = CRCSchedulerUtil.getComputation(compute.getId());
            if (computation != null) {
               CRCSchedulerUtil.getHistoricalRequests().addComputation(computation, _treepath);
            }
         } catch(Exception exc) {
            _LOG.log(Level.FINE, "Exception durant la mise en historique de la requete " + compute.getId(), exc);
         }
      }
      // This line is reached after a REQUEST_ERROR, after a failed GET of the finished
      // computation, or after a REQUEST_ABORTED seen without a user cancel.
      return ResultType.ErrCompute;
   }

   /**
    * Execute le calcul en mode local
    * @param ctrl to append in and err streams
    */
   protected abstract ResultType executeLocal(EngineControl ctrl);

   /**
    * This wraps the caller's control so that engine stderr can be classified. Every call is still
    * forwarded to the delegate.
    */
   class EngineVerify implements EngineControl {
      EngineControl _delegate;
      boolean _bMemoryError;
      boolean _bOtherError;
      StringBuffer _bufferError;

      EngineVerify(EngineControl delegate) {
         _delegate = delegate;
         _bMemoryError = false;
         _bOtherError = false;
         _bufferError = new StringBuffer(1024);
      }

      @Override
      public void appendErr(String msg) {
         // permet d'identifier les erreurs memoire
         if (msg.contains("Memory exhausted")) {
            _bufferError.append(msg);
            _bMemoryError = true;
            appendUserMsg(ResCompute.getString("MSG_ENGINE_MEMORY_ERROR"));
         }
         else {
            // Further non-memory text is added only while the buffer holds fewer than 1024
            // characters, so one message can still push it past that size.
            if (_bufferError.length() < 1024)
               _bufferError.append(msg);
            if (!_bOtherError) {
               _bOtherError = true;
               appendUserMsg(ResCompute.msgFormat("MSG_ENGINE_OTHER_ERROR", msg));
            }
         }
         _delegate.appendErr(msg);
      }
      @Override
      public void appendOut(String msg) {
         _delegate.appendOut(msg);
      }
      @Override
      public boolean isCanceled() {
         return _delegate.isCanceled();
      }
      @Override
      public void appendUserMsg(String msg) {
         _delegate.appendUserMsg(msg);
      }
   }

   /**
    * Execute the compute
    * @param ctrl
    * @param additionalCmd for example for export compute
    * @return the result type of the compute
    */
   protected ResultType executeCompute(EngineControl ctrl, String additionalCmd) {

      EngineProcess thread = null;
      EngineVerify verifyCtrl = new EngineVerify(ctrl);

      // Local execution always selects the engine type with distrib set to false. A null type
      // gives ErrNoEngine.
      EngineType type =  _config.getEngineType(false); // mode local
      _LOG.fine("executeCompute memory=" + _memory + " engineType=" + type + " distrib=" + _distrib);
      if (type != null) {
         switch(type) {
         case Aralia4 :
            thread = createThreadAralia4(_command.toString(), additionalCmd, verifyCtrl);
            break;
         case CeciliaBDD :
            thread = createThreadCeciliaBDD(_command.toString(), additionalCmd, verifyCtrl);
            break;
         }
      }

      if (thread == null)
    	  return ResultType.ErrNoEngine;
      thread.start();
      try {
         while (thread.isAlive()) {
            try {   
               Thread.sleep(100);
            } catch(InterruptedException exc) {/* nothing */}
            // Cancelling is only possible once the process exists. The process is destroyed and
            // its streams are closed, which ends the readers in the thread.
            if (ctrl.isCanceled() && thread.getProcess() != null) {
               thread.interrupt();
               Process process = thread.getProcess();
               process.destroy();
               process.getInputStream().close();
               process.getOutputStream().close();
               process.getErrorStream().close();
               break;
            }
         }
         // Any text on stderr makes the run fail. A memory message gives ErrMemoryExhaustid, and
         // any other text gives ErrCompute.
         if (verifyCtrl._bufferError.length() > 0) {  
            _LOG.log(Level.INFO, "Error msgs during compute : \n" + verifyCtrl._bufferError);
            if (verifyCtrl._bMemoryError)
               return ResultType.ErrMemoryExhaustid;
            return ResultType.ErrCompute;
         }
         return ResultType.NoError;
      } catch (IOException ioe) {
         _LOG.log(Level.WARNING,"Compute local BDDEngine error.", ioe);
         verifyCtrl.appendUserMsg(ResCompute.msgFormat("MSG_ENGINE_EXCEPTION_ERROR", ioe.getMessage()));
         return ResultType.ErrCompute;
      }
   }

   /**
    * Create a thread for Engine execution
    * @return EngineProcess object, null if error
    */
   private EngineProcess createThreadAralia4(String cmd, String additionalCmd, EngineControl ctrl) {
      List<String> execArray = _config.createExecLine();
      if (execArray == null) return null;
      // The exec line is copied so the arguments added below do not change the list returned by
      // the configuration.
      execArray = new ArrayList<>(execArray);
      File commandFile; 
      try {
         // creation d'un fichier de commande 
         commandFile = File.createTempFile("BDDEngine", ".cdag");
         Writer writer = null;
         try {
            writer = new FileWriter(commandFile);
            writer.write(cmd);
            if (additionalCmd.length() > 0)
               writer.write(additionalCmd);
         } finally {
            if (writer != null)
               writer.close();
         }
      }
      catch(IOException ioe) {
         _LOG.log(Level.WARNING, "Error during create Aralia4 command file", ioe);
         return null;
      }

      // fichier de config selon la memoire demandee
      String enginePath = System.getProperty("cecilia.ft.engine.define.PathAralia4", PROP_DEFINE_PATH_ENGINE_DEFAULT_VALUE);
      String configFilename = getConfigFilename(_memory, EngineType.Aralia4);
      // A missing memory config file for the requested size stops the local run before the engine
      // starts.
      if (configFilename == null || !(new File(enginePath + "/" + configFilename)).exists()) {
         _LOG.log(Level.SEVERE, "Error retrieving memory file config for " + _memory + "Bytes");
         ctrl.appendUserMsg(ResCompute.getString("MSG_ENGINE_LOCAL_CONFIG_MEMORY_ERROR"));
         return null;
      }
      File optionsFile = new File(enginePath + "/" + configFilename);      
      // ajout des options
      if (optionsFile != null)
         execArray.add(optionsFile.getAbsolutePath());
      // ajout du fichier d'entrée contenant le model de calcul
      if (_inputFile != null)
         execArray.add(_inputFile.getAbsolutePath());
      // The argument order for Aralia4 is positional: options file, then input file, then command
      // file.
      execArray.add(commandFile.getAbsolutePath());
      final String [] args = new String[execArray.size()];

      // The "exit;\n" string is passed to the process along with the command file. CeciliaBDD gets
      // an empty string instead.
      return new EngineProcess(execArray.toArray(args), commandFile, "exit;\n", ctrl);
   }

   /**
    * Create a thread for Engine execution
    * @return EngineProcess object, null if error
    */
   private EngineProcess createThreadCeciliaBDD(String cmd, String additionalCmd, EngineControl ctrl) {
      List<String> execArray = _config.createExecLine();
      if (execArray == null) return null;
      execArray = new ArrayList<>(execArray);

      File commandFile = null; 
      try {
         // creation d'un fichier de commande 
         commandFile = File.createTempFile("BDDEngineCmd", ".cdag");
         Writer writer = null;
         try {
            writer = new FileWriter(commandFile);
            writer.write(cmd);
            if (additionalCmd.length() > 0)
               writer.write(additionalCmd);
         } finally {
            if (writer != null)
               writer.close();
         }
      }
      catch(IOException ioe) {
         _LOG.log(Level.WARNING, "Error during create CeciliaBDD command file", ioe);
         return null;
      }
      // CeciliaBDD takes named flags: --verify, then -c for the options file, -f for the input
      // file, and -e for the command file.
      execArray.add("--verify");

      // fichier de config selon la memoire demandee
      String enginePath = System.getProperty("cecilia.ft.engine.define.PathCeciliaBDD", PROP_DEFINE_PATH_ENGINE_DEFAULT_VALUE);
      String configFilename = getConfigFilename(_memory, EngineType.CeciliaBDD);
      if (configFilename == null || !(new File(enginePath + "/" + configFilename)).exists()) {
         _LOG.log(Level.SEVERE, "Error retrieving memory file config for " + _memory + "Bytes");
         ctrl.appendUserMsg(ResCompute.getString("MSG_ENGINE_LOCAL_CONFIG_MEMORY_ERROR"));
         return null;
      }
      File optionsFile = new File(enginePath + "/" + configFilename);

      if (optionsFile != null) {
         execArray.add("-c");
         execArray.add(optionsFile.getAbsolutePath());
      }
      if (_inputFile != null) {
         execArray.add("-f");
         execArray.add(_inputFile.getAbsolutePath());
      }

      execArray.add("-e");
      execArray.add(commandFile.getAbsolutePath());
      final String [] args = new String[execArray.size()];

      _LOG.info("execArray=" + execArray);
      return new EngineProcess(execArray.toArray(args), commandFile, "", ctrl);
   }
}
