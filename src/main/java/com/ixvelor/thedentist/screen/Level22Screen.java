/*
 * Runs one dental level: show() loads this level's atlases, then builds a game stage (patient,
 * teeth, diseases, two sliding tool boards, hint board) and a UI stage (pause menu, flashes, done
 * button). Each frame, render() runs checkCollision, cueBoardUpdate and gameOver while the game is
 * started and not paused. Tool listeners and checkCollision share the flags isUsingProp, state and
 * fear_value: isUsingProp blocks grabbing another tool, and state plus fear_value pick the
 * patient's face in chooseExpression. removeDisease clears the remaining diseases one group per
 * call, with pooled flash effects. The level ends when every odor is gone and all sixteen teeth
 * carry a pattern; gameOver then plays the photo sequence and slides in the done button.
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
import com.ixvelor.thedentist.props.GrindingWheel;
import com.ixvelor.thedentist.props.Hook;
import com.ixvelor.thedentist.props.ImageSprayGun;
import com.ixvelor.thedentist.props.Pliers;
import com.ixvelor.thedentist.props.VacuumCleaner;
import com.ixvelor.thedentist.widgets.Decay;
import com.ixvelor.thedentist.widgets.Odor;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds two stages: stage for the level's actors and ui_stage for overlays. Every field below is
 * rebuilt in show(), and the anonymous listeners read and write them directly.
 */
public class Level22Screen extends BaseScreen {
	/**
	 * Game-world stage. A new one is created in each show() and cleared in hide(), so no actor
	 * survives a re-entry.
	 */
	GameStage stage;

	//背景天空、小女孩
	Image background;
	/**
	 * Drawn just above the background, so the teeth, diseases and tools added later sit on top of
	 * it.
	 */
	Image littlegirl;

	// 道具栏底板
	Image board, board2;

	public Level22Screen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}

	/**
	 * gameIsStart is set in GameStart and enables the per-frame game logic. gameIsPause freezes
	 * stage.act and that logic, but drawing continues. gameIsFinish latches once in gameOver and
	 * then blocks the pause button and the back-key pause.
	 */
	boolean gameIsStart, gameIsPause, gameIsFinish;

	/**
	 * Splits the 480-wide board into propsNum + 1 = 6 slots, so slot k is centred at 480*k/6 =
	 * 80k; for example, slot 3 gives 480*3/6 = 240. Integer division is exact here because 480
	 * divides by 6.
	 */
	int propsNum = 5;
	/**
	 * propsBoard is the first page of tools and propsBoard2 the second, placed 480 to its right;
	 * both are always moved together.
	 */
	Group propsBoard, propsBoard2;// 道具栏
	Brush brush;
	/**
	 * pliers is the tool the player drags. _pliers is a half-transparent preview placed where
	 * pliers would snap while the drag is over a bad tooth; it is hidden again on release.
	 */
	Pliers pliers, _pliers;// 钳子
	DianZuan dianZuan;// 钻头
	Fillings fillings;// 填充物
	ImageSprayGun imageSprayGun;// 喷花枪
	GrindingWheel grindingWheel;// 打磨轮
	VacuumCleaner vacuumCleaner;// 吸尘器
	Hook hook;// 探针
	NewButton left_board, right_board;
	/**
	 * Kept in a field so touchUp can pass it to removeTouchFocus and checkCollision can add it
	 * back to pliers once a pull finishes.
	 */
	InputListener plierListener;

	// 牙齿
	CollisionImage[][] teeth;
	/**
	 * One pattern image per tooth, same [row][column] layout as teeth, all hidden at first; all
	 * sixteen visible is part of the finish condition in gameOver.
	 */
	Image[][] teeth_pattern; // 牙的花纹

	// 蛀牙
	CollisionImage badToothUp_3, badToothUp_4, badToothDown_2,
			badToothDown_6;
	/**
	 * A flag becomes true only when that slot's replacement tooth finishes settling after a fling,
	 * or through removeDisease. All four must be true before cue tick 0 appears and before
	 * removeDisease moves on to the other diseases.
	 */
	boolean badToothUp_3IsHealed, badToothUp_4IsHealed,
			badToothDown_2IsHealed, badToothDown_6IsHealed;

	// 蛀洞
	Decay decay1, decay2, decay3, decay4;

	// 厚牙垢
	CollisionImage thickTartarUp_1, thickTartarUp_5, thickTartarUp_7,
			thickTartarDown_4;

	// 臭气
	Odor odor1, odor2, odor3;

	// 提示
	Group cueGroup;
	Image cue_board;
	Image[] cue_checkbox, cue_tick, cue_mark, cue_image;
	/**
	 * Seconds the hint board has been open; cueBoardUpdate slides it away after 6 seconds and
	 * clicks or flings reset it to 0.
	 */
	float cueShowTime;

	ExpressionAct expressionAct;
	ExpressionManager expressionManager;

	/**
	 * Read each frame by chooseExpression: 0 idle, 1 set 0.5 s after grabbing pliers, the drill or
	 * the grinding wheel, 2 while tapping a pull, 3 while grinding tartar, 4 while drilling a
	 * decay. Releasing a tool or leaving its target sets it back to 0.
	 */
	int state = 0;
	/**
	 * Starts at 1 and rises by 1 on the first pliers tap and by 1 on the first drill contact, so
	 * it stays in 1..3; in state 0 the thresholds 2 and 3 pick one of three idle faces.
	 */
	float fear_value = 1;// 恐惧指数

	FlashEffectManager flashEfMg;
	/**
	 * Recycles the FlashEffectManager actors that RemoveFlash creates. It is rebuilt in init() on
	 * every show.
	 */
	Pool<FlashEffectManager> flashPool;

	PhotoSpine photoSpine;
	FlashSpine flashSpine;

	/**
	 * Popup played by cueBoardUpdate each time a hint task gets its tick.
	 */
	ShowGreat great;

	Image flashCover;
	Image frame;
	NewButton done;

	NewButton pauseButton;
	Image pause_black_cover;

	Group pauseGroup;
	Image pauseBoard;
	Image pauseTitle;
	NewButton continueButton;
	NewButton quitButton;

	/**
	 * Pattern the spray gun applies next; its drawable is copied into each sprayed tooth's pattern
	 * image.
	 */
	Image currentPattern;
	NewButton changePatternButton;
	Group patternGroup;
	Image patternBoard;
	Button[] patternButton;
	Image pattern[];
	NewButton patternBackButton;

	@Override
	public void show() {
		// pTypeIsLow picks the low-resolution atlas pair. Each atlas is loaded synchronously:
		// update() is called in a busy loop until the manager reports done, which blocks the
		// render thread. The field is reassigned only when the atlas was not yet loaded, so a
		// re-entry keeps the reference from the previous load.
		if (mainGame.pTypeIsLow) {
			if (!assets.manager.isLoaded("data/pass22atlas_low.atlas")) {
				assets.manager.load("data/pass22atlas_low.atlas",
						TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.pass22atlas = assets.manager.get(
						"data/pass22atlas_low.atlas", TextureAtlas.class);
			}

			if (!assets.manager.isLoaded("data/bg1atlas_low.atlas")) {
				assets.manager.load("data/bg1atlas_low.atlas",
						TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.bg1atlas = assets.manager.get(
						"data/bg1atlas_low.atlas", TextureAtlas.class);
			}
		} else {
			if (!assets.manager.isLoaded("data/pass22atlas.atlas")) {
				assets.manager.load("data/pass22atlas.atlas",
						TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.pass22atlas = assets.manager.get(
						"data/pass22atlas.atlas", TextureAtlas.class);
			}

			if (!assets.manager.isLoaded("data/bg1atlas.atlas")) {
				assets.manager.load("data/bg1atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.bg1atlas = assets.manager.get("data/bg1atlas.atlas",
						TextureAtlas.class);
			}
		}

		// Must run before any listener or render call, because it resets all per-attempt flags and
		// creates expressionManager and flashPool.
		init();

		stage = new GameStage(480, 800, false, batch);
		// Back-key order: if the platform's full-screen overlay is up, message 16 goes to its
		// handler. Otherwise it closes the prompt group, then the store group. Otherwise, during
		// play, the first press opens the pause menu and a press while paused quits. Before
		// GameStart and after gameOver the key does nothing here.
		stage.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Keys.BACK) {
					if (Platform.isFullScreenSmallShowing()) {
						Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(16);
					} else if (promptGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(Actions.parallel(
								Actions.scaleTo(0.8f, 0.8f),
								Actions.visible(false)
								));
					} else if (storeGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(Actions.sequence(Actions
								.parallel(Actions.fadeOut(0.2f),
										Actions.scaleTo(0f, 0f, 0.2f),Actions.moveTo(240, 400, 0.2f)),
										Actions.visible(false)));
						black_cover.addAction(Actions.sequence(
								Actions.alpha(0f, 0.2f), Actions.visible(false)));
					} else {
						if(gameIsStart&&!gameIsFinish){
							if(pauseGroup.isVisible()){
								AudioManager.getInstance().stopMusic();
								AudioManager.getInstance().play(assets.sound_button_long);
								// The unload and screen switch are deferred to render(), which
								// checks this flag after drawing the frame, instead of happening
								// inside the input callback.
								isCanSetScreen=true;
								// Logs the level3 event at most once per install: the boolean in
								// the analytics prefs is set and flushed right after logging.
								// quitButton uses the same key.
								if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_22", false)){
									Map<String,String> map=new HashMap<String,String>();
									map.put("level3","level3_22");
									FlurryAgent.logEvent("level",map);
									Data.getInstance().getFlurryPrefs().putBoolean("level3_22", true);
									Data.getInstance().getFlurryPrefs().flush();
								}
							}else{
								// Opening pause posts message 5 to the platform handler only for
								// players who are not ad-free, then shows the menu and its dimming
								// cover.
								AudioManager.getInstance().play(assets.sound_button_short);
								if(!Data.getInstance().isAdFree()){
									Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
								}
								pauseGroup.setVisible(true);
								pause_black_cover.setVisible(true);
								gameIsPause=true;
							}
						}
					}
				}
				return super.keyDown(event, keycode);
			}
		});
		// The UI stage uses the same 480x800 virtual size and batch as the game stage, so both
		// share one coordinate space.
		ui_stage = new Stage(480, 800, false, batch);
		// One multiplexer feeds both stages, with ui_stage listed first, so overlay buttons are
		// offered each touch before the game actors.
		NewInputMultiplexer multiplexer=new NewInputMultiplexer(ui_stage,stage);
		Gdx.input.setInputProcessor(multiplexer);

		background = new Image(assets.bg1atlas.findRegion("background"));
		stage.addActor(background);

		littlegirl = new Image(assets.pass22atlas.findRegion("littlegirl"));
		littlegirl.setPosition(23, 0);
		stage.addActor(littlegirl);

		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);

		// Each odor gets two forever actions running side by side: a drift loop and a pulse loop.
		// odor1's three moves add up to (-10+30-20, -20+5+15) = (0,0), so it wanders in a closed
		// loop every 6 s without drifting away; odor2 and odor3 also sum to zero.
		odor1 = new Odor(assets.pass22atlas, 1);
		odor1.setPosition(144, 330);
		odor1.setScale(0.9f);
		odor1.addAction(forever(sequence(moveBy(-10, -20, 2), moveBy(30, 5, 2),
				moveBy(-20, 15, 2))));
		odor1.addAction(forever(sequence(scaleTo(0.8f, 0.8f, 1),
				scaleTo(0.9f, 0.9f, 1))));
		stage.addActor(odor1);

		odor2 = new Odor(assets.pass22atlas, 2);
		odor2.setPosition(217, 309);
		odor2.setScale(0.5f);
		odor2.addAction(forever(sequence(moveBy(10, 5, 1), moveBy(5, -10, 1),
				moveBy(-15, 5, 1))));
		odor2.addAction(forever(sequence(scaleTo(0.6f, 0.6f, 1.2f),
				scaleTo(0.5f, 0.5f, 1.2f))));
		stage.addActor(odor2);

		odor3 = new Odor(assets.pass22atlas, 3);
		odor3.setPosition(229, 334);
		odor3.setScale(0.7f);
		odor3.addAction(forever(sequence(moveBy(-20, 10, 1.5f),
				moveBy(20, -10, 1.5f))));
		odor3.addAction(forever(sequence(scaleTo(0.6f, 0.6f, 2),
				scaleTo(0.7f, 0.7f, 2))));
		stage.addActor(odor3);

		// The four bad teeth sit over teeth slots [0][3], [0][4], [1][2] and [1][6]. The pliers
		// code removes them, and a replacement tooth is later flung into the same slot.
		badToothUp_3 = new CollisionImage(
				assets.pass22atlas.findRegion("badtoothup", 3));
		badToothUp_3.setPosition(195, 418);
		stage.addActor(badToothUp_3);

		badToothUp_4 = new CollisionImage(
				assets.pass22atlas.findRegion("badtoothup", 4));
		badToothUp_4.setPosition(242, 414);
		stage.addActor(badToothUp_4);

		badToothDown_2 = new CollisionImage(
				assets.pass22atlas.findRegion("badtoothdown", 2));
		badToothDown_2.setPosition(157, 246);
		stage.addActor(badToothDown_2);

		badToothDown_6 = new CollisionImage(
				assets.pass22atlas.findRegion("badtoothdown", 6));
		badToothDown_6.setPosition(320, 267);
		stage.addActor(badToothDown_6);

		// Builds 8 teeth per row from 4 atlas regions by mirroring. For i = 0, [0][0] is the
		// region as stored, [0][7] is flipped in x, [1][0] in y and [1][7] in both. Each mirror
		// gets a new TextureRegion, so flipping it leaves the atlas region and the other teeth
		// unchanged.
		teeth = new CollisionImage[2][8]; // 两排牙齿
		for (int i = 0; i < 4; i++) {
			teeth[0][i] = new CollisionImage(assets.pass22atlas.findRegion(
					"toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x,
					assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);

			TextureRegion temp1 = new TextureRegion(
					assets.pass22atlas.findRegion("toothup", i));
			temp1.flip(true, false);
			teeth[0][7 - i] = new CollisionImage(temp1);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x,
					assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);

			TextureRegion temp2 = new TextureRegion(
					assets.pass22atlas.findRegion("toothup", i));
			temp2.flip(false, true);
			teeth[1][i] = new CollisionImage(temp2);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x,
					assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);

			TextureRegion temp3 = new TextureRegion(
					assets.pass22atlas.findRegion("toothup", i));
			temp3.flip(true, true);
			teeth[1][7 - i] = new CollisionImage(temp3);
			teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x,
					assets.teethPosition[1][7 - i].y);
			stage.addActor(teeth[1][7 - i]);
		}
		// 蛀牙位置上的好牙先隐藏
		teeth[0][3].setVisible(false);
		teeth[0][4].setVisible(false);
		teeth[1][2].setVisible(false);
		teeth[1][6].setVisible(false);

		// The good teeth at the four bad-tooth slots were just hidden; raising the bad teeth keeps
		// them above the 16 teeth added after them. The hidden teeth are shown again only when a
		// replacement appears.
		badToothUp_3.toFront();
		badToothUp_4.toFront();
		badToothDown_2.toFront();
		badToothDown_6.toFront();

		// Only allocated here; the images are created after currentPattern exists, because they
		// start with its drawable.
		teeth_pattern=new Image[2][8];
		// 蛀洞
		decay1 = new Decay(assets.pass22atlas.findRegion("decay1", 0),
				assets.pass22atlas.findRegion("decay1", 1),
				assets.pass22atlas.findRegion("fillings_effect"));
		// Each decay is placed by offset from a tooth slot: decay1 on [0][2], decay2 on [1][5],
		// decay3 on [0][6], decay4 on [1][0]. imageSprayGunCollision uses the same mapping to
		// refuse those teeth while their decay is visible. decay3 and decay4 reuse decay1's
		// images.
		decay1.setPosition(assets.teethPosition[0][2].x + 20,
				assets.teethPosition[0][2].y + 25);
		stage.addActor(decay1);

		decay2 = new Decay(assets.pass22atlas.findRegion("decay2", 0),
				assets.pass22atlas.findRegion("decay2", 1),
				assets.pass22atlas.findRegion("fillings_effect"));
		decay2.setPosition(assets.teethPosition[1][5].x + 20,
				assets.teethPosition[1][5].y + 22);
		stage.addActor(decay2);

		decay3 = new Decay(assets.pass22atlas.findRegion("decay1", 0),
				assets.pass22atlas.findRegion("decay1", 1),
				assets.pass22atlas.findRegion("fillings_effect"));
		decay3.setPosition(assets.teethPosition[0][6].x + 20,
				assets.teethPosition[0][6].y + 27);
		stage.addActor(decay3);

		decay4 = new Decay(assets.pass22atlas.findRegion("decay1", 0),
				assets.pass22atlas.findRegion("decay1", 1),
				assets.pass22atlas.findRegion("fillings_effect"));
		decay4.setPosition(assets.teethPosition[1][0].x + 14,
				assets.teethPosition[1][0].y + 21);
		stage.addActor(decay4);

		// 厚牙垢
		thickTartarDown_4 = new CollisionImage(
				assets.pass22atlas.findRegion("thicktartardown", 4));
		// Tartar covers slots [1][4], [0][1], [0][5] and [0][7], the same slots whose spraying
		// waits until the tartar is hidden.
		thickTartarDown_4.setPosition(assets.teethPosition[1][4].x,
				assets.teethPosition[1][4].y);
		stage.addActor(thickTartarDown_4);

		thickTartarUp_1 = new CollisionImage(
				assets.pass22atlas.findRegion("thicktartarup", 1));
		thickTartarUp_1.setPosition(assets.teethPosition[0][1].x,
				assets.teethPosition[0][1].y + 21);
		stage.addActor(thickTartarUp_1);

		thickTartarUp_5 = new CollisionImage(
				assets.pass22atlas.findRegion("thicktartarup", 5));
		thickTartarUp_5.setPosition(assets.teethPosition[0][5].x,
				assets.teethPosition[0][5].y + 25);
		stage.addActor(thickTartarUp_5);

		thickTartarUp_7 = new CollisionImage(
				assets.pass22atlas.findRegion("thicktartarup", 7));
		thickTartarUp_7.setPosition(assets.teethPosition[0][7].x,
				assets.teethPosition[0][7].y + 19);
		stage.addActor(thickTartarUp_7);

		// Flash actor on the game stage, used when grinding finishes one tartar; the pooled
		// flashes of removeDisease go on ui_stage instead.
		flashEfMg = new FlashEffectManager();
		stage.addActor(flashEfMg);

		// Must precede every tool below, since it creates propsBoard and propsBoard2, which the
		// tools are added to.
		initPropsBoard();

		// Tool layout by slot: propsBoard holds the drill (1), hook (2), brush (3), fillings (4)
		// and vacuum (5); propsBoard2 holds the grinding wheel (2, shifted -40), pliers (3, -20)
		// and spray gun (4, -10). The preview _pliers lives on the same board as pliers, so both
		// share coordinates.
		_pliers = new Pliers(assets.pass22atlas, assets);
		propsBoard2.addActor(_pliers);
		_pliers.setVisible(false);

		pliers = new Pliers(assets.pass22atlas, assets);
		// x = 240 - width/2 - 20 and y = -10. The reset position is set to the same point so
		// reset() returns the pliers to the board after an unsuccessful drop.
		pliers.setPosition(480 * 3 / (propsNum + 1)
				- pliers.getWidth() / 2-20, -10);
		pliers.setResetPosition(480 * 3/ (propsNum + 1)
				- pliers.getWidth() / 2-20, -10);
		plierListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				// Returning false while another tool or the pattern chooser holds isUsingProp
				// refuses the touch, so no drag begins.
				if(isUsingProp){
					return false;
				}
				// touchX/touchY is the grab point in the tool's own coordinates. All tools share
				// these fields, because isUsingProp and touch focus allow one drag at a time.
				touchX = x;
				touchY = y;
				// Raising the board and then the tool draws the dragged tool above the teeth and
				// the other board.
				propsBoard2.toFront();
				pliers.toFront();
				pliers.clip();
				// The face changes to state 1 only after 0.5 s of holding, so a quick tap does not
				// flash the held-tool face.
				pliers.addAction(sequence(delay(0.5f), run(new Runnable() {
					@Override
					public void run() {
						state = 1;
					}
				})));
				// A hint board that is open (x >= 0) slides back to its tab at x = -131, out of
				// the way of the drag.
				if(cueGroup.getX()>=0){
					cueGroup.addAction(moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}

				return true;
			}

			// x and y arrive in the pliers' local coordinates, which move with the actor, so x -
			// touchX is the finger's offset from the grab point. Grabbed at (30,40) with the
			// finger now at (35,38) local, the pliers move by (+5,-2) and the grab point stays
			// under the finger.
			public void touchDragged(InputEvent event, float x,
					float y, int pointer) {
				float x0 = pliers.getX();
				float y0 = pliers.getY();
				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				pliers.setPosition(x0, y0);
				// Preview only: the bad teeth are tested in the order down_2, down_6, up_3, up_4
				// and the first overlapping visible one wins. Lower teeth get the preview rotated
				// 180 degrees at tooth.y - height/3 + 10; upper teeth get it upright, with its top
				// at two thirds of the tooth height.
				if (pliers.getRectangle().overlaps(
						badToothDown_2.getRectangle())&&badToothDown_2.isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(180);
					_pliers.setPosition(badToothDown_2.getX()
							+ badToothDown_2.getWidth() / 2 - _pliers.getWidth()
							/ 2, badToothDown_2.getY() - badToothDown_2.getHeight() *1.f/ 3 +10);
					_pliers.prepareForPull(badToothDown_2);
					_pliers.setVisible(true);
					_pliers.getColor().a=0.5f;
				} else if (pliers.getRectangle().overlaps(
						badToothDown_6.getRectangle())&&badToothDown_6.isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(180);
					_pliers.setPosition(badToothDown_6.getX()
							+ badToothDown_6.getWidth() / 2 - _pliers.getWidth()
							/ 2, badToothDown_6.getY() - badToothDown_6.getHeight() *1.f/ 3 +10);
					_pliers.prepareForPull(badToothDown_6);
					_pliers.setVisible(true);
					_pliers.getColor().a=0.5f;
				} else if (pliers.getRectangle().overlaps(
						badToothUp_3.getRectangle())&&badToothUp_3.isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers.setPosition(badToothUp_3.getX()
							+ badToothUp_3.getWidth() / 2 - pliers.getWidth()
							/ 2, badToothUp_3.getY() + badToothUp_3.getHeight()
							* 2.f / 3 - pliers.getHeight());
					_pliers.prepareForPull(badToothUp_3);
					_pliers.setVisible(true);
					_pliers.getColor().a=0.5f;
				} else if (pliers.getRectangle().overlaps(
						badToothUp_4.getRectangle())&&badToothUp_4.isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers.setPosition(badToothUp_4.getX()
							+ badToothUp_4.getWidth() / 2 - pliers.getWidth()
							/ 2, badToothUp_4.getY() + badToothUp_4.getHeight()
							* 2.f / 3 - pliers.getHeight());
					_pliers.prepareForPull(badToothUp_4);
					_pliers.setVisible(true);
					_pliers.getColor().a=0.5f;
				} else {
					_pliers.setVisible(false);
				}
			}

			// Release commits a pull on the first overlapping visible bad tooth, in the same order
			// as the preview. It snaps the pliers to the preview position and sets isUsingProp so
			// no other tool can start. It ends touch focus so no further drag events arrive, hides
			// the bad tooth, and arms isPull so checkCollision starts counting taps.
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				if (pliers.getRectangle().overlaps(badToothDown_2.getRectangle())&&badToothDown_2.isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					state = 1;
					pliers.setRotation(180);
					pliers.setPosition(
							badToothDown_2.getX() + badToothDown_2.getWidth()
									/ 2 - pliers.getWidth() / 2,
							badToothDown_2.getY() - badToothDown_2.getHeight()*1f / 3 +10);
					stage.removeTouchFocus(plierListener, pliers, pliers, 0,
							0);
					// Drops the pending 0.5 s state action along with anything else attached to
					// the pliers. plierListener is added back by checkCollision after the pull.
					pliers.clear();
					pliers.prepareForPull(badToothDown_2);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					badToothDown_2.setVisible(false);
					// Allows exactly one fling of the replacement tooth that checkCollision
					// creates after this pull.
					isCanInstallNewTeeth = true;
					isPull = true;
				} else if (pliers.getRectangle().overlaps(badToothDown_6.getRectangle())&&badToothDown_6.isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					state = 1;
					pliers.setRotation(180);
					pliers.setPosition(
							badToothDown_6.getX() + badToothDown_6.getWidth()
									/ 2 - pliers.getWidth() / 2,
							badToothDown_6.getY() - badToothDown_6.getHeight()*1f / 3 +10);
					stage.removeTouchFocus(plierListener, pliers, pliers, 0,
							0);
					pliers.clear();
					pliers.prepareForPull(badToothDown_6);
					AudioManager.getInstance().play(assets.sound_pliers_caught);				
					badToothDown_6.setVisible(false);
					teeth[1][7].toFront();
					teeth_pattern[1][7].toFront();
					isCanInstallNewTeeth = true;
					isPull = true;
				} else if (pliers.getRectangle().overlaps(badToothUp_3.getRectangle())&&badToothUp_3.isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					state = 1;
					pliers.setPosition(
							badToothUp_3.getX() + badToothUp_3.getWidth() / 2
									- pliers.getWidth() / 2,
							badToothUp_3.getY() + badToothUp_3.getHeight() * 2f
									/ 3 - pliers.getHeight());
					stage.removeTouchFocus(plierListener, pliers, pliers, 0,
							0);
					pliers.clear();
					pliers.prepareForPull(badToothUp_3);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					badToothUp_3.setVisible(false);
					if(badToothUp_4.isVisible())
					badToothUp_4.toFront();
					isCanInstallNewTeeth = true;
					isPull = true;
				} else if (pliers.getRectangle().overlaps(badToothUp_4.getRectangle())&&badToothUp_4.isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					state = 1;
					pliers.setPosition(
							badToothUp_4.getX() + badToothUp_4.getWidth() / 2
									- pliers.getWidth() / 2,
							badToothUp_4.getY() + badToothUp_4.getHeight() * 2f
									/ 3 - pliers.getHeight());
					stage.removeTouchFocus(plierListener, pliers, pliers, 0,
							0);
					pliers.clear();
					pliers.prepareForPull(badToothUp_4);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					badToothUp_4.setVisible(false);
					isCanInstallNewTeeth = true;
					isPull = true;
				} else {
					// Dropped anywhere else: back to the idle face and the board position.
					state = 0;
					pliers.reset();
				}
			}
		};
		pliers.addListener(plierListener);
		propsBoard2.addActor(pliers);

		vacuumCleaner = new VacuumCleaner(assets.pass22atlas);
		vacuumCleaner.setPosition(480 * 5 / (propsNum + 1)
				- vacuumCleaner.getWidth() / 2, -10);
		vacuumCleaner.setResetPosition(480 * 5 / (propsNum + 1)
				- vacuumCleaner.getWidth() / 2, -10);
		// The vacuum has no pull state; checkCollision polls isTouched every frame to suck odors
		// in while it is held.
		vacuumCleaner.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				vacuumCleaner.isTouched = true;
				vacuumCleaner.toFront();
				// Plays the opening sound, then after 1 s swaps it for a looping sound; touchUp
				// stops the loop.
				vacuumCleaner.addAction(sequence(run(new Runnable() {
					@Override
					public void run() {
						AudioManager.getInstance().play(
								assets.sound_vacuumcleaner_open);
					}
				}), delay(1f), run(new Runnable() {
					@Override
					public void run() {
						AudioManager.getInstance().stopSound(
								assets.sound_vacuumcleaner_open);
						AudioManager.getInstance().loop(
								assets.sound_vacuumcleaner_loop);
					}
				})));
				if(cueGroup.getX()>=0){
					cueGroup.addAction(moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}

				return true;
			}

			public void touchDragged(InputEvent event, float x,
					float y, int pointer) {
				float x0 = vacuumCleaner.getX();
				float y0 = vacuumCleaner.getY();
				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				vacuumCleaner.setPosition(x0, y0);
			}

			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				vacuumCleaner.isTouched = false;
				AudioManager.getInstance()
						.stopSound(assets.sound_vacuumcleaner_loop);
				vacuumCleaner.reset();
			}
		});
		propsBoard.addActor(vacuumCleaner);

		dianZuan = new DianZuan(assets.pass22atlas, assets);
		// Horizontal placement uses the width of the drill's static region rather than the actor
		// width: slot 1 is 80 - regionWidth/2.
		dianZuan.setPosition(
				480 * 1 / (propsNum + 1)
						- dianZuan.staticDianZuan.getRegionWidth() / 2, -10);
		dianZuan.setResetPosition(480 * 1 / (propsNum + 1)
				- dianZuan.staticDianZuan.getRegionWidth() / 2, -10);
		dianZuan.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				dianZuan.isTouched = true;
				dianZuan.toFront();
				// Moving is the idle animation while held; checkCollision switches it to Working
				// only while the drill tip is inside a decay that is not yet drilled away.
				dianZuan.setState(DianZuanState.Moving);
				dianZuan.addAction(sequence(delay(0.5f), run(new Runnable() {
					@Override
					public void run() {
						state = 1;
					}
				})));
				if(cueGroup.getX()>=0){
					cueGroup.addAction(moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}

				return true;
			}

			public void touchDragged(InputEvent event, float x,
					float y, int pointer) {
				float x0 = dianZuan.getX();
				float y0 = dianZuan.getY();
				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				dianZuan.setPosition(x0, y0);
			}

			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				// Releasing clears state unconditionally, so a drilling face (4) does not stay
				// after the drill is dropped.
				state = 0;
				dianZuan.isTouched = false;
				dianZuan.reset();
			}
		});
		propsBoard.addActor(dianZuan);

		fillings = new Fillings(assets.pass22atlas, assets);
		fillings.setPosition(480 * 4 / (propsNum + 1)
				- fillings.getWidth() / 2, 0);
		fillings.setResetPosition(480 * 4/ (propsNum + 1)
				- fillings.getWidth() / 2, 0);
		// The fillings only need isTouched; checkCollision squeezes them over a drilled decay, and
		// they never change state.
		fillings.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				fillings.isTouched = true;
				fillings.toFront();
				if(cueGroup.getX()>=0){
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}

				return true;
			}

			public void touchDragged(InputEvent event, float x,
					float y, int pointer) {
				float x0 = fillings.getX();
				float y0 = fillings.getY();
				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				fillings.setPosition(x0, y0);
			}

			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				fillings.isTouched = false;
				fillings.reset();
			}
		});
		propsBoard.addActor(fillings);

		grindingWheel = new GrindingWheel(assets.pass22atlas, assets);
		grindingWheel.setPosition(480 * 2 / (propsNum + 1)
				- grindingWheel.getWidth() / 2-40, 0);
		grindingWheel.setResetPosition(480 * 2/ (propsNum + 1)
				- grindingWheel.getWidth() / 2-40, 0);
		grindingWheel.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard2.toFront();
				grindingWheel.isTouched = true;
				grindingWheel.toFront();
				// The grinding wheel's drag also raises propsBoard2, its own board, and calls
				// move() on grab; grinding itself happens in checkCollision.
				grindingWheel.move();
				grindingWheel.addAction(sequence(delay(0.5f), run(new Runnable() {
					@Override
					public void run() {
						state = 1;
					}
				})));
				if(cueGroup.getX()>=0){
					cueGroup.addAction(moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}

				return true;
			}

			public void touchDragged(InputEvent event, float x,
					float y, int pointer) {
				float x0 = grindingWheel.getX();
				float y0 = grindingWheel.getY();
				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				grindingWheel.setPosition(x0, y0);
			}

			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				state = 0;
				grindingWheel.isTouched = false;
				grindingWheel.reset();
			}
		});
		propsBoard2.addActor(grindingWheel);

		imageSprayGun = new ImageSprayGun(assets.pass22atlas, assets);
		// Placed from the fillings' width, not its own: 320 - fillings width/2 - 10, in slot 4 of
		// the second board.
		imageSprayGun.setPosition(480 * 4 / (propsNum + 1)
				- fillings.getWidth() / 2 - 10, 0);
		imageSprayGun.setResetPosition(480 * 4/ (propsNum + 1)
				- fillings.getWidth() / 2 - 10, 0);
		imageSprayGun.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard2.toFront();
				imageSprayGun.isTouched = true;
				imageSprayGun.toFront();
				imageSprayGun.isMoving();
				// While the gun is dragged, the pattern chooser button, its icon and the chooser
				// are hidden so they don't ride above the gun.
				changePatternButton.setVisible(false);
				patternGroup.setVisible(false);
				currentPattern.setVisible(false);

				if(cueGroup.getX()>=0){
					cueGroup.addAction(moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float x0 = imageSprayGun.getX();
				float y0 = imageSprayGun.getY();
				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				imageSprayGun.setPosition(x0, y0);
			}

			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				imageSprayGun.isTouched = false;
				imageSprayGun.reset();
				// after() waits for the actions the gun already has, including any return
				// animation started by reset(). The chooser button and icon reappear only once the
				// gun is back, and are raised above it.
				imageSprayGun.addAction(after(run(new Runnable() {
					@Override
					public void run() {
						patternGroup.toFront();
						changePatternButton.toFront();
						currentPattern.toFront();
						changePatternButton.setVisible(true);
						patternGroup.setVisible(true);
						currentPattern.setVisible(true);
					}
				})));
			}
		});
		propsBoard2.addActor(imageSprayGun);
		
		Button.ButtonStyle changePatternButtonStyle=new Button.ButtonStyle();
		changePatternButtonStyle.up=new TextureRegionDrawable(assets.pass22atlas.findRegion("button_pattern_change"));
		changePatternButton=new NewButton(changePatternButtonStyle);
		// Anchored 50 px inside the gun's top-right corner, so the button overlaps the gun's
		// artwork on the second board.
		changePatternButton.setPosition(imageSprayGun.getX()+imageSprayGun.getWidth()-50, imageSprayGun.getY()+imageSprayGun.getHeight()-50);
		changePatternButton.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y){
				if(isUsingProp){
					return;
				}
				// Holding isUsingProp while the chooser is open blocks every tool grab and both
				// page arrows; a pattern button or the back button releases it.
				isUsingProp=true;
				propsBoard2.toFront();
				// The chooser grows from scale 0 at the button's centre to full size with its
				// origin at (37,400), both over 0.2 s.
				patternGroup.addAction(parallel(
						moveTo(37,400,0.2f),
						scaleTo(1f,1f,0.2f)
				));
			}
		});
		propsBoard2.addActor(changePatternButton);
		// The icon shown on the change button starts as pattern 0. It is centred on the button,
		// scaled 0.7 about its own centre, and made untouchable so taps fall through to the
		// button.
		currentPattern=new Image(assets.pass22atlas.findRegion("pattern",0));
		currentPattern.setPosition(
				changePatternButton.getX()+changePatternButton.getWidth()/2-currentPattern.getWidth()/2,
				changePatternButton.getY()+changePatternButton.getHeight()/2-currentPattern.getHeight()/2
				);
		currentPattern.setOrigin(
				currentPattern.getWidth()/2,
				currentPattern.getHeight()/2
				);
		currentPattern.setScale(0.7f);
		currentPattern.setTouchable(Touchable.disabled);
		propsBoard2.addActor(currentPattern);
		
		for(int i=0;i<2;i++){
			for(int j=0;j<8;j++){
				// Each pattern image starts with currentPattern's drawable. It is scaled to 0.3
				// about its centre and centred on its tooth: slot corner + half the tooth size -
				// half the image size.
				teeth_pattern[i][j]=new Image(currentPattern.getDrawable());
				teeth_pattern[i][j].setOrigin(
						teeth_pattern[i][j].getWidth()/2,
						teeth_pattern[i][j].getHeight()/2
						);
				teeth_pattern[i][j].setScale(0.3f);
				teeth_pattern[i][j].setPosition(
						assets.teethPosition[i][j].x+teeth[i][j].getWidth()/2-teeth_pattern[i][j].getWidth()/2,
						assets.teethPosition[i][j].y+teeth[i][j].getHeight()/2-teeth_pattern[i][j].getHeight()/2
						);
				stage.addActor(teeth_pattern[i][j]);
				teeth_pattern[i][j].setVisible(false);
			}
		}
		
		// Starts at scale 0, placed at the change button's centre, so it is present but invisible.
		// It is added to propsBoard2 and pages with that board.
		patternGroup=new Group();
		patternGroup.setScale(0);
		patternGroup.setPosition(
				changePatternButton.getX()+changePatternButton.getWidth()/2,
				changePatternButton.getY()+changePatternButton.getHeight()/2
				);
		propsBoard2.addActor(patternGroup);
		
		patternBoard=new Image(assets.pass22atlas.findRegion("pattern_chooseboard"));
		patternGroup.addActor(patternBoard);
		
		Button.ButtonStyle[] patternButtonStyle=new Button.ButtonStyle[8];
		patternButton=new Button[8];
		pattern=new Image[8];
		// Eight choices in two rows of four, 97 px apart: i < 4 uses y 114.5, the rest y 17.5. For
		// example, i = 5 lands at x = 17.5 + 97 = 114.5, y = 17.5. Each pattern icon sits at its
		// button's corner and ignores touches.
		for(int i=0;i<patternButton.length;i++){
			patternButtonStyle[i]=new Button.ButtonStyle();
			patternButtonStyle[i].up=new TextureRegionDrawable(assets.pass22atlas.findRegion("button_pattern_up"));
			patternButtonStyle[i].down=new TextureRegionDrawable(assets.pass22atlas.findRegion("button_pattern_down"));
			patternButton[i]=new Button(patternButtonStyle[i]);
			
			pattern[i]=new Image(assets.pass22atlas.findRegion("pattern", i));
			pattern[i].setTouchable(Touchable.disabled);
			
			if(i<4){
				patternButton[i].setPosition(17.5f+i*97, 114.5f);
				pattern[i].setPosition(17.5f+i*97, 114.5f);
			}else{
				patternButton[i].setPosition(17.5f+(i-4)*97, 17.5f);
				pattern[i].setPosition(17.5f+(i-4)*97, 17.5f);
			}
			
			patternGroup.addActor(patternButton[i]);
			patternGroup.addActor(pattern[i]);
		}
		
		addPatternButtonListener();
		
		Button.ButtonStyle patternBackButtonStyle=new Button.ButtonStyle();
		patternBackButtonStyle.up=new TextureRegionDrawable(assets.pass22atlas.findRegion("button_pattern_back"));
		patternBackButton=new NewButton(patternBackButtonStyle);
		// Positioned at the chooser board's top-right corner, overhanging it by 10 px to the right
		// and 20 px above.
		patternBackButton.setPosition(patternBoard.getWidth()-patternBackButton.getWidth()+10,
				patternBoard.getHeight()-patternBackButton.getHeight()+20);
		// Closing releases isUsingProp and shrinks the chooser back into the change button's
		// centre; the chosen pattern stays unchanged.
		patternBackButton.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y){
				isUsingProp=false;
				patternGroup.addAction(parallel(
						moveTo(
								changePatternButton.getX()+changePatternButton.getWidth()/2, 
								changePatternButton.getY()+changePatternButton.getHeight()/2,
								0.2f
								),
						scaleTo(0f,0f,0.2f)
				));
			}
		});
		patternGroup.addActor(patternBackButton);
		
		// patternGroup was added after the button and icon; raising them again keeps them drawn
		// above the collapsed chooser.
		changePatternButton.toFront();
		currentPattern.toFront();

		// The hook and brush are dragged with the same offset logic as the other tools. Each
		// returns to its slot on release, and neither touches state.
		hook = new Hook(assets.pass22atlas);
		hook.setPosition(480 * 2 / (propsNum + 1)
				- hook.getWidth() / 2, -10);
		hook.setResetPosition(480 * 2 / (propsNum + 1)
				- hook.getWidth() / 2, -10);
		hook.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				hook.isTouched = true;
				hook.toFront();
				if(cueGroup.getX()>=0){
					cueGroup.addAction(moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}

				return true;
			}

			public void touchDragged(InputEvent event, float x,
					float y, int pointer) {
				float x0 = hook.getX();
				float y0 = hook.getY();
				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				hook.setPosition(x0, y0);
			}

			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				hook.isTouched = false;
				hook.reset();
			}
		});
		propsBoard.addActor(hook);

		brush = new Brush(assets.pass22atlas, assets);
		brush.setPosition(480 * 3 / (propsNum + 1)
				- brush.getWidth() / 2, -10);
		brush.setResetPosition(480 * 3 / (propsNum + 1)
				- brush.getWidth() / 2, -10);
		brush.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				brush.toFront();
				if(cueGroup.getX()>=0){
					cueGroup.addAction(moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}

				return true;
			}

			public void touchDragged(InputEvent event, float x,
					float y, int pointer) {
				float x0 = brush.getX();
				float y0 = brush.getY();
				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				brush.setPosition(x0, y0);
			}

			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				brush.reset();
			}
		});
		propsBoard.addActor(brush);

		// The hint board has two positions: open at x = 0 and collapsed to a tab at x = -131. The
		// y value 730 - board height keeps its top edge at 730.
		cueGroup = new Group();
		cueGroup.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// A tap is ignored while the board is still sliding. x <= -50 counts as collapsed,
				// so a tap opens it and restarts the 6 s auto-hide timer; otherwise the tap
				// collapses it.
				if(cueGroup.getActions().size==0){
					if(cueGroup.getX()<=-50){
						cueShowTime=0f;
						cueGroup.addAction(moveTo(0, 730-cue_board.getHeight(), 0.3f));
					}else{
						cueGroup.addAction(moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		cueGroup.addListener(new ActorGestureListener(){
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY,
					int button) {
				if(cueGroup.getActions().size==0){
					// Flinging right opens a collapsed board and flinging left closes an open one;
					// a fling toward the side it is already on does nothing.
					if(cueGroup.getX()<=-50&&velocityX>0){
						cueShowTime=0f;
						cueGroup.addAction(moveTo(0, 730-cue_board.getHeight(), 0.3f));
					}else if(cueGroup.getX()>-50&&velocityX<0){
						cueGroup.addAction(moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		stage.addActor(cueGroup);
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Starts fully off-screen at -width; GameStart slides it to x = 0.
		cueGroup.setPosition(0-cue_board.getWidth(), 730-cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth()/2, cue_board.getHeight()/2);

		cue_checkbox = new Image[6];
		for (int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Six check boxes in two columns and three rows: x = (i%2)*58 + 45, y = height - 55 -
			// (i/2)*45. For example, i = 3 gives x = 103, y = height - 100. The ticks use the same
			// positions, so each tick lands on its box.
			cue_checkbox[i].setPosition(
					i % 2 * 58 + 45,
					(cue_board.getHeight() - 55 - i / 2 * 45));
			cueGroup.addActor(cue_checkbox[i]);
		}
		cue_tick = new Image[cue_checkbox.length];
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(
					i % 2 * 58 + 45,
					(cue_board.getHeight() - 55 - i / 2 * 45));
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2,cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}

		cue_mark = new Image[6];
		cue_image = new Image[6];
		// Index order fixes the task of each hint row as used by cueBoardUpdate: 0 pull, 1 vacuum
		// odors, 2 drill, 3 fill, 4 grind tartar, 5 spray patterns.
		cue_image[0] = new Image(assets.pass22atlas.findRegion("cue_pliers"));
		cue_image[1] = new Image(assets.pass22atlas.findRegion("cue_vacuumcleaner"));
		cue_image[2] = new Image(assets.pass22atlas.findRegion("cue_dianzuan"));
		cue_image[3] = new Image(assets.pass22atlas.findRegion("cue_fillings"));
		cue_image[4] = new Image(assets.pass22atlas.findRegion("cue_grindingwheel"));
		cue_image[5] = new Image(assets.pass22atlas.findRegion("cue_imagespraygun"));
		for (int i = 0; i < cue_image.length; i++) {
			// The question mark and the task picture share a position; cueBoardUpdate hides the
			// mark and shows the picture when that task completes.
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			cue_mark[i].setPosition(
					i % 2 * 58+10 ,
					(cue_board.getHeight() - 60- i / 2 * 45));
			cueGroup.addActor(cue_mark[i]);
			
			cue_image[i].setPosition(
					i % 2 * 58 + 10,
					(cue_board.getHeight() - 60 - i / 2 * 45));
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}

		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);

		initClear();
		
		Button.ButtonStyle pauseButtonStyle = new Button.ButtonStyle();  
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);  
		// Starts 90 px off the left edge; GameStart slides it in to x = 10.
		pauseButton.setPosition(-90, 800-pauseButton.getHeight()-10);
		// Pausing is refused after the level finishes. Otherwise it matches the back-key pause:
		// message 5 for players who are not ad-free, then the menu, the cover and gameIsPause.
		pauseButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				if(!gameIsFinish) {
					AudioManager.getInstance().play(assets.sound_button_short);
					if(!Data.getInstance().isAdFree()){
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
		// The empty ClickListener makes the cover consume touches on ui_stage while it is visible.
		pause_black_cover.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
			}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);

		pauseGroup = new Group();
		pauseGroup.setPosition(50,325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);

		// The panel texture stretches with 20 px fixed borders, and its middle is set to 160 px
		// tall.
		NinePatch title=new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		title.setMiddleHeight(160);
		pauseBoard = new Image(title);
		pauseGroup.addActor(pauseBoard);

		pauseTitle=new Image(assets.publicatlas.findRegion("title_pause"));
		pauseTitle.setPosition(
				pauseBoard.getWidth()/2-pauseTitle.getWidth()/2,
				pauseBoard.getHeight()-pauseTitle.getHeight()/2
				);
		pauseGroup.addActor(pauseTitle);

		Button.ButtonStyle quitButtonStyle = new Button.ButtonStyle();  
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));  
		quitButton = new NewButton(quitButtonStyle);  
		quitButton.setPosition(40,40);
		// Quitting unloads the two atlases loaded in show(). Low-resolution devices go through the
		// loading screen with state 50; the others return straight to level select. The level3
		// event is logged at most once, as in the back-key quit.
		quitButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass22atlas_low.atlas");
					assets.manager.unload("data/bg1atlas_low.atlas");
					
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass22atlas.atlas");
					assets.manager.unload("data/bg1atlas.atlas");
					
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
				if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_22", false)){
					Map<String,String> map=new HashMap<String,String>();
					map.put("level3","level3_22");
					FlurryAgent.logEvent("level",map);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_22", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);

		Button.ButtonStyle continueButtonStyle = new Button.ButtonStyle();  
		continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));  
		continueButton = new NewButton(continueButtonStyle);  
		continueButton.setPosition(pauseBoard.getWidth()-continueButton.getWidth()-40,40);
		continueButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// Resuming posts message 6 to the platform handler before hiding the menu and
				// unfreezing the game.
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause = false;
			}
		});
		pauseGroup.addActor(continueButton);

		frame = new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);

		// White full-screen cover kept at alpha 0 and hidden; gameOver fades it in and out as the
		// camera flash.
		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);

		Button.ButtonStyle buttondoneStyle = new Button.ButtonStyle();  
		buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));  
		done = new NewButton(buttondoneStyle);  
		// Waits 100 px below the screen and untouchable; gameOver slides it in and enables it only
		// after the slide ends.
		done.setPosition(240-done.getWidth()/2, -100);
		done.addListener( new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass22atlas_low.atlas");
					assets.manager.unload("data/bg1atlas_low.atlas");
					
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass22atlas.atlas");
					assets.manager.unload("data/bg1atlas.atlas");
					
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
			};
		});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);

		flashSpine = new FlashSpine(assets, batch);
		ui_stage.addActor(flashSpine);

		photoSpine = new PhotoSpine(assets, batch);
		ui_stage.addActor(photoSpine);

		// GameStart runs after super.show() and after every actor it animates exists.
		super.show();
		GameStart();
		
		// level1_22 is logged once per install through the stored flag, while relevel1 below is
		// logged on every entry.
		if(!Data.getInstance().getFlurryPrefs().getBoolean("level1_22", false)){
			Map<String,String> map=new HashMap<String,String>();
			map.put("level1", "level1_22");
			FlurryAgent.logEvent("level",map);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_22", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		Map<String,String> map=new HashMap<String,String>();
		map.put("relevel1","relevel1_22");
		FlurryAgent.logEvent("relevel", map);
	}

	@Override
	public void hide() {
		// Clearing drops every actor and listener from the game stage; the next show() builds a
		// new stage anyway.
		super.hide();
		stage.clear();
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// While paused, neither the per-frame logic nor the game stage's actions advance. The
		// stage is still drawn, so the frozen scene stays behind the menu. The UI stage keeps
		// acting so the menu, flashes and done button still animate.
		if (!gameIsPause) {
			chooseExpression();
			if (gameIsStart) {
				checkCollision();
				cueBoardUpdate(delta);
				gameOver();
			}
			stage.act();
		}
		stage.draw();
		ui_stage.act();
		ui_stage.draw();

		// The quit requested from the back key is carried out here, after the frame is drawn, with
		// the same unload-and-switch steps as quitButton.
		if (isCanSetScreen) {
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass22atlas_low.atlas");
				assets.manager.unload("data/bg1atlas_low.atlas");
				
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			} else {
				assets.manager.unload("data/pass22atlas.atlas");
				assets.manager.unload("data/bg1atlas.atlas");
				
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
		}

		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {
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
		// Guards against dispose running before any show() created the stage.
		if (stage != null) {
			stage.dispose();
		}
	}

	/**
	 * Resets every per-attempt flag and counter so a replay starts clean. expressionManager is
	 * created with this level's atlas and the value 10. A new flash pool is created each time.
	 */
	void init() {
		expressionManager = new ExpressionManager(assets.pass22atlas, 10);
		gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;

		state = 0;
		fear_value = 1;
		isUsingProp = false;

		badToothUp_3IsHealed = false;
		badToothUp_4IsHealed = false;
		badToothDown_2IsHealed = false;
		badToothDown_6IsHealed = false;

		isUseDianZuan = false;
		isUsePilers = false;
		isPull = false;
		touchTimes = 0;
		isCanInstallNewTeeth = false;

		isSunking = false;

		cueShowTime = 0f;
		
		// Pool creates a new FlashEffectManager only when it has no freed instance to hand out.
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}

	/**
	 * Starts play at once: gameIsStart turns on the per-frame logic, and the pause button, hint
	 * board and first tool board slide in over 0.5 s.
	 */
	void GameStart() {
		gameIsStart = true;
		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(moveTo(10, pauseButton.getY(), 0.5f,Interpolation.pow2Out));
		// after() waits for the pause button's slide, so the background music starts 0.5 s after
		// the start sound.
		pauseButton.addAction(after(run(new Runnable() {
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));
		cueGroup.addAction(moveTo(0, cueGroup.getY(), 0.5f,Interpolation.pow2Out));
		propsBoard.addAction(moveTo(0, 0, 0.5f, Interpolation.pow2Out));
		fadeInClear();
	}

	void initPropsBoard() {
		// The first tool board starts 250 px below the screen; GameStart raises it to y = 0.
		propsBoard = new Group();
		propsBoard.setPosition(0, -250);
		// A swipe is recorded in fling but acted on in touchUp, and then only if the finger lifts
		// at y <= 154, the tool band below the arrow buttons. isFling resets on every touchUp, so
		// a fling never carries over to a later touch.
		propsBoard.addListener(new ActorGestureListener(){
			boolean isFling=false;
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY,
					int button) {
				// Only a clearly horizontal leftward swipe counts: |vx| >= 500 and |vy| <= 250. It
				// also needs no tool or chooser in use, an idle board, and the first page showing
				// (x >= -200).
				if((Math.abs(velocityX)>=500&&Math.abs(velocityY)<=250)&&!isUsingProp&&propsBoard.getActions().size==0&&velocityX<0&&propsBoard.getX()>=-200){
					isFling=true;
				}
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				if(isFling&&y<=154){
					right_board.setVisible(false);
					// Both boards page by -500 + 30 - 10 = -480, one screen width, with a small
					// bounce. The right arrow stays hidden until the move starts and the left
					// arrow appears when it ends.
					propsBoard.addAction(
							sequence(
									moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
									moveBy(30, 0, 0.2f, Interpolation.pow2),
									moveBy(-10, 0, 0.2f, Interpolation.pow2),
									run(new Runnable(){
										public void run(){
											left_board.setVisible(true);
										}
									})
							)
					);
					propsBoard2.addAction(
							sequence(
									moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
									moveBy(30, 0, 0.2f, Interpolation.pow2),
									moveBy(-10, 0, 0.2f, Interpolation.pow2)
							)
					);
				}
				isFling=false;
			}
		});
		stage.addActor(propsBoard);
		propsBoard2 = new Group();
		// The second page waits just off the right edge at x = 480, already at y = 0, so it is
		// never visible until paged in.
		propsBoard2.setPosition(480, 0);
		propsBoard2.addListener(new ActorGestureListener(){
			boolean isFling=false;
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY,
					int button) {
				// Reads propsBoard's actions and position, not its own, since the two boards move
				// together; x < -200 means the second page is showing and a rightward swipe pages
				// back.
				if((Math.abs(velocityX)>=500&&Math.abs(velocityY)<=250)&&!isUsingProp&&propsBoard.getActions().size==0&&velocityX>0&&propsBoard.getX()<-200){
					isFling=true;
				}
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				if(isFling&&y<=154){
					left_board.setVisible(false);
					propsBoard2.addAction(
							sequence(
									moveBy(500, 0, 0.8f, Interpolation.pow2Out),
									moveBy(-30, 0, 0.2f, Interpolation.pow2),
									moveBy(10, 0, 0.2f, Interpolation.pow2),
									run(new Runnable(){
										public void run(){
											right_board.setVisible(true);
										}
									})
							)
					);
					propsBoard.addAction(
							sequence(
									moveBy(500, 0, 0.8f, Interpolation.pow2Out),
									moveBy(-30, 0, 0.2f, Interpolation.pow2),
									moveBy(10, 0, 0.2f, Interpolation.pow2)
							)
					);
				}
				isFling=false;
			}
		});
		stage.addActor(propsBoard2);

		board = new Image(assets.publicatlas.findRegion("board"));
		// Shifted 20 px left so the board artwork covers the first page's left edge.
		board.setPosition(-20, 0);
		propsBoard.addActor(board);

		board2 = new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);
		
		Button.ButtonStyle left_boardStyle = new Button.ButtonStyle();
		left_boardStyle.up = new TextureRegionDrawable(
						assets.publicatlas.findRegion("button_flip"));
		left_board = new NewButton(left_boardStyle);
		// The arrow back to page one sits on the second page at the band's top edge; it starts
		// hidden because the first page is showing.
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if(isUsingProp){
					return;
				}
				left_board.setVisible(false);
				propsBoard.addAction(
						sequence(
								moveBy(500, 0, 0.8f, Interpolation.pow2Out),
								moveBy(-30, 0, 0.2f, Interpolation.pow2),
								moveBy(10, 0, 0.2f, Interpolation.pow2),
								run(new Runnable(){
									public void run(){
										right_board.setVisible(true);
									}
								})
						)
				);
				propsBoard2.addAction(
						sequence(
								moveBy(500, 0, 0.8f, Interpolation.pow2Out),
								moveBy(-30, 0, 0.2f, Interpolation.pow2),
								moveBy(10, 0, 0.2f, Interpolation.pow2)
						)
				);
			};
		});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);

		Button.ButtonStyle right_boardStyle = new Button.ButtonStyle();
		// The right arrow reuses the left arrow's texture mirrored in x through a separate region
		// copy.
		TextureRegion temp = new TextureRegion(
				assets.publicatlas.findRegion("button_flip"));
		temp.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(temp);
		right_board = new NewButton(right_boardStyle);
		right_board.setPosition(480 - right_board.getWidth(), 154);
		right_board.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if(isUsingProp){
					return;
				}
				right_board.setVisible(false);
				propsBoard.addAction(
						sequence(
								moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
								moveBy(30, 0, 0.2f, Interpolation.pow2),
								moveBy(-10, 0, 0.2f, Interpolation.pow2),
								run(new Runnable(){
									public void run(){
										left_board.setVisible(true);
									}
								})
						)
				);
				propsBoard2.addAction(
						sequence(
								moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
								moveBy(30, 0, 0.2f, Interpolation.pow2),
								moveBy(-10, 0, 0.2f, Interpolation.pow2)
						)
				);
			};
		});
		propsBoard.addActor(right_board);
	}

	/**
	 * isPull is true from a pliers snap until its sixth tap. isUsePilers and isUseDianZuan make
	 * each tool raise fear_value only once per attempt.
	 */
	boolean isPull = false, isUsePilers = false;
	boolean isUseDianZuan = false;
	/**
	 * Taps counted during the current pull; reset to 0 when the pull completes.
	 */
	int touchTimes = 0;
	boolean isCanInstallNewTeeth = false;
	/**
	 * True while one odor is shrinking into the vacuum, so a second odor cannot start until the
	 * first finishes.
	 */
	boolean isSunking = false;
	float touchX, touchY;

	/**
	 * Per-frame polling of every tool against its targets, in this order: pliers taps, vacuum,
	 * drill, fillings, grinding wheel, spray gun. Pull progress uses Gdx.input.justTouched, which
	 * is true only on the frame a touch starts. Each new tap anywhere on screen counts once while
	 * the snapped pliers overlap the bad tooth's rectangle, which stays in place even though the
	 * tooth is hidden.
	 */
	public void checkCollision() {
		// 拔牙
		if (pliers.getRectangle().overlaps(badToothDown_2.getRectangle())&&isPull) {
			if (Gdx.input.justTouched()) {
				if (!isUsePilers) {
					// First tap of any pull raises fear once for the whole attempt.
					fear_value += 1;
					isUsePilers = true;
				}
				state = 2;
				touchTimes++;
				// Taps 1 to 5 only jiggle the pliers by 4 px; the sixth tap (touchTimes > 5)
				// completes the pull.
				if (touchTimes > 5) {
					AudioManager.getInstance().play(
							assets.sound_pliers_working_finish);
					pliers.clearActions();
					// The pliers lift 70 px, pause 0.2 s, fly off to (480,170) past the right
					// edge, and then spawn the replacement tooth. clearActions first cancels any
					// jiggle still running.
					pliers.addAction(sequence(moveBy(0, 70, 0.3f,
							Interpolation.pow4Out), delay(0.2f), run(new Runnable() {
						@Override
						public void run() {
							// 工具栏
							propsBoard2.toFront();
							pliers.toFront();
						}
					}), moveTo(480, 170, 0.5f), run(new Runnable() {
						@Override
						public void run() {
							// The replacement starts 50 px above its slot, transparent. It fades
							// in over 0.5 s while bobbing 5 px forever, until a fling installs it.
							teeth[1][2].setPosition(
									assets.teethPosition[1][2].x,
									(assets.teethPosition[1][2].y + 50));
							teeth[1][2].getColor().a = 0;
							teeth[1][2].setVisible(true);
							teeth[1][2].addAction(parallel(alpha(1f, 0.5f),
									forever(sequence(moveBy(0, -5f, 0.5f),
											moveBy(0, 5f, 0.5f)))));
							teeth[1][2].addListener(new ActorGestureListener() {
								@Override
								public void fling(InputEvent event, float velocityX, float velocityY,
										int button) {
									// A lower tooth needs a fling with negative vertical velocity
									// and an unused install permit. The listener removes itself,
									// the bobbing stops and the tooth moves onto its slot.
									if (velocityY < 0 && isCanInstallNewTeeth) {
										isCanInstallNewTeeth = false;
										teeth[1][2].removeListener(this);
										teeth[1][2].clearActions();
										teeth[1][2].getColor().a = 1;
										teeth[1][2].addAction(moveTo(assets.teethPosition[1][2].x, assets.teethPosition[1][2].y, 0.5f));
										// after() waits for the 0.5 s move, so the healed flag and
										// the collision rectangle update only once the tooth sits
										// in its slot.
										teeth[1][2].addAction(after(Actions.run(new Runnable(){
											public void run(){
												badToothDown_2IsHealed = true;
												teeth[1][2].refreshRectangle();
											}
										})));
										// isUsingProp is released when the tooth is flung, not
										// when it lands, so tools become grabbable during the 0.5
										// s settle.
										isUsingProp = false;
									}
								}
							});
							// Runs after the fly-off: the pliers return to the board and
							// plierListener is added back, so the next pull can begin.
							state = 0;
							pliers.resetPosition();
							pliers.addListener(plierListener);
						}
					})));
					// Cleared immediately on the sixth tap, so taps during the 1 s exit animation
					// no longer count.
					isPull = false;
					touchTimes = 0;
				} else {
					AudioManager.getInstance().play(assets.sound_pliers_working);
					pliers.addAction(sequence(moveBy(0, 4, 0.05f),
							moveBy(0, -4, 0.05f)));
				}
			}
		} else if (pliers.getRectangle().overlaps(badToothDown_6.getRectangle())&&isPull) {
			if (Gdx.input.justTouched()) {
				if (!isUsePilers) {
					fear_value += 1;
					isUsePilers = true;
				}
				state = 2;
				touchTimes++;
				if (touchTimes > 5) {
					AudioManager.getInstance().play(
							assets.sound_pliers_working_finish);
					pliers.clearActions();
					pliers.addAction(sequence(moveBy(0, 70, 0.3f,
							Interpolation.pow4Out), delay(0.2f), run(new Runnable() {
						@Override
						public void run() {
							propsBoard2.toFront();
							pliers.toFront();
						}
					}), moveTo(480, 170, 0.5f), run(new Runnable() {
						@Override
						public void run() {
							teeth[1][6].setPosition(
									assets.teethPosition[1][6].x,
									(assets.teethPosition[1][6].y + 50));
							teeth[1][6].getColor().a = 0;
							teeth[1][6].setVisible(true);
							teeth[1][6].addAction(parallel(alpha(1f, 0.5f),
									forever(sequence(moveBy(0, -5f, 0.5f),
											moveBy(0, 5f, 0.5f)))));
							teeth[1][6].addListener(new ActorGestureListener() {
								@Override
								public void fling(InputEvent event, float velocityX, float velocityY,
										int button) {
									if (velocityY < 0 && isCanInstallNewTeeth) {
										isCanInstallNewTeeth = false;
										teeth[1][6].removeListener(this);
										teeth[1][6].clearActions();
										teeth[1][6].getColor().a = 1;
										teeth[1][6].addAction(moveTo(assets.teethPosition[1][6].x, assets.teethPosition[1][6].y, 0.5f));
										teeth[1][6].addAction(after(Actions.run(new Runnable(){
											public void run(){
												badToothDown_6IsHealed = true;
												teeth[1][6].refreshRectangle();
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
					AudioManager.getInstance().play(assets.sound_pliers_working);
					pliers.addAction(sequence(moveBy(0, 4, 0.05f),
							moveBy(0, -4, 0.05f)));
				}
			}
		} else if (pliers.getRectangle().overlaps(badToothUp_3.getRectangle())&&isPull) {
			if (Gdx.input.justTouched()) {
				if (!isUsePilers) {
					fear_value += 1;
					isUsePilers = true;
				}
				state = 2;
				touchTimes++;
				if (touchTimes > 5) {
					AudioManager.getInstance().play(
							assets.sound_pliers_working_finish);
					pliers.clearActions();
					// Upper teeth mirror the lower case: the pliers lift 70 px downward and the
					// replacement spawns 50 px below its slot.
					pliers.addAction(sequence(moveBy(0, -70, 0.3f,
							Interpolation.pow4Out), delay(0.2f), run(new Runnable() {
						@Override
						public void run() {
							propsBoard2.toFront();
							pliers.toFront();
						}
					}), moveTo(480, 170, 0.5f), run(new Runnable() {
						@Override
						public void run() {
							teeth[0][3].setPosition(
									assets.teethPosition[0][3].x,
									(assets.teethPosition[0][3].y - 50));
							teeth[0][3].getColor().a = 0;
							teeth[0][3].setVisible(true);
							teeth[0][3].addAction(parallel(alpha(1f, 0.5f),
									forever(sequence(moveBy(0, 5f, 0.5f),
											moveBy(0, -5f, 0.5f)))));
							teeth[0][3].addListener(new ActorGestureListener() {
								@Override
								public void fling(InputEvent event, float velocityX, float velocityY,
										int button) {
									// An upper replacement installs on a fling with positive
									// vertical velocity, the opposite sign of the lower teeth.
									if (velocityY > 0 && isCanInstallNewTeeth) {
										isCanInstallNewTeeth = false;
										teeth[0][3].removeListener(this);
										teeth[0][3].clearActions();
										teeth[0][3].getColor().a = 1;
										teeth[0][3].addAction(moveTo(assets.teethPosition[0][3].x, assets.teethPosition[0][3].y, 0.5f));
										teeth[0][3].addAction(after(Actions.run(new Runnable(){
											public void run(){
												badToothUp_3IsHealed = true;
												teeth[0][3].refreshRectangle();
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
					AudioManager.getInstance().play(assets.sound_pliers_working);
					pliers.addAction(sequence(moveBy(0, -4, 0.05f),
							moveBy(0, 4, 0.05f)));
				}
			}
		} else if (pliers.getRectangle().overlaps(badToothUp_4.getRectangle())&&isPull) {
			if (Gdx.input.justTouched()) {
				if (!isUsePilers) {
					fear_value += 1;
					isUsePilers = true;
				}
				state = 2;
				touchTimes++;
				if (touchTimes > 5) {
					AudioManager.getInstance().play(
							assets.sound_pliers_working_finish);
					pliers.clearActions();
					pliers.addAction(sequence(moveBy(0, -70, 0.3f,
							Interpolation.pow4Out), delay(0.2f), run(new Runnable() {
						@Override
						public void run() {
							propsBoard2.toFront();
							pliers.toFront();
						}
					}), moveTo(480, 170, 0.5f), run(new Runnable() {
						@Override
						public void run() {
							teeth[0][4].setPosition(
									assets.teethPosition[0][4].x,
									(assets.teethPosition[0][4].y - 50));
							teeth[0][4].getColor().a = 0;
							teeth[0][4].setVisible(true);
							teeth[0][4].addAction(parallel(alpha(1f, 0.5f),
									forever(sequence(moveBy(0, 5f, 0.5f),
											moveBy(0, -5f, 0.5f)))));
							teeth[0][4].addListener(new ActorGestureListener() {
								@Override
								public void fling(InputEvent event, float velocityX, float velocityY,
										int button) {
									if (velocityY > 0 && isCanInstallNewTeeth) {
										isCanInstallNewTeeth = false;
										teeth[0][4].removeListener(this);
										teeth[0][4].clearActions();
										teeth[0][4].getColor().a = 1;
										teeth[0][4].addAction(moveTo(assets.teethPosition[0][4].x, assets.teethPosition[0][4].y, 0.5f));
										teeth[0][4].addAction(after(Actions.run(new Runnable(){
											public void run(){
												badToothUp_4IsHealed = true;
												teeth[0][4].refreshRectangle();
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
					AudioManager.getInstance().play(assets.sound_pliers_working);
					pliers.addAction(sequence(moveBy(0, -4, 0.05f),
							moveBy(0, 4, 0.05f)));
				}
			}
		}

		// Only the first matching odor in the order odor1, odor2, odor3 is handled each frame.
		// Each is pulled to a point 25 px from the vacuum's left and 20 px below its top, shrinks
		// to scale 0 over 0.3 s, and is then hidden.
		if (vacuumCleaner.isTouched
				&& odor1.isVisible() && odor1.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
			// isSunking blocks a second odor while one is shrinking; the odor's own after()
			// callback clears it.
			if (!isSunking && odor1.isVisible()) {
				isSunking = true;
				odor1.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				// Removing the drift and pulse loops first keeps them from fighting the pull-in
				// move and shrink.
				odor1.clearActions();
				odor1.addAction(moveTo(vacuumCleaner.getX() + 25
						- odor1.getWidth() / 2, vacuumCleaner.getY()
						+ vacuumCleaner.getHeight() - 20 - odor1.getHeight()
						/ 2, 0.3f));
				odor1.addAction(scaleTo(0, 0, 0.3f));
				odor1.addAction(after(run(new Runnable() {
					@Override
					public void run() {
						odor1.setVisible(false);
						isSunking = false;
					}
				})));
			}
		} else if (vacuumCleaner.isTouched
				&& odor2.isVisible() && odor2.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
			if (!isSunking && odor2.isVisible()) {
				isSunking = true;
				odor2.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				odor2.clearActions();
				odor2.addAction(moveTo(vacuumCleaner.getX() + 25
						- odor2.getWidth() / 2, vacuumCleaner.getY()
						+ vacuumCleaner.getHeight() - 20 - odor2.getHeight()
						/ 2, 0.3f));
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
				odor3.addAction(moveTo(vacuumCleaner.getX() + 25
						- odor3.getWidth() / 2, vacuumCleaner.getY()
						+ vacuumCleaner.getHeight() - 20 - odor3.getHeight()
						/ 2, 0.3f));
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

		// 钻蛀洞
		if (dianZuan.isTouched
				&& decay1.getRectangle().contains(dianZuan.getZuantouPoint())) {
			// Testing a point, not a rectangle, means only the drill tip inside a decay counts,
			// and the decays are tried in order 1 to 4.
			decay1.beHealing();
			// Drilling shows state 4 only while the decay's own image still has alpha above 0;
			// once it reaches 0 the drill idles and a drilling face drops back to 0.
			if (decay1.decay.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
				state = 4;
				if (!isUseDianZuan) {
					fear_value += 1;
					isUseDianZuan = true;
				}
			}else{
				dianZuan.setState(DianZuanState.Moving);
				if(state==4){
					state=0;
				}
			}
		} else if (dianZuan.isTouched
				&& decay2
						.getRectangle().contains(dianZuan.getZuantouPoint())) {
			decay2.beHealing();
			if (decay2.decay.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
				state = 4;
				if (!isUseDianZuan) {
					fear_value += 1;
					isUseDianZuan = true;
				}
			}else{
				dianZuan.setState(DianZuanState.Moving);
				if(state==4){
					state=0;
				}
			}
		} else if (dianZuan.isTouched
				&& decay3.getRectangle().contains(dianZuan.getZuantouPoint())) {
			decay3.beHealing();
			if (decay3.decay.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
				state = 4;
				if (!isUseDianZuan) {
					fear_value += 1;
					isUseDianZuan = true;
				}
			}else{
				dianZuan.setState(DianZuanState.Moving);
				if(state==4){
					state=0;
				}
			}
		} else if (dianZuan.isTouched
				&& decay4
						.getRectangle().contains(dianZuan.getZuantouPoint())) {
			decay4.beHealing();
			if (decay4.decay.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
				state = 4;
				if (!isUseDianZuan) {
					fear_value += 1;
					isUseDianZuan = true;
				}
			}else{
				dianZuan.setState(DianZuanState.Moving);
				if(state==4){
					state=0;
				}
			}
		} else{
			// Drill away from every decay: the working animation stops, and state 4 is cleared
			// without touching states set by other tools.
			if(dianZuan.getState()==DianZuanState.Working){
				dianZuan.setState(DianZuanState.Moving);
			}
			if (state == 4) {
				state = 0;
			}
		}

		// 填充蛀洞
		if (fillings.isTouched && decay1.decay.getColor().a <= 0
				&& decay1.getRectangle().overlaps(fillings.getRectangle())
				&& decay1.cavities.getColor().a > 0) {
			// Filling is allowed only after drilling has taken the decay image to alpha 0 and
			// while the cavity image still shows; decays are tried in order 1 to 4.
			fillings.squeeze();
			decay1.beFill();
		} else if (fillings.isTouched && decay2.decay.getColor().a <= 0
				&& decay2.getRectangle().overlaps(fillings.getRectangle())
				&& decay2.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay2.beFill();
		} else if (fillings.isTouched && decay3.decay.getColor().a <= 0
				&& decay3.getRectangle().overlaps(fillings.getRectangle())
				&& decay3.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay3.beFill();
		} else if (fillings.isTouched && decay4.decay.getColor().a <= 0
				&& decay4.getRectangle().overlaps(fillings.getRectangle())
				&& decay4.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay4.beFill();
		}

		// 打磨厚牙垢
		if (grindingWheel.isTouched
				&& thickTartarDown_4.getRectangle().overlaps(
						grindingWheel.getRectangle())
				&& thickTartarDown_4.isVisible()) {
			// Grinding is not else-chained, so a wheel overlapping two tartars wears both in the
			// same frame.
			if (state != 3) {
				state = 3;
			}
			// Alpha drops by delta/3 per frame. Starting from 1, reaching the 0.2 cutoff takes (1
			// - 0.2) * 3 = 2.4 s of contact, after which the tartar flashes and disappears.
			thickTartarDown_4.getColor().a -= Gdx.graphics.getDeltaTime() / 3;
			if (thickTartarDown_4.getColor().a <= 0.2) {
				state = 0;
				flashEfMg.showFlash(assets.teethPosition[1][4]);
				thickTartarDown_4.setVisible(false);
			}
		}
		if (grindingWheel.isTouched
				&& thickTartarUp_1.getRectangle().overlaps(
						grindingWheel.getRectangle())
				&& thickTartarUp_1.isVisible()) {
			if (state != 3) {
				state = 3;
			}
			thickTartarUp_1.getColor().a -= Gdx.graphics.getDeltaTime() / 3;
			if (thickTartarUp_1.getColor().a <= 0.2) {
				state = 0;
				flashEfMg.showFlash(assets.teethPosition[0][1]);
				thickTartarUp_1.setVisible(false);
			}
		}
		if (grindingWheel.isTouched
				&& thickTartarUp_5.getRectangle().overlaps(
						grindingWheel.getRectangle())
				&& thickTartarUp_5.isVisible()) {
			if (state != 3) {
				state = 3;
			}
			thickTartarUp_5.getColor().a -= Gdx.graphics.getDeltaTime() / 3;
			if (thickTartarUp_5.getColor().a <= 0.2) {
				state = 0;
				flashEfMg.showFlash(assets.teethPosition[0][5]);
				thickTartarUp_5.setVisible(false);
			}
		}
		if (grindingWheel.isTouched
				&& thickTartarUp_7.getRectangle().overlaps(
						grindingWheel.getRectangle())
				&& thickTartarUp_7.isVisible()) {
			if (state != 3) {
				state = 3;
			}
			thickTartarUp_7.getColor().a -= Gdx.graphics.getDeltaTime() / 3;
			if (thickTartarUp_7.getColor().a <= 0.2) {
				state = 0;
				flashEfMg.showFlash(assets.teethPosition[0][7]);
				thickTartarUp_7.setVisible(false);
			}
		}
		// A grinding face (state 3) ends as soon as the held wheel touches none of the four tartar
		// rectangles.
		if (grindingWheel.isTouched
				&& state == 3
				&& !thickTartarUp_7.getRectangle().overlaps(
						grindingWheel.getRectangle())
				&& !thickTartarUp_5.getRectangle().overlaps(
						grindingWheel.getRectangle())
				&& !thickTartarUp_1.getRectangle().overlaps(
						grindingWheel.getRectangle())
				&& !thickTartarDown_4.getRectangle().overlaps(
						grindingWheel.getRectangle())) {
			state = 0;
		}

		// 喷花
		if (imageSprayGun.isTouched) {
			// Spraying runs every frame while the gun is held, so a tooth is patterned as soon as
			// the nozzle point enters it.
			imageSprayGunCollision();
		}
	}
	
	/**
	 * Every button does the same thing with its own index: copy its pattern into currentPattern,
	 * release isUsingProp, and shrink the chooser back into the change button. Teeth already
	 * sprayed keep their pattern until sprayed again.
	 */
	void addPatternButtonListener(){
		patternButton[0].addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y){
				currentPattern.setDrawable(pattern[0].getDrawable());
				isUsingProp=false;
				patternGroup.addAction(parallel(
						moveTo(
								changePatternButton.getX()+changePatternButton.getWidth()/2, 
								changePatternButton.getY()+changePatternButton.getHeight()/2,
								0.2f
								),
						scaleTo(0f,0f,0.2f)
				));
			}
		});
		patternButton[1].addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y){
				currentPattern.setDrawable(pattern[1].getDrawable());
				isUsingProp=false;
				patternGroup.addAction(parallel(
						moveTo(
								changePatternButton.getX()+changePatternButton.getWidth()/2, 
								changePatternButton.getY()+changePatternButton.getHeight()/2,
								0.2f
								),
						scaleTo(0f,0f,0.2f)
				));
			}
		});
		patternButton[2].addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y){
				currentPattern.setDrawable(pattern[2].getDrawable());
				isUsingProp=false;
				patternGroup.addAction(parallel(
						moveTo(
								changePatternButton.getX()+changePatternButton.getWidth()/2, 
								changePatternButton.getY()+changePatternButton.getHeight()/2,
								0.2f
								),
						scaleTo(0f,0f,0.2f)
				));
			}
		});
		patternButton[3].addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y){
				currentPattern.setDrawable(pattern[3].getDrawable());
				isUsingProp=false;
				patternGroup.addAction(parallel(
						moveTo(
								changePatternButton.getX()+changePatternButton.getWidth()/2, 
								changePatternButton.getY()+changePatternButton.getHeight()/2,
								0.2f
								),
						scaleTo(0f,0f,0.2f)
				));
			}
		});
		patternButton[4].addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y){
				currentPattern.setDrawable(pattern[4].getDrawable());
				isUsingProp=false;
				patternGroup.addAction(parallel(
						moveTo(
								changePatternButton.getX()+changePatternButton.getWidth()/2, 
								changePatternButton.getY()+changePatternButton.getHeight()/2,
								0.2f
								),
						scaleTo(0f,0f,0.2f)
				));
			}
		});
		patternButton[5].addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y){
				currentPattern.setDrawable(pattern[5].getDrawable());
				isUsingProp=false;
				patternGroup.addAction(parallel(
						moveTo(
								changePatternButton.getX()+changePatternButton.getWidth()/2, 
								changePatternButton.getY()+changePatternButton.getHeight()/2,
								0.2f
								),
						scaleTo(0f,0f,0.2f)
				));
			}
		});
		patternButton[6].addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y){
				currentPattern.setDrawable(pattern[6].getDrawable());
				isUsingProp=false;
				patternGroup.addAction(parallel(
						moveTo(
								changePatternButton.getX()+changePatternButton.getWidth()/2, 
								changePatternButton.getY()+changePatternButton.getHeight()/2,
								0.2f
								),
						scaleTo(0f,0f,0.2f)
				));
			}
		});
		patternButton[7].addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y){
				currentPattern.setDrawable(pattern[7].getDrawable());
				isUsingProp=false;
				patternGroup.addAction(parallel(
						moveTo(
								changePatternButton.getX()+changePatternButton.getWidth()/2, 
								changePatternButton.getY()+changePatternButton.getHeight()/2,
								0.2f
								),
						scaleTo(0f,0f,0.2f)
				));
			}
		});
	}
	
	/**
	 * Patterns the first tooth, scanning row 0 then row 1, whose rectangle contains the nozzle
	 * point, but only once that tooth's disease is gone. Tartar or decay slots need it hidden;
	 * bad-tooth slots need the replacement tooth visible, which happens once it appears after the
	 * pull. Teeth [0][0], [1][1], [1][3] and [1][7] can be sprayed at any time.
	 */
	void imageSprayGunCollision(){
		// 喷花
			if (teeth[0][0].getRectangle().contains(
					imageSprayGun.getSprayGunPoint())) {
				// The pattern image takes the drawable current at spray time; spraying the same
				// tooth again with another choice replaces it.
				teeth_pattern[0][0].setDrawable(currentPattern.getDrawable());
				teeth_pattern[0][0].setVisible(true);
			} else if (teeth[0][1].getRectangle().contains(
					imageSprayGun.getSprayGunPoint()) && !thickTartarUp_1.isVisible()) {
				teeth_pattern[0][1].setDrawable(currentPattern.getDrawable());
				teeth_pattern[0][1].setVisible(true);
			} else if (teeth[0][2]
					.getRectangle()
					.contains(imageSprayGun.getSprayGunPoint()) && !decay1.isVisible()) {
				teeth_pattern[0][2].setDrawable(currentPattern.getDrawable());
				teeth_pattern[0][2].setVisible(true);
			} else if (teeth[0][3]
					.getRectangle()
					.contains(imageSprayGun.getSprayGunPoint()) && teeth[0][3].isVisible()) {
				teeth_pattern[0][3].setDrawable(currentPattern.getDrawable());
				teeth_pattern[0][3].setVisible(true);
			} else if (teeth[0][4]
					.getRectangle()
					.contains(imageSprayGun.getSprayGunPoint()) && teeth[0][4].isVisible()) {
				teeth_pattern[0][4].setDrawable(currentPattern.getDrawable());
				teeth_pattern[0][4].setVisible(true);
			} else if (teeth[0][5]
					.getRectangle()
					.contains(imageSprayGun.getSprayGunPoint()) && !thickTartarUp_5.isVisible()) {
				teeth_pattern[0][5].setDrawable(currentPattern.getDrawable());
				teeth_pattern[0][5].setVisible(true);
			} else if (teeth[0][6]
					.getRectangle()
					.contains(imageSprayGun.getSprayGunPoint()) && !decay3.isVisible()) {
				teeth_pattern[0][6].setDrawable(currentPattern.getDrawable());
				teeth_pattern[0][6].setVisible(true);
			} else if (teeth[0][7]
					.getRectangle()
					.contains(imageSprayGun.getSprayGunPoint()) && !thickTartarUp_7.isVisible()) {
				teeth_pattern[0][7].setDrawable(currentPattern.getDrawable());
				teeth_pattern[0][7].setVisible(true);
			} else if (teeth[1][0]
					.getRectangle()
					.contains(imageSprayGun.getSprayGunPoint()) && !decay4.isVisible()) {
				teeth_pattern[1][0].setDrawable(currentPattern.getDrawable());
				teeth_pattern[1][0].setVisible(true);
			} else if (teeth[1][1]
					.getRectangle()
					.contains(imageSprayGun.getSprayGunPoint())) {
				teeth_pattern[1][1].setDrawable(currentPattern.getDrawable());
				teeth_pattern[1][1].setVisible(true);
			} else if (teeth[1][2]
					.getRectangle()
					.contains(imageSprayGun.getSprayGunPoint()) && teeth[1][2].isVisible()) {
				teeth_pattern[1][2].setDrawable(currentPattern.getDrawable());
				teeth_pattern[1][2].setVisible(true);
			} else if (teeth[1][3]
					.getRectangle()
					.contains(imageSprayGun.getSprayGunPoint())) {
				teeth_pattern[1][3].setDrawable(currentPattern.getDrawable());
				teeth_pattern[1][3].setVisible(true);
			} else if (teeth[1][4]
					.getRectangle()
					.contains(imageSprayGun.getSprayGunPoint()) && !thickTartarDown_4.isVisible()) {
				teeth_pattern[1][4].setDrawable(currentPattern.getDrawable());
				teeth_pattern[1][4].setVisible(true);
			} else if (teeth[1][5]
					.getRectangle()
					.contains(imageSprayGun.getSprayGunPoint()) && !decay2.isVisible()) {
				teeth_pattern[1][5].setDrawable(currentPattern.getDrawable());
				teeth_pattern[1][5].setVisible(true);
			} else if (teeth[1][6]
					.getRectangle()
					.contains(imageSprayGun.getSprayGunPoint()) && teeth[1][6].isVisible()) {
				teeth_pattern[1][6].setDrawable(currentPattern.getDrawable());
				teeth_pattern[1][6].setVisible(true);
			} else if (teeth[1][7]
					.getRectangle()
					.contains(imageSprayGun.getSprayGunPoint())) {
				teeth_pattern[1][7].setDrawable(currentPattern.getDrawable());
				teeth_pattern[1][7].setVisible(true);
			}
	}

	/**
	 * Runs every unpaused frame, even before GameStart, so the face is set from the first frame.
	 * Unknown state values leave the face unchanged.
	 */
	public void chooseExpression() {
		switch (state) {
		case 0:
			// Idle face by fear: 1 gives the first face, 2 the second, 3 the third.
			if (fear_value < 2) {
				expressionAct.setExpression(
						expressionManager.pass10state0_0, 108, 474);
			} else if (fear_value < 3) {
				expressionAct.setExpression(
						expressionManager.pass10state0_1, 108, 474);
			} else {
				expressionAct.setExpression(
						expressionManager.pass10state0_2, 108, 474);
			}
			break;
		case 1:
			expressionAct
					.setExpression(expressionManager.pass10state1, 108, 474);
			break;
		case 2:
			expressionAct
					.setExpression(expressionManager.pass10state2, 108, 474);
			break;
		case 3:
			expressionAct
					.setExpression(expressionManager.pass10state3, 108, 474);
			break;
		case 4:
			// The drilling face uses a different anchor, (25,464), instead of (108,474).
			expressionAct
					.setExpression(expressionManager.pass10state4, 25, 464);
			break;
		}
	}

	void cueBoardUpdate(float delta) {
		// 提示
		if (cueGroup.getX() >= 0) {
			// The 6 s auto-hide timer runs only while the board is open, and hides it only when no
			// slide is in progress.
			cueShowTime += delta;
			if (cueShowTime >= 6f&&cueGroup.getActions().size==0) {
				cueShowTime = 0f;
				cueGroup.addAction(moveTo(-131, 730
						- cue_board.getHeight(), 0.3f));
			}
		}
		// 拔牙
		if (badToothUp_3IsHealed
				&& badToothUp_4IsHealed
				&& badToothDown_2IsHealed
				&& badToothDown_6IsHealed
				&&!(cue_tick[0].isVisible())
				) {
			// Each task block latches on its tick's visibility, so the mark swap, the wobble (+5,
			// -10, +5 degrees, net 0) and the popup play exactly once per task.
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5f, 0.1f),rotateBy(-10f, 0.2f),rotateBy(5f, 0.1f)));
			great.showGreat();
		}
		// 除臭气
		if (!odor1.isVisible()
				&& !odor2.isVisible()
				&& !odor3.isVisible()
				&&!(cue_tick[1].isVisible())
				) {
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5f, 0.1f),rotateBy(-10f, 0.2f),rotateBy(5f, 0.1f)));
			great.showGreat();
		}
		// 钻蛀洞
		if (decay1.decay.getColor().a <= 0
				&& decay2.decay.getColor().a <= 0
				&& decay3.decay.getColor().a <= 0
				&& decay4.decay.getColor().a <= 0
				&&!(cue_tick[2].isVisible())
				) {
			// The drill task completes when all four decay images reach alpha 0; the fill task
			// below waits for the decays themselves to be hidden.
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5f, 0.1f),rotateBy(-10f, 0.2f),rotateBy(5f, 0.1f)));
			great.showGreat();
		}
		// 填充蛀洞
		if (!decay1.isVisible()
				&& !decay2.isVisible()
				&& !decay3.isVisible()
				&& !decay4.isVisible()
				&& !(cue_tick[3].isVisible())
				) {
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);
			cue_tick[3].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5f, 0.1f),rotateBy(-10f, 0.2f),rotateBy(5f, 0.1f)));
			great.showGreat();
		}
		// 去厚牙垢
		if (!thickTartarUp_1.isVisible()
				&& !thickTartarUp_5.isVisible()
				&& !thickTartarUp_7.isVisible()
				&& !thickTartarDown_4.isVisible()
				&& !(cue_tick[4].isVisible())
				) {
			cue_mark[4].setVisible(false);
			cue_image[4].setVisible(true);
			cue_tick[4].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5f, 0.1f),rotateBy(-10f, 0.2f),rotateBy(5f, 0.1f)));
			great.showGreat();
		}
		// 喷花
		if (teeth_pattern[0][0].isVisible()
			&&teeth_pattern[0][1].isVisible()
			&&teeth_pattern[0][2].isVisible()
			&&teeth_pattern[0][3].isVisible()
			&&teeth_pattern[0][4].isVisible()
			&&teeth_pattern[0][5].isVisible()
			&&teeth_pattern[0][6].isVisible()
			&&teeth_pattern[0][7].isVisible()
			&&teeth_pattern[1][0].isVisible()
			&&teeth_pattern[1][1].isVisible()
			&&teeth_pattern[1][2].isVisible()
			&&teeth_pattern[1][3].isVisible()
			&&teeth_pattern[1][4].isVisible()
			&&teeth_pattern[1][5].isVisible()
			&&teeth_pattern[1][6].isVisible()
			&&teeth_pattern[1][7].isVisible()
			&&!(cue_tick[5].isVisible())
				){
			cue_mark[5].setVisible(false);
			cue_image[5].setVisible(true);
			cue_tick[5].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5f, 0.1f),rotateBy(-10f, 0.2f),rotateBy(5f, 0.1f)));
			great.showGreat();
		}
		// When all six ticks show, clearDisable runs once; the check on clearGroup's touchable
		// state keeps it from repeating every frame.
		if(cue_tick[0].isVisible()
				&&cue_tick[1].isVisible()
				&&cue_tick[2].isVisible()
				&&cue_tick[3].isVisible()
				&&cue_tick[4].isVisible()
				&&cue_tick[5].isVisible()
				&&clearGroup.getTouchable()!=Touchable.disabled
					){
			clearDisable();
		}
	}

	/**
	 * Clears one group of diseases per call, in a fixed order: all bad teeth, then odors, then
	 * decays, then tartar, then missing tooth patterns. Each item gets a pooled flash, and its
	 * change lands 0.2 s later through RemoveFlash.
	 */
	@Override
	public void removeDisease() {
		// The other diseases are handled only after all four pull flags are set; until then only
		// the bad teeth are healed.
		if (badToothUp_3IsHealed && badToothUp_4IsHealed
				&& badToothDown_2IsHealed && badToothDown_6IsHealed) {
			// 去除臭气
			if (odor1.isVisible()||odor2.isVisible()||odor3.isVisible()) {
				// Odors are flashed at their centres (position plus half size), since they drift
				// away from any fixed slot.
				if (odor1.isVisible()) {
					RemoveFlash(odor1.getX() + odor1.getWidth() / 2, odor1.getY() + odor1.getHeight() / 2, new Runnable() {
						@Override
						public void run() {
							odor1.setVisible(false);
						}
					});
				}
				if (odor2.isVisible()) {
					RemoveFlash(odor2.getX() + odor2.getWidth() / 2, odor2.getY() + odor2.getHeight() / 2, new Runnable() {
						@Override
						public void run() {
							odor2.setVisible(false);
						}
					});
				}
				if (odor3.isVisible()) {
					RemoveFlash(odor3.getX() + odor3.getWidth() / 2, odor3.getY() + odor3.getHeight() / 2, new Runnable() {
						@Override
						public void run() {
							odor3.setVisible(false);
						}
					});
				}
			} else if (decay1.isVisible() || decay2.isVisible()
					|| decay3.isVisible() || decay4.isVisible()) {
				if (decay1.isVisible()) {
					RemoveFlash(decay1.getX() + decay1.getWidth() / 2, decay1.getY() + decay1.getHeight() / 2, new Runnable() {
						@Override
						public void run() {
							// Zeroing the decay image's alpha as well as hiding the decay also
							// satisfies the drill hint's alpha test.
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
				if (decay4.isVisible()) {
					RemoveFlash(decay4.getX() + decay4.getWidth() / 2, decay4.getY() + decay4.getHeight() / 2, new Runnable() {
						@Override
						public void run() {
							decay4.decay.getColor().a = 0;
							decay4.setVisible(false);
						}
					});
				}
			} else if (thickTartarUp_1.isVisible()
					|| thickTartarUp_5.isVisible()
					|| thickTartarUp_7.isVisible()
					|| thickTartarDown_4.isVisible()) {
				// Tartar flashes use the tooth slot positions, where the tartar images were
				// placed.
				if (thickTartarUp_1.isVisible()) {
					RemoveFlash(assets.teethPosition[0][1],new Runnable() {
						@Override
						public void run() {
							thickTartarUp_1.setVisible(false);
						}
					});
				}
				if (thickTartarUp_5.isVisible()) {
					RemoveFlash(assets.teethPosition[0][5],new Runnable() {
						@Override
						public void run() {
							thickTartarUp_5.setVisible(false);
						}
					});
				}
				if (thickTartarUp_7.isVisible()) {
					RemoveFlash(assets.teethPosition[0][7], new Runnable() {
						@Override
						public void run() {
							thickTartarUp_7.setVisible(false);
						}
					});
				}
				if (thickTartarDown_4.isVisible()) {
					RemoveFlash(assets.teethPosition[1][4],new Runnable() {
								@Override
								public void run() {
									thickTartarDown_4.setVisible(false);
								}
							});
				}
			} else if (!teeth_pattern[0][0].isVisible()
					|| !teeth_pattern[0][1].isVisible()
					|| !teeth_pattern[0][2].isVisible()
					|| !teeth_pattern[0][3].isVisible()
					|| !teeth_pattern[0][4].isVisible()
					|| !teeth_pattern[0][5].isVisible()
					|| !teeth_pattern[0][6].isVisible()
					|| !teeth_pattern[0][7].isVisible()
					|| !teeth_pattern[1][0].isVisible()
					|| !teeth_pattern[1][1].isVisible()
					|| !teeth_pattern[1][2].isVisible()
					|| !teeth_pattern[1][3].isVisible()
					|| !teeth_pattern[1][4].isVisible()
					|| !teeth_pattern[1][5].isVisible()
					|| !teeth_pattern[1][6].isVisible()
					|| !teeth_pattern[1][7].isVisible()
					) {
				// Only teeth still missing a pattern flash, and each gets the pattern image's
				// current drawable shown.
				if(!teeth_pattern[0][0].isVisible())
					RemoveFlash(assets.teethPosition[0][0],new Runnable() {
						@Override
						public void run() {
							teeth_pattern[0][0].setVisible(true);
						}
					});
				if(!teeth_pattern[0][1].isVisible())
					RemoveFlash(assets.teethPosition[0][1],new Runnable() {
						@Override
						public void run() {
							teeth_pattern[0][1].setVisible(true);
						}
					});
				if(!teeth_pattern[0][2].isVisible())
					RemoveFlash(assets.teethPosition[0][2],new Runnable() {
						@Override
						public void run() {
							teeth_pattern[0][2].setVisible(true);
						}
					});
				if(!teeth_pattern[0][3].isVisible())
					RemoveFlash(assets.teethPosition[0][3],new Runnable(){
						@Override
						public void run(){
							teeth_pattern[0][3].setVisible(true);
						}
					});
				if(!teeth_pattern[0][4].isVisible())
					RemoveFlash(assets.teethPosition[0][4],new Runnable() {
						@Override
						public void run() {
							teeth_pattern[0][4].setVisible(true);
						}
					});
				if(!teeth_pattern[0][5].isVisible())
					RemoveFlash(assets.teethPosition[0][5],new Runnable() {
						@Override
						public void run() {
							teeth_pattern[0][5].setVisible(true);
						}
					});
				if(!teeth_pattern[0][6].isVisible())
					RemoveFlash(assets.teethPosition[0][6],new Runnable() {
						@Override
						public void run() {
							teeth_pattern[0][6].setVisible(true);
						}
					});
				if(!teeth_pattern[0][7].isVisible())
					RemoveFlash(assets.teethPosition[0][7],new Runnable() {
						@Override
						public void run() {
							teeth_pattern[0][7].setVisible(true);
						}
					});
				if(!teeth_pattern[1][0].isVisible())
					RemoveFlash(assets.teethPosition[1][0],new Runnable() {
						@Override
						public void run() {
							teeth_pattern[1][0].setVisible(true);
						}
					});
				if(!teeth_pattern[1][1].isVisible())
					RemoveFlash(assets.teethPosition[1][1],new Runnable() {
						@Override
						public void run() {
							teeth_pattern[1][1].setVisible(true);
						}
					});
				if(!teeth_pattern[1][2].isVisible())
					RemoveFlash(assets.teethPosition[1][2],new Runnable() {
						@Override
						public void run() {
							teeth_pattern[1][2].setVisible(true);
						}
					});
				if(!teeth_pattern[1][3].isVisible())
					RemoveFlash(assets.teethPosition[1][3],new Runnable() {
						@Override
						public void run() {
							teeth_pattern[1][3].setVisible(true);
						}
					});
				if(!teeth_pattern[1][4].isVisible())
					RemoveFlash(assets.teethPosition[1][4],new Runnable() {
						@Override
						public void run() {
							teeth_pattern[1][4].setVisible(true);
						}
					});
				if(!teeth_pattern[1][5].isVisible())
					RemoveFlash(assets.teethPosition[1][5],new Runnable() {
						@Override
						public void run() {
							teeth_pattern[1][5].setVisible(true);
						}
					});
				if(!teeth_pattern[1][6].isVisible())
					RemoveFlash(assets.teethPosition[1][6],new Runnable() {
						@Override
						public void run() {
							teeth_pattern[1][6].setVisible(true);
						}
					});
				if(!teeth_pattern[1][7].isVisible())
					RemoveFlash(assets.teethPosition[1][7],new Runnable() {
						@Override
						public void run() {
							teeth_pattern[1][7].setVisible(true);
						}
					});
			}
		} else {
			if (!badToothUp_3IsHealed) {
				RemoveFlash(assets.teethPosition[0][3], new Runnable() {
					@Override
					public void run() {
						// Skips the pliers and fling entirely: the bad tooth is hidden and the
						// original good tooth at that slot is shown directly.
						badToothUp_3.setVisible(false);
						teeth[0][3].setVisible(true);
						badToothUp_3IsHealed = true;
					}
				});
			}
			if (!badToothUp_4IsHealed) {
				RemoveFlash(assets.teethPosition[0][4], new Runnable() {
					@Override
					public void run() {
						badToothUp_4.setVisible(false);
						teeth[0][4].setVisible(true);
						badToothUp_4IsHealed = true;
					}
				});
			}
			if (!badToothDown_2IsHealed) {
				RemoveFlash(assets.teethPosition[1][2], new Runnable() {
					@Override
					public void run() {
						badToothDown_2.setVisible(false);
						teeth[1][2].setVisible(true);
						badToothDown_2IsHealed = true;
					}
				});
			}
			if (!badToothDown_6IsHealed) {
				RemoveFlash(assets.teethPosition[1][6], new Runnable() {
					@Override
					public void run() {
						badToothDown_6.setVisible(false);
						teeth[1][6].setVisible(true);
						badToothDown_6IsHealed = true;
					}
				});
			}
		}
		// Runs after whichever branch ran, including calls that found nothing left to clear.
		flurryFirstUse(22);
	}

	/**
	 * Both overloads work the same way: take a flash from the pool, add it to ui_stage, show it,
	 * and after 0.2 s run the caller's change and free the flash to the pool. This one takes the
	 * flash point as a Vector2; the one below takes x and y.
	 */
	void RemoveFlash(Vector2 point, Runnable runnable) {
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(sequence(delay(delayTime), run(runnable), run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flashManager);
			}
		})));
	}

	void RemoveFlash(float x, float y, Runnable runnable) {
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
		flashManager.addAction(sequence(delay(delayTime), run(runnable), run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flashManager);
			}
		})));
	}

	/**
	 * The finish test needs only the three odors hidden and all sixteen pattern images visible.
	 * Spraying a tooth already requires its disease gone, and the bad-tooth slots need their
	 * replacements. gameIsFinish makes this block run only once.
	 */
	void gameOver() {
		if (!odor1.isVisible()&&!odor2.isVisible()&&!odor3.isVisible()
				&& teeth_pattern[0][0].isVisible()
				&& teeth_pattern[0][1].isVisible()
				&& teeth_pattern[0][2].isVisible()
				&& teeth_pattern[0][3].isVisible()
				&& teeth_pattern[0][4].isVisible()
				&& teeth_pattern[0][5].isVisible()
				&& teeth_pattern[0][6].isVisible()
				&& teeth_pattern[0][7].isVisible()
				&& teeth_pattern[1][0].isVisible()
				&& teeth_pattern[1][1].isVisible()
				&& teeth_pattern[1][2].isVisible()
				&& teeth_pattern[1][3].isVisible()
				&& teeth_pattern[1][4].isVisible()
				&& teeth_pattern[1][5].isVisible()
				&& teeth_pattern[1][6].isVisible()
				&& teeth_pattern[1][7].isVisible()
				&&!gameIsFinish
				) {
			gameIsFinish = true;
			// After a 1 s pause, the boards, pause button and hint board slide out over 0.5 s.
			// When the first board is gone, the settlement sound plays, a photo is taken, and the
			// white cover flashes in over 0.3 s and out over 0.5 s. When the cover is fully in,
			// the frame appears and the game is paused.
			stage.addAction(sequence(
					delay(1),
					run(new Runnable() {
						@Override
						public void run() {
							propsBoard.addAction(sequence(
											moveTo(propsBoard.getX(), -250, 0.5f, Interpolation.pow2In),
											Actions.run(new Runnable() {
												public void run() {
													AudioManager.getInstance().stopMusic();
													AudioManager.getInstance().play(assets.sound_pass_settlement);
													photoSpine.takePhoto();
													flashCover.addAction(sequence(
															visible(true),
															fadeIn(0.3f, Interpolation.pow3In),
															Actions.run(new Runnable() {
																public void run() {
																	frame.setVisible(true);
																	gameIsPause=true;
																	flashSpine.showFlash();
																}
															}),
															fadeOut(0.5f),
															visible(false),
															delay(0.5f),
															Actions.run(new Runnable() {
																public void run() {
																	// The done button rises to y = 20 + 64 * density *
																	// 800 / screenHeight, which turns 64 density-scaled
																	// screen pixels into 800-tall stage units. For
																	// example, density 2 on a 1600-pixel screen gives 20
																	// + 64 * 2 * 0.5 = 84.
																	done.addAction(
																	moveTo(
																	240-done.getWidth()/2, 
																	20+64f*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight(),
																	0.3f,
																	Interpolation.pow2Out)
																	);
																	// The button becomes clickable only after its slide
																	// ends. Players who are not ad-free then get message
																	// 5 posted, plus message 9 when getInterrupt() is at
																	// least 2.
																	done.addAction(after(Actions.run(new Runnable(){
																		public void run(){
																			done.setTouchable(Touchable.enabled);
																			if(!Data.getInstance().isAdFree()){
																				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
																				if(Data.getInstance().getInterrupt()>=2){
																					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
																				}
																			}
																		}
																	})));
																}
															})
													));
												}
											})
									));
					propsBoard2.addAction(moveTo(propsBoard2.getX(), -250, 0.5f,Interpolation.pow2In));
					pauseButton.addAction(moveTo(0-pauseButton.getWidth(), pauseButton.getY(), 0.5f,Interpolation.pow2In));
					cueGroup.addAction(moveTo(0-cue_board.getWidth(), cueGroup.getY(), 0.5f,Interpolation.pow2In));
					fadeOutClear();
				}
			})));
			// Marks the level as passed in the game prefs at once, before the 1 s delay and the
			// animations.
			Data.getInstance().getPrefs().putBoolean("pass22", true);
			Data.getInstance().getPrefs().flush();
			// Ends any drag in progress and locks isUsingProp, so no tool can be picked up during
			// the ending.
			stage.cancelTouchFocus();
			isUsingProp = true;
			// level2_22 is logged once per install through the stored flag, while relevel2 below
			// is logged on every completion.
			if(!Data.getInstance().getFlurryPrefs().getBoolean("level2_22", false)){
				Map<String,String> map=new HashMap<String,String>();
				map.put("level2", "level2_22");
				FlurryAgent.logEvent("level", map);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_22", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			Map<String,String> map=new HashMap<String,String>();
			map.put("relevel2","relevel2_22");
			FlurryAgent.logEvent("relevel", map);
		}
	}
}
