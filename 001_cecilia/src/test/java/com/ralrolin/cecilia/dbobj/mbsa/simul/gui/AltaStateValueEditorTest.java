/*
 * Checks the listener calls made by AltaStateValueEditor, a cell editor that edits through a
 * dialog. Running the dialog's Enter action on an unchanged boolean value, or calling stop or
 * cancel directly, must each reach the registered CellEditorListener once. A key press must not
 * start an edit. setUp builds a fresh editor, its dialog and the listener before each test.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewDomain;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.lib.mbsa.Stepper;

import java.awt.event.KeyEvent;
import java.lang.reflect.Proxy;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.junit.Before;
import org.junit.Test;

/**
 * Notifications sent by the dialog cell editor of the state values.
 */
public class AltaStateValueEditorTest
{
    private AltaStateValueEditor _editor;
    /**
     * These count the editingStopped and editingCanceled calls. JUnit creates a new instance for
     * each test, so both start at 0.
     */
    private int _stopped;
    private int _canceled;

    @Before
    public void setUp()
    {
        _editor = new AltaStateValueEditor();
        _editor._dlg = _editor.new ValueDialog(null);
        _editor.addCellEditorListener(new CellEditorListener() {
            public void editingStopped(ChangeEvent e) { _stopped++; }
            public void editingCanceled(ChangeEvent e) { _canceled++; }
        });
    }

    /** Domain 0 with no values from the stepper is the boolean enum {false,true}. */
    private static ViewDomain boolDomain()
    {
        final Stepper stepper = (Stepper) Proxy.newProxyInstance(Stepper.class.getClassLoader(),
                new Class<?>[] { Stepper.class }, (proxy, method, args) -> null);
        // The instance initializer sets _connect after ViewStepper's constructor has run, and
        // before getRoot is called on the next line.
        ViewStepper view = new ViewStepper() {
            { _connect = stepper; }
        };
        return new ViewDomain(0, view.getRoot());
    }

    @Test
    public void okOnUnchangedEnumStopsEditing()
    {
        _editor._dlg._editor.refresh(boolDomain(), "true");
        // Runs the dialog's CECILIA_ENTER action directly with a null event; the dialog is never
        // shown.
        _editor._dlg.getRootPane().getActionMap().get("CECILIA_ENTER").actionPerformed(null);
        assertEquals(1, _stopped);
        assertFalse(_editor._dlg.isVisible());
    }

    @Test
    public void stopAndCancelNotifyListeners()
    {
        _editor.stopCellEditing();
        assertEquals(1, _stopped);
        _editor.cancelCellEditing();
        assertEquals(1, _canceled);
    }

    /** A key cannot start an edit: the dialog only opens on the mouse path (shouldSelectCell). */
    @Test
    public void keyDoesNotStartEditing()
    {
        KeyEvent key = new KeyEvent(new JTable(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a');
        assertFalse(_editor.isCellEditable(key));
    }
}
