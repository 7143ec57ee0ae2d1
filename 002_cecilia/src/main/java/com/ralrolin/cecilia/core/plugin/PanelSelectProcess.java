/*
 * A panel with an optional label and a combo box for choosing one process plugin from a plugin
 * manager. setPlugable gathers every plugin registered under "PlugProcess" that is a
 * PluginMProcess. setFilter builds the displayed list from those that accept a criterion, always
 * headed by a shared "none" entry, which getSelectProcess reports as null. doSave writes the
 * selected plugin's key as a post-processor element and doLoad selects the plugin whose key
 * matches it. The combo box exists from construction but stays empty until setFilter runs, and
 * setFilter needs setPlugable to have been called first.
 */
package com.ralrolin.cecilia.core.plugin;

import com.ralrolin.cecilia.core.swing.list.ArrayListModel;
import com.ralrolin.cecilia.lib.util.io.IndentWriter;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PanelSelectProcess extends JPanel
{
/**
 * Read only by initialise, to decide whether _lblList is added to this panel.
 */
boolean _withLabel;
List<PluginMProcess> _listAll;		// all available plugins
/**
 * Last criterion applied; setFilter returns early when given the same one, so neither the list nor
 * the selection is rebuilt.
 */
String _filter;								// plugins for filter _listFilter.
/**
 * Backs the combo model once setFilter has run; index 0 is always __noneProcess.
 */
List<PluginMProcess> _listFilter;	// filtered plugins.


public PanelSelectProcess(boolean withLabel)
	{
	super(new GridBagLayout());
	_withLabel=withLabel;
	
	// Runs while _listFilter is still null, so the combo box starts with an empty model.
	initialise();
	}


public void setPlugable(PluginManager plugable)
	{
	// Replaces the previous full list but does not refresh the combo box; a later setFilter with
	// the same criterion returns early and leaves the shown entries unchanged.
	List<String> keyProcesss=plugable.getPlugins("PlugProcess");
	_listAll=new ArrayList<PluginMProcess>(keyProcesss.size());
	
	for (String key : keyProcesss)
		{
		PluginModel plugin=plugable.getPlugin(key);
        // Keys that resolve to null or to another plugin type are skipped, so _listAll can be
        // shorter than the key list.
        if (plugin!=null && plugin instanceof PluginMProcess)
            _listAll.add((PluginMProcess)plugin);
		}
	}

/**
 * define criterium for plugins.
 * @param filter
 */
public void setFilter(String filter)
	{
	// filter must not be null, since equals is called on it.
	if (filter.equals(_filter)) return;
	
	_filter=filter;
	_listFilter=new ArrayList<PluginMProcess>();
	// The none entry is added directly rather than through the criterion loop, so the list always
	// has at least one element.
	_listFilter.add(__noneProcess);
		
	for (PluginMProcess plugin: _listAll)
		{
		if (plugin.withCriterium(_filter))
			_listFilter.add(plugin);
		}

	// The current choice is saved before the model is replaced so it can be restored afterwards.
	Object selectItem=null;
	if (_ctrlList!=null)
		selectItem=_ctrlList.getSelectedItem();

	_modelList.setList(_listFilter);

	// Falls back to the none entry, then restores the old choice only if the new filter kept it;
	// e.g. plugin A selected and the new criterion rejects A, so "none" ends up selected.
	_ctrlList.setSelectedItem(__noneProcess);
	if (selectItem!=null && _listFilter.contains(selectItem))
		_ctrlList.setSelectedItem(selectItem);

	// A size of 1 means only the none entry matched, so there is nothing to choose and both
	// controls are disabled.
	_ctrlList.setEnabled(_listFilter.size()>1);
	_lblList.setEnabled(_listFilter.size()>1);
	}

// ====================================================================================================
// return a process which do nothing.
// add this to the list possibilty, but take null in reference
// ====================================================================================================
static PluginMProcess __noneProcess=new PluginMProcess()
	{
	// Placeholder meaning "no process": it has no parameters or options, accepts every criterion
	// and writes no command or define text.
	@Override public boolean withParameters() { return false; }
	@Override public Object changeParameters(PluginManager parent, Object parameters) { return null; }
	@Override public Object getDefaultParameters(PluginManager plugable) { return null; }
	@Override public IOParameters getIOParameters() { return null; }
	
	@Override public boolean withOption(Plugable plugable) { return false; }
	@Override public PlugPanel displayOption(Plugable launcher) { return null; }
	@Override public void refreshOptions(Plugable launcher) {}
	@Override public boolean validOptions(Plugable launcher) { return false; }

	@Override public Icon getIcon(String key) { return null; }
	@Override public String getInfo(String key) 
		{
		// The key is this class name plus ".None". doSave writes it, and setSelectProcessFromKey
		// can match it because _listFilter contains this entry. doLoad cannot match it, because it
		// searches _listAll.
		if (key.equals("plugin.name")) return ResPlug.getString("PROCESS_NONE");
		else if (key.equals("plugin.description") || key.equals("plugin.tooltip")) return ResPlug.getString("PROCESS_NONE_REMARK");
		else if (key.equals("type")) return "PlugProcess";
		else if (key.equals("plugin.key")) return PanelSelectProcess.class.getName()+".None";
		else if (key.equals("plugin.version")) return "1.01";
		
		// Any other info key yields null.
		return null;
		}
	
	@Override public boolean withCriterium(String criterium) { return true; }
	@Override public String writeCommand(Plugable launcher, String filePath, String logPath) {return null; }
	@Override public String writeDefine(Plugable launcher) { return null; }
	
	// DefaultListCellRenderer shows entries through toString, so this gives the none entry its
	// visible text.
	@Override public String toString() { return ResPlug.getString("PROCESS_NONE"); }
	};

// ====================================================================================================
// getSelectProcess
// ====================================================================================================
public PluginMProcess getSelectProcess()
	{
	// Null covers three cases: the combo box is absent, nothing is selected, or the none entry is
	// selected.
	if (_ctrlList==null) return null;
	Object selectItem=_ctrlList.getSelectedItem();
	if (selectItem==null) return null;
	if (selectItem==__noneProcess) return null;
	if (selectItem instanceof PluginMProcess)
		return (PluginMProcess)selectItem;

	return null;
	}

// ====================================================================================================
// setSelectProcess
// ====================================================================================================
public boolean setSelectProcess(PluginMProcess select)
	{
	// Returns false before setFilter has built the list. A null argument skips the membership
	// check and goes to the combo box as is, whereas setSelectProcessFromKey maps null to the none
	// entry.
	if (_ctrlList==null || _listFilter==null) return false;
	if (select!=null && !_listFilter.contains(select))
		return false;

	_ctrlList.setSelectedItem(select);
	return true;
	}

public boolean setSelectProcessFromKey(String select)
	{
	if (_ctrlList==null || _listFilter==null) return false;
	if (select==null)
		{
		_ctrlList.setSelectedItem(__noneProcess);
		return true;
		}
	
	// Scans from the end, so if two entries share a key, the later one wins. The none entry is
	// included in the scan.
	for (int i=_listFilter.size()-1; i>=0; i--)
		{
		PluginMProcess plugin=_listFilter.get(i);
		if (select.equals(plugin.getInfo("plugin.key")))
			{
			_ctrlList.setSelectedItem(plugin);
			return true;
			}
		}
	// An unknown key resets the choice to the none entry and reports false.
	_ctrlList.setSelectedItem(__noneProcess);
	return false;
	}
/**
 * Returns the label even when withLabel was false and it was never added, so callers can place it
 * themselves.
 */
public Component getLabel() { return _lblList; }
// ====================================================================================================
// GUI pre/post process
// ====================================================================================================
JLabel _lblList=new JLabel(ResPlug.getString("PROCESS_NAME"));
JComboBox _ctrlList;
ArrayListModel<PluginMProcess> _modelList;

private void initialise()
	{
	int row=0;
	
	// Despite its name, row is the grid x index: the label takes column 0 and the combo box takes
	// the next free column.
	if (_withLabel) add(_lblList, new GridBagConstraints(row++, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
	
	_modelList=new ArrayListModel<PluginMProcess>();
	// Skipped during construction because _listFilter is still null at that point.
	if (_listFilter!=null) _modelList.setList(_listFilter);
	_ctrlList=new JComboBox(_modelList);
	// A weightx of 10 makes the combo box take up the extra horizontal space.
	add(_ctrlList, new GridBagConstraints(row++, 0, 1, 1, 10, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

	_ctrlList.setRenderer(new DefaultListCellRenderer()
			{
            // Sets the list tooltip to the description of the entry being rendered.
            public java.awt.Component getListCellRendererComponent(javax.swing.JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            	{
				Component result=super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				
				String info=null;
				// The index is -1 when rendering the closed combo box's current value, so info
				// stays null and the tooltip is cleared.
				if (index>=0 && index<list.getModel().getSize())
					{
					Object current=list.getModel().getElementAt(index);
					if (current instanceof PluginModel)
						{
						PluginModel plugin=(PluginModel) current;
						info=plugin.getInfo("plugin.description");
						}
					}
				// Blank descriptions are treated as missing, so no empty tooltip is shown.
				if (info!=null && info.trim().length()==0) info=null;
				if (info!=null)
					{
					StringBuffer sbuf=new StringBuffer(128);
					sbuf.append("<html>").append(info).append("</html>");
					
					info=sbuf.toString();
					// Converts plain text for the HTML tooltip. Tabs are replaced before spaces,
					// and the &nbsp; entity contains no space, so it is not replaced again; e.g.
					// "a\tb" becomes "<html>a&nbsp;&nbsp;&nbsp;&nbsp;b</html>".
					info=info.replaceAll("\n", "<br>");
					info=info.replaceAll("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
					info=info.replaceAll(" ", "&nbsp;");
					}
				list.setToolTipText(info);
				return result;
				}
			});
	}

// ====================================================================================================
// read/write
// ====================================================================================================
private static final String POSTP_ELEM="post-processor";
private static final String TYPE_ATTR="type";

public void doSave(IndentWriter out) throws IOException
	{
	out.write("<");		out.write(POSTP_ELEM);
	// Produces <post-processor type="KEY"/>, where KEY is the selected entry's plugin.key; if
	// "none" is selected, it is the ".None" key.
	out.write(" ");		out.write(TYPE_ATTR);	out.write("=\"");	out.write(((PluginMProcess)_ctrlList.getSelectedItem()).getInfo("plugin.key"));	out.write("\"");
	out.write("/>\n");
	}

// ====================================================================================================
// read/write
// ====================================================================================================
public void doLoad(Element root)
	{
	// Does nothing until setPlugable has supplied at least one process plugin.
	if (_listAll==null || _listAll.isEmpty()) return;
	
	NodeList nodes=root.getElementsByTagName(POSTP_ELEM);
	// Only the first post-processor element anywhere under root is used.
	Node postPNode=(nodes==null ? null : nodes.item(0));
	if (postPNode==null) return;
	
	Node postPType=postPNode.getAttributes().getNamedItem(TYPE_ATTR);
	// The attribute value is read through its first child text node.
	String valueType=(postPType==null ? null : postPType.getFirstChild().getNodeValue());
	
	if (valueType!=null)
		{
		// Matches against the full list rather than the filtered one. If no key matches, the
		// current selection is left as it is.
		for (PluginMProcess plug : _listAll)
			{
			if (valueType.equals(plug.getInfo("plugin.key")))
				{
				_ctrlList.setSelectedItem(plug);
				break;
				}
			}
		}
	}
}
