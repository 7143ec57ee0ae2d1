/*
 * Wraps one AverageRiskCompute delegate, picked from a system property in init, and forwards each
 * compute call to it. The two- and three-failure calls first reorder their (rate, time) pairs so
 * the times ascend. They then look the reordered arguments up in a map of earlier results. On a
 * miss the delegate runs, is timed with System.nanoTime, and the result is stored with its
 * duration, and the slowest entry is kept in _longResult. NaN or negative results are logged up to
 * a configurable count. The constructor runs init, and calling init again rebuilds the delegate,
 * clears the cache and resets the log counter.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class AverageRiskComputeProxy extends AverageRiskCompute {
    private static Logger _LOG = Logger.getLogger(AverageRiskComputeProxy.class.getPackage().getName());
    /**
     * Receives every computation; init replaces it each time it runs.
     */
    AverageRiskCompute _delegate;

    //Property to find the compute to use
    public static final String PROP_AVGRSK_TYPE = "cecilia.ft.compute.AverageRisk";
    public static final String PROP_AVGRSK_REINIT = "cecilia.ft.compute.AverageRiskReinit";
    /**
     * When this property is "true", init leaves the cache null and every call goes straight to the
     * delegate.
     */
    public static final String PROP_AVGRSK_NOHASH = "cecilia.ft.compute.AverageRiskNoHash";
    //Error management
    public static final int PROP_DEF_AVGRSK_NANNBR = 10;
    /**
     * Read by init through Integer.getInteger; caps how many NaN or negative results are logged
     * between two init calls.
     */
    public static final String PROP_AVGRSK_NANNBR = "cecilia.ft.compute.AverageRiskNaNNbr";
    public static final int PROP_DEF_AVGRSK_TIMENBR = 10;
    public static final String PROP_AVGRSK_TIMENBR = "cecilia.ft.compute.AverageRiskTimeNbr";
    public static final long PROP_DEF_AVGRSK_TIMELIMIT = 1_000_000;
    public static final String PROP_AVGRSK_TIMELIMIT = "cecilia.ft.compute.AverageRiskTimeLimit";

    //Internal cache
    Map<ResultKey, ResultValue> _mapResult;
    /**
     * One reusable probe key: each lookup overwrites its parameters instead of allocating a new
     * key, and lookups and puts both lock on it.
     */
    ResultKey _keyResult;
    /**
     * Entry with the largest measured compute time since the last init; null until the first cache
     * miss.
     */
    ResultValue _longResult;

    //
    // Internal class for cache
    //
    static class ResultKey {
        /**
         * Holds the reordered call arguments, with tm first for the excluded variants; the array
         * reference is kept as given, and each varargs call builds a new array.
         */
        double[] _params;

        public ResultKey(double... params) {
            _params = params;
        }

        public void setParameters(double... params) {
            _params = params;
        }

        @Override
        public int hashCode() {
            // Seeds the hash with the array length and folds in each element's bits, high half xor
            // low half as Double.hashCode does, multiplying by 7 between elements.
            int hash = _params.length;
            for (int i = 0; i < _params.length; i++) {
                long bits = Double.doubleToLongBits(_params[i]);
                hash = hash * 7 + (int) (bits ^ (bits >>> 32));
            }
            return hash;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (obj instanceof ResultKey other) {
                // Keys from different compute methods have different lengths (4, 5, 6 or 7
                // values), so they never match one another even though all share one map.
                if (_params.length != other._params.length) {
                    return false;
                }
                for (int i = 0; i < _params.length; i++) {
                    // Uses ==, so a key holding NaN never equals a separate key, and such calls
                    // miss the cache and add a new entry every time.
                    if (_params[i] != other._params[i]) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

    }

    static class ResultValue implements Comparable<ResultValue> {
        ResultKey _params;
        double _result;
        /**
         * Nanoseconds spent in the delegate call that produced _result.
         */
        long _timeToCompute;

        public ResultValue(ResultKey params, double result, long time) {
            _params = params;
            _result = result;
            _timeToCompute = time;
        }

        @Override
        public String toString() {
            // Produces the form {p1, p2, ...} => result : nanos, used one per line by
            // printLongCompute.
            StringBuffer sb = new StringBuffer(512);
            sb.append("{");
            for (int i = 0; i < _params._params.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(_params._params[i]);
            }
            sb.append("} => ");
            sb.append(_result);
            sb.append(" : ");
            sb.append(_timeToCompute);
            return sb.toString();
        }

        /**
         * Orders by compute time, longest first, so Collections.sort puts the slowest results at
         * the front; the long times widen to double for Double.compare.
         */
        @Override
        public int compareTo(ResultValue o) {
            //descending order
            return -Double.compare(_timeToCompute, o._timeToCompute);
        }
    }

    /**
     * Counts logged NaN or negative results; once it reaches _naN_Limit, further ones are returned
     * without logging.
     */
    private int _naN_Count = 0;
    private int _naN_Limit = PROP_DEF_AVGRSK_NANNBR;
    //
    // End of Internal class
    //

    Type _type;

    //
    // Constructor
    //

    public AverageRiskComputeProxy() {
        init();
    }

    /**
     * Reads the algorithm name from PROP_AVGRSK_TYPE, defaulting to Markov1's name, builds the
     * delegate through create, then sets up or disables the cache.
     */
    public void init() {
        //Property to select algorithm
        String strCompute = System.getProperty(PROP_AVGRSK_TYPE, Type.Markov1.toString());
        _type = Type.valueOf(strCompute);
        if (_type == null) {
            _type = Type.Markov1;
        }
        //Compute instance
        _delegate = create(_type);
        //Cache
        if (Boolean.getBoolean(PROP_AVGRSK_NOHASH)) {
            // Caching off: every compute method tests _mapResult for null and takes its direct
            // branch.
            _mapResult = null;
            _keyResult = null;
            _longResult = null;
        } else {
            // A fresh map on each init discards all cached results; 1023 and 0.75 only set the
            // initial table size and the resize threshold.
            _mapResult = new HashMap<ResultKey, ResultValue>(1023, 0.75f);
            _keyResult = new ResultKey();
            _longResult = null;
        }
        _naN_Count = 0;
        // Integer.getInteger falls back to the default of 10 when the property is absent or not a
        // number.
        _naN_Limit = Integer.getInteger(PROP_AVGRSK_NANNBR, PROP_DEF_AVGRSK_NANNBR);
    }

    /**
     * Returns the slowest cached ResultValue, or null when caching is off or nothing has been
     * computed since init.
     */
    public Object getLongResult() {
        return _longResult;
    }

    /**
     * Lists cached results slowest first. A negative nbr means all of them, and a limit at or
     * below zero turns off the time filter. The filter applies after the first nbr results are
     * taken, so with nbr 5 and limit 1_000_000 only those of the five slowest that took at least a
     * millisecond are printed. Returns an empty string when caching is off.
     */
    public String printLongCompute(int nbr, long limit) {
        if (_mapResult == null) {
            return "";
        }
        ArrayList<ResultValue> results = new ArrayList<ResultValue>(_mapResult.values());
        Collections.sort(results);
        if (nbr < 0) {
            nbr = results.size();
        } else {
            nbr = Math.min(nbr, results.size());
        }
        StringBuffer sb = new StringBuffer(nbr * 256);
        for (int i = 0; i < nbr; i++) {
            ResultValue result = results.get(i);
            if ((limit <= 0) || (result._timeToCompute >= limit)) {
                sb.append(result.toString()).append("\n");
            }
        }
        return sb.toString();
    }

    //
    // Utilities
    //
    private String printCurrentResult(double result, double... params) {
        // Names the algorithm, the result and the arguments in the order they reached the
        // delegate, after any reordering.
        StringBuffer log = new StringBuffer();
        log.append("AverageRiskCompute(").append(_type).append(") return ").append(result).append(" with {");
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                log.append(", ");
            }
            log.append(params[i]);
        }
        log.append("}");
        return log.toString();
    }


    //////////////////////////////////////////////////////
    //
    // Method pass-through
    //
    //////////////////////////////////////////////////////

    @Override
    public double computeOneFailures(double l1, double T1) {
        // Never cached; the proxy adds only the NaN and negative check.
        double result = _delegate.computeOneFailures(l1, T1);
        // !(result >= 0) is true for NaN as well as for negative values, which a plain result < 0
        // test would miss.
        if (!(result >= 0) && (_naN_Count < _naN_Limit)) {
            _LOG.info(printCurrentResult(result, l1, T1));
            _naN_Count++;
        }
        return result;
    }

    /**
     * Swaps the pairs so T1 <= T2, each rate following its time, so calls that differ only in pair
     * order share a cache entry. For example, (2e-4, 100, 1e-4, 50) becomes (1e-4, 50, 2e-4, 100).
     * Equal times are left as given.
     */
    @Override
    public double computeTwoFailures(double l1, double T1, double l2, double T2) {
        //Swap to simplify
        if (T1 > T2) {
            double tmp = T2;
            T2 = T1;
            T1 = tmp;
            tmp = l2;
            l2 = l1;
            l1 = tmp;
        }
        if (_mapResult != null) {
            ResultValue value = null;
            //The cache is for results, not for parameters
            synchronized (_keyResult) {
                // The probe key is filled and read under its own lock, so concurrent callers
                // cannot overwrite it between setParameters and get.
                _keyResult.setParameters(l1, T1, l2, T2);
                value = _mapResult.get(_keyResult);
            }
            if (value == null) {
                //Not stored, compute !!!
                long time = System.nanoTime();
                // The delegate runs outside the lock; two threads that miss on the same key may
                // both compute, and the later put replaces the earlier entry.
                double result = _delegate.computeTwoFailures(l1, T1, l2, T2);
                time = System.nanoTime() - time;
                //Build the result and store it
                value = new ResultValue(new ResultKey(l1, T1, l2, T2), result, time);
                synchronized (_keyResult) {
                    _mapResult.put(value._params, value);
                }
                // Only misses are timed, so cache hits never update _longResult.
                if ((_longResult == null) || (_longResult._timeToCompute < time)) {
                    _longResult = value;
                }
                if (!(result >= 0) && (_naN_Count < _naN_Limit)) {
                    _LOG.info(printCurrentResult(result, l1, T1, l2, T2));
                    _naN_Count++;
                }
            }
            // Hits and misses both return the stored double, which may be NaN.
            return value._result;
        } else {
            //No cache
            double result = _delegate.computeTwoFailures(l1, T1, l2, T2);
            if (!(result >= 0) && (_naN_Count < _naN_Limit)) {
                _LOG.info(printCurrentResult(result, l1, T1, l2, T2));
                _naN_Count++;
            }
            return result;
        }
    }

    /**
     * Works like computeTwoFailures, with tm left in place and first in both the delegate call and
     * the five-value cache key.
     */
    @Override
    public double computeTwoFailuresExcluded(double tm, double l1, double T1, double l2, double T2) {
        //Swap to simplify
        if (T1 > T2) {
            double tmp = T2;
            T2 = T1;
            T1 = tmp;
            tmp = l2;
            l2 = l1;
            l1 = tmp;
        }
        if (_mapResult != null) {
            ResultValue value = null;
            //The cache is for results, not for parameters
            synchronized (_keyResult) {
                _keyResult.setParameters(tm, l1, T1, l2, T2);
                value = _mapResult.get(_keyResult);
            }
            if (value == null) {
                //Not stored, compute !!!
                long time = System.nanoTime();
                double result = _delegate.computeTwoFailuresExcluded(tm, l1, T1, l2, T2);
                time = System.nanoTime() - time;
                //Build the result and store it
                value = new ResultValue(new ResultKey(tm, l1, T1, l2, T2), result, time);
                synchronized (_keyResult) {
                    _mapResult.put(value._params, value);
                }
                if ((_longResult == null) || (_longResult._timeToCompute < time)) {
                    _longResult = value;
                }
                if (!(result >= 0) && (_naN_Count < _naN_Limit)) {
                    _LOG.info(printCurrentResult(result, tm, l1, T1, l2, T2));
                    _naN_Count++;
                }
            }
            return value._result;
        } else {
            //No cache
            double result = _delegate.computeTwoFailuresExcluded(tm, l1, T1, l2, T2);
            if (!(result >= 0) && (_naN_Count < _naN_Limit)) {
                _LOG.info(printCurrentResult(result, tm, l1, T1, l2, T2));
                _naN_Count++;
            }
            return result;
        }
    }

    /**
     * Sorts the three (rate, time) pairs by ascending time through a fixed decision tree, each
     * rate moving with its time, then caches and checks results as computeTwoFailures does. For
     * example, times (300, 100, 200) fail T1 <= T2 and T1 <= T3 but pass T2 <= T3, so the rotation
     * gives times (100, 200, 300) with rates l2, l3, l1.
     */
    @Override
    public double computeThreeFailures(double l1, double T1, double l2, double T2, double l3, double T3) {
        //Swap to simplify
        if (T1 <= T2) {
            // When T1 <= T2 <= T3 the pairs are already sorted and nothing moves.
            if (!(T2 <= T3)) {
                if (T1 <= T3) {    // T1<=T3<T2
                    double tmp = T2;
                    T2 = T3;
                    T3 = tmp;
                    tmp = l2;
                    l2 = l3;
                    l3 = tmp;
                } else {            // T3<T1<=T2
                    double tmp = T1;
                    T1 = T3;
                    T3 = T2;
                    T2 = tmp;
                    tmp = l1;
                    l1 = l3;
                    l3 = l2;
                    l2 = tmp;
                }
            }
        } else if (T1 <= T3) {        // T2<T1<=T3
            double tmp = T2;
            T2 = T1;
            T1 = tmp;
            tmp = l2;
            l2 = l1;
            l1 = tmp;
        } else if (T2 <= T3) {        // T2<=T3<T1
            double tmp = T1;
            T1 = T2;
            T2 = T3;
            T3 = tmp;
            tmp = l1;
            l1 = l2;
            l2 = l3;
            l3 = tmp;
        } else {                // T3<T2<T1
            double tmp = T3;
            T3 = T1;
            T1 = tmp;
            tmp = l3;
            l3 = l1;
            l1 = tmp;
        }
        if (_mapResult != null) {
            ResultValue value = null;
            //The cache is for results, not for parameters
            synchronized (_keyResult) {
                _keyResult.setParameters(l1, T1, l2, T2, l3, T3);
                value = _mapResult.get(_keyResult);
            }
            if (value == null) {
                //Not stored, compute !!!
                long time = System.nanoTime();
                double result = _delegate.computeThreeFailures(l1, T1, l2, T2, l3, T3);
                time = System.nanoTime() - time;
                //Build the result and store it
                value = new ResultValue(new ResultKey(l1, T1, l2, T2, l3, T3), result, time);
                synchronized (_keyResult) {
                    _mapResult.put(value._params, value);
                }
                if ((_longResult == null) || (_longResult._timeToCompute < time)) {
                    _longResult = value;
                }
                if (!(result >= 0) && (_naN_Count < _naN_Limit)) {
                    _LOG.info(printCurrentResult(result, l1, T1, l2, T2, l3, T3));
                    _naN_Count++;
                }
            }
            return value._result;
        } else {
            //No cache
            double result = _delegate.computeThreeFailures(l1, T1, l2, T2, l3, T3);
            if (!(result >= 0) && (_naN_Count < _naN_Limit)) {
                _LOG.info(printCurrentResult(result, l1, T1, l2, T2, l3, T3));
                _naN_Count++;
            }
            return result;
        }
    }

    /**
     * Same ordering and caching as computeThreeFailures, with tm kept first and never moved, which
     * gives a seven-value key.
     */
    @Override
    public double computeThreeFailuresExcluded(double tm, double l1, double T1, double l2, double T2, double l3, double T3) {
        //Swap to simplify
        if (T1 <= T2) {
            if (!(T2 <= T3)) {
                if (T1 <= T3) {    // T1<=T3<T2
                    double tmp = T2;
                    T2 = T3;
                    T3 = tmp;
                    tmp = l2;
                    l2 = l3;
                    l3 = tmp;
                } else {            // T3<T1<=T2
                    double tmp = T1;
                    T1 = T3;
                    T3 = T2;
                    T2 = tmp;
                    tmp = l1;
                    l1 = l3;
                    l3 = l2;
                    l2 = tmp;
                }
            }
        } else if (T1 <= T3) {        // T2<T1<=T3
            double tmp = T2;
            T2 = T1;
            T1 = tmp;
            tmp = l2;
            l2 = l1;
            l1 = tmp;
        } else if (T2 <= T3) {        // T2<=T3<T1
            double tmp = T1;
            T1 = T2;
            T2 = T3;
            T3 = tmp;
            tmp = l1;
            l1 = l2;
            l2 = l3;
            l3 = tmp;
        } else {                // T3<T2<T1
            double tmp = T3;
            T3 = T1;
            T1 = tmp;
            tmp = l3;
            l3 = l1;
            l1 = tmp;
        }
        if (_mapResult != null) {
            ResultValue value = null;
            //The cache is for results, not for parameters
            synchronized (_keyResult) {
                _keyResult.setParameters(tm, l1, T1, l2, T2, l3, T3);
                value = _mapResult.get(_keyResult);
            }
            if (value == null) {
                //Not stored, compute !!!
                long time = System.nanoTime();
                double result = _delegate.computeThreeFailuresExcluded(tm, l1, T1, l2, T2, l3, T3);
                time = System.nanoTime() - time;
                //Build the result and store it
                value = new ResultValue(new ResultKey(tm, l1, T1, l2, T2, l3, T3), result, time);
                synchronized (_keyResult) {
                    _mapResult.put(value._params, value);
                }
                if ((_longResult == null) || (_longResult._timeToCompute < time)) {
                    _longResult = value;
                }
                if (!(result >= 0) && (_naN_Count < _naN_Limit)) {
                    _LOG.info(printCurrentResult(result, tm, l1, T1, l2, T2, l3, T3));
                    _naN_Count++;
                }
            }
            return value._result;
        } else {
            //No cache
            double result = _delegate.computeThreeFailuresExcluded(tm, l1, T1, l2, T2, l3, T3);
            if (!(result >= 0) && (_naN_Count < _naN_Limit)) {
                _LOG.info(printCurrentResult(result, tm, l1, T1, l2, T2, l3, T3));
                _naN_Count++;
            }
            return result;
        }
    }
}
