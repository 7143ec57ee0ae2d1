/*
 * Writes fault-tree computation results and parameters into temporary XML files, as a shared base
 * for the result-saving tasks. The compute object given at construction is kept for subclasses,
 * which use the static helpers here. appendParameters writes the parameters element with extra
 * attributes taken from the store. appendWarnings writes one warning element per line of the
 * result warning. saveParameters puts appendParameters into a standalone ISO-8859-15 XML document
 * in a temp file. Stopping does nothing, and the task always reports that the container may
 * continue after it finishes.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.lib.util.io.XMLWriter;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanAttrAvg;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanResult;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ComputeAbstract;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeAbstract;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract Task for computation 'Save FTRes' ({@see TaskItem}).
 */
public abstract class TaskIResultSaveAbstract extends TaskItem {

    private static Logger _LOG = Logger.getLogger(TaskIResultSaveAbstract.class.getPackage().getName());
    /**
     * Held for the subclasses; TaskIResultSaveMCS overrides getCompute to narrow its type with a
     * cast.
     */
    private ComputeAbstract _compute;

    public TaskIResultSaveAbstract(TaskContainer container, ComputeAbstract compute) {
        super( container);
        _compute = compute;
    }
    
    protected ComputeAbstract getCompute() {
        return _compute;
    }
    
    /**
     * Collects optional attributes into a string and hands it as the third argument to
     * parameters.saveToXML, which writes the element itself. The store supplies only those extra
     * attribute values.
     */
    protected static void appendParameters(Writer writer, String indent, BooleanStore store, ParamComputeAbstract parameters) throws IOException {
        final StringBuffer buffer = new StringBuffer();
        double averageFlight = store.getAverageFlightDuration();
        // An undefined average (NaN) drops the attribute entirely rather than writing 'NaN'.
        if (!Double.isNaN(averageFlight)) {
            buffer.append( " average-flight-duration='").append( Double.toString( averageFlight)).append( "'");
        }
        // The risk-approach attribute is written only for the ARP1 and ARP2 probability types; a
        // null or empty average collection adds nothing.
        if (parameters.getTypeProbability()==TypeProbability.ARP1 || parameters.getTypeProbability()==TypeProbability.ARP2) {
            Collection<BooleanAttrAvg> attributeAverage = store.getAttributeAverage();
            if (attributeAverage!=null && attributeAverage.size() > 0) {
                // Only the first average in the collection's iteration order is named; any others
                // are not written.
                final BooleanAttrAvg attAvg = attributeAverage.iterator().next();
                buffer.append( " average-risk-approach-attribute='").append( XMLWriter.toXML(attAvg.getAttributeKey().getName()) ).append( "'");
            }
        }
        parameters.saveToXML( writer, indent, buffer.toString());
    }

    /**
     * A null warning writes nothing. StringTokenizer skips empty lines, so "a\n\nb" yields two
     * elements, not three. Each element is indented two spaces deeper than indent so it nests
     * under the parent.
     */
    protected static void appendWarnings(Writer writer, String indent, BooleanStore store, BooleanResult results) throws IOException {
        final String warning = results.getWarning();
        if (warning != null) {
            // Multi warning, one element per line :
            final StringTokenizer st = new StringTokenizer( warning, "\n");
            while (st.hasMoreTokens()) {
                final String token = st.nextToken();
                writer.append( indent).append( "  <ftc.warning");
                writer.append( " msg='").append( XMLWriter.toXML( token)).append( "'");
                writer.append( "/>\n");
            }
        }
    }
    
    /**
     * Returns the temp file, marked for deletion when the JVM exits, or null if it could not be
     * created or fully written.
     */
    public static File saveParameters(BooleanStore store, ParamComputeAbstract parameters) {
        final File file;
        try {
            file = File.createTempFile( "BParameters", ".xml");
            file.deleteOnExit();
        } catch (IOException e) {
            _LOG.log( Level.SEVERE, "Error during create 'parameters file'", e);
            return null;
        }

        boolean bSuccess = false;
        Writer writer = null;
        try {
            // The stream encoding must match the encoding named in the XML declaration on the next
            // line, or non-ASCII names would be misread.
            writer = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( file), "ISO-8859-15"));
            writer.append( "<?xml version='1.0' encoding='iso-8859-15'?>\n");
            appendParameters( writer, "", store, parameters);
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
        // On failure the partial file is deleted and null is returned.
        if (!bSuccess && file.exists()) {
            file.delete();
        }
        return bSuccess ? file : null;
    }
    
    @Override
    public String getInfo() {
        return ResCompute.getString( "TASK_INFO_RESULT_SAVE"); // Save FT result
    }
    
    @Override
    public void requestStop() {
        // nothing
    }
    
    @Override
    public boolean continueWhenFinnished() {
        // Always true: finishing this task never blocks the tasks that follow.
        return true;
    }
}
