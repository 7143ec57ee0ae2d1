/*
 * Shows a print preview of a Pageable and lets the user change the page format and one plugin's
 * preference category before printing. The constructor takes the application's page format and
 * wraps its preferences in a PreferenciesDelegate. It registers a private copy of the first given
 * category, so edits stay local to this dialog. The format and preferences buttons update _format
 * or that copy, call the subclass's updatePreferencies so it can rebuild the document, and then
 * redraw the preview. The preview canvas reads _format at each call, so a new format shows without
 * recreating the canvas.
 */
package com.ralrolin.cecilia.core.cecilia.pref;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.other.PrintPreviewCanvas;
import com.ralrolin.cecilia.core.swing.other.PrintPreviewDlg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * permet la visualisation avant impression pour des documents de type {@link Pageable}
 * <br> dialogue qui permet la modification des parametres pour l'impression :
 * <ol>
 * <li> format (via PrinterJob.pageDialog() )
 * <li> preferences (via ChangePreferenciesDlg)
 * </ol>
 * pour que la mise a jour du contenu (Pageable) soit prise en compte, il faut utiliser les
 * {@link Preferencies} fournies par le delegate
 *
 * <br> le dialog permet de parcourir les pages du document avant l'impression
 */

public abstract class PrintPreviewPrefsDlg extends PrintPreviewDlg {
    /** format */
    protected PageFormat _format;

    /**
     * Preferences seen by the subclass: the dialog's own category copies override the
     * application's, and any other key falls through to the application's preferences.
     */
    protected PreferenciesDelegate _preferencies;

    /**
     * Working copy of the single edited category, or null when none was given; only the first
     * element of the varargs is used.
     */
    PrefFieldsCategory _prefField = null;

    JButton _ctrlFormat;

    JButton _ctrlPreferences;

    /** constructeur
     * @param owner parent du dialog
     * @param pageable document a afficher
     */
    public PrintPreviewPrefsDlg(Window owner, Pageable pageable, CAppl appl, PrefFieldsCategory...prefFields) {
        super(owner, pageable);
        _format = appl.getPageFormat();
        _preferencies = new PreferenciesDelegate(appl.getPreferencies());
        // A null or empty varargs disables the preferences button; a null first element leaves
        // _prefField null, and doPreferenciesAction then returns at once.
        if (prefFields != null && prefFields.length > 0) {
            _prefField = prefFields[0];
            // getCopy leaves the application's own category untouched; only the copy is registered
            // in the delegate.
            if (_prefField != null)
                _prefField = _prefField.getCopy();
            if (_prefField != null)
                _preferencies.addPrefFieldsCategorie(_prefField);
        } else
            _ctrlPreferences.setEnabled(false);
    }

    public Preferencies getPreferencies() {
        return _preferencies;
    }

    /**
     * Called after the format or the preferences change, so that the subclass can rebuild its
     * document from getFormat and getPreferencies, for example through setBook.
     */
    public abstract void updatePreferencies();

    /** permet de recuperer les parametres du format */
    public final PageFormat getFormat() {
        return _format;
    }

    /** modifie le document */
    public void setBook(Pageable pageable) {
        // Both the stored document and the canvas are updated, so printing and preview use the
        // same pages.
        _book = pageable;
        _ctrlPreview.setBook(_book);
    }

    /** recupere le document */
    public Pageable getBook() {
        return _book;
    }

    /**
     * cree la vue (panel central)
     *
     * @return panel avec la vue
     */
    @Override
    protected Component createCenter() {
        // The anonymous canvas returns the enclosing _format at each call instead of keeping its
        // own, so a format chosen in doFormatAction applies to the preview directly.
        _ctrlPreview = new PrintPreviewCanvas(_book) {
            @Override
            public PageFormat getPageFormat() {
                return PrintPreviewPrefsDlg.this._format;
            }
        };
        return super.createCenter();
    }

    /**
     * cree les boutons : impression, format, preferences, fermeture
     *
     * @return panel avec les boutons
     */
    protected Component createSouth() {
        JPanel resultPanel = new JPanel(new GridBagLayout());
        // ctrl impression
        _ctrlPrint = new JButton(ResMsgVoc.getString("VOC_PRINT"));
        _ctrlPrint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doPrintAction();
            }
        });
        // ctrl format
        _ctrlFormat = new JButton(ResMsgVoc.getString("VOC_FORMAT"));
        _ctrlFormat.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doFormatAction();
            }
        });
        // ctrl Preferencies
        _ctrlPreferences = new JButton(ResMsgVoc.getString("VOC_PREFERENCES"));
        _ctrlPreferences.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doPreferenciesAction();
            }
        });
        // cloturer
        AbstractAction actClose = new AbstractAction(getLabelClose()) {
            public void actionPerformed(ActionEvent e) {
                doCloseAction();
            }
        };
        _ctrlClose = new JButton(ResMsgVoc.getString("VOC_CLOSE"));
        _ctrlClose.addActionListener(actClose);
        // Enter and Cancel both close the dialog through the same action as the close button.
        putAction("CECILIA_ENTER", actClose);
        putAction("CECILIA_CANCEL", actClose);
        // idxX gives each button the next grid column, so they sit in one row in the order print,
        // format, preferences, close.
        int idxX = 0;
        resultPanel.add(_ctrlPrint, new GridBagConstraints(idxX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        resultPanel.add(_ctrlFormat, new GridBagConstraints(idxX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        resultPanel.add(_ctrlPreferences, new GridBagConstraints(idxX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        resultPanel.add(_ctrlClose, new GridBagConstraints(idxX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        return resultPanel;
    }

    /**
     * declenche l'impression apres validation du dialogue d'impression
     */
    protected void doPrintAction() {
        // The job prints _book as it stands, using the page formats that the Pageable itself
        // supplies, not _format.
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPageable(_book);
        // printDialog returns false when the user cancels, and then nothing is printed; a printing
        // failure is only traced to standard error.
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException pe) {
                pe.printStackTrace();
            }
        }
    }

    /**
     * action sur le bouton d'edition des parametres de format de page
     */
    protected void doFormatAction() {
        PrinterJob job = PrinterJob.getPrinterJob();
        // pageDialog returns the very object it was given when the user cancels and a new one
        // otherwise, so the identity test detects a cancel.
        PageFormat format = job.pageDialog(_format);
        if (format == _format)
            return;
        _format = format;
        // The subclass rebuilds from the new format, then the first-page button resets browsing
        // before the view is redrawn and its scroll area laid out again.
        updatePreferencies();
        _ctrlBrowseFirst.doClick();
        _ctrlPreview.paintComponent(getGraphics());
        _scrollView.revalidate();
        repaint();
    }

    /**
     * Preferences dialog, created on first use and reused afterwards with a fresh panel each time.
     */
    ChangePreferenciesDlg _dlg = null;

    /**
     * action sur le bouton d'edition des preferences
     */
    protected synchronized void doPreferenciesAction() {
        if (_prefField == null) {
            return;
        }
        // clone pour modifier
        PrefFieldsCategory prefField = _prefField.getCopy();
        if (_dlg == null) {
            _dlg = new ChangePreferenciesDlg(this, prefField.getPanel());
            _dlg.setTitle(ResMsgVoc.getString("VOC_PREFERENCES") + " - " + _prefField.getInfo("plugin.name"));
        } else
            _dlg.setCenterComponent(prefField.getPanel());
        // The panel shown belongs to the copy, so any edits land in prefField, not in _prefField.
        _dlg.setVisible(true);
        if (_dlg.getResult()) { // a la validation
            _prefField = prefField;
            // Registering under the same plugin.key replaces the earlier copy in the delegate's
            // map.
            _preferencies.addPrefFieldsCategorie(_prefField);

            // Browsing restarts at the first page, since the rebuilt document may have fewer pages
            // than before.
            _currentPage=0;
            updatePreferencies();
            updateBrowse();
            _ctrlPreview.paintComponent(getGraphics());
            repaint();
        }
    }

    /**
     * Dialog permettant de modifier les préférences
     *
     */
    static class ChangePreferenciesDlg extends JDialogCecilia {

        /**
         * Kept so that setCenterComponent can remove the old panel before adding the new one in
         * the same BorderLayout slot.
         */
        Component _centerComponent;

        public ChangePreferenciesDlg(Window owner, Component preferencyPanel) {
            super(owner, true);
            _centerComponent = preferencyPanel;
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(preferencyPanel, BorderLayout.CENTER);
            getContentPane().add(createButPanel(), BorderLayout.SOUTH);
            init();
            pack();
            setLocationRelativeTo(owner);
            setResizable(false);
        }

        public void setCenterComponent(Component preferencyPanel) {
            getContentPane().remove(_centerComponent);
            getContentPane().add(preferencyPanel, BorderLayout.CENTER);
            _centerComponent = preferencyPanel;
        }

        @Override
        protected boolean verifyParameters() {
            // Any content is accepted; the edited category is not checked here.
            return true;
        }
    }

    /**
     * Overlays a map of private categories on a source Preferencies. Only getOptions is
     * redirected, so the tree and item methods still work on this object's own items, which
     * nothing here ever adds.
     */
    static class PreferenciesDelegate extends Preferencies {
        Preferencies _delegate;

        PreferenciesDelegate(Preferencies source) {
            _delegate = source;
        }

        Map<String, PrefFieldsCategory> _privatePrefs = new HashMap<String, PrefFieldsCategory>();

        PreferenciesDelegate addPrefFieldsCategorie(PrefFieldsCategory pref) {
            String key = pref.getInfo("plugin.key");
            // A category with the same plugin.key replaces the earlier one in the map.
            _privatePrefs.put(key, pref);
            return this;
        }

        @Override
        public PluginWithOptions getOptions(String key) {
            // Private categories win: a key registered by the dialog returns its copy, and any
            // other key returns the source's plugin or null.
            PrefFieldsCategory privatePref = _privatePrefs.get(key);
            if (privatePref != null)
                return privatePref;
            return _delegate.getOptions(key);
        }

    }
}
