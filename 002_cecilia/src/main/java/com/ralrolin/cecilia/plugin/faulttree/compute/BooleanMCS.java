/*
 * Stores minimal cut sets grouped by how many events each holds, and computes top-event
 * probabilities and tabular views from them. Cuts arrive through the text parser addCut(String,
 * ...) or through addCut(BooleanCut), which files each cut in _mcs at the index equal to its
 * order. computeProbabilities then sums per-cut products, or per-cut average-risk values from the
 * static __ARPCompute proxy. The order, count and row accessors read _infoOrders, _limitRows,
 * _limitCuts and _nbrCuts, so prepare or prepareMELInfoOrder must run before them.
 * configureForMELStep sets character flags on leaves and cuts that the probability, info and
 * post-treatment methods honour, and the two postTreatment methods derive new instances holding
 * substituted events.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.AverageRiskComputeProxy;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * MCS form the boolean data
 *
 */
public class BooleanMCS implements MCS {

	private static Logger _LOG = Logger.getLogger(BooleanMCS.class.getPackage().getName());
	
    /**
     * Shared with every instance derived by the postTreatment methods; supplies leaves by index
     * and nodes by name.
     */
    BooleanStore _store;
    /**
     * Index k holds the cuts of order k (k events); addCut(BooleanCut) grows it with empty lists,
     * so every order below the highest one present has a list, possibly empty.
     */
    List<List<BooleanCut>> _mcs; 
    /** true when the tree is reread with the simplification of MEL */
    boolean _bConfigMELSimplify = false;
    
    public BooleanMCS(BooleanStore store) {
        _store = store;
        _mcs = new ArrayList<List<BooleanCut>>();
    }
    
    public BooleanStore getStore() { return _store; }
    
    /**
     * BDD falls through to the plain MCS sum; ARP1 and ARP3 use the average-risk computation
     * without the all-hidden special case, ARP2 with it; any other type yields NaN.
     */
    public double computeProbabilities(TypeProbability type, double missionTime, ActionControl ctrl) {
    	switch(type) {
    	case BDD:
    	case MCS: return computeProbabilitiesMCS(ctrl);
    	case ARP1:
    	case ARP3:
    		return computeProbabilitiesARP(missionTime,false,ctrl);
    	case ARP2: 
    		return computeProbabilitiesARP(missionTime,true,ctrl);
    	}
    	return Double.NaN;
    }
    
    /**
     * Sums the per-cut products over all orders in ascending order; the sum is not clamped, so
     * many large cuts can give more than 1. Cancellation stops both loops and returns the partial
     * sum.
     */
    private double computeProbabilitiesMCS(ActionControl ctrl) {
        // Compute the MCS probabilities = multiplication of all events
        double pr = 0.0;
        for(int i=0,len=_mcs.size(); i<len&&!ctrl.isCanceled(); i++) {
            List<BooleanCut> cuts = _mcs.get(i);
            for(BooleanCut cut:cuts) {
            	if(ctrl.isCanceled()) break;
            	if(cut.getFlag()=='\u2000') continue; // check removed cut
            	// An order-1 cut carrying the always-true flag means its single event is forced
            	// true, so the top event is certain and the remaining cuts need not be summed.
            	if(i==1 && cut.getFlag()=='\u1000') return 1.0; // MEL configuration : simplification
                pr += computeProbabilitiesMCS(cut);
            }
        }
        return pr;
    }

    /**
     * Product of the event probabilities, skipping events flagged always true; a cut with no
     * counted event gives 1.0. The result is stored on the cut, where prepare and
     * prepareMELInfoOrder later sum it.
     */
    private double computeProbabilitiesMCS(BooleanCut cut) {
        double proba = 1.0;
        for(int j=0; j<cut._cuts.length; j++) 
        	if(cut._cuts[j].getFlag()!='\u1000') // simplification : jump always true  
        		proba *= cut._cuts[j].getProbability();
        cut.setProbability(proba);
        return proba;
    }
    
    /**
     * Builds per-leaf failure rate and inspection period arrays indexed by leaf index, then sums
     * per-cut average-risk values; the critical variant also passes the mission time so cuts made
     * only of hidden failures use the excluded formulas.
     */
    private double computeProbabilitiesARP(double missionTime, boolean critical, ActionControl ctrl) {
    	int nbrLeaves = _store.getNbrLeaves();
    	double[] lbd = new double[nbrLeaves];
    	Arrays.fill(lbd, Double.NaN);
    	double[] T = new double[nbrLeaves];
    	Arrays.fill(T, Double.NaN);
    	// Initialize arrays with values
    	for(int i=0; i<nbrLeaves;i++) {
    		BooleanNode leaf = _store.getLeaf(i);
    		// NaN means the leaf has no inspection period and will be treated with its plain
    		// probability; lbd stays NaN for such leaves.
    		T[i] = leaf.getPeriodInspection(missionTime);
    		if(!Double.isNaN(T[i])) {
    			// Inspection period is at least the mission time
    			if(T[i]<missionTime) T[i] = missionTime;
    			lbd[i] = leaf.getLambda();
    		}
    	}
    	
    	// The proxy is static, so reinitialising it through this system property affects every
    	// instance.
    	if(Boolean.getBoolean("cecilia.ft.compute.AverageRiskReinit")) __ARPCompute.init();
    	// Kept by reference so that, after the sums, a different object tells the logging step
    	// that the proxy recorded a new long result during this call.
    	Object previousLongResult=__ARPCompute.getLongResult();
    	double pr = 0.0;
    	int len=_mcs.size();
    	if(critical) {
            for(int i=0; i<len&&!ctrl.isCanceled(); i++) {
                List<BooleanCut> cuts = _mcs.get(i);
                for(BooleanCut cut:cuts) {
                	if(ctrl.isCanceled()) break;
                	if(cut.getFlag()=='\u2000') continue; // check removed cut
                	if(i==1 && cut.getFlag()=='\u1000') return 1.0; // MEL configuration : simplification
                    pr += computeProbabilitiesARP(cut,lbd,T,missionTime);
                }
            }
    	} else {
    		for(int i=0; i<len&&!ctrl.isCanceled(); i++) {
                List<BooleanCut> cuts = _mcs.get(i);
                for(BooleanCut cut:cuts) {
                	if(ctrl.isCanceled()) break;
                	if(cut.getFlag()=='\u2000') continue; // check removed cut
                	if(i==1 && cut.getFlag()=='\u1000') return 1.0; // MEL configuration : simplification
                    pr += computeProbabilitiesARP(cut,lbd,T);
                }
            }
    	}
    
    	if(_LOG.isLoggable(Level.FINER)) {
    		if(previousLongResult!=__ARPCompute.getLongResult()) { // different compute
    			// The event count and time limit passed to the report come from system properties,
    			// defaulting to 10 and 1000000.
    			String info = __ARPCompute.printLongCompute(Integer.getInteger("cecilia.ft.compute.AverageRiskTimeNbr", 10),Long.getLong("cecilia.ft.compute.AverageRiskTimeLimit", 1000000l));
    			if(info.length()>0) _LOG.log(Level.FINER,"Long time compute for Average Risk: \n"+info);
    		}
    	}
    	return pr;
    }
    
    /**
     * Static, hence shared by all instances; its state persists between calls unless the reinit
     * property is set.
     */
    static AverageRiskComputeProxy __ARPCompute = new AverageRiskComputeProxy();
    
    /**
     * Events without inspection period, and substituted evident or at-risk events, multiply in
     * their plain probability; up to three hidden failures are gathered and combined by the proxy.
     * A fourth hidden failure abandons this path and returns the plain product of the whole cut.
     * With no hidden failure the switch does nothing and the result is the plain product.
     */
    private double computeProbabilitiesARP(BooleanCut cut, double[] lbd, double[] t) {
    	double proba = 1.0;
    	double[] curLbd = new double[3];
    	double[] curT = new double[3];
    	int nbrHide=0;
        for(int j=0; j<cut._cuts.length; j++)
        	{
        	BooleanEvt leaf = cut._cuts[j];
        	if(leaf.getFlag()=='\u1000') continue; // simplification : jump always true
        	if(Double.isNaN(t[leaf.getIndex()])||leaf instanceof BooleanEvtEvident ||  leaf instanceof BooleanEvtAtRisk ) {
        		// standard compute
        		proba *= leaf.getProbability();
        	} else {
        		// compute with 1,2,3 hidden failures
        		if(nbrHide>=3) {
        			// Over 3 hidden failures : use standard compute
        			return computeProbabilitiesMCS(cut);
        		}
        		// Slots 0 to 2 are filled in the order the hidden events appear in the cut.
        		curLbd[nbrHide] =lbd[leaf.getIndex()]; 
        		curT[nbrHide]=t[leaf.getIndex()];
        		nbrHide++;
        	}
        }
        switch(nbrHide) {
        case 1:proba *= __ARPCompute.computeOneFailures(curLbd[0], curT[0]);break;
        case 2:proba *= __ARPCompute.computeTwoFailures(curLbd[0], curT[0], curLbd[1], curT[1]);break;
        case 3:proba *= __ARPCompute.computeThreeFailures(curLbd[0], curT[0], curLbd[1], curT[1], curLbd[2], curT[2]);break;
        }
        cut.setProbability(proba);
    	return proba;
    }
    
    /**
     * Same as the three-argument version, except that evident and at-risk events are not exempted,
     * and a cut whose events are all hidden failures uses the excluded formulas with the mission
     * time tm.
     */
    private double computeProbabilitiesARP(BooleanCut cut, double[] lbd, double[] t, double tm) {
    	double proba = 1.0;
    	double[] curLbd = new double[3];
    	double[] curT = new double[3];
    	int nbrHide=0;
        for(int j=0; j<cut._cuts.length; j++)
        	{
        	BooleanEvt leaf = cut._cuts[j];
        	if(leaf.getFlag()=='\u1000') continue; // simplification : jump always true
        	if(Double.isNaN(t[leaf.getIndex()])) {
        		// standard compute
        		proba *= leaf.getProbability();
        	} else {
        		// compute with 1,2,3 hidden failures
        		if(nbrHide>=3) {
        			// Over 3 hidden failures : use standard compute
        			return computeProbabilitiesMCS(cut);
        		}
        		curLbd[nbrHide] =lbd[leaf.getIndex()]; 
        		curT[nbrHide]=t[leaf.getIndex()];
        		nbrHide++;
        	}
        }
        // Compares with the full array length, so a cut containing any always-true event never
        // takes this branch. Example: a cut of two hidden events goes to
        // computeTwoFailuresExcluded, while a cut of one hidden event falls back to the plain
        // product.
        if(nbrHide==cut._cuts.length&&nbrHide>0) {
        	// All events are hidden failures
        	switch(nbrHide) {
        	case 1:return computeProbabilitiesMCS(cut);
        	case 2:proba *= __ARPCompute.computeTwoFailuresExcluded(tm,curLbd[0], curT[0], curLbd[1], curT[1]);break;
        	case 3:proba *= __ARPCompute.computeThreeFailuresExcluded(tm,curLbd[0], curT[0], curLbd[1], curT[1], curLbd[2], curT[2]);break;
        	// Reached only if nbrHide were outside 1 to 3, which the loop prevents by returning on
        	// a fourth hidden event.
        	default: throw new UnsupportedOperationException("Internal error");
        	}
        }else {
        	switch(nbrHide) {
        	case 1:proba *= __ARPCompute.computeOneFailures(curLbd[0], curT[0]);break;
        	case 2:proba *= __ARPCompute.computeTwoFailures(curLbd[0], curT[0], curLbd[1], curT[1]);break;
        	case 3:proba *= __ARPCompute.computeThreeFailures(curLbd[0], curT[0], curLbd[1], curT[1], curLbd[2], curT[2]);break;
        	}
        }
        cut.setProbability(proba);
    	return proba;
    }
    
    /**
     * Add a cut for a MCS text order : the token separator is 'LABEL' or `LABEL`
     * @param line the text 
     * @return TRUE if the line is well read
     */
    public boolean addCut(String line, MCSReaderControl ctrl) {
        int len = line.length();
        if(len<2) return false; // ligne courte
        // ligne doit commencer par { et terminer par }
        if(line.charAt(0)!= '{') return false;
    
        // States: 0 expects a token or the closing brace, 1 reads an unquoted name, 2 reads a
        // quoted name, 3 expects a comma or the closing brace, 4 is done.
        int state=0;
        int pos = 1;
        StringBuffer token = new StringBuffer();
        // Insertion keeps the list ordered by leaf index while it holds fewer than seven events;
        // later ones are appended as they come, so only lists of at most seven events are sure to
        // be sorted. Example: adding index 5 to [3,8] appends a copy of 8 giving [3,8,8], then
        // overwrites slot 1 giving [3,5,8]. Equal indices go after existing ones, so duplicates
        // are kept.
        List<BooleanNode> cut=new ArrayList<BooleanNode>(){
			@Override
			public boolean add(BooleanNode e) {
				// optimization insert => sort 
				int llen = size();
				int i=llen;
				if(i<7) {
					for(;i>0&&__COMPARE_EVENTS.compare(get(i-1),e)>0;i--) {
						if(i==llen) super.add(get(i-1));
						else set(i,get(i-1));
					}
					if(i==llen) super.add(e);
					else set(i,e);
				} else super.add(e);
				return true;
			}
        };
        // Characters after the closing brace are never examined.
        while(state!=4) {
            if(pos>=len) return false; // pas de }
            char cur = line.charAt(pos);
            switch(state) {
            case 0: // trouve le premier 'str'
                // The quoted token ends at the next single quote, whichever quote opened it, and
                // may contain spaces, commas and braces.
                if(cur=='\''||cur=='`') {
                    token = new StringBuffer();
                    state=2; 
                    pos++; continue;
                }
                // Also reached right after a comma, so {a,} is accepted as a cut holding only a.
                if(cur=='}') { state=4; continue; } // vide
                if(Character.isWhitespace(cur)) { pos++; continue; }
                if((cur>='A'&&cur<='Z')||(cur>='a'&&cur<='z')) {
                    // Starting by letter
                    state=1;
                    token = new StringBuffer();
                    token.append(cur);
                    pos++; continue;
                }
                return false; // bad text
            case 1:// token without quotes
                if((cur>='A'&&cur<='Z')||(cur>='a'&&cur<='z')||(cur>='0'&&cur<='9')||
                        cur=='-'||cur=='_'||cur=='.'||cur=='^') {
                    token.append(cur);
                    pos++; continue;
                }
                // The terminating character is not consumed here; state 3 examines it again.
                BooleanNode evt=convertEvent(token.toString());
                if(evt==null) return false;
                cut.add(evt);
                state=3;  continue;               
            case 2: // lecture str jusqu'à la fin
                if(cur=='\'') {
                    evt=convertEvent(token.toString());
                    if(evt==null) return false;
                    cut.add(evt);
                    state=3;  
                } else token.append(cur);
                pos++; 
                break;
            case 3://après une str
                if(Character.isWhitespace(cur)) { pos++; continue; }
                if(cur=='}') { state=4; continue; }
                if(cur==',') { pos++; state=0; continue; }                                   
                return false;// undefined character
            }
        }
        // Terminate the MCS
        if(ctrl.addCuts(cut)) {
        	// The second argument is true exactly when the list may be out of index order, that is
        	// when it holds more than seven events.
        	addCut(new BooleanCut(cut, cut.size()>7));
        } else {
        	// Remove the last cut not necessary
        	while(ctrl.getLimitOrder()<_mcs.size()) { _mcs.remove(_mcs.size()-1);}
        }
        return true;
    }
    /**
     * Orders nodes by ascending leaf index; equal indices compare equal.
     */
    final static Comparator __COMPARE_EVENTS = new Comparator<BooleanNode>() {
		@Override
		public int compare(BooleanNode o1, BooleanNode o2) {
	        int idx1 = o1.getIndex();
	        int idx2 = o2.getIndex();
	        if(idx1<idx2) return -1;
	        if(idx1>idx2) return 1;
	        return 0;
		}
	};
	/**
	 * Lexicographic comparison over the first cut1.getOrder() event indices; cut2 must have at
	 * least that many events, and a cut equal to a prefix of a longer one compares equal to it.
	 */
	private static final Comparator __COMPARE_CUTS = new Comparator<BooleanCut>() {
		@Override
		public int compare(BooleanCut cut1, BooleanCut cut2) {
			int order1 = cut1.getOrder();
			for(int i=0;i<order1;i++) {
		        int idx1 = cut1.getEvent(i).getIndex();
		        int idx2 = cut2.getEvent(i).getIndex();
		        if(idx1<idx2) return -1;
		        if(idx1>idx2) return 1;
			}
			return 0;
		}
	};
    
    /**
     * Resolves a name through the store and accepts only types 2 and 6, or type 0 when the store
     * has no leaves; every rejection is logged at INFO and returns null, which makes the parser
     * fail the line.
     */
    private BooleanNode convertEvent(String name) {
        BooleanNode leaf = _store.getNode(name);
        if(leaf==null) {
        	_LOG.info("BooleanMCS : Event unknown '"+name+"'");
        	return null;
        }
        if(leaf.getType()==2) return leaf; // basic
        if(leaf.getType()==6) return leaf; // FAKE event is ok  
        
        if(leaf.getType()==0&&_store.getNbrLeaves()==0) return leaf;
        _LOG.info("BooleanMCS : Bad type for event '"+name+"' : "+leaf.getType());
        return null;
      
    }
    
    /**
     * Example: on an empty list, a cut of order 2 first adds empty lists for orders 0, 1 and 2,
     * then lands in list 2.
     */
    public void addCut(BooleanCut cut) {
    	int order = cut.getOrder();
    	while(order>=_mcs.size()) _mcs.add(new ArrayList(100));
    	_mcs.get(order).add(cut);
    }
    
    /**
     * True when the MEL simplification is active and some order-1 cut has its single event flagged
     * always true, or when the only list present is order 0 and it is non-empty, since a cut with
     * no events is always satisfied.
     */
    public boolean isAlwaysTrue() {
    	if(_bConfigMELSimplify&&_mcs.size()>1) {
    		// Search an always true cut of order 1
	    	List<BooleanCut> cuts = _mcs.get(1);
	    	int nbrCut = cuts.size();
	    	for(int j=0;j<nbrCut;j++) {
	        	BooleanCut cut = cuts.get(j);
	        	if(cut.getEvent(0).getFlag()=='\u1000') return true;
	    	}
    	}
    	if(_mcs.size()==1&&_mcs.get(0).size()>0) return true;
    	return false;
    }
    
    /**
     * True when no order list holds a cut, including when there are no lists at all.
     */
    public boolean isAlwaysFalse() {
    	for(int i=_mcs.size()-1;i>=0;i--)
    		if(_mcs.get(i).size()>0) return false;
    	return true;
    }
    
    /**
     * Returns null when the cut sets neither force the top event true nor are empty.
     */
    public String constructWarning() {
    	if(isAlwaysTrue()) return ResCompute.getString("MCS_MSG_TREE_TRUE");
    	if(isAlwaysFalse()) return ResCompute.getString("MCS_MSG_TREE_FALSE");
    	return null;
    }
    
    /**
     * Example: order lists of sizes 0, 4 and 3 give 0;4;3=>7.
     */
    public String getOrderAbstract() {
    	StringBuffer sb = new StringBuffer();
    	int len = _mcs.size();
    	long max = 0;
    	for(int i=0;i<len;i++) {
    		int nbr = _mcs.get(i).size();
    		if(i>0) sb.append(";");
    		sb.append(nbr);
    		max += nbr;
    	}
    	sb.append("=>").append(max);
    	return sb.toString();
    }
    
    public String getOrderString() {
    	StringBuffer sb = new StringBuffer();
    	int len = _mcs.size();
    	long max = 0;
    	for(int i=0;i<len;i++) {
    		int nbr = _mcs.get(i).size();
    		sb.append(i).append(";").append(nbr).append("\n");
    		max += nbr;
    	}
    	sb.append("total;").append(max).append("\n");
    	return sb.toString();
    }
    
    /**
     * Lists every cut, including those flagged removed, in ascending order between a product() =
     * header and an end line.
     */
    public String getProductString() {
    	StringBuffer sb = new StringBuffer();
    	int len = _mcs.size();
    	sb.append("product() = \n");
    	for(int i=0;i<len;i++) {
    		List<BooleanCut> cuts = _mcs.get(i);
    		for(BooleanCut cut:cuts)
    			sb.append(cut.toString()).append("\n");
    	}
    	sb.append("end\n");
    	return sb.toString();
    }

	/**
	 * Requires prepare or prepareMELInfoOrder to have run, since _infoOrders is null before then.
	 */
	@Override
	public int getOrderMax() {
		return _infoOrders.size();
	}

	@Override
	public int getOrderNumber(int idx) {
		return _infoOrders.get(idx).getNumber();
	}

	@Override
	public double getOrderProbability(int idx) {
		return _infoOrders.get(idx).getProbability();
	}

	/**
	 * Returns at once once _infoOrders exists, so callers clear it first to force a rebuild. Trims
	 * trailing empty orders, then records per order its cut count and summed cut probability,
	 * which becomes NaN if any cut probability is negative or NaN, along with the cumulative row
	 * and cut limits used by the row accessors.
	 */
	public void prepare() {
		if(_infoOrders!=null) return; // nothing to change
		int size = _mcs.size();
		// remove end of vector empty
		while(size>0&&_mcs.get(size-1).size()<=0) {
			size--;
			_mcs.remove(size);
		}
		_infoOrders = new ArrayList<InfoOrder>(size);
		if(size==0) 
			{
			_nbrCuts=0;
			// A single zero entry lets getRowCount return 0 for an empty structure.
			_limitRows = new int[1]; _limitRows[0]=0;
			_limitCuts = new int[1]; _limitCuts[0]=0;
			return;
			}
		_nbrCuts=0;
		_limitRows = new int[size]; 
		_limitCuts = new int[size];
		int curRank=0;
		for(int i=0;i<size;i++) {
			List<BooleanCut> cuts = _mcs.get(i);
			int nbrCutForOrder_i = cuts.size();
	        double proba = 0.d;
	        for(int j=0;j<nbrCutForOrder_i; j++) {
	            double probaCut = cuts.get(j).getProbability();
	            if(probaCut<0||Double.isNaN(probaCut)) {proba = Double.NaN;break;}
	            proba += probaCut;
	        }
	        _infoOrders.add(new InfoOrder(i,nbrCutForOrder_i,proba));
	        _nbrCuts+=nbrCutForOrder_i;
	        // Each cut of order i occupies i rows. Example: counts 0, 4 and 3 for orders 0, 1 and
	        // 2 give _limitRows [0,4,10] and _limitCuts [0,4,7].
	        curRank+=(nbrCutForOrder_i * i);
	        _limitRows[i] = curRank;
	        _limitCuts[i] = _nbrCuts;
		}
	}

	@Override
	public int getCutCount() {
		return _nbrCuts;
	}

	/**
	 * Walks cuts by ascending order, then by position within each order, reading _mcs live; the
	 * constructor positions it on the first cut, so hasNext only checks whether an order remains.
	 */
	public class BooleanMCSOrderCutIterator implements CutIterator {
		int _idxOrder = 0; // current index order
		int _idxCut = -1; // position for Order
		BooleanMCSOrderCutIterator() {
			findNext();
		}
		/**
		 * Advances one position, moving to the start of the next order whenever the current one is
		 * exhausted, so empty orders are passed over.
		 */
		void findNext() {
			_idxCut++;
			while(_idxOrder<_mcs.size()) {
				List<BooleanCut> cuts = _mcs.get(_idxOrder);
				if(_idxCut<cuts.size()) return; // we found cut
				_idxOrder++;
				_idxCut = 0;
			}
		}
		
		@Override
		public boolean hasNext() {
			if(_idxOrder>=_mcs.size()) return false;
			return true;
		}
		@Override
		public BooleanCut next() {
			BooleanCut current = _mcs.get(_idxOrder).get(_idxCut);
			findNext();
			return current;
		}		
	}

	@Override
	public BooleanMCSOrderCutIterator cutIterate() {
		return new BooleanMCSOrderCutIterator();
	}

	/**
	 * Maps a global cut index to its order by subtracting each order's count in turn. Example:
	 * with counts 0, 4 and 3, index 5 skips order 0 and the four cuts of order 1, landing on cut 1
	 * of order 2. Cuts flagged removed are counted like any other.
	 */
	public Cut getCut(int cut) {
		int idxOrder = 0;
		int maxOrder = _mcs.size();
		for(;idxOrder<maxOrder;idxOrder++) {
			int nbrCutForOrder_idx = _mcs.get(idxOrder).size();
			if(cut<nbrCutForOrder_idx) break;
			cut -= nbrCutForOrder_idx;
		}
		return _mcs.get(idxOrder).get(cut);
	}

	/** informations in case of order compute */
    int[]  _limitRows; // maximum rows for order : order 1 => 1 event / order 2 => 2 events => _limiteRows[0]=1, _limitRows[1]=_limitRows[0]+2*2
    int[]  _limitCuts; // maximum cut count for order : ex. order 1 => 4 cuts / order 2 => 3 cuts => _limitCuts[0]=4,_limitCuts[1]=7
	int _nbrCuts; // total nbr cuts
	/**
	 * One entry per order, filled by prepare or prepareMELInfoOrder; null means not yet prepared.
	 */
	List<InfoOrder> _infoOrders;

	/**
	 * Total number of event rows, the sum over orders of order times count; requires a prior
	 * prepare.
	 */
	@Override
	public int getRowCount() {
		return _limitRows[_limitRows.length-1];
	}

	/**
	 * Rows from _limitRows[i] on belong to order i+1, each cut spanning i+1 consecutive rows. With
	 * limits [0,4,10], row 6 has offset 2 from 4, so it starts cut 1 of order 2, while row 5 is
	 * the second event of cut 0 and gives null. The row must be below getRowCount.
	 */
	@Override
	public Cut getRowCut(int row) {
		for(int i=_limitRows.length-1;i>=0;i--)
			if(_limitRows[i]<=row) { // we find order
				// the cut is in order "i"
				if((row-_limitRows[i])%(i+1)==0)
					return _mcs.get(i+1).get((row-_limitRows[i])/(i+1));
				return null; // row is not the first event of a cut => no cut
			}
		return null;
	}

	/**
	 * Same search, returning the global cut index: row 6 gives _limitCuts[1], which is 4, plus
	 * 2/2, hence 5.
	 */
	@Override
	public int getRowIndexCut(int row) {
		for(int i=_limitRows.length-1;i>=0;i--)
			if(_limitRows[i]<=row) { // we find order
				return _limitCuts[i] + (row-_limitRows[i])/(i+1); // index to cut = limit cuts
			}
		return -1;
	}

	/**
	 * Row 7 gives offset 3 from 4, hence cut 1 of order 2 and its event 3 % 2 = 1.
	 */
	@Override
	public Evt getRowEvent(int row) {
		for(int i=_limitRows.length-1;i>=0;i--)
			if(_limitRows[i]<=row) { // we find order
				Cut cut = _mcs.get(i+1).get((row-_limitRows[i])/(i+1));
				return cut.getEvent((row-_limitRows[i])%(i+1));
			}
		return null;
	}

	/**
	 * Drops orders above limitOrder from _mcs and _infoOrders; when _limitRows is longer than
	 * limitOrder+1 it is shortened to the remaining order count and _nbrCuts is recomputed from
	 * the kept lists.
	 */
	public void limitAt(int limitOrder) {
		// reduce the orders
		while(_mcs.size()>limitOrder+1) _mcs.remove(_mcs.size()-1);
		if(_infoOrders!=null) // define 
			while(_infoOrders.size()>limitOrder+1) _infoOrders.remove(_infoOrders.size()-1);
		if(_limitRows!=null&&_limitRows.length>limitOrder+1) {
			int size = _mcs.size();
			int[] newLimitRows = new int[size];
			System.arraycopy(_limitRows, 0, newLimitRows, 0, size);
			_limitRows = newLimitRows;
			_nbrCuts = 0;
			for(int i=0;i<size;i++) 	_nbrCuts+=_mcs.get(i).size();		
		}
	}

	/**
	 * Clears every leaf flag and resets cut flags, marking orders above a positive limitOrder as
	 * removed. With a selected node, flags it always true, flags each cut containing a flagged
	 * event, then marks removed each other cut within the limit that contains the rest of such a
	 * cut. With no node, the simplification is switched off and the order information rebuilt.
	 * Cancellation returns at once, leaving flags partly updated.
	 */
	public void configureForMELStep(BooleanNode node,EngineControl ctrl, int limitOrder) {
		// Remove all flags 	
		for(int i=getStore().getNbrLeaves()-1;i>=0;i--) getStore().getLeaf(i).setFlag('\0');
		
		for(int i=_mcs.size()-1;i>=0;i--) {
			List<BooleanCut> cuts = _mcs.get(i);
			// Example: with limitOrder 2, orders 3 and up get the removed flag; limitOrder 0 or
			// below keeps every order.
			char flag = limitOrder>0&&i>limitOrder?'\u2000':'\0';
			for(int j=cuts.size()-1;j>=0;j--) 
				cuts.get(j).setFlag(flag);
		}
		if(node!=null) {
			_bConfigMELSimplify=true;
	        // Selected => need to simplify cut if necessary
			node.setFlag('\u1000');
			int maxOrder =_mcs.size();
			// Collected in ascending order, which the break in the second pass relies on.
			List<BooleanCut> cutsWithEvt = new ArrayList<BooleanCut>();
			for(int i=0;i<maxOrder;i++) {
				List<BooleanCut> cuts = _mcs.get(i);
		        int nbrCuts = cuts.size();
	        	if(ctrl.isCanceled()) return ;
	        	char flag = limitOrder>0&&i>limitOrder?'\u2000':'\0';
	        	for(int j=0;j<nbrCuts;j++) {
					BooleanCut cut = cuts.get(j);
					cut.setFlag(flag);
					for(int k=cut.getOrder()-1;k>=0;k--) {
						if(((BooleanNode)cut.getEvent(k)).getFlag()=='\u1000') {
							cut.setFlag('\u1000');
							if(flag=='\0') cutsWithEvt.add(cut); // use only cuts before "limitOrder"
							break;
						}
					}
				}
			}
			
	        int nbrCutsWithEvt = cutsWithEvt.size();
	        
	        // The second pass only looks at orders up to limitOrder, whose cuts carry no removed
	        // flag from the first pass.
	        if(limitOrder>0&&limitOrder<maxOrder) maxOrder = limitOrder+1;
	        // Remove the cuts that include a simplified cut containing the selected event
			for(int i=0;i<maxOrder;i++) {
				List<BooleanCut> cuts = _mcs.get(i);
		        int nbrCuts = cuts.size();
		        for(int j=0;j<nbrCuts;j++) {
		        	BooleanCut cut = cuts.get(j);
		        	if(cut.getFlag()=='\u1000') continue;
		        	if(ctrl.isCanceled()) return ;
		        	for(int k=0;k<nbrCutsWithEvt;k++) {
		        		BooleanCut cutWith = cutsWithEvt.get(k);
		        		if(cutWith.getOrder()>cut.getOrder()) break; // cuts are sorted by order => no more candidate
		        		// Example: with X selected, {A,X} is flagged, so {A,B} contains A and is
		        		// marked removed, since A alone now suffices.
		        		if(isIncludeCut(cut, cutWith)) {
		        			cut.setFlag('\u2000');
		        			break;
		        		}
		        	}
		        }
			}
		} else {
			// cancel the optimization
			_bConfigMELSimplify=false;
			_infoOrders=null;
			// Clearing _infoOrders first is what makes prepare rebuild instead of returning at
			// once.
			prepare();
		}
	}

	/**
	 * Tests whether cut1 contains all the events of cut2 that are not always true
	 * (cut2 is expected to hold one always true event).
	 */
	private boolean isIncludeCut(BooleanCut cut1, BooleanCut cut2) {
		// Events match by reference; each matching event of cut1 lowers the number of cut2 events
		// still needed, starting from order2 minus one. Example: cut2 {A,X} with X flagged needs
		// one match, so cut1 {A,B} returns true on A. A cut2 of order 1 starts at zero, the first
		// decrement goes negative, and the result is false.
		int nbrFind = cut2.getOrder()-1;
		int order1 = cut1.getOrder();
		int order2 = cut2.getOrder();
		for(int i1=0;i1<order1;i1++) {
			Evt evt1 = cut1.getEvent(i1);
			for(int i2=0;i2<order2;i2++) {
				Evt evt2 = cut2.getEvent(i2);
				if(((BooleanNode)evt2).getFlag()=='\u1000') continue; // devient inutile car toujours vrai
				if(evt1==evt2) {
					// remove one 
					if(--nbrFind==0) return true;
					break;
				}
			}
		}
		return false;
	}

	/**
	 * Calcul les informations des cut en ordre voir aussi prepare => la différence est 
	 * que le prepare traite des cuts en ordre
	 * info order met à jour les cuts en ordre + le premier en ordre + 1
	 */
	public void prepareMELInfoOrder(int limitedOrder) {
		// Entry i counts order-i cuts that are neither removed nor always true, plus order-(i+1)
		// cuts flagged always true, since dropping their forced event leaves i events;
		// probabilities sum likewise and turn NaN on a negative or NaN value.
		int size = _mcs.size();
		// remove end of vector empty
		while(size>0&&_mcs.get(size-1).size()<=0) {
			size--;
			_mcs.remove(size);
		}
		// Without a limit the highest order present gets no entry. Example: with orders 0 to 2 and
		// no limit, entries 0 and 1 are built and entry 1 does not pull in order 2; with
		// limitedOrder 1 there are also two entries, but entry 1 does include flagged order-2
		// cuts.
		int limited = Math.max(size-1, 0);
		if(limitedOrder>0) limited = limitedOrder+1;
		
		_infoOrders = new ArrayList<InfoOrder>(limited);
		if(limited==0) 
			{
			_nbrCuts=0;
			_limitRows = new int[1]; _limitRows[0]=0;
			_limitCuts = new int[1]; _limitCuts[0]=0;
			return;
			}
		_nbrCuts=0;
		_limitRows = new int[limited]; 
		_limitCuts = new int[limited];
		for(int i=0;i<limited;i++) {
			int nbr =0;
	        double proba = 0.d;
			if(i<size) {
				List<BooleanCut> cuts = _mcs.get(i);
				int nbrCut = cuts.size();
				for(int j=0; j<nbrCut;j++) { // on order i
					BooleanCut cut = cuts.get(j);
					if(cut.getFlag()=='\u2000') continue;
					if(cut.getFlag()=='\u1000') continue;
					if(!Double.isNaN(proba)) { 
						double probaCut = cut.getProbability();
						if(probaCut<0||Double.isNaN(probaCut)) {proba = Double.NaN;}
						else proba += probaCut;
					}
					nbr++;
				}
				// next level
				if((i+1<limited||limitedOrder>0)&&i+1<size) {
					cuts = _mcs.get(i+1);
					nbrCut = cuts.size();
					for(int j=0; j<nbrCut;j++) {
						BooleanCut cut = cuts.get(j);
						if(cut.getFlag()=='\u1000') {
							if(!Double.isNaN(proba)) { 
								double probaCut = cut.getProbability();
								if(probaCut<0||Double.isNaN(probaCut)) {proba = Double.NaN;}
								else proba += probaCut;
							}
							nbr++;
						}
					}
				}
			}
			_infoOrders.add(new InfoOrder(i,nbr,proba));
			if(i==0&&nbr>0) return; // always true => stop remember first order 
		}
	}

	/**
	 * For each non-removed cut, drops always-true events; when every remaining event has an
	 * inspection period, emits one cut per event with that event replaced by a BooleanEvtEvident
	 * built from it, otherwise copies the reduced cut. Example: hidden A and B in {A,B} give
	 * {A',B} and {A,B'}. The new structure is returned only if at least one cut was expanded;
	 * otherwise this object is returned unchanged.
	 */
	public BooleanMCS postTreatmentHide(double missiontime) {
		BooleanMCS result = new BooleanMCS(getStore());
		// One evident object per leaf index, so repeated events share one object and one
		// probability evaluated at missiontime.
		Map<Integer,BooleanEvtEvident> mapEvident = new HashMap<Integer,BooleanEvtEvident>();
		boolean atLeastOneNewCuts = false; // failling event is remplace by repairing events => new cut 
		BooleanMCSOrderCutIterator cutIter = cutIterate();
		while(cutIter.hasNext()) {
			BooleanCut cut = cutIter.next();
			if(cut.getFlag()=='\u2000') continue; // check removed cut => in case of configuration for MEL step
			
			int nbrHide=0;
			int nbrEvt=0;
			int cutOrder = cut.getOrder();
			for(int i=0;i<cutOrder;i++) {
				BooleanEvt evt = cut.getEvent(i);
				if(evt.getFlag()=='\u1000') continue; // always true is ignore in _probability
				nbrEvt++;
				// Only whether the period is NaN matters here.
				double T = evt.getPeriodInspection(1);
				if(!Double.isNaN(T)) {
					// There hidden failures and fully redendant
					nbrHide++;
				}
			}
			// A cut with no remaining event also satisfies this; it produces no new cut yet still
			// counts as expanded.
			if(nbrHide==nbrEvt){ // if is fully redondant
				for(int i=0;i<cutOrder;i++) {
					BooleanEvt testEvt = cut.getEvent(i);
					if(testEvt.getFlag()=='\u1000') continue; // always true is ignore in _probability
					
					// Remplace the failling event by repairing event
					BooleanEvtEvident evtEvident = mapEvident.get(testEvt.getIndex());
					if(evtEvident==null) {
						evtEvident = new BooleanEvtEvident(testEvt);
						evtEvident.setProbability(evtEvident.getLaw().getValue(missiontime));
						mapEvident.put(testEvt.getIndex(), evtEvident);
					}
					// Construct the new cut 
					List<BooleanEvt> postCut = new ArrayList<BooleanEvt>();
					for(int j=0;j<cutOrder;j++) {
						BooleanEvt evt = cut.getEvent(j);
						if(evt.getFlag()=='\u1000') continue; // always true is ignore in _probability
						if(i==j) postCut.add(evtEvident);
						else postCut.add(evt);
					}
					result.addCut(new BooleanCut(postCut,false));
				}
				atLeastOneNewCuts = true;
			} else {
				// Construct the new cut 
				List<BooleanEvt> postCut = new ArrayList<BooleanEvt>();
				for(int j=0;j<cutOrder;j++) {
					BooleanEvt evt = cut.getEvent(j);
					if(evt.getFlag()=='\u1000') continue; // always true is ignore in _probability
					postCut.add(evt);
				}
				result.addCut(new BooleanCut(postCut,false));
			}
		}
		if(atLeastOneNewCuts) return result;
		return this;
	}

	/**
	 * For each non-removed cut, replaces the event whose at-risk probability at specificTime most
	 * exceeds its current probability with a BooleanEvtAtRisk, leaving hidden-failure events as
	 * they are. Returns null as soon as a cut holds only hidden failures, so no partial result is
	 * returned.
	 */
	public BooleanMCS postTreatmentRisk(double specificTime) {
		BooleanMCS result = new BooleanMCS(getStore());
		Map<Integer,BooleanEvtAtRisk> mapAtRisk = new HashMap<Integer,BooleanEvtAtRisk>();
		BooleanMCSOrderCutIterator cutIter = cutIterate();
		while(cutIter.hasNext()) {
			BooleanCut cut = cutIter.next();
			if(cut.getFlag()=='\u2000') continue; // check removed cut => in case of configuration for MEL step
			
			int nbrHide=0;
			int nbrEvt=0;
			int cutOrder = cut.getOrder();

			List<BooleanEvt> postCut = new ArrayList<BooleanEvt>();
			int idxSelectAtRisk=-1;
			double maxScale = 0.d;
			for(int i=0;i<cutOrder;i++) {
				BooleanEvt evt = cut.getEvent(i);
				if(evt.getFlag()=='\u1000') continue; // always true is ignore in _probability
				nbrEvt++;
				double T = evt.getPeriodInspection(1);
				if(Double.isNaN(T)) {
					BooleanEvtAtRisk evtAtRisk = mapAtRisk.get(evt.getIndex());
					if(evtAtRisk == null) {
						evtAtRisk = new BooleanEvtAtRisk(evt);
						evtAtRisk.setProbability(evtAtRisk.getLaw().getValue(specificTime));
						mapAtRisk.put(evt.getIndex(), evtAtRisk);
					}
					// Example: current 0.01 and at-risk 0.05 give scale 5. Ties keep the first
					// event; a zero current probability gives an infinite or NaN scale, and NaN is
					// never selected. If no scale exceeds 0 the cut is copied without
					// substitution.
					double scale = evtAtRisk.getProbability()/evt.getProbability();
					if(scale>maxScale) {
						maxScale = scale;
						idxSelectAtRisk = i;
					}
				} else {
					nbrHide++;
				}
			}
			// Also true for a cut whose events are all flagged always true.
			if(nbrHide==nbrEvt){ // if is fully redondant => it's not a cut
				return null; // return right now the cuts are not good for Risk compute
			}
			// create the cuts with one Event AtRisk
			for(int i=0;i<cutOrder;i++) {
				BooleanEvt evt = cut.getEvent(i);
				if(evt.getFlag()=='\u1000') continue; // always true is ignore in _probability
				if(idxSelectAtRisk == i) {
					BooleanEvtAtRisk evtAtRisk =	mapAtRisk.get(evt.getIndex());
					if(evtAtRisk==null) return null; // should not arrived
					postCut.add(evtAtRisk);
				} else 
					postCut.add(evt);
			}
			result.addCut(new BooleanCut(postCut,false));
		}
		return result;
	}
}
