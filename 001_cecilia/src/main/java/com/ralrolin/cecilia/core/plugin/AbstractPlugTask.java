/*
 * Provides cooperative suspend, resume and stop control for a task run on its own thread. The
 * control methods, called from other threads, only set volatile flags. The worker must poll
 * checkStopped and call checkSuspended at points where it may pause; checkSuspended blocks on
 * _locker until requestResume clears the suspend flag. requestStop also resumes a suspended worker
 * so it can wake and see the stop flag.
 */
package com.ralrolin.cecilia.core.plugin;

import com.ralrolin.cecilia.core.ResIcoCore;

import javax.swing.Icon;

public abstract class AbstractPlugTask implements PlugTask {

    // Conditions
    private Object     _locker = new Object();

    // Suspend
    private volatile boolean    _requestSuspend      = false;
    /**
     * Holds whether the latest suspend request was a high one; checkSuspended(true) pauses only
     * when this is set.
     */
    private volatile boolean    _requestSuspendHight = false;

    @Override
    public void requestSuspend(boolean hight) {
        _requestSuspendHight = hight;
        _requestSuspend      = true;
    }

    protected void checkSuspended( boolean hight) throws InterruptedException {
        if ( hight  && !_requestSuspendHight) {
            return;
        }
        synchronized (_locker)  {
            while (_requestSuspend) {
                // The while re-checks the flag after every wake-up, so a wake-up without a resume
                // puts the thread back to waiting.
                _locker.wait();
            }
        }
    }

    @Override
    public void requestResume() {
        // The flag is cleared before notify so the woken waiter can leave its loop; notify wakes
        // only one waiting thread.
        _requestSuspend = false;
        synchronized (_locker)  {
            _locker.notify();
        }
    }



    ///////////////////////////////////////////////////////////////////////////
    // Gestion de l'arret
    ///////////////////////////////////////////////////////////////////////////

    private volatile boolean    _requestStop         = false;

    @Override
    public void requestStop() {
        _requestStop = true;
        if (_requestSuspend)  {
            requestResume();
        }
    }

    /**
     * Verifie si on doit etre arrete
     * @return le flag d'arret requis
     */
    protected boolean checkStopped() {
        return _requestStop;
    }

    /**
     * Methode executee au lancement
     */
    @Override
    public void run() {
        // The default body does no work: it loops until stopped and pauses while suspended. An
        // interrupt while waiting ends it.
        try {
            while (!checkStopped() ) {
                checkSuspended( false);
            }
        } catch (InterruptedException e) {
            if (checkStopped()) {
                 return;
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Gestion des informations complementaires
    ///////////////////////////////////////////////////////////////////////////

    /** {@inheritDoc} */
    @Override
    public Icon getIcon(String key) {
        if (key.equals("ptask.icon")) {
           return ResIcoCore.getImageIcon("TASK_START");
        }
        return null;
    }


}
