/*
 * Keeps the desktop background preferences (an RGB color, a predefined background image and a
 * pattern flag) and moves them between the container's stored options, the instance fields and a
 * Swing panel. displayOption and refreshOptions call load, which reads the stored options into the
 * fields and pushes them into the controls once those exist. getPanel builds the panel once,
 * seeding each control from the current fields. The controls' listeners copy user edits back into
 * the fields, and validOptions saves the fields. getColorBackground, getKeyPattern and isPattern
 * read the same fields.
 */
package com.ralrolin.cecilia.main.cecilia.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.other.JIntegerTextField;
import com.ralrolin.cecilia.main.cecilia.ResMsgCecilia;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

//
// Object: DesktopPreferencies
/**
 * <p>Desktop preferences.</p>
 */
public class DesktopPreferencies
	implements PluginWithOptions, PlugPanel
{
   /** Default Ref preference. */
	public static String PREF_KEY = DesktopPreferencies.class.getName();

   /** default color preference R. */
   public final static String PREF_COLOR_R = PREF_KEY + "#ColorR";
   /** default color preference G. */
   public final static String PREF_COLOR_G = PREF_KEY + "#ColorG";
   /** default color preference B. */
   public final static String PREF_COLOR_B = PREF_KEY + "#ColorB";
   /** default predefine background key. */
   public final static String PREF_IMAG_KEY = PREF_KEY + "#ImagKey";
   /** default predefine background pattern. */
   public final static String PREF_IMAG_PATTERN = PREF_KEY + "#ImagPattern";
   /** file background none. */
   static final String BACKGROUND_NONE = "NONE";

   
   /**
    * Cached preferences panel: it stays null until the first getPanel call, then makeContent
    * reuses it.
    */
   JPanel _perfsPanel = null;
   /**
    * Color components are kept within 0..255: load clamps stored values and parseColor rejects
    * out-of-range text, so getColorBackground can build a Color from them.
    */
   int _colorR = 192;
   int _colorG = 192;
   int _colorB = 192;
   /**
    * Defaults to true, the same default loadBackground uses when no pattern option is stored.
    */
   boolean _filePattern = true;
   /**
    * Starts at NONE and loadBackground never leaves it null, so saveBackground and getKeyPattern
    * can dereference it.
    */
   BackgroundPredefine _predefine = BackgroundPredefine.NONE;
   
   /**
    * The controls stay null until createBackgroundPanel runs, which is why loadBackground checks
    * each one before writing a value into it.
    */
   private JIntegerTextField _ctrlRed;
   private JIntegerTextField _ctrlGreen;
   private JIntegerTextField _ctrlBlue;
   private JComboBox _ctrlImag;
   private JCheckBox _ctrlPattern;
   
   //
   // Init
   //
   
   /**
    * <p>Constructor.</p>
    */
   public DesktopPreferencies()
   {
   	super();
   }
   
   //
   // Plugin
   //
   
	/**
	 * Trash current plugin.
	 */
	public void trash()
	{
		// Nothing to do
	}
   
   //
   // PluginWithOptions
   //
   
	/**
	 * Tell if plugin is valid for option, in the current context.
	 * @param containerLauncher container launcher
	 * @return test is valid
	 */
	public boolean withOption( Plugable containerLauncher )
	{
		// Options are offered in every context, whatever container is passed.
		return true;
	}
	
	/**
	 * Create option pane for plugin.
	 * @param containerLauncher container launcher
    * @return plugin panel
	 */
	public PlugPanel displayOption( Plugable containerLauncher )
	{
		// Loading first means the fields and any existing controls show the stored options before
		// the caller gets the panel provider, which is this same instance.
		load( containerLauncher );
		return this;
	}
	
	public void refreshOptions( Plugable containerLauncher )
	{
		load( containerLauncher );
	}
		
	/**
	 * The fields are saved as they stand and the result is always true; their values were already
	 * range-checked when they were loaded or edited.
	 */
	public boolean validOptions( Plugable containerLauncher )
	{
		save( containerLauncher );
		return true;
	}
	
   //
   // Perf
   //
   
	public JPanel getPanel()
	{
		return makeContent();
	}
	
	/**
	 * Answers metadata queries by key; any key not listed here gets null.
	 */
	public String getInfo( String strData )
	{
		if( "plugin.key".equals( strData ) )
			return PREF_KEY;
		else if( "plugin.key.path".equals( strData ) )
			return "GENERAL";
		else if( "plugin.name".equals( strData ) )
			return ResMsgVoc.getString( "VOC_DESK" );
		else if( "plugin.title".equals( strData ) )
			return ResMsgCecilia.getString( "PREFS_DESK_TITLE" );
		else if( "plugin.description".equals( strData ) )
			return ResMsgCecilia.getString( "PREFS_DESK_DESC" );
		
		return null;
	}

	/**
	 * The same palette icon is returned for every strData.
	 */
	public Icon getIcon( String strData )
	{
		return ResIcoCore.getImageIcon( "PALETTE" );
	}
	
	protected JPanel makeContent()
	{
		// The panel is built only once, so the controls and their listeners are created once per
		// instance.
		if( _perfsPanel == null )
		{ 
			_perfsPanel = new JPanel( new GridBagLayout() );
			
			// The background group gets weighty 0 and the empty label below it gets weighty 1, so
			// extra height goes to the label and the group stays at the top-left.
			_perfsPanel.add( createBackgroundPanel(), 
					new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 20, 20, 10, 10 ), 0, 0 ) );
			
			_perfsPanel.add( new JLabel(), 
					new GridBagConstraints( 0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		}
		return _perfsPanel;
	}
	
	protected void load( Plugable containerLauncher )
	{
		loadBackground(containerLauncher);
	}
	
	protected void save( Plugable containerLauncher )
	{
		saveBackground( containerLauncher );
	}
	
	/**
	 * Each constant pairs the key stored under PREF_IMAG_KEY with a localized label; the labels
	 * are read when the enum is first initialized.
	 */
	private enum BackgroundPredefine
	{
		NONE("NONE", ResMsgVoc.getString("VOC_NONE")),
		GRANIT("BACKGROUND_GRANIT", ResMsgCecilia.getString("PREFS_DESK_BG_GRANIT")),
		GOUTTES("BACKGROUND_GOUTTES", ResMsgCecilia.getString("PREFS_DESK_BG_GOUTTES")),
		CUIR("BACKGROUND_CUIR", ResMsgCecilia.getString("PREFS_DESK_BG_CUIR")),
		CREPI("BACKGROUND_CREPI", ResMsgCecilia.getString("PREFS_DESK_BG_CREPI")),
		NUAGE1("BACKGROUND_NUAGES1", ResMsgCecilia.getString("PREFS_DESK_BG_NUAGE1")),
		NUAGE2("BACKGROUND_NUAGES2", ResMsgCecilia.getString("PREFS_DESK_BG_NUAGE2")),
		BLEU("BACKGROUND_BLEU", ResMsgCecilia.getString("PREFS_DESK_BG_BLEU")),
		MARBRE("BACKGROUND_MARBRE", ResMsgCecilia.getString("PREFS_DESK_BG_MARBRE"));
		
		String _key;
		String _label;
		
		public String getKey()
		{
			return _key;
		}
		public String getLbl()
		{
			return _label;
		}
		
		BackgroundPredefine( String key, String lbl )
		{
			_key = key;
			_label = lbl;
		}
	};
	
  
   private Component createBackgroundPanel()
   {
   	_ctrlImag = new JComboBox();
   	_ctrlImag.setEditable( false );
   	_ctrlImag.addItem( BackgroundPredefine.NONE );
   	_ctrlImag.addItem( BackgroundPredefine.GRANIT );
   	_ctrlImag.addItem( BackgroundPredefine.GOUTTES );
   	_ctrlImag.addItem( BackgroundPredefine.CUIR );
   	_ctrlImag.addItem( BackgroundPredefine.CREPI );
   	_ctrlImag.addItem( BackgroundPredefine.NUAGE1 );
   	_ctrlImag.addItem( BackgroundPredefine.NUAGE2 );
   	_ctrlImag.addItem( BackgroundPredefine.BLEU );
   	_ctrlImag.addItem( BackgroundPredefine.MARBRE );
   	// Shows each entry's localized label instead of the constant name that toString would give.
   	_ctrlImag.setRenderer( new DefaultListCellRenderer()
   	{
			public Component getListCellRendererComponent(
						final JList list,
			         final Object value,
			         final int index,
			         final boolean isSelected,
			         final boolean cellHasFocus)
			{
				super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
   			if( value instanceof BackgroundPredefine )
   			{
   				setText( ((BackgroundPredefine) value).getLbl() );
   			}
	         return this;
         }
   	} );
    	
   	// The selection is set before the listener is added, so this initial selection does not run
   	// the listener.
   	_ctrlImag.setSelectedItem( _predefine );
   	_ctrlImag.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent arg0 )
         {
				// Keeps _predefine equal to the combo selection so a later save writes the chosen
				// key.
				_predefine = (BackgroundPredefine) _ctrlImag.getSelectedItem();
         }
   	} );
   	
   	_ctrlPattern = new JCheckBox( ResMsgCecilia.getString("PREFS_DESK_PATTERN") );
   	_ctrlPattern.setSelected( _filePattern );
   	_ctrlPattern.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent arg0 )
         {
				_filePattern = _ctrlPattern.isSelected();
         }
   	} );

   	// The field value changes only when the text field loses focus, and parseColor keeps the
   	// previous value when the text cannot be used.
   	_ctrlRed = new JIntegerTextField( Integer.toString( _colorR ), 0, 255 );
   	_ctrlRed.addFocusListener( new FocusAdapter() {
			public void focusLost( FocusEvent e )
         {
				_colorR = parseColor(_ctrlRed.getText(), _colorR);
         }
   	});
   	
   	_ctrlGreen = new JIntegerTextField( Integer.toString( _colorG ), 0, 255 );
   	_ctrlGreen.addFocusListener( new FocusAdapter() {
			public void focusLost( FocusEvent e )
         {
   			_colorG = parseColor(_ctrlGreen.getText(), _colorG);
         }
   	});
   	
   	_ctrlBlue = new JIntegerTextField( Integer.toString( _colorB ), 0, 255 );
   	_ctrlBlue.addFocusListener( new FocusAdapter() {
			public void focusLost( FocusEvent e )
         {
   			_colorB = parseColor(_ctrlBlue.getText(), _colorB);
         }
   	});

	   // idx counts the columns of the first row: seven components are added, so it ends at 7 and
	   // the second row can align with them.
	   int idx = 0;
   	final JPanel panel = new JPanel( new GridBagLayout() );
		// line 1
   	panel.add( new JLabel( ResMsgCecilia.getString("PREFS_DESK_COLOR") ),
   			new GridBagConstraints( idx++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
   	panel.add( new JLabel( ResMsgCecilia.getString("PREFS_DESK_COLOR_R") ),
   			new GridBagConstraints( idx++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
   	panel.add( _ctrlRed,
   			new GridBagConstraints( idx++, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
   	panel.add( new JLabel( ResMsgCecilia.getString("PREFS_DESK_COLOR_G") ),
   			new GridBagConstraints( idx++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
   	panel.add( _ctrlGreen,
   			new GridBagConstraints( idx++, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
   	panel.add( new JLabel( ResMsgCecilia.getString("PREFS_DESK_COLOR_B") ),
   			new GridBagConstraints( idx++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
   	panel.add( _ctrlBlue,
   			new GridBagConstraints( idx++, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
   	
		// line 2
   	panel.add( new JLabel( ResMsgCecilia.getString("PREFS_DESK_IMAG") ),
   			new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
   	// The combo starts at column 1 and spans idx-1 = 6 columns (1 to 6), so it lines up under the
   	// color fields, and the check box goes in column 7.
   	panel.add( _ctrlImag, new GridBagConstraints( 1, 1, idx-1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
   	panel.add( _ctrlPattern,
   			new GridBagConstraints( idx, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
   	
   	panel.setBorder( BorderFactory.createTitledBorder( ResMsgCecilia.getString( "PREFS_DESK_BACKGROUND" ) ) );
   	return panel;
   }

   /**
    * Returns the parsed value only when it is an integer in 0..255; otherwise returns
    * defaultLeval, e.g. "128" gives 128, while "300", "abc" or "" give the previous value.
    */
   private int parseColor( String text, int defaultLeval )
   {
   	try
   	{
   		int val = Integer.parseInt( text );
   		if( val < 0 || val > 255 )
   			return defaultLeval;
   		return val;
   	}
   	catch( NumberFormatException e )
   	{
   		return defaultLeval;
   	}
   }
   
   /**
    * Reads all five options into the fields and mirrors each value into its control if the panel
    * has been built.
    */
   protected void loadBackground( Plugable containerLauncher )
	{
   	String value = PlugableUtility.getStrOpt(containerLauncher, PREF_IMAG_KEY, BACKGROUND_NONE);
   	// Reset so that a stored key matching no constant can be detected after the loop; for example
   	// "BACKGROUND_CUIR" selects CUIR, and an unknown key falls back to NONE.
   	_predefine = null; 
   	for( BackgroundPredefine select : BackgroundPredefine.values() )
   	{
			if( select.getKey().equals( value ))
			{
				_predefine = select;
				break;
			}
   	}
   	
   	if( _predefine == null )
   		_predefine = BackgroundPredefine.NONE;
   	
   	if( _ctrlImag != null )
   	{
   		_ctrlImag.setSelectedItem( _predefine );
   	}
   	
   	// Boolean.parseBoolean gives true only for "true" in any letter case, so any other stored text
   	// turns the pattern off; a missing option defaults to "true".
   	_filePattern = Boolean.parseBoolean( PlugableUtility.getStrOpt( containerLauncher, PREF_IMAG_PATTERN, Boolean.toString( true ) ) );
   	if( _ctrlPattern != null )
   	{
   		_ctrlPattern.setSelected( _filePattern );
   	}
   	
   	// Stored values are clamped rather than rejected, so 300 becomes 255 and -5 becomes 0; a
   	// missing option gives 192.
   	_colorR = PlugableUtility.getIntOpt( containerLauncher, PREF_COLOR_R, 192 );
   	if( _colorR < 0 ) _colorR = 0;
   	if( _colorR > 255 ) _colorR = 255;
   	if( _ctrlRed != null )
   	{
   		_ctrlRed.setText( Integer.toString( _colorR ) );
   	}
   	
   	_colorG = PlugableUtility.getIntOpt( containerLauncher, PREF_COLOR_G, 192 );
   	if( _colorG < 0 ) _colorG = 0;
   	if( _colorG > 255 ) _colorG = 255;
   	if( _ctrlGreen != null )
   	{
   		_ctrlGreen.setText( Integer.toString( _colorG ) );
   	}
   	
   	_colorB = PlugableUtility.getIntOpt( containerLauncher, PREF_COLOR_B, 192 );
   	if( _colorB < 0 ) _colorB = 0;
   	if( _colorB > 255 ) _colorB = 255;
   	if( _ctrlBlue != null )
   	{
   		_ctrlBlue.setText( Integer.toString( _colorB ) );
   	}
	}

   /**
    * Writes the fields as text under the same keys loadBackground reads, with the colors as
    * decimal strings.
    */
   protected void saveBackground( Plugable containerLauncher )
	{
   	containerLauncher.setOption(PREF_COLOR_R, Integer.toString( _colorR ) );
   	containerLauncher.setOption(PREF_COLOR_G, Integer.toString( _colorG ) );
   	containerLauncher.setOption(PREF_COLOR_B, Integer.toString( _colorB ) );
		// The pattern flag is written here and read back by loadBackground, which defaults it to
		// true when nothing is stored.
		containerLauncher.setOption( PREF_IMAG_PATTERN, Boolean.toString( _filePattern ) );
		// Stores the enum key, not the label, so the saved value does not depend on the display
		// language.
		containerLauncher.setOption(PREF_IMAG_KEY, _predefine.getKey() );
	}
   
	/**
	 * A new Color is built from the current fields on each call; their 0..255 range keeps the
	 * constructor's arguments valid.
	 */
	public Color getColorBackground()
	{
		return new Color( _colorR, _colorG, _colorB );
	}

	/**
	 * Returns the stored key of the chosen background, which is "NONE" when no image is selected.
	 */
	public String getKeyPattern()
	{
		return _predefine.getKey();
	}
	
	/**
	 * Returns the current check box state, or the loaded value if the panel was never built.
	 */
	public boolean isPattern()
	{
		return _filePattern;
	}
}
