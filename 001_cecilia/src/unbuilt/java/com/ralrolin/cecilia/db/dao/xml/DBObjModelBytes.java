/*
 * Holds a model's content as a byte array, and the size is the array length. The copy constructor
 * duplicates the array of another byte-backed model. For other models it reads the source's save
 * stream, sized by getSize, when that stream is a ByteArrayInputStream. Otherwise the array is
 * left unset.
 */
package com.ralrolin.cecilia.db.dao.xml;

import com.ralrolin.cecilia.db.DBObjModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBObjModelBytes extends DBObjModel{
	private static Logger _LOG=Logger.getLogger(DBObjModelBytes.class.getPackage().getName());
	
	byte[] _bytes;
	public DBObjModelBytes(byte[] stream) {
		_bytes=stream;
	}

	public DBObjModelBytes(DBObjModel src) {
		super(src);
		if(src instanceof DBObjModelBytes){
			DBObjModelBytes srcBytes=(DBObjModelBytes)src;
			_bytes=new byte[srcBytes._bytes.length];
			System.arraycopy(srcBytes._bytes, 0, _bytes, 0, this._bytes.length);
		}else{
			InputStream stream=src.getStreamToSave();
			if(stream!=null && stream instanceof ByteArrayInputStream){
				// The declared size is cast to int, which fixes the buffer length.
				int size=(int)src.getSize();
				_bytes=new byte[size];
				ByteArrayInputStream input=(ByteArrayInputStream)stream;
				
				try {
					// A single read fills the buffer; fewer bytes than declared is only logged.
					int len=input.read(_bytes);
					if (len!=size){
						_LOG.info("La taille du buffer semble plus petite que la taille declare");
					}
					// Probes up to 16 more bytes. Any left over means content beyond the declared
					// size was not copied, so it is logged as severe.
					if(input.read(new byte[16])>0){
						_LOG.severe("La taille du buffer semble plus grande que la taille declare : risque de perte de donnee");
					}
				} catch (IOException e) {
					_LOG.log(Level.WARNING, "Exception lors de la copie d'un DBObjModel: " + src, e);
				}
				
			}
		}
	}

	byte[] getBytes(){
		return _bytes;
	}
	
	@Override
	public long getSize() {
		return _bytes.length;
	}

}
