/*
 * Evaluates the average-risk expressions directly in double arithmetic. Each method divides by a
 * rate, a sum of rates or T1, so a zero rate or a zero T1 yields 0/0, which is NaN. The two- and
 * three-failure forms treat T1 as the earliest time: they divide the sum by 2*T1 and weight terms
 * by exponentials of T2 - T1 and T3 - T1.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

//
// Exact average risk formulae evaluated in double precision.
// Differences of nearly equal terms make the results
// unstable for very small l*T values.
//
class AverageRiskFormulaeDevelopped extends AverageRiskCompute {

    @Override
    public double computeOneFailures(double l1, double T1) {
        // With l1 = 1e-3 and T1 = 100, l1*T1 = 0.1, and 1 - exp(-0.1) = 0.0951626. Dividing by 0.1
        // gives 0.951626, so the result is 0.048374, against 0.05 from the limited formula
        // l1*T1/2.
        return 1 - (1 - Math.exp(-l1 * T1)) / (l1 * T1);
    }

    //
    // Alternative closed form for two failures (unused)
    //
    private double computeTwoFailuresVincent(double l1, double T1, double l2, double T2) {
        //Common parts
        double base = T1 * l1 * l2 * (l1 + l2);
        double tmp1 = base * Math.exp(l1 * T1) + l1 * l2 + l2 * l2;
        tmp1 = tmp1 * Math.exp(l2 * T1) + l1 * (l1 + l2) * Math.exp(l1 * T1) - l1 * l2;
        tmp1 = tmp1 * Math.exp(-(l1 + l2) * T1);
        double tmp2 = base * Math.exp(l2 * T2) + l1 * l2 + l1 * l1;
        tmp2 = tmp2 * Math.exp(l1 * T1) + l2 * (l1 + l2) * Math.exp(l2 * T2) - l1 * l2;
        tmp2 = tmp2 * Math.exp(-l1 * T1 - l2 * T2);
        double tmp3 = l2 * (l1 + l2) * Math.exp(l2 * T2) + l1 * l1 * Math.exp(l2 * T1);
        tmp3 = tmp3 * Math.exp(-l2 * T2);
        //Final result
        double result = tmp1 + tmp2 - tmp3 - l1 * l1 - l2 * l2 - l1 * l2;
        return (result / ((2.0 * base)));
    }

    @Override
    public double computeTwoFailures(double l1, double T1, double l2, double T2) {
        double result = 2 * T1 - 2 * ((1 - Math.exp(-l1 * T1)) / l1);
        // With T2 equal to T1 the weight 1 + exp(0) is exactly 2, and it falls toward 1 as T2
        // moves away from T1.
        result += (1 + Math.exp(-l2 * (T2 - T1))) *
                (((1 - Math.exp(-T1 * (l1 + l2))) / (l1 + l2)) -
                        ((1 - Math.exp(-T1 * l2)) / l2));
        result = result / (2 * T1);
        return result;
    }

    @Override
    public double computeThreeFailures(double l1, double T1, double l2, double T2, double l3, double T3) {
        double result = 2 * T1 - 2 * ((1 - Math.exp(-l1 * T1)) / l1);
        result += (1 + Math.exp(-l2 * (T2 - T1))) *
                (((1 - Math.exp(-T1 * (l1 + l2))) / (l1 + l2)) -
                        ((1 - Math.exp(-T1 * l2)) / l2));
        result += (1 + Math.exp(-l3 * (T3 - T1))) *
                (((1 - Math.exp(-T1 * (l1 + l3))) / (l1 + l3)) -
                        ((1 - Math.exp(-T1 * l3)) / l3));
        // The cross term sets the pair rate l2 + l3 against the total rate l1 + l2 + l3, and its
        // weight decays with both later intervals at once.
        result += (1 + Math.exp(-(l2 * (T2 - T1)) - (l3 * (T3 - T1)))) *
                (((1 - Math.exp(-T1 * (l2 + l3))) / (l2 + l3)) -
                        ((1 - Math.exp(-T1 * (l1 + l2 + l3))) / (l1 + l2 + l3)));
        result = result / (2 * T1);
        return result;
    }
}
