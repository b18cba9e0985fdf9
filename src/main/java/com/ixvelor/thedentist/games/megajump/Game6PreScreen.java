/*
 * Shows the instruction screen for the jumping game. A hint is typed into a dialogue box one
 * character per tick, while a still, scaled-down mock of the game sits above it with a character,
 * a field of random props and a tilt guide. show loads the atlas and music if needed, resets the
 * typing state and builds everything on a fresh stage. render only advances the typing, then acts
 * and draws the stage. Once the hint is complete the next button appears, and clicking it switches
 * to the jumping game screen.
 */
package com.ixvelor.thedentist.games.megajump;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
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
import com.ixvelor.thedentist.widgets.GuideGravity;

public class Game6PreScreen implements Screen {
	TheDentist mainGame;
	SpriteBatch batch;
	Assets assets;
	Stage stage;
	
	Image background;
	NewButton nextButton;
	
	Group dialogueGroup;
	Image dialogBox;
	Label dialogueLabel;
	int subNumber;
	String currentString;
	String finalString;
	float tempTime;
	
	Group gameScreen;
	Image gameBackground;
	Image[] props;
	Image actor;
	GuideGravity gravity;
	/**
	 * newObject runs only when obtain finds the pool empty, and it reads assets.game6atlas at that
	 * moment, so the atlas must be loaded before the first obtain.
	 */
	final Pool<Game6_Props> propsPool = new Pool<Game6_Props>(){
		@Override
		protected Game6_Props newObject(){
			return new Game6_Props(assets.game6atlas);
		}
	};
	
	Image guide_frame;

	/**
	 * Only stores references; the stage and actors are built in show.
	 */
	public Game6PreScreen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		this.mainGame = mainGame;
		this.batch = batch;
		this.assets = assets;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        tempTime += delta;
    	// At most one character per frame, so at 60 fps the 35-character hint takes about 35
    	// frames.
    	if (tempTime >= 0.01f){
    		tempTime = 0;
        	if(currentString.length() < finalString.length()){
        		subNumber++;
        		currentString = finalString.substring(0,subNumber);
        		dialogueLabel.setText(currentString);
        	}else{
        		// Once the text is complete this runs on every tick, repeating the sound stop and
        		// the button reveal.
        		AudioManager.getInstance().stopSound(assets.sound_subtitle);
        		nextButton.setVisible(true);
        	}
    	}
    	
    	stage.act();
    	stage.draw();
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {

		/*根据手机的性能，加载相应的资源*/
		if(mainGame.pTypeIsLow){
			if(!(assets.manager.isLoaded("data/game6atlas_low.atlas"))){
					assets.manager.load("data/game6atlas_low.atlas", TextureAtlas.class);
					// Polling update until it returns true makes show block until the atlas is
					// loaded; the field is assigned only on that load.
					while(!assets.manager.update()){}
					assets.game6atlas = assets.manager.get("data/game6atlas_low.atlas",TextureAtlas.class);
			}
		}else{
			if(!(assets.manager.isLoaded("data/game6atlas.atlas"))){
				assets.manager.load("data/game6atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update()){}
				assets.game6atlas = assets.manager.get("data/game6atlas.atlas",TextureAtlas.class);
			}
		}
		
		if(!(assets.manager.isLoaded("games_bg_1.mp3"))){
			assets.manager.load("games_bg_1.mp3", Music.class);
			while(!assets.manager.update()){}
			assets.music_games_bg_1 = assets.manager.get("games_bg_1.mp3", Music.class);
			assets.music_games_bg_1.setLooping(true);
		}

		tempTime = 0;
		
		stage = new Stage(480, 800, false, batch);
				
		Gdx.input.setInputProcessor(stage);
		
		background = new Image(assets.prepareatlas.findRegion("background"));
		background.setSize(480,800);
		background.setPosition(0, 0);
		stage.addActor(background);
		
		dialogueGroup = new Group();
		dialogueGroup.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				// One short of full, so the next tick completes the text and runs the path that
				// stops the sound and shows the button.
				subNumber = finalString.length()-1;
			}
		});
		stage.addActor(dialogueGroup);
		
		dialogBox = new Image(assets.prepareatlas.findRegion("dialog_box"));
		dialogueGroup.setPosition(240 - dialogBox.getWidth()/2, 10);
		dialogueGroup.addActor(dialogBox);


		
		Label.LabelStyle dialogueLabelStyle = new Label.LabelStyle();
		dialogueLabelStyle.font = assets.font_35;
		dialogueLabelStyle.fontColor = Color.DARK_GRAY;
		currentString = "";
		finalString = "Try to fly higher by getting props.";
		subNumber = 0;
		
		dialogueLabel = new Label(currentString, dialogueLabelStyle);
		dialogueLabel.setPosition(10, dialogBox.getHeight()-dialogueLabel.getTextBounds().height - 20);
		dialogueLabel.setWidth(dialogBox.getWidth() - 20);
		dialogueLabel.setWrap(true);
		dialogueLabel.setAlignment(Align.top | Align.left, 1000);
		dialogueLabel.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				subNumber = finalString.length()-1;
			}
		});
		dialogueGroup.addActor(dialogueLabel);
		AudioManager.getInstance().loop(assets.sound_subtitle);
		
		gameScreen = new Group();
		// The board sits 25 units above the dialogue box; the 0.75 scale shrinks 480 to 360, which
		// x 60 centres.
		gameScreen.setPosition(60, dialogueGroup.getY()+dialogBox.getHeight()+10+15);
		gameScreen.setScale(0.75f);
		stage.addActor(gameScreen);
		
		// Crops a 480×710 slice starting 90 units into frame 1 of the background.
		TextureRegion region = new TextureRegion(assets.game6atlas.findRegion("game6_background",1),
				0, 50+40, 480, 800-45-45);
		gameBackground = new Image(region);
		gameScreen.addActor(gameBackground);
		
		actor = new Image(assets.game6atlas.findRegion("game6_actor",0));
		// The character stands at y 300, centred on the 480-wide board, below the props.
		actor.setPosition(240-actor.getWidth()/2, 300);
		gameScreen.addActor(actor);
		
		props = new Image[50];
		for(int i=0; i<props.length; i++){
			// random(0, 10) is inclusive, so each prop uses one of 11 atlas frames.
			props[i] = new Image(assets.game6atlas.findRegion("game6_props", MathUtils.random(0, 10)));
			// Ten columns 48 apart, and five rows 50 apart running from y 570 down to y 370.
			props[i].setPosition(i%10*48, 570-i/10*50);
			// For row r = i/10 from 1 to 4, columns 5-r through r+4 are hidden. Row 1 hides
			// columns 4–5 and row 4 hides columns 1–8, opening a gap that widens toward the
			// character below.
			if(i/10>=1)
				for(int j=4-(i/10-1); j<(i/10-1) + 6; j++){
					if(i%10==j)
						props[i].setVisible(false);
				}
			gameScreen.addActor(props[i]);
		}
		
		/*添加指引*/
		NinePatch ninePatch = new NinePatch(assets.prepareatlas.findRegion("guide_frame"), 20, 20, 16, 20);
		// 350 plus borders of 20 + 20 gives 390 wide; 524 plus 16 + 20 gives 560 tall.
		ninePatch.setMiddleWidth(175 *2);
		ninePatch.setMiddleHeight(524);
		guide_frame = new Image(ninePatch);
		guide_frame.setPosition(240 - guide_frame.getWidth()/2, dialogueGroup.getY()+dialogBox.getHeight()+10);
		stage.addActor(guide_frame);
		
		gravity = new GuideGravity(assets.prepareatlas);
		gravity.setPosition(240 - gravity.getWidth()/2, 270);
		stage.addActor(gravity);
		
		/*跳过脚本的按钮*/
		Button.ButtonStyle nextButtonStyle = new Button.ButtonStyle();
		nextButtonStyle.up = new TextureRegionDrawable(assets.prepareatlas.findRegion("button_next"));
		nextButton = new NewButton(nextButtonStyle);
		nextButton.setPosition(dialogueGroup.getX()+dialogBox.getWidth()-nextButton.getWidth()-10, dialogueGroup.getY()+10);
		nextButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				AudioManager.getInstance().play(assets.sound_button_long);
				mainGame.setScreen(mainGame.megaJumpScreen);
			}
		});
		stage.addActor(nextButton);
		// Stays hidden until render finds the hint fully typed.
		nextButton.setVisible(false);	
	}

	@Override
	public void hide() {
		// Removes the actors but keeps the stage; show builds a new stage next time.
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
		if(stage != null)stage.dispose();
	}

}
