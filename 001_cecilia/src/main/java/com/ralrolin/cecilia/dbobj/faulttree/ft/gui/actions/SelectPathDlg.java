package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Dialog for select one or more paths.
 */
public class SelectPathDlg extends JDialogCecilia  {

	/** The list */
	protected final JList _ctrlList = new JList();
	
	/**
	 * The constructor.
	 * @param win the parent window
	 * @param paths the paths in selection
	 * @param ftChild the child variable shown in the label
	 * @param selectionMode the selection mode
	 * @param labelStr the label of dialog
	 */
	public SelectPathDlg(Window win, List<List<FTVariableAbstract>> paths, FTVariableAbstract ftChild, int selectionMode, String labelStr) {
		super(win, true);
		// Each list element is one path, a List of variables whose last entry is the parent.
		_ctrlList.setListData(paths.<Object> toArray());
		_ctrlList.setCellRenderer(getDefaultListCellRendererSelectPath());
		_ctrlList.setSelectionMode(selectionMode);
		
		// double click for validation
		_ctrlList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only a left-button double click validates; single clicks just select.
				if (e.getClickCount() < 2) {
					return; //===>
				}
				if (!SwingUtilities.isLeftMouseButton(e)) {
					return; //===>
				}
				validDialog();
			}
		});

		JScrollPane scroll = new JScrollPane(_ctrlList);
		scroll.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scroll, BorderLayout.CENTER);
		
		JLabel label = new JLabel(ResMsgArbor.msgFormat(labelStr, ftChild.getName()));
		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().add(label, BorderLayout.NORTH);
		
		getContentPane().add(createButPanel(true), BorderLayout.SOUTH);
		init();
		pack();
		
		setModal(true);
	}
	
	/**
	 * Gets the default list cell renderer select path.
	 *
	 * @return the default list cell renderer select path
	 */
	protected DefaultListCellRenderer getDefaultListCellRendererSelectPath() {
		return new DefaultListCellRenderer() {
			
			@SuppressWarnings("rawtypes")
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				 // Called for the selection colours and border; the text set below replaces the
				 // default one.
				 super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				 List<FTVariableAbstract> item = (List<FTVariableAbstract>) value;
				 String parent = null;
				 // Example: path [A, B, C] shows C; the tooltip lists A, then B indented by two
				 // spaces, then C in bold indented by four.
				 int idxParent = item.size() - 1;
				 StringBuilder sb = new StringBuilder();
				 sb.append("<html>");
				 for (int i = 0; i < item.size(); ++i) {
					 for (int j = i; j > 0; --j) {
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
				 // An empty path has no parent: it shows <???> with no tooltip.
				 if (parent == null) {
					 setText("<???>");
					 setToolTipText(null);
				 } else {
					 setText(parent);
					 setToolTipText(sb.toString());
				 }
				 return this;
			}		          
	     };
			          
	}

	/**
	 * Verify the parameters.
	 * 
	 * @return true if ok
	 */
	@Override
	protected boolean verifyParameters() {
		// At least one path must be selected before the dialog can be validated.
		if (_ctrlList.getSelectedValue() == null) {
			JOptionPane.showMessageDialog(getOwner(), ResMsgArbor.getString("SELECTION_PATH_ERROR"), ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Gets the selected path.
	 * @return the selected path (format list of FTVariableAbstract = parent variable)
	 */
	public List<List<FTVariableAbstract>> getSelectPath() {
		// May hold several paths when the selection mode allows multiple selection.
		return _ctrlList.getSelectedValuesList();
	}
	
	/**
	 * Sets the selectedparent.
	 * @param ftVar the selected parent.
	 */
	public void setSelectedParent(FTVariableAbstract ftVar) {
		boolean selected = false;
		for (int i = 0; i < _ctrlList.getModel().getSize(); ++i) {
			@SuppressWarnings("unchecked")
			List<FTVariableAbstract> paths = (List<FTVariableAbstract>) _ctrlList.getModel().getElementAt(i);
			// Compared by name, and only the first matching path is selected.
			if (paths.get(paths.size() - 1).getName().equals(ftVar.getName())) {
				_ctrlList.setSelectedIndex(i);
				selected = true;
				break;
			}
		}
		// Focus moves to OK only when a path matched.
		if (selected) {
			_ctrlOK.requestFocus();
		}
	}
}
