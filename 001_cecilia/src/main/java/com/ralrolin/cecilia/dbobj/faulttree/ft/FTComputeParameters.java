/*
 * Holds the settings of one fault-tree computation: configuration name, probability type, one-hour
 * option, mission time, average flight duration, averaging attribute and the last recorded
 * checksums of the dag and XML. Setters return this so calls can be chained. The one-hour option
 * lives in the selected state of a Swing action, so UI controls can bind to it, and changing it
 * notifies the registered listeners. toXML writes the settings as an ft.compute element of
 * ft.cpt.param children, and setParameters reads a key/value map back using the same keys, logging
 * and skipping bad entries; getAbstract builds a readable summary.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

public class 
FTComputeParameters
{
    private static Logger _LOG = Logger.getLogger( FTComputeParameters.class.getPackage().getName() );

    /**
     * Inner, non-static class so each event it fires can name the enclosing parameters object as
     * its source.
     */
    public class 
    FTOneHourAction
    extends AbstractAction
    {
        public FTOneHourAction()
        {
            super( ResMsgArbor.getString("PFH_LABEL") );
            // Starting with an explicit false keeps the Boolean cast in isSelected from meeting a
            // null value.
            putValue(SELECTED_KEY, false);
        }

        boolean isSelected()
        {
            return ((Boolean) getValue(SELECTED_KEY)).booleanValue();
        }

        void setSelected(boolean value)
        {
            putValue(SELECTED_KEY, value);
            // Every call notifies all listeners with command "Modele", even when the value is
            // unchanged.
            actionPerformed(new ActionEvent(FTComputeParameters.this, 0, "Modele"));
        }

        /**
         * Listeners are kept in insertion order; adding one already present is ignored, so each is
         * notified once.
         */
        List <ActionListener> _listeners = new ArrayList<>();
        public void addActionListener(ActionListener listener) 
        {
            if(_listeners.contains(listener))
                return;
            _listeners.add(listener);
        }

        public void removeActionListener(ActionListener listener) 
        {
            _listeners.remove(listener);
        }

        @Override
        public void actionPerformed(ActionEvent e)  
        {
            // When the action is triggered by a bound control, that control's event is passed on
            // unchanged to every listener.
            for (ActionListener actionListener : _listeners) 
            {
                actionListener.actionPerformed(e);
            }
        }
    };

    String _ftConfigName    = null;
    /**
     * BDD is the default type and is always written to XML.
     */
    TypeProbability _type   = TypeProbability.BDD;
    FTOneHourAction _bOneHourAction = new FTOneHourAction();
    /**
     * Default mission time of 3600.
     */
    double _missionTime     = 3600;
    /**
     * NaN means "not set": the value is then left out of both the XML and the abstract.
     */
    double _averageFlightDuration = Double.NaN;
    String _averageAttribute= null;
    /**
     * Null means no checksum has been recorded; nulls are not written to XML.
     */
    String _lastCRCDag      = null;
    String _lastCRCXml      = null;

    /**
     * These keys are shared by toXML and setParameters, so renaming one breaks reading of
     * previously written XML.
     */
    private static final String KEY_CONFIG      = "Config";
    private static final String KEY_TYPE        = "Type";
    private static final String KEY_ONE_HOUR    = "OneHour";
    private static final String KEY_MISSION_TIME= "MissionTime";
    private static final String KEY_FLIGHT_DURATION = "AverageFlightDuration";
    private static final String KEY_ATTRIBUTE   = "AverageAttribute";
    private static final String KEY_CRC         = "LastCRC";
    private static final String KEY_CRC_XML     = "LastCRCXml";

    private static final String VAL_TRUE        = "true";
    private static final String VAL_FALSE       = "false";

    public String getConfigName()   { return _ftConfigName;}
    public TypeProbability getType(){ return _type;}
    public boolean isOneHourOption(){ return _bOneHourAction.isSelected(); }
    public FTOneHourAction getOneHourAction(){ return _bOneHourAction; }
    public double getTime()         { return _missionTime; }
    public double getFlightDuration(){ return _averageFlightDuration; }
    public String getAverageAttribute() { return _averageAttribute; }
    public String getLastCRC()      { return _lastCRCDag;}
    public String getLastCRCXml()   { return _lastCRCXml;}




    
    public FTComputeParameters setConfigName(String name)
    { 
        _ftConfigName = name;
        return this;
    }

    
    public FTComputeParameters setType(TypeProbability value)
    { 
        _type = value;
        return this;
    }

    
    public FTComputeParameters setTime(double value)
    { 
        _missionTime = value;
        return this;
    }

    
    public FTComputeParameters setFlightDuration(double value)
    { 
        _averageFlightDuration = value;
        return this;
    }

    
    public FTComputeParameters setAverageAttribute(String value)
    { 
        _averageAttribute = value;
        return this;
    }

    
    /**
     * Goes through the action rather than a field so bound controls and listeners see the change.
     */
    public FTComputeParameters setOneHourOption(boolean value)
    { 
        _bOneHourAction.setSelected(value);
        return this;
    }

    
    public FTComputeParameters setLastCRC(String value)
    {
        _lastCRCDag = value;
        return this;
    }

    
    public FTComputeParameters setLastCRCXml(String value)
    { 
        _lastCRCXml = value;
        return this;
    }

    public FTComputeParameters
    getCopy()
    {
        // The copy gets its own action with an empty listener list, so listeners registered on
        // this object are not carried over.
        FTComputeParameters result = new FTComputeParameters();
        result._ftConfigName = this._ftConfigName;
        result._type = this._type;
        result.setOneHourOption(isOneHourOption());
        result._missionTime = this._missionTime;
        result._averageFlightDuration = this._averageFlightDuration;
        result._averageAttribute = this._averageAttribute;
        result._lastCRCDag = this._lastCRCDag;
        result._lastCRCXml = this._lastCRCXml;
        return result;
    }

    private void    
    paramToXML(Appendable out, String type, String value)
    throws IOException
    {
        // Writes one self-closing element; the type is written as is, while the value is escaped,
        // e.g. type MissionTime and value 3600.0 give `  <ft.cpt.param type='MissionTime'
        // value='3600.0'/>`.
        out .append( "  <")                      .append("ft.cpt.param");
            out .append(" ")        .append("type")    .append("='").append(type)  .append("'");
            out .append(" ")        .append("value")  .append("='");
            DBObjectXmlUtility.appendXML(out, value)  .append("'");
        out .append("/>\n");
    }

    public void
    toXML( Appendable out, String indent)
    throws IOException
    {
        out.append (indent).append( "<")                        .append("ft.compute");
        out.append                      (">\n");
        if (_ftConfigName != null)
            paramToXML( out.append(indent), KEY_CONFIG, _ftConfigName);
        // The type is written lowercased, e.g. "arp1", and setParameters uppercases it back before
        // the enum lookup.
        paramToXML( out.append(indent), KEY_TYPE, _type.toString().toLowerCase());
        // The one-hour option is written only when true, so its absence reads back as the default
        // false.
        if (isOneHourOption())
            paramToXML( out.append(indent), KEY_ONE_HOUR, VAL_TRUE);
        paramToXML( out.append(indent), KEY_MISSION_TIME, Double.toString(_missionTime));
        if (Double.isNaN(_averageFlightDuration) == false)
            paramToXML( out.append(indent), KEY_FLIGHT_DURATION, Double.toString(_averageFlightDuration));
        if (_averageAttribute != null)
            paramToXML( out.append(indent), KEY_ATTRIBUTE,  _averageAttribute);
        if (_lastCRCDag != null)
            paramToXML( out.append(indent), KEY_CRC,        _lastCRCDag);
        if (_lastCRCXml != null)
            paramToXML( out.append(indent), KEY_CRC_XML,    _lastCRCXml);
        out.append (indent).append( "</")                    .append("ft.compute");
        out.append                  (">\n");
    }


    public void 
    setParameters(Map<String, String> parameters)
    {
        // Each entry is applied independently; keys missing from the map leave the current values
        // untouched.
        for (Map.Entry <String, String> param : parameters.entrySet())
        {
            String key = param.getKey();
            String value = param.getValue();

            if (KEY_CONFIG.equals(key))
            {
                // An empty configuration name is ignored and the previous name kept.
                if (value.length() > 0)
                {
                     setConfigName(value);
                }
                continue;
            }

            if (KEY_TYPE.equals(key))
            {
                TypeProbability type;
                try
                {
                    // An unknown name makes valueOf throw; it is turned into null so the entry is
                    // logged and skipped instead of stopping the loop.
                    type = TypeProbability.valueOf(value.toUpperCase());
                }
                catch (IllegalArgumentException e)
                {
                    type = null;
                }
                if (type == null)
                {
                    String msg = "FTCompute avec un Type inconnu : " + value;
                    _LOG.info(msg);
                    continue;
                }
                setType (type);
                continue;
            }

            if (KEY_MISSION_TIME.equals(key))
            {
                try
                {
                    double time = Double.parseDouble(value);
                    // Negative times are rejected while zero is accepted; unparsable text is
                    // caught below and also only logged.
                    if (time < 0)
                    {
                        String msg = "FTCompute avec un temps de mission impossible : " + value;
                        _LOG.info(msg);
                        continue;
                    }
                    setTime (time);
                }
                catch(NumberFormatException e)
                {
                    String msg = "FTCompute avec un temps de mission exceptionnel : " + value;
                    _LOG.info(msg);
                    continue;
                }
                continue;
            }

            if (KEY_FLIGHT_DURATION.equals(key))
            {
                try
                {
                    double time = Double.parseDouble(value);
                    if (time < 0)
                    {
                        String msg = "FTCompute avec une durée de vol impossible : " + value;
                        _LOG.info(msg);
                        continue;
                    }
                    setFlightDuration(time);
                }
                catch (NumberFormatException e)
                {
                    String msg = "FTCompute avec une durée de vol exceptionnel : " + value;
                    _LOG.info(msg);
                    continue;
                }
                continue;
            }

            if (KEY_ONE_HOUR.equals(key))
            {
                // Accepts "true" or "false" in any case; any other text leaves the option
                // unchanged.
                if( VAL_TRUE.equalsIgnoreCase(value))
                {
                    setOneHourOption(true);
                    continue;
                }
                if( VAL_FALSE.equalsIgnoreCase(value))
                {
                    setOneHourOption(false);
                    continue;
                }
                String msg = "FTCompute avec une valeur de OneHour impossible : " + value;
                _LOG.info(msg);
                continue;
            }

            if (KEY_ATTRIBUTE.equals(key))
            {
                if( value.length() > 0)
                     setAverageAttribute(value);
                continue;
            }

            if (KEY_CRC.equals(key))
            {
                if( value.length() > 0)
                    setLastCRC(value);
                continue;
            }

            if (KEY_CRC_XML.equals(key))
            {
                if( value.length() > 0)
                    setLastCRCXml(value);
                continue;
            }

            {
                String msg = "FTCompute avec un paramètre inconnu : Key=" + key + ", Value=" + value;
                _LOG.info(msg);
                continue;
            }
        }
    }


    
    public String
    getAbstract()
    {
        StringBuilder sb = new StringBuilder();
        // Formats one summary line as "label : value" followed by a newline.
        BiFunction <String, String, String> func = (x,y) -> 
        {
            StringBuilder tmp = new StringBuilder();
            tmp.append(x).append( " : ").append(y).append( '\n'); 
            return tmp.toString();
        };
        if( _ftConfigName != null)
            sb.append(func.apply(ResMsgVoc.getString("VOC_CONFIGURATION"), _ftConfigName));
        if( _type != null)
        {
            sb.append(func.apply(ResMsgVoc.getString("VOC_TYPE"), _type.getLabel()));
            if ( _averageAttribute != null)
            {
                // Drops the newline of the type line so the attribute follows on the same line,
                // e.g. "Type : label(attr)".
                sb.setLength(sb.length()-1);
                sb.append('(').append( _averageAttribute).append( ')').append( '\n');
            }
        }
        // The mission time line is always present, shown as for example "3600.0".
        sb.append(func.apply(ResMsgVoc.getString("VOC_DURATION"), String.valueOf(_missionTime)));
        if( Double.isNaN( _averageFlightDuration) == false)
            sb.append(func.apply(ResMsgObj.getString("DLG_AVERAGEFLIGHT_LABEL"), String.valueOf(_averageFlightDuration)));
        return sb.toString();
    }
}
