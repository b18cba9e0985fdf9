/*
 * Runs one dentist level as a libGDX screen: odors, bloodstains, two fangs, yellow teeth and the
 * eyes are cleared by dragging tools from a two-page tray, or by the base screen's flash via
 * removeDisease. show() builds the playfield stage and ui_stage and wires one listener per tool.
 * render() then drives each unpaused frame through chooseExpression, checkCollision, gameOver and
 * cueBoardUpdate. Progress is kept in actor visibility and shared flags (fangUp_2IsHealed,
 * fangUp_5IsHealed, teethisWhite, eyesIsWhite), which the cue board, removeDisease and gameOver
 * all read. isUsingProp acts as the lock that stops tools being picked up while a pull or the
 * finish sequence runs.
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
import com.esotericsoftware.spine.NewAssetManager;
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
import com.ixvelor.thedentist.props.Cross;
import com.ixvelor.thedentist.props.DianZuan;
import com.ixvelor.thedentist.props.DianZuan.DianZuanState;
import com.ixvelor.thedentist.props.Garlic;
import com.ixvelor.thedentist.props.GrindingWheel;
import com.ixvelor.thedentist.props.MagicWand;
import com.ixvelor.thedentist.props.Pliers;
import com.ixvelor.thedentist.props.TissueBox;
import com.ixvelor.thedentist.props.VacuumCleaner;
import com.ixvelor.thedentist.widgets.Odor;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields such as ui_stage, isUsingProp, promptGroup, storeGroup, clearGroup, isCanSetScreen and
 * mainGame are used here but not declared in this class, so they come from BaseScreen and are
 * shared with it.
 */
public class Level43Screen extends BaseScreen {

	/**
	 * Playfield actors live on this 480 by 800 stage. ui_stage, created in show, sits above it for
	 * the pause panel, the photo frame and the done button, and render keeps acting ui_stage even
	 * while this stage is frozen.
	 */
	GameStage stage;
	ExpressionManager expressionManager;
	ExpressionAct expressionAct;

	Image background;
	Image vampire;
	/**
	 * Mouth hit box in stage coordinates, 266 by 97 with its lower-left corner at (109, 309);
	 * garlic only takes effect while its rectangle overlaps this one.
	 */
	Rectangle mouthRectangle;

	Image eyesCover;
	Image cross_shadow;
	Image board;
	Image board2;
	NewButton left_board;
	NewButton right_board;
	Group propsBoard;
	Group propsBoard2;
	Cross cross;
	TissueBox tissueBox;
	Pliers pliers;
	/**
	 * Half-transparent preview copy of the pliers, shown over whichever target fang the dragged
	 * pliers overlap, so the player sees where a release would grip.
	 */
	Pliers _pliers;
	MagicWand magic_wand;
	Garlic garlic;
	VacuumCleaner vacuumCleaner;
	DianZuan dianZuan;
	GrindingWheel grindingWheel;

	/**
	 * All three grids are indexed [row][slot]: row 0 is the upper jaw, row 1 the lower, and slot
	 * 7-i is the horizontal mirror of slot i. backgroundTeeth hold white images shown beneath a
	 * fading yellow tooth, teeth hold the live yellow ones, and drawable holds the white textures
	 * swapped into teeth.
	 */
	Image[][] backgroundTeeth;
	CollisionImage[][] teeth;
	TextureRegionDrawable[][] drawable;

	/**
	 * White replacement teeth that appear after a fang is pulled; the player flings them upward
	 * into the empty fang slots.
	 */
	Image normalToothUp_2;
	Image normalToothUp_5;
	CollisionImage bloodstainUp_2;
	CollisionImage bloodstainUp_5;
	CollisionImage bloodstain_0;
	CollisionImage bloodstain_1;
	CollisionImage bloodstain_2;
	CollisionImage bloodstain_3;
	Odor odor1;
	Odor odor2;
	Odor odor3;

	Group cueGroup;
	Image cue_board;
	Image[] cue_checkbox;
	Image[] cue_tick;
	Image[] cue_image;
	Image[] cue_mark;
	/**
	 * Seconds the cue board has stayed open; cueBoardUpdate closes it at 6 and every path that
	 * opens it resets this to 0.
	 */
	float cueShowTime;
	ShowGreat great;

	NewButton pauseButton;
	Group pauseGroup;
	Image pause_black_cover;
	Image pauseBoard;
	Image pauseTitle;
	NewButton quitButton;
	NewButton continueButton;

	Image frame;
	Image flashCover;
	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	NewButton done;

	/**
	 * Expression selector read by chooseExpression: 0 normally, 1 from the first pull tap until
	 * the pliers have finished leaving the mouth.
	 */
	int state;
	boolean eyesIsWhite;
	/**
	 * Whitening flag per slot, set by the magic wand or by a flash. The completion checks read
	 * every slot except upper 2 and 5, which the fang flags cover instead.
	 */
	boolean[][] teethisWhite;
	boolean fangUp_2IsHealed;
	boolean fangUp_5IsHealed;
	boolean gameIsStart;
	boolean gameIsPause;
	boolean gameIsFinish;
	/**
	 * Reuses flash effect actors across removeDisease calls; RemoveFlash takes one from here and
	 * returns it after its 0.2 s delay.
	 */
	Pool<FlashEffectManager> flashPool;
	/**
	 * Divisor that spreads the tools across the tray: with 5, each N / (propsNum + 1) term is N /
	 * 6, e.g. 1440 / 6 = 240 for the tissue box and 2400 / 6 = 400 for the pliers.
	 */
	int propsNum = 5;

	/**
	 * Grab point in the dragged tool's own coordinates, recorded on touchDown and shared by every
	 * tool listener. Moving by (x - touchX, y - touchY) keeps that point under the finger.
	 */
	float touchX;
	float touchY;

	/**
	 * Accumulated horizontal wipe distance per stain, in the order bloodstainUp_2, bloodstainUp_5,
	 * bloodstain_0, bloodstain_1, bloodstain_2, bloodstain_3.
	 */
	float panDistance1 = 0;
	float panDistance2 = 0;
	float panDistance3 = 0;
	float panDistance4 = 0;
	float panDistance5 = 0;
	float panDistance6 = 0;
	/**
	 * False while a wiped stain is fading out; this blocks wiping any other stain until that
	 * fade's run action sets it back to true.
	 */
	boolean bloodstainIsCleaning = true;
	/**
	 * isPull is true while the pliers grip a fang and taps count toward pulling it; touchTimes
	 * holds the taps counted for that pull.
	 */
	boolean isPull = false;
	int touchTimes = 0;
	boolean isUsePilers = false;
	/**
	 * Lets a single upward fling install a replacement tooth. It is set when a fang is gripped and
	 * cleared by the fling that installs it.
	 */
	boolean isCanInstallNewTeeth = false;
	boolean isPinch = true;

	/**
	 * Kept as a field because the pull code must remove touch focus for this exact listener and
	 * add it back once the pliers have left the mouth.
	 */
	InputListener plierListener; // 钳子触碰监听

	public Level43Screen(TheDentist game, SpriteBatch batch, Assets assets) {
		super(game, batch, assets);
	}

	@Override
	public void show() {
		// For the high-quality path, load both level atlases if the manager lacks them, spinning
		// on update() until loading completes, so the findRegion calls below can find them.
		if (!mainGame.pTypeIsLow) {
			NewAssetManager am = assets.manager;
			if (!am.isLoaded("data/pass31atlas.atlas")) {
				am.load("data/pass31atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update())
					;
				assets.pass31atlas = am.get("data/pass31atlas.atlas",
						TextureAtlas.class);
			}
			if (!am.isLoaded("data/bg4atlas.atlas")) {
				am.load("data/bg4atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update())
					;
				assets.bg4atlas = am.get("data/bg4atlas.atlas",
						TextureAtlas.class);
			}
		}

		// init resets every flag before any actor exists, so each time the screen is shown it
		// starts from the level's initial state.
		init();
		stage = new GameStage(480, 800, false, batch);
		stage.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				// Back-key priority runs one case only: a platform overlay first, then the prompt,
				// then the store, then in-game pause handling.
				if (keycode == Keys.BACK) {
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
						storeGroup.addAction(sequence(
								parallel(fadeOut(0.2f), scaleTo(0, 0, 0.2f),
										moveTo(240, 400, 0.2f)),
								visible(false)));
						black_cover.addAction(sequence(alpha(0, 0.2f),
								visible(false)));
					} else if (gameIsStart && !gameIsFinish) {
						if (pauseGroup.isVisible()) {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(
									assets.sound_button_long);
							isCanSetScreen = true;
							// The level3_43 flag in the analytics prefs makes this quit event fire
							// only once for the saved preferences, and the flag is flushed at
							// once.
							if (!Data.getInstance().getFlurryPrefs()
									.getBoolean("level3_43", false)) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("level3", "level3_43");
								FlurryAgent.logEvent("level", map);
								Data.getInstance().getFlurryPrefs()
										.putBoolean("level3_43", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						} else {
							AudioManager.getInstance().play(
									assets.sound_button_short);
							if (!Data.getInstance().isAdFree()) {
								Platform.getHandler(MainActivity.getInstance())
										.sendEmptyMessage(5);
							}
							pauseGroup.setVisible(true);
							pause_black_cover.setVisible(true);
							gameIsPause = true;
						}
					}
				}
				return super.keyDown(event, keycode);
			}
		});
		ui_stage = new Stage(480, 800, false, batch);
		// Both stages feed one multiplexer, with ui_stage passed first so the pause and done
		// controls are offered input ahead of the playfield.
		NewInputMultiplexer im = new NewInputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(im);

		// Actors added later draw on top, so this order sets the layering: background, face,
		// expression, eye cover and cross shadow, then disease and teeth, then the tray.
		background = new Image(assets.bg4atlas.findRegion("background"));
		stage.addActor(background);
		vampire = new Image(assets.pass31atlas.findRegion("vampire"));
		vampire.setPosition(1, 0);
		stage.addActor(vampire);

		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);
		// 坏表情
		eyesCover = new Image(assets.pass31atlas.findRegion("pass31state0", 0));
		// Hidden until garlic touches the mouth; changeEyes then shows it and fades it out over
		// the expression at the same spot.
		eyesCover.setPosition(126, 472);
		stage.addActor(eyesCover);
		eyesCover.setVisible(false);

		cross_shadow = new Image(assets.pass31atlas.findRegion("cross_shadow"));
		cross_shadow.setPosition(191, 539);
		stage.addActor(cross_shadow);

		mouthRectangle = new Rectangle(109, 309, 266, 97);

		// showDisease must run before initPropsBoard so the tray and its tools are added later and
		// draw above the teeth and stains.
		showDisease();
		initPropsBoard();

		cross = new Cross(assets.pass31atlas);
		cross.setPosition(216, 563);
		cross.flash();
		stage.addActor(cross);

		tissueBox = new TissueBox(assets.pass31atlas);
		// x = 1440 / 6 = 240, less half the box width and 10, centres the box near the 240 column
		// of page one; the same point is stored as its reset position.
		tissueBox.setPosition(1440 / (propsNum + 1) - tissueBox.getWidth() / 2
				- 10, 10);
		tissueBox.setResetPosition(1440 / (propsNum + 1) - tissueBox.getWidth()
				/ 2 - 10, 10);
		tissueBox.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// 道具使用时，禁止拖拽
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;

				// On grab the tissue is centred under the finger: box position plus touch offset
				// minus half the tissue size.
				tissueBox
						.setPosition(
								tissueBox.box.getX() + x
										- tissueBox.tissue.getWidth() / 2,
								tissueBox.box.getY() + y
										- tissueBox.tissue.getHeight() / 2);
				tissueBox.tissue.setVisible(true);

				propsBoard.toFront();
				tissueBox.toFront();

				// 拿道具时，线索翻回去
				if (cueGroup.getX() >= 0) {
					// Closing the cue board to x = -131 when it is open keeps it from covering the
					// work area while a tool is held.
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(),
							0.3f));
				}

				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// Each drag event moves the box by the touch's offset from the tissue centre
				// rather than from touchX.
				tissueBox.addAction(moveBy(x - tissueBox.tissue.getWidth() / 2,
						y - tissueBox.tissue.getHeight() / 2));
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// On release the box slides to (480, 154) over 0.2 s; after() waits for that move
				// to end before reset() puts the box back in the tray.
				tissueBox.addAction(moveTo(480, 154, 0.2f));
				tissueBox.addAction(after(run(new Runnable() {
					@Override
					public void run() {
						tissueBox.reset();
					}
				})));
			}
		});

		// Pan events wipe stains. For each stain that is visible, overlaps the box and is not
		// blocked by another fade, |deltaX| is added, capped at the stain width. Once the total
		// exceeds three widths the stain fades over 0.5 s and is hidden. Example: a 40 px stain
		// needs more than 120 px of wiping, and a single 90 px jump counts only 40.
		tissueBox.addListener(new ActorGestureListener() {
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				if (bloodstainUp_2.getRectangle().overlaps(
						tissueBox.getRectangle())
						&& bloodstainUp_2.getColor().a > 0
						&& bloodstainIsCleaning) {
					// 清除伤口
					if (Math.abs(deltaX) >= bloodstainUp_2.getWidth()) {
						panDistance1 += bloodstainUp_2.getWidth();
					} else {
						panDistance1 += Math.abs(deltaX);
					}
					// Dropping bloodstainIsCleaning before the fade makes every later stain check
					// in this same pan event skip.
					if (panDistance1 > bloodstainUp_2.getWidth() * 3) {
						bloodstainIsCleaning = false;
						bloodstainUp_2.addAction(alpha(0, 0.5f));
						bloodstainUp_2.addAction(after(run(new Runnable() {
							@Override
							public void run() {
								bloodstainUp_2.setVisible(false);
								bloodstainIsCleaning = true;
							}
						})));
					}
				}
				// Same wipe rule for the stain on the right fang, tracked in panDistance2.
				if (bloodstainUp_5.getRectangle().overlaps(
						tissueBox.getRectangle())
						&& bloodstainUp_5.getColor().a > 0
						&& bloodstainIsCleaning) {
					// 清除伤口
					if (Math.abs(deltaX) >= bloodstainUp_5.getWidth()) {
						panDistance2 += bloodstainUp_5.getWidth();
					} else {
						panDistance2 += Math.abs(deltaX);
					}
					if (panDistance2 > bloodstainUp_5.getWidth() * 3) {
						bloodstainIsCleaning = false;
						bloodstainUp_5.addAction(alpha(0, 0.5f));
						bloodstainUp_5.addAction(after(run(new Runnable() {
							@Override
							public void run() {
								bloodstainUp_5.setVisible(false);
								bloodstainIsCleaning = true;
							}
						})));
					}
				}

				// The four remaining stains follow the same rule with panDistance3 to
				// panDistance6.
				if (bloodstain_0.getRectangle().overlaps(
						tissueBox.getRectangle())
						&& bloodstain_0.getColor().a > 0 && bloodstainIsCleaning) {
					// 清除伤口
					if (Math.abs(deltaX) >= bloodstain_0.getWidth()) {
						panDistance3 += bloodstain_0.getWidth();
					} else {
						panDistance3 += Math.abs(deltaX);
					}
					if (panDistance3 > bloodstain_0.getWidth() * 3) {
						bloodstainIsCleaning = false;
						bloodstain_0.addAction(alpha(0, 0.5f));
						bloodstain_0.addAction(after(run(new Runnable() {
							@Override
							public void run() {
								bloodstain_0.setVisible(false);
								bloodstainIsCleaning = true;
							}
						})));
					}
				}

				if (bloodstain_1.getRectangle().overlaps(
						tissueBox.getRectangle())
						&& bloodstain_1.getColor().a > 0 && bloodstainIsCleaning) {
					// 清除伤口
					if (Math.abs(deltaX) >= bloodstain_1.getWidth()) {
						panDistance4 += bloodstain_1.getWidth();
					} else {
						panDistance4 += Math.abs(deltaX);
					}
					if (panDistance4 > bloodstain_1.getWidth() * 3) {
						bloodstainIsCleaning = false;
						bloodstain_1.addAction(alpha(0, 0.5f));
						bloodstain_1.addAction(after(run(new Runnable() {
							@Override
							public void run() {
								bloodstain_1.setVisible(false);
								bloodstainIsCleaning = true;
							}
						})));
					}
				}

				if (bloodstain_2.getRectangle().overlaps(
						tissueBox.getRectangle())
						&& bloodstain_2.getColor().a > 0 && bloodstainIsCleaning) {
					// 清除伤口
					if (Math.abs(deltaX) >= bloodstain_2.getWidth()) {
						panDistance5 += bloodstain_2.getWidth();
					} else {
						panDistance5 += Math.abs(deltaX);
					}
					if (panDistance5 > bloodstain_2.getWidth() * 3) {
						bloodstainIsCleaning = false;
						bloodstain_2.addAction(alpha(0, 0.5f));
						bloodstain_2.addAction(after(run(new Runnable() {
							@Override
							public void run() {
								bloodstain_2.setVisible(false);
								bloodstainIsCleaning = true;
							}
						})));
					}
				}

				if (bloodstain_3.getRectangle().overlaps(
						tissueBox.getRectangle())
						&& bloodstain_3.getColor().a > 0 && bloodstainIsCleaning) {
					// 清除伤口
					if (Math.abs(deltaX) >= bloodstain_3.getWidth()) {
						panDistance6 += bloodstain_3.getWidth();
					} else {
						panDistance6 += Math.abs(deltaX);
					}
					if (panDistance6 > bloodstain_3.getWidth() * 3) {
						bloodstainIsCleaning = false;
						bloodstain_3.addAction(alpha(0, 0.5f));
						bloodstain_3.addAction(after(run(new Runnable() {
							@Override
							public void run() {
								bloodstain_3.setVisible(false);
								bloodstainIsCleaning = true;
							}
						})));
					}
				}
			}
		});
		// The box lives on page one, so it moves with propsBoard when the tray pages.
		propsBoard.addActor(tissueBox);

		// 使用钳子后钳子的动画图
		_pliers = new Pliers(assets.pass31atlas, assets);
		// The preview sits on the same page as the real pliers and stays hidden until a drag
		// passes over a fang.
		propsBoard.addActor(_pliers);
		_pliers.setVisible(false);

		pliers = new Pliers(assets.pass31atlas, assets);
		// 2400 / 6 = 400 minus half its width places the pliers on the right side of page one.
		pliers.setPosition(2400 / (propsNum + 1) - pliers.getWidth() / 2,
				-10);
		pliers.setResetPosition(2400 / (propsNum + 1) - pliers.getWidth() / 2,
				-10);
		plierListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// isUsingProp blocks picking up any tool while a pull or the finish sequence holds
				// the lock.
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;

				propsBoard.toFront();
				pliers.toFront();
				pliers.clip();

				// 拿道具时，线索翻回去
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(),
							0.3f));
				}

				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// The pliers move by the change from the grab point, so they follow the finger
				// without jumping.
				float posX = pliers.getX();
				float posY = pliers.getY();
				if (x != touchX) {
					posX += x - touchX;
				}
				if (y != touchY) {
					posY += y - touchY;
				}
				pliers.setPosition(posX, posY);
				// While dragging over a visible fang, the preview is centred on it with its top at
				// two thirds of the tooth height. Example: a tooth at (200, 500), 40 by 60, and
				// pliers 50 by 100 put the preview at (195, 440).
				if (pliers.getRectangle().overlaps(teeth[0][2].getRectangle())
						&& teeth[0][2].isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers.setPosition(teeth[0][2].getX()
							+ teeth[0][2].getWidth() / 2 - pliers.getWidth()
							/ 2, teeth[0][2].getY()
							+ teeth[0][2].getHeight() * 2 / 3
							- pliers.getHeight());
					// The preview carries the stain while it is still visible, so it matches what
					// the real grip will show.
					if (bloodstainUp_2.isVisible()) {
						_pliers.prepareForPull(teeth[0][2], bloodstainUp_2);
					} else {
						_pliers.prepareForPull(teeth[0][2]);
					}
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				} else if (pliers.getRectangle().overlaps(
						teeth[0][5].getRectangle())
						&& teeth[0][5].isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers.setPosition(teeth[0][5].getX()
							+ teeth[0][5].getWidth() / 2 - pliers.getWidth()
							/ 2, teeth[0][5].getY()
							+ teeth[0][5].getHeight() * 2 / 3
							- pliers.getHeight());
					if (bloodstainUp_5.isVisible()) {
						_pliers.prepareForPull(teeth[0][5], bloodstainUp_5);
					} else {
						_pliers.prepareForPull(teeth[0][5]);
					}
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				} else {
					// Over neither fang the preview is hidden.
					_pliers.setVisible(false);
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Releasing over a visible fang starts a pull. The pliers snap to the preview
				// spot, take the lock, drop touch focus and listeners, hide the fang and any stain
				// on it, and arm the tap counter read by checkCollision. Hiding the stain here
				// also counts toward the stain cue.
				if (pliers.getRectangle().overlaps(teeth[0][2].getRectangle())
						&& teeth[0][2].isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					pliers.setPosition(teeth[0][2].getX()
							+ teeth[0][2].getWidth() / 2 - pliers.getWidth()
							/ 2, teeth[0][2].getY()
							+ teeth[0][2].getHeight() * 2 / 3
							- pliers.getHeight());
					// Focus removal stops further drag and up events for this touch. clear() then
					// drops the actor's actions and listeners, so plierListener stays detached
					// until the pull sequence adds it back.
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					if (bloodstainUp_2.isVisible()) {
						pliers.prepareForPull(teeth[0][2], bloodstainUp_2);
						bloodstainUp_2.setVisible(false);
					} else {
						pliers.prepareForPull(teeth[0][2]);
					}
					AudioManager.getInstance().play(
							assets.sound_pliers_caught);
					teeth[0][2].setVisible(false);
					teeth[0][3].toFront();
					isPull = true;
					isCanInstallNewTeeth = true;
				} else if (pliers.getRectangle().overlaps(
						teeth[0][5].getRectangle())
						&& teeth[0][5].isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					pliers.setPosition(teeth[0][5].getX()
							+ teeth[0][5].getWidth() / 2 - pliers.getWidth()
							/ 2, teeth[0][5].getY()
							+ teeth[0][5].getHeight() * 2 / 3
							- pliers.getHeight());
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					if (bloodstainUp_5.isVisible()) {
						pliers.prepareForPull(teeth[0][5], bloodstainUp_5);
						bloodstainUp_5.setVisible(false);
					} else {
						pliers.prepareForPull(teeth[0][5]);
					}
					AudioManager.getInstance().play(
							assets.sound_pliers_caught);
					teeth[0][5].setVisible(false);
					teeth[0][6].toFront();
					isPull = true;
					isCanInstallNewTeeth = true;
				} else {
					// Released anywhere else, the pliers return to the tray.
					pliers.reset();
				}
			}
		};
		pliers.addListener(plierListener);
		propsBoard.addActor(pliers);

		magic_wand = new MagicWand(assets.pass31atlas, assets);
		// 960 / 6 = 160 minus half its width places the wand on page two, in propsBoard2.
		magic_wand.setPosition(960 / (propsNum + 1) - magic_wand.getWidth()
				/ 2, 0);
		magic_wand.setResetPosition(960 / (propsNum + 1) - magic_wand.getWidth()
				/ 2, 0);
		magic_wand.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;

				propsBoard2.toFront();
				// isTouched is what checkCollision polls each frame to decide whether to run
				// collisionOfMagic.
				magic_wand.isTouched = true;
				magic_wand.toFront();
				magic_wand.isMoving();

				// 拿道具时，线索翻回去
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(),
							0.3f));
				}

				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float posX = magic_wand.getX();
				float posY = magic_wand.getY();
				if (x != touchX) {
					posX += x - touchX;
				}
				if (y != touchY) {
					posY += y - touchY;
				}
				magic_wand.setPosition(posX, posY);

			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Clearing isTouched on release stops whitening before reset moves the wand back.
				magic_wand.isTouched = false;
				magic_wand.reset();
			}
		});
		propsBoard2.addActor(magic_wand);

		garlic = new Garlic(assets.pass31atlas, assets);
		// 1920 / 6 = 320, plus 20, places the garlic on page two.
		garlic.setPosition(1920 / (propsNum + 1) - garlic.getWidth() / 2 + 20,
				0);
		garlic.setResetPosition(1920 / (propsNum + 1) - garlic.getWidth() / 2
				+ 20, 0);
		garlic.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;

				propsBoard2.toFront();
				garlic.toFront();

				// 拿道具时，线索翻回去
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(),
							0.3f));
				}

				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float posX = garlic.getX();
				float posY = garlic.getY();
				if (x != touchX) {
					posX += x - touchX;
				}
				if (y != touchY) {
					posY += y - touchY;
				}
				garlic.setPosition(posX, posY);
				// Every drag event with the garlic over the mouth marks the eyes white; leaving
				// the mouth clears the garlic's working actions.
				if (mouthRectangle.overlaps(garlic.getRectangle())) {
					garlic.isWorking();
					changeEyes();
				} else {
					garlic.clearActions();
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				garlic.reset();
			}
		});
		propsBoard2.addActor(garlic);

		vacuumCleaner = new VacuumCleaner(assets.pass31atlas);
		// 480 / 6 = 80, minus half its width and 20, puts the vacuum in the leftmost slot of page
		// one.
		vacuumCleaner.setPosition(480 / (propsNum + 1) - vacuumCleaner.getWidth()
				/ 2 - 20, -10);
		vacuumCleaner.setResetPosition(480 / (propsNum + 1) - vacuumCleaner.getWidth()
				/ 2 - 20, -10);
		vacuumCleaner.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;

				propsBoard.toFront();
				// isTouched gates the odor suction in checkCollision.
				vacuumCleaner.isTouched = true;
				vacuumCleaner.toFront();
				// The opening sound plays once; after 1 s it is stopped and replaced by the
				// looping sound, which touchUp stops.
				vacuumCleaner.addAction(sequence(run(new Runnable() {
					@Override
					public void run() {
						AudioManager.getInstance().play(
								assets.sound_vacuumcleaner_open);
					}
				}), delay(1), run(new Runnable() {
					@Override
					public void run() {
						AudioManager.getInstance().stopSound(
								assets.sound_vacuumcleaner_open);
						AudioManager.getInstance().loop(
								assets.sound_vacuumcleaner_loop);
					}
				})));

				// 拿道具时，线索翻回去
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(),
							0.3f));
				}

				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float posX = vacuumCleaner.getX();
				float posY = vacuumCleaner.getY();
				if (x != touchX) {
					posX += x - touchX;
				}
				if (y != touchY) {
					posY += y - touchY;
				}
				vacuumCleaner.setPosition(posX, posY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				vacuumCleaner.isTouched = false;
				AudioManager.getInstance().stopSound(
						assets.sound_vacuumcleaner_loop);
				vacuumCleaner.reset();
			}
		});
		propsBoard.addActor(vacuumCleaner);

		dianZuan = new DianZuan(assets.pass31atlas, assets);
		// The drill is centred at 320 on page one using its static region width rather than the
		// actor width.
		dianZuan.setPosition(1920 / (propsNum + 1)
				- dianZuan.staticDianZuan.getRegionWidth() / 2, -10);
		dianZuan.setResetPosition(1920 / (propsNum + 1)
				- dianZuan.staticDianZuan.getRegionWidth() / 2, -10);
		dianZuan.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;

				propsBoard.toFront();
				dianZuan.isTouched = true;
				dianZuan.toFront();
				dianZuan.setState(DianZuanState.Moving);

				// 拿道具时，线索翻回去
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(),
							0.3f));
				}

				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float posX = dianZuan.getX();
				float posY = dianZuan.getY();
				if (x != touchX) {
					posX += x - touchX;
				}
				if (y != touchY) {
					posY += y - touchY;
				}
				dianZuan.setPosition(posX, posY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				dianZuan.isTouched = false;
				dianZuan.reset();
			}
		});
		propsBoard.addActor(dianZuan);

		grindingWheel = new GrindingWheel(assets.pass31atlas, assets);
		grindingWheel.setPosition(
				960 / (propsNum + 1) - grindingWheel.getWidth() / 2 - 10, 0);
		grindingWheel.setResetPosition(
				960 / (propsNum + 1) - grindingWheel.getWidth() / 2 - 10, 0);
		grindingWheel.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;

				propsBoard.toFront();
				grindingWheel.isTouched = true;
				grindingWheel.toFront();
				grindingWheel.move();

				// 拿道具时，线索翻回去
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(),
							0.3f));
				}

				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float posX = grindingWheel.getX();
				float posY = grindingWheel.getY();
				if (x != touchX) {
					posX += x - touchX;
				}
				if (y != touchY) {
					posY += y - touchY;
				}
				grindingWheel.setPosition(posX, posY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				grindingWheel.isTouched = false;
				grindingWheel.reset();
			}
		});
		propsBoard.addActor(grindingWheel);

		cueGroup = new Group();
		// Clicks act only when no slide is running. A board at x <= -50 counts as closed and opens
		// to 0, restarting the 6 s timer; otherwise it closes to -131.
		cueGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (cueGroup.getActions().size == 0) {
					if (cueGroup.getX() <= -50) {
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0, 730 - cue_board.getHeight(),
								0.3f));
					} else {
						cueGroup.addAction(moveTo(-131,
								730 - cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		// A rightward fling opens a closed board and a leftward fling closes an open one; other
		// flings, or flings during a slide, do nothing.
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
						cueGroup.addAction(moveTo(-131,
								730 - cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		stage.addActor(cueGroup);
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Starts fully off screen at x = -width, with its top edge at y = 730. Open means x = 0
		// and closed means x = -131.
		cueGroup.setPosition(0 - cue_board.getWidth(),
				730 - cue_board.getHeight());
		// Origin at the centre so the tick wobble rotates the board about its middle.
		cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight() / 2);

		cue_checkbox = new Image[5];
		// Two columns, three rows: i = 0 at (45, h - 55), i = 1 at (103, h - 55), i = 2 at (45, h
		// - 100), i = 4 at (45, h - 145), where h is the board height.
		for (int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(
					assets.publicatlas.findRegion("cue_checkbox"));
			cue_checkbox[i]
					.setPosition(i % 2 * 58 + 45, cue_board.getHeight() - 55
							- i / 2 * 45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		cue_tick = new Image[5];
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(i % 2 * 58 + 45, cue_board.getHeight() - 55
					- i / 2 * 45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2,
					cue_tick[i].getHeight() / 2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		cue_mark = new Image[5];
		// Slot meaning: 0 vacuum for odors, 1 tissue box for stains, 2 pliers for fangs, 3 magic
		// wand for whitening, 4 garlic for the eyes; cueBoardUpdate ticks them by these goals.
		cue_image = new Image[5];
		cue_image[0] = new Image(
				assets.pass31atlas.findRegion("cue_vacuumcleaner"));
		cue_image[1] = new Image(assets.pass31atlas.findRegion("cue_tissuebox"));
		cue_image[2] = new Image(assets.pass31atlas.findRegion("cue_pliers"));
		cue_image[3] = new Image(assets.pass31atlas.findRegion("cue_magic_wand"));
		cue_image[4] = new Image(assets.pass31atlas.findRegion("cue_garlic"));
		for (int i = 0; i < cue_image.length; i++) {
			// Each question mark sits exactly where its tool image will appear and is hidden when
			// that cue is ticked.
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			cue_mark[i].setPosition(i % 2 * 58 + 10, cue_board.getHeight() - 60
					- i / 2 * 45);
			cueGroup.addActor(cue_mark[i]);
			cue_image[i].setPosition(i % 2 * 58 + 10, cue_board.getHeight() - 60
					- i / 2 * 45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}

		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);

		initClear();

		ButtonStyle pauseButtonStyle = new ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		// Starts off screen at x = -90; GameStart slides it in to x = 10.
		pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
		pauseButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Pausing is refused once the level has finished, so the finish sequence cannot be
				// interrupted from here.
				if (!gameIsFinish) {
					AudioManager.getInstance().play(assets.sound_button_short);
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

		pause_black_cover = new Image(
				assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
		// 遮罩吞掉点击，阻止下层响应
		pause_black_cover.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
			}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);

		pauseGroup = new Group();
		pauseGroup.setPosition(50, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		// 20 px borders around a 160 px middle make the board 200 px tall; the title is centred
		// and straddles its top edge.
		NinePatch commend_board = new NinePatch(
				assets.publicatlas.findRegion("settlement_panel"), 20, 20,
				20, 20);
		commend_board.setMiddleHeight(160);
		pauseBoard = new Image(commend_board);
		pauseGroup.addActor(pauseBoard);

		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		pauseTitle.setPosition(pauseBoard.getWidth() / 2
				- pauseTitle.getWidth() / 2, pauseBoard.getHeight()
				- pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);
		ButtonStyle quitButtonStyle = new ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(40, 40);
		quitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				// The low-quality path unloads the _low atlases and goes through the loading
				// screen with state 51; the other path unloads the full atlases and returns to
				// level selection.
				if (mainGame.pTypeIsLow) {
					NewAssetManager am = assets.manager;
					am.unload("data/pass31atlas_low.atlas");
					am.unload("data/bg4atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					NewAssetManager am = assets.manager;
					am.unload("data/pass31atlas.atlas");
					am.unload("data/bg4atlas.atlas");
					mainGame.setScreen(mainGame.selectLevel2Screen);
				}

				// Same once-only quit event as the back-key path, keyed by the same flag.
				if (!Data.getInstance().getFlurryPrefs()
						.getBoolean("level3_43", false)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("level3", "level3_43");
					FlurryAgent.logEvent("level", map);
					Data.getInstance().getFlurryPrefs()
							.putBoolean("level3_43", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);
		ButtonStyle continueButtonStyle = new ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 40, 40);
		continueButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// Resuming sends message 6 to the platform handler, then hides the panel and lets
				// the playfield act again.
				Platform.getHandler(MainActivity.getInstance())
						.sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause = false;
			}
		});
		pauseGroup.addActor(continueButton);

		frame = new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);

		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);

		ButtonStyle buttondoneStyle = new ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// Parked below the screen at y = -100 and untouchable until the finish sequence slides it
		// up and enables it.
		done.setPosition(240 - done.getWidth() / 2, -100);
		done.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					NewAssetManager am = assets.manager;
					am.unload("data/pass31atlas_low.atlas");
					am.unload("data/bg4atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					NewAssetManager am = assets.manager;
					am.unload("data/pass31atlas.atlas");
					am.unload("data/bg4atlas.atlas");
					mainGame.setScreen(mainGame.selectLevel2Screen);
				}
			}
		});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);

		flashSpine = new FlashSpine(assets, batch);
		ui_stage.addActor(flashSpine);
		photoSpine = new PhotoSpine(assets, batch);
		ui_stage.addActor(photoSpine);

		super.show();

		// GameStart sets gameIsStart, so render only runs the game checks once every actor above
		// exists.
		GameStart();

		// The level1_43 start event is logged once for the saved preferences; the relevel event
		// below is logged on every visit.
		if (!Data.getInstance().getFlurryPrefs()
				.getBoolean("level1_43", false)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("level1", "level1_43");
			FlurryAgent.logEvent("level", map);
			Data.getInstance().getFlurryPrefs()
					.putBoolean("level1_43", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("relevel1", "relevel1_43");
		FlurryAgent.logEvent("relevel", map);
	}

	/**
	 * Resets all per-run state, builds the expression frames and creates a fresh flash pool; it
	 * must run before any actor or listener reads these fields.
	 */
	void init() {
		expressionManager = new ExpressionManager(assets.pass31atlas, 31);
		// 所有变量设为false
		gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;
		state = 0;
		isUsingProp = false;
		fangUp_2IsHealed = false;
		fangUp_5IsHealed = false;
		eyesIsWhite = false;
		panDistance1 = 0;
		panDistance2 = 0;
		panDistance3 = 0;
		panDistance4 = 0;
		panDistance5 = 0;
		panDistance6 = 0;
		isUsePilers = false;
		isSunking = false;

		teethisWhite = new boolean[2][8];
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 8; j++) {
				teethisWhite[i][j] = false;
			}
		}
		bloodstainIsCleaning = true;
		isPull = false;
		touchTimes = 0;
		isCanInstallNewTeeth = false;
		isPinch = true;
		cueShowTime = 0;

		// The pool builds a new FlashEffectManager only when none is free.
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}

	/**
	 * Clears to black, then, when not paused, runs the game checks and acts the playfield. The
	 * playfield is drawn even when paused so it stays visible under the pause cover, and ui_stage
	 * always acts so its buttons and finish animations keep running.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (!gameIsPause) {
			chooseExpression();

			if (gameIsStart) {
				checkCollision();
				gameOver();
			}

			cueBoardUpdate(delta);

			stage.act();
		}
		stage.draw();

		ui_stage.act();
		ui_stage.draw();

		// The screen switch requested by the back key happens here, after both stages have drawn
		// this frame.
		if (isCanSetScreen) {
			if (mainGame.pTypeIsLow) {
				NewAssetManager am = assets.manager;
				am.unload("data/pass31atlas_low.atlas");
				am.unload("data/bg4atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(51);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			} else {
				NewAssetManager am = assets.manager;
				am.unload("data/pass31atlas.atlas");
				am.unload("data/bg4atlas.atlas");
				mainGame.setScreen(mainGame.selectLevel2Screen);
			}
		}
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {
	}
	
	@Override
	public void hide() {
		// All playfield actors are dropped on hide; show rebuilds them on the next visit.
		super.hide();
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
		// stage is null if show never ran.
		if (stage != null) {
			stage.dispose();
		}
	}

	/**
	 * Marks the level started and slides the pause button, cue board and tray in over 0.5 s; menu
	 * music starts only after the pause button arrives.
	 */
	void GameStart() {
		gameIsStart = true;
		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(moveTo(10, pauseButton.getY(), 0.5f,
				Interpolation.pow2Out));
		pauseButton.addAction(after(run(new Runnable() {
			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));
		cueGroup.addAction(moveTo(0, cueGroup.getY(), 0.5f,
				Interpolation.pow2Out));
		// The tray rises from y = -250 to 0.
		propsBoard.addAction(moveTo(0, 0, 0.5f, Interpolation.pow2Out));
		fadeInClear();
	}

	// 初始化两页道具栏及翻页按钮
	void initPropsBoard() {
		// Page one starts 250 px below the screen. Page two starts at x = 480, just past the right
		// edge, so it is off screen until paged in.
		propsBoard = new Group();
		propsBoard.setPosition(0, -250);
		propsBoard.addListener(new ActorGestureListener() {
			boolean isFling = false;

			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// A fling arms paging only when it is fast and mostly horizontal (|vx| >= 500,
				// |vy| <= 250), leftward, with no tool in use, no running page slide, and page one
				// showing (x >= -200).
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250
						&& !isUsingProp && propsBoard.getActions().size == 0
						&& velocityX < 0 && propsBoard.getX() >= -200) {
					isFling = true;
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Paging happens on touch-up, and only if the touch ended within the 154 px tray
				// strip. Both pages move -500, then +30, then -10, a net -480 with a bounce: page
				// one goes 0 to -480 and page two 480 to 0.
				if ((isFling && y <= 154)) {
					right_board.setVisible(false);
					propsBoard.addAction(sequence(
							moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							moveBy(30, 0, 0.2f, Interpolation.pow2),
							moveBy(-10, 0, 0.2f, Interpolation.pow2),
							run(new Runnable() {
								@Override
								public void run() {
									left_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(sequence(
							moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							moveBy(30, 0, 0.2f, Interpolation.pow2),
							moveBy(-10, 0, 0.2f, Interpolation.pow2)));
				}
				// Reset on every touch-up so an old fling cannot trigger paging later.
				isFling = false;
			}
		});
		stage.addActor(propsBoard);

		propsBoard2 = new Group();
		propsBoard2.setPosition(480, 0);
		propsBoard2.addListener(new ActorGestureListener() {
			boolean isFling = false;

			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// propsBoard's position is tested even here because both pages move together; x <
				// -200 means page two is showing. Paging back moves both +480 net.
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250
						&& !isUsingProp && propsBoard.getActions().size == 0
						&& velocityX > 0 && propsBoard.getX() < -200) {
					isFling = true;
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if ((isFling && y <= 154)) {
					left_board.setVisible(false);
					propsBoard2.addAction(sequence(
							moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							moveBy(-30, 0, 0.2f, Interpolation.pow2),
							moveBy(10, 0, 0.2f, Interpolation.pow2),
							run(new Runnable() {
								@Override
								public void run() {
									right_board.setVisible(true);
								}
							})));
					propsBoard.addAction(sequence(
							moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							moveBy(-30, 0, 0.2f, Interpolation.pow2),
							moveBy(10, 0, 0.2f, Interpolation.pow2)));
				}
				isFling = false;
			}
		});
		stage.addActor(propsBoard2);

		board = new Image(assets.publicatlas.findRegion("board"));
		// Shifted 20 px left relative to page two's board.
		board.setPosition(-20, 0);
		propsBoard.addActor(board);
		board2 = new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);

		ButtonStyle left_boardStyle = new ButtonStyle();
		left_boardStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_flip"));
		left_board = new NewButton(left_boardStyle);
		// Sits on page two at y = 154, just above the tray strip, and stays hidden until page two
		// has slid in.
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					left_board.setVisible(false);
					propsBoard.addAction(sequence(
							moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							moveBy(-30, 0, 0.2f, Interpolation.pow2),
							moveBy(10, 0, 0.2f, Interpolation.pow2),
							run(new Runnable() {
								@Override
								public void run() {
									right_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(sequence(
							moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							moveBy(-30, 0, 0.2f, Interpolation.pow2),
							moveBy(10, 0, 0.2f, Interpolation.pow2)));
				}
			}
		});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);
		ButtonStyle right_boardStyle = new ButtonStyle();
		TextureRegion tr = new TextureRegion(
				assets.publicatlas.findRegion("button_flip"));
		// The right-hand page button reuses the same image mirrored horizontally.
		tr.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(tr);
		right_board = new NewButton(right_boardStyle);
		right_board.setPosition(480 - right_board.getWidth(), 154);
		right_board.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					right_board.setVisible(false);
					propsBoard.addAction(sequence(
							moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							moveBy(30, 0, 0.2f, Interpolation.pow2),
							moveBy(-10, 0, 0.2f, Interpolation.pow2),
							run(new Runnable() {
								@Override
								public void run() {
									left_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(sequence(
							moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							moveBy(30, 0, 0.2f, Interpolation.pow2),
							moveBy(-10, 0, 0.2f, Interpolation.pow2)));
				}
			}
		});
		propsBoard.addActor(right_board);
	}

	/**
	 * Builds the disease actors: three drifting odors, the white and yellow tooth rows, the white
	 * drawables, two replacement teeth, and six stains placed on their teeth.
	 */
	void showDisease() {
		odor1 = new Odor(assets.pass31atlas, 1);
		odor1.setPosition(144, 330);
		odor1.setScale(0.9f);
		// The three steps net to zero (-10 + 30 - 20, -20 + 5 + 15), so repeating them forever
		// keeps the odor circling its start instead of drifting away.
		odor1.addAction(forever(sequence(moveBy(-10, -20, 2),
				moveBy(30, 5, 2), moveBy(-20, 15, 2))));
		odor1.addAction(forever(sequence(scaleTo(0.8f, 0.8f, 1),
				scaleTo(0.9f, 0.9f, 1))));
		stage.addActor(odor1);

		odor2 = new Odor(assets.pass31atlas, 2);
		odor2.setPosition(217, 309);
		odor2.setScale(0.5f);
		// Steps again net to zero (10 + 5 - 15, 5 - 10 + 5), and the scale pulses between 0.5 and
		// 0.6.
		odor2.addAction(forever(sequence(moveBy(10, 5, 1), moveBy(5, -10, 1),
				moveBy(-15, 5, 1))));
		odor2.addAction(forever(sequence(scaleTo(0.6f, 0.6f, 1.2f),
				scaleTo(0.5f, 0.5f, 1.2f))));
		stage.addActor(odor2);

		odor3 = new Odor(assets.pass31atlas, 3);
		odor3.setPosition(229, 334);
		odor3.setScale(0.7f);
		// Two opposite 1.5 s moves keep odor3 in place, and the scale pulses between 0.7 and 0.6.
		odor3.addAction(forever(sequence(moveBy(-20, 10, 1.5f),
				moveBy(20, -10, 1.5f))));
		odor3.addAction(forever(sequence(scaleTo(0.6f, 0.6f, 2),
				scaleTo(0.7f, 0.7f, 2))));
		stage.addActor(odor3);

		backgroundTeeth = new Image[2][8];
		// Slots 0 to 3 use their own regions; slot 7-i gets the same region mirrored horizontally.
		for (int i = 0; i < 4; i++) {
			backgroundTeeth[0][i] = new CollisionImage(
					assets.pass31atlas.findRegion("toothup", i));
			backgroundTeeth[0][i].setPosition(assets.teethPosition[0][i].x,
					assets.teethPosition[0][i].y);
			backgroundTeeth[0][i].setVisible(false);
			stage.addActor(backgroundTeeth[0][i]);
			TextureRegion tr = new TextureRegion(
					assets.pass31atlas.findRegion("toothup", i));
			tr.flip(true, false);
			backgroundTeeth[0][7 - i] = new CollisionImage(tr);
			backgroundTeeth[0][7 - i].setPosition(
					assets.teethPosition[0][7 - i].x,
					assets.teethPosition[0][7 - i].y);
			backgroundTeeth[0][7 - i].setVisible(false);
			stage.addActor(backgroundTeeth[0][7 - i]);
		}
		// Only lower slot 2 and its mirror 5 have their own lower region. The other lower teeth
		// reuse upper regions flipped vertically, and their mirror slots flip both ways. Example:
		// i = 1 gives [1][1] as upper region 1 flipped vertically and [1][6] flipped on both axes.
		for (int i = 0; i < 4; i++) {
			if (i == 2) {
				backgroundTeeth[1][i] = new CollisionImage(
						assets.pass31atlas.findRegion("toothdown", i));
				backgroundTeeth[1][i].setPosition(
						assets.teethPosition[1][i].x,
						assets.teethPosition[1][i].y);
				stage.addActor(backgroundTeeth[1][i]);
				TextureRegion tr = new TextureRegion(
						assets.pass31atlas.findRegion("toothdown", i));
				tr.flip(true, false);
				backgroundTeeth[1][7 - i] = new CollisionImage(tr);
				backgroundTeeth[1][7 - i].setPosition(
						assets.teethPosition[1][7 - i].x,
						assets.teethPosition[1][7 - i].y);
				stage.addActor(backgroundTeeth[1][7 - i]);
			} else {
				TextureRegion tr = new TextureRegion(
						assets.pass31atlas.findRegion("toothup", i));
				tr.flip(false, true);
				backgroundTeeth[1][i] = new CollisionImage(tr);
				backgroundTeeth[1][i].setPosition(
						assets.teethPosition[1][i].x,
						assets.teethPosition[1][i].y);
				stage.addActor(backgroundTeeth[1][i]);
				TextureRegion tr2 = new TextureRegion(
						assets.pass31atlas.findRegion("toothup", i));
				tr2.flip(true, true);
				backgroundTeeth[1][7 - i] = new CollisionImage(tr2);
				backgroundTeeth[1][7 - i].setPosition(
						assets.teethPosition[1][7 - i].x,
						assets.teethPosition[1][7 - i].y);
				stage.addActor(backgroundTeeth[1][7 - i]);
			}
			backgroundTeeth[1][i].setVisible(false);
			backgroundTeeth[1][7 - i].setVisible(false);
		}
		// Upper slots 2 and 5 sit 22 px below their table positions, matching the live fangs set
		// the same way further down.
		backgroundTeeth[0][2].setPosition(assets.teethPosition[0][2].x,
				assets.teethPosition[0][2].y - 22);
		backgroundTeeth[0][5].setPosition(assets.teethPosition[0][5].x,
				assets.teethPosition[0][5].y - 22);

		// The yellow row mirrors the same layout and flips, so each white background copy lines up
		// exactly under its yellow tooth.
		teeth = new CollisionImage[2][8];
		for (int i = 0; i < 4; i++) {
			teeth[0][i] = new CollisionImage(
					assets.pass31atlas.findRegion("yellowtoothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x,
					assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			TextureRegion tr = new TextureRegion(
					assets.pass31atlas.findRegion("yellowtoothup", i));
			tr.flip(true, false);
			teeth[0][7 - i] = new CollisionImage(tr);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x,
					assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);
		}
		for (int i = 0; i < 4; i++) {
			if (i == 2) {
				teeth[1][i] = new CollisionImage(
						assets.pass31atlas.findRegion("yellowtoothdown", i));
				teeth[1][i].setPosition(assets.teethPosition[1][i].x,
						assets.teethPosition[1][i].y);
				stage.addActor(teeth[1][i]);
				TextureRegion tr = new TextureRegion(
						assets.pass31atlas.findRegion("yellowtoothdown", i));
				tr.flip(true, false);
				teeth[1][7 - i] = new CollisionImage(tr);
				teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x,
						assets.teethPosition[1][7 - i].y);
				stage.addActor(teeth[1][7 - i]);
			} else {
				TextureRegion tr = new TextureRegion(
						assets.pass31atlas.findRegion("yellowtoothup", i));
				tr.flip(false, true);
				teeth[1][i] = new CollisionImage(tr);
				teeth[1][i].setPosition(assets.teethPosition[1][i].x,
						assets.teethPosition[1][i].y);
				stage.addActor(teeth[1][i]);
				TextureRegion tr2 = new TextureRegion(
						assets.pass31atlas.findRegion("yellowtoothup", i));
				tr2.flip(true, true);
				teeth[1][7 - i] = new CollisionImage(tr2);
				teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x,
						assets.teethPosition[1][7 - i].y);
				stage.addActor(teeth[1][7 - i]);
			}
		}
		// Same 22 px drop for the two fangs; the replacement teeth later go to the unshifted table
		// position.
		teeth[0][2].setPosition(assets.teethPosition[0][2].x,
				assets.teethPosition[0][2].y - 22);
		teeth[0][5].setPosition(assets.teethPosition[0][5].x,
				assets.teethPosition[0][5].y - 22);

		// White textures built with the same flips, so a swapped drawable lines up with the tooth
		// it replaces. collisionOfMagic also compares against these exact references to tell that
		// a tooth is already white.
		drawable = new TextureRegionDrawable[2][8];
		for (int i = 0; i < 4; i++) {
			drawable[0][i] = new TextureRegionDrawable(
					assets.pass31atlas.findRegion("toothup", i));
			TextureRegion tr = new TextureRegion(
					assets.pass31atlas.findRegion("toothup", i));
			tr.flip(true, false);
			drawable[0][7 - i] = new TextureRegionDrawable(tr);
		}
		for (int i = 0; i < 4; i++) {
			if (i == 2) {
				drawable[1][i] = new TextureRegionDrawable(
						assets.pass31atlas.findRegion("toothdown", i));
				TextureRegion tr = new TextureRegion(
						assets.pass31atlas.findRegion("toothdown", i));
				tr.flip(true, false);
				drawable[1][7 - i] = new TextureRegionDrawable(tr);
			} else {
				TextureRegion tr = new TextureRegion(
						assets.pass31atlas.findRegion("toothup", i));
				tr.flip(false, true);
				drawable[1][i] = new TextureRegionDrawable(tr);
				TextureRegion tr2 = new TextureRegion(
						assets.pass31atlas.findRegion("toothup", i));
				tr2.flip(true, true);
				drawable[1][7 - i] = new TextureRegionDrawable(tr2);
			}
		}

		// The upper replacements reuse the lower region 2 flipped vertically; slot 5's copy is
		// flipped both ways to mirror it.
		TextureRegion tr2 = new TextureRegion(
				assets.pass31atlas.findRegion("toothdown", 2));
		tr2.flip(false, true);
		normalToothUp_2 = new Image(tr2);
		normalToothUp_2.setVisible(false);
		stage.addActor(normalToothUp_2);
		TextureRegion tr3 = new TextureRegion(
				assets.pass31atlas.findRegion("toothdown", 2));
		tr3.flip(true, true);
		normalToothUp_5 = new Image(tr3);
		normalToothUp_5.setVisible(false);
		stage.addActor(normalToothUp_5);

		// The two fang stains start on their fangs' shifted positions; a stain still visible at
		// grip time is hidden by the pliers.
		bloodstainUp_2 = new CollisionImage(
				assets.pass31atlas.findRegion("bloodstainup", 2));
		bloodstainUp_2.setPosition(teeth[0][2].getX(), teeth[0][2].getY());
		stage.addActor(bloodstainUp_2);

		bloodstainUp_5 = new CollisionImage(
				assets.pass31atlas.findRegion("bloodstainup", 5));
		bloodstainUp_5.setPosition(teeth[0][5].getX(), teeth[0][5].getY());
		stage.addActor(bloodstainUp_5);

		bloodstain_0 = new CollisionImage(
				assets.pass31atlas.findRegion("bloodstain", 0));
		bloodstain_0.setPosition(teeth[0][1].getX(), teeth[0][1].getY());
		stage.addActor(bloodstain_0);

		bloodstain_1 = new CollisionImage(
				assets.pass31atlas.findRegion("bloodstain", 1));
		// The lower stains sit 8 and 12 px above their teeth.
		bloodstain_1
				.setPosition(teeth[1][3].getX(), teeth[1][3].getY() + 8);
		stage.addActor(bloodstain_1);

		bloodstain_2 = new CollisionImage(
				assets.pass31atlas.findRegion("bloodstain", 2));
		bloodstain_2.setPosition(teeth[0][4].getX(), teeth[0][4].getY());
		stage.addActor(bloodstain_2);

		bloodstain_3 = new CollisionImage(
				assets.pass31atlas.findRegion("bloodstain", 3));
		bloodstain_3
				.setPosition(teeth[1][6].getX(), teeth[1][6].getY() + 12);
		stage.addActor(bloodstain_3);
	}

	/**
	 * True while one odor is being drawn in, so only one odor at a time moves toward the nozzle.
	 */
	boolean isSunking = false;

	/**
	 * Runs every unpaused frame after start: odor suction by the held vacuum, tap counting for an
	 * active pull, and whitening by the held wand.
	 */
	public void checkCollision() {
		// Only the first overlapping odor, in order 1, 2, 3, is handled per frame.
		if (vacuumCleaner.isTouched && odor1.isVisible()
				&& odor1.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
			if (!isSunking && odor1.isVisible()) {
				isSunking = true;
				odor1.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				odor1.clearActions();
				// The odor flies to the nozzle point (vacuum x + 25, top - 20, less half the odor
				// size) while shrinking to 0 in 0.3 s; after() then hides it and frees isSunking.
				odor1.addAction(moveTo(
						vacuumCleaner.getX() + 25 - odor1.getWidth() / 2,
						vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20
								- odor1.getHeight() / 2, 0.3f));
				odor1.addAction(scaleTo(0, 0, 0.3f));
				odor1.addAction(after(run(new Runnable() {
					@Override
					public void run() {
						odor1.setVisible(false);
						isSunking = false;
					}
				})));
			}
		} else if (vacuumCleaner.isTouched && odor2.isVisible()
				&& odor2.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
			if (!isSunking && odor2.isVisible()) {
				isSunking = true;
				odor2.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				odor2.clearActions();
				odor2.addAction(moveTo(
						vacuumCleaner.getX() + 25 - odor2.getWidth() / 2,
						vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20
								- odor2.getHeight() / 2, 0.3f));
				odor2.addAction(scaleTo(0, 0, 0.3f));
				odor2.addAction(after(run(new Runnable() {
					@Override
					public void run() {
						odor2.setVisible(false);
						isSunking = false;
					}
				})));
			}
		} else if (vacuumCleaner.isTouched
				&& odor3.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
			if (!isSunking && odor3.isVisible()) {
				isSunking = true;
				odor3.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				odor3.clearActions();
				odor3.addAction(moveTo(
						vacuumCleaner.getX() + 25 - odor3.getWidth() / 2,
						vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20
								- odor3.getHeight() / 2, 0.3f));
				odor3.addAction(scaleTo(0, 0, 0.3f));
				odor3.addAction(after(run(new Runnable() {
					@Override
					public void run() {
						odor3.setVisible(false);
						isSunking = false;
					}
				})));
			}
		}

		// 拔牙
		if (pliers.getRectangle().overlaps(teeth[0][2].getRectangle())) {
			if (isPull && Gdx.input.justTouched()) {
				state = 1;
				touchTimes++;
				if (touchTimes > 5) {
					AudioManager.getInstance().play(
							assets.sound_pliers_working_finish);
					// Finish: the pliers drop 70 px, pause 0.2 s, come to the front, then leave to
					// (480, 170); only then does the replacement tooth appear.
					pliers.clearActions();
					pliers.addAction(sequence(moveBy(0, -70, 0.3f,
							Interpolation.pow4Out), delay(0.2f),
							run(new Runnable() {
								@Override
								public void run() {
									propsBoard.toFront();
									pliers.toFront();
								}
							}), moveTo(480, 170, 0.5f),
							run(new Runnable() {
								@Override
								public void run() {
									// The replacement appears 50 px below its slot, fades in over
									// 0.5 s and bobs 5 px up and down until it is flung.
									normalToothUp_2.setPosition(
											assets.teethPosition[0][2].x,
											assets.teethPosition[0][2].y - 50);
									normalToothUp_2.getColor().a = 0;
									normalToothUp_2.setVisible(true);
									normalToothUp_2.addAction(parallel(
											alpha(1, 0.5f),forever(sequence(moveBy(0, 5, 0.5f), moveBy(0, -5, 0.5f)))));
									normalToothUp_2
											.addListener(new ActorGestureListener() {
												@Override
												public void fling(
														InputEvent event,
														float velocityX,
														float velocityY,
														int button) {
													// Only an upward fling installs the tooth; the
													// listener removes itself so installation happens
													// once.
													if (velocityY > 0
															&& isCanInstallNewTeeth) {
														isCanInstallNewTeeth = false;
														normalToothUp_2
																.removeListener(this);
														normalToothUp_2
																.clearActions();
														normalToothUp_2
																.getColor().a = 1;
														normalToothUp_2
																.addAction(moveTo(
																		assets.teethPosition[0][2].x,
																		assets.teethPosition[0][2].y,
																		0.5f));
														normalToothUp_2
																.addAction(after(Actions.run(new Runnable() {
																	@Override
																	public void run() {
																		fangUp_2IsHealed = true;
																	}
																})));
														// Releasing the lock here, not when the pliers
														// leave, keeps every tool blocked until the new
														// tooth is installed.
														isUsingProp = false;
													}
												}
											});
									// Expression returns to normal and the pliers go back to the
									// tray with their listener, ready for the other fang.
									state = 0;
									pliers.resetPosition();
									pliers.addListener(plierListener);
								}
							})));
					// Reset at once so taps during the exit animation are not counted.
					isPull = false;
					touchTimes = 0;
				} else {
					AudioManager.getInstance().play(
							assets.sound_pliers_working);
					// Each earlier tap shakes the pliers 4 px down and back within 0.1 s.
					pliers.addAction(sequence(moveBy(0, -4, 0.05f),
							moveBy(0, 4, 0.05f)));
				}
			}
		} else if (pliers.getRectangle().overlaps(teeth[0][5].getRectangle())) {
			if (isPull && Gdx.input.justTouched()) {
				state = 1;
				touchTimes++;
				if (touchTimes > 5) {
					AudioManager.getInstance().play(
							assets.sound_pliers_working_finish);
					pliers.clearActions();
					pliers.addAction(sequence(moveBy(0, -70, 0.3f,
							Interpolation.pow4Out), delay(0.2f),
							run(new Runnable() {
								@Override
								public void run() {
									propsBoard.toFront();
									pliers.toFront();
								}
							}), moveTo(480, 170, 0.5f),
							run(new Runnable() {
								@Override
								public void run() {
									normalToothUp_5.setPosition(
											assets.teethPosition[0][5].x,
											assets.teethPosition[0][5].y - 50);
									normalToothUp_5.getColor().a = 0;
									normalToothUp_5.setVisible(true);
									normalToothUp_5.addAction(parallel(
											alpha(1, 0.5f),forever(sequence(moveBy(0, 5, 0.5f), moveBy(0, -5, 0.5f)))));
									normalToothUp_5
											.addListener(new ActorGestureListener() {
												@Override
												public void fling(
														InputEvent event,
														float velocityX,
														float velocityY,
														int button) {
													if (velocityY > 0
															&& isCanInstallNewTeeth) {
														isCanInstallNewTeeth = false;
														normalToothUp_5
																.removeListener(this);
														normalToothUp_5
																.clearActions();
														normalToothUp_5
																.getColor().a = 1;
														normalToothUp_5
																.addAction(moveTo(
																		assets.teethPosition[0][5].x,
																		assets.teethPosition[0][5].y,
																		0.5f));
														normalToothUp_5
																.addAction(after(Actions.run(new Runnable() {
																	@Override
																	public void run() {
																		fangUp_5IsHealed = true;
																	}
																})));
														isUsingProp = false;
													}
												}
											});
									state = 0;
									pliers.resetPosition();
									pliers.addListener(plierListener);
								}
							})));
					isPull = false;
					touchTimes = 0;
				} else {
					AudioManager.getInstance().play(
							assets.sound_pliers_working);
					pliers.addAction(sequence(moveBy(0, -4, 0.05f),
							moveBy(0, 4, 0.05f)));
				}
			}
		}
		if (magic_wand.isTouched) {
			collisionOfMagic();
		}
	}

	/**
	 * Whitens at most one upper and one lower tooth per frame, the first in slot order whose
	 * rectangle contains the wand tip. A tooth qualifies only at full alpha and while not already
	 * showing its white drawable, so one mid-fade is skipped. The white copy shows beneath, the
	 * yellow tooth fades out over 0.5 s, takes the white drawable at full alpha, and 0.5 s later
	 * the copy is hidden.
	 */
	void collisionOfMagic() {
		if (teeth[0][0].getColor().a == 1
				&& teeth[0][0].getDrawable() != drawable[0][0]
				&& teeth[0][0].getRectangle().contains(
						magic_wand.getMagicWandPoint().x,
						magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[0][0].setVisible(true);
			teeth[0][0].addAction(sequence(
					alpha(0, 0.5f),
					run(new Runnable() {
						@Override
						public void run() {
							teeth[0][0].setDrawable(drawable[0][0]);
							teethisWhite[0][0] = true;
							teeth[0][0].getColor().a = 1;
						}
					}), delay(0.5f), run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][0].setVisible(false);
				}
			})));
		} else if (teeth[0][1].getColor().a == 1
				&& teeth[0][1].getDrawable() != drawable[0][1]
				&& teeth[0][1].getRectangle().contains(
						magic_wand.getMagicWandPoint().x,
						magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[0][1].setVisible(true);
			teeth[0][1].addAction(sequence(
					alpha(0, 0.5f),
					run(new Runnable() {
						@Override
						public void run() {
							teeth[0][1].setDrawable(drawable[0][1]);
							teethisWhite[0][1] = true;
							teeth[0][1].getColor().a = 1;
						}
					}), delay(0.5f), run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][1].setVisible(false);
				}
			})));
		} else if (teeth[0][2].getColor().a == 1
				&& teeth[0][2].getDrawable() != drawable[0][2]
				&& teeth[0][2].getRectangle().contains(
						magic_wand.getMagicWandPoint().x,
						magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[0][2].setVisible(true);
			teeth[0][2].addAction(sequence(
					alpha(0, 0.5f),
					run(new Runnable() {
						@Override
						public void run() {
							teeth[0][2].setDrawable(drawable[0][2]);
							teethisWhite[0][2] = true;
							teeth[0][2].getColor().a = 1;
						}
					}), delay(0.5f), run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][2].setVisible(false);
				}
			})));
		} else if (teeth[0][3].getColor().a == 1
				&& teeth[0][3].getDrawable() != drawable[0][3]
				&& teeth[0][3].getRectangle().contains(
						magic_wand.getMagicWandPoint().x,
						magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[0][3].setVisible(true);
			teeth[0][3].addAction(sequence(
					alpha(0, 0.5f),
					run(new Runnable() {
						@Override
						public void run() {
							teeth[0][3].setDrawable(drawable[0][3]);
							teethisWhite[0][3] = true;
							teeth[0][3].getColor().a = 1;
						}
					}), delay(0.5f), run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][3].setVisible(false);
				}
			})));
		} else if (teeth[0][4].getColor().a == 1
				&& teeth[0][4].getDrawable() != drawable[0][4]
				&& teeth[0][4].getRectangle().contains(
						magic_wand.getMagicWandPoint().x,
						magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[0][4].setVisible(true);
			teeth[0][4].addAction(sequence(
					alpha(0, 0.5f),
					run(new Runnable() {
						@Override
						public void run() {
							teeth[0][4].setDrawable(drawable[0][4]);
							teethisWhite[0][4] = true;
							teeth[0][4].getColor().a = 1;
						}
					}), delay(0.5f), run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][4].setVisible(false);
				}
			})));
		} else if (teeth[0][5].getColor().a == 1
				&& teeth[0][5].getDrawable() != drawable[0][5]
				&& teeth[0][5].getRectangle().contains(
						magic_wand.getMagicWandPoint().x,
						magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[0][5].setVisible(true);
			teeth[0][5].addAction(sequence(
					alpha(0, 0.5f),
					run(new Runnable() {
						@Override
						public void run() {
							teeth[0][5].setDrawable(drawable[0][5]);
							teethisWhite[0][5] = true;
							teeth[0][5].getColor().a = 1;
						}
					}), delay(0.5f), run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][5].setVisible(false);
				}
			})));
		} else if (teeth[0][6].getColor().a == 1
				&& teeth[0][6].getDrawable() != drawable[0][6]
				&& teeth[0][6].getRectangle().contains(
						magic_wand.getMagicWandPoint().x,
						magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[0][6].setVisible(true);
			teeth[0][6].addAction(sequence(
					alpha(0, 0.5f),
					run(new Runnable() {
						@Override
						public void run() {
							teeth[0][6].setDrawable(drawable[0][6]);
							teethisWhite[0][6] = true;
							teeth[0][6].getColor().a = 1;
						}
					}), delay(0.5f), run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][6].setVisible(false);
				}
			})));
		} else if (teeth[0][7].getColor().a == 1
				&& teeth[0][7].getDrawable() != drawable[0][7]
				&& teeth[0][7].getRectangle().contains(
						magic_wand.getMagicWandPoint().x,
						magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[0][7].setVisible(true);
			teeth[0][7].addAction(sequence(
					alpha(0, 0.5f),
					run(new Runnable() {
						@Override
						public void run() {
							teeth[0][7].setDrawable(drawable[0][7]);
							teethisWhite[0][7] = true;
							teeth[0][7].getColor().a = 1;
						}
					}), delay(0.5f), run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][7].setVisible(false);
				}
			})));
		}
		// The lower row is checked independently of the upper chain, so one frame can whiten one
		// tooth in each row.
		if (teeth[1][0].getColor().a == 1
				&& teeth[1][0].getDrawable() != drawable[1][0]
				&& teeth[1][0].getRectangle().contains(
						magic_wand.getMagicWandPoint().x,
						magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[1][0].setVisible(true);
			teeth[1][0].addAction(sequence(
					alpha(0, 0.5f),
					run(new Runnable() {
						@Override
						public void run() {
							teeth[1][0].setDrawable(drawable[1][0]);
							teethisWhite[1][0] = true;
							teeth[1][0].getColor().a = 1;
						}
					}), delay(0.5f), run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][0].setVisible(false);
				}
			})));
		} else if (teeth[1][1].getColor().a == 1
				&& teeth[1][1].getDrawable() != drawable[1][1]
				&& teeth[1][1].getRectangle().contains(
						magic_wand.getMagicWandPoint().x,
						magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[1][1].setVisible(true);
			teeth[1][1].addAction(sequence(
					alpha(0, 0.5f),
					run(new Runnable() {
						@Override
						public void run() {
							teeth[1][1].setDrawable(drawable[1][1]);
							teethisWhite[1][1] = true;
							teeth[1][1].getColor().a = 1;
						}
					}), delay(0.5f), run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][1].setVisible(false);
				}
			})));
		} else if (teeth[1][2].getColor().a == 1
				&& teeth[1][2].getDrawable() != drawable[1][2]
				&& teeth[1][2].getRectangle().contains(
						magic_wand.getMagicWandPoint().x,
						magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[1][2].setVisible(true);
			teeth[1][2].addAction(sequence(
					alpha(0, 0.5f),
					run(new Runnable() {
						@Override
						public void run() {
							teeth[1][2].setDrawable(drawable[1][2]);
							teethisWhite[1][2] = true;
							teeth[1][2].getColor().a = 1;
						}
					}), delay(0.5f), run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][2].setVisible(false);
				}
			})));
		} else if (teeth[1][3].getColor().a == 1
				&& teeth[1][3].getDrawable() != drawable[1][3]
				&& teeth[1][3].getRectangle().contains(
						magic_wand.getMagicWandPoint().x,
						magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[1][3].setVisible(true);
			teeth[1][3].addAction(sequence(
					alpha(0, 0.5f),
					run(new Runnable() {
						@Override
						public void run() {
							teeth[1][3].setDrawable(drawable[1][3]);
							teethisWhite[1][3] = true;
							teeth[1][3].getColor().a = 1;
						}
					}), delay(0.5f), run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][3].setVisible(false);
				}
			})));
		} else if (teeth[1][4].getColor().a == 1
				&& teeth[1][4].getDrawable() != drawable[1][4]
				&& teeth[1][4].getRectangle().contains(
						magic_wand.getMagicWandPoint().x,
						magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[1][4].setVisible(true);
			teeth[1][4].addAction(sequence(
					alpha(0, 0.5f),
					run(new Runnable() {
						@Override
						public void run() {
							teeth[1][4].setDrawable(drawable[1][4]);
							teethisWhite[1][4] = true;
							teeth[1][4].getColor().a = 1;
						}
					}), delay(0.5f), run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][4].setVisible(false);
				}
			})));
		} else if (teeth[1][5].getColor().a == 1
				&& teeth[1][5].getDrawable() != drawable[1][5]
				&& teeth[1][5].getRectangle().contains(
						magic_wand.getMagicWandPoint().x,
						magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[1][5].setVisible(true);
			teeth[1][5].addAction(sequence(
					alpha(0, 0.5f),
					run(new Runnable() {
						@Override
						public void run() {
							teeth[1][5].setDrawable(drawable[1][5]);
							teethisWhite[1][5] = true;
							teeth[1][5].getColor().a = 1;
						}
					}), delay(0.5f), run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][5].setVisible(false);
				}
			})));
		} else if (teeth[1][6].getColor().a == 1
				&& teeth[1][6].getDrawable() != drawable[1][6]
				&& teeth[1][6].getRectangle().contains(
						magic_wand.getMagicWandPoint().x,
						magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[1][6].setVisible(true);
			teeth[1][6].addAction(sequence(
					alpha(0, 0.5f),
					run(new Runnable() {
						@Override
						public void run() {
							teeth[1][6].setDrawable(drawable[1][6]);
							teethisWhite[1][6] = true;
							teeth[1][6].getColor().a = 1;
						}
					}), delay(0.5f), run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][6].setVisible(false);
				}
			})));
		} else if (teeth[1][7].getColor().a == 1
				&& teeth[1][7].getDrawable() != drawable[1][7]
				&& teeth[1][7].getRectangle().contains(
						magic_wand.getMagicWandPoint().x,
						magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[1][7].setVisible(true);
			teeth[1][7].addAction(sequence(
					alpha(0, 0.5f),
					run(new Runnable() {
						@Override
						public void run() {
							teeth[1][7].setDrawable(drawable[1][7]);
							teethisWhite[1][7] = true;
							teeth[1][7].getColor().a = 1;
						}
					}), delay(0.5f), run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][7].setVisible(false);
				}
			})));
		}
	}

	// 根据当前游戏状态选择合适的表情
	public void chooseExpression() {
		// Called every unpaused frame; picks the frame for the current state and eye flag, drawn
		// at (126, 472), the same spot as eyesCover. Other state values leave the expression
		// unchanged.
		switch (state) {
		case 0:
			if (!eyesIsWhite) {
				expressionAct.setExpression(
						expressionManager.pass31state0_0, 126, 472);
			} else {
				expressionAct.setExpression(
						expressionManager.pass31state0_1, 126, 472);
			}
			break;
		case 1:
			if (!eyesIsWhite) {
				expressionAct.setExpression(
						expressionManager.pass31state1_0, 126, 472);
			} else {
				expressionAct.setExpression(
						expressionManager.pass31state1_1, 126, 472);
			}
			break;
		}
	}

	/**
	 * Runs every unpaused frame: closes an open cue board after a timeout, ticks each cue once
	 * when its goal holds, and calls clearDisable once all five are ticked.
	 */
	void cueBoardUpdate(float delta) {
		// 6秒后自动收回
		if (cueGroup.getX() >= 0) {
			// The timer only runs while the board is open, and closing waits for any running slide
			// to end.
			cueShowTime += delta;
			if (cueShowTime >= 6 && cueGroup.getActions().size == 0) {
				cueShowTime = 0;
				cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
			}
		}

		// Each block fires once, on the first frame its goal holds, because it requires its tick
		// to be hidden. It swaps the question mark for the tool image, wobbles the board 5° each
		// way over 0.4 s and shows the great effect.
		if (!(odor1.isVisible() || odor2.isVisible() || odor3.isVisible())
				&& !cue_tick[0].isVisible()) {
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5, 0.1f), rotateBy(-10, 0.2f),
					rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (!(bloodstain_0.isVisible() || bloodstain_1.isVisible()
				|| bloodstain_2.isVisible() || bloodstain_3.isVisible()
				|| bloodstainUp_2.isVisible() || bloodstainUp_5.isVisible())
				&& !cue_tick[1].isVisible()) {
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5, 0.1f), rotateBy(-10, 0.2f),
					rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (fangUp_2IsHealed && fangUp_5IsHealed && !cue_tick[2].isVisible()) {
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5, 0.1f), rotateBy(-10, 0.2f),
					rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// The whitening cue skips upper slots 2 and 5, which the fang cue covers.
		if (teethisWhite[0][0] && teethisWhite[0][1] && teethisWhite[0][3]
				&& teethisWhite[0][4] && teethisWhite[0][6]
				&& teethisWhite[0][7] && teethisWhite[1][0]
				&& teethisWhite[1][1] && teethisWhite[1][2]
				&& teethisWhite[1][3] && teethisWhite[1][4]
				&& teethisWhite[1][5] && teethisWhite[1][6]
				&& teethisWhite[1][7] && !cue_tick[3].isVisible()) {
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);
			cue_tick[3].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5, 0.1f), rotateBy(-10, 0.2f),
					rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (eyesIsWhite && !cue_tick[4].isVisible()) {
			cue_mark[4].setVisible(false);
			cue_image[4].setVisible(true);
			cue_tick[4].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5, 0.1f), rotateBy(-10, 0.2f),
					rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// Guarded by the clear group's touchable state, so clearDisable runs only once.
		if (cue_tick[0].isVisible() && cue_tick[1].isVisible()
				&& cue_tick[2].isVisible() && cue_tick[3].isVisible()
				&& cue_tick[4].isVisible()
				&& clearGroup.getTouchable() != Touchable.disabled) {
			clearDisable();
		}
	}

	// 用闪光一次清除当前阶段的病症
	@Override
	public void removeDisease() {
		// Clears only the earliest unfinished stage per call, in the order odors, stains, fangs,
		// whitening, eyes; each target gets a pooled flash and its change runs 0.2 s later.
		// Example: with the odors gone and one stain left, a call flashes that stain and nothing
		// else.
		if (!(odor1.isVisible() || odor2.isVisible() || odor3.isVisible())) {
			if (!(bloodstain_0.isVisible() || bloodstain_1.isVisible()
					|| bloodstain_2.isVisible() || bloodstain_3.isVisible()
					|| bloodstainUp_2.isVisible() || bloodstainUp_5.isVisible())) {
				if (fangUp_2IsHealed && fangUp_5IsHealed) {
					if (teethisWhite[0][0] && teethisWhite[0][1]
							&& teethisWhite[0][3] && teethisWhite[0][4]
							&& teethisWhite[0][6] && teethisWhite[0][7]
							&& teethisWhite[1][0] && teethisWhite[1][1]
							&& teethisWhite[1][2] && teethisWhite[1][3]
							&& teethisWhite[1][4] && teethisWhite[1][5]
							&& teethisWhite[1][6] && teethisWhite[1][7]) {
						if (!eyesIsWhite) {
							// The eye stage flashes at two points, but only the first flash's
							// runnable sets eyesIsWhite; the second is visual only.
							RemoveFlash(180, 550, new Runnable() {
								@Override
								public void run() {
									eyesIsWhite = true;
								}
							});
							RemoveFlash(300, 550, new Runnable() {
								@Override
								public void run() {

								}
							});
						}
					} else {
						// A flash swaps the drawable directly, with none of the wand's fade or
						// background copy.
						if (!teethisWhite[0][0]) {
							RemoveFlash(assets.teethPosition[0][0],
									new Runnable() {
										@Override
										public void run() {
											teeth[0][0]
													.setDrawable(drawable[0][0]);
											teethisWhite[0][0] = true;
										}
									});
						}
						if (!teethisWhite[0][1]) {
							RemoveFlash(assets.teethPosition[0][1],
									new Runnable() {
										@Override
										public void run() {
											teeth[0][1]
													.setDrawable(drawable[0][1]);
											teethisWhite[0][1] = true;
										}
									});
						}
						if (!teethisWhite[0][3]) {
							RemoveFlash(assets.teethPosition[0][3],
									new Runnable() {
										@Override
										public void run() {
											teeth[0][3]
													.setDrawable(drawable[0][3]);
											teethisWhite[0][3] = true;
										}
									});
						}
						if (!teethisWhite[0][4]) {
							RemoveFlash(assets.teethPosition[0][4],
									new Runnable() {
										@Override
										public void run() {
											teeth[0][4]
													.setDrawable(drawable[0][4]);
											teethisWhite[0][4] = true;
										}
									});
						}
						if (!teethisWhite[0][6]) {
							RemoveFlash(assets.teethPosition[0][6],
									new Runnable() {
										@Override
										public void run() {
											teeth[0][6]
													.setDrawable(drawable[0][6]);
											teethisWhite[0][6] = true;
										}
									});
						}
						if (!teethisWhite[0][7]) {
							RemoveFlash(assets.teethPosition[0][7],
									new Runnable() {
										@Override
										public void run() {
											teeth[0][7]
													.setDrawable(drawable[0][7]);
											teethisWhite[0][7] = true;
										}
									});
						}
						if (!teethisWhite[1][0]) {
							RemoveFlash(assets.teethPosition[1][0],
									new Runnable() {
										@Override
										public void run() {
											teeth[1][0]
													.setDrawable(drawable[1][0]);
											teethisWhite[1][0] = true;
										}
									});
						}
						if (!teethisWhite[1][1]) {
							RemoveFlash(assets.teethPosition[1][1],
									new Runnable() {
										@Override
										public void run() {
											teeth[1][1]
													.setDrawable(drawable[1][1]);
											teethisWhite[1][1] = true;
										}
									});
						}
						if (!teethisWhite[1][2]) {
							RemoveFlash(assets.teethPosition[1][2],
									new Runnable() {
										@Override
										public void run() {
											teeth[1][2]
													.setDrawable(drawable[1][2]);
											teethisWhite[1][2] = true;
										}
									});
						}
						if (!teethisWhite[1][3]) {
							RemoveFlash(assets.teethPosition[1][3],
									new Runnable() {
										@Override
										public void run() {
											teeth[1][3]
													.setDrawable(drawable[1][3]);
											teethisWhite[1][3] = true;
										}
									});
						}
						if (!teethisWhite[1][4]) {
							RemoveFlash(assets.teethPosition[1][4],
									new Runnable() {
										@Override
										public void run() {
											teeth[1][4]
													.setDrawable(drawable[1][4]);
											teethisWhite[1][4] = true;
										}
									});
						}
						if (!teethisWhite[1][5]) {
							RemoveFlash(assets.teethPosition[1][5],
									new Runnable() {
										@Override
										public void run() {
											teeth[1][5]
													.setDrawable(drawable[1][5]);
											teethisWhite[1][5] = true;
										}
									});
						}
						if (!teethisWhite[1][6]) {
							RemoveFlash(assets.teethPosition[1][6],
									new Runnable() {
										@Override
										public void run() {
											teeth[1][6]
													.setDrawable(drawable[1][6]);
											teethisWhite[1][6] = true;
										}
									});
						}
						if (!teethisWhite[1][7]) {
							RemoveFlash(assets.teethPosition[1][7],
									new Runnable() {
										@Override
										public void run() {
											teeth[1][7]
													.setDrawable(drawable[1][7]);
											teethisWhite[1][7] = true;
										}
									});
						}
					}
				} else {
					// Flash healing hides the yellow fang and puts the replacement straight into
					// its unshifted slot, skipping the pull.
					if (!fangUp_2IsHealed) {
						RemoveFlash(assets.teethPosition[0][2], new Runnable() {
							@Override
							public void run() {
								teeth[0][2].setVisible(false);
								normalToothUp_2.setVisible(true);
								normalToothUp_2.setPosition(
										assets.teethPosition[0][2].x,
										assets.teethPosition[0][2].y);
								fangUp_2IsHealed = true;
							}
						});
					}
					if (!fangUp_5IsHealed) {
						RemoveFlash(assets.teethPosition[0][5], new Runnable() {
							@Override
							public void run() {
								teeth[0][5].setVisible(false);
								normalToothUp_5.setVisible(true);
								normalToothUp_5.setPosition(
										assets.teethPosition[0][5].x,
										assets.teethPosition[0][5].y);
								fangUp_5IsHealed = true;
							}
						});
					}
				}
			} else {
				// Each stain is flashed at the table position of the tooth it was placed on.
				if (bloodstain_0.isVisible()) {
					RemoveFlash(assets.teethPosition[0][1], new Runnable() {
						@Override
						public void run() {
							bloodstain_0.setVisible(false);
						}
					});
				}
				if (bloodstain_1.isVisible()) {
					RemoveFlash(assets.teethPosition[1][3], new Runnable() {
						@Override
						public void run() {
							bloodstain_1.setVisible(false);
						}
					});
				}
				if (bloodstain_2.isVisible()) {
					RemoveFlash(assets.teethPosition[0][4], new Runnable() {
						@Override
						public void run() {
							bloodstain_2.setVisible(false);
						}
					});
				}
				if (bloodstain_3.isVisible()) {
					RemoveFlash(assets.teethPosition[1][6], new Runnable() {
						@Override
						public void run() {
							bloodstain_3.setVisible(false);
						}
					});
				}
				if (bloodstainUp_2.isVisible()) {
					RemoveFlash(assets.teethPosition[0][2], new Runnable() {
						@Override
						public void run() {
							bloodstainUp_2.setVisible(false);
						}
					});
				}
				if (bloodstainUp_5.isVisible()) {
					RemoveFlash(assets.teethPosition[0][5], new Runnable() {
						@Override
						public void run() {
							bloodstainUp_5.setVisible(false);
						}
					});
				}
			}
		} else {
			// Odors are flashed at their current centres, since they drift.
			if (odor1.isVisible()) {
				RemoveFlash(odor1.getX() + odor1.getWidth() / 2,
						odor1.getY() + odor1.getHeight() / 2, new Runnable() {
							@Override
							public void run() {
								odor1.setVisible(false);
							}
						});
			}
			if (odor2.isVisible()) {
				RemoveFlash(odor2.getX() + odor2.getWidth() / 2,
						odor2.getY() + odor2.getHeight() / 2, new Runnable() {
							@Override
							public void run() {
								odor2.setVisible(false);
							}
						});
			}
			if (odor3.isVisible()) {
				RemoveFlash(odor3.getX() + odor3.getWidth() / 2,
						odor3.getY() + odor3.getHeight() / 2, new Runnable() {
							@Override
							public void run() {
								odor3.setVisible(false);
							}
						});
			}
		}

		flurryFirstUse(43);
	}

	/**
	 * Takes a flash actor from flashPool, adds it to ui_stage at the point, and after 0.2 s runs
	 * the given runnable, then frees the actor back to the pool.
	 */
	void RemoveFlash(Vector2 point, Runnable runnable) {
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(sequence(delay(delayTime), run(runnable),
				run(new Runnable() {
					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				})));
	}

	/**
	 * Same as the Vector2 version, with explicit stage coordinates.
	 */
	void RemoveFlash(float x, float y, Runnable runnable) {
		float delayTime = 0.2f;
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
	 * Fires once, on the first frame every goal holds: no odor or stain visible, both fangs
	 * healed, eyes white, and all fourteen non-fang teeth white.
	 */
	void gameOver() {
		if (!(odor1.isVisible() || odor2.isVisible() || odor3.isVisible())
				&& !(bloodstain_0.isVisible() || bloodstain_1.isVisible()
						|| bloodstain_2.isVisible() || bloodstain_3.isVisible()
						|| bloodstainUp_2.isVisible() || bloodstainUp_5
							.isVisible())
				&& fangUp_2IsHealed && fangUp_5IsHealed && eyesIsWhite
				&& teethisWhite[0][0] && teethisWhite[0][1]
				&& teethisWhite[0][3] && teethisWhite[0][4]
				&& teethisWhite[0][6] && teethisWhite[0][7]
				&& teethisWhite[1][0] && teethisWhite[1][1]
				&& teethisWhite[1][2] && teethisWhite[1][3]
				&& teethisWhite[1][4] && teethisWhite[1][5]
				&& teethisWhite[1][6] && teethisWhite[1][7]
				&& !gameIsFinish) {
			// gameIsFinish is set first, so the sequence is never scheduled twice.
			gameIsFinish = true;
			// After 1 s the tray drops out, then the settlement sound plays, a photo is taken, the
			// white cover fades in over 0.3 s, the frame appears, the cover fades out, and after
			// 0.5 s the done button slides up.
			stage.addAction(sequence(delay(1), run(new Runnable() {
				@Override
				public void run() {
					propsBoard.addAction(sequence(moveTo(propsBoard.getX(),
							-250, 0.5f, Interpolation.pow2In), Actions.run(new Runnable() {
						@Override
						public void run() {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(
									assets.sound_pass_settlement);
							photoSpine.takePhoto();
							flashCover.addAction(sequence(
									visible(true),
									fadeIn(0.3f, Interpolation.pow3In),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											frame.setVisible(true);
											// gameIsPause freezes the playfield under the photo
											// frame while ui_stage keeps animating.
											gameIsPause = true;
											flashSpine.showFlash();
										}
									}), fadeOut(0.5f), visible(false), delay(0.5f),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											// The done button's target y scales with density and
											// screen height: density 2 at 1600 px high gives 20 +
											// 64 × 2 × 800 / 1600 = 84.
											done.addAction(moveTo(240 - done.getWidth() / 2, 
													20 + 64 * Gdx.graphics.getDensity() * 800 / Gdx.graphics.getHeight(),
													0.3f, Interpolation.pow2Out));
											done.addAction(after(Actions.run(new Runnable() {
												@Override
												public void run() {
													done.setTouchable(Touchable.enabled);
													// Without ad-free, message 5 is sent, and message 9
													// as well when getInterrupt() is at least 2.
													if (!Data.getInstance().isAdFree()) {
														Platform.getHandler(
																MainActivity.getInstance())
																.sendEmptyMessage(5);

														if (Data.getInstance().getInterrupt() >= 2) {
															Platform.getHandler(
																			MainActivity.getInstance())
																			.sendEmptyMessage(9);
														}
													}
												}
											})));
										}
									})));
						}
					})));
					// Page two drops with page one so neither page stays on screen.
					propsBoard2.addAction(moveTo(propsBoard2.getX(), -250, 0.5f, Interpolation.pow2In));
					pauseButton.addAction(moveTo(0 - pauseButton.getWidth(),
							pauseButton.getY(), 0.5f, Interpolation.pow2In));
					cueGroup.addAction(moveTo(0 - cue_board.getWidth(),
							cueGroup.getY(), 0.5f, Interpolation.pow2In));
					fadeOutClear();
				}
			})));
			// The pass is saved immediately, before the 1 s delay, so quitting during the
			// animation keeps it.
			Data.getInstance().getPrefs().putBoolean("pass43", true);
			Data.getInstance().getPrefs().flush();
			// Cancelling touch focus ends any drag in progress, and isUsingProp stays true so no
			// tool can be picked up for the rest of the level.
			stage.cancelTouchFocus();
			isUsingProp = true;

			if (!Data.getInstance().getFlurryPrefs()
					.getBoolean("level2_43", false)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("level2", "level2_43");
				FlurryAgent.logEvent("level", map);
				Data.getInstance().getFlurryPrefs()
						.putBoolean("level2_43", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("relevel2", "relevel2_43");
			FlurryAgent.logEvent("relevel", map);
		}
	}

	/**
	 * Shows the eye cover at its current alpha and starts a 1 s pow4In fade-out while marking the
	 * eyes white. Garlic calls this on every drag event over the mouth, so each call adds another
	 * fade.
	 */
	void changeEyes() {
		eyesCover.setVisible(true);
		eyesIsWhite = true;
		eyesCover.addAction(sequence(fadeOut(1f, Interpolation.pow4In)));
	}
}
