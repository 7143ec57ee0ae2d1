/*
 * Dialog for editing the display properties of drawing items: location, size, colors, arrows,
 * font, text with its alignment, and an icon. The caller loads it through the setVisible methods.
 * Each one shows or hides a property panel and fills its controls, using negative or special codes
 * for values that are unknown or mixed. After the dialog closes, the caller reads the results
 * through pairs of methods: an isValid method says whether the panel is shown and holds a definite
 * value, and the matching get or with method returns that value. Width and height can be kept in
 * proportion through focus listeners, and the keep-proportion choice is read from and saved to the
 * application's options.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.other.ColorButton;
import com.ralrolin.cecilia.core.swing.other.PartialCheckBox;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.general.icon.gui.IconDlgChooser;
import com.ralrolin.cecilia.dbobj.general.icon.gui.IconPanelPreview;
import com.ralrolin.cecilia.dbobj.mbsa.ResIcoOcas;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * The panel fields double as flags: a hidden panel means that group of properties does not apply,
 * and every isValid method checks that visibility before it looks at the control.
 */
@SuppressWarnings("serial")
public class VisioPropsDlg extends JDialogCecilia {
	
	/**
	 * Option key built from the package name, a dot, the fully qualified class name and a suffix.
	 * Its value is stored as the text "true" or "false". It is read when the size panel is built
	 * and written in validDialog only when the dialog is accepted.
	 */
	private static final String ICON_KEEP_PROPORTION_KEY = VisioPropsDlg.class.getPackage().getName()+'.'+VisioPropsDlg.class.getName()+".KeyKeepProportion";

	// ===================== Variables membres.	
	DBIcon _dbIcon;
	/**
	 * Source of the options store read and written for the keep-proportion choice, and of the DAO
	 * factory used to resolve a chosen icon folder.
	 */
	private CeciliaAppl _application;
	
	// ===================== Cr√©ation de la boite.
	public VisioPropsDlg(Window owner, CeciliaAppl appl) throws HeadlessException {
		// Owner window, localized title and a flag go to the base dialog before any component
		// exists.
		super(owner,
				ResMsgOcas.getString("DRAW_EDIT_PROPERTIES"),
				true);
		// Must be assigned before make(), because createPanelSize reads the keep-proportion option
		// through _application.
		_application = appl;
		_dbIcon = null;
		// Builds all panels. The panel and control fields are null until this call returns.
		make();
	}
	
	// ===================== Composants.
	JPanel _panelLocation;
	JPanel _panelSize;
	JPanel _panelColor;
	JPanel _panelArrows;
	JPanel _panelFont;
	JPanel _panelText;
	JPanel _panelIcon;
	
	JTextField _ctrlX;
	JTextField _ctrlY;
	JTextField _ctrlW;
	JTextField _ctrlH;
	JCheckBox _keepProportion;
	PartialCheckBox _ctrlColorBackOpak;
	ColorButton _ctrlColorFore;
	ColorButton _ctrlColorBack;
	PartialCheckBox _ctrlArrowBeg;
	PartialCheckBox _ctrlArrowEnd;
	PartialCheckBox _ctrlFontBold;
	PartialCheckBox _ctrlFontItalic;
	JComboBox<Integer> _ctrlFontSize;
	JTextArea _ctrlText;
	JToggleButton _ctrlAlignTop;
	JToggleButton _ctrlAlignMiddle;
	JToggleButton _ctrlAlignBottom;
	JToggleButton _ctrlAlignLeft;
	JToggleButton _ctrlAlignCenter;
	JToggleButton _ctrlAlignRight;
	IconPanelPreview _ctrlIconPreview;
	JButton _ctrlIconChange;
	JButton _ctrlIconResize;
	
	/**
	 * Holds the text panel on the left and the icon panel on the right. Its visibility is
	 * recomputed whenever either panel is shown or hidden.
	 */
	JSplitPane _ctrlSplit;
	
	/**
	 * Stacks the five small panels in one left column by incrementing y for each row. The column
	 * gets zero weight and no fill, so it keeps its preferred size, while the split pane gets
	 * weight 1.0 and BOTH fill and takes all extra space. The button row comes from the base
	 * class's createButPanel.
	 */
	private void make() {
		JPanel center = new JPanel(new GridBagLayout());
		final JPanel left = new JPanel(new GridBagLayout());
		int y = 0;
		left.add(_panelLocation=createPanelLocation(), new GridBagConstraints(0, y++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS_NONE, 0, 0));
		left.add(_panelSize=createPanelSize(), new GridBagConstraints(0, y++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS_NONE, 0, 0));
		left.add(_panelColor=createPanelColor(), new GridBagConstraints(0, y++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS_NONE, 0, 0));
		left.add(_panelArrows=createPanelArrows(), new GridBagConstraints(0, y++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS_NONE, 0, 0));
		left.add(_panelFont=createPanelFont(), new GridBagConstraints(0, y++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS_NONE, 0, 0));
		center.add(left, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS_NONE, 0, 0));
		
		_ctrlSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _panelText=createPanelText(), _panelIcon=createPanelIcon());
		center.add(_ctrlSplit, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS_NONE, 0, 0));
		
		center.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(createButPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Wraps the component in an outer empty margin and an inner etched titled frame, so the titled
	 * frames keep 5 pixels of space on each side.
	 */
	private void setTitleBorder(JComponent component, String title) {
		component.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(2, 5, 2, 5),
				BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title)));
	}

	private static final Insets INSETS_NONE = new Insets(0, 0, 0, 0);
	private static final Insets INSETS_STD = new Insets(5, 5, 5, 5);
	
	/**
	 * Two five-column fields, each with its label. Only the fields have horizontal weight, so they
	 * absorb any extra width.
	 */
	private JPanel createPanelLocation() {
		JPanel result = new JPanel(new GridBagLayout());
		_ctrlX = new JTextField(5);
		_ctrlY = new JTextField(5);
		result.add(new JLabel(ResMsgVoc.getString("VOC_HORIZONTAL")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, INSETS_STD, 0, 0));
		result.add(_ctrlX, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, INSETS_STD, 0, 0));
		result.add(new JLabel(ResMsgVoc.getString("VOC_VERTICAL")), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, INSETS_STD, 0, 0));
		result.add(_ctrlY, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, INSETS_STD, 0, 0));
		setTitleBorder(result, ResMsgOcas.getString("MENU_LOCATE"));
		return result;
	}

	/**
	 * The width and height fields record their trimmed text when they gain focus. On focus loss,
	 * doFocusLostWidth or doFocusLostHeight compares the new text with that snapshot and may
	 * rescale the other field.
	 */
	private JPanel createPanelSize() {
		JPanel result = new JPanel(new GridBagLayout());
		_keepProportion = new JCheckBox(ResMsgOcas.getString("ICON_KEEP_PROPRTION"));
		_ctrlW = new JTextField(5);
		_ctrlW.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				_oldValueForFocusWidth = _ctrlW.getText().trim();
				super.focusGained(e);
			}
			@Override
			public void focusLost(FocusEvent e) {
				doFocusLostWidth();
				super.focusLost(e);
			}
		});
		_ctrlH = new JTextField(5);
		_ctrlH.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				_oldValueForFocusHeight = _ctrlH.getText().trim();
				super.focusGained(e);
			}
			@Override
			public void focusLost(FocusEvent e) {
				doFocusLostHeight();
				super.focusLost(e);
			}
		});

		// The checkbox spans all four columns on the first row, above the width and height pairs.
		result.add(_keepProportion , new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, INSETS_STD, 0, 0));
		result.add(new JLabel(ResMsgVoc.getString("VOC_WIDTH")), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, INSETS_STD, 0, 0));
		result.add(_ctrlW, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, INSETS_STD, 0, 0));
		result.add(new JLabel(ResMsgVoc.getString("VOC_HEIGHT")), new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, INSETS_STD, 0, 0));
		result.add(_ctrlH, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, INSETS_STD, 0, 0));

		setTitleBorder(result, ResMsgVoc.getString("VOC_SIZE"));
		
		// Boolean.parseBoolean returns false for a missing option or any text other than "true"
		// (ignoring case), so the box starts unchecked until the option has been saved once.
		_keepProportion.setSelected(
				Boolean.parseBoolean(
						_application.getPlugable().getOption(ICON_KEEP_PROPORTION_KEY)));
		return result;
	}

	/**
	 * Snapshots taken at focus gain. Until a field has been focused its snapshot is null, and
	 * Integer.parseInt(null) throws NumberFormatException, which the handlers below catch, so
	 * nothing is rescaled.
	 */
	String _oldValueForFocusWidth;
	String _oldValueForFocusHeight;
	
	/**
	 * Rescales the height by the same ratio as the width change. Example: width goes from 100 to
	 * 150 and height is 40, so coef = 100/150 ≈ 0.667 and the height becomes (int)(40 / 0.667) =
	 * 60, truncated toward zero. It does nothing when the checkbox is disabled, which
	 * setVisibleSize does when a size is unknown, or when it is unchecked.
	 */
	protected void doFocusLostWidth() {
		if (!_keepProportion.isEnabled() || !_keepProportion.isSelected()) {
			return;
		}
		try {
			String curValue = _ctrlW.getText().trim();
			int old1 = Integer.parseInt(_oldValueForFocusWidth);
			int cur1 = Integer.parseInt(curValue);
			// An unchanged value is a no-op, and so is a starting width of 0, which gives no ratio
			// to scale the height by.
			if (old1 == cur1 || old1 == 0) {
				return;
			}
			// With cur1 = 0 the double division gives infinity, and the height then becomes 0. A
			// negative width gives a negative height, which verifyParameters later rejects.
			double coef = (double) old1 / (double) cur1;
			// An empty or non-numeric height lands in the catch, so the height field is left as
			// typed.
			int old2 = Integer.parseInt(_ctrlH.getText().trim());
			int cur2 = (int) (old2 / coef);
			_ctrlH.setText(Integer.toString(cur2));
		} catch (NumberFormatException e) {
			// Elle ignore l'erreur.
			// Ainsi la boite de dialogue refusera la valeur.
		}
	}
	
	/**
	 * Mirror of doFocusLostWidth: a height change from old1 to cur1 scales the width by cur1/old1.
	 * Example: height 40 to 20 with width 100 gives coef 2.0 and width 50.
	 */
	protected void doFocusLostHeight() {
		if (!_keepProportion.isEnabled() || !_keepProportion.isSelected()) {
			return;
		}
		try {
			String curValue = _ctrlH.getText().trim();
			int old1 = Integer.parseInt(_oldValueForFocusHeight);
			int cur1 = Integer.parseInt(curValue);
			if (old1 == cur1 || old1 == 0) {
				return;
			}
			double coef = (double) old1 / (double) cur1;
			int old2 = Integer.parseInt(_ctrlW.getText().trim());
			int cur2 = (int) (old2 / coef);
			_ctrlW.setText(Integer.toString(cur2));
		} catch (NumberFormatException e) {
			// Elle ignore l'erreur.
			// Ainsi la boite de dialogue refusera la valeur.
		}
	}
	
	/**
	 * Line color button, then a three-state "filling" checkbox and the fill color button. The
	 * checkbox controls whether the fill color button can be used.
	 */
	private JPanel createPanelColor() {
		JPanel result = new JPanel(new GridBagLayout());
		_ctrlColorFore = new ColorButton(ResMsgVoc.getString("VOC_LINE"));
		_ctrlColorBackOpak = new PartialCheckBox(ResMsgVoc.getString("VOC_FILLING")).setAsymetricChangeValue(true);
		_ctrlColorBackOpak.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// After a user click, the fill color is editable only in the TRUE state. FALSE
				// means no filling and PARTIAL means mixed, and both disable it here.
				_ctrlColorBack.setEnabled(_ctrlColorBackOpak.isEnabled()
						&& _ctrlColorBackOpak.getState() == PartialCheckBox.State.TRUE);
			}
		});
		_ctrlColorBack = new ColorButton(ResMsgVoc.getString("VOC_FILLING"));

		result.add(new JLabel(ResMsgVoc.getString("VOC_LINE")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, INSETS_STD, 0, 0));
		result.add(_ctrlColorFore, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, INSETS_STD, 0, 0));
		// The extra left inset of 25 pixels separates the filling pair from the line pair on the
		// same row.
		result.add(_ctrlColorBackOpak, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 25, 5, 0), 0, 0));
		result.add(_ctrlColorBack, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, INSETS_STD, 0, 0));
		setTitleBorder(result, ResMsgVoc.getString("VOC_COLORS"));
		return result;
	}

	private JPanel createPanelArrows() {
		JPanel result = new JPanel(new GridBagLayout());
		// Three-state boxes, so a mixed selection can show PARTIAL and leave each item's arrow
		// untouched.
		_ctrlArrowBeg = new PartialCheckBox(ResMsgOcas.getString("DRAW_EDIT_ARROW_START")).setAsymetricChangeValue(true);
		_ctrlArrowEnd = new PartialCheckBox(ResMsgOcas.getString("DRAW_EDIT_ARROW_END")).setAsymetricChangeValue(true);
		result.add(_ctrlArrowBeg, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, INSETS_STD, 0, 0));
		result.add(_ctrlArrowEnd, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, INSETS_STD, 0, 0));
		setTitleBorder(result, ResMsgVoc.getString("VOC_ARROWS"));
		return result;
	}
	
	/**
	 * Fixed list offered by the font size combo box. The combo box is not made editable, so a user
	 * can pick only these values.
	 */
	private static final Integer[] __FONT_SIZE = {
		8, 9, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 36, 40, 44 };
	/**
	 * Text as passed to setVisibleText, possibly null. getValueText compares against it to tell
	 * "no text at all" apart from "text cleared".
	 */
	private String _previousText;
	
	private JPanel createPanelFont() {
		JPanel result = new JPanel(new GridBagLayout());
		_ctrlFontSize = new JComboBox<Integer>(__FONT_SIZE);
		_ctrlFontBold = new PartialCheckBox(ResMsgVoc.getString("VOC_BOLD")).setAsymetricChangeValue(true);
		_ctrlFontItalic = new PartialCheckBox(ResMsgVoc.getString("VOC_ITALIC")).setAsymetricChangeValue(true);
		result.add(new JLabel(ResMsgVoc.getString("VOC_SIZE")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, INSETS_STD, 0, 0));
		result.add(_ctrlFontSize, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, INSETS_STD, 0, 0));
		result.add(_ctrlFontBold, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, INSETS_STD, 0, 0));
		result.add(_ctrlFontItalic, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, INSETS_STD, 0, 0));
		setTitleBorder(result, ResMsgVoc.getString("VOC_FONT"));
		return result;
	}

	/**
	 * Text area in cell (0,0) with all the weight, a row of horizontal alignment buttons below it
	 * in (0,1), and a column of vertical alignment buttons to its right in (1,0).
	 */
	private JPanel createPanelText() {
		JPanel result = new JPanel(new GridBagLayout());
		_ctrlText = new JTextArea(8, 20);
		result.add(_ctrlText, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, INSETS_STD, 0, 0));
		
		// Sous panel sous _ctrlText pour alignement horizontal.
		_ctrlAlignLeft = new JToggleButton(ResIcoOcas.getImageIcon("TEXT_LEFT_ALIGN"));
		_ctrlAlignCenter = new JToggleButton(ResIcoOcas.getImageIcon("TEXT_CENTER_ALIGN"));
		_ctrlAlignRight = new JToggleButton(ResIcoOcas.getImageIcon("TEXT_RIGHT_ALIGN"));
		_ctrlAlignLeft.setMargin(INSETS_NONE);
		_ctrlAlignCenter.setMargin(INSETS_NONE);
		_ctrlAlignRight.setMargin(INSETS_NONE);
		// The button group lets at most one horizontal alignment be selected at a time.
		ButtonGroup group = new ButtonGroup();
		group.add(_ctrlAlignLeft);
		group.add(_ctrlAlignCenter);
		group.add(_ctrlAlignRight);
		JPanel panel = new JPanel(new GridLayout(1, 3, 5, 10));
		panel.add(_ctrlAlignLeft);
		panel.add(_ctrlAlignCenter);
		panel.add(_ctrlAlignRight);
		result.add(panel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, INSETS_STD, 0, 0));

		// Sous panel a droite de _ctrlText pour alignement vertical.
		_ctrlAlignTop = new JToggleButton(ResIcoOcas.getImageIcon("TEXT_TOP_ALIGN"));
		_ctrlAlignMiddle = new JToggleButton(ResIcoOcas.getImageIcon("TEXT_MIDDLE_ALIGN"));
		_ctrlAlignBottom = new JToggleButton(ResIcoOcas.getImageIcon("TEXT_BOTTOM_ALIGN"));
		_ctrlAlignTop.setMargin(INSETS_NONE);
		_ctrlAlignMiddle.setMargin(INSETS_NONE);
		_ctrlAlignBottom.setMargin(INSETS_NONE);
		// Same rule for the vertical alignment buttons, kept separate from the horizontal group.
		ButtonGroup group1 = new ButtonGroup();
		group1.add(_ctrlAlignTop);
		group1.add(_ctrlAlignMiddle);
		group1.add(_ctrlAlignBottom);
		JPanel panel1 = new JPanel(new GridLayout(3, 1, 10, 5));
		panel1.add(_ctrlAlignTop);
		panel1.add(_ctrlAlignMiddle);
		panel1.add(_ctrlAlignBottom);
		result.add(panel1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, INSETS_STD, 0, 0));
		
		setTitleBorder(result, ResMsgOcas.getString("MENU_TEXT"));
		return result;
	}

	/**
	 * Icon preview, which grows with the split pane but keeps a minimum of 100x75, above a Change
	 * and a Resize button.
	 */
	private JPanel createPanelIcon() {
		JPanel result = new JPanel(new GridBagLayout());
		_ctrlIconPreview = new IconPanelPreview();
		_ctrlIconPreview.setBorder(BorderFactory.createEmptyBorder(5 , 5, 5, 5));
		_ctrlIconPreview.setPreferredSize(new Dimension(200, 150));
		_ctrlIconPreview.setMinimumSize(new Dimension(100, 75));
		_ctrlIconChange = new JButton(ResMsgVoc.getString("VOC_CHANGE"));
		_ctrlIconChange.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The chooser is shared by all instances of this dialog, so it opens on the
				// current icon's folder when there is one rather than on whatever it showed last.
				IconDlgChooser dlg = createIconDlgChooser();
				DBIcon dbIcon = _dbIcon;
				if (dbIcon != null) {
					dlg.setSelectFolder(dbIcon.getDBFolder());
				}
				dlg.setVisible(true);
				// Cancel, no folder chosen, or no wrap found for the folder all leave _dbIcon and
				// the preview as they were.
				if (!dlg.getResult()) {
					// L'utilisateur a annulÈ. Aucun changement, pas besoin de repaint.
					return;
				}
				DBFolder dbFolder = dlg.getSelectFolder();
				if (dbFolder == null) {
					// Pas d'image.  Pas besoin de repaint.
					return;
				}
				// The folder is resolved through the DAO factory, and the wrap returned is used as
				// the new icon.
				DBWrap dbWrap = _application.getDAOFactory().findOrCreateWrap(dbFolder);
				if (dbWrap == null) {
					// Rien trouvÈ, du coup elle ignore l'association.
					return;
				}
				dbIcon = (DBIcon) dbWrap;
				_dbIcon = dbIcon;
				_ctrlIconPreview.setImageIcon(dbIcon==null ? null : dbIcon.getImage());
				_ctrlIconPreview.repaint();
			}
		});
		_ctrlIconResize = new JButton(ResMsgVoc.getString("VOC_RESIZE"));
		// Copies the icon's pixel width and height into the size fields. setText fires no focus
		// events, so the keep-proportion rescaling does not run here. Both values come straight
		// from the image.
		_ctrlIconResize.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ImageIcon imag = _dbIcon.getImage();
				_ctrlW.setText(Integer.toString(imag.getIconWidth()));
				_ctrlH.setText(Integer.toString(imag.getIconHeight()));
			}
		});
		JPanel panel = new JPanel(new GridLayout(1, 2, 5, 5));
		panel.add(_ctrlIconChange);
		panel.add(_ctrlIconResize);
		
		result.add(_ctrlIconPreview, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, INSETS_STD, 0, 0));
		result.add(panel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, INSETS_STD, 0, 0));
		setTitleBorder(result, ResMsgVoc.getString("VOC_ICON"));
		return result;
	}

	/**
	 * Chooser shared across all instances and created on first use. Its owner is the window
	 * ancestor of whichever dialog asked first.
	 */
	private static IconDlgChooser _dlgIcon = null;
	private static Object _lockerDlgIcon = new Object();

	/**
	 * Double-checked creation under _lockerDlgIcon. The inner null test keeps a second caller that
	 * was waiting on the lock from replacing an instance that was just built.
	 */
	protected IconDlgChooser createIconDlgChooser() {
		if (_dlgIcon == null) {
			synchronized(_lockerDlgIcon) {
				IconDlgChooser dlg = null;
				if (_dlgIcon == null) {
					Window win = SwingUtilities.getWindowAncestor(this);
					dlg = new IconDlgChooser(win, _application);
				}
				if(dlg != null && _dlgIcon == null)
					_dlgIcon = dlg;
			}
		}
		return _dlgIcon;
	}

	// ===================== Indique si des donnÈes sont visibles.
	public void setVisibleLocation(boolean enabled, int x, int y) {
		_panelLocation.setVisible(enabled);
		_ctrlX.setText(x<0 ? "" : Integer.toString(x));
		_ctrlY.setText(y<0 ? "" : Integer.toString(y));
	}
	
	/**
	 * Keep-proportion is enabled only when both dimensions are known. Example: w = -1 and h = 50
	 * leave the width empty and disable the checkbox, so the focus handlers do nothing.
	 */
	public void setVisibleSize(boolean enabled, int w, int h) {
		_panelSize.setVisible(enabled);
		_keepProportion.setEnabled(w >= 0 && h >= 0);
		_ctrlW.setText(w<0 ? "" : Integer.toString(w));
		_ctrlH.setText(h<0 ? "" : Integer.toString(h));
	}
	
	/**
	 * The panel is shown when either color applies. ctrlfore 0 means the foreground color is
	 * definite, and anything else gives the button a null color. For the fill, ctrlback -2 means
	 * PARTIAL, 0 means FALSE (no fill), and any other value means TRUE.
	 */
	public void setVisibleColor(boolean enabledFore, int ctrlfore, int fore, boolean enabledBack, int ctrlback, int back) {
		_panelColor.setVisible(enabledFore || enabledBack);
		_ctrlColorFore.setEnabled(enabledFore);
		_ctrlColorFore.setColor(ctrlfore == 0 ? new Color(fore) : null);
		_ctrlColorBackOpak.setEnabled(enabledBack);
		if (enabledBack) {
			switch (ctrlback) {
			case -2:			_ctrlColorBackOpak.setState(PartialCheckBox.State.PARTIAL);		break;
			case  0: 			_ctrlColorBackOpak.setState(PartialCheckBox.State.FALSE);		break;
			default :			_ctrlColorBackOpak.setState(PartialCheckBox.State.TRUE);		break;
			}
		} else {
			_ctrlColorBackOpak.setState(PartialCheckBox.State.FALSE);
		}
		// Here the fill button stays enabled for PARTIAL as well as TRUE, so a mixed fill color
		// can still be chosen. After a click on the checkbox, only TRUE enables it.
		_ctrlColorBack.setEnabled(enabledBack && _ctrlColorBackOpak.getState() != PartialCheckBox.State.FALSE);
		// The fill color is loaded whenever ctrlback is non-zero. Example: ctrlback -2 with back
		// 0xFF0000 gives PARTIAL and red.
		_ctrlColorBack.setColor(ctrlback != 0 ? new Color(back) : null);
	}
	
	/**
	 * Arrow codes: negative gives PARTIAL, zero gives FALSE, and any other value gives TRUE.
	 * Example: ab = -1 and ae = 1 give a mixed start arrow and a checked end arrow.
	 */
	public void setVisibleArrows(boolean enabled, int ab, int ae) {
		_panelArrows.setVisible(enabled);
		_ctrlArrowBeg.setState(ab<0 ? PartialCheckBox.State.PARTIAL : ab!=0 ? PartialCheckBox.State.TRUE : PartialCheckBox.State.FALSE);
		_ctrlArrowEnd.setState(ae<0 ? PartialCheckBox.State.PARTIAL : ae!=0 ? PartialCheckBox.State.TRUE : PartialCheckBox.State.FALSE);
	}
	
	/**
	 * The text and font panels share the same enabled flag. Alignment codes 0, 1 and 2 select
	 * left, center, right and top, middle, bottom, the same values getValueAlignH and
	 * getValueAlignV return. A null text shows as an empty area but is remembered as null in
	 * _previousText.
	 */
	public void setVisibleText(boolean enabled, String t, int fs, int fb, int fi, int ah, int av) {
		_panelText.setVisible(enabled);
		// The split pane is shown if either the text panel or the icon panel is visible.
		// setVisibleIcon does the same, so the outcome is correct in whichever order the two are
		// called.
		_ctrlSplit.setVisible(_panelText.isVisible() || _panelIcon.isVisible());
		_previousText = t;
		_ctrlText.setText(t == null ? "" : t);
		switch (ah) {
		case 0  	: _ctrlAlignLeft.setSelected(true); break;
		case 1  	: _ctrlAlignCenter.setSelected(true); break;
		case 2  	: _ctrlAlignRight.setSelected(true); break;
		default 	: 
			_ctrlAlignLeft.setSelected(false);
			_ctrlAlignCenter.setSelected(false);
			_ctrlAlignRight.setSelected(false);
			break;
		}
		switch (av) {
		case 0  	: _ctrlAlignTop.setSelected(true); break;
		case 1  	: _ctrlAlignMiddle.setSelected(true); break;
		case 2  	: _ctrlAlignBottom.setSelected(true); break;
		default 	: 
			_ctrlAlignTop.setSelected(false);
			_ctrlAlignMiddle.setSelected(false);
			_ctrlAlignBottom.setSelected(false);
			break;
		}
		
		_panelFont.setVisible(enabled);
		// A negative size clears the selection, which makes isValidFontSize false. Because the
		// combo box is not editable, a size missing from __FONT_SIZE is not selected.
		_ctrlFontSize.setSelectedItem(fs<0?null:Integer.valueOf(fs));
		_ctrlFontBold.setState(fb<0 ? PartialCheckBox.State.PARTIAL : fb!=0 ? PartialCheckBox.State.TRUE : PartialCheckBox.State.FALSE);
		_ctrlFontItalic.setState(fi<0 ? PartialCheckBox.State.PARTIAL : fi!=0 ? PartialCheckBox.State.TRUE : PartialCheckBox.State.FALSE);
	}
	
	/**
	 * Also sets the current icon, enables Resize only when there is one, and loads its image into
	 * the preview, or none when the icon is null.
	 */
	public void setVisibleIcon(boolean enabled, DBIcon dbIcon) {
		_panelIcon.setVisible(enabled);
		_ctrlSplit.setVisible(_panelText.isVisible() || _panelIcon.isVisible());
		_dbIcon = dbIcon;
		_ctrlIconResize.setEnabled(_dbIcon != null);
		_ctrlIconPreview.setImageIcon(dbIcon==null ? null : dbIcon.getImage());
		_ctrlSplit.setVisible(_panelText.isVisible() || _panelIcon.isVisible());
	}

	// ===================== Verification et lecture des valeurs saisies.
	private boolean helpVerify(JComponent comp) {
		comp.requestFocus();
		return false;
	}
	
	@Override
	protected boolean verifyParameters() {
		if (isValidX()) try {
			if (getValueX() < 0) return helpVerify(_ctrlX);
		} catch (NumberFormatException e) {
			return helpVerify(_ctrlX);
		}
		if (isValidY()) try {
			if (getValueY() < 0) return helpVerify(_ctrlY);
		} catch (NumberFormatException e) {
			return helpVerify(_ctrlY);
		}
		if (isValidW()) try {
			if (getValueW() < 0) return helpVerify(_ctrlW);
		} catch (NumberFormatException e) {
			return helpVerify(_ctrlW);
		}
		if (isValidH()) try {
			if (getValueH() < 0) return helpVerify(_ctrlH);
		} catch (NumberFormatException e) {
			return helpVerify(_ctrlH);
		}
		if (isValidFontSize()) try {
			if (getFontSize() < 0) return helpVerify(_ctrlFontSize);
		} catch (NumberFormatException e) {
			return helpVerify(_ctrlFontSize);
		}
		return true;
	}
	
	// L'utilisateur a-t'il spÈcifiÈ une localisation.
	public boolean isValidX() {
		return _panelLocation.isVisible() && ! _ctrlX.getText().trim().isEmpty();
	}
	
	// Position horizontale.
	public int getValueX() {
		// Throws NumberFormatException on non-numeric text. After a successful verifyParameters
		// the value is a non-negative integer.
		return Integer.parseInt(_ctrlX.getText().trim());
	}
	
	public boolean isValidY() {
		return _panelLocation.isVisible() && ! _ctrlY.getText().trim().isEmpty();
	}
	
	// Position verticale.
	public int getValueY() {
		return Integer.parseInt(_ctrlY.getText().trim());
	}
	
	// Largeur.
	public boolean isValidW() {
		return _panelSize.isVisible() && ! _ctrlW.getText().trim().isEmpty();
	}
	
	// Largeur.
	public int getValueW() {
		return Integer.parseInt(_ctrlW.getText().trim());
	}
	
	// Hauteur.
	public boolean isValidH() {
		return _panelSize.isVisible() && ! _ctrlH.getText().trim().isEmpty();
	}
	
	// Hauteur.
	public int getValueH() {
		return Integer.parseInt(_ctrlH.getText().trim());
	}
	
	// Couleur des traits.
	public boolean isValidFore() {
		// The color is taken from the button's background, the same value getColorFore returns.
		return _panelColor.isVisible() && _ctrlColorFore.getBackground() != null;
	}
	
	public Color getColorFore() {
		return _ctrlColorFore.getBackground();
	}
	
	// Bouton de couleur de fond visible ou invisible.
	public boolean isValidBackOpaque() {
		// The checkbox is enabled only when setVisibleColor was called with enabledBack true.
		return _panelColor.isVisible() && _ctrlColorBackOpak.isEnabled();
	}
	
	/**
	 * Returns one of three states. PARTIAL means the selection was mixed and was not resolved by
	 * the user.
	 */
	public PartialCheckBox.State getBackOpaque() {
		return _ctrlColorBackOpak.getState();
	}
	
	// Couleur de fond.
	public boolean isValidBack() {
		// A fill color is reported for both TRUE and PARTIAL. With FALSE the items are to have no
		// fill.
		return  isValidBackOpaque() && getBackOpaque() != PartialCheckBox.State.FALSE;
	}

	public Color getColorBack() {
		return _ctrlColorBack.getBackground();
	}

	public boolean isValidArrowBeg() {
		// PARTIAL means mixed and untouched, so the caller should keep each item's own start
		// arrow. withArrowBeg is meaningful only when this is true.
		return _panelArrows.isVisible() && _ctrlArrowBeg.getState() != PartialCheckBox.State.PARTIAL;
	}
	
	public boolean withArrowBeg() {
		return _ctrlArrowBeg.getState() == PartialCheckBox.State.TRUE;
	}
	
	public boolean isValidArrowEnd() {
		return _panelArrows.isVisible() && _ctrlArrowEnd.getState() != PartialCheckBox.State.PARTIAL;
	}
	
	public boolean withArrowEnd() {
		return _ctrlArrowEnd.getState() == PartialCheckBox.State.TRUE;
	}
	
	public boolean isValidFontSize() {
		return _panelFont.isVisible() && _ctrlFontSize.getSelectedItem() != null;
	}
	
	/**
	 * Parses the text form of the selected Integer. It needs a selection, so call isValidFontSize
	 * first.
	 */
	public int getFontSize() {
		return Integer.parseInt(_ctrlFontSize.getSelectedItem().toString().trim());
	}
	
	public boolean isValidFontBold() {
		// Same three-state rule as the arrows: only a definite TRUE or FALSE is reported as valid.
		return _panelFont.isVisible() && _ctrlFontBold.getState() != PartialCheckBox.State.PARTIAL;
	}
	
	public boolean withFontBold() {
		return _ctrlFontBold.getState() == PartialCheckBox.State.TRUE;
	}
	
	public boolean isValidFontItalic() {
		return _panelFont.isVisible() && _ctrlFontItalic.getState() != PartialCheckBox.State.PARTIAL;
	}
	
	public boolean withFontItalic() {
		return _ctrlFontItalic.getState() == PartialCheckBox.State.TRUE;
	}
	
	public boolean isValidText() {
		return _panelText.isVisible() && _ctrlText.getText() != null;
	}
	
	/**
	 * Returns null only when the loaded text was null and the area is still empty. Example: loaded
	 * null and left blank gives null, while loaded "" and left blank gives "". Any non-empty text
	 * is returned as typed.
	 */
	public String getValueText() {
		final String currentText = _ctrlText.getText();
		if (_previousText == null && currentText.length() == 0) {
			// Si le texte d'origine est absent et que le texte de sortie est vide, considÈrons qu'il n'y a pas de changement.
			return null;
		}
		return currentText;
	}
	
	public  boolean isValidAlignH() {
		// Valid only when the text panel is shown and one of the three horizontal buttons is
		// selected.
		return _panelText.isVisible() && (_ctrlAlignLeft.isSelected() || _ctrlAlignCenter.isSelected() || _ctrlAlignRight.isSelected());
	}
	
	/**
	 * Inverse of the horizontal mapping in setVisibleText: left 0, center 1, right 2, and -1 when
	 * none is selected.
	 */
	public int getValueAlignH() {
		if (_ctrlAlignLeft.isSelected()) {
			return 0;
		}
		if (_ctrlAlignCenter.isSelected()) {
			return 1;
		}
		if (_ctrlAlignRight.isSelected()) {
			return 2;
		}
		return -1;
	}
	
	public  boolean isValidAlignV() {
		return _panelText.isVisible() && (_ctrlAlignTop.isSelected() || _ctrlAlignMiddle.isSelected() || _ctrlAlignBottom.isSelected());
	}
	
	/**
	 * Inverse of the vertical mapping: top 0, middle 1, bottom 2, and -1 when none is selected.
	 */
	public int getValueAlignV() {
		if (_ctrlAlignTop.isSelected()) {
			return 0;
		}
		if (_ctrlAlignMiddle.isSelected()) {
			return 1;
		}
		if (_ctrlAlignBottom.isSelected()) {
			return 2;
		}
		return -1;
	}
	
	public boolean isValidIcon() {
		// The icon is either the one passed to setVisibleIcon or one picked with the Change
		// button.
		return _panelIcon.isVisible() && _dbIcon != null;
	}
	
	public DBIcon getValueIcon() {
		return _dbIcon;
	}

	/**
	 * If the dialog is accepted while the width or height field still has focus, its focus-lost
	 * handler may not have run yet. Running it first means the base validation reads the rescaled
	 * partner value.
	 */
	@Override
	protected void validDialog() {
		if (_ctrlW.hasFocus()) {
			doFocusLostWidth();
		} else if (_ctrlH.hasFocus()) {
			doFocusLostHeight();
		}
		super.validDialog();
		// The keep-proportion choice is saved only when the dialog ends accepted, so cancelling
		// keeps the stored option as it was.
		if (getResult()) {
			_application.getPlugable()
				.setOption(ICON_KEEP_PROPORTION_KEY,
						Boolean.toString(_keepProportion.isSelected()));
		}
	}
}
