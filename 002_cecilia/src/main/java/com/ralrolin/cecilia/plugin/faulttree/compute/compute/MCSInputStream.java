package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <pre> 
 * InputStream dédié à la lecture optimisée d'une table de MCS.
 * Cette classe est à usage interne du moteur de calcul.
 * </pre> 
 */
public class MCSInputStream extends FilterInputStream {

    /**
     * Borne supérieure (exclue) des index lus ; elle définit le nombre de bits nécessaires
     * à l'encodage d'un index.
     */
    int _maxIndex;

    /** 
     * Nombre de bits nécessaires pour lire un index inférieur à {@link #_maxIndex}.
     **/
    int _nbrBits;

    /** Valeur du bit de poids fort d'un index inférieur à {@link #_maxIndex}. */
    int _maxValue;

    /** Octet en cours de lecture. */
    byte _buffer;

    /** Nombre de bits restant à lire dans le buffer */
    short _pos;

    /** Constante un bit */
    private static final byte ONE = 1;

    /**
     * Constructeur dédié à la lecture des identifiants des événements.
     * @param in Stream d'entrée
     * @param maxIndex Borne supérieure (exclue) des index de BasicEvent possibles
     */
    public MCSInputStream(InputStream in, int maxIndex)
    {
        // The bit width has to match the one computed by MCSOutputStream for the same maxIndex, or
        // the indexes get out of step.
        super(in);
        _maxIndex = maxIndex;

        _buffer = 0;
        _pos = 0;
        _nbrBits = 1;

        // calcul du nombre de bits nécessaires à la lecture d'un index
        _maxValue = 1;
        // Rounds maxIndex up to half so that _maxValue becomes the highest power of two below
        // maxIndex. Example: maxIndex=5 gives 3, _maxValue=4, 3 bits; maxIndex=1 or 2 keeps 1 bit.
        maxIndex++;
        maxIndex >>= 1;
        while (_maxValue < maxIndex) {
            _maxValue <<= 1;
            ++_nbrBits;
        }
    }


    /**
     * Lecture d'un entier (4 octets ou 32 bits).
     *
     * @return Entier lu
     * @exception EOFException S'il n'y a plus de données.
     * @exception IOException Erreur I/O
     */
    public final int readInt() throws IOException {
        int ch1 = in.read();
        int ch2 = in.read();
        int ch3 = in.read();
        int ch4 = in.read();
        // One of the four reads returned -1, so the sign bit of the OR shows that the stream
        // ended.
        if ((ch1 | ch2 | ch3 | ch4) < 0)
            throw new EOFException();
        // Big-endian order, the reverse of MCSOutputStream.writeInt.
        return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
    }


    /**
     * Lecture d'un index (bits).
     *
     * @return Index lu
     * @exception IOException Erreur I/O
     */
    public int readIndex() throws IOException {
        int idx = 0;
        for (int i = 0; i < _nbrBits; ++i) {
            // Loads a new byte when the current one has been used up; read() returning -1 at end
            // of stream gives 0xFF here, not an EOFException.
            if (_pos == 0) {
                _buffer = (byte)read();
                _pos = 8;
            }
            idx <<= 1;
            // A negative byte means its top bit is 1: bits are taken from the most significant one
            // down.
            if (_buffer < 0)
                idx |= 1;
            _buffer <<= 1;
            --_pos;
        }
        // Also catches padding or end-of-stream bytes that decode outside the range.
        if (idx >= _maxIndex)
            throw new IOException("Read index greater or equal indexMax : "+ idx);
        return idx;
    }

}
