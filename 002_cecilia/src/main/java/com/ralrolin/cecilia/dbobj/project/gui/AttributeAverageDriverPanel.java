/*
 * Edits a project's list of average attribute drivers in a Swing panel. Each driver binds one
 * attribute folder, shown as a version, to a table of criteria. setAttributeToDrive adds versions
 * from the current driver's parent folder in folder-name order, and picks from another folder
 * replace the list. init copies the project's drivers into _attributeDrivers; user actions then
 * change that list, _currentAttributeDriver and _undeclaredAttributeVersions (sibling attribute
 * folders not yet used), and save writes the list back for admins. Control state is recomputed by
 * the chain refreshCheckDrive, refreshAttributeToDrive, refreshVersionAttribute, and the whole
 * list can be exported to or imported from XML.
 */
package com.ralrolin.cecilia.dbobj.project.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.ToggleBorderLayout;
import com.ralrolin.cecilia.core.swing.table.CeciliaTable;
import com.ralrolin.cecilia.core.swing.table.TableDecoredModel;
import com.ralrolin.cecilia.core.swing.table.TableDecoredPanel;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrCriterion;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.attrib.gui.AttributeCriterionPanel;
import com.ralrolin.cecilia.dbobj.general.attrib.gui.AttributeDlgChooser;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamRef;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.law.gui.ParamRefPanel;
import com.ralrolin.cecilia.dbobj.project.AverageAttributeCriterion;
import com.ralrolin.cecilia.dbobj.project.AverageAttributeDriver;
import com.ralrolin.cecilia.dbobj.project.DBProject;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Locator;

/**
 * This panel allows you to chose the criterion for average of durations .
 *
 *
 *
 */
public class AttributeAverageDriverPanel extends JPanel {
    /**
     * The logger is named after the package, so its level is configured together with the
     * package's other classes; every failure in this panel is logged at INFO except unreadable
     * attribute folders, which are WARNING.
     */
    private static Logger _LOG = Logger.getLogger(AttributeAverageDriverPanel.class.getPackage().getName());

    // ==============================================================================================================
    // CONSTRUCTOR
    // ==============================================================================================================
    public AttributeAverageDriverPanel(CeciliaAppl application) {
        // The application is kept for the DAO factory, for the plugable options that remember the
        // file folder, and as the parent of the attribute and parameter choosers.
        _application = application;

        // The factory turns DB folders into wraps through findOrCreateWrap, both for the chosen
        // attribute and for the sibling folders listed as undeclared versions.
        _cecFactory = application.getDAOFactory();

        // build creates every control before init can run; init and the refresh methods
        // dereference _ctrlCheckDrive, _ctrlComboVersions and _ctrlModelMatrix, so they would fail
        // if called on an unbuilt panel.
        build();
    }

    /**
     * DB Project
     */
    DBProject _dbProject;
    /**
     * _dbProject stays null until init; the actions that call _dbProject.setModified rely on init
     * having supplied a project.
     */
    CECFactory _cecFactory;
    CeciliaAppl _application;

    /** avec true vous pouvez modifier les choix. */
    boolean _isAdmin;

    /**
     * Loads the project's drivers and selects the last one as current. The list is copied, so
     * edits here reach the project only through save(). When the project has no drivers, the
     * list is emptied and the box is unchecked.
     */
    public void init(DBProject dbProject, boolean isAdmin) {
        // _isAdmin is stored before the refresh below, because every enable rule in
        // refreshCheckDrive and refreshAttributeToDrive ANDs it in, so a non-admin sees the
        // drivers but cannot change them.
        _dbProject = dbProject;
        _isAdmin = isAdmin;

        // With a null project the previous driver list and current driver are left as they were,
        // and the checkbox below reflects that older list.
        if (_dbProject != null) {
            Collection<AverageAttributeDriver> drivers = _dbProject.getAttributeDrivers();
            if ((drivers != null) && (drivers.size() > 0)) {
                _attributeDrivers = new ArrayList<AverageAttributeDriver>(drivers);
                // The last driver becomes current, e.g. drivers [v1, v2, v3] make v3 the version
                // shown in the combo and table.
                _currentAttributeDriver = _attributeDrivers.get(_attributeDrivers.size() - 1);
                // Recomputes which sibling attribute folders are still free to add as versions for
                // the loaded drivers.
                defineUndeclaredAttributeVersion();
            } else {
                _attributeDrivers = new ArrayList<AverageAttributeDriver>();
                _currentAttributeDriver = null;
                // No drivers means no folder to look in, so nothing may be offered as an
                // additional version.
                _undeclaredAttributeVersions.clear();
            }
        }

        // setSelected only fires the change listener when the state actually changes, so the
        // controls are refreshed explicitly afterwards. Because setSelected fires no
        // ActionEvent, the project is not marked modified.
        _ctrlCheckDrive.setSelected(_attributeDrivers.size() > 0);
        // Runs the whole refresh chain, so the attribute text, version combo, buttons and criteria
        // table match the drivers just loaded.
        refreshCheckDrive();

    }

    /**
     * Writes the panel's drivers back to the project, but returns silently, leaving the project
     * unchanged, when the user is not admin or the project has no folder or no stored object.
     */
    public void save() {
        if (!_isAdmin) {
            return;
        }
        if (_dbProject == null) {
            return;
        }
        if (_dbProject.getDBFolder() == null) {
            return;
        }
        DBObject dbObj = _dbProject.getDBFolder().getObject();
        if (dbObj == null) {
            return;
        }

        // An unchecked box stores an empty list while the panel keeps its own list, so checking
        // the box again before save restores the drivers.
        if (_ctrlCheckDrive.isSelected()) {
            _dbProject.setAttributeDrivers(_attributeDrivers);
        } else {
            _dbProject.setAttributeDrivers(new ArrayList<AverageAttributeDriver>());
        }
    }

    // ==============================================================================================================
    // ATTRIBUTE
    // ==============================================================================================================

    /**
     * Driver current associate to the project
     */
    ArrayList<AverageAttributeDriver> _attributeDrivers = new ArrayList<AverageAttributeDriver>();

    /**
     * Driver current
     */
    AverageAttributeDriver _currentAttributeDriver = null;

    /**
     * Starts a fresh single-driver list for the attribute, used for the first pick and whenever
     * the attribute lies in a different parent folder from the current one; the new driver also
     * becomes current.
     */
    void defineAttributeToDrive(DBAttrib attribute) {
        _currentAttributeDriver = new AverageAttributeDriver(attribute);
        // Clearing drops every version from the previous folder, so the list never mixes the old
        // folder's drivers with the new attribute.
        _attributeDrivers.clear();
        _attributeDrivers.add(_currentAttributeDriver);

        // The undeclared list must be rebuilt for the new parent folder, or the add action would
        // offer siblings of the old attribute.
        defineUndeclaredAttributeVersion();
    }

    /**
     * List of attributes not declared as a version
     */
    List<DBAttrib> _undeclaredAttributeVersions = new ArrayList<DBAttrib>();

    /**
     * Lists the children of the first driver's parent folder whose IDs belong to no driver and
     * which wrap to a DBAttrib. Example: parent holds folders A, B and C and drivers use A and C,
     * so the list becomes [B]. It reads _attributeDrivers[0], so callers invoke it only with at
     * least one driver.
     */
    void defineUndeclaredAttributeVersion() {
        // Cleared first so repeated calls after each change do not accumulate duplicates.
        _undeclaredAttributeVersions.clear();

        DBFolder defFolder = null;
        ArrayList<Long> IDs = new ArrayList<Long>(_attributeDrivers.size() + 1);
        for (AverageAttributeDriver select : _attributeDrivers) {
            DBFolder dbFolder = select.getAttribute().getDBFolder();
            IDs.add(dbFolder.getID());
            // Only the first driver's folder is kept, because its parent is the folder searched
            // for further versions.
            if (defFolder == null) {
                defFolder = dbFolder;
            }
        }
        // When the parent has no loaded child collection the children are fetched through the
        // folder DAO instead.
        Collection<DBFolder> dbSubFolder = defFolder.getParent().getChildren();
        if (dbSubFolder == null) {

            dbSubFolder = _application.getDAOFactory().createFolderDAO().findChildren(defFolder.getParent());
        }
        for (DBFolder dbFolder : dbSubFolder) {
            // Matching by ID rather than by object means a folder already used by a driver is
            // skipped even if the DAO returns a different instance for it.
            if (IDs.contains(dbFolder.getID())) {
                continue;
            }
            DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
            // Children that cannot be wrapped or are not attributes are left out and only logged
            // with their path.
            if ((dbWrap != null) && (dbWrap instanceof DBAttrib)) {
                _undeclaredAttributeVersions.add((DBAttrib) dbWrap);
            } else {
                _LOG.log(Level.WARNING, "Impossible de lire l'attribut: " + dbFolder.getRefPath());
            }
        }
    }

    /**
     * Decides how a picked attribute changes the drivers: with no current driver it starts a new
     * list; the current attribute itself changes nothing; a sibling in the same parent folder is
     * inserted as another version; an attribute from another folder replaces the list. In each
     * changing case the new driver becomes current.
     */
    void setAttributeToDrive(DBAttrib attribute) {
        if (_currentAttributeDriver == null) {
            defineAttributeToDrive(attribute);
        } else {
            DBAttrib currentAttribute = _currentAttributeDriver.getAttribute();
            if (!currentAttribute.equals(attribute)) {
                long attributeParentID = attribute.getDBFolder().getParent().getID();
                // Equal parent IDs mean the picked attribute is another version of the same folder
                // as the current one.
                if (currentAttribute.getDBFolder().getParent().getID() == attributeParentID) {
                    // Same folder of attibutes.
                    // Ordered by rank
                    boolean find = false;
                    // Walks the drivers in order and inserts before the first one whose folder
                    // name sorts after the new one. Example: [v1, v3] plus v2: i=0 compares v1 to
                    // v2 (less), i=1 finds v3 greater, so v2 goes to index 1, giving [v1, v2, v3].
                    for (int i = 0; i < _attributeDrivers.size() && !find; i++) {
                        AverageAttributeDriver attrDriver = _attributeDrivers.get(i);
                        // A driver from another parent ends the search with find set, so nothing
                        // is inserted or appended.
                        if (attrDriver.getAttribute().getDBFolder().getParent().getID() != attributeParentID) {
                            find = true;
                            continue;
                        }
                        // An attribute already present also ends the search with find set, so the
                        // same version is never added twice.
                        if (attrDriver.getAttribute().equals(attribute)) {
                            // Absurd
                            find = true;
                            continue;
                        }
                        // String.compareTo is lexicographic and case-sensitive, so a name v10
                        // sorts before v2 in this order.
                        if (attrDriver.getAttribute().getDBFolder().getName().compareTo(attribute.getDBFolder().getName()) > 0) {

                            _currentAttributeDriver = new AverageAttributeDriver(attribute);
                            _attributeDrivers.add(i, _currentAttributeDriver);
                            // The inserted attribute leaves the undeclared list, so the add dialog
                            // stops offering it.
                            _undeclaredAttributeVersions.remove(attribute);
                            _dbProject.setModified(true);
                            find = true;
                        }
                    }
                    // No driver sorted after the new name, so it is appended, e.g. [v1, v2] plus
                    // v3 gives [v1, v2, v3].
                    if (!find) {
                        _currentAttributeDriver = new AverageAttributeDriver(attribute);
                        _attributeDrivers.add(_currentAttributeDriver);
                        _undeclaredAttributeVersions.remove(attribute);
                        _dbProject.setModified(true);
                    }
                } else {
                    // A different parent folder discards all current versions and starts over with
                    // this attribute alone.
                    defineAttributeToDrive(attribute);
                    _dbProject.setModified(true);
                }
            }
        }

    }

    // ==============================================================================================================
    // ATTRIBUTE panel

    // Where is the attribute
    AttributeDlgChooser _dlgSelectAttribute;
    JLabel _ctrlLblAttribute;
    JTextField _ctrlTxtAttribute;
    /**
     * Opens the attribute chooser; a confirmed choice goes through setAttributeToDrive like a
     * version added from the combo.
     */
    CeciliaAction _ctrlAttrEdit;

    // load attribute
    CeciliaAction _ctrlAttrSave;
    /**
     * Replaces the whole driver list with the drivers read from a chosen XML file.
     */
    CeciliaAction _ctrlAttrLoad;

    // ==============================================================================================================

    Component buildAttributePanel() {
        _ctrlLblAttribute = new JLabel(ResMsgVoc.getString("VOC_ATTRIBUTE"));
        _ctrlTxtAttribute = new JTextField(80);
        // Read-only: the text is filled by refreshAttributeToDrive with the path of the current
        // attribute's parent folder.
        _ctrlTxtAttribute.setEditable(false);

        _ctrlAttrEdit = new CeciliaAction(ResIcoCore.getImageIcon("BUT_EDIT"),
                                          ResMsgVoc.getString("VOC_EDIT"),
                                          ResMsgObj.getString("DLG_ATTRIBUTEDRIVEAVG_ATTRIBUTESEL")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The chooser is created once and reused, so later openings keep its tree state.
                if (_dlgSelectAttribute == null) {
                    _dlgSelectAttribute =
                            new AttributeDlgChooser(SwingUtilities.getWindowAncestor(AttributeAverageDriverPanel.this),
                                                    ResMsgObj.getString("DLG_ATTRIBUTEDRIVEAVG_ATTRIBUTESEL"),
                                                    _application, false);
                }

                // Put the selected folder
                if (_currentAttributeDriver != null) {
                    // Preselects the current attribute's folder so the chooser opens where the
                    // user last was.
                    _dlgSelectAttribute.setSelectFolder(_currentAttributeDriver.getAttribute().getDBFolder());
                }
                _dlgSelectAttribute.setVisible(true);
                // Only a positive result from the chooser changes the drivers; the selected folder
                // is wrapped and cast to DBAttrib.
                if (_dlgSelectAttribute.getResult()) {
                    DBFolder dbSelectFolder = _dlgSelectAttribute.getSelectFolder();
                    DBAttrib selectedAttribute = (DBAttrib) _cecFactory.findOrCreateWrap(dbSelectFolder);
                    setAttributeToDrive(selectedAttribute);
                    // Refreshes with true because this action is enabled only while the box is
                    // checked, so the version controls are rebuilt in their enabled state.
                    refreshAttributeToDrive(true);
                }
            }
        };

        _ctrlAttrSave = new CeciliaAction(ResIcoCore.getImageIcon("BUT_SAVE"),
                                          ResMsgVoc.getString("VOC_SAVE"),
                                          ResMsgObj.getString("DLG_ATTRIBUTEDRIVEAVG_ATTRIBUTESAVE")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // displayDlgFile returns null when the user cancels or declines to overwrite, and
                // nothing is written then.
                File exportFile = displayDlgFile(true, _application.getPlugable());
                if (exportFile == null) {
                    return;
                }
                Writer writer = null;
                try {

                    writer = new BufferedWriter(new FileWriter(exportFile));
                    // Exports every driver in list order, not just the current version.
                    saveToXML(_attributeDrivers, writer);
                } catch (IOException ioe) {
                    // A write failure is logged and reported in a dialog; the drivers in memory
                    // stay as they were.
                    _LOG.log(Level.INFO, "IOException during save file : " + exportFile, ioe);
                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(AttributeAverageDriverPanel.this),
                                                  ResMsgCore.msgFormat("FILE_ERROR_DURING_WRITE",
                                                                       exportFile.getPath()),
                                                  ResMsgObj.getString("DLG_ATTRIBUTEDRIVEAVG_SELECT"),
                                                  JOptionPane.ERROR_MESSAGE);
                } finally {
                    // Closing in finally runs whether or not writing failed; closing the
                    // BufferedWriter also flushes it, so without this the buffered XML would never
                    // reach the file. A close failure is only logged.
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException ioe) {
                            _LOG.log(Level.INFO, "IOException during close file : " + exportFile, ioe);
                        }
                    }

                }
            }
        };

        _ctrlAttrLoad = new CeciliaAction(ResIcoCore.getImageIcon("BUT_LOAD"),
                                          ResMsgVoc.getString("VOC_LOAD"),
                                          ResMsgObj.getString("DLG_ATTRIBUTEDRIVEAVG_ATTRIBUTELOAD")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                File importFile = displayDlgFile(false, _application.getPlugable());
                if (importFile == null) {
                    return;
                }
                InputStream inputStream = null;
                try {

                    inputStream = new FileInputStream(importFile);
                    // The handler collects the drivers while readXml parses; getAAD then yields
                    // them in document order.
                    AADPanelHandlerXml saxHanlder = new AADPanelHandlerXml(_cecFactory, null);
                    readXml(inputStream, saxHanlder);
                    // The list is replaced wholesale, so previously edited drivers are discarded
                    // by an import.
                    _attributeDrivers = new ArrayList<AverageAttributeDriver>(saxHanlder.getAAD());

                    // As in init, the last loaded driver becomes current; only a non-empty import
                    // recomputes the undeclared versions.
                    if (_attributeDrivers.size() > 0) {
                        _currentAttributeDriver = _attributeDrivers.get(_attributeDrivers.size() - 1);
                        defineUndeclaredAttributeVersion();
                    } else {
                        _currentAttributeDriver = null;
                    }
                    refreshAttributeToDrive(true);
                    // An import always marks the project modified, even when the file held the
                    // same drivers.
                    _dbProject.setModified(true);

                } catch (Exception exc) {
                    // Any failure, including the IOException readXml builds from a parse error, is
                    // logged and shown as a read error.
                    _LOG.log(Level.INFO, "Exception during load file : " + importFile, exc);
                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(AttributeAverageDriverPanel.this),
                                                  ResMsgCore.msgFormat("FILE_ERROR_DURING_READ",
                                                                       importFile.getPath()),
                                                  ResMsgObj.getString("DLG_ATTRIBUTEDRIVEAVG_SELECT"),
                                                  JOptionPane.ERROR_MESSAGE);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ioe) {
                            _LOG.log(Level.INFO, "IOException during close file : " + importFile, ioe);
                        }
                    }

                }

            }
        };

        // Toolbar order: label, attribute path, edit button; the glue then pushes the save and
        // load buttons to the far end.
        JToolBar toolbar = new JToolBar();
        toolbar.setBorder(CeciliaAction.LINE_BORDER);
        toolbar.setFloatable(false);
        toolbar.add(_ctrlLblAttribute);
        toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        toolbar.add(_ctrlTxtAttribute);
        toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        toolbar.add(_ctrlAttrEdit.createButton(CeciliaAction.BorderStyle.LIGHT));
        toolbar.add(Box.createGlue());
        toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        toolbar.add(_ctrlAttrSave.createButton(CeciliaAction.BorderStyle.LIGHT));
        toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        toolbar.add(_ctrlAttrLoad.createButton(CeciliaAction.BorderStyle.LIGHT));

        return toolbar;
    }

    // ==============================================================================================================
    // VERSION panel

    // Version
    JLabel _ctrlLblVersions;
    JComboBox _ctrlComboVersions;
    JComboBox _ctrlComboUndeclaredVersions;
    CeciliaAction _ctrlVersionAdd;
    CeciliaAction _ctrlVersionDel;

    /**
     * Adds the version label, version combo and add and delete buttons to the toolbar handed in by
     * RiskMatrixPanel.createBoxActions, so they sit before the table's own actions.
     */
    void buildVersionsPanel(Container toolbar) {
        _ctrlLblVersions = new JLabel(ResMsgVoc.getString("VOC_VERSION"));
        // The placeholder item is discarded by removeAllItems in refreshAttributeToDrive before
        // drivers are added.
        _ctrlComboVersions = new JComboBox(new Object[]{"1"});
        _ctrlComboVersions.setEditable(false);
        // Drivers are shown by their attribute folder name; any other value keeps the default
        // text.
        _ctrlComboVersions.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                Component result =
                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if ((value != null) && (value instanceof AverageAttributeDriver)) {
                    AverageAttributeDriver attrDriver = (AverageAttributeDriver) value;
                    setText(attrDriver.getAttribute().getDBFolder().getName());
                }
                return result;
            }
        });
        // Fires on deselection and selection, including the changes caused by removeAllItems and
        // addItem during a refresh; each time the current driver follows the combo's selected
        // item, possibly null, and the criteria table is reloaded for it.
        _ctrlComboVersions.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                _currentAttributeDriver = (AverageAttributeDriver) _ctrlComboVersions.getSelectedItem();
                refreshVersionAttribute(_ctrlCheckDrive.isSelected());
            }
        });

        _ctrlComboUndeclaredVersions = new JComboBox();
        // This placeholder model is replaced in the add action by one built from the undeclared
        // versions.
        _ctrlComboUndeclaredVersions = new JComboBox(new Object[]{"1"});
        _ctrlComboUndeclaredVersions.setEditable(false);
        // Undeclared attributes are shown by their folder name.
        _ctrlComboUndeclaredVersions.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                Component result =
                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if ((value != null) && (value instanceof DBAttrib)) {
                    DBAttrib attr = (DBAttrib) value;
                    setText(attr.getDBFolder().getName());
                }
                return result;
            }
        });

        _ctrlVersionAdd = new CeciliaAction(ResIcoCore.getImageIcon("BUT_ADD"),
                                            ResMsgVoc.getString("VOC_ADD"),
                                            ResMsgObj.getString("DLG_ATTRIBUTEDRIVEAVG_VERSIONADD")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The model is rebuilt from the undeclared list each time, so versions added or
                // deleted since the last opening are reflected; DefaultComboBoxModel preselects
                // the first element.
                _ctrlComboUndeclaredVersions.setModel(new DefaultComboBoxModel(_undeclaredAttributeVersions.toArray()));

                String[] options = new String[]{"OK", "Cancel"};
                // The combo box itself is the dialog's message, so the user picks a version inside
                // the dialog; OK is option index 0, while Cancel (1) and closing the window (-1)
                // leave everything unchanged.
                int selection = JOptionPane.showOptionDialog(JOptionCecilia.getTopContainerOf(AttributeAverageDriverPanel.this),
                                                             _ctrlComboUndeclaredVersions,
                                                             ResMsgObj.getString("DLG_ATTRIBUTEDRIVEAVG_VERSIONADD_TITLE"),
                                                             JOptionPane.DEFAULT_OPTION,
                                                             JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
                if (selection == 0) {
                    DBAttrib attr = (DBAttrib) _ctrlComboUndeclaredVersions.getSelectedItem();
                    // Goes through setAttributeToDrive, so the version is inserted at its
                    // name-ordered position and becomes current.
                    setAttributeToDrive(attr);
                    refreshAttributeToDrive(true);
                }

            }
        };
        _ctrlVersionDel = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DEL"),
                                            ResMsgVoc.getString("VOC_DELETE"),
                                            ResMsgObj.getString("DLG_ATTRIBUTEDRIVEAVG_VERSIONDEL")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // At least one version must remain; the button is also disabled by
                // refreshAttributeToDrive unless there are two or more.
                if (_attributeDrivers.size() < 2) {
                    return;
                }
                AverageAttributeDriver attrDriver = (AverageAttributeDriver) _ctrlComboVersions.getSelectedItem();
                // Deletes only when the combo's selection is the current driver, so a stale
                // selection cannot remove another version.
                if ((attrDriver == null) || (attrDriver != _currentAttributeDriver)) {
                    return;
                }
                // Removing from the combo fires item events that reassign _currentAttributeDriver,
                // which is why it is set explicitly two lines below.
                _ctrlComboVersions.removeItem(attrDriver);
                _attributeDrivers.remove(attrDriver);
                // The last remaining driver becomes current, e.g. [v1, v2, v3] with v2 deleted
                // gives [v1, v3] with v3 current.
                _currentAttributeDriver = _attributeDrivers.get(_attributeDrivers.size() - 1);
                // The removed attribute returns to the undeclared list so it can be added again
                // later.
                _undeclaredAttributeVersions.add(attrDriver.getAttribute());
                _dbProject.setModified(true);
                refreshAttributeToDrive(true);
            }
        };

        toolbar.add(_ctrlLblVersions);
        toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        toolbar.add(_ctrlComboVersions);
        toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        toolbar.add(_ctrlVersionAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
        toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        toolbar.add(_ctrlVersionDel.createButton(CeciliaAction.BorderStyle.LIGHT));
    }

    // ==============================================================================================================
    // Risk Matrix panel / Attribute Criterion panel

    class RiskMatrixPanel extends TableDecoredPanel<AverageAttributeCriterion> {

        /**
         * Table panel for the criteria of the current driver, with renderers for the criterion and
         * probability choice columns.
         */
        public RiskMatrixPanel(TableDecoredModel<AverageAttributeCriterion> model) {
            super(model);

            // Renderer
            _ctrlTable.setDefaultRenderer(AttrCriterion.class, new DefaultTableCellRenderer() {
                @Override
                protected void setValue(Object value) {
                    if ((value != null) && (value instanceof AttrCriterion)) {
                        AttrCriterion criterion = (AttrCriterion) value;

                        StringBuffer sb = new StringBuffer();
                        sb.append("[ ");
                        sb.append(criterion.getOperator().getLabel());
                        sb.append(" ").append(criterion.getData());
                        sb.append(" ]");
                        setText(sb.toString());

                    } else {
                        setText("");
                    }
                }
            });
            // The probability choice column shows the choice's label, or nothing for an empty
            // cell.
            _ctrlTable.setDefaultRenderer(AverageAttributeCriterion.ProbabilityChoice.class,
                                          new DefaultTableCellRenderer() {
                @Override
                protected void setValue(Object value) {
                    if ((value != null) && (value instanceof AverageAttributeCriterion.ProbabilityChoice)) {
                        setText(((AverageAttributeCriterion.ProbabilityChoice) value).getLabel());
                    } else {
                        setText("");
                    }
                }
            });
        }

        @Override
        protected CeciliaTable createTable(TableModel model) {
            // The table's double-click opens an editor: model column 0 edits the criterion, column
            // 2 the default parameter, and other columns do nothing.
            return new CeciliaTable(model) {
                @Override
                protected void doubleClickLeft(MouseEvent e) {
                    // A disabled panel, because the box is unchecked, the user is not admin or
                    // there is no version, ignores double-clicks too.
                    if (!RiskMatrixPanel.this.isEnabled()) {
                        return;
                    }
                    Point p = e.getPoint();
                    int row = _ctrlTable.rowAtPoint(p);
                    // Converting to the model index keeps the right editor even if the user has
                    // reordered the columns.
                    int column = _ctrlTable.convertColumnIndexToModel(_ctrlTable.columnAtPoint(p));
                    // rowAtPoint returns -1 for a click below the last row, which is ignored.
                    if (row >= 0) {
                        // Edit celle
                        if (column == 0) {
                            editCriterion(row);
                        } else if (column == 2) {
                            editParameter(row);
                        }
                    }
                }
            };

        }

        @Override
        protected void createBoxActions(Container toolbar) {
            // The version controls are added first so they precede the base panel's actions in the
            // shared toolbar.
            AttributeAverageDriverPanel.this.buildVersionsPanel(toolbar);
            super.createBoxActions(toolbar);
        }
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // Model
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    class RiskMatrixModel extends TableDecoredModel<AverageAttributeCriterion> {
        /**
         * Criteria table model whose default target is an empty criterion; every mutating override
         * below marks the project modified.
         */
        public RiskMatrixModel(AverageAttributeCriterion defTgt) {
            super(defTgt);
        }

        /**
         * A non-null object is used as is; otherwise a default EQ criterion on the current
         * attribute is built with choice AVG and no parameter. Its data is "0" for NUMBER, "" for
         * STRING, null for other non-ENUM types, and for ENUM the first value no EQ row uses yet.
         */
        @Override
        protected AverageAttributeCriterion createTarget(AverageAttributeCriterion obj) {
            if (obj != null) {
                return obj;
            }

            // Relies on a current driver; the table panel is enabled only when the version combo
            // holds items.
            DBAttrib attr = _currentAttributeDriver.getAttribute();
            Attr.Key keyAttr = new Attr.DefaultKey(attr.getType(), attr.getName());
            String data = null;
            switch (attr.getType()) {
                case NUMBER :
                    data = "0";
                    break;
                case STRING :
                    data = "";
                    break;
                case ENUM :
                    // Copying the enums lets values be removed here without touching the
                    // attribute's own collection.
                    List<String> undeclaredValues = new ArrayList<String>(attr.getEnums());
                    // Fallback when every value is already used: the first enum value is proposed
                    // again.
                    data = undeclaredValues.get(0);
                    for (int i = 0; i < getRowCount() && (undeclaredValues.size() > 0); i++) {
                        AverageAttributeCriterion attrCriterion = getData(i);
                        AttrCriterion criterion = attrCriterion.getCriterion();
                        // Only rows on the same attribute key with operator EQ consume a value.
                        // Example: values [Low, Mid, High] with EQ rows for Low and High leave
                        // [Mid], so Mid is proposed.
                        if (criterion.getKey().equals(keyAttr)) {
                            if (criterion.getOperator() == AttrCriterion.Operator.EQ) {
                                undeclaredValues.remove(criterion.getData());
                            }
                        }
                    }
                    if (undeclaredValues.size() > 0) {
                        data = undeclaredValues.get(0);
                    }
                    break;
               default:
            }
            AttrCriterion criterion = new AttrCriterion(keyAttr, AttrCriterion.Operator.EQ, data);
            return new AverageAttributeCriterion(criterion, AverageAttributeCriterion.ProbabilityChoice.AVG, null);
        }

        @Override
        public void addData(AverageAttributeCriterion obj) {
            // Delegates to the base model, then flags the project modified so the edited criteria
            // are saved with it; the other mutators below do the same.
            super.addData(obj);
            _dbProject.setModified(true);
        }

        @Override
        public void removeData(int idx) {
            super.removeData(idx);
            _dbProject.setModified(true);
        }

        @Override
        public void changeData(AverageAttributeCriterion obj) {
            super.changeData(obj);
            _dbProject.setModified(true);
        }

        @Override
        public void up(int idx) {
            super.up(idx);
            _dbProject.setModified(true);
        }

        @Override
        public void down(int idx) {
            super.down(idx);
            _dbProject.setModified(true);
        }
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // Panel
    // - - - - - - - - - - - - - - - - - - - - - - -

    // Tableau
    RiskMatrixPanel _ctrlPanelMatrix;
    RiskMatrixModel _ctrlModelMatrix;

    JPanel buildRiskMatrixPanel() {
        // The model must exist before the panel that displays it, and refreshVersionAttribute
        // later fills it with the current driver's criteria.
        _ctrlModelMatrix = new RiskMatrixModel(new AverageAttributeCriterion());
        _ctrlPanelMatrix = new RiskMatrixPanel(_ctrlModelMatrix);
        return _ctrlPanelMatrix;
    }

    // ==============================================================================================================
    // PANEL
    // ==============================================================================================================

    /**
     * Activer le choix des options de prise en compte des averages.
     */
    JCheckBox _ctrlCheckDrive;

    /**
     * Construction du panel
     */
    private void build() {
        setLayout(new BorderLayout());

        // The checkbox gates the whole panel: while unchecked, the controls are disabled and save
        // stores no drivers.
        _ctrlCheckDrive = new JCheckBox(ResMsgObj.getString("DLG_ATTRIBUTEDRIVEAVG_SELECT"));
        // A ChangeListener also fires on rollover, press and arm changes of the button model, so
        // refreshCheckDrive may run often; it only recomputes control state.
        _ctrlCheckDrive.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                refreshCheckDrive();
            }
        });
        // ActionEvents come from user clicks, not from setSelected, so only a user toggle marks
        // the project modified.
        _ctrlCheckDrive.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _dbProject.setModified(true);
            }
        });

        JPanel sonPanel = new JPanel(new GridBagLayout());
        // The attribute toolbar takes row 0 with horizontal fill and no vertical weight, while the
        // criteria panel in row 1 takes all the remaining space.
        sonPanel.add(buildAttributePanel(),
                     new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                                            GridBagConstraints.HORIZONTAL, new Insets(2, 12, 2, 12), 0, 0));
        sonPanel.add(buildRiskMatrixPanel(),
                     new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                            GridBagConstraints.BOTH, new Insets(2, 10, 10, 10), 0, 0));
        add(ToggleBorderLayout.simulate(_ctrlCheckDrive, sonPanel), BorderLayout.CENTER);
    }

    /**
     * Enables the attribute controls only when the box is checked and the user is admin; the
     * remaining buttons also depend on having an attribute and are handled by
     * refreshAttributeToDrive.
     */
    void refreshCheckDrive() {
        boolean checkDrive = _ctrlCheckDrive.isSelected();
        _ctrlTxtAttribute.setEnabled(checkDrive && _isAdmin);
        _ctrlAttrEdit.setEnabled(checkDrive && _isAdmin);
        _ctrlAttrLoad.setEnabled(checkDrive && _isAdmin);

        refreshAttributeToDrive(checkDrive);
    }

    void refreshAttributeToDrive(boolean checkDrive) {
        DBAttrib selectedAttribute = null;
        if (_currentAttributeDriver != null) {
            selectedAttribute = _currentAttributeDriver.getAttribute();
        }
        // The current driver is saved first because the combo's item listener overwrites it while
        // items are removed and re-added.
        AverageAttributeDriver oldSelection = _currentAttributeDriver;
        _ctrlComboVersions.removeAllItems();
        if (selectedAttribute != null) {
            // Shows the path of the parent folder that holds all the versions, with the first
            // character of getPathUntilSystem's result removed.
            _ctrlTxtAttribute.setText(selectedAttribute.getDBFolder().getParent().getPathUntilSystem(new StringBuilder()).deleteCharAt(0).toString());
            for (int i = 0; i < _attributeDrivers.size(); i++) {
                AverageAttributeDriver attrDriver = _attributeDrivers.get(i);
                _ctrlComboVersions.addItem(attrDriver);
            }
            // Restores the selection disturbed by the combo events. Example: v2 current in [v1,
            // v2, v3]: removeAllItems sets it to null, adding v1 auto-selects v1, and this call
            // makes v2 current again.
            _ctrlComboVersions.setSelectedItem(oldSelection);
        } else {
            _ctrlTxtAttribute.setText("");

        }

        // All four controls need the checkbox, an attribute and admin rights; add also needs an
        // undeclared version, delete at least two drivers, and export at least one.
        _ctrlComboVersions.setEnabled(checkDrive && (selectedAttribute != null) && _isAdmin);
        _ctrlVersionAdd.setEnabled((checkDrive && (selectedAttribute != null) && _isAdmin) &&
                                   (_undeclaredAttributeVersions.size() > 0));

        _ctrlVersionDel.setEnabled((checkDrive && (selectedAttribute != null) && _isAdmin) &&
                                   (_attributeDrivers.size() > 1));
        _ctrlAttrSave.setEnabled((checkDrive && (selectedAttribute != null) && _isAdmin) &&
                                 (_attributeDrivers.size() > 0));

        // Reloads the criteria table for whichever driver is current after the rebuild.
        refreshVersionAttribute(checkDrive);
    }

    /**
     * Met a jour la table des criteres de la version courante.
     */
    void refreshVersionAttribute(boolean checkDrive) {
        if (_currentAttributeDriver != null) {
            // The current driver's criteria become the table's data; with no driver the table is
            // emptied.
            _ctrlModelMatrix.setDatum(_currentAttributeDriver.getCriterions(false));
        } else {
            _ctrlModelMatrix.setDatum(new ArrayList<AverageAttributeCriterion>());
        }

        int nbrItem = _ctrlComboVersions.getItemCount();

        // Editing is allowed only with the box checked, admin rights and at least one version in
        // the combo, which guarantees the current driver createTarget needs.
        _ctrlPanelMatrix.setEnabled(checkDrive && (nbrItem > 0) && _isAdmin);
    }

    // ##############################################################################################################
    // Edit Attr Criterion
    // ##############################################################################################################

    static class DlgSelectCriterion extends JDialogCecilia {
        /**
         * Modal criterion editor; the panel is built without attributes and editCriterion supplies
         * them before each showing.
         */
        AttributeCriterionPanel _ctrlPanel = new AttributeCriterionPanel(null);

        /**
         * The dialog is modal, laid out once, packed and centred on its top container.
         */
        DlgSelectCriterion(Window win) {
            super(win, ResMsgObj.getString("DLG_ATTRIBUTEDRIVEAVG_ATTRIBUTESEL"), true);
            setLayout(new BorderLayout());
            add(_ctrlPanel, BorderLayout.CENTER);
            add(createButPanel(true), BorderLayout.SOUTH);

            init();
            pack();
            setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
        }

        @Override
        protected boolean verifyParameters() {
            // Validation is delegated to the criterion panel, which decides whether the dialog may
            // close on OK.
            return _ctrlPanel.verifyParameters();
        }
    }

    DlgSelectCriterion _dlgSelectCriterion;

    /**
     * Choix d'un nouveau criterion
     */
    private void editCriterion(int row) {
        // The row's criterion is copied so edits in the dialog do not alter the row unless the
        // user confirms.
        AttrCriterion criterion = _ctrlModelMatrix.getData(row).getCriterion();
        criterion = criterion.getCopy();
        // Created on first use and reused afterwards.
        if (_dlgSelectCriterion == null) {
            _dlgSelectCriterion = new DlgSelectCriterion(SwingUtilities.getWindowAncestor(_ctrlPanelMatrix));
        }
        DBAttrib attr = _currentAttributeDriver.getAttribute();
        // A TreeSet sorts the enum values and drops duplicates; non-enum attributes get an empty
        // set.
        Set<String> values = new TreeSet<String>();
        if (attr.getType() == AttrType.ENUM) {
            values.addAll(attr.getEnums());
        }
        // Only the current version's attribute is offered in the criterion editor.
        _dlgSelectCriterion._ctrlPanel.setAttributes(Collections.singletonMap(attr, values));

        _dlgSelectCriterion._ctrlPanel.setCurrentAttributeCriterion(criterion);

        _dlgSelectCriterion.setVisible(true);

        if (_dlgSelectCriterion.getResult()) {
            criterion = _dlgSelectCriterion._ctrlPanel.getCurrentAttributeCriterion();
            // Index 0 is the criterion column, matching the double-click column that opened this
            // editor.
            _ctrlModelMatrix.getData(row).setValueAt(criterion, 0);
            _dbProject.setModified(true);

        }
    }

    // ==============================================================================================================
    // Edit parameter  CeciliaTreeDlgChooser
    // ==============================================================================================================

    static class DlgSelectParameter extends JDialogCecilia {
        ParamRefPanel _ctrlPanel;

        /**
         * Modal chooser for a default parameter, with its tree filtered to DELAY parameters.
         */
        DlgSelectParameter(Window win, CeciliaAppl appl) {
            super(win, ResMsgObj.getString("DLG_ATTRIBUTEDRIVEAVG_PARAM"), true);
            _ctrlPanel = new ParamRefPanel(appl);
            _ctrlPanel.setTypeFilter(TypeParam.DELAY);
            _ctrlPanel.getCtrlTree().addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // A left double-click validates the dialog directly, as if OK were pressed.
                    if (e.getClickCount() != 2) {
                        return;
                    }
                    if (!SwingUtilities.isLeftMouseButton(e)) {
                        return;
                    }

                    // Get the branch of the tree in question
                    DBFolder dbFolder = _ctrlPanel.getSelectFolder(false);
                    // With no folder reported by the panel the double-click is ignored and the
                    // dialog stays open.
                    if (dbFolder == null) {
                        return;
                    }
                    validDialog();
                }
            });

            setLayout(new BorderLayout());
            add(_ctrlPanel, BorderLayout.CENTER);
            add(createButPanel(true), BorderLayout.SOUTH);

            init();
            pack();
            setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
        }

        @Override
        protected boolean verifyParameters() {
            // Any selection is accepted; an empty one ends with a null parameter in editParameter.
            return true;
        }

    }

    DlgSelectParameter _dlgSelectParam;

    /**
     * Choix d'un nouveau parametre par defaut
     */
    private void editParameter(int row) {
        // Rows whose choice is DEF are skipped, so their default parameter cannot be edited.
        if (_ctrlModelMatrix.getData(row).getChoice() == AverageAttributeCriterion.ProbabilityChoice.DEF) {
            return;
        }

        if (_dlgSelectParam == null) {
            _dlgSelectParam =
                    new DlgSelectParameter(SwingUtilities.getWindowAncestor(_ctrlPanelMatrix), _application);
        }
        // Nothing to choose
        if (_dlgSelectParam._ctrlPanel.getCtrlTree().getModel().getRoot().getChildCount() == 0) {
            return;
        }
        Param param = _ctrlModelMatrix.getData(row).getDefaultParameter();

        DBFolder dbFolder = null;
        // Only a ParamRef gives a folder to preselect; another Param or null opens the tree with
        // nothing selected.
        if ((param != null) && (param instanceof ParamRef)) {
            dbFolder = ((ParamRef) param).getValue();
        }

        // View
        _dlgSelectParam._ctrlPanel.setSelectFolder(dbFolder);
        _dlgSelectParam.setVisible(true);

        if (_dlgSelectParam.getResult()) {
            param = null;
            dbFolder = _dlgSelectParam._ctrlPanel.getSelectFolder(true);

            // A confirmed dialog with no folder stores a null parameter, clearing the row's
            // default parameter.
            if (dbFolder != null) {
                param = new ParamRef(TypeParam.DELAY, dbFolder);
            }

            _ctrlModelMatrix.getData(row).setValueAt(param, 2); // 2 = DEFAULT PARAMETER
            _dbProject.setModified(true);
        }

    }

    // #############################################################################################################
    // File choose
    // #############################################################################################################

    /**
     * Dialogue permettant de selectionner un fichier en lecture ou en ecriture utilise pour l'export ou l'import des
     * drivers d'attribut sous forme XML
     */
    JFileChooser _dlgFile;

    /**
     * Creation de la dialog permettant de selectionner un fichier
     */
    protected void createDlgFile() {
        // The chooser is built once; its filter shows directories and names ending in .xml in any
        // letter case, and only files can be selected.
        if (_dlgFile == null) {
            _dlgFile = new JFileChooser();
            _dlgFile.setFileFilter(new FileFilter() {
                @Override
                public boolean accept(File f) {
                    // Lowercasing the name lets "DRIVERS.XML" match the .xml test.
                    String fname = f.getName().toLowerCase();
                    return fname.endsWith(".xml") || f.isDirectory();
                }

                @Override
                public String getDescription() {
                    return ResMsgCore.getString("FILE_TYPE_XML");
                }
            });
            _dlgFile.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }
    }

    /**
     * Selection d'un fichier
     *
     * @return <code>null</code> si annule
     */
    protected File displayDlgFile(boolean save, Plugable plugable) {
        // Opens in the folder stored in the plugable option, with "." passed as the fallback.
        createDlgFile();
        _dlgFile.setCurrentDirectory(new File(PlugableUtility.getStrOpt(plugable,
                                                                        "plugable.option.path", ".")));

        int result = save ? _dlgFile.showSaveDialog(this) : _dlgFile.showOpenDialog(this);

        // Annule ?
        if (result == JFileChooser.CANCEL_OPTION) {
            // Only CANCEL_OPTION is treated as cancel here.
            return null;
        }

        // Fichier selectionne ?
        File file = _dlgFile.getSelectedFile();

        // memorise nouveau chemin
        plugable.setOption("plugable.option.path", file.getParent());

        // conf. ecrasement fichier
        if (save) {
            String name = file.getName();
            // .xml is appended only when the name has no dot at all: "drivers" becomes
            // "drivers.xml" while "drivers.v1" is kept as typed.
            int pos = name.lastIndexOf('.');
            if (pos == -1) {
                file = new File(file.getAbsolutePath() + ".xml");
            }
            // A confirm dialog result other than yes cancels the save of an existing file.
            if ((file.exists())
                && (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(this),
                                                       ResMsgCore.msgFormat("FILE_MSG_EXIST_FRM",
                                                                            file)))) {
                return null;
            }
        }

        return file;
    }

    // ##############################################################################################################
    // XML save / Load
    // ##############################################################################################################

    /**
     * Permet de sauver les donnees XML dans un fichier
     *
     * @param drivers
     *            drivers a sauver
     * @param out
     *            flux d'ecriture
     */
    private void saveToXML(ArrayList<AverageAttributeDriver> drivers, Writer out) throws IOException {
        // Ecriture de l'entete XML
        DBObjectXmlUtility.appendXMLHeader(out);

        // Boucle de sauvegarde
        out.append("<" + "cec.params.averages" + ">\n");
        // Each driver's XML is indented two spaces inside the root element.
        String indent1 = "  ";

        // Drivers are written in list order, so an import restores the same version order.
        for (AverageAttributeDriver averageAttributeDriver : drivers) {
            averageAttributeDriver.toXML(out, indent1, false);
        }

        out.append("</" + "cec.params.averages" + ">\n");
    }

    /**
     * Permet de lire les donnees d'un XML depuis un flux
     *
     * @param input
     *            flux de lecture
     * @param handler
     *            handler SAX
     * @throws java.io.IOException
     */
    protected void readXml(InputStream input, SAXExtendedHandler handler) throws IOException {
        // Parses the stream with a fresh SAX parser that feeds the handler; external general and
        // parameter entities and external DTD loading are switched off on the factory before the
        // parser is created.
        try {
            // Creation du parser SAX et lecture du document
            SAXParserFactory fabrique = SAXParserFactory.newInstance();
            // Pas d'entites externes
            fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            fabrique.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser parseur;
            parseur = fabrique.newSAXParser();
            // The handler receives the parse events and accumulates whatever it builds; the caller
            // reads the result from it afterwards.
            parseur.parse(input, handler);
        } catch (IOException ioexc) {
            // I/O errors are logged and rethrown unchanged.
            _LOG.log(Level.INFO, "le parseur XML a eu un probleme", ioexc);
            throw ioexc;
        } catch (Exception exc) {
            // Other failures, such as SAX or parser configuration errors, become an IOException
            // whose text holds a generic message, the line and column from the handler's locator
            // when it has one, and the original message.
            StringBuffer sb = new StringBuffer();
            sb.append(ResMsgCore.getString("MSG_ERR_DBMOD_XML_GENERIC")).append("\n");

            // ajoute la ligne et la colonne
            Locator loc = handler.getLocator();
            if (loc != null) {
                sb.append("in [line = ").append(loc.getLineNumber());
                sb.append("] [col = ").append(loc.getColumnNumber());
                sb.append("]\n");
            }
            sb.append(exc.getMessage());
            // The original exception is logged here because the IOException thrown next carries
            // only the built text, not the cause.
            _LOG.log(Level.INFO, sb.toString(), exc);
            throw new IOException(sb.toString());
        }

    }

}
