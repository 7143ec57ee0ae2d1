/*
 * Menu action that opens a dialog for defining a batch of fault-tree computations and, once the
 * user confirms, queues the batch as a task on the launcher. createSession fetches the plugin
 * registered under PluginCmdEngine's class name and goes on only if it is an EngineBDDConfig;
 * otherwise it logs a severe message. The local dialog class binds a BatchPanel to one shared
 * BatchCompute and checks the panel's errors. It asks before overwriting export files that already
 * exist, then hides itself and calls addBatchTask, which wraps the configuration and the batch in
 * a BatchContainer and submits its task. Enter and Escape are rebound so that each asks for
 * confirmation before the dialog's own enter or cancel action runs.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.AbstractPluginModel;
import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.PlugTask;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.plugin.faulttree.compute.batch.BatchCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.batch.BatchContainer;
import com.ralrolin.cecilia.plugin.faulttree.compute.batch.BatchPanel;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDConfig;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.ArborPreferenciesRenderer;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Plugin associated with menu 'Batch calculation'
 */
public class PluginCmdBatch extends AbstractPluginModel implements PluginMAction {

  /**
   * Logger named after the package, so it shares its level and handlers with the other classes of
   * this package.
   */
  private static Logger _LOG = Logger.getLogger(PluginCmdBatch.class.getPackage().getName());


  /**
   * There is no option panel, so withOption returns false and displayOption returns null.
   */
  @Override
  public boolean withOption(Plugable launcher) {
    return false;
  }

  @Override
  public PlugPanel displayOption(Plugable launcher) {
    return null;
  }

  @Override
  public void refreshOptions(Plugable launcher) {
  }

  @Override
  public boolean withParameters() {
    return false;
  }

  /**
   * Deliver the default parameters.
   * 
   * @param plugable : requester
   * @return the default parameters or null if not.
   */
  @Override
  public Object getDefaultParameters(PluginManager plugable) {
    return null;
  }


  @Override
  public Object changeParameters(PluginManager parent, Object parameters) {
    return null;
  }

  @Override
  public IOParameters getIOParameters() {
    return null;
  }

  @Override
  public String getInfo(String key) {
    // A null key throws NullPointerException here, because equals is called on the key itself.
    if (key.equals("plugin.name")) {
      return ResCompute.getString("PLUG_CMD_BATCH_NAME");
    }
    if (key.equals("plugin.description") || key.equals("plugin.tooltip")) {
      return ResCompute.getString("PLUG_CMD_BATCH_DESC");
    }

    if (key.equals("type")) {
      return "PluginAction";
    }
    if (key.equals("plugin.shortcut")) {
      return "ctrl alt B";
    }

    // Any key not matched above returns the literal "Info".
    return "Info";
  }

  /**
   * @param key : key for defined the icon.
   * @return An icon.
   */
  @Override
  public Icon getIcon(String key) {
    if (key.equals("plugin.default")) {
      return ResIcoCompute.getImageIcon("PLUGIN_BATCH");
    }

    // Keys other than "plugin.default" fall back to the superclass icons.
    return super.getIcon(key);
  }

  /**
   * Add task for a batch.
   * 
   * @param launcher : launcher.
   * @param engineBDDCfg : configuration.
   * @param batch : definition of batch.
   */
  protected void addBatchTask(Plugable launcher, EngineBDDConfig engineBDDCfg, BatchCompute batch) {
    _LOG.finest("PLuginCmdBatch.addBatchTask(...)");

    // The container couples the launcher, the engine configuration and the batch definition, and
    // it produces the task that runs the batch.
    BatchContainer batchContainer = new BatchContainer(launcher, engineBDDCfg, batch);

    // The task description is formatted with the batch's item count, so a batch of 5 items yields
    // the BATCH_TASK_DESCRIPTION text filled with 5.
    PlugTask plugTask = batchContainer.createPlugTask(ResCompute.getString("PLUG_CMD_BATCH_NAME"),
        ResCompute.msgFormat("BATCH_TASK_DESCRIPTION", batch.getNbrItem()));
    launcher.addTask(plugTask, -1);
  }

  @Override
  public void createSession(Plugable launcher, Object parameters) {
    PluginModel pluginEngine = launcher.getPlugin(PluginCmdEngine.class.getName());

    // The pattern binds engineBDDCfg, which both the dialog and addBatchTask capture.
    if ((pluginEngine != null) && (pluginEngine instanceof EngineBDDConfig engineBDDCfg)) {
      // Effectively final so the local dialog class can capture it; the panel edits this instance
      // and validDialog reads its export files from it.
      final BatchCompute batch = new BatchCompute();

      class DlgBatch extends JDialogCecilia {
        BatchPanel _options;

        DlgBatch(Window owner, String title, BatchCompute batchCmp) {
          super(owner, title, false);

          _options = new BatchPanel(launcher, this, batchCmp);
          _options.setRenderer(new ArborPreferenciesRenderer(launcher));
          _options.setEngineBDDConfig(engineBDDCfg);

          getContentPane().setLayout(new BorderLayout());
          getContentPane().add(_options, BorderLayout.CENTER);

          getContentPane().add(createButPanel(true), BorderLayout.SOUTH);
          // init runs last so that the key bindings are added after the content and the button
          // panel are in place.
          init();
        }

        @Override
        protected boolean verifyParameters() {
          // Reports only the panel's current error state; unlike validDialog, it does not run
          // checkErrors first.
          return !_options.withError();
        }

        @Override
        protected void validDialog() {
          // An existing error stops validation at once; checkErrors then refreshes the state, and
          // a new error also stops it.
          if (_options.withError()) {
            return;
          }

          _options.checkErrors();
          if (_options.withError()) {
            return;
          }

          // The folders are generated before the export files are checked, so the check sees the
          // final output locations.
          _options.generateNewFolders();

          /*
           * test existence files
           */
          Collection<File> files = batch.getExportFiles();
          // Iterator.remove drops every file that does not exist yet, leaving only the files the
          // batch would overwrite.
          for (Iterator<File> fIter = files.iterator(); fIter.hasNext();) {
            if (!fIter.next().exists()) {
              fIter.remove();
            }
          }

          if (files.size() > 0) {
            StringBuffer buffer = new StringBuffer();

            // With several files, an HTML list shows at most 10 of them; with 12 files, entries 0
            // to 9 are added, then nbr reaches 10, so an ellipsis item is added and the loop
            // stops.
            if (files.size() > 1) {
              buffer.append("<html>");
              buffer.append(ResMsgCore.getString("FILE_MSG_EXIST"));
              buffer.append("<ul>");
              int nbr = 0;
              for (File file : files) {
                if (nbr++ >= 10) {
                  buffer.append("<li> ... </li>");
                  break;
                }

                buffer.append("<li>").append(file).append("</li>");
              }
              buffer.append("</ul>");
              buffer.append("</html>");
            } else {
              // A single file is shown as plain text, with the path on a second line.
              buffer.append(ResMsgCore.getString("FILE_MSG_EXIST"));
              buffer.append("\n").append(files.iterator().next());
            }

            // Only an explicit Yes lets the batch start; No or closing the confirmation without
            // choosing cancels the launch.
            if (JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()), buffer.toString(),
                PluginCmdBatch.this.getInfo("plugin.name"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
              return;
            }
          }

          // The dialog is hidden before the task is queued, so the batch runs without the dialog
          // on screen.
          setVisible(false);
          PluginCmdBatch.this.addBatchTask(launcher, engineBDDCfg, batch);
        }

        @Override
        protected void init() {
          super.init();

          // The bindings apply while focus is anywhere inside the dialog, and they replace the
          // plain Enter and Escape behaviour with the confirming actions below.
          getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
              .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionAskBeforeLaunching");

          getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
              .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionAskBeforeEscaping");


          getRootPane().getActionMap().put("actionAskBeforeLaunching", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
              int wantToContinue = JOptionPane.showConfirmDialog(DlgBatch.this.getRootPane(),
                  ResCompute.getString("BATCH_DLG_ASK_USER_ENTER"), DlgBatch.this.getTitle(),
                  JOptionPane.YES_NO_OPTION);

              // Any answer other than Yes, including closing the question box, leaves the dialog
              // open and unchanged.
              if ((wantToContinue == JOptionPane.CANCEL_OPTION) || (wantToContinue == JOptionPane.CLOSED_OPTION)
                  || (wantToContinue == JOptionPane.NO_OPTION)) {
                return;
              }
              // Forwards to the action stored as "CECILIA_ENTER"; ActionMap.get returns null if
              // that key is absent, so that action must be registered before Enter is pressed.
              DlgBatch.this.getRootPane().getActionMap().get("CECILIA_ENTER").actionPerformed(e);
            }
          });

          getRootPane().getActionMap().put("actionAskBeforeEscaping", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
              int wantToContinue = JOptionPane.showConfirmDialog(DlgBatch.this.getRootPane(),
                  ResCompute.getString("BATCH_DLG_ASK_USER_ECHAP"), DlgBatch.this.getTitle(),
                  JOptionPane.YES_NO_OPTION);

              if ((wantToContinue == JOptionPane.CANCEL_OPTION) || (wantToContinue == JOptionPane.CLOSED_OPTION)
                  || (wantToContinue == JOptionPane.NO_OPTION)) {
                return;
              }
              // Forwards to the action stored as "CECILIA_CANCEL"; ActionMap.get returns null if
              // that key is absent, so that action must be registered before Escape is pressed.
              DlgBatch.this.getRootPane().getActionMap().get("CECILIA_CANCEL").actionPerformed(e);
            }
          });
        }
      }

      // The dialog is owned by the launcher window and titled with the plugin name, then sized to
      // its content and centred on that window.
      DlgBatch dlg = new DlgBatch(launcher.getWindow(), getInfo("plugin.name"), batch);
      dlg.pack();
      dlg.setLocationRelativeTo(launcher.getWindow());
      dlg.setVisible(true);
    } else {
      // Without an EngineBDDConfig no dialog opens; the only sign of it is this log entry.
      _LOG.logp(Level.SEVERE, "PluginCmdBatch", "createSession", "No EngineBDDConfig");
    }
  }
}
