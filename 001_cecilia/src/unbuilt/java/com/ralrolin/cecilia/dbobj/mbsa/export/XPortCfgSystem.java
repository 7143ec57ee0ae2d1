/*
 * Exports a system model, either as a whole book or as a folder header inside another container.
 * In the book path the content sits inside a section titled with the model's reference path, and
 * dependencies are appended to the book after that section. Both paths share addInternal, which
 * adds, in order, the general info, sub-nodes, model content, synchronisations, code, operators,
 * initial configurations and modified events. The configurations table lists each configuration's
 * name, comment and initial state assignments.
 */
package com.ralrolin.cecilia.dbobj.mbsa.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpContainer;
import com.ralrolin.cecilia.core.cecilia.export.ExpDBFolderHeader;
import com.ralrolin.cecilia.core.cecilia.export.ExpGeneral;
import com.ralrolin.cecilia.core.cecilia.export.ExpObjectInfo;
import com.ralrolin.cecilia.core.cecilia.export.ExpPara;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.export.ExpTable;
import com.ralrolin.cecilia.core.cecilia.export.ExpTableWithEntry;
import com.ralrolin.cecilia.core.cecilia.export.XPortConfig;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaNode;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaConfig;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XPortCfgSystem extends XPortCfgNode implements XPortConfig<AltaSystem> {

  public XPortCfgSystem() {
  }

  @Override
  public void configBook(ExpBook expBook, AltaSystem item) {
    expBook.setInfo(new ExpObjectInfo(item.getDBFolder()));
    // The reference path is read once into a final local so the anonymous section below can use it
    // in its title.
    final String refPath = item.getDBFolder().getRefPath();
    ExpSection main = new ExpSection() {
      @Override
      public String getTitle() {
        return ResMsgVoc.getString("VOC_MODEL") + " " + refPath;
      }
    };
    expBook.add(main);
    addInternal(main, item);
    addDependencies(expBook, item);
  }

  @Override
  public void addInto(ExpContainer expContainer, AltaSystem item) {
    // Unlike the operator and type exporters, this header gets no extra title text.
    ExpSection header = new ExpDBFolderHeader(item.getDBFolder());
    addInternal(header, item);
    expContainer.add(header);
  }

  /**
   * The order of these calls sets the order of the sections in the output.
   */
  private void addInternal(ExpContainer main, AltaSystem item) {
    main.add(new ExpGeneral(item.getDBFolder()));
    addSectionSubs(main, item);
    main.add(new ExpAlgaContent(item));
    addSectionSyncs(main, item);
    addSectionCode(main, item);
    addSectionOperators(main, item);
    addSectionConfigs(main, item);
    addSectionEvents(main, item, ResMsgOcas.getString("VOC_MODIFIED_EVENTS"));
  }

  @Override
  protected String getAltaRicaCode(AltaNode node) {
    // The node must be an AltaEquipment or the cast throws ClassCastException; only the trimmed
    // code plus a newline is returned, with no header or bottom text.
    AltaEquipment item = (AltaEquipment) node;
    StringBuilder out = new StringBuilder(1024);
    out.append(item.getCode().trim()).append("\n");
    return out.toString();
  }

  protected void addSectionConfigs(ExpContainer expContainer, AltaSystem item) {
    // The section is left out entirely when the system has no configurations, rather than showing
    // an empty table.
    if (!item.getConfigs().isEmpty()) {
      ExpSection sectionDef = new ExpSection() {
        @Override
        public String getTitle() {
          return ResMsgOcas.getString("VOC_INITIAL_CONFIGS");
        }
      };
      sectionDef.add(new ExpMBSAConfigs(item));
      expContainer.add(sectionDef);
    }
  }

  /**
   * One row per configuration of the system, in list order, with columns for name, comment and
   * initial states.
   */
  static class ExpMBSAConfigs extends ExpTableWithEntry<AltaConfig> {
    AltaSystem _node;

    public ExpMBSAConfigs(AltaSystem node) {
      this._node = node;
    }

    @Override
    protected int getColumnCount() {
      return 3;
    }

    @Override
    protected String getColumnName(int col) {
      switch (col) {
        case 0:
          return ResMsgVoc.getString("VOC_NAME");
        case 1:
          return ResMsgVoc.getString("VOC_COMMENT");
        case 2:
          return ResMsgOcas.getString("OCAS_INIT_STATES");
        default:
          return "<Error>";
      }
    }

    @Override
    protected int getRowCount() {
      return _node.getConfigs().size();
    }

    @Override
    protected AltaConfig getObject(int row) {
      return _node.getConfigs().get(row);
    }

    @Override
    protected void writeDocbookEntryAt(DBKOutput output, int col, int row) throws IOException {
      AltaConfig item = _node.getConfigs().get(row);
      // Column 2 is written as a simple list of "name := value" lines, one per state entry, in the
      // map's iteration order: a state s with value on gives "s := on".
      if (col == 2) {
        List<String> inits = new ArrayList<>(5);
        for (Map.Entry<String, String> init : item.getStates().entrySet()) {
          inits.add(init.getKey() + " := " + init.getValue());
        }
        ExpPara.writeDocbookListSimple(output, inits);
      } else {
        // Name and comment columns reuse getEntryAt, so DocBook output and the plain entries stay
        // the same.
        output.write(getEntryAt(col, item), true);
      }
    }

    @Override
    protected String getEntryAt(int col, AltaConfig item) {
      switch (col) {
        case 0:
          return item.getName();
        case 1:
          return item.getLabel();
        default:
          // Column 2 yields an empty string here; its DocBook content is built from the states map
          // in writeDocbookEntryAt instead.
          return "";
      }
    }

    @Override
    protected ExpTable.ExpAlign getColumnAlign(int col) {
      return ExpTable.ExpAlign.LEFT;
    }

    @Override
    protected int getColumnWidth(int col) {
      // Widths are 8 for the name, 20 for the comment and 10 for the initial states and any other
      // column.
      if (col == 0) {
        return 8;
      } else if (col == 1) {
        return 20;
      } else {
        return 10;
      }
    }
  }

}
