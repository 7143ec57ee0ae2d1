/*
 * Implements the shared part of the MEL engine helper over a store and a MEL result that
 * subclasses supply, along with parameters, errors and warnings. prepare must run before
 * addResult, because it fills the engine-name index that places each target's result. Files from
 * createTmpFile are recorded, and run, as a Runnable, removes them afterwards.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.lib.mcs.CutUser;
import com.ralrolin.cecilia.lib.mcs.McsToAralia;
import com.ralrolin.cecilia.plugin.faulttree.compute.ActionControl;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanNode;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanResult;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCSReaderHelper;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public abstract class EngineMELHelperAbstract implements EngineMELHelper, Runnable {

	private static Logger							_LOG = Logger.getLogger(EngineMELHelperAbstract.class.getPackage().getName());
	
	/**
	 * Filled only by prepare. It maps a leaf's engine name to its node, and a later duplicate name
	 * replaces the earlier leaf.
	 */
	Map<String, BooleanNode>						_mapNameEngineToNode;
	protected String								_currentTarget;

	protected abstract BooleanStore getStore();
	protected abstract BooleanMEL getResult();
	
	protected EngineMELHelperAbstract() {
		super();
		_mapNameEngineToNode = new HashMap<>();
	}

	@Override
	public void setCurrentTarget(String tgt) {
		_currentTarget = tgt;
	}

	public void prepare() {
		Iterator<BooleanNode> 						iNode = getStore().iterate();
		while(iNode.hasNext()) {
			BooleanNode node = iNode.next();
			// leaf are registered with engine name
			if(node.isLeaf())
				_mapNameEngineToNode.put(node.getEngineName(), node);
		}
	}

	/**
	 * Every file created through createTmpFile, kept so that run can remove them.
	 */
	List<File>										_tmpFiles = new ArrayList<>();

	@Override
	public File createTmpFile() throws IOException {
		File										tmpFile = File.createTempFile("EngineMEL", ".res");
		_tmpFiles.add(tmpFile);

		return tmpFile;
	}
	
	@Override
	public void generate(Appendable output, boolean forAralia, String pathResult, boolean nominal) throws IOException {
		ParamComputeMEL param = getParameters();

		// Nominal pessimist compute without MCS result: generate with order limit raised by one
		if (nominal && param.getLimitOrder() > 0 && param.withPessimistCompute() && ! param.withMCSResult()) {
			int limitOrder = param.getLimitOrder();
			try {
				param.setLimitOrder(limitOrder + 1);
				param.generateComputeScript(output,
						getStore().getRoot(),
						forAralia,
						pathResult,
						getStore().iterate());
			} finally {
				param.setLimitOrder(limitOrder);
			}
		} else
			param.generateComputeScript(output,
					getStore().getRoot(),
					forAralia,
					pathResult,
					getStore().iterate());
	}

	@Override
	public BooleanResult readResult(String pathResult, ActionControl ctrl) throws IOException {
		BooleanResult 					boolResult = new BooleanResult(getStore(), null);
		
		//parse result file
		Reader 							resReader = null;
		try {
			resReader = new BufferedReader(new FileReader(pathResult));
			// The reader helper only forwards cancellation, so a cancel stops parsing; it also
			// reports afterwards whether output was limited, which becomes a warning.
			MCSReaderHelper 			helper = new MCSReaderHelper() {
				@Override
				public boolean isCanceled() {
					return ctrl.isCanceled();
				}};
			
			boolResult.parse( getStore().getRoot(), resReader, helper );
		
			//Save warning to mel result if needed
			if (helper.hasLimited())
				addWarning( helper.getWarningMsg() );
			
		} finally {
			// Closing in the finally block releases the file whether parsing succeeds, throws or
			// is cancelled.
			if (resReader != null)
				resReader.close();
		}
		return boolResult;
	}

	@Override
	public BooleanResult postTreatResult(BooleanResult result, ActionControl ctrl) throws IOException {
		// Dormant
    	BooleanMCS originMCS = result.getMCS();
    	BooleanMCS currentMCS = originMCS;
		// Dormant hiding works only for the ARP1, ARP3 and MCS probability types; any other type
		// records an error and throws. Getting the same object back from postTreatmentHide means
		// nothing was hidden, and adds a warning.
		if (getParameters().getPostTreatmentDormant()) {
    		switch(getParameters().getTypeProbability()) {
    		case ARP1 :
    		case ARP3 :
    		case MCS :
    			BooleanMCS evidentMCS = currentMCS.postTreatmentHide(getParameters().getMissionTimeH());
    			if (evidentMCS == currentMCS)
    				addWarning( ResCompute.getString("PTD_ERROR_NO_DORMANT") );
    			currentMCS = evidentMCS;
    			break;
    		default :
    			addError( ResCompute.getString("PTD_ERROR_COMPUTE_TYPE") );
    			throw new IOException( ResCompute.getString("PTD_ERROR_COMPUTE_TYPE") );
    		}
		}
		
		// At risk
		if (getParameters().getPostTreatmentAtRisk()) {
    		switch(getParameters().getTypeProbability()) {
    		case ARP1 :
    		case ARP3 :
    		case MCS : {
    	    	BooleanMCS endOfFlyMCS = currentMCS.postTreatmentRisk(getParameters().getSpecificTimeH());
    	    	if (endOfFlyMCS == null) {
    				addError( ResCompute.getString("PTF_DORMANT_ERROR") );
    	    		throw new IOException( ResCompute.getString("PTF_DORMANT_ERROR") );
    	    	}
    	    	currentMCS = endOfFlyMCS;
    	    	break;
    	    	}
			default :
				addError( ResCompute.getString("PTD_ERROR_COMPUTE_TYPE") );
				throw new IOException( ResCompute.getString("PTD_ERROR_COMPUTE_TYPE") );
			}
		}
		
		// A new result is built only when some treatment replaced the MCS; otherwise the input
		// result itself is returned.
		if (originMCS != currentMCS)
			return new BooleanResult(currentMCS, new ParamComputeMCS(getParameters()));

		return result;
	}

	@Override
	public void computeProbabilities(BooleanResult result, ActionControl ctrl) {
		result.computeProbabilities(getParameters().getTypeProbability(), getParameters().getMissionTimeH(), ctrl);		
	}

	@Override
	public boolean withPessimistCompute() {
		return getParameters().withPessimistCompute();
	}

	@Override
	public File defineEquationFromMCS(BooleanMCS resultMCS) throws IOException {
		// Without pessimist compute, no file is made and null is returned.
		if (! withPessimistCompute())
			return null;
		
		File							tmpFile = createTmpFile();

		Writer 							araWriter = null;
		try {
			araWriter = new BufferedWriter(new FileWriter(tmpFile));
			McsToAralia						mcs2Aralia = new McsToAralia(null, araWriter);

			// One reusable object serves as each cut's event collection and as its iterator, so
			// events are exposed as strings without copying. iterator resets the index, so only
			// one pass over a cut can run at a time.
			class CutProxy extends AbstractCollection<String> implements CutUser, Iterator<String> {
				
				Cut									_cut;
				int									_idx;

				public Collection<String> getEvents() {
					return this;
				}
				
				public int size() {
					return _cut.getOrder();
				}
				public Iterator<String> iterator() {
					_idx = 0;
					return this;
				}
				public boolean hasNext() {
					return _idx < _cut.getOrder();
				}
				public String next() {
					return _cut.getEvent(_idx++).toString();
				}
				public void remove() {
					throw new UnsupportedOperationException();
				}

			}
			CutProxy						cutProxy = new CutProxy();	
			mcs2Aralia.beginSet();
			mcs2Aralia.setTop( getStore().getRoot().getEngineName() );

			MCS.CutIterator					cutIter = resultMCS.cutIterate();
			while(cutIter.hasNext()) {
				// The proxy is re-pointed at each cut before addCut, between the beginSet and
				// endSet calls that frame the set under the root's engine name.
				cutProxy._cut = cutIter.next();
				mcs2Aralia.addCut(cutProxy);
			}
			mcs2Aralia.endSet();
			
		} finally {
			if (araWriter != null)
				araWriter.close();
			
		}
		return tmpFile;
	}
	
	@Override
	public void addResult(String tgt, BooleanResult result) {
		// A null target stands for the nominal result and is stored under a null node.
		if (tgt == null) {
			getResult().addItem(null, result);
			return;
		}	
		BooleanNode node = _mapNameEngineToNode.get(tgt);
		if(node != null)
			getResult().addItem(node, result);
		else {
			// A name missing from the index is only logged and its result dropped; when prepare
			// has not run, every name is missing.
			_LOG.info("No node into store for name : " + tgt);
		}
	}

	// Clean temporary 
	@Override
	public void run() {
		// When the system property cecilia.ft.compute.KeepFile.MEL is true, files are left until
		// the JVM exits. Otherwise each file is deleted now, falling back to deletion at exit if
		// that fails.
		for(File file : _tmpFiles) {
			if(file.exists()) {
				if(Boolean.getBoolean("cecilia.ft.compute.KeepFile.MEL"))
						file.deleteOnExit();				
				else if(! file.delete())
						file.deleteOnExit();
			}
		}
	}

}
