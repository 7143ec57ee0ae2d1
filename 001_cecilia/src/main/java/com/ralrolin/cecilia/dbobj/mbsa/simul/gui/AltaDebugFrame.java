package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewData;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewTransition;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.mbsa.simul.CentralizedStepper;
import com.ralrolin.cecilia.dbobj.mbsa.simul.ResIcoSimul;
import com.ralrolin.cecilia.dbobj.mbsa.simul.ResMsgSimul;
import com.ralrolin.cecilia.dbobj.mbsa.simul.seq.TabSequences;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.gui.CDesktopPane;
import com.ralrolin.cecilia.main.cecilia.gui.CInternalFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fenetre de debugage de la simulation, decoupee en 4 zones d'onglets
 */
public class AltaDebugFrame extends CInternalFrame
{
    /**
     * Returns null when no stepper is attached or the stepper has no model, so callers must handle
     * a frame that is not yet bound to a system.
     */
    public DBFolder getDBFolder()
    {
        if (_centralized == null) {
            return null;
        }
        AltaSystem system = _centralized.getModel();
        if (system == null) {
            return null;
        }
        return system.getDBFolder();
    }
    /**LOGGER*/
    private static Logger _LOG = Logger.getLogger(AltaDebugFrame.class.getPackage().getName());
    /**Premier affiche de cette frame*/
    private boolean _firstDisplay = true;
    /**Le model de la simultaion*/
    private CentralizedStepper _centralized;
    /**Infos de debugage disponibles, par code*/
    private Map<String,TabInfo> _tabInfos;
    /**Application auquelle appartient cette vue*/
    private CeciliaAppl _appl;
    /**Tab debug pour le panneau de gauche en haut*/
    AltaTabDebugPanel _topLeft;
    /**Tab debug pour le panneau de droite en haut*/
    AltaTabDebugPanel _topRight;
    /**Tab debug pour le panneau de gauche en bas*/
    AltaTabDebugPanel _bottomLeft;
    /**Tab debug pour le panneau de droite en bas*/
    AltaTabDebugPanel _bottomRight;
    /**SplitPane pour la partie haute de la frame*/
    JSplitPane _top;
    /**SplitPane pour la partie basse de la frame*/
    JSplitPane _bottom;
    /**SplitPane root de la frame*/
    JSplitPane _root;
    /**Constructor
     * @param stepper model de la simulation
     * @param appl  application cecilia associé */
    public AltaDebugFrame( CeciliaAppl appl
                         , CentralizedStepper stepper)
    {
        // The same message key is used for both the title and the second label argument, and the
        // GO_DEBUG icon is set again just below with setFrameIcon.
        super(ResIcoSimul.getImageIcon("GO_DEBUG"), ResMsgSimul.getString("DLG_DEBUG_TITLE"), ResMsgSimul.getString("DLG_DEBUG_TITLE"));
        _appl = appl;
        _centralized = stepper;
        setFrameIcon(ResIcoSimul.getImageIcon("GO_DEBUG"));
        // The tab infos must exist before makePanel, because makeTab looks up each code in
        // _tabInfos to build the popup menu.
        makeTabInfos();
        makePanel();
        // Closing only hides the frame, so the panels and their tabs survive and the next showView
        // reuses them without rebuilding.
        this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    }
    /**Derniere largeur memorisé (en pixels) */
    int _widthMemo = 450;
    /**Derniere hauteur memorisé (en pixels) */
    int _heightMemo = 450;
    /**Construction de la liste des infos de debugings disponible*/
    private void makeTabInfos()
    {
        // Keys are the codes returned by getCode; makeTab and createDefaultTab look them up by
        // literal strings ("ListTrans", "History", "Sheduler", "Sequences"), so a code renamed
        // here silently drops its menu entry or default tab.
        _tabInfos = new HashMap<String,TabInfo>();
        TabInfo tinf;

        tinf = new TabListTrans();
        _tabInfos.put(tinf.getCode(), tinf);

        tinf = new TabListVar("ListState", "State");
        _tabInfos.put(tinf.getCode(), tinf);

        tinf = new TabListVar("ListFlow", "Flow");
        _tabInfos.put(tinf.getCode(), tinf);

        tinf = new TabTree("TreeNode", ResMsgSimul.getString("PAN_TITLE_TREENODE"), ViewData.class, false);
        _tabInfos.put(tinf.getCode(), tinf);

        tinf = new TabTree("TreeTrans", ResMsgSimul.getString("PAN_TITLE_TREETRANS"), ViewTransition.class, false);
        _tabInfos.put(tinf.getCode(), tinf);

        tinf = new TabTree("TreeSelect", ResMsgSimul.getString("PAN_TITLE_TREESELECT"), ViewData.class, true);
        _tabInfos.put(tinf.getCode(), tinf);

        tinf = new TabHistory();
        _tabInfos.put(tinf.getCode(), tinf);

        tinf = new TabSheduler();
        _tabInfos.put(tinf.getCode(), tinf);

        tinf = new TabSequences();
        _tabInfos.put(tinf.getCode(), tinf);
    }
    /**Construction de l'espace vide pour les information
     * @return le tab debug nouvellement crée*/
    private AltaTabDebugPanel makeTab()
    {
        // Each of the four zones gets its own popup menu whose actions are bound to that zone, so
        // choosing an entry adds the tab to the zone that was right-clicked.
        AltaTabDebugPanel result = new AltaTabDebugPanel();
        // menu popup
        JPopupMenu menu = new JPopupMenu();
        // A code missing from _tabInfos is skipped, so its menu entry simply does not appear.
        TabInfo tinf;
        tinf = _tabInfos.get("ListTrans");
        if (tinf != null) {
            menu.add( new JMenuItem(tinf.createAction(result, _centralized)) );
        }
        tinf = _tabInfos.get("ListState");
        if (tinf != null) {
            menu.add( new JMenuItem(tinf.createAction(result, _centralized)) );
        }
        tinf = _tabInfos.get("ListFlow");
        if (tinf != null) {
            menu.add( new JMenuItem(tinf.createAction(result, _centralized)) );
        }
        menu.addSeparator();
        tinf = _tabInfos.get("TreeNode");
        if (tinf != null) {
            menu.add( new JMenuItem(tinf.createAction(result, _centralized)) );
        }
        tinf = _tabInfos.get("TreeTrans");
        if (tinf != null) {
            menu.add( new JMenuItem(tinf.createAction(result, _centralized)) );
        }
        tinf = _tabInfos.get("TreeSelect");
        if (tinf != null) {
            menu.add( new JMenuItem(tinf.createAction(result, _centralized)) );
        }
        menu.addSeparator();
        tinf = _tabInfos.get("History");
        if (tinf != null) {
            menu.add( new JMenuItem(tinf.createAction(result, _centralized)) );
        }
        tinf = _tabInfos.get("Sheduler");
        if (tinf != null) {
            menu.add( new JMenuItem(tinf.createAction(result, _centralized)) );
        }
        menu.addSeparator();
        tinf = _tabInfos.get("Sequences");
        if (tinf != null) {
            menu.add( new JMenuItem(tinf.createAction(result, _centralized)) );
        }
        // The separators are added unconditionally, so if a whole group is missing the menu can
        // show adjacent or trailing separators.
        result.setPopupMenu(menu);
        return result;
    }
    /**Construction du panneau lui-meme */
    private void makePanel()
    {
        // Creation des 4 parties
        _topLeft = makeTab();
        // The four zones must all be created before the split panes, which take them as children.
        _topRight = makeTab();
        _bottomLeft = makeTab();
        _bottomRight = makeTab();
        // Creation des 3 separateurs
        _top = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _topLeft, _topRight );
        _top.setOneTouchExpandable(true);
        // A weight of 0.0 gives all extra width to the right panel; with the left minimum size of
        // 0 the left panel can be fully collapsed, which createDefaultTab relies on.
        _top.setResizeWeight(0.0);
        _top.getLeftComponent().setMinimumSize( new Dimension(0, 0));
        _bottom = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _bottomLeft, _bottomRight );
        _bottom.setOneTouchExpandable(true);
        _bottom.setResizeWeight(0.0);
        _bottom.getLeftComponent().setMinimumSize( new Dimension(0, 0));
        _root = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _top, _bottom );
        _root.setOneTouchExpandable(true);
        // A weight of 0.5 shares extra height equally between the top and bottom halves.
        _root.setResizeWeight(0.5);
        // Creation de la fenetre
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(_root, BorderLayout.CENTER);
        // Initial size is 450x450 unless readConfig later replaces the memorised values.
        this.setSize(_widthMemo, _heightMemo);
        // Definition de ESCAPE pour fermer la fenetre
        Action close = new AbstractAction() {
            @Override
            public void actionPerformed( ActionEvent e) {
                AltaDebugFrame.this.doDefaultCloseAction();
            }
        };
        _root.getActionMap().put("CLOSE", close);
        // Bound with WHEN_IN_FOCUSED_WINDOW so that ESCAPE closes the frame whichever child has
        // focus, through the same path as the close button, which also saves the config.
        _root.getInputMap(JSplitPane.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "CLOSE");
    }
    /**
     * Appeler lors de la fermetures de la fenetre, s'occupe de sauvegarder la configuration courante
     */
    @Override
    public boolean toDoWhenClosing()
    {
        // The config is saved before the superclass close, while the panels and split panes still
        // hold their current sizes.
        saveConfig();
        return super.toDoWhenClosing();
    }
    /**Recuperation de la config sauvé
     * @return la config sauvegardee dans les options de l'application, null si absente ou illisible*/
    @SuppressWarnings("boxing")
    Map<String,String> loadConfig()
    {
        // The option key is the class name followed by "#Config", and it must match the key
        // saveConfig writes.
        String config = _appl.getPlugable().getOption(getClass().getName()+"#Config");
        if ( (config == null) || (config.length() == 0) ) {
            return null;
        }
        StringReader reader = new StringReader(config);
        Exception exc = null;
        try {
            SAXParserFactory fabrique = SAXParserFactory.newInstance();
            fabrique.setNamespaceAware(true);
            // pas de DOCTYPE ni d'entites externes dans la config
            fabrique.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            class ConfigPropertyHandle extends DefaultHandler
            {
                Map<String,String> _configMap = new HashMap<String, String>();
                @Override
                public void startElement( String        uri
                                        , String        localName
                                        , String        qName // with Namespace
                                        , Attributes    attributes
                                        )
                                 throws SAXException
                {
                    String ename = localName;
                    // If the parser does not report a local name, the qualified name is used
                    // instead.
                    if ("".equals(ename)) {
                        ename = qName;
                    }
                    // seul <property> nous interesse tout le reste est un <properties>
                    if (!ename.equals("property")) {
                        return;
                    }
                    if (attributes == null) {
                        throw new SAXException("Element 'property' without attributes");
                    }
                    String pkey = null;
                    String pval = null;
                    for (int i = 0; i < attributes.getLength(); i++)
                    {
                        String aName = attributes.getLocalName(i);
                        if ("".equals(aName)) {
                            aName = attributes.getQName(i);
                        }
                        if (aName.equals("name"))
                        {
                            pkey = attributes.getValue(i);
                        }
                        else if (aName.equals("value"))
                        {
                            pval = attributes.getValue(i);
                        }
                    }
                    // A <property> lacking name or value aborts the whole parse, and no partial
                    // map is returned.
                    if (pkey == null) {
                        throw new SAXException("Element 'property' without attribute 'name'");
                    }
                    if (pval == null) {
                        throw new SAXException("Element 'property' without attribute 'value'");
                    }
                    // With a duplicate name, the last occurrence wins.
                    _configMap.put(pkey, pval);
                }
            } // Fin de ConfigPropertyHandle
            ConfigPropertyHandle handler = new ConfigPropertyHandle();
            SAXParser parseur = fabrique.newSAXParser();
            parseur.parse(new InputSource(reader), handler);
            // The map may be empty if the XML holds no <property>, and showView treats that the
            // same as null.
            return handler._configMap;
        } catch (IOException e) { exc = e;
        } catch (ParserConfigurationException e) { exc = e;
        } catch (SAXParseException e) { exc = e;
        } catch (SAXException e) { exc = e;
        }
        // This is only reached on a caught parse failure, so exc is never null here; the user is
        // warned and the defaults are used.
        _LOG.log(Level.WARNING, "Exception during reading debug view config", exc);
        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this)
        , ResMsgSimul.getString("ERR_DEBUG_CONFIG") + "\n" + exc.getMessage());
        return null;
    }
    /**
     * Sauvegarde la config courante
     */
    @SuppressWarnings("boxing")
    void saveConfig()
    {
        // A HashMap is used, so property order in the saved XML is arbitrary, and loadConfig does
        // not depend on it.
        Map<String, String> saveMap = new HashMap<String, String>();
        Dimension size = this.getSize();
        saveMap.put("this.width", Integer.toString(size.width));
        saveMap.put("this.height", Integer.toString(size.height));
        // Les régles des splitpanes
        saveMap.put("root.divider.location", Integer.toString(_root.getDividerLocation()));
        saveMap.put("root.resize.weight", Double.toString(_root.getResizeWeight()));
        saveMap.put("top.divider.location", Integer.toString(_top.getDividerLocation()));
        saveMap.put("top.resize.weight", Double.toString(_top.getResizeWeight()));
        saveMap.put("bottom.divider.location", Integer.toString(_bottom.getDividerLocation()));
        saveMap.put("bottom.resize.weight", Double.toString(_bottom.getResizeWeight()));
        // Les 4 tableaux
        _topLeft.saveInfo(saveMap, "top.left");
        _topRight.saveInfo(saveMap, "top.right");
        _bottomLeft.saveInfo(saveMap, "bottom.left");
        _bottomRight.saveInfo(saveMap, "bottom.right");
        // construction de la chaine XML
        StringBuffer sb = new StringBuffer(256);
        // Keys and values are written between single quotes without escaping, so a value
        // containing ' or < or & would make the next loadConfig fail and fall back to defaults.
        sb.append("<?xml version='1.0'?>\n");
        sb.append("<properties>\n");
        Iterator<Map.Entry<String, String>> iter = saveMap.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<String, String> entry = iter.next();
            sb.append("  <property name='").append(entry.getKey()).append("'");
            sb.append(" value='").append(entry.getValue()).append("' />\n");
        }
        sb.append("</properties>\n");
        // Enregistrement dans le fichier de config aplication
        _appl.getPlugable().setOption(getClass().getName()+"#Config", sb.toString());
    }
    /**
     * Lecture rapide d'un entier dans la config
     */
    @SuppressWarnings("boxing")
    Integer readInteger( Map<String, String> config, String key)
    {
        String value =  config.get(key);
        if (value != null)
        {
            // A malformed number is logged and treated as absent, so one bad key does not block
            // the rest of the config.
            try { return Integer.valueOf(value);
            } catch (NumberFormatException exc) {
                _LOG.log(Level.WARNING, "Exception during reading debug view config (key="+key+")", exc);
            }
        }
        return null;
    }
    /**
     * Lecture rapide d'un double dans la config
     */
    @SuppressWarnings("boxing")
    Double readDouble( Map<String, String> config, String key)
    {
        String value =  config.get(key);
        if (value != null)
        {
            try { return Double.valueOf(value);
            } catch (NumberFormatException exc) {
                _LOG.log(Level.WARNING, "Exception during reading debug view config (key="+key+")", exc);
            }
        }
        return null;
    }
    /**
     * Application de la config sauvee, les valeurs absentes ou hors limites sont ignorees
     * @param config config stocké par defaut
     */
    @SuppressWarnings("boxing")
    void readConfig( Map<String, String> config)
    {
        // The current size is the starting point, so a missing or too-small stored dimension
        // leaves that axis unchanged.
        Dimension size = this.getSize();
        // dimension de la fenetre
        Integer ival = readInteger(config, "this.width");
        // Widths and heights under 100 pixels are rejected to avoid restoring an unusably small
        // frame.
        if ( (ival != null) && (ival >= 100) ) {
            size.width = ival;
        }
        ival = readInteger(config, "this.height");
        if ( (ival != null) && (ival >= 100) ) {
            size.height = ival;
        }
        this.setSize(size);
        // The memos are updated to the size actually applied, even when no stored value was
        // accepted.
        _widthMemo = size.width;
        _heightMemo = size.height;
        // Les zones de splitte
        ival = readInteger(config, "root.divider.location");
        if ( (ival != null) && (ival >= 0) ) {
            _root.setDividerLocation(ival);
        }
        Double dval = readDouble(config, "root.resize.weight");
        // Only weights in the range 0 to 1 are applied, which is the range JSplitPane accepts.
        if ( (dval != null) && (dval >= 0) && (dval <= 1) ) {
            _root.setResizeWeight(dval);
        }
        ival = readInteger(config, "top.divider.location");
        if ( (ival != null) && (ival >= 0) ) {
            _top.setDividerLocation(ival);
        }
        dval = readDouble(config, "top.resize.weight");
        if ( (dval != null) && (dval >= 0) && (dval <= 1) ) {
            _top.setResizeWeight(dval);
        }
        ival = readInteger(config, "bottom.divider.location");
        if ( (ival != null) && (ival >= 0) ) {
            _bottom.setDividerLocation(ival);
        }
        dval = readDouble(config, "bottom.resize.weight");
        if ( (dval != null) && (dval >= 0) && (dval <= 1) ) {
            _bottom.setResizeWeight(dval);
        }
        // les 4 tableaux
        _topLeft.readInfo(config, "top.left", this);
        _topRight.readInfo(config, "top.right", this);
        _bottomLeft.readInfo(config, "bottom.left", this);
        _bottomRight.readInfo(config, "bottom.right", this);
    }
    /**
     * Definition d'un composant d'un TabInfo particulier
     * @param config config displonible
     * @param prefix prefix pour la recherche de la config
     * @param code code associé à cette table d'info
     * @param parent table ou ajouter le composant
     * @return true en cas de reussite
     */
    boolean createComponent( Map<String, String> config, String prefix, String code, AltaTabDebugPanel parent)
    {
        try {
            TabInfo tinf = _tabInfos.get(code);
            // An unknown code and a null component both give false with the same "unknown code"
            // warning.
            if (tinf != null) {
                Component c = tinf.createComponent( _centralized, config, prefix);
                if (c != null) {
                    parent.addTab(tinf, c);
                    return true;
                }
            }
            _LOG.warning("Code unknow during create config component : "+code);
            return false;
        } catch (Exception exc) {
            _LOG.log(Level.WARNING, "Exception during create config component", exc);
            return false;
        }
    }
    /**
     * Ajout la configuration par defaut si nessesaire
     */
    private void createDefaultTab()
    {
        int nbrTab = 0;
        nbrTab += _topLeft.getTabCount();
        nbrTab += _topRight.getTabCount();
        nbrTab += _bottomLeft.getTabCount();
        nbrTab += _bottomRight.getTabCount();
        // Des elements on ete saisie rien a faire
        if (nbrTab > 0) {
            return;
        }
        // Ajout des infos de base
        // a droite se sont les listes
        _top.setDividerLocation(0);
        _bottom.setDividerLocation(0);
        TabInfo tinf = _tabInfos.get("ListTrans");
        if (tinf != null) {
            Component c = tinf.createComponent( _centralized, null, null);
            _topRight.addTab(tinf, c);
            _topRight.setSelectedComponent(c);
        }
        tinf = _tabInfos.get("ListState");
        if (tinf != null) {
            Component c = tinf.createComponent( _centralized, null, null);
            _bottomRight.addTab(tinf, c);
            _bottomRight.setSelectedComponent(c);
        }
        tinf = _tabInfos.get("ListFlow");
        if (tinf != null) {
            Component c = tinf.createComponent( _centralized, null, null);
            _bottomRight.addTab(tinf, c);
        }
    }
    /**
     * Affichage de la fenetre (recharche de la derniere config si necessaire
     */
    @Override
    public void showView( CDesktopPane desktop)
    {
        // _desktop is recorded on every call, even when the frame is already visible.
        _desktop = desktop;
        if (!isVisible())
        {
            // Ajout dans la couche popup du bureau
            desktop.getDesktop().add( this, JLayeredPane.POPUP_LAYER);
            // A frame that is already attached is pushed behind the others before being brought
            // back to the front below.
            if (desktop.getDesktop().getComponentZOrder(this) != -1) {
                moveToBack();
            }
            // Recherche et application de la derniere config
            if (_firstDisplay) {
                _firstDisplay = false;
                Map<String,String> config = loadConfig();
                if ( (config != null) && (config.size() > 0) ) {
                    readConfig(config);
                }
                // Positionnement des tableaux par defaut si necessaire
                createDefaultTab();
            }
            this.setVisible(true);
        }
        // mise a l'avant plan
        try {
            // A minimised frame is restored before it is selected so it actually comes to the
            // front.
            if (isIcon())
            {
                doRestoreAction();
            }
            this.setSelected(true);
            toFront();
        } catch (PropertyVetoException e) { // Impossible de refuse
        }
    }
    /**
     * Fermeture de la fenetre
     * @param close si true ferme la fenetre
     * @throws PropertyVetoException
     */
    @Override
    public void setClosed( boolean close) throws PropertyVetoException
    {
        // After the superclass closes the frame, a frame that is still visible also goes through
        // the default close action, which hides it.
        super.setClosed(close);
        if (close && isVisible()) {
            doDefaultCloseAction();
        }
    }
}
