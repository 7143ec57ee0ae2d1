/*
 * Edits a DSF equation, which is made of an event with a model law, an optional modifier,
 * attributes and an optional fault-tree sub-tree. The constructor builds every control panel, then
 * refreshControl copies the wrap's values into those panels and into the shared fields
 * _typeModifier, _valueParam and _currentAttribs. verifyData reports missing input through
 * dialogs, and save writes the panel values back onto the wrap before doSave runs a save thread
 * that also stores global events. Each panel notifies _updateDepends, which rebuilds the working
 * relations from what the panels currently show. The panels must exist before refreshControl,
 * isModified or setModified is called.
 */
package com.ralrolin.cecilia.dbobj.faulttree.dsf.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.dependencies.DependsListener;
import com.ralrolin.cecilia.core.cecilia.dependencies.Generate;
import com.ralrolin.cecilia.core.cecilia.dependencies.GenerateDepFolders;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGlobEvent;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.dsf.DSFEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationPanelSelect;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEquationAbstract;
import com.ralrolin.cecilia.dbobj.folder.DBFolderPropertiesPanel;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.attrib.gui.DBAttribValuesTablePanel;
import com.ralrolin.cecilia.dbobj.general.event.Event;
import com.ralrolin.cecilia.dbobj.general.event.gui.EventModifierLawPanel;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.dbobj.modellaw.gui.DBModelLawPanelSelect;
import com.ralrolin.cecilia.dbobj.wrap.DBWrapThreadSave;
import com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapFrameEdit;
import com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapSaveAsDlg;
import com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapSaveAsDlgWithVirtual;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.folders.ProjectFolderCreateTreeVersionPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class DSFEquationFrameEdit extends DBWrapFrameEdit {
  private static final Logger _LOG = Logger.getLogger( DSFEquationFrameEdit.class.getPackage().getName());

  /**
   * Modifier kind found on the event: 1 for inspected, 2 for inflight tested, 0 for none. It is
   * set by refreshControl and passed to the modifier panel and to verifyParameters.
   */
  int                        _typeModifier;
  /**
   * Copy of the event's inspected or inflight parameter. When the event has neither, the second
   * test in refreshControl leaves this field null.
   */
  Param                      _valueParam;
  /**
   * The list handed to _ctrlAttribs.setItems. save reads this same list object to rebuild the
   * event's attributes.
   */
  ArrayList<DBAttrib.Value>  _currentAttribs;

  /* (non-Javadoc)
   * @see com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapFrameEdit#getDBLabel()
   */
  @Override
  protected String getDBLabel() { return ResMsgVoc.getString("VOC_DSF"); }

  /* (non-Javadoc)
   * @see com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapFrameEdit#getDBWrap()
   */
  @Override
  public DSFEquation getDBWrap() { return (DSFEquation)super.getDBWrap(); }

  /**
   * The frame works on the object returned by dbDsf.getCopy(), not on dbDsf itself.
   */
  public DSFEquationFrameEdit( DSFEquation dbDsf, CeciliaAppl appl) {
    super( dbDsf.getCopy(), appl);

    getContentPane().setLayout( new BorderLayout());
    // createCenterPanel creates the four control panels, so it must run before refreshControl,
    // which dereferences all of them.
    getContentPane().add( createCenterPanel(), BorderLayout.CENTER);
    getContentPane().add( createAndPlugLogsButtonAt( createSaveAndClosePanel()), BorderLayout.SOUTH);

    pack();
    refreshControl();
    // Clears the flags set while refreshControl loaded the panels, so the initial load does not
    // count as a user change.
    setModified( false);
  }

  /**
   * Reports a change if the base frame or any one of the four panels reports one.
   */
  @Override
  public boolean isModified() {
    if (super.isModified()) { return true; }
    if (_ctrlPanelModelEvent.isModified()) { return true; }
    if (_ctrlPanelSubTree.isModified()) { return true; }
    if (_ctrlAttribs.isModified()) { return true; }
    if (_ctrlModifierPanel.isModified()) { return true; }

    return false;
  }

  /**
   * Propagates the flag to all four panels so that isModified agrees with the value just set.
   */
  @Override
  public void setModified( boolean value) {
    super.setModified( value);

    _ctrlPanelModelEvent.setModified( value);
    _ctrlPanelSubTree.setModified( value);
    _ctrlAttribs.setModified( value);
    _ctrlModifierPanel.setModified( value);
  }

  /**
   * Checks run in order: model law, then the sub-tree (only when the sub-tree panel is in input
   * mode), then modifier parameters, description and base checks. The first failure shows an error
   * dialog, moves focus to that control where one applies, and returns false.
   */
  @Override
  public boolean verifyData() {
    DBModelLaw dbModelLaw = _ctrlPanelModelEvent.getModelLaw();
    if (dbModelLaw == null) {
      JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf( _ctrlPanelModelEvent),
                                     ResMsgArbor.getString("MSG_ERR_DSF_NO_FRB"),
                                     getTitle(),
                                     JOptionPane.ERROR_MESSAGE);
      _ctrlPanelModelEvent.requestFocus();
      return false;
    }

    if (_ctrlPanelSubTree.isInput()) {
      FTEquationAbstract ftEquation = _ctrlPanelSubTree.getEquation();
      if (ftEquation == null) {
        JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf( _ctrlPanelSubTree),
                                       ResMsgArbor.getString("MSG_ERR_DSF_NO_SUBTREE"),
                                       getTitle(),
                                       JOptionPane.ERROR_MESSAGE);
        _ctrlPanelSubTree.requestFocus();

        return false;
      }
    }

    // The model law cannot be null here because of the check above. simpleExp is true only when
    // the law ID is 0 and no modifier law is set; for example, law ID 0 with a modifier law gives
    // false.
    Law law = _ctrlPanelModelEvent.getModelLaw().getLaw();
    boolean simpleExp = (law.getID()==0 && law.getModifierLaw()==null);
    if ( !_ctrlModifierPanel.verifyParameters( _typeModifier, simpleExp, getTitle())) {
      return false;
    }

    if ( !verifyDescription()) { return false; }

    return super.verifyData();
  }

  /**
   * Repeats the checks from verifyData but only logs a warning and returns false, since no dialog
   * is shown on this path. Fields are written in this order: model law, sub-tree (null when the
   * panel is not in input mode), modifier and attributes, and then doSave runs.
   */
  @Override
  public boolean save() {
    if (isReadOnly()) { return false; }

    DBModelLaw dbModelLaw = _ctrlPanelModelEvent.getModelLaw();
    if (dbModelLaw == null) {
      _LOG.warning( "DSFEquationFrameEdit::Save sans modele de loi: " + getDBWrap().getDBFolder().getRefPath());

      return false;
    }

    getDBWrap().getEvent().setModelLaw( dbModelLaw);

    if (_ctrlPanelSubTree.isInput()) {
      FTEquationAbstract ftEquation = _ctrlPanelSubTree.getEquation();
      if (ftEquation == null) {
        _LOG.warning( "DSFEquationFrameEdit::Save sans sous-arbre: " + getDBWrap().getDBFolder().getRefPath());

        return false;
      }

      getDBWrap().setSubTree( ftEquation);
    } else {
      getDBWrap().setSubTree( null);
    }

    _ctrlModifierPanel.affectEvent( getDBWrap().getEvent());

    // Clearing before re-adding makes the event hold exactly the entries in _currentAttribs, so
    // removed attributes disappear and kept ones are not doubled.
    getDBWrap().getEvent().removeAllAttributes();
    for (DBAttrib.Value attrib : _currentAttribs) {
      getDBWrap().getEvent().addAttribute( attrib);
    }

    if ( !doSave()) { return false; }

    // After a successful save, the name field shows the parent folder's name.
    _ctrlName.setText( getDBFolder().getParent().getName());

    return true;
  }

  /**
   * The anonymous save thread routes setModif to this frame's setModified, so the panel flags are
   * reset as well. writeToDAO first writes the wrap; only if that succeeds does it insert the
   * global events built for this folder, and the insert's result becomes the write result.
   */
  @Override
  protected boolean doSave() {
    // Preparation d'un DBThreadSave Specifique, avec ecriture d'un GlobEvent
    DBWrapThreadSave thSave = new DBWrapThreadSave( getDBWrap(), getDescription(), getApplication(), _ctrlSave) {
      protected void setModif( boolean value) {
        DSFEquationFrameEdit.this.setModified( value);
      }

      @Override
      protected boolean writeToDAO() {
        if ( !super.writeToDAO()) { return false; }

        Collection<DBGlobEvent> events = DSFEquationFrameEdit.this.getDBWrap()
                                             .createGlobalEvents( DSFEquationFrameEdit.this.getDBFolder());

        return DSFEquationFrameEdit.this.getApplication().getDAOFactory().createGlobEventDAO()
                   .insertAll( DSFEquationFrameEdit.this.getDBFolder(), events);
      }
    };

    return doSave( thSave);
  }

  /**
   * The save-as dialog supports virtual folders and uses ProjectFolderCreateTreeVersionPanel for
   * the version-creation properties.
   */
  @Override
  protected DBWrapSaveAsDlg saveAsPrepareDialog() {
    return new DBWrapSaveAsDlgWithVirtual( JOptionCecilia.getWindowOf( this), getApplication(), getDBFolder().getFamily()) {
      protected DBFolderPropertiesPanel createVersionPanel() {
        return new ProjectFolderCreateTreeVersionPanel();
      }
    };
  }

  /**
   * When no version is being created, a new model is made under the selected folder with the
   * chosen name, version "1.0", this folder's family and family flag, and a short value of 0.
   * Version creation is left to the base class.
   */
  @Override
  protected DBFolder[] saveAsPrepareFolders( DBWrapSaveAsDlg dlg) {
    if ( !dlg.isVersionCreation()) {
      return DBFactory.createModel( dlg.getSelectFolder(),
                                    getApplication().getDBUser(),
                                    dlg.getNewName(),
                                    "1.0",
                                    getDBFolder().getFamily(),
                                    getDBFolder().getFamilyFlag(),
                                    (short) 0);
    }

    return super.saveAsPrepareFolders( dlg);
  }

  /* (non-Javadoc)
   * @see com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapFrameEdit#refreshControl()
   */
  @Override
  protected void refreshControl() {
    super.refreshControl();

    DSFEquation dbDSF = getDBWrap();
    Event evt = dbDSF.getEvent();

    // modifier type: 1 = inspected, 2 = inflight tested, 0 = none
    if ((_valueParam = evt.getInspected())!=null) {
      _typeModifier = 1;
      _valueParam = _valueParam.getCopy();
    } else if ((_valueParam = evt.getInflightTested())!=null) {
      _typeModifier = 2;
      _valueParam = _valueParam.getCopy();
    } else {
      _typeModifier = 0;
    }

    _currentAttribs = new ArrayList<DBAttrib.Value>();
    for (DBAttrib.Value attrib : evt.getAttributes()) {
      _currentAttribs.add( attrib.getCopy());
    }

    // The panels are filled only after the shared fields are set, because setModifier and setItems
    // read those fields.
    _ctrlPanelModelEvent.setModelLaw( evt.getModelLaw());

    _ctrlModifierPanel.setModifier( _typeModifier, _valueParam);
    _ctrlAttribs.setItems( _currentAttribs);
    _ctrlPanelSubTree.setEquation( dbDSF.getSubTree());
  }

  /**
   * Builds the relations from what the panels currently show rather than from the saved wrap, all
   * with source type WORKING. Targets are LAW_MODEL for the model law, TREE_V for a sub-tree in
   * input mode, ATTRIBUTE for each attribute, plus whatever the inflight and inspected parameters
   * add. For example, a model law, no sub-tree and two attributes give three added relations
   * before the parameters contribute.
   */
  private Collection<DBRelation> getWorkingRelation() {
    Set<DBRelation>             relations = new HashSet<DBRelation>();
    DBFolder                    srcFolder = getDBFolder();
    String                      srcType = "WORKING";

    DBModelLaw dbModelLaw = _ctrlPanelModelEvent.getModelLaw();
    if (dbModelLaw!=null) {
      relations.add( new DBRelation( srcFolder, srcType, dbModelLaw.getDBFolder(), "LAW_MODEL"));
    }

    if (_ctrlPanelSubTree.isInput()) {
      FTEquationAbstract ftEquation = _ctrlPanelSubTree.getEquation();

      if (ftEquation!=null) {
        relations.add( new DBRelation( srcFolder, srcType, ftEquation.getDBFolder(), "TREE_V"));
      }
    }

    Param param = null;
    if ((param = _ctrlModifierPanel.getInflightParam())!=null) {
      param.addRelation( srcFolder, srcType, relations);
    }

    if ((param = _ctrlModifierPanel.getInspectedParam())!=null) {
      param.addRelation( srcFolder, srcType, relations);
    }

    for (DBAttrib.Value value : _currentAttribs) {
      relations.add( new DBRelation( srcFolder, srcType, value.getKey().getDBFolder(), "ATTRIBUTE"));
    }

    return relations;
  }

  /**
   * Any panel that fires changeDepends makes the wrap recompute its dependency update times from
   * getWorkingRelation. This field is initialised before the constructor body runs, so it is ready
   * when the panels register it.
   */
  private DependsListener _updateDepends = new DependsListener() {
    public void changeDepends() {
      getDBWrap().updateDependTimeUpdt( getApplication().getDAOFactory(), getWorkingRelation());
    }
  };

  /******************************************************************************************
   *                                         GUI
   ******************************************************************************************/
  DBModelLawPanelSelect    _ctrlPanelModelEvent;
  EventModifierLawPanel    _ctrlModifierPanel;
  DBAttribValuesTablePanel _ctrlAttribs;
  FTEquationPanelSelect    _ctrlPanelSubTree;

  /**
   * Stacks the path, description, model law and sub-tree sections in a single column. Only the
   * path row has vertical weight 0, so extra height is shared among the other three rows.
   */
  private Component createCenterPanel() {
    JPanel result = new JPanel( new GridBagLayout());

    result.add( createPathCtrl(),
                new GridBagConstraints( 0, 0,
                                        1, 1,
                                        1, 0,
                                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                        new Insets( 2, 2, 2, 2), 0, 0));

    result.add( createTitlePanel( createDescriptionCtrl(), ResMsgVoc.getString("VOC_DESCRIPTION")),
                new GridBagConstraints( 0, 1,
                                        1, 1,
                                        1, 1,
                                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets( 2, 2, 2, 2), 0, 0));

    result.add( createTitlePanel( createModelLawPanel(), ResMsgVoc.getString("VOC_FRB")),
                new GridBagConstraints( 0, 2,
                                        1, 1,
                                        1, 1,
                                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets( 2, 2, 2, 2), 0, 0));

    result.add( createTitlePanel( createSubTreePanel(), ResMsgVoc.getString("VOC_TREE")),
                new GridBagConstraints( 0, 3,
                                        1, 1,
                                        1, 1,
                                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets( 2, 2, 2, 2), 0, 0));

    return result;
  }

  /**
   * Supplies a 5-row, 40-column text area when no description control exists yet, before the base
   * method finishes the setup.
   */
  @Override
  protected Component createDescriptionCtrl() {
    if (_ctrlDescription==null) {
      _ctrlDescription = new JTextArea( 5, 40);
    }

    return super.createDescriptionCtrl();
  }

  /**
   * Puts the model law selector and the modifier panel in a "distribution" box above the
   * attributes table. All three register _updateDepends, and only the table row has vertical
   * weight, so it takes any extra height.
   */
  protected Component createModelLawPanel() {
    JPanel distribPanel = new JPanel( new GridBagLayout());

    _ctrlPanelModelEvent = new DBModelLawPanelSelect( getApplication(), true);
    _ctrlPanelModelEvent.addDependsListener( _updateDepends);

    _ctrlModifierPanel = new EventModifierLawPanel( getApplication());
    _ctrlModifierPanel.addDependsListener( _updateDepends);

    distribPanel.add( _ctrlPanelModelEvent,
                      new GridBagConstraints( 0, 0,
                                              1, 1,
                                              1, 0,
                                              GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                                              new Insets( 5, 5, 5, 5), 0, 0));

    distribPanel.add( _ctrlModifierPanel,
                      new GridBagConstraints( 0, 1,
                                              1, 1,
                                              1, 0,
                                              GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL,
                                              new Insets( 5, 5, 5, 5), 0, 0));

    distribPanel.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(),
                                                              ResMsgVoc.getString("VOC_DISTRIBUTION")));

    // Editability is taken from the frame's state at the moment the panels are created.
    _ctrlPanelModelEvent.setEditable( isEditable());
    _ctrlModifierPanel.setEditable( isEditable());

    Window window = SwingUtilities.getWindowAncestor( this);
    _ctrlAttribs = new DBAttribValuesTablePanel( window, getApplication());
    _ctrlAttribs.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(),
                                                              ResMsgVoc.getString("VOC_ATTRIBUTES")));
    _ctrlAttribs.addDependsListener( _updateDepends);

    JPanel result = new JPanel( new GridBagLayout());

    result.add( distribPanel,
                new GridBagConstraints( 0, 0,
                                        1, 1,
                                        1, 0,
                                        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                                        new Insets( 0, 0, 0, 0), 0, 0));

    result.add( _ctrlAttribs,
                new GridBagConstraints( 0, 1,
                                        1, 1,
                                        1, 1,
                                        GridBagConstraints.NORTH, GridBagConstraints.BOTH,
                                        new Insets( 0, 0, 0, 0), 0, 0));

    return result;
  }

  /**
   * The sub-tree selector is filtered with setFilterDSF and setFilterTree and given a set of
   * folders to exclude. That set comes from walking this folder's dependencies upward; a version
   * folder excludes its parent and all of the parent's children, while any other folder excludes
   * only itself.
   */
  protected Component createSubTreePanel() {
    _ctrlPanelSubTree = new FTEquationPanelSelect( getApplication(), true);
    _ctrlPanelSubTree.setFilterDSF( true)
                     .setFilterTree( true);

    GenerateDepFolders depsFolder = new GenerateDepFolders( getApplication().getDAOFactory()) {
      // Returning true for every family except PROJECT limits the walk to PROJECT folders.
      protected boolean dontTreatThisFamily( DBFolder.Family family) { return family != DBFolder.Family.PROJECT; }
    };
    depsFolder.setDirection( Generate.Direction.UP);
    depsFolder.prepare( getDBFolder(), getDBFolder(), null);
    Set<DBFolder> dependFolders = depsFolder.getDepends( false);
    Set<DBFolder> excludeFolders = new HashSet<DBFolder>();

    for (DBFolder dependFolder : dependFolders) {
      if (dependFolder.isVersion()) {
        excludeFolders.add( dependFolder.getParent());
        List<DBFolder> children = dependFolder.getParent().getChildren();
        // When the parent's children are not loaded, they are fetched through the folder DAO.
        if (children==null) {
          children = getApplication().getDAOFactory().createFolderDAO().findChildren( dependFolder.getParent());
        }
        for (DBFolder dbChild : children) {
          excludeFolders.add( dbChild);
        }
      } else {
        excludeFolders.add( dependFolder);
      }
    }

    _ctrlPanelSubTree.defineExcludeFolders( excludeFolders);

    _ctrlPanelSubTree.setEditable( isEditable());
    _ctrlPanelSubTree.addDependsListener( _updateDepends);

    return _ctrlPanelSubTree;
  }

  /* (non-Javadoc)
   * @see com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapFrameEdit#withUpdateEdit()
   */
  @Override
  protected boolean withUpdateEdit() { return true; }

  /* (non-Javadoc)
   * @see com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapFrameEdit#updateEdit()
   */
  @Override
  protected void updateEdit() {
    DBLogs.DBLevel oldLevel = getLogs().getMaxLevel();
    int oldNbr = getLogs().getNbrLogs();

    DBLogs.DBLogsManager logMng = new DBLogs.DefaultManager( getApplication().getDBUser().getLogin(), getDBWrap().getLogs());
    getDBWrap().update( getApplication().getDAOFactory(), logMng);
    refreshControl();

    getDBWrap().prepareDependTimeUpdt( getApplication().getDAOFactory(), getDBWrap().getUseRelations());
    updateLogs( getDBWrap().getUseRelations(), oldLevel, oldNbr);
  }
}
