package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream dédié à la sauvegarde optimisée d'une table de MCS.
 * Cette classe est à usage interne du moteur de calcul.
 */
public class MCSOutputStream extends FilterOutputStream {

    /**
     * Borne supérieure (exclue) des index écrits ; elle définit le nombre de bits nécessaires
     * à l'encodage d'un index.
     */
    int _maxIndex;

    /** 
     * Nombre de bits nécessaires pour écrire {@link #_maxIndex} possibilités.
     **/
    int _nbrBits;

    /** Valeur du bit de poids fort d'un index inférieur à {@link #_maxIndex}. */
    int _maxValue;

    /** Octet en cours de remplissage. */
    byte _buffer;

    /** Position dans le buffer (de 0 à 7) */
    short _pos;

    /** Constante un bit */
    private static final byte ONE = 1;

    /**
     * Constructeur dédié à la sauvegarde des identifiants des événements.
     * @param out Stream de sortie
     * @param maxIndex Borne supérieure (exclue) des index de BasicEvent possibles
     */
    public MCSOutputStream(OutputStream out, int maxIndex)
    {
        // The bit width computed here must be the same as in MCSInputStream for the same maxIndex.
        super(out);
        _maxIndex = maxIndex;

        _buffer = 0;
        _pos = 0;
        _nbrBits = 1;

        // calcul du nombre de bits nécessaires à l'écriture d'un index
        _maxValue = 1;
        // Example: maxIndex=5 gives _maxValue=4, so 3 bits per index; maxIndex=8 gives 4 and 3
        // bits.
        maxIndex++;
        maxIndex >>= 1;
        while (_maxValue < maxIndex) {
            _maxValue <<= 1;
            ++_nbrBits;
        }
    }


    /**
     * Ecrit un entier (4 octets ou 32 bits) dans le flux de sortie sous forme
     * de 4 octets. L'octet de poids fort est écrit en premier,
     * l'octet de poids faible en dernier.
     *
     * @exception IOException Erreur I/O
     */
    public final void writeInt(int v) throws IOException {
        out.write((v >>> 24) & 0xFF);
        out.write((v >>> 16) & 0xFF);
        out.write((v >>>  8) & 0xFF);
        out.write((v >>>  0) & 0xFF);
    }


    /**
     * Sauvegarde un index (bits).
     *
     * @exception IOException Erreur I/O
     */
    public void writeIndex(int idx) throws IOException {
        // A negative idx is not rejected; it writes all zero bits, just like index 0.
        if (idx >= _maxIndex)
            throw new IOException("Write index greater or equal indexMax : "+ idx);
        // Writes idx most significant bit first by subtracting powers of two from _maxValue down
        // to 1, which gives exactly _nbrBits bits.
        int curLimit = _maxValue;
        while (curLimit > 0) {
            _buffer <<= 1;
            if (curLimit <= idx) {
                _buffer |= 1;
                idx -= curLimit;
            }
            curLimit >>= 1;
            ++_pos;
            // Each full byte is written at once; a partial byte waits until flush().
            if (_pos == 8) {
                write(_buffer);
                _buffer = 0;
                _pos = 0;
            }
        }
    }

    /**
     * Termine le remplissage du buffer courant par des zéros puis écrit l'octet et vide le flux.
     * <i>pas de fermeture du stream</i>
     * @throws IOException en cas d'erreur
     */
    public void flush()  throws IOException {
        // Pads with low zero bits so the byte is aligned on the most significant bits, as
        // readIndex expects. When _pos is 0 no byte is written.
        if (_pos > 0) {
        while(_pos < 8) {
            _buffer <<= 1;
            ++_pos;
        }
        // Only a partially filled byte is written, so calling flush twice in a row adds nothing.
        write(_buffer);
        _buffer = 0;
        _pos = 0;
        }
        super.flush();
    }

}
