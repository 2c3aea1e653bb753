/*
 * Writes a two-frame indexed GIF with the JDK's ImageIO into a temp file, decodes it with
 * GifDecoder.loadGIF and checks the frame count, the per-frame delays in seconds, and that the
 * second, smaller frame is drawn over the first. writeFrame edits each frame's default metadata to
 * set its delay, its position, "doNotDispose" and its own four-colour table before appending it to
 * the sequence.
 */
package com.lorriro.scribbler.crosspromo;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessNativesLoader;
import com.badlogic.gdx.graphics.Pixmap;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

public class GifDecoderTest {
    /**
     * Colours in the RGBA8888 form that Pixmap.getPixel returns.
     */
    private static final int RED = 0xff0000ff, BLUE = 0x0000ffff, GREEN = 0x00ff00ff;
    /**
     * Two bits, four entries: index 0 is red, 1 is blue, 2 is green and 3 is black.
     */
    private static final IndexColorModel PALETTE = new IndexColorModel(2, 4,
            new byte[] {(byte) 255, 0, 0, 0}, new byte[] {0, 0, (byte) 255, 0}, new byte[] {0, (byte) 255, 0, 0});

    /** A 16x16 frame, red left and blue right, then an 8x8 green frame at 4,4 drawn over it. */
    @Test
    public void decodesEveryFrameComposedOverThePreviousWithItsDelay() throws Exception {
        // Pixmap needs the native libraries, and Gdx.files is set before loadGIF is given a path.
        HeadlessNativesLoader.load();
        Gdx.files = new HeadlessFiles();
        File file = File.createTempFile("promo", ".gif");
        file.deleteOnExit();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            // A sequence is opened so that several frames go into one file.
            writer.prepareWriteSequence(null);
            BufferedImage first = new BufferedImage(16, 16, BufferedImage.TYPE_BYTE_INDEXED, PALETTE);
            for (int y = 0; y < 16; y++) {
                // Columns 0 to 7 take index 0 (red) and columns 8 to 15 take index 1 (blue).
                for (int x = 0; x < 16; x++) first.getRaster().setSample(x, y, 0, x < 8 ? 0 : 1);
            }
            // GIF delays are in hundredths of a second, so 20 becomes 0.2 s and 50 becomes 0.5 s.
            writeFrame(writer, first, 0, 20);
            BufferedImage second = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_INDEXED, PALETTE);
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) second.getRaster().setSample(x, y, 0, 2);
            }
            // At offset 4 the 8 x 8 green frame covers pixels 4 to 11 on both axes.
            writeFrame(writer, second, 4, 50);
            writer.endWriteSequence();
        }

        GifDecoder gif = GifDecoder.loadGIF(file.getAbsolutePath());

        assertEquals(2, gif.frames.size);
        assertEquals(0.2f, gif.delays.get(0), 1e-6);
        assertEquals(0.5f, gif.delays.get(1), 1e-6);
        Pixmap a = gif.frames.get(0), b = gif.frames.get(1);
        assertEquals(16, a.getWidth());
        assertEquals(RED, a.getPixel(1, 1));
        assertEquals(BLUE, a.getPixel(14, 15));
        // (1, 1) lies outside the green frame and keeps the first frame's red; (11, 11) is the
        // last green pixel and (12, 12) the first one past it, still blue.
        assertEquals(RED, b.getPixel(1, 1));
        assertEquals(GREEN, b.getPixel(4, 4));
        assertEquals(GREEN, b.getPixel(11, 11));
        assertEquals(BLUE, b.getPixel(12, 12));
    }

    /**
     * The delay, the position and the disposal are set in the GraphicControlExtension and the
     * ImageDescriptor of the default tree. "doNotDispose" leaves each frame in place for the next
     * to draw over. The same offset is used for both left and top.
     */
    private static void writeFrame(ImageWriter writer, BufferedImage image, int offset, int delay) throws Exception {
        IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
        String format = meta.getNativeMetadataFormatName();
        IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
        IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
        control.setAttribute("delayTime", Integer.toString(delay));
        control.setAttribute("disposalMethod", "doNotDispose");
        IIOMetadataNode descriptor = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
        descriptor.setAttribute("imageLeftPosition", Integer.toString(offset));
        descriptor.setAttribute("imageTopPosition", Integer.toString(offset));
        // Each frame gets a local colour table copied entry by entry from PALETTE.
        IIOMetadataNode table = new IIOMetadataNode("LocalColorTable");
        table.setAttribute("sizeOfLocalColorTable", "4");
        table.setAttribute("sortFlag", "FALSE");
        for (int i = 0; i < 4; i++) {
            IIOMetadataNode entry = new IIOMetadataNode("ColorTableEntry");
            entry.setAttribute("index", Integer.toString(i));
            entry.setAttribute("red", Integer.toString(PALETTE.getRed(i)));
            entry.setAttribute("green", Integer.toString(PALETTE.getGreen(i)));
            entry.setAttribute("blue", Integer.toString(PALETTE.getBlue(i)));
            table.appendChild(entry);
        }
        root.appendChild(table);
        meta.setFromTree(format, root);
        writer.writeToSequence(new IIOImage(image, null, meta), null);
    }
}
