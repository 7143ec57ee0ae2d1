/*
 * Shows a Swing panel for picking one color, either from a fixed 6 by 8 palette or from an 18-slot
 * area of recently used colors, with a read-only field showing a code for the current color. Every
 * button is a custom-painted toggle button in one ButtonGroup, so at most one button across both
 * areas is shown selected. A palette click goes through setColor with the predefine flag, which
 * records the color in the recent area and notifies ColorListener objects. A recent-area click
 * only notifies, and the public setColor selects the matching button without notifying.
 * setEditable swaps each button's listeners so that clicks only display the code.
 */
package com.ralrolin.cecilia.dbobj.mbsa.system.gui;

import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class ColorChooser extends JPanel {

	/**
	 * The constructor reads this as [row][column] and loops over exactly 6 rows of 8, so a change
	 * of shape must be matched there.
	 */
	static Color[][] __predefineColors =
	{{new Color(255, 128, 128), new Color(255, 255, 128), new Color(128, 255, 128), new Color(0, 255,
		128), new Color(128, 255, 255), new Color(0, 128, 255), new Color(255, 128, 192), new Color(
		255, 128, 255)},
	{new Color(255, 0, 0), new Color(255, 255, 0), new Color(128, 255, 0), new Color(0, 255, 64), new Color(
		0, 255, 255), new Color(0, 128, 192), new Color(128, 128, 192), new Color(255, 0, 255)},
	{new Color(128, 64, 64), new Color(255, 128, 64), new Color(0, 255, 0), new Color(0, 128, 128), new Color(
		0, 65, 128), new Color(128, 128, 255), new Color(128, 0, 64), new Color(255, 0, 128)},
	{new Color(128, 0, 0), new Color(255, 128, 0), new Color(0, 128, 0), new Color(0, 128, 64), new Color(
		0, 0, 255), new Color(0, 0, 160), new Color(128, 0, 128), new Color(128, 0, 255)},
	{new Color(64, 0, 0), new Color(128, 64, 0), new Color(0, 64, 0), new Color(0, 64, 64), new Color(0, 0, 128), new Color(
		0, 0, 64), new Color(64, 0, 64), new Color(64, 0, 128)},
	{new Color(0, 0, 0), new Color(128, 128, 0), new Color(128, 128, 64), new Color(128, 128, 128),
		new Color(64, 128, 128), new Color(192, 192, 192), new Color(128, 192, 192), new Color(255,
			255, 255)}};
	static float[] __dashPattern =
	{2, 2, 2, 2};
	/**
	 * One-pixel dashed stroke (2 on, 2 off, starting 2 into the pattern) for the focus rectangle.
	 */
	private static BasicStroke __strokeFocus =
		new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1, __dashPattern, 2);
	/**
	 * Two-pixel solid stroke for the cross drawn on the selected button.
	 */
	private static BasicStroke __strokeSelect =
		new BasicStroke(2, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1);

	/**
	 * Toggle button that paints its own color square instead of the look-and-feel rendering, since
	 * paint never calls super.
	 */
	class ColorButton extends JToggleButton {

		Color _color;
		/**
		 * Starts true, so the listeners added right after construction are the set treated as the
		 * editable one.
		 */
		boolean _butEditable;
		/** Action used while the button is not editable: only shows the color code. */
		ActionListener __disabledAction = new ActionListener() {

			/** @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
			@Override
			public void actionPerformed(ActionEvent e) {
				_colorCodeTextField.setText(getColorCodeText(_color));
			}
		};
		/**
		 * Filled only on the first switch to non-editable, and re-added when editing is turned
		 * back on.
		 */
		ActionListener[] _enabledActions;

		ColorButton(Color color) {
			_color = color;
			setBackground(color);
			// Not opaque, so Swing paints the panel background behind the margins that paint
			// leaves undrawn.
			setOpaque(false);
			_butEditable = true;
		}

		public void setColor(Color color) {
			// Color.equals compares the packed RGB and alpha value, so an equal color skips the
			// repaint.
			if(_color.equals(color)) return;
			_color = color;
			repaint();
		}

		public void setEditable(boolean editable) {
			if(_butEditable == editable) return;

			// Going non-editable removes every current listener, including the chooser's own, and
			// installs the code-only action, so clicks no longer reach setColor or the
			// ColorListeners.
			if(_butEditable) {
				_enabledActions = getActionListeners();
				for(int i = _enabledActions.length - 1; i >= 0; i--)
					removeActionListener(_enabledActions[i]);
				addActionListener(__disabledAction);
			} else {
				// This branch is reached only after the one above has run, because the guard
				// blocks repeats and the flag starts true, so _enabledActions is set.
				removeActionListener(__disabledAction);
				for(int i = _enabledActions.length - 1; i >= 0; i--)
					addActionListener(_enabledActions[i]);
			}
			_butEditable = editable;
		}

		public Color getColor() {
			return _color;
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.JComponent#getPreferredSize()
		 */
		@Override
		public Dimension getPreferredSize() {
			// The same fixed size is used for preferred, minimum and maximum size, so
			// GridBagLayout with fill NONE gives every button a 50 by 50 cell.
			return __colorDimension;
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.JComponent#getMinimumSize()
		 */
		@Override
		public Dimension getMinimumSize() {
			return __colorDimension;
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.JComponent#getMaximumSize()
		 */
		@Override
		public Dimension getMaximumSize() {
			return __colorDimension;
		}

		/*
		 * (non-Javadoc)
		 * @see java.awt.Component#paint(java.awt.Graphics)
		 */
		@Override
		public void paint(Graphics g) {

			int w = getSize().width;
			int h = getSize().height;
			// m is the inset of each layer: the focus rectangle at 5, the selection border at 7
			// and the fill at 10. On a 50 by 50 button these span 5..45, 7..42 and 10..40.
			int m = 5;

			// retrieve the graphics
			Graphics2D g2 = (Graphics2D) g;
			// Color, stroke and antialiasing are saved here and restored at the end, so the
			// changes do not leak into later painting with this Graphics.
			Color oldColor = g2.getColor();
			Stroke oldStroke = g2.getStroke();
			Object oldAntiAliassing = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

			// A disabled button draws only a flat light-gray square, with no focus, selection,
			// bevel or cross.
			boolean enabled = isEnabled();

			// if focus, doesn't if not enabled
			if(hasFocus() && enabled) {
				g2.setStroke(__strokeFocus);
				g2.setColor(Color.black);
				g2.drawRect(m, m, w - 2 * m, h - 2 * m);
			}
			// draw the select border
			m += 2;
			if(isSelected() && enabled) {
				g2.setColor(Color.black);
				g2.drawRect(m, m, w - 2 * m - 1, h - 2 * m - 1);
			}
			// draw the color button
			g2.setColor(enabled ? _color : __color3Dc);
			m += 3;
			g2.fillRect(m, m, w - 2 * m + 1, h - 2 * m + 1);
			// draw the border 3d if enabled
			if(enabled) {
				// initialize region
				int x1 = m;
				int y1 = m;
				int x2 = w - m;
				int y2 = h - m;
				// draw in order
				g2.setColor(__color3Da);
				// The gray and dark-gray lines sit two and one pixels outside the fill on the top
				// and left, and the light-gray and white lines sit on the bottom and right. With m
				// at 10 on 50 by 50, that puts them at 8 and 9, then 40 and 41, giving a sunken
				// look.
				g2.drawLine(x1 - 2, y1 - 2, x2 + 1, y1 - 2);
				g2.drawLine(x1 - 2, y1 - 2, x1 - 2, y2 + 1);
				g2.setColor(__color3Db);
				g2.drawLine(x1 - 1, y1 - 1, x2 + 0, y1 - 1);
				g2.drawLine(x1 - 1, y1 - 1, x1 - 1, y2 + 0);
				g2.setColor(__color3Dc);
				g2.drawLine(x2 + 0, y2 + 0, x1 - 1, y2 + 0);
				g2.drawLine(x2 + 0, y2 + 0, x2 + 0, y1 - 1);
				g2.setColor(__color3Dd);
				g2.drawLine(x2 + 1, y2 + 1, x1 - 2, y2 + 1);
				g2.drawLine(x2 + 1, y2 + 1, x2 + 1, y1 - 2);
			}

			// draw for selected item if enabled
			if(isSelected() && enabled) {
				// initialize region
				int x1 = m;
				int y1 = m;
				int x2 = w - m;
				int y2 = h - m;
				// choose roughly color contrasted
				int r = (_color.getRed() * 299 + _color.getGreen() * 587 + _color.getBlue() * 144) / 1000;
				if(r < 125) g2.setColor(Color.white);
				else g2.setColor(Color.black);
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				// draw selected
				g2.setStroke(__strokeSelect);
				// Two diagonals across the filled square, drawn antialiased with the 2-pixel
				// stroke.
				g2.drawLine(x1, y1, x2, y2);
				g2.drawLine(x1, y2, x2, y1);
			}
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntiAliassing);
			g2.setStroke(oldStroke);
			g2.setColor(oldColor);
		}
	};

	static Color __colorBG = new Color(240, 240, 240);
	/**
	 * 3d effect : gray at top left (outer line) <br>
	 * (160, 160, 160)
	 */
	static Color __color3Da = new Color(160, 160, 160);
	/**
	 * 3d effect : dark gray at top left (inner line) <br>
	 * (105, 105, 105)
	 */
	static Color __color3Db = new Color(105, 105, 105);
	/**
	 * 3d effect : light gray at bottom right <br>
	 * (227, 227, 227)
	 */
	static Color __color3Dc = new Color(227, 227, 227);
	/**
	 * 3d effect : white at bottom right <br>
	 * (255, 255, 255)
	 */
	static Color __color3Dd = new Color(255, 255, 255);
	/**
	 * Shared by the size overrides of every ColorButton.
	 */
	static Dimension __colorDimension = new Dimension(50, 50);
	JLabel _lblPredefine;
	JLabel _lblLast;

	private String getColorCodeText(Color c) {
		// The RGB channels as six uppercase hex digits, for example (255,128,64) gives "FF8040",
		// passed with the three decimal channels to the COLOR_CODE message resource. Alpha is left
		// out.
		return ResMsgOcas.msgFormat("COLOR_CODE", String.format("%02x%02x%02x", c.getRed(),
			c.getGreen(), c.getBlue()).toUpperCase(), c.getRed(), c.getGreen(), c.getBlue());
	}

	JTextField _colorCodeTextField;

	public ColorChooser() {
		super(new GridBagLayout(), true);
		setBackground(__colorBG);

		// Instance field initializers run before this body, so _selectedColor is already white
		// here even though it is declared further down.
		_colorCodeTextField = new JTextField(getColorCodeText(_selectedColor));
		_colorCodeTextField.setBorder(BorderFactory.createEmptyBorder());
		_colorCodeTextField.setEditable(false);

		// Predefine colors area
		_lblPredefine = new JLabel(ResMsgOcas.getString("VOC_COLOR_DEFINE"));
		// Grid plan: labels and the code field are on row 0, the palette fills columns 0-7 of rows
		// 1-6, an empty stretching panel in column 8 acts as a separator, and the recent area
		// fills columns 9-11.
		add(_lblPredefine, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(5, 7, 2, 0), 0, 0));
		for(int y = 0; y < 6; y++) {
			for(int x = 0; x < 8; x++) {
				Component but = createPredefineColorButton(__predefineColors[y][x]);
				add(but, new GridBagConstraints(x, y + 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			}
		}
		// add separator
		add(new JPanel(), new GridBagConstraints(8, 0, 1, 7, 1.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));

		// Last selected color area
		_lblLast = new JLabel(ResMsgOcas.getString("VOC_COLOR_LAST"));
		add(_lblLast, new GridBagConstraints(9, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(5, 7, 2, 0), 0, 0));
		for(int y = 0; y < 6; y++) {
			for(int x = 0; x < 3; x++) {
				// Eighteen recent-color buttons, each starting white and each counted as free in
				// _nbrFreeColor.
				Component but = createLastColorButton();
				add(but, new GridBagConstraints(9 + x, y + 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			}
		}

		// Color code text field
		add(_colorCodeTextField, new GridBagConstraints(4, 0, 4, 1, 1.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(5, 0, 2, 0), 0, 0));
	}

	/**
	 * Keyed by Color.equals, so a repeated palette color would overwrite the earlier entry, and
	 * that button would then be skipped by setEnabled and setEditable.
	 */
	Map<Color, ColorButton> _mapPredefineColors = new HashMap<Color, ColorButton>();
	ButtonGroup _buttonGroup = new ButtonGroup();

	private Component createPredefineColorButton(Color color) {
		ColorButton result = new ColorButton(color);
		_buttonGroup.add(result);
		_mapPredefineColors.put(color, result);

		result.addActionListener(new ActionListener() {

			/*
			 * (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				ColorButton colorBut = (ColorButton) e.getSource();
				// The ButtonGroup has already selected the clicked button, so setColor only
				// records the color in the recent area and notifies.
				setColor(colorBut.getColor(), true, false);
			}
		});
		return result;
	}

	/**
	 * Maps each color shown in the recent area to its button; the list keeps the buttons in
	 * creation order for round-robin reuse.
	 */
	Map<Color, ColorButton> _mapLastColors = new HashMap<Color, ColorButton>();
	List<ColorButton> _lstLastColors = new ArrayList<ColorButton>(20);
	/**
	 * _idxFreeColor is the next slot to fill, wrapping around; _nbrFreeColor counts slots that
	 * have not yet received a color.
	 */
	int _idxFreeColor = 0;
	int _nbrFreeColor = 0;

	private Component createLastColorButton() {
		Color color = Color.white;
		ColorButton result = new ColorButton(color);
		_lstLastColors.add(result);
		_nbrFreeColor++;
		_buttonGroup.add(result);

		result.addActionListener(new ActionListener() {

			/*
			 * (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				ColorButton colorBut = (ColorButton) e.getSource();
				// The last flag keeps the color from being added to the recent area again; it is
				// only announced.
				setColor(colorBut.getColor(), false, true);
			}
		});
		return result;
	}

	/**
	 * The current color; it becomes null after setColor(null).
	 */
	Color _selectedColor = Color.white;
	protected boolean _bEditable;

	public void setColor(Color color) {
		// Selects the matching button and records the color, but never notifies ColorListeners.
		setColor(color, false, false);
	}

	public Color getColor() {
		return _selectedColor;
	}

	/**
	 * Puts the color in the last colors area, reusing the oldest button when all are taken.
	 */
	protected ColorButton setLastColor(Color color) {
		// A color already shown keeps its button. Otherwise slots are handed out in turn: the
		// first 18 distinct colors take slots 0 to 17, and the 19th wraps to slot 0 and evicts
		// that slot's color.
		ColorButton lastBut = _mapLastColors.get(color);
		if(lastBut == null) {
			if(_idxFreeColor >= _lstLastColors.size()) _idxFreeColor = 0;
			lastBut = _lstLastColors.get(_idxFreeColor++);
			// Eviction is needed only once every slot is used, since free slots still hold the
			// initial white, which was never put in the map.
			if(_nbrFreeColor <= 0) {
				Color oldColor = lastBut.getColor();
				_mapLastColors.remove(oldColor);
			} else {
				_nbrFreeColor--;
			}
			_mapLastColors.put(color, lastBut);

			lastBut.setColor(color);
		}
		return lastBut;
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		boolean oldEnabled = isEnabled();
		super.setEnabled(enabled);
		// Child components are updated only on a real change, after super.setEnabled has run.
		if(oldEnabled != enabled) {
			_lblPredefine.setEnabled(enabled);
			for(ColorButton but : _mapPredefineColors.values())
				but.setEnabled(enabled);
			_lblLast.setEnabled(enabled);
			for(ColorButton but : _lstLastColors)
				but.setEnabled(enabled);
			_colorCodeTextField.setEnabled(enabled);
		}
	}

	public void setEditable(boolean editable) {
		_bEditable = editable;
		// The last area is covered through the list, so its free slots change mode as well.
		for(ColorButton colorButton : _mapPredefineColors.values()) {
			colorButton.setEditable(editable);
		}
		for(ColorButton colorButton : _lstLastColors) {
			colorButton.setEditable(editable);
		}
	}

	protected void setColor(Color color, boolean predefine, boolean last) {
		Color oldColor = _selectedColor;
		// Setting the current color again returns without notifying; a null on either side falls
		// through, and a null color clears the text and the group selection.
		if(oldColor != null && color != null && color.equals(oldColor)) return;

		_colorCodeTextField.setText(color == null ? "" : getColorCodeText(color));
		_selectedColor = color;
		if(_selectedColor == null) {
			_buttonGroup.clearSelection();
		} else {
			// Click path: the button is already selected, a palette color is also recorded in the
			// recent area, and listeners are notified.
			if(last || predefine) {
				if(!last) setLastColor(color);
				fireChangeColor(color);
			} else {
				// Programmatic path: the palette button is preferred when the color is in the
				// palette, otherwise the recent slot is used. setLastColor runs either way, so
				// palette colors also take recent slots.
				ColorButton preDefineBut = _mapPredefineColors.get(color);
				ColorButton lastBut = setLastColor(color);
				if(preDefineBut != null) {
					preDefineBut.setSelected(true);
				} else {
					lastBut.setSelected(true);
				}
			}
		}

	}

	ArrayList<ColorListener> _listeners = new ArrayList<ColorListener>();

	public static interface ColorListener {

		void change(Color color);
	};

	public void addColorListener(ColorListener l) {
		// Compared with equals, so adding the same listener twice has no effect.
		if(!_listeners.contains(l)) _listeners.add(l);
	}

	public void removeColorListener(ColorListener l) {
		_listeners.remove(l);
	}

	private void fireChangeColor(Color color) {
		// The indexed loop rereads the size on each pass, so a listener added during a change call
		// is called in the same pass.
		for(int i = 0; i < _listeners.size(); i++) {
			_listeners.get(i).change(color);
		}
	}

	/**
	 * Demo frame with one chooser: the "Disable" checkbox drives setEnabled inverted, and the
	 * other checkbox drives setEditable.
	 */
	public static void main(String[] args) {
		JFrame frm = new JFrame();
		frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		final ColorChooser colorChooser = new ColorChooser();
		final JCheckBox enableCheck = new JCheckBox("Disable color");
		enableCheck.setSelected(false);
		enableCheck.addActionListener(new ActionListener() {

			/** @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
			@Override
			public void actionPerformed(ActionEvent e) {
				colorChooser.setEnabled(!enableCheck.isSelected());
			}
		});
		final JCheckBox editableCheck = new JCheckBox("Editable color");
		editableCheck.setSelected(true);
		editableCheck.addActionListener(new ActionListener() {

			/** @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
			@Override
			public void actionPerformed(ActionEvent e) {
				colorChooser.setEditable(editableCheck.isSelected());
			}
		});
		JPanel panel = new JPanel(new FlowLayout());
		panel.add(enableCheck);
		panel.add(editableCheck);
		frm.getContentPane().add(panel, BorderLayout.NORTH);
		frm.getContentPane().add(colorChooser, BorderLayout.CENTER);
		frm.pack();
		frm.setLocationRelativeTo(null);
		frm.setVisible(true);
	}
}
