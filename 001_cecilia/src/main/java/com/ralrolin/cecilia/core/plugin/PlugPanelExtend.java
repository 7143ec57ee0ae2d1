package com.ralrolin.cecilia.core.plugin;

import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.io.File;

/**
 * Panel with optional print, preview, export and copy abilities, each queried before use.
 */
public interface PlugPanelExtend extends PlugPanel
{
  /** implementation of capacities related to panel */
  
  /** @return true if this panel accept to be printed */
  public boolean isPrinting();
  
  /** Print all according to given printer settings. */
  public void print();
  
  /** @return true if this panel accept to be preview */
  public boolean isPreviewing();
  
  /** Preview component. */
  public void preview();
  
  /** Create pageable.
   * @param format current format.
   * @param prefs printer preferencies.
   * @return Pageable for this panel.
   */
  public Pageable createPageable(PageFormat format, Preferencies prefs);
  
  /**
   * Format names given to isExporting and export.
   */
  public final static String EXPORT_FORMAT_XML = "XML";
  public final static String EXPORT_FORMAT_DOCBOOK = "DOCBOOK";
  public final static String EXPORT_FORMAT_ARALIA = "ARALIA";
  public final static String EXPORT_FORMAT_ALTARICA = "ALTARICA";
  /** @return true if given export format is accepted. */
  public boolean isExporting(String format);
  
  /** Export the panel
   * @param format accepted format.
   * @return File generated, else null.
   */
  public File export(String format);
  
  /** Copy panel.
   * @return <CODE>true</CODE> if successfull.
   */
  public boolean copy();
  
  /**
   * Callback that the panel uses to ask its owner to close it.
   */
  public interface HelperClose
  {
    public void close(PlugPanelExtend panel);
  }
  
  /**
   * Hands the closing helper to the panel; the result tells whether the panel accepts it.
   */
  public boolean configCloseable(HelperClose helper);
}
