/*
 * Produces a compiled archive from the launcher's model. It asks the translator plugin to write
 * the model to a temporary jar, loads a stepper on that jar and drives it to its initial state. It
 * then writes the result file as a zip whose first entry, InitFlow.bin, holds every flow's name
 * and initial value, followed by a copy of each entry of the temporary jar. createStepper is both
 * the public stepper factory and the loader used by compileFile. It runs the ban script from
 * PluginJava1 on the jar and returns the object the script stores under "stepper-id".
 */
package com.ralrolin.cecilia.plugin.mbsa.jstepper;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMCompiler;
import com.ralrolin.cecilia.core.plugin.PluginMTranslate;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.plugin.Translator;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.mbsa.StepperException;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * <b>PluginCompilerJava1</b> 
 */

public class PluginCompilerJava1  extends PluginJava1 implements PluginMCompiler {

    /**
     * Constructeur 
     */
    public PluginCompilerJava1() {
        super();
    }

    /**
     * @see com.ralrolin.cecilia.core.plugin.Plugin#getInfo(java.lang.String)
     */
    @Override
    public String getInfo(String sTypeInfo) {
        // Keys are compared with equals on sTypeInfo, so a null key throws NullPointerException.
        // Unknown keys fall through to the inherited getInfo.
        if (sTypeInfo.equals("plugin.name")) {
            return ResJStep.getString(ResJStep.PLUG_COMPILER_J1_NAME);
        }
        if (sTypeInfo.equals("plugin.description") || sTypeInfo.equals("plugin.tooltip")) {
            return ResJStep.getString(ResJStep.PLUG_COMPILER_J1_DESC);
        }
        if (sTypeInfo.equals("type")) {
            return "PluginCompiler";
        }
        if (sTypeInfo.equals("plugin.default")) {
            // The flag is returned as the string "false", not a boolean.
            return "false";
        }
        return super.getInfo(sTypeInfo);
    }

    /**
     * @see com.ralrolin.cecilia.core.plugin.Plugin#getIcon(java.lang.String)
     */
   @Override
   public Icon getIcon(String sId) {
       if (sId.equals("plugin.default")) {
           // getClass() resolves the svg relative to the runtime class's package, so a subclass in
           // another package would look for the icon there.
           return ResIcoAbstract.getIconRes(this.getClass().getResource("A4-01.svg")); //$NON-NLS-1$
       }
       return super.getIcon(sId);
   }

    /**
     * @see com.ralrolin.cecilia.core.plugin.PluginMCompiler#compileFile(com.ralrolin.cecilia.core.plugin.Plugable, java.lang.Object, java.io.File)
     */
    public boolean compileFile(Plugable launcher, Object parameters, File result) {
        // Stays false on every failure path; it becomes true only after the whole result zip has
        // been written and closed.
        boolean bResult = false;
        PluginModel plugTrans = launcher.getPlugin(TRANSLATOR);
        if ((plugTrans != null) && (plugTrans instanceof PluginMTranslate)) {
            // The compiler passes null as translator parameters; the parameters argument of
            // compileFile itself is not used.
            Translator trans = ((PluginMTranslate) plugTrans).createTranslator(launcher, null);
            if (trans == null) {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()), 
                                              ResJStep.getString(ResJStep.ERR_TRANSLATOR), 
                                              ResJStep.getString(ResJStep.DEF_TITLE), 
                                              JOptionPane.ERROR_MESSAGE); 
                return false;
            }
            File jarFile;
            try {
                // deleteOnExit is a fallback: the jar is removed explicitly once copying is done,
                // but that step is skipped if an unchecked exception escapes.
                jarFile = File.createTempFile("J1Stepper", ".jar"); //$NON-NLS-1$ //$NON-NLS-2$
                jarFile.deleteOnExit();
            } catch (IOException e) {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()), 
                                              ResJStep.getString(ResJStep.ERR_TMP_FILE), 
                                              ResJStep.getString(ResJStep.DEF_TITLE), 
                                              JOptionPane.ERROR_MESSAGE); 
                return false;
            }
            // A failed translation shows no dialog: control drops to the delete below and the
            // method returns false.
            if (trans.translate(jarFile, true)) {
                Stepper stepper = createStepper(launcher, null, jarFile); 
                if (stepper != null) {
                    boolean bReady = false;
                    try {
                        ArrayList params = new ArrayList();
                        params.add("instantaneous.auto=\"false\"");  //$NON-NLS-1$
                        params.add("instantaneous.loop=\"100\"");  //$NON-NLS-1$
                        // Short-circuit order matters: goInitialState runs only if the options
                        // were accepted. A StepperException leaves bReady false, so nothing is
                        // written and the result stays false. The two options are passed as
                        // key="value" strings.
                        bReady = stepper.setSimulOptions(params) && stepper.goInitialState();
                    } catch (StepperException exc) {
                        exc.printStackTrace();
                    }
                    if (bReady) {
                        FileOutputStream fileStream = null;
                        try {
                            ZipInputStream  inZipStream  = null;
                            ZipOutputStream outZipStream = null;
                            // The result file is created or truncated here, before any entry is
                            // written, so a later failure can leave a partial file behind.
                            fileStream = new FileOutputStream(result); 
                            try {
                                byte[] buffer = new byte[1024];
                                outZipStream = new ZipOutputStream(fileStream);
                                inZipStream  = new ZipInputStream(new FileInputStream(jarFile));
                                // InitFlow.bin is written first so that it precedes every copied
                                // jar entry in the output.
                                ZipEntry initEntry = new ZipEntry("InitFlow.bin");  //$NON-NLS-1$
                                outZipStream.putNextEntry(initEntry);
                                // recherche des element d'init
                                DataOutput output = new DataOutputStream(outZipStream);
                                // Flows are numbered from 1 to getNbrFlow inclusive. Each record
                                // is writeUTF (a 2-byte length, then modified UTF-8) followed by
                                // an 8-byte double. For two flows named "a" and "bc", that is
                                // (2+1+8)+(2+2+8) = 23 bytes.
                                for (int i = 1; i <= stepper.getNbrFlow(); i++) {
                                    output.writeUTF(stepper.getNameOfFlow(i)); 
                                    output.writeDouble(stepper.getValueOfFlow(i)); 
                                }
                                outZipStream.closeEntry();
                                // ecriture du reste du jar
                                ZipEntry inputEntry = null;
                                // Each input ZipEntry object is reused as the output entry, so
                                // names and metadata carry over unchanged.
                                while ((inputEntry = inZipStream.getNextEntry()) != null) {
                                    outZipStream.putNextEntry(inputEntry);
                                    int len = 1024;
                                    // read returns -1 at the end of the current entry, which ends
                                    // the inner loop.
                                    while ((len = inZipStream.read(buffer)) > 0) {
                                        outZipStream.write(buffer, 0, len);
                                    }
                                    inZipStream.closeEntry();
                                    outZipStream.closeEntry();
                                }
                                // Nulling fileStream first stops the outer finally from closing it
                                // again, since closing outZipStream also closes the stream it
                                // wraps.
                                fileStream = null;
                                outZipStream.close();
                                outZipStream = null;
                                bResult = true;
                            } finally {
                                // Reached with a non-null outZipStream only when an exception was
                                // thrown before the normal close; closing it also closes the file
                                // stream.
                                if (outZipStream != null) {
                                    try {
                                        outZipStream.close();
                                    } catch (IOException e) {}
                                } else if (inZipStream != null) {
                                    try {
                                        inZipStream.close();
                                   } catch (IOException e) {}
                                }
                            }
                        } catch (IOException e) {
                            // The error is only printed; bResult stays false.
                            e.printStackTrace();
                        } finally {
                            if (fileStream != null) {
                                try {
                                    fileStream.close();
                                } catch (IOException e) {}
                            }
                        }
                    }
                }
            }
            // Runs whether or not translation, stepper set-up or copying succeeded, because the
            // result zip already holds its own copy of the entries.
            jarFile.delete();
        } else {
            // Shown when no plugin is registered under the TRANSLATOR id, or when that plugin is
            // not a PluginMTranslate; the dialog names the expected plugin.
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()), 
                                          ResJStep.getString(ResJStep.ERR_PLUG_TRANSLATE) + "\n   [" + TRANSLATOR + "]", 
                                          ResJStep.getString(ResJStep.DEF_TITLE), 
                                          JOptionPane.ERROR_MESSAGE); 
        }
                
        return bResult;
    }

 
    /**
     * @see com.ralrolin.cecilia.core.plugin.PluginMCompiler#createStepper(com.ralrolin.cecilia.core.plugin.Plugable, java.lang.Object, java.io.File)
     */
    public Stepper createStepper(Plugable launcher, Object parameters, File compil) {
        ResJStep.LOG.finer("[PluginCompilerJava1.createStepper] Start " + Integer.toHexString(super.hashCode())); 
        Stepper stepper = null;
        // There is no previous ban entry here. The single File argument is what
        // PluginJava1.prepareBanEntry reads as stepper.input, and a null result makes this method
        // return null.
        BanEntry ban = banExecute(launcher, null, new Object[] {compil});
        if (ban != null) {
            ResJStep.LOG.finer("[PluginCompilerJava1.createStepper] End " + Integer.toHexString(super.hashCode())); 
            // The cast assumes the ban script registered a Stepper under "stepper-id"; a null
            // entry also yields null.
            stepper = (Stepper) ban.getIdObject("stepper-id"); //$NON-NLS-1$ 
        }
        return stepper;
    }

 
}
