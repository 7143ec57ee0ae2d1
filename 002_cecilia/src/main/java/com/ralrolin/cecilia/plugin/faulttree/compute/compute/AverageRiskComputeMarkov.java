package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Compute the average risk a three component.
 * This is a Class with only static method.
 *
 */
public class AverageRiskComputeMarkov {
	
	private static Logger _LOG = Logger.getLogger(AverageRiskComputeMarkov.class.getPackage().getName());

	/**
	 * Eight states cover every up/down combination of three components, indexed as in
	 * _trFrom/_trTo; state 0 has all components up and state 7 all down.
	 */
	static final int NBR_STATE = 8;	// Number of state
	static final int NBR_TRANS = 12;	// Number of transition
	
	/**
	 * Transition i moves probability from _trFrom[i] to _trTo[i]; both tables must stay aligned
	 * index by index with _trRate.
	 */
	int[] _trFrom = new int[]	{0,0,0,1,1,2,2,3,3,4,5,6};	// Table of state from of  every transition
	
	
	int[] _trTo = new int[]		{1,2,3,4,5,4,6,5,6,7,7,7};	// Table of state to of every transition
	
	double[] _trRate;		// Transition rate
	double[] _trProb = new double[NBR_TRANS];		// Transition probability
	
	
	/**
	 * Entry n is the state where the first n components are all down: 0, 1, 4 and 7 for zero to
	 * three components.
	 */
	static int[] _stComp = new int[]	{0,1,4,7};	// State tab for any number of compoenent
	
	/**
	 * Index 0 holds Tm and indexes 1 to 3 hold the periods of the components; computeMean treats a
	 * period end as resetting the matching states.
	 */
	double[] _T;	// Validity period of every componement
	
	/**
	 * _nextT[i] is always _idxT[i] times _T[i], so event times are multiples of the period and do
	 * not build up rounding from repeated additions.
	 */
	double[] _nextT;	// Next event
	long[] _idxT;	// Next index of event
	
	double[]	_p = new double[NBR_STATE];	// Current probability
	double[]	_st = new double[NBR_STATE];	// Current sojourn time


	double _maxRate;


	/** 
	 * Test if the source and destination vector are convergence for this ratio
	 * @param P0 The source vector
	 * @param P1 the destination vector
	 * @param ratio the ratio for convergence
	 */
	private boolean checkConvergence(double[] P0, double[] P1, double ratio) {
		boolean convergence = true;
		// Stops at the first index that fails the test, so one index out of tolerance is enough to
		// report no convergence.
		for (int i=0;i<P0.length && convergence;i++) {
			
			double p0 = P0[i];
			double p1 = P1[i];
			// When one side is zero the other value is compared against the ratio directly, since
			// a relative difference would divide by zero.
			if (p0 == 0.) {
				if (p1 != 0.) {
					convergence = p1<ratio;
				}
			} else {
				if (p1 == 0.) {
					convergence = p0<ratio;
				} else { 
					if (p0<p1) {
						convergence = ((p1 - p0)/p1)<ratio;
					} else {
						// This divides by p1, the smaller value, so the test here is a bit
						// stricter than in the branch above.
						convergence = ((p0 - p1)/p1)<ratio;
					}
				}
			}
		}
		return convergence;
	}

	private static final double EPSILON_RELATIF = 1e-13;
	
	/**
	 * Test if two double are very closed (for numerical approximation of double in java (free pascal,...))
	 * The precision is a constant
	 */
	private boolean DoubleEquals(double x, double y)
	{
		// If x or y is zero while the other is not, a is zero or diff/a is infinite, so the result
		// is false.
		double a,diff;
		if (x<y) {
			a=Math.abs(x);
			diff=Math.abs(x-y);
		} else {
			if (x>y) {
				a=Math.abs(y);
				diff=Math.abs(y-x);
			} else
				return true;
		}
		if (diff / a < EPSILON_RELATIF)
			return true;
		return false;
	}

	double[] _PRB0 = new double[8];
	double[] _PRB1 = new double[8];

	double[] _MST0 = new double[8];
	double[] _MST1 = new double[8];

	double[] _CVG0 = new double[8];
	double[] _CVG1 = new double[8];
	
	/**
	 * Compute the Markov graph during a time.
	 * @param time The time for the compute. The probability and sojourn time will be update.
	 */
	private void computeMarkov(double time, double dtRatio, double epsilon) {
		// Compute the probability for every transition
		double dt = dtRatio/_maxRate;	// initial time sample
		
		// Cuts time into n equal steps of at most dtRatio/_maxRate; for time 2.5 and a maximum
		// step of 1, n is 3 and dt is 2.5/3.
		if (dt > time) {
			dt = time;
		} else {
			double n = Math.ceil(time / dt);
			dt = time/n;
		}
		
		int i;
		for (i=0;i<NBR_TRANS;i++) {
			_trProb[i] = _trRate[i] * dt;
		}
		
		System.arraycopy(_p, 0, _PRB0, 0, 8);
		System.arraycopy(_p, 0, _CVG0, 0, 8);
		System.arraycopy(_p, 0, _MST0, 0, 8);
		Arrays.fill(_CVG1, 0.);
		
		boolean stop1 = false;
		double t = 0.;
		while (!stop1) {
			if (t >= time) {
				stop1 = true;
				break;
			}
			
			// Final step is shortened so t lands exactly on time and the transition probabilities
			// are recomputed for the shorter step.
			if (t + dt > time) {
				dt = time - t;
				
				t = time;
				for (i=0;i<NBR_TRANS;i++) {
					_trProb[i] = _trRate[i] * dt;
				}
			} else {
				t += dt;
			}
					
			
			boolean stop2 = false;
			int cpt = 1;
			// Sums a series term by term: dividing by cpt at step k gives the k-th term of the
			// exponential of the rate matrix times dt.
			while (!stop2) {
				// Compute next stat of converge
				Arrays.fill(_CVG1, 0.);
				
				for (i=0;i<NBR_TRANS;i++) {
					if (_CVG0[_trFrom[i]] != 0.) {
						double pr = _trProb[i] * _CVG0[_trFrom[i]];
						
						// Treats nearly equal values as a full cancellation so that rounding does
						// not leave a tiny negative residue in _CVG1.
						if (DoubleEquals(_CVG1[_trFrom[i]], pr)) {
							_CVG1[_trFrom[i]] = 0.;
						} else {
							_CVG1[_trFrom[i]] -= pr;
						}
						_CVG1[_trTo[i]] += pr;
					}
				}
				
				// Compute next state along time and sojourn time
				for (int idx=0;idx<8;idx++) {
					_CVG1[idx] /= cpt;
					_PRB1[idx] = _PRB0[idx] + _CVG1[idx];
					// The extra 1/(cpt+1) factor adds the same series integrated over the step,
					// which gives the mean probability used for the sojourn time.
					_MST1[idx] = _MST0[idx] + _CVG1[idx] / (cpt+1);
				}
				

				// Check converge
				stop2 = checkConvergence(_PRB0, _PRB1, epsilon);

				if (!stop2) {
					System.arraycopy(_PRB1, 0, _PRB0, 0, 8);
					System.arraycopy(_MST1, 0, _MST0, 0, 8);
					System.arraycopy(_CVG1, 0, _CVG0, 0, 8);
				}
				
				cpt++;
			}
			
			for (i=0;i<8;i++) {
				_st[i] += dt * _MST1[i];
			}

			// The outer loop also ends when one step no longer changes the probabilities, so later
			// steps are skipped once a steady state is reached.
			stop1 = checkConvergence(_p, _PRB1, epsilon);
			
			System.arraycopy(_PRB1, 0, _p, 0, 8);
			System.arraycopy(_PRB1, 0, _PRB0, 0, 8);
			System.arraycopy(_PRB1, 0, _MST0, 0, 8);
			System.arraycopy(_PRB1, 0, _CVG0, 0, 8);
				
		}
		
		// Time left after an early stop is added to the sojourn time at the steady-state
		// probabilities; when time is 0, nothing is added.
		if (stop1 && (t!=time || time == 0.)) {
			// Compute last period
			for (i=0;i<8;i++) {
				_st[i] += (time-t) * _p[i];
			}
		}
	}

	/**
	 * Tm is used as the first period in _T, and the rates follow the transition table, where each
	 * rate belongs to the component that fails on that transition.
	 */
	private AverageRiskComputeMarkov(double Tm, double l1, double T1, double l2, double T2, double l3, double T3) {
		_trRate = new double[]	{l1, l2, l3	, l2, l3	, l1, l3	, l1, l2	, l3, l2	, l1};
		_T = new double[]{Tm, T1, T2, T3};
		_nextT = new double[]{0., 0., 0., 0.};
		_idxT = new long[]{0, 0, 0, 0};
		
		// The step size is based on the total rate, so a zero total makes dt infinite and the
		// whole interval is taken in one step.
		_maxRate = l1 + l2 + l3;
		
		Arrays.fill(_p, 0.);
		_p[0] = 1.0;
		
		Arrays.fill(_st, 0.);
	}
	
	
	private double nextTime(double curTime) {
		double time = Double.MAX_VALUE;
		
		for (int i=0;i<_T.length;i++) {

			// When a period has just ended, its next end is moved forward; only then can the
			// smallest pending end be greater than curTime.
			if (DoubleEquals(curTime, _nextT[i])) {
				_idxT[i]++;
				_nextT[i] = _idxT[i]*_T[i];
			}
			if (_nextT[i] < time) {
				time = _nextT[i];
			}
		}
		
		if (time == Double.MAX_VALUE) {
			_LOG.severe("Markov isn't able to compute nextTime for time "+curTime);
		}
		
		return time;
	}
	
	private void printResult(double time, int nbrComp) {
		System.out.print(time);
		
		for (int idx=0;idx<8 && idx<=_stComp[nbrComp];idx++) {
			if (idx == _stComp[nbrComp]) {
				if (nbrComp == 2 && idx == 3) {
					continue;
				}
				System.out.print(";");
				System.out.print(_p[idx]);
				System.out.print(";");
				System.out.print(_st[idx]);
			}
		}
		System.out.println();
	}

	double computeMaxTime(int nbrComp) {
		// The simulation runs to the least common multiple of the periods, capped at MAX_COEF_TIME
		// times the longest period. For 1000 and 3000 the multiple is 3000.
		double maxTime = MAX_COEF_TIME*_T[nbrComp];
		
		// compute ppcm of the components
		double result = _T[nbrComp];
		
		
		for (int i=nbrComp-1;i>=0;i--) {
			result = ppcm(_T[i], result);
			if (result > maxTime) {
				return maxTime;
			}
		}
		return result;
		
	}
	
	/**
	 * Probability of the all-failed state sampled just before each Tm reset, averaged by the TM
	 * variants when standard is false.
	 */
	double _sumAtTM = 0.;
	int _nbrValueAtTM = 0;
	
	private double computeMean(int nbrComp) {
		
		double curTime = 0.;
		double maxTime = computeMaxTime(nbrComp);
		
		while (curTime<maxTime) {
			double nextTime = nextTime(curTime);
			
			computeMarkov(nextTime-curTime, 1.0, 1e-12);

			// Add the state on TM
			int nbrEoT = 0;
			// Comparison uses the same tolerance as nextTime, since several periods can end at
			// the same instant up to rounding.
			if (DoubleEquals(nextTime, _nextT[0])) {
				_sumAtTM += _p[_stComp[nbrComp]];
				_nbrValueAtTM++;
				nbrEoT++;
				
    			_p[0] = _p[0] + _p[_stComp[nbrComp]];
    			_p[_stComp[nbrComp]] = 0.;
			}
			
			if (DoubleEquals(nextTime, _nextT[1])) {
				nbrEoT++;

    			_p[0] = _p[0] + _p[1];
    			_p[1] = 0.;
    			
    			_p[2] = _p[2] + _p[4];
    			_p[4] = 0.;
    			
    			_p[3] = _p[3] + _p[5];
    			_p[5] = 0.;
    			_p[6] = _p[6] + _p[7];
    			_p[7] = 0.;
			}
			
			if (DoubleEquals(nextTime, _nextT[2])) {
				nbrEoT++;
				
    			_p[0] = _p[0] + _p[2];
    			_p[2] = 0.;
    			
    			_p[1] = _p[1] + _p[4];
    			_p[4] = 0.;
    			
    			_p[3] = _p[3] + _p[6];
    			_p[6] = 0.;
    			
    			_p[5] = _p[5] + _p[7];
    			_p[7] = 0.;
			}

			if (DoubleEquals(nextTime, _nextT[3])) {
				nbrEoT++;
				
    			_p[0] = _p[0] + _p[3];
    			_p[3] = 0.;
    			
    			_p[1] = _p[1] + _p[5];
    			_p[5] = 0.;
    			
    			_p[2] = _p[2] + _p[6];
    			_p[6] = 0.;
    			
    			_p[4] = _p[4] + _p[7];
    			_p[7] = 0.;
			}
			
			curTime = nextTime;
			
			// Stops once all four periods end together, which closes a full common cycle.
			if (nbrEoT == 4) {
				break;
			}
		}
		
		return curTime;
	}
	
    
	public static double computeOneFailures(double l1, double T1) {
		AverageRiskComputeMarkov markov = new AverageRiskComputeMarkov(T1, l1, T1, 0., T1, 0., T1);
		
		double time = markov.computeMean(1);

		// Average risk is the sojourn time in the all-failed state divided by the simulated time.
		return markov._st[_stComp[1]]/time;
	}
	
	public static double computeTwoFailures(double l1, double T1, double l2, double T2) {
		assert (T1 <= T2);
		
		AverageRiskComputeMarkov markov = new AverageRiskComputeMarkov(T2, l1, T1, l2, T2, 0., T2);
		
		double time = markov.computeMean(2);

		return markov._st[_stComp[2]]/time;
	}

	public static double computeTwoFailuresTM(double tm, double l1, double T1, double l2, double T2, boolean standard) {
		assert (tm <= T1);		
		assert (T1 <= T2);		
		
		AverageRiskComputeMarkov markov = new AverageRiskComputeMarkov(tm, l1, T1, l2, T2, 0., T2);
		
		double time = markov.computeMean(2);
		
		if (standard) {
			return markov._st[_stComp[2]]/time;
		}

		return markov._sumAtTM / markov._nbrValueAtTM;
	}

	public static double computeThreeFailures(double l1, double T1, double l2, double T2, double l3, double T3) {
		assert (T1 <= T2);
		assert (T2 <= T3);
		
		AverageRiskComputeMarkov markov = new AverageRiskComputeMarkov(T3, l1, T1, l2, T2, l3, T3);
		
		double time = markov.computeMean(3);

		return markov._st[_stComp[3]]/time;
	}
	
	public static double computeThreeFailuresTM(double tm, double l1, double T1, double l2, double T2, double l3, double T3, boolean standard) {
		assert (tm <= T1);		
		assert (T1 <= T2);		
		assert (T2 <= T3);
		
		AverageRiskComputeMarkov markov = new AverageRiskComputeMarkov(tm, l1, T1, l2, T2, l3, T3);
		
		double time = markov.computeMean(3);
	
		if (standard) {
			return markov._st[_stComp[3]]/time;
		}
		
		return markov._sumAtTM / markov._nbrValueAtTM;
	}
	  
    /**
     * Compute the least common multiple of a and b.
     */
    static double ppcm(double a, double b) {
    	return a*b/pgcd(a, b);
    }

	/**
	 * Compute the greatest common divisor of a and b (Euclid's algorithm on doubles).
	 */
	static double pgcd(double a, double b) {
		// Euclid's algorithm on doubles only ends if a % b reaches exactly 0, which depends on how
		// the periods are represented in binary.
		if (a<b) return pgcd(b,a);
		
		if (b==0.) return a;
		
		return pgcd(b, a % b);
	}

    private static final double MAX_COEF_TIME = 1000.;

	private static final boolean _TRACE = false;

    public static void main(String[] args) {
    	System.out.println("ppcm(2.33, 8000.0) = "+ppcm(2.33, 8000.));
    	System.out.println("ppcm(2.1, 8000.0) = "+ppcm(2.1, 8000.));
    	System.out.println("ppcm(2.0, 8000.0) = "+ppcm(2., 8000.));
    	
    	System.out.println("ppcm(2.5, 8000.0) = "+ppcm(2.5, 8000.));
    	
    	System.out.println("ppcm(1000.0, 3000.0) = "+ppcm(1000., 3000.));
    	System.out.println("ppcm(1532.0, 3000.0) = "+ppcm(1532., 3000.));
    	System.out.println("ppcm(2700.0, 3000.0) = "+ppcm(2700., 3000.));
    	
    	// Exits after printing the ppcm checks, so the code below never runs.
    	System.exit(1);
    	
       	try {
        	System.setOut(new PrintStream("Markov.log"));
    		
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	}
		
		AverageRiskComputeMarkov markov = new AverageRiskComputeMarkov(10., .00001, 2.0001, .0000003, 10., 0., 10.);
		double time = markov.computeMean(2);
		System.err.println(markov._st[_stComp[2]]/time);
    }
}
