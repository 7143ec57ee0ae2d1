package com.ralrolin.cecilia.lib.util;

import com.ralrolin.cecilia.core.ConfigProperty;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * Basic class for application management of the resources.
 *
 */
public abstract class ResIcoAbstract extends ResMsgAbstract {

  /** the log for trace management */
  private static Logger _LOG = Logger.getLogger(ResIcoAbstract.class.getPackage().getName());

  /** the map containing basic icon */
  private Map<String, ImageIcon> _map = new HashMap<String, ImageIcon>();

  /** {@inheritDoc} */
  @Override
  public String getResourceName() {
    // Icons are looked up in an "Icons" bundle in the subclass package instead of the "Resources"
    // bundle used for messages.
    return getClass().getPackage().getName() + ".Icons";
  }

  /** Exposes the resource lookup publicly. */
  @Override
  public final String getPrivateString(final String key) {
    // Widens the protected lookup to public and is final, so subclasses cannot change how icon
    // paths are resolved.
    return super.getPrivateString(key);
  }

  /**
   * @return URL of a resource
   * @param key
   *          of the URL
   */
  public URL getResource(final String key) {
    final String path = getPrivateString(key);
    if (path != null) {
      // The bundle value is a class-path resource path resolved by this class's loader; a missing
      // resource gives null.
      return getClass().getClassLoader().getResource(path);
    }
    return null;
  }

  /**
   * @return the image of given key
   * @param key
   *          id of the icon
   * @param widthIfSVG
   *          the with if it is an svg
   * @param heightIfSVG
   *          the height if it is an svg
   */
  public Image getImage(final String key, final int widthIfSVG, final int heightIfSVG) {
    final URL url = getResource(key);
    if (url == null) {
      Logger.getLogger(getClass().getPackage().getName()).severe("URL not found " + getIDKey() + "#" + key);
      return null;
    }

    final Image i = getImage(url, widthIfSVG, heightIfSVG);
    if (i == null) {
      Logger.getLogger(getClass().getPackage().getName()).severe("Image not load " + getIDKey() + "#" + key);
    }
    return i;
  }

  /**
   * Lookup for a resource ".../formKey.png" use {@link #getResource(String)},
   * multi locale and load it.
   *
   * @param key
   *          refer to Icons.properties
   * @param size
   *          of the icon
   * @return icon or null
   */
  public ImageIcon getIcon(final String key, final int size) {
    // in cache ?
    ImageIcon icon = _map.get(key + "#" + size);
    // Only successful loads are cached, so a missing icon is looked up and logged again on every
    // call.
    if (icon != null) {
      return icon;
    }

    // real search
    final URL url = getResource(key);
    if (url == null) {
      Logger.getLogger(getClass().getPackage().getName()).severe("Image not found " + getIDKey() + "#" + key);
    } else {
      final Image i = getImageRes(url, size);
      if (i != null) {
        icon = new ImageIcon(i);
      }
    }

    // put in cache results
    if (icon != null) {
      // The cache key includes the size, so the same icon at 16 and 32 pixels is held as two
      // entries. The map is not synchronized.
      _map.put(key + "#" + size, icon);
    }
    return icon;

  }

  /** @return icon scaled value */
  public static int getIconSize() {
    // 20 pixels scaled by the DPI ratio, e.g. 20 at 144 DPI (ratio 1.5) gives 30 before JVM 10,
    // and 20 from JVM 10 on.
    return getDpiScaledValue(20);
  }

  /**
   * @return current scale coefficient of the real screen display resolution according to 96 DPI
   */
  public static double getRealDpiScaledRatio() {
    final int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
    // Ratio relative to 96 DPI, e.g. 120 DPI gives 1.25.
    return dpi / 96.0;
  }

  /**
   * @return scale coefficient to apply, 1.0 when the JVM version is above 9.
   */
  public static double getDpiScaledRatio() {
    // From JVM 10 on, no scaling is applied here and the value is returned unchanged.
    if (ConfigProperty.getJVMVersion() > 9) {
      return 1.0;
    }
    return getRealDpiScaledRatio();
  }

  /**
   * @return value correctly oriented to screen display DPI property
   * @param size
   *          of the value
   */
  public static double getDpiScaledValue(final double size) {
    return size * getDpiScaledRatio();
  }

  /**
   * @return value correctly oriented to screen display DPI property
   * @param size
   *          of the value
   */
  public static int getDpiScaledValue(final int size) {
    // The result is truncated toward zero, e.g. 15 at ratio 1.25 gives 18.75, which becomes 18.
    return (int) getDpiScaledValue((double) size);
  }

  /**
   * Calculates an application icon (size {@link #getIconSize()}) according to the DPI screen.
   *
   * @param url
   *          simple resource
   * @return application icon
   */
  public static ImageIcon getIconRes(final URL url) {
    final Image i = getImageRes(url, getIconSize());
    if (i != null) {
      return new ImageIcon(i);
    }
    return null;
  }

  /**
   * Calculates an application icon according to the DPI screen.
   * Hightest resolution is used.
   *
   * @param url
   *          simple resource for the image
   * @param size
   *          requiered size image
   * @return application icon
   */
  public static Image getImageRes(final URL url, final int size) {
    // manages the way to apply correct scale according to the JVM version
    if (size != -1) {
      // From JVM 9 on, a multi-resolution image is built so the display can pick the variant that
      // matches its scale.
      if (ConfigProperty.getJVMVersion() > 8) {
        final double dpi = getRealDpiScaledRatio();

        double coefs[];

        // what are the resolution wanted ?
        if (Double.compare(1.0, dpi) == 0) {
          // At exactly 96 DPI a single variant is enough; otherwise a base variant and a
          // screen-scaled variant are made, e.g. size 20 at 1.5 gives 20 and 30.
          coefs = new double[] {1.0};
        } else {
          coefs = new double[] {1.0, getRealDpiScaledRatio()};
        }

        // pixel size for each resolution
        final int[] sizes = new int[coefs.length];
        for (int i = 0; i < coefs.length; i++) {
          sizes[i] = (int) (size * coefs[i]);
        }

        // transformed images
        final java.awt.Image images[] = new java.awt.Image[sizes.length];

        // can it is a SVG file ?
        final String lowerurl = url.toString().toLowerCase();
        if (lowerurl.endsWith(".svg")) {
          for (int i = 0; i < sizes.length; i++) {
            // Width -1 makes the SVG keep its own aspect ratio at the requested height.
            images[i] = getImage(url, -1, sizes[i]);
          }
        }
        // not a SVG, the bitmap is resized
        else {
          final Image img = getImage(url);
          for (int i = 0; i < sizes.length; i++) {
            images[i] = ImageUtility.toBufferedImage(img, sizes[i]);
          }
        }

        try {
          // Loaded by reflection so this class still loads on runtimes where the class does not
          // exist.
          final Class<?> baseMultiResolutionImageClass = Class.forName("java.awt.image.BaseMultiResolutionImage");
          final Constructor<?> constructorIntImages = baseMultiResolutionImageClass.getConstructor(int.class,
              java.awt.Image[].class);
          // Base image index 0 is the unscaled variant.
          return (Image) constructorIntImages.newInstance(0, images);
        }
        catch (final Exception e) {
          assert false;
          // error not stop the treatment
          _LOG.log(Level.SEVERE, "During create BaseMultiResolutionImage for url=" + url, e);
          // Falls back to the unscaled variant so callers still get an image.
          return images[0];
        }
      }
      // OTHERWISE NO change scale
      return ImageUtility.toBufferedImage(getImage(url), size);
    }

    // simple resources to correct it all is automatical.
    final Image img = getImage(url);
    // With a size of -1 the image keeps its natural dimensions, scaled by the ratio only before
    // JVM 10.
    final double r = getDpiScaledRatio();
    if (Double.compare(r, 1.0) == 0) {
      return img;
    }

    try {
      final Dimension d = ImageUtility.getImageDimension(url);

      final int w = getDpiScaledValue((int) d.getWidth());
      final int h = getDpiScaledValue((int) d.getHeight());

      // Scaling uses the dimensions read from the resource because a toolkit image may not be
      // loaded yet.
      return img.getScaledInstance(w, h, Image.SCALE_SMOOTH);

    }
    catch (final IOException e) {
      _LOG.log(Level.SEVERE, "During read dimension for url=" + url, e);
      return img;
    }
  }

  /**
   * Loading of image is required by ToolKit default, make sure you manage the tracker with Toolkit
   * default when you use none resource image.
   *
   * @param url
   *          to load
   * @return image loaded in tracker
   */
  private static Image getImage(final URL url) {
    // Bitmaps ignore these dimensions; an SVG is rendered at 256 by 256.
    return getImage(url, 256, 256);
  }

  /**
   * Loading of image is required by ToolKit default, make sure you manage the tracker with Toolkit
   * default when you use none resource image.
   *
   * @param url
   *          to load
   * @param widthIfSVG
   *          the with if it is an svg
   * @param heightIfSVG
   *          the height if it is an svg
   * @return image loaded in tracker
   */
  public static Image getImage(final URL url, final int widthIfSVG, final int heightIfSVG) {
    // The extension includes its dot and is lower-cased, so ".PNG" is matched like ".png".
    final String extension = FileUtility.getFileExt(url.getFile()).toLowerCase();

    // bitmap formats are loaded by the toolkit
    if (extension.equals(".jpg") || extension.equals(".jpeg") || extension.equals(".gif")
        || extension.equals(".png")) {
      // The toolkit loads the image asynchronously, so its width and height may not be known yet.
      return Toolkit.getDefaultToolkit().getImage(url);
    }

    if (extension.equals(".svg")) {
      int w = widthIfSVG;
      if (w == -1) {
        // unknow with try to read origin icon dimension
        try {
          final double ratio = ImageUtility.getImageSVGRatio(url);
          if (Double.isNaN(ratio)) {
            // When no ratio is available the SVG is rendered square.
            w = heightIfSVG;
          } else {
            w = (int) (heightIfSVG * ratio);
          }

        } catch (final IOException e) {
          _LOG.log(Level.SEVERE, "During read dimension for url=" + url, e);
          w = heightIfSVG;
        }
      }

      return ImageUtility.getImageFromSVG(url, w, heightIfSVG);
    }

    _LOG.severe("Unknow image extention '" + extension + "'");
    // Other extensions give null, which callers such as getImage(String, int, int) log as not
    // loaded.
    return null;
  }

}
