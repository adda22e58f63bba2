/*
 * Lazily loads and caches animation data. Once an asset has loaded through TextUtil.loadAnimation,
 * later calls return the same FrameData. Every getter checks its static field for null, loads the
 * file on first use and keeps the result. The NPC icon table is filled all at once on the first
 * icon request, while body sprites are loaded one slot at a time. Nothing is released, and a load
 * that returns null is tried again on the next call.
 */
package unnamed;

public final class AnimCache {
    /**
     * Two slots indexed by the kind passed to getBodySprite, so any kind outside 0..1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static FrameData[] bodySprites = new FrameData[2];
    private static FrameData allMonsterSprite;
    private static FrameData upSprite;
    private static FrameData transportSprite;
    /**
     * Stays null until the first getNpcIconSprite call, which allocates and fills all 13 entries.
     */
    private static FrameData[] npcIconSprites;
    private static FrameData expSprite;
    private static FrameData pickupSprite;
    private static FrameData starSprite;
    private static FrameData targetSprite;
    private static FrameData hitSprite;
    private static FrameData critHitSprite;
    private static FrameData jtSprite;

    public static FrameData getHitFrames() {
        if (hitSprite == null) {
            hitSprite = TextUtil.loadAnimation("image/ui/hit.bin");
        }
        return hitSprite;
    }

    /**
     * Loads the crihit animation into critHitSprite, whatever the getter name suggests.
     */
    public static FrameData getTrailFrames() {
        if (critHitSprite == null) {
            critHitSprite = TextUtil.loadAnimation("image/ui/crihit.bin");
        }
        return critHitSprite;
    }

    public static FrameData getTargetSprite() {
        if (targetSprite == null) {
            targetSprite = TextUtil.loadAnimation("image/target.bin");
        }
        return targetSprite;
    }

    public static FrameData getTransportSprite() {
        if (transportSprite == null) {
            transportSprite = TextUtil.loadAnimation("anim/transport.bin");
        }
        return transportSprite;
    }

    public static FrameData getJtSprite() {
        if (jtSprite == null) {
            jtSprite = TextUtil.loadAnimation("anim/jt.bin");
        }
        return jtSprite;
    }

    public static FrameData getStarSprite() {
        if (starSprite == null) {
            starSprite = TextUtil.loadAnimation("anim/star.bin");
        }
        return starSprite;
    }

    public static FrameData getPickupSprite() {
        if (pickupSprite == null) {
            pickupSprite = TextUtil.loadAnimation("anim/pickup.bin");
        }
        return pickupSprite;
    }

    /**
     * The first call loads npcicon/0.bin through npcicon/12.bin before indexing, so idx must be
     * 0..12. An out-of-range idx still triggers the full load before it throws.
     */
    public static FrameData getNpcIconSprite(int idx) {
        if (npcIconSprites == null) {
            npcIconSprites = new FrameData[13];
            int i = 0;
            while (i < npcIconSprites.length) {
                npcIconSprites[i] = TextUtil.loadAnimation(new StringBuffer("npcicon/").append(i).append(".bin").toString());
                ++i;
            }
        }
        return npcIconSprites[idx];
    }

    public static FrameData getExpSprite() {
        if (expSprite == null) {
            expSprite = TextUtil.loadAnimation("anim/exp.bin");
        }
        return expSprite;
    }

    /**
     * The path is built from kind, so kind 1 loads sprite/bin/body/1.bin and caches it in
     * bodySprites[1]. Each kind loads independently of the other.
     */
    public static FrameData getBodySprite(int kind) {
        if (bodySprites[kind] == null) {
            bodySprites[kind] = TextUtil.loadAnimation(new StringBuffer("sprite/bin/body/").append(kind).append(".bin").toString());
        }
        return bodySprites[kind];
    }

    /**
     * Caches up.bin in upSprite.
     */
    public static FrameData getAura() {
        if (upSprite == null) {
            upSprite = TextUtil.loadAnimation("sprite/bin/up.bin");
        }
        return upSprite;
    }

    /**
     * One shared allmonster file is loaded and returned for every caller.
     */
    public static FrameData getDefault() {
        if (allMonsterSprite == null) {
            allMonsterSprite = TextUtil.loadAnimation("sprite/bin/monster/allmonster.bin");
        }
        return allMonsterSprite;
    }
}
