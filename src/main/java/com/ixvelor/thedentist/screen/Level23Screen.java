/*
 * A level screen, built on libGDX scene2d, in which the player drags dental props onto a mouth to
 * clear three decays, five tartar pieces, eight tobacco residues, a pustule and the uvula. show()
 * loads the two level atlases, calls init() to reset the per-play flags, builds the game stage and
 * ui_stage with all their actors and listeners, then calls GameStart() to slide the boards in.
 * Each frame, render() picks the patient's face from state and fear_value. While the level is
 * started and not paused, it also runs checkCollision(), cueBoardUpdate() and gameOver() before
 * acting the game stage. The prop listeners and checkCollision() share state, fear_value and the
 * inherited isUsingProp flag; isUsingProp stops any prop from being grabbed while the syringe is
 * locked in place or after the level ends. gameOver() fires once all eighteen targets are hidden.
 * It saves the pass, slides the interface away, plays the photo flash and finally enables the done
 * button.
 */
package com.ixvelor.thedentist.screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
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
import com.ixvelor.thedentist.BaseScreen;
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
import com.ixvelor.thedentist.props.Brush;
import com.ixvelor.thedentist.props.DianZuan;
import com.ixvelor.thedentist.props.DianZuan.DianZuanState;
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.Glasstweezers;
import com.ixvelor.thedentist.props.Hook;
import com.ixvelor.thedentist.props.Needle;
import com.ixvelor.thedentist.props.SwellingSpray;
import com.ixvelor.thedentist.props.Syringe;
import com.ixvelor.thedentist.widgets.Decay;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The inherited fields isUsingProp, ui_stage, isCanSetScreen, promptGroup, storeGroup and
 * clearGroup are read and written throughout; ui_stage keeps acting while the game stage is
 * paused, so pause panels and end-of-level effects still animate.
 */
public class Level23Screen extends BaseScreen {
	GameStage stage;
	boolean gameIsStart, gameIsPause, gameIsFinish;
	/**
	 * Divisor for the x slots of the props: an integer numerator divided by propsNum + 1 = 6 gives
	 * 480/6 = 80, 960/6 = 160, 1440/6 = 240, 1920/6 = 320 and 2400/6 = 400, and each prop is then
	 * centred on its slot by subtracting half its width.
	 */
	int propsNum = 5;// 道具数
	/**
	 * chooseExpression() switches on this value; a value outside 0 to 3 leaves the current face
	 * unchanged.
	 */
	int state = 0;// 0-default 1-prop held 2-dianzuan working 3-syringe in pustule
	/**
	 * Starts at 1 and gains 1 on the first drill use and 1 on the first syringe use, so it ends at
	 * most at 3; chooseExpression() uses it only in state 0, with the thresholds below 2, below 3,
	 * and otherwise.
	 */
	float fear_value = 1;
	// Group
	Group propsBoard, propsBoard2, pauseGroup;
	// expression
	ExpressionAct expressionAct;
	ExpressionManager expressionManager;
	// Image
	Image background, smoker, pauseBoard, pauseTitle, board, board2, flashCover;
	/**
	 * Row 0 uses the tooth regions as drawn and row 1 uses them flipped vertically; column 7 - i
	 * holds the horizontally mirrored copy of column i.
	 */
	Image[][] teeth;
	NewButton left_board, right_board, continueButton, quitButton, pauseButton;
	NewButton done;
	Image pause_black_cover;
	// props
	DianZuan dianZuan;
	Fillings fillings;
	Glasstweezers glasstweezers;
	Hook hook;
	Syringe syringe;
	Brush brush;
	SwellingSpray swellingSpray;
	Needle needle;
	// collision_image
	CollisionImage pustule, uvula;
	/**
	 * Tartar pieces are scrubbed away by the brush's pan handler; they count as cleared only when
	 * hidden, which the handler does once their alpha would drop to 0.2 or below.
	 */
	CollisionImage tartarDown_2, tartarDown_5, tartarDown_6, tartarUp_2, tartarUp_5;
	CollisionImage residue1, residue2, residue3, residue4, residue5, residue6, residue7, residue8;
	Decay decay1, decay2, decay3;
	ShowGreat great;
	FlashEffectManager flashEfMg;
	// for dragging props
	float touchX, touchY;
	// residue not being hooked out yet
	boolean isPinch1 = true, isPinch2 = true, isPinch3 = true, isPinch4 = true, isPinch5 = true, isPinch6 = true,
			isPinch7 = true, isPinch8 = true;
	/**
	 * isIn stays true until the syringe locks onto the pustule, and it comes back after the
	 * syringe returns to its board; isInhale is true only between the lock and the downward fling
	 * that drains the pustule.
	 */
	boolean isIn = true, isInhale = false;
	boolean isUseSyringe = false;// syringe
	boolean isSwelling = false;// swellingspray
	/**
	 * Last vertical pan delta seen over each tartar piece, indexed 1 to 5 in the order down_2,
	 * down_5, down_6, up_2, up_5; a pan step is only counted when its delta has the opposite sign
	 * to this value, or either one is zero.
	 */
	float brushpanDirection1 = 0, brushpanDirection2 = 0, brushpanDirection3 = 0, brushpanDirection4 = 0,
			brushpanDirection5 = 0;
	/**
	 * Scrubbing distance summed per tartar piece; the alpha of the piece becomes 1 - distance / (3
	 * * height).
	 */
	float brushpanDistance1 = 0, brushpanDistance2 = 0, brushpanDistance3 = 0, brushpanDistance4 = 0,
			brushpanDistance5 = 0;
	boolean isUseDianZuan = false;
	// cue Group
	Group cueGroup;
	Image cue_board, cue_checkbox[], cue_tick[], cue_image[], cue_mark[];
	/**
	 * Seconds the cue board has been fully shown; cueBoardUpdate() slides the board away at 6 and
	 * resets this value, and manual openings reset it as well.
	 */
	float cueShowTime;
	// prop listeners
	InputListener glasstweezersListener, syringeListener;
	// flash spine
	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	/**
	 * Reused flash effects for removeDisease(); RemoveFlash() obtains one per removal and frees it
	 * after the removal runnable has run.
	 */
	Pool<FlashEffectManager> flashPool;
	Image frame;

	public Level23Screen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}

	/**
	 * Resets every per-play flag and counter, so replaying the level starts from scratch. It reads
	 * assets.pass23atlas, so show() calls it only after that atlas is loaded.
	 */
	void init() {
		expressionManager = new ExpressionManager(assets.pass23atlas, 11);
		gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;
		state = 0;
		fear_value = 1;
		isUsingProp = false;
		isUseSyringe = false;
		isPinch1 = true;
		isPinch2 = true;
		isPinch3 = true;
		isPinch4 = true;
		isPinch5 = true;
		isPinch6 = true;
		isPinch7 = true;
		isPinch8 = true;
		isIn = true;
		isInhale = false;
		isSwelling = false;
		brushpanDirection1 = 0;
		brushpanDirection2 = 0;
		brushpanDirection3 = 0;
		brushpanDirection4 = 0;
		brushpanDirection5 = 0;
		brushpanDistance1 = 0;
		brushpanDistance2 = 0;
		brushpanDistance3 = 0;
		brushpanDistance4 = 0;
		brushpanDistance5 = 0;
		isUseDianZuan = false;
		cueShowTime = 0;
		// A fresh pool on each play; newObject() runs only when the pool has no freed instance to
		// hand back.
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}

	@Override
	public void render(float delta) {
		// Clears to opaque black before either stage draws.
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// While paused, game logic and the game stage's actions stop, but the stage is still drawn
		// and ui_stage still acts. gameOver() uses this to freeze the mouth scene while its final
		// flash sequence, which runs on ui_stage, continues.
		if (!gameIsPause) {
			chooseExpression();
			if (gameIsStart) {
				checkCollision();
				cueBoardUpdate(delta);
				gameOver();
			}
			// Without an argument, Stage.act() takes its step from the graphics module's frame
			// time.
			stage.act();
		}
		stage.draw();

		ui_stage.act();
		ui_stage.draw();
		// isCanSetScreen is raised by the back key while the pause panel is showing. The atlases
		// of the matching quality are unloaded only after this frame has drawn. Low-quality
		// devices go through the loading screen with state 50, while the others return directly to
		// level selection.
		if (isCanSetScreen) {
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass23atlas_low.atlas");
				assets.manager.unload("data/bg3atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			} else {
				assets.manager.unload("data/pass23atlas.atlas");
				assets.manager.unload("data/bg3atlas.atlas");
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
		}
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {

	}

	/**
	 * Makes sure both atlases for the device's quality are loaded, then builds the whole scene.
	 * Because hide() clears the game stage, every visit rebuilds all actors.
	 */
	@Override
	public void show() {
		// load pass atlas
		if (mainGame.pTypeIsLow) {
			if (!assets.manager.isLoaded("data/pass23atlas_low.atlas")) {
				assets.manager.load("data/pass23atlas_low.atlas", TextureAtlas.class);
				// Spinning on update() until it returns true finishes the load synchronously on
				// this thread. The assets fields are reassigned only when a load happens here, so
				// an atlas that was already loaded keeps the reference set earlier.
				while (!assets.manager.update()) {
				}
				assets.pass23atlas = assets.manager.get("data/pass23atlas_low.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg3atlas_low.atlas")) {
				assets.manager.load("data/bg3atlas_low.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.bg3atlas = assets.manager.get("data/bg3atlas_low.atlas", TextureAtlas.class);
			}
		} else {
			if (!assets.manager.isLoaded("data/pass23atlas.atlas")) {
				assets.manager.load("data/pass23atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.pass23atlas = assets.manager.get("data/pass23atlas.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg3atlas.atlas")) {
				assets.manager.load("data/bg3atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.bg3atlas = assets.manager.get("data/bg3atlas.atlas", TextureAtlas.class);
			}
		}
		// init() needs pass23atlas, so it runs after the loading block and before any actor that
		// depends on the reset flags is built.
		init();
		// The game stage uses a 480 by 800 virtual area; all positions below are in those units.
		stage = new GameStage(480, 800, false, batch);
		// The back key is handled in priority order: an open full-screen ad first, then the prompt
		// group, then the store group, and only then pause or quit, which applies only while the
		// level is running and not finished.
		stage.addListener(new InputListener() {
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Keys.BACK) {
					if (Platform.isFullScreenSmallShowing()) {
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					} else {
						if (promptGroup.isVisible()) {
							AudioManager.getInstance().play(assets.sound_button_short);
							transparent_cover.setVisible(false);
							promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f), visible(false)));
						} else if (storeGroup.isVisible()) {
							AudioManager.getInstance().play(assets.sound_button_short);
							storeGroup.addAction(sequence(parallel(fadeOut(0.2f), scaleTo(0, 0, 0.2f), moveTo(240, 400, 0.2f)), visible(false)));
							black_cover.addAction(sequence(alpha(0, 0.2f), visible(false)));

						} else {
							if (gameIsStart && !gameIsFinish) {
								// A second back press while paused quits. It only raises
								// isCanSetScreen, so the screen change itself happens at the end
								// of render().
								if (pauseGroup.isVisible()) {
									AudioManager.getInstance().stopMusic();
									AudioManager.getInstance().play(assets.sound_button_long);
									isCanSetScreen = true;
									// The persisted flag makes this analytics event fire at most
									// once per stored preferences, no matter how often the player
									// quits.
									if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_23", false)) {
										Map<String, String> map = new HashMap<String, String>();
										map.put("level3", "level3_23");
										FlurryAgent.logEvent("level", map);
										Data.getInstance().getFlurryPrefs().putBoolean("level3_23", true);
										Data.getInstance().getFlurryPrefs().flush();
									}
								} else {
									// A first back press during play opens the same pause panel as
									// the pause button, including the ad message that is skipped
									// for ad-free users.
									AudioManager.getInstance().play(assets.sound_button_short);
									if (!Data.getInstance().isAdFree()) {
										Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
									}
									pauseGroup.setVisible(true);
									pause_black_cover.setVisible(true);
									gameIsPause = true;
								}
							}
						}
					}
				}
				return super.keyDown(event, keycode);
			}
		});
		ui_stage = new Stage(480, 800, false, batch);
		// Both stages are handed to NewInputMultiplexer, which is installed as the input processor
		// for this screen.
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(multiplexer);

		// background
		background = new Image(assets.bg3atlas.findRegion("background"));
		stage.addActor(background);
		smoker = new Image(assets.pass23atlas.findRegion("smoker"));
		smoker.setPosition(43, 0);
		stage.addActor(smoker);
		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);
		// pustule
		TextureRegion reg = new TextureRegion(assets.pass23atlas.findRegion("pustule_large"));
		// The pustule texture is mirrored horizontally. Its origin, shifted by (+3, -3) from the
		// centre, is the point that the syringe's scale-to-zero animation collapses toward.
		reg.flip(true, false);
		pustule = new CollisionImage(reg);
		pustule.setPosition(124, 346);
		pustule.setOrigin(pustule.getWidth() / 2 + 3, pustule.getHeight() / 2 - 3);
		stage.addActor(pustule);
		// uvula
		uvula = new CollisionImage(assets.pass23atlas.findRegion("uvula"));
		uvula.setPosition(219, 335);
		// Placing the origin 10 units below the top edge makes the spray's scale animation shrink
		// the uvula toward that point instead of its centre.
		uvula.setOrigin(uvula.getWidth() / 2 - 1, uvula.getHeight() - 10);
		stage.addActor(uvula);
		// teeth
		teeth = new Image[2][8];
		// Each pass builds one tooth region and its three flipped variants, so four passes fill
		// all sixteen cells; for example, i = 0 fills [0][0], [0][7], [1][0] and [1][7].
		for (int i = 0; i < 4; i++) {
			// normal
			teeth[0][i] = new Image(assets.pass23atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			// normal_mirror
			reg = new TextureRegion(assets.pass23atlas.findRegion("toothup", i));
			reg.flip(true, false);
			teeth[0][7 - i] = new Image(reg);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x, assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);
			// overturn
			reg = new TextureRegion(assets.pass23atlas.findRegion("toothup", i));
			reg.flip(false, true);
			teeth[1][i] = new Image(reg);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);
			// overturn_mirror
			reg = new TextureRegion(assets.pass23atlas.findRegion("toothup", i));
			reg.flip(true, true);
			teeth[1][7 - i] = new Image(reg);
			teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x, assets.teethPosition[1][7 - i].y);
			stage.addActor(teeth[1][7 - i]);
		}
		// tartar
		tartarDown_2 = new CollisionImage(assets.pass23atlas.findRegion("tartardown", 2));
		// Tartar pieces sit at their tooth's stored position; the two upper pieces are raised by
		// 31 and 21 units to line up with their teeth.
		tartarDown_2.setPosition(assets.teethPosition[1][2].x, assets.teethPosition[1][2].y);
		stage.addActor(tartarDown_2);
		tartarDown_5 = new CollisionImage(assets.pass23atlas.findRegion("tartardown", 5));
		tartarDown_5.setPosition(assets.teethPosition[1][5].x, assets.teethPosition[1][5].y);
		stage.addActor(tartarDown_5);
		tartarDown_6 = new CollisionImage(assets.pass23atlas.findRegion("tartardown", 6));
		tartarDown_6.setPosition(assets.teethPosition[1][6].x, assets.teethPosition[1][6].y);
		stage.addActor(tartarDown_6);
		tartarUp_2 = new CollisionImage(assets.pass23atlas.findRegion("tartarup", 2));
		tartarUp_2.setPosition(assets.teethPosition[0][2].x, assets.teethPosition[0][2].y + 31);
		stage.addActor(tartarUp_2);
		tartarUp_5 = new CollisionImage(assets.pass23atlas.findRegion("tartarup", 5));
		tartarUp_5.setPosition(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y + 21);
		stage.addActor(tartarUp_5);

		flashEfMg = new FlashEffectManager();
		stage.addActor(flashEfMg);
		// decay
		decay1 = new Decay(assets.pass23atlas.findRegion("decay1", 0), assets.pass23atlas.findRegion("decay1", 1), assets.pass23atlas.findRegion("fillings_effect"));
		decay1.setPosition(assets.teethPosition[0][0].x + 13, assets.teethPosition[0][0].y + 22);
		stage.addActor(decay1);
		decay2 = new Decay(assets.pass23atlas.findRegion("decay2", 0), assets.pass23atlas.findRegion("decay2", 1), assets.pass23atlas.findRegion("fillings_effect"));
		decay2.setPosition(assets.teethPosition[1][5].x + 20, assets.teethPosition[1][5].y + 32);
		stage.addActor(decay2);
		decay3 = new Decay(assets.pass23atlas.findRegion("decay1", 0), assets.pass23atlas.findRegion("decay1", 1), assets.pass23atlas.findRegion("fillings_effect"));
		decay3.setPosition(assets.teethPosition[0][6].x + 18, assets.teethPosition[0][6].y + 35);
		stage.addActor(decay3);

		// MathUtils.random(0, 4) includes both ends, so each residue picks one of five
		// tobacco_residue frames at random on every play.
		residue1 = new CollisionImage(assets.pass23atlas.findRegion("tobacco_residue", MathUtils.random(0, 4)));
		residue1.setPosition(assets.teethPosition[0][3].x - 5, assets.teethPosition[0][3].y + 12);
		stage.addActor(residue1);
		residue2 = new CollisionImage(assets.pass23atlas.findRegion("tobacco_residue", MathUtils.random(0, 4)));
		residue2.setPosition(assets.teethPosition[0][6].x + 20, assets.teethPosition[0][6].y + 10);
		stage.addActor(residue2);
		residue3 = new CollisionImage(assets.pass23atlas.findRegion("tobacco_residue", MathUtils.random(0, 4)));
		residue3.setPosition(assets.teethPosition[0][4].x - 3, assets.teethPosition[0][4].y + 20);
		stage.addActor(residue3);
		residue4 = new CollisionImage(assets.pass23atlas.findRegion("tobacco_residue", MathUtils.random(0, 4)));
		residue4.setPosition(assets.teethPosition[1][1].x + 10, assets.teethPosition[1][1].y + 10);
		stage.addActor(residue4);
		residue5 = new CollisionImage(assets.pass23atlas.findRegion("tobacco_residue", MathUtils.random(0, 4)));
		residue5.setPosition(assets.teethPosition[1][4].x + 10, assets.teethPosition[1][4].y + 5);
		stage.addActor(residue5);
		residue6 = new CollisionImage(assets.pass23atlas.findRegion("tobacco_residue", MathUtils.random(0, 4)));
		residue6.setPosition(assets.teethPosition[0][1].x + 5, assets.teethPosition[0][1].y + 15);
		stage.addActor(residue6);
		residue7 = new CollisionImage(assets.pass23atlas.findRegion("tobacco_residue", MathUtils.random(0, 4)));
		residue7.setPosition(assets.teethPosition[1][7].x + 10, assets.teethPosition[1][7].y + 10);
		stage.addActor(residue7);
		residue8 = new CollisionImage(assets.pass23atlas.findRegion("tobacco_residue", MathUtils.random(0, 4)));
		residue8.setPosition(assets.teethPosition[1][3].x + 10, assets.teethPosition[1][3].y + 5);
		stage.addActor(residue8);

		// This instance, added above the residues, is the one the brush's pan handler flashes when
		// a tartar piece is cleared, because the handler reads the field when it runs.
		flashEfMg = new FlashEffectManager();
		stage.addActor(flashEfMg);

		// init props board
		initPropsBoard();
		// The props are added to propsBoard and propsBoard2, which initPropsBoard() has just
		// created; the drill's x is 480 / 6 = 80, minus half the width of its static region.
		dianZuan = new DianZuan(assets.pass23atlas, assets);
		dianZuan.setPosition(480 / (propsNum + 1) - dianZuan.staticDianZuan.getRegionWidth() / 2, -10);
		dianZuan.setResetPosition(480 / (propsNum + 1) - dianZuan.staticDianZuan.getRegionWidth() / 2, -10);
		// Every prop's listener follows the same drag pattern. touchDown refuses the grab while
		// isUsingProp is set and records the touch point in the prop's local coordinates.
		// touchDragged moves the prop by the difference between the new local point and that
		// record, so the grabbed spot stays under the finger. For example, a grab at (10, 20)
		// followed by a drag event at (15, 22) moves the prop by (5, 2).
		dianZuan.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				// Raising the board and then the prop draws the dragged prop above the other board
				// and above its sibling props.
				propsBoard.toFront();
				dianZuan.isTouched = true;
				dianZuan.toFront();
				// Holding the drill switches the face to state 1 only after half a second, while
				// moving the cue board off screen if it is fully shown.
				dianZuan.setState(DianZuanState.Moving);
				dianZuan.addAction(sequence(delay(0.5f), run(new Runnable() {
					@Override
					public void run() {
						state = 1;
					}
				})));
				// getX() >= 0 means the cue board is fully shown; -131 is the x at which it tucks
				// mostly off the left edge.
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float tempX = dianZuan.getX();
				float tempY = dianZuan.getY();
				if (x != touchX) {
					tempX += (x - touchX);
				}
				if (y != touchY) {
					tempY += (y - touchY);
				}
				dianZuan.setPosition(tempX, tempY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Releasing the drill puts the face back to state 0 and clears isTouched, which
				// checkCollision() requires before it drills.
				state = 0;
				dianZuan.isTouched = false;
				dianZuan.reset();
			}
		});
		propsBoard.addActor(dianZuan);
		fillings = new Fillings(assets.pass23atlas, assets);
		// Fillings sit at slot 1440 / 6 = 240, the centre of the 480-wide board.
		fillings.setPosition(1440 / (propsNum + 1) - fillings.getWidth() / 2, 0);
		fillings.setResetPosition(1440 / (propsNum + 1) - fillings.getWidth() / 2, 0);
		fillings.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				fillings.isTouched = true;
				fillings.toFront();
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float tempX = fillings.getX();
				float tempY = fillings.getY();
				if (x != touchX) {
					tempX += (x - touchX);
				}
				if (y != touchY) {
					tempY += (y - touchY);
				}
				fillings.setPosition(tempX, tempY);
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				fillings.isTouched = false;
				fillings.reset();
			}
		});
		propsBoard.addActor(fillings);
		hook = new Hook(assets.pass23atlas);
		// The hook sits at slot 1920 / 6 = 320 on the first board.
		hook.setPosition(1920 / (propsNum + 1) - hook.getWidth() / 2, -10);
		hook.setResetPosition(1920 / (propsNum + 1) - hook.getWidth() / 2, -10);
		hook.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				hook.isTouched = true;
				hook.toFront();
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float tempX = hook.getX();
				float tempY = hook.getY();
				if (x != touchX) {
					tempX += (x - touchX);
				}
				if (y != touchY) {
					tempY += (y - touchY);
				}
				hook.setPosition(tempX, tempY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				hook.isTouched = false;
				hook.reset();
			}
		});
		propsBoard.addActor(hook);

		syringe = new Syringe(assets.pass23atlas);
		// The syringe uses the same 320 slot but on propsBoard2, shifted 20 units to the right.
		syringe.setPosition(1920 / (propsNum + 1) - syringe.getWidth() / 2 + 20, 0);
		syringe.setResetPosition(1920 / (propsNum + 1) - syringe.getWidth() / 2 + 20, 0);
		// Kept in a field so that the syringe handler in checkCollision() can drop this listener's
		// touch focus and reattach it after the pustule is drained.
		syringeListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard2.toFront();
				syringe.isTouched = true;
				syringe.toFront();
				syringe.addAction(sequence(delay(0.5f), run(new Runnable() {
					@Override
					public void run() {
						state = 1;
					}
				})));
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float tempX = syringe.getX();
				float tempY = syringe.getY();
				if (x != touchX) {
					tempX += (x - touchX);
				}
				if (y != touchY) {
					tempY += (y - touchY);
				}
				syringe.setPosition(tempX, tempY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				state = 0;
				syringe.isTouched = false;
				syringe.reset();
			}
		};
		syringe.addListener(syringeListener);
		propsBoard2.addActor(syringe);
		brush = new Brush(assets.pass23atlas, assets);
		// The brush sits at slot 960 / 6 = 160 on the second board, shifted 20 units to the left.
		brush.setPosition(960 / (propsNum + 1) - brush.getWidth() / 2 - 20, 0);
		brush.setResetPosition(960 / (propsNum + 1) - brush.getWidth() / 2 - 20, 0);
		brush.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard2.toFront();
				brush.toFront();
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float tempX = brush.getX();
				float tempY = brush.getY();
				if (x != touchX) {
					tempX += (x - touchX);
				}
				if (y != touchY) {
					tempY += (y - touchY);
				}
				brush.setPosition(tempX, tempY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				brush.reset();
			}
		});
		// Scrubbing: a pan step over a visible tartar piece counts only when its vertical
		// direction differs from the previous step's. Each counted step adds |deltaY|, capped at
		// 0.75 of the piece's height. For example, with a height of 40 the cap is 30: after three
		// capped strokes the distance is 90 and alpha is 1 - 90/120 = 0.25; the fourth stroke
		// reaches 120, which would give alpha 0, so the piece flashes and is hidden.
		brush.addListener(new ActorGestureListener() {
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				if (tartarDown_2.getRectangle().overlaps(brush.getRectangle()) && tartarDown_2.isVisible() && tartarDown_2.getColor().a > 0) {
					// Steps in the same direction give a positive product and are skipped, so
					// sliding one way across a piece scrubs it only once until the stroke
					// reverses.
					if (brushpanDirection1 * deltaY <= 0) {
						brush.brush();
						if (Math.abs(deltaY) >= tartarDown_2.getHeight() * 0.75) {
							brushpanDistance1 += (tartarDown_2.getHeight() * 0.75);
						} else {
							brushpanDistance1 += Math.abs(deltaY);
						}
						if (1 - brushpanDistance1 / (3 * tartarDown_2.getHeight()) > 0.2) {
							tartarDown_2.getColor().a = 1 - brushpanDistance1 / (3 * tartarDown_2.getHeight());
						} else {
							flashEfMg.showFlash(assets.teethPosition[1][2]);
							tartarDown_2.getColor().a = 0;
							tartarDown_2.setVisible(false);
						}
					}
					// The delta is stored whether or not it was counted, so the next reversal is
					// measured against the latest step.
					brushpanDirection1 = deltaY;
				}
				if (tartarDown_5.getRectangle().overlaps(brush.getRectangle()) && tartarDown_5.isVisible() && tartarDown_5.getColor().a > 0) {
					if (brushpanDirection2 * deltaY <= 0) {
						brush.brush();
						if (Math.abs(deltaY) >= tartarDown_5.getHeight() * 0.75) {
							brushpanDistance2 += (tartarDown_5.getHeight() * 0.75);
						} else {
							brushpanDistance2 += Math.abs(deltaY);
						}
						if (1 - brushpanDistance2 / (3 * tartarDown_5.getHeight()) > 0.2) {
							tartarDown_5.getColor().a = 1 - brushpanDistance2 / (3 * tartarDown_5.getHeight());
						} else {
							flashEfMg.showFlash(assets.teethPosition[1][5]);
							tartarDown_5.getColor().a = 0;
							tartarDown_5.setVisible(false);
						}
					}
					brushpanDirection2 = deltaY;
				}
				if (tartarDown_6.getRectangle().overlaps(brush.getRectangle()) && tartarDown_6.isVisible() && tartarDown_6.getColor().a > 0) {
					if (brushpanDirection3 * deltaY <= 0) {
						brush.brush();
						if (Math.abs(deltaY) >= tartarDown_6.getHeight() * 0.75) {
							brushpanDistance3 += (tartarDown_6.getHeight() * 0.75);
						} else {
							brushpanDistance3 += Math.abs(deltaY);
						}
						if (1 - brushpanDistance3 / (3 * tartarDown_6.getHeight()) > 0.2) {
							tartarDown_6.getColor().a = 1 - brushpanDistance3 / (3 * tartarDown_6.getHeight());
						} else {
							flashEfMg.showFlash(assets.teethPosition[1][6]);
							tartarDown_6.getColor().a = 0;
							tartarDown_6.setVisible(false);
						}
					}
					brushpanDirection3 = deltaY;
				}
				if (tartarUp_2.getRectangle().overlaps(brush.getRectangle()) && tartarUp_2.isVisible() && tartarUp_2.getColor().a > 0) {
					if (brushpanDirection4 * deltaY <= 0) {
						brush.brush();
						if (Math.abs(deltaY) >= tartarUp_2.getHeight() * 0.75) {
							brushpanDistance4 += (tartarUp_2.getHeight() * 0.75);
						} else {
							brushpanDistance4 += Math.abs(deltaY);
						}
						if (1 - brushpanDistance4 / (3 * tartarUp_2.getHeight()) > 0.2) {
							tartarUp_2.getColor().a = 1 - brushpanDistance4 / (3 * tartarUp_2.getHeight());
						} else {
							flashEfMg.showFlash(assets.teethPosition[0][2]);
							tartarUp_2.getColor().a = 0;
							tartarUp_2.setVisible(false);
						}
					}
					brushpanDirection4 = deltaY;
				}
				if (tartarUp_5.getRectangle().overlaps(brush.getRectangle()) && tartarUp_5.isVisible() && tartarUp_5.getColor().a > 0) {
					if (brushpanDirection5 * deltaY <= 0) {
						brush.brush();
						if (Math.abs(deltaY) >= tartarUp_5.getHeight() * 0.75) {
							brushpanDistance5 += (tartarUp_5.getHeight() * 0.75);
						} else {
							brushpanDistance5 += Math.abs(deltaY);
						}
						if (1 - brushpanDistance5 / (3 * tartarUp_5.getHeight()) > 0.2) {
							tartarUp_5.getColor().a = 1 - brushpanDistance5 / (3 * tartarUp_5.getHeight());
						} else {
							flashEfMg.showFlash(assets.teethPosition[0][5]);
							tartarUp_5.getColor().a = 0;
							tartarUp_5.setVisible(false);
						}
					}
					brushpanDirection5 = deltaY;
				}
			}
		});
		propsBoard2.addActor(brush);
		swellingSpray = new SwellingSpray(assets.pass23atlas, assets);
		// The swelling spray shares the 240 centre slot on the second board, raised 10 units.
		swellingSpray.setPosition(1440 / (propsNum + 1) - swellingSpray.getWidth() / 2, 10);
		swellingSpray.setResetPosition(1440 / (propsNum + 1) - swellingSpray.getWidth() / 2, 10);
		swellingSpray.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard2.toFront();
				swellingSpray.isTouched = true;
				swellingSpray.toFront();
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float tempX = swellingSpray.getX();
				float tempY = swellingSpray.getY();
				if (x != touchX) {
					tempX += (x - touchX);
				}
				if (y != touchY) {
					tempY += (y - touchY);
				}
				swellingSpray.setPosition(tempX, tempY);
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				swellingSpray.isTouched = false;
				swellingSpray.reset();
			}
		});
		propsBoard2.addActor(swellingSpray);
		glasstweezers = new Glasstweezers(assets.pass23atlas, assets);
		// The glass tweezers sit at x 160, centred by half their width, on the first board; their
		// listener is kept in a field like the syringe's.
		glasstweezers.setPosition(160 - glasstweezers.getWidth() / 2, -20);
		glasstweezers.setResetPosition(160 - glasstweezers.getWidth() / 2, -20);
		glasstweezersListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				glasstweezers.isTouched = true;
				glasstweezers.toFront();
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float tempX = glasstweezers.getX();
				float tempY = glasstweezers.getY();
				if (x != touchX) {
					tempX += (x - touchX);
				}
				if (y != touchY) {
					tempY += (y - touchY);
				}
				glasstweezers.setPosition(tempX, tempY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				glasstweezers.isTouched = false;
				glasstweezers.reset();
			}
		};
		glasstweezers.addListener(glasstweezersListener);
		propsBoard.addActor(glasstweezers);
		needle = new Needle(assets.pass23atlas);
		// The needle sits at slot 2400 / 6 = 400 on the first board.
		needle.setPosition(2400 / (propsNum + 1) - needle.getWidth() / 2, 0);
		needle.setResetPosition(2400 / (propsNum + 1) - needle.getWidth() / 2, 0);
		needle.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				needle.toFront();
				needle.isTouched = true;
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float tempX = needle.getX();
				float tempY = needle.getY();
				if (x != touchX) {
					tempX += (x - touchX);
				}
				if (y != touchY) {
					tempY += (y - touchY);
				}
				needle.setPosition(tempX, tempY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				needle.isTouched = false;
				needle.reset();
			}
		});
		propsBoard.addActor(needle);

		// cue board
		cueGroup = new Group();
		// Tapping toggles the cue board, but only when no slide is running. An x of -50 or below
		// counts as hidden, so the board slides in to 0 and restarts its 6-second timer; otherwise
		// it slides out to -131.
		cueGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (cueGroup.getActions().size == 0) {
					if (cueGroup.getX() <= -50) {
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0, 730 - cue_board.getHeight(), 0.3f));
					} else {
						cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		// A rightward fling opens a hidden board and a leftward fling closes a shown one; other
		// flings, or flings during a running slide, are ignored.
		cueGroup.addListener(new ActorGestureListener() {
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				if (cueGroup.getActions().size == 0) {
					if (cueGroup.getX() <= -50 && velocityX > 0) {
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0, 730 - cue_board.getHeight(), 0.3f));
					} else if (cueGroup.getX() > -50 && velocityX < 0) {
						cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		stage.addActor(cueGroup);
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// The cue board starts entirely off the left edge; GameStart() slides it to x 0.
		cueGroup.setPosition(0 - cue_board.getWidth(), 730 - cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight() / 2);
		cue_checkbox = new Image[6];
		for (int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Six slots in a two-column grid: i % 2 picks the column, 58 units apart, and i / 2
			// picks the row, 45 units down. For example, i = 3 lands at x 103 and 100 units below
			// the board's top.
			cue_checkbox[i].setPosition(i % 2 * 58 + 45, cue_board.getHeight() - 55 - i / 2 * 45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		cue_tick = new Image[6];
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(i % 2 * 58 + 45, cue_board.getHeight() - 55 - i / 2 * 45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2, cue_tick[i].getHeight() / 2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		// The slot order is the task order that cueBoardUpdate() checks: drill, fillings, brush,
		// hook, syringe, swelling spray; each question mark is swapped for its image once the task
		// is done.
		cue_mark = new Image[6];
		cue_image = new Image[6];
		cue_image[0] = new Image(assets.pass23atlas.findRegion("cue_dianzuan"));
		cue_image[1] = new Image(assets.pass23atlas.findRegion("cue_fillings"));
		cue_image[2] = new Image(assets.pass23atlas.findRegion("cue_brush"));
		cue_image[3] = new Image(assets.pass23atlas.findRegion("cue_hook"));
		cue_image[4] = new Image(assets.pass23atlas.findRegion("cue_syringe"));
		cue_image[5] = new Image(assets.pass23atlas.findRegion("cue_swelling_spray"));
		for (int i = 0; i < cue_image.length; i++) {
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			cue_mark[i].setPosition(i % 2 * 58 + 10, cue_board.getHeight() - 60 - i / 2 * 45);
			cueGroup.addActor(cue_mark[i]);
			cue_image[i].setPosition(i % 2 * 58 + 10, cue_board.getHeight() - 60 - i / 2 * 45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);

		initClear();

		// init pause button
		ButtonStyle pause_buttonStyle = new ButtonStyle();
		pause_buttonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pause_buttonStyle);
		// The pause button starts off screen at x -90, and GameStart() slides it to x 10.
		pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
		pauseButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!gameIsFinish) {
					AudioManager.getInstance().play(assets.sound_button_short);
					if (!Data.getInstance().isAdFree()) {
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
					}
					pauseGroup.setVisible(true);
					pause_black_cover.setVisible(true);
					gameIsPause = true;
				}
			}
		});
		ui_stage.addActor(pauseButton);
		pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
		// The empty ClickListener still marks presses on the dim cover as handled, so they stop at
		// the cover instead of reaching the game underneath.
		pause_black_cover.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
			}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);

		// init pause group
		pauseGroup = new Group();
		pauseGroup.setPosition(50, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		// A middle height of 160 sets the panel's height, and the title's y below puts it halfway
		// over the panel's top edge.
		NinePatch ninePatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		ninePatch.setMiddleHeight(160);
		pauseBoard = new Image(ninePatch);
		pauseGroup.addActor(pauseBoard);
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		pauseTitle.setPosition(pauseBoard.getWidth() / 2 - pauseTitle.getWidth() / 2, pauseBoard.getHeight() - pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);
		ButtonStyle quit_buttonStyle = new ButtonStyle();
		quit_buttonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quit_buttonStyle);
		quitButton.setPosition(40, 40);
		// Quitting from the pause panel leaves at once, unloading the same atlases as render()
		// does, and logs the one-time quit event.
		quitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass23atlas_low.atlas");
					assets.manager.unload("data/bg3atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass23atlas.atlas");
					assets.manager.unload("data/bg3atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
				if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_23", false)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("level3", "level3_23");
					FlurryAgent.logEvent("level", map);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_23", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);
		ButtonStyle continue_buttonStyle = new ButtonStyle();
		continue_buttonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continue_buttonStyle);
		continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 40, 40);
		continueButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// Resuming hides the pause panel and cover and clears gameIsPause, so render()
				// runs game logic again on the next frame.
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause = false;
			}
		});
		pauseGroup.addActor(continueButton);

		// flash cover
		frame = new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);
		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);

		// init done button
		ButtonStyle buttonStyle_done = new ButtonStyle();
		buttonStyle_done.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done = new NewButton(buttonStyle_done);
		// The done button waits below the screen at y -100 and stays untouchable until gameOver()
		// slides it up.
		done.setPosition(240 - done.getWidth() / 2, -100);
		done.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass23atlas_low.atlas");
					assets.manager.unload("data/bg3atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass23atlas.atlas");
					assets.manager.unload("data/bg3atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
			}
		});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);

		flashSpine = new FlashSpine(assets, batch);
		ui_stage.addActor(flashSpine);
		photoSpine = new PhotoSpine(assets, batch);
		ui_stage.addActor(photoSpine);

		// The scene is complete before GameStart() animates it in. The first analytics event is
		// stored once per preferences; the relevel event fires on every visit.
		super.show();
		GameStart();
		if (!Data.getInstance().getFlurryPrefs().getBoolean("level1_23", false)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("level1", "level1_23");
			FlurryAgent.logEvent("level", map);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_23", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("relevel1", "relevel1_23");
		FlurryAgent.logEvent("relevel", map);
	}

	@Override
	public void hide() {
		super.hide();
		// Clearing the game stage drops all its actors and actions, which is why show() rebuilds
		// the whole scene.
		stage.clear();
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {
		super.dispose();
		// stage is created only in show(), so it can still be null if the screen is disposed
		// before it was ever shown.
		if (stage != null)
			stage.dispose();
	}

	/**
	 * Marks the level as started so render() begins running game logic, then slides the interface
	 * in. The menu music starts only after the pause button's half-second slide, because after()
	 * waits for that slide's actions to finish.
	 */
	void GameStart() {
		gameIsStart = true;
		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(moveTo(10, pauseButton.getY(), 0.5f, Interpolation.pow2Out));
		pauseButton.addAction(after(run(new Runnable() {
			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));
		cueGroup.addAction(moveTo(0, cueGroup.getY(), 0.5f, Interpolation.pow2Out));
		// Brings the first prop board up from its hidden y of -250 to y 0.
		propsBoard.addAction(moveTo(0, 0, 0.5f, Interpolation.pow2Out));
		fadeInClear();
	}

	/**
	 * Builds two side-by-side prop pages 480 units apart. A page turn moves both boards by -500,
	 * then +30, then -10, a net -480: board 2 goes from x 480 to 0 and board 1 from 0 to -480. The
	 * reverse turn moves them back by +480.
	 */
	void initPropsBoard() {
		propsBoard = new Group();
		propsBoard.setPosition(0, -250);
		// A qualifying fling only arms the page turn; the turn starts on touchUp, and only when
		// the release point is at or below y 154 in the board's coordinates.
		propsBoard.addListener(new ActorGestureListener() {
			boolean isFling = false;

			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250 && !isUsingProp && propsBoard.getActions().size == 0 && velocityX < 0
						&& propsBoard.getX() >= -200) {
					isFling = true;
				}
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (isFling && y <= 154) {
					right_board.setVisible(false);
					propsBoard.addAction(sequence(moveBy(-500, 0, 0.8f, Interpolation.pow2Out), moveBy(30, 0, 0.2f, Interpolation.pow2), moveBy(-10, 0, 0.2f,
							Interpolation.pow2), run(new Runnable() {
						@Override
						public void run() {
							left_board.setVisible(true);
						}
					})));
					propsBoard2.addAction(sequence(moveBy(-500, 0, 0.8f, Interpolation.pow2Out), moveBy(30, 0, 0.2f, Interpolation.pow2), moveBy(-10, 0, 0.2f,
							Interpolation.pow2)));
				}
				// The flag is cleared on every release so that a fling from an earlier touch
				// cannot trigger a later turn.
				isFling = false;
			}
		});
		stage.addActor(propsBoard);
		propsBoard2 = new Group();
		// Board 2 waits off the right edge at y 0; page turns move it onto the screen beside board
		// 1.
		propsBoard2.setPosition(480, 0);
		propsBoard2.addListener(new ActorGestureListener() {
			boolean isFling = false;

			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				// Board 1's x tells which page is showing: below -200 means board 2 is on screen,
				// so only a rightward fling turns back.
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250 && !isUsingProp && propsBoard.getActions().size == 0 && velocityX > 0
						&& propsBoard.getX() < -200) {
					isFling = true;
				}
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (isFling && y <= 154) {
					left_board.setVisible(false);
					propsBoard2.addAction(sequence(moveBy(500, 0, 0.8f, Interpolation.pow2Out), moveBy(-30, 0, 0.2f, Interpolation.pow2), moveBy(10, 0, 0.2f,
							Interpolation.pow2), run(new Runnable() {
						@Override
						public void run() {
							right_board.setVisible(true);
						}
					})));
					propsBoard.addAction(sequence(moveBy(500, 0, 0.8f, Interpolation.pow2Out), moveBy(-30, 0, 0.2f, Interpolation.pow2), moveBy(10, 0, 0.2f,
							Interpolation.pow2)));
				}
				isFling = false;
			}
		});
		stage.addActor(propsBoard2);
		board = new Image(assets.publicatlas.findRegion("board"));
		board.setPosition(-20, 0);
		propsBoard.addActor(board);
		board2 = new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);
		ButtonStyle left_boardStyle = new ButtonStyle();
		left_boardStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_flip"));
		left_board = new NewButton(left_boardStyle);
		// The left arrow lives on board 2 and the right arrow on board 1, so each one appears at
		// the edge of the page it turns away from; each arrow is shown again only when its turn's
		// sequence ends.
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					left_board.setVisible(false);
					propsBoard.addAction(sequence(moveBy(500, 0, 0.8f, Interpolation.pow2Out), moveBy(-30, 0, 0.2f, Interpolation.pow2), moveBy(10, 0, 0.2f,
							Interpolation.pow2), run(new Runnable() {
						@Override
						public void run() {
							right_board.setVisible(true);
						}
					})));
					propsBoard2.addAction(sequence(moveBy(500, 0, 0.8f, Interpolation.pow2Out), moveBy(-30, 0, 0.2f, Interpolation.pow2), moveBy(10, 0, 0.2f,
							Interpolation.pow2)));
				}
			}
		});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);
		ButtonStyle right_boardStyle = new ButtonStyle();
		TextureRegion reg = new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		reg.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(reg);
		right_board = new NewButton(right_boardStyle);
		right_board.setPosition(480 - right_board.getWidth(), 154);
		right_board.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					right_board.setVisible(false);
					propsBoard.addAction(sequence(moveBy(-500, 0, 0.8f, Interpolation.pow2Out), moveBy(30, 0, 0.2f, Interpolation.pow2), moveBy(-10, 0, 0.2f,
							Interpolation.pow2), run(new Runnable() {
						@Override
						public void run() {
							left_board.setVisible(true);
						}
					})));
					propsBoard2.addAction(sequence(moveBy(-500, 0, 0.8f, Interpolation.pow2Out), moveBy(30, 0, 0.2f, Interpolation.pow2), moveBy(-10, 0, 0.2f,
							Interpolation.pow2)));
				}
			}
		});
		propsBoard.addActor(right_board);
	}

	/**
	 * Run every frame while the level is started and unpaused; it tests each held prop against its
	 * targets. Within the drill, fillings and hook checks, else-if chains handle only the first
	 * matching target per frame.
	 */
	public void checkCollision() {
		// dianzuan-decay
		if (dianZuan.isTouched && decay1.getRectangle().contains(dianZuan.getZuantouPoint())) {
			decay1.beHealing();
			if (decay1.decay.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
				state = 2;
				// The first drilling of the play raises fear by 1, however many decays are drilled
				// later.
				if (!isUseDianZuan) {
					fear_value += 1;
					isUseDianZuan = true;
				}
			} else {
				dianZuan.setState(DianZuanState.Moving);
				if (state == 2)
					state = 0;
			}
		} else if (dianZuan.isTouched && decay2.getRectangle().contains(dianZuan.getZuantouPoint())) {
			decay2.beHealing();
			if (decay2.decay.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
				state = 2;
				if (!isUseDianZuan) {
					fear_value += 1;
					isUseDianZuan = true;
				}
			} else {
				dianZuan.setState(DianZuanState.Moving);
				if (state == 2)
					state = 0;
			}
		} else if (dianZuan.isTouched && decay3.getRectangle().contains(dianZuan.getZuantouPoint())) {
			decay3.beHealing();
			if (decay3.decay.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
				state = 2;
				if (!isUseDianZuan) {
					fear_value += 1;
					isUseDianZuan = true;
				}
			} else {
				dianZuan.setState(DianZuanState.Moving);
				if (state == 2)
					state = 0;
			}
		} else {
			// With the drill away from all decays, a working drill returns to moving and the
			// drilling face is dropped; a state of 1 or 3 is left untouched.
			if (dianZuan.getState() == DianZuanState.Working)
				dianZuan.setState(DianZuanState.Moving);
			if (state == 2)
				state = 0;
		}
		// fillings-decay
		if (fillings.isTouched && decay1.decay.getColor().a <= 0 && decay1.getRectangle().overlaps(fillings.getRectangle()) && decay1.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay1.beFill();
		} else if (fillings.isTouched && decay2.decay.getColor().a <= 0 && decay2.getRectangle().overlaps(fillings.getRectangle())
				&& decay2.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay2.beFill();
		} else if (fillings.isTouched && decay3.decay.getColor().a <= 0 && decay3.getRectangle().overlaps(fillings.getRectangle())
				&& decay3.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay3.beFill();
		}
		// hook-residue
		if (hook.isTouched && residue1.getRectangle().overlaps(hook.getRectangle()) && residue1.isVisible() && isPinch1) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch1 = false;
			residue1.addAction(sequence(
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)), run(new Runnable() {
						@Override
						public void run() {
							residue1.setVisible(false);
							isPinch1 = true;
						}
					})));
		} else if (hook.isTouched && residue2.getRectangle().overlaps(hook.getRectangle()) && residue2.isVisible() && isPinch2) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch2 = false;
			residue2.addAction(sequence(
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)), run(new Runnable() {
						@Override
						public void run() {
							residue2.setVisible(false);
							isPinch2 = true;
						}
					})));
		} else if (hook.isTouched && residue3.getRectangle().overlaps(hook.getRectangle()) && residue3.isVisible() && isPinch3) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch3 = false;
			residue3.addAction(sequence(
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)), run(new Runnable() {
						@Override
						public void run() {
							residue3.setVisible(false);
							isPinch3 = true;
						}
					})));
		} else if (hook.isTouched && residue4.getRectangle().overlaps(hook.getRectangle()) && residue4.isVisible() && isPinch4) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch4 = false;
			residue4.addAction(sequence(
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)), run(new Runnable() {
						@Override
						public void run() {
							residue4.setVisible(false);
							isPinch4 = true;
						}
					})));
		} else if (hook.isTouched && residue5.getRectangle().overlaps(hook.getRectangle()) && residue5.isVisible() && isPinch5) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch5 = false;
			residue5.addAction(sequence(
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)), run(new Runnable() {
						@Override
						public void run() {
							residue5.setVisible(false);
							isPinch5 = true;
						}
					})));
		} else if (hook.isTouched && residue6.getRectangle().overlaps(hook.getRectangle()) && residue6.isVisible() && isPinch6) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch6 = false;
			residue6.addAction(sequence(
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)), run(new Runnable() {
						@Override
						public void run() {
							residue6.setVisible(false);
							isPinch6 = true;
						}
					})));
		} else if (hook.isTouched && residue7.getRectangle().overlaps(hook.getRectangle()) && residue7.isVisible() && isPinch7) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch7 = false;
			residue7.addAction(sequence(
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)), run(new Runnable() {
						@Override
						public void run() {
							residue7.setVisible(false);
							isPinch7 = true;
						}
					})));
		} else if (hook.isTouched && residue8.getRectangle().overlaps(hook.getRectangle()) && residue8.isVisible() && isPinch8) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch8 = false;
			residue8.addAction(sequence(
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)), run(new Runnable() {
						@Override
						public void run() {
							residue8.setVisible(false);
							isPinch8 = true;
						}
					})));
		}
		// syringe-pustule
		if (syringe.isTouched && pustule.getRectangle().contains(syringe.getSyringePoint()) && isIn && pustule.isVisible()) {
			isUsingProp = true;
			// The syringe snaps to the pustule's centre, offset by the constants 32 - 3 and 217 +
			// 3, and losing touch focus means further finger drags no longer move it.
			syringe.setPosition(pustule.getX() + pustule.getWidth() / 2 - 32 + 3, pustule.getY() + pustule.getHeight() / 2 - 217 - 3);
			stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
			AudioManager.getInstance().play(assets.sound_syringe);
			// Clearing comes before the gesture listener is added, so only that new listener
			// remains on the locked syringe until it is restored.
			syringe.clear();
			isIn = false;
			isInhale = true;
			if (!isUseSyringe) {
				fear_value += 1;
				isUseSyringe = true;
			}
			state = 3;
			// Only a downward fling (negative velocityY) while isInhale drains the pustule. The
			// pustule scales to zero over 1 s and is hidden; the face returns to state 0 after 1.2
			// s; the syringe then slides to (480, 170) and is restored with its drag listener, and
			// isUsingProp is cleared.
			syringe.addListener(new ActorGestureListener() {
				public void fling(InputEvent event, float velocityX, float velocityY, int button) {
					if (isInhale && velocityY < 0) {
						syringe.inhale();
						pustule.addAction(sequence(scaleTo(0, 0, 1), run(new Runnable() {
							@Override
							public void run() {
								pustule.setVisible(false);
							}
						})));
						syringe.addAction(sequence(delay(1.2f), run(new Runnable() {
							@Override
							public void run() {
								state = 0;
							}
						}), moveTo(480, 170, 0.5f), run(new Runnable() {
							@Override
							public void run() {
								isUsingProp = false;
								syringe.clearListeners();
								syringe.resetPosition();
								syringe.addListener(syringeListener);
								isIn = true;
							}
						})));
						// Clearing isInhale right away makes later flings during the animation do
						// nothing.
						isInhale = false;
					}
				}
			});
		}
		// swellingspray-uvula
		if (swellingSpray.isTouched && uvula.getRectangle().overlaps(swellingSpray.getRectangle()) && uvula.isVisible() && !isSwelling) {
			isSwelling = true;
			swellingSpray.isWorking();
			uvula.addAction(sequence(delay(0.5f), scaleTo(0.5f / 0.7f, 0.5f / 0.7f, 1), alpha(0, 0.5f), run(new Runnable() {
				@Override
				public void run() {
					isSwelling = false;
					uvula.setVisible(false);
				}
			})));
		}
	}

	/**
	 * Every face is drawn at the fixed point (118, 554); in state 0 the face grows more fearful as
	 * fear_value reaches 2 and then 3.
	 */
	public void chooseExpression() {
		switch (state) {
		case 0:
			if (fear_value < 2) {
				expressionAct.setExpression(expressionManager.pass11state0_0, 118, 554);
			} else if (fear_value < 3) {
				expressionAct.setExpression(expressionManager.pass11state0_1, 118, 554);
			} else {
				expressionAct.setExpression(expressionManager.pass11state0_2, 118, 554);
			}
			break;
		case 1:
			expressionAct.setExpression(expressionManager.pass11state1, 118, 554);
			break;
		case 2:
			expressionAct.setExpression(expressionManager.pass11state2, 118, 554);
			break;
		case 3:
			expressionAct.setExpression(expressionManager.pass11state3, 118, 554);
			break;
		}
	}

	/**
	 * Slides the cue board away after 6 seconds fully shown, and marks each finished task once:
	 * the visible tick acts as the guard, so each mark, wiggle and "great" message happens a
	 * single time.
	 */
	void cueBoardUpdate(float delta) {
		if (cueGroup.getX() >= 0) {
			cueShowTime += delta;
			if (cueShowTime >= 6 && cueGroup.getActions().size == 0) {
				cueShowTime = 0;
				cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
			}
		}
		// The drill task is done when every decay child has alpha 0 or less, which is before
		// filling; the fillings task below needs all three Decay actors hidden.
		if (decay1.decay.getColor().a <= 0 && decay2.decay.getColor().a <= 0 && decay3.decay.getColor().a <= 0 && !cue_tick[0].isVisible()) {
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			// A wiggle of +5, -10, +5 degrees that leaves the board's rotation unchanged.
			cueGroup.addAction(sequence(rotateBy(5, 0.1f), rotateBy(-10, 0.2f), rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (!decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible() && !cue_tick[1].isVisible()) {
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5, 0.1f), rotateBy(-10, 0.2f), rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (!tartarDown_2.isVisible() && !tartarDown_5.isVisible() && !tartarDown_6.isVisible() && !tartarUp_2.isVisible() && !tartarUp_5.isVisible()
				&& !cue_tick[2].isVisible()) {
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5, 0.1f), rotateBy(-10, 0.2f), rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (!residue1.isVisible() && !residue2.isVisible() && !residue3.isVisible() && !residue4.isVisible() && !residue5.isVisible() && !residue6.isVisible()
				&& !residue7.isVisible() && !residue8.isVisible() && !cue_tick[3].isVisible()) {
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);
			cue_tick[3].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5, 0.1f), rotateBy(-10, 0.2f), rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (!pustule.isVisible() && !cue_tick[4].isVisible()) {
			cue_mark[4].setVisible(false);
			cue_image[4].setVisible(true);
			cue_tick[4].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5, 0.1f), rotateBy(-10, 0.2f), rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (!uvula.isVisible() && !cue_tick[5].isVisible()) {
			cue_mark[5].setVisible(false);
			cue_image[5].setVisible(true);
			cue_tick[5].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5, 0.1f), rotateBy(-10, 0.2f), rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// Once all six ticks show, clearDisable() runs only if clearGroup is still touchable, so
		// it runs once.
		if (cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible() && cue_tick[3].isVisible() && cue_tick[4].isVisible()
				&& cue_tick[5].isVisible() && clearGroup.getTouchable() != Touchable.disabled) {
			clearDisable();
		}
	}

	/**
	 * Clears only the first category that still has a visible target, in the order decays, tartar,
	 * residues, then pustule or uvula; the last branch clears one of those two. Each removal runs
	 * after a 0.2 s flash through RemoveFlash(), then the first use is recorded for level 23.
	 */
	@Override
	public void removeDisease() {
		if (decay1.isVisible() || decay2.isVisible() || decay3.isVisible()) {
			if (decay1.isVisible()) {
				// Setting the decay child's alpha to 0 as well as hiding the actor satisfies both
				// the drill and fillings checks in cueBoardUpdate().
				RemoveFlash(decay1.getX() + decay1.getWidth() / 2, decay1.getY() + decay1.getHeight() / 2, new Runnable() {
					@Override
					public void run() {
						decay1.decay.getColor().a = 0;
						decay1.setVisible(false);
					}
				});
			}
			if (decay2.isVisible()) {
				RemoveFlash(decay2.getX() + decay2.getWidth() / 2, decay2.getY() + decay2.getHeight() / 2, new Runnable() {
					@Override
					public void run() {
						decay2.decay.getColor().a = 0;
						decay2.setVisible(false);
					}
				});
			}
			if (decay3.isVisible()) {
				RemoveFlash(decay3.getX() + decay3.getWidth() / 2, decay3.getY() + decay3.getHeight() / 2, new Runnable() {
					@Override
					public void run() {
						decay3.decay.getColor().a = 0;
						decay3.setVisible(false);
					}
				});
			}
		} else if (tartarDown_2.isVisible() || tartarDown_5.isVisible() || tartarDown_6.isVisible() || tartarUp_2.isVisible() || tartarUp_5.isVisible()) {
			if (tartarDown_2.isVisible()) {
				RemoveFlash(assets.teethPosition[1][2], new Runnable() {
					@Override
					public void run() {
						tartarDown_2.setVisible(false);
					}
				});
			}
			if (tartarDown_5.isVisible()) {
				RemoveFlash(assets.teethPosition[1][5], new Runnable() {
					@Override
					public void run() {
						tartarDown_5.setVisible(false);
					}
				});
			}
			if (tartarDown_6.isVisible()) {
				RemoveFlash(assets.teethPosition[1][6], new Runnable() {
					@Override
					public void run() {
						tartarDown_6.setVisible(false);
					}
				});
			}
			if (tartarUp_2.isVisible()) {
				RemoveFlash(assets.teethPosition[0][2], new Runnable() {
					@Override
					public void run() {
						tartarUp_2.setVisible(false);
					}
				});
			}
			if (tartarUp_5.isVisible()) {
				RemoveFlash(assets.teethPosition[0][5], new Runnable() {
					@Override
					public void run() {
						tartarUp_5.setVisible(false);
					}
				});
			}
		} else if (residue1.isVisible() || residue2.isVisible() || residue3.isVisible() || residue4.isVisible() || residue5.isVisible() || residue6.isVisible()
				|| residue7.isVisible() || residue8.isVisible()) {
			if (residue1.isVisible()) {
				RemoveFlash(assets.teethPosition[0][3], new Runnable() {
					@Override
					public void run() {
						residue1.setVisible(false);
					}
				});
			}
			if (residue2.isVisible()) {
				RemoveFlash(assets.teethPosition[0][6], new Runnable() {
					@Override
					public void run() {
						residue2.setVisible(false);
					}
				});
			}
			if (residue3.isVisible()) {
				RemoveFlash(assets.teethPosition[0][4], new Runnable() {
					@Override
					public void run() {
						residue3.setVisible(false);
					}
				});
			}
			if (residue4.isVisible()) {
				RemoveFlash(assets.teethPosition[1][1], new Runnable() {
					@Override
					public void run() {
						residue4.setVisible(false);
					}
				});
			}
			if (residue5.isVisible()) {
				RemoveFlash(assets.teethPosition[1][4], new Runnable() {
					@Override
					public void run() {
						residue5.setVisible(false);
					}
				});
			}
			if (residue6.isVisible()) {
				RemoveFlash(assets.teethPosition[0][1], new Runnable() {
					@Override
					public void run() {
						residue6.setVisible(false);
					}
				});
			}
			if (residue7.isVisible()) {
				RemoveFlash(assets.teethPosition[1][7], new Runnable() {
					@Override
					public void run() {
						residue7.setVisible(false);
					}
				});
			}
			if (residue8.isVisible()) {
				RemoveFlash(assets.teethPosition[1][3], new Runnable() {
					@Override
					public void run() {
						residue8.setVisible(false);
					}
				});
			}
		} else {
			if (pustule.isVisible()) {
				RemoveFlash(pustule.getX() + pustule.getWidth() / 2, pustule.getY() + pustule.getHeight() / 2, new Runnable() {
					@Override
					public void run() {
						pustule.setVisible(false);
					}
				});
			} else if (uvula.isVisible()) {
				RemoveFlash(uvula.getX() + uvula.getWidth() / 2, uvula.getY() + uvula.getHeight() / 2, new Runnable() {
					@Override
					public void run() {
						uvula.setVisible(false);
					}
				});
			}
		}
		flurryFirstUse(23);
	}

	/**
	 * Shows a pooled flash on ui_stage at a stored tooth position; after 0.2 s it runs the removal
	 * runnable and then returns the effect to flashPool for later calls.
	 */
	void RemoveFlash(Vector2 point, Runnable runnable) {
		float delayTime = 0.2f;
		final FlashEffectManager manager = flashPool.obtain();
		ui_stage.addActor(manager);
		manager.showFlash(point);
		manager.addAction(sequence(delay(delayTime), run(runnable), run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(manager);
			}
		})));
	}

	/**
	 * Same as the Vector2 form, but the flash is placed at explicit coordinates, which callers
	 * compute as the centre of the actor being removed.
	 */
	void RemoveFlash(float x, float y, Runnable runnable) {
		float delayTime = 0.2f;
		final FlashEffectManager manager = flashPool.obtain();
		ui_stage.addActor(manager);
		manager.showFlash(x, y);
		manager.addAction(sequence(delay(delayTime), run(runnable), run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(manager);
			}
		})));
	}

	/**
	 * Ends the level once all eighteen targets (eight residues, three decays, five tartar pieces,
	 * the pustule and the uvula) are hidden; gameIsFinish keeps the ending from being started
	 * twice.
	 */
	void gameOver() {
		if (!residue1.isVisible() && !residue2.isVisible() && !residue3.isVisible() && !residue4.isVisible() && !residue5.isVisible() && !residue6.isVisible()
				&& !residue7.isVisible() && !residue8.isVisible() && !pustule.isVisible() && !decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible()
				&& !uvula.isVisible() && !tartarDown_2.isVisible() && !tartarDown_5.isVisible() && !tartarDown_6.isVisible() && !tartarUp_2.isVisible()
				&& !tartarUp_5.isVisible() && !gameIsFinish) {
			gameIsFinish = true;
			// clean all
			stage.addAction(sequence(delay(1), run(new Runnable() {
				@Override
				public void run() {
					propsBoard.addAction(sequence(moveTo(propsBoard.getX(), -250, 0.5f, Interpolation.pow2In), Actions.run(new Runnable() {
						@Override
						public void run() {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_pass_settlement);
							photoSpine.takePhoto();
							flashCover.addAction(sequence(visible(true), fadeIn(0.3f, Interpolation.pow3In), Actions.run(new Runnable() {
								@Override
								public void run() {
									frame.setVisible(true);
									gameIsPause = true;
									flashSpine.showFlash();
								}
							}), fadeOut(0.5f), visible(false), delay(0.5f), Actions.run(new Runnable() {
								@Override
								public void run() {
									// 64 is scaled by screen density and converted into the
									// 800-unit stage height. For example, a density of 2 on a
									// 1600-pixel screen gives 64 * 2 * 800 / 1600 = 64, placing
									// the button at y 84.
									done.addAction(moveTo(240 - done.getWidth() / 2, 20 + 64 * Gdx.graphics.getDensity() * 800 / Gdx.graphics.getHeight(),
											0.3f, Interpolation.pow2Out));
									// The done button becomes touchable only after its slide
									// finishes, and the ad messages follow for non-ad-free users,
									// with message 9 added when getInterrupt() is at least 2.
									done.addAction(after(Actions.run(new Runnable() {
										public void run() {
											done.setTouchable(Touchable.enabled);
											if (!Data.getInstance().isAdFree()) {
												Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
												if (Data.getInstance().getInterrupt() >= 2) {
													Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
												}
											}
										}
									})));
								}
							})));
						}
					})));
					propsBoard2.addAction(moveTo(propsBoard2.getX(), -250, 0.5f, Interpolation.pow2In));
					pauseButton.addAction(moveTo(0 - pauseButton.getWidth(), pauseButton.getY(), 0.5f, Interpolation.pow2In));
					cueGroup.addAction(moveTo(0 - cue_board.getWidth(), cueGroup.getY(), 0.5f, Interpolation.pow2In));
					fadeOutClear();
				}
			})));
			// The pass is saved and flushed at once, before the delayed animations, so it is kept
			// even if the player leaves during the ending.
			Data.getInstance().getPrefs().putBoolean("pass23", true);
			Data.getInstance().getPrefs().flush();
			// Cancelling touch focus and raising isUsingProp end any drag in progress and refuse
			// any new prop grab while the ending plays.
			stage.cancelTouchFocus();
			isUsingProp = true;
			if (!Data.getInstance().getFlurryPrefs().getBoolean("level2_23", false)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("level2", "level2_23");
				FlurryAgent.logEvent("level", map);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_23", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("relevel2", "relevel2_23");
			FlurryAgent.logEvent("relevel", map);
		}
	}
}
