/*
 * Adapts the static methods of AverageRiskComputeMarkov to the AverageRiskCompute overrides, so a
 * caller holding an AverageRiskCompute reaches that computation. The three plain calls forward
 * their arguments unchanged. The two excluded variants forward to the TM methods with tm and the
 * stored flag.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

class AverageRiskMarkovProxy extends AverageRiskCompute
{
	/**
	 * Set only by the constructor, and passed only to the two TM calls.
	 */
	boolean _standard;
	
	AverageRiskMarkovProxy(boolean standard) {
		_standard = standard;
	}
	@Override
	public double computeOneFailures(double l1, double T1) {
		return AverageRiskComputeMarkov.computeOneFailures(l1, T1);   		
	}

	@Override
	public double computeTwoFailures(double l1, double T1, double l2, double T2) {
		return AverageRiskComputeMarkov.computeTwoFailures(l1, T1, l2, T2);   		
	}

	@Override
	public double computeThreeFailures(double l1, double T1, double l2, double T2, double l3, double T3) {
		return AverageRiskComputeMarkov.computeThreeFailures(l1, T1, l2, T2, l3, T3);   		
	}

	@Override
	public double computeTwoFailuresExcluded(double tm, double l1, double T1, double l2, double T2) {
		return AverageRiskComputeMarkov.computeTwoFailuresTM(tm, l1, T1, l2, T2, _standard);   		
	}
	
	@Override
	public double computeThreeFailuresExcluded(double tm, double l1, double T1, double l2, double T2,double l3, double T3) {
		return AverageRiskComputeMarkov.computeThreeFailuresTM(tm, l1, T1, l2, T2, l3, T3, _standard);   		
	}
}
