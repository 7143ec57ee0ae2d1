package com.ralrolin.cecilia.dbobj.faulttree.egli;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGlobEvent;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter.Filter;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.lib.util.io.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * This utility class is used to manipulate lists of FTGlobEventAbstract instead of lists of FTEvent.
 * <p>
 * This utility is usefull to :
 * <ul>
 * <li>filter a list of FTGlobEventAbstract</li>
 * <li>synthesis a list of FTGlobEventAbstract</li>
 * <li>export to XML a list of FTGlobEventAbstract</li>
 * </ul>
 * <p>
 *
 */
public class FTGlobEventUtility {
  /**
   * Private constructor to prevent instance to be created
   */
  private FTGlobEventUtility() {

  }

  /**
   * This method compute and return a synthesis of the list in <code>input</code> by resolving doubles names in trees.
   * Events rejected by the filter are left out.
   *
   * @param input
   *          The list of FTGlogEvent to synthesis
   * @param filter
   *          The filter to apply into the list fo FTGlogEvent for synthesis
   * @return A (weaked) new list of FTGlogEvent removing all the events when filter filter them, and for event with common name in the list, all field which are common are replace by the
   *         empty string for not duplicating them in the export.
   */
  public static ArrayList<FTGlobEventAbstract> computeSynthesis(List<FTGlobEventAbstract> input,
                                                                Filter<FTGlobEventAbstract> filter) {
    // TreeMap keys give the output in ascending name order; each list holds the input indexes of
    // the events sharing that name, in input order.
    TreeMap<String, List<Integer>> _groups = new TreeMap<>();
    for (int i = 0; i < input.size(); i++) {
      FTGlobEventAbstract item = input.get(i);

      // A null filter keeps every event.
      if (filter == null || filter.filter(item)) {
        List<Integer> group = _groups.get(item.getName());
        if (group == null) {
          group = new ArrayList<>();
          _groups.put(item.getName(), group);
        }
        group.add(i);
      }
    }

    // Capacity input.size() + 1 covers the case where every event passes; the +1 also keeps the
    // capacity above zero for an empty input.
    ArrayList<FTGlobEventAbstract> output = new ArrayList<>((input.size() + 1));
    Iterator<String> itr = _groups.keySet().iterator();
    while (itr.hasNext()) {
      String name = itr.next();
      List<Integer> group = _groups.get(name);

      // Every group holds at least one index, because a group is only created when an index is
      // added to it.
      int idx = group.get(0);
      FTGlobEventAbstract first = input.get(idx);
      // The first event of each name is output unchanged and serves as the reference for the
      // events that follow it.
      output.add(first);

      for (int i = 1; i < group.size(); i++) {
        idx = group.get(i);
        FTGlobEventAbstract next = input.get(idx);

        // Later events are written to a delegate copy, so the events in input are never modified
        // here.
        FTGlobEventDelegate copy = new FTGlobEventDelegate(next);

        // Destroy Name
        copy.setName("");

        // Destroy Shortcut
        if (first.getProject().equals(next.getProject())) {
          // Blanking cascades: system can only be blanked once project is blank, and tree and
          // version only once system is blank. For example, same project, same system and a
          // different tree gives "", "", tree, version.
          copy.setProject("");
        } else {
          copy.setProject(next.getProject());
        }

        // The test reads the project just set on the copy, so a differing project keeps the system
        // even when the systems match.
        if (copy.getProject().equals("") && first.getSystem().equals(next.getSystem())) {
          copy.setSystem("");
        } else {
          copy.setSystem(next.getSystem());
        }

        // Tree and version are blanked together, and only when both match; a matching tree with a
        // new version keeps both fields.
        if (copy.getSystem().equals("") && first.getTree().equals(next.getTree()) && first.getVersion().equals(next.getVersion())) {
          copy.setTree("");
          copy.setVersion("");
        } else {
          copy.setTree(next.getTree());
          copy.setVersion(next.getVersion());
        }

        // Next becomes the reference when the project changes
        if (!first.getProject().equals(next.getProject())) {
          // The reference advances only on a project change, so events within one project are
          // always compared with the first event of that project in the group.
          first = next;
        }
        output.add(copy);
      }
    }

    return output;
  }

  /**
   * This method use to filter out the @param input list of FTGlobEventAbstract depending the filter @param filter.
   * If the filter is null, the original list is returned.
   * 
   * @param input:
   *          The list of FTGlobEventAbstract to filter
   * @param filter:
   *          The (textual) filter to apply to the list of FTGlobEventAbstract to filter.
   * @return The (weaked) list of FTGlobEventAbstract which pass {@code filter#filter()} test.
   */
  public static List<FTGlobEventAbstract> computeFilter(List<FTGlobEventAbstract> input, Filter<FTGlobEventAbstract> filter) {
    // With no filter the caller's own list is returned, not a copy, so changes to the result
    // change the input.
    if (filter == null) {
      return input;
    }
    // Half the input size is only a starting capacity; the list grows if more events pass.
    List<FTGlobEventAbstract> output = new ArrayList<>((input.size() / 2));
    for (int i = 0; i < input.size(); i++) {
      FTGlobEventAbstract item = input.get(i);
      if (filter.filter(item)) {
        output.add(item);
      }
    }
    return output;
  }

  /**
   * This method used to export into XML format a list of FTGlobEventAbstract. This method use {@code appendable} as sortie of the export. The {@code filter} can be used to filter out the list
   * of FTGlobEventAbsracte if it is not null.
   * 
   * @param out:
   *          The sortie of the export
   * @param input:
   *          The list of FTGlobEventAbstract to export into XML
   * @param filter:
   *          The (textual) filter to apply to the list of FTGlobEventAbstract to filter.
   * @exception IOException:
   *              This method declare the IOException in case of any exception in the sortie {@code appendable}.
   */
  public static void exportToXML(Appendable out, Collection<FTGlobEventAbstract> input, Filter<FTGlobEventAbstract> filter) throws IOException {
    // Attribute values are single-quoted and every string value goes through XMLWriter.toXML; new
    // attributes should follow both rules.
    out.append("<?xml version=\"1.0\"?>\n");
    out.append("<event-global-list-export version='1.0'>\n");

    Iterator<FTGlobEventAbstract> iter = input.iterator();
    while (iter.hasNext()) {
      FTGlobEventAbstract item = iter.next();
      // Events rejected by the filter produce no item element at all.
      if ((filter != null) && (filter.filter(item) == false)) {
        continue;
      }

      out.append("  <item");

      out.append(" project='").append(XMLWriter.toXML(item.getProject())).append("'");
      out.append(" system='").append(XMLWriter.toXML(item.getSystem())).append("'");
      out.append(" treeName='").append(XMLWriter.toXML(item.getTree())).append("'");
      out.append(" treeVersion='").append(XMLWriter.toXML(item.getVersion())).append("'");
      out.append(" name='").append(XMLWriter.toXML(item.getName())).append("'");

      // Only BASIC and ROOT types get a flag; an event of any other type carries neither
      // attribute.
      if (item.getType() == DBGlobEvent.Type.BASIC) {
        out.append(" isTerminal='true'");
      }

      if (item.getType() == DBGlobEvent.Type.ROOT) {
        out.append(" isRoot='true'");
      }

      String value = null;
      // Null and empty comments are both omitted, so a reader cannot tell them apart.
      if (((value = item.getComment()) != null) && (value.length() > 0)) {
        out.append(" comments='").append(XMLWriter.toXML(value)).append("'");
      }

      if (item.getLaw() != null) {
        out.append(" law='").append(XMLWriter.toXML(item.getLaw().toString())).append("'");
      }

      if (item.getState() != null) {
        // State and style names are lower-cased, so a reader must compare them without case or
        // lower-case them too.
        out.append(" state='").append(XMLWriter.toXML(item.getState().toString().toLowerCase())).append("'");
      }

      if (item.getStyle() != null) {
        out.append(" style='").append(XMLWriter.toXML(item.getStyle().toString().toLowerCase())).append("'");
      }

      if (((value = item.getGenericSuffix()) != null) && (value.length() > 0)) {
        out.append(" genericExtention='").append(XMLWriter.toXML(value)).append("'");
      }

      if (item.getLink() == DBGlobEvent.Link.TREE) {
        out.append(" isSubTree='true'");
      }
      if (item.getLink() == DBGlobEvent.Link.DSF) {
        out.append(" isDSF='true'");
      }

      /* Other Link with Unlink Tree */
      if (item.getStyle() == FTEvent.Style.UNLINK) {
        // This flag depends on style, not on link, so it can appear together with isSubTree or
        // isDSF.
        out.append(" isUnlinkSubTree='true'");
      }

      if (item.getSubTree() != null) {
        out.append(" nameSubTree='").append(XMLWriter.toXML(item.getSubTree().getRefPath())).append("'");
      }

      if (item.getModelLaw() != null) {
        out.append(" isLinkToFRB='true'");
        out.append(" FRB='").append(XMLWriter.toXML(item.getModelLaw().getRefPath())).append("'");
      }

      // inspection
      if (item.getInspected() != null) {
        out.append(" isInspected='true'");
        out.append(" inspectedPeriodicity='").append(XMLWriter.toXML(item.getInspected().toString())).append("'");
      }

      // check point
      if (item.getInflightTested() != null) {
        out.append(" isInflightTested='true'");
        out.append(" expositionTime='").append(XMLWriter.toXML(item.getInflightTested().toString())).append("'");
      }

      // An item with attributes becomes an open element with attribute children; without them it
      // is written as a self-closing element.
      if ((item.getAttributes() != null) && (item.getAttributes().size() > 0)) {
        out.append(">\n");
        for (DBAttrib.Value attrValue : item.getAttributes()) {
          DBFolder dbFolder = attrValue.getKey().getDBFolder();
          out.append("   <attribute");
          out.append(" path='").append(XMLWriter.toXML(dbFolder.getRefPath())).append("'");
          // The attribute name comes from the parent folder and its version from the folder
          // itself, so the folder must have a parent.
          out.append(" name='").append(XMLWriter.toXML(dbFolder.getParent().getName())).append("'");
          out.append(" version='").append(XMLWriter.toXML(dbFolder.getName())).append("'");
          // Type is written as the numeric index of the attribute type, not as its name.
          out.append(" type='").append(Integer.toString(attrValue.getKey().getType().getIndex())).append("'");

          if (attrValue.getValue() != null) {
            out.append(" value='").append(XMLWriter.toXML(attrValue.getValue().toString())).append("'");
          }

          out.append("/>\n");
        }

        // The closing tag includes a space before '>', which XML accepts.
        out.append("  </item >\n");
      } else {
        out.append("/>\n");
      }
    }
    out.append("</event-global-list-export>\n");
  }

  /**
   * This method used to export just the lists of basics events from @param input list of FTGlobEventAbstract into XML format for MEL. The different basics events are export one time, even if
   * they are present for different tree in the list of input @param input. This method use {@code appendable} as sortie of the export. The {@code filter} can be used to filter out the list of
   * FTGlobEventAbstract if it is not null.
   * 
   * @param out
   *          The sortie of the export
   * @param input
   *          The list of FTGlobEventAbstract to export into XML
   * @param filter
   *          The (textual) filter to apply to the list of FTGlobEventAbstract to filter.
   * @exception IOException
   *              This method declare the IOException in case of any exception in the sortie {@code appendable}.
   */
  public static void exportToXMLForMEL(Appendable out, Collection<FTGlobEventAbstract> input, Filter<FTGlobEventAbstract> filter) throws IOException {
    out.append("<?xml version=\"1.0\"?>\n");
    out.append("<EXPORT>\n");
    out.append("\t<EVENT_SET>\n");
    // utiliser un set pour filtrer les doublons
    Set<String> done = new HashSet<>();
    Iterator<FTGlobEventAbstract> iter = input.iterator();
    while (iter.hasNext()) {
      FTGlobEventAbstract item = iter.next();
      if ((filter != null) && (filter.filter(item) == false)) {
        continue;
      }
      // This export keys on getEvtName(), not getName(), and does not select basic events by type;
      // only the filter limits what is written.
      String name = item.getEvtName();
      if (done.contains(name)) {
        continue;
      }
      done.add(name);
      // The name is inserted without XML escaping, unlike in exportToXML.
      out.append("\t\t<EVENT NAME=\"" + name + "\"/>\n");
    }

    out.append("\t</EVENT_SET>\n");
    out.append("</EXPORT>\n");
  }
}
