package com.ralrolin.cecilia.core.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

/**
 * Script generator that expands the post-process call marker, in addition to the define marker
 * handled by the parent class.
 */
public abstract class UtilityPluginProcess extends UtilityPluginProcessDefine{
	
	/**
	 * La clef permetant de detecté l'insertion de l'appel à la méthode de post-traitement dans le script
	 */
	protected static final String CALL_POST_PROCESS = "<!-- CALL POST PROCESS -->"; //$NON-NLS-1$
	
	/**
	 * le fichier de sortie(résultat) de l'outils
	 */
	protected File _resultFile = null;
	
	
	/**
	 * Constructeur d'une infrastructure à un outils, ajoute le traitement de la clef d'appel au process de post-traitement si il existe.
	 * @param out le fichier de sortie (résultat) de l'outils
	 */
	protected UtilityPluginProcess(File out){
		super();
		// Runs after the parent constructor has registered the define marker, so both markers are
		// recognised.
		addKeyFragment(CALL_POST_PROCESS);
		this._resultFile = out;
	}
	
	
	
	
	
	@Override
	protected void writeFragment(Plugable launcher, Writer writer, String keyFragment ,File logFile) throws IOException{
		// Only the call marker is handled here. Every other key goes to the parent, which handles
		// the define marker.
		if(CALL_POST_PROCESS.equals(keyFragment)) {
			PluginMProcess postProcess = getPostProcess(launcher);
			// With no post-process plugin configured, the marker is replaced by nothing.
			if(postProcess!=null) {
				this.writePostProcessCall(launcher, postProcess, writer, this._resultFile , logFile);
			}
		}else {
			super.writeFragment(launcher, writer, keyFragment, logFile);
		}
	}
	
	
	protected void writePostProcessCall(Plugable launcher, PluginMProcess postProcess, Writer writer, File resFile , File logFile) throws IOException {
		// Both files must be non-null, since their absolute paths are passed to the post-process
		// command.
		String fragment = postProcess.writeCommand(launcher, resFile.getAbsolutePath() , logFile.getAbsolutePath());
		// A null or empty fragment writes nothing.
		if(fragment!=null && fragment.length()>0) {
			writer.write(fragment);
		}
	}
	
	
	/**
	 * Looks up the resource relative to this class's package. It returns null if the file is
	 * absent.
	 */
	public InputStream getEmptyBanScript() {
		return UtilityPluginProcess.class.getResourceAsStream("BanScriptProcess.xml");  //$NON-NLS-1$
	}

}
