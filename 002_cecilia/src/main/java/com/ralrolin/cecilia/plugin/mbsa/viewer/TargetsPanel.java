package com.ralrolin.cecilia.plugin.mbsa.viewer;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.util.io.IndentWriter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Panel of a targets selection: the table of targets (a variable value of the stepper and the
 * file or database tree written for it), the output choice (files, overwritten or kept, or
 * database trees with a conflict option), and the panel of the command's own options that a
 * subclass gives in {@link #createOtherInfoPanel()}. The whole selection can be saved to and
 * loaded from an XML file; subclasses add their elements in {@link #doSave(IndentWriter)} and
 * {@link #doLoad(Element)}.
 */
public class TargetsPanel extends JPanel {

  /** Conflict option when a database tree of the same name exists. */
  public enum DbEnum {
    /**
     * The order of the constants is the order of the radio buttons: _ctrlDbOpts[i] is values()[i],
     * and the first one is selected by default.
     */
    OVERWRITE(ResViewer.DLG_TGT_SEL_DB1),
    DONOTIMPORT(ResViewer.DLG_TGT_SEL_DB2),
    NEWVERSION(ResViewer.DLG_TGT_SEL_DB3);

    String _key;
    /**
     * The constant name is what gets stored, so renaming a constant leaves older saved codes
     * unmatched.
     */
    DbEnum(String key) { _key = key; }
    /** @return the localized label */
    @Override public String toString() { return ResViewer.getString(_key); }
    /** @return the code saved in options and files */
    public String getCode() { return name(); }
  }

  /** Option keys kept in the plugable between two uses. */
  static final String OPT_OUTPUT = TargetsPanel.class.getName() + "#Output";
  /**
   * The class name prefix keeps these keys apart from other options of the same plugable.
   */
  static final String OPT_OVERWRITE = TargetsPanel.class.getName() + "#Overwrite";
  static final String OPT_DB = TargetsPanel.class.getName() + "#DbOption";

  /** XML names of the saved selection. */
  static final String XML_ROOT = "targets-selection";
  static final String XML_OUTPUT = "output";
  static final String XML_ATTR_TYPE = "type";
  static final String XML_ATTR_OVERWRITE = "overwrite";
  static final String XML_ATTR_DB = "db";

  protected TargetModel _defTgt;
  protected TargetsTableModel _model;
  protected JTable _ctrlTable;

  protected JRadioButton _ctrlOutputFile;
  protected JRadioButton _ctrlOutputDb;
  protected JRadioButton _ctrlOverwrite;
  protected JRadioButton _ctrlKeep;
  protected JRadioButton[] _ctrlDbOpts;

  /**
   * @param def the default target, template of the new rows
   * @param title the title of the targets table
   */
  public TargetsPanel(TargetModel def, String title) {
    super(new BorderLayout(5, 5));
    _defTgt = def;
    _model = new TargetsTableModel(def);

    add(createTargetsPanel(title), BorderLayout.CENTER);

    JPanel south = new JPanel(new BorderLayout(5, 5));
    south.add(createOutputPanel(), BorderLayout.NORTH);
    // This is called from the constructor, so a subclass override runs before the subclass's own
    // field initializers.
    JPanel other = createOtherInfoPanel();
    if (other != null)
      south.add(other, BorderLayout.CENTER);
    add(south, BorderLayout.SOUTH);
  }

  /** @return the panel of the command's own options, or null */
  protected JPanel createOtherInfoPanel() {
    return null;
  }

  private JPanel createTargetsPanel(String title) {
    JPanel result = new JPanel(new BorderLayout(5, 5));
    String border = ResViewer.getString(ResViewer.DLG_TGT_SEL_TARGETS);
    if (title != null && !title.isEmpty())
      border = border + " - " + title;
    result.setBorder(BorderFactory.createTitledBorder(border));

    _ctrlTable = new JTable(_model) {
      /** The editor depends on the row (its output type), so it is asked of the row's target. */
      @Override
      public TableCellEditor getCellEditor(int row, int column) {
        // The column is converted to its model index, so the editor follows the column even when
        // columns are moved.
        TableCellEditor editor = _model.getItemAt(row).getEditor(convertColumnIndexToModel(column));
        return (editor != null) ? editor : super.getCellEditor(row, column);
      }
    };
    _ctrlTable.setRowHeight(Math.max(_ctrlTable.getRowHeight(), 20));
    for (int c = 0; c < _model.getColumnCount(); c++) {
      TableColumn col = _ctrlTable.getColumnModel().getColumn(c);
      // Widths are set by the default target's column index before any column can be moved.
      col.setPreferredWidth(_defTgt.getDefaultWidth(c));
    }
    JScrollPane scroll = new JScrollPane(_ctrlTable);
    scroll.setPreferredSize(new Dimension(550, 150));
    result.add(scroll, BorderLayout.CENTER);

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
    buttons.add(createButton(ResViewer.ACTION_ADD_MENU, ResViewer.ACTION_ADD_TTIP, new Runnable() {
      public void run() { addTarget(); }
    }));
    buttons.add(createButton(ResViewer.ACTION_DEL_MENU, ResViewer.ACTION_DEL_TTIP, new Runnable() {
      public void run() { deleteTargets(); }
    }));
    buttons.add(createButton(ResViewer.ACTION_UP_MENU, ResViewer.ACTION_UP_TTIP, new Runnable() {
      public void run() { moveTargets(true); }
    }));
    buttons.add(createButton(ResViewer.ACTION_DOWN_MENU, ResViewer.ACTION_DOWN_TTIP, new Runnable() {
      public void run() { moveTargets(false); }
    }));
    buttons.add(createButton(ResViewer.ACTION_LOAD_MENU, ResViewer.ACTION_LOAD_TTIP, new Runnable() {
      public void run() { loadFromFile(); }
    }));
    buttons.add(createButton(ResViewer.ACTION_SAVE_MENU, ResViewer.ACTION_SAVE_TTIP, new Runnable() {
      public void run() { saveToFile(); }
    }));
    result.add(buttons, BorderLayout.SOUTH);
    return result;
  }

  private JButton createButton(String label, String tooltip, final Runnable action) {
    JButton button = new JButton(ResViewer.getString(label));
    button.setToolTipText(ResViewer.getString(tooltip));
    button.addActionListener(e -> action.run());
    return button;
  }

  private JPanel createOutputPanel() {
    JPanel result = new JPanel(new GridBagLayout());
    result.setBorder(BorderFactory.createTitledBorder(ResViewer.getString(ResViewer.DLG_TGT_SEL_OUTPUT)));

    ButtonGroup output = new ButtonGroup();
    _ctrlOutputFile = new JRadioButton(ResViewer.getString(ResViewer.DLG_TGT_SEL_FILES), true);
    _ctrlOutputDb = new JRadioButton(ResViewer.getString(ResViewer.DLG_TGT_SEL_DB));
    output.add(_ctrlOutputFile);
    output.add(_ctrlOutputDb);

    ButtonGroup files = new ButtonGroup();
    _ctrlOverwrite = new JRadioButton(ResViewer.getString(ResViewer.DLG_TGT_SEL_FILE1), true);
    _ctrlKeep = new JRadioButton(ResViewer.getString(ResViewer.DLG_TGT_SEL_FILE2));
    files.add(_ctrlOverwrite);
    files.add(_ctrlKeep);

    ButtonGroup db = new ButtonGroup();
    DbEnum[] values = DbEnum.values();
    _ctrlDbOpts = new JRadioButton[values.length];
    for (int i = 0; i < values.length; i++) {
      _ctrlDbOpts[i] = new JRadioButton(values[i].toString(), i == 0);
      db.add(_ctrlDbOpts[i]);
    }

    Insets in = new Insets(0, 5, 0, 5);
    Insets sub = new Insets(0, 25, 0, 5);
    int line = 0;
    result.add(_ctrlOutputFile, new GridBagConstraints(0, line++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
    result.add(_ctrlOverwrite, new GridBagConstraints(0, line++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, sub, 0, 0));
    result.add(_ctrlKeep, new GridBagConstraints(0, line++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, sub, 0, 0));
    result.add(_ctrlOutputDb, new GridBagConstraints(0, line++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
    for (JRadioButton b : _ctrlDbOpts)
      result.add(b, new GridBagConstraints(0, line++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, sub, 0, 0));

    // These listeners run only on user clicks; setSelected from code does not fire them, so
    // setOutput refreshes by itself.
    _ctrlOutputFile.addActionListener(e -> changeOutputType(TargetModel.TGT));
    _ctrlOutputDb.addActionListener(e -> changeOutputType(TargetModel.FILE));
    refreshOutputCtrls();
    return result;
  }

  /** Changes the output of every target; the paths no longer fit, so they are cleared. */
  private void changeOutputType(int type) {
    // An edit in progress is dropped rather than committed, since its path is about to be cleared.
    if (_ctrlTable.isEditing())
      _ctrlTable.getCellEditor().cancelCellEditing();
    _model.refreshOutputType(type, true);
    refreshOutputCtrls();
  }

  private void refreshOutputCtrls() {
    boolean file = _ctrlOutputFile.isSelected();
    _ctrlOverwrite.setEnabled(file);
    _ctrlKeep.setEnabled(file);
    // Conflict options are enabled only when the database output is both chosen and allowed.
    for (JRadioButton b : _ctrlDbOpts)
      b.setEnabled(!file && _ctrlOutputDb.isEnabled());
  }

  // ---------------------------------------------------------------- targets

  private void stopEditing() {
    if (_ctrlTable.isEditing())
      _ctrlTable.getCellEditor().stopCellEditing();
  }

  private void addTarget() {
    stopEditing();
    // A new row is a clone of the default target, switched to the current output type.
    TargetModel tgt = (TargetModel) _defTgt.clone();
    tgt.setOutputType(getOutputType(), true);
    _model.addData(tgt);
    int row = _model.getRowCount() - 1;
    _ctrlTable.getSelectionModel().setSelectionInterval(row, row);
  }

  private void deleteTargets() {
    stopEditing();
    int[] rows = _ctrlTable.getSelectedRows();
    // getSelectedRows is ascending. Removing from the last one down keeps the indices still to
    // remove valid.
    for (int i = rows.length - 1; i >= 0; i--)
      _model.removeData(rows[i]);
  }

  private void moveTargets(boolean up) {
    stopEditing();
    int[] rows = _ctrlTable.getSelectedRows();
    if (rows.length == 0)
      return;
    // Nothing moves when the selection already touches the top or bottom; otherwise the selection
    // follows the rows by one.
    if (up && rows[0] > 0) {
      _model.up(rows);
      _ctrlTable.getSelectionModel().setSelectionInterval(rows[0] - 1, rows[rows.length - 1] - 1);
    } else if (!up && rows[rows.length - 1] < _model.getRowCount() - 1) {
      _model.down(rows);
      _ctrlTable.getSelectionModel().setSelectionInterval(rows[0] + 1, rows[rows.length - 1] + 1);
    }
  }

  /** @return the targets of the table */
  @SuppressWarnings("unchecked")
  public List<TargetModel> getTargets() {
    // Stopping the edit first counts the value being typed. The list returned is a new list,
    // separate from the model's.
    stopEditing();
    return new ArrayList<TargetModel>(_model.getData());
  }

  /** @return the model of the targets table */
  public TargetsTableModel getModelTable() {
    return _model;
  }

  /** Changes the file filter of the result files (e.g. with the chosen output format). */
  public void refreshFileFilter(DefaultFileFilter newFilter) {
    _model.refreshFileFilter(newFilter);
  }

  // ---------------------------------------------------------------- output

  /** Allows or forbids the database output; forbidding it selects the file output. */
  public void enableDbOutput(boolean set) {
    _ctrlOutputDb.setEnabled(set);
    // Forbidding it while it is selected switches to files, which clears the paths just as a user
    // switch does.
    if (!set && _ctrlOutputDb.isSelected()) {
      _ctrlOutputFile.setSelected(true);
      changeOutputType(TargetModel.TGT);
    }
    refreshOutputCtrls();
  }

  /** @return {@link TargetModel#TGT} (0) for files, {@link TargetModel#FILE} (1) for database trees */
  public int getOutputType() {
    return _ctrlOutputDb.isSelected() ? TargetModel.FILE : TargetModel.TGT;
  }

  /** @return the code of the chosen database conflict option */
  public String getDbSelectedOpt() {
    DbEnum[] values = DbEnum.values();
    for (int i = 0; i < _ctrlDbOpts.length; i++)
      if (_ctrlDbOpts[i].isSelected())
        return values[i].getCode();
    // With no button selected, this falls back to OVERWRITE.
    return DbEnum.OVERWRITE.getCode();
  }

  /**
   * An unknown or null code leaves the current choice as it is.
   */
  private void selectDbOpt(String code) {
    DbEnum[] values = DbEnum.values();
    for (int i = 0; i < values.length; i++)
      if (values[i].getCode().equals(code))
        _ctrlDbOpts[i].setSelected(true);
  }

  /** @return true when existing result files are overwritten */
  public boolean overwriteFile() {
    return _ctrlOverwrite.isSelected();
  }

  /**
   * Lists a result file to erase before the command writes it: only when the existing files
   * are kept.
   */
  public void processEraseFile(List<File> eraseFile, File file) {
    if (!overwriteFile())
      eraseFile.add(file);
  }

  private void setOutput(int type, boolean overwrite, String dbOpt) {
    // A database output requested while it is forbidden falls back to files.
    if (type == TargetModel.FILE && _ctrlOutputDb.isEnabled())
      _ctrlOutputDb.setSelected(true);
    else
      _ctrlOutputFile.setSelected(true);
    if (overwrite)
      _ctrlOverwrite.setSelected(true);
    else
      _ctrlKeep.setSelected(true);
    if (dbOpt != null)
      selectDbOpt(dbOpt);
    // The model is refreshed after the buttons are set, since getOutputType reads them.
    _model.refreshOutputType(getOutputType(), false);
    refreshOutputCtrls();
  }

  // ---------------------------------------------------------------- plugable

  /** Shows the output settings kept in the plugable. */
  public void copyToCtrl(Plugable launcher) {
    String type = launcher.getOption(OPT_OUTPUT);
    String overwrite = launcher.getOption(OPT_OVERWRITE);
    // Missing options give files and overwrite. Only "db" selects database trees, and any
    // overwrite text other than "true" keeps files.
    setOutput("db".equals(type) ? TargetModel.FILE : TargetModel.TGT,
              overwrite == null || Boolean.parseBoolean(overwrite),
              launcher.getOption(OPT_DB));
  }

  /** Keeps the output settings in the plugable. */
  public void copyFromCtrl(Plugable launcher) {
    stopEditing();
    // These use the same "db"/"file" words and boolean text that copyToCtrl reads back.
    launcher.setOption(OPT_OUTPUT, getOutputType() == TargetModel.FILE ? "db" : "file");
    launcher.setOption(OPT_OVERWRITE, Boolean.toString(overwriteFile()));
    launcher.setOption(OPT_DB, getDbSelectedOpt());
  }

  /**
   * Checks the targets: at least one, none in error.
   * @return true when the selection can be used
   */
  public boolean verifyParameters() {
    stopEditing();
    // The checks run in order: no target, a target in error, then confirmation of existing files
    // when files are overwritten. The first failure returns false.
    if (_model.getRowCount() == 0) {
      JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
          ResViewer.getString(ResViewer.DLG_TGT_SEL_NO_TARGET));
      return false;
    }
    if (_model.withError()) {
      JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
          ResViewer.getString(ResViewer.DLG_TGT_SEL_ERROR_TARGET));
      return false;
    }
    if (getOutputType() == TargetModel.TGT && overwriteFile()) {
      // Existing files are listed so that the user confirms they are replaced.
      StringBuilder sb = new StringBuilder();
      for (TargetModel tgt : getTargets()) {
        String path = tgt.getFilePath();
        if (path != null && new File(path).exists())
          sb.append("\n").append(path);
      }
      // Declining or closing the dialog cancels. When no file exists yet, nothing is asked.
      if (sb.length() > 0
          && JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(this),
              ResViewer.msgFormat(ResViewer.FILE_MSG_EXIST_FILES, sb.toString()),
              ResViewer.getString(ResViewer.DLG_TGT_SEL_OUTPUT),
              JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
        return false;
    }
    return true;
  }

  // ---------------------------------------------------------------- load & save

  /**
   * Writes the selection: the output settings, then the targets.
   * @param os the writer, inside the root element
   */
  protected void doSave(IndentWriter os) throws IOException {
    os.write("<");
    os.write(XML_OUTPUT);
    os.write(" ");
    // The attributes use the same words as the plugable options, and doLoad reads them back.
    os.writeAttrWithValue(XML_ATTR_TYPE, getOutputType() == TargetModel.FILE ? "db" : "file");
    os.writeAttrWithValue(XML_ATTR_OVERWRITE, Boolean.toString(overwriteFile()));
    os.writeAttrWithValue(XML_ATTR_DB, getDbSelectedOpt());
    os.write("/>\n");
    _model.save(os);
  }

  /**
   * Reads a selection written by {@link #doSave(IndentWriter)}.
   * @param root the root element
   */
  protected void doLoad(Element root) throws IOException {
    // Elements are found by name among the root's children, so their order in the file does not
    // matter. A missing element leaves that part unchanged.
    Element output = getElement(root, XML_OUTPUT);
    if (output != null) {
      String type = getAttrValue(output, XML_ATTR_TYPE);
      String overwrite = getAttrValue(output, XML_ATTR_OVERWRITE);
      setOutput("db".equals(type) ? TargetModel.FILE : TargetModel.TGT,
                overwrite == null || Boolean.parseBoolean(overwrite),
                getAttrValue(output, XML_ATTR_DB));
    }
    Element targets = getElement(root, TargetsTableModel.XML_ELEMENT_TARGETS);
    if (targets != null)
      _model.load(targets);
  }

  /** @return the first child element of that name, or null */
  protected Element getElement(Element parent, String name) {
    // Only direct children are searched, not deeper descendants.
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
        return (Element) n;
    return null;
  }

  /** @return the value of the attribute, or null when the element does not have it */
  protected String getAttrValue(Element elem, String name) {
    // hasAttribute is needed because DOM getAttribute returns an empty string for a missing
    // attribute.
    return elem.hasAttribute(name) ? elem.getAttribute(name) : null;
  }

  /** @return the value of the attribute of the node, or null */
  protected String getAttrValue(Node node, String name) {
    if (node.getAttributes() == null)
      return null;
    Node attr = node.getAttributes().getNamedItem(name);
    return (attr == null) ? null : attr.getNodeValue();
  }

  private JFileChooser createChooser() {
    JFileChooser chooser = new JFileChooser();
    chooser.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter("XML", "xml"));
    return chooser;
  }

  private void loadFromFile() {
    JFileChooser chooser = createChooser();
    if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
      return;
    File file = chooser.getSelectedFile();
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Documents with a DOCTYPE are refused. If the parser lacks this feature, the exception ends
      // in the same error dialog as a bad file.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      Document doc = factory.newDocumentBuilder().parse(file);
      doLoad(doc.getDocumentElement());
    } catch (Exception e) {
      ResViewer.LOG.log(Level.WARNING, "Load targets " + file, e);
      JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
          ResViewer.getString(ResViewer.FILE_ERROR_NOFILE) + "\n" + file + "\n" + e.getMessage(),
          ResViewer.getString(ResViewer.ACTION_LOAD_MENU), JOptionPane.ERROR_MESSAGE);
    }
  }

  private void saveToFile() {
    JFileChooser chooser = createChooser();
    if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
      return;
    File file = chooser.getSelectedFile();
    // ".xml" is added only when the name has no dot: "targets" becomes "targets.xml", while
    // "targets.v2" is kept.
    if (!file.getName().contains("."))
      file = new File(file.getPath() + ".xml");
    // This is checked after the suffix is added, since the suffix changes the path being checked.
    if (file.isDirectory()) {
      JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
          ResViewer.getString(ResViewer.FILE_ERROR_ISDIRECTORY));
      return;
    }
    // Stopping the edit makes the value being typed part of the saved file.
    stopEditing();
    // The writer encodes in UTF-8 to match the header's declaration, and is closed even when
    // writing fails.
    try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
      IndentWriter os = new IndentWriter(w, "  ");
      os.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      os.write("<" + XML_ROOT + ">\n");
      os.addIndent(1);
      doSave(os);
      os.addIndent(-1);
      os.write("</" + XML_ROOT + ">\n");
    } catch (IOException e) {
      ResViewer.LOG.log(Level.WARNING, "Save targets " + file, e);
      JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
          ResViewer.getString(ResViewer.FILE_ERROR_WRITE) + "\n" + file,
          ResViewer.getString(ResViewer.ACTION_SAVE_MENU), JOptionPane.ERROR_MESSAGE);
    }
  }
}
