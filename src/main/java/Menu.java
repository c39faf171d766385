/*
 * Represents one menu row: a lozenge sprite with an optional label and text lines. The row
 * animates in and out through a small state machine and paints itself each frame. Callers build a
 * row with the constructor, place it with setPosition, drive setState and update once per tick,
 * and call paint. The constructor reads spriteSheet and textSheet, so both must be loaded first;
 * loadImages sets spriteSheet. Colours and the value passed to TextRenderer.drawString as its first
 * argument are chosen from the current frame number and from setting texts read through
 * MainCanvas.getText.
 */
import javax.microedition.lcdui.Graphics;

public final class Menu implements Palette {
    /**
     * Tick counter for the entry animation (state 0) and the exit animation (state 6). Values 1 to
     * 6 let paint draw the growing or shrinking cursor line, and values from 6 upward step the
     * sprite frames.
     */
    public int animStep;
    /**
     * Row variant. 0 draws only the sprite. 1 is a multi-line text block sized by the caller. 2
     * also draws icon and uses lineIndex as its fill colour. Any value other than 0 takes the
     * band-drawing path in paint.
     */
    public byte kind;
    /**
     * Frame sequences per state. The frame numbers they hold index BaseCanvas.sizes, frameColors,
     * highlightColors, frameIndexes and iconWidth.
     */
    public static final byte[][] frames;
    public static final int[] frameColors;
    public static final int[] highlightColors;
    public static final byte[] frameIndexes;
    /**
     * Starts at 7, the hidden resting state; setState ignores an exit request while the row is in
     * this state.
     */
    public byte state = 7;
    public int x;
    public int y;
    public String label;
    /**
     * label with the separator appended by setText; null when the row has no label.
     */
    public String displayLabel;
    public String[] lines;
    public static Animation spriteSheet;
    public static Animation textSheet;
    public static Sprite cursorImage;
    public int width;
    public int height;
    public Animation sprite;
    public Sprite icon;
    /**
     * Vertical spacing between wrapped lines; only kind-1 rows compute it in setText, and for
     * other kinds it stays 0.
     */
    public int lineGap;
    public int linesPerPage;
    public int layoutMode;
    /**
     * Horizontal distance from x to where the label starts.
     */
    public int textOffset;
    /**
     * paint uses this as the fill colour when kind is 2.
     */
    public int lineIndex;
    /**
     * First wrapped line shown; paint draws up to linesPerPage lines starting here.
     */
    public int firstLine;
    /**
     * For kind 1, the vertical offset from y to the first text line, computed in setText to centre
     * the block.
     */
    public int lineX;
    public boolean selected;
    public boolean disabled;
    public boolean centered;
    public boolean flagD;
    /**
     * Horizontal scroll position of an overflowing selected line, advanced by one on each paint.
     */
    public int scrollTick;
    /**
     * Set by setText when a single line is wider than width - 24. While NameList.currentMenu is
     * set, such a line is drawn only when the row is selected and enabled, and then it scrolls.
     */
    public boolean overflow;
    /**
     * Added to the y of every text line paint draws.
     */
    public int yShift = 0;
    /**
     * Makes paint pin the band to a fixed top, shorten it, and move the text below the overlay
     * image.
     */
    public boolean highlighted = false;
    public boolean compact = false;

    static {
        byte[][] bArr = new byte[9][];
        bArr[0] = new byte[]{0, 1, 2};
        bArr[1] = new byte[]{2};
        bArr[2] = new byte[]{5};
        bArr[3] = new byte[]{4};
        bArr[4] = new byte[]{3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2};
        bArr[5] = new byte[]{3};
        bArr[6] = new byte[]{0, 1, 2};
        bArr[7] = new byte[]{0};
        bArr[8] = new byte[]{4, 4, 4, 4, 4, 4, 2, 2, 2, 2, 2, 2};
        // Sequences 0 and 6 hold three frames that update walks through by hand, forwards on entry
        // and backwards on exit.
        frames = new byte[][]{new byte[]{0, 1, 2}, new byte[]{2}, new byte[]{5}, new byte[]{4}, new byte[]{3, 3, 2, 2}, new byte[]{3}, new byte[]{0, 1, 2}, new byte[]{0}, new byte[]{4, 4, 2, 2}};
        frameColors = new int[]{16777215, 16777215, 16777215, 0, 0, 16777215};
        highlightColors = new int[]{15907854, 15907854, 15907854, 16777215, 16777215, 15907854};
        // All zero, so paint always draws textSheet frame 0 beside the label.
        frameIndexes = new byte[]{0, 0, 0, 0, 0, 0};
    }

    /**
     * Returns the value paint passes to TextRenderer.drawString as its first argument for frame
     * number i; z selects the label variant. Without loaded texts a fixed table is used. In the
     * classic sprite style the result is always 4. Otherwise the setting text tied to the frame
     * goes through iconWidthFor: text 1 for frames 0 to 2, then texts 2 to 5 for frames 3 to 6.
     * Example: frame 3 with text 2 equal to "1" gives 6, or 10 when z is true.
     */
    private int iconWidth(int i, boolean z) {
        int iconWidthFor;
        int i2 = 0;
        if (MainCanvas.texts == null) {
            switch (i) {
                case 0:
                case 1:
                case 2:
                    iconWidthFor = 4;
                    break;
                case 3:
                    iconWidthFor = 6;
                    break;
                case 4:
                    iconWidthFor = 5;
                    break;
                case 5:
                    iconWidthFor = 4;
                    break;
                default:
                    iconWidthFor = 0;
                    break;
            }
            return iconWidthFor;
        } else if (GameScreen.spriteStyle == 1) {
            return 4;
        } else {
            switch (i) {
                case 0:
                case 1:
                case 2:
                    i2 = iconWidthFor(Integer.parseInt(MainCanvas.getText(1)), z);
                    break;
                case 3:
                    i2 = iconWidthFor(Integer.parseInt(MainCanvas.getText(2)), z);
                    break;
                case 4:
                    i2 = iconWidthFor(Integer.parseInt(MainCanvas.getText(3)), z);
                    break;
                case 5:
                    i2 = iconWidthFor(Integer.parseInt(MainCanvas.getText(4)), z);
                    break;
                case 6:
                    i2 = iconWidthFor(Integer.parseInt(MainCanvas.getText(5)), z);
                    break;
            }
            return i2;
        }
    }

    /**
     * Maps a setting value from 0 to 5. z raises the results for values 0 to 2 (to 8, 10 and 9),
     * values 3 to 5 give the same result either way, and any other value gives 4.
     */
    private static int iconWidthFor(int i, boolean z) {
        if (!z) {
            switch (i) {
                case 0:
                    return 4;
                case 1:
                    return 6;
                case 2:
                    return 5;
                case 3:
                case 4:
                    return 7;
                case 5:
                    return 15;
            }
        } else {
            switch (i) {
                case 0:
                    return 8;
                case 1:
                    return 10;
                case 2:
                    return 9;
                case 3:
                case 4:
                    return 7;
                case 5:
                    return 15;
            }
        }
        return 4;
    }

    /**
     * Stores the label and lays out the text. For kind 1, the text is wrapped and paged, and i is
     * a height reserved out of the row. For other kinds, the text is one line, flagged as
     * overflowing if it is too wide.
     */
    public final void setText(String str, String str2, int i) {
        this.label = str;
        this.displayLabel = str;
        if (this.displayLabel != null) {
            // French text puts a space on each side of the colon.
            if (MainCanvas.texts[102].equals("fr")) {
                this.displayLabel = new StringBuffer().append(this.displayLabel).append(" : ").toString();
            } else {
                this.displayLabel = new StringBuffer().append(this.displayLabel).append(":").toString();
            }
        }
        if (str2 == null) {
            this.lines = null;
            return;
        }
        if (this.kind == 1) {
            // Height left for text: the row height minus i, and minus the overlay image height
            // plus 2 pixels when the overlay is shown.
            int i2 = this.height - i;
            if (GameScreen.showOverlay && MainCanvas.overlayImages != null) {
                i2 -= MainCanvas.overlayImages[0].height + 2;
            }
            // The gap ends up at zero, so the first pass fits as many lines as the height holds
            // with no spacing.
            this.lineGap = 6;
            this.lineGap -= 6;
            this.linesPerPage = (i2 - this.lineGap) / (TextRenderer.lineHeight(4) + this.lineGap);
            // Spreads the leftover height over linesPerPage + 1 gaps. Example: 100 pixels and a
            // line height of 13 give 7 lines, 9 spare pixels, and a gap of 9 / 8 = 1.
            this.lineGap = (i2 - (this.linesPerPage * TextRenderer.lineHeight(4))) / (this.linesPerPage + 1);
            // With swapped soft keys, the wrap width also leaves room for two banner images and 20
            // more pixels.
            if (MainCanvas.game.loadStage != null && MainCanvas.game.loadStage.softKeysSwapped) {
                this.lines = MainCanvas.wrapText(str2, ((this.width - 12) - (MainCanvas.bannerImages[0].width * 2)) - 20, 4);
            } else {
                this.lines = MainCanvas.wrapText(str2, this.width - 12, 4);
            }
            // A short text shrinks the page to its own line count, while lineGap keeps the value
            // computed for the full page.
            if (this.lines.length < this.linesPerPage) {
                this.linesPerPage = this.lines.length;
            }
            // Centres the block vertically. With 3 lines, gap 1, line height 13 and 100 pixels:
            // (100 - 42 + 1) / 2 = 29.
            this.lineX = (i2 - (this.linesPerPage * (TextRenderer.lineHeight(4) + this.lineGap)) + this.lineGap) / 2;
            return;
        }
        this.lines = new String[1];
        this.lines[0] = str2;
        // Uses the same width - 24 span that paint clips a scrolling line to, 12 pixels in from
        // each side.
        this.overflow = TextRenderer.measure(0, this.lines[0]) > this.width - 24;
    }

    /**
     * Arguments are label, text, x, y, layout mode, kind, and a height that only kind 1 uses.
     * Width and height are set before setText because the kind-1 layout reads them.
     */
    public Menu(String str, String str2, int i, int i2, int i3, byte b, int i4, Screen screen) {
        this.layoutMode = i3;
        this.kind = b;
        this.sprite = new Animation(spriteSheet);
        if (b == 1) {
            this.width = BaseCanvas.menuWidth;
            this.height = i4;
        } else {
            this.linesPerPage = 1;
            this.width = this.sprite.getWidth();
            this.height = this.sprite.getHeight();
        }
        setText(str, str2, 0);
        setPosition(i, i2);
        // The label starts after the 12-pixel inset, the textSheet frame width, and a 4-pixel gap.
        this.textOffset = 12 + textSheet.getWidth() + 4;
    }

    /**
     * The body runs only while spriteSheet is null. The classic sheet, with spriteStyle 1, is used
     * when texts are not loaded or text 0 is not "0". Otherwise the plain sheet is loaded and its
     * sprites 2 to 6 are rebuilt from resource 48; every one of them except sprite 4 is spliced
     * with a further resource.
     */
    public static void loadImages() throws Exception {
        if (spriteSheet == null) {
            if (MainCanvas.texts == null) {
                spriteSheet = new Animation("lozenge_classic");
                GameScreen.spriteStyle = 1;
            } else if (!MainCanvas.texts[0].equals("0")) {
                spriteSheet = new Animation("lozenge_classic");
                GameScreen.spriteStyle = 1;
            } else {
                spriteSheet = new Animation("lozenge");
                GameScreen.spriteStyle = 0;
                spriteSheet.sprites[2] = null;
                spriteSheet.sprites[2] = new Sprite(MainCanvas.spliceBytes(MainCanvas.loadResById(48), MainCanvas.loadResById(107)));
                spriteSheet.sprites[3] = null;
                spriteSheet.sprites[3] = new Sprite(MainCanvas.spliceBytes(MainCanvas.loadResById(48), MainCanvas.loadResById(108)));
                spriteSheet.sprites[4] = new Sprite(MainCanvas.loadResById(48));
                spriteSheet.sprites[5] = null;
                spriteSheet.sprites[5] = new Sprite(MainCanvas.spliceBytes(MainCanvas.loadResById(48), MainCanvas.loadResById(110)));
                spriteSheet.sprites[6] = null;
                spriteSheet.sprites[6] = new Sprite(MainCanvas.spliceBytes(MainCanvas.loadResById(48), MainCanvas.loadResById(111)));
                GameScreen.spriteStyle = 0;
            }
            // Image that paint draws for the entry/exit line and the band edges.
            cursorImage = new Sprite("line.png");
        }
    }

    /**
     * Rebuilds sprite i of spriteSheet from choice i2 (0 to 4); any other choice leaves the sprite
     * unchanged.
     */
    public static void setIcon(int i, int i2) {
        switch (i2) {
            case 0:
                spriteSheet.sprites[i] = new Sprite(MainCanvas.spliceBytes(MainCanvas.loadResById(48), MainCanvas.loadResById(107)));
                return;
            case 1:
                spriteSheet.sprites[i] = new Sprite(MainCanvas.spliceBytes(MainCanvas.loadResById(48), MainCanvas.loadResById(108)));
                return;
            case 2:
                spriteSheet.sprites[i] = new Sprite(MainCanvas.loadResById(48));
                return;
            case 3:
                spriteSheet.sprites[i] = new Sprite(MainCanvas.spliceBytes(MainCanvas.loadResById(48), MainCanvas.loadResById(110)));
                return;
            case 4:
                spriteSheet.sprites[i] = new Sprite(MainCanvas.spliceBytes(MainCanvas.loadResById(48), MainCanvas.loadResById(109)));
                return;
            default:
                return;
        }
    }

    /**
     * The sprite position must track x and y, since paint draws the sprite through it while it
     * places text from x and y.
     */
    public final void setPosition(int i, int i2) {
        this.x = i;
        this.y = i2;
        this.sprite.setPosition(i, i2);
    }

    /**
     * Each switch restarts the new sequence at its first frame. States 0 and 7 zero animStep and
     * hide the sprite, so entry begins with the cursor line. State 6 sets animStep to 6 + 3 = 9
     * and shows the last frame, so update can count back down.
     */
    public final void setState(byte b) {
        // An exit request on a row that is already hidden is ignored; otherwise it would replay
        // the exit animation from a full sprite.
        if (this.state == 7 && b == 6) {
            return;
        }
        this.state = b;
        this.sprite.setSequence(frames[this.state]);
        this.sprite.setFrame(0);
        if (this.state == 0 || this.state == 7) {
            this.animStep = 0;
            this.sprite.visible = false;
        } else if (this.state == 6) {
            this.animStep = 6 + frames[6].length;
            this.sprite.setFrame(frames[6].length - 1);
        }
    }

    /**
     * Called once per tick. In state 0, animStep counts up: at 1 to 5 only paint's growing line
     * shows, at 6 the sprite appears on frame 0, at 7 it shows frame 1, and at 8 (index 2, the
     * last) the row settles into state 1. State 6 runs the same path backwards: 8, 7 and 6 show
     * frames 2, 1 and 0, 5 hides the sprite, paint shrinks the line down to 1, and at -1 the row
     * becomes state 7.
     */
    public final void update() {
        this.sprite.advance();
        switch (this.state) {
            case 0:
                this.animStep++;
                int i = this.animStep - 6;
                if (i == 0) {
                    this.sprite.visible = true;
                }
                if (i >= frames[0].length - 1) {
                    setState((byte) 1);
                    return;
                } else if (i >= 0) {
                    this.sprite.setFrame(i);
                    return;
                } else {
                    return;
                }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            default:
                return;
            case 6:
                this.animStep--;
                int i2 = this.animStep - 6;
                if (i2 == -1) {
                    this.sprite.visible = false;
                } else if (i2 >= 0) {
                    this.sprite.setFrame(i2);
                }
                if (this.animStep < 0) {
                    setState((byte) 7);
                    return;
                }
                return;
        }
    }

    /**
     * Returns the iconWidth value for the frame now shown, in its non-label variant.
     */
    public final int getTextWidth() {
        return iconWidth(frames[this.state][this.sprite.frameIndex], false);
    }

    /**
     * Draws, in order: the entry/exit cursor line, then either the sprite (kind 0) or a coloured
     * band with edge lines (other kinds), then the label with its textSheet frame, then the
     * visible text lines. i is the row's vertical centre, and i2 is the band height taken from
     * BaseCanvas.sizes for the current frame.
     */
    public final void paint(Graphics graphics) {
        int i = (this.height >> 1) + this.y;
        int i2 = BaseCanvas.sizes[frames[this.state][this.sprite.frameIndex]];
        int i3 = 0;
        // The line is clipped to a width of width * animStep / 6, centred on the row. At animStep
        // 3, a 120-pixel row shows its middle 60 pixels, starting 30 in.
        if ((this.state == 0 || this.state == 6) && this.animStep > 0 && this.animStep <= 6) {
            int i4 = (this.width * this.animStep) / 6;
            graphics.setClip(this.x + ((this.width - i4) / 2), i, i4, 1);
            cursorImage.drawAt(graphics, this.x, i);
            graphics.setClip(0, 0, BaseCanvas.canvasWidth, BaseCanvas.canvasHeight);
        }
        MainCanvas.setColor(graphics, 16777215);
        if (this.sprite.visible) {
            if (this.kind == 0) {
                // A disabled kind-0 row draws no sprite but still draws its text. In the plain
                // sprite style, a selected row draws sheet frame 6.
                if (!this.disabled) {
                    if (this.selected && GameScreen.spriteStyle == 0) {
                        this.sprite.drawFrame(graphics, 6, 0, 0);
                    } else {
                        this.sprite.draw(graphics, 0, 0);
                    }
                }
            } else {
                // The band height scales with the row. On a frame whose size equals sizes[2], the
                // band fills the full row height, and i6 centres it.
                i2 = (i2 * this.height) / BaseCanvas.sizes[2];
                int i6 = this.y + ((this.height - i2) / 2);
                // A highlighted band is pinned to y 30 and drawn 70 pixels shorter.
                if (this.highlighted) {
                    i3 = 70;
                    i6 = 30;
                }
                if (this.kind == 2) {
                    MainCanvas.setColor(graphics, this.lineIndex);
                } else if (this.state == 2) {
                    MainCanvas.setColor(graphics, 2654392);
                } else if (this.state == 3) {
                    MainCanvas.setColor(graphics, 15705088);
                } else {
                    // The default band colour comes from the number in setting text 1. A value
                    // outside 0 to 5 keeps the colour set at the start of paint.
                    switch (Integer.parseInt(MainCanvas.getText(1))) {
                        case 0:
                            MainCanvas.setColor(graphics, 0);
                            break;
                        case 1:
                            MainCanvas.setColor(graphics, 11259189);
                            break;
                        case 2:
                            MainCanvas.setColor(graphics, 16298259);
                            break;
                        case 3:
                            MainCanvas.setColor(graphics, 36820);
                            break;
                        case 4:
                            MainCanvas.setColor(graphics, 18571);
                            break;
                        case 5:
                            MainCanvas.setColor(graphics, 3942758);
                            break;
                    }
                }
                // A non-compact row fills the band, draws the cursor image on its top and bottom
                // edges, and clips the text to the band. A compact row only draws two lines at
                // fixed y values around dialogFrame.
                if (!this.compact) {
                    graphics.fillRect(this.x, i6, this.width, i2 - i3);
                    cursorImage.drawAt(graphics, this.x, i6);
                    cursorImage.drawAt(graphics, this.x, (i6 + i2) - i3);
                    graphics.setClip(this.x, this.y + ((this.height - i2) / 2), this.width, i2);
                } else {
                    cursorImage.drawAt(graphics, this.x, 29);
                    cursorImage.drawAt(graphics, this.x, MainCanvas.game.dialogFrame.height + 29 + 1);
                }
            }
            int i7 = this.x;
            // Text y: kind 1 starts lineX below the top, and other kinds centre one line height on
            // i.
            int i8 = this.kind == 1 ? this.y + this.lineX : i - (TextRenderer.lineHeight(4) / 2);
            // Graphics anchors: 17 = TOP|HCENTER, 20 = TOP|LEFT, 24 = TOP|RIGHT
            int anchor;
            if (this.layoutMode == 0) {
                i7 += this.width / 2;
                anchor = 17;
            } else {
                i7 += this.textOffset;
                anchor = 20;
            }
            // A centred row is right-aligned 16 pixels in from its right edge, which overrides
            // layoutMode.
            if (this.centered) {
                i7 = this.x + (this.width - 16);
                anchor = 24;
            }
            if (this.kind == 2) {
                // Anchor 3 centres the icon both ways on the text x and the row centre.
                this.icon.drawWithAnchor(graphics, i7, i, 3);
            }
            // No text is drawn while the entry or exit animation runs.
            if (this.state != 0 && this.state != 6) {
                if (this.displayLabel != null) {
                    byte b5 = frames[this.state][this.sprite.frameIndex];
                    if (!this.centered) {
                        // The label frame sits at x + 12, centred vertically with a 1-pixel drop;
                        // centred rows omit it.
                        textSheet.drawFrame(graphics, frameIndexes[b5], this.x + 12, this.y + ((this.height - textSheet.getHeight()) / 2) + 1);
                    }
                    MainCanvas.setColor(graphics, highlightColors[b5]);
                    TextRenderer.drawString(iconWidth(b5, true), graphics, this.displayLabel, this.x + this.textOffset, i8 + this.yShift, 20);
                    // In layoutMode 1, the value text starts 4 pixels after the label.
                    if (this.layoutMode == 1) {
                        i7 += TextRenderer.measure(4, this.displayLabel) + 4;
                    }
                }
                if (this.lines != null) {
                    byte b6 = frames[this.state][this.sprite.frameIndex];
                    MainCanvas.setColor(graphics, frameColors[frames[this.state][this.sprite.frameIndex]]);
                    // Highlighted and compact rows move their text to fixed y positions below the
                    // overlay image or dialogFrame; the compact position is applied last and wins.
                    if (this.highlighted && MainCanvas.overlayImages != null) {
                        i8 = 33 + MainCanvas.overlayImages[0].height + 31;
                    }
                    if (this.compact && MainCanvas.game.dialogFrame != null) {
                        i8 = 30 + MainCanvas.game.dialogFrame.height + 3;
                    }
                    int iconWidth = iconWidth(b6, false);
                    // A selected row uses frame 6's value, and kind 1 always uses 4.
                    if (this.selected) {
                        iconWidth = iconWidth(6, false);
                    }
                    if (this.kind == 1) {
                        iconWidth = 4;
                    }
                    // Draws at most linesPerPage lines from firstLine, stopping early at the end
                    // of lines.
                    for (int i9 = this.firstLine; i9 < this.firstLine + this.linesPerPage && i9 < this.lines.length; i9++) {
                        if (NameList.currentMenu == null) {
                            TextRenderer.drawString(iconWidth, graphics, this.lines[i9], i7, i8 + this.yShift, anchor);
                        } else if (this.selected && !this.disabled && this.overflow) {
                            this.scrollTick++;
                            if (this.scrollTick >= ((TextRenderer.measure(0, this.lines[0]) << 1) - 6) + 1) {
                                this.scrollTick = 0;
                            }
                            graphics.setClip(12, i8 - 1, this.width - 24, i2);
                            TextRenderer.drawString(iconWidth, graphics, this.lines[i9], 196 - this.scrollTick, i8 + this.yShift, 20);
                        } else if (!this.overflow) {
                            TextRenderer.drawString(iconWidth, graphics, this.lines[i9], i7, i8 + this.yShift, anchor);
                        }
                        i8 += TextRenderer.lineHeight(4) + this.lineGap;
                    }
                }
            }
            // Restores the full-canvas clip after any band or scroll clip.
            graphics.setClip(0, 0, BaseCanvas.canvasWidth, BaseCanvas.canvasHeight);
        }
    }
}
