/*
 * Computes polynomial forms with no exponentials or divisions by rates, so zero rates give zero
 * instead of NaN.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

//
// Limited (polynomial) approximations of the average risk,
// valid for small l*T values.
//
class AverageRiskFormulaeLimited extends AverageRiskCompute {

    @Override
    public double computeOneFailures(double l1, double T1) {
        return l1 * T1 / 2.0;
    }

    @Override
    public double computeTwoFailures(double l1, double T1, double l2, double T2) {
        // With T2 equal to T1 = T this reduces to l1*l2*T^2/3.
        return (l1 * l2 * T1 * (3 * T2 + T1) / 12.0);
    }

    @Override
    public double computeThreeFailures(double l1, double T1, double l2, double T2, double l3, double T3) {
        // With all three times equal to T the bracket is 3*T^2, giving l1*l2*l3*T^3/4.
        return l1 * l2 * l3 * T1 * (3 * (T2 - T1) * (T3 - T1) + 2 * (T2 + T3) * (T1) - (T1) * (T1)) / 12.0;
    }
}
