package com.ralrolin.cecilia.core.plugin;

import java.io.File;
import java.util.Map;

/**
 * Representation of a business datum within PluginProcessBusiness.<br> The
 * datum should give all needed information to be processed by a PluginProcess.
 * 
 * @stereotype interface
 */
public interface InfoDatum {

    /** To get the unique key in current model processing. */
    static public final String KEY_KEY = "Key";

    /** To get the unique ID in current model processing. */
    static public final String KEY_ID = "ID";

    /** To get the unique CRC in current model processing. */
    static public final String KEY_CRC = "CRC";

    /**
     * Return the source model
     * 
     * @return the source model
     */
    public IModel getModel();

    /**
     * to set the unique key
     *
     * @param key the unique key
     */
    void setKey(String key);

    /**
     * Return the <b>unique Key</b> a datum.
     * 
     * @return the key
     */
    public String getKey();

    /**
     * Return parameters existing in the datum.<br>
     * The needed parameter should be extracted from the model and added to the
     * map.
     * 
     * @return the specific parameters of this datum
     */
    public Map<String, String> getParameters();

    /**
     * Return File existing in the datum.<br>
     * The needed File should be extracted from the model and added to the map.
     * 
     * @return the File of this datum
     */
    public Map<String, File> getInputFiles();

    /**
     * Return Objects/primitives/characterIString, Number, Boolean, Byte or
     * Date) which are not parameters or files.
     * 
     * @return the Objects/primitives/characterIts of this datum.
     */
    public Map<String, Object> getObjects();
    
    /**
     * to duplicate the CurrentInfoDatum (use for the overwrite)
     * 
     * @return the copy
     */
    public InfoDatum createCopy();
}
