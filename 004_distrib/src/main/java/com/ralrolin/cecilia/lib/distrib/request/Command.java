/*
 * Builds the text of a command for a request and stores it in a temporary .cmd file. Input and
 * output files are inserted under the client's unique file IDs and registered on the request as
 * needed or result files. getFileName writes the text accumulated so far and returns the unique ID
 * of the command file.
 */
package com.ralrolin.cecilia.lib.distrib.request;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

 public class Command
{
    protected StringBuffer _sb;
    protected CECILIAClient    _client;
    protected Request      _req;
    protected File tmpCmdFile;
    protected String uniqueFileName;
    
    public Command(CECILIAClient client ,Request req)
    {
        try
        {
            // The file is created in the JXTA temporary directory and deleted when the JVM exits.
            tmpCmdFile = File.createTempFile("tmp",".cmd",JXTAProperties.getTempDir());
            tmpCmdFile.deleteOnExit();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        // The unique ID is computed once, from the temporary file's path.
        uniqueFileName = client.makeUniqueFileID(tmpCmdFile.getAbsolutePath(),false);
        _sb = new StringBuffer(64);
        _client = client ;
        _req = req;
    }

    public void append(String s)
    {
        _sb.append(s);
    }

    /**
     * The request then lists the file as one it needs, and the command text refers to it only by
     * its unique name.
     */
    public void addInputFile(File file)
    {
        String uniqueName = _client.makeUniqueFileID(file.getAbsolutePath(),false);
         _req.addNeededFile(uniqueName);
        _sb.append(uniqueName);
    }

    /**
     * The request then lists the file as a result to return, and the command text refers to it by
     * its unique name.
     */
    public void addOutputFile(File file)
    {
        String uniqueName = _client.makeUniqueFileID(file.getAbsolutePath(),false);
         _req.addResultFile(uniqueName);
        _sb.append(uniqueName);
    }


    public String toString()
    {
        return _sb.toString();
    }

    /**
     * Overwrites the temporary file with the whole buffer on each call, so it should be called
     * after the last append. A write error is printed, and the name is still returned.
     */
    public  String getFileName()
    {
        try
        {
            FileWriter fw = new FileWriter(tmpCmdFile);
            fw.write(_sb.toString());
            fw.flush();
            fw.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return uniqueFileName ;

    }


}
