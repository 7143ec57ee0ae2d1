/*
 * Keeps every cut, so filtering only applies the inherited sort type and rank limit from
 * `MCSFilterSorter`. Its only state is that sort configuration, and nothing is written to or read
 * from XML.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;

import org.w3c.dom.Element;

// Filtre aucun des resultats.
public class MCSFilterNone extends MCSFilterSorter
{
  @Override public void prepareFilter()
  {
  }

  @Override public boolean keepCut(Cut cut)
  {
    // Accepting every cut leaves the choice of which cuts survive entirely to the sorter created
    // in `prepareSort`.
    return true;
  }

  @Override public MCS filterMCS(MCS source)
  {
    return super.filterMCS(source);
  }

  @Override public String getTitle()
  {
    return ResMsgVoc.getString("VOC_NONE");
  }

  @Override public String getAbstract()
  {
    return ResMsgVoc.getString("VOC_NONE");
  }

  @Override public MCSFilter getCopy()
  {
    MCSFilterNone filterCopy = new MCSFilterNone();
    // Rank limit and sort type are the only state, so copying them yields an equal filter.
    filterCopy._rankLimit = _rankLimit;
    filterCopy._typeSorter = _typeSorter;
    return filterCopy;
  }

  @Override public boolean equals(Object obj)
  {
    if(obj == null)
      return false;
    if(obj == this)
      return true;
    if(!super.equals(obj))
      return false;
    if(!(obj instanceof MCSFilterNone))
      return false;
    return true;
  }

  /**
   * Nothing is persisted; `loadFromXML` correspondingly reads nothing.
   */
  @Override public void saveToXML(Appendable output, String indent)
  {
  }

  @Override public void loadFromXML(Element xmlTgt)
  {
  }
}
