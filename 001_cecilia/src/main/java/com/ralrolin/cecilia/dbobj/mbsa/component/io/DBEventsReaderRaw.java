/*
 * Reads component events from raw text. readRaw scans the content line by line and hands each line
 * that starts the event properties tag to readEventProperties. That call also gets the reader, so
 * it can consume the lines that follow. getOrCreateEvent keeps one AltaEvent per name in the
 * shared _mapEvents map.
 */
package com.ralrolin.cecilia.dbobj.mbsa.component.io;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * Lecture des évènements d'un composant depuis des propriétés brutes.
 * 
 */
public class DBEventsReaderRaw extends DBComponentReaderRaw {

    public DBEventsReaderRaw(
    	DBFolder dbFolder,
    	DBLogs.DBLogsManager logMng
    ) {
		super(dbFolder, logMng);
	}

	/**
     * @return 
     * 		true si lecture réussie.
     * @throws IOException 
     */
    @Override
    public boolean readRaw(
    	String sContent,
    	CECFactory cecFactory
    ) throws IOException {
		BufferedReader inData = new BufferedReader(new StringReader(sContent));
		
    	// Identifie les lignes avec les tags
        String line;
        while ((line = inData.readLine()) != null) {
            // The prefix includes the trailing space, and every other line is skipped.
            if (line.startsWith("<event_properties ")) {
                readEventProperties(inData, line, cecFactory);
            }
        }
        
        // Returns true unless reading throws an IOException.
        return true;
    }
    
    @Override
    protected AltaEvent getOrCreateEvent(String name) {
    	// A second lookup of the same name returns the event created the first time, so properties
    	// read under one name go to one object.
    	AltaEvent event = _mapEvents.get(name);
    	if (event == null) {
    		event = new AltaEvent(name);
    		_mapEvents.put(name, event);
    	}
    	
    	return event;
    }
}
