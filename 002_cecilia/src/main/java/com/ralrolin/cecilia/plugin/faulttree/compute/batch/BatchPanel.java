/*
 * Provides a Swing panel for building and editing a batch of fault-tree computations, held in a
 * BatchCompute and shown through a BatchTableModel. Folders dropped on the panel are resolved into
 * FTEquation wrappers and appended as BatchItem rows. Toolbar, popup and double-click actions open
 * reusable dialogs that edit the tree root, tree configuration or compute settings of the selected
 * rows; afterwards errors are rechecked and the buttons refreshed. Loading a batch file goes
 * through a CModelessThread and then validates every item. A lazily built attribute map is shared
 * by the compute dialog and the error checks.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.batch;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.action.CModelessThread;
import com.ralrolin.cecilia.core.cecilia.folder.dnd.DBFolderList;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.CeciliaFactory;
import com.ralrolin.cecilia.dbobj.faulttree.config.FTConfig;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTPanelTableFolder;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.plugin.faulttree.compute.ComputeType;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResIcoCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDConfig;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.ArborRenderer;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.w3c.dom.Element;

public class BatchPanel extends FTPanelTableFolder
{
	private static Logger _LOG = Logger.getLogger(BatchPanel.class.getPackage().getName());
	/**
	 * _batch is the single source of items: the table model wraps it, and load, save and the error
	 * checks all act on it directly.
	 */
	Plugable _plugable;
	BatchCompute _batch;
	CeciliaAction _ctrlEditCompute;
	CeciliaAction _ctrlEditTree;
	CeciliaAction _ctrlUp;
	CeciliaAction _ctrlDown;
	/**
	 * Created only in createBottomPanel; load dereferences both controls, so that panel must exist
	 * before a batch is loaded.
	 */
	JComboBox _ctrlSaveResults;
	JCheckBox _ctrlIgnoreReference;
	
	public BatchPanel(Plugable plugable,  JDialog dlg, BatchCompute batch)
	{
		// The superclass constructor runs before _plugable and _batch are assigned. Both are set
		// before initialise(), so overridden builders such as createModel that read _batch see
		// them.
		super((CAppl)plugable.getAppl(), dlg);		
		_plugable = plugable;
		_batch = batch;
		// Build the component
		initialise();
	}
	
	@Override
	protected void createModel()
	{
		// Rows of the table are the items of _batch, so model edits and batch edits are the same
		// data.
		_model = new BatchTableModel(_batch);	
	}
	/**
	 * The cast holds only because createModel always installs a BatchTableModel.
	 */
	private BatchTableModel getModel()
	{
		return (BatchTableModel) _model;
	}
	
	protected void doDropDnD(final DBFolderList dataDnD, final Point point)
	{		
		// The drop work runs in firstDo of a CModelessThread; invokeLater is left empty because
		// adding folders has nothing to report afterwards.
		CModelessThread action = new CModelessThread( this)
			{
				@Override
				protected void firstDo()
				{
					privateAddFolders( dataDnD, point); 		
				}
				@Override
				protected void invokeLater(){}
			};
		action.createAndStartThread("Batch/DnD");
	}
	private void privateAddFolders( final DBFolderList dataDnD, final Point point)
	{
		super.addFolders( dataDnD.getFolders());
	}
	/**
	 * Each folder is turned into its business wrapper through the factory. A folder with no
	 * wrapper, or with a wrapper that is not an FTEquation, is skipped with an info log and adds
	 * no row.
	 */
	@Override
	protected void addToBatch(DBFolder node)
	{
		CECFactory cecFactory = (CECFactory) _cAppl.getDAOFactory();
		// Recuperation de la donnee
		DBWrap dbWrap = cecFactory.findOrCreateWrap(node);
		if (dbWrap == null)
		{
			_LOG.info("Impossible de lire l'equation associee au dossier : "+node.getRefPath());
			return;
		}
		if (!(dbWrap instanceof FTEquation))
		{
			_LOG.info("La donnée métier associé au dossier n'est pas une equation : "+node.getRefPath());
			return;
		}
		BatchItem item = new BatchItem((CeciliaFactory) cecFactory, (FTEquation) dbWrap);
		getModel().addData(item);
	}
	
	/**
	 * Maps each attribute key to its allowed values. It stays null until createMapAttributes runs,
	 * and is then reused by the compute dialog and by every checkError call.
	 */
	Map<Attr.Key, Set<String>> _attributes = null;
	
	/**
	 * Walks the attribute folder tree depth-first. Version folders are leaves: if their wrapper is
	 * a DBAttrib, it is stored as its own key. Any other folder only recurses into its children.
	 */
	private void createMapAttributes_rec(DBFolder dbFolder, Map<Attr.Key, Set<String>>attributes, DAOFolder daoFolder, CECFactory cecFactory)
	{
		if (dbFolder.isVersion())
		{
			DBWrap dbWrap = cecFactory.findOrCreateWrap(dbFolder);
			if ((dbWrap != null) && (dbWrap instanceof DBAttrib))
			{
				DBAttrib dbAttrib = (DBAttrib) dbWrap;
				Set<String> enums = null;
				// Enum values are copied into a LinkedHashSet so their order is kept. Non-enum
				// attributes map to the immutable empty set, which means "no fixed list".
				if (dbAttrib.getType() == AttrType.ENUM)
					enums = new LinkedHashSet<>(dbAttrib.getEnums());
				else
					enums = Collections.emptySet();
				attributes.put(dbAttrib, enums);
			}
		}
		else
		{
			List<DBFolder> children = dbFolder.getChildren();
			// A folder whose children are not yet cached has them fetched through the DAO, so the
			// walk also works on folders that were never expanded.
			if (children == null)
				children = daoFolder.findChildren(dbFolder);
			for (DBFolder dbChild: children)
			{
				createMapAttributes_rec(dbChild, attributes, daoFolder, cecFactory);
			}
		}
	}
	
	/**
	 * Synchronized and guarded by the null test, so the map is built at most once even though both
	 * checkErrors and createDlgItemCompute call this.
	 */
	private synchronized void createMapAttributes()
	{
		if (_attributes == null)
		{
			_attributes = new HashMap<Attr.Key, Set<String>>();
			CECFactory cecFactory = (CECFactory) _plugable.getAppl().getDAOFactory();
			DAOFolder daoFolder = cecFactory.createFolderDAO();
			DBFolder dbFolder = daoFolder.getRootID("ATTRIBUTES");
			createMapAttributes_rec(dbFolder, _attributes, daoFolder, cecFactory);
		}
	}
	
	ArborRenderer _renderer;
	EngineBDDConfig _engineBDDConfig;
	/**
	 * The renderer goes to the model at once, but the compute dialog copies it only when it is
	 * first created, so set this before the first compute edit.
	 */
	public void setRenderer(ArborRenderer renderer)
	{
		_renderer = renderer;		
		getModel().setRenderer(_renderer);
	}	
	/**
	 * Read only when the compute dialog is first created, so a later call does not reach an
	 * existing dialog.
	 */
	public void setEngineBDDConfig(EngineBDDConfig engineBDDConfig)
	{
		_engineBDDConfig = engineBDDConfig;		
	}
	@Override
	public String getPathSave()
	{
		// Returns the last directory remembered under the plugin option, or "." if none is stored.
		return PlugableUtility.getStrOpt(_plugable, "plugable.option.path", ".");
	}
	@Override
	protected File displayDlgFile(boolean save, String path)
	{
		// When the user picks a file, its parent directory is stored as the plugin option, so the
		// next dialog opens there. A cancel returns null and leaves the option unchanged.
		File file = super.displayDlgFile(save, path);
		if (file != null)
		{
			_plugable.setOption("plugable.option.path", file.getParent());
		}
		return file;
	}
	
	BatchItemComputeDlg _dlgItem = null;
	/**
	 * The dialog is built once and then reused. It takes the attribute map, renderer and engine
	 * config that exist at that moment.
	 */
	protected void createDlgItemCompute()
	{
		if (_dlgItem == null)
		{
			createMapAttributes();
			_dlgItem = new BatchItemComputeDlg(SwingUtilities.getWindowAncestor(_table), _plugable, _attributes);
			_dlgItem.setRenderer(_renderer);
			_dlgItem.setEngineBDDConfig(_engineBDDConfig);
			_dlgItem.pack();
			_dlgItem.setLocationRelativeTo(_table);
		}
	}
	/**
	 * Returns false without showing the dialog when verifyExports rejects the items. Otherwise it
	 * returns the dialog's result, read after setVisible returns. A single item puts its tree path
	 * in the title; several items get a generic title.
	 */
	protected boolean displayDlgItemCompute(Collection<BatchItem> items)
	{
		createDlgItemCompute();
		if(! verifyExports( items)) return false;
		if (items.size() == 1)
		{
			BatchItem item = items.iterator().next();
			_dlgItem.setTitle(ResCompute.msgFormat("BATCH_DLG_CONFIG_TITLE", item.getTreePathForFiles()));	
		}
		else
		{
			_dlgItem.setTitle(ResCompute.getString("BATCH_DLG_CONFIG_TITLE_MULTIPLE"));		
		}
		_dlgItem.setBatchItems(items);
		_dlgItem.setVisible(true);
		return _dlgItem.getResult();
	}
	/**
	 * The dialog works on copies keyed by row index. Only a confirmed dialog writes the copies
	 * back, so a cancel leaves every row untouched.
	 */
	protected void editComputeConfiguration(int[] idxs)
	{
		Map<Integer, BatchItem> map = new LinkedHashMap<>();
		for (int i : idxs)
		{
			BatchItem item = getModel().getItem(i);
			BatchItem copy = item.getCopy();
			map.put(i, copy);
		}
		if (displayDlgItemCompute(map.values()))
		{
			for (Map.Entry<Integer,BatchItem> entry : map.entrySet())
			{
				int idx = entry.getKey();
				BatchItem item = entry.getValue();
				getModel().setItem(idx, item);
				// Error slot 2 is the one cleared after a compute edit. Slot 0 holds path and
				// access errors and slot 1 holds configuration errors; both are set by
				// checkErrors.
				item.setError(2, null);
			}
			// recheck des erreurs
			Map<String, BatchItem> exportsFileMap = new HashMap<>(); 
			// Every item, not just the edited ones, is cleared and rechecked with one shared
			// exportsFileMap, so the whole batch is compared again after the edit. _attributes is
			// already built here, because displayDlgItemCompute created the dialog.
			int nbrItems = _batch.getNbrItem();
			for (int i=0 ; i < nbrItems ; i++)
			{
				_batch.getItem(i).setError(2, null);
				_batch.getItem(i).checkError(_attributes,exportsFileMap);
			}
			// Signals an update of column 2 from row 0 to the last row (Integer.MAX_VALUE as
			// lastRow), then adds the edited rows back to the selection across all columns.
			getModel().fireTableChanged(new TableModelEvent(getModel(),0, Integer.MAX_VALUE, 2));
			for (Integer i : map.keySet())
				_table.addRowSelectionInterval(i, i);
			_table.addColumnSelectionInterval(0, _table.getColumnCount() - 1);
		}
		refreshCtrl();
	}
	
	BatchItemTreeDlg _dlgTree = null;
	protected void createDlgTree()
	{
		if (_dlgTree == null)
		{
			_dlgTree = new BatchItemTreeDlg(SwingUtilities.getWindowAncestor(_table));
			_dlgTree.pack();
			_dlgTree.setLocationRelativeTo(_table);
		}
	}
	/**
	 * Merges the selected items' roots and configurations into one initial dialog state. For the
	 * root, currentRoot keeps a shared value. It becomes "" with the checkbox on when every item
	 * has a root but the roots differ, and "" with the checkbox off when no item has a root. It
	 * becomes null when items with and without a root are mixed. Examples: roots "A","A" give "A";
	 * "A","B" give "" checked; "A","B","" give null; "","" give "" unchecked.
	 */
	protected void editTreeConfiguration(int[] idxs)
	{
		createDlgTree();
		List<BatchItem> listItems = new ArrayList<>();
		for (int i : idxs)
		{
			BatchItem item = getModel().getItem(i);
			listItems.add(item);
		}

		List<List<FTConfig>> configs = new ArrayList<List<FTConfig>>();
		boolean firstItem = true;
		BatchItem firstElem = listItems.iterator().next();
		String currentRoot = firstElem.getRootConfig();
		String currentConfig = firstElem.getTreeConfig();
		boolean selectCheckBox = currentRoot != null && !currentRoot.isEmpty();
		// True only while every item seen so far has a non-empty root. It lets two empty values be
		// told apart: a real "no root", or the "" left behind by differing roots.
		boolean notEmptyValue = !currentRoot.isEmpty();
		updateConfigs(firstElem, configs);
		for (BatchItem item : listItems)
		{
			if(firstItem)
			{
				firstItem = false;
				continue;
			}
			if(item.getRootConfig() != null && currentRoot != null && item.getRootConfig().isEmpty() && currentRoot.isEmpty())
			{
				if(notEmptyValue)
				{
					currentRoot = null;
				}
				else
				{
					currentRoot = "";
					selectCheckBox = false;
				}

			}else if (item.getRootConfig() != null && currentRoot != null 
				&& !item.getRootConfig().isEmpty() && !currentRoot.isEmpty() && !item.getRootConfig().equals(currentRoot))
			{ 
				currentRoot = "";
				selectCheckBox = true;
			}else
			{
				if(currentRoot == null 
					|| (!currentRoot.equals(item.getRootConfig()) 
					&& !(currentRoot.isEmpty() && item.getRootConfig().isEmpty()))
				)
					currentRoot = null;
			}
			notEmptyValue &= !item.getRootConfig().isEmpty(); 
			// Once any item's configuration differs from the first one, currentConfig becomes "",
			// meaning "mixed".
			if (!currentConfig.equals(item.getTreeConfig()) && !currentConfig.equals(""))
				currentConfig = "";
			updateConfigs(item, configs);
		}
		// configs gets one list per item whose equation could be read. If none could be read, the
		// dialog is not shown and the table is not refreshed.
		if(configs.size() == 0)
			return;
		// Intersects the configuration lists using FTConfig.equals. After each pass the order
		// follows the later list. For example, [a,b,c] then [c,a] gives [c,a].
		List<FTConfig> possibleConfigs = new ArrayList<>(configs.get(0));
		boolean onlyEmptyConfigs = configs.get(0).isEmpty();
		for (int i = 1; i < configs.size(); i++)
		{
			List<FTConfig> list = new ArrayList<>();
			onlyEmptyConfigs &= configs.get(i).isEmpty();
			for (FTConfig config : configs.get(i).toArray(new FTConfig[0]))
			{
				if (!possibleConfigs.contains(config))
					continue;
				list.add(config);
			}
			possibleConfigs = list;
		}
		// When every equation has no configurations at all, a single "Default" entry is offered.
		if(possibleConfigs.isEmpty() && onlyEmptyConfigs)
		{
			possibleConfigs.add(new FTConfig().setName("Default"));
		}
		List<String> possibleConfigsStr = possibleConfigs.stream()
			.map(x -> x.getName())
			.collect(Collectors.toList());
		// With several items and mixed or blank configurations, a leading blank entry lets the
		// user keep each item's own configuration.
		if (possibleConfigsStr.size() == 0 && listItems.size() == 1)
			possibleConfigsStr.add("Default");
		else if (listItems.size() > 1 && (currentConfig == null || currentConfig.isEmpty()))
			possibleConfigsStr.add(0, "");
		_dlgTree.configureRoot(selectCheckBox, currentRoot, listItems.size() > 1);
		_dlgTree.configurateConfig(possibleConfigsStr, currentConfig);
		if (listItems.size() == 1)
			_dlgTree.setTitle(ResCompute.msgFormat("BATCH_DLG_TREE_TITLE", listItems.iterator().next().getTreePathForFiles()));
		else
			_dlgTree.setTitle(ResCompute.getString("BATCH_DLG_TREE_TITLE_MULTIPLE"));
		_dlgTree.setVisible(true);
		if (_dlgTree.getResult())
		{
			String root = _dlgTree.getRoot();
			String newConf = _dlgTree.getConfig();
			boolean isSelected = _dlgTree.isRootSelected();
			boolean isPartial = _dlgTree.isRootPartial();
			DAOFactory factory = _plugable.getAppl().getDAOFactory();
			// For several items, a partial root state leaves roots alone. A checked root with a
			// value sets it on all items, and an unchecked root clears it. A blank configuration
			// choice keeps each item's configuration.
			if (listItems.size() > 1)
			{
				for (BatchItem item : listItems)
				{
					if(!isPartial)
					{
						if(isSelected && root != null && !root.isEmpty())
						{
							item._treeRoot = root;
						}
							
						else if(!isSelected && !isPartial)
						{
							item._treeRoot = "";
						}
					}
					// la conf n'est plus la meme
					if (newConf != null && !newConf.isEmpty() && !item._treeConfig.equals(newConf))
					{
						// on reset les fichiers resultats
						item.loadFromResult(newConf, ComputeType.MCS, factory);
						// The MCS and MEL result files are reloaded for the new configuration
						// before _treeConfig is switched. An item already on that configuration is
						// left as is.
						item.loadFromResult(newConf, ComputeType.MEL, factory);
					}
					if (newConf != null && !newConf.isEmpty())
						item._treeConfig = newConf;
					// Slot 1 is cleared here with no new check; checkErrors sets it again on the
					// next validation.
					item.setError(1, null);
						
				}
			}
			else
			{
				BatchItem item = listItems.iterator().next();
				// For a single item the dialog's values are applied directly, and a null root
				// keeps the current one.
				if(root != null)
					item._treeRoot = root;
				// la conf n'est plus la meme
				if (!item._treeConfig.equals(newConf))
				{
					// on reset les fichiers resultats
					item.loadFromResult(newConf, ComputeType.MCS, factory);
					item.loadFromResult(newConf, ComputeType.MEL, factory);
				}
					
				item._treeConfig = newConf;
				item.setError(1, null);				
			}
		}
		// Runs whether the dialog was confirmed or cancelled.
		getModel().fireTableDataChanged();
	}
	private void updateConfigs(BatchItem item, List<List<FTConfig>> configs)
	{
		try
		{
			CECFactory cecFactory = (CECFactory) _plugable.getAppl().getDAOFactory();	// A verifier
			DAOFolder daoFolder = cecFactory.createFolderDAO();
			// Find the folder
			DBFolder dbFolder = daoFolder.findFolder("PROJECTS", item.getTreePath());
			// What's in ?
			if (dbFolder != null)
			{
				DBWrap dbWrap = cecFactory.findOrCreateWrap(dbFolder);
				if ((dbWrap!=null) && dbWrap instanceof FTEquation)
				{
					FTEquation equation = (FTEquation) dbWrap;
					configs.add(equation.getConfigs());
				}
			}
		}
		catch (Exception e)
		{
			_LOG.log(Level.WARNING,"Exception during read properties informations in SQL",e);
		}
	}
	@Override
	protected void doLoadFolder(DBFolder dbFolder, Element elem)
	{
		// Batches are loaded only through load(File); any path that reaches this per-folder hook
		// fails.
		throw new IllegalAccessError();
	}
	
	@Override
	public void load(final File input)
	{
		// The file is read, every item is checked, the bottom controls are synced to the loaded
		// values and the buttons are refreshed, all in firstDo. An IOException is kept in _except
		// and reported from invokeLater; other exceptions are not caught here.
		CModelessThread action = new CModelessThread(this)
		{
			IOException _except = null;
			@Override
			protected void firstDo()
			{
				try
				{
					_batch.load(input);
					checkErrors();
					_ctrlSaveResults.setSelectedItem(_batch.getSaveResults());
					_ctrlIgnoreReference.setSelected(_batch.getIgnoreReference());
					refreshCtrl();
				}
				catch (IOException e)
				{
					_except = e;
				}
			}
			@Override
			protected void invokeLater()
			{
				if (_except != null)
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(BatchPanel.this),ResMsgCore.getString("FILE_ERROR_OPEN")+_except.getMessage());
			}
		};
		action.createAndStartThread("Batch/Load");
	}
	/**
	 * Interception du click sur sauvegarde
	 */
	@Override
	public void save(File output)
	{
		// Batch.save
		try
		{
			// A write failure is shown to the user and not rethrown. Saving is enabled only when
			// the batch has rows and no errors, as set by refreshCtrl.
			_batch.save(output);			
		} 
		catch (IOException e1)
		{
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgCore.getString("FILE_ERROR_SAVE")+e1.getMessage());
		}	
	}
	
	@Override
	public void deleteRows()
	{
		int[] idx = _table.getSelectedRows();
		// Removes rows from the highest selected index down, so each removal cannot shift the
		// indices still pending. For example, selected rows 1 and 3 are removed as 3, then 1.
		for (int i=idx.length -1; i>= 0; i--)
		{
			getModel().removeData(idx[i]);
		}
		if (idx.length > 0)
			refreshCtrl();
		
	}
	protected void createActions()
	{
		// The inherited actions are created first, because the popup and toolbar also use
		// _ctrlLoad, _ctrlSave, _ctrlAdd and _ctrlDel.
		super.createActions();
		_ctrlEditCompute = new CeciliaAction(ResIcoCompute.getImageIcon("BUT_EDIT_COMPUTE"),
			ResCompute.getString("ACTION_EDIT_COMPUTE_MENU"),
			ResCompute.getString("ACTION_EDIT_COMPUTE_TTIP"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				int[] idxs = _table.getSelectedRows();
				if(idxs.length > 0)
					editComputeConfiguration(idxs);	
				else 
					_LOG.info("idxs no correct : "+idxs);
			}
		};
		_ctrlEditTree = new CeciliaAction(ResIcoCore.getImageIcon("BUT_EDIT"),
			ResCompute.getString("ACTION_EDIT_TREE_MENU"),
			ResCompute.getString("ACTION_EDIT_TREE_TTIP"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				int[] idxs = _table.getSelectedRows();
				if(idxs.length != 0)
					editTreeConfiguration(idxs);		
				else
					_LOG.info("idx no correct : "+idxs);
			}
		};
		_ctrlUp = new CeciliaAction(ResIcoCore.getImageIcon("BUT_UP"),
				ResCompute.getString("ACTION_UP_MENU"),
				ResCompute.getString("ACTION_UP_TTIP"))
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Moves the block from the first to the last selected row up by one and shifts
					// the selection with it. For example, rows 2..4 become 1..3. Nothing happens
					// when nothing is selected (-1) or when the block already starts at row 0.
					int idxMin = _table.getSelectionModel().getMinSelectionIndex();
					int idxMax = _table.getSelectionModel().getMaxSelectionIndex();
					if(idxMin != -1 && idxMin > 0)
					{
						getModel().up(idxMin, idxMax);
						_table.setRowSelectionInterval(idxMin - 1, idxMax - 1);
						refreshCtrl();
					}
				}
			};
		_ctrlDown = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DOWN"),
				ResCompute.getString("ACTION_DOWN_MENU"),
				ResCompute.getString("ACTION_DOWN_TTIP"))
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					int idxMin = _table.getSelectionModel().getMinSelectionIndex();
					int idxMax = _table.getSelectionModel().getMaxSelectionIndex();
					// Moves the block down by one, mirroring the Up action. It applies only while
					// the last selected row is above the final row.
					if(idxMax != -1 && idxMax < getModel().getRowCount() - 1)
					{
						getModel().down(idxMin, idxMax);
						_table.setRowSelectionInterval(idxMin + 1, idxMax + 1);
						refreshCtrl();
					}
				}
			};
	}
	@Override
	protected void createPopUp()
	{
		// The popup lists the editing actions, then the file actions after a separator.
		_popupList = new JPopupMenu();
		_popupList.add(_ctrlEditTree);
		_popupList.add(_ctrlEditCompute);
		_popupList.add(_ctrlDel);
		_popupList.add(_ctrlUp);
		_popupList.add(_ctrlDown);
		_popupList.addSeparator();
		_popupList.add(_ctrlLoad);
		_popupList.add(_ctrlSave);
	}
	@Override
	protected void addAction(JToolBar toolbar)
	{
		// Load and save sit on the left; the glue pushes the editing buttons to the right end of
		// the toolbar.
		toolbar.add(_ctrlLoad.createButton(CeciliaAction.BorderStyle.LIGHT));
		toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		toolbar.add(_ctrlSave.createButton(CeciliaAction.BorderStyle.LIGHT));
		toolbar.add(Box.createGlue());
		toolbar.add(_ctrlEditTree.createButton(CeciliaAction.BorderStyle.LIGHT));
		toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		toolbar.add(_ctrlEditCompute.createButton(CeciliaAction.BorderStyle.LIGHT));
		toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		toolbar.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
		toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		toolbar.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
		toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		toolbar.add(_ctrlUp.createButton(CeciliaAction.BorderStyle.LIGHT));
		toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		toolbar.add(_ctrlDown.createButton(CeciliaAction.BorderStyle.LIGHT));
	}
	@Override
	public void createTable()
	{
		_table = new JTable(getModel())
		{
			// Dimensionnement des colonnes
			@Override
			public void createDefaultColumnsFromModel()
			{
				super.createDefaultColumnsFromModel();
				// Preferred width is 13 times a per-column unit. Element gets 390, Root 130,
				// Compute 325, and any other column 130. This runs each time the columns are
				// rebuilt from the model.
				for (int col=0;col<getColumnCount(); col++)
				{
					int width = 10; // 10
					switch(col)
					{
						case 0 : width = 30; break;		// "Element"	30
						case 1 : width = 10; break;		// "Root"(sc)  10
						case 2 : width = 25; break; 	// "Compute"    	25
						default : break;
					};
					getColumnModel().getColumn(col).setPreferredWidth(13*width);
				}
			}
		};
		
	}
	@Override
	protected void addTableDecorator()
	{
		super.addTableDecorator();
		BatchTableRenderer renderer = new BatchTableRenderer();
		_table.setDefaultRenderer(String.class, renderer);
		_table.addMouseListener( new MouseAdapter()
 			{
				@Override
				public void mousePressed(MouseEvent e)
				{
					// Only a left double-click counts. The column is converted to model index so a
					// reordered view still maps Root to the tree dialog and Compute to the compute
					// dialog; other columns ignore the click.
					if (e.getClickCount() != 2)
						return;
					if (! SwingUtilities.isLeftMouseButton(e))
						return;
					Point p = e.getPoint();
					int row = _table.rowAtPoint(p);
					int column = _table.convertColumnIndexToModel( _table.columnAtPoint(p));
					if ((row < 0) || (column < 0)) return;
					switch(column)
					{
					case 1 :
						editTreeConfiguration( new int[]{row});
						break;
					case 2 :
						editComputeConfiguration( new int[]{row});
						break;
					}
				}
 			} );
	}
	@Override
	protected JPanel createBottomPanel()
	{
		_ctrlSaveResults = new JComboBox(BatchCompute.SaveResults.values());
		// While the combo is disabled its cells show no text, and its listener ignores events, so
		// a disabled combo never writes to _batch.
		_ctrlSaveResults.setRenderer( new DefaultListCellRenderer()
		{
            @Override
            public Component getListCellRendererComponent(JList list, Object value,int index, boolean isSelected, boolean cellHasFocus)
            {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (_ctrlSaveResults.isEnabled())
					setText(((BatchCompute.SaveResults) value).getLabel());
				else
					setText("");
				return this;
            }
    	});
		_ctrlSaveResults.setEditable(false);
		_ctrlSaveResults.setSelectedItem(_batch.getSaveResults());
		_ctrlSaveResults.addActionListener(e->
		{
			if (! _ctrlSaveResults.isEnabled()) return;
			_batch.setSaveResults((BatchCompute.SaveResults) _ctrlSaveResults.getSelectedItem());
		});
		
		_ctrlIgnoreReference = new JCheckBox(ResCompute.getString("DLG_PARAM_REF_IGNORE"));
		_ctrlIgnoreReference.setSelected(_batch.getIgnoreReference());
		// The checkbox writes straight into _batch on every toggle.
		_ctrlIgnoreReference.addActionListener(e ->
		{
			_batch.setIgnoreReference(_ctrlIgnoreReference.isSelected());
		});
		
		// Row 0 holds the label and the stretching combo. Row 1 holds the checkbox spanning both
		// columns.
		JPanel aPanel = new JPanel(new GridBagLayout());
		aPanel.add(new JLabel(ResCompute.getString("BATCH_SAVE_LABEL")),       
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		aPanel.add(_ctrlSaveResults,   
				new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		aPanel.add(_ctrlIgnoreReference,   
				new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		return aPanel;

	}
	@Override
	protected void refreshCtrl()
	{
		super.refreshCtrl();
		int nbrSel = _table.getSelectedRowCount();
		int nbrElt = _table.getRowCount();
		boolean error = _batch.withError();
		// Save requires at least one row and no item in error. Edit actions require a selection.
		// Up and Down follow the same bounds their actions test.
		_ctrlSave.setEnabled(nbrElt > 0 && !error);
		_ctrlEditTree.setEnabled(nbrSel >= 1);
		_ctrlEditCompute.setEnabled(nbrSel >= 1);
		_ctrlUp.setEnabled(nbrSel > 0 && _table.getSelectionModel().getMinSelectionIndex() > 0);
		_ctrlDown.setEnabled(nbrSel > 0 && _table.getSelectionModel().getMaxSelectionIndex() < nbrElt - 1);
	}
	
	/**
	 * For each export whose path contains "%path%", the placeholder is replaced by the item's tree
	 * path converted by getAcceptableTreePathFromOriginal, and the file is stored back on the
	 * export. The export's parent directory is then created if it is missing. For example,
	 * out/%path%/r.csv becomes out/<converted path>/r.csv.
	 */
	public void generateNewFolders()
	{
		int nbrItems = _batch.getNbrItem();
		for (int i = 0; i < nbrItems; ++i)
		{
			BatchItem item = _batch.getItem(i);
			for (ExportItem expItem : item.getExports())
			{
				String absolutPath = expItem.getFile().getAbsolutePath();
				if (absolutPath.contains("%path%"))
				{
					File newFile = new File(absolutPath.replace("%path%", ExportItem.getAcceptableTreePathFromOriginal(item.getTreePathForFiles(), false)));
					expItem.setFile(newFile);
				}
				File newFileParent = expItem.getFile().getParentFile();
				if (!newFileParent.exists())
				{
					newFileParent.mkdirs();
				}
			}
		}
	}
	
	/**
	 * Check des erreurs de l'ordonnacnement.
	 */
	// Verif existence de l'element
	// Verif Acces Right
	// Verif existence Config
	public void checkErrors()
	{

		// Builds the attribute map if needed, since every checkError call below uses it.
		createMapAttributes();

		// One map is shared by all items in batch order, so each item's checkError sees the
		// exports of the items checked before it.
		Map<String, BatchItem> exportsFileMap = new HashMap<>();
		int nbrItems = _batch.getNbrItem();
		for (int i=0 ; i < nbrItems ; i++)
		{
			BatchItem item = _batch.getItem(i);
			// Errors are cleared first, so only the first failing check below records an error for
			// the item.
			item.clearError();
			// Look into the table 
			try
			{		
				CECFactory cecFactory = (CECFactory) _plugable.getAppl().getDAOFactory();	// A verifier
				boolean accessError = false;
				FTEquation ftEqu = null;
				DAOFolder daoFolder = cecFactory.createFolderDAO();
				
					// Find the folder
				DBFolder dbFolder = daoFolder.findFolder("PROJECTS", item.getTreePath());
					// What's in ?
				if (dbFolder != null)
				{
					// Check the access rigth
					if (daoFolder.getAccessRight(dbFolder, _plugable.getAppl().getDBUser())  == DBAccess.Right.NONE)
					{
						accessError = true;
					}
					else
					{
						DBWrap dbWrap = cecFactory.findOrCreateWrap(dbFolder);
						if ((dbWrap!=null) && dbWrap instanceof FTEquation)
						{
							ftEqu = (FTEquation) dbWrap;
							if (ftEqu != null)
								item.setFTEquation(ftEqu);
						}
					}
				}
				if (accessError)
				{
					item.setError(0, ResCompute.getString("BATCH_ERROR_ACCESSRIGHT"));
				}
				else if (ftEqu == null)
				{
					item.setError(0, ResCompute.getString("BATCH_ERROR_TREEPATH"));
				}
				else if (((!ftEqu.getConfigs().isEmpty()) || (!item.getTreeConfig().equalsIgnoreCase("Default"))) &&
							(ftEqu.getConfig(item.getTreeConfig()) == null))
				{
					item.setError(1, ResCompute.msgFormat("BATCH_ERROR_CONFIG", item.getTreeConfiguration()));
				}
			}
			catch (Exception e)
			{
				_LOG.log(Level.FINE,"Exception during read properties informations in SQL",e);
				// Any failure while reading the item is reported as a bad tree path in slot 0.
				item.setError(0, ResCompute.getString("BATCH_ERROR_TREEPATH"));
			}
			// Runs even after a path or access error, so export checks are always done.
			item.checkError(_attributes, exportsFileMap);
		}
		getModel().fireTableDataChanged();
	}
	public boolean withError()
	{
		return _batch.withError();
	}

	private final boolean verifyExports(Collection<BatchItem> items)
	{
		// Keeps only the exports common to all items (retainAll uses ExportItem.equals). Rejects
		// the edit if any of them still contains the "%path%" placeholder. The items must be
		// non-empty, which the edit actions ensure by requiring a selection.
		List<ExportItem> commonsExports = new ArrayList<>();
		commonsExports.addAll(items.iterator().next().getExports());
		for(BatchItem item : items)
		{
			commonsExports.retainAll(item.getExports());
		}
		for(ExportItem item : commonsExports)
		{
			if(item.getFile().getAbsolutePath().contains("%path%"))
			{
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), 
						ResCompute.msgFormat("BATCH_DLG_ERROR_PATH", item.getFile().getAbsolutePath(), "%path%"),
					ResMsgVoc.getString("VOC_ERROR"),
					JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}
}
