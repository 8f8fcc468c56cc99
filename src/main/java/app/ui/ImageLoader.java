/*
 * Loads, caches and cuts up the chat client's interface images, and keeps a list of downloadable
 * skin entries. A sprite sheet is split into many tile arrays by lazy cropping. Entries fetch
 * their sheet, thumbnail and palette only on first use, and remote images are downloaded either at
 * once or by a background thread that repaints the component that asked for them. The constructor
 * must run first, because it stores the owner that every static download and createImage call goes
 * through and it creates the shared vectors. Each initialize call, which starts the worker if none
 * is running, is balanced by a releaseLoader call.
 */
package app.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.PixelGrabber;
import java.util.Hashtable;
import java.util.Vector;

import app.sprite.StringUtils;
import crypto.TextCodec;
import unnamed.INTChat;

public class ImageLoader implements Runnable {
    /**
     * Holds the last sheet passed to setSourceImage.
     */
    static Image srcImage;
    /**
     * Set by the constructor; static methods called before any instance exists would dereference
     * null here.
     */
    private static INTChat chat;
    /**
     * Counts initialize calls not yet matched by releaseLoader; the worker thread is stopped when
     * it drops to zero.
     */
    public static int loaderUsers = 0;
    static Thread loaderThread;
    /**
     * True while the worker is draining the queue; callers skip the notify then, because the inner
     * drain loop picks up new elements on its own.
     */
    static boolean queueBusy = false;
    /**
     * Cleared by releaseLoader to end the outer loop in run.
     */
    static boolean queueRunning = false;
    
    /**
     * ImageEntry objects in insertion order; their positions are the indices used by loadPalette,
     * getEntryImage and getEntryThumb.
     */
    static Vector entryList;
    
    /**
     * Collects every image made by cropImage since the last clear, so prepareImages knows what to
     * wait for and sliceSpriteSheet can report how many crops it made.
     */
    static Vector imageList;
    /**
     * FIFO of cache keys for the worker; a key starting with the alternate prefix is fetched from
     * URL3, any other key from URL1 with a suffix.
     */
    static Vector downloadQueue;
    public static Image loadingImage;
    
    /**
     * A 1x1 white image stored for blocked or failed keys so they are not fetched again;
     * loadDynamicImage reports it to callers as null.
     */
    public static Image noImage;
    
    /**
     * Base addresses, each replaced in the constructor when the owner supplies a matching
     * parameter: URL1 serves dynamic and queued images, URL2 skin entries, URL3 prefixed images.
     */
    public static String URL1 = decodeString("");
    
    public static String URL2 = decodeString("");
    
    public static String URL3 = decodeString("");
    
    static final String noImgURL = "";
    
    static final String removeURL = "";
    
    /**
     * Position in entryList of the entry whose path equals the marker path, recorded by addEntry;
     * -1 until such an entry is added.
     */
    static int removeImagesIndex = -1;
    /**
     * Cache keyed by URL or by prefixed name; a pending key maps to loadingImage, a blocked or
     * failed one to noImage.
     */
    public static Hashtable imageTable = new Hashtable();
    
    /**
     * The component to repaint when a queued key finishes; a later request for the same key
     * replaces the earlier component.
     */
    static Hashtable downloadTable = new Hashtable();
    /**
     * Filled by sliceSpriteSheet, except tileset, which setSourceImage fills, and
     * answerButtonIcons, which initialize fills.
     */
    public static Image statusBarTiles[], scrollIcons[], scrollIconsh[], switchIcons[],
            wideButtons[], midButtons[], wideImageIcons[], messageIcons[],
            toggleButtons[], cornerBorders[], frameIcons[], narrowIcons[],
            altFrameIcons[], tabPieces[], selectedTabPieces[], tileset[],
            smallIcons[], dotIcons[], radioIcons[], arrowLeft[],
            arrowRight[], imageIcons[], buttonIcons[], answerButtonIcons[];
    public static Image reservedIcons[][], miscIcons[][], disabledMiscIcons[][],
            backGrounds[][], stateButtons[][], helpButtons[][],
            homeIcons[][], registerButtons[][], buttonTiles[][];
    /**
     * A 4x10 region whose 40 pixels loadPalette reads as palette colors.
     */
    public static Image paletteSwatch;
    public static Color palette[];
    /**
     * Style 1 is Font.BOLD and 0 is Font.PLAIN, so the array holds bold and plain pairs at 12, 11
     * and 13 points.
     */
    public static final Font fonts[] = {
        new Font(decodeString(""), 1, 12),
        new Font(decodeString(""), 0, 12),
        new Font(decodeString(""), 1, 11),
        new Font(decodeString(""), 0, 11),
        new Font(decodeString(""), 1, 13),
        new Font(decodeString(""), 0, 13)
    };
    public static boolean byPass;

    /**
     * On the last release it clears queueRunning and wakes the waiting worker so both loops in run
     * exit, then drops the thread reference so that a later initialize starts a fresh thread.
     */
    public static void releaseLoader()
    {
        loaderUsers--;
        if(loaderUsers == 0)
        {
            queueRunning = false;
            // notify needs the monitor of the object it is called on, otherwise it throws
            // IllegalMonitorStateException.
            synchronized(loaderThread) 
            {
                loaderThread.notify();
            }
            loaderThread = null;
        }
    }

    /**
     * The string alternates path and name separated by ';'. For example, "a;A;b;B" gives entries
     * (name A, path a) and (name B, path b); a trailing unpaired element is skipped because the
     * loop stops at length - 1.
     */
    public static void parseEntries(String s)
    {
        String urls[] = StringUtils.splitString(s, ';');
        entryList.removeAllElements();
        for(int i = 0; i < urls.length - 1; i += 2)
            addEntry(urls[i + 1], urls[i], null, null);
    }

    /**
     * Adds the marker entry on demand; the path passed here is the one addEntry checks for, so
     * addEntry records the new index.
     */
    static int getMarkerIndex()
    {
        if(removeImagesIndex < 0)
            addEntry(decodeString(""), decodeString(""), null, null);
        return removeImagesIndex;
    }

    /**
     * The vectors are created only once and are shared by all instances, while each new instance
     * replaces the static owner. An optional parameter, decoded by TextCodec, lists
     * space-separated keys that are mapped to noImage, so those keys are never downloaded and
     * loadDynamicImage returns null for them.
     */
    public ImageLoader(INTChat owner)
    {
        chat = owner;
        if(entryList == null)
            entryList = new Vector();
        if(imageList == null)
            imageList = new Vector();
        if(downloadQueue == null)
            downloadQueue = new Vector();
        String url1 = chat.getParameter(decodeString(""));
        if(url1 != null)
            URL1 = url1;
        String url2 = chat.getParameter(decodeString(""));
        if(url2 != null)
            URL2 = url2;
        String url3 = chat.getParameter(decodeString(""));
        if(url3 != null)
            URL3 = url3;
        noImage = owner.createImage(1, 1);
        Graphics g = noImage.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 1, 1);
        if(owner.getParameter(decodeString("")) != null)
        {
            String blocked[] = StringUtils.splitString(TextCodec.decode(owner.getParameter(decodeString(""))), ' ');
            for(int i = 0; i < blocked.length; i++)
                imageTable.put(blocked[i], noImage);
        }
    }

    /**
     * The cache key is a fixed prefix plus the name. With flag true the image is downloaded at
     * once from URL3 and only a success is cached, so a failure is retried on the next call.
     * Otherwise the prefixed key is queued and null is returned. No placeholder is stored, so each
     * such call queues the key again until the worker caches a result.
     */
    public static Image loadImage(String url1, boolean flag)
    {
        Image tmp = (Image)imageTable.get((new StringBuilder()).append(decodeString("")).append(url1).toString());
        if(tmp == null)
        {
            if(flag)
            {
                tmp = chat.downloadImage((new StringBuilder()).append(URL3).append(url1).toString(), true);
                if(tmp != null)
                    imageTable.put((new StringBuilder()).append(decodeString("")).append(url1).toString(), tmp);
                return tmp;
            } else
            {
                downloadQueue.addElement((new StringBuilder()).append(decodeString("")).append(url1).toString());
                // Notify only when the worker is idle in its wait; while it is busy, its drain
                // loop already sees the new element.
                if(!queueBusy && queueRunning)
                {
                    synchronized(loaderThread) {
                        loaderThread.notify();
                    }
                }
                return tmp;
            }
        } else
        {
            return tmp;
        }
		
    }

    /**
     * Starts loading each image unscaled (-1, -1), pausing 10 ms after the 1st, 11th, 21st image
     * and so on. It then polls every 50 ms until each image reports ALLBITS (0x20), ABORT (0x80)
     * or ERROR (0x40), so a failed image also counts as done. The list is cleared so the next
     * batch starts empty; with an empty list neither loop runs.
     */
    public static void prepareImages()
    {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        for(int i = 0; i < imageList.size(); i++)
        {
            toolkit.prepareImage((Image)imageList.elementAt(i), -1, -1, null);
            if(i % 10 == 0)
                try
                {
                    Thread.sleep(10L);
                }
                catch(Exception e) { }
        }

        // Each pass counts the images still loading; the wait ends when none is left
        for(int cnt = imageList.size(); cnt > 0;)
        {
            cnt = imageList.size();
            for(int j = 0; j < imageList.size(); j++)
            {
                int flags = toolkit.checkImage((Image)imageList.elementAt(j), -1, -1, null);
                if((flags & 0x20) != 0 || (flags & 0x80) != 0 || (flags & 0x40) != 0)
                    cnt--;
            }

            try
            {
                Thread.sleep(50L);
            }
            catch(Exception e) { }
        }

        imageList.removeAllElements();
    }

    /**
     * Builds a frame from eight pieces: 1 and 5 are the left and right edges tiled every 24 px
     * down from y+9, and 7 and 3 are the top and bottom tiled across from x+9. Corners go on last.
     * An extra top and bottom piece at width-33 closes the gap before the right corners. With
     * width 100, tiles start at x+9, 33 and 57 and reach x+81; the extra piece covers x+67 to
     * x+91, where the 9-px corner begins.
     */
    public static void drawFrame(Graphics g, Image images[], int x, int y, int width, int height)
    {
        for(int by = y + 9; by <= y + height - 24; by += 24)
        {
            g.drawImage(images[1], x, by, null);
            g.drawImage(images[5], (x + width) - 9, by, null);
        }

        for(int bx = x + 9; bx <= x + width - 24; bx += 24)
        {
            g.drawImage(images[3], bx, (y + height) - 9, null);
            g.drawImage(images[7], bx, y, null);
        }

        g.drawImage(images[0], x, y, null);
        g.drawImage(images[7], (x + width) - 33, y, null);
        g.drawImage(images[6], (x + width) - 9, y, null);
        g.drawImage(images[2], x, (y + height) - 24, null);
        g.drawImage(images[3], (x + width) - 33, (y + height) - 9, null);
        g.drawImage(images[4], (x + width) - 9, (y + height) - 24, null);
    }

    /**
     * Returns -1 for a null sheet and leaves the arrays unchanged. Otherwise it clears imageList,
     * crops fixed rectangles and returns the count of crops, which is 131: 25 before the main
     * loop, 33 in each of its three passes and 7 after it.
     */
    public static int sliceSpriteSheet(Image srcImages)
    {
        if(srcImages == null)
            return -1;
        imageList.removeAllElements();
        backGrounds = new Image[2][2];
        for(int dx = 0; dx < 2; dx++)
        {
            for(int dy = 0; dy < 2; dy++)
                backGrounds[dx][dy] = cropImage(srcImages, 86 + 60 * dx + 10 * dy, 24, 9, 5);
        }

        stateButtons = new Image[4][2];
        for(int dx = 0; dx < 4; dx++)
        {
            for(int dy = 0; dy < 2; dy++)
                stateButtons[dx][dy] = cropImage(srcImages, 55 + 26 * dx, 109 + 25 * dy, 25, 24);
        }

        smallIcons = new Image[7];
        for(int i = 0; i < 7; i++)
            smallIcons[i] = cropImage(srcImages, 187 + 17 * i, 2, 16, 16);

        radioIcons = new Image[2];
        toggleButtons = new Image[2];
        dotIcons = new Image[2];
        for(int bx = 0; bx < 2; bx++)
        {
            radioIcons[bx] = cropImage(srcImages, 68, 68 + bx * 12, 11, 11);
            toggleButtons[bx] = cropImage(srcImages, 28, bx * 25 + 109, 26, 24);
            dotIcons[bx] = cropImage(srcImages, 12 * bx + 68, 44, 10, 10);
        }

        buttonIcons = new Image[3];
        imageIcons = new Image[3];
        wideImageIcons = new Image[3];
        messageIcons = new Image[3];
        arrowLeft = new Image[3];
        arrowRight = new Image[3];
        switchIcons = new Image[3];
        tabPieces = new Image[3];
        selectedTabPieces = new Image[3];
        wideButtons = new Image[3];
        midButtons = new Image[3];
        cornerBorders = new Image[5];
        narrowIcons = new Image[3];
        statusBarTiles = new Image[3];
        scrollIcons = new Image[3];
        scrollIconsh = new Image[3];
        reservedIcons = new Image[2][3];
        helpButtons = new Image[3][3];
        homeIcons = new Image[3][3];
        registerButtons = new Image[3][3];
        miscIcons = new Image[2][3];
        disabledMiscIcons = new Image[2][3];
        frameIcons = new Image[8];
        altFrameIcons = new Image[8];
        // Each sx selects a row; rows are 25 px apart and tiles are 24 high, so one pixel
        // separates them.
        for(int sx = 0; sx < 3; sx++)
        {
            buttonIcons[sx] = cropImage(srcImages, 159, sx * 25 + 109, 17, 24);
            imageIcons[sx] = cropImage(srcImages, 177, sx * 25 + 109, 17, 24);
            wideImageIcons[sx] = cropImage(srcImages, 195, sx * 25 + 109, 26, 24);
            switchIcons[sx] = cropImage(srcImages, 233, 33 + sx * 25, 23, 24);
            messageIcons[sx] = cropImage(srcImages, 222, sx * 25 + 109, 26, 24);
            arrowLeft[sx] = cropImage(srcImages, 329, 109 + 25 * sx, 17, 24);
            arrowRight[sx] = cropImage(srcImages, 347, 109 + 25 * sx, 17, 24);
				
            tabPieces[sx] = cropImage(srcImages, 102 + 10 * sx, 33, 9, 24);
            selectedTabPieces[sx] = cropImage(srcImages, 102 + 10 * sx, 58, 9, 24);
				
            wideButtons[sx] = cropImage(srcImages, 276, sx * 25 + 109, 52, 24);
            midButtons[sx] = cropImage(srcImages, 249, sx * 25 + 109, 25, 24);
            cornerBorders[sx] = cropImage(srcImages, 1, sx * 25 + 109, 26, 24);
            narrowIcons[sx] = cropImage(srcImages, 46, 25 * sx + 33, 10, 24);
            statusBarTiles[sx] = cropImage(srcImages, 18 * sx + 1, 1, 17, 30);
            scrollIcons[sx] = cropImage(srcImages, 257, 25 * sx + 33, 23, 24);
            scrollIconsh[sx] = cropImage(srcImages, 281, 25 * sx + 33, 23, 24);
            for(int x = 0; x < 3; x++)
            {
                helpButtons[sx][x] = cropImage(srcImages, 305 + 10 * x, 33 + 25 * sx, 9, 24);
                homeIcons[sx][x] = cropImage(srcImages, 335 + 10 * x, 33 + 25 * sx, 9, 24);
                registerButtons[sx][x] = cropImage(srcImages, 203 + 10 * x, 33 + sx * 25, 9, 24);
            }
    	        
            miscIcons[0][sx] = cropImage(srcImages, 10 * sx + 86, 2, 9, 21);
            miscIcons[1][sx] = cropImage(srcImages, 10 * sx + 56, 3, 9, 26);
            disabledMiscIcons[0][sx] = cropImage(srcImages, 10 * sx + 146, 2, 9, 21);
            disabledMiscIcons[1][sx] = cropImage(srcImages, 10 * sx + 116, 3, 9, 26);
            // Left and right frame edges; the top and bottom pieces follow below
            frameIcons[sx] = cropImage(srcImages, 1, 25 * sx + 33, 9, 24);
            // y falls as sx rises, so index 4 is the lowest right-edge piece and 6 the highest,
            // which is why drawFrame draws 6 top-right and 4 bottom-right.
            frameIcons[sx + 4] = cropImage(srcImages, 36, 83 - 25 * sx, 9, 24);
            altFrameIcons[sx] = cropImage(srcImages, 57, 25 * sx + 33, 9, 24);
            altFrameIcons[sx + 4] = cropImage(srcImages, 92, 83 - 25 * sx, 9, 24);
        }

        // Slots left empty by the loop: two 16x16 corner icons and the 24x9 horizontal frame
        // pieces.
        cornerBorders[3] = cropImage(srcImages, 306, 2, 16, 16);
        cornerBorders[4] = cropImage(srcImages, 323, 2, 16, 16);
        frameIcons[3] = cropImage(srcImages, 11, 98, 24, 9);
        frameIcons[7] = cropImage(srcImages, 11, 33, 24, 9);
        altFrameIcons[3] = cropImage(srcImages, 67, 98, 24, 9);
        altFrameIcons[7] = cropImage(srcImages, 67, 33, 24, 9);
        paletteSwatch = cropImage(srcImages, 69, 56, 4, 10);
        return imageList.size();
    }

    /**
     * The icon always starts null, so getEntryThumb downloads it on first use; a second marker
     * path moves removeImagesIndex to the newest entry.
     */
    static void addEntry(String name, String path, Image sheet, Image icon)
    {
        ImageEntry imgEntry;
        (imgEntry = new ImageEntry()).path = path;
        imgEntry.name = name;
        imgEntry.icon = null;
        imgEntry.sheet = sheet;

        if(path.equals(decodeString("")))
            removeImagesIndex = entryList.size();
        entryList.addElement(imgEntry);
    }

    public static int getEntryCount()
    {
        return entryList.size();
    }

    /**
     * A palette already cached on the entry is reused. Otherwise the 40 pixels of paletteSwatch
     * are grabbed, checking up to four times at 200 ms intervals for ALLBITS or ABORT. An
     * exception or an interrupt sets tries to 4 so the loop is skipped or ends and the fallback
     * runs.
     */
    public static boolean loadPalette(int index)
    {
        if(index >= entryList.size())
            return false;
        ImageEntry entry = (ImageEntry)entryList.elementAt(index);
        if(entry.palette != null)
        {
            palette = entry.palette;
            return true;
        }
        int ix = 4;
        int iy = 10;
        int rgb[] = new int[ix * iy];
        int tries = 0;
        PixelGrabber pg = null;
        try
        {
            pg = new PixelGrabber(paletteSwatch, 0, 0, ix, iy, rgb, 0, ix);
            pg.startGrabbing();
        }
        catch(Exception e)
        {
            tries = 4;
        }
        while(tries <= 3 && pg != null && (pg.getStatus() & 0x20) == 0 && (pg.getStatus() & 0x80) == 0)
        {
            try
            {
                Thread.sleep(200L);
            }
            catch(InterruptedException e)
            {
                tries = 4;
            }
            tries++;
        }

        // The grab timed out or failed, so the colors are read from the server instead
        if(tries > 3 || pg == null || (pg.getStatus() & 0x80) != 0)
        {
            // Each value is hex and negated; "1" becomes -1, that is 0xFFFFFFFF, which Color(int)
            // turns into white because it keeps only the low 24 bits. With 40 or fewer values the
            // grabbed or zero pixels stay.
            String values[] = StringUtils.splitString(chat.getHTMLPage((new StringBuilder()).append(URL2).append(entry.path).append(decodeString("")).toString(), 1), ';');
            if(values.length > 40)
            {
                int cnt = 0;
                for(int y = 0; y < iy; y++)
                {
                    for(int x = 0; x < ix; x++)
                        rgb[x + y * ix] = -Integer.parseInt(values[cnt++], 16);
                }

            }
        }
        palette = new Color[ix * iy];
        for(int y = 0; y < iy; y++)
        {
            for(int x = 0; x < ix; x++)
                palette[x + y * ix] = new Color(rgb[x + y * ix]);
        }

        // The result is cached even when it came from an incomplete grab, so later calls never
        // retry.
        entry.palette = palette;
        entryList.setElementAt(entry, index);
        return true;
    }

    /**
     * The optional button sheet is cut into 3x3 pieces of 9x24 in row-major order, so
     * buttonTiles[x][y] is row x, column y; without that parameter every tile stays null. The
     * answer icons are cropped but not prepared here, so they stay in imageList until the next
     * prepareImages or sliceSpriteSheet call.
     */
    public void initialize()
    {
        buttonTiles = new Image[3][3];
        Image pieces[] = new Image[9];
        if(chat.getParameter(decodeString("")) != null)
        {
            sliceInto(chat.downloadImage(chat.getParameter(decodeString("")), true), pieces, 3, 3, 9, 24);
            chat.updateProgress(6);
            prepareImages();
            for(int x = 0; x < 3; x++)
            {
                for(int y = 0; y < 3; y++)
                    buttonTiles[x][y] = pieces[y + x * 3];

            }

        }
        chat.updateProgress(7);
        loadingImage = chat.downloadImage((new StringBuilder()).append(URL1).append(decodeString("")).toString());
        if(loadingImage == null)
            loadingImage = noImage;
        if(chat.getParameter(decodeString("")) != null);
        answerButtonIcons = new Image[5];
        sliceInto(chat.downloadImage(decodeString(""), true), answerButtonIcons, 1, 5, 28, 24);
        chat.updateProgress(8);
        if(loaderThread == null)
        {
            loaderThread = new Thread(this, decodeString(""));
            // Set before start so the new thread does not find the flag false and exit at once.
            queueRunning = true;
            loaderThread.start();
        }
        chat.updateProgress(9);
        loaderUsers++;
    }

    /**
     * An empty URL yields null. A cached noImage yields null, and a pending key yields
     * loadingImage. With flag true the download happens at once and a failure is cached as
     * noImage, so it is not retried. Otherwise the URL is queued, its parent is registered for
     * repaint, and loadingImage is stored so repeated calls do not queue it again.
     */
    public static Image loadDynamicImage(Component parent, String imageURL, boolean flag)
    {
        if(imageURL.length() == 0)
            return null;
        Image image = (Image)imageTable.get(imageURL);
        if(image == null)
        {
            if(flag)
            {
                Image downloaded = chat.downloadImage((new StringBuilder()).append(URL1).append(imageURL).append(decodeString("")).toString());
                imageTable.put(imageURL, downloaded != null ? downloaded : noImage);
                return downloaded;
            }
            downloadQueue.addElement(imageURL);
            if(parent != null)
                downloadTable.put(imageURL, parent);
            imageTable.put(imageURL, loadingImage);
            if(!queueBusy && queueRunning)
            {
                synchronized(loaderThread) {
                    loaderThread.notify();
                }
            }
            return loadingImage;
        }
        return image == noImage ? null : image;
    }

    /**
     * An index past the end yields null; a failed download leaves the sheet null, so the next call
     * tries again.
     */
    public static Image getEntryImage(int index)
    {
        if(index >= entryList.size())
            return null;
        ImageEntry entry = (ImageEntry)entryList.elementAt(index);
        if(entry.sheet == null)
        {
            entry.sheet = chat.downloadImage((new StringBuilder()).append(URL2).append(entry.path).append(decodeString("")).toString(), true);
            entryList.setElementAt(entry, index);
        }
        return entry.sheet;
    }

    /**
     * Tiles are stored row-major at col + row * cols. For example, one row of five 28-wide tiles
     * is cut at x = 0, 28, 56, 84 and 112. If either argument is null, nothing is written and
     * false is returned.
     */
    private static boolean sliceInto(Image src, Image slices[], int rows, int cols, int tileWidth, int tileHeight)
    {
        if(src != null && slices != null)
        {
            for(int row = 0; row < rows; row++)
            {
                for(int col = 0; col < cols; col++)
                    slices[col + row * cols] = cropImage(src, col * tileWidth, row * tileHeight, tileWidth, tileHeight);
            }

            return true;
        } else
        {
            return false;
        }
    }

    /**
     * The crop is lazy: pixels are produced only when the image is drawn or prepared, which is why
     * each result is recorded in imageList.
     */
    private static Image cropImage(Image img, int x, int y, int w, int h)
    {
        if(img == null)
            return null;
        FilteredImageSource src = new FilteredImageSource(img.getSource(), new CropImageFilter(x, y, w, h));
        Image out = chat.createImage(src);
        imageList.addElement(out);
        return out;
    }

    /**
     * Cuts one row of 48 tiles of 15x15, tile i at x = 15i; a null source leaves 48 nulls and
     * skips preparing.
     */
    public static void setSourceImage(Image source)
    {
        srcImage = source;
        tileset = new Image[48];
        if(source != null)
        {
            sliceInto(source, tileset, 1, tileset.length, 15, 15);
            prepareImages();
        }
    }

    public void run()
    {
        while(queueRunning)
        {
            queueBusy = true;
            while(downloadQueue.size() > 0)
            {
                // The head is removed only after its download finishes, so a caller adding during
                // the download finds the queue non-empty and the drain loop picks the new element
                // up.
                String currentURL = (String)downloadQueue.elementAt(0);
                boolean useAltURL = currentURL.startsWith(decodeString(""));
                Image image = chat.downloadImage(useAltURL ? (new StringBuilder()).append(URL3).append(currentURL.substring(decodeString("").length())).toString() : (new StringBuilder()).append(URL1).append(currentURL).append(decodeString("")).toString());
                // A failed prefixed download is not cached, so loadImage keeps returning null for
                // it; a failed plain one replaces loadingImage with noImage.
                if(image != null || !useAltURL)
                    imageTable.put(currentURL, image != null ? image : noImage);
                downloadQueue.removeElementAt(0);
                Component parent = (Component)downloadTable.get(currentURL);
                if(parent != null)
                {
                    downloadTable.remove(currentURL);
                    // The repaint makes the component ask loadDynamicImage again, which now
                    // returns the cached image.
                    parent.repaint();
                }
            }
            queueBusy = false;
            // Sleeps until new work is queued or the loader is released
            while(queueRunning && loaderThread != null && downloadQueue.size() == 0)
            {
                synchronized(loaderThread)
                {
                    try
                    {
                        // Checked again under the monitor: an element added after the outer check
                        // cannot be missed, because its notify must wait for this wait to release
                        // the monitor.
                        if(downloadQueue.size() == 0)
                            loaderThread.wait();
                    }
                    catch(Exception e) { }
                }
            }
        }
    }

    /**
     * The thumbnail is downloaded on first use; a null result is kept as null, so it is fetched
     * again on the next call.
     */
    public static Image getEntryThumb(int index)
    {
        ImageEntry entry = (ImageEntry)entryList.elementAt(index);
        if(entry.icon == null)
        {
            entry.icon = chat.downloadImage((new StringBuilder()).append(URL2).append(entry.path).append(decodeString("")).toString());
            entryList.setElementAt(entry, index);
        }
        return entry.icon;
    }

    /**
     * Each character is XORed with a key chosen by its position mod 5 from 34, 97, 124, 73 and 73;
     * a character at position 7 uses 124. XOR undoes itself, so applying the method twice returns
     * the input, and the length never changes.
     */
    private static String decodeString(String string)
    {
        char stringData[] = string.toCharArray();
        for(int i = 0;i<stringData.length;i++){
            int key = 73;
            switch (i%5){
                case 0: key = 34; break;
                case 1: key = 97; break;
                case 2: key = 124; break;
                case 3: key = 73; break;
                case 4: key = 73; break;
            }
            stringData[i] = (char) (stringData[i] ^ (char) key);
        }
        return new String(stringData);
    }
}
