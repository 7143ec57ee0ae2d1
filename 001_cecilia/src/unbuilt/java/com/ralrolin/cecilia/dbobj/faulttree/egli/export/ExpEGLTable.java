/*
 * Renders a list of global events as a table for Docbook or Scribe export. Each write first runs
 * prepareExport, which reads the selected preference fields from the root book, fetches the law
 * manager and builds the row list by filtering or synthesising the source list; the column and row
 * callbacks then read those results. transcodeCol maps a displayed column either to a negative
 * code for the four fixed columns (-4 project, -3 system, -2 tree, -1 name) or to an index into
 * the selected fields. The entry writers turn that into a value code for getValueAt.
 */
package com.ralrolin.cecilia.dbobj.faulttree.egli.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpTable;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.db.DBGlobEvent;
import com.ralrolin.cecilia.dbobj.CLawManager;
import com.ralrolin.cecilia.dbobj.faulttree.egli.FTGlobEventAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.egli.FTGlobEventUtility;
import com.ralrolin.cecilia.dbobj.faulttree.egli.pref.EGLPrintPreferencies;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter.Filter;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.law.FctParamSelect;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.LawFormat;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamFMEA;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * @brief Export table of a list of global events (EGLI), into Docbook or Scribe format.
 * 
 *        The columns are the project, system, tree and name columns followed by the fields selected in the
 *        print preferences (@ref EGLPrintPreferencies).
 * 
 *        The rows are the events passing the current filter, optionally synthesised.
 * 
 */
public class ExpEGLTable extends ExpTable {
  /* Tool Part */
  /** LOGGER LOG */
  private static Logger _LOG = Logger.getLogger(ExpEGLTable.class.getPackage().getName());

  /** Law Manager . Used for the exportation of laws. **/
  CLawManager _lawManager = null;

  /* Model Part */
  List<FTGlobEventAbstract> _vars = null;
  /**
   * Copies of the preference fields selected for printing, in preference order; null until
   * prepareExport runs, so the column callbacks rely on an export having started.
   */
  List<PrefFieldBoolean> _cols = null;

  /* Current Part */
  Filter<FTGlobEventAbstract> _filter = null;
  /**
   * Switches both the row content (synthesis instead of plain filtering) and the column layout
   * used by transcodeCol.
   */
  boolean _bSynthesis = false;
  /**
   * Rows actually exported, rebuilt on each prepareExport. Without synthesis they keep the source
   * order; with synthesis they are grouped and sorted by event name.
   */
  List<FTGlobEventAbstract> _currents = null;

  public ExpEGLTable(List<FTGlobEventAbstract> input) {
    // The source list is kept as given; filtering and synthesis build separate lists from it at
    // export time.
    _vars = input;
  }

  /*
   * Permet de reconfigurer le module de synthese
   */
  public ExpEGLTable setFilter(Filter<FTGlobEventAbstract> filter) {
    // A null filter keeps every event. The new value only takes effect at the next prepareExport,
    // which recomputes the rows.
    _filter = filter;
    return this;
  }

  public Filter<FTGlobEventAbstract> getFilter() {
    return _filter;
  }

  public ExpEGLTable setSynthesis(boolean value) {
    _bSynthesis = value;
    return this;
  }

  public boolean getSynthesis() {
    return _bSynthesis;
  }

  /**
   * @see com.ralrolin.cecilia.core.cecilia.export.ExpChapterObject#writeDocbook(com.ralrolin.cecilia.core.cecilia.export.DBKOutput)
   */
  @Override
  public void writeDocbook(DBKOutput output) throws IOException {
    // Rows and columns must be computed before the inherited writer asks for counts or cells; with
    // no root book nothing is written.
    if (prepareExport() == false) {
      return;
    }
    super.writeDocbook(output);
  }

  /**
   * @see com.ralrolin.cecilia.core.cecilia.export.ExpChapterObject#writeScribe(com.ralrolin.cecilia.core.cecilia.print.SrbInputStream)
   */
  @Override
  public void writeScribe(SrbInputStream scribe) throws IOException {
    if (prepareExport() == false) {
      return;
    }
    super.writeScribe(scribe);
  }

  /**
   * @return false if no root book is found
   */
  private boolean prepareExport() {
    // On recherche le livre racine (ExpBook)
    ExpBook book = getBook();
    if (book == null) {
      _LOG.severe("Don't find root book for exportation");
      return false;
    }

    // On vérifie qu'on trouve la liste de checkBox dans les préférences sinon on la crée
    PrefFieldsCategory prefs = readPreferencies(book);
    // The boolean fields are the selectable columns; only the selected ones become table columns.
    List<PrefFieldBoolean> listPrefs = prefs.getBooleanFields();
    _cols = filterFields(listPrefs);

    _lawManager = book.getDAOFactory().getLawManager();

    // Préparations de datas : Listes des colonnes à exporter, et Liste des datas
    // Pré-traitement sur les données en cas de synthèse
    if (_bSynthesis) {
      _currents = FTGlobEventUtility.computeSynthesis(_vars, _filter);
    } else {
      // With a null filter computeFilter returns the source list itself rather than a copy.
      _currents = FTGlobEventUtility.computeFilter(_vars, _filter);
    }
    return true;
  }

  /**
   * @param listPrefs
   * @return copies of the selected fields
   */
  private List<PrefFieldBoolean> filterFields(List<PrefFieldBoolean> listPrefs) {
    List<PrefFieldBoolean> fields = new ArrayList<>(listPrefs.size());
    for (PrefFieldBoolean prefField : listPrefs) {
      if (prefField.isSelected()) {
        fields.add(prefField.getCopy());
      }
    }
    return fields;
  }

  /**
   * Missing or wrongly typed options are replaced by a default EGLPrintPreferencies that is also
   * registered in the book, so later exports find it.
   */
  private PrefFieldsCategory readPreferencies(ExpBook book) {
    PluginWithOptions prefs = book.getPreferencies().getOptions(EGLPrintPreferencies.PREF_KEY);
    if (prefs == null || (prefs instanceof EGLPrintPreferencies) == false) {
      prefs = new EGLPrintPreferencies();
      book.getPreferencies().addOptions(prefs);
    }
    return (PrefFieldsCategory) prefs;
  }

  /**
   * Synthesis puts the name first and moves project, system and tree to the end, reversed. With 2
   * selected fields (6 columns) that gives: 0 name, 1 and 2 fields 0 and 1, 3 tree, 4 system, 5
   * project. For col 5, size minus col is -3, which yields -4.
   */
  protected int transcodeCol(int col) {
    if (_bSynthesis) {
      if (col == 0) {
        return -1;
      }
      // When col equals the field count the difference is 0, so the default branch returns col -
      // 1, the last selected field.
      switch (_cols.size() - col) {
      case -3:
        return -4;
      case -2:
        return -3;
      case -1:
        return -2;
      default: // Par defaut
        return col - 1;
      }
    } else {
      // On a 4 colonnes de synthese
      switch (col) {
      case 0:
        return -4;
      case 1:
        return -3;
      case 2:
        return -2;
      case 3:
        return -1;
      default:
        return col - 4; // les autres colonnes se decalent de 4
      }
    }
  }

  @Override
  protected int getColumnCount() {
    // Four fixed columns (project, system, tree, name) plus one per selected field.
    return _cols.size() + 4;
  }

  @Override
  protected String getColumnName(int col) {
    col = transcodeCol(col);
    switch (col) {
    case -4:
      return ResMsgVoc.getString("VOC_PROJECT");
    case -3:
      return ResMsgVoc.getString("VOC_SYSTEM");
    case -2:
      return ResMsgVoc.getString("VOC_TREE");
    case -1:
      return ResMsgVoc.getString("VOC_NAME");
      // Les options classiques
    default:
      return _cols.get(col).getLabel();
    }
  }

  @Override
  protected ExpAlign getColumnAlign(int col) {
    col = transcodeCol(col);
    if (col < 0) {
      return ExpAlign.LEFT;
    }

    // Any alignment hint other than "R" or "C", or none at all, gives left alignment.
    Object info = _cols.get(col).getInfo("Align");
    if (info == null) {
      return ExpAlign.LEFT;
    }

    switch (info.toString()) {
    case "R":
      return ExpAlign.RIGHT;
    case "C":
      return ExpAlign.CENTER;
    case "L":
    default:
      return ExpAlign.LEFT;
    }
  }

  /*
   * Les colonnes des noms ont une largeur fixe
   */
  @Override
  protected int getColumnWidth(int col) {
    col = transcodeCol(col);
    if (col < 0) {
      // The four fixed name columns always have width 12; selected fields use their "Width" hint,
      // or 5 when it is missing or not a number.
      return 12;
    }

    Object info = _cols.get(col).getInfo("Width");
    if (info == null || (info instanceof Number) == false) {
      return 5;
    }

    return ((Number) info).intValue();
  }

  @Override
  protected int getRowCount() {
    return _currents.size();
  }

  /*
   * Exportation du contenu de la table en Docbook
   */
  @Override
  protected void writeDocbookEntryAt(DBKOutput output, int col, int row) throws IOException {
    // Negative codes select the fixed columns and map to value codes 1 to 4. Selected fields
    // supply their own code, expected to be in the 100 to 115 range handled by getValueAt.
    int codCol = -1;
    col = transcodeCol(col);

    switch (col) {
    case -4:
      codCol = 2;
      break;
    case -3:
      codCol = 3;
      break;
    case -2:
      codCol = 4;
      break;
    case -1:
      codCol = 1;
      break;
    default:
      codCol = _cols.get(col).getIdxCode();
    }

    FTGlobEventAbstract var = _currents.get(row);
    String value = getValueAt(codCol, var);
    // Null or empty values leave the cell empty, which is how fields blanked by synthesis show up.
    if (value != null && value.isEmpty() == false) {
      output.write(value, true);
    }
  }

  /**
   * Any code not handled here gives an empty string rather than an error.
   */
  private String getValueAt(int codCol, FTGlobEventAbstract item) {
    switch (codCol) {
    case 1: // Name
      return item.getName();
    case 2: // Project
      return item.getProject();
    case 3: // System
      return item.getSystem();
    case 4: // Tree
      // Synthesis blanks tree and version together, so an empty tree gives the (then empty)
      // version alone. Otherwise the result is, e.g., tree "T1" with version "2" giving "T1;2".
      if (item.getTree().isEmpty()) {
        return item.getVersion();
      } else {
        return item.getTree() + ";" + item.getVersion();
      }
    case 100:
      return item.getCommentLong(); // commentLong is use for export

    case 101:
      return item.getDefinition();

    case 102:
      if (item.getLaw() != null) {
        return ltos(item.getLaw());
      } else {
        return "";
      }

    case 103:
      if (item.getState() != null) {
        return item.getState().getLabel();
      }
      return "";

    case 104:
      return item.getGenericFlag() ? ResMsgVoc.getString("VOC_YES") : "";

    case 105:
      return item.getGenericSuffix();

    case 106:
      return item.getLink() == DBGlobEvent.Link.TREE ? ResMsgVoc.getString("VOC_YES") : "";

    case 107:
      return item.getLink() == DBGlobEvent.Link.DSF ? ResMsgVoc.getString("VOC_YES") : "";

    case 108:
      if (item.getSubTree() != null) {
        return item.getSubTree().getRefPath();
      } else {
        return "";
      }

    case 109:
      if (item.getModelLaw() != null) {
        return item.getModelLaw().getRefPath();
      } else {
        return "";
      }

    case 110:
      // A LinkedHashSet keeps the collected parameters in the order the FMEA selector finds them
      // before they are turned into text.
      Set<Param> params = item.recupParams(new LinkedHashSet<Param>(), new FctParamSelect.FctParamFMEA());
      return ParamFMEA.transcodeCollections(params);

    case 111:
      if (item.getInspected() != null) {
        return ptos(item.getInspected());
      }
      return "";

    case 112:
      if (item.getInflightTested() != null) {
        return ptos(item.getInflightTested());
      }
      return "";

    case 113:
      if (item.getAttributes() != null) {
        // Attribute displays are joined with "; " and no trailing separator, e.g. three attributes
        // give "a; b; c".
        StringBuilder buf = new StringBuilder();
        Iterator<DBAttrib.Value> iterAttrib = item.getAttributes().iterator();
        while (iterAttrib.hasNext()) {
          DBAttrib.Value dbValue = iterAttrib.next();
          dbValue.appendDisplay(buf);

          if (iterAttrib.hasNext()) {
            buf.append("; ");
          }
        }
        return buf.toString();
      }
      return "";

    case 114:
      if (item.getCCF() != null) {
        return item.getCCF().getRefPath();
      }
      return "";

    case 115:
      if (item.getStyle() != null) {
        return item.getStyle().getLabel();
      }
      return "";
    }

    return "";
  }

  protected String ptos(Param param) {
    // Parameters and laws are formatted with the book's double format, so numbers follow the
    // export settings rather than a fixed precision.
    return LawFormat.DEFAULT.format(param, getBook().getDoubleFormat());
  }

  protected String ltos(Law law) {
    return LawFormat.DEFAULT.format(law, getBook().getDoubleFormat());
  }

  @Override
  protected void exportToScribeEntryAt(StringBuilder buffer, int col, int row, int idx) {
    // Same column-to-code mapping as writeDocbookEntryAt. Both must stay in step so Docbook and
    // Scribe output show the same cells.
    int codCol = -1;
    col = transcodeCol(col);

    switch (col) {
    case -4:
      codCol = 2;
      break;
    case -3:
      codCol = 3;
      break;
    case -2:
      codCol = 4;
      break;
    case -1:
      codCol = 1;
      break;
    default:
      codCol = _cols.get(col).getIdxCode();
    }

    FTGlobEventAbstract var = _currents.get(row);
    String value = getValueAt(codCol, var);
    if (value != null && value.isEmpty() == false) {
      buffer.append(value);
    }
  }
}
