package com.ralrolin.cecilia.lib.distrib.compute;

import com.ralrolin.cecilia.lib.distrib.request.Request;

/**
* 
*  Interface générique {@link Computor}, permettant d'intégrer un moteur de calcul.   
* @see CECILIAClient  
*/

public interface Computor
{
   /** Aucune erreur */
   public static final int NOERROR = 0;

   /**
    * Execution de la requete
    * @param req
    * @return
    */
   public boolean compute(Request req);
   
   /** 
    * Arret du processus
    * @return
    */
   public boolean stop();

   /**
    * Permet de vérifier la validité du moteur de calcul
    * @return
    */
   public boolean verifyEngine();
   
   /**
    * Permet de savoir si -s'il y a une erreur dans l'execution de la requete- on envoie quand meme des resultats
    * (Si true -> on envoie les resultats)
    * @return
    */
   public boolean sendResultIfError();
   
   /**
    * Cree le message correspondant au code d'erreur EngineError (non-NOErreur)
    * @param val
    * @return
    */
   public String createMessage(int val);
}
