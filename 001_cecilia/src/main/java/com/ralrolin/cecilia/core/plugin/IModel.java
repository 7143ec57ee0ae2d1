package com.ralrolin.cecilia.core.plugin;

import java.io.File;

/**
 * Representation of a model element within PluginProcessBusiness.<br>
 * The element should give all needed information to be processed by a
 * PluginProcess.
 * 
 * @stereotype interface
 */
public interface IModel {

    /**
     * Return the <b>format</b> of the model.
     * 
     * @return the name of the format
     */
    public String getFormat();

    /**
     * Return the <b>values</b> of the model.
     * 
     * @return the File of the values.
     */
    public File getFile();

    /**
     * Return the <b>process name</b> of the model. By this name could be
     * started the needed process.
     * 
     * @return the name of the process
     */
    public String getName();

    /**
     * Return the <b>process format name</b> of the model. By this name could be
     * started the needed process.
     * 
     * @return the name of the process
     */
    public String getConfig();

    /**
     * To get the optional unique identifier. The unique identifier is used to
     * retrieve specific information. It should be the same between all model
     * use to the same purpose.
     * 
     * @return the unique identifier. In case of no identifier, return -1;
     */
    public long getUID();

    /**
     * Plain holder of the IModel values, set once in the constructor and never changed.
     */
    static public class DefaultModel implements IModel {

        String _format;

        String _name;

        String _config;

        File _model;

        long _uid;

        /** To build in a simple and unique format/name. */
        public DefaultModel(String format, File model, String name, String config, long uid) {
            this._format = format;
            this._model = model;
            this._name = name;
            this._config = config;
            this._uid = uid;
        }

        /** To build in a simple and unique format/name. */
        public DefaultModel(String format, File model, String name, long uid) {
            // No config is given here, so getConfig returns null.
            this._format = format;
            this._model = model;
            this._name = name;
            this._uid = uid;
        }

        /** To build in a simple and unique format. */
        public DefaultModel(String format, File model) {
            // Without a name or identifier, the name is empty and the identifier is -1, the value
            // that means none.
            this._format = format;
            this._model = model;
            this._name = "";
            // -1 marks that there is no unique identifier.
            this._uid = -1;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ralrolin.cecilia.core.plugin.IModel#getFormat()
         */
        public String getFormat() {
            return _format;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ralrolin.cecilia.core.plugin.IModel#getFile()
         */
        public File getFile() {
            return _model;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ralrolin.cecilia.core.plugin.IModel#getName()
         */
        public String getName() {
            return _name;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ralrolin.cecilia.core.plugin.IModel#getConfig()
         */
        public String getConfig() {
            return _config;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ralrolin.cecilia.core.plugin.IModel#getUID()
         */
        public long getUID() {
            return _uid;
        }
    }
}
