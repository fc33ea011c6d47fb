/*
 * Loads and draws animated sprites described by a binary descriptor of frame images, parts and
 * sequences. A part is a list of image records, each an image number, x and y offsets and a
 * transform; a sequence lists the part for each frame, optionally with a delay per frame, plus an
 * id that draw uses as an orientation for the whole part. Images come either from one packed Image
 * cut by frameRects or from one file per image index, which loadFrames loads for a sequence before
 * it is drawn. The constructor shares parsed data with earlier sprites through a static registry,
 * and update advances frames by elapsed time.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteX
{
    /**
     * draw uses transforms[t][s] as the one drawRegion transform for a record with transform t in
     * a sequence with id s; row 0 and column 0 return the other value unchanged. Values are the
     * MIDP Sprite transform codes 0 to 7, and codes with bit 2 set turn by 90 or 270 degrees.
     */
    public static final int[][] transforms = {
        { 0, 1, 2, 3, 4, 5, 6, 7 },
        { 1, 0, 3, 2, 5, 4, 7, 6 },
        { 2, 3, 0, 1, 6, 7, 4, 5 },
        { 3, 2, 1, 0, 7, 6, 5, 4 },
        { 4, 6, 5, 7, 0, 2, 1, 3 },
        { 5, 7, 4, 6, 1, 3, 0, 2 },
        { 6, 4, 7, 5, 2, 0, 3, 1 },
        { 7, 5, 6, 4, 3, 1, 2, 0 }
    };

    public static final int[][] anchors = {
        { 6, 5, 2, 1 }, { 7, 4, 3, 0 }, { 4, 7, 0, 3 }, { 5, 6, 1, 2 },
        { 1, 2, 5, 6 }, { 0, 3, 4, 7 }, { 3, 0, 7, 4 }, { 2, 1, 6, 5 }
    };

    /**
     * name is the descriptor resource and path the image resource. Earlier sprites are searched
     * first: a name match shares the parsed descriptor, a path match shares the image or the image
     * naming. Whatever no match supplied is loaded here, the descriptor through load and the
     * images either as one packed Image or as empty per-index slots for loadFrames.
     */
    public SpriteX(final String name, final String path)
    {
        this.name = name;
        this.path = path;

        // reuse data already loaded by registered sprites
        boolean nameFound = false;
        boolean pathFound = false;
        // Stops scanning once both a name and a path match are found. Matching uses ==, so only
        // the identical String object matches, such as the same literal.
        for (int i = 0; i < instances.size() && (!nameFound || !pathFound); ++i)
        {
            final SpriteX o = (SpriteX) instances.elementAt(i);

            // A name match copies the parsed descriptor, and whether it loaded. The arrays are
            // shared by reference, so frame images loaded through one sprite are seen by the others.
            if (!nameFound && o.name == name)
            {
                nameFound = true;
                loaded = o.loaded;
                sequences = o.sequences;
                sequenceCount = o.sequenceCount;
                parts = o.parts;
                partCount = o.partCount;
                frameRects = o.frameRects;
                frameCount = o.frameCount;
                frameImages = o.frameImages;

                frameUsage = o.frameUsage;
                externalImages = o.externalImages;
                imageBase = o.imageBase;
                imageExt = o.imageExt;

                frameDelay = o.frameDelay;
            }

            // Which fields a path match copies depends on externalImages as it stands now: false
            // unless a name match, in this or an earlier step, copied it, so a path match found
            // before the name match takes the packed image.
            if (!pathFound && o.path == path)
            {
                pathFound = true;

                if (externalImages)
                {
                    imageBase = o.imageBase;
                    imageExt = o.imageExt;
                    frameImages = o.frameImages;
                    frameUsage = o.frameUsage;
                }
                else
                {
                    image = o.image;
                }
            }
        }

        // Only sprites that found no full match join the registry, so later searches meet the
        // first sprite with each name or path.
        if (!pathFound || !nameFound)
        {
            register(this);
        }

        if (!nameFound)
        {
            // Parses, keeping a packed image a path match copied. externalImages is only known
            // after this call, so a path match copied no external image set: it is built below.
            load(name, image);
            if (externalImages) pathFound = false;
        }

        if (!pathFound)
        {
            if (externalImages)
            {
                // Splits at the last '.': path "spr/hero.png" gives base "spr/hero" and extension
                // ".png", so image 3 loads from "spr/hero3.png".
                for (int pos = path.length() - 1; pos >= 0; --pos)
                {
                    if (path.charAt(pos) == '.')
                    {
                        imageExt = path.substring(pos);
                        imageBase = path.substring(0, pos);
                        break;
                    }
                }

                // Without a '.', the whole path is the base and images are named base plus index.
                if (imageExt == null)
                {
                    imageBase = path;
                    imageExt = "";
                }

                // One slot and one usage counter per image index; all start null or 0 and are
                // filled by loadFrames.
                frameImages = new Image[frameCount];
                frameUsage = new int[frameCount];
            }
            else
            {
                Image image = null;
                try
                {
                    image = Image.createImage(path);
                }
                catch (IOException e)
                {
                    System.out.println("can't load spx image\n");
                }

                // Runs the parse again, here to attach the image through setImage. A failed image
                // load leaves it null and the sprite not loaded.
                load(name, image);
            }
        }
    }


    /**
     * For external-image sprites, marks every image number used by the image records of each
     * frame's part in the sequence, then loads only marked images whose slot is still null, so an
     * image shared between sequences or sprites loads once. frameUsage rises by one per call for
     * each marked image, however many frames use it.
     */
    public void loadFrames(final int sequence)
    {
        if (!externalImages) return;

        // One flag per image index; image numbers in the parts must be below frameImages.length.
        final int[] using = new int[frameImages.length];
        final short frameCount = sequences[sequence][1];
        final short format = sequences[sequence][2];
        // Entries start at index 4, after length, frame count, format and id. Pair-format entries
        // hold a part index and a delay, so pos steps by 2 there and by 1 otherwise.
        int pos = 4;

        // not use global frameCount, only use current sequence's
        if (format == 1)
        {
            for (int frame = 0; frame < frameCount; ++frame)
            {
                final short part = sequences[sequence][pos];

                // for (each rect)
                final short partCount = parts[part][1];

                // Image records start after the part's 8-short header; the first short of each
                // 4-short record is the image number.
                int index = 8;
                for (int imgIndex = 0; imgIndex < partCount; ++imgIndex)
                {
                    final short imageNumber = parts[part][index];

                    // step 4
                    index += 4;
                    using[imageNumber] = 1;
                }

                pos += 2;
            }
        }
        else
        {
            for (int frame = 0; frame < frameCount; ++frame)
            {
                final short part = sequences[sequence][pos];

                // for (each rect)
                final short partCount = parts[part][1];

                int index = 8;
                for (int frameIndex = 0; frameIndex < partCount; ++frameIndex)
                {
                    final short imageNumber = parts[part][index];

                    // step 4
                    index += 4;
                    using[imageNumber] = 1;
                }

                pos += 1;
            }
        }

        // Here this.frameCount is the number of images, not the sequence frame count shadowed
        // above.
        for (int imageIndex = 0; imageIndex < this.frameCount; ++imageIndex)
        {
            if (using[imageIndex] == 1)
            {
                if (frameImages[imageIndex] == null)
                {
                    // not loaded yet
                    final String framePath = imageBase + imageIndex + imageExt;

                    Image image = null;
                    try
                    {
                        // A failed load leaves the slot null, so a later call tries that image
                        // again.
                        image = Image.createImage(framePath);
                    }
                    catch (IOException e)
                    {
                        System.out.println("can't load spx image\n");
                    }

                    frameImages[imageIndex] = image;
                }

                ++frameUsage[imageIndex];
            }
        }
    }

    /**
     * Parses the binary descriptor. On any error, a missing resource included, the stack trace is
     * printed and loaded stays false, so draw paints nothing and update does nothing. A packed
     * sprite without its image does not load either.
     */
    public void load(final String name, final Image image)
    {
        DataInputStream dis = null;
        InputStream is = null;

        try
        {
            is = name.getClass().getResourceAsStream(name);
            dis = new DataInputStream(is);

            int header = dis.readInt();
            if (header != 0x53505258) // "SPRX"
            {
                throw new Exception("invalid SpriteX format\n");
            }

            header = dis.readByte();
            if (header != 0x22)
            {
                throw new Exception("version no matching\n");
            }

            byte flags = dis.readByte();
            if ((flags & 0x01) != 0x01) // byte order flag
            {
                throw new Exception("byte sequence error\n");
            }

            // Flag bit 1 selects one file per image instead of one packed image with frame
            // rectangles.
            if ((flags & 0x02) != 0)
            {
                externalImages = true;
            }

            // read frame infos
            frameCount = dis.readInt();

            // Packed sprites list one source rectangle per image, four shorts each, which draw
            // uses as x, y, width and height of the region.
            if (!externalImages)
            {
                frameRects = new short[frameCount][4];
                for (int i = 0; i < frameCount; ++i)
                {
                    frameRects[i][0] = dis.readShort();
                    frameRects[i][1] = dis.readShort();
                    frameRects[i][2] = dis.readShort();
                    frameRects[i][3] = dis.readShort();
                }
            }

            // read image part infos
            partCount = dis.readInt();
            parts = new short[partCount][];

            for (int i = 0; i < partCount; ++i)
            {
                // format: length, imgrect count, clutrect count, cluttable count, x, y, xb, yb imgrect, clutrect, cluttable
                final int imgCount = dis.readInt();
                final int cluCount = dis.readInt();
                final int ctbCount = dis.readInt();

                // total short count
                final int shortCount = 8 + imgCount * 4 + cluCount * 4 + ctbCount * 2;
                parts[i] = new short[shortCount];
                parts[i][0] = (short) shortCount;
                parts[i][1] = (short) imgCount;
                parts[i][2] = (short) cluCount;
                parts[i][3] = (short) ctbCount;
                parts[i][4] = dis.readShort();
                parts[i][5] = dis.readShort();
                parts[i][6] = dis.readShort();
                parts[i][7] = dis.readShort();

                int index = 8;

                for (int frameIndex = 0; frameIndex < imgCount; ++frameIndex)
                {
                    parts[i][0 + index] = dis.readShort();
                    parts[i][1 + index] = dis.readShort();
                    parts[i][2 + index] = dis.readShort();
                    parts[i][3 + index] = dis.readShort();

                    // step 4
                    index += 4;
                }

                for (int frameIndex = 0; frameIndex < cluCount; ++frameIndex)
                {
                    parts[i][0 + index] = dis.readShort();
                    parts[i][1 + index] = dis.readShort();
                    parts[i][2 + index] = dis.readShort();
                    parts[i][3 + index] = dis.readShort();

                    // step 4
                    index += 4;
                }

                for (int frameIndex = 0; frameIndex < ctbCount; ++frameIndex)
                {
                    parts[i][0 + index] = dis.readShort();
                    parts[i][1 + index] = dis.readShort();

                    // step 2
                    index += 2;
                }
            }

            // read sequences
            sequenceCount = dis.readInt();
            sequences = new short[sequenceCount][];

            for (int i = 0; i < sequenceCount; ++i)
            {
                // total short count, frame count, pair index flag, sequence id, frame, pair(if have) ...
                final int frameTotal = dis.readInt();
                final byte format = dis.readByte();

                // Pair format stores two shorts per frame: 3 frames give 4 + 6 = 10 shorts,
                // against 4 + 3 = 7 otherwise.
                final int shortCount = format == 0x01 ? 4 + frameTotal * 2 : 4 + frameTotal;
                sequences[i] = new short[shortCount];
                sequences[i][0] = (short) shortCount;
                sequences[i][1] = (short) frameTotal;
                sequences[i][2] = format;
                // for (sequence id)
                sequences[i][3] = (short) dis.readInt();

                // not include sequences id
                int index = 4;

                // for (each frame and delay)
                if (format == 0x01)
                {
                    // for (each frame)
                    for (int j = 0; j < frameTotal; ++j)
                    {
                        sequences[i][index] = dis.readShort();
                        sequences[i][index + 1] = dis.readShort();

                        // step 2
                        index += 2;
                    }
                }
                else
                {
                    // for (each frame)
                    for (int j = 0; j < frameTotal; ++j)
                    {
                        sequences[i][index] = dis.readShort();

                        // step 1
                        index += 1;
                    }
                }
            }

            // Stored even for external-image sprites, whose draw path uses frameImages instead.
            setImage(image);

            loaded = externalImages || image != null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (is != null) is.close();
            }
            catch (IOException e)
            {
            }
        }
    }


    /**
     * update does nothing while this is false; draw checks only loaded, so a stopped sprite still
     * draws its current frame.
     */
    public boolean isActive()
    {
        return loaded && !stopped;
    }

    public void setImage(Image image)
    {
        this.image = image;
    }

    public void setSequence(int sequence)
    {
        // Setting the sequence already playing returns early without resetting the frame, so
        // calling this each tick keeps the animation running.
        if (sequence == this.sequence) return;

        if (sequence < 0 || sequence >= sequenceCount)
        {
            throw new IndexOutOfBoundsException();
        }

        this.sequence = sequence;
        frame = 0;
        timerStarted = false;
    }

    public void setFrame(int frame)
    {
        // No range check: frame must stay below getFrameCount or getCurrentPart indexes past the
        // sequence. Resetting timerStarted gives the new frame a full delay.
        this.frame = frame;
        timerStarted = false;
    }

    public int getFrame()
    {
        return frame;
    }

    public int getSequenceId()
    {
        return sequences[sequence][3];
    }

    public void nextFrame()
    {
        // Wraps to 0 after the last frame: with 4 frames, frame 3 becomes 0. The sequence needs at
        // least one frame, since modulo by zero throws.
        frame = (frame + 1) % getFrameCount();
        timerStarted = false;
    }

    /**
     * Advances at most one frame per call once the current delay has passed since lastTime, then
     * sets lastTime to now, so time beyond the delay is dropped: with delay 100, lastTime 1000 and
     * now 1250, one frame advances and lastTime becomes 1250. The first call after a reset only
     * starts the timer, advancing only if the delay is 0 or less.
     */
    public void update(long now)
    {
        if (!isActive()) return;

        // Pair sequences give each frame its own delay; other sequences use the shared frameDelay
        // field.
        if (isPairFrames())
        {
            if (!timerStarted)
            {
                timerStarted = true;
                lastTime = now;
            }

            int delay = getFrameDelay();

            if ((now - lastTime) >= delay)
            {
                nextFrame();
                lastTime = now;
            }
        }
        else
        {
            if (!timerStarted)
            {
                timerStarted = true;
                lastTime = now;
            }

            int delay = frameDelay;

            if ((now - lastTime) >= delay)
            {
                nextFrame();
                lastTime = now;
            }
        }
    }

    /**
     * Drives update(now) with System.currentTimeMillis, so frame delays count milliseconds through
     * this entry point.
     */
    public void update()
    {
        if (!isActive()) return;
        update(System.currentTimeMillis());
    }

    /**
     * The entry index is 4 + frame*2 in pair sequences and 4 + frame otherwise: frame 2 reads
     * index 8 or index 6.
     */
    public int getCurrentPart()
    {
        if (isPairFrames())
        {
            return sequences[sequence][4 + frame * 2];
        }
        else
        {
            return sequences[sequence][4 + frame];
        }
    }

    public int getFrameCount()
    {
        return sequences[sequence][1];
    }

    public boolean isPairFrames()
    {
        if (sequences[sequence][2] == 0x01) return true;

        return false;
    }

    /**
     * Reads the short after the frame's part index, which exists only in pair sequences; update
     * calls it only for those.
     */
    public int getFrameDelay()
    {
        return sequences[sequence][4 + frame * 2 + 1];
    }


    /**
     * Edges are inclusive, so rectangles that only touch count as overlapping: x = 0, w = 10 and
     * tx = 10 gives true. draw uses it to skip records wholly outside the clip.
     */
    public static boolean intersects(int x, int y, int w, int h, int tx, int ty, int tw, int th)
    {
        if (tx + tw >= x &&
            tx <= x + w &&
            ty + th >= y &&
            ty <= y + h)
        {
            return true;
        }

        return false;
    }

    /**
     * (screenX, screenY) is where the sprite's own (x, y) lands on screen. The clip is read but never
     * changed. With external images, every image the current frame uses must already be loaded by
     * loadFrames, or getWidth fails on a null entry.
     */
    public void draw(Graphics g, int screenX, int screenY)
    {
        if (g == null)
        {
            throw new NullPointerException();
        }

        if (loaded)
        {
            // (dx, dy) is the screen position of the sprite's origin; record offsets are added to
            // it.
            final int dx = screenX - this.x;
            final int dy = screenY - this.y;

            final int clipX = g.getClipX();
            final int clipY = g.getClipY();
            final int clipW = g.getClipWidth();
            final int clipH = g.getClipHeight();

            final int sequenceId = getSequenceId();

            // Id 0 draws every record at its own offset with its own transform; any other id also
            // mirrors or rotates the whole part about (dx, dy).
            if (sequenceId == 0)
            {
                int index = getCurrentPart();
                int recordCount = parts[index][1];
                int offset = 8;

                for (int i = 0; i < recordCount; ++i)
                {
                    if (externalImages)
                    {
                        short img = parts[index][0 + offset];
                        int x = parts[index][1 + offset] + dx;
                        int y = parts[index][2 + offset] + dy;
                        short trans = parts[index][3 + offset];

                        final int rectX = 0;
                        final int rectY = 0;
                        // External images are drawn whole, so the region is the full image.
                        final int rectW = frameImages[img].getWidth();
                        final int rectH = frameImages[img].getHeight();

                        int width;
                        int height;

                        // bit 2 of the transform swaps width and height
                        if ((trans & 4) != 0)
                        {
                            width = rectH;
                            height = rectW;
                        }
                        else
                        {
                            width = rectW;
                            height = rectH;
                        }

                        if (intersects(x, y, width, height, clipX, clipY, clipW, clipH))
                        {
                            drawRegion(g, frameImages[img], rectX, rectY, rectW, rectH, trans, x, y, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    else
                    {
                        short img = parts[index][0 + offset];
                        int x = parts[index][1 + offset] + dx;
                        int y = parts[index][2 + offset] + dy;
                        short trans = parts[index][3 + offset];

                        final short rectX = frameRects[img][0];
                        final short rectY = frameRects[img][1];
                        final short rectW = frameRects[img][2];
                        final short rectH = frameRects[img][3];

                        short width;
                        short height;

                        if ((trans & 4) != 0)
                        {
                            width = rectH;
                            height = rectW;
                        }
                        else
                        {
                            width = rectW;
                            height = rectH;
                        }

                        if (intersects(x, y, width, height, clipX, clipY, clipW, clipH))
                        {
                            drawRegion(g, image, rectX, rectY, rectW, rectH, trans, x, y, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    // step 4
                    offset += 4;
                }
            }
            else
            {
                int index = getCurrentPart();
                int recordCount = parts[index][1];
                int offset = 8;

                for (int i = 0; i < recordCount; ++i)
                {
                    if (externalImages)
                    {
                        short img = parts[index][0 + offset];
                        int x = parts[index][1 + offset] + dx;
                        int y = parts[index][2 + offset] + dy;
                        short trans = parts[index][3 + offset];

                        final int rectX = 0;
                        final int rectY = 0;
                        final int rectW = frameImages[img].getWidth();
                        final int rectH = frameImages[img].getHeight();

                        int width;
                        int height;

                        if ((trans & 4) != 0)
                        {
                            width = rectH;
                            height = rectW;
                        }
                        else
                        {
                            width = rectW;
                            height = rectH;
                        }

                        // offX and offY are the record offsets negated; the switch places the
                        // record's transformed box so the whole part turns about (dx, dy). For id
                        // 2 with a record at offset 5, width 10 and dx 100, x becomes 100 - (10 +
                        // 5) = 85, covering 85 to 95, the mirror of 105 to 115.
                        final int offX = dx - x;
                        final int offY = dy - y;
                        int combined = transforms[trans][sequenceId];

                        switch (sequenceId)
                        {
                        case 1:
                            y = dy - (height - offY);
                            break;
                        case 2:
                            x = dx - (width - offX);
                            break;
                        case 3:
                            x = dx - (width - offX);
                            y = dy - (height - offY);
                            break;
                        case 4:
                            x = dx - offY;
                            y = dy - offX;
                            break;
                        case 5:
                            x = dx - (height - offY);
                            y = dy - offX;
                            break;
                        case 6:
                            x = dx - offY;
                            y = dy - (width - offX);
                            break;
                        case 7:
                            x = dx - (height - offY);
                            y = dy - (width - offX);
                            break;
                        }

                        // The clip test uses the box of the combined transform, while the
                        // placement above used the record's own transform.
                        if ((combined & 4) != 0)
                        {
                            width = rectH;
                            height = rectW;
                        }
                        else
                        {
                            width = rectW;
                            height = rectH;
                        }

                        if (intersects(x, y, width, height, clipX, clipY, clipW, clipH))
                        {
                            drawRegion(g, frameImages[img], rectX, rectY, rectW, rectH, combined, x, y, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    else
                    {
                        // Same placement as the external branch, with the source region taken from
                        // frameRects.
                        short img = parts[index][0 + offset];
                        int x = parts[index][1 + offset] + dx;
                        int y = parts[index][2 + offset] + dy;
                        short trans = parts[index][3 + offset];

                        final short rectX = frameRects[img][0];
                        final short rectY = frameRects[img][1];

                        final short rectW = frameRects[img][2];
                        final short rectH = frameRects[img][3];

                        short width;
                        short height;

                        if ((trans & 4) != 0)
                        {
                            width = rectH;
                            height = rectW;
                        }
                        else
                        {
                            width = rectW;
                            height = rectH;
                        }

                        final int offX = dx - x;
                        final int offY = dy - y;
                        int combined = transforms[trans][sequenceId];

                        switch (sequenceId)
                        {
                        case 1:
                            y = dy - (height - offY);
                            break;
                        case 2:
                            x = dx - (width - offX);
                            break;
                        case 3:
                            x = dx - (width - offX);
                            y = dy - (height - offY);
                            break;
                        case 4:
                            x = dx - offY;
                            y = dy - offX;
                            break;
                        case 5:
                            x = dx - (height - offY);
                            y = dy - offX;
                            break;
                        case 6:
                            x = dx - offY;
                            y = dy - (width - offX);
                            break;
                        case 7:
                            x = dx - (height - offY);
                            y = dy - (width - offX);
                            break;
                        }

                        if ((combined & 4) != 0)
                        {
                            width = rectH;
                            height = rectW;
                        }
                        else
                        {
                            width = rectW;
                            height = rectH;
                        }

                        if (intersects(x, y, width, height, clipX, clipY, clipW, clipH))
                        {
                            drawRegion(g, image, rectX, rectY, rectW, rectH, combined, x, y, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    // step 4
                    offset += 4;
                }
            }
        }
    }

    /**
     * Passes every region straight to Graphics.drawRegion, which takes the MIDP Sprite transform
     * codes 0 to 7.
     */
    public static void drawRegion(Graphics g, Image image, int rectX, int rectY, int rectW, int rectH, int trans, int x, int y, int anchor)
    {
        g.drawRegion(image, rectX, rectY, rectW, rectH, trans, x, y, anchor);
    }


    public boolean loaded;
    /**
     * Index into sequences, not the id stored at sequences[sequence][3].
     */
    public int sequence;
    /**
     * Current frame within the sequence, from 0 to getFrameCount() - 1.
     */
    public int frame;
    public long lastTime;
    /**
     * While false, the next update starts timing from its now instead of advancing.
     */
    public boolean timerStarted;
    public String name;

    public String path;
    public short[][] sequences;
    public int sequenceCount;
    public short[][] parts;
    public int partCount;
    public short[][] frameRects;
    public int frameCount;
    public Image image;
    public Image[] frameImages;
    /**
     * Per image index, how many loadFrames calls marked that image as used.
     */
    public int[] frameUsage;
    public boolean externalImages;
    public String imageBase;
    public String imageExt;
    /**
     * Delay for sequences without per-frame delays; load does not set it, only a name match copies
     * it.
     */
    public int frameDelay;
    /**
     * Sprites the constructor searches, in registration order.
     */
    private static Vector instances = new Vector();

    public boolean stopped;

    public int x;
    public int y;

    // registers a sprite so later instances can share its loaded data
    public static void register(final SpriteX sprites)
    {
        instances.addElement(sprites);
    }

}
