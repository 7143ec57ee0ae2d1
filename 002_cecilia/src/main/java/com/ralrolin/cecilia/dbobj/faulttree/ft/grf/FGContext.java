/*
 * Holds the drawing state for one fault-tree equation: view rectangle, zoom, print or display
 * mode, page count, colors, arranger, formatter options, number format, and caches of fonts and
 * strokes. Drawing code asks it for per-variable colors, for formatted numbers and evaluated law
 * parameters, and for fonts and strokes, which are built once per distinct setting and then
 * reused. updateFromPreferencies overwrites colors, arranger, field options and text settings, and
 * its branches depend on the printing flag. So setPrinting has to be called before it.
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

public class FGContext {
//========================================================================================================
    FTEquation _ftEquation;
    /**
     * Optional; while it is null, evaluate can only read plain ParamValue parameters.
     */
    CLawManager _lawManager;
    public FGContext(FTEquation ftEquation) {
        _ftEquation = ftEquation;
    }
    public FTEquation getEquation() { return _ftEquation; }
    public void setLawManager(CLawManager lawM) { _lawManager = lawM; }
//========================================================================================================
    Rectangle _viewRect;
    { _viewRect = new Rectangle(0,0, 100,50); }
    public Rectangle getRectView() { return _viewRect; }
    public void setRectView(Rectangle rect) { _viewRect = rect; }

//========================================================================================================
    double _zoom = 1.;
    public double getZoom() { return _zoom; }
    public void setZoom(double zoom) { _zoom = zoom; }
//========================================================================================================
    boolean _bPrinting = false;
    public boolean isPrinting() { return _bPrinting; }
    public void setPrinting(boolean b) { _bPrinting = b; }
    //========================================================================================================
    int _nbrPages = 1;
    /**
     * Read once per instance by Boolean.getBoolean, so debug mode is on only when this system
     * property is set to "true", ignoring case, before the context is built.
     */
    public static final String PROP_CONTEXT_DEBUG = "cecilia.ft.gui.GraphicContextDebug";
    public int getNbrPages() { return _nbrPages; }
    public void setNbrPages(int nbr) { _nbrPages = nbr; }
//========================================================================================================
    public boolean isDisplay() { return ! _bPrinting; }

    boolean _bDebug = Boolean.getBoolean(PROP_CONTEXT_DEBUG);
    public boolean isDebug() { return _bDebug; }
//========================================================================================================
    Color _clrBackNormal = FTVariableColorPreferencies.COLOR_BACK_NORMAL;
    /**
     * These start from the preference class defaults and keep them until updateFromPreferencies
     * finds a color preference object.
     */
    Color _clrBackSelected = FTVariableColorPreferencies.COLOR_BACK_SELECTED;
    Color _clrBackLast = FTVariableColorPreferencies.COLOR_BACK_LAST;
    Color _clrForeNormal = FTVariableColorPreferencies.COLOR_FORE_NORMAL;
    Color _clrForeLock = FTVariableColorPreferencies.COLOR_FORE_LOCKED;
    Color _clrForeExtern = FTVariableColorPreferencies.COLOR_FORE_EXTERN;
    Color _clrForeTrue = FTVariableColorPreferencies.COLOR_FORE_TRUE;
    Color _clrForeFalse = FTVariableColorPreferencies.COLOR_FORE_FALSE;

    /**
     * Precedence is event state first, then lock, then internal flag. For example, a locked
     * variable whose event is TRUE gets the TRUE color, and an unlocked, non-internal variable
     * with no event gets the extern color. A null fgVar gets the normal color.
     */
    public Color getForeColor( FGVariable fgVar ) {
        if( fgVar == null ) return _clrForeNormal;

        FTVariableAbstract ftVar = fgVar.getVar();

        // A variable with no event counts as DEFAULT, so the switch falls through to the lock and
        // extern checks.
        FTEvent.State state = FTEvent.State.DEFAULT;
        if( ftVar.getEvent() != null ) state = ftVar.getEvent().getState();
        switch(state) {
            case TRUE: return _clrForeTrue;
            case FALSE: return _clrForeFalse;
            default:
        }
        if (ftVar.isLocked()) return _clrForeLock;
        if (!ftVar.isIntern()) return _clrForeExtern;
        return _clrForeNormal;
    }
    /**
     * The selection highlight applies only in display mode, so printed pages always use the normal
     * background. Among selected variables, the pivot gets the "last" color.
     */
    public Color  getBackColor( FGVariable fgVar ) {
        if( fgVar == null ) return _clrBackNormal;

        FTVariableAbstract ftVar = fgVar.getVar();

        if (ftVar.isSelected() && isDisplay() ) {
            if (fgVar.isPivot()) return _clrBackLast;
              else return _clrBackSelected;
        }
        return _clrBackNormal;
    }
//========================================================================================================
    FGArranger _fgArranger;
    { _fgArranger = FGArranger.createArranger(FGArranger.Type.DEFAULT); }
    public FGArranger getArranger() { return _fgArranger; }
//========================================================================================================
    FGFormatterFactory _fgFormatterFactory;
    { _fgFormatterFactory = FGFormatterFactory.createDefault(); }
    /**
     * The factory is set to the default one at construction, and nothing here replaces it.
     */
    public FGFormatter getFormatter( FGVariable fgVar ) {
        return _fgFormatterFactory.getFormater(fgVar);
    }
//========================================================================================================
    public enum FormatterOption { LABEL, GSR, PROBA, LAW, DORMANT }
    /**
     * An option with no entry counts as enabled, so withOption returns true for it. LAW is never
     * written by updateFromPreferencies, so it reads as true here.
     */
    Map<FormatterOption, Boolean> _mapOptions = new HashMap<>();
    public boolean withOption(FGContext.FormatterOption opt) {
        Boolean value = _mapOptions.get(opt);
        if (value != null) {
            return value;
        }
        return true;
    }
//========================================================================================================
    DoubleFormat _format = new DoubleFormatJava();
    /**
     * NaN prints as "-". That is what evaluate returns when it has no law manager and the
     * parameter is not a ParamValue.
     */
    public String formatDouble(double number) {
        if (Double.isNaN(number) ) return "-";
        return _format.format(number);
    }
    /**
     * A law manager, when set, takes precedence for every parameter type. Otherwise only a
     * ParamValue yields a number.
     */
    public double evaluate(Param param) {
        if( _lawManager != null ) {
            return _lawManager.evaluate(param);
        }

        if( param instanceof ParamValue ) return ((ParamValue)param).getValue();
        return Double.NaN;
    }
//========================================================================================================
    FontType _fontType = FontType.Monospaced;
    /**
     * These defaults fill in any font request with a null or empty name, a negative style or a
     * negative size.
     */
    int _fontSize = 11;
    boolean _fontBold = false;
    /**
     * Cache key for fonts. It is a non-static inner class because its constructor replaces missing
     * arguments with the context's current defaults. So getFont(null,-1,-1) and an explicit
     * request for the same name, style and size share one entry.
     */
    private class FontDefine {
        String _name;
        int _type;
        int _size;
        FontDefine(String name, int type, int size) {
            if (name == null || name.isEmpty()) name = _fontType.toString();
            if( type < 0 ) type = _fontBold ? Font.BOLD : Font.PLAIN;
            if( size < 0 ) size = _fontSize;

            _name = name;
            _type = type;
            _size = size;
        }
        public int hashCode() {
            // Mixes name hash, style and size, so two keys that are equal in all three fields
            // always hash alike, as equals requires.
            return (_name.hashCode()*7+_type)*5+_size;
        }
        public boolean equals(Object obj) {
            if (obj == null) return false;
            if( obj == this ) return true;
            if( !(obj instanceof FontDefine) ) return false;
            FontDefine other = (FontDefine)obj;
            if( ! other._name.equals(_name) ) return false;
            if( other._type != _type ) return false;
            if( other._size != _size ) return false;
            return true;
        }
    }
    Map<FontDefine,Font> _mapFonts = new HashMap<>();
    /**
     * Looks up the resolved key and creates the Font only on a miss. For example, with defaults of
     * 11 points and not bold, getFont(null,-1,-1) resolves to (font type name, Font.PLAIN, 11),
     * and every later call with those values returns the same Font object.
     */
    public Font getFont( String fontName, int fontType, int fontSize) {
        FontDefine def = new FontDefine(fontName,fontType,fontSize);
        Font font = _mapFonts.get(def);
        if (font == null) {
            font = new Font(def._name, def._type, def._size);
            _mapFonts.put(def, font);
        }
        return font;
    }
    /**
     * Font built from the current default type, style and size.
     */
    public Font getFont() { return getFont( null, -1, -1 ); }
//========================================================================================================
    private static class StrokeDefine {
        int  _size;
        int  _cap;
        int _join;
        boolean _dash;
        /**
         * Negative arguments fall back to width 1, CAP_BUTT and JOIN_BEVEL. Zero is kept, because
         * the BasicStroke cap and join constants start at zero.
         */
        StrokeDefine( int size, int cap, int join,  boolean dash ) {
            if( size < 0 ) size = 1;
            if( cap < 0 ) cap = BasicStroke.CAP_BUTT;
            if( join < 0 ) join = BasicStroke.JOIN_BEVEL;

            _size = size;
            _cap = cap;
            _join = join;
            _dash = dash;
        }
        @Override
        public int hashCode() {
            // The dash flag is part of the key, so dashed and solid strokes of the same width are
            // cached separately.
            return ((_size * 7+_cap)*5+_join)*3 + (_dash ?  1 : 0);
        }
        @Override
        public boolean equals(Object obj) {
            if (obj == null) return false;
            if( obj == this ) return true;
            if( !(obj instanceof StrokeDefine) ) return false;
            StrokeDefine other = (StrokeDefine)obj;
            if( other._size != _size) return false;
            if( other._cap != _cap ) return false;
            if( other._join != _join ) return false;
            if( other._dash != _dash ) return false;
            return true;
        }
    }

    Map<StrokeDefine,Stroke> _mapStrokes = new HashMap<>();
    /**
     * Builds a BasicStroke only for a key not seen before. Dashed strokes use miter limit 10 and
     * phase 0 with the pattern below. Its eight dashes of 10 or 30 units and its gaps add up to
     * 240 units, after which it repeats.
     */
    public Stroke getStroke( int size, int cap, int join,  boolean dash  ) {
        StrokeDefine def = new StrokeDefine(size,cap,join,dash );
        Stroke stroke = _mapStrokes.get(def);
        if (stroke == null) {
            if(dash) {
                float arr[] = {10,10, 10,10, 30,10, 30,10, 30,10, 10,10, 10,10, 10,30};
                stroke = new BasicStroke(def._size, def._cap, def._join, 10, arr, 0);
            } else {
                stroke = new BasicStroke(def._size, def._cap, def._join);
            }
            _mapStrokes.put(def,stroke);
        }
        return stroke;
    }
//========================================================================================================
    public void updateFromPreferencies(Preferencies prefs) {

        // The instanceof test also rejects null. When the color object is absent or of another
        // type, all eight colors keep their previous values.
        PluginWithOptions opts = prefs.getOptions(FTVariableColorPreferencies.PREF_KEY);
        if( opts != null && opts instanceof FTVariableColorPreferencies ) {
            FTVariableColorPreferencies colors = (FTVariableColorPreferencies) opts;
            _clrBackNormal = colors.getPref("EvtNormal").getColor();
            _clrBackSelected = colors.getPref("EvtSelected").getColor();
            _clrBackLast = colors.getPref("EvtSelectedLast").getColor();
            _clrForeNormal = colors.getPref("EvtForeNormal").getColor();
            _clrForeLock = colors.getPref("EvtLocked").getColor();
            _clrForeExtern = colors.getPref("EvtForeExtern").getColor();
            _clrForeTrue = colors.getPref("EvtTrue").getColor();
            _clrForeFalse = colors.getPref("EvtFalse").getColor();
        }

        // When printing, the arranger comes from the display preferences but the field flags come
        // from the print preferences. GSR is forced off there, so withOption(GSR) is false on
        // printed output.
        if( _bPrinting ) {
            opts = prefs.getOptions(FTEquationViewDisplayPreferencies.PREF_KEY);
            if( opts != null && opts instanceof FTEquationViewDisplayPreferencies) {
                FTEquationViewDisplayPreferencies dp = (FTEquationViewDisplayPreferencies) opts;
                _fgArranger = FGArranger.createArranger(dp.getArrangerType());
           }
            opts = prefs.getOptions(FTEquationViewPrintPreferencies.PREF_KEY);
            if( opts != null && opts instanceof FTEquationViewPrintPreferencies) {
                FTEquationViewPrintPreferencies pp = (FTEquationViewPrintPreferencies) opts;

                _mapOptions.put(FormatterOption.LABEL, pp.getPref("Fields.Comment").isSelected());
                _mapOptions.put(FormatterOption.DORMANT,pp.getPref("Fields.Periodicity").isSelected());
                _mapOptions.put(FormatterOption.GSR, false);
                _mapOptions.put(FormatterOption.PROBA,pp.getPref("Fields.Occurence").isSelected());
            }

        } else {
            // In display mode, both the field flags and the arranger change only when display
            // preferences exist. Otherwise the earlier flags and arranger stay.
            opts = prefs.getOptions(FTEquationViewDisplayPreferencies.PREF_KEY);
            if( opts != null && opts instanceof FTEquationViewDisplayPreferencies) {
                FTEquationViewDisplayPreferencies dp = (FTEquationViewDisplayPreferencies) opts;

                _mapOptions.put(FormatterOption.LABEL, dp.getPref("Fields.Comment").isSelected());
                _mapOptions.put(FormatterOption.DORMANT,dp.getPref("Fields.Periodicity").isSelected());
                _mapOptions.put(FormatterOption.GSR,dp.getPref("Fields.GSR").isSelected());
                _mapOptions.put(FormatterOption.PROBA,dp.getPref("Fields.Occurence").isSelected());

                _fgArranger = FGArranger.createArranger(dp.getArrangerType());
            }
        }

        // New font defaults affect only later getFont calls that pass default arguments. Fonts
        // already cached under their old keys stay in the map.
        opts = prefs.getOptions(GeneralTextPreferencies.PREF_KEY);
        if( opts != null && opts instanceof GeneralTextPreferencies ) {
            GeneralTextPreferencies gpref = (GeneralTextPreferencies) opts;
            _format = gpref.getDoubleFormat();
            _fontType = gpref.getFontType();
            _fontSize = gpref.getFontSize();
            _fontBold = gpref.getFontBold();
        }
    }

}
