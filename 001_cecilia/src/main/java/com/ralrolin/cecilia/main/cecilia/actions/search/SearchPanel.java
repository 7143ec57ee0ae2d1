package com.ralrolin.cecilia.main.cecilia.actions.search;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.main.cecilia.ResMsgCecilia;
import com.ralrolin.cecilia.main.cecilia.gui.CInternalFrame;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Abstract class for create a panel for the search action
 * @see SearchJListPanel
 */
@SuppressWarnings("serial")
public abstract class SearchPanel extends JPanel {
	
	/* Body */
	// Dialog
	protected final SearchDlg _dlg;
	
	// Type
	protected final SearchDlg.SearchType _type;
	
	// Model name
	protected JLabel _modelLbl;
	
	// Filter text field
	protected JTextField _filtreJTF;
	
	// Case sensitive?
	protected boolean _isCaseSensitive = false;
	
	// Filtre label
	private JLabel _filtreLbl;
	private JButton _searchButton;
	private JCheckBox _caseSensitiveBox;
	
	
	/**
	 * Constructor
	 * @param dlg Dialog
	 * @param type Type of search
	 */
	protected SearchPanel(SearchDlg dlg, SearchDlg.SearchType type) {
		// The layout must be set before createPrincipalPanel runs, as its panel is added at
		// CENTER.
		super(new BorderLayout());
		_dlg = dlg;
		_type = type;
		// Called from the constructor: subclass overrides run before subclass fields are
		// initialised, so they may only use what they create themselves.
		JPanel panel = createPrincipalPanel();
		add(panel, BorderLayout.CENTER);
	}
	
	
	/**
	 * Returns the current frame
	 * @return Frame
	 */
	protected CInternalFrame getFrame() {
		return _dlg.getFrame();
	}
	
	
	/**
	 * Creates the principal panel
	 * @return The panel
	 */
	protected JPanel createPrincipalPanel() {		
		
		// creates mainPanel
		JPanel panel = new JPanel(new GridBagLayout());
				
		// Model name
		_modelLbl = new JLabel(" ");

		// search filter
		int y = 0;
		// Row y is shared by label, field and button; y moves on only after the last cell of a
		// row.
		_filtreLbl = new JLabel(ResMsgCecilia.getString("DLG_ACTION_SEARCH_FILTER"));
		_filtreJTF = new JTextField();
		_filtreJTF.setToolTipText(ResMsgCore.getString("FT_SEARCH_TABLE_REGEX_TOOLTIP"));

		_searchButton = new JButton(ResIcoCore.getImageIcon("BUT_SEARCH"));
		_searchButton.addActionListener(e -> doFillWithData());
			
		_caseSensitiveBox = new JCheckBox(ResMsgCecilia.getString("DLG_ACTION_SEARCH_CASE_SENSITIVE"));
		// The flag is read by createPattern only at the next search.
		_caseSensitiveBox.addActionListener(e -> _isCaseSensitive = _caseSensitiveBox.isSelected());
		
		_filtreJTF.addActionListener((ActionEvent evt) ->
			{
				// Enter on an empty field does nothing; the search button still runs with an empty
				// filter, which matches everything.
				if (_filtreJTF.getText().isEmpty()) return;
			
				doFillWithData();
				// Focus moves to the results so Enter then triggers the locate action.
				getComponentForResult().requestFocus();	
			});

		// model name
		if(_type != SearchDlg.SearchType.BIBLIO)
			panel.add(_modelLbl, new GridBagConstraints(0, y++, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		// filter text and button
		panel.add(_filtreLbl, new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(_filtreJTF, new GridBagConstraints(1, y, 1, 1, 100, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(_searchButton, new GridBagConstraints(2, y++, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(_caseSensitiveBox, new GridBagConstraints(0, y++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		// data components
		JComponent scrollPane = createComponentForResult();
		// Only the result area takes the extra height, weight 100 in both directions.
		panel.add(scrollPane, new GridBagConstraints(0, y, 3, 1, 100, 100, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		
		// Add action
		createActions();

		// createActions runs last, because it needs the result component built just above.
		return panel;
	}
	
	
	/**
	 * Creates the data component
	 * @return Component
	 */
	abstract protected JComponent createComponentForResult();
		
		
	/**
	 * Returns the data component used for rendering the data. 
	 * @return The component
	 */
	abstract protected JComponent getComponentForResult();
	
	
	/**
	 * Launchs the search
	 */
	abstract protected void doFillWithData();
		
		
	/**
	 * Performs the main search action
	 */
	abstract public void doLocateAction();
	

	/**
	 * Performs the 'open data' search action
	 */
	abstract public void doOpenAction();	

	
	/**
	 * Performs the action of data updating
	 * @param context Context
	 */
	abstract protected void doUpdateData(SearchAction.SearchContext context);
	
	
	/**
	 * Returns the context
	 * @return The context
	 */
	abstract public SearchAction.SearchContext getContext();
	
	
	/**
	 * Reset the context
	 */
	abstract public void resetContext();
	
	
	/**
	 * Flush some data in the GUI 
	 */
	public void exit() {
		// A single space keeps the label's height so the layout does not shift.
		_modelLbl.setText(" ");
	}
	

	/**
	 * Updates the model name
	 * @param name Model name
	 */
	public void setModelName(String name) {
		_modelLbl.setText(ResMsgCecilia.msgFormat("DLG_ACTION_SEARCH_CURRENT_MODELE", name));
	}

	
	/**
	 * Updates this panel with a new context
	 * @param context Context
	 */
	public void update(SearchAction.SearchContext context) {
		_filtreJTF.setText(context.getSearchText());
		// The filter text is restored before the data, so both reflect the same context.
		doUpdateData(context);
		revalidate();
		repaint();
	}
	
	
	/**
	 * Creates the actions and add it in the data component
	 */
	protected void createActions() {
		// Add action for 'Locate' (ENTER)
		getComponentForResult().getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "locateAction");
		// Enter on the result component triggers locate; Alt+Enter below triggers open.
		getComponentForResult().getActionMap().put("locateAction", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {				
				doLocateAction();
			}
		});			

		// Add action for 'Open' (ALT + ENTER)
		getComponentForResult().getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.ALT_DOWN_MASK), "openAction");
		getComponentForResult().getActionMap().put("openAction", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doOpenAction();
			}
		});	
		
		// Double le clic 
		getComponentForResult().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a left double click acts; Alt chooses open over locate, as with the keys.
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
					if(e.isAltDown())
						doOpenAction();
					else
						doLocateAction();
				}
			}
		});
	}
	
	
	/**
	 * This method recovers all the DBFolder objects.
	 * @param cAppl Context
	 * @param folders Folders
	 * @param recups Result
	 * @param treats Computed folders
	 * @param type Type
	 */
	protected static void recupAllFolderObject(CAppl cAppl, Collection<DBFolder> folders, Set<DBFolder> recups, Set<DBFolder> treats, SearchDlg.SearchType type) {
		// Recursive walk; treats records folders already seen so cycles or shared children are
		// visited once.
		for (DBFolder dbFolder : folders) {
			
			// Image searches keep only IMAG folders and everything else skips them; a skipped
			// folder's children are not visited either.
			if(	(type == SearchDlg.SearchType.IMAGE && dbFolder.getFamily() != DBFolder.Family.IMAG) 
					|| 	(type == SearchDlg.SearchType.BIBLIO && dbFolder.getFamily() == DBFolder.Family.IMAG) 
					|| 	treats.contains(dbFolder))
				continue;

			treats.add(dbFolder);

			// Children not loaded on the folder are fetched through a DAO.
			List<DBFolder> children = dbFolder.getChildren();
			if (children == null)
				children = cAppl.getDAOFactory().createFolderDAO().findChildren(dbFolder);

			// Children are collected before the folder itself is tested.
			recupAllFolderObject(cAppl, children, recups, treats, type);

			if (dbFolder.getObject() != null) {
				// A folder with an object is kept only if it is a version.
				if (dbFolder.isVersion())
					recups.add(dbFolder);
				continue;

			} else if (dbFolder.isVersion()) {
     			// Without an object, only versioned folders of the BTP families listed are kept.
     			switch (dbFolder.getFamily()) {
     			case BTP_APPLICATION:
     			case BTP_AUTHOR:
     			case BTP_SUBSTANTIATION:
     				recups.add(dbFolder);
     				break;
     				
  				default: break;
     			}
			}
		}
	}

	
	/**
	 * Enables or disables the component
	 * @param selectable Enabled or not
	 */
	public void updateEnabled(boolean selectable) {
		_filtreLbl.setEnabled(selectable);
		_filtreJTF.setEnabled(selectable);
		_modelLbl.setEnabled(selectable);
		_searchButton.setEnabled(selectable);
		_caseSensitiveBox.setEnabled(selectable);
	}

		
	/**
	 * Creates the pattern for search of equation
	 * @return Pattern for equation or <code>null</code> if the search pattern is not valid.
	 */
	protected Pattern createPattern() {
		String filterStr = _filtreJTF.getText();
		try {
			// Flag 0 gives a case-sensitive match.
			return Pattern.compile(filterStr, _isCaseSensitive ? 0 : Pattern.CASE_INSENSITIVE);
		} catch (PatternSyntaxException e) {
			// On a bad pattern the user sees the regex error and focus returns to the field;
			// callers must treat null as "no search".
			JOptionPane.showMessageDialog(_filtreJTF, ResMsgCecilia.msgFormat("DLG_ACTION_SEARCH_ERR_REGEX", e.getMessage()), JOptionCecilia.getTopTitleOf(this), JOptionPane.ERROR_MESSAGE);
			_filtreJTF.requestFocus();
			return null;
		}
	}
		
}
