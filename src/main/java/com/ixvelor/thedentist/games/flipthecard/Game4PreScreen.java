/*
 * Shows an instruction screen for the card-flip game. A dialogue box types out a hint one
 * character per tick, a scaled-down mock of the game board sits above it, and a tap marker
 * demonstrates flipping one card in a repeating cycle. show builds every actor on a fresh stage
 * and resets the timer fields. render advances the typing and the demo cycle from those shared
 * fields, then acts and draws the stage. The next button stays hidden until the whole hint is
 * typed, and clicking it hands control to the card-flip game screen.
 */
package com.ixvelor.thedentist.games.flipthecard;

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

public class Game4PreScreen implements Screen {
	
	TheDentist mainGame;
	SpriteBatch batch;
	Assets assets;
	Stage stage;
	
	Image background;
	NewButton nextButton;
	
	GuideTap tap;
	
	Group dialogueGroup;
	Image dialogBox;
	Label dialogueLabel;
	/**
	 * Count of leading characters of finalString shown so far; the click listeners set it to one
	 * short of the full length so the next tick shows the rest.
	 */
	int subNumber;
	String currentString;
	String finalString;
	/**
	 * Seconds since the last typing tick; reset to zero at each tick.
	 */
	float tempTime;
	
	Group gameScreen;
	Image gameBackground;
	Image promptPanel;
	Image promptImage;
	Image cardsPanel;
	Image[] cards;
	/**
	 * Demo cycle clock; show starts it at 4, so the first flip begins about one second after the
	 * screen opens.
	 */
	float stateTime;
	TextureRegionDrawable cardFront;
	TextureRegionDrawable cardBack;
	
	Image guide_frame;

	/**
	 * Only stores references; the stage and all actors are built in show.
	 */
	public Game4PreScreen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		this.mainGame = mainGame;
		this.batch = batch;
		this.assets = assets;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        tempTime += delta;
    	// At most one tick runs per frame, so at 60 fps (about 0.0167 s per frame) one character
    	// appears per frame and the 33-character hint takes about 33 frames.
    	if (tempTime >= 0.01f){
    		tempTime = 0;
        	if(currentString.length() < finalString.length()){
        		subNumber++;
        		// subNumber stays within finalString's length because this branch runs only while
        		// currentString is shorter, and a click sets it to length minus one.
        		currentString = finalString.substring(0,subNumber);
        		dialogueLabel.setText(currentString);
        	}else{
        		// Once the text is complete this runs on every tick, so the sound stop and the
        		// button reveal repeat each frame.
        		AudioManager.getInstance().stopSound(assets.sound_subtitle);
        		nextButton.setVisible(true);
        	}
    	}
    	
    	stateTime += delta;
    	// Between 3 and 5 seconds, card 4 is forced back to its back face each frame, undoing the
    	// flip shown earlier in the cycle.
    	if(stateTime>3){
    		cards[4].setDrawable(cardBack);
    	}
    	// Every 5 seconds the clock resets and a demo starts: the tap marker fades in over 0.5 s,
    	// plays its tap, waits 0.5 s, starts the flip of card 4, then fades out.
    	if(stateTime>5){
    		stateTime = 0;
    		tap.addAction(Actions.sequence(
    				Actions.fadeIn(0.5f),
    				Actions.run(new Runnable(){
						@Override
						public void run() {
							tap.tap();
						}
    				}),
    				Actions.delay(0.5f),
    				Actions.run(new Runnable(){
						@Override
						public void run() {
							// The flip squeezes the card to zero width in 0.3 s, swaps to the
							// front face while it is edge-on, then widens it back in 0.3 s; the
							// centred origin set in show makes it fold around its middle.
							cards[4].addAction(Actions.sequence(
									Actions.scaleTo(0, 1, 0.3f),
									Actions.run(new Runnable(){
										public void run(){
											cards[4].setDrawable(cardFront);
										}
									}),
									Actions.scaleTo(1, 1, 0.3f)
									));
						}
    				}),
    				Actions.fadeOut(0.5f)
    				));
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
			// The atlas is queued and update is polled until it returns true, so show blocks until
			// loading finishes; the atlas field is assigned only on this load.
			if(!(assets.manager.isLoaded("data/game4atlas_low.atlas"))){
					assets.manager.load("data/game4atlas_low.atlas", TextureAtlas.class);
					while(!assets.manager.update()){}
					assets.game4atlas = assets.manager.get("data/game4atlas_low.atlas",TextureAtlas.class);
			}
		}else{
			if(!(assets.manager.isLoaded("data/game4atlas.atlas"))){
				assets.manager.load("data/game4atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update()){}
				assets.game4atlas = assets.manager.get("data/game4atlas.atlas",TextureAtlas.class);
			}
		}
		
		// The music is loaded the same blocking way and marked looping, but it is not started
		// here.
		if(!(assets.manager.isLoaded("games_bg_1.mp3"))){
			assets.manager.load("games_bg_1.mp3", Music.class);
			while(!assets.manager.update()){}
			assets.music_games_bg_1 = assets.manager.get("games_bg_1.mp3", Music.class);
			assets.music_games_bg_1.setLooping(true);
		}

		tempTime = 0;
		// Starting at 4 means the card already shows its back, and the first flip comes after
		// about one second.
		stateTime = 4;
		
		// A 480×800 virtual area; all positions below are in those units.
		stage = new Stage(480, 800, false, batch);
				
		Gdx.input.setInputProcessor(stage);
		
		background = new Image(assets.prepareatlas.findRegion("background"));
		background.setSize(480,800);
		background.setPosition(0, 0);
		stage.addActor(background);
		
		dialogueGroup = new Group();
		dialogueGroup.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				// Setting the count one short of full lets the next render tick take the final
				// substring. The whole hint then appears at once, and the normal completion path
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
		finalString = "Concentrate and find right cards!";
		subNumber = 0;
		
		dialogueLabel = new Label(currentString, dialogueLabelStyle);
		dialogueLabel.setPosition(10, dialogBox.getHeight()-dialogueLabel.getTextBounds().height - 20);
		dialogueLabel.setWidth(dialogBox.getWidth() - 20);
		dialogueLabel.setWrap(true);
		// Anchoring the text to the top-left makes wrapped lines grow downward as characters are
		// added.
		dialogueLabel.setAlignment(Align.top | Align.left, 1000);
		dialogueLabel.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				subNumber = finalString.length()-1;
			}
		});
		dialogueGroup.addActor(dialogueLabel);
		// The subtitle sound loops while typing and is stopped in render once the text is
		// complete.
		AudioManager.getInstance().loop(assets.sound_subtitle);
		
		gameScreen = new Group();
		// The board sits 25 units above the dialogue box. Scaling by 0.75 from the group's
		// bottom-left origin shrinks the 480-wide board to 360, so x 60 centres it.
		gameScreen.setPosition(60, dialogueGroup.getY()+dialogBox.getHeight()+10+15);
		gameScreen.setScale(0.75f);
		stage.addActor(gameScreen);
		
		gameBackground = new Image(assets.game4atlas.findRegion("game4_background"));
		gameBackground.setSize(480, 800-90);
		gameScreen.addActor(gameBackground);
		
		promptPanel = new Image(assets.game4atlas.findRegion("game4_prompt_panel"));
		promptPanel.setPosition(240-promptPanel.getWidth()/2, 570);
		gameScreen.addActor(promptPanel);
		
		promptImage = new Image(assets.game4atlas.findRegion("game4_prompt",2));
		promptImage.setPosition(promptPanel.getX()+promptPanel.getWidth()/2-promptImage.getWidth()/2, promptPanel.getY()+promptPanel.getHeight()/2-promptImage.getHeight()/2);
		gameScreen.addActor(promptImage);
		
		NinePatch panel = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		panel.setMiddleHeight(530);
		panel.setMiddleWidth(380);
		cardsPanel = new Image(panel);
		cardsPanel.setPosition(30, -13);
		gameScreen.addActor(cardsPanel);
		
		cards = new Image[6];
		for(int i=0; i<cards.length; i++){
			cards[i] = new Image(assets.game4atlas.findRegion("game4_cardback"));
			// Two columns and three rows: x is 60 or 254 and y is 0, 184 or 368 in board units, so
			// card 4 is the left card of the top row.
			cards[i].setPosition(i%2*194+60, i/2*184+40-40);
			cards[i].setOrigin(cards[i].getWidth()/2, cards[i].getHeight()/2);
			gameScreen.addActor(cards[i]);
		}
		
		cardFront = new TextureRegionDrawable(assets.game4atlas.findRegion("game4_card", 2));
		cardBack = new TextureRegionDrawable(assets.game4atlas.findRegion("game4_cardback"));
		
		/*添加指引*/
		NinePatch ninePatch = new NinePatch(assets.prepareatlas.findRegion("guide_frame"), 20, 20, 16, 20);
		// The total frame size adds the patch borders: 350 plus 20 + 20 gives 390 wide, and 524
		// plus 16 + 20 gives 560 tall.
		ninePatch.setMiddleWidth(141 +209);
		ninePatch.setMiddleHeight(434 +90);
		guide_frame = new Image(ninePatch);
		// The frame's bottom sits 10 units above the dialogue box, 15 below the board's origin.
		guide_frame.setPosition(240 - guide_frame.getWidth()/2, dialogueGroup.getY()+dialogBox.getHeight()+10);
		stage.addActor(guide_frame);
		
		tap = new GuideTap(assets.prepareatlas);
		tap.setPosition(155 - tap.getWidth()/2, 440);
		// Alpha zero keeps the marker invisible until the demo sequence fades it in.
		tap.getColor().a = 0;
		stage.addActor(tap);
		
		/*跳过脚本的按钮*/
		Button.ButtonStyle nextButtonStyle = new Button.ButtonStyle();
		nextButtonStyle.up = new TextureRegionDrawable(assets.prepareatlas.findRegion("button_next"));
		nextButton = new NewButton(nextButtonStyle);
		// Placed inside the dialogue box's bottom-right corner, 10 units in from its right and
		// bottom edges.
		nextButton.setPosition(dialogueGroup.getX()+dialogBox.getWidth()-nextButton.getWidth()-10, dialogueGroup.getY()+10);
		nextButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				AudioManager.getInstance().play(assets.sound_button_long);
				mainGame.setScreen(mainGame.flipTheCardScreen);
			}
		});
		stage.addActor(nextButton);
		// Stays hidden until render finds the hint fully typed.
		nextButton.setVisible(false);		
	}

	@Override
	public void hide() {
		// Removes the actors but keeps the stage; show creates a new stage the next time.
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
		// The stage is null only if show never ran.
		if(stage != null)stage.dispose();
	}

}
