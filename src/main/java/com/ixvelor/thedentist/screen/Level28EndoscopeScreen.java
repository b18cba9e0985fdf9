/*
 * Runs a timed throat-endoscope stage in which the player drags four tools over a scene to clear
 * four groups of targets: four moving bacteria, three pustules that are first struck and then
 * treated, and two barbs that are clamped and pulled out. show() builds three stages: a game stage
 * with the scene, a draggable cover made of black_cover pieces and the tools; a second stage with
 * a matching gray cover and the checklist board; and a UI stage for the pause panel and effects.
 * Each unpaused render frame checks tool collisions, clamps both covers, updates the checklist,
 * tests for completion, then acts the stages and counts down. Flags shared by the listeners, such
 * as isUsingProp, isClamp and isCanPull, decide which tool may take a touch. A finished or
 * abandoned run writes its outcome into the Data singleton before the screen changes.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Pool;
import com.doodlemobile.gamecenter.Platform;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;
import com.ixvelor.thedentist.Data;
import com.ixvelor.thedentist.FlashEffectManager;
import com.ixvelor.thedentist.GameStage;
import com.ixvelor.thedentist.MainActivity;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.NewInputMultiplexer;
import com.ixvelor.thedentist.ShowGreat;
import com.ixvelor.thedentist.TheDentist;
import com.ixvelor.thedentist.props.Barbtweezers;
import com.ixvelor.thedentist.props.LaserKnife;
import com.ixvelor.thedentist.props.Ointment;
import com.ixvelor.thedentist.props.Sterilamp;
import com.ixvelor.thedentist.widgets.Bacterial;
import com.ixvelor.thedentist.widgets.Pustule;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen built on TimingScreen, which supplies the fields used here but not declared here, such as
 * ui_stage, isUsingProp, gameIsFinish, isCanSetScreen and the prompt, store and clear groups.
 */
public class Level28EndoscopeScreen extends TimingScreen {
	/**
	 * Game stage that holds the background, barbs, pustules, bacteria, the draggable black cover
	 * and the four tools; its key listener handles the back key.
	 */
	GameStage stage;
	/**
	 * Drawn after stage, so its gray cover and the checklist board appear over the game scene.
	 */
	Stage perspective_stage;

	Pustule pustule1, pustule2, pustule3;
	Image barb1, barb2;
	Image barb1Cover, barb2Cover;
	boolean barb1IsHealed, barb2IsHealed;
	/**
	 * Hit areas for the barbs, in stage coordinates and rotated to match each barb image;
	 * checkCollision tests the tweezers point against them.
	 */
	Polygon barb1Polygon, barb2Polygon;

	/**
	 * Number of tools along the bottom edge; tool i (1 to 4) is centred at 480*i/(propsNum+1),
	 * which with 4 tools gives 96, 192, 288 and 384 in integer arithmetic.
	 */
	int propsNum = 4;
	Sterilamp sterilamp;
	LaserKnife laserKnife;
	Ointment ointment;
	Barbtweezers barbtweezers;
	/**
	 * Kept in a field so it can be dropped from touch focus while a barb is clamped, and added
	 * back once the pull finishes.
	 */
	InputListener barbtweezersListener;
	/**
	 * True while the tweezers may grab a barb; cleared on a grab and set again only when the pull
	 * animation ends, so one barb is held at a time.
	 */
	boolean isClamp = true;
	/**
	 * True from a grab until the first fling fast enough to pull, so a second fling cannot start
	 * another pull.
	 */
	boolean isCanPull = false;

	/**
	 * Touch-down point in the touched actor's local coordinates, shared by every drag listener;
	 * each drag moves its actor by the offset from this point.
	 */
	float touchX, touchY;
	/**
	 * When true, render skips logic, acting and the countdown but still draws the stages.
	 */
	boolean gameIsPause;
	NewButton quitButton, replayButton, continueButton;
	Image pauseBoard, pauseTitle;
	Image pause_black_cover;
	Group pauseGroup;
	NewButton pauseButton;
	Group perspective;
	Image perspectiveDown, perspectiveLeft, perspectiveMid, perspectiveUp,
	perspectiveRight;// 透视板
	Image background;
	Group background_cover;// 背景遮盖
	Image background_coverDown, background_coverLeft, background_coverMid,
	background_coverUp, background_coverRight;
	
	Image[] cue_image;
	Group cueGroup;
	/**
	 * Seconds the checklist board has stayed open; cueBoardUpdate slides it back out at 6.
	 */
	float cueShowTime;
	/**
	 * Reuses FlashEffectManager actors for removal flashes; each flash goes back to the pool after
	 * its callback has run.
	 */
	Pool<FlashEffectManager> flashPool;
	
	Image cue_board;
	/**
	 * Four slots per array, one per task: 0 bacteria with the sterilamp, 1 pustule heads with the
	 * laser knife, 2 pustule wounds with the ointment, 3 barbs with the tweezers. A visible tick
	 * marks a finished task and stops it from firing again.
	 */
	Image[] cue_checkbox, cue_tick, cue_mark;
	
	//Great fx
	ShowGreat great;
	
	//Bacterial
	Bacterial bacterial1, bacterial2, bacterial3, bacterial4;
	
	/**
	 * Only passes its arguments to TimingScreen; every actor is built in show().
	 */
	public Level28EndoscopeScreen(final TheDentist mainGame, SpriteBatch mbatch, Assets assets) {
		super(mainGame, mbatch, assets);
	}

	/**
	 * Resets the per-run flags before show() builds the actors, so a replayed screen starts with
	 * both barbs unhealed, the tweezers free to clamp and the board timer at zero.
	 */
	void init() {
		gameIsPause = false;
		gameIsFinish = false;

		isUsingProp = false;
		barb1IsHealed = false;
		barb2IsHealed = false;
		isClamp = true;
		isCanPull = false;

		cueShowTime = 0;
		
		// A new pool is made each run, so flash actors freed into an earlier pool are not reused.
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}

	/**
	 * Game logic runs before the stages act, so actions added this frame start in the same frame.
	 * Drawing still happens while paused, which leaves the pause panel over a frozen scene.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (!gameIsPause) {
			checkCollision();
			update();
			cueBoardUpdate(delta);
			gameOver();

			stage.act();
			perspective_stage.act();
			ui_stage.act();

			// The countdown only advances while the game is not paused.
			countDown(delta);
		}

		// Draw order places the gray cover and the board above the scene, and the UI stage above
		// both.
		stage.draw();
		perspective_stage.draw();
		ui_stage.draw();
		
		// isCanSetScreen is set by the back-key handler; leaving here unloads this level's two
		// atlases and goes either through the loading screen with state 49 when pTypeIsLow is set,
		// or straight to the timed select screen.
		if (isCanSetScreen) {
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass28atlas_low.atlas");
				assets.manager.unload("data/bg1atlas_low.atlas");
				mainGame.loadingResoureScreen
				.setState(49);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			} else {
				assets.manager.unload("data/pass28atlas.atlas");
				assets.manager.unload("data/bg1atlas.atlas");
				mainGame.setScreen(mainGame.selectTimingScreen);
			}
		}

		// TimingScreen's own render runs only after the three stages have been drawn.
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {

	}

	/**
	 * Builds the scene in a fixed order: covers, the game stage and its back key, input routing,
	 * targets, the draggable cover, tools, the checklist board, the timer and the pause panel.
	 * init() must run first because the listeners and render read the flags it resets.
	 */
	@Override
	public void show() {
		init();

		// Both cover groups are 720x1222 with the middle piece at local (240, 422); the group
		// starts at x = -360 + 240 = -120 and y = -211, so that piece's lower-left corner sits at
		// (120, 211) on screen.
		perspective_stage = new Stage(480, 800, false, batch);
		perspective = new Group();
		perspective.setSize(720f, 1222f);
		perspective.setPosition(-perspective.getWidth() / 2 + 240,
				-211);
		perspective_stage.addActor(perspective);
		// Four gray_cover pieces frame the middle image: bottom 720x422, left and right 240x244 at
		// height 422, and top 720x556 starting at y = 422 + 244 = 666, which fills the 1222
		// height.
		perspectiveDown = new Image(assets.pass28atlas.findRegion("gray_cover"));
		perspectiveDown.setSize(720f, 422f);
		perspectiveDown.setPosition(0, 0);
		perspective.addActor(perspectiveDown);
		perspectiveLeft = new Image(assets.pass28atlas.findRegion("gray_cover"));
		perspectiveLeft.setSize(240f, 244f);
		perspectiveLeft.setPosition(0, 422);
		perspective.addActor(perspectiveLeft);
		perspectiveMid = new Image(assets.pass28atlas.findRegion("perspective"));
		perspectiveMid.setPosition(240, 422);
		perspective.addActor(perspectiveMid);
		perspectiveRight = new Image(
				assets.pass28atlas.findRegion("gray_cover"));
		perspectiveRight.setSize(240f, 244f);
		perspectiveRight.setPosition(
				perspectiveMid.getX() + perspectiveMid.getWidth(), 422);
		perspective.addActor(perspectiveRight);
		perspectiveUp = new Image(assets.pass28atlas.findRegion("gray_cover"));
		perspectiveUp.setSize(720f, 556f);
		perspectiveUp.setPosition(0,
				perspectiveRight.getY() + perspectiveRight.getHeight());
		perspective.addActor(perspectiveUp);

		// The key listener below answers the back key in priority order: close the prompt, close
		// the store, quit from the pause panel, open the pause panel, or leave after a failed run.
		stage = new GameStage(480, 800, false, batch);// 游戏主舞台
		stage.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Keys.BACK) {// 返回键
					if (promptGroup.isVisible()) {// 信息提示
						AudioManager.getInstance().play(
								assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(Actions.parallel(
								Actions.scaleTo(0.8f, 0.8f),
								Actions.visible(false)));
					} else if (storeGroup.isVisible()) {// 商店显示,立即隐藏商店
						AudioManager.getInstance().play(
								assets.sound_button_short);
						storeGroup
						.addAction(Actions
								.sequence(
										Actions.parallel(
												Actions.fadeOut(0.2f),
												Actions.scaleTo(0, 0, 0.2f),
												Actions.moveTo(240, 400,
														0.2f)), Actions
														.visible(false)));
						black_cover
						.addAction(Actions.sequence(
								Actions.alpha(0.0f, 0.2f),
								Actions.visible(false)));
					} else if (pauseGroup.isVisible()) {// 游戏暂停状态，立即退出
						AudioManager.getInstance().stopMusic();
						AudioManager.getInstance().play(
								assets.sound_button_long);
						// Resets the saved level-28 data and sets isCanSetScreen, so the next
						// render unloads the atlases and switches screens; the Flurry event below
						// is logged only once, guarded by a saved preference flag.
						Data.getInstance().initLevel28();

						isCanSetScreen = true;
						if (!Data.getInstance().getFlurryPrefs()
								.getBoolean("level3_28", false)) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("level3", "level3_28");
							FlurryAgent.logEvent("level", map);
							Data.getInstance().getFlurryPrefs()
							.putBoolean("level3_28", true);
							Data.getInstance().getFlurryPrefs().flush();
						}
					} else {// 显示暂停界面
						if (!gameIsFinish) {// 游戏失败不可暂停
							AudioManager.getInstance().play(
									assets.sound_button_short);
							// Sends message 5 to the platform handler only when the player is not
							// ad-free, the same as the pause button does.
							if (!Data.getInstance().isAdFree()) {
								Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(5);
							}
							pauseGroup.setVisible(true);
							pause_black_cover.setVisible(true);
							gameIsPause = true;
						} else if (gameIsFinish
								&& failed_backButton.getTouchable() == Touchable.enabled) {
							// 游戏失败状态，返回地图界面
							AudioManager.getInstance().play(
									assets.sound_button_long);
							Data.getInstance().initLevel28();
							isCanSetScreen = true;
						}
					}
				}
				return super.keyDown(event, keycode);
			}
		});

		// All three stages share the same batch and a 480x800 viewport.
		ui_stage = new Stage(480, 800, false, batch);
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage,
				perspective_stage, stage);
		// Replaces the current input processor; the multiplexer receives the UI stage first, then
		// the cover stage, then the game stage.
		Gdx.input.setInputProcessor(multiplexer);

		background = new Image(assets.pass28atlas.findRegion("throat_background"));
		background.setPosition(0, 140);
		stage.addActor(background);

		TextureRegion region;
		// The atlas region is copied before it is flipped, so the shared region itself stays
		// unflipped; each barb gets its own flipped copy.
		region = new TextureRegion(assets.pass28atlas.findRegion("barb"));
		region.flip(false, true);
		barb1 = new Image(region);
		barb1.setPosition(146, 602);
		barb1.setRotation(-150);
		stage.addActor(barb1);
		// Quad from the unrotated bounds with its lower edge raised 25 units: for a w by h barb at
		// (146, 602) the corners are (146, 627), (146+w, 627), (146+w, 602+h) and (146, 602+h). It
		// is then rotated -150 degrees about (146, 602), the pivot the Image also uses because its
		// origin stays at zero.
		float[] po1 = new float[8];
		po1[0] = barb1.getX();
		po1[1] = barb1.getY() + 25;
		po1[2] = barb1.getX() + barb1.getWidth();
		po1[3] = barb1.getY() + 25;
		po1[4] = barb1.getX() + barb1.getWidth();
		po1[5] = barb1.getY() + barb1.getHeight();
		po1[6] = barb1.getX();
		po1[7] = barb1.getY() + barb1.getHeight();
		barb1Polygon = new Polygon(po1);
		barb1Polygon.setOrigin(barb1.getX(), barb1.getY());
		barb1Polygon.setRotation(-150);
		barb1Cover = new Image(assets.pass28atlas.findRegion("barbcover"));
		// Cover placed around the barb's pivot point, nudged 4 left and 5 down; it is added after
		// the barb, so it draws above it until the barb is removed.
		barb1Cover.setPosition(146-barb1Cover.getWidth()/2-4, 602-barb1Cover.getHeight()/2-5);
		stage.addActor(barb1Cover);

		region = new TextureRegion(assets.pass28atlas.findRegion("barb"));
		region.flip(false, true);
		barb2 = new Image(region);
		barb2.setPosition(423, 568);
		barb2.setRotation(150);
		stage.addActor(barb2);
		// Same quad construction for the second barb, rotated +150 degrees about (423, 568).
		float[] po2 = new float[8];
		po2[0] = barb2.getX();
		po2[1] = barb2.getY() + 25;
		po2[2] = barb2.getX() + barb2.getWidth();
		po2[3] = barb2.getY() + 25;
		po2[4] = barb2.getX() + barb2.getWidth();
		po2[5] = barb2.getY() + barb2.getHeight();
		po2[6] = barb2.getX();
		po2[7] = barb2.getY() + barb2.getHeight();
		barb2Polygon = new Polygon(po2);
		barb2Polygon.setOrigin(barb2.getX(), barb2.getY());
		barb2Polygon.setRotation(150);
		barb2Cover = new Image(assets.pass28atlas.findRegion("barbcover"));
		barb2Cover.setPosition(423-barb2Cover.getWidth()/2, 569-barb2Cover.getHeight()/2);
		stage.addActor(barb2Cover);

		// checkCollision, the checklist and gameOver read each pustule's inner pustule actor, its
		// wound actor and its own visibility as task state.
		pustule1 = new Pustule(assets.pass28atlas, 0);
		pustule1.setPosition(89, 390);
		stage.addActor(pustule1);

		pustule2 = new Pustule(assets.pass28atlas, 1);
		pustule2.setPosition(364, 394);
		stage.addActor(pustule2);

		pustule3 = new Pustule(assets.pass28atlas, 2);
		pustule3.setPosition(55, 325);
		stage.addActor(pustule3);
		
		// Each bacterium moves along a trajectory set from these arguments; the sterilamp
		// eliminates it when the lamp point falls inside the bacterium's polygon.
		bacterial1 = new Bacterial(assets.pass28atlas, 1, assets);
		bacterial1.setTrajectory(123, 400, 70, 14, true);
		stage.addActor(bacterial1);
		
		bacterial2 = new Bacterial(assets.pass28atlas, 0, assets);
		bacterial2.setTrajectory(317, 428, 50, 11, true);
		stage.addActor(bacterial2);
		
		bacterial3 = new Bacterial(assets.pass28atlas, 0, assets);
		bacterial3.setTrajectory(308, 358, 100, 16, false);
		stage.addActor(bacterial3);
		
		bacterial4 = new Bacterial(assets.pass28atlas, 1, assets);
		bacterial4.setTrajectory(240, 300, 220, 21, true);
		stage.addActor(bacterial4);

		// Matches the gray cover in size, start position and layout, and both groups always move
		// together, so their middle pieces stay aligned. It is added before the tools, so the
		// tools draw above it, and touching it drags the view.
		background_cover = new Group();
		background_cover.setSize(720f, 1222f);
		background_cover.setPosition(-perspective.getWidth() / 2 + 240,
				-211);
		background_cover.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				 // While a tool is in use, the cover refuses the touch, so no view drag starts.
				 if (isUsingProp) {
					 return false;
				 } else {
					 touchX = x;
					 touchY = y;
					 
					 //check cueGroup
					if (cueGroup.getX() >= 0) {
						// Any touch on the scene slides an open checklist board back to x = -131.
						cueGroup.addAction(Actions.moveTo(-131, 730
								- cue_board.getHeight(),
								0.3f));
					}
				 }
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// x and y are local to background_cover, which moves with the finger, so the
				// offset stays relative to the grab point. For example, a grab at local (300, 500)
				// dragged to local (310, 495) moves both groups by (+10, -5); update() then clamps
				// them.
				float pX, pY;
				pX = perspective.getX();
				pY = perspective.getY();

				if (x != touchX) {
					pX = perspective.getX() + (x - touchX);
				}
				if (y != touchY) {
					pY = perspective.getY() + (y - touchY);
				}
				perspective.setPosition(pX, pY);
				background_cover.setPosition(pX, pY);
			}
		});
		stage.addActor(background_cover);
		// Black pieces laid out exactly like the gray ones, with the backgroundcover image in the
		// middle.
		background_coverDown = new Image(assets.pass28atlas.findRegion("black_cover"));
		background_coverDown.setSize(720f, 422f);
		background_coverDown.setPosition(0, 0);
		background_cover.addActor(background_coverDown);
		background_coverLeft = new Image(assets.pass28atlas.findRegion("black_cover"));
		background_coverLeft.setSize(240f, 244f);
		background_coverLeft.setPosition(0, 422);
		background_cover.addActor(background_coverLeft);
		background_coverMid = new Image(assets.pass28atlas.findRegion("backgroundcover"));
		background_coverMid.setPosition(240, 422);
		background_cover.addActor(background_coverMid);
		background_coverRight = new Image(assets.pass28atlas.findRegion("black_cover"));
		background_coverRight.setSize(240f, 244f);
		background_coverRight.setPosition(background_coverMid.getX()
				+ background_coverMid.getWidth(), 422);
		background_cover.addActor(background_coverRight);
		background_coverUp = new Image(assets.pass28atlas.findRegion("black_cover"));
		background_coverUp.setSize(720f, 556f);
		background_coverUp.setPosition(0,
				background_coverRight.getY() + background_coverRight.getHeight());
		background_cover.addActor(background_coverUp);

		//props initial
		sterilamp = new Sterilamp(assets.pass28atlas);
		// Centre at 480/5 = 96 minus half the lamp's width, 20 units below the bottom edge; the
		// same point is stored as its reset position.
		sterilamp.setPosition(480 / (propsNum + 1)
				- sterilamp.getWidth() / 2, -20);
		sterilamp.setResetPosition(480 / (propsNum + 1)
				- sterilamp.getWidth() / 2, -20);
		// Shared tool pattern: touch-down is refused while another tool is in use; otherwise it
		// records the touch point, brings the tool to the front and activates it. A drag moves the
		// tool by the offset, and release calls reset().
		sterilamp.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;

					sterilamp.toFront();
					// checkCollision lets the lamp eliminate bacteria only while isWork() is true.
					sterilamp.setWork(true);

					// check cue_board
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131, 730
								- cue_board.getHeight(),
								0.3f));
					}
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float pX, pY;
				pX = sterilamp.getX();
				pY = sterilamp.getY();

				if (x != touchX) {
					pX = sterilamp.getX() + (x - touchX);
				}
				if (y != touchY) {
					pY = sterilamp.getY() + (y - touchY);
				}
				sterilamp.setPosition(pX, pY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				sterilamp.reset();
			}
		});
		stage.addActor(sterilamp);

		laserKnife = new LaserKnife(assets.pass28atlas, assets);
		// Second column, centred at 960/5 = 192.
		laserKnife.setPosition(480 * 2 / (propsNum + 1)
				- laserKnife.getWidth() / 2, -20);
		laserKnife.setResetPosition(480 * 2 / (propsNum + 1)
				- laserKnife.getWidth() / 2, -20);
		laserKnife.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;

					laserKnife.toFront();
					// checkCollision tests the knife's lightning point only while the knife is
					// working.
					laserKnife.setWork(true);

					// check cue_board
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131, 730
								- cue_board.getHeight(),
								0.3f));
					}
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float pX, pY;
				pX = laserKnife.getX();
				pY = laserKnife.getY();

				if (x != touchX) {
					pX = laserKnife.getX() + (x - touchX);
				}
				if (y != touchY) {
					pY = laserKnife.getY() + (y - touchY);
				}
				laserKnife.setPosition(pX, pY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				laserKnife.reset();
			}
		});
		stage.addActor(laserKnife);

		ointment = new Ointment(assets.pass28atlas, assets);
		// Third column, centred at 1440/5 = 288.
		ointment.setPosition(480 * 3 / (propsNum + 1)
				- ointment.getWidth() / 2, -20);
		ointment.setResetPosition(480 * 3 / (propsNum + 1)
				- ointment.getWidth() / 2, -20);
		ointment.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;

					// For the ointment, checkCollision reads isTouched rather than a work flag, so
					// wounds are treated only while it is held.
					ointment.isTouched = true;
					ointment.toFront();

					// check cue_board
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131, 730
								- cue_board.getHeight(),
								0.3f));
					}
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float pX, pY;
				pX = ointment.getX();
				pY = ointment.getY();

				if (x != touchX) {
					pX = ointment.getX() + (x - touchX);
				}
				if (y != touchY) {
					pY = ointment.getY() + (y - touchY);
				}
				ointment.setPosition(pX, pY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				ointment.isTouched = false;
				ointment.reset();
			}
		});
		stage.addActor(ointment);

		barbtweezers = new Barbtweezers(assets.pass28atlas, assets);
		// Fourth column, centred at 1920/5 = 384.
		barbtweezers.setPosition(480 * 4 / (propsNum + 1)
				- barbtweezers.getWidth() / 2, -20);
		barbtweezers.setResetPosition(480 * 4 / (propsNum + 1)
				- barbtweezers.getWidth() / 2, -20);
		barbtweezersListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;

					// checkCollision can grab a barb only while isTouched is true, that is,
					// between touch-down and release.
					barbtweezers.isTouched = true;
					barbtweezers.toFront();

					// check cue_board
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131, 730
								- cue_board.getHeight(),
								0.3f));
					}
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float pX, pY;
				pX = barbtweezers.getX();
				pY = barbtweezers.getY();

				if (x != touchX) {
					pX = barbtweezers.getX() + (x - touchX);
				}
				if (y != touchY) {
					pY = barbtweezers.getY() + (y - touchY);
				}
				barbtweezers.setPosition(pX, pY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				barbtweezers.isTouched = false;
				barbtweezers.reset();
			}
		};
		barbtweezers.addListener(barbtweezersListener);
		stage.addActor(barbtweezers);
		
		// Checklist board: a tap toggles it, and a horizontal fling opens or closes it by
		// direction, but only when no slide is already running.
		cueGroup = new Group();
		cueGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (cueGroup.getActions().size == 0) {
					// An x of -50 or less counts as closed; the closed x is -131, the open x is 0,
					// and y is always 730 minus the board height.
					if (cueGroup.getX() <= -50) {
						cueShowTime = 0;
						cueGroup
						.addAction(Actions.moveTo(0, 730
								- cue_board.getHeight(), 0.3f));
					} else {
						cueGroup
						.addAction(Actions.moveTo(-131, 730
								- cue_board.getHeight(), 0.3f));
					}
				}
				
			}
		});
		cueGroup.addListener(new ActorGestureListener() {
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if (cueGroup.getActions().size == 0) {
					// A rightward fling opens a closed board and a leftward fling closes an open
					// one; any other combination does nothing.
					if (cueGroup.getX() <= -50 && velocityX > 0) {
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730
								- cue_board.getHeight(),
								0.3f));
					} else if (cueGroup.getX() > -50
							&& velocityX < 0) {
						cueGroup
						.addAction(Actions.moveTo(-131, 730
								- cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		// Placed in perspective_stage so the board draws above the gray cover and stays put when
		// the covers move.
		perspective_stage.addActor(cueGroup);
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		cueGroup.setPosition(0, 730
				- cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight() / 2);
		// Slots form a 2x2 grid: column i%2 shifts x by 58 and row i/2 shifts y down by 45, so
		// slot 3 sits at (103, board height - 100).
		cue_checkbox = new Image[4];
		for(int i=0; i<cue_checkbox.length;i++) {
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			cue_checkbox[i].setPosition(i % 2 * 58 + 45,
					cue_board.getHeight() - 55 - i / 2 * 45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		// Ticks share the checkbox positions, rotate about their centre and stay hidden until
		// their task finishes.
		cue_tick = new Image[4];
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(i % 2 * 58 + 45,
					cue_board.getHeight() - 55 - i / 2 * 45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2,
					cue_tick[i].getHeight() / 2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		// Question marks and tool pictures sit 35 units left of and 5 units below the checkboxes;
		// a finished task swaps the mark for the picture.
		cue_mark = new Image[4];
		cue_image = new Image[4];
		cue_image[0] = new Image(assets.pass28atlas.findRegion("cue_sterilamp"));
		cue_image[1] = new Image(assets.pass28atlas.findRegion("cue_laser_knife"));
		cue_image[2] = new Image(assets.pass28atlas.findRegion("cue_ointment"));
		cue_image[3] = new Image(assets.pass28atlas.findRegion("cue_barbtweezers"));
		for (int i = 0; i < cue_image.length; i++) {
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			cue_mark[i].setPosition(i % 2 * 58 + 10,
					cue_board.getHeight() - 60 - i / 2 * 45);
			cueGroup.addActor(cue_mark[i]);
			
			cue_image[i].setPosition(i % 2 * 58 + 10,
					cue_board.getHeight() - 60 - i / 2 * 45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}
		
		//great fx
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);

		 // Total time is 55. Remaining time starts from Data.level28_left_time, the same field
		 // gameOver writes back before returning to level28Screen.
		 initTotalTime(55);
		 setLeftTime(Data.getInstance().level28_left_time);
		 initEndTiming();
		 initEndClear();

		// 暂停按钮
		Button.ButtonStyle pauseButtonStyle = new Button.ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		pauseButton.setPosition(10, 800 - pauseButton.getHeight() - 10);
		pauseButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// When the player is not ad-free, message 5 is sent before the panel is shown, as
				// in the back-key path.
				if (!Data.getInstance().isAdFree()) {
					Platform.getHandler(MainActivity.getInstance())
					.sendEmptyMessage(5);
				}

				pauseGroup.setVisible(true);
				pause_black_cover.setVisible(true);
				gameIsPause = true;
			}
		});
		ui_stage.addActor(pauseButton);
		pause_black_cover = new Image(
				assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		// Full-screen cover at half opacity, placed behind the pause panel in the UI stage.
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
		// swallows clicks behind the pause panel
		pause_black_cover.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

			}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);

		pauseGroup = new Group();
		pauseGroup.setPosition(20, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);

		// Nine-patch with 20-unit borders and a 400x160 middle, giving a 440x200 panel; the title
		// is centred horizontally across the panel's top edge.
		NinePatch dialogNinePatch = new NinePatch(
				assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20,
				20);
		dialogNinePatch.setMiddleHeight(160);
		dialogNinePatch.setMiddleWidth(400);
		pauseBoard = new Image(dialogNinePatch);
		pauseGroup.addActor(pauseBoard);
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		pauseTitle.setPosition(pauseBoard.getWidth() / 2
				- pauseTitle.getWidth() / 2, pauseBoard.getHeight()
				- pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);
		Button.ButtonStyle quitButtonStyle = new Button.ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(30, 40);
		// The back key defers the screen change to render through isCanSetScreen, but this button
		// unloads the atlases and switches screens at once, then logs the one-time Flurry event.
		quitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				Data.getInstance().initLevel28();

				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass28atlas_low.atlas");
					assets.manager.unload("data/bg1atlas_low.atlas");
					mainGame.loadingResoureScreen
							.setState(49);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass28atlas.atlas");
					assets.manager.unload("data/bg1atlas.atlas");
					mainGame.setScreen(mainGame.selectTimingScreen);
				}
				if (!Data.getInstance().getFlurryPrefs()
						.getBoolean("level3_28", false)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("level3", "level3_28");
					FlurryAgent.logEvent("level", map);
					Data.getInstance().getFlurryPrefs()
							.putBoolean("level3_28", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);
		Button.ButtonStyle replayButtonStyle = new Button.ButtonStyle();
		replayButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_replay"));
		replayButton = new NewButton(replayButtonStyle);
		replayButton.setPosition(pauseBoard.getWidth() / 2
				- replayButton.getWidth() / 2, 40);
		// Spends energy through Data.useEnergy(); on success it resets level-28 data and reopens
		// level28Screen, otherwise it shows a prompt and sets prompt_state to 1.
		replayButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (Data.getInstance().useEnergy()) {
					Platform.getHandler(MainActivity.getInstance())
					.sendEmptyMessage(6);

					AudioManager.getInstance().stopMusic();
					AudioManager.getInstance().play(assets.sound_button_long);
					Data.getInstance().initLevel28();

					mainGame.setScreen(mainGame.level28Screen);
				} else {
					showPrompt("No energy, please wait OR buy");
					prompt_state = 1;
				}

			}
		});
		pauseGroup.addActor(replayButton);
		Button.ButtonStyle continueButtonStyle = new Button.ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth()
				- 30, 40);
		// Hides the panel and clears gameIsPause, so render resumes logic; message 6 is sent
		// whatever the ad-free state.
		continueButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);

				Platform.getHandler(MainActivity.getInstance())
						.sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause = false;
			}
		});
		pauseGroup.addActor(continueButton);

		// TimingScreen's show runs only after every actor of this screen exists.
		super.show();
	}

	/**
	 * Removes all actors from the game and cover stages after TimingScreen's hide; the next show()
	 * builds fresh ones.
	 */
	@Override
	public void hide() {
		super.hide();
		stage.clear();
		perspective_stage.clear();
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	/**
	 * Each stage is checked for null before being disposed, in case show() never created it.
	 */
	@Override
	public void dispose() {
		super.dispose();

		if (stage != null) {
			stage.dispose();
		}
		if (perspective_stage != null) {
			perspective_stage.dispose();
		}
	}

	// 碰撞检测
	public void checkCollision() {
		// The knife strikes at most one pustule per frame, trying pustules 1, 2 and 3 in order; it
		// needs a visible pustule head and a working knife.
		if (pustule1.getRectangle().contains(laserKnife.getLightningPoint())&&pustule1.pustule.isVisible()
				&& laserKnife.isWork()) {
			pustule1.isStruck();
		} else if (pustule2.getRectangle().contains(laserKnife.getLightningPoint())&&pustule2.pustule.isVisible()&&laserKnife.isWork()) {
			pustule2.isStruck();
		} else if (pustule3.getRectangle().contains(laserKnife.getLightningPoint())&&pustule3.pustule.isVisible()&&laserKnife.isWork()) {
			pustule3.isStruck();
		}
		
		// Ointment treats only a pustule whose wound shows, and only when the whole ointment
		// rectangle lies inside the pustule rectangle; at most one pustule is treated and squeezed
		// per frame.
		if (ointment.isTouched && pustule1.getRectangle().contains(ointment.getRectangle())&&pustule1.wound.isVisible()) {
			pustule1.isTreated();
			ointment.squeeze();
		} else if (ointment.isTouched && pustule2.getRectangle().contains(ointment.getRectangle())&&pustule2.wound.isVisible()) {
			pustule2.isTreated();
			ointment.squeeze();
		} else if (ointment.isTouched && pustule3.getRectangle().contains(ointment.getRectangle())&&pustule3.wound.isVisible()) {
			pustule3.isTreated();
			ointment.squeeze();
		}
		
		// Bacteria are checked one by one, so a single lamp point can eliminate several
		// overlapping bacteria in the same frame.
		if (bacterial1.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y) && sterilamp.isWork()) {
			bacterial1.isEliminated();
		}
		if (bacterial2.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y) && sterilamp.isWork()) {
			bacterial2.isEliminated();
		}
		if (bacterial3.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y) && sterilamp.isWork()) {
			bacterial3.isEliminated();
		}
		if (bacterial4.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y) && sterilamp.isWork()) {
			bacterial4.isEliminated();
		}
		
		// A grab needs the tweezers held with their point inside a barb polygon, no barb already
		// clamped, and the barb still visible.
		if (barbtweezers.isTouched
				&& barb1Polygon.contains(barbtweezers.getTweezersPoint().x,
						barbtweezers.getTweezersPoint().y)) {
			if (isClamp) {
				if (barb1.isVisible()) {
					// isUsingProp makes every tool and the cover refuse new touches until the pull
					// finishes.
					isUsingProp = true;
					// Places the tweezers relative to the barb's centre using the same 27 and -115
					// offsets that are passed to pinch.
					barbtweezers.setPosition(barb1.getX() + barb1.getWidth()
							/ 2 - 32 + 27, barb1.getY()
							+ barb1.getHeight() / 2 - 182
							- 115);
					// Drops the drag listener's touch focus, so the drag in progress stops moving
					// the tweezers.
					stage.removeTouchFocus(barbtweezersListener,
							barbtweezers, barbtweezers, 0, 0);
					barbtweezers.clear();
					barbtweezers.pinch(barb1, 27, -115, 0, 0, -150);
					barb1Cover.toFront();
					// The barb image is hidden once it is held, but barb1IsHealed stays false
					// until the pull animation ends.
					barb1.setVisible(false);
					// Centres both covers on the tweezers point, 60 units higher; for a point at
					// (200, 500) this gives x = 200 - 360 = -160 and y = 500 - 611 + 60 = -51, and
					// update() clamps the result afterwards.
					background_cover.setPosition(barbtweezers.getTweezersPoint().x
							- perspective.getWidth() / 2, barbtweezers.getTweezersPoint().y
							- perspective.getHeight() / 2 + 60);
					perspective.setPosition(barbtweezers.getTweezersPoint().x
							- perspective.getWidth() / 2, barbtweezers.getTweezersPoint().y
							- perspective.getHeight() / 2 + 60);
					isClamp = false;
					isCanPull = true;
					// A new gesture listener is added on each grab; the clearListeners call at the
					// end of the pull removes it again.
					barbtweezers.addListener(new ActorGestureListener() {
						@Override
						public void fling(InputEvent event, float velocityX,
								float velocityY, int button) {
							if (isCanPull) {
								// Only a fling with velocityY below -200 pulls. The tweezers ease
								// 18 right and 31.2 down over 0.7 s, wait 0.5 s, then slide to
								// (480, 170) before the runnable restores the normal state.
								if (velocityY < -200) {
									barbtweezers.addAction(Actions.sequence(Actions.moveBy(18, -31.2f, 0.7f,
											Interpolation.pow4In), Actions.delay(0.5f),  
									Actions.moveTo(480, 170,
                                            0.5f),
											Actions.run(new Runnable() {
												@Override
												public void run() {
													// Marks the barb healed, swaps the gesture listener
													// back for the drag listener, returns the tweezers
													// home, hides the cover and allows the next grab.
													isUsingProp = false;
													barb1IsHealed = true;
													barbtweezers.clearListeners();
													barbtweezers.resetPosition();
													barbtweezers.addListener(barbtweezersListener);
													barb1Cover.setVisible(false);
													isClamp = true;
												}
											})));
									// Cleared at once, so another fling during the animation is
									// ignored.
									isCanPull = false;
								}
							}
						}
					});
				}
			}
		} else if (barbtweezers.isTouched
				&& barb2Polygon.contains(barbtweezers.getTweezersPoint().x,
						barbtweezers.getTweezersPoint().y)) {
			// Mirrors the first barb, with offsets -40 and -108, a rotation of 150, a 50-unit lift
			// for the covers and an 18-unit pull to the left.
			if (isClamp) {
				if (barb2.isVisible()) {
					isUsingProp = true;
					barbtweezers.setPosition(barb2.getX() + barb2.getWidth()
							/ 2 - 32 - 40,  barb2.getY()
							+ barb2.getHeight() / 2 - 182
							- 108);
					stage.removeTouchFocus(barbtweezersListener,
							barbtweezers, barbtweezers, 0, 0);
					barbtweezers.clear();
					barbtweezers.pinch(barb2, -40, -108, 0, 0, 150);
					barb2Cover.toFront();
					barb2.setVisible(false);
					background_cover.setPosition(barbtweezers.getTweezersPoint().x
							- perspective.getWidth() / 2, barbtweezers.getTweezersPoint().y
							- perspective.getHeight() / 2 + 50);
					perspective.setPosition(barbtweezers.getTweezersPoint().x
							- perspective.getWidth() / 2, barbtweezers.getTweezersPoint().y
							- perspective.getHeight() / 2 + 50);
					isClamp = false;
					isCanPull = true;
					barbtweezers.addListener(new ActorGestureListener() {
						@Override
						public void fling(InputEvent event, float velocityX,
								float velocityY, int button) {
							if (isCanPull) {
								if (velocityY < -200) {
									barbtweezers.addAction(Actions.sequence(Actions.moveBy(-18, -31.2f, 0.7f,
											Interpolation.pow4In), Actions.delay(0.5f),
									Actions.moveTo(480, 170, 0.5f),
											Actions.run(new Runnable() {
												@Override
												public void run() {
													isUsingProp = false;
													barb2IsHealed = true;
													barbtweezers.clearListeners();
													barbtweezers.resetPosition();
													barbtweezers.addListener(barbtweezersListener);
													barb2Cover.setVisible(false);
													isClamp = true;
												}
											})));
									isCanPull = false;
								}
							}

						}
					});
				}
			}
		}
	}

	public void update() {
		// Clamps both cover groups to x in [-240, 0] and y in [-422, 0]; at x = -240 the right
		// edge is at 720 - 240 = 480, and at y = -422 the top is at 1222 - 422 = 800, so the
		// screen stays covered.
		if (perspective.getX() >= 0) {
			perspective.setX(0);
		}
		if (perspective.getY() >= 0) {
			perspective.setY(0);
		}
		if (perspective.getX() <= -240) {
			perspective.setX(-240);
		}
		if (perspective.getY() <= -422) {
			perspective.setY(-422);
		}

		if (background_cover.getX() >= 0) {
			background_cover.setX(0);
		}
		if (background_cover.getY() >= 0) {
			background_cover.setY(0);
		}
		if (background_cover.getX() <= -240) {
			background_cover.setX(-240);
		}
		if (background_cover.getY() <= -422) {
			background_cover.setY(-422);
		}
	}

	void cueBoardUpdate(float delta) {
		// hide the cue board after it has been shown for a while
		if (cueGroup.getX() >= 0) {
			// The timer counts only while the board is open and resets whenever it opens, so the
			// board closes 6 seconds after the latest opening, provided no slide is running.
			cueShowTime += delta;
			if (cueShowTime >= 6) {
				if (cueGroup.getActions().size == 0) {
					cueShowTime = 0;
					cueGroup
							.addAction(Actions.moveTo(-131, 730
									- cue_board.getHeight(), 0.3f));
				}
			}
		}
		
		// Task 0 completes once all four bacteria are hidden. The tick's own visibility makes each
		// task fire only once, with a board wiggle of +5, -10 and +5 degrees and the Great effect.
		if (!bacterial1.isVisible() && !bacterial2.isVisible() && !bacterial3.isVisible() && !bacterial4.isVisible() && !cue_tick[0].isVisible()) {
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		
		// Task 1 needs only the inner pustule heads hidden, which happens before the wounds are
		// treated.
		if (!pustule1.pustule.isVisible() && !pustule2.pustule.isVisible() && !pustule3.pustule.isVisible() && !cue_tick[1].isVisible()) {
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		
		// Task 2 needs the pustule actors themselves hidden, which also happens when removeDisease
		// clears them.
		if (!pustule1.isVisible() && !pustule2.isVisible() && !pustule3.isVisible() && !cue_tick[2].isVisible()) {
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		
		// Task 3 uses the healed flags, because a clamped barb is hidden before its pull has
		// finished.
		if (barb1IsHealed && barb2IsHealed && !cue_tick[3].isVisible()) {
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);
			cue_tick[3].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		
		// Once all four ticks show, clearDisable() is called, guarded by clearGroup's touchable
		// state so it runs once.
		if (cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible() && cue_tick[3].isVisible()) {
			if (clearGroup.getTouchable() != Touchable.disabled) {
				clearDisable();
			}
		}
	}
	
	/**
	 * Handles one category per call, in task order: bacteria while any remain, otherwise pustules,
	 * otherwise unhealed barbs. Each target gets a pooled flash, and it is hidden in the flash
	 * callback 0.2 s later. flurryFirstUse(28) runs on every call.
	 */
	@Override
	public void removeDisease() {
		if (!bacterial1.isVisible() && !bacterial2.isVisible() && !bacterial3.isVisible() && !bacterial4.isVisible()) {
			if (!pustule1.isVisible() && !pustule2.isVisible() && !pustule3.isVisible()) {
				if (!barb1IsHealed || !barb2IsHealed) {
					if (!barb1IsHealed) {
						// Flash positions are offset from each barb's centre: 20 right and 120
						// down for the first barb, 20 left for the second.
						RemoveFlash(barb1.getX() + barb1.getWidth()/2 + 20, barb1.getY()+barb1.getHeight()/2 - 120, new Runnable() {
							@Override
							public void run() {
								barb1.setVisible(false);
								barb1Cover.setVisible(false);
								barb1IsHealed = true;
							}
						});
					}
					if (!barb2IsHealed) {
						RemoveFlash(barb2.getX() + barb2.getWidth()/2 - 20, barb2.getY()+barb2.getHeight()/2 - 120, new Runnable() {
							@Override
							public void run() {
								barb2.setVisible(false);
								barb2Cover.setVisible(false);
								barb2IsHealed = true;
							}
						});
					}
				}
			} else {
				if (pustule1.isVisible()) {
					RemoveFlash(pustule1.getX()+pustule1.getWidth()/2 + 15, pustule1.getY()+pustule1.getHeight()/2 + 20, new Runnable() {
						@Override
						public void run() {
							// Hides both the inner pustule and the actor, so tasks 1 and 2 tick
							// together.
							pustule1.pustule.setVisible(false);
							pustule1.setVisible(false);
						}
					});
				}
				if (pustule2.isVisible()) {
					RemoveFlash(pustule2.getX()+pustule2.getWidth()/2 + 15, pustule2.getY()+pustule2.getHeight()/2 + 20, new Runnable() {
						@Override
						public void run() {
							pustule2.pustule.setVisible(false);
							pustule2.setVisible(false);
						}
					});
				}
				if (pustule3.isVisible()) {
					RemoveFlash(pustule3.getX()+pustule3.getWidth()/2 + 15, pustule3.getY()+pustule3.getHeight()/2 + 20, new Runnable() {
						@Override
						public void run() {
							pustule3.pustule.setVisible(false);
							pustule3.setVisible(false);
						}
					});
				}
			}
		} else {
			if (bacterial1.isVisible()) {
				RemoveFlash(bacterial1.getX()+bacterial1.getWidth()/2, bacterial1.getY()+bacterial1.getHeight()/2, new Runnable() {
					@Override
					public void run() {
						bacterial1.setVisible(false);
					}
				});
			}
			if (bacterial2.isVisible()) {
				RemoveFlash(bacterial2.getX()+bacterial2.getWidth()/2, bacterial2.getY()+bacterial2.getHeight()/2, new Runnable() {
					@Override
					public void run() {
						bacterial2.setVisible(false);
					}
				});
			}
			if (bacterial3.isVisible()) {
				RemoveFlash(bacterial3.getX()+bacterial3.getWidth()/2, bacterial3.getY()+bacterial3.getHeight()/2, new Runnable() {
					@Override
					public void run() {
						bacterial3.setVisible(false);
					}
				});
			}
			if (bacterial4.isVisible()) {
				RemoveFlash(bacterial4.getX()+bacterial4.getWidth()/2, bacterial4.getY()+bacterial4.getHeight()/2, new Runnable() {
					@Override
					public void run() {
						bacterial4.setVisible(false);
					}
				});
			}
		}
		flurryFirstUse(28);
	}
	
	void RemoveFlash(final Vector2 point, final Runnable runnable) {
		final float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime),
				Actions.run(runnable), Actions.run(new Runnable() {
					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				})));
	}
	
	/**
	 * Takes a flash from the pool, adds it to ui_stage and shows it at (x, y); after 0.2 s it runs
	 * the caller's runnable and then frees the flash back to the pool, in that order.
	 */
	void RemoveFlash(final float x, final float y, final Runnable runnable) {
		final float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime),
				Actions.run(runnable), Actions.run(new Runnable() {
					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				})));
	}
	
	// 全部治疗完成后返回第28关主界面
	public void gameOver() {
		if (barb1IsHealed && barb2IsHealed && !pustule1.isVisible()
				&& !pustule2.isVisible() && !pustule3.isVisible() && !bacterial1.isVisible() && ! bacterial2.isVisible() && !bacterial3.isVisible() && !bacterial4.isVisible()
				&& !gameIsFinish) {
			// gameIsFinish is set first so this branch fires once; the completion flag and the
			// remaining time are stored in Data before the screen switches.
			gameIsFinish = true;
			Data.getInstance().level28_endoscopIsComplete = true;
			Data.getInstance().level28_left_time = getLeftTime();

			mainGame.setScreen(mainGame.level28Screen);
		}
	}

	/**
	 * Leaves like the pause Quit button, minus the Flurry event: it resets level-28 data, unloads
	 * this stage's atlases and picks the next screen by pTypeIsLow.
	 */
	@Override
	void failedBackClick() {
		AudioManager.getInstance().play(assets.sound_button_long);
		Data.getInstance().initLevel28();
		if (mainGame.pTypeIsLow) {
			assets.manager.unload("data/pass28atlas_low.atlas");
			assets.manager.unload("data/bg1atlas_low.atlas");
			mainGame.loadingResoureScreen
					.setState(49);
			mainGame.setScreen(mainGame.loadingResoureScreen);
		} else {
			assets.manager.unload("data/pass28atlas.atlas");
			assets.manager.unload("data/bg1atlas.atlas");
			mainGame.setScreen(mainGame.selectTimingScreen);
		}
	}

	/**
	 * Same energy check and outcome as the pause Replay button.
	 */
	@Override
	void failedReplayClick() {
		if (Data.getInstance().useEnergy()) {
			Platform.getHandler(MainActivity.getInstance())
					.sendEmptyMessage(6);

			AudioManager.getInstance().stopMusic();
			AudioManager.getInstance().play(assets.sound_button_long);
			Data.getInstance().initLevel28();

			mainGame.setScreen(mainGame.level28Screen);
		} else {
			showPrompt("No energy, please wait OR buy");
			prompt_state = 1;
		}
	}

	/**
	 * Cancels any touch in progress and leaves isUsingProp true, so no tool or cover drag can
	 * start after failure, then logs a failed event.
	 */
	@Override
	void GameFailedOther() {
		stage.cancelTouchFocus();
		isUsingProp = true;

		Map<String, String> map = new HashMap<String, String>();
		map.put("failednum", "failed_04");
		FlurryAgent.logEvent("failed", map);
	}
}
