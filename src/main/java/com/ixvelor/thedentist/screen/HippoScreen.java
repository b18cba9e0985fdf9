/*
 * Runs one treatment level in which a hippo's mouth holds water, three odors, three tartar
 * patches, a decay spot and a cockroach, each cleared by dragging the matching prop from two
 * sliding prop pages. show() loads this level's atlases if needed, calls init to reset per-run
 * state, builds a game stage and a separate ui_stage, wires a drag listener onto each prop and
 * starts a typewriter dialogue whose next button calls GameStart. During play, while unpaused,
 * render calls checkCollision, update, cueBoardUpdate and gameOver every frame. These methods
 * share the int state that picks the hippo's face, fear_value, the isUse* flags, and the
 * visibility of each target as the record of progress. gameOver fires once every target is hidden,
 * plays the photo sequence and reveals the done button; every way out unloads the same atlas pair
 * that show() loaded and then switches screens.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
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
import com.ixvelor.thedentist.props.Brush;
import com.ixvelor.thedentist.props.DianZuan;
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.Hammer;
import com.ixvelor.thedentist.props.VacuumCleaner;
import com.ixvelor.thedentist.widgets.Cockroach;
import com.ixvelor.thedentist.widgets.Decay;
import com.ixvelor.thedentist.widgets.Odor;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen for the pass9 level; ui_stage, promptGroup, storeGroup, black_cover, transparent_cover,
 * isCanSetScreen, isUsingProp, flashEfMg-related helpers and the clear-group methods used below
 * are not declared here and come from BaseScreen.
 */
public class HippoScreen extends BaseScreen {

	/**
	 * Supplies the per-prop guide animations that guideGroup plays while a prop is held; created
	 * in init from the pass9 atlas.
	 */
	GuideManager guideManager;
	
	/** 游戏主舞台 */
	GameStage stage;

	// 第九关人物
	Image hippo;
	Image mouth;//嘴巴
	/**
	 * Eight x,y pairs in stage coordinates, each built as the mouth image origin (83.5, 240) plus
	 * a fixed offset.
	 */
	float[] vertices;//嘴巴多边形顶点数组
	/**
	 * Built once in show() from vertices and handed to the Cockroach constructor; nothing here
	 * moves it afterwards.
	 */
	Polygon rangeOfActivities;//嘴巴顶点
	ExpressionManager expressionManager;//管理人物
	ExpressionAct expressionAct;//表情
	/**
	 * 0 is set on release of a tool or when suction or drilling stops, 1 some time after the
	 * DianZuan or hammer is picked up, 2 while drilling or just after a hammer hit, and 3 while
	 * the suction pipe draws water; any other value leaves the current face unchanged.
	 */
	int state;//角色表情状态
	/**
	 * Starts at 1 in init and rises by one the first time each of the suction pipe, the DianZuan
	 * and the hammer takes effect, so it ends at most at 4; at 2 or more the default face switches
	 * to pass9state0_1.
	 */
	float fear_value;
	/**
	 * When true, render skips chooseExpression, all game logic and stage.act(), so game-stage
	 * actions freeze while both stages still draw and ui_stage keeps acting.
	 */
	boolean gameIsPause;//游戏是否暂停
	/**
	 * False while the opening dialogue types out; GameStart sets it, after which render runs the
	 * per-frame game logic instead of the typewriter.
	 */
	boolean gameIsStart;//游戏是否开始
	/**
	 * Set once by gameOver; it blocks the pause button and the back-key pause path and stops
	 * gameOver from firing a second time.
	 */
	boolean gameIsFinish;//游戏是否结束
	/**
	 * Shrinks and sinks while the suction pipe outlet sits inside its rectangle; hidden once its
	 * scale would reach zero, which ticks cue 0.
	 */
	CollisionImage water;
	/**
	 * Recomputed on each suction frame as 0.5 plus the scale already lost, so the water shrinks
	 * faster as it gets smaller; init resets it to 0.5.
	 */
	float acceleration = 0.5f;//吸水管加速度
	/**
	 * Flip buttons that switch between the two prop pages; only one shows at a time, and each is
	 * shown again by the end of the other's slide.
	 */
	NewButton left_board;
	NewButton right_board;
    /**
     * First prop page, holding the suction pipe, vacuum cleaner, DianZuan, fillings and hammer
     * plus right_board; it starts at y = -250 below the screen and GameStart raises it to y = 0.
     */
    Group propsBoard;
    /**
     * Second page, placed at x = 480 just right of the screen and holding only the brush, board2
     * and left_board; it always slides together with propsBoard, by 500 then 30 back then 10 on, a
     * net 480.
     */
    Group propsBoard2;
    /**
     * Background image of each page; board sits 20 px left of its page's origin.
     */
    Image board,board2;
	/**
	 * Each odor drifts and pulses forever until the vacuum cleaner swallows it or removeDisease
	 * hides it; all three hidden ticks cue 1.
	 */
	Odor odor1;//气味
	Odor odor2;//气味
	Odor odor3;//气味
	Cockroach cockroach;//蟑螂
	DianZuan dianZuan;//牙钻
	Fillings fillings;//补牙液
	/**
	 * Returns to its slot through a moveTo in touchUp rather than a stored reset position like the
	 * other props.
	 */
	Image suction_pipe;//吸水管
	/**
	 * Recomputed every frame in checkCollision from the pipe's position inside propsBoard: its
	 * left edge, 10 px below its top.
	 */
	Vector2 suction_pipePoint;//吸水管出水口
	/**
	 * Removed by brushing in the brush pan listener, each with its own brushpanDirection and
	 * brushpanDistance pair; all three hidden ticks cue 2.
	 */
	CollisionImage tartarUp_0;
	CollisionImage tartarUp_1;
	CollisionImage tartarDown_1;
	/**
	 * toothUp_0 and tartarUp_0 shake sideways together until the hammer first covers the
	 * cockroach, which clears both loops.
	 */
	CollisionImage toothUp_0;//实际蟑螂叮咬的牙齿1
	CollisionImage toothUp_1;//变黑牙齿2
	/**
	 * Drilled by the DianZuan until its decay layer's alpha reaches 0, which ticks cue 3, then
	 * filled with Fillings; cue 4 ticks only once decay1 itself is hidden.
	 */
	Decay decay1;
	Hammer hammer;
	VacuumCleaner vacuumCleaner;
	Brush brush;
	/**
	 * Touch point inside the prop at touchDown, shared by every prop listener; each drag moves the
	 * prop by the finger's offset from this point.
	 */
	float touchX;
	float touchY;
	/**
	 * Each flag makes sure its tool raises fear_value only once per run; init clears all three.
	 */
	boolean isUseDianZuan;
	boolean isUseSuctionPipe;
	boolean isUseHammer;
	Image background;
	NewButton pauseButton;//暂停按钮
	/**
	 * Pause panel on ui_stage, shown together with pause_black_cover by the pause button or the
	 * back key and hidden by the continue button.
	 */
	Group pauseGroup;
	Image pauseBoard;
	Image pauseTitle;
	NewButton quitButton;
	NewButton continueButton;
	
	/**
	 * Photo frame overlay, shown during the end sequence once the white flash is at full strength.
	 */
	Image frame;
	/**
	 * White overlay kept invisible at alpha 0 until gameOver fades it in and out as the camera
	 * flash.
	 */
	Image flashCover;
	/**
	 * Starts 100 px below the screen with touch disabled; gameOver slides it up and enables it at
	 * the end of the photo sequence.
	 */
	NewButton done;
	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	
	/**
	 * Opening dialogue panel on ui_stage; a tap on it or on the label jumps the typewriter to the
	 * end, and the next button starts play.
	 */
	Group dialogueGroup;
	Image dialogBox;//对话框
	Label dialogueLabel;
	NewButton nextButton;
	String currentString;//显示文本
	String finalString;//最终文本
	/**
	 * Count of finalString characters currently shown; a tap sets it to the length minus one, so
	 * the next typewriter step shows the full line.
	 */
	int subNumber;
	/**
	 * Seconds since the last typewriter step; one character is added whenever it reaches 0.01 s,
	 * so at most one per frame.
	 */
	float tempTime;
	/**
	 * Half-transparent full-screen cover placed on ui_stage under the pause panel while paused.
	 */
	Image pause_black_cover;
	
	/**
	 * Checklist panel: six checkboxes in two columns, a hidden tick over each, and six prop
	 * pictures, indexed suction pipe, vacuum cleaner, brush, DianZuan, fillings, hammer.
	 */
	Image cue_board;
	Group cueGroup;
	Image[] cue_checkbox;
	Image[] cue_tick;
	Image[] cue_image;
	/**
	 * Shown each time a cue becomes ticked in cueBoardUpdate.
	 */
	ShowGreat great;
	/**
	 * Seconds the checklist has been open (x >= 0); reset when it opens, and at 6 the panel slides
	 * back out.
	 */
	float cueShowTime;
	/**
	 * Guide animation box at the top right of ui_stage; each prop's touchDown starts its animation
	 * and touchUp stops it.
	 */
	GuideGroup guideGroup;
	
	public HippoScreen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}

	/**
	 * Clears to black, then runs logic only while unpaused: before GameStart it advances the
	 * typewriter text, after it runs collisions, the pipe clamp, the checklist and the end test,
	 * in that order. Both stages draw every frame. When isCanSetScreen is set, it unloads this
	 * level's atlas pair and leaves, to loadingResoureScreen with state 50 when
	 * mainGame.pTypeIsLow, or otherwise straight to selectLevelScreen.
	 */
	@Override
	public void render(float delta) {
		// 背景色
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (!gameIsPause) {
			// Runs before GameStart too, so the face is current during the dialogue.
			chooseExpression();
			if(gameIsStart)
			{
				checkCollision();
				update();
				cueBoardUpdate(delta);
				gameOver();
			}
			if(!gameIsStart)
			{
				// 逐字显示对话文本
				tempTime += delta;
				// At 60 fps each delta of about 0.0167 s passes 0.01, so the 68-character line
				// grows by one character per frame and finishes in a little over a second.
				if(tempTime >= 0.01f)
				{
					tempTime = 0;
					// Compares lengths only; once the text is complete, a tap that sets subNumber
					// to length minus one changes nothing, because this test then fails every
					// time.
					if(currentString.length() < finalString.length())
					{
						subNumber++;
						currentString = finalString.substring(0, subNumber);
						dialogueLabel.setText(currentString);
					}
					else 
					{
						// Stops the subtitle sound that show() left looping; this branch, and the
						// showing of the next button, repeat on every tick after the text is
						// complete.
						AudioManager.getInstance().stopSound(assets.sound_subtitle);
						nextButton.setVisible(true);
					}
				}
			}
			// Inside the unpaused branch, so prop slides, odor drifts and the stage-side end
			// actions freeze while paused, while ui_stage below keeps acting.
			stage.act();
		}
		stage.draw();
		ui_stage.act();
		ui_stage.draw();
		

		// The back-key handler in show() sets isCanSetScreen when the back key is pressed while
		// the pause panel is open during play.
		if(isCanSetScreen)
		{
			if(mainGame.pTypeIsLow)
			{
				assets.manager.unload("data/pass9atlas_low.atlas");
				assets.manager.unload("data/bg2atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);				
			}
			else
			{
				assets.manager.unload("data/pass9atlas.atlas");
				assets.manager.unload("data/bg2atlas.atlas");
				mainGame.setScreen(mainGame.selectLevelScreen);				
			}
		}
		// BaseScreen's render runs last, after both stages have drawn.
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {
		
	}

	/**
	 * Rebuilds the whole level each time the screen is shown: loads atlases, calls init, creates
	 * both stages and every actor and listener, starts the subtitle sound and logs FlurryAgent
	 * events. Actor creation depends on fields set earlier in the same call (stage before
	 * initPropsBoard, cue_board before the checklist children), so reordering these blocks breaks
	 * positions or throws.
	 */
	@Override
	public void show() {
		
		// Picks the _low or the full atlas pair by mainGame.pTypeIsLow; every exit path uses the
		// same flag to unload the matching pair.
		if(mainGame.pTypeIsLow)
		{
			if(!assets.manager.isLoaded("data/pass9atlas_low.atlas"))
			{
				// Loads synchronously: update() is polled in a tight loop until the queued atlas
				// is done, and assets.pass9atlas is only reassigned when the atlas was not already
				// loaded.
				assets.manager.load("data/pass9atlas_low.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.pass9atlas = assets.manager.get("data/pass9atlas_low.atlas", TextureAtlas.class);
			}
			if(!assets.manager.isLoaded("data/bg2atlas_low.atlas"))
			{
				assets.manager.load("data/bg2atlas_low.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.bg2atlas = assets.manager.get("data/bg2atlas_low.atlas", TextureAtlas.class);
			}
		}
		else
		{
			if(!assets.manager.isLoaded("data/pass9atlas.atlas"))
			{
				assets.manager.load("data/pass9atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.pass9atlas = assets.manager.get("data/pass9atlas.atlas", TextureAtlas.class);
			}
			if(!assets.manager.isLoaded("data/bg2atlas.atlas"))
			{
				assets.manager.load("data/bg2atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.bg2atlas = assets.manager.get("data/bg2atlas.atlas", TextureAtlas.class);
			}
		}
		
		// init runs before any actor exists, because the listeners built below read guideManager
		// and the flags it resets.
		init();
		/**
		 * 主舞台
		 */
		stage = new GameStage(480, 800, false, batch);
		// Back key, in priority order: a showing Platform full-screen view gets message 16, an
		// open prompt closes, an open store closes, and only during play does it act on the level,
		// where back while paused ends the level through isCanSetScreen and back while playing
		// opens the pause panel.
		stage.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Keys.BACK) {
					if(Platform.isFullScreenSmallShowing())
					{
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					}
					else if(promptGroup.isVisible())
					{
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						// scaleTo without a duration applies at once, so the prompt shrinks to 0.8
						// and hides in the same act.
						promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),Actions.visible(false)));
					}
					else if(storeGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(Actions.sequence(
								Actions.parallel(Actions.fadeOut(0.2f), Actions.scaleTo(0, 0, 0.2f), Actions.moveTo(240, 400, 0.2f)),
								Actions.visible(false)));
						black_cover.addAction(Actions.sequence(Actions.alpha(0, 0.2f),Actions.visible(false)));
					}
					else if(gameIsStart && !gameIsFinish)
					{
						if(pauseGroup.isVisible())
						{
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_button_long);
							isCanSetScreen = true;
							// The level3 event is logged only the first time; the flag stored in
							// the flurry prefs and the flush make that last across runs.
							if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_09", false))
							{
								Map<String, String> parameters = new HashMap<String, String>();
								parameters.put("level3", "level3_09");
								FlurryAgent.logEvent("level", parameters);
								
								Data.getInstance().getFlurryPrefs().putBoolean("level3_09", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						}
						else 
						{
							AudioManager.getInstance().play(assets.sound_button_short);
							if(!Data.getInstance().isAdFree())
							{
								Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
							}
							pauseGroup.setVisible(true);
							pause_black_cover.setVisible(true);
							gameIsPause = true;
						}
					}
				}				
				// InputListener.keyDown returns false, so the key is not marked as handled.
				return super.keyDown(event, keycode);
			}
		});		
		/**
		 * 上层舞台
		 */
		ui_stage = new Stage(480, 800, false, batch);

		// Both stages take input through one multiplexer, with ui_stage listed before stage.
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage,stage);
		Gdx.input.setInputProcessor(multiplexer);
		// 场景图片
		
		background = new Image(
				this.assets.bg2atlas.findRegion("background"));
		stage.addActor(background);

		// The mouth polygon below and several target positions are offsets from this origin (83.5,
		// 240).
		mouth = new Image(this.assets.pass9atlas.findRegion("mouth"));
		mouth.setPosition(83.5f, 240);
		stage.addActor(mouth);

		// Sixteen floats give eight corners; for example, the first corner is (83.5 + 38.5, 240 +
		// 176) = (122, 416).
		vertices = new float[16];// Polygon顶点数组
		// 从最左侧顶点开始，顺时针来填充坐标
		vertices[0] = 83.5f + 38.5f;// x1 1
		vertices[1] = 240 + 176;// y1
		vertices[2] = 83.5f + 89.5f;// x2 2
		vertices[3] = 240 + 207f;// y2
		vertices[4] = 83.5f + 159.5f;// x3 3
		vertices[5] = 240 + 219;// y3
		vertices[6] = 83.5f + 227.5f;// x4 4
		vertices[7] = 240 + 207f;// y4
		vertices[8] = 83.5f + 288.5f;// x5 5
		vertices[9] = 240 + 177;// y5
		vertices[10] = 83.5f + 284.5f;// x6 6
		vertices[11] = 240 + 71;// y6
		vertices[12] = 83.5f + 163.5f;// x7 7
		vertices[13] = 240 + 20;// y7
		vertices[14] = 83.5f + 51.5f;// x8 8
		vertices[15] = 240 + 53;// y8
		rangeOfActivities = new Polygon(vertices);

		water = new CollisionImage(this.assets.pass9atlas
				.findRegion("water"));
		water.setPosition(90, 240+9);
		// The origin is centred horizontally and 10 px up, so the scaling in checkCollision
		// shrinks the water toward that point.
		water.setOrigin(water.getWidth() / 2, 10);
		stage.addActor(water);
		
		cockroach = new Cockroach(
				this.assets.pass9atlas,rangeOfActivities);
		// Turned -90 degrees, then moved 20 px right over 1 s and back over 0.2 s, with pauses,
		// forever; the loop is cleared when the hammer first covers the cockroach.
		cockroach.setPosition(180,240+173+21);
		cockroach.setRotation(-90);
		cockroach.addAction(Actions.forever(Actions.sequence(Actions.delay(0.5f), Actions.moveBy(20, 0, 1),Actions.delay(0.5f), Actions.moveBy(-20, 0, 0.2f), Actions.delay(1f))));
		stage.addActor(cockroach);

		// Added after the mouth, water and cockroach, so the hippo image draws over them; stage
		// draw order follows addActor order.
		hippo = new Image(
				this.assets.pass9atlas.findRegion("hippo"));// 河马
		hippo.setPosition(33,0);
		stage.addActor(hippo);
		
		// 表情
		expressionAct = new ExpressionAct();
		// Added after the hippo, so the face draws on top of it.
		stage.addActor(expressionAct);
		
		// 气味
		odor1 = new Odor(
				this.assets.pass9atlas, 1);
		odor1.setPosition(55 + 89, 240+90);
		odor1.setScale(0.9f);
		// Each odor runs a drift loop and a scale pulse at the same time; every drift loop sums to
		// zero (odor1: -10+30-20 in x, -20+5+15 in y), so odors circle their start point.
		odor1.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-10, -20, 2f),Actions.moveBy(30, 5, 2f), Actions.moveBy(-20, 15, 2f))));
		odor1.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.8f, 0.8f, 1),Actions.scaleTo(0.9f, 0.9f, 1))));
		stage.addActor(odor1);

		odor2 = new Odor(
				this.assets.pass9atlas, 2);
		odor2.setPosition(160 + 57, 240 + 69 + 0);
		odor2.setScale(0.5f);
		odor2.addAction(Actions.forever(Actions.sequence(Actions.moveBy(10, 5, 1f),Actions.moveBy(5, -10, 1f), Actions.moveBy(-15, 5, 1f))));
		odor2.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.6f, 0.6f, 1.2f),Actions.scaleTo(0.5f, 0.5f, 1.2f))));
		stage.addActor(odor2);

		odor3 = new Odor(
				this.assets.pass9atlas, 3);
		odor3.setPosition(229, 240 + 94 + 0);
		odor3.setScale(0.7f);
		odor3.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-20, 10, 1.5f),Actions.moveBy(20, -10, 1.5f))));
		odor3.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.6f, 0.6f, 2),Actions.scaleTo(0.7f, 0.7f, 2))));
		stage.addActor(odor3);

		// 牙齿
		toothUp_0 = new CollisionImage(this.assets.pass9atlas
				.findRegion("toothup", 0));
		toothUp_0.setPosition(67 + 83, 240 + 162);
		// Shakes -1, +2, -1 px (net 0) over 0.4 s, then waits 2.8 s, forever; tartarUp_0 gets the
		// same loop so the pair moves as one.
		toothUp_0.addAction(Actions.sequence(Actions.forever(Actions.sequence(Actions.moveBy(-1, 0, 0.1f), Actions.moveBy(2, 0, 0.2f), Actions.moveBy(-1, 0, 0.1f), Actions.delay(2.8f)))));
		stage.addActor(toothUp_0);
		// A new TextureRegion is flipped so the atlas region used by toothUp_0 stays unflipped.
		TextureRegion region = new TextureRegion(this.assets.pass9atlas
				.findRegion("toothup", 0));
		region.flip(true, false);
		toothUp_1 = new CollisionImage(region);
		toothUp_1.setPosition(285, 240 + 162);
		stage.addActor(toothUp_1);
		
		tartarUp_0 = new CollisionImage(this.assets.pass9atlas.findRegion("tartarup",0));
		tartarUp_0.setPosition(67 + 83, 436);
		tartarUp_0.addAction(Actions.sequence(Actions.forever(Actions.sequence(Actions.moveBy(-1, 0, 0.1f), Actions.moveBy(2, 0, 0.2f), Actions.moveBy(-1, 0, 0.1f), Actions.delay(2.8f)))));
		stage.addActor(tartarUp_0);
		
		tartarUp_1 = new CollisionImage(this.assets.pass9atlas.findRegion("tartarup",1));
		tartarUp_1.setPosition(285, 430);
		stage.addActor(tartarUp_1);
		
		tartarDown_1 = new CollisionImage(this.assets.pass9atlas.findRegion("tartardown",1));
		tartarDown_1.setPosition(265, 241);
		stage.addActor(tartarDown_1);
		// 牙洞
		decay1 = new Decay(
				this.assets.pass9atlas.findRegion("decay2", 0),
				this.assets.pass9atlas.findRegion("decay2", 1),
				this.assets.pass9atlas.findRegion("fillings_effect"));
		// Placed relative to toothUp_1, 20 px right and 25 px up from it.
		decay1.setPosition(toothUp_1.getX() + 20, toothUp_1.getY() + 25);
		stage.addActor(decay1);
		// A single flash on the game stage used by the brush; removeDisease instead uses pooled
		// flashes on ui_stage.
		flashEfMg = new FlashEffectManager();
		stage.addActor(flashEfMg);
		// 放置道具区域
		initPropsBoard();
		board = new Image(assets.publicatlas.findRegion("board"));
		board.setPosition(-20, 0);
		propsBoard.addActor(board);
		
		board2 = new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);
		
		Button.ButtonStyle left_boardStyle = new Button.ButtonStyle();
		left_boardStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_flip"));
		left_board = new NewButton(left_boardStyle);
		left_board.setPosition(0, 154);
		// Ignored while isUsingProp is set; it slides both pages right by a net 480 and shows
		// right_board again when propsBoard's slide ends.
		left_board.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!isUsingProp)
				{
					left_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f,Interpolation.pow2Out), Actions.moveBy(-30, 0, 0.2f,Interpolation.pow2), Actions.moveBy(10, 0, 0.2f,Interpolation.pow2),Actions.run(new Runnable() {
						@Override
						public void run() {
							right_board.setVisible(true);
						}
					})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f,Interpolation.pow2Out), Actions.moveBy(-30, 0, 0.2f,Interpolation.pow2), Actions.moveBy(10, 0, 0.2f,Interpolation.pow2)));
				}
			}
		});
		// Hidden at the start because the first page is the one on screen.
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);
		
		Button.ButtonStyle right_boardStyle = new Button.ButtonStyle();
		TextureRegion region_board = new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		region_board.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(region_board);
		right_board = new NewButton(right_boardStyle);
		// Sits at the right edge of propsBoard, so it is reachable while the first page is shown.
		right_board.setPosition(480 - right_board.getWidth(), 154);
		right_board.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!isUsingProp)
				{
					right_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f,Interpolation.pow2Out), Actions.moveBy(30, 0, 0.2f,Interpolation.pow2), Actions.moveBy(-10, 0, 0.2f,Interpolation.pow2),Actions.run(new Runnable() {
						@Override
						public void run() {
							left_board.setVisible(true);
						}
					})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f,Interpolation.pow2Out), Actions.moveBy(30, 0, 0.2f,Interpolation.pow2), Actions.moveBy(-10, 0, 0.2f,Interpolation.pow2)));
				}
			}
		});
		propsBoard.addActor(right_board);

		// 吸水管
		suction_pipePoint = new Vector2();
		// 道具1-吸水管
		suction_pipe = new Image(
				this.assets.pass9atlas.findRegion("suction_pipe"));
		// With propsNum = 5 this is 2400 / 6 = 400, so the pipe centres at x = 400, the fifth of
		// five slots 80 px apart, and hangs 120 px below the group's origin.
		suction_pipe.setPosition(2400 / (propsNum + 1) - suction_pipe.getWidth()
				/ 2, -120);
		suction_pipe.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				// Returning false refuses the touch, so this listener gets no drag or touchUp for
				// it.
				if(isUsingProp)
				{
					return false;
				}
				// Raising the group and then the pipe keeps the dragged pipe above the other page
				// and the mouth actors.
				propsBoard.toFront();
				suction_pipe.toFront();
				// 用于跟踪道具移动轨迹
				touchX = x;
				touchY = y;
				guideGroup.show(guideManager.suction_pipeGuideAnimation);
				
	            // Closes the checklist to x = -131 if it is open; every prop does this on pickup.
	            if(cueGroup.getX()>=0)
	            {
	            	cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
	            }
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,int pointer) {
				// x and y are local to the moving pipe, so adding x - touchX keeps the grabbed
				// point under the finger; for example, grabbed at (20, 30) with the finger now at
				// local (25, 28), the pipe moves by (+5, -2).
				float x0 = suction_pipe.getX();
				float y0 = suction_pipe.getY();

				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				suction_pipe.setPosition(x0, y0);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				// Release stops suction sound and face at once, even mid-drain; the pipe then
				// glides back to its slot in 0.2 s.
				AudioManager.getInstance().stopSound(assets.sound_suction_pipe_working);
				state = 0;
				guideGroup.stop();
				suction_pipe.addAction(Actions.moveTo(
						2400 / (propsNum + 1) - suction_pipe.getWidth() / 2,
						-120, 0.2f));
			}
		});
		propsBoard.addActor(suction_pipe);
		
		// 道具3-吸尘器
		vacuumCleaner = new VacuumCleaner(
				this.assets.pass9atlas);
		// Slot 1920 / 6 = 320, the fourth of the five.
		vacuumCleaner.setPosition(
				1920 / (propsNum + 1) - vacuumCleaner.getWidth() / 2, -10);
		// Stores the slot that reset() returns to on touchUp.
		vacuumCleaner.setResetPosition(
				1920 / (propsNum + 1) - vacuumCleaner.getWidth() / 2, -10);
		vacuumCleaner.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp)
				{
					return false;
				}
				// 用于跟踪道具移动轨迹
				touchX = x;
				touchY = y;
				guideGroup.show(guideManager.vacuumCleanerGuideAnimation);
				propsBoard.toFront();
				// Plays the opening sound, and 1 s later swaps it for the looping sound.
				vacuumCleaner.addAction(Actions.sequence(Actions.run(new Runnable() {
					@Override
					public void run() {
						AudioManager.getInstance().play(assets.sound_vacuumcleaner_open);
					}
				}),Actions.delay(1),Actions.run(new Runnable() {
					@Override
					public void run() {
						AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_open);
						AudioManager.getInstance().loop(assets.sound_vacuumcleaner_loop);
					}
				})));
				// 吸尘器被拖起时调整为正常状态（即从移动图片切换到静止图片）
				vacuumCleaner.isTouched = true;
				vacuumCleaner.toFront();
				if(cueGroup.getX()>=0)
	            {
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
	            }
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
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

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				guideGroup.stop();
				// 拖动结束后把吸尘器设为移动状态（即从静止图片切换到移动图片）
				vacuumCleaner.isTouched = false;
				AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_loop);
				// 使其回归到原位
				vacuumCleaner.reset();
			}
		});
		propsBoard.addActor(vacuumCleaner);
		
		// 道具5-刷子
		brush = new Brush(this.assets.pass9atlas,this.assets);
		// Slot 480 / 6 = 80 on the second page.
		brush.setPosition(
				480 / (propsNum + 1) - brush.getWidth() / 2 , -10);
		brush.setResetPosition(
				480 / (propsNum + 1) - brush.getWidth() / 2 , -10);
		brush.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp)
				{
					return false;
				}
				// 用于跟踪道具移动轨迹
				touchX = x;
				touchY = y;
				guideGroup.show(guideManager.brushGuideAnimation);
				propsBoard2.toFront();
				brush.toFront();
				if(cueGroup.getX()>=0)
	            {
	            	cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
	            }
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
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

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				guideGroup.stop();
				// 使其回归到原位
				brush.reset();
			}

		});
		brush.addListener(new ActorGestureListener() {
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				// Each tartar keeps its own direction and distance. The isVisible and alpha > 0 checks
				// stop a removed tartar from being brushed again.
				if (tartarDown_1.getRectangle().overlaps(brush.getRectangle())
						&&tartarDown_1.isVisible() && tartarDown_1.getColor().a > 0) {
					// 只有刷子换向时才计入刷动距离
					if(brushpanDirection1*deltaY <= 0)
					{
						brush.brush();
						// Each counted stroke adds |deltaY|, capped at 0.75 of the tartar height,
						// and alpha is 1 minus distance over three heights; for a height of 40 the
						// cap is 30 and the divisor 120, so the tartar vanishes once the distance
						// reaches 96 (alpha 0.2), after at least four counted strokes.
						if(Math.abs(deltaY) >= tartarDown_1.getHeight()*0.75)
						{
							brushpanDistance1 += tartarDown_1.getHeight()*0.75;
						}
						else brushpanDistance1 += Math.abs(deltaY);
						if(1f - brushpanDistance1/(3*tartarDown_1.getHeight()) > 0.2)
						{
							tartarDown_1.getColor().a = 1f - brushpanDistance1/(3*tartarDown_1.getHeight());
						}
						else{
							// Shows the stage flash at a fixed point near this tartar and hides
							// it; from then on the isVisible check skips it.
							flashEfMg.showFlash(290, 271);
							tartarDown_1.getColor().a = 0;
							tartarDown_1.setVisible(false);
						}
					}
					// Stored on every pan over this tartar, counted or not, so the next reversal
					// is measured from the latest move.
					brushpanDirection1 = deltaY;
				}
				
				// Same rule for tartarUp_0 with its own counters; one pan can brush several
				// tartars if the brush overlaps them all.
				if (tartarUp_0.getRectangle().overlaps(brush.getRectangle())
						&&tartarUp_0.isVisible() && tartarUp_0.getColor().a > 0) 
				{	
					if(brushpanDirection2*deltaY <= 0)
					{
						brush.brush();
						if(Math.abs(deltaY) >= tartarUp_0.getHeight()*0.75)
						{
							brushpanDistance2 += tartarUp_0.getHeight()*0.75;
						}
						else brushpanDistance2 += Math.abs(deltaY);
						if(1f - brushpanDistance2/(3*tartarUp_0.getHeight()) > 0.2)
						{
							tartarUp_0.getColor().a = 1f - brushpanDistance2/(3*tartarUp_0.getHeight());
						}
						else{
							flashEfMg.showFlash(175, 432);
							tartarUp_0.getColor().a = 0;
							tartarUp_0.setVisible(false);
						}
					}
					brushpanDirection2 = deltaY;
				}
				if (tartarUp_1.getRectangle().overlaps(brush.getRectangle())
						&&tartarUp_1.isVisible() && tartarUp_1.getColor().a > 0) {
					if(brushpanDirection3*deltaY <= 0)
					{
						brush.brush();
						if(Math.abs(deltaY) >= tartarUp_1.getHeight()*0.75)
						{
							brushpanDistance3 += tartarUp_1.getHeight()*0.75;
						}
						else brushpanDistance3 += Math.abs(deltaY);
						if(1f - brushpanDistance3/(3*tartarUp_1.getHeight()) > 0.2)
						{
							tartarUp_1.getColor().a = 1f - brushpanDistance3/(3*tartarUp_1.getHeight());
						}
						else{
							flashEfMg.showFlash(310, 432);
							tartarUp_1.getColor().a = 0;
							tartarUp_1.setVisible(false);
						}
					}
					brushpanDirection3 = deltaY;
				}	
			}
		});
		propsBoard2.addActor(brush);
		
		// 道具6-牙钻
		dianZuan = new DianZuan(this.assets.pass9atlas,this.assets);
		// Slot 960 / 6 = 160, centred by the static region's width rather than the actor's width.
		dianZuan.setPosition(960 / (propsNum + 1) - dianZuan.staticDianZuan.getRegionWidth()/2, -10);
		dianZuan.setResetPosition(960 / (propsNum + 1) - dianZuan.staticDianZuan.getRegionWidth()/2, -10);
		dianZuan.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp)
				{
					return false;
				}
				touchX = x;
				touchY = y;
				guideGroup.show(guideManager.dianZuanGuideAnimation);
				propsBoard.toFront();
				dianZuan.isTouched = true;
				dianZuan.toFront();
				// Moving on pickup; checkCollision then switches it between Working and Moving.
				dianZuan.setState(DianZuan.DianZuanState.Moving);
				// The frightened face (state 1) is set 0.5 s after pickup.
				dianZuan.addAction(Actions.sequence(Actions.delay(0.5f),Actions.run(new Runnable() {
					@Override
					public void run() {
						state = 1;
					}
				})));
				if(cueGroup.getX()>=0)
	            {
	            	cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
	            }
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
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

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				// Clears state and the isTouched flag that checkCollision reads, then reset()
				// moves the drill home.
				state = 0;
				guideGroup.stop();
				dianZuan.isTouched = false;
				dianZuan.reset();
			}
		});		
		propsBoard.addActor(dianZuan);
		
		// 道具7-补牙液
		fillings = new Fillings(this.assets.pass9atlas,this.assets);
		// Slot 1440 / 6 = 240.
		fillings.setPosition(1440 / (propsNum + 1) - fillings.getWidth() / 2, 0);
		fillings.setResetPosition(1440 / (propsNum + 1) - fillings.getWidth() / 2, 0);
		fillings.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp)
				{
					return false;
				}
				// 用于跟踪道具移动轨迹
				touchX = x;
				touchY = y;
				guideGroup.show(guideManager.fillingsGuideAnimation);
				propsBoard.toFront();
				fillings.isTouched = true;
				fillings.toFront();
				if(cueGroup.getX()>=0)
	            {
	            	cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
	            }
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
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

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				guideGroup.stop();
				fillings.isTouched = false;
				fillings.reset();
			}
		});
		propsBoard.addActor(fillings);

		// 道具8-锤子
		hammer = new Hammer(this.assets.pass9atlas);
		// Slot 480 / 6 = 80, the same x as the brush on the other page.
		hammer.setPosition(480 / (propsNum + 1) - hammer.getWidth() / 2, 0);
		hammer.setResetPosition(480 / (propsNum + 1) - hammer.getWidth() / 2,0);
		hammer.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp)
				{
					return false;
				}
				touchX = x;
				touchY = y;
				guideGroup.show(guideManager.hammerGuideAnimation);
				propsBoard.toFront();
				hammer.setTouchState(true);
				hammer.toFront();
				hammer.move();
				hammer.addAction(Actions.sequence(Actions.delay(0.5f),Actions.run(new Runnable() {
					@Override
					public void run() {
						state = 1;
					}
				})));
				if(cueGroup.getX()>=0)
	            {
	            	cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
	            }
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float x0 = hammer.getX();
				float y0 = hammer.getY();

				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				hammer.setPosition(x0, y0);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				state = 0;
				guideGroup.stop();
				hammer.setTouchState(false);
				hammer.reset();// 使其回归到原位
			}

		});
		propsBoard.addActor(hammer);
		
		// BaseScreen's clear group is faded in by GameStart, faded out at the end, and disabled by
		// cueBoardUpdate once all six cues are ticked.
		initClear();
		
		cueGroup = new Group();
		// Acts only when no slide is running; x <= -50 counts as closed, so a tap opens the panel
		// to x = 0 and resets the 6 s timer, and otherwise closes it to -131.
		cueGroup.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(cueGroup.getActions().size == 0)
				{
					if(cueGroup.getX() <= -50)
					{
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730-cue_board.getHeight(), 0.3f));
					}
					else 
					{
						cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		// Opens on a rightward fling while closed and closes on a leftward fling while open, under
		// the same no-running-slide rule.
		cueGroup.addListener(new ActorGestureListener()
		{
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if(cueGroup.getActions().size == 0)
				{
					if(cueGroup.getX() <= -50 && velocityX > 0)
				    {
						cueShowTime = 0;
				    	cueGroup.addAction(Actions.moveTo(0, 730-cue_board.getHeight(), 0.3f));
				    }
				    else if(cueGroup.getX() > -50 && velocityX < 0)
				    {
				    	cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				    }
				}
			}
		});
		stage.addActor(cueGroup);
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Starts fully off the left edge (x = minus its width); GameStart slides it to x = 0.
		cueGroup.setPosition(0-cue_board.getWidth(), 730-cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth()/2, cue_board.getHeight()/2);
		
		cue_checkbox = new Image[6];
		for (int i = 0; i < cue_checkbox.length; i++) 
		{
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// i % 2 picks the column (x = 45 or 103) and i / 2 picks the row, 45 px apart starting
			// 55 px below the top; for example, i = 3 sits at (103, height - 100).
			cue_checkbox[i].setPosition(i%2*58+45, cue_board.getHeight()-55-i/2*45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		cue_tick = new Image[6];
		for (int i = 0; i < cue_tick.length; i++) 
		{
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(i%2*58+45, cue_board.getHeight()-55-i/2*45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2, cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		
		cue_image = new Image[6];
		cue_image[0] = new Image(assets.pass9atlas.findRegion("cue_suction_pipe"));
		cue_image[1] = new Image(assets.pass9atlas.findRegion("cue_vacuumcleaner"));
		cue_image[2] = new Image(assets.pass9atlas.findRegion("cue_brush"));
		cue_image[3] = new Image(assets.pass9atlas.findRegion("cue_dianzuan"));
		cue_image[4] = new Image(assets.pass9atlas.findRegion("cue_fillings"));
		cue_image[5] = new Image(assets.pass9atlas.findRegion("cue_hammer"));	
		for (int i = 0; i < cue_image.length; i++) 
		{
			// Each picture sits 35 px left of and 5 px lower than its checkbox.
			cue_image[i].setPosition(i%2*58+10, cue_board.getHeight()-60-i/2*45);
			cueGroup.addActor(cue_image[i]);
		}
		
		great = new ShowGreat(assets.publicatlas);	
		ui_stage.addActor(great);
		
		guideGroup = new GuideGroup(assets.publicatlas);	
		// Top-right corner with a 10 px margin.
		guideGroup.setPosition(470-guideGroup.getWidth(), 790-guideGroup.getHeight());
		ui_stage.addActor(guideGroup);
		
		// 暂停按钮
		Button.ButtonStyle pauseButtonStyle = new Button.ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		// Starts off screen at x = -90; GameStart slides it in to x = 10.
		pauseButton.setPosition(-90, 800- pauseButton.getHeight()-10);
		pauseButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!gameIsFinish)
				{
					AudioManager.getInstance().play(assets.sound_button_short);
					if(!Data.getInstance().isAdFree())
					{
						// Message 5 goes to the Platform handler unless Data.isAdFree() is true.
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
		// An empty ClickListener makes ui_stage treat touches on the cover as handled while it is
		// visible.
		pause_black_cover.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) {}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);
		
		pauseGroup = new Group();
		pauseGroup.setPosition(50, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		
		NinePatch skin = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		// With 20 px edges and a 160 px middle, the board is 200 px tall.
		skin.setMiddleHeight(160);
		pauseBoard = new Image(skin);
		pauseGroup.addActor(pauseBoard);
		
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// Centred horizontally, with half the title above the board's top edge.
		pauseTitle.setPosition(pauseBoard.getWidth()/2-pauseTitle.getWidth()/2, 
				pauseBoard.getHeight()-pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle);
		
		Button.ButtonStyle quitButtonStyle = new Button.ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);	
		quitButton.setPosition(40, 40);
		// Leaves at once, unloading the same atlas pair show() loaded, and logs the level3 event
		// only once, like the back-key exit.
		quitButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if(mainGame.pTypeIsLow)
				{
					assets.manager.unload("data/pass9atlas_low.atlas");
					assets.manager.unload("data/bg2atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);				
				}
				else
				{
					assets.manager.unload("data/pass9atlas.atlas");
					assets.manager.unload("data/bg2atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);	
				}
				if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_09", false))
				{
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("level3", "level3_09");
					FlurryAgent.logEvent("level", parameters);
					
					Data.getInstance().getFlurryPrefs().putBoolean("level3_09", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);
		
		Button.ButtonStyle continueButtonStyle = new Button.ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);	
		continueButton.setPosition(pauseBoard.getWidth()-continueButton.getWidth()-40, 40);
		continueButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// Message 6 goes to the Platform handler on every resume, with no ad-free check.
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
		
		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));	
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
		
		Button.ButtonStyle buttondoneStyle = new Button.ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// Centred horizontally but 100 px below the screen until gameOver slides it up.
		done.setPosition(240-done.getWidth()/2, -100);
		done.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				
				if(mainGame.pTypeIsLow)
				{
					assets.manager.unload("data/pass9atlas_low.atlas");
					assets.manager.unload("data/bg2atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);					
				}
				else
				{
					assets.manager.unload("data/pass9atlas.atlas");
					assets.manager.unload("data/bg2atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);	
				}			
			}		
		});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);
		
		flashSpine = new FlashSpine(assets,batch);
		ui_stage.addActor(flashSpine);
		photoSpine = new PhotoSpine(assets,batch);
		ui_stage.addActor(photoSpine);
		
		dialogueGroup = new Group();
		dialogueGroup.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Length minus one, so the next typewriter step completes the line.
				subNumber = finalString.length()-1;
			}
		});
		ui_stage.addActor(dialogueGroup);
		
		dialogBox = new Image(assets.prepareatlas.findRegion("dialog_box"));
		dialogueGroup.setPosition(240-dialogBox.getWidth()/2, 10);
		dialogueGroup.addActor(dialogBox);
		
		Label.LabelStyle dialogueLabelStyle = new Label.LabelStyle();
		dialogueLabelStyle.font = assets.font_35;
		dialogueLabelStyle.fontColor = Color.DARK_GRAY;
		
		currentString = "";
		finalString = "Mr.hippo needs a mouth care which is an arduous task with some bugs!";
		dialogueLabel = new Label(currentString, dialogueLabelStyle);
		dialogueLabel.setPosition(10, dialogBox.getHeight()-dialogueLabel.getTextBounds().height-20);
		dialogueLabel.setWidth(dialogBox.getWidth()-20);
		dialogueLabel.setWrap(true);
		dialogueLabel.setAlignment(Align.top | Align.left, 1000);
		dialogueLabel.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) {
				subNumber = finalString.length()-1;
			}
		});
		dialogueGroup.addActor(dialogueLabel);
		
		Button.ButtonStyle nextButtonStyle = new Button.ButtonStyle();
		nextButtonStyle.up = new TextureRegionDrawable(assets.prepareatlas.findRegion("button_next"));
		nextButton = new NewButton(nextButtonStyle);
		nextButton.setPosition(dialogBox.getWidth()-nextButton.getWidth()-10, 10);
		nextButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				GameStart();
			}
		});
		dialogueGroup.addActor(nextButton);
		nextButton.setVisible(false);
		
		// Loops until render sees the full text.
		AudioManager.getInstance().loop(assets.sound_subtitle);
		
		super.show();
		
		// level1 is logged only on the first show, tracked by the flurry prefs; relevel1 below is
		// logged on every show.
		if(!Data.getInstance().getFlurryPrefs().getBoolean("level1_09", false))
		{
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("level1", "level1_09");
			FlurryAgent.logEvent("level", parameters);
			
			Data.getInstance().getFlurryPrefs().putBoolean("level1_09", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("relevel1", "relevel1_09");
		FlurryAgent.logEvent("relevel", parameters);
	}

	@Override
	public void hide() {
		super.hide();
		
		// Removes all game-stage actors and their actions; show() builds everything again next
		// time.
		stage.clear();
	}

	@Override
	public void pause() {
		// Invoked when your application is paused.		
	}

	@Override
	public void resume() {
		// Invoked when your application is resumed after pause.
	}

	@Override
	public void dispose() {
		super.dispose();
		// stage exists only after the first show(), hence the null check.
		if(stage != null)stage.dispose();				
	}

	/**
	 * Resets every per-run flag, counter and timer and builds the managers and flashPool, so a
	 * replay starts fresh.
	 */
	void init()
	{
		expressionManager = new ExpressionManager(assets.pass9atlas, 9);
		guideManager = new GuideManager(assets.pass9atlas, 9);
		
		gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;
		state = 0;
		// 1 keeps the first default face (pass9state0_0) until a tool raises it.
		fear_value = 1;
		
		isUsingProp = false;
		acceleration = 0.5f;
		brushpanDirection1 = 0;
		brushpanDirection2 = 0;
		brushpanDirection3 = 0;
		brushpanDistance1 = 0;
		brushpanDistance2 = 0;
		brushpanDistance3 = 0;
		
		isUseDianZuan = false;
		isUseSuctionPipe = false;
		isUseHammer = false;
		toothUp_0IsHit = false;
		isSunking = false;
		cueShowTime = 0;
		
		subNumber = 0;
		tempTime = 0;
		
		// Reuses FlashEffectManager actors for RemoveFlash instead of creating one per flash.
		flashPool = new Pool<FlashEffectManager>()
		{
			@Override
			protected FlashEffectManager newObject () {
				return new FlashEffectManager();
			}
		};
	}
	
	/**
	 * Hides the dialogue, plays the start sound and slides the pause button to x = 10, the
	 * checklist to x = 0 and the first page to y = 0 over 0.5 s; Actions.after delays the menu
	 * music until the pause button's other actions finish.
	 */
	void GameStart()
	{
		gameIsStart = true;
		dialogueGroup.setVisible(false);
		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5f, Interpolation.pow2Out));
		pauseButton.addAction(Actions.after(Actions.run(new Runnable() {
			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));
		cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(), 0.5f, Interpolation.pow2Out));
		propsBoard.addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.pow2Out));
		fadeInClear();
	}
	
	/**
	 * Creates both prop pages with fling-to-switch listeners and adds them to stage, so it must
	 * run after stage exists.
	 */
	void initPropsBoard()
	{
		propsBoard = new Group();
		propsBoard.setPosition(0,-250);
		propsBoard.addListener(new ActorGestureListener()
		{
			boolean isFling = false;
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// A fling counts only if it is fast sideways (|vx| >= 500), mostly flat (|vy| <=
				// 250), no prop is in use, no slide is running, and it points left while the first
				// page is on screen (x >= -200).
				if(Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250 && !isUsingProp)
			    {
					if(propsBoard.getActions().size == 0 && velocityX < 0 && propsBoard.getX() >= -200)
				    {
						isFling = true;
				    }
			    }
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isFling && y <= 154)
				{
					right_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f,Interpolation.pow2Out), Actions.moveBy(30, 0, 0.2f,Interpolation.pow2), Actions.moveBy(-10, 0, 0.2f,Interpolation.pow2),Actions.run(new Runnable() {
						@Override
						public void run() {
							left_board.setVisible(true);
						}
					})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f,Interpolation.pow2Out), Actions.moveBy(30, 0, 0.2f,Interpolation.pow2), Actions.moveBy(-10, 0, 0.2f,Interpolation.pow2)));
				}
				// Reset on every touchUp, so a fling only counts for the touch it happened in; the
				// switch itself needs touchUp at y <= 154 in group coordinates.
				isFling = false;
			}
		});
		stage.addActor(propsBoard);
		propsBoard2 = new Group();
		propsBoard2.setPosition(480,0);
		propsBoard2.addListener(new ActorGestureListener()
		{
			boolean isFling = false;
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if(Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250 && !isUsingProp)
			    {
					// Reads propsBoard's actions and x, not its own, so both pages agree on which
					// one is showing; a rightward fling counts only once propsBoard is past -200.
					if(propsBoard.getActions().size == 0 && velocityX > 0 && propsBoard.getX() < -200)
				    {
						isFling = true;
				    }
			    }
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isFling && y <= 154)
				{
					left_board.setVisible(false);
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f,Interpolation.pow2Out), Actions.moveBy(-30, 0, 0.2f,Interpolation.pow2), Actions.moveBy(10, 0, 0.2f,Interpolation.pow2),Actions.run(new Runnable() {
						@Override
						public void run() {
							right_board.setVisible(true);
						}
					})));
					propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f,Interpolation.pow2Out), Actions.moveBy(-30, 0, 0.2f,Interpolation.pow2), Actions.moveBy(10, 0, 0.2f,Interpolation.pow2)));
				}
				isFling = false;
			}
		});
		stage.addActor(propsBoard2);
	}
	
	/**
	 * Splits the 480-px width into propsNum + 1 = 6 slots, so each prop slot is k × 480 / 6 for k
	 * from 1 to 5.
	 */
	int propsNum = 5;//道具数
	/**
	 * True while an odor is being pulled into the vacuum cleaner; no other odor can start until
	 * that animation's callback clears it.
	 */
	boolean isSunking = false;
	/**
	 * Per-frame tool logic during play: the suction pipe drains water, the held vacuum cleaner
	 * swallows one odor at a time, the DianZuan drills decay1, Fillings fills the drilled hole and
	 * the hammer hits the cockroach. Each branch also sets state for the face and raises
	 * fear_value once per tool.
	 */
	public void checkCollision() {	
		suction_pipePoint.set(suction_pipe.getX(),
				suction_pipe.getY() + suction_pipe.getHeight() - 10);
		// isTouched is true for any finger down, not only one holding the pipe; the outlet must
		// also lie inside the visible water's rectangle.
		if (Gdx.input.isTouched()
				&& water.getRectangle().contains(
						suction_pipePoint)
				&& water.isVisible()) {
			// The loop sound starts only on the change into state 3, so it is not restarted every
			// frame.
			if(state != 3)
			{
				AudioManager.getInstance().loop(assets.sound_suction_pipe_working);			
			}
			state = 3;
			if(!isUseSuctionPipe){
				isUseSuctionPipe = true;
				fear_value++;
			}
			// Water sinks 10 px per second (20 × delta / 2) but is not moved below y = 229.
			if(water.getY() - Gdx.graphics.getDeltaTime()*20/2 >= 229)
			water.setY(water.getY() - Gdx.graphics.getDeltaTime()*20/2);
			// Scale drops by acceleration × delta / 4 per frame; for example, at scale 1
			// acceleration is 0.5, giving 0.125 per second, and at scale 0.5 it is 1.0, giving
			// 0.25 per second.
			water.setScale(water.getScaleX()-acceleration*Gdx.graphics.getDeltaTime()/4);
			acceleration = 0.5f+(1-water.getScaleX());
			// The water is hidden once another step of acceleration × delta / 5 would take its
			// scale to 0 or below.
			if(water.getScaleX()-acceleration*Gdx.graphics.getDeltaTime()/5 <= 0)
			{
				AudioManager.getInstance().stopSound(assets.sound_suction_pipe_working);
				water.setVisible(false);
			}
		}
		else {
			// State falls back to 0 only if suction set it, so other tools' faces are left alone.
			if(state == 3)
			{
				AudioManager.getInstance().stopSound(assets.sound_suction_pipe_working);
				state = 0;
			}
		}
		
		if(vacuumCleaner.isTouched){
			// Odors are checked in order odor1, odor2, odor3; only the first overlapping one is
			// handled in a frame, and only if no swallow is already running.
			if(odor1.isVisible() && odor1.getRectangle().overlaps(vacuumCleaner.getRectangle())){
				if(!isSunking && odor1.isVisible()){
					isSunking = true;
					odor1.toFront();
					propsBoard.toFront();
					vacuumCleaner.toFront();
					// clearActions stops the drift and pulse loops; the odor then moves to the
					// nozzle (25 px in from the cleaner's left, 20 px below its top) and scales to
					// 0 over 0.3 s, and Actions.after hides it and clears isSunking once both
					// finish.
					odor1.clearActions();
					odor1.addAction(Actions.moveTo(vacuumCleaner.getX()+25-odor1.getWidth()/2, vacuumCleaner.getY()+vacuumCleaner.getHeight()-20-odor1.getHeight()/2, 0.3f));
					odor1.addAction(Actions.scaleTo(0, 0, 0.3f));
					odor1.addAction(Actions.after(Actions.run(new Runnable() {
						@Override
						public void run() {
							odor1.setVisible(false);
							isSunking = false;
						}
					})));
				}
			}else if(odor2.isVisible() && odor2.getRectangle().overlaps(vacuumCleaner.getRectangle())){
				if(!isSunking && odor2.isVisible()){
					isSunking = true;
					odor2.toFront();
					propsBoard.toFront();
					vacuumCleaner.toFront();
					odor2.clearActions();
					odor2.addAction(Actions.moveTo(vacuumCleaner.getX()+25-odor2.getWidth()/2, vacuumCleaner.getY()+vacuumCleaner.getHeight()-20-odor2.getHeight()/2, 0.3f));
					odor2.addAction(Actions.scaleTo(0, 0, 0.3f));
					odor2.addAction(Actions.after(Actions.run(new Runnable() {
						@Override
						public void run() {
							odor2.setVisible(false);
							isSunking = false;
						}
					})));
				}
			}else if(odor3.getRectangle().overlaps(vacuumCleaner.getRectangle())){
				if(!isSunking && odor3.isVisible()){
					isSunking = true;
					odor3.toFront();
					propsBoard.toFront();
					vacuumCleaner.toFront();
					odor3.clearActions();
					odor3.addAction(Actions.moveTo(vacuumCleaner.getX()+25-odor3.getWidth()/2, vacuumCleaner.getY()+vacuumCleaner.getHeight()-20-odor3.getHeight()/2, 0.3f));
					odor3.addAction(Actions.scaleTo(0, 0, 0.3f));
					odor3.addAction(Actions.after(Actions.run(new Runnable() {
						@Override
						public void run() {
							odor3.setVisible(false);
							isSunking = false;
						}
					})));
				}
			}
		}
		
		// The drill tip must lie inside decay1 while held; beHealing is called every such frame,
		// and Working holds only while the decay layer's alpha is above 0.
		if(dianZuan.isTouched && decay1.getRectangle().contains(dianZuan.getZuantouPoint()))
		{
			decay1.beHealing();
			if(decay1.decay.getColor().a > 0)
			{
				dianZuan.setState(DianZuan.DianZuanState.Working);
				state = 2;
				if(!isUseDianZuan)
				{
					fear_value++;
					isUseDianZuan = true;
				}
			}
			else 
			{
				dianZuan.setState(DianZuan.DianZuanState.Moving);
				// Resets only a face that drilling set, so the frightened face from pickup stays.
				if(state == 2)state = 0;
			}
		}		
		else 
		{
			if(dianZuan.getState()==DianZuan.DianZuanState.Working)dianZuan.setState(DianZuan.DianZuanState.Moving);
			// Off the decay the drill returns to Moving, and state 2 falls back to 0 only while
			// the drill is still held.
			if(state == 2 && dianZuan.isTouched)state = 0;
		}

		if(fillings.isTouched)
		{
			// Filling applies only after drilling has cleared the decay (alpha <= 0), while
			// overlapping decay1, and while the cavity layer still shows.
			if(decay1.decay.getColor().a <= 0 && decay1.getRectangle().overlaps(fillings.getRectangle()) && decay1.cavities.getColor().a > 0)
			{
				fillings.squeeze();
				decay1.beFill();
			}
		}
		// Raises fear_value once, on the first frame the hammer is held after the cockroach is
		// already hidden.
		if(!cockroach.isVisible()&&!isUseHammer&&hammer.isTouched())
		{
			state = 0;
			isUseHammer = true;
			fear_value++;
		}
		// A hit needs the cockroach point inside the hammer, outside both upper teeth, and
		// canBeHit; the face shows state 2 for 0.3 s and then state 1.
		if(hammer.isTouched() && hammer.getRectangle().contains(cockroach.getCockroachPoint()) && 
				!toothUp_0.getRectangle().contains(cockroach.getCockroachPoint()) && !toothUp_1.getRectangle().contains(cockroach.getCockroachPoint()) && cockroach.canBeHit)
		{
			hammer.hit();
			state = 2;
			hammer.addAction(Actions.sequence(Actions.delay(0.3f),Actions.run(new Runnable() {
				@Override
				public void run() {
					state = 1;
				}
			})));
			cockroach.beHit(assets);
		}
		// The first time the hammer covers the cockroach point, even over a tooth, the tooth,
		// tartar and cockroach loops stop and one hit lands; toothUp_0IsHit stops this branch from
		// running again.
		if(hammer.isTouched() && hammer.getRectangle().contains(cockroach.getCockroachPoint())&&!toothUp_0IsHit)
		{
			toothUp_0IsHit = true;
			toothUp_0.clearActions();
			tartarUp_0.clearActions();
			cockroach.clearActions();
			hammer.hit();
			state = 2;
			hammer.addAction(Actions.sequence(Actions.delay(0.3f),Actions.run(new Runnable() {
				@Override
				public void run() {
					state = 1;
				}
			})));
			cockroach.beHit(assets);
		}
		
	}

	/**
	 * Keeps the pipe from rising above y = 0 inside propsBoard.
	 */
	public void update() {
		if(suction_pipe.getY() >= 0)
		suction_pipe.setY(0);
	}

	/**
	 * Every face is drawn at the fixed point (114, 467); state 0 chooses between two default faces
	 * by fear_value < 2.
	 */
	public void chooseExpression() {
		switch (state) {
		case 0:// 默认状态
			if(fear_value < 2)
				expressionAct.setExpression(expressionManager.pass9state0_0, 114, 467);
			else 
				expressionAct.setExpression(expressionManager.pass9state0_1, 114, 467);
			break;
		case 1:// 惊恐状态
			expressionAct.setExpression(expressionManager.pass9state1, 114, 467);
			break;
		case 2:
			expressionAct.setExpression(expressionManager.pass9state2, 114, 467);
			break;
		case 3:
			expressionAct.setExpression(expressionManager.pass9state3, 114, 467);
			break;
		default:
			break;
		}
	}

	/**
	 * Closes the checklist after 6 s open and ticks each cue on the first frame its targets are
	 * all gone, wiggling the board +5, -10, +5 degrees (net 0) and showing great; a tick that is
	 * already visible blocks repeats.
	 */
	void cueBoardUpdate(float delta)
	{
		if(cueGroup.getX()>=0)
		{
			cueShowTime+=delta;
			// Waits for any running slide to end before closing, so a tap during the slide is not
			// overridden.
			if(cueShowTime>=6 && cueGroup.getActions().size == 0)
			{
				cueShowTime = 0;
				cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
			}
		}
		
		// cue 0 ticks once the water is hidden, by suction or by removeDisease.
		if(!water.isVisible()&&!cue_tick[0].isVisible())
		{
			cue_tick[0].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if(!odor1.isVisible()&&!odor2.isVisible()&&!odor3.isVisible()&&!cue_tick[1].isVisible())
		{
			cue_tick[1].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if(!tartarUp_0.isVisible()&&!tartarUp_1.isVisible()&&!tartarDown_1.isVisible()&&!cue_tick[2].isVisible())
		{
			cue_tick[2].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if(decay1.decay.getColor().a <= 0 &&!cue_tick[3].isVisible())
		{
			cue_tick[3].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if(!decay1.isVisible() &&!cue_tick[4].isVisible())
		{
			cue_tick[4].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if(!cockroach.isVisible() &&!cue_tick[5].isVisible())
		{
			cue_tick[5].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// Once all six ticks show, clearDisable is called once; the touchable check stops later
		// calls.
		if(cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible() 
				&& cue_tick[3].isVisible() && cue_tick[4].isVisible() && cue_tick[5].isVisible() && clearGroup.getTouchable() != Touchable.disabled)
		{
			clearDisable();
		}
	}
	
	/**
	 * removeDisease also sets it when it removes the cockroach, which keeps the hammer's
	 * first-contact branch from firing later.
	 */
	boolean toothUp_0IsHit;//toothup0是否被实际击打到

	/**
	 * Pair 1 belongs to tartarDown_1, pair 2 to tartarUp_0 and pair 3 to tartarUp_1; init zeroes
	 * all six values.
	 */
	float brushpanDirection1;//刷子移动方向
	float brushpanDistance1;//刷子移动距离
	float brushpanDirection2;//刷子移动方向
	float brushpanDistance2;//刷子移动距离
	float brushpanDirection3;//刷子移动方向
	float brushpanDistance3;//刷子移动距离
	
	/**
	 * Removes only the first remaining group in the order water, odors, tartars, decay, cockroach,
	 * each with a pooled flash and a hide after 0.2 s, so each call clears one group;
	 * flurryFirstUse(9) runs on every call.
	 */
	@Override
	public void removeDisease() {
		if(water.isVisible())
		{
			RemoveFlash(200, 225+80, new Runnable() {
				@Override
				public void run() {
					water.setVisible(false);
				}
			});
			// The second flash at (280, 305) has an empty callback; the first flash's callback is
			// the one that hides the water.
			RemoveFlash(280, 225+80, new Runnable() {
				@Override
				public void run() {
				}
			});
		}
		else if(odor1.isVisible() || odor2.isVisible() || odor3.isVisible())
		{
			if(odor1.isVisible())
			RemoveFlash(odor1.getX()+odor1.getWidth()/2, odor1.getY()+odor1.getHeight()/2, new Runnable() {
			@Override
			public void run() {
				odor1.setVisible(false);
			}
			});
			if(odor2.isVisible())
			RemoveFlash(odor2.getX()+odor2.getWidth()/2, odor2.getY()+odor2.getHeight()/2, new Runnable() {
				@Override
				public void run() {
					odor2.setVisible(false);
				}
			});
			if(odor3.isVisible())
			RemoveFlash(odor3.getX()+odor3.getWidth()/2, odor3.getY()+odor3.getHeight()/2, new Runnable() {
				@Override
				public void run() {
					odor3.setVisible(false);
				}
			});
		}
		else if(tartarUp_0.isVisible() || tartarUp_1.isVisible() || tartarDown_1.isVisible())
		{
			if(tartarUp_0.isVisible())
				RemoveFlash(67+108, 240+192, new Runnable() {
					@Override
					public void run() {
						tartarUp_0.setVisible(false);
					}
				});
			if(tartarUp_1.isVisible())
			RemoveFlash(310, 240+192, new Runnable() {
				@Override
				public void run() {
					tartarUp_1.setVisible(false);
				}
			});
			if(tartarDown_1.isVisible())
			RemoveFlash(290, 271, new Runnable() {
				@Override
				public void run() {
					tartarDown_1.setVisible(false);
				}
			});
		}
		else if(decay1.isVisible())
		{
			RemoveFlash(decay1.getX()+decay1.getWidth()/2, decay1.getY()+decay1.getHeight()/2, new Runnable() {
				@Override
				public void run() {
					// Zeroing decay alpha as well makes cue 3 tick along with cue 4.
					decay1.decay.getColor().a = 0;
					decay1.setVisible(false);
				}
			});
		}
		else if(cockroach.isVisible())
		{
			RemoveFlash(cockroach.getX()+cockroach.getWidth()/2, cockroach.getY()+cockroach.getHeight()/2, new Runnable() {
				@Override
				public void run() {
					// Also stops the tooth's shaking; the cockroach is hidden after the 0.2 s
					// flash delay.
					toothUp_0IsHit = true;
					toothUp_0.clearActions();
					cockroach.setVisible(false);
				}
			});
		}
		flurryFirstUse(9);
	}
	
	FlashEffectManager flashEfMg;
	Pool<FlashEffectManager> flashPool;//闪光特效池
	/**
	 * Takes a FlashEffectManager from flashPool, adds it to ui_stage and shows it at the point;
	 * after 0.2 s it runs the callback and returns the manager to the pool.
	 */
	void RemoveFlash(Vector2 point, Runnable runnable)
	{
		float delayTime = 0.2f;
		FlashEffectManager flashEffectManager = flashPool.obtain();
		ui_stage.addActor(flashEffectManager);
		flashEffectManager.showFlash(point);
		flashEffectManager.addAction(Actions.sequence(Actions.delay(delayTime),Actions.run(runnable),Actions.run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flashEffectManager);
			}
		})));		
	}
	/**
	 * Same as the Vector2 overload with separate coordinates; removeDisease calls only this one.
	 */
	void RemoveFlash(float x, float y, Runnable runnable)
	{
		float delayTime = 0.2f;
		FlashEffectManager flashEffectManager = flashPool.obtain();
		ui_stage.addActor(flashEffectManager);
		flashEffectManager.showFlash(x, y);
		flashEffectManager.addAction(Actions.sequence(Actions.delay(delayTime),Actions.run(runnable),Actions.run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flashEffectManager);
			}
		})));		
	}
	
	/**
	 * Fires once, after all nine targets (three odors, three tartars, water, cockroach and decay1)
	 * are hidden.
	 */
	void gameOver()
	{
		if(!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible() && 
				!tartarUp_0.isVisible() && !tartarUp_1.isVisible() && !tartarDown_1.isVisible() &&
				!water.isVisible() && !cockroach.isVisible() && !decay1.isVisible() && !gameIsFinish)
		{
			gameIsFinish = true;
			// After 1 s both pages drop to y = -250, and the pause button and checklist slide off
			// the left edge while the clear group fades; when propsBoard lands, music stops, the
			// photo and white flash play, the frame shows and the game pauses, and done then
			// slides up and becomes touchable.
			stage.addAction(Actions.sequence(Actions.delay(1),Actions.run(new Runnable() {
				@Override
				public void run() {
					propsBoard.addAction(Actions.sequence(Actions.moveTo(propsBoard.getX(), -250, 0.5f,Interpolation.pow2In),Actions.run(new Runnable() {
						@Override
						public void run() {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_pass_settlement);
							photoSpine.takePhoto();
							flashCover.addAction(Actions.sequence(Actions.visible(true),Actions.fadeIn(0.3f,Interpolation.pow3In),Actions.run(new Runnable() {
								@Override
								public void run() {
									frame.setVisible(true);
									gameIsPause = true;
									flashSpine.showFlash();
								}
							}),Actions.fadeOut(0.5f),Actions.visible(false),Actions.delay(0.5f),Actions.run(new Runnable() {
								@Override
								public void run() {
									// Target y is 20 + 64 × density × 800 / screen height; for
									// example, density 2 on a 1600-px-tall screen gives 20 + 64 =
									// 84.
									done.addAction(Actions.moveTo(240-done.getWidth()/2, 20+64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight(), 0.3f,Interpolation.pow2Out));
									done.addAction(Actions.after(Actions.run(new Runnable() {
										@Override
										public void run() {
											done.setTouchable(Touchable.enabled);
											if(!Data.getInstance().isAdFree())
											{
												//显示广告
												Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
												if(Data.getInstance().getInterrupt()>=2)
												{
													//显示插屏
													Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
												}
											}
										}
									})));
								}
							})));
						}
					})));
					propsBoard2.addAction(Actions.moveTo(propsBoard2.getX(), -250, 0.5f,Interpolation.pow2In));
					pauseButton.addAction(Actions.moveTo(0-pauseButton.getWidth(), pauseButton.getY(), 0.5f,Interpolation.pow2In));
					cueGroup.addAction(Actions.moveTo(0-cue_board.getWidth(), cueGroup.getY(), 0.5f,Interpolation.pow2In));
					fadeOutClear();
				}
			})));		 
			// Saves the pass9 flag right away, before the 1 s delay.
			Data.getInstance().getPrefs().putBoolean("pass9", true);
			Data.getInstance().getPrefs().flush();
			// cancelTouchFocus sends a cancelled touchUp to any held prop so it resets now, and
			// setting isUsingProp afterwards makes every prop, flip button and fling ignore new
			// touches.
			stage.cancelTouchFocus();
			guideGroup.stop();
			isUsingProp = true;
			if(!Data.getInstance().getFlurryPrefs().getBoolean("level2_09", false))
			{
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("level2", "level2_09");
				FlurryAgent.logEvent("level", parameters);
				
				Data.getInstance().getFlurryPrefs().putBoolean("level2_09", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("relevel2", "relevel2_09");
			FlurryAgent.logEvent("relevel", parameters);
		}
	}
}
