package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.action.CThread;
import com.ralrolin.cecilia.core.cecilia.action.UndoItem;
import com.ralrolin.cecilia.core.cecilia.action.UndoManager;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.dbobj.mbsa.ResIcoOcas;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.NamePosition;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaClipboard;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaClipboardTransferable;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaDraw;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaForm;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGroup;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaNode;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPoints;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPort;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaTransform;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaWithPorts;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.Pt;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdCreateEqpFromSelec;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdDelete;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdEditVisio;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdFormCreate;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdGraphAlign;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdGraphDistribute;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdGraphMove;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdGroupAssociate;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdGroupDissociate;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdLinkArrow;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdLinkBody;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdLinkConvert;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdLinkStyle;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdLock;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdMoveIntoSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdNodeText;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdOrder;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdPaste;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdPathBreakStyle;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdRename;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdReplace;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdTransform;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * All Panels which extends this class can edit graphics and allow Undo/Redo.
 */
public class AltaContentEditPanel extends AltaContentPanel
{

  /**
   * Constructor
   * 
   * @param appl
   */
  public AltaContentEditPanel(CeciliaAppl appl)
  {
    super(appl);
  }

  @Override
  public void setModified(boolean value)
  {
    // The modified flag lives on the Alta component rather than on the panel, so the undo and redo
    // threads mark the component itself as changed.
    getAltaComponent().setModified(value);
  }

  /**
   * Menu actions available on content edit panel
   *
   */
  abstract class AContentEditAction extends AbstractAction
  {
    /**
     * Label used only by toString, so that a delegate can be told apart when debugging.
     */
    String _action;

    AContentEditAction(String act)
    {
      _action = act;
    }

    /**
     * Debuging helper
     */
    @Override
    public String toString()
    {
      StringBuilder sb = new StringBuilder(128);
      sb.append("AContentE(");
      // getPathUntilSystem appends into the shared builder instead of returning a string, so the
      // result reads as "AContentE(<path>, <action>)".
      getAltaComponent().getDBFolder().getPathUntilSystem(sb);
      return sb.append(", ").append(_action).append(")").toString();
    }
  }

  /**
   * @return true if not editable
   */
  @Override
  protected boolean isReadOnly()
  {
    // A reader application gets the short popup menu (edit and copy only), and updateSheetsMenu
    // skips its work for it.
    return getAppl().isReader();
  }

  @Override
  public void make()
  {
    // Base construction runs first; the listener, the actions and the popup menu below are added
    // on top of it.
    super.make();

    // Any change of selection in the view re-runs refreshActions, so the enabled state of every
    // action follows the current selection.
    _contentView.addAltaChangeSelectListener(new AltaContentView.AltaChangeSelectListener()
    {

      @Override
      public void changeSelect()
      {
        refreshActions();
      }

    });

    // Actions must exist before the popup menu is built, because createPopupMenu calls
    // createMenuItem on fields such as _actionRename; swapping these two calls would dereference
    // null fields in the editable branch.
    createActions();
    createPopupMenu();

    // The same popup menu instance is shared by the scroll pane and the view, so a right click on
    // either one shows the same items.
    _scrollView.setComponentPopupMenu(_popupMenu);
    _contentView.setComponentPopupMenu(_popupMenu);
  }

  AbstractAction _actionUndo, _actionRedo, _actionDelete, _actionPaste;
  CeciliaAction _actionRename, _actionReplace;

  /**
   * Each of these is an AddGraphicAction that creates a form of a fixed type at the last popup
   * position.
   */
  CeciliaAction _actionGraphicAddLine, _actionGraphicAddText, _actionGraphicAddImage;
  CeciliaAction _actionGraphicAddCircle, _actionGraphicAddRect, _actionGraphicAddRoundRect, _actionGraphicAddPolygone;
  CeciliaAction _actionGraphicAddArrowI1, _actionGraphicAddArrowI2, _actionGraphicAddArrowL1, _actionGraphicAddArrowL2,
    _actionGraphicAddArrowT3;

  /**
   * Link style, body, arrow and break actions; their enabled state is computed from the slope and
   * style counts taken in refreshActions.
   */
  AbstractAction _actionLinkStyleD, _actionLinkStyleV, _actionLinkStyleH;
  AbstractAction _actionLinkStyleBL, _actionLinkStyleTR, _actionLinkStyleTL, _actionLinkStyleBR;
  AbstractAction _actionLinkBodyFill, _actionLinkBodyPipe;
  AbstractAction _actionLinkArrowWith, _actionLinkArrowNone;
  CeciliaAction _actionLinkBreakNone, _actionLinkBreakCircle, _actionLinkBreakRect;

  /**
   * Label position actions; all of them are enabled together whenever an unlocked AlgaWithPorts is
   * selected.
   */
  CeciliaAction _actionPositionLeft, _actionPositionRight, _actionPositionTop, _actionPositionBottom, _actionPositionCenter, _actionPositionNone;

  CeciliaAction _actionLinkConvertCode;

  /**
   * Align and distribute actions share a single enabled condition in refreshActions.
   */
  AbstractAction _actionAlignLeft, _actionAlignRight, _actionAlignHorizontal;
  AbstractAction _actionAlignTop, _actionAlignBottom, _actionAlignVertical;
  AbstractAction _actionAlignCenter;

  AbstractAction _actionDistribVerti, _actionDistribHoriz;

  AbstractAction _actionOrderFirst, _actionOrderLast;

  AbstractAction _actionMirrorHorizontal, _actionMirrorVertical, _actionMirrorRotate;
  /**
   * Lock is enabled when any unlocked item is selected and Unlock when any locked one is, so both
   * can be enabled at once for a mixed selection.
   */
  AbstractAction _actionLockLock, _actionLockUnlock, _actionCreateEqpFromSelection;
  CeciliaAction _actionGroupAssociate;
  CeciliaAction _actionGroupDissociate;

  /**
   * actions used in menu, toolbar, hot key dans popup menu
   */
  private void createActions()
  {
    // Creates a drawing form of the stored type. The position is _popupX/_popupY, which holds the
    // view coordinates recorded the last time the popup opened with the mouse over the view, and
    // 0,0 if that has never happened.
    class AddGraphicAction extends CeciliaAction
    {

      AlgaForm.Type _param;

      AddGraphicAction(ImageIcon icon, String label,
        AlgaForm.Type param)
      {
        super(icon, label);
        _param = param;

      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
        // The command receives the form type and the click position; realiseDo runs it.
        OCmdFormCreate cmd = new OCmdFormCreate(getAppl(), AltaContentEditPanel.this,
          _param, _popupX, _popupY);
        cmd.realiseDo();
      }

    }

    // Create graphic forms
    _actionGraphicAddLine = new AddGraphicAction(ResIcoOcas.getImageIcon("CMD_DRAW_LINE"), ResMsgOcas.getString("DRAW_LINE"), AlgaForm.Type.LINE);
    // The text and image forms reuse the generic form-creation command; only the Type value
    // differs.
    _actionGraphicAddText = new AddGraphicAction(ResIcoOcas.getImageIcon("CMD_DRAW_TEXT"), ResMsgOcas.getString("KEY_0822"/*TEXTE_L*/),
      AlgaForm.Type.TEXT);
    _actionGraphicAddImage = new AddGraphicAction(ResIcoOcas.getImageIcon("ICONE_PI"), ResMsgOcas.getString("KEY_0575"/*IMAGE_L*/), AlgaForm.Type.IMAGE);

    _actionGraphicAddCircle = new AddGraphicAction(ResIcoOcas.getImageIcon("CMD_DRAW_CERCLE"), ResMsgOcas.getString("DRAW_CIRCLE"),
      AlgaForm.Type.OVALE);
    _actionGraphicAddRect = new AddGraphicAction(ResIcoOcas.getImageIcon("CMD_DRAW_RECTANGLE"), ResMsgOcas.getString("DRAW_RECT"),
      AlgaForm.Type.RECTANGLE);
    _actionGraphicAddRoundRect = new AddGraphicAction(ResIcoOcas.getImageIcon("CMD_DRAW_RECTANGLE_ROUND"), ResMsgOcas.getString("DRAW_RECTROUND"),
      AlgaForm.Type.ROUND_RECTANGLE);
    _actionGraphicAddPolygone = new AddGraphicAction(ResIcoOcas.getImageIcon("CMD_DRAW_POLYGONE"), ResMsgOcas.getString("DRAW_POLYGON"),
      AlgaForm.Type.POLYGONE);

    // arrows
    _actionGraphicAddArrowI1 = new AddGraphicAction(ResIcoOcas.getImageIcon("CMD_DRAW_ARROW_1H"), ResMsgOcas.getString("DRAW_ARROW_RIGHT"),
      AlgaForm.Type.ARROW_SIMPLE);
    // Straight single and double arrows; the right-angle and triple variants below use their own
    // Type values.
    _actionGraphicAddArrowI2 = new AddGraphicAction(ResIcoOcas.getImageIcon("CMD_DRAW_ARROW_2H"), ResMsgOcas.getString("DRAW_ARROW_DOUBLE_H"),
      AlgaForm.Type.ARROW_DOUBLE);

    _actionGraphicAddArrowL1 = new AddGraphicAction(ResIcoOcas.getImageIcon("CMD_DRAW_ARROW_1L"), ResMsgOcas.getString("DRAW_ARROW_RIGHT_ANGLE"),
      AlgaForm.Type.ARROW_R_SIMPLE);
    _actionGraphicAddArrowL2 = new AddGraphicAction(ResIcoOcas.getImageIcon("CMD_DRAW_ARROW_2L"), ResMsgOcas.getString("DRAW_ARROW_DOUBLE_RIGHT_ANGLE"),
      AlgaForm.Type.ARROW_R_DOUBLE);

    _actionGraphicAddArrowT3 = new AddGraphicAction(ResIcoOcas.getImageIcon("CMD_DRAW_ARROW_3"), ResMsgOcas.getString("DRAW_ARROW_TRIPLE"),
      AlgaForm.Type.ARROW_TRIPLE);

    // Associate graphical items in a group
    _actionGroupAssociate = new CeciliaAction(ResIcoOcas.getImageIcon("CMD_GRF_GROUP"), ResMsgVoc.getString("VOC_ASSOCIATE"))
      {

        @Override
        public void actionPerformed(ActionEvent e)
        {
          // Grouping acts on the current selection of this panel; the action is enabled only when
          // at least one unlocked visio item is selected.
          OCmdGroupAssociate cmd = new OCmdGroupAssociate(AltaContentEditPanel.this);
          cmd.realiseDo();
        }

      };

    _actionGroupDissociate = new CeciliaAction(ResIcoOcas.getImageIcon("CMD_GRF_UNGROUP"), ResMsgVoc.getString("VOC_DISSOCIATE"))
      {

        @Override
        public void actionPerformed(ActionEvent e)
        {
          // Ungrouping is enabled only when at least one unlocked AlgaGroup is selected.
          OCmdGroupDissociate cmd = new OCmdGroupDissociate(AltaContentEditPanel.this);
          cmd.realiseDo();
        }

      };

    // styles of links
    class LinkStyleAction extends AContentEditAction
    {
      /**
       * Style passed to OCmdLinkStyle; its toString also serves as the debug label.
       */
      OCmdLinkStyle.Style _style;

      LinkStyleAction(OCmdLinkStyle.Style style)
      {
        super(style.toString());
        _style = style;
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
        OCmdLinkStyle cmd = new OCmdLinkStyle(getAppl(), AltaContentEditPanel.this,
          _style);
        cmd.realiseDo();
      }
    }

    // One action per style. The popup menu shows the window's OCAS_VIEW_LINK_* actions, which
    // forward to these once the panel is active.
    _actionLinkStyleD = new LinkStyleAction(OCmdLinkStyle.Style.D);
    _actionLinkStyleBL = new LinkStyleAction(OCmdLinkStyle.Style.BL);
    _actionLinkStyleTR = new LinkStyleAction(OCmdLinkStyle.Style.TR);
    _actionLinkStyleTL = new LinkStyleAction(OCmdLinkStyle.Style.TL);
    _actionLinkStyleBR = new LinkStyleAction(OCmdLinkStyle.Style.BR);
    _actionLinkStyleV = new LinkStyleAction(OCmdLinkStyle.Style.V);
    _actionLinkStyleH = new LinkStyleAction(OCmdLinkStyle.Style.H);

    // to get filled or pipe style
    _actionLinkBodyFill = new AContentEditAction("LinkBodyFill")
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          // false selects the filled body; the pipe action below passes true. refreshActions
          // enables fill only when some selected record link is already a pipe.
          OCmdLinkBody cmd = new OCmdLinkBody(getAppl(), AltaContentEditPanel.this,
            false);
          cmd.realiseDo();
        }
      };

    _actionLinkBodyPipe = new AContentEditAction("LinkBodyPipe")
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          OCmdLinkBody cmd = new OCmdLinkBody(getAppl(), AltaContentEditPanel.this,
            true);
          cmd.realiseDo();
        }
      };

    // set arrow on link
    _actionLinkArrowNone = new AContentEditAction("LinkArrowNone")
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          // false removes the arrow and true adds it; Add is enabled only when some selected link
          // has no arrow, and Delete only when some has one.
          OCmdLinkArrow cmd = new OCmdLinkArrow(getAppl(), AltaContentEditPanel.this,
            false);
          cmd.realiseDo();
        }
      };

    _actionLinkArrowWith = new AContentEditAction("LinkArrowWith")
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          OCmdLinkArrow cmd = new OCmdLinkArrow(getAppl(), AltaContentEditPanel.this,
            true);
          cmd.realiseDo();
        }
      };

    // set style for link breaks
    _actionLinkBreakNone = new CeciliaAction(ResIcoOcas.getImageIcon("CMD_LINK_BREAK_NONE"),
      ResMsgVoc.getString("VOC_AUCUN"))
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          // Remove all point styles (to none)
          OCmdPathBreakStyle cmd = new OCmdPathBreakStyle(AltaContentEditPanel.this, Pt.Style.NONE);
          // Every break style action passes the panel and a Pt.Style; the command applies that
          // style to the selected break points.
          cmd.realiseDo();
        }
      };

    _actionLinkBreakCircle = new CeciliaAction(ResIcoOcas.getImageIcon("CMD_LINK_BREAK_POINT"),
      ResMsgOcas.getString("DRAW_CIRCLE"))
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          // Enabled only when at least one selected break point is not already a circle.
          OCmdPathBreakStyle cmd = new OCmdPathBreakStyle(AltaContentEditPanel.this, Pt.Style.CIRCLE);
          cmd.realiseDo();
        }
      };

    _actionLinkBreakRect = new CeciliaAction(ResIcoOcas.getImageIcon("CMD_LINK_BREAK_RECT"),
      ResMsgOcas.getString("DRAW_RECT"))
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          // Enabled only when at least one selected break point is not already a rectangle.
          OCmdPathBreakStyle cmd = new OCmdPathBreakStyle(AltaContentEditPanel.this, Pt.Style.RECT);
          cmd.realiseDo();
        }
      };

    // convert link line to PI assert
    _actionLinkConvertCode = new CeciliaAction(ResIcoOcas.getImageIcon("LIENS_PI"),
      ResMsgOcas.getString("MENU_TRANSFORM_LINK_TO_ASSERT"))
      {

        @Override
        public void actionPerformed(ActionEvent e)
        {
          // Enabled whenever at least one unlocked link is selected.
          OCmdLinkConvert cmd = new OCmdLinkConvert(AltaContentEditPanel.this);
          cmd.realiseDo();
        }
      };

    // Position of text-name relative to graphics
    class PositionTextAction extends CeciliaAction
    {
      /**
       * Where the node's name text is drawn relative to its graphic.
       */
      NamePosition _param;

      PositionTextAction(ImageIcon icon, String label, NamePosition param)
      {
        super(icon, label);
        _param = param;
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
        // The command gets the panel, so it acts on the current selection with the stored
        // position.
        OCmdNodeText cmd = new OCmdNodeText(getAppl(), AltaContentEditPanel.this, _param);
        cmd.realiseDo();
      }

    }

    // Left and right use vocabulary labels, while the labels for top and bottom come from the menu
    // resources.
    _actionPositionLeft = new PositionTextAction(ResIcoOcas.getImageIcon("CMD_GRF_TEXT_L"), ResMsgVoc.getString("VOC_LEFT"),
      NamePosition.LEFT);
    _actionPositionRight = new PositionTextAction(ResIcoOcas.getImageIcon("CMD_GRF_TEXT_R"), ResMsgVoc.getString("VOC_RIGHT"),
      NamePosition.RIGHT);
    _actionPositionTop = new PositionTextAction(ResIcoOcas.getImageIcon("CMD_GRF_TEXT_T"), ResMsgOcas.getString("MENU_BRING_FOREWARD"),
      NamePosition.TOP);
    _actionPositionBottom = new PositionTextAction(ResIcoOcas.getImageIcon("CMD_GRF_TEXT_B"), ResMsgOcas.getString("MENU_SEND_BACKWARD"),
      NamePosition.BOTTOM);
    _actionPositionCenter = new PositionTextAction(ResIcoOcas.getImageIcon("CMD_GRF_TEXT_C"), ResMsgVoc.getString("VOC_CENTER"),
      NamePosition.CENTER);

    // This action is created and enabled here even when the system property below keeps it out of
    // the popup menu.
    _actionPositionNone = new PositionTextAction(ResIcoOcas.getImageIcon("CMD_GRF_TEXT_N"), ResMsgOcas.getString("TEXT_POSITION_NONE"),
      NamePosition.NONE);

    // Renaming happens only when the selected graph is an unlocked AlgaNode; any other selection
    // makes the action do nothing. F2 is bound as its key, and refreshActions also enables it only
    // for exactly one unlocked node.
    _actionRename = new CeciliaAction(ResIcoCore.getImageIcon("RENOMER_PI"), ResMsgVoc.getString("VOC_RENAME"))
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          // getSelectedGraph gives a single graph; a null result falls through silently.
          AlgaGraph grf = getContent().getSelectedGraph();
          if (grf != null && !grf.isLocked())
          {
            if (grf instanceof AlgaNode)
            {
              AlgaNode node = (AlgaNode) grf;
              OCmdRename cmd = new OCmdRename(getAppl(), AltaContentEditPanel.this,
                node);
              cmd.realiseDo();
            }
          }
        }
      }.setKey(KeyStroke.getKeyStroke("F2"));

    _actionReplace = new CeciliaAction(ResIcoOcas.getImageIcon("REMPLACER_PI"), ResMsgOcas.getString("MENU_REPLACE"))
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          // Enabled when one or more unlocked nodes are selected.
          OCmdReplace cmd = new OCmdReplace(getAppl(), AltaContentEditPanel.this);
          cmd.realiseDo();
        }
      };

    _actionDelete = new AContentEditAction("Delete")
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          // Ports are not counted as deletable, so a selection made only of ports leaves Delete
          // disabled.
          OCmdDelete cmd = new OCmdDelete(getAppl(), AltaContentEditPanel.this);
          cmd.realiseDo();
        }
      };

    _actionPaste = new AContentEditAction("Paste")
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          // Paste is enabled only while the local clipboard holds data in the Alta DB flavor; see
          // refreshActionPaste.
          OCmdPaste cmd = new OCmdPaste(getAppl(), AltaContentEditPanel.this);
          cmd.realiseDo();
        }
      };

    // Alignments of selected items
    class AlignAction extends AContentEditAction
    {
      /**
       * The align command reuses the Move enum from OCmdGraphMove as its direction.
       */
      OCmdGraphMove.Move _param;

      AlignAction(OCmdGraphMove.Move param)
      {
        // The debug label becomes "Align" plus the enum name, for example "AlignLEFT".
        super("Align" + param);
        _param = param;
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
        OCmdGraphAlign cmd = new OCmdGraphAlign(getAppl(), AltaContentEditPanel.this, _param);
        cmd.realiseDo();
      }
    }

    _actionAlignLeft = new AlignAction(OCmdGraphMove.Move.LEFT);
    _actionAlignRight = new AlignAction(OCmdGraphMove.Move.RIGHT);
    _actionAlignHorizontal = new AlignAction(OCmdGraphMove.Move.HORIZONTAL);
    _actionAlignTop = new AlignAction(OCmdGraphMove.Move.TOP);
    _actionAlignBottom = new AlignAction(OCmdGraphMove.Move.BOTTOM);
    _actionAlignVertical = new AlignAction(OCmdGraphMove.Move.VERTICAL);
    _actionAlignCenter = new AlignAction(OCmdGraphMove.Move.CENTER);

    // Distribution of selected items
    class DistribAction extends AContentEditAction
    {
      OCmdGraphMove.Move _param;

      /**
       * Only HORIZONTAL and VERTICAL are used for distribution.
       */
      public DistribAction(OCmdGraphMove.Move param)
      {
        super("Distribute" + param);
        _param = param;
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
        OCmdGraphDistribute cmd = new OCmdGraphDistribute(getAppl(), AltaContentEditPanel.this, _param);
        cmd.realiseDo();
      }
    }

    _actionDistribHoriz = new DistribAction(OCmdGraphMove.Move.HORIZONTAL);
    _actionDistribVerti = new DistribAction(OCmdGraphMove.Move.VERTICAL);

    // Mirror and rotation of selected items
    class TransformAction extends AContentEditAction
    {
      /**
       * Mirror or rotation type; these actions are enabled only when an unlocked AlgaDraw is
       * selected.
       */
      AlgaTransform.Type _param;

      TransformAction(AlgaTransform.Type param)
      {
        super("Transform" + param);
        _param = param;
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
        OCmdTransform cmd = new OCmdTransform(getAppl(), AltaContentEditPanel.this, _param);
        cmd.realiseDo();
      }
    }

    _actionMirrorHorizontal = new TransformAction(AlgaTransform.Type.MIRRORH);
    _actionMirrorVertical = new TransformAction(AlgaTransform.Type.MIRRORV);
    _actionMirrorRotate = new TransformAction(AlgaTransform.Type.ROTATE);

    // FIRST and LAST are the only order types wired here; their enum names serve as labels.
    _actionOrderFirst = new AContentEditAction(OCmdOrder.Type.FIRST.toString())
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          OCmdOrder cmd = new OCmdOrder(getAppl(), AltaContentEditPanel.this, OCmdOrder.Type.FIRST);
          cmd.realiseDo();
        }
      };

    _actionOrderLast = new AContentEditAction(OCmdOrder.Type.LAST.toString())
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          OCmdOrder cmd = new OCmdOrder(getAppl(), AltaContentEditPanel.this, OCmdOrder.Type.LAST);
          cmd.realiseDo();
        }
      };

    _actionLockLock = new AContentEditAction("Lock")
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          // true locks the selection and false, in the next action, unlocks it.
          OCmdLock cmd = new OCmdLock(getAppl(), AltaContentEditPanel.this, true);
          cmd.realiseDo();
        }
      };

    _actionLockUnlock = new AContentEditAction("Unlock")
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          OCmdLock cmd = new OCmdLock(getAppl(), AltaContentEditPanel.this, false);
          cmd.realiseDo();
        }
      };

    _actionCreateEqpFromSelection = new AContentEditAction("CreateEqp")
      {

        @Override
        public void actionPerformed(ActionEvent e)
        {
          // Enabled only when more than one node is selected and none of the selected items is
          // locked.
          OCmdCreateEqpFromSelec cmd = new OCmdCreateEqpFromSelec(getAppl(), AltaContentEditPanel.this);
          cmd.realiseDo();
        }
      };

    // Undo the last command in a thread
    class UndoThread extends CThread
    {
      /**
       * Runs the undo on a CThread bound to this panel. When nothing can be undone it does
       * nothing.
       */
      UndoThread(AltaContentEditPanel panel)
      {
        super(panel);
      }

      @Override
      protected void firstDo()
      {
        UndoManager undoMng = getAltaComponent().getUndoManager();
        if (undoMng.undoable())
        {
          // After the undo, the selection is cleared before the redraw, so both the view and
          // refreshActions restart from an empty selection; the component is then marked modified
          // and Undo/Redo are re-synced from the history.
          undoMng.undo();

          clearSelect();
          refreshContent();

          AltaContentEditPanel.this.setModified(true);
          clear();

          // The project tree refresh runs as a separate CThread after the undo has been applied.
          CThread thread = new CThread(AltaContentEditPanel.this)
            {

              @Override
              protected void firstDo()
              {
                refreshProject();
              }
            };
          thread.realiseDo();
        }
      }
    }

    _actionUndo = new AContentEditAction("Undo")
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          // Each click starts a new UndoThread; the history itself is kept by the component's
          // UndoManager.
          CThread thread = new UndoThread(AltaContentEditPanel.this);
          thread.realiseDo();
        }
      };

    // Redo the last undone command in a thread
    class RedoThread extends CThread
    {
      RedoThread(AltaContentEditPanel panel)
      {
        super(panel);
      }

      @Override
      protected void firstDo()
      {
        // Mirrors UndoThread: it redoes only when redoable and then makes the same clear, refresh,
        // modify and re-sync calls in the same order.
        UndoManager undoMng = getAltaComponent().getUndoManager();
        if (undoMng.redoable())
        {
          undoMng.redo();

          clearSelect();
          refreshContent();

          AltaContentEditPanel.this.setModified(true);
          clear();

          CThread thread = new CThread(AltaContentEditPanel.this)
            {

              @Override
              protected void firstDo()
              {
                refreshProject();
              }
            };
          thread.realiseDo();
        }
      }
    }

    _actionRedo = new AContentEditAction("Redo")
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          // Each click starts a new RedoThread on the panel.
          CThread thread = new RedoThread(AltaContentEditPanel.this);
          thread.realiseDo();
        }
      };

  }

  /**
   * To store x,y click point for paste
   */
  int _popupX, _popupY;

  /**
   * Popup menu depends on selection
   */
  JPopupMenu _popupMenu;
  /**
   * Sub-menus are created in every case but added to the popup only in the editable branch;
   * refreshActions enables or disables them from the selection counts.
   */
  JMenu _subMenuGraphic, _subMenuLink, _subMenuLinkStyle, _subMenuLinkBody, _subMenuLinkArrow, _subMenuLinkBreak,
    _subMenuText, _subMenuAlign, _subMenuDistrib, _subMenuOrder, _subMenuSheet;

  /**
   * Create popup menu
   */
  private void createPopupMenu()
  {

    // Popup menu depends on selection
    _popupMenu = new JPopupMenu();

    // sub-menu
    _subMenuGraphic = new JMenu(ResMsgVoc.getString("VOC_GRAPHICS"));

    // Link sub-menu holding style, body, arrow and break sub-menus plus the convert item.
    _subMenuLink = new JMenu(ResMsgVoc.getString("VOC_LINK"));
    _subMenuLinkStyle = new JMenu(ResMsgVoc.getString("VOC_STYLE"));
    _subMenuLinkBody = new JMenu(ResMsgVoc.getString("VOC_BODY"));
    _subMenuLinkArrow = new JMenu(ResMsgVoc.getString("VOC_ARROWS"));
    _subMenuLinkBreak = new JMenu(ResMsgVoc.getString("VOC_BREAK"));

    _subMenuText = new JMenu(ResMsgOcas.getString("MENU_TEXT"));
    _subMenuAlign = new JMenu(ResMsgOcas.getString("MENU_ALIGN"));
    _subMenuDistrib = new JMenu(ResMsgOcas.getString("MENU_DISTR"));
    _subMenuOrder = new JMenu(ResMsgVoc.getString("VOC_ORDER"));
    _subMenuSheet = new JMenu(ResMsgVoc.getString("VOC_LAYER"));

    // A read-only popup holds only edit and copy; none of the editing sub-menus are added.
    if (isReadOnly())
    {
      // _actionEdit is not created here, so it must already exist when this method runs from
      // make().
      _popupMenu.add(_actionEdit.createMenuItem());
      _popupMenu.add(getAppl().getTopWindow().getAction("COPY").createMenuItem());
    }
    else
    {
      _popupMenu.add(getAppl().getTopWindow().getAction("UNDO").createMenuItem());
      _popupMenu.add(getAppl().getTopWindow().getAction("REDO").createMenuItem());
      _popupMenu.addSeparator();

      _popupMenu.add(_actionEdit.createMenuItem());
      _popupMenu.add(_actionRename.createMenuItem());

      _popupMenu.add(_actionReplace.createMenuItem());
      // Delete and Paste are also the window's shared actions, forwarding to _actionDelete and
      // _actionPaste while the panel is active.
      _popupMenu.add(getAppl().getTopWindow().getAction("DELETE").createMenuItem());

      _popupMenu.add(getAppl().getTopWindow().getAction("COPY").createMenuItem());
      _popupMenu.add(getAppl().getTopWindow().getAction("PASTE").createMenuItem());
      _popupMenu.addSeparator();

      _popupMenu.add(_subMenuGraphic);

      // Graphic items use the panel's own actions directly, so they act on this panel even without
      // a delegate.
      _subMenuGraphic.add(_actionGraphicAddLine.createMenuItem());
      _subMenuGraphic.add(_actionGraphicAddText.createMenuItem());
      _subMenuGraphic.add(_actionGraphicAddImage.createMenuItem());
      _subMenuGraphic.addSeparator();

      _subMenuGraphic.add(_actionGraphicAddCircle.createMenuItem());
      _subMenuGraphic.add(_actionGraphicAddRect.createMenuItem());
      _subMenuGraphic.add(_actionGraphicAddRoundRect.createMenuItem());
      _subMenuGraphic.add(_actionGraphicAddPolygone.createMenuItem());
      _subMenuGraphic.addSeparator();

      _subMenuGraphic.add(_actionGraphicAddArrowI1.createMenuItem());
      _subMenuGraphic.add(_actionGraphicAddArrowI2.createMenuItem());
      _subMenuGraphic.add(_actionGraphicAddArrowL1.createMenuItem());
      _subMenuGraphic.add(_actionGraphicAddArrowL2.createMenuItem());
      _subMenuGraphic.add(_actionGraphicAddArrowT3.createMenuItem());
      _subMenuGraphic.addSeparator();

      _subMenuGraphic.add(_actionGroupAssociate.createMenuItem());
      _subMenuGraphic.add(_actionGroupDissociate.createMenuItem());

      // Create links and links subs-menu
      _popupMenu.add(_subMenuLink);

      _subMenuLink.add(_subMenuLinkStyle);
      // Link style items are window actions; their enabled state is set through getDelegateAction
      // in refreshActions.
      _subMenuLinkStyle.add(getAppl().getTopWindow().getAction("OCAS_VIEW_LINK_DIRECT").createMenuItem());
      _subMenuLinkStyle.add(getAppl().getTopWindow().getAction("OCAS_VIEW_LINK_TOP_LEFT").createMenuItem());
      _subMenuLinkStyle.add(getAppl().getTopWindow().getAction("OCAS_VIEW_LINK_TOP_RIGHT").createMenuItem());
      _subMenuLinkStyle.add(getAppl().getTopWindow().getAction("OCAS_VIEW_LINK_BOTTOM_LEFT").createMenuItem());
      _subMenuLinkStyle.add(getAppl().getTopWindow().getAction("OCAS_VIEW_LINK_BOTTOM_RIGHT").createMenuItem());
      _subMenuLinkStyle.add(getAppl().getTopWindow().getAction("OCAS_VIEW_LINK_VERTICAL").createMenuItem());
      _subMenuLinkStyle.add(getAppl().getTopWindow().getAction("OCAS_VIEW_LINK_HORIZONTAL").createMenuItem());

      _subMenuLink.add(_subMenuLinkBody);
      _subMenuLinkBody.add(getAppl().getTopWindow().getAction("OCAS_VIEW_LINK_BODY_FILL").createMenuItem());
      _subMenuLinkBody.add(getAppl().getTopWindow().getAction("OCAS_VIEW_LINK_BODY_PIPE").createMenuItem());

      _subMenuLink.add(_subMenuLinkArrow);
      _subMenuLinkArrow.add(getAppl().getTopWindow().getAction("OCAS_VIEW_LINK_ARROW_DEL").createMenuItem());
      _subMenuLinkArrow.add(getAppl().getTopWindow().getAction("OCAS_VIEW_LINK_ARROW_ADD").createMenuItem());

      _subMenuLink.add(_subMenuLinkBreak);
      // Break style items are the panel's own actions and are enabled directly in refreshActions.
      _subMenuLinkBreak.add(_actionLinkBreakNone.createMenuItem());
      _subMenuLinkBreak.add(_actionLinkBreakCircle.createMenuItem());
      _subMenuLinkBreak.add(_actionLinkBreakRect.createMenuItem());

      _subMenuLink.add(_actionLinkConvertCode.createMenuItem());

      // Create text title sub-menu
      _popupMenu.add(_subMenuText);

      _subMenuText.add(_actionPositionTop.createMenuItem());
      _subMenuText.add(_actionPositionBottom.createMenuItem());
      _subMenuText.add(_actionPositionLeft.createMenuItem());
      _subMenuText.add(_actionPositionRight.createMenuItem());
      _subMenuText.add(_actionPositionCenter.createMenuItem());
      // Boolean.getBoolean is true only if the system property exists and equals "true", ignoring
      // case; in that case the "none" position is left out of the menu.
      if (!Boolean.getBoolean("cecilia.BackwardCompatibility.62x"))
        _subMenuText.add(_actionPositionNone.createMenuItem());

      // Alignments
      _popupMenu.add(_subMenuAlign);

      // Order is left, vertical, right, then center, then top, horizontal, bottom, separated into
      // groups.
      _subMenuAlign.add(getAppl().getTopWindow().getAction("OCAS_VIEW_ALIGN_LEFT").createMenuItem());
      _subMenuAlign.add(getAppl().getTopWindow().getAction("OCAS_VIEW_ALIGN_VERTICAL").createMenuItem());
      _subMenuAlign.add(getAppl().getTopWindow().getAction("OCAS_VIEW_ALIGN_RIGHT").createMenuItem());
      _subMenuAlign.addSeparator();
      _subMenuAlign.add(getAppl().getTopWindow().getAction("OCAS_VIEW_ALIGN_CENTER").createMenuItem());
      _subMenuAlign.addSeparator();
      _subMenuAlign.add(getAppl().getTopWindow().getAction("OCAS_VIEW_ALIGN_TOP").createMenuItem());
      _subMenuAlign.add(getAppl().getTopWindow().getAction("OCAS_VIEW_ALIGN_HORIZONTAL").createMenuItem());
      _subMenuAlign.add(getAppl().getTopWindow().getAction("OCAS_VIEW_ALIGN_BOTTOM").createMenuItem());

      // Distributes
      _popupMenu.add(_subMenuDistrib);

      _subMenuDistrib.add(getAppl().getTopWindow().getAction("OCAS_VIEW_DISTRIB_HORIZONTALLY").createMenuItem());

      _subMenuDistrib.add(getAppl().getTopWindow().getAction("OCAS_VIEW_DISTRIB_VERTICALLY").createMenuItem());

      // Create order menu
      _popupMenu.add(_subMenuOrder);

      _subMenuOrder.add(getAppl().getTopWindow().getAction("OCAS_VIEW_ORDER_FIRST").createMenuItem());

      _subMenuOrder.add(getAppl().getTopWindow().getAction("OCAS_VIEW_ORDER_LAST").createMenuItem());

      // creates move to Sheet popup menu
      _subMenuSheet.setIcon(ResIcoOcas.getImageIcon("SHEET_IMG"));
      // The sheet sub-menu starts empty; updateSheetsMenu fills it each time the popup is about to
      // show.
      _popupMenu.add(_subMenuSheet);

      _popupMenu.addSeparator();

      // mirror popup menu
      _popupMenu.add(getAppl().getTopWindow().getAction("OCAS_VIEW_MIRROR_HORIZONTAL").createMenuItem());
      _popupMenu.add(getAppl().getTopWindow().getAction("OCAS_VIEW_MIRROR_VERTICAL").createMenuItem());
      _popupMenu.add(getAppl().getTopWindow().getAction("OCAS_VIEW_MIRROR_ROTATE").createMenuItem());

      _popupMenu.addSeparator();

      _popupMenu.add(getAppl().getTopWindow().getAction("OCAS_VIEW_CREATE_EQUIP_FROM_SELECTION").createMenuItem());
      _popupMenu.addSeparator();

      _popupMenu.add(getAppl().getTopWindow().getAction("OCAS_VIEW_LOCK_LOCK").createMenuItem());
      _popupMenu.add(getAppl().getTopWindow().getAction("OCAS_VIEW_LOCK_UNLOCK").createMenuItem());
    }

    // Before each display the sheet list is brought up to date and the click position is saved for
    // the actions that create forms.
    _popupMenu.addPopupMenuListener(new PopupMenuListener()
    {

      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e)
      {
        // update list of sheets for move to sheet action
        updateSheetsMenu();

        // update x,y position for paste action
        Point pt = _contentView.getMousePosition();
        // getMousePosition gives null when the pointer is not over the view; the previous
        // coordinates are then kept.
        if (pt != null)
        {
          _popupX = pt.x;
          _popupY = pt.y;
        }
      }

      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
      {
      }

      @Override
      public void popupMenuCanceled(PopupMenuEvent e)
      {
      }

    });

  }

  /**
   * Menu items: move the selection into a sheet
   */
  ArrayList<JMenuItem> _menuItemsMoveInSheet = new ArrayList<>();

  /**
   * Moves the selection into a sheet
   *
   */
  class MoveIntoSheetAction extends CeciliaAction
  {
    /**
     * Position of the target sheet in getContent().getSheets(); a menu item is reused for the same
     * position, with its label updated on rename.
     */
    int _idx;

    /**
     * @param labelKey : name of the sheet
     * @param idx index of the sheet
     */
    MoveIntoSheetAction(String labelKey, int idx)
    {
      // The label is the sheet name as shown in the menu.
      super(labelKey);
      _idx = idx;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      // The command receives the panel and the index, so it moves the panel's current selection.
      final OCmdMoveIntoSheet cmd = new OCmdMoveIntoSheet(AltaContentEditPanel.this, _idx);
      cmd.realiseDo();
    }
  }

  /**
   * Updates the move-into-sheet menu with the current sheets
   */
  private void updateSheetsMenu()
  {

    // The sheet sub-menu is not in the read-only popup, so nothing needs updating.
    if (isReadOnly())
      return;

    // Update Sheet popup menu ( in case of add/rename/delete sheets)
    boolean change = false;
    // Menu items are cached by index and grow but never shrink. For example, with sheets A and B
    // and an empty cache, two items are created and the sub-menu is rebuilt; renaming B to C only
    // changes the text of item 1, which again triggers a rebuild.
    List<AlgaSheet> sheets = getContent().getSheets();
    for (int i = 0; i < sheets.size(); i++)
    {
      AlgaSheet sheet = sheets.get(i);
      // No cached item exists yet at index i, so one is created for this sheet.
      if (_menuItemsMoveInSheet.size() < i + 1)
      {
        JMenuItem item = new MoveIntoSheetAction(sheet.getName(), i).createMenuItem();
        _menuItemsMoveInSheet.add(item);
        change = true;
      }
      else
      {
        JMenuItem item = _menuItemsMoveInSheet.get(i);
        // Verify that the display is up to date
        if (!item.getText().equals(sheet.getName()))
        {
          item.setText(sheet.getName());
          change = true;
        }
      }
    }
    if (!change)
    {
      // Covers the case where sheets were removed: with 3 cached items but 2 sheets, no text
      // changes, yet 2 differs from the 3 menu entries, so the sub-menu is rebuilt.
      change = sheets.size() != _subMenuSheet.getMenuComponentCount();
    }
    if (change)
    {
      // if the menu is not correctly displayed
      _subMenuSheet.removeAll();
      // rebuild actions
      for (int i = 0; i < sheets.size(); i++)
      {
        // Only the first sheets.size() cached items are shown; extra cached items stay in the list
        // for reuse if sheets are added again.
        _subMenuSheet.add(_menuItemsMoveInSheet.get(i));
      }
    }
  }

  /**
   * Current number of items unlocked
   */
  int _nbrUnlocked = 0;

  /**
   * Count of selected unlocked items computed by the last refreshActions; it is 0 until that has
   * run.
   */
  public int getNbrUnlocked()
  {
    return _nbrUnlocked;
  }

  /**
   * Current number of nodes unlocked
   */
  int _nbrNodeUnlocked = 0;

  /**
   * Count of selected unlocked AlgaNode items from the last refreshActions.
   */
  public int getNbrNodeUnlocked()
  {
    return _nbrNodeUnlocked;
  }

  @Override
  protected void refreshActions()
  {
    // Base actions are refreshed first; the counts below then drive this panel's actions.
    super.refreshActions();

    // Every counter is reset on each refresh, including the two fields that the getters expose.
    int nbrDrawUnlocked = 0; // and selected
    int nbrTextUnlocked = 0; // and selected
    int nbrAlignUnlocked = 0; // and selected
    int nbrAlignLocked = 0; // and selected
    int nbrDeleteUnlocked = 0; // and selected
    int nbrLocked = 0; // selected
    _nbrUnlocked = 0; // selected
    _nbrNodeUnlocked = 0; // selected and unlocked node (no port, draw)

    int nbrLinkUnlocked = 0; // selected
    int nbrLinkDirect = 0; // selected
    int nbrLinkRight = 0; // selected
    int nbrLinkAntiSlash = 0; // selected
    int nbrLinkSlash = 0; // selected
    int nbrLinkRecord = 0; // selected and Record
    int nbrLinkRecordPipe = 0; // selected and Record with pipe style
    int nbrLinkArrow = 0; // selected with arrow
    int nbrBreak = 0, nbrBreakCircle = 0, nbrBreakRect = 0;
    int nbrVisioUnlocked = 0;
    int nbrGroupUnlocked = 0;
    int nbrSelected = 0;

    // Mark selection
    final List<AlgaSheet> sheets = getContent().getSheets();
    // Sheets are walked from last to first; graphs on hidden sheets are ignored even if they are
    // selected.
    for (int i = sheets.size() - 1; i >= 0; i--)
    {
      final AlgaSheet sheet = sheets.get(i);

      // get visible sheet
      if (sheet.isVisible())
      {
        for (AlgaGraph graph : sheet.getGraphs())
        {
          // Not selected
          if (!graph.isSelected())
            continue;

          // Counted before the lock check, so nbrSelected includes locked nodes; creating
          // equipment needs more than one such node.
          if (graph instanceof AlgaNode)
          {
            nbrSelected++;
          }

          // Locked items
          if (graph.isLocked())
          {
            // A locked item counts toward Unlock and, unless it is an AlgaPoints, toward the
            // alignment total; it is then skipped for every other count.
            nbrLocked++;
            if (!(graph instanceof AlgaPoints))
              nbrAlignLocked++;
            continue;
          }

          // From now, we are manipulating only unlocked items
          _nbrUnlocked++;

          if (graph.isVisio())
          {
            nbrVisioUnlocked++;
          }

          if (graph instanceof AlgaGroup)
          {
            nbrGroupUnlocked++;
          }

          // Alignments for group too and not only nodes
          if (!(graph instanceof AlgaPoints))
          {
            // Every non-AlgaPoints item can be aligned, groups included; AlgaPoints items instead
            // add their selected break points to the break counts.
            nbrAlignUnlocked++;
          }
          else
          {
            Iterator<Pt> iterPt = ((AlgaPoints) graph).iteratePoint();
            while (iterPt.hasNext())
            {
              Pt pt = iterPt.next();
              if (pt.isSelected())
              {
                nbrBreak++;
                // Points of any other style count only in nbrBreak, which lets both the circle and
                // rectangle actions turn on.
                switch (pt.getStyle())
                {
                  case CIRCLE:
                    nbrBreakCircle++;
                    break;
                  case RECT:
                    nbrBreakRect++;
                    break;
                  default:
                    break;
                }
              }
            }
          }

          // Ports are excluded from the delete count.
          if (!(graph instanceof AlgaPort))
          {
            nbrDeleteUnlocked++;
          }

          // Form with text
          if (graph instanceof AlgaWithPorts)
          {
            nbrTextUnlocked++;
          }

          if (graph instanceof AlgaDraw)
          {
            nbrDrawUnlocked++;
          }

          // Node
          if (graph instanceof AlgaNode)
          {
            _nbrNodeUnlocked++;
          }

          // Link
          if (graph instanceof AlgaLink)
          {
            nbrLinkUnlocked++;
            AlgaLink link = (AlgaLink) graph;
            // A link with exactly two points has no intermediate break and counts as direct.
            if (link.getNbrPoints() == 2)
              nbrLinkDirect++; // no points

            // Counts the slope of the arc
            Pt first = link.getFirstPt();
            Pt last = link.getLastPt();
            // Equal x or equal y means the end points line up, which counts as a right-angle link.
            if (first.getX() == last.getX())
              nbrLinkRight++; // vertical
            else if (first.getY() == last.getY())
              nbrLinkRight++; // horizontal
            else
            {
              // slope anti-slash if x and y both decrease or both increase from start to end
              boolean antislash = (first.getX() > last.getX()) == (first.getY() > last.getY());
              // With first (0,0) and last (10,10), both comparisons are false and thus equal,
              // giving anti-slash; with first (0,10) and last (10,0) they differ, giving slash.
              if (antislash)
                nbrLinkAntiSlash++;
              else
                nbrLinkSlash++;
            }

            // Counts the style
            if (link.isDrawArrow())
              nbrLinkArrow++;

            // Only links whose logical object is a record have a body style; the pipe count is a
            // subset of the record count.
            if (link.getLogical().isRecord())
            {
              nbrLinkRecord++;
              if (link.isPipeStyle())
                nbrLinkRecordPipe++;
            }
          }

        }
      }
    }

    // Adjust the actions
    _gui.getDelegateAction("DELETE").setEnabled(_actionDelete, nbrDeleteUnlocked > 0);

    // Rename needs exactly one unlocked node, matching the single graph that the rename action
    // reads.
    _actionRename.setEnabled(_nbrNodeUnlocked == 1);
    _actionReplace.setEnabled(_nbrNodeUnlocked >= 1);

    // edit if one node and no visio item, or only visio items are selected
    _actionEdit.setEnabled((_nbrNodeUnlocked == 1 && nbrVisioUnlocked == 0) ||
      (_nbrNodeUnlocked == 0 && nbrVisioUnlocked >= 1));

    // Adjust actions
    boolean enabled = nbrLinkUnlocked > 0;
    // The link sub-menu and the convert action need at least one unlocked link in the selection.
    _subMenuLink.setEnabled(enabled);

    // Convert to code
    _actionLinkConvertCode.setEnabled(enabled);

    // interect arrow
    _subMenuLinkArrow.setEnabled(enabled);
    // Add is enabled when some link lacks an arrow; with 3 links of which 3 have arrows, only
    // Delete stays on.
    _gui.getDelegateAction("OCAS_VIEW_LINK_ARROW_ADD").setEnabled(_actionLinkArrowWith, enabled && nbrLinkUnlocked != nbrLinkArrow);
    _gui.getDelegateAction("OCAS_VIEW_LINK_ARROW_DEL").setEnabled(_actionLinkArrowNone, enabled && nbrLinkArrow > 0);

    _subMenuLinkStyle.setEnabled(enabled);

    // direct link
    _gui.getDelegateAction("OCAS_VIEW_LINK_DIRECT").setEnabled(_actionLinkStyleD, enabled && nbrLinkUnlocked != nbrLinkDirect);

    // Right angle link
    enabled = nbrLinkUnlocked > 0 && nbrLinkUnlocked != nbrLinkRight;
    // Right-angle styles are offered unless every selected link already lines up; with 3 links of
    // which 1 is vertical, they are enabled.
    _gui.getDelegateAction("OCAS_VIEW_LINK_HORIZONTAL").setEnabled(_actionLinkStyleH, enabled);
    _gui.getDelegateAction("OCAS_VIEW_LINK_VERTICAL").setEnabled(_actionLinkStyleV, enabled);

    // Corner styles depend on the slope of the links
    _gui.getDelegateAction("OCAS_VIEW_LINK_TOP_LEFT").setEnabled(_actionLinkStyleTL, enabled && nbrLinkSlash > 0);
    // Top-right and bottom-left apply to anti-slash links, while top-left and bottom-right apply
    // to slash links.
    _gui.getDelegateAction("OCAS_VIEW_LINK_TOP_RIGHT").setEnabled(_actionLinkStyleTR, enabled && nbrLinkAntiSlash > 0);

    _gui.getDelegateAction("OCAS_VIEW_LINK_BOTTOM_LEFT").setEnabled(_actionLinkStyleBL, enabled && nbrLinkAntiSlash > 0);
    _gui.getDelegateAction("OCAS_VIEW_LINK_BOTTOM_RIGHT").setEnabled(_actionLinkStyleBR, enabled && nbrLinkSlash > 0);

    // Body fill/pipe style
    enabled = nbrLinkUnlocked > 0 && nbrLinkRecord > 0;
    // Body styles need at least one record link. Fill is enabled when some record link is a pipe,
    // and Pipe when some is not.
    _subMenuLinkBody.setEnabled(enabled);
    _gui.getDelegateAction("OCAS_VIEW_LINK_BODY_FILL").setEnabled(_actionLinkBodyFill, enabled && nbrLinkRecordPipe > 0);
    _gui.getDelegateAction("OCAS_VIEW_LINK_BODY_PIPE").setEnabled(_actionLinkBodyPipe, enabled
      && nbrLinkRecordPipe != nbrLinkRecord);

    // Changes the style of points (circle or rectangle)
    enabled = nbrLinkUnlocked > 0 && nbrBreak > 0;
    // With 3 selected points of which 1 is a circle: None is on (1 > 0), Circle is on (3 - 1 = 2 >
    // 0) and Rect is on (3 - 0 = 3 > 0).
    _subMenuLinkBreak.setEnabled(enabled);
    _actionLinkBreakNone.setEnabled(enabled && (nbrBreakCircle + nbrBreakRect) > 0);
    _actionLinkBreakCircle.setEnabled(enabled && (nbrBreak - nbrBreakCircle) > 0);
    _actionLinkBreakRect.setEnabled(enabled && (nbrBreak - nbrBreakRect) > 0);

    // Align actions
    boolean enabled1 = nbrAlignUnlocked > 0 && nbrAlignUnlocked + nbrAlignLocked > 1;

    // Alignment needs one unlocked alignable item and at least two alignable items in all; one
    // unlocked node with one locked node gives 1 > 0 and 2 > 1, so it is enabled.
    _subMenuAlign.setEnabled(enabled1);
    _gui.getDelegateAction("OCAS_VIEW_ALIGN_LEFT").setEnabled(_actionAlignLeft, enabled1);

    _gui.getDelegateAction("OCAS_VIEW_ALIGN_RIGHT").setEnabled(_actionAlignRight, enabled1);

    _gui.getDelegateAction("OCAS_VIEW_ALIGN_HORIZONTAL").setEnabled(_actionAlignHorizontal, enabled1);

    _gui.getDelegateAction("OCAS_VIEW_ALIGN_TOP").setEnabled(_actionAlignTop, enabled1);

    _gui.getDelegateAction("OCAS_VIEW_ALIGN_BOTTOM").setEnabled(_actionAlignBottom, enabled1);

    _gui.getDelegateAction("OCAS_VIEW_ALIGN_VERTICAL").setEnabled(_actionAlignVertical, enabled1);

    _gui.getDelegateAction("OCAS_VIEW_ALIGN_CENTER").setEnabled(_actionAlignCenter, enabled1);

    // Distribution uses the same condition as alignment.
    _subMenuDistrib.setEnabled(enabled1);
    _gui.getDelegateAction("OCAS_VIEW_DISTRIB_HORIZONTALLY").setEnabled(_actionDistribHoriz, enabled1);

    _gui.getDelegateAction("OCAS_VIEW_DISTRIB_VERTICALLY").setEnabled(_actionDistribVerti, enabled1);

    // Associate needs an unlocked visio item, and Dissociate needs an unlocked group.
    _actionGroupAssociate.setEnabled(nbrVisioUnlocked >= 1);
    _actionGroupDissociate.setEnabled(nbrGroupUnlocked >= 1);

    // Position label
    enabled = nbrTextUnlocked > 0;
    // All six label positions share one condition: an unlocked AlgaWithPorts is selected.
    _subMenuText.setEnabled(enabled);
    _actionPositionTop.setEnabled(enabled);
    _actionPositionBottom.setEnabled(enabled);
    _actionPositionLeft.setEnabled(enabled);
    _actionPositionRight.setEnabled(enabled);
    _actionPositionCenter.setEnabled(enabled);
    _actionPositionNone.setEnabled(enabled);

    // Orders
    enabled = _nbrUnlocked > 0;
    // Order, the sheet move and Lock all require at least one selected unlocked item.
    _subMenuOrder.setEnabled(enabled);
    _gui.getDelegateAction("OCAS_VIEW_ORDER_FIRST").setEnabled(_actionOrderFirst, enabled);
    _gui.getDelegateAction("OCAS_VIEW_ORDER_LAST").setEnabled(_actionOrderLast, enabled);

    _subMenuSheet.setEnabled(enabled);

    // Mirror and rotate apply only to AlgaDraw items.
    _gui.getDelegateAction("OCAS_VIEW_MIRROR_HORIZONTAL").setEnabled(_actionMirrorHorizontal, nbrDrawUnlocked > 0);

    _gui.getDelegateAction("OCAS_VIEW_MIRROR_VERTICAL").setEnabled(_actionMirrorVertical, nbrDrawUnlocked > 0);

    _gui.getDelegateAction("OCAS_VIEW_MIRROR_ROTATE").setEnabled(_actionMirrorRotate, nbrDrawUnlocked > 0);

    // Lock/Unlock
    _gui.getDelegateAction("OCAS_VIEW_LOCK_LOCK").setEnabled(_actionLockLock, _nbrUnlocked > 0);

    // Unlock is driven by locked items alone, so it works on a selection that is locked entirely.
    _gui.getDelegateAction("OCAS_VIEW_LOCK_UNLOCK").setEnabled(_actionLockUnlock, nbrLocked > 0);

    // Create Equipment from selection
    _gui.getDelegateAction("OCAS_VIEW_CREATE_EQUIP_FROM_SELECTION").setEnabled(_actionCreateEqpFromSelection, nbrSelected > 1 && nbrLocked == 0);

    // Paste depends on the clipboard rather than on the selection, so it is refreshed separately
    // at the end.
    refreshActionPaste();
  }

  /**
   * Refresh action paste only
   */
  protected void refreshActionPaste()
  {
    // The local clipboard of the application is read with this panel as the requestor.
    final Transferable transferable = getAppl().getLocalClipboard(false).getContents(this);
    // A null content or any other data flavor leaves Paste disabled.
    final boolean canPaste = transferable != null && transferable.isDataFlavorSupported(AltaClipboardTransferable.DB_FLAVOR);

    _gui.getDelegateAction("PASTE").setEnabled(_actionPaste, canPaste);
  }

  /**
   * Create content viewer for edit panel
   */
  @Override
  protected AltaContentView createContentView()
  {
    // The edit view is built from this panel and a fresh context; getView relies on it being an
    // AltaContentEditView.
    return new AltaContentEditView(this, createContext());
  }

  /**
   * Return viewer for edit panel
   */
  @Override
  public AltaContentEditView getView()
  {
    // Known class
    return (AltaContentEditView) super.getView();
  }

  /**
   * Implement edit method when action edit is triggered
   */
  @Override
  protected boolean doEdit()
  {
    // Order is important, super edit before Visio
    if (!super.doEdit())
    {
      // Starts Visio
      OCmdEditVisio cmd = new OCmdEditVisio(getAppl(), this);
      // Reached only when the base edit returns false: the Visio edit command runs instead and
      // true is returned.
      cmd.realiseDo();
      return true;
    }

    // The base class handled the edit, so false is returned here.
    return false;
  }

  /**
   * Implement copy method when action copy is triggered
   */
  @Override
  protected boolean doCopy()
  {
    // The base copy must succeed first; otherwise nothing is placed on the clipboard.
    if (!super.doCopy())
      return false;

    AltaClipboard cb = new AltaClipboard();

    // copyFrom fills the clipboard object from the component; on failure the local clipboard is
    // left unchanged and false is returned.
    if (cb.copyFrom(getAltaComponent()))
    {
      AltaClipboardTransferable transferable = new AltaClipboardTransferable(cb);
      // No clipboard owner is passed; Paste is refreshed at once so it turns on after a successful
      // copy.
      getAppl().getLocalClipboard(false).setContents(transferable, null);
      refreshActionPaste();
      return true;
    }

    return false;
  }

  @Override
  public void toDoWhenActivated()
  {
    final UndoManager undoMng = getAltaComponent().getUndoManager();

    // addDelegate returns the shared action, which is then enabled from this component's history.
    _gui.getDelegateAction("UNDO").addDelegate(_actionUndo).setEnabled(undoMng.undoable());
    _gui.getDelegateAction("REDO").addDelegate(_actionRedo).setEnabled(undoMng.redoable());

    // Paste and Delete get no enabled state here; refreshActions and refreshActionPaste set it
    // from the selection and the clipboard.
    _gui.getDelegateAction("PASTE").addDelegate(_actionPaste);
    _gui.getDelegateAction("DELETE").addDelegate(_actionDelete);

    // style of links
    _gui.getDelegateAction("OCAS_VIEW_LINK_DIRECT").addDelegate(_actionLinkStyleD);
    _gui.getDelegateAction("OCAS_VIEW_LINK_TOP_LEFT").addDelegate(_actionLinkStyleTL);
    _gui.getDelegateAction("OCAS_VIEW_LINK_TOP_RIGHT").addDelegate(_actionLinkStyleTR);
    _gui.getDelegateAction("OCAS_VIEW_LINK_BOTTOM_LEFT").addDelegate(_actionLinkStyleBL);
    _gui.getDelegateAction("OCAS_VIEW_LINK_BOTTOM_RIGHT").addDelegate(_actionLinkStyleBR);
    _gui.getDelegateAction("OCAS_VIEW_LINK_HORIZONTAL").addDelegate(_actionLinkStyleH);
    _gui.getDelegateAction("OCAS_VIEW_LINK_VERTICAL").addDelegate(_actionLinkStyleV);
    // body style of record links
    _gui.getDelegateAction("OCAS_VIEW_LINK_BODY_FILL").addDelegate(_actionLinkBodyFill);
    _gui.getDelegateAction("OCAS_VIEW_LINK_BODY_PIPE").addDelegate(_actionLinkBodyPipe);
    // set to none or add arrow
    _gui.getDelegateAction("OCAS_VIEW_LINK_ARROW_DEL").addDelegate(_actionLinkArrowNone);
    _gui.getDelegateAction("OCAS_VIEW_LINK_ARROW_ADD").addDelegate(_actionLinkArrowWith);

    // Alignment, distribution and order forward to this panel's actions while it is active.
    _gui.getDelegateAction("OCAS_VIEW_ALIGN_LEFT").addDelegate(_actionAlignLeft);
    _gui.getDelegateAction("OCAS_VIEW_ALIGN_RIGHT").addDelegate(_actionAlignRight);
    _gui.getDelegateAction("OCAS_VIEW_ALIGN_HORIZONTAL").addDelegate(_actionAlignHorizontal);
    _gui.getDelegateAction("OCAS_VIEW_ALIGN_TOP").addDelegate(_actionAlignTop);
    _gui.getDelegateAction("OCAS_VIEW_ALIGN_BOTTOM").addDelegate(_actionAlignBottom);
    _gui.getDelegateAction("OCAS_VIEW_ALIGN_VERTICAL").addDelegate(_actionAlignVertical);
    _gui.getDelegateAction("OCAS_VIEW_ALIGN_CENTER").addDelegate(_actionAlignCenter);
    _gui.getDelegateAction("OCAS_VIEW_DISTRIB_HORIZONTALLY").addDelegate(_actionDistribHoriz);
    _gui.getDelegateAction("OCAS_VIEW_DISTRIB_VERTICALLY").addDelegate(_actionDistribVerti);
    _gui.getDelegateAction("OCAS_VIEW_ORDER_FIRST").addDelegate(_actionOrderFirst);
    _gui.getDelegateAction("OCAS_VIEW_ORDER_LAST").addDelegate(_actionOrderLast);

    // Mirror group
    _gui.getDelegateAction("OCAS_VIEW_MIRROR_HORIZONTAL").addDelegate(_actionMirrorHorizontal);
    _gui.getDelegateAction("OCAS_VIEW_MIRROR_VERTICAL").addDelegate(_actionMirrorVertical);
    _gui.getDelegateAction("OCAS_VIEW_MIRROR_ROTATE").addDelegate(_actionMirrorRotate);

    // Create equipment from selection
    _gui.getDelegateAction("OCAS_VIEW_CREATE_EQUIP_FROM_SELECTION").addDelegate(_actionCreateEqpFromSelection);

    // Lock actions
    _gui.getDelegateAction("OCAS_VIEW_LOCK_LOCK").addDelegate(_actionLockLock);
    _gui.getDelegateAction("OCAS_VIEW_LOCK_UNLOCK").addDelegate(_actionLockUnlock);

    // The base activation runs after this panel's delegates are in place.
    super.toDoWhenActivated();
  }

  @Override
  public void toDoWhenDeActivated()
  {
    // Each delegate is removed and its shared action disabled, so the window's actions stay off
    // until another panel attaches its own.
    _gui.getDelegateAction("UNDO").delDelegate(_actionUndo).setEnabled(false);
    _gui.getDelegateAction("REDO").delDelegate(_actionRedo).setEnabled(false);
    _gui.getDelegateAction("DELETE").delDelegate(_actionDelete).setEnabled(false);
    _gui.getDelegateAction("PASTE").delDelegate(_actionPaste).setEnabled(false);

    _gui.getDelegateAction("OCAS_VIEW_LINK_DIRECT").delDelegate(_actionLinkStyleD).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_LINK_TOP_LEFT").delDelegate(_actionLinkStyleTL).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_LINK_TOP_RIGHT").delDelegate(_actionLinkStyleTR).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_LINK_BOTTOM_LEFT").delDelegate(_actionLinkStyleBL).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_LINK_BOTTOM_RIGHT").delDelegate(_actionLinkStyleBR).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_LINK_HORIZONTAL").delDelegate(_actionLinkStyleH).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_LINK_VERTICAL").delDelegate(_actionLinkStyleV).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_LINK_BODY_FILL").delDelegate(_actionLinkBodyFill).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_LINK_BODY_PIPE").delDelegate(_actionLinkBodyPipe).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_LINK_ARROW_DEL").delDelegate(_actionLinkArrowNone).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_LINK_ARROW_ADD").delDelegate(_actionLinkArrowWith).setEnabled(false);

    _gui.getDelegateAction("OCAS_VIEW_ALIGN_LEFT").delDelegate(_actionAlignLeft).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_ALIGN_RIGHT").delDelegate(_actionAlignRight).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_ALIGN_HORIZONTAL").delDelegate(_actionAlignHorizontal).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_ALIGN_TOP").delDelegate(_actionAlignTop).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_ALIGN_BOTTOM").delDelegate(_actionAlignBottom).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_ALIGN_VERTICAL").delDelegate(_actionAlignVertical).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_ALIGN_CENTER").delDelegate(_actionAlignCenter).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_DISTRIB_HORIZONTALLY").delDelegate(_actionDistribHoriz).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_DISTRIB_VERTICALLY").delDelegate(_actionDistribVerti).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_ORDER_FIRST").delDelegate(_actionOrderFirst).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_ORDER_LAST").delDelegate(_actionOrderLast).setEnabled(false);

    _gui.getDelegateAction("OCAS_VIEW_MIRROR_HORIZONTAL").delDelegate(_actionMirrorHorizontal).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_MIRROR_VERTICAL").delDelegate(_actionMirrorVertical).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_MIRROR_ROTATE").delDelegate(_actionMirrorRotate).setEnabled(false);

    _gui.getDelegateAction("OCAS_VIEW_CREATE_EQUIP_FROM_SELECTION").delDelegate(_actionCreateEqpFromSelection).setEnabled(false);

    // Lock actions
    _gui.getDelegateAction("OCAS_VIEW_LOCK_LOCK").delDelegate(_actionLockLock).setEnabled(false);
    _gui.getDelegateAction("OCAS_VIEW_LOCK_UNLOCK").delDelegate(_actionLockUnlock).setEnabled(false);

    super.toDoWhenDeActivated();
  }

  /**
   * Unselect every graph of the content; the selection listeners refresh the actions.
   */
  private void clearSelect()
  {
    // Both undo and redo use this step before the redraw.
    getContent().changeSelectGraphs(null, false);
    // Firing the change reaches the listener added in make(), which calls refreshActions.
    _contentView.fireChangeSelect();
  }

  /**
   * Clear the state left by the undone/redone command: Undo and Redo follow the history again.
   */
  private void clear()
  {
    final UndoManager undoMng = getAltaComponent().getUndoManager();
    // Enabled state is read back from the manager after an undo or a redo has moved through the
    // history.
    _gui.getDelegateAction("UNDO").setEnabled(undoMng.undoable());
    _gui.getDelegateAction("REDO").setEnabled(undoMng.redoable());
  }

  /**
   * Refresh the project tree, which shows the content of the component.
   */
  private void refreshProject()
  {
    // The boolean argument is passed through to the application's folder refresh unchanged.
    getAppl().refreshFolders(true);
  }

  /**
   * To purge command for undo/redo manager
   */
  public void clearHisto()
  {
    final UndoManager undoMng = getAltaComponent().getUndoManager();

    // After clearing, undoable and redoable are read back, so both shared actions reflect the
    // emptied history.
    undoMng.clear();
    _gui.getDelegateAction("UNDO").setEnabled(undoMng.undoable());
    _gui.getDelegateAction("REDO").setEnabled(undoMng.redoable());
  }

  /**
   * To store command for undo/redo manager
   * 
   * @param cmd
   */
  @Override
  public void addHisto(UndoItem cmd)
  {
    final UndoManager undoMng = getAltaComponent().getUndoManager();

    // Each executed command is recorded here; Undo and Redo are then re-read from the manager
    // rather than being set directly.
    undoMng.addCmd(cmd);

    _gui.getDelegateAction("UNDO").setEnabled(undoMng.undoable());
    _gui.getDelegateAction("REDO").setEnabled(undoMng.redoable());
  }

}
