package com.ralrolin.cecilia.core.cecilia.print;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <P><B>DESCRIPTION</B>:<BR>
 * 
 * Processeur de liste interactif : memorise la premiere ligne de chaque
 * page afin de pouvoir imprimer une page quelconque.
 * 
 * @see com.ralrolin.cecilia.core.cecilia.print.PrintableLine, com.ralrolin.cecilia.core.cecilia.print.PrintablePage
 */
public class ListProcessorJavaInteractive extends ListProcessorJava {

    private final Map<Integer, Integer> _mapPageToFirstLine;

    public ListProcessorJavaInteractive(SrbInputStream inData) {
        super(inData);
        _mapPageToFirstLine = new LinkedHashMap<>();
        _mapPageToFirstLine.put(0, 0);
    }

    /**
     * Creation d'un processeur interactif.
     * 
     * @param inData  le gestionnaire du stream d'entree (le fichier scribe)
     * @param rtf     `true` si l'on veut la sortie au format RTF
     * @param commandRtf
     * @param fileNameRtf
     * @param auto
     */
    public ListProcessorJavaInteractive(SrbInputStream inData, boolean rtf, String commandRtf, String fileNameRtf,
            boolean auto) {
        super(inData, rtf, commandRtf, fileNameRtf, auto);
        _mapPageToFirstLine = new LinkedHashMap<>();
        _mapPageToFirstLine.put(0, 0);
    }

    /**
     * Memorise la premiere ligne de la page suivante.
     */
    @Override
    protected void endOfPage() {
        // Records the start of the next page as one less than the current line index.
        _mapPageToFirstLine.put(_pageCount + 1, _currentLineIndex - 1);
    }

    @Override
    public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
        // Only pages whose start has been recorded can be printed. Any other index throws
        // PrinterException.
        final Integer currentLine = _mapPageToFirstLine.get(pi);
        if (currentLine == null) {
            throw new PrinterException("Pas de ligne courante pour la page " + pi);
        }
        // Resets the page and line position so the parent print starts from the recorded first
        // line, whatever page was printed before.
        setCurrentPage(pi);
        setCurrentLine(currentLine);
        return super.print(g, pf, pi);
    }

    private final void setCurrentLine(int currentLine) {
        _currentLineIndex = currentLine;
    }

    private final void setCurrentPage(int currentPage) {
        _lastPage = currentPage;
    }

}
