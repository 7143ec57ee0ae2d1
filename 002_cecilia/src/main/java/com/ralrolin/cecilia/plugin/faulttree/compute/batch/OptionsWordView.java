/*
 * Holds page setup for exported documents, an orientation plus width and height in points, and
 * turns it into a java.awt.print PageFormat with a 1 cm margin on every side. The nested
 * OptionsTreeView adds a flag and a level, and extends equals, hashCode and the HTML summary from
 * appendAbstract, each calling the base version first. The copy constructors on both classes copy
 * every field.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.batch;

import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;

public class OptionsWordView
{
    /**
     * A PageFormat orientation constant such as PORTRAIT; width and height are in points.
     */
    public int _pageOrientation;
    public int _pageWidth;
    public int _pageHeight;

    // 1 cm expressed in points
    public static double DEFAULT_MARGIN = 28.34645669291339;

    /**
     * Package-private; the no-argument OptionsTreeView constructor runs it implicitly, so both
     * classes start portrait at 595 x 841 points.
     */
    OptionsWordView()
    {
        this._pageOrientation = PageFormat.PORTRAIT;
        this._pageWidth = 595;
        this._pageHeight = 841;
    }

    public OptionsWordView(OptionsWordView src)
    {
        this._pageOrientation = src._pageOrientation;
        this._pageWidth = src._pageWidth;
        this._pageHeight = src._pageHeight;
    }

    /**
     * Starts from the printer job's default page, then overrides orientation and paper size; the
     * imageable area is inset by DEFAULT_MARGIN on each side, so the default 595-point width
     * leaves about 538.3 points.
     */
    public PageFormat createPageFormat()
    {
        PrinterJob job = PrinterJob.getPrinterJob();
        PageFormat pageFormat = job.defaultPage();
        pageFormat.setOrientation(this._pageOrientation);
        Paper paper = pageFormat.getPaper();
        paper.setSize(this._pageWidth, this._pageHeight);
        paper.setImageableArea(DEFAULT_MARGIN, DEFAULT_MARGIN,
                               paper.getWidth() - (2.0 * DEFAULT_MARGIN),
                               paper.getHeight() - (2.0 * DEFAULT_MARGIN));
        pageFormat.setPaper(paper);
        return pageFormat;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof OptionsWordView))
        {
            return false;
        }
        // Verify fields
        OptionsWordView treeView = (OptionsWordView) obj;
        // Compares only the three page fields; a subclass instance with equal page fields also
        // passes here.
        if (treeView._pageHeight != this._pageHeight)
        {
            return false;
        }
        if (treeView._pageOrientation != this._pageOrientation)
        {
            return false;
        }
        if (treeView._pageWidth != this._pageWidth)
        {
            return false;
        }
        return true;
    }

    /**
     * Starting from zero, this works out to (orientation * 3 + height) * 5 + width; the defaults
     * give (1 * 3 + 841) * 5 + 595 = 4815, with PORTRAIT being 1.
     */
    @Override
    public int hashCode()
    {
        int hashCode = 0;
        hashCode *= 2;
        hashCode += this._pageOrientation;
        hashCode *= 3;
        hashCode += this._pageHeight;
        hashCode *= 5;
        hashCode += this._pageWidth;
        return hashCode;
    }

    /**
     * Appends the localized setup line built from page size and orientation, then an HTML line
     * break.
     */
    public void appendAbstract(StringBuilder buffer)
    {
        buffer.append(ResCompute.msgFormat("BATCH_EXPORT_TREE_MSG_SETUP", ExportItem.formatToString(this._pageWidth, this._pageHeight, this._pageOrientation)));
        buffer.append("<br/>");
    }

    public static class OptionsTreeView extends OptionsWordView
    {
        public boolean _gsrAuto;
        public int _gsrLevel;

        public OptionsTreeView()
        {
            this._gsrAuto = true;
            this._gsrLevel = 3;
        }

        public OptionsTreeView(OptionsTreeView src)
        {
            super(src);
            this._gsrAuto = src._gsrAuto;
            this._gsrLevel = src._gsrLevel;
        }

        /**
         * The base equals first checks type and page fields; this adds that the other object must
         * be an OptionsTreeView with the same flag and level.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (!super.equals(obj))
            {
                return false;
            }
            if (!(obj instanceof OptionsTreeView))
            {
                return false;
            }
            // Verify fields
            OptionsTreeView treeView = (OptionsTreeView) obj;
            if (treeView._gsrAuto != this._gsrAuto)
            {
                return false;
            }
            if (treeView._gsrLevel != this._gsrLevel)
            {
                return false;
            }
            return true;
        }

        /**
         * Extends the base hash as (base * 7 + level) * 11 + flag; the defaults give (4815 * 7 +
         * 3) * 11 + 1 = 370789.
         */
        @Override
        public int hashCode()
        {
            int hashCode = super.hashCode();
            hashCode *= 7;
            hashCode += this._gsrLevel;
            hashCode *= 11;
            hashCode += (this._gsrAuto ? 1 : 0);
            return hashCode;
        }

        /**
         * The level line is added only when _gsrAuto is set, and it is not followed by a line
         * break.
         */
        @Override
        public void appendAbstract(StringBuilder buffer)
        {
            super.appendAbstract(buffer);
            if (this._gsrAuto)
            {
                buffer.append(ResCompute.msgFormat("BATCH_EXPORT_TREE_MSG_GSR" , this._gsrLevel));
            }
        }
    }
}
