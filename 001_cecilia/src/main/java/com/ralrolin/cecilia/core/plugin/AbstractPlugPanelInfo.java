/*
 * Base Swing panel that shows a text file in a monospaced text area under a title label. The
 * constructor builds a three-row grid: the label, the scrolling text area, and a row holding a
 * path label and a "..." button. load reads the file in chunks up to a limit taken from a system
 * property. Past that limit, load appends a notice, shows the path row whose button opens the file
 * with the desktop's default application, and returns false. trash deletes the file that load was
 * told to own and drops the text area, so append, reset and load cannot be used after it.
 */
package com.ralrolin.cecilia.core.plugin;

import com.ralrolin.cecilia.core.ResIcoCore;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public abstract class AbstractPlugPanelInfo extends JPanel implements PlugPanel{

    JTextArea         _ctrlTxt;
    /**
     * Set only by load when deleteFileOnTrash is true; trash then deletes it.
     */
    File              _inputFile = null;
    JLabel            _ctrlFilePath;
    JButton           _ctrlFileBut;

    /**
     * This initialiser calls the abstract getLabel during superclass construction, so an override
     * runs before the subclass's own field initialisers and constructor body.
     */
    JLabel            _ctrlLbl   = new JLabel(getLabel());

    public AbstractPlugPanelInfo(){
        super(new GridBagLayout());
        add( _ctrlLbl,
                new GridBagConstraints(0, 0, 1, 1, 100, 0, GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        

        // Row 1 has weight 100 in both directions and takes all extra space, so the label row and
        // the path row keep their preferred heights.
        _ctrlTxt = new JTextArea(20, 40);
        _ctrlTxt.setFont( new Font("Monospaced", Font.PLAIN, 12));

        // Ajoute dans une scroll
        add( new JScrollPane(_ctrlTxt),
                new GridBagConstraints(0, 1, 1, 1, 100, 100, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

        // Si bouton .... donc si depasse limite
        _ctrlFilePath = new JLabel("                        ");
        _ctrlFileBut = new JButton("...");
        
        JPanel  panel = new JPanel(new GridBagLayout());
        panel.add(_ctrlFilePath, new GridBagConstraints(0, 0, 1, 1, 100, 0, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        panel.add(_ctrlFileBut, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
                        GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        
        add(panel, new GridBagConstraints(0, 2, 1, 1, 100, 0, GridBagConstraints.SOUTH,
                GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        
        // The path row stays hidden until load reaches the limit.
        _ctrlFilePath.setVisible(false);
        _ctrlFileBut.setVisible(false);
    }

    /** {@inheritDoc} */
    @Override
    public void trash() {
        if (_inputFile != null) {
            // If the file cannot be deleted now, it is scheduled for deletion when the JVM exits
            // instead.
            if (!_inputFile.delete())
                _inputFile.deleteOnExit();
        }
        _ctrlTxt = null;
    }

    public void reset() {
        _ctrlTxt.setText("");
    }

    
    protected static final int   _LIMIT_DEFAULT          = 30000;

    public static final String   PROP_PLUG_INFOLIMIT     = "cecilia.core.plugin.InfoLimit";
    

    
    /**
     * Limite de la ligne de lecture
     * @return le nombre limite
     */
    protected int limit() {
        // Integer.getInteger returns the default 30000 when the property is missing or is not a
        // valid integer.
        return Integer.getInteger(PROP_PLUG_INFOLIMIT, _LIMIT_DEFAULT);
    }
    
    /**
     * Ajoute le texte au resultat a afficher
     * @param text text apppended
     */
    public void append(String text) {
        _ctrlTxt.append(text);
    }
    
    /**
     * Charge dans la fenetre le fichier specifie
     * @param input the input file
     * @throws IOException en cas d'echec d'ecriture
     * @return si tout le fichier a pu etre lu
     */
    public boolean load(File input) throws IOException {
    	return load(input, false);
    }
    
    
    /**
     * Charge dans la fenetre le fichier specifie
     * @param input the input file
     * @param deleteFileOnTrash si le fichier doit etre emarque sur suppression
     * @throws IOException en cas d'echec d'ecriture
     * @return si tout le fichier a pu etre lu
     */
    public boolean load(final File input, boolean deleteFileOnTrash) throws IOException {
    	if (deleteFileOnTrash) {
    		_inputFile = input;
    	}
        boolean     result = true;
        FileInputStream        in = null;
        try {
            String   path = input.getPath();
            in  = new FileInputStream(input);
            int      limit = limit();
            // Buffer size example: a 100000-byte file with limit 30000 gives min(100000, 5000) =
            // 5000, then min(5000, 30000) + 1 = 5001 bytes. An empty file gives a 1-byte buffer,
            // the first read returns -1, and result stays true.
            int      size  = Math.min(in.available(), 5000);
            size  = Math.min(size, limit) + 1;
            byte []  buf   = new byte[size];
            int      n     = 1;
            int      cumul = 0;
            

            // The loop stops at end of file or once cumul reaches the limit. The last chunk is
            // appended whole, so the shown text can pass the limit by up to one buffer.
            while (n > 0 && cumul < limit) {
                n   = in.read(buf);
                if (n > 0) {
                    // Each chunk is decoded on its own with the platform default charset.
                    _ctrlTxt.append(new String(buf, 0, n));
                    cumul += n;
                }
            }

            // Reaching the limit, even exactly, counts as a file too large to show in full.
            if (cumul < limit) {
            	// On a lu l'essentiel
            } else {
            	_ctrlTxt.append("\n\nToo large file...");
            	_ctrlFilePath.setText(path);
            	_ctrlFilePath.setVisible(true);
            	_ctrlFileBut.setVisible(true);
                
                _ctrlFileBut.addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						Desktop 	desktop = Desktop.getDesktop();
						if (desktop.isSupported(Desktop.Action.OPEN)) {
							try {
								// Opens the original file rather than the truncated text; an
								// IOException here is ignored.
								desktop.open(input);
							} catch (IOException e1) {
								// Ignore
							}
						}
					}
				});
            	
            	result = false;
            }

        } finally {
            if (in != null) {
            	try {
            		in.close();
            	} catch (IOException e) {
            		e.printStackTrace();
            		// Tant pis
            	}
            }
        }

        // Moves the caret back to the top, since the appends left it at the end.
        _ctrlTxt.setCaretPosition(0);
        _ctrlTxt.repaint();
        
        return result;
    }
    
    protected abstract String getLabel();

    /** {@inheritDoc} */
    public Component getPanel() {
        return this;
    }

    /**
     * Unknown keys yield null; the default sizes are returned as strings.
     */
    public String getInfo(String key) {
        if (key.equals("ppanel.title")) {
            return "Informations ...";
        }
        if (key.equals("ppanel.default.width")) {
            return "400";
        }
        if (key.equals("ppanel.default.height")) {
            return "300";
        }
        return  null;
    }

    
    public Icon getIcon(String key) {
        if (key.equals("ppanel.icon")) {
            return ResIcoCore.getImageIcon("MSG_INFO");
        }
        return null;
    }
}
