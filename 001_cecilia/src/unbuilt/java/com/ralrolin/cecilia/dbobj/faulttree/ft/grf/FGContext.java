/*
 * Holds the settings shared while sizing and painting a fault-tree graph: zoom, view rectangle,
 * print or screen mode, colours, arranger, formatter factory, field options, number format, and
 * cached fonts and strokes. Callers get colours from each node's event state and selection, fonts
 * and strokes built once per distinct setting, and parameter values through an optional law
 * manager. updateFromPreferencies overwrites these settings from stored preferences and reads the
 * printing flag, so setPrinting should come first.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.grf;

import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.dbobj.CLawManager;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.pref.FTEquationViewDisplayPreferencies;
import com.ralrolin.cecilia.dbobj.faulttree.pref.FTEquationViewPrintPreferencies;
import com.ralrolin.cecilia.dbobj.faulttree.pref.FTVariableColorPreferencies;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamValue;
import com.ralrolin.cecilia.lib.util.FontType;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;
import com.ralrolin.cecilia.lib.util.format.DoubleFormatJava;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.HashMap;
import java.util.Map;

/**
 * Context for a graphical display of FT Equation ....
 */
public class FGContext {

	FTEquation _ftEquation;
	/**
	 * Optional; while null, evaluate falls back to a ParamValue's own value.
	 */
	CLawManager _lawManager;

	public FGContext(FTEquation ftEquation) {
		_ftEquation = ftEquation;
	}

    public FTEquation getEquation() { return _ftEquation; }

    public void setLawManager(CLawManager lawM) { _lawManager = lawM; }
    
    Rectangle _viewRect = new Rectangle(0, 0, 100, 50);
    public Rectangle getRectView() { return _viewRect; }
    public void setRectView(Rectangle rect) { _viewRect = rect; }
    
    double _zoom = 1.0;
    public double getZoom() { return _zoom; }
    public void setZoom(double zoom) { _zoom = zoom; }
    
    boolean _bPrinting = false;
    public boolean isPrinting() { return _bPrinting; }
    public void setPrinting(boolean b) { _bPrinting = b; }
    
    int _nbrPages = 1;
    public int getNbrPages() { return _nbrPages; }
    public void setNbrPages(int nbr) { _nbrPages = nbr; }
    
    /**
     * Screen mode is the opposite of printing; it enables selection backgrounds and FGContent's
     * compute-type label.
     */
    public boolean isDisplay() { return (!_bPrinting); }

    public static final String PROP_CONTEXT_DEBUG =  "cecilia.ft.gui.GraphicContextDebug";
	/**
	 * Read once when the context is created; true only when the system property equals "true",
	 * ignoring case.
	 */
	boolean _bDebug =  Boolean.getBoolean(PROP_CONTEXT_DEBUG);
    public boolean isDebug() { return _bDebug; }
    
    /**
     * Defaults from the colour preference constants; updateFromPreferencies replaces all eight
     * when colour preferences are present.
     */
    Color _clrBackNormal   = FTVariableColorPreferencies.COLOR_BACK_NORMAL;   
    Color _clrBackSelected = FTVariableColorPreferencies.COLOR_BACK_SELECTED;
    Color _clrBackLast     = FTVariableColorPreferencies.COLOR_BACK_LAST;
    Color _clrForeNormal   = FTVariableColorPreferencies.COLOR_FORE_NORMAL;
    Color _clrForeLock     = FTVariableColorPreferencies.COLOR_FORE_LOCKED;
    Color _clrForeExtern   = FTVariableColorPreferencies.COLOR_FORE_EXTERN;
    Color _clrForeTrue     = FTVariableColorPreferencies.COLOR_FORE_TRUE;
    Color _clrForeFalse    = FTVariableColorPreferencies.COLOR_FORE_FALSE;
	
    /**
     * A null node gives the normal colour. An event state of TRUE or FALSE wins over every other
     * test; otherwise, or with no event, locked beats external, and an internal unlocked variable
     * is normal. Example: a locked variable whose event is TRUE gets the true colour.
     */
    public Color getForeColor(FGVariable fgVar) { 
    	if (fgVar == null) return _clrForeNormal;
    	FTVariableAbstract ftVar = fgVar.getVar();
    	FTEvent.State state = FTEvent.State.DEFAULT;
    	if (ftVar.getEvent() != null) state = ftVar.getEvent().getState();
    	switch(state){
        case TRUE   : return _clrForeTrue;  
        case FALSE  : return _clrForeFalse;
        default     : 
        	if (ftVar.isLocked())  return _clrForeLock;
        	if (!ftVar.isIntern()) return _clrForeExtern;
        	return _clrForeNormal;
    	}
    }
    /**
     * Selection colours appear only on screen, so when printing every node gets the normal
     * background; a selected pivot gets the last-selected colour instead.
     */
    public Color getBackColor(FGVariable fgVar) {
    	if (fgVar == null) return _clrBackNormal;
    	FTVariableAbstract ftVar = fgVar.getVar();
    	if (ftVar.isSelected() && (this.isDisplay())) {
    		if (fgVar.isPivot())  return _clrBackLast;
    		return _clrBackSelected;
    	}
    	return _clrBackNormal;
    }
    
    
    FGArranger _fgArranger = FGArranger.createArranger(FGArranger.Type.DEFAULT);
    public FGArranger getArranger() { return _fgArranger; }

    FGFormatterFactory _fgFormatterFactory = FGFormatterFactory.createDefault();
    public FGFormatter getFormatter(FGVariable fgVar) { return _fgFormatterFactory.getFormater(fgVar); }
    
    public enum FormatterOption { LABEL, GSR, PROBA, LAW, DORMANT } 
    /**
     * An option with no entry counts as enabled, so every field shows until preferences are
     * loaded; updateFromPreferencies writes no LAW entry.
     */
    Map<FormatterOption, Boolean> _mapOptions = new HashMap<FormatterOption, Boolean>();
    public boolean withOption(FormatterOption opt) {
    	Boolean value = _mapOptions.get(opt);
    	if (value != null) return value;
    	return true;
    }
    
    DoubleFormat _format = new DoubleFormatJava();
    /**
     * NaN, which evaluate returns for an unknown parameter, prints as a dash.
     */
    public String formatDouble(double number) {
    	if (Double.isNaN(number)) return "-";
    	return _format.format(number);
    }
    
    /**
     * When set, the law manager evaluates every parameter; without it only a ParamValue yields a
     * number and anything else gives NaN.
     */
    public double evaluate(Param param) { 
    	if (_lawManager != null) {
    		return _lawManager.evaluate(param);
    	}
    	if (param instanceof ParamValue) {
    		return ((ParamValue)param).getValue();
    	}
    	return Double.NaN;
    }
    
    /**
     * Fill in a FontDefine whose name is null or empty or whose style or size is negative.
     */
    FontType _fontType = FontType.Monospaced;
    int      _fontSize = 11;
    boolean  _fontBold = false;
    
    /**
     * Non-static so its constructor can read the current font defaults. Since it stores resolved
     * values, after the defaults change getFont() builds a new key instead of returning the font
     * cached under the old ones.
     */
    private class FontDefine {
		String _name;
		int    _type;
		int    _size;
    	FontDefine(String name, int type, int size) {
    		if ((name == null) || name.isEmpty()) name = _fontType.toString();
    		if (type < 0) type = (_fontBold) ? Font.BOLD : Font.PLAIN;
    		if (size < 0) size = _fontSize;
    		_name = name;
    		_type = type;
    		_size = size;
    	}
    	@Override
    	public int hashCode() { return (((_name.hashCode() * 7) + _type) * 5) + _size; }
    	@Override
    	public boolean equals(Object obj) {
    		if (obj == null) return false;
    		if (obj == this) return true;
    		if (!(obj instanceof FontDefine)) return false;
    		FontDefine other = (FontDefine) obj;
    		if (!other._name.equals(_name)) return false;
    		if (other._type != _type) return false;
    		if (other._size != _size) return false;
    		return true;
    	}
    }
    /**
     * This class never removes entries; it keeps one font per distinct resolved name, style and
     * size.
     */
    Map<FontDefine, Font> _mapFonts = new HashMap<FontDefine, Font>();
    
    // if a "size" is negative, it is replace by "default" value
    public Font getFont(String fontName, int fontType, int fontSize) {
    	// Equal requests after resolving defaults return the same cached Font instance.
    	FontDefine def = new FontDefine(fontName, fontType, fontSize);
    	Font font = _mapFonts.get(def);
    	if (font == null) {
    		font = new Font(def._name, def._type, def._size);
    		_mapFonts.put(def, font);
    	}
    	return font;
    }
    
    public Font getFont() {
    	return getFont(null, -1, -1);
    }
    
    private static class StrokeDefine {
    	int     _size;
    	int     _cap;
    	int     _join;
    	boolean _dash;
    	
    	/**
    	 * Negative values become width 1, CAP_BUTT and JOIN_BEVEL, so a request with -1 and one
    	 * with those explicit values share a cache entry.
    	 */
    	StrokeDefine(int size, int cap, int join, boolean dash) {
    		if (size < 0) size = 1;
    		if (cap <  0) cap = BasicStroke.CAP_BUTT;
    		if (join < 0) join = BasicStroke.JOIN_BEVEL;
    		
    		_size = size;
    		_cap  = cap;
    		_join = join;
    		_dash = dash;
    	}

    	@Override
    	public int hashCode() { return (((((_size * 7) + _cap) * 5) + _join) * 3) + (_dash ? 1 : 0); }
    	@Override
    	public boolean equals(Object obj) {
    		if (obj == null) return false;
    		if (obj == this) return true;
    		if (!(obj instanceof StrokeDefine)) return false;
    		StrokeDefine other = (StrokeDefine) obj;
    		if (other._size != _size) return false;
    		if (other._cap != _cap) return false;
    		if (other._join != _join) return false;
    		if (other._dash != _dash) return false;
    		return true;
    	}
    } // end of "private static class StrokeDefine"
    Map<StrokeDefine, Stroke> _mapStrokes = new HashMap<StrokeDefine, Stroke>();
    
    // if a "paramer" is negative, it is "default" value
    public Stroke getStroke(int size, int cap, int join, boolean dash) {
    	// Strokes are built once per distinct key and reused; dash chooses the fixed pattern below
    	// over a solid line.
    	StrokeDefine def = new StrokeDefine(size, cap, join, dash);
    	Stroke stroke = _mapStrokes.get(def);
    	if (stroke == null) {
    		if (dash) {
				// Sixteen entries alternate dash and gap lengths in stroke units; the stroke uses
				// miter limit 10 and starts the pattern at phase 0.
				float dash1[] = {10.0f,10.0f,10.0f,10.0f,30.0f,10.0f,30.0f,10.0f,30.0f,10.0f,10.0f,10.0f,10.0f,10.0f,10.0f,30.0f};
				stroke = new BasicStroke(def._size, def._cap, def._join, 10.0f, dash1, 0.0f);
    		}	 
    		else {
				stroke = new BasicStroke(def._size, def._cap, def._join);
    		}
    		_mapStrokes.put(def, stroke);
    	}
    	return stroke;
    }
    
    /**
     * Each preference group is applied only if present and of the expected class, so a missing
     * group leaves current values in place.
     */
    public void updateFromPreferencies(Preferencies prefs) {
    	PluginWithOptions opts = prefs.getOptions(FTVariableColorPreferencies.PREF_KEY);
        if ((opts != null) && (opts instanceof FTVariableColorPreferencies)) {
        	FTVariableColorPreferencies colors = (FTVariableColorPreferencies) opts;
        	_clrBackNormal   = colors.getPref("EvtNormal").getColor();
        	_clrBackSelected = colors.getPref("EvtSelected").getColor();
        	_clrBackLast     = colors.getPref("EvtSelectedLast").getColor();
        	_clrForeNormal   = colors.getPref("EvtForeNormal").getColor();
        	_clrForeLock     = colors.getPref("EvtLocked").getColor();
        	_clrForeExtern   = colors.getPref("EvtForeExtern").getColor();
        	_clrForeTrue     = colors.getPref("EvtTrue").getColor();
        	_clrForeFalse    = colors.getPref("EvtFalse").getColor();
        }
        
        // When printing, the arranger still comes from the display preferences but the fields come
        // from the print preferences, with GSR forced off.
        if (_bPrinting) {
        	opts = prefs.getOptions(FTEquationViewDisplayPreferencies.PREF_KEY);
            if ((opts != null) && (opts instanceof FTEquationViewDisplayPreferencies)) {
            	FTEquationViewDisplayPreferencies options = (FTEquationViewDisplayPreferencies) opts;
                _fgArranger = FGArranger.createArranger(options.getArrangerType());
            }

        	opts = prefs.getOptions(FTEquationViewPrintPreferencies.PREF_KEY);
            if ((opts != null) && (opts instanceof FTEquationViewPrintPreferencies)) {
            	FTEquationViewPrintPreferencies options = (FTEquationViewPrintPreferencies) opts;
                _mapOptions.put(FormatterOption.LABEL,    options.getPref("Fields.Comment").isSelected());
                _mapOptions.put(FormatterOption.DORMANT,  options.getPref("Fields.Periodicity").isSelected());
                _mapOptions.put(FormatterOption.GSR,      false);
                _mapOptions.put(FormatterOption.PROBA,    options.getPref("Fields.Occurence").isSelected());
            }
        }
        else {
        	// On screen, the display preferences alone supply all four field options and the
        	// arranger.
        	opts = prefs.getOptions(FTEquationViewDisplayPreferencies.PREF_KEY);
            if ((opts != null) && (opts instanceof FTEquationViewDisplayPreferencies)) {
            	FTEquationViewDisplayPreferencies options = (FTEquationViewDisplayPreferencies) opts;
                _mapOptions.put(FormatterOption.LABEL,    options.getPref("Fields.Comment").isSelected());
                _mapOptions.put(FormatterOption.DORMANT,  options.getPref("Fields.Periodicity").isSelected());
                _mapOptions.put(FormatterOption.GSR,      options.getPref("Fields.GSR").isSelected());
                _mapOptions.put(FormatterOption.PROBA,    options.getPref("Fields.Occurence").isSelected());
                _fgArranger = FGArranger.createArranger(options.getArrangerType());
            }
        }
    	
    	// New font defaults affect only later getFont calls; fonts already cached keep their
    	// resolved keys.
    	opts = prefs.getOptions(GeneralTextPreferencies.PREF_KEY);
        if ((opts != null) && (opts instanceof GeneralTextPreferencies)) {
        	GeneralTextPreferencies gpref = (GeneralTextPreferencies) opts;
        	_format   = gpref.getDoubleFormat();
        	_fontType = gpref.getFontType();
        	_fontSize = gpref.getFontSize();
        	_fontBold = gpref.getFontBold();
        }
    }
}
