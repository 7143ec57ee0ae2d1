/*
 * Describes one exclusion filter for a node's event readers and lets a Swing table edit it. Each
 * item wraps a single Filter, either a regular expression on event names or an attribute path with
 * an optional comparison, and can be rebuilt by createFromCode from the text that Filter.getCode
 * produces. prepareEditor must run first: it scans the node's events, collects their attribute
 * names and builds the shared FilterDlg. The table then gets a FilterEditor from getEditor. On a
 * double click the cell's Filter goes to the dialog, which writes the user's choices straight into
 * that same object and reports the outcome to the table's listeners. Attribute paths are stored
 * with '/', '[' and ']' written as 0x-escapes and are shown with the plain characters.
 */
package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.ToggleBorderLayout;
import com.ralrolin.cecilia.core.swing.table.TableDecoredItem;
import com.ralrolin.cecilia.lib.mbsa.EventReader;
import com.ralrolin.cecilia.lib.mbsa.NodeReader;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/** Element of the list of items to exclude on determining EventReader list of a node */
public class PluginItemFilter implements TableDecoredItem
{
   /** Name of all the filter type that can be used */
   enum FilterType
   {
      /**
       * Each constant carries the resource key of its displayed label. getCode writes the constant
       * name itself into codes, so renaming a constant makes codes written earlier unrecognizable
       * to createFromCode.
       */
      NAME("DLG_NAME"), ATTRIBUTE("DLG_ATTRIBUTE");

      /** Get the code of this object */
     public String getCode()
     {
        // toString is overridden to return the localized label, so the enum's own toString is
        // called to get the constant name, e.g. "ATTRIBUTE", which createFromCode compares
        // against.
        return super.toString();
     }

      // Methods
      //--------------------------------------------------------
     /** Get the readable description of this item */
     public String toString()
     {
        // This label is also the CardLayout key used in FilterDlg and the text the type combo box
        // displays.
        return ResSeqGen.getString(_lblKey);
     }

     /** Constructor
      */
      FilterType(String keyLbl) {
         _lblKey = keyLbl;
      }

      /**
       * Resource key looked up on every toString call.
       */
      String _lblKey;
      //============================================================
   }

   //============================================================
   //============================================================
   /** Data of filter (payload of this column into table) */
   static class Filter
   {
      /** Type of filter */
      FilterType _type;
      /** Pattern name to apply on the event reader names */
      String _patternName;
      /** Expression apply on attribute */
      String _expressionValue;
      
      // Methods
      //------------------------------------------------------------
      /** Type of filter */
      public FilterType getType() { return _type; }

      /** Pattern name to apply on the event reader names */
      public String getPatternName() { return _patternName; }

      /** Expression apply on attribute */
      public String getExpressionValue() { return _expressionValue; }

      /** Copy the content of the given data into this object */
      public void copy(Filter data)
      {
         // Only references are copied; the String fields are immutable, so the two Filter objects
         // can be changed independently afterwards.
         _type = data._type;
         _patternName = data._patternName;
         _expressionValue = data._expressionValue;
      }

      /** Return text to print in the list */
      public String toString()
      {
         StringBuffer sb = new StringBuffer();
         // _type goes through FilterType.toString, so the text starts with the localized label;
         // e.g. an ATTRIBUTE filter on "a0x002fb" with ">=3" prints as that label followed by
         // "[a/b, >=3]".
         sb.append(_type).append("[");
         if (_type == FilterType.ATTRIBUTE)
         {
            // The stored path keeps separators as 0x-escapes; they are turned back into '/', '['
            // and ']' for display only.
            sb.append(convertAttributeFromUnicode(_patternName));
            if (_expressionValue != null)
               sb.append(", ").append(_expressionValue);
         }
         else
            sb.append(_patternName);
         return sb.append("]").toString();
      }

      /** Get the code of this object */
      public String getCode()
      {
        StringBuffer sb = new StringBuffer();
        // This is the format createFromCode reads back: constant name, ';', pattern, and, for an
        // attribute filter with an expression, a second ';' and the expression, e.g.
        // "ATTRIBUTE;a0x002fb;>=3" or "NAME;ev.*".
        sb.append(_type.getCode()).append(";");
        sb.append(_patternName);
        if ((_type == FilterType.ATTRIBUTE) && (_expressionValue != null))
          sb.append(";").append(_expressionValue);
        return sb.toString();
      }

      /** Check for error */
      boolean withError()
      {
         // An attribute filter is in error when its path is blank or its expression is an operator
         // with nothing after it, and its _patternName must not be null. A name filter is in error
         // when its text does not compile as a regular expression.
         switch(_type)
         {
         case ATTRIBUTE:
            if (_patternName.trim().length() == 0) return true;
            //---- Test specific expression value.
            if (_expressionValue != null)
            {
               // Two-character operators are tested before their one-character prefixes (">="
               // before ">", "<=" before "<", "==" before "="), so ">=3" yields the operand "3"
               // rather than "=3". "=" and "#" are accepted as short forms of equality and
               // inequality. Example: "==" alone leaves an empty operand and is an error.
               if (_expressionValue.startsWith(OP_EQ))
                  return (_expressionValue.substring(OP_EQ.length()).trim().length() == 0);
               else if (_expressionValue.startsWith("="))
                  return (_expressionValue.substring(1).trim().length() == 0);
               else if (_expressionValue.startsWith(OP_NEQ))
                  return (_expressionValue.substring(OP_NEQ.length()).trim().length() == 0);
               else if (_expressionValue.startsWith("#"))
                  return (_expressionValue.substring(1).trim().length() == 0);
               else if (_expressionValue.startsWith(OP_GEQ))
                  return (_expressionValue.substring(OP_GEQ.length()).trim().length() == 0);
               else if (_expressionValue.startsWith(OP_GT))
                  return (_expressionValue.substring(OP_GT.length()).trim().length() == 0);
               else if (_expressionValue.startsWith(OP_LEQ))
                  return (_expressionValue.substring(OP_LEQ.length()).trim().length() == 0);
               else if (_expressionValue.startsWith(OP_LT))
                  return (_expressionValue.substring(OP_LT.length()).trim().length() == 0);
            }
            // An attribute filter without an expression, or with one that starts with no known
            // operator, is reported as valid.
            break;
         case NAME:
            try {
               // Compiling is the only check; a null or malformed pattern such as "a(" throws and
               // is reported as an error.
               Pattern.compile(_patternName); // We just test to know if error can occurs.
               return false;
            } catch (Exception exc) {
               return true;
            }
         }
         return false;
      }

      //============================================================
   }

   // Constants for operator.
   //-----------------------------------------------------------
   private static final String OP_EQ = "==";
   /**
    * These strings are the prefixes parsed by withError and DoModal and also the items of the
    * operator combo box, whose selection verifyParameters prepends to the value.
    */
   private static final String OP_NEQ = "!=";
   private static final String OP_GEQ = ">=";
   private static final String OP_GT = ">";
   private static final String OP_LEQ = "<=";
   private static final String OP_LT = "<";

   // Constructor
   //-----------------------------------------------------------
   private PluginItemFilter()
   { }

   /** Factory to create an item from its code */
   public static PluginItemFilter createFromCode(String code)
   {
      // Returns null when the text has no ';' or when its prefix names no FilterType constant; a
      // null code throws.
      int pos = code.indexOf(';');
      if (pos == -1) return null;

      String typeCode = code.substring(0, pos);
      // Everything after the first ';' is the payload, so a name pattern may itself contain ';'.
      code = code.substring(pos+1);

      PluginItemFilter result = null;
      // First we search for type filter to use for this instance.
      for (FilterType type : FilterType.values())
      {
        if (typeCode.equals(type.getCode()))
        {
          // The private constructor leaves every Filter field null until the branches below fill
          // them.
          result = new PluginItemFilter();
          result._data._type = type;
          break;
        }
      }
      if (result == null) return null; // We don't manage this type of code.

      // Data detail are managed here.
      if (result._data._type == FilterType.NAME)
      {
        result._data._patternName = code;
      }
      else
      if (result._data._type == FilterType.ATTRIBUTE)
      {
          // Only the first ';' separates path from expression, e.g. "a0x002fb;>=3" gives path
          // "a0x002fb" and expression ">=3". Without a ';' the expression stays null.
          pos = code.indexOf(';');
          if (pos == -1)
          {
             result._data._patternName = code;
             result._data._expressionValue = null;
          }
          else
          {
             result._data._patternName = code.substring(0, pos);
             result._data._expressionValue = code.substring(pos+1);
          }
      }

      return result;
   }
   // Constructor
   //-----------------------------------------------------------
   public PluginItemFilter(FilterType type, String patternName)
   {
      // Delegates with a null expression, the same state as an attribute filter without a
      // comparison.
      this(type, patternName, null);
   }

   public PluginItemFilter(FilterType type, String patternName, String expression)
   {
      // The values are stored as given; nothing is checked until withError is called.
      _data._type = type;
      _data._patternName = patternName;
      _data._expressionValue = expression;
   }

   // Members
   //-----------------------------------------------------------
   /** Data to manage */
   Filter _data = new Filter();

   // Methods
   //------------------------------------------------------------
   /** Get the semantique data of this filter */
   public Filter getData() { return _data; }
   
   /**
    * @return a copy of this object with its own filter data.
    */
   public Object clone()
   {
     // The copy gets its own Filter instance, so edits the dialog makes on one item do not change
     // the other.
     PluginItemFilter copy = new PluginItemFilter();
     copy._data.copy( _data );
     return copy;
   }

   // Implementation of TableDecoredItem
   //------------------------------------------------------------
   public TableDecoredItem getCopy()
   {
     // Same copy as clone, returned through the table item interface.
     PluginItemFilter copy = new PluginItemFilter();
     copy._data.copy( _data );
     return copy;
   }

   public Class<?> getColumnClass(int c)
   {
      // The single cell holds the Filter object itself rather than a string.
      return Filter.class;
   }

   public int getColumnCount()
   {
      return 1;
   }

   public String getColumnName(int c)
   {
      return ResSeqGen.getString("DLG_EXCLUDES");
   }

   public int getDefaultWidth(int c)
   {
      return 100;
   }

   /**
    * Returns the live Filter, not a copy; the editor changes this same object in place.
    */
   public Object getValueAt(int c) { return _data; } // There is only one column of data.

   public boolean isCellEditable(int c)
   {
      return true;
   }

  public boolean setValueAt(Object item, int c)
  {
    if (item instanceof Filter)
    {
      // The given Filter replaces _data by reference; when the editor hands back the object it
      // received, this is the instance already held.
      _data = (Filter)item;
      return true;
    }
    return false;
  }

  /** Check for error */
  public boolean withError(int column)
  {
     // A missing Filter counts as an error.
     if (_data != null) return _data.withError();
     return true;
  }

  /** Identifier accepted as attribute value in an expression */
  private static final Pattern PATTERN_IDENTIFY = Pattern.compile("[a-zA-Z][a-zA-Z0-9._\\-]*");

  /** Editor in a specific dialog for this object */
  FilterDlg _dlg = null;

  /** Return a table cell editor for this semantic value */
  public TableCellEditor getEditor(int c)
  {
    // A new editor is returned on each call, but all of them share this item's _dlg, so
    // prepareEditor must have been called before editing starts.
    return new FilterEditor();
  }
  

//============================================================
 //============================================================
 class FilterDlg extends JDialogCecilia
 {
   private JComboBox    _ctrlType; // Type of filter
   private JTextArea    _ctrlNamePattern; // Name pattern for filter.
   private JComboBox    _ctrlAttrSelect; // Attribute selection.
   /**
    * When checked, the operator and value controls are enabled and verifyParameters builds an
    * expression.
    */
   private JCheckBox    _ctrlAttrWithExpr;
   private JComboBox    _ctrlAttrOperator; // Attribute operator.
   private JTextField   _ctrlAttrValue;
   private JPanel       _ctrlSwitchPanel; // Switch panel for control of the dialog depending on filter type

   /**
    * Filter being edited. FilterEditor sets it before the dialog opens, and verifyParameters
    * overwrites its fields in place when the input is accepted.
    */
   protected Filter _select;

   Set<String>               _events;
   /**
    * Its keys fill the attribute combo box; with the TreeMap from prepareEditor they appear
    * sorted.
    */
   Map<String, Collection>   _attributes;

   /**
    * All controls are built here, so the attribute list is fixed once the dialog is constructed.
    */
   FilterDlg(Window win, Set<String> evts, Map<String, Collection> attributes)
   {
      // Modal, so the setVisible call in DoModal blocks until the dialog is hidden.
      super(win, true);
      _events = evts;
      _attributes = attributes;
      init();
   }

   protected void init()
   {
      super.init();
      setTitle(ResSeqGen.getString("DLG_CMD_SEQ_FILTER_TITLE"));

      getContentPane().setLayout(new BorderLayout());
      //-------- Type selection.
      JPanel north = new JPanel(new GridBagLayout());
      north.add(new JLabel(ResMsgVoc.getString("VOC_TYPE")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 20), 0, 0));
      _ctrlType = new JComboBox();
      _ctrlType.addItem(FilterType.NAME);
      _ctrlType.addItem(FilterType.ATTRIBUTE);
      _ctrlType.setEditable(false);
      _ctrlType.addItemListener(new ItemListener()
            {
        public void itemStateChanged(ItemEvent e)
        {
           // Each card is registered under FilterType.toString, so the item's label selects the
           // matching card. A change fires the deselect event for the old item before the select
           // event for the new one, so the card left showing is the new type's.
           CardLayout switchLayout = (CardLayout)_ctrlSwitchPanel.getLayout();
           switchLayout.show(_ctrlSwitchPanel, e.getItem().toString());
        }
      }
      );
      north.add(_ctrlType, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      getContentPane().add(north, BorderLayout.NORTH);

      //-------- Switch panel for both kind of filter.
      CardLayout switchLayout = new CardLayout();
      _ctrlSwitchPanel = new JPanel(switchLayout);

      //-------- Name type.
      JPanel panel = new JPanel(new BorderLayout());
      panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createEtchedBorder()));
      JPanel internal = new JPanel(new GridBagLayout());
      internal.add(new JLabel(ResSeqGen.getString("DLG_CMD_SEQ_FILTER_NAME_PATTERN")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      // Filled from _select._patternName in DoModal and read back in verifyParameters.
      _ctrlNamePattern = new JTextArea(1, 16);
      internal.add(new JScrollPane(_ctrlNamePattern), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      internal.add(new JLabel(ResSeqGen.getString("DLG_CMD_SEQ_FILTER_NAME_INFO")), new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      panel.add(internal, BorderLayout.CENTER);
      _ctrlSwitchPanel.add(panel, FilterType.NAME.toString());

      //-------------- Attribute type.
      JPanel panel1 = new JPanel(new BorderLayout());
      panel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createEtchedBorder()));

      _ctrlAttrSelect = new JComboBox();
      // prepareEditor has already turned separators into plain characters in these names;
      // verifyParameters escapes them again before storing.
      for(String attr : _attributes.keySet())
         _ctrlAttrSelect.addItem(attr);
      _ctrlAttrSelect.setEditable(false);

      JPanel select = new JPanel(new GridBagLayout());
      select.add(new JLabel(ResSeqGen.getString("DLG_ATTRIBUTE")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      select.add(_ctrlAttrSelect, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      panel1.add(select, BorderLayout.NORTH);

      _ctrlAttrOperator = new JComboBox();
      _ctrlAttrOperator.addItem(OP_EQ);
      _ctrlAttrOperator.addItem(OP_NEQ);
      _ctrlAttrOperator.addItem(OP_GT);
      _ctrlAttrOperator.addItem(OP_GEQ);
      _ctrlAttrOperator.addItem(OP_LT);      
      _ctrlAttrOperator.addItem(OP_LEQ);      
      _ctrlAttrOperator.setEditable(false);
      _ctrlAttrValue = new JTextField(16);
      _ctrlAttrWithExpr = new JCheckBox(ResSeqGen.getString("DLG_EXPRESSION"));
      _ctrlAttrWithExpr.addChangeListener(new ChangeListener()
            {
        public void stateChanged(ChangeEvent e)
        {
           refreshCtrl();
        }
        });
      JPanel expressionPanel = new JPanel(new ToggleBorderLayout());
      expressionPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      JPanel define = new JPanel(new GridBagLayout());
      define.add(_ctrlAttrOperator, new GridBagConstraints(0, 0, 1, 1, 0.1, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      define.add(_ctrlAttrValue, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
      ToggleBorderLayout.configure(expressionPanel, _ctrlAttrWithExpr, define);
      panel1.add(expressionPanel, BorderLayout.CENTER);

      // With no attributes on the node the attribute card cannot be used, and verifyParameters
      // rejects it because nothing can be selected.
      if (_ctrlAttrSelect.getItemCount() == 0)
      {
         _ctrlAttrSelect.setEnabled(false);
         _ctrlAttrWithExpr.setEnabled(false);
         _ctrlAttrOperator.setEnabled(false);
         _ctrlAttrValue.setEnabled(false);
      }

      _ctrlSwitchPanel.add(panel1, FilterType.ATTRIBUTE.toString());
      getContentPane().add(_ctrlSwitchPanel, BorderLayout.CENTER);
      // Buttons
      getContentPane().add(createButPanel(), BorderLayout.SOUTH);

      // pack computes the minimal size, then 50 pixels are added in each direction.
      pack();
      Dimension size = getSize();
      size.width+=50;
      size.height+=50;
      setSize(size);
   }

   /** Verify the result */
   protected boolean verifyParameters()
   {
      // error starts true, so every path that does not clear it returns false. _select is changed
      // only when the input is accepted.
      boolean error = true;
      FilterType type = (FilterType)_ctrlType.getSelectedItem();
      if (type == FilterType.NAME)
      {
         // Test pattern valide.
         String name = _ctrlNamePattern.getText();
         try {
            // Same compile test as Filter.withError for a name filter, done here so the user sees
            // a message before anything is stored.
            Pattern.compile(name);
         } catch (Exception exc)
         {
            _ctrlNamePattern.requestFocus();
            JOptionPane.showMessageDialog(
                  JOptionCecilia.getTopContainerOf(_ctrlNamePattern),
                  ResSeqGen.getString("DLG_CMD_SEQ_FILTER_NAME_ERROR"),
                  ResSeqGen.getString("DLG_CMD_SEQ_FILTER_TITLE"),
                  JOptionPane.ERROR_MESSAGE
            );
            return !error;
         }

         _select._type = type;
         _select._patternName = name;
         _select._expressionValue = null;
         error = false;
      }
      else
      if (type == FilterType.ATTRIBUTE)
      {
         Object attr = _ctrlAttrSelect.getSelectedItem();
         if (attr == null)
         {
            _ctrlAttrSelect.requestFocus();
            JOptionPane.showMessageDialog(
                  JOptionCecilia.getTopContainerOf(_ctrlAttrSelect),
                  ResSeqGen.getString("DLG_CMD_SEQ_FILTER_ATTR_UNSELECT"),
                  ResSeqGen.getString("DLG_CMD_SEQ_FILTER_TITLE"),
                  JOptionPane.ERROR_MESSAGE
            );
         }
         else
         {
            if (_ctrlAttrWithExpr.isSelected())
            {
               // Test expression value valide.
               String value = _ctrlAttrValue.getText().trim();
               // The operand must be one of three forms: a double-quoted string whose second quote
               // is its last character, an identifier matching PATTERN_IDENTIFY (a letter followed
               // by letters, digits, '.', '_' or '-'), or a number Double.parseDouble accepts. For
               // example "ab" with its quotes passes, while "a"b" fails because its second quote
               // is at index 2, not 4. x.y-1 and -2.5 pass. An empty value and a bare pair of
               // quotes fail.
               boolean bErrValue = true;
               if (value.length() == 0) bErrValue = true; // empty expression is rejected.
               else if ((value.length() > 2) && (value.charAt(0) == '"'))
               {
                  int pos = value.indexOf('"', 1); // search separator.
                  if ((pos != -1) && (pos == value.length()-1))
                     bErrValue = false; // String expression is valid.
               }
               else if (PATTERN_IDENTIFY.matcher(value).matches() == true)
                  bErrValue = false; // This identifier is accepted but value isn't tested.
               else
                  try { Double.parseDouble( value ); bErrValue = false; } // Is a number?
                  catch (NumberFormatException exc) {}
               if (bErrValue)
               {
                  _ctrlAttrValue.requestFocus();
                  JOptionPane.showMessageDialog(
                        JOptionCecilia.getTopContainerOf(_ctrlAttrSelect),
                        ResSeqGen.getString("DLG_CMD_SEQ_FILTER_ATTR_UNVALUED"),
                        ResSeqGen.getString("DLG_CMD_SEQ_FILTER_TITLE"),
                        JOptionPane.ERROR_MESSAGE
                  );
                  return !error;
               }
            }

            _select._type = type;
            // The chosen path is stored with '/', '[' and ']' escaped, e.g. "a/b" becomes
            // "a0x002fb".
            _select._patternName = convertAttributeIntoUnicode(attr.toString());
            // The expression is the operator item followed by the trimmed value, e.g. ">=" and " 3
            // " give ">=3", the form withError and DoModal parse.
            if (_ctrlAttrWithExpr.isSelected())
               _select._expressionValue = _ctrlAttrOperator.getSelectedItem().toString() + _ctrlAttrValue.getText().trim();
            else
               _select._expressionValue = null;
            error = false;
         }
      }
      else
         error = false;

      // A type selection other than NAME or ATTRIBUTE is accepted without touching _select.
      return !error;
   }

   /** Refresh controls */
   private void refreshCtrl()
   {
      // Called when the checkbox changes and at the end of DoModal, so the operator and value
      // fields follow the checkbox state.
      boolean select = _ctrlAttrWithExpr.isSelected();
      _ctrlAttrOperator.setEnabled(select);
      _ctrlAttrValue.setEnabled(select);
   }

   /**
    * Loads _select into the controls, shows the modal dialog and returns the base dialog's result
    * once it closes. With _select null the controls keep whatever they held before.
    */
   boolean DoModal()
   {
      if (_select != null)
      {
         // Selecting the type also switches the card through the item listener.
         _ctrlType.setSelectedItem(_select._type);
         switch(_select._type)
         {
         case NAME:
            _ctrlNamePattern.setText(_select._patternName);
            break;
         case ATTRIBUTE:
            // The stored escaped path is unescaped to match the plain names in the combo box. A
            // path not in the list leaves the non-editable combo box's selection unchanged.
            _ctrlAttrSelect.setSelectedItem(convertAttributeFromUnicode(_select._patternName));
            if (_select._expressionValue != null)
            {
               _ctrlAttrWithExpr.setSelected(true);
               // Prefixes are tested in the same order as in withError, and the short forms "="
               // and "#" are shown as "==" and "!=", e.g. "#5" selects "!=" with the value "5".
               // The value text is not trimmed.
               if (_select._expressionValue.startsWith(OP_EQ))
               {
                  _ctrlAttrOperator.setSelectedItem(OP_EQ);
                  _ctrlAttrValue.setText(_select._expressionValue.substring(OP_EQ.length()));
               }
               else if (_select._expressionValue.startsWith("="))
               {
                  _ctrlAttrOperator.setSelectedItem(OP_EQ);
                  _ctrlAttrValue.setText(_select._expressionValue.substring(1));
               }
               else if (_select._expressionValue.startsWith(OP_NEQ))
               {
                  _ctrlAttrOperator.setSelectedItem(OP_NEQ);
                  _ctrlAttrValue.setText(_select._expressionValue.substring(OP_NEQ.length()));
               }
               else if (_select._expressionValue.startsWith("#"))
               {
                  _ctrlAttrOperator.setSelectedItem(OP_NEQ);
                  _ctrlAttrValue.setText(_select._expressionValue.substring(1));
               }
               else if (_select._expressionValue.startsWith(OP_GEQ))
               {
                  _ctrlAttrOperator.setSelectedItem(OP_GEQ);
                  _ctrlAttrValue.setText(_select._expressionValue.substring(OP_GEQ.length()));
               }
               else if (_select._expressionValue.startsWith(OP_GT))
               {
                  _ctrlAttrOperator.setSelectedItem(OP_GT);
                  _ctrlAttrValue.setText(_select._expressionValue.substring(OP_GT.length()));
               }
               else if (_select._expressionValue.startsWith(OP_LEQ))
               {
                  _ctrlAttrOperator.setSelectedItem(OP_LEQ);
                  _ctrlAttrValue.setText(_select._expressionValue.substring(OP_LEQ.length()));
               }
               else if (_select._expressionValue.startsWith(OP_LT))
               {
                  _ctrlAttrOperator.setSelectedItem(OP_LT);
                  _ctrlAttrValue.setText(_select._expressionValue.substring(OP_LT.length()));
               }
            }
            else
            {
               // Without an expression the checkbox is cleared and the value emptied; the operator
               // keeps its last selection.
               _ctrlAttrWithExpr.setSelected(false);
               _ctrlAttrValue.setText("");
            }
            break;
         }
         refreshCtrl();
      }

      // Blocks here until the modal dialog is hidden, either by its own buttons or by the editor's
      // stop or cancel.
      setVisible(true);
      return getResult();
   }

//============================================================
}

 /** Prepare editor */
 void prepareEditor(Window owner, NodeReader flatNode)
 {
   // Scans every event of the node. Names go into a sorted set, and each attribute name, with
   // separators unescaped, maps to the set of its non-null values across events. An attribute seen
   // only without a value therefore still appears, with an empty set. Each call replaces _dlg with
   // a new dialog built from these collections.
   TreeSet<String> events = new TreeSet<String>();
   Map<String, Collection> attributesMap = new TreeMap<String, Collection>();
   Set<String> attributes;
   for(int i=0;i<flatNode.getEventCount();i++)
   {
      EventReader evtR = flatNode.getEvent(i);
      events.add(evtR.getName());
      attributes = evtR.getNamedAttributes();
      if (attributes != null)
      {
         Collection<Object> values;
         for(String attrName : attributes)
         {
            // Names are compared after unescaping, so the same attribute found on several events
            // collapses into one key.
            attrName = convertAttributeFromUnicode(attrName);
            values = attributesMap.get(attrName);
            if (values == null)
            {
               values = new HashSet<Object>();
               attributesMap.put(attrName, values);
            }
            Object value = evtR.getValueOfAttribute(attrName);
            if (value != null)
               values.add( value );
         }
      }
   }
   
   _dlg = new FilterDlg(owner, events, attributesMap);
 }

 /**
  * Matches an escape such as "0x002f": the prefix 0x followed by exactly four hex digits.
  */
 private final static Pattern PATTERN_UNICODE = Pattern.compile("0x[0-9a-fA-F]{4}");

 /** Convert the unicode expression into classical character and escape for the 
  * separators.
  */
 private static String convertAttributeFromUnicode(String path)
 {
    // Walks the matches left to right, copying the text between them unchanged and putting '/',
    // '[' or ']' in place of their escapes; the tail after the last match is appended at the end.
    // Example: "a0x002fb0x005b10x005d" becomes "a/b[1]".
    Matcher match = PATTERN_UNICODE.matcher(path);
    StringBuffer sb = new StringBuffer();
    int pos, sep;
    for(pos=0; match.find(pos); pos=match.end())
    {
       if (pos < match.start())
          sb.append(path.substring(pos, match.start()));
       // Skips the 0x prefix and parses the four digits as hexadecimal, e.g. "002f" gives 47, the
       // code of '/'.
       String code = path.substring(match.start()+2, match.end());
       sep = Integer.parseInt(code, 16);
       if (( sep == __attribute_sep1 )
            || ( sep == __attribute_sep2 )
            || ( sep == __attribute_sep3 ))
          sb.append((char)sep);
    }
    sb.append(path.substring(pos));
    return sb.toString();
 }

 /** Convert the separator characters of the attribute path into their
  * unicode expression.
  */
 private static String convertAttributeIntoUnicode(String path)
 {
    // Reverses the separator replacement of convertAttributeFromUnicode: each separator becomes
    // "0x00" plus its two-digit hex code, so '/' gives "0x002f", '[' gives "0x005b" and ']' gives
    // "0x005d". Every other character is copied as is.
    StringBuffer buf = new StringBuffer();
    char[] chars = path.toCharArray();

    for( int i = 0; i < chars.length; i++ )
    {
       char c = chars[i];

       if(( c == __attribute_sep1 )
             || ( c == __attribute_sep2 )
             || ( c == __attribute_sep3 ))
          buf.append("0x00").append(Integer.toHexString(c));
       else
          buf.append(Character.toString(c));
    }

    return buf.toString();
 }

 /**
  * These are the characters of an attribute path that are stored escaped. The "0x00" prefix in
  * convertAttributeIntoUnicode yields four hex digits only because each code has two hex digits.
  */
 private static final int __attribute_sep1 = '/';
 private static final int __attribute_sep2 = '[';
 private static final int __attribute_sep3 = ']';
 
 /**
  * overload default table cell editor, it manages :
  * - a dialog to edit the data value.
  */
 class FilterEditor extends DefaultTableCellRenderer implements TableCellEditor {

   /**
    * constructor
    */
   public FilterEditor() {
     super();
   }

   /**
    * Gives the edited value to the dialog and places the dialog near the table.
    * 
    * @param table
    * @param value
    * @param isSelected
    * @param row
    * @param column
    * @return the component rendering this cell.
    */
   public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column) {
      // The dialog receives the table's own Filter object and edits it in place, so
      // getCellEditorValue later returns that same instance. _dlg must already exist, so
      // prepareEditor must have been called.
      _dlg._select = (Filter)value;
      _dlg.setLocationRelativeTo( JOptionCecilia.getTopContainerOf(table));
      // The location chosen relative to the table's top-level container is read back and moved 100
      // pixels to the right.
      Point pt = _dlg.getLocation();
      pt.x += 100;
      JOptionCecilia.ensureDialogIsIntoScreen(_dlg);
      _dlg.setLocation(pt);
      // No inline editor is shown: the cell keeps its rendered look, drawn with focus, while the
      // dialog does the editing.
      return getTableCellRendererComponent(table,value,isSelected,true,row,column);
   }

   /**
    * Hides the edition dialog.
    */
   public void cancelCellEditing() {
      // Hiding the dialog ends the blocking setVisible call in DoModal.
      if (_dlg != null)
         _dlg.setVisible( false );
   }

   /**
    * Hides the edition dialog.
    * Returns false if there is no dialog.
    */
   public boolean stopCellEditing()
   {
      // Returns false only when prepareEditor has never created a dialog.
      if (_dlg != null)
      {
         _dlg.setVisible( false );
         return true;
      }
      return false;
   }

   /**
    * Returns the value of this cell.
    */
   public Object getCellEditorValue()
   {
      // Returns the Filter handed in by getTableCellEditorComponent, already updated in place if
      // the dialog accepted the input.
      if (_dlg != null)
         return _dlg._select;
      return null;
   }

   /**
    * The cell is editable on a double click.
    */
   public boolean isCellEditable(EventObject anEvent)
   {
      // Only a double click starts editing; keyboard events and single clicks return false.
      if (anEvent instanceof MouseEvent)
      {
         if (((MouseEvent)anEvent).getClickCount() >= 2 /*click count*/)
            return true;
      }
      return false;
   }

   /**
    * Opens the edition dialog later and notifies the listeners of its result.
    */
   public boolean shouldSelectCell(EventObject anEvent)
   {
     // The dialog opens after the current event has been processed, so the table finishes starting
     // the edit before the modal loop begins. The dialog's result decides which notification the
     // listeners receive.
     EventQueue.invokeLater(new Runnable()
     {
        public void run()
        {
          if (_dlg.DoModal())
          {
             fireEditionStopped();
          }
          else
          {
             fireEditionCanceled();
          }
        }
     }
     );
     return true;
   }

   //       
   // Implementing the CellEditor Interface
   //
   /** Adds a <code>CellEditorListener</code> to the listener list.
    * @param l  the new listener to be added
    */
   public void addCellEditorListener(CellEditorListener l) {
      _listeners.add(CellEditorListener.class, l);
   }

   /** Removes a <code>CellEditorListener</code> from the listener list.
    * @param l  the listener to be removed
    */
   public void removeCellEditorListener(CellEditorListener l) {
      _listeners.remove(CellEditorListener.class, l);
   }


   /**
    * Holds pairs of listener class and listener, the layout the fire methods walk in steps of two.
    */
   private EventListenerList _listeners = new EventListenerList();
   /**
    * One event instance, with this editor as its source, is reused for every notification.
    */
   private ChangeEvent       _evt = new ChangeEvent(this);

   protected void fireEditionStopped()
   {
      // Guaranteed to return a non-null array
      Object[] lists = _listeners.getListenerList();
      // Process the listeners last to first, notifying
      // those that are interested in this event
      for (int i = lists.length-2; i>=0; i-=2) {
         // Index i holds the class and i+1 the listener; walking from the end notifies the most
         // recently added listener first.
         CellEditorListener l = (CellEditorListener)lists[i+1];
         l.editingStopped(_evt);
      }
   }

   protected void fireEditionCanceled()
   {
      // Guaranteed to return a non-null array
      Object[] lists = _listeners.getListenerList();
      // Process the listeners last to first, notifying
      // those that are interested in this event
      for (int i = lists.length-2; i>=0; i-=2) {
         // Same walk as fireEditionStopped, calling editingCanceled instead.
         CellEditorListener l = (CellEditorListener)lists[i+1];
         l.editingCanceled(_evt);
      }
   }
 }
// ============================================================
}
