package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaForm;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGroup;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaImage;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLine;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPolygone;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaText;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Command that edits the display properties of every selected, unlocked visio graphic on the
 * visible sheets in one dialog, and keeps each graphic's original properties so undo can restore
 * them.
 */
public class OCmdEditVisio extends OCCmd
  {
    /**
     * UNDEF and NaV are negative so every "value >= 0" test in affect treats them as "leave
     * unchanged"; real values (coordinates, flags, ordinals) must stay non-negative.
     */
    public static final int UNDEF              = -3;                 // misc init value

    /**
     * Also reused as the dialog's "partial" opaque state for ccb, where affect sets the background
     * colour but leaves opacity alone.
     */
    public static final int NaV                = -2;                 // text : not an unique value
    List<GrfProps>         _graphics;                                // list of potential graphics
    /**
     * Built from the dialog in prepareDo; fields the user did not validate stay UNDEF and are
     * skipped when applied.
     */
    GrfProps                  _propertyDo;                         // properties / redo

    private enum                 TypeVisio { GROUP, LINE, POLYGONE, TEXT, ICON, FORM }     // type graphic
    /**
     *    internal structure to store properties of an Alga Graph
     */
    private static class GrfProps
      {
        AlgaGraph _grf;                                             // associated AlgaGraph
        TypeVisio _type;                                            // type
        int x, y, w, h;                                             // coordinates
        /**
         * ccf/ccb are "is defined" flags beside the packed RGB values cf/cb; read graphics use 0
         * for ccf, the dialog sets 1, and affect only tests ccf >= 0.
         */
        int ccf, cf;                                                // primary color
        int ccb, cb;                                                // background color
        int ab, ae;                                                 // arrows
        int fb, fi, fs, ah, av;                                     // font description
        boolean bDiffText;                                          // diff text
        String text;                                                // text of AlgaText or null if multiple
        boolean bDiffIcon;                                          // diff icon
        DBIcon dbIcon;                                              // icon of AlgaImage

        /**
         *    empty GrfProps (all properties undefined)   
         */
        GrfProps()
          {
            // Every numeric field starts UNDEF so combine takes the first defined value, and
            // affect ignores the field unless it is set.
            x = y = w = h = UNDEF;
            cf = ccf = cb = ccb = UNDEF;
            ab = ae = UNDEF;
            fb = fi = fs = ah = av = UNDEF;
            bDiffText = false;
            text = null;
            bDiffIcon = false;
            dbIcon = null;
          }
        /**
         *    build visio properties from graph      
         *    @param grf graph to read the properties from
         */
        GrfProps(AlgaGraph grf)
          {
            // Snapshot of the graphic before editing; undo applies it back through affect(null).
            this();
            _grf = grf;                                             // store reference

            // Order matters: AlgaImage and AlgaText are tested inside the AlgaForm branch, so a
            // subtype check must come before the more general one.
            if (grf instanceof AlgaGroup)
              { _type = TypeVisio.GROUP;                            // group
                x = grf.getX();                                     // => only (x,y)
                y = grf.getY();
              }                                                     // end if group
            else
            if (grf instanceof AlgaForm)
              {                                                     // graphic form
                        x = grf.getX();
                        y = grf.getY();
                        w = ((AlgaForm) grf).getWUser();            // => add (w, h)
                        h = ((AlgaForm) grf).getHUser();

                if (grf instanceof AlgaImage)                       // icon
                  {
                    _type = TypeVisio.ICON;                         // icon
                    dbIcon = ((AlgaImage) grf).getDBIcon();         // store icon
                  }
                else
                  {                                                 // standart graph with color
                    // 0 marks the foreground as defined (>= 0); the colour is stored packed in cf,
                    // alpha included by getRGB.
                    ccf = 0;                                        // => add fore / transp / back color
                    cf = grf.getForeground().getRGB();
                    // 1 = opaque, 0 = transparent; the background RGB is read in both cases so it
                    // can be restored on undo.
                    ccb = (grf.isOpaque()) ? 1 : 0;
                    cb = grf.getBackground().getRGB();

                    if (grf instanceof AlgaText)                    // and text
                      {
                        _type = TypeVisio.TEXT;                     // text
                        AlgaText gText = (AlgaText) grf;

                        fs = gText.getFontSize();                   // add font
                        fb = gText.isFontBold() ? 1 : 0;
                        fi = gText.isFontItalic() ? 1 : 0;
                        // Alignments are kept as enum ordinals so they can be merged as ints;
                        // affect turns them back with values()[ordinal].
                        ah = gText.getHorizontalAlignement()
                               .ordinal();
                        av = gText.getVerticalAlignement()
                               .ordinal();
                        text = gText.getText();                     // => add text
                      }                                             // end if text
                    else
                        _type = TypeVisio.FORM;                     // => form
                  }
              }                                                     // end if form
            else
            if (grf instanceof AlgaLine)                            // line
              {
                _type = TypeVisio.LINE;                             // line
                ccf = 0;                                            // => add color (fore)
                cf = grf.getForeground().getRGB();
                ab = ((AlgaLine) grf).isArrowBegin() ? 1 : 0;       // => add arrows (begin / end)
                ae = ((AlgaLine) grf).isArrowEnd() ? 1 : 0;
              }
            else
            if (grf instanceof AlgaPolygone)                        // polygone
              {
                _type = TypeVisio.POLYGONE;                         // polygone
                ccf = 0;                                            // => add color  / transp / back color
                cf = grf.getForeground().getRGB();
                ccb = (grf.isOpaque()) ? 1 : 0;
                cb = grf.getBackground().getRGB();
              }                                                     // end if polygone
          }

        /**
         *    combine undefined / not and unique values      
         */
        private int combine(int ref, int add)
          {
            // Merge rule: UNDEF is neutral, equal values stay, differing values become NaV for
            // good. Example: x 10, 10, 12 gives 10, then 10, then NaV.
            if (add == UNDEF)                                       // add undefined value
                return ref;
            switch (ref)
              {
                case UNDEF: return add;                             // first non incompatible
                case NaV  : return ref;                             // not an unique value  
                default   : return (ref == add) ? ref : NaV;        // ref. equivalent / not an unique value
              }
          }
        /**
         *    combine 2 GrfProps to get the union      
         *    @param other properties to merge into this one
         */
        void combine(GrfProps other)
          {
            x = combine(x, other.x);                                // coordinates
            y = combine(y, other.y);
            w = combine(w, other.w);
            h = combine(h, other.h);

            ccf = combine(ccf, other.ccf);                          // fore : color
            cf = combine(cf, other.cf);
            ccb = combine(ccb, other.ccb);                          // back : color
            cb = combine(cb, other.cb);

            ab = combine(ab, other.ab);                             // line : arrows
            ae = combine(ae, other.ae);

            fb = combine(fb, other.fb);                             // font props
            fi = combine(fi, other.fi);
            fs = combine(fs, other.fs);
            ah = combine(ah, other.ah);
            av = combine(av, other.av);

            // Strings cannot use the int merge: the first non-null text is kept and bDiffText
            // flags a later mismatch, so the dialog gets null for a mixed selection.
            if (text == null)                                       // text
                text = other.text;
            else
            if (!bDiffText && !text.equals(other.text))
                bDiffText = true;
            if (dbIcon == null)                                     // icon
                dbIcon = other.dbIcon;
            else
            if (!bDiffIcon && !dbIcon.equals(other.dbIcon))
                bDiffIcon = true;
          }
        /**
         *    affect graph with this properties    
         *    @param props properties to apply, or null to restore the stored ones
         */
        public void affect(GrfProps props)
          {
            // With null the stored snapshot is applied, which is how undo restores each graphic's
            // own values.
            if (props == null)                                      // if null => use current
                props = this;
            AlgaGraph grf = _grf;                                   // shortcut

            if (grf instanceof AlgaGroup)                           // simple group
              {
                // Negative means UNDEF or NaV, so only a value the user validated moves the
                // graphic.
                if (props.x >= 0) grf.setX(props.x);                // => only (x,y)
                if (props.y >= 0) grf.setY(props.y);
              }                                                     // end if group
            else
            if (grf instanceof AlgaForm)                            // graphic form
              {
                AlgaForm form = (AlgaForm) grf;                     // => set props of AlgaForm

                if (grf instanceof AlgaImage)                       // icon
                  {
                    if (props.dbIcon != null)
                        ((AlgaImage) grf).setDBIcon(props.dbIcon);
                  }                                                 // end if icon
                else
                  {                                                 // standart graph with color
                    // Only the ccf flag is tested; cf may legitimately be negative, since getRGB
                    // with full alpha gives a negative int.
                    if (props.ccf >= 0) grf.setForeground(new Color(props.cf));
                    switch (props.ccb)
                      {
                        case 1        :
                                        grf.setOpaque(true);        // set opaque
                                        grf.setBackground(new Color(props.cb));
                                        break;
                        case 0        :
                                        grf.setOpaque(false);       // no opaque
                                        break;
                        // Opacity differs across the selection and stays per graphic; only the
                        // background colour is applied.
                        case NaV      :
                                        // NaV = defined but non unique                               
                                        grf.setBackground(new Color(props.cb));
                                        break;
                        case UNDEF    : // undefined => do nothing 
                                        break;
                      }
                    if (grf instanceof AlgaText)                    // + props of AlgaText
                      {
                        AlgaText gText = (AlgaText) grf;

                        // setFont needs all three values, so any field not given is filled in from
                        // the graphic's current font.
                        if (props.fs >= 0 || props.fb >= 0 ||
                            props.fi >= 0
                           )                                        // font updated
                            gText.setFont(
                                          props.fs >= 0 ?           // size
                                          props.fs :
                                          gText.getFontSize(),
                                          props.fb >= 0 ?           // bold
                                          props.fb != 0 :
                                          gText.isFontBold(),
                                          props.fi >= 0 ?           // italic
                                          props.fi != 0 :
                                          gText.isFontItalic()
                                         );
                        if (props.ah >= 0)                          // horizontal alignment
                          gText.setHorizontalAlignement(
                           AlgaText.HAlignement.values()[props.ah]);
                        if (props.av >= 0)                          // vertical alignment
                          gText.setVerticalAlignement(
                           AlgaText.VAlignement.values()[props.av]);
                        if (props.text != null)
                          gText.setText(props.text);
                      }
                  }

                // Size and location are applied after the colour and text changes, for every
                // AlgaForm, images included.
                if (props.w >= 0) form.setWUser(props.w);           // props common to AlgaForm
                if (props.h >= 0) form.setHUser(props.h);
                if (props.x >= 0) grf.setX(props.x);
                if (props.y >= 0) grf.setY(props.y);
              }
            else
            if (grf instanceof AlgaLine)                            // line
              {
                if (props.ccf >= 0) grf.setForeground(new Color(props.cf));
                if (props.ab >= 0) ((AlgaLine) grf).setArrowBegin(props.ab != 0);
                if (props.ae >= 0) ((AlgaLine) grf).setArrowEnd(props.ae != 0);
              }                                                     // end if line
            else
            if (grf instanceof AlgaPolygone)                        // polygone
              {
                if (props.ccf >= 0) grf.setForeground(new Color(props.cf));
                switch (props.ccb)
                  {
                    case 1        :
                                    grf.setOpaque(true);            // => set color
                                    grf.setBackground(new Color(props.cb));
                                    break;
                    case 0        :
                                    grf.setOpaque(false);
                                    break;
                    case NaV      :
                                    grf.setBackground(new Color(props.cb));
                                    break;
                    case UNDEF    : // undefined => do nothing     
                                    break;
                  }
              }                                                     // end if polygone
            // Control points depend on position and size, so they are recomputed after every
            // change, undo included.
            grf.computeControlPoints();                             // notify
          }
      }                                                             // end class GrfProps
    /**
     *    constructor
     */    
    public OCmdEditVisio(CeciliaAppl appl, AltaContentEditPanel c)
      {
        super(appl, c);
        _graphics = new ArrayList<GrfProps>(16);
      }

    @Override
    protected boolean prepareDo()
      {
        // Counts per type decide which dialog sections are shown; combine supplies the values to
        // display, with NaV for mixed ones.
        int nbrGroup, nbrLine, nbrPolygone, nbrForm, nbrText, nbrIcon;// nbr of graphics 
                                                                   // record nbr of graphics
        nbrGroup = nbrLine = nbrPolygone = nbrForm = nbrText = nbrIcon = 0;
        GrfProps combine = new GrfProps();                          // global props
        GrfProps curr;                                              // current props
        List<AlgaSheet> sheets = getContent().getSheets();          // all sheets of content
        // Sheets are scanned last to first; redo and undo also walk _graphics backwards, so
        // changes are applied first sheet first.
        for (int i = sheets.size() - 1; i >= 0; i--)                // for all sheets (reverse order)
          { AlgaSheet sheet = sheets.get(i);                        // sel sheet
            if (sheet.isVisible())                                  // if visible
              {                                                     // for all graphs of sheet
                for (AlgaGraph grf : sheet.getGraphs())             // for all graphs
                  {
                     if (grf.isSelected() &&
                          !grf.isLocked() &&
                          grf.isVisio()      )                      // selected, not locked and visio
                      {
                        // The snapshot is taken before the dialog, so _graphics holds the values
                        // undo will restore.
                        curr = new GrfProps(grf);                   // new property for current graphic
                        combine.combine(curr);                      // combine it with global
                        _graphics.add(curr);
                        switch (curr._type)                         // record nbr of graphics per type
                          {
                            case GROUP  : nbrGroup++;     break;
                            case LINE   : nbrLine++;      break;
                            case POLYGONE:nbrPolygone++;  break;
                            case TEXT   : nbrText++;      break;
                            case ICON   : nbrIcon++;      break;
                            case FORM   : nbrForm++;      break;
                          }
                      }
                  }
              }
          }

        // Returning false before the dialog means nothing is shown and no command is recorded.
        if (_graphics.isEmpty())                                    // if no selected graphic to modify
            return false;                                           // => no modification

        VisioPropsDlg dlg = new VisioPropsDlg(                      // dialog
                                              SwingUtilities
                                               .getWindowAncestor(
                                                                  getPanel()
                                                                 ),
                                              getAppl()
                                             );
                                                                    // initialises action according to nature 
                                                                    // of graphics to modify
        dlg.setVisibleLocation(
                               nbrForm + nbrGroup + nbrText +
                               nbrIcon > 0,                         // if  groups, forms, text or icons
                               combine.x,                           // => modification of location
                               combine.y
                              );
        // Groups are left out because GrfProps stores only a location for them.
        dlg.setVisibleSize(
                           nbrForm + nbrText + nbrIcon > 0,         // if forms, texts or icons
                           combine.w,                               // => modification of dimension
                           combine.h
                          );
        dlg.setVisibleColor(
                            nbrForm + nbrText + nbrLine +           // if line, text, or fill form
                            nbrPolygone > 0,
                            combine.ccf,                            // => modification color foreground
                            combine.cf,
                            nbrForm + nbrText + nbrPolygone > 0,    // if polygon/form
                            combine.ccb,                            // => modification color background
                            combine.cb
                           );
        dlg.setVisibleArrows(nbrLine > 0,                           // if lines
                             combine.ab,                            // => modification arrows
                             combine.ae
                            );
        dlg.setVisibleText(
                           nbrText > 0,                             // if texts
                           combine.bDiffText ? null : combine.text,
                           combine.fs,                              // => modification font / alignment
                           combine.fb,
                           combine.fi,
                           combine.ah,
                           combine.av
                          );
        dlg.setVisibleIcon(
                           nbrIcon > 0,                             // if icons
                           combine.bDiffIcon ? null : combine.dbIcon
                          );

        dlg.pack();
        dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(getSource()));
        // The dialog is modal, so the result can be read right after this call returns.
        dlg.setVisible(true);                                       // show dialog and wait response
        if (!dlg.getResult())                                       // if cancel
            return false;
                                                                    // build recorded properties
        _propertyDo = new GrfProps();
        if (dlg.isValidX()) _propertyDo.x = dlg.getValueX();        // coordinates
        if (dlg.isValidY()) _propertyDo.y = dlg.getValueY();
        if (dlg.isValidW()) _propertyDo.w = dlg.getValueW();
        if (dlg.isValidH()) _propertyDo.h = dlg.getValueH();

        if (dlg.isValidFore())                                      // fore color
          { _propertyDo.ccf = 1;
            _propertyDo.cf = dlg.getColorFore()
                                .getRGB();
          }
        // Stays UNDEF when the opaque state was not validated, so opacity and background are left
        // alone.
        _propertyDo.ccb = UNDEF;                                    // init opaque
        if (dlg.isValidBackOpaque())
          { switch (dlg.getBackOpaque())
              {
                case PARTIAL: _propertyDo.ccb = NaV;  break;
                case TRUE   : _propertyDo.ccb = 1;    break;
                case FALSE  : _propertyDo.ccb = 0;    break;
                default     : break;
              }
          }
        if (_propertyDo.ccb == NaV || _propertyDo.ccb == 1)
          { Color color = dlg.getColorBack();
            // A null colour is stored as 0, the packed RGB of fully transparent black.
            if (color == null)
                _propertyDo.cb = 0;                                 // transparent
            else
                _propertyDo.cb = color.getRGB();
          }
        if (dlg.isValidArrowBeg())                                  // arrows
                _propertyDo.ab = dlg.withArrowBeg() ? 1 : 0;
        if (dlg.isValidArrowEnd())
                _propertyDo.ae = dlg.withArrowEnd() ? 1 : 0;
        if (dlg.isValidFontSize()) _propertyDo.fs = dlg.getFontSize();
        if (dlg.isValidFontBold()) _propertyDo.fb = dlg.withFontBold() ? 1 : 0;
        if (dlg.isValidFontItalic()) _propertyDo.fi = dlg.withFontItalic() ? 1 : 0;
        if (dlg.isValidText()) _propertyDo.text = dlg.getValueText(); // text        
        if (dlg.isValidAlignH()) _propertyDo.ah = dlg.getValueAlignH();// text alignment
        if (dlg.isValidAlignV()) _propertyDo.av = dlg.getValueAlignV();
        if (dlg.isValidIcon()) _propertyDo.dbIcon = dlg.getValueIcon();// icon

        return true;
      }                                                             // end prepareDo
    
    /**
     * Applies the change and records it in history only after prepareDo has collected snapshots
     * and dialog values.
     */
    @Override
    protected void firstDo()
      {
        redo();
        getPanel().addHisto(this);
      }
    /**
     *    allows to perform the redo of a command already done    
     *    
     */
    @Override
    public void redo()
      {
        for (int i = _graphics.size() - 1; i >= 0; i--)             // proceed all selected graphics 
                _graphics.get(i)
                         .affect(_propertyDo);                      // change for the desired properties      
        refreshAll();                                               // repaint
      }
    /**
     *    allows to perform the undo of a command    
     *    
     */
    @Override
    public void undo()
      {
        for (int i = _graphics.size() - 1; i >= 0; i--)             // proceed all selected graphics 
                _graphics.get(i)
                         .affect(null);                             // change for the initial properties      
        refreshAll();                                               // repaint
      }

  }                                                                 // end class OCmdEditVisio
