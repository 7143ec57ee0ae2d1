/*
 * Modal dialog for editing a component's size, icon, border and fill colours and its
 * auto-move-port flag. A caller loads the controls from a component with copyToCtrl, shows the
 * dialog, and afterwards reads the getters back. The width and height fields each keep the text
 * they held when they gained focus, so that with keep-proportion on, an edit to one rescales the
 * other when focus leaves. The icon can be picked from a shared chooser dialog or typed as a path;
 * verifyParameters resolves the typed path into _currentIcon. The keep-proportion choice is read
 * from the application options when the dialog is built and written back after a successful
 * validation.
 */
package com.ralrolin.cecilia.dbobj.mbsa.component.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.ColorButton;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.general.icon.gui.IconDlgChooser;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class AltaIconAndSizeDlg extends JDialogCecilia {

	/**
	 * Option key holding the keep-proportion choice as "true" or "false" text; make reads it and
	 * validDialog writes it.
	 */
	private static final String ICON_KEEP_PROPORTION_KEY = AltaIconAndSizeDlg.class.getName() + "#KeyKeepProportion";

	private CeciliaAppl _application = null;

	/**
	 * Icon currently chosen, or null for none; set by copyToCtrl, by the chooser button and by
	 * verifyParameters, and returned by getIcon.
	 */
	private DBIcon _currentIcon = null;

	private JLabel _widthLabel = new JLabel(ResMsgVoc.getString("VOC_WIDTH") + " : ");
	private JLabel _heightLabel = new JLabel(ResMsgVoc.getString("VOC_HEIGHT") + " : ");
	/**
	 * Starts at 80 until copyToCtrl puts in the component's own width; the height field below
	 * works the same way.
	 */
	private JTextField _width = new JTextField(Integer.toString(80));
	private JTextField _height = new JTextField(Integer.toString(80));
	private JCheckBox _keepProportion = new JCheckBox(ResMsgOcas.getString("ICON_KEEP_PROPRTION"));
	private JLabel _iconLabel = new JLabel(ResMsgOcas.getString("MODEL_EDIT_FILE_ICON") + " : ");
	private JTextField _iconFile = new JTextField("");
	private JButton _selectIconButton = new JButton("...");

	private JCheckBox _drawBorderOption = new JCheckBox(ResMsgOcas.getString("MODEL_EDIT_DRAW_BORDER"), true);
	private ColorButton _ctrlColorDraw = new ColorButton(ResMsgVoc.getString("VOC_LINE"));

	private JCheckBox _fillBorderOption = new JCheckBox(ResMsgOcas.getString("MODEL_EDIT_FILL_BORDER"), false);
	private ColorButton _ctrlColorFill = new ColorButton(ResMsgVoc.getString("VOC_FILLING"));

	private JCheckBox _autoMovePortOption = new JCheckBox(ResMsgOcas.getString("MODEL_EDIT_FLOW_AUTO_MOVA"), true);

	/**
	 * A single chooser shared by every instance of this dialog, built lazily by
	 * createIconDlgChooser; _lockerDlgIcon guards its creation.
	 */
	private static IconDlgChooser _dlgIcon = null;
	private static Object _lockerDlgIcon = new Object();

	public AltaIconAndSizeDlg(Window win, CeciliaAppl appl) {
		super(win, true);
		_application = appl;
		setTitle(ResMsgOcas.getString("TITLE_SIZE_ICON"));

		make();

		setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
	}

	/**
	 * Listeners are attached before layout. The keep-proportion box is loaded from the stored
	 * option, where Boolean.parseBoolean treats an unset or unexpected value as false. init() runs
	 * before pack() so the final size fits the finished content.
	 */
	private void make() {
		createCtrls();

		JPanel rightPanel = new JPanel(new GridBagLayout());
		rightPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 5));

		// --------------------------------------------------------------------
		// Dimensions
		// --------------------------------------------------------------------
		JPanel topPanel = new JPanel(new GridBagLayout());
		topPanel.add(_widthLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
		topPanel.add(_width, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));

		topPanel.add(_heightLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
		topPanel.add(_height, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));

		topPanel.add(_keepProportion, new GridBagConstraints(2, 1, 1, 2, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));

		rightPanel.add(topPanel, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
		// --------------------------------------------------------------------

		// --------------------------------------------------------------------
		// Icône
		// --------------------------------------------------------------------
		rightPanel.add(_iconLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
		rightPanel.add(_iconFile, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
		rightPanel.add(_selectIconButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
		// --------------------------------------------------------------------

		// --------------------------------------------------------------------
		// Bordure
		// --------------------------------------------------------------------
		JPanel bottomPanel = new JPanel(new GridBagLayout());
		bottomPanel.add(_drawBorderOption, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
		// Boolean.getBoolean reads a system property. When it is "true", the colour buttons and
		// fill checkbox are never added, and the panel shows only the draw-border checkbox at its
		// natural width. copyToCtrl still loads the hidden controls, so the colour getters return
		// the component's own colours.
		if(!Boolean.getBoolean("cecilia.BackwardCompatibility.62x")) {
			bottomPanel.add(_ctrlColorDraw, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
			// This empty label takes all spare width (weight 1.0), which pushes the fill checkbox
			// and its colour button to the right edge.
			bottomPanel.add(new JLabel(), new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			bottomPanel.add(_fillBorderOption, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
			bottomPanel.add(_ctrlColorFill, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));

			rightPanel.add(bottomPanel, new GridBagConstraints(0, 2, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
		} else {
			rightPanel.add(bottomPanel, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
		}
		// --------------------------------------------------------------------

		// --------------------------------------------------------------------
		// Divers
		// --------------------------------------------------------------------
		rightPanel.add(_autoMovePortOption, new GridBagConstraints(0, 3, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
		// --------------------------------------------------------------------

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(rightPanel, BorderLayout.CENTER);
		getContentPane().add(createButPanel(), BorderLayout.SOUTH);

		_keepProportion.setSelected(Boolean.parseBoolean(_application.getPlugable().getOption(ICON_KEEP_PROPORTION_KEY)));

		init();

		pack();
	}

	/**
	 * Text each field held when it last gained focus, used as the baseline for proportional
	 * rescaling. It is null before the field's first focus; Integer.parseInt then throws
	 * NumberFormatException, which is caught, so no rescale happens.
	 */
	String _oldValueForFocusWidth;
	String _oldValueForFocusHeight;

	private void createCtrls() {

		_width.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				_oldValueForFocusWidth = _width.getText().trim();
				super.focusGained(e);
			}

			@Override
			public void focusLost(FocusEvent e) {
				doFocusLostWidth();
				super.focusLost(e);
			}

		});

		_height.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				_oldValueForFocusHeight = _height.getText().trim();
				super.focusGained(e);
			}

			@Override
			public void focusLost(FocusEvent e) {
				doFocusLostHeight();
				super.focusLost(e);
			}

		});

		// Opens the shared chooser with the current icon's folder preselected. It stops on cancel,
		// on no folder, or when no wrap is found. Width, height, path and _currentIcon change only
		// when the chosen icon's image loads, and the size fields take the image's natural pixel
		// size.
		_selectIconButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				IconDlgChooser dlg = createIconDlgChooser();

				DBIcon dbIcon = _currentIcon;
				if (dbIcon != null)
					dlg.setSelectFolder(dbIcon.getDBFolder());

				dlg.setVisible(true);
				if (!dlg.getResult())
					return;

				DBFolder dbFolder = dlg.getSelectFolder();
				if (dbFolder == null)
					return;

				DBWrap dbWrap = _application.getDAOFactory().findOrCreateWrap(dbFolder);
				if (dbWrap == null)
					return;

				dbIcon = (DBIcon) dbWrap;
				ImageIcon image = dbIcon.getImage();
				if (image != null) {
					_width.setText(Integer.toString(image.getIconWidth()));
					_height.setText(Integer.toString(image.getIconHeight()));
					_iconFile.setText(dbFolder.getRefPath());
					_currentIcon = dbIcon;
				}
			}
		});
		// Checks a typed path as focus leaves. An unknown path reverts to the current icon's path,
		// or to empty if there is none. The same icon as the current one leaves the sizes alone. A
		// different valid icon with an image resets the sizes to its natural size, but
		// _currentIcon is updated only later, by verifyParameters.
		_iconFile.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				String dbPath = _iconFile.getText().trim();
				DBIcon dbIcon = null;
				if (!dbPath.isEmpty()) {
					dbIcon = verifyDBIcon(dbPath);
					if (dbIcon == null) {
						if (_currentIcon == null)
							_iconFile.setText("");
						else
							_iconFile.setText(_currentIcon.getRefPath());
					} else if (dbIcon.equals(_currentIcon))
						dbIcon = null;
					if (dbIcon != null) {
						ImageIcon image = dbIcon.getImage();
						if (image != null) {
							_width.setText(Integer.toString(image.getIconWidth()));
							_height.setText(Integer.toString(image.getIconHeight()));
						}
					}
				}
				super.focusLost(e);
			}

		});
		// Each colour button is enabled only while its checkbox is ticked, matching the state
		// copyToCtrl sets up.
		_drawBorderOption.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				_ctrlColorDraw.setEnabled(_drawBorderOption.isSelected());
			}
		});
		_fillBorderOption.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				_ctrlColorFill.setEnabled(_fillBorderOption.isSelected());
			}
		});
	}

	/**
	 * With keep-proportion on, scales the height by new width over old width. For example, width
	 * 80 edited to 40 gives coef 2.0, so height 60 becomes 30. The int cast truncates, so height
	 * 25 becomes 12. If any of the three texts fails to parse, the method silently changes
	 * nothing.
	 */
	protected void doFocusLostWidth() {
		if (_keepProportion.isSelected()) {
			try {
				String curValue = _width.getText().trim();

				int old1 = Integer.parseInt(_oldValueForFocusWidth);
				int cur1 = Integer.parseInt(curValue);

				// A starting width of 0 gives no ratio, so the height is left as it is.
				if (old1 != cur1 && old1 != 0) {
					// coef is old over new, so dividing the other dimension by it multiplies that
					// dimension by new over old.
					double coef = (double) old1 / (double) cur1;

					int old2 = Integer.parseInt(_height.getText().trim());
					int cur2 = (int) (old2 / coef);

					_height.setText(Integer.toString(cur2));
				}

			} catch (NumberFormatException e) {
				// nop
			}
		}
	}

	/**
	 * Mirror of doFocusLostWidth: scales the width by new height over old height. For example,
	 * height 50 edited to 100 with width 30 gives coef 0.5, so the width becomes 60.
	 */
	protected void doFocusLostHeight() {
		if (_keepProportion.isSelected()) {
			try {
				String curValue = _height.getText().trim();

				int old1 = Integer.parseInt(_oldValueForFocusHeight);
				int cur1 = Integer.parseInt(curValue);

				if (old1 != cur1 && old1 != 0) {
					double coef = (double) old1 / (double) cur1;

					int old2 = Integer.parseInt(_width.getText().trim());
					int cur2 = (int) (old2 / coef);

					_width.setText(Integer.toString(cur2));
				}

			} catch (NumberFormatException e) {
				// nop
			}
		}
	}

	/**
	 * Looks the path up under the image folder family's root and wraps it. Returns null for an
	 * empty path, an unknown folder, or no wrap.
	 */
	DBIcon verifyDBIcon(String dbPath) {
		if (!dbPath.isEmpty()) {
			DBFolder dbFolder = _application
					.getDAOFactory()
					.createFolderDAO()
					.findFolder(com.ralrolin.cecilia.db.DBFolder.Family.IMAG.getRootName(), dbPath);
			if (dbFolder != null) {
				DBWrap dbWrap = _application.getDAOFactory().findOrCreateWrap(dbFolder);
				if (dbWrap != null)
					return (DBIcon) dbWrap;
			}
		}
		return null;
	}

	/**
	 * Double-checked lazy creation under _lockerDlgIcon. The chooser's parent is the window
	 * ancestor of whichever dialog asked first, and every later instance reuses that same chooser.
	 */
	protected IconDlgChooser createIconDlgChooser() {
		if (_dlgIcon == null) {
			synchronized (_lockerDlgIcon) {
				IconDlgChooser dlg = null;
				if (_dlgIcon == null) {
					Window win = SwingUtilities.getWindowAncestor(this);
					dlg = new IconDlgChooser(win, _application);
				}
				if (dlg != null && _dlgIcon == null)
					_dlgIcon = dlg;
			}
		}
		return _dlgIcon;
	}

	/**
	 * Must run before the dialog is shown, and it replaces _currentIcon. A null colour unticks its
	 * checkbox but still gives the button a default, black for line and white for fill, so
	 * re-ticking the box yields a usable colour.
	 */
	public void copyToCtrl(AltaComponent currentComponent) {

		Color drawColor = currentComponent.getIconRenderer().getColorDraw();
		_drawBorderOption.setSelected(drawColor != null);
		_ctrlColorDraw.setColor(drawColor != null ? drawColor : Color.black);
		_ctrlColorDraw.setEnabled(_drawBorderOption.isSelected());

		Color fillColor = currentComponent.getIconRenderer().getColorFill();
		_fillBorderOption.setSelected(fillColor != null);
		_ctrlColorFill.setColor(fillColor != null ? fillColor : Color.white);
		_ctrlColorFill.setEnabled(_fillBorderOption.isSelected());

		_autoMovePortOption.setSelected(currentComponent.isAutoMovePort());

		_width.setText(Integer.toString(currentComponent.getWidth()));
		_height.setText(Integer.toString(currentComponent.getHeight()));

		_currentIcon = currentComponent.getIconRenderer().getDBIcon();
		_iconFile.setText(_currentIcon == null ? "" : _currentIcon.getRefPath());
	}

	/**
	 * A field that still has focus has not fired focusLost yet, so its pending rescale is applied
	 * here first. Without this, a width typed just before confirming would not adjust the height.
	 * The keep-proportion preference is saved only when the base class reports a positive result.
	 */
	@Override
	protected void validDialog() {
		if (_width.hasFocus())
			doFocusLostWidth();
		else if (_height.hasFocus())
			doFocusLostHeight();
		super.validDialog();
		if (getResult())
			_application.getPlugable().setOption(ICON_KEEP_PROPORTION_KEY, Boolean.toString(_keepProportion.isSelected()));
	}

	/**
	 * Width and height that are empty or not numeric pass this check, and the getters then return
	 * -1 for them. Numeric widths below 9 and heights below 5 are refused, and focus returns to
	 * the offending field. An empty icon path clears _currentIcon. A non-empty path must resolve
	 * to an icon whose image loads; on success it becomes _currentIcon.
	 */
	@Override
	protected boolean verifyParameters() {
		if (!_width.getText().trim().isEmpty()) {
			try {
				int value = Integer.parseInt(_width.getText().trim());
				if (value < 9) {
					JOptionPane.showMessageDialog(_width, "Entier >= 5 attendu");
					_width.requestFocus();
					return false;
				}
			} catch (NumberFormatException e) {
				// nop
			}
		}

		if (!_height.getText().trim().isEmpty()) {
			try {
				int value = Integer.parseInt(_height.getText().trim());
				if (value < 5) {
					JOptionPane.showMessageDialog(_height, "Entier >= 5 attendu");
					_height.requestFocus();
					return false;
				}
			} catch (NumberFormatException e) {
				// nop
			}
		}

		String dbPath = _iconFile.getText().trim();
		if (dbPath.isEmpty()) {
			_currentIcon = null;
		} else {
			DBIcon dbIcon = verifyDBIcon(dbPath);
			if (dbIcon == null || dbIcon.getImage() == null) {
				JOptionPane.showMessageDialog(_iconFile, "Icon invalide");
				_iconFile.requestFocus();
				return false;
			}
			_currentIcon = dbIcon;
		}

		return true;
	}

	/**
	 * Null means no border line is to be drawn, the same convention copyToCtrl reads from the
	 * renderer.
	 */
	public Color getColorDraw() {
		if (_drawBorderOption.isSelected())
			return _ctrlColorDraw.getColor();
		else
			return null;
	}

	/**
	 * Null means no fill, mirroring getColorFill on the renderer as read in copyToCtrl.
	 */
	public Color getColorFill() {
		if (_fillBorderOption.isSelected())
			return _ctrlColorFill.getColor();
		else
			return null;
	}

	public boolean isAutoMovePort() {
		return _autoMovePortOption.isSelected();
	}

	/**
	 * Returns the typed width, or -1 when the text is empty, not an integer, or below 9, so
	 * callers can treat -1 as no width given.
	 */
	public int getIconWidth() {
		if (!_width.getText().trim().isEmpty()) {
			try {
				int value = Integer.parseInt(_width.getText().trim());
				if (value < 9)
					return -1;
				else
					return value;
			} catch (NumberFormatException e) {
				// nop
			}
		}
		return -1;
	}

	/**
	 * Same rule as getIconWidth: -1 for empty, non-numeric or below-9 text, otherwise the typed
	 * height.
	 */
	public int getIconHeight() {
		if (!_height.getText().trim().isEmpty()) {
			try {
				int value = Integer.parseInt(_height.getText().trim());
				if (value < 9)
					return -1;
				else
					return value;
			} catch (NumberFormatException e) {
				// nop
			}
		}
		return -1;
	}

	/**
	 * Holds whatever was set last by copyToCtrl, the chooser or verifyParameters; null means the
	 * component should have no icon.
	 */
	public DBIcon getIcon() {
		return _currentIcon;
	}

}
