/*
 * Runs one timed dental level on two scene2d stages: `stage` holds the patient, the targets and a
 * two-page tool tray, and `ui_stage` holds pause, result and flash overlays. The targets are a
 * barb in a wound, eight residues on the teeth, two pustules and three oil stains. `show` loads
 * the level atlases synchronously, resets the flags through `init`, builds every actor and
 * listener, then calls `super.show()` and `GameStart`. Each unpaused frame, `render` picks the
 * face from `state`, tests the dragged tools against the targets, updates the task board and
 * checks whether every target is hidden. Tool listeners share `touchX`/`touchY` and the
 * `isUsingProp` lock. Leaving the level unloads both atlases and picks the next screen from
 * `pTypeIsLow`.
 */
package com.ixvelor.thedentist.screen;

import static com.badlogic.gdx.math.Interpolation.pow2;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Pool;
import com.doodlemobile.gamecenter.Platform;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;
import com.ixvelor.thedentist.CollisionImage;
import com.ixvelor.thedentist.Data;
import com.ixvelor.thedentist.ExpressionAct;
import com.ixvelor.thedentist.ExpressionManager;
import com.ixvelor.thedentist.FlashEffectManager;
import com.ixvelor.thedentist.FlashSpine;
import com.ixvelor.thedentist.GameStage;
import com.ixvelor.thedentist.MainActivity;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.NewInputMultiplexer;
import com.ixvelor.thedentist.PhotoSpine;
import com.ixvelor.thedentist.ShowGreat;
import com.ixvelor.thedentist.TheDentist;
import com.ixvelor.thedentist.props.Barbtweezers;
import com.ixvelor.thedentist.props.Cross;
import com.ixvelor.thedentist.props.Hook;
import com.ixvelor.thedentist.props.Needle;
import com.ixvelor.thedentist.props.Syringe;
import com.ixvelor.thedentist.props.TissueBox;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Level26Screen extends TimingScreen {
	/**
	 * `barbcoverDown`, `barb` and `barbcoverUp` are stacked in that order inside `barb_wound`, so
	 * the barb is drawn between the two halves of the cover. `newbarbcoverUp` is created only when
	 * the tweezers clamp the barb.
	 */
	Image background, girl, barb, barbcoverUp, barbcoverDown,
			newbarbcoverUp;
	/**
	 * Turned -15 degrees about local (31, 14); `gameOver`, `cueBoardUpdate` and `removeDisease`
	 * read its visibility as the test for whether the barb is gone.
	 */
	Group barb_wound;
	Image oilstain1, oilstain2, oilstain3;
	/**
	 * Hit area in stage coordinates for the tweezers tip. It copies the group's position, origin
	 * and rotation by hand, so moving or turning `barb_wound` also means updating this polygon.
	 */
	Polygon barbPolygon;
	/**
	 * Computed once from the stain positions; they do not follow the images if they move. The
	 * rectangles for stains 2 and 3 cover only a horizontal band of each image.
	 */
	Rectangle oilstain1Rectangle, oilstain2Rectangle, oilstain3Rectangle;
	/**
	 * Row 0 is the upper arch and row 1 the lower; columns 7-i are horizontal mirrors of columns
	 * i.
	 */
	Image[][] teeth;
	/**
	 * Each residue is knocked off by the hook and guarded by the matching `isPinchN` flag while
	 * its fall animation runs.
	 */
	CollisionImage residue1, residue2, residue3, residue4, residue5, residue6,
			residue7, residue8;
	/**
	 * Drained by the syringe; hiding both completes task 1 on the cue board.
	 */
	CollisionImage pustule1, pustule2;
	GameStage stage;
	ExpressionManager expressionManager;
	ExpressionAct expressionAct;
	ShowGreat great;

	NewButton left_board, right_board;
	/**
	 * Two tray pages 480 units apart. `propsBoard` holds the hook, syringe, needle, tweezers and
	 * cross, and `propsBoard2` holds the tissue box.
	 */
	Group propsBoard, propsBoard2;
	Hook hook;
	Needle needle;
	Syringe syringe;
	Barbtweezers barbtweezers;
	TissueBox tissueBox;
	Cross cross;
	Image board, board2;

	/**
	 * Finish-sequence effects on `ui_stage`, so they keep animating after `gameIsPause` freezes
	 * `stage`.
	 */
	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	NewButton done;
	Image flashCover;

	// cue
	Group cueGroup;
	Image cue_board;
	float cueShowTime;
	/**
	 * Indexed by task: 0 barb, 1 pustules, 2 residues, 3 oil stains; the order of `cue_image` must
	 * match the checks in `cueBoardUpdate`.
	 */
	Image[] cue_checkbox, cue_mark, cue_tick, cue_image;

	// pause
	Image pause_black_cover;
	/**
	 * The pause button slides in from off-screen; the other three live in `pauseGroup`.
	 */
	NewButton pauseButton, replayButton, continueButton, quitButton;
	// pauseWindow
	Image pauseBoard;
	Group pauseGroup;
	Image pauseTitle;
	/**
	 * While true, `render` skips the expressions, the collision checks, `stage.act` and
	 * `countDown`, but `ui_stage` still acts and draws.
	 */
	boolean gameIsPause;

	/**
	 * Full-screen black image faded out at show time to give a fade-in from black.
	 */
	Image transformEffect;
	Image frame;
	/**
	 * Rebuilt by `init` on every show; recycles the flash effects used by `RemoveFlash`.
	 */
	Pool<FlashEffectManager> flashPool;

	/**
	 * Face selector read by `chooseExpression`: 0 idle, 1 syringe held for 0.5 s, 2 syringe in a
	 * pustule, 3 barb being pulled.
	 */
	int state = 0;
	/**
	 * `fear_value` starts at 1 and goes up once for the syringe and once for the tweezers; any
	 * value of 2 or more picks the second idle face. `touchX`/`touchY` hold the local grab point
	 * of whichever tool is being dragged.
	 */
	float fear_value = 1, touchX, touchY;
	/**
	 * `isIn` allows the syringe to enter a pustule and `isInhale` waits for its downward fling.
	 * `isPinchN` is false while residue N animates, so the per-frame check does not restart it.
	 * `isClamp` and `isCanPull` gate the barb clamp and the pull.
	 */
	boolean isIn = true, isInhale = false, isPinch1 = true, isPinch2 = true,
			isPinch3 = true, isPinch4 = true, isPinch5 = true, isPinch6 = true,
			isPinch7 = true, isPinch8 = true, isClamp = true, isCanPull = false;
	/**
	 * Make sure each tool raises `fear_value` only once per run.
	 */
	boolean isUseSyringe = false, isUseBarbtweezers = false;

	/**
	 * Horizontal rubbing gathered so far on each oil stain by the tissue pan listener.
	 */
	float panDistance1 = 0f, panDistance2 = 0f, panDistance3 = 0f;
	/**
	 * Cleared while any stain is fading, which pauses rubbing progress on all three stains until
	 * the fade finishes.
	 */
	boolean oilstainIsCleaning = true;

	/**
	 * Kept so the drag listener can be passed to `removeTouchFocus` and re-added after the syringe
	 * or tweezers finishes its locked animation.
	 */
	InputListener syringeListener, barbtweezersListener;

	/**
	 * Only stores the shared game objects; the scene is built in `show`, not here.
	 */
	public Level26Screen(TheDentist mainGame, SpriteBatch batch,
			Assets assets) {
		super(mainGame, batch, assets);
	}

	/**
	 * Resets every per-run flag and counter so that `mainGame.setScreen(level26Screen)` from
	 * replay starts a fresh run on the same instance. Must run before the listeners built in
	 * `show` can read these fields.
	 */
	void init() {
		expressionManager = new ExpressionManager(assets.pass26atlas, 2);
		gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;

		state = 0;
		fear_value = 1;
		isUsingProp = false;
		isUseSyringe = false;
		isUseBarbtweezers = false;
		isIn = true;
		isInhale = false;
		isPinch1 = true;
		isPinch2 = true;
		isPinch3 = true;
		isPinch4 = true;
		isPinch5 = true;
		isPinch6 = true;
		isPinch7 = true;
		isPinch8 = true;
		isClamp = true;
		isCanPull = false;

		panDistance1 = 0f;
		panDistance2 = 0f;
		panDistance3 = 0f;
		oilstainIsCleaning = true;

		cueShowTime = 0;

		// Creates `FlashEffectManager` instances on demand when the pool is empty.
		flashPool = new Pool<FlashEffectManager>() {

			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}

	/**
	 * Per frame: clear, update the game stage unless paused, draw both stages, then handle a
	 * requested screen switch before the base class render.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Pausing skips `stage.act`, so every running tool and target animation freezes along with
		// the countdown.
		if (!gameIsPause) {
			chooseExpression();
			if (gameIsStart) {
				checkCollision();
				cueBoardUpdate(delta);
				gameOver();
			}

			stage.act();
			countDown(delta);
		}

		// Drawn even while paused, so the frozen scene stays visible under the pause window.
		stage.draw();

		ui_stage.act();
		ui_stage.draw();

		// Set by the Back-key handler. Unloads the atlases loaded in `show` and switches screen;
		// the low-quality path goes through the loading screen instead.
		if (isCanSetScreen) {
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass26atlas_low.atlas");
				assets.manager.unload("data/bg2atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(49);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			} else {
				assets.manager.unload("data/pass26atlas.atlas");
				assets.manager.unload("data/bg2atlas.atlas");
				mainGame.setScreen(mainGame.selectTimingScreen);
			}
		}
		// Still runs in the frame where the screen was switched.
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {

	}

	/**
	 * Loads the level atlas and the background atlas synchronously, spinning on `update()` until
	 * each is done. Each atlas is loaded only if it is not loaded yet, and the `_low` variants are
	 * used when `pTypeIsLow` is set.
	 */
	@Override
	public void show() {
		if (mainGame.pTypeIsLow) {
			if (!assets.manager.isLoaded("data/pass26atlas_low.atlas")) {
				assets.manager.load("data/pass26atlas_low.atlas",
						TextureAtlas.class);
				while (!assets.manager.update()) {
					;
				}
				assets.pass26atlas = assets.manager.get(
						"data/pass26atlas_low.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg2atlas_low.atlas")) {
				assets.manager.load("data/bg2atlas_low.atlas",
						TextureAtlas.class);
				while (!assets.manager.update()) {
					;
				}
				assets.bg2atlas = assets.manager.get("data/bg2atlas_low.atlas",
						TextureAtlas.class);
			}
		} else {
			if (!assets.manager.isLoaded("data/pass26atlas.atlas")) {
				assets.manager.load("data/pass26atlas.atlas",
						TextureAtlas.class);
				while (!assets.manager.update()) {
					;
				}
				assets.pass26atlas = assets.manager.get("data/pass26atlas.atlas",
						TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg2atlas.atlas")) {
				assets.manager.load("data/bg2atlas.atlas",
						TextureAtlas.class);
				while (!assets.manager.update()) {
					;
				}
				assets.bg2atlas = assets.manager.get("data/bg2atlas.atlas",
						TextureAtlas.class);
			}
		}
		// Flags are reset before any actor or listener exists.
		init();
		stage = new GameStage(480f, 800f,
				false, batch);
		// Back is handled in priority order: the Platform full-screen view, an open prompt, the
		// store window, then pause or quit during play, and finally leaving after the level ends.
		stage.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Keys.BACK) {
					// The message code is passed straight to the Platform handler.
					if (Platform.isFullScreenSmallShowing()) {
						Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(16);
					} else if (promptGroup.isVisible()) {
						AudioManager.getInstance().play(
								assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f),
								visible(false)));
					} else if (storeGroup.isVisible()) {
						AudioManager.getInstance().play(
								assets.sound_button_short);
						storeGroup
								.addAction(sequence(
										parallel(fadeOut(0.2f),
												scaleTo(0, 0, 0.2f),
												moveTo(240, 400, 0.2f)),
										visible(false)));
						black_cover.addAction(sequence(alpha(0, 0.2f),
								visible(false)));
					} else {
						// During play, the first Back opens the pause window and a second Back
						// while it is open requests leaving through `isCanSetScreen`.
						if (gameIsStart && !gameIsFinish) {
							if (pauseGroup.isVisible()) {
								AudioManager.getInstance().stopMusic();
								AudioManager.getInstance().play(
										assets.sound_button_long);
								isCanSetScreen = true;

								// A one-time analytics flag: the "level3_26" event is logged once
								// and a preference records that it was sent.
								if (!Data
										.getInstance()
										.getFlurryPrefs()
										.getBoolean(
												"level3_26",
												false)) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("level3",
											"level3_26");
									FlurryAgent.logEvent("level", map);
									Data.getInstance()
											.getFlurryPrefs()
											.putBoolean(
													"level3_26",
													true);
									Data.getInstance().getFlurryPrefs()
											.flush();
								}

							} else {
								AudioManager.getInstance().play(
										assets.sound_button_short);
								if (!Data.getInstance().isAdFree()) {
									Platform.getHandler(
											MainActivity.getInstance())
											.sendEmptyMessage(5);
								}
								pauseGroup.setVisible(true);
								pause_black_cover.setVisible(true);
								gameIsPause = true;
							}

						} else if (gameIsFinish) {
							// After the level ends, Back leaves only once the done button or the
							// failed-back button has been made touchable.
							if (done.getTouchable() == Touchable.enabled
									|| failed_backButton.getTouchable() == Touchable.enabled) {
								AudioManager.getInstance().play(
										assets.sound_button_long);
								isCanSetScreen = true;
							}
						}
					}
				}
				return super.keyDown(event, keycode);
			}
		});
		ui_stage = new Stage(480f, 800f,
				false, batch);
		// Both stages receive input through the multiplexer installed here.
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage,
				stage);
		Gdx.input.setInputProcessor(multiplexer);

		background = new Image(assets.bg2atlas.findRegion("background"));
		stage.addActor(background);
		girl = new Image(assets.pass26atlas.findRegion("girl"));
		girl.setPosition(0, 0);
		stage.addActor(girl);
		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);

		// The position, origin (31, 14) and rotation -15 here are copied into `barbPolygon` and
		// into the tweezers snap point in `checkCollision`.
		barb_wound = new Group();
		barb_wound.setPosition(126, 356);
		barb_wound.setOrigin(31, 14);
		barb_wound.setRotation(-15);
		stage.addActor(barb_wound);

		barbcoverDown = new Image(assets.pass26atlas.findRegion("barbcover_down"));
		barb_wound.addActor(barbcoverDown);
		// Setting the filter changes the whole atlas texture, which affects every region on that
		// page, not just the barb.
		TextureRegion barb_textureRegion = new TextureRegion(assets.pass26atlas.findRegion("barb"));
		barb_textureRegion.getTexture().setFilter(TextureFilter.Linear,TextureFilter.Nearest);
		barb = new Image(barb_textureRegion);
		// Centres the barb vertically on the lower cover.
		barb.setPosition(0, barbcoverDown.getHeight() / 2 - barb.getHeight() / 2);

		// A box 26 wide (local x 36..62) and 8 tall, placed in stage coordinates. With the group
		// at x=126, it spans stage x 162..188 before rotation.
		float[] vertices = new float[8];
		vertices[0] = barb_wound.getX() + 36;
		vertices[1] = barb_wound.getY() + barbcoverDown.getHeight() / 2 - barb.getHeight();
		vertices[2] = barb_wound.getX() + 62;
		vertices[3] = barb_wound.getY() + barbcoverDown.getHeight() / 2 - barb.getHeight();
		vertices[4] = barb_wound.getX() + 62;
		vertices[5] = barb_wound.getY() + barbcoverDown.getHeight() / 2 - barb.getHeight() + 8;
		vertices[6] = barb_wound.getX() + 36;
		vertices[7] = barb_wound.getY() + barbcoverDown.getHeight() / 2 - barb.getHeight() + 8;
		barbPolygon = new Polygon(vertices);
		// Origin (126+31, 356+14) = (157, 370), the same pivot as `barb_wound`, so the polygon
		// turns exactly like the drawn barb.
		barbPolygon.setOrigin(barb_wound.getX() + 31, barb_wound.getY() + 14);
		barbPolygon.setRotation(-15);
		barb_wound.addActor(barb);
		barbcoverUp = new Image(assets.pass26atlas.findRegion("barbcover_up"));
		barb_wound.addActor(barbcoverUp);

		// Four regions fill all 16 tooth slots through flips. For i=0: [0][0] is the region as is,
		// [0][7] is flipped in x, [1][0] is flipped in y and [1][7] is flipped in both.
		teeth = new Image[2][8];
		for (int i = 0; i < 4; i++) {
			teeth[0][i] = new Image(assets.pass26atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x,
					assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			TextureRegion tempTextureRegion = new TextureRegion(assets.pass26atlas.findRegion("toothup", i));
			tempTextureRegion.flip(true, false);
			// 7 - i mirrors the column index, so i=1 fills column 6.
			teeth[0][7 - i] = new Image(tempTextureRegion);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x,
					assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);
			tempTextureRegion = new TextureRegion(assets.pass26atlas.findRegion("toothup", i));
			tempTextureRegion.flip(false, true);
			teeth[1][i] = new Image(tempTextureRegion);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x,
					assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);
			tempTextureRegion = new TextureRegion(assets.pass26atlas.findRegion("toothup", i));
			tempTextureRegion.flip(true, true);
			teeth[1][7 - i] = new Image(tempTextureRegion);
			teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x,
					assets.teethPosition[1][7 - i].y);
			stage.addActor(teeth[1][7 - i]);
		}

		// Each residue is placed by an offset from a tooth position; `removeDisease` flashes at
		// the same tooth positions.
		residue1 = new CollisionImage(assets.pass26atlas.findRegion(
				"residue", 0));
		residue1.setPosition(assets.teethPosition[0][3].x - 5,
				assets.teethPosition[0][3].y + 12);
		stage.addActor(residue1);
		residue2 = new CollisionImage(assets.pass26atlas.findRegion(
				"residue", 1));
		residue2.setPosition(assets.teethPosition[0][6].x + 20,
				assets.teethPosition[0][6].y + 10);
		stage.addActor(residue2);
		residue3 = new CollisionImage(assets.pass26atlas.findRegion(
				"residue", 2));
		residue3.setPosition(assets.teethPosition[0][4].x - 3,
				assets.teethPosition[0][4].y + 20);
		stage.addActor(residue3);
		residue4 = new CollisionImage(assets.pass26atlas.findRegion(
				"residue", 1));
		residue4.setPosition(assets.teethPosition[1][2].x + 10,
				assets.teethPosition[1][2].y + 5);
		stage.addActor(residue4);
		// `MathUtils.random(0, 2)` is inclusive, so residues 5 to 8 get one of the three residue
		// regions at random on each show.
		residue5 = new CollisionImage(assets.pass26atlas.findRegion(
				"residue", MathUtils.random(0, 2)));
		residue5.setPosition(assets.teethPosition[1][5].x + 10,
				assets.teethPosition[1][5].y + 5);
		stage.addActor(residue5);
		residue6 = new CollisionImage(assets.pass26atlas.findRegion(
				"residue", MathUtils.random(0, 2)));
		residue6.setPosition(assets.teethPosition[0][1].x + 5,
				assets.teethPosition[0][1].y + 15);
		stage.addActor(residue6);
		residue7 = new CollisionImage(assets.pass26atlas.findRegion(
				"residue", MathUtils.random(0, 2)));
		residue7.setPosition(assets.teethPosition[1][7].x + 10,
				assets.teethPosition[1][7].y + 10);
		stage.addActor(residue7);
		residue8 = new CollisionImage(assets.pass26atlas.findRegion(
				"residue", MathUtils.random(0, 2)));
		residue8.setPosition(assets.teethPosition[1][3].x + 10,
				assets.teethPosition[1][3].y + 5);
		stage.addActor(residue8);

		// The origin sits near the centre, so the shrink to 0 when drained collapses toward the
		// middle of the pustule.
		pustule1 = new CollisionImage(assets.pass26atlas.findRegion(
				"pustule_middle"));
		pustule1.setPosition(312, 365);
		pustule1.setOrigin(pustule1.getWidth() / 2 - 3,
				pustule1.getHeight() / 2 - 3);
		stage.addActor(pustule1);
		pustule2 = new CollisionImage(assets.pass26atlas.findRegion(
				"pustule_small"));
		pustule2.setPosition(343, 334);
		pustule2.setOrigin(pustule2.getWidth() / 2 - 1,
				pustule2.getHeight() / 2 - 1);
		stage.addActor(pustule2);

		oilstain1 = new Image(assets.pass26atlas
				.findRegion("oilstain", 0));
		oilstain1.setPosition(341, 245);
		stage.addActor(oilstain1);
		// Stain 1's hit area is its full image bounds.
		oilstain1Rectangle = new Rectangle(oilstain1.getX(), oilstain1.getY(),
				oilstain1.getWidth(), oilstain1.getHeight());
		oilstain2 = new Image(assets.pass26atlas
				.findRegion("oilstain", 1));
		oilstain2.setPosition(285, 194);
		stage.addActor(oilstain2);
		// Only the band from y+18 to y+68 of stain 2 counts as overlap for the tissue.
		oilstain2Rectangle = new Rectangle(oilstain2.getX(),
				oilstain2.getY() + 18, oilstain2.getWidth(), 50);
		oilstain3 = new Image(assets.pass26atlas
				.findRegion("oilstain", 2));
		oilstain3.setPosition(203, 172);
		stage.addActor(oilstain3);
		oilstain3Rectangle = new Rectangle(oilstain3.getX(),
				oilstain3.getY() + 40, oilstain3.getWidth(), 28);

		// Must run before any tool is added, because it creates `propsBoard` and `propsBoard2`.
		initPropsBoard();
		hook = new Hook(assets.pass26atlas);
		hook.setPosition(80 - hook.getWidth() / 2, 0);
		hook.setResetPosition(80 - hook.getWidth() / 2, 0);
		// Drag pattern shared by most tools: touchDown refuses when another tool is locked in use,
		// stores the local grab point, brings the tool to the front and hides the cue board if it
		// is showing.
		hook.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					hook.isTouched = true;
					hook.toFront();
					if (cueGroup.getX() >= 0)
						cueGroup.addAction(moveTo(-131, 730
								- cue_board.getHeight(), 0.3f));
					return true;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// x and y are local to the tool, so shifting by (x - touchX) keeps the grabbed
				// point under the finger. With a grab at local x=10 and a finger now at local
				// x=15, the tool moves right by 5.
				float x1 = hook.getX();
				float y1 = hook.getY();
				if (x != touchX) {
					x1 += (x - touchX);
				}
				if (y != touchY) {
					y1 += (y - touchY);
				}
				hook.setPosition(x1, y1);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Clearing `isTouched` stops `checkCollision` from testing the hook.
				hook.isTouched = false;
				hook.reset();
			}
		});
		propsBoard.addActor(hook);

		syringe = new Syringe(assets.pass26atlas);
		syringe.setPosition(160 - syringe.getWidth() / 2, 0);
		syringe.setResetPosition(160 - syringe.getWidth() / 2, 0);
		// Stored in a field because the syringe drops it while it is inside a pustule and re-adds
		// it afterwards.
		syringeListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					syringe.isTouched = true;
					syringe.toFront();
					// Switches the face to the worried expression only if the syringe is still
					// held 0.5 s later, or at least not yet cleared by a collision.
					syringe.addAction(sequence(delay(0.5f), run(new Runnable() {
						@Override
						public void run() {
							state = 1;
						}
					})));
					if (cueGroup.getX() >= 0)
						cueGroup.addAction(moveTo(-131, 730
								- cue_board.getHeight(), 0.3f));
					return true;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float x1 = syringe.getX();
				float y1 = syringe.getY();
				if (x != touchX)
					x1 += (x - touchX);
				if (y != touchY)
					y1 += (y - touchY);
				syringe.setPosition(x1, y1);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Dropping the syringe returns the face to the idle state.
				state = 0;
				syringe.isTouched = false;
				syringe.reset();
			}
		};
		syringe.addListener(syringeListener);
		propsBoard.addActor(syringe);

		barbtweezers = new Barbtweezers(assets.pass26atlas, assets);
		barbtweezers.setPosition(320 - barbtweezers.getWidth() / 2, 0);
		barbtweezers.setResetPosition(320 - barbtweezers.getWidth() / 2, 0);
		// Same drag pattern as the hook; stored so it can be restored after the barb is pulled.
		barbtweezersListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					barbtweezers.isTouched = true;
					barbtweezers.toFront();
					if (cueGroup.getX() >= 0)
						cueGroup.addAction(moveTo(-131, 730
								- cue_board.getHeight(), 0.3f));
					return true;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float x1 = barbtweezers.getX();
				float y1 = barbtweezers.getY();
				if (x != touchX)
					x1 += (x - touchX);
				if (y != touchY)
					y1 += (y - touchY);
				barbtweezers.setPosition(x1, y1);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				barbtweezers.isTouched = false;
				barbtweezers.reset();
			}
		};
		barbtweezers.addListener(barbtweezersListener);
		propsBoard.addActor(barbtweezers);

		tissueBox = new TissueBox(assets.pass26atlas);
		tissueBox.setPosition(80 - tissueBox.getWidth() / 2 - 10, 10);
		tissueBox.setResetPosition(80 - tissueBox.getWidth() / 2 - 10, 10);
		// The tissue box does not use the shared drag pattern: on touch the whole prop jumps so
		// the tissue is centred under the finger, and it is moved on `propsBoard2`.
		tissueBox.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;
					// Converts the touch from local to stage position by adding the box's offset,
					// then subtracts half the tissue size.
					tissueBox.setPosition(tissueBox.box.getX() + x
							- tissueBox.tissue.getWidth() / 2, tissueBox.box
							.getY() + y - tissueBox.tissue.getHeight() / 2);
					tissueBox.tissue.setVisible(true);
					propsBoard2.toFront();
					tissueBox.toFront();
					if (cueGroup.getX() >= 0)
						cueGroup.addAction(moveTo(-131, 730
								- cue_board.getHeight(), 0.3f));
					return true;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// Each drag event moves the prop by the finger's offset from the tissue centre, so
				// the tissue centre follows the finger.
				tissueBox.addAction(moveBy(x - tissueBox.tissue.getWidth() / 2,
						y - tissueBox.tissue.getHeight() / 2));
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// On release the box slides to (480, 154) in 0.2 s; `after` delays `reset` until
				// that move is finished.
				tissueBox.addAction(moveTo(480, 154, 0.2f));
				tissueBox.addAction(after(run(new Runnable() {
					@Override
					public void run() {
						tissueBox.reset();
					}
				})));
			}
		});
		// Rubbing with the tissue cleans a stain once enough horizontal motion builds up while it
		// overlaps that stain's rectangle.
		tissueBox.addListener(new ActorGestureListener() {
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				if (oilstain1Rectangle.overlaps(tissueBox.getRectangle())
						&& oilstain1.getColor().a > 0 && oilstainIsCleaning) {
					// Each pan event counts at most one stain width, so a single fast swipe cannot
					// clean a stain by itself.
					if (Math.abs(deltaX) >= oilstain1.getWidth()) {
						panDistance1 += oilstain1.getWidth();
					} else {
						panDistance1 += Math.abs(deltaX);
					}
					// Needs more than three widths of rubbing. For a 60-wide stain that is over
					// 180 units, at least four capped events.
					if (panDistance1 > oilstain1.getWidth() * 3) {
						// The flag blocks every stain until this one's fade ends and the runnable
						// sets it back to true.
						oilstainIsCleaning = false;
						oilstain1.addAction(alpha(0, 0.5f));
						oilstain1.addAction(after(run(new Runnable() {
							@Override
							public void run() {
								oilstain1.setVisible(false);
								oilstainIsCleaning = true;
							}
						})));

					}
				}
				if (oilstain2Rectangle.overlaps(tissueBox.getRectangle())
						&& oilstain2.getColor().a > 0 && oilstainIsCleaning) {
					if (Math.abs(deltaX) >= oilstain2.getWidth()) {
						panDistance2 += oilstain2.getWidth();
					} else {
						panDistance2 += Math.abs(deltaX);
					}
					if (panDistance2 > oilstain2.getWidth() * 3) {
						oilstainIsCleaning = false;
						oilstain2.addAction(alpha(0, 0.5f));
						oilstain2.addAction(after(run(new Runnable() {
							@Override
							public void run() {
								oilstain2.setVisible(false);
								oilstainIsCleaning = true;
							}
						})));
					}
				}
				if (oilstain3Rectangle.overlaps(tissueBox.getRectangle())
						&& oilstain3.getColor().a > 0 && oilstainIsCleaning) {
					if (Math.abs(deltaX) >= oilstain3.getWidth()) {
						panDistance3 += oilstain3.getWidth();
					} else {
						panDistance3 += Math.abs(deltaX);
					}
					if (panDistance3 > oilstain3.getWidth() * 3) {
						oilstainIsCleaning = false;
						oilstain3.addAction(alpha(0, 0.5f));
						oilstain3.addAction(after(run(new Runnable() {
							@Override
							public void run() {
								oilstain3.setVisible(false);
								oilstainIsCleaning = true;
							}
						})));
					}
				}
			}
		});
		propsBoard2.addActor(tissueBox);

		// Same drag pattern as the hook; `checkCollision` does not test the needle.
		needle = new Needle(assets.pass26atlas);
		needle.setPosition(240 - needle.getWidth() / 2, 0);
		needle.setResetPosition(240 - needle.getWidth() / 2, 0);
		needle.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					needle.toFront();
					needle.isTouched = true;
					if (cueGroup.getX() >= 0)
						cueGroup.addAction(moveTo(-131, 730
								- cue_board.getHeight(), 0.3f));
					return true;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float x1 = needle.getX();
				float y1 = needle.getY();
				if (x != touchX)
					x1 += (x - touchX);
				if (y != touchY)
					y1 += (y - touchY);
				needle.setPosition(x1, y1);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				needle.isTouched = false;
				needle.reset();
			}
		});
		propsBoard.addActor(needle);

		// Same drag pattern as the hook; `checkCollision` does not test the cross.
		cross = new Cross(assets.pass26atlas);
		cross.setPosition(400 - cross.getWidth() / 2, 20);
		cross.setResetPosition(400 - cross.getWidth() / 2, 20);
		cross.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;
					// While the cross is held, its sound repeats every 1.5 s through a forever
					// action.
					cross.addAction(forever(sequence(run(new Runnable() {
						@Override
						public void run() {
							AudioManager.getInstance().play(
									assets.sound_cross);
						}
					}), delay(1.5f))));
					propsBoard.toFront();
					cross.toFront();
					if (cueGroup.getX() >= 0)
						cueGroup.addAction(moveTo(-131, 730
								- cue_board.getHeight(), 0.3f));
					return true;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float x1 = cross.getX();
				float y1 = cross.getY();
				if (x != touchX)
					x1 += (x - touchX);
				if (y != touchY)
					y1 += (y - touchY);
				cross.setPosition(x1, y1);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// `clearActions` stops the forever sound loop before the cross resets.
				cross.clearActions();
				cross.reset();
			}
		});
		propsBoard.addActor(cross);

		// The task board toggles between shown (x=0) and hidden (x=-131, a small tab still on
		// screen).
		cueGroup = new Group();
		cueGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Ignored while a slide is in progress. x <= -50 counts as hidden; showing resets
				// the 6 s auto-hide timer.
				if (cueGroup.getActions().size == 0) {
					if (cueGroup.getX() <= -50) {
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0, 730 - cue_board.getHeight(),
								0.3f));
					} else {
						cueGroup.addAction(moveTo(-131, 730
								- cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		// A rightward fling shows the board and a leftward fling hides it, under the same -50
		// threshold.
		cueGroup.addListener(new ActorGestureListener() {
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if (cueGroup.getActions().size == 0) {
					if (cueGroup.getX() <= -50 && velocityX > 0) {
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0, 730 - cue_board.getHeight(),
								0.3f));
					} else if (cueGroup.getX() > -50 && velocityX < 0) {
						cueGroup.addAction(moveTo(-131, 730
								- cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		stage.addActor(cueGroup);

		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Starts fully off-screen to the left; `GameStart` slides it in to x=0.
		cueGroup.setPosition(0 - cue_board.getWidth(), 730
				- cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight() / 2);

		cue_checkbox = new Image[4];
		for (int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(
					assets.publicatlas.findRegion("cue_checkbox"));
			// A 2x2 grid: column i%2 is 58 apart and row i/2 is 45 apart. i=3 lands at x=103,
			// y=height-100.
			cue_checkbox[i].setPosition(i % 2 * 58 + 45, cue_board.getHeight()
					- 55 - i / 2 * 45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		cue_tick = new Image[4];
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(i % 2 * 58 + 45, cue_board.getHeight() - 55
					- i / 2 * 45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2,
					cue_tick[i].getHeight() / 2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		cue_mark = new Image[4];
		cue_image = new Image[4];
		// Images revealed as each task completes; the order is barb, syringe, hook, tissue,
		// matching the task indices.
		cue_image[0] = new Image(assets.pass26atlas.findRegion("cue_barbtweezers"));
		cue_image[1] = new Image(assets.pass26atlas.findRegion("cue_syringe"));
		cue_image[2] = new Image(assets.pass26atlas.findRegion("cue_hook"));
		cue_image[3] = new Image(assets.pass26atlas.findRegion("cue_tissuebox"));
		for (int i = 0; i < cue_image.length; i++) {
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			cue_mark[i].setPosition(i % 2 * 58 + 10, cue_board.getHeight() - 60
					- i / 2 * 45);
			cueGroup.addActor(cue_mark[i]);
			cue_image[i].setPosition(i % 2 * 58 + 10, cue_board.getHeight()
					- 60 - i / 2 * 45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}

		// Shown by `cueBoardUpdate` each time a task is completed.
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);

		// Sets up the base class countdown, timer display and clear control before `GameStart`
		// animates them in.
		initTotalTime(50);
		initTiming();
		initClear();

		ButtonStyle pauseButtonStyle = new ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		// Starts at x=-90, off-screen; `GameStart` slides it to x=10.
		pauseButton.setPosition(-90,
				800 - pauseButton.getHeight() - 10);
		pauseButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!gameIsFinish) {
					AudioManager.getInstance()
							.play(assets.sound_button_short);
					if (!Data.getInstance().isAdFree()) {
						Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(5);
					}
					pauseGroup.setVisible(true);
					pause_black_cover.setVisible(true);
					gameIsPause = true;
				}
			}
		});
		ui_stage.addActor(pauseButton);

		// Half-transparent backdrop behind the pause window.
		pause_black_cover = new Image(
				assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480,
				800);
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
		pause_black_cover.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {// 捕捉事件，不然被穿透
			}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);

		pauseGroup = new Group();
		pauseGroup.setPosition(20, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);

		// 20-unit borders plus a 400x160 middle make a 440x200 panel; with the group at x=20, it
		// spans x 20..460, centred on the 480-wide stage.
		NinePatch ninePatch = new NinePatch(
				assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		ninePatch.setMiddleHeight(160);
		ninePatch.setMiddleWidth(400);
		pauseBoard = new Image(ninePatch);
		pauseGroup.addActor(pauseBoard);
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// Centred horizontally and placed half above the panel's top edge.
		pauseTitle.setPosition(pauseBoard.getWidth() / 2
				- pauseTitle.getWidth() / 2, pauseBoard.getHeight()
				- pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);

		ButtonStyle quitButtonStyle = new ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(30, 40);
		// Leaves right away: stops music, unloads the atlases, switches screen, and logs the
		// one-time "level3_26" event like the Back path does.
		quitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass26atlas_low.atlas");
					assets.manager.unload("data/bg2atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(49);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass26atlas.atlas");
					assets.manager.unload("data/bg2atlas.atlas");
					mainGame.setScreen(mainGame.selectTimingScreen);
				}

				if (!Data.getInstance().getFlurryPrefs()
						.getBoolean("level3_26", false)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("level3",
							"level3_26");
					FlurryAgent.logEvent("level", map);
					Data.getInstance().getFlurryPrefs()
							.putBoolean("level3_26", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);

		ButtonStyle replayButtonStyle = new ButtonStyle();
		replayButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_replay"));
		replayButton = new NewButton(replayButtonStyle);
		replayButton.setPosition(
				pauseBoard.getWidth() / 2 - replayButton.getWidth() / 2, 40);
		// Replay costs energy. On success it re-shows this same screen instance, and `show`
		// rebuilds everything; otherwise it opens the no-energy prompt.
		replayButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (Data.getInstance().useEnergy()) {
					Platform.getHandler(MainActivity.getInstance())
							.sendEmptyMessage(6);
					AudioManager.getInstance().stopMusic();
					AudioManager.getInstance().play(assets.sound_button_long);
					mainGame.setScreen(mainGame.level26Screen);
				} else {
					showPrompt("No energy, please wait OR buy");
					prompt_state = 1;
				}
			}
		});
		pauseGroup.addActor(replayButton);

		ButtonStyle continueButtonStyle = new ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(
				pauseBoard.getWidth() - continueButton.getWidth() - 30, 40);
		// Resumes play by hiding the pause window and clearing `gameIsPause`.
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

		// Shown over the scene during the finish photo sequence.
		frame = new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);

		// White overlay that starts transparent and hidden; `gameOver` flashes it.
		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);

		ButtonStyle buttondoneStyle = new ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_done"));
		// Parked below the screen and disabled until the finish sequence raises and enables it.
		done = new NewButton(buttondoneStyle);
		done.setPosition(240 - done.getWidth() / 2,
				-100);
		done.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass26atlas_low.atlas");
					assets.manager.unload("data/bg2atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(49);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass26atlas.atlas");
					assets.manager.unload("data/bg2atlas.atlas");
					mainGame.setScreen(mainGame.selectTimingScreen);
				}
			}
		});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);

		flashSpine = new FlashSpine(assets, batch);
		ui_stage.addActor(flashSpine);
		photoSpine = new PhotoSpine(assets, batch);
		ui_stage.addActor(photoSpine);

		// Fades from black to clear over 0.2 s, then hides so it stops covering input.
		transformEffect = new Image(
				assets.publicatlas.findRegion("black_cover"));
		transformEffect.setSize(480, 800);
		transformEffect.addAction(sequence(fadeOut(0.2f), run(new Runnable() {
			@Override
			public void run() {
				transformEffect.setVisible(false);
			}
		})));
		ui_stage.addActor(transformEffect);

		// Base setup runs before `GameStart` starts sliding the HUD in.
		super.show();
		GameStart();

		// The "level1_26" event is logged once per install; the "relevel1_26" event below is
		// logged on every show.
		if (!Data.getInstance().getFlurryPrefs()
				.getBoolean("level1_26", false)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("level1", "level1_26");
			FlurryAgent.logEvent("level", map);
			Data.getInstance().getFlurryPrefs()
					.putBoolean("level1_26", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("relevel1", "relevel1_26");
		FlurryAgent.logEvent("relevel", map);
	}

	/**
	 * Removes all game actors; `show` rebuilds them on the next visit.
	 */
	@Override
	public void hide() {
		super.hide();
		stage.clear();
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {
	}

	/**
	 * `stage` is null if `show` never ran.
	 */
	@Override
	public void dispose() {
		super.dispose();
		if (stage != null) {
			stage.dispose();
		}
	}

	/**
	 * Slides the HUD and tray into place over 0.5 s.
	 */
	@Override
	void GameStart() {
		AudioManager.getInstance().play(assets.sound_pass_begin);

		pauseButton.addAction(moveTo(10, pauseButton.getY(), 0.5f,
				Interpolation.pow2Out));
		// `after` holds the timer start until the pause button's slide ends, so the countdown
		// begins once the HUD is in place.
		pauseButton.addAction(after(run(new Runnable() {
			@Override
			public void run() {
				startTiming();
			}
		})));
		cueGroup.addAction(moveTo(0, cueGroup.getY(), 0.5f,
				Interpolation.pow2Out));
		// From (0, -250) up to the bottom edge.
		propsBoard.addAction(moveTo(0, 0, 0.5f, Interpolation.pow2Out));
		moveInTimingGroup();
		fadeInClear();
	}

	/**
	 * Builds the two tray pages and the flip buttons that switch between them; fling and button
	 * paths use the same motion.
	 */
	void initPropsBoard() {
		propsBoard = new Group();
		propsBoard.setPosition(0, -250);
		propsBoard.addListener(new ActorGestureListener() {
			boolean isFling = false;

			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// Only a mostly horizontal leftward fling (|vx| >= 500, |vy| <= 250) on the first
				// page, with no tool in use and no page move running.
				if ((Math.abs(velocityX) >= 500)
						&& (Math.abs(velocityY) <= 250)
						&& !isUsingProp
						&& propsBoard.getActions().size == 0
						&& velocityX < 0
						&& (propsBoard.getX() >= -200)) {
					isFling = true;
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// The page turns on touchUp, and only if the release is within the tray band
				// (local y <= 154), so a tool dragged up and flung does not flip pages.
				if (isFling && y <= 154) {
					right_board.setVisible(false);
					// -500, then +30, then -10 is a bounce with a net move of -480, one stage
					// width: `propsBoard` goes from 0 to -480 and `propsBoard2` from 480 to 0.
					propsBoard.addAction(sequence(moveBy(-500, 0, 0.8f,
							Interpolation.pow2Out), moveBy(30, 0, 0.2f,
							pow2), moveBy(-10, 0, 0.2f, pow2), run(new Runnable() {
						@Override
						public void run() {
							left_board.setVisible(true);
						}
					})));
					propsBoard2.addAction(sequence(moveBy(-500, 0, 0.8f,
							Interpolation.pow2Out), moveBy(30, 0, 0.2f,
							pow2), moveBy(-10, 0, 0.2f, pow2)));
				}
				isFling = false;
			}
		});
		stage.addActor(propsBoard);

		propsBoard2 = new Group();
		propsBoard2.setPosition(480, 0);
		// Mirror of the first page's fling: it turns back only when `propsBoard` is on the second
		// page (x < -200), and it checks `propsBoard`'s actions, not its own.
		propsBoard2.addListener(new ActorGestureListener() {
			boolean isFling = false;

			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// Rightward fling with the same speed limits as the forward turn.
				if ((Math.abs(velocityX) >= 500)
						&& (Math.abs(velocityY) <= 250)
						&& !isUsingProp
						&& propsBoard.getActions().size == 0
						&& velocityX > 0
						&& (propsBoard.getX() < -200)) {
					isFling = true;
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isFling && y <= 154) {
					left_board.setVisible(false);
					propsBoard2.addAction(sequence(moveBy(500, 0, 0.8f,
							Interpolation.pow2Out), moveBy(-30, 0, 0.2f,
							pow2), moveBy(10, 0, 0.2f, pow2), run(new Runnable() {
						@Override
						public void run() {
							right_board.setVisible(true);
						}
					})));
					propsBoard.addAction(sequence(moveBy(500, 0, 0.8f,
							Interpolation.pow2Out), moveBy(-30, 0, 0.2f,
							pow2), moveBy(10, 0, 0.2f, pow2)));
				}
				isFling = false;
			}
		});
		stage.addActor(propsBoard2);

		// Shifted 20 left.
		board = new Image(assets.publicatlas.findRegion("board"));
		board.setPosition(-20, 0);
		propsBoard.addActor(board);
		board2 = new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);

		ButtonStyle left_boardStyle = new ButtonStyle();
		left_boardStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_flip"));
		// Lives on page two at its left edge and shows only while page two is in view.
		left_board = new NewButton(left_boardStyle);
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					left_board.setVisible(false);
					propsBoard.addAction(sequence(moveBy(500, 0, 0.8f,
							Interpolation.pow2Out), moveBy(-30, 0, 0.2f,
							pow2), moveBy(10, 0, 0.2f, pow2), run(new Runnable() {
						@Override
						public void run() {
							right_board.setVisible(true);
						}
					})));
					propsBoard2.addAction(sequence(moveBy(500, 0, 0.8f,
							Interpolation.pow2Out), moveBy(-30, 0, 0.2f,
							pow2), moveBy(10, 0, 0.2f, pow2)));
				}
			}
		});
		// Hidden at start because page one is showing.
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);

		ButtonStyle right_boardStyle = new ButtonStyle();
		TextureRegion rightTextureRegion = new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		rightTextureRegion.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(rightTextureRegion);
		// The same flip graphic mirrored, placed at the right edge of page one.
		right_board = new NewButton(right_boardStyle);
		right_board.setPosition(480 - right_board.getWidth(),
				154);
		right_board.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					right_board.setVisible(false);
					propsBoard.addAction(sequence(moveBy(-500, 0, 0.8f,
							Interpolation.pow2Out), moveBy(30, 0, 0.2f,
							pow2), moveBy(-10, 0, 0.2f, pow2), run(new Runnable() {
						@Override
						public void run() {
							left_board.setVisible(true);
						}
					})));
					propsBoard2.addAction(sequence(moveBy(-500, 0, 0.8f,
							Interpolation.pow2Out), moveBy(30, 0, 0.2f,
							pow2), moveBy(-10, 0, 0.2f, pow2)));
				}
			}
		});
		propsBoard.addActor(right_board);
	}

	/**
	 * Called each frame during play. At most one pustule and one residue are handled per frame
	 * because of the else-if chains, plus a separate barb check.
	 */
	public void checkCollision() {
		// The syringe tip must lie inside the pustule's rectangle while the syringe is being
		// dragged.
		if (syringe.isTouched
				&& pustule1.getRectangle().contains(syringe.getSyringePoint())) {
			if (isIn && pustule1.isVisible()) {
				isUsingProp = true;
				// Snaps the syringe so its tip sits at the pustule's origin point, using fixed
				// offsets from the tip to the syringe's position.
				syringe.setPosition(pustule1.getX() + pustule1.getWidth() / 2
						- 32 - 3, pustule1.getY() + pustule1.getHeight() / 2
						- 217 - 3);
				// Drops the drag focus so the drag listener gets no further events from this
				// touch, including its touchUp, and the syringe does not spring back.
				stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
				AudioManager.getInstance().play(assets.sound_syringe);
				// `clear()` removes the syringe's listeners and actions, including a pending
				// `state = 1`, leaving room for the fling listener added below.
				syringe.clear();
				isIn = false;
				isInhale = true;
				// The first syringe use raises fear once; later uses do not.
				if (!isUseSyringe) {
					fear_value += 1;
					isUseSyringe = true;
				}
				state = 2;

				// While inserted, a downward fling (velocityY < 0) drains the pustule.
				syringe.addListener(new ActorGestureListener() {
					@Override
					public void fling(InputEvent event, float velocityX,
							float velocityY, int button) {
						// `isInhale` is cleared right away, so only the first qualifying fling
						// takes effect.
						if (isInhale && velocityY < 0) {
							syringe.inhale();
							pustule1.addAction(sequence(scaleTo(0f, 0f, 1),
									run(new Runnable() {
										@Override
										public void run() {
											pustule1.setVisible(false);
										}
									})));
							// The syringe holds for 1.2 s, slides to (480, 170) in 0.5 s, then
							// gets its drag listener back and unlocks the other tools.
							syringe.addAction(sequence(delay(1.2f),
									run(new Runnable() {
										@Override
										public void run() {
											state = 0;
										}
									}), moveTo(480, 170,
											0.5f), run(new Runnable() {
										@Override
										public void run() {
											isUsingProp = false;
											syringe.clearListeners();
											syringe.resetPosition();
											syringe.addListener(syringeListener);
											isIn = true;
										}
									})));
							isInhale = false;
						}
					}
				});
			}
		} else if (syringe.isTouched
				&& pustule2.getRectangle().contains(syringe.getSyringePoint())) {
			// Same sequence as pustule 1, with a 1-unit offset instead of 3 for the smaller image.
			if (isIn && pustule2.isVisible()) {
				isUsingProp = true;
				syringe.setPosition(pustule2.getX() + pustule2.getWidth() / 2
						- 32 - 1, pustule2.getY() + pustule2.getHeight() / 2
						- 217 - 1);
				stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
				AudioManager.getInstance().play(assets.sound_syringe);
				syringe.clear();
				isIn = false;
				isInhale = true;
				if (!isUseSyringe) {
					fear_value += 1;
					isUseSyringe = true;
				}
				state = 2;

				syringe.addListener(new ActorGestureListener() {
					@Override
					public void fling(InputEvent event, float velocityX,
							float velocityY, int button) {
						if (isInhale && velocityY < 0) {
							syringe.inhale();
							pustule2.addAction(sequence(scaleTo(0f, 0f, 1),
									run(new Runnable() {
										@Override
										public void run() {
											pustule2.setVisible(false);
										}
									})));
							syringe.addAction(sequence(delay(1.2f),
									run(new Runnable() {
										@Override
										public void run() {
											state = 0;
										}
									}), moveTo(480, 170,
											0.5f), run(new Runnable() {
										@Override
										public void run() {
											isUsingProp = false;
											syringe.clearListeners();
											syringe.resetPosition();
											syringe.addListener(syringeListener);
											isIn = true;
										}
									})));
							isInhale = false;
						}
					}
				});
			}
		}

		// The hook knocks off one overlapping residue per frame; `isPinch` stops the same residue
		// from restarting its animation while it falls.
		if (hook.isTouched
				&& residue1.getRectangle().overlaps(hook.getRectangle())
				&& residue1.isVisible() && isPinch1) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch1 = false;
			// A 0.1 s flick (10 to 20 right, 10 up, -150 to -90 degrees), then a 100-unit drop
			// with a 0.5 s fade, then the residue hides.
			residue1.addAction(sequence(
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f),
							rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)),
					run(new Runnable() {
						@Override
						public void run() {
							residue1.setVisible(false);
							// The residue is hidden by now, so `isVisible` keeps it from matching
							// again.
							isPinch1 = true;
						}
					})));
		} else if (hook.isTouched
				&& residue2.getRectangle().overlaps(hook.getRectangle())
				&& residue2.isVisible() && isPinch2) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch2 = false;
			residue2.addAction(sequence(
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f),
							rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)),
					run(new Runnable() {
						@Override
						public void run() {
							residue2.setVisible(false);
							isPinch2 = true;
						}
					})));
		} else if (hook.isTouched
				&& residue3.getRectangle().overlaps(hook.getRectangle())
				&& residue3.isVisible() && isPinch3) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch3 = false;
			residue3.addAction(sequence(
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f),
							rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)),
					run(new Runnable() {
						@Override
						public void run() {
							residue3.setVisible(false);
							isPinch3 = true;
						}
					})));
		} else if (hook.isTouched
				&& residue4.getRectangle().overlaps(hook.getRectangle())
				&& residue4.isVisible() && isPinch4) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch4 = false;
			residue4.addAction(sequence(
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f),
							rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)),
					run(new Runnable() {
						@Override
						public void run() {
							residue4.setVisible(false);
							isPinch4 = true;
						}
					})));
		} else if (hook.isTouched
				&& residue5.getRectangle().overlaps(hook.getRectangle())
				&& residue5.isVisible() && isPinch5) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch5 = false;
			residue5.addAction(sequence(
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f),
							rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)),
					run(new Runnable() {
						@Override
						public void run() {
							residue5.setVisible(false);
							isPinch5 = true;
						}
					})));
		} else if (hook.isTouched
				&& residue6.getRectangle().overlaps(hook.getRectangle())
				&& residue6.isVisible() && isPinch6) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch6 = false;
			residue6.addAction(sequence(
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f),
							rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)),
					run(new Runnable() {
						@Override
						public void run() {
							residue6.setVisible(false);
							isPinch6 = true;
						}
					})));
		} else if (hook.isTouched
				&& residue7.getRectangle().overlaps(hook.getRectangle())
				&& residue7.isVisible() && isPinch7) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch7 = false;
			residue7.addAction(sequence(
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f),
							rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)),
					run(new Runnable() {
						@Override
						public void run() {
							residue7.setVisible(false);
							isPinch7 = true;
						}
					})));
		} else if (hook.isTouched
				&& residue8.getRectangle().overlaps(hook.getRectangle())
				&& residue8.isVisible() && isPinch8) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch8 = false;
			residue8.addAction(sequence(
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f),
							rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)),
					run(new Runnable() {
						@Override
						public void run() {
							residue8.setVisible(false);
							isPinch8 = true;
						}
					})));
		}

		// The tweezers tip is tested against the rotated barb polygon.
		if (barbtweezers.isTouched
				&& barbPolygon.contains(barbtweezers.getTweezersPoint().x,
						barbtweezers.getTweezersPoint().y) && isClamp && barb_wound.isVisible()) {
			isUsingProp = true;
			// Snap point from the group origin: with `barb_wound` at (126, 356) this is (135,
			// 185).
			barbtweezers.setPosition(barb_wound.getX() + 31 - 32 + 10,
					barb_wound.getY() + 14 - 182 - 3);
			stage.removeTouchFocus(barbtweezersListener, barbtweezers,
					barbtweezers, 0, 0);
			barbtweezers.clear();
			barbtweezers.pinch(barb, 10, -3, 31, 4, -15);

			// A second upper cover is added to `stage` after the tray, so it draws above the
			// tweezers and hides their tip inside the wound; the original cover and barb are
			// hidden.
			newbarbcoverUp = new Image(assets.pass26atlas.findRegion("barbcover_up"));
			newbarbcoverUp.setPosition(barb_wound.getX(), barb_wound.getY());
			newbarbcoverUp.setOrigin(31, 14);
			newbarbcoverUp.setRotation(-15);
			stage.addActor(newbarbcoverUp);
			barbcoverUp.setVisible(false);
			barb.setVisible(false);

			// Swaps to the pull phase, so the clamp branch cannot fire again.
			isClamp = false;
			isCanPull = true;

			// A rightward fling faster than 150 pulls the barb.
			barbtweezers.addListener(new ActorGestureListener() {
				@Override
				public void fling(InputEvent event, float velocityX,
						float velocityY, int button) {
					if (isCanPull && velocityX > 150) {
						state = 3;
						if (!isUseBarbtweezers) {
							fear_value += 1;
							isUseBarbtweezers = true;
						}
						// The (34.8, -9.3) move is about 36 units along the wound's -15 degree
						// angle. After a 0.5 s pause the tweezers leave, then their drag listener
						// is restored and `isClamp` is set back.
						barbtweezers.addAction(sequence(moveBy(34.8f, -9.3f,
								0.7f, Interpolation.pow4In), delay(0.5f),
								run(new Runnable() {
									@Override
									public void run() {
										state = 0;
									}
								}), moveTo(480, 170,
								0.5f), run(new Runnable() {
							@Override
							public void run() {
								isUsingProp = false;
								barbtweezers.clearListeners();
								barbtweezers.resetPosition();
								barbtweezers.addListener(barbtweezersListener);
								isClamp = true;
							}
						})));
						// The wound fades from 1.2 s and then hides; with `barb_wound` hidden, the
						// clamp check cannot succeed again after `isClamp` is reset.
						barb_wound.addAction(sequence(delay(1.2f), alpha(0,
								0.5f), run(new Runnable() {
							@Override
							public void run() {
								barb_wound.setVisible(false);
								newbarbcoverUp.setVisible(false);
							}
						})));
						isCanPull = false;
					}
				}
			});

		}

	}

	/**
	 * Maps `state` to an expression drawn at (125, 529); any other value leaves the current
	 * expression as it is.
	 */
	public void chooseExpression() {
		switch (state) {
		case 0:
			// A fear of 1 gives the calm face; using the syringe or the tweezers raises it to 2 or
			// more.
			if (fear_value < 2) {
				expressionAct.setExpression(
						expressionManager.pass2state0_0, 125, 529);
			} else {
				expressionAct.setExpression(
						expressionManager.pass2state0_1, 125, 529);
			}
			break;
		case 1:
			expressionAct.setExpression(expressionManager.pass2state1,
					125, 529);
			break;
		case 2:
			expressionAct.setExpression(expressionManager.pass2state2,
					125, 529);
			break;
		case 3:
			expressionAct.setExpression(expressionManager.pass2state3,
					125, 529);
			break;
		}
	}

	/**
	 * Auto-hides the task board and marks tasks done. The tick images double as "already rewarded"
	 * flags, so each reward fires once.
	 */
	void cueBoardUpdate(float delta) {
		// The board auto-hides after 6 s of being fully shown, but only when no slide is running.
		if (cueGroup.getX() >= 0) {
			cueShowTime += delta;
			if (cueShowTime >= 6 && cueGroup.getActions().size == 0) {
				cueShowTime = 0;
				cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(),
						0.3f));
			}
		}

		// The empty branch means "not done yet or already ticked"; the else branch reveals the
		// image and tick, wiggles the board (+5, -10, +5 degrees, net 0, 0.4 s) and shows the
		// praise.
		if (barb_wound.isVisible() || cue_tick[0].isVisible()) {
		} else {
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);

			cue_tick[0].setVisible(true);
			// The wiggle is queued on top of any slide already running.
			cueGroup.addAction(sequence(rotateBy(5, 0.1f),
					rotateBy(-10, 0.2f), rotateBy(5, 0.1f)));
			great.showGreat();
		}

		if (pustule1.isVisible() || pustule2.isVisible()
				|| cue_tick[1].isVisible()) {
		} else {
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);

			cue_tick[1].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5, 0.1f),
					rotateBy(-10, 0.2f), rotateBy(5, 0.1f)));
			great.showGreat();
		}

		if ((residue1.isVisible() || residue2.isVisible()
				|| residue3.isVisible() || residue4.isVisible()
				|| residue5.isVisible() || residue6.isVisible()
				|| residue7.isVisible() || residue8.isVisible())
				|| cue_tick[2].isVisible()) {
		} else {
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);

			cue_tick[2].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5, 0.1f),
					rotateBy(-10, 0.2f), rotateBy(5, 0.1f)));
			great.showGreat();
		}

		if (oilstain1.isVisible() || oilstain2.isVisible()
				|| oilstain3.isVisible() || cue_tick[3].isVisible()) {
		} else {
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);

			cue_tick[3].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5, 0.1f),
					rotateBy(-10, 0.2f), rotateBy(5, 0.1f)));
			great.showGreat();
		}

		// Once all four ticks show, the clear control is disabled, and only once, thanks to its
		// touchable check.
		if (cue_tick[0].isVisible() && cue_tick[1].isVisible()
				&& cue_tick[2].isVisible() && cue_tick[3].isVisible()) {
			if (clearGroup.getTouchable() != Touchable.disabled) {
				clearDisable();
			}
		}

	}

	/**
	 * Base class hook that clears a single category per call, in order: residues, then pustules,
	 * then stains, then the barb. Each target hides 0.2 s after its flash.
	 */
	@Override
	public void removeDisease() {
		// All visible residues are flashed in the same call.
		if (residue1.isVisible() || residue2.isVisible()
				|| residue3.isVisible() || residue4.isVisible()
				|| residue5.isVisible() || residue6.isVisible()
				|| residue7.isVisible() || residue8.isVisible()) {
			if (residue1.isVisible()) {
				RemoveFlash(assets.teethPosition[0][3],
						new Runnable() {
							@Override
							public void run() {
								residue1.setVisible(false);
							}
						});
			}
			if (residue2.isVisible()) {
				RemoveFlash(assets.teethPosition[0][6],
						new Runnable() {
							@Override
							public void run() {
								residue2.setVisible(false);
							}
						});
			}
			if (residue3.isVisible()) {
				RemoveFlash(assets.teethPosition[0][4],
						new Runnable() {

							@Override
							public void run() {
								residue3.setVisible(false);
							}
						});
			}
			if (residue4.isVisible()) {
				RemoveFlash(assets.teethPosition[1][2],
						new Runnable() {
							@Override
							public void run() {
								residue4.setVisible(false);
							}
						});
			}
			if (residue5.isVisible()) {
				RemoveFlash(assets.teethPosition[1][5],
						new Runnable() {
							@Override
							public void run() {
								residue5.setVisible(false);
							}
						});
			}
			if (residue6.isVisible()) {
				RemoveFlash(assets.teethPosition[0][1],
						new Runnable() {
							@Override
							public void run() {
								residue6.setVisible(false);
							}
						});
			}
			if (residue7.isVisible()) {
				RemoveFlash(assets.teethPosition[1][7],
						new Runnable() {
							@Override
							public void run() {
								residue7.setVisible(false);
							}
						});
			}
			if (residue8.isVisible()) {
				RemoveFlash(assets.teethPosition[1][3],
						new Runnable() {
							@Override
							public void run() {
								residue8.setVisible(false);
							}
						});
			}
		} else if (pustule1.isVisible() || pustule2.isVisible()) {
			// Flashes at the pustule's centre.
			if (pustule1.isVisible()) {
				RemoveFlash(pustule1.getX() + pustule1.getWidth() / 2, pustule1.getY()
						+ pustule1.getHeight() / 2, new Runnable() {
					@Override
					public void run() {
						pustule1.setVisible(false);
					}
				});
			}
			if (pustule2.isVisible()) {
				RemoveFlash(pustule2.getX() + pustule2.getWidth() / 2, pustule2.getY()
						+ pustule2.getHeight() / 2, new Runnable() {
					@Override
					public void run() {
						pustule2.setVisible(false);
					}
				});
			}
		} else if (oilstain1.isVisible() || oilstain2.isVisible()
				|| oilstain3.isVisible()) {
			if (oilstain1.isVisible()) {
				// Flash points sit toward each stain's right side, with fixed per-stain offsets.
				RemoveFlash(oilstain1.getX() + oilstain1.getWidth() - 20, oilstain1.getY()
						+ oilstain1.getHeight() / 2 + 10, new Runnable() {
					@Override
					public void run() {
						oilstain1.setVisible(false);
					}
				});
			}
			if (oilstain2.isVisible()) {
				RemoveFlash(oilstain2.getX() + oilstain2.getWidth() - 20, oilstain2.getY()
						+ oilstain2.getHeight() / 2 + 10, new Runnable() {
					@Override
					public void run() {
						oilstain2.setVisible(false);
					}
				});
			}
			if (oilstain3.isVisible()) {
				RemoveFlash(oilstain3.getX() + oilstain3.getWidth() - 30, oilstain3.getY()
						+ oilstain3.getHeight() / 2 + 15, new Runnable() {
					@Override
					public void run() {
						oilstain3.setVisible(false);
					}
				});
			}
		} else if (barb_wound.isVisible()) {
			// Reached only when every other target is already gone.
			RemoveFlash(barb_wound.getX() + barb.getWidth() / 2,
					barb_wound.getY() + barbcoverDown.getHeight() / 2,
					new Runnable() {
						@Override
						public void run() {
							barb_wound.setVisible(false);
						}
					});
		}
		// Passes the level number to the base class helper.
		flurryFirstUse(26);
	}

	/**
	 * Shows a pooled flash at a stored tooth position, runs the hide action 0.2 s later, then
	 * returns the effect to the pool.
	 */
	void RemoveFlash(final Vector2 point, final Runnable runnable) {
		final float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		// The hide runs before the pool release, within the same action sequence.
		flashManager.addAction(sequence(delay(delayTime), run(runnable),
				run(new Runnable() {
					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				})));
	}

	/**
	 * Same as the `Vector2` overload but takes raw stage coordinates.
	 */
	void RemoveFlash(final float x, final float y, final Runnable runnable) {
		final float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
		flashManager.addAction(sequence(delay(delayTime), run(runnable),
				run(new Runnable() {
					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				})));
	}

	/**
	 * Called each frame during play; fires once when all 14 targets are hidden, and `gameIsFinish`
	 * blocks later calls.
	 */
	public void gameOver() {
		if (!pustule1.isVisible() && !pustule2.isVisible() && !residue1.isVisible()
				&& !residue2.isVisible() && !residue3.isVisible()
				&& !residue4.isVisible() && !residue5.isVisible()
				&& !residue6.isVisible() && !residue7.isVisible()
				&& !residue8.isVisible() && !barb_wound.isVisible()
				&& !oilstain1.isVisible() && !oilstain2.isVisible()
				&& !oilstain3.isVisible() && !gameIsFinish) {
			// Marks the level done right away, which also changes how Back and the pause button
			// respond.
			gameIsFinish = true;
			// After 1 s the tray, pause button, task board, timer and clear control all leave.
			// When the tray is out, the photo and flash sequence plays, then the done button
			// rises.
			stage.addAction(sequence(delay(1), run(new Runnable() {
				@Override
				public void run() {
					propsBoard.addAction(sequence(
							moveTo(propsBoard.getX(), -250, 0.5f,
									Interpolation.pow2In), Actions.run(new Runnable() {
								@Override
								public void run() {
									AudioManager.getInstance().stopMusic();
									AudioManager.getInstance().play(
											assets.sound_pass_settlement);

									// Camera sound, photo, and a white flash that fades in over
									// 0.3 s and out over 0.5 s.
									photoSpine.takePhoto();
									flashCover
											.addAction(sequence(
													visible(true),
													fadeIn(0.3f, Interpolation.pow3In),
													Actions.run(new Runnable() {
														@Override
														public void run() {
															frame.setVisible(true);
															// Freezes `stage` for good; the rest of the sequence
															// lives on `ui_stage`, which keeps acting.
															gameIsPause = true;
															flashSpine.showFlash();
														}
													}), fadeOut(0.5f),
													visible(false),
													delay(0.5f),
													Actions.run(new Runnable() {
														@Override
														public void run() {
															// The target y turns 64 density-scaled pixels into
															// stage units: density 2 at height 1600 gives 20 +
															// 64 = 84. The button becomes touchable only after
															// the rise ends.
															done.addAction(moveTo(
																	240
																			- done.getWidth()
																			/ 2,
																	20 + 64 * Gdx.graphics.getDensity() * 800 / Gdx.graphics.getHeight(),
																	0.3f,
																	Interpolation.pow2Out));
															done.addAction(after(Actions.run(new Runnable() {
																@Override
																public void run() {
																	done.setTouchable(Touchable.enabled);
																	if (!Data
																			.getInstance()
																			.isAdFree()) {
																		Platform.getHandler(
																				MainActivity
																						.getInstance())
																				.sendEmptyMessage(
																						5);
																		if (Data.getInstance()
																				.getInterrupt() >= 2) {
																			Platform.getHandler(
																					MainActivity
																							.getInstance())
																					.sendEmptyMessage(
																							9);
																		}
																	}
																}
															})));
														}
													})));
								}
							})));
					propsBoard2.addAction(moveTo(propsBoard2.getX(), -250, 0.5f,
							Interpolation.pow2In));
					pauseButton.addAction(moveTo(0 - pauseButton.getWidth(),
							pauseButton.getY(), 0.5f, Interpolation.pow2In));
					cueGroup.addAction(moveTo(0 - cue_board.getWidth(), cueGroup.getY(), 0.5f,
							Interpolation.pow2In));
					moveOutTimingGroup();
					fadeOutClear();
				}
			})));
			// Records the level as passed in preferences and flushes it at once.
			Data.getInstance().getPrefs()
					.putBoolean("pass26", true);
			Data.getInstance().getPrefs().flush();

			// Cancelling touch focus sends touchUp to the active tool listeners, returning any
			// held tool; `isUsingProp` then blocks new grabs.
			stage.cancelTouchFocus();
			isUsingProp = true;

			// "level2_26" is logged once per install and "relevel2_26" on every win.
			if (!Data.getInstance().getFlurryPrefs()
					.getBoolean("level2_26", false)) {
				Map<String, String> map =new HashMap<String,String>();
				map.put("level2", "level2_26");
				FlurryAgent.logEvent("level", map);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_26", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			Map<String, String> map =new HashMap<String,String>();
			map.put("relevel2", "relevel2_26");
			FlurryAgent.logEvent("relevel", map);
		}
	}

	/**
	 * Base class hook for the failed-panel back button; leaves the level the same way as quit.
	 */
	@Override
	void failedBackClick() {
		AudioManager.getInstance().play(assets.sound_button_long);
		if (mainGame.pTypeIsLow) {
			assets.manager.unload("data/pass26atlas_low.atlas");
			assets.manager.unload("data/bg2atlas_low.atlas");
			mainGame.loadingResoureScreen.setState(49);
			mainGame.setScreen(mainGame.loadingResoureScreen);
		} else {
			assets.manager.unload("data/pass26atlas.atlas");
			assets.manager.unload("data/bg2atlas.atlas");
			mainGame.setScreen(mainGame.selectTimingScreen);
		}
	}

	/**
	 * Base class hook for the failed-panel replay; same energy check as the pause window's replay.
	 */
	@Override
	void failedReplayClick() {
		if (Data.getInstance().useEnergy()) {
			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
			AudioManager.getInstance().stopMusic();
			AudioManager.getInstance().play(assets.sound_button_long);
			mainGame.setScreen(mainGame.level26Screen);
		} else {
			showPrompt("No energy, please wait OR buy");
			prompt_state = 1;
		}
	}

	/**
	 * Base class hook run on failure; releases any held tool, locks the tools and logs an
	 * analytics event.
	 */
	@Override
	void GameFailedOther() {
		stage.cancelTouchFocus();
		isUsingProp = true;

		Map<String, String> map = new HashMap<String, String>();
		map.put("failednum",
				"failed_02");
		FlurryAgent.logEvent("failed", map);
	}
}
