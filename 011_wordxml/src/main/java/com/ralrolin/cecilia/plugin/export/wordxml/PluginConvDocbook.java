/*
 * Lets the user pick a docbook XML file in a dialog and hands it to the shared converter in
 * PluginAbstractWordXml. createSession builds DlgLaunch and shows it, and after a confirmed result
 * passes the typed path to launchConvert with startThread false, so the conversion runs through
 * executeAction on the calling thread. The dialog and the plugin share the launcher option
 * plugable.option.path: the file chooser opens in that directory, and the parent of each approved
 * file is written back to it. getInfo and getIcon answer the launcher's metadata queries and pass
 * unknown keys to the base class.
 */
package com.ralrolin.cecilia.plugin.export.wordxml;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.pluginmanager.ExtendedPlugable;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * PluginConvDocbook class.<br>
 * Plugin used to convert a docbook xml file chosen by the user.
 *
 */
public class PluginConvDocbook extends PluginAbstractWordXml
{

    public String getInfo(String key)
    {
        // Each test calls equals on key itself, so a null key throws NullPointerException instead
        // of reaching super.
        if( key.equals("plugin.name") )         { return ResWordXml.getString(ResWordXml.PLUG_NAME); }
        // Description and tooltip return the same localized text.
        if( key.equals("plugin.description")
        ||  key.equals("plugin.tooltip") )      { return ResWordXml.getString(ResWordXml.PLUG_DESC); }
        if( key.equals("type") )                { return "PluginAction"; }
        return super.getInfo(key);
    }

    public Icon getIcon(String key)
    {
        if( key.equals("plugin.default") ) {
            // The SVG is looked up beside this class on the class path; any other icon key falls
            // back to the base class.
            return ResIcoAbstract.getIconRes( this.getClass().getResource("FolderFiles-07.svg") );
        }

        return super.getIcon(key);
    }

    /**
     * Class <b>DlgLaunch</b>.<br>
     * Dialog box to launch WordXml plugin.
     * <p>
     */
    class DlgLaunch extends JDialogCecilia
    {
        JTextField _ctrlIn1File;
        Plugable _launcher;
        /**
         * Built once by getFileChooser and reused on every click of the browse button, so the
         * chosen filter stays between openings.
         */
        JFileChooser _fileChooser;
        /**
         * Filled only by verifyParameters; createSession reads it only after the dialog result is
         * true.
         */
        public String _in1File;

        public DlgLaunch(Plugable launcher, Window win) {
            super(win, true);
            _launcher = launcher;
            init();
        }

        /**
         * Return a file chooser dialog loading the last path defines by
         * the user.
         *
         * @see com.ralrolin.cecilia.core.swing.other.FileFilterExtention
         * @return a file chooser instance.
         */
        protected JFileChooser getFileChooser()
        {
            // Created lazily, so the filters are added once and not again on each call.
            if(_fileChooser == null) {
                _fileChooser = new JFileChooser();
                FileFilter defaultFilter = new FileFilterExtention("Docbook file (*.xml)", ".xml").verifyRead(true);
                _fileChooser.addChoosableFileFilter(defaultFilter);
                // Second filter also accepts .xml, with the localized label, while the docbook
                // filter stays selected by default.
                _fileChooser.addChoosableFileFilter(new FileFilterExtention(ResMsgCore.getString("FILE_TYPE_XML"), ".xml").verifyRead(true));
                _fileChooser.setFileFilter(defaultFilter);
            }
            // Reset on every call, not only at creation, so the chooser opens in the folder last
            // saved under plugable.option.path, with "." passed as the default.
            _fileChooser.setCurrentDirectory(new File(PlugableUtility.getStrOpt(_launcher, "plugable.option.path", ".")));
            return _fileChooser;
        }


        /**
         * Initializes the dialog box components.
         *
         * @see com.ralrolin.cecilia.core.swing.JDialogCecilia#init()
         **/
        protected void init()
        {
            super.init();
            JPanel rPanel = new JPanel(new GridBagLayout());
            rPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

            // line is post-incremented after the label and after the field-and-button row, so the
            // label is row 0, the text field and button share row 1, and the button panel is row
            // 2.
            int line = 0;
            rPanel.add( new JLabel(ResWordXml.getString(ResWordXml.DLG_INFILE) ),
                        new GridBagConstraints(0, line++, 4, 1, 100.0, 0.0,
                                               GridBagConstraints.WEST, GridBagConstraints.NONE,
                                               new Insets(5, 5, 0,0), 0, 0)
                      );
            // The field spans columns 0 to 2 and stretches horizontally, leaving column 3 for the
            // fixed-size browse button.
            rPanel.add( _ctrlIn1File = new JTextField(30),
                        new GridBagConstraints(0, line, 3, 1, 100.0, 0.0,
                                               GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                               new Insets(0, 10, 0, 0), 0, 0)
                      );
            JButton bPath = new JButton("...");
            rPanel.add( bPath,
                       new GridBagConstraints(3, line++, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.EAST, GridBagConstraints.NONE,
                                              new Insets(5, 5, 5, 5), 0, 0)
                      );

            bPath.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        JFileChooser fc = getFileChooser();
                        if( fc.showOpenDialog(_ctrlIn1File) == JFileChooser.APPROVE_OPTION) {
                            File f = fc.getSelectedFile();
                            // Storing the parent directory makes the next getFileChooser call open
                            // in the same folder.
                            _launcher.setOption("plugable.option.path", f.getParent());
                            _ctrlIn1File.setText(f.getPath());
                        }
                    }
                }
            );

            // The button panel from JDialogCecilia spans all four columns.
            rPanel.add(createButPanel(),
                       new GridBagConstraints(0, line++, 4, 1, 0.0, 0.0,
                                              GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                              new Insets(0, 0, 0, 0), 0, 0)
                      );

            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(rPanel, BorderLayout.CENTER);
            // pack must run before getSize, otherwise the centering below would use an unsized
            // dialog.
            pack();

            // Centers on the owner: with the owner at (100,100) sized 800x600 and the dialog
            // 300x150, the location is (100+400-150, 100+300-75) = (350,325).
            Dimension tSize = getSize();
            Dimension pSize = getOwner().getSize();
            Point pLoc = getOwner().getLocation();
            setLocation(pLoc.x + pSize.width/2 - tSize.width/2,
                        pLoc.y + pSize.height/2 - tSize.height/2
                       );
            setResizable (false);

            setTitle(ResWordXml.getString(ResWordXml.PLUG_NAME));
        }

        /**
       * To verify the parameters of the dialog box.
       *
       * @see com.ralrolin.cecilia.core.swing.JDialogCecilia#verifyParameters()
       **/
        protected boolean verifyParameters()
        {
            String title = ResWordXml.getString(ResWordXml.PLUG_NAME);

            // The text is stored even when verification then fails; it is used only once the
            // dialog result is true.
            _in1File=_ctrlIn1File.getText();
            if( !FileUtility.verifyPath(_in1File, false, _ctrlIn1File, title))
                return false;
            return true;
        }
    }

    /**
     * This method call docbook convertor.
     * @param launcher is the launcher instance.
     * @param parameters is not used.
     */
    public void createSession(Plugable launcher, Object parameters) {

       // Only an ExtendedPlugable can give the page format launchConvert needs; other launchers
       // only get a log warning.
       if (launcher instanceof ExtendedPlugable) {
          ExtendedPlugable elauncher = (ExtendedPlugable) launcher;
          DlgLaunch dlg = new DlgLaunch(launcher, launcher.getWindow());
          dlg.setVisible(true);
          // Cancelling the dialog ends the session without converting.
          if(!dlg.getResult())
              return;
          // false here means the launcher had no page format for word.file or computeTypeOfPage
          // matched none of its sizes, so no conversion ran and the user is warned.
          if (!launchConvert(elauncher, new File(dlg._in1File), false)) {
             JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()),
                                           ResWordXml.getString(ResWordXml.DLG_ERR_PAGE_FORMAT),
                                           ResWordXml.getString(ResWordXml.DLG_WARNING),
                                           JOptionPane.WARNING_MESSAGE);
          }
       } else {
          Logger.getLogger(this.getClass().getPackage().getName()).warning("Launcher plugable is not extended Launcher");
       }
    }
}
