package com.ralrolin.cecilia.dbobj.fmea.io;

import com.ralrolin.cecilia.dbobj.fmea.model.FmeaDescriptor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

/**
 * Write FmeaDescriptor object to output file.
 * The input fmea objects are put to a Map, and this class reads <br>
 * the Map, and write fmea objects to text file by iterating through <br>
 * this Map.
 *
 */
public class FmeaDescriptorOutput {
    private BufferedWriter writer;

    /**
     * Constructor.
     *
     * @param path output file name
     * @throws java.io.IOException Write error
     */
    public FmeaDescriptorOutput(String path) throws IOException {
        // The file is opened once here and stays open across write calls until close(). Repeated
        // writes append to the same file.
        writer = new BufferedWriter(new FileWriter(path));
    }

    /**
     * Write.
     *
     * @param descriptors A Map containing all the input fmea objects
     * @return Write successful or not
     */
    public boolean write(Map descriptors) {
        try {
            // Records come out in the map's iteration order, so output order depends on the Map
            // implementation passed in.
            for (Object obj : descriptors.values()) {
                // Every value must be a FmeaDescriptor. Any other type throws ClassCastException,
                // which is not caught here.
                FmeaDescriptor desc = (FmeaDescriptor) obj;
                writer.write("name=" + desc.getIdent().getName());
                writer.newLine();
                writer.write("model=" + desc.getModelIdent().getName());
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
            return true;
        } catch (IOException e) {
            // On an I/O error the method returns false. Lines written before the error may remain
            // in the buffer.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Close write
     */
    public void close() {
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Test method.
     */
    public static void main(String[] args) {
    }
}
