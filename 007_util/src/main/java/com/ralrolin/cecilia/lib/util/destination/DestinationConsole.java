/*
 * Sends each record to System.out through the DestinationWriter write path, encoded in the
 * platform default charset.
 */
package com.ralrolin.cecilia.lib.util.destination;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Writes the records to the standard output; closing it leaves System.out open.
 */
public class DestinationConsole extends DestinationWriter {

    @Override
    protected Writer openWriter() {
        return new OutputStreamWriter(System.out, Charset.defaultCharset());
    }

    @Override
    protected void closeWriter(Writer writer) throws IOException {
        // Flushing instead of closing keeps System.out usable after the destination closes.
        writer.flush();
    }

    @Override
    public String getEncoding() {
        // Matches the charset of the writer, so an XML head built by Layout declares the encoding
        // actually written.
        return Charset.defaultCharset().name();
    }
}
