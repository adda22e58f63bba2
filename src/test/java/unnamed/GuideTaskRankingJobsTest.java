package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The daily guide's task taken from its list and its activity signed up for, the corps ranking's 等级 column. */
public class GuideTaskRankingJobsTest extends OnTheMap {

	/** job 80: a 【任务】 row of the guide taken (9986: its task) reads the answer (9987), as the task dialog does, and asks the list
	 * again (23042), so the wait is taken down and the task leaves the list */
	@Test
	public void taskTakenInTheGuideReadsTheAnswerAndAsksTheListAgain() throws Exception {
		GameContext.getInstance().nickname = "勇者";
		final ActivityGuideScreen guide = new ActivityGuideScreen(false);
		scene.dialogQueue.push(guide);
		try {
			guide.onPacket(JobBench.reply(23043, 0, new WireServer.Out().b(0).b(1).i(101).str("村长的问候").b(0).b(0).b(0).b(0)));
			assertEquals(101, JobBench.request(9986, new JobBench.Job() {
				public void run() {
					guide.onAction(new PointerState(), (byte) 0, 4); // the row chosen
				}
			}).readInt());
			JobBench.request(23042, new JobBench.Job() {
				public void run() {
					scene.onPacket(JobBench.reply(9987, 0, new WireServer.Out()));
				}
			});
		} finally {
			scene.dialogQueue.panels.removeAllElements();
		}
	}

	/** jobs 79, 80: an activity opened from the guide's own entry (15363) signs up (报名: 15364) and shows the answer (15365) */
	@Test
	public void signUpFromTheGuideShowsItsAnswer() throws Exception {
		ActivityGuideScreen guide = new ActivityGuideScreen(false);
		guide.onPacket(JobBench.reply(15363, 0, new WireServer.Out().i(7).str("竞技").b(0).str("").s(1).b(0).b(0).s(1).b(0).b(0).b(1)
				.i(0).i(10).s(2026).b(1).b(1).s(2026).b(12).b(31).str("").b(0)));
		final SignUpPanel entry = (SignUpPanel) LayoutFixJobsTest.field(guide, ActivityGuideScreen.class, "popup");
		assertEquals(7, JobBench.request(15364, new JobBench.Job() {
			public void run() {
				entry.onAction((byte) 1);
			}
		}).readInt());
		guide.onPacket(JobBench.reply(15365, 0, new WireServer.Out()));
		assertEquals("成功", JobBench.message());
	}

	/** job 70: the corps ranking's chosen row draws its level (12555's short) in the 等级 column: level 1 and level 8 differ there */
	@Test
	public void corpsRankingsChosenRowDrawsItsLevel() throws Exception {
		final CountryRankScreen ranks = opened();
		assertFalse(Arrays.equals(levelColumn(ranks, 1), levelColumn(ranks, 8)));
	}

	/** job 70: key 1 (6) opens the level ranking's nation filter and BACK closes it; opened again it is drawn, and FIRE, down, FIRE
	 * pick 神圣帝国 from it, which asks the list again for that nation (12544's last byte: 1) */
	@Test
	public void rankingsNationFilterOpensAndAsksTheNationPicked() throws Exception {
		final CountryRankScreen ranks = opened();
		WireServer.Out list = new WireServer.Out().b(0).s(1).s(0).b(0).s(1).i(1).i(501).str("勇者").i(30).b(0).b(1).b(0);
		ranks.onPacket(JobBench.reply(12545, 0, list.b(1).b(4).b(0).str("所有国家").b(1).str("神圣帝国").b(2).str("自由同盟").b(4).str("部族联盟").b(0).b(0)));
		ranks.onKey(6);
		ranks.onKey(-22);
		assertFalse(((RankingPanel) LayoutFixJobsTest.field(ranks, CountryRankScreen.class, "firstPanel")).modal);
		ranks.onKey(6);
		ranks.paint(JobBench.screen());
		PacketReader nation = JobBench.request(12544, new JobBench.Job() {
			public void run() {
				ranks.onKey(5);
				ranks.onKey(2);
				ranks.onKey(5);
			}
		});
		nation.readInt();
		assertEquals(1, nation.readByte());
	}

	/** job 70: the corps ranking's prize list (12555 with one prize): key 1 (6), then FIRE on 点击查看排行榜奖励 shows the list, drawn,
	 * and FIRE on its first row asks that prize's details (13317: its slot) */
	@Test
	public void corpsRankingsPrizeButtonShowsThePrizeList() throws Exception {
		final CountryRankScreen ranks = opened();
		WireServer.Out list = new WireServer.Out().b(0).s(1).s(0).b(0).s(1).i(1);
		list.write(new byte[8]);
		ranks.onPacket(JobBench.reply(12555, 0, AuditJobsTest.item(list.str("铁血团").s(1).i(1).b(1).b(0).b(0).b(1).i(7), 301, "金币", 1)));
		ranks.onKey(6);
		ranks.onKey(5);
		ranks.paint(JobBench.screen());
		assertEquals(7, JobBench.request(13317, new JobBench.Job() {
			public void run() {
				ranks.onKey(5);
			}
		}).readInt());
	}

	/** the ranking screen, its first paint having asked the level list */
	private static CountryRankScreen opened() throws Exception {
		final CountryRankScreen ranks = new CountryRankScreen();
		JobBench.sent(new JobBench.Job() {
			public void run() {
				ranks.paint(JobBench.screen());
			}
		});
		return ranks;
	}

	/** the pixels of the 等级 column with one corps of this level listed (chosen) */
	private static int[] levelColumn(CountryRankScreen ranks, int level) throws Exception {
		WireServer.Out list = new WireServer.Out().b(0).s(1).s(0).b(0).s(1).i(1);
		list.write(new byte[8]);
		list.str("铁血团").s(level).i(1).b(1).b(0).b(0).b(0);
		ranks.onPacket(JobBench.reply(12555, 0, list));
		Image shot = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		ranks.paint(shot.getGraphics());
		ranks.paint(shot.getGraphics());
		Rect column = ((RankPanel) LayoutFixJobsTest.field(ranks, CountryRankScreen.class, "secondPanel")).panels[2];
		int[] px = new int[column.getW() * 100];
		shot.getRGB(px, 0, column.getW(), column.getX(), column.getY(), column.getW(), 100);
		return px;
	}
}
