/*
 * Runs a timed loop for battlefield automation from tick(): waitTime counts down by the frame
 * delta, and the class acts only after it drops below zero. Outside battle, state 0 checks the
 * first effect list for a waiting effect or an escape effect and always settles in state 1, which
 * arms a random 2 to 4 second wait. The escape effect also sends an escape request to one other
 * team member. Inside battle, phase 0 re-arms the wait on the player's turn or else switches to
 * phase 1, where a BattlefieldAutoPlayer is created and then updated.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;

import java.util.Random;
import java.util.Vector;

public final class BattleWaitState extends MenuScreen {

    private static byte[] data = null;

    /**
     * Out-of-battle state: 0 always ends in 1, and tick sets it back to 0 once the wait has run
     * out.
     */
    private byte state;
    /**
     * In-battle phase: 0 waits for the player's turn, 1 hands each expired tick to autoPlayer.
     */
    private byte phase;
    private int waitTime;
    private BattlefieldAutoPlayer autoPlayer;
    private Random random = new Random();

    public BattleWaitState() {
        this.setState((byte) 0);
    }

    private void setState(byte newState) {
        this.state = newState;
        switch (this.state) {
            case 0:
                boolean readyActive = this.hasWaitingStatus();
                if (readyActive) {
                    this.setState((byte) 1);
                    return;
                }

                boolean readyActive2 = this.hasEscapeStatus();
                if (readyActive2 && GameContext.getInstance().getTeam() != null) {
                    int index;
                    // Only the first member whose id differs from the player's own gets the
                    // request; the break stops after one send.
                    for (index = 0; index < GameContext.getInstance().getTeam().getMembers().size(); index++) {
                        NamedRef playerData = (NamedRef) GameContext.getInstance().getTeam().getMembers().elementAt(index);
                        if (playerData.entry.getId() != GameContext.getInstance().getId()) {
                            NamedRef playerData2 = (NamedRef) GameContext.getInstance().getTeam().getMembers().elementAt(index);
                            NetSender.sendEscapeRequest(playerData2.entry.getId());
                            break;
                        }
                    }
                }

                this.setState((byte) 1);
                break;
            case 1:
                this.updateMaxWait(this.randomDelay(2000, 4000));
                break;
        }
    }

    // Always yields a delay in [2000, 4000), whatever the arguments.
    private int randomDelay(int min, int max) {
        return 2000 + Math.abs(random.nextInt()) % 2000;
    }

    /**
     * A null or empty first effect list counts as no matching effect.
     */
    private boolean hasWaitingStatus() {
        Vector vec = GameContext.getInstance().getEffectLists()[0];
        if (vec == null || vec == null || vec.isEmpty()) {
            return false;
        }

        for (int index = 0; index < vec.size(); index++) {
            ItemEntry info = (ItemEntry) vec.elementAt(index);
            if (info.name.equals("战场等待")) {
                return true;
            }
        }

        return false;
    }

    private boolean hasEscapeStatus() {
        Vector vec = GameContext.getInstance().getEffectLists()[0];
        if (vec == null || vec == null || vec.isEmpty()) {
            return false;
        }

        for (int index = 0; index < vec.size(); index++) {
            ItemEntry info = (ItemEntry) vec.elementAt(index);
            if (info.name.equals("战场逃亡")) {
                return true;
            }
        }

        return false;
    }

    private void enterState(byte newPhase) {
        this.phase = newPhase;
        switch (this.phase) {
            case 0:
                this.updateMaxWait(this.randomDelay(2000, 4000));
                break;
            case 1:
                if (this.autoPlayer == null) {
                    this.autoPlayer = new BattlefieldAutoPlayer();
                }
                break;
        }
    }

    /**
     * Only raises the countdown, so a longer armed wait is never shortened; from a negative value
     * such as -40, a delay of 3000 replaces it.
     */
    private void updateMaxWait(int i) {
        if (i > this.waitTime) {
            this.waitTime = i;
        }
    }

    public final void tick() {
        // Example: with waitTime 3000 and a frame delta of 50, 60 calls reach 0, the 61st takes it
        // to -50, and the 62nd is the first to act.
        boolean done = this.waitTime < 0;
        if (!done) {
            this.waitTime -= TextUtil.frameDelta;
            return;
        }
        if (GameContext.getInstance().isInBattle()) {
            switch (this.phase) {
                case 0:
                    if (!GameContext.getInstance().isMyTurn()) {
                        // Phase 1 never re-arms the wait, so from then on autoPlayer.update runs
                        // on every call.
                        this.enterState((byte) 1);
                        return;
                    }
                    this.enterState((byte) 0);
                    // When the pending skill value is negative, the auto player's skill queue is
                    // updated.
                    if (GameContext.getInstance().getPendingSkill() < 0) {
                        this.autoPlayer.updateSkillQueue();
                        return;
                    }
                    break;
                case 1:
                    this.autoPlayer.update();
                    break;
            }
        } else {
            // Leaving battle reruns the status check through state 0, which ends in state 1 with a
            // fresh wait.
            switch (this.state) {
                case 1:
                    this.setState((byte) 0);
                    break;
            }
        }

    }

    public final void reload() {
    }

    public final void onKey(int i) {
    }

    public final void onPause() {
    }

    public final void onPacket(PacketReader inPacket) {
    }
}
