/*
 * Provides a preferences page for content display: a link display mode combo box, an automatic
 * numbering separator text field, and a single boolean "displayPorts" field. The link mode is
 * stored as an int 0, 1 or 2, converted to and from LinkDisplay by getLinkDisplayFromType and
 * getTypeFromLinkDisplay. The separator is stored as a string checked against a pattern of at most
 * three letters or underscores. load fills _valueLinkToDisplay and _separatorValue and updates the
 * controls if they are built, and makeContent caches the panel. save and getLinkDisplayOptions
 * read the combo box directly, so makeContent must have run before either is called.
 */
package com.ralrolin.cecilia.dbobj.mbsa.component.pref;

import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.mbsa.ResIcoOcas;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

/**
 * Preferences page for "Content" links/ports display options
 *
 */
public class AltaContentDisplayPreferencies extends PrefFieldsCategory {

    public static String PREF_KEY=AltaContentDisplayPreferencies.class.getName();
    /**
     * The option key is this class name followed by "#AutomaticRenumerotationSeparator".
     */
    public static final String PREF_AUTOMATIC_NUMEROTATION_SEPARATOR=PREF_KEY+"#AutomaticRenumerotationSeparator";

    /**
     * This limit sets the text field's column width, the typing limit in keyTyped and the upper
     * bound in the regular expression.
     */
    public static final int SEPARATOR_MAX_SIZE=3;
    /**
     * The pattern allows only ASCII letters and underscore, from 0 to 3 characters, so the empty
     * string matches. For example, "a_B" passes while "ab1" and "abcd" fail.
     */
    private static final String PATTERN_SEPARATOR_FORMAT="^[A-Za-z_]{0,"+SEPARATOR_MAX_SIZE+"}$";

    private static final Pattern PATTERN_SEPARATOR=Pattern.compile(PATTERN_SEPARATOR_FORMAT);

    private JComboBox<LinkDisplay> _displayLinkCB;

    /**
     * The link mode is null until load runs, so a panel built before load starts with no
     * selection.
     */
    private LinkDisplay _valueLinkToDisplay;

    private JTextField _ctrlSeparator;
    /**
     * Last accepted separator; only load and a focus loss with valid or empty text change it.
     */
    private String _separatorValue;

    // Preference option with valid values 0, 1, 2 for the 3 link display modes
    private static final String PREF_DISPLAY_LINK=PREF_KEY+"#DisplayLinks";
    /**
     * The default 0 maps to LinkDisplay.BG through getLinkDisplayFromType.
     */
    private static final int PREF_DISPLAY_LINK_DEFAULT=0;

    private JPanel _prefsPanel;

    public String getInfo(String key) {
        if ("plugin.key".equals(key))
            return PREF_KEY;
        if ("plugin.key.path".equals(key))
            return "MBSA/DISPLAY";
        else if ("plugin.name".equals(key))
            return ResMsgOcas.getString("PREF_MBSA_TAB_CONTENT");
        else if ("plugin.title".equals(key))
            return ResMsgOcas.getString("PREF_MBSA_TAB_CONTENT");
        else if ("plugin.description".equals(key))
            return ResMsgOcas.getString("PREF_MBSA_TAB_CONTENT_DESCR");
        return null;
    }

    public Icon getIcon(String key) {
        return ResIcoOcas.getImageIcon("CMD_LINK_2POINT_V");
    }

    protected JPanel makeContent() {
        if (null == _prefsPanel) {
            _prefsPanel = new JPanel(new GridBagLayout());

            JPanel linkPanel = new JPanel(new GridBagLayout());
            linkPanel.setBorder(BorderFactory.createTitledBorder(ResMsgOcas.getString("PREF_MBSA_TAB_CONTENT_LINKS")));

            final JLabel linkLbl = new JLabel(ResMsgOcas.getString("PREF_MBSA_TAB_CONTENT_LINKS_TXT"));
            // The items are the enum constants in declaration order: BG, FG, RELATIVE.
            _displayLinkCB = new JComboBox<LinkDisplay>(LinkDisplay.values());
            _displayLinkCB.setSelectedItem(_valueLinkToDisplay);

            // We decorate the original Link display selector with an intermediate layer in order to use an appropriate ressource in UI
            final ListCellRenderer originalRenderer = _displayLinkCB.getRenderer();
            _displayLinkCB.setRenderer(new ListCellRenderer<LinkDisplay>() {
                public Component getListCellRendererComponent(JList<? extends LinkDisplay> list, LinkDisplay value, int index, boolean isSelected, boolean cellHasFocus) {
                    JLabel originalLabel = (JLabel)originalRenderer.getListCellRendererComponent(list, value, index,isSelected, cellHasFocus);
                    originalLabel.setText(value.getRessource());
                    return originalLabel;
                }

            });

            linkPanel.add(linkLbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
            linkPanel.add(_displayLinkCB, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
            // An empty filler panel with weight 100 absorbs the extra width, keeping the label and
            // combo box at the left.
            linkPanel.add(new JPanel(), new GridBagConstraints(2, 0, 1, 1, 100.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,new Insets(0, 5, 5, 5), 0, 0));

            _prefsPanel.add(linkPanel, new GridBagConstraints(0, 0, 1, 1, 100.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
            _prefsPanel.add(createSeparatorPanel(), new GridBagConstraints(0, 1, 1, 1, 100.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
            // The superclass content goes in row 2, below the links block and the separator block.
            _prefsPanel.add(super.makeContent(), new GridBagConstraints(0, 2, 1, 1, 100.0, 100.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        }
        return _prefsPanel;
    }

    private Component createSeparatorPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        // The field is sized to SEPARATOR_MAX_SIZE columns.
        _ctrlSeparator=new JTextField(SEPARATOR_MAX_SIZE);
        _ctrlSeparator.setToolTipText(ResMsgOcas.getString("PREF_SEPARATOR_FORMAT_TOOLTIP"));
        _ctrlSeparator.setText(_separatorValue==null?"":_separatorValue);
        _ctrlSeparator.addKeyListener(new KeyAdapter(){
            // Space characters are dropped. Once the field holds 3 characters, a typed key is
            // dropped unless some text is selected, in which case the key replaces the selection.
            public void keyTyped(KeyEvent e) {
                if (Character.isSpaceChar(e.getKeyChar())) {
                    e.consume();
                }
                if (_ctrlSeparator.getText().length()>=SEPARATOR_MAX_SIZE) {
                    String selectedText=_ctrlSeparator.getSelectedText();
                    if (selectedText==null || selectedText.length()==0) {
                        e.consume();
                    }
                }
            }
            // After each key release the border turns red if the current text fails the pattern,
            // for example "a1", and returns to normal once it matches again.
            public void keyReleased(KeyEvent e) {
                validateSeparatorTextField(_ctrlSeparator.getText());
            }
        });
        _ctrlSeparator.addFocusListener(new FocusAdapter(){
            public void focusLost(FocusEvent e) {
                String separatorText=_ctrlSeparator.getText();
                // An empty field is stored as the empty separator without any message.
                if (separatorText==null || separatorText.equals("")) {
//                  Nothing to control in this case
                    _separatorValue="";
                    return;
                } else if (!PATTERN_SEPARATOR.matcher(separatorText).matches()) {
//                    Restaure previous valid value + Invalid data message + Set focus on to the component
                    _ctrlSeparator.setText(_separatorValue);
                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlSeparator), ResMsgOcas.msgFormat("PREF_ERROR_MESS_SEPARATOR_FORMAT", separatorText));
                    validateSeparatorTextField(_ctrlSeparator.getText());
                    _ctrlSeparator.requestFocus();
                } else {
//                  valid data
                    _separatorValue=separatorText;
                }

            }
        });
        panel.add(new JLabel(ResMsgOcas.getString("PREF_SEPARATOR_LABEL")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(_ctrlSeparator, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        panel.setBorder(BorderFactory.createTitledBorder(ResMsgOcas.getString("PREF_SEPARATOR_TITLE_BORDER")));
        panel.add(new JPanel(), new GridBagConstraints(2, 0, 1, 1, 100.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,new Insets(0, 5, 5, 5), 0, 0));
        return panel;
    }

    /**
     * Holds the field's original border so it can be restored after an invalid entry.
     */
    Border _ctrlSeparatorBorder=null;

    /**
     * The original border is captured the first time the text is invalid. If no border was saved,
     * the field was never marked red, so there is nothing to restore.
     */
    private void validateSeparatorTextField(String stringToValidate) {
        if (!PATTERN_SEPARATOR.matcher(stringToValidate).matches()) {
            if (_ctrlSeparatorBorder==null) {
                _ctrlSeparatorBorder=_ctrlSeparator.getBorder();
            }
            _ctrlSeparator.setBorder(BorderFactory.createLineBorder(Color.red));
        } else if (_ctrlSeparatorBorder != null) {
            _ctrlSeparator.setBorder(_ctrlSeparatorBorder);
        }
    }

    public Component getPanel() {
        return makeContent();
    }

    /**
     * Code of the single boolean field, the ports display option.
     */
    public static final String DISPLAY_PORTS_CODE="displayPorts";

    protected List<PrefFieldBoolean> createFields() {
        List<PrefFieldBoolean> listPrefs= new ArrayList<PrefFieldBoolean>();
        PrefFieldBoolean fieldBoolean = new PrefFieldBoolean(ResMsgOcas.getString("PREF_MBSA_TAB_CONTENT_PORTS_TXT"),DISPLAY_PORTS_CODE);
        listPrefs.add(fieldBoolean);
        return listPrefs;
    }

    protected String getKey() {
        return PREF_KEY;
    }

    /**
     * Load preference values from preference store
     */
    protected void load(Plugable launcher) {
        super.load(launcher);
        // A negative value becomes the default. A value above 2 reaches the default branch of
        // getLinkDisplayFromType, which returns null.
        int typeLinkDisplay = PlugableUtility.getIntOpt(launcher,PREF_DISPLAY_LINK, PREF_DISPLAY_LINK_DEFAULT);

        if (typeLinkDisplay < 0) {
            typeLinkDisplay = PREF_DISPLAY_LINK_DEFAULT;
        }
        _valueLinkToDisplay = getLinkDisplayFromType(typeLinkDisplay);

        if (_displayLinkCB != null) {
            _displayLinkCB.setSelectedItem(_valueLinkToDisplay);
        }
        // The separator defaults to the empty string when the option is absent.
        _separatorValue = PlugableUtility.getStrOpt(launcher, PREF_AUTOMATIC_NUMEROTATION_SEPARATOR, "");
        if (_ctrlSeparator!=null) {
            _ctrlSeparator.setText(_separatorValue);
        }
    }

    /**
     * save preference store from preference values
     */
    protected void save(Plugable launcher) {
        // Saves the last accepted separator rather than the raw field text. The link mode comes
        // from the current combo box selection, converted to 0, 1 or 2.
        launcher.setOption(PREF_AUTOMATIC_NUMEROTATION_SEPARATOR, _separatorValue);
        LinkDisplay selectedDisplay = (LinkDisplay)_displayLinkCB.getSelectedItem();
        launcher.setOption(PREF_DISPLAY_LINK, String.valueOf(selectedDisplay.getTypeFromLinkDisplay()));
        super.save(launcher);
    }

    // LinkDisplay options show links :
    // - using background color
    // - using foreground color
    // - using sheet coordinates
    
    public enum LinkDisplay {
    	/**
    	 * Stored values come from the explicit mappings rather than from declaration order, so
    	 * reordering these constants leaves saved options unchanged.
    	 */
    	BG ("PREF_MBSA_TAB_CONTENT_LINKS_BG"),
        FG("PREF_MBSA_TAB_CONTENT_LINKS_FG"),
        RELATIVE("PREF_MBSA_TAB_CONTENT_LINKS_SHEET");

        private final String _ress;
        LinkDisplay(String ress) {
            _ress=ress;
        }

        private final String getRessource() {
            // Looks up the localized label; the combo box renderer uses it.
            return ResMsgOcas.getString(_ress);
        }

        /**
         * Inverse of getLinkDisplayFromType; any constant other than BG or FG yields
         * RELATIVE_TYPE.
         */
        public final int getTypeFromLinkDisplay() {
        	/* Reverse construction for preference options saved */
            if (this == LinkDisplay.BG) { 
                return BG_TYPE;
            } else if (this == LinkDisplay.FG) {
                return FG_TYPE;
            } else {
                return RELATIVE_TYPE;
            }
        }
    }

    public final LinkDisplay getLinkDisplayOptions() {
        // Reads the live selection, which may differ from _valueLinkToDisplay if the user changed
        // it without saving.
        return (LinkDisplay)_displayLinkCB.getSelectedItem();
    }

    // Link display type values stored in preferences
    public static final int BG_TYPE=0;
    public static final int FG_TYPE=1;
    public static final int RELATIVE_TYPE=2;

    /**
     * For example, 1 gives FG, while 5 gives null and trips the assertion when assertions are
     * enabled.
     */
    public final static LinkDisplay getLinkDisplayFromType(int type) {
        switch (type) {
        case BG_TYPE:
            return LinkDisplay.BG;
        case FG_TYPE:
            return LinkDisplay.FG;
        case RELATIVE_TYPE:
            return LinkDisplay.RELATIVE;
        default:
            assert (false);
            return null;
        }
    }

    public final String getSeparator() {
        // Null until load runs or the field loses focus with valid or empty text.
        return _separatorValue;
    }
}
