/*
 * Follows another player's character. Each tick either steers the local player toward a target
 * Card that is in view, or, when the target is absent, moves toward a known position or keeps
 * asking for one. Requests go out as chat messages built by sendCommand: a command number, a
 * payload, an underscore before every character and a "debug:" prefix, which is the marker
 * isDebugMessage looks for. onAdd and onRemove, called for slot changes, bind and drop the target
 * by matching targetId. A change between moving and arrived is passed to
 * movingListener.onPauseChanged.
 */
package unnamed;

import java.util.Vector;

public final class AutoFollow extends MenuScreen implements SlotListener {
   private SpriteManager pathFinder = SpriteManager.getInstance();
   public static boolean isDebugMessage(String message) {
      return message.indexOf("debug:") == -1 ? false : true;
   }

   private static final byte baseSpeed;
   /**
    * Both constants hold (baseRange >> 4) / 2, so a baseRange of 96 gives 3. currentSpeed is the
    * tile radius inside which the player stops. It is static and so shared by all instances, and
    * deactivate puts it back to 2.
    */
   private static byte defaultSpeed = baseSpeed = (byte)((GameConfig.baseRange >> 4) / 2);

   private static AutoFollow instance = null;

   private static byte currentSpeed = 2;

   private Card target;
   private int targetId;
   private String logName;

   private short targetX;
   private short targetY;
   private short targetMapId;
   private byte waitTicks;
   private short followTicks;
   private boolean moveSent;

   private boolean active;
   private boolean lastMoving;
   private SceneManager movingListener;
   private boolean stopPending;

   private AutoFollow() {
      // A targetX of -1 marks no known position. tick tests only targetX.
      this.targetX = this.targetY = this.targetMapId = -1;
      new Vector(4);
      BattleEventRelay.getInstance().setListener(this);
   }

   public final void activate() {
      currentSpeed = defaultSpeed;
      this.active = true;
   }

   public final void deactivate() {
      currentSpeed = 2;
      this.active = false;
   }

   public final void reload() {
   }

   public final Card getTarget() {
      return this.target;
   }

   public final byte getType() {
      return 0;
   }

   public final void tick() {
      // arrived ends up true only when no movement was needed this tick. Its value is what the
      // listener is told.
      boolean arrived;
      done: {
         if(this.target == null) {
            if(this.targetX != -1) {
               if(!this.moveSent) {
                  // On another map a full navigation starts and followTicks goes to -100, so the
                  // counter needs 200 ticks to reach 100. On the same map the path runs straight
                  // from the player's current cell and the counter starts at 0.
                  if(this.targetMapId != SpriteManager.getInstance().getMapId()) {
                     UiHelper.startNavigation(this.targetMapId, this.targetX, this.targetY, "跟随目标", null);
                     this.followTicks = -100;
                  } else {
                     AutoRouteController.getInstance().moveAlongPath(GameContext.getInstance().getCell().getX(), GameContext.getInstance().getCell().getY(), this.targetX, this.targetY, (short)0);
                     this.followTicks = 0;
                  }

                  this.moveSent = true;
               } else {
                  // While moving, a new request is sent when the counter hits 100, or once it
                  // passes 30 after auto-routing has stopped. Each request sets the counter to 50.
                  ++followTicks;
                  if (followTicks == 100) {
                     this.sendFollowRequest();
                  } else if(!GameContext.getInstance().isAutoRouting() && followTicks > 30) {
                     this.sendFollowRequest();
                  }
               }

               arrived = false;
               break done;
            }

            // No known target position yet: ask again every 50 ticks
            if(this.waitTicks == 0) {
               this.sendFollowRequest();
               this.waitTicks = 50;
            } else {
               --this.waitTicks;
            }

            arrived = false;
            break done;
         } else {
            // A visible target replaces position-based travel, so any route already sent is
            // cancelled before steering directly.
            if(this.moveSent) {
               this.resetMoveState();
            }

            Card t = this.target;

            short dir = GameContext.getInstance().getCell().getX();
            short dir1 = GameContext.getInstance().getCell().getY();
            // Pixel positions are shifted right by 4, dividing them by 16, so they can be compared
            // with the player's cell coordinates.
            short targetTileX = (short)(t.posX >> 4);
            short targetTileY = (short)(t.posY >> 4);
            GameContext.getInstance();
            int direction;
            if(!SpriteManager.withinRadius(dir, dir1, targetTileX, targetTileY, currentSpeed)) {
               // The axis with the larger gap wins. Example: player at (10,5) and target at (4,7)
               // gives dx 6 > dy 2, and since the target's x is smaller the result is 1. If y
               // wins, 0 means the target has a smaller y and 2 a larger one.
               direction = Math.abs(dir - targetTileX) > Math.abs(dir1 - targetTileY)?(dir > targetTileX?1:3):(dir1 > targetTileY?0:2);
            } else {
               GameContext.getInstance().setActionState((byte)0);
               direction = -1;
            }

            int heading = direction;
            if(direction >= 0) {
               // While GameContext reports pending entries, the player's own current direction is
               // kept and action state 4 is not set.
               if(GameContext.getInstance().getPendingCount() > 0) {
                  this.pathFinder.setPlayerDirection((int)GameContext.getInstance().direction);
               } else {
                  this.pathFinder.setPlayerDirection(heading);
                  GameContext.getInstance().setActionState((byte)4);
               }

               arrived = false;
               break done;
            }

            // Once in range, an inactive follower also drops all movement state.
            if(!this.active) {
               this.resetMoveState();
            }
         }

         arrived = true;
      }

      // The listener hears only about changes, never the same state twice in a row.
      if(this.lastMoving != arrived && this.movingListener != null) {
         this.movingListener.onPauseChanged(arrived);
      }

      this.lastMoving = arrived;
      if(!GameContext.getInstance().isAutoRouting()) {
         this.stopPending = false;
      }

   }

   public final void onKey(int key) {
   }

   public final void onPacket(PacketReader reader) {
   }

   private void resetTarget() {
      this.target = null;
      this.targetX = this.targetY = this.targetMapId = -1;
      this.waitTicks = 0;
   }

   /**
    * Shutdown clears the target, sends command 4 carrying the player's id, and clears the static
    * instance.
    */
   public final void onPause() {
      this.resetTarget();
      this.targetId = 0;
      this.sendCommand((byte)4, (new StringBuffer(String.valueOf(GameContext.getInstance().getId()))).append("|").toString(), this.logName);
      instance = null;
      PanelRegistry.getCanvas().showMessage("跟随AI关闭");
   }

   // Sends the command as a chat message marked with the "debug:" prefix
   private void sendCommand(byte command, String payload, String destination) {
      // Example: command 3 with payload "7|1|" becomes "3-7|1|", then "_3_-_7_|_1_|" after
      // underscoreFill, and is finally sent with "debug:" in front.
      StringBuffer sb = new StringBuffer((new StringBuffer(String.valueOf(command))).append("-").toString());
      if(payload != null) {
         sb.append(payload);
      }

      underscoreFill(sb);
      sb.insert(0, "debug:");
      NetSender.sendMessage(0, destination, sb.toString(), (byte)0, null);
      System.out.println((new StringBuffer("command:  ")).append(command).toString());
   }

   private void sendFollowRequest() {
      // Payload flag 1 asks for the target's position. onAdd sends the same command with flag 0
      // once the target is in view.
      this.sendCommand((byte)3, (new StringBuffer(String.valueOf(GameContext.getInstance().getId()))).append("|").append("1|").toString(), this.logName);
      this.followTicks = 50;
   }

   private void resetMoveState() {
      GameContext.getInstance().setAutoRouting(false);
      GameContext.getInstance().setFollowing(false);
      GameContext.getInstance().stopMoving();
      // Clearing moveSent makes the next tick without a target issue a fresh move.
      this.moveSent = false;
      this.followTicks = 0;
   }

   // Inserts an underscore in front of every character
   private static void underscoreFill(StringBuffer sb) {
      // Walking backwards keeps the earlier indexes valid while inserting: "ab" becomes "a_b" and
      // then "_a_b".
      for(int i = sb.length() - 1; i >= 0; --i) {
         sb.insert(i, '_');
      }

   }

   public final boolean isReady() {
      return false;
   }

   public final void onAdd(int index, Actor actor) {
      // Every slot actor is assumed to be a Card. Only the one whose id equals targetId is taken
      // as the target.
      Card c = (Card)actor;
      if(c.getId() == this.targetId) {
         this.target = c;
         this.sendCommand((byte)3, (new StringBuffer(String.valueOf(GameContext.getInstance().getId()))).append("|").append("0|").toString(), this.logName);
      }

   }

   public final void onRemove(int index, Actor actor) {
      Card c = (Card)actor;
      if(c.getId() == this.targetId) {
         // Losing the target also forgets its position, so tick falls back to periodic requests.
         this.resetTarget();
      }

   }
}
