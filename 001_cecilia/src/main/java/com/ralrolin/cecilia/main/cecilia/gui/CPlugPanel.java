package com.ralrolin.cecilia.main.cecilia.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.PlugModel;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.PlugPanelExtend;
import com.ralrolin.cecilia.core.pluginmanager.ExtendedPlugable;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Cecilia toolkit for a panel for the core plug in mecanism.
 * An internal frame is construct from a {@link PlugPanel}.
 */
public class CPlugPanel
  extends CInternalFrame
  implements PlugModel
{
  /**
   * The panel.
   */
  PlugPanel _panel;

  /**
   * True if reference to data object should be kept.
   */
  boolean   _persist;

  /**
   * The frame plugable.
   */
  ExtendedPlugable _plugable;

  /**
   * DBFolder where a call to save print image and others action on the
   * panel must be handled.
   */
  DBFolder _dbFolder;

  /**
   * Construction width the mandatory parameters.
   * @param panel - the panel from witch the frame must be created.
   * @param plugable - the window that can be referenced when the frame must
   *                   be placed.
   */
  public CPlugPanel(PlugPanel panel, ExtendedPlugable plugable)
  {
    this(panel, plugable, false);
  }

  /**
   * Construction width the mandatory parameters.
   * @param panel - the panel witch the frame must be created.
   * @param plugable - the window that can be referenced when the frame must
   *                   be placed.
   * @param persist - true if reference on the data object must be kept.
   */
  public CPlugPanel(PlugPanel panel, ExtendedPlugable plugable, boolean persist)
  {
    super(panel.getInfo("plugin.name"));
    _panel    = panel;
    _plugable = plugable;
    _persist  = persist;
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(panel.getPanel(), BorderLayout.CENTER);
    getContentPane().add(createClosePanel(), BorderLayout.SOUTH);

    if (_panel instanceof PlugPanelExtend)
    {
      ((PlugPanelExtend)_panel).configCloseable
      (
        new PlugPanelExtend.HelperClose()
        {
          public void close(PlugPanelExtend plug)
          {
            // The helper may be invoked after the frame is already closed; returning early keeps
            // the default close action from running twice.
            if (isClosed())
              return;
            doDefaultCloseAction();
          } // method close
        }
      );
    } // if plugin implements plugin extended interface

    // Computed frame size
    //
    int width = 300;
    String size = panel.getInfo("ppanel.default.width");
    if (size != null) {
      try
      {
        // A value that does not parse as an integer is ignored, so the width stays at 300.
        width = Integer.parseInt(size);
      } // try
      catch(NumberFormatException exc)
      {
      } // catch
    } // if default width
    int height = 300;
    size = panel.getInfo("ppanel.default.height");
    if (size != null) {
      try
      {
        // A value that does not parse as an integer is ignored, so the height stays at 300.
        height = Integer.parseInt(size);
      } // try
      catch(NumberFormatException exc)
      {
      } // catch
    } // if default height
    // pack() lays out the content first; setSize then overrides the packed size, so the frame
    // opens at the configured size (300 by 300 when no info is given).
    pack();
    setSize(width, height);

    // Setting info
    //
    String panelTitle = panel.getInfo("ppanel.title");
    // Without a "ppanel.title" entry, the frame falls back to a fixed title.
    if (panelTitle == null)
      panelTitle = "External frame";
    setTitle(panelTitle);

    String panelButton = panel.getInfo("ppanel.button");
    if (panelButton != null)
      setIconText(panelButton);

    Icon icon = panel.getIcon("ppanel.icon");
    if (icon != null)
    {
      // The same icon is used for both the frame and its button.
      setFrameIcon(icon);
      setButtonIcon(icon);
    } // if an icon is defined
  }

  // --------------------------------------------------------------------------
  // The DBFolder Area
  // --------------------------------------------------------------------------

  /**
   * Defined the DBFolder where a call to save print image must be handled.
   * @param dbFolder - the DBFolder where an asked for saving the page must
   *                   be handled.
   */
  public void setDBFolder(DBFolder dbFolder)
  {
    _dbFolder = dbFolder;
  }

  /**
   * @see PlugModel#getDBFolder
   */
  public DBFolder getDBFolder()
  {
    return _dbFolder;
  }

  /**
   * Returns the plugin implemented by this frame.
   */
  public PlugPanel getPlugPanel()
  {
    return _panel;
  }

  // --------------------------------------------------------------------------
  // The Extended panel Area
  // --------------------------------------------------------------------------

  /**
   * Prints through the extended panel when it supports printing,
   * otherwise uses the default printing.
   */
  public boolean print()
  {
    if (_panel instanceof PlugPanelExtend)
    {
      PlugPanelExtend xPanel = (PlugPanelExtend)_panel;
      // Printing is delegated only when the extended panel reports it can print; otherwise the
      // frame's default printing runs.
      if (xPanel.isPrinting())
      {
        xPanel.print();
        return true;
      } // if panel can be printed
    } // if panel is an extended one

    // Default case
    return super.print();
  }

  /**
   * @see PlugPanelExtend#preview
   */
  public boolean preview()
  {
    if (_panel instanceof PlugPanelExtend)
    {
      PlugPanelExtend xPanel = (PlugPanelExtend)_panel;
      // When the panel is not extended or cannot preview, this falls through to the default
      // preview.
      if (xPanel.isPreviewing())
      {
        xPanel.preview();
        return true;
      }
    }

    // Default case
    return super.preview();
  }

  /**
   * @see PlugPanelExtend#export
   */
  public Object export(String format)
  {
    if (_panel instanceof PlugPanelExtend && format != null)
    {
      // check export validity
      PlugPanelExtend xPanel = (PlugPanelExtend)_panel;
      // A DOCBOOK export is refused with a warning whenever the plugable already has a
      // "docbook.file" page format; null is returned and the panel is never asked.
      if (format.equalsIgnoreCase("DOCBOOK") &&
          _plugable.getPageFormat("docbook.file") != null)
      {
        JOptionPane.showMessageDialog
        (
          JOptionCecilia.getTopContainerOf(_plugable.getWindow()),
          ResMsgCore.getString("KEY_1173"),
          ResMsgVoc.getString("VOC_WARNING"),
          JOptionPane.WARNING_MESSAGE
        );
        return null;
      }

      // Null is returned when the panel is not extended, the format is null, or the panel does not
      // export that format.
      if (xPanel.isExporting(format))
        return xPanel.export(format);
    }

    return null;
  }

  /**
   * See whether the panel is printable or previewable.
   */
  public void toDoWhenActivated()
  {
    super.toDoWhenActivated();
    if (_panel instanceof PlugPanelExtend)
    {
      // Set state of menu/action bar
      //
      Window win = _plugable.getWindow();
      // The PRINT and PRINT_PREVIEW actions are only updated when the owning window is a
      // CeciliaGUI.
      if (win != null && win instanceof CeciliaGUI)
      {
        ((CeciliaGUI)win).getAction("PRINT").
          setEnabled(((PlugPanelExtend)_panel).isPrinting());
        ((CeciliaGUI)win).getAction("PRINT_PREVIEW").
          setEnabled(((PlugPanelExtend)_panel).isPreviewing());
      } // window previously set
    } // if panel implements interface
  }

  /**
   * Disables the print and preview actions.
   */
  public void toDoWhenDeActivated()
  {
    super.toDoWhenDeActivated();
    if (_panel instanceof PlugPanelExtend)
    {
      // Set state of menu/action bar
      //
      Window win = _plugable.getWindow();
      // Both actions are disabled on deactivation so that the next activated frame sets its own
      // state.
      if (win != null && win instanceof CeciliaGUI)
      {
        ((CeciliaGUI)win).getAction("PRINT").setEnabled(false);
        ((CeciliaGUI)win).getAction("PRINT_PREVIEW").setEnabled(false);
      } // window previously set
    } // if panel implements interface
  }

  public void toDoWhenBeClosed()
  {
    // The panel is trashed and released only when this frame does not keep it. After that, _panel
    // is null, and any call that uses it, such as withMemorizedLocation, would fail.
    if (!_persist)
    {
      _panel.trash();
      _panel = null;
    }
    // The panel is released before the superclass close handling runs.
    super.toDoWhenBeClosed();
  }

  // --------------------------------------------------------------------------
  // The PlugModel Area
  // --------------------------------------------------------------------------

  /**
   * @see PlugModel#getInfo
   */
  public String getInfo(String key)
  {
    // The frame answers PlugModel queries only through a panel that is itself a PlugModel;
    // otherwise it answers null.
    if (_panel instanceof PlugModel)
      return ((PlugModel)_panel).getInfo(key);
    return null;
  }

  /**
   * @see PlugModel#getModel
   */
  public IModel getModel(String key)
  {
    if (_panel instanceof PlugModel)
      return ((PlugModel)_panel).getModel(key);
    return null;
  }

  /**
   * @see PlugModel#withMemorizedLocation
   */
  public CInternalFrame.MemorizedLocation withMemorizedLocation()
  {
    return _panel.withMemorizedLocation();
  }

  /**
   * @see PlugModel#withReorganizedFrame
   */
  public boolean withReorganizedFrame()
  {
    return _panel.withReorganizedFrame();
  }
} // class CPlugPanel
