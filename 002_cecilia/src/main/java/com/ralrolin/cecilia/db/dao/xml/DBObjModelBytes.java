/*
 * Holds an object model's content as an in-memory byte array, and getSize reports that array's
 * length. The copy constructor either clones another instance's array or reads the source's save
 * stream into a new array.
 */
package com.ralrolin.cecilia.db.dao.xml;

import com.ralrolin.cecilia.db.DBObjModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBObjModelBytes extends DBObjModel
{
    private static Logger   _LOG            =   Logger.getLogger(DBObjModelBytes.class.getPackage().getName());
    byte[]                  _bytes;
    
    public DBObjModelBytes(byte [] stream)
    {
        _bytes  =   stream;
    }
    
    public DBObjModelBytes(DBObjModel src)
    {
        super(src);
        // A source of the same class gets its own copy of the array, so later changes to either
        // array stay separate.
        if (src instanceof DBObjModelBytes)
        {
            DBObjModelBytes srcBytes =  (DBObjModelBytes)src;
            _bytes  =   new byte[srcBytes._bytes.length];
            System.arraycopy(srcBytes._bytes, 0, _bytes, 0, _bytes.length);
        }
        else
        {
            InputStream stream      =   src.getStreamToSave();
            // ByteArrayInputStream sources are copied using the declared size. Any other stream
            // is read to its end.
            if ((stream!=null) && (stream instanceof ByteArrayInputStream))
            {
                // On va exceptionnellement utiliser les services de cette classme...
                int size    =   (int)src.getSize();
                // The array is sized from the declared size, not from the stream; if the stream
                // holds 6 bytes for a declared size of 10, len is 6, the info message is logged
                // and the last 4 bytes stay zero, yet getSize still reports 10.
                _bytes      =   new byte[size];
                ByteArrayInputStream input = (ByteArrayInputStream)stream;
                try
                {
                    int len =   input.read(_bytes);
                    if (len != size)
                    {
                        _LOG.info("La taille du buffer semble plus petite que la taille declare");
                    }
                    // Checks for leftover bytes: with 12 bytes behind a declared size of 10, this
                    // read returns 2, the severe message is logged and those 2 bytes are not kept.
                    if (input.read(new byte[16]) > 0)
                    {
                        _LOG.severe("La taille du buffer semble plus grande que la taille declare : risque de perte de donnee");
                    }
                }
                catch (IOException e)
                {
                    _LOG.log(Level.WARNING, "Exception lors de la copie d'un DBObjModel: "+ src, e);
                }
            }
            else if (stream!=null)
            {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                try
                {
                    int len;
                    // Reads in 4096-byte chunks until the end of the stream; after an IOException
                    // the bytes read so far are still kept, because toByteArray runs after the
                    // catch.
                    while ((len = stream.read(buffer)) != -1)
                    {
                        output.write(buffer, 0, len);
                    }
                }
                catch (IOException e)
                {
                    _LOG.log(Level.WARNING, "Exception lors de la copie d'un DBObjModel: "+ src, e);
                }
                _bytes = output.toByteArray();
            }
        }
    }

    /**
     * Returns the internal array itself, so callers share it with this object.
     */
    byte[] getBytes()
    {
        return _bytes;
    }
    @Override
    public long getSize()
    {
        return _bytes.length;
    }
}
