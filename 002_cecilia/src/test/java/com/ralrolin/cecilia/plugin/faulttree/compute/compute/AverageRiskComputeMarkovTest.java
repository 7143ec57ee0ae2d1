package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Average risk of periodically tested components: the Markov computation against the closed
 * forms of the mean unavailability over one test period.
 */
public class AverageRiskComputeMarkovTest {

	/** Mean over [0,T] of 1-exp(-a t). */
	private static double meanOne(double a, double t) {
		// For a = 1e-4 and t = 100, a t = 0.01 and the mean is about 0.00498, close to a t / 2.
		return 1. - (1. - Math.exp(-a * t)) / (a * t);
	}

	@Test
	public void oneFailure() {
		double l = 1e-4, t = 100.;
		// Agreement within 0.1% of the closed form.
		assertEquals(meanOne(l, t), AverageRiskComputeMarkov.computeOneFailures(l, t), meanOne(l, t) * 1e-3);
	}

	@Test
	public void twoFailuresSamePeriod() {
		double l1 = 1e-4, l2 = 2e-4, t = 100.;
		// mean of (1-exp(-l1 t))(1-exp(-l2 t)) over the period
		double expected = 1. - (1. - meanOne(l1, t)) - (1. - meanOne(l2, t)) + (1. - meanOne(l1 + l2, t));
		// 1 - meanOne(a, t) is the mean of exp(-a t), so the product expands to 1 - E(l1) - E(l2)
		// + E(l1 + l2); agreement within 1%.
		assertEquals(expected, AverageRiskComputeMarkov.computeTwoFailures(l1, t, l2, t), expected * 1e-2);
	}

	@Test
	public void threeFailuresExcludedFormulaAgreesWithMarkov() {
		double tm = 1., l1 = 1e-4, T1 = 10., l2 = 2e-4, T2 = 20., l3 = 3e-4, T3 = 40.;
		// Markov2 gives the mean all-failed probability at the end of each tm
		double expected = AverageRiskCompute.create(AverageRiskCompute.Type.Markov2)
				.computeThreeFailuresExcluded(tm, l1, T1, l2, T2, l3, T3);
		double formula = AverageRiskCompute.create(AverageRiskCompute.Type.FormulaeDevelopped)
				.computeThreeFailuresExcluded(tm, l1, T1, l2, T2, l3, T3);
		// The two computations agree within 1% of the Markov2 value.
		assertEquals(expected, formula, expected * 1e-2);
	}

	/** Rates times 10 and periods divided by 10 give the same risk; 3 x 0.1 is not exactly 0.3. */
	@Test
	public void twoFailuresDecimalPeriods() {
		double l1 = 1e-3, l2 = 2e-3;
		double expected = AverageRiskComputeMarkov.computeTwoFailures(l1, 1., l2, 3.);
		// Each product l T is unchanged, e.g. 1e-3 x 1 = 1e-2 x 0.1, so the results agree within
		// 1e-6 relative.
		assertEquals(expected, AverageRiskComputeMarkov.computeTwoFailures(10 * l1, 0.1, 10 * l2, 0.3), expected * 1e-6);
	}

	/** The former Markov computation, with periods that are not multiples of each other. */
	@Test
	public void oldMarkovTwoFailuresPeriodsNotMultiples() {
		double l1 = 1e-3, l2 = 2e-3;
		double expected = AverageRiskComputeMarkov.computeTwoFailures(l1, 10., l2, 15.);
		// The former and the current computations agree within 1e-6 relative.
		assertEquals(expected, AverageRiskComputeMarkovOld.computeTwoFailures(l1, 10., l2, 15.), expected * 1e-6);
	}

	/** Mean at the end of each tm, with decimal periods: as with the same periods times 10. */
	@Test
	public void oldMarkovThreeFailuresAtTmDecimalPeriods() {
		double l1 = 1e-2, l2 = 2e-2, l3 = 3e-2;
		double expected = AverageRiskComputeMarkovOld.computeThreeFailuresTM(1., l1, 1., l2, 3., l3, 7., false);
		// Products l T are the same in both calls, e.g. 1e-2 x 1 = 1e-1 x 0.1.
		assertEquals(expected, AverageRiskComputeMarkovOld.computeThreeFailuresTM(0.1, 10 * l1, 0.1, 10 * l2, 0.3, 10 * l3, 0.7, false), expected * 1e-6);
	}
}
