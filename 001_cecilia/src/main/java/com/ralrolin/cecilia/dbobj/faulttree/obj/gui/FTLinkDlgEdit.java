/*
 * Modal dialog, kept as a single shared instance, that attaches a link to a fault-tree variable.
 * It shows the variable's name and description, lets the user pick a target equation, and takes an
 * optional generic name. Callers must call setVariable before each use: it fills the fields and
 * works out which folders the picker must hide, walking project folders upward from the current
 * tree's folder. verifyParameters, an override of the base dialog's check, refuses an incomplete
 * choice, and getFTLink and getLabel then read the result back. In reader mode the fields are
 * read-only and a close-only button panel is added.
 */
package com.ralrolin.cecilia.dbobj.faulttree.obj.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.dependencies.Generate;
import com.ralrolin.cecilia.core.cecilia.dependencies.GenerateDepFolders;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.dsf.DSFEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationPanelSelect;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEquationAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTLink;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/*
 *	Utilisée pour associer un lien à une variable
 */
public class FTLinkDlgEdit extends JDialogCecilia
{
	CeciliaAppl     _appl;
	/**
	 * The shared instance is built on the first getInstance call and returned by every later call.
	 */
	private static FTLinkDlgEdit __dlg = null;

	JTextField 			_ctrlName;
	JTextArea	        _ctrlLabel; 				// Tooltip
	FTEquationPanelSelect			_ctrlPanelSubTree;
	JTextField			_ctrlGeneric;
	JLabel				_lblGeneric;

	FTEquation			_ftEquation;
	FTVariable
		                _ftVariable;
	FTLink
			            _ftLink;

//-----------------------------------------------------------------------------
	public static FTLinkDlgEdit getInstance(Window owner, CeciliaAppl appl)
	{
		// owner and appl are used only on the first call; later calls return the existing dialog,
		// still tied to the first owner and application.
		if (__dlg == null)
			__dlg = new FTLinkDlgEdit(owner, appl);
		return __dlg;
	}
	/** Editable sauf si readerMode */
	protected boolean isEditable()
		{ return !_appl.isReader(); }

//-----------------------------------------------------------------------------
	private FTLinkDlgEdit(Window owner, CeciliaAppl appl)
		throws HeadlessException
	{
		super(owner, ResMsgArbor.getString("TITLE_EDIT_LINK"), true);
		// _appl must be set before make(), because isEditable() reads it while the panels and
		// buttons are built.
		_appl = appl;
		make();
		fixSize(owner);
	}
	/** Positionnement par défaut */
	protected void fixSize(Window owner)
	{
		pack();
		// The fixed 720 by 450 size replaces the size pack() computed; pack() still lays the
		// components out first.
		setSize(720, 450);
		setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));
	}
//-----------------------------------------------------------------------------
	private void make()
	{
		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( createContentPanel(), BorderLayout.CENTER );
		// Reader mode gets only a close-button panel instead of the normal button panel.
		if (isEditable())
			getContentPane().add(createButPanel(), BorderLayout.SOUTH);		
			else
			getContentPane().add(createButPanelClose(), BorderLayout.SOUTH);
		
		init();
	}
//-----------------------------------------------------------------------------
	/** Crée le panel de contenu (variable et lien) */
	protected Component createContentPanel()
	{
		JPanel content = new JPanel(new GridBagLayout());
		// Row 0 has weighty 0.6 and the link panel in row 2 has weighty 0, so extra height goes to
		// the name and description area; row 1 stays empty.
		content.add( createFatherPanel(), 
			new GridBagConstraints(0,0, 1,1, 1.,0.6, GridBagConstraints.NORTH,
								   GridBagConstraints.BOTH,
								   new Insets(5,5,5,5), 0, 0)
				   );
	
		content.add( createLinkPanel(), 
		new GridBagConstraints(0,2, 1,1, 1.0, 0.0, 
							   GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
							   new Insets(5,5,5,5), 0, 0)
		);
		
		content.setBorder( BorderFactory.createEmptyBorder(5,5,5,5) );

		return content;
	}

	private Component createFatherPanel()
	{
		_ctrlName = new JTextField( 20 );
		_ctrlName.setEnabled( false );
		_ctrlLabel = new JTextArea( 5, 20 );
		// The name field is always disabled; the description is editable only outside reader mode.
		_ctrlLabel.setEditable( isEditable() );

		JPanel panel = new JPanel( new GridBagLayout() );
			panel.add( new JLabel( ResMsgVoc.getString("VOC_NAME") ),
					   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
											  GridBagConstraints.WEST, GridBagConstraints.NONE,
											  new Insets(5,5,5,5), 0, 0)
					 );
			panel.add( _ctrlName,
					   new GridBagConstraints(1, 0, 4, 1, 1.0, 0.0, 
											  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						 					  new Insets(5,5,5,5), 0, 0)
					 );
			
			JScrollPane scrollLabel = new JScrollPane(_ctrlLabel);
			panel.add( new JLabel( ResMsgVoc.getString("VOC_DESCRIPTION") ),
					   new GridBagConstraints(0, 1, 1, 1, 0., 0., 
											  GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
											  new Insets(5,5,5,5), 0, 0)
					 );
			
			panel.add( scrollLabel,
					   new GridBagConstraints(1, 1, 4, 1, 1.0, 1.0, 
											  GridBagConstraints.WEST, GridBagConstraints.BOTH,
											  new Insets(5,5,5,5), 0, 0)
					 );
			
		return panel;
	}
//-----------------------------------------------------------------------------
	/** Crée le panel de choix des liens */
	protected Component createLinkPanel()
	{
		// The override runs each time the picker refreshes with an equation. A DSFEquation
		// disables the generic label and field, while any other equation, or null, enables them
		// again. It reads _lblGeneric and _ctrlGeneric, which are created just below.
		_ctrlPanelSubTree = new FTEquationPanelSelect(_appl, true ) {
			@Override
			protected void refreshWithEquation(FTEquationAbstract equation) { // callback de refresh
				super.refreshWithEquation(equation);
				boolean    isDSF = equation != null && equation instanceof DSFEquation;

				_lblGeneric.setEnabled(!isDSF);
				_ctrlGeneric.setEnabled(!isDSF);
			}
		};
		_ctrlPanelSubTree.setFilterDSF(true)            // les dsf
						.setFilterTree(true);           // les trees seulement
		_lblGeneric = new JLabel(ResMsgArbor.getString("MSG_LBL_LINK_GENERIC") );			
		_ctrlGeneric = new JTextField(20);

		JPanel panel = new JPanel(new GridBagLayout());
			panel.add(  _ctrlPanelSubTree,
					    new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0)
            );
			panel.add(  _lblGeneric,
					    new GridBagConstraints(0, 1, 1, 1, 0., 0., 
											  GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
											  new Insets(5,5,5,5), 0, 0)
					 );
			
			panel.add(  _ctrlGeneric,
					    new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, 
											  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
											  new Insets(5,5,5,5), 0, 0)
					 );

		panel.setBorder( BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
							ResMsgArbor.getString("VOC_LINK_AT")
							) );
		// Editability is applied once the controls exist, to the picker and to the generic field
		// alike.
		_ctrlPanelSubTree.setEditable(isEditable()); 
		_ctrlGeneric.setEditable(isEditable()); 

		return panel;
	}
//-----------------------------------------------------------------------------
	/** Initialise le dialogue avec la variable et son lien éventuel */
	public void setVariable(FTEquation ftEquation
					        ,FTVariable ftVar
						    ,FTLink     ftLink 
			  )
	{
		// ftEquation and ftVar must not be null: the equation's folder and the variable's name and
		// label are read below. ftLink may be null for a variable that has no link yet.
		_ftEquation = ftEquation;                   // quel Arbre de défaillance
		_ftVariable = ftVar;
		_ftLink     = ftLink;
		GenerateDepFolders
			depsFolder;
		Set <DBFolder> 
				dependFolders,
				excludeFolders
				;

		// Définit les dossiers dépendants à exclure

		depsFolder = new GenerateDepFolders(_appl.getDAOFactory())
		{
			// Returning true for every family except PROJECT limits the dependency walk to project
			// folders.
			@Override
			protected boolean dontTreatThisFamily(DBFolder.Family family)
				{ return family != DBFolder.Family.PROJECT; }	
		};
		depsFolder.setDirection(Generate.Direction.UP); // On cherche les parents
		depsFolder.prepare(_ftEquation.getDBFolder(),   // le dossier en cours de traitement
							_ftEquation.getDBFolder(),       // celui de départ dans la sélection
							null);
		
		// Each dependent folder gives exclusions. A version folder excludes its parent and every
		// child of that parent, and any other folder excludes only itself. Example: if the walk
		// returns a version V1 whose parent B holds V1 and V2, then B, V1 and V2 are all excluded.
		// The HashSet drops repeats when several versions share a parent.
		dependFolders = depsFolder.getDepends(false);
		// Fixe les exclusions de dossiers
		excludeFolders = new HashSet<DBFolder>();

		for (DBFolder dependFolder : dependFolders)      // les dossiers des branches
		{
			if (dependFolder.isVersion())               		// Exclure des versions -> (branches)
				{
				excludeFolders.add(dependFolder.getParent());
				// Maintenant on les ajoute à exclure
				List <DBFolder> children = dependFolder.getParent().getChildren();
				// When the parent has no loaded child list, its children are fetched through the
				// folder DAO instead.
				if (children == null)
					children = _appl.getDAOFactory().createFolderDAO().findChildren(dependFolder.getParent());
				for (DBFolder dbChild :children )
					excludeFolders.add(dbChild);
				}
			else
				excludeFolders.add(dependFolder);
		}

		// The picker receives the exclusions before the current link is selected in it below.
		_ctrlPanelSubTree.defineExcludeFolders(excludeFolders);

		_ctrlName.setText(_ftVariable.getName());
		// The caret is set to 0 so that long texts show from their start.
		_ctrlName.setCaretPosition(0);
		_ctrlLabel.setText( _ftVariable.getLabel() );
		_ctrlLabel.setCaretPosition(0);
		// With an existing link, its target and generic are shown. Without one, the picker is
		// cleared and the generic emptied, so nothing from an earlier use of the shared dialog
		// remains.
		if (_ftLink != null)
			{
			_ctrlPanelSubTree.setEquation(_ftLink.getSubTree());
			_ctrlGeneric.setText(_ftLink.getGeneric());
			}
		else
			{
			_ctrlPanelSubTree.setEquation(null);
			_ctrlGeneric.setText("");			
			}
	}	
//-----------------------------------------------------------------------------	
	@Override
	protected boolean verifyParameters() 
	{
		FTEquationAbstract	ftEquation;
		
		ftEquation = _ctrlPanelSubTree.getEquation();
		// A link target is required; with none, an error is shown and focus returns to the picker.
		if (ftEquation == null)	{
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlPanelSubTree),
                        ResMsgArbor.getString("MSG_ERR_DSF_NO_SUBTREE"),
                        getTitle(),
                        JOptionPane.ERROR_MESSAGE);
			_ctrlPanelSubTree.requestFocus();
			return false;			
			}
		if (!(ftEquation instanceof DSFEquation))				 // pas Oblogatoire pour les DSF
			{
			String generic = _ctrlGeneric.getText().trim();
			// The generic is checked only when the target is not a DSF equation. After trimming,
			// an empty value is accepted. A non-empty one must get 0 from DBFactory.verifyName;
			// otherwise an error is shown and focus moves to the field.
			if (!generic.isEmpty() && (DBFactory.verifyName(generic) != 0) )
				{
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlGeneric),
						ResMsgArbor.getString("MSG_ERR_LINK_GENERIC"),
						getTitle(),
						JOptionPane.ERROR_MESSAGE);
				_ctrlGeneric.requestFocus();
				return false;						
				}
			}
		return true;
	}
//-----------------------------------------------------------------------------
	public String getLabel() 
	{
		// Returns the description text as typed, without trimming.
		return _ctrlLabel.getText();
	}

	/**
	 * Builds a new link from the current selection, following the same rules as verifyParameters.
	 * It returns null when no equation is selected or when a non-empty generic fails
	 * DBFactory.verifyName. For a DSF target the generic is never set; otherwise the trimmed text,
	 * which may be empty, is stored.
	 */
	public FTLink	getFTLink()
	{
		FTEquationAbstract		ftEquation;
		FTLink					ftResult;
		
		ftEquation = _ctrlPanelSubTree.getEquation();
		if (ftEquation == null)
			return null;

		ftResult = new FTLink().setSubTree(ftEquation.getCopy()); // vrai Copie
		if (!(ftEquation instanceof DSFEquation))
			{
			String generic = _ctrlGeneric.getText().trim();
			if (!generic.isEmpty() && (DBFactory.verifyName(generic) != 0) )
				return null;

			ftResult.setGeneric(generic);				
			}	
		return ftResult;
	}
//-----------------------------------------------------------------------------
}
