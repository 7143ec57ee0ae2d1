/*
 * Exposes an info datum's string parameters as a model description. The constructors fill or copy
 * `_parameters`. `verifyInformations` adds the Stepper and Config entries to the parent's required
 * checks. The `IModel` getters read Main, Config and ID back from that same map. The model file is
 * looked up under the "altarica.file" input key, which `fileException` also singles out, and
 * changing the key through `setKey` is refused.
 */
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
 * Info datum configuring a stepper on an AltaRica model.
 * Parameters: the stepper, its ID and the config.
 */
public class AltaInfoStepper extends AbstractInfoDatum implements IModel
{
	private static Logger _LOG = Logger.getLogger(AltaInfoStepper.class.getPackage().getName());
	
	public static final String KEY_INFO_COMPUTE = "Stepper";
	
	public static final String KEY_INFO_CONFIG = "Config";
	public static final String KEY_INFO_MAIN = "Main";
	public static final String KEY_INFO_LOADED = "IsLoadedConfig";
    
	public static final String KEY_FILE_COMPIL = "compil.zip";
	
	boolean _bMustBeSaveToDB = false;
	
	public void fixSaveToDB() { _bMustBeSaveToDB = true; }
	
	public AltaInfoStepper(InfoDatum isource) 
	{ 
		super(isource);
	}
	
	public AltaInfoStepper(String stepperKey, String cerName, long uid) 
	{
		super(stepperKey);
		
		_parameters.put(KEY_INFO_COMPUTE, cerName);
		// The uid is stored as its decimal string and `getUID` parses it back, so 42 is stored as
		// "42" and read back as 42L.
		_parameters.put("ID", Long.toString(uid));
	}
	
	public AltaInfoStepper(InputStream stream) throws IOException
	{
		super(stream);
	}

	@Override
	public InfoDatum createCopy() { return new AltaInfoStepper(this); }

	@Override
	protected boolean fileException(String keyFile) 
	{
		return keyFile.equals("altarica.file"); 
	}
	
	@Override
	protected boolean verifyInformations(Map<String, String> params)
	{
		if(!super.verifyInformations(params)) return false;
		
		// Main is not checked here, so `getName` can still return null on a datum that passes
		// verification.
		if(params.get(KEY_INFO_COMPUTE) == null) return false;
		if(params.get(KEY_INFO_CONFIG) == null) return false;
		return true;
	}
	
	/**
	 * Pas autoriser.
	 */
	@Override
	public void setKey(String key)
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public IModel getModel() { return this; }

	@Override
	public String getFormat() { return "altarica.file"; }

	@Override
	public File getFile() { return getInputFiles().get("altarica.file"); }

	@Override
	public String getName() { return getParameters().get(KEY_INFO_MAIN); }
	
	@Override
	public String getConfig() { return getParameters().get(KEY_INFO_CONFIG); }

	@Override
	public long getUID() { 
		String uid = getParameters().get("ID");
		if (uid == null) {
			_LOG.warning("No UID parameter for compute tree: " + _parameters);
			// -1 marks a missing ID. An ID that is present but not numeric makes `parseLong` throw
			// `NumberFormatException` instead.
			return -1L;
		}
		return Long.parseLong(uid); 
	}

}
