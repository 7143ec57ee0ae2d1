/*
 * Abstract internal frame that edits the AltaRica code of one node: createAltaEditor builds a code
 * tab and an operators tab, editNode fills them from the node, and createCodeAndClosePanel adds
 * save, syntax, consistency and close buttons. The syntax and consistency buttons start a
 * ControlThread, which picks a control plugin through getControlPlugin and opens a session on it.
 * When a plugin asks for the "altarica.file" model, the node's code is generated into one
 * temporary file that the frame keeps for its whole life. verifyData checks the description,
 * comment closing and operator names, updateEdit updates the node and refreshes its logs, and the
 * modified flag combines the frame, the editor, the operator panel and the node. createAltaEditor
 * must run before editNode, isModified, setModified and the open, activate and close hooks, since
 * they all use its components; subclasses supply getTabIndex and configBook, which feeds export,
 * preview and printing.
 */
package com.ralrolin.cecilia.dbobj.mbsa.node.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.action.CThread;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpBookUtility;
import com.ralrolin.cecilia.core.cecilia.export.JChooserFileUtility;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderResources;
import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.cecilia.pref.PrintPreviewPrefsDlg;
import com.ralrolin.cecilia.core.cecilia.print.ListProcessorJavaInteractive;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableModel;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.GenerateAltaricaCode;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaNode;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperatorRef;
import com.ralrolin.cecilia.dbobj.mbsa.operator.gui.AltaOperatorIdPanel;
import com.ralrolin.cecilia.dbobj.wrap.PageableThread;
import com.ralrolin.cecilia.lib.mbsa.translator.parser.OcasLexer;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Gêre la fenêtre de saisie du code Altarica d'un noeud dans une frame.
 */
public abstract class AltaCodeFrame extends DBInternalFrame implements PlugableModel,
   Preferencies.PreferenciesListener, EditorInterface {
  /**
   * Logger named after the package; the control thread uses it for plugin session failures and the
   * print code for scribe write failures.
   */
  private static Logger _LOG = Logger.getLogger( AltaCodeFrame.class.getPackage().getName());


   /**
    * Set once by the constructor; it supplies the plugins, preferences, DAO factory, page format,
    * reader mode and top window used throughout the frame.
    */
   CeciliaAppl    _application;
   AltaNode       _altaNode;
   /**
    * Main tab pane; verifyData selects the tab that getTabIndex returns for the faulty data, so
    * subclasses must lay out their tabs here to match getTabIndex.
    */
   protected JTabbedPane  _tabPane= new  JTabbedPane();
   /**
    * Built by createAltaEditor with the code editor at index 0 and the operators panel at index 1;
    * verifyData and the tab change listener rely on these two indexes.
    */
   protected JTabbedPane  _editorTabPane;
   protected AltaEditor       _codeEditor;
   protected EditorHelper       _editorHelper;
   protected AltaOperatorIdPanel _operatorPanel;

    /**
     * The node's folder is handed to the superclass before the node itself is stored; no editor
     * component is created here, so createAltaEditor has to be called before any method that
     * touches _codeEditor or _operatorPanel.
     */
    public AltaCodeFrame( AltaNode pNode, CeciliaAppl pAppl) {
      super( pNode.getDBFolder());
      _application= pAppl;
      setAltaNode( pNode);
      setFrameIcon( DBFolderResources.getFrameIcon( pNode.getDBFolder()));
   }

   
   /**
    * Retourne l'application associée.
    */
   protected CeciliaAppl getApplication() {
      return _application;
   }  

   /**
    * Fixe le AltaNode associé.
    */
   private void setAltaNode( AltaNode pNode) {
      _altaNode= pNode;
      // _logsUtility is inherited and may still be null when this runs from the constructor, hence
      // the guard; when it exists, its relations are refreshed for the new node.
      if (_logsUtility != null)
         _logsUtility.refreshRelations( null);
   }  

   /**
    * Retourne le noeud Altarica associé.
    */
   protected AltaNode getAltaNode() {
      return _altaNode;
   }
   /**
    * @see DBInternalFrame#getDBWrap
    */
   public AltaNode getDBWrap() {
      return _altaNode;
   }
   /**
    * @warning Pour les utilitaires des parties annexes.
    */
   public AltaCodeFrame getMasterFrame() {
      return this;
   }
   


   /**
    * Fichier ocas temporaire utilisé pour généré du code.
    */
   private File _tempAltaOcasFile= null;

   /**
    * Verrou pour la génération du fichier temporaire utilisé pour la parsation du code altarica.
    * @see #_tempAltaOcasFile
    */
   private Object _lockAltaOcasFile= new Object();
   /**
    * Recupere le fichier temporaire dans lequel est ecrit le code altarica pour l'objet courant.
    */
   protected File getAltaOcasFile() {
      // Lazy creation with a double check: the unsynchronized test skips the lock once the file
      // exists, and the test inside the lock lets only one thread create the file.
      if (_tempAltaOcasFile == null) {
         synchronized( _lockAltaOcasFile) {
            File tmp= null;
            if (_tempAltaOcasFile == null)
               try {
                  tmp= File.createTempFile( "AltaExt", ".alt");
                  tmp.deleteOnExit();
               }
               catch( IOException exc) {}
            if (_tempAltaOcasFile == null)
               _tempAltaOcasFile= tmp;               
         }
      }
      return _tempAltaOcasFile;
   }




   /**
    * Le bouton pour utiliser le plugin de contrôle de syntaxe.
    */
   JButton        _syntaxeButton= new JButton( ResMsgVoc.getString( "VOC_SYNTAX"));
   /**
    * Le bouton pour utiliser le plugin de contrôle de cohérence.
    */
   JButton        _coherenceButton= new JButton( ResMsgVoc.getString( "VOC_CONSISTENCY"));


   /**
    * Créer le panneau pour les boutons "Sauver", "Syntaxe", "Cohérence" et "Fermer".
    */
    protected Component createCodeAndClosePanel() {
      // Runs before the inherited _ctrlSave and _ctrlClose controls are placed in the panel below.
      createSaveAndClosePanel();

      //---------------------------------------------------------------
      // Le bouton pour vérifier la syntaxe
      //---------------------------------------------------------------
      Action syntaxeAction= new AbstractAction() {
         // Each press builds a new ControlThread for the "PluginActionSyntax" type, with the
         // button as its source, so a missing-plugin dialog opens over the button's window.
         public void actionPerformed( ActionEvent e) {
            ControlThread th= new ControlThread( _syntaxeButton, "PluginActionSyntax",
                                                 ResMsgOcas.getString( "PLUGIN_NO_AVAILABLE_SYNTAX"));
            th.realiseDo();
         }
      };
      _syntaxeButton.addActionListener( syntaxeAction);
      // The action is stored under "SYNTAXE" and bound to Ctrl+Shift+S in the
      // WHEN_IN_FOCUSED_WINDOW map, so the shortcut fires the same check while focus is anywhere
      // in the frame's window.
      getActionMap().put( "SYNTAXE", syntaxeAction);
      getInputMap( WHEN_IN_FOCUSED_WINDOW).put( KeyStroke.getKeyStroke( "ctrl shift S"),
                                                "SYNTAXE");


      //---------------------------------------------------------------
      // Le bouton pour vérifier la cohérence
      //---------------------------------------------------------------
      Action coherenceAction= new AbstractAction() {
         public void actionPerformed( ActionEvent e) {
            // Same pattern as the syntax check, but for the "PluginActionControl" type, reachable
            // through Ctrl+Shift+C under the "COHERENCE" key.
            ControlThread th= new ControlThread( _coherenceButton, "PluginActionControl",
                                                 ResMsgOcas.getString( "PLUGIN_NO_AVAILABLE_PROPERTY"));
            th.realiseDo();
         }
      };
      _coherenceButton.addActionListener( coherenceAction);
      getActionMap().put( "COHERENCE", coherenceAction);
      getInputMap( WHEN_IN_FOCUSED_WINDOW).put( KeyStroke.getKeyStroke( "ctrl shift C"),
                                                "COHERENCE");

      //---------------------------------------------------------------
      // ce qu'il faut faire
      //---------------------------------------------------------------
      _ctrlSave.setActionCommand( "true");
      JPanel pan= new JPanel( new GridBagLayout());
      pan.setOpaque( false);  
      // posX hands out consecutive columns, so the buttons stay packed from the left; in reader
      // mode the save button is left out and the others shift, e.g. Syntax takes column 0 instead
      // of 1.
      int posX= 0;
      if (_application.isReader() == false)
         pan.add( _ctrlSave, new GridBagConstraints( posX++, 0, 1, 1, 0.0, 0.0,
                                                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                    new Insets( 0, 5, 5, 5), 0, 0));
      // Zero weights and NONE fill keep each button at its preferred size, anchored to the west of
      // its cell.
      pan.add( _syntaxeButton, new GridBagConstraints( posX++, 0, 1, 1, 0.0, 0.0,
                                                       GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                       new Insets( 0, 5, 5, 5), 0, 0));
      pan.add( _coherenceButton, new GridBagConstraints( posX++, 0, 1, 1, 0.0, 0.0,
                                                         GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                         new Insets( 0, 5, 5, 5), 0, 0));
      pan.add( _ctrlClose, new GridBagConstraints( posX++, 0, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                   new Insets( 0, 5, 5, 5), 0, 0));
      return pan;
   }


   /**
    * @see PlugableModel#getInfo
    */
   public String getInfo( /*@NotNull@*/ String pNo) {
      // Delegates to the application's Plugable, so a plugin asking this frame for info gets the
      // same answer the application gives.
      return getApplication().getPlugable().getInfo( pNo);
   }


   /**
    * @see PlugableModel#getModel
    */
   public IModel getModel( /*@NotNull@*/ String pNo) {
      // Only the "altarica.file" key is served: each request regenerates the code into the temp
      // file and returns a model with that file, the node's AltaRica name, the generator's config
      // string and the folder ID. Any other key, or a failed generation, yields null.
      if (pNo.equals( "altarica.file")) {
         GenerateAltaricaCode codeGen= generateCode();
         if (codeGen != null && codeGen.getFile() != null)
            return new IModel.DefaultModel( pNo, codeGen.getFile(), _altaNode.getAltaRicaName(),
                                            codeGen.getStrConfig(), getDBFolder().getID());
      }
      return null;
   }

   /**
    * @see PlugableModel#getDatum
    */
   public InfoDatum getDatum( /*@NotNull@*/ String pKey) {
      // The frame offers no datum: getDatum always returns null and setDatum ignores its
      // arguments.
      return null;
   }

   /**
    * @see PlugableModel#setDatum
    */
   public void setDatum( /*@NotNull@*/ InfoDatum pDatum, /*@NotNull@*/ Plugable pPlug) {}



   /**
    * Génère le code Alatarica du noeud.
    */
   protected GenerateAltaricaCode generateCode() {
      AltaNode node= getAltaNode(); 
      // Every call overwrites the same temp file given by getAltaOcasFile. A null file from the
      // generator marks failure: its errors are shown under the frame's top title and null is
      // returned, so callers need test only for null.
      GenerateAltaricaCode codeGen= node.generateCode( getAltaOcasFile(), getApplication().getDAOFactory(),
                                                       new GenerateAltaricaCode.GenerateAltaRicaCodeUtility.Default());
      if (codeGen.getFile() == null) {
         displayErrors( codeGen.getErrors(), JOptionCecilia.getTopTitleOf( this));
         return null;
      }
      return codeGen;
   }


   /**
    * Recherche le plugin de contrôle à utiliser pour le type demandé.
    * @param pType   Type de contrôle à effectuer ("PluginActionSyntax", "PluginActionControl").
    */
   protected PluginMAction getControlPlugin( String pType) {
      //------------------------------------------------------------------------------------------
      // plugin défini dans les options
      //------------------------------------------------------------------------------------------
      String defKey= _application.getPlugable().getOption( PLUG_KEY + "#" + pType);
      // Lookup order: first the plugin key stored in the option PLUG_KEY + "#" + pType, e.g.
      // PLUG_KEY#PluginActionSyntax; a missing or empty option goes straight to the search below.
      PluginMAction defPlugin= null;
      if (defKey != null && defKey.isEmpty() == false)
         defPlugin= (PluginMAction) _application.getPlugable().getPlugin( defKey);

      //------------------------------------------------------------------------------------------
      // pas de plugin ? On rcherche
      //------------------------------------------------------------------------------------------
      if (defPlugin == null) {
         // Search over the "PluginAction" plugins of the requested type; the loop stops at the
         // first plugin whose "plugin.default" info is exactly "true".
         List<String> plugins=
            _application.getPlugable().getPlugins( "PluginAction",
                                                   pType);
         if (plugins.size() > 0) {
            for( int i= 0; defPlugin == null && i < plugins.size(); i++) {
               defKey= plugins.get( i);
               PluginMAction plugin= (PluginMAction) _application.getPlugable().getPlugin( defKey);
               String isDefaultPlugin= plugin.getInfo( "plugin.default");
               if (isDefaultPlugin != null && isDefaultPlugin.equals( "true"))
                  defPlugin= plugin;
            }
            // aucun plugin n'est définit par défaut, prendre le premier
            if (defPlugin == null) {
               // With no plugin flagged as default, the first one listed is used; for the list [A,
               // B] with neither flagged, A is chosen.
               defKey= plugins.get( 0);
               defPlugin= (PluginMAction) _application.getPlugable().getPlugin( defKey);
            }
         }
         if (defPlugin != null) {
            // The chosen key is saved in the option, so the next lookup for this type is served by
            // the stored key without searching. With an empty plugin list, nothing is saved and
            // null is returned.
            _application.getPlugable().setOption( PLUG_KEY + "#" + pType,   defKey);
         }
      }
      return defPlugin;
   }

  /**
    * Lance le plugin de contrôle (syntaxe ou cohérence) sur appui d'un bouton.
    */
   class ControlThread extends CThread {
      /**
       * _ctrlType is the plugin type passed to getControlPlugin; _msgError is the text shown when
       * no plugin of that type exists.
       */
      String _ctrlType;
      String _msgError;

      public ControlThread( Component pSource, String pCtrlType, String pMsgError) {
         super( pSource);
         _ctrlType= pCtrlType;
         _msgError= pMsgError;
      }

      /**
       * With no plugin, a message dialog opens over the source's top container and nothing else
       * happens; an exception from createSession is logged at INFO level and ends the run without
       * a dialog.
       */
      protected void firstDo() {
         PluginMAction defPlugin= getControlPlugin( _ctrlType);
         if (defPlugin == null) {
            JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf( getSource()),
                                           _msgError);
            return;
         }
         try {
            defPlugin.createSession( _application.getPlugable(), null);
         }
         catch( Exception exc) {
            _LOG.log( Level.INFO, "Unexpected error occurred during plugin execution", exc);
            return;
         }
         return;
      }
   }




   //----------------------------------------------------------------------------------------------


   /**
    * Cree le composant permettant de gerer le code Altarica et des operateurs utilises.
    */
   protected JComponent createAltaEditor() {

      // A new tab pane is built on each call, so the fields below point to the components of the
      // most recent call.
      _editorTabPane= new JTabbedPane();

      //---------------------------------------------------------------
      // original code
      //---------------------------------------------------------------
      _codeEditor= new AltaEditor( this, getApplication().getDAOFactory().getOperatorDictionary(),
                                   getCurrentFontSize());
      // Read-only in reader mode, which matches the save button being left out of
      // createCodeAndClosePanel.
      _codeEditor.setEditable( getApplication().isReader() == false);
      _editorTabPane.addTab( ResMsgVoc.getString( "VOC_CODE"), _codeEditor);


      //---------------------------------------------------------------
      // operators contributeurs
      //---------------------------------------------------------------
      _operatorPanel= new AltaOperatorIdPanel( getApplication());
      _editorTabPane.addTab( ResMsgVoc.getString( "VOC_OPERATORS"), _operatorPanel);

      //---------------------------------------------------------------
      // help
      //---------------------------------------------------------------
      _editorHelper= new EditorHelper( _codeEditor.getEditorComponent(), this);

      // Selecting the operators tab (index 1) parses the current editor text again, so the
      // operator list shows unsaved edits.
      _editorTabPane.addChangeListener( new ChangeListener() {
            public void stateChanged( ChangeEvent e) {
               if (_editorTabPane.getSelectedIndex() == 1)
                  updateSelectedOperator();
            }
         });
      return _editorTabPane;
   }


   /**
    * Retourne le panneau des onglets de l'éditeur.
    */
   public JTabbedPane getEditorPanel (){
      return  _editorTabPane;
   }


   /**
    * Retourne le panneau principal des onglets.
    */
   public JTabbedPane getMainTabbedPanel() {
      return _tabPane;
   }


   /**
    * Met à jour la liste des opérateurs utilisés.
    */
   protected void updateSelectedOperator() {
      // The operator panel works out the used operators from the text currently in the editor, not
      // from the stored node; the second argument is null.
      _operatorPanel.update( _codeEditor.getText(), null);
   }


    /**
     * Initialise le géreur de code avec le code Altarica du noeud passé en paramètre.
     */
   protected void editNode( AltaNode pNode) {
      // Loads the node's text, resets the editor's selection position, then hands the node's
      // stored operators to the operator panel.
      _codeEditor.setText( pNode.getCode());
      _codeEditor.initSelectionPosition();
      _operatorPanel.setUsedOperator( pNode.getUsedOperator());
   }
   /**
    * Mets à jour les menus des "actions" en fontion du langage
    */
   public void updateLangage() {
      _codeEditor.updateLangage();
      _operatorPanel.updateLangage();
   }
    /**
     * @see DBInternalFrame#isModified
     */
    public boolean isModified() {
       // The frame counts as modified if any one of four sources is; the checks stop at the first
       // true, with the node checked last.
       if (super.isModified())
          return true;
       if (_operatorPanel.isModified())
          return true;
       if (_codeEditor.isModified())
          return true;
       return getAltaNode().isModified();
    }

    /**
     * @see DBInternalFrame#setModified
     */
    public void setModified( boolean pBool) {
       // The same flag goes to all four sources, so after setModified(false) isModified returns
       // false until one of them changes again.
       super.setModified( pBool);
       _operatorPanel.setModified( pBool);
       _codeEditor.setModified( pBool);
       getAltaNode().setModified( pBool);
    }


    /**
     * Fontsize utilisée.
     */
    int _fontSize= -1;
    /**
     * Retourne la font utilisée.
     */
    protected int getCurrentFontSize() {
       // -1 means "not read yet": the first call reads the preferences, and any result of zero or
       // less, including the -1 that recupFontSize returns when no text preferences exist, becomes
       // 8.
       if (_fontSize == -1)
          _fontSize= recupFontSize( getApplication().getPreferencies());
       if (_fontSize <= 0)
          _fontSize= 8;
       return _fontSize;
    }
    /**
     * Extrait la taille de la font.
     */
    private int recupFontSize( Preferencies pPrefs) {
       // Returns -1 when the options under PREF_KEY are missing or are not a
       // GeneralTextPreferencies.
       PluginWithOptions opts= pPrefs.getOptions( GeneralTextPreferencies.PREF_KEY);
       if (opts != null && (opts instanceof GeneralTextPreferencies))
          return ((GeneralTextPreferencies) opts).getFontSize();
       return -1;
    }


   /**
     * Ajoute la fenêtre en tant qu'écouteur des préférences.
     */
   public void toDoWhenBeOpened() {
      super.toDoWhenBeOpened();
      _application.getPreferencies().addPreferenciesListener( this);
      _codeEditor.setHideFooter();
   }
   /**
    * Algo à faire lorsque la frame est activée.
    */
   protected void toDoWhenActivated() {
      super.toDoWhenActivated();
      getApplication().getTopWindow().setEnabledAction( "PRINT", true);
      getApplication().getTopWindow().setEnabledAction( "PRINT_PREVIEW", true);
      _codeEditor.requestFocus();
      _codeEditor.toDoWhenActivated();
   }
   /**
    * Algo à faire lorsque la frame est désactivée.
    */
   protected void toDoWhenDeActivated() {
      super.toDoWhenDeActivated();
      getApplication().getTopWindow().setEnabledAction( "PRINT", false);
      getApplication().getTopWindow().setEnabledAction( "PRINT_PREVIEW", false);
      _codeEditor.toDoWhenDeActivated();
   }


   /**
    * Met à jour les préférences, notament la taille de la font.
    * @see Preferencies.PreferenciesListener#changePreferencies
    */
   public void changePreferencies( Preferencies pPrefs) {
      // The raw preference value is compared before the fallback to 8; e.g. going from 10 to 12
      // stores 12 and refreshes the editor font, while a new value of 0 or -1 ends as 8.
      int fontSizePref= recupFontSize( pPrefs);
      if (_fontSize != fontSizePref) {
         _fontSize= fontSizePref;
         if (_fontSize <= 0)
            _fontSize= 8;
         _codeEditor.refreshFont( _fontSize);
      }
   }


    /**
     * Aglo à faire lorsque la fenêtre est fermée.
     */
    public void toDoWhenBeClosed() {
       // Order on close: stop listening to preferences, delete the temp file if one was created,
       // run the superclass close, and close the editor last.
       _application.getPreferencies().removePreferenciesListener( this);
       if (_tempAltaOcasFile != null)
          _tempAltaOcasFile.delete(); // ne renvoie pas d'erreur si le fichier n'existe pas
       super.toDoWhenBeClosed();
       _codeEditor.close();
    }


   /**
    * Nom des onglets.
    */
   public enum CodeTabType {
      /**
       * Tab names that subclasses map to positions in _tabPane through getTabIndex; verifyData
       * uses GENERAL and CODE.
       */
      GENERAL,
      FLOW,
      STATE,
      EVENT,
      CODE,
      CONTENT,
      SYNC,
      INIT,
      ICON,
      COLOR;
   };

   /**
    * Retourne l'index pour l'onglet pNmTab.
    * @param pNmTab  nom de l'onglet.
    */
   protected abstract int getTabIndex( CodeTabType pNmTab);



   /**
    * Vérifie la cohérence des données: commentaire bien formé, nom d'opérateurs cohérents.
    * @see com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame#verifyData
    */
   public boolean verifyData() {
      //------------------------------------------------------------------------------
      // je ne vérifie pas le nom, en effet on le saisit pas !
      //------------------------------------------------------------------------------
      String comment= getDescription();
      // Checks run in a fixed order: description, unclosed comments, operator names. Each failure
      // selects the tab holding the faulty data, shows an error dialog and returns false, which
      // skips the later checks and the superclass verification.
      if (DBFactory.verifyDescription( comment) == false) {
         _tabPane.setSelectedIndex( getTabIndex( CodeTabType.GENERAL));
         JOptionPane.showMessageDialog
            ( JOptionCecilia.getTopContainerOf( _tabPane),
              ResMsgObj.msgFormat( "MSG_ERR_DESCRIPTION_FRM",
                                   Short.valueOf( (short) 1023)),
              ResMsgVoc.getString( "VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
         return false;
      }
      //------------------------------------------------------------------------------
      // les commentaires doivent etre correctement fermés
      //------------------------------------------------------------------------------
      if (findUnclosedComment( _codeEditor.getText()) == true) {
         // Shows the code tab, its editor sub-tab (index 0) and gives the editor focus, so the
         // user lands on the text with the open comment.
         _tabPane.setSelectedIndex( getTabIndex( CodeTabType.CODE));
         _editorTabPane.setSelectedIndex( 0);
         _codeEditor.requestFocus();
         JOptionPane.showMessageDialog
            ( JOptionCecilia.getTopContainerOf( _tabPane),
              ResMsgObj.getString( "ERR_CODE_UNCLOSED_COMMENT"),
              JOptionCecilia.getTopTitleOf( _codeEditor), JOptionPane.ERROR_MESSAGE);
         return false;
      }
      //------------------------------------------------------------------------------
      // contrôle des noms d'opérateurs
      //------------------------------------------------------------------------------
      updateSelectedOperator();
      // Each used operator reference must have the same name as the parent of its folder; the
      // first mismatch is reported with both names on the operators sub-tab (index 1).
      for( AltaOperatorRef operRef : getDBWrap().getUsedOperator()) {
         if (operRef.getName().equals( operRef.getDBFolder().getParent().getName()) == false) {
            _tabPane.setSelectedIndex( getTabIndex( CodeTabType.CODE));
            _editorTabPane.setSelectedIndex( 1);
            JOptionPane.showMessageDialog
               ( JOptionCecilia.getTopContainerOf( _tabPane),
                 ResMsgObj.msgFormat( "ERR_OPERATOR_NAME_UNCONSISTENCY_FRM",
                                      operRef.getName(),
                                      operRef.getDBFolder().getParent().getName()),
                 JOptionCecilia.getTopTitleOf( _operatorPanel), JOptionPane.ERROR_MESSAGE);
            return false;
         }
      }
      return super.verifyData();
   }

   /**
    * Vérifie la fermeture des commentaires.
    * @return vrai s'il existe des commentaires non fermés.
    */
   public boolean findUnclosedComment( String pCode) {
      // Feeds the whole text to an OcasLexer and discards tokens until yylex returns zero or less;
      // an IOException ends the scan early, and the state reached so far is checked.
      StringReader codeStream= new StringReader( pCode);
      OcasLexer lexer= new OcasLexer( codeStream, true, false);
      try {
         for( int tok= lexer.yylex(); tok > 0; tok= lexer.yylex());
      }
      catch( IOException exc) {}
      // The text counts as having an unclosed comment exactly when the lexer is left in state 1
      // after the scan.
      if (lexer.yystate() == 1)
         return true;
      return false;
   }



   //----------------------------------------------------------------------------------------------
   // Gestion du modèle de la fenêtre
   //----------------------------------------------------------------------------------------------
    /**
     * Exporte la fenêtre dans un fichier DocBook ou Word choisi par l'utilisateur.
     */
    protected IModel getModel( String pKey, /* NotNull */ String pPrefixFile) {
       // Only the "docbook.file" and "word.file" keys are handled; any other key, or a key that
       // convertModelKey cannot map, gives null.
       if (pKey.equals( "docbook.file") == false && pKey.equals( "word.file") == false)
          return null;
       JChooserFileUtility.Type type= ExpBookUtility.convertModelKey( pKey);
       if (type == null)
          return null;
       // Default name is the prefix, the parent folder's name, "_" and the folder's name; e.g.
       // prefix "Node_", parent "Lib" and folder "Pump" give "Node_Lib_Pump".
       StringBuilder defaultName= new StringBuilder();
       defaultName.append( pPrefixFile);
       defaultName.append( getDBFolder().getParent().getName()).append( "_");
       defaultName.append( getDBFolder().getName());
       File file= ExpBookUtility.selectFile( type, getApplication().getPlugable(), this, getDBFolder(),
                                             defaultName.toString());
       // A null file ends the export; otherwise a model is returned only when realiseExport
       // reports success.
       if (file == null)
          return null;
       ExpBook book= prepareBook();
       if (ExpBookUtility.realiseExport( book, file, this))
          return new IModel.DefaultModel( pKey, file);
       return null;
    }




    /**
     * Ecrit le titre et la description (avec les mises en pages).
     */
    protected abstract void configBook( /*@NonNull*/ ExpBook pBook);

    /**
     * Prépare un <code>ExpBook</code> avec le titre et la description.
     */
    protected ExpBook prepareBook() {
       // The book takes the DAO factory, the application's page format and the preferences before
       // the subclass's configBook fills in the content; export and printing both start from it.
       ExpBook book= new ExpBook( getApplication().getDAOFactory());
       book.setPageFormat( getApplication().getPageFormat());
       book.setPreferencies( getApplication().getPreferencies());
       configBook( book);
       return book;
    }




   //----------------------------------------------------------------------------------------------
   // Additional Code From General
   //----------------------------------------------------------------------------------------------

    /**
     * Retourne toujours <code>true</code>.
     * @return true
     * @see com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame#withUpdateEdit
     */
    protected boolean withUpdateEdit() {
       return true;
    }


    /**
     * Met à jour le noeud et ses dépendances, puis rafraîchit les logs.
     * @see com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame#updateEdit
     */
    protected void updateEdit() {
       // The highest log level and the log count are read before the update so updateLogs can
       // compare them with the state afterwards.
       DBLogs.DBLevel oldLevel= getLogs().getMaxLevel();
       int oldNbr= getLogs().getNbrLogs();
       // The log manager is built from the current user's login and the node's own logs.
       DBLogs.DBLogsManager logMng= new DBLogs.DefaultManager
          ( getApplication().getDBUser().getLogin(), getAltaNode().getLogs());
       if (getAltaNode().update( getApplication().getDAOFactory(), logMng) == false) {}
       // Dependency time updates are prepared from the node's use relations, and the same
       // relations are passed to updateLogs.
       getAltaNode().prepareDependTimeUpdt( getApplication().getDAOFactory(),
                                            getAltaNode().getUseRelations());
       updateLogs( getAltaNode().getUseRelations(), oldLevel, oldNbr);
    }


   //----------------------------------------------------------------------------------------------
   // Print action
   //----------------------------------------------------------------------------------------------
    /**
     * Créé un <code>Pageable</code> pour l'impression directe.
     * @param pFormat format de la page.
     * @param pPrefs  préférences globales.
     * @see ExpBook
     */
    protected ListProcessorJavaInteractive createPageable( /*@NotNull@*/ final PageFormat pFormat,
                                                           /*@NotNull@*/ Preferencies pPrefs) {
       // The pageable is built through a PageableThread: a fresh book is written to a scribe
       // stream, the stream is closed in finally, then the scribe is processed and its page count
       // computed for pFormat. A write error is logged as a warning and gives a null pageable.
       PageableThread threadPageable= new PageableThread( this) {
             protected Pageable doCreatePageable() {
                ExpBook book= prepareBook();
                SrbInputStream scribe= new SrbInputStream( ""); // NOI18N
                try {
                   book.writeScribe( scribe);
                }
                catch( IOException err) {
                   _LOG.log( Level.WARNING,
                             "Exception lors de l'impression de " + JOptionCecilia.getTopTitleOf( AltaCodeFrame.this), err);
                   return null;
                }
                finally {
                   scribe.close();
                }
                ListProcessorJavaInteractive printable= new ListProcessorJavaInteractive( scribe);
                printable.processScribeFile();
                printable.computePageCount( pFormat);
                return printable;
             }
          };
       // The cast holds because doCreatePageable only returns a ListProcessorJavaInteractive or
       // null; callers test the result for null.
       threadPageable.realiseDo();
       return (ListProcessorJavaInteractive) threadPageable.getPageable();
    }

   /**
    * Returns false when no pageable could be built. When the dialog's preferences change,
    * updatePreferencies builds a new pageable with the dialog's format and preferences; the first
    * pageable is cleared in finally once setVisible returns.
    */
   public boolean preview() {
      ListProcessorJavaInteractive fgPageable=
         createPageable( getApplication().getPageFormat(), getApplication().getPreferencies());
      if (fgPageable == null)
         return false;
      try {
         PrintPreviewPrefsDlg dlg=
            new PrintPreviewPrefsDlg( JOptionCecilia.getWindowOf( this), fgPageable, getApplication()){
                  public void updatePreferencies() {
                     setBook( createPageable( getFormat(), getPreferencies()));
                  }
               };
         dlg.setLocationRelativeTo( JOptionCecilia.getWindowOf( this));
         dlg.setVisible( true);
         return true;
      }
      finally {
         fgPageable.clear();
      }
   }


   /**
    * Prints only if the user confirms the printer dialog; returns true once a pageable was built,
    * whether or not the dialog was confirmed.
    */
   public boolean print() {
      ListProcessorJavaInteractive fgPageable=
         createPageable( getApplication().getPageFormat(), getApplication().getPreferencies());
      if (fgPageable == null)
         return false;
      try {
         PrinterJob job= PrinterJob.getPrinterJob();
         job.setPageable( fgPageable);
         if (job.printDialog()) {
            try {
               job.print();
            }
            catch( PrinterException e) {
               e.printStackTrace();
            }
         }
         return true;
      }
      finally {
         // The pageable is cleared on every path out of the try block, including after a printer
         // exception.
         fgPageable.clear();
      }
   }



}
