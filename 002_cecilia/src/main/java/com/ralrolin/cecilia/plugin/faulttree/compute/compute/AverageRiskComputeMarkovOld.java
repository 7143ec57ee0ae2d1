package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * Compute the average risk a three component.
 * This is a Class with only static method.
 *
 */
public class AverageRiskComputeMarkovOld {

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
	 * Entry n is the all-down state for the first n components: 0, 1, 4 and 7.
	 */
	static int[] _stComp = new int[]	{0,1,4,7};	// State tab for any number of compoenent
	
	double[] _T;	// Validity period of every componement
	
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
		for (int i=0;i<P0.length && convergence;i++) {
			
			double p0 = P0[i];
			double p1 = P1[i];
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

	private boolean isPeriodEnd(double time, double period) {
		double r = time % period;
		return r < EPSILON_RELATIF * time || period - r < EPSILON_RELATIF * time;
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
		
		// Splits time into equal steps of at most dtRatio/_maxRate so the series expansion stays
		// accurate within each step.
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
			// Series expansion of the exponential over one step: each term is the previous one
			// times the transition probabilities, divided by cpt.
			while (!stop2) {
				// Compute next stat of converge
				Arrays.fill(_CVG1, 0.);
				
				for (i=0;i<NBR_TRANS;i++) {
					if (_CVG0[_trFrom[i]] != 0.) {
						double pr = _trProb[i] * _CVG0[_trFrom[i]];
						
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
					// The 1/(cpt+1) factor integrates the series over the step, giving the mean
					// probability used for the sojourn time.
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

			stop1 = checkConvergence(_p, _PRB1, epsilon);
			
			System.arraycopy(_PRB1, 0, _p, 0, 8);
			System.arraycopy(_PRB1, 0, _PRB0, 0, 8);
			System.arraycopy(_PRB1, 0, _MST0, 0, 8);
			System.arraycopy(_PRB1, 0, _CVG0, 0, 8);
				
		}
		
		// Remaining time after an early steady-state stop is added to the sojourn time at the
		// final probabilities.
		if (stop1 && (t!=time || time == 0.)) {
			// Compute last period
			for (i=0;i<8;i++) {
				_st[i] += (time-t) * _p[i];
			}
		}
	}

	private AverageRiskComputeMarkovOld(double Tm, double l1, double T1, double l2, double T2, double l3, double T3) {
		_trRate = new double[]	{l1, l2, l3	, l2, l3	, l1, l3	, l1, l2	, l3, l2	, l1};
		_T = new double[]{Tm, T1, T2, T3};
		_maxRate = l1 + l2 + l3;
		
		Arrays.fill(_p, 0.);
		_p[0] = 1.0;
		
		Arrays.fill(_st, 0.);
	}
	
	
	private double nextTime(double curTime) {
		double time = Double.MAX_VALUE;
		
		for (int i=0;i<_T.length;i++) {
			// Every period proposes its next end after curTime; the earliest one is returned.
				// Next multiple of the period after curTime; for curTime 20 and period 10 it gives
				// 30.
				double tmpTime = (((long) (curTime / _T[i])) + 1 ) * _T[i];
				// An end that equals curTime up to rounding has already been applied.
				if (DoubleEquals(tmpTime, curTime)) tmpTime += _T[i];
				if (tmpTime < time) {
					time = tmpTime;					
				}
		}
		return time;
	}
	
	private void printResult(double time, int nbrComp) {
		System.out.print(time);
		
		for (int idx=0;idx<8 && idx<=_stComp[nbrComp];idx++) {
			if (nbrComp == 2 && idx == 3) {
				continue;
			}
			System.out.print(";");
			System.out.print(_p[idx]);
			System.out.print(";");
			System.out.print(_st[idx]);
		}
		System.out.println();
	}

	double _sumAtTM = 0.;
	int _nbrValueAtTM = 0;
	
	private double computeMean(int nbrComp) {
		double curTime = 0.;
		// The run is capped at MAX_COEF_TIME times the fourth period, whatever the number of
		// components.
		double maxTime = MAX_COEF_TIME*_T[3];
		
		while (curTime<maxTime) {
			double nextTime = nextTime(curTime);
			
			computeMarkov(nextTime-curTime, 1.0, 1e-12);
			
			// Add the state on TM
			int nbrEoT = 0;
			// A period end is detected through the remainder of nextTime, with a tolerance, so
			// several resets can happen at the same instant.
			if (isPeriodEnd(nextTime, _T[0])) {
				_sumAtTM += _p[_stComp[nbrComp]];
				_nbrValueAtTM++;
				nbrEoT++;
				
    			_p[0] = _p[0] + _p[_stComp[nbrComp]];
    			_p[_stComp[nbrComp]] = 0.;
			}
			
			if (isPeriodEnd(nextTime, _T[1])) {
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
			
			if (isPeriodEnd(nextTime, _T[2])) {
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

			if (isPeriodEnd(nextTime, _T[3])) {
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
			
			// Ends when all four periods end together.
			if (nbrEoT == 4) {
				break;
			}
		}
		
		return curTime;
	}
	
    
	public static double computeOneFailures(double l1, double T1) {
		AverageRiskComputeMarkovOld markov = new AverageRiskComputeMarkovOld(T1, l1, T1, 0., T1, 0., T1);
		
		double time = markov.computeMean(1);

		return markov._st[_stComp[1]]/time;
	}
	
	public static double computeTwoFailures(double l1, double T1, double l2, double T2) {
		assert (T1 <= T2);
		
		AverageRiskComputeMarkovOld markov = new AverageRiskComputeMarkovOld(T2, l1, T1, l2, T2, 0., T2);
		
		double time = markov.computeMean(2);

		return markov._st[_stComp[2]]/time;
	}

	public static double computeTwoFailuresTM(double tm, double l1, double T1, double l2, double T2, boolean standard) {
		assert (tm <= T1);		
		assert (T1 <= T2);		
		
		AverageRiskComputeMarkovOld markov = new AverageRiskComputeMarkovOld(tm, l1, T1, l2, T2, 0., T2);
		
		double time = markov.computeMean(2);
		
		if (standard) {
			return markov._st[_stComp[2]]/time;
		}

		// Mean all-failed probability just before the Tm resets; this is NaN if no Tm end was
		// reached.
		return markov._sumAtTM / markov._nbrValueAtTM;
	}

	public static double computeThreeFailures(double l1, double T1, double l2, double T2, double l3, double T3) {
		assert (T1 <= T2);
		assert (T2 <= T3);
		
		AverageRiskComputeMarkovOld markov = new AverageRiskComputeMarkovOld(T3, l1, T1, l2, T2, l3, T3);
		
		double time = markov.computeMean(3);

		return markov._st[_stComp[3]]/time;
	}
	
	public static double computeThreeFailuresTM(double tm, double l1, double T1, double l2, double T2, double l3, double T3, boolean standard) {
		assert (tm <= T1);		
		assert (T1 <= T2);		
		assert (T2 <= T3);
		
		AverageRiskComputeMarkovOld markov = new AverageRiskComputeMarkovOld(tm, l1, T1, l2, T2, l3, T3);
		
		double time = markov.computeMean(3);
	
		if (standard) {
			return markov._st[_stComp[3]]/time;
		}
		
		return markov._sumAtTM / markov._nbrValueAtTM;
	}
	  
    private static final double MAX_COEF_TIME = 1000.;

	private static final boolean _TRACE = false;

    public static void main(String[] args) {
    	
       	try {
        	System.setOut(new PrintStream("Markov.log"));
    		
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	}
    	
		AverageRiskComputeMarkovOld markov = new AverageRiskComputeMarkovOld(10., .0001, 10., .0001, 10., 0., 10.);
		double time = markov.computeMean(2);
		System.out.println(time);
    }
}
