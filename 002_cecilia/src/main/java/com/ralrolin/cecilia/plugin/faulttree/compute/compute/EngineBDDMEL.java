package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.crc.client.CRCSchedulerUtil;
import com.ralrolin.cecilia.crc.client.Computation;
import com.ralrolin.cecilia.crc.client.ResSheduler;
import com.ralrolin.cecilia.crc.client.historical.HistoricalRequestTableModel;
import com.ralrolin.cecilia.crc.common.CRCClientException;
import com.ralrolin.cecilia.crc.common.CRCException;
import com.ralrolin.cecilia.crc.common.ComputationRequestStatus;
import com.ralrolin.cecilia.crc.common.io.IOFilesExchange;
import com.ralrolin.cecilia.crc.common.pojo.InitComputationResponse;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanResult;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDConfig.EngineType;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDConfig.ResultType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class take care of:
 * <ul><li>according limitOrder, will be able to initialize the file for pessimist computation</li>
 *     <li>generate command for nominal compute and compute by MCS (see EngineMELHelper.generate, EngineMELHelper.defineEquationFromMCS)</li>
 *     <li>read result from compute and fill nominal and MCS result (see EngineMELHelper.readResult)</li>
 *     <li>restict result to param <tt>limitOrder</tt></li>
 * </ul>
 * 
 */
public class EngineBDDMEL extends EngineBDDAbstract {
	private static Logger _LOG = Logger.getLogger(EngineBDDMEL.class.getName());
	
	/**
	 * Accesses to MCE list.
	 */
	public static interface TargetsAccessor {
		int size();
		default int getNbrEvents() {
			return size();
		}
		Iterator<String> iterate();
	}

	/**
	 * prepareCompute must be called before executing, since both execute paths use _targets and
	 * _melHelperCompute.
	 */
	public EngineBDDMEL(EngineBDDConfig ctrl) {
		super(ctrl);
	}

	// ETAT interne pour le calcule
	Boolean _stopEngine = false;
	int _nbrTreated = 0;
	// ETAT fixe pour le calcule
	TargetsAccessor	_targets;
	EngineMELHelper _melHelperCompute;
	BooleanMCS _mcsForPessimistCompute;
	
	/**
	 * This function must be call between creation and call the execute.
	 * @param targets	Provide usefull event iteration.
	 * @param melHelperCompute	Provide generation parameters and collect results.
	 */
	public void prepareCompute(final TargetsAccessor targets, final EngineMELHelper melHelperCompute) {
		_targets = targets;
		_melHelperCompute = melHelperCompute;
	}
		
	@Override
	public void prepareComputeType() {
		// Nothing to do
	}
	
	/** Exception used when nominal compute gives a constant result (always true or always false). */
	static class NoCutsFromNominalComputeException extends Exception {
		public NoCutsFromNominalComputeException() {}
	}

	/** Exception used when need to stop DistribMEL.*/
	static class StopDistribException extends Exception {
		public StopDistribException() {}
	}

	@Override
	protected ResultType executeDistrib(EngineControl delegate) {
		ResultType execResult = ResultType.NoError;
		
		// Verify memory
		if (verifyMaxMemory(delegate, true)==false) return ResultType.ErrCompute;
		execResult = transformMCSResultIfExist();
		if (execResult != ResultType.NoError) return execResult;
		
		final boolean forAralia = getEngineType() == EngineType.Aralia4;
		final DistribMEL distribMEL = new DistribMEL(delegate);
		
		long computeID = -1;
		try {
			// First create nominal compute file
			File nominalResFile = _melHelperCompute.createTmpFile();
			StringBuilder tgtCmd = new StringBuilder(_command.length() + 1024);
			tgtCmd.append(_command.toString()).append("\n");
			_melHelperCompute.setCurrentTarget(ResCompute.getString("MEL_TARGET_NOMINAL"));
			_melHelperCompute.generate(tgtCmd, forAralia, nominalResFile.getName(), true);
			distribMEL.addUnit(new DistribMELUnit(null, nominalResFile));
			
			// Launch nominal compute to take part of it, maybe it's enough
			InitComputationResponse compute = initAndLaunch(delegate, true, forAralia, tgtCmd.toString());
			if (compute == null) return ResultType.ErrCompute;
			computeID = compute.getId();
			distribMEL.fixID(distribMEL.getFromTgt(null), computeID);
			// The nominal result is awaited and read here only for the pessimist compute when no
			// MCS is given; otherwise it is read later by the download thread.
			if (_melHelperCompute.withPessimistCompute() && _mcsForPessimistCompute==null) {
				// Wait end of compute, get status and download result
				execResult = waitAndDownload(delegate, compute, nominalResFile);
				if (execResult != ResultType.NoError) return execResult;
				if (delegate.isCanceled()) return ResultType.ErrCompute;
				// Read result result
				_melHelperCompute.setCurrentTarget(ResCompute.getString("MEL_TARGET_NOMINAL"));
				BooleanResult result = _melHelperCompute.readResult(nominalResFile.getAbsolutePath(), delegate);		
				// The system property cecilia.ft.compute.KeepFile.MEL set to true keeps result
				// files on disk.
				if (Boolean.getBoolean("cecilia.ft.compute.KeepFile.MEL")==false) nominalResFile.delete();
				if (delegate.isCanceled()) return ResultType.ErrCompute;
				// Verify if can continue
				if (result.getMCS().isAlwaysTrue() || result.getMCS().isAlwaysFalse()) {
					_melHelperCompute.computeProbabilities(result, delegate);
					_melHelperCompute.addResult(null, result);
					return ResultType.NoError;
				}
				// Prepare transform MCS result for pessimist compute
				if (_mcsForPessimistCompute == null) {
					// The equation built from the nominal MCS is uploaded under the nominal
					// compute id so the target computes launched below can use it.
					File dagFile = _melHelperCompute.defineEquationFromMCS(result.getMCS());
					try {
						IOFilesExchange ioFilesExchange = CRCSchedulerUtil.createOrGetIOFilesExchange(compute.isSftp());
						ioFilesExchange.upload(computeID, dagFile);
					} catch(CRCException ex) {
						_LOG.severe("ERROR  " + ex);
						delegate.appendUserMsg(convertAPICallToUserMessage(APICall.UPLOAD));
						return ResultType.ErrCompute;
					}
				}
				// Truncation to the limit order happens after the equation file is built, so the
				// pessimist equation uses the full MCS.
				result.getMCS().limitAt(_melHelperCompute.getParameters().getLimitOrder());
				result = _melHelperCompute.postTreatResult(result, delegate);
				_melHelperCompute.computeProbabilities(result, delegate);
				_melHelperCompute.addResult(null, result);
				distribMEL.getFromTgt(null)._state = DistribMELUnit.Progress.READ;
				_nbrTreated++;
			}
		} catch (IOException ioe) {
			_LOG.log(Level.SEVERE, "IOException during MEL.Compute.Nominal", ioe);
			delegate.appendUserMsg(ResCompute.msgFormat("MSG_ENGINE_ERROR_COMPUTE_TARGET", ResCompute.getString("MEL_TARGET_NOMINAL")));
			return ResultType.ErrCompute;
		}
		
		//*****************************************************************************************
		//**** Generate target compute and sending targets
		//*****************************************************************************************
		HashMap<String,String> cmdParams = new HashMap<>();
		for(Iterator<String> iTgt=_targets.iterate(); iTgt.hasNext();) {
			final String tgt = iTgt.next();
			
			// Generate file and command for this target
			try {
				File tgtResult = _melHelperCompute.createTmpFile();
				StringBuilder tgtCmd = new StringBuilder(_command.length() + 1024);
				tgtCmd.append(_command.toString()).append("\n").append(tgt).append(" := 1;\n");
				_melHelperCompute.setCurrentTarget(tgt);
				_melHelperCompute.generate(tgtCmd, forAralia, tgtResult.getName(), false);
				cmdParams.put(tgt, tgtCmd.toString());
				distribMEL.addUnit(new DistribMELUnit(tgt, tgtResult));
			} catch (IOException ioe) {
				_LOG.log(Level.SEVERE, "IOException during MEL.Compute." + tgt, ioe);
				delegate.appendUserMsg(ResCompute.msgFormat("MSG_ENGINE_ERROR_COMPUTE_TARGET", tgt));
				return ResultType.ErrCompute;
			}
		} // for tgt

		try {
			try {
				// Send targets command for compute by distributed server
				for(Iterator<Map.Entry<String, String>> iParams=cmdParams.entrySet().iterator(); iParams.hasNext(); ) {
					// Batches hold at most 250 targets each; a null id map from the scheduler
					// stops sending the remaining batches without an error.
					int nbr = 0;
					final Map<String,String> batchParams = new LinkedHashMap<>();
					for(;iParams.hasNext() && nbr < 250; nbr++) {
						Map.Entry<String,String> entry = iParams.next();
						batchParams.put(entry.getKey(), entry.getValue());
					}
					if(nbr > 0) {
						Map<String,Long> ids = CRCSchedulerUtil.initAndLaunchMelComputationChilds(computeID, batchParams);
						if (ids == null) break;
						for(String target : ids.keySet()) {
							final DistribMELUnit unit = distribMEL.getFromTgt(target);
							distribMEL.fixID(unit, ids.get(target));
						}
					}
				}
			} catch(CRCException ex) {
				delegate.appendUserMsg(convertAPICallToUserMessage(APICall.MEL));
				throw new Exception(ex);
			} finally {
				// signal finish to send mel compute, start first wait status and download compute result
				distribMEL._bFinnishSendRequest = true;
			}
			// Start wait status and download compute result
			Thread thread = new Thread("DistribMEL-GetStatus"){
				@Override
				public void run() {
					distribMEL.waitAndGetStatus();
				}
			};
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
			thread = new Thread("DistribMEL-Download"){
				@Override
				public void run() {
					distribMEL.downloadAndRead();
				}
			};
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
			// Wait result computed, download and readed or error...
			distribMEL.waitFinnish();
			return ResultType.NoError;
		} catch(NoCutsFromNominalComputeException ex) {
			distribMEL.abortCompute();
			return ResultType.NoError;
		} catch(StopDistribException ex) {
			distribMEL.abortCompute();
			return ResultType.ErrCompute;
		} catch(Exception ex) {
			Throwable cur = ex;
			while (cur != null) {
				// A timeout anywhere in the cause chain is reported with its own message;
				// otherwise the top exception message is shown.
				if (cur.getClass().getName().toLowerCase().contains("timeout")) {
					delegate.appendUserMsg(cur.getMessage()+"  ("+cur.getClass().getSimpleName()+")");
					break;
				}
				cur = cur.getCause();					
			}
			if (cur == null) delegate.appendUserMsg(ex.getMessage());
			
			_LOG.log(Level.FINE, "Exception during DistribMEL", ex);
			distribMEL.abortCompute();
			return ResultType.ErrCompute;
		} finally {
			distribMEL.cleanCompute();
			distribMEL.saveComputes();
		}
	}

	@Override
	protected ResultType executeLocal(EngineControl delegate) {
		ResultType execResult = ResultType.NoError;
		execResult = transformMCSResultIfExist();
		if (execResult != ResultType.NoError) return execResult;
		try {
			// Prapare nominal estimation of result
			File fileResult = _melHelperCompute.createTmpFile();
			StringBuffer nominalCmd = new StringBuffer(1024);
			_melHelperCompute.setCurrentTarget(ResCompute.getString("MEL_TARGET_NOMINAL"));
			_melHelperCompute.generate(nominalCmd, getEngineType() == EngineType.Aralia4, fileResult.getAbsolutePath(), true);
			
			// Launch compute estimation in nominal
			execResult = executeCompute(delegate, nominalCmd.toString());
			if (execResult != ResultType.NoError) return execResult;
			// Read result result
			BooleanResult result = _melHelperCompute.readResult(fileResult.getAbsolutePath(), delegate);
			
			// Verify if can continue
			if (result.getMCS().isAlwaysTrue() || result.getMCS().isAlwaysFalse()) {
				_melHelperCompute.computeProbabilities(result, delegate);
				_melHelperCompute.addResult(null, result);
				return ResultType.NoError;
			}

			if (_melHelperCompute.withPessimistCompute() == true) {
				if (_mcsForPessimistCompute == null) {
					File dagFile = _melHelperCompute.defineEquationFromMCS(result.getMCS());
					// For the pessimist compute, later target computes read the equation built
					// from the nominal MCS instead of the original input file.
					setInputFile(dagFile);
					String laws = getLawProbabilities();
					if (laws != null && laws.isBlank() == false) {
						appendLawProbabilities(laws);
					}
				}
				// The MCS is truncated only after defineEquationFromMCS has used the full set.
				result.getMCS().limitAt(_melHelperCompute.getParameters().getLimitOrder());
			}
			result = _melHelperCompute.postTreatResult(result, delegate);
			_melHelperCompute.computeProbabilities(result, delegate);
			_melHelperCompute.addResult(null, result);
			_nbrTreated++;
		} catch (IOException ioe) {
			_LOG.log(Level.SEVERE, "IOException during MEL.Compute.Nominal", ioe);
			delegate.appendUserMsg(ResCompute.msgFormat("MSG_ENGINE_ERROR_COMPUTE_TARGET", ResCompute.getString("MEL_TARGET_NOMINAL")));
			execResult = ResultType.ErrCompute;
		}
		
		if (execResult != ResultType.NoError) return execResult;
		// The loop stops at the first cancel or error; earlier results stay added.
		for(Iterator<String> iTgt=_targets.iterate(); 
			delegate.isCanceled()==false && iTgt.hasNext() && execResult==ResultType.NoError; ) 
		{
			final String tgt = iTgt.next();
			
			try {
				File tgtResult = _melHelperCompute.createTmpFile();
				StringBuffer tgtCmd = new StringBuffer(1024);

				// Generate file and command for this target
				tgtCmd.append(tgt).append(" := 1;\n");
				_melHelperCompute.setCurrentTarget(tgt);
				_melHelperCompute.generate(tgtCmd, getEngineType() == EngineType.Aralia4, tgtResult.getAbsolutePath(), false);
				
				execResult = executeCompute(delegate, tgtCmd.toString());
				if (execResult == ResultType.NoError) {
					BooleanResult result = _melHelperCompute.readResult(tgtResult.getAbsolutePath(), delegate);
					result = _melHelperCompute.postTreatResult(result, delegate);
					_melHelperCompute.computeProbabilities(result, delegate);
					_melHelperCompute.addResult(tgt, result);
					_nbrTreated++;
				} else {
					return execResult;
				}
			} catch (IOException ioe) {
				_LOG.log(Level.SEVERE, "IOException during MEL.Compute." + tgt, ioe);
				delegate.appendUserMsg(ResCompute.msgFormat("MSG_ENGINE_ERROR_COMPUTE_TARGET", tgt));
				execResult = ResultType.ErrCompute;
			}
		} // for tgt

		return execResult;
	}

	@Override
	public int getMaxStep() {
		// One step for the nominal compute plus one per target.
		return _targets.size() + 1;
	}
	@Override
	public int getCurStep() {
		return _nbrTreated;
	}

	public void setMCSForPessimistCompute(BooleanMCS mcs) {
		_mcsForPessimistCompute = mcs;
	}
	/**
	 * Does nothing without an MCS set by setMCSForPessimistCompute; otherwise it replaces the
	 * input file with the equation built from that MCS.
	 */
	private ResultType transformMCSResultIfExist() {
		if (_mcsForPessimistCompute != null) {
			_mcsForPessimistCompute.prepare();
			_LOG.finest("MEL - From MCS result: " + _mcsForPessimistCompute.getOrderAbstract());
			// One order above the limit is kept, e.g. limitOrder 3 keeps cuts up to order 4, so
			// the equation stays a pessimistic bound at the limit order.
			_mcsForPessimistCompute.limitAt(_melHelperCompute.getParameters().getLimitOrder() + 1);
			try {
				File dagFile = _melHelperCompute.defineEquationFromMCS(_mcsForPessimistCompute);
				_LOG.fine(
						"MEL - Transforme MCS result (orderLimit=" + _melHelperCompute.getParameters().getLimitOrder() +
						") [" + _mcsForPessimistCompute.getOrderAbstract() + "]: \nDagFile " + _inputFile +
						" => " + dagFile.toString()
				);
				// From here on the compute input is the equation built from the given MCS.
				setInputFile(dagFile);
				String laws = getLawProbabilities();
				if (laws != null && laws.isBlank() == false) {
					appendLawProbabilities(laws);
				}
				return ResultType.NoError;
			} catch (IOException ioe) {
				_LOG.log(Level.SEVERE, "IOException during MEL.Compute.Transform MCS", ioe);
				_melHelperCompute.addError(ResCompute.msgFormat("MSG_ENGINE_ERROR_COMPUTE_TARGET", ResCompute.getString("MEL_TARGET_NOMINAL")));
				return ResultType.ErrCompute;
			}
		}
		return ResultType.NoError;
	}

	/** Store and wait result computed by distributed server. */
	static class DistribMELUnit {
		/** Event name, <tt>null</tt> for nominal compute. */
		String _target;
		/** Compute ID for this compute. */
		long _id = -1;
		enum Progress {
			INIT,
			DOWNLOAD,
			READ,
			END
		}
		Progress _state = Progress.INIT;
		/** Result file for read and generate result. */
		File _resFile;
		/** Store last status got. */
		ComputationRequestStatus _status = null;
		/** Store error code. */
		String _errorCode = null;

		DistribMELUnit(final String tgt, final File resFile) {
			_target = tgt;
			_resFile = resFile;
		}
	}

	/** Object helper for send, wait, download and read result compute. */
	class DistribMEL implements EngineControl {
		/** Marque in cas no all command BMEL send */
		boolean _bFinnishSendRequest = false;
		/** Delegate for compute EngineControl */
		EngineControl _delegate;
		/** Map compute by computeID */
		Map<Long, DistribMELUnit> _mapFromID = new LinkedHashMap<>();
		/** Map compute by event name */
		Map<String, DistribMELUnit> _mapFromTgt = new LinkedHashMap<>();
		/** Queue of unit downloaded for valid they result */
		LinkedList<DistribMELUnit> _fifoReadUnit = new LinkedList<>();
		/** Unit nominal compute*/
		DistribMELUnit _nominal;
		/** Marque to stop all computation */
		boolean _stopGeneral = false;
		/** Exception, if not null will be signal to stop DistribMEL */
		Exception _distribException;

		DistribMEL(final EngineControl delegate) {
			_delegate = delegate;
		}

		@Override
		public boolean isCanceled() {
			// While batches are still being sent, cancel is never reported so sending is not cut
			// off midway.
			if (_bFinnishSendRequest) {
				// Compute send finished
				if (_distribException != null) return true;
				if (_stopGeneral == true) return true;
				return _delegate.isCanceled();
			}
			return false;
		}

		@Override
		public void appendErr(String msg) {
			_delegate.appendErr(msg);
		}

		@Override
		public void appendOut(String msg) {
			_delegate.appendOut(msg);
		}

		@Override
		public void appendUserMsg(String msg) {
			_LOG.info("AppendUserMsg: " + msg);
			_delegate.appendUserMsg(msg);
		}

		/** Add DistribMELUnit to dispatch list. */
		void addUnit(DistribMELUnit unit) {
			// Only the first unit with a null target becomes nominal; a later null target goes
			// into _mapFromTgt under a null key.
			if (_nominal == null && unit._target == null) {
				_nominal = unit;
			} else {
				_mapFromTgt.put(unit._target, unit);
			}
		}
		/** Get target instance from name or nominal (name == null). */
		DistribMELUnit getFromTgt(String tgt) {
			if (tgt == null) return _nominal;
			return _mapFromTgt.get(tgt);
		}
		/** Get target instance from compute ID. */
		DistribMELUnit getFromID(long id) {
			return _mapFromID.get(id);
		}
		/** Link a new compute ID to a target unit compute (name(instance))==null for nominal compute. */
		void fixID(DistribMELUnit unit, long id) {
			DistribMELUnit other = _mapFromID.get(id);
			// An id may be linked to only one unit; a second link means the scheduler returned a
			// duplicate id.
			if (other != null) throw new IllegalArgumentException();
			unit._id = id;
			_mapFromID.put(id, unit);
		}
		/** Fix or complete distributed exception for stop process.
		 * @param e Exception to signal when try to stop DistribMEL
		 */
		private void setDistribException(Exception e) {
			if (_distribException != null) {
				_LOG.log(Level.WARNING, "Previous DistribMEL Exception", _distribException);
			}
			_distribException = e;
		}

		/** Get status of compute and stock this in DistribMELUnit (status reached for registered target). */
		void waitAndGetStatus() {
			final Set<Long> computeIDs = new LinkedHashSet<>(_mapFromID.keySet());
			// Skip nominal compute if already treated
			if (_nominal._state != DistribMELUnit.Progress.INIT) {
				computeIDs.remove(_nominal._id);
			}
			// Polling delays, stepped up while no status changes
			long timerSleep[] = {
				1000L,
				2000L,
				3000L,
				5000L,
				10000L
			};
			int idxTimerSleep = 0;
			int nbrConnectError = 0;
			try {
				// Once the longest delay is reached, memory is also verified at each poll
				while (computeIDs.isEmpty() == false && isCanceled() == false) {
					if (idxTimerSleep < timerSleep.length) {
						Thread.sleep(timerSleep[idxTimerSleep++]);
					} else {
						// idxTimerSleep equals the array length here, so the last delay (10s) is
						// reused.
						Thread.sleep(timerSleep[idxTimerSleep-1]);
						if (verifyMaxMemory(this, false) == false) {
							throw new Exception();
						}
					}
					Map<Long, ComputationRequestStatus> statusMap = null;
					try {
						statusMap = CRCSchedulerUtil.getStatusFromIds(new ArrayList<>(computeIDs));
						nbrConnectError = 0;
					} catch(CRCClientException ex) {
						nbrConnectError++;
						// With the default of 2, the third consecutive connection failure is
						// rethrown; any successful poll resets the count.
						if (nbrConnectError > Integer.getInteger("cecilia.remote.computation.scheduler.status.nbrError", 2)) {
							throw ex;
						}
						// In case of connexion error retry
						continue;
					}
					boolean change = false, error = false;
					for(Long id : statusMap.keySet()) {
						ComputationRequestStatus status = statusMap.get(id);
						DistribMELUnit unit = getFromID(id);
						// Only status changes are handled, so a unit already queued or ended is
						// not queued again by a repeated status.
						if (status.equals(unit._status)) continue;
						// stock new status and signal found new status.
						change = true;
						unit._status = status;
						switch (status) {
						case REQUEST_ABORTED: // aborded compute so finished
							try {
								unit._state = DistribMELUnit.Progress.END;
								CRCSchedulerUtil.endComputation(id);
							} catch (CRCException ee) {
								appendUserMsg(unit._target+" - "+convertAPICallToUserMessage(APICall.END));
							}
							computeIDs.remove(id);
							error = true;
							break;

						case RESULT_RECEIVED_FROM_MANAGER: // result available remote server
							unit._state = DistribMELUnit.Progress.DOWNLOAD;
							// Queue for download, nominal compute first
							synchronized(_fifoReadUnit) {
								if (unit._target == null) _fifoReadUnit.addFirst(unit);
								else _fifoReadUnit.addLast(unit);
							}
							computeIDs.remove(id);
							break;
							
						case REQUEST_ERROR:
							unit._state = DistribMELUnit.Progress.READ;
							Computation compute = CRCSchedulerUtil.getComputation(id);
							if (compute == null) {
								appendUserMsg(unit._target+" - "+convertAPICallToUserMessage(APICall.GET));
							} else {
								appendUserMsg(unit._target+" - "+convertComputeErrorCodeToUserMessage(compute.getErrorCode()));
								try {
									unit._state = DistribMELUnit.Progress.END;
									CRCSchedulerUtil.endComputation(id);
								} catch(CRCException ex) {
									appendUserMsg(unit._target+" - "+convertAPICallToUserMessage(APICall.END));
								}
							}
							computeIDs.remove(id);
							error = true;
							break;
							
						default:
							break;
						}
					}
					// One failed compute stops the whole distributed run through
					// _distribException.
					if (error) throw new StopDistribException();
					// A change steps the delay back one level, e.g. after the 5s poll a change
					// makes the next wait 3s.
					if (change && idxTimerSleep > 0) idxTimerSleep--;
				}
			} catch(CRCException ex) {
				appendUserMsg(convertAPICallToUserMessage(APICall.STATUS));
				setDistribException(ex);
			} catch(Exception ex) {
				setDistribException(ex);
			}
		}

		/** Verify if result are accessible, will download and read them. */
		void downloadAndRead() {
			int nbrRead = 0;
			// Verify if nominalcompute already finished
			if (_nominal._state != DistribMELUnit.Progress.INIT) nbrRead++;
			final int nbrCompute = _mapFromID.size();
			try {
				while (nbrRead < nbrCompute && isCanceled() == false) {
					DistribMELUnit unit = null;
					synchronized(_fifoReadUnit) {
						if (_fifoReadUnit.isEmpty() == false) {
							unit = _fifoReadUnit.removeFirst();
						}
					}
					if (unit == null) {
						Thread.sleep(250L);
						continue;
					}
					nbrRead++;
					unit._state = DistribMELUnit.Progress.READ;
					Computation comput = CRCSchedulerUtil.getComputation(unit._id);
					if (comput == null) {
						appendUserMsg(unit._target+" - "+convertAPICallToUserMessage(APICall.GET));
						throw new StopDistribException();
					}
					boolean withSftp = comput.isSftp();
					// Download compute result
					int maxError = withSftp ? Integer.getInteger("cecilia.remote.computation.scheduler.result.nbrError", 5) : 0;
					int delayError = Integer.getInteger("cecilia.remote.computation.scheduler.result.delayIfError", 30000);
					if (delayError < 0) delayError = 0;
					while (true) {
						try {
							IOFilesExchange ioFilesExchange = CRCSchedulerUtil.createOrGetIOFilesExchange(withSftp);
							ioFilesExchange.download(unit._id, unit._resFile, comput.isZipMode());
							break;
						} catch (CRCException ex) {
							if (maxError <= 0) {
								_LOG.log(Level.INFO, "Probleme lors de la recuperation du fichier de resultat", ex);
								appendUserMsg(unit._target+" - "+ResSheduler.getString("MSG_SCHEDULER_ERROR_DOWNLOAD_FILE"));
								throw ex;
							} else {
								_LOG.log(Level.FINER, "Probleme lors de la recuperation du fichier de resultat - Nouvelle trentative dans "+delayError+" ms");
							}
							maxError--;
							// After the last retry, the exchange is switched to the non-SFTP one
							// for the final attempt.
							if (maxError == 0) withSftp = false;
							if (delayError <= 0) continue;
							// An interrupt during the retry wait leaves the loop as if the
							// download had succeeded; the canRead check below then catches a
							// missing file.
							try { Thread.sleep(delayError); } catch(InterruptedException ex2) { break; }
						}
					}
					// The nominal compute is not ended here because it is the group parent whose
					// id is used to abort and clean the group.
					if (unit._target!=null) {
						try {
							unit._state = DistribMELUnit.Progress.END;
							CRCSchedulerUtil.endComputation(unit._id);
						} catch(CRCException ex) {
							appendUserMsg(unit._target+" - "+convertAPICallToUserMessage(APICall.END));
						}
					}
					if (unit._resFile.canRead() == false) {
						throw new IOException("MCS result file not be loadable for distrib request " + unit._target);
					}
					_melHelperCompute.setCurrentTarget(unit._target == null ? 
						ResCompute.getString("MEL_TARGET_NOMINAL") :
						unit._target);
					// Read result from compute
					BooleanResult mcsResult = _melHelperCompute.readResult(unit._resFile.getAbsolutePath(), this);
					if (Boolean.getBoolean("cecilia.ft.compute.KeepFile.MEL")==false) unit._resFile.delete();
					
					mcsResult = _melHelperCompute.postTreatResult(mcsResult, this);
					_melHelperCompute.computeProbabilities(mcsResult, this);
					_melHelperCompute.addResult(unit._target, mcsResult);
					_nbrTreated++;
					if (unit._target == null) {
						// A constant nominal result makes every target compute useless;
						// waitFinnish rethrows this and the caller aborts the group and returns
						// NoError.
						if (mcsResult.getMCS().isAlwaysTrue() || mcsResult.getMCS().isAlwaysFalse()) {
							throw new NoCutsFromNominalComputeException();
						}
					}
				}
			} catch (Exception ex) {
				setDistribException(ex);
			}
		}
		
		/** Waiting finish distributed, after abort all computes. */
		public void waitFinnish() throws Exception {
			// _nbrTreated includes the nominal result read before the threads start, so this
			// matches the count of ids in _mapFromID.
			while (_nbrTreated != _mapFromID.size()) {
				if (_distribException != null) {
					// Any exception set by the status or download threads is rethrown to
					// executeDistrib, which maps it to a result type.
					throw _distribException;
				}
				if (_delegate.isCanceled()==true) {
					abortCompute();
					return;
				}
				Thread.sleep(250);
			}
		}

		/** Abort compute */
		public void abortCompute() {
			try {
				CRCSchedulerUtil.abortComputationGroup(_nominal._id);
			} catch (CRCException ex) {
				appendUserMsg(convertAPICallToUserMessage(APICall.ABORD));
			}
		}
		
		/** Clean proprement computing to avoid any error in compute */
		public void cleanCompute() {
			// Collect target computes not yet ended
			final Set<Long> computeIDs = new LinkedHashSet<>();
			for(DistribMELUnit unit : _mapFromID.values()) {
				// Units never given an id, or already ended, are skipped; the nominal unit is
				// ended last, after the loop.
				if (unit._state == DistribMELUnit.Progress.END || unit._id < 0) continue;
				if (unit._target == null) continue;
				computeIDs.add(unit._id);
			}
			CompletableFuture.runAsync(() -> {
				if (computeIDs.isEmpty() == false) {
					// Polling delays, stepped up while no status changes
					long timerSleep[] = {
							1000L,
							2000L,
							3000L,
							5000L,
							10000L,
							30000L,
							60000L
					};
					int idxTimerSleep = 0;
					try {
						// Cleanup gives up after the seven delays are used; a status change steps
						// the delay back one level, so polling goes on while computes keep
						// finishing.
						while (computeIDs.isEmpty() == false && idxTimerSleep < timerSleep.length) {
							Thread.sleep(timerSleep[idxTimerSleep++]);
							Map<Long, ComputationRequestStatus> statusMap = CRCSchedulerUtil.getStatusFromIds(new ArrayList<>(computeIDs));
							boolean change = false;
							for(Long id : statusMap.keySet()) {
								ComputationRequestStatus status = statusMap.get(id);
								DistribMELUnit unit = getFromID(id);
								if (status.equals(unit._status) == false) {
									change = true;
								}
								unit._status = status;
								switch (status) {
								case REQUEST_ABORTED: // aborded compute so finished
								case RESULT_RECEIVED_FROM_MANAGER: // result available remote server
								case REQUEST_ERROR:
									try {
										unit._state = DistribMELUnit.Progress.END;
										CRCSchedulerUtil.endComputation(id);
									} catch (CRCException ee) {
										_LOG.info("CleanCompute: "+unit._target+" - "+convertAPICallToUserMessage(APICall.END));
									}
									computeIDs.remove(id);
									break;
									
								default:
									break;
								}
							}
							if (change && idxTimerSleep > 0) idxTimerSleep--;
						}
					} catch (CRCException ex) {
						_LOG.info("CleanCompute: "+convertAPICallToUserMessage(APICall.STATUS));
					} catch (Exception ex) {
						_LOG.log(Level.WARNING, "CleanCompute: ", ex);
					}
				}
				try {
					// The nominal (group parent) compute is ended after the child computes.
					CRCSchedulerUtil.endComputation(_nominal._id);
				} catch(CRCException ex) {
					_LOG.info("CleanCompute: "+null+" - "+convertAPICallToUserMessage(APICall.END));
				}
			});
		}
		
		/** Stock all compute for future access */
		public void saveComputes() {
			CompletableFuture.runAsync(() -> {
				HistoricalRequestTableModel historical = CRCSchedulerUtil.getHistoricalRequests();
				for(DistribMELUnit unit : _mapFromID.values()) {
					if (unit._id < 0) continue;
					Computation computation = CRCSchedulerUtil.getComputation(unit._id);
					if (computation != null) {
						historical.addComputation(computation, _treepath);
					}
				}
			});
		}
	}
}
