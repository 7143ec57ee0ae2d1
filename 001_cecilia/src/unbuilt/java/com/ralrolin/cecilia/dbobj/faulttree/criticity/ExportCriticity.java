/*
 * Builds an export book for the criticity list from an item table model of criticity identifiers.
 * configBook sets the book info and then adds the sections, while addInto does nothing. A section
 * defining the criteria is added only when the "Content.CriticityDef" print preference is
 * selected; it groups the criteria by project and holds either one table or one subsection per
 * project. A results section always follows. Its columns are the selected boolean print
 * preferences, and each cell is read from the model column given by the field's index code, then
 * reformatted for some codes.
 */
package com.ralrolin.cecilia.dbobj.faulttree.criticity;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpContainer;
import com.ralrolin.cecilia.core.cecilia.export.ExpInfo;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.export.ExpTable;
import com.ralrolin.cecilia.core.cecilia.export.XPortCfgDependencies;
import com.ralrolin.cecilia.core.cecilia.export.XPortConfig;
import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.criticity.ListCriticityUtility.CriticityIdentifier;
import com.ralrolin.cecilia.dbobj.faulttree.criticity.ListCriticityUtility.CriticityResult;
import com.ralrolin.cecilia.dbobj.faulttree.gui.ItemAbstractTableModel;
import com.ralrolin.cecilia.dbobj.project.CriticityCriterion;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Export the list of criticity selected in the List of criticity tests
 * panel
 * 
 */
public class ExportCriticity extends XPortCfgDependencies implements XPortConfig<ItemAbstractTableModel<ListCriticityUtility.CriticityIdentifier>> {

    /**
     * Application context, used for the preferences, the name of the database user and the
     * consistency messages of the result cells.
     */
    private final CAppl _cAppl;
    /** The title of the table */
    private final String _title;
    /**
     * Captured once at construction and read only by isPreferencySelectedByCode; the results table
     * and getListPreferencySelected reach the preferences through _cAppl each time instead.
     */
    private final Preferencies _prefs;


    public ExportCriticity(final CAppl cAppl, final String title){
        this._title = title;
        this._cAppl = cAppl;
        this._prefs= _cAppl.getPreferencies();
    }

    /*
     * (non-Javadoc)
     * @see com.ralrolin.cecilia.core.cecilia.export.XPortConfig#configBook(com.ralrolin.cecilia.core.cecilia.export.ExpBook, java.lang.Object)
     */
    @Override
    public void configBook(final ExpBook expBook, final ItemAbstractTableModel<CriticityIdentifier> model) {
        // The info is set before any section is added; it carries the title, the current database
        // user as author and the time configBook runs as date.
        expBook.setInfo(new ExpInfoCriticity(_title));
        // Since addInto is empty, sections reach a book only through configBook.
        this.addInternal(expBook, model);
    }

    /*
     * (non-Javadoc)
     * @see com.ralrolin.cecilia.core.cecilia.export.XPortConfig#addInto(com.ralrolin.cecilia.core.cecilia.export.ExpContainer, java.lang.Object)
     */
    @Override
    public void addInto(final ExpContainer expContainer, final ItemAbstractTableModel<CriticityIdentifier> model){
        // Does nothing
    }

    /**
     * Order matters for the document: the optional definition section comes first and the results
     * section always comes last.
     */
    private void addInternal(final ExpContainer expContainer, final ItemAbstractTableModel<CriticityIdentifier> model){
        // Add the Section of chapter of the definition of the criterion
        if(this.isPreferencySelectedByCode("Content.CriticityDef")){
            // The definition section reads the model rows in its constructor, so it reflects the
            // rows present when the book is configured.
            expContainer.add(new ExpSectionTableDefinitionCriticity(model));
        }
        // Add the Table of the List of criticities
        expContainer.add(new ExpSectionTableCriticity(model));
    }

    // ------------------------------------------------------------------------------------------
    // --------------                SECTIONS & SUBSECTIONS & TABLES                --------------
    // ------------------------------------------------------------------------------------------

    /* ----------------------------------------------------------------------------------------------- */
    /* -----------------------                ExpInfoCriticity                   ---------------------- */
    /* ----------------------------------------------------------------------------------------------- */
    private class  ExpInfoCriticity extends ExpInfo{

        public ExpInfoCriticity(final String title) {
            super(title);
            this.setTitle(title);
            // Requires the application to have a database user; its name becomes the author.
            this.setAuthor(_cAppl.getDBUser().getName());
            this.setDate(new Date());
        }
    }


    /* ----------------------------------------------------------------------------------------------- */
    /* -----------------------         ExpSectionTableDefinitionCriticity        --------------------- */
    /* ----------------------------------------------------------------------------------------------- */
    /**
     * Section that compose the definition of the criticity criterion.
     */
    private class   ExpSectionTableDefinitionCriticity extends ExpSection{
        private final String _titleDefinition;
        /**
         * A LinkedHashMap keeps projects in the order their first row appears, so the per-project
         * subsections follow the row order of the model.
         */
        private final Map<String, List<CriticityCriterion>> _mapProjectNameToCriticity;

        public ExpSectionTableDefinitionCriticity( final ItemAbstractTableModel<CriticityIdentifier> model){
            this._mapProjectNameToCriticity = new LinkedHashMap<String, List<CriticityCriterion>>();
            /* Fill the sections map, create one subsection if there is multiple projects, otherwise
               this is directly the current section */
            for(int i=0;  i  < model.getRowCount(); i++){
                // Each row yields one identifier; rows whose identifier has no criterion are
                // skipped and contribute to no project.
                final CriticityIdentifier critID = model.getItem(i);
                final CriticityCriterion crit =  critID.getCriticityCrit();
                if(crit == null){
                    continue;
                }

                // Rows are grouped by the project name derived from the identifier's folder, so
                // rows from different folders of the same project share one list.
                final String projectName = ListCriticityGenerateCmd.getDBFolderProjectName(critID.getFolder());

                // The first row of a project creates its empty list; later rows of that project go
                // through the duplicate check instead.
                if(_mapProjectNameToCriticity.get(projectName) == null){
                    final List<CriticityCriterion> setCrits =  new ArrayList<CriticityCriterion>();
                    _mapProjectNameToCriticity.put(projectName, setCrits);
                }else{
                    // it should not be a duplicate value
                    if(_mapProjectNameToCriticity.get(projectName).contains(crit)){
                        continue;
                    }
                }
                //add this criticity to the list of the projectCriticity
                _mapProjectNameToCriticity.get(projectName).add(crit);
            }
            /* Put a title of the table depending if there is multiple projects */
            if(_mapProjectNameToCriticity.size() == 1){
                final Entry<String, List<CriticityCriterion>> entry = _mapProjectNameToCriticity.entrySet().iterator().next();
                _titleDefinition = ResMsgArbor.msgFormat("KEY_1291", entry.getKey());
            }else{
                _titleDefinition = ResMsgArbor.getString("KEY_1292");
            }
            // Called last, after the map and the title are filled, because it reads the map.
            this.addInternal();
        }

        /**
         * One project puts its table straight into this section. Several projects add one
         * subsection each. With no criteria the loop does not run and the section has no children.
         */
        private final void addInternal(){
            /* If there is only one project, add any table define inside */
            if(_mapProjectNameToCriticity.size() == 1){
                final ExpTable table = new ExpTableDefinitionCriticity( _mapProjectNameToCriticity.entrySet().iterator().next().getValue());
                this.add(table);
                return;
            }
            /* if there is more than one project, add a subsection for each project */
            for(final Entry<String, List<CriticityCriterion>> entry : _mapProjectNameToCriticity.entrySet()){
                final String title = entry.getKey();
                final List<CriticityCriterion> listCrits = entry.getValue();
                final ExpSubSectionTableDefinitionCriticity table = new ExpSubSectionTableDefinitionCriticity(title, listCrits);
                this.add(table);
            }
        }
        @Override
        public String getTitle() {
            return _titleDefinition;
        }

    }

    /* ----------------------------------------------------------------------------------------------- */
    /* -----------------------       ExpSubSectionTableDefinitionCriticity       --------------------- */
    /* ----------------------------------------------------------------------------------------------- */
    /**
     * Just A Subsection that contains the Table of the Definition of a criticity when
     * there is multiple projects of the criticity;
     */
    private class ExpSubSectionTableDefinitionCriticity extends ExpSection{

        private final String _subSectionTitle;
        private final List<CriticityCriterion> _listCriticities;

        public ExpSubSectionTableDefinitionCriticity(final String subSectionTitle , final List<CriticityCriterion> listCriticities){
            this._subSectionTitle = subSectionTitle;
            this._listCriticities = listCriticities;
        }
        @Override
        public String getTitle() {
            return _subSectionTitle;
        }
        @Override
        protected void writeContentDocbook(final DBKOutput output) throws IOException {
            // The table is built only at write time, and its container is set before writing so it
            // is attached to this subsection.
            final ExpTable table = new ExpTableDefinitionCriticity(_listCriticities);
            table.setContainer(this);
            table.writeDocbook(output);
        }
    }

    /* ----------------------------------------------------------------------------------------------- */
    /* -----------------------             ExpTableDefinitionCriticity             --------------------- */
    /* ----------------------------------------------------------------------------------------------- */
    /**
     * A table that contains the definition of the different criticity criteria defined
     * in the current project
     */
    private class ExpTableDefinitionCriticity extends ExpTable{

        private final List<CriticityCriterion> _listCrits;

        public ExpTableDefinitionCriticity(final List<CriticityCriterion> crits){
            this._listCrits= crits;
        }
        @Override
        protected int getColumnCount() {
            // Columns come from the shared header array of ListCriticityGenerateCmd, and
            // getValueOfEntry maps indexes 0 to 4 to name, probability, order, latent LSR and
            // evident LSR.
            return ListCriticityGenerateCmd.getHeaderCritTable().length;
        }
        @Override
        protected String getColumnName(final int col) {
            return ListCriticityGenerateCmd.getHeaderCritTable()[col];
        }
        @Override
        protected int getRowCount() {
            return this._listCrits.size();
        }
        /* private Method to returns the String value to write for a given criticity at a given row and column */
        private String getValueOfEntry(final int col , final int row){
            // Stays null for any column outside 0 to 4; both writers then skip the cell, leaving
            // it empty.
            String valueToWrite= null;
            final CriticityCriterion critID = _listCrits.get(row);

            switch(col){
                case 0:
                    valueToWrite = critID.getName();
                    break;
                case 1:
                    valueToWrite = String.valueOf(critID.getProbability());
                    break;
                case 2:
                    valueToWrite=  String.valueOf(critID.getOrder());
                    break;
                case 3:
                    // A NaN LSR value is written as "-" instead of the text "NaN".
                    if(Double.isNaN(critID.getLSRLatent())){
                        valueToWrite = "-";
                    }else{
                        valueToWrite= String.valueOf(critID.getLSRLatent());
                    }
                    break;
                case 4:
                    if(Double.isNaN(critID.getLSREvident())){
                        valueToWrite = "-";
                    }else{
                        valueToWrite= String.valueOf(critID.getLSREvident());
                    }
                    break;
                default:
                    assert false;
                    break;
            }
            return valueToWrite;
        }

        @Override
        protected void writeDocbookEntryAt(final DBKOutput output , final int col , final int row) throws IOException{
            final String valueToWrite=  this.getValueOfEntry(col, row);
            // A null value writes nothing, so an unknown column becomes an empty cell and does not
            // fail.
            if(valueToWrite != null){
                output.write(valueToWrite, false);
            }
        }
        @Override
        protected void exportToScribeEntryAt(final StringBuilder buffer  , final int col , final int row , final int idx){
            final  String valueToWrite=  this.getValueOfEntry(col, row);
            if(valueToWrite != null){
                buffer.append(valueToWrite);
            }
        }
    }



    /* ----------------------------------------------------------------------------------------------- */
    /* -----------------------            ExpSectionTableCriticity             --------------------- */
    /* ----------------------------------------------------------------------------------------------- */
    /**
     * Just the section that content the table of all the criticity
     */
    private class ExpSectionTableCriticity extends ExpSection{

        /**
         * Kept by reference; the results table is built at write time, so it shows the model rows
         * present when the document is written.
         */
        private final ItemAbstractTableModel<CriticityIdentifier> _model;

        public ExpSectionTableCriticity(final ItemAbstractTableModel<CriticityIdentifier> item){
            this._model= item;
        }

        @Override
        protected void writeContentDocbook(final DBKOutput output) throws IOException {
            final ExpTable expTable = new ExpTableCriticity(_model);
            expTable.setContainer(this);
            expTable.writeDocbook(output);
        }
        @Override
        public String getTitle() {
            return ResMsgArbor.getString("KEY_1294");
        }
    }


    /* ----------------------------------------------------------------------------------------------- */
    /* -----------------------                   ExpTableCriticity             --------------------- */
    /* ----------------------------------------------------------------------------------------------- */

    /**
     * The Table That Contains the results of the criticity list
     * Each criticity should be on one line, no other text should be needed
     */

    private class ExpTableCriticity extends ExpTable{
        private final ItemAbstractTableModel<CriticityIdentifier> _model;
        private final List<PrefFieldBoolean> _listBoolean;

        private final DoubleFormat _format;

        public ExpTableCriticity(final ItemAbstractTableModel<CriticityIdentifier> model){
            this._model=model;
            // The column list is fixed when the table is built; preference changes made afterwards
            // do not reach this table.
            this._listBoolean = ExportCriticity.this.getListPreferencySelected();
            /* The doubleFormat is read from the general text preferencies */
            final PluginWithOptions pref = _cAppl.getPreferencies().getOptions(GeneralTextPreferencies.PREF_KEY);
            DoubleFormat format=null;
            if( pref != null &&  pref instanceof GeneralTextPreferencies){
                format = ((GeneralTextPreferencies)pref).getDoubleFormat();
            }
            _format = format;
        }
        @Override
        protected int getColumnCount() {
            // One column for each selected boolean field, in the order of the preference list.
            return _listBoolean.size();
        }
        @Override
        protected String getColumnName(final int col) {
            return _listBoolean.get(col).getLabel();
        }
        @Override
        protected int getRowCount() {
            return this._model.getRowCount();
        }

        /* ***************************** */
        /* --  Private Write Methods --  */
        /* ***************************** */

        private String getValueOfEntry(final int col , final int row){
            final PrefFieldBoolean field = _listBoolean.get(col);
            // The model column is the field's index code, not the export column; export column 0
            // may read model column 5 if that is the first selected field.
            final Object value = _model.getValueAt(row, field.getIdxCode());
            // A null value becomes an empty string, so the checks below always get a string.
            String strValue = (value == null)? "" : String.valueOf(value);

            switch (field.getIdxCode()){
                // For codes 5 and 6, any value other than "OK" is rewritten, even empty or "NaN".
                // Code 6 appends the compute consistency message and code 5 the tree one; for
                // example "KO" at code 6 becomes "KO (" + compute message + ")".
                case 5:
                case 6:
                    if( !strValue.equals(CriticityResult.OKKO.OK.name()) ){
                        final StringBuilder sb = new StringBuilder();
                        sb.append(CriticityResult.OKKO.KO.name()).append(" (");
                        // add the sentence of Consistency
                        sb.append((field.getIdxCode() == 6)? ListCriticityUtility.isConsistencyComputeMsg(_cAppl,_model.getItem(row)) : ListCriticityUtility.isConsistencyTreeMsg(_cAppl,_model.getItem(row)));
                        sb.append(')');
                        strValue = sb.toString();
                    }
                    break;
                case 8:
                    // Only a Double is reformatted; any other value keeps its String.valueOf text.
                    if(value != null && value instanceof Double){
                        if(_format != null){
                            strValue = _format.format((Double)value);
                        }else{
                            strValue = Double.toString((Double)value);
                        }
                    }
                    break;
                case 11:
                case 12:
                    // if the value didn't respect the criticity
                    if( !strValue.equals(CriticityResult.OKKO.OK.name()) && !strValue.isEmpty() &&  !strValue.equals(String.valueOf(Double.NaN))){
                        final StringBuilder sb= new StringBuilder();
                        sb.append(CriticityResult.OKKO.KO.name()).append(" (");
                        sb.append(strValue).append(')');
                        strValue = sb.toString();
                    }
                break;
            }
            return strValue;
        }


        @Override
        protected void writeDocbookEntryAt(final DBKOutput output , final int col  , final int row) throws IOException{
            final String valueToWrite =  getValueOfEntry(col , row);
            // Cells are stripped of the HTML wrapper before writing, so any <br> line breaks in
            // model values become plain newlines.
            output.write(ExportCriticity.removeHTMLCode(valueToWrite), true);
        }
        @Override
        protected void exportToScribeEntryAt(final StringBuilder buffer , final int col , final int row , final int idx){

            final String valueToWrite = getValueOfEntry(col , row);
            buffer.append(ExportCriticity.removeHTMLCode(valueToWrite));
        }
    }


    // ------------------------------------------------------------------------------------------
    // --------------                      UTILITY METHODS                           -------------
    // ------------------------------------------------------------------------------------------

    private static final String removeHTMLCode( final String original){
        // Only these three exact lowercase tags are handled; "<html>a<br>b</html>" becomes "a\nb",
        // and any other tag stays in the text.
        String result = original.replace("<html>", "");
        result = result.replace("<br>", "\n");
        result = result.replace("</html>", "");
        return result;
    }

    private final List<PrefFieldBoolean> getListPreferencySelected(){
        // Requires the option stored under the print preference key to be a PrefFieldsCategory;
        // the cast fails otherwise.
        final PrefFieldsCategory fields = (PrefFieldsCategory) _cAppl.getPreferencies().getOptions(ListCriticityPrintPreferencies.PREF_KEY);
        final List<PrefFieldBoolean> listFields = new ArrayList<PrefFieldBoolean>();
        final List<PrefFieldBoolean> allFields = fields.getBooleanFields();
        // the last boolean field is never exported as a column
        for(int i=0; i < allFields.size() - 1; i++){
            final PrefFieldBoolean field = allFields.get(i);
            if(field.isSelected()){
                listFields.add(field);
            }
        }
        return listFields;
    }

    /**
     * Reads the same print preference category as the column list; the code must name an existing
     * preference, and its selection state is returned.
     */
    private final boolean  isPreferencySelectedByCode(final String code){
        /* getting the field in the preferencies and returns his value */
        final PrefFieldsCategory category = (PrefFieldsCategory)_prefs.getOptions(ListCriticityPrintPreferencies.PREF_KEY);
        return category.getPref(code).isSelected();
    }
}
