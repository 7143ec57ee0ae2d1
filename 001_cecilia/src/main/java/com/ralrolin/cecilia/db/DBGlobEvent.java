/*
 * Models one row of the event table: a name, a comment, a large text value and a type/link pair
 * stored as a single short code. The constructor ties the event to a DBObject and takes its folder
 * from it, and fluent setters fill in the rest. getCode packs type and link into one code, while
 * convertCodeToType and convertCodeToLink split a stored code back into the two. convertBlobToLOb
 * turns a binary column into the text kept by setLOb, and getLObStream turns that text back into
 * UTF-8 bytes.
 */
package com.ralrolin.cecilia.db;

import com.ralrolin.cecilia.lib.util.logging.LogUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Event column in the GlobEvent table.
 * 
 */
public class DBGlobEvent {

    //-------------------------------------------------------------------------
    // PUBLIC FIELDS
    
    private static Logger _LOG = Logger.getLogger(DBGlobEvent.class.getPackage().getName());

    public final static short LIMIT_COMMENT = 255;

    /**
     * The low nibble holds the Type code and the high nibble the Link code, so the two never
     * overlap when getCode adds them.
     */
    protected final static short MASK_TYPE = 0x0F;
    protected final static short MASK_LINK = 0xF0;

    public enum Type {
        ROOT(1), 
        GATE(2), 
        BASIC(3);
        short _code;
        Type(int code) { _code = (short)code; }
        static Map<Short, Type> _map;
        public short getCode() { return _code; }
        /**
         * Builds the code lookup on the first call; it is synchronized so that concurrent first
         * calls do not both fill the shared map. It returns null for a code with no Type, such as
         * 0.
         */
        public static synchronized Type getType(short code) {
            if (_map == null) {
                _map = new HashMap<Short, Type>();
                for (Type cur : Type.values()) {
                    _map.put(cur.getCode(), cur);
                }
            }
            return _map.get(code);
        }
    };
    
    public enum Link {
        NONE (0x0),
        // sous FS, sous DSF
        TREE (0x10),
        // utilise aussi, affecte aussi
        DSF (0x20);
        short _code;
        Link(int code) { _code = (short)code; }
        static Map<Short, Link> _map;
        public short getCode() { return _code; }
        /**
         * Uses the same lazy lookup as Type.getType: a code of 0 maps to NONE, and an unknown code
         * such as 0x30 gives null.
         */
        public static synchronized Link getLink(short code) {
            if (_map == null) {
                _map = new HashMap<Short, Link>();
                for (Link cur : Link.values()) {
                    _map.put(cur.getCode(), cur);
                }
            }
            return _map.get(code);
        }
    };
    
    //-------------------------------------------------------------------------
    // PRIVATE FIELDS

    DBFolder _dbFolder;
    DBObject _dbObject;

    String _strName;
    String _strComment;

    Type _type;
    Link _link;
    
    // Lien variable key
    String _strLob;
        
    public DBGlobEvent(DBObject dbObj) {
        super();
        _dbObject = dbObj;
        // The folder is taken from the object here; a null object leaves the folder null until
        // setFolder is called.
        _dbFolder = _dbObject == null ? null : _dbObject.getFolder();
        // These defaults give code 1 (ROOT with no link).
        _link = Link.NONE;
        _type = Type.ROOT;
    }

    //-------------------------------------------------------------------------
    // ATTRIBUTES 
    
    public DBGlobEvent setFolder(DBFolder dbFolder) {
        _dbFolder = dbFolder;
        return this;
    }

    public DBGlobEvent setObject(DBObject dbObject) {
        _dbObject = dbObject;
        return this;
    }

    public DBGlobEvent setName(String value) {
        _strName = value;
        return this;
    }

    public DBGlobEvent setComment(String value) {
        _strComment = value;
        return this;
    }

    public DBGlobEvent setType(Type value) {
        _type = value;
        return this;
    }

    public DBGlobEvent setLink(Link value) {
        _link = value;
        return this;
    }

    public DBGlobEvent setLOb(String value) {
        _strLob = value;
        return this;
    }

    public String getName() {
        return _strName;
    }

    public String getComment() {
        return _strComment;
    }

    public String getLOb() {
        return _strLob;
    }

    public Type getType() {
        return _type;
    }

    public Link getLink() {
        return _link;
    }

    public DBFolder getFolder() {
        return _dbFolder;
    }

    public DBObject getObject() {
        return _dbObject;
    }

    //-------------------------------------------------------------------------
    // FLAGS 

    public short getCode() {
        // Adds the two codes, which sit in separate nibbles: BASIC (3) with DSF (0x20) gives 0x23,
        // which is 35.
        return (short)(_type.getCode() + _link.getCode()); 
    }

    //-------------------------------------------------------------------------
    // CONVERSION METHODS

    public static Type convertCodeToType(short dbCode) {
        // Keeps the low nibble: 0x23 & 0x0F = 3, which gives BASIC.
        return Type.getType((short)(dbCode & MASK_TYPE));
    } 

    public static Link convertCodeToLink(short dbCode) {
        // Keeps the high nibble: 0x23 & 0xF0 = 0x20, which gives DSF.
        return Link.getLink((short)(dbCode & MASK_LINK));
    } 
    
    public static String convertBlobToLOb(InputStream binaryStream) {
        
        // La réception de la requête peut être partielle.
        // Conversion flux bytes -> flux caractères UTF-8.
        final StringWriter writer = new StringWriter(2048);
        // Decodes the bytes as UTF-8 and copies them in 1024-char chunks until the end of the
        // stream, because one read may return only part of the data.
        final InputStreamReader reader = new InputStreamReader(binaryStream, StandardCharsets.UTF_8);
        try {
            char[] buffer = new char[1024];
            int len;
            while ((len = reader.read(buffer)) > 0) {
                writer.write(buffer, 0, len);
            }
        }
        catch (IOException e) {
            // On a read error the exception is logged at INFO and an empty string is returned, so
            // any text already read is dropped.
            LogUtility.logException(_LOG, Level.INFO, e, "", 0, 5);
            return "";
        }
        return writer.toString();
    }
    
    public InputStream getLObStream() {
        // Re-encodes the stored text as UTF-8, the reverse of convertBlobToLOb; a LOb must have
        // been set first, because a null text throws NullPointerException.
        return new ByteArrayInputStream(_strLob.getBytes(StandardCharsets.UTF_8));
    }

}
