/*
 * A background watchdog thread that waits a bounded time for a request and then reports success or
 * failure. Subclasses must set _assertion and implement success and fail before calling start.
 */
package com.ralrolin.cecilia.lib.distrib.request;

import com.ralrolin.cecilia.lib.distrib.log.Loggeur;

public abstract  class AbstractReqSurveyor
              extends Thread
{
    protected Request _reqToSurvey;
    protected int     _waitTime;

    /**
     * When true, polling stops as soon as the assertion holds; when false, polling stops when the
     * request reports that it is finished.
     */
    protected boolean _speed    = false;
    protected ReqAssertion _assertion ;
    protected String _failtxt;
    /**
     * The number of slices that _waitTime is divided into for polling.
     */
    protected final static int NBRTRIESTOTEST = 10;

    public AbstractReqSurveyor(Request req, int timeToWait)
    {
        this(req, timeToWait, "SURVEYOR " + req.getShortNumber() + " " + timeToWait);
    }

    public AbstractReqSurveyor(Request req, int timeToWait, String name)
    {
        super(name);

        // The thread is a daemon, so a surveyor that is still waiting does not keep the JVM alive.
        setDaemon(true);
        setPriority(Thread.MIN_PRIORITY);
        _reqToSurvey = req;
        _waitTime    = timeToWait;
    }

    protected abstract void success();
    protected abstract void fail();

    /**
     * Polls at most NBRTRIESTOTEST times, then evaluates the assertion once more to choose between
     * success and fail. For example, with _waitTime 5000 it makes up to ten waits of 500 ms, so
     * about 5 s in total.
     */
    public void run()
    {
        // If no assertion has been set, the thread ends with an exception before doing any
        // waiting.
        if(_assertion == null)
        {
            throw new RuntimeException("AbstractReqSurveyor : _assertion == null");
        }

        if(_speed)
        {
            for(int i = 0 ; i < NBRTRIESTOTEST ; i++)
            {

                try
                {
                    synchronized(this)
                    {
                        // Waits on this object's monitor, so a notify on the surveyor cuts the
                        // slice short. If _waitTime is below 10, integer division gives wait(0),
                        // which blocks until the surveyor is notified.
                        wait(_waitTime / NBRTRIESTOTEST);
                    }
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }

                if(_assertion.assertForSurvey())
                {
                    break;
                }
            }
        }
        else
        {
            for(int i = 0 ; i < NBRTRIESTOTEST ; i++)
            {

                try
                {
                    synchronized(this)
                    {
                        wait(_waitTime / NBRTRIESTOTEST);
                    }
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
                if(_reqToSurvey.isFinished())
                    break;
            }
        }
        // Exceptions thrown by the final assertion, success or fail are logged at ERROR level and
        // are not rethrown.
        try
        {
            if(_assertion.assertForSurvey())
            {
                success();
            }
            else
            {
                fail();
            }
        }
        catch(Exception e)
        {
            Loggeur.log(getClass(), Loggeur.ERROR, e.getMessage());
        }
    }


    /**
     * The condition that decides the outcome. Because it is an inner class, it can read the
     * surveyor's fields.
     */
    abstract  class ReqAssertion
    {
        abstract public boolean assertForSurvey();
    }

    public void setFailText(String text)
    {
        _failtxt = text;
    }
}
