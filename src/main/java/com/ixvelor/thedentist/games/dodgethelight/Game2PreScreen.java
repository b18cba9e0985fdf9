/*
 * Shows the tutorial that comes before the dodge-the-light game. show() loads the needed atlases
 * and music, blocking until they are ready, then builds a 480x800 stage. The stage holds a hint
 * that types itself out, a scaled-down play field with a Game2_Actor, and finger and arrow guides.
 * render() runs two timed loops: one types the hint and then reveals the next button; the other
 * spawns a pooled Game2_Light, plays a finger gesture that steps the actor right, then puts the
 * actor back for another round.
 */
package com.ixvelor.thedentist.games.dodgethelight;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Pool;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.TheDentist;

public class Game2PreScreen implements Screen {
	
	TheDentist mainGame;
	SpriteBatch batch;

	Image gameBackground;
	Group gameScreen;
	Game2_Actor actor;
	/**
	 * creatLight obtains a light here and its finish callback frees it. newObject only runs on
	 * obtain, after the constructor has set assets, so the reference is valid by then.
	 */
	final Pool<Game2_Light> lightPool=new Pool<Game2_Light>() {
		
		@Override
		protected Game2_Light newObject() {
			return new Game2_Light(assets.game2atlas);
		}
	};
	/**
	 * Seconds toward the next light, advanced only while no light is shown. At 1 the actor is
	 * reset; at 2 the next light spawns.
	 */
	float stateTime;
	boolean lightIsShow;

	Stage stage;
	Image background;
	Image dialogBox;
	Group dialogueGroup;
	Label dialogueLabel;
	String currentString;
	String finalString;
	int subNumber;
	float tempTime;
	NewButton nextButton;
	Image guide_frame;
	Image guide_arrow;
	Image guide_finger;
	
	Assets assets;
	
	public Game2PreScreen(TheDentist mainGame,SpriteBatch batch,Assets assets) {
		this.mainGame = mainGame;
		this.batch = batch;
		this.assets=assets;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0,0,0,1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// Typing adds one character once 0.01 s has passed. Because tempTime is zeroed rather than
		// reduced, at most one character appears per frame. After the full text is shown, each
		// tick stops the subtitle loop and shows the next button.
		tempTime += delta;
		if (tempTime >= 0.01f){
			tempTime=0;
			if(currentString.length()<finalString.length()){
				subNumber += 1;
				currentString=finalString.substring(0,subNumber);
				dialogueLabel.setText(currentString);
			}else {
				AudioManager.getInstance().stopSound(assets.sound_subtitle);
				nextButton.setVisible(true);
			}
		}
		
		if(!lightIsShow){
			stateTime+=delta;
		}
		// Zeroing stateTime and setting lightIsShow freezes the timer until the light's finish
		// callback clears the flag.
		if(stateTime>=2){
			stateTime=0;
			lightIsShow=true;
			creatLight();
			
			guide_finger.setVisible(true);
			// The finger slides 150 right in 0.5 s, then move(-90) steps the actor 150 in +x, and
			// the finger fades out.
			guide_finger.addAction(Actions.sequence(Actions.moveBy(150, 0, 0.5f),Actions.run(new Runnable() {
				
				@Override
				public void run() {
					actor.move(-90);
				}
			}),Actions.fadeOut(0.5f),Actions.run(new Runnable() {
				
				@Override
				public void run() {
					guide_finger.setVisible(false);
				}
			})));
			
			guide_arrow.setVisible(true);
			guide_arrow.addAction(Actions.sequence(Actions.fadeIn(0.5f),Actions.fadeOut(0.5f),Actions.run(new Runnable() {
				
				@Override
				public void run() {
					guide_arrow.setVisible(false);
				}
			})));
		}
		// After the gesture the actor sits at x 182+150=332, past 200. One second after the light
		// ends, the actor and guides go back to their start places and the faded finger regains
		// full alpha. The spawn comes at 2 s, so each gesture starts from the same place.
		if(stateTime>=1&&actor.getX()>200){
			actor.setPosition(182, 286);
			guide_arrow.setPosition(250, 355-guide_arrow.getHeight());
			guide_finger.setPosition(230, 360-guide_finger.getHeight());
			guide_finger.getColor().a=1;
		}
		stage.act();
		stage.draw();
	}
	
	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {
		// Each asset is loaded only if absent, spinning on update() until done. pTypeIsLow selects
		// the low variants of both game-2 atlases.
		if(mainGame.pTypeIsLow){
			if(!assets.manager.isLoaded("data/game2atlas_low.atlas")){
				assets.manager.load("data/game2atlas_low.atlas", TextureAtlas.class);
				while(!assets.manager.update()){}
				assets.game2atlas = assets.manager.get("data/game2atlas_low.atlas",TextureAtlas.class);
				
			}
			if(!assets.manager.isLoaded("data/game2_jatlas_low.atlas")){
				assets.manager.load("data/game2_jatlas_low.atlas", TextureAtlas.class);
				while(!assets.manager.update()){}
				assets.game2_jatlas = assets.manager.get("data/game2_jatlas_low.atlas",TextureAtlas.class);
			}
		}else {
			if(!assets.manager.isLoaded("data/game2atlas.atlas")){
				assets.manager.load("data/game2atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update()){}
				assets.game2atlas = assets.manager.get("data/game2atlas.atlas",TextureAtlas.class);
				
			}
			if(!assets.manager.isLoaded("data/game2_jatlas.atlas")){
				assets.manager.load("data/game2_jatlas.atlas", TextureAtlas.class);
				while(!assets.manager.update()){}
				assets.game2_jatlas = assets.manager.get("data/game2_jatlas.atlas",TextureAtlas.class);
			}
		}
		if(!assets.manager.isLoaded("games_bg_1.mp3")){
			assets.manager.load("games_bg_1.mp3", Music.class);
			while(!assets.manager.update()){}
			assets.music_games_bg_1=assets.manager.get("games_bg_1.mp3", Music.class);
			assets.music_games_bg_1.setLooping(true);
		}
		
		tempTime=0;
		// Starting at 1 makes the first light appear after one second instead of two.
		stateTime=1;
		lightIsShow=false;
		
		stage=new Stage(480,800,false,batch);
		
		Gdx.input.setInputProcessor(stage);
		
		//bg
		background=new Image(assets.prepareatlas.findRegion("background"));
		background.setSize(480,800);
		background.setPosition(0, 0);
		stage.addActor(background);
		
		dialogueGroup=new Group();
		// Sets subNumber one short of the full length, so the next typing tick shows the whole
		// text.
		dialogueGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				subNumber=finalString.length()-1;
			}
		});
		stage.addActor(dialogueGroup);
		
		dialogBox=new Image(assets.prepareatlas.findRegion("dialog_box"));
		dialogueGroup.setPosition(240-dialogBox.getWidth()/2, 10);
		dialogueGroup.addActor(dialogBox);
		

		Label.LabelStyle dialogueLabelStyle=new Label.LabelStyle();
		dialogueLabelStyle.font=assets.font_35;
		dialogueLabelStyle.fontColor=Color.DARK_GRAY;
		currentString="";
		finalString="Slide your finger to keep the germ from laser.";
		subNumber=0;
		dialogueLabel=new Label(currentString, dialogueLabelStyle);
		dialogueLabel.setPosition(10, dialogBox.getHeight()-dialogueLabel.getTextBounds().height-20);
		dialogueLabel.setWidth(dialogBox.getWidth()-20);
		dialogueLabel.setWrap(true);
		dialogueLabel.setAlignment(Align.top | Align.left, 1000);
		dialogueLabel.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				subNumber=finalString.length()-1;
			}
		});
		dialogueGroup.addActor(dialogueLabel);
		AudioManager.getInstance().loop(assets.sound_subtitle);
		
		gameScreen=new Group();
		// The 0.75 scale makes the 480-wide background 360 wide, so x = 480/8 = 60 centres it
		// (60+360+60=480).
		gameScreen.setPosition(480/8, dialogueGroup.getY()+dialogBox.getHeight()+10+15);
		gameScreen.setScale(0.75f);
		stage.addActor(gameScreen);
		
		gameBackground=new Image(new TextureRegion(assets.game2_jatlas.findRegion("game2_background"),0,40,480,710));
		gameScreen.addActor(gameBackground);
		actor=new Game2_Actor(assets.game2atlas,assets);
		actor.setPosition(182, 286);
		gameScreen.addActor(actor);
	
		// Borders are 20 left, 20 right, 16 top and 20 bottom, which makes the frame 390x560, so x
		// = 240-195 = 45 centres it.
		NinePatch guide_frame_part=new NinePatch(assets.prepareatlas.findRegion("guide_frame"),20,20,16,20);
		guide_frame_part.setMiddleWidth(350);
		guide_frame_part.setMiddleHeight(524);
		guide_frame=new Image(guide_frame_part);
		guide_frame.setPosition(240-guide_frame.getWidth()/2,dialogueGroup.getY()+dialogBox.getHeight()+10 );
		stage.addActor(guide_frame);
		
		guide_arrow=new Image(assets.prepareatlas.findRegion("guide_arrow"));
		guide_arrow.setPosition(250, 355-guide_arrow.getHeight());
		// The arrow starts transparent and hidden; each round fades it in and then out.
		guide_arrow.getColor().a=0;
		guide_arrow.setVisible(false);
		stage.addActor(guide_arrow);
		
		guide_finger=new Image(assets.prepareatlas.findRegion("guide_tap",1));
		guide_finger.setPosition(230, 360-guide_finger.getHeight());
		guide_finger.setVisible(false);
		stage.addActor(guide_finger);
		
		Button.ButtonStyle nextButtonStyle=new Button.ButtonStyle();
		nextButtonStyle.up=new TextureRegionDrawable(assets.prepareatlas.findRegion("button_next"));
		nextButton=new NewButton(nextButtonStyle);
		// Sits in the dialogue box's lower right corner and stays hidden until the text is fully
		// typed.
		nextButton.setPosition(dialogueGroup.getX()+dialogBox.getWidth()-nextButton.getWidth()-10,dialogueGroup.getY()+10);
		nextButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				mainGame.setScreen(mainGame.dodgeTheLightScreen);
			}
		});
		stage.addActor(nextButton);
		nextButton.setVisible(false);
	}
	
	@Override
	public void hide() {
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
		if (stage != null) {
		    stage.dispose();
		}
	}
	
	/**
	 * Places one light over the actor's start cell. actor.toFront keeps the actor above the
	 * warning until flash brings the light forward.
	 */
	void creatLight() {
		final Game2_Light warningImage = lightPool.obtain();
		gameScreen.addActor(warningImage);
		actor.toFront();
		warningImage.setPosition(167, 271);
		Runnable startExplosion = new Runnable() {
			@Override
			public void run () {
			}
		};

		// Freeing calls reset, which hides the light so its next setPosition re-arms it; clearing
		// the flag lets stateTime run again.
		Runnable finishExplosion = new Runnable() {
			@Override
			public void run () {
				lightPool.free(warningImage);
				lightIsShow=false;
			}
		};
		
		warningImage.flash(startExplosion, finishExplosion);
	}

}
