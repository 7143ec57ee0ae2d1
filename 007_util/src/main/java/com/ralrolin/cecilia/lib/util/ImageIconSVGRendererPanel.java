/*
 * Loads a set of SVG files and shows each one rendered by ResIcoAbstract.getImageRes at 16, 20 and
 * 32 pixels, as enabled and disabled buttons side by side with the file name, one grid row per
 * file. createToolBar builds a strip of 20-pixel buttons for the same files. main asks for a
 * directory, keeps its .svg files in name order, and shows both views in a frame, or exits with -1
 * when nothing could be loaded.
 */
package com.ralrolin.cecilia.lib.util;

import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class ImageIconSVGRendererPanel extends JPanel
{
  /**
   * GridBagLayout is required because loadFiles places every component at explicit grid
   * coordinates.
   */
  public ImageIconSVGRendererPanel()
  {
    super(new GridBagLayout());
  }

  /**
   * @param files
   *          les fichiers images a afficher
   * @return le nbre de fichier charges
   */
  public int loadFiles(Collection<File> files)
  {
    // Clearing first makes a repeated call replace the earlier rows instead of appending to them.
    removeAll();

    // y is both the next row index and the count returned, and it only advances once all three
    // sizes and the label of a file have been added.
    int y = 0;
    for (File child : files)
    {
      try
      {
        URL url = child.toURI().toURL();

        int posX = 0;
        // Each size adds two columns, enabled then disabled, so posX runs from 0 to 5 and the name
        // label lands in column 6.
        for (int size : Arrays.asList(16, 20, 32))
        {
          Image img = ResIcoAbstract.getImageRes(url, size);
          // A null image is turned into an exception so that the catch below logs the file name
          // and the loop moves on to the next file.
          if (img == null) throw new Exception();

          JButton butEnable = new JButton(new ImageIcon(img));
          butEnable.setEnabled(true);
          butEnable.setMargin(new Insets(0, 0, 0, 0));

          add(butEnable, new GridBagConstraints(posX++, y, 1, 1, 0.0, 0.0,
              GridBagConstraints.CENTER, 0, new Insets(5, 5, 5, 5), 0, 0));
          
          JButton butDisable = new JButton(new ImageIcon(img));
          butDisable.setEnabled(false);
          butDisable.setMargin(new Insets(0, 0, 0, 0));

          add(butDisable, new GridBagConstraints(posX++, y, 1, 1, 0.0, 0.0,
              GridBagConstraints.CENTER, 0, new Insets(5, 5, 5, 5), 0, 0));
        }

        // Only the label has weightx 1.0 and horizontal fill, so it takes all the extra width
        // while the buttons keep their natural size.
        add(new JLabel(child.getName()),
            new GridBagConstraints(posX++, y, 1, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));

        y++;
      }
      catch (Exception e)
      {
        System.out.println("Exception durant la lecture de " + child);
      }
    }
    return y;
  }

  public JToolBar createToolBar(Collection<File> files)
  {
    // The toolbar is titled with the parent directory of the first file, so files must not be
    // empty.
    JToolBar toolBar=new JToolBar(files.iterator().next().getParent());
    for (File child : files)
    {
      try
      {
        URL url = child.toURI().toURL();

        Image img = ResIcoAbstract.getImageRes(url, 20);
        if (img == null) throw new Exception();

        JButton butEnable = new JButton(new ImageIcon(img));
        butEnable.setEnabled(true);
        butEnable.setMargin(new Insets(0, 0, 0, 0));
        
        toolBar.add(new JButton(new ImageIcon(img)));
      }
      catch (Exception e)
      {
        System.out.println("Exception durant la lecture de " + child);
      }
    }
    return toolBar;
  }

  public static void main(String[] args)
  {
    try
    {
      // A failure to set the look and feel is only printed, and the default one stays in use.
      UIManager.setLookAndFeel(
          "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    }
    catch (ClassNotFoundException | InstantiationException
        | IllegalAccessException | UnsupportedLookAndFeelException e)
    {
      e.printStackTrace();
    }

    JFileChooser dlgFile = new JFileChooser(".");
    dlgFile.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    if (dlgFile.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
    {
      File dirFile = dlgFile.getSelectedFile();

      if (dirFile != null && dirFile.isDirectory())
      {
        File children[] = dirFile.listFiles();

        // Keying by file name sorts the files, and the panel and the toolbar both iterate the same
        // values in that order.
        TreeMap<String, File> svgChildren = new TreeMap<String, File>();
        for (File child : children)
        {
          if (FileUtility.getFileExt(child.getAbsolutePath()).toLowerCase()
              .equals(".svg")) svgChildren.put(child.getName(), child);
        }

        ImageIconSVGRendererPanel panel = new ImageIconSVGRendererPanel();
        // The frame is only built if at least one file loaded; otherwise control falls through to
        // the exit below, and the return skips that exit.
        if (panel.loadFiles(svgChildren.values()) != 0)
        {
          JFrame frame = new JFrame("SVGRenderer: " + dirFile.getName());
          frame.getContentPane().setLayout(new BorderLayout());
          frame.getContentPane().add(panel.createToolBar(svgChildren.values()),BorderLayout.NORTH);
          frame.getContentPane().add(new JScrollPane(panel),BorderLayout.CENTER);
          frame.pack();
          frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
          frame.setLocationRelativeTo(null);
          frame.setVisible(true);
          return;
        }
      }
    }
    System.exit(-1);
  }
}
