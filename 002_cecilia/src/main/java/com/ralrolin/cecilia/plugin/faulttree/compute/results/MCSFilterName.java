/*
 * Keeps the cuts in which at least one event name matches a search pattern built from `_name`.
 * `filterMCS` in `MCSFilterSorter` calls `prepareFilter` to turn the name into search strings
 * before any `keepCut` call. The name is edited through an input dialog and written as a
 * `filter-name` element.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.core.Util;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.util.format.StringUtilities;
import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;
import com.ralrolin.cecilia.plugin.faulttree.compute.Evt;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.awt.Component;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class MCSFilterName extends MCSFilterSorter
{
  String _name;
  /**
   * Search strings derived from `_name`; this is null until `prepareFilter` runs and is rebuilt on
   * each run, so a name change takes effect on the next filtering.
   */
  Vector _tabSearchString;

  public MCSFilterName(String name)
  {
    _name = name;
  }

  @Override public MCSFilter getCopy()
  {
    // Only the name and sort settings are copied; the copy rebuilds its search strings in
    // `prepareFilter`.
    MCSFilterName filterCopy = new MCSFilterName(_name);
    filterCopy._rankLimit = _rankLimit;
    filterCopy._typeSorter = _typeSorter;
    return filterCopy;
  }

  @Override public void prepareFilter()
  {
    _tabSearchString = StringUtilities.buildTabSearchString(_name);
  }

  @Override public boolean keepCut(Cut cut)
  {
    // Returns on the first matching event; a cut of order 0 has no events and is rejected.
    for(int i = cut.getOrder()-1; i >= 0; i--)
    {
      Evt evt = cut.getEvent(i);
      if(StringUtilities.isASearchEvent(evt.getName(), _tabSearchString))
        return true;
    }
    return false;
  }

  @Override public String getTitle()
  {
    return ResCompute.getString("KEY_0323");
  }

  // <titre> : <name>
  @Override public String getAbstract()
  {
    return ResCompute.getString("KEY_0323") + " : " + _name;
  }

  @Override public boolean withDialog()
  {
    return true;
  }

  @Override public boolean displayDialog(Component owner)
  {
    String name = JOptionPane.showInputDialog(
        JOptionCecilia.getTopContainerOf(owner),
        ResCompute.getString("DLG_RESULT_FILTER_NAME_INPUT"),
        _name);
    // Cancel returns null and leaves the name unchanged; an empty string is accepted as the new
    // name.
    if(name == null)
      return false;
    _name = name;
    return true;
  }

  @Override public boolean equals(Object obj)
  {
    // Null and type checks are left to `super.equals`; names are then compared null-safely.
    if(!super.equals(obj))
      return false;
    if(!(obj instanceof MCSFilterName))
      return false;
    MCSFilterName filterName = (MCSFilterName) obj;
    if ((filterName._name == null) ^ (_name == null))
      return false;
    if (filterName._name != null && !filterName._name.equals(_name))
      return false;
    return true;
  }

  @Override public int hashCode()
  {
    int hashCode = super.hashCode();
    hashCode = hashCode*5 + ((_name != null)?_name.hashCode():0);
    return hashCode;
  }

  @Override public void saveToXML(Appendable output, String indent) throws IOException
  {
    output.append(indent).append("<filter-name value='");
    // The output is `indent<filter-name value='…'/>` followed by a newline, with the name written
    // through `Util.appendForXml` inside single quotes.
    Util.appendForXml(output, _name).append("'/>\n");
  }

  @Override public void loadFromXML(Element xmlTgt) throws SAXException, IOException
  {
  }
}
