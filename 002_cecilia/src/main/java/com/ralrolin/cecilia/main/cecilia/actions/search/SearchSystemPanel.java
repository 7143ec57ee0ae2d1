/*
 * Searches the equipment of the dialog's current frame for subcomponents and shows the hits as a
 * tree. It matches either the component name or, in model mode, the reference path of the folder
 * each component is built from. A combo box sets _searchForModels, which doFillWithData reads to
 * choose between findComponentsInMBSA and findModelsInLibrary. Both recurse into nested equipment
 * and add a parent node for each level that holds a hit, so every result keeps its path.
 * doOpenAction opens the folder behind the selected node; doLocateAction finds the matching
 * graphic in an equipment, system or simulation frame and selects it. getContext and doUpdateData
 * save and restore the text, tree, selection and mode.
 */
package com.ralrolin.cecilia.main.cecilia.actions.search;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeEditable;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContent;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaNode;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentPanel;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaEquipmentFrame;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaNode;
import com.ralrolin.cecilia.dbobj.mbsa.simul.AltaSimulFrame;
import com.ralrolin.cecilia.dbobj.mbsa.system.gui.AltaSystemFrame;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;
import com.ralrolin.cecilia.main.cecilia.ResMsgCecilia;
import com.ralrolin.cecilia.main.cecilia.gui.CInternalFrame;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class SearchSystemPanel extends SearchJTreePanel {

	/**
	 * False means component mode, matching the combo's first item; only the combo listener sets
	 * it.
	 */
	private boolean _searchForModels = false;
	private JLabel _searchLbl;
	private JComboBox<String> _searchModelCB;

	/**
	 * @param dlg
	 * @param type type de la recherche
	 */
	public SearchSystemPanel(SearchDlg dlg, SearchDlg.SearchType type) {
		super(dlg, type);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected JPanel createPrincipalPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		_searchLbl = new JLabel(ResMsgCecilia.getString("DLG_ACTION_SEARCH_SEARCH_IN"));
		_searchModelCB = new JComboBox<String>();
		_searchModelCB.addItem(ResMsgCecilia.getString("DLG_ACTION_SEARCH_COMPONENTS"));
		_searchModelCB.addItem(ResMsgCecilia.getString("DLG_ACTION_SEARCH_MODELS"));
		// The mode comes from comparing the selected label with the models resource string, so any
		// other item means component mode; resetContext runs after every combo change.
		_searchModelCB.addActionListener((e) -> {
			String selectedItem = (String) _searchModelCB.getSelectedItem();
			if (selectedItem.equals(ResMsgCecilia.getString("DLG_ACTION_SEARCH_MODELS"))){
				_searchForModels = true;
			} else {
				_searchForModels = false;
			}
			resetContext();
		});
		JPanel originalSearchPanel = super.createPrincipalPanel();

		panel.add(_searchLbl,        new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,     GridBagConstraints.NONE,  new Insets(5, 5, 5, 5), 0, 0));
		panel.add(_searchModelCB,    new GridBagConstraints(1, 0, 1, 1, 100, 0, GridBagConstraints.CENTER,   GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(originalSearchPanel, new GridBagConstraints(0, 1, 2, 1, 100, 100, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		return panel;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doFillWithData() {
		DBInternalFrame codeFrame = (DBInternalFrame) _dlg.getFrame();
		// With no frame there is no equipment to search, and the tree is left as it was.
		if (codeFrame == null){
			return;
		}
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) _treeElements.getModel().getRoot();
		clearSelection();

	
		// The root shows the filter text; it is set before the pattern check, so the root is
		// relabelled even when no pattern is built.
		root.setUserObject(_filtreJTF.getText());
		Pattern pattern = createPattern();
		if (pattern == null){
			return;
		}
		// Assumes the frame wraps an AltaEquipment; the cast fails for any other object.
		AltaEquipment equi = (AltaEquipment) codeFrame.getDBWrap();
		
		// Children are added to the root directly, which DefaultTreeModel does not report on its
		// own, so nodeStructureChanged is called after the loops.
		if (_searchForModels){
			for (DefaultMutableTreeNode node : findModelsInLibrary(equi, pattern)){
				root.add(node);
			}
		} else {
			for (DefaultMutableTreeNode node : findComponentsInMBSA(equi, pattern)){
				root.add(node);
			}
		}
		
		
		
		((DefaultTreeModel) _treeElements.getModel()).nodeStructureChanged (root);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doOpenAction() {
		CInternalFrame _frame = _dlg.getFrame();
		if (_frame == null) {
			return;
		}

		DefaultMutableTreeNode node = (DefaultMutableTreeNode) _treeElements.getLastSelectedPathComponent();
		if (node == null){
			return;
		}

		DBFolder folder = null;
		Object obj = node.getUserObject();
		// The user object is either an AltaSub (component mode) or a DBFolder (model mode); any
		// other object opens nothing.
		if (obj instanceof AltaSub) {
			AltaSub sub = (AltaSub) obj;
			// A component resolves to the folder of the node it instantiates, so opening it shows
			// its model rather than its container.
			folder = sub.getNode().getDBFolder();
		} else if (obj instanceof DBFolder) {
			folder = (DBFolder) obj;
		}
		if (folder == null) {
			return;
		}
		// Get the family tree
		DBFolderTreeEditable tree = ((CeciliaAppl) _dlg.getApplication()).getTopWindow().getFolders().getTree(folder.getFamily());
		if (tree != null) {
			// Open the folder
			tree.edit(folder, folder.isReadOnly());
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doLocateAction() {
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) _treeElements.getLastSelectedPathComponent();
		CInternalFrame frame = _dlg.getFrame();
		CAppl cAppl = _dlg.getApplication();
		if (frame == null || selectedNode == null){
			return;
		} 

		Object selectedObject = selectedNode.getUserObject();
		// Only components can be located; a folder node from model mode returns here.
		if (!(selectedObject instanceof AltaSub)){
			return;
		}

		DBInternalFrame codeFrame = (DBInternalFrame) frame;
		AltaEquipment equi = (AltaEquipment) codeFrame.getDBWrap();
		// Every graphic in the equipment and in all nested equipment is deselected first, so only
		// the located node stays selected.
		unselectComponentsContent(equi);

		AltaSub sub = (AltaSub) selectedNode.getUserObject();

		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selectedNode.getParent();
		DBInternalFrame frameToUpdate = codeFrame;
		
		// Decides whether the component lives inside nested equipment rather than in the frame's
		// own equipment. In component mode the parent tree node is then an AltaSub: in root > Pump
		// > Valve, Valve lies in Pump's folder. In model mode the path is root > outer folder >
		// inner folder > component, and the outer folder, the grandparent, is the one to edit. A
		// top-level hit keeps codeFrame.
		if (parent.getUserObject() instanceof AltaSub || (parent.getParent() != null && !((DefaultMutableTreeNode)parent.getParent()).isRoot())) {
			Object obj = parent.getUserObject();
			DBFolder folderToEdit = null;

			if (obj instanceof AltaSub) {
				folderToEdit = ((AltaSub) obj).getNode().getDBFolder();
			} else {
				folderToEdit = (DBFolder) ((DefaultMutableTreeNode) parent.getParent()).getUserObject();
			}

			DBFolderTreeEditable tree = ((CeciliaAppl) cAppl).getTopWindow().getFolders().getTree(folderToEdit.getFamily());

			JInternalFrame[] internalFrames = ((CeciliaGUI) cAppl.getTopWindow()).getDesktop().getDesktop().getAllFrames();
			for (JInternalFrame internalFrame : internalFrames){
				if (!(internalFrame instanceof AltaEquipmentFrame)){
					continue;
				}
				DBFolder folderFrame =  ((AltaEquipmentFrame) internalFrame).getDBFolder();

				if (folderFrame.equals(folderToEdit)){
					frameToUpdate = (AltaEquipmentFrame) internalFrame;
				}
				break;
			}

			if (tree != null) {
				// If the chosen frame does not show folderToEdit, the folder is opened and the
				// desktop's selected frame is taken as the one just opened, then cast to
				// AltaEquipmentFrame.
				if (!frameToUpdate.getDBFolder().equals(folderToEdit)){
					tree.edit(folderToEdit, folderToEdit.isReadOnly());
					frameToUpdate = (AltaEquipmentFrame) ((CeciliaGUI) cAppl.getTopWindow()).getDesktop().getDesktop().getSelectedFrame();
				}


			}
		}


		// The graphic is looked up again in the target frame by logical name, instead of using
		// sub.getGraphic() directly.
		AlgaNode node = getRealGraphic(frameToUpdate, sub.getGraphic());
	

		if (node == null){
			return;
		}

		// A hit on a hidden sheet is reported with a warning, and nothing is selected.
		if (node.getParent() instanceof AlgaSheet && !((AlgaSheet) node.getParent()).isVisible()){
			JOptionCecilia.showMessageDialog(frameToUpdate, ResMsgCecilia.getString("DLG_ACTION_SEARCH_COMPOSANT_ON_NOT_VISIBLE_CALC"), ResMsgCecilia.getString("DLG_ACTION_SEARCH_TITLE"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		frameToUpdate.requestFocus();

		node.setSelected(true);

		// Any frame that is neither an equipment frame nor a system frame is treated as a
		// simulation frame.
		AltaContentPanel panel;
		if (frameToUpdate instanceof AltaEquipmentFrame){
			panel = ((AltaEquipmentFrame)frameToUpdate).selectAndGetEditPanel();    		
		} else if  (frameToUpdate instanceof AltaSystemFrame){
			panel = ((AltaSystemFrame)frameToUpdate).getEditPanel();    	
		} else {
			panel = ((AltaSimulFrame)frameToUpdate).getSimulPanel();    	
		}

		panel.locateOnGraphs();
		panel.getView().repaint();

	}

	/**
	 * S'occupe de l'état des boutons selon l'élément sélectionné.
	 * {@inheritDoc}
	 * @see com.ralrolin.cecilia.main.cecilia.actions.search.SearchJTreePanel#selectionTreeValueChanged(javax.swing.tree.DefaultMutableTreeNode)
	 */
	@Override
	public void selectionTreeValueChanged(DefaultMutableTreeNode node) {
		Object object = node.getUserObject();
		// Button 0 is enabled only for component nodes; button 1 is enabled for every node.
		if (!(object instanceof AltaSub)){
			_dlg.getButton(0).setEnabled(false);
			_dlg.getButton(1).setEnabled(true);
		} else {
			_dlg.getButton(0).setEnabled(true);
			_dlg.getButton(1).setEnabled(true);
		}		
	}
	/**
	 * Retourne le vrai graphe dans les feuilles (calculs ou fenêtre parente)
	 * @param frame frame
	 * @param original graphe originel
	 * @return le vrai graphe dans les feuilles (calculs ou fenêtre parente)
	 */
	public AlgaNode getRealGraphic(CInternalFrame frame, AlgaNode original){
		AlgaContent content = null;
		if (frame instanceof AltaEquipmentFrame){
			content = ((AltaEquipmentFrame) frame).selectAndGetEditPanel().getView().getContent();
		} else if (frame instanceof AltaSystemFrame){
			content = ((AltaSystemFrame) frame).getEditPanel().getView().getContent();
		} else {
			content = ((AltaSimulFrame) frame).getSimulPanel().getView().getContent();
		}


		// The HashSet drops graphs that appear on several sheets but has no fixed order, so if two
		// nodes share a logical name, either one may be returned.
		Collection<AlgaGraph>graphs = new HashSet<AlgaGraph>();
		for (AlgaSheet sheet : content.getSheets()) {
			graphs.addAll(sheet.getGraphs());
		}

		for (AlgaGraph graph : graphs){		
			if (!(graph instanceof AlgaNode)){
				continue;
			}
			AlgaNode node = (AlgaNode) graph;
			// Matching is by logical name only; null is returned when no node on any sheet has
			// that name.
			String originalName = original.getLogical().getName();
			String nodeName = node.getLogical().getName();
			if (nodeName.equals(originalName)){
				return node;
			}

		}
		return null;
	}

	/**
	 * Single pass that covers both modes, depending on _searchForModels. In model mode, components
	 * whose folder reference path matches are grouped under that folder's node. In component mode,
	 * components with matching names are kept. In both modes, nested equipment that yields hits
	 * gets a parent node holding them.
	 */
	private Set<DefaultMutableTreeNode> getComponentsFiltered(AltaEquipment equipment, Pattern pattern){
		Set<DefaultMutableTreeNode>setNodes = new LinkedHashSet<DefaultMutableTreeNode>();

		for (AltaSub sub : equipment.getSubs()){
			AltaNode node = sub.getNode();
			DBFolder folder = node.getDBFolder();
			String nameToCheck = _searchForModels ? folder.getRefPath() : sub.getName();
			Set<DefaultMutableTreeNode>setNodeEquipment = new LinkedHashSet<DefaultMutableTreeNode>();

			if (node instanceof AltaEquipment){
				setNodeEquipment.addAll(getComponentsFiltered((AltaEquipment) node, pattern));
			} 

			DefaultMutableTreeNode existingNode = _searchForModels ? getElementInSet(setNodes, folder) : getElementInSet(setNodes, sub);
			if (!setNodeEquipment.isEmpty() && existingNode == null){
				if (_searchForModels){
					existingNode = new DefaultMutableTreeNode(folder);
				} else {
					existingNode = new DefaultMutableTreeNode(sub);
				}
				setNodes.add(existingNode);
				for (DefaultMutableTreeNode nodeEquip : setNodeEquipment){
					existingNode.add(nodeEquip);
				}
			}

			if (pattern.matcher(nameToCheck).find()){
				if (_searchForModels){
					if (existingNode == null){
						existingNode = new DefaultMutableTreeNode(folder);
						setNodes.add(existingNode);
					} 
					existingNode.add(new DefaultMutableTreeNode(sub));				 
				} else {
					if (existingNode == null){
						setNodes.add(new DefaultMutableTreeNode(sub));
					} 
				}				
			}
		}

		return setNodes;
	}

	/**
	 * Recursive name search: a matching component gets a node, and a component whose nested
	 * equipment holds hits gets a node, or reuses one, with those hits as children. A non-matching
	 * container therefore still appears: pattern Valve under Pump gives Pump > Valve.
	 * LinkedHashSet keeps the order of getSubs.
	 */
	private Set<DefaultMutableTreeNode> findComponentsInMBSA(AltaEquipment equipment, Pattern pattern){
		Set<DefaultMutableTreeNode>setNodes = new LinkedHashSet<DefaultMutableTreeNode>();

		for (AltaSub sub : equipment.getSubs()){
			AltaNode node = sub.getNode();
			// Reuses the node getElementInSet finds for this sub at this level, so the same sub is
			// not added twice.
			DefaultMutableTreeNode existingNode = getElementInSet(setNodes, sub);

			if (pattern.matcher(sub.getName()).find() && existingNode == null){
				existingNode = new DefaultMutableTreeNode(sub);
				setNodes.add(existingNode);
			} 

			if (node instanceof AltaEquipment){
				Set<DefaultMutableTreeNode>setNodeEquipment = new LinkedHashSet<DefaultMutableTreeNode>();
				setNodeEquipment.addAll(findComponentsInMBSA((AltaEquipment) node, pattern));
				if (!setNodeEquipment.isEmpty()){
					if (existingNode == null){
						existingNode = new DefaultMutableTreeNode(sub);
						setNodes.add(existingNode);
					}
					for (DefaultMutableTreeNode nodeEquip : setNodeEquipment){
						existingNode.add(nodeEquip);
					}	 
				} 					
			}
		}

		return setNodes;
	}

	/**
	 * Groups hits by folder: each component whose folder reference path matches becomes a child of
	 * that folder's node. Subs P1 and P2 built from the same folder therefore show as one folder
	 * node with children P1 and P2. Nested hits go under a new folder node only when this level
	 * has no node for that folder yet; otherwise they are not attached.
	 */
	private Set<DefaultMutableTreeNode> findModelsInLibrary(AltaEquipment equipment, Pattern pattern){
		Set<DefaultMutableTreeNode>setNodes = new LinkedHashSet<DefaultMutableTreeNode>();



		for (AltaSub sub : equipment.getSubs()){
			AltaNode node = sub.getNode();

			DBFolder folder = node.getDBFolder();
			DefaultMutableTreeNode existingNode = getElementInSet(setNodes, folder);
			if (node instanceof AltaEquipment){
				Set<DefaultMutableTreeNode>setNodeEquipment = new LinkedHashSet<DefaultMutableTreeNode>();
				setNodeEquipment.addAll(findModelsInLibrary((AltaEquipment) node, pattern));
				if (!setNodeEquipment.isEmpty() && existingNode == null){
					existingNode = new DefaultMutableTreeNode(folder);
					setNodes.add(existingNode);
					for (DefaultMutableTreeNode nodeEquip : setNodeEquipment){
						existingNode.add(nodeEquip);
					}
				} 					
			}

			if (pattern.matcher(folder.getRefPath()).find()){
				if (existingNode == null){
					existingNode = new DefaultMutableTreeNode(folder);
					setNodes.add(existingNode);
				} 
				existingNode.add(new DefaultMutableTreeNode(sub));				 
			}
		}

		return setNodes;
	}

	/**
	 * Recurses through nested equipment, deselecting each sub graphic and then calling
	 * changeSelectGraphs on every level's content.
	 */
	private void unselectComponentsContent(AltaEquipment equipment){
		for (AltaSub sub : equipment.getSubs()){

			sub.getGraphic().setSelected(false);
			if (sub.getNode() instanceof AltaEquipment){
				unselectComponentsContent((AltaEquipment) sub.getNode());
			} 
		}

		equipment.getContent().changeSelectGraphs(null, false);
	}

	@Override
	public SearchAction.SearchContext getContext() {
		// The selection path is saved with the text, tree model and mode, so doUpdateData can
		// restore the search later.
		TreePath path = _treeElements.getSelectionPath ();
		return new SearchAction.SearchContext(_filtreJTF.getText(), _treeElements.getModel(), path, _searchForModels);
	}

	@Override
	protected void doUpdateData(SearchAction.SearchContext context) {
		// Changing the combo selection fires its listener, which sets _searchForModels and calls
		// resetContext before super.doUpdateData applies the rest of the context.
		if (context.isForModels()){
			_searchModelCB.setSelectedItem(ResMsgCecilia.getString("DLG_ACTION_SEARCH_MODELS"));
		} else {
			_searchModelCB.setSelectedItem(ResMsgCecilia.getString("DLG_ACTION_SEARCH_COMPONENTS"));
		}
		
		super.doUpdateData(context);
	}
	@Override
	public void updateEnabled(boolean selectable) {
		super.updateEnabled(selectable);
		
		// The mode label and combo follow the same enabled state as the inherited controls.
		_searchLbl.setEnabled(selectable);
		_searchModelCB.setEnabled(selectable);
	}
}
