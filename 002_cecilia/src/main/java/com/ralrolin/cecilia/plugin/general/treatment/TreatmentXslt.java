/*
 * Plugs an XSLT post-processing treatment into the plugin framework. It supplies the plugin's
 * names and icon, handles XsltParameters, and turns a parameter set into the text of a style
 * element for a generated build file. A lazily created, reused options panel shows the launcher's
 * optional TransformerFactory setting, which is kept as an XML string under OPT_FACTORY and edited
 * through XsltFactory.modify. When the system property named by PROP_XSLT_FACTORY is true,
 * writeDefine reads that same option back through getOptionnalFactory and nests a factory element
 * ahead of the param and outputproperty elements. The panel's prepareWith must run before its
 * Modify button is used, because the button's listener writes into the launcher that prepareWith
 * stored.
 */
package com.ralrolin.cecilia.plugin.general.treatment;

import com.ralrolin.cecilia.core.plugin.AbstractPluginModel;
import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginMTreatment;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

//===========================================================================
/**
 * Configuration d'un treatment(post-traitement) XSLT.
 */
public
class TreatmentXslt
    extends AbstractPluginModel
    implements PluginMTreatment
{
// Constantes.
    private static final String PROP_XSLT_FACTORY = "cecilia.treatment.TreatmentXsltFactory";
    /**
     * The property is read once, when the class is loaded. Boolean.getBoolean yields true only
     * when the property exists and equals "true" in any letter case, so an unset or misspelled
     * value leaves the option off. Nothing in this class reassigns the field.
     */
    private static boolean OPT_XSLT_FACTORY = Boolean.getBoolean(PROP_XSLT_FACTORY);

    /**
     * Indique si l'option XSLTFactory est actif.
     * 
     * @inheritDoc
     */
    @Override
    public
    boolean withOption(Plugable plugable)
    {
        // The plugable argument is ignored, so every launcher gets the same process-wide answer;
        // getOptionnalFactory relies on this when it passes null.
        return OPT_XSLT_FACTORY;
    }

// Variables membres.
    private XsltOptsPanel _xsltOpts = null;

    /**
     * Launcher option key that holds the factory setting as the XML string from XsltFactory.save.
     * An empty or missing value means the default factory.
     */
    public static final String OPT_FACTORY = TreatmentXslt.class.getName() + "#Factory";
    
    //-----------------------------------------------------------------------
    /**
     * Panneau de configuration global.
     */
    class XsltOptsPanel
        extends JPanel
        implements PlugPanel
    {
        // Variables membres.
        Plugable _launcher = null;
        /**
         * Each panel owns its own XsltFactory. Because prepareWith reloads it from the current
         * launcher's option, its content follows whichever launcher was prepared last.
         */
        XsltFactory _factory = new XsltFactory();
        /**
         * Read-only summary of the factory, refreshed from XsltFactory.resume.
         */
        JTextArea _ctrlFactory;
        JButton _ctrlModify;

        // Méthodes.
        //............................................................
        // Initialise le panneau.
        public
        void prepareWith(Plugable launcher)
        {
            // Stored for the Modify button's listener, which writes the edited factory back to
            // this launcher.
            _launcher = launcher;
            String factory = PlugableUtility.getStrOpt(_launcher, OPT_FACTORY, "");
            // If the stored string fails to parse, load returns false and leaves _factory as it
            // was, so the summary below then shows the previously loaded factory.
            _factory.load(factory);
            _ctrlFactory.setText(_factory.resume());
        }

        //............................................................
        // Constructeur.
        public
        XsltOptsPanel()
        {
            super(new GridBagLayout());

            JPanel root = new JPanel(new GridBagLayout());
            // Row 0 holds the label on the west side and the Modify button on the east side; row 1
            // holds the scrolling summary across both columns.
            root.add(new JLabel(ResTreatment.getString("XSLT_FACTORY")),
                     new GridBagConstraints(0,0, 1,1, 10.0,0.0, 
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(10,10,10,10), 0,0));
            
            _ctrlModify = new JButton(ResTreatment.getString("GLOBAL_MODIFY"));
            _ctrlModify.addActionListener(new ActionListener() {
                    public
                    void actionPerformed(ActionEvent e) {
                        // modify leaves the factory as it was when the dialog is cancelled, so the
                        // option is written only on confirmation.
                        if ( _factory.modify(_ctrlModify) ) {
                            // The XML string from save is what prepareWith and getOptionnalFactory
                            // later feed back into XsltFactory.load, so the option round-trips
                            // through a single format.
                            String factory = _factory.save();
                            _launcher.setOption(OPT_FACTORY, factory);
                            _ctrlFactory.setText(_factory.resume());
                        }
                    }
                });
            root.add(_ctrlModify,
                     new GridBagConstraints(1,0, 1,1, 10.0,0.0, 
                                            GridBagConstraints.EAST,
                                            GridBagConstraints.NONE,
                                            new Insets(10,10,10,10), 0,0));
            
           // Five rows by thirty columns, display only: it is neither editable nor enabled, and
           // its tab size of 2 keeps the tab-indented attribute lines from resume narrow.
           _ctrlFactory = new JTextArea(5, 30);
            _ctrlFactory.setText("");
            _ctrlFactory.setEditable(false);
            _ctrlFactory.setEnabled(false);
            _ctrlFactory.setTabSize(2);
            JScrollPane scrollFactory = new JScrollPane(_ctrlFactory);
            root.add(scrollFactory,
                     new GridBagConstraints(0,1, 2,1, 10.0,10.0, 
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.BOTH,
                                            new Insets(10,10,10,10), 0,0));

            // The inner panel gets all the extra space, so the summary area grows with the options
            // page.
            add(root, 
                new GridBagConstraints(0,0, 1,1, 100.0,100.0, 
                                       GridBagConstraints.CENTER,
                                       GridBagConstraints.BOTH,
                                       new Insets(0,0,0,0), 0,0));
        }

        //............................................................
        /**
         * @inheritDoc
         */
        public
        Component getPanel()
        {
            return this;
        }

        //............................................................
        // Se débarasse du panneau.
        /**
         * @inheritDoc
         */
        public
        void trash()
        {
        }

        //............................................................
        /**
         * @inheritDoc
         */
        public
        String getInfo(String key)
        {
            // Panel information comes from the enclosing plugin, so the panel and the plugin
            // report the same name and description.
            return TreatmentXslt.this.getInfo(key);
        }

        //............................................................
        /**
         * @inheritDoc
         */
        public
        Icon getIcon(String key)
        {
            return null;
        }
    }

// Méthodes.
    //-----------------------------------------------------------------------
    /**
     * @inheritDoc
     */
    public
    PlugPanel displayOption(Plugable launcher)
    {
        // One panel per plugin instance is created on first request and reused afterwards;
        // prepareWith runs on every call, so the panel always reflects the launcher passed in.
        if ( _xsltOpts == null ) _xsltOpts = new XsltOptsPanel();
        _xsltOpts.prepareWith(launcher);
        return _xsltOpts;
    }

    //-----------------------------------------------------------------------
    /**
     * @inheritDoc
     */
    public
    void refreshOptions(Plugable launcher)
    {
        // Before displayOption has created the panel there is nothing to refresh.
        if ( _xsltOpts != null ) _xsltOpts.prepareWith(launcher);
    }

    //-----------------------------------------------------------------------
    /**
     * Indicates that this document filter must be configured with a dialog.
     *
     * @return <code>true</code>.
     */
    public
    boolean withParameters()
    {
        // Always true, so the framework asks for a configuration dialog through changeParameters.
        return true;
    }

    //-----------------------------------------------------------------------
    /**
     * Gets default configuration of this document filter.
     *
     * @return A new default XSLT configuration.
     * @see #getIOParameters()
     */
    public
    Object getDefaultParameters(PluginManager plugable)
    {
        return new XsltParameters();
    }

    //-----------------------------------------------------------------------
    /**
     * Performs the configuration of the document filter in the <code>parent</code> window.
     *
     * @param parent the parent window of the modal dialog window for configuration.
     * @param parameters the configuration parameters (see getIOParameters()).
     * @return The new configuration or <code>parameters</code>.
     * @see #getIOParameters()
     */
    public
    Object changeParameters(PluginManager parent, Object parameters)
    {
        // The dialog works on a new XsltParameters built from the given one. On cancel the caller
        // gets its own object back, and on confirmation it gets the edited copy. A parameters
        // object of another type throws ClassCastException at this cast.
        XsltParameters clone = new XsltParameters((XsltParameters)parameters);
        if ( clone.change(parent) ) return clone;
        return parameters;
    }

    //-----------------------------------------------------------------------
    /**
     * @inheritDoc
     */
    public
    IOParameters getIOParameters()
    {
        return XsltParameters.getIOParameters();
    }

    //-----------------------------------------------------------------------
    /**
     * Gets a description of plugin.
     */
    @Override
    public
    String getInfo(String key)
    {
        // The keys are compared with equals on key, so a null key throws NullPointerException. The
        // description and the tooltip share one text, and keys not matched here go to the
        // superclass.
        if ( key.equals("plugin.name") ) return ResTreatment.getString("TREAT_XSLT_NAME");
        if ( key.equals("plugin.description") || key.equals("plugin.tooltip")) return ResTreatment.getString("TREAT_XSLT_DESC");
        if ( key.equals("plugin.parameterTag") ) return "xslt-treatment";
        if ( key.equals("type") ) return "PluginTreatment";
        return super.getInfo(key);
    }

    //-----------------------------------------------------------------------
    /**
     * Gets an icon identified by the key.
     * @param key "plugin.default" for the default icon.
     * @return The Icon found or null.
     */
    public
    Icon getIcon(String key)
    {
        // The default icon is the C-11.svg resource looked up next to this class; any other key is
        // resolved by the superclass.
        if ( key.equals("plugin.default") ) return ResIcoAbstract.getIconRes(getClass().getResource("C-11.svg"));
        return super.getIcon(key);
    }
    
    //-----------------------------------------------------------------------
    private
    String getOptionnalFactory(Plugable launcher)
    {
        // Returns "" when the system property is off, which writeDefine reads as "no factory
        // element".
        if (! withOption(null) ) return "";
        
        StringBuffer sb = new StringBuffer(128);
        String factoryDefine = PlugableUtility.getStrOpt(launcher, OPT_FACTORY, ""); 
        XsltFactory factory = new XsltFactory();
        // An empty option loads successfully with a null name, so the name test below still yields
        // "". A string that fails to parse also leaves sb empty.
        if ( factory.load(factoryDefine) ) {
            if ( (factory.getName() != null) && (factory.getName().length() > 0) ) {
                // The eight- and ten-space indents nest this block inside the style element. For
                // example, name x with one attribute k=v gives a factory element with name 'x',
                // one attribute line with name 'k' and value 'v', then the closing tag; with no
                // attributes the factory element is self-closed.
                sb.append("        <factory");
                sb.append(" name='").append(factory.getName()).append("'");
                Map<String,String> attrs = factory.getAttributes();
                if ( attrs.size() > 0 ) {
                    sb.append(">\n");
                    for ( Map.Entry<String,String> attr : attrs.entrySet() ) {
                        sb.append("          <attribute");
                        sb.append(" name='").append(attr.getKey()).append("'");
                        sb.append(" value='").append(attr.getValue()).append("'");
                        sb.append("/>\n");
                    }
                    sb.append("        </factory>\n");
                } else {
                    sb.append("/>\n");
                }
            }
        }
        return sb.toString();
    }
    
    private static
    String escapeAttr(String value)
    {
        if ( value == null ) return null;
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again; for example a<b&'c becomes a&lt;b&amp;&apos;c. A null value is returned
        // unchanged.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
    }

    /**
     * Generate part of build.xml to combines with other filter during generation.
     * @param launcher The unified display controller or converter.
     * @param parameters The configuration parameters (see getIOParameters()).
     * @return The text to insert in build.xml or <code>null</code>.
     */
    @Override
    public
    String writeDefine(Plugable launcher, Object parameters)
    {
        // The instanceof test already rejects null; returning null means this treatment
        // contributes no define text.
        if ( (parameters == null) || ! (parameters instanceof XsltParameters) ) return null;
        XsltParameters params = (XsltParameters)parameters;
        
        // Define de l'action XSLT
        StringBuffer sb = new StringBuffer(128);
        sb.append("      <style");
        // Backslashes in the stylesheet path become forward slashes, so C:\x\a.xsl is written as
        // C:/x/a.xsl.
        sb.append(" style='").append(params.getStyle().replace('\\','/')).append("'");
        sb.append("\n        ");
        sb.append(" srcfile='").append(escapeAttr(params.getInput())).append("'");
        sb.append(" destfile='").append(escapeAttr(params.getOutput())).append("'");
        
        // Erreur ignore, globale au moteur de XSLT.
        boolean failOnError = false;
        // The value is constant, so the element always carries failonerror='false'.
        sb.append(" failonerror='").append(failOnError).append("'");
        sb.append(">\n");
       
        // Parametres XSLT :
        Map<String,String> xsltParams = params.getParameters();
        Map<String,String> xsltOutProps = params.getOutputProperties();
        String factory = getOptionnalFactory(launcher);
        // Child order is the factory element, then each XSLT parameter, then each output property,
        // each following its map's iteration order. With all three empty no children are written.
        if ( (xsltParams.size() > 0) || (xsltOutProps.size() > 0) || (factory.length() > 0) ) {
            if ( factory.length() > 0 ) {
                sb.append(factory);
            }
            for ( Map.Entry<String,String> param : xsltParams.entrySet() ) {
                sb.append("        <param");
                sb.append(" name='").append(param.getKey()).append("'");
                sb.append(" value='").append(escapeAttr(param.getValue())).append("'");
                sb.append("/>\n");
            }
            for ( Map.Entry<String,String> outProp : xsltOutProps.entrySet() ) {
                sb.append("        <outputproperty");
                sb.append(" name='").append(outProp.getKey()).append("'");
                sb.append(" value='").append(escapeAttr(outProp.getValue())).append("'");
                sb.append("/>\n");
            }
        }
        
        // Log par fichier
        boolean withLogFile = true;
        // The flag is constant, so every style element ends with a destination child whose file
        // and layout carry the placeholders %{log.path} and %{log.format} literally.
        if ( withLogFile ) {
            // Fichier de log.
            sb.append("        <destination");
            sb.append(" file='").append("%{log.path}").append("'");
            sb.append(">\n");
            sb.append("          <param name='Append' value='true'/>\n");
            sb.append("          <layout name='").append("%{log.format}").append("'/>\n");
            sb.append("        </destination>\n");
        }
        sb.append("      </style>\n");
        return sb.toString();
    }
    
    /**
     * Generate part of texte to add in file to launch generation.
     * @param launcher The unified display controller or converter.
     * @param parameters The configuration parameters (see getIOParameters()).
     * @return The texte to insert launcher or <code>null</code>.
     */
    @Override
    public
    String writeCommand(Plugable launcher, Object parameters)
    {
        // This treatment adds nothing to the launch command.
        return null;
    }
}
