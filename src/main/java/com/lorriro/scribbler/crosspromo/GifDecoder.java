/*
 * Decodes a whole GIF file into full-size RGBA8888 pixmaps, one per image block, plus a parallel
 * list of delays. decode walks the blocks in order. A graphic control extension sets disposal,
 * delay and transparency for the next image. Each image is LZW-decompressed by decompress, painted
 * onto a shared canvas array and copied into a new Pixmap. The canvas is then cleared or restored
 * for the frame that follows.
 */
package com.lorriro.scribbler.crosspromo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

import java.nio.ByteOrder;

/**
 * Decodes every frame of a GIF (87a/89a) into pixmaps, composited by the frames' disposal
 * methods, with each frame's delay in seconds. Creates no GL objects, so it may run on any thread.
 */
public class GifDecoder
{
    /**
     * Each pixmap covers the full logical screen; frames and delays always have the same length.
     */
    public final Array<Pixmap> frames = new Array<Pixmap>();
    public final FloatArray    delays = new FloatArray();

    private byte[] data;
    /**
     * Read position in data, moved forward by every read helper.
     */
    private int    pos;

    private GifDecoder(byte[] data)
    {
        this.data = data;
    }

    /**
     * Reads the internal file at path.
     */
    public static GifDecoder loadGIF(String path)
    {
        GifDecoder gif = new GifDecoder(Gdx.files.internal(path).readBytes());
        gif.decode();
        return gif;
    }

    private int readByte()
    {
        return data[pos++] & 0xff;
    }

    private int readShort()
    {
        // GIF numbers are little-endian, so the bytes 0x20 0x01 read as 288.
        return readByte() | (readByte() << 8);
    }

    private int[] readColorTable(int size)
    {
        int[] table = new int[size];
        for (int i = 0; i < size; i++)
        {
            // Each entry is three bytes r, g, b, packed as an opaque RGBA int with r in the top
            // byte, which matches the big-endian copy into the pixmap.
            table[i] = (readByte() << 24) | (readByte() << 16) | (readByte() << 8) | 0xff;
        }
        return table;
    }

    /**
     * Concatenates the data sub-blocks that follow, up to the zero-length terminator.
     */
    private byte[] readSubBlocks()
    {
        int length = 0;
        int start = pos;
        // The first pass only measures the total length by skipping each sub-block, so the output
        // is allocated once; the second pass copies from the same start.
        for (int size = readByte(); size > 0; size = readByte())
        {
            pos += size;
            length += size;
        }
        byte[] out = new byte[length];
        int end = pos;
        pos = start;
        int o = 0;
        for (int size = readByte(); size > 0; size = readByte())
        {
            System.arraycopy(data, pos, out, o, size);
            pos += size;
            o += size;
        }
        // Leaves pos after the zero terminator, where the first pass ended.
        pos = end;
        return out;
    }

    private void decode()
    {
        pos = 6; // "GIF87a" or "GIF89a"
        int width = readShort();
        int height = readShort();
        int packed = readByte();
        pos += 2; // background colour index, pixel aspect ratio
        // Bit 7 marks a global colour table of 2 << (packed & 7) entries; a low field of 7 gives
        // 256.
        int[] globalTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : null;

        // Starts all zero, that is fully transparent, and carries pixels over from frame to frame.
        int[] canvas = new int[width * height];
        int disposal = 0;
        int transparent = -1;
        float delay = 0;

        while (pos < data.length)
        {
            // 0x21 starts an extension and 0x2c an image; any other byte ends decoding.
            int block = readByte();
            if (block == 0x21)
            {
                int label = readByte();
                // Only the graphic control extension is read; other extensions are skipped by the
                // readSubBlocks call below.
                if (label == 0xf9)
                {
                    readByte(); // block size
                    int flags = readByte();
                    disposal = (flags >> 2) & 7;
                    // The delay is in hundredths of a second, so 10 becomes 0.1.
                    delay = readShort() / 100f;
                    int index = readByte();
                    transparent = (flags & 1) != 0 ? index : -1;
                }
                // Consumes the terminator after the control fields, or the whole body of any other
                // extension.
                readSubBlocks();
            }
            else if (block == 0x2c)
            {
                int left = readShort();
                int top = readShort();
                int w = readShort();
                int h = readShort();
                int flags = readByte();
                // A flagged local colour table replaces the global one for this image only.
                int[] table = (flags & 0x80) != 0 ? readColorTable(2 << (flags & 7)) : globalTable;
                int minCodeSize = readByte();
                byte[] indices = decompress(readSubBlocks(), minCodeSize, w * h);

                // Disposal method 3 restores the canvas as it was before this image, so a copy is
                // kept first.
                int[] previous = disposal == 3 ? canvas.clone() : null;
                int[] rows = (flags & 0x40) != 0 ? interlacedRows(h) : null;
                for (int y = 0; y < h; y++)
                {
                    // For an interlaced image, the y-th decoded row belongs to canvas row rows[y].
                    int cy = top + (rows != null ? rows[y] : y);
                    for (int x = 0; x < w; x++)
                    {
                        int index = indices[y * w + x] & 0xff;
                        int cx = left + x;
                        // Transparent indices leave the canvas pixel as it is, and pixels outside
                        // the logical screen are dropped.
                        if (index != transparent && cx < width && cy < height)
                        {
                            canvas[cy * width + cx] = table[index];
                        }
                    }
                }

                Pixmap frame = new Pixmap(width, height, Pixmap.Format.RGBA8888);
                // duplicate leaves the pixmap buffer's own position and order untouched;
                // big-endian order lays each int down as the bytes r, g, b, a.
                frame.getPixels().duplicate().order(ByteOrder.BIG_ENDIAN).asIntBuffer().put(canvas);
                frames.add(frame);
                // A missing or zero delay is played as 0.1 seconds.
                delays.add(delay > 0 ? delay : 0.1f);

                // Disposal method 2 clears the image's rectangle to transparent, clipped to the
                // canvas.
                if (disposal == 2)
                {
                    for (int y = top; y < Math.min(top + h, height); y++)
                    {
                        for (int x = left; x < Math.min(left + w, width); x++)
                        {
                            canvas[y * width + x] = 0;
                        }
                    }
                }
                else if (previous != null)
                {
                    canvas = previous;
                }
                // Control values apply to one image only, so they are reset before the next block.
                disposal = 0;
                transparent = -1;
                delay = 0;
            }
            else
            {
                break; // 0x3b trailer
            }
        }
    }

    /**
     * Row order of an interlaced image: every 8th row from 0, every 8th from 4, every 4th from 2,
     * every 2nd from 1.
     */
    private static int[] interlacedRows(int h)
    {
        // For h = 5 the order is 0, 4, 2, 1, 3.
        int[] rows = new int[h];
        int r = 0;
        int[][] passes = {{0, 8}, {4, 8}, {2, 4}, {1, 2}};
        for (int[] pass : passes)
        {
            for (int y = pass[0]; y < h; y += pass[1])
            {
                rows[r++] = y;
            }
        }
        return rows;
    }

    /**
     * Variable-length LZW as the GIF format uses it, codes read least significant bit first.
     */
    private static byte[] decompress(byte[] in, int minCodeSize, int count)
    {
        byte[] out = new byte[count];
        int[] prefix = new int[4096];
        byte[] suffix = new byte[4096];
        // A chain can hold up to 4096 entries, plus the extra first byte of the case where a code
        // is not yet defined.
        byte[] stack = new byte[4097];
        // With minCodeSize 2, clear is 4, end is 5, the first new code is 6 and codes start 3 bits
        // wide.
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        for (int code = 0; code < clear; code++)
        {
            suffix[code] = (byte) code;
        }
        int available = clear + 2;
        int codeSize = minCodeSize + 1;
        int codeMask = (1 << codeSize) - 1;
        int old = -1;
        byte first = 0;
        int bits = 0;
        int datum = 0;
        int i = 0;
        int o = 0;

        while (o < count)
        {
            // Bytes are added above the bits already held until a whole code is available.
            while (bits < codeSize && i < in.length)
            {
                datum |= (in[i++] & 0xff) << bits;
                bits += 8;
            }
            // Input ran out partway through a code; the rest of out stays zero.
            if (bits < codeSize)
            {
                break;
            }
            int code = datum & codeMask;
            datum >>= codeSize;
            bits -= codeSize;

            if (code == clear)
            {
                codeSize = minCodeSize + 1;
                codeMask = (1 << codeSize) - 1;
                available = clear + 2;
                old = -1;
                continue;
            }
            if (code == end)
            {
                break;
            }
            // The first code after a clear is a single root byte and adds no table entry.
            if (old == -1)
            {
                out[o++] = suffix[code];
                old = code;
                first = suffix[code];
                continue;
            }
            int current = code;
            int sp = 0;
            // A code not yet in the table stands for the previous string plus that string's first
            // byte.
            if (code >= available)
            {
                stack[sp++] = first;
                code = old;
            }
            // Walks prefixes down to a root code, pushing suffixes, so the string is stored
            // reversed and popped out in order.
            while (code > clear)
            {
                stack[sp++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code];
            stack[sp++] = first;
            // Once 4096 codes exist the table is full, and no entries are added until a clear
            // code.
            if (available < 4096)
            {
                prefix[available] = old;
                suffix[available] = first;
                available++;
                // Codes widen when the next free code needs one more bit. After available reaches
                // 8 with a 3-bit mask, codes become 4 bits and the mask 15; the width stops at 12
                // bits.
                if ((available & codeMask) == 0 && available < 4096)
                {
                    codeSize++;
                    codeMask += available;
                }
            }
            old = current;
            // Output stops at count even if the string is longer.
            while (sp > 0 && o < count)
            {
                out[o++] = stack[--sp];
            }
        }
        return out;
    }
}
