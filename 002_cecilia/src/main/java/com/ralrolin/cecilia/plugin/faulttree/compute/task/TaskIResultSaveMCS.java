/*
 * Saves the results of a minimal-cut-set computation as two temp files and hands them on as two
 * data items. saveCuts writes every cut in a compact binary form through MCSOutputStream.
 * saveAbstract writes an XML summary: the inherited parameter and warning sections, per-node
 * probabilities, a table of cut counts per order, a bounded sorted cut list and an optional
 * criticity section. run writes the cuts before the abstract and stops if either returns null. It
 * then sends the same InfoDatum twice: first under a key ending in ".Abstract" with the abstract
 * file and no cuts file, then under the base key with the cuts file added.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.dbobj.faulttree.criticity.CriticityResult;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.lib.util.io.XMLWriter;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanNode;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanResult;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.ParamCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ComputeMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.MCSOutputStream;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeAbstract;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSSorter;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSSorterOrder;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSSorterOrderRank;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSSorterProba;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSSorterProbaRank;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task for computation 'Save Result' ({@see TaskItem}).
 */
public class TaskIResultSaveMCS extends TaskIResultSaveAbstract {

    private static Logger _LOG = Logger.getLogger(TaskIResultSaveMCS.class.getPackage().getName());
    
    /**
     * Info for the datum to compute.
     */
    InfoDatum _idatum;
    
    /**
     * Plugable that have manage the get from the requests
     */
    Plugable _plugable;

    public TaskIResultSaveMCS(TaskContainer container, ComputeMCS compute, InfoDatum idatum, Plugable plugable) {
        super( container, compute);
        _idatum = idatum;
        _plugable = plugable;
    }
    
    /**
     * The cast holds because the only constructor accepts a ComputeMCS and passes it to the base
     * class.
     */
    @Override
    protected ComputeMCS getCompute() {
        return (ComputeMCS)super.getCompute();
    }
    
    /**
     * Writes one element per leaf, with id 'e' plus the node index, the escaped name and the
     * probability. Then it writes either the root alone or every gate, with ids starting with 'g'.
     */
    protected static void appendProbabilities(Writer writer, String indent, BooleanStore store, BooleanResult results) throws IOException {
        final int nbrLeaves = store.getNbrLeaves();
        for (int i=0; i<nbrLeaves; i++) {
            final BooleanNode leaf = store.getLeaf( i);
            final int idx = leaf.getIndex();
            writer.append( indent).append( "<ftc.probability");
            writer.append( " id='e").append( Integer.toString( idx)).append( "'");
            writer.append( " name='").append( XMLWriter.toXML( leaf.getName())).append( "'");
            writer.append( " pr='").append( Double.toString( leaf.getProbability())).append( "'");
            // The same map is fetched for every leaf. When it is empty, no importance-factor
            // attributes are written.
            final Map<ParamCompute.TypeImportanceFactor,double []> mapImpF = results.getLeavesImportanceFactors();
            if (!mapImpF.isEmpty()) {
                for (Map.Entry<ParamCompute.TypeImportanceFactor,double []> IF : mapImpF.entrySet()) {
                    // Each factor array is indexed by the leaf's node index, not by the loop
                    // position i. The attribute name is the factor key's toString in lower case.
                    writer.append( " ").append( IF.getKey().toString().toLowerCase()).append( "='").append( Double.toString( IF.getValue()[ idx])).append( "'");
                }
            }
            writer.append( "/>\n");
        }
        final double [] gatesPr = results.getGatesProbability();
        // With no per-gate array only the root is written, and its probability comes from
        // getRootProbability instead.
        if (gatesPr == null) {
            final BooleanNode root = store.getRoot();
            writer.append( indent).append( "<ftc.probability");
            writer.append( " id='g").append( Integer.toString( root.getIndex())).append( "'");
            writer.append( " name='").append( XMLWriter.toXML( root.getName())).append( "'");
            writer.append( " pr='").append( Double.toString( results.getRootProbability())).append( "'");
            writer.append( "/>\n");
        } else {
            final int nbrGates = store.getNbrGates();
            for (int i=0; i<nbrGates; i++) {
                final BooleanNode gate = store.getGate( i);
                final int idx = gate.getIndex();
                writer.append( indent).append( "<ftc.probability");
                writer.append( " id='g").append( Integer.toString( idx)).append( "'");
                writer.append( " name='").append( XMLWriter.toXML( gate.getName())).append( "'");
                // Gate probabilities are also looked up by node index, so the array must cover
                // every gate index.
                writer.append( " pr='").append( Double.toString( gatesPr[ idx])).append( "'");
                writer.append( "/>\n");
            }
        }
    }
    
    /**
     * Writes the ftc.mcs.abstract element. The order table lists only orders whose cut count is
     * non-zero. The sorted cut list follows, bounded by a system property.
     */
    protected static void appendMCSAbstract(Writer writer, String indent, BooleanStore store, BooleanResult results, ParamComputeAbstract parameters) throws IOException {
        // When the probability type is NONE, no pr attributes are written and cuts are sorted by
        // order instead of probability.
        final boolean withProbability = parameters.getTypeProbability() != TypeProbability.NONE;

        writer.append( indent).append( "<ftc.mcs.abstract").append( ">\n");
        final MCS fullMCS = results.getMCS();
        final int orderMax = fullMCS.getOrderMax();
        for (int i=1; i<orderMax; i++) {
            if (fullMCS.getOrderNumber( i)!=0) {
                writer.append( indent).append( "  <ftc.mcs.order");
                writer.append( " order='").append( Integer.toString( i)).append( "'");
                writer.append( " nbr='").append( Integer.toString( fullMCS.getOrderNumber( i))).append( "'");
                if (withProbability)
                    writer.append( " pr='").append( Double.toString( fullMCS.getOrderProbability( i))).append( "'");
                writer.append( "/>\n");
            }
        }
        
        // Integer.getInteger reads the system property and falls back to 100 when it is unset or
        // not an integer. A value of zero or less leaves sorterMCS null, so no cut elements are
        // written.
        final int limitRank = Integer.getInteger( PROP_MCS_ABSTRACT_CUTSMAX, PROP_MCS_ABSTRACT_CUTSMAX_DEF);
        MCS sorterMCS = null;
        if (limitRank > 0) {
            MCSSorter sorter = null;
            // If all cuts fit within the limit, an unbounded sorter is used. Otherwise a rank
            // sorter is built with the limit; for example, 250 cuts with the default limit of 100
            // and probabilities on give MCSSorterProbaRank(100).
            if (fullMCS.getCutCount() <= limitRank) {
                if (withProbability)
                    sorter = new MCSSorterProba();
                else
                    sorter = new MCSSorterOrder( false);
            } else {
                if (withProbability)
                    sorter = new MCSSorterProbaRank( limitRank);
                else
                    sorter = new MCSSorterOrderRank( false, limitRank);
            }
            
            // Every cut of the full set is fed to the sorter. Only what the sorter's getMCS
            // returns is listed below.
            final MCS.CutIterator iter = fullMCS.cutIterate();
            while (iter.hasNext()) {
                sorter.addCut( iter.next());
            }
            sorterMCS = sorter.getMCS();
        }
        if (sorterMCS != null) {
            final MCS.CutIterator iter = sorterMCS.cutIterate();
            while (iter.hasNext()) {
                final Cut cut = iter.next();
                writer.append( indent).append( "  <ftc.mcs.cut");
                if (withProbability)
                    writer.append( " pr='").append( Double.toString( cut.getProbability())).append( "'");
                // Event indexes are separated by spaces; for example, an order-2 cut on events 3
                // and 7 gives evts='3 7'.
                writer.append( " evts='");
                for (int j=0; j<cut.getOrder(); j++) {
                    if (j > 0)
                        writer.append( " ");
                    writer.append( Integer.toString( cut.getEvent( j).getIndex()));
                }
                writer.append( "' />\n");
            }
        }
        writer.append( indent).append( "</ftc.mcs.abstract").append( ">\n");
    }
    
    /**
     * Writes nothing when there is no criticity result or when it is not a computed one. Otherwise
     * the CriticityResult writes its own summary.
     */
    public static void appendCriticity(Writer writer, String indent, BooleanResult results, ParamComputeAbstract parameters) throws IOException {
        final CriticityResult info = results.getCriticityResult();
        if ((info == null) || (!info.isAComputeCriticity())) {
            return;
        } else {
            info.writeCriticityAbstract( writer, indent);
        }
    }

    /**
     * Sections go under a root ftc element, version 1, in a fixed order: parameters, warnings,
     * probabilities, cut summary, criticity. Each is indented two spaces. Returns null after any
     * IO failure and deletes the partial file.
     */
    public static File saveAbstract(BooleanStore store, BooleanResult results, ParamComputeAbstract parameters) {
        final File file;
        try {
            file = File.createTempFile( "FTResultAbstract", ".xml");
            file.deleteOnExit();
        } catch (IOException e) {
            _LOG.log( Level.SEVERE, "Error during create 'probabilities file'", e);
            return null;
        }

        boolean bSuccess = false;
        Writer writer = null;
        try {
            writer = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( file), "ISO-8859-15"));
            writer.append( "<?xml version='1.0' encoding='iso-8859-15'?>\n");
            writer.append( "<ftc version='1'>\n");
            appendParameters( writer, "  ", store, parameters);
            appendWarnings( writer, "  ", store, results);
            appendProbabilities( writer, "  ", store, results);
            appendMCSAbstract( writer, "  ", store, results, parameters);
            appendCriticity(writer, "  ", results, parameters);
            writer.append( "</ftc>\n");
            bSuccess = true;
        } catch (IOException e) {
            _LOG.log( Level.SEVERE, "Error during save 'parameters file'", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    _LOG.log( Level.INFO, "Error during close 'parameters file'", e);
                }
            }
        }
        if (!bSuccess && file.exists()) {
            file.delete();
        }
        return bSuccess ? file : null;
    }
    
    /**
     * Binary layout: a version byte of 1, an int cut count, then for each cut its order followed
     * by that many event node indexes. Returns null on failure, and the partial file is removed.
     */
    public static File saveCuts(BooleanStore store, BooleanResult results) {
        final File file;
        try {
            file = File.createTempFile( "BCuts", ".bin");
            file.deleteOnExit();
        } catch (IOException e) {
            _LOG.log( Level.SEVERE, "Error during create 'cuts file'", e);
            return null;
        }

        boolean bSuccess = false;
        MCSOutputStream outStream = null;
        try {
            final int nbrLeaves = store.getNbrLeaves();
            final MCS mcs = results.getMCS();

            outStream = new MCSOutputStream( new BufferedOutputStream( new FileOutputStream( file)), nbrLeaves + 2);
            // The version byte comes before the count so a reader can check the format before
            // parsing anything else.
            outStream.write( 1); // version
            outStream.writeInt( mcs.getCutCount());
            final MCS.CutIterator iter = mcs.cutIterate();
            while (iter.hasNext()) {
                final Cut cut = iter.next();
                final int order = cut.getOrder();
                outStream.writeIndex( order);
                for (int i=0; i<order; i++) {
                    outStream.writeIndex( cut.getEvent( i).getIndex());
                }
            }
            outStream.flush();
            bSuccess = true;
        } catch (IOException e) {
            _LOG.log( Level.SEVERE, "Error during save 'cuts file'", e);
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    _LOG.log( Level.INFO, "Error during close 'cuts file'", e);
                }
            }
        }
        if (!bSuccess && file.exists()) {
            file.delete();
        } else {
            // Reached only on success, since a failed save leaves bSuccess false and takes the
            // other branch.
            _LOG.finest( "Save cuts > " +file.toString());
        }
        return bSuccess ? file : null;
    }

    @Override
    public void run() {
        // The cuts are saved first, so a failure there skips the abstract file entirely.
        final File cutsFile = saveCuts( getCompute().getStore(), getCompute().getResults());
        if (cutsFile == null)
            return;
        final File abstractFile = saveAbstract( getCompute().getStore(), getCompute().getResults(), getCompute().getParameters());
        if (abstractFile == null)
            return;
        final String key = _idatum.getKey();

        // Send sub datum to next plug
        _LOG.info("SaveMCS : key='" +key+ "' cutsFile='" +cutsFile+ "' abstractFile='" +abstractFile+ "'");
        // The suffix is added only once. Key "X" is sent as "X.Abstract" and then as "X"; key
        // "X.Abstract" is sent unchanged and then as "X".
        if(!key.endsWith( ".Abstract")) {
            _idatum.setKey( key + ".Abstract");
        }
        _idatum.getInputFiles().put( "result.abstract", abstractFile);
        _idatum.getParameters().put("result.save", "true");
        // Removes any cuts file left in the datum so the abstract datum carries only the abstract.
        _idatum.getInputFiles().remove( "result.cuts");
        // The same InfoDatum instance is changed after this call and passed again for the cuts
        // datum. That second datum still holds result.abstract and result.save, since neither is
        // cleared.
        _plugable.setDatum( _idatum, _plugable);

        // DATUM CUTS
        if(!key.endsWith( ".Abstract")) {
            _idatum.setKey( key);
        } else {
            // Strips the suffix that was already present so the cuts datum uses the base key.
            _idatum.setKey(key.substring(0,key.length() - ".Abstract".length()));
        }
        _idatum.getInputFiles().put( "result.cuts", cutsFile);
        _plugable.setDatum( _idatum, _plugable);
    }
    
    @Override
    public String getInfo() {
        // Appends the localized nominal abbreviation in brackets to the base label.
        final StringBuilder buffer = new StringBuilder();
        buffer.append( super.getInfo()).append( " [");
        buffer.append( ResCompute.getString( "PLUG_CMD_NOMINAL_ABREV"));
        buffer.append( "]");
        return buffer.toString();
    }
    
    /**
     * Default cap on listed cuts, used when the system property below is absent.
     */
    private static final int        PROP_MCS_ABSTRACT_CUTSMAX_DEF = 100;
    /**
     * System property read with Integer.getInteger in appendMCSAbstract.
     */
    public  static final String     PROP_MCS_ABSTRACT_CUTSMAX = "cecilia.ft.compute.mcs.AbstractCutsMax";
}
