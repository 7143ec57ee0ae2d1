package com.ralrolin.cecilia.lib.util.io;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Writer that passes the text on and computes the MD5 digest of it (the text taken as UTF-8).
 * While update is switched off ({@link #setUpdate(boolean)}) the text is written but left out of
 * the digest.
 */
public class CRCWriter extends Writer {

    private final Writer _out;
    private final MessageDigest _digest;
    private boolean _update = true;
    /** a high surrogate waiting for its low half, written in a later call */
    private char _pendingHigh = 0;

    /**
     * @param out the writer that receives the text
     * @throws NoSuchAlgorithmException if MD5 is not available
     */
    public CRCWriter(Writer out) throws NoSuchAlgorithmException {
        // Passing out to super makes the wrapped writer the lock object.
        super(out);
        _out = out;
        _digest = MessageDigest.getInstance("MD5");
    }

    /**
     * @param update false to leave the next text out of the digest, true to take it again
     */
    public void setUpdate(boolean update) {
        // Text written while update is off is left out of the digest for good.
        _update = update;
    }

    public boolean isUpdate() {
        return _update;
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        // The text is written before the digest is updated, so a write failure leaves the digest
        // unchanged.
        _out.write(cbuf, off, len);
        if (_update && len > 0) {
            updateDigest(new String(cbuf, off, len));
        }
    }

    @Override
    public void write(String str, int off, int len) throws IOException {
        _out.write(str, off, len);
        if (_update && len > 0) {
            updateDigest(str.substring(off, off + len));
        }
    }

    @Override
    public void write(int c) throws IOException {
        // Only the low 16 bits of c are taken, as Writer.write(int) does.
        _out.write(c);
        if (_update) {
            updateDigest(String.valueOf((char) c));
        }
    }

    private void updateDigest(String txt) {
        // A high surrogate held from the last call is joined to this text, so the pair is encoded
        // as one UTF-8 character. This gives the same digest however the text is split.
        if (_pendingHigh != 0) {
            txt = _pendingHigh + txt;
            _pendingHigh = 0;
        }
        // Callers pass only non-empty text, and a joined surrogate keeps it non-empty.
        char last = txt.charAt(txt.length() - 1);
        // A trailing high surrogate is held back, because encoding it alone would give '?' instead
        // of its pair.
        if (Character.isHighSurrogate(last)) {
            _pendingHigh = last;
            txt = txt.substring(0, txt.length() - 1);
        }
        if (txt.length() > 0) {
            _digest.update(txt.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public void flush() throws IOException {
        _out.flush();
    }

    @Override
    public void close() throws IOException {
        _out.close();
    }

    /**
     * The digest of the text so far; the writer may go on after the call.
     */
    private byte[] currentDigest() {
        MessageDigest digest;
        try {
            // Cloned so that digest() does not reset the running digest, and the writer can go on.
            digest = (MessageDigest) _digest.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        if (_pendingHigh != 0) {
            // A held surrogate with no pair yet is counted as it stands.
            digest.update(String.valueOf(_pendingHigh).getBytes(StandardCharsets.UTF_8));
        }
        return digest.digest();
    }

    /**
     * @return the MD5 digest of the text, 32 upper-case hexadecimal digits
     */
    public String getCRC() {
        byte[] digest = currentDigest();
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Formatter prints a byte's hex unsigned, so a negative byte gives two digits (0xFF
            // gives FF).
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * @return the first 6 bytes of the digest in the form of a MAC address, "XX-XX-XX-XX-XX-XX"
     */
    public String getMAC() {
        byte[] digest = currentDigest();
        StringBuilder sb = new StringBuilder(17);
        for (int i = 0; i < 6; i++) {
            if (i > 0) {
                sb.append('-');
            }
            sb.append(String.format("%02X", digest[i]));
        }
        return sb.toString();
    }
}
