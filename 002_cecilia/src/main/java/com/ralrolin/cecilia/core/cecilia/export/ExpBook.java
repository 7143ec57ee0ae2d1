/*
 * Builds the top-level node of an export document, holding the data factory, page format,
 * preferences and the number and date formats used while writing. Each write method first takes
 * those formats from the general text preferences, then wraps the optional ExpInfo header and the
 * inherited container content between document start and end markup. setPreferencies must be
 * called before writing, since both write methods read options from it. getImagPath gives each
 * referenced output file its own image directory.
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
	 * The number and date formats start as defaults and stay so until a write method replaces them
	 * from the preferences.
	 */
	public ExpBook(CECFactory cecFactory) {
		super();
		_cecFactory = cecFactory;
		_doubleFormat=new DoubleFormatJava();
		_dateFormat=SimpleDateFormat.getInstance();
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
		_preferencies=prefs;
		return this;
	}

	
	public DoubleFormat getDoubleFormat(){
		return _doubleFormat;
	}
	
	public DateFormat getDateFormat() {
		return _dateFormat;
	}
	public CECFactory getDAOFactory(){
		return _cecFactory;
	}
	
	/**
	 * The image directory is cached per reference file, so it is emptied only on its first request
	 * within this book.
	 */
	Map<File, File> _mapRefToImg = new HashMap<File, File>();
	synchronized public File getImagPath(File refFile)
	{
		if(refFile==null)
		{
			return null;
		}
		File resFile = _mapRefToImg.get(refFile);
		// Example: "/tmp/report.xml" has its dot at 11 and length 15; since 11 > 10 the extension
		// is cut, giving "/tmp/report_images". In "/tmp/a.b/file" the dot is too far from the end,
		// giving "/tmp/a.b/file_images".
		if(resFile==null)
		{
			String path = refFile.getAbsolutePath();
			int posDot = path.lastIndexOf('.');
			if((posDot != -1) && ((posDot > (path.length() - 5))))
			{
				path=path.substring(0, posDot);
			}
			resFile=new File(path+"_images");
			// Files from an earlier export are deleted so the directory holds only this book's
			// images.
			if(resFile.isDirectory())
			{
				for(File nextFile: resFile.listFiles())
				{
					nextFile.delete();
				}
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

	// Section report and writing
	int _currentLevelSection = 0;

	ExpInfo _info;

	/**
	 * The nesting depth starts at 0, and sectionIncrement and sectionDecrement each move it by
	 * one.
	 */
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

	public ExpBook setInfo(ExpInfo info) {
		_info = info;
		_info.setContainer(this);
		return this;
	}
	
	public String getTitle() {
		if (_info != null) {
			return _info._title;
		} else {
			return "<unknown>";
		}
	}

	@Override
	public void writeDocbook(DBKOutput output) throws IOException {
		// The formats are replaced only when the stored options are GeneralTextPreferencies;
		// otherwise the previous formats stay.
		PluginWithOptions opts = getPreferencies().getOptions(GeneralTextPreferencies.PREF_KEY);
		if(opts!=null && opts instanceof GeneralTextPreferencies)
		{
			GeneralTextPreferencies gpref=(GeneralTextPreferencies)opts;
			_doubleFormat=gpref.getDoubleFormat();
			_dateFormat=gpref.getDateFormat();
		}
		output.printHeadXML();
		if (_info != null) {
			_info.writeDocbook(output);
		}
		super.writeDocbook(output);
		output.printFootXML();
	}

	@Override
	public void writeScribe(SrbInputStream scribe) throws IOException {
		PluginWithOptions opts = getPreferencies().getOptions(GeneralTextPreferencies.PREF_KEY);
		if(opts!=null && opts instanceof GeneralTextPreferencies)
		{
			GeneralTextPreferencies gpref=(GeneralTextPreferencies)opts;
			_doubleFormat=gpref.getDoubleFormat();
			_dateFormat=gpref.getDateFormat();
		}
		scribe.concat("<GDOC SEC=''>\n");
		if (_info != null) {
			_info.writeScribe(scribe);
		} else {
			scribe.concat("<DOCNUM>\n");
			scribe.concat("<DATE>"+getCurrentDateAsDDMMYYYY() + "\n");
		}
		scribe.concat(".ti @\n");
		scribe.concat(".tp 5 7 18 20 30 35 40 50 60\n");
		scribe.concat("<BODY>\n");
		super.writeScribe(scribe);
		scribe.concat("<EGDOC>0\n");
	}

}
