/*
 * Evaluates the same average-risk expressions as the double version. Each double argument becomes
 * a BigDecimal through Double.toString, every division is rounded to 100 significant digits, and
 * only the final value goes back to double. exp rests on a Taylor series applied only to arguments
 * of magnitude at most 1. A larger positive argument is split into an integer power of the cached
 * constant e times the series of its fractional part. An argument at or below -1 is the reciprocal
 * of exp of its absolute value.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

//
// Same formulae as AverageRiskFormulaeDevelopped, computed with
// BigDecimal (100 digits) and a Taylor series exponential.
// Precise but slow: most of the time is spent in exp.
//
class AverageRiskFormulaeDeveloppedBig extends AverageRiskCompute {
    /**
     * Must stay declared before _E, which is computed at class load with it; static fields
     * initialize in textual order, so it would still be null otherwise.
     */
    static MathContext _MC = new MathContext(100, RoundingMode.HALF_UP);
    /**
     * The constant e from the series at x = 1; expPos raises it to the integer part of its
     * argument.
     */
    static BigDecimal _E = expLT1(BigDecimal.ONE);

    /**
     * Builds each term from the previous one by multiplying by x and dividing by k, for k up to
     * 49; only the divisions are rounded. For |x| <= 1 the first omitted term, x^50/50!, is about
     * 3e-65 at most.
     */
    private static BigDecimal expLT1(BigDecimal x) {
        if (x.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ONE;
        }
        //Serie start at i=0 : x^i/i! == 1 + x + x*x/2
        BigDecimal term = BigDecimal.ONE.multiply(x);
        BigDecimal sum = BigDecimal.ONE.add(x);
        BigDecimal n;
        for (int k = 2; k < 50; k++) {
            term = term.multiply(x);
            n = new BigDecimal(k);
            term = term.divide(n, _MC);
            sum = sum.add(term);
        }
        return sum;
    }

    /**
     * For x above 1 it takes n = intValue and the fraction f = x - n in [0, 1), then returns e^n
     * times the series at f; for example, x = 2.5 gives _E squared times expLT1(0.5). Values above
     * Integer.MAX_VALUE throw ArithmeticException, since n would not fit in an int.
     */
    private static BigDecimal expPos(BigDecimal x) {
        int cmp = x.compareTo(BigDecimal.ONE);
        if (cmp == 0) {
            return _E;
        }
        if (cmp < 0) {
            return expLT1(x);
        }
        if (x.compareTo(new BigDecimal(Integer.MAX_VALUE)) > 0) {
            throw new ArithmeticException();
        }
        //Detect integer part
        int sup1 = x.intValue();
        BigDecimal res = _E.pow(sup1, _MC);
        return res.multiply(expLT1(x.subtract(new BigDecimal(sup1))));
    }

    /**
     * Dispatches on the sign of x: zero gives one, and positive values go to expPos. Values in
     * (-1, 0) use the series directly, and values at or below -1 return 1 / expPos(-x), for
     * example exp(-2.5) = 1 / (e^2 * e^0.5).
     */
    public static BigDecimal exp(BigDecimal x) {
        int cmp = x.compareTo(BigDecimal.ZERO);
        if (cmp == 0) {
            return BigDecimal.ONE;
        }
        if (cmp > 0) {
            return expPos(x);
        }
        cmp = x.compareTo(BigDecimal.ONE.negate());
        if (cmp > 0) {
            return expLT1(x);
        }
        BigDecimal pos = expPos(x.negate());
        return (BigDecimal.ONE.divide(pos, _MC));
    }

    public AverageRiskFormulaeDeveloppedBig() {
    }

    @Override
    public double computeOneFailures(double l1, double t1) {
        // Double.toString gives the shortest decimal that converts back to the same double, so 0.1
        // enters as exactly 0.1 rather than the long expansion of its binary value.
        BigDecimal L1 = new BigDecimal(Double.toString(l1));
        BigDecimal T1 = new BigDecimal(Double.toString(t1));
        BigDecimal L1T1 = L1.multiply(T1);
        BigDecimal res = AverageRiskFormulaeDeveloppedBig.exp(L1T1.negate());
        res = BigDecimal.ONE.subtract(res);
        // A zero product makes BigDecimal.divide throw ArithmeticException, where the double
        // version returns NaN.
        res = res.divide(L1T1, _MC);
        res = BigDecimal.ONE.subtract(res);
        return res.doubleValue();
    }

    @Override
    public double computeTwoFailures(double l1, double t1, double l2, double t2) {
        BigDecimal L1 = new BigDecimal(Double.toString(l1));
        BigDecimal T1 = new BigDecimal(Double.toString(t1));
        BigDecimal L2 = new BigDecimal(Double.toString(l2));
        BigDecimal T2 = new BigDecimal(Double.toString(t2));
        BigDecimal Two = new BigDecimal(2);
        //2*t1 - ( ( 1-exp(-T1*L1) ) / L1 )*2
        BigDecimal Result = T1.multiply(Two);
        double result = 2.0 * t1;
        BigDecimal Tmp1 = BigDecimal.ONE.subtract(exp(L1.multiply(T1).negate()));
        Tmp1 = Tmp1.divide(L1, _MC).multiply(Two);
        Result = Result.subtract(Tmp1);
        //(1 + exp(-L2*(T2 - T1))) * ( (1-exp(-T1*(L1+L2)))/(L1+L2) - (1-exp(-T1*L2))/L2 )
        Tmp1 = T2.subtract(T1).multiply(L2);
        Tmp1 = BigDecimal.ONE.add(exp(Tmp1.negate()));
        //First
        BigDecimal Tmp2 = BigDecimal.ONE.subtract(exp(L1.add(L2).multiply(T1).negate()));
        Tmp2 = Tmp2.divide(L1.add(L2), _MC);
        //Second
        BigDecimal Tmp3 = BigDecimal.ONE.subtract(exp(L2.multiply(T1).negate()));
        Tmp3 = Tmp3.divide(L2, _MC);
        //Assemble
        Result = Result.add(Tmp1.multiply(Tmp2.subtract(Tmp3)));
        // Only this final quotient is rounded to double, so the subtractions of nearly equal terms
        // above keep 100 digits.
        result = (Result.divide((T1.multiply(Two)), _MC)).doubleValue();
        return result;
    }

    @Override
    public double computeThreeFailures(double l1, double t1, double l2, double t2, double l3, double t3) {
        BigDecimal L1 = new BigDecimal(Double.toString(l1));
        BigDecimal T1 = new BigDecimal(Double.toString(t1));
        BigDecimal L2 = new BigDecimal(Double.toString(l2));
        BigDecimal T2 = new BigDecimal(Double.toString(t2));
        BigDecimal L3 = new BigDecimal(Double.toString(l3));
        BigDecimal T3 = new BigDecimal(Double.toString(t3));
        BigDecimal two = new BigDecimal(2);
        // 2*t1 - ( ( 1-exp(-T1*L1) ) / L1 )*2
        BigDecimal res = T1.multiply(two);
        BigDecimal tmp1 = BigDecimal.ONE.subtract(exp(L1.multiply(T1).negate()));
        tmp1 = tmp1.divide(L1, _MC).multiply(two);
        res = res.subtract(tmp1);
        // (1 + exp(-L2*(T2 - T1))) *
        //  ( (1-exp(-T1*(L1+L2)))/(L1+L2) - (1-exp(-T1*L2))/L2 )
        tmp1 = BigDecimal.ONE.add(exp(T2.subtract(T1).multiply(L2).negate()));
        BigDecimal tmp2 = BigDecimal.ONE.subtract(exp(L1.add(L2).multiply(T1).negate()));
        tmp2 = tmp2.divide(L1.add(L2), _MC);
        BigDecimal tmp3 = BigDecimal.ONE.subtract(exp(L2.multiply(T1).negate()));
        tmp3 = tmp3.divide(L2, _MC);
        res = res.add(tmp1.multiply(tmp2.subtract(tmp3)));
        // Same term with L3, T3
        // (1 + exp(-L3*(T3 - T1))) *
        // ( (1-exp(-T1*(L1+L3)))/(L1+L3) - (1-exp(-T1*L3))/L3 )
        tmp1 = BigDecimal.ONE.add(exp(T3.subtract(T1).multiply(L3).negate()));
        tmp2 = BigDecimal.ONE.subtract(exp(L1.add(L3).multiply(T1).negate()));
        tmp2 = tmp2.divide(L1.add(L3), _MC);
        tmp3 = BigDecimal.ONE.subtract(exp(L3.multiply(T1).negate()));
        tmp3 = tmp3.divide(L3, _MC);
        res = res.add(tmp1.multiply(tmp2.subtract(tmp3)));
        //Cross term
        //(1 + exp(-(L2*(T2 - T1))-(L3*(T3 - T1)))) *
        //((1-exp(-T1*(L2+L3)))/(L2+L3) - (1-exp(-T1*(L1+L2+L3)))/(L1+L2+L3))
        tmp1 = T2.subtract(T1).multiply(L2).negate();
        BigDecimal tmp4 = T3.subtract(T1).multiply(L3);
        tmp1 = tmp1.subtract(tmp4);
        tmp1 = BigDecimal.ONE.add(exp(tmp1));
        // tmp4 is reused: first as L2 + L3, then, after adding L1, as the total rate L1 + L2 + L3
        // for the second fraction.
        tmp4 = L3.add(L2);
        tmp2 = BigDecimal.ONE.subtract(exp(tmp4.multiply(T1).negate()));
        tmp2 = tmp2.divide(tmp4, _MC);
        tmp4 = tmp4.add(L1);
        tmp3 = BigDecimal.ONE.subtract(exp(tmp4.multiply(T1).negate()));
        tmp3 = tmp3.divide(tmp4, _MC);
        res = res.add(tmp1.multiply(tmp2.subtract(tmp3)));
        res = res.divide(T1.multiply(two), _MC);
        return res.doubleValue();
    }
}
