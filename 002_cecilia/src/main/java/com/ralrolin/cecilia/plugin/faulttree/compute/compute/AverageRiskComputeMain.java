/*
 * Benchmarks every AverageRiskCompute variant on fixed failure-rate and time inputs and prints one
 * semicolon-separated row per input set to standard output. Each print or printEx method writes
 * the input columns, then hands each variant to a matching printCompute or printComputeEx. That
 * method prints the computed value at once and appends an average run time to a shared
 * StringBuffer. The row therefore holds all values first, and the buffered timings are emitted at
 * its end. printAll walks the one-, two- and three-failure cases and the excluded cases in order,
 * and main then prints four direct AverageRiskMarkovProxy results.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import java.io.IOException;

public class AverageRiskComputeMain
{
    protected static final boolean _TRACE = false ;
    
    /**
     * Number of timed repetitions per variant; it is also the divisor that turns the total elapsed
     * nanoseconds into a per-call average.
     */
    private static final int _NBR_TIME = 10 ;
    /**
     * The value is printed straight to standard output, but the timing goes only into the
     * appendable, so the caller decides when timings appear. The first call is not timed; only the
     * later _NBR_TIME calls are.
     */
    private static void printCompute(double l1, double T1, AverageRiskCompute riskCompute, final Appendable appendable) throws IOException
    {
        // The result printed is that of this untimed first call; the timed loop below discards its
        // results.
        double value = riskCompute.computeOneFailures(l1, T1) ;
        System.out.print(";"+value+";") ;
          
        // average duration over _NBR_TIME runs
        final long sT = System.nanoTime() ;
        for (int k = 0 ; k < _NBR_TIME ; k+=1) 
            riskCompute.computeOneFailures(l1, T1) ;
        // The average uses integer division, so it truncates: 25,009 ns over 10 runs is appended
        // as 2500.
        final long sL = System.nanoTime() ;
        
        // The leading ";" makes each timing its own column once the buffer is printed after the
        // values.
        appendable.append(";"+Long.toString((sL-sT)/_NBR_TIME)) ;
    }
    /**
     * Emits one row for a single failure (rate l1, time T1) across the five variants used for
     * non-excluded cases.
     */
    private static void print(double l1, double T1)
    {
        // The empty fields pad the row to the same width as the three-failure row, so value
        // columns line up: ";;" + l1 + ";" + T1 + five ";" gives the same field count as
        // ";;l1;T1;l2;T2;l3;T3;".
        System.out.print(";;"+l1+";"+T1+";;;;;" ) ;
        
        // Collects the timings of all variants so they can be printed after every value on the
        // same line.
        StringBuffer stringBuffer = new StringBuffer() ;
        // Appendable.append declares IOException, so the catch is required even though
        // StringBuffer.append does not throw it. If one call did fail, the remaining variants
        // would be skipped but the timings gathered so far would still be printed.
        try
        {
            printCompute(l1, T1, AverageRiskCompute.create(AverageRiskCompute.Type.FormulaeLimited), stringBuffer) ;
            printCompute(l1, T1, AverageRiskCompute.create(AverageRiskCompute.Type.FormulaeDevelopped), stringBuffer) ;
            printCompute(l1, T1, AverageRiskCompute.create(AverageRiskCompute.Type.FormulaeDeveloppedBig), stringBuffer) ;
            printCompute(l1, T1, AverageRiskCompute.create(AverageRiskCompute.Type.Integrate), stringBuffer) ;
            printCompute(l1, T1, AverageRiskCompute.create(AverageRiskCompute.Type.Markov1), stringBuffer) ;
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace() ;
        }
         // println ends the row: the values already went out via print, so this appends the
         // timings and then the line break.
         System.out.println(stringBuffer.toString()) ;
    }  
    
    /**
     * Two-failure counterpart of the single-failure printCompute; the value goes to standard
     * output and the average time of _NBR_TIME repeated calls goes to the appendable.
     */
    private static void printCompute(double l1, double T1, double l2, double T2, AverageRiskCompute riskCompute, final Appendable appendable) throws IOException
    {
        final double value = riskCompute.computeTwoFailures(l1, T1, l2, T2) ;
        System.out.print(";"+value+";") ;
       
        final long sT = System.nanoTime() ;
        for (int k  = 0 ; k < _NBR_TIME ; k+=1) 
        {
            riskCompute.computeTwoFailures(l1, T1, l2, T2) ;
        }
        final long sL = System.nanoTime() ;
        
        appendable.append(";"+Long.toString((sL-sT)/_NBR_TIME)) ;
    }        
    /**
     * Row for two failures, using the same five variants and the same value-then-timing layout as
     * the single-failure print.
     */
    private static void print(double l1, double T1, double l2, double T2)
    {
        // Three trailing empty fields stand in for the missing l3 and T3 columns, keeping
        // alignment with the three-failure rows.
        System.out.print(";;"+l1+";"+T1+";"+l2+";"+T2+";;;" ) ;
        
        StringBuffer stringBuffer = new StringBuffer() ;
        try
        {
            printCompute(l1, T1, l2, T2, AverageRiskCompute.create(AverageRiskCompute.Type.FormulaeLimited), stringBuffer) ;
            printCompute(l1, T1, l2, T2, AverageRiskCompute.create(AverageRiskCompute.Type.FormulaeDevelopped), stringBuffer) ;
            printCompute(l1, T1, l2, T2, AverageRiskCompute.create(AverageRiskCompute.Type.FormulaeDeveloppedBig), stringBuffer) ;
            printCompute(l1, T1, l2, T2, AverageRiskCompute.create(AverageRiskCompute.Type.Integrate), stringBuffer) ;
            printCompute(l1, T1, l2, T2, AverageRiskCompute.create(AverageRiskCompute.Type.Markov1), stringBuffer) ;
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace() ;
        }
        System.out.println(stringBuffer.toString()) ;
    }

    /**
     * Three-failure counterpart; it times computeThreeFailures in the same way.
     */
    private static void printCompute(double l1, double T1, double l2, double T2, double l3, double T3, AverageRiskCompute riskCompute, final Appendable appendable) throws IOException
    { 
        final double value = riskCompute.computeThreeFailures(l1, T1, l2, T2, l3, T3) ;
        System.out.print(";"+value+";") ;
       
        final long sT = System.nanoTime() ;
        for (int k = 0 ; k < _NBR_TIME ; k+=1) 
            riskCompute.computeThreeFailures(l1, T1, l2, T2, l3, T3) ;
        final long sL = System.nanoTime() ;
        
        appendable.append(";"+Long.toString((sL-sT)/_NBR_TIME)) ;
    }        
    /**
     * Row for three failures; all six input columns are filled, so no padding is needed.
     */
    private static void print(double l1, double T1, double l2, double T2, double l3, double T3)
    {
        System.out.print(";;"+l1+";"+T1+";"+l2+";"+T2+";"+l3+";"+T3+";" ) ;
        
        StringBuffer stringBuffer = new StringBuffer() ;
        try
        {
            printCompute(l1, T1, l2, T2, l3, T3, AverageRiskCompute.create(AverageRiskCompute.Type.FormulaeLimited), stringBuffer) ;
            printCompute(l1, T1, l2, T2, l3, T3, AverageRiskCompute.create(AverageRiskCompute.Type.FormulaeDevelopped), stringBuffer) ;
            printCompute(l1, T1, l2, T2, l3, T3, AverageRiskCompute.create(AverageRiskCompute.Type.FormulaeDeveloppedBig), stringBuffer) ;
            printCompute(l1, T1, l2, T2, l3, T3, AverageRiskCompute.create(AverageRiskCompute.Type.Integrate), stringBuffer) ;
            printCompute(l1, T1, l2, T2, l3, T3, AverageRiskCompute.create(AverageRiskCompute.Type.Markov1), stringBuffer) ;
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace() ;
        }
        System.out.println(stringBuffer.toString()) ;
    }

    /**
     * Same measure-then-time pattern applied to computeTwoFailuresExcluded, which takes the extra
     * leading argument tm.
     */
    private static void printComputeEx(double tm, double l1, double T1, double l2, double T2, AverageRiskCompute riskCompute, final Appendable appendable) throws IOException
    {
        double value = riskCompute.computeTwoFailuresExcluded(tm, l1, T1, l2, T2) ;
        System.out.print(";"+value+";") ;
          
        final long sT = System.nanoTime() ;
        for (int k = 0 ; k < _NBR_TIME ; k+=1) 
            riskCompute.computeTwoFailuresExcluded(tm, l1, T1, l2, T2) ;
        final long sL = System.nanoTime() ;
        
        appendable.append(";"+Long.toString((sL-sT)/_NBR_TIME)) ;
    }        
    /**
     * Excluded rows use eight variants instead of five, so their value and timing columns do not
     * line up with the non-excluded rows.
     */
    private static void printEx(double tm, double l1, double T1, double l2, double T2)
    {
        // tm takes the second field, which the non-excluded rows leave empty, so the l and T
        // columns still sit in the same positions.
        System.out.print(";"+tm+";"+l1+";"+T1+";"+l2+";"+T2+";;;" ) ;

        StringBuffer stringBuffer = new StringBuffer() ;
        try
        {
            printComputeEx(tm, l1, T1, l2, T2, AverageRiskCompute.create(AverageRiskCompute.Type.FormulaeLimited), stringBuffer) ;
            printComputeEx(tm, l1, T1, l2, T2, AverageRiskCompute.create(AverageRiskCompute.Type.FormulaeDevelopped), stringBuffer) ;
            // The Prime variants appear only in the excluded rows; each Prime type directly
            // follows its base type, so their columns sit side by side.
            printComputeEx(tm, l1, T1, l2, T2, AverageRiskCompute.create(AverageRiskCompute.Type.FormulaeDeveloppedPrime), stringBuffer) ;
            printComputeEx(tm, l1, T1, l2, T2, AverageRiskCompute.create(AverageRiskCompute.Type.FormulaeDeveloppedBig), stringBuffer) ;
            printComputeEx(tm, l1, T1, l2, T2, AverageRiskCompute.create(AverageRiskCompute.Type.FormulaeDeveloppedBigPrime), stringBuffer) ;
            printComputeEx(tm, l1, T1, l2, T2, AverageRiskCompute.create(AverageRiskCompute.Type.Integrate), stringBuffer) ;
            printComputeEx(tm, l1, T1, l2, T2, AverageRiskCompute.create(AverageRiskCompute.Type.IntegratePrime), stringBuffer) ;
            printComputeEx(tm, l1, T1, l2, T2, AverageRiskCompute.create(AverageRiskCompute.Type.Markov1), stringBuffer) ;
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace() ;
        }
        System.out.println(stringBuffer.toString()) ;
    }

    /**
     * Three-failure excluded counterpart; it times computeThreeFailuresExcluded with the leading
     * tm.
     */
    private static void printComputeEx(double tm, double l1, double T1, double l2, double T2, double l3, double T3, AverageRiskCompute riskCompute, final Appendable appendable) throws IOException
    {
        double value = riskCompute.computeThreeFailuresExcluded(tm, l1, T1, l2, T2, l3, T3) ;
        System.out.print(";"+value+";") ;
          
        final long sT = System.nanoTime() ;
        for (int k = 0 ; k < _NBR_TIME ; k+=1) 
            riskCompute.computeThreeFailuresExcluded(tm, l1, T1, l2, T2, l3, T3) ;
        final long sL = System.nanoTime() ;
        
        appendable.append(";"+Long.toString((sL-sT)/_NBR_TIME)) ;
    }    
    /**
     * Row for three failures with tm; it runs the same eight variants as the two-failure excluded
     * row.
     */
    private static void printEx(double tm, double l1, double T1, double l2, double T2, double l3, double T3)
    {
        System.out.print(";"+tm+";"+l1+";"+T1+";"+l2+";"+T2+";"+l3+";"+T3+";" ) ;
        
        StringBuffer stringBuffer = new StringBuffer() ;
        try
        {
            printComputeEx(tm, l1, T1, l2, T2, l3, T3, AverageRiskCompute.create(AverageRiskCompute.Type.FormulaeLimited), stringBuffer) ;
            printComputeEx(tm, l1, T1, l2, T2, l3, T3, AverageRiskCompute.create(AverageRiskCompute.Type.FormulaeDevelopped), stringBuffer) ;
            printComputeEx(tm, l1, T1, l2, T2, l3, T3, AverageRiskCompute.create(AverageRiskCompute.Type.FormulaeDeveloppedPrime), stringBuffer) ;
            printComputeEx(tm, l1, T1, l2, T2, l3, T3, AverageRiskCompute.create(AverageRiskCompute.Type.FormulaeDeveloppedBig), stringBuffer) ;
            printComputeEx(tm, l1, T1, l2, T2, l3, T3, AverageRiskCompute.create(AverageRiskCompute.Type.FormulaeDeveloppedBigPrime), stringBuffer) ;
            printComputeEx(tm, l1, T1, l2, T2, l3, T3, AverageRiskCompute.create(AverageRiskCompute.Type.Integrate), stringBuffer) ;
            printComputeEx(tm, l1, T1, l2, T2, l3, T3, AverageRiskCompute.create(AverageRiskCompute.Type.IntegratePrime), stringBuffer) ;
            printComputeEx(tm, l1, T1, l2, T2, l3, T3, AverageRiskCompute.create(AverageRiskCompute.Type.Markov1), stringBuffer) ;
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace() ;
        }
        System.out.println(stringBuffer.toString()) ;
    }

    /**
     * Runs every case group in a fixed order, printing a section label line before each group; the
     * labels start with ";" so they land in the second column.
     */
    private static void printAll()
    {
        // Single-failure cases: a moderate case, a long time (T1 = 100000), and a tiny rate
        // (1e-10) with a short time.
        System.out.println(";1 pannes") ;
        print(0.001, 730.0) ;
        print(0.001, 100000.0) ;
        print(0.0000000001, 10.0) ;
        
        System.out.println(";2 pannes") ;
        print(0.001, 730,    0.00001, 2920.0) ;
        // T1 is written as a factor times 10000, so 0.0001*10000 gives a T1 of about 1 and the
        // next rows step through about 10, 100 and 1000.
        print(0.001, 0.0001*10000,    0.00005, 10) ;
        print(0.001, 0.001*10000,    0.00005, 100) ;
        print(0.001, 0.01*10000,    0.00005, 1000) ;
        print(0.001, 0.1*10000,    0.00005, 10000) ;
        // In these four rows both inputs use the same rate 0.001 and the same time, so the two
        // failures are symmetric.
        print(0.001, 0.0001*10000,    0.001, 0.0001*10000) ;
        print(0.001, 0.001*10000,    0.001, 0.001*10000) ;
        print(0.001, 0.01*10000,    0.001, 0.01*10000) ;
        print(0.001, 0.1*10000,    0.001, 0.1*10000) ;
        print(0.001, 0.001*10000,    0.0003, 0.002*10000) ;
        print(0.001, 0.05*10000,    0.0003, 0.1*10000) ;
        print(0.001, 0.01*10000,    0.0000003, 50000) ;

        System.out.println(";3 pannes") ;
        // The third input has rate 1.0 with T3 = 2920, the largest rate in the whole set.
        print(0.001, 730,    0.00001, 2920,          1.0,2920) ;
        print(0.001, 0.0001*10000,    0.00005, 2,    0.00005, 2) ;
        print(0.001, 0.001*10000,    0.00005, 20,    0.00005, 20) ;
        print(0.001, 0.01*10000,    0.00005, 200,    0.00005, 200) ;
        print(0.001, 0.1*10000,    0.00005, 2000,    0.00005, 2000) ;
        print(0.001, 0.0001*10000,    0.001, 0.0001*10000,    0.001, 0.0001*10000) ;
        print(0.001, 0.001*10000,    0.001, 0.001*10000,    0.001, 0.001*10000) ;
        print(0.001, 0.01*10000,    0.001, 0.01*10000,    0.001, 0.01*10000) ;
        print(0.001, 0.1*10000,    0.001, 0.1*10000,    0.001, 0.1*10000) ;
        print(0.001, 0.001*10000,    0.0003, 0.002*10000,    0.00005, 0.004*10000) ;
        print(0.001, 0.05*10000,    0.0003, 0.1*10000,    0.00005, 0.2*10000) ;
        print(0.001, 0.01*10000,    0.000002, 5000,    0.0000003, 50000) ;
        
        // Excluded two-failure cases repeat the non-excluded inputs with tm fixed at 1.0, so their
        // results can be compared row by row.
        System.out.println(";2 pannes exclusives") ;
        printEx(1.0, 0.001, 730,    0.00001, 2920) ;
        printEx(1.0, 0.001, 0.0001*10000,    0.00005, 10) ;
        printEx(1.0, 0.001, 0.001*10000,    0.00005, 100) ;
        printEx(1.0, 0.001, 0.01*10000,    0.00005, 1000) ;
        printEx(1.0, 0.001, 0.1*10000,    0.00005, 10000) ;
        printEx(1.0, 0.001, 0.0001*10000,    0.001, 0.0001*10000) ;
        printEx(1.0, 0.001, 0.001*10000,    0.001, 0.001*10000) ;
        printEx(1.0, 0.001, 0.01*10000,    0.001, 0.01*10000) ;
        printEx(1.0, 0.001, 0.1*10000,    0.001, 0.1*10000) ;
        printEx(1.0, 0.001, 0.001*10000,    0.0003, 0.002*10000) ;
        printEx(1.0, 0.001, 0.05*10000,    0.0003, 0.1*10000) ;
        printEx(1.0, 0.001, 0.01*10000,    0.0000003, 50000) ;
        // This extra case puts the tiny rate 1e-10 on the first failure and the long time 100000
        // on the second; it combines the second and third single-failure inputs.
        printEx(1.0, 0.0000000001, 10.0,    0.001, 100000.0) ;
       
        // Excluded three-failure cases repeat the three-failure inputs with tm = 1.0.
        System.out.println(";3 pannes exclusives") ;
        printEx(1.0, 0.001, 730,    0.00001, 2920,    1.0, 2920) ;
        printEx(1.0, 0.001, 0.0001*10000,    0.00005, 2,    0.00005, 2) ;
        printEx(1.0, 0.001, 0.001*10000,    0.00005, 20,    0.00005, 20) ;
        printEx(1.0, 0.001, 0.01*10000,    0.00005, 200,    0.00005, 200) ;
        printEx(1.0, 0.001, 0.1*10000,    0.00005, 2000,    0.00005, 2000) ;
        printEx(1.0, 0.001, 0.0001*10000,    0.001, 0.0001*10000,    0.001, 0.0001*10000) ;
        printEx(1.0, 0.001, 0.001*10000,    0.001, 0.001*10000,    0.001, 0.001*10000) ;
        printEx(1.0, 0.001, 0.01*10000,    0.001, 0.01*10000,    0.001, 0.01*10000) ;
        printEx(1.0, 0.001, 0.1*10000,    0.001, 0.1*10000,    0.001, 0.1*10000) ;
        printEx(1.0, 0.001, 0.001*10000,    0.0003, 0.002*10000,    0.00005, 0.004*10000) ;
        printEx(1.0, 0.001, 0.05*10000,    0.0003, 0.1*10000,    0.00005, 0.2*10000) ;
        printEx(1.0, 0.001, 0.01*10000,    0.000002, 5000,    0.0000003, 50000) ;
    }

    /**
     * Prints the full table first; the four lines that follow are printed after it and are not
     * part of any row.
     */
    public static void main(String[] args)
    {
        printAll() ;

        // Calls AverageRiskMarkovProxy directly, constructed with true, on symmetric inputs (rate
        // 0.0001, time 10) for each of the four compute methods. Each result is printed on its own
        // line.
        System.out.println(new AverageRiskMarkovProxy(true).computeTwoFailures(0.0001, 10, 0.0001, 10)) ;
        System.out.println(new AverageRiskMarkovProxy(true).computeTwoFailuresExcluded(1.0, 0.0001, 10, 0.0001, 10)) ;
        System.out.println(new AverageRiskMarkovProxy(true).computeThreeFailures(0.0001, 10, 0.0001, 10, 0.0001, 10)) ;
        System.out.println(new AverageRiskMarkovProxy(true).computeThreeFailuresExcluded(1.0, 0.0001, 10, 0.0001, 10, 0.0001, 10)) ;
  }
}
