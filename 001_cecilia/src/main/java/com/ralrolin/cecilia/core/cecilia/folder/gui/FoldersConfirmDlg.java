/*
 * Abstract dialog that shows a collection of folders as a tree, with header and footer labels
 * above and below it and a button panel underneath. Subclasses supply the title and the two label
 * texts. The constructor calls getLabelTitle and make, and make calls the other two getters, so
 * these run before the subclass's own fields are set. make fills the tree, expands every
 * non-version node, then calls init and pack. refreshLabel re-reads the three texts after the
 * state behind them changes.
 */
package com.ralrolin.cecilia.core.cecilia.folder.gui;

import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeRenderer;
import com.ralrolin.cecilia.core.cecilia.folder.SetFolderTreeModel;
import com.ralrolin.cecilia.core.cecilia.folder.SetFolderTreeNode;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

@SuppressWarnings("serial")
public abstract class FoldersConfirmDlg extends JDialogCecilia {
	Collection<DBFolder> _folders;
	
	protected JTree _ctrlTree;
	JLabel _lblHeader, _lblFooter;
	
	abstract protected String getLabelTitle();
	abstract protected String getLabelHeader();  
	abstract protected String getLabelFooter();  

	public FoldersConfirmDlg(Window win, Collection<DBFolder> folders) {
		super(win, true);
		_folders=folders;
		setTitle(getLabelTitle());
		make();

		// The dialog is centred on the top container of win.
		setLocationRelativeTo(JOptionCecilia.getTopContainerOf(win));
	}
	
	private void make() {
		getContentPane().setLayout(new BorderLayout());
		JPanel panel=new JPanel(new GridBagLayout());

		SetFolderTreeModel model=new SetFolderTreeModel(_folders);
		_ctrlTree=new JTree(model);
		_ctrlTree.setCellRenderer(new DBFolderTreeRenderer());
		_ctrlTree.setRootVisible(false);
		_ctrlTree.setRowHeight(ResIcoAbstract.getIconSize());
		
		JScrollPane scrollPane=new JScrollPane(_ctrlTree);
		// The visible row count grows with the square root of the folder count, capped at 20: 1
		// folder gives 7 rows, 4 give 14, 9 give 20.
		_ctrlTree.setVisibleRowCount((int)Math.min(7.0*Math.sqrt(_folders.size()),20));
		
		panel.add(_lblHeader=new JLabel(getLabelHeader()), new GridBagConstraints(0,0,1,1, 0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));

		// The tree spans two columns and takes all extra space, while the labels keep their
		// natural size.
		panel.add(scrollPane, new GridBagConstraints(0,1,2,1, 1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(0,5,5,5),0,0));

		// The larger top inset sets the footer apart from the tree.
		panel.add(_lblFooter=new JLabel(getLabelFooter()), new GridBagConstraints(0,2,1,1, 0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(15,5,5,5),0,0));

		panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(createButPanel(), BorderLayout.SOUTH);
		
		// Starting from the root, the recursion in doExpand opens every branch that holds no
		// version.
		doExpand(model, Collections.singleton(model.getRoot()));
		init();
		pack();
	}

	/**
	 * Expands the path to each node, then recurses into its children. Version nodes are neither
	 * expanded nor descended into.
	 */
	protected void doExpand(SetFolderTreeModel model, Collection<SetFolderTreeNode> treeNodes) { 
		for(SetFolderTreeNode treeNode : treeNodes) {
			if(treeNode.getDBFolder().isVersion()) continue;
			
			TreeNode[] pathNodes=model.getPathToRoot(treeNode);
			// Nodes with no path to the root are skipped, along with their subtrees.
			if(pathNodes==null) continue;
			if(pathNodes.length==0) continue;

		    TreePath treePath=new TreePath(pathNodes);
		    if(_ctrlTree.isExpanded(treePath)==false) _ctrlTree.expandPath(treePath);
		    
		    int nbrChildren=treeNode.getChildCount();
		    // Leaves need no recursion, since they have no children to expand.
		    if(nbrChildren==0) continue;

		    List<SetFolderTreeNode> nodeChildren=treeNode.getChildren();
		    if(nodeChildren!=null) {
		    	doExpand(model, nodeChildren);
		    }
		}
	}
	
	@Override
	protected boolean verifyParameters() {
		// There is nothing to validate, so this always returns true.
		return true;
	}

	protected void refreshLabel() {
		setTitle(getLabelTitle());
		_lblHeader.setText(getLabelHeader());
		_lblFooter.setText(getLabelFooter());
	}

}
