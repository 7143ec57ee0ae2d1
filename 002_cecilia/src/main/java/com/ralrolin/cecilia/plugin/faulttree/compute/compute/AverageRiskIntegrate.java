/*
 * Computes the average, over a horizon, of the probability that every given failure is present at
 * once, by trapezoidal numerical integration. Each failure's probability at time t is 1 -
 * exp(-l*(t mod T)), which grows from zero and drops back to zero whenever t reaches a multiple of
 * its own period T. The horizon is the period of the last failure passed (T1, T2 or T3). The step
 * size always comes from T1. The area under the curve is divided by the horizon to give the mean.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

/**
 * Implementation of Average Risk using integration.
 */
class AverageRiskIntegrate extends AverageRiskCompute {

	@Override public double computeOneFailures(double	l1 , double T1) {
    	double MaxT = T1;
    	// The step is T1/1000, capped at 1.0. For example, T1=500 gives a step of 0.5, while
    	// T1=2000 gives a step of 1.0.
    	double Inc = Math.min(1.0, T1 /1000.0);
    	double OldT = 0.0;
    	double OldVal = 0.0;
    	double CurVal;
    	double CurT = 0.0;
    	double Sum = 0.0;
    	while (CurT < MaxT) {
    		CurT += Inc;
    		// Clipping the last step makes the integration end exactly at MaxT, so the final
    		// trapezoid never overshoots the horizon.
    		if (CurT > MaxT)
    			CurT = MaxT;
    		// ((CurT/T1) - (long)(CurT/T1))*T1 is CurT mod T1 for positive values. For example,
    		// CurT=750 and T1=500 give 250.
    		double Proba1 = 1.0 - Math.exp(-l1*((CurT/T1) - (long)(CurT/T1))*T1);
    		CurVal = Proba1;
    		// The trapezoid rule averages the previous and current values. OldVal starts at 0.0,
    		// which matches the probability at t=0.
    		Sum += (CurT - OldT)*(OldVal+CurVal)/2.0;
    		OldT = CurT;
    		OldVal = CurVal;
    	}
    	return Sum / MaxT;
	}

	@Override public double computeTwoFailures(double	l1 , double T1, double l2 , double T2) {
    	double MaxT = T2;
    	double Inc = Math.min(1.0, T1 /1000.0);
    	double OldT = 0.0;
    	double OldVal = 0.0;
    	double CurVal;
    	double CurT = 0.0;
    	double Sum = 0.0;
    	while (CurT < MaxT) {
    		CurT += Inc;
    		if (CurT > MaxT)
    			CurT = MaxT;
    		double Proba1 = 1.0 - Math.exp(-l1*((CurT/T1) - (long)(CurT/T1))*T1);
    		double Proba2 = 1.0 - Math.exp(-l2*((CurT/T2) - (long)(CurT/T2))*T2);
    		// The combined value is the product of the per-failure probabilities at the same
    		// instant.
    		CurVal = Proba1*Proba2;
    		Sum += (CurT - OldT)*(OldVal+CurVal)/2.0;
    		OldT = CurT;
    		OldVal = CurVal;
    	}
    	return Sum / MaxT;
	}

	@Override public double computeThreeFailures(double	l1 , double T1, double l2 , double T2,
            double	l3 , double T3) {
    	double MaxT = T3;
    	double Inc = Math.min(1.0, T1 /1000.0);
    	double OldT = 0.0;
    	double OldVal = 0.0;
    	double CurVal;
    	double CurT = 0.0;
    	double Sum = 0.0;
    	while (CurT < MaxT) {
    		CurT += Inc;
    		if (CurT > MaxT)
    			CurT = MaxT;
     		double Proba1 = 1.0 - Math.exp(-l1*((CurT/T1) - (long)(CurT/T1))*T1);
    		double Proba2 = 1.0 - Math.exp(-l2*((CurT/T2) - (long)(CurT/T2))*T2);
    		double Proba3 = 1.0 - Math.exp(-l3*((CurT/T3) - (long)(CurT/T3))*T3);
    		CurVal = Proba1*Proba2*Proba3;
    		Sum += (CurT - OldT)*(OldVal+CurVal)/2.0;
    		OldT = CurT;
    		OldVal = CurVal;
    	}
    	return Sum / MaxT;
	}
}
