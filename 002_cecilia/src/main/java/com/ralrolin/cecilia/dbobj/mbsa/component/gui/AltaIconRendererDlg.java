/*
 * Modal dialog that edits an icon renderer: an icon picked from the image folder tree, by typing
 * its path or through a shared chooser dialog, plus an optional line colour and fill colour, each
 * switched on by a checkbox. Callers load a renderer with copyToCtrl, show the dialog, then read
 * getIcon, getColorDraw and getColorFill. _currentIcon holds the accepted icon and is set by
 * copyToCtrl, by the chooser button and by verifyIcon. Leaving the path field puts back the last
 * accepted path if the typed one does not resolve. The verifyParameters override resolves the
 * typed path once more.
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
import com.ralrolin.cecilia.dbobj.mbsa.component.DBIconRenderer;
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

//================================================ AltaIconRendererDlg #
/**
 * Dialog Modal to define attributes of an AltaIconRenderer
 *
 *
 */
public class AltaIconRendererDlg extends JDialogCecilia {
private CeciliaAppl _application;
	/**
	 * Last accepted icon, or null for none; getIcon returns it as it stands.
	 */
	private DBIcon	_currentIcon = null;
	private JLabel _iconLabel = new JLabel(ResMsgOcas.getString("MODEL_EDIT_FILE_ICON") + " : ");
	private JTextField _iconFile = new JTextField("");
	private JButton _selectIconButton = new JButton("...");

	// Border
	private JCheckBox _drawBorderOption  = new JCheckBox(ResMsgOcas.getString("MODEL_EDIT_DRAW_BORDER"), true);
	private ColorButton _ctrlColorDraw = new ColorButton(ResMsgVoc.getString("VOC_LINE"));	
	private JCheckBox _fillBorderOption  = new JCheckBox(ResMsgOcas.getString("MODEL_EDIT_FILL_BORDER"), false);
	private ColorButton _ctrlColorFill = new ColorButton(ResMsgVoc.getString("VOC_FILLING"));

	
/**
 * Builds every control and packs the dialog before centring it on the top container, so the size
 * is known when it is placed.
 */
public AltaIconRendererDlg(Window win, CeciliaAppl appl) {
    super(win, true);
    this._application=appl;
    this.setTitle(ResMsgOcas.getString("TITLE_SIZE_ICON"));
    make();
    this.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
}

/**
 * Listeners are wired before the panel is laid out, and pack() runs last so the window fits every
 * control added above.
 */
private void make() {
	createCtrls();
	JPanel majorPanel=createMajorPanel();

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(majorPanel, BorderLayout.CENTER);
    getContentPane().add(createButPanel(), BorderLayout.SOUTH);
    init();
    pack();
}



/**
 * Row 1 holds label, stretching path field and chooser button; row 2 is a nested panel spanning
 * all three columns, whose weighted empty label in column 2 pushes the fill checkbox and colour to
 * the right edge.
 */
protected JPanel createMajorPanel() {
	int iLine=1;
	JPanel panel=new JPanel(new GridBagLayout());
	panel.setBorder(BorderFactory.createEmptyBorder(10,5,0,5));

	panel.add(_iconLabel,        new GridBagConstraints(0, iLine, 1, 1, 0.0, 0.0, GridBagConstraints.WEST      , GridBagConstraints.NONE, new Insets(2,5,2,5), 0, 0));
	panel.add(_iconFile,         new GridBagConstraints(1, iLine, 1, 1, 1.0, 0.0, GridBagConstraints.WEST      , GridBagConstraints.HORIZONTAL, new Insets(2,5,2,5), 0, 0));
	panel.add(_selectIconButton, new GridBagConstraints(2, iLine, 1, 1, 0.0, 0.0, GridBagConstraints.EAST      , GridBagConstraints.NONE, new Insets(2,5,2,5), 0, 0));
	iLine++;
	JPanel bottomPanel = new JPanel(new GridBagLayout());
	bottomPanel.add(_drawBorderOption    		, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE     , new Insets(2,5,2,5), 0, 0));
	bottomPanel.add(_ctrlColorDraw    			, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE     , new Insets(2,5,2,5), 0, 0));
	bottomPanel.add(new JLabel()				, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));  // Filler

	bottomPanel.add(_fillBorderOption    		, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE     , new Insets(2,5,2,5), 0, 0));
	bottomPanel.add(_ctrlColorFill    			, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE     , new Insets(2,5,2,5), 0, 0));
	panel.add(bottomPanel,  	new GridBagConstraints(0,iLine, 3, 1, 1.0,  0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,0,2,0), 0, 0));
	return panel;
}

private void createCtrls() {

	// Preselects the current icon's folder, then quits silently on cancel, no folder or no
	// wrapper; the new icon is accepted only when its image loads.
	_selectIconButton.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			IconDlgChooser dlg=createIconDlgChooser();
			DBIcon dbIcon = _currentIcon;
			if(dbIcon!=null)
				dlg.setSelectFolder(dbIcon.getDBFolder());
			dlg.setVisible(true);
			if(dlg.getResult()==false)
				return;
			DBFolder dbFolder = dlg.getSelectFolder();
			if(dbFolder == null)
				return;
			DBWrap dbWrap = _application.getDAOFactory().findOrCreateWrap(dbFolder);
			if(dbWrap==null)
				return;
			// The wrapper of an image folder is treated as a DBIcon here.
			dbIcon = (DBIcon)dbWrap;
			ImageIcon image = dbIcon.getImage();
			if (image != null) {
				refreshSizeAfterSetImageIcon (image);
				_iconFile.setText(dbFolder.getRefPath());
				_currentIcon = dbIcon;
			}
		}
	});

	// Alerter si on clique hors JTextField
	_iconFile.addFocusListener(new FocusAdapter() {
		@Override
		public void focusLost(FocusEvent e) {
			// An unknown path is replaced by the current icon's path, or cleared if there is none;
			// a known path only triggers the refresh hook, and _currentIcon is not changed here.
			String dbPath = _iconFile.getText().trim();
			DBIcon dbIcon = null;
			if(!dbPath.isEmpty()) {
				dbIcon=verifyDBIcon(dbPath);
				if (dbIcon == null) {
					if (_currentIcon == null)
						_iconFile.setText("");
					else
						_iconFile.setText(_currentIcon.getRefPath());
				} else if (dbIcon.equals(_currentIcon))
					dbIcon = null;
				if (dbIcon != null) {
					ImageIcon image = dbIcon.getImage();
					if(image != null)
						refreshSizeAfterSetImageIcon (image);
				}
			}
			super.focusLost(e);
		}
	});


	// =============================================== Checkbox draw border
	_drawBorderOption.addActionListener(new ActionListener() {
	@Override
	public void actionPerformed(ActionEvent e) {
		// Each colour button is enabled only while its checkbox is ticked.
		_ctrlColorDraw.setEnabled(_drawBorderOption.isSelected());
	}
});
// ===============================================
_fillBorderOption.addActionListener(new ActionListener() {
	@Override
	public void actionPerformed(ActionEvent e) {
		_ctrlColorFill.setEnabled(_fillBorderOption.isSelected());
	}
});

}

/**
 * Empty hook, called with each newly picked or typed image; subclasses can override it to react to
 * the image.
 */
protected void refreshSizeAfterSetImageIcon(ImageIcon image) {
}

/**
 * Looks the path up under the IMAG family root; returns null for an empty path, an unknown folder
 * or a missing wrapper.
 */
DBIcon verifyDBIcon(String dbPath) {
	if(!dbPath.isEmpty()) {
		DBFolder dbFolder=_application.getDAOFactory().createFolderDAO().findFolder(DBFolder.Family.IMAG.getRootName(), dbPath);
		if(dbFolder!=null) {
			DBWrap dbWrap = _application.getDAOFactory().findOrCreateWrap(dbFolder);
			if(dbWrap!=null)
				return (DBIcon)dbWrap;
		}
	}
	return null;
}

/**
 * One chooser shared by all instances, built lazily on first use with the first caller's window as
 * its owner; later dialogs reuse that same instance.
 */
private static IconDlgChooser _dlgIcon = null;
private static Object _lockerDlgIcon = new Object();
	protected IconDlgChooser createIconDlgChooser() {
		if(_dlgIcon==null){
			synchronized (_lockerDlgIcon ) {
				IconDlgChooser dlg = null;
				// Checked again under the lock so two threads cannot both create a chooser.
				if(_dlgIcon==null) {
					Window win = SwingUtilities.getWindowAncestor(this);
					dlg = new IconDlgChooser(win, _application);
				}
				if(dlg!=null && _dlgIcon==null)
					_dlgIcon = dlg;
			}
		}
		return _dlgIcon;
	}

/**
 * A null colour shows black for the line and white for the fill; for example a renderer without a
 * line override shows black with the checkbox and button disabled.
 */
public void copyToCtrl(DBIconRenderer dbIconRenderer) {
	this._drawBorderOption.setSelected(dbIconRenderer.isColorDrawOverload());
	Color color=dbIconRenderer.getColorDraw();
	if(color==null)
		color=Color.black;
	this._ctrlColorDraw.setColor(color);
	this._ctrlColorDraw.setEnabled(_drawBorderOption.isSelected());
	
	this._fillBorderOption.setSelected(dbIconRenderer.isColorFillOverload());
	color=dbIconRenderer.getColorFill();
	if(color==null)
		color=Color.white;
	this._ctrlColorFill.setColor(color);
	this._ctrlColorFill.setEnabled(_fillBorderOption.isSelected());
	
	// Also resets _currentIcon, so a path typed earlier is discarded.
	_currentIcon = dbIconRenderer.getDBIcon();
	_iconFile.setText(_currentIcon==null?"":_currentIcon.getRefPath());
}	

// ==========================================================
@Override
protected boolean verifyParameters() {
	return verifyIcon();
}

protected boolean verifyIcon() {
	String dbPath = _iconFile.getText().trim();
	// An empty path is valid and means no icon.
	if(dbPath.isEmpty()) {
		_currentIcon=null;
		return true;
	}
	DBIcon dbIcon = verifyDBIcon(dbPath);
	// A path that resolves but whose image cannot be loaded is rejected too; focus goes back to
	// the field and the dialog reports failure.
	if(dbIcon==null  || dbIcon.getImage() == null) {
		JOptionPane.showMessageDialog(_iconFile, "Icon invalide");
		_iconFile.requestFocus();
		return false;
	}
	_currentIcon = dbIcon;
	return true;
}

/**
 * Null while unchecked, so callers can tell no override from a chosen colour.
 */
public Color getColorDraw() {
	if(_drawBorderOption.isSelected())
		return _ctrlColorDraw.getColor();
	// else
	return null;
}

public Color getColorFill() {
	if(_fillBorderOption.isSelected())
		return _ctrlColorFill.getColor();
	// else
	return null;
}

public DBIcon getIcon() {
	return _currentIcon;
}

}
