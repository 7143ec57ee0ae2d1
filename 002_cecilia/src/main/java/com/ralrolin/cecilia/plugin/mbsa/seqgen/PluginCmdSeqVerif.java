/*
 * Runs a verification of one or more sequence XML files against a stepper built for the model
 * registered under altarica.file. createSession builds the stepper, asks the user for the files,
 * checks that the stepper carries a BanEntry holding a Stepper under stepper-id, then creates a
 * log file, a derived BanEntry and a generated script, and hands them to createTask. The script's
 * ${...} placeholders name the user properties set in createBanEntry, so both methods must keep
 * the same property names. Each failed step returns early, so no task is started.
 */
package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import com.ralrolin.cecilia.core.plugin.AbstractPlugTaskBanWithLog;
import com.ralrolin.cecilia.core.plugin.AbstractPluginWithStepper;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableProxyModel;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.lib.ban.BanConnected;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanInputStream;
import com.ralrolin.cecilia.lib.ban.BanLicenseException;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class PluginCmdSeqVerif extends AbstractPluginWithStepper implements PluginMAction {

    @Override
    public String getInfo(String key) {
        if (key.equals("plugin.name")) {
            return ResSeqGen.getString("PLUG_CMD_SEQVERIF_NAME");
        }
        if (key.equals("plugin.description") || key.equals("plugin.tooltip")) {
            return ResSeqGen.getString("PLUG_CMD_SEQVERIF_DESC");
        }
        // type marks this plugin as an action; other keys fall back to the superclass.
        if (key.equals("type")) {
            return "PluginAction";
        }
        return super.getInfo(key);
    }

    @Override
    public Icon getIcon(String key) {
        if (key.equals("plugin.default"))
            return ResIcoAbstract.getIconRes(getClass().getResource("A3-05.svg"));
        return super.getIcon(key);
    }

    @Override
    public boolean withOption(Plugable plugable) {
        // No options panel; the only setting, the error limit, comes from a system property in
        // createBanEntry.
        return false;
    }

    @Override
    public void createSession(Plugable launch, Object parameters) {
        // Options and tasks go through the proxy, while the file dialog is still parented on the
        // original launch window.
        Plugable launcher = new PlugableProxyModel(launch);
        IModel model = launcher.getModel("altarica.file");
        if (model == null) {
            return;
        }
        Stepper stepper = null;
        // A String parameter is wrapped into an InfoStepper together with the model and a map
        // holding create.fmodel = "true"; any other object is passed to createStepper as given.
        if (parameters instanceof String) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("create.fmodel", "true");
            stepper = createStepper(launcher, new InfoStepper((String) parameters, model, params));
        } else {
            stepper = createStepper(launcher, parameters);
        }
        if (stepper == null) {
            return;
        }
        /* Boite de dialogue */
        JFileChooser dlg = new JFileChooser();
        // Starts in the directory remembered under plugable.option.path, or "." when unset; after
        // approval the selected file's parent is stored back so the next dialog opens there.
        dlg.setCurrentDirectory(new File(PlugableUtility.getStrOpt(launcher, "plugable.option.path", ".")));
        FileFilter xmlFilter = new FileFilterExtention("Sequences file (*.xml)", ".xml").verifyRead(true);
        dlg.addChoosableFileFilter(xmlFilter);
        dlg.setFileFilter(xmlFilter);
        // Several sequence files can be chosen; the script gets one seqgen element per file.
        dlg.setMultiSelectionEnabled(true);
        if (dlg.showOpenDialog(launch.getWindow()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        launcher.setOption("plugable.option.path", dlg.getSelectedFile().getParent());

        /* Validation avec BANCO */
        BanEntry banStepper = verifyStepper(stepper);
        if (banStepper == null) {
            // Ce n'est pas du BANCO, on verifie qu'il dispose d'un BanEntry
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()),
                    ResSeqGen.getString("ERR_STEPPER"));
            return;
        }

        /* Creation d'un fichier de trace */
        File logFile = createFile(launcher, "SeqVerif", ".log");
        if (logFile == null) {
            return;
        }
        BanEntry ban = createBanEntry(launcher, banStepper, logFile);
        if (ban == null) {
            return;
        }
        // Registers this stepper under the id that the script's seqverify element names with
        // stepper='stepper-id'.
        ban.setIdObject("stepper-id", stepper);

        /* Creation d'un script BANCO */
        File scriptFile = createFile(launcher, "BanScriptSeqVerif", ".xml");
        if (scriptFile == null) {
            return;
        }
        BanInputStream script = null;
        try {
            // The script is fully written before BanInputStream opens it; an IOException from
            // either step is logged at INFO level and no task is created.
            createBanScript(scriptFile, dlg.getSelectedFiles());
            script = new BanInputStream(scriptFile);
        } catch (IOException e) {
            Logger.getLogger(PluginCmdSeqVerif.class.getPackage().getName()).log(Level.INFO,
                    "CreateBanScript exception", e);
            return;
        }
        /* Creation de la tache et lancement */
        createTask(launcher, model, ban, script, logFile);
    }

    protected void createTask(Plugable launcher, IModel model, BanEntry ban, BanInputStream script, File logFile) {
        // The model's UID keys the task both in its constructor and when it is added to the
        // launcher.
        AbstractPlugTaskBanWithLog task = new AbstractPlugTaskBanWithLog(model.getUID(), launcher, ban, script,
                logFile) {

            @Override
            protected String getDesc() {
                return ResSeqGen.getString("PLUG_CMD_SEQVERIF_NAME");
            }

            @Override
            protected String getName() {
                return "SeqVerif";
            }

            @Override
            public Icon getIcon(String key) {
                if (key.equals("ptask.icon"))
                    return ResIcoAbstract.getIconRes(getClass().getResource("A3-05.svg"));
                return super.getIcon(key);
            }
        };

        launcher.addTask(task, model.getUID());
    }

    /**
     * Accepts the stepper only if it is BanConnected, has a BanEntry, and that entry holds a
     * Stepper under stepper-id; each failed check returns null, which createSession reports with
     * the ERR_STEPPER message.
     */
    private BanEntry verifyStepper(Stepper stepper) {
        if (!(stepper instanceof BanConnected)) {
            return null;
        }
        BanEntry ban = ((BanConnected) stepper).getBanEntry();
        if (ban == null) {
            return null;
        }
        Object step = ban.getIdObject("stepper-id");
        if (step == null) {
            return null;
        }
        if (!(step instanceof Stepper)) {
            return null;
        }
        return ban;
    }

    private void createBanScript(File scriptFile, File[] selectedFiles) throws IOException {
        // Header: opens the process and block, sets seqverif.log.format falling back to txt
        // through defvalue, and opens the seqverify element that the per-file seqgen lines go
        // into.
        final String src = "<?xml version='1.0' encoding='iso-8859-15'?>\n" +
            "<process name='Verify sequences file' basedir='.'>\n" +
            "    <block>\n" +
            "      <!--set name='propagate.onlychange' global='false'>\n" +
            "        <get property='propagate.onlychange' defvalue='true'/> </set-->\n\n" +
            "      <set name='seqverif.log.format' global='false'>\n" +
            "        <get property='seqverif.log.format' defvalue='txt'/> </set>\n\n" +
            "    <set name='seqverify.result'> \n" +
            "      <seqverify stepper='stepper-id'> \n";
        // Trailer: passes the error limit, progress step and log path from the user properties set
        // in createBanEntry, then closes each element opened in the header.
        final String fin = "\n        <param name='error.max' value='${seqverif.maxerror}'/>\n" +
            "        <param name='progress.step' value='${seqverif.progress.step}'/>\n" +
            "        <destination file='${seqverif.log.path}'>\n" +
            "          <layout name='%{seqverif.log.format}'/>\n" +
            "        </destination>\n" +
            "      </seqverify>\n" +
            "    </set>\n\n" +
            "    </block>\n" +
            "</process>\n";
        // The writer's encoding matches the iso-8859-15 declaration in the header, so non-ASCII
        // path characters are written in the declared encoding.
        Writer writer = new OutputStreamWriter(new FileOutputStream(scriptFile), "ISO-8859-15");
        writer.write(src);
        for (File selected : selectedFiles) {
            writer.write("        <seqgen file='");
            // escape characters that would break the single-quoted XML attribute
            writer.write(selected.getAbsolutePath().replace('\\', '/').replace("&", "&amp;").replace("<", "&lt;")
                    .replace("'", "&apos;"));
            writer.write("'/>\n");
        }
        writer.write(fin);
        writer.flush();
        writer.close();
    }

    /**
     * System property read by createBanEntry for the error limit.
     */
    public static final String PROP_SEQVERIF_MAXERROR = "cecilia.mbsa.plugin.seqverif.MaxError";

    protected BanEntry createBanEntry(Plugable launcher, BanEntry previous, File logFile) {
        BanEntry entry = null;
        try {
            entry = new BanEntry(previous);
        } catch (BanLicenseException e) {
            Logger.getLogger(PluginCmdSeqVerif.class.getPackage().getName()).log(Level.WARNING, "No licence ban", e);
            return null;
        }

        // The script's destination element takes this path, so the verification output goes to the
        // log file created in createSession.
        entry.setUserProperty("seqverif.log.path", logFile.getAbsolutePath());
        entry.setUserProperty("seqverif.maxerror",
                Integer.toString(Integer.getInteger(PROP_SEQVERIF_MAXERROR, 10).intValue()));
        // Fixed progress step; nothing in this class changes it.
        entry.setUserProperty("seqverif.progress.step", "100");

        return entry;
    }
}
