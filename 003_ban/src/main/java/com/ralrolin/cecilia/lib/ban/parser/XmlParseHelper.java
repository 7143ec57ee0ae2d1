/*
 * Parses a process description XML file with SAX and fills a BanProcess from it. Parsing starts in
 * XmlRootHandler with MainHandler, which accepts only a root "process" element, ties it to the
 * process's root unit and hands its contents to ProcessHandler, which reads the process
 * attributes. Every parser, I/O or configuration failure leaves parse as a BanProcessException,
 * which carries the source position when the parser reports one. The two handlers are single
 * static instances shared by every parse call.
 */
package com.ralrolin.cecilia.lib.ban.parser;

import com.ralrolin.cecilia.lib.ban.BanProcess;
import com.ralrolin.cecilia.lib.ban.BanProcessException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlParseHelper {
    /* Strong references */
    private static final XmlHandler __mainHandler = new MainHandler();
    private static final XmlHandler __processHandler = new ProcessHandler();

    public void parse(BanProcess process, File xmlFile) {
        // A file: URI gives the parser a system id for the document. On Windows, backslashes
        // become slashes, so C:\p\a.xml gives file:C:/p/a.xml.
        String uri = "file:" + xmlFile.getAbsolutePath();
        if (File.separatorChar == '\\') {
            uri = uri.replace('\\', '/');
        }
        InputSource input = new InputSource(uri);
        this.parse(process, input);
    }

    public void parse(BanProcess process, InputSource input) {
        try {
            SAXParserFactory fabrique = SAXParserFactory.newInstance();
            // The factory settings must be made before newSAXParser, because they apply only to
            // parsers created afterwards.
            fabrique.setNamespaceAware(true);
            // Do not resolve external entities
            fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // The root handler carries the process, so each element handler can reach it through
            // context.getProcess().
            XmlRootHandler handler = new XmlRootHandler(__mainHandler, process);

            SAXParser parseur = fabrique.newSAXParser();

            parseur.parse(input, handler);
            handler = null;
        } catch (SAXParseException exc) {
            exc.printStackTrace();
            // Position of the failure, built from the exception's system id, line and column.
            XmlLocator error = new XmlLocator(exc.getSystemId(), exc.getLineNumber(), exc.getColumnNumber());
            Throwable t = exc.getException();
            // A BanProcessException thrown by a handler and wrapped by SAX is unwrapped. It gets
            // this position only if it has none yet, and is then rethrown as is.
            if (t instanceof BanProcessException) {
                BanProcessException pe = (BanProcessException) t;
                if (pe.getLocator() == null) {
                    pe.setLocator(error);
                }
                throw pe;
            }
            // With no nested exception, the parse exception itself becomes the cause.
            if (t == null) {
                t = exc;
            }
            throw new BanProcessException(exc.getMessage(), t, error);
        } catch (SAXException exc) {
            Throwable t = exc.getException();
            // Same unwrapping for SAX errors that have no position, so no locator is attached
            // here.
            if (t instanceof BanProcessException) {
                throw (BanProcessException) t;
            }
            if (t == null) {
                t = exc;
            }
            throw new BanProcessException(exc.getMessage(), t);
        } catch (ParserConfigurationException exc) {
            throw new BanProcessException(exc);
        } catch (FileNotFoundException exc) {
            throw new BanProcessException(exc);
        } catch (UnsupportedEncodingException exc) {
            // Must come before the IOException catch because it is a subclass of it, as is
            // FileNotFoundException above.
            throw new BanProcessException("Encoding of project file is invalid.", exc);
        } catch (IOException exc) {
            throw new BanProcessException("Error reading project file : " + exc.getMessage(), exc);
        }
    }


    public static class MainHandler extends XmlHandler {
        public XmlHandler onStartChild(XmlElement parent, XmlElement child, XmlRootHandler context) throws SAXParseException {
            // Only "process" is accepted at the top level; any other name stops parsing at the
            // current locator position.
            if (child.getName().equals("process")) {
                child.setBanObject(context.getProcess().getRootUnit());
                return __processHandler;
            } else {
                throw new SAXParseException("Unexpected element [" + child.getName() + "]", context.getLocator());
            }
        }
    }


    public static class ProcessHandler extends XmlHandlerUnit {

        public void onStartElement(XmlElement element, XmlRootHandler context) throws SAXParseException {
            String basedir = null;
            BanProcess process = context.getProcess();

            Iterator<Map.Entry<String, String>> iAttr = element.getAttrs().entrySet().iterator();
            while (iAttr.hasNext()) {
                Map.Entry<String, String> attr = iAttr.next();
                String key = attr.getKey();
                // Both name and id register the process as an id object, so it can be found under
                // either value. Only name also sets the user property and the progress text.
                if (key.equals("name")) {
                    process.setUserProperty("ban.process.name", attr.getValue());
                    process.setIdObject(attr.getValue(), process);
                    process.setProgress(attr.getValue());
                } else if (key.equals("id")) {
                    process.setIdObject(attr.getValue(), process);
                } else if (key.equals("basedir")) {
                    basedir = attr.getValue();
                } else {
                    // Any other attribute aborts the parse.
                    throw new SAXParseException("Unexpected attribute [" + key + "]", context.getLocator());
                }
            }

            // Without basedir, the base directory is ".", which is relative to the current working
            // directory.
            if(basedir!=null){
                process.setBaseDir(new File(basedir));
            }else{
                process.setBaseDir(new File("."));
            }
        }
    }

}
