/*
 * Saves the result of a MEL computation into a binary temp file plus an XML parameters file and
 * passes both to the plugable. saveMEL writes a header, then the nominal item, then each target
 * item with its node index and name, and saveItem writes each item's body. run converts a datum
 * whose key ends in "MCS" into a MEL datum before the parameters file is written. If either file
 * cannot be written, nothing is sent.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ComputeMELAbstract;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeAbstract;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task for computation 'Save Result' ({@see TaskItem}).
 */
public class TaskIResultSaveMEL extends TaskIResultSaveAbstract {

    private static Logger _LOG = Logger.getLogger(TaskIResultSaveMEL.class.getPackage().getName());
    /**
     * Kept with its MEL-specific type so run can call getResults and setSimplifiedMode without
     * casting the base copy.
     */
    ComputeMELAbstract _compute;
    /**
     * Info for the datum to compute.
     */
    InfoDatum _idatum;
    /**
     * Plugable who have manage the get from the requests
     */
    Plugable _plugable;

    public TaskIResultSaveMEL(TaskContainer container, ComputeMELAbstract compute, InfoDatum idatum, Plugable plugable) {
        super( container, compute);
        _compute = compute;
        _idatum = idatum;
        _plugable = plugable;
    }

    /**
     * Header: int version 3, simplify flag, probability flag, item count, maximum order. Returns
     * null and deletes the partial file on any IO failure.
     */
    public static File saveMEL(BooleanMEL results, ParamComputeAbstract parameters) {
        final File file;
        try {
            file = File.createTempFile("BMel", ".bin");
            file.deleteOnExit();
        } catch (IOException e) {
            _LOG.log(Level.SEVERE, "Error during create 'mel file'", e);
            return null;
        }

        boolean bSuccess = false;
        DataOutputStream outStream = null;
        try {
            outStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            outStream.writeInt(3); // version
            outStream.writeBoolean( results.isSimplified()); // Simplify mode
            final boolean withProba = parameters.getTypeProbability()!=TypeProbability.NONE;
            // Written so a reader knows whether each item carries probability values after its
            // counts.
            outStream.writeBoolean( withProba);
            final int nbrTargets = results.getNbrItems();
            outStream.writeInt(nbrTargets);
            final int nbrOrders = results.getMaxOrder();
            outStream.writeInt(nbrOrders);
            // The nominal item has no index or name prefix, unlike the target items written in the
            // loop.
            saveItem(outStream, results.getNominalItem(), nbrOrders, withProba);
            for (int i = 0; i < nbrTargets; i++) {
                final BooleanMEL.Item item = results.getItemAt(i);
                final int idx = item.getNode().getIndex();
                outStream.writeInt(idx);
                outStream.writeUTF(item.getNode().getName());
                saveItem(outStream, item, nbrOrders, withProba);
            }
            outStream.flush();
            bSuccess = true;
        } catch (IOException e) {
            _LOG.log(Level.SEVERE, "Error during save 'mel file'", e);
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    _LOG.log(Level.INFO, "Error during close 'mel file'", e);
                }
            }
        }
        if (!bSuccess) {
            if (file.exists()) {
                file.delete();
            }
            return null;
        }
        return file;
    }

    /**
     * Counts run over orders 0 to nbrOrders inclusive. With nbrOrders 3, an item writes 4 longs,
     * and with probabilities one overall double plus 4 per-order doubles. A warning is preceded by
     * a presence flag and written by writeUTF, which limits its encoded length to 65535 bytes.
     */
    private static void saveItem(DataOutputStream outStream, BooleanMEL.Item item, int nbrOrders, boolean withProba) throws IOException {
        outStream.writeBoolean(item.isAlwaysTrue());
        outStream.writeBoolean(item.isAlwaysFalse());
        final String warning = item.getWarning();
        if (warning != null) {
            outStream.writeBoolean(true);
            outStream.writeUTF(warning);
        } else {
            outStream.writeBoolean(false);
        }
        for (int j = 0; j <= nbrOrders; j++) {
            outStream.writeLong(item.getOrderNumber(j));
        }
        if (withProba) {
            outStream.writeDouble(item.getProbability());
            for (int j = 0; j <= nbrOrders; j++) {
                outStream.writeDouble(item.getOrderProbability(j));
            }
        }
    }

    @Override
    public void run() {
        final File melFile = saveMEL(_compute.getResults(), _compute.getParameters());
        if (melFile == null) {
            return;
        }
        // A datum coming from an MCS computation is rekeyed as a MEL computation and loses its cut
        // and abstract files. Simplified mode is switched off before saveParameters so the
        // parameters file records it. The MEL file above has already been written with the
        // results' own flag.
        if (_idatum.getKey().endsWith( "MCS")) {
            _compute.getParameters().setSimplifiedMode( false); // force simplified mode to false
            _idatum.setKey( "Tree.Compute.MEL");
            _idatum.getParameters().put("Key", "Tree.Compute.MEL");
            _idatum.getParameters().put("Compute", "MEL");
            _idatum.getInputFiles().remove( "result.cuts");
            _idatum.getInputFiles().remove( "result.abstract");
        }
        // Written after the key rewrite so it reflects the updated parameters. A null return stops
        // the task before anything is sent.
        final File paramsFile = saveParameters(_compute.getStore(), _compute.getParameters());
        if (paramsFile == null) {
            return;
        }
        // Send sub datum to next plug
        _idatum.getInputFiles().put( "result.mel", melFile);
        _idatum.getInputFiles().put( "result.parameters", paramsFile);
        // Marks this datum's results to be saved, like the MCS task's abstract datum.
        _idatum.getParameters().put("result.save", "true");

        _plugable.setDatum( _idatum, _plugable);
    }

    @Override
    public String getInfo() {
        // Appends the localized MEL abbreviation in brackets to the base label.
        final StringBuilder buffer = new StringBuilder();
        buffer.append(super.getInfo()).append(" [");
        buffer.append(ResCompute.getString("PLUG_CMD_MEL_ABREV"));
        buffer.append("]");
        return buffer.toString();
    }
}
