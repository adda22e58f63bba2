/*
 * Runs the game client's login flow as a state machine: splash, title menu, account login or
 * registration, server choice, verification, resource update, role selection and entering the
 * world. The inherited currentState selects what tick, paint, onKey and onPointer do, and
 * enterState builds each state's screens. Network replies arrive in onPacket, and most of them
 * move the flow on by calling setState. The static message overlay (messageText, messageState,
 * messageAnimTimer) is shared by every state. While it is up, it is painted on top and takes key
 * and pointer input first. GameSession carries the account, server choice and login progress
 * between the handlers.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Acts as the listener for its own child screens, forms, dialogs, buttons and HTTP fetches, so
 * their callbacks all come back into this one state machine.
 */
public final class LoginScreen2 extends com.evrabex.king.Control.ActionController implements PacketListener, ChangeListener, CommandListener, SelectListener, ByteReceiver, DialogCallback, ActionListener {
   /**
    * Role list screen, created on the first successful role-list reply (8195) and reused
    * afterwards; it is only ticked, painted and given input in state 9.
    */
   private RoleSelectScreen mapScreen;
   /**
    * Role creation screen, rebuilt each time state 23 is entered; packet 8193 goes straight to it,
    * so it must exist when that reply arrives.
    */
   private RoleCreateScreen serverListScreen;
   /**
    * Title menu, rebuilt on every entry to state 2 and painted by drawScreen.
    */
   private LoginMenu selectScreen;
   /**
    * Server grid for state 8, built from serverAreas and serverSlots, so those must be filled
    * first.
    */
   private MapGridScreen worldScreen;
   /**
    * Screen for state 32; packets not handled by onPacket are also forwarded to it while it is
    * non-null.
    */
   private LoginScreen bulletinScreen;
   /**
    * Shared render resources loaded once in the constructor and handed to every child screen.
    */
   private MapRenderer resources;
   /**
    * Agreement screen for state 5; while non-null it takes pointer input before any dialog and is
    * painted above the state's own layer, and onIndexChanged drops it.
    */
   private AgreementScreen noticeScreen;
   /**
    * Only indices 1 to 4 are written here, by packets 4116, 4119, 4122 and 4125.
    */
   static String[] serverNotices = new String[6];
   /**
    * Counts tick calls; state 8 uses it to send a heartbeat once every 100 ticks.
    */
   private int tickCounter = 0;
   boolean enteringGame;
   public static int startMode;
   /**
    * Text drawn in the middle of the screen in state 11, above the animated dots.
    */
   String statusMessage = "...";
   /**
    * Token taken from the server-address reply (4103) and sent with both the verify request and
    * the enter-game request.
    */
   static String sessionToken;
   private TextField accountField;
   private TextField passwordField;
   private TextField repeatPwdField;
   /**
    * State 19 shows errorMessage in a popup, and a key press or tap there returns to errorState,
    * so set both before calling setState(19).
    */
   String errorMessage;
   int errorState = 0;
   boolean cachedFlag;
   /**
    * Overlay text shared by all states; while non-null, paint draws messageBox over everything
    * else.
    */
   private static String messageText;
   public String[] factionNames = {"神圣帝国", "自由同盟", "部族联盟"};
   /**
    * Counts ticks spent waiting in state 11; reaching 1000 turns the wait into a timeout error.
    */
   private short messageAge = 0;
   /**
    * Notice list view for state 20; confirmDialog holds the detail of one selected entry and,
    * while set, is painted and handled instead of this list.
    */
   private RichTextView promptDialog;
   private RichTextView confirmDialog;
   private InfoPopup errorPanel;
   /**
    * Modal dialog; while non-null it receives keys and pointer input before the state does, and
    * onResult clears it after acting on the byte id it was created with.
    */
   private ReviveMenu activeDialog;
   /**
    * Overwritten by login replies with status 6, 111 or 112.
    */
   private String url = "http://wap.kingdom.example:8018/wking/client/";
   /**
    * Marks how far the server login has got: 0 nothing yet, 2 verifying, 3 updating resources, 4
    * role list requested, 5 role list received; enterServer uses it to decide which request to
    * send next.
    */
   private byte loginStage = 0;
   /**
    * Entry 1 is replaced for the portal channel in state -4; onAction identifies the chosen entry
    * by comparing against these strings.
    */
   private String[] menuOptions = {"君王帐号", "当乐帐号", "返回"};
   private ChoiceList choiceMenu;
   private LoginForm overlayMenu;
   /**
    * Set on entering state 2 when the saved last player has non-negative values in both stored
    * fields; states 4, 8 and 9 check it together with autoLoginAfterUpdate.
    */
   public boolean autoLogin;
   /**
    * Set once the world is being entered (-28671) and cleared by the 4149 reply.
    */
   static boolean loginPending;
   private byte introState;
   /**
    * One row per Card.professionIndex; each row is a cycle of action codes that applyAction turns
    * into a status value.
    */
   public final byte[][] actionSequences;
   private String registerName;
   private String registerPassword;
   private String registerConfirm;
   private boolean deletingRole;
   private boolean storyFinished;
   /**
    * While true, key and pointer input are ignored, and states 8 and 9 skip painting when
    * autoLogin is also true; most failure replies clear it so the user regains control.
    */
   boolean autoLoginAfterUpdate;
   /**
    * When set, any key in states 24 and 31 skips the story straight to the next network step.
    */
   static boolean pendingLogin;
   /**
    * Story player created on a successful registration (4101); it drives states 24 and 31 and is
    * dropped once a role enters the world.
    */
   StoryPlayer loginController;
   /**
    * Single "view notice" button on the title screen; its action code 10 arrives in onValue and
    * opens state 20.
    */
   private ImageButton noticeButtons;
   /**
    * Buttons of the notice view, created lazily in paint: 0 returns to the title, 1 opens the
    * selected entry, 2 closes the detail view.
    */
   private ImageButton[] commandButtons;
   /**
    * Server tree built by readServerList: serverGroups is the scroll list, serverAreas the area
    * rows, and serverSlots[area][n] the server rows; all three are nulled on entering state 2 and
    * on entering the world.
    */
   private ScrollList3 serverGroups;
   private ActionRow[] serverAreas;
   private AuctionItemRow[][] serverSlots;
   /**
    * Position in the flattened tree to scroll to after the first server-list read; -1 means none,
    * and it is reset before every login request so the next list can choose again.
    */
   public int serverIndex;
   /**
    * Set by a successful enter-game reply (8199) and consumed by -28671, which only acts while it
    * is set.
    */
   private boolean enteredWorld;
   /**
    * 0 means no overlay, 1 busy (blocks input, times out after messageAnimTimer ticks), 2 message
    * (any key or tap dismisses it, and it closes by itself when the timer runs out).
    */
   private static byte messageState;
   private static short messageAnimTimer;
   private static InfoPopup messageBox;
   /**
    * Notice entries split from a '$'-delimited reply; entry 0 is shown as the list, and a selected
    * code from the list indexes the detail entry.
    */
   private String[] noticeLines;

   static {
      new Rect(89, 0, 30, 32);
   }

   public LoginScreen2() {
      // Rows 0 and 3 hold the same cycle; row 2 joins the other two cycles.
      actionSequences = new byte[][] {{1, 2, 3, 0}, {5, 4, 0}, {1, 2, 3, 0, 5, 4}, {1, 2, 3, 0}};
      serverIndex = -1;
      enteredWorld = false;
      resources = new MapRenderer("login", "212.mf");
      // The map scene is reset so the login screen starts with no map, and the splash state 1 is
      // the default first state.
      com.evrabex.king.Control.MapScene.releaseCaches();
      mapScene = null;
      currentState = 1;
      GameContext.getInstance();
      GameContext.init();
      autoLoginAfterUpdate = false;
      // The resource updater is reset unless it is in mode 2, the mode that requestRoleList
      // records after a completed update.
      if (2 != ResourceUpdater.getInstance().getMode()) {
         ResourceUpdater.getInstance().reset();
      }
      // When no settings were saved yet, default display modes and sound are set and saved
      // immediately, so the next start loads them.
      if (!UiHelper.loadSettings()) {
         DisplayFlags.pageMode = 0;
         DisplayFlags.sortMode = 1;
         DisplayFlags.filterMode = 2;
         DisplayFlags.viewMode = 3;
         Music.setEnabled(GameConfig.soundEnabled);
         UiHelper.saveSettings();
      }
      UiHelper.loadFunctionSettings();
      ImageBank.releaseAll();
      loadSavedAccount();
      // startMode lets the caller skip the splash: 1 goes straight to state 21 and asks for the
      // role list, 2 opens the title menu; it is reset to 0 so the next construction starts
      // normally.
      if (startMode == 1) {
         currentState = 21;
         startMode = 0;
         Net.requestRoles(GameSession.playerTitle, GameSession.selectedPage);
         Net.sendHeartbeat();
      } else if (startMode == 2) {
         setState(2);
         startMode = 0;
      }
      Music.getInstance().stop();
      // A selected page of 0 means no server choice is in memory, so the stored one is loaded.
      if (GameSession.selectedPage == 0) {
         GameSession.loadSelection();
      }
      Images.loadLogin();
      Music.getInstance().play((byte)2);
      com.evrabex.king.Control.GameLoop.clearData();
      if (isVersionRange()) {
         LoginManager.getInstance();
      }
   }

   public static void loadSavedAccount() {
      // Slot order is account, password, name, numeric id; a missing account yields four empty
      // strings.
      String[] array = UiHelper.loadAccount();
      String[] strList;
      if (array[0] == null) {
         strList = new String[4];
         strList[0] = "";
         strList[1] = "";
         strList[2] = "";
         strList[3] = "";
         array = strList;
      }
      GameSession.playerTitle = array[0];
      GameSession.playerGuild = array[1];
      GameSession.playerName = array[2];
      // The fourth slot is parsed as a long and narrowed to int; an empty string gives 0, and "12"
      // gives 12.
      GameSession.playerLevel = (int)("".equals(array[3]) ? 0L : Long.parseLong(array[3]));
   }

   private void fetchNotice() {
      PostRequest r = new PostRequest();
      // The reply body arrives in onBytesReceived with user data 1.
      r.send("http://notice.kingdom.example/notice.action", null, this, 1);
   }

   public void commitState() {
      super.commitState();
      // enterState switches on currentState, so it runs after the base class has committed the new
      // state.
      enterState();
   }

   public void tick() {
      tickCounter++;
      switch (currentState) {

         // Splash: once TextUtil.ticks passes 25 the title menu opens, and on that first pass
         // either the notice is fetched (when the isWap application property exists) or the
         // connection advice dialog with id 6 is shown.
         case 1:
            if (TextUtil.ticks > 25) {
               setState(2);
               if (activeDialog == null) {
                  if (com.evrabex.king.Control.GameLoop.getMidlet().getAppProperty("isWap") != null) {
                     fetchNotice();
                     break;
                  }
                  MessageDialog msg = new MessageDialog("为了获得更流畅的游戏体验，建议选择NET接入点（如：<color=0x97ED00|GPRS连接互联网>）进行游戏",
                        true, false);
                  activeDialog = new ReviveMenu(this, msg, (byte)6);
               }
               break;
            }
            // Both remaining branches set introState to 1, so the splash image is drawn for every
            // tick up to 25.
            if (TextUtil.ticks < 25) {
               introState = 1;
               break;
            }
            if (TextUtil.ticks >= 25) {
               introState = 1;
            }
            break;

         case 8:
            // Heartbeat every 100 ticks while the server grid is shown.
            if (tickCounter % 100 == 0) {
               Net.sendHeartbeat();
            }
            break;

         case 9:
            mapScreen.tick();
            break;

         case 11:
            messageAge++;
            // About 1000 ticks with no reply while entering the game gives a timeout error that
            // returns to the previous state.
            if (messageAge >= 1000) {
               errorMessage = "网络超时！";
               errorState = previousState;
               setState(19);
            }
            break;

         case 23:
            serverListScreen.tick();
            break;

         case 24:
            // Returning here also stops the overlay timer from running while the story plays.
            return;
      }
      // The overlay timer counts down after the state's own work: a busy overlay that reaches 0
      // reports a network timeout and returns to the title, and a message overlay that reaches 0
      // closes itself.
      if (messageState == 1) {
         if (messageAnimTimer > 0) {
            messageAnimTimer--;
            return;
         }
         showMessage("网络超时");
         autoLoginAfterUpdate = false;
         setState(2);
         if (isVersionRange()) {
            return;
         }
      } else if (messageState == 2) {
         if (messageAnimTimer > 0) {
            messageAnimTimer--;
            return;
         }
         showMessage(null);
      }
   }

   // Moves to the next step of the card's action sequence, wrapping to the start.
   public int nextAction(Card hero, int currentServerIdx) {
      // Example: profession 1 has the row {5, 4, 0}; index 2 is its last step, so the next index
      // wraps to 0.
      if (currentServerIdx < actionSequences[hero.professionIndex].length - 1) {
         currentServerIdx++;
      } else {
         currentServerIdx = 0;
      }

      return applyAction(hero, currentServerIdx);
   }

   // Applies the action of the given step; steps that do not fit the target's state move on to the next one.
   public int applyAction(Card hero, int currentServerIdx) {
      int serverStatus = 0;
      // Codes map to status values: 0 gives 0, 1 gives 4, 4 gives 48, 5 gives 44, while 2 and 3
      // give 8 and 12, or 20 and 24 when the avatar quality is 2 or 3.
      switch (actionSequences[hero.professionIndex][currentServerIdx]) {

         case 0:
            serverStatus = 0;
            break;

         case 1:
            serverStatus = 4;
            break;

         case 2:
            // Quality 0 or lower skips this step by recursing into nextAction; every row also
            // holds codes that never skip, so the recursion reaches one of them.
            if (hero.getAvatar().getQuality() <= 0) {
               return nextAction(hero, currentServerIdx);
            }
            if (hero.getAvatar().getQuality() == 2 || hero.getAvatar().getQuality() == 3) {
               serverStatus = 20;
               break;
            }
            serverStatus = 8;
            break;

         case 3:
            if (hero.getAvatar().getQuality() <= 0) {
               return nextAction(hero, currentServerIdx);
            }
            if (hero.getAvatar().getQuality() == 2 || hero.getAvatar().getQuality() == 3) {
               serverStatus = 24;
               break;
            }
            serverStatus = 12;
            break;

         case 4:
            serverStatus = 48;
            break;

         case 5: {
            serverStatus = 44;
            // Code 5 also resets cast timing and gives the card a skill set made of one effect id
            // chosen as 101 plus TextUtil.randomInt(5).
            hero.castTime = 2500;
            hero.castRemaining = 0;
            short effectId = (short)(TextUtil.randomInt(5) + 101);
            hero.bodyPack = hero.buildSkillSet(new short[] {effectId, effectId});
            break;
         }
      }
      // Returns the index actually applied, which is later than the one passed in when steps were
      // skipped.
      hero.onTurn((byte)serverStatus);
      return currentServerIdx;
   }

   public void enterState() {
      switch (currentState) {
         case -4:
            // State -4: the account-type menu; on the portal channel the second entry is
            // relabelled before the items are set.
            if (choiceMenu == null) {
               choiceMenu = new ChoiceList();
            }
            if (isPortalChannel()) {
               menuOptions[1] = "宝软账号";
            }
            choiceMenu.setItems(menuOptions);
            choiceMenu.setListener((SelectListener)this);
            break;
         case 1:
            this.spriteManager.clearPendingEvents();
            return;
         case 2: {
            // Entering the title menu drops the server tree and any remembered server rows, so the
            // next login rebuilds them from the new reply.
            autoLoginAfterUpdate = false;
            serverGroups = null;
            serverAreas = null;
            serverSlots = null;
            overlayMenu = null;
            GameSession.playerItems = null;
            GameSession.playerSkills = null;
            int[] lastZone = UiHelper.loadLastPlayer();
            if (lastZone[0] >= 0 && lastZone[1] >= 0) {
               autoLogin = true;
            } else {
               autoLogin = false;
            }

            selectScreen = new LoginMenu(this, resources);
            // The notice button is created only once and kept across visits to state 2.
            if (noticeButtons == null) {
               noticeButtons = new ImageButton("查看公告");
               noticeButtons.setPosition((GameConfig.screenWidth - noticeButtons.getWidth()) / 2, GameConfig.screenHeight - 30);
               noticeButtons.setActionCode((byte)10);
               noticeButtons.setListener(this);
               return;
            }
            break;
         }
         case 4: {
            String newUsername;
            String newPassword;
            loadSavedAccount();
            // Auto path: empty saved credentials end in a generic error that returns to state 4
            // and clears the auto flag; otherwise the saved account is sent by sendSavedLogin.
            if (autoLogin && autoLoginAfterUpdate) {
               newUsername = GameSession.playerTitle;
               newPassword = GameSession.playerGuild;
               boolean valid = true;
               if (newUsername == null || newUsername.trim().length() <= 0) {
                  errorMessage = "账号不得为空！";
                  errorState = 4;
                  setState(19);
                  valid = false;
               } else if (newPassword == null || newPassword.trim().length() <= 0) {
                  errorMessage = "密码不得为空！";
                  errorState = 4;
                  setState(19);
                  valid = false;
               }
               if (!valid) {
                  autoLoginAfterUpdate = false;
                  errorState = 4;
                  errorMessage = "帐号信息有误";
                  setState(19);
                  break;
               }
               sendSavedLogin();
            } else {
               // Manual path: only a plain account (type 0) is prefilled into the form;
               // partner-format or missing accounts get empty fields.
               int accountType = accountType(GameSession.playerTitle);
               if (accountType == 0) {
                  showLoginForm(GameSession.playerTitle, GameSession.playerGuild);
                  break;
               }
               showLoginForm("", "");
            }
            return;
         }
         case 5:
            noticeScreen = new AgreementScreen();
            noticeScreen.setListener(this);
            return;
         case 8:
            if (serverSlots == null) { // dropped on entering the world: 返回 on a relogin's role list goes to the title menu (登录 asks again)
               currentState = 2;
               enterState();
               return;
            }
            // The grid is rebuilt from the current server tree each time state 8 is entered.
            worldScreen = new MapGridScreen(this, serverAreas, serverSlots, resources);
            return;
         case 9:
            // Entering the role list plays effect 3, enables the game context and reloads the role
            // screen.
            Music.getEffects().play(3);
            GameContext.getInstance().setEnabled(true);
            mapScreen.reload();
            return;
         case 10: {
            // Dialog id 0: onResult either exits the app or opens the official site and exits.
            MessageDialog msg = new MessageDialog("是否进入<color=0x00de00|君王>专区", true, true);
            activeDialog = new ReviveMenu(this, msg, (byte)0);
            return;
         }
         case 11:
            // Restarts the timeout count used by tick in state 11.
            messageAge = 0;
            return;
         case 19:
            errorPanel = new InfoPopup(this.errorMessage);
            return;
         case 20:
            this.spriteManager.clearPendingEvents();
            return;
         case 21:
            return;
         case 23:
            serverListScreen = new RoleCreateScreen(this, resources);
            return;
         case 24:
            return;
         case 27:
            return;
         case 28: {
            // Dialog id 10: onResult answers it by returning to the title menu.
            MessageDialog msg = new MessageDialog("当前客户端版本过低，无法继续游戏，请去官网下载最新版本客户端",
                    true, true);
            activeDialog = new ReviveMenu(this, msg, (byte)10);
            return;
         }
         case 32:
            bulletinScreen = new LoginScreen(this, resources, 4);
            return;
      }
   }

   public void onPause() {
      ImageBank.releaseLoginImages();
   }

   public void showZonePrompt() {
      MessageDialog msg = new MessageDialog("是否进入<color=0x00de00|君王>专区", true, true);
      // Uses dialog id 7, so a cancel answer opens the official site.
      activeDialog = new ReviveMenu(this, msg, (byte)7);
   }

   private void showLoginForm(String defaultId, String defaultPs) {
      // Fields accept up to 13 characters; the constraint 65536 is TextField.PASSWORD, which masks
      // the password input.
      accountField = new TextField("输入账号：", defaultId, 13, 0);
      passwordField = new TextField("输入密码：", defaultPs, 13, 65536);
      CommandForm form = com.evrabex.king.Control.GameLoop.createMenu();
      form.append(accountField);
      form.append(passwordField);
      form.append("提示:(账号和密码均为6-13位数字或字母)");
      // The form's commands come back to commandAction while currentState is 4.
      form.setCommandListener(this);
   }

   public void commandAction(Command command, Displayable displayable) {
      if (currentState == 4) {
         // Login OK: both trimmed fields must be non-empty; the scene display is restored, the
         // credentials are stored in GameSession and a type 0 login is sent, whose reply is
         // handled as 4099.
         if (command == com.evrabex.king.Control.GameLoop.getMenu().okCommand) {
            String inputId = accountField.getString().trim();
            String inputPs = passwordField.getString().trim();

            String errMsg;
            if (inputId != null && inputId.trim().length() > 0) {
               if (inputPs != null && inputPs.trim().length() > 0) {
                  com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
                  GameSession.playerTitle = inputId.trim();
                  GameSession.playerGuild = inputPs.trim();
                  showBusy("正在登录，请稍候...");
                  serverIndex = -1;
                  sendLogin(inputId.trim(), inputPs.trim(), Settings.clientType, GameConfig.clientVersion, Settings.protocolVersion, GameConfig.serverShortN);
                  return;
               }

               errMsg = "密码不得为空！";
            } else {
               errMsg = "账号不得为空！";
            }

            // A validation error shows an alert over the current form and leaves the state
            // unchanged, so the user can correct the input.
            Alert alert = new Alert("提示", errMsg, null, AlertType.ALARM);
            com.evrabex.king.Control.GameLoop.getMidlet().showAlert(alert, com.evrabex.king.Control.GameLoop.getMidlet().getCurrentDisplayable());
            return;
         } else if (command != com.evrabex.king.Control.GameLoop.getMenu().cancelCommand) {
            return;
         }
      } else if (currentState == 5) {
         if (command == com.evrabex.king.Control.GameLoop.getMenu().okCommand) {
            registerName = accountField.getString().trim();
            registerPassword = passwordField.getString().trim();
            registerConfirm = repeatPwdField.getString().trim();
            String errMsg = null;
            boolean isValid = true;
            // Registration checks run in order: the two passwords must match, then the account
            // must be non-empty, then the password; the first failure sets the message.
            if (!registerPassword.equals(registerConfirm)) {
               errMsg = "密码不一致，请重新输入！";
               isValid = false;
            } else if (registerName != null && !registerName.trim().equals("")) {
               if (registerPassword == null || registerPassword.trim().equals("")) {
                  errMsg = "密码不得为空！";
                  isValid = false;
               }
            } else {
               errMsg = "账号不得为空！";
               isValid = false;
            }

            if (!isValid) {
               Alert alert = new Alert("提示", errMsg, null, AlertType.ALARM);
               com.evrabex.king.Control.GameLoop.getMidlet().showAlert(alert, com.evrabex.king.Control.GameLoop.getMidlet().getCurrentDisplayable());
               return;
            }

            if (registerName != null) {
               com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
               GameSession.playerTitle = registerName.trim();
               GameSession.playerGuild = registerPassword.trim();
               // The registration reply arrives as 4101.
               Net.register(registerName.trim(), registerPassword.trim(), (short)GameConfig.clientVersion, GameConfig.serverShortN);
            } else {
               setState(2);
               loginController = null;
            }
            return;
         }

         if (command != com.evrabex.king.Control.GameLoop.getMenu().cancelCommand) {
            return;
         }
      }

      // Reached by cancel in states 4 and 5 and by any command in other states: back to the title
      // menu on the scene display.
      setState(2);
      com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
   }

   public void onKey(int action) {
      // Input is checked in priority order: auto mode, then the overlay, then the modal dialog,
      // then the current state.
      if (autoLoginAfterUpdate) return;
      if (messageState > 0) {
         // A message overlay is dismissed by any non-negative key, while a busy overlay swallows
         // keys until its reply or timeout.
         if (messageState == 2) {
            if (action >= 0) {
               showMessage(null);
            }
            return;
         }
         if (messageState == 1) {
            return;
         }
         messageText = null;
         return;
      }
      if (activeDialog != null) {
         activeDialog.onKey(action);
         return;
      }
      switch (currentState) {
         case 2:
            selectScreen.onKey(action);
            return;

         case 4:
            if (action > 0) {
               setState(2);
            }
            return;

         case 5:
            if (action > 0) {
               setState(2);
            }
            return;

         case 7:
            ((StateBehavior)null).onKey(action);
            return;

         case 8:
            worldScreen.onKey(action);
            return;

         case 9:
            mapScreen.onKey(action);
            return;

         case 10:
            activeDialog.onKey(action);
            break;

         case 11:
            return;

         case 14:
            return;

         // A key on the error popup returns to the state that raised the error.
         case 19:
            if (action >= 0) {
               setState(errorState);
            }
            return;

         case 20:
            // Notice view: key 6 is ignored; with a detail open, -21 and -22 close it and other
            // keys scroll it; on the list, 5 or -21 opens the selected entry when its code is
            // above 0, and -22 returns to the title.
            if (action != 6) {
               if (confirmDialog != null) {
                  if (action != -21 && action != -22) {
                     confirmDialog.navigate(action);
                     break;
                  }
                  confirmDialog = null;
                  break;
               }
               if (action != 5 && action != -21) {
                  if (action == -22) {
                     setState(2);
                     break;
                  }
                  if (promptDialog != null) {
                     promptDialog.navigate(action);
                  }
               } else if (promptDialog != null && promptDialog.laidOut && promptDialog.getSelectedCode() > 0) {
                  showNoticeDetail();
                  break;
               }
            }
            return;

         case 23:
            serverListScreen.onKey(action);
            return;

         case 24:
            // During the story, -22, or a pending login, skips it and sends the enter-game
            // request; other keys drive the story.
            if (action != -22 && !pendingLogin) {
               loginController.handleAction(action);
               return;
            }
            Net.enterGame(GameSession.playerTitle, sessionToken, GameSession.selectedPage);
            statusMessage = "进入游戏中";
            setState(11);
            break;

         case 27:
            // Keys 5 and -21 move from state 27 to role creation.
            if (action != 5 && action != -21) {
               break;
            }
            setState(23);
            return;

         case 31:
            // After registration the story can be skipped the same way, and the skip then logs in
            // with the new account.
            if (action != -22 && !pendingLogin) {
               loginController.handleAction(action);
               return;
            }
            pendingLogin = false;
            showBusy("正在登录服务器...");
            serverIndex = -1;
            sendLogin(GameSession.playerTitle, GameSession.playerGuild, Settings.clientType, GameConfig.clientVersion, Settings.protocolVersion, GameConfig.serverShortN);
            return;

         case 32:
            if (bulletinScreen != null) {
               bulletinScreen.onKey(action);
               return;
            }
            break;
      }
   }

   private void showNoticeDetail() {
      confirmDialog = new RichTextView(null, (short)0, (short)0, GameConfig.screenWidth, (short)(GameConfig.screenHeight - 50), false, false);
      // The selected code is used as an index into noticeLines, so it must be below the number of
      // parsed entries.
      confirmDialog.setText(noticeLines[promptDialog.getSelectedCode()]);
      confirmDialog.setScrolling(true);
   }

   public void paint(Graphics g) {
      // The state's own layer is painted first, followed by the agreement screen, the modal dialog
      // and the message overlay, in that order.
      switch (currentState) {
         case -4:
            drawScreen(g);
            if (overlayMenu != null) {
               overlayMenu.paint(g);
               break;
            }
            if (choiceMenu != null) {
               choiceMenu.paint(g);
            }
            break;
         case 1:
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            if (introState == 1) {
               g.setColor(0);
               g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
               g.drawImage(Images.getSplash(), GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 3);
            }
            break;
         case 2:
            drawScreen(g);
            break;
         case 3:
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            TextUtil.drawBackground(g, 0);
            g.setColor(15198183);
            g.drawString("登录中", GameConfig.screenWidth - TextUtil.font.stringWidth("登录中") >> 1, 50, 20);
            break;
         case 4:
            drawBackground(g);
            break;
         case 5:
            drawBackground(g);
            break;
         case 7:
            drawBackground(g);
            ((StateBehavior)null).paint(g);
            break;
         case 8:
            // With both auto flags set nothing is drawn; the story player is dropped on every
            // paint of the grid.
            if (autoLogin && autoLoginAfterUpdate) break;
            if (!autoLoginAfterUpdate) {
               worldScreen.paint(g);
            }
            loginController = null;
            break;
         case 9:
            if (autoLogin && autoLoginAfterUpdate) break;
            mapScreen.paint(g);
            break;
         case 10:
            activeDialog.paint(g);
            break;
         case 11:
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(15198183);
            g.drawString(statusMessage, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 33);
            StringBuffer dots = new StringBuffer();
            // TextUtil.ticks % 6 gives from 0 to 5 dots, so the row grows and restarts as ticks
            // advance.
            for (byte i = 0; i < TextUtil.ticks % 6; i++) {
               dots.append(".");
            }
            g.drawString(dots.toString(), GameConfig.screenWidth >> 1, (GameConfig.screenHeight >> 1) + 20, 33);
            break;
         case 19:
            if (errorPanel != null) {
               errorPanel.drawBox(g);
            }
            break;
         case 20:
            drawBackground(g);
            // Tiles the background with 60-pixel squares, one extra in each direction: a 240-wide
            // screen gets 5 columns.
            int i = GameConfig.screenWidth / 60 + 1;
            int j = GameConfig.screenHeight / 60 + 1;
            for (int n = 0; n < i; n++) {
               for (int m = 0; m < j; m++) {
                  TextUtil.drawRegion(g, Images.getTile(), 0, 0, 60, 60, 0, n * 60, m * 60, 20);
               }
            }
            if (commandButtons == null) {
               commandButtons = new ImageButton[3];
               commandButtons[0] = new ImageButton("返回游戏");
               commandButtons[0].setPosition(GameConfig.screenWidth - commandButtons[0].getWidth() - 3, GameConfig.screenHeight - commandButtons[0].getHeight() - 6);
               commandButtons[0].setActionCode((byte)0);
               commandButtons[0].setListener(this);
            }
            if (confirmDialog != null) {
               confirmDialog.paint(g);
               if (commandButtons[2] == null) {
                  commandButtons[2] = new ImageButton("返回", GameConfig.screenWidth - commandButtons[0].getWidth() - 3, GameConfig.screenHeight - commandButtons[0].getHeight() - 6, (byte)2);
                  commandButtons[2].setListener(this);
               }
               commandButtons[2].paint(g);
            } else {
               if (promptDialog != null) {
                  promptDialog.paint(g);
                  if (!promptDialog.laidOut) {
                     promptDialog.layoutLines();
                  }
               }
               g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
               g.setColor(15198183);
               // The details button appears only when more than one entry was parsed, since entry
               // 0 is the list itself.
               if (noticeLines != null && noticeLines.length > 1) {
                  if (commandButtons[1] == null) {
                     commandButtons[1] = new ImageButton("查看详情", 3, GameConfig.screenHeight - commandButtons[0].getHeight() - 6, (byte)1);
                     commandButtons[1].setListener(this);
                  }
                  commandButtons[1].paint(g);
               }
               commandButtons[0].paint(g);
            }
            break;
         case 23:
            serverListScreen.paint(g);
            break;
         case 24:
            drawBackground(g);
            loginController.paint(g);
            break;
         case 31:
            loginController.paint(g);
            break;
         case 32:
            drawBackground(g);
            bulletinScreen.paint(g);
            break;
      }
      if (noticeScreen != null) {
         noticeScreen.paint(g);
      }
      if (activeDialog != null) {
         activeDialog.paint(g);
      }
      if (messageText != null) {
         if (messageBox != null) {
            messageBox.drawBox(g);
         }
         if (messageState == 1) {
            // While busy, a waiting icon sits 16 pixels inside the popup's right edge, centred
            // vertically.
            UiHelper.drawCooldownIcon(g, messageBox.panel.posX + messageBox.panel.width - 16, messageBox.panel.posY + (messageBox.panel.height - 22 >> 1));
         }
      }
   }

   private static boolean sendLines(String[] strList) {
      // With external updates, each URL is opened in the platform browser; otherwise the list goes
      // to the resource downloader. Both branches return false.
      if (Settings.externalUpdate) {
         for (int i = 0; i < strList.length; i++) {
            UiHelper.openUrl(strList[i]);
         }
         return false;
      }
      ResourceUpdater.getInstance().download(strList);
      return false;
   }

   private void resumeLogin() {
      // Runs after a successful login: in auto mode it enters the remembered server if that
      // server's status is above 0, otherwise it shows an error that returns to the grid; a server
      // row remembered before the login is requested now; otherwise the grid opens.
      loginStage = 0;
      if (autoLoginAfterUpdate) {
         if (GameSession.loginState > 0) {
            enterServer(GameSession.selectedIndex, GameSession.selectedPage, GameSession.loginState, GameSession.accountName, GameSession.serverName);
         } else {
            autoLoginAfterUpdate = false;
            errorState = 8;
            errorMessage = "请重新选择服务器";
            setState(19);
         }
      } else if (GameSession.playerSkills != null) {
         Net.requestServer(GameSession.playerTitle, GameSession.selectedIndex, GameSession.selectedPage);
         GameSession.playerSkills = null;
      } else {
         setState(8);
      }
   }

   // Shows the notice text in a scrollable panel.
   private void showDialog(String message) {
      promptDialog = new RichTextView(null, (short)15, (short)12, (short)(GameConfig.screenWidth - 30), (short)(GameConfig.screenHeight - 50), false, false);
      promptDialog.setHighlighted(true);
      promptDialog.setText(message);
      promptDialog.setListenerWithMode(this, (byte)3);
   }

   public void onPacket(PacketReader in) {
      // Cases ending in break (-26366 and 13576) also hand the packet to spriteManager at the end;
      // unknown types go to the agreement and bulletin screens instead.
      switch (in.getMsgType()) {
         case -28671:
            // Acts only after a successful enter-game reply: saves the chosen player, reads map
            // info, drops the server tree and requests world, bag, skill and quest data.
            if (enteredWorld) {
               enteredWorld = false;
               UiHelper.saveLastPlayer(GameSession.selectedSlot, GameSession.selectedPage, GameSession.selectedIndex);
               enteringGame = false;
               autoLogin = false;
               statusMessage = "正在读取地图信息，请稍候";
               onMapInfo(in);
               loginPending = true;
               serverSlots = null;
               serverAreas = null;
               serverGroups = null;
               preloadImages();
               Net.requestWorldInfo();
               Net.requestBag();
               Net.requestSkills();
               Net.requestQuests();
               statusMessage = "开始进入游戏";
               return;
            }
            return;

         case -28660: {
            ObjectId look = PacketDecoder.readBlock8(in);
            int value = in.readInt();
            spriteManager.setNpcState(look, value);
            return;
         }

         case -26366:
            break;

         // Login reply: any earlier remembered server row is cleared first, and errorState 4 makes
         // a later error popup return to the login form.
         case 4099: {
            byte action = in.getStatus();
            clearMessage();
            statusMessage = "";
            errorState = 4;
            GameSession.playerItems = null;
            switch (action) {
               case 0: {
                  com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
                  // On success a string is skipped and the server list is read before the trailing
                  // logged-in flag byte, so these reads must stay in packet order.
                  in.readString();
                  readServerList(in);
                  UiHelper.saveAccount(GameSession.playerTitle, GameSession.playerGuild);
                  resumeLogin();
                  if (in.readByte() == 1) {
                     GameSession.loggedIn = true;
                  } else {
                     GameSession.loggedIn = false;
                  }
                  break;
               }
               // Statuses 6 and 111 carry an update link and open the forced-update state 28; 112
               // shows its string as a message.
               case 6:
                  url = in.readString();
                  setState(28);
                  break;
               case 111:
                  url = in.readString();
                  setState(28);
                  break;
               case 112:
                  url = in.readString();
                  showMessage(url);
                  break;
               default: {
                  errorMessage = in.readString();
                  Alert alert = new Alert("提示", errorMessage, null, AlertType.ALARM);
                  // In auto mode a failure returns to the title and shows the alert over the
                  // scene; otherwise the alert is shown over the login form.
                  if (autoLoginAfterUpdate) {
                     setState(2);
                     autoLoginAfterUpdate = false;
                     com.evrabex.king.Control.GameLoop.getMidlet().showAlert(alert, com.evrabex.king.Control.GameLoop.getSceneManager());
                  } else {
                     com.evrabex.king.Control.GameLoop.getMidlet().showAlert(alert, com.evrabex.king.Control.GameLoop.getMenu());
                  }
                  break;
               }
            }
            // Auto mode stops on any failure; after success the remembered server status is reset
            // to -1, and auto mode also stops when no slot or page was saved.
            if (autoLoginAfterUpdate) {
               if (action != 0) {
                  autoLoginAfterUpdate = false;
                  return;
               }
               GameSession.loginState = -1;
               if (GameSession.selectedSlot < 0 || GameSession.selectedPage < 0) {
                  autoLoginAfterUpdate = false;
               }
               loginController = null;
            }
            return;
         }

         // Registration reply: success starts the story in state 31; failure shows the server's
         // text over the form.
         case 4101: {
            byte action = in.getStatus();
            statusMessage = "";
            clearMessage();
            switch (action) {
               case 0:
                  com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
                  loginController = new StoryPlayer();
                  storyFinished = false;
                  setState(31);
                  return;
               default: {
                  String str = in.readString();
                  Alert alert = new Alert("提示", str, null, AlertType.ALARM);
                  com.evrabex.king.Control.GameLoop.getMidlet().showAlert(alert, com.evrabex.king.Control.GameLoop.getMenu());
                  return;
               }
            }
         }

         case 4103: {
            // Server address reply: the string is read before the status, so it is present in both
            // cases.
            String str = in.readString();
            switch (in.getStatus()) {
               case 0: {
                  Settings.resourceVersion = in.readInt();
                  String host = in.readString();
                  int port;
                  // The port is sent as a signed short and shifted into the unsigned range: -25536
                  // becomes 40000.
                  if ((port = in.readShort()) < 0) {
                     port += 65536;
                  }
                  Settings.socketUrl = "socket://" + host + ":" + port;
                  // Connects to the game socket, then sends verify with the token; its reply is
                  // 8207 and loginStage becomes 2.
                  ConnectionManager.getInstance().connect(null, Settings.socketUrl, GameSession.selectedIndex);
                  sessionToken = in.readString();
                  loginStage = 2;
                  Net.verify(GameSession.playerTitle, sessionToken);
                  showBusy("正在验证");
                  return;
               }
               default:
                  // A failure in auto mode falls back to the server grid before showing the
                  // server's text.
                  if (autoLoginAfterUpdate) {
                     autoLoginAfterUpdate = false;
                     setState(8);
                  }
                  showMessage(str);
                  return;
            }
         }

         case 4105:
            if (in.getStatus() == 0) {
               readServerList(in);
               return;
            }
            return;

         case 4111:
            clearMessage();
            if (in.getStatus() == 0) {
               showDialog(in.readString());
               return;
            }
            return;

         case 4116:
            serverNotices[1] = in.readString();
            return;

         case 4119:
            serverNotices[2] = in.readString();
            return;

         case 4122:
            serverNotices[3] = in.readString();
            return;

         case 4125:
            serverNotices[4] = in.readString();
            return;

         case 4127: {
            clearMessage();
            String article = in.readString();
            MessageDialog alert = new MessageDialog(article, false, true);
            // Dialog id 5 on success, whose cancel answer logs in with the new credentials; id 100
            // otherwise, which onResult only closes.
            activeDialog = new ReviveMenu(this, alert, in.getStatus() == 0 ? (byte)5 : (byte)100);
            if (in.getStatus() == 0) {
               GameSession.playerTitle = in.readString();
               GameSession.playerGuild = in.readString();
               UiHelper.saveAccount(GameSession.playerTitle, GameSession.playerGuild);
               return;
            }
            return;
         }

         // Second login reply format: one extra byte follows the status and the account name comes
         // from the packet; handling otherwise mirrors 4099.
         case 4147: {
            clearMessage();
            statusMessage = "";
            errorState = 4;
            GameSession.playerItems = null;
            byte action = in.getStatus();
            in.readByte();
            switch (action) {
               case 0:
                  com.evrabex.king.Control.GameLoop.getMidlet().setCurrentDisplayable(com.evrabex.king.Control.GameLoop.getSceneManager());
                  GameSession.playerTitle = in.readString();
                  in.readString();
                  readServerList(in);
                  UiHelper.saveAccount(GameSession.playerTitle, GameSession.playerGuild);
                  resumeLogin();
                  if (in.readByte() == 1) {
                     GameSession.loggedIn = true;
                  } else {
                     GameSession.loggedIn = false;
                  }
                  break;
               case 6:
                  url = in.readString();
                  setState(28);
                  break;
               case 111:
                  url = in.readString();
                  setState(28);
                  break;
               case 112:
                  url = in.readString();
                  showMessage(url);
                  break;
               default: {
                  errorMessage = in.readString();
                  Alert alert1 = new Alert("提示", errorMessage, null, AlertType.ALARM);
                  if (autoLoginAfterUpdate) {
                     setState(2);
                     autoLoginAfterUpdate = false;
                     com.evrabex.king.Control.GameLoop.getMidlet().showAlert(alert1, com.evrabex.king.Control.GameLoop.getSceneManager());
                  } else {
                     // On channels 501 to 544 the error alert is shown over the scene instead of
                     // the login form.
                     if (isVersionRange()) {
                        com.evrabex.king.Control.GameLoop.getMidlet().showAlert(alert1, com.evrabex.king.Control.GameLoop.getSceneManager());
                     } else {
                        com.evrabex.king.Control.GameLoop.getMidlet().showAlert(alert1, com.evrabex.king.Control.GameLoop.getMenu());
                     }
                  }
                  break;
               }
            }
            if (autoLoginAfterUpdate) {
               if (action != 0) {
                  autoLoginAfterUpdate = false;
                  return;
               }
               GameSession.loginState = -1;
               if (GameSession.selectedSlot < 0 || GameSession.selectedPage < 0) {
                  autoLoginAfterUpdate = false;
               }
               loginController = null;
            }
            return;
         }

         case 4149: {
            clearMessage();
            // Clears the pending flag and passes the detail text to LoginManager on success, or
            // null on failure.
            loginPending = false;
            String notiDetail = in.readString();
            if (in.getStatus() == 0) {
               LoginManager.getInstance().onLoginResult(notiDetail);
               return;
            }
            LoginManager.getInstance().onLoginResult(null);
            return;
         }

         case 4357:
         case 8201:
            // Logout reply: success closes the connection and returns to the title; failure keeps
            // the player in place with a message.
            if (in.getStatus() == 0) {
               setState(2);
               ConnectionManager.getInstance().closeNet();
               return;
            }
            showMessage("当前无法下线");
            return;

         case 4371:
            // Update reply: status 0 carries a count and that many URLs to fetch; in every case
            // the role list is requested next.
            Settings.resourceVersion = in.readInt();
            if (in.getStatus() == 1) {
               if (Settings.externalUpdate) {
                  ResourceUpdater.getInstance().reset();
               } else {
                  ResourceUpdater.getInstance().reset();
               }
            } else if (in.getStatus() == 0) {
               short w = in.readShort();
               String[] urls = new String[w];
               for (int i = 0; i < w; i++) {
                  urls[i] = in.readString();
               }
               sendLines(urls);
            }
            requestRoleList();
            clearMessage();
            return;

         case 8193:
            serverListScreen.onPacket(in);
            return;

         // Role list reply: success marks stage 5, remembers the matching server row, creates the
         // role screen once and opens state 9; failures show an error that returns to the grid.
         case 8195: {
            byte action = in.getStatus();
            switch (action) {
               case 0:
                  loginStage = 5;
                  clearMessage();
                  AuctionItemRow slp;
                  slp = findServer(GameSession.selectedIndex, GameSession.selectedPage);
                  if (slp != null) {
                     GameSession.playerItems = slp;
                  }
                  if (mapScreen == null) {
                     mapScreen = new RoleSelectScreen(this, resources);
                  }
                  mapScreen.onRoleList(in);
                  setState(9);
                  return;
               case 1:
                  showBusy(null);
                  errorState = 8;
                  errorMessage = "服务器已满，请重新选择服务器或稍后再试";
                  setState(19);
                  return;
               case 2:
                  showBusy(null);
                  errorState = 8;
                  errorMessage = "服务器正在执行您的上一次请求，请稍候再试";
                  setState(19);
                  return;
               default:
                  showBusy(null);
                  errorState = 8;
                  errorMessage = "错误" + action;
                  setState(19);
                  return;
            }
         }

         case 8197: {
            // Role deletion reply: success reloads the role list; other statuses show a message
            // and stay on the role list.
            byte action = in.getStatus();
            if (action == 0) {
               showBusy("正在请求角色列表");
               Net.requestRoles(GameSession.playerTitle, GameSession.selectedPage);
            } else if (action == 1) {
               showMessage("该角色不存在");
               setState(9);
            } else if (action == 2) {
               showMessage("该角色正在游戏中");
               setState(9);
            } else {
               showMessage("数据错误，无法删除");
               setState(9);
            }
            deletingRole = false;
            return;
         }

         case 8199: {
            byte action = in.getStatus();
            // Enter-game reply: success only sets enteredWorld and the chosen slot, and the world
            // data follows in -28671.
            if (autoLoginAfterUpdate && action != 0) {
               autoLoginAfterUpdate = false;
            }
            if (action == 0) {
               enteredWorld = true;
               statusMessage = "正在读取角色信息，请稍候";
               GameSession.selectedSlot = GameContext.getInstance().getId();
               loginController = null;
               return;
            }
            enteredWorld = false;
            switch (action) {
               case 1:
                  errorMessage = "服务器正在执行您的上一次请求，请稍候再试";
                  break;
               case 2:
                  errorMessage = "注册此角色时失败";
                  break;
               case 3:
                  errorMessage = "服务器已满，请稍候再试";
                  break;
               case 4:
                  break;
               case 5:
                  errorMessage = "该角色已在游戏中";
                  break;
               case 6:
                  errorMessage = "服务器已满，请稍候再试";
                  break;
               case 7:
                  errorMessage = "出现异常，请稍候再试";
                  break;
               default:
                  errorMessage = "错误: " + action;
                  break;
            }
            // Any failure stops auto login, reloads the role list and shows an error that returns
            // to state 9.
            autoLoginAfterUpdate = false;
            autoLogin = false;
            Net.requestRoles(GameSession.playerTitle, GameSession.selectedPage);
            errorState = 9;
            setState(19);
            return;
         }

         case 8207: {
            clearMessage();
            byte action = in.getStatus();
            // Verification failure resets loginStage and returns to the title with a message.
            if (action != 0) {
               String msg;
               switch (action) {
                  case 1:
                     msg = "解码请求失败";
                     break;
                  case 2:
                     msg = "验证码无效";
                     break;
                  case 3:
                     msg = "验证码错误";
                     break;
                  case 4:
                     msg = "服务器正在执行您的上一次请求，请稍候再试";
                     break;
                  default:
                     msg = "错误" + action;
                     break;
               }
               loginStage = 0;
               showMessage(msg);
               setState(2);
               return;
            }
            // A server resource version different from the local one starts an update, and the
            // role list is requested when the update reply (4371) arrives.
            if (Settings.resourceVersion != ResourceUpdater.getInstance().getVersion()) {
               startResourceUpdate();
               return;
            }
            in.readByte();
            // After skipping one byte, a flag of 1 shows the interrupted-idle notice (dialog id
            // 77, whose confirm requests roles), unless auto mode is running.
            if (in.readByte() == 1 && !this.autoLoginAfterUpdate) {
               clearMessage();
               MessageDialog messageDlg = new MessageDialog("您的离线挂机已被打断！", false, true);
               activeDialog = new ReviveMenu(this, messageDlg, (byte)77);
               return;
            }
            requestRoleList();
            return;
         }

         case 8449: {
            statusMessage = "正在读取角色，请稍候";
            readRoleData(in);
            boolean[] activatedAutoFightType;
            // Saved navigation flags are used when present; otherwise flag 0 is switched on for
            // roles above level 1 and the defaults are saved.
            if ((activatedAutoFightType = UiHelper.loadNavigateIndex()) != null) {
               com.evrabex.king.Control.GameControl.flags = activatedAutoFightType;
            } else {
               if (GameContext.getInstance().getStats().getLevel() > 1) {
                  com.evrabex.king.Control.GameControl.flags[0] = true;
               }

               UiHelper.saveNavigateIndex(com.evrabex.king.Control.GameControl.flags);
            }
            ShopPacket.reset();
            statusMessage = "读取角色成功";
            return;
         }

         case 9232: {
            TeamRoster serverListCache = new TeamRoster();
            serverListCache.readFrom(in);
            GameContext.getInstance().setTeam(serverListCache);
            return;
         }

         case 11521:
            ShopPacket.read(in);
            return;

         case 11777:
            // The received value is multiplied by 10: 6 is stored as 60.
            GameContext.getInstance().onlineTime = in.readInt() * 10;
            return;

         case 13322: {
            // A count byte followed by that many skill-condition records.
            byte w = in.readByte();
            for (byte i = 0; i < w; i++) {
               com.evrabex.king.Control.GameControl.readSkillCondition(in);
            }
            return;
         }

         case 13576: {
            // Each entry is a result byte and a text; the text is kept as status text only when
            // the byte is 0.
            byte w = in.readByte();
            for (byte i = 0; i < w; i++) {
               byte success = in.readByte();
               String err = in.readString();
               if (success == 0) {
                  GameContext.getInstance().statusText = err;
               }
            }
            break;
         }

         default:
            if (noticeScreen != null) {
               noticeScreen.onPacket(in);
            }
            if (bulletinScreen != null) {
               bulletinScreen.onPacket(in);
            }
            return;
      }
      spriteManager.addPendingEvent(in);
   }

   private void requestRoleList() {
      // Stage 4 lets enterServer resume from here; the resource version is recorded with mode 2,
      // and the account and server address are saved before the reply arrives.
      loginStage = 4;
      Net.requestRoles(GameSession.playerTitle, GameSession.selectedPage);
      ResourceUpdater.getInstance().setVersion(Settings.resourceVersion, (byte)2);
      UiHelper.saveAccount(GameSession.playerTitle, GameSession.playerGuild);
      FastHash.saveServer(ConnectionManager.getInstance().net.getUrl(), false);
      showBusy("正在获取角色列表");
   }

   private void startResourceUpdate() {
      // The update reply is 4371, and auto mode stops because the flow waits on the update.
      loginStage = 3;
      autoLoginAfterUpdate = false;
      Net.requestUpdate(ResourceUpdater.getInstance().getVersion(), (byte)2);
      showBusy("资源更新中,请耐心等待...");
   }

   private void drawBackground(Graphics g) {
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      g.setColor(0);
      g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      g.drawImage(Images.getBackground(), GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 3);

      // Builds the version label "V11.0." plus GameConfig.serverFlagJ, drawn outlined and anchored
      // top-right (anchor 24).
      StringBuffer sb;
      g.setColor(15708680);
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      (sb = new StringBuffer("V")).append(11);
      sb.append('.');
      sb.append(0);
      sb.append('.');
      sb.append(GameConfig.serverFlagJ);
      UiHelper.drawOutlinedText(g, sb.toString(), GameConfig.screenWidth - 5, 2, 15654144, 0, 24);
      g.setColor(15708680);
      if (Settings.showSite) {
         UiHelper.drawOutlinedText(g, "www.kingdom.example", GameConfig.screenWidth - 5, GameConfig.screenHeight - 2, 15654144, 0, 40);
      }
      g.drawImage(Images.getLogo(), 4, 2, 20);
      // The notice button is only drawn on the title menu, though this background is also used by
      // other states.
      if (currentState == 2 && noticeButtons != null) {
         noticeButtons.paint(g);
      }
   }

   private void drawScreen(Graphics g) {
      drawBackground(g);
      selectScreen.paint(g);
   }

   // Reads the area and server lists; on the first read also builds the tree and scrolls it to the chosen server.
   private void readServerList(PacketReader in) {
      // The first byte is the area count; 0 or less leaves the tree untouched.
      byte b = in.readByte();
      if (b <= 0) return;

      int t = 0;
      // The scroll list and arrays are created on the first read only, and t marks that first read
      // so the tree is linked and scrolled only then.
      if (serverGroups == null) {
         serverGroups = new ScrollList3((short)200, (short)200, (short)25);
         t = 1;
      }
      if (serverAreas == null) {
         serverAreas = new ActionRow[b];
      }
      if (serverSlots == null) {
         serverSlots = new AuctionItemRow[b][];
      }

      int defX = 0;
      for (int who = 0; who < b; who++) {
         if (serverAreas[who] == null) {
            serverAreas[who] = new ActionRow(serverGroups);
         }
         serverAreas[who].rowIndex = in.readInt();
         serverAreas[who].text = in.readString();
         byte subCount = in.readByte();
         if (serverSlots[who] == null) {
            serverSlots[who] = new AuctionItemRow[subCount];
         }
         for (int sub = 0; sub < subCount; sub++) {
            if (serverSlots[who][sub] == null) {
               serverSlots[who][sub] = new AuctionItemRow(serverGroups, this);
            }
            // Each server row gets the server id in price, its area id in count, the area name in
            // sellerName, a status byte in quality and its own name in text; findServer matches on
            // count and price.
            serverSlots[who][sub].price = in.readInt();
            serverSlots[who][sub].count = serverAreas[who].rowIndex;
            serverSlots[who][sub].sellerName = serverAreas[who].text;
            serverSlots[who][sub].quality = in.readByte();
            serverSlots[who][sub].text = in.readString();
            // Only the last server row of each area is flagged selected.
            if (sub == subCount - 1) {
               serverSlots[who][sub].selected = true;
            } else {
               serverSlots[who][sub].selected = false;
            }
            // The first server with status above 0 becomes the scroll target, but the remembered
            // server, found by price matching GameSession.selectedPage, replaces it when its
            // status is 0 or more; for example area 1, server 2 gives target 4.
            if (serverIndex == -1 && serverSlots[who][sub].quality > 0) {
               serverIndex = who + sub + 1;
               defX = who;
            }
            if (GameSession.selectedPage == serverSlots[who][sub].price) {
               // The remembered server also copies its status, name, area name and area id into
               // GameSession for resumeLogin and enterServer.
               GameSession.loginState = serverSlots[who][sub].quality;
               GameSession.serverName = serverSlots[who][sub].text;
               GameSession.accountName = serverAreas[who].text;
               GameSession.selectedIndex = serverAreas[who].rowIndex;
               if (GameSession.loginState >= 0) {
                  serverIndex = who + sub + 1;
                  defX = who;
               }
            }
         }
      }

      if (t != 0) {
         for (int who = 0; who < b; who++) {
            serverAreas[who].setChildren(serverSlots[who]);
         }
         // Expands the area holding the target, then steps the list down until the selected row
         // index reaches the target.
         serverAreas[defX].expanded = true;
         serverGroups.setItems(serverAreas);
         if (serverIndex > -1) {
            while (serverGroups.selected.index < serverIndex) {
               serverGroups.selectNext();
            }
         }
      }
   }

   // Reads the chosen role's data when entering a server.
   private static void readRoleData(PacketReader in) {
      byte b;
      // A non-zero status leaves the packet unread; every read below follows the packet layout in
      // order.
      if ((b = in.getStatus()) != 0) return;

      GameContext.getInstance().nickname = in.readString();

      GameContext player = GameContext.getInstance();
      Appearance appearance = new Appearance();
      appearance.setRace(in.readByte());
      appearance.setJob(in.readByte());
      appearance.setGender(in.readByte());
      player.setAppearance(appearance);
      GameContext.getInstance().getStats().setLevel(in.readByte());
      GameContext.getInstance().getStats().setHp(in.readInt());
      GameContext.getInstance().getStats().setMaxHp(in.readInt());
      GameContext.getInstance().getStats().setMp(in.readInt());
      GameContext.getInstance().getStats().setMaxMp(in.readInt());
      GameContext.getInstance().getStats().setExp(in.readInt());
      GameContext.getInstance().getStats().setMaxExp(in.readInt());
      GameContext.getInstance().getStats().setVip(in.readByte());
      GameContext.getInstance().getStats().setRank(in.readByte());
      GameContext.getInstance().setGold(in.readInt());
      GameContext.getInstance().setCrystals(in.readInt());
      GameContext.getInstance().setHonor(in.readInt());
      // The speed is taken from the stats just read and is cleared to 0 at the end when it is 2 or
      // more.
      GameContext.getInstance().speed = GameContext.getInstance().getStats().getMoveSpeed();

      GameContext.getInstance().companion.look = PacketDecoder.readBlock8(in);
      GameContext.getInstance().companion.name = in.readString();
      GameContext.getInstance().companion.level = in.readByte();
      GameContext.getInstance().companion.quality = in.readByte();
      // One string between the companion data and the faction is read and discarded.
      in.readString();
      GameContext.getInstance().setFaction((int)in.readByte());
      byte buffCount;
      byte[] buffTypes = new byte[buffCount = in.readByte()];
      byte[] buffLevels = new byte[buffCount];
      short[][] buffValues = new short[buffCount][2];
      // Each buff carries two values and two times; the added effect's duration is the second time
      // minus the first.
      short[][] buffTimes = new short[buffCount][2];
      for (int i = 0; i < buffCount; i++) {
         buffTypes[i] = in.readByte();
         buffLevels[i] = in.readByte();
         buffValues[i][0] = in.readShort();
         buffValues[i][1] = in.readShort();
         buffTimes[i][0] = in.readShort();
         buffTimes[i][1] = in.readShort();
      }

      byte slotCount = in.readByte();
      ShortcutEntry[] _slots = new ShortcutEntry[24];
      // Each shortcut entry names its type and slot index (24 slots): type 0 reads a frame, type 3
      // skips one byte then reads an action, types 1 and 2 read a layout.
      for (byte i = 0; i < slotCount; i++) {
         byte sType = in.readByte();
         byte slot = in.readByte();
         if (sType == 0) {
            _slots[slot] = PacketDecoder.readFrame(in);
         } else if (sType == 3) {
            in.readByte();
            _slots[slot] = PacketDecoder.readAction(in);
         } else if (sType == 1 || sType == 2) {
            _slots[slot] = PacketDecoder.readLayout(in, sType);
         }
      }
      ShortcutEntry[] _equip = new ShortcutEntry[16];
      System.arraycopy(_slots, 0, _equip, 0, 16);
      GameContext.getInstance().setShortcuts(_slots);

      // The live HP and MP on the context are copied from the stats so both agree before buffs are
      // applied.
      GameContext.getInstance().setHp(GameContext.getInstance().getStats().getHp());
      GameContext.getInstance().setMaxHp(GameContext.getInstance().getStats().getMaxHp());
      GameContext.getInstance().setMp(GameContext.getInstance().getStats().getMp());
      GameContext.getInstance().setMaxMp(GameContext.getInstance().getStats().getMaxMp());
      for (int i = 0; i < buffTypes.length; i++) {
         // the hero's buffs on entering: timed buffs (type 1) in the first effect list, shields and effects in the second
         GameContext.getInstance().addEffect(new ObjectId(new byte[] {buffTypes[i], buffLevels[i], 0, 0, 0, 0, 0, 4}), buffTypes[i], buffValues[i][0], null, buffLevels[i], buffTypes[i], buffValues[i][1], buffTimes[i][1] - buffTimes[i][0], 0, (byte) (buffTypes[i] == 1 ? 0 : 1));
      }
      if (GameContext.getInstance().speed >= 2) {
         GameContext.getInstance().speed = 0;
      }
   }

   public static void drawArrows(Graphics g, int who, int wHP, boolean enabled) {
      // Both copies are anchored at x = who: anchor 24 (top-right) puts the plain image left of
      // it, and anchor 20 (top-left) puts the one drawn with transform 2 right of it.
      TextUtil.drawRegion(g, Images.getArrow(enabled), 0, 0, 35, 27, 0, who, wHP - 13, 24);
      TextUtil.drawRegion(g, Images.getArrow(enabled), 0, 0, 35, 27, 2, who, wHP - 13, 20);
   }

   public void reload() {
      preloadImages();
   }

   public static void preloadImages() {
      Images.loadHud();
      Images.loadIcons();
      Images.loadFrames();
   }

   // Always sleeps one second, whatever is passed.
   public static void sleepMillis(short millis) {
      try {
         Thread.sleep(1000);
      }
      catch (InterruptedException e) {
      }
   }

   public static void showMessage(String msg) {
      // An action state of 4 stops the hero's movement before a message covers the screen.
      if (GameContext.getInstance().getActionState() == 4) {
         GameContext.getInstance().stopMoving();
      }
      messageText = msg;
      if (messageText == null) {
         clearMessage();
      } else {
         messageBox = new InfoPopup(messageText);
         // A message stays 40 ticks unless dismissed earlier.
         messageState = 2;
         messageAnimTimer = 40;
      }
   }

   public static void clearMessage() {
      messageText = null;
      messageState = 0;
      // Clearing also releases the game context's busy flag.
      GameContext.getInstance().setBusy(false);
   }

   public static void showWaiting() {
      showBusy("请等待");
   }

   public static void showBusy(String message) {
      messageText = message;
      if (messageText == null) {
         clearMessage();
         messageAnimTimer = 0;
      } else {
         messageBox = new InfoPopup(messageText);
         // A busy overlay blocks input for up to 300 ticks, after which tick reports a network
         // timeout.
         messageState = 1;
         messageAnimTimer = 300;
      }
   }

   public static void drawTabBack(Graphics g, int x, int y, int w, int yOff) {
      // Only w and yOff position the images: the first tab is anchored bottom-left at x 8, the
      // second bottom-right at w minus 8.
      g.drawImage(Images.getTab(0), 8, 0 + yOff, 36);
      g.drawImage(Images.getTab(1), 0 + w - 8, 0 + yOff, 40);
   }

   public static void drawTiledRow(Graphics g, int x, int y, int width) {
      // Fills the width with whole tiles of rectangle 2 and then a partial tile: width 100 with a
      // 30-pixel tile gives 3 tiles plus 10 pixels.
      int n = width / SpriteTable.altRects[2][2];

      for (int i = 0; i < n; i++) {
         TextUtil.drawRegion(g, Images.getBar(), SpriteTable.altRects[2][0], SpriteTable.altRects[2][1], SpriteTable.altRects[2][2],
               SpriteTable.altRects[2][3], 0, x + i * SpriteTable.altRects[2][2], y, 20);
      }

      if (width % SpriteTable.altRects[2][2] > 0) {
         TextUtil.drawRegion(g, Images.getBar(), SpriteTable.altRects[2][0], SpriteTable.altRects[2][1], width % SpriteTable.altRects[2][2], SpriteTable.altRects[2][3], 0, x + n * SpriteTable.altRects[2][2], y, 20);
      }

      // The end caps from rectangle 1 are drawn last, over the tiles; the right cap is drawn with
      // transform 2 and anchored at its right edge.
      TextUtil.drawRegion(g, Images.getBar(), SpriteTable.altRects[1][0], SpriteTable.altRects[1][1], SpriteTable.altRects[1][2],
            SpriteTable.altRects[1][3], 0, x, y, 20);
      TextUtil.drawRegion(g, Images.getBar(), SpriteTable.altRects[1][0], SpriteTable.altRects[1][1], SpriteTable.altRects[1][2],
            SpriteTable.altRects[1][3], 2, x + width - 1, y, 24);
   }

   // Draws the bar's two end caps and, if an image is given, fills the bar by tiling the image's middle part between its two ends.
   public static void drawImageBox(Graphics g, int x, int y, int width, Image imgBar) {
      int i;
      int n;
      g.setColor(1973790);
      TextUtil.drawRegion(g, Images.getBar(), SpriteTable.altRects[1][0], SpriteTable.altRects[1][1], SpriteTable.altRects[1][2],
            SpriteTable.altRects[1][3], 0, x, y, 20);

      TextUtil.drawRegion(g, Images.getBar(), SpriteTable.altRects[1][0], SpriteTable.altRects[1][1], SpriteTable.altRects[1][2],
            SpriteTable.altRects[1][3], 2, x + width - 1, y, 24);

      if (imgBar != null) {
         int iw = imgBar.getWidth();
         int ih = imgBar.getHeight();
         int y0 = y + (SpriteTable.altRects[1][3] - ih) / 2;
         // Middle pieces are iw - 9 wide after the two ends: width 200 and iw 20 give 160 / 11 =
         // 14 pieces, with a last piece of 200 - 40 - 154 - 2 = 4 pixels anchored on the right.
         n = (width - (iw << 1)) / (iw - 9);

         for (i = 0; i < n; i++) {
            TextUtil.drawRegion(g, imgBar, 9, 0, iw - 9, ih, 0, x + iw + i * (iw - 9), y0, 20);
         }

         TextUtil.drawRegion(g, imgBar, 9, 0, width - (iw << 1) - n * (iw - 9) - 2, ih, 0, x + width - iw - 2, y0, 24);

         TextUtil.drawRegion(g, imgBar, 0, 0, iw, ih, 0, x, y0, 20);
         TextUtil.drawRegion(g, imgBar, 0, 0, iw, ih, 2, x + width, y0, 24);
      }
   }

   public void enterServer(int serverId, int serverAreaId, byte cardCount, String zoneName, String zoneBright) {
      // cardCount is the server's status; only values above 0 let the player in, and the choice is
      // stored first so every request below uses it.
      if (cardCount > 0) {
         GameSession.selectedPage = serverAreaId;
         GameSession.selectedIndex = serverId;
         GameSession.accountName = zoneName;
         GameSession.serverName = zoneBright;

         // A server row remembered from an earlier role list is reused: the same area goes
         // straight to the role list, while another area logs in again and keeps the row for
         // resumeLogin.
         if (GameSession.playerItems != null) {
            if (GameSession.playerItems.count == serverId) {
               requestRoleList();
            } else {
               sendSavedLogin();
               GameSession.playerSkills = GameSession.playerItems;
            }

            GameSession.playerItems = null;
         } else if (loginStage == 0) {
            GameSession.playerSkills = null;
            Net.requestServer(GameSession.playerTitle, serverId, serverAreaId);

         } else if (loginStage <= 2) {
            AuctionItemRow slp;
            slp = findServer(GameSession.selectedIndex, GameSession.selectedPage);
            if (slp != null) {
               GameSession.playerItems = slp;
            }
            sendSavedLogin();
            GameSession.playerSkills = GameSession.playerItems;

         } else {
            if (loginStage == 3) {
               startResourceUpdate();
            } else if (loginStage >= 4) {
               requestRoleList();
            }
         }
         showBusy("正在进入服务器...");
      } else {
         showMessage("服务器维护中,请稍候再试");
      }
   }

   // Finds the server node with the given area id and server id.
   private AuctionItemRow findServer(int serverId, int serverSeq) {
      AuctionItemRow slp = null;
      if (serverSlots == null) {
         return null;
      }
      for (int i = 0; i < serverSlots.length; i++) {
         for (int j = 0; j < serverSlots[i].length; j++) {
            // Matches on area id (count) and server id (price); the first match is returned, or
            // null when the tree is empty or holds no match.
            if (serverSlots[i][j].count != serverId || serverSeq != serverSlots[i][j].price) {
               continue;
            }
            slp = serverSlots[i][j];
            return slp;
         }
      }
      return null;
   }

   public void processAll(PointerState[] p) {
      // Only the first pointer is handled.
      onPointer(p[0]);
   }

   public void onPointer(PointerState p) {
      // Same priority as onKey, except that the agreement screen takes pointer input before the
      // modal dialog.
      if (autoLoginAfterUpdate) return;
      if (messageState > 0) {
         if (messageState == 2) {
            if (p.tapped) {
               showMessage(null);
            }
            return;
         }
         if (messageState == 1) {
            return;
         }
         messageText = null;
         return;
      }
      if (noticeScreen != null) {
         noticeScreen.handleInput(p);
         return;
      }
      if (activeDialog != null) {
         activeDialog.onPointer(p);
         return;
      }
      switch (currentState) {
         case -4:
            if (overlayMenu != null) {
               overlayMenu.onPointer(p);
            }
            if (choiceMenu != null) {
               choiceMenu.onPointer(p);
            }
            break;
         case 2: {
            // A tap used by the notice button does not reach the title menu.
            if (noticeButtons != null && noticeButtons.handleTouch(p)) {
               break;
            }
            selectScreen.onPointer(p);
            return;
         }
         case 4: {
            return;
         }
         case 5: {
            return;
         }

         case 7:
            ((StateBehavior)null).onPointer(p);
            return;

         case 8:
            worldScreen.onPointer(p);
            return;

         case 9:
            mapScreen.onPointer(p);
            return;

         case 10:
            activeDialog.onPointer(p);
            return;

         case 11:
            return;

         case 14:
            return;

         case 19:
            if (!p.tapped) {
               break;
            }
            setState(errorState);
            return;

         case 20:
            // In the notice view, the open detail or the list gets the touch first, then the back
            // button, then the details button.
            if (confirmDialog != null) {
               if (!confirmDialog.handleEvent(p) && commandButtons[2] != null) {
                  commandButtons[2].handleTouch(p);
                  break;
               }
            } else if ((promptDialog == null || !promptDialog.handleEvent(p))
                  && (commandButtons[0] == null || !commandButtons[0].handleTouch(p))
                  && commandButtons[1] != null) {
               commandButtons[1].handleTouch(p);
            }
            return;

         case 23:
            serverListScreen.onPointer(p);
            return;

         case 24:
            if (!p.tapped) {
               break;
            }
            // A tap inside the story's skip area enters the game at once; other taps drive the
            // story.
            if (StoryPlayer.isSkipTap(p.startPos[0], p.startPos[1])) {
               enterGame();
            } else {
               loginController.handleTouch(p);
            }
            return;

         case 27:
            return;

         case 28:
            return;

         case 31:
            if (!p.tapped) {
               break;
            }
            // A skip tap after registration logs in with the new account instead.
            if (StoryPlayer.isSkipTap(p.startPos[0], p.startPos[1])) {
               pendingLogin = false;
               showBusy("正在登录服务器...");
               serverIndex = -1;
               sendLogin(GameSession.playerTitle, GameSession.playerGuild, Settings.clientType, GameConfig.clientVersion, Settings.protocolVersion, GameConfig.serverShortN);
            } else {
               loginController.handleTouch(p);
            }
            return;
         case 32:
            bulletinScreen.onPointer(p);
            return;
      }
   }

   public void changeState(int state) {
      setState(state);
   }

   public void enterGame() {
      // The reply is 8199, and state 11 waits for it with the tick timeout.
      Net.enterGame(GameSession.playerTitle, sessionToken, GameSession.selectedPage);
      statusMessage = "进入游戏中";
      setState(11);
   }

   public void onResult(boolean cancel, boolean confirm, byte id) {
      // Dialog ids: 0 logs out and exits (cancel also opens the official site first), 6 refetches
      // the notice, 5 logs in again, 77 requests roles, 7 opens the official site, 10 returns to
      // the title; the dialog is cleared for every id.
      if (id == 0) {
         if (confirm) {
            if (GameSession.playerTitle != null) {
               Net.sendLogout(GameSession.playerTitle);
            }
            // Waits one second after the logout request before the app is destroyed.
            sleepMillis((short)1000);
            com.evrabex.king.Control.GameLoop.getMidlet().destroyApp(true);
         } else if (cancel) {
            if (GameSession.playerTitle != null) {
               Net.sendLogout(GameSession.playerTitle);
            }
            sleepMillis((short)1000);
            UiHelper.openUrl(GameConfig.officialSite);
            com.evrabex.king.Control.GameLoop.getMidlet().destroyApp(true);
         }
      } else if (id == 6) {
         if (cancel) {
            fetchNotice();
         }
      } else if (id == 5) {
         if (cancel) {
            sendLogin(GameSession.playerTitle, GameSession.playerGuild, Settings.clientType, GameConfig.clientVersion, Settings.protocolVersion, GameConfig.serverShortN);
            showBusy("正在登录，请稍后...");
         }
      } else if (id == 77) {
         if (confirm) {
            requestRoleList();
         }
      } else if (id == 7) {
         if (cancel) {
            UiHelper.openUrl(GameConfig.officialSite);
         }
      } else if (id == 10) {
         setState(2);
      }
      activeDialog = null;
   }

   // -1 for no account, 1..3 for partner account formats, 0 otherwise.
   private static byte accountType(String _username) {
      if (_username == null || _username.trim().length() == 0) {
         return -1;
      }

      _username = _username.trim();
      // Checks run in order: "dl" plus 12 more characters (14 in total) gives 1, a name containing
      // ".br" gives 2, one containing ".uc" gives 3; for example "ab.br" gives 2.
      if (_username.length() == 14 && _username.indexOf("dl") == 0) {
         return 1;
      }
      if (_username.indexOf(".br") != -1) {
         return 2;
      }
      if (_username.indexOf(".uc") != -1) {
         return 3;
      }
      return 0;
   }

   private void sendSavedLogin() {
      // Partner formats 1 to 3 send the stored name rather than the account title, and type 1 also
      // sends the stored numeric id.
      switch (accountType(GameSession.playerTitle)) {
         case -1:
            autoLoginAfterUpdate = false;
            errorState = 4;
            errorMessage = "帐号信息有误";
            setState(19);
            break;
         case 0:
            sendLogin(GameSession.playerTitle.trim(), GameSession.playerGuild.trim(), Settings.clientType, GameConfig.clientVersion, Settings.protocolVersion, GameConfig.serverShortN);
            showBusy("请等待");
            return;
         case 1:
            sendLoginType1(GameSession.playerName, GameSession.playerGuild, Settings.clientType, GameConfig.clientVersion, Settings.protocolVersion, GameSession.playerLevel, GameConfig.serverShortN);
            showBusy("请等待");
            return;
         case 2:
            sendLoginType2(GameSession.playerName, GameSession.playerGuild, Settings.clientType, GameConfig.clientVersion, Settings.protocolVersion, GameConfig.serverShortN);
            showBusy("请等待");
            return;
         case 3:
            byte type = (byte)3;
            sendLoginType3(type, GameSession.playerName, GameSession.playerGuild, Settings.clientType, GameConfig.clientVersion, Settings.protocolVersion, GameConfig.serverShortN);
            showBusy("请等待");
            return;
      }
   }

   private static void sendLogin(String account, String password, int clientType,
                                 int clientVersion, int protocolVersion, short platformCode) {
      sendLoginRequest((byte)0, account, 0, password, clientType, clientVersion, protocolVersion, platformCode);
   }

   public static void sendLoginType1(String account, String password, int clientType, int clientVersion, int protocolVersion,
                                     int altId, short platformCode) {
      sendLoginRequest((byte)1, account, altId, password, clientType, clientVersion, protocolVersion, platformCode);
   }

   public static void sendLoginType2(String account, String password, int clientType, int clientVersion, int protocolVersion,
                                     short platformCode) {
      sendLoginRequest((byte)2, account, 0, password, clientType, clientVersion, protocolVersion, platformCode);
   }

   public static void sendLoginType3(byte type, String account, String password, int clientType,
                                     int clientVersion, int protocolVersion, short platformCode) {
      sendLoginRequest((byte)3, account, 0, password, clientType, clientVersion, protocolVersion, platformCode);
   }

   private static void sendLoginRequest(byte type, String account, int altId, String password, int clientType,
                                        int clientVersion, int protocolVersion, short platformCode) {
      // The client version is sent twice, once as an int and once narrowed to short, along with
      // the device platform string.
      Net.login(type, account, altId, password, clientType, clientVersion, protocolVersion, getPlatform(),
            (short)clientVersion, platformCode);
   }

   public static void sendLoginRemote(byte type, String account, String password, int clientType,
                                      int clientVersion, int protocolVersion, short platformCode) {
      Net.loginRemote((byte)0, account, 0, password, clientType, clientVersion, protocolVersion, getPlatform(),
            (short)clientVersion, platformCode);
   }

   private static String getPlatform() {
      String platform = null;
      try {
         // Reads the MIDP microedition.platform property; it stays null if the read throws.
         platform = System.getProperty("microedition.platform");
      }
      catch (Exception e) {
      }
      return platform;
   }

   public void onIndexChanged(int resultType) {
      switch (resultType) {
         // Result 1 returns to the title and drops the agreement screen.
         case 1: {
            setState(2);
            noticeScreen = null;
            return;
         }
         // Result 2 opens the registration form with 11-character fields; state 5 stays current,
         // so the form's commands take the registration branch of commandAction.
         case 2: {
            if (registerName == null) {
               registerName = "";
            }
            if (registerPassword == null) {
               registerPassword = "";
            }
            if (registerConfirm == null) {
               registerConfirm = "";
            }
            accountField = new TextField("输入账号：", "", 11, 0);
            passwordField = new TextField("输入密码：", "", 11, 65536);
            repeatPwdField = new TextField("重复密码：", "", 11, 65536);
            CommandForm form = com.evrabex.king.Control.GameLoop.createMenu();
            form.append(accountField);
            form.append(passwordField);
            form.append(repeatPwdField);
            form.append("提示:(账号和密码均为6-11位数字或字母)");
            form.setCommandListener(this);
            noticeScreen = null;
            return;
         }
         case 3: {
            showNoticeDetail();
            break;
         }
      }
   }

   public void onBytesReceived(byte[] data, int userData) {
      switch (userData) {
         // User data 1 is the notice fetch; text starting with '$' is split, and entry 0 is shown
         // as the list. A decoding or display failure is printed, and the overlay stays cleared.
         case 1:
            clearMessage();
            try {
               String noticeText = new String(data, "UTF-8");
               if (noticeText.startsWith("$")) {
                  parseNotice(noticeText);
                  if (noticeLines != null && noticeLines.length > 0) {
                     noticeText = noticeLines[0];
                  }
               }
               showDialog(noticeText);
               return;
            }
            catch (Exception e) {
               e.printStackTrace();
            }
            break;
      }
   }

   // Parse $-delimited notice text into noticeLines array.
   private void parseNotice(String raw) {
      int start;
      int end;
      Vector lines = new Vector();
      // Delimiters are used in pairs, one pair per entry: "$list$$detail$" gives two entries,
      // while "$a$b$" gives only "a" because the last '$' has no partner.
      for (int from = 0; (start = raw.indexOf("$", from)) != -1 && (end = raw.indexOf("$", start + 1)) >= 0; from = end + 1) {
         String str = raw.substring(start + 1, end);
         lines.addElement(str);
      }

      // Text with no complete pair leaves noticeLines null.
      noticeLines = null;
      if (lines.size() <= 0) {
         return;
      }
      noticeLines = new String[lines.size()];
      for (start = 0; start < noticeLines.length; start++) {
         noticeLines[start] = ((String)lines.elementAt(start));
      }
   }

   public void onAction(PointerState pointerState, byte source, int eventType) {
      // Bit 2 of the event type means an entry was chosen; any other event returns to the title.
      if ((eventType & 2) != 0) {
         int selectedIndex = choiceMenu.selectedIndex;
         if (menuOptions[selectedIndex].equals(menuOptions[0])) { // 君王帐号
            setState(4);
         } else if (menuOptions[selectedIndex].equals(menuOptions[1])) { // 当乐帐号/宝软账号
            // The second entry opens the partner login form with code 11 or the portal one with
            // code 323, depending on the channel.
            if (isPartnerChannel()) {
               overlayMenu = new LoginForm(11, this);
            }
            if (isPortalChannel()) {
               overlayMenu = new LoginForm(323, this);
            }
         } else if (menuOptions[selectedIndex].equals(menuOptions[2])) { // 返回
            setState(2);
         }
      } else {
         setState(2);
      }
      // The choice list is dropped after every event, so state -4 rebuilds it.
      choiceMenu = null;
   }

   public void onAction(byte id) {
      onValue(id);
   }

   public void onValue(byte event) {
      switch (event) {
         // Button codes: 1 opens the selected notice entry when the list is laid out and its code
         // is above 0, 0 returns to the title, 2 closes the detail, 10 opens the notice view and
         // fetches the notice if none is loaded.
         case 1: {
            if (promptDialog == null || !promptDialog.laidOut) {
               break;
            }
            if (promptDialog.getSelectedCode() <= 0) {
               break;
            }
            showNoticeDetail();
            return;
         }
         case 0: {
            setState(2);
            return;
         }
         case 2: {
            confirmDialog = null;
            return;
         }
         case 10: {
            setState(20);
            if (promptDialog == null) {
               showBusy("请等待");
               fetchNotice();
            }
            break;
         }
      }
   }

   public static boolean isPartnerChannel() {
      boolean _said = false;
      // Channel codes 11 and 181 count as partner channels.
      switch (GameConfig.serverShortN) {
         case 11:
         case 181:
            _said = true;
            break;
         default:
            _said = false;
            break;
      }
      return _said;
   }

   public static boolean isPortalChannel() {
      boolean iHaveMyOwnOpinion = false;
      // Only channel code 323 counts as the portal channel.
      switch (GameConfig.serverShortN) {
         case 323:
            iHaveMyOwnOpinion = true;
            break;
         default:
            iHaveMyOwnOpinion = false;
            break;
      }
      return iHaveMyOwnOpinion;
   }

   public static boolean isVersionRange() {

      boolean u = false;
      // Inclusive range: 501 and 544 both count.
      if (GameConfig.serverShortN >= 501 && GameConfig.serverShortN <= 544) {
         u = true;
      }
      return u;
   }

   public void onHttpError(byte confirmed) {
      // A non-zero value refetches the notice, stops auto mode, shows a closed-server message with
      // a service dialog (id 100, which onResult only closes) and opens the notice view.
      if (confirmed != 0) {
         fetchNotice();
         autoLoginAfterUpdate = false;
         showMessage("服务器已关闭，请关闭程序稍后再试");
         MessageDialog messageDlg = new MessageDialog("你好！您目前无法正常进行游戏。产生的原因可能是您手机的设置问题，或者是我们的服务器正在维护。请拨打客服电话：000-12345678，以便帮您解决问题！", true,
               false);
         activeDialog = new ReviveMenu(this, messageDlg, (byte)100);
         setState(20);
      }
   }
}
