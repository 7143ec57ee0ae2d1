/*
 * Builds and evaluates trees of probability laws and parameters for fault-tree leaves. Factory
 * methods wrap varargs into Law, ComposedLaw, ParameterLaw and parameter nodes, and convert later
 * resolves their symbolic parts against a BooleanStore. After a successful convert, getValue(t)
 * gives a failure probability at mission time t: each parameter subtree is evaluated at the same
 * t, and the results feed a closed-form law or the periodic-test state model. The same tree can be
 * written back as prefix text through export, with numbers formatted by an ArborRenderer, or as
 * nested XML elements through exportXML. Apart from the static logger and regex, nodes share no
 * state.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.plugin.faulttree.compute.results.ArborRenderer;

import java.io.IOException;
import java.io.StringReader;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Root type of every node; subclasses decide how symbols are resolved, how a value at time t is
 * computed and how the node prints itself.
 */
public abstract class BooleanExpression
{
    /**
     * Used only by exportXML, to report a parameter reference that neither accepted form matches.
     */
    private static Logger _LOG = Logger.getLogger(BooleanExpression.class.getPackage().getName());
    
    /** parse the expression in order to replace all symbols by expressions */
    public abstract boolean convert(BooleanStore store);

    /** Returns the value of mission t. */
    public abstract double getValue(double t);

    /**
     * Writes the node as prefix text: the law or parameter keyword, then its operands separated by
     * spaces, with numbers formatted by the renderer.
     */
    public abstract void export(Appendable output, ArborRenderer renderer) throws IOException;
    
    /** @return the failure rate of an exponential law, throws an {@link UnsupportedOperationException} by default */
    public double getLambda()
    throws UnsupportedOperationException
    {
        // Only a Law of type EXP overrides this, so callers must expect the exception from any
        // other node.
        throw new UnsupportedOperationException();
    }

    /**
     * The expression stays as text until convert parses it with the store's parser.
     */
    public static BooleanExpression createNamedParameter(String name, String expression)
    {
        return new NamedParameter(name, expression);
    }
    /**
     * A constant leaf whose value is the same for every t.
     */
    public static BooleanExpression createParameterFloat(double value)
    {
        return new ParameterFloat(value);
    }
    /**
     * A reference that convert resolves by name through BooleanStore.getNamedParameter.
     */
    public static BooleanExpression createParameterNamed(String name)
    {
        return new ParameterNamed(name);
    }
    /**
     * Distributions attached to a parameter; the export string is the keyword written by toString
     * and export.
     */
    public static enum TypeParameterLaw
    {
        UNIF("uniform"),
        NORM("normal"),
        NLOG("nlog");
        String _export;
        String getExport()
        { return _export; }
        TypeParameterLaw(String str)
        { _export=str; }
    }
    /**
     * xp must hold only BooleanExpression operands, because AbstractLaw casts each one; convert
     * rejects any count other than two.
     */
    public static BooleanExpression createParameterLaw(TypeParameterLaw type, Object... xp)
    {
        return new ParameterLaw(type, xp);
    }
    
    /**
     * Each law has a keyword for text export and a key used as the XML element name by exportXML.
     * PT3, PT4 and PT10 share the text keyword, so in text form they differ only by operand count,
     * while their XML keys are distinct.
     */
    public static enum TypeLaw
    {
        CST("constant", "CONSTANT"),
        EXP("exponential", "EXPONENTIAL"),
        GLM("GLM", "GLM"),
        GLMa("GLM-asymptotic", "GLM_ASYMP"),
        WEB("Weibull", "WEIBULL"),
        PT3("periodic-test", "PERIODIC"),
        PT4("periodic-test", "PERIODIC_E"),
        PT10("periodic-test", "PERIODIC_C"),
        CMT("CMT", "CMT"),
        DRM("dormant", "DORMANT"),
        NRD("NRD", "NRD"),
        FACTOR("factor", "FACTOR"),
        BOUND("bound-time", "BOUND");
        
        String _export;
        String _xmlExport;
        
        String getExport()
        { return _export; }
        
        String getXMLExport()
        { return _xmlExport; }
        
        TypeLaw(String str, String xmlKey)
        { _export=str; _xmlExport=xmlKey; }
    }

    /**
     * The operand count each type needs is checked only when convert runs, not here.
     */
    public static BooleanExpression createLaw(TypeLaw type, Object... xp)
    {
        return new Law(type, xp);
    }
    /** Creates a new {@link BooleanExpression} which is <b>law</b> multiplied by <b>xp[0]</b> */
    public static BooleanExpression createLawFactor(BooleanExpression law, Object... xp)
    {
        // FACTOR expects exactly one operand in xp, the multiplier; ComposedLaw.convert enforces
        // the count.
        return new ComposedLaw(TypeLaw.FACTOR, law, xp);
    }
    /** Creates a new {@link BooleanExpression} which is the <b>law</b> bounded by <b>xp[0]</b> and <b>xp[0]+xp[1]</b> */
    public static BooleanExpression createLawBound(BooleanExpression law, Object... xp)
    {
        // BOUND expects two operands, start and duration; getValue shifts t into that window
        // before asking the wrapped law.
        return new ComposedLaw(TypeLaw.BOUND, law, xp);
    }
    
    /** abstract class which groups all the calls to {@link BooleanExpression#convert(BooleanStore)} for all parameters */
    static abstract class AbstractLaw extends BooleanExpression
    {
        /**
         * Operands in the order given to the factory; getValue reads them by position, so that
         * order is the law's signature.
         */
        BooleanExpression[] _parameters;
        /**
         * Casts every element, so a non-BooleanExpression argument fails here with a
         * ClassCastException.
         */
        AbstractLaw(Object[] objects)
        {
            _parameters=new BooleanExpression[objects.length];
            for (int i=objects.length-1; i>=0; --i)
                _parameters[i]=(BooleanExpression)objects[i];
        }
        @Override
        public boolean convert(BooleanStore store)
        {
            // Stops at the first operand that fails to resolve, so operands after it in this walk
            // stay unconverted.
            for (int i=_parameters.length-1; i>=0; --i)
                if (!_parameters[i].convert(store)) return false;
            return true;
        }
        /**
         * Builds the form used by toString, with each operand preceded by one space.
         */
        protected void appendParameters(StringBuffer buffer)
        {
            for (int i=0; i<_parameters.length; ++i)
                buffer.append(" ").append(_parameters[i].toString());
        }
        /**
         * Same layout as appendParameters, but each operand's export is called so that numbers go
         * through the renderer.
         */
        protected void exportParameters(Appendable buffer, ArborRenderer renderer)
        throws IOException
        {
            for (int i=0; i<_parameters.length; ++i)
            {
                buffer.append(" ");
                _parameters[i].export(buffer, renderer);
            }
        }
    }
    
    /**
     * A named expression: it holds text until convert swaps in the parsed tree, and afterwards it
     * evaluates and exports through that tree.
     */
    public static class NamedParameter extends BooleanExpression
    {
        /** Name of the parameter */
        String _name;
        
        /** At the initialisation it's a string representing the expression but after the association it's an instance of {@link BooleanExpression} ! */
        Object _delegate;
        
        NamedParameter(String name, String refExp)
        {
            _name=name;
            _delegate=refExp;
        }
        @Override
        public boolean convert(BooleanStore store)
        { // find and parse the expression
            BooleanParser parser=store.getParser(); 
            // Restarts the store's shared parser on this expression's text; the second argument is
            // passed through unchanged.
            parser.restart(new StringReader(_delegate.toString()), 278);
            parser.run();
            // On a parse error _delegate keeps its text, so getValue and export still cannot be
            // used.
            if (parser.withError()) return false;
            _delegate=parser.getBooleanExpression();
            return true;
        }
        /**
         * Casts _delegate, so a successful convert must come first; before that the cast fails.
         */
        public double getValue(double t)
        { // recursive
            return ((BooleanExpression)_delegate).getValue(t);
        }
        @Override
        public String toString()
        {
            StringBuffer buffer=new StringBuffer();
            buffer.append(_name);
            // Shows the value at t=0, so convert must also have run; for example, a parameter p
            // whose expression evaluates to 0.5 prints as "p[=0.5]".
            buffer.append("[=").append(getValue(0.)).append("]");
            return buffer.toString();
        }
        @Override
        public void export(Appendable buffer, ArborRenderer renderer)
        throws IOException
        {
            buffer.append(_name);
            buffer.append("[=");
            ((BooleanExpression)_delegate).export(buffer, renderer);
            buffer.append("]");
        }
    }
    
    public static class ParameterFloat extends BooleanExpression
    {
        double _value;

        ParameterFloat(double value)
        { _value=value; }
        /**
         * A literal has nothing to resolve, so convert always succeeds.
         */
        @Override
        public boolean convert(BooleanStore booleanStore)
        { return true; }
        public double getValue(double t)
        { return _value; }
        @Override
        public String toString()
        {
            return Double.toString(_value);
        }
        @Override
        public void export(Appendable buffer, ArborRenderer renderer)
        throws IOException
        {
            buffer.append(renderer.formatNumber(_value));
        }
    }
    /**
     * A reference whose target is looked up in the store; unlike NamedParameter it holds no
     * expression of its own.
     */
    public static class ParameterNamed extends BooleanExpression
    {
        /** At the initialisation it's a string representing the reference but after the association it's an instance of {@link BooleanExpression} ! */
        Object _delegate;
        
        ParameterNamed(String name)
        { _delegate=name; }
        @Override
        public boolean convert(BooleanStore store)
        {
            String name=(String)_delegate;
            // Replaces the name with whatever the store returns; a null result makes convert fail
            // and leaves _delegate null.
            _delegate=store.getNamedParameter(name);
            if (_delegate==null) return false;
            return true;
        }
        /**
         * Needs a successful convert; the target may itself be a NamedParameter, which in turn
         * evaluates its own parsed tree.
         */
        public double getValue(double t)
        { // recursive
            return ((BooleanExpression)_delegate).getValue(t);
        }
        @Override
        public String toString()
        {
            // A target that is a NamedParameter prints by name only; any other target prints its
            // own text, which before convert is the raw reference name.
            if (_delegate instanceof NamedParameter)
                return ((NamedParameter)_delegate)._name;
            return _delegate.toString();
        }
        @Override
        public void export(Appendable buffer, ArborRenderer renderer)
        throws IOException
        {
            // Handles three states. A NamedParameter target writes its name only, without its
            // definition. Any other resolved expression is exported in full. An unconverted
            // reference is still a name string and is written as is.
            if (_delegate instanceof NamedParameter)
                buffer.append(((NamedParameter)_delegate)._name);
            else if (_delegate instanceof BooleanExpression)
                ((BooleanExpression)_delegate).export(buffer, renderer);
            else buffer.append(_delegate.toString());
        }
    }
    
    public static class ParameterLaw extends AbstractLaw
    {
        TypeParameterLaw _type;
        ParameterLaw(TypeParameterLaw type, Object[] xp)
        {
            super(xp);
            _type=type;
        }
        @Override
        public boolean convert(BooleanStore store)
        {
            // Every distribution type requires exactly two operands.
            if (_parameters.length!=2) return false;
            return super.convert(store);
        }
        /**
         * Returns one representative value rather than a sample: the first operand for NORM and
         * NLOG, and the midpoint for UNIF; for example, uniform 2 and 4 gives (2+4)/2 = 3.
         */
        public double getValue(double t)
        {
            switch(_type)
            {
            case NORM: return _parameters[0].getValue(t);
            case NLOG: return _parameters[0].getValue(t);
            case UNIF:
                return (
                        _parameters[0].getValue(t)
                        +_parameters[1].getValue(t) )/2.;
            default: return Double.NaN;
            }
        }
        @Override
        public String toString()
        {
            StringBuffer buffer=new StringBuffer();
            buffer.append(_type.getExport());
            appendParameters(buffer);
            return buffer.toString();
        }
        @Override
        public void export(Appendable buffer, ArborRenderer renderer)
        throws IOException
        {
            buffer.append(_type.getExport());
            exportParameters(buffer, renderer);
        }
    }
    
    /**
     * Clamps into [0,1]; NaN passes through unchanged because both comparisons are false.
     */
    public static double verifyPrba(double value)
    {
        if (value<0.)
        {
            return 0.;
        }
        if (value>1.)
        {
            return 1.;
        }
        return value;
    }
    /**
     * Clamps negatives to 0 with no upper bound; NaN passes through.
     */
    public static double verifyRate(double value)
    {
        if (value<0.)
        {
            return 0.;
        }
        return value;
    }
    /**
     * Same clamping as verifyRate, applied to durations and instants.
     */
    public static double verifyDate(double value)
    {
        if (value<0.)
        {
            return 0.;
        }
        return value;
    }
    /**
     * Maps 0 to 0 and anything else, NaN included, to 1.
     */
    public static double verifyBool(double value)
    {
        if (value==0.) return 0.;
        else return 1.;
    }

    /**
     * Compute the probability of a periodic test.
     * @param lambda
     *          failure rate
     * @param lambdaStar
     *          failure rate in test
     * @param mu
     *          repair rate
     * @param tau
     *          test periodicity
     * @param theta
     *          time before the first test
     * @param gamma
     *          probability of test failure
     * @param pi
     *          test duration
     * @param x
     *          0: test on standby, 1: test on operating
     * @param sigma
     *          probability to detect an unavailabity
     * @param omega
     *          probability of failure during repair
     * @param t
     *          mission time
     * @return the probability to be in failure state at time t.
     */
    private static double computeFullTestPeriodic(
            double lambda, double lambdaStar, double mu, double tau, double theta,
            double gamma, double pi, double x, double sigma, double omega, double t)
    {
        // Before the first test the component follows a plain exponential law; for example,
        // lambda=0.001, theta=100 and t=50 give 1-exp(-0.05) ≈ 0.0488.
        if (t<theta) return 1.-Math.exp(-lambda*t);

        // A: working, F: failed, R: under repair; the state at the first test comes from an exponential law
        double A=Math.exp(-lambda*theta), F=1.-A, R=0., A1, F1, R1, A2, F2, pf, pr, T=theta, dt, R2;
        // stop marks that t falls inside the phase being processed, so that phase is the last one
        // computed.
        boolean stop=false;
        // Each pass handles one period starting at T: a test phase of length pi, then a working
        // phase up to T+tau. T advances by tau, and the loop returns from the pass whose window
        // contains t.
        for (;;)
        {// from now consider that we are alway in test period
            // test bloc
            if (t<T+pi)
            {   dt=t-T; stop=true;
            } else
            {   dt=pi; stop=false;
            }
            // Fresh accumulators for the next state; A, F and R must keep their start-of-phase
            // values until the aggregation step.
            A1=0.; F1=0.; R1=0.;
            // A to A*
            A2=A*(1.-gamma);
            // A test-caused failure, with probability gamma, moves that share of working units
            // straight to failed.
            F2=A*gamma;
            // test failure
            pf=Math.exp(-lambdaStar*dt);
            // A* to F*
            F2+=A2*(1.-pf);
            // A* always in test
            A1+=A2*pf;
            // F* to A
            F1+=F2*(1.-sigma);
            // With probability sigma a failed unit is detected and sent to repair; the rest stays
            // failed.
            R1+=F2*sigma; // the F* become rectified
            // F to A
            F1+=F*(1.-sigma);
            // Units already failed before the test are detected with the same probability sigma.
            R1+=F*sigma; // the F become rectified
            // maintenance
            pr=Math.exp(-mu*dt);
            // pf becomes the share of repairs that finish within dt and stay working:
            // mu/(mu-lambda)(e^{-lambda dt}-e^{-mu dt}). When lambda equals mu that formula is
            // 0/0, so its limit mu dt e^{-mu dt} is used. Repair is applied to R from the start of
            // the phase, so units sent to repair during this test only begin repairing in the next
            // phase.
            if (lambda==mu) pf=mu*dt*pr;
            else pf=mu/(mu-lambda)*(Math.exp(-lambda*dt)-pr);
            // still under repair
            R2=R*pr;
            // repaired and working
            A2=R*(1.-omega)*pf;
            // failure during maintenance, faiture state
            F2=R-R2-A2;
            // aggregation
            A1+=A2; F1+=F2; R1+=R2;
            // back to main prob system
            A=A1; F=F1; R=R1;
            // When t ends inside the test phase and x is 0, the result is one minus the
            // repaired-and-working share A2 of this step; otherwise it is one minus the whole
            // working share A.
            if (stop) return x==0. ? 1.-A2 : 1.-A;
            // now we are about working
            if (t<T+tau)
            {   dt=t-T-pi; stop=true;
            } else
            {   dt=tau-pi; stop=false;
            }
            // The working phase lasts tau-pi, or only up to t when t falls inside it.
            A1=0.; F1=0.; R1=0.;
            pf=Math.exp(-lambda*dt);
            // A stays working or fails
            A1+=A*pf;
            // Working units fail at rate lambda, and failed units stay failed because nothing
            // detects them outside a test.
            F1+=A*(1.-pf);
            // F stays failed
            F1+=F;
            // maintenance occured during the working phase
            pr=Math.exp(-mu*dt);
            // Same repair split as in the test phase, again applied to R from the start of this
            // phase.
            if (lambda==mu) pf=mu*dt*pr;
            else pf=mu/(mu-lambda)*(Math.exp(-lambda*dt)-pr);
            // still under repair
            R2=R*pr;
            // repaired and working
            A2=R*(1.-omega)*pf;
            // failure during maintenance, faiture state
            F2=R-R2-A2;
            // aggregation
            A1+=A2; F1+=F2; R1+=R2;
            // back to main prob system
            A=A1; F=F1; R=R1;
            // Inside the working phase both values of x give one minus the working share.
            if (stop) return 1.-A;
            T+=tau;
        }
    }
    
    /** Implementation of method {@link BooleanExpression#convert(BooleanStore)} for all laws */
    public static class Law extends AbstractLaw // Parameters are expression
    {
        TypeLaw _type;
        Law(TypeLaw type, Object[] xp)
        {
            super(xp);
            _type=type;
        }
        @Override
        public boolean convert(BooleanStore store)
        {
            // Checks the operand count per type before resolving, so for example PT10 needs
            // exactly ten. FACTOR and BOUND fall through unchecked, and getValue in this class
            // returns NaN for them.
            switch(_type)
            {
            case EXP:
            case CST:  
                if (_parameters.length!=1) return false;
                break;
            case GLMa: 
            case NRD:
                if (_parameters.length!=2) return false;
                break;
            case PT3:
            case GLM:
            case WEB:
            case CMT:
            case DRM:
                if (_parameters.length!=3) return false;
                break;
            case PT4:
                if (_parameters.length!=4) return false;
                break;
            case PT10:
                if (_parameters.length!=10) return false;
                break;
            default: // nothing to do
            }
            return super.convert(store);
        }
        @Override
        public double getValue(double t)
        {
            switch(_type)
            {
            // The single operand is clamped to a probability.
            case CST: return verifyPrba(_parameters[0].getValue(t));
            case EXP:
            {
                double lbd=verifyRate(_parameters[0].getValue(t));
                // Exponential unreliability; for example, rate 0.01 at t=100 gives 1-e^{-1} ≈
                // 0.632.
                return 1-Math.exp(-lbd*t);
            }
            case NRD:
            {
                double mu=verifyRate(_parameters[0].getValue(t));
                double duree=verifyDate(_parameters[1].getValue(t));
                // e^{-mu d}: the chance that an exponential repair at rate mu has not finished
                // after duration d.
                return Math.exp(-mu*duree);
            }
            case GLMa: { // asymptoptic simplification for the maintenance rate
                double l=verifyRate(_parameters[0].getValue(t));
                double m=verifyRate(_parameters[1].getValue(t));
                // Steady-state unavailability, independent of t; for example, l=1 and m=9 give
                // 0.1.
                return l/(l+m);
            }
            case GLM:
            {
                double g=verifyPrba(_parameters[0].getValue(t));
                double l=verifyRate(_parameters[1].getValue(t));
                double m=verifyRate(_parameters[2].getValue(t));
                // Equals g at t=0, because the exponential term is then 1 and the expression
                // collapses to g; it tends to l/(l+m) as t grows.
                return l/(l+m) - (l - g*(l+m))/(l+m)*Math.exp(-(l+m)*t);
            }
            case WEB: // \int_{}^{}\ \frac{\beta t^{\beta -1}}{\eta ^{\beta }}\ e^{-(t/\eta )^{\beta }}\ dt
            {
                // alpha acts as the scale and beta as the shape; both are read unclamped and
                // forced positive below.
                double alpha=_parameters[0].getValue(t);
                double beta=_parameters[1].getValue(t); // 1 -> EXP, 2 -> Rayleigh
                double t0=_parameters[2].getValue(t);
                // The law starts at t0: before t0 the shifted time is 0, so the result is 0.
                double tf=t<t0 ? 0. : t-t0;
                if (alpha<=0.) alpha=1.e-9; // keep alpha and beta strictly positive
                if (beta<=0.) beta=1.e-9;
                // With beta=1 this is an exponential with rate 1/alpha; for example, alpha=100,
                // t0=0 and t=100 give 1-e^{-1}.
                double inside=Math.pow((tf/alpha),beta);
                double v=1-Math.exp(-inside);
                if (v<0.) v=0.;
                if (v>1.) v=1.;
                return v;
            }
            case PT3:
            { // exponential law restarted at each period after t0
                double lambda=verifyRate(_parameters[0].getValue(t));
                double period=verifyDate(_parameters[1].getValue(t));
                // t0 is not clamped, so a negative start is accepted.
                double t0=_parameters[2].getValue(t);
                double tf=t;
                if (tf>=t0) {
                    tf=t-t0;
                    // Time since the last restart; for example, t0=10, period=100 and t=250 give
                    // 240-200 = 40. Before t0 the raw t is used.
                    tf-=period*Math.floor(tf/period);
                }
                double v=1-Math.exp(-lambda*tf);
                return verifyPrba(v);
            }
            case CMT:
            {
                double lbd=verifyRate(_parameters[0].getValue(t));
                double MT=verifyDate(_parameters[1].getValue(t));
                double Q=verifyPrba(_parameters[2].getValue(t));
                // Adds a fixed probability Q to the exponential failure over MT and clamps the sum
                // to at most 1.
                return verifyPrba(Q+1.-Math.exp(-lbd*MT));
            }
            case DRM:
            {
                double lambda=verifyRate(_parameters[0].getValue(t));
                double MTTR=verifyDate(_parameters[1].getValue(t));
                double delay=verifyDate(_parameters[2].getValue(t));
                double d=lambda*delay;
                double e=1.-Math.exp(-lambda*delay);
                double m=lambda*MTTR*e;
                // d is lambda*delay, e is the exponential failure over the delay, and m is e
                // weighted by lambda*MTTR; the ratio is clamped to a probability.
                double v=(d-e+m)/(d+m);
                return verifyPrba(v);
            }
            case PT4:
            { // lambdaStar = lambda, gamma = 0., pi = 0., x = 1. , sigma = 1., omega = 0.
                double lambda=verifyRate(_parameters[0].getValue(t));
                double mu=verifyRate(_parameters[1].getValue(t));
                double tau=verifyDate(_parameters[2].getValue(t));
                double theta=verifyDate(_parameters[3].getValue(t));
                double lambdaStar=lambda, gamma=0., pi=0., x=1., sigma=1., omega=0.;
                // With pi=0 each test phase has dt=0, so a test only moves every failed unit into
                // repair at once, since sigma is 1.
                return computeFullTestPeriodic(lambda, lambdaStar, mu, tau, theta, gamma, pi, x, sigma, omega, t);
            }
            case PT10:
            {
                double lambda=verifyRate(_parameters[0].getValue(t));
                double lambdaStar=verifyRate(_parameters[1].getValue(t));
                double mu=verifyRate(_parameters[2].getValue(t));
                double tau=verifyDate(_parameters[3].getValue(t));
                double theta=verifyDate(_parameters[4].getValue(t));
                double gamma=verifyPrba(_parameters[5].getValue(t));
                double pi=verifyDate(_parameters[6].getValue(t));
                // x is reduced to 0 or 1 so that the final step of computeFullTestPeriodic picks
                // one of its two endings.
                double x=verifyBool(_parameters[7].getValue(t));
                double sigma=verifyPrba(_parameters[8].getValue(t));
                double omega=verifyPrba(_parameters[9].getValue(t));
                return computeFullTestPeriodic(lambda, lambdaStar, mu, tau, theta, gamma, pi, x, sigma, omega, t);
            }
            }
            // Reached for FACTOR and BOUND, which only ComposedLaw evaluates.
            return Double.NaN; // mission impossible
        }
        @Override
        public double getLambda()
        throws UnsupportedOperationException
        {
            // Only EXP has a single rate; it is evaluated at t=0, so a time-dependent operand
            // gives its initial value.
            if (_type==TypeLaw.EXP)
            {
                return verifyRate(_parameters[0].getValue(0.));
            }
            return super.getLambda();
        }
        @Override
        public String toString()
        {
            StringBuffer buffer=new StringBuffer();
            buffer.append(_type.getExport());
            appendParameters(buffer);
            return buffer.toString();
        }
        @Override
        public void export(Appendable buffer, ArborRenderer renderer)
        throws IOException
        {
            buffer.append(_type.getExport());

            exportParameters(buffer, renderer);
        }
    }
    
    /**
     * Wraps another expression: FACTOR scales its value by the operand, and BOUND evaluates it on
     * a shifted, capped clock.
     */
    public static class ComposedLaw extends AbstractLaw 
    {
        TypeLaw _type;
        BooleanExpression _delegate;

        ComposedLaw(TypeLaw type, BooleanExpression delegate, Object[] xp)
        {
            super(xp);
            _type=type;
            _delegate=delegate;
        }
        @Override
        public boolean convert(BooleanStore store)
        {
            switch(_type)
            {
            case FACTOR: 
                if (_parameters.length!=1) return false;
                break;
            case BOUND: 
                if (_parameters.length!=2) return false;
                break;
            default:
            }
            // The wrapped law is resolved before this node's own operands, and a failure there
            // returns before the operands are touched.
            if (!_delegate.convert(store)) return false;
            return super.convert(store);
        }
        @Override
        public double getValue(double t)
        {
            switch(_type)
            {
            case FACTOR:
                // For example, a factor of 2 on 0.3 gives 0.6, while a factor of 4 gives 1.2,
                // clamped to 1.
                return verifyPrba(_parameters[0].getValue(t)
                                 *_delegate.getValue(t));
            case BOUND:
            {
                double v, t0, tf;
                v=t; t0=_parameters[0].getValue(t);
                tf=verifyDate(_parameters[1].getValue(t));
                // Before t0 the clock stays at 0, inside the window it runs as t-t0, and after
                // t0+tf it freezes at tf; for example, t0=5 and tf=10 give 0 at t=3, 3 at t=8 and
                // 10 at t=20.
                if (t<t0) v=0.; else if (t>t0+tf) v=tf; else v=t-t0;
                return _delegate.getValue(v);
            }
            default:
                return Double.NaN; // mission impossible
            }
        }
        @Override
        public String toString()
        {
            StringBuffer buffer=new StringBuffer();
            buffer.append(_type.getExport());
            appendParameters(buffer);
            // The prefix form puts the wrapped law last, after this node's own operands.
            buffer.append(" ");
            buffer.append(_delegate.toString());
            return buffer.toString();
        }
        @Override
        public void export(Appendable buffer, ArborRenderer renderer)
        throws IOException
        {
            buffer.append(_type.getExport());
            exportParameters(buffer, renderer);
            buffer.append(" ");
            _delegate.export(buffer, renderer);

        }
    }
    
    /**
     * Matches a reference that opens with a quote or backtick, has a name free of quotes and
     * brackets, then a bracketed integer and a closing quote; for example, `valve[12]' yields the
     * groups "valve" and "12".
     */
    private static final Pattern PATTERN_ID = Pattern.compile("['`]([^'\\[]+)\\[([0-9]+)\\]'");

    /** writes the XML form of the {@link BooleanExpression} object, split into laws and parameters, to <b>buffer</b> */
    @SuppressWarnings(value = { "nls" })
    public static void exportXML(BooleanExpression expression, double parameterDefaultValue, Appendable buffer, String tabs, ArborRenderer renderer)
    throws IOException
    {
        // Output comes only from Law, ParameterFloat, ParameterLaw, ParameterNamed and a BOUND
        // ComposedLaw; other nodes write nothing.
        if (expression instanceof Law)
        {
            Law law=(Law)expression;
            buffer.append(tabs).append("<").append(law._type.getXMLExport()).append(">\n");
            // A constant law with no operands takes the caller's default value. Operands are
            // exported with NaN as the default, so this substitution applies only where a caller
            // supplies a real value.
            if ( law._type == TypeLaw.CST && law._parameters.length == 0 && !Double.isNaN(parameterDefaultValue))
            {
                buffer.append(tabs).append("<VALUE_PARAMETER VALUE=\"").append(renderer.formatNumber(parameterDefaultValue)).append("\">");
                buffer.append("</VALUE_PARAMETER>\n");
            } else 
            for (BooleanExpression param: law._parameters)
            {
                // Each operand is written one tab deeper.
                exportXML(param, Double.NaN, buffer, tabs+"\t", renderer);
            }
            buffer.append(tabs).append("</").append(law._type.getXMLExport()).append(">\n");
        }
        else if (expression instanceof ParameterFloat)
        { 
            ParameterFloat param=(ParameterFloat)expression;
            buffer.append(tabs).append("<VALUE_PARAMETER VALUE=\"").append(renderer.formatNumber(param._value)).append("\">");
            buffer.append("</VALUE_PARAMETER>\n");
        }
        else if (expression instanceof ParameterLaw)
        { 
            ParameterLaw param=(ParameterLaw)expression;
            switch (param._type)
            {
            case UNIF:
                buffer.append(tabs).append("<UNIFORM");
                // Bounds are written as numbers evaluated at t=1, so only their values appear, not
                // their expressions.
                buffer.append(" MIN=\"").append(renderer.formatNumber(param._parameters[0].getValue(1.))).append("\"");
                buffer.append(" MAX=\"").append(renderer.formatNumber(param._parameters[1].getValue(1.))).append("\">");
                buffer.append("</UNIFORM>\n");
                break;
            case NLOG:
                buffer.append(tabs).append("<LOGNORMAL");
                buffer.append(" MEAN=\"").append(renderer.formatNumber(param._parameters[0].getValue(1.))).append("\"");
                buffer.append(" ERROR=\"").append(renderer.formatNumber(param._parameters[1].getValue(1.))).append("\">");
                buffer.append("</LOGNORMAL>\n");
                break;
            case NORM:
                buffer.append(tabs).append("<NORMAL");
                buffer.append(" MEAN=\"").append(renderer.formatNumber(param._parameters[0].getValue(1.))).append("\"");
                buffer.append(" STDDEV=\"").append(renderer.formatNumber(param._parameters[1].getValue(1.))).append("\">");
                buffer.append("</NORMAL>\n");
                break;
            }
        }
        else if (expression instanceof ParameterNamed)
        { 
            ParameterNamed namedParam=(ParameterNamed)expression;
            String strParam=namedParam.toString();
            // A reference printed as 'name' becomes a PARAMETER_REF with the quotes stripped; the
            // length check rules out a lone quote or an empty pair of quotes.
            if ( strParam.length()>2 && strParam.startsWith("'") && strParam.endsWith("'") )
            { 
                buffer.append(tabs).append("<PARAMETER_REF VALUE=\"").append(strParam.substring(1,strParam.length()-1)).append("\">");
                buffer.append("</PARAMETER_REF>\n");
            }
            else
            {
                // Other forms must match PATTERN_ID and are written as name/index, so `valve[12]'
                // becomes valve/12; anything else is only logged.
                Matcher matcher=PATTERN_ID.matcher( namedParam.toString() );
                if ( matcher.matches() )
                {
                    buffer.append(tabs).append("<PARAMETER_REF VALUE=\"").append(matcher.group(1)).append("/").append(matcher.group(2));
                    buffer.append("\">");
                    buffer.append("</PARAMETER_REF>\n");
                } else
                  _LOG.severe("The named parameter '"+namedParam.toString()+"' unmatched");
            }
        }
        else if (expression instanceof ComposedLaw)
        {
            ComposedLaw composedLaw=(ComposedLaw)expression;
            // Only BOUND is written, so a FACTOR wrapper produces no output.
            if (composedLaw._type==TypeLaw.BOUND)
            {
                // The wrapped expression must be a Law, or the cast fails. Its element encloses
                // the BOUND element followed by the law's own operands.
                Law delegateLaw=(Law)composedLaw._delegate;
                buffer.append(tabs).append("<").append(delegateLaw._type.getXMLExport()).append(">\n");
                buffer.append(tabs).append("\t<").append(composedLaw._type.getXMLExport());
                buffer.append(" BEGIN=\"").append(renderer.formatNumber(composedLaw._parameters[0].getValue(1.))).append("\"");
                buffer.append(" DURATION=\"").append(renderer.formatNumber(composedLaw._parameters[1].getValue(1.))).append("\">");
                buffer.append("</").append(composedLaw._type.getXMLExport()).append(">\n");
                for (BooleanExpression param: delegateLaw._parameters)
                {
                    // Unlike the Law branch, this passes the caller's default on to the operands.
                    exportXML(param, parameterDefaultValue, buffer, tabs+"\t", renderer);
                }
                buffer.append(tabs).append("</").append(delegateLaw._type.getXMLExport()).append(">\n");
            }
        }
    }
}
