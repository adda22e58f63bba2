/*
 * Drives a character-creation screen where the player picks a faction (roleData.state), a gender
 * (roleData.tier) and one of three professions (roleData.kind), enters a nickname, confirms in a
 * dialog, and a create-role request goes to the server. The constructor renders the panel with a
 * null Graphics as a layout pass. That pass calls drawItem and drawItemExt, which build the two
 * buttons and record the touch rectangles that hitTest later reads. Key, pointer and tick events
 * all edit the shared roleData and the stage and selectedIndex cursor. Each selection change
 * rebuilds the preview sprites through resetStage or initSprites. currentState 1 means a
 * confirmation dialog is open and gets keys, pointer events and painting; onResult closes it and
 * onPacket handles the server's reply.
 */
package unnamed;

import com.evrabex.king.Control.GameLoop;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class RoleCreateScreen extends StateBehavior implements ItemRenderer, CommandListener, ActionListener, DialogCallback {
   /**
    * Cursor for the current stage: 0..2 for state in stage 0, 1..2 for gender in stage 1 (tier is
    * selectedIndex minus one), and 0..2 for kind in stage 2.
    */
   private int selectedIndex = 0;
   /**
    * Ticks counted toward the next timed step of the stage-2 preview animation; it is reset when
    * the step advances.
    */
   private int tickCount = 0;
   /**
    * Position in gameControl.actionSequences for the selected profession; nextAction returns the
    * next value and resetStage sets it back to 0.
    */
   private int frameIndex = 0;
   private TextField nameField;
   private StatusRecord roleData;
   /**
    * Which choice the arrow keys edit: 0 state, 1 tier, 2 kind, 3 name entry.
    */
   private int stage;
   private LoginScreen2 gameControl;
   private MapRenderer screenManager;
   private StatValues menuPanel;
   private Image[] bgImages;
   private Image selectedBg;
   private Image normalBg;
   private ImageSprite createButton;
   private ImageSprite backButton;
   /**
    * Touch rectangles filled during the null-Graphics layout pass in drawItemExt, each as origin
    * x, origin y and two extent values passed straight to UiHelper.isPointInRect.
    */
   private int[] confirmBox = new int[4];
   private int[][] sexBoxes = new int[2][4];
   private int[][] jobBoxes = new int[3][4];
   private int[][] nationBoxes = new int[4][4];
   /**
    * Choices copied here just before the create request is sent; cleared when the screen is left.
    */
   private byte[] savedRoleBytes;
   /**
    * One preview Card per profession index 0..2, rebuilt by initSprites.
    */
   private Card[] roleSprites;
   private String[] professionNames = new String[]{"战士", "法师", "萨满", "骑士"};
   private ReviveMenu dialog;
   /**
    * Category and index that hitTest found at pointer press, {-1, -1} when nothing was hit; a tap
    * only counts if it lands on the same target.
    */
   private int[] pendingHit = new int[]{-1, -1};

   public RoleCreateScreen(LoginScreen2 control, MapRenderer screens) {
      this.gameControl = control;
      this.currentState = 0;
      this.screenManager = screens;
      this.bgImages = new Image[3];

      for(int i = 0; i < this.bgImages.length; ++i) {
         this.bgImages[i] = UiHelper.loadImage("login/menu/bg" + i + ".png");
      }

      this.selectedBg = UiHelper.loadImage("login/menu/sbd.png");
      this.normalBg = UiHelper.loadImage("login/menu/nbd.png");
      this.menuPanel = new StatValues();
      this.menuPanel.mode = 3;
      // Centres a 480x320 panel: on a 640x360 screen the offsets are (80, 20), which
      // paintBackground later uses to mask the margins.
      this.menuPanel.setOffsetX((short)(GameConfig.screenWidth - 480 >> 1));
      this.menuPanel.setOffsetY((short)(GameConfig.screenHeight - 320 >> 1));
      // Rendering with a null Graphics only lays out. drawItem creates the buttons and drawItemExt
      // records the hit rectangles, so this must run before onPointer uses them.
      this.screenManager.render((Graphics)null, this, this.menuPanel);
      if(this.roleData == null) {
         this.roleData = new StatusRecord();
      }

      // initSprites reads tier, kind and stage as they stand here, before the lines below assign
      // them.
      this.initSprites();
      if(this.savedRoleBytes == null) {
         this.savedRoleBytes = new byte[3];
         // Start with a random state and kind and gender index 0, and put the stage-0 cursor on
         // the random state.
         this.roleData.state = (byte)TextUtil.randomInt(3);
         this.roleData.tier = 0;
         this.roleData.kind = (byte)TextUtil.randomInt(3);
         this.stage = 0;
         this.selectedIndex = this.roleData.state;
      } else {
         this.roleData.state = this.savedRoleBytes[0];
         this.roleData.tier = this.savedRoleBytes[1];
         this.roleData.kind = this.savedRoleBytes[2];
         this.stage = 3;
         this.selectedIndex = this.roleData.kind;
         this.resetStage();
      }

   }

   public final void reload() {
   }

   private void showNameInput() {
      // Pre-fills the field with the current nickname and caps input at 6 characters;
      // commandAction checks the result.
      this.nameField = new TextField("昵称：", this.roleData.text, 6, 0);
      CommandForm form = GameLoop.createMenu();
      form.append(this.nameField);
      form.append("提示:昵称为1~6个中文字符、英文字母或数字，不能为空，不能包含空格");
      form.setCommandListener(this);
   }

   private void initSprites() {
      // Each row holds the equip-set node in column 0 and three node ids, in columns 1..3, that
      // are loaded as images and bins; there is one row per profession index.
      short[][] spriteNodes = new short[][]{{12, (short)16, (short)16, (short)16}, {11, (short)13, (short)0, (short)13}, {13, (short)15, (short)15, (short)15}};
      this.roleSprites = new Card[3];

      for(int i = 0; i < this.roleSprites.length; ++i) {
         byte[] data = new byte[8];
         data[7] = 3;
         ObjectId stream = new ObjectId(data);
         this.roleSprites[i] = new Card(stream);
         // Gender comes from roleData.tier, so a tier change shows only after the sprites are
         // rebuilt.
         this.roleSprites[i].setGender(this.roleData.tier);
         this.roleSprites[i].clearEffects();
         this.roleSprites[i].professionIndex = (byte)i;
         this.roleSprites[i].getAvatar().loadEquipImages(new short[]{spriteNodes[i][1], spriteNodes[i][2], spriteNodes[i][3]});
         this.roleSprites[i].getAvatar().loadEquipBins(new short[]{spriteNodes[i][1], spriteNodes[i][2], spriteNodes[i][3]});
         // Profession 0 gets equip-set mode 2 and the other two get mode 1, each using column 0 of
         // its row.
         if(i == 0) {
            this.roleSprites[i].getAvatar().setEquipSet((byte)2, spriteNodes[i][0], spriteNodes[i][0]);
         } else {
            this.roleSprites[i].getAvatar().setEquipSet((byte)1, spriteNodes[i][0], spriteNodes[i][0]);
         }

         this.roleSprites[i].direction = 2;
         this.roleSprites[i].onTurn((byte)0);
         // Only the sprite of the chosen kind, and only in stage 2, starts on turn state 4; the
         // rest stay on 0.
         if(this.stage == 2 && i == this.roleData.kind) {
            this.roleSprites[i].onTurn((byte)4);
         }
      }

   }

   public final void tick() {
      // No animation runs while the confirmation dialog (state 1) is open.
      if(this.currentState != 1) {
         if(this.roleSprites != null) {
            for(int i = 0; i < this.roleSprites.length; ++i) {
               // Only the chosen profession animates, and only in stage 2; every other sprite the
               // loop visits clears tickCount.
               if(i == this.roleData.kind && this.stage == 2) {
                  // The step for this profession at frameIndex decides whether the frame counter
                  // or the timer moves the sequence on.
                  byte animState = this.gameControl.actionSequences[this.roleSprites[i].professionIndex][this.frameIndex];
                  // states 3 and 4 advance once the sprite's frame limit is reached
                  if(this.roleSprites[i].frameTick < this.roleSprites[i].getFrameLimit()) {
                     ++this.roleSprites[i].frameTick;
                  } else if(animState != 3 && animState != 4) {
                     this.roleSprites[i].frameTick = 0;
                  } else {
                     this.frameIndex = this.gameControl.nextAction(this.roleSprites[i], this.frameIndex);
                  }

                  // states 0, 1, 2 and 5 advance after a fixed delay
                  if(animState == 0 || animState == 1 || animState == 2 || animState == 5) {
                     if(this.tickCount < 25) {
                        ++this.tickCount;
                     } else {
                        this.tickCount = 0;
                        this.frameIndex = this.gameControl.nextAction(this.roleSprites[i], this.frameIndex);
                     }
                  }
               } else {
                  this.tickCount = 0;
               }
            }

         }
      }
   }

   public final void onKey(int key) {
      int actionKey = key;
      if(this.currentState == 0) {
         // Key 5 is a shortcut: in stage 3 it opens name entry, and in other stages it acts as the
         // forward key 2.
         if(key == 5) {
            if(this.stage == 3) {
               actionKey = -21;
            } else {
               actionKey = 2;
            }
         }

         // Key 1 moves the cursor back within the current stage and stops at its lower bound;
         // stage 3 ignores it.
         if(actionKey == 1) {
            if(this.stage == 1) {
               // The gender cursor runs 1..2, so moving from 2 to 1 sets tier to 0.
               if(this.selectedIndex > 1) {
                  --this.selectedIndex;
                  this.roleData.tier = (byte)(this.selectedIndex - 1);
                  this.frameIndex = 0;
                  this.initSprites();
               }
            } else if(this.stage == 2) {
               if(this.selectedIndex > 0) {
                  --this.selectedIndex;
                  this.roleData.kind = (byte)this.selectedIndex;
                  this.resetStage();
               }
            } else {
               if(this.stage != 0) {
                  return;
               }

               if(this.selectedIndex > 0) {
                  --this.selectedIndex;
                  this.roleData.state = (byte)this.selectedIndex;
               }
            }
         } else if(actionKey == 3) {
            // Key 3 mirrors key 1 going forward: the gender cursor tops out at 2 (tier 1), and the
            // kind and state cursors top out at 2.
            if(this.stage == 1) {
               if(this.selectedIndex < 2) {
                  ++this.selectedIndex;
                  this.roleData.tier = (byte)(this.selectedIndex - 1);
                  this.frameIndex = 0;
                  this.initSprites();
               }
            } else if(this.stage == 2) {
               if(this.selectedIndex < 2) {
                  ++this.selectedIndex;
                  this.roleData.kind = (byte)this.selectedIndex;
                  this.resetStage();
               }
            } else {
               if(this.stage != 0) {
                  return;
               }

               if(this.selectedIndex < 2) {
                  ++this.selectedIndex;
                  this.roleData.state = (byte)this.selectedIndex;
               }
            }
         } else if(actionKey == 0) {
            // Key 0 steps back one stage (never below 0) and rebuilds the sprites, then puts the
            // cursor on the stored choice for the new stage; for stage 1, tier 0 gives cursor 1.
            if(this.stage > 0) {
               --this.stage;
               this.initSprites();
            }

            if(this.stage == 1) {
               this.selectedIndex = this.roleData.tier + 1;
            } else if(this.stage == 0) {
               this.selectedIndex = this.roleData.state;
            } else if(this.stage == 2) {
               this.selectedIndex = this.roleData.kind;
               this.resetStage();
            } else if(this.stage == 3) {
               this.selectedIndex = 0;
            }
         } else if(actionKey == 2) {
            // Key 2 steps forward, up to stage 3, and resyncs the cursor the same way; reaching
            // stage 3 sets the cursor to 0.
            if(this.stage < 3) {
               ++this.stage;
               this.initSprites();
            }

            if(this.stage == 1) {
               this.selectedIndex = this.roleData.tier + 1;
            } else if(this.stage == 0) {
               this.selectedIndex = this.roleData.state;
            } else if(this.stage == 2) {
               this.selectedIndex = this.roleData.kind;
               this.resetStage();
            } else if(this.stage == 3) {
               this.selectedIndex = 0;
            }
         } else if(actionKey == -21) {
            this.showNameInput();
         } else if(actionKey == -22) {
            // Key -22 leaves for control state 9 and drops the saved choices.
            this.savedRoleBytes = null;
            this.gameControl.setState(9);
         }

      } else {
         if(this.currentState == 1) {
            // While the dialog is open it takes every key.
            this.dialog.onKey(key);
         }

      }
   }

   public final void paint(Graphics g) {
      if(this.currentState == 0) {
         this.paintBackground(g);
      } else {
         if(this.currentState == 1) {
            this.paintBackground(g);
            this.dialog.paint(g);
         }

      }
   }

   /**
    * Clears to black and draws the panel, then paints black strips over the left, top, right and
    * bottom margins around the centred panel so nothing drawn outside it shows. The bottom strip
    * begins at screenHeight - offsetY + 1.
    */
   private void paintBackground(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      this.screenManager.render(g, this, this.menuPanel);
      g.setColor(0);
      g.fillRect(0, 0, this.menuPanel.getOffsetX(), GameConfig.screenHeight);
      g.fillRect(0, 0, GameConfig.screenWidth, this.menuPanel.getOffsetY());
      g.fillRect(GameConfig.screenWidth - this.menuPanel.getOffsetX(), 0, this.menuPanel.getOffsetX(), GameConfig.screenHeight);
      g.fillRect(0, GameConfig.screenHeight - this.menuPanel.getOffsetY() + 1, GameConfig.screenWidth, this.menuPanel.getOffsetY());
   }

   private void resetStage() {
      this.frameIndex = 0;
      this.initSprites();
   }

   /**
    * For replies of type 8193, status 0 reads a role id, selects it, copies its gold into
    * GameSession and enters the game. Any other status skips an int, shows the server's message
    * and switches to state 23.
    */
   public final void onPacket(PacketReader packet) {
      switch(packet.getMsgType()) {
      case 8193:
         LoginScreen2.clearMessage();
         byte errorCode = packet.getStatus();
         switch(errorCode) {
         case 0:
            GameContext.getInstance().selectRole(packet.readInt());
            GameSession.playerGold = GameContext.getInstance().getGold();
            this.gameControl.enteringGame = true;
            this.gameControl.enterGame();
            break;
         default:
            packet.readInt();
            String msg = packet.readString();
            LoginScreen2.showMessage(msg);
            this.setState(23);
         }
      }

   }

   public final void onPause() {
   }

   public final void commandAction(Command cmd, Displayable scr) {
      if(cmd == GameLoop.getMenu().okCommand) {
         // The trimmed text is stored before any check, so an empty or spaced name is still kept
         // in roleData while the alert is shown.
         this.roleData.text = this.nameField.getString().trim();
         if(this.nameField.getString() != null && !this.nameField.getString().trim().equals("")) {
            // A name containing a space raises an alarm and the current displayable stays up.
            if(TextUtil.containsSpace(this.nameField.getString())) {
               Alert alert = new Alert("提示", "昵称中不能包含空格", (Image)null, AlertType.ALARM);
               GameLoop.getMidlet().showAlert(alert, GameLoop.getMidlet().getCurrentDisplayable());
               return;
            }

            GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
         } else {
            Alert alert = new Alert("提示", "昵称不能为空", (Image)null, AlertType.ALARM);
            GameLoop.getMidlet().showAlert(alert, GameLoop.getMidlet().getCurrentDisplayable());
            return;
         }
      } else if(cmd == GameLoop.getMenu().cancelCommand) {
         // Cancel returns to the game scene and leaves roleData.text as it was.
         GameLoop.getMidlet().setCurrentDisplayable(GameLoop.getSceneManager());
      }

   }

   public final void drawItem(Graphics g, short x, short y, short width, short height, int[] params) {
      // A null Graphics means the layout pass: only entry type 5 acts, building the create button
      // (tag 0) and the back button (tag 1) at x+width, y+height.
      if(g == null) {
         if(params[0] == 5) {
            if(params[1] == 0) {
               this.createButton = new ImageSprite("完成创建", x + width, y + height, (byte)0);
               this.createButton.setListener(this);
            } else if(params[1] == 1) {
               this.backButton = new ImageSprite("返回", x + width, y + height, (byte)1);
               this.backButton.setListener(this);
            }
         }

      } else {
         // Entry types 1..3 highlight the chosen tier, state and kind; type 4 draws the background
         // picked by state, type 5 the buttons and type 6 the nickname. Anchor 20 is TOP|LEFT (16
         // + 4).
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         if(params[0] == 1) {
            if(this.roleData.tier == params[1]) {
               g.drawImage(this.selectedBg, x + width, y + height, 20);
            }
         } else if(params[0] == 2) {
            if(this.roleData.state == params[1]) {
               g.drawImage(this.normalBg, x + width, y + height, 20);
            }
         } else if(params[0] == 3) {
            if(this.roleData.kind == params[1]) {
               g.drawImage(this.normalBg, x + width, y + height, 20);
            }
         } else if(params[0] == 4) {
            g.drawImage(this.bgImages[this.roleData.state], x + width, y + height, Graphics.HCENTER | Graphics.BOTTOM);
         } else if(params[0] == 5) {
            if(params[1] == 0) {
               this.createButton.paint(g);
            } else if(params[1] == 1) {
               this.backButton.paint(g);
            }
         } else if(params[0] == 6) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(16777215);
            g.drawString(this.roleData.text, x + width, y + height, Graphics.HCENTER | Graphics.BOTTOM);
         }

      }
   }

   public final void drawTextBlock(Graphics g, String[] text, short contentWidth, short totalWidth, short height, short spacing, short xOffset, short yOffset, int xHight, int boderColor, int font, int fillColor, int[] param) {
      if(g != null) {
      }
   }

   public final void drawItemExt(Graphics g, short x, short y, short zone, short state, short level, short zoneId, int[] params) {
      // In the layout pass, types 1..4 record the confirm box and the per-index boxes that hitTest
      // checks, indexed by params[1].
      if(g == null) {
         if(params[0] == 1) {
            this.confirmBox[0] = x + zone;
            this.confirmBox[1] = y + state;
            this.confirmBox[2] = level;
            this.confirmBox[3] = zoneId;
         } else if(params[0] == 2) {
            this.sexBoxes[params[1]][0] = x + zone;
            this.sexBoxes[params[1]][1] = y + state;
            this.sexBoxes[params[1]][2] = level;
            this.sexBoxes[params[1]][3] = zoneId;
         } else if(params[0] == 3) {
            this.jobBoxes[params[1]][0] = x + zone;
            this.jobBoxes[params[1]][1] = y + state;
            this.jobBoxes[params[1]][2] = level;
            this.jobBoxes[params[1]][3] = zoneId;
         } else if(params[0] == 4) {
            this.nationBoxes[params[1]][0] = x + zone;
            this.nationBoxes[params[1]][1] = y + state;
            this.nationBoxes[params[1]][2] = level;
            this.nationBoxes[params[1]][3] = zoneId;
         }

      } else {
         // When painting, type 5 draws the getJobImage icon for kind when params[1] is 1 and the
         // getNationImage icon for state when it is 0.
         if(params[0] == 5) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            int drawX;
            if(params[1] == 1) {
               drawX = x + zone;
               int drawY = y + state;
               g.drawImage(ImageBank.getJobImage(this.roleData.kind), drawX, drawY, 20);
            } else if(params[1] == 0) {
               drawX = x + zone;
               int drawY = y + state;
               g.drawImage(ImageBank.getNationImage(this.roleData.state), drawX, drawY, 20);
            }
         }

      }
   }

   public final void onPointer(PointerState event) {
      // An open dialog takes all pointer input. Otherwise the create and back buttons get the
      // first chance, and only events they don't handle reach the hit boxes.
      if(this.dialog != null) {
         this.dialog.onPointer(event);
      } else if(!this.createButton.handleTouch(event)) {
         if(!this.backButton.handleTouch(event)) {
            // Remember what was under the press point so the release can be compared with it.
            if(event.pressed) {
               this.pendingHit = this.hitTest(event.startPos[0], event.startPos[1]);
            }

            if(event.tapped) {
               int[] firstHit;
               // A tap applies only when the hold position hits the same category and index as the
               // press and that target is real; for example, pressing box {2, 1} and releasing on
               // {2, 0} does nothing.
               if((firstHit = this.hitTest(event.holdPos[0], event.holdPos[1]))[0] == this.pendingHit[0] && firstHit[1] == this.pendingHit[1] && firstHit[0] != -1) {
                  // Category 1 sets tier, 2 sets state, 3 sets kind, and 0 (the confirm box) opens
                  // name entry; stage is set to the category minus one.
                  this.stage = this.pendingHit[0] - 1;
                  if(this.pendingHit[0] == 0) {
                     this.showNameInput();
                  } else if(this.pendingHit[0] == 1) {
                     this.roleData.tier = (byte)this.pendingHit[1];
                     this.frameIndex = 0;
                  } else if(this.pendingHit[0] == 2) {
                     this.roleData.state = (byte)this.pendingHit[1];
                  } else if(this.pendingHit[0] == 3) {
                     this.roleData.kind = (byte)this.pendingHit[1];
                  }

                  // Rebuild the sprites and restart the animation for the new choice.
                  this.resetStage();
               }

               // Clears the press target so the next tap needs its own press.
               this.pendingHit[0] = -1;
               this.pendingHit[0] = -1;
            }

         }
      }
   }

   private int[] hitTest(int x, int y) {
      // Boxes are tested in a fixed order (the confirm box, then sexBoxes, jobBoxes and
      // nationBoxes) and the first match wins; the confirm box gives {0, 1} and no match gives
      // {-1, -1}.
      int[] hit = new int[]{-1, -1};
      if(UiHelper.isPointInRect(x, y, this.confirmBox[0], this.confirmBox[1], this.confirmBox[2], this.confirmBox[3])) {
         hit[0] = 0;
         hit[1] = 1;
         return hit;
      } else {
         for(int i = 0; i < this.sexBoxes.length; ++i) {
            if(UiHelper.isPointInRect(x, y, this.sexBoxes[i][0], this.sexBoxes[i][1], this.sexBoxes[i][2], this.sexBoxes[i][3])) {
               hit[0] = 1;
               hit[1] = i;
               return hit;
            }
         }

         for(int i = 0; i < this.jobBoxes.length; ++i) {
            if(UiHelper.isPointInRect(x, y, this.jobBoxes[i][0], this.jobBoxes[i][1], this.jobBoxes[i][2], this.jobBoxes[i][3])) {
               hit[0] = 2;
               hit[1] = i;
               return hit;
            }
         }

         for(int i = 0; i < this.nationBoxes.length; ++i) {
            if(UiHelper.isPointInRect(x, y, this.nationBoxes[i][0], this.nationBoxes[i][1], this.nationBoxes[i][2], this.nationBoxes[i][3])) {
               hit[0] = 3;
               hit[1] = i;
               return hit;
            }
         }

         return hit;
      }
   }

   public final void onAction(byte type) {
      // Type 0, the tag the create button was built with: a non-blank name opens the confirmation
      // dialog, which sums up all four choices in color markup; a blank name asks for the name
      // first.
      if(type == 0) {
         if(this.roleData.text != null && this.roleData.text.trim().length() > 0) {
            this.currentState = 1;
            String desc = "";
            String text = desc + "<color=0xE7E7E7|昵称: " + this.roleData.text + "><br>";
            String[] genderNames = new String[]{"男", "女"};
            // tier indexes a two-entry gender table, so it must be 0 or 1 here.
            String texts = text + "<color=0xE7E7E7|性别: " + genderNames[this.roleData.tier] + "><br>";
            texts = texts + "<color=0xE7E7E7|职业: " + this.professionNames[this.roleData.kind] + "><br>";
            texts = texts + "<color=0xE7E7E7|国家: " + this.gameControl.factionNames[this.roleData.state] + "><br>";
            texts = texts + "<color=0xffff00|align=1|是否创建角色？ >";
            MessageDialog info = new MessageDialog(texts, true, true);
            info.getTextBox().setHighlighted(true);
            this.dialog = new ReviveMenu(this, info);
         } else {
            this.showNameInput();
         }
      } else if(type == 1) {
         // Type 1, the back button's tag, does the same as key -22.
         this.savedRoleBytes = null;
         this.gameControl.setState(9);
      }

   }

   public final void onResult(boolean tag, boolean style, byte data) {
      // On confirmation, save the choices, send the create request with session and config values,
      // and show a busy message until onPacket gets the reply.
      if(tag) {
         this.savedRoleBytes[0] = (byte)this.roleData.state;
         this.savedRoleBytes[1] = (byte)this.roleData.tier;
         this.savedRoleBytes[2] = (byte)this.roleData.kind;
         NetSender.createRole(GameSession.selectedPage, GameSession.playerTitle, this.roleData.text, this.roleData.state, this.roleData.kind, this.roleData.tier, GameConfig.loginState, GameConfig.serverRegion, (byte)2);
         LoginScreen2.showBusy("正在建立角色...");
      }

      // Whether or not the player confirmed, the dialog closes and input returns to the selection
      // screen.
      this.currentState = 0;
      this.dialog = null;
   }
}
