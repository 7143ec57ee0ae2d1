package com.ralrolin.cecilia.lib.distrib.filetransfert;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Utility class to retrieve and generate iteration/peerid/type of a file
 *
 */
public abstract class FileNameUtility {

    /**
     * Builds peerID_F_count, with _D added for a diffuse file, e.g. ("p1", 3, true) gives
     * "p1_F_3_D".
     */
    public static String createName(String peerID, int count, boolean forDiffuseFile) {
        StringBuffer sb = new StringBuffer();
        sb.append(peerID);
        sb.append("_F_");
        sb.append(String.valueOf(count));
        if (forDiffuseFile)
            sb.append("_D");
        return sb.toString();
    }

    /**
     * retrieve a peerID from a reqID or a fileID
     * @param reqID
     * @return
     */
    public static String retrievePeerID(String reqID) {
        // Takes the text before the first underscore, so a peer ID that contains '_' comes back
        // truncated; an empty input throws NoSuchElementException.
        StringTokenizer st = new StringTokenizer(reqID, "_");
        return st.nextToken();
    }

    /**
     * retrieve count/iteration number from a fileID
     * @param fileID
     * @return
     */
    public static String retrieveCounter(String fileID) {
        try {
            // Consecutive underscores count as one delimiter, so empty parts are skipped.
            StringTokenizer st = new StringTokenizer(fileID, "_");
            st.nextElement(); //"peerid"
            st.nextElement(); // "F"
            return st.nextToken(); // #numero du fichier
        } catch (NoSuchElementException e) {
            // Fewer than three parts yields an empty counter instead of an exception.
            return "";
        }

    }

    /**
     * check if fileid is a master file or not
     * @param fileID
     * @return
     */
    public static boolean retrieveDiffuseFile(String fileID) {
        return fileID.endsWith("_D");
    }
}
