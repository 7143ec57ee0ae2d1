/*
 * Produces a DocBook XML file by wrapping a DBKWriter around a file stream whose charset comes
 * from a system property. Callers start with printHeadXML, which writes the XML declaration, an
 * optional DOCTYPE and the opening article element. They then add chapters, sections, tables and
 * images, and finish with printFootXML, which closes the article and the stream. Start and end
 * methods share the writer's indentation level, so each writeChapter or writeSection needs its
 * matching end call for nesting and indentation to come out right.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBKOutput {
    private static Logger _LOG = Logger.getLogger(DBKOutput.class.getPackage()
                                                          .getName());

    
    /**
     * The word-export keys and their defaults are declared here but are not read anywhere in this
     * class.
     */
    public final static String PROP_EXPORT_WORD_JAVA_DEF = "java.exe -Xms128m -Xmx1024m";
  
    public final static String PROP_EXPORT_WORD_JAVA = "cecilia.export.wordxml.java";

    public final static String PROP_EXPORT_WORD_PATH_DEF = "./core/plugins/docbook";

    public final static String PROP_EXPORT_WORD_PATH = "cecilia.export.wordxml.path";
    
    public final static String PROP_EXPORT_WORD_JAR_DEF = "-jar ./core/plugins/WordXml.jar";
    
    public final static String PROP_EXPORT_WORD_JAR = "cecilia.export.wordxml.jar";

	
    public final static String PROP_EXPORT_DOCBOOK_DTD = "cecilia.export.docbook.dtd";

    /**
     * Written by printHeadXML only when the PROP_EXPORT_DOCBOOK_DTD property is true and
     * PROP_EXPORT_DOCBOOK_DTD_DEFINE is unset; it already ends with a newline.
     */
    public final static String PROP_EXPORT_DOCBOOK_DTD_DEFINE_DEFAULT = "<!DOCTYPE book PUBLIC \"-//OASIS//DTD DocBook XML V4.4//EN\" \"http://www.oasis-open.org/docbook/xml/4.4/docbookx.dtd\">\n";

    public final static String PROP_EXPORT_DOCBOOK_DTD_DEFINE = "cecilia.export.docbook.dtd.define";

    /**
     * System property for the article's lang attribute; when it is unset, printHeadXML falls back
     * to user.language and then to "en".
     */
    public final static String PROP_EXPORT_DOCBOOK_LANG = "cecilia.export.docbook.language";
    
    /**
     * Used when the PROP_EXPORT_DOCBOOK_ENCODING system property is unset. It names the charset of
     * the XML declaration and the one used to encode the file.
     */
    public final static String PROP_EXPORT_DOCBOOK_ENCODING_DEF = "iso-8859-15";
    
    public final static String PROP_EXPORT_DOCBOOK_ENCODING = "cecilia.export.docbook.encoding";
    

    /**
     * Set by createXMLOutputFile. The write methods skip their work while it is null, but
     * addIndent, getIndent and close use it without a check.
     */
    protected DBKWriter _xmlWriter = null;
    
    protected File _xmlOutputFile = null;

    /**
     * Opens the named file at once. On failure the error is logged at INFO, the stored file is
     * cleared and the same IOException is rethrown, so the caller never receives an instance.
     */
    public DBKOutput(String xmlOutputFileName) throws IOException {
        _xmlOutputFile = new File(xmlOutputFileName);
        try {
            createXMLOutputFile();
        } catch (IOException e) {
            _LOG.log(Level.INFO,
                     "IOException during create XMLOutputFile",
                     e);

            _xmlOutputFile = null;
            throw (e);
        }
    }

    /**
     * Same as the String constructor, except that the File is taken as given.
     */
    public DBKOutput(File xmlOutputFileName) throws IOException {
        _xmlOutputFile = xmlOutputFileName;
        try {
            createXMLOutputFile();
        } catch (IOException e) {
            _LOG.log(Level.INFO,
                     "IOException during create XMLOutputFile",
                     e);

            _xmlOutputFile = null;
            throw (e);
        }
    }

    /**
     * Creates or truncates the file and wraps it in a DBKWriter that indents by two spaces per
     * level. The charset is the PROP_EXPORT_DOCBOOK_ENCODING property, or iso-8859-15 when it is
     * unset. printHeadXML reads the same property, so the declared and actual encodings agree as
     * long as the property is unchanged in between.
     */
    public void createXMLOutputFile() throws IOException {
        OutputStreamWriter writer = null;

        try {
            writer = new OutputStreamWriter(new FileOutputStream(_xmlOutputFile),
                                            System.getProperty(PROP_EXPORT_DOCBOOK_ENCODING, PROP_EXPORT_DOCBOOK_ENCODING_DEF));
            this._xmlWriter =  new DBKWriter(writer, "  ");
        } catch (IOException e1) {
            // Any IOException here, including UnsupportedEncodingException for an unknown charset
            // name, is replaced by one carrying the FILE_ERROR_DURING_OPEN message for this file.
            throw new IOException(ResMsgCore.msgFormat("FILE_ERROR_DURING_OPEN",
                                                     _xmlOutputFile));
        }
      }  

    /**
     * transform true escapes the five XML special characters; false writes the text as markup,
     * unchanged.
     */
    public void write(String add,boolean transform) throws IOException {
    	 if(this._xmlWriter != null)
    	{
    		 this._xmlWriter.write(add, transform);
    	}
    }
    
    /**
     * Leaves the indentation one level deeper, and writeEndChapter undoes that. The title is
     * escaped, so "A & B" becomes "A &amp; B".
     */
    public void writeChapter(String title) throws IOException {
   	 if(this._xmlWriter != null)
   	{
   		 this._xmlWriter.write("<chapter>\n",false);
   		 this._xmlWriter.addIndent(1);
   		 this._xmlWriter.write("<title>", false);
   		 this._xmlWriter.write(title, true);
   		 this._xmlWriter.write("</title>\n", false);
   	}
}
    
    /**
     * niveau becomes part of the tag name, so 2 gives <sect2>. The same value must be passed to
     * writeEndSection or the closing tag will not match.
     */
    public void writeSection(int niveau, String title) throws IOException {
      	 if(this._xmlWriter != null)
      	{
      		 this._xmlWriter.write("<sect" + niveau + ">\n",false);
      		 this._xmlWriter.addIndent(1);
      		 this._xmlWriter.write("<title>", false);
      		 this._xmlWriter.write(title, true);
      		 this._xmlWriter.write("</title>\n", false);
      	}
   }
    
public void writeEndSection(int niveau) throws IOException {
     	 if(this._xmlWriter != null)
      	{
      		 // Indentation is lowered before the closing tag because the writer indents a line
      		 // only when its first text arrives, using the level current at that moment.
      		 this._xmlWriter.addIndent(-1);
      		 this._xmlWriter.write("</sect" + niveau + ">\n",false);
      	}
}

public void writeEndChapter() throws IOException {
 	 if(this._xmlWriter != null)
  	{
  		 this._xmlWriter.addIndent(-1);
  		 this._xmlWriter.write("</chapter>\n",false);
  	}
}
    /**
     * Must be the first output call. Its addIndent(1) is undone by printFootXML, so all content
     * written in between sits one level inside article.
     */
    public void printHeadXML() throws IOException {
        if(this._xmlWriter != null)
        {
	        this._xmlWriter.write("<?xml version=\"1.0\" encoding=\"",false);
	        
	        String encoding = System.getProperty(DBKOutput.PROP_EXPORT_DOCBOOK_ENCODING, PROP_EXPORT_DOCBOOK_ENCODING_DEF);
	        this._xmlWriter.write(encoding, true);
	        this._xmlWriter.write("\"?>\n",false);
	
	        
	        // Boolean.getBoolean is true only when the property's value equals "true", ignoring
	        // case; any other value, or none, skips the DOCTYPE.
	        boolean bWriteDTD = Boolean.getBoolean(DBKOutput.PROP_EXPORT_DOCBOOK_DTD);
	
	        if (bWriteDTD) {
	            String dtd = System.getProperty(PROP_EXPORT_DOCBOOK_DTD_DEFINE,
	                                            PROP_EXPORT_DOCBOOK_DTD_DEFINE_DEFAULT);
	            this._xmlWriter.write(dtd,false);
	        }
	        String lang = System.getProperty(PROP_EXPORT_DOCBOOK_LANG, null);
	        
	        if (lang == null)
	        {
	        	lang = System.getProperty("user.language", "en");
	        }
	        this._xmlWriter.write("<article lang=\"",false);
	        this._xmlWriter.write(lang, true);
	        this._xmlWriter.write("\">\n",false);
	        this._xmlWriter.addIndent(1);
        }
    }

    /**
     * DBKTable writes the whole table and brings the indentation back to where it started. It
     * prints IOExceptions instead of throwing them, so this method declares none.
     */
    public void insertTable(DBKTableModel tableModel) {
        if(this._xmlWriter != null)
        {
    	DBKTable table = new DBKTable(this._xmlWriter, tableModel);
        table.insertTable();
        }
    }
    
    /**
     * Builds para > mediaobject, then an optional textobject, then one imageobject per definition
     * in order, then an optional caption. legende is read without a null check: an empty string
     * omits the caption, and a null or empty text omits the textobject.
     */
    public void insertImage(String legende, String text, ImageDefinition... images)
            throws IOException {
        if (this._xmlWriter != null) {

            this._xmlWriter.write("<para>\n", false);
            this._xmlWriter.addIndent(1);
            this._xmlWriter.write("<mediaobject>\n", false);
            this._xmlWriter.addIndent(1);

            if (text != null && text.length() > 0) {
                this._xmlWriter.write("<textobject>\n", false);
                this._xmlWriter.addIndent(1);
                this._xmlWriter.write("<para>\n", false);
                this._xmlWriter.addIndent(1);
                this._xmlWriter.write(text, true);
                this._xmlWriter.addIndent(-1);
                this._xmlWriter.write("</para>\n", false);
                this._xmlWriter.addIndent(-1);
                this._xmlWriter.write("</textobject>\n", false);
            }

            for (ImageDefinition def : images) {
                this._xmlWriter.write("<imageobject", false);
                String role = def.getRole();
                // The role is escaped, so a quote inside it becomes &apos; and cannot end the
                // single-quoted attribute.
                if(role != null && !role.isEmpty()) {
                    this._xmlWriter.write(" role='", false);
                    this._xmlWriter.write(role, true);
                    this._xmlWriter.write("'", false);
                }
                this._xmlWriter.write(">\n",false);
                this._xmlWriter.addIndent(1);
                // The definition's text is written unescaped, so it goes inside imageobject as
                // markup.
                this._xmlWriter.write(def.toString(), false);
                this._xmlWriter.addIndent(-1);
                this._xmlWriter.write("</imageobject>\n", false);
            }
            if (legende.length() > 0) {
                this._xmlWriter.write("<caption>\n", false);
                this._xmlWriter.addIndent(1);
                this._xmlWriter.write("<para>", false);
                this._xmlWriter.write(legende, true);
                this._xmlWriter.write("</para>\n", false);
                this._xmlWriter.addIndent(-1);
                this._xmlWriter.write("</caption>\n", false);
            }
            this._xmlWriter.addIndent(-1);
            this._xmlWriter.write("</mediaobject>\n", false);
            this._xmlWriter.addIndent(-1);
            this._xmlWriter.write("</para>\n", false);
        }
    }

    public void addIndent(int mod) {
        this._xmlWriter.addIndent(mod);
    }

    public int getIndent() {
        return this._xmlWriter.getIndent();
    }

    /**
     * close(true) closes the underlying stream, so any later write fails with IOException.
     */
    public void printFootXML() throws IOException {
        if(this._xmlWriter != null)
        {
	        this._xmlWriter.addIndent( -1);
	        
	        this._xmlWriter.write("</article>",false);
	        
	        this._xmlWriter.close( true);
        }
    }

    public File getXmlOutputFile() {
        return _xmlOutputFile;
    }

	/**
	 * true closes the stream and false only flushes it; either way, pending indentation is written
	 * first.
	 */
	public void close(boolean writer) throws IOException {
		this._xmlWriter.close(writer);		
	}
	

}
