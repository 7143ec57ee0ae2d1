/*
 * Dialog for entering a menu label and an icon path, with a live preview of the icon. A caller
 * builds it, calls setData to fill the fields and link the plugin manager and panel, then calls
 * setVisibleInFrame; once the dialog is hidden, isOk, getLabel and getIconPath give the result.
 * The OK button is re-checked on every caret move and key release in the label field. It stays
 * enabled only while the label is non-empty and not already used by another menu. The icon chooser
 * stores a path relative to the plugin directory, but the preview loads the selected file by its
 * absolute path.
 */
package com.ralrolin.cecilia.core.pluginmanager;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.filechooser.FileFilter;

/**
 * Cette boite de dialog permet de creer un nouveau menu
 * ou d'editer un menu existant
 *
 */
public class EditMenuDlg extends JDialog{
	private JLabel 		_lblLabel     = new JLabel( Messages.getString( "EditMenuDlg.0" ) );  //$NON-NLS-1$
	private JLabel 		_lblIconPath  = new JLabel( Messages.getString( "EditMenuDlg.1" ) );  //$NON-NLS-1$
	private JTextField 	_tfLabel	  = new JTextField(30);
	private JLabel		_lblIcon      = new JLabel();
	private JTextField	_tfIconPath   = new JTextField();
	private JButton 	_bIconPath    = new JButton( Messages.getString( "EditMenuDlg.2" ) ); //$NON-NLS-1$
	private JButton 	_bOk          = new JButton( Messages.getString( "EditMenuDlg.3" ) ); //$NON-NLS-1$
	private JButton 	_bCancel      = new JButton( Messages.getString( "EditMenuDlg.4" ) ); //$NON-NLS-1$
	  
	//true if user hit OK Button, else false
	private boolean _ok = false;
	
	/**
	 * Both are set only by setData; the chooser and validation listeners dereference them, so
	 * setData must be called before the user can interact.
	 */
	private PluginManager 		 _pluginManager;
	private PluginManagerPanel	 _pluginMgrPnl;
	/**
	 * Label given to setData: null means a new menu is being created; otherwise it is the existing
	 * name, which the field may keep without being treated as a duplicate.
	 */
	private String	_currentLabel;
	
	EditMenuDlg(Frame owner, String title, boolean modal) throws HeadlessException{
		super(owner, title, modal);
		init();
	}
	
	public EditMenuDlg(Dialog owner, String title, boolean modal) throws HeadlessException{
		super(owner, title, modal);
		init();
	}
	
	//return true if user clic on OK, false on cancel
	public boolean isOk(){
		return _ok;
	}
	
	public void setData( PluginManager 		pluginManager, 
						 String 			label, 
						 String 			iconPath,
						 PluginManagerPanel pluginMgrPnl){		
		this._pluginManager = pluginManager;	
		this._pluginMgrPnl = pluginMgrPnl;
		// A null label shows as an empty field, but _currentLabel keeps the null. OK therefore
		// starts disabled for a new menu and enabled when editing an existing one.
		this.setLabel( label == null ? "" : label ); //$NON-NLS-1$
		this.setIconPath( iconPath );	
		this.setIcon( getIcon( iconPath ) );
		this._currentLabel = label;
		this._bOk.setEnabled( this._currentLabel != null );
	}
	
	/**
	 * ImageIcon reports a width or height of -1 when the image could not be loaded; in that case,
	 * or for a null path, the "vide_pi" resource is used, and null is returned if that resource is
	 * missing.
	 */
	private Icon getIcon( String iconPath ){
		if( iconPath != null  ){
			Icon icon = new ImageIcon( iconPath );
			if( icon != null && 
				icon.getIconWidth() != -1 &&
				icon.getIconHeight() != -1){
				return icon;
			}
		}
		URL url = ResourceAccessor.getInstance().getResource( "vide_pi" ); //$NON-NLS-1$
		return url == null ? null : new ImageIcon( url );		
	}
	
	public String getIconPath(){
		return this._tfIconPath.getText();
	}
	
	public void setIconPath( String iconPath ){
		this._tfIconPath.setText( iconPath );
	}
	
	public void setIcon( Icon icon ){
		// A null icon leaves the previous preview in place, so a missing fallback resource never
		// blanks the label.
		if( icon != null ){
			this._lblIcon.setIcon( icon );
		}
	}
	
	public Icon getIcon(){
		return this._lblIcon.getIcon();
	}
	
	public String getLabel(){
		return this._tfLabel.getText();
	}
	
	public void setLabel( String label ){
		this._tfLabel.setText( label );
	}
	

	/**
	 * ouvre une fenetre.
	 */
	public void setVisibleInFrame(){
		
		// Packing before centering gives the dialog its final size. For a modal dialog, setVisible
		// blocks until OK, Cancel or Escape hides it, and dispose then frees the window; the field
		// values can still be read afterward.
		this.pack();
		this.setLocationRelativeTo(JOptionCecilia.getTopContainerOf( this));		
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setVisible(true);	
		this.dispose();
	}
	
	private void init(){
		// Components must exist before listeners are attached to them, and pack runs last so the
		// layout includes every component.
		make();
		defineListeners();
		pack();
	}
	
	private void make(){
		JPanel content = new JPanel( new GridBagLayout() );
		
		content.add( makeItemPanel(), new GridBagConstraints( 
				0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 10, 0, 5, 0), 0, 0));
		content.add( new JSeparator(), new GridBagConstraints(
				0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 5, 10, 5, 10), 0, 0));
		content.add( makeButtonPanel(), new GridBagConstraints(
				0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 5, 0), 0, 0));
		
		//CLOSE DIALOG ON ESCAPE
		content.getActionMap().put( "CLOSE", new AbstractAction(){ //$NON-NLS-1$
			public void actionPerformed(ActionEvent e){
				_bCancel.doClick();
			}
		});
		content.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW).put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE,0 ), "CLOSE" ); //$NON-NLS-1$
		
		//VALIDATE ON ENTER
		content.getActionMap().put( "VALIDATE", new AbstractAction(){ //$NON-NLS-1$
			public void actionPerformed(ActionEvent e){
				// Enter follows the same enabled state as the OK button, so an empty or duplicate
				// label can't be confirmed from the keyboard.
				if( _bOk.isEnabled() ){
					_bOk.doClick();
				}
			}
		});
		content.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW).put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER,0 ), "VALIDATE" ); //$NON-NLS-1$
		
		getContentPane().add( content );
	}
	
	private JPanel makeItemPanel(){
		JPanel panel = new JPanel( new GridBagLayout() );
		
		panel.add( _lblLabel, new GridBagConstraints(
				0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10,10,5,10), 0,0));
    	panel.add( _lblIconPath, new GridBagConstraints(
    			0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,10,5,10), 0,0));
    	panel.add( _tfLabel, new GridBagConstraints(
    			1, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10,10,5,10), 0,0));
    	panel.add( _lblIcon, new GridBagConstraints(
    			1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,10,5,0), 0,0));
    	panel.add( _tfIconPath, new GridBagConstraints(
    			2, 1, 1, 1,1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,10), 0,0));
    	panel.add( _bIconPath, new GridBagConstraints(
    			3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,10,5,10), 0,0));
    	
    	// A fixed 25x20 size keeps the row from resizing as preview icons of different sizes are
    	// swapped in.
    	_lblIcon.setPreferredSize( new Dimension( 25,20 ) );
    	_lblIcon.setMaximumSize( new Dimension( 25,20 ) );
    	_lblIcon.setMinimumSize( new Dimension( 25,20 ) );
    	
		return panel;
	}
	
	private JPanel makeButtonPanel(){
		JPanel panel = new JPanel( new GridBagLayout() );
		
		panel.add( _bOk, new GridBagConstraints(
				0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,10,10,10), 0,0));
		panel.add( _bCancel, new GridBagConstraints(
				1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,10,10,10), 0,0));
		
		return panel;
	}
	
	private void defineListeners(){
		
		_bIconPath.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e ){
				// One list drives both the filter and its description text.
				final String[] ext = new String[]{"bmp","gif","jpg","jpeg","wav"};			//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				File selectFile = null;
				// The chooser opens on the current path when it exists; for an empty or missing
				// path it opens on the working directory.
				if( getIconPath().length() == 0 || !(selectFile = new File( getIconPath() )).exists() ){
					selectFile = new File( "." );                                      //$NON-NLS-1$
				}
				
				JFileChooser chooser = new JFileChooser( selectFile );
				chooser.setFileFilter( new FileFilter(){
					//accept all files which have an extension on the accepted list
					//or a directory
					public boolean accept( File file ){
						// Directories are always shown so the user can navigate, and hidden files
						// never are. A name with no dot is accepted; otherwise the text after the
						// last dot must match the list ignoring case, e.g. "a.GIF" passes and
						// "a.png" does not.
						if( file.isDirectory() ){
							return true;
						}
						else if( file.isHidden() ){
							return false;
						}
						else{
							String path = file.getAbsolutePath();
							int idx = path.lastIndexOf( "." );      //$NON-NLS-1$
							if( idx == -1 ){
								return true;
							}
							String extension = path.substring( idx+1 );
							for( int i = 0; i < ext.length; i++ ){
								if( extension.equalsIgnoreCase( ext[i] ) ){
									return true;
								}
							}
							return false;
						}
					}
					
					//return descrption fo files accepted
					//desc = "extensions (*.*.,...)" //$NON-NLS-1$
					public String getDescription(){
						// Builds the label followed by "(*.bmp, *.gif, ..., *.wav)"; the two
						// deleteCharAt calls strip the trailing ", " left by the loop.
						StringBuffer b = new StringBuffer();
						b.append( Messages.getString( "EditMenuDlg.5" ) + " (" );          //$NON-NLS-1$ //$NON-NLS-2$
						
						for( int i = 0; i < ext.length; i++ ){
							b.append( "*." ).append( ext[i] ).append( ", " );             //$NON-NLS-1$ //$NON-NLS-2$
						}
						b.deleteCharAt(b.length()-1);
						b.deleteCharAt(b.length()-1);
						b.append( ")" );                                                 //$NON-NLS-1$
						return b.toString();
					}
				});
				
				//stop if cancel button
				int returnVal = chooser.showOpenDialog( null );				
				// Cancelling leaves both the path field and the preview unchanged.
				if( returnVal == JFileChooser.CANCEL_OPTION ){
					return;
				}
				
				String pluginPath = _pluginManager.getPluginPath();
				// The stored path is taken relative to the plugin directory. The preview is
				// loaded from the absolute path of the selected file.
				String path = FileUtility.getDiffPath( pluginPath,chooser.getSelectedFile().getAbsolutePath() );
				
				setIconPath( path );
				// The preview is set after the path so that it comes from the absolute file,
				// replacing whatever the field's own listeners loaded from the relative text.
				setIcon( getIcon( chooser.getSelectedFile().getAbsolutePath() ) );
			}
		});
		
		_bOk.addActionListener(new ActionListener(){
			public void actionPerformed( ActionEvent e ){
				// OK and Cancel only hide the dialog, which returns control to setVisibleInFrame;
				// _ok records which one was used.
				_ok = true;
				setVisible(false);
			}
		});
		
		_bCancel.addActionListener(new ActionListener(){
			public void actionPerformed( ActionEvent e ){
				_ok = false;
				setVisible( false );
			}
		});
		
		// Caret events catch programmatic and mouse-driven changes, and key release catches
		// typing; each registration gets its own instance, which is harmless because the listeners
		// hold no state.
		_tfLabel.addCaretListener( new ValidateListener() );
		_tfLabel.addKeyListener( new ValidateListener() );
		_tfIconPath.addCaretListener( new UpdateIconPathListener() );
		_tfIconPath.addKeyListener( new UpdateIconPathListener() );
	}
	
	/*
	 * update the icon preview from the icon path
	 */
	class UpdateIconPathListener implements CaretListener, KeyListener{
		public void caretUpdate( CaretEvent e ){
			setIcon( getIcon( EditMenuDlg.this._tfIconPath.getText() ) );
		}
		public void keyReleased( KeyEvent e ){
			setIcon( getIcon( EditMenuDlg.this._tfIconPath.getText() ) );
		}
		public void keyTyped( KeyEvent e ){}
		public void keyPressed( KeyEvent e ){}
	}
	
	/*
	 * enable ok button if menu label is valid (i.e. not empty and not already used)
	 */
	class ValidateListener implements KeyListener, CaretListener{
		public void caretUpdate( CaretEvent e ){
			validate();
		}
		public void keyTyped( KeyEvent e ){}
		public void keyPressed( KeyEvent e ){}
		public void keyReleased( KeyEvent e ){
			validate();
		}
		public void validate(){
			// Starts enabled and disables on the first failing rule. An empty label always fails.
			// For a new menu (_currentLabel null), any existing menu name fails. When editing
			// "File", keeping "File" passes even though that menu exists, while changing it to an
			// existing "Edit" fails.
			_bOk.setEnabled( true );
			
			if( _tfLabel.getText().length() == 0 ){
				_bOk.setEnabled( false );
			}
			else if( _currentLabel == null && _pluginMgrPnl.isMenuNameAlreadyExit( _tfLabel.getText() ) ){
				_bOk.setEnabled( false );
			}
			else if( !_tfLabel.getText().equals( _currentLabel ) && _pluginMgrPnl.isMenuNameAlreadyExit( _tfLabel.getText() ) ){
				_bOk.setEnabled( false );
			}
		}
	}

}
