package com.ralrolin.cecilia.lib.util;

/**
 * Implementation par defaut {@link ControllableAction}
 * 
 *
 */
public class DefaultControllableProcess implements ControllableAction
{
  /**
   * Etat interne du traitement
   * 
   */
  public enum CtrlState
  {
    /**
     * Etat Attente
     */
    WAIT,
    /**
     * Etat Initiation
     */
    INIT,
    /**
     * Etat travail
     */
    WORK,
    /**
     * Etat finition
     */
    FINISH,
    /**
     * Etat Temoin1
     */
    MARK1,
    /**
     * Etat Temoin2
     */
    MARK2,
  }

  /**
   * Etat courant de l'action
   */
  protected CtrlState _state;

  /**
   * Etat par defaut WAIT
   */
  public DefaultControllableProcess()
  {
    _state = CtrlState.WAIT;
  }

  /**
   * Changement d'etat du process
   * 
   * @param stt
   *          etat cible
   */
  public void setState(CtrlState stt)
  {
    _state = stt;
  }

  private Object _locker = new Object();
  // false by default
  private boolean _requestSuspend = false;

  /**
   * Methode permettant a un agent externe de suspendre le traitement la
   * suspension sera prise en compte lors de la prochaine occasion opportune par
   * le traitement
   */
  @Override
  public void requestSuspend()
  {
    // Only sets the flag; the worker blocks at its next checkSuspended call, not immediately.
    _requestSuspend = true;
  }

  /**
   * Si une requete de suspension est active {@link #requestSuspend()} est
   * appellee alors cette methode bloquera l'execution de la methode encapsulant
   * le traitement en attendant un {@link #requestResume()
   * notifyAll} Permet a un autre thread d'appeller {@link #requestResume()} Pour
   * lever le wait
   * 
   * @throws InterruptedException
   */
  public void checkSuspended() throws InterruptedException
  {
    synchronized (_locker)
    {
      // Looping guards against spurious wakeups and a suspend requested again before the waiter
      // runs.
      while (_requestSuspend)
      {
        _locker.wait();
      }
    }
  }

  /**
   * Methode permettant a un agent externe de resume
   * 
   * @see java.lang.Object#notifyAll()
   */
  @Override
  public void requestResume()
  {
    // The flag is cleared before notifyAll so every woken waiter sees false and leaves the loop.
    _requestSuspend = false;
    synchronized (_locker)
    {
      _locker.notifyAll();
    }
  }

  // false by default
  private volatile boolean _requestStop = false;

  /**
   * Methode permettant a un agent externe d'arreter le traitement l'arret
   * sera pris en compte lors de la prochaine occasion opportune par le
   * traitement
   */
  @Override
  public void requestStop()
  {
    _requestStop = true;
    // A suspended worker is released so it can reach its next checkStopped and end.
    if (_requestSuspend) requestResume();
  }

  /**
   * retour true si un arret a ete demande, false sinon
   * 
   */
  public boolean checkStopped()
  {
    return _requestStop;
  }

  /**
   * Libelle de l'etat courant pour les clefs de message, "-1" pour la clef
   * d'avancement, null sinon
   */
  @Override
  public String getInfo(String key)
  {
    // Throws NullPointerException for a null key.
    if (key.equals(INFO_PROCESS_MSG) || key.equals(INFO_PROCESS_MSG_HIGH))
      synchronized (this)
      {
        switch (_state)
        {
          case WAIT:
            return "Wait";
          case INIT:
            return "Init";
          case WORK:
            return "Work";
          case FINISH:
            return "Finnish";
          case MARK1:
            return "Mark1";
          case MARK2:
            return "Mark2";
        }
      }
    // "-1" means progress is not tracked by this default implementation.
    if (key.equals(INFO_PROCESS_P1000)) return "-1";
    return null;
  }

}
