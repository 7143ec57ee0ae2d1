/*
 * A modal dialog that collects the paths of three CAFTA text reports and a tree name before an
 * import: a gates list, a basic events report and an optional gate description report. Each "..."
 * button opens a file chooser, puts the chosen path in its field, and checks the file's first line
 * against the header expected for that button's ID (0 basic events, 1 gates, 2 gate descriptions).
 * After a valid choice, the handler fills the tree name from the gates report and looks for the
 * missing reports in the same directory. Whenever the gates field is set, a nested reader parses
 * that report to learn whether it has several roots. In that case _isMultiTree is set, the name
 * field is disabled and name validation is skipped. verifyParameters rechecks every field and
 * reports the first problem it finds in a message box.
 */
package com.ralrolin.cecilia.io.trees.cafta.gui;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.io.trees.cafta.AbstractCaftaReader;
import com.ralrolin.cecilia.io.trees.cafta.CaftaConstant;
import com.ralrolin.cecilia.io.trees.cafta.CaftaException;
import com.ralrolin.cecilia.io.trees.cafta.CaftaHandler;
import com.ralrolin.cecilia.io.trees.cafta.ResMsgCafta;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DlgCaftaFilesChooser extends JDialogCecilia implements CaftaConstant
{
	/**
	 * Gives the top window for the dialog, and the plugin whose "plugable.option.path" option
	 * holds the last chosen file.
	 */
	private final CAppl 	_cAppl;
	private JTextField		_basicEventsJTF;
	private JTextField 		_gatesReportJTF;
	private JTextField 		_gatesDescrJTF;
	private JLabel 			_nameTree;
	private JTextField 		_nameTreeJTF;
	
	/**
	 * Set by the button handler each time a file is chosen while the gates field is non-empty;
	 * when true, verifyParameters skips the tree name check.
	 */
	private boolean 		_isMultiTree;
	
	public DlgCaftaFilesChooser( CAppl cAppl )
	{
		super( cAppl.getTopWindow(), ResMsgCafta.getString( "DLG_IMPORT_CAFTA_TITLE" ), true );
		_cAppl = cAppl;
		JPanel panel = createFileInputsPanel();
		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( panel, BorderLayout.CENTER );
		getContentPane().add( createButPanel( true ), BorderLayout.SOUTH );
		init();
		// The minimum size is the packed size, so the dialog cannot be shrunk below the size its
		// layout needs.
		pack();
		setMinimumSize( getSize() );
		setLocationRelativeTo( JOptionCecilia.getTopContainerOf( getParent() ) );
	}
	
	public final String getBasicEventsFilePath()
	{
		assert _basicEventsJTF != null;
		return _basicEventsJTF.getText();
	}
	
	public final String getGatesFilePath()
	{
		assert _gatesReportJTF != null;
		return _gatesReportJTF.getText();
	}
	
	public final String getGatesDescrFilesPath()
	{
		assert _gatesDescrJTF != null;
		return _gatesDescrJTF.getText();
	}
	
	public final String getNameTree()
	{
		assert _nameTreeJTF != null || _isMultiTree;
		// When _isMultiTree is true, the field holds the multi-root message text rather than a
		// tree name.
		return _nameTreeJTF.getText();
	}
	
	// =============================================================================
	//
	//
	// 	PRIVATE
	//
	//
	// =============================================================================
	
	private JPanel createFileInputsPanel()
	{
		// Builds four rows in the order gates, basic events, descriptions, tree name, each laid
		// out as label, text field, button. The text fields have weight 100, so they take all the
		// extra width.
		JPanel panel = new JPanel( new GridBagLayout() );	
		panel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 0, 5 ) );
		
		JLabel basicEventsLbl = new JLabel( ResMsgCafta.getString( "DLG_IMPORT_CAFTA_BASIC_EVENT_LABEL" ) );
		basicEventsLbl.setToolTipText( ResMsgCafta.msgFormat("DLG_IMPORT_CAFTA_FILES_TOOLTIP", "Basic Event and Type Code Data Report" ) );
		_basicEventsJTF = new JTextField( 22 );
		final JButton basicEventsBtn = new JButton( "..." );
		basicEventsBtn.setPreferredSize( new Dimension( 26, 26 ) );
		// The last argument is the ID that links this button to the basic events header check and
		// to the directory auto-fill.
		basicEventsBtn.addActionListener( actionOpenFileCafta( (Window)getParent(), _basicEventsJTF, 0 ) );
		
		JLabel gatesReportLbl = new JLabel( ResMsgCafta.getString( "DLG_IMPORT_CAFTA_GATES_LABEL" ) );
		gatesReportLbl.setToolTipText( ResMsgCafta.msgFormat("DLG_IMPORT_CAFTA_FILES_TOOLTIP", "Fault Tree List Report (Depth First)" ) );
		_gatesReportJTF = new JTextField( 22 );
		final JButton gatesReportBtn = new JButton( "..." );
		gatesReportBtn.setPreferredSize( new Dimension( 26, 26 ) );
		gatesReportBtn.addActionListener( actionOpenFileCafta( (Window) getParent(), _gatesReportJTF, 1 ) );
		
		JLabel gatesDescrLbl = new JLabel( ResMsgCafta.getString( "DLG_IMPORT_CAFTA_GATES_DESC_LABEL" ) );
		gatesDescrLbl.setToolTipText( ResMsgCafta.msgFormat("DLG_IMPORT_CAFTA_FILES_TOOLTIP", "Gate Description Report" ) );
		_gatesDescrJTF = new JTextField( 22 );
		final JButton gatesDescrBtn = new JButton( "..." );
		gatesDescrBtn.setPreferredSize( new Dimension( 26, 26 ) );
		gatesDescrBtn.addActionListener( actionOpenFileCafta( (Window)getParent(), _gatesDescrJTF, 2 ) );
		
		_nameTree = new JLabel( ResMsgCafta.getString( "DLG_IMPORT_CAFTA_NAME_TREE_LABEL" ) );
		_nameTreeJTF = new JTextField( 22 );
		_nameTree.setToolTipText( ResMsgCafta.getString( "DLG_IMPORT_CAFTA_NAME_TREE_TOOLTIP" ) );
		// x returns to 0 at the start of each row. The y++ on each row's third component moves the
		// next row down.
		int x = 0;
		int y = 0;
		panel.add( gatesReportLbl, 	new GridBagConstraints( x++, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
		panel.add( _gatesReportJTF, new GridBagConstraints( x++, y, 1, 1, 100, 100, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0) );
		panel.add( gatesReportBtn, 	new GridBagConstraints( x++, y++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
		x=0;
		panel.add( basicEventsLbl, 	new GridBagConstraints( x++, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
		panel.add( _basicEventsJTF, new GridBagConstraints( x++, y, 1, 1, 100, 100, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0) );
		panel.add( basicEventsBtn, 	new GridBagConstraints( x++, y++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
		x=0;
		panel.add( gatesDescrLbl, 	new GridBagConstraints( x++, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
		panel.add( _gatesDescrJTF, 	new GridBagConstraints( x++, y, 1, 1, 100, 100, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0) );
		panel.add( gatesDescrBtn, 	new GridBagConstraints( x++, y++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
		x=0;
		// The name row has no button and a larger top inset, which sets it apart from the three
		// file rows.
		panel.add( _nameTree, 	new GridBagConstraints( x++, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 10, 5, 0, 5 ), 0, 0 ) );
		panel.add( _nameTreeJTF, new GridBagConstraints( x++, y, 1, 1, 100, 100, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 10, 5, 0, 5 ), 0, 0) );
		return panel;
	}
	
	@Override
	protected boolean verifyParameters()
	{
		// Checks run in a fixed order: both required fields are non-empty, both exist, neither is
		// a directory, both have the right header, the tree name is valid, and then the optional
		// description file passes the same checks. Each failure shows a message and returns false.
		assert _basicEventsJTF != null && _gatesDescrJTF != null && _gatesReportJTF != null;
		
		final String gateInputsText = _gatesReportJTF.getText();
		final String basicEventText = _basicEventsJTF.getText();
		
		// When both fields are empty, the message names the gates report, because that branch of
		// the ternary is tested first.
		if( gateInputsText.isEmpty() || basicEventText.isEmpty() ) {
			JOptionPane.showMessageDialog(		this,
												ResMsgCafta.msgFormat(
																"DLG_IMPORT_CAFTA_ERROR_EMPTY_FIELD",
																gateInputsText.isEmpty() ?
																	ResMsgCafta.getString("DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT_GATES") :
																	ResMsgCafta.getString("DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT_EVENTS") ),
												"Import CAFTA", JOptionPane.ERROR_MESSAGE );
			return false;
		}
		
		final File fBE = new File( _basicEventsJTF.getText() );
		final File fG = new File( _gatesReportJTF.getText() );
		
		// When both files are missing, the gates file is the one reported.
		if ( !fBE.exists() || !fG.exists() ) {
			JOptionPane.showMessageDialog(		this,
												ResMsgCafta.msgFormat(
																"DLG_IMPORT_CAFTA_ERROR_NOT_EXISTS",
																(!fG.exists()) ?
																	ResMsgCafta.getString("DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT_GATES") :
																	ResMsgCafta.getString("DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT_EVENTS"),
																(!fG.exists()) ?
																	fG.getAbsolutePath() :
																	fBE.getAbsolutePath() ),
												"Import CAFTA", JOptionPane.ERROR_MESSAGE );
			return false;
		}
		else if ( fBE.isDirectory() || fG.isDirectory() ) {
			JOptionPane.showMessageDialog(		this,
												ResMsgCafta.msgFormat(	
																"DLG_IMPORT_CAFTA_ERROR_IS_DIRECTORY",
																(fG.isDirectory())?
																	ResMsgCafta.getString("DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT_GATES"):
																	ResMsgCafta.getString("DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT_EVENTS"),
																(fG.isDirectory())?
																	fG.getAbsolutePath():
																	fBE.getAbsolutePath() ),
												"Import CAFTA", JOptionPane.ERROR_MESSAGE );
			return false;
		}
		
		// isCAFTAFile also requires a ".txt" extension, so a file with any other extension is
		// rejected here too. The message then shows its first line.
		if ( !isCAFTAFile( fBE, 0 ) ) {
			JOptionPane.showMessageDialog(		this,
					ResMsgCafta.msgFormat(	"DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT",
											ResMsgCafta.getString("DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT_EVENTS"),
											"Basic Event and Type Code Data Report",
											getFirstLine( fBE, 0 ) ), 
					"Import CAFTA", JOptionPane.ERROR_MESSAGE );
			return false;
		}
		
		if ( !isCAFTAFile( fG, 1 ) ) {
			JOptionPane.showMessageDialog(		this,
					ResMsgCafta.msgFormat(	"DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT",
											ResMsgCafta.getString("DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT_GATES"),
											"Fault Tree List Report (Depth First)",
											getFirstLine( fG, 1 ) ), 
					"Import CAFTA", JOptionPane.ERROR_MESSAGE );
			return false;
		}
		
		final String treeName = _nameTreeJTF.getText();
		// The name is checked only when it is non-empty and the report has a single root. An empty
		// name passes.
		if ( treeName != null && !treeName.isEmpty() && !_isMultiTree ) {
			final int errorChar = DBFactory.verifyName(treeName);
			// verifyName returns 0 for a valid name; any other value is cast to char and shown as
			// the offending character.
			if ( errorChar != 0 ) {
				JOptionPane.showMessageDialog(	this,
					ResMsgCafta.msgFormat("DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT_NAME_TREE", (char)errorChar), 
					"Import CAFTA", JOptionPane.ERROR_MESSAGE );
				return false;
			}
		}
		
		final String gateDescrFilePath = _gatesDescrJTF.getText();
		// The description report is optional: an empty field skips every check below and accepts
		// the input.
		if ( gateDescrFilePath != null && !gateDescrFilePath.isEmpty()  ) {
			final File fDG = new File( gateDescrFilePath );
			if ( !fDG.exists() ) {
			JOptionPane.showMessageDialog(		this,
												ResMsgCafta.msgFormat(
																"DLG_IMPORT_CAFTA_ERROR_NOT_EXISTS",
																ResMsgCafta.getString("DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT_GATES_DESC") ),
												"Import CAFTA", JOptionPane.ERROR_MESSAGE );
			return false;
			} else if( fDG.isDirectory() ) {
				JOptionPane.showMessageDialog(	this,
						ResMsgCafta.msgFormat(	"DLG_IMPORT_CAFTA_ERROR_IS_DIRECTORY",
												ResMsgCafta.getString("DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT_GATES_DESC") ),
						"Import CAFTA", JOptionPane.ERROR_MESSAGE );
				return false;
			}
			
			if ( !isCAFTAFile( fDG, 2 ) ) {
				JOptionPane.showMessageDialog(		this,
					ResMsgCafta.msgFormat(	"DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT",
											ResMsgCafta.getString("DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT_GATES_DESC"),
											"Gate Description Report",
											getFirstLine( fDG, 2 ) ), 
					"Import CAFTA", JOptionPane.ERROR_MESSAGE );
				return false;
			}
			
			// All three reports must share one parent directory, or the user must confirm the
			// warning.
			boolean sameDirectory = (fBE.getParentFile().equals(fG.getParentFile()) && fBE.getParentFile().equals(fDG.getParentFile()));
			if ( !sameDirectory) {
				int value = JOptionPane.showConfirmDialog(	this,
												ResMsgCafta.getString("DLG_IMPORT_CAFTA_WARNING_DIFFERENT_DIRECTORY"),
												"Import CAFTA", JOptionPane.OK_CANCEL_OPTION );
				// Only OK continues; cancel, closing the dialog or a NO answer keeps the dialog
				// open.
				if ( value == JOptionPane.CANCEL_OPTION || value == JOptionPane.CLOSED_OPTION || value == JOptionPane.NO_OPTION )
					return false;
			}
			return true;
		} else {
			return true;
		}
	}
	
	/**
	 * Builds the listener for one file row. currentJTF receives the chosen path and ID picks the
	 * header it is checked against.
	 */
	private final ActionListener actionOpenFileCafta( final Window applWindow, final JTextField currentJTF, final int ID )
	{
		
		return new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				final JFileChooser fileChooser = new JFileChooser(System.getProperty("user.home"));
				fileChooser.setFileFilter( new FileFilterExtention(ResMsgCafta.getString( "DLG_IMPORT_CAFTA_TITLE"),"txt") );
				// This overrides the home directory set above with the last chosen path, or "." by
				// default. JFileChooser uses the parent when given a file, so the chooser opens in
				// that file's directory.
				fileChooser.setCurrentDirectory(new File(PlugableUtility.getStrOpt(((CeciliaAppl)_cAppl).getPlugable(), "plugable.option.path", "." )));
				fileChooser.showOpenDialog( applWindow );
				
				// The return value of showOpenDialog is not checked; a null selection is what ends
				// the handler.
				final File f = fileChooser.getSelectedFile();
				if( f==null ) {
					return;
				}
				((CeciliaAppl)_cAppl).getPlugable().setOption("plugable.option.path", f.getAbsolutePath());
				// The path is shown even if the header check below fails, so verifyParameters
				// later reports the wrong format.
				currentJTF.setText(f.getAbsolutePath());
				
				if ( !isCAFTAFile( f, ID ) )
					return;
				
				// Only a gates report gives the tree name directly: its first gate after the
				// header block.
				if( ID == 1 ) {
					final String rootName = getRootFromGatesFile( f.getAbsolutePath() );
					if( rootName != null) {
						_nameTreeJTF.setText(rootName);			
					}
					
				}
				// This runs after every choice, not only gates choices. When the report has
				// several roots, the message text replaces the root name set just above.
				if( _gatesReportJTF.getText() != null && !_gatesReportJTF.getText().isEmpty() ) {
					_isMultiTree = isGatesMultipleRoots( _gatesReportJTF.getText() );
					_nameTreeJTF.setEnabled(!_isMultiTree);
					_nameTree.setEnabled(!_isMultiTree);
					if( _isMultiTree )
						_nameTreeJTF.setText(ResMsgCafta.getString("DLG_IMPORT_CAFTA_MULTI_ROOT"));
				}
				
				// Auto-fill runs only while both other fields are empty. If either is already set,
				// the handler stops here.
				if ( (ID == 0 && (!_gatesDescrJTF.getText().isEmpty() || !_gatesReportJTF.getText().isEmpty())) 
						|| ((ID == 1) && (!_gatesDescrJTF.getText().isEmpty() || !_basicEventsJTF.getText().isEmpty()) )
						|| ((ID == 2) && (!_basicEventsJTF.getText().isEmpty() || !_gatesReportJTF.getText().isEmpty())) )
					return; // File already specified
				
				// Try to guess if there are other CAFTA files in the same directory:
				final File parentFile = f.getParentFile();
				if ( parentFile == null )
					return;
				assert parentFile.isDirectory();
				
				// We look for which ID file we need to retrieve:
				
				int ID1 = (ID == 0) ? 2 : 0;
				int ID2 = (ID == 1) ? 2 : 1;
				
				// Every .txt file in the directory has its first line read. The first match for
				// each kind wins, in whatever order listFiles returns.
				for ( final File file : parentFile.listFiles() ) {
					// The ID1 branch is tested first, so one file fills at most one field.
					if ( ID1 != -1 && isCAFTAFile( file, ID1 ) ) {
						if (ID1 == 0) {
							_basicEventsJTF.setText(file.getAbsolutePath());
						} else {
							_gatesDescrJTF.setText(file.getAbsolutePath());
						}
						ID1 = -1;
					} else if ( ID2 != -1 && isCAFTAFile( file, ID2 ) ) {
						if (ID2 == 1) {
							_gatesReportJTF.setText(file.getAbsolutePath());
							// A gates report found this way also sets the tree name, just as a
							// direct choice does.
							final String rootName = getRootFromGatesFile(file.getAbsolutePath());
							if ( rootName != null ) {
								_nameTreeJTF.setText(rootName);
							}
							
						} else {
							_gatesDescrJTF.setText(file.getAbsolutePath());
						}
						ID2 = -1;
					}
				}
			}
		};
		
	}
	
	/**
	 * Determines if the file is a CAFTA file according to its first line
	 * @param f
	 * @param ID ID to compare the file with
	 * @return true if the file is a CAFTA file
	 */
	private final boolean isCAFTAFile( final File f, final int ID )
	{
		assert ID != -1;
		// The extension test ignores case and runs before the file is opened. An ID other than 0,
		// 1 or 2 gives false.
		if ( f == null || f.isDirectory() || 
				(!f.getAbsolutePath().toLowerCase().endsWith(".txt")) )
					return false;
		final String firstLine = getFirstLine(f,ID);
		if ( ID == 0) {
			return ( "Basic Event and Type Code Data Report".equals( firstLine ) );
		} else if (ID == 1){
			return ( "Fault Tree List Report (Depth First)".equals( firstLine ) );
		} else if (ID == 2) {
			return ( "Gate Description Report".equals( firstLine ) );
		}
		return false;
	}
	
	/**
	 * Returns the first line, or null for an empty file, a read error or an ID outside 0 to 2. All
	 * three valid IDs give the same line. A failure to close the file also turns the result into
	 * null.
	 */
	private final String getFirstLine( final File f, final int ID ) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader( new FileReader(f) );
			String firstLine = reader.readLine();
			if ( ID == 0 ) {
				return firstLine;
			} else if ( ID == 1 ) {
				return firstLine;
			} else if ( ID == 2 ) {
				return firstLine;
			}		
			return null;
		} catch (IOException err ) {
			return null;
		} finally {
			if (reader != null )
				try {
					reader.close();
				} catch (IOException err2 ) {
					return null;
				}
		}
	}
	
	/**
	 * Retrieves the name of the root
	 * @param gatesFilePath	File path of the gates input
	 * @return returns the name of the root if the file is correct in the gates input
	 */
	private final String getRootFromGatesFile( final String gatesFilePath )
	{
		final File gateFile = new File( gatesFilePath);
		
		// gateFile cannot be null after new File, so only the existence and file checks matter
		// here.
		if ( gateFile == null || !gateFile.exists() || !gateFile.isFile() ) 
			return null;
		
		if ( !isCAFTAFile(gateFile, 1) )
			return null;
				
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader( new FileReader( gateFile ) );
			int i = 0;
			// The loop runs five times (i from 0 to 4), so the line read next is the sixth. The
			// code takes its first tab-separated field as the root gate name.
			while (i++ < 5 ) {
				reader.readLine(); // Skip 5 lines
			}
			String firstLine = reader.readLine();
			if ( firstLine == null )
				return null;
			String[] split = firstLine.split("\t");
			assert split != null && split.length != 0;
			final String gateName = split[0];
			// A name that fails verifyName is passed through convertName instead of being
			// rejected.
			if ( DBFactory.verifyName(gateName) == 0 ) {
				return gateName;
			} else {
				return DBFactory.convertName(gateName);
			}
		} catch( IOException error ) {
			// Read errors are printed and the method falls through to return null.
			error.printStackTrace();
		} finally {
			if ( reader != null )
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return null;
	}
	
	public boolean isGatesMultipleRoots ( final String gateFilePath )
	{
		final File gateFile = new File(gateFilePath);
		// A path that is not a file, or a file with the wrong header, counts as a single root, and
		// so does a parse failure.
		if ( gateFile == null || !gateFile.isFile() || !isCAFTAFile(gateFile, 1) )
			return false;
		final GateFileParser gateParser = new GateFileParser( gateFile );
		try {
			gateParser.treatFile();
		} catch ( CaftaException err ) {
			return false;
		}
		return gateParser.isMultipleRoots();
	}
	
	/**
	 * Finds root gates: every name in the "Gate" column is a candidate, and every name in the
	 * input columns is a child. The roots are the candidates that never appear as a child.
	 */
	private static final class GateFileParser extends AbstractCaftaReader {
		
		private final Set<String> _roots = new HashSet<String>();
		
		public GateFileParser( File gateFile ) {
			super(gateFile);
		}
		
		public final boolean isMultipleRoots() {
			// Example: rows G1 with inputs G2 and E1, G2 with E2, G3 with E3 leave roots {G1, G3},
			// so the result is true.
			return _roots.size() > 1;
		}
		
		@Override
		protected void readFile(List<String> headers, LineNumberReader reader) throws IOException, CaftaException 
		{
			String line;
			Set<String> children = new HashSet<String>();
			while ( (line = reader.readLine()) != null ) {
				// A blank line ends the gates section, and any lines after it are not read.
				if ( line.trim().isEmpty() ) {
					CaftaHandler._LOG.log( Level.FINEST, ResMsgCafta.getString( "CAFTA_IMPORT_END_GATES_INPUT" ) );
					break;
				}
				final String[] splitLine = line.split("\t");
				if ( splitLine == null || splitLine.length == 0 )
					continue;
				int lineIdx = reader.getLineNumber();
				String gateName = getStrFromArray( null, splitLine, headers.indexOf( "Gate" ), lineIdx, headers, true );
				// Rows without a gate name add neither a candidate nor children.
				if ( gateName == null || gateName.isEmpty() )
					continue;
				_roots.add( gateName );	
				int indexInputs = getIdxHeader( headers, "Inputs", "Inputs..." );
				// Every column from the "Inputs" header to the end of the row is taken as a child
				// gate name; a row with fewer columns than that index, or a missing header, adds
				// no child.
				while (indexInputs >= 0 && indexInputs < splitLine.length) {
					children.add( splitLine[indexInputs++] );					
				}
				
			}
			// Children are removed only after every row is read, because a gate can be listed as
			// an input before its own row.
			_roots.removeAll(children);
		}
		
		/* (non-Javadoc)
		 * @see com.ralrolin.cecilia.io.trees.cafta.AbstractCaftaReader#getHeaderLine()
		 */
		@Override
		protected String getHeaderLine() {
			// The same header text that isCAFTAFile expects for ID 1.
			return "Fault Tree List Report (Depth First)";
		}
		
		/* (non-Javadoc)
		 * @see com.ralrolin.cecilia.io.trees.cafta.AbstractCaftaReader#getOriginException()
		 */
		@Override
		protected CaftaException.OriginTypeFile getOriginException() {
			return null;
		}

		/* (non-Javadoc)
		 * @see com.ralrolin.cecilia.io.trees.cafta.AbstractCaftaReader#missingHeaders(java.util.List)
		 */
		@Override
		protected List<String> missingHeaders(List<String> headers) {
			return null;
		}
		
	}
	
}
