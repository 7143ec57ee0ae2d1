/*
 * Shows fault-tree global events in a sortable table inside an internal frame, with a filter
 * selector, a synthesis toggle, a dialog for optional columns, and XML, document and print output.
 * The constructor calls build, which creates the popup menu, the model, the table and its shared
 * TableRowSorter, then the toolbar controls whose listeners push filter, synthesis and column
 * changes into the model. The event list handed to the constructor feeds both the table model and
 * the ExpEGLTable that prepareBook builds for word/docbook export and printing. The frame
 * registers as a preferences listener on open and unregisters on close.
 */
package com.ralrolin.cecilia.dbobj.faulttree.egli.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpBookUtility;
import com.ralrolin.cecilia.core.cecilia.export.ExpInfo;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.export.JChooserFileUtility;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsFactory;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.cecilia.pref.PrintPreviewPrefsDlg;
import com.ralrolin.cecilia.core.plugin.PlugModel;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResIcoArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.egli.FTGlobEventAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.egli.FTGlobEventUtility;
import com.ralrolin.cecilia.dbobj.faulttree.egli.export.ExpEGLTable;
import com.ralrolin.cecilia.dbobj.faulttree.egli.pref.EGLDisplayPreferencies;
import com.ralrolin.cecilia.dbobj.faulttree.egli.pref.EGLPrintPreferencies;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter.Filter;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter.TypeFilter;
import com.ralrolin.cecilia.dbobj.faulttree.gui.ItemAbstractInternalFrame;
import com.ralrolin.cecilia.dbobj.faulttree.gui.ItemAbstractTableModel;
import com.ralrolin.cecilia.dbobj.wrap.PageableThread;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Implements PreferenciesListener so the table follows preference changes while open, and
 * PlugModel so plugin export keys can ask the frame to produce a document.
 */
public class EventGlobalListFrame extends ItemAbstractInternalFrame implements Preferencies.PreferenciesListener, PlugModel
{
	/**
	 * Used only to log failures while building a printable document in createPageable.
	 */
	private static java.util.logging.Logger _LOG = java.util.logging.Logger.getLogger(EventGlobalListFrame.class.getPackage().getName());
    private CeciliaAppl _application;
    /**
     * Created in createTable and kept so the synthesis checkbox can detach and reattach the same
     * instance, and so exportXMLForMEL can map selected view rows back to model rows.
     */
    private RowSorter<TableModel> _sorterTable;
    /**
     * Filter selector whose current item is read by refreshFilterSelected, the filter button
     * listener and indirectly prepareBook through the model's filter.
     */
    private JComboBox _selecteur;
    private JCheckBox _synthesisChk;
    private JLabel _labelQuantite;
    private JLabel _quantite;
    /**
     * Enabled only while the selected item is a Filter whose withDialog returns true.
     */
    JButton _filtersDlg;
    private JPopupMenu      _popupMenu;
    private JMenuItem       _itemExportForMEL;
    private JMenuItem       _itemExportXML;
    
    /**
     * Event list given by the caller; the table model and the export table in prepareBook are both
     * built from this reference.
     */
    List<FTGlobEventAbstract> _data;
    
    /**
     * build must run before refreshFilterSelected, because that method reads _selecteur and
     * _filtersDlg, which build creates.
     */
    public EventGlobalListFrame(List<FTGlobEventAbstract> data, CeciliaAppl appl)
    {
        super( ResIcoArbor.getImageIcon("LIST_ITEM_PI"), ResMsgObj.getString("EGL_LABEL"), ResMsgObj.getString("EGL_TITLE"));
        _application = appl;
        setFrameIcon(ResIcoArbor.getImageIcon("LIST_ITEM_PI"));
        _data = data;
        build();
        refreshFilterSelected();
        pack();
        // pack runs first, but the size is then forced to half the screen, e.g. a 1920x1080 screen
        // gives a 960x540 frame; the frame stays hidden until a caller shows it.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setSize(screenSize.width/2, screenSize.height/2);
        setVisible(false);
    }

    protected CeciliaAppl getAppl() { return _application;}

    @Override
    protected ItemAbstractTableModel createModel()
    {
        // Builds the model over _data and gives its column model the boolean fields of the display
        // preferences.
        EventGlobalListModel modelTable = new EventGlobalListModel(_data, false);
        
        // If no display preferences are registered, or the registered object is of another type, a
        // fresh EGLDisplayPreferencies is added and refreshed from the plugable options, so later
        // lookups under PREF_KEY find it.
        PluginWithOptions prefs = getAppl().getPreferencies().getOptions(EGLDisplayPreferencies.PREF_KEY);
        if ((prefs == null) || (!(prefs instanceof EGLDisplayPreferencies)))
        {
            prefs = new EGLDisplayPreferencies();
            getAppl().getPreferencies().addOptions(prefs);
            prefs.refreshOptions(getAppl().getPlugable());
        }
        
        // The column model receives the list produced by PrefFieldsFactory.clone rather than the
        // preference's own list, and the fields dialog later edits that column-model list.
        List<PrefFieldBoolean>  listPrefs = ((PrefFieldsCategory) prefs).getBooleanFields();
        modelTable.getColumnModel().setOptionnalFields(PrefFieldsFactory.clone(listPrefs));
        return  modelTable;
    }
    EventGlobalListModel getModel() { return (EventGlobalListModel) _modelTable;}
    
    @Override
    protected JTable createTable(ItemAbstractTableModel model)
    {
        // The sorter wraps the same model as the table; AUTO_RESIZE_OFF keeps column widths as
        // set, so a wide table scrolls horizontally instead of squeezing its columns.
        EventGlobalListTable table = new EventGlobalListTable(model, getAppl());
        _sorterTable = new TableRowSorter<TableModel>(model);
        table.setRowSorter(_sorterTable);

        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.doLayout();
        return table;
    }
    EventGlobalListTable getTable() { return (EventGlobalListTable) _table;}
    
    /**
     * Applies the combo's selection to the model; a null or non-Filter selection yields a null
     * filter, which disables the filter button and clears the model's filter.
     */
    private void refreshFilterSelected()
    {
        Object selectedItem = _selecteur.getSelectedItem();
        Filter filter = (selectedItem != null && (selectedItem instanceof Filter))
            ? (Filter) selectedItem : null;

        // selectFilter is called on the chosen filter with the combo before the model receives it.
        if (filter != null)
        {
            filter.selectFilter(_selecteur);
        }
        _filtersDlg.setEnabled(filter != null && filter.withDialog());
        getModel().setFilter(filter);
    }
    
    @Override
    protected void build()
    {
    	// The popup menu must exist first: the scroll pane below attaches it and the synthesis
    	// listener toggles _itemExportForMEL.
    	makePopupMenu();
    	
        // The model is created before the table because createTable binds the table and sorter to
        // it.
        _modelTable = createModel();
        _table = createTable(_modelTable);

        getContentPane().setLayout(new GridBagLayout());

        JPanel panelList = new JPanel(new GridBagLayout());

        _selecteur = new JComboBox();
        _synthesisChk = new JCheckBox(ResMsgObj.getString("EGL_SYNTHESE"));
        _filtersDlg = new JButton(ResMsgVoc.getString("VOC_FILTER"));
        JButton fieldsDlg = new JButton(ResMsgVoc.getString("VOC_FIELDS"));
        // idxX counts the columns of the top row; after the six controls are placed it equals 6
        // and becomes the gridwidth of the scroll pane, so the table spans every control above it.
        int idxX = 0;
        // Item order fixes the indexes used by the stored PREF_FILTER_SELECT option; the default 0
        // selects the ALL item, and an index outside -1..8 makes setSelectedIndex throw
        // IllegalArgumentException.
        _selecteur.addItem(EventGlobalListModel.FilterEGLFactory.createItem(TypeFilter.ALL));
        _selecteur.addItem(EventGlobalListModel.FilterEGLFactory.createItem(TypeFilter.ROOTS));
        _selecteur.addItem(EventGlobalListModel.FilterEGLFactory.createItem(TypeFilter.GATES));
        _selecteur.addItem(EventGlobalListModel.FilterEGLFactory.createItem(TypeFilter.LEAVES));
        _selecteur.addItem(EventGlobalListModel.FilterEGLFactory.createItem(TypeFilter.SUBTREE));
        _selecteur.addItem(EventGlobalListModel.FilterEGLFactory.createItem(TypeFilter.DSF));
        _selecteur.addItem(EventGlobalListModel.FilterEGLFactory.createItem(TypeFilter.INSPECTED));
        _selecteur.addItem(EventGlobalListModel.FilterEGLFactory.createItem(TypeFilter.INFLYTESTED));
        _selecteur.addItem(EventGlobalListModel.FilterEGLFactory.createItem(TypeFilter.FILTERED));
        // The stored selection is applied before the listener is added, so it fires no refresh
        // here; the constructor applies it by calling refreshFilterSelected after build.
        _selecteur.setSelectedIndex(com.ralrolin.cecilia.core.plugin.PlugableUtility.getIntOpt(
               getAppl().getPlugable(),
               EGLDisplayPreferencies.PREF_FILTER_SELECT, 0));
        _selecteur.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The refresh is queued on the event dispatch thread and runs after the combo's
                // current action event has been handled.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run()
                    {
                        refreshFilterSelected();
                    }
                });
            } }
        );
        panelList.add(_selecteur, new GridBagConstraints(idxX++, 0, 1, 1, 0.0, 0.0
              ,java.awt.GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));

        // Starts disabled; refreshFilterSelected in the constructor sets its real state from the
        // initial selection.
        _filtersDlg.setEnabled(false);
        panelList.add( _filtersDlg, new GridBagConstraints(idxX++, 0, 1, 1, 0.0, 0.0,
              java.awt.GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));

        _filtersDlg.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The model is refreshed only when the selection is a Filter that has a dialog and
                // displayDialog returns true; any other outcome leaves the table untouched.
                Object selectedItem = _selecteur.getSelectedItem();
                if (selectedItem == null) return;
                if (!(selectedItem instanceof Filter)) return;
                Filter filter = (Filter) selectedItem;
                if (!filter.withDialog()) return;
                if (!filter.displayDialog(_selecteur)) return;
                _modelTable.refresh(true, false);
            }});

        JPanel panelQuantite = new JPanel(new GridBagLayout());
        _labelQuantite = new JLabel(ResMsgVoc.getString("VOC_QUANTITY"));
        panelQuantite.add(_labelQuantite, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
              ,java.awt.GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
        // Shows placeholder text until the first model change, when the listener below formats
        // visible rows over total rows, e.g. 12 and 40 after a filter hides 28 events.
        _quantite = new JLabel( com.ralrolin.cecilia.core.cecilia.ResMsgCore.msgFormat("MSG_X_ON_Y","X","Y"));
        panelQuantite.add(_quantite, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
              ,java.awt.GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
        _modelTable.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e)
            {
                _quantite.setText(com.ralrolin.cecilia.core.cecilia.ResMsgCore.msgFormat("MSG_X_ON_Y"
                    ,_modelTable.getRowCount(),_modelTable.getFullRowCount()));
            } });
        panelList.add(panelQuantite, new GridBagConstraints(idxX++, 0, 1, 1, 0.0, 0.0
              ,java.awt.GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));

        // Empty label with weightx 1.0 takes all spare width, pushing the synthesis checkbox and
        // fields button to the right edge.
        JLabel glue = new JLabel();
        
        panelList.add(glue, new GridBagConstraints(idxX++, 0, 1, 1, 1.0, 0.0
              ,java.awt.GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

        panelList.add(_synthesisChk, new GridBagConstraints(idxX++, 0, 1, 1, 0.0, 0.0
              ,java.awt.GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        _synthesisChk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // While synthesis is on, the MEL export item is disabled and the table has no row
                // sorter; unchecking reattaches the same sorter instance kept in _sorterTable.
                getModel().setSynthesis(_synthesisChk.isSelected());
                _itemExportForMEL.setEnabled(!_synthesisChk.isSelected());
                _table.setRowSorter(_synthesisChk.isSelected()?
                    null /* disable */ : _sorterTable /* enabler back */);
            } });
        panelList.add( fieldsDlg, new GridBagConstraints(idxX++, 0, 1, 1, 0.0, 0.0,
              java.awt.GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        fieldsDlg.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The dialog edits a cloned list, so cancelling leaves the column model's fields
                // unchanged; only confirmed edits that copySelected reports as a change reset the
                // column indexes and refresh the model.
                List<PrefFieldBoolean> originItems = _modelTable.getColumnModel().getOptionnalFields();
                List<PrefFieldBoolean> copyItems = PrefFieldsFactory.clone(originItems);
                if (!PrefFieldsFactory.displayDlgChangeFields(_table, copyItems)) { return;}
                
                boolean     change = PrefFieldsFactory.copySelected(copyItems, originItems);
                // regarder si items a change ...
                if (change)
                {
                    _modelTable.getColumnModel().resetFilterIndexes();
                    _modelTable.refresh(false, true);
                }
            }});

        // The scroll pane carries the export popup menu and always shows its vertical scrollbar.
        JScrollPane scrollTableItem = new JScrollPane(_table);
        scrollTableItem.setComponentPopupMenu(_popupMenu);
        scrollTableItem.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        // Row 1 holds the table, spanning all idxX columns of the control row and taking all extra
        // space in both directions.
        panelList.add( scrollTableItem, new GridBagConstraints(0, 1, idxX, 1, 1.0, 1.0, java.awt.GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));

        getContentPane().add(panelList, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                 java.awt.GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    }

    @Override
    public void toDoWhenBeOpened()
    {
        super.toDoWhenBeOpened();
        getAppl().getPreferencies().addPreferenciesListener(this);
    }

    @Override
    public void changePreferencies(Preferencies prefs)
    {
		// Preference changes are handled entirely by the table.
		getTable().changePreferencies(prefs);
    }

    @Override
    public void toDoWhenBeClosed()
    {
        getAppl().getPreferencies().removePreferenciesListener(this);
        super.toDoWhenBeClosed();
    }
    
    @Override
    public void toDoWhenActivated()
    {
    	super.toDoWhenActivated();
        getAppl().getTopWindow().setEnabledAction("PRINT", true);
        getAppl().getTopWindow().setEnabledAction("PRINT_PREVIEW", true);
    }
    
    @Override
    public void toDoWhenDeActivated()
    {
    	super.toDoWhenDeActivated();
        getAppl().getTopWindow().setEnabledAction("PRINT", false);
        getAppl().getTopWindow().setEnabledAction("PRINT_PREVIEW", false);
    }
    
	/**
	 * Same lookup-or-create pattern as createModel but for print preferences, and the boolean
	 * field list is returned as obtained, without cloning.
	 */
	@Override
	public List getPrintExportOptionnalFields()
	{
        PluginWithOptions prefs = getAppl().getPreferencies().getOptions(EGLPrintPreferencies.PREF_KEY);
        if ((prefs == null) || (!(prefs instanceof EGLPrintPreferencies)))
        {
            prefs = new EGLPrintPreferencies();
            getAppl().getPreferencies().addOptions(prefs);
            prefs.refreshOptions(getAppl().getPlugable());
        }
        
        List<PrefFieldBoolean>  listPrefs = ((PrefFieldsCategory) prefs).getBooleanFields();
        return listPrefs;
	}
    
    /**
     * Does nothing in synthesis mode; otherwise writes every event from the model's
     * getAllGlobEvent list, not only the visible rows.
     */
    protected void exportXML(File input)
    {
    	if (_synthesisChk.isSelected()) return;

    	BufferedWriter out = null;
		try
		{
			out = new BufferedWriter(new FileWriter(input));
			FTGlobEventUtility.exportToXML(out, getModel().getAllGlobEvent(), null);
			out.close();
		}
		catch (IOException e)
		{
			// On an IOException the writer is closed and the partial file deleted, or scheduled
			// for deletion at JVM exit if delete fails.
			e.printStackTrace();
			if (out != null) try { out.close();} catch (IOException e1) { e1.printStackTrace();}
			if (!input.delete()) input.deleteOnExit();
		}
    }
    
    protected void exportXMLForMEL(File input)
    {
    	if (_synthesisChk.isSelected()) return;
    	
        // Selected view rows are converted to model rows through the sorter, e.g. if sorting shows
        // model row 7 first, selecting the first row exports item 7; an empty selection writes an
        // empty list.
        int rowView[] = _table.getSelectedRows();
        List<FTGlobEventAbstract> egl = new ArrayList<FTGlobEventAbstract>(rowView.length);
        for (int i = 0; i < rowView.length; i++)
            egl.add(getModel().getItem(_sorterTable.convertRowIndexToModel(rowView[i])));
		BufferedWriter out = null;
		try
		{
			out = new BufferedWriter(new FileWriter(input));
			FTGlobEventUtility.exportToXMLForMEL(out, egl, null);
			out.close();
		}
		catch (IOException e)
		{
			// Same cleanup as exportXML: close the writer, then delete the partial file now or at
			// JVM exit.
			e.printStackTrace();
			if (out != null) try { out.close();} catch (IOException e1) { e1.printStackTrace();}
			if (!input.delete()) input.deleteOnExit();
		}
    }

    /**
     * Both menu items ask for a target file first and export nothing when displayDlgFile returns
     * null.
     */
    private void makePopupMenu()
    {
        _popupMenu = new JPopupMenu();
    	_itemExportForMEL = new JMenuItem(ResMsgObj.getString("EGL_EXPORT_MEL"));
    	_itemExportForMEL.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
		        File input = displayDlgFile();
		        if (input == null) return;
		        exportXMLForMEL(input);
			} });
    	_popupMenu.add(_itemExportForMEL);
    	
    	_itemExportXML = new JMenuItem(ResMsgObj.getString("EGL_EXPORT_XML"));
    	_itemExportXML.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				File input = displayDlgFile();
				if (input == null) return;
				exportXML(input);
			} });
    	_popupMenu.add(_itemExportXML);
    }
    
    /**
     * Static, so one chooser is shared by every instance; propertyDefaultPath only matters the
     * first time, and later calls reuse the chooser with whatever directory it last showed.
     */
    static JFileChooser _dlgChoose = null;
    protected JFileChooser getDlgChooser(String propertyDefaultPath)
    {
        if (_dlgChoose == null)
        {
            _dlgChoose = new JFileChooser();
            FileFilter defaultFilter = new com.ralrolin.cecilia.core.swing.other.FileFilterExtention(
                  ResMsgCore.getString("FILE_TYPE_XML"), ".xml");
            _dlgChoose.addChoosableFileFilter(defaultFilter);
            _dlgChoose.setFileFilter(defaultFilter);
            _dlgChoose.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // Falls back to the working directory when the path is null or does not name an
            // existing directory.
            File dir = new File(".");
            if (propertyDefaultPath != null)
            {
                File pdir = new File(propertyDefaultPath);
                if (pdir.isDirectory()) dir = pdir;
            }
            _dlgChoose.setCurrentDirectory(dir);
        }
        return _dlgChoose;
    }

    /**
     * Returns null when the save dialog is cancelled, when addDefaultExtention yields null, or
     * when the user declines to overwrite an existing file.
     */
    protected File displayDlgFile()
    {
        JFileChooser dlg = getDlgChooser(getAppl().getPlugable().getOption("plugable.option.path"));
        if (dlg.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return null;
        File file = com.ralrolin.cecilia.core.swing.other.FileFilterExtention.addDefaultExtention(dlg);
        if (file == null) return null;
        // The chosen file's folder is saved as the plugable path option, the value getDlgChooser
        // reads when it first creates the chooser.
        getAppl().getPlugable().setOption("plugable.option.path", file.getParentFile().getAbsolutePath());
        // A confirm result other than YES, including closing the dialog, cancels the export.
        if ((file.exists())
            && (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(com.ralrolin.cecilia.core.swing.JOptionCecilia.getTopContainerOf(this),
                           ResMsgCore.msgFormat("FILE_MSG_EXIST_FRM", file), getTitle(), JOptionPane.YES_NO_OPTION)) )
            return null;
        return file;
    }
   
	/**
	 * No info key is supported; every key returns null.
	 */
	@Override
	public String getInfo(String key)
	{
		return null;
	}
   
	/**
	 * Handles only the docbook and word file keys; any other key returns null, and a null key
	 * throws NullPointerException at equals.
	 */
	@Override
	public com.ralrolin.cecilia.core.plugin.IModel getModel(String key)
	{
		if (   (!key.equals("docbook.file"))
             &&(!key.equals("word.file"))) return null;
		JChooserFileUtility.Type type = ExpBookUtility.convertModelKey(key);
		if (type == null) return null;
        // A DefaultModel of the key and file is returned only after a file is chosen and
        // realiseExport succeeds; every other path returns null.
        File file = ExpBookUtility.selectFile(type, getAppl().getPlugable(),
            this, null, "EventGlobalList");
        if (file == null) return null;
		ExpBook book = prepareBook(getAppl().getPageFormat(), getAppl().getPreferencies());
        if (ExpBookUtility.realiseExport(book, file, this))
        	return new com.ralrolin.cecilia.core.plugin.IModel.DefaultModel(key, file);
        return null;
	}
   
    /**
     * The book reflects current screen state: the export table gets the synthesis flag and the
     * model's active filter, inside a single section, with today's date and the database user as
     * author.
     */
    protected ExpBook prepareBook(PageFormat format, Preferencies prefs)
    {        
        ExpBook expBook = new ExpBook(getAppl().getDAOFactory());
        expBook.setPageFormat(format);
        expBook.setPreferencies(prefs);
        
        ExpInfo info = new ExpInfo(ResMsgObj.getString("EGL_TITLE"));
        info.setDate(new Date());
        info.setAuthor(getAppl().getDBUser().getName());
        expBook.setInfo(info);
        
        ExpSection section = new ExpSection()
        {
			@Override
			public String getTitle()
			{
				return ResMsgArbor.getString("KEY_1145");
			} };
        ExpEGLTable table = new ExpEGLTable(_data);
        table.setSynthesis(_synthesisChk.isSelected());
        table.setFilter(getModel().getFilter());
        section.add(table); 
        expBook.add(section);
       
        return expBook;
    }
    
    /**
     * Builds the book inside a PageableThread: it is written to a scribe stream, then processed
     * and paginated with the given format.
     */
    protected Pageable createPageable(final PageFormat format, final Preferencies pref)
    {
        PageableThread thread = new PageableThread(this)
        {
            @Override
            protected Pageable doCreatePageable()
            {
                 ExpBook book = prepareBook(format, pref);
                com.ralrolin.cecilia.core.cecilia.print.SrbInputStream scribe = new com.ralrolin.cecilia.core.cecilia.print.SrbInputStream("");
                com.ralrolin.cecilia.core.cecilia.print.ListProcessorJavaInteractive printable = null;
                // On an IOException the failure is logged with the frame's top title and null is
                // returned; the finally block closes the scribe whether the write succeeded or
                // not.
                try { book.writeScribe(scribe); }
                catch (IOException err)
                {
                     _LOG.log(java.util.logging.Level.WARNING, 
                             "Exception lors de l'impression de "
                             +JOptionCecilia.getTopTitleOf(EventGlobalListFrame.this), err);
                    return null;
                }
                finally { scribe.close();}
                printable = new com.ralrolin.cecilia.core.cecilia.print.ListProcessorJavaInteractive(scribe);
                printable.processScribeFile();
                printable.computePageCount(format);
                return printable;
            }
        };
        // A null pageable from doCreatePageable is passed on to callers such as preview.
        thread.realiseDo();
        return thread.getPageable();
    }

    @Override
    public boolean preview()
    {
        // A null pageable ends the preview with false and no dialog is shown.
        Pageable fgPageable = createPageable(getDefaultPageFormat(), getAppl().getPreferencies());        
        if (fgPageable == null) return false;
        PrintPreviewPrefsDlg dlg = new PrintPreviewPrefsDlg(JOptionCecilia.getWindowOf(this),
            fgPageable, getAppl(),
            (PrefFieldsCategory) getAppl().getPreferencies().getOptions(EGLPrintPreferencies.PREF_KEY))
        {
            @Override
            public void updatePreferencies()
            {
                // When the dialog's preferences change, the pageable is rebuilt with the dialog's
                // current format and preferences.
                setBook(createPageable(getFormat(), getPreferencies()));
            } };
        dlg.setLocationRelativeTo(JOptionCecilia.getWindowOf(this));
        dlg.setVisible(true);
        return true;
    }

	/**
	 * Printing uses the application's page format, not a per-frame one.
	 */
	@Override
	public PageFormat getDefaultPageFormat()
	{
        return getAppl().getPageFormat();
	}
}
