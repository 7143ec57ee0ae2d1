/*
 * Filters minimal cut sets with an attribute criterion: a cut is kept when all but one of its
 * events carry at least one attribute matching `_attrCriterion`. The criterion is chosen in a
 * modal dialog built from the attribute map given to the constructor or to `configure`. It is
 * stored in XML as a `filter-attribute` element. Sorting and rank limiting come from
 * `MCSFilterSorter`, whose `filterMCS` calls `keepCut` for each source cut.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrCriterion;
import com.ralrolin.cecilia.dbobj.general.attrib.gui.AttributeCriterionPanel;
import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;
import com.ralrolin.cecilia.plugin.faulttree.compute.Evt;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

// Filtre les coupes en fonction d'une liste latente.<br>
// Cela peut etre des attributs, une liste d'evenement, ...<br>
public class MCSFilterLatent extends MCSFilterSorter
{
  /**
   * Null means no criterion has been chosen yet; in that state `keepCut` rejects every cut,
   * `selectFilter` opens the dialog, `checkAttributes` returns null and `saveToXML` writes
   * nothing.
   */
  AttrCriterion _attrCriterion = null;
  /**
   * Maps each attribute key to its known values; it is only handed to the dialog when the dialog
   * is first built.
   */
  Map<Attr.Key, Set<String>> _attrMap = null;

  public MCSFilterLatent()
  {
  }

  public MCSFilterLatent(Map<Attr.Key, Set<String>> attrMap)
  {
    _attrMap = attrMap;
  }

  public final AttrCriterion getAttrCriterion()
  {
    return _attrCriterion;
  }

  public final void setAttrCriterion(AttrCriterion p_attrCriterion)
  {
    _attrCriterion = p_attrCriterion;
  }

  @Override public MCSFilter getCopy()
  {
    // `_dlg` is not copied, so the copy builds its own dialog the first time it is shown.
    MCSFilterLatent filterCopy = new MCSFilterLatent();
    filterCopy._attrMap = _attrMap; // readOnly
    // The criterion is copied so an edit in the copy's dialog leaves this filter untouched; a
    // missing criterion stays missing.
    filterCopy._attrCriterion = (_attrCriterion != null) ? _attrCriterion.getCopy() : null;
    filterCopy._rankLimit = _rankLimit;
    filterCopy._typeSorter = _typeSorter;
    return filterCopy;
  }

  @Override public void prepareFilter()
  {
  }

  // Garde les coupes dont tous les evenements sauf un correspondent au critere.
  @Override public boolean keepCut(Cut cut)
  {
    if(_attrCriterion == null)
      return false;
    // Counts the events that have at least one attribute matching the criterion; the event order
    // in the cut does not matter for the count.
    int order = cut.getOrder();
    int nbrMatch = 0;
    for(int i = order-1; i >= 0; i--)
    {
      Evt evt = cut.getEvent(i);
      // On verifie si un des attribut correspond au critere
      boolean match = false;
      for (Attr attr : evt.getAttributs())
      {
        if (_attrCriterion.match(attr))
        {
          match = true;
          break;
        }
      }
      if(match)
        nbrMatch++;
    }
    // The match count must be exactly order-1: a cut of order 3 with 2 matching events is kept,
    // but one with 3 matching events is rejected. A single-event cut is kept only if its event
    // does not match.
    return (nbrMatch == order-1);
  }

  @Override public String getTitle()
  {
    return ResCompute.getString("DLG_RESULT_FILTER_LSR");
  }

  // <titre> : <critere>
  @Override public String getAbstract()
  {
    StringBuffer sb = new StringBuffer(512);
    sb.append(getTitle()).append(" : ");
    if(_attrCriterion != null)
      sb.append(_attrCriterion.toString());
    return sb.toString();
  }

  @Override public void configure(Map<Attr.Key, Set<String>> attrs)
  {
    _attrMap = attrs;
  }

  @Override public String checkAttributes(Map<Attr.Key, Set<String>> attrs)
  {
    if(_attrCriterion == null)
      return null;
    // Returns null when there is no criterion or its key is present in `attrs`, otherwise returns
    // the criterion's name.
    if(Attr.Key.containsAttribut(attrs, _attrCriterion.getKey()))
      return null;
    return _attrCriterion.getName();
  }

  @Override public boolean withDialog()
  {
    return true;
  }

  @Override public boolean selectFilter(Component owner)
  {
    // A criterion that is already set is accepted without asking the user again.
    if(_attrCriterion == null)
      return displayDialog(owner);
    return true;
  }

  /**
   * Created lazily on the first display and reused afterwards, so it keeps the attribute map that
   * was current at that moment; a later `configure` does not reach a dialog that already exists.
   */
  MCSFilterLSRDlg _dlg = null;

  public boolean displayDialog(Component owner, boolean multiEdition)
  {
    if(_dlg == null)
    {
      _dlg = new MCSFilterLSRDlg(SwingUtilities.getWindowAncestor(owner), getTitle(), _attrMap);
      _dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));
    }
    // The flag is set before showing the dialog so that `verifyParameters` can let an empty name
    // through during multi-edition.
    _dlg.setIsMultiEdition(multiEdition);
    return displayDialog(owner);
  }

  @Override public boolean displayDialog(Component owner)
  {
    if(_dlg == null)
    {
      _dlg = new MCSFilterLSRDlg(SwingUtilities.getWindowAncestor(owner), getTitle(), _attrMap);
      _dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));
    }
    // The panel is preloaded with the current criterion, or cleared, so it never shows a value
    // left over from an earlier, cancelled edit.
    if(_attrCriterion != null)
      _dlg._critirionPanel.setCurrentAttributeCriterion(_attrCriterion);
    else
      _dlg._critirionPanel.setCurrentAttributeCriterion(null);
    _dlg.setVisible(true);
    // On cancel the previous criterion is kept; on confirmation it is replaced by the panel's
    // criterion.
    if(!_dlg.getResult())
      return false;
    _attrCriterion = _dlg._critirionPanel.getCurrentAttributeCriterion();
    return true;
  }

  @Override public boolean equals(Object obj)
  {
    if(obj == null)
      return false;
    if(obj == this)
      return true;
    if(!super.equals(obj))
      return false;
    if(!(obj instanceof MCSFilterLatent))
      return false;
    MCSFilterLatent filterLatent = (MCSFilterLatent) obj;
    // The XOR makes a filter with a criterion unequal to one without; when both are null they stay
    // equal.
    if ((filterLatent._attrCriterion == null) ^ (_attrCriterion == null))
      return false;
    if (filterLatent._attrCriterion != null && !filterLatent._attrCriterion.equals(_attrCriterion))
      return false;
    return true;
  }

  @Override public int hashCode()
  {
    int hashCode = super.hashCode();
    // A null criterion adds 0, which matches `equals` treating two missing criteria as equal.
    hashCode = hashCode*5 + ((_attrCriterion != null)?_attrCriterion.hashCode():0);
    return hashCode;
  }

  // Boite de dialogue sepcifique pour l'utilisateur.
  static class MCSFilterLSRDlg extends JDialogCecilia
  {
    /**
     * Edits the attribute criterion; the enclosing filter reads and writes it directly.
     */
    AttributeCriterionPanel _critirionPanel;
    boolean _isMultiEdition = false;

    MCSFilterLSRDlg(Window owner, String title, Map<Attr.Key, Set<String>> attributes)
    {
      // The dialog is modal, so `setVisible(true)` in `displayDialog` returns only after the user
      // closes it.
      super(owner, title, true);
      _critirionPanel = new AttributeCriterionPanel(attributes);

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(_critirionPanel, BorderLayout.CENTER);
      getContentPane().add(createButPanel(true), BorderLayout.SOUTH);
      init();
      pack();
      setResizable(false);
    }

    public final void setIsMultiEdition(boolean p_isMultiEdition)
    {
      _isMultiEdition = p_isMultiEdition;
    }

    @Override protected boolean verifyParameters()
    {
      // In multi-edition, an empty attribute name passes validation without the panel's own check.
      if(_isMultiEdition && _critirionPanel.getNameValue() == null)
        return true;
      if(!_critirionPanel.verifyParameters())
      {
        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_critirionPanel),
            ResCompute.getString("DLG_PARAM_ERR_ATTRIB"));
        return false;
      }
      return true;
    }
  }

  @Override public void saveToXML(Appendable output, String indent) throws IOException
  {
    // Without a criterion nothing is written, so loading leaves the criterion missing.
    if(_attrCriterion == null)
      return;
    // Produces `indent<filter-attribute` followed by the criterion's own attributes and then `/>`
    // and a newline.
    output.append(indent).append("<filter-attribute");
    // The criterion writes its own attributes into the open tag.
    _attrCriterion.saveToXML(output);
    output.append("/>\n");
  }

  @Override public void loadFromXML(Element xmlTgt) throws SAXException, IOException
  {
    // Scans only the direct children of `xmlTgt`; the last `filter-attribute` child wins, and with
    // none the criterion keeps its previous value.
    NodeList childs = xmlTgt.getChildNodes();
    for(int i = 0 ; i < childs.getLength() ; i++)
    {
      Node xmlChild = childs.item(i);
      if(xmlChild.getNodeName().equals("filter-attribute"))
        _attrCriterion = AttrCriterion.loadFromXML((Element) xmlChild);
    }
  }
}
