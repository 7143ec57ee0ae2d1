package com.ralrolin.cecilia.plugin.faulttree.compute.bddmemory;

import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.awt.Window;
import java.util.Map;

/**
 * Classe abstraite représentant les options de la méthode d'optimisation mémoire
 * utilisée par Aralia.
 */
public abstract class OptionsAralia
{
	 /** type de configuration
	  * @see #setConfig(com.ralrolin.cecilia.plugin.faulttree.compute.bddmemory.OptionsAralia.Type)
	  */
	 public enum Type
	 {
	     /**
	      * The first three entries select fixed option sets. CFGUser selects the options held in
	      * _userOptions.
	      */
	     CFG1("DLG_ARALIA_ETUDE1"),
	     CFG2("DLG_ARALIA_ETUDE2"),
	     CFG3("DLG_ARALIA_ETUDE3"),
	     CFGUser("DLG_ARALIA_OPTION_UTILISATEUR");

	     /** libellé i18n */
	     String _label;

	     /** Constructeur
	      * 
	      * @param label Nom du libellé en ressource
	      */
	     Type(String label)
	     {
	         // This holds a resource key, not displayed text. getLabel resolves it in the current
	         // language.
	         this._label = label;
	     }

	     /** Accesseur aux libellés
		 *
		 * @return le libellé dans la langue courante
		 */
        String getLabel()
        {
            return ResCompute.getString(this._label);
        }
	 }

    /** type de configuration par défaut */
    protected Type _config = Type.CFG1;
    /** Options utilisateurs */
    protected Map<String, String> _userOptions;

    
    /** Constructeur */
    public OptionsAralia()
    {
		//options par defaut
		this._userOptions = getConfigOptions(this._config);
    }


    /** Acesseur aux options de configurations utilisateurs
     * 
     * @return map nom, valeur
     * @see #getConfig()
     * @see #setConfig(com.ralrolin.cecilia.plugin.faulttree.compute.bddmemory.OptionsAralia.Type)
     */
    public Map<String, String> getUserOptions()
    {
        // This returns the live map, not a copy. readUserConfig clears and refills this same
        // instance.
        return this._userOptions;
    }

    /** Accesseur au type de configuration utilisée
     * 
     * @return le type de configuration
     * @see #setConfig(com.ralrolin.cecilia.plugin.faulttree.compute.bddmemory.OptionsAralia.Type)
     * @see #getUserOptions()
     */
    public Type getConfig()
    {
        return this._config;
    }

    /** Modification du type de configuration utilisée
     * 
     * @param cfgType type de configuration
     * @see #getConfig()
     */
    public void setConfig(Type cfgType)
    {
        // Only the type changes here. _userOptions stays as it was, so switching back to CFGUser
        // restores the earlier user values.
        this._config = cfgType;
    }

    /** Acesseur aux options d'un type de configuration
    *
    * @param typeConfig choix du type de configuration
    * @return map nom, valeur
    * @see #_userOptions
    */
    protected abstract Map<String, String> getConfigOptions(Type typeConfig);

    
	/** Methode Changement des parametres
	*
	*  @param parent composant container
	*  @param title titre du dialogue
	 * @return true si les parametres ont changé
	*/
    public abstract boolean changeWithDialog(Window parent, String title);

    /** Methode generation de la configuration
	*
	*  @param dline vrai pour une production sous forme de commandes "set" <BR>
	*     faux pour une lisibilite optimale
	*
	*  @return texte de configurations Aralia
	*/
    public abstract String generateConfigurations(boolean dline);


	/** Methode de lecture de la configuration
	*
	*  @param text texte de configurations Aralia
	*/
    public abstract void readUserConfig(String text);

}
