package com.ralrolin.cecilia.lib.util;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.ImageIcon;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.DocumentLoader;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgent;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.bridge.ViewBox;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.TranscodingHints;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGSVGElement;

/**
 * Classe d'utilitaire pour ++Java
 * 
 *
 */
public class ImageUtility
{
  private static Logger _LOG = Logger.getLogger(
      ImageUtility.class.getPackage().getName());

  /**
   * Permet de convertir un fichier externe SVG en image
   * 
   * @param url
   *          SVG
   * @param width
   *          largeur de l'image en pixel
   * @param height
   *          hauteur de l'image en pixel
   * @return l'image, ou null si le transcodage echoue
   */
  public static Image getImageFromSVG(URL url, int width, int height)
  {
    DefaultTranscoder transcoder = new DefaultTranscoder();

    TranscodingHints hints = transcoder.getTranscodingHints();
    // Width and height hints make the transcoder rasterize to exactly this size.
    hints.put(SVGAbstractTranscoder.KEY_WIDTH, Float.valueOf(width));
    hints.put(SVGAbstractTranscoder.KEY_HEIGHT, Float.valueOf(height));
    transcoder.setTranscodingHints(hints);

    try
    {
      TranscoderInput input = new TranscoderInput(url.openStream());
      // Setting the URI lets relative references inside the SVG resolve against its location.
      input.setURI(url.toURI().toString());
      // The output is null because DefaultTranscoder keeps the rendered image in memory instead of
      // writing it.
      transcoder.transcode(input, null);
    }
    catch (Exception e)
    {
      _LOG.log(Level.WARNING, "Transcodage SVG KO", e);
      return null;
    }

    // Null if writeImage was never called.
    return transcoder.getImage();
  }

  /**
   * Convertit le contenu d'un fichier SVG en image, a la taille que le
   * document declare
   * 
   * @param bytes
   *          contenu SVG
   * @return l'image rendue
   * @throws IOException
   *           si le transcodage echoue
   */
  public static BufferedImage svgBytesToBufferedImage(byte[] bytes)
      throws IOException
  {
    DefaultTranscoder transcoder = new DefaultTranscoder();
    try
    {
      transcoder.transcode(
          new TranscoderInput(new java.io.ByteArrayInputStream(bytes)), null);
    }
    catch (org.apache.batik.transcoder.TranscoderException e)
    {
      throw new IOException("Transcodage SVG KO", e);
    }
    return transcoder.getImage();
  }

  static class DefaultTranscoder extends ImageTranscoder
  {
    private BufferedImage image = null;

    public DefaultTranscoder()
    {
    }

    public BufferedImage createImage(int w, int h)
    {
      // ARGB keeps SVG transparency in the rendered image.
      return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }

    public void writeImage(BufferedImage img, TranscoderOutput out)
    {
      // Each transcode overwrites the previous image, so one instance holds one result at a time.
      image = img;
    }

    public BufferedImage getImage()
    {
      return image;
    }
  }

  /**
   * Conversion d'une image en une image utilisable
   * 
   * @param img
   * @param size
   *          precise la taille de l'image résultante en pixel, si particulier
   *          l'image d'entree est renvoyé non modifie.
   * @return l'image aux dimensions demandees
   */
  public static BufferedImage toBufferedImage(Image img, Dimension size)
  {
    if (img instanceof BufferedImage)
    {
      BufferedImage bimg = (BufferedImage) img;
      // Returned unchanged only when both sides already match, avoiding a rescale.
      if (bimg.getWidth() == size.getWidth()
          && bimg.getHeight() == size.getHeight()) return bimg;
    }

    // Create a buffered image with transparency
    BufferedImage bimage = new BufferedImage((int) size.getWidth(),
        (int) size.getHeight(), BufferedImage.TYPE_INT_ARGB);

    // Draw the image on to the buffered image
    Graphics2D bGr = bimage.createGraphics();
    // The ImageIcon wait for loading, so the scaled image is fully drawn before the graphics are
    // disposed.
    new ImageIcon(img.getScaledInstance((int) size.getWidth(),
        (int) size.getHeight(), Image.SCALE_SMOOTH)).paintIcon(null, bGr, 0, 0);
    bGr.dispose();

    // Return the buffered image
    return bimage;
  }

  /**
   * Comme {@link #toBufferedImage(Image, Dimension)} mais pour une image
   * carree de cote size; l'image d'entree est renvoyee non modifiee si sa
   * largeur vaut deja size
   * 
   * @param img
   *          l'image
   * @param size
   *          la largeur et la hauteur de l'image resultante
   * @return l'image aux dimensions demandees
   */
  public static BufferedImage toBufferedImage(Image img, int size)
  {
    // Only the width is checked, so a non-square BufferedImage of width size is returned as is.
    if (img instanceof BufferedImage)
      if (((BufferedImage) img).getWidth() == size)
        return (BufferedImage) img;

    // Create a buffered image with transparency
    BufferedImage bimage = new BufferedImage(size, size,
        BufferedImage.TYPE_INT_ARGB);

    // Draw the image on to the buffered image
    Graphics2D bGr = bimage.createGraphics();
    new ImageIcon(img.getScaledInstance(size, size,
        Image.SCALE_SMOOTH)).paintIcon(null, bGr, 0, 0);
    bGr.dispose();

    // Return the buffered image
    return bimage;
  }

  /**
   * One shared factory parses every SVG read by this class.
   */
  static SAXSVGDocumentFactory _SVGFactory = new SAXSVGDocumentFactory(
      XMLResourceDescriptor.getXMLParserClassName());

  /**
   * Determine le ratio largeur/hauteur de la viewBox d'une image SVG
   * 
   * @param url
   *          a file
   * @return le ratio largeur/hauteur, NaN si le document n'a pu etre lu
   * @throws IOException
   */
  public static double getImageSVGRatio(URL url) throws IOException
  {
    return doGetImageSVGRatio(url);
  }

  @SuppressWarnings("unused")
  private static double doGetImageSVGRatioAlternative(URL url)
      throws IOException
  {
    InputStream is = url.openStream();

    Document document = _SVGFactory.createDocument(url.toString(), is);

    UserAgent agent = new UserAgentAdapter();
    DocumentLoader loader = new DocumentLoader(agent);
    BridgeContext context = new BridgeContext(agent, loader);
    context.setDynamic(true);
    GVTBuilder builder = new GVTBuilder();
    GraphicsNode root = builder.build(context, document);
    return root.getPrimitiveBounds().getWidth()
        / root.getPrimitiveBounds().getHeight();
  }

  private static double doGetImageSVGRatio(URL url) throws IOException
  {
    InputStream is = url.openStream();
    SVGDocument doc = (SVGDocument) _SVGFactory.createDocument(null, is);
    if (doc != null)
    {
      SVGSVGElement el = doc.getRootElement();

      String viewBoxStr = el.getAttributeNS(null, "viewBox");
      float[] rect = ViewBox.parseViewBoxAttribute(el, viewBoxStr, null);
      if (rect == null) return Double.NaN;

      // rect is x, y, width, height; example viewBox "0 0 32 16" gives 2.0. A zero height gives
      // Infinity or NaN.
      return rect[2] / rect[3];
    }
    return Double.NaN;
  }

  /**
   * Dimension d'une image lisible par un ImageReader enregistre
   * 
   * @param url
   *          a file
   * @return Dimension de la premiere image
   * @throws IOException
   *           si aucun lecteur ne permet d'obtenir la dimension
   */
  public static Dimension getImageDimension(URL url) throws IOException
  {
    // create a stream to the file
    InputStream stream = url.openStream();
    // create an image stream from the stream
    ImageInputStream in = ImageIO.createImageInputStream(stream);
    // get all currently registered ImageReaders
    // that claim to be able to decode the supplied ImageInputStream
    Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
    // get the first reader
    if (readers.hasNext())
    {
      ImageReader reader = readers.next();
      try
      {
        reader.setInput(in);
        // Index 0 is the first image of the stream; multi-image formats report only that one.
        return new Dimension(reader.getWidth(0), reader.getHeight(0));
      }
      // free up resources used by the reader
      finally
      {
        reader.dispose();
      }
    }

    // Reached when no registered reader recognizes the stream's format.
    throw new IOException("Fail to get image dimension " + url.toString());
  }
}
