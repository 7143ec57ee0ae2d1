package com.ralrolin.cecilia.core.cecilia.pref;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.util.FontType;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;
import com.ralrolin.cecilia.lib.util.format.DoubleFormatUtility;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Preferences pour la font des champs texte dans Cecilia.
 * 
 */
public class GeneralTextPreferencies
		implements PluginWithOptions, PlugPanel
{
	
	/**
	 * Logger named after the package, so one logging level setting covers every preference class
	 * in this package.
	 */
	private static Logger _LOG = Logger
			.getLogger(GeneralTextPreferencies.class.getPackage().getName());

	// -----------------------------
	/** la cle pour cette preference */
	public static String PREF_KEY = GeneralTextPreferencies.class.getName();

	/** Type de la font en preference */
	public static final String PREF_FONT_TYPE = PREF_KEY + "#FontType";
	/** Taile de la font en preference */
	public static final String PREF_FONT_SIZE = PREF_KEY + "#FontSize";
	/** Style gras de la font en preference */
	public static final String PREF_FONT_BOLD = PREF_KEY + "#FontBold";

	// -----------------------------
	/** Format Decimal : precision */
	public static final String PREF_FORMAT_PREC = PREF_KEY + "#FormatPrecision";
	/** Format Decimal : limite */
	public static final String PREF_FORMAT_LIMIT = PREF_KEY + "#FormatLimit";

	// -----------------------------
	/** Format Date */
	public static final String PREF_DATE_FORMAT = PREF_KEY + "#DateFormat";

	// -----------------------------
	// Le panel de la preference global general
	JPanel _perfsPanel;

	/**
	 * Nothing to release: the panel and its controls are kept for the life of this object.
	 */
	@Override
	public void trash()
	{

	}

	@Override
	public boolean withOption(Plugable plugable)
	{

		return true;
	}

	/**
	 * The preferences are loaded before the panel is returned, so the controls show the stored
	 * values and not the field defaults.
	 */
	@Override
	public PlugPanel displayOption(Plugable launcher)
	{
		// load() runs before getPanel() builds any control, so every load step updates its control
		// only when that control is not null.
		load(launcher);

		return this;
	}

	/**
	 * Re-reading the stored options drops any edits not yet validated from both the fields and the
	 * controls.
	 */
	@Override
	public void refreshOptions(Plugable launcher)
	{
		load(launcher);
	}

	/**
	 * The values were already checked when they were edited, so this always accepts them and saves
	 * all three groups.
	 */
	@Override
	public boolean validOptions(Plugable launcher)
	{
		save(launcher);

		return true;
	}

	@Override
	public JPanel getPanel()
	{
		// The panel is built only once. Later calls return the same instance, so its controls keep
		// their state between displays.
		return makeContent();
	}

	/**
	 * An unknown key gives null. The path key files this page under the "GENERAL" category created
	 * by GeneralCatsPreferencies.
	 */
	@Override
	public String getInfo(String key)
	{
		String info = null;

		if ("plugin.key".equals(key))
		{
			info = PREF_KEY;
		}
		else if ("plugin.key.path".equals(key))
		{
			info = GeneralCatsPreferencies.CAT_GENERAL;
		}
		else if ("plugin.name".equals(key))
		{
			info = ResMsgVoc.getString("VOC_FONT");
		}
		else if ("plugin.title".equals(key))
		{
			info = ResMsgCore.getString("PREF_GENERAL_FONT");
		}
		else if ("plugin.description".equals(key))
		{
			info = ResMsgCore.getString("PREF_GENERAL_FONT");
		}

		return info;
	}

	@Override
	public Icon getIcon(String key)
	{
		return ResIcoCore.getImageIcon("LIVRE");
	}

	protected JPanel makeContent()
	{
		if (_perfsPanel == null)
		{
			_perfsPanel = new JPanel(new GridBagLayout());
			// Each controls group is pinned to the top-left. The first group gets a larger top
			// inset so it sits away from the window edge.
			_perfsPanel.add(createDefaultFontPanel(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(20, 20, 10, 10), 0, 0));

			_perfsPanel.add(createDecimalFormatPanel(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(10, 20, 10, 10), 0, 0));

			_perfsPanel.add(createDateFormatPanel(), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(10, 20, 10, 10), 0, 0));

			// Empty label with weight 1.0 in both directions. It takes all the spare space, which
			// keeps the three groups packed at the top-left.
			_perfsPanel.add(new JLabel(), new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}

		return _perfsPanel;
	}

	/**
	 * Chargement du panel des preferences.
	 * 
	 * @param launcher : le plugin des preferences
	 */
	protected void load(Plugable launcher)
	{
		// The order of these steps does not matter: each one reads its own keys and sets its own
		// fields.
		loadDefaultFont(launcher);

		loadDecimalFormat(launcher);

		loadDateFormat(launcher);
	}

	/**
	 * Sauvegarde du panel des preferences.
	 * 
	 * @param launcher : le plugin des preferences
	 */
	protected void save(Plugable launcher)
	{
		saveDefaultFont(launcher);

		saveDecimalFormat(launcher);

		saveDateFormat(launcher);
	}

	// --------------------------------
	/** Valeur de la font : type */
	FontType _valueFontType = FontType.Monospaced;
	/** Valeur de la font : taille */
	int _valueFontSize = 11;
	/** Valeur de la font : bold */
	boolean _valueFontBold = false;

	JComboBox _ctrlFontType;
	JComboBox _ctrlFontSize;
	JCheckBox _ctrlFontBold;

	/**
	 * Panel de selection de la font.
	 * 
	 * @return panel permettant de choisir la font
	 */
	private Component createDefaultFontPanel()
	{
		_ctrlFontType = new JComboBox(FontType.values());
		Dimension size = _ctrlFontType.getPreferredSize();
		// The preferred width is widened by 20% with integer arithmetic, so the longest font name
		// fits. For example, 105 becomes 126.
		size.width = (size.width * 12) / 10;
		_ctrlFontType.setPreferredSize(size);
		// The current value is applied at build time, so a load() done before the panel exists is
		// still shown.
		_ctrlFontType.setSelectedItem(_valueFontType);
		_ctrlFontType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				_valueFontType = (FontType) _ctrlFontType.getSelectedItem();
			}
		});

		// The sizes offered run from 8 to 40. The clamping below and in loadDefaultFont keeps the
		// stored size in the same range.
		_ctrlFontSize = new JComboBox(new Integer[]{ 8, 9, 10, 11, 12, 14, 16, 18, 20, 24, 28, 32, 40 });
		_ctrlFontSize.setSelectedItem(_valueFontSize);
		_ctrlFontSize.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// The size is clamped to 8..40. A value that cannot be parsed is logged and
					// the previous size is kept.
					int fontSize = Integer.parseInt(_ctrlFontSize.getSelectedItem().toString());
					if (fontSize < 8)
						fontSize = 8;
					if (fontSize > 40)
						fontSize = 40;
					_valueFontSize = fontSize;
				}
				catch (NumberFormatException nfe)
				{
					_LOG.log(Level.INFO, "Erreur lors du controle de la valeur de la taille de la font", nfe);
				}
			}
		});

		_ctrlFontBold = new JCheckBox(ResMsgCore.getString("LBL_FONT_BOLD"));
		_ctrlFontBold.setSelected(_valueFontBold);
		_ctrlFontBold.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				_valueFontBold = _ctrlFontBold.isSelected();
			}
		});

		// Le panel
		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(new JLabel(ResMsgVoc.getString("VOC_FAMILY")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		panel.add(_ctrlFontType, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5,
				5, 5), 0, 0));

		panel.add(new JLabel(ResMsgVoc.getString("VOC_SIZE")), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		panel.add(_ctrlFontSize, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5,
				5, 5), 0, 0));

		panel.add(_ctrlFontBold, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5,
				5, 5), 0, 0));

		panel.setBorder(BorderFactory.createTitledBorder(ResMsgVoc.getString("VOC_FONT")));

		return panel;
	}

	/**
	 * Chargement du type de font des champs texte.
	 * 
	 * @param launcher : le plugin des preferences
	 */
	protected void loadDefaultFont(Plugable launcher)
	{
		// ----------------------------------
		// Chargement du type
		String value = PlugableUtility.getStrOpt(launcher, PREF_FONT_TYPE, FontType.Monospaced.toString());
		// The stored name is matched against the FontType names ignoring case, and the first match
		// wins. An empty, null or unknown name falls back to Monospaced.
		FontType select = null;
		if ((value != null) && (!value.isEmpty()))
		{
			FontType[] type = FontType.values();

			for (int i = 0; (select == null) && (i < type.length); i++)
			{
				if (type[i].toString().equalsIgnoreCase(value))
				{
					select = type[i];
				}
			}
		}

		if (select == null)
		{
			// valeur par defaut
			select = FontType.Monospaced;
		}
		_valueFontType = select;

		if (_ctrlFontType != null)
		{
			_ctrlFontType.setSelectedItem(select);
		}

		// ----------------------------------
		// Chargement de la taille
		_valueFontSize = PlugableUtility.getIntOpt(launcher, PREF_FONT_SIZE, 11);
		if (_valueFontSize < 8)
			_valueFontSize = 8;
		if (_valueFontSize > 40)
			_valueFontSize = 40;

		if (_ctrlFontSize != null)
		{
			// The size is autoboxed to Integer so it can match an item of the list. If the size is
			// not in the list, the selection does not change.
			_ctrlFontSize.setSelectedItem(_valueFontSize);
		}

		// ----------------------------------
		// Chargement du style gras
		_valueFontBold = PlugableUtility.getBoolOpt(launcher, PREF_FONT_BOLD, false);

		if (_ctrlFontBold != null)
		{
			_ctrlFontBold.setSelected(_valueFontBold);
		}

		// ----------------------------------
		if ((_LOG.isLoggable(Level.FINEST)))
		{
			_LOG.finest("Load FontFormat[Type=" + _valueFontType.toString() + ", Size=" + _valueFontSize + ", Bold=" + _valueFontBold + "]");
		}
	}

	/**
	 * Sauvegarde de la font des champs texte.
	 * 
	 * @param launcher : le plugin des preferences
	 */
	protected void saveDefaultFont(Plugable launcher)
	{
		if ((_LOG.isLoggable(Level.FINEST)))
		{
			_LOG.finest("Save FontFormat[Type=" + _valueFontType.toString() + ", Size=" + _valueFontSize + ", Bold=" + _valueFontBold + "]");
		}

		// ----------------------------------
		// Sauvegarde du type de la font
		launcher.setOption(PREF_FONT_TYPE, _valueFontType.toString());
		// ----------------------------------
		// Sauvegarde de la taille de la font
		launcher.setOption(PREF_FONT_SIZE, Integer.toString(_valueFontSize));
		// ----------------------------------
		// Sauvegarde du gras de la font
		launcher.setOption(PREF_FONT_BOLD, Boolean.toString(_valueFontBold));
	}

	/**
	 * @return le type de la font definit dans les preferences.
	 */
	public FontType getFontType()
	{
		return _valueFontType;
	}

	/**
	 * @return la taille de la font des champs texte telle que definit dans les preferences.
	 */
	public int getFontSize()
	{
		return _valueFontSize;
	}

	/**
	 * @return true si la font est en style gras
	 */
	public boolean getFontBold()
	{
		return _valueFontBold;
	}

	// --------------------------------
	/** Valeur du format decimal general */
	DoubleFormatUtility _valueFormatUtility = new DoubleFormatUtility(3, 5);

	JComboBox _ctrlFormatPrecision;
	JComboBox _ctrlFormatLimit;

	/**
	 * Creation du panel des formats decimaux.
	 * 
	 * @return un panel pour la definition des format des nombres decimaux
	 */
	private Component createDecimalFormatPanel()
	{
		// Le panel
		JPanel panel = new JPanel(new GridBagLayout());

		// ----------------------------------
		// Precision
		_ctrlFormatPrecision = new JComboBox(new Integer[]{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
		// Precision and limit are both kept in 0..10, the same range as the items of the combos.
		_ctrlFormatPrecision.setSelectedItem(_valueFormatUtility.getPrecision());
		_ctrlFormatPrecision.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// Clamping to 0..10 protects the stored value if the list of items is ever
					// extended.
					int size = Integer.parseInt(_ctrlFormatPrecision.getSelectedItem().toString());
					if (size < 0)
						size = 0;
					if (size > 10)
						size = 10;
					_valueFormatUtility.setPrecision(size);
				}
				catch (NumberFormatException nfe)
				{
					_LOG.log(Level.INFO, "Erreur lors du controle de la valeur de la precision du format d'affichage des nombres", nfe);
				}
			}
		});

		// ----------------------------------
		// Limit
		_ctrlFormatLimit = new JComboBox(new Integer[]{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
		_ctrlFormatLimit.setSelectedItem(_valueFormatUtility.getLimit());
		_ctrlFormatLimit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					int size = Integer.parseInt(_ctrlFormatLimit.getSelectedItem().toString());
					if (size < 0)
						size = 0;
					if (size > 10)
						size = 10;
					_valueFormatUtility.setLimit(size);
				}
				catch (NumberFormatException nfe)
				{
					_LOG.log(Level.INFO, "Erreur lors du controle de la valeur de la limite du format d'affichage des nombres", nfe);
				}
			}
		});

		// ----------------------------------
		// Limit
		panel.add(new JLabel(ResMsgVoc.getString("VOC_LIMIT")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		panel.add(_ctrlFormatLimit, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
				5, 5, 5), 0, 0));

		// ----------------------------------
		// Precision
		panel.add(new JLabel(ResMsgVoc.getString("VOC_PRECISION")), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		panel.add(_ctrlFormatPrecision, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));

		// ----------------------------------
		panel.setBorder(BorderFactory.createTitledBorder(ResMsgCore.getString("PREF_GENERAL_DECIMAL_FORMAT")));

		return panel;
	}

	/**
	 * Chargement des formats decimaux.
	 * 
	 * @param launcher : le plugin des preferences
	 */
	protected void loadDecimalFormat(Plugable launcher)
	{
		int value;

		// ----------------------------------
		// Chargement de la limite
		value = PlugableUtility.getIntOpt(launcher, PREF_FORMAT_LIMIT, 3);
		if (value < 0)
			value = 0;
		if (value > 10)
			value = 10;

		if (_ctrlFormatLimit != null)
		{
			// Selecting an item may fire the action listener, which sets the same value. The
			// explicit set below also covers the case where the panel does not exist yet.
			_ctrlFormatLimit.setSelectedItem(value);
		}
		_valueFormatUtility.setLimit(value);

		// ----------------------------------
		// Chargement de la precision
		value = PlugableUtility.getIntOpt(launcher, PREF_FORMAT_PREC, 4);
		if (value < 0)
			value = 0;
		if (value > 10)
			value = 10;

		if (_ctrlFormatPrecision != null)
		{
			_ctrlFormatPrecision.setSelectedItem(value);
		}

		_valueFormatUtility.setPrecision(value);

		// ----------------------------------
		if ((_LOG.isLoggable(Level.FINEST)))
		{
			_LOG.finest("Load DoubleFormat[Limit=" + _valueFormatUtility.getLimit() + ", Precision=" + _valueFormatUtility.getPrecision() + "]");
		}
	}

	/**
	 * Sauvegarde des formats des nombres decimaux.
	 * 
	 * @param launcher : le plugin des preferences
	 */
	protected void saveDecimalFormat(Plugable launcher)
	{
		if ((_LOG.isLoggable(Level.FINEST)))
		{
			_LOG.finest("Save DoubleFormat[Limit=" + _valueFormatUtility.getLimit() + ", Precision=" + _valueFormatUtility.getPrecision() + "]");
		}

		// ----------------------------------
		// Sauvegarde du format Limit
		launcher.setOption(PREF_FORMAT_LIMIT, Integer.toString(_valueFormatUtility.getLimit()));
		// ----------------------------------
		// Sauvegarde du format Precision
		launcher.setOption(PREF_FORMAT_PREC, Integer.toString(_valueFormatUtility.getPrecision()));
	}

	/**
	 * @return le format de nombre tel que defini dans les preferences.
	 */
	public DoubleFormat getDoubleFormat()
	{
		// The live instance is returned, so later loads and edits in the panel change what callers
		// hold.
		return _valueFormatUtility;
	}

	// --------------------------------
	/** Valeur du format date */
	SimpleDateFormat _valueFormatDate = new SimpleDateFormat();

	JTextField _ctrlFormatDate;

	/**
	 * Creation du panel du format de date.
	 * 
	 * @return un panel pour la definition du format des dates
	 */
	private Component createDateFormatPanel()
	{
		// Le panel
		JPanel panel = new JPanel(new GridBagLayout());

		// ----------------------------------
		// Format de date
		_ctrlFormatDate = new JTextField(20);
		_ctrlFormatDate.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e)
			{
				String datePattern = _ctrlFormatDate.getText();
				// A null default makes an invalid or empty pattern come back as null, which is how
				// a rejected entry is detected here.
				SimpleDateFormat result = parseDateFormat(datePattern, null);

				if (result == null)
				{
					// The last valid pattern is put back, the error is shown, and the focus is
					// returned to the field, so the user cannot leave it with a bad pattern.
					_ctrlFormatDate.setText(_valueFormatDate.toPattern());

					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlFormatDate),
							ResMsgCore.msgFormat("PREF_GENERAL_DATE_FORMAT_ERR", datePattern));

					_ctrlFormatDate.requestFocus();
				}
				else
				{
					// The new format takes effect as soon as focus leaves the field, even before
					// validation.
					_valueFormatDate = result;
				}
			}
		});

		_ctrlFormatDate.setText(_valueFormatDate.toPattern());

		// ----------------------------------
		// ptitre du formuaire
		panel.add(new JLabel(ResMsgVoc.getString("VOC_FORMAT")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		panel.add(_ctrlFormatDate, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5,
				5, 5), 0, 0));

		// ----------------------------------
		panel.setBorder(BorderFactory.createTitledBorder(ResMsgCore.getString("PREF_GENERAL_DATE_FORMAT")));
		_ctrlFormatDate.setToolTipText(ResMsgCore.getString("PREF_GENERAL_DATE_FORMAT_TT"));

		return panel;
	}

	/**
	 * Chargement du format de date.
	 * 
	 * @param launcher : le plugin des preferences
	 */
	protected void loadDateFormat(Plugable launcher)
	{
		// ----------------------------------
		SimpleDateFormat defaultDate = new SimpleDateFormat();

		String value = PlugableUtility.getStrOpt(launcher, PREF_DATE_FORMAT, defaultDate.toPattern());

		// With a non-null default, the result is never null: a stored pattern that is empty or
		// rejected falls back to the locale default.
		_valueFormatDate = parseDateFormat(value, defaultDate);

		if (_ctrlFormatDate != null)
		{
			_ctrlFormatDate.setText(_valueFormatDate.toPattern());
		}
	}

	/**
	 * Parse le format de date. Si le format n'est pas parsable, retourne une valeur par defaut.
	 * 
	 * @param txt : le format de date
	 * @param defaultDate : le format pa defaut
	 * @return le format pasable ou le format par defaut
	 */
	protected SimpleDateFormat parseDateFormat(String txt, SimpleDateFormat defaultDate)
	{
		// txt must not be null. An empty pattern returns defaultDate, and so does a pattern that
		// SimpleDateFormat rejects with an IllegalArgumentException.
		if (!txt.isEmpty())
		{
			try
			{
				return new SimpleDateFormat(txt);
			}
			catch (Exception e)
			{
				_LOG.info("Parse Date[Le format de date ne semble pas gérable : " + txt + "]");
			}
		}
		// Pas de retour, alors valeur par defaut
		return defaultDate;
	}

	/**
	 * Sauvegarde du format de date.
	 * 
	 * @param launcher : le plugin des preferences
	 */
	protected void saveDateFormat(Plugable launcher)
	{
		if ((_LOG.isLoggable(Level.FINEST)))
		{
			_LOG.finest("Save DateFormat[" + _valueFormatDate.toPattern() + "]");
		}

		// ----------------------------------
		// Sauvegarde du format de date
		launcher.setOption(PREF_DATE_FORMAT, _valueFormatDate.toPattern());
	}

	/**
	 * @return le format de date tel que defini dans les preferences.
	 */
	public DateFormat getDateFormat()
	{
		// The live, mutable SimpleDateFormat is returned, and a later load or panel edit replaces
		// it.
		return _valueFormatDate;
	}
}
