/*
 * Chooses a party member to interact with and passes it to AutoRouteController. In preferred mode
 * it remembers the name of the actor at map.stateIndex, and refresh keeps that choice while the
 * actor there still has that name. In nearby mode refresh keeps the current actor while it is
 * land-based, in action state 0 and not dying. When the check fails, selectClosest scans the
 * party.
 */
package unnamed;

public final class TargetSelector {
    static final byte MODE_NEARBY = 2;
    static final byte MODE_PREFERRED = 1;
    private String targetName;
    private byte mode;
    private SpriteManager objects;
    private GameContext map;

    private TargetSelector() {
    }

    public final void setMode(byte newMode) {
        // Any mode other than preferred clears targetName. Preferred mode with no actor at
        // stateIndex keeps the previous name.
        mode = newMode;
        if (mode == MODE_PREFERRED) {
            Actor hero = objects.getSprite(map.stateIndex);
            if (hero != null) {
                targetName = hero.name;
                return;
            }
            return;
        }
        targetName = null;
    }

    public final void refresh() {
        Actor hero = objects.getSprite(map.stateIndex);
        // Modes other than the two constants do nothing.
        switch (mode) {
            case MODE_PREFERRED:
                if (hero == null || !hero.name.equals(targetName)) {
                    selectClosest();
                    return;
                }
                return;
            case MODE_NEARBY:
                if (hero == null || !isSelectable(hero)) {
                    selectClosest();
                    return;
                }
                return;
            default:
                return;
        }
    }

    private static boolean isSelectable(Actor mine) {
        // Casts to Card, so a land-based actor that is not a Card throws ClassCastException.
        return mine.isLandBased() && ((Card) mine).getActionState() == 0 && !((Card) mine).isDying();
    }

    private void selectClosest() {
        short count = map.getPartySize();
        Actor target = null;
        // Compared against squared distance: dx=100, dy=200 gives 50000 < 65535 and is taken,
        // while dx=300 gives 90000 and is not.
        int bestDist = 65535;
        short i = 0;
        while (true) {
            if (i < count) {
                short id = map.getPartyMember(i);
                Actor show = objects.getSprite(id);
                if (show != null) {
                    // In preferred mode, a member whose name matches wins at once, even if it is
                    // not selectable.
                    if (mode == 1 && targetName != null && show.name.equals(targetName)) {
                        target = show;
                        break;
                    } else if (isSelectable(show)) {
                        short mapX = show.posX;
                        short mapY = show.posY;
                        short mapX2 = map.posX;
                        short mapY2 = map.posY;
                        int dx = mapX - mapX2;
                        int dy = mapY - mapY2;
                        int dist = (dx * dx) + (dy * dy);
                        if (dist < bestDist) {
                            target = show;
                        }
                        // the first selectable actor ends the search
                        break;
                    }
                }
                i++;
            } else {
                break;
            }
        }
        if (target != null) {
            AutoRouteController.getInstance().beginInteraction(target);
        }
    }
}
