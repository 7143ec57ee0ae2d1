package com.ralrolin.cecilia.plugin.export.wordxml;

import com.ralrolin.cecilia.core.plugin.AbstractPluginModel;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.pluginmanager.ExtendedPlugable;

import java.awt.print.PageFormat;
import java.io.File;

/**
 * Abstract <b>PluginWordXml</b> class.<br>
 * Common methods and attributes to <b>PluginWordXml</b> and <b>PluginConvDocbook</b> plugins.
 * <p>
 */
abstract class PluginAbstractWordXml extends AbstractPluginModel implements PluginMAction {

   /**
    * Method to launch docbook convertor.
    *
    * @param launcher is the Ceclia Launcher instance.
    * @param file is the docbook file.
    * @param startThread starting running Docbook conversion in a thread or not.
    * @return true for a good execution else false.
    */
   protected boolean launchConvert(ExtendedPlugable launcher, File file, boolean startThread) {
      // The thread is built before the page format is checked, so an unmatched format still
      // allocates it but never runs it.
      DocbookThread thread = new DocbookThread(launcher.getWindow(), file);
      PageFormat pFormat = launcher.getPageFormat("word.file");
      if (pFormat != null) {
         String typeOfPage = computeTypeOfPage(pFormat);
         // An empty type means the size matched no known format; the caller then reports a page
         // format error or deletes the output.
         if (!typeOfPage.isEmpty()) {
            thread._pageFormat = typeOfPage;
            int pOrientation = pFormat.getOrientation();
            thread._pageOrientation = pOrientation;
            if (startThread) {
               // realiseDo is the threaded start; executeAction runs the conversion in the calling
               // thread.
               thread.realiseDo();
            } else {
               thread.executeAction();
            }
            return true;
         }
      }
      return false;
   }

   /**
    * Method to compute page format.
    *
    * @param pf is the PageFoprmat instance.
    * @see java.awt.print.PageFormat
    * @return page format A0, A1, A2,'LETTER', ...
    */
   protected String computeTypeOfPage(PageFormat pf) {
      // Sizes are truncated to whole points before matching, so 595.3 becomes 595.
      int w = (int) pf.getWidth();
      int h = (int) pf.getHeight();
      int tp = w;
      // In landscape the width and height are swapped so that tp is always the portrait width and
      // h the portrait height.
      if (pf.getOrientation() == PageFormat.LANDSCAPE) {
         tp = h;
         h = w;
      }
      // A0 allows a 10 point tolerance; every other size allows only 2 points.
      if (Math.abs(2380 - tp) < 10)
         return "A0";
      if (Math.abs(1684 - tp) < 2)
         return "A1";
      if (Math.abs(1190 - tp) < 2)
         return "A2";
      if (Math.abs(842 - tp) < 2)
         return "A3";
      if (Math.abs(728 - tp) < 2)
         return "B4";
      // A width near 612 is reported as LETTER only when the height is near 792; otherwise
      // matching falls through to the A4 and B5 tests.
      if (Math.abs(612 - tp) < 2)
         if (Math.abs(792 - h) < 2)
            return "LETTER";
      if (Math.abs(595 - tp) < 2)
         return "A4";
      if (Math.abs(515 - tp) < 2)
         return "B5";
      return "";
   }

}
