package com.ralrolin.cecilia.plugin.mbsa.aralia;

import com.ralrolin.cecilia.core.plugin.Plugable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Store all information for an aralia computation including all wished properties.
 * <p>
 * This class stores all options which must be applied to a Model to generate an Aralia
 * deliverable (sans the input/ouput name). It can be directly handled by a panel using
 * {@link PanelAraliaOptions} : copyToCtrl(), copyFromCtrl(). As all properties of the class are package-private it is
 * recommended to use the class interface.
 * <p>
 * It can also get saved/loaded to preferences or a parameter map, or finally written as Aralia XML compute data.
 * <p>
 */
public class AraliaOptions {

    /** Should Aralia compute probabilities or only compute the mcs */
    boolean       _proba;
    /** Times of computation : at 5 , from 0 to 1 step 0.2 */
    String        _probaTimes;
    /** Are leaves also computed for probability */
    boolean       _probaLeaves;

    /** Should we compute mcs */
    boolean       _cuts;
    /** The algorithm used to compute MCS */
    MCSAlgo       _cutsAlgo;
    /** Do we want to truncate */
    boolean       _cutsTrunc;
    /** What is the truncated order */
    int           _cutsTruncOrder;
    /** mcs orders */
    boolean       _cutsOrders;
    /** Should we compute products */
    boolean       _cutsProducts;
    /** products order */
    boolean       _cutsProductsOrder;
    /** products probability */
    boolean       _cutsProductsProba;
    /** products probability time */
    double        _cutsProductsTime;

    /** The language of the aralia deliverable */
    EnumFormat    _format;

    /** create an instance of AraliaOptions with default values */
    public AraliaOptions()
    {
        // Defaults used when a source lacks a key: loadData starts from the current field values,
        // so a fresh instance falls back to these.
        _proba              = true;
        _probaTimes         = "at 1";
        _probaLeaves        = false;
        _cuts               = true;
        _cutsAlgo           = MCSAlgo.ZQC;
        _cutsTrunc          = false;
        _cutsTruncOrder     = 4;
        _cutsOrders         = true;
        _cutsProducts       = true;
        _cutsProductsOrder  = false;
        _cutsProductsProba  = true;
        _cutsProductsTime   = 1.0;

        _format             = EnumFormat.Aralia;
    }

    /** duplicate */
    public AraliaOptions(AraliaOptions src)
    {
        // Field-by-field copy; every field is a primitive, an immutable String or an enum, so the
        // copy shares no mutable state with src.
        _proba              = src._proba;
        _probaTimes         = src._probaTimes;
        _probaLeaves        = src._probaLeaves;

        _cuts               = src._cuts;
        _cutsAlgo           = src._cutsAlgo;
        _cutsTrunc          = src._cutsTrunc;
        _cutsTruncOrder     = src._cutsTruncOrder;
        _cutsOrders         = src._cutsOrders;
        _cutsProducts       = src._cutsProducts;
        _cutsProductsOrder  = src._cutsProductsOrder;
        _cutsProductsProba  = src._cutsProductsProba;
        _cutsProductsTime   = src._cutsProductsTime;
        _format             = src._format;
    }

    /** Convert this instance into a string */
    public String toString()
    {
        // Labels come from ResAralia, so the text follows the resource bundle and is meant for
        // display, not for parsing back.
        StringBuffer sb     = new StringBuffer(128);
        if (_proba) {
            sb.append(ResAralia.getString("DLG_PROBABILITY")).append("\n");
            sb.append("\t").append(ResAralia.getString("DLG_PROBABILITY_TIME"));
            sb.append(" : ").append(_probaTimes).append("\n");
            if (_probaLeaves) {
                sb.append("\t");
                sb.append(ResAralia.getString("DLG_PROBABILITY_LEAVES"));
                sb.append("\n");
            }
        }
        if (_cuts) {
            sb.append(ResAralia.getString("DLG_CUTS")).append("\n");
            sb.append("\t").append(ResAralia.getString("DLG_CUTS_ALGO"));
            sb.append(" : ").append(_cutsAlgo).append("\n");
            if (_cutsTrunc) {
                sb.append("\t").append(ResAralia.getString("DLG_CUTS_TRUNCATED"));
                sb.append(" : ").append(_cutsTruncOrder).append("\n");
            }
            if (_cutsOrders) {
                sb.append("\t").append(ResAralia.getString("DLG_CUTS_ORDERS")).append("\n");
            }
            if (_cutsProducts) {
                sb.append("\t").append(ResAralia.getString("DLG_CUTS_PRODUCTS")).append("\n");
                if (_cutsProductsOrder) {
                    sb.append("\t\t").append(ResAralia.getString("DLG_CUTS_PRODUCTS_ORDER")).append("\n");
                }
                if (_cutsProductsProba) {
                    sb.append("\t\t").append(ResAralia.getString("DLG_CUTS_PRODUCTS_PROBA")).append("\n");
                    sb.append("\t\t").append(ResAralia.getString("DLG_CUTS_PRODUCTS_TIME"));
                    sb.append(" : ").append(_cutsProductsTime).append("\n");
                }
            }
        }
        sb.append(ResAralia.getString("DLG_FORMAT_LBL"));
        sb.append(" : ").append(_format).append("\n");

        return sb.toString();
    }

    /** small interface which hides where parameters come from */
    interface SourceWrapper {
        String getValue(String key);
    }

    /** extract a boolean (true or false) for the given key of the given Source. If the value is missing return def */
    private static boolean getBoolOpt(SourceWrapper src, String key, boolean def)
    {
        // A null or empty value means "not given" and keeps def; any other text that is not "true"
        // in any case reads as false, so "yes" gives false.
        String value    = src.getValue(key);
        if (value == null || value.length() == 0)
            return def;

        return value.equalsIgnoreCase("true");
    }

    /** extract the string value for the given key of the given Source. If the value is missing return def */
    private static String getStrOpt(SourceWrapper src, String key, String def)
    {
        String value    = src.getValue(key);
        if (value == null || value.length() == 0)
            return def;

        return value;
    }

    /** Load internal data from the given source wrapper */
    private void loadData(SourceWrapper src)
    {
        // Each getter receives the current field as its default, so keys absent from the source
        // leave the field unchanged.
        _proba          = getBoolOpt(src, PluginCmdAralia.OPT_PROBA, _proba);
        _probaTimes     = getStrOpt(src, PluginCmdAralia.OPT_PROBA_TIME, _probaTimes);
        _probaLeaves    = getBoolOpt(src, PluginCmdAralia.OPT_PROBA_LEAVES, _probaLeaves);

        _cuts           = getBoolOpt(src, PluginCmdAralia.OPT_CUTS, _cuts);

        { // algo -----------------------------------------------------------------------------
            // An unknown algorithm code is ignored silently and the current _cutsAlgo is kept; the
            // match on getCode() is case-sensitive.
            String algo      = src.getValue(PluginCmdAralia.OPT_CUTS_ALGO);
            if (algo != null)
            {
                for (MCSAlgo a : MCSAlgo.values())
                {
                    if (algo.equals(a.getCode()))
                    {
                        _cutsAlgo = a;
                        break;
                    }
                }
            }
        } // algo -----------------------------------------------------------------------------
        _cutsTrunc          = getBoolOpt(src, PluginCmdAralia.OPT_CUTS_TRUNC, _cutsTrunc);
        { // trunc -----------------------------------------------------------------------------
            // A missing key yields the current order as text, so it parses back to itself; only a
            // present but bad value reaches the catch.
            String trunc      = getStrOpt(src, PluginCmdAralia.OPT_CUTS_TRUNC_ORDER, Integer.toString(_cutsTruncOrder));
            try {
                int i     = Integer.parseInt(trunc); // throws NFE
                // Zero or negative orders are routed into the same fallback as unparsable text, so
                // _cutsTruncOrder is always at least 1 after loading.
                if (i <= 0)
                    throw new NumberFormatException();
                _cutsTruncOrder = i;
            }
            catch(NumberFormatException x) {
                // Falls back to the constructor default 4, not to the previous value.
                _cutsTruncOrder = 4; // ultimate default value
            }
        } // trunc -----------------------------------------------------------------------------

        _cutsOrders         = getBoolOpt(src, PluginCmdAralia.OPT_CUTS_ORDERS, _cutsOrders);
        _cutsProducts       = getBoolOpt(src, PluginCmdAralia.OPT_CUTS_DISPLAY, _cutsProducts);
        _cutsProductsOrder  = getBoolOpt(src, PluginCmdAralia.OPT_CUTS_DISPLAY_ORDER, _cutsProductsOrder);
        _cutsProductsProba  = getBoolOpt(src, PluginCmdAralia.OPT_CUTS_DISPLAY_PROBA, _cutsProductsProba);

        { // time -----------------------------------------------------------------------------
            String time      = getStrOpt(src, PluginCmdAralia.OPT_CUTS_DISPLAY_PROBA_TIME, Double.toString(_cutsProductsTime));
            try {
                double d     = Double.parseDouble(time); // throws NFE
                // Negative times are rejected like unparsable text; 0.0 is accepted.
                if (d < 0.0)
                    throw new NumberFormatException();
                _cutsProductsTime = d;
            }
            catch(NumberFormatException x) {
                // Falls back to the constructor default 1.0, not to the previous value.
                _cutsProductsTime = 1.0; // ultimate default value
            }
        } // time -----------------------------------------------------------------------------
        {   // set --------------------------------------------------------------------------
            // An unknown format code is ignored and the current _format is kept, mirroring the
            // algorithm lookup above.
            String set      = src.getValue(PluginCmdAralia.OPT_ARALIA_FORMAT);
            if (set != null)
            {
                for (EnumFormat f : EnumFormat.values())
                {
                    if (set.equals(f.getCode()))
                    {
                        _format = f;
                        break;
                    }
                }
            }
        } // set --------------------------------------------------------------------------
    }

    /** Load data from the Plugable preferences */
    public void loadPreferences(final Plugable _launcher)
    {
        // Adapts the launcher's option lookup so loadPreferences and loadParameters share one
        // parsing path in loadData.
        SourceWrapper wrapperPlugable    = new SourceWrapper() {
            public String getValue(String key) { return _launcher.getOption(key); }
        };
        loadData(wrapperPlugable);
    }


    /** load parameters from a map */
    public void loadParameters(final Map<String, String> params)
    {
        SourceWrapper wrapperPlugable    = new SourceWrapper() {
            public String getValue(String key) { return params.get(key); }
        };
        loadData(wrapperPlugable);
    }


    /** save the internal data into the Plugable preferences */
    public void savePreferences(Plugable _launcher)
    {
        // Goes through saveParameters so preferences and the XML parameter map always hold the
        // same keys and encodings.
        Map<String, String> params      = new LinkedHashMap<String, String>();
        saveParameters(params);
        for(Map.Entry<String, String> e : params.entrySet()) {
            _launcher.setOption(e.getKey(), e.getValue());
        }
    }


    /** save internal data into a map */
    public void saveParameters(Map<String, String> params)
    {
        // Every value is written as text that loadData parses back, so saving then loading gives
        // back the same options.
        params.put(PluginCmdAralia.OPT_PROBA, Boolean.toString(_proba));
        params.put(PluginCmdAralia.OPT_PROBA_TIME, _probaTimes);
        params.put(PluginCmdAralia.OPT_PROBA_LEAVES, Boolean.toString(_probaLeaves));
        params.put(PluginCmdAralia.OPT_CUTS, Boolean.toString(_cuts));
        params.put(PluginCmdAralia.OPT_CUTS_ALGO, _cutsAlgo.getCode());
        params.put(PluginCmdAralia.OPT_CUTS_TRUNC, Boolean.toString(_cutsTrunc));
        params.put(PluginCmdAralia.OPT_CUTS_TRUNC_ORDER, Integer.toString(_cutsTruncOrder));
        params.put(PluginCmdAralia.OPT_CUTS_ORDERS, Boolean.toString(_cutsOrders));
        params.put(PluginCmdAralia.OPT_CUTS_DISPLAY, Boolean.toString(_cutsProducts));
        params.put(PluginCmdAralia.OPT_CUTS_DISPLAY_ORDER, Boolean.toString(_cutsProductsOrder));
        params.put(PluginCmdAralia.OPT_CUTS_DISPLAY_PROBA, Boolean.toString(_cutsProductsProba));
        params.put(PluginCmdAralia.OPT_CUTS_DISPLAY_PROBA_TIME, Double.toString(_cutsProductsTime));
        params.put(PluginCmdAralia.OPT_ARALIA_FORMAT, _format.getCode());
    }


    /** Return the compute options as XML data, each line prefixed with the given indentation header */
    public String writeAraliaCompute(String baseLine)
    {
        StringBuffer    sb  = new StringBuffer(512);
        if ( _proba )
        {
            // baseLine is added before "<pr>" and again before the times, and no newline follows
            // "<pr>", so both appear on one line.
            sb.append(baseLine).append("<pr>");
            sb.append(baseLine).append("  ");
            sb.append(convertTimeToXMLTime(_probaTimes));
            sb.append("</pr>\n");
        }
        if (_cuts)
        {
            // The truncated attribute is only written when truncation is on; the algo attribute is
            // closed by the "'>" that follows in either case.
            sb.append(baseLine).append("<mcs algo='");
            sb.append(_cutsAlgo.getCode());
            if (_cutsTrunc) {
                sb.append("' truncated='");
                sb.append(_cutsTruncOrder);
            }
            sb.append("'>\n");
            sb.append(baseLine).append("  <param name='orders' value='");
            sb.append(_cutsOrders);
            sb.append("'/>\n");
            if (_cutsProducts)
            {
                sb.append(baseLine).append("  <filter>\n");
                sb.append(baseLine).append("    <property name='order' value='");
                sb.append(_cutsProductsOrder);
                sb.append("'/>\n");
                sb.append(baseLine).append("    <property name='probability' value='");
                sb.append(_cutsProductsProba);
                sb.append("'/>\n");
                sb.append(baseLine).append("  </filter>\n");
            }
            else
            {
                // With products off, a products=false param is written instead of the filter
                // block.
                sb.append(baseLine).append("  <param name='products' value='false'/>\n");
            }
            sb.append(baseLine).append("</mcs>\n");
        }
        // Leaves give a second, separate <pr> block after the mcs block, repeating the same times.
        if (_proba && _probaLeaves)
        {
            sb.append(baseLine).append("<pr> <param name='leaves' value='true'/>\n");
            sb.append(baseLine).append("  ");
            sb.append(convertTimeToXMLTime(_probaTimes));
            sb.append("</pr>\n");
        }
        return sb.toString();
    }


    /** convert a time written with a text format ("at x" or "from x to y step z") to its XML representation; "" on error */
    protected String convertTimeToXMLTime(String time)
    {
        // Capacity guess only; the result may grow past it.
        StringBuffer result = new StringBuffer(time.length() * 3 / 2 + 10);
        try {
            // Any text containing "at" goes this way, and every "at" is removed, so "at 5" gives
            // at='5'.
            if (time.contains("at")) {
                result.append("<times at='");
                result.append(time.replace("at", "").trim());
                result.append("'/>");
            }
            else {
                int iTo     = time.indexOf("to");
                int iStep   = time.indexOf("step");
                result.append("<times from='");
                // Offset 5 skips "from ": "from 0 to 1 step 0.2" gives from='0' to='1' step='0.2'.
                // The +2 and +5 skip "to" and "step ".
                result.append(time.substring(5, iTo).trim());
                result.append("' to='");
                result.append(time.substring(iTo+2, iStep).trim());
                result.append("' step='");
                result.append(time.substring(iStep+5).trim());
                result.append("'/>");
            }
        }
        catch(Exception e) {
            // A missing "to" or "step" gives index -1 and substring throws; the whole time element
            // is then left out.
            return "";
        }
        return result.toString();
    }

}
