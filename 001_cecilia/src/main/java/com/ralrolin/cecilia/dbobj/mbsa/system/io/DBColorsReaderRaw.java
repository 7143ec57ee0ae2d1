/*
 * Parses a raw text colour description, line by line, into a map from AltaType to a ColorMap of
 * per-value colours. readRaw scans for lines starting with "<type ". For each one, readType
 * resolves the type by name, and readColors consumes the following <value lines up to </type> from
 * the same BufferedReader, so scanning resumes after the block. readType then rebuilds the map in
 * the type's own value order, using the read map's default colour for missing values. The result
 * is stored unless the type is unknown, a record, int or float, or already present, in which case
 * only a log entry is made.
 */
package com.ralrolin.cecilia.dbobj.mbsa.system.io;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBObjectReaderRaw;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaColor;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeFloat;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeInt;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeParser;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.io.ocas51.CoreUtil;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

/** 
 * Lecture d'un fichier de des associations de couleurs pour les valeurs
 */
public class DBColorsReaderRaw extends DBObjectReaderRaw
{
    /** Association entre les noms des types et les objets */
    Map<AltaType, AltaColor.ColorMap> _colors;

    /**
     * Initalisation de l'objet de lecture
     * @param dbFolder Répertoire de la base
     * @param logMng Objet de file de message
     */
    public DBColorsReaderRaw(DBFolder dbFolder, DBLogs.DBLogsManager logMng)
    {
        super(dbFolder, logMng);
        // LinkedHashMap keeps the types in the order they appear in the text.
        _colors = new LinkedHashMap<AltaType, AltaColor.ColorMap>();
    }

    /**
     * Récupération des couleurs liées aux valeurs de types
     * @return Association entre les types et les couleurs associées aux modes
     */
    public Map<AltaType, AltaColor.ColorMap> getColors()
    {
        return _colors;
    }

    @Override
    public boolean readRaw(String data, CECFactory cecFactory) throws IOException
    {
        // Both helper methods read from this same reader, so the lines consumed inside a type
        // block are never seen again by this loop.
        BufferedReader inData = new BufferedReader(new StringReader(data));

        String line;
        while ((line = inData.readLine()) != null)
            if (line.startsWith("<type "))
                readType(inData, line, cecFactory);

        // Returns true in every case, because unknown or rejected types are logged rather than
        // failed.
        return true;
    }

    @SuppressWarnings("boxing")
    protected void readType(BufferedReader inData, String line, CECFactory cecFactory) throws IOException
    {
        // Recuperation du nom du type
        String name = "";
        int position;
        // When the line has no name= attribute, name stays empty and the built-in lookup is
        // skipped.
        if ((position = line.indexOf("name=")) != -1)
            name = CoreUtil.searchString(line.substring(position));

        // Lecture du type
        AltaType altaType = null;
        // Built-in types are looked up first, and getDBType with -1L is the fallback; the null
        // check further down handles a type that neither resolves.
        if (!name.isEmpty())
            altaType = AltaTypeParser.getType(name);
        if (altaType == null)
            altaType = AltaTypeParser.getDBType(name, -1L, cecFactory);

        // Recuperation des couleurs
        AltaColor.ColorMap colorsRead = new AltaColor.ColorMap(altaType, 3);
        readColors(inData, colorsRead, cecFactory);

        // Le type fichier n'est pas connu ou on est sur une entité
        if (altaType == null)
            _logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("MSG_RAW_COLOR_TYPE_UNKNOWN", name));
        else
            if ((altaType instanceof DBRecord) || (altaType instanceof AltaTypeInt) || (altaType instanceof AltaTypeFloat))
                _logManager.addLog(DBLogs.DBLevel.WARNING,
                        ResMsgOcas.msgFormat("MSG_XML_COLOR_TYPE_UNCOMPATIBLE", name));
            else
                if (_colors.get(altaType) != null)
                    _logManager.addLog(DBLogs.DBLevel.INFO, ResMsgOcas.msgFormat("MSG_RAW_COLOR_TYPE_ALREADY", name));
                else
                {
                    // Correction le panel de couleur si necessaire
                    int nbrValue = altaType.getValueCount();
                    // A size mismatch is only logged, because the loop below still makes one
                    // putColor call per value of the type.
                    if (nbrValue != colorsRead.getItems().size())
                        logMsg(Level.INFO, "Le panel des couleurs n'est pas totalement compatible avec le type:"
                                + altaType.toString());
                    AltaColor.ColorMap colors = new AltaColor.ColorMap(altaType, nbrValue);
                    // Example: for a type with values a, b, c and a file listing colours for a and
                    // d, the result has a colour for each of a, b and c, where b and c take
                    // getDefaultColor and d is dropped.
                    for (int i = 0; i < nbrValue; i++)
                    {
                        String value = altaType.getValueAt(i).toString();
                        Color col = colorsRead.getColor(value);
                        if (col == null)
                        {
                            logMsg(Level.INFO, "Pas de couleur de d\u00e9fini pour la valeur:" + value);
                            col = colorsRead.getDefaultColor();
                        }
                        colors.putColor(value, col);
                    }
                    _colors.put(altaType, colors);
                }
    }

    /**
     * Recuperation des couleurs d'un type
     * 
     * <pre>
     * <value name="nop" red="150" green="150" blue="150"/>            
     * </pre>     
     */
    @SuppressWarnings("boxing")
    private void readColors(BufferedReader inData, AltaColor.ColorMap colors, CECFactory cecFactory) throws IOException
    {
        String line;

        // Stops at the closing </type> line, which is consumed here, or at the end of the text.
        while (((line = inData.readLine()) != null) && (line.indexOf("</type>") == -1))
            if (line.indexOf("<value") != -1)
            {
                String value = CoreUtil.searchString(line, "name=");
                // -1 marks a missing component; any component that is missing or outside 0..255
                // becomes 0 with a log entry. For example, red="300" gives red 0 and a line
                // without green= gives green 0, so Color never receives an out-of-range value.
                int red = -1;
                int green = -1;
                int blue = -1;

                int position;
                if ((position = line.indexOf("red=")) != -1)
                    red = CoreUtil.searchValue(line.substring(position));
                if ((red < 0) || (red > 255))
                {
                    logMsg(Level.INFO, "La partie 'red' de la couleur n'a pas de sens" + line);
                    red = 0;
                }
                if ((position = line.indexOf("green=")) != -1)
                    green = CoreUtil.searchValue(line.substring(position));
                if ((green < 0) || (green > 255))
                {
                    logMsg(Level.INFO, "La partie 'green' de la couleur n'a pas de sens" + line);
                    green = 0;
                }
                if ((position = line.indexOf("blue=")) != -1)
                    blue = CoreUtil.searchValue(line.substring(position));
                if ((blue < 0) || (blue > 255))
                {
                    logMsg(Level.INFO, "La partie 'blue' de la couleur n'a pas de sens" + line);
                    blue = 0;
                }

                // The value name is stored as read, even when the type has no such value; readType
                // later copies only the names the type defines.
                colors.putColor(value, new Color(red, green, blue));
            }
    }
}
