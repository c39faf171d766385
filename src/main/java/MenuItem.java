/*
 * Lays out and paints one menu entry as a skinned lozenge (kind 0), a multi-line text box (kind 1)
 * or a band with an icon (kind 2), with an optional label before its text. initSprites must run
 * before any item is built, because the constructor wraps the shared skin in a per-item animator
 * Sprite. setState chooses a frame sequence and update steps it once per tick, so states 0 and 6
 * play an opening or closing animation before settling in state 1 or 7. paint reads the current
 * frame id to pick heights, colours and widths, so it depends on update and setState keeping
 * frameIndex inside the current sequence.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuItem
{
	public int x;
	public int y;
	public String text;
	private String label;
	public String[] lines;
	public boolean disabled;
	public boolean focused;
	public boolean labelHidden;
	public int scrollOffset;
	public int visibleLines;
	private int lineGap;
	public int align;
	public boolean highlighted;
	public int scrollTick;
	private boolean scrolling;
	
	/**
	 * 0, 1 or 2 as described above; fixed at construction and used by setText and paint to choose
	 * layout.
	 */
	private byte kind;
	
	public int labelOffsetY = 0;
	
	public boolean filled = false;
	
	/**
	 * Drawn centred on the text position by kind 2.
	 */
	public Picture icon;
	
	public static Sprite skin;
	public static Sprite font;

	private int width;
	public int height;
	
	private int textX;
	
	/**
	 * Open/close counter: it counts up in state 0 and down in state 6, and while it is in 1..6
	 * paint draws the growing or shrinking centre line.
	 */
	private int frame;
	
	public Sprite animator;
	/**
	 * Index into frameSequences; 7 is the initial state and shows the single frame 0 with nothing
	 * painted until ready is set.
	 */
	public byte state = 7;
	
	private int textStartY;
	
	/**
	 * One row per state; each entry is a frame id that update cycles through and that also indexes
	 * Config.sizes, textColors, labelColors and fontIds, so ids must stay in 0..5.
	 */
	private static byte[][] frameSequences;
	
	private static int[] textColors;
	
	private static int[] labelColors;
	
	private static byte[] fontIds;
	
	private static Picture lineImage;
	    
	static
	{
		frameSequences = new byte[][] 
        {
            new byte[] {0, 1, 2}, 
            new byte[] {2}, 
            new byte[] {5}, 
            new byte[] {4}, 
            new byte[] {3, 3, 2, 2}, 
            new byte[] {3}, 
            new byte[] {0, 1, 2}, 
            new byte[] {0}, 
            new byte[] {4, 4, 2, 2}, 
        };
		
		textColors = new int[] {0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0x000000, 0x000000, 0xFFFFFF};
		
		labelColors = new int[] {0xF2BC0E, 0xF2BC0E, 0xF2BC0E, 0xFFFFFF, 0xFFFFFF, 0xF2BC0E};
		
		fontIds = new byte[] {0, 0, 0, 0, 0, 0};
	}
	 
    public MenuItem(String text, String str2, int spriteNum, int y, int align, byte type, int height, Screen screen)
    {      
    	this.align = align;
    	kind = type;
    	
    	// skin and font are static and must be set before this runs; textX below reads font's
    	// width.
    	animator = new Sprite(skin);
    	
        if (type == 1)
        {
        	width = Config.menuWidth;
        	this.height = height;
        }
        else
        {
        	visibleLines = 1;
        	width = animator.getWidth();
            this.height = animator.getHeight();
        }
        
        // Called after width and height are set because kind 1 wraps and spaces its text from
        // them; passing 0 lets the text use the whole height.
        setText(text, str2, 0);
        
        setPosition(0, y);
        
        // Text starts after a margin of 8 + 4, the font sprite's width and a further 4 pixels of
        // gap.
        textX = 8 + 4 + font.getWidth() + 4;
    }
    
    public static void initSprites()
    {
    	    	
    	// Runs only once: later calls do nothing while skin is still set.
    	if (skin == null)
    	{
			if (Game.strings == null)
			{
				skin = new Sprite("lozenge_classic");
				Theme.style = 1;
			}
    		else if (Game.strings[0].equals("0"))
    		{
    	    	skin = new Sprite("lozenge");
				Theme.style = 0;
				
				// In the "lozenge" skin, slots 2 to 6 are rebuilt from Game.part(21), joined with
				// another part for every slot except 4.
				skin.images[2] = null;
				skin.images[2] = new Picture(Game.join(Game.part(21), Game.part(29)));
				
				skin.images[3] = null;
				skin.images[3] = new Picture(Game.join(Game.part(21), Game.part(30)));
				
				skin.images[4] = new Picture(Game.part(21));
				
				skin.images[5] = null;
				skin.images[5] = new Picture(Game.join(Game.part(21), Game.part(32)));
				
				skin.images[6] = null;
				skin.images[6] = new Picture(Game.join(Game.part(21), Game.part(33)));
				
				Theme.style = 0;
    		}
    		else
    		{
    			skin = new Sprite("lozenge_classic");
    			Theme.style = 1;
    		}
    		
    		lineImage = new Picture("line.png");
    	}
    }
    
    /**
     * Replaces one skin slot; styles 0 to 3 rebuild the same pictures initSprites puts in slots 2
     * to 5, and any other style leaves the slot unchanged. Needs skin to be non-null.
     */
    public static void setSprite(int id, int style)
    {
    	switch (style)
    	{
    	case 1:
    		skin.images[id] = new Picture(Game.join(Game.part(21), Game.part(30)));
    		break;
    	case 0:
    		skin.images[id] = new Picture(Game.join(Game.part(21), Game.part(29)));
    		break;
    	case 2:
    		skin.images[id] = new Picture(Game.part(21));
    		break;
    	case 3:
    		skin.images[id] = new Picture(Game.join(Game.part(21), Game.part(32)));
    		break;
    	case 4:
    		skin.images[id] = new Picture(Game.join(Game.part(21), Game.part(31)));
    		break;
    	}
    }
    
    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
        // The animator keeps shorts, so coordinates outside the short range wrap.
        this.animator.x = (short) x;
        this.animator.y = (short) y;
    }

    public final void setText(String text, String str2, int width)
    {  
        this.text = text;
        label = text;
        
        if (label != null)
        {
            // When text is non-null this reads Game.strings, so it must be loaded; "fr" gets a
            // spaced colon.
            if (Game.strings[102].equals("fr"))
            {
				label += " : ";
			}
			else
			{
				label += ":";
			}
        }
        
        if (str2 == null)
        {           
            this.lines = null;
            return;
        }
        
        if (kind == 1)
        {
        	int heightLeft = height - width;
        	
        	lineGap = 6;
        	
        	// lineGap ends at 0, so the first estimate fits as many unspaced lines as the height
        	// allows.
        	lineGap -= 6;
        	
	    	visibleLines = (heightLeft - lineGap) / (TextRenderer.lineHeight(4) + lineGap);
	    	// The leftover height is spread over visibleLines + 1 gaps; for example a height of 70
	    	// and a line height of 16 gives 4 lines and a gap of (70 - 64) / 5 = 1.
	    	lineGap = (heightLeft - visibleLines * TextRenderer.lineHeight(4)) / (visibleLines + 1);
	    	
		    // A fullscreen overlay narrows the wrap width by twice the font padding plus 20.
		    if (Game.screen.overlay != null && Game.screen.overlay.fullscreen)
		    {
		    	this.lines = Game.wrapText(str2, this.width - 8 - 4 - (Game.fonts[0].padding << 1) - 20, 4);
		    }
		    else
		    {
		    	this.lines = Game.wrapText(str2, this.width - 8 - 4 , 4);
		    }
		    
		    if (lines.length < visibleLines)
		    {
		    	visibleLines = lines.length;
		    }
		    
		    // Centres the block vertically; with the numbers above, (70 - 4 * 17 + 1) / 2 = 1.
		    textStartY = (heightLeft - visibleLines * (TextRenderer.lineHeight(4) + lineGap) + lineGap) / 2;
        }
        else
        {
            this.lines = new String[1];
            this.lines[0] = str2;
            
            // Single-line text wider than width - 24 is drawn as a marquee while the item is
            // focused.
            scrolling = TextRenderer.measure(0, lines[0]) > this.width - 24;
        }
    }

    public final void setState(byte newState)
    {
        // Closing an item that is already hidden is ignored, so it does not replay the closing
        // animation.
        if (state == 7 && newState == 6)
        {
			return;
		}
        
        state = newState;
        
        animator.sequence = frameSequences[state];
        animator.frameIndex = 0;
        animator.setFrame(0);
                     
        if (state == 0 || state == 7)
        {                                            
        	frame = 0;
        	animator.ready = false;
        }
        else if (state == 6)
        {
        	// Starts the close at 6 + 3 = 9, so update shows frames 2, 1, 0, then clears ready at
        	// 5 and reaches state 7 once frame drops below 0.
        	frame = 6 + frameSequences[6].length;
        	animator.setFrame(frameSequences[6].length - 1);
        }
    }

    
    public final int getWidth()
    {
        return width;
    }

    
    public final int getHeight()
    {
        return height;
    }

    
    public final void update()
    {
        // The index wraps so that paint can always index the current sequence.
        animator.frameIndex++;
        if (animator.frameIndex >= animator.sequence.length)
        {
        	animator.frameIndex = 0;
        }
        
        switch (state)
        {
        	case 0: 
        		
    			frame++;
    			// The first six ticks only grow the centre line; the frames start at tick 6, where
    			// the item becomes ready.
    			int correctedFrame = (frame - (6));
    			
    			if (correctedFrame == 0)
    			{
    				animator.ready = true;
    			}
    			
    			// At tick 8 the corrected value reaches 2, the last frame of the opening sequence,
    			// so the item switches to the steady state 1.
    			if (correctedFrame >= frameSequences[0].length -1)
    			{
    				setState((byte) 1);
    			}
    			else if (correctedFrame >= 0)
    			{
    				animator.setFrame(correctedFrame);
    			}
    			
    		    break;
    		    
        	case 6: 
        		
    			frame--;
    			correctedFrame = (frame - (6));
    			
    			if (correctedFrame == -1)
    			{
    				animator.ready = false;
    			}
    			else if (correctedFrame >= 0)
    			{
    				animator.setFrame(correctedFrame);
    			}
    			
    			if (frame < 0)
    			{
    				setState((byte) 7);
    			}
    			
    		    break;    			     			
        }
    }

    
    public final void paint(Graphics g)
    {    	
    	int centerY = (y + (height >> 1));
        // Height of the frame now shown, taken from the size table by frame id.
        int itemHeight = Config.sizes[frameSequences[state][animator.frameIndex]];
        
        if ((state == 0 || state == 6) && frame > 0 && frame <= 6)
        {
        	// For example a width of 120 at frame 3 gives 60, clipped from x + 30, so only the
        	// middle 1-pixel strip of the line image shows.
        	int diffWidth = width * frame / 6;
        	g.setClip(x + (width - diffWidth) / 2, centerY, diffWidth, 1);
        	lineImage.draw(g, x,  centerY);
        	g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        }
        
        Game.setColor(g, 0xFFFFFF);
        
        if (animator.ready)
        {
	    	if (kind == 0)
	    	{
	    		if (!disabled)
	    		{
			    	// In style 0 a focused item is drawn through the overload that takes the extra
			    	// 6.
			    	if (!focused || Theme.style != 0)
			    	{
						animator.draw(g, 0, 0);
					}
					else
					{
						animator.draw(g, 6, 0, 0);
					}
	    		}
	    	}
	    	else
	    	{
	    		// Scales so that frame id 2 fills the full height; with Config.sizes[2] = 20 and
	    		// height 40, a frame size of 10 becomes 20, centred 10 pixels below y.
	    		itemHeight = itemHeight * height / Config.sizes[2];
	    		int beforeHeight = y + (height - itemHeight) / 2;
	    		
	    		if (kind == 2)
	    		{
	    			Game.setColor(g, 0x000000);
	    		}
	    		else if (state == 2)
	    		{
	    			Game.setColor(g, 0x2880B8);
	    		}
	    		else if (state == 3)
	    		{
	    			Game.setColor(g, 0xEFA400);
	    		}
	    		else
	    		{
	    			// The default band colour comes from setting 1.
	    			g.setColor(Game.colorOf(Integer.parseInt(Game.setting(1))));
	    		}
	    		
	    		if (!filled)
	    		{
			    	g.fillRect(x, beforeHeight, width, itemHeight);
			        lineImage.draw(g, x, beforeHeight);
			        lineImage.draw(g, x, beforeHeight + itemHeight);
			        // The clip keeps the text inside the band until it is reset at the end of
			        // paint.
			        g.setClip(x, (y + (height - itemHeight) / 2), width, itemHeight);
	    		}
	    		else
	    		{
	    			// A filled item frames a dialog instead: lines at y 19 and just below the
	    			// dialog frame.
	    			lineImage.draw(g, x, 19);
	    			lineImage.draw(g, x, 20 + Game.screen.dialogFrame.height);
	    		}
	    	}
	    		
        	int left = x;
        	int top;
        	
        	if (kind == 1)
        	{
        		top = y + textStartY;
        	}
        	else
        	{
        		// Subtracting -1 moves the text one pixel down.
        		top = centerY - TextRenderer.lineHeight(4) / 2 - -1;
        	}
    		
    		int anchor;
    		int defaultX = left;
    		
    		// MIDP anchors: 17 is HCENTER|TOP for centred text and 20 is LEFT|TOP for text
    		// starting at textX.
    		if (align == 0)
    		{
	            defaultX += width / 2;
	            anchor = 17;
	        }
	        else
	        {
	            defaultX += textX;
	            anchor = 20;
	        }
    		
    		if (kind == 2)
    		{
    			// Anchor 3 centres the icon both ways on the text point.
    			icon.draw(g, defaultX, centerY, 3);
    		}
    		
    		// Text and label are hidden while the item opens or closes.
    		if (state != 0 && state != 6)
            {
	            if (label != null)
	            {
	                byte frameId = frameSequences[state][animator.frameIndex];
	                
	                if (!labelHidden)
	                {
	            		font.draw(g, fontIds[frameId], x + 8 + 4, y + (height - font.getHeight()) / 2 + 1);
	            	}
	                
	                Game.setColor(g, labelColors[frameId]);
	                
	                TextRenderer.draw(getItemWidth(frameId, true), g, label, x + textX, top + labelOffsetY, 20);
	                
	                // With left alignment the value text starts 4 pixels after the label.
	                if (align == 1)
	                {
		                defaultX += TextRenderer.measure(4, label) + 4;
	                }
	            }
	            
				if (lines != null)
		        {
		            int i = scrollOffset;
		            int jump = scrollOffset + visibleLines;
		            byte frameId = frameSequences[state][animator.frameIndex];
		            
		            Game.setColor(g, textColors[frameSequences[state][animator.frameIndex]]);
		            
		            int itemWidth = 4;
		            
		            if (Config.useWidths)
		            {
		            	itemWidth = getItemWidth(frameId, false);
		            	
		            	if (focused)
		            	{
		            		// A focused item uses the width mapped from setting 5 (id 6), whatever
		            		// its frame.
		            		itemWidth = getItemWidth(6, false);
		            	}
		            }
		            
		            if (kind == 1)
		            {
		            	itemWidth = 4;
		            }
		            
		            // Draws at most visibleLines lines starting from scrollOffset, stopping at the
		            // end of the array.
		            while (i < jump && i < lines.length)
                    {
		            	if (Resources.cache != null)
		            	{
			            	// When Resources.cache is set, text marked as scrolling is drawn only
			            	// as the marquee of the focused, enabled item.
			            	if (!focused || disabled || !scrolling)
			            	{
			            		if (!scrolling)
			            		{
			            			TextRenderer.draw(itemWidth, g, lines[i], defaultX, top + labelOffsetY, anchor);
			            		}
			            	}
							else
							{
								// marquee: scroll the too-long text of the focused item
								scrollTick += 3;
								
								int fontSize = TextRenderer.measure(0, lines[0]);

								// The offset grows by 3 on each paint and wraps once it passes
								// twice the text width minus 3.
								if (scrollTick >= (fontSize << 1) - 6 + 3)
								{
									scrollTick = 0;
								}
								
								g.setClip(8 + 4, top - 1, width - 24, itemHeight);
								
				    			// Drawn from x 116 minus the offset, inside a clip that leaves a
				    			// 12-pixel margin on each side.
				    			TextRenderer.draw(itemWidth, g, lines[i], 116 - scrollTick, top + labelOffsetY, 20);
			        		}		            		
			            }
			            else
		            	{
			        		TextRenderer.draw(itemWidth, g, lines[i], defaultX, top + labelOffsetY, anchor);
		            	} 
		            	
		            	// lineGap is 0 unless kind 1 set it, so other kinds simply step by the
		            	// line height.
		            	top += TextRenderer.lineHeight(4) + lineGap;
			            i++;
                    }
		        }
            }
	    		
            // Restores the full-screen clip after the band or marquee clipping.
            g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        }
    }
	
	public final int getTextWidth()
	{
		// Gives the value that getItemWidth chooses for the frame now shown.
		return getItemWidth(frameSequences[state][animator.frameIndex], false);
	}
	
	/**
	 * Returns 4 when widths are off; with no strings it uses a fixed table, and style 1 always
	 * gives 4. Otherwise frame ids 0 to 6 map to settings 1 to 5 through getDefaultWidth, and any
	 * other id gives 0.
	 */
	private int getItemWidth(int id, boolean label)
	{
		if (!Config.useWidths)
		{
			return 4;
		}
		
		int width = 0;
		
		if (Game.strings == null)
		{
			switch (id)
			{
				case 0:
				case 1:
				case 2:
				case 5:
					width = 4;
					break;
				case 4:
					width = 5;
					break;
				case 3:
					width = 6;
					break;
			}
			
			return width;
		}
		
		if (Theme.style == 1)
		{
			return 4;
		}
		
		switch (id)
		{
			case 0:
			case 1:
			case 2:
				width = getDefaultWidth(Integer.parseInt(Game.setting(1)), label);
				break;
			case 3:
				width = getDefaultWidth(Integer.parseInt(Game.setting(2)), label);
				break;
			case 4:
				width = getDefaultWidth(Integer.parseInt(Game.setting(3)), label);
				break;
			case 5:
				width = getDefaultWidth(Integer.parseInt(Game.setting(4)), label);
				break;
			case 6:
				width = getDefaultWidth(Integer.parseInt(Game.setting(5)), label);
				break;
		}
		
		return width;
	}
	
	/**
	 * Labels get the larger values for codes 0 to 2; unknown codes fall back to 4.
	 */
	private static int getDefaultWidth(int id, boolean label)
	{
		if (!Config.useWidths)
		{
			return 4;
		}
		
		int width = 4;
		
		if (!label)
		{
			switch (id)
			{
				case 0:
					width = 4;
					break;
				case 1:
					width = 6;
					break;
				case 2:
					width = 5;
					break;
				case 4:
				case 3:
					width = 7;
					break;
				case 5:
					width = 15;
					break;
			}
		}
		else
		{
			switch (id)
			{
				case 0:
					width = 8;
					break;
				case 1:
					width = 10;
					break;
				case 2:
					width = 9;
					break;
				case 4:
				case 3:
					width = 7;
					break;
				case 5:
					width = 15;
					break;
			}
		}
		
		return width;
	}
}
