package com.ralrolin.cecilia.dbobj.fmea.io;

import com.ralrolin.cecilia.dbobj.fmea.model.FmeaModelDescriptor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

/**
 * Write FmeaModelDescriptor object to output file.<br>
 * <p>
 * The input fmea objects are put to a Map, and this class reads <br>
 * the Map, and write fmea objects to text file by iterating through <br>
 * this Map.
 *
 */
public class FmeaModelDescriptorOutput {
    private String _path;

    /**
     * Constructor.
     *
     * @param path output file name
     */
    public FmeaModelDescriptorOutput(String path) {
        _path = path;
    }

    /**
     * Write.
     *
     * @param descriptors A Map containing all the input fmea objects
     * @return Write successful or not
     */
    public boolean write(Map descriptors) {
        try {
            // Each call opens the file afresh, replacing its earlier content rather than
            // appending.
            BufferedWriter writer = new BufferedWriter(new FileWriter(_path));
            // Records come out in the map's iteration order. Each value must be a
            // FmeaModelDescriptor, or the cast throws.
            for (Object obj : descriptors.values()) {
                FmeaModelDescriptor desc = (FmeaModelDescriptor) obj;
                writer.write("name=" + desc.getIdent().getName());
                writer.newLine();
                // An empty description writes no "desc=" line at all.
                if (desc.getDescription().length() != 0) {
                    writer.write("desc=" + desc.getDescription());
                    if (desc.getDescription().charAt(desc
                            .getDescription().length() - 1) != '\n') {
                        writer.newLine();
                    }
                }
            }
            // Closing flushes the buffered text to the file. This step is reached only when every
            // record was written without error.
            writer.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * test method.
     *
     * @param args input argument
     */
    public static void main(String[] args) {
    }
}
