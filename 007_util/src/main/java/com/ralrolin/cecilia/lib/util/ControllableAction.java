package com.ralrolin.cecilia.lib.util;

/**
 *  Une interface marquant qu'un traitement peut etre controler par une API commune 
 *  Suspend/Resume/Stop/RequestProcessInfo
 */
public interface ControllableAction
{
    /**
     * Clef générique d'un message d'info concernant le traitement controlable
     */
    public static final String INFO_PROCESS_MSG = "process.msg";
    /**
     * Clef générique d'un message d'info HIGH d'un traitement controlable
     */
    public static final String INFO_PROCESS_MSG_HIGH = "process.msg.high";

    /**
     * Clef générique % complete du traitement controlable
     */
    public static final String INFO_PROCESS_P1000 = "process.p1000";

    /**
     * Demande au traitement de se suspendre
     */
    public void requestSuspend();

    /**
     * Demande a relancer le traitement
     */
    public void requestResume();

    /**
     * Methode permettant a un agent externe d'arreter le traitement prise en
     * compte lors de la prochaine occasion opportune par le traitement
     */
    public void requestStop();

    /**
     * Accès générique basé sur des clefs d'info
     * 
     * @return une chaine  restituant 'instantanément' une information sur le traitement
     */
    public String getInfo(String key);

}
