/*
 * Reads an EPS logo file and splits it into parts for embedding in printed output. init parses the
 * %%BoundingBox comment into four integer coordinates, keeps the later non-comment lines as the
 * body, and sets the trailer to EndEPSF. The getters then hand these parts out, and callers supply
 * the opening text through setDebut. Before init runs, the coordinates are zero and the strings
 * are empty.
 */
package com.ralrolin.cecilia.core.cecilia.print;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class LogoEpsf {

    /**
     * Bounding box corners in EPS order: lower-left (x1, y1), then upper-right (x2, y2).
     */
    private int           _x1 = 0, _x2 = 0, _y1 = 0, _y2 = 0;

    private String        _debut = new String("");
    private String        _corps = new String("");
    private String        _fin = new String("");

    public LogoEpsf (){
        super();
    }
    
    /**
     * Returns false if the file cannot be read, ends before a %%BoundingBox line, or reaches
     * %%EndComments first.
     */
    public boolean init(String pImageLogo) {

        BufferedReader br  = null;
        String         line1 = null;
        String         line2 = null;
        String         line3 = null;
        
        try {

        	br     = new BufferedReader(new FileReader (new File(pImageLogo)));
            line1 = br.readLine();
            boolean zBoundingBox = false;
            
            // Look for the bounding box comment line
            while ( !zBoundingBox) {
                line2 = br.readLine();
                if (line2 == null) { return false; }
                if (line2.indexOf("%%BoundingBox:") == 0) { zBoundingBox = true; }
                else if (line2.indexOf("%%EndComments") == 0)  { return false; }
            }

            if ( !line1.startsWith("%!PS-Adobe-") && !line2.startsWith("%%BoundingBox:")) { return false; }

            // Rectangle coords
            int n = line2.indexOf(" ");
            // Drops the "%%BoundingBox:" label; each loop below skips repeated spaces before a
            // number. For example, "%%BoundingBox: 0 0 120 40" yields 0, 0, 120, 40.
            line3 = line2.substring(n+1);
            while ( (n = line3.indexOf(" ")) == 0) {
            	line3 = line3.substring(n+1);
            }
            _x1 = Integer.parseInt(line3.substring(0,n));
            line3 = line3.substring(n+1);
            while ( (n = line3.indexOf(" ")) == 0) {
            	line3 = line3.substring(n+1);
            }
            _y1 = Integer.parseInt(line3.substring(0,n));
            line3 = line3.substring(n+1);
            while ( (n = line3.indexOf(" ")) == 0) {
            	line3 = line3.substring(n+1);
            }
            _x2 = Integer.parseInt(line3.substring(0,n));
            line3 = line3.substring(n+1);
            while ( (n = line3.indexOf(" ")) == 0) {
            	line3 = line3.substring(n+1);
            }
            
            // The last number may stand alone (n is -1) or be followed by more text, so both cases
            // are parsed.
            if (n != -1) { 
            	String y2 = line3.substring(0,n);
                _y2 = Integer.parseInt(y2);
            }
            else {

                _y2 = Integer.parseInt(line3);
            }
            
                        
            String line;
            // Lines read before the bounding box are not included; later lines starting with %!PS
            // or %% are left out of the body.
            while ( (line = br.readLine()) != null ) {
                if (   (line.indexOf("%!PS") != 0)
                    && (line.indexOf("%%") != 0)) {
                    _corps = _corps.concat(line+"\n");
                }
            }
            
            _fin = new String("EndEPSF\n");
            br.close();
            
            return true;
        }
        catch(IOException e) {
            return false;
        }
        finally {
            try {
                // Closing here also covers the early returns and exceptions above.
                if (br != null ) { br.close(); }
            }
            catch (IOException e) {}
        }
    }

    public int getX1() {
    	return _x1;
    }

    public int getX2() {
    	return _x2;
    }

    public int getY1() {
    	return _y1;
    }

    public int getY2() {
    	return _y2;
    }
    
    public String getDebut() {
        return _debut;
    }

    public String getCorps() {
        return _corps;
    }
    
    public String getFin() {
        return _fin;
    }
    
    public void setDebut(String pDebut) {
        _debut = new String(pDebut);
    }
}
