/*
 * Draws a fault-tree graph (FGContent) inside a Swing component and turns mouse and Ctrl-key input
 * into selection changes on the underlying variables. Each change is written to the variables
 * first and then announced with a ChangeSelectionEvent through the content's equation, with this
 * view as the source. One graphic node, the pivot, is the starting point for keyboard moves. The
 * browse methods rebuild the content around another variable, after which refreshPivot finds the
 * pivot again by its variable. Painting centres the content when it is smaller than the component,
 * and convertViewToLogical and the mouse handler undo that same offset and the zoom.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui;

import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.SelectionPackage.ChangeSelectionEvent;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGContent;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGContext;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGScissorDepth;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGVariable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class FGContentView extends JComponent {

    /**
     * Graph being shown. It stays null until setContent is called, and painting, preferred-size,
     * mouse and key handling all dereference it, so it must be set before the view is displayed or
     * used.
     */
    FGContent _content = null;
    /**
     * Passed to the content for sizing and painting; setZoom forwards the zoom factor to it.
     */
    FGContext _context = null;

    double _zoom = 1.0;

    /**
     * One instance serves as both the mouse listener and the mouse-motion listener.
     */
    CtrlMouse _ctrlMouse;

    // ************************************************************************************ PIVOT
    FGVariable _pivotVar = null;

    /**
     * Keeps the pivot flag on graphic nodes in step with _pivotVar: the old node is cleared before
     * the new one is flagged, so at most one node carries it. Passing the current pivot returns
     * early, and passing null only clears it.
     */
    private void setPivot(FGVariable var) {
        if (_pivotVar == var) return;
        if (_pivotVar != null) {
            _pivotVar.setPivot(false);
        }
        _pivotVar = var;
        if (_pivotVar != null) {
            _pivotVar.setPivot(true);
        }
    }

    public FGVariable getPivot() {
        return _pivotVar;
    }

    /**
     * Read through couldPerhapsBeResized. The private setter is only called with true, after a
     * subtree move in actionGoSubTree.
     */
    private boolean _bCouldPerhapsBeResized = true;

    private void setCouldPerhapsBeResized(boolean value) {
    	_bCouldPerhapsBeResized = value;
	}

	public boolean couldPerhapsBeResized() {
		return _bCouldPerhapsBeResized;
	}

    /**
     * Zoom the point depending on the zoom
     */
    public Point convertViewToLogical(Point pt) {
        // Modifies and returns the given point. Example: width 500 and content 300 at zoom 1 give
        // dx 200, an offset of 100, so view x 150 maps to 50. At zoom 2 the content is 600 wide,
        // dx is clamped to 0, and x 150 maps to 75.
        double zoom = getInternalZoom();

        int dx = getWidth() - (int) (_content.getWidth() * zoom);
        int dy = getHeight() - (int) (_content.getHeight() * zoom);
        // When the scaled content is larger than the component, it is drawn from the origin and
        // there is no centring offset.
        if (dx < 0) dx = 0;
        if (dy < 0) dy = 0;

        pt.x = (int) ((pt.x - dx / 2) / zoom);
        pt.y = (int) ((pt.y - dy / 2) / zoom);
        return pt;
    }

    /**
     * Left or right press picks the graph node under the pointer and rewrites the selection from
     * it. Dragging only scrolls.
     */
    class CtrlMouse extends MouseAdapter {

        int _originX, _originY;
        int _currentX, _currentY;

        @Override
        public void mousePressed(MouseEvent e) {

            // The key bindings live in the focused input map, so the view must hold focus for
            // Ctrl-arrow navigation to work after a click.
            if (!hasFocus()) {
                requestFocus();
            }
            _currentX = _originX = e.getX();
            _currentY = _originY = e.getY();

            double zoom = getInternalZoom();

            int dx = getWidth() - (int) (_content.getWidth() * zoom);
            int dy = getHeight() - (int) (_content.getHeight() * zoom);
            if (dx < 0) dx = 0;
            if (dy < 0) dy = 0;

            // Same view-to-logical conversion as convertViewToLogical, done on local ints so the
            // event's point is left unchanged.
            int x = (int) ((_originX - dx / 2) / zoom);
            int y = (int) ((_originY - dy / 2) / zoom);
            // getGraphAtPoint may return null for empty space, which clears the pivot and takes
            // the deselect-all branch below.
            setPivot(_content.getGraphAtPoint(x, y));

            ChangeSelectionEvent<FTVariableAbstract> evtChangeSelect = null;

            if (_pivotVar != null) {
                // On change le pivot !
                boolean bSrcWasSelected =_pivotVar.getVar().isSelected();

                // Shift keeps the rest of the selection and changes only the clicked node.
                if (e.isShiftDown()) {
                    // A popup press only adds: a right click on a node that is already selected
                    // leaves it selected, so a context menu acts on the current selection. No
                    // event is built when nothing changed.
                    if (e.isPopupTrigger()) {
                        if (!bSrcWasSelected) {
                            evtChangeSelect = new ChangeSelectionEvent<FTVariableAbstract>(_pivotVar.getVar(),true);
                            _pivotVar.getVar().setSelected(true);
                        }
                    } else {
                        // A plain shift-click toggles the node. The event carries the new state,
                        // computed before the toggle is applied.
                        evtChangeSelect = new ChangeSelectionEvent<FTVariableAbstract>(_pivotVar.getVar(),!_pivotVar.getVar().isSelected());
                        _pivotVar.getVar().setSelected(!_pivotVar.getVar().isSelected());
                        // A node that was just deselected cannot stay the pivot.
                        if (!_pivotVar.getVar().isSelected()) {
                        	setPivot(null);
                        }
                    }
                } else {
                    // A click without shift makes the node the only selection. If the pivot's own
                    // variable was already selected, it is also cleared and listed among the
                    // others, then set back to selected just below.
                    evtChangeSelect = new ChangeSelectionEvent<FTVariableAbstract>(_pivotVar.getVar(), true, 16);
                    // On vire tous les autres !
                    for (FGVariable graf : _content) {
                        FTVariableAbstract var = graf.getVar();
                        if (var.isSelected()) {
                            var.setSelected(false);
                            evtChangeSelect.addOther(var);
                        }
                    }
                    
                    if (!_pivotVar.getVar().isSelected()) {
                    	_pivotVar.getVar().setSelected(true);
                    }
                }

            } else {
             // On vire tous les autres !
                ArrayList<FTVariableAbstract> deselect = new ArrayList<FTVariableAbstract>(16);
                // Clicking empty space clears every selected variable. No event is fired when
                // nothing was selected.
                for (FGVariable graf : _content) {
                    FTVariableAbstract var = graf.getVar();
                    if (var.isSelected()) {
                        var.setSelected(false);
                        deselect.add(var);
                    }
                }
                if (deselect.size()>0) {
                    // The first deselected variable becomes the event's main subject, and the rest
                    // go in as others.
                    evtChangeSelect = new ChangeSelectionEvent<FTVariableAbstract>(deselect.remove(0), false, deselect);
                }
            }

            if (evtChangeSelect!=null) {
                // Listeners hear about the change only after every variable's flag has been
                // updated.
                _content.getEquation().fireChangeSelection(evtChangeSelect, FGContentView.this);
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {

            // Scrolling
            scrollRectToVisible(new Rectangle(e.getX(), e.getY(),1 ,1));
        }
    }

    public FGContentView(FGContext context) {
        _context = context;

        // Opaque is accurate because paintComponent fills the whole bounds with white.
        setOpaque(true);
        _ctrlMouse = new CtrlMouse();

        setAutoscrolls(true);
        addMouseListener(_ctrlMouse);
        addMouseMotionListener(_ctrlMouse);
        
        addKeyboardActions();
    }

    
    /**
     * Direction codes understood by actionMovePort.
     */
    private static final int ID_MOVE_LEFT = 0;
	private static final int ID_MOVE_RIGHT = 1;
	private static final int ID_MOVE_UP = 2;
	private static final int ID_MOVE_DOWN = 3;

	// **************************************************************** MOUVEMENTS AU CLAVIER
	/**
     * Contruit toutes les notions d'actions clavier liées à la navigation dans le graphe
     */
	public void addKeyboardActions() {


		// Ctrl+Enter enters or leaves a subtree, Ctrl+arrows move the pivot,
		// Shift+Ctrl+Left/Right/Down move while extending, Alt+Enter edits, and Shift+Ctrl+Up
		// jumps to the top event. All of these go into the WHEN_FOCUSED input map.
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,InputEvent.CTRL_DOWN_MASK,false),"moveSubTree");
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,InputEvent.CTRL_DOWN_MASK,false),"moveLeft");
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,InputEvent.CTRL_DOWN_MASK,false),"moveRight");
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,InputEvent.CTRL_DOWN_MASK,false),"moveUp");
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,InputEvent.CTRL_DOWN_MASK,false),"moveDown");
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK,false),"moveLeftShift");
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK,false),"moveRightShift");
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK,false),"moveDownShift");
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,InputEvent.ALT_DOWN_MASK,false),"edit");
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK,false),"goRoot");
		
        

        getActionMap().put("moveSubTree",new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	actionGoSubTree();
            }
        });
        
        getActionMap().put("moveLeft",new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	actionMovePort(ID_MOVE_LEFT, false);
            }
        });
        
        getActionMap().put("moveRight", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionMovePort(ID_MOVE_RIGHT, false);
            }
        });
        
        getActionMap().put("moveUp", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionMovePort(ID_MOVE_UP, false);
            }
        });
        
        getActionMap().put("moveDown", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	actionMovePort(ID_MOVE_DOWN, false);
            }
        });
        
        getActionMap().put("moveLeftShift",new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	actionMovePort(ID_MOVE_LEFT, true);
            }
        });
        
        getActionMap().put("moveRightShift", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionMovePort(ID_MOVE_RIGHT, true);
            }
        });
        
        getActionMap().put("moveUpShift", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionMovePort(ID_MOVE_UP, true);
            }
        });
        
        getActionMap().put("moveDownShift", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	actionMovePort(ID_MOVE_DOWN, true);
            }
        });
        
        getActionMap().put("edit", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
        		// Calls the action registered with setActionEdit, passing a null event. Alt+Enter
        		// therefore needs setActionEdit to have been called first.
        		_editAction.actionPerformed(null);
            }
        });
        
        getActionMap().put("goRoot",new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	// browse(TOP) fires only when the top was not selected yet. Clearing everything
            	// and selecting the top again here guarantees it ends up as the single selection
            	// and that an event always announces it.
            	browse(BrowseOrientation.TOP);
	    		actionUnselectAll();
	    		setPivot(_content.getTop());
	    		_content.getTop().getVar().setSelected(true);
	            ChangeSelectionEvent<FTVariableAbstract> evtChangeSelect = new ChangeSelectionEvent<FTVariableAbstract>(_content.getTop().getVar(), true);
            	_content.getEquation().fireChangeSelection(evtChangeSelect,FGContentView.this);
            }
        });
		
		
		
        
	}
    
    /**
     * Clears every selected variable and fires one deselection event listing them. Nothing is
     * fired when the selection was already empty.
     */
    private void actionUnselectAll() {
		java.util.List<FTVariableAbstract> setSelectedNode = new ArrayList<FTVariableAbstract>();
		
		for (FGVariable graf:_content) {
	        // On parcourt la liste des variables graphiques
	        FTVariableAbstract ftVar = graf.getVar();
	        // A variable reached through several graphic nodes is collected and reported only
	        // once.
	        if (!setSelectedNode.contains(ftVar)) {
	        	if (ftVar.isSelected()) {
	        		setSelectedNode.add(ftVar);
	        		ftVar.setSelected(false);
	        	}
	        }
	    }	
		
    	if (!setSelectedNode.isEmpty()) {
            ChangeSelectionEvent<FTVariableAbstract> evtChangeSelect = new ChangeSelectionEvent<FTVariableAbstract>(setSelectedNode.remove(0), false, setSelectedNode);
			_content.getEquation().fireChangeSelection(evtChangeSelect,this);
    	}
	}

    /**
     * Entrer / sortir dans le sous-arbre
     */
    private void actionGoSubTree() {
		// Ctrl+Enter toggles between the current display and a subtree. A pivot with no displayed
		// children, other than the top, is opened as the new top if its variable has a link or a
		// definition. A pivot that is the displayed top goes up a level unless its variable is the
		// root.
		FGVariable fgPivot = getPivot();
		if (fgPivot == null) return;
		FTVariableAbstract ftVar = fgPivot.getVar();
		List<FGVariable> children = fgPivot.getChildren();
		boolean refresh = false;
		// Having no children means the node is shown as a leaf here, not that its variable has no
		// definition, which is why the link and definition are checked next.
		if (children == null || children.isEmpty()) {
			boolean eDown = false;
			if (!ftVar.isRoot() && fgPivot!=getContent().getTop()) {
				// Look to children
				if ((ftVar.getLink()!=null || ftVar.getDefinition()!=null)) {
				   eDown = true;
				}
			}
			// aller sur les enfants
			if (eDown) {
				refresh = browse(BrowseOrientation.DOWN);
			}
		} else {
			// A node without a parent is the current top, the only place where going up makes
			// sense.
			if (fgPivot.getParent()==null) {
				boolean eUp = false;
				// aller sur les parents
				FGVariable fgTop = getContent().getTop();
				if (fgTop == getContent().getTop() && !fgTop.getVar().isRoot()) {
					   eUp = true;
				}
				
				if (eUp) {				
					refresh = browse(BrowseOrientation.UP);
				}
			}
		}
		if (refresh) {
			// After a successful browse the layout changed, so the resize flag is raised and the
			// pivot, which browse has already looked up again, is announced as selected.
			setCouldPerhapsBeResized(true);
            _content.getEquation().fireChangeSelection(new ChangeSelectionEvent<FTVariableAbstract>(_pivotVar.getVar(),true),FGContentView.this);
		}
	}
	
    /**
     * Action run by the Alt+Enter binding.
     */
    private CeciliaAction _editAction;
	public void setActionEdit(CeciliaAction actionEdit) {
		_editAction = actionEdit;
	}

	/**
     * Effectue un mouvement de port handle et sélectionne si nécessaire les nouveaux nodes. Les nodes seront
     * déselectionnés s'ils ne sont pas entourés de selecteds
     */
    private void actionMovePort(int idMove, boolean keepSelection) {
    	
    	// Distinct selected variables, in graph iteration order. These are the previous selection
    	// that may be cleared or extended below.
    	java.util.List<FTVariableAbstract> selectedNodeSet = new ArrayList<FTVariableAbstract>();
    	for (FGVariable graf:_content) {
	        // On parcourt la liste des variables graphiques
	        FTVariableAbstract var = graf.getVar();
	        if (!selectedNodeSet.contains(var)) {
	        	if (var.isSelected()) {
	        		selectedNodeSet.add(var);
	        	}
	        }
	    }
    	
    	if (selectedNodeSet.isEmpty()) {
    		// Si aucune sélection on va fabriquer la sélection du top !!
    		if (idMove != ID_MOVE_DOWN) return;
    		setPivot(_content.getTop());
    		_content.getTop().getVar().setSelected(true);
            ChangeSelectionEvent<FTVariableAbstract> evtChangeSelect = new ChangeSelectionEvent<FTVariableAbstract>(_pivotVar.getVar(),true);
            _content.getEquation().fireChangeSelection(evtChangeSelect,FGContentView.this);
    	} else {
    		if (getPivot() == null) return;
    		FGVariable fgVar = null;
    		// Step mode: one selected node, or a vertical move even with several selected. The
    		// target is computed from the pivot alone.
    		if (selectedNodeSet.size() == 1 || idMove == ID_MOVE_DOWN || idMove == ID_MOVE_UP) {
    			switch (idMove) {
    		
    			case ID_MOVE_RIGHT :
    			case ID_MOVE_LEFT :
    				// The pivot was checked above, so it is not null here.
    				if (getPivot().getVar().isRoot()) return;
    				FGVariable parent = getPivot().getParent();
    				if (parent == null) return;
    				// Sibling moves stop at either end of the parent's child list, with no
    				// wrap-around. Left from index 0 or right from the last index returns without
    				// changes.
    				int indexOfVar = parent.getChildren().indexOf(getPivot());
    				if (idMove == ID_MOVE_RIGHT) {
    					if (indexOfVar == parent.getChildren().size()-1) return;
    					fgVar = parent.getChildren().get(indexOfVar+1);
    				} else {
    					if (indexOfVar == 0) return;
    					fgVar = parent.getChildren().get(indexOfVar-1);
    				}
    				break;
    		
    			case ID_MOVE_UP :
    				// Moving up from the top has no target, so the top is deselected, the pivot is
    				// dropped, and the method returns before the scroll refresh.
    				if (getPivot().getParent()==null) {
    					getPivot().getVar().setSelected(false);
    					ChangeSelectionEvent<FTVariableAbstract> evtChangeSelect = new ChangeSelectionEvent<FTVariableAbstract>(getPivot().getVar(),false);
    					_content.getEquation().fireChangeSelection(evtChangeSelect,FGContentView.this);
    					setPivot(null);
    					return;
    				}
    				fgVar = getPivot().getParent();
    				break;
    			
    			case ID_MOVE_DOWN :
    				// Down needs a variable that is not a leaf and has children in the current
    				// display. It always goes to the first child.
    				if (getPivot().getVar().isLeaf()) return;
    				List<FGVariable> children = getPivot().getChildren();
    				if (children == null || children.isEmpty()) return;
    				fgVar = children.get(0);
    				break;
    			}
    			
    			if (fgVar == null) return;
    			// The target is toggled. Moving onto a node that is already selected deselects it,
    			// and the pivot stays where it was, unless the previous selection is dropped below.
    			if (!fgVar.getVar().isSelected()) {
    				fgVar.getVar().setSelected(true);
    				setPivot(fgVar);
    			} else {
    				fgVar.getVar().setSelected(false);
    			}
    			// The previous selection is replaced except for a shift-sideways move, which keeps
    			// it. Vertical moves always replace it. After replacement the target is selected
    			// and becomes the pivot, whatever the toggle above did.
    			if (!(keepSelection && idMove != ID_MOVE_DOWN && idMove != ID_MOVE_UP)) {
		    		for (FTVariableAbstract varAbs:selectedNodeSet) {
		    			varAbs.setSelected(false);
		    		}
		    		fgVar.getVar().setSelected(true);
		    		setPivot(fgVar);
		            // The target and the previous selection are announced as deselected before the
		            // target is announced as selected again below.
		            ChangeSelectionEvent<FTVariableAbstract> evtChangeSelect = new ChangeSelectionEvent<FTVariableAbstract>(fgVar.getVar(),false,selectedNodeSet);
					_content.getEquation().fireChangeSelection(evtChangeSelect,FGContentView.this);
    			}
				ChangeSelectionEvent<FTVariableAbstract> evtChangeSelect = new ChangeSelectionEvent<FTVariableAbstract>(fgVar.getVar(),true);
				_content.getEquation().fireChangeSelection(evtChangeSelect,FGContentView.this);
    		} else {
    			// Extend mode: several nodes selected and a sideways move. Each selected run among
    			// the pivot's siblings grows by one node in the move direction, and the pivot
    			// advances by one.
    			fgVar = null;
    		    FGVariable pivot = getPivot();
    			FGVariable parent = pivot.getParent();
    			// A multi-selection whose pivot is the top node has no siblings to extend to.
    			if (parent == null) return;
    			List<FGVariable> vars = parent.getChildren();
    			boolean hasToBeSelected = false;
    			boolean nextIsNewPivot = false; 
    			java.util.Set<FTVariableAbstract> varsToSelect = new LinkedHashSet<FTVariableAbstract>();
    			// Walks the siblings in move direction: last-to-first for left, first-to-last for
    			// right. Example: children A B C D E, with B and C selected and pivot C. Moving
    			// right adds D, because it follows selected C, and D becomes the pivot. From pivot
    			// B, moving left adds A and makes A the pivot.
    			int i = (idMove == ID_MOVE_LEFT ? vars.size() - 1 : 0);
    			int limit = (idMove == ID_MOVE_LEFT ? 0 : vars.size());
    			while(idMove == ID_MOVE_LEFT ? i >= limit : i < limit) {
    				FGVariable var = vars.get(i);
    				FTVariableAbstract varAbs = var.getVar();
    				
    				// hasToBeSelected still holds the state of the previous sibling in walk order,
    				// so only an unselected node directly after a selected one is added.
    				if (hasToBeSelected && !varAbs.isSelected()) {
    					varsToSelect.add(var.getVar());
    				}

    				if (varAbs.isSelected()) 
    					hasToBeSelected = true;
    				else
    					hasToBeSelected = false;
    				
    				// The sibling that follows the pivot in walk order becomes the new pivot. If
    				// the pivot is the last one in that direction, fgVar stays null.
    				if (nextIsNewPivot) {
    					fgVar = var;
    					nextIsNewPivot = false;
    				}
    				if (var == getPivot()) {
    					nextIsNewPivot = true;
    				}
    				i = (idMove == ID_MOVE_LEFT ? i-1 : i+1);
    			}
    			
    			if (fgVar == null) fgVar = getPivot();
    			
	    		// Without shift the old selection is announced and cleared first, so only the
	    		// newly added nodes and the new pivot remain selected. In the example above, only
	    		// D would remain.
	    		if (!keepSelection) {
	    			ChangeSelectionEvent<FTVariableAbstract> evtChangeSelect = new ChangeSelectionEvent<FTVariableAbstract>(selectedNodeSet.iterator().next(),false,selectedNodeSet);
		        	_content.getEquation().fireChangeSelection(evtChangeSelect,FGContentView.this);
		        	for (FTVariableAbstract ftVar:selectedNodeSet) {
		        		ftVar.setSelected(false);
		        	}
	    		}
	    		
	    		for (FTVariableAbstract selVar:varsToSelect) {
	    			selVar.setSelected(true);
	    		}
	    		// The new pivot is the event's main subject, with the added siblings as others. A
	    		// second event below announces the pivot alone once its flag is set.
	    		ChangeSelectionEvent<FTVariableAbstract> evtChangeSelect = new ChangeSelectionEvent<FTVariableAbstract>(fgVar.getVar(),true,varsToSelect);
	    		_content.getEquation().fireChangeSelection(evtChangeSelect,FGContentView.this);
	    		fgVar.getVar().setSelected(true);
	    		setPivot(fgVar);
		        evtChangeSelect = new ChangeSelectionEvent<FTVariableAbstract>(fgVar.getVar(), true);
				_content.getEquation().fireChangeSelection(evtChangeSelect,FGContentView.this);
				    			
    		}
    	}
    	
    	// Raffraîchit le scrolling
    	FGContentPanel panel = (FGContentPanel)getParent().getParent().getParent(); // Super moche
    	// Expects the third container above this view to be an FGContentPanel; any other nesting
    	// makes this cast throw ClassCastException.
    	panel.refreshScroll(Collections.singleton(getPivot().getVar()));
    }
    
    
    public FGContent getContent() {
        return _content;
    }

    public void setContent(FGContent content) {
        _content = content;
    }

    public FGContext getContext() {
        return _context;
    }

    /**
     * Factor used in every view/logical conversion and size calculation in this class.
     */
    private double getInternalZoom() {
        return _zoom * 1.0;
    }

    public double getZoom() {
        return _zoom;
    }

    /**
     * Forwards the factor to the context, when there is one, so painting through the context uses
     * the same zoom as the size and coordinate code here.
     */
    public void setZoom(double zoom) {
        _zoom = zoom;
        if (_context != null) {
            _context.setZoom(getInternalZoom());
        }
    }

    @Override
    public Dimension getPreferredSize() {
        // At zoom 1 the size is exact. Otherwise 1 is added to make up for truncation. Example:
        // width 301 at zoom 1.5 gives 451 + 1 = 452, plus the 20-pixel margin = 472.
        double zoom = getInternalZoom();
        int w, h;
        if (zoom == 1)
        {
            w = _content.getWidth();
            h = _content.getHeight();
        }
        else
        {
            w = (int) (_content.getWidth() * zoom) + 1;
            h = (int) (_content.getHeight() * zoom) + 1;
        }

        // Marge supplémentaire de 20 pixels
        return new Dimension(w+20,h+20);
    }

    boolean _bFirstPaint = false;

    @Override
    public void paintComponent(Graphics g) {

        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;

        // Node sizes depend on a real Graphics2D, so they are computed on the first paint.
        // revalidate then lets the parent pick up the new preferred size.
        if (!_bFirstPaint) {
            // Calcul des tailles au premier affichage
            _bFirstPaint = true;
            _content.computeSize(g2, _context);
            revalidate();
        }

        // Clears the whole component, not only the content area, to keep the opaque contract.
        g2.setColor(Color.white);
        g2.fillRect(0, 0, getWidth(), getHeight());

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Transformation zoom
        double zoom = getInternalZoom();
        int dx = getWidth() - (int) (_content.getWidth() * zoom);
        int dy = getHeight() - (int) (_content.getHeight() * zoom);
        if (dx < 0) dx = 0;
        if (dy < 0) dy = 0;

        // Centres the content with the same halved, non-negative offset that convertViewToLogical
        // and the mouse handler subtract.
        g2.translate(dx / 2, dy / 2);
        _content.paint(g2, _context);
    }

    /**
     * Public entry for moving the pivot by variable. When parent is given, only a graphic node
     * under that parent's variable matches.
     */
    public void setPivot(FTVariableAbstract ftVar, FTVariableAbstract parent) {
        refreshPivot(ftVar, parent);
    }

    /**
     * Rebuilds the content with a depth-limiting scissor and keeps the pivot on the same variable
     * if it is still shown. Returns what setScissor reports.
     */
    public boolean changeLevel(int level) {

        FTVariableAbstract ftPivot = _pivotVar != null ? _pivotVar.getVar() : null;
        boolean result = _content.setScissor(new FGScissorDepth(level));
        refreshPivot(ftPivot, null);
        return result;
    }

    public enum BrowseOrientation {
        TOP, DOWN, UP, NONE
    };

    /**
     * Re-roots the displayed graph and repositions the pivot. Returns false only for DOWN without
     * a pivot, or when UP finds no path or the user cancels the choice.
     */
    public boolean browse(BrowseOrientation orientation) {
        switch (orientation) {

            // Shows the equation's top event and makes it the pivot. When it was not selected, it
            // is selected, every other selected variable is cleared, and one event lists them.
            // When it was already selected, the other selections are left alone and nothing is
            // fired.
            case TOP:
            	_content.browse(_content.getEquation().getTopEvent());
                refreshPivot(_content.getEquation().getTopEvent(), null);
          		FTVariable ftRoot = _content.getEquation().getTopEvent();
          		if (!ftRoot.isSelected()) {
          			ftRoot.setSelected(true);
          			ChangeSelectionEvent<FTVariableAbstract> evtChangeSelect = new ChangeSelectionEvent<FTVariableAbstract>(ftRoot,true,16);
          			for (FGVariable graf:_content) {
          				// On parcourt la liste des variables graphiques
          				FTVariableAbstract var = graf.getVar();
          				if (var != ftRoot) {
	          				if (var.isSelected()) {
	          					var.setSelected(false);
	          					evtChangeSelect.addOther(var);
	          				}
          				}
          			}
          			_content.getEquation().fireChangeSelection(evtChangeSelect,FGContentView.this);
          		}
                return true;

                // Rebuilds the display from the current top, keeping the pivot's variable as the
                // pivot if it is still present.
                case NONE:
                    FTVariableAbstract ftPivot = _pivotVar != null ? _pivotVar.getVar() : null;
                    _content.browse(_content.getTop().getVar());
                    refreshPivot(ftPivot, null);
                    return true;

                    case UP:
                    	return browseUp();

                        // Makes the pivot's variable the new displayed top.
                        case DOWN:
                            if (_pivotVar != null) {
                                FTVariableAbstract ftVar = _pivotVar.getVar();
                                _content.browse(ftVar);
                                refreshPivot(ftVar, null);
                                return true;
                            }
                            break;
        }

        return false;
    }

	/**
	 * Goes up by one display level. It asks the equation for the paths leading to the current
	 * top's variable; with several paths the user picks one in a dialog. The last element of the
	 * chosen path becomes the new top.
	 */
	private boolean browseUp() {
		FTVariableAbstract ftChild = _content.getTop().getVar();
		
		// Recherche des chemins menant au sommet courant
		List<List<FTVariableAbstract>> paths = _content.getEquation().findPaths(null, ftChild,false);

		List<FTVariableAbstract> path = null;
        if (paths.size() == 1) {
            path = paths.get(0);
        } else if (paths.size() > 1) {
            path = selectPath(paths, ftChild);
        }

        // No path, an empty path, or a cancelled dialog leaves the display unchanged.
        if ((path == null) || (path.size()<1)) return false;
        
        FTVariableAbstract ftPivot = _pivotVar!=null ? _pivotVar.getVar() : null;
    	FTVariableAbstract ftVar = path.get(path.size()-1);
        _content.browse(ftVar);
        refreshPivot(ftPivot, null);
      
        // Si l'ancien pivot n'est plus visible, on prend le nouveau sommet
        if (getPivot()== null) {
            // Falls back to the new top when the old pivot's variable is not shown in the rebuilt
            // graph.
            refreshPivot(ftVar, null);
        }
        return true;
	}

    /**
     * Graphic nodes are rebuilt by browse and setScissor, so the pivot is found again by its
     * variable, compared by identity, rather than kept as an object. A null variable leaves no
     * pivot.
     */
    private void refreshPivot(FTVariableAbstract ftPivot, FTVariableAbstract ftParent) {
        setPivot(null);

        if (ftPivot == null) return;

        Iterator<FGVariable> iter = _content.iterator();
        // Stops at the first matching node in iteration order, so if a variable appears several
        // times, the earliest occurrence wins unless ftParent narrows the match.
        while (getPivot() == null && iter.hasNext()) {
            FGVariable fgVar = iter.next();
            if (fgVar.getVar() == ftPivot) {
                if (ftParent == null || fgVar.getParent().getVar().equals(ftParent)) {
                    setPivot(fgVar);
                }
            }
        }
    }

    /**
     * Modal chooser for one of several upward paths. Each row shows the path's last element, which
     * will become the new top; the full path is shown as a tooltip.
     */
    static class SelectPathDlg extends JDialogCecilia {

        JList _ctrlList = new JList();

        @SuppressWarnings("unchecked")
        SelectPathDlg(Window win, List<List<FTVariableAbstract>> paths, FTVariableAbstract ftChild) {
            super(win,true);

            _ctrlList.setListData(paths.toArray());
            _ctrlList.setCellRenderer(new DefaultListCellRenderer() {

                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                    List<FTVariableAbstract> item = (List) value;
                    String parent = null;
                    int idxParent = item.size() - 1;

                    StringBuilder sb = new StringBuilder();
                    sb.append("<html>");
                    for (int i = 0; i < item.size(); i++) {
                        // Each level of the path is indented by two non-breaking spaces per depth,
                        // and the last element is bolded.
                        for (int j = i; j > 0; j--) {
                            sb.append("&nbsp;&nbsp;");
                        }
                        if (i == idxParent) {
                            parent = item.get(i).getName();
                            sb.append("<b>");
                        }
                        sb.append(item.get(i).getName());
                        if (i == idxParent) {
                            sb.append("</b>");
                        }
                        sb.append("<br/>");
                    }
                    sb.append("</html>");

                    // An empty path has no last element, so a placeholder label is shown with no
                    // tooltip.
                    if (parent == null) {
                        setText("<???>");
                        setToolTipText(null);
                    } else {
                        setText(parent);
                        setToolTipText(sb.toString());
                    }
                    return this;
                }
            });
            _ctrlList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            _ctrlList.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // A left double-click confirms the dialog directly, just like the OK button.
                    if (e.getClickCount() < 2) return;
                    // Vérification des boutons
                    if (!SwingUtilities.isLeftMouseButton(e)) {
                        return;
                    }

                    validDialog();
                }
            });

            JScrollPane scroll = new JScrollPane(_ctrlList);
            scroll.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(scroll, BorderLayout.CENTER);

            JLabel label = new JLabel(ResMsgArbor.msgFormat("LBL_BROWSE_UP_CONFLICT", ftChild.getName()));
            label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            getContentPane().add(label, BorderLayout.NORTH);

            getContentPane().add(createButPanel(true), BorderLayout.SOUTH);

            init();
            pack();

            setModal(true);
        }

        @Override
        protected boolean verifyParameters() {
            // Confirming is only allowed when a row is selected.
            return _ctrlList.getSelectedValue() != null;
        }

        public List<FTVariableAbstract> getSelectPath() {
            return (List<FTVariableAbstract>) _ctrlList.getSelectedValue();
        }
    }

    /**
     * Shows the path chooser centred on the enclosing internal frame, using its title when there
     * is one. Returns the chosen path, or null when the dialog is not confirmed.
     */
    private List<FTVariableAbstract> selectPath(List<List<FTVariableAbstract>> paths, FTVariableAbstract ftChild) {

        Window win = SwingUtilities.getWindowAncestor(this);
        SelectPathDlg dlg = new SelectPathDlg(win, paths, ftChild);

        // Positionnement et titre du dialogue
        JInternalFrame iframe = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, this);
        if (iframe != null) {
            dlg.setLocationRelativeTo(iframe);
            dlg.setTitle(iframe.getTitle());
        } else {
            dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
            dlg.setTitle("<???>");
        }

        // The dialog is modal, so this call blocks until the user closes it, and the result can be
        // read right after.
        dlg.setVisible(true);

        if (dlg.getResult()) {
            return dlg.getSelectPath();
        } else {
            return null;
        }

    }

	/**
	 * Opens the display along currentPath, starting from the equation's top, then makes the child
	 * whose variable equals var the pivot. currentPath is expected to start with the top event, or
	 * to be empty when var is the top.
	 */
	public void browseByPath(List<FTVariableAbstract> currentPath, FTVariableAbstract var) {
			
		browse(BrowseOrientation.TOP);
		FGVariable fgVar = getContent().getTop();
		assert (fgVar.getVar().equals(currentPath!=null&&!currentPath.isEmpty()?currentPath.get(0):var));
		for (FTVariableAbstract varAbs:currentPath) {
			if (varAbs.equals(fgVar.getVar())) continue;
			// Descends to the child that matches the next path element. A node whose children are
			// not shown has the display re-rooted on that element instead, and the walk continues
			// from the new top.
			if (fgVar.getChildren()!=null) {
				for (FGVariable child:fgVar.getChildren()) {
					if (child.getVar().equals(varAbs)) {
						fgVar = child;
						break;
					}
				}
			} else {
				_content.browse(varAbs);
				fgVar = getContent().getTop();
			}
		}
		// The last path node has to show its children for var to be found among them, so the
		// display is re-rooted on it if needed.
		if (fgVar.getChildren()==null) {
			_content.browse(fgVar.getVar());
		}
		if (fgVar.getChildren()==null)
			fgVar = _content.getTop();
		
		// If no child matches var, the pivot is not changed by this method.
		for (FGVariable child:fgVar.getChildren()) {
			if (child.getVar().equals(var)) {
				setPivot(child);
				break;
			}
		}
	}	
}
