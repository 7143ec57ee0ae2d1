/*
 * Compresses a local file into a temporary zip in the configured temp directory, sends that zip
 * through a ByteFileSender marked as zipped, then deletes the temporary zip. The constructor only
 * stores its arguments. sendFileIter runs compression, sending and cleanup in that order, and
 * compressFile is the step that creates the sender the later steps rely on.
 */
package com.ralrolin.cecilia.lib.distrib.filetransfert;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.jxtautility.DistribException;
import com.ralrolin.cecilia.lib.distrib.jxtautility.FileDirDeletor;
import com.ralrolin.cecilia.lib.distrib.jxtautility.StackTracePrinter;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;

import java.io.File;
import java.io.IOException;

/**
 * This class compress a file and send it with a ByteFileSender 
 * 
 * 
 */
public class CompressingSender {

    private ByteFileSender _sender;

    private File _tmpZipFile;

    private File _originalFile;

    private String _futurName;

    private InfoPeerJXTA _remotePeer;

    private String _reqID;

    private String _senderID;

    public CompressingSender(File file, String futurName, String senderID, InfoPeerJXTA remotePeer, String reqID) {
        _originalFile = file;
        _futurName = futurName;
        _remotePeer = remotePeer;
        _reqID = reqID;
        _senderID = senderID;
    }

    /**
     * compress the file
     * @return false if the compression failed
     */
    private boolean compressFile() {
        try {
            _tmpZipFile = File.createTempFile("file", "zip", JXTAProperties.getTempDir());
            // The zip is built with _futurName rather than the original file's name, the same name
            // later given to the ByteFileSender.
            ZipUtility.compress(_originalFile, _futurName, _tmpZipFile);
        } catch (IOException e) {
            Loggeur.log(getClass(), Loggeur.ERROR, StackTracePrinter.getStackTrace(e));
            Loggeur.log(getClass(), Loggeur.ERROR, "Original " + _originalFile.getAbsolutePath());
            Loggeur.log(getClass(), Loggeur.ERROR, "Unique " + _futurName);
            try {
                // _tmpZipFile is still null if createTempFile itself threw, so this call can throw
                // a NullPointerException, which is caught to log "No Zip" instead.
                Loggeur.log(getClass(), Loggeur.ERROR, "Zip " + _tmpZipFile.getAbsolutePath());
            } catch (Exception e2) {
                Loggeur.log(getClass(), Loggeur.ERROR, "No Zip");
            }

            return false;
        }
        // The sender is created only after compression succeeds, and setZipped tells it the
        // payload is compressed.
        _sender = new ByteFileSender(_tmpZipFile, _futurName, _senderID, _remotePeer, _reqID);
        _sender.setZipped(true);
        return true;
    }

    public void sendFileIter() throws DistribException {
        if (!compressFile()) { //send excpetion
            DistribException ex = new DistribException("Problem while reading file");
            ex.setFilename(_originalFile.getAbsolutePath());
            throw ex;
        }
        if (_sender == null) return;
        _sender.sendFileIter();
        // Deletion runs only when sendFileIter returns normally, so if the send throws, the
        // temporary zip stays in the temp directory.
        if (_tmpZipFile != null) // cleanup
            FileDirDeletor.deleteIfNotDir(_tmpZipFile, true);
    }
}
