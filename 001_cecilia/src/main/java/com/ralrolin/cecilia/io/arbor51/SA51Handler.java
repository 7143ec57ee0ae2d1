/*
 * Imports an exported XML document through SAX by handing each top-level section to a dedicated
 * sub-handler. A tag from EXPORT_TAG_LIST creates a sub-handler through getHandler. Until that
 * sub-handler's endAction returns true, every start and end event goes to it. The handler then
 * takes back the sub-handler's ID counter, so IDs keep increasing across sections. The root
 * folder, login, import date and counter are shared with the sub-handlers and the SA51Linker. The
 * linker is called once, when EXPORT closes, to link the objects that the sections created.
 */
package com.ralrolin.cecilia.io.arbor51;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.xml.DAOImportXmlFactory;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.CeciliaFactory;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedFactory;
import com.ralrolin.cecilia.dbobj.faulttree.config.FTConfig;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEquationAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SA51Handler
    extends SAXExtendedHandler
    implements SA51Constant
{
    /**
     * Package name as a relative file path using the platform separator, for example
     * com/ralrolin/cecilia/io/arbor51 on Unix; getFilePathForLog uses it to cut absolute paths
     * down in test mode.
     */
    private static String PACKAGE_PATH = SA51Handler.class.getPackage().getName().replace('.', File.separatorChar);
    private final CECFactory _cecFactory;
    private final File _file;
    private SA51Linker _linker;
    private String _login;
    private long _cpt;
    private DBFolder _root;
    private Date _currentDate;

    public SA51Handler(File file) {
        // Boolean.getBoolean reads the system property cecilia.junit.arbor51. When it is "true",
        // the date is fixed, so dates and logs written by an import are the same from run to run;
        // otherwise the current time is used.
        _currentDate = new Date(Boolean.getBoolean("cecilia.junit.arbor51") ? 1472594500000L: System.currentTimeMillis());
        // Both factories wrap a DAOImportXmlFactory; the demo build gets the limited one.
        if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO) {
            _cecFactory = new DemoLimitedFactory(null,new DAOImportXmlFactory());
        }
        else {
            _cecFactory = new CeciliaFactory(null,new DAOImportXmlFactory());
        }
        _file = file;
        // The counter is the next ID to hand out; it starts at 1 and is moved past the root's ID
        // by setRoot.
        _cpt = 1L;
        _login = "admin";
        // The linker receives the login when it is built, so the login constructor builds a second
        // linker after replacing "admin".
        _linker = new SA51Linker(
                getFilePathForLog(), _cecFactory, _currentDate, 
                _login );
    }
    
    public SA51Handler(File file, String login) {
        this(file);
        _login = login;
        _linker = new SA51Linker(
                getFilePathForLog(), _cecFactory, _currentDate, 
                _login );
    }
    
    public final CECFactory getCECFactory() {
        return _cecFactory;
    }
    
    public long getCounter() {
        return _cpt;
    }
    public long incrementCounter() {
        // Post-increment: with _cpt at 5 this returns 5 and leaves 6.
        return _cpt++;
    }
    
    public SA51Linker getLinker() {
        return _linker;
    }
    public File getFileXML() { return _file; }
    public String getFilePathForLog() {
        String filePath = _file.getAbsolutePath(); 
        // si on se fait tester avec JUnit, on retire le chemin complet du fichier
        if ( Boolean.getBoolean("cecilia.junit.arbor51")) {
            // For example, …/src/test/com/ralrolin/cecilia/io/arbor51/a.xml becomes
            // com/ralrolin/cecilia/io/arbor51/a.xml. Backslashes are turned into slashes even when
            // the package path is not found, so Windows and Unix runs give the same string.
            int pos = filePath.indexOf(PACKAGE_PATH);
            if (pos >= 0)
                filePath = filePath.substring(pos);
            filePath = filePath.replace('\\','/');
        }
        return filePath;
    }
    
    public String getLogin(){ return _login; }
    public Date getCurrentDate() { return _currentDate; }
    
    public void setRoot(DBFolder root) {
        // When the root has a parent, the parent is linked under the PROJECTS root and gets the
        // flag value 8, while the root gets 0. A root without a parent is linked directly and gets
        // 8 itself.
        if (root.getParent() != null) {
            // the parent folder is linked under PROJECTS instead of the root
            DBFolder projectFolder = root.getParent();
            SA51Utils.linkDBFolder(_cecFactory.createFolderDAO().getRootID("PROJECTS"), projectFolder);
            projectFolder.setFlags( DBFolder.createFlagsFolder(DBFolder.Family.PROJECT, (short) 8, projectFolder.getUserFlag()));
            projectFolder.setDateCreate(AbstractSA51Handler.getLastUpdateDate());
            projectFolder.setDateModify(AbstractSA51Handler.getLastUpdateDate());
            
            root.setFlags( DBFolder.createFlagsFolder(DBFolder.Family.PROJECT, (short) 0, root.getUserFlag()));
        }
        else {
            SA51Utils.linkDBFolder(_cecFactory.createFolderDAO().getRootID("PROJECTS"), root);
            root.setFlags( DBFolder.createFlagsFolder(DBFolder.Family.PROJECT, (short) 8, root.getUserFlag()));
        }
        root.setDateCreate(AbstractSA51Handler.getLastUpdateDate());
        root.setDateModify(AbstractSA51Handler.getLastUpdateDate());
        
        _root = root;
        // IDs handed out afterwards follow the root's ID; for example, root ID 100 makes the next
        // one 101.
        _cpt = root.getID()+1;
        _linker.setRoot(root);
    }

    /**
     * Pairs a TypeObject and a name with the one object its public constructor received: an event,
     * a variable, a folder or a config. Every other reference stays null until a setter fills it.
     */
    public static class IdentifiantObject {
        private final TypeObject _type;
        private final String _name;
        private String _value;
        private FTEvent _event;
        private FTVariableAbstract _var;
        private FTEquationAbstract _treeEquation;
        private FTConfig _config;
        private String _generic;
        private DBFolder _folder;
        private boolean _isDSF;
        private String _eventName;
        
        private IdentifiantObject(TypeObject type, String name) {
            _type = type;
            _name = name;
        }
        
        public IdentifiantObject(TypeObject type, String name, FTEvent event) {
            this(type, name);
            _event = event;
        }
        public IdentifiantObject(TypeObject type, String name, FTVariableAbstract var) {
            this(type, name);
            _var = var;
        }
        public IdentifiantObject(TypeObject type, String name, FTEvent event, String value) {
            this(type, name, event);
            _value = value;
        }

        public IdentifiantObject(TypeObject type, String name, DBFolder folder) {
            this(type, name);
            _folder = folder;
        }
        
        public IdentifiantObject(TypeObject type, String name, FTConfig config) {
            this(type, name);
            _config = config;
        }

        public final TypeObject getType() { return _type; }
        public final String getName() { return _name; }
        public final String getValue() { return _value; }
        public final FTEvent getEvent() { return _event; }
        public final FTEquationAbstract getTree() { return _treeEquation; }
        public final FTVariableAbstract getVariable() { return _var; }
        public final void setTree(FTEquationAbstract eq) { _treeEquation = eq; }
        public final DBFolder getFolder() { return _folder; }
        public final FTConfig getConfig() { return _config; }
        public final void setGeneric(String generic) { _generic = generic; }
        public final String getGeneric() { return _generic; }
        public final void setIsDSF(boolean isDSF) { _isDSF = isDSF; }
        public final boolean isDSF() { return _isDSF; }
        public final void setEventName(String name) { _eventName = name; }
        public final String getEventName() { return _eventName; }
        
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Nom : ").append(getName()).append(" Type : ").append(getType())
            .append("->").append(_folder == null ? "Is in need" : "Is an Object");
            return sb.toString();
        }
    }
    
    List<FTVariable> _allLeaves = new ArrayList<FTVariable>();
    List<FTDefinition> _allGates = new ArrayList<FTDefinition>();
    /**
     * The active sub-handler; it is non-null from its opening tag until its endAction returns
     * true.
     */
    AbstractSA51Handler _currentHandler;
    @Override
    public void startAction(String name, Map<String,String> attrs, boolean startAction) throws SAXException {
        // The active sub-handler is checked first, so a nested tag that happens to be in
        // EXPORT_TAG_LIST is handled by it instead of opening a new section. Tags outside any
        // section that are neither export tags nor cec.export are ignored.
        if ( _currentHandler != null) {
            _currentHandler.startAction(name, attrs, true);
        }
        else if ( EXPORT_TAG_LIST.contains(name)) {
            _currentHandler = getHandler(name);
            _currentHandler.startAction(name, attrs, true);
        }
        else if( name.equals("cec.export")) {
            throw new SAXParseException(ResMsgSA51.getString("MSG_ERR_CECILIAV6"),getLocator());
        }
    }
    Map<FTVariable, String> _varWithLink = new HashMap<FTVariable, String>();
    @Override
    public boolean endAction(String name, Map<String,String> attrs, String txt) throws SAXException {
        // Copying the counter back keeps the IDs used by the finished section from being handed
        // out again.
        if (_currentHandler != null && _currentHandler.endAction(name, attrs, txt)) {
            _cpt = _currentHandler.getCounter();
            _currentHandler = null;
        }
        else if ("EXPORT".equals(name)) {
            // derniere tache : les liens
            getLinker().setIncrement(_cpt);
            getLinker().linkElements(TypeObject.BTP, TypeObject.ATTRIBUTE, TypeObject.CCF, TypeObject.SUBTREE);
            getLinker().linkElements(TypeObject.DSF);
            getLinker().generateEmptyLinksDSF();            
            return true;
        }
        return false;       
    }

    /**
     * Maps a section tag to its sub-handler; any other name yields null. SYSTEM, TREE, DSF and
     * FMEA receive _root as it stands when their tag opens, so it is null unless setRoot ran
     * before. FMEA_MODEL and FMEA share one class through its two constructors.
     */
    private final AbstractSA51Handler getHandler(String name) {
        AbstractSA51Handler handler = null;
        if ("BTP".equals(name))
            handler = new SA51BTPHandler(this);
        else if ("PARAMETER".equals(name))
            handler = new SA51NamedParamHandler(this);
        else if ("CCF_LIST".equals(name))
            handler = new SA51CCFHandler(this);
        else if ("ATTRIBUTE_LIST".equals(name))
            handler = new SA51AttrHandler(this);
        else if ("PROJECT".equals(name))
            handler = new SA51ProjectHandler(this); 

        else if ("SYSTEM".equals(name))
            handler = new SA51SystemHandler(_root, this);
        else if ("TREE".equals(name))
            handler = new SA51TreeHandler(_root, this);
        else if ("DSF".equals(name))
            handler = new SA51DSFHandler(_root, this);
        
        else if ("FMEA_MODEL".equals(name)) {
            handler = new SA51FMEAHandler(this); 
        }
        else if ("FMEA".equals(name)) {
            handler = new SA51FMEAHandler(this, _root); 
        }
        return handler;
    }

    /**
     * Object kinds the linker is asked to link at the end of the export.
     */
    enum TypeObject {
        BTP,
        ATTRIBUTE,
        CCF,
        DSF,
        SUBTREE
    }
}
