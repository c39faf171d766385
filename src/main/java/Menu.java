/*
 * Represents one menu row: a lozenge sprite with an optional label and text lines. The row
 * animates in and out through a small state machine and paints itself each frame. Callers build a
 * row with the constructor, place it with setPosition, drive setState and update once per tick,
 * and call paint. The constructor reads spriteSheet and textSheet, so both must be loaded first;
 * loadImages sets spriteSheet. Colours and fonts are chosen from the current frame number and from
 * setting texts read through MainCanvas.getText.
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
     * also draws icon and uses fillColor as its fill colour. Any value other than 0 takes the
     * band-drawing path in paint.
     */
    public byte kind;
    /**
     * Frame sequences per state. The frame numbers they hold index BaseCanvas.sizes, frameColors,
     * highlightColors, frameIndexes and fontOf.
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
    public int fillColor;
    /**
     * First wrapped line shown; paint draws up to linesPerPage lines starting here.
     */
    public int firstLine;
    /**
     * For kind 1, the vertical offset from y to the first text line, computed in setText to centre
     * the block.
     */
    public int textTop;
    public boolean selected;
    public boolean disabled;
    public boolean centered;
    public boolean marked;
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
        // Sequences 0 and 6 hold three frames that update walks through by hand, forwards on entry
        // and backwards on exit.
        frames = new byte[][]{new byte[]{0, 1, 2}, new byte[]{2}, new byte[]{5}, new byte[]{4}, new byte[]{3, 3, 2, 2}, new byte[]{3}, new byte[]{0, 1, 2}, new byte[]{0}, new byte[]{4, 4, 2, 2}};
        frameColors = new int[]{16777215, 16777215, 16777215, 0, 0, 16777215};
        highlightColors = new int[]{15907854, 15907854, 15907854, 16777215, 16777215, 15907854};
        // All zero, so paint always draws textSheet frame 0 beside the label.
        frameIndexes = new byte[]{0, 0, 0, 0, 0, 0};
    }

    /**
     * Returns the font paint draws with on the given frame number; label selects the label
     * variant. Without loaded texts a fixed table is used. In the classic sprite style the result
     * is always 4. Otherwise the setting text tied to the frame goes through fontForChoice: text 1
     * for frames 0 to 2, then texts 2 to 5 for frames 3 to 6. Example: frame 3 with text 2 equal to
     * "1" gives 6, or 10 when label is true.
     */
    private int fontOf(int frame, boolean label) {
        int fixedFont;
        int font = 0;
        if (MainCanvas.texts == null) {
            switch (frame) {
                case 0:
                case 1:
                case 2:
                    fixedFont = 4;
                    break;
                case 3:
                    fixedFont = 6;
                    break;
                case 4:
                    fixedFont = 5;
                    break;
                case 5:
                    fixedFont = 4;
                    break;
                default:
                    fixedFont = 0;
                    break;
            }
            return fixedFont;
        } else if (GameScreen.spriteStyle == 1) {
            return 4;
        } else {
            switch (frame) {
                case 0:
                case 1:
                case 2:
                    font = fontForChoice(Integer.parseInt(MainCanvas.getText(1)), label);
                    break;
                case 3:
                    font = fontForChoice(Integer.parseInt(MainCanvas.getText(2)), label);
                    break;
                case 4:
                    font = fontForChoice(Integer.parseInt(MainCanvas.getText(3)), label);
                    break;
                case 5:
                    font = fontForChoice(Integer.parseInt(MainCanvas.getText(4)), label);
                    break;
                case 6:
                    font = fontForChoice(Integer.parseInt(MainCanvas.getText(5)), label);
                    break;
            }
            return font;
        }
    }

    /**
     * Maps a setting value from 0 to 5 to a font. label raises the results for values 0 to 2 (to
     * 8, 10 and 9), values 3 to 5 give the same result either way, and any other value gives 4.
     */
    private static int fontForChoice(int choice, boolean label) {
        if (!label) {
            switch (choice) {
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
            switch (choice) {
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
     * Stores the label and lays out the text. For kind 1, the text is wrapped and paged, and
     * reserved is a height kept out of the row. For other kinds, the text is one line, flagged as
     * overflowing if it is too wide.
     */
    public final void setText(String label, String text, int reserved) {
        this.label = label;
        this.displayLabel = label;
        if (this.displayLabel != null) {
            // French text puts a space on each side of the colon.
            if (MainCanvas.texts[102].equals("fr")) {
                this.displayLabel += " : ";
            } else {
                this.displayLabel += ":";
            }
        }
        if (text == null) {
            this.lines = null;
            return;
        }
        if (this.kind == 1) {
            // Height left for text: the row height minus reserved, and minus the overlay image
            // height plus 2 pixels when the overlay is shown.
            int textHeight = this.height - reserved;
            if (GameScreen.showOverlay && MainCanvas.overlayImages != null) {
                textHeight -= MainCanvas.overlayImages[0].height + 2;
            }
            // The gap ends up at zero, so the first pass fits as many lines as the height holds
            // with no spacing.
            this.lineGap = 6;
            this.lineGap -= 6;
            this.linesPerPage = (textHeight - this.lineGap) / (TextRenderer.lineHeight(4) + this.lineGap);
            // Spreads the leftover height over linesPerPage + 1 gaps. Example: 100 pixels and a
            // line height of 13 give 7 lines, 9 spare pixels, and a gap of 9 / 8 = 1.
            this.lineGap = (textHeight - (this.linesPerPage * TextRenderer.lineHeight(4))) / (this.linesPerPage + 1);
            // With swapped soft keys, the wrap width also leaves room for two banner images and 20
            // more pixels.
            if (MainCanvas.game.canvas != null && MainCanvas.game.canvas.softKeysSwapped) {
                this.lines = MainCanvas.wrapText(text, ((this.width - 12) - (MainCanvas.bannerImages[0].width * 2)) - 20, 4);
            } else {
                this.lines = MainCanvas.wrapText(text, this.width - 12, 4);
            }
            // A short text shrinks the page to its own line count, while lineGap keeps the value
            // computed for the full page.
            if (this.lines.length < this.linesPerPage) {
                this.linesPerPage = this.lines.length;
            }
            // Centres the block vertically. With 3 lines, gap 1, line height 13 and 100 pixels:
            // (100 - 42 + 1) / 2 = 29.
            this.textTop = (textHeight - (this.linesPerPage * (TextRenderer.lineHeight(4) + this.lineGap)) + this.lineGap) / 2;
            return;
        }
        this.lines = new String[1];
        this.lines[0] = text;
        // Uses the same width - 24 span that paint clips a scrolling line to, 12 pixels in from
        // each side.
        this.overflow = TextRenderer.measure(0, this.lines[0]) > this.width - 24;
    }

    /**
     * Arguments are label, text, x, y, layout mode, kind, and a height that only kind 1 uses.
     * Width and height are set before setText because the kind-1 layout reads them.
     */
    public Menu(String label, String text, int x, int y, int layoutMode, byte kind, int height, Screen screen) {
        this.layoutMode = layoutMode;
        this.kind = kind;
        this.sprite = new Animation(spriteSheet);
        if (kind == 1) {
            this.width = BaseCanvas.menuWidth;
            this.height = height;
        } else {
            this.linesPerPage = 1;
            this.width = this.sprite.getWidth();
            this.height = this.sprite.getHeight();
        }
        setText(label, text, 0);
        setPosition(x, y);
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
     * Rebuilds sprite index of spriteSheet from colour choice 0 to 4; any other choice leaves the
     * sprite unchanged.
     */
    public static void setSprite(int index, int choice) {
        switch (choice) {
            case 0:
                spriteSheet.sprites[index] = new Sprite(MainCanvas.spliceBytes(MainCanvas.loadResById(48), MainCanvas.loadResById(107)));
                return;
            case 1:
                spriteSheet.sprites[index] = new Sprite(MainCanvas.spliceBytes(MainCanvas.loadResById(48), MainCanvas.loadResById(108)));
                return;
            case 2:
                spriteSheet.sprites[index] = new Sprite(MainCanvas.loadResById(48));
                return;
            case 3:
                spriteSheet.sprites[index] = new Sprite(MainCanvas.spliceBytes(MainCanvas.loadResById(48), MainCanvas.loadResById(110)));
                return;
            case 4:
                spriteSheet.sprites[index] = new Sprite(MainCanvas.spliceBytes(MainCanvas.loadResById(48), MainCanvas.loadResById(109)));
                return;
            default:
                return;
        }
    }

    /**
     * The sprite position must track x and y, since paint draws the sprite through it while it
     * places text from x and y.
     */
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        this.sprite.setPosition(x, y);
    }

    /**
     * Each switch restarts the new sequence at its first frame. States 0 and 7 zero animStep and
     * hide the sprite, so entry begins with the cursor line. State 6 sets animStep to 6 + 3 = 9
     * and shows the last frame, so update can count back down.
     */
    public final void setState(byte newState) {
        // An exit request on a row that is already hidden is ignored; otherwise it would replay
        // the exit animation from a full sprite.
        if (this.state == 7 && newState == 6) {
            return;
        }
        this.state = newState;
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
                int entryFrame = this.animStep - 6;
                if (entryFrame == 0) {
                    this.sprite.visible = true;
                }
                if (entryFrame >= frames[0].length - 1) {
                    setState((byte) 1);
                    return;
                } else if (entryFrame >= 0) {
                    this.sprite.setFrame(entryFrame);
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
                int exitFrame = this.animStep - 6;
                if (exitFrame == -1) {
                    this.sprite.visible = false;
                } else if (exitFrame >= 0) {
                    this.sprite.setFrame(exitFrame);
                }
                if (this.animStep < 0) {
                    setState((byte) 7);
                    return;
                }
                return;
        }
    }

    /**
     * Returns the font for the frame now shown, in its non-label variant.
     */
    public final int getFont() {
        return fontOf(frames[this.state][this.sprite.frameIndex], false);
    }

    /**
     * Draws, in order: the entry/exit cursor line, then either the sprite (kind 0) or a coloured
     * band with edge lines (other kinds), then the label with its textSheet frame, then the
     * visible text lines. centerY is the row's vertical centre, and bandHeight is the band height
     * taken from BaseCanvas.sizes for the current frame.
     */
    public final void paint(Graphics graphics) {
        int centerY = (this.height >> 1) + this.y;
        int bandHeight = BaseCanvas.sizes[frames[this.state][this.sprite.frameIndex]];
        int shortening = 0;
        // The line is clipped to a width of width * animStep / 6, centred on the row. At animStep
        // 3, a 120-pixel row shows its middle 60 pixels, starting 30 in.
        if ((this.state == 0 || this.state == 6) && this.animStep > 0 && this.animStep <= 6) {
            int lineWidth = (this.width * this.animStep) / 6;
            graphics.setClip(this.x + ((this.width - lineWidth) / 2), centerY, lineWidth, 1);
            cursorImage.drawAt(graphics, this.x, centerY);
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
                // band fills the full row height, and bandTop centres it.
                bandHeight = (bandHeight * this.height) / BaseCanvas.sizes[2];
                int bandTop = this.y + ((this.height - bandHeight) / 2);
                // A highlighted band is pinned to y 30 and drawn 70 pixels shorter.
                if (this.highlighted) {
                    shortening = 70;
                    bandTop = 30;
                }
                if (this.kind == 2) {
                    MainCanvas.setColor(graphics, this.fillColor);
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
                    graphics.fillRect(this.x, bandTop, this.width, bandHeight - shortening);
                    cursorImage.drawAt(graphics, this.x, bandTop);
                    cursorImage.drawAt(graphics, this.x, (bandTop + bandHeight) - shortening);
                    graphics.setClip(this.x, this.y + ((this.height - bandHeight) / 2), this.width, bandHeight);
                } else {
                    cursorImage.drawAt(graphics, this.x, 29);
                    cursorImage.drawAt(graphics, this.x, MainCanvas.game.dialogFrame.height + 29 + 1);
                }
            }
            int textX = this.x;
            // Text y: kind 1 starts textTop below the top, and other kinds centre one line height
            // on centerY.
            int textY = this.kind == 1 ? this.y + this.textTop : centerY - (TextRenderer.lineHeight(4) / 2);
            int anchor;
            if (this.layoutMode == 0) {
                textX += this.width / 2;
                anchor = Graphics.TOP | Graphics.HCENTER;
            } else {
                textX += this.textOffset;
                anchor = Graphics.TOP | Graphics.LEFT;
            }
            // A centred row is right-aligned 16 pixels in from its right edge, which overrides
            // layoutMode.
            if (this.centered) {
                textX = this.x + (this.width - 16);
                anchor = Graphics.TOP | Graphics.RIGHT;
            }
            if (this.kind == 2) {
                // The icon is centred both ways on the text x and the row centre.
                this.icon.drawWithAnchor(graphics, textX, centerY, Graphics.VCENTER | Graphics.HCENTER);
            }
            // No text is drawn while the entry or exit animation runs.
            if (this.state != 0 && this.state != 6) {
                if (this.displayLabel != null) {
                    byte frame = frames[this.state][this.sprite.frameIndex];
                    if (!this.centered) {
                        // The label frame sits at x + 12, centred vertically with a 1-pixel drop;
                        // centred rows omit it.
                        textSheet.drawFrame(graphics, frameIndexes[frame], this.x + 12, this.y + ((this.height - textSheet.getHeight()) / 2) + 1);
                    }
                    MainCanvas.setColor(graphics, highlightColors[frame]);
                    TextRenderer.drawString(fontOf(frame, true), graphics, this.displayLabel, this.x + this.textOffset, textY + this.yShift, Graphics.TOP | Graphics.LEFT);
                    // In layoutMode 1, the value text starts 4 pixels after the label.
                    if (this.layoutMode == 1) {
                        textX += TextRenderer.measure(4, this.displayLabel) + 4;
                    }
                }
                if (this.lines != null) {
                    byte frame = frames[this.state][this.sprite.frameIndex];
                    MainCanvas.setColor(graphics, frameColors[frames[this.state][this.sprite.frameIndex]]);
                    // Highlighted and compact rows move their text to fixed y positions below the
                    // overlay image or dialogFrame; the compact position is applied last and wins.
                    if (this.highlighted && MainCanvas.overlayImages != null) {
                        textY = 33 + MainCanvas.overlayImages[0].height + 31;
                    }
                    if (this.compact && MainCanvas.game.dialogFrame != null) {
                        textY = 30 + MainCanvas.game.dialogFrame.height + 3;
                    }
                    int font = fontOf(frame, false);
                    // A selected row uses frame 6's font, and kind 1 always uses font 4.
                    if (this.selected) {
                        font = fontOf(6, false);
                    }
                    if (this.kind == 1) {
                        font = 4;
                    }
                    // Draws at most linesPerPage lines from firstLine, stopping early at the end
                    // of lines.
                    for (int line = this.firstLine; line < this.firstLine + this.linesPerPage && line < this.lines.length; line++) {
                        if (NameList.currentMenu == null) {
                            TextRenderer.drawString(font, graphics, this.lines[line], textX, textY + this.yShift, anchor);
                        } else if (this.selected && !this.disabled && this.overflow) {
                            this.scrollTick++;
                            if (this.scrollTick >= ((TextRenderer.measure(0, this.lines[0]) << 1) - 6) + 1) {
                                this.scrollTick = 0;
                            }
                            graphics.setClip(12, textY - 1, this.width - 24, bandHeight);
                            TextRenderer.drawString(font, graphics, this.lines[line], 196 - this.scrollTick, textY + this.yShift, Graphics.TOP | Graphics.LEFT);
                        } else if (!this.overflow) {
                            TextRenderer.drawString(font, graphics, this.lines[line], textX, textY + this.yShift, anchor);
                        }
                        textY += TextRenderer.lineHeight(4) + this.lineGap;
                    }
                }
            }
            // Restores the full-canvas clip after any band or scroll clip.
            graphics.setClip(0, 0, BaseCanvas.canvasWidth, BaseCanvas.canvasHeight);
        }
    }
}
