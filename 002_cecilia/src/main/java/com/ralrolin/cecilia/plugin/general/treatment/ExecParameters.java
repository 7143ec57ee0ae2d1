package com.ralrolin.cecilia.plugin.general.treatment;

import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.JCRLabel;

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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Execution parameters.
 */
public class ExecParameters {

  /** Binary path.*/
  String _exec;
  /** Calculation parameters.*/
  String _args;

  /** Working path.*/
  String _dir;

  /** Execute in a shell.*/
  boolean _shellExec;

  /** return the binary path.
   * @return the binary path (empty when not set)
   */
  public String getExec() {
    if (_exec == null) {
      // A null binary becomes "", so callers and the XML writer never see null.
      return "";
    }
    return _exec;
  }

  /** return KEY argument.
   * @return the argument
   */
  public String getArgs() {
    return _args;
  }

  /** return KEY Path.
   * @return the dir
   */
  public String getDir() {
    return _dir;
  }

  /** return KEY argument.
   * @return the flag shell execute !!!
   */
  public boolean isShellExec() {
    return _shellExec;
  }


  /** To convert the internal parameters.
   * @return the string to be put in the html action
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer(128);
    sb.append(ResTreatment.getString("DLG_PARAMS_SHELL_EXE_BIN"));
    sb.append(" : ").append(_exec).append("\n");
    sb.append(ResTreatment.getString("DLG_PARAMS_SHELL_EXE_ARGS"));
    sb.append(" : ").append(_args).append("\n");
    // _dir must not be null here; this holds for every constructor and for readXML, but a null
    // copy source would break it.
    if (_dir.length() > 0) {
      sb.append(ResTreatment.getString("DLG_PARAMS_SHELL_EXE_PATH"));
      sb.append(" : ").append(_dir).append("\n");
    }
    return sb.toString();
  }

  /** Default constructor.
   */
  public ExecParameters() {
    _exec = null;
    _args = "%{file}";
    // The working path "." is the current directory of the process.
    _dir = ".";
    _shellExec = false;
  }

  /** Constructor.
   * @param exec Executable path name.
   */
  public ExecParameters( String exec) {
    _exec = exec;
    _args = "%{file}";
    _dir = ".";
    _shellExec = false;
  }

  /** Constructor copy.
   * @param src Parameter set to copy
   */
  public ExecParameters(ExecParameters src) {
    _exec = src._exec;
    _args = src._args;
    _dir = src._dir;
    _shellExec = src._shellExec;
  }

  /** VerifyData user parameters.
   * @param launcher Parent services.
   * @return True when the data are OK
   */
  public boolean VerifyData(Plugable launcher) {
    if (_exec == null || _exec.length() == 0) {
      JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()),
          ResTreatment.msgFormat("PRV_SHELL_ERR_BIN", _exec));
      return false;
    }
    // The arguments must contain %{file}, or the document would never be passed to the binary.
    if (!_args.contains("%{file}")) {
      JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()),
          ResTreatment.msgFormat("PRV_SHELL_ERR_ARGS", _args));
      return false;
    }
    // A relative path such as "." is taken from the process working directory.
    if (!new File(_dir).isDirectory()) {
      JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()),
          ResTreatment.msgFormat("PRV_SHELL_ERR_DIR", _dir));
      return false;
    }
    return true;
  }

  /** Dialog to create/modify the parameters.
   */
  class DlgChange extends JDialogCecilia {

    /** Executable binary path controls. */
    JTextField _ctrlBin;

    /** Executable working path controls.*/
    JTextField _ctrlPath;

    /** Argument SHELL controls.*/
    JTextField _ctrlArgs;

    /** Control graphique de shell execute option !!!
     * Le parametrage permettrait d'utiliser une execution JNI pour une bibliotheque DLL.
     * Option non implementee
     */
    JCheckBox _ctrlIsShell;

    /** Constructor.
     * @param owner Window owner (parent).
     */
    public DlgChange(Window owner) {
      // The dialog is modal, so setVisible in change blocks until it is closed.
      super(owner, true);
      init();
    }

    /** To create the panels for executable controls.
     * @return the built panel
     */
    protected JPanel createExePanel() {
      JPanel root = new JPanel(new GridBagLayout());

      root.setBorder(BorderFactory.createTitledBorder(ResTreatment.getString("DLG_PARAMS_SHELL_EXE_TITLE")));
      int line = 0;
      root.add(new JCRLabel(ResTreatment.getString("DLG_PARAMS_SHELL_EXE_BIN")),
          new GridBagConstraints(0, line, 1, 1, 0, 0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      // The field is assigned inside add because the default-value button and change read it
      // later.
      root.add(_ctrlBin = new JTextField(20),
          new GridBagConstraints(1, line++, 1, 1, 100, 0, GridBagConstraints.EAST,
              GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      root.add(new JCRLabel(ResTreatment.getString("DLG_PARAMS_SHELL_EXE_PATH")),
          new GridBagConstraints(0, line, 1, 1, 0, 0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      root.add(_ctrlPath = new JTextField(20),
          new GridBagConstraints(1, line++, 1, 1, 100, 0, GridBagConstraints.EAST,
              GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      root.add(new JCRLabel(ResTreatment.getString("DLG_PARAMS_SHELL_EXE_ARGS")),
          new GridBagConstraints(0, line, 1, 1, 0, 0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      root.add(_ctrlArgs = new JTextField(20),
          new GridBagConstraints(1, line++, 1, 1, 100, 0, GridBagConstraints.EAST,
              GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      // JNI
      root.add(_ctrlIsShell = new JCheckBox(ResTreatment.getString("DLG_PARAMS_SHELL_EXE_JNI")),
          new GridBagConstraints(0, line++, 2, 1, 0, 0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      // The option has no effect yet, so it stays hidden while its value is still loaded and
      // saved.
      _ctrlIsShell.setVisible(false);

      // valeurs par defaut
      JButton defVal = new JButton(ResTreatment.getString("DLG_DEFVALUE"));
      defVal.addActionListener(new ActionListener() {
        /** {@inheritDoc} */
        @Override
        public void actionPerformed(ActionEvent e) {
          // These defaults match the no-argument constructor.
          _ctrlBin.setText("");
          _ctrlPath.setText(".");
          _ctrlArgs.setText("%{file}");
          _ctrlIsShell.setSelected(false);
        }
      });
      root.add(defVal, new GridBagConstraints(0, line++, 2, 1, 0, 0, GridBagConstraints.EAST,
          GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      return root;
    }

    /** {@inheritDoc} */
    @Override
    protected void init() {
      super.init();

      JPanel rPanel = new JPanel(new GridBagLayout());
      rPanel.setBorder(BorderFactory.createEmptyBorder( 5, 5, 5, 5));
      rPanel.add(createExePanel(), new GridBagConstraints(0, 0, 1, 1, 100, 0, GridBagConstraints.CENTER,
          GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      rPanel.add(createButPanel(), new GridBagConstraints(0, 1, 1, 1, 100, 100, GridBagConstraints.CENTER,
          GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(rPanel, BorderLayout.CENTER);

      pack();
      Dimension tSize = getSize();
      Dimension pSize = getOwner().getSize();
      Point pLoc = getOwner().getLocation();
      // The dialog is centred on its owner; for example a 400x300 owner at (100,100) with a
      // 200x100 dialog puts it at (200,200).
      setLocation(pLoc.x + pSize.width / 2 - tSize.width / 2, pLoc.y + pSize.height / 2 - tSize.height / 2);

      this.setTitle(ResTreatment.getString("DLG_PARAMS_SHELL_TITLE"));
    }

    /** {@inheritDoc} */
    @Override
    protected boolean verifyParameters() {
      // Unlike VerifyData, this check does not require %{file} in the arguments, so a value
      // accepted here can fail later.
      if (_ctrlBin.getText().trim().length() == 0) {
        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
            ResTreatment.msgFormat("PRV_SHELL_ERR_BIN", _ctrlBin.getText()));
        return false;
      }
      if (!new File(_ctrlPath.getText()).isDirectory()) {
        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
            ResTreatment.msgFormat("PRV_SHELL_ERR_DIR", _ctrlPath.getText()));
        return false;
      }
      return true;
    }
  }

  /** Change the parameters description.
   * @param launcher The current services.
   * @return <code>true</code> OK was pressed.
   */
  public boolean change(PluginManager launcher) {
    // cherche une fenetre comme parent
    Window win = launcher.getWindow();
    if (win != null) {
      // The window given by the launcher may be a child component, so its top window is used as
      // owner.
      win = SwingUtilities.getWindowAncestor(launcher.getWindow());
    }
    if (win == null) {
      // The launcher window is used when it has no ancestor; the dialog needs an owner because
      // init reads its size and location.
      win = launcher.getWindow();
    }

    // affiche la dialogue
    DlgChange dlg = new DlgChange(win);
    // setText(null) leaves the field empty, so an unset binary is shown blank.
    dlg._ctrlBin.setText(_exec);
    dlg._ctrlArgs.setText(_args);
    dlg._ctrlPath.setText(_dir);
    dlg._ctrlIsShell.setSelected(_shellExec);
    dlg.setVisible(true);

    // sauvegarde des resultats
    if (dlg.getResult()) {
      // Only the binary is trimmed; the arguments and path are kept as typed.
      _exec = dlg._ctrlBin.getText().trim();
      _args = dlg._ctrlArgs.getText();
      _dir = dlg._ctrlPath.getText();
      _shellExec = dlg._ctrlIsShell.isSelected();
      return true;
    }
    return false;
  }

  /** Lecteur.
   */
  protected static IOParameters _instance = new ExecParametersIO();

  /** Export method (to register the io parameters).
   * (to put in ResourceTable.setIOParameter(,getIOParameters))
   * @return the entry point of the calculator
   */
  public static IOParameters getIOParameters() {
    return _instance;
  }

}
