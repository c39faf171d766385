/*
 * Runs a menu or message box on a 208 by 208 screen. setupText builds one scrolling text item,
 * setupList builds a column of Menu rows, and setupInfo adds two captioned rows above such a list.
 * update drives a four-state cycle: state 0 ticks items until all report state 1, state 1 reads
 * keys and scrolls, state 2 holds a pressed soft key for four updates, and state 3 waits for every
 * item to reach state 7 before calling the listener's onAction. paint draws everything from the
 * same fields, then clears the redraw flags. A subMenu and its parentMenu pass input between them
 * through subMenuDone.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class Dialog extends Screen implements Palette {

    /**
     * Nested dialog updated and painted inside this one; its items are ticked with this dialog's
     * items and sent to state 6 with them.
     */
    public Dialog subMenu = null;
    public Dialog parentMenu = null;
    /**
     * Set before setupList through setupCompactList: it forces ten rows with no gap, and on entry
     * every even-indexed item is focused and selected.
     */
    public boolean compact;
    public int repeatCounter;
    public boolean backgroundHidden = false;
    public int bannerX;
    public int bannerY;
    /**
     * Lets the code-128 key give a back result even when actionEnabled[1] is false, and turns on
     * the banner drawing in paint.
     */
    public boolean lockedRight = false;
    /**
     * Forces two visible rows and a scroll step of 2 in setupList, and keeps both scroll arrows
     * showing.
     */
    public boolean twoPerPage = false;
    /**
     * Set from setupList's cyclic flag: when true, keys 1 and 2 move a focused item and wrap at the
     * ends instead of paging.
     */
    public boolean cyclic;
    /**
     * True while the subMenu owns input. It is set when this dialog pages past its end, and the
     * child clears it when its focus wraps back to the last item.
     */
    public boolean subMenuDone = false;
    public int contentTop;
    public int contentBottom;
    public boolean headerShown = false;
    /**
     * -1 means the list height is the screen height minus topReduce; any other value is used as
     * the list height directly.
     */
    public int fixedRowHeight = -1;
    public boolean singleLine = false;
    public Menu titleItem;
    public Menu[] items;
    public int itemCount;
    /**
     * Entries scrolled per non-cyclic key press: 10 text lines in text mode, 2 rows when
     * twoPerPage.
     */
    public int rowStep = 1;
    public static Animation rightKey;
    public static Animation leftKey;
    public boolean[] itemEnabled;
    public static GameScreen backdrop;
    public Menu footerItem;
    /**
     * Index 0 enables the confirm key (codes 16 and 64) and its leftKey button; index 1 enables
     * the back key (code 128) and rightKey.
     */
    public boolean[] actionEnabled = {false, false};
    public int holdCounter;
    /**
     * 0 waits for items to settle, 1 takes input, 2 counts down holdCounter after a key, 3 waits
     * for items to finish and then reports.
     */
    public byte state;
    /**
     * Allocated by the caller; setChecked indexes it by item, and no setup method creates it.
     */
    public boolean[] checked;
    public boolean needsRedraw;
    public boolean partialRedraw;
    /**
     * Index of the focused item; it is also passed as the code argument of every onAction call.
     */
    public int focusIndex;
    public Screen listener;
    /**
     * First visible row in list mode, or first visible text line in text mode, where update copies
     * it to items[0].firstLine.
     */
    public int scrollOffset;
    public Screen previousScreen;
    public boolean repaintRequested;
    public Menu[] labels;
    /**
     * Rows shown at once in list mode, or lines per page in text mode.
     */
    public int visibleCount;
    public String[] labelTexts;
    /**
     * 0 lays items out as a scrolling list, 1 shows items[0] as paged text.
     */
    public byte displayMode;
    public int itemGap;
    /**
     * 0 after the confirm key, 1 after the back key; it is passed to onAction as its state
     * argument.
     */
    public byte resultCode;
    public boolean tickerEnabled = false;
    public GameScreen infoPanel;
    /**
     * When set, keys 1 and 2 page instead of moving focus even in a cyclic list, and paint sends
     * onAction state 3 every 30 frames.
     */
    public boolean repeatEnabled = false;
    /**
     * Extra pixels added to the text box height when setupText centres short text.
     */
    public int extraGap = 0;
    /**
     * Set while GameScreen shows this dialog as its hud over the level view.
     */
    public boolean visible;


    public Dialog(MainCanvas manager) {
        super(manager);
    }

    /**
     * Sends every owned item and the dialog back to state 0, so the settling phase in update runs
     * again, and forces a full repaint.
     */
    public final void reset() {
        if (titleItem != null) {
            titleItem.setState((byte) 0);
        }
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                labels[i].setState((byte) 0);
            }
        }
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                items[i].setState((byte) 0);
            }
        }
        if (footerItem != null) {
            footerItem.setState((byte) 0);
        }

        state = 0;
        needsRedraw = true;
    }

    public final void setActive(boolean flag) {
    }

    /**
     * Stores the flag and rewrites item i as prefix, a space and texts[34] when checked or
     * texts[35] when not. The item is left in state 2, the same state used to mark focus.
     */
    public final void setChecked(int i, String prefix, boolean val) {
        this.checked[i] = val;

        if (this.checked[i]) {
            items[i].setText(null, prefix + " " + MainCanvas.texts[34], 0);
        } else {
            items[i].setText(null, prefix + " " + MainCanvas.texts[35], 0);
        }

        items[i].setState((byte) 2);
    }

    /**
     * type must be 0 or 1, the only indices of actionEnabled.
     */
    public final void setAction(byte type, boolean val) {
        actionEnabled[type] = val;
    }

    /**
     * Remembers the screen to return to. A non-null one also enables the back key, and update
     * switches to it once the items finish after a back result.
     */
    public final void setPrevious(Screen previous, Displayable canvas) {
        this.previousScreen = previous;
        if (previousScreen != null) {
            actionEnabled[1] = true;
        }
    }

    /**
     * Shortcut for setupText without centring.
     */
    public final void setup(String title, String message, Screen listener) {
        setupText(title, message, listener, false);
    }

    public final void setupText(String title, String message, Screen listener, boolean centred) {
        this.listener = listener;
        if (title != null) {
            titleItem = new Menu(null, title, 0, 4, 0, (byte) 0, 0, this);
            contentTop = Menu.spriteSheet.getHeight() + 8;
            titleItem.setState((byte) 0);
        }

        // contentTop starts below the title when there is one and then drops by one scroll-arrow
        // height; without a title the previous contentTop is kept.
        contentTop = (contentTop + MainCanvas.buttonImages[3].height);
        // The bottom edge leaves room for the soft-key sprite and the lower scroll arrow.
        contentBottom = (height - (rightKey.getWidth() + MainCanvas.buttonImages[3].height));
        visibleCount = 1;
        items = new Menu[1];
        // The single text item fills the gap between contentTop and contentBottom with a 4-pixel
        // margin, and its Menu splits the message into lines and pages.
        items[0] = new Menu(null, message, 0, contentTop + 4, 0, (byte) 1, contentBottom - contentTop - 8, this);

        // In text mode visibleCount and itemCount count lines, not items, so scrolling moves
        // through lines.
        this.visibleCount = items[0].linesPerPage;
        this.itemCount = items[0].lines.length;
        if (centred) {
            // Only text that fits on one page is shrunk; longer text keeps the full box so it can
            // scroll.
            if (this.visibleCount >= this.itemCount) {
                // Resize the text box to its lines and keep it centred on its old middle
                int j = items[0].y + items[0].height / 2;
                // With a row pitch of 20 pixels and 3 lines, the box becomes 20*3+24+extraGap,
                // that is 84+extraGap pixels tall.
                items[0].height = (TextRenderer.lineHeight(4) + 6) * itemCount + 24 + extraGap;
                items[0].setText(null, message, 0);
                items[0].setPosition(items[0].x, j - items[0].height / 2);
            }
        }

        // Each key press in text mode scrolls ten lines, and update clamps the offset to itemCount
        // minus visibleCount.
        rowStep = 10;
        state = 0;
        focusIndex = 0;
        scrollOffset = 0;
        displayMode = 1;
    }

    /**
     * Lays out Menu rows between the title and the soft keys and resets focus and scrolling.
     * labels must be non-empty, since labels[0] is read at the end. The labels parameter hides the
     * labels field.
     */
    public final void setupList(String title, String[] previewLabels, String[] labels, boolean cyclic, int topReduce, Screen listener) {

        this.listener = listener;
        this.cyclic = cyclic;
        contentTop = 0;

        int h = 0;
        if (fixedRowHeight == -1) {
            h = height - topReduce;
        } else {
            h = fixedRowHeight;
        }
        // A title moves the list down by the title sprite height plus 8 and shrinks the space left
        // for rows.
        if (title != null) {
            titleItem = new Menu(null, title, 0, 4, 0, (byte) 0, 0, this);
            contentTop += Menu.spriteSheet.getHeight() + 8;
            titleItem.setState((byte) 0);
            h = h - contentTop;
        }
        contentTop += topReduce;

        // k is the height left for rows after the top scroll arrow and the soft-key sprite.
        int k = (h - MainCanvas.buttonImages[3].height) - leftKey.getWidth();
        contentTop += MainCanvas.buttonImages[3].height;

        if (this.compact) {
            visibleCount = 10;
            itemGap = 0;
        } else {
            // Each row takes the sprite height plus a 4-pixel gap; for example k = 124 and a
            // 20-pixel sprite give (124-4)/24 = 5 rows.
            visibleCount = (k - 4) / (Menu.spriteSheet.getHeight() + 4);
            itemGap = 4;
        }

        // Short lists show all their rows.
        if (visibleCount > labels.length) {
            visibleCount = labels.length;
        }

        if (this.twoPerPage) {
            visibleCount = 2;
            rowStep = 2;
        }

        // Leftover space is split above and below to centre the rows. In the example above,
        // 124-5*24 = 4, so the rows move down 2 pixels and contentBottom lands 124 pixels below
        // the new contentTop.
        contentTop += (k - visibleCount * (Menu.spriteSheet.getHeight() + this.itemGap)) / 2;
        contentBottom = contentTop + visibleCount * (Menu.spriteSheet.getHeight() + this.itemGap) + this.itemGap;
        items = new Menu[labels.length];
        itemEnabled = new boolean[labels.length];

        for (int i = 0; i < labels.length; i++) {
            String s = null;
            if (previewLabels != null) {
                s = previewLabels[i];
            }

            // Rows are created at the origin; paint positions them on every frame.
            items[i] = new Menu(s, labels[i], 0, 0, 0, (byte) 0, 0, this);
            items[i].setState((byte) 0);
            itemEnabled[i] = true;
        }

        itemCount = items.length;
        // Only cyclic lists get the confirm key.
        if (cyclic) {
            actionEnabled[0] = true;
        }

        state = 0;
        focusIndex = 0;
        scrollOffset = 0;
        displayMode = 0;
        // When the first row reads texts[132], focus starts on the second row instead.
        if (((labels != null && MainCanvas.texts != null) && (labels[0].equals(MainCanvas.texts[132])))) {
            focusIndex = 1;
        }
    }

    public final void setupCompactList(String title, String[] previewLabels, String[] labels, boolean cyclic, int topReduce, Screen listener, boolean compact) {
        // Stored first because setupList reads it for the row count and the gap.
        this.compact = compact;
        setupList(title, previewLabels, labels, cyclic, topReduce, listener);
    }

    /**
     * Lays out two captioned value rows under the info panel, then a cyclic list of choices below
     * them.
     */
    public final void setupInfo(String[] choices, GameScreen panel, Screen listener) {
        infoPanel = panel;

        // One row is the sprite height, plus a caption of charWidth(0) pixels, plus 4 pixels of
        // spacing.
        int itemHeight = (Menu.spriteSheet.getHeight() + TextRenderer.charWidth(0) + 4);

        int rowsHeight = itemHeight * 2;
        int rowY = (infoPanel.panel.getWidth() + 2);
        int blockHeight = rowY + rowsHeight;
        int y = rowY + (TextRenderer.charWidth(0) + 2);

        // When the block is shorter than half the screen, it is stretched to half height and the
        // rows are centred in it. For example, a panel width of 30 and a row height of 30 give
        // rowY 32 and a block of 92, so the block becomes 104 and y moves down (104-32-60)/2 = 6.
        if (halfHeight > blockHeight) {
            blockHeight = halfHeight;
            y = y + (halfHeight - (infoPanel.panel.getWidth() + 2) - rowsHeight) / 2;
        }

        labels = new Menu[2];
        labelTexts = new String[2];
        labelTexts[0] = MainCanvas.texts[48];
        // Level 15 shows the first level name.
        if (GameScreen.level == 15) {
            labels[0] = new Menu(null, GameScreen.levelNames[0], 0, y, 0, (byte) 0, 0, this);
        } else {
            labels[0] = new Menu(null, GameScreen.levelNames[GameScreen.level], 0, y, 0, (byte) 0, 0, this);
        }

        labelTexts[1] = MainCanvas.texts[42];
        y = y + (Menu.spriteSheet.getHeight() + TextRenderer.charWidth(0) + 4);
        // The second row shows infoPanel.value as text.
        labels[1] = new Menu(null, "" + infoPanel.value, 0, y, 0, (byte) 0, 0, this);

        for (int i = 0; i < labels.length; i++) {
            labels[i].setState((byte) 0);
        }

        // The list is pushed down by the block height less 5 pixels and is cyclic, so the confirm
        // key is enabled.
        setupList(null, null, choices, true, blockHeight - 5, listener);
    }

    /**
     * Advances every Menu the dialog draws by one update, including the subMenu's items, so their
     * animations move in step.
     */
    private void updateItems() {
        if (titleItem != null) {
            titleItem.update();
        }
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                labels[i].update();
            }
        }
        for (int i = 0; i < items.length; i++) {
            items[i].update();
        }
        if (footerItem != null) {
            footerItem.update();
        }
        if (subMenu != null) {
            for (int i = 0; i < subMenu.items.length; i++) {
                subMenu.items[i].update();
            }
        }
    }

    /**
     * Steps the state machine once per call; only the final branch, taken for state 1, reads keys.
     */
    public final void update() throws Exception {
        int i;
        // The help overlay is ticked in every state while it is shown.
        if (headerShown) {
            MainCanvas.helpMenu.update();
        }

        // Tick items until every one reports state 1, then apply the focus and marked states and
        // open for input.
        if (state == 0) {
            int j = 1;
            updateItems();

            for (int idx = 0; idx < items.length; idx++) {
                if (items[idx].state != 1) {
                    j = 0;
                }
            }
            if (j != 0) {
                // A cyclic list marks its focused item with state 2.
                if (cyclic) {
                    items[focusIndex].setState((byte) 2);
                }
                for (int idx = 0; idx < items.length; idx++) {
                    if (items[idx].marked) {
                        items[idx].setState((byte) 5);
                    }
                }

                // Compact lists mark every other item, starting at index 0.
                if (compact) {
                    for (int idx = 0; idx < items.length; idx = idx + 2) {
                        items[idx].setState((byte) 2);
                        items[idx].selected = true;
                    }
                }
                state = 1;
            }
            needsRedraw = true;
            return;
        }
        // Once every item reports state 7, return to the previous screen on a back result and
        // report the choice. The check repeats on each update while state stays 3.
        if (state == 3) {
            int k = 1;
            for (int idx = 0; idx < items.length; idx++) {
                if (items[idx].state != 7) {
                    k = 0;
                }
            }
            if (k != 0) {
                if (resultCode == 1) {
                    if (previousScreen != null) {
                        MainCanvas.setScreen(previousScreen);
                        // Cleared after switching, so a repeated check does not switch again.
                        previousScreen = null;
                    }
                }
                if (listener != null) {
                    // The focused item's first text line is passed along, with resultCode as the
                    // state argument.
                    listener.onAction(this, focusIndex, items[focusIndex].lines[0], resultCode);
                }
            }

            updateItems();
            needsRedraw = true;
            return;
        }
        if (state == 2) {
            // A confirm on a disabled list row, or in a mode other than list or text, is reported
            // at once and input resumes without the exit steps.
            if (((resultCode != 1 && displayMode != 1) && (displayMode != 0 || !itemEnabled[focusIndex]))) {
                if (listener != null) {
                    listener.onAction(this, focusIndex, items[focusIndex].lines[0], resultCode);
                }

                leftKey.setFrame(0);
                rightKey.setFrame(0);
                repaintRequested = true;
                state = 1;
                return;
            }

            // Otherwise the pressed button stays shown for holdCounter updates (4), then every
            // item is sent to state 6 and the dialog waits in state 3.
            holdCounter--;
            if (holdCounter <= 0) {
                if (titleItem != null) {
                    titleItem.setState((byte) 6);
                }
                if (labels != null) {
                    for (i = 0; i < labels.length; i++) {
                        labels[i].setState((byte) 6);
                    }
                }

                for (i = 0; i < items.length; i++) {
                    items[i].setState((byte) 6);
                }

                if (subMenu != null) {
                    for (i = 0; i < subMenu.items.length; i++) {
                        subMenu.items[i].setState((byte) 6);
                    }
                    // The subMenu leaves together with this dialog.
                    subMenu.state = 3;
                }

                if (footerItem != null) {
                    footerItem.setState((byte) 6);
                }

                state = 3;
                leftKey.setFrame(0);
                rightKey.setFrame(0);
                repaintRequested = true;
                needsRedraw = true;
                return;
            }

        } else {
            if (tickerEnabled) {
                // Ticker mode keeps the game updating behind the dialog.
                MainCanvas.game.update();
            }
            if (subMenu != null) {
                // The subMenu is ticked both before and after the input-mode check; while
                // subMenuDone is set it owns the keys and this dialog returns early.
                subMenu.update();
                if (subMenuDone) {
                    return;
                }
            }

            // Any input mode other than -1 suspends key handling.
            if (MainCanvas.inputMode != -1) {
                return;
            }

            if (subMenu != null) {
                subMenu.update();
                if (subMenuDone) {
                    return;
                }
            }

            // A child dialog takes keys only while its parent has handed input over.
            if (parentMenu != null && !parentMenu.subMenuDone) {
                return;
            }

            // Key code 1 moves focus back in a cyclic list, or pages back otherwise.
            if (MainCanvas.consumePressed(1)) {
                if (cyclic && !repeatEnabled) {
                    items[focusIndex].setState((byte) 1);
                    if (items[focusIndex].marked) {
                        items[focusIndex].setState((byte) 5);
                    }
                    focusIndex--;
                    // Wrapping past the first item focuses the last and shows the last page; for
                    // example, 8 items with 5 visible give focusIndex 7 and scrollOffset 3.
                    if (focusIndex < 0) {
                        focusIndex = items.length - 1;
                        if (items.length > visibleCount) {
                            scrollOffset = items.length - visibleCount;
                            if (scrollOffset < 0) {
                                scrollOffset = 0;
                            }
                            partialRedraw = true;
                        }
                        // In a child dialog, wrapping hands input back to a parent whose list does
                        // not fit on one page.
                        if (parentMenu != null && parentMenu.itemCount != parentMenu.visibleCount) {
                            parentMenu.subMenuDone = false;
                        }
                    } else if (focusIndex < scrollOffset) {
                        // Focus above the window scrolls the window up to it.
                        scrollOffset = focusIndex;
                        partialRedraw = true;
                    }
                    items[focusIndex].setState((byte) 2);
                } else if (scrollOffset > 0) {
                    // twoPerPage resets the scroll tick of the row at the old top.
                    if (twoPerPage) {

                        items[scrollOffset].scrollTick = 0;

                    }

                    // Pages back by rowStep, never below 0.
                    scrollOffset -= rowStep;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                    partialRedraw = true;
                } else if (displayMode == 0) {
                    // At the top of a list, paging back jumps to the last page, never below 0.
                    scrollOffset = itemCount - visibleCount;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                }

            } else if (MainCanvas.consumePressed(2)) {
                // Key code 2 does the same as key 1 in the forward direction.
                if (cyclic && !repeatEnabled) {
                    items[focusIndex].setState((byte) 1);
                    if (items[focusIndex].marked) {
                        items[focusIndex].setState((byte) 5);
                    }
                    focusIndex++;
                    // Wrapping past the last item returns to the first item and the first page.
                    if (focusIndex >= items.length) {
                        focusIndex = 0;
                        if (items.length > visibleCount) {
                            scrollOffset = 0;
                            partialRedraw = true;
                        }
                    } else if (focusIndex >= (scrollOffset + visibleCount)) {
                        // Focus below the window scrolls until it is the last visible row; for
                        // example, focus 5 with 5 visible gives scrollOffset 1.
                        scrollOffset = (focusIndex - visibleCount) + 1;
                        partialRedraw = true;
                    }
                    items[focusIndex].setState((byte) 2);
                } else if ((scrollOffset + visibleCount) < itemCount) {
                    if (twoPerPage) {
                        items[scrollOffset].scrollTick = 0;
                    }
                    // Pages forward by rowStep but stops at the last full page; for example, 23
                    // lines, 8 per page and offset 10 give 20, clamped to 15.
                    scrollOffset += rowStep;
                    if ((scrollOffset + visibleCount) > itemCount) {
                        scrollOffset = this.itemCount - this.visibleCount;
                    }
                    partialRedraw = true;
                } else {
                    if (displayMode == 0) {
                        // At the end, a list wraps to the first page.
                        scrollOffset = 0;
                    }


                    if (subMenu != null) {
                        // Paging past the end hands input to the subMenu.
                        subMenuDone = true;
                    }
                }
            } else if (MainCanvas.consumePressed(16) || MainCanvas.consumePressed(64)) {
                // Key codes 16 and 64 confirm, and only when actionEnabled[0] is set.
                if (actionEnabled[0]) {
                    // Ticker mode reports a confirm at once with state 0 and stays in state 1;
                    // holdCounter is set but no hold follows.
                    if (tickerEnabled) {
                        MainCanvas.clearInput();
                        leftKey.setFrame(1);
                        repaintRequested = true;
                        holdCounter = 4;
                        listener.onAction(this, focusIndex, " ", (byte) 0);
                    } else {
                        MainCanvas.clearInput();
                        leftKey.setFrame(1);
                        repaintRequested = true;
                        if (cyclic) {
                            items[focusIndex].setState((byte) 3);
                        }
                        // Otherwise the press is held in state 2 for 4 updates with resultCode 0.
                        state = 2;
                        holdCounter = 4;
                        resultCode = 0;
                    }
                }
            } else if (MainCanvas.consumePressed(128)) {
                // Key code 128 goes back with resultCode 1, through the same hold and exit as a
                // confirm.
                if (actionEnabled[1] || lockedRight) {
                    MainCanvas.clearInput();
                    rightKey.setFrame(1);
                    repaintRequested = true;
                    state = 2;
                    holdCounter = 4;
                    resultCode = 1;
                }
            } else if (MainCanvas.consumePressed(4)) {
                // Codes 4 and 8 go straight to the listener as states 2 and 3 and skip the text
                // sync below.
                if (listener != null) {
                    listener.onAction(this, focusIndex, " ", (byte) 2);
                }
                return;
            } else if (MainCanvas.consumePressed(8)) {
                if (listener != null) {
                    listener.onAction(this, focusIndex, " ", (byte) 3);
                }
                return;
            }


            if (displayMode == 1) {
                // In text mode the text item's first shown line follows scrollOffset, and a change
                // requests a partial repaint.
                if (items[0].firstLine != scrollOffset) {
                    partialRedraw = true;
                    items[0].firstLine = scrollOffset;
                }
            }
        }
    }

    /**
     * Draws in layers: backdrop, header, title, info panel, footer and captioned labels, then rows
     * or text, scroll arrows, soft keys, subMenu, banners and ticker overlay. It also fires the
     * repeat callback.
     */
    public final void paint(Graphics g) {

        // needsRedraw is set on every call, so the full set of background layers is always drawn.
        needsRedraw = true;
        if (this.subMenu != null) {
            needsRedraw = true;
        }

        if (needsRedraw) {
            if (!backgroundHidden) {
                backdrop.drawBackground(g);
            }

            if (headerShown) {
                MainCanvas.helpMenu.paint(g);
            }

            if (titleItem != null) {
                // A child dialog's title is not drawn.
                if (parentMenu == null) {
                    titleItem.paint(g);
                }
            }

            if (infoPanel != null) {
                infoPanel.drawInfo(g, 0);
            }

            if (footerItem != null) {
                footerItem.paint(g);
            }

            if (labels != null) {
                for (int i = 0; i < labels.length; i++) {
                    // Captions appear above each label row only in states 1 and 2, centred on
                    // halfWidth.
                    if (state == 1 || state == 2) {
                        TextRenderer.drawString(0, g, labelTexts[i], halfWidth, labels[i].y - TextRenderer.lineHeight(0) - 2, Graphics.TOP | Graphics.HCENTER);
                    }
                    labels[i].paint(g);
                }
            }
        } else if (partialRedraw) {
            if (!backgroundHidden) {
                // Clips to the list area plus one arrow height above and below, redraws the
                // backdrop there, then restores the full-screen clip.
                g.setClip(0, contentTop - MainCanvas.buttonImages[3].height, width, contentBottom - contentTop + MainCanvas.buttonImages[3].height * 2);
                backdrop.drawBackground(g);
            }
            g.setClip(0, 0, width, height);

        }

        if (displayMode == 0) {
            // List mode lays out rows from the top of the window down; for example, scrollOffset 3
            // and visibleCount 5 draw items 3 to 7, stopping early at the end of the array.
            int y = contentTop + itemGap;

            int idx;
            for (int i = 0; i < visibleCount; i++) {
                idx = i + scrollOffset;
                if (idx >= items.length) {
                    break;
                }

                items[idx].setPosition(0, y);

                items[idx].paint(g);

                // Each row goes below the previous one by its height plus itemGap.
                y += items[idx].height + itemGap;
            }
        } else {
            if (singleLine) {
                items[0].highlighted = true;
            }

            if (tickerEnabled) {
                items[0].compact = true;
            }

            if (subMenu != null) {
                // With a subMenu the text is placed just under the title, so titleItem must exist.
                items[0].y = titleItem.y + titleItem.height + MainCanvas.buttonImages[3].height + 2;
            }

            items[0].paint(g);
        }

        // Scroll arrows above and below the list
        if ((needsRedraw || partialRedraw) && (state == 1) && parentMenu == null && subMenu == null) {
            int t = 0;
            // Compact lists push both arrows 12 pixels further out.
            if (compact) {
                t = 12;
            }

            if (scrollOffset > 0 || twoPerPage || (displayMode == 0 && visibleCount < itemCount)) {
                if (singleLine) {
                    // singleLine puts the upper arrow at a fixed height of 74.
                    MainCanvas.buttonImages[3].drawAt(g, (width - MainCanvas.buttonImages[3].width) / 2, 74);
                } else {
                    MainCanvas.buttonImages[3].drawAt(g, (width - MainCanvas.buttonImages[3].width) / 2, contentTop - MainCanvas.buttonImages[3].height - t);
                }
            }

            if (scrollOffset + visibleCount < itemCount || twoPerPage || (displayMode == 0 && visibleCount < itemCount)) {
                // The lower arrow uses buttonImages[2] but is centred with the width of
                // buttonImages[3].
                MainCanvas.buttonImages[2].drawAt(g, (width - MainCanvas.buttonImages[3].width) / 2, contentBottom + t);
            }
        }

        if ((needsRedraw || repaintRequested || partialRedraw)) {
            // Soft keys are drawn only in states 1 and 2, and only the ones enabled in
            // actionEnabled.
            if (state != 0 && state != 3) {
                if (actionEnabled[0]) {
                    backdrop.drawButton(g, 64, leftKey);
                }
                if (actionEnabled[1]) {
                    backdrop.drawButton(g, 128, rightKey);
                }

            }
        }
        //Show mini menu
        if (subMenu != null) {
            // The subMenu is placed 3 pixels below the text item on every paint.
            subMenu.contentTop = items[0].y + items[0].height + 3;
            subMenu.paint(g);
        }

        // Banners show only in state 1 for singleLine or lockedRight dialogs; their height starts
        // at 8 percent of the screen.
        if (singleLine && state == 1 || lockedRight && state == 1) {
            bannerY = MainCanvas.percentOf(8);


            MainCanvas.game.prepare();

            if (singleLine) {

                // singleLine centres the banners vertically against the overlay image shown,
                // chosen through overlayOrder and drawn at y 33.
                bannerY = 33 + ((MainCanvas.overlayImages[MainCanvas.game.overlayOrder[MainCanvas.game.currentIndex]].height - MainCanvas.bannerImages[0].height) >> 1);
                bannerX = MainCanvas.percentOf(38);
            } else if (repeatEnabled) {
                bannerY = bannerY - 2;
                bannerX = MainCanvas.percentOf(23);
            } else {

                bannerY = bannerY + 68 - (titleItem.height >> 1);
                bannerX = MainCanvas.percentOf(5);
            }

            // Banner halves pulse outward every 8 frames
            int j = 0;
            if ((MainCanvas.frameCount & 8) > 0) {
                // The masked bit is set for 8 frames out of every 16, so each half moves out by 2
                // percent of the screen for half the time.
                j = MainCanvas.percentOf(2);
            }

            MainCanvas.bannerImages[0].drawAt(g, bannerX - j, bannerY);
            // The right half mirrors the left about the 208-pixel width; for example, bannerX 10
            // and a 40-pixel image put it at 158, so both halves sit 10 pixels from their edges.
            MainCanvas.bannerImages[1].drawAt(g, width + j - (MainCanvas.bannerImages[1].width + bannerX), bannerY);

            if (singleLine && MainCanvas.overlayImages != null) {
                // The overlay shown is chosen through overlayOrder and centred on x 104, half the
                // screen width.
                MainCanvas.overlayImages[MainCanvas.game.overlayOrder[MainCanvas.game.currentIndex]].drawAt(g, 104 - (MainCanvas.overlayImages[0].width >> 1), 33);
            }

        }

        if (repeatEnabled) {
            // The repeat callback counts paints, not updates: every 30th paint sends state 3 to
            // the listener, and any exception is dropped because paint cannot throw.
            repeatCounter++;
            if (repeatCounter >= 30) {
                try {
                    if (listener != null) {
                        listener.onAction(this, focusIndex, " ", (byte) 3);
                    }
                } catch (Exception e) {
                }
                repeatCounter = 0;
            }
        }

        if (tickerEnabled && state == 1) {
            // The ticker overlay is drawn last, above everything else, while in state 1.
            MainCanvas.game.drawOverlay(g);
        }

        // All redraw requests are consumed here, after every layer has been drawn.
        needsRedraw = false;
        partialRedraw = false;
        repaintRequested = false;
    }
}
