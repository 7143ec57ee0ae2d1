/*
 * Dialog that edits one synchronisation of an equipment: its name, its remark and an ordered list
 * of event paths. make builds the form, a tree of the equipment's events and the event table;
 * setSynchro must then be called to load the data and set _system, which the double-click handler
 * and the name check both read. Double-clicking an event leaf in the tree adds its path to the
 * table, and selecting one table row selects the matching node in the tree. verifyParameters gates
 * closing, and getName, getLabel and getEvents read the edited values back.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.tree.JTreeUtility;
import com.ralrolin.cecilia.dbobj.general.ObjectWithName;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.UtilOcas;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSynchro;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/** edit the properties of an Equipment->Synchronisation
 */
public class AltaSynchroEditDlg extends JDialogCecilia 
{	
	/******************************************************************************************************************************/	
	/** 
	 */
	public AltaSynchroEditDlg(Window owner)
		{super(owner);
		make();
		}	

	JTextField _ctrlName;
	JComboBox _ctrlType;
	JTextArea _ctrlRemark;
	/**
	 * Table model holding the synchronisation's events, kept sorted by path by the double-click
	 * insertion below.
	 */
	AltaSubEventTableModel _ctrlEvtsModel;
	AltaSubEventTablePanel _ctrlEvtsPanel;
	JLabel _ctrlSystemPath;
	/**
	 * Tree model restricted to event fields and rooted at the edited equipment once setSynchro
	 * runs.
	 */
	AltaEquipmentTreeModel _ctrlSystemModel;
	JTree _ctrlSystemTree;
	
	/** general building 
	 */
	protected void make()
		{	init();

		JPanel north=new JPanel(new GridBagLayout());
		JLabel lblName=new JLabel(ResMsgVoc.getString("VOC_NAME"));
		
		_ctrlName=new JTextField();
		JLabel lblRemark=new JLabel(ResMsgVoc.getString("VOC_COMMENTS"));
		_ctrlRemark=new JTextArea(3,25);
		JScrollPane scrollRemark=new JScrollPane(_ctrlRemark);
		north.add(lblName,new GridBagConstraints(0,0, 1,1, 0,0, GridBagConstraints.WEST,GridBagConstraints.NONE,  new Insets(2,2,2,2),0,0));
		north.add(_ctrlName,new GridBagConstraints(1,0, 1,1, 1,0, GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,  new Insets(2,2,2,2),0,0));
		north.add(lblRemark,new GridBagConstraints(0,1, 1,1, 0,0, GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,  new Insets(2,2,2,2),0,0));
		north.add(scrollRemark,new GridBagConstraints(1,1, 1,1, 1,1, GridBagConstraints.WEST,GridBagConstraints.BOTH,  new Insets(2,2,2,2),0,0));
		north.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		
		// The model starts empty and is filled by populateWith in setSynchro.
		_ctrlEvtsModel=new AltaSubEventTableModel(new ArrayList<AltaEvt>(),north);
		// Overrides refreshCtrl so that selecting exactly one event row in the table also expands,
		// scrolls to and selects the matching node in the tree.
		_ctrlEvtsPanel=new AltaSubEventTablePanel(this,_ctrlEvtsModel)
			{
			/** refresh the control */
			@Override
			protected void refreshCtrl()
				{super.refreshCtrl();
				if (getSelectedRowCount()!=1) return;
				int row=getSelectedRow();	// cible selected
				AltaEvt init=_ctrlEvtsModel.getItemAt(row);
				// constructTreePath returns null when the stored path has no node in the current
				// tree, and the tree is then left alone.
				TreePath tp=_ctrlSystemModel.constructTreePath(init.getPath());
				if (tp!=null)
					{_ctrlSystemTree.expandPath(tp);
					_ctrlSystemTree.scrollPathToVisible(tp);
					_ctrlSystemTree.setSelectionPath(tp);
					}
				}
			};
		_ctrlEvtsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 10));

		// setSynchro replaces this text with the equipment's reference path.
		_ctrlSystemPath=new JLabel("Project/System/Model;1");
		_ctrlSystemPath.setIcon(ResIcoCore.getImageIcon("FOLDER_MODEL_"));
		_ctrlSystemPath.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
		
		_ctrlSystemModel=new AltaEquipmentTreeModel();
		_ctrlSystemModel.setFilter(AltaEquipmentTreeModel.VisibleField.EVENTS);
		// Limits the tree to event fields, with setOnlySub set on the model.
		_ctrlSystemModel.setOnlySub(true);
		
		_ctrlSystemTree=new JTree(_ctrlSystemModel);
		_ctrlSystemTree.setRootVisible(false);
		_ctrlSystemTree.setCellRenderer(new AltaEquipmentTreeRenderer());
		_ctrlSystemTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// Rows are as tall as the icons so that the renderer's icons are not clipped.
		_ctrlSystemTree.setRowHeight(ResIcoAbstract.getIconSize());
		// Double-clicking a tree leaf with the left button adds that event to the table, but only
		// while the dialog is editable.
		_ctrlSystemTree.addMouseListener(new MouseAdapter()
			{public void mouseClicked(MouseEvent e)
				{if (!_bEditable) return;
				if (e.getClickCount()!=2) return; // only double click
				if (!SwingUtilities.isLeftMouseButton(e)) return; // only left
				TreePath treepath=_ctrlSystemTree.getSelectionPath();
				if (treepath==null) return;		// nothing
				if (_ctrlSystemModel.isLeaf(treepath.getLastPathComponent()))
					{String path=_ctrlSystemModel.constructPath(treepath);
					// the path must be an event 
					AltaEvt addEvt=null;
					// The leaf's path is resolved against the equipment, and only paths that name
					// an AltaEvent are accepted.
					ObjectWithName obj=_system.findFieldFromPath(path);
					if ((obj==null)||!(obj instanceof AltaEvent)) return;
					addEvt=new AltaEvt(path,false);
					// Finds the first row whose path sorts after the new one, which keeps the
					// table in ascending order. For rows "a.e1" and "a.e3", the new path "a.e2"
					// compares greater than row 0 and less than row 1, so idxInsert becomes 1.
					int idxInsert=-1;
					for (int i=0;(idxInsert<0)&&(i<_ctrlEvtsModel.getRowCount());i++)
						{AltaEvt init=_ctrlEvtsModel.getItemAt(i);
						int cmp=path.compareTo(init.getPath());
						// A path already in the table is not added twice; the existing row is
						// selected instead.
						if (cmp==0)
							{_ctrlEvtsPanel.getTableCtrl().getSelectionModel().setSelectionInterval(i,i);
							return;
							}
						else if (cmp<0) idxInsert=i;
						}
					// No row sorts after the new path, so it is appended at the end.
					if (idxInsert<0)
						{_ctrlEvtsModel.addData(addEvt);
						idxInsert=_ctrlEvtsModel.getRowCount()-1;
						}
					else
						_ctrlEvtsModel.insertData(addEvt,idxInsert);
					// Selecting the added row also triggers refreshCtrl, which brings the tree
					// back to the same node.
					_ctrlEvtsPanel.getTableCtrl().getSelectionModel().setSelectionInterval(idxInsert,idxInsert);
					}
				}
			});
		
		JPanel southWest=new JPanel(new BorderLayout());
		southWest.add(_ctrlSystemPath,BorderLayout.NORTH);
		southWest.add(new JScrollPane(_ctrlSystemTree),BorderLayout.CENTER);
		southWest.setBorder(BorderFactory.createEmptyBorder(5,10,10,5));
		JSplitPane southSplit=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,southWest,_ctrlEvtsPanel);

		JSplitPane centerSplit=new JSplitPane(JSplitPane.VERTICAL_SPLIT,north,southSplit);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(centerSplit,BorderLayout.CENTER);
		getContentPane().add(createButPanel(),BorderLayout.SOUTH);
		
		setTitle(ResMsgOcas.getString("MENU_GLOBAL_SYNC"));
		setModal(true);
		// pack computes the natural size, and 120 pixels are then added to the width.
		pack();
		Dimension size=getSize();
		size.width+=120;
		setSize(size);
		// A proportional divider location depends on the split pane's current size, so it is set
		// only after pack and setSize.
		southSplit.setDividerLocation(.33);
		
		setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
		}
	
	/**
	 * Read by the double-click handler, so a read-only dialog can still be browsed but cannot add
	 * events.
	 */
	boolean _bEditable=true;
	AltaEquipment _system;
	String _initName;
	/**
	 * Holds the names of every other synchronisation in the collection, with the edited one
	 * skipped by identity.
	 */
	HashSet<String> _setNameTaboo=new HashSet<String>();
	/**
	 * Loads a synchronisation into the controls. The tree's expansion state is saved before the
	 * root changes and restored after, so expanded nodes survive reloading.
	 */
	public void setSynchro(AltaSynchro sync,Collection<AltaSynchro> allSynchro,AltaEquipment equip)
		{_system=equip;
		_setNameTaboo.clear();
		for (AltaSynchro otherSynchro:allSynchro)
			if (otherSynchro==sync) continue;
			else _setNameTaboo.add(otherSynchro.getName());
		_initName=sync.getName();
		_ctrlName.setText(_initName);
		_ctrlRemark.setText(sync.getLabel());
		_ctrlEvtsModel.populateWith(sync.getEvents(),_system);
		_ctrlSystemPath.setText(equip.getRefPath());
		JTreeUtility.Configuration config=JTreeUtility.saveConfiguration(_ctrlSystemTree);
		_ctrlSystemModel.setRoot(equip,true);
		JTreeUtility.loadConfiguration(_ctrlSystemTree,config);
		}
	

	// check if all parameters are valid
	@Override
	protected boolean verifyParameters()
		{String name=_ctrlName.getText().trim();
		if (name.isEmpty())
			{String title=ResMsgVoc.getString("VOC_NAME");
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlName),
				ResMsgCore.msgFormat("MSG_ERR_FIELD_EMPTY",title),
				getTitle(),
				JOptionPane.ERROR_MESSAGE);
			_ctrlName.requestFocus();
			return(false);
			}

		// An unchanged name skips validation, so the synchronisation can keep its current name.
		if (!_initName.equals(name))
			{String errMsg=UtilOcas.validateNameAltaRica(name, _system);
	        if (errMsg!=null)
	            {JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), 
	                errMsg,
	                ResMsgVoc.getString("VOC_ERROR"), 
	                JOptionPane.ERROR_MESSAGE);
	            return false;
	            }
	        }
		return(true);
		}
	
	/** change the edition state */
	public void setEditable(boolean editable)
		{if (_bEditable==editable) return;
		_bEditable=editable;
		_ctrlName.setEditable(editable);
		_ctrlRemark.setEditable(editable);
		_ctrlEvtsPanel.setEditable(editable);
		}

	/**
	 * Overrides Component.getName, so this returns the trimmed name typed in the field rather than
	 * the component's own name.
	 */
	public String getName() {return(_ctrlName.getText().trim());}
	public String getLabel() {return(_ctrlRemark.getText());}
	/**
	 * Returns the event paths in table order, which is ascending for rows added by double-click.
	 */
	public List<String> getEvents()
		{List<String> result=new ArrayList<String>();
		for (int i=0;i<_ctrlEvtsModel.getRowCount();i++)
			{AltaEvt init=_ctrlEvtsModel.getItemAt(i);
			result.add(init.getPath());
			}
		return result;
		}
}
