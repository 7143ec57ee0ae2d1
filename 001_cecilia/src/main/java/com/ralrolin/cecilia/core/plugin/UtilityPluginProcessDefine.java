package com.ralrolin.cecilia.core.plugin;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

/**
 * Base for script generators that expand the post-process define marker into the plugin's
 * definition.
 */
public abstract class UtilityPluginProcessDefine extends UtilityPluginFragments{
	
	/**
	 * La clef permetant de détecté l'insertion d'une définition d'un méthode de post-traitement dans le script
	 */
	protected static final String DEFINE_POST_PROCESS = "<!-- DEFINE POST PROCESS -->"; //$NON-NLS-1$
		
	
	/**
	 * Constructeur d'une utility, ajoute le traitement de la clef permettant d'appeler le post-traitement si il existe.
	 */
	protected UtilityPluginProcessDefine(){
		super();
		addKeyFragment(DEFINE_POST_PROCESS);
	}
	
	@Override
	protected void writeFragment(Plugable launcher, Writer writer, String keyFragment,File logFile) throws IOException{
		
		// Any key other than the define marker writes nothing at this level.
		if(DEFINE_POST_PROCESS.equals(keyFragment)) {
			PluginMProcess postProcess = getPostProcess(launcher);
			if(postProcess!=null) {
				this.writePostProcessFunction(launcher, postProcess, writer);
			}
			
		}
		
	}
	
	/**
	 * Retourne la clef du plugin utlisé en tant que post-processus.
	 * Si null ou longeur 0, un script d'appel ne sera pas généré automatiquement
	 * @param launcher l'utility en cours de traitement
	 * @return null ou la clef d'un plugin valide
	 */
	protected String getPostProcessKey(Plugable launcher) {
		// The default has no post-process, so both markers expand to nothing unless a subclass
		// overrides this.
		return null;
	}
	
	/**
	 * Retourne le plugin correspondant à la cef de post-processus en cours.
	 * @param launcher l'utility en cours
	 * @return le plugin ou null
	 */
	PluginMProcess _process = null;
	/**
	 * The first plugin found is cached for the life of the object. A later change of key or
	 * launcher is not seen once a plugin is cached.
	 */
	protected PluginMProcess getPostProcess(Plugable launcher) {
		if(_process!=null) return _process;
		
		// A null or non-process result is not cached, so the lookup is retried on every call until
		// it succeeds.
		String key = this.getPostProcessKey(launcher);
		if(key==null || key.length()==0) {
			return null;
		}
		PluginModel process = launcher.getPlugin(key);
		// A plugin that exists but is not a PluginMProcess counts as no post-process.
		if(process==null || (process instanceof PluginMProcess)==false) {
			return null;
		}
		
		_process = (PluginMProcess) process;
		return _process;
	}
	
	protected void writePostProcessFunction(Plugable launcher, PluginMProcess postProcess, Writer writer) throws IOException {
		String fragment = postProcess.writeDefine(launcher);
		// A null or empty definition writes nothing.
		if(fragment!=null && fragment.length()>0) {
			writer.write(fragment);
		}
	}
	
}
