package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Section J: what the phone keeps between starts, without the server. */
public class RemainingJobsLocalTest {

	@BeforeClass
	public static void phone() {
		Phone.on();
	}

	/** J, saved login data: what a login keeps in RMS (kt2Num: account, password, name, level; lastPlayer: area, server, line) is what
	 * the next start reads back for its login form and quick login (LoginScreen2.loadSavedAccount, GameSession.loadSelection) */
	@Test
	public void loginKeptInRmsIsReadBackAtTheNextStart() {
		byte[] account = TextUtil.LoadBytes("kt2Num");
		byte[] zone = TextUtil.LoadBytes("lastPlayer");
		try {
			GameSession.playerName = "勇者";
			GameSession.playerLevel = 12;
			UiHelper.saveAccount("hero01", "secret9");
			UiHelper.saveLastPlayer(7, 12, 2);
			GameSession.playerTitle = GameSession.playerGuild = GameSession.playerName = null;
			GameSession.playerLevel = GameSession.selectedSlot = GameSession.selectedPage = GameSession.selectedIndex = 0;
			LoginScreen2.loadSavedAccount();
			GameSession.loadSelection();
			assertEquals("hero01", GameSession.playerTitle);
			assertEquals("secret9", GameSession.playerGuild);
			assertEquals("勇者", GameSession.playerName);
			assertEquals(12, GameSession.playerLevel);
			assertEquals(7, GameSession.selectedSlot);
			assertEquals(12, GameSession.selectedPage);
			assertEquals(2, GameSession.selectedIndex);
		} finally {
			// what was kept before (nothing kept reads as an empty record)
			TextUtil.saveRecord("kt2Num", account != null ? account : new byte[0]);
			TextUtil.saveRecord("lastPlayer", zone != null ? zone : new byte[0]);
			LoginScreen2.loadSavedAccount();
			GameSession.loadSelection();
		}
	}
}
