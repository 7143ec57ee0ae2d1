/*
 * Copies a file with one of several strategies, chosen once at class load from the
 * "cecilia.jxta.copy" system property. When that property is unset or unrecognised, it falls back
 * to COPY, which appends in chunks and reopens its streams for each one. copyFile first deletes
 * any existing destination, logs the planned copy, dispatches to the strategy and then logs
 * success. A separate helper reads a text file's lines into an Appendable.
 */
package com.ralrolin.cecilia.lib.distrib.filetransfert;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.jxtautility.FileDirDeletor;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.peers.PeerJXTA;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Several method to copy a file.
 * The method can be forced with the system property "cecilia.jxta.copy".
 *
 */
public class FileCopy {
    
    public static final int BUFFER = 4096; // 4k

    /**
     * Chunk size for the append-based methods: 50 * 1024 * 1024 = 52,428,800 bytes written before
     * the output is closed and reopened.
     */
    public static final int BIGTRUNK = 50 * 1024 * 1024; // 50 megs
    
    /**
     * Evaluated once during class initialisation, so setting the property later has no effect.
     */
    private static CopyMethod __method = checkMethod();

    
    enum CopyMethod { RENAME, CHANNEL, TRUNKING, CLOSEANDAPPENDS, ZIPUNZIP, COPY}
    
    private static CopyMethod checkMethod() {
        String forceRename = System.getProperty("cecilia.jxta.copy");
        if (forceRename == null)
            return null;
        try {
            // Matching ignores case: "channel" becomes CHANNEL, while "foo" makes valueOf throw,
            // which yields null and so the COPY default.
            return CopyMethod.valueOf(forceRename.toUpperCase());            
        } catch (Exception e) {
            return null;
        }
        
        
    }
    
    /**
     * copyFile
     * @param src source file, must be already existing
     * @param dest destination file, overwritten if it exists
     * @throws Exception if overwriting is impossible or if fails
     */
    public static void copyFile(File src, File dest) throws Exception {
    	if (__method == null)
    		copyFile(src, dest, CopyMethod.COPY);
    	else
    		copyFile(src, dest, __method);
    }
    
    
    protected static void copyFile(File src, File dest, CopyMethod method) throws Exception {
               
        //check if destination exist
        if (dest.exists()) {
            // Removing the old file first matters because the append-based methods open dest in
            // append mode and would otherwise add onto its old contents.
            if (!FileDirDeletor.deleteIfNotDir(dest)) {
                throw new IOException("Can't overwrite destination :" + dest.getAbsolutePath());	
            }
        }
        
        //debug dump
        StringBuffer sbdebug = new StringBuffer();
        sbdebug.append(ResJXTA.getString("FILE_COPY"));
        sbdebug.append(src.getAbsolutePath());
        sbdebug.append(" --");
        sbdebug.append(method);
        sbdebug.append("--> ");
        sbdebug.append(dest.getAbsolutePath());
        Loggeur.log(FileCopy.class, Loggeur.DEBUG, sbdebug.toString());
        
        //dispatch according to method
        switch (method) {
            case RENAME 		: copyRename(src, dest); 					    break;
            case CHANNEL 		: copyByChannel(src, dest);					    break;
            case TRUNKING 		: CopyTrunking(src, dest);						break;
            case CLOSEANDAPPENDS: CopyCloseAndAppend(src, dest);				break;
            case ZIPUNZIP 		: copyZipUnzip(src, dest); 		                break;
            case COPY           : CopyCloseAndAppend2(src, dest);               break;
            default 			: throw new IllegalArgumentException("unknown method");		          
        }
        
        //debug
        StringBuffer sb = new StringBuffer();
        sb.append(ResJXTA.getString("FILE_COPY_OK"));
        sb.append(src.getAbsolutePath());
        sb.append(" -> ");
        sb.append(dest.getAbsolutePath());
        Loggeur.log(FileCopy.class, Loggeur.INFO, sb.toString());
    }
    
    
    protected static void CopyTrunking(File sourceFile, File dest ) throws IOException { 
        FileInputStream fis = new FileInputStream(sourceFile);
        FileOutputStream fos = new FileOutputStream(dest);
        BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER);      
        BufferedInputStream bis = new BufferedInputStream(fis, BUFFER);
        byte[] data = new byte[BUFFER]; 
        int i = 0;
        int count; 
        while((count = bis.read(data, 0, BUFFER)) != -1) { 
            bos.write(data, 0, count); 
            // i counts 4096-byte reads, and the i != 0 test suppresses the log line on the first
            // read.
            if ((i % 1280) == 0 && i != 0) {
                Loggeur.log(FileCopy.class, Loggeur.DEBUG, dest + " => + 10 MB\n");
            }
            i++;
        } 
        // Closing the buffered output flushes its last partial buffer to dest.
        bos.close(); 
        bis.close(); 
    }
    
    /**
     * Keeps one input stream open for the whole copy but reopens dest in append mode for each
     * chunk. A chunk can exceed BIGTRUNK by less than one buffer. A 120 MB file gives chunks of
     * about 50, 50 and 20 MB.
     */
    protected static void CopyCloseAndAppend(File sourceFile, File dest) throws IOException { 
        int count;
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(sourceFile), BUFFER);
        int morceau = 1;
        do {
            FileOutputStream fos = new FileOutputStream(dest, true);
            BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER);                                     
            int sizeoftrunk = 0;
            byte[] data = new byte[BUFFER]; 
            Loggeur.log(FileCopy.class, Loggeur.DEBUG, "morceau " + morceau);
            while ((count=bis.read(data, 0, BUFFER)) != -1) { 
                bos.write(data, 0, count); 
                sizeoftrunk += count;
                // Breaking leaves count positive, so the outer loop opens a new chunk. Only end of
                // file sets count to -1. If the size is an exact multiple of the chunk, the last
                // pass reopens dest and writes nothing.
                if (sizeoftrunk >= BIGTRUNK) {
                    break;
                }
            } 
            bos.close(); 
            morceau++;
        } while (count != -1);
        bis.close();
    }

    /**
     * Same chunking, but both streams are reopened for each chunk, and the input is repositioned
     * by skipping pos bytes.
     */
    protected static void CopyCloseAndAppend2(File sourceFile, File dest) throws IOException {
        int count;
        long pos = 0;
        int morceau = 1;
        do {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dest, true), BUFFER);
            BufferedInputStream  bis = new BufferedInputStream(new FileInputStream( sourceFile ), BUFFER);
            bis.skip(pos);
            int sizeoftrunk = 0;
            byte[] data = new byte[BUFFER]; 
            Loggeur.log(FileCopy.class, Loggeur.DEBUG, "morceau " + morceau);
            while ((count = bis.read(data, 0, BUFFER)) != -1) {
                bos.write(data, 0, count); 
                sizeoftrunk += count;
                // pos accumulates all bytes copied so far, so the next chunk resumes right after
                // the last byte written.
                pos += count;
                if (sizeoftrunk >= BIGTRUNK) {
                    break;
                }
            }
            bos.close();
            bis.close();
            morceau++;
        } while (count != -1);
    }

    
    protected static void copyRename(File src, File dest) throws Exception {
        // renameTo moves the file rather than duplicating it, so src is gone on success. Its
        // behaviour depends on the platform and is reported only through the boolean.
        if (! src.renameTo(dest)) {
            throw new IOException("Can't rename");
        }
    }
    

    
    protected static void copyByChannel(File src, File dest) throws Exception {        
        FileInputStream fis = new FileInputStream(src);
        FileOutputStream fos = new FileOutputStream(dest);
        
        FileChannel channelSrc = fis.getChannel();
        FileChannel channelDest = fos.getChannel();
        long size = channelSrc.size();
        long done = 0;
        while (done < size) {
            // transferTo may move fewer bytes than asked, so the loop continues from done. A
            // result of zero or less stops it to avoid spinning forever.
            long n = channelSrc.transferTo(done, size - done, channelDest);
            if (n <= 0)
                break;
            done += n;
        }

        fis.close();
        fos.close();
    }
       
    
    //TODO do better implementation
    protected static void copyZipUnzip(File src, File dest) throws Exception {
        // Zips src under dest's file name, then extracts into dest's parent directory so the entry
        // lands at dest's path, and finally removes the temporary archive.
        File tmp = File.createTempFile("tmp", ".copy.zip", JXTAProperties.getTempDir());
        ZipUtility.compress(src, dest.getName(), tmp);        
        ZipUtility.unCompressFiles(tmp.getAbsolutePath(), dest.getParent());        
        FileDirDeletor.deleteIfNotDir(tmp, true);
    }
    

    
    /**
     * Errors are logged rather than thrown, so the caller cannot tell a partial read from a
     * complete one.
     */
    public static void readFile(File file, Appendable writer) {        
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String line = null;
            while ((line=br.readLine()) != null) {
                // readLine strips line terminators and none are re-added, so a file holding "a\nb"
                // appends "ab".
                writer.append(line);
            }                       
        } catch (Exception e) {
            Loggeur.log(FileCopy.class, Loggeur.SEVERE, e);
            Loggeur.log(PeerJXTA.class, Loggeur.SEVERE, e);
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (IOException ignore) {              
            }
            
        }
    }
    
 
    public static void main(String[] args) {
        try {
            copyFile(new File("e:\\debian-31r4-i386-binary-1.zip"), new File("e:\\debian-31r4-i386-binary-1-copie.zip"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
