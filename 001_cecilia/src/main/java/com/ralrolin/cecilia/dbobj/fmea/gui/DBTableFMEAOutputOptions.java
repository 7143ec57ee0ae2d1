/*
 * Holds the content switches and value formats used when an FMEA table is printed or exported,
 * read once from the user preferences at construction. The print preference category supplies
 * whether analysis and attributes are included, and the general text preferences supply the date
 * and number formats. FmeaOutput then reads the getters and calls the format methods.
 */
package com.ralrolin.cecilia.dbobj.fmea.gui;

import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.dbobj.fmea.io.FmeaOutputOptions;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;
import com.ralrolin.cecilia.lib.util.format.DoubleFormatJava;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Les options pour les exports / impressions d'amdec.
 */
public class DBTableFMEAOutputOptions implements FmeaOutputOptions 
{
    /** Format de date **/
    DateFormat _dateFormat = SimpleDateFormat.getInstance();
    /** pour le contenu **/
    boolean _withAnalysis = true;
    /**
     * Without a matching preference category this stays false, although the matching preference
     * field defaults to selected in DBTableFMEAPrintPreferencies.
     */
    boolean _withAttribute = false;
    /** Format des nombres.
     */
    DoubleFormat _doubleFormat = new DoubleFormatJava();

    
    public DBTableFMEAOutputOptions(Preferencies prefs)
    {
        // A null prefs keeps every field initialiser: analysis on, attributes off, the locale's
        // short date-time format and a default DoubleFormatJava.
        if( prefs == null ) {
            // Sans preferences, on garde les valeurs par defaut.
            return;
        } else {
            PluginWithOptions pref = prefs.getOptions(DBTableFMEAPrintPreferencies.PREF_KEY);
            // The content flags are read only when the options stored under the print key are a
            // PrefFieldsCategory; otherwise both keep their defaults.
            if( pref != null && pref instanceof PrefFieldsCategory ) {
                _withAnalysis = ((PrefFieldsCategory) pref).getPref(DBTableFMEAPrintPreferencies.PREF_CONT_ANALYSIS).isSelected();
                _withAttribute = ((PrefFieldsCategory) pref).getPref(DBTableFMEAPrintPreferencies.PREF_CONT_ATTRIBUTE).isSelected();
            }
            PluginWithOptions pref1 = prefs.getOptions(GeneralTextPreferencies.PREF_KEY);
            if(pref1 != null && pref1 instanceof GeneralTextPreferencies)
            {
                _dateFormat = ((GeneralTextPreferencies)pref1).getDateFormat();
                _doubleFormat = ((GeneralTextPreferencies)pref1).getDoubleFormat();
            }
        }
    }

    
    public boolean getAnalysisOption()
    {
        return _withAnalysis;
    }

    
    public boolean getAttributeOption()
    {
        return _withAttribute;
    }

    
    public String formatDate(Date date)
    {
        return _dateFormat.format(date);
    }

    
    public String formatDouble(double value)
    {
        return _doubleFormat.format(value);
    }


}
