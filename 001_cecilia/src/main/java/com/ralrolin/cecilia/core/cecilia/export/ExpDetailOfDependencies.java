/*
 * Builds the dependency-detail part of an export. For each folder family in the map, construct
 * adds a titled subsection to the container. That subsection is filled either by applying an
 * export configuration to each folder's wrapper or with one table component built from the folder
 * list. Families are visited in reverse of the map's key order, and a family with no case below
 * adds nothing.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.faulttree.ft.export.XPortCfgTree;
import com.ralrolin.cecilia.dbobj.mbsa.export.XPortCfgComponent;
import com.ralrolin.cecilia.dbobj.mbsa.export.XPortCfgEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.export.XPortCfgOperator;
import com.ralrolin.cecilia.dbobj.mbsa.export.XPortCfgSystem;
import com.ralrolin.cecilia.dbobj.mbsa.export.XPortCfgTypeEnum;
import com.ralrolin.cecilia.dbobj.mbsa.export.XPortCfgTypeRecord;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class ExpDetailOfDependencies extends ExpSection {
  private static Logger _LOG = Logger.getLogger(ExpDetailOfDependencies.class.getPackage().getName());

  @Override
  public String getTitle() {
    return ResMsgCore.getString("DBK_DEPENDENCIES_DETAIL");
  }

  public static void construct(final ExpContainer container, final Map<DBFolder.Family, List<DBFolder>> dependencies) {
    // The map's key order is copied and then reversed; with an insertion-ordered map, the last
    // family added is written first.
    final List<DBFolder.Family> families = new ArrayList<DBFolder.Family>(dependencies.keySet());
    Collections.reverse(families);

    for (DBFolder.Family family : families) {
      final List<DBFolder> folders = dependencies.get(family);
      // Sorts the caller's list in place by DBFolder's natural order, so sections list folders in
      // that order and the lists in the map stay sorted afterwards.
      Collections.sort(folders);
      switch (family) {
        case EQUIPMENT:
          addRake(container, ResMsgVoc.getString("VOC_EQUIPMENTS"), new XPortCfgEquipment(), folders);
          break;

        case COMPONENT:
          addRake(container, ResMsgVoc.getString("VOC_COMPONENTS"), new XPortCfgComponent(), folders);
          break;

        case OPERATOR:
          addRake(container, ResMsgVoc.getString("VOC_OPERATORS"), new XPortCfgOperator(), folders);
          break;

        case TYPE:
          // sub-family flags: 1 = enumeration, 2 = record
          addRake(container, ResMsgVoc.getString("VOC_TYPES") + " [" + ResMsgVoc.getString("VOC_ENUM") + "]", new XPortCfgTypeEnum(),
                filterSubFamily(folders, (short) 1));
          addRake(container, ResMsgVoc.getString("VOC_TYPES") + " [" + ResMsgVoc.getString("VOC_RECORD") + "]", new XPortCfgTypeRecord(),
                filterSubFamily(folders, (short) 2));
          break;

        case PROJECT:
          // sub-family flags: 1 = model, 5 = BEQ, 2 = tree
          addRake(container, ResMsgVoc.getString("VOC_MODELS"), new XPortCfgSystem(),
                filterSubFamily(folders, (short) 1));

          // BEQ and tree folders share the tree export configuration; only the title and the flag
          // filter differ.
          addRake(container, ResMsgVoc.getString("VOC_BEQS"), new XPortCfgTree(),
                filterSubFamily(folders, (short) 5));

          addRake(container, ResMsgVoc.getString("VOC_TREES"), new XPortCfgTree(),
                filterSubFamily(folders, (short) 2));
          break;

        // Table families always produce a subsection, even for an empty folder list, unlike
        // addRake, which skips empty lists.
        case ATTRIBUTE:
          addTable(container, ResMsgVoc.getString("VOC_ATTRIBUTES"), new ExpTableAttributes(folders));
          break;

        case PARAMETER:
          addTable(container, ResMsgVoc.getString("VOC_PARAMETERS"), new ExpTableParameters(folders));
          break;

        case BTP_MODEL:
          addTable(container, ResMsgVoc.getString("VOC_EVENTS_MODELS"), new ExpTableBTPModelLaws(folders));
          break;
        case BTP_APPLICATION:
          addTable(container, ResMsgVoc.getString("VOC_APPLICATIONS"), new ExpTableBTPFolders(folders));
          break;
        case BTP_AUTHOR:
          addTable(container, ResMsgVoc.getString("VOC_AUTHORS"), new ExpTableBTPFolders(folders));
          break;
        case BTP_SUBSTANTIATION:
          addTable(container, ResMsgVoc.getString("VOC_SUBSTANTIATIONS"), new ExpTableBTPSustantiation(folders));
          break;

        case CCF_MODEL:
          addTable(container, ResMsgVoc.getString("VOC_CCF_MODELS"), new ExpTableCCFs(folders));
          break;
      }
    }

  }

  /**
   * Keeps folders whose flag equals familyFlag, in input order. E.g. PROJECT folders with flags 1,
   * 2, 5 and 3 are spread over the three calls, and the flag-3 folder appears in none.
   */
  private static List<DBFolder> filterSubFamily(final List<DBFolder> folders, final short familyFlag) {
    final ArrayList<DBFolder> result = new ArrayList<DBFolder>(folders.size());
    for (final DBFolder dbFolder : folders) {
      if (dbFolder.getFamilyFlag() == familyFlag) {
        result.add(dbFolder);
      }
    }
    return result;
  }

  /**
   * A null or empty list adds nothing, so no empty titled section appears. The section is attached
   * to the container before folders are added, and the book's DAO factory turns each folder into a
   * wrapper. A folder with no wrapper is logged at INFO with its reference path and skipped.
   */
  protected static void addRake(final ExpContainer container, final String title, final XPortConfig xportCfg, final List<DBFolder> folders) {
    if (folders == null) {
      return;
    }
    else if (folders.isEmpty()) {
      return;
    }
    ExpSection subSection = new ExpSection() {

      @Override
      public String getTitle() {
        return title;
      }
    };
    container.add(subSection);
    for (final DBFolder dbFolder : folders) {
      final DBWrap dbWrap = container.getBook().getDAOFactory().findOrCreateWrap(dbFolder);
      if (dbWrap != null) {
        xportCfg.addInto(subSection, dbWrap);
      }
      else {
        _LOG.info("Impossible de creer l\'objet technique se referant au dossier : " + dbFolder.getRefPath());
      }
    }
  }

  /**
   * Anonymous section with a fixed title holding the single table component.
   */
  private static void addTable(final ExpContainer container, final String title, final ExpComponent expChild) {
    final ExpSection subSection = new ExpSection() {

      @Override
      public String getTitle() {
        return title;
      }
    };
    container.add(subSection);
    subSection.add(expChild);
  }
}
