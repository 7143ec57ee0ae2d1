package com.ralrolin.cecilia.dbobj.mbsa.node.gui;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.Assume;
import org.junit.Test;

/**
 * Undo in the code editor goes back one typed change, never before the text the program loaded.
 */
public class AltaEditorUndoTest
{
    @Test
    public void undoKeepsLoadedTextAndStepsOneChange() throws Exception
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final String[] texts = new String[3];
        // The editor is a Swing component, so it is built and driven on the event thread. Texts
        // are passed out through the array and checked after invokeAndWait returns.
        SwingUtilities.invokeAndWait(() -> {
            try {
                AltaEditor editor = new AltaEditor(null, name -> false, 12);
                editor.setText("node pump\nedon\n");
                // no frame around the editor: caret moves must not switch tabs
                editor.setCanBeEdited(false);
                // Undo right after loading must leave the loaded text, because loading is not an
                // undoable change.
                editor.undo();
                texts[0] = editor.getText();

                // two typed line ends
                Document doc = editor.getEditorComponent().getDocument();
                doc.insertString(doc.getLength(), "\n", null);
                doc.insertString(doc.getLength(), "\n", null);
                // Each inserted line end is its own undo step, so one undo removes only the
                // second.
                editor.undo();
                texts[1] = editor.getText();
                editor.undo();
                // Undo followed by redo gives back the text with one added line end.
                editor.redo();
                texts[2] = editor.getText();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("node pump\nedon\n", texts[0]);
        assertEquals("node pump\nedon\n\n", texts[1]);
        assertEquals("node pump\nedon\n\n", texts[2]);
    }
}
