/*
 * Loads, holds and saves a set of plugins described by an XML file and packaged in jars. Reading
 * walks the root element's children in passes. JAR entries are added to a shared
 * PluginURLClassLoader, PLUGIN entries become models filed by type in PluginStore, and
 * ATTACHABLE_COMPONENT entries become positioned menu and button descriptors; the same child list
 * is then handed to the post-process store. Jars can also be scanned directly for classes
 * implementing one of the five plugin interfaces. write() serialises the loader's jar list, the
 * stores and the attachable list back in the same section order, so together they form the
 * persisted state.
 */
package com.ralrolin.cecilia.core.pluginmanager;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.plugin.PluginMCompiler;
import com.ralrolin.cecilia.core.plugin.PluginMStepper;
import com.ralrolin.cecilia.core.plugin.PluginMTranslate;
import com.ralrolin.cecilia.core.plugin.PluginMTreatment;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.awt.Window;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PluginManager implements com.ralrolin.cecilia.core.plugin.PluginManager {
  
  /**
   * Logger named after the package and shared by all instances.
   */
  private static final Logger _LOG = Logger.getLogger( PluginManager.class.getPackage().getName() );

  /**
   * Directory that write() saves into, read from the cecilia.plugin.path system property and
   * defaulting to the working directory. It is not final, so assigning it changes where later
   * writes go.
   */
  public static String        PLUGIN_PATH       = System.getProperty( "cecilia.plugin.path", "." );
  public static final String  PLUGIN_FILE       = System.getProperty( "cecilia.plugin.name", "plugins.xml" );
  /**
   * Template read by the deprecated loadPlugins(File) when the requested plugin file does not
   * exist yet.
   */
  public static final String  DEFAULT_PLUGIN_FILE = System.getProperty( "cecilia.plugin.default", "./defaultplugins.xml" );

  /**
   * Backup name, e.g. "plugins.xml~" for the default file name.
   */
  public final static String  BAK_PLUGIN_FILE   = PluginManager.PLUGIN_FILE + "~";

  public final static String XML_TAG_JAR                = "JAR";
  public final static String XML_TAG_PLUGIN             = "PLUGIN";

  public final static String XML_TAG_PLUGINS            = "PLUGINS";
  public final static String XML_ATT_KEY                = "KEY";

  public final static String XML_TAG_PLUGIN_ACTION      = "PLUGIN_ACTION";
  public final static String XML_ATT_PATH               = "PATH";
  public final static String XML_ATT_TYPE               = "TYPE";

  public final static String XML_TAG_ATTACHABLE_COMPONENT = "ATTACHABLE_COMPONENT";
  public final static String XML_ATT_CONTAINER_TYPE     = "CONTAINER_TYPE";
  public final static String XML_ATT_CONTAINER_PATH     = "CONTAINER_PATH";
  public final static String XML_ATT_POSITION           = "POSITION";
  public final static String XML_ATT_NAME               = "NAME";
  public final static String XML_ATT_ICON_PATH          = "ICON_PATH";
  public final static String XML_ATT_ICON_TYPE          = "ICON_TYPE";
  public final static String XML_ATT_SHORTCUT           = "SHORTCUT";
  public final static String XML_ATT_TOOLTIP            = "TOOLTIP";

  /**
   * These five type keys are the only values isPluginValid accepts for a plugin's "type" info, and
   * the keys under which PluginStore files models.
   */
  public static final String PLUGIN_MACTION_TYPE  = "PluginAction"; 
  public static final String PLUGIN_MSTEPPER_TYPE = "PluginStepper"; 
  public static final String PLUGIN_MTRANSLATE_TYPE = "PluginTranslate"; 
  public static final String PLUGIN_MCOMPILER_TYPE = "PluginCompiler"; 
  public static final String PLUGIN_MTREATMENT_TYPE = "PluginTreatment"; 

  
  /**
   * Type key to display metadata. Being a TreeMap, it makes getPlugins(null) and getPlugin walk
   * types alphabetically: PluginAction, PluginCompiler, PluginStepper, PluginTranslate,
   * PluginTreatment.
   */
  private Map<String,PluginType> _typeKeyList = new TreeMap<String,PluginType>();

  /**
   * Host application; supplies the parent window for error dialogs and answers getInfo.
   */
  private Plugable            _plugable;

  private PluginStore         _pluginStore = new PluginStore();
  private ActionStore         _actionStore = new ActionStore();
  private ItemStore           _itemStore = new ItemStore();
  private PostProcessStore    _postProcessStore = new PostProcessStore();

  /**
   * Every loaded or added attachable descriptor, in insertion order; item descriptors are also
   * indexed by ItemStore.
   */
  private List                _attachables = new ArrayList();

  /**
   * Created lazily by the first successful addJar and null until then.
   */
  private PluginURLClassLoader _classLoader = null;
  
  /**
   * Falls back to the loader of this class while no jar has been added, so classes on the normal
   * class path stay loadable.
   */
  ClassLoader getClassLoader() {
    if(_classLoader!=null)
      return _classLoader;
    else
      return this.getClass().getClassLoader();
  }
  
  //----------------------------------------------------------------------
  public PluginManager(Plugable plugable) {
    // init must run before any lookup, because getPlugins and getPlugin iterate the type map it
    // fills.
    _plugable = plugable;
    init();
  }

  //----------------------------------------------------------------------
  // Initialize the plugin type.
  //
  private void init() {
    _typeKeyList.put(PLUGIN_MACTION_TYPE,     new PluginType(PLUGIN_MACTION_TYPE, "Action", "", "pluginActionImage"));
    _typeKeyList.put(PLUGIN_MSTEPPER_TYPE,    new PluginType(PLUGIN_MSTEPPER_TYPE, "Stepper", "", "pluginStepperImage"));
    _typeKeyList.put(PLUGIN_MTRANSLATE_TYPE,  new PluginType(PLUGIN_MTRANSLATE_TYPE, "Translate", "", "pluginTranslateImage"));
    _typeKeyList.put(PLUGIN_MTREATMENT_TYPE,  new PluginType(PLUGIN_MTREATMENT_TYPE, "Treatment", "", "pluginTreatmentImage"));
    _typeKeyList.put(PLUGIN_MCOMPILER_TYPE,  new PluginType(PLUGIN_MCOMPILER_TYPE, "Compiler", "", "pluginCompilerImage"));
  }
  
  
  /**
   * Returns null for any key not registered in init, including "PlugProcess".
   */
  PluginType getPluginType(String typeKey) {
    return _typeKeyList.get(typeKey);
  }

  PostProcessStore getPostProcessStore() {
    return _postProcessStore;
  }

  //----------------------------------------------------------------------

  private void addJar(File jarFile) {
    try {
      // The canonical path is what the loader stores, so two spellings of one file are recognised
      // as the same jar by the loader's addJar.
      String path= jarFile.getCanonicalPath();
      URL url = jarFile.toURI().toURL();
      if (_classLoader==null) {
        // For the first jar the loader's parent is this class's loader, so plugin classes resolve
        // the core plugin interfaces through normal parent delegation.
        _classLoader = new PluginURLClassLoader(new URL[] {url}, new String [] {path}, this.getClass().getClassLoader());
      } else {
        _classLoader.addJar(url, path);
      }
    } catch (MalformedURLException e) {
      // Failures are only logged; the jar is not added and the caller is not told.
      _LOG.log(Level.WARNING, "Exception during addJar: " +jarFile.toString(), e);
    } catch (IOException e) {
      _LOG.log(Level.WARNING, "Exception during addJar: " +jarFile.toString(), e);
    }
  }

  //----------------------------------------------------------------------
  
  String getJarPathOfClass(String className) {    
    // No loader means no jar was ever added, so there is no jar to report.
    if(_classLoader==null)
      return null;
    return _classLoader.findPath(className);
  }
  
  /**
   * Compares the canonical path against the stored jar paths case-insensitively (see
   * PluginURLClassLoader.contains); a path that cannot be resolved counts as absent.
   */
  boolean isJarExist(File jarFile){
    if (_classLoader==null){
      return false;
    }
    String path;
    try {
      path = jarFile.getCanonicalPath();
      return _classLoader.contains(path);
    } catch (IOException e) {
      _LOG.log(Level.INFO, "Exception isJarExist: " +jarFile.toString(), e);
      return false;
    }

  }
  
  //----------------------------------------------------------------------
  void removeJar(String jarPath) {
    // Before any jar was added this does nothing.
    if(_classLoader!=null)
      _classLoader.removeJar(jarPath);
  }

  public Collection<String> getJars() {
    if(_classLoader==null)
      return new ArrayList<String>();
    // Returns the loader's own list, not a copy, holding paths in the form produced by
    // FileUtility.getDiffPath.
    return _classLoader._jars;
  }
  
  //----------------------------------------------------------------------
  // ajout d'un plugin
  boolean addPlugin(PluginModel plugin, PluginDescriptor descriptor) {
    // The type is chosen by the first interface the model implements, checked in this order, so a
    // model implementing two is filed only under the first. A model implementing none is not
    // stored, yet true is still returned.
    if(plugin instanceof PluginMAction) {      
      _pluginStore.add(PLUGIN_MACTION_TYPE,plugin,descriptor);
    } else if(plugin instanceof PluginMCompiler) {
      _pluginStore.add(PLUGIN_MCOMPILER_TYPE,plugin,descriptor);
    } else if(plugin instanceof PluginMStepper) {      
      _pluginStore.add(PLUGIN_MSTEPPER_TYPE,plugin,descriptor);
    } else if(plugin instanceof PluginMTranslate) {      
      _pluginStore.add(PLUGIN_MTRANSLATE_TYPE,plugin,descriptor);
    }else if(plugin instanceof PluginMTreatment){
      _pluginStore.add(PLUGIN_MTREATMENT_TYPE, plugin, descriptor);
    }
    return true;
  }

  //----------------------------------------------------------------------
  // suppression d'un plugin
  boolean removePlugin(String pluginKey) {
    // getPlugin also searches the post-process store; a key found only there, or not found at all,
    // falls through to the final return true without removing anything.
    PluginModel plugin = getPlugin(pluginKey);
    if(plugin instanceof PluginMAction) {      
      return _pluginStore.remove(PLUGIN_MACTION_TYPE,pluginKey);
    } else if(plugin instanceof PluginMCompiler) {
      return _pluginStore.remove(PLUGIN_MCOMPILER_TYPE,pluginKey);
    } else if(plugin instanceof PluginMStepper) {      
      return _pluginStore.remove(PLUGIN_MSTEPPER_TYPE,pluginKey);
    } else if(plugin instanceof PluginMTranslate) {      
      return _pluginStore.remove(PLUGIN_MTRANSLATE_TYPE,pluginKey);
    }else if(plugin instanceof PluginMTreatment){
      return _pluginStore.remove(PLUGIN_MTREATMENT_TYPE,pluginKey);
    }
    return true;
  }

  //----------------------------------------------------------------------
  List getPlugins() {
    // A null type means all five types.
    return getPlugins(null);
  }

  //----------------------------------------------------------------------
  @Override
  public List getPlugins(String typeKey) {
    // Concatenates keys type by type in the type map's alphabetic order; post-process plugins are
    // not included here.
    if(typeKey==null){
      List<String> plugins=new ArrayList<String>();
      Iterator<String> iterator=_typeKeyList.keySet().iterator();
      while (iterator.hasNext()) {
        String type=iterator.next();
        plugins.addAll(_pluginStore.getPlugins(type));
      }
      return plugins;
    }
    // "PlugProcess" is a pseudo-type answered by the post-process store rather than by
    // PluginStore.
    if(typeKey.equals("PlugProcess")){
      return _postProcessStore.getKeyPlugins();
    }
    return _pluginStore.getPlugins(typeKey);
  }

  //----------------------------------------------------------------------
  public List getPlugins(String typeKey, String subTypeKey) {
    // Returns only the keys of typeKey whose "sub-type" info equals subTypeKey.
    return _pluginStore.getPlugins(typeKey, subTypeKey);
  }


  //----------------------------------------------------------------------
  @Override
  public PluginModel getPlugin(String pluginKey) {
    if(pluginKey==null)return null;
    // Post-process plugins take precedence. Among the five types, the first one in alphabetic
    // order that holds the key wins.
    PluginModel plugin=_postProcessStore.getPlugin(pluginKey);
    if(plugin!=null)return plugin;
    Iterator<String> iterator=_typeKeyList.keySet().iterator();
    String typeKey=null;
    while(iterator.hasNext()){
     typeKey=iterator.next();
    if ((plugin =_pluginStore.getPlugin(typeKey,pluginKey)) != null)
      return plugin;
    }
    return null;
  }

  //----------------------------------------------------------------------
  // return the plugin parent window
  //
  @Override
  public Window getWindow() {
    // Delegates to the host; returns null when the manager was built without one.
    if(_plugable!=null)
      return _plugable.getWindow();
    return null;
  }

  //----------------------------------------------------------------------
  @Override
  public String getInfo( String item) {
    if(_plugable!=null)
      return _plugable.getInfo(item);
    return null;
  }


  //----------------------------------------------------------------------
  PluginDescriptor getPluginDescriptor(String pluginKey) {
    // Descriptors live in one map regardless of type, so no type key is needed.
    return _pluginStore.getPluginDescriptor(pluginKey);
  }

  //----------------------------------------------------------------------
  // import tous les plugins contenues dans une archive
  //
  List addPlugins(File jarFile) {
    // The jar must be on the loader before scanning, since getPluginZipEntries loads each
    // candidate class through that loader.
    addJar(jarFile);

    List plugins = new ArrayList();

    List entries = getPluginZipEntries(jarFile);

    for(Iterator iterator = entries.iterator(); iterator.hasNext();) {
      ZipEntry entry = (ZipEntry) iterator.next();
      // Strips the six-character ".class" suffix and turns path separators into dots, e.g.
      // "org/x/Foo.class" becomes "org.x.Foo".
      String className = entry.getName().substring(0,entry.getName().length()-6);
      className = className.replace( '/', '.');

      // A second instance is created here; the one built in isPlugin served only for the type
      // test.
      PluginModel plugin = loadPluginModelClass(className);
      // Each invalid class gets its own error dialog and is skipped; the jar stays on the loader.
      if(!isPluginValid(plugin)){
        ErrorManager errMgr     = new ErrorManager();
        String msg = errMgr.Get(Messages.getString("PluginManager.22"), className); //$NON-NLS-1$
        errMgr.displayError(_plugable.getWindow(), msg);
        continue;
      }
      // The fully qualified class name is the plugin key, so the same class name from two jars
      // maps to one key, and the later add replaces the earlier model of that type.
      String pluginKey        = className;
      String pluginName       = plugin.getInfo("plugin.name");

      // Records the jar path exactly as the caller gave it, not canonicalised.
      PluginDescriptor pluginDescriptor = new PluginDescriptor(pluginKey,pluginName,jarFile.getPath());

      // addPlugin always returns true, so every valid class key ends up in the result.
      if(addPlugin(plugin,pluginDescriptor))
        plugins.add(pluginKey);
    }
    return plugins;
  }

  /**
   * Check the validity of a plugin.
   * @param plugin the plugin.
   * @return true if the plugin is valid.
   */
  private boolean isPluginValid(PluginModel plugin){
    // The "plugin.name" and "type" infos must both be non-empty, and the type must be one of the
    // five type constants. The check uses the declared type string, independently of which
    // interface the class implements.
    String pluginName = plugin.getInfo("plugin.name");
    if (pluginName == null || pluginName.length() == 0)
      return false;
    
    String pluginType = plugin.getInfo("type");
    if (pluginType == null || pluginType.length() == 0)
      return false;
    
    if (!pluginType.equals(PLUGIN_MACTION_TYPE)
        && !pluginType.equals(PLUGIN_MCOMPILER_TYPE)
        && !pluginType.equals(PLUGIN_MSTEPPER_TYPE)
        && !pluginType.equals(PLUGIN_MTRANSLATE_TYPE)
        && !pluginType.equals(PLUGIN_MTREATMENT_TYPE))
      return false;
    
    return true;
  }
  //----------------------------------------------------------------------
  // recherche à l'interieur d'une archive les fichiers .class compatibles
  // avec les definitions de plugin
  //
  private List getPluginZipEntries(File jarFile) {
    List entries = new ArrayList();

    ZipFile zipFile = getZipFile(jarFile);
    if(zipFile == null)
      return entries;
    // If addJar failed and no loader exists yet, loader is null and every loadClass call throws.
    // isPlugin turns each such failure into false, giving an empty list.
    ClassLoader loader = _classLoader;
    for(Enumeration e = zipFile.entries(); e.hasMoreElements();){
      ZipEntry entry = (ZipEntry) e.nextElement();
      if(isPlugin(loader,entry))
        entries.add(entry);
    }
    return entries;
  }

  //----------------------------------------------------------------------
  private ZipFile getZipFile(File jarFile) {
    try {                          
      // An unreadable or non-zip file yields null and therefore an empty entry list.
      return new ZipFile(jarFile);
    } catch (IOException e) {
      return null;
    }
  }

  //----------------------------------------------------------------------
  private boolean isPlugin(ClassLoader loader, ZipEntry entry) {
    try {
      // Only top-level class files qualify; entry names containing '$' belong to nested or
      // anonymous classes.
      if(!entry.getName().endsWith(".class"))
        return false;
      if(entry.getName().contains("$"))
        return false;
      String name = entry.getName().substring(0,entry.getName().length()-6);
      name = name.replace( '/', '.');
      
      Class theClass = loader.loadClass(name);

      // Checked before instantiation, so classes that are not plugin models are never constructed.
      if(!PluginModel.class.isAssignableFrom(theClass))
        return false;

      // Requires an accessible no-argument constructor. Any exception, including one thrown by the
      // constructor itself, makes the entry a non-plugin.
      Object instance = theClass.getDeclaredConstructor().newInstance();
      
      if(instance instanceof PluginMAction) {
        return true;
      } else if(instance instanceof PluginMCompiler) {
        return true;
      } else if(instance instanceof PluginMStepper) {
        return true;
      } else if(instance instanceof PluginMTranslate) {
        return true;
      } else if(instance instanceof PluginMTreatment) {
        return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      return false;
    }    
  }

  //----------------------------------------------------------------------
  List getPluginActions(String pluginKey) {
    // Returns the stored list itself when the plugin has actions.
    return _actionStore.getPluginActions(pluginKey);
  }

  //----------------------------------------------------------------------
  void loadPluginAction(PluginAction action) {
    // load and add behave identically in ActionStore; both append to the plugin's action list.
    _actionStore.load(action);
  }

  //----------------------------------------------------------------------
  void addPluginAction(PluginAction action) {
    _actionStore.add(action);
  }

  //----------------------------------------------------------------------
  boolean removePluginAction(PluginAction action) {
    return _actionStore.remove(action);
  }

  //----------------------------------------------------------------------
  List getItemDescriptors(PluginAction action) {
    return _itemStore.getItemDescriptors(action);
  }

  //----------------------------------------------------------------------
  List getAttachableComponents() {
    return _attachables;
  }

  //----------------------------------------------------------------------
  void loadAttachableComponent(AttachableComponentDescriptor attachable) {
    // Unlike addAttachableComponent, loading keeps the positions read from XML and does not shift
    // siblings.
    _attachables.add(attachable);
    if(attachable instanceof ItemDescriptor)
      _itemStore.load((ItemDescriptor)attachable);
  }

  //----------------------------------------------------------------------
  void addAttachableComponent(AttachableComponentDescriptor attachable) {
    _attachables.add(attachable);
    if(attachable instanceof ItemDescriptor)
      _itemStore.add((ItemDescriptor)attachable);
    // Siblings in the same container at or after the new position move down by one to make room.
    updatePositionOnAdd(attachable,attachable.getPosition());
  }

  //----------------------------------------------------------------------
  boolean removeAttachableComponent(AttachableComponentDescriptor attachable) {
    // The descriptor leaves the list before siblings are shifted, so it is not itself renumbered.
    boolean b = _attachables.remove(attachable);
    if(attachable instanceof ItemDescriptor)
      _itemStore.remove((ItemDescriptor)attachable);
    updatePositionOnRemove(attachable,attachable.getPosition());
    return b;
  }

  //----------------------------------------------------------------------
  void moveAttachableComponent(AttachableComponentDescriptor attachable,int newPosition) {
    // The position is set before the shift; updatePositionOnMove skips this descriptor by
    // identity, so it keeps newPosition.
    int lastPosition = attachable.getPosition();
    attachable.setPosition(newPosition);
    updatePositionOnMove(attachable,lastPosition,newPosition);
  }

  //----------------------------------------------------------------------
  private String _pluginPath=null;
  /**
   * @return the directory of the loaded plugin file, else the path given
   *         with the plugin stream, else the current directory.
   */
  public String getPluginPath(){
    // Precedence: the directory of the file given to loadPlugins(File), then the path given with a
    // stream, then ".".
    if (_pluginFile != null)
      return _pluginFile.getParent();
    else if (_pluginPath != null)
      return _pluginPath;
    else
      return ".";
  }
  
  /***************************************************************************
   *
   * partie gerant l'upload des plugins
   *
   ***************************************************************************/

  //----------------------------------------------------------------------
  private File _pluginFile  = null;
  //----------------------------------------------------------------------
  // chargement de la base de donnee des plugins
  @Deprecated
  public boolean loadPlugins(File pluginFile) throws IOException {
    // Only one plugin file per manager; a second call fails before touching any state.
    if(_pluginFile!=null)
      throw new IOException("Plugin file already loaded");
    
    // Setting the field first also makes getPluginPath return its parent from now on. The class
    // loader captures that value as its base when it is created during reading.
    _pluginFile = pluginFile;
    
    if(_pluginFile==null)
      throw new IOException("Plugin file does not exist");
    
    if(_pluginFile.exists()) {
      return readPlugins(_pluginFile);
    }

    // For a missing file, the default plugin file is read and the result written out, but only if
    // the target directory exists and is writable.
    File parent = _pluginFile.getParentFile();
    if(!parent.exists() || !parent.isDirectory())
      throw new IOException("Plugin file not accessible");
    
    if(!parent.canWrite())
      throw new IOException("Plugin path not writable");

    File refFile = new File(DEFAULT_PLUGIN_FILE);
    if(!refFile.exists())
      throw new IOException("Plugin reference file does not exist");

    boolean bReadDefaultPlugins = readPlugins(refFile);
    if(!bReadDefaultPlugins)
      throw new IOException("Error during read reference file (default plugin file)");
    
    // write() saves to PLUGIN_PATH/PLUGIN_FILE, which is the requested file only when both name
    // the same location.
    return write();
  }

  public boolean loadPlugins(InputStream stream, String pluginPath) throws IOException{
	// Sets the base returned by getPluginPath; relative JAR paths in the stream are resolved
	// against pluginPath. The stream is not closed here.
	_pluginPath = pluginPath;
    return readPlugins(new InputSource(stream), pluginPath);
  }
  
  //----------------------------------------------------------------------
  // charge les plugins à partir d'un fichier
  private boolean readPlugins(File file) throws IOException {
    java.io.InputStream input = null;
    try {
      // The file's directory becomes the base for relative JAR paths, and the stream is closed
      // even when parsing throws.
      input = new java.io.BufferedInputStream(new java.io.FileInputStream(file));
      return readPlugins(new InputSource(input), file.getParent());
    } finally {
      if (input != null)
        input.close();
    }
  }

  //----------------------------------------------------------------------
  // charge les plugins à partir d'un DOM
  private boolean readPlugins(InputSource source, String pluginPath) throws IOException {
    try {
      // Util.checkXml returning null is treated as a corrupt source.
      Document document = Util.checkXml(source);
      if(document == null) 
        throw new IOException("Plugin source is corrupted.");

      // The root is taken as the document's last child, and only its direct children are examined.
      NodeList childs = document.getLastChild().getChildNodes();

      // load all jar
      for(int i=0; i<childs.getLength(); i++) {
        Node child = childs.item(i);

        if(child.getNodeName().equals(XML_TAG_JAR)) {
          Node path = child.getAttributes().getNamedItem(XML_ATT_PATH); 
          if(path==null) {
            _LOG.log(Level.INFO, "PluginXML - JAR without PATH: "+child);
          } else {

            String pathNode=path.getNodeValue();
            File jarFile = new File(pathNode);
            // Absolute paths are used as written, while relative ones are resolved against
            // pluginPath: "lib/a.jar" with base "/opt/p" becomes "/opt/p/lib/a.jar". Missing or
            // unreadable jars are logged and skipped.
            if(jarFile.isAbsolute())
            {
              if((!jarFile.exists())||(!jarFile.canRead())){
                _LOG.log(Level.INFO, "PluginXML - JAR with PATH no correct: "+path.getNodeValue());            
              }
              else {
                addJar(jarFile);
              }
            }
            else {
              jarFile=new File(pluginPath, pathNode);
              if((!jarFile.exists())||(!jarFile.canRead())){
                _LOG.log(Level.INFO, "PluginXML - JAR with PATH no correct: "+path.getNodeValue());
              }
              else {
                addJar(jarFile);
              }
            }
          }
        }
      }

      // add all plugin
      for(int i=0; i<childs.getLength(); i++) {
        Node child = childs.item(i);
        if(child.getNodeName().equals(XML_TAG_PLUGIN)) {
          readPluginNode(child);
        }
      }

      // create menu and button
      for(int i=0; i<childs.getLength(); i++) {
        Node child = childs.item(i);
        if(child.getNodeName().equals(XML_TAG_ATTACHABLE_COMPONENT)) {
          readAttachableComponentNode(child);
        } 
      }
      
      // The post-process store receives the full child list and picks out its own nodes.
      _postProcessStore.load(childs,this);
      
      return true;
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      _LOG.log(Level.FINE, "Error during read plugin file", e);
      throw new IOException(e.getMessage());
    }
  }

  //----------------------------------------------------------------------
  // charge un plugin à partir d'un node
  //
  private PluginDescriptor readPluginNode(Node node) {
    PluginDescriptor pluginDescriptor = new PluginDescriptor();
    // The descriptor reads the node and builds the model; null means the node produced no plugin,
    // and nothing is stored.
    PluginModel plugin = pluginDescriptor.readNode(node,this);
    if(plugin==null)
      return null;
    addPlugin(plugin,pluginDescriptor);
    return pluginDescriptor;
  }
  
  // charge tous les attachable à partir d'un node
  //
  private AttachableComponentDescriptor readAttachableComponentNode(Node node) {
    // TYPE is mandatory; when it is absent the call throws, and readPlugins converts that into an
    // IOException that stops the rest of the load.
    String type = node.getAttributes().getNamedItem(XML_ATT_TYPE).getNodeValue();
    AbstractAttachableComponentDescriptor descriptor = AbstractAttachableComponentDescriptor.newInstance(type);
    descriptor.readNode(node);
    loadAttachableComponent(descriptor);
    return descriptor;
  }

  //----------------------------------------------------------------------
  public boolean write() {
    // The target is always PLUGIN_PATH/PLUGIN_FILE, whatever file was loaded.
    File pluginFile= new File(PLUGIN_PATH,PLUGIN_FILE);
    String filePath= pluginFile.getAbsolutePath();
    try {
      // Output is built in a temp file and copied over the target only once complete, so a failure
      // midway leaves the previous file untouched.
      File tmpFile= File.createTempFile("plugins",".xml");
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpFile), StandardCharsets.ISO_8859_1));
      writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
      writer.write("<"+XML_TAG_PLUGINS+">");
      writer.newLine();
      writer.newLine();
      writer.write("  <!-- All jars -->\n");
      for(Iterator i=getJars().iterator(); i.hasNext();) {
        String pathJar = (String) i.next();
        // Backslashes become forward slashes, e.g. "lib\a.jar" is written as "lib/a.jar".
        pathJar= pathJar.replaceAll("\\\\", "/");
        writer.write("  <JAR PATH=\""+pathJar+"\"/>");
        writer.newLine();
      }
      writer.newLine();
      
      writer.write("  <!-- All Plugins -->\n");
      // Sections are written in the order readPlugins reads them: jars, plugins, attachables,
      // post-process.
      writePlugins(writer);
      writer.newLine();
      
      writer.write("  <!-- All others -->\n");
      writeAttachableComponents(writer);
      writer.newLine();
      
      writer.write("  <!-- Post-Process  -->\n");
      _postProcessStore.save(writer,this);
      writer.newLine();

      writer.write("</"+XML_TAG_PLUGINS+">");
      writer.newLine();
    
      writer.close();
      
      // A failed copy is turned into an exception so it takes the same error path: stack trace,
      // error dialog, false.
      if(!Util.copyFile(tmpFile.getAbsolutePath(),filePath))
        throw new IOException();

      tmpFile.delete();
      
      return true;
    } catch(Exception e) {
      e.printStackTrace();
      ErrorManager errMgr     = new ErrorManager();
      String msg = errMgr.Get(Messages.getString("PluginManager.3"), pluginFile.getAbsolutePath()); //$NON-NLS-1$
      errMgr.displayError(_plugable.getWindow(), msg);
      return false;
    }
  }


  //----------------------------------------------------------------------
  // create buttons and menus
  //
  private void writeAttachableComponents(BufferedWriter writer) throws IOException {
    // Item descriptors are skipped. Menus are collected in one buffer and all other kinds in
    // another, so menus precede the rest in the output whatever the list order.
    Iterator attachables = _attachables.iterator();
    
    StringWriter bufContainers = new StringWriter();
    BufferedWriter wrContainers = new BufferedWriter(bufContainers);

    StringWriter bufAttachables = new StringWriter();
    BufferedWriter wrAttachables = new BufferedWriter(bufAttachables);

    while(attachables.hasNext()) {
      AttachableComponentDescriptor attachable=(AttachableComponentDescriptor)(attachables.next());
      
      if(attachable instanceof ItemDescriptor)
        continue;
      
      else if(attachable instanceof MenuDescriptor) {
        // Each descriptor writes into its own buffer, which is appended only on success, so a
        // descriptor that fails contributes nothing rather than a partial element.
        StringWriter buf = new StringWriter();
        BufferedWriter w = new BufferedWriter(buf);
        try {
          attachable.write(w);
          w.close();
          wrContainers.write(buf.toString());
        } catch(IOException e) {
          e.printStackTrace();
        }
      
      } else {
        StringWriter buf = new StringWriter();
        BufferedWriter w = new BufferedWriter(buf);
        try {
          attachable.write(w);
          w.close();
          wrAttachables.write(buf.toString());
        } catch(IOException e) {
          e.printStackTrace();
        }
      }
    }
    wrContainers.close();
    wrAttachables.close();
    
    writer.write(bufContainers.toString());
    writer.write(bufAttachables.toString());
  }

  //----------------------------------------------------------------------
  // write plugin
  //
  private boolean writePlugins(BufferedWriter writer) throws IOException {
    // Keys come in type order, then key order, both from TreeMaps, so the output order is stable
    // across saves.
    for(Iterator plugins = getPlugins().iterator();plugins.hasNext();) {
      String pluginKey = (String) plugins.next();
      PluginDescriptor pluginDescriptor = getPluginDescriptor(pluginKey);
      PluginModel plugin = getPlugin(pluginKey);

      StringWriter buf = new StringWriter();
      BufferedWriter w = new BufferedWriter(buf);
      try {
        // A plugin whose write fails is printed and skipped; the remaining plugins are still
        // written.
        pluginDescriptor.write(w,plugin,this);
        w.close();
        writer.write(buf.toString());
      } catch(IOException e) {
        e.printStackTrace();
      }
    }
    return true;
  }

  //----------------------------------------------------------------------
  // load and return a plugin class
  //
  PluginModel loadPluginModelClass(String className) {
    try {
      // Uses the plugin loader when one exists, otherwise this class's loader. Any failure (class
      // not found, no usable constructor, not a PluginModel) is logged and yields null.
      ClassLoader loader= getClassLoader();  
      return (PluginModel)(loader.loadClass(className).getDeclaredConstructor().newInstance());
    } catch (Exception e) {
      _LOG.log(Level.WARNING, "PluginManager::loadPluginModelClass: " + className, e);
      return null;
    }
  }


  /***************************************************************************
   *
   * Gestion des plugins
   *
   ***************************************************************************/
  class PluginStore {
    /**
     * Maps a type key to a TreeMap from plugin key to model; descriptors sit in one flat map by
     * key, shared across types.
     */
    Map plugins = new TreeMap();
    Map pluginDescriptors = new HashMap();

    //----------------------------------------------------------------------
    public List<String> getPlugins(String typeKey, String subTypeKey) {
      List<String> lst = new ArrayList<String>();
      Map entrie = (Map)plugins.get(typeKey);
      if(entrie==null)
        return lst;
      Iterator<String> iplug = entrie.keySet().iterator();
      while (iplug.hasNext()) {
        String key = iplug.next();
        PluginModel plugin= (PluginModel)entrie.get(key);
        // Plugins without a "sub-type" info never match, and a null subTypeKey matches nothing.
        String stype= plugin.getInfo("sub-type");
        if(stype!=null && stype.equals(subTypeKey))
          lst.add(key);
      }
      return lst;
    }

    //----------------------------------------------------------------------
    PluginModel add(String pluginType, PluginModel plugin,PluginDescriptor descriptor) {
      Map entrie = (Map)plugins.get(pluginType);
      // The per-type map is created on first use.
      if(entrie==null)
        plugins.put(pluginType,entrie = new TreeMap());
      // Returns the model previously stored under this key and type, or null; the descriptor for
      // the key is replaced unconditionally.
      PluginModel oldPlugin  = (PluginModel)entrie.put(descriptor.getKey(),plugin);
      pluginDescriptors.put(descriptor.getKey(),descriptor);
      return oldPlugin;
    }

    //----------------------------------------------------------------------
    boolean remove(String pluginType, String pluginKey) {
      Map entrie = (Map)plugins.get(pluginType);
      if(entrie==null)
        return false;
      // The descriptor is dropped only when a model was removed, so a key absent from this type
      // keeps its descriptor.
      boolean removed = entrie.remove(pluginKey)!=null;
      if(removed)
        pluginDescriptors.remove(pluginKey);
      return removed;
    }

    //----------------------------------------------------------------------
    PluginModel getPlugin(String pluginType, String name) {
      Map entrie = (Map)plugins.get(pluginType);
      if(entrie==null)
        return null;
      return (PluginModel)entrie.get(name);
    }

    //----------------------------------------------------------------------
    PluginDescriptor getPluginDescriptor(String pluginKey) {
      return (PluginDescriptor)pluginDescriptors.get(pluginKey);
    }

    //----------------------------------------------------------------------
    List getPlugins(String pluginType) {
      List lst = new ArrayList();
      Map entrie = (Map)plugins.get(pluginType);
      if(entrie==null)
        return lst;
      // A sorted copy of the keys; changing it does not affect the store.
      lst.addAll(entrie.keySet());
      return lst;
    }

    //----------------------------------------------------------------------
    List getDescriptors() {
      List lst = new ArrayList();
      lst.addAll(pluginDescriptors.values());
      return lst;
    }
  }

  //----------------------------------------------------------------------
  class ActionStore {
    /**
     * Plugin key to the list of its actions, in insertion order.
     */
    private Map _actions = new HashMap();
    void load(PluginAction action) {
      List list = (List)_actions.get(action.getPluginKey());
      if(list==null)
        _actions.put(action.getPluginKey(),list = new ArrayList());
      list.add(action);
    }
    void add(PluginAction action) {
      List list = (List)_actions.get(action.getPluginKey());
      if(list==null)
        _actions.put(action.getPluginKey(),list = new ArrayList());
      list.add(action);
    }

    boolean remove(PluginAction action) {
      List list = (List)_actions.get(action.getPluginKey());
      if(list==null)
        return false;
      return list.remove(action);
    }

    /**
     * Flattens all lists in HashMap order, so the order across plugins is unspecified.
     */
    List getPluginActions() {
      List actions = new ArrayList();
      for(Iterator iterator=_actions.values().iterator();iterator.hasNext();) {
        Collection col = (Collection)iterator.next();
        if(col!=null)
          actions.addAll(col);
      }
      return actions;
    }

    List getPluginActions(String pluginKey) {
      // When present this is the live list; otherwise it is a fresh empty list that is not stored,
      // so adding to it leaves the store unchanged.
      return _actions.get(pluginKey)==null
        ? new ArrayList()
        : (List)_actions.get(pluginKey);
    }
  }

  //----------------------------------------------------------------------
  class ItemStore {
    /**
     * Action to its item descriptors; lookups follow HashMap equality on the PluginAction returned
     * by getAction().
     */
    private Map _items = new HashMap();
    void load(ItemDescriptor itemDescriptor) {
      PluginAction action = itemDescriptor.getAction();
      List list = (List)_items.get(action);
      if(list==null)
        _items.put(action,list = new ArrayList());
      list.add(itemDescriptor);
    }
    void add(ItemDescriptor itemDescriptor) {
      PluginAction action = itemDescriptor.getAction();
      List list = (List)_items.get(action);
      if(list==null)
        _items.put(action,list = new ArrayList());
      list.add(itemDescriptor);
    }
    boolean remove(ItemDescriptor itemDescriptor) {
      List list = (List)_items.get(itemDescriptor.getAction());
      if(list==null)
        return false;
      return list.remove(itemDescriptor);
    }

    /**
     * Only updates the item's own position; siblings are not shifted, unlike
     * moveAttachableComponent.
     */
    void move(ItemDescriptor itemDescriptor,int position) {
      itemDescriptor.setPosition(position);
    }

    List getItemDescriptors() {
      List items = new ArrayList();
      for(Iterator iterator=_items.values().iterator();iterator.hasNext();)
        items.addAll((Collection)iterator.next());
      return items;
    }

    List getItemDescriptors(PluginAction action) {
      return _items.get(action)==null
        ? new ArrayList()
        : (List)_items.get(action);
    }

  }

  //----------------------------------------------------------------------
  void updatePositionOnAdd(AttachableComponentDescriptor descriptor, int position) {
    // Shifts only siblings sharing both container type and path, skipping the new descriptor by
    // identity. Adding at 2 moves siblings at 2 and 3 to 3 and 4.
    for(Iterator attachables=getAttachableComponents().iterator();attachables.hasNext();) {
      AttachableComponentDescriptor descr = (AttachableComponentDescriptor)attachables.next();
      if(descr==descriptor || !descr.getContainerType().equals(descriptor.getContainerType()) || !descr.getContainerPath().equals(descriptor.getContainerPath()))
        continue;

      if(descr.getPosition() >= position)
        descr.setPosition(descr.getPosition()+1);
    }
  }

  //----------------------------------------------------------------------
  void updatePositionOnRemove(AttachableComponentDescriptor descriptor, int position) {
    for(Iterator attachables=getAttachableComponents().iterator();attachables.hasNext();) {
      AttachableComponentDescriptor descr = (AttachableComponentDescriptor)attachables.next();
      // Siblings after the removed position close the gap: removing at 2 moves siblings at 3 and 4
      // to 2 and 3.
      if(!descr.getContainerType().equals(descriptor.getContainerType()) || !descr.getContainerPath().equals(descriptor.getContainerPath()))
        continue;

      if(descr.getPosition() > position)
        descr.setPosition(descr.getPosition()-1);
    }
  }

  //----------------------------------------------------------------------
  void updatePositionOnMove(AttachableComponentDescriptor descriptor, int lastPosition, int newPosition) {
    int min,max;
    min = Math.min(lastPosition,newPosition);
    max = Math.max(lastPosition,newPosition);
    // Moving from 2 to 5 gives dec -1, so siblings at 3, 4 and 5 become 2, 3 and 4. Moving from 5
    // to 2 gives dec +1, so siblings at 2, 3 and 4 become 3, 4 and 5. Equal positions give dec 0,
    // and nothing changes.
    int dec = (lastPosition < newPosition) ? -1 : ((lastPosition > newPosition) ? 1 : 0);
    for(Iterator attachables=getAttachableComponents().iterator();attachables.hasNext();) {
      AttachableComponentDescriptor descr = (AttachableComponentDescriptor)attachables.next();
      if(descr==descriptor || !descr.getContainerType().equals(descriptor.getContainerType()) || !descr.getContainerPath().equals(descriptor.getContainerPath()))
        continue;

      if(descr.getPosition() >= min && descr.getPosition() <= max)
        descr.setPosition(descr.getPosition()+dec);
    }
  }

  //----------------------------------------------------------------------
  // ClassLoader able to add and remove new jar
  class PluginURLClassLoader extends URLClassLoader {
    /**
     * Parallel lists: index i in each refers to the same jar.
     */
    List<URL>    _urls = new ArrayList<URL>();
    List<String> _jars = new ArrayList<String>();
    String       _defPath;
    
    public PluginURLClassLoader(URL[] urls, String[] jarPath, ClassLoader parent) {
      super(urls,parent);
      // The base for relative jar paths is fixed here from getPluginPath, that is, at the moment
      // the first jar is added.
      _defPath = getPluginPath();
      for(int i=0;i<urls.length;i++) {
        if(urls[i]!=null) {
          _urls.add(urls[i]);
          _jars.add(FileUtility.getDiffPath(_defPath, jarPath[i]));
        }
      }
    }
    
    private void addJar(URL url, String jarPath) {
      // Duplicates are detected by the stored path form, and a duplicate's URL is not added to the
      // loader again.
      String path = FileUtility.getDiffPath(_defPath, jarPath);
      
      if(!_jars.contains(path)) {
        _jars.add(path);
        _urls.add(url);
        addURL(url);
      }
    }
    
    private boolean contains(String path){
      
      // Converts the path to the stored form, then compares case-insensitively.
      path = FileUtility.getDiffPath(_defPath, path);
      
      for(int i=0;i<_jars.size();i++) {
        if (_jars.get(i).equalsIgnoreCase(path)){
          return true;
        }
      }
      return false;
    }
    
    private String findPath(String className) {
      // "org.x.Foo" becomes "org/x/Foo.class". Each jar is opened in turn and the first holding
      // the entry wins; jars that cannot be opened are logged and skipped.
      String classPath=className.replace('.','/') + ".class";
      
      for(int i=0; i<_urls.size(); i++) {
        try {
          File jarFile = new File(_jars.get(i));
          
          // Relative entries are resolved against the base captured at construction.
          if(!jarFile.isAbsolute())
            jarFile=new File(_defPath + File.separator + _jars.get(i));
          
          try (ZipFile zipFile = new ZipFile(jarFile)) {
            if(zipFile.getEntry(classPath)!=null)
              return _jars.get(i);
          }

        } catch (IOException e) {
      	  _LOG.log(Level.INFO, "Exception during findPath: " + _jars.get(i));
        }
      }
      // Result when no registered jar holds the class, e.g. one loaded through the parent class
      // path.
      return "[classpath]" + File.separatorChar + "[default]";
    }
    
    private void removeJar(String jarPath) {
      String path=FileUtility.getDiffPath(_defPath, jarPath);
      
      // Both lists are cut at the same index, so they stay aligned.
      int idx = _jars.indexOf(path);
      if(idx>=0) {
        _jars.remove(idx);
        _urls.remove(idx);
      }
    }
  }



  /**
   * Empties every store, the attachable list and the loader's jar and URL lists. The type map and
   * the loader object stay, and _pluginFile is kept, so loadPlugins(File) still refuses a second
   * file.
   */
  public void clear() {
    _attachables.clear();
    _itemStore._items.clear();
    _actionStore._actions.clear();

    _pluginStore.pluginDescriptors.clear();
    _pluginStore.plugins.clear();

    _postProcessStore.clear();

    if (_classLoader != null) {
      _classLoader._jars.clear();
      _classLoader._urls.clear();
    }
  }


}
