/*
 * Shows the tutorial before mainGame.catchTheTeethScreen: a typewriter caption, a scaled demo of
 * the game scene and a next button. show() loads the game atlas (low or normal, per
 * mainGame.pTypeIsLow) and the background music synchronously, then builds a fresh 480x800 stage.
 * render() reveals the caption one character per tick and loops a guide tap that swaps the two
 * doctors. Once the caption is complete, the next button appears and switches screens; hide()
 * clears the stage.
 */
package com.ixvelor.thedentist.games.catchtheteeth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.TheDentist;
import com.ixvelor.thedentist.widgets.GuideTap;

public class Game1PreScreen implements Screen {
	
	TheDentist mainGame;
	SpriteBatch batch;
	Assets assets;
	
	Stage stage;
	
	Image background;
	
	Group dialogueGroup;
	Image dialogBox;
	Label dialogueLabel;
	String finalString;
	String currentString;
	int subNumber;
	float tempTime;
	
	Group gameScreen;
	Image gameBackground;
	Doctor whiteDoctor;
	Doctor blackDoctor;
	Image whiteTooth;
	Image blackTooth;
	Image trashCan;
	
	GuideTap tap;
	float stateTime;
	
	Image guide_frame;
	
	NewButton nextButton;
	
	public Game1PreScreen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		this.mainGame = mainGame;
		this.batch = batch;
		this.assets = assets;
	}
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		
		// Adds one character once at least 0.01 s has passed; tempTime resets to 0 rather than
		// carrying the remainder, so at most one character appears per frame and the 43-character
		// caption needs at least 43 frames.
		tempTime += delta;
		if(tempTime >= 0.01f) {
			tempTime = 0;
			if(currentString.length() < finalString.length()) {
				subNumber++;
				currentString = finalString.substring(0, subNumber);
				dialogueLabel.setText(currentString);
			} else {
				AudioManager.getInstance().stopSound(assets.sound_subtitle);
				nextButton.setVisible(true);
			}
		}
		
		// The cycle timer advances only while tap.state is 0.
		if(tap.state == 0) {
			stateTime += delta;
		}
		// Each full second taps once, and 0.3 s later mirrors both doctors; whiteTooth is centred
		// at 480 minus the white doctor's start x, so after each odd swap every doctor stands
		// under the tooth of its own colour name.
		if(stateTime >= 1.0f) {
			stateTime = 0;
			tap.tap();
			tap.addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {
				
				@Override
				public void run() {
					
					whiteDoctor.Exchange();
					blackDoctor.Exchange();
				}
			})));
		}
		
		
		// act() with no argument uses the graphics delta time.
		stage.act();
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		if(mainGame.pTypeIsLow) {
			if(!assets.manager.isLoaded("data/game1atlas_low.atlas")) {
				assets.manager.load("data/game1atlas_low.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.game1atlas = assets.manager.get("data/game1atlas_low.atlas", TextureAtlas.class);
			}
		} else {
			if(!assets.manager.isLoaded("data/game1atlas.atlas")) {
				assets.manager.load("data/game1atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.game1atlas = assets.manager.get("data/game1atlas.atlas", TextureAtlas.class);
			}
		}
		
		// The music is loaded the same blocking way and set to loop once, on first load.
		if(!assets.manager.isLoaded("games_bg_1.mp3")){
			assets.manager.load("games_bg_1.mp3", Music.class);
			while(!assets.manager.update());
			assets.music_games_bg_1 = assets.manager.get("games_bg_1.mp3", Music.class);
			assets.music_games_bg_1.setLooping(true);
		}
		
		tempTime = 0;
		stateTime = 0;
		
		// A new stage is built on every show() and takes over input.
		stage = new Stage(480, 800, false, batch);
		Gdx.input.setInputProcessor(stage);
		
		background = new Image(assets.prepareatlas.findRegion("background"));
		background.setSize(480, 800);
		background.setPosition(0, 0);
		stage.addActor(background);
		
		dialogueGroup = new Group();
		dialogueGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Tapping skips the typewriter: subNumber becomes length-1, so the next tick's
				// increment yields substring(0, length), the full caption.
				subNumber = finalString.length()-1;
			}
		});
		stage.addActor(dialogueGroup);
		
		dialogBox = new Image(assets.prepareatlas.findRegion("dialog_box"));
		dialogueGroup.setPosition(240-dialogBox.getWidth()/2, 10);
		dialogueGroup.addActor(dialogBox);
		
		Label.LabelStyle ls = new Label.LabelStyle();
		ls.font = assets.font_35;
		ls.fontColor = Color.DARK_GRAY;
		currentString = "";
		finalString = "Tap screen to collect the same color teeth.";
		subNumber = 0;
		dialogueLabel = new Label(currentString, ls);
		dialogueLabel.setPosition(10, dialogBox.getHeight()-dialogueLabel.getTextBounds().height-20);
		dialogueLabel.setWidth(dialogBox.getWidth()-20);
		dialogueLabel.setWrap(true);
		dialogueLabel.setAlignment(Align.top | Align.left, 1000);
		dialogueLabel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Same skip for taps that land on the label.
				subNumber = finalString.length()-1;
			}
		});
		dialogueGroup.addActor(dialogueLabel);
		
		
		AudioManager.getInstance().loop(assets.sound_subtitle);
		
		
		gameScreen = new Group();
		// Demo area sits 25 px above the dialogue box top, at x 60; at scale 0.75 the 480x710
		// background covers 360x532.5, spanning x 60 to 420.
		gameScreen.setPosition(30*2, dialogueGroup.getY()+dialogBox.getHeight()+10+15);
		gameScreen.setScale(0.75f);
		stage.addActor(gameScreen);
		
		gameBackground = new Image(assets.game1atlas.findRegion("game1_background", 0));
		gameBackground.setSize(480, 710);
		gameBackground.setPosition(0, 0);
		gameScreen.addActor(gameBackground);
		
		whiteDoctor = new Doctor(assets.game1atlas, 0);
		// Doctor x is its centre, so its centre sits 15 px left of half its width; blackDoctor
		// then starts mirrored at 480 minus that x.
		whiteDoctor.setPosition(whiteDoctor.getWidth()/2-15, 0);
		whiteDoctor.setTouchable(Touchable.disabled);
		gameScreen.addActor(whiteDoctor);
		
		blackDoctor = new Doctor(assets.game1atlas, 1);
		blackDoctor.setPosition(480-whiteDoctor.getX(), 0);
		blackDoctor.setTouchable(Touchable.disabled);
		gameScreen.addActor(blackDoctor);
		
		whiteTooth = new Image(assets.game1atlas.findRegion("game1_whitetooth"));
		whiteTooth.setPosition(480-whiteDoctor.getX()-whiteTooth.getWidth()/2, 400);
		gameScreen.addActor(whiteTooth);
		
		blackTooth = new Image(assets.game1atlas.findRegion("game1_blacktooth"));
		// blackTooth is centred over the white doctor's start x, where blackDoctor moves on each
		// Exchange().
		blackTooth.setPosition(whiteDoctor.getX()-blackTooth.getWidth()/2, 400);
		gameScreen.addActor(blackTooth);
		
		trashCan = new Image(assets.game1atlas.findRegion("game1_trashcan"));
		trashCan.setPosition(240-trashCan.getWidth()/2, 15);
		trashCan.setOrigin(trashCan.getWidth()/2, 30);
		trashCan.setTouchable(Touchable.disabled);
		gameScreen.addActor(trashCan);
		
		
		tap = new GuideTap(assets.prepareatlas);
		tap.setPosition(220-tap.getWidth()/2, 330);
		stage.addActor(tap);
		
		NinePatch patch = new NinePatch(assets.prepareatlas.findRegion("guide_frame"), 20, 20, 16, 20);
		// Borders add 20+20 across and 16+20 down, so the frame is 390x560 and its x is 240-195 =
		// 45, enclosing the 60 to 420 demo area.
		patch.setMiddleWidth(380-30);
		patch.setMiddleHeight(584-60);
		guide_frame = new Image(patch);
		guide_frame.setPosition(240-guide_frame.getWidth()/2, dialogueGroup.getY()+dialogBox.getHeight()+10);
		// Added after gameScreen and tap, so the frame is drawn over both.
		stage.addActor(guide_frame);
		
		Button.ButtonStyle bs = new Button.ButtonStyle();
		bs.up = new TextureRegionDrawable(assets.prepareatlas.findRegion("button_next"));
		
		nextButton = new NewButton(bs);
		// Placed inside the dialogue box's bottom-right corner; it stays hidden until render()
		// finds the caption complete.
		nextButton.setPosition(dialogueGroup.getX()+dialogBox.getWidth()-nextButton.getWidth()-10, dialogueGroup.getY()+10);
		nextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				mainGame.setScreen(mainGame.catchTheTeethScreen);
			}
		});
		stage.addActor(nextButton);
		nextButton.setVisible(false);
	}

	@Override
	public void hide() {
		
		
		// Removes the actors but keeps the stage; show() builds a new one next time.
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
		// stage is null if show() never ran.
		if(stage != null) {
			stage.dispose();
		}
	}

}
