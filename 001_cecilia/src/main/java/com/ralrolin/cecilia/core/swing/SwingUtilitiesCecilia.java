/*
 * Positions windows on screen. A child is centered on its parent's window, or on the usable area
 * of a default screen when there is no parent. It is then shifted back inside the usable area of
 * the screen that best overlaps the parent. The usable area is the screen bounds minus insets such
 * as a task bar, computed by getMaxWindowSize for the screen chosen by getGraphicsConfiguration.
 */
package com.ralrolin.cecilia.core.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.SwingUtilities;

public class SwingUtilitiesCecilia
{
    public static void setLocationRelativeTo(Window child, Component parent) 
    {
        // With no parent, the child is centered on the default screen's usable area and is not
        // adjusted afterwards.
        if(parent == null) {
        	GraphicsDevice device = getDefaultScreenDevice();
        	GraphicsConfiguration conf = device.getDefaultConfiguration();
        	Rectangle winMaxbounds = getMaxWindowSize(conf);
        	setLocaltionRelativeTo(child, winMaxbounds);
        } else {
	        Dimension dimension = child.getSize();
	        Window parentWin;
	        parentWin = parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
	        if(parentWin == null) {
	            // The parent is in no window, so the child falls back to being centered on the
	            // screen.
	            setLocationRelativeTo(child, null);
	            return;
	        }
	        Dimension parentDimension = parentWin.getSize();
	        Point parentLocation = parentWin.getLocation();
	        // A parent at (100,100) sized 800x600 and a child sized 200x100 put the child at
	        // (400,350).
	        child.setLocation(new Point(parentLocation.x + parentDimension.width/2 - dimension.width/2, parentLocation.y + parentDimension.height/2 - dimension.height/2)); 
	        adjustVisibility(child, parentWin);
        }
    }
       
    /**
     * Subtracts the screen insets from the screen bounds: a 1920x1080 screen at the origin with a
     * 40-pixel bottom inset gives (0,0,1920,1040).
     */
    public static Rectangle getMaxWindowSize(GraphicsConfiguration conf) {
        // This check runs only when assertions are enabled.
        assert conf != null;
        //Rectangle is encompassing screen
        Rectangle screenBounds = conf.getBounds();
        //Insets represent the screen decorations
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(conf);
        //Rectangle that corresponds to the maximum useable window size
        return new Rectangle(
                (int)screenBounds.getMinX()+insets.left, (int)screenBounds.getMinY()+insets.top,
                (int)screenBounds.getWidth()-insets.left-insets.right, (int)screenBounds.getHeight()-insets.top-insets.bottom 
        );
    }
    
    public static GraphicsDevice getDefaultScreenDevice() {
        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for (int i = 0; i < devices.length; i++) {
            //get max bounds of the screen 
            Rectangle bounds = devices[i].getDefaultConfiguration().getBounds();
            // The first screen whose left edge is at x 0 is taken; if none is, the environment's
            // default screen is used.
            if (bounds.getX() == 0) {
                return devices[i];
            }
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    }
    
    private static void setLocaltionRelativeTo(Window win, Rectangle winMaxbounds) {
        assert win != null;
        assert winMaxbounds!= null;
        Dimension dimension = win.getSize();
        Dimension parentDimension = winMaxbounds.getSize();
        Point parentLocation = winMaxbounds.getLocation();
        win.setLocation(new Point(parentLocation.x + parentDimension.width/2 - dimension.width/2, parentLocation.y + parentDimension.height/2 - dimension.height/2));        
    }    

    public static void adjustVisibility(Window child, Component parent) {
        // Without a parent there is no screen to choose, so the child is left as it is.
        if (parent==null) {
            return;
        }
        GraphicsConfiguration conf = getGraphicsConfiguration(parent);
        Rectangle winMaxbounds = getMaxWindowSize(conf);
        Rectangle winBounds = child.getBounds();
        // Each axis is shifted by at most one edge, with right overflow taking precedence over
        // left, so a child wider than the area keeps its right edge inside and may stay off the
        // left side; an area maxX of 1920 and a child maxX of 2000 give a dx of -80.
        if (!winMaxbounds.contains(winBounds)) {
            double dx=0, dy=0;
            //shift the child back inside the usable screen area
            if (winBounds.getMaxX()>winMaxbounds.getMaxX()) {
                dx = winMaxbounds.getMaxX()-winBounds.getMaxX();
            } else if (winBounds.getMinX()<winMaxbounds.getMinX()) {
                dx = winMaxbounds.getMinX()-winBounds.getMinX();
            }
            if (winBounds.getMaxY()>winMaxbounds.getMaxY()) {
                dy = winMaxbounds.getMaxY()-winBounds.getMaxY();
            } else if (winBounds.getMinY()<winMaxbounds.getMinY()) {
                dy = winMaxbounds.getMinY()-winBounds.getMinY();
            }
            child.setLocation((int)(child.getX()+dx), (int)(child.getY()+dy));
        }
    }
    
    public static GraphicsConfiguration getGraphicsConfiguration(Component comp) {
        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        double maxIntersectArea = 0;
        GraphicsDevice device = null;
        for (int i = 0; i < devices.length; i++) {
            //get max bounds of the screen 
            Rectangle screenBounds = devices[i].getDefaultConfiguration().getBounds();
            // Bounds are compared as screen coordinates, which holds for the windows that
            // setLocationRelativeTo passes in.
            Rectangle winBounds = comp.getBounds();
            // A screen that holds the whole component wins at once; otherwise the screen with the
            // largest overlap is kept.
            if (screenBounds.contains(winBounds)) {
                return devices[i].getDefaultConfiguration();
            }
            //else calculate the screen where the intersect area is maximum
            Rectangle inter = screenBounds.intersection(winBounds);
            double area = inter.getWidth()*inter.getHeight();
            if (area>maxIntersectArea) {
                maxIntersectArea = area; 
                device = devices[i];
            }
        }
        if (device!=null) {
            return device.getDefaultConfiguration();
        }
        // No screen gave a positive overlap area, so the component's own configuration is used.
        return comp.getGraphicsConfiguration();
    }
}
