package com.ralrolin.cecilia.dbobj.mbsa;

import com.ralrolin.cecilia.core.plugin.AbstractInfoDatum;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.InfoDatum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Parameters for an AltaRica stepper, used as its own model; valid parameters need both the
 * Stepper and Config entries.
 */
public class AltaInfoStepper extends AbstractInfoDatum implements IModel {
	private static Logger _LOG = Logger.getLogger(AltaInfoStepper.class.getPackage().getName());
	
	/**
	 * la clé pour le type <code>Stepper</code>.
	 */
	public static final String KEY_INFO_COMPUTE	= "Stepper";
	
	/**
	 * la clé pour le type <code>Config</code>.
	 */
	public static final String KEY_INFO_CONFIG	= "Config";
	
	/**
	 * la clé pour le type <code>Main</code>.
	 */
	public static final String KEY_INFO_MAIN	= "Main";

	/**
	 * la clé pour le fichier <code>compil.zip</code> qui contient le résultat de la compilation.
	 */
	public static final String KEY_FILE_COMPIL	= "compil.zip";	
	
	/**
	 * Set only by fixSaveToDB; nothing resets it here.
	 */
	boolean _bMustBeSaveToDB = false;

	// Marque l'objet comme devant être sauvegardé en base.
	public void fixSaveToDB() {
		_bMustBeSaveToDB = true;
	}
	
	public AltaInfoStepper(InfoDatum isource) {
		super(isource);
	}

	public AltaInfoStepper(String key, String stepper, long uid) {
		super(key);
		
		// Config is not set here, so verifyInformations rejects this object until it is added.
		_parameters.put(KEY_INFO_COMPUTE, stepper);
		// The uid is stored as decimal text and read back by getUID.
		_parameters.put("ID", Long.toString(uid));

	}

	public AltaInfoStepper(InputStream stream) throws IOException {
		super(stream);
	}

	/**
	 * Creer une copie de this.
	 * @return la copie.
	 */
	@Override
	public InfoDatum createCopy() {
		return new AltaInfoStepper(this);
	}
	
	@Override
	protected boolean fileException(String keyFile) {
		// The "altarica.file" input is treated apart from the other files; getFile reads it under
		// the same key.
		return keyFile.equals("altarica.file");
	}

	/**
	 * Vérifie que les paramètres contiennent tous les éléments nécessaires.
	 */
	@Override
	protected boolean verifyInformations(Map<String, String> params) {
		if(!super.verifyInformations(params)) return false;
		// ok is never changed, so the result depends only on the checks that return early.
		boolean ok = true;

		if(params.get(KEY_INFO_COMPUTE) == null) return false;
		if(params.get(KEY_INFO_CONFIG) == null) return false;

		return ok;
	}

	/**
	 * Non supporté : la clé ne peut pas être modifiée.
	 * @param key La nouvelle clé.
	 * @throws UnsupportedOperationException Toujours.
	 */
	@Override
	public void setKey(String key) {
		throw new UnsupportedOperationException();
	}
	

	@Override
	public IModel getModel() {
		return this;
	}
	
	@Override
	public String getFormat() {
		return "altarica.file";
	}
	
	@Override
	public File getFile() {
		return getInputFiles().get("altarica.file");
	}
	
	@Override
	public String getName() {
		return getParameters().get(KEY_INFO_MAIN);
	}
	
	@Override
	public String getConfig() {
		return getParameters().get(KEY_INFO_CONFIG);
	}
	
	@Override
	public long getUID(){
		// A missing ID is logged and gives -1; a non-numeric ID throws NumberFormatException.
		String uid = getParameters().get("ID");
		if (uid == null){
			_LOG.warning("No UID parameter for compute tree: "+_parameters);
			return -1;
		}
		return Long.parseLong(uid);
	}
}
