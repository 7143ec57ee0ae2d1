/*
 * A dialog that edits one plugin action's label, icon path, shortcut, tooltip and plugin
 * parameters. setData copies the action's values into the fields and keeps the plugin manager, the
 * action and the set of names already taken. Listeners then refresh the icon preview as the path
 * changes, and they enable OK only for a label that is not empty and not taken. The caller shows
 * the dialog with setVisibleInFrame, then reads isOk, the getters and getParameters. The dialog
 * also implements the plugin manager interface by delegating to the stored manager, so it can be
 * passed to a plugin's parameter editor.
 */
package com.ralrolin.cecilia.core.pluginmanager;

import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.filechooser.FileFilter;

class EditPluginActionDlg extends JDialog implements com.ralrolin.cecilia.core.plugin.PluginManager {
	private static final Logger _LOG = Logger.getLogger(PluginManager.class.getPackage().getName());

	private JLabel _lblLabel = new JLabel(com.ralrolin.cecilia.core.pluginmanager.Messages.getString("EditPluginActionDlg.0")); //$NON-NLS-1$
	private JLabel _lblIconPath = new JLabel(com.ralrolin.cecilia.core.pluginmanager.Messages.getString("EditPluginActionDlg.1")); //$NON-NLS-1$
	private JLabel _lblTooltip = new JLabel(com.ralrolin.cecilia.core.pluginmanager.Messages.getString("EditPluginActionDlg.2")); //$NON-NLS-1$
	private JLabel _lblShortcut = new JLabel(com.ralrolin.cecilia.core.pluginmanager.Messages.getString("EditPluginActionDlg.3")); //$NON-NLS-1$

	private JTextField _tfLabel = new JTextField(30);
	private JLabel _lblIcon = new JLabel();
	private JTextField _tfIconPath = new JTextField();
	private JButton _bIconPath = new JButton(com.ralrolin.cecilia.core.pluginmanager.Messages.getString("EditPluginActionDlg.4")); //$NON-NLS-1$
	private JTextField _tfTooltip = new JTextField();
	private JTextField _tfShortcut = new JTextField();
	private JButton _bParameters = new JButton(com.ralrolin.cecilia.core.pluginmanager.Messages.getString("EditPluginActionDlg.5")); //$NON-NLS-1$

	private JButton _bOk = new JButton(com.ralrolin.cecilia.core.pluginmanager.Messages.getString("EditPluginActionDlg.6")); //$NON-NLS-1$
	private JButton _bCancel = new JButton(com.ralrolin.cecilia.core.pluginmanager.Messages.getString("EditPluginActionDlg.7")); //$NON-NLS-1$

	/**
	 * Set only by the OK and Cancel buttons, so closing the window from its frame leaves it false.
	 */
	private boolean _ok = false;

	private PluginAction _action;
	/**
	 * Working copy of the action's parameters. It starts from the action in setData, each edit
	 * through the Parameters button replaces it, and callers read it back through getParameters.
	 * The action object itself is not changed here.
	 */
	private Object _parameters;

	private PluginManager _pluginManager;
	
	/**
	 * Labels the edited action may not take. setData replaces it with the caller's set. It starts
	 * as an empty set so that label validation works before setData is called.
	 */
	private Set _alreadyUsedNames = new TreeSet();

	EditPluginActionDlg(Frame owner, String title, boolean modal) throws HeadlessException {
		super(owner, title, modal);
		init();
	}

	public EditPluginActionDlg(Dialog owner, String title, boolean modal) throws HeadlessException {
		super(owner, title, modal);
		init();
	}

	public boolean isOk() {
		return _ok;
	}

	/**
	 * Init the dialog data.
	 * @param pluginManager
	 * 	used to check the pluginpath to compute the current icon relative path.
	 * @param action
	 * 	Action to edit
	 */
	public void setData(PluginManager pluginManager, PluginAction action, Set alreadyUsedNames) {
		// The fields are stored before the setters run, because any text-field listener those
		// setters trigger calls getIcon, which reads _pluginManager and _action.
		_pluginManager = pluginManager;
		_action = action;
		_alreadyUsedNames = alreadyUsedNames;
		_parameters = action.getParameters();

		PluginModel plugin = pluginManager.getPlugin(action.getPluginKey());

		setLabel(action.getName());
		setShortcut(action.getShortcut());
		setTooltip(action.getTooltip());
		setIconPath(action.getIconPath());
		setIcon(getIcon(action.getIconPath()));

		// The button is enabled only for plugins that take parameters, and its handler checks the
		// same condition again.
		_bParameters.setEnabled(plugin.withParameters());
	}

	/**
	 * Get the icon at given path but if the access has failed:
	 *	. get default plugin icon
	 *	. if not exist: get default application icon
	 * @param iconPath
	 */
	Icon getIcon(String iconPath) {
		// ImageIcon reports a width or height of -1 when the file cannot be loaded. That triggers
		// the fallback: first the plugin's "plugin.default" icon, then the application's "vide_pi"
		// resource, which can still give null if the resource is missing.
		Icon icon = new ImageIcon(iconPath);
		if ((icon) == null || icon.getIconWidth() == -1 || icon.getIconHeight() == -1) {
			// Try to get defaulticon of the plugin
			PluginModel plugin = _pluginManager.getPlugin(_action.getPluginKey());
			icon = getPluginIcon(plugin, "plugin.default");
			if ((icon) == null || icon.getIconWidth() == -1 || icon.getIconHeight() == -1) {
				// Try to get defaut icon of the application
				if ((icon) == null || icon.getIconWidth() == -1 || icon.getIconHeight() == -1) {
					URL url = ResourceAccessor.getInstance().getResource("vide_pi"); //$NON-NLS-1$
					icon = (url == null) ? null : new ImageIcon(url);
				}
			}
		}
		return icon;
	}

	private Icon getPluginIcon(PluginModel plugin, String iconName) {
		Icon icon = null;
		try {
			// Any exception from the plugin is logged at INFO with the plugin key and icon name,
			// and null is returned so that getIcon moves on to the application icon.
			icon = plugin.getIcon(iconName);
		} catch (Exception e) {
			PluginDescriptor pluginDescriptor = _pluginManager.getPluginDescriptor(_action.getPluginKey());
			_LOG.log(Level.INFO, "Error in method getPluginIcon with arguments " + pluginDescriptor.getKey() + ", " + iconName, e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		return icon;
	}

	public String getIconPath() {
		return _tfIconPath.getText();
	}

	public void setIconPath(String iconPath) {
		_tfIconPath.setText(iconPath);
	}

	public void setIcon(Icon icon) {
		// A null icon is ignored, so a failed lookup leaves the last preview on screen.
		if ((icon) != null)
			_lblIcon.setIcon(icon);
	}

	public Icon getIcon() {
		return _lblIcon.getIcon();
	}

	public String getLabel() {
		return _tfLabel.getText();
	}

	public void setLabel(String label) {
		_tfLabel.setText(label);
	}

	public String getShortcut() {
		return _tfShortcut.getText();
	}

	public void setShortcut(String shortcut) {
		_tfShortcut.setText(shortcut);
	}

	public String getTooltip() {
		return _tfTooltip.getText();
	}

	public void setTooltip(String tooltip) {
		_tfTooltip.setText(tooltip);
	}

	/**
	 * Displays the dialog centered on its parent Frame.
	 */
	public void setVisibleInFrame() {
		// Packing again here sizes the window for the data that setData loaded after construction.
		pack();
		setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// For a modal dialog this call blocks until OK or Cancel hides the window. The dispose
		// that follows releases the window, and the caller can still read the field values through
		// the getters.
		setVisible(true);
		dispose();
	}

	/**
	 * Create the dialog and its components.
	 */
	private void init() {
		// make must run before defineListeners, because the listeners attach to the components
		// that make lays out.
		make();
		defineListeners();
		pack();
	}

	/**
	 * Gather the components and set the layout.
	 */
	private void make() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(makeItemPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 5, 0), 0, 0));
		panel.add(new JSeparator(), new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,10,5,10), 0, 0));
		panel.add(makeButtonPanel(), new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));

		panel.getActionMap().put("CLOSE", //$NON-NLS-1$
				new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						// Escape goes through the Cancel button, so it sets the same result and
						// hides the dialog in the same way.
						_bCancel.doClick();
					}
				});
		panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "CLOSE"); //$NON-NLS-1$ //$NON-NLS-2$

		panel.getActionMap().put("VALIDATE", //$NON-NLS-1$
				new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						// Enter triggers OK only while the button is enabled, so it cannot get
						// past the label validation.
						if (_bOk.isEnabled())
							_bOk.doClick();
					}
				});
		panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ENTER"), "VALIDATE"); //$NON-NLS-1$ //$NON-NLS-2$

		getContentPane().add(panel);
	}

	private JPanel makeItemPanel() {
		JPanel panel = new JPanel(new GridBagLayout());

		panel.add(_lblLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 10), 0, 0));
		panel.add(_lblIconPath, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
		panel.add(_lblShortcut, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
		// A vertical weight of 1 on the last label row takes up any extra height, which keeps the
		// rows above it packed at the top.
		panel.add(_lblTooltip, new GridBagConstraints(0, 3, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 10, 10), 0, 0));

		panel.add(_tfLabel, new GridBagConstraints(1, 0, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), 0, 0));
		panel.add(_lblIcon, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 0), 0, 0));
		panel.add(_tfIconPath, new GridBagConstraints(2, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
		panel.add(_bIconPath, new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 10), 0, 0));
		panel.add(_tfShortcut, new GridBagConstraints(1, 2, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 10), 0, 0));
		panel.add(_tfTooltip, new GridBagConstraints(1, 3, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 10), 0, 0));

		panel.add(_bParameters, new GridBagConstraints(0, 4, 4, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 10, 10), 0, 0));

		// A fixed 25x20 size keeps the row from shifting when the preview changes size or shows no
		// icon.
		_lblIcon.setPreferredSize(new Dimension(25, 20));
		_lblIcon.setMaximumSize(new Dimension(25, 20));
		_lblIcon.setMinimumSize(new Dimension(25, 20));

		return panel;
	}

	private JPanel makeButtonPanel() {
		JPanel panel = new JPanel(new GridBagLayout());

		panel.add(_bOk, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 10, 10, 10), 0, 0));
		panel.add(_bCancel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 10, 10, 10), 0, 0));

		// OK starts disabled. Only ValidateListener enables it, after the label field reports a
		// caret or key event.
		_bOk.setEnabled(false);

		return panel;
	}

	private void defineListeners() {
		_bIconPath.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final String[] ext = new String[] { "bmp", "gif", "jpg", "jpeg", "wav" };
				File selectFile = null;
				// The chooser opens at the current path only if that file exists. An empty or
				// missing path falls back to the working directory ".".
				if (_tfIconPath.getText().length() == 0 || !(selectFile = new File(_tfIconPath.getText())).exists()) {
					selectFile = new File(".");
				}

				JFileChooser chooser = new JFileChooser(selectFile);
				chooser.setFileFilter(new FileFilter() {
					public boolean accept(File file) {
						// Directories are always shown so the user can browse. Hidden files are
						// rejected. Files with no dot are accepted, and other files are accepted
						// only when the text after the last dot matches a listed extension,
						// ignoring case: "icon.GIF" is accepted, "icon.png" is rejected.
						if (file.isDirectory()) {
							return true;
						} else if (file.isHidden()) {
							return false;
						}
						String path = file.getAbsolutePath();
						int idx = path.lastIndexOf(".");
						if (idx == -1) { // no extension (eg. makefile)
							return true;
						}

						String extension = path.substring(idx + 1);

						for (int i = 0; i < ext.length; i++) {
							if (extension.equalsIgnoreCase(ext[i]))
								return true;
						}
						return false;
					}

					public String getDescription() {
						StringBuffer b = new StringBuffer();
						b.append(com.ralrolin.cecilia.core.pluginmanager.Messages.getString("EditPluginActionDlg.17") + " (");
						for (int i = 0; i < ext.length; i++) {
							b.append("*.").append(ext[i]).append(", ");
						}
						// Each extension adds "*.ext, ", so the last two characters, the trailing
						// comma and space, are removed before the closing parenthesis. The result
						// is "<text> (*.bmp, *.gif, *.jpg, *.jpeg, *.wav)".
						b.deleteCharAt(b.length() - 1);
						b.deleteCharAt(b.length() - 1);
						b.append(")");
						return b.toString();
					}
				});

				int returnVal = chooser.showOpenDialog(null);
				// Only an explicit cancel stops here. Any other return value goes on to read the
				// selected file.
				if (returnVal == JFileChooser.CANCEL_OPTION) {
					return;
				}

				String pluginPath = _pluginManager.getPluginPath();
				// The path is stored relative to the plugin path as FileUtility.getDiffPath
				// computes it. The preview is loaded from the absolute path of the selected file.
				String path = FileUtility.getDiffPath(pluginPath, chooser.getSelectedFile().getAbsolutePath());

				setIconPath(path);
				setIcon(getIcon(chooser.getSelectedFile().getAbsolutePath()));
			}
		});

		_bParameters.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PluginModel plugin = _pluginManager.getPlugin(_action.getPluginKey());
				if (plugin.withParameters())
					_parameters = plugin.changeParameters(EditPluginActionDlg.this, _parameters);
			}
		});

		_bOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// OK and Cancel only record the choice and hide the window. Nothing is written
				// back to the action, and the caller reads the result afterwards.
				_ok = true;
				setVisible(false);
			}
		});

		_bCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_ok = false;
				setVisible(false);
			}
		});
		
		// One listener handles both caret and key-release events, so typing, pasting and setText
		// all re-run the check.
		ValidateListener vListener = new ValidateListener(); 
		_tfLabel.addCaretListener(vListener);
		_tfLabel.addKeyListener(vListener);
		
		UpdateIconListener uListener = new UpdateIconListener();
		_tfIconPath.addKeyListener(uListener);
		_tfIconPath.addCaretListener(uListener);
	}
	
	class UpdateIconListener implements CaretListener, KeyListener {
		public void caretUpdate(CaretEvent e) {
			// The preview reloads on every caret move and every key release, using getIcon's
			// fallback chain on the text as typed.
			setIcon(getIcon(_tfIconPath.getText()));
		}
		public void keyReleased(KeyEvent e) {
			setIcon(getIcon(_tfIconPath.getText()));
		}
		public void keyTyped(KeyEvent e) {}
		public void keyPressed(KeyEvent e) {}
	}
	
	/**
	 * check for the OK button support
	 */
	class ValidateListener implements CaretListener, KeyListener {
		public void caretUpdate(CaretEvent e) {
			validate();
		}
		public void keyReleased(KeyEvent e) {
			validate();
		}
		public void keyTyped(KeyEvent e) {}
		public void keyPressed(KeyEvent e) {}

		public void validate() {
			// OK is enabled first and then disabled for each failing rule: an empty label, or a
			// label that exactly matches an entry in the set of taken names. If the caller's set
			// holds the action's current name, OK stays off until the label is changed.
			_bOk.setEnabled(true);
			if (_tfLabel.getText().length() == 0) {
				_bOk.setEnabled(false);
			}
			// name is already used?
			if (_alreadyUsedNames.contains(_tfLabel.getText())) {
				_bOk.setEnabled(false);
			}
		}

	}
	
	public static void main(String[] args)
	{
		try {
			// If the look and feel cannot be set, the stack trace is printed and the default look
			// and feel stays in place.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
			e.printStackTrace();
		}


		EditPluginActionDlg dialog = new EditPluginActionDlg((JFrame)null,
				com.ralrolin.cecilia.core.pluginmanager.Messages.getString("EditPluginActionDlg.23") ,true);
		dialog.setVisibleInFrame();

	}

	/**
	 * @see com.ralrolin.cecilia.core.plugin.PluginManager#getWindow()
	 */
	public Window getWindow() {
		// The dialog itself is returned, so windows that plugins open from the parameter editor
		// are owned by this dialog.
		return this;
	}

	/**
	 * @see com.ralrolin.cecilia.core.plugin.PluginManager#getPlugins(java.lang.String)
	 */
	public List getPlugins(String typeKey) {
		return _pluginManager.getPlugins(typeKey);
	}

	/**
	 * @see com.ralrolin.cecilia.core.plugin.PluginManager#getPlugin(java.lang.String)
	 */
	public PluginModel getPlugin(String pluginKey) {
		return _pluginManager.getPlugin(pluginKey);
	}

	/* (non-Javadoc)
	 * @see com.ralrolin.cecilia.core.plugin.PluginManager#getInfo(java.lang.String)
	 */
	public String getInfo(String key) {
		// Every key gives null here.
		return null;
	}

	public Object getParameters()
	{
		return _parameters;
	}
}
