/*
 * Wraps an Image as a drawable frame. A sprite can own a whole image, reuse another sprite's image
 * as a rectangle at offsetX and offsetY, or draw it through a drawRegion transform. drawAt clips
 * to the frame so only that region of the shared image appears. split and splitGrid cut an image
 * into equal frames in row-major order.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    /**
     * 0 means plain drawing; any other value routes drawing through drawRegion.
     */
    private int transform = 0;
    public Image image;
    public int width;
    public int height,  offsetX,  offsetY;

    public Sprite(String fileName) throws Exception {
        byte[] data = MainCanvas.loadResByName(fileName);
        image = Image.createImage(data, 0, data.length);
        width = image.getWidth();
        height = image.getHeight();
    }

    public Sprite(Image image) {
        this.image = image;
        width = image.getWidth();
        height = image.getHeight();
    }

    public Sprite(Sprite sourceSprite, int horizontalOffset, int verticalOffset, int frameWidth, int frameHeight) {
        // Shares the source image; only the frame rectangle is new.
        image = sourceSprite.image;
        width = frameWidth;
        height = frameHeight;
        offsetX = horizontalOffset;
        offsetY = verticalOffset;
    }

    public Sprite(byte[] imgData) {
        loadImage(imgData);
    }

    /**
     * A decode failure is swallowed, leaving image null and width and height at 0.
     */
    private void loadImage(byte[] imgData) {

        try {
            image = Image.createImage(imgData, 0, imgData.length);
            width = image.getWidth();
            height = image.getHeight();
        } catch (Exception e) {
        }
    }

    public Sprite(Sprite sourceSprite, int transformType) {
        image = sourceSprite.image;
        offsetX = sourceSprite.offsetX;
        offsetY = sourceSprite.offsetY;
        width = sourceSprite.width;
        height = sourceSprite.height;
        this.transform = transformType;
        // Transforms from 4 upward swap width and height
        if (transformType >= 4) {
            width = sourceSprite.height;
            height = sourceSprite.width;
        } else {
            width = sourceSprite.width;
            height = sourceSprite.height;
        }
    }

    public final void drawAt(Graphics g, int x, int y) {
        if (this.transform != 0) {
            drawWithAnchor(g, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        // Clip to the frame, draw, then restore the previous clip
        int clipXPos = g.getClipX();
        int clipYPos = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, height);
        // Shifting by the offsets puts the frame's corner at x, y; for example, a frame at offsetX
        // 20 drawn at x 50 puts the image origin at 30.
        g.drawImage(this.image, x - this.offsetX, y - this.offsetY, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipXPos, clipYPos, clipWidth, clipHeight);
    }

    public final void drawWithAnchor(Graphics g, int x, int y, int anchor) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        if (this.transform != 0) {
            // The source region is the frame's own rectangle in the shared image.
            if (this.transform < 4) {
                g.drawRegion(this.image, this.offsetX, this.offsetY, this.width, this.height, this.transform, x, y, anchor);
            } else {
                g.drawRegion(this.image, this.offsetX, this.offsetY, this.height, this.width, this.transform, x, y, anchor);
            }
        } else {
            g.clipRect(x, y, this.width, this.height);
            g.drawImage(this.image, x - this.offsetX, y - this.offsetY, anchor);
            // Restores the caller's previous clip.
            g.setClip(cx, cy, cw, ch);
        }
    }

    /**
     * Draws without clipping, so the whole shared image appears, not just the frame.
     */
    public final void drawUnclipped(Graphics g, int x, int y) {
        g.drawImage(this.image, x - this.offsetX, y - this.offsetY, Graphics.TOP | Graphics.LEFT);
    }

    public final Sprite[] split(int numParts) {
        // Integer division drops leftover columns; for example, width 62 split into 3 parts gives
        // three 20-pixel frames.
        return splitGrid(width / numParts, height);
    }

    private Sprite[] splitGrid(int cellWidth, int cellHeight) {
        int numCols,
                numRows;

        // The frame count is whole rows times whole columns.
        int nFrames = (numRows = height / cellHeight) * (numCols = width / cellWidth);
        Sprite[] sprites = new Sprite[nFrames];

        for (int row = 0,
                i = 0; row < numRows;) {
            for (int col = 0,
                    j = i; col < numCols; col++) {
                // Row-major order: the frame index is row * numCols + col, so with 3 columns row 1
                // starts at index 3.
                sprites[j] = new Sprite(this, col * cellWidth, row * cellHeight, cellWidth, cellHeight);
                j++;
            }
            row++;
            i += numCols;
        }
        return sprites;
    }
}
