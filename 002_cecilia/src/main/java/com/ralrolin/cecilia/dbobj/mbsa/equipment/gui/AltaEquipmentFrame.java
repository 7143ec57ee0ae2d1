/*
 * Provides the editor window for an equipment node, built around the object returned by getCopy()
 * of the given equipment. The window lays out six tabs: general, flows, content, synchronisations,
 * icons and AltaRica code. The code tab's text is copied into the node whenever that tab is left,
 * on save and before code generation. On the way in, the node's header, code and footer are
 * reloaded into the tab each time it is selected. For the code editor helper, the window lists
 * completion names (flows, states, events, synchronisations, subs, record fields) by walking
 * dot-separated sub paths through nested equipment.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.XPortConfig;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.dbobj.folder.DBFolderThreadClose;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.GenerateAltaricaCode;
import com.ralrolin.cecilia.dbobj.mbsa.ResIcoOcas;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.UtilOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.AltaEditPanel;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.AltaGeneralPanel;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.AltaIconPanel;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSynchro;
import com.ralrolin.cecilia.dbobj.mbsa.export.XPortCfgEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaState;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.AltaCodeFrame;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.EditorInterface;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.HelperLabel;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecordField;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;
import com.ralrolin.cecilia.main.cecilia.actions.search.SearchAction;
import com.ralrolin.cecilia.main.cecilia.actions.search.SearchDlg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AltaEquipmentFrame extends AltaCodeFrame implements EditorInterface
{
	/**
	 * Tab positions must match the order of the addTab calls in makePanel (0 general, 1 flow, 2
	 * content, 3 sync, 4 icon, 5 code). focusTreatment, getTabIndex and selectAndGetEditPanel all
	 * rely on these values, so reordering the tabs without updating them selects or focuses the
	 * wrong tab.
	 */
	private final static int IDX_GRAL=0, IDX_FLOW=IDX_GRAL+1, IDX_CONT=IDX_FLOW+1, IDX_SYNC=IDX_CONT+1, IDX_ICON=IDX_SYNC+1, IDX_CODE=IDX_ICON+1;
	
	/**
	 * This is the tab that was shown before the latest tab change. The change listener uses it to
	 * deactivate the panel being left or to copy the code editor text into the node. save and
	 * generateCode compare it with _editorTabPane for the same copy.
	 */
	Component _oldTabSelected=null;
	AltaGeneralPanel _generalPanel;
	AltaFlowEquipPanel _flowPanel;
	AltaIconPanel _iconPanel;
	AltaSynchroPanel _syncPanel;
	AltaContentEditPanel _contentPanel;

	public AltaEquipmentFrame(CeciliaAppl appl, AltaEquipment dbEquipment)
	{
		super(dbEquipment.getCopy(),appl);
		// The panels are created in makePanel, so it must run before editEquipment hands them the
		// node. Modified is reset last so that loading the node does not count as an edit.
		makePanel();		
		editEquipment(getAltaNode());
		setModified(false);
	}
	protected AltaEquipment getAltaNode()
	{
		return (AltaEquipment)super.getAltaNode();
	}
	public AltaContentEditPanel selectAndGetEditPanel()
	{
		// Changing the selection fires the tab listener, which activates the content panel before
		// it is returned.
		_tabPane.setSelectedIndex(IDX_CONT);
		return _contentPanel;
	}
	public void focusTreatment()
	{
		requestFocus();
		if (_tabPane != null)
		{
			// There is no case for IDX_CONT, so on the content tab only the frame itself requests
			// focus.
			switch(_tabPane.getSelectedIndex())
			{
				case(IDX_GRAL):
					_generalPanel.focusTreatment();
					break;
				case IDX_FLOW:
					_flowPanel.focusTreatment();
					break;
				case(IDX_ICON):
					_iconPanel.requestFocus();
					break;
				case(IDX_SYNC):
					_syncPanel.requestFocus();
					break;
				case(IDX_CODE):
					_codeEditor.getEditorComponent().requestFocus();
					break;
			}
		}
	}
	public void setVisible(boolean b)
	{
		super.setVisible(b);
		// Focus is requested after the window is shown, when a focus request can take effect.
		focusTreatment();
	}
	private void makePanel()
	{
		_generalPanel = new AltaGeneralPanel(getApplication());
		_contentPanel = new AltaContentEditPanel(getApplication());
		_contentPanel.make();
		// The flow panel receives the content panel, so the content panel is created and made
		// first.
		_flowPanel = new AltaFlowEquipPanel(getApplication(), _contentPanel);
		_syncPanel = new AltaSynchroPanel(getApplication());
		_iconPanel = new AltaIconPanel(getApplication());

		_tabPane.addTab(ResMsgVoc.getString("VOC_GENERAL"), _generalPanel);
		_tabPane.addTab(ResMsgOcas.getString("MODEL_EDIT_INOUT"), ResIcoCore.getImageIcon("MBSA_FLOW"), _flowPanel);
		_tabPane.addTab(ResMsgVoc.getString("VOC_CONTENT"), _contentPanel);
		_tabPane.addTab(ResMsgVoc.getString("VOC_SYNCS"), ResIcoCore.getImageIcon("MBSA_SYNC"), _syncPanel);
		_tabPane.addTab(ResMsgVoc.getString("VOC_ICONS"), ResIcoOcas.getImageIcon("ICONE_PI"), _iconPanel);
		// The tab listener, save and generateCode recognise the code tab by comparing components
		// with _editorTabPane.
		_tabPane.addTab(ResMsgOcas.getString("MODEL_EDIT_ALTARICA_CODE"), ResIcoOcas.getImageIcon("CODE_PI"), createAltaEditor());
		
		JPanel content=new JPanel(new BorderLayout());
		this.getContentPane().add(content);
		_tabPane.setBorder(BorderFactory.createEmptyBorder(10,10,5,10));
		content.add(_tabPane, BorderLayout.CENTER);
		
    Component southPane = createCodeAndClosePanel();
    // The logs button is attached around the code and close panel, and the result fills the south
    // of the window.
    JPanel extSouthPane=createAndPlugLogsButtonAt(southPane); 
    
		content.add(extSouthPane, BorderLayout.SOUTH);
		defineActions();
		setSize(700,500);
	}
	protected int getTabIndex(CodeTabType tabType)
	{
		switch(tabType)
		{
			case GENERAL:
				return IDX_GRAL;
			case FLOW:
				return IDX_FLOW;
			case CONTENT:
				return IDX_CONT;
			case SYNC:
				return IDX_SYNC;
			case ICON:
				return IDX_ICON;
			case CODE:
				return IDX_CODE;
		}
		// Returns -1 for any tab type that has no tab in this frame.
		return -1;
	}
	public void changePreferencies(Preferencies prefs)
	{
		super.changePreferencies(prefs);
		_contentPanel.changePreferencies(prefs);
		_syncPanel.changePreferencies(prefs);
	}
	// Aide à l'edition
	public String getHelpRoots(Vector list)
	{
		// The list receives the top-level names of the edited equipment, each inserted in
		// alphabetical order. Flows get the input icon when oriented IN and the output icon
		// otherwise. Synchronisations and subs are added next, with subs showing an equipment or
		// component icon. An "icone" entry is added when the equipment has simulations. The return
		// value is the reference path of the equipment's folder.
		AltaEquipment model=getAltaNode();
		for (AltaFlow port:model.getFlows())
		{
			if (port.getOrientation()==AltaFlow.Orientation.IN)
				UtilOcas.addInAlphabeticOrder(list,new HelperLabel(port.getName(), ResIcoCore.getImageIcon("MBSA_FLOW_INPUT"), port.getType()));
			else
				UtilOcas.addInAlphabeticOrder(list,new HelperLabel(port.getName(), ResIcoCore.getImageIcon("MBSA_FLOW_OUTPUT"), port.getType()));
		}
		for (AltaSynchro sync:model.getSynchros())
			UtilOcas.addInAlphabeticOrder(list,new HelperLabel(sync.getName(), ResIcoCore.getImageIcon("MBSA_SYNC"),""));
		for (AltaSub sub:model.getSubs())
			UtilOcas.addInAlphabeticOrder(list,new HelperLabel(sub.getName(), sub.getNode() instanceof AltaEquipment ? ResIcoCore.getImageIcon("FOLDER_EQUIPMENT_") : ResIcoCore.getImageIcon("FOLDER_COMPONENT_"),""));
		if (model.getSimuls().size()>0)
			UtilOcas.addInAlphabeticOrder(list,new HelperLabel("icone", ResIcoOcas.getImageIcon("ICONE_PI"),""));
		return model.getDBFolder().getRefPath();
	}
	public String analyseString(String path, char separator, Vector list)
	{
		String resultString="";
		// The result is null when a path step is not a sub of an equipment. It is the empty string
		// when nothing matches or when the separator is not '_', '^' or '.', in which case the
		// list is left unchanged.
		switch(separator)
		{
			// On recherche les champs du port si on trouve un ^ ou un _
			case '_':
			case '^':
				// Every segment but the last names a sub, and the last names a flow. For example,
				// path "pump.out" splits into ["pump","out"]: the loop runs once to resolve sub
				// "pump", then flow "out" is looked up on that sub's node.
				String[] componentsSplited = path.split("\\.");
				AltaComponent component = getAltaNode();
				// With a single segment, the flow is looked up on the edited equipment itself.
				if (componentsSplited.length>1)
					for (int i=0;i<componentsSplited.length-1;i++)
					{
						if (!(component instanceof AltaEquipment) || ((AltaEquipment)component).getSub(componentsSplited[i])==null)
							return null;
						component = ((AltaEquipment)component).getSub(componentsSplited[i]).getNode();
					}
				AltaFlow flow = component.getFlow(componentsSplited[componentsSplited.length-1]);
				if (flow!=null)
				{
					// Fields are offered only when the flow's type is a record, and the result is
					// then that record type's folder path. For other types the list stays
					// unchanged and "" is returned.
					if (flow.getType() instanceof DBRecord)
					{
						DBRecord dbRecord = (DBRecord)flow.getType();
						// Fields are walked from last to first, but insertion is alphabetical, so
						// the final order does not depend on the loop direction.
						for (int i=dbRecord.getValueCount()-1;i>=0;i--)
						{
							DBRecordField field = dbRecord.getFieldAt(i);
							UtilOcas.addInAlphabeticOrder(list,new HelperLabel(field.getName(), ResIcoCore.getImageIcon("MBSA_FIELD"), field.getType()));
						}
						resultString = ((DBType)flow.getType()).getDBFolder().getRefPath();
					}
				}
				break;
				// On recherche le contenu du sous model quand on a un '.'
			case '.':
				// Every segment here is a sub name. "a.b" resolves sub a on the edited equipment,
				// then sub b inside a's node, and the names inside b are listed.
				String[] smts=path.split("\\.");
				AltaComponent smt=null;
				for (String sub:smts)
				{
					// smt is null only on the first segment, so resolution starts from the edited
					// equipment.
					if (smt==null) smt=getAltaNode();
					if (!(smt instanceof AltaEquipment) || ((AltaEquipment)smt).getSub(sub)==null) return null;
					smt=((AltaEquipment)smt).getSub(sub).getNode();
				}
				if (smt!=null)
				{
					// An equipment passes this check as well as the next one, so it gets flows,
					// states, events and its synchronisations and subs. Both blocks set the same
					// folder path as the result.
					if (smt instanceof AltaComponent)
					{
						for (AltaFlow port:smt.getFlows())
						{
							if (port.getOrientation()==AltaFlow.Orientation.IN)
								UtilOcas.addInAlphabeticOrder(list,new HelperLabel(port.getName(), ResIcoCore.getImageIcon("MBSA_FLOW_INPUT"), port.getType()));
							else
								UtilOcas.addInAlphabeticOrder(list,new HelperLabel(port.getName(), ResIcoCore.getImageIcon("MBSA_FLOW_OUTPUT"), port.getType()));						}
						for (AltaState state:smt.getStates())
							UtilOcas.addInAlphabeticOrder(list,new HelperLabel(state.getName(), ResIcoCore.getImageIcon("MBSA_STATE"), state.getType()));
						for (AltaEvent event:smt.getEvents())
							UtilOcas.addInAlphabeticOrder(list,new HelperLabel(event.getName(), ResIcoCore.getImageIcon("MBSA_EVENT"),""));
						if (smt.getSimuls().size()>0)
							UtilOcas.addInAlphabeticOrder(list,new HelperLabel("icone", ResIcoOcas.getImageIcon("ICONE_PI"),""));
						resultString = smt.getDBFolder().getRefPath();
					}
					if (smt instanceof AltaEquipment)
					{
						for (AltaSynchro sync:((AltaEquipment)smt).getSynchros())
							UtilOcas.addInAlphabeticOrder(list,new HelperLabel(sync.getName(), ResIcoCore.getImageIcon("MBSA_SYNC"),""));
						for (AltaSub sub:((AltaEquipment)smt).getSubs())
							UtilOcas.addInAlphabeticOrder(list,new HelperLabel(sub.getName(), sub.getNode() instanceof AltaEquipment ? ResIcoCore.getImageIcon("FOLDER_EQUIPMENT_") : ResIcoCore.getImageIcon("FOLDER_COMPONENT_"),""));
						resultString = smt.getDBFolder().getRefPath();
					}
				}
		}
		return resultString;
	}
	
	private void defineActions()
	{
		// The tab being left is handled before the new one is set up. This way, text typed in the
		// code tab is stored in the node before any other panel reads it, and the code tab reloads
		// the latest code each time it is entered.
		_tabPane.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e)
			{
				if (_oldTabSelected instanceof AltaEditPanel)
					((AltaEditPanel)_oldTabSelected).toDoWhenDeActivated();
				else if (_oldTabSelected == _editorTabPane)
					getAltaNode().setCode(_codeEditor.getText());

				Component tabSelected = _tabPane.getSelectedComponent();
				if (tabSelected==_editorTabPane)
				{
					// on affiche la premiere page
					_editorTabPane.setSelectedIndex(0);
					// When the header or footer cannot be read, the exception message is placed in
					// the editor as a comment instead of the text.
					try {_codeEditor.setHeader(getAltaNode().getHeader(true));} catch(IOException ioe) {_codeEditor.setHeader("/*Exception: "+ioe.getMessage()+"*/");}				
					_codeEditor.setText(getAltaNode().getCode());
					try {_codeEditor.setBottom(getAltaNode().getFooter());} catch(IOException ioe) {_codeEditor.setBottom("/*Exception: "+ioe.getMessage()+"*/");}				
				}
				else if (tabSelected instanceof AltaEditPanel)
					((AltaEditPanel)tabSelected).toDoWhenActivated();
				focusTreatment();
				// This is recorded last so that the next change sees this tab as the one being
				// left.
				_oldTabSelected = tabSelected;
			}});
	}
	private void editEquipment(AltaEquipment node)
	{
		_generalPanel.setComponent(node);
		_flowPanel.setComponent(node);
		_contentPanel.setComponent(node);
		_syncPanel.setComponent(node);
		_iconPanel.setComponent(node);
		
		// editNode is called only after every panel has the node.
		editNode(node);
	}
	public void updateLangage()
	{
		_generalPanel.updateLangage();
		_flowPanel.updateLangage();
		_syncPanel.updateLangage();
		_iconPanel.updateLangage();
		super.updateLangage();
	}

	// Sauvegarde
	protected String getDescription()
	{
		return _generalPanel.getPropertiesPanel().getComment();
	}
	
	public boolean save()
	{
		// Read-only frames never save and return false.
		if (isReadOnly()) return false;
		// Editor text is copied into the node only when the code tab was the last one shown.
		// Otherwise the node already holds the code.
		if(_oldTabSelected==_editorTabPane)
			getAltaNode().setCode(_codeEditor.getText());
		updateSelectedOperator();
		if (!doSave()) return false;
		// After a successful save, the name field shows the name of the folder's parent, and the
		// properties panel is pointed at the saved folder.
		_generalPanel.getCtrlName().setText(getDBFolder().getParent().getName());
		_generalPanel.getPropertiesPanel().updateDBFolder(getDBFolder());
		return true;
	}
	
	public boolean saveAsModel()
	{
		return false;
	}
	
	public boolean isModified()
	{
		// Only the base frame state and the general panel are consulted, and the other panels do
		// not mark the frame modified here.
		if (super.isModified()) return true;
		
		if (_generalPanel.isModified()) return true;
		return false;
	}
	public void setModified(boolean modified)
	{
		super.setModified(modified);
		_generalPanel.setModified(modified);
	}
	
	protected String getDBLabel()
	{
		return ResMsgVoc.getString("VOC_COMPONENT");
	}

	public boolean toDoWhenClosing()
	{
		// Either the base check or verifyClose can refuse, which returns false and leaves the
		// window open.
		if (!super.toDoWhenClosing())
			return false;

		if (!verifyClose()) return false;
				
		// Closing goes through DBFolderThreadClose, and the helper window is hidden in its first
		// step.
		new DBFolderThreadClose(getDBFolder(),getApplication(),_ctrlClose)
		{
			protected void firstDo()
			{
				super.firstDo();
				_editorHelper.hideWindow();
			}
		}.realiseDo();
		return true;
	}
	public void toDoWhenDeActivated()
	{
		CeciliaGUI gui = getApplication().getTopWindow();
		// Search is disabled only when an edit panel tab is showing, but the search context is
		// saved in every case, under the architecture search type with the node's reference path.
		if (_tabPane.getSelectedComponent() instanceof AltaEditPanel)
		{
			((AltaEditPanel)_tabPane.getSelectedComponent()).toDoWhenDeActivated();
			gui.setEnabledAction("SEARCH",false);
		}
		((SearchAction)gui.getAction("SEARCH")).saveContextDlg(getApplication(),this,SearchDlg.SearchType.ARCHITECTURE, getAltaNode().getRefPath());
		if (_editorHelper!=null)
			_editorHelper.hideWindow();
		super.toDoWhenDeActivated();
	}
	public void toDoWhenActivated()
	{
		super.toDoWhenActivated();
		// Search is re-enabled only for an edit panel tab. Its context uses the reference path of
		// the content panel's current component rather than the edited node's path.
		if (_tabPane.getSelectedComponent() instanceof AltaEditPanel)
		{
			((AltaEditPanel)_tabPane.getSelectedComponent()).toDoWhenActivated();
			CeciliaGUI gui = getApplication().getTopWindow();
			gui.setEnabledAction("SEARCH",true);
			((SearchAction)gui.getAction("SEARCH")).updateContextDlg(getApplication(),this,SearchDlg.SearchType.ARCHITECTURE, _contentPanel.getAltaComponent().getRefPath());
		}
		focusTreatment();
	}
	public boolean isEditable()
	{ 
		return !isReadOnly();
	}
	protected GenerateAltaricaCode generateCode()
	{
		// This is the same copy as in save, so generated code includes editor text that has not
		// been saved yet.
		if(_oldTabSelected==_editorTabPane)
			getAltaNode().setCode(_codeEditor.getText());
		updateSelectedOperator();
		return super.generateCode();
	}
	public IModel getModel(String str)
	{
		IModel data;
		// Docbook and Word exports use the "Equipment_" model, and every other key goes to the
		// base frame.
		if ((str.equals("docbook.file"))||(str.equals("word.file")))
			data=getModel(str, "Equipment_");
		else
			data=super.getModel(str);
		return data;
	}
	protected void configBook(ExpBook book)
	{
		XPortConfig<AltaEquipment> xcfg=new XPortCfgEquipment();
		xcfg.configBook(book, getAltaNode());
	}
	protected void updateEdit()
	{
		// The previous highest level and count of logs are captured before the node is updated, so
		// that updateLogs can compare them with the new state.
		DBLogs.DBLevel oldLevel=getLogs().getMaxLevel();
		int oldNbr=getLogs().getNbrLogs();
		DBLogs.DBLogsManager logMng=new DBLogs.DefaultManager(getApplication().getDBUser().getLogin(),getAltaNode().getLogs());
		getAltaNode().update(getApplication().getDAOFactory(),logMng);
		_flowPanel.refreshTable();
		_iconPanel.refreshTable();
		_syncPanel.refreshTable();
		// Control points are recomputed after the node update and the table refreshes, and before
		// the content panel is redrawn.
		getAltaNode().computeControlPoints();
		_contentPanel.refreshContent();
		_generalPanel.fireRefresh(false);
		getAltaNode().prepareDependTimeUpdt(getApplication().getDAOFactory(),getAltaNode().getUseRelations());
		updateLogs(getAltaNode().getUseRelations(),oldLevel,oldNbr);
	}
	protected void updatePrivateLogs()
	{
		// Link logs are recorded under the current user's login for each of the node's links.
		getAltaNode().updateLinksLogs(getApplication().getDBUser().getLogin(),getAltaNode().getLinks());
	}
}
