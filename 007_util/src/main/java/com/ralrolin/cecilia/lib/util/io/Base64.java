package com.ralrolin.cecilia.lib.util.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Base64 encoding (RFC 2045 alphabet) of binary data. The options are bit flags: {@link #ENCODE}
 * or {@link #DECODE} for a stream, {@link #GZIP}, {@link #DONT_GUNZIP}, {@link #DO_BREAK_LINES}.
 */
public class Base64 {

    /** no option */
    public static final int NO_OPTIONS = 0;
    /** the stream encodes */
    public static final int ENCODE = 1;
    /** the stream decodes */
    public static final int DECODE = 0;
    /** the decoded data is gzip-compressed and is unpacked */
    public static final int GZIP = 2;
    /** decoded data that starts like gzip is kept packed */
    public static final int DONT_GUNZIP = 4;
    /** the encoded text is cut in lines of 76 characters */
    public static final int DO_BREAK_LINES = 8;

    /** length of an encoded line */
    static final int MAX_LINE_LENGTH = 76;

    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    /**
     * Only ASCII has entries, and -1 marks a character outside the alphabet.
     */
    private static final int[] DECODABET = new int[128];
    static {
        java.util.Arrays.fill(DECODABET, -1);
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODABET[ALPHABET[i]] = i;
        }
    }

    private Base64() {
        // static only
    }

    /**
     * Decode a Base64 text; white space in it is skipped.
     *
     * @param s       the text
     * @param options {@link #GZIP} to unpack gzip data, {@link #DONT_GUNZIP} to keep it packed;
     *                with neither, data that starts with the gzip magic number is unpacked
     * @return the decoded bytes
     * @throws IOException if the text is not Base64 or the gzip data is bad
     */
    public static byte[] decode(String s, int options) throws IOException {
        // Each 4 characters give at most 3 bytes. The extra 3 covers rounding.
        ByteArrayOutputStream out = new ByteArrayOutputStream(s.length() * 3 / 4 + 3);
        int[] quad = new int[4];
        int n = 0;
        int pad = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                continue;
            }
            // Padding counts as a zero digit. After the first '=', only '=' or white space may
            // follow.
            if (c == '=') {
                pad++;
                quad[n++] = 0;
            } else {
                // c >= 128 is tested before the lookup, because the table has only 128 entries.
                if (pad > 0 || c >= 128 || DECODABET[c] < 0) {
                    throw new IOException("Bad Base64 character '" + c + "' at " + i);
                }
                quad[n++] = DECODABET[c];
            }
            if (n == 4) {
                // Four 6-bit digits make 24 bits. For example, 19, 22, 5, 46 give 0x4D616E, which
                // is the bytes 0x4D, 0x61, 0x6E.
                int bits = (quad[0] << 18) | (quad[1] << 12) | (quad[2] << 6) | quad[3];
                // bits >> 16 is below 256, so the first byte needs no mask.
                out.write(bits >> 16);
                // One '=' drops the last byte of the group and two drop the last two, so "xx=="
                // gives 1 byte and "xxx=" gives 2.
                if (pad < 2) {
                    out.write((bits >> 8) & 0xFF);
                }
                if (pad < 1) {
                    out.write(bits & 0xFF);
                }
                n = 0;
            }
        }
        // A text whose significant characters are not a multiple of 4 is rejected.
        if (n != 0) {
            throw new IOException("Base64 text of bad length");
        }
        byte[] data = out.toByteArray();
        // 0x1F 0x8B are the gzip magic bytes. Unless DONT_GUNZIP is set, any data starting with
        // them is unpacked, and bad gzip data throws.
        boolean gzip = (options & GZIP) != 0
                || ((options & DONT_GUNZIP) == 0 && data.length >= 2 && (data[0] & 0xFF) == 0x1F
                        && (data[1] & 0xFF) == 0x8B);
        if (gzip) {
            try (GZIPInputStream gin = new GZIPInputStream(new ByteArrayInputStream(data))) {
                ByteArrayOutputStream unpacked = new ByteArrayOutputStream(data.length * 2);
                FileUtility.copyStream(gin, unpacked);
                data = unpacked.toByteArray();
            }
        }
        return data;
    }

    /**
     * @param data the bytes
     * @return the Base64 text, on one line
     */
    public static String encodeBytes(byte[] data) {
        // (n + 2) / 3 * 4 is the exact encoded length; for example, 4 bytes give 8 characters.
        StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int len = Math.min(3, data.length - i);
            char[] quad = new char[4];
            encode3(data, i, len, quad);
            sb.append(quad);
        }
        return sb.toString();
    }

    /**
     * Encode 1 to 3 bytes into 4 characters, '=' padding the missing bytes.
     */
    static void encode3(byte[] src, int off, int len, char[] dst) {
        // Missing bytes count as zero. Only the digits filled by them alone become '='. One byte
        // gives two digits and "==".
        int bits = ((src[off] & 0xFF) << 16) | ((len > 1 ? src[off + 1] & 0xFF : 0) << 8)
                | (len > 2 ? src[off + 2] & 0xFF : 0);
        dst[0] = ALPHABET[(bits >> 18) & 0x3F];
        dst[1] = ALPHABET[(bits >> 12) & 0x3F];
        dst[2] = (len > 1) ? ALPHABET[(bits >> 6) & 0x3F] : '=';
        dst[3] = (len > 2) ? ALPHABET[bits & 0x3F] : '=';
    }

    /**
     * A stream that encodes to Base64 text (as ASCII bytes) or decodes it, while reading the
     * stream it wraps.
     */
    public static class InputStream extends FilterInputStream {

        private final boolean _encode;
        private final boolean _breakLines;
        /** bytes ready to be read */
        private byte[] _buffer = new byte[4];
        private int _position = 0;
        private int _length = 0;
        /** characters of the current encoded line */
        private int _lineLength = 0;
        private boolean _eof = false;

        /**
         * @param in the stream to decode
         */
        public InputStream(java.io.InputStream in) {
            this(in, DECODE);
        }

        /**
         * @param in      the stream to read
         * @param options {@link #ENCODE} or {@link #DECODE}, with {@link #DO_BREAK_LINES}
         */
        public InputStream(java.io.InputStream in, int options) {
            super(in);
            _encode = (options & ENCODE) != 0;
            _breakLines = (options & DO_BREAK_LINES) != 0;
        }

        /**
         * Fill the buffer with the next group; false at the end of the data.
         */
        private boolean fill() throws IOException {
            if (_eof) {
                return false;
            }
            if (_encode) {
                byte[] three = new byte[3];
                int len = 0;
                while (len < 3) {
                    int b = in.read();
                    if (b < 0) {
                        _eof = true;
                        break;
                    }
                    three[len++] = (byte) b;
                }
                // No byte is left, so the stream ends without an empty group.
                if (len == 0) {
                    return false;
                }
                char[] quad = new char[4];
                encode3(three, 0, len, quad);
                _length = 0;
                // A line break goes before a group once the line holds 76 characters (19 groups),
                // so the text never ends with a line break.
                if (_breakLines && _lineLength >= MAX_LINE_LENGTH) {
                    // Five bytes hold the line break plus the group. The next group goes back to a
                    // four-byte buffer.
                    _buffer = new byte[5];
                    _buffer[_length++] = '\n';
                    _lineLength = 0;
                } else if (_buffer.length != 4) {
                    _buffer = new byte[4];
                }
                for (char c : quad) {
                    _buffer[_length++] = (byte) c;
                }
                _lineLength += 4;
                _position = 0;
                return true;
            }
            // decode: read 4 significant characters
            StringBuilder sb = new StringBuilder(4);
            while (sb.length() < 4) {
                int c = in.read();
                if (c < 0) {
                    _eof = true;
                    break;
                }
                if (!Character.isWhitespace(c)) {
                    sb.append((char) c);
                }
            }
            if (sb.length() == 0) {
                return false;
            }
            // Fewer than 4 significant characters at the end mean the text was cut.
            if (sb.length() < 4) {
                throw new IOException("Base64 stream of bad length");
            }
            // Each group is decoded alone with DONT_GUNZIP, so the stream never unpacks gzip.
            byte[] data = decode(sb.toString(), DONT_GUNZIP);
            _buffer = data;
            _length = data.length;
            _position = 0;
            return _length > 0 || fill();
        }

        @Override
        public int read() throws IOException {
            if (_position >= _length && !fill()) {
                return -1;
            }
            // The mask gives 0 to 255, so a 0xFF byte is not taken for the end (-1).
            return _buffer[_position++] & 0xFF;
        }

        @Override
        public int read(byte[] dest, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            int i = 0;
            for (; i < len; i++) {
                int b = read();
                if (b < 0) {
                    break;
                }
                dest[off + i] = (byte) b;
            }
            // -1 only when nothing was read, as InputStream requires. A short count means the end
            // came.
            return (i == 0) ? -1 : i;
        }

        @Override
        public long skip(long n) throws IOException {
            long i = 0;
            while (i < n && read() >= 0) {
                i++;
            }
            return i;
        }

        @Override
        public int available() {
            // Counts only the bytes of the current group; the wrapped stream is not asked.
            return _length - _position;
        }

        @Override
        public boolean markSupported() {
            return false;
        }
    }
}
