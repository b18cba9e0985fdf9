/*
 * Runs one level screen in which the player drags three tools over a throat scene. The tweezers
 * pull a glass shard out of each of three wounds, the stun gun works a wound once its glass is
 * gone, and the lamp sweeps four bacteria. show() builds three stages: the world stage holds the
 * scene, the tools and a dark cover with a window. The overlay stage holds a matching gray window
 * and the cue board, and the UI stage holds the buttons, guide and pause panel. Each unpaused
 * render() frame runs checkCollision, update, cueBoardUpdate and gameOver, then acts and draws all
 * three stages. The flags isUsingProp, isClamp and isCanPull are shared by the listeners and the
 * per-frame checks, and they gate which touches and gestures take effect.
 */
package com.ixvelor.thedentist.screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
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
import com.ixvelor.thedentist.Data;
import com.ixvelor.thedentist.FlashEffectManager;
import com.ixvelor.thedentist.GameStage;
import com.ixvelor.thedentist.GuideGroup;
import com.ixvelor.thedentist.GuideManager;
import com.ixvelor.thedentist.MainActivity;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.NewInputMultiplexer;
import com.ixvelor.thedentist.ShowGreat;
import com.ixvelor.thedentist.TheDentist;
import com.ixvelor.thedentist.props.Glasstweezers;
import com.ixvelor.thedentist.props.Sterilamp;
import com.ixvelor.thedentist.props.StunGun;
import com.ixvelor.thedentist.widgets.Bacterial;
import com.ixvelor.thedentist.widgets.GlassWound;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Holds every actor of the level in a field so that the listeners and the per-frame checks can all
 * reach the same instances; show() must run before render() because it creates them.
 */
public class GoatEndoscopeScreen extends BaseScreen{

	/**
	 * 背景
	 */
	Image background;
	
	/**
	 * 第一道伤口
	 */
	GlassWound glassWound1;
	
	/**
	 * 吃遮罩
	 */
	Image wound_cover1;
	
	/**
	 * 第二道伤口
	 */
	GlassWound glassWound2;
	
	/**
	 * 吃遮罩
	 */
	Image wound_cover2;
	
	/**
	 * 第三道伤口
	 */
	GlassWound glassWound3;
	
	/**
	 * 吃遮罩
	 */
	Image wound_cover3;
	
	/**
	 * 第4个细菌
	 */
	Bacterial bacterial4;
	
	/**
	 * 第3个细菌
	 */
	Bacterial bacterial3;
	
	/**
	 * 第2个细菌
	 */
	Bacterial bacterial2;
	
	/**
	 * 第1个细菌
	 */
	Bacterial bacterial1;
	
	/**
	 * 背景黑色遮罩
	 */
	Group background_cover;
	
	/**
	 * The five cover images tile the 720x1222 group: down is 720x422 at the bottom, left and right
	 * are 240x244 strips beside the middle window image, and up is 720x556 placed at y
	 * 422+244=666, which ends at 1222.
	 */
	Image background_coverUp;
	Image background_coverMid;
	Image background_coverDown;
	Image background_coverLeft;
	Image background_coverRight;
	
	
	
	/**
	 * World stage; the background, wounds, bacteria, dark cover and tools all live here, and its
	 * listener handles the back key.
	 */
	GameStage stage;
	
	/**
	 * 镊子
	 */
	Glasstweezers glasstweezers;
	
	/**
	 * 静电笔
	 */
	StunGun stunGun;
	
	/**
	 * 消毒灯
	 */
	Sterilamp sterilamp;
	
	/**
	 * 道具的数量
	 */
	int propsNum = 3;


	
	/**
	 * 判断是否在夹的状态
	 */
	boolean isClamp = true;
	
	/**
	 * 判断是否能拔出玻璃
	 */
	boolean isCanPull = false;
	
	
	/**
	 * 暂停界面
	 */
	Group pauseGroup;
	Image pause_black_cover;
	Image pauseTitle;
	Image pauseBoard;
	
	NewButton continueButton;
	
	NewButton quitButton;
	
	/**
	 * 游戏调用cue提示
	 */
	Group cueGroup;
	
	Image cue_board;
	
	/**
	 * Index i of cue_checkbox, cue_tick and cue_image refers to the same task: 0 tweezers, 1 stun
	 * gun, 2 lamp, following the order of cue_image.
	 */
	Image[] cue_checkbox;
	
	Image[] cue_tick;
	
	Image[] cue_image;
	
	/**
	 * Seconds the cue board has stayed open. It is reset whenever the board is opened, and
	 * cueBoardUpdate closes the board once this reaches 6.
	 */
	float cueShowTime;

	
	/**
	 * 透视缩放窗口的舞台
	 */
	Stage perspective_stage;
	Group perspective;
	Image perspectiveDown;
	Image perspectiveLeft;
	Image perspectiveMid;
	Image perspectiveRight;
	Image perspectiveUp;
	
	
	/**
	 * game暂停
	 */
	boolean gameIsPause;
	
	/**
	 * 表扬图标
	 */
	ShowGreat great;
	
	/**
	 * 新手引导
	 */
	GuideGroup guideGroup;
	
	/**
	 * 新手引导动画
	 */
	GuideManager guideManager;
	
	/**
	 * 缩放时记录手指X Y
	 */
	float touchX, touchY;
	
	boolean barb1IsHealed, barb2IsHealed;
	NewButton pauseButton;
	Pool<FlashEffectManager> flashPool;
	public GoatEndoscopeScreen(TheDentist mainGame, SpriteBatch batch,
			Assets assets) {
		super(mainGame, batch, assets);
	}
	
	/**
	 * Resets the per-visit flags and creates a fresh guide manager and flash pool, so that
	 * returning to this screen starts from a clean state; show() calls this first.
	 */
	void init(){
		guideManager = new GuideManager(assets.pass6atlas,6);
		gameIsPause = false;
		isUsingProp = false;
		barb1IsHealed = false;
		barb2IsHealed = false;
		isClamp = true;
		isCanPull = false;
		cueShowTime = 0;
		// Pool of flash effects reused by RemoveFlash; newObject only runs when the pool has no
		// free instance.
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
			
		};
		
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		if (!gameIsPause) {
			checkCollision();
			update();
			cueBoardUpdate(delta);
			gameOver();
			
			stage.act();
			perspective_stage.act();
			ui_stage.act();
			
		}
		
		
		// Drawing is outside the pause check; the world draws first, then the overlay window and
		// cue board, then the UI on top.
		stage.draw();
		perspective_stage.draw();
		ui_stage.draw();
		
		// isCanSetScreen is set by the back key while paused. The level's atlases are unloaded
		// here, after this frame's draws have finished. The low-spec path goes through the loading
		// screen with state 50, and the other path goes straight to level select.
		if (isCanSetScreen) {
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass6atlas_low.atlas");
				assets.manager.unload("data/bg3atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}else {
				assets.manager.unload("data/pass6atlas.atlas");
				assets.manager.unload("data/bg3atlas.atlas");
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
		}
		// Called last, so the base screen's own per-frame work runs after this screen's stages
		// have drawn.
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {
		
		init();
		// All three stages use the same 480x800 virtual size and the shared batch, so their
		// coordinates line up with one another.
		perspective_stage = new Stage(480, 800, false, batch);
		perspective = new Group();
		perspective.setSize(720, 1222);
		// x = -720/2 + 240 = -120 centres the 720-wide group on the 480-wide screen. With y =
		// -211, the window row, which spans y 422 to 666 inside the group, sits at screen y 211 to
		// 455.
		perspective.setPosition(-perspective.getWidth()/2 + 240, -211);
		perspective_stage.addActor(perspective);
		
		perspectiveDown = new Image(assets.pass6atlas.findRegion("gray_cover"));
		perspectiveDown.setSize(720, 422);
		perspectiveDown.setPosition(0, 0);
		perspective.addActor(perspectiveDown);
		
		perspectiveLeft = new Image(assets.pass6atlas.findRegion("gray_cover"));
		perspectiveLeft.setSize(240, 244);
		perspectiveLeft.setPosition(0, perspectiveDown.getHeight());
		perspective.addActor(perspectiveLeft);
		
		perspectiveMid = new Image(assets.pass6atlas.findRegion("perspective"));
		perspectiveMid.setPosition(perspectiveLeft.getWidth(), perspectiveDown.getHeight());
		perspective.addActor(perspectiveMid);
		
		perspectiveRight = new Image(assets.pass6atlas.findRegion("gray_cover"));
		perspectiveRight.setSize(240, 244);
		perspectiveRight.setPosition(perspectiveMid.getX() + perspectiveMid.getWidth(), perspectiveDown.getHeight());
		perspective.addActor(perspectiveRight);
		
		perspectiveUp = new Image(assets.pass6atlas.findRegion("gray_cover"));
		perspectiveUp.setSize(720, 556);
		perspectiveUp.setPosition(0, perspectiveRight.getY() + perspectiveRight.getHeight());
		perspective.addActor(perspectiveUp);
		
		
		
		
		stage = new GameStage(480, 800, false, batch);
		stage.addListener(new InputListener(){
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				// The back key closes the innermost open layer: first the prompt, then the store.
				// If the pause panel is showing, it quits the level by raising isCanSetScreen so
				// that render does the unload and switch. Otherwise it opens the pause panel the
				// same way the pause button does.
				if (keycode == Input.Keys.BACK) {
					if (promptGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f),visible(false)));
					}
					else if(storeGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(sequence(parallel(fadeOut(0.2f),scaleTo(0f, 0f, 0.2f),moveTo(240, 400, 0.2f)),visible(false)));
						black_cover.addAction(sequence(alpha(0f,0.2f),visible(false)));
					}else if (pauseGroup.isVisible()) {
						AudioManager.getInstance().stopMusic();
						AudioManager.getInstance().play(assets.sound_button_long);
						Data.getInstance().initLevel6();
						isCanSetScreen = true;
						//循环跟踪关卡的过关个数，用于flurry分析
						if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_06", false)) {
				        	java.util.Map<String, String> flurryParams = new HashMap<String, String>();
				        	flurryParams.put("level3", "level3_06");
				            FlurryAgent.logEvent("level", flurryParams);
				            
				            Data.getInstance().getFlurryPrefs().putBoolean("level3_06", true);
				            Data.getInstance().getFlurryPrefs().flush();
				        }
					}else {
						AudioManager.getInstance().play(assets.sound_button_short);
						
						if(!Data.getInstance().isAdFree()){
							// Sends message 5 to the platform handler only when the player is not
							// ad-free; the continue button later sends message 6 unconditionally.
							Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
						}
						pauseGroup.setVisible(true);
						pause_black_cover.setVisible(true);
						gameIsPause = true;
					}
				}
				return super.keyDown(event, keycode);
			}
		});
		
		ui_stage = new Stage(480, 800, false, batch);
		
		
		// The three stages are handed to the multiplexer UI first, then overlay, then world, and
		// that multiplexer becomes the input processor for this screen.
		NewInputMultiplexer inputMultiplexer = new NewInputMultiplexer(ui_stage, perspective_stage, stage);
		Gdx.input.setInputProcessor(inputMultiplexer);
		
		background = new Image(assets.pass6atlas.findRegion("throat_background"));
		// The background starts at y=140, and each wound cover adds background.getY() to its
		// offset so that the covers stay aligned with the throat image.
		background.setPosition(0, 140);
		stage.addActor(background);
		
		//第一道伤口
		glassWound1 = new GlassWound(assets.pass6atlas, 0, false, false, false, false);
		glassWound1.setPosition(47f, 317.5f);
		glassWound1.setRotation(-30);
		stage.addActor(glassWound1);
		
		wound_cover1 = new Image(assets.pass6atlas.findRegion("wound_cover_inside", 0));
		wound_cover1.setPosition(24, 178 + background.getY());
		stage.addActor(wound_cover1);
		
		//第二道伤口
		glassWound2 = new GlassWound(assets.pass6atlas, 1, false, false, false, false);
		glassWound2.setPosition(209, 468.5f);
		glassWound2.setRotation(-75);
		stage.addActor(glassWound2);
		
		wound_cover2 = new Image(assets.pass6atlas.findRegion("wound_cover_inside", 1));
		wound_cover2.setPosition(210, 330 + background.getY());
		stage.addActor(wound_cover2);
		
		//第三道伤口
		glassWound3 = new GlassWound(assets.pass6atlas, 2, false, false, false, false);
		glassWound3.setPosition(381, 437f);
		glassWound3.setRotation(-150);
		stage.addActor(glassWound3);
		
		wound_cover3 = new Image(assets.pass6atlas.findRegion("wound_cover_inside", 2));
		wound_cover3.setPosition(383, 184 + background.getY());
		stage.addActor(wound_cover3);
		
		//第一个细菌
		bacterial1 = new Bacterial(assets.pass6atlas, 1,assets);
		bacterial1.setTrajectory(123, 550, 70, 14, true);
		stage.addActor(bacterial1);
		
		//第二个细菌
		bacterial2 = new Bacterial(assets.pass6atlas, 0,assets);
		bacterial2.setTrajectory(402, 553, 50, 11, true);
		stage.addActor(bacterial2);
		
		//第三个细菌
		bacterial3 = new Bacterial(assets.pass6atlas, 0,assets);
		bacterial3.setTrajectory(288, 328, 100, 16, false);
		stage.addActor(bacterial3);
		
		//第四个细菌
		bacterial4 = new Bacterial(assets.pass6atlas, 1,assets);
		bacterial4.setTrajectory(240, 370, 250, 21, true);
		stage.addActor(bacterial4);
		
		
		
		// Uses the same size and start position as perspective. The drag below and update() always
		// move or clamp both groups together, so the dark window and the gray window stay aligned.
		background_cover = new Group();
		background_cover.setSize(720, 1222);
		background_cover.setPosition(-perspective.getWidth()/2 + 240, -211);
        
		background_cover.addListener(new InputListener(){
        	@Override
        	public boolean touchDown(InputEvent event, final float x, final float y,
        			int pointer, int button) {
        		// While a tool animation owns the screen, returning false refuses the touch, so
        		// this listener gets no drag for it.
        		if (isUsingProp) {
        			return false;
        		}
                touchX = x;
                touchY = y;
                
                // Any touch on the cover retracts the cue board if it is open (x >= 0), using the
                // same hidden position, -131, as the board's own listeners.
                if (cueGroup.getX() >= 0) {
                	cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                	
                }
                return true;
        	}
        	
        	@Override
        	public void touchDragged(InputEvent event, float x, float y,
        			int pointer) {
        		// Moves the group by the finger's offset from the touch point. For example, a
        		// touch at local (100,50) dragged to (110,45) moves the group by (+10,-5);
        		// update() then keeps the result inside its range.
        		float offsetX = perspective.getX();
        		float offsetY = perspective.getY();
        		 if (x != touchX) {
        			 offsetX = offsetX + (x - touchX);
                 }
                 if (y != touchY) {
                	 offsetY = offsetY + (y - touchY);
                 }
                 perspective.setPosition(offsetX, offsetY);
                 background_cover.setPosition(offsetX, offsetY);
        	}
        });
		stage.addActor(background_cover);
		
		background_coverDown = new Image(assets.pass6atlas.findRegion("black_cover"));
		background_coverDown.setSize(720, 422);
		background_coverDown.setPosition(0, 0);
		background_cover.addActor(background_coverDown);
		
		background_coverLeft = new Image(assets.pass6atlas.findRegion("black_cover"));
		background_coverLeft.setSize(240, 244);
		background_coverLeft.setPosition(0, background_coverDown.getHeight());
		background_cover.addActor(background_coverLeft);
		
		background_coverMid = new Image(assets.pass6atlas.findRegion("backgroundcover"));
		background_coverMid.setPosition(background_coverLeft.getWidth(), background_coverDown.getHeight());
		background_cover.addActor(background_coverMid);
		
		background_coverRight = new Image(assets.pass6atlas.findRegion("black_cover"));
		background_coverRight.setSize(240, 244);
		background_coverRight.setPosition(background_coverMid.getX() + background_coverMid.getWidth(), background_coverDown.getHeight());
		background_cover.addActor(background_coverRight);
		
		background_coverUp = new Image(assets.pass6atlas.findRegion("black_cover"));
		background_coverUp.setSize(720, 556);
		background_coverUp.setPosition(0, background_coverRight.getY() + background_coverRight.getHeight());
		background_cover.addActor(background_coverUp);
		
		//镊子
		glasstweezers = new Glasstweezers(assets.pass6atlas,assets);
		glasstweezers.setPosition(480/(propsNum + 1) - glasstweezers.getWidth()/2, -20);
		glasstweezers.setResetPosition(480/(propsNum + 1) - glasstweezers.getWidth()/2, -20);
		// Stored in a field because checkCollision has to remove its touch focus on a grab, and
		// the end of the pull animation re-attaches it after clearing all listeners.
		glasstweezersListener = new InputListener(){
        	@Override
        	public boolean touchDown(InputEvent event, float x, float y,
        			int pointer, int button) {
        		if (isUsingProp) {
        			return false;
        		}
                touchX = x;
                touchY = y;
                // The guide animation for the tweezers plays only while the tool is held; touchUp
                // stops it.
                guideGroup.show(guideManager.glasstweezersGuideAnimation);
                glasstweezers.isTouched = true;
                glasstweezers.toFront();
                if (cueGroup.getX() >= 0) {
                	cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                	
                }
                return true;
        	}
        	
        	@Override
        	public void touchDragged(InputEvent event, float x, float y,
        			int pointer) {
        		float offsetX = glasstweezers.getX();
        		float offsetY = glasstweezers.getY();
        		 if (x != touchX) {
        			 offsetX = offsetX + (x - touchX);
                 }
                 if (y != touchY) {
                	 offsetY = offsetY + (y - touchY);
                 }
                 glasstweezers.setPosition(offsetX, offsetY);
        	}
        	@Override
        	public void touchUp(InputEvent event, float x, float y, int pointer,
        			int button) {
        		guideGroup.stop();
        		glasstweezers.isTouched = false;
        		glasstweezers.reset();
        	}
        	
        };
        glasstweezers.addListener(glasstweezersListener);
        stage.addActor(glasstweezers);
        
        //静电笔
		stunGun = new StunGun(assets.pass6atlas, assets);
		stunGun.setPosition(960/(propsNum + 1) - stunGun.getWidth()/2, -30);
		stunGun.setResetPosition(960/(propsNum + 1) - stunGun.getWidth()/2, -30);
		stunGun.addListener(new InputListener() {
			@Override
        	public boolean touchDown(InputEvent event, float x, float y,
        			int pointer, int button) {
        		if (isUsingProp) {
        			return false;
        		}
                touchX = x;
                touchY = y;
                guideGroup.show(guideManager.stunGunGuideAnimation);
                stunGun.toFront();
                // State 1 marks the stun gun as held. The pan handler switches it to 2 while its
                // lightning point is over a workable wound, and back to 1 when the point leaves.
                stunGun.setState(1);
                if (cueGroup.getX() >= 0) {
                	cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                	
                }
                return true;
        	}
			@Override
        	public void touchDragged(InputEvent event, float x, float y,
        			int pointer) {
        		float offsetX = stunGun.getX();
        		float offsetY = stunGun.getY();
        		 if (x != touchX) {
        			 offsetX = offsetX + (x - touchX);
                 }
                 if (y != touchY) {
                	 offsetY = offsetY + (y - touchY);
                 }
                 stunGun.setPosition(offsetX, offsetY);
        	}
			@Override
        	public void touchUp(InputEvent event, float x, float y, int pointer,
        			int button) {
				guideGroup.stop();
				stunGun.reset();
        	}
        });
		stunGun.addListener(new ActorGestureListener(){
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				
				if (isUsingProp) {
        			return;
        		}
				// A wound is workable only while it is visible and its glass is already hidden.
				// Wounds are tested in order 1, 2, 3, and the first match takes the pan delta and
				// ends the handler.
				if (glassWound1.isVisible() && !glassWound1.glass.isVisible() && glassWound1.getWoundPolygon().contains(stunGun.getLightningPoint().x, stunGun.getLightningPoint().y)) {
					stunGun.setState(2);
					glassWound1.stunGunPan(deltaX, deltaY);
					return;
				}else if (glassWound2.isVisible() && !glassWound2.glass.isVisible() && glassWound2.getWoundPolygon().contains(stunGun.getLightningPoint().x, stunGun.getLightningPoint().y)) {
					stunGun.setState(2);
					glassWound2.stunGunPan(deltaX, deltaY);
					return;
				}else if (glassWound3.isVisible() && !glassWound3.glass.isVisible() && glassWound3.getWoundPolygon().contains(stunGun.getLightningPoint().x, stunGun.getLightningPoint().y)) {
					stunGun.setState(2);
					glassWound3.stunGunPan(deltaX, deltaY);
					return;
				}else if (stunGun.getState() == 2) {
					stunGun.setState(1);
				}
			}
		});
		
		stage.addActor(stunGun);
		
		//消毒灯
		sterilamp = new Sterilamp(assets.pass6atlas);
		// 1440/4 = 360, so the lamp is centred at three quarters of the width. setWork(true) on
		// touch is what lets checkCollision act on the bacteria.
		sterilamp.setPosition(1440/(propsNum + 1) - sterilamp.getWidth()/2, -20);
		sterilamp.setResetPosition(1440/(propsNum + 1) - sterilamp.getWidth()/2, -20);
		sterilamp.addListener(new InputListener(){
			@Override
        	public boolean touchDown(InputEvent event, float x, float y,
        			int pointer, int button) {
        		if (isUsingProp) {
        			return false;
        		}
                touchX = x;
                touchY = y;
                guideGroup.show(guideManager.sterilampGuideAnimation);
                sterilamp.toFront();
                sterilamp.setWork(true);
                if (cueGroup.getX() >= 0) {
                	cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                	
                }
                return true;
        	}
			@Override
        	public void touchDragged(InputEvent event, float x, float y,
        			int pointer) {
        		float offsetX = sterilamp.getX();
        		float offsetY = sterilamp.getY();
        		 if (x != touchX) {
        			 offsetX = offsetX + (x - touchX);
                 }
                 if (y != touchY) {
                	 offsetY = offsetY + (y - touchY);
                 }
        		sterilamp.setPosition(offsetX, offsetY);
        	}
			@Override
        	public void touchUp(InputEvent event, float x, float y, int pointer,
        			int button) {
				guideGroup.stop();
				sterilamp.reset();
        	}
			
		});
		stage.addActor(sterilamp);
		
		cueGroup = new Group();
		cueGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Ignores taps while the board is still sliding, so taps during the 0.3s move
				// cannot queue a conflicting move.
				if (cueGroup.getActions().size != 0) {
        			return;
        		}
        		// x <= -50 counts as hidden (the hidden x is -131) and anything else as open (x =
        		// 0); y = 730 - board height keeps the board's top edge at 730 in both states.
        		if (cueGroup.getX() <= -50) {
        			cueShowTime = 0;
        			cueGroup.addAction(moveTo(0, 730 - cue_board.getHeight(), 0.3f));
				}else {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
			}
		});
		cueGroup.addListener(new ActorGestureListener(){
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if (cueGroup.getActions().size != 0) {
        			return;
        		}
				// A fling opens the board only when it is hidden and the fling goes rightward, and
				// closes it only when it is open and the fling goes leftward; other flings are
				// ignored.
				if (cueGroup.getX() <= -50 && velocityX > 0) {
					cueShowTime = 0;
        			cueGroup.addAction(moveTo(0, 730 - cue_board.getHeight(), 0.3f));
				}else if (cueGroup.getX() > -50 && velocityX < 0) {
        			cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
        		}
			}
		});
		// Placed on the overlay stage, which draws after the world stage, so the board shows above
		// the dark cover.
		perspective_stage.addActor(cueGroup);
				
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// This comes after cue_board is created because it needs the board's height; the listeners
		// above read cue_board only when an event fires, by which time it exists.
		cueGroup.setPosition(0, 730 - cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth()/2, cue_board.getHeight()/2);
		
		cue_checkbox = new Image[3];
		for (int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// i%2 picks the column and i/2 the row: i=0 goes to (45, h-55), i=1 to (103, h-55) and
			// i=2 to (45, h-100), where h is the board height.
			cue_checkbox[i].setPosition( i%2 * 58 + 45, cue_board.getHeight() - 55 - i/2 * 45 );
			cueGroup.addActor(cue_checkbox[i]);
		}
		
		cue_tick = new Image[3];
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition( i%2 * 58 + 45, cue_board.getHeight() - 55 - i/2 * 45);
			// The origin is centred on each tick, and every tick starts hidden; cueBoardUpdate
			// shows each one when its task condition first holds.
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2, cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		
		cue_image = new Image[3];
		cue_image[0] = new Image(assets.pass6atlas.findRegion("cue_glasstweezers"));
		cue_image[1] = new Image(assets.pass6atlas.findRegion("cue_stun_gun"));
		cue_image[2] = new Image(assets.pass6atlas.findRegion("cue_sterilamp"));
		for (int i = 0; i < cue_image.length; i++) {
			cue_image[i].setPosition( i%2 * 58 + 10, cue_board.getHeight() - 60 - i/2 * 45);
			cueGroup.addActor(cue_image[i]);
		}
		
		//表扬icon
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		
		
		
		initEndClear();
		
		guideGroup = new GuideGroup(assets.publicatlas);
		// Keeps a 10-pixel margin from the top-right corner of the 480x800 UI stage.
		guideGroup.setPosition(480-10 - guideGroup.getWidth(), 800 - 10 - guideGroup.getHeight());
		ui_stage.addActor(guideGroup);
		
		//设置界面button
    	ButtonStyle pauseButtonStyle = new ButtonStyle();
    	pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
    	pauseButton = new NewButton(pauseButtonStyle);
    	pauseButton.setPosition(10, 800 - pauseButton.getHeight() - 10);
    	pauseButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				if (!Data.getInstance().isAdFree()) {
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
				}
				pauseGroup.setVisible(true);
				pause_black_cover.setVisible(true);
				gameIsPause = true;
			}
        });
    	ui_stage.addActor(pauseButton);
    	
      //暂停界面
        pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
        pause_black_cover.setSize(480, 800);
        // Only the alpha is lowered, to 0.5, so the scene stays visible dimmed behind the pause
        // panel.
        pause_black_cover.getColor().a = 0.5f;
        pause_black_cover.setPosition(0, 0);
        // A ClickListener handles touchDown, so while the cover is visible the UI stage reports
        // touches on it as handled; the click itself does nothing.
        pause_black_cover.addListener(new ClickListener(){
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
        
        // The panel has 20-pixel borders on every side and a middle stretched to 160, giving a
        // board 200 tall.
        NinePatch np = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
        np.setMiddleHeight(160);
        pauseBoard = new Image(np);
        
        pauseGroup.addActor(pauseBoard);
        
        pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
        // Centred horizontally, with the title straddling the board's top edge: half of it sits
        // above and half below.
        pauseTitle.setPosition(pauseBoard.getWidth()/2 - pauseTitle.getWidth()/2,pauseBoard.getHeight() - pauseTitle.getHeight()/2);
        pauseGroup.addActor(pauseTitle);
        
        ButtonStyle quitButtonStyle = new ButtonStyle();
        quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
        quitButton = new NewButton(quitButtonStyle);
        quitButton.setPosition(40, 40);
        // Unlike the back key, quit unloads and switches screens right away inside the click,
        // instead of setting isCanSetScreen for render to handle.
        quitButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				Data.getInstance().initLevel6();
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass6atlas_low.atlas");
					assets.manager.unload("data/bg3atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else {
					assets.manager.unload("data/pass6atlas.atlas");
					assets.manager.unload("data/bg3atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
				//循环跟踪关卡的过关个数，用于flurry分析
				if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_06", false)) {
		        	java.util.Map<String, String> flurryParams = new HashMap<String, String>();
		        	flurryParams.put("level3", "level3_06");
		            FlurryAgent.logEvent("level", flurryParams);
		            
		            Data.getInstance().getFlurryPrefs().putBoolean("level3_06", true);
		            Data.getInstance().getFlurryPrefs().flush();
		        }
			}
		});
        pauseGroup.addActor(quitButton);
        
        ButtonStyle continueButtonStyle = new ButtonStyle();
    	continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
    	continueButton = new NewButton(continueButtonStyle);
    	continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 40, 40);
    	continueButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// Closing the panel clears gameIsPause, so render resumes logic and actions on the
				// next frame.
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause = false;
			}
        });
    	pauseGroup.addActor(continueButton);
    	
    	// Runs after every actor has been built, so the base screen's show logic can rely on them.
    	super.show();
    }
	
	@Override
	public void hide() {
		// Both stages are emptied here, and show() rebuilds every actor on the next visit.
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

	@Override
	public void dispose() {
		super.dispose();
		// The null checks cover dispose being called without show ever having created these
		// stages.
		if (stage != null) {
			stage.dispose();
		}
		if (perspective_stage != null) {
			perspective_stage.dispose();
		}
	}
	
	InputListener glasstweezersListener;
	/**
	 * 判断玻璃是否被道具碰触
	 */
	public void checkCollision() {
		
		// The wounds are tested with else-if on the tweezer tip, so at most one shard can be
		// grabbed per frame.
		if (glassWound1.getGlassPolygon().contains(glasstweezers.getTweezersPoint().x, glasstweezers.getTweezersPoint().y)) {
			// isClamp blocks a second grab while a shard is already held, and the glass visibility
			// check stops an extracted shard from being grabbed again.
			if (isClamp && glassWound1.glass.isVisible()) {
				isUsingProp = true;
				isClamp = false;
				// Snaps the tweezers onto the shard. The per-wound offsets (25, -30) are the same
				// values passed to pinch below, so the snap position and the held glass agree.
				glasstweezers.setPosition(glassWound1.glass.getX() + glassWound1.glass.getWidth()/2 - 22 +25,  glassWound1.glass.getY() + glassWound1.glass.getHeight()/2 - 203 - 30);
				// Removes the live drag so the finger no longer moves the tweezers. Actor.clear()
				// then drops all listeners and actions, leaving only the fling listener added
				// below.
				stage.removeTouchFocus(glasstweezersListener, glasstweezers, glasstweezers, 0, 0);
				glasstweezers.clear();
				glasstweezers.pinch(glassWound1.glass, 25, -30, glassWound1.glass.getOriginX(), glassWound1.glass.getOriginY(), glassWound1.glass.getRotation());
				// From here on, cueBoardUpdate and the stun-gun pan both treat this wound's glass
				// as removed.
				glassWound1.glass.setVisible(false);
				wound_cover1.toFront();
				// Re-centres both windows on the tweezer tip, and update() clamps the result in
				// the same frame. For example, a tip at (200, 600) gives (-160, 49), which is
				// clamped to (-160, 0).
				background_cover.setPosition(glasstweezers.getTweezersPoint().x - 360, glasstweezers.getTweezersPoint().y - 551);
				perspective.setPosition(glasstweezers.getTweezersPoint().x - 360, glasstweezers.getTweezersPoint().y - 551);
				isCanPull = true;
				glasstweezers.addListener(new ActorGestureListener(){
					@Override
					public void fling(InputEvent event, float velocityX,
							float velocityY, int button) {
						// Each wound needs its own pull direction at more than 150 in speed:
						// rightward here, downward for wound 2 and leftward for wound 3.
						if (isCanPull && velocityX > 150) {
							// The sequence tugs for 0.7s, waits 0.5s, then brings the tweezers to
							// the front and hides the cover, slides them off to (480,170) over
							// 0.5s, and finally restores the idle state. clearListeners removes
							// this fling listener before the drag listener is added back.
							glasstweezers.addAction(sequence(moveBy(31.2f, -18, 0.7f,Interpolation.pow4In),delay(0.5f),run(new Runnable(){
								@Override
								public void run() {
									glasstweezers.toFront();
									wound_cover1.setVisible(false);
								}
							}),moveTo(480, 170, 0.5f),run(new Runnable(){
								@Override
								public void run() {
									isUsingProp = false;
									guideGroup.stop();
									glasstweezers.clearListeners();
									glasstweezers.resetPosition();
									glasstweezers.addListener(glasstweezersListener);
									isClamp = true;
								}
							})));
							// Cleared immediately rather than in the animation, so repeated flings
							// while the pull runs cannot stack extra sequences.
							isCanPull = false;
						}
					};
				});
				
			}
		}else if (glassWound2.getGlassPolygon().contains(glasstweezers.getTweezersPoint().x, glasstweezers.getTweezersPoint().y)){
			if (isClamp && glassWound2.glass.isVisible()) {
				isUsingProp = true;
				isClamp = false;
				glasstweezers.setPosition(glassWound2.glass.getX() + glassWound2.glass.getWidth()/2 - 22 +47,  glassWound2.glass.getY() + glassWound2.glass.getHeight()/2 - 203 - 77);
				stage.removeTouchFocus(glasstweezersListener, glasstweezers, glasstweezers, 0, 0);
				glasstweezers.clear();
				glasstweezers.pinch(glassWound2.glass, 47, -77, glassWound2.glass.getOriginX(), glassWound2.glass.getOriginY(), glassWound2.glass.getRotation());
				glassWound2.glass.setVisible(false);
				wound_cover2.toFront();
				background_cover.setPosition(glasstweezers.getTweezersPoint().x -345, glasstweezers.getTweezersPoint().y - 551);
				perspective.setPosition(glasstweezers.getTweezersPoint().x - 345, glasstweezers.getTweezersPoint().y - 551);
				isCanPull = true;
				glasstweezers.addListener(new ActorGestureListener(){
					@Override
					public void fling(InputEvent event, float velocityX,
							float velocityY, int button) {
						if (isCanPull && velocityY < -150) {
							glasstweezers.addAction(sequence(moveBy(9.3f, -34.8f, 0.7f, Interpolation.pow4In),delay(0.5f),run(new Runnable(){
								@Override
								public void run() {
									glasstweezers.toFront();
									wound_cover2.setVisible(false);
								}
							}),moveTo(480, 170, 0.5f),run(new Runnable(){
								@Override
								public void run() {
									isUsingProp = false;
									guideGroup.stop();
									glasstweezers.clearListeners();
									glasstweezers.resetPosition();
									glasstweezers.addListener(glasstweezersListener);
									isClamp = true;
								}
							})));
							isCanPull = false;
						}
					};
				});
			}
		}else if (glassWound3.getGlassPolygon().contains(glasstweezers.getTweezersPoint().x, glasstweezers.getTweezersPoint().y)) {
			if (isClamp && glassWound3.glass.isVisible()) {
				isUsingProp = true;
				isClamp = false;
				glasstweezers.setPosition(glassWound3.glass.getX() + glassWound3.glass.getWidth()/2 - 22 - 40,  glassWound3.glass.getY() + glassWound3.glass.getHeight()/2 - 203 - 147);
				stage.removeTouchFocus(glasstweezersListener, glasstweezers, glasstweezers, 0, 0);
				glasstweezers.clear();
				glasstweezers.pinch(glassWound3.glass, -40, -147, glassWound3.glass.getOriginX(), glassWound3.glass.getOriginY(), glassWound3.glass.getRotation());
				glassWound3.glass.setVisible(false);
				wound_cover3.toFront();
				background_cover.setPosition(glasstweezers.getTweezersPoint().x - 350, glasstweezers.getTweezersPoint().y - 548);
				perspective.setPosition(glasstweezers.getTweezersPoint().x - 350, glasstweezers.getTweezersPoint().y - 548);
				isCanPull = true;
				glasstweezers.addListener(new ActorGestureListener(){
					@Override
					public void fling(InputEvent event, float velocityX,
							float velocityY, int button) {
						if (isCanPull && velocityX < -150) {
							glasstweezers.addAction(sequence(moveBy(-31.2f, -18, 0.7f, Interpolation.pow4In),delay(0.5f),run(new Runnable(){
								@Override
								public void run() {
									glasstweezers.toFront();
									wound_cover3.setVisible(false);
								}
							}),moveTo(480, 170, 0.5f),run(new Runnable(){
								@Override
								public void run() {
									isUsingProp = false;
									guideGroup.stop();
									glasstweezers.clearListeners();
									glasstweezers.resetPosition();
									glasstweezers.addListener(glasstweezersListener);
									isClamp = true;
								}
							})));
							isCanPull = false;
						}
					};
				});
			}
		}
		
		
		// The four bacteria are checked independently rather than with else-if, so one lamp
		// position can act on several overlapping bacteria in the same frame, but only while the
		// lamp is working.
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
		
	}
	/**
	 * The group is 720x1222 on a 480x800 screen, so x in [-240, 0] and y in [-422, 0] (480-720 =
	 * -240, 800-1222 = -422) keep the group covering the whole screen at all times.
	 */
	public void update() {
		// 限制透视窗口和背景遮罩的移动范围
		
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
	
	void cueBoardUpdate(float delta){
		// Auto-hides the board after 6 seconds open, but only once no move is in progress;
		// otherwise the timer keeps counting and retries on a later frame.
		if (cueGroup.getX() >= 0) {
			cueShowTime += delta;
			if (cueShowTime >= 6f) {
				if(cueGroup.getActions().size == 0){
					cueShowTime = 0;
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
			}
		}
		
		//check first
		if (!glassWound1.glass.isVisible() && !glassWound2.glass.isVisible() && !glassWound3.glass.isVisible() && isClamp) {
			if (!cue_tick[0].isVisible()) {
				cue_tick[0].setVisible(true);
				// The wobble rotates +5, -10, +5 over 0.4s, so the board ends at its original
				// angle.
				cueGroup.addAction(sequence(rotateBy(5, 0.1f),rotateBy(-10, 0.2f),rotateBy(5, 0.1f)));
				great.showGreat();
			}
		}
		//check second
		if (!glassWound1.isVisible() && !glassWound2.isVisible() && !glassWound3.isVisible()) {
			if (!cue_tick[1].isVisible()) {
				cue_tick[1].setVisible(true);
				cueGroup.addAction(sequence(rotateBy(5, 0.1f),rotateBy(-10, 0.2f),rotateBy(5, 0.1f)));
				great.showGreat();
			}
		}
		
		//check third
		if (!bacterial1.isVisible() && !bacterial2.isVisible() && !bacterial3.isVisible() && !bacterial4.isVisible()) {
			if (!cue_tick[2].isVisible()) {
				cue_tick[2].setVisible(true);
				cueGroup.addAction(sequence(rotateBy(5, 0.1f),rotateBy(-10, 0.2f),rotateBy(5, 0.1f)));
				great.showGreat();
			}
		}
		
		//check clear
		if (cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible() && clearGroup.getTouchable() != Touchable.disabled) {
			clearDisable();
		}
	}
	
	@Override
	public void removeDisease(){
		if (!glassWound1.isVisible() && !glassWound2.isVisible() && !glassWound3.isVisible()) {
			if (bacterial1.isVisible() || bacterial2.isVisible() || bacterial3.isVisible() || bacterial4.isVisible()) {
				if (bacterial1.isVisible()) {
					// The flash is centred on the bacterium's bounds, and the bacterium is hidden
					// only when the flash's delayed runnable fires, 0.2s later.
					RemoveFlash(bacterial1.getX() + bacterial1.getWidth()/2, bacterial1.getY() + bacterial1.getHeight()/2, new Runnable() {
						
						@Override
						public void run() {
							bacterial1.setVisible(false);
						}
					});
					
				}
				if (bacterial2.isVisible()) {
					RemoveFlash(bacterial2.getX() + bacterial2.getWidth()/2, bacterial2.getY() + bacterial2.getHeight()/2, new Runnable() {
						
						@Override
						public void run() {
							bacterial2.setVisible(false);
						}
					});
				}
				if (bacterial3.isVisible()) {
					RemoveFlash(bacterial3.getX() + bacterial3.getWidth()/2, bacterial3.getY() + bacterial3.getHeight()/2, new Runnable() {
						
						@Override
						public void run() {
							bacterial3.setVisible(false);
						}
					});
				}
				if (bacterial4.isVisible()) {
					RemoveFlash(bacterial4.getX() + bacterial4.getWidth()/2, bacterial4.getY() + bacterial4.getHeight()/2, new Runnable() {
						
						@Override
						public void run() {
							bacterial4.setVisible(false);
						}
					});
				}
			}
			
		}else {
			if (glassWound1.isVisible()) {
				// Each wound adds its own offset to its bounds centre (+45,+45; +60,-5; +20,-65)
				// to place the flash.
				RemoveFlash(glassWound1.getX() + glassWound1.getWidth()/2 + 45, glassWound1.getY() + glassWound1.getHeight()/2 + 45, new Runnable() {
					
					@Override
					public void run() {
						// Glass, cover and wound are all hidden, so cueBoardUpdate's first and
						// second checks can both pass afterwards.
						glassWound1.glass.setVisible(false);
						wound_cover1.setVisible(false);
						glassWound1.setVisible(false);
					}
				});
			}
			if (glassWound2.isVisible()) {
				RemoveFlash(glassWound2.getX() + glassWound2.getWidth()/2 + 60, glassWound2.getY() + glassWound2.getHeight()/2 - 5, new Runnable() {
					
					@Override
					public void run() {
						glassWound2.glass.setVisible(false);
						wound_cover2.setVisible(false);
						glassWound2.setVisible(false);
					}
				});
			}
			
			if (glassWound3.isVisible()) {
				RemoveFlash(glassWound3.getX() + glassWound3.getWidth()/2 + 20, glassWound3.getY() + glassWound3.getHeight()/2 - 65, new Runnable() {
					
					@Override
					public void run() {
						glassWound3.glass.setVisible(false);
						wound_cover3.setVisible(false);
						glassWound3.setVisible(false);
					}
				});
			}
		}
		flurryFirstUse(6);
	}
	
	/**
	 * Takes a pooled flash, adds it to the UI stage and shows it. After 0.2s it runs the caller's
	 * runnable, and only then returns the flash to the pool, so the removal always happens before
	 * the object can be reused.
	 */
	void RemoveFlash(Vector2 point, Runnable runnable){
		float time = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(sequence(delay(time),run(runnable),run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flashManager);
				
			}
		})));
	}
	
	/**
	 * Same flow as the Vector2 overload, with the flash placed from separate x and y coordinates.
	 */
	void RemoveFlash(float x, float y, Runnable runnable){
		float time = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
		flashManager.addAction(sequence(delay(time),run(runnable),run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flashManager);
			}
		})));
	}
	
	/**
	 * Runs every unpaused frame. Once all three wounds and all four bacteria are hidden, it marks
	 * the level's endoscope part complete and switches to the goat screen.
	 */
	public void gameOver() {
		if (!glassWound1.isVisible() && !glassWound2.isVisible() && !glassWound3.isVisible() && !bacterial1.isVisible() && !bacterial2.isVisible() && !bacterial3.isVisible() && !bacterial4.isVisible()) {
			Data.getInstance().level6_endoscopIsComplete = true;
			mainGame.setScreen(mainGame.goatScreen);
		}
	}

}
