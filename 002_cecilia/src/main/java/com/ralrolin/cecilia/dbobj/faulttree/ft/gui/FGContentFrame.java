/*
 * Subtree editor window for a fault-tree equation. It wraps an FGContentPanel that shows the given
 * top event and takes everything else from the master FTEquationFrame: the equation, folder,
 * application and undo/redo actions. Opening registers the panel for equation change and selection
 * events, this frame for preference changes, and the frame with its open folder; closing removes
 * them in reverse order. Activation plugs the master's undo/redo actions into the GUI's shared
 * UNDO and REDO actions; deactivation takes them out and disables them.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui;

import com.ralrolin.cecilia.core.cecilia.action.UndoManager;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.faulttree.ResIcoArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;
import com.ralrolin.cecilia.main.cecilia.OpenFolder;
import com.ralrolin.cecilia.main.cecilia.gui.CInternalFrame;

/**
 * Editeur de sous-arbre.
 */
public class FGContentFrame extends CInternalFrame
    implements Preferencies.PreferenciesListener {

  // ---------------------------------------------------------------
  // CONSTRUCTIONS ET INITIALISATIONS
  // ---------------------------------------------------------------

  /**
   * Constructeur.
   */
  public FGContentFrame(FTEquationFrame masterFrame,
                        FTVariableAbstract topEvent) {
    // The second argument joins the parent folder name and the folder name with ";", so parent "P"
    // and folder "F" give "P;F". The third argument is the folder's reference path, turned into a
    // string by concatenation with "".
    super(ResIcoArbor.getImageIcon("GRAPHE_PI"),
          masterFrame.getDBFolder().getParent().getName()+";"+masterFrame.getDBFolder().getName(),
          ""+masterFrame.getDBFolder().getRefPath());
    _masterFrame = masterFrame;
    // This must come after _masterFrame is assigned, because getApplication reads through the
    // master frame.
    _gui=getApplication().getTopWindow();

    setFrameIcon(ResIcoArbor.getImageIcon("GRAPHE_PI"));
    // The panel must exist before the top event is browsed below, since _treePanel stays null
    // until makePanel runs.
    makePanel();
    pack();

    // The top event is first browsed in the content and then made the pivot, with null as the
    // second pivot argument.
    _treePanel._contentView. getContent().browse(topEvent);
    _treePanel._contentView.setPivot(topEvent,null);
    // This overrides the packed size with half the screen, so a 1920x1080 screen gives a 960x540
    // frame.
    java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    setSize(screenSize.width / 2, screenSize.height / 2);

    // The frame is built hidden and has to be shown by its caller.
    setVisible(false);
  }

  //---------------------------------------------------------------
  // DATA
  //---------------------------------------------------------------
  
  /** Fenêtre maître. */
  FTEquationFrame _masterFrame;
  
  /** Panel représentatif. */
  FGContentPanel _treePanel;

  /**
   * This is the application's top window, which owns the shared UNDO and REDO actions switched on
   * activation.
   */
  CeciliaGUI _gui;
  
  // ---------------------------------------------------------------
  // GETTERS/SETTER
  // ---------------------------------------------------------------

  /**
   * Renvoie l'équation.
   * @return Equation.
   */
  FTEquation getEquation() {
    // The equation is read from the master frame on every call, so this frame always follows the
    // master's current equation.
    return _masterFrame._ftEquation;
  }

  /**
   * Renvoie le dossier de l'équation.
   * @refProperty
   * @return Dossier de l'équation.
   */
  @Override
  public DBFolder getDBFolder() {
    // Folder, application and equation all come from the same master frame.
    return _masterFrame.getDBFolder();
  }

  /**
   * Renvoie la pplication.
   * @refProperty
   * @return Application.
   */
  protected CeciliaAppl getApplication() {
    return _masterFrame.getApplication();
  }

  /**
   * Fabrique tous les panneaux nécessaires.
   */
  private void makePanel() {
    // View
    _treePanel = new FGContentPanel(_masterFrame);
    // make() builds the panel's contents before it is added to the content pane.
    _treePanel.make();
    getContentPane().add(_treePanel);
  }

  // ---------------------------------------------------------------
  // COMPORTEMENT
  // ---------------------------------------------------------------
  
  @Override
  public void toDoWhenBeOpened() {
    super.toDoWhenBeOpened();
    FTEquation ftEq = getEquation();
    ftEq.addChangeListener(_treePanel);
    ftEq.addChangeSelectionListener(_treePanel);
    getApplication().getPreferencies().addPreferenciesListener(this);
    // On opening, the folder's entry is dereferenced without a null check.
    getApplication().getOpenFolders().getOpenFolder(getDBFolder()).addFrame(this);
  }

  @Override
  public void changePreferencies(Preferencies prefs) {
    _treePanel.changePreferencies(prefs);
  }

  @Override
  public void toDoWhenBeClosed() {
    // On closing, a missing open-folder entry is skipped instead of dereferenced.
    OpenFolder openFolder = getApplication().getOpenFolders().getOpenFolder(getDBFolder());
    if (openFolder!=null) {
      openFolder.removeFrame(this);
    }
    getApplication().getPreferencies().removePreferenciesListener(this);
    // Equation listeners are removed in the reverse order of their registration, before the base
    // close runs.
    FTEquation ftEq =getEquation();
    ftEq.removeChangeSelectionListener(_treePanel);
    ftEq.removeChangeListener(_treePanel);
    super.toDoWhenBeClosed();
  }

  @Override
  protected void toDoWhenDeActivated() {
    // Removing the master's action from the shared delegate and disabling it stops the menu from
    // acting on this equation while another frame is active.
    _gui.getDelegateAction("UNDO").delDelegate(_masterFrame.getActionUndo()).setEnabled(false);
    _gui.getDelegateAction("REDO").delDelegate(_masterFrame.getActionRedo()).setEnabled(false);
    _treePanel.toDoWhenDeActivated();
    super.toDoWhenDeActivated();
  }

  @Override
  protected void toDoWhenActivated() {
    // The panel is activated first, then UNDO/REDO are enabled from the equation's undo manager as
    // it stands at this moment.
    _treePanel.toDoWhenActivated();
    UndoManager undoMng = getEquation().getUndoManager();
    _gui.getDelegateAction("UNDO").addDelegate(_masterFrame.getActionUndo()).setEnabled(undoMng.undoable());
    _gui.getDelegateAction("REDO").addDelegate(_masterFrame.getActionRedo()).setEnabled(undoMng.redoable());
    super.toDoWhenActivated();
  }

  // ---------------------------------------------------------------
  // IMPRESSION
  // ---------------------------------------------------------------

  public boolean print() {
    // Printing is done by the panel, and its result is returned unchanged.
    return _treePanel.print();
  }
  
}
