package com.ralrolin.cecilia.lib.util;

import java.awt.Image;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SVG icons are rendered by Batik at the asked height, keeping their width to height ratio
 * (ResIcoAbstract.getImageRes); the renderer panel counts the files it could show.
 */
public class ImageIconSVGRendererPanelTest extends TestUtility {

    /** folder of the files the test writes, removed after the test */
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @Test
    public void testRenderSmallSvg() throws Exception {
        File dir = _tmp.newFolder();
        File svg = new File(dir, "wide.svg");
        // The viewBox gives a 2:1 ratio, which the rendered icon must keep.
        Files.write(svg.toPath(), ("<svg xmlns='http://www.w3.org/2000/svg' width='40' height='20' viewBox='0 0 40 20'>"
                + "<rect x='0' y='0' width='40' height='20' fill='red'/></svg>").getBytes(StandardCharsets.UTF_8));
        // A file that is not an image, which the panel must skip.
        File txt = new File(dir, "note.txt");
        Files.write(txt.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));

        // Asked height 16 with a 40x20 viewBox gives width 16 * 40 / 20 = 32.
        Image img = ResIcoAbstract.getImageRes(svg.toURI().toURL(), 16);
        Assert.assertEquals(16, img.getHeight(null));
        Assert.assertEquals(32, img.getWidth(null));

        // Only the SVG is counted, so two files give 1.
        Assert.assertEquals(1, new ImageIconSVGRendererPanel().loadFiles(Arrays.asList(svg, txt)));
    }

    /** An SVG without viewBox has no known ratio, so it is rendered square. */
    @Test
    public void testRenderSvgWithoutViewBox() throws Exception {
        File svg = new File(_tmp.newFolder(), "plain.svg");
        Files.write(svg.toPath(), ("<svg xmlns='http://www.w3.org/2000/svg' width='40' height='20'>"
                + "<rect x='0' y='0' width='40' height='20' fill='red'/></svg>").getBytes(StandardCharsets.UTF_8));

        // The width and height attributes (40x20) do not set the ratio; without viewBox the width
        // equals the asked height.
        Image img = ResIcoAbstract.getImageRes(svg.toURI().toURL(), 16);
        Assert.assertEquals(16, img.getWidth(null));
    }
}
