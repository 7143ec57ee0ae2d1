/*
 * Accumulates command text for a request in memory and writes it to a temporary file named after
 * the request's short number. Input and output files are added by their client unique IDs and
 * registered on the request. flushAndClose must be called before the file is used, and
 * getUniqueFileName gives the ID that refers to it.
 */
package com.ralrolin.cecilia.lib.distrib.request;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CommandFileWriter
{
   protected StringBuffer _sb;
   protected CECILIAClient _client;
   private File _file;
   protected Request _req;

    public CommandFileWriter(CECILIAClient client, Request req) throws IOException
    {
        
        _req = req;
        _sb = new StringBuffer() ;
        _client = client;
        // The temporary file name starts with "Req" followed by the request's short number. A
        // creation failure is passed to the caller.
        _file = File.createTempFile("Req"+_req.getShortNumber(),".cmd",JXTAProperties.getTempDir());
        _file.deleteOnExit();

    }
    public void writeText(String s)
    {
        _sb.append(s);
    }
    /**
     * Registers the file as one the request needs and appends its unique name to the command text.
     */
    public void writeInputFile(File f)
    {
        String uniqueName = _client.makeUniqueFileID(f.getAbsolutePath(),false);
        _req.addNeededFile(uniqueName);
        _sb.append(uniqueName);
    }

    /**
     * Registers the file as a result of the request and appends its unique name to the command
     * text.
     */
    public void writeOutputFile(File f)
    {
           String uniqueName = _client.makeUniqueFileID(f.getAbsolutePath(),false);
            _req.addResultFile(uniqueName);
           _sb.append(uniqueName);
    }
    /**
     * Rewrites the whole file from the buffer, so a repeated call reflects text added after the
     * earlier call.
     */
    public void flushAndClose() throws IOException
    {
        FileWriter fw = new FileWriter(_file);
        fw.write(_sb.toString()) ;
        fw.flush();
        fw.close();
    }
    
    public String getTrueFileName()
    {
        return _file.getAbsolutePath();
    }
    
    /**
     * The ID is computed again on every call from the file's absolute path.
     */
    public String getUniqueFileName()
    {
    	return _client.makeUniqueFileID(this.getTrueFileName(), false);
    }
}
