/*
 * Starts the real sketch in its own window and checks its pages, levels, enemies, bosses and
 * effects. It steers the sketch by posting Processing mouse and key events. A "post" hook drains a
 * queue of tasks on the sketch's thread after each frame. Helpers therefore read and write state,
 * often private fields reached by reflection, only between frames, and they wait on conditions
 * polled there. Each test gets a fresh sketch in start(), and stop() ends it and closes its
 * window.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Frame;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PVector;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/** Runs the real sketch from the project root and plays it through Processing's own events. */
public class SrcTest {
	/**
	 * The sketch under test, created anew for each test; exitActual is overridden so that ending
	 * the program only sets exited.
	 */
	private src s;
	/**
	 * Written on the sketch's thread and read by the test thread, hence volatile.
	 */
	private volatile boolean exited;
	/**
	 * Filled by the test thread through on(), emptied by Driver.post() on the sketch's thread.
	 */
	private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();

	/**
	 * Registered as the sketch's "post" method; post() keeps polling until the queue is empty, so
	 * a task added during the drain still runs in that frame.
	 */
	public class Driver {
		public void post() { for (Runnable r; (r = tasks.poll()) != null;) r.run(); }
	}

	@Before
	public void start() throws Exception {
		s = new src() { @Override public void exitActual() { exited = true; } };
		// Registered before runSketch, so the hook is live from the first frame.
		s.registerMethod("post", new Driver());
		PApplet.runSketch(new String[] {"src"}, s);
		// Polls every 50 ms until at least two frames have been drawn; past 20 s the assertion
		// fails the test.
		for (long end = System.currentTimeMillis() + 20000; s.frameCount < 2; Thread.sleep(50))
			assertTrue("the sketch did not start", System.currentTimeMillis() < end);
	}

	@After
	public void stop() throws Exception {
		// The window is looked up before exit() and disposed after a 300 ms pause, so it does not
		// linger into the next test.
		Frame frame = frame();
		s.exit();
		Thread.sleep(300);
		frame.dispose();
	}

	@Test
	public void startOpensChooseCatWithTheWarningPlaying() throws Exception {
		assertEquals("If 貓咪 study in NTUST", frame().getTitle());
		assertEquals(900, s.width);
		assertEquals(700, s.height);
		assertEquals("選擇貓咪", on(() -> get(s, "page_name")));
		// The warning animation counts as playing once the top-left pixel of s.warning differs
		// from its first sampled value.
		int first = on(() -> s.warning.get(0, 0));
		waitFor(() -> s.warning.get(0, 0) != first);
	}

	@Test
	public void choosingACatOpensItsMainPage() throws Exception {
		click(675, 550); // 小咪
		src.page main = shown("主畫面");
		assertEquals("mi", main.cat);
		// The page's own hm maps the chosen cat code to its display name.
		assertEquals("小咪", ((Map<?, ?>) get(main, "hm")).get(main.cat));
	}

	@Test
	public void mainPageOpensLevelSelectAndTheFirstSemester() throws Exception {
		open("主畫面");
		click(450, 490); // 選擇關卡
		assertTrue(shown("選擇關卡") instanceof src.ChoosePage);
		click(70, 70); // return
		shown("主畫面");
		click(450, 350); // 大一
		assertTrue(shown("大一") instanceof src.College_Freshman);
	}

	@Test
	public void quitEndsTheProgram() throws Exception {
		open("主畫面");
		mouse(MouseEvent.PRESS, PConstants.LEFT, 450, 630); // 退出
		for (long end = System.currentTimeMillis() + 20000; !exited; Thread.sleep(50))
			assertTrue("the program did not end", System.currentTimeMillis() < end);
	}

	@Test
	public void levelSelectEnablesOnlyTheSemestersReached() throws Exception {
		// Set before the page opens, so its buttons are built for level 4.
		on(() -> set(s, "level", 4));
		src.page choose = open("選擇關卡");
		Object[] buttons = (Object[]) get(choose, "button");
		// With level 4, buttons 0 to 3 must be enabled and button 4 disabled.
		for (int i = 0; i < 5; i++) assertEquals(i < 4, get(buttons[i], "Enable"));
		click(750, 500); // 研究所, disabled
		// Five frames give a disabled click time to act; the page must still not be complete.
		frames(5);
		assertFalse(choose.isComplete());
		click(600, 600); // 大肆
		assertTrue(shown("大四") instanceof src.College_Senior);
	}

	@Test
	public void freshmanIntroThenFiveEnemiesTheWarningAndTheExamBoss() throws Exception {
		src.College_Freshman c = (src.College_Freshman) open("大一");
		Object intro = get(c, "intro_page");
		for (int i = 1; i <= 5; i++) {
			click(450, 600); // 下一頁, held for several frames: one page a press
			assertEquals(i, get(intro, "state"));
		}
		assertTrue(c.enemylist.isEmpty());
		click(450, 600); // 開始遊玩！
		waitFor(() -> c.enemylist.size() == 5);
		// A null spare kills every enemy.
		on(() -> { killAllBut(c, null); return null; });
		// State must pass through 1 before reaching 2, the boss.
		waitFor(() -> c.state == 1);
		waitFor(() -> c.state == 2);
		assertEquals(src.Boss.class, c.boss.getClass());
		assertEquals(600, c.boss.hp.getOriginalLifeValue(), 0);
	}

	@Test
	public void wasdMovesTheCatAndScrollsTheMap() throws Exception {
		src.College_Life c = (src.College_Life) open("大二");
		// Each key is paired with the sign its press gives the player's x and y. The map must move
		// the opposite way: 'd' expects x +1, y 0 for the player, and map x -1, y 0.
		char[] keys = {'d', 's', 'a', 'w'};
		int[][] direction = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
		for (int i = 0; i < 4; i++) {
			// All four values are read in one task, so they come from the same frame.
			float[] before = on(() -> new float[] {c.player.x, c.player.y, c.gmap.getX(), c.gmap.getY()});
			key(KeyEvent.PRESS, keys[i]);
			frames(10);
			key(KeyEvent.RELEASE, keys[i]);
			float[] after = on(() -> new float[] {c.player.x, c.player.y, c.gmap.getX(), c.gmap.getY()});
			for (int axis = 0; axis < 2; axis++) {
				assertEquals(keys[i] + " moves", direction[i][axis], Math.signum(after[axis] - before[axis]), 0);
				assertEquals(keys[i] + " scrolls", -direction[i][axis], Math.signum(after[axis + 2] - before[axis + 2]), 0);
			}
		}
	}

	@Test
	public void bulletsAndLaserHurtEnemies() throws Exception {
		src.College_Life c = (src.College_Life) open("大二");
		src.Enemy e = lone(c, c.enemylist);
		// The enemy's map position is turned into window coordinates, so the mouse points at it.
		float[] aim = on(() -> new float[] {c.gmap.getWindowX(e.x), c.gmap.getWindowY(e.y)});
		mouse(MouseEvent.PRESS, PConstants.LEFT, aim[0], aim[1]);
		waitFor(() -> e.hp.getLifeValue() < 100);
		mouse(MouseEvent.RELEASE, PConstants.LEFT, aim[0], aim[1]);
		// A right press must switch the player into laser mode, and the laser must finish the
		// enemy.
		mouse(MouseEvent.PRESS, PConstants.RIGHT, aim[0], aim[1]);
		waitFor(() -> (boolean) get(c.player, "laser_mode"));
		waitFor(() -> e.hp.isGone());
		mouse(MouseEvent.RELEASE, PConstants.RIGHT, aim[0], aim[1]);
	}

	@Test
	public void enemyBulletsHurtThePlayerAndAKilledEnemyLeavesAHeartThatHeals() throws Exception {
		src.College_Life c = (src.College_Life) open("大二");
		src.Enemy e = lone(c, c.enemylist);
		waitFor(() -> c.player.hp.getLifeValue() < 200);
		// The enemy's position at death is where the heart is expected. contains() can match it
		// because PVector.equals compares components.
		PVector heart = on(() -> { e.hp.damage(1000); return new PVector(e.x, e.y); });
		List<?> hearts = (List<?>) get(c.recovering, "coordiante");
		waitFor(() -> hearts.contains(heart));
		// The player is hurt by 100 first so healing is visible, then set onto the heart; the life
		// after the damage is the baseline.
		float hurt = on(() -> {
			c.player.hp.damage(100);
			c.player.x = heart.x;
			c.player.y = heart.y;
			return c.player.hp.getLifeValue();
		});
		waitFor(() -> !hearts.contains(heart));
		assertTrue(on(() -> c.player.hp.getLifeValue()) > hurt);
	}

	@Test
	public void sophomoreTenEnemiesAndTheDoubleBossSecondVolleyUnderHalfLife() throws Exception {
		src.College_Life c = (src.College_Life) open("大二");
		waitFor(() -> c.enemylist.size() == 10);
		toBoss(c);
		src.Boss_double boss = (src.Boss_double) c.boss;
		waitFor(() -> !boss.bulletlist.isEmpty());
		// Sixty frames into the first volley, the second list must still be empty; only after 600
		// damage may it fill.
		frames(60);
		assertTrue(on(() -> boss.bulletlist2.isEmpty()));
		on(() -> { boss.hp.damage(600); return null; });
		waitFor(() -> !boss.bulletlist2.isEmpty());
	}

	@Test
	public void juniorErrorAndPptEnemiesAndTheProjectBossSmokeAndLaser() throws Exception {
		src.College_Junior c = (src.College_Junior) open("大三");
		// Ten generations, split evenly: five error enemies in enemylist and five ppt enemies in
		// enemylist2.
		waitFor(() -> c.enemy_generate_times == 10);
		assertEquals(5, c.enemylist.size());
		assertEquals(5, c.enemylist2.size());
		assertTrue(c.enemylist.get(0).imagePath.endsWith("error.png"));
		assertTrue(c.enemylist2.get(0).imagePath.endsWith("ppt.png"));
		lone(c, c.enemylist2);
		// 10 is the player's normal speed, which speeds return to in
		// effectsStackOnThePlayerAndTimeOut.
		waitFor(() -> c.player.getMovingSpeed() < 10); // a ppt hit slows the player
		toBoss(c);
		src.Boss_Project boss = (src.Boss_Project) c.boss;
		// 350 damage must start smoke without the laser; 200 more must bring laser_state 1.
		on(() -> { boss.hp.damage(350); return null; });
		waitFor(() -> !((List<?>) get(get(boss, "delay_smoke"), "smokelist")).isEmpty());
		assertFalse(on(() -> (boolean) get(boss, "laser_mode")));
		on(() -> { boss.hp.damage(200); return null; });
		waitFor(() -> (int) get(boss, "laser_state") == 1);
		Object laser = get(boss, "laser");
		waitFor(() -> (boolean) get(laser, "Shooting"));
		// Both checks run in one frame. The first puts the beam at PI-0.05 and the player at
		// -PI+0.05, which is only 0.1 rad away across the wrap at PI. The second puts the beam at
		// 0 and the player 0.8 rad off it.
		boolean[] hit = on(() -> new boolean[] {
			beamHits(c, boss, laser, PConstants.PI - 0.05f, -PConstants.PI + 0.05f),
			beamHits(c, boss, laser, 0, 0.8f)});
		assertTrue("on the beam, to the boss's left", hit[0]);
		assertFalse("beside the beam", hit[1]);
	}

	@Test
	public void seniorPptEnemiesAndTheInstitutionShellsAndExplosions() throws Exception {
		src.College_Senior c = (src.College_Senior) open("大四");
		waitFor(() -> c.enemy_generate_times == 5);
		assertTrue(c.enemylist.isEmpty());
		// Senior spawns only ppt enemies, all into enemylist2.
		assertTrue(c.enemylist2.stream().allMatch(e -> e.imagePath.endsWith("ppt.png")));
		toBoss(c);
		src.Reearch_Institution boss = (src.Reearch_Institution) c.boss;
		on(() -> { boss.hp.damage(450); return null; });
		waitFor(() -> boss.state == 1);
		assertShellTakesTheDamageFirst(boss, boss.shell, 300);
		// The shell is emptied by then, so these 300 reach the boss and must move it to state 2.
		on(() -> { boss.isHurt(300); return null; });
		waitFor(() -> boss.state == 2);
		assertShellTakesTheDamageFirst(boss, boss.shell2, 500);
		waitFor(() -> !((List<?>) get(get(boss, "bomb"), "bomblist")).isEmpty());
	}

	@Test
	public void graduatePaperEnemiesTheGrowingNtustAndTheProfessor() throws Exception {
		src.College_Graduate c = (src.College_Graduate) open("研究所");
		src.Enemy paper = lone(c, c.enemylist3);
		assertEquals(300, paper.hp.getOriginalLifeValue(), 0);
		assertTrue(paper.imagePath.endsWith("paper.png"));
		// A paper hit doubles bullet_para.h from 1 to 2, the same value effect 1 gives.
		waitFor(() -> ((src.RectObject) get(c.player, "bullet_para")).h == 2); // a paper hit slows the fire
		toBoss(c);
		assertEquals(200, (int) get(c, "boss_width")); // the ntust grew into the boss
		src.Professor boss = (src.Professor) c.boss;
		assertShellTakesTheDamageFirst(boss, boss.shell, 300);
		on(() -> { boss.isHurt(600); return null; });
		waitFor(() -> boss.state == 1); // the ring of fire grows
		waitFor(() -> boss.state == 2);
		// The player stands 100 to the boss's right, where it must lose life in state 2.
		float life = on(() -> { c.player.x = boss.x + 100; c.player.y = boss.y; return c.player.hp.getLifeValue(); });
		waitFor(() -> c.player.hp.getLifeValue() < life);
		// The player is moved 600 away before the last 300 damage.
		on(() -> { c.player.x = boss.x + 600; boss.isHurt(300); return null; });
		waitFor(() -> boss.state == 3);
		assertShellTakesTheDamageFirst(boss, boss.shell2, 500);
	}

	@Test
	public void escPausesThenContinuesRestartsOrReturns() throws Exception {
		src.College_Life c = (src.College_Life) open("大二");
		key(KeyEvent.PRESS, (char) PConstants.ESC);
		// Holding ESC for five frames must not toggle the pause off again.
		frames(5); // held: the pause stays
		assertEquals(3, (int) on(() -> c.state));
		key(KeyEvent.RELEASE, (char) PConstants.ESC);
		click(450, 400); // 繼續
		waitFor(() -> c.state == 0);
		// ESC would end a Processing sketch by default; here pausing and continuing must not.
		assertFalse(exited);
		pause(c);
		click(450, 490); // 重新開始
		src.College_Life again = restarted(c);
		pause(again);
		click(450, 580); // 主畫面
		shown("主畫面");
	}

	@Test
	public void winShowsTheGradeUnlocksAndLeadsToTheNextSemester() throws Exception {
		src.College_Life c = (src.College_Life) open("大二");
		toBoss(c);
		on(() -> { c.boss.hp.damage(1000); return null; });
		// State 5 is the win page; passing 大二 must raise level to 3.
		waitFor(() -> c.state == 5);
		assertEquals("歐趴", get(c.win_page, "title_str"));
		assertEquals(3, (int) on(() -> get(s, "level")));
		click(450, 400); // 下一關
		src.College_Junior junior = (src.College_Junior) shown("大三");
		on(() -> set(s, "level", 5)); // 研究所 was reached before: a semester passed again keeps it open
		toBoss(junior);
		on(() -> { junior.boss.hp.damage(1000); return null; });
		waitFor(() -> junior.state == 5);
		// Level stays 5 rather than dropping to the semester just passed.
		assertEquals(5, (int) on(() -> get(s, "level")));
	}

	@Test
	public void graduateWinHasOnlyTheMainPageButton() throws Exception {
		src.College_Life c = (src.College_Life) open("研究所");
		toBoss(c);
		on(() -> { c.boss.hp.damage(2000); return null; });
		waitFor(() -> c.state == 5);
		assertEquals(1, ((Object[]) get(c.win_page, "button")).length);
		click(450, 400); // 主畫面
		shown("主畫面");
		// Passing 研究所 raises level to 6.
		assertEquals(6, (int) on(() -> get(s, "level")));
	}

	@Test
	public void failShowsTheFailPageThenRestartsOrReturns() throws Exception {
		src.College_Life c = (src.College_Life) open("大二");
		fail(c);
		click(450, 400); // 重新開始
		src.College_Life again = restarted(c);
		fail(again);
		click(450, 490); // 主畫面
		shown("主畫面");
	}

	@Test
	public void lifeStaysBetweenZeroAndItsStart() throws Exception {
		// HP is an inner class, so it needs the sketch instance to build.
		src.HP hp = s.new HP(100);
		// 100 - 30 = 70, healed by 50 but capped at 100; then 150 damage floors it at 0.
		hp.damage(30);
		hp.heal(50);
		assertEquals(100, hp.getLifeValue(), 0);
		hp.damage(150);
		assertEquals(0, hp.getLifeValue(), 0);
		assertTrue(hp.isGone());
	}

	@Test
	public void effectsStackOnThePlayerAndTimeOut() throws Exception {
		src.College_Life c = (src.College_Life) open("大二");
		src.Player p = c.player;
		on(() -> {
			// End time is taken from the sketch's own millis(), which setAffect's expiry is
			// compared against.
			int end = s.millis() + 300;
			// Two of effect 0 stack, taking speed from 10 to 2.5; effects 1 and 2 set
			// bullet_para.h to 2 and laser_para.h to 1.5.
			p.setAffect(0, end);
			p.setAffect(0, end);
			p.setAffect(1, end);
			p.setAffect(2, end);
			return null;
		});
		assertEquals(2.5f, on(() -> p.getMovingSpeed()), 0);
		assertEquals(2, ((src.RectObject) get(p, "bullet_para")).h, 0);
		assertEquals(1.5f, ((src.RectObject) get(p, "laser_para")).h, 0);
		// After the 300 ms all three return to their normal values.
		waitFor(() -> p.getMovingSpeed() == 10 && ((src.RectObject) get(p, "bullet_para")).h == 1
				&& ((src.RectObject) get(p, "laser_para")).h == 1);
	}

	/**
	 * With shellLife 300: 100 damage leaves the shell 200 and the boss unchanged. Then 300 empties
	 * the shell, and its extra 100 must not reach the boss. Only the final 10 lowers the boss's
	 * life.
	 */
	private void assertShellTakesTheDamageFirst(src.Boss boss, src.Character shell, float shellLife) throws Exception {
		float life = on(() -> boss.hp.getLifeValue());
		on(() -> { boss.isHurt(100); return null; });
		assertEquals(shellLife - 100, on(() -> shell.hp.getLifeValue()), 0);
		assertEquals(life, on(() -> boss.hp.getLifeValue()), 0);
		on(() -> { boss.isHurt(shellLife); boss.isHurt(10); return null; });
		assertEquals(life - 10, on(() -> boss.hp.getLifeValue()), 0);
	}

	/** Aims the shooting laser of the boss, stands the player 200 away at an angle, and tells whether the laser hurts. */
	private boolean beamHits(src.College_Life c, src.Boss_Project boss, Object laser, float beam, float at) throws Exception {
		set(laser, "laser_angle", beam);
		c.player.x = boss.x + 200 * PApplet.cos(at);
		c.player.y = boss.y + 200 * PApplet.sin(at);
		float life = c.player.hp.getLifeValue();
		// Called directly on the sketch's thread, with 20 as the damage.
		boss.laser_shootCharater(c.player, 20);
		return c.player.hp.getLifeValue() < life;
	}

	private void pause(src.College_Life c) throws Exception {
		key(KeyEvent.PRESS, (char) PConstants.ESC);
		waitFor(() -> c.state == 3);
		key(KeyEvent.RELEASE, (char) PConstants.ESC);
	}

	private void fail(src.College_Life c) throws Exception {
		on(() -> { c.player.hp.damage(1000); return null; });
		// State 4 is the fail page.
		waitFor(() -> c.state == 4);
	}

	private src.College_Life restarted(src.College_Life before) throws Exception {
		// Restart counts as done once a new page object is shown and fully entered (page_state 2);
		// it must be of the same semester class.
		waitFor(() -> page() != before && (int) get(s, "page_state") == 2);
		src.page after = on(this::page);
		assertEquals(before.getClass(), after.getClass());
		return (src.College_Life) after;
	}

	/** Every enemy dies but the first of keep, which is put 200 to the player's right. */
	private src.Enemy lone(src.College_Life c, List<src.Enemy> keep) throws Exception {
		// Waits until every enemy has been generated, so none spawn after the kill.
		waitFor(() -> c.enemy_generate_times == c.enemy_number);
		return on(() -> {
			src.Enemy e = keep.get(0);
			killAllBut(c, e);
			e.x = c.player.x + 200;
			e.y = c.player.y;
			return e;
		});
	}

	/** Every enemy dies; the player, given a long life, stands out of the boss's start. */
	private void toBoss(src.College_Life c) throws Exception {
		waitFor(() -> c.enemy_generate_times == c.enemy_number);
		on(() -> {
			killAllBut(c, null);
			// The fresh HP object replaces the player's, so attacks while the boss appears cannot
			// end the game.
			c.player.hp = s.new HP(100000);
			c.player.x += 600;
			return null;
		});
		waitFor(() -> c.state == 2);
	}

	/** Kills every enemy of the semester but spare; on the sketch's thread. */
	private void killAllBut(src.College_Life c, src.Enemy spare) {
		// A copy, so adding the other lists never changes c.enemylist itself.
		List<src.Enemy> all = new ArrayList<>(c.enemylist);
		if (c instanceof src.College_Junior) all.addAll(((src.College_Junior) c).enemylist2);
		if (c instanceof src.College_Graduate) all.addAll(((src.College_Graduate) c).enemylist3);
		for (src.Enemy e : all) if (e != spare) e.hp.damage(1000);
	}

	/** The page shown; read on the sketch's thread. */
	private src.page page() throws Exception {
		// hm maps each page name to its page object.
		return (src.page) ((Map<?, ?>) get(s, "hm")).get(get(s, "page_name"));
	}

	private src.page open(String name) throws Exception {
		// Both fields change in one task, so no frame sees the new name without the reset state 0.
		on(() -> { set(s, "page_name", name); return set(s, "page_state", 0); });
		return shown(name);
	}

	private src.page shown(String name) throws Exception {
		waitFor(() -> name.equals(get(s, "page_name")) && (int) get(s, "page_state") == 2);
		return on(this::page);
	}

	private Frame frame() {
		// With the default renderer, the surface's native object is a Component inside the
		// sketch's Frame.
		return (Frame) SwingUtilities.getWindowAncestor((Component) s.getSurface().getNative());
	}

	private void click(float x, float y) throws Exception {
		mouse(MouseEvent.PRESS, PConstants.LEFT, x, y);
		// The press is held four frames so a per-frame check of the mouse sees it, and two more
		// frames let the release act.
		frames(4);
		mouse(MouseEvent.RELEASE, PConstants.LEFT, x, y);
		frames(2);
	}

	private void mouse(int action, int button, float x, float y) {
		// Native event null, modifiers 0, click count 1; x and y are truncated to whole pixels.
		s.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, (int) x, (int) y, button, 1));
	}

	private void key(int action, char key) {
		// The char is passed as both key and keyCode.
		s.postEvent(new KeyEvent(null, System.currentTimeMillis(), action, 0, key, key, false));
	}

	private void frames(int count) throws Exception {
		// Each empty task returns only after the next post(), so each one waits out a frame.
		for (int i = 0; i < count; i++) on(() -> null);
	}

	/** Runs on the sketch's own thread, after a draw(). */
	private <T> T on(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		tasks.add(task);
		// Fails with a TimeoutException if no frame runs the task within 10 s; an exception thrown
		// by the call comes back wrapped in an ExecutionException.
		return task.get(10, TimeUnit.SECONDS);
	}

	private void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked on the sketch's thread, about once a frame, until true or 20 s
		// have passed.
		for (long end = System.currentTimeMillis() + 20000; !on(condition);)
			assertTrue("timed out", System.currentTimeMillis() < end);
	}

	private static Field field(Object o, String name) throws NoSuchFieldException {
		// Walks up the superclasses, since s is an anonymous subclass that declares none of the
		// sketch's fields and getDeclaredField sees only a class's own.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {}
		}
		throw new NoSuchFieldException(name);
	}

	private static Object get(Object o, String name) throws Exception { return field(o, name).get(o); }

	/**
	 * Returns null so a call can end a Callable passed to on().
	 */
	private static Object set(Object o, String name, Object value) throws Exception {
		field(o, name).set(o, value);
		return null;
	}
}
