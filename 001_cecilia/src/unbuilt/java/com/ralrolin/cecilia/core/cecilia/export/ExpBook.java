/*
 * Root of an export document: it holds the data factory, page format, preferences and number and
 * date formats. It also tracks the section depth used by its inherited container logic. The whole
 * document is written either as DocBook through DBKOutput or as scribe markup, and before either
 * output the formats are replaced by those from the general text preferences when present. It also
 * provides one image directory per reference file.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;
import com.ralrolin.cecilia.lib.util.format.DoubleFormatJava;

import java.awt.print.PageFormat;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class ExpBook extends ExpContainer {

    CECFactory _cecFactory;

    PageFormat _pageFormat;

    Preferencies _preferencies;

    DoubleFormat _doubleFormat;

    DateFormat _dateFormat;
    
    /**
     * These formats apply until writeDocbook or writeScribe finds general text preferences.
     */
    public ExpBook(CECFactory cecFactory) {
        this._cecFactory = cecFactory;
        this._doubleFormat = new DoubleFormatJava();
        _dateFormat = SimpleDateFormat.getInstance();
    }

    public PageFormat getPageFormat() {
        return _pageFormat;
    }

    public ExpBook setPageFormat(PageFormat format) {
        _pageFormat = format;
        return this;
    }

    public Preferencies getPreferencies() {
        return _preferencies;
    }

    public ExpBook setPreferencies(Preferencies prefs) {
        _preferencies = prefs;
        return this;
    }
    
    public DoubleFormat getDoubleFormat() {
        return _doubleFormat;
    }

    
    public DateFormat getDateFormat() {
        return _dateFormat;
    }

    public CECFactory getDAOFactory() {
        return _cecFactory;
    }

    /**
     * Caches reference file to image directory, so each directory is cleared and created only once
     * per book.
     */
    Map<File, File> _mapRefToImg = new HashMap();

    /**
     * Strips an extension of up to three characters: "/d/r.xml" gives "/d/r_images", while
     * "/d/r.html" gives "/d/r.html_images" because its dot is not within the last four characters.
     */
    public synchronized File getImagPath(File refFile) {

        if (refFile == null)
            return null;

        File resFile = _mapRefToImg.get(refFile);

        if (resFile == null) {
            String nomImg;
            String path = refFile.getAbsolutePath();
            int posDot = path.lastIndexOf('.');
            if (posDot != -1 && (posDot > path.length() - 5))
                path = path.substring(0, posDot);

            resFile = new File(path + "_images");
            // Only files directly inside an existing directory are deleted; File.delete does not
            // remove a non-empty subdirectory.
            if (resFile.isDirectory()) {
                nomImg = resFile.getName();
                for (File child : resFile.listFiles())
                    child.delete();

            }

            resFile.mkdir();
            _mapRefToImg.put(refFile, resFile);
        }

        return resFile;
    }

    @Override
    public ExpBook getBook() {
        return this;
    }

    /**
     * Changed by sectionIncrement and sectionDecrement and read back by getCurrentLevelSection.
     */
    int _currentLevelSection = 0;

    ExpInfo _info;

    @Override
    protected int getCurrentLevelSection() {
        return _currentLevelSection;
    }

    @Override
    protected void sectionIncrement() {
        _currentLevelSection++;
    }

    @Override
    protected void sectionDecrement() {
        _currentLevelSection--;
    }

    /**
     * Links the info back to this book as its container, so info must not be null.
     */
    public ExpBook setInfo(ExpInfo info) {
        _info = info;
        _info.setContainer(this);
        return this;
    }

    public String getTitle() {
        if (_info != null) {
            return _info._title;
        }
        return "<unknown>";
    }

    @Override
    public void writeDocbook(DBKOutput output) throws IOException {
        
        // setPreferencies must have been called first, because getPreferencies is used here
        // without a null check.
        PluginWithOptions opts = getPreferencies().<PluginWithOptions>getOptions(GeneralTextPreferencies.PREF_KEY);
        if (opts != null && opts instanceof GeneralTextPreferencies) {
            GeneralTextPreferencies gpref = (GeneralTextPreferencies) opts;
            this._doubleFormat = gpref.getDoubleFormat();
            this._dateFormat = gpref.getDateFormat();
        }
        
        // The order is header, info block, inherited content, then footer, and the footer also
        // closes the output stream.
        output.printHeadXML();

        if (_info != null) {
            _info.writeDocbook(output);

        }

        super.writeDocbook(output);
        output.printFootXML();
    }

    @Override
    public void writeScribe(SrbInputStream scribe) throws IOException    {
        PluginWithOptions opts = getPreferencies().<PluginWithOptions>getOptions(GeneralTextPreferencies.PREF_KEY);
        if (opts != null && opts instanceof GeneralTextPreferencies) {
            GeneralTextPreferencies gpref = (GeneralTextPreferencies) opts;
            this._doubleFormat = gpref.getDoubleFormat();
            this._dateFormat = gpref.getDateFormat();
        }

        scribe.concat("<GDOC SEC=''>\n");
        if (_info != null) {
            _info.writeScribe(scribe);
        } 
        else
        {
            // Without info, a document number tag and today's date from getCurrentDateAsDDMMYYYY
            // are written in place of the info block.
            scribe.concat("<DOCNUM>\n");
            scribe.concat("<DATE>" + getCurrentDateAsDDMMYYYY()+ "\n");                                            
        }
        // Fixed directives written before the body, followed by the inherited content and the
        // closing tag.
        scribe.concat(".ti @\n");
        scribe.concat(".tp 5 7 18 20 30 35 40 50 60\n");
        scribe.concat("<BODY>\n");
        super.writeScribe(scribe);
   
         scribe.concat("<EGDOC>0\n");
        
    }


}
