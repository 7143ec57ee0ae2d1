/*
 * Defines how an average risk is computed for one, two or three failures, each given as a rate and
 * a period, plus a factory that maps every Type constant to a concrete implementation. The
 * excluded-failure methods here rely only on the subclass's computeOneFailures and
 * computeTwoFailures: each term multiplies 1 - exp(-rate * tm), the probability under an
 * exponential law that one component fails within tm, by the value for the remaining components.
 * The Prime variants returned by create are anonymous subclasses that reroute the public excluded
 * methods to the share-weighted Prime forms.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

public abstract class AverageRiskCompute
{
    protected static final boolean _TRACE = false;
    protected static final boolean _twoFailureVincent = false;

    public enum Type
    {
        FormulaeLimited,

        FormulaeDevelopped,

        FormulaeDeveloppedPrime,

        FormulaeDeveloppedBig,

        FormulaeDeveloppedBigPrime,

        Integrate,

        IntegratePrime,

        Markov1,

        Markov2,

        MarkovOld
    }

    public abstract double computeOneFailures(double lambda, double T);

    public abstract double computeTwoFailures(double l1, double T1, double l2, double T2);

    public abstract double computeThreeFailures(double l1, double T1, double l2, double T2, double l3, double T3);

    /**
     * Each of the ten constants has a case that returns, so the final null is reached for no
     * constant, and a null type throws NullPointerException at the switch. Markov1 and Markov2
     * differ only in the flag passed to AverageRiskMarkovProxy.
     */
    public static AverageRiskCompute create(Type type)
    {
        switch (type)
        {
        case FormulaeLimited:
            return new AverageRiskFormulaeLimited();
        case FormulaeDevelopped:
            return new AverageRiskFormulaeDevelopped();
        case FormulaeDeveloppedPrime:
            // Same calculation as FormulaeDevelopped except that the excluded methods use the
            // weighted Prime forms, done by overriding the public methods in an anonymous
            // subclass.
            return new AverageRiskFormulaeDevelopped()
            {

                @Override
                public double computeTwoFailuresExcluded(double tm, double l1, double T1, double l2, double T2)
                {
                    return this.computeTwoFailuresExcludedPrime(tm, l1, T1, l2, T2);
                }

                @Override
                public double computeThreeFailuresExcluded(double tm, double l1, double T1, double l2, double T2, double l3, double T3)
                {
                    return this.computeThreeFailuresExcludedPrime(tm, l1, T1, l2, T2, l3, T3);
                }
            };
        case FormulaeDeveloppedBig:
            return new AverageRiskFormulaeDeveloppedBig();
        case FormulaeDeveloppedBigPrime:
            // Same rerouting to the Prime forms as above, applied on top of
            // AverageRiskFormulaeDeveloppedBig.
            return new AverageRiskFormulaeDeveloppedBig()
            {

                @Override
                public double computeTwoFailuresExcluded(double tm, double l1, double T1, double l2, double T2)
                {
                    return this.computeTwoFailuresExcludedPrime(tm, l1, T1, l2, T2);
                }

                @Override
                public double computeThreeFailuresExcluded(double tm, double l1, double T1, double l2, double T2, double l3, double T3)
                {
                    return this.computeThreeFailuresExcludedPrime(tm, l1, T1, l2, T2, l3, T3);
                }
            };
        case Integrate:
            return new AverageRiskIntegrate();
        case IntegratePrime:
            // Same rerouting to the Prime forms, applied on top of AverageRiskIntegrate.
            return new AverageRiskIntegrate()
            {
                @Override
                public double computeTwoFailuresExcluded(double tm, double l1, double T1, double l2, double T2)
                {
                    return this.computeTwoFailuresExcludedPrime(tm, l1, T1, l2, T2);
                }

                @Override
                public double computeThreeFailuresExcluded(double tm, double l1, double T1, double l2, double T2, double l3, double T3)
                {
                    return this.computeThreeFailuresExcludedPrime(tm, l1, T1, l2, T2, l3, T3);
                }
            };
        case Markov1:
        {
            return new AverageRiskMarkovProxy(true);
        }
        case Markov2:
            return new AverageRiskMarkovProxy(false);
        case MarkovOld:
            return new AverageRiskMarkovProxyOld(true);
        }
        return null;
    }

    /**
     * Qfor1 is the one-failure value of the other component, so the result is the sum over i of
     * (Qfor_i squared / QTot) * (1 - exp(-l_i * tm)). When both values equal q each weight is 1/2,
     * giving half of computeTwoFailuresExcluded; when both are 0 the division 0/0 gives NaN.
     */
    double computeTwoFailuresExcludedPrime(double tm, double l1, double T1, double l2, double T2)
    {
        // Each term is weighted by its share of the total
        double Qfor1 = this.computeOneFailures(l2, T2);
        double Qfor2 = this.computeOneFailures(l1, T1);
        double QTot = Qfor2 + Qfor1;
        double result = 0;
        result += (Qfor1 / QTot) * (1.0 - Math.exp(-l1 * tm)) * Qfor1;
        result += (Qfor2 / QTot) * (1.0 - Math.exp(-l2 * tm)) * Qfor2;
        return result;
    }

    /**
     * Sums over which component fails first within tm: component 1's failure probability times
     * component 2's one-failure value, plus the symmetric term, with no weighting.
     */
    public double computeTwoFailuresExcluded(double tm, double l1, double T1, double l2, double T2)
    {
        double Qfor1 = this.computeOneFailures(l2, T2);
        double Qfor2 = this.computeOneFailures(l1, T1);
        double result = 0;
        result += (1.0 - Math.exp(-l1*tm)) * Qfor1;
        result += (1.0 - Math.exp(-l2*tm)) * Qfor2;
        return result;
    }

    /**
     * Three-component counterpart of the two-failure Prime form: Qfor_i is computeTwoFailures for
     * the other two components and each term is weighted by Qfor_i / QTot, so three equal values
     * give weights of 1/3, and all zeros give NaN.
     */
    double computeThreeFailuresExcludedPrime(double tm, double l1, double T1, double l2, double T2, double l3, double T3)
    {
        double Qfor1 = this.computeTwoFailures(l2, T2, l3, T3);
        double Qfor2 = this.computeTwoFailures(l1, T1, l3, T3);
        double Qfor3 = this.computeTwoFailures(l1, T1, l2, T2);
        double QTot = Qfor2 + Qfor1 + Qfor3;
        double result = 0;
        result += (Qfor1 / QTot) * (1 - Math.exp(-l1 * tm)) * Qfor1;
        result += (Qfor2 / QTot) * (1 - Math.exp(-l2 * tm)) * Qfor2;
        result += (Qfor3 / QTot) * (1 - Math.exp(-l3 * tm)) * Qfor3;
        return result;
    }

    /**
     * Each term pairs component i's probability of failing within tm with computeTwoFailures for
     * the two components left, so each call makes three two-failure evaluations.
     */
    public double computeThreeFailuresExcluded(double tm, double l1, double T1, double l2, double T2, double l3, double T3)
    {
        double result = 0;
        result += (1.0 - Math.exp(-l1*tm)) * this.computeTwoFailures(l2, T2, l3, T3);
        result += (1.0 - Math.exp(-l2*tm)) * this.computeTwoFailures(l1, T1, l3, T3);
        result += (1.0 - Math.exp(-l3*tm)) * this.computeTwoFailures(l1, T1, l2, T2);
        // As in the two-failure form, this sum is not averaged over the three
        // choices of which component fails first.
        return result;
    }

}
