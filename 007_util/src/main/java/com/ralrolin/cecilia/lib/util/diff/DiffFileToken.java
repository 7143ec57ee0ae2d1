/*
 * Compares two files token by token and stops at the first difference found. Each file gets a
 * StreamTokenizer that is built once over a RedirectReader, and compare() points those readers at
 * freshly opened files. Callers can use the tokenizer getters to configure the syntax before
 * calling compare(). The first difference is sent through addRecord, which publishes the
 * definition and then the record, and every destination is closed when compare() ends.
 */
package com.ralrolin.cecilia.lib.util.diff;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;

/**
 * DiffFileToken use StreamTokenizer to compare word in the file
 */
public class DiffFileToken extends DiffFile {

    /**
     * Internal object
     */
    RedirectReader _redirectIn = new RedirectReader();
    RedirectReader _redirectOut = new RedirectReader();
    /**
     * The tokenizers read only through the redirect readers, so the objects handed out by the
     * getters are the same ones compare() uses after swapping the underlying files.
     */
    StreamTokenizer _tokIn = new StreamTokenizer(_redirectIn);
    StreamTokenizer _tokOut = new StreamTokenizer(_redirectOut);

    /**
     * Reader object to redirect. This allow to re-use the StreamTokenizer
     */
    class RedirectReader extends Reader {

        /**
         * Real Reader
         */
        Reader _redirect = null;

        /**
         * Set the real Reader
         *
         * @param reader
         */
        public void setReader(Reader reader) {
            // Replaces the target without closing the previous reader; compare() closes its own
            // BufferedReaders itself.
            _redirect = reader;
        }

        /**
         * Constructor
         */
        public RedirectReader() {
        }

        @Override
        public void close() throws IOException {
            // Until setReader has been called, every close or read fails, so a tokenizer cannot
            // pull input before compare() binds a file.
            if (_redirect == null) {
                throw new IOException("Redirect file null");
            }
            _redirect.close();
        }

        @Override
        public int read(char[] cbuf, int off, int len) throws IOException {
            if (_redirect == null) {
                throw new IOException("Redirect file null");
            }
            return _redirect.read(cbuf, off, len);
        }

    }

    /*
     * ----------------------------------------
     * Constructor and init
     * ----------------------------------------
     */

    /**
     * Create new DiffFileToken
     */
    public DiffFileToken(File input, File output) {
        // The superclass takes the class simple name minus its first 8 characters, so
        // "DiffFileToken" gives the header "Diff Files [Token]".
        super(input, output);
    }

    /**
     * Get the input StreamTokenizer
     */
    public StreamTokenizer getInTokenizer() {
        // Settings made here, such as eolIsSignificant(true), change how compare() splits the
        // input; TT_EOL appears only when it is enabled.
        return _tokIn;
    }

    /**
     * Get the output StreamTokenizer
     */
    public StreamTokenizer getOutTokenizer() {
        return _tokOut;
    }

    /*
     * ----------------------------------------
     * Implementaion of "compare"
     * ----------------------------------------
     */
    @Override
    public boolean compare() throws IOException {

        // Open input and output file
        BufferedReader in = null;
        BufferedReader out = null;

        // If Exception
        IOException exc = null;
        try {
            // Create buffered Reader
            in = new BufferedReader(new FileReader(_input1));
            out = new BufferedReader(new FileReader(_input2));

            // Change the redirection file in object StreamTokenizer
            _redirectIn.setReader(in);
            // Both files are opened before either binding, so if the second open fails, the
            // finally block still closes the first.
            _redirectOut.setReader(out);

            // withDiff() turns true with the first addRecord, so at most one difference record is
            // published per run.
            while (!withDiff()) {

                // Get next token for each file
                int tIn = _tokIn.nextToken();
                // Both streams advance in step, so the n-th token of one file is always compared
                // with the n-th token of the other.
                int tOut = _tokOut.nextToken();

                // If token types differ -> Add Diff Record
                if (tIn != tOut) {
                    // A file ending early lands here as TT_EOF against another type; the line
                    // number always comes from the first file.
                    DiffRecord rec = new DiffRecord(_tokIn.lineno(), "Token Diff [Token] : ");

                    // Display current Input Token
                    switch (tIn) {
                        case StreamTokenizer.TT_EOF:
                            rec.setMsg1("EOF");
                            break;
                        case StreamTokenizer.TT_EOL:
                            rec.setMsg1("EOL");
                            break;
                        case StreamTokenizer.TT_NUMBER:
                            // nval is a double, so the token 3 is shown as "n=3.0".
                            rec.setMsg1("n=" + _tokIn.nval);
                            break;
                        case StreamTokenizer.TT_WORD:
                            rec.setMsg1(_tokIn.sval);
                            break;
                        default:
                            // An ordinary character's type is its own code, so ';' is shown as
                            // "';'".
                            rec.setMsg1("'" + (char) tIn + "'");
                            break;
                    }

                    // Display current Output Token
                    switch (tOut) {
                        case StreamTokenizer.TT_EOF:
                            rec.setMsg2("EOF");
                            break;
                        case StreamTokenizer.TT_EOL:
                            rec.setMsg2("EOL");
                            break;
                        case StreamTokenizer.TT_NUMBER:
                            rec.setMsg2("n=" + _tokOut.nval);
                            break;
                        case StreamTokenizer.TT_WORD:
                            rec.setMsg2(_tokOut.sval);
                            break;
                        default:
                            rec.setMsg2("'" + (char) tOut + "'");
                            break;
                    }

                    addRecord(rec);
                    continue;
                } else if (tIn == StreamTokenizer.TT_EOF) {
                    // Both files are exhausted at the same time with no difference, so the loop
                    // ends.
                    break;
                } else if (tIn == StreamTokenizer.TT_WORD) {
                    if (!_tokIn.sval.equals(_tokOut.sval)) {
                        DiffRecord rec = new DiffRecord(_tokIn.lineno(), "Token Diff [Word] : ");
                        rec.setMsg1(_tokIn.sval);
                        rec.setMsg2(_tokOut.sval);
                        addRecord(rec);
                    }
                } else if (tIn == StreamTokenizer.TT_NUMBER) {
                    // Numbers are compared as parsed doubles, so "1" and "1.0" both give 1.0 and
                    // count as equal.
                    if (_tokIn.nval != _tokOut.nval) {
                        DiffRecord rec = new DiffRecord(_tokIn.lineno(), "Token Diff [Number] : ");
                        rec.setMsg1("n=" + _tokIn.nval);
                        rec.setMsg2("n=" + _tokOut.nval);
                        addRecord(rec);
                    }
                } else if (_tokIn.sval != null && !_tokIn.sval.equals(_tokOut.sval)) {
                    // Quote chars carry the quoted text in sval.
                    DiffRecord rec = new DiffRecord(_tokIn.lineno(), "Token Diff [Quote] : ");
                    // A quote token's type is its quote character, so equal types here mean the
                    // same delimiter and only the quoted text can differ.
                    rec.setMsg1(_tokIn.sval);
                    rec.setMsg2(_tokOut.sval);
                    addRecord(rec);
                }
            }
            // True only when no difference record was published.
            return (!withDiff());
        } catch (IOException exception) {
            if (exc == null) exc = exception;
            // This false is overridden by the throw in the finally block, so the caller receives
            // the exception instead.
            return false;
        } finally {
            if (in != null) {

                try {
                    in.close();
                } catch (IOException ignore) {
                    // Only the first exception is kept, so a close failure is reported only when
                    // nothing failed earlier.
                    if (exc == null) {
                        exc = ignore;
                    }
                }
            }
            if (out != null) {

                try {
                    out.close();
                } catch (IOException ignore) {
                    if (exc == null) {
                        exc = ignore;
                    }
                }
            }

            // All destinations are closed after every run, whether it succeeds or fails.
            close();

            // If some exception trown, re-throw
            if (exc != null) {
                throw exc;
            }
        }
    }
}
