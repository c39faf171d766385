/*
 * The frames of one packed resource, shown one at a time. A sequence lists the frame numbers to
 * step through; frameIndex points into it, and advance moves on, wrapping at the end.
 */
import javax.microedition.lcdui.Graphics;

public final class Animation {
    public Sprite[] sprites;
    public byte[] sequence;
    public int frameIndex;
    public boolean visible = true;
    public int x;
    public int y;

    /**
     * Reads the entries of the named resource (an int length and a PNG each, 16 at most) until one
     * is missing.
     */
    public Animation(String name) {
        byte[] data = MainCanvas.loadResByName(name);
        Sprite[] frames = new Sprite[16];
        int count = 0;
        byte[] entry;
        while (count < 16 && (entry = MainCanvas.extractEntry(count, data)) != null) {
            frames[count++] = new Sprite(entry);
        }
        sprites = new Sprite[count];
        System.arraycopy(frames, 0, sprites, 0, count);
        sequence = new byte[count];
        for (int i = 0; i < count; i++) {
            sequence[i] = (byte) i;
        }
    }

    /**
     * Shares the frames of source, so a frame replaced there shows here too.
     */
    public Animation(Animation source) {
        sprites = source.sprites;
        sequence = source.sequence;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSequence(byte[] sequence) {
        this.sequence = sequence;
        frameIndex = 0;
    }

    public void setFrame(int index) {
        frameIndex = index;
    }

    public void advance() {
        frameIndex = (frameIndex + 1) % sequence.length;
    }

    public int getWidth() {
        return sprites[sequence[frameIndex]].width;
    }

    public int getHeight() {
        return sprites[sequence[frameIndex]].height;
    }

    public void draw(Graphics g, int dx, int dy) {
        drawFrame(g, sequence[frameIndex], dx, dy);
    }

    public void drawFrame(Graphics g, int frame, int dx, int dy) {
        sprites[frame].drawAt(g, x + dx, y + dy);
    }
}
