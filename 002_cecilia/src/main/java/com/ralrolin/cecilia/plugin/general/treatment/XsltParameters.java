/*
 * Holds the settings of an XSLT treatment: input and output key patterns, the stylesheet path, and
 * two ordered name/value maps for stylesheet parameters and output properties. The inner dialog
 * class lets the user edit them. change copies the current values into that dialog, shows it and,
 * on a positive result, takes back trimmed text and fresh copies of the maps. VerifyData rejects
 * an empty stylesheet path. The fields are package-private, so the shared XsltParametersIO handler
 * from getIOParameters fills them directly when reading XML and writes them through the getters.
 */
package com.ralrolin.cecilia.plugin.general.treatment;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.core.swing.other.JCRLabel;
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
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class XsltParameters
{
  /**
   * Get xslt input key
   * 
   * @return
   */
  public String getInput()
  {
    return _inputKey;
  }

  /**
   * Get xslt output key
   * 
   * @return
   */
  public String getOutput()
  {
    return _outputKey;
  }

  /**
   * Get xslt style filename
   * 
   * @return
   */
  public String getStyle()
  {
    return _xsltStyle;
  }

  /**
   * Get xslt parameters
   * 
   * @return
   */
  public Map<String, String> getParameters()
  {
    // Returns the live map, not a copy, so a caller that edits it changes this object's parameters
    // and the order in which they are written.
    return _xsltParameters;
  }

  /**
   * Get xslt output properties
   * 
   * @return
   */
  public Map<String, String> getOutputProperties()
  {
    return _xsltOutProperties;
  }

  public String toString()
  {
    // The sections appear in a fixed order: input, output and style, then the parameters and the
    // output properties. Each entry ends with a newline, and map entries are indented by four
    // spaces.
    StringBuffer sb = new StringBuffer(128);

    sb.append(ResTreatment.getString("XSLT_INPUT"));
    sb.append(" : ").append(_inputKey).append("\n");

    sb.append(ResTreatment.getString("XSLT_OUTPUT"));
    sb.append(" : ").append(_outputKey).append("\n");

    sb.append(ResTreatment.getString("XSLT_STYLE_PATH"));
    sb.append(" : ").append(_xsltStyle).append("\n");

    // An empty map adds no header at all. For example, with no parameters and one output property
    // method=html, the text ends with the output-properties title followed by "    method = html".
    if (_xsltParameters.size() > 0)
    {
      sb.append(ResTreatment.getString("XSLT_STYLE_PARAMETERS"));
      sb.append(" : \n");
      for (Map.Entry<String, String> entry : _xsltParameters.entrySet())
      {
        sb.append("    ").append(entry.getKey()).append(" = ");
        sb.append(entry.getValue()).append("\n");
      }
    }

    if (_xsltOutProperties.size() > 0)
    {
      sb.append(ResTreatment.getString("XSLT_STYLE_OUTPUTPROPERTIES"));
      sb.append(" : \n");
      for (Map.Entry<String, String> entry : _xsltOutProperties.entrySet())
      {
        sb.append("    ").append(entry.getKey()).append(" = ");
        sb.append(entry.getValue()).append("\n");
      }
    }
    return sb.toString();
  }

  /**
   * Constructor with an empty style
   */
  public XsltParameters()
  {
    // An empty style is a valid state here, but VerifyData rejects it until a stylesheet is
    // chosen.
    this("");
  }

  /**
   * Constructor through explicit style
   * 
   * @param style
   */
  public XsltParameters(String style)
  {
    _xsltStyle = style;

    // keys for source and target
    _inputKey = "%{file}";
    // Default keys: the input is the whole source file key, and the output is the same path and
    // name with an .html suffix.
    _outputKey = "%{path}/%{name}.html";

    // key/value parameter and output properties
    // just need to keep order
    _xsltParameters = new LinkedHashMap<>();
    _xsltOutProperties = new LinkedHashMap<>();
  }

  /**
   * Constructor through another one
   * 
   * @param src
   */
  public XsltParameters(XsltParameters src)
  {
    _xsltStyle = src._xsltStyle;

    // keys for source and target
    _inputKey = src._inputKey;
    _outputKey = src._outputKey;

    // key/value parameter and output properties
    // just need to keep order
    _xsltParameters = new LinkedHashMap<>(src._xsltParameters);
    _xsltOutProperties = new LinkedHashMap<>(src._xsltOutProperties);
  }

  public boolean VerifyData(Plugable launcher)
  {
    // Only the length is checked; a path made of spaces passes here. The error box is parented to
    // the top container of the launcher's window.
    if (_xsltStyle.length() == 0)
    {
      JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher
          .getWindow()), ResTreatment.getString("XSLT_STYLE_ERROR"),
          ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }

  /**
   * Filter for selection of a Xsl file
   */
  private static FileFilter __filterXSL = new FileFilterExtention(
      "Stylesheet file (*.xsl)", ".xsl").verifyRead(true);

  /**
   * Dialog to change xslt parameters
   */
  class DlgChangeXsltParameters
      extends JDialogCecilia
  {
    /**
     * These controls are read and written directly by change, before the dialog is shown and after
     * it closes.
     */
    JTextField _ctrlStyle;
    JTextField _ctrlInput;
    JTextField _ctrlOutput;
    MapStringToStringPanel _panelParams;
    MapStringToStringPanel _panelOutProps;

    JButton _butStyle;
    /**
     * Created lazily on the first click of the "..." button and then reused, so the chooser
     * remembers its last folder between clicks.
     */
    JFileChooser _fileChooser;

    /**
     * Instanciate the dialog
     * 
     * @param win
     *          the owner window
     */
    public DlgChangeXsltParameters(Window win)
    {
      super(win, true);
      // init runs from the constructor, so every control field is set before change touches it.
      init();
    }

    protected JComponent createInOutPanel()
    {
      JPanel root = new JPanel(new GridBagLayout());
      // Each row puts a label in column 0 and its field in column 1. The counter moves on only
      // after the field is added, so a label and its field share a row.
      int line = 0;

      // -----------
      // INPUT FILE
      // -----------
      root.add(new JCRLabel(ResTreatment.getString("XSLT_INPUT")),
          new GridBagConstraints(0, line, 1, 1, 100.0, 100.0,
              GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0,
                  0, 0), 0, 0));
      _ctrlInput = new JTextField(20);
      root
          .add(_ctrlInput, new GridBagConstraints(1, line++, 1, 1, 10.00, 0.00,
              GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
              new Insets(5, 5, 5, 5), 0, 0));
      // ------------------
      // OUTPUT FILE
      // ------------------
      root.add(new JCRLabel(ResTreatment.getString("XSLT_OUTPUT")),
          new GridBagConstraints(0, line, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      _ctrlOutput = new JTextField(20);
      root.add(_ctrlOutput, new GridBagConstraints(1, line++, 1, 1, 10.00, 0.00,
          GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,
              5, 5, 5), 0, 0));

      return root;
    }

    /**
     * Create the panel for the stylesheet
     * 
     * @return the main panel
     */
    protected JComponent createStylePanel()
    {
      JPanel root = new JPanel(new GridBagLayout());
      root.setBorder(BorderFactory.createTitledBorder(ResTreatment
          .getString("XSLT_STYLE_TITLE")));
      int line = 0;

      // ------------------
      // STYLE FILE
      // ------------------
      root.add(new JCRLabel(ResTreatment.getString("XSLT_STYLE_PATH")),
          new GridBagConstraints(0, line, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      _ctrlStyle = new JTextField(20);
      root.add(_ctrlStyle, new GridBagConstraints(1, line, 1, 1, 10.00, 0.00,
          GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,
              5, 5, 5), 0, 0));

      // no image for JButton (using Swing L&F)
      _butStyle = new JButton("...");
      root.add(_butStyle, new GridBagConstraints(2, line, 1, 1, 0.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0),
          0, 0));
      _butStyle.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
          // get an instance of JFileChooser if not yet made
          if (_fileChooser == null)
          {
            _fileChooser = new JFileChooser();
            // Starts in the process working directory, not in the folder of the current
            // stylesheet.
            _fileChooser.setCurrentDirectory(new File("."));
            _fileChooser.addChoosableFileFilter(__filterXSL);
            _fileChooser.setFileFilter(__filterXSL);
            // The selected file comes from the text field only when the chooser is first built;
            // later clicks keep whatever the chooser last held.
            _fileChooser.setSelectedFile(new File(_ctrlStyle.getText()));
          }

          JFileChooser dlg = _fileChooser;
          if (dlg.showOpenDialog(_ctrlStyle) == JFileChooser.APPROVE_OPTION)
          {
            // user select dir or file
            _ctrlStyle.setText(FileFilterExtention.addDefaultExtention(dlg)
                .getPath());
          }
        }
      });

      // ------------------
      // STYLE PARAMETERS
      // ------------------
      line++;
      _panelParams = new MapStringToStringPanel(ResTreatment
          .getString("XSLT_STYLE_PARAMETERS"));
      _panelParams.setPreferredHeight(75);
      // Spans all three columns (label, field, button) and takes twice the vertical weight of the
      // output-properties panel, so the parameters grow more when the dialog is resized.
      root.add(_panelParams, new GridBagConstraints(0, line, 3, 1, 10.0, 10.0,
          GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0,
              0), 0, 0));

      // ------------------
      // STYLE OUTPUT PROPERTIES
      // ------------------
      line++;
      _panelOutProps = new MapStringToStringPanel(ResTreatment
          .getString("XSLT_STYLE_OUTPUTPROPERTIES"));
      _panelOutProps.setPreferredHeight(50);
      root.add(_panelOutProps, new GridBagConstraints(0, line, 3, 1, 10.0, 5.0,
          GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0,
              0), 0, 0));

      line++;
      return root;
    }

    protected void init()
    {
      // The superclass setup runs first, before the content pane is replaced and packed.
      super.init();

      JPanel rPanel = new JPanel(new GridBagLayout());
      rPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

      rPanel.add(createInOutPanel(), new GridBagConstraints(0, 0, 1, 1, 10.00,
          0.00, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(0, 0, 0, 0), 0, 0));
      rPanel.add(createStylePanel(), new GridBagConstraints(0, 1, 1, 1, 10.00,
          10.00, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
              0, 0, 0), 0, 0));
      rPanel.add(createButPanel(), new GridBagConstraints(0, 2, 1, 1, 0.00, 0.00,
          GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0,
              0), 0, 0));
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(rPanel, BorderLayout.CENTER);

      // pack must come before centering, because getSize only reports the real dialog size after
      // layout.
      pack();

      // centered my dialog
      Dimension tSize = getSize();
      Dimension pSize = getOwner().getSize();
      Point pLoc = getOwner().getLocation();
      // Centers the dialog on its owner. For example, an owner of 800x600 at (100,50) and a dialog
      // of 400x300 give (100+400-200, 50+300-150) = (300,200).
      setLocation(pLoc.x + pSize.width / 2 - tSize.width / 2, pLoc.y
          + pSize.height / 2 - tSize.height / 2);
      setTitle(ResTreatment.getString("XSLT_PARAMETERS_TITLE"));
    }

    protected boolean verifyParameters()
    {
      String stylesheet = _ctrlStyle.getText();
      // Checks run in order, and the first failure stops the rest: the stylesheet path, then the
      // parameter table, then the output-property table, each with its own flag.
      if (!FileUtility.verifyPath(stylesheet, false, _ctrlStyle, getTitle()))
      {
        return false;
      }

      if(!_panelParams.verifyData(true))
        return false;
      
      if(!_panelOutProps.verifyData(false))
        return false;
      
      return true;
    }
  }
  
  /**
   * Creation/modification of model of treatment
   * 
   * @param launcher
   * @return
   */
  public boolean change(PluginManager launcher)
  {
    // Uses the window that contains the launcher's component, falling back to the launcher's
    // window itself when it has no ancestor window.
    Window win = SwingUtilities.getWindowAncestor(launcher.getWindow());
    if (win == null)
      win = launcher.getWindow();

    DlgChangeXsltParameters dlg = new DlgChangeXsltParameters(win);
    // The current values are loaded into the controls before the dialog is shown, so it opens
    // prefilled.
    dlg._ctrlInput.setText(_inputKey);
    dlg._ctrlOutput.setText(_outputKey);
    dlg._ctrlStyle.setText(_xsltStyle);
    dlg._panelParams.setData(_xsltParameters);
    dlg._panelOutProps.setData(_xsltOutProperties);

    dlg.setVisible(true);

    // The results are read right after setVisible returns, once the dialog has closed. If the
    // result is false, every field keeps its previous value and false is returned.
    if (dlg.getResult())
    {
      // The three texts are trimmed, so leading or trailing spaces typed by the user are never
      // stored. The maps are copied into new LinkedHashMaps, so this object does not share them
      // with the dialog panels.
      _inputKey = dlg._ctrlInput.getText().trim();
      _outputKey = dlg._ctrlOutput.getText().trim();
      _xsltStyle = dlg._ctrlStyle.getText().trim();
      _xsltParameters = new LinkedHashMap<>(dlg._panelParams.getData());
      _xsltOutProperties = new LinkedHashMap<>(dlg._panelOutProps.getData());
      return true;
    }
    return false;
  }

  // .........................................................................
  // DATA
  //

  /**
   * Key map for input file
   */
  String _inputKey;

  /**
   * Key map for output file
   */
  String _outputKey;

  /**
   * Path and name of XSL main sheet
   */
  String _xsltStyle;

  /**
   * Parameters for xslt style
   */
  Map<String, String> _xsltParameters;

  /**
   * Output properties for xslt stylesheet
   */
  Map<String, String> _xsltOutProperties;



  /**
   * Singleton for Input/output parameters
   */
  protected static IOParameters _instance = new XsltParametersIO();

  /**
   * Returns a dedicated Input/Output handler for model
   * 
   * @return
   */
  public static IOParameters getIOParameters()
  {
    // All callers get the same static handler, which can serialize any XsltParameters.
    return _instance;
  }
}
