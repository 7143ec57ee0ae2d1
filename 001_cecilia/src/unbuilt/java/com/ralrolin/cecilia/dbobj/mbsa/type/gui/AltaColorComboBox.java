/*
 * Combo box of colours that starts with red, blue, green and black, followed by a localized
 * "others" entry, and draws Color items as swatches. Selecting "others" opens a shared
 * ColorChooserDlg. An accepted colour is added just before "others" and selected in its place,
 * while a cancel leaves the selection unchanged. The dialog's advanced button opens a cached
 * JColorChooser dialog with fewer panels, and its result is pushed back into the dialog's chooser.
 */
package com.ralrolin.cecilia.dbobj.mbsa.type.gui;

import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.system.gui.AltaColorPanel;
import com.ralrolin.cecilia.dbobj.mbsa.system.gui.ColorChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Widget de selection d'une couleur personalisee.
 */
public class AltaColorComboBox extends JComboBox {
	/**
	 * Dialogue de choix d'une couleur RGB.
	 */
	public class ColorChooserDlg extends JDialogCecilia {
		ColorChooser _colorChooser;

		public ColorChooserDlg( final Window parent) {
			super( parent, ResMsgOcas.getString("TITLE_COLOR_TYPE"), true);
			setLocationRelativeTo(parent);
			build();
		}

		private void build() {
			setLayout( new GridBagLayout());
			_colorChooser = new ColorChooser();
			add( _colorChooser, new GridBagConstraints(0, 0, 1, 1, 100, 100
					, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
			add( createButPanel(), new GridBagConstraints(0, 1, 1, 1, 0, 100
					, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		}
		@Override
		protected JComponent createButPanel() {
			// The cast requires the superclass to return a JPanel. The advanced button is added at
			// column 1 of its grid, with a -10 left inset.
			final JPanel p = (JPanel) super.createButPanel();
			JButton advancedButton = new JButton(ResMsgOcas.getString("TITLE_COLOR_ADVANCED"));
			advancedButton.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					/*
					 * Appel d'un choix avancee de la couleur.
					 */
					AltaColorPanel.DlgColor dlgColor = createAdvancedColorDlg();
					Color currentColor = getColor(); 
					dlgColor.setVisible( true );
					// Nothing changes if the advanced dialog is cancelled, returns no colour, or
					// returns the very Color object that was current.
					if( !dlgColor.getResult() ) return;
					Color nc = dlgColor.getChooser().getColor();
					if( nc == null || nc == currentColor ) return;
					setColor( nc );
				}
			});
			p.add( advancedButton, new GridBagConstraints( 1, 0, 1, 1, 0, 0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, -10, 0, 0), 0, 0));
			return p;
		}

		@Override
		protected boolean verifyParameters() {
			// OK is accepted only once the chooser holds a colour.
			return getColor() != null;
		}

		public void setColor( final Color c ) {
			_colorChooser.setColor(c);
		}

		public Color getColor() {
			return _colorChooser.getColor();
		}			
	}

	/**
	 * Static, so every combo box shares one dialog, created lazily by the first one that needs it
	 * and parented to that combo box's window.
	 */
	public static ColorChooserDlg __dlg;
	
	private final Window _window;
	private final List<Color> _colorList = new ArrayList<Color>( Arrays.asList( Color.red, Color.blue, Color.green, Color.black ));

	/** Choix de la couleur */
	public AltaColorComboBox(final Window window) {
		/*
		 * Ajout des couleurs habituelles.
		 */
		for( final Color c : _colorList ) addItem( c );
		/*
		 * Ajout du "autres".
		 */
		addItem( ResMsgOcas.getString("TITLE_COLOR_OTHERS"));
		_window = window;
		setRenderer( new AltaColorRenderer() );
	}

	@Override
	public void setSelectedItem(final Object anObject) {
		// A null selection is ignored, so the current item stays selected.
		if( anObject == null ) return;
		/*
		 * Si l'utilisateur choisi un autre couleur, on appel la boite
		 * permettant de le definir.
		 */
		Object object = anObject;
		if( object.equals( ResMsgOcas.getString("TITLE_COLOR_OTHERS") )) {
			if( __dlg == null ) {
				__dlg = new ColorChooserDlg( _window );
				__dlg.pack();
			}
			__dlg.setVisible(true);
			final Color c = __dlg.getColor();
			
			// On cancel or with no colour, an action event is still fired, but the selection is
			// left unchanged, so the "others" label itself is never selected.
			if( c == null || !__dlg.getResult() ) { 
				fireActionEvent();
				return;
			}
			
			// The chosen colour replaces the label as the item to select, after addColorUsed has
			// put it in the list.
			object = c;
			/*
			 * On enregistre la couleur au lieu de selectionner "autres".
			 */
			addColorUsed(c);
		}
		super.setSelectedItem(object);
	}
	
	public void addColorUsed( final Color c ) {
		// Removing and re-adding the label keeps "others" last. For example, red, blue, green,
		// black, others becomes red, blue, green, black, the new colour, others. A colour already
		// in the list is added a second time.
		removeItem( ResMsgOcas.getString("TITLE_COLOR_OTHERS"));
		addItem(c);
		addItem( ResMsgOcas.getString("TITLE_COLOR_OTHERS"));
	}

	/**
	 * Indique la couleur dans le combo envelope.
	 *
	 */
	public class AltaColorRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent( JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			final JLabel lab = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if( value == null ) return lab;
			// Colour items show as a blank label filled with that colour; any other value, such as
			// the "others" label, shows as text.
			if( value instanceof Color ) {
				Color c = (Color)value;
				lab.setBackground(c);
				lab.setText(" ");
			} else {
				lab.setText(String.valueOf(value));
			}
			return lab;
		}
	}
	
	private AltaColorPanel.DlgColor _colorDlg = null;
			
	/**
	 * Suite de la creation de la boite de dialogue permettant de choisir une couleur avancee.
	 */
	private AltaColorPanel.DlgColor createAdvancedColorDlg() {
		// The advanced dialog is built once per combo box and reused on later calls.
		if( _colorDlg != null ) return _colorDlg;
		final JColorChooser chooser = new JColorChooser();
		final AltaColorPanel.PreviewColorPanel previewChooser = new AltaColorPanel.PreviewColorPanel(false);
		/*
		 * Filtre les boutons du panel de couleur.
		 */
		AbstractColorChooserPanel[] tabColorPanel = chooser.getChooserPanels();
		// The indices refer to the array taken before any removal, so panels 1 and 2 of the
		// chooser's initial set are removed and the rest are kept.
		chooser.removeChooserPanel(tabColorPanel[2]);
		chooser.removeChooserPanel(tabColorPanel[1]);

		chooser.setPreviewPanel( previewChooser );
		chooser.getSelectionModel().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				previewChooser.setColor(chooser.getColor());
			}
		});
		_colorDlg = new AltaColorPanel.DlgColor( _window, chooser );
		_colorDlg.setLocationRelativeTo(_window);
		return _colorDlg;
	}
}
