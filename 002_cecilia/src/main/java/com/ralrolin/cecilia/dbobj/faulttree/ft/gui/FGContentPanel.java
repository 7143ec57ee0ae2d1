/*
 * Shows a fault-tree equation as a graphic tree inside a frame and lets the user browse it by
 * depth, search variables by regular expression, edit, cut, copy, paste, convert and move
 * sub-trees, and print or export the result. make() must run before anything else, because it
 * builds the actions, the content view, the control bar and the popup menu that the other methods
 * use. Selection and equation changes arrive through changeSelection and changeDefinitions. These
 * recompute the enabled actions (refreshActions, changeBrowseActions) and move the scroll pane
 * (refreshScroll). Activation registers the panel's actions as delegates of the shared GUI actions
 * and deactivation removes them. _bIAmActived gates browse-action updates while the panel is
 * inactive.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpBookUtility;
import com.ralrolin.cecilia.core.cecilia.export.ExpObjectInfo;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.PopupedListener;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.faulttree.ResIcoArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.SelectionPackage;
import com.ralrolin.cecilia.dbobj.faulttree.ft.export.ExpFTComputeParameters;
import com.ralrolin.cecilia.dbobj.faulttree.ft.export.ExpFTGeneral;
import com.ralrolin.cecilia.dbobj.faulttree.ft.export.ExpFTGraphicTree;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGBook;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGBookPrintable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGContent;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGContext;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions.FTCmdDelete;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions.FTCmdEventsEdit;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions.FTCmdPaste;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions.FTCmdSubTreeMove;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions.FTCmdSubTreeRestore;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions.FTCmdVarDuplicate;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions.FTCmdVarEventEdit;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions.FTCmdVarGateEdit;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions.FTCmdVarLinkEdit;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions.FTCmdVarRename;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTClipboard;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTClipboardTransferable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.pref.FTEquationViewDisplayPreferencies;
import com.ralrolin.cecilia.dbobj.faulttree.pref.FTEquationViewPrintPreferencies;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeEditable;
import com.ralrolin.cecilia.dbobj.general.ihm.IPanelWithZoom;
import com.ralrolin.cecilia.dbobj.wrap.PageableThread;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/** Arbre de navigation dans une équation d'arbre de défaillance. */
public class FGContentPanel extends FTEditPanel 
  implements IPanelWithZoom, PopupedListener, FTEquation.ChangeListener, SelectionPackage.ChangeSelectionListener<FTVariableAbstract> {
  /**
   * Logger named after the package of FTEquationFrame; getModel writes to it at fine level when it
   * is asked for an unknown export key.
   */
  private static Logger _LOG = Logger.getLogger(FTEquationFrame.class.getPackage().getName());

  // ----- ELEMENTS RICHE -------------------------------------------------

  /** Le menu contextuel de l'arbre. */
  JPopupMenu _popupMenu;
  
  /**
   * Commands for the selected variable, built in createActions and added to the popup menu;
   * refreshActions enables each one from the current selection.
   */
  CeciliaAction _actionEdit;
  CeciliaAction _actionRename;
  CeciliaAction _actionDuplicate;
  CeciliaAction _actionConvertToGate;
  CeciliaAction _actionConvertToEvent;
  CeciliaAction _actionConvertToLink;
  CeciliaAction _actionSubTreeCreate;
  CeciliaAction _actionSubTreeMove;
  CeciliaAction _actionSubTreeRestore;
  CeciliaAction _actionSubTreeOpen;
  
  AbstractAction _actionNavUp;
  AbstractAction _actionNavDown;
  AbstractAction _actionNavDownOther;
  AbstractAction _actionDelete;
  AbstractAction _actionCut;
  AbstractAction _actionCopy;
  AbstractAction _actionPaste;
  /**
   * Browse-to-root action, wired directly to the root button and to the popup menu instead of to a
   * shared delegate.
   */
  CeciliaAction _actionNavTop;
  
  /**
   * Computation plugin actions created from a class name; refreshActions enables them only for a
   * single unlocked gate when the equation is not manually instantiated.
   */
  FTPluginAction _pluginMCS;
  FTPluginAction _pluginMEL;
  
  /**
   * Created in the constructor; supplies the scroll pane and follows the panel's activation and
   * deactivation.
   */
  IPanelWithZoom.ZoomDecorator _zoomDecorator;

  // ----- ELEMENTS FAIBLE ------- ----------------------------------------

  /** Le contenu du panneau. */
  protected FGContentView _contentView;
  /** La scroll-pane de la fenètre. */
  private JScrollPane _scrollView;

  // ----- CONTROLES --------------------------------------------------IHM

  protected JCheckBox _ctrlForOneHour;
  protected JButton _ctrlNavUp;
  protected JButton _ctrlNavDown;
  protected JButton _ctrlNavTop;
  /**
   * Depth selector with the strings "2" to "9"; the listener parses the selected string, and
   * make() replaces the default "3" with the stored preference.
   */
  protected JComboBox _ctrlLevel;
  protected JTextField _searchEventJTF;
  protected JButton _searchEventBTN;
  
  /**
   * Search-cycle state: a path returned by findPaths with the last found variable appended at its
   * end; null until the first successful search, and doSelectEvent pops the variable to decide
   * which path and match come next.
   */
  protected List<FTVariableAbstract> _currentPath;
  
  /**
   * Créé un nouveau panneau pour la visualisation d'un arbre booléen.
   * Le panneau est utilisé dans une frame
   *
   * @param frame   la frame qui représente le sous arbre.
   */
  public FGContentPanel(FTEquationFrame frame) {
    // Only the zoom decorator is made here; every other component is built later by make().
    super(frame);
    _zoomDecorator = new IPanelWithZoom.ZoomDecorator(this);
  }

  /**
   * Indique si l'on peut modifier ou non la vue des formules.
   *
   * @return vrai si l'arbre est en lecture seul; faux sinon
   */
  protected boolean isReadOnly() {
    // Hook that returns false here; subclasses can override it to declare the view read-only.
    return false;
  }

  /**
   * Invoqué pour créer le contexte d'affichage.
   *
   * @return le nouveau contexte.
   */
  protected FGContext createContext() {
    // The context draws from the frame's DB wrapper and the application's law manager, is marked
    // as not printing, and takes its display settings from the current preferences.
    FGContext context = new FGContext(getFrame().getDBWrap());
    context.setLawManager(getFrame().getApplication().getDAOFactory().getLawManager());
    context.setPrinting(false);
    context.updateFromPreferencies(getAppl().getPreferencies());
    return context;
  }

  /**
   * Empty: this panel keeps no modified flag of its own.
   */
  public void setModified(boolean value) {
  }

  @Override
  public FGContentView getContentView() {
    return _contentView;
  }

  /**
   * Invoqué pour créer l'arbre.
   */
  protected FGContentView createContentView() {
    // Subclasses can override this method or createContext to supply another view or context.
    return new FGContentView(createContext());
  }


  /** Créé le panneau. */
  public void make() {
    // Actions must exist first, because createCtrlPanel binds the navigation buttons to them and
    // the end of make() hands _actionEdit to the view.
    createActions();
    _contentView = createContentView();

    /*** CREATION ET AFFICHAGE DE L'ARBRE ***/
    FGContent fgContent = new FGContent(_ftEquation);
    // Lets the view show the popup menu that is later attached to the enclosing scroll pane.
    _contentView.setInheritsPopupMenu(true);
    _contentView.setContent(fgContent);
    
    //Opération à effectuer lors d'un double clic sur une variable
    //Si le click de la souris est de types nav haut + ctrl / nav bas + ctrl / edit
    //selon la position dans l'arbre
    _contentView.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          // Only left double clicks act. A ctrl double click on the displayed top, when it is not
          // the equation's top event, goes up one level. A ctrl double click on a node with no
          // displayed children and no event goes down one level. A plain double click edits the
          // selection, and a shift double click does nothing.
          if (e.getClickCount() != 2) {
            return;
          }
          if (!SwingUtilities.isLeftMouseButton(e)){
            return;
          }
          Point pt = new Point(e.getX(), e.getY());
          // The mouse point is in view pixels; converting it to logical coordinates undoes the
          // zoom so that getGraphAtPoint finds the node under the cursor.
          pt = _contentView.convertViewToLogical(pt);
          FGVariable fgVar = _contentView.getContent().getGraphAtPoint(pt.x, pt.y);
          if (fgVar != null){
            //Cas ctrl+click -> 
            if( e.isControlDown() ){
              //Si variable cliqué n'est pas root de l'arbre
              if (fgVar == _contentView.getContent().getTop() && fgVar.getVar() != _ftEquation.getTopEvent()) {
                // on remonte d'un niveau
                _actionNavUp.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, ""));
              } else {
                //Si le noeud n'a pas d'enfants
                if (fgVar.getChildren() == null && fgVar.getVar().getEvent() == null) {
                  //On descend d'un niveau
                  _actionNavDown.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, ""));
                }
              }
            //Si il n'y a pas d'autres touches appuyé en cliquant = Edit variable si elle est éditable
            } else if ( !e.isShiftDown() ){
              doEdit();
            }
          }
        }
      } );
    
    // The scroll pane comes from the zoom decorator, and getScrollView returns the same instance.
    _scrollView = _zoomDecorator.createScrollPane();

    /*** ORGANISATION DE LA PAGE ***/
    // Creer et ajout du menu superieur
    setLayout(new GridBagLayout());
    // Control bar in row 0 with no vertical weight, tree view in row 1 with all the remaining
    // space; both keep 10-pixel side margins.
    add(createCtrlPanel(), new GridBagConstraints(
            0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
    add(_scrollView, new GridBagConstraints(
            0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
    // The stored display preference sets both the combo and the view depth; the instanceof test
    // also rejects a null value.
    PluginWithOptions opts = getAppl().getPreferencies().getOptions(FTEquationViewDisplayPreferencies.PREF_KEY);
    if (opts != null && opts instanceof FTEquationViewDisplayPreferencies) {
      int level = ((FTEquationViewDisplayPreferencies) opts).getPrefLevel();
      _ctrlLevel.setSelectedItem(Integer.toString(level));
      _contentView.changeLevel(level);
    }
    // Creer et ajout du menu contextuel
    createPopupMenu();
    // The popup menu is attached to the scroll pane, and the view reaches it through
    // setInheritsPopupMenu.
    _scrollView.setComponentPopupMenu(_popupMenu);
    // The view starts at 100% zoom; getZoom and setZoom delegate to the view from then on.
    _contentView.setZoom(1.0);
    _contentView.setActionEdit(_actionEdit);//chainage pour le double click
  }
  
  private void createActions(){
    // Deletes every selected internal variable in one command and passes the view's current pivot
    // to it; an empty selection does nothing.
    _actionDelete = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Collection<FTVariable> initialVars = getSelectInterneVariables();
        if (!initialVars.isEmpty()) {
          FTCmdDelete cmd = new FTCmdDelete(getAppl(), getFrame(), initialVars, _contentView);
          FGVariable pivot = getView().getPivot();
          cmd.setPivot(pivot);
          cmd.realiseDo();
        }
      }
    };
    
    // Needs exactly one unlocked internal variable. Its extracted variables go to the
    // application's local clipboard, and then only that variable is deleted through FTCmdDelete.
    _actionCut = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {

        FTVariable ftVar = getSelectSingleInterneVariable(true);
        if (ftVar != null) {
          List<FTVariable> vars = ftVar.extractVariables();

          // Transfert des donnees
          FTClipboardTransferable transferable = new FTClipboardTransferable(new FTClipboard(vars));
          getAppl().getLocalClipboard(false).setContents(transferable, null);

          // Lancement de la commande
          FTCmdDelete cmd = new FTCmdDelete(getAppl(), getFrame(), Collections.singleton(ftVar), _contentView);
          cmd.realiseDo();
        }
      }
    };
    
    // Same as cut, but a locked variable is accepted (false) and nothing is deleted.
    _actionCopy = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {

        FTVariable ftVar = getSelectSingleInterneVariable(false);
        if (ftVar != null) {
          List<FTVariable> vars = ftVar.extractVariables();

          // Transfert des donnees
          FTClipboardTransferable transferable = new FTClipboardTransferable(new FTClipboard(vars));
          getAppl().getLocalClipboard(false).setContents(transferable, null);
        }
      }
    };
    
    // The paste target must be a single unlocked internal variable that is not a link.
    _actionPaste = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        FTVariable ftVar = getSelectSingleInterneVariable(true);
        if ((ftVar != null) && (ftVar.getLink() == null)) {
          FTCmdPaste cmd = new FTCmdPaste(getAppl(), getFrame(), ftVar, _contentView);
          cmd.realiseDo();
        }
      }
    };
    
    // browse returns true only when the display changed. The view then rescrolls around the new
    // pivot, and with no pivot the empty set makes refreshScroll only resize. The browse buttons
    // are then re-enabled to match.
    _actionNavUp = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        if (_contentView.browse(FGContentView.BrowseOrientation.UP)) {
          FGVariable fgVar = _contentView.getPivot();
          refreshScroll(fgVar != null ? Collections.singleton(fgVar.getVar()) : Collections.EMPTY_SET);
          changeBrowseActions();
        }
      }
    };
    
    _actionNavDown = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        if (_contentView.browse(FGContentView.BrowseOrientation.DOWN)) {
          FGVariable fgVar = _contentView.getPivot();
          refreshScroll(fgVar != null ? Collections.singleton(fgVar.getVar()) : Collections.EMPTY_SET);
          changeBrowseActions();
        }
      }
    };
    
    // Opens the pivot's sub-tree in a new FGContentFrame on the desktop. The pivot must not be the
    // root or the displayed top, and it must have a link or a definition; otherwise nothing opens.
    _actionNavDownOther = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // Récupere la variable dont on va ouvrir une sous-arbre de défaillance
        FTVariableAbstract ftVar = null;
        FGVariable fgVar = _contentView.getPivot();
        if (fgVar != null && !fgVar.getVar().isRoot() && (fgVar != _contentView.getContent().getTop())) {
          ftVar = fgVar.getVar();
          if (ftVar.getLink() == null && ftVar.getDefinition() == null) {
            ftVar = null;
          }
        }
        // Creer la nouvelle frame
        if (ftVar != null) {
          FGContentFrame iframe = new FGContentFrame(getFrame(), ftVar);
          iframe.showView(getAppl().getTopWindow().getDesktop());
        }
      }
    };
    
    // Collapses the display back to the root. After a successful browse to the top the pivot is
    // read without a null check.
    _actionNavTop = new CeciliaAction(ResIcoArbor.getImageIcon("ROOT"), ResMsgArbor.getString("VOC_ROOT")) {
      public void actionPerformed(ActionEvent e) {
        // Réduit jusqu'au debut de l'arbre
        if (_contentView.browse(FGContentView.BrowseOrientation.TOP)) {
          refreshScroll(Collections.singleton(_contentView.getPivot().getVar()));
          changeBrowseActions();
        }
      }
    };
    
    // Same behaviour as a plain double click: doEdit decides which editor, if any, opens for the
    // selection.
    _actionEdit = new CeciliaAction(ResMsgVoc.getString("VOC_EDIT")) {
        public void actionPerformed(ActionEvent e) {
          doEdit();
        }
      };
      
    // Rename needs a single unlocked internal variable; the null argument is passed to
    // FTCmdVarRename as given.
    _actionRename = new CeciliaAction(ResMsgVoc.getString("VOC_RENAME")) {
        public void actionPerformed(ActionEvent e) {
          FTVariable ftVar = getSelectSingleInterneVariable(true);
          if (ftVar != null) {
            FTCmdVarRename cmd = new FTCmdVarRename(getAppl(), getFrame(), ftVar, null, _contentView);
            cmd.realiseDo();
          }
        }
      };
      // FTCmdVarDuplicate gets the selected variable and the gate drawn as its parent; nothing
      // happens unless both exist and the parent is an FTVariable.
      _actionDuplicate = new CeciliaAction(ResMsgVoc.getString("VOC_DUPLICATE")) {
        public void actionPerformed(ActionEvent e) {
          // Si erreur: sort
          FTVariable ftVar = getSelectSingleInterneVariable(true);
          FGVariable fgVar = _contentView.getPivot();
          // The parent is read from the pivot; a null pivot or a pivot without a parent gives no
          // parent.
          FTVariableAbstract parent = ((fgVar != null) && (fgVar.getParent() != null)) ? fgVar.getParent().getVar() : null;
          if ((ftVar == null) || (parent == null) || !(parent instanceof FTVariable)) {
            return;
          }
          FTCmdVarDuplicate cmd = new FTCmdVarDuplicate(getAppl(), getFrame(), ftVar, (FTVariable) parent, null, _contentView);
          cmd.realiseDo();
        }
      };
      
    // Actions d'edition des fonctions logiques
    _actionConvertToEvent = new CeciliaAction(ResMsgArbor.getString("LBL_CONVERT_TO_EVENT")) {
      public void actionPerformed(ActionEvent e) {
        FTVariable ftVar = getSelectSingleInterneVariable(true);
        if (ftVar != null) {
          FTCmdVarEventEdit cmd = new FTCmdVarEventEdit(getAppl(), getFrame(), ftVar, _contentView);
          cmd.realiseDo();
        }
      }
    };
    // Only a link or an event can become a gate; an existing gate is left alone.
    _actionConvertToGate = new CeciliaAction(ResMsgArbor.getString("LBL_CONVERT_TO_GATE")) {
      public void actionPerformed(ActionEvent e) {
        FTVariable ftVar = getSelectSingleInterneVariable(true);
        if ((ftVar != null) && ((ftVar.getLink() != null) || (ftVar.getEvent() != null))) {
          FTCmdVarGateEdit cmd = new FTCmdVarGateEdit(getAppl(), getFrame(), ftVar, _contentView);
          cmd.realiseDo();
        }
      }
    };
    // Any single unlocked internal variable that is not already a link can become a link.
    _actionConvertToLink = new CeciliaAction(ResMsgArbor.getString("LBL_CONVERT_TO_LINK")) {
      public void actionPerformed(ActionEvent e) {
        FTVariable ftVar = getSelectSingleInterneVariable(true);
        if ((ftVar != null) && (ftVar.getLink() == null)) {
          FTCmdVarLinkEdit cmd = new FTCmdVarLinkEdit(getAppl(), getFrame(), ftVar, _contentView);
          cmd.realiseDo();
        }
      }
    };
    // Create and move share FTCmdSubTreeMove: setMove(false) creates the sub-tree and
    // setMove(true) moves it. Both need a gate (a definition) that is not a link.
    _actionSubTreeCreate = new CeciliaAction(ResMsgArbor.getString("LBL_SUBTREE_CREATE")) {
      public void actionPerformed(ActionEvent e) {
        FTVariable ftVar = getSelectSingleInterneVariable(true);
        if ((ftVar != null) && (ftVar.getLink() == null) && (ftVar.getDefinition() != null)) {
          FTCmdSubTreeMove cmd = new FTCmdSubTreeMove(getAppl(), getFrame(), ftVar, _contentView);
          cmd.setMove(false).realiseDo();
        }
      }
    }.setDesc(ResMsgArbor.getString("TTP_SUBTREE_CREATE"));
    _actionSubTreeMove = new CeciliaAction(ResMsgArbor.getString("LBL_SUBTREE_MOVE")) {
      public void actionPerformed(ActionEvent e) {
        FTVariable ftVar = getSelectSingleInterneVariable(true);
        if ((ftVar != null) && (ftVar.getLink() == null) && (ftVar.getDefinition() != null)) {
          FTCmdSubTreeMove cmd = new FTCmdSubTreeMove(getAppl(), getFrame(), ftVar, _contentView);
          cmd.setMove(true).realiseDo();
        }
      }
    }.setDesc(ResMsgArbor.getString("TTP_SUBTREE_MOVE"));
    // Restore applies only to a link whose isDSF() is false.
    _actionSubTreeRestore = new CeciliaAction(ResMsgArbor.getString("LBL_SUBTREE_RESTORE")) {
      public void actionPerformed(ActionEvent e) {
        FTVariable ftVar = getSelectSingleInterneVariable(true);
        if ((ftVar != null) && (ftVar.getLink() != null) && !ftVar.getLink().isDSF()) {
          FTCmdSubTreeRestore cmd = new FTCmdSubTreeRestore(getAppl(), getFrame(), ftVar, _contentView);
          cmd.realiseDo();
        }
      }
    }.setDesc(ResMsgArbor.getString("TTP_SUBTREE_RESTORE"));
    // Opens the folder of the linked sub-tree in the folder tree of that folder's family; if the
    // top window has no tree for the family, nothing happens.
    _actionSubTreeOpen = new CeciliaAction(ResMsgArbor.getString("LBL_SUBTREE_OPEN")) {
      public void actionPerformed(ActionEvent e) {
        FTVariable ftVar = getSelectSingleInterneVariable(true);
        if ((ftVar != null) && (ftVar.getLink() != null)) {
          DBFolder dbFolder = ftVar.getLink().getSubTree().getDBFolder();
          DBFolderTreeEditable tree = getAppl().getTopWindow().getFolders().getTree(dbFolder.getFamily()); 
          if (tree != null) {
            tree.edit(dbFolder, false);
          }
        }
      }
    };

    // Action liées aux plugins
    _pluginMCS = new FTPluginAction("com.ralrolin.cecilia.plugin.faulttree.compute.PluginCmdMCS", getFrame());
    _pluginMEL = new FTPluginAction("com.ralrolin.cecilia.plugin.faulttree.compute.PluginCmdMEL", getFrame());
  }
  
  /**
   * Obtient la variable interne dans la zone de selection actuelle.
   * Une seule variable interne doit exister dans la selection.
   *
   * @param unlocked vrai si la variable ne doit pas être verrouillée
   * @return la variable interne; null si plusieurs variables locales ou aucune sont dans la selection
   */
  protected FTVariable getSelectSingleInterneVariable(boolean unlocked) {
    // One variable can be drawn at several places in the graph, so further selected occurrences of
    // the first variable are accepted. A second distinct selected variable gives null. Example: A
    // selected at two positions returns A; A and B selected returns null. A first selection that
    // is not internal, or that is locked when unlocked is true, also returns null, and so does an
    // empty selection.
    FTVariableAbstract firstSelect = null;
    
    // Parcourt la liste de graphe pour trouver la premiere variable interne selectionnee
    Iterator<FGVariable> iterGrf = _contentView.getContent().iterator();
    while (iterGrf.hasNext()) {
      FGVariable fgVar = iterGrf.next();
      if (fgVar.getVar().isSelected()) {
        if (firstSelect != null) {
          if (firstSelect != fgVar.getVar()) {
            return null;
          }
        } else {
          firstSelect = fgVar.getVar();
          // Si est pas interne
          if (!firstSelect.isIntern()) {
            return null;
          } else if (unlocked && firstSelect.isLocked()) {
            return null;
          }
        }
      }
    }
    
    return (FTVariable)firstSelect;
  }

  protected Collection<FTVariable> getSelectInterneVariables() {
    // The LinkedHashSet keeps graph order and removes the repeats of a variable drawn at several
    // places; selected variables that are not internal are skipped, so the result may be empty.
    Set<FTVariable> result = new LinkedHashSet<FTVariable>();
    FTVariableAbstract ftVar;
    
    Iterator<FGVariable> iterGrf = _contentView.getContent().iterator();
    
    while (iterGrf.hasNext()) {
      
      ftVar = iterGrf.next().getVar();
      
      if (ftVar.isSelected() && !result.contains(ftVar)) {
        if (ftVar.isIntern()) {
          result.add((FTVariable)ftVar);
        }
      }

    }
    
    return result;
  }
  
  /**
   * Créé le menu contextuel principal de l'ihm.
   */
  private void createPopupMenu() {
    // Undo/redo, rename, duplicate, delete, the clipboard commands, conversions and sub-tree
    // changes appear only when the frame is editable; navigation, edit, sub-tree open and the
    // plugins are always listed. Shared entries are built from the top window's actions, so they
    // follow the enabled state of the delegates.
    _popupMenu = new JPopupMenu();
    if (getFrame().isEditable()) {
      _popupMenu.add(getAppl().getTopWindow().getAction("UNDO").createMenuItem());
      _popupMenu.add(getAppl().getTopWindow().getAction("REDO").createMenuItem());
      _popupMenu.addSeparator();
    }
    _popupMenu.add(_actionNavTop);
    
    _popupMenu.add(getAppl().getTopWindow().getAction("OCAS_UP").createMenuItem());
    _popupMenu.add(getAppl().getTopWindow().getAction("OCAS_DOWN").createMenuItem());
    _popupMenu.add(getAppl().getTopWindow().getAction("OCAS_DOWN_OTHER").createMenuItem());
    _popupMenu.addSeparator();
    if (getFrame().isEditable()) {
      _popupMenu.add(_actionRename);
      _popupMenu.add(_actionDuplicate);
    }
    _popupMenu.add(_actionEdit);
    if (getFrame().isEditable()) {
      _popupMenu.add(getAppl().getTopWindow().getAction("DELETE").createMenuItem());
      _popupMenu.addSeparator();
      _popupMenu.add(getAppl().getTopWindow().getAction("CUT").createMenuItem());
      _popupMenu.add(getAppl().getTopWindow().getAction("COPY").createMenuItem());
      _popupMenu.add(getAppl().getTopWindow().getAction("PASTE").createMenuItem());
      _popupMenu.addSeparator();
      _popupMenu.add(_actionConvertToEvent);
      _popupMenu.add(_actionConvertToGate);
      _popupMenu.add(_actionConvertToLink);
  
      _popupMenu.addSeparator();
      _popupMenu.add(_actionSubTreeCreate);
      _popupMenu.add(_actionSubTreeMove);
      _popupMenu.add(_actionSubTreeRestore);
    }
    _popupMenu.add(_actionSubTreeOpen);
    
    _popupMenu.addSeparator();
    _popupMenu.add(_pluginMCS);
    _popupMenu.add(_pluginMEL);
  }

  protected Component createCtrlPanel() {
    
    // The one-hour checkbox is bound to the compute parameters' action; each toggle recomputes the
    // content size and repaints, because the drawn values change.
    _ctrlForOneHour = new JCheckBox(_ftEquation.getComputeParameters().getOneHourAction());
    _ftEquation.getComputeParameters().getOneHourAction().addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        refreshContent();
      }
    });
    
    // Enter in the field and the search button both run doSelectEvent; running it again with the
    // same text moves to the next path or match.
    _searchEventJTF = new JTextField(12);
    _searchEventJTF.setPreferredSize(new Dimension(0, 25));
    _searchEventJTF.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        doSelectEvent();
      }
    });
    _searchEventJTF.setToolTipText(ResMsgCore.getString("FT_SEARCH_TABLE_REGEX_TOOLTIP"));
    
    _searchEventBTN = new JButton(ResIcoCore.getImageIcon("BUT_SEARCH"));
    _searchEventBTN.setPreferredSize(new Dimension(25, 25));
    _searchEventBTN.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        doSelectEvent();
      }
    });
    
    
    // Navigation
    
    _ctrlNavTop = new JButton(ResIcoArbor.getImageIcon("ROOT"));
    _ctrlNavTop.addActionListener(_actionNavTop);
    _ctrlNavTop.setMargin(new Insets(1, 1, 1, 1));
    _ctrlNavUp = new JButton(ResIcoCore.getImageIcon("BUT_DISPLAY_UP"));
    _ctrlNavUp.addActionListener(_actionNavUp);
    _ctrlNavUp.setMargin(new Insets(1, 1, 1, 1));
    _ctrlNavDown = new JButton(ResIcoCore.getImageIcon("BUT_DISPLAY_DOWN"));
    _ctrlNavDown.addActionListener(_actionNavDown);
    _ctrlNavDown.setMargin(new Insets(1, 1, 1, 1));
    
    // Niveau
    
    _ctrlLevel = new JComboBox(new Object[] {
        "2", "3", "4", "5", "6", "7", "8", "9"});
    _ctrlLevel.setSelectedItem("3");
    _ctrlLevel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          String strLevel = _ctrlLevel.getSelectedItem().toString();
          if (_contentView.changeLevel(Integer.parseInt(strLevel))) {
            refreshScroll(null);
            changeBrowseActions();
          }
        } catch (Exception ignore) {
        }
      }
    });
    
    // Panel de droite
    JPanel topPanel = new JPanel();
    // idxX gives each component the next column. Three empty labels act as spacers, and together
    // the columns weigh 1.71, so the 1.0 spacer takes about 58% of any extra width and pushes the
    // level label and combo to the right edge.
    int idxX = 0;
    topPanel.setLayout(new GridBagLayout());
    topPanel.add(_ctrlForOneHour, new GridBagConstraints(
        idxX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    topPanel.add(new JLabel(""), new GridBagConstraints(
        idxX++, 0, 1, 1, 0.3, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
    topPanel.add(_searchEventJTF, new GridBagConstraints(
        idxX++, 0, 1, 1, 0.1, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    topPanel.add(_searchEventBTN, new GridBagConstraints(
        idxX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    topPanel.add(new JLabel(""), new GridBagConstraints(
        idxX++, 0, 1, 1, 0.3, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
    topPanel.add(_ctrlNavTop, new GridBagConstraints(
        idxX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    topPanel.add(_ctrlNavUp, new GridBagConstraints(
        idxX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    topPanel.add(_ctrlNavDown,new GridBagConstraints(
        idxX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    topPanel.add(new JLabel(""), new GridBagConstraints(
        idxX++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
    topPanel.add(new JLabel(ResMsgVoc.getString("VOC_LEVEL")), new GridBagConstraints(
        idxX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
    topPanel.add(_ctrlLevel, new GridBagConstraints(
        idxX++, 0, 1, 1, 0.01, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    
    return topPanel;
  }

  /** Recalcule la taille du contenu et le redessine. */
  protected void refreshContent() {
    // Recomputes the layout with this panel's graphics and repaints; unlike refreshScroll it
    // neither resizes the view nor scrolls.
    FGContent content = _contentView.getContent();
    content.computeSize((Graphics2D) getGraphics(), _contentView.getContext());
    repaint();
  }

  /**
   * Variable names are tested with find, so the text matches anywhere in a name: "PUMP" matches
   * "PUMP_A1". An invalid pattern or no match deselects every variable and notifies listeners; an
   * invalid pattern also shows an error dialog. Otherwise one variable is chosen, its next path is
   * expanded, it becomes the only selection, and the view scrolls to it.
   */
  private final void doSelectEvent() {

    //get the event name we are looking for
    String eventName = _searchEventJTF.getText();
    List<FTVariableAbstract> listSearchVar= new ArrayList<FTVariableAbstract>();
    
    try{
      Pattern p = Pattern.compile(eventName);
      
      //Search if this event includes the pattern of a list of events, get all variables embedded by the pattern
      for (FTVariableAbstract var : _ftEquation.getAllVariables()){
        if( p.matcher(var.getName()).find() ){  
          listSearchVar.add(var);
        }
      }
    }catch(PatternSyntaxException error){
      // The clear-selection event uses the first variable as source and covers every variable, so
      // that listeners drop all highlights.
      SelectionPackage.ChangeSelectionEvent<FTVariableAbstract> unselectAllEvents = new SelectionPackage.ChangeSelectionEvent<>(
          _ftEquation.getAllVariables().get(0), false, _ftEquation.getAllVariables());
      for (FTVariableAbstract ftVar : _ftEquation.getAllVariables()){
        ftVar.setSelected(false);
      }
      _ftEquation.fireChangeSelection(unselectAllEvents, _contentView);
      
      JOptionPane.showMessageDialog(this, ResMsgArbor.getString("FT_SEARCH_REGEX_ERROR"), ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    if (listSearchVar.isEmpty()){
      SelectionPackage.ChangeSelectionEvent<FTVariableAbstract> unselectAllEvents = new SelectionPackage.ChangeSelectionEvent<>(
          _ftEquation.getAllVariables().get(0), false, _ftEquation.getAllVariables());
      for (FTVariableAbstract ftVar : _ftEquation.getAllVariables()){
        ftVar.setSelected(false);
      }
      _ftEquation.fireChangeSelection(unselectAllEvents, _contentView);
      return;
    }
    
    FTVariableAbstract ftVarAbs=null;
    
    //If result when search, we search only the first varaibles of the list
    if( _currentPath == null ){
      ftVarAbs=listSearchVar.get(0);
    }else{
      //We look if there are other paths for the current variable with the pattern search
      //The variable accessible by other paths are considered as other results
      FTVariableAbstract varPath = _currentPath.get(_currentPath.size()-1); 
      // Removing the appended variable turns _currentPath back into a bare path, so equals can
      // compare it with the lists from findPaths.
      _currentPath.remove(_currentPath.size()-1);
      
      if( listSearchVar.contains(varPath) ){
        List<List<FTVariableAbstract>> possiblePaths = 
            _ftEquation.findPaths(null, varPath, false); 

        if( possiblePaths.indexOf( _currentPath ) == possiblePaths.size()-1 ){
          
          if( listSearchVar.indexOf(varPath) == listSearchVar.size()-1	){
            ftVarAbs = listSearchVar.get(0);
          }else{
            ftVarAbs = listSearchVar.get( listSearchVar.indexOf(varPath) + 1 );
          }
        }else{
          ftVarAbs = varPath;
        }
      }else{
        ftVarAbs=listSearchVar.get(0);
      }
    }
    
    // The clear event is built before the selection changes but fired first, so listeners process
    // the clear and then the single new selection.
    SelectionPackage.ChangeSelectionEvent<FTVariableAbstract> unselectAllEvents = new SelectionPackage.ChangeSelectionEvent<>(
        _ftEquation.getAllVariables().get(0), false, _ftEquation.getAllVariables());
    SelectionPackage.ChangeSelectionEvent<FTVariableAbstract> changeEvent = 
        new SelectionPackage.ChangeSelectionEvent<>(ftVarAbs, true);
    
    //look for possible paths for this variable
    List<List<FTVariableAbstract>> paths = _ftEquation.findPaths(null, ftVarAbs, false);
    // Checked only when assertions are enabled; the code that follows reads paths.get(0).
    assert((paths!=null)&&!paths.isEmpty());
    
    //Decide when the maximum of the same path has been used
    //So increment the new path index or go back to the first
    if( (paths.size() != 1) && 
          (_currentPath != null) && paths.contains(_currentPath) ){
      int indexCurrentPath = paths.indexOf(_currentPath);
      if( indexCurrentPath+1 == paths.size() ){
        _currentPath = paths.get(0);
      }else{
        _currentPath = paths.get(indexCurrentPath+1);
      }
    }else{
      _currentPath = paths.get(0);
    }
    
    //Browse to match with the path
    _contentView.browseByPath(_currentPath, ftVarAbs);
    _currentPath.add(ftVarAbs);
    
    //Deselect previous/all paths selected
    for (FTVariableAbstract ftVar : _ftEquation.getAllVariables()){
      ftVar.setSelected(false);
    }
    
    ftVarAbs.setSelected(true);
    
    _ftEquation.fireChangeSelection(unselectAllEvents, _contentView);
    _ftEquation.fireChangeSelection(changeEvent, _contentView);
    refreshScroll( Collections.<FTVariableAbstract>singleton(ftVarAbs) );
  }
  
  /** Invoqué pour indiquer que la navigation peut être modifié. */
  protected void changeBrowseActions() {
    // Does nothing while inactive, since the shared delegates belong to another panel at that
    // time. Down is enabled for a pivot that is not the root or the displayed top and that has a
    // link, a definition or is a leaf. Up and top are enabled whenever the displayed top is not
    // the root.
    if( !_bIAmActived ) return;
    
    boolean eDown = false;
    FGVariable fgVar = _contentView.getPivot();
    if (fgVar != null && !fgVar.getVar().isRoot() && (fgVar != _contentView.getContent().getTop())) {
      FTVariableAbstract ftVar = fgVar.getVar();
      if ((ftVar.getLink() != null) || (ftVar.getDefinition() != null) || ftVar.isLeaf() ) {
        eDown = true;
      }
    }
    
    getGUI().getDelegateAction("OCAS_DOWN").setEnabled(_actionNavDown, eDown);
    getGUI().getDelegateAction("OCAS_DOWN_OTHER").setEnabled(_actionNavDownOther, eDown);
    _ctrlNavDown.setEnabled(eDown);
    
    boolean eUp = false;
    FGVariable fgTop = _contentView.getContent().getTop();
    if (fgTop != null && !fgTop.getVar().isRoot()) {
      eUp = true;
    }
    
    _ctrlNavTop.setEnabled(eUp);
    _actionNavTop.setEnabled(eUp);
    getGUI().getDelegateAction("OCAS_UP").setEnabled(_actionNavUp, eUp);
    _ctrlNavUp.setEnabled(eUp);
    
  }

  /**
   *   SelectionPackage.ChangeSelectionListener
   **/
  @Override
  public void changeSelection(SelectionPackage.ChangeSelectionEvent<FTVariableAbstract> event) {
    // A selection made elsewhere (owner other than this view) makes the current pivot stale, so
    // the pivot is cleared.
    if (event.getOwner() != _contentView) {
      _contentView.setPivot(null, null);
    }
    
    // The view is rescrolled only when it reports that it may need resizing.
    if( _contentView.couldPerhapsBeResized() ){
      refreshScroll( Collections.singleton(event.getSource()) );
    }
      
    // Browse actions are computed before refreshActions, which may then disable "open other" for a
    // multiple selection.
    changeBrowseActions();
    refreshActions();
    _contentView.repaint();
  }
  
  /** Rafraichit les action */
  protected void refreshActions() {
    FTVariableAbstract firstVar = null;
    FTVariable firstInterneVar = null;
    int cptEvents = 0;
    int cptGate = 0;
    int cptLink = 0;
    boolean enableEdit = false;
    boolean canDelete = true;
    int nbrSelect = 0;

    Iterator<FGVariable> iterGrf = _contentView.getContent().iterator();
    while (iterGrf.hasNext()) {
      FGVariable fgVar = iterGrf.next();
      // Flags are reset and then used as a visited marker, so a variable drawn at several places
      // is counted once.
      fgVar.getVar().setFlags(0);
    }

    iterGrf = _contentView.getContent().iterator();
    while (iterGrf.hasNext()) {
      FGVariable fgVar = iterGrf.next();
      if (fgVar.getVar().isSelected()) {
        FTVariableAbstract ftVar = fgVar.getVar();
        if (ftVar.getFlags() != 0) {
          continue;
        }
        ftVar.setFlags(1);

        nbrSelect++;

        // Once one selected variable is not internal or is the root, delete and cut stay disabled;
        // locked variables still count here.
        if (canDelete) {
          canDelete = ftVar.isIntern() && !ftVar.isRoot();
        }
        
        if (!ftVar.isIntern()) {
          continue;
        }
        // Objet interne selectionne
        if (firstInterneVar == null) {
          firstInterneVar = (FTVariable) ftVar;
        }
        
        if (ftVar.isLocked()) {
          continue;
        } else if (firstVar == null) {
          firstVar = ftVar;
          enableEdit = true;
        }

        // La ligne est editable?
        if (ftVar.getEvent() != null) {
          cptEvents++;
        } else if (ftVar.getLink() != null) {
          cptLink++;
        } else if (ftVar.getDefinition() != null) {
          cptGate++;
        }
        
        // Editing is possible for a set of events only, or for exactly one gate or one link.
        // Example: two events keep it enabled; an event with a gate, two gates or two links
        // disable it, and it is never enabled again during the pass.
        if( enableEdit ){
          if ((cptGate > 1) || (cptLink > 1)) {
            enableEdit = false;
          } else if ((cptEvents > 0) && ((cptGate > 0) || (cptLink > 0))) {
            enableEdit = false;
          } else if ((cptGate > 0) && (cptLink > 0)) {
            enableEdit = false;
          }
        }

      }
    }

    _actionEdit.setEnabled(enableEdit);
    
    getGUI().getDelegateAction("DELETE").setEnabled(_actionDelete, canDelete && (nbrSelect > 0));
    getGUI().getDelegateAction("CUT").setEnabled(_actionCut, canDelete && (nbrSelect == 1) && (firstInterneVar != null));
    getGUI().getDelegateAction("COPY").setEnabled(_actionCopy, (nbrSelect == 1) && (firstInterneVar != null));

    // From here firstVar is non-null only when exactly one distinct variable is selected and it is
    // internal and unlocked; every single-target action below depends on it.
    if (((firstVar == null) || (nbrSelect != 1))) {
      firstVar = null;
    }

    // Peut coller?
    Transferable transferable = getAppl().getLocalClipboard(false).getContents(this);
    boolean canPaste = (transferable != null) && 
                       transferable.isDataFlavorSupported(FTClipboardTransferable.DB_FLAVOR) &&
                       (firstVar != null) && 
                       ((cptGate == 1) || (cptEvents == 1));
    getGUI().getDelegateAction("PASTE").setEnabled(_actionPaste, canPaste);
    _actionRename.setEnabled(firstVar != null);
    List listParents = _ftEquation.findPaths(null, firstVar, false);
    // Duplicate is enabled only when the variable is reachable through more than one path from the
    // top.
    _actionDuplicate.setEnabled(listParents.size() > 1);
    
    _actionConvertToGate.setEnabled((firstVar != null) && ((firstVar.getLink() != null) || (firstVar.getEvent() != null)));
    _actionConvertToLink.setEnabled((firstVar != null) && !firstVar.isRoot() && (firstVar.getLink() == null));
    _actionConvertToEvent.setEnabled((firstVar != null) && !firstVar.isRoot() && (firstVar.getEvent() == null));
    boolean canSubTree = (firstVar != null) && !firstVar.isRoot() && (firstVar.getLink() == null) && (firstVar.getDefinition() != null);
    _actionSubTreeCreate.setEnabled(canSubTree);
    _actionSubTreeMove.setEnabled(canSubTree);
    _actionSubTreeRestore.setEnabled((firstVar != null) && (firstVar.getLink() != null) && !(firstVar.getLink().isDSF()));
    _actionSubTreeOpen.setEnabled((firstVar != null) && (firstVar.getLink() != null));

    // Si plus d'une variable selectionnee alors pas de nav bas
    if (nbrSelect > 1) {
      // Overrides the enable state that changeBrowseActions set for the same delegate.
      getGUI().getDelegateAction("OCAS_DOWN_OTHER").setEnabled(_actionNavDownOther, false);
    }

    // Les commandes du plugins
    boolean canCompute = !_ftEquation.getManuelInstanciate() && (firstVar != null) && (firstVar.getDefinition() != null);
    _pluginMCS.setEnabled(canCompute);
    _pluginMEL.setEnabled(canCompute);
  }

  /**
   * Set by activation and cleared by deactivation; changeBrowseActions reads it.
   */
  boolean _bIAmActived = false;

  @Override
  public void toDoWhenDeActivated() {
    // Cleared first so that no later browse update touches the shared actions. Each delegate is
    // removed before its shared action is disabled, and print is turned off for the next panel.
    _bIAmActived = false;     
    getGUI().setEnabledAction("PRINT", false);
    getGUI().setEnabledAction("PRINT_PREVIEW", false);
    getGUI().getDelegateAction("OCAS_UP").delDelegate(_actionNavUp).setEnabled(false);
    getGUI().getDelegateAction("OCAS_DOWN").delDelegate(_actionNavDown).setEnabled(false);
    getGUI().getDelegateAction("OCAS_DOWN_OTHER").delDelegate(_actionNavDownOther).setEnabled(false);
    getGUI().getDelegateAction("DELETE").delDelegate(_actionDelete).setEnabled(false);
    getGUI().getDelegateAction("CUT").delDelegate(_actionCut).setEnabled(false);
    getGUI().getDelegateAction("COPY").delDelegate(_actionCopy).setEnabled(false);
    getGUI().getDelegateAction("PASTE").delDelegate(_actionPaste).setEnabled(false);
    _ctrlNavUp.setEnabled(false);
    _ctrlNavDown.setEnabled(false);
    _ctrlNavTop.setEnabled(false);
    _actionNavTop.setEnabled(false);
    _zoomDecorator.toDoWhenDeActivated();
    super.toDoWhenDeActivated();
  }

  @Override
  public void toDoWhenActivated() {
    // Set before changeBrowseActions, which would otherwise return at once. Delegates are
    // registered and then enabled from the current pivot and selection.
    _bIAmActived = true;     
    getGUI().setEnabledAction("PRINT", true);
    getGUI().setEnabledAction("PRINT_PREVIEW", true);
    getGUI().getDelegateAction("OCAS_UP").addDelegate(_actionNavUp);
    getGUI().getDelegateAction("OCAS_DOWN").addDelegate(_actionNavDown);
    getGUI().getDelegateAction("OCAS_DOWN_OTHER").addDelegate(_actionNavDownOther);
    getGUI().getDelegateAction("DELETE").addDelegate(_actionDelete);
    getGUI().getDelegateAction("CUT").addDelegate(_actionCut);
    getGUI().getDelegateAction("COPY").addDelegate(_actionCopy);

    getGUI().getDelegateAction("PASTE").addDelegate(_actionPaste);
    changeBrowseActions();
    refreshActions();
    _zoomDecorator.toDoWhenActivated();
    super.toDoWhenActivated();
  }
  
  /**
   * Invoqué pour obtenir la vue de l'arbre.
   *
   * @return la vue de l'arbre
   */
  public FGContentView getView() {
    // Returns the same object as getContentView.
    return _contentView;
  }

  /**
   * Demande à la scrollBar de changer. *
   * @param vars  la variables qui va être cible de la navigation (pourra être nulle).
   */
  public void refreshScroll(Collection<? extends FTVariableAbstract> vars) {
    // change size
    Dimension currentSize = _contentView.getSize();
    // The layout is recomputed first. If the preferred size differs, the view is resized and
    // revalidated so the scroll bars match the new tree.
    FGContent content = _contentView.getContent();
    content.computeSize((Graphics2D) getGraphics(), _contentView.getContext());
    Dimension preferrSize = _contentView.getPreferredSize();
    if (!currentSize.equals(preferrSize)) {
      _contentView.setSize(preferrSize);
      revalidate();
    }
    
    // change refresh
    if( vars != null && !vars.isEmpty() ){
      // Scrolling happens only for several targets or for one target that is selected. The pivot's
      // position is used when a pivot exists, and the first target's position otherwise.
      if( vars.size() != 1 || vars.iterator().next().isSelected() ){
        //Recherche la position du pivot ou de cible de selection 
        //=> si a coté des bords visible de la scroll pane, décale la scroll pane d'un coup
        //=> permet d'avoir toute une vision du pivot selectionne si sa taille est suffisante
        FGVariable pivot = _contentView.getPivot();
        Point pt = null;
        if( pivot != null ) { pt = content.getPointForFGVariable(pivot); }
        else { pt = content.getPointForVariable(vars.iterator().next()); }
        
        //Calcul la zone visible de la scroll pane
        JViewport vp = _scrollView.getViewport();
        Point pointViewPort = vp.getViewPosition();
        Dimension sizeViewPort = vp.getExtentSize();
        double zoom = _contentView.getZoom();
        // The viewport is converted to logical units by dividing by the zoom. Example: position
        // (400, 200), extent 800x600, zoom 2 gives x 200 to 600 and y 100 to 400.
        int xViewPort = (int)( pointViewPort.getX()/zoom );
        int yViewPort = (int)( pointViewPort.getY()/zoom );
        int xEndViewPort = (int)(xViewPort + sizeViewPort.getWidth()/zoom);
        int yEndViewPort = (int)(yViewPort + sizeViewPort.getHeight()/zoom);
        
        //Si le pivot n'est pas visible dans la zone visible alors scroll pane est ajuster
        if( pt != null &&
          (pt.getX() < xViewPort || pt.getX() > xEndViewPort || 
            pt.getY() < yViewPort || pt.getY() > yEndViewPort) ){

          // The point is treated as the centre of the node's box. The first rectangle covers the
          // node with its whole drawn subtree and a 10-unit band above it. The second covers the
          // node alone, so it stays visible when the subtree is larger than the viewport.
          FGVariable fgVar = content.getGraphAtPoint(pt.x, pt.y);
          //Scroll vers le pivot et ses fils
          Rectangle rect = 
                  new Rectangle((int) ((pt.x - fgVar.getWAll()/2) * zoom),
                                (int) ((pt.y - fgVar.getH()/2 - 10)* zoom),
                                (int) (fgVar.getWAll() * zoom),
                                (int) ((fgVar.getHAll() +10) * zoom));
          _contentView.scrollRectToVisible(rect);
          //Puis s'assure que le pivot lui-même reste visible
          Rectangle rect1 = 
                  new Rectangle((int) ((pt.x - fgVar.getW()/2) * zoom),
                                (int) ((pt.y - fgVar.getH()/2 - 10)* zoom),
                                (int) ((fgVar.getW() + 10)* zoom),
                                (int) ((fgVar.getH() + 10)* zoom));
          _contentView.scrollRectToVisible(rect1);
        }
      }
    }
    
    // Repaints even when no scrolling was needed, since the content layout was just recomputed.
    repaint();
  }

  // ----- PREFERENCIES -------------------------------------------------

  long _prefsCode = -1;

  /**
   * Invoqué pour changée les préférances.
   */
  public void changePreferencies(Preferencies prefs) {
    // A preferences refresh code that matches the last one applied is skipped; the initial -1 lets
    // the first call with any other code apply. The context is updated and the content re-laid
    // out.
    if (_prefsCode == prefs.getRefresh()) {
      return;
    }
    _prefsCode = prefs.getRefresh();
    _contentView.getContext().updateFromPreferencies(prefs);
    refreshContent();
  }

  @Override
  public void displayPopup(MouseEvent e) {
    // Shows the menu at the mouse position in the clicked component.
    _popupMenu.show(e.getComponent(), e.getX(), e.getY());
  }
  
  // ----- CHANGE ------------------------------- FTEquation.ChangeListener ---

  /**
   * @see FTEquation.ChangeListener
   */
  @Override
  public void changeEvents(Collection<? extends FTVariableAbstract> vars, Component source) {
    // Event changes leave the tree shape unchanged, so a repaint is enough.
    _contentView.repaint();
  }
  
  @Override
  public void changeDefinitions(Collection<FTVariable> vars, Component source) {
    // The displayed top is looked up again by name. If the name is gone, the view returns to the
    // root. If the name now maps to another object, the content is rebuilt from that object with
    // the first changed variable as pivot. If the object is the same, the layout is redone in
    // place. The actions are refreshed in every case.
    FGVariable fgVarPivot = _contentView.getContent().getTop();
    FTVariableAbstract ftVarPivot = fgVarPivot.getVar();
    FTVariableAbstract ftSrc = _ftEquation.getVariable(ftVarPivot.getName());
    if (ftSrc == null) {
      // null -> remonte au debut
      _contentView.browse(FGContentView.BrowseOrientation.TOP);
      refreshScroll(vars);
      changeBrowseActions();
    } else if (ftSrc != ftVarPivot) {
      // trouve chemin
      _contentView.getContent().browse(ftSrc);
      if ((vars != null) && !vars.isEmpty()) {
      _contentView.setPivot(vars.iterator().next(), null);
      }
      refreshScroll(vars);
      changeBrowseActions();
    } else {
      // meme chemin
      _contentView.browse(FGContentView.BrowseOrientation.NONE);
      refreshScroll(vars);
      changeBrowseActions();
    }
    refreshActions();
  }

/**
  * Demarre le changement.
  */
  @Override
  public void doEdit() {

    // Only selected, unlocked internal variables count. Events accumulate in selects, while a link
    // or a gate is kept alone. The method returns without editing on any mix of events with a link
    // or gate, two distinct links, two distinct gates, or a link with a gate.
    StringBuilder names= new StringBuilder(64);
    boolean stopAppendName = false;
    FTVariableAbstract ftDef = null, ftLink = null;
    ArrayList<FTVariable> selects = new ArrayList<FTVariable>();

    Iterator<FGVariable> iterGrf = _contentView.getContent().iterator();
    while (iterGrf.hasNext()) {
      FGVariable fgVar = iterGrf.next();

      // Si n'est pas selectionne
      if (!fgVar.getVar().isSelected()) {
        continue;
      }

      FTVariableAbstract ftVar = fgVar.getVar();

      if ((ftVar == null) || !ftVar.isIntern() || ftVar.isLocked()) {
        continue;
      }

      // Si est une variable possedant un lien
      if (ftVar.getLink() != null) {
        if (ftLink != ftVar) {
          if (ftLink != null) {
            return;
          }
          ftLink = ftVar;
        }
      } else if (ftVar.getEvent() != null) {
        if (!selects.contains(ftVar)) {
          if (!stopAppendName) {
            // The list of names grows until it passes 48 characters; then "..." is appended once
            // after the separator and no further names are added.
            if (names.length() > 0) {
              names.append(", ");
            }
            if (names.length() > 48) {
              names.append("...");
              stopAppendName = true;
            } else {
              names.append(ftVar.getName());
            }
          }
          selects.add((FTVariable)ftVar);
        }
      } else if ((ftVar.getDefinition() != null) && (ftDef != ftVar)) {
        if (ftDef != null) {
          return;
        }
        ftDef = ftVar;
      }

      if (!selects.isEmpty() && ((ftLink != null) || (ftDef != null))) {
        return;
      }

      if ((ftLink != null) && (ftDef != null)) {
        return;
      }
    }

    // Peut eventuellement editer
    if ((selects.size() == 1) && selects.get(0).isRoot()) {
      FTCmdVarGateEdit cmd = new FTCmdVarGateEdit(getAppl(), getFrame(), selects.get(0), this);
      cmd.realiseDo();
    } else if (!selects.isEmpty()) {
      FTCmdEventsEdit cmd = new FTCmdEventsEdit(getAppl(), getFrame(), names.toString(), selects, this);
      cmd.realiseDo();
    } else if (ftDef != null) {
      FTCmdVarGateEdit cmd = new FTCmdVarGateEdit(getAppl(), getFrame(), (FTVariable)ftDef, this);
      cmd.realiseDo();
    } else if (ftLink != null) {
      FTCmdVarLinkEdit cmd = new FTCmdVarLinkEdit(getAppl(), getFrame(), (FTVariable)ftLink, this);
      cmd.realiseDo();
    }
  }

  /**
   * Créé un objet pageable à imprimer.
   *
   * @return l'objet pageable; null si erreur.
   */
  private Pageable createPageable() {
    return createPageable(getAppl().getPageFormat(), getAppl().getPreferencies());
  }
  
  
  /**
   * The format and preferences are parameters so the preview dialog can rebuild the book with its
   * own settings; the result is what the thread reports after realiseDo.
   */
  private Pageable createPageable(final PageFormat format, final Preferencies preferencies) {
    // Fait dans un thread independant
    PageableThread thread = new PageableThread(this) {
      // Builds the book on a PageableThread. A single unlocked internal variable other than the
      // top event prompts a yes/no question about printing only that gate. Yes prints from that
      // gate; no, no selection or the top event prints the whole equation.
      protected Pageable doCreatePageable() {

        FGBook fgBook = null;
        // Un element est selectionne?
        FTVariable ftVar = getSelectSingleInterneVariable(true);
        if (ftVar != null) {
          if (ftVar.equals(_ftEquation.getTopEvent())) {
            fgBook = null;
          } else {
            String msg = ResMsgArbor.msgFormat("MSG_ANSWER_PRINT_GATE", ftVar.getName());
            int confirm = JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(FGContentPanel.this), msg, FGContentPanel.this.getFrame().getTitle(), JOptionPane.YES_NO_OPTION);
            if (confirm == JOptionPane.YES_OPTION) {
              fgBook = new FGBook(_ftEquation, ftVar);
            } else {
              fgBook = null;
            }
          }
        }

        // Sinon, on imprime tout
        if (fgBook == null) {
          fgBook = new FGBook(_ftEquation);
        }
        
        fgBook.getContext().setLawManager(getAppl().getDAOFactory().getLawManager());
        fgBook.updateFromPreferencies(preferencies);
        fgBook.prepare();
        FGBookPrintable fgPageable = new FGBookPrintable(fgBook, format);
        fgPageable.updateFromPreferencies(preferencies);
        return fgPageable;
      }
    };
    
    thread.realiseDo();
    
    return thread.getPageable(); 
  }  
  
  /**
   * Lance l'impression.
   *
   * @return false si le document à imprimer n'a pas pu être créé
   */
  @Override
  public boolean print() {
    // Returns false only when no printable could be built. A cancelled print dialog still returns
    // true, and printer errors are only written to the error stream.
    Pageable fgPageable = createPageable();
    if (fgPageable == null) {
      return false;
    }
    
    PrinterJob job = PrinterJob.getPrinterJob();
    job.setPageable(fgPageable);
    if (job.printDialog()) {
      try {
        job.print();
      } catch (PrinterException e) {
        e.printStackTrace();
      }
    }
    return true;
  }
  @Override
  public boolean preview() {
    // The anonymous dialog subclass rebuilds its book from the dialog's own format and preferences
    // each time those change.
    Pageable fgPageable = createPageable();
    if (fgPageable == null) {
      return false;
    }
    // Construction de la fenetre de preview de l'impression
    FTContentPrintPreviewDlg dlg = new FTContentPrintPreviewDlg(
        JOptionCecilia.getWindowOf(this), fgPageable, getAppl(), (PrefFieldsCategory) 
        getAppl().getPreferencies().getOptions(FTEquationViewPrintPreferencies.PREF_KEY)) {
      @Override
      public void updatePreferencies() {
        setBook(FGContentPanel.this.createPageable(getFormat(), getPreferencies()));
      }
    }; // affiche la fenetre 
    dlg.setLocationRelativeTo(JOptionCecilia.getWindowOf(this));
    dlg.setVisible(true);
    return true;
  }

  /**
   * Obtient le modèle lié à cet objet.
   *
   * @param key la clef de la nature du résultat attendu
   * @param file le fichier à associer à la ressource
   */
  @Override
  public IModel getModel(String key, File file) {
    // Only "docbook.file" and "word.file" are handled. The book is exported to the given file, and
    // the model names the top event and the folder ID. An unknown key or a failed export returns
    // null.
    if (!key.equals("docbook.file") && !key.equals("word.file")) {
      _LOG.fine("Call getModel with unknown key: " + key);
      return null;
    }
    
    ExpBook book = prepareBook();
    if (ExpBookUtility.realiseExport(book, file, this)) {
      return new IModel.DefaultModel(key, file, _ftEquation.getTopEvent().getName(), _ftEquation.getDBFolder().getID());
    }
    return null;
  }

  private ExpBook prepareBook() {
    // The sections are added in this order: general data, compute parameters, then the graphic
    // tree.
    ExpBook expBook = new ExpBook(getAppl().getDAOFactory());
    expBook.setPageFormat(getAppl().getPageFormat());
    expBook.setPreferencies(getAppl().getPreferencies());
    expBook.setInfo(new ExpObjectInfo(_ftEquation.getDBFolder()));
    expBook.add(new ExpFTGeneral(_ftEquation));
    expBook.add(new ExpFTComputeParameters(_ftEquation));
    expBook.add(new ExpFTGraphicTree(_ftEquation));
    return expBook;
  }  
  
  @Override
  public CeciliaGUI getGUI() {
    return super.getGUI();
  }

  // Getter Implements IPanelWithZoom
  @Override
  public JComboBox getGUIZoom(){
    // The zoom combo is the shared GUI component registered under "ZOOM_EDITOR".
    return (JComboBox) getGUI().getComponentAction("ZOOM_EDITOR");
  }
  
  @Override
  public JScrollPane getScrollView(){
    return _scrollView;
  }
  
  @Override
  public Rectangle getSelectionRect(){
    
    // The view is sized to its preferred size before measuring. Without a pivot there is no
    // rectangle and null is returned.
    getContentView().setSize(getContentView().getPreferredSize());
    if( getContentView().getPivot() == null ) return null;
    
    int minX = Integer.MAX_VALUE;
    int minY = Integer.MAX_VALUE;
    int maxX = Integer.MIN_VALUE;
    int maxY = Integer.MIN_VALUE;
    
    // Bounding box in zoomed pixels of every node flagged as pivot. Example: centre (100, 50),
    // width 40, height 20, zoom 1.5 gives the rectangle (120, 60, 60, 30).
    for( Iterator<FGVariable> fgVarsIterator = getContentView().getContent().iterator() ; fgVarsIterator.hasNext() ; ){
      FGVariable fgVar = fgVarsIterator.next();
      if( fgVar.isPivot() ){
        Point p = getContentView().getContent().getPointForFGVariable(fgVar);
        
        double startX = (p.getX()-fgVar.getW()/2) * getZoom();
        double startY = (p.getY()-fgVar.getH()/2) * getZoom();
        double endX = startX + (fgVar.getW() * getZoom());
        double endY = startY + (fgVar.getH() * getZoom());
        
        minX = Math.min( (int)startX, minX );
        minY = Math.min( (int)startY, minY );
        maxX = Math.max( (int)endX, maxX );
        maxY = Math.max( (int)endY, maxY );
      }
    }
    
    return new Rectangle(minX, minY, maxX-minX, maxY-minY );
  }
  
  @Override
  public double getZoom(){
    // Zoom is read from and written to the content view, which does the scaling.
    return _contentView.getZoom();
  }
  @Override
  public void setZoom(double value){
    _contentView.setZoom(value);
  }
}
