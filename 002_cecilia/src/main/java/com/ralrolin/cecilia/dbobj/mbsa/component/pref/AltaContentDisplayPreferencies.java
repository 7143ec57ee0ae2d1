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
 * Category for Content settings.
 */
public class AltaContentDisplayPreferencies extends PrefFieldsCategory
{

	/** The key of this plugin */
	public static String PREF_KEY = AltaContentDisplayPreferencies.class.getName();

	/** The automatic numeration separators */
	public static final String PREF_AUTOMATIC_NUMEROTATION_SEPARATOR = PREF_KEY + "#AutomaticRenumerotationSeparator";

	/** The maximum size of the separator */
	public static final int SEPARATOR_MAX_SIZE = 3;

	/** Pattern validation for separator */
	private static final String PATTERN_SEPARATOR_FORMAT = "^[A-Za-z_]{0," + SEPARATOR_MAX_SIZE + "}$";
	/**
	 * This allows zero to SEPARATOR_MAX_SIZE ASCII letters or underscores. With a size of 3, "ab_"
	 * matches, while "a-b" and "abcd" do not. The empty string also matches.
	 */
	private static final Pattern PATTERN_SEPARATOR = Pattern.compile(PATTERN_SEPARATOR_FORMAT);

	/** Combo box to display the link between component shapes */
	private JComboBox<LinkDisplay> _displayLinkCB;
	/** The value of link between component shapes */
	private LinkDisplay _valueLinkToDisplay;

	/** Control to edit the number separator */
	private JTextField _ctrlSeparator;
	/** The value of number separator */
	private String _separatorValue;

	/**
	 * Translate the display of the links between the shapes of components <br >
	 * 0 => Same background color of the shape<br >
	 * 1 => Same foreground color of the shape<br >
	 * 2 => Relative to the shaped flow sheet
	 */
	private static final String PREF_DISPLAY_LINK = PREF_KEY + "#DisplayLinks";
	/**
	 * Default value.
	 */
	private static final int PREF_DISPLAY_LINK_DEFAULT = 0;

	/** The global panel */
	private JPanel _prefsPanel;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getInfo(String key)
	{
		if ("plugin.key".equals(key))
			return PREF_KEY;
		if ("plugin.key.path".equals(key))
			return "MBSA/DISPLAY";
		if ("plugin.name".equals(key))
			return ResMsgOcas.getString("PREF_MBSA_TAB_CONTENT");
		if ("plugin.title".equals(key))
			return ResMsgOcas.getString("PREF_MBSA_TAB_CONTENT");
		if ("plugin.description".equals(key))
			return ResMsgOcas.getString("PREF_MBSA_TAB_CONTENT_DESCR");

		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Icon getIcon(String key)
	{
		return ResIcoOcas.getImageIcon("CMD_LINK_2POINT_V");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected JPanel makeContent()
	{
		// The panel is built once and then reused, so the widgets keep their state across repeated
		// getPanel calls.
		if (_prefsPanel == null)
		{
			_prefsPanel = new JPanel(new GridBagLayout());
			// Link panel
			JPanel linkPanel = new JPanel(new GridBagLayout());
			linkPanel.setBorder(BorderFactory.createTitledBorder(ResMsgOcas.getString("PREF_MBSA_TAB_CONTENT_LINKS")));

			JLabel linkLbl = new JLabel(ResMsgOcas.getString("PREF_MBSA_TAB_CONTENT_LINKS_TXT"));
			this._displayLinkCB = new JComboBox<LinkDisplay>(LinkDisplay.values());
			// The selection is seeded from the value cached by load. This relies on load having
			// set it before the panel is first built.
			this._displayLinkCB.setSelectedItem(this._valueLinkToDisplay);

			// Translation
			final ListCellRenderer originalRenderer = this._displayLinkCB.getRenderer();
			this._displayLinkCB.setRenderer(new ListCellRenderer<LinkDisplay>()
			{
				@Override
				public Component getListCellRendererComponent(JList< ? extends LinkDisplay> list, LinkDisplay value,
						int index, boolean isSelected, boolean cellHasFocus)
				{
					// The default renderer is reused so that selection colours and focus painting
					// are kept. Only the text is swapped for the localized label.
					JLabel originalLabel = (JLabel) originalRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					originalLabel.setText(value.getRessource());
					return originalLabel;
				}
			});

			linkPanel.add(linkLbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
					0, 5, 5, 5), 0, 0));
			linkPanel.add(this._displayLinkCB, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
			// This empty panel takes all spare width, which keeps the label and combo box packed
			// to the left. The same filler is used in the separator panel.
			linkPanel.add(new JPanel(), new GridBagConstraints(2, 0, 1, 1, 100.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					new Insets(0, 5, 5, 5), 0, 0));

			this._prefsPanel.add(linkPanel, new GridBagConstraints(0, 0, 1, 1, 100.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 0, 5), 0, 0));
			// Automatic numeration input
			this._prefsPanel.add(createSeparatorPanel(), new GridBagConstraints(0, 1, 1, 1, 100.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

			// The inherited boolean fields go in the last row, and it is given all the extra
			// vertical weight.
			this._prefsPanel.add(super.makeContent(), new GridBagConstraints(0, 2, 1, 1, 100.0, 100.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}
		return this._prefsPanel;
	}

	/**
	 * Creates the separator panel
	 * 
	 * @return The panel to define the number separator for components.
	 */
	private Component createSeparatorPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());

		// The column count only sizes the field to about SEPARATOR_MAX_SIZE characters. The actual
		// length limit is enforced by the key listener.
		this._ctrlSeparator = new JTextField(SEPARATOR_MAX_SIZE);
		this._ctrlSeparator.setToolTipText(ResMsgOcas.getString("PREF_SEPARATOR_FORMAT_TOOLTIP"));
		this._ctrlSeparator.setText((this._separatorValue == null) ? "" : this._separatorValue);
		// Limit the number of character the specified size
		this._ctrlSeparator.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyTyped(KeyEvent e)
			{
				// Space characters are dropped so that they never reach the field.
				if (Character.isSpaceChar(e.getKeyChar()))
					e.consume();

				// Once the field holds SEPARATOR_MAX_SIZE characters, a typed key is accepted only
				// when it replaces a selection. Pasting text is not blocked here, which is why the
				// focus check below still validates the length.
				if (AltaContentDisplayPreferencies.this._ctrlSeparator.getText().length() >= AltaContentDisplayPreferencies.SEPARATOR_MAX_SIZE)
				{
					String txt = AltaContentDisplayPreferencies.this._ctrlSeparator.getSelectedText();
					if (txt == null || txt.length() == 0)
						e.consume();
				}
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
				// This runs after every key release so the red border follows the current text. It
				// marks the field only and does not change the stored value.
				validateSeparatorTextField(AltaContentDisplayPreferencies.this._ctrlSeparator.getText());
			}
		});
		// Test the validity of the separator string
		this._ctrlSeparator.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				String separatorText = AltaContentDisplayPreferencies.this._ctrlSeparator.getText();
				if (separatorText != null)
				{
					// Clearing the field is always accepted and stores an empty separator.
					if (separatorText.length() == 0)
						AltaContentDisplayPreferencies.this._separatorValue = "";
					else if (PATTERN_SEPARATOR.matcher(separatorText).matches())
						AltaContentDisplayPreferencies.this._separatorValue = separatorText;
					else
					{
						// Invalid text is reverted to the last accepted value before the dialog
						// opens. The border is then recomputed for the restored text, and focus is
						// sent back to the field.
						AltaContentDisplayPreferencies.this._ctrlSeparator.setText(AltaContentDisplayPreferencies.this._separatorValue); // return to the previous value
						JOptionPane.showMessageDialog(
								JOptionCecilia.getTopContainerOf(AltaContentDisplayPreferencies.this._ctrlSeparator),
								ResMsgOcas.msgFormat("PREF_ERROR_MESS_SEPARATOR_FORMAT", separatorText));
						validateSeparatorTextField(AltaContentDisplayPreferencies.this._ctrlSeparator.getText());
						AltaContentDisplayPreferencies.this._ctrlSeparator.requestFocus();
					}
				}
			}
		});
		panel.add(new JLabel(ResMsgOcas.getString("PREF_SEPARATOR_LABEL")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		panel.add(this._ctrlSeparator, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
				0, 5, 5, 5), 0, 0));

		panel.setBorder(BorderFactory.createTitledBorder(ResMsgOcas.getString("PREF_SEPARATOR_TITLE_BORDER")));
		panel.add(new JPanel(), new GridBagConstraints(2, 0, 1, 1, 100.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(
				0, 5, 5, 5), 0, 0));

		return panel;
	}


	/**
	 * This holds the text field's border from before any red marking. It stays null until the
	 * first invalid input.
	 */
	Border _ctrlSeparatorBorder = null;

	/**
	 * Check the conformity of the separator. applies a red border to the text field if not valid and standard border if correct.
	 * 
	 * @param stringToValidate
	 *            The separator string
	 */
	private void validateSeparatorTextField(String stringToValidate)
	{
		if (!PATTERN_SEPARATOR.matcher(stringToValidate).matches())
		{

			// The field's original border is captured only the first time the text is invalid, so
			// the red border is never saved as the "normal" one. Until that capture happens, valid
			// text leaves the border as it is.
			if (this._ctrlSeparatorBorder == null)
			{
				this._ctrlSeparatorBorder = this._ctrlSeparator.getBorder();
			}
			this._ctrlSeparator.setBorder(BorderFactory.createLineBorder(Color.red));
		}
		else if (this._ctrlSeparatorBorder != null)
			this._ctrlSeparator.setBorder(this._ctrlSeparatorBorder);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Component getPanel()
	{
		return makeContent();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected List<PrefFieldBoolean> createFields()
	{
		List<PrefFieldBoolean> listPrefs = new ArrayList<PrefFieldBoolean>();
		PrefFieldBoolean fieldBoolean;
		fieldBoolean = new PrefFieldBoolean(ResMsgOcas.getString("PREF_MBSA_TAB_CONTENT_PORTS_TXT"), DISPLAY_PORTS_CODE);
		listPrefs.add(fieldBoolean);
		return listPrefs;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getKey()
	{
		return PREF_KEY;
	}

	/** Option to show/hide ports of components */
	public static final String DISPLAY_PORTS_CODE = "displayPorts";
	/** For drawing node in shape background color */
	public static final int BG_TYPE = 0;
	/** For drawing node in shape foreground color */
	public static final int FG_TYPE = 1;
	/** For drawing node relative to shape */
	public static final int RELATIVE_TYPE = 2;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void load(Plugable launcher)
	{
		// The superclass is loaded first, then the two settings this class owns. save runs in the
		// reverse order.
		super.load(launcher);

		int typeLinkDisplay = PlugableUtility.getIntOpt(launcher, PREF_DISPLAY_LINK, PREF_DISPLAY_LINK_DEFAULT);
		// Negative stored values fall back to the default (0, BG). Values above 2 are not clamped
		// here, so the lookup below returns null for them.
		if (typeLinkDisplay < 0)
			typeLinkDisplay = PREF_DISPLAY_LINK_DEFAULT;
		this._valueLinkToDisplay = getLinkDisplayFromType(typeLinkDisplay);
		// The combo box exists only after makeContent has run, so a load made before the panel is
		// built only updates the cached field, and makeContent reads that field later.
		if (this._displayLinkCB != null)
			this._displayLinkCB.setSelectedItem(this._valueLinkToDisplay);

		this._separatorValue = PlugableUtility.getStrOpt(launcher, PREF_AUTOMATIC_NUMEROTATION_SEPARATOR, "");
		// The same rule applies to the text field: it stays null until createSeparatorPanel runs.
		if (this._ctrlSeparator != null)
			this._ctrlSeparator.setText(this._separatorValue);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void save(Plugable launcher)
	{
		// The value saved is the last one accepted on focus loss, not the raw text in the field.
		// Text typed without leaving the field is therefore not saved.
		launcher.setOption(PREF_AUTOMATIC_NUMEROTATION_SEPARATOR, this._separatorValue);

		// This reads the combo box directly, so makeContent must have run before save. The value
		// is stored as its int code, which is the same code load reads back.
		LinkDisplay selectedDisplay = (LinkDisplay) this._displayLinkCB.getSelectedItem();
		launcher.setOption(PREF_DISPLAY_LINK, String.valueOf(selectedDisplay.getTypeFromLinkDisplay()));

		super.save(launcher);
	}

	/** Type of links display diagram mode */
	public static enum LinkDisplay
	{
		/** Same color as the background */
		BG("PREF_MBSA_TAB_CONTENT_LINKS_BG"),
		/** Same color as the text/foreground */
		FG("PREF_MBSA_TAB_CONTENT_LINKS_FG"),
		/** Relative to the flowsheet containing the components */
		RELATIVE("PREF_MBSA_TAB_CONTENT_LINKS_SHEET");

		/** Associated label */
		private final String _ress;

		/**
		 * Create a type
		 * 
		 * @param ress
		 *            The associated label
		 */
		private LinkDisplay(String ress)
		{
			this._ress = ress;
		}

		/**
		 * Get the associated label
		 * 
		 * @return The associated label
		 */
		private final String getRessource()
		{
			return ResMsgOcas.getString(this._ress);
		}

		/**
		 * get the pre-defined {@link #XXX_TYPE} associated with the type
		 * 
		 * @return The pre-defined {@link #XXX_TYPE} associated with the type
		 */
		public final int getTypeFromLinkDisplay()
		{
			// Anything other than BG or FG maps to RELATIVE_TYPE. These codes must stay in step
			// with getLinkDisplayFromType so that a saved value loads back as the same item.
			if (this == BG)
				return BG_TYPE;
			if (this == FG)
				return FG_TYPE;

			return RELATIVE_TYPE;
		}
	}

	/**
	 * Get the current pre-defined type to display shape links
	 * 
	 * @return The current pre-defined type to display shape links
	 */
	public final LinkDisplay getLinkDisplayOptions()
	{
		// This reads the combo box once the panel exists; before, the value cached by load (an
		// editor opened before the preferences panel) or the default.
		if (this._displayLinkCB == null)
			return (this._valueLinkToDisplay != null) ? this._valueLinkToDisplay : getLinkDisplayFromType(PREF_DISPLAY_LINK_DEFAULT);
		return (LinkDisplay) this._displayLinkCB.getSelectedItem();
	}

	/**
	 * Rertrieve the {@link LinkDisplay} based on the pre-defined {@link #XXX_TYPE}.
	 * 
	 * @param type
	 *            The pre-defined {@link #XXX_TYPE}. see {@link #BG_TYPE}
	 * @return The {@link LinkDisplay} based on type
	 */
	public static final LinkDisplay getLinkDisplayFromType(int type)
	{
		switch (type)
		{
			case BG_TYPE:
				return LinkDisplay.BG;
			case FG_TYPE:
				return LinkDisplay.FG;
			case RELATIVE_TYPE:
				return LinkDisplay.RELATIVE;
		}
		// This is reached only for a code outside 0..2. With assertions enabled it throws;
		// otherwise the caller receives null.
		assert false;
		return null;
	}

	/**
	 * Gets the separator value to write in numbering of component shapes
	 * 
	 * @return The separator in the number string
	 */
	public final String getSeparator()
	{
		// This returns the last separator that was loaded or accepted on focus loss. It may be an
		// empty string.
		return this._separatorValue;
	}

}
