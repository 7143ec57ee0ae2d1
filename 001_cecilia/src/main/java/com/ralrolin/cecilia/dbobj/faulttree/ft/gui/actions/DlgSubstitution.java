package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Dialog to substitute a specified substring by another substring in the names or comments of {@link FTVariable}
 * objects.
 * <p>
 * The dialog contains the following widgets :
 * <ul>
 * <li>A combobox allowing to choose between searching in names or in comments</li>
 * <li>A textfield requesting for a string to replace</li>
 * <li>A textfield requesting for a replacement string</li>
 * <li>A checkbox to specify if the search should be case sensitive</li>
 * <li>A checkbox to specify if the search string should considered as a regular expression</li>
 * </ul>
 * Clicking on validate opens a second dialog, which allows to selectively perform the substitution. It also warns of
 * potential conflicts, if the new name is already used by another object.
 */
public class DlgSubstitution
    extends JDialogCecilia
{
    /**
     * Creates a new {@link DlgSubstitution}.
     * 
     * @param owner the owner of the dialog
     */
    public DlgSubstitution( Window owner )
    {
        super( owner, ResMsgArbor.getString( "MSG_SUBSTITUTION_TITLE" ), true );
        getContentPane(  ).setLayout( new BorderLayout(  ) );
        getContentPane(  ).add( createSubstitutionPanel(  ), BorderLayout.CENTER );
        getContentPane(  ).add( createButPanel( true ), BorderLayout.SOUTH );
        setLocationRelativeTo( owner );

        init(  );
        pack(  );
        // The packed size becomes the minimum, so the user can enlarge the dialog but not shrink
        // it below its natural layout.
        setMinimumSize( getSize(  ) );
    }

    /**
     * Sets the linked widgets with the specified parameters.
     * 
     * @param currentFTVars the list of {@link FTVariable} objects on which the substitution may be performed
     * @param ftEquation the selected {@link FTEquation}
     * @return the dialog
     */
    public DlgSubstitution configure( List<FTVariable> currentFTVars, FTEquation ftEquation )
    {
        _currentFTVars = currentFTVars;
        _ftEquation    = ftEquation;
        if ( _ftEquation.isBigTree(  ) )
        {
            // A big tree only offers substitution in comments: index 1 is the comment entry, and
            // the box is locked so names cannot be chosen.
            _nameCommCB.setSelectedIndex( 1 );
            _nameCommCB.setEnabled( false );
        }
        else
        {
            // Re-enable on every configure because the same dialog can be reused after a big tree
            // disabled the box.
            _nameCommCB.setEnabled( true );
        }

        return this;
    }

    /**
     * Creates the panel containing widgets for the substitution.
     * 
     * @return the panel containing widgets for the substitution
     */
    private final JPanel createSubstitutionPanel(  )
    {
        JPanel panel = new JPanel( new GridBagLayout(  ) );

        JLabel fieldLbl    = new JLabel( ResMsgVoc.getString( "VOC_FIELD" ) );
        _nameCommCB = new JComboBox<String>( new String[] { ResMsgArbor.getString( "MSG_SUBSTITUTION_NAME_CB" ), ResMsgArbor.getString( "MSG_SUBSTITUTION_COMMENT_CB" ) } );
        int    idxY    = 0;
        panel.add( fieldLbl, new GridBagConstraints( 0, idxY, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 15, 15, 5, 5 ), 0, 0 ) );
        panel.add( _nameCommCB, new GridBagConstraints( 1, idxY++, 1, 1, 100, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 15, 5, 5, 15 ), 0, 0 ) );
        
        JLabel    findLbl    = new JLabel( ResMsgArbor.getString( "MSG_SUBSTITUTION_REPLACE_LBL" ) );
        _findJtf = new JTextField( 10 );
        panel.add( findLbl, new GridBagConstraints( 0, idxY, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 15, 5, 5 ), 0, 0 ) );
        panel.add( _findJtf, new GridBagConstraints( 1, idxY++, 1, 1, 100, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 15 ), 0, 0 ) );

        JLabel replaceLbl = new JLabel( ResMsgArbor.getString( "MSG_SUBSTITUTION_BY_LBL" ) );
        _replaceJtf = new JTextField( 10 );
        panel.add( replaceLbl, new GridBagConstraints( 0, idxY, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 15, 5, 5 ), 0, 0 ) );
        panel.add( _replaceJtf, new GridBagConstraints( 1, idxY++, 1, 1, 100, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 15 ), 0, 0 ) );

        // The label key speaks of ignoring case, yet isCaseSensitive returns the selected state of
        // this box, so a ticked box gives a case-sensitive search.
        _caseSentitiveCheck = new JCheckBox( ResMsgArbor.getString( "MSG_SUBSTITUTION_IGNORE_CASE_CB" ) );
        _regExprCheck       = new JCheckBox( ResMsgArbor.getString( "MSG_SUBSTITUTION_REGUL_EXPR_CB" ) );

        panel.add( _caseSentitiveCheck, new GridBagConstraints( 1, idxY++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
        panel.add( _regExprCheck, new GridBagConstraints( 1, idxY++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );

        return panel;
    }

    /**
     * Indicates if the search is case sensitive or not.
     * <p>
     * Depends on {@link #_caseSentitiveCheck}.
     * 
     * @return if the search is case sensitive or not
     */
    private final boolean isCaseSensitive(  )
    {
        return _caseSentitiveCheck.isSelected(  );
    }

    /**
     * Indicates if the search string should be considered as a regular expression or not.
     * <p>
     * Depends on {@link #_regExprCheck}.
     * 
     * @return if the search string should be considered as a regular expression or not
     */
    private final boolean isRegularExpression(  )
    {
        return _regExprCheck.isSelected(  );
    }

    /**
     * Verifies the parameters entered in the dialog.
     * <p>
     * Checks if the Find textfield is filled, if the Replace textfield has valid characters, if the search string is a
     * valid regular expression, and if some events can be substituted.
     */
    @Override
    protected boolean verifyParameters(  )
    {
        String replaceChaine = _findJtf.getText(  );
        String byChaine      = _replaceJtf.getText(  );

        // An empty search string would match between every character, so it is refused before any
        // pattern is built.
        if ( ( replaceChaine == null ) || replaceChaine.isEmpty(  ) )
        {
            _findJtf.requestFocus(  );
            JOptionPane.showMessageDialog( getOwner(  ), ResMsgArbor.getString( "MSG_SUBSTITUTION_ERROR_EMPTY_REPLACE_FIELD" ), ResMsgArbor.getString( "MSG_SUBSTITUTION_TITLE" ), JOptionPane.ERROR_MESSAGE );

            return false;
        }

        int illegalChar = DBFactory.verifyName( byChaine );

        // A bad character is only reported for a non-empty replacement; an empty replacement is
        // allowed, so a match can be deleted.
        if ( ( illegalChar != 0 ) && !byChaine.isEmpty(  ) )
        {
            _replaceJtf.requestFocus(  );
            // verifyName returns the offending character as an int, with 0 meaning the name is
            // valid.
            JOptionPane.showMessageDialog( getOwner(  ), ResMsgArbor.msgFormat( "MSG_SUBSTITUTION_ERROR_ILLEGAL_CHARACTERS", Character.valueOf( ( char ) illegalChar ), byChaine ), getTitle(  ), JOptionPane.ERROR_MESSAGE );

            return false;
        }
        // A trial replaceAll over every variable name checks the search text as a regex and the
        // replacement for group references. A bad pattern throws PatternSyntaxException, and a
        // reference like $3 to a missing group throws IndexOutOfBoundsException. This only runs
        // when the regex box is on, because plain text is quoted before use.
        if (isRegularExpression())
        for (FTVariableAbstract varAbstr : _ftEquation.getAllVariables())
        {
            try
            {
                // The result is discarded; only the exceptions matter here. With no variables at
                // all, nothing is checked.
                varAbstr.getName().replaceAll(replaceChaine, byChaine);
            }
            catch (PatternSyntaxException err)
            {
                JOptionPane.showMessageDialog(getOwner(), ResMsgArbor.msgFormat("MSG_SUBSTITUTION_ERROR_REGEX_PATTERN",
                            replaceChaine), getTitle(), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            catch (IndexOutOfBoundsException err)
            {
                JOptionPane.showMessageDialog(getOwner(), ResMsgArbor.msgFormat("MSG_SUBSTITUTION_ERROR_REGEX_OUTOFBOUNDS",
                            byChaine), getTitle(), JOptionPane.ERROR_MESSAGE );
                return false;
            }   
        }
            
		boolean atLeastOneFTVar = false;
        // Compiled once so the loop below does not recompile it for every variable; it stays null
        // unless regex mode is on.
        Pattern pattern = null;
        if (isRegularExpression())
            pattern = Pattern.compile(replaceChaine, (isCaseSensitive()) ? 0 : Pattern.CASE_INSENSITIVE);

        // This loop stops at the first variable whose value would really change. A match that
        // yields the same text, such as "a" replaced by "a", does not count, so the user is not
        // shown an empty table.
        for (FTVariable ftVar : _currentFTVars)
        {
            String varName = (isSearchForNames()) ? ftVar.getName() : ftVar.getLabel();
            if (isRegularExpression())
            {
                if (pattern.matcher(varName).find())
                {
                    final Matcher matcher = pattern.matcher(varName);
                    String newName = matcher.replaceAll(byChaine);
                    if (newName.equals(varName))
                        continue;
                    atLeastOneFTVar = true;
                    break;
                }
        	}
            else if (!isCaseSensitive())
            {
                // Both sides are lower-cased for a cheap containment test before the costlier
                // regex replace confirms an actual change.
                if (varName.toLowerCase().contains(replaceChaine.toLowerCase()))
                {
                    // The search text is quoted here, with (?i) giving case-insensitive
                    // matching.
                    String newName = varName.replaceAll("(?i)" + Pattern.quote(replaceChaine), Matcher.quoteReplacement(byChaine));
                    if (newName.equals(varName))
                        continue;
                    atLeastOneFTVar = true;
                    break;
                }
            }
            else
            {
                if (varName.contains(replaceChaine))
                {
                    // The case-sensitive plain path uses literal replace, but createTableModel
                    // uses replaceAll for the same case. The quoted text there keeps the two in
                    // agreement.
                    String newName = varName.replace(replaceChaine, byChaine);
                    if (newName.equals(varName))
                        continue;
                    atLeastOneFTVar = true;
                    break;
                }
            }
        }

        // Reached when nothing would change, including an empty variable list.
        if (!atLeastOneFTVar)
        {
            JOptionPane.showMessageDialog(this, ResMsgArbor.getString("MSG_SUBSTITUTION_ERROR_NO_VARS_FOUND"),
                ResMsgArbor.getString("MSG_SUBSTITUTION_TITLE"), JOptionPane.ERROR_MESSAGE );
            return false;
        }

        return true;
    }

    /**
     * Under surdefine to call the {@link #verifyParameters} method.
     * <p>
     * Verifies that parameters for the substitution are okay, and if yes opens the visualisation dialog and keeps the
     * substitutions selected there.
     */
    @Override
    protected void validDialog(  )
    {
        // Stops before the second dialog opens, so the table model is only built from inputs that
        // passed every check.
        if ( !verifyParameters(  ) )
	             return;

        TableModel tableModel = createTableModel(  );
		DlgVisualisation visualisationDlg = new DlgVisualisation( getOwner(  ), tableModel );
        visualisationDlg.setVisible( true );

        // If the visualisation dialog is cancelled, this dialog stays open and _result is left
        // unchanged.
        if ( !visualisationDlg.getResult(  ) )
            return;

        // Holds only the rows the user kept selected, in table order.
        _mapFTVarsToNewValue = visualisationDlg.getMapSelectedFTVarsToNewName(  );
        _result = true;
        setVisible( false );
    }

    /**
     * Returns the map of {@link FTVariable} objects to the new value of their name or comment.
     * <p>
     * A {@link FTVariable} object must not be in the {@link Map} to prevent the change.
     * 
     * @return the map of {@link FTVariable} objects to the new value of their name or comment
     */
    public final Map<FTVariable, String> getMapFTVarsToNewValue(  )
    {
        // Only valid after a successful validDialog; before that the map is still null.
        assert _mapFTVarsToNewValue != null;

        return _mapFTVarsToNewValue;
    }

    /**
     * Indicates if the substitution should be performed on the name of the {@link FTVariable} objects, or on their
     * comment.
     * 
     * @return {@code true} if the substitution should be performed on the name of the {@link FTVariable} objects, or
     *         {@code false} if it should be performed on their comment
     */
    public final boolean isSearchForNames(  )
    {
        return _nameCommCB.getSelectedIndex(  ) == 0;
    }

    /**
     * Creates a new {@link TableModel} filled with appropriate data.
     * <p>
     * The model is created considering the textfields filled in the {@link DlgSubstitution} dialog.
     * 
     * @return the created {@link TableModel}
     */
    private final TableModel createTableModel(  )
    {
        String     replaceStr = _findJtf.getText(  );
        String     byStr      = _replaceJtf.getText(  );
        List<Object[]> listArrays = new ArrayList<Object[]>(  );

        TableModel result = null;

        Pattern pattern = null;
        if (isRegularExpression())
            pattern = Pattern.compile(replaceStr, (isCaseSensitive()) ? 0 : Pattern.CASE_INSENSITIVE);

        for (FTVariable var : _currentFTVars)
        {
            String varName = (isSearchForNames()) ? var.getName() : var.getLabel();

            if (isRegularExpression())
            {
                // A fresh matcher for each variable; the shared Pattern is reused but never the
                // matcher state.
                final Matcher matcher = pattern.matcher(varName);
                String newName = matcher.replaceAll(byStr);
                if (!newName.equals(varName))
                {
                	// Name rows have two columns (variable, new name). Comment rows have three
                	// (variable, old comment, new comment). The column indexes in DlgVisualisation
                	// depend on this layout.
                	if (isSearchForNames())
                		listArrays.add(new Object[] { var, newName });
                	else
                		listArrays.add(new Object[] { var, var.getLabel(), newName });
                }
            }
            else
            {
                // A non-regex search still passes through replaceAll, but both texts are quoted so
                // they are taken literally. For example, "a.b" does not match "axb".
                String newName = varName.replaceAll((isCaseSensitive() ? "" : "(?i)") + Pattern.quote(replaceStr), Matcher.quoteReplacement(byStr));
                if (!newName.equals(varName))
                {
                	if (isSearchForNames())
                		listArrays.add(new Object[] { var, newName });
                	else
                	{
                		listArrays.add(new Object[] { var, var.getLabel(), newName });
                	}
                }
            }
        }

        // The list is copied into a 2D array because DefaultTableModel takes Object[][]. An empty
        // list gives a table with no rows.
        Object[][] data = new Object[listArrays.size(  )][];
        for ( int i = 0; i < listArrays.size(  ); i++ )
        {
            data[i] = listArrays.get( i );
        }
        if (isSearchForNames())
        {
                   result = new DefaultTableModel( data, new Object[] { 
               							   ResMsgArbor.getString( "MSG_SUBSTITUTION_EVENT_NAME_HEADER" ), 
               							   ResMsgArbor.getString( "MSG_SUBSTITUTION_NEW_EVENT_NAME_HEADER" ) } );
        }
        else
        {  result = new DefaultTableModel( data, new Object[] { 
					   ResMsgArbor.getString( "MSG_SUBSTITUTION_EVENT_NAME_HEADER" ), 
					   ResMsgArbor.getString( "MSG_SUBSTITUTION_OLD_COMMENT_HEADER" ),
					   ResMsgArbor.getString( "MSG_SUBSTITUTION_NEW_COMMENT_HEADER" )} );       	     	
        }
      
        return result;
    }

    /**
     * Dialog allowing to chose on which {@link FTVariable} objects the substitution should be performed.
     * <p>
     * This dialog is opened by the {@link DlgSubstitution} dialog when it is validated. The dialog contains a
     * {@link JTable} that lists the {@link FTVariable} objects, their current value and the new value they will have
     * if the substitution is done. Multiple rows can be selected to customize the substitution.
     * <p>
     * When searching in names, rows whose new name conflicts with an existing name or with another new name are
     * displayed in bold font.
     */
    private class DlgVisualisation
        extends JDialogCecilia
    {
        private final List<String>      _unallowedName;
        private final Map<String,String> _oldNameToNewName;
        /**
         * Column 1 means the new name in name mode but the old comment in comment mode; which one
         * applies depends on isSearchForNames.
         */
        private static final int   IDX_COLUMN_NAME_EVENT = 0;
        private static final int   IDX_COLUMN_NEW_NAME_EVENT = 1;
        private static final int   IDX_COLUMN_OLD_COMM = 1;
        private static final int   IDX_COLUMN_NEW_COMM = 2;
        private JTable             _table;

        /**
         * Creates a new {@link DlgVisualisation}.
         * 
         * @param owner the acting {@link Window}
         * @param model The {@link TableModel} linked to the created {@link JTable}
         */
        public DlgVisualisation( Window owner, TableModel model )
        {
            super( owner, ResMsgArbor.getString( "MSG_SUBSTITUTION_VISUA_TITLE" ), true );
            // The conflict structures are built only for name searches. In comment mode they stay
            // null, so isConflicting must never be called then.
            if (isSearchForNames())
            {
                _unallowedName     = createUnallowedList(  );
                _oldNameToNewName = createMapOldNameToNewName( model );
            }
            else
            {
            	_unallowedName = null;
            	_oldNameToNewName = null;
            }
            getContentPane(  ).setLayout( new BorderLayout(  ) );
            getContentPane(  ).add( createVisualisationPanel( model ), BorderLayout.CENTER );
            getContentPane(  ).add( createButPanel( true ), BorderLayout.SOUTH );
            setLocationRelativeTo( owner );

            init(  );
            pack(  );
            setMinimumSize( getSize(  ) );

            // Runs after pack because it reads the table's realized width; before layout that
            // width would be 0.
            resizeTable(  );
            _ctrlOK.requestFocus(  );
        }

        /**
         * Creates the panel.
         * 
         * @param model The model containing {@link FTVariable} objects that can be renamed
         * @return the panel with the {@link FTVariable} list
         */
        private final JPanel createVisualisationPanel( TableModel model )
        {
            JPanel panel = new JPanel( new GridBagLayout(  ) );

            _table = new JTable( model );

            _table.setDefaultRenderer( Object.class, new DefaultTableCellRenderer(  ) {
                @Override
                public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
                {
                    JLabel           label    = ( JLabel ) super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
                    // Column 0 always holds the variable object, so it is read for any column to
                    // decide the bold state for the whole row.
                    FTVariableAbstract ftVar = ( FTVariableAbstract ) table.getValueAt( row, IDX_COLUMN_NAME_EVENT ); // always first column

                    if ( column == IDX_COLUMN_NAME_EVENT )
                    {
                        // Shows the variable's name rather than its toString text.
                        label.setText( ftVar.getName(  ) );
                    }

                    // ftVar already existing
                    if ( isSearchForNames() && ( isConflicting( ( String ) table.getValueAt( row, 1 ) ) || sameValuesTwice( row ) ) )
                    {
                        Font font = label.getFont(  );
                        label.setFont( new Font( font.getFamily(  ), Font.BOLD, font.getSize(  ) ) );
                    }

                    return label;
                }
            } );
            _table.setPreferredScrollableViewportSize( new Dimension( 500, 250 ) );

            // All rows start selected, so validating right away applies every proposed
            // substitution. An empty table is skipped, since a selection interval from 0 to -1 is
            // not valid.
            if ( _table.getRowCount(  ) > 0 )
            {
                _table.setRowSelectionInterval( 0, _table.getRowCount(  ) - 1 );
                _table.setColumnSelectionInterval( 0, _table.getColumnCount(  ) - 1 );
            }

            JScrollPane scrollPane = new JScrollPane( _table );
            panel.add( scrollPane, new GridBagConstraints( 0, 0, 1, 1, 100, 100, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 10, 10, 10, 10 ), 0, 0 ) );

            return panel;
        }

        /**
         * Returns the map of {@link FTVariable} and their corresponding replacing names, on which the substitution
         * should be done.
         * 
         * @return the map of {@link FTVariable} and their corresponding replacing names
         */
        public final Map<FTVariable, String> getMapSelectedFTVarsToNewName(  )
        {
            // Selection indexes are view indexes; no sorter is installed, so they match model
            // rows.
            int[]                        selectedRows = _table.getSelectedRows(  );
            Map<FTVariable, String> mapFTVarsToNewName = new LinkedHashMap<FTVariable, String>(  );

            int idxColumn;
            if (isSearchForNames())
            { idxColumn = IDX_COLUMN_NEW_NAME_EVENT;
            }
            else
            { idxColumn = IDX_COLUMN_NEW_COMM;
            }
            for ( int selectedRowIdx : selectedRows )
            {
                FTVariable      ftVar = ( FTVariable ) _table.getValueAt( selectedRowIdx, IDX_COLUMN_NAME_EVENT );
                String newName = ( String ) _table.getValueAt( selectedRowIdx, idxColumn );
                // Keys are variable objects; a LinkedHashMap keeps the order of the selected rows.
                mapFTVarsToNewName.put( ftVar, newName );
            }

            return mapFTVarsToNewName;
        }

        /**
         * Adjusts the size of the table.
         */
        private void resizeTable(  )
        {
            // Only the three-column comment layout is resized: one quarter of the width for the
            // name, three eighths for each comment. For example, a width of 800 gives 200, 300 and
            // 300.
            if ( _table.getColumnCount(  ) != 3 )
            {
                return;
            }

            int tableWidth = _table.getWidth(  );
            _table.getColumnModel(  ).getColumn( 0 ).setPreferredWidth( tableWidth / 4 );
            _table.getColumnModel(  ).getColumn( 1 ).setPreferredWidth( tableWidth * 3 / 8 );
            _table.getColumnModel(  ).getColumn( 2 ).setPreferredWidth( tableWidth * 3 / 8 );
        }

        /**
         * Indicates if two {@link FTVariable} objects would have the same new value.
         * 
         * @param row the row of the {@link JTable}
         * @return {@code true} if another {@link FTVariable} has the same new name, {@code false} otherwise
         */
        private final boolean sameValuesTwice( int row )
        {
            // Compares column 1, which is the new name in name mode; every other row is scanned,
            // so the cost is quadratic over the table when rendering.
            String value = ( String ) _table.getValueAt( row, 1 );

            for ( int i = 0; i < _table.getRowCount(  ); i++ )
            {
                if ( i == row )
                {
                    continue;
                }

                String valueAtI = ( String ) _table.getValueAt( i, 1 );

                if ( valueAtI.equals( value ) )
                {
                    return true;
                }
            }

            return false;
        }

        /**
         * Called by the rows of the {@link JTable} to know if the selected new name is already existing.
         * 
         * @param newName the new name for an {@link FTVariable}
         * @return {@code true} if the name is already existing, {@code false} otherwise
         */
        private final boolean isConflicting( String newName )
        {
            // When the new name is the old name of a renamed row, the check follows that row's new
            // name instead. A freed name is allowed unless the chain ends on a taken name. Two
            // rows that swap names, a to b and b to a, form a cycle whose names are all freed and
            // taken back, so it is no conflict.
            String currentFtVar = _oldNameToNewName.get( newName );
            int    steps        = 0;

            while ( currentFtVar != null )
            {
                if ( ++steps > _oldNameToNewName.size(  ) )
                {
                    return false;
                }
                newName      = currentFtVar;
                currentFtVar = _oldNameToNewName.get( newName );
            }

            // The names of all variables in the equation, not only the listed ones, count as
            // taken.
            if ( _unallowedName.contains( newName ) )
            {
                return true;
            }

            return false;
        }

        /**
         * Creates a {@link List} containing the current names of all {@link FTVariable} objects.
         * 
         * @return a {@link List} containing the current names of all {@link FTVariable} objects
         */
        private final List<String> createUnallowedList(  )
        {
            List<String> unallowedList = new ArrayList<String>(  );

            for ( FTVariableAbstract ftVar : _ftEquation.getAllVariables( ) )
            {
                unallowedList.add( ftVar.getName(  ) );
            }

            return unallowedList;
        }

        /**
         * Creates a {@link Map} where keys and values are respectively the old names and the new names of
         * {@link FTVariable} objects.
         * <p>
         * This allows to check if a new name is the old name of another renamed {@link FTVariable} object.
         * 
         * @param model The {@link TableModel} linked to the {@link JTable}
         * @return a {@link Map} where keys and values are respectively the old names and the new names of
         *         {@link FTVariable} objects
         */
        private Map<String,String> createMapOldNameToNewName( TableModel model )
        {
            Map<String,String> map = new LinkedHashMap<String,String>(  );

            for ( int i = 0; i < model.getRowCount(  ); i++ )
            {
                FTVariableAbstract ftVar = ( FTVariableAbstract ) model.getValueAt( i, IDX_COLUMN_NAME_EVENT );

                String newName = ( String ) model.getValueAt( i, 1 );

                map.put( ftVar.getName(  ), newName );
            }

            return map;
        }

        /**
         * Checks that at least one row is selected and, when searching in names, that no selected new name conflicts.
         */
        @Override
        protected boolean verifyParameters(  )
        {
           int[] selectedRows = _table.getSelectedRows(  );

           if ( selectedRows.length == 0 )
            {
                JOptionPane.showMessageDialog( this, ResMsgArbor.getString( "MSG_SUBSTITUTION_ERROR_NO_SELECTED_ROWS" ), ResMsgArbor.getString( "MSG_SUBSTITUTION_TITLE" ), JOptionPane.ERROR_MESSAGE );

                return false;
            }			

            if (isSearchForNames())
            {
                // Only the selected rows are renamed, so only their old names are freed.
                _oldNameToNewName.clear(  );
                for ( int selectedRowIdx : selectedRows )
                {
                    _oldNameToNewName.put( ( ( FTVariableAbstract ) _table.getValueAt( selectedRowIdx, IDX_COLUMN_NAME_EVENT ) ).getName(  ), ( String ) _table.getValueAt( selectedRowIdx, IDX_COLUMN_NEW_NAME_EVENT ) );
                }
                for ( int selectedRowIdx : selectedRows )
                {
                    FTVariableAbstract ftVar    = ( FTVariableAbstract ) _table.getValueAt( selectedRowIdx, IDX_COLUMN_NAME_EVENT );
                    String   	   newName = ( String ) _table.getValueAt( selectedRowIdx, IDX_COLUMN_NEW_NAME_EVENT );

                    // another ft_var may have the same name
                    if ( isSearchForNames() && isConflicting( newName ) || sameValuesTwice( selectedRowIdx ) )
                    {
                        JOptionPane.showMessageDialog( this, ResMsgArbor.msgFormat( "MSG_SUBSTITUTION_ERROR_CONFLICT_SELECTED", ftVar.getName(  ), newName ), ResMsgArbor.getString( "MSG_SUBSTITUTION_TITLE" ), JOptionPane.ERROR_MESSAGE );

                        return false;
                    }
                }
            }
            return true;
        }
    }

    private JTextField     _findJtf;
    private JTextField      _replaceJtf;
    private JCheckBox 		_caseSentitiveCheck;
    private JCheckBox 		_regExprCheck;
    private JComboBox<String>		_nameCommCB;
    private FTEquation	     _ftEquation;
    private List<FTVariable> _currentFTVars;
    private Map<FTVariable, String>	     _mapFTVarsToNewValue;
}
