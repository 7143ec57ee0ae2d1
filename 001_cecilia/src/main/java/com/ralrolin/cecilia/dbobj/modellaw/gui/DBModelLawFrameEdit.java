/*
 * Edits a DBModelLaw in a frame whose base class is given dbEvent.getCopy(). The constructor
 * builds three blocks: a definition block (path, then application, author and substantiation combo
 * boxes filled from folder roots), a description area and a LawPanel, then loads the object into
 * them through refreshControl and clears the modified flag. verifyData requires an application and
 * an author, lets the law panel and the description check themselves, then defers to the base
 * class. save writes the selections and the law back before doSave. Each combo change and each law
 * dependency change recomputes the "WORKING" relations passed to updateDependTimeUpdt, and the
 * modified state is shared with the law panel.
 */
package com.ralrolin.cecilia.dbobj.modellaw.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.dependencies.DependsListener;
import com.ralrolin.cecilia.core.cecilia.folder.FolderRenderer;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.list.ArrayListModel;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.gui.LawPanel;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapFrameEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Manager a model event frame.
 */
public class DBModelLawFrameEdit extends DBWrapFrameEdit
{
	/**
	 * Used only by createListModel, when a folder root yields no children.
	 */
	private static final Logger _LOG = Logger.getLogger(DBModelLawFrameEdit.class.getPackage().getName());
	/**
	 * The combos hold DBFolder items; the substantiation list also starts with a blank placeholder
	 * whose ID is -1, meaning "none".
	 */
	JComboBox _ctrlApplication,_ctrlAuthor,_ctrlSubstantiation;

	LawPanel _ctrlLaw;
	

	@Override
	protected String getDBLabel()
	{
		return ResMsgVoc.getString("VOC_EVENTS_MODEL");
	}
	
	
	@Override
	public DBModelLaw getDBWrap()
	{
		return (DBModelLaw)super.getDBWrap();
	}
	
	/**
	 * Construction.
	 */
	public DBModelLawFrameEdit(DBModelLaw dbEvent,CeciliaAppl appl)
	{
		super(dbEvent.getCopy(),appl);
		
		getContentPane().setLayout(new BorderLayout());
		// createCenterPanel must run before refreshControl, because it creates the combos and the
		// law panel that refreshControl fills.
		getContentPane().add(createCenterPanel(),BorderLayout.CENTER);
		getContentPane().add(createAndPlugLogsButtonAt(createSaveAndClosePanel()),BorderLayout.SOUTH);
		pack();
		
		refreshControl();
		// refreshControl calls setSelectedItem on each combo, and JComboBox fires an action event
		// for that, so the listeners in createComboBox have already set the flag to true; this
		// reset makes a freshly opened frame read as unmodified.
		setModified(false);
	}
	
	/**
	 * Return if the dialog is modified.
	 */	
	@Override
	public boolean isModified()
	{
		// The frame counts as modified if either its own fields or the law panel changed.
		if(super.isModified())
		{
			return true;
		}
		return _ctrlLaw.isModified();
	}
	/**
	 * Indicate that a field is modified.
	 */
	@Override
	public void setModified(boolean value)
 	{
 		// The flag is pushed to the law panel too, so clearing it after opening also clears the
 		// panel's flag.
 		super.setModified(value);
 		
 		_ctrlLaw.setModified(value);
 	}

	
	/**
	 * Contrôle les données de la fenêtre.
	 * @return le retour est vrai si l'operation s'est deroulee correctement.
	 */
	@Override
	public boolean verifyData()
	{
		// Checks run in order (application, author, law, description, base class); the first
		// failure shows its message, focuses the field where it can, and stops. Substantiation is
		// optional and is not checked.
		if (_ctrlApplication.getSelectedItem()==null)
		{
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
					ResMsgCore.msgFormat("MSG_ERR_VALUE_SELECT_FIELD",ResMsgVoc.getString("VOC_APPLICATION")),
					ResMsgVoc.getString("VOC_ERROR"),
					JOptionPane.ERROR_MESSAGE);
			_ctrlApplication.requestFocus();
			return false;
		}

		if (_ctrlAuthor.getSelectedItem()==null)
		{
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
					ResMsgCore.msgFormat("MSG_ERR_VALUE_SELECT_FIELD",ResMsgVoc.getString("VOC_AUTHOR")),
					ResMsgVoc.getString("VOC_ERROR"),
					JOptionPane.ERROR_MESSAGE);
			_ctrlAuthor.requestFocus();
			return false;
		}
		
		// A false result from the law panel ends verification without any further message here.
		if(!_ctrlLaw.validateParams(null))return false;
		
		if (!verifyDescription()) return false;
		
		return super.verifyData();
	}


	/**
	 * Save the data.
	 */
	@Override
	public boolean save()
	{
		// A read-only frame returns false without writing anything into the object.
		if (isReadOnly()) return false;
		
		getDBWrap().setApplication((DBFolder)_ctrlApplication.getSelectedItem());
		getDBWrap().setAuthor((DBFolder)_ctrlAuthor.getSelectedItem());
		DBFolder dbSubst = (DBFolder)_ctrlSubstantiation.getSelectedItem();
		// Both no selection and the blank placeholder (ID -1) store a null substantiation. For
		// example, choosing the blank first line clears a previously set substantiation.
		if(dbSubst==null || dbSubst.getID()==-1L)
			getDBWrap().setSubstantiation(null);
		else getDBWrap().setSubstantiation(dbSubst);
			
		getDBWrap().setLaw(_ctrlLaw.getLaw());

		// The path and name fields are refreshed from the folder only after doSave succeeds; the
		// name shown is the parent folder's name.
		if (!doSave())return false;
		
		_ctrlPath.setText(getDBFolder().getRefPath());
		_ctrlName.setText(getDBFolder().getParent().getName());
		return true;
	}

	
	@Override
	protected void refreshControl()
	{
		super.refreshControl();
		
		_ctrlApplication.setSelectedItem(getDBWrap().getApplication());
		_ctrlAuthor.setSelectedItem(getDBWrap().getAuthor());
		// A null substantiation leaves the combo with no selection rather than on the placeholder;
		// save treats both the same.
		_ctrlSubstantiation.setSelectedItem(getDBWrap().getSubstantiation());
		_ctrlLaw.setLaw(getDBWrap().getLaw());
	}

	private Component createCenterPanel()
	{
		// Definition, description and law are stacked in one column. Only description (weighty 1)
		// and law (weighty 0.5) grow, so extra height is split between them 2:1.
		JPanel result = new JPanel(new GridBagLayout());
		
		// Chemin, Nom

		result.add(createTitlePanel(createDefinitionCtrl(),ResMsgVoc.getString("VOC_DEFINITION")),new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
		
		result.add(createTitlePanel(createDescriptionCtrl(),ResMsgVoc.getString("VOC_DESCRIPTION")),new GridBagConstraints(0,1,1,1,1,1,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,2,2,2),0,0));
	
		result.add(createTitlePanel(createLawCtrl(),ResMsgVoc.getString("VOC_LAW")),new GridBagConstraints(0,2,1,1,1,0.5,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,2,2,2),0,0));

		return result;
	}
	
	/**
	 * Retourne le model de list
	 */
	private ComboBoxModel createListModel(String rootKey,boolean bDelItem)
	{
		// Lists the children of the root folder found for rootKey, preferring the root's loaded
		// children and otherwise asking the DAO. A missing root or missing children is logged and
		// gives an empty list. With bDelItem, a blank entry is prepended.
		ArrayListModel<DBFolder> model = new ArrayListModel<DBFolder>();
		
		List<DBFolder> list = null;
		DAOFolder daoFolder = getApplication().getDAOFactory().createFolderDAO();
		DBFolder dbRoot = daoFolder.getRootID(rootKey);
		if(dbRoot!=null)
		{
			list = dbRoot.getChildren();
			if(list==null)
			{
				list = daoFolder.findChildren(dbRoot);
			}
		}
		if(list==null)
		{
			_LOG.severe("Pas de noeud enfant trouv\u00e9 pour la racine : "+rootKey);
			list = new ArrayList<DBFolder>();
		}
		if(bDelItem)
		{
			// Empty first entry allowing to clear the selection
			List<DBFolder> tmp = new ArrayList<DBFolder>(list.size()+2);
			// The ID -1 is what save and getWorkingRelation test to treat this entry as "no
			// substantiation".
			tmp.add(new DBFolder(-1L).setName("     "));
			tmp.addAll(list);
			list = tmp;
		}
		model.setList(list);
		return model;
	}
	
	private Collection<DBRelation> getWorkingRelation()
	{
		// Builds one relation of type "WORKING" from this frame's folder to each selected folder,
		// tagged by its role; the substantiation placeholder is skipped. The law then adds its own
		// relations to the same set.
		Set<DBRelation> relations = new HashSet<DBRelation>();
		DBFolder srcFolder= getDBFolder();
		String srcType = "WORKING";
		DBFolder dbFolder = null;
		
		if((dbFolder=(DBFolder)_ctrlApplication.getSelectedItem())!=null)
		{
			relations.add(new DBRelation(srcFolder,srcType,dbFolder, "FRB_APPL"));
		}
		if((dbFolder=(DBFolder)_ctrlAuthor.getSelectedItem())!=null)
		{
			relations.add(new DBRelation(srcFolder,srcType,dbFolder, "FRB_AUTHOR"));
		}
		if((dbFolder=(DBFolder)_ctrlSubstantiation.getSelectedItem())!=null && dbFolder.getID()!=-1)
		{
			relations.add(new DBRelation(srcFolder,srcType,dbFolder, "FRB_SUBST"));
		}
		Law law = _ctrlLaw.getLaw();
		if(law!=null)
		{
			law.addRelation(srcFolder,srcType, relations);
		}
		
		return relations;
	}
	private JComboBox createComboBox(ComboBoxModel model)
	{
		JComboBox result = new JComboBox(model);
		result.setEditable(false);
		// Combos are disabled when the frame is not editable.
		result.setEnabled(isEditable());
		result.setRenderer(new FolderRenderer().setDisplayIcon(false).setDisplayPath(false));
		result.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Every selection change, including the programmatic ones made by refreshControl,
				// marks the frame modified and recomputes the dependency relations.
				setModified(true);
				getDBWrap().updateDependTimeUpdt(getApplication().getDAOFactory(),getWorkingRelation());
			}
		});
		return result;
	}
	
	private Component createDefinitionCtrl()
	{
		
		JPanel result = new JPanel(new GridBagLayout());
		
		// Only substantiation gets the blank entry; application and author cannot be cleared, in
		// line with verifyData requiring both.
		_ctrlApplication = createComboBox(createListModel("BTP_APPLICATIONS",false));
		_ctrlAuthor = createComboBox(createListModel("BTP_AUTHORS",false));
		_ctrlSubstantiation = createComboBox(createListModel("BTP_SUBSTANTIATIONS",true));
		
		int posY = 0;

		// The path row spans all four columns. Application gets its own row, and author and
		// substantiation share the next row in columns 0–1 and 2–3.
		result.add(createPathCtrl(true),new GridBagConstraints(0,posY,4,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		posY++;
		result.add(new JLabel(ResMsgVoc.getString("VOC_APPLICATION")),new GridBagConstraints(0,posY,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,5,5,5),0,0));
		result.add(_ctrlApplication,new GridBagConstraints(1,posY,1,1,0.5d,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,00,5,10),0,0));
		posY++;
		result.add(new JLabel(ResMsgVoc.getString("VOC_AUTHOR")),new GridBagConstraints(0,posY,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,5,5,5),0,0));
		result.add(_ctrlAuthor,new GridBagConstraints(1,posY,1,1,0.5,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,5,10),0,0));
		
		result.add(new JLabel(ResMsgVoc.getString("VOC_SUBSTANTIATION")),new GridBagConstraints(2,posY,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,5,5),0,0));
		result.add(_ctrlSubstantiation,new GridBagConstraints(3,posY,1,1,0.5,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,5,5),0,0));

		return result;
	}
	
	/**
	 * Retourne la zone de saisie de la description.
	 */
	@Override
	protected Component createDescriptionCtrl()
	{
		// Presets a 5-row by 40-column text area before the base class builds the description
		// control around it.
		if(_ctrlDescription==null)
		{
			_ctrlDescription = new JTextArea(5,40);
		}
		return super.createDescriptionCtrl();
	}
	
	private Component createLawCtrl()
	{
		final CECFactory cecFactory = getApplication().getDAOFactory(); 
		
		_ctrlLaw = new LawPanel(cecFactory.getLawManager(),getApplication());
		_ctrlLaw.setEnabled(isEditable());
		_ctrlLaw.setPreferredSize(new Dimension(200,150));
		// A law dependency change only recomputes the relations; the law's own modified state is
		// kept by the panel and read through isModified.
		_ctrlLaw.addDependsListener(new DependsListener()
		{
			@Override
			public void changeDepends()
			{
				getDBWrap().updateDependTimeUpdt(getApplication().getDAOFactory(),getWorkingRelation());
			}
		});
		return _ctrlLaw;
	}
	
}
