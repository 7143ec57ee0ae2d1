package com.ralrolin.cecilia.dbobj.mbsa.system.io;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.io.DBEquipmentReaderRaw;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.AltaFileHeader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.logging.Level;

/**
 * Lecture d'un fichier système en format brut
 */
public class DBSystemReaderRaw extends DBEquipmentReaderRaw
{
    /**
     * Lecture d'un fichier système en format brut
     * @param dbFolder Répertoire de la base
     * @param logMng Objet de file de message
     */
    public DBSystemReaderRaw(DBFolder dbFolder, DBLogs.DBLogsManager logMng)
    {
        super(dbFolder, logMng);
    }

    @Override
    public boolean readRaw(String data, CECFactory cecFactory) throws IOException
    {
        BufferedReader inData = new BufferedReader(new StringReader(data));

        String line;
        while ((line = inData.readLine()) != null)
        {
            // Lines without a tag are skipped; the first tagged line that matches nothing ends the
            // whole read.
            int position = line.indexOf("<");
            if (position == -1)
                /* Ligne sans element ignoree */
                continue;

            if (line.indexOf("<header") != -1)
            {
                /* Propriétés du système */
                _properties = AltaFileHeader.loadFromFile(inData);
                continue;
            }

            if (line.indexOf("<sheet") != -1)
            {
                readSheet(line);
                continue;
            }

            // Unlike header and sheet, architecture and event_properties must start at column 0.
            if (line.indexOf("<architecture") == 0)
            {
                /* Code du système */
                readContent(inData, line, "/architecture", cecFactory);
                continue;
            }

            if (line.indexOf("<event_properties ") == 0)
            {
                /* Description des evennements de la feuille */
                readEventProperties(inData, line, cecFactory);
                continue;
            }

            logMsg(Level.WARNING, "Internal warning (where am I ?): " + line);
            /* --- Hors element style OCAS */
            break;
        }

        /* Valeurs par défaut si absentes du fichier */
        if (_properties == null)
            _properties = new AltaFileHeader();

        if (_code == null)
            _code = "";

        return true;
    }

    /**
     * Recherche ou création de l'evenements portant le nom donné
     * @param name Nom de l'evenement recherché
     * @return Evenement trouvé
     */
    @Override
    protected AltaEvent getOrCreateEvent(String name)
    {
        // Events are keyed by exact name; the first request creates and records it, later requests
        // return that same object.
        AltaEvent event = _mapEvents.get(name);
        if (event == null)
        {
            event = new AltaEvent(name);
            _mapEvents.put(name, event);
        }
        return event;
    }
}
