/*
 * Runs the game's real Main on the libGDX headless backend, with a Mockito GL20 that reports each
 * shader compile and link as successful and a mocked Graphics fixed at 480 by 800 pixels and 0.04
 * s per frame. Each test gets a fresh Main from setUp, which first deletes the saved preferences
 * and points the promo downloads at port 1 of localhost unless servePromo later replaces it. start
 * waits out the loading screen, and frames drains posted runnables before each render, so HTTP
 * results reach the game between frames. Input is stubbed per frame, and Recorder logs platform
 * calls as strings that the assertions read.
 */
package com.fenlavex.jump;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.graphics.GL20;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

/**
 * Drives the real Main, frame by frame, on the headless backend with a mocked GL
 */
public class MainTest {
	/**
	 * One backend serves the whole class; the tests use it only to run posted runnables and to see
	 * whether exit was asked for.
	 */
	static TestApp app;
	Input input;
	Recorder communicator;
	Main main;
	Game game;
	HttpServer server;

	/** The headless backend as the desktop, whose render loop the test runs */
	static class TestApp extends HeadlessApplication {
		/**
		 * Set by exit in place of stopping the backend, so the back-key test can assert on it and
		 * the run goes on.
		 */
		boolean exited;

		TestApp(HeadlessApplicationConfiguration config) {
			// The backend gets an empty listener; Main is never registered with it and is driven
			// by the test through render.
			super(new ApplicationAdapter() {}, config);
		}

		public ApplicationType getType() {
			return ApplicationType.Desktop;
		}

		/** Read from disk each time, as a new start of the game does */
		public Preferences getPreferences(String name) {
			return new HeadlessPreferences(name, ".prefs/");
		}

		public void exit() {
			exited = true;
		}
	}

	/** Records the calls to the platform's services; confirm answers as the test says */
	static class Recorder implements Communicator {
		/**
		 * Logged services append one string each, in call order, such as "submit 120"; share and
		 * showToast log nothing, and getRank always answers "7".
		 */
		ArrayList<String> calls = new ArrayList<String>();
		/**
		 * signedIn is what isSignedInGPGS returns; answer chooses which callback confirm runs.
		 */
		boolean signedIn, answer;
		String confirmed;

		public void loginGPGS() { calls.add("login"); }
		public void getLeaderboardGPGS() { calls.add("leaderboard"); }
		public void submitScoreGPGS(int score) { calls.add("submit " + score); }
		public boolean isSignedInGPGS() { return signedIn; }
		public void openURL(String url) { calls.add("open " + url); }
		public void share(int score) {}
		public void loadRank() { calls.add("loadRank"); }
		public String getRank() { return "7"; }
		public void showInterstitial() { calls.add("interstitial"); }
		public String getPackage() { return "com.fenlavex.jump"; }
		public void showToast(String text) {}
		public void setRecord(int record) { calls.add("record " + record); }
		/**
		 * Answers at once on the calling thread, so yes or no has already run when confirm
		 * returns, and confirmed holds the last prompt text or null.
		 */
		public void confirm(ConfirmInterface c, String s) {
			confirmed = s;
			if (answer)
				c.yes();
			else
				c.no();
		}
	}

	@BeforeClass
	public static void startBackend() {
		// Must come before the backend is built, because headless files resolve external paths,
		// and so the .prefs folder, from user.home; preferences then live under target, where
		// setUp deletes them.
		System.setProperty("user.home", new File("target").getAbsolutePath());
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		// A negative rate keeps the backend's own thread from rendering, so Main advances only
		// when the test calls render.
		config.updatesPerSecond = -1;
		app = new TestApp(config);
		// Unstubbed int methods of a Mockito mock return 0, which shader creation would read as
		// failure; handles of 1 and a status of 1 written into the IntBuffer, the third argument,
		// let compiling and linking pass.
		GL20 gl = mock(GL20.class);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		Answer<Void> success = new Answer<Void>() {
			public Void answer(InvocationOnMock invocation) {
				((IntBuffer) invocation.getArgument(2)).put(0, 1);
				return null;
			}
		};
		doAnswer(success).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
		doAnswer(success).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
		Gdx.gl = Gdx.gl20 = gl;
	}

	@Before
	public void setUp() {
		new File("target/.prefs/christmasJump").delete();
		System.setProperty("redirect.url", "http://localhost:1/");
		Graphics graphics = mock(Graphics.class);
		when(graphics.getWidth()).thenReturn(480);
		when(graphics.getHeight()).thenReturn(800);
		when(graphics.getDeltaTime()).thenReturn(0.04f);
		Gdx.graphics = graphics;
		Gdx.input = input = mock(Input.class);
		communicator = new Recorder();
		start();
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	/**
	 * Rebuilding Main plays a new start of the game: getPreferences rereads the disk, so what
	 * pause saved comes back. Only render is called here, so download results posted meanwhile
	 * wait for frames.
	 */
	void start() {
		main = new Main(communicator);
		main.create();
		while (main.screen == Main.LOADING)
			main.render();
		game = main.game;
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Runnables go first, so data the Downloader posted from its HTTP thread is applied
			// before the render that follows.
			app.executeRunnables();
			main.render();
		}
	}

	/**
	 * Input reports y from the top, so the bottom-up y is flipped with the height of 800: tap(48,
	 * 129) makes getY return 671. justTouched is true for exactly one frame, so a tap registers
	 * once.
	 */
	void tap(float x, float y) {
		when(input.getX()).thenReturn((int) x);
		when(input.getY()).thenReturn((int) (800 - y));
		when(input.justTouched()).thenReturn(true);
		frames(1);
		when(input.justTouched()).thenReturn(false);
	}

	/** Taps play and runs until the spring has launched Moy */
	void launch() {
		tap(48, 129);
		// At most 200 frames, 8 s at 0.04 s each.
		for (int i = 0; i < 200 && !game.playing; i++)
			frames(1);
		assertTrue(game.playing);
	}

	/** Nothing around Moy, who is falling */
	void clearAround() {
		game.platformArray.clear();
		game.itemArray.clear();
		game.coinArray.clear();
		game.monsterArray.clear();
		game.vSpeed = -100;
	}

	/** A plain platform just under Moy, who is falling */
	Platform platformUnderMoy() {
		// Added after clearAround, which would otherwise remove it again; it sits 15 below Moy at
		// his x.
		Platform p = new Platform(game, game.player.x, game.player.y - 15, Platform.MAIN);
		clearAround();
		game.platformArray.add(p);
		return p;
	}

	void runUntil(BooleanSupplier condition) throws InterruptedException {
		// Real time, not frames, bounds the wait at 10 s, and the 5 ms sleeps give the HTTP
		// threads time; reaching the deadline does not fail, leaving that to the assertions.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			frames(1);
			Thread.sleep(5);
		}
	}

	/** Drops Moy far below the top and waits until the menu is back */
	void fall() {
		// 600 below the highest point reached, falling at 600, with 60 frames (2.4 s) for the game
		// over to bring the menu back.
		game.player.y = game.maxY - 600;
		game.vSpeed = -600;
		frames(60);
		assertTrue(game.moyIdle);
	}

	/** Serves stubs/redirect/, with or without its image, as the promo server */
	void servePromo(final boolean withImage) throws IOException {
		// Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The request path is appended, so a GET of /image.png reads
				// stubs/redirect/image.png relative to the working directory.
				File file = new File("stubs/redirect" + exchange.getRequestURI().getPath());
				if (!file.exists() || (!withImage && file.getName().equals("image.png"))) {
					// A length of -1 sends a 404 with no body, which the Downloader skips as not
					// 200.
					exchange.sendResponseHeaders(404, -1);
				} else {
					byte[] data = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, data.length);
					exchange.getResponseBody().write(data);
				}
				exchange.close();
			}
		});
		server.start();
		// Set before start so the new Main's Downloader uses this server; the Main built in setUp
		// has already sent its requests to port 1.
		System.setProperty("redirect.url", "http://localhost:" + server.getAddress().getPort() + "/");
		start();
	}

	void waitForPromo() throws InterruptedException {
		// Either outcome ends the wait: an image ad on screen, or a text prompt sent to confirm.
		runUntil(() -> main.redirectManager.displayCustom || communicator.confirmed != null);
	}

	@Test
	public void loadingEndsInTheMenu() {
		assertEquals(Main.GAME, main.screen);
		assertTrue(main.a.done);
		assertTrue(game.moyIdle);
		assertNotNull(main.a.font);
	}

	@Test
	public void playLaunchesMoyWhoBouncesSteersWrapsAndScores() {
		launch();
		assertFalse(game.moyIdle);
		assertTrue(game.launchSpringActive);
		assertTrue(game.score > 0);
		assertTrue(game.score <= game.maxY - 400);

		platformUnderMoy();
		frames(1);
		assertEquals(800, game.vSpeed, 0);

		when(input.isKeyPressed(Keys.LEFT)).thenReturn(true);
		frames(1);
		assertEquals(-380, game.hSpeed, 0);
		when(input.isKeyPressed(Keys.LEFT)).thenReturn(false);

		game.player.x = -70;
		frames(1);
		// After one frame x equals the mocked screen width of 480.
		assertEquals(480, game.player.x, 0);
	}

	@Test
	public void crackedPlatformsFallWeakOnesBounceOnceAndSpikesCrash() {
		launch();
		Platform cracked = platformUnderMoy();
		cracked.cracked = true;
		frames(1);
		assertTrue(cracked.falling);
		assertTrue(game.vSpeed < 0);

		Platform weak = platformUnderMoy();
		weak.weak = true;
		frames(1);
		assertTrue(weak.falling);
		// Unlike the cracked platform, the weak one still gives the full 800 upward while it
		// falls.
		assertEquals(800, game.vSpeed, 0);
		frames(10);
		assertTrue(weak.alpha < 1);

		platformUnderMoy().spikes = true;
		frames(1);
		assertTrue(game.moyCrashed);
	}

	@Test
	public void elevatorPlatformsMove() {
		Platform elevator = new Platform(game, 100, 500, Platform.ELEVATOR);
		elevator.update(1);
		assertTrue(elevator.pRect.y > 500);
	}

	@Test
	public void springAndJellyBoostOnlyWhenFalling() {
		launch();
		clearAround();
		// Rising at 100 the spring stays active; at -100 it is used and sets vSpeed to 1500.
		game.vSpeed = 100;
		Item item = new Item(game, game.player.x - 15, game.player.y - 30, Item.NORMAL);
		game.itemArray.add(item);
		frames(1);
		assertTrue(item.active);
		game.vSpeed = -100;
		frames(1);
		assertFalse(item.active);
		assertEquals(1500, game.vSpeed, 0);
	}

	@Test
	public void rocketCarriesMoyForFourSeconds() {
		launch();
		clearAround();
		Item rocket = new Item(game, game.player.x - 21, game.player.y - 45, Item.ROCKET);
		game.itemArray.add(rocket);
		frames(1);
		assertSame(rocket, game.rocket);
		float y = game.player.y;
		// At 0.04 s per frame, 90 frames is 3.6 s with the rocket still held and 102 frames is
		// 4.08 s with it gone, bracketing the four seconds in the test's name.
		frames(90);
		assertSame(rocket, game.rocket);
		assertTrue(game.player.y > y + 1000);
		frames(12);
		assertNull(game.rocket);
	}

	@Test
	public void jukeboxSwitchesToAnotherSong() {
		launch();
		clearAround();
		for (int i = 0; i < 30; i++) {
			Item jukebox;
			do {
				// -1 marks the field as unset, so the loop repeats until the Item constructor has
				// set game.jukeboxCD to zero or more.
				game.jukeboxCD = -1;
				jukebox = new Item(game, game.player.x - 22, game.player.y - 20, Item.NORMAL);
			} while (game.jukeboxCD < 0);
			game.itemArray.add(jukebox);
			game.vSpeed = 0;
			Object playing = main.a.music;
			frames(1);
			assertNotSame(playing, main.a.music);
			assertSame(main.a.musicCollection[main.a.currentSong], main.a.music);
		}
	}

	@Test
	public void touchingAnyMonsterCrashesMoy() {
		launch();
		// Relies on the monster type constants from BALL to CATAPULT being consecutive ints;
		// moyCrashed is reset each round so every type must crash on its own.
		for (int type = Monster.BALL; type <= Monster.CATAPULT; type++) {
			clearAround();
			game.moyCrashed = false;
			game.monsterArray.add(new Monster(game, game.player.x - 7, game.player.y - 30, type));
			frames(1);
			assertTrue("monster " + type, game.moyCrashed);
		}
	}

	@Test
	public void cannonFiresOnItsEventAndTheFlamePushesMoy() {
		launch();
		clearAround();
		game.monsterArray.add(new Monster(game, game.player.x - 200, game.player.y, Monster.CANNON));
		// Ten frames (0.4 s) must produce exactly one particle, the cannon's flame; moved onto
		// Moy, it is used up on the next frame and leaves a sideForce of 20.
		frames(10);
		assertEquals(1, game.particleArray.size());
		Particle flame = game.particleArray.get(0);
		assertEquals(Particle.CANNON, flame.type);
		flame.bounds.setPosition(game.player.x + 30, game.player.y + 30);
		frames(1);
		assertFalse(flame.active);
		assertEquals(20, game.sideForce, 0);
	}

	@Test
	public void gingerbreadGivesOneAndGoldenFive() {
		launch();
		clearAround();
		game.gingers = 0;
		game.coinArray.add(new Coin(game, game.player.x + 33, game.player.y + 30, false));
		frames(1);
		assertEquals(1, game.gingers);
		game.coinArray.add(new Coin(game, game.player.x + 33, game.player.y + 30, true));
		frames(1);
		// 1 from the plain coin plus 5 from the golden one.
		assertEquals(6, game.gingers);
		assertTrue(game.coinArray.isEmpty());
	}

	@Test
	public void gameOverKeepsScoresAndSubmitsOnlyANewBestWhenSignedIn() {
		communicator.signedIn = true;
		launch();
		int score = game.score;
		fall();
		assertEquals(score, game.lastScore);
		assertEquals(score, game.bestScore);
		assertTrue(communicator.calls.contains("submit " + score));
		assertTrue(communicator.calls.contains("record " + score));

		communicator.calls.clear();
		launch();
		// Forcing a score of 1, below the best, shows a game over that is not a new best submits
		// nothing.
		game.score = 1;
		fall();
		assertEquals(1, game.lastScore);
		assertEquals(score, game.bestScore);
		assertFalse(communicator.calls.contains("submit 1"));

		// Signed out, a new best is still stored through setRecord but not submitted.
		communicator.signedIn = false;
		launch();
		game.score = score + 100;
		fall();
		assertEquals(score + 100, game.bestScore);
		assertTrue(communicator.calls.contains("record " + (score + 100)));
		assertFalse(communicator.calls.contains("submit " + (score + 100)));
	}

	@Test
	public void interstitialAtMostOnceIn180Seconds() {
		launch();
		fall();
		assertFalse(communicator.calls.contains("interstitial"));
		// Pushing adTimer below zero lets the next game over show an interstitial; a count of 1
		// after two more game overs shows the second was held back.
		game.adTimer = -1;
		launch();
		fall();
		launch();
		fall();
		assertEquals(1, Collections.frequency(communicator.calls, "interstitial"));
	}

	@Test
	public void wardrobeCyclesAndPlayWearsTheLastUsableOutfit() {
		tap(336, 87);
		assertEquals(1, game.outfit);
		assertEquals(0, game.lastUsableOutfit);
		// length - 1 more taps make length in all and wrap to 0; with five outfits the sequence is
		// 1, 2, 3, 4, 0.
		for (int i = 1; i < main.a.outfitR.length; i++)
			tap(336, 87);
		assertEquals(0, game.outfit);
		// One more tap selects locked outfit 1; play then wears lastUsableOutfit, still 0.
		tap(336, 87);
		tap(48, 129);
		assertEquals(0, game.outfit);
	}

	@Test
	public void unlockTakesTheGingersOnlyWhenThereAreEnough() {
		game.gingers = 99;
		tap(336, 87);
		tap(338, 196);
		assertFalse(game.outfitUnlocked[1]);
		assertEquals(99, game.gingers);
		game.gingers = 150;
		// 150 becomes 50, so the unlock costs 100, which the earlier 99 could not pay.
		tap(338, 196);
		assertTrue(game.outfitUnlocked[1]);
		assertEquals(50, game.gingers);
		assertEquals(1, game.lastUsableOutfit);
	}

	@Test
	public void leaderboardCliffSignsInOrShowsTheLeaderboardAndRankIsPolled() {
		// Index 0 because Recorder is new for each test.
		tap(387, 371);
		assertEquals("login", communicator.calls.get(0));
		communicator.signedIn = true;
		tap(387, 371);
		assertEquals("leaderboard", communicator.calls.get(1));

		start();
		// Within 30 frames (1.2 s) of a new start the rank is polled and copied from getRank.
		frames(30);
		assertEquals("7", game.rank);
		assertTrue(communicator.calls.contains("loadRank"));
	}

	@Test
	public void pauseSavesAndTheNextStartLoads() {
		game.gingers = 321;
		game.bestScore = 4567;
		game.outfitUnlocked[3] = true;
		game.outfit = 3;
		main.pause();
		start();
		assertEquals(321, game.gingers);
		assertEquals(4567, game.bestScore);
		assertTrue(game.outfitUnlocked[3]);
		assertEquals(3, game.outfit);
		// Outfit 2 staying locked shows the loaded state came from the save, not a default.
		assertFalse(game.outfitUnlocked[2]);
	}

	@Test
	public void imageAdRewardsOnceAndOpensTheMarket() throws Exception {
		servePromo(true);
		waitForPromo();
		assertTrue(main.redirectManager.displayCustom);
		assertTrue(main.redirectManager.promptTimer <= 0);
		tap(200, 400);
		assertFalse(main.redirectManager.displayCustom);
		// The reward of 1000 gingers; after pause and a new start the ad must not show again once
		// the package is ready and the prompt timer has run out.
		assertEquals(1000, game.gingers);
		assertTrue(communicator.calls.contains("open market://details?id=com.fenlavex.snowfight"));
		main.pause();

		start();
		runUntil(() -> main.redirectManager.customPackageReady && main.redirectManager.promptTimer <= 0);
		frames(1);
		assertTrue(main.redirectManager.customPackageReady);
		assertFalse(main.redirectManager.displayCustom);
	}

	@Test
	public void closeCircleDismissesTheAdWithoutReward() throws Exception {
		servePromo(true);
		waitForPromo();
		tap(397, 681);
		assertFalse(main.redirectManager.displayCustom);
		// Closing through the circle gives no gingers and makes no platform call.
		assertEquals(0, game.gingers);
		assertTrue(communicator.calls.isEmpty());
	}

	@Test
	public void withoutAnImageThePromptAsksWithTheText() throws Exception {
		communicator.answer = true;
		servePromo(false);
		waitForPromo();
		assertFalse(main.redirectManager.displayCustom);
		// Compared trimmed, as the Downloader trims the text.
		assertEquals(new String(Files.readAllBytes(new File("stubs/redirect/text.txt").toPath())).trim(), communicator.confirmed);
		assertEquals(1000, game.gingers);
		assertTrue(communicator.calls.contains("open market://details?id=com.fenlavex.snowfight"));
	}

	@Test
	public void withoutAPromoServerNothingIsShown() throws Exception {
		long start = System.currentTimeMillis();
		// At least one second passes and the prompt timer runs out while nothing answers at port
		// 1.
		runUntil(() -> System.currentTimeMillis() > start + 1000 && main.redirectManager.promptTimer <= 0);
		assertFalse(main.redirectManager.displayCustom);
		assertNull(communicator.confirmed);
	}

	@Test
	public void backKeyInTheMenuAsksToExitButNotDuringPlay() {
		communicator.answer = true;
		when(input.isKeyPressed(Keys.BACK)).thenReturn(true);
		// Two frames with BACK held reach confirm, and the yes answer calls exit.
		frames(2);
		assertEquals("Would you like to exit the game?", communicator.confirmed);
		assertTrue(app.exited);

		communicator.confirmed = null;
		when(input.isKeyPressed(Keys.BACK)).thenReturn(false);
		launch();
		when(input.isKeyPressed(Keys.BACK)).thenReturn(true);
		// Twenty frames with BACK held during play never ask.
		frames(20);
		assertNull(communicator.confirmed);
	}
}
