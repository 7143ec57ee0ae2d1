package com.ralrolin.cecilia.lib.distrib.compute;

import com.ralrolin.cecilia.lib.distrib.peers.AppPeer;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.util.HashMap;
import java.util.Map;

/**
* 
*  La classe {@link ClientProcessor} est responsable de l'execution des engines
*  specifiques sur le client.
*  Elle contient l'ensemble des {@link PreAndPostProcessor}
*  Ces derniers peuvent aussi servir a faire du pre et du post traitement
* @see PreAndPostProcessor
* @see ResultThreadFilter
* @see InfoServerApp
* @see CECILIAClient
* @see Computor
*/
public class ClientProcessor   {      
  /** Map contenant l'ensemble des CECILIA Processor sur le client */
  protected Map<String,PreAndPostProcessor> _computors;
  
  /**
   * Passed to each processor when a request error is handled.
   */
  protected CECILIAClient _client;
       
  /**
   * Constructeur de la classe cliente
   */
  public ClientProcessor(CECILIAClient client){
    this._client = client;
    this._computors = new HashMap<String,PreAndPostProcessor>();       
  } 
  
  /** 
   * Verifie si le moteur est bien config
   * @param req
   * @return
   */   
  public boolean isEngineOK(Request req)
  {
    // An engine counts as configured only when a processor is registered under its name.
    PreAndPostProcessor computor = _computors.get(req.getEngine());
    if (computor != null)
      return true;
    return false;
  }

  /** Ajoute un Post et Pre Processor */
  public void addComputor(String name, PreAndPostProcessor computor)
  {
    // The first registration for a name wins; later ones are ignored.
    if (_computors.get(name) == null)
    {
      _computors.put(name, computor);
    }
  }
  
  /**
   * Fait un pre-processing, suivant le Pre-And-Post-Processor associe
   * et sur la requete en parametre
   * @param req Requete
   * @return
   */
  public boolean preProcess(Request req)
  {
    PreAndPostProcessor computor = _computors.get(req.getEngine());
    // Throws NullPointerException if the engine has no processor; check with isEngineOK first.
    return computor.preProcess(req);
  }
  
  /**
   * Creation du message pour l'erreur pour l'engine
   * @param engine
   * @param err
   * @return
   */
  public String createMessage(String engine, int err)
  {
    PreAndPostProcessor computor = _computors.get(engine);    
    return computor.createMessage(err);
  }

  /** Permet de stocker le process en cours */  
  public void setCurrentProcess(Process proc){}
  
  /** Permet de recuperer le process en cours */  
  public Process getCurrentProcess(){ return null;}
  
  
  /** Un client est un pair Cecilia \o/ */  
  public AppPeer getCeciliaPeer(){ return _client;}

  
  /** 
   * Traite l'erreur, suivant l'Engine associe a la requete
   * @param req Requete
   * @see Computor
   */
  public void manageRequestError(Request req){
    PreAndPostProcessor computor = _computors.get(req.getEngine());
    computor.manageReqError(req,_client.getServersApp().getServer(req.getServerID()),_client);    
  }

  
  /**
   * Returns what the engine's processor reports for the finished request; an unknown engine throws
   * NullPointerException.
   */
  public boolean doSpecificThreatment(Request req){
    PreAndPostProcessor computor = _computors.get(req.getEngine());
    return computor.manageFinishedRequest(req);
  }

  public String toString(){            
    StringBuilder sb = new StringBuilder();
    sb.append("{");
    for(String key : _computors.keySet())
    {
        sb.append(key).append(",");
    }     
    // Remplace la derniere virgule par l'accolade fermante
    if (_computors.isEmpty())
      sb.append("}");
    else
      sb.replace(sb.length()-1, sb.length(), "}");
    return sb.toString();
  }
}
