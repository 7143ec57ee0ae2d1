package com.ralrolin.cecilia.dbobj.faulttree.ft.grf;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.IUser;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTComputeParameters;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.pref.FTEquationViewPrintPreferencies;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class FGBookPageRenderer
{
    private static Logger _LOG  = Logger.getLogger(FGBookPageRenderer.class.getPackage().getName());

    protected FGBook     _fgBook;
    /**
     * Set on the first display call so that the book's preparePaint runs only once for this
     * renderer; it is never reset.
     */
    boolean              _bPrepareBook = false;

    /**
     * Loaded once in the constructor; stays null when the property is unset or empty or the read
     * fails, and then no logo is drawn whatever _bWithLogo says.
     */
    BufferedImage        _logo         = null;

    boolean              _bWithOwner;
    boolean              _bWithCompute;
    boolean              _bWithLinks;
    boolean              _bWithLogo;
    boolean              _bWithCopyright;

    /**
     * Uses the default locale's date-time style until updateFromPreferencies replaces it;
     * getAbstractOwner formats its dates with it.
     */
    DateFormat           _dateFormat   = DateFormat.getDateTimeInstance();

    /* ------------------------------------------------------------------------------------------ */

    public FGBookPageRenderer(FGBook fgBook)
    {
        _fgBook  = fgBook;

        // The logo path comes only from this system property.
        String pathLogo = System.getProperty("cecilia.export.print.logo");
        if ( pathLogo != null && pathLogo.length() > 0 )
        {
            try {
                // A failed read is logged and the renderer is still built, just without a logo.
                _logo = ImageIO.read( new File(pathLogo) );
            } catch (IOException err) {
                _LOG.info("Impossible de charger le logo d'impression : " + pathLogo );
                _LOG.log(Level.FINEST,"Exception lors de la lecture du logo d'impression",err);
            }
        }

        // Every content block is enabled by default.
        _bWithCopyright = true;
        _bWithLogo = true;
        _bWithLinks = true;
        _bWithCompute = true;
        _bWithOwner = true;
    }

    /* ------------------------------------------------------------------------------------------ */

    public FGBookPageRenderer setWithOwner(boolean value)     { _bWithOwner = value; return this; }
    /**
     * Each setter returns this so that options can be chained after construction.
     */
    public FGBookPageRenderer setWithCompute(boolean value)   { _bWithCompute = value; return this; }
    public FGBookPageRenderer setWithLinks(boolean value)     { _bWithLinks = value; return this; }
    public FGBookPageRenderer setWithLogo(boolean value)      { _bWithLogo = value; return this; }
    public FGBookPageRenderer setWithCopyright(boolean value) { _bWithCopyright = value; return this; }

    /* ------------------------------------------------------------------------------------------ */

    public FGBook getBook() { return _fgBook; }

    /* ------------------------------------------------------------------------------------------ */

    public void updateFromPreferencies(Preferencies prefs)
    {
        PluginWithOptions opts = prefs.getOptions( FTEquationViewPrintPreferencies.PREF_KEY );
        if ( opts != null && opts instanceof FTEquationViewPrintPreferencies )
        {
            FTEquationViewPrintPreferencies options = (FTEquationViewPrintPreferencies)opts;
            _bWithOwner = options.getPref("Content.Owner").isSelected();
            _bWithCompute = options.getPref("Content.Analysis").isSelected();
        }
        PluginWithOptions opts1 = prefs.getOptions( GeneralTextPreferencies.PREF_KEY );
        if ( opts1 != null && opts1 instanceof GeneralTextPreferencies )
        {
            GeneralTextPreferencies gpref = (GeneralTextPreferencies)opts1;
            _dateFormat = gpref.getDateFormat();
        }
    }

    /* ------------------------------------------------------------------------------------------ */

    private enum Position { TopLeft, TopRight, BottomLeft, BottomRight };

    /**
     * Draws the lines of buf as one block in a corner of a wf by hf area whose origin is the
     * current translation, with a margin of half a line height. Right positions share one left x
     * taken from the widest line, so the block is left-aligned internally. Example: hTxt=12 and 3
     * lines at BottomLeft give baselines hf-30, hf-18 and hf-6; at TopLeft they are 12, 24 and 36.
     */
    private void printBuffer(Graphics2D g, String[] buf, Position pos, double wf, double hf)
    {
        FontMetrics fm = g.getFontMetrics();
        int hTxt = fm.getHeight();

        // The widest line only matters for the right-hand positions.
        int w = 0;
        for( int i=0; i<buf.length; i++) {
            int w1 = fm.stringWidth(buf[i]);
            if ( w1 > w ) w = w1;
        }
        for( int i=0; i<buf.length; i++) {
            switch( pos )
            {
            case TopLeft:
                g.drawString(buf[i], hTxt/2, hTxt*(i+1)); 
                break;

            case TopRight:
                { int x = (int)(wf - w - hTxt/2);
                    g.drawString(buf[i], x, hTxt*(i+1)); 
                }
                break;

            case BottomLeft:
                { int y = (int)(hf - hTxt*(buf.length-i) + hTxt/2 );
                  g.drawString(buf[i], hTxt/2, y); 
                }
                break;

            case BottomRight: 
                { int x = (int)(wf - w - hTxt/2);
                  int y = (int)(hf - hTxt*(buf.length-i) + hTxt/2 );
                  g.drawString(buf[i], x, y); 
                }
                break;

            }
        }
    }

    /* ------------------------------------------------------------------------------------------ */

    private String getUserName(IUser iUser)
    {
        // A null user prints as "???". A DBUser shows its name, and any other user shows its
        // login.
        if ( iUser == null )            return "???";
        if ( iUser instanceof DBUser )  return ((DBUser)iUser).getName();
        return iUser.getLogin();
    }

    /**
     * Builds a creation line, naming the creator only when the folder is a version whose object
     * has an "object.creator" property, and adds a modification line. It never returns null, so
     * the owner block is drawn whenever _bWithOwner is set.
     */
    private String getAbstractOwner()
    {
        DBFolder dbFolder = _fgBook.getEquation().getDBFolder();
        StringBuilder sb = new StringBuilder(512);
        DBObjProperty dbObjProp = null;
        if ( dbFolder.isVersion() && dbFolder.getObject() != null ) dbObjProp = dbFolder.getObject().getProperty("object.creator");

        // Date de creation de la version
        if ( dbObjProp != null )
            sb.append( ResMsgCore.msgFormat("MSG_DATE_CREATE_WITH_USER",
                                            _dateFormat.format( dbFolder.getDateCreate() ),
                                            dbObjProp.getValue() ) );
        else
            sb.append( ResMsgCore.msgFormat("MSG_DATE_CREATE",
                                            _dateFormat.format( dbFolder.getDateCreate() ) ) );

        // Date de derniere modif
        if ( dbFolder.getDateModify() != null
                && dbFolder.getUserModify() != null )
        {
            // The modification line is added only when both the date and the user of the last
            // change are known.
            sb.append("\n");
            sb.append( ResMsgCore.msgFormat("MSG_DATE_MODIFY",
                                            _dateFormat.format( dbFolder.getDateModify() ),
                                            getUserName( dbFolder.getUserModify() ) ) );
        }

        return sb.toString();
    }

    /**
     * Builds the analysis summary: the flight phase heading with its duration formatted by
     * formatHMS, plus the one-hour suffix when that option is set, then the compute type label
     * with its average attribute in brackets when present.
     */
    private String getAbstractCompute()
    {
        FTComputeParameters ftCompute = _fgBook.getEquation().getComputeParameters();

        StringBuilder sb = new StringBuilder(512);

        sb.append( ResMsgVoc.getString("VOC_FLIGHT_PHASE") ).append(" :                   \n");
        sb.append("  ").append( ResMsgArbor.getString("KEY_0413") ).append(" : \n");
        sb.append("  ").append( ResMsgVoc.getString("VOC_DURATION") ).append(" : ").append( ResMsgArbor.formatHMS(ftCompute.getTime()) );
        if ( ftCompute.isOneHourOption() ) sb.append(" ").append( ResMsgArbor.getString("KEY_0837") );
        sb.append("\n");
        sb.append( ftCompute.getType().getLabel() );
        if ( ftCompute.getAverageAttribute() != null ) sb.append(" (").append(ftCompute.getAverageAttribute()).append(")");
        sb.append("\n");

        double averageDuration = ftCompute.getFlightDuration();
        // A NaN flight duration means there is no average flight, so its two lines are left out.
        if ( !Double.isNaN(averageDuration) )
        {
            sb.append( ResMsgObj.getString("DLG_AVERAGEFLIGHT_LABEL") ).append(" :                   \n");
            sb.append("  ").append( ResMsgVoc.getString("VOC_DURATION") ).append(" : ").append( ResMsgArbor.formatHMS( averageDuration ) ).append("\n");
        }

        // Supprimer le caractere \n en fin de Buffer
        if ( sb.length() > 0 ) sb.deleteCharAt( sb.length() - 1 );

        return sb.toString();
    }

    private String getAbstractLinks(int pageIndex)
    {
        // Lists the links of the variables on this page only.
        FGContent fgContent = _fgBook.getPageAt(pageIndex).getContent();
        Set<String> markSet = new HashSet<String>();

        StringBuilder sb = new StringBuilder(512);
        Iterator<FGVariable> iVars = fgContent.iterator();
        // The first variable of the content is the page's output and is never listed.
        if ( iVars.hasNext() ) iVars.next(); // sauter la variable de sortie de page (la premiere)

        while ( iVars.hasNext() )
        {
            FGVariable fgVar = iVars.next();
            FTVariableAbstract ftVar = fgVar.getVar();
            if ( ftVar.getLink() != null )
            {
                String mark = fgVar.getMark();
                // Duplicates are detected by mark, falling back to the variable name, so a linked
                // variable that appears twice on the page gives a single line.
                if ( mark == null ) mark = ftVar.getName(); // verification de doublon par mark
                if ( markSet.contains(mark) ) continue;
                markSet.add( mark );

                sb.append(mark).append(" : ");
                // Each line is "mark : ref path of the linked subtree's folder", followed by the
                // generic in brackets when it is non-empty.
                sb.append( ftVar.getLink().getSubTree().getDBFolder().getRefPath() );
                String generic = ftVar.getLink().getGeneric();
                if ( generic != null && generic.length() > 0 )
                    sb.append("   [").append( generic ).append("]");
                sb.append("\n");
            }
        }
        // Supprimer le caractere \n en fin de Buffer
        if ( sb.length() > 0 ) sb.deleteCharAt( sb.length() - 1 );
        // Returns null when no linked variable was found, so preparePrint draws no links block.
        return sb.length() == 0 ? null : sb.toString();
    }

    /* ------------------------------------------------------------------------------------------ */

    protected Dimension preparePrint(Graphics2D g, double wpf, double hpf, double zoomInfo, int pageIndex)
    {
        // Sizes are worked in units multiplied by zoomInfo, and the graphics are scaled by
        // 1/zoomInfo so those units map back to the page. Example: wpf=500 and zoomInfo=2 give
        // wImg=1000.
        double wImg = wpf * zoomInfo;
        double hImg = hpf * zoomInfo;

        g.scale(1.0/zoomInfo,1.0/zoomInfo);

        // Dessin du logo (optionnel) (en haut a gauche)
        if ( _bWithLogo && _logo != null )
        {
            // 1) Determination de la taille du logo
            //    - echelle de 1/3, limitee a la largeur et au tiers de la hauteur
            double scaleLogo = ( 1.0 / 3.0 );
            // The logo starts at one third of its size and is shrunk to fit the width, then to a
            // third of the height. Example: a 3000x600 logo with wImg=800 and hImg=1200 gives 1000
            // wide, above 800, so the scale becomes 0.8/3; the height is then 160, below 400, so
            // it is drawn at 800x160.
            double wLogo = _logo.getWidth() * scaleLogo;
            double hLogo = _logo.getHeight() * scaleLogo;
            if ( wLogo > wImg ) { scaleLogo *= wImg / wLogo; hLogo = _logo.getHeight() * scaleLogo; }
            if ( hLogo > hImg/3 ) { scaleLogo *= ( hImg/3 ) / hLogo; }

            wLogo = _logo.getWidth() * scaleLogo;
            hLogo = _logo.getHeight() * scaleLogo;

            // 2) Dessin du logo
            g.drawImage(_logo,0,0,(int)wLogo,(int)hLogo,null);

            // 3) MAJ de la taille de l'image a utiliser
            
            g.translate(0.0, hLogo);
            // Later drawing starts below the logo.
            hImg = hImg - hLogo;
        }
        
        if( _bWithCopyright)
        {
        	// 3)Droit d'auteur complete par version
	        String txt;
	        if(Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage()))
	        {
	        	txt = System.getProperty("cecilia.export.print.propriete","");
	        }
	        else
	        {
	        	txt = System.getProperty("cecilia.export.print.property","");
	        }
			
			Font oldFont = g.getFont();
			// The transform is saved because the strip is drawn rotated; the finally block
			// restores it even if drawing fails.
			AffineTransform saveAT = g.getTransform();
			int hTxt=0;
			try{
			
				Font font = _fgBook.getContext().getFont( null, -1, 8 );
	            g.setFont( font );
	            FontMetrics fm = g.getFontMetrics();
		
				hTxt=fm.getHeight();
				
				// The origin moves to the bottom-left of the remaining area and rotates a quarter
				// turn, so the text runs bottom to top along the left edge and its baseline offset
				// becomes a distance from that edge.
				g.translate(0,hImg);
				g.rotate(-Math.PI/2);
				
				g.drawString(txt,0,hTxt);
				
				// The second line sits at twice the font height, so after this block hTxt holds
				// the height of both lines.
				hTxt=hTxt*2;
				g.drawString(ResMsgArbor.msgFormat("IO_PRINT_PRODUCTOR",
	                    "Cecilia WorkShop",
	                    "6.3.1") ,0,hTxt);
				
			
			}
			finally
			{
				g.setFont(oldFont);
				g.setTransform(saveAT);
			}
		
			// The strip width is two lines plus 6 units, and the remaining area moves right by
			// that much. Example: a font height of 10 gives a strip 26 wide.
			hTxt=hTxt+6;
			g.translate(hTxt,0);
	        wImg = wImg - hTxt;
        }
        // 4) Affichage du numero de la page
        Font oldFont = g.getFont();
        Stroke oldStroke = g.getStroke();
        int hTxt;
        // The page number and all later header text use the context's default font.
        Font font = _fgBook.getContext().getFont( null, -1, -1 );
        g.setFont( font );

        FontMetrics fm = g.getFontMetrics();
        hTxt = fm.getHeight();

        Stroke locStroke = _fgBook.getContext().getStroke(2,-1,-1,false);
        g.setStroke( locStroke );
        try {
            // Le numero de page
            String txt = ResMsgArbor.msgFormat("IO_PRINT_PAGE_HEADER", pageIndex+1, _fgBook.getNumberOfPages() );
            {
                // The page number is right-aligned to the remaining width, with its baseline at
                // half a line height.
                int x = (int)(wImg - fm.stringWidth(txt));
                g.drawString(txt, x, hTxt/2);
            }

            // 5) MAJ de la taille de l'image a utiliser
            g.translate( 0.0, hTxt );
            // The frame and the rest of the header start one line lower.
            hImg = hImg - hTxt;

            // Frames the whole remaining area, header included.
            g.drawRect(0,0,(int)wImg,(int)hImg);
            int marge = hTxt/2;

            // 6) Affichage du chemin de l'arbre
            String txt1 = ResMsgArbor.msgFormat("IO_PRINT_TREE_PATH", _fgBook.getEquation().getDBFolder().getRefPath() );
            g.drawString(txt1, marge, hTxt);

            // Afficher les parametres MBSA eventuels
            String initialConf  = _fgBook.getEquation().getInitialConfMBSA();
            String modelRef     = _fgBook.getEquation().getModelePathMBSA();
            String target       = _fgBook.getEquation().getTargetMBSA();
            if ( initialConf == null && modelRef == null && target == null )
            {
                // Without MBSA settings, hTxt doubles so that the top-variable line falls one line
                // under the path. Example: 14 gives the path at 14 and the top variable at 28.
                hTxt += hTxt;
            }
            else
            {
                // The MBSA block is right-aligned as a whole: its left x is the smallest of the
                // right-aligned x values of its lines, so every line starts at the same x and the
                // widest ends at wImg minus the margin.
                double minXTxt = Double.MAX_VALUE;
                if ( initialConf != null )
                {
                    initialConf = ResMsgArbor.msgFormat("IO_PRINT_TREE_MBSA_CONF", initialConf);
                    double xTxt = wImg - marge - g.getFontMetrics().stringWidth( initialConf ); 
                    minXTxt = Math.min(minXTxt, xTxt);
                }
                if ( modelRef != null )
                {
                    modelRef = ResMsgArbor.msgFormat("IO_PRINT_TREE_MBSA_MODEL", modelRef);
                    double xTxt = wImg - marge - g.getFontMetrics().stringWidth( modelRef ); 
                    minXTxt = Math.min(minXTxt, xTxt);
                }
                if ( target != null )
                {
                    target = ResMsgArbor.msgFormat("IO_PRINT_TREE_MBSA_TARGET", target );
                    double xTxt = wImg - marge - g.getFontMetrics().stringWidth( target ); 
                    minXTxt = Math.min(minXTxt, xTxt);
                }

                String mbsaSettings = ResMsgArbor.getString("IO_PRINT_TREE_MBSA");
                double xTxt = wImg - marge - g.getFontMetrics().stringWidth( mbsaSettings );
                minXTxt = Math.min( minXTxt, xTxt );

                g.drawString( mbsaSettings, (int)minXTxt, hTxt );
                // The title line is followed by a 5-unit gap before the parameter lines.
                hTxt += g.getFontMetrics().getHeight() + 5;

                if ( initialConf != null )
                {
                    g.drawString(initialConf, (int)minXTxt, hTxt );
                    hTxt += g.getFontMetrics().getHeight();
                }
                if ( modelRef != null )
                {
                    g.drawString(modelRef, (int)minXTxt, hTxt );
                    hTxt += g.getFontMetrics().getHeight();
                }
                if ( target != null )
                {
                    g.drawString(target, (int)minXTxt, hTxt );
                    hTxt += g.getFontMetrics().getHeight();
                }
            }

            // 7) Affichage de la variable principale de la page
            String txt2 = ResMsgArbor.msgFormat("IO_PRINT_TREE_TOP", _fgBook.getPageAt(pageIndex).getTopVar().getName() );
            g.drawString( txt2, marge, hTxt );

            // 8) MAJ de la taille de l'image a utiliser
            marge += hTxt;
            // The header band ends half a line below the top-variable baseline; the origin moves
            // past it and the line drawn next separates it from the tree area.
            g.translate(0,marge);
            hImg = hImg  - marge;

            g.drawLine(0,0,(int)wImg,0);

            // 9) Affichage de l'entete de page
            String textEntete;
            // The owner block goes top-left, the analysis block top-right and the links block
            // bottom-left, all inside the area whose size is returned.
            if ( _bWithOwner && (textEntete = this.getAbstractOwner()) != null )
            {
                String[] strings = textEntete.split("\n");
                printBuffer(g,strings,Position.TopLeft,wImg,hImg);
            }
            if ( _bWithCompute && (textEntete = this.getAbstractCompute()) != null )
            {
                String[] strings = textEntete.split("\n");
                printBuffer(g,strings,Position.TopRight,wImg,hImg);
            }
            if ( _bWithLinks && (textEntete = this.getAbstractLinks( pageIndex )) != null )
            {
                String[] strings = textEntete.split("\n");
                printBuffer(g,strings,Position.BottomLeft,wImg,hImg);
            }
        } finally {
            // Only the font and stroke are restored. The translations stay in place, and display
            // relies on that by drawing the tree in the translated coordinates.
            g.setFont(oldFont);
            g.setStroke(oldStroke);
        }

        // Rounds up so that a fractional remaining size is not truncated.
        return new Dimension( (int)Math.ceil(wImg), (int)Math.ceil(hImg) );
    }

    /* ------------------------------------------------------------------------------------------ */

    public void display(Graphics2D g2, double wpf, double hpf, double zoomInfo, int pageIndex)
    {
        // preparePaint receives the graphics of the first call only.
        if ( !_bPrepareBook ) {
            _bPrepareBook = true;
            _fgBook.preparePaint( g2 );
        }

        // Black is used for the frame and all header text.
        g2.setColor( Color.BLACK ); // Pour la bordure de la page

        Dimension sPF = this.preparePrint( g2, wpf, hpf, zoomInfo, pageIndex );
        // A 10-unit margin is kept on each side of the area left by preparePrint.
        double marge = 10;
        double wPF = sPF.getWidth()  - 2*marge;
        double hPF = sPF.getHeight() - 2*marge;
        double dPF = wPF/hPF;

        Dimension sBo = _fgBook.getSizeAt(pageIndex);
        double wBo = sBo.getWidth();
        double hBo = sBo.getHeight();
        double dBo = wBo/hBo;

        double coef;
        // Comparing aspect ratios picks the limiting side. Example: an area of 600x400 (ratio 1.5)
        // and a page of 1200x400 (ratio 3) give coef=0.5, dx=0 and dy=(400-200)/2=100, so the tree
        // is centred vertically.
        if ( dBo >= dPF ) { // Bords à GAUCHE et A DROITE
            coef = wPF/wBo;
        } else {            // Bords en HAUT et EN BAS
            coef = hPF/hBo;
        }
        // Pages are shrunk to fit but never enlarged.
        if ( coef > 1.0 ) coef = 1.0;

        double dx = (wPF - coef*wBo)/2;
        double dy = (hPF - coef*hBo)/2;

        g2.translate( dx+marge, dy+marge );
        g2.scale(coef,coef);

        // The book paints the page in the translated and scaled coordinates.
        _fgBook.paintAt( pageIndex, g2 );
    }
}
