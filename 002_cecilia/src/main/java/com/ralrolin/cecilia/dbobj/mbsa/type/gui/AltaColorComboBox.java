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
 * This class is used to create a combo box for color selection. It extends JComboBox
 */
public class AltaColorComboBox extends JComboBox {
	/** This attribute represents the dialog box for color selection */
	public static ColorChooserDlg __dlg;
	/** This attribute represents the given window */
	private final Window _window;
	/** This attribute represents the list of items (pre-defined colors) */
	private final List<Color> _colorList;


	/**
     * This constructor creates the combo box for a given window
     *
     * @param owner The given window
     */
	public AltaColorComboBox(Window owner) {
		// The four preset colors come first, and the localized "others" entry is always kept as
		// the last item so the list stays presets, then custom colors, then the entry that opens
		// the chooser.
		_colorList = new ArrayList<>(Arrays.asList(Color.RED, Color.BLUE, Color.GREEN, Color.BLACK));
		for(Color clr : _colorList) {
			addItem(clr);
		}
		addItem(ResMsgOcas.getString("TITLE_COLOR_OTHERS"));

		_window = owner;
		// The renderer paints Color items as filled swatches instead of showing their text.
		setRenderer(new AltaColorRenderer());
	}

	@Override
	public void setSelectedItem(Object anObject) {
		// A null selection is ignored, so the current selection never becomes empty through this
		// call.
		if(anObject == null) return;
		// Picking the "others" entry opens the color dialog instead of selecting that string; the
		// chosen color replaces it as the item to select.
		if(anObject.equals(ResMsgOcas.getString("TITLE_COLOR_OTHERS"))) {
			// The dialog is static and built once with the first combo box's window, so every
			// combo box shares it and its last color.
			if (__dlg == null) {
				__dlg = new ColorChooserDlg(_window);
				__dlg.pack();
			}
			__dlg.setVisible(true);

			Color color = __dlg.getColor();
			// On cancel or no color the selection is left as it was, but an action event is still
			// fired so listeners see that the combo box was used.
			if(color == null || !__dlg.getResult()) {
				fireActionEvent();
				return;
			}
			anObject = color;
			// The custom color is added before selection, because it has to be in the list for the
			// combo box to select it.
			addColorUsed(color);
		}
		super.setSelectedItem(anObject);
	}

	/**
	 * This method add a given color in combo box
	 *
	 * @param color The given color
	 */
	public void addColorUsed(Color color) {
		// The "others" entry is removed and appended again so it stays last after the new color.
		// Choosing the same color twice adds a duplicate item.
		removeItem(ResMsgOcas.getString("TITLE_COLOR_OTHERS"));
		addItem(color);
		addItem(ResMsgOcas.getString("TITLE_COLOR_OTHERS"));
	}

	/**
	 * This subclass uses to change default rendering. It extends DefaultListCellRenderer
	 */
	public class AltaColorRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index,
		                                              boolean isSelected, boolean cellHasFocus) {
			// Get the default renderer
			JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index,
			                                                           isSelected, cellHasFocus);
			if(value == null) return label;
			// A color cell shows a single space so the label keeps its text height while the
			// background shows the color.
			if(value instanceof Color) {
				label.setBackground((Color) value);
				label.setText(" ");
			}
			else {
				// Set the displayed text in the label
				label.setText(String.valueOf(value));
			}
			return label;
		}
	}

	/**
	 * This subclass is used to display the dialog box for color choice. It extends JDialogCecilia
	 */
	public class ColorChooserDlg extends JDialogCecilia {
		// Color chooser
		ColorChooser _colorChooser;

		/**
		 * This constructor creates the dialog box with a given window
		 *
		 * @param owner The given window
		 */
		public ColorChooserDlg(Window owner) {
			// The dialog is modal, so setVisible in setSelectedItem blocks until the user closes
			// it.
			super(owner, ResMsgOcas.getString("TITLE_COLOR_TYPE"), true);
			setLocationRelativeTo(owner);
			build();
		}

		/**
		 * This method creates the dialog box with a color chooser
		 */
		private void build() {
			setLayout(new GridBagLayout());
			_colorChooser = new ColorChooser();
			add(_colorChooser, new GridBagConstraints(0, 0, 1,
			                                          1, 100, 100,
			                                          GridBagConstraints.CENTER,
			                                          GridBagConstraints.BOTH,
			                                          new Insets(5, 5, 5, 5), 0, 0));
			add(createButPanel(), new GridBagConstraints(0, 1, 1, 1, 0, 100,
			                                             GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			                                             new Insets(5, 5, 5, 5), 0, 0));
		}

		@Override
		protected JComponent createButPanel() {
			JPanel panel = (JPanel) super.createButPanel();
			JButton button = new JButton(ResMsgOcas.getString("TITLE_COLOR_ADVANCED"));
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					AltaColorPanel.DlgColor dlgColor= createAdvancedColorDlg();
					Color currentColor = getColor();
					dlgColor.setVisible(true);
					if(!dlgColor.getResult()) return;
					Color color = dlgColor.getChooser().getColor();
					// The reference comparison only skips the exact same Color instance; an equal
					// color from a new instance is still set.
					if(color == null || color == currentColor) return;
					setColor(color);
				}
			});
			// The advanced button goes in column 1 of the inherited button panel; the negative
			// left inset pulls it closer to column 0.
			panel.add(button, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
			                                         GridBagConstraints.NONE, new Insets(0, -10, 0, 0), 0, 0));
			return panel;
		}

		@Override
		protected boolean verifyParameters() {
			// OK is accepted only while the chooser has a color.
			return getColor() != null;
		}

		/**
		 * This method set the given color
		 *
		 * @param c The color to set
		 */
		public void setColor(Color c) {
			_colorChooser.setColor(c);
		}

		/**
		 * This method get the selected color
		 *
		 * @return selected color
		 */
		public Color getColor() {
			return _colorChooser.getColor();
		}
	}

	/**
	 * The advanced dialog is built once per combo box and reused, unlike the static chooser
	 * dialog.
	 */
	private AltaColorPanel.DlgColor _colorDlg = null;
	/**
	 * This method create a dialog box for advance color selection
	 *
	 * @return the create dialog box
	 */
	private AltaColorPanel.DlgColor createAdvancedColorDlg() {
		if(_colorDlg == null) {
			final JColorChooser chooser = new JColorChooser();
			// preview color
			final AltaColorPanel.PreviewColorPanel previewChooser = new AltaColorPanel.PreviewColorPanel(false);
			// Panels 2 and 1 are removed in that order so removing the first does not shift the
			// index of the second; only panel 0 remains. This assumes the chooser has at least
			// three panels.
			AbstractColorChooserPanel tabColorPanel[] = chooser.getChooserPanels();
			chooser.removeChooserPanel(tabColorPanel[2]);
			chooser.removeChooserPanel(tabColorPanel[1]);
			chooser.setPreviewPanel(previewChooser);
			// The custom preview panel is kept in step with every selection change, because the
			// chooser does not update a replaced preview by itself.
			chooser.getSelectionModel().addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					previewChooser.setColor(chooser.getColor());
				}
			});
			_colorDlg = new AltaColorPanel.DlgColor(_window, chooser);
			_colorDlg.setLocationRelativeTo(_window);
		}
		return _colorDlg;
	}
}
