/*
 * Paints a small swatch made of an optional fill rectangle, an optional icon scaled to the area,
 * and an optional border. Each of the three properties has its own value plus an overload flag.
 * When the flag is clear, the collect methods fetch the value from a chain of default renderers.
 * The setters clear a cached snapshot image whenever a value really changes, so getImage rebuilds
 * it. The same resolved or own values also drive XML output, PNG export, ordering, text dumps and
 * an icon relation for a source folder.
 */
package com.ralrolin.cecilia.dbobj.mbsa.component;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class DBIconRenderer
implements
Comparable<DBIconRenderer>
{
    /**
     * The logger takes DBIcon's class name, so its records appear under that logger name rather
     * than under this class.
     */
    private static Logger
    _LOG =
    Logger.getLogger(DBIcon.class.getName())
    ;

    /**
     * Fallback used by the collect methods for each property whose overload flag is false. The
     * collect methods recurse through it, so the chain must end in null and must not loop back.
     */
    DBIconRenderer
    _defaultRenderer =
    null
    ;

    /**
     * When true, the own _dbIcon is used even if it is null, which means "no icon" rather than
     * "ask the default renderer".
     */
    boolean
    _dbIconOverload =
    false
    ;
    DBIcon
    _dbIcon =
    null
    ;

    /**
     * Starts false, so the black default below is used only once this flag is set; until then the
     * border comes from the default renderer chain.
     */
    boolean
    _colorDrawOverload =
    false
    ;
    Color
    _colorDraw =
    Color.black
    ;

    /**
     * With the flag set and _colorFill null, collectColorFill returns null and paint draws no
     * fill.
     */
    boolean
    _colorFillOverload =
    false
    ;
    Color
    _colorFill =
    null
    ;

    public
    DBIconRenderer
    (
        )
    {
        super();
    }
    /**
     * Sets all three flags at once. Passing true gives a renderer whose own values (no icon, black
     * border, no fill) win over any default renderer.
     */
    public
    DBIconRenderer
    (
        boolean iOverload
        )
    {
        super();
        this._dbIconOverload    = iOverload;
        this._colorDrawOverload = iOverload;
        this._colorFillOverload = iOverload;
    }
    /**
     * Only the icon flag follows the argument, and only for a non-null icon; both colours stay
     * unflagged and fall back to the default renderer.
     */
    public
    DBIconRenderer
    (
        DBIcon iDBIcon
        )
    {
        super();
        this._dbIcon          = iDBIcon;
        this._dbIconOverload  = (iDBIcon!=null);
    }

    /**
     * Copies every field by reference, so the default renderer and icon are shared with this
     * object; the cached _imageIcon is not copied, so the copy starts with an empty cache.
     */
    public DBIconRenderer
    getCopy
    (
        )
    {
    DBIconRenderer
    res =
    new DBIconRenderer();

        res._defaultRenderer = this._defaultRenderer;
        res._dbIconOverload  = this._dbIconOverload;
        res._dbIcon          = this._dbIcon;
        res._colorDrawOverload = this._colorDrawOverload;
        res._colorDraw         = this._colorDraw;
        res._colorFillOverload = this._colorFillOverload;
        res._colorFill         = this._colorFill;

        return res;
    }
    public DBIconRenderer
    getDefaultRenderer
    (
        )
    {
        return this._defaultRenderer;
    }
    /**
     * Compared by identity; returns this so calls can be chained like the other setters.
     */
    public DBIconRenderer
    setDefaultRenderer
    (
        DBIconRenderer
        iDefaultRenderer
        )
    {
        if (this._defaultRenderer!=iDefaultRenderer) {
            this._defaultRenderer =
            iDefaultRenderer
            ;
            this._imageIcon = null;
        }
        return this;
    }
    public boolean
    isDBIconOverload
    (
        )
    {
        return this._dbIconOverload;
    }
    /**
     * The parameter name says colour, but it sets the icon overload flag.
     */
    public DBIconRenderer
    setDBIconOverload
    (
        boolean
        iColorOverload
        )
    {
        if (this._dbIconOverload!=iColorOverload) {
            this._dbIconOverload = iColorOverload;
            this._imageIcon = null;
        }
        return this;
    }
    public DBIcon
    getDBIcon
    (
        )
    {
        return this._dbIcon;
    }
    public DBIconRenderer
    setDBIcon
    (
        DBIcon
        iDBIcon
        )
    {
        // Null-safe change test: null to null and equal icons leave the cache alone; any other
        // change stores the icon and clears the cached image.
        if (this._dbIcon!=null?(!this._dbIcon.equals(iDBIcon)):(iDBIcon!=null)) {
            this._dbIcon     = iDBIcon;
            this._imageIcon = null;
        }
        return this;
    }
    public boolean
    isColorDrawOverload
    (
        )
    {
        return this._colorDrawOverload;
    }
    public DBIconRenderer
    setColorDrawOverload
    (
        boolean
        iColorOverload
        )
    {
        if (this._colorDrawOverload!=iColorOverload) {
            this._colorDrawOverload = iColorOverload;
            this._imageIcon = null;
        }
        return this;
    }
    public Color
    getColorDraw
    (
        )
    {
        return this._colorDraw;
    }
    public DBIconRenderer
    setColorDraw
    (
        Color
        iColor
        )
    {
        if (this._colorDraw!=null?(!this._colorDraw.equals(iColor)):(iColor!=null)) {
            this._colorDraw = iColor;
            this._imageIcon = null;
        }
        return this;
    }
    public boolean
    isColorFillOverload
    (
        )
    {
        return this._colorFillOverload;
    }
    public DBIconRenderer
    setColorFillOverload
    (
        boolean
        iColorOverload
        )
    {
        if (this._colorFillOverload!=iColorOverload) {
            this._colorFillOverload =
            iColorOverload
            ;
            this._imageIcon = null;
        }
        return this;
    }
    public Color
    getColorFill
    (
        )
    {
        return this._colorFill;
    }
    public DBIconRenderer
    setColorFill
    (
        Color
        iColor
        )
    {
        if (this._colorFill!=null?(!this._colorFill.equals(iColor)):(iColor!=null)) {
            this._colorFill = iColor;
            this._imageIcon = null;
        }
        return this;
    }

    /**
     * Example: A has no icon overload and its default B has the flag set with icon X, so A returns
     * X; if B had the flag set with a null icon, A would return null without asking further.
     */
    public DBIcon
    collectDBIcon
    (
        )
    {
        if (isDBIconOverload()) {
            return getDBIcon();
        }
        if (this._defaultRenderer!=null) {
            return this._defaultRenderer.
                   collectDBIcon()
                   ;
        }
        return
        null
        ;
    }
    public Color
    collectColorDraw
    (
        )
    {
        if (isColorDrawOverload()) {
            return getColorDraw();
        }
        if (this._defaultRenderer!=null) {
            return this._defaultRenderer.
                   collectColorDraw()
                   ;
        }
        return
        null
        ;
    }
    public Color
    collectColorFill
    (
        )
    {
        if (isColorFillOverload()) {
            return getColorFill();
        }
        if (this._defaultRenderer!=null) {
            return this._defaultRenderer.
                   collectColorFill()
                   ;
        }
        return
        null
        ;
    }
    /**
     * Draws in three layers, fill, then icon, then border, so the border sits on top. fillRect
     * covers w by h pixels, but drawRect outlines x..x+w and y..y+h, one pixel wider and taller.
     */
    public void
    paint
    (
        final Graphics2D
        g,
        int
        x,
        int
        y,
        int
        w,
        int
        h
        )
    {
    // Saved so the finally block can hand g back with its original colour, whatever the layers
    // set.
    Color
    oldColor =
    g.getColor()
    ;
        try {
        Color
        color =
        collectColorFill()
        ;
            if (color!=null) {
                g.setColor(color);
                g.fillRect(x,y,w,h);
            }
        DBIcon
        dbIcon =
        collectDBIcon()
        ;
            if (dbIcon!=null) {
            // The result is used below without a null check, so the resolved icon must supply an
            // image.
            ImageIcon
            icon =
            dbIcon.getImage()
            ;
            Graphics2D
            g2D =
            null
            ;
                try {
                // The icon is first scaled into a w by h ARGB buffer, whose transparent pixels let
                // the fill show through. w and h must be positive, since BufferedImage rejects a
                // zero or negative size.
                BufferedImage
                image =
                new BufferedImage(
                    w,
                    h,
                    BufferedImage.TYPE_INT_ARGB
                    );
                    g2D =
                    image.createGraphics()
                    ;
                    g2D.drawImage(
                        icon.getImage(),
                        0,
                        0,
                        w,
                        h,
                        null
                        );
                    g.drawImage(
                        image,
                        x,
                        y,
                        null
                        );
                }
                finally {
                    // Only the helper graphics created here is disposed; the caller's g stays
                    // usable.
                    if (g2D!=null) {
                        g2D.dispose();
                    }
                }
            }
            color = collectColorDraw();
            if (color!=null) {
                g.setColor(color);
                g.drawRect(x,y,w,h);
            }
        }
        finally {
            g.setColor(oldColor);
        }
    }
    /**
     * Uses only this renderer's own icon, not the resolved one, and adds nothing when it or its
     * folder is null. Otherwise it records one relation of type "OA_IMAG" from the source folder
     * to the icon's folder.
     */
    protected void
    addRelation
    (
        Set<DBRelation> iRelations,
        DBFolder        iFolderSrc,
        String          iTypeSrc
        )
    {
        if (getDBIcon()==null || getDBIcon().getDBFolder()==null) {
            return;
        }
        iRelations.add(
            new DBRelation(
                iFolderSrc,
                iTypeSrc,
                getDBIcon().getDBFolder(),
                "OA_IMAG"
                )
            );
        return;
    }

    /**
     * Joins the overloaded values with ">" in the order fill, icon, draw, then removes the
     * trailing separator. Example: fill and draw flagged gives "fill>draw".
     */
    public String
    toString
    (
        )
    {
    StringBuilder
    buffer =
    new StringBuilder()
    ;
        if (_colorFillOverload) { buffer.append(_colorFill).append(">"); }
        if (_dbIconOverload   ) { buffer.append(_dbIcon).  append(">"); }
        if (_colorDrawOverload) { buffer.append(_colorDraw).append(">");}
        if (!buffer.isEmpty()) {
            buffer.deleteCharAt(buffer.length()-1);
        }
        return buffer.toString();
    }

    /**
     * Compares the own fields in this order: fill flag, fill colour, icon flag, icon reference
     * path, draw flag, draw colour. Each value is compared even when its flag is false.
     * Boolean.compare puts false before true, a null value sorts after a non-null one, and colours
     * are compared by the difference of their packed getRGB values.
     */
    @Override
    public int
    compareTo
    (
        DBIconRenderer
        o
        )
    {
    int
    c =
    0
    ;
        if ((c= Boolean.compare(this._colorFillOverload, o._colorFillOverload))!=0) {
            return c;
        }
        if (this._colorFill!=null) {
            if (o._colorFill==null) {
                return -1;
            }
            if ((c=this._colorFill.getRGB()-o._colorFill.getRGB())!=0) {
                return c;
            }
        }
        else if (o._colorFill!=null) {
            return 1;
        }

        if ((c= Boolean.compare(this._dbIconOverload, o._dbIconOverload))!=0) {
            return c;
        }
        if (this._dbIcon!=null) {
            if (o._dbIcon==null) {
                return -1;
            }
            if ((c=this._dbIcon.getRefPath().compareTo(o._dbIcon.getRefPath()))!=0) {
                return c;
            }
        }
        else if (o._dbIcon!=null) {
            return 1;
        }

        if ((c= Boolean.compare(this._colorDrawOverload, o._colorDrawOverload))!=0) {
            return c;
        }
        if (this._colorDraw!=null) {
            if (o._colorDraw==null) {
                return -1;
            }
            if ((c=this._colorDraw.getRGB()-o._colorDraw.getRGB())!=0) {
                return c;
            }
        }
        else if (o._colorDraw!=null) {
            return 1;
        }

        return
        0
        ;
    }
    /**
     * Writes one tab-indented line per overloaded property. Colours appear as rgb(r,g,b) without
     * alpha, and a flagged null value appears as "null".
     */
    public String
    toStringCompare
    (
        )
    {
    StringBuilder
    buffer =
    new StringBuilder()
    ;
        if (_colorFillOverload) {
            buffer.append("\tColor.Fill=");
            if (this._colorFill==null) {
                buffer.append("null");
            }
            else {
                buffer
                    .append("rgb(")
                    .append(this._colorFill.getRed())  .append(",")
                    .append(this._colorFill.getGreen()).append(",")
                    .append(this._colorFill.getBlue()) .append(")")
                    ;
            }
            buffer.append("\n");
        }
        if (_dbIconOverload   ) {
            buffer.append("\tIcon=");
            if (this._dbIcon==null) {
                buffer.append("null");
            }
            else {
                buffer.append(this._dbIcon.getRefPath());
            }
            buffer.append("\n");
        }
        if (_colorDrawOverload) {
            buffer.append("\tColor.Draw=");
            if (this._colorDraw==null) {
                buffer.append("null");
            }
            else {
                buffer
                    .append("rgb(")
                    .append(this._colorDraw.getRed())  .append(",")
                    .append(this._colorDraw.getGreen()).append(",")
                    .append(this._colorDraw.getBlue()) .append(")")
                    ;
            }
            buffer.append("\n");
        }
        return buffer.toString();
    }

    /**
     * Chooses the output format by a system property: Boolean.getBoolean is true only when the
     * property holds "true", ignoring case.
     */
    public void
    toXML
    (
        Appendable
        out,
        String
        header,
        String
        indent
        )
        throws
        IOException
    {
        // Older format: writes an element only when an icon resolves through the default chain,
        // naming only the icon's folder; otherwise nothing is written.
        if (Boolean.getBoolean("cecilia.BackwardCompatibility.62x")) {
        DBIcon
        dbIcon =
        collectDBIcon()
        ;
            if (dbIcon!=null) {
                out.append(indent).
                append("<").
                append(header)
                ;
                DBObjectXmlUtility.
                writeDBFolder(out, dbIcon.getDBFolder(), null);
                out.append("/>\n");
            }
        }
        else {
            // Current format: always writes the element and adds attributes only for this
            // renderer's own overloaded values, so inherited values stay implicit.
            out.append(indent).
            append("<").
            append(header)
            ;
            if (this._dbIconOverload) {
                if (this._dbIcon!=null) {
                    DBObjectXmlUtility.
                    writeDBFolder(out, this._dbIcon.getDBFolder(), null);
                }
                else {
                    // A flagged null icon is written as an empty refPath, keeping the explicit "no
                    // icon" apart from an absent attribute.
                    out.append(" ").
                    append("refPath").
                    append("=''")
                    ;
                }
            }
            if (this._colorDrawOverload) {
                DBObjectXmlUtility.writeAttrColor(
                    out,
                    "border",
                    (this._colorDraw!=null),
                    this._colorDraw
                    );
            }
            if (this._colorFillOverload) {
                DBObjectXmlUtility.writeAttrColor(
                    out,
                    "filling",
                    (this._colorFill!=null),
                    this._colorFill
                    );
            }
            out.append("/>\n");
        }
        return;
    }

    /**
     * Renders the swatch into a new temporary PNG in the given directory and returns that file, or
     * null when creating, drawing or writing fails.
     */
    public File
    savePNG
    (
        File
        path,
        int
        w,
        int
        h,
        double
        scale
        )
    {
    StringBuilder
    name =
    new StringBuilder(128)
    ;
    DBIcon
    dbIcon =
    collectDBIcon()
    ;
        // The name is built before the try block, so an exception while reading the icon's folder
        // parent is not caught by the handler below.
        if (dbIcon!=null) {
            name.
            append("Icon_").
            append(dbIcon.getDBFolder().getParent().getName()).
            append("_")
            ;
        }
        else {
            name.
            append("Icon_color_")
            ;
        }
    File
    tmpFile =
    null
    ;
        try {
            tmpFile =
            File.createTempFile(name.toString(), ".png", path);
        Graphics2D
        graph =
        null
        ;
        // One pixel is added before scaling and the result is truncated. Example: w=20, h=10,
        // scale=1.5 gives 31 by 16.
        int
        width  =
        (int)((w+1)*scale)
        ,
        height =
        (int)((h+1)*scale)
        ;
        // An RGB image has no alpha, so the white fill below is the background behind any
        // transparent icon pixels.
        BufferedImage
        image =
        new BufferedImage(width,
            height, BufferedImage.TYPE_INT_RGB);
            graph =
            image.createGraphics();
            graph.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
            graph.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            graph.setClip(
                0,
                0,
                width,
                height);
            graph.setColor(java.awt.Color.white);
            graph.fillRect(
                0,
                0,
                width,
                height);
            // Paint gets one pixel less than the scaled size, so drawRect ends on the last pixel
            // column and row of the image, and the clip set above bounds the drawing to the image.
            paint(graph, 0, 0, width-1, height-1);
        // The PNG goes into the file reserved by createTempFile above, so each call yields a new
        // file.
        ImageIO.write(image, "png", tmpFile);
        }
        catch (Throwable th) {
            // Any Throwable is logged at INFO and ends in a null result rather than an exception
            // for the caller.
            _LOG.log(
                Level.INFO,
                "Probleme lors de la sauvegarde de l'image de simulation : "+toString(),
                th);
            tmpFile = null;
        }
        return tmpFile;
    }

    /**
     * Cached snapshot for getImage, w+1 by h+1 pixels. Every setter sets it back to null when its
     * value changes.
     */
    ImageIcon
    _imageIcon =
    null
    ;
    /**
     * Synchronized so two threads cannot build or replace the cached snapshot at the same time.
     */
    public synchronized ImageIcon
    getImage
    (
        int
        w,int h
        )
    {
        // An existing cached icon is dropped when its width plus one differs from w or its height
        // plus one differs from h.
        if (_imageIcon!=null) {
            if ((_imageIcon.getIconWidth ()+1!=w) ||
                (_imageIcon.getIconHeight()+1!=h)
                ) {
                _imageIcon = null;
            }
        }

        if (_imageIcon==null) {
            BufferedImage
            image =
            new BufferedImage(w+1,h+1, BufferedImage.TYPE_INT_RGB)
            ;
        Graphics2D
        graph =
        image.createGraphics()
        ;
            graph.setRenderingHint(
                RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
            graph.setRenderingHint(
                RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            graph.setColor(java.awt.Color.white);
                graph.fillRect(
                    0,
                    0,
                    w+1,
                    h+1);
            // Painting with w and h puts the border's right and bottom edges on pixel w and h, the
            // last column and row of the w+1 by h+1 image.
            paint(graph,0,0,w,h);
            _imageIcon = new ImageIcon(image);
        }
        return _imageIcon;
    }

}
