/*
 * Holds the shared battle-time state of a sprite on a 16-pixel tile grid: hit points, facing, stun
 * and cooldown counters, the skill being cast, and two lists of timed status effects. Per-frame
 * callers drive it through applyMovement, updateDelay, tickEffects, tickStun, advanceCommand and
 * updateEffects, then draw with paint, drawEffects, drawFrameEffects and drawCombo. Damage numbers
 * flow from showDamage into commandQueue as triples, advanceCommand moves one triple into a
 * 20-slot history each call, and drawCombo renders that history rising above the sprite.
 * Subclasses supply the lifecycle hooks onReady, onTick, onAttack, onEnd, isFinished, isDying,
 * isReady and onVisibilityChange.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BattleSprite extends Actor {
	public short baseSpeedX;
	/**
	 * Added to every frame's distance in applyMovement before dividing by 1000, so it adds a fixed
	 * amount on top of speed.
	 */
	short speedOffset = 0;
	/**
	 * Leftover part of a pixel, in thousandths, carried between frames. It is used for moves along
	 * X (directions 1 and 3), while subX is used for moves along Y.
	 */
	int subY = 0;
	int subX = 0;
	public short flags;
	/**
	 * Two effect lists, indexed by the kind or mode argument of addEffect and getEffect. Only
	 * indexes 0 and 1 exist, and any other index throws.
	 */
	private Vector[] effectLists = new Vector[2];
	
	/**
	 * Empty hook that handleAction calls when more input is still queued and the action kind is
	 * not 4.
	 */
	public void checkLandBased()
	{
	}
	private boolean busy;
	private short energy;
	public boolean paused;
	protected int hp;
	protected int maxHp;
	protected int mp;
	protected int maxMp;
	public byte direction;
	protected byte lastDirection;
	protected byte phase;
	private short cooldown;
	public SpriteDrawer bodyPack;
	public SpriteDrawer weaponPack;
	public short shiftX;
	public short shiftY;
	public byte rank;
	public byte tier;
	/**
	 * Holds DamageFloater objects. They are added by addHitEffect and ticked or removed in
	 * updateEffects.
	 */
	public Vector hitEffects = new Vector();
	/**
	 * Flat queue of Integer triples (type, value, flags) written by showDamage and read three at a
	 * time by advanceCommand.
	 */
	public Vector commandQueue = new Vector();
	public short posId;
	public Vector inputQueue = new Vector(10,10);
	public short speed;
	protected byte tickCount = 0;
	private Vector effectFrames;
	protected byte facingState;
	
	public BattleSprite(ObjectId ctx)
	{
		super(ctx);
		// Fills both list slots with empty vectors, so getEffect, tickEffects and the drawing
		// loops never see a null list.
		effectLists = new Vector[2];
		for (byte b = 0; b < effectLists.length; b++)
		{
			effectLists[b] = new Vector();
		}
	}
	
	public final byte getFacingState()
	{
		return facingState;
	}
	
	public final void setFacingState(byte fs)
	{
		facingState = fs;
	}
	
	public final short getEnergy()
	{
		return energy;
	}
	
	public final void setEnergy(short e)
	{
		energy = e;
	}
	
	public final ItemEntry getEffect(byte idx, byte mode)
	{
		// An index at or past the end gives null rather than an exception. A negative index still
		// throws from elementAt.
		if (idx >= effectLists[mode].size())
		{
			return null;
		}
		return (ItemEntry) effectLists[mode].elementAt(idx);
	}
	
	public final byte getPhase()
	{
		return phase;
	}
	
	public final void setPhase(byte ind)
	{
		phase = ind;
	}
	
	public final short getCooldown()
	{
		return cooldown;
	}
	
	public final void setCooldown(short c)
	{
		cooldown = c;
	}
	
	public final void tickCooldown()
    {
        // Stops at zero, so repeated ticks never push the cooldown negative.
        if (cooldown > 0)
        {
            cooldown--;
        }
    }
	
	public boolean repeatEnabled = true;
	
	/**
	 * Runs onTurn with direction 0 when repeatEnabled is set. resetTiming calls it whenever it
	 * cuts short a cast that still had time left.
	 */
	public void autoRepeat()
	{
		if(this.repeatEnabled){
			this.onTurn((byte) 0);
		}
	}
	
	public abstract void onReady();
	public abstract void onTick();
	public abstract void onAttack();
	public abstract boolean isFinished();
	public abstract void onEnd();
	
	public boolean loadSkill(SkillCastData sk, int skillId, ObjectId gm) {
        // Runs first, so a cast still in progress is dropped before the new skill's timing is set.
        // This may trigger autoRepeat.
        resetTiming();
        this.skillId = skillId;
        level = sk.alpha;
        element = sk.flip;
        bodyPack = buildSkillSet(sk.slotA);
        weaponPack = buildSkillSet(sk.slotB);
        skillAnim = loadSkillAnim((int) sk.slotC[1]);
        skillImage = loadSkillImage(sk.slotC[0]);
        if(sk.posX > 0)
        {
	        // The wait is the skill's posX times 100 plus the subclass base delay. For example,
	        // posX 3 with a base delay of 0 gives delay = delayMax = 300. A posX of zero or less
	        // means no wait at all.
	        delay = delayMax = sk.posX * 100 + getBaseDelay();
        }else{
        	delayMax = 0;
        	delay = 0;
        }
        
        setCastTime(sk.posY * 100);
        if (skillAnim != null)
        {
            if(skillAnim.getResource() != null && skillAnim.getResource().getFrameParts() != null){
	            // An animation with more than one row is read at the row for the current
	            // direction. Otherwise row 0 is used. The length is the last frame index, so a row
	            // of 8 parts gives animLength 7.
	            if (skillAnim.getResource().getFrameParts().length > 1)
	            {
	                animLength = (short) (skillAnim.getResource().getFrameParts()[direction].length - 1);
	            }
	            else
	            {
	                animLength = (short) (skillAnim.getResource().getFrameParts()[0].length - 1);
	            }
            }
        }
        spawnFrame = loadSkillImage(sk.slotD[0]);
        animFrame = loadSkillAnim((int) sk.slotD[1]);
        
        context = gm;
        // Always returns true. Failed or skipped loads show up only as null fields.
        return true;
    }
	public static ImageHolder loadSkillImage(short id)
    {
        // Ids of zero or less mean "no image", and the method returns null without building a
        // path.
        if (id <= 0)
        {
            return null;
        }
        String pn = "sprite/img/skill/" + id + ".png";
        ImageHolder holder = new ImageHolder(pn, false, (byte) 2);
        return holder;
    }
    public static ResourceLoader2 loadSkillAnim(int id)
    {
        if (id <= 0)
        {
            return null;
        }
        String pn = "sprite/bin/skill/" + id + ".bin";
        ResourceLoader2 loader = new ResourceLoader2(pn, false, (byte) 2);
        return loader;
    }
    public final SpriteDrawer buildSkillSet(short[] a)
    {
        // Both the image id and the animation id must be positive, so a must hold at least two
        // entries. If either id is missing, no drawer is built.
        if(a[0] > 0 && a[1] > 0)
        {
	        SpriteDrawer drawer = new SpriteDrawer(true, loadSkillImage(a[0]), loadSkillAnim((int)a[1]));
        	return drawer;
        }
        return null;
    }
	
	public final void resetTiming()
	{
		// castRemaining is read before setCastTime clears it, so autoRepeat fires only when a cast
		// was actually still pending.
		int old = castRemaining;
		setCastTime(0);
        if (old > 0)
        {
            autoRepeat();
        }
	}
	public final void setCastTime(int castTime)
	{
		this.castTime = castTime;
		// castRemaining restarts at the full cast time. Both fields are set together, so a new
		// cast never inherits leftover time.
		castRemaining = castTime;
	}
	public ImageHolder skillImage;
	public ResourceLoader2 skillAnim;
	public ImageHolder hitImage;
	public ResourceLoader2 hitAnim;
	public ImageHolder spawnFrame;
	public ResourceLoader2 animFrame;
	public short skillFrame;
	public short animIndex;
	public short animEnd;
	public short hitAnimLength;
	public short animLength;
	public byte element;
	public boolean launched;
	private int stunTimer;
	public boolean flagged;
	private BattleSprite target;
	public short level;
	private int comboState;
	private int comboTimer;
	
	public final void setActionState(byte ff)
	{
		actionState = ff;
	}
	
	public final byte getActionState()
	{
		return actionState;
	}
	
	@Override
	public void paint(Graphics graphics)
	{
		super.paint(graphics);
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		// The shadow is centred on the sprite's screen position, which is the world position minus
		// the camera offset. It is drawn only when the bank has a shadow for this spriteId and the
		// map type is not 18.
		if(ImageBank.getShadowImage((byte) spriteId) != null && getMapType() != 18){
			int grw = (posX - Camera.getOffsetX()) ;
			int grh = (posY - Camera.getOffsetY()) ;
		 	graphics.drawImage(ImageBank.getShadowImage((byte) spriteId), grw, grh, Graphics.HCENTER | Graphics.VCENTER);
		}
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}
	public final void handleAction(byte kind, byte direction)
	{
		// Removes the head of inputQueue first, so it expects at least one queued input. An empty
		// queue makes removeElementAt throw.
		inputQueue.removeElementAt(0);
		if (inputQueue.size() > 0)
		{
			if (kind != 4)
			{
				checkLandBased();
			}
		}
		// A finished sprite still has its input consumed but ignores the action. Only kinds 2 and
		// 4 change facing.
		if (isFinished()) return;
		switch(kind){
			case 2:
			case 4:
				turn(direction);
				break;
		}
	}
	
	public final byte getLastDirection()
	{
		return lastDirection;
	}
	
	public final void clampToBounds(MapCell m)
    {
        MapCell cell = m;
        // Clamps only the axis across the direction of travel. Directions 0 and 2 move along Y in
        // applyMovement, so here they clamp X, and 1 and 3 clamp Y. For example, with cell X 5 and
        // posX 100, the column 100>>4 = 6 is past 5, so posX becomes 80+15 = 95, the last pixel of
        // that column.
        switch (direction)
        {
            case 0:
            case 2:
                int gx = (int) (posX >> 4);
                if (gx > cell.getX())
                { //right hits max
                	posX = (short) ((cell.getX() << 4) + 15);
                }
                else if (gx < cell.getX())
                { //left hits max
                	posX = (short) (cell.getX() << 4);
                }
                break;
                
            case 3:
            case 1:
                int gy = (int) (posY >> 4);
                if (gy > cell.getY())
                {
                	posY = (short) ((cell.getY() << 4) + 15);
                    // A change to posY re-registers the sprite with SpriteManager. The X branches
                    // above make no such call.
                    SpriteManager.getInstance().linkSprite((Actor) this);
                }
                else if (gy < cell.getY())
                {
                	posY = (short) (cell.getY() << 4);
                    SpriteManager.getInstance().linkSprite((Actor) this);
                }
                break;
        }
	}
	public final void clampToBoundsAll(MapCell m)
    {
        MapCell cell = m;
        // Clamps both axes into the cell's 16-pixel square. Only the Y change re-links the sprite.
        int gy = (int) (posY >> 4);
        if (gy > cell.getY())
        {
        	posY = (short) ((cell.getY() << 4) + 15);
            SpriteManager.getInstance().linkSprite((Actor) this);
        }
        else if (gy < cell.getY())
        {
        	posY = (short) (cell.getY() << 4);
            SpriteManager.getInstance().linkSprite((Actor) this);
        }
        int gx = (int) (posX >> 4);
        if (gx > cell.getX())
        { //right hits max
        	posX = (short) ((cell.getX() << 4) + 15);
        }
        else if (gx < cell.getX())
        { //left hits max
        	posX = (short) (cell.getX() << 4);
        }
        
	}
	
	public final boolean reachedEdge(MapCell m, byte direction)
    {
		MapCell cell = m;
        // Direction 1 is true when the cell's column is at or left of the sprite's column, and 3
        // when it is at or right. Direction 0 also needs the same column, while 2 checks only the
        // row. Any other direction gives false.
        if (direction == 1)
        {
            if (cell.getX() <= posX / 16)
            {
                return true;
            }
        }
        else if (direction == 3)
        {
            if (cell.getX() >= posX / 16)
            {
                return true;
            }
        }
        else if (direction == 0)
        {
            if (cell.getY() <= posY / 16)
            {
            	if(cell.getX() == posX / 16){
            		return true;
            	}
            }
        }
        else if (direction == 2)
        {
            if (cell.getY() >= posY / 16)
            {
                return true;
            }
        }
        return false;
    }
	public final boolean isOnLine(MapCell m, byte direction)
    {
		MapCell cell = m;
        // Tests only the axis that the direction moves along: the same column for 1 and 3, the
        // same row for 0 and 2.
        if (direction == 1 || direction == 3)
        {
            if (cell.getX() == posX / 16)
            {
                return true;
            }
        }
        else if (direction == 0 || direction == 2)
        {
        	
        	
            if (cell.getY() == posY / 16)
            {
            	return true;
            }
        }
        return false;
    }
	

	public void setStunned(boolean stunned)
    {
        if (stunned)
        {
            // Stun lasts 100 calls of tickStun, and false clears it at once.
            stunTimer = 100;
        }
        else
        {
            stunTimer = 0;
        }
    }
	
	public final void setHitImages(short imageId, short animId, short dir)
    {	
        short row = 0;
        
        // row of the hit animation faces back at the attacker
        if(dir > 3){
        	row = 0;
        } else if(dir > 1 ){
        	row = (short) (dir - 2);
        }else{
        	row = (short) (dir + 2);
        }
        
        // animId must be positive, because hitAnim is dereferenced on the next lines and
        // loadSkillAnim returns null otherwise.
        hitImage = loadSkillImage(imageId);
        hitAnim = loadSkillAnim((int) animId);
        launched = true;
        animIndex = 0;
        // The facing row is used only when the animation has at least three rows. Single-row hit
        // animations fall back to row 0.
        if(hitAnim.getResource() != null && hitAnim.getResource().getFrameParts() != null && hitAnim.getResource().getFrameParts().length >= 3){
        	animEnd = row;
        }else{
        	animEnd = 0;
		}
        
        if(hitAnim.getResource() != null && hitAnim.getResource().getFrameParts() != null && hitAnim.getResource().getFrameParts().length > animEnd){
        	hitAnimLength = (short) (hitAnim.getResource().getPartCount(animEnd) - 1);
        }
    }
	public void updateEffects()
	{
		int tc = 4;
		// Shake started by advanceCommand. State 1 swings shiftY between 4 and 0 on alternate
		// ticks, and state 2 between 8 and 0. With timer 4, calls give 4, 0, 4, 0, and the fifth
		// call (timer 0) resets everything to 0.
		if (comboState != 0)
        {
            switch (comboState)
            {
                case 1:
                    shiftX = 0;
                    shiftY = (short)((comboTimer %  2 == 0)? tc:0);
                    break;
                case 2:
                    shiftX = 0;
                    shiftY = (short)((comboTimer %  2 == 0)? (tc << 1):0);
                    break;
            }
            if (comboTimer > 0)
            {
                comboTimer--;
            }
            else
            {
                comboState = 0;
                shiftX = 0;
                shiftY = 0;
                comboTimer = 0;
            }
        }
		
		int b = hitEffects.size() -1;
		int grw = (posX - Camera.getOffsetX()) ;
		int grh = (posY - Camera.getOffsetY()) ;
		// Walks backwards so that removing a finished floater does not skip the one after it. Each
		// live floater is moved to the sprite's current screen position before it ticks.
		for (int i = b; i >= 0; i--)
		{
			DamageFloater h = (DamageFloater) hitEffects.elementAt(i);
			
			if (h.isDone())
			{
				hitEffects.removeElementAt(i);
			}
			else
			{
				h.setPosition(grw, grh);
				h.tick();
			}
		}
	}
	
	public int delayMax;
    public int delay;
    public int castRemaining;
    public int castTime;
    public ObjectId context;
    protected byte actionState;
    private int skillId = -1;
	public final void advanceCommand()
    {
    	// Every call ends by clearing slot 0, so at most one triple is taken per call. The queue
    	// must hold a whole triple, which showDamage guarantees by always adding three values.
    	if(typeHistory[0] == 0 && commandQueue.size() > 0){
    		typeHistory[0] = ((Integer)commandQueue.elementAt(0)).intValue();
    		commandQueue.removeElementAt(0);
    		argHistory[0] = ((Integer)commandQueue.elementAt(0)).intValue();
    		commandQueue.removeElementAt(0);

    		flagHistory[0] = ((Integer)commandQueue.elementAt(0)).intValue();
    		commandQueue.removeElementAt(0);
    		
			// Only type 1 starts the shake. Flag 1 gives the stronger, longer one (state 2 for 6
			// ticks), and any other flag gives state 1 for 4 ticks.
			if (typeHistory[0] == 1)
			{
                if (flagHistory[0] == 1)
                {
                	comboState = 2;
                	comboTimer = 6;
                }
                else
                {
                	comboState = 1;
                	comboTimer = 4;
                }
        	}
        }
		
       // Ages every entry by one slot. Slot 19's old value is dropped, so a number stays visible
       // for 20 calls.
       for(byte i = 18; i>=0; i--)
       {
			flagHistory[i+1] = flagHistory[i];  
			argHistory[i+1] = argHistory[i]; 
			typeHistory[i+1] = typeHistory[i]; 
       }

    	flagHistory[0] = 0;   	
    	argHistory[0] = 0;
    	typeHistory[0] = 0;
    }
	/** Queues a damage number (hit type, value, flags) for drawCombo, as a projectile's hit shows it. */
	public final void showDamage(short hitType, short damage, short flags)
	{
		commandQueue.addElement(new Integer(hitType));
		commandQueue.addElement(new Integer(damage));
		commandQueue.addElement(new Integer(flags));
	}
	public void onBloodloss()
	{
	}
	
	
	public final void drawCombo(Graphics graphics)
	{
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.setColor(0x00FF0000);
		int sy = 0;
		byte prev = 0;
		boolean any = false;
        boolean mode = getMapType() == 17;
		// The slot index is the entry's age. Older entries sit higher, and when two shown entries
		// are fewer than 12 slots apart, the older one is pushed up by twice the shortfall. For
		// example, entries at ages 0 and 3 add (12-3)*2 = 18 pixels to sy for the second.
		for (byte i = 0; i < 20; i++)
		{
			if (typeHistory[i] > 0)
			{
				if (any)
				{
					if (i > prev)
					{
						if (i - prev < 12)
						{
					   		int ofs = (12 - (i - prev)) << 1;
					   		sy = sy + ofs;
						}
						prev = i;							
					}				
				}
				else
				{
					prev = i;
					any = true;
				}
			
			short py = 0;
            int pm = 0;
            // Flag 0 rises 2 pixels per age. Other flags rise 8 per age until age 5, then hold at
            // 48 with pm set to 1. For example, age 3 rises 6 with flag 0 and 24 otherwise.
            if (flagHistory[i] == 0)
            {
                py = (short) (i << 1);
            }
            else
            {
                if (i < 6)
                {
                    py = (short) (i << 3);
                }
                else
                {
                    pm = 1;
                    py = (short) (6 << 3);
                }
            }
			switch (typeHistory[i])
			{
				case 1:
					ImageBank.drawDamageNumber(graphics, argHistory[i], x, (short)(((y + height)  - 40) - py - sy), (byte)(typeHistory[i]), pm, width, mode);
					break;
				case 2:
					// Type 2 draws a label whose id is the stored value, instead of a number.
					ImageBank.drawDamageLabel(graphics, x, (short)((y + height) - 40 - py - sy), (byte)(argHistory[i]), width);
					break;
				case 3:
					ImageBank.drawDamageNumber(graphics, argHistory[i], x, (short)((y + height) - 40 - py - sy), (byte)(typeHistory[i]), pm, width, mode);
					break;
				case 4:
					ImageBank.drawDamageNumber(graphics, argHistory[i], x, (short)((y + height) - 40 - py - sy), (byte)(typeHistory[i]), pm, width, mode);
					break;
				case 5:
					ImageBank.drawDamageNumber(graphics, argHistory[i], x, (short)((y + height) - 40 - py - sy), (byte)(typeHistory[i]), pm, width, mode);
					break;
			}
			}
		}
		
	}
	
	private int[] flagHistory = new int[20];
    private int[] argHistory = new int[20];
    private int[] typeHistory = new int[20];
	public final void addEffect(ObjectId template, int index, short count, String name, short level, short imageId, short animId, int duration, int slot, byte kind)
    {
//force to on
		if(index == 87){
			this.onVisibilityChange(true);
		}
        boolean isNew = true;
        // The loop does not stop at the first match, so every entry with a matching template has
        // its slot and duration refreshed. A refresh adds no floater.
        for (byte i = 0; i < effectLists[kind].size(); i++)
        {
            if (getEffect(i, kind) != null && getEffect(i, kind).template.matches(template))
            {
                isNew = false;
            	getEffect(i, kind).slot = slot;
            	getEffect(i, kind).duration = duration * 100;
            }
        }
        if (isNew)
        {
        	ItemEntry effect = new ItemEntry();
        	effect.template = template;
        	effect.name = name;
        	effect.index = index;
        	effect.level = level;
        	effect.image = loadSkillImage(imageId); 
        	effect.animFrames = loadSkillAnim((int) animId); 
        	effect.duration = duration * 100;
        	effect.slot = slot;
			// A zero duration marks the effect as hidden. tickEffects never removes such entries,
			// and their duration just keeps falling below zero.
			effect.hide = duration == 0;
			if (effect.animFrames != null && effect.animFrames.getResource() != null)
			{
				try
				{
					// The last frame index of row 0. If reading it throws, maxFrame keeps its
					// default, and drawEffects recomputes it later when it is zero or less.
					effect.maxFrame = (short) (effect.animFrames.getResource().getPartCount((short) 0) - 1);
				}
				catch (Exception e)
				{
				}
			}
            effectLists[kind].addElement(effect);
			addHitEffect(effect, (byte)0);
        }
    }
	public final void tickEffects()
    {
        for (byte i = (byte) (effectLists[0].size() - 1); i >= 0; i--)
        {
            ItemEntry entry = (ItemEntry) effectLists[0].elementAt(i);
            // Durations are stored as duration*100 and count down by the frame delta. Between 2000
            // and 5000 remaining, a floater is requested on each tick, but addHitEffect keeps only
            // one per template.
            entry.duration -= TextUtil.frameDelta;
            if (entry.duration <= 5000 && entry.duration > 2000)
            {
                addHitEffect((ItemEntry) effectLists[0].elementAt(i), (byte) 1);
            }
            if (entry.duration <= 0)
            {
            	if(!entry.hide)
            		effectLists[0].removeElementAt(i);
            }
        }
        for (byte i = (byte) (effectLists[1].size() - 1); i >= 0; i--)
        {
            ItemEntry entry = (ItemEntry) effectLists[1].elementAt(i);
            entry.duration -= TextUtil.frameDelta;
            if (entry.duration <= 5000 && entry.duration > 2000)
            {
                addHitEffect((ItemEntry) effectLists[1].elementAt(i), (byte) 1);
            }
            if (entry.duration <= 0)
            {
            	if(!entry.hide){
	            	//force to off
	            	if(entry.index == 87){
	            		this.onVisibilityChange(false);
	            	} 
	            	effectLists[1].removeElementAt(i);
            	}
            }
        }
	}
	private void addHitEffect(ItemEntry content, byte mode)
    {
        // Floaters are created only when StateFlags.isCodeZero() holds and the map type is 17. Any
        // existing floater for the same template blocks a second one.
        if (!StateFlags.isCodeZero())
        {
            return;
        }
        if(getMapType() == 17){
		    for (int i = 0; i < hitEffects.size(); i++)
		    {
		        DamageFloater floater = (DamageFloater) hitEffects.elementAt(i);
		        if (floater.getOwner().matches(content.template))
		        {
		            return;
		        }
		    }
		    DamageFloater dh = new DamageFloater(content);
		    hitEffects.addElement(dh);
		    dh.start(mode);
        }
    }
	public final void updateEffectValue(byte index, byte idx, int val)
    {
        // An index past the end is ignored. A value of zero or less removes the entry, and a
        // positive value replaces its slot.
        if (effectLists[idx].size() > index)
        {
        	if(val <= 0){
	            ((ItemEntry) effectLists[idx].elementAt(index)).duration = 0;
	            effectLists[idx].removeElementAt(index);
        	}else{
        		((ItemEntry) effectLists[idx].elementAt(index)).slot = val;
        	}
        }
    }
	public int getHp()
	{
		return hp;
	}
	
	public void setHp(int hp)
	{
		// Negative hit points are stored as 0. There is no upper clamp against maxHp.
		if(hp < 0){
			hp = 0;
		}
		this.hp = hp;
	}
	
	public int getMaxHp()
	{
		return maxHp;
	}
	
	public void setMaxHp(int maxHp)
	{
		this.maxHp = maxHp;
	}
	
	public int getMp()
	{
		return mp;
	}
	public void setMp(int mp)
	{
		this.mp = mp;
	}
	
	public int getMaxMp()
	{
		return maxMp;
	}
	
	public void setMaxMp(int maxMp)
	{
		this.maxMp = maxMp;
	}
	public final void advanceFrames()
    {
        for (byte i = 0; i < effectLists.length; i++)
        {
            for (byte j = 0; j < effectLists[i].size(); j++)
            {
                ItemEntry entry = getEffect(j, i);
                if (entry != null && entry.animFrames != null)
                {
                	// Loops each animated effect through frames 0 to maxFrame. With maxFrame 3,
                	// this gives 0, 1, 2, 3, 0.
                	if(entry.frame < entry.maxFrame){
                		entry.frame++;
                	}else{
                		entry.frame = 0;
                	}
                }
            }
        }
    }
	public final boolean getBusy()
	{
		return busy;
	}
	
	public final void setBusy(boolean busy)
	{
		this.busy = busy;
	}
	
	public void onIdle()
	{
	}
	
	public byte getFrameLimit()
	{
		return 0;
	}
	public final void alignTo(MapCell m)
	{
        int nwx = 0, nwy = 0;
        int sx = (short) (posX / 16);
        int sy = (short)( posY / 16);
		int dx = m.getX();
		int dy = m.getY();
		// Moves into the target cell at offset 10 when coming from a higher column or row, and at
		// offset 5 when coming from a lower one. For example, column 7 toward cell 5 gives posX =
		// 80+10 = 90. An axis already matching stays unchanged.
		if(sx > dx){
			nwx =(dx << 4) +10;
		}else if( sx < dx){
			nwx = (dx << 4) + 5;
		}
		if(sy > dy){
			nwy =(dy << 4) +10;
		}else if( sy < dy){
			nwy = (dy << 4) + 5;
		}
	    // Zero can serve as "unchanged" because (d<<4)+5 and (d<<4)+10 are never multiples of 16,
	    // so they can never be zero.
	    if(nwx != 0)
	    {
	    	posX = (short)nwx;
	    }
	    if(nwy != 0)
	    {
	    	posY = (short)nwy;
	    	SpriteManager.getInstance().linkSprite((Actor) this);
	    }
            
	}
	public final int calcDamage(byte direction)
	{
		int r = 0;
		switch (direction)
		{
		case 0:
		case 2:
			// Returns the whole pixels this frame's speed would cover, using the same remainder
			// field applyMovement uses for that axis. For example, frameDelta 50, speed 40 and
			// remainder 0 give 2. Unlike applyMovement, it ignores speedOffset and the 200 cap and
			// does not store the new remainder.
			r = (TextUtil.frameDelta * speed + subX) / 1000;
			break;

		case 1:
		case 3:
			r = (TextUtil.frameDelta * speed + subY) / 1000;
			break;
		}
		return r;
	}
	public final void tickStun()
    {
        if (stunTimer > 0)
        {
            stunTimer--;
            if (stunTimer <= 0)
            {
                // When the stun runs out, onTurn(0) is called only if the sprite can move and its
                // action state is 20 or 8.
                if (isMoveable())
                {
                	stunTimer = 0;
                	if (this.actionState == 20 || this.actionState == 8)
                    {
                        onTurn((byte) 0);
                    }
                }
            }
        }
    }
	
	public final void setTarget(BattleSprite target)
	{
		this.target = target;
	}
	
    protected final void turnTowardTarget()
    {
        if (this.target != null)
        {
        	short dw = target.posX;
        	short dh = target.posY;
            int dir = -1;
            // Faces along the axis with the larger gap: 3 for +X, 1 for -X, 2 for +Y, 0 for -Y. An
            // equal gap or the same position leaves facing unchanged.
            if (Math.abs(dw - posX) > Math.abs(dh - posY))
            {
                if (dw > posX)
                {
                    dir = 3;
                }
                else if (dw < posX)
                {
                    dir = 1;
                }
            }
            else if (Math.abs(dw - posX) < Math.abs(dh - posY))
            {
                if (dh > posY)
                {
                    dir = 2;
                }
                else if (dh < posY)
                {
                    dir = 0;
                }
            }
            if (!(dir == -1))
            {
                turn((byte) dir);
            }
        }
    }
	public void onTurn(byte direction){
		
	}
	public void turn(byte direction){
        this.lastDirection = this.direction; 
        this.direction = direction;
        // Keeps the upper bits of facingState and replaces the low two bits with the direction, so
        // direction must be 0 to 3. For example, state 6 with direction 3 gives 4+3 = 7.
        facingState = (byte)((facingState >> 2 << 2) + direction);
        frameLimit = getFrameLimit();
        // Pulls the animation tick back inside the new limit. With the default getFrameLimit of 0,
        // that means frame 0.
        if(frameTick > frameLimit){
            frameTick = frameLimit;
        }
	}
	public void applyMovement(byte dir){
		int b = TextUtil.frameDelta;
		// Caps the frame delta at 200 so that one long frame cannot move the sprite more than that
		// cap allows.
		if(b>200)
			b=200;
        int ofs = 0;
        switch (dir)
        {
        case 0:
            // Distance is (delta*speed + offset + remainder)/1000, and the rest is kept for the
            // next frame. For example, delta 50, speed 30, offset 0 and remainder 600 give 2100: a
            // move of 2 with 100 carried over.
            ofs = (b * speed  + speedOffset + subX) / 1000;
            subX = (b * speed  + speedOffset + subX) % 1000;
            posY -= ofs; 
            break;
        case 1:
            ofs = (b * speed + speedOffset + subY ) / 1000;
            subY = (b * speed  + speedOffset + subY) % 1000;
            posX -= ofs; 
            break;
        case 2:
            ofs = (b * speed  + speedOffset + subX) / 1000;
            subX = (b * speed  + speedOffset + subX) % 1000;
            posY += ofs; 
            break;
        case 3:
            ofs = (b * speed  + speedOffset + subY ) / 1000;
            subY = (b * speed  + speedOffset + subY) % 1000;
            posX += ofs; 
            break;
        }	
	}
	public final void drawFrameEffects(Graphics graphics)
    {
        if (effectFrames == null)
        {
            return;
        }
        int grw, grh;
        for (int i = effectFrames.size() - 1; i >= 0; i--)
        {
            // Each entry holds x, y, frame and kind: kind 0 is the hit sprite and kind 1 the
            // trail. Frames 0 to 3 are drawn, and the entry is removed once the counter reaches 4.
            short [] p = (short []) effectFrames.elementAt(i);
            grw = (int) (p[0]);
            grh = (int) (p[1]);
            if (p[3] == 0)
            {
                drawSpriteWithOffset(graphics, ImageBank.getHitImage(), AnimCache.getHitFrames(), (byte)0, p[2], (short)0, (short) grw, (short) grh);
            }
            else if (p[3] == 1)
            {
                drawSpriteWithOffset(graphics, ImageBank.getTrailImage(), AnimCache.getTrailFrames(), (byte)0, p[2], (short)0, (short) grw, (short) grh);
            }
            p[2]++;
            if (p[2] >= 4)
            {
                effectFrames.removeElementAt(i);
            }
        }
    }
	
	public final void spawnEffect()
    {
        if (effectFrames == null)
        {
            effectFrames = new Vector();
        }
        // Cycles through the nine entries of directionOffsets by current count. Each step is 10
        // pixels plus a small random jitter, lifted by half the sprite height. For example, slot 1
        // ({-1,1}) lands near x -10 and y 10 plus half the height.
        int j = effectFrames.size() % 9;
        short[] pos = new short[4];
        
        short coordOffsetX = (short) TextUtil.randomInt(6);
		int grw = coordOffsetX - 3 + (directionOffsets[j][0] * 10);
		short coordOffsetY = (short) TextUtil.randomInt(10);
            
		int grh = coordOffsetY - 3 + (directionOffsets[j][1] * 10);
		grh += (height >> 1) ;
		pos[0] = (short) (grw);
		pos[1] = (short) (grh);
		pos[2] = 0x0000;
		pos[3] = 0x0000;
        effectFrames.addElement(pos);
    }
	public final void spawnTrailEffect()
    {
        if (effectFrames == null)
        {
            effectFrames = new Vector();
        }
        short[] pos = new short[4];
		// The trail sits at x 0 and half the sprite height, with kind 1 so drawFrameEffects uses
		// the trail image.
		int grh = (height >> 1) ;
		pos[0] = (short) (0);
		pos[1] = (short) (grh);
		pos[2] = 0x0000;
		pos[3] = 0x0001;
        effectFrames.addElement(pos);
    }
	public final void drawAt(Graphics g, Image img, FrameData set, short x, short y){
		// A negative tick is pulled up to 0 before drawing the row chosen by facingState.
		if(frameTick < 0){
			frameTick = 0;
		}
		
		drawSpriteWithOffset(g, img, set, facingState, frameTick, (short)0,(short)(x), (short)(y));
	}
	protected void updateDelay() {
		// While the delay remains, the sprite keeps turning toward its target. Once it reaches
		// zero or less, onReady runs on every later call until delay is set again.
		if(delay > 0)
		{
	        delay -= TextUtil.frameDelta; //sub ticks
			turnTowardTarget();
		}else{
			onReady();
		}
	}
	public final void drawEffects(Graphics graphics)
    {
		if(!isVisible()){
			return;
		}
		
        for (byte i = 0; i < effectLists.length; i++)
        {
            for (byte j = 0; j < effectLists[i].size(); j++)
            {
               ItemEntry entry = getEffect(j, i);
                if (entry != null && entry.animFrames != null && entry.animFrames.getResource() != null)
                {
                		// Fills in a missing or failed frame count lazily from row 0 before
                		// drawing. Effects are drawn at half of getHeight2.
                		if(entry.maxFrame <= 0){
                			entry.maxFrame = (short)(entry.animFrames.getResource().getPartCount((short) 0) - 1);
                		}
                         drawSpriteWithOffset(graphics, entry.image.getImage(), entry.animFrames.getResource(), (byte) 0, entry.frame,(short)0,(short)0, (short)(getHeight2() >> 1));
                }
            }
        }
    }
	public boolean isVisible(){
		return true;
	}
	public abstract void onVisibilityChange(boolean visible);
	public final int getEffectCount(byte index)
	{
		return this.effectLists[index].size();
	}
	
	public final int getSkillId()
	{
		return skillId;
	}
	
	
	public final void setSkillId(int skillId)
	{
		this.skillId = skillId;
	}
	public final int getStunTimer()
	{
		return stunTimer;
	}
	public abstract boolean isDying();
	public abstract boolean isReady();
	public final void resetDelay(int i)
	{
		// Always sets the delay to zero. The argument is not read.
		delay = 0;
	}
	
	public final Vector[] getEffectLists()
	{
		// Returns the internal array itself, so changes made by callers affect this sprite's
		// effects.
		return this.effectLists;
	}
	public int getBaseDelay()
	{
		return 0;
	}
	
	public final void clearEffects()
    {
        for (byte i = 0; i < effectLists.length; i++)
        {
            effectLists[i].removeAllElements();
        }
    }
    public final short[] getPositionAhead(byte distance){
    	short dx = posX;
    	short dy = posY;
    	switch(direction){
    		case 0:
    			// Steps distance tiles (16 pixels each) along the current facing. For example,
    			// facing 3, posX 40 and distance 2 give 72. The returned Y is always one pixel
    			// lower.
    			dy = (short) (posY - (distance << 4));
    			break;
    		case 1:
    			dx = (short) (posX - (distance << 4));
    			break;
    		case 2:
    			dy = (short) (posY + (distance << 4));
    			break;
    		case 3:
    			dx = (short) (posX +( distance << 4));
    			break;
    	}
    	return new short[]{dx, (short) (dy + 1)};
    }
    
	public short layer;
	public final void spawnResidual(short[] pos)
	{
		// Returns early only when both the image and the animation are missing.
		if(this.skillAnim == null && this.skillImage == null)
		{
			return;
		}
        byte[] bytes = new byte[8];
        bytes[7] = 20;
		ObjectId ctx = new ObjectId(bytes);
        // The current skill visuals go to a new SkillEffect placed at pos. They are then cleared
        // here, so the sprite stops drawing them itself.
        SkillEffect effect = new SkillEffect(ctx, skillImage, skillAnim, direction, (short)(getHeight2() >> 1));
        effect.posX = pos[0];
        effect.posY = pos[1];
        skillFrame = 0;
        skillAnim = null;
        skillImage = null; 
        animLength = 0;
        SpriteManager.getInstance().addSprite(effect, false);
	}
	public final boolean isFlagSet()
	{
		// Reads bit 1 (value 2) of flags, which is the bit cancelCast clears.
		if(((flags >> 1) & 1) == 1)  
		{
			return true;
		}
		return false;
	}
	/** Revived (-26364): the dead flag (bit 1, set by onAttack) is cleared and the sprite stands again. */
	public final void cancelCast()
	{
		flags = (short) (flags & ~2);
		// onEnd runs after the bit is cleared, so it already sees isFlagSet as false.
		onEnd();
	}
	private byte[][] directionOffsets;
	{
		// Nine unit steps used by spawnEffect: the centre first, then the four diagonals, then the
		// four straight directions.
		directionOffsets = new byte[9][];
		directionOffsets[0] =new byte[]{0, 0};
		directionOffsets[1] =new byte[]{-1, 1};
		directionOffsets[2] =new byte[]{-1, -1};
		directionOffsets[3] =new byte[]{1, -1};
		directionOffsets[4] =new byte[]{1, 1};
		directionOffsets[5] =new byte[]{0, 1};
		directionOffsets[6] =new byte[]{0, -1};
		directionOffsets[7] =new byte[]{-1, 0};
		directionOffsets[8] =new byte[]{1, 0};
	}
}
