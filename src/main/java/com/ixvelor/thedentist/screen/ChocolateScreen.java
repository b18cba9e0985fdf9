/*
 * Runs one dental level as a libGDX screen: show() loads two texture atlases, builds a game stage
 * (face, teeth, problems to treat, two sliding prop boards, a checklist) and a UI stage (pause
 * menu, dialogue, result overlay). A typed-out dialogue plays first, and its next button calls
 * GameStart. After that, render() calls checkCollision every unpaused frame to match dragged props
 * against targets, cueBoardUpdate to tick the checklist, and gameOver to start the closing
 * sequence once every target actor is hidden. The two stages share state through fields such as
 * state, fear_value and isUsingProp, which listeners, delayed actions and the per-frame checks all
 * read and write.
 */
package com.ixvelor.thedentist.screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.after;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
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
import com.ixvelor.thedentist.GuideGroup;
import com.ixvelor.thedentist.GuideManager;
import com.ixvelor.thedentist.MainActivity;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.NewInputMultiplexer;
import com.ixvelor.thedentist.PhotoSpine;
import com.ixvelor.thedentist.ShowGreat;
import com.ixvelor.thedentist.TheDentist;
import com.ixvelor.thedentist.props.DianZuan;
import com.ixvelor.thedentist.props.DianZuan.DianZuanState;
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.Hook;
import com.ixvelor.thedentist.props.IceBag;
import com.ixvelor.thedentist.props.Syringe;
import com.ixvelor.thedentist.props.TissueBox;
import com.ixvelor.thedentist.widgets.Decay;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * A level screen whose gameplay is driven from render() and from listeners and actions added in
 * show(). show() must run before render(), because render() reads actors and strings that only
 * show() creates.
 */
public class ChocolateScreen extends BaseScreen {
	GameStage stage;
	Image background;

	Image frame, flashCover, woman, glasses;
	Image pauseBoard, pauseTitle, pause_black_cover;
	NewButton pauseButton, quitButton, continueButton;
	Group pauseGroup;
	GuideManager guideManager;

	ExpressionAct expressionAct;
	ExpressionManager expressionManager;
	/**
	 * Divisor for spacing props on a 480-wide board. With 5, each slot is 480/(5+1) = 80 px wide,
	 * so props are centred at x = 80, 160, 240, 320 and 400. Integer division is used throughout.
	 */
	int propsNum = 5;
	/**
	 * Selects the face animation in chooseExpression. It is 0 when idle, 1 half a second after the
	 * drill or syringe is grabbed, 2 while the syringe is docked in a pustule, and 3 while the
	 * drill is working a decay.
	 */
	int state = 0;
	/**
	 * Starts at 1. It rises by one on the first drill use and by one on the first syringe docking,
	 * so it only takes the values 1, 2 or 3. It picks the idle face when state is 0.
	 */
	float fear_value = 1;

	/**
	 * Guard flags that let the drill and the syringe each raise fear_value only once per play.
	 */
	boolean isUseDianZuan = false, isUseSyringe = false;

	Group cueGroup;
	/**
	 * Parallel six-entry arrays for the checklist: cue_image[i] shows the task, cue_checkbox[i]
	 * its box, and cue_tick[i] becomes visible once task i is done.
	 */
	Image cue_board, cue_image[], cue_tick[], cue_checkbox[];
	/**
	 * Seconds the checklist has been fully shown; cueBoardUpdate slides it away once this reaches
	 * 6.
	 */
	float cueShowTime;

	boolean gameIsStart, gameIsPause, gameIsFinish;
	NewButton left_board, right_board;
	Group propsBoard, propsBoard2;
	Image board, board2;

	DianZuan dianZuan;
	Fillings fillings;
	Hook hook;
	Syringe syringe;
	TissueBox tissueBox;
	GuideGroup guideGroup;
	NewButton done;
	ShowGreat great;

	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	Pool<FlashEffectManager> flashPool;
	/**
	 * Local grab point recorded in each prop's touchDown. It is shared by every prop listener,
	 * which is safe only while one prop is dragged at a time.
	 */
	float touchX, touchY;

	/**
	 * Indexed [row][slot], with row 0 the upper jaw and row 1 the lower jaw, and eight slots per
	 * row positioned from assets.teethPosition.
	 */
	Image[][] teeth;

	Decay decay1, decay2, decay3, decay4;

	IceBag iceBag;
	CollisionImage residue1, residue2, residue3, residue4, residue5, residue6, residue7, residue8;

	CollisionImage swollenGums0, swollenGums1;
	CollisionImage pustule1, pustule2, pustule3;
	/**
	 * Kept in a field because docking the syringe clears its listeners and the return action has
	 * to attach this same listener again.
	 */
	InputListener syringeListener;

	Image chocolatestain;
	/**
	 * Hit area for the tissue. It leaves out the bottom 30 px of the stain image, so rubbing only
	 * counts over the upper part.
	 */
	Rectangle chocolatestainRectangle;
	/**
	 * Horizontal tissue travel collected over the stain; the stain fades once this exceeds three
	 * stain widths.
	 */
	float panDistance = 0;
	/**
	 * Blocks more fade triggers while the stain's fade-out action is running; it is set back to
	 * true once the stain is hidden.
	 */
	boolean oilstainIsCleaning = true;

	/**
	 * isIcing lets only one gum fade at a time. iceTime0 and iceTime1 hold seconds of ice-bag
	 * contact for each gum.
	 */
	boolean isIcing = false;
	float iceTime0 = 0, iceTime1 = 0;

	Group dialogueGroup;
	NewButton nextButton;
	Label dialogueLabel;
	Image dialogBox;
	/**
	 * currentString is the part of finalString typed so far. subNumber is its length, and tempTime
	 * is the time since the last character was added.
	 */
	String currentString, finalString;
	int subNumber;
	float tempTime;

	public ChocolateScreen(TheDentist _mainGame, SpriteBatch _batch, Assets _assets) {
		super(_mainGame, _batch, _assets);
	}

	/**
	 * Resets all per-play state so a screen object shown again starts fresh. It also creates the
	 * managers from the pass12 atlas, so show() must load that atlas first.
	 */
	void init() {
		expressionManager = new ExpressionManager(assets.pass12atlas,12);
		guideManager = new GuideManager(assets.pass12atlas,12);

		gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;
		state = 0;
		fear_value = 1;
		isUsingProp = false;
		isUseDianZuan = false;
		isUseSyringe = false;
		panDistance = 0;
		// All eight pinch flags start true, meaning each residue is free to be pinched.
		isPinch1 = true;
		isPinch2 = true;
		isPinch3 = true;
		isPinch4 = true;
		isPinch5 = true;
		isPinch6 = true;
		isPinch7 = true;
		isPinch8 = true;

		// Syringe cycle flags: isIn means the syringe may dock, and isInhale means it is docked
		// and waiting for the fling that drains the pustule.
		isIn = true;
		isInhale = false;
		oilstainIsCleaning = true;
		isIcing = false;
		iceTime0 = 0;
		iceTime1 = 0;
		cueShowTime = 0;

		// subTitles 对话
		subNumber = 0;
		// Restarts the typewriter timer so the first character appears on the first frame that
		// reaches 0.01 s.
		tempTime = 0;

		// Pool of flash effects used by RemoveFlash. newObject is only called when the pool has no
		// freed instance left.
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}

	/**
	 * Frame order: clear, game logic and stage.act only when not paused, stage.draw always, the UI
	 * stage always acts and draws, and then the screen switch is checked. The UI stage keeps
	 * acting while paused so the pause menu and the done button still respond.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (!gameIsPause) {
			chooseExpression();
			// The gameplay checks only run after the dialogue's next button has called GameStart.
			if (gameIsStart) {
				checkCollision();

				cueBoardUpdate(delta);
				gameOver();
			}

			// Typewriter: on any frame where 0.01 s or more have built up, one more character is
			// copied. At 60 fps (delta about 0.0167) this adds one character per frame, so an
			// n-character line takes n frames.
			if (!gameIsStart) {
				tempTime += delta;
				if (tempTime >= 0.01f) {
					tempTime = 0;
					if (currentString.length() < finalString.length()) {
						subNumber++;
						currentString = finalString.substring(0, subNumber);
						dialogueLabel.setText(currentString);
					} else {
						// Once the text is complete this branch runs on every qualifying frame,
						// stopping the looping subtitle sound and showing the next button each
						// time.
						AudioManager.getInstance().stopSound(assets.sound_subtitle);
						nextButton.setVisible(true);
					}
				}
			}
			// Actions on the game stage advance only while unpaused, so delayed runnables and prop
			// animations freeze with the pause menu.
			stage.act();
		}
		stage.draw();

		ui_stage.act();
		ui_stage.draw();

		// Set by the back key on the open pause menu. The level atlases are unloaded before the
		// switch. On the low-quality path the switch goes through the loading screen with state
		// 50; otherwise it goes straight to level selection.
		if (isCanSetScreen) {
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass12atlas_low.atlas");
				assets.manager.unload("data/bg5atlas_low.atlas");

				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			} else {
				assets.manager.unload("data/pass12atlas.atlas");
				assets.manager.unload("data/bg5atlas.atlas");
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
		}

		super.render(delta);

	}

	@Override
	public void resize(int width, int height) {

	}

	/**
	 * Loads the two level atlases if needed, in the low-quality or normal variant chosen by
	 * pTypeIsLow, then builds both stages. Atlas fields on assets are only replaced when this call
	 * loads them.
	 */
	@Override
	public void show() {
		if (mainGame.pTypeIsLow) {
			if (!assets.manager.isLoaded("data/pass12atlas_low.atlas")) {

				assets.manager.load("data/pass12atlas_low.atlas", TextureAtlas.class);
				// Blocks on the calling thread, polling update() until the manager reports the
				// queue finished, so get() on the next line succeeds.
				while (true)
					if (assets.manager.update())
						break;
				assets.pass12atlas = assets.manager.get("data/pass12atlas_low.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg5atlas_low.atlas")) {

				assets.manager.load("data/bg5atlas_low.atlas", TextureAtlas.class);
				while (true)
					if (assets.manager.update())
						break;
				assets.bg5atlas = assets.manager.get("data/bg5atlas_low.atlas", TextureAtlas.class);
			}
		} else {
			if (!assets.manager.isLoaded("data/pass12atlas.atlas")) {

				assets.manager.load("data/pass12atlas.atlas", TextureAtlas.class);
				while (true)
					if (assets.manager.update())
						break;
				assets.pass12atlas = assets.manager.get("data/pass12atlas.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg5atlas.atlas")) {

				assets.manager.load("data/bg5atlas.atlas", TextureAtlas.class);
				while (true)
					if (assets.manager.update())
						break;
				assets.bg5atlas = assets.manager.get("data/bg5atlas.atlas", TextureAtlas.class);
			}
		}

		// init() needs assets.pass12atlas, so it has to come after the loading block above.
		init();

		// Game-world stage with a fixed 480x800 virtual size. All hard-coded positions in this
		// screen are in these units.
		stage = new GameStage(480, 800, false, batch);

		// Back key, in priority order: sends message 16 to the platform handler when its
		// full-screen view is showing, otherwise closes the prompt, otherwise closes the store
		// with a fade, scale and move. Only when none of these are open does it act on the level
		// itself.
		stage.addListener(new InputListener() {
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Keys.BACK) {
					if (Platform.isFullScreenSmallShowing()) {
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					} else if (promptGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(parallel(Actions.scaleTo(0.8f, 0.8f), Actions.visible(false)));
					} else if (storeGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(sequence(
								parallel(Actions.fadeOut(0.2f), Actions.scaleTo(0, 0, 0.2f), Actions.moveTo(240, 400, 0.2f)),
								Actions.visible(false)));
						black_cover.addAction(sequence(Actions.alpha(0, 0.2f), Actions.visible(false)));
					} else {
						// During play, a first back press opens the pause menu. A second press
						// while it is open sets isCanSetScreen, so the next render() leaves the
						// level.
						if (gameIsStart && !gameIsFinish) {
							if (pauseGroup.isVisible()) {

								AudioManager.getInstance().stopMusic();
								AudioManager.getInstance().play(assets.sound_button_long);

								isCanSetScreen = true;

								// The "level3" analytics event is sent only once per install; a
								// flag saved in the analytics prefs marks that it was sent.
								if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_12", false)) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("level3", "level3_12");
									FlurryAgent.logEvent("level", map);

									Data.getInstance().getFlurryPrefs().putBoolean("level3_12", true);
									Data.getInstance().getFlurryPrefs().flush();
								}

							} else {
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
				return super.keyDown(event, keycode);
			};
		});

		// UI stage with the same virtual size. It is passed to the multiplexer first, so its
		// buttons get input before the game stage.
		ui_stage = new Stage(480, 800, false, batch);
		NewInputMultiplexer multi = new NewInputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(multi);

		background = new Image(assets.bg5atlas.findRegion("background"));
		stage.addActor(background);
		woman = new Image(assets.pass12atlas.findRegion("woman"));
		woman.setPosition(15, 0);
		stage.addActor(woman);
		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);
		glasses = new Image(assets.pass12atlas.findRegion("pass12glasses"));
		glasses.setPosition(79, 508);
		stage.addActor(glasses);

		// Four atlas regions make all 16 teeth by mirroring. For i = 0: slot [0][0] is the region
		// as drawn, [0][7] is flipped horizontally, [1][0] vertically and [1][7] both ways, so
		// each jaw is symmetric left to right.
		teeth = new Image[2][8];

		for (int i = 0; i < 4; i++) {

			teeth[0][i] = new Image(assets.pass12atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);

			TextureRegion temp = new TextureRegion(assets.pass12atlas.findRegion("toothup", i));
			temp.flip(true, false);
			teeth[0][7 - i] = new Image(temp);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x, assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);

			temp = new TextureRegion(assets.pass12atlas.findRegion("toothup", i));
			temp.flip(false, true);
			teeth[1][i] = new Image(temp);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);

			temp = new TextureRegion(assets.pass12atlas.findRegion("toothup", i));
			temp.flip(true, true);
			teeth[1][7 - i] = new Image(temp);
			teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x, assets.teethPosition[1][7 - i].y);
			stage.addActor(teeth[1][7 - i]);

		}

		// Each Decay sits at a fixed offset from a tooth position. removeDisease later flashes at
		// these same tooth positions (upper 1 and 6, lower 0 and 5).
		decay1 = new Decay(assets.pass12atlas.findRegion("decay2", 0), assets.pass12atlas.findRegion("decay2", 1),
				assets.pass12atlas.findRegion("fillings_effect"));
		decay1.setPosition(assets.teethPosition[0][1].x + 20, assets.teethPosition[0][1].y + 25);
		stage.addActor(decay1);

		decay2 = new Decay(assets.pass12atlas.findRegion("decay1", 0), assets.pass12atlas.findRegion("decay1", 1),
				assets.pass12atlas.findRegion("fillings_effect"));
		decay2.setPosition(assets.teethPosition[0][6].x + 17, assets.teethPosition[0][6].y + 27);
		stage.addActor(decay2);

		decay3 = new Decay(assets.pass12atlas.findRegion("decay1", 0), assets.pass12atlas.findRegion("decay1", 1),
				assets.pass12atlas.findRegion("fillings_effect"));
		decay3.setPosition(assets.teethPosition[1][0].x + 13, assets.teethPosition[1][0].y + 22);
		stage.addActor(decay3);

		decay4 = new Decay(assets.pass12atlas.findRegion("decay0", 0), assets.pass12atlas.findRegion("decay0", 1),
				assets.pass12atlas.findRegion("fillings_effect"));
		decay4.setPosition(assets.teethPosition[1][5].x + 20, assets.teethPosition[1][5].y + 22);
		stage.addActor(decay4);

		// MathUtils.random(0, 2) includes both ends, so each residue picks one of three
		// candy_residue variants.
		residue1 = new CollisionImage(assets.pass12atlas.findRegion("candy_residue", MathUtils.random(0, 2)));
		residue1.setPosition(assets.teethPosition[0][3].x - 3, assets.teethPosition[0][3].y + 17);
		stage.addActor(residue1);

		residue2 = new CollisionImage(assets.pass12atlas.findRegion("candy_residue", MathUtils.random(0, 2)));
		residue2.setPosition(assets.teethPosition[0][5].x + 20, assets.teethPosition[0][5].y + 30);
		stage.addActor(residue2);

		residue3 = new CollisionImage(assets.pass12atlas.findRegion("candy_residue", MathUtils.random(0, 2)));
		residue3.setPosition(assets.teethPosition[0][4].x - 3, assets.teethPosition[0][4].y + 30);
		stage.addActor(residue3);

		residue4 = new CollisionImage(assets.pass12atlas.findRegion("candy_residue", MathUtils.random(0, 2)));
		residue4.setPosition(assets.teethPosition[1][2].x - 3, assets.teethPosition[1][2].y + 25);
		stage.addActor(residue4);

		residue5 = new CollisionImage(assets.pass12atlas.findRegion("candy_residue", MathUtils.random(0, 2)));
		residue5.setPosition(assets.teethPosition[1][5].x - 3, assets.teethPosition[1][5].y + 5);
		stage.addActor(residue5);

		residue6 = new CollisionImage(assets.pass12atlas.findRegion("candy_residue", MathUtils.random(0, 2)));
		residue6.setPosition(assets.teethPosition[0][0].x + 10, assets.teethPosition[0][0].y + 15);
		stage.addActor(residue6);

		residue7 = new CollisionImage(assets.pass12atlas.findRegion("candy_residue", MathUtils.random(0, 2)));
		residue7.setPosition(assets.teethPosition[1][7].x + 10, assets.teethPosition[1][7].y + 10);
		stage.addActor(residue7);

		residue8 = new CollisionImage(assets.pass12atlas.findRegion("candy_residue", MathUtils.random(0, 2)));
		residue8.setPosition(assets.teethPosition[1][3].x + 10, assets.teethPosition[1][3].y + 15);
		stage.addActor(residue8);

		pustule1 = new CollisionImage(assets.pass12atlas.findRegion("pustule_middle"));
		pustule1.setPosition(312, 365);
		// The origin is offset from the centre, so the scaleTo(0) when the pustule is drained
		// shrinks it toward that point. The same offsets reappear when the syringe docks on this
		// pustule.
		pustule1.setOrigin(pustule1.getWidth() / 2 - 3, pustule1.getHeight() / 2 - 3);
		stage.addActor(pustule1);

		pustule2 = new CollisionImage(assets.pass12atlas.findRegion("pustule_small"));
		pustule2.setPosition(343, 334);
		pustule2.setOrigin(pustule2.getWidth() / 2 - 1, pustule2.getHeight() / 2 - 1);
		stage.addActor(pustule2);

		// The large pustule is mirrored horizontally, and its origin x offset is +3 where the
		// other two use negative values.
		TextureRegion temp = new TextureRegion(assets.pass12atlas.findRegion("pustule_large"));
		temp.flip(true, false);
		pustule3 = new CollisionImage(temp);
		pustule3.setPosition(124, 346);
		pustule3.setOrigin(pustule3.getWidth() / 2 + 3, pustule3.getHeight() / 2 - 3);
		stage.addActor(pustule3);

		chocolatestain = new Image(assets.pass12atlas.findRegion("chocolate_stain"));
		chocolatestain.setPosition(211, 201);
		stage.addActor(chocolatestain);

		// The rectangle is fixed from the stain's position at creation. It does not follow the
		// stain if the stain moves.
		chocolatestainRectangle = new Rectangle(chocolatestain.getX(), chocolatestain.getY() + 30,
				chocolatestain.getWidth(), chocolatestain.getHeight() - 30);

		swollenGums0 = new CollisionImage(assets.pass12atlas.findRegion("swollen_gums", 0));
		swollenGums0.setPosition(281, 435);
		stage.addActor(swollenGums0);

		swollenGums1 = new CollisionImage(assets.pass12atlas.findRegion("swollen_gums", 1));
		swollenGums1.setPosition(127, 242);
		stage.addActor(swollenGums1);

		// 道具板
		initPropsBoard();

		// The props are added to propsBoard, so initPropsBoard has already run above. The drill
		// uses slot 1: 480/6 = 80 minus half its static region width, at y -10.
		dianZuan = new DianZuan(assets.pass12atlas, assets);
		dianZuan.setPosition(480/(propsNum+1) - dianZuan.staticDianZuan.getRegionWidth()/2,-10);
		dianZuan.setResetPosition(480/(propsNum+1) - dianZuan.staticDianZuan.getRegionWidth()/2,-10);
		// Drag handler for the drill. touchDown refuses the touch while another prop is in use.
		// Otherwise it raises the board and the drill, sets the drill moving, and queues state = 1
		// after 0.5 s. If the checklist is fully shown it slides it to its tucked position.
		dianZuan.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (!isUsingProp) {
					touchX = x;
					touchY = y;
					guideGroup.show(guideManager.dianZuanGuideAnimation);
					propsBoard.toFront();
					dianZuan.isTouched = true;
					dianZuan.toFront();
					dianZuan.setState(DianZuanState.Moving);
					dianZuan.addAction(sequence(delay(0.5f), Actions.run(new Runnable() {
						@Override
						public void run() {
							state = 1;
						}
					})));
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
					return true;
				} else {
					return false;
				}
			}

			// x and y are in the prop's local coordinates, so moving the prop by (x - touchX, y -
			// touchY) keeps the grabbed point under the finger. For example, a grab at (20,30)
			// dragged to (25,28) moves the prop by (+5,-2).
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float newx = dianZuan.getX(), newy = dianZuan.getY();
				if (x != touchX)
					newx += x - touchX;
				if (y != touchY)
					newy += y - touchY;
				dianZuan.setPosition(newx, newy);
			}

			// Releasing the drill returns the face to idle, hides the guide and snaps the drill
			// back to its reset position.
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				state = 0;
				guideGroup.stop();
				dianZuan.isTouched = false;
				dianZuan.reset();
			}
		});
		propsBoard.addActor(dianZuan);

		fillings = new Fillings(assets.pass12atlas, assets);
		// Fillings take slot 2 (960/6 = 160). Their release does not touch state, so the face is
		// unchanged by this prop.
		fillings.setPosition(960/(propsNum+1) - fillings.getWidth()/2, 0);
		fillings.setResetPosition(960/(propsNum+1) - fillings.getWidth()/2, 0);
		fillings.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (!isUsingProp) {
					touchX = x;
					touchY = y;
					guideGroup.show(guideManager.fillingsGuideAnimation);
					propsBoard.toFront();
					fillings.isTouched = true;
					fillings.toFront();
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float newx = fillings.getX(), newy = fillings.getY();
				if (x != touchX)
					newx += x - touchX;
				if (y != touchY)
					newy += y - touchY;
				fillings.setPosition(newx, newy);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				guideGroup.stop();
				fillings.isTouched = false;
				fillings.reset();
			}
		});
		propsBoard.addActor(fillings);

		hook = new Hook(assets.pass12atlas);
		// The hook takes slot 3 (1440/6 = 240).
		hook.setPosition(1440/(propsNum+1) - hook.getWidth()/2, 0);
		hook.setResetPosition(1440/(propsNum+1) - hook.getWidth()/2, 0);
		hook.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (!isUsingProp) {
					touchX = x;
					touchY = y;
					guideGroup.show(guideManager.hookGuideAnimation);
					propsBoard.toFront();
					hook.isTouched = true;
					hook.toFront();
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float newx = hook.getX(), newy = hook.getY();
				if (x != touchX)
					newx += x - touchX;
				if (y != touchY)
					newy += y - touchY;
				hook.setPosition(newx, newy);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				guideGroup.stop();
				hook.isTouched = false;
				hook.reset();
			}
		});
		propsBoard.addActor(hook);

		syringe = new Syringe(assets.pass12atlas);
		// The syringe takes slot 4 (1920/6 = 320), shifted 10 px further left.
		syringe.setPosition(1920/(propsNum+1) - syringe.getWidth()/2-10, 0);
		syringe.setResetPosition(1920/(propsNum+1) - syringe.getWidth()/2-10, 0);
		// Same drag pattern as the drill, including the delayed state = 1. checkCollision swaps
		// this listener out while the syringe is docked.
		syringeListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (!isUsingProp) {
					touchX = x;
					touchY = y;
					guideGroup.show(guideManager.syringeGuideAnimation);
					propsBoard.toFront();
					syringe.isTouched = true;
					syringe.toFront();
					syringe.addAction(sequence(delay(0.5f), Actions.run(new Runnable() {
						@Override
						public void run() {
							state = 1;
						}
					})));
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float newx = syringe.getX(), newy = syringe.getY();
				if (x != touchX)
					newx += x - touchX;
				if (y != touchY)
					newy += y - touchY;
				syringe.setPosition(newx, newy);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				state = 0;
				guideGroup.stop();
				syringe.isTouched = false;
				syringe.reset();
			}
		};
		syringe.addListener(syringeListener);
		propsBoard.addActor(syringe);

		tissueBox = new TissueBox(assets.pass12atlas);
		// The tissue box takes slot 5 (2400/6 = 400), 10 px above the board bottom.
		tissueBox.setPosition(2400/(propsNum+1) - tissueBox.getWidth()/2, 10);
		tissueBox.setResetPosition(2400/(propsNum+1) - tissueBox.getWidth()/2, 10);
		tissueBox.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// On grab, the whole prop is moved so the tissue's centre lands on the touch point
				// inside the box, and the tissue is made visible.
				if (!isUsingProp) {
					touchX = x;
					touchY = y;
					guideGroup.show(guideManager.tissueBoxGuideAnimation);
					tissueBox.setPosition(tissueBox.box.getX() + x - tissueBox.tissue.getWidth() / 2,
							tissueBox.box.getY() + y - tissueBox.tissue.getHeight() / 2);
					tissueBox.tissue.setVisible(true);
					propsBoard.toFront();
					tissueBox.toFront();
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
					return true;
				} else {
					return false;
				}
			}

			// Each drag event queues an instant moveBy action that shifts the prop by the finger's
			// offset from the tissue centre, keeping the tissue centred under the finger.
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				tissueBox.addAction(Actions.moveBy(x - tissueBox.tissue.getWidth() / 2,
						y - tissueBox.tissue.getHeight() / 2));
			}

			// On release the prop glides to (480,154) over 0.2 s. after() waits for that move to
			// finish before reset() puts it back on the board.
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				guideGroup.stop();
				tissueBox.addAction(Actions.moveTo(480, 154, 0.2f));
				tissueBox.addAction(Actions.after(Actions.run(new Runnable() {
					@Override
					public void run() {
						tissueBox.reset();
					}
				})));
			}
		});
		// Cleaning the stain: only horizontal pan movement counts, and only while the tissue
		// overlaps the stain area, the stain is not fully transparent and no fade is running.
		tissueBox.addListener(new ActorGestureListener() {
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				if (chocolatestainRectangle.overlaps(tissueBox.getRectangle()) && chocolatestain.getColor().a > 0
						&& oilstainIsCleaning) {
					// The direction of rubbing is ignored, so left and right strokes both add up.
					if (deltaX < 0) {
						deltaX *= -1;
					}
					// A single event adds at most one stain width. For a 60 px wide stain, a 100
					// px jump counts as 60, so the stain clears after more than 180 px of rubbing
					// spread over several events.
					if (deltaX >= chocolatestain.getWidth())
						panDistance += chocolatestain.getWidth();
					else
						panDistance += deltaX;

					if (panDistance > 3f * chocolatestain.getWidth()) {
						// Blocks re-entry for the 0.5 s fade. The stain is hidden afterwards,
						// which is what the checklist and gameOver check.
						oilstainIsCleaning = false;
						chocolatestain.addAction(Actions.alpha(0, 0.5f));
						chocolatestain.addAction(Actions.after(Actions.run(new Runnable() {
							@Override
							public void run() {
								chocolatestain.setVisible(false);
								oilstainIsCleaning = true;
							}
						})));
					}
				}
			}
		});
		propsBoard.addActor(tissueBox);

		iceBag = new IceBag(assets.pass12atlas);
		// The ice bag is the only prop on the second board, at its slot 1 (x = 80 minus half its
		// width).
		iceBag.setPosition(480/(propsNum+1) - iceBag.getWidth()/2, 0);
		iceBag.setResetPosition(480/(propsNum+1) - iceBag.getWidth()/2, 0);
		iceBag.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (!isUsingProp) {
					touchX = x;
					touchY = y;
					guideGroup.show(guideManager.iceBagGuideAnimation);
					propsBoard2.toFront();
					iceBag.isTouched = true;
					iceBag.toFront();
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float newx = iceBag.getX(), newy = iceBag.getY();
				if (x != touchX)
					newx += x - touchX;
				if (y != touchY)
					newy += y - touchY;
				iceBag.setPosition(newx, newy);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				guideGroup.stop();
				iceBag.isTouched = false;
				iceBag.reset();
			}
		});
		propsBoard2.addActor(iceBag);

		// Checklist panel. A tap toggles it between fully shown (x 0) and tucked (x -131). It is
		// ignored while a slide is still running, and x -50 is the cut-off used to decide which
		// way to go.
		cueGroup = new Group();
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
		// A rightward fling shows a tucked checklist and a leftward fling tucks a shown one. Both
		// reset nothing else.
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
		// It starts a full board width off-screen; GameStart slides it to x 0.
		cueGroup.setPosition(0 - cue_board.getWidth(), 730 - cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight() / 2);

		cue_checkbox = new Image[6];
		for (int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Two-column grid: i % 2 picks the column 58 px apart and i / 2 the row 45 px down.
			// For example i = 3 gives x = 58 + 45 = 103, y = board height − 55 − 45.
			cue_checkbox[i].setPosition(i % 2 * 58 + 45, (cue_board.getHeight() - 55) - i / 2 * 45);
			cueGroup.addActor(cue_checkbox[i]);

		}

		cue_tick = new Image[6];
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(i % 2 * 58 + 45, (cue_board.getHeight() - 55) - i / 2 * 45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2, cue_tick[i].getHeight() / 2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}

		// Checklist order, which cueBoardUpdate's tick indices follow: drill, fillings, hook,
		// syringe, tissue box, ice bag.
		cue_image = new Image[6];
		cue_image[0] = new Image(assets.pass12atlas.findRegion("cue_dianzuan"));
		cue_image[1] = new Image(assets.pass12atlas.findRegion("cue_fillings"));
		cue_image[2] = new Image(assets.pass12atlas.findRegion("cue_hook"));
		cue_image[3] = new Image(assets.pass12atlas.findRegion("cue_syringe"));
		cue_image[4] = new Image(assets.pass12atlas.findRegion("cue_tissuebox"));
		cue_image[5] = new Image(assets.pass12atlas.findRegion("cue_ice_bag"));

		for (int i = 0; i < cue_image.length; i++) {
			// Task images use the same grid as the checkboxes, placed 35 px further left and 5 px
			// lower.
			cue_image[i].setPosition(i % 2 * 58 + 10, (cue_board.getHeight() - 60) - i / 2 * 45);
			cueGroup.addActor(cue_image[i]);
		}

		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		// initClear is inherited; the clear control it sets up is faded in by GameStart, disabled
		// once all ticks show, and faded out by gameOver.
		initClear();

		guideGroup = new GuideGroup(assets.publicatlas);
		guideGroup.setPosition(470 - guideGroup.getWidth(), 790 - guideGroup.getHeight());
		ui_stage.addActor(guideGroup);

		NewButton.ButtonStyle pauseButtonStyle = new NewButton.ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		// Starts 90 px off the left edge; GameStart slides it to x 10.
		pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
		pauseButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Pausing is refused once the level is finished. Outside the ad-free case it sends
				// message 5 to the platform handler.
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

		// Half-transparent full-screen cover that sits under the pause menu while it is open.
		pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
		pause_black_cover.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Swallows clicks so the game underneath stays untouched while paused.
			}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);

		pauseGroup = new Group();
		pauseGroup.setPosition(50, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);

		// Nine-patch panel with 20 px borders. Its middle height is set to 160, and the title and
		// buttons are positioned from the resulting image size.
		NinePatch np_pause = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20); // 从TexturePack中读取9Patch类型的节点
		np_pause.setMiddleHeight(160); // 设置中间部分的高度
		pauseBoard = new Image(np_pause);

		pauseGroup.addActor(pauseBoard);
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		pauseTitle.setPosition((pauseBoard.getWidth() / 2 - pauseTitle.getWidth() / 2),
				pauseBoard.getHeight() - pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);

		NewButton.ButtonStyle quitButtonStyle = new NewButton.ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(40, 40);
		// Leaves the level at once, using the same atlas unloading and target screens as the
		// render-time switch, and sends the once-only "level3" event.
		quitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass12atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");

					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass12atlas.atlas");
					assets.manager.unload("data/bg5atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}

				if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_12", false)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("level3", "level3_12");
					FlurryAgent.logEvent("level", map);

					Data.getInstance().getFlurryPrefs().putBoolean("level3_12", true);
					Data.getInstance().getFlurryPrefs().flush();
				}

			}
		});
		pauseGroup.addActor(quitButton);

		NewButton.ButtonStyle continueButtonStyle = new NewButton.ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 40, 40);
		// Resumes play by hiding the menu and cover and clearing gameIsPause. It also sends
		// message 6 to the platform handler every time.
		continueButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause = false;
			}
		});
		pauseGroup.addActor(continueButton);

		// The frame and the white flash cover start hidden and are only used in the closing
		// sequence that gameOver starts.
		frame = new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);

		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);

		NewButton.ButtonStyle buttondoneStyle = new NewButton.ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// The done button starts below the screen and cannot be touched until its slide-in
		// finishes in gameOver.
		done.setPosition(240 - done.getWidth() / 2, -100);
		done.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);

				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass12atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");

					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass12atlas.atlas");
					assets.manager.unload("data/bg5atlas.atlas");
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

		dialogueGroup = new Group();
		// Tapping the dialogue skips the typing. Setting subNumber to length − 1 makes the next
		// typewriter step go to the full length, e.g. for 10 characters, 9 then 10.
		dialogueGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				subNumber = finalString.length() - 1;
			}
		});
		ui_stage.addActor(dialogueGroup);

		dialogBox = new Image(assets.prepareatlas.findRegion("dialog_box"));
		dialogueGroup.setPosition(240 - dialogBox.getWidth() / 2, 10);
		dialogueGroup.addActor(dialogBox);

		LabelStyle dialogueLabelStyle = new LabelStyle();
		dialogueLabelStyle.font = assets.font_35;
		dialogueLabelStyle.fontColor = Color.DARK_GRAY;

		currentString = "";
		// The line typed out before play starts; currentString begins empty and grows toward it.
		finalString = "Marry loves chocolate, she drunk a mug of cocoa, that's why she is here!";
		dialogueLabel = new Label(currentString, dialogueLabelStyle);
		// Placed from the text bounds of the still-empty label, 20 px below the top of the box,
		// and wrapped to the box width minus 10 px per side.
		dialogueLabel.setPosition(10, dialogBox.getHeight()- dialogueLabel.getTextBounds().height - 20);
		dialogueLabel.setWidth(dialogBox.getWidth()-10-10);
		dialogueLabel.setWrap(true);
		dialogueLabel.setAlignment(Align.top | Align.left, 1000);
		dialogueLabel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				subNumber = finalString.length() - 1;
			}
		});
		dialogueGroup.addActor(dialogueLabel);

		ButtonStyle nextButtonStyle = new ButtonStyle();
		nextButtonStyle.up = new TextureRegionDrawable(assets.prepareatlas.findRegion("button_next"));
		nextButton = new NewButton(nextButtonStyle);
		// Hidden until the typewriter finishes; clicking it starts the level.
		nextButton.setPosition(dialogBox.getWidth() - nextButton.getWidth() - 10, 10);
		nextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				GameStart();
			}
		});
		dialogueGroup.addActor(nextButton);
		nextButton.setVisible(false);

		// Loops the typing sound; render() stops it once the whole line is shown.
		AudioManager.getInstance().loop(assets.sound_subtitle);

		super.show();

		// "level1" is sent once per install, while the "relevel1" block below is sent on every
		// show.
		if (!Data.getInstance().getFlurryPrefs().getBoolean("level1_12", false)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("level1", "level1_12");
			FlurryAgent.logEvent("level", map);

			Data.getInstance().getFlurryPrefs().putBoolean("level1_12", true);
			Data.getInstance().getFlurryPrefs().flush();
		}

		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("relevel1", "relevel1_12");
			FlurryAgent.logEvent("relevel", map);

		}

	}

	/**
	 * Removes all game actors; show() rebuilds them from scratch on the next visit.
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

	@Override
	public void dispose() {
		super.dispose();
		if (stage != null) {
			stage.dispose();
		}

	}

	/**
	 * Moves from the dialogue to play. Setting gameIsStart lets render() run the checks, and the
	 * pause button, checklist and prop board slide in over 0.5 s. The menu music starts only when
	 * the pause button's slide is done.
	 */
	void GameStart() {
		gameIsStart = true;
		dialogueGroup.setVisible(false);

		AudioManager.getInstance().play(assets.sound_pass_begin);

		pauseButton.addAction(moveTo(10, pauseButton.getY(), 0.5f, Interpolation.pow2Out));
		pauseButton.addAction(after(Actions.run(new Runnable() {
			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));

		cueGroup.addAction(moveTo(0, cueGroup.getY(), 0.5f, Interpolation.pow2Out));

		// The board rises from y -250 to 0. propsBoard2 already sits at y 0, off to the right.
		propsBoard.addAction(moveTo(0, 0, 0.5f, Interpolation.pow2Out));

		fadeInClear();
	}

	/**
	 * Two pages of props. The first page starts at (0,-250) and the second at (480,0). A page swap
	 * moves both groups together: -500, then +30, then -10, so each ends exactly 480 px over (the
	 * first from 0 to -480, the second from 480 to 0).
	 */
	void initPropsBoard() {
		propsBoard = new Group();
		propsBoard.setPosition(0, -250);
		propsBoard.addListener(new ActorGestureListener() {
			boolean isFling = false;

			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				// A fling counts only if it is fast and mostly horizontal (|vx| at least 500, |vy|
				// at most 250), no prop is in use and the board is still. A leftward fling on the
				// first page only arms the swap.
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250 && !isUsingProp
						&& propsBoard.getActions().size == 0) {
					if (velocityX < 0 && propsBoard.getX() >= -200) {
						isFling = true;
					}
				}
			};

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// The swap happens on release, and only if the finger lifts within the lower 154
				// px of the board. The arrow on the board that comes in is shown when its slide
				// ends.
				if (isFling && y <= 154) {
					right_board.setVisible(false);
					propsBoard.addAction(sequence(moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							moveBy(30, 0, 0.2f, Interpolation.pow2), moveBy(-10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									left_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(sequence(moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							moveBy(30, 0, 0.2f, Interpolation.pow2), moveBy(-10, 0, 0.2f, Interpolation.pow2)));
				}
				// Cleared after every release, so an armed fling never carries over to a later
				// touch.
				isFling = false;

			};

		});
		stage.addActor(propsBoard);

		propsBoard2 = new Group();
		propsBoard2.setPosition(480, 0);
		propsBoard2.addListener(new ActorGestureListener() {
			boolean isFling = false;

			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				// Mirror of the first page's rule: a rightward fling while the first page sits
				// left of -200, which means the second page is showing.
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250 && !isUsingProp
						&& propsBoard.getActions().size == 0) {
					if (velocityX > 0 && propsBoard.getX() < -200) {
						isFling = true;
					}
				}
			};

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (isFling && y <= 154) {
					left_board.setVisible(false);
					propsBoard2.addAction(sequence(moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							moveBy(-30, 0, 0.2f, Interpolation.pow2), moveBy(10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									right_board.setVisible(true);
								}
							})));
					propsBoard.addAction(sequence(moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							moveBy(-30, 0, 0.2f, Interpolation.pow2), moveBy(10, 0, 0.2f, Interpolation.pow2)));
				}
				isFling = false;
			};
		});
		stage.addActor(propsBoard2);

		board = new Image(assets.publicatlas.findRegion("board"));
		// The first page's board image is shifted 20 px left within its group.
		board.setPosition(-20, 0);
		propsBoard.addActor(board);

		board2 = new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);

		// 左按钮
		ButtonStyle left_boardStyle = new ButtonStyle();
		// The left arrow lives on the second page at its left edge and swaps back to the first
		// page. It is hidden until that page has slid in.
		left_boardStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_flip"));
		left_board = new NewButton(left_boardStyle);
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					left_board.setVisible(false);
					propsBoard.addAction(sequence(moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							moveBy(-30, 0, 0.2f, Interpolation.pow2), moveBy(10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									right_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(sequence(moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							moveBy(-30, 0, 0.2f, Interpolation.pow2), moveBy(10, 0, 0.2f, Interpolation.pow2)));
				}
			}
		});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);

		// 右按钮
		ButtonStyle right_boardStyle = new ButtonStyle();
		// The right arrow reuses the flip button texture mirrored horizontally, at the right edge
		// of the first page.
		TextureRegion temp1 = new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		temp1.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(temp1);
		right_board = new NewButton(right_boardStyle);
		right_board.setPosition(480 - right_board.getWidth(), 154);
		right_board.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					right_board.setVisible(false);
					propsBoard.addAction(sequence(moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							moveBy(30, 0, 0.2f, Interpolation.pow2), moveBy(-10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									left_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(sequence(moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							moveBy(30, 0, 0.2f, Interpolation.pow2), moveBy(-10, 0, 0.2f, Interpolation.pow2)));
				}
			}
		});
		propsBoard.addActor(right_board);
	}

	/**
	 * One flag per residue. It is false while that residue's pinch animation runs, so the
	 * per-frame check does not start the animation again.
	 */
	boolean isPinch1 = true;
	boolean isPinch2 = true;
	boolean isPinch3 = true;
	boolean isPinch4 = true;
	boolean isPinch5 = true;
	boolean isPinch6 = true;
	boolean isPinch7 = true;
	boolean isPinch8 = true;

	boolean isIn = true;
	boolean isInhale = false;

	/**
	 * Called every unpaused frame after the start. It has five independent checks: drill on decay,
	 * fillings on cavity, hook on residue, syringe on pustule and ice bag on gum. Each check is an
	 * if/else-if chain, so a tool acts on at most one target per frame, the first match in
	 * declaration order.
	 */
	public void checkCollision() {
		// 牙钻 -> 龋齿
		if (dianZuan.isTouched && decay1.getRectangle().contains(dianZuan.getZuantouPoint())) {
			// Drill contact is tested with the drill-tip point inside the decay's rectangle.
			// beHealing is called on every frame of contact.
			decay1.beHealing();
			if (decay1.decay.getColor().a > 0) {
				// While the decay sprite is still visible the drill runs and the face shows state
				// 3. The first such contact in a play raises fear_value.
				dianZuan.setState(DianZuanState.Working);
				state = 3;
				if (!isUseDianZuan) {
					fear_value++;
					isUseDianZuan = true;
				}
			} else {
				// Once the decay has faded to alpha 0 the drill idles. state is only reset if it
				// was the drilling face, so a grab face of 1 is kept.
				dianZuan.setState(DianZuanState.Moving);
				if (state == 3)
					state = 0;
			}
		} else if (dianZuan.isTouched && decay2.getRectangle().contains(dianZuan.getZuantouPoint())) {
			decay2.beHealing();
			if (decay2.decay.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
				state = 3;
				if (!isUseDianZuan) {
					fear_value++;
					isUseDianZuan = true;
				}
			} else {
				dianZuan.setState(DianZuanState.Moving);
				if (state == 3)
					state = 0;
			}
		} else if (dianZuan.isTouched && decay3.getRectangle().contains(dianZuan.getZuantouPoint())) {
			decay3.beHealing();
			if (decay3.decay.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
				state = 3;
				if (!isUseDianZuan) {
					fear_value++;
					isUseDianZuan = true;
				}
			} else {
				dianZuan.setState(DianZuanState.Moving);
				if (state == 3)
					state = 0;
			}
		} else if (dianZuan.isTouched && decay4.getRectangle().contains(dianZuan.getZuantouPoint())) {
			decay4.beHealing();
			if (decay4.decay.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
				state = 3;
				if (!isUseDianZuan) {
					fear_value++;
					isUseDianZuan = true;
				}
			} else {
				dianZuan.setState(DianZuanState.Moving);
				if (state == 3)
					state = 0;
			}
		} else {
			// The drill has left every decay: stop the working animation and drop the drilling
			// face.
			if (dianZuan.getState() == DianZuanState.Working) {
				dianZuan.setState(DianZuanState.Moving);
			}
			if (state == 3)
				state = 0;
		}

		// 充填物 -> 龋齿
		if (fillings.isTouched && decay1.decay.getColor().a <= 0 && decay1.getRectangle().overlaps(fillings.getRectangle())
				&& decay1.cavities.getColor().a > 0) {
			// Filling is only possible after drilling (decay alpha at or below 0) and while the
			// cavity is still visible. Squeezing continues on every frame of overlap.
			fillings.squeeze();
			decay1.beFill();
		} else if (fillings.isTouched && decay2.decay.getColor().a <= 0
				&& decay2.getRectangle().overlaps(fillings.getRectangle()) && decay2.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay2.beFill();
		} else if (fillings.isTouched && decay3.decay.getColor().a <= 0
				&& decay3.getRectangle().overlaps(fillings.getRectangle()) && decay3.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay3.beFill();
		} else if (fillings.isTouched && decay4.decay.getColor().a <= 0
				&& decay4.getRectangle().overlaps(fillings.getRectangle()) && decay4.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay4.beFill();
		}

		// 镊子 -> 糖渣
		if (hook.isTouched && residue1.getRectangle().overlaps(hook.getRectangle()) && residue1.isVisible()
				&& isPinch1) {
			// Pinch animation: in 0.1 s a random 10–20 px sideways nudge and a −150° to −90° turn,
			// then a 100 px drop with a fade over 0.5 s, then the residue is hidden and its flag
			// restored.
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch1 = false;
			residue1.addAction(sequence(//
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90), 0.1f)), //
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)), //
					Actions.run(new Runnable() {
						@Override
						public void run() {
							residue1.setVisible(false);
							isPinch1 = true;
						}
					})));
		} else if (hook.isTouched && residue2.getRectangle().overlaps(hook.getRectangle()) && residue2.isVisible()
				&& isPinch2) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch2 = false;
			residue2.addAction(sequence(//
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90), 0.1f)), //
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)), //
					Actions.run(new Runnable() {
						@Override
						public void run() {
							residue2.setVisible(false);
							isPinch2 = true;
						}
					})));
		} else if (hook.isTouched && residue3.getRectangle().overlaps(hook.getRectangle()) && residue3.isVisible()
				&& isPinch3) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch3 = false;
			residue3.addAction(sequence(//
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90), 0.1f)), //
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)), //
					Actions.run(new Runnable() {
						@Override
						public void run() {
							residue3.setVisible(false);
							isPinch3 = true;
						}
					})));
		} else if (hook.isTouched && residue4.getRectangle().overlaps(hook.getRectangle()) && residue4.isVisible()
				&& isPinch4) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch4 = false;
			residue4.addAction(sequence(//
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90), 0.1f)), //
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)), //
					Actions.run(new Runnable() {
						@Override
						public void run() {
							residue4.setVisible(false);
							isPinch4 = true;
						}
					})));
		} else if (hook.isTouched && residue5.getRectangle().overlaps(hook.getRectangle()) && residue5.isVisible()
				&& isPinch5) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch5 = false;
			residue5.addAction(sequence(//
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90), 0.1f)), //
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)), //
					Actions.run(new Runnable() {
						@Override
						public void run() {
							residue5.setVisible(false);
							isPinch5 = true;
						}
					})));
		} else if (hook.isTouched && residue6.getRectangle().overlaps(hook.getRectangle()) && residue6.isVisible()
				&& isPinch6) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch6 = false;
			residue6.addAction(sequence(//
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90), 0.1f)), //
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)), //
					Actions.run(new Runnable() {
						@Override
						public void run() {
							residue6.setVisible(false);
							isPinch6 = true;
						}
					})));
		} else if (hook.isTouched && residue7.getRectangle().overlaps(hook.getRectangle()) && residue7.isVisible()
				&& isPinch7) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch7 = false;
			residue7.addAction(sequence(//
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90), 0.1f)), //
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)), //
					Actions.run(new Runnable() {
						@Override
						public void run() {
							residue7.setVisible(false);
							isPinch7 = true;
						}
					})));
		} else if (hook.isTouched && residue8.getRectangle().overlaps(hook.getRectangle()) && residue8.isVisible()
				&& isPinch8) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch8 = false;
			residue8.addAction(sequence(//
					parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90), 0.1f)), //
					parallel(moveBy(0, -100, 0.5f), alpha(0, 0.5f)), //
					Actions.run(new Runnable() {
						@Override
						public void run() {
							residue8.setVisible(false);
							isPinch8 = true;
						}
					})));
		}

		// 注射器 -> 脓包
		if (syringe.isTouched && pustule1.getRectangle().contains(syringe.getSyringePoint())) {
			// Docking needs the syringe tip inside the pustule and the syringe free (isIn). A
			// hidden pustule can no longer be docked.
			if (isIn && pustule1.isVisible()) {
				// Blocks every other prop grab and page swap until the syringe's return action
				// releases it.
				isUsingProp = true;
				// Places the syringe at fixed 32 and 217 px offsets from the pustule centre. The
				// extra −3/−3 matches the origin offset given to this pustule in show().
				syringe.setPosition(pustule1.getX() + pustule1.getWidth() / 2 - 32 - 3,
						pustule1.getY() + pustule1.getHeight() / 2 - 217 - 3);
				// Stops the drag listener getting further drag and release events for this touch,
				// so the syringe stays docked instead of snapping back.
				stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
				AudioManager.getInstance().play(assets.sound_syringe);
				// Clearing drops the queued state = 1 action and the drag listener, so the face
				// stays on state 2 and the syringe cannot be dragged while docked.
				syringe.clear();
				isIn = false;
				isInhale = true;

				if (!isUseSyringe) {
					fear_value++;
					isUseSyringe = true;
				}
				state = 2;

				// The drain gesture: a fling with negative velocityY while docked starts the
				// inhale animation.
				syringe.addListener(new ActorGestureListener() {
					@Override
					public void fling(InputEvent event, float velocityX, float velocityY, int button) {
						if (isInhale && velocityY < 0) {
							syringe.inhale();
							// The pustule shrinks to scale 0 around its origin over 1 s and is
							// then hidden, which feeds the checklist and gameOver.
							pustule1.addAction(sequence(scaleTo(0, 0, 1), Actions.run(new Runnable() {
								@Override
								public void run() {
									pustule1.setVisible(false);
								}
							})));
							// After 1.2 s the face returns to idle. The syringe then slides to
							// (480,170) in 0.5 s and, on arrival, frees the props and restores its
							// reset position and original drag listener.
							syringe.addAction(sequence(//
									delay(1.2f), Actions.run(new Runnable() {
										@Override
										public void run() {
											state = 0;
										}
									}), //
									moveTo(480, 170, 0.5f), Actions.run(new Runnable() {
										@Override
										public void run() {
											isUsingProp = false;
											guideGroup.stop();
											syringe.clearListeners();
											syringe.resetPosition();
											syringe.addListener(syringeListener);
											isIn = true;
										}
									})));
							// Cleared at once, so further flings before the return finishes do
							// nothing.
							isInhale = false;
						}
					}
				});
			}
		} else if (syringe.isTouched && pustule2.getRectangle().contains(syringe.getSyringePoint())) {
			if (isIn && pustule2.isVisible()) {
				isUsingProp = true;
				// Same docking as the middle pustule, with the −1/−1 offset of this pustule's
				// origin.
				syringe.setPosition(pustule2.getX() + pustule2.getWidth() / 2 - 32 - 1,
						pustule2.getY() + pustule2.getHeight() / 2 - 217 - 1);
				stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
				AudioManager.getInstance().play(assets.sound_syringe);
				syringe.clear();
				isIn = false;
				isInhale = true;

				if (!isUseSyringe) {
					fear_value++;
					isUseSyringe = true;
				}
				state = 2;

				syringe.addListener(new ActorGestureListener() {
					@Override
					public void fling(InputEvent event, float velocityX, float velocityY, int button) {
						if (isInhale && velocityY < 0) {
							syringe.inhale();
							pustule2.addAction(sequence(scaleTo(0, 0, 1), Actions.run(new Runnable() {
								@Override
								public void run() {
									pustule2.setVisible(false);
								}
							})));
							syringe.addAction(sequence(//
									delay(1.2f), Actions.run(new Runnable() {
										@Override
										public void run() {
											state = 0;
										}
									}), //
									moveTo(480, 170, 0.5f), Actions.run(new Runnable() {
										@Override
										public void run() {
											isUsingProp = false;
											guideGroup.stop();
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
		} else if (syringe.isTouched && pustule3.getRectangle().contains(syringe.getSyringePoint())) {
			if (isIn && pustule3.isVisible()) {
				isUsingProp = true;
				// Same docking; +3 on x follows this mirrored pustule's origin.
				syringe.setPosition(pustule3.getX() + pustule3.getWidth() / 2 - 32 + 3,
						pustule3.getY() + pustule3.getHeight() / 2 - 217 - 3);
				stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
				AudioManager.getInstance().play(assets.sound_syringe);
				syringe.clear();
				isIn = false;
				isInhale = true;

				if (!isUseSyringe) {
					fear_value++;
					isUseSyringe = true;
				}
				state = 2;

				syringe.addListener(new ActorGestureListener() {
					@Override
					public void fling(InputEvent event, float velocityX, float velocityY, int button) {
						if (isInhale && velocityY < 0) {
							syringe.inhale();
							pustule3.addAction(sequence(scaleTo(0, 0, 1), Actions.run(new Runnable() {
								@Override
								public void run() {
									pustule3.setVisible(false);
								}
							})));
							syringe.addAction(sequence(//
									delay(1.2f), Actions.run(new Runnable() {
										@Override
										public void run() {
											state = 0;
										}
									}), //
									moveTo(480, 170, 0.5f), Actions.run(new Runnable() {
										@Override
										public void run() {
											isUsingProp = false;
											guideGroup.stop();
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

		// 冰袋 -> 肿块
		if (iceBag.isTouched && swollenGums0.getRectangle().overlaps(iceBag.getRectangle()) && swollenGums0.isVisible()) {
			// Contact time builds up per gum and is not reset when the bag moves away. For example
			// 0.6 s on one drag and 0.4 s on the next reach the 1 s mark.
			iceTime0 += Gdx.graphics.getDeltaTime();
			if (iceTime0 >= 1 && !isIcing) {
				iceTime0 = 0;
				isIcing = true;
				// The gum fades over 1 s and is then hidden. isIcing stays set until then, so the
				// other gum cannot start fading at the same time.
				swollenGums0.addAction(sequence(alpha(0, 1), Actions.run(new Runnable() {
					@Override
					public void run() {
						isIcing = false;
						swollenGums0.setVisible(false);
					}
				})));
			}
		} else if (iceBag.isTouched && swollenGums1.getRectangle().overlaps(iceBag.getRectangle())
				&& swollenGums1.isVisible()) {
			iceTime1 += Gdx.graphics.getDeltaTime();
			if (iceTime1 >= 1 && !isIcing) {
				iceTime1 = 0;
				isIcing = true;
				swollenGums1.addAction(sequence(alpha(0, 1), Actions.run(new Runnable() {
					@Override
					public void run() {
						isIcing = false;
						swollenGums1.setVisible(false);
					}
				})));
			}
		}

	}

	/**
	 * Maps state to a face animation drawn at (123,451). Only state 0 depends on fear_value: 1
	 * gives the calm idle face, 2 (drill or syringe used) the middle one, and 3 (both used) the
	 * last.
	 */
	public void chooseExpression() {
		switch (state) {
		case 0:
			if (fear_value < 2)
				expressionAct.setExpression(expressionManager.pass12state0_0, 123, 451);
			else if (fear_value < 3)
				expressionAct.setExpression(expressionManager.pass12state0_1, 123, 451);
			else
				expressionAct.setExpression(expressionManager.pass12state0_2, 123, 451);

			break;
		case 1:
			expressionAct.setExpression(expressionManager.pass12state1, 123, 451);
			break;
		case 2:
			expressionAct.setExpression(expressionManager.pass12state2, 123, 451);
			break;
		case 3:
			expressionAct.setExpression(expressionManager.pass12state3, 123, 451);
			break;
		}

	}

	/**
	 * Called every unpaused frame after the start. It tucks away the checklist after 6 s and ticks
	 * each task the first time its condition holds, with a wobble and a "great" popup each time.
	 */
	void cueBoardUpdate(float delta) {
		if (cueGroup.getX() >= 0) {
			cueShowTime += delta;
			// The auto-tuck waits for any running slide to end, and showing the checklist by tap
			// or fling resets this timer.
			if (cueShowTime >= 6 && cueGroup.getActions().size == 0) {
				cueShowTime = 0;
				cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
			}
		}

		// Tick 0 (drill): every decay sprite has faded, even if the cavities are not yet filled.
		if (decay1.decay.getColor().a <= 0 && decay2.decay.getColor().a <= 0 && decay3.decay.getColor().a <= 0
				&& decay4.decay.getColor().a <= 0) {
			if (!cue_tick[0].isVisible()) {
				cue_tick[0].setVisible(true);
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),
						Actions.rotateBy(5, 0.1f)));
				great.showGreat();
			}
		}

		// Tick 1 (fillings): all four Decay actors are hidden.
		if (!decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible() && !decay4.isVisible()) {
			if (!cue_tick[1].isVisible()) {
				cue_tick[1].setVisible(true);
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),
						Actions.rotateBy(5, 0.1f)));
				great.showGreat();
			}
		}

		// Tick 2 (hook): all eight residues hidden. The pustule, tissue and ice-bag ticks below
		// follow the same once-only pattern.
		if (!residue1.isVisible() && !residue2.isVisible() && !residue3.isVisible() && !residue4.isVisible()
				&& !residue5.isVisible() && !residue6.isVisible() && !residue7.isVisible() && !residue8.isVisible()) {
			if (!cue_tick[2].isVisible()) {
				cue_tick[2].setVisible(true);
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),
						Actions.rotateBy(5, 0.1f)));
				great.showGreat();
			}
		}

		if (!pustule1.isVisible() && !pustule2.isVisible() && !pustule3.isVisible()) {
			if (!cue_tick[3].isVisible()) {
				cue_tick[3].setVisible(true);
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),
						Actions.rotateBy(5, 0.1f)));
				great.showGreat();
			}
		}

		if (!chocolatestain.isVisible()) {
			if (!cue_tick[4].isVisible()) {
				cue_tick[4].setVisible(true);
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),
						Actions.rotateBy(5, 0.1f)));
				great.showGreat();
			}
		}

		if (!swollenGums0.isVisible() && !swollenGums1.isVisible()) {
			if (!cue_tick[5].isVisible()) {
				cue_tick[5].setVisible(true);
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),
						Actions.rotateBy(5, 0.1f)));
				great.showGreat();
			}
		}

		// With all six ticks shown the inherited clear control is disabled, and only once, by
		// checking its touchable state first.
		if (cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible() && cue_tick[3].isVisible()
				&& cue_tick[4].isVisible() && cue_tick[5].isVisible()) {
			if (clearGroup.getTouchable() != Touchable.disabled) {
				clearDisable();
			}
		}
	}

	/**
	 * Clears only the first unfinished group, in this order: decays, then residues, then pustules,
	 * then the stain, then the gums. For example, with the decays done and only the third residue
	 * left, one call flashes that residue alone. Each cleared item gets a flash and is hidden 0.2
	 * s later.
	 */
	@Override
	public void removeDisease() {
		if (!decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible() && !decay4.isVisible()) {
			if (!residue1.isVisible() && !residue2.isVisible() && !residue3.isVisible() && !residue4.isVisible()
					&& !residue5.isVisible() && !residue6.isVisible() && !residue7.isVisible() && !residue8.isVisible()) {
				if (!pustule1.isVisible() && !pustule2.isVisible() && !pustule3.isVisible()) {
					// The stain comes before the gums, so one call removes the stain and a later
					// call removes both gums together.
					if (chocolatestain.isVisible()) {
						RemoveFlash(chocolatestain.getX() + chocolatestain.getWidth() / 2,
								chocolatestain.getY() + chocolatestain.getHeight() / 2, new Runnable() {
									@Override
									public void run() {
										chocolatestain.setVisible(false);
									}
								});
					} else if (swollenGums0.isVisible() || swollenGums1.isVisible()) {
						if (swollenGums0.isVisible()) {
							RemoveFlash(swollenGums0.getX() + swollenGums0.getWidth() / 2,
									swollenGums0.getY() + swollenGums0.getHeight() / 2, new Runnable() {
										@Override
										public void run() {
											swollenGums0.setVisible(false);
										}
									});
						}
						if (swollenGums1.isVisible()) {
							RemoveFlash(swollenGums1.getX() + swollenGums1.getWidth() / 2,
									swollenGums1.getY() + swollenGums1.getHeight() / 2, new Runnable() {
										@Override
										public void run() {
											swollenGums1.setVisible(false);
										}
									});
						}
					}
				} else {
					if (pustule1.isVisible()) {
						RemoveFlash(pustule1.getX() + pustule1.getWidth() / 2, pustule1.getY() + pustule1.getHeight() / 2,
								new Runnable() {
									@Override
									public void run() {
										pustule1.setVisible(false);
									}
								});
					}
					if (pustule2.isVisible()) {
						RemoveFlash(pustule2.getX() + pustule2.getWidth() / 2, pustule2.getY() + pustule2.getHeight() / 2,
								new Runnable() {
									@Override
									public void run() {
										pustule2.setVisible(false);
									}
								});
					}
					if (pustule3.isVisible()) {
						RemoveFlash(pustule3.getX() + pustule3.getWidth() / 2, pustule3.getY() + pustule3.getHeight() / 2,
								new Runnable() {
									@Override
									public void run() {
										pustule3.setVisible(false);
									}
								});
					}
				}
			} else {
				// Residue flashes use the tooth positions each residue was placed from in show(),
				// not the residue's own current position.
				if (residue1.isVisible()) {
					RemoveFlash(assets.teethPosition[0][3], new Runnable() {
						@Override
						public void run() {
							residue1.setVisible(false);
						}
					});
				}
				if (residue2.isVisible()) {
					RemoveFlash(assets.teethPosition[0][5], new Runnable() {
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
					RemoveFlash(assets.teethPosition[1][2], new Runnable() {
						@Override
						public void run() {
							residue4.setVisible(false);
						}
					});
				}
				if (residue5.isVisible()) {
					RemoveFlash(assets.teethPosition[1][5], new Runnable() {
						@Override
						public void run() {
							residue5.setVisible(false);
						}
					});
				}
				if (residue6.isVisible()) {
					RemoveFlash(assets.teethPosition[0][0], new Runnable() {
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
			}
		} else {
			// Each decay also gets its sprite alpha forced to 0, so the drill tick (which checks
			// alpha) completes along with the fillings tick.
			if (decay1.isVisible()) {
				RemoveFlash(assets.teethPosition[0][1], new Runnable() {
					@Override
					public void run() {
						decay1.decay.getColor().a = 0;
						decay1.setVisible(false);
					}
				});
			}
			if (decay2.isVisible()) {
				RemoveFlash(assets.teethPosition[0][6], new Runnable() {
					@Override
					public void run() {
						decay2.decay.getColor().a = 0;
						decay2.setVisible(false);
					}
				});
			}
			if (decay3.isVisible()) {
				RemoveFlash(assets.teethPosition[1][0], new Runnable() {
					@Override
					public void run() {
						decay3.decay.getColor().a = 0;
						decay3.setVisible(false);
					}
				});
			}
			if (decay4.isVisible()) {
				RemoveFlash(assets.teethPosition[1][5], new Runnable() {
					@Override
					public void run() {
						decay4.decay.getColor().a = 0;
						decay4.setVisible(false);
					}
				});
			}
		}
		flurryFirstUse(12);
	}

	/**
	 * Takes a flash from the pool, shows it at a tooth position on the UI stage, then after 0.2 s
	 * runs the hide callback and returns the flash to the pool. Removal from the stage is left to
	 * the flash object.
	 */
	void RemoveFlash(Vector2 v, Runnable r) {
		float delayTime = 0.2f;
		final FlashEffectManager flash = flashPool.obtain();
		ui_stage.addActor(flash);
		flash.showFlash(v);
		flash.addAction(sequence(delay(delayTime), Actions.run(r), Actions.run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flash);
			}
		})));
	}

	/**
	 * Same as the Vector2 version, for effects centred on an actor's middle.
	 */
	void RemoveFlash(float x, float y, Runnable r) {
		float delayTime = 0.2f;
		final FlashEffectManager flash = flashPool.obtain();
		ui_stage.addActor(flash);
		flash.showFlash(x, y);
		flash.addAction(sequence(delay(delayTime), Actions.run(r), Actions.run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flash);
			}
		})));
	}

	void gameOver() {
		// The level is finished once all 18 target actors are hidden: 8 residues, 3 pustules, 4
		// decays, 2 gums and the stain.
		if (!residue1.isVisible() && !residue2.isVisible() && !residue3.isVisible() && !residue4.isVisible()
				&& !residue5.isVisible() && !residue6.isVisible() && !residue7.isVisible() && !residue8.isVisible()
				&& !pustule1.isVisible() && !pustule2.isVisible() && !pustule3.isVisible() && !decay1.isVisible()
				&& !decay2.isVisible() && !decay3.isVisible() && !decay4.isVisible() && !swollenGums0.isVisible()
				&& !swollenGums1.isVisible() && !chocolatestain.isVisible()) {
			// gameIsFinish makes the closing sequence start only once, even though render() keeps
			// calling this method.
			if (!gameIsFinish) {
				gameIsFinish = true;

				// One second after finishing: the prop boards drop to y -250, the pause button and
				// checklist slide off, and the clear control fades. The settlement sound, photo
				// and white flash wait for the first board's drop to end.
				stage.addAction(sequence(delay(1.f), Actions.run(new Runnable() {
					@Override
					public void run() {
						propsBoard.addAction(sequence(moveTo(propsBoard.getX(), -250, 0.5f, Interpolation.pow2In),
								Actions.run(new Runnable() {
									@Override
									public void run() {
										AudioManager.getInstance().stopMusic();
										AudioManager.getInstance().play(assets.sound_pass_settlement);

										photoSpine.takePhoto();
										// The white cover fades in over 0.3 s. At full white the
										// frame appears and gameIsPause freezes the game stage,
										// then the cover fades out over 0.5 s and a further 0.5 s
										// passes before the done button comes in.
										flashCover.addAction(sequence(visible(true), fadeIn(0.3f, Interpolation.pow3In),
												Actions.run(new Runnable() {
													@Override
													public void run() {
														frame.setVisible(true);
														gameIsPause = true;
														flashSpine.showFlash();
													}
												}), fadeOut(0.5f), visible(false), delay(0.5f),
												Actions.run(new Runnable() {
													@Override
													public void run() {
														// Target height is 20 plus 64 device-independent
														// pixels converted to the 800-unit stage. With
														// density 2 and a 1280 px tall screen, 20 + 64 × 2 ×
														// 800 / 1280 = 100.
														done.addAction(moveTo(240 - done.getWidth() / 2,
																20 + 64 * Gdx.graphics.getDensity() * 800
																		/ Gdx.graphics.getHeight(),
																0.3f,

																Interpolation.pow2Out));
														// The button becomes touchable only after its slide
														// ends. Outside the ad-free case it then sends
														// message 5, and message 9 as well when
														// getInterrupt() is 2 or more.
														done.addAction(after(Actions.run(new Runnable() {
															public void run() {
																done.setTouchable(Touchable.enabled);

																if (!Data.getInstance().isAdFree()) {
																	Platform.getHandler(MainActivity.getInstance())
																			.sendEmptyMessage(5);
																	if (Data.getInstance().getInterrupt() >= 2) {
																		Platform.getHandler(MainActivity.getInstance())
																				.sendEmptyMessage(9);
																	}
																}
															}
														})));
													}
												})));
									}
								})));
						propsBoard2.addAction(
								moveTo(propsBoard2.getX(), -250, 0.5f, Interpolation.pow2In));

						pauseButton.addAction(moveTo(0 - pauseButton.getWidth(), pauseButton.getY(), 0.5f,
								Interpolation.pow2In));
						cueGroup.addAction(
								moveTo(0 - cue_board.getWidth(), cueGroup.getY(), 0.5f, Interpolation.pow2In));

						fadeOutClear();
					}
				})));

				// Progress is saved right away, not after the closing animation, so leaving during
				// it still keeps the level marked done.
				Data.getInstance().getPrefs().putBoolean("pass12", true);
				Data.getInstance().getPrefs().flush();

				// Ends any drag in progress and sets isUsingProp, so no prop can be grabbed and no
				// page swapped during the closing sequence.
				stage.cancelTouchFocus();
				guideGroup.stop();
				isUsingProp = true;
				// "level2" is sent once per install through the prefs flag, while "relevel2" below
				// is sent on every completion.
				if (!Data.getInstance().getFlurryPrefs().getBoolean("level2_12", false)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("level2", "level2_12");
					FlurryAgent.logEvent("level", map);

					Data.getInstance().getFlurryPrefs().putBoolean("level2_12", true);
					Data.getInstance().getFlurryPrefs().flush();
				}

				{
					Map<String, String> map = new HashMap<String, String>();
					map.put("relevel2", "relevel2_12");
					FlurryAgent.logEvent("relevel", map);

				}

			}
		}

	}

}
