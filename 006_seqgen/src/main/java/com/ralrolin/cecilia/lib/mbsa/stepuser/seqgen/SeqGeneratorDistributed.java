package com.ralrolin.cecilia.lib.mbsa.stepuser.seqgen;

import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoAppList;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerApp;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServerApp;
import com.ralrolin.cecilia.lib.distrib.jxtautility.JXTARuntimeException;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonClient;
import com.ralrolin.cecilia.lib.distrib.request.ReqState;
import com.ralrolin.cecilia.lib.distrib.request.Request;
import com.ralrolin.cecilia.lib.mbsa.StepperException;
import com.ralrolin.cecilia.lib.mbsa.stepper.BanStepper;
import com.ralrolin.cecilia.lib.mbsa.stepuser.MsgStepUser;
import com.ralrolin.cecilia.lib.mbsa.stepuser.StepperInterruptException;
import com.ralrolin.cecilia.lib.mbsa.stepuser.error.LogGenComputeRecord;
import com.ralrolin.cecilia.lib.mbsa.stepuser.error.LogGenLayoutXML;
import com.ralrolin.cecilia.lib.mbsa.stepuser.error.LogGenRecord;
import com.ralrolin.cecilia.lib.mbsa.stepuser.model.ModelTrans;
import com.ralrolin.cecilia.lib.mbsa.translator.model.IndentWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.zip.ZipInputStream;

/**
 * Class for distributed generation :
 * 	- create a sub-script for distant computation, then execute it on the peer-network
 * 	- BAN Distributed is the map phase,
 *  - seqgen is the reduce phase
 */
public class SeqGeneratorDistributed extends SeqGenAbstract {

	private static final int MAX_GAME_NUMBER=Integer.MAX_VALUE;
	
	/** Flag to use the internal engine (iBAN) instead of BAN 
	 * <code>cecilia.mbsa.seqgen.distrib.internal</code>*/
	static final String PROP_SEQGEN_DISTRIB_INTERNAL="cecilia.mbsa.seqgen.distrib.internal";
	/** Flag to keep or not temporary results for each request 
	 * <code>cecilia.mbsa.seqgen.distrib.keepresults</code>*/
	static final String PROP_SEQGEN_DISTRIB_KEEP_RESULTS="cecilia.mbsa.seqgen.distrib.keepresults";
	/** Flag to keep or not temporary records for the distributed request
	 * <code>cecilia.mbsa.seqgen.distrib.keeprecords</code>*/
	static final String PROP_SEQGEN_DISTRIB_KEEP_RECORDS="cecilia.mbsa.seqgen.distrib.keeprecords";
	
	/** source object, the sequence generator */
	private SeqGenerator _srcGenerator;
	
	/** source object, the stepper object */
	private BanStepper _srcStepper;

	/** number of transitions to use */
	private int _nbTrans;
	
	/** file of the subscript to create */
	private File _subSriptFile;

	/** list of all temporary results for distributed process */
	private ArrayList<File> _subResults;
	
	/** list of all temporary records for distributed process (records are the logs printed by the BAN execution processes) */
	private ArrayList<File> _subRecords;
	
	private Collection<SeqGenTarget> _targets;
	
	/** State for each request - layout:<br/>
	 * <tt>0</tt> : not pushed in peer-network yet,<br/>
	 * <tt>1</tt> : waiting for finnishing in peer-network,<br/>
	 * <tt>2</tt> : waiting for local merging,<br/>
	 * <tt>3</tt> : it is merged */
	private char[] _states;
	
	/**Number of merged request results*/
	private int _nbrMerged;
	
	/**Number of webdis-request finnished*/
	private int _nbrFinnished;
	
	/**Number of webdis servers available at the beginning of the execution */
	private int _nbrServer;
	
	/**List of accessible Request*/
	private Request[] _requests;
	
	/** Number of errors found */
	private int _result=0;
	
	/** Exception in the request merging thread */
	private JXTARuntimeException _mergeException;
	
	/** client used in distributed computing */
	private CECILIAClient _distributedClient;
	
	private static final String BAN_ERRHEADER="Ban computor Exception : ";


	/**
	 * Constructor
	 * 
	 * @param srcGen sequence generator
	 * @param stepper stepper
	 * @throws IOException I/O exception when reading or writing file
	 */
	public SeqGeneratorDistributed(SeqGenerator srcGen, BanStepper stepper) throws IOException {
		super();
		_srcGenerator = srcGen;
		_targets=new ArrayList<SeqGenTarget>();
		_srcGenerator.getTarget().getTargets(_targets);
		_srcStepper = stepper;
		_nbTrans=_srcStepper.getNbrTransition();
		// Creation of temporary files
		_subSriptFile=File.createTempFile("tmp", ".subscript");
		_subSriptFile.deleteOnExit();
		_subResults=new ArrayList<File>();
		_subRecords=new ArrayList<File>();
	}

	private void verifyServers(){
		// Checking distributed client
		_distributedClient=CECILIAClient.getCECILIAClient(true);
		_nbrServer=_distributedClient.numberServer();
		// One network refresh is tried before giving up. When only refused peers remain, the
		// message says that servers exist but none is compatible.
		if (_nbrServer==0) {
			_distributedClient.refreshNetwork();
			_nbrServer=_distributedClient.numberServer();
			if (_nbrServer==0) {
				int nbrRefusedServeur=_distributedClient.getConnexionRefusedPeer().size();
				if (nbrRefusedServeur>0) {
					throw new JXTARuntimeException("No compatible server available");
				}
				throw new JXTARuntimeException("No server available");
			}
		}
		// Chooses whether servers are checked for the iBAN or the BAN engine; createBanReq reads
		// the same property, so both must agree.
		boolean internalBan= Boolean.getBoolean(PROP_SEQGEN_DISTRIB_INTERNAL);
		// Verification of not older Ban servers
		_nbrServer=0;
		InfoAppList infoApps=_distributedClient.getRemoteAppList();
		for (Iterator<? extends InfoPeerApp> iter=infoApps.iterator();iter.hasNext();) {
			InfoPeerApp app=iter.next();
			if (!(app instanceof InfoServerApp)) continue;
			InfoServerApp srv=(InfoServerApp)app;
			// Versions 1.8.0 and 1.8.1 are marked as not to be used so that they get no requests;
			// only other usable servers are counted, and that count later limits how many requests
			// are in flight.
			if (!srv.hasEngine(internalBan?"iBAN":"BAN")) continue;
			if (srv.getVersion().equals("1.8.1")){
				srv.setToBeUSed(false);
				continue;
			}
			if (srv.getVersion().equals("1.8.0")){
				srv.setToBeUSed(false);
				continue;
			}
			if (!srv.canBeUsedForComputation()) continue;
			_nbrServer++;
		}
		if (_nbrServer==0) {
			throw new JXTARuntimeException("No compatible server available (version 1.8.2 or more)");
		}

	}
	
	/* @see com.ralrolin.cecilia.lib.mbsa.stepuser.seqgen.SeqGenAbstract#execute()*/
	@Override
	public int execute() throws IOException, StepperException {
		// At least one transition is needed, since every request plays from the transition list.
		if (_nbTrans==0) throw new StepperException("0 transition");
		try {
			// Searching the JAR file of the stepper
			File stepperJarFile=_srcStepper.getSrcFile();
			if (!stepperJarFile.isFile()||!stepperJarFile.canRead()) {
				throw new StepperException("Compiled stepper file not accessible !!");
			}
        	verifyServers();
			createSubScriptSeqGenStepper();
			executeSubScriptBanRemote();
			return _result;
		} finally {
			// Runs on every exit path so temporary files are removed, and suspend and resume
			// callbacks do nothing once the client is cleared.
			trashTemp();
			_distributedClient=null;
		}
	}
	
	/* @see com.ralrolin.cecilia.lib.mbsa.stepuser.seqgen.SeqGenAbstract#callbackRequestSuspend()*/
	@Override
	public void callbackRequestSuspend() {
		if (_distributedClient!=null) {
			_distributedClient.pauseDistribution();
		}
	}

	/* @see com.ralrolin.cecilia.lib.mbsa.stepuser.seqgen.SeqGenAbstract#callbackRequestResume()*/
	@Override
	public void callbackRequestResume() {
		if (_distributedClient!=null) {
			_distributedClient.resumeDistribution();
		}
	}

	/**
	 * Prepare the subSript
	 * 
	 * @throws IOException
	 */
	private void createSubScriptSeqGenStepper() throws IOException  {
		StringBuffer sb= new StringBuffer();
		IndentWriter writer =new IndentWriter(sb,"\t");
		writer.write("<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n");
		writer.write("<process name=\"Distrib.Process\" basedir=\".\">\n");
		writer.addIndent(1);
		// stepper part
		writer.write("<stepper class=\"");
		writer.write(_srcStepper.getSrcReader().getClass().getName());
		writer.write("\"\n");
		writer.addIndent(1);
		writer.write(" srcfile=\"${dban.basedir}/${dban.stepper.jarsrc}\"\n");
		writer.write(" id=\"distribStepper\">\n");
		Map<String,String> stepperParams=_srcStepper.getSrcParams();
		for (Map.Entry<String,String> entry:stepperParams.entrySet()) {
			writer.write("<param name=\"");
			writer.write(entry.getKey());
			writer.write("\" value=\"");
			writer.write(entry.getValue());
			writer.write("\"/>\n");
		}
		writer.addIndent(-1);
		writer.write("</stepper>\n");
		for (int i=0;i<_targets.size();i++) {
			writer.write("<set name=\"temp.seqgen.output.");
			writer.write(Integer.toString(i));
			writer.write("\"> <ftemp id=\"temp.seqgen.id.");
			writer.write(Integer.toString(i));
			writer.write("\" prefix=\"dban_seqgen\" suffix=\".res\"/> </set>\n");
		}
		// seqgen part
		writer.write("<set name=\"seqgen.result\">\n");
		writer.addIndent(1);
		writer.write("<seqgenstepper stepper=\"");
		writer.write("distribStepper");
		writer.write("\" initlist=\"${dban.seqgen.initlist}\" playlist=\"${dban.seqgen.playlist}\">\n");
		writer.addIndent(1);
		int cptTgt=0;
		for (SeqGenTarget tgt : _targets) {
			writer.write("<target name=\"");
			writer.write(tgt.getName());
			writer.write("\" value=\"");
			writer.write(tgt.getValue());
			writer.write("\" fileref=\"temp.seqgen.id."+cptTgt+"\">\n");
			writer.addIndent(1);
			writer.addIndent(-1);
			writer.write("</target>\n");
			cptTgt++;
		}
		Map<String,String> seqgenparams = _srcGenerator.getParams().getParams();
		String finder=seqgenparams.get("finder");
		for (Map.Entry<String, String> param : seqgenparams.entrySet()) {
			String key=param.getKey();
			// The distrib parameter is left out so the remote seqgen runs locally on the peer
			// instead of distributing again.
			if (key.equals("distrib")) continue;
			writer.write("<param name=\"");
			writer.write(param.getKey());
			writer.write("\" value=\"");
			// Each distributed request already plays one fixed first step, so the finder order
			// sent to the peers is lowered by one. With 3 transitions and order 4, the peers
			// receive order 3. With a single transition the whole run is one request and the order
			// is kept as it is.
			if (key.equals(finder+".order")) {
				int oldOder=Integer.valueOf(param.getValue());
				if (_nbTrans>1) {
					writer.write(String.valueOf(oldOder-1));
				} else {
					writer.write(String.valueOf(oldOder));
				}				
			} else {
				writer.write(param.getValue());
			}
			writer.write("\"/>\n");			
		}
		writer.write("<destination file=\"${dban.basedir}/${dban.stepper.record}\"/>\n");
		writer.addIndent(-1);
		writer.write("</seqgenstepper>\n");
		writer.addIndent(-1);
		writer.write("</set>\n");
		writer.write("<zip destfile=\"${dban.basedir}/${dban.seqgen.results}\" comment=\"Generate by Ban\">\n");
		writer.addIndent(1);
		for (int i=0;i<_targets.size();i++) {
			// Each target result goes into the zip as ResultTarget<i>.res, in the same order as
			// the fileref ids above, and the merge counts them against the number of targets.
			writer.write("<zipfileset file=\"%{temp.seqgen.output.");
			writer.write(Integer.toString(i));
			writer.write("}\" fullpath=\"ResultTarget");
			writer.write(Integer.toString(i));
			writer.write(".res\"/>\n");
		}
		writer.addIndent(-1);
		writer.write("</zip>\n");
		writer.addIndent(-1);
		writer.write("</process>\n");
		if (MsgStepUser.LOG.isLoggable(Level.FINEST)) {
			MsgStepUser.LOG.finest(sb.toString());
		}
		FileWriter fw=new FileWriter(_subSriptFile);
		fw.write(sb.toString());
		fw.flush();
		fw.close();
	}
	
	private void executeSubScriptBanRemote() throws IOException,StepperException {
		// Print particular Title
		_srcGenerator.addRecord(new LogGenRecord("MSG_CMD_COMPUTE_LINE"));
		_srcGenerator.addRecord(new LogGenRecord("MSG_CMD_COMPUTE_TARGET", new Object[]{_srcGenerator.getTarget().toString()}));
		_srcGenerator._seqFinder.printHeader();
		_srcGenerator.addRecord(new LogGenRecord("MSG_CMD_COMPUTE_LINE2"));
		CECILIAClient client=CECILIAClient.getCECILIAClient();
		// Creation of temporary files
		for (int i=0;i<_nbTrans;i++) {
			// Creation of temporary files for result
			File subRes=File.createTempFile("distribRemote_Tr"+i+"_", ".subresult");
			subRes.deleteOnExit();
			_subResults.add(subRes);
			// Creation of temporary files for records
			File subRec=File.createTempFile("distribRemote_Tr"+i+"_", ".subrecord");
			subRec.deleteOnExit();
			_subRecords.add(subRec);
		}
		// Diffusion of all files
		File stepperJarFile=_srcStepper.getSrcFile();
		String jarUniqueName=client.makeUniqueFileID(stepperJarFile.getAbsolutePath(), true);
		client.diffuseFile(stepperJarFile, jarUniqueName);
		String subScriptUniqueName=client.makeUniqueFileID(_subSriptFile.getAbsolutePath(), true);
		client.diffuseFile(_subSriptFile, subScriptUniqueName);
		// Creation and sending of Requests
		_srcGenerator._seqFinder.getNbGame(1);
		_requests=new Request[1];
		Iterator<SeqGame> games;
		// With several transitions, each game from the finder becomes one request, so the number
		// of requests follows the games, not the transition count. A single transition gives one
		// request playing the whole list with a tab as init list.
		if (_nbTrans>1) {
			games=_srcGenerator._seqFinder.getGames(1);
			int index=0;
			ArrayList<Request> requests=new ArrayList<Request>(_nbTrans);
			while (games.hasNext()) {
				SeqGame game = games.next();
				Request req=createBanReq(client, index, subScriptUniqueName, jarUniqueName, game.getPlayString(), game.getInitString());
				req.setPriority(Integer.getInteger("cecilia.jxta.prio_delta_seq", 0));
				requests.add(req);
				index++;
			}
			_requests=requests.toArray(_requests);
		} else {
			Request req=createBanReq(client, 0, subScriptUniqueName, jarUniqueName, createFullTransListString(), "\t");
			_requests[0]=req;
		}
		// All states start at 0, meaning not pushed yet; the main loop moves each one to 1 when it
		// adds the request to the stock.
		_states=new char[_requests.length];
		for (int i=0;i<_states.length;i++) _states[i]='\0';
		_nbrFinnished=0;
		_nbrMerged=0;
		long timer=(new Date()).getTime();
		//- Creation of a thread with to search
		// finnished request in _peerJxta
		// and switching to merge mode
		Thread finnishThread=new Thread("SeqGeneratorDistrib-Finnish"){
			@Override
			public void run() {
				try {
					while (_nbrFinnished!=_states.length) {
						for (int i=0;i<_states.length;i++) {
							// State 1 means pushed; once finished the request moves to 2 so the
							// merge thread picks it up. The requestStop call lets a user stop or
							// the error ceiling end this thread through the catch below.
							if (_states[i]==1) {
								if (_requests[i].isFinished()) {
									_nbrFinnished++;
									_states[i]++;
									requestStop();
								}
							} 
						} // for
						// Polls every 100 ms; both helper threads run at minimum priority so the
						// main loop and merging keep precedence.
						sleep(100);
						requestStop();
					}
				} catch (StepperInterruptException e) {
					// interruption by finnishing
				} catch (InterruptedException e) {
					_mergeException=new JXTARuntimeException("Merging Error :"+e.getMessage(), e);
				} catch (Exception e) {
					_mergeException=new JXTARuntimeException("Merging Exception :"+e.getMessage(), e);
				}

			}
		};
		finnishThread.setPriority(Thread.MIN_PRIORITY);
		finnishThread.start();
		//-- Creation of a thread for merging 
		// request results
		Thread mergeThread=new Thread("SeqGeneratorDistrib-Merge"){
			@Override
			public void run() {
				try {
					ArrayList<ModelTrans> transs = _srcGenerator.getTranss();
					while (_nbrMerged!=_states.length){
						for (int i=0;i<_requests.length;i++) {
							// Only state 2 is merged, so a result is never loaded before the
							// finish thread has counted it, and each request is merged once before
							// moving to state 3.
							if (_states[i]==2) {
								if (_requests[i].isFinished()) {
									// A request that ended with too many errors after an engine
									// error, without the Ban header in its info and with at least
									// one error counted, still carries a result to load; any other
									// non-successful end aborts the whole run.
									if (!hasLoadableResult(_requests[i])) {
										throw new JXTARuntimeException("Request ["+i+"] don't finnish with success : "+_requests[i].getState());
									}
									// load results
									File subFile=_subResults.get(i);
									if (!subFile.canRead()) {
										throw new IOException("SeqGen result file not be loadable for distrib resquest "+i);
									}
									ZipInputStream stream=null;
									try {
										stream = new ZipInputStream(new FileInputStream(subFile));
										int nbrResult=_srcGenerator.loadResultSet(stream);
										if (nbrResult!=_targets.size()) {
											MsgStepUser.LOG.warning("NbrResult error : "+nbrResult);
										}
									} finally {
										if (stream!=null) stream.close();
									}
									// A result is deleted as soon as it is merged unless the
									// keep-results property is set; trashTemp deletes the rest at
									// the end.
									if (!Boolean.getBoolean(PROP_SEQGEN_DISTRIB_KEEP_RESULTS)) {
										subFile.delete();
									}
									// append records
									try{
										File recordFile=_subRecords.get(i);
										if (!recordFile.canRead()||recordFile.length()==0L) {
											// An empty or unreadable record file skips the summary
											// line, and the request is still marked as merged.
											_states[i]++;
											_nbrMerged++;
											continue;
										}
										InfoPeerApp remoteInfoPeerApp = client.getRemoteAppList().getRemoteInfoPeerApp(_requests[i].getServerID());
										String serveur=(remoteInfoPeerApp!=null)?remoteInfoPeerApp.getName():"";
										String nameTrans="{}";
										// Requests are matched to transition names by index, and
										// an index past the list gets the {} placeholder.
										if (i<transs.size()) nameTrans=transs.get(i).getName();
										_srcGenerator.addRecord(new LogGenComputeRecord("MSG_CMD_SEQ_DISTRIB",_requests[i].getShortNumber(),nameTrans,serveur));
										if (_requests[i].getState()!=ReqState.FINISHED_SUCCESFULY) {
											List<LogGenRecord> records= LogGenLayoutXML.parseLogFile(recordFile);
											for (LogGenRecord logGenRecord:records) {
												switch(logGenRecord.getType()){
												case EXC:
												case ERR:
													_srcGenerator.addError(logGenRecord);
												}
											}
										}
									} catch (StepperInterruptInternalException siie) {}
									_states[i]++;
									_nbrMerged++;
									requestStop();
								} // if finished					
							} // if _states==2
						} // for ..
						sleep(100);
						requestStop();
					}
				} catch (StepperInterruptException e) {
					// interruption by finnishing
				} catch (InterruptedException e) {
					_mergeException=new JXTARuntimeException("Merging Error :"+e.getMessage(), e);
				} catch (IOException ioe) {
					_mergeException=new JXTARuntimeException("Merging IOError :"+ioe.getMessage(), ioe);
				} catch (Exception e) {
					_mergeException=new JXTARuntimeException("Merging Exception :"+e.getMessage(), e);
				}
			}
		};
		mergeThread.setPriority(Thread.MIN_PRIORITY);
		mergeThread.start();
		//---- main loop
		try {
			int curIdxDistribReq=0;
			final int maxDistribReq=_nbrServer*10;
			while (_nbrMerged!=_states.length){
				// The merge and finish threads cannot throw to the caller, so their failure is
				// passed through this field and rethrown here, which runs the software
				// cancellation branch.
				if (_mergeException!=null) throw _mergeException;
				// Keeps at most ten requests per usable server in flight beyond those already
				// finished. With 3 servers and 4 finished, requests up to index 33 may be pushed.
				// Setting the index to -1 marks that every request has been pushed.
				while (curIdxDistribReq>=0&&(curIdxDistribReq-_nbrFinnished<maxDistribReq)) {
					client.addRequestToStock(_requests[curIdxDistribReq]);
					_states[curIdxDistribReq]++;
					curIdxDistribReq++;
					if (curIdxDistribReq>=_requests.length) {
						curIdxDistribReq=-1;
					}
				}
				requestStopOrResume();
				Thread.sleep(100);
			}
		} catch (StepperInterruptInternalException siie) {
			// Set CANCEL_BY_USER to Request in Stock
			Request reqTmp=null;
			while ((reqTmp=client.getRequestStock().getNextRequest())!=null) {
				ReqAutomatonClient.fireEvent(reqTmp, ReqAutomatonClient.EvtClient.CANCEL_BY_USER);
			}
			// Set CANCEL_BY_USER to all requests in _peerJxta
			client.remoteStopRequests();
		} catch (StepperInterruptException sie) {
			// Cancel pending requests
			// and propagate StepperInterruptException 
			Request reqTmp=null;
			while ((reqTmp=client.getRequestStock().getNextRequest())!=null) {
				ReqAutomatonClient.fireEvent(reqTmp, ReqAutomatonClient.EvtClient.CANCEL_BY_USER);
			}
			// Set CANCEL_BY_USER to all requests in _peerJxta
			client.remoteStopRequests();
			throw sie;
		} catch (JXTARuntimeException jre) {
			// Set CANCEL_BY_SOFTWARE to Request in Stock
			Request reqTmp=null;
			while ((reqTmp=client.getRequestStock().getNextRequest())!=null) {
				ReqAutomatonClient.fireEvent(reqTmp, ReqAutomatonClient.EvtClient.CANCEL_BY_SOFTWARE);
			}
			// Set CANCEL_BY_SOFTWARE to all requests in _peerJxta
			client.remoteStopRequests();
			throw jre;
		} catch (InterruptedException e) {
			// ignored
		}
		client.removeDiffusedFiles(jarUniqueName);
		client.removeDiffusedFiles(subScriptUniqueName);
		// Fatal request errors are only reported when the error ceiling was not reached, because
		// reaching it cancels requests on purpose and those cancellations are not real faults.
		if (_srcGenerator.getNbrError()<_srcGenerator.getMaxError()) {
			StringBuffer sb=new StringBuffer(128);
			int nbrFatalError=0;
			for (Request req:_requests) {
				if (hasRealError(req)) {
					if (nbrFatalError==0) {
						_srcGenerator.addRecord(new LogGenRecord("MSG_CMD_SEQ_FINDER_LN"));	
						_srcGenerator.addRecord(new LogGenRecord("MSG_CMD_COMPUTE_LINE2"));	
					}
					nbrFatalError++;
					// Only the first nine failing request histories are written out to keep the
					// message short, while the count in the final line covers all of them.
					if (nbrFatalError<10) {
						sb.append("\nRequest Error ").append(nbrFatalError);
						sb.append("\n----------------------------\n");
						sb.append(req.getHistoString(client.getPeerJXTA()));
						sb.append("----------------------------\n");
					}
				}
			}
			if (nbrFatalError>0) {
				sb.append("Fatal Error : error(s)=").append(nbrFatalError).append("\n");
				throw new JXTARuntimeException(sb.toString());
			}
		}
		_result=_srcGenerator.getNbrError();
		// compute elapsed time
		timer=(new Date()).getTime()-timer;
		_srcGenerator.addRecord(new LogGenRecord("MSG_CMD_SEQ_FINDER_LN"));
		_srcGenerator.addRecord(new LogGenRecord("MSG_CMD_COMPUTE_LINE2"));		
		// print end information and exit
		_srcGenerator.addRecord(new LogGenRecord("MSG_CMD_SEQ_FINDER_ENDAT", new Date()));
		_srcGenerator.getTarget().setTransitionsFlag(true);
		int nbrTransUsed = 0;
		for (ModelTrans tr : _srcGenerator.getTranss()) {
			if (tr._flag) {
				nbrTransUsed++;
			}
		}
		_srcGenerator.addRecord(new LogGenRecord("MSG_CMD_SEQ_FINDER_NBRTRANS", Integer.valueOf(nbrTransUsed)));
		_srcGenerator.addRecord(new LogGenRecord("MSG_CMD_COMPUTE_LINE"));
		SeqFinder.displayTime(timer, "MSG_CMD_SEQ_FINDER_DELAY",_srcGenerator);
		_srcGenerator.addRecord(new LogGenRecord("MSG_CMD_SEQ_FINDER_LN"));
	}
	
	/**
	 * Return true if the specified ban request has real error<br/>
	 * so the request is not a cancelled or 
	 * a result of {@link ReqState#TOO_MANY_ERRORS} 
	 * with {@link ReqState#ENGINE_ERROR} and special text
	 * 
	 * @param req Request to check
	 * @return true if the specified ban request has real error
	 */
	private static boolean hasRealError(Request req) {
		if (req.getState()==ReqState.FINISHED_SUCCESFULY) return false;
		if (req.getState()==ReqState.CANCEL_BY_USER) return false;
		if (req.getState()==ReqState.TOO_MANY_ERRORS) {
			return !isGoodEngineError(req);
		}
		return true;
	}
	
	private static boolean hasLoadableResult(Request req) {
		if (req.getState()==ReqState.FINISHED_SUCCESFULY) return true;
		return isGoodEngineError(req);
	}
	
	private static boolean isGoodEngineError(Request req){
		if (req.getState()==ReqState.TOO_MANY_ERRORS) {
			int histoSize=req.getHisto().size();
			// The state just before the last entry in the history tells whether too many errors
			// came from an engine error.
			ReqState prevState=req.getHisto().getIemeState(histoSize-2);
			if (prevState==ReqState.ENGINE_ERROR) {
				// An info text that holds the Ban exception header marks a failure of the engine
				// itself, not a result with too many errors, so nothing can be loaded from it.
				if (req.getInfo().contains(BAN_ERRHEADER)) {
					return false;
				} 
				if (req.getNumberOfErr()>0){
					return true;
				}
			} 
		} 
		return false;
	}
	/**
	 * Create request for a BAN stepper operating
	 * 
	 * @param client distributed client creating the request
	 * @param idxReq index of the request
	 * @param subScriptUniqueName unique name of the diffused sub-script
	 * @param jarUniqueName unique name of the diffused stepper jar
	 * @param playList list of transitions to play
	 * @param initList list of initial transitions
	 * @return A ban request
	 */
	private Request createBanReq(CECILIAClient client,int idxReq,String subScriptUniqueName, String jarUniqueName, String playList, String initList) {
		Request req=client.getNewRequest();
		if (Boolean.getBoolean(PROP_SEQGEN_DISTRIB_INTERNAL)) {
			req.setEngine("iBAN");
		} else {
			req.setEngine("BAN");			
		}
		StringBuffer userProps=new StringBuffer();
		userProps.append("COMMAND").append("=");
		userProps.append(subScriptUniqueName).append(",");
		// These values fill the ${dban...} placeholders of the sub-script. They are comma
		// separated, so no value may contain a comma.
		userProps.append("dban.seqgen.playlist=");
		userProps.append(playList).append(",");
		userProps.append("dban.seqgen.initlist=");
		userProps.append(initList).append(",");
		userProps.append("dban.stepper.jarsrc=");
		userProps.append(jarUniqueName).append(",");
		// Result and record files are taken by request index, so both lists must hold at least as
		// many files as there are requests.
		File subFileResult=_subResults.get(idxReq);
		String subresult = client.makeUniqueFileID(subFileResult.getAbsolutePath(), false);
		req.addResultFile(subresult);
		userProps.append("dban.seqgen.results=");
		userProps.append(subresult).append(",");
		File subFileRecord=_subRecords.get(idxReq);
		String subrecord = client.makeUniqueFileID(subFileRecord.getAbsolutePath(), false);
		req.addResultFile(subrecord);
		userProps.append("dban.stepper.record=");
		userProps.append(subrecord);
		req.setEngineOptions(userProps.toString());
		return req;
	}
	
	/**
	 * Delete unused temporary file when process finished, 
	 * except if neededs for debugging
	 */
	private void trashTemp() {
		if (!Boolean.getBoolean(PROP_SEQGEN_DISTRIB_KEEP_RESULTS)) {
			for (File subResult:_subResults) {
				subResult.delete();
			}
		}
		if (!Boolean.getBoolean(PROP_SEQGEN_DISTRIB_KEEP_RECORDS)) {
			for (File subRecord:_subRecords) {
				subRecord.delete();
			}
		}
		_subSriptFile.delete();		
	}
	
	/**
	 * return a tabulation separated list
	 * of transitions ID
	 * @return a tabulation separated list
	 * of transitions ID
	 */
	private String createFullTransListString(){
		StringBuffer sb=new StringBuffer();
		// Transition ids start at 1 and are tab separated; 3 transitions give "1\t2\t3".
		for (int i=1;i<=_nbTrans;i++) {
			if (i!=1) sb.append("\t");
			sb.append(String.valueOf(i));
		}
		return sb.toString();
	}
	
	/* @see com.ralrolin.cecilia.lib.mbsa.stepuser.seqgen.SeqGenAbstract#getInfo(java.lang.String)*/
	@Override
	public String getInfo(String key) {
		if (_states==null) return null;
		if (key.equals("process.msg.high")) {
			StringBuffer msg=new StringBuffer(10);
			msg.append(_nbrMerged);
			msg.append("/");
			msg.append(_states.length);
			return msg.toString();
		} 
		if (key.equals("process.p1000")) {
			// Progress in tenths of a percent; 3 merged out of 8 gives 375.
			return Integer.toString((int)(((double)_nbrMerged/_states.length)*1000));
		}
		return null;
	}
	
	/* @see com.ralrolin.cecilia.lib.mbsa.stepuser.MsgQuitableByUser#requestStop()*/
	@Override
	protected void requestStop() throws StepperInterruptException {
		super.requestStop();
		// Reaching the maximum number of errors raises the internal interrupt, which the callers
		// treat as a normal early end rather than a user stop.
		if (_srcGenerator.getNbrError()>=_srcGenerator.getMaxError()) {
			throw new StepperInterruptInternalException();
		}
	}
	
	/* @see com.ralrolin.cecilia.lib.mbsa.stepuser.MsgQuitableByUser#requestStopOrResume()*/
	@Override
	protected void requestStopOrResume() throws StepperInterruptException {
		super.requestStopOrResume();
		if (_srcGenerator.getNbrError()>=_srcGenerator.getMaxError()) {
			throw new StepperInterruptInternalException();
		}
	}

}
