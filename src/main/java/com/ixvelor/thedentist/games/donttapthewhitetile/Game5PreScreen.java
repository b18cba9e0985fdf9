/*
 * Shows the instruction screen that comes before the white-tile tooth game. A dialogue box types
 * out one line of text, a scaled-down preview of the tooth board sits inside a frame, and a guide
 * hand taps the three black teeth in turn. show() loads the game's atlas and music if needed and
 * builds every actor on a fresh 480x800 stage. render() then drives the typing and the hand each
 * frame before acting and drawing the stage. Once the text is complete, the next button appears
 * and switches to whiteTileScreen, and hide() clears the stage so the next show() starts from
 * scratch.
 */
package com.ixvelor.thedentist.games.donttapthewhitetile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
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

public class Game5PreScreen implements Screen {
	TheDentist mainGame;
	SpriteBatch batch;
	Assets assets;
	Stage stage;

	Image background;
	Group dialogueGroup;
	Label dialogueLabel;
	Image dialogBox;

	/**
	 * currentString is the prefix of finalString shown so far, and subNumber is its length; render
	 * grows it by one character per tick.
	 */
	String currentString, finalString;
	int subNumber;

	NewButton nextButton;

	/**
	 * Seconds gathered since the last typing tick.
	 */
	float tempTime;

	Group gameScreen;
	Image gameBackground;
	Image guide_frame;

	Image[] teeth;

	/**
	 * The three stage positions the guide hand cycles through. currentPosition is where the hand
	 * sits and targetPosition is the index it taps next.
	 */
	Vector2[] tapPositions;
	int currentPosition, targetPosition;
	GuideTap tap;

	public Game5PreScreen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		this.mainGame = mainGame;
		this.batch = batch;
		this.assets = assets;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		tempTime += delta;
		// At most one character is added per frame once 0.01 s has gathered, and the leftover time
		// is dropped rather than carried. At 60 frames per second the 36-character line takes 36
		// frames, about 0.6 s.
		if (tempTime >= 0.01f) {
			tempTime = 0.0f;
			if (currentString.length() < finalString.length()) {
				subNumber += 1;
				currentString = finalString.substring(0, subNumber);
				dialogueLabel.setText(currentString);
			} else {
				AudioManager.getInstance().stopSound(assets.sound_subtitle);
				nextButton.setVisible(true);
			}
		}

		// The hand only moves when tap.state is 0. Each idle turn either taps (when the hand
		// already sits on the target) and advances the target, or jumps to the target and advances
		// currentPosition; both wrap modulo 3. Starting from 0/0: tap at 0, target becomes 1; move
		// to 1, current becomes 1; tap at 1, target becomes 2; move to 2; tap; target wraps to 0;
		// move to 0; and so on.
		if (tap.state == 0) {
			if (currentPosition == targetPosition) {
				tap.tap();
				targetPosition += 1;
				if (targetPosition >= 3) {
					targetPosition -= 3;
				}
			} else {
				tap.setPosition(tapPositions[targetPosition].x, tapPositions[targetPosition].y);
				currentPosition += 1;
				if (currentPosition >= 3) {
					currentPosition -= 3;
				}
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
		// Loads the atlas that matches the device type and blocks until the asset manager has
		// finished; when the atlas is already loaded, assets.game5atlas is left as it is.
		if (mainGame.pTypeIsLow) {
			if (!assets.manager.isLoaded("data/game5atlas_low.atlas")) {
				assets.manager.load("data/game5atlas_low.atlas", TextureAtlas.class);
				while (!assets.manager.update());
				assets.game5atlas = assets.manager.get("data/game5atlas_low.atlas", TextureAtlas.class);
			}
		} else {
			if (!assets.manager.isLoaded("data/game5atlas.atlas")) {
				assets.manager.load("data/game5atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update());
				assets.game5atlas = assets.manager.get("data/game5atlas.atlas", TextureAtlas.class);
			}
		}

		// The background music is only loaded and set to loop here; this screen does not start it.
		if (!assets.manager.isLoaded("games_bg_1.mp3")) {
			assets.manager.load("games_bg_1.mp3", Music.class);
			while (!assets.manager.update());
			assets.music_games_bg_1 = assets.manager.get("games_bg_1.mp3", Music.class);
			assets.music_games_bg_1.setLooping(true);
		}

		tempTime = 0.0f;

		// Fixed 480x800 virtual stage; all coordinates below are in this space.
		stage = new Stage(480.0f, 800.0f, false, batch);
		Gdx.input.setInputProcessor(stage);

		background = new Image(assets.prepareatlas.findRegion("background"));
		background.setSize(480.0f, 800.0f);
		background.setPosition(0.0f, 0.0f);
		stage.addActor(background);

		dialogueGroup = new Group();
		dialogueGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Tapping the dialogue skips the typing. subNumber becomes length - 1, so the next
				// tick adds one and shows the whole line: for the 36-character line, subNumber
				// jumps to 35 and the next tick shows all 36. Once the line is complete the tap
				// changes nothing, because the length check fails.
				subNumber = finalString.length() - 1;
			}
		});
		stage.addActor(dialogueGroup);

		dialogBox = new Image(assets.prepareatlas.findRegion("dialog_box"));
		dialogueGroup.setPosition(240.0f - dialogBox.getWidth() / 2.0f, 10.0f);
		dialogueGroup.addActor(dialogBox);

		Label.LabelStyle dialogueLabelStyle = new Label.LabelStyle();
		dialogueLabelStyle.font = assets.font_35;
		dialogueLabelStyle.fontColor = Color.DARK_GRAY;

		currentString = "";
		finalString = "Touch the rotten teeth and crack it!";
		subNumber = 0;

		dialogueLabel = new Label(currentString, dialogueLabelStyle);
		dialogueLabel.setPosition(10.0f, dialogBox.getHeight() - dialogueLabel.getTextBounds().height - 20.0f);
		dialogueLabel.setWidth(dialogBox.getWidth() - 20.0f);
		dialogueLabel.setWrap(true);
		// 10 = top | left
		dialogueLabel.setAlignment(Align.top | Align.left, 1000);
		dialogueLabel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Same skip as the group listener, so taps that land on the label itself also
				// skip.
				subNumber = finalString.length() - 1;
			}
		});
		dialogueGroup.addActor(dialogueLabel);

		AudioManager.getInstance().loop(assets.sound_subtitle);

		gameScreen = new Group();
		// The preview sits 15 units above the bottom of the guide frame and is drawn at 0.75
		// scale. Its 480-wide background therefore shows 360 wide, from x 60 to 420, centred on
		// 240.
		gameScreen.setPosition(60.0f, dialogueGroup.getY() + dialogBox.getHeight() + 10.0f + 15.0f);
		gameScreen.setScale(0.75f);
		stage.addActor(gameScreen);

		gameBackground = new Image(assets.game5atlas.findRegion("game5_background"));
		gameBackground.setSize(480.0f, 710.0f);
		gameScreen.addActor(gameBackground);

		teeth = new Image[12];
		for (int i = 0; i < teeth.length; ++i) {
			// Teeth 2, 7 and 9 are the black ones, one per row.
			if (i == 2 || i == 7 || i == 9) {
				teeth[i] = new Image(assets.game5atlas.findRegion("game5_blacktooth"));
			} else {
				teeth[i] = new Image(assets.game5atlas.findRegion("game5_whitetooth"));
			}
			// Four columns 120 apart and three rows 200 apart, lifted by 60. Tooth 7 lands in
			// column 3, row 1, at (360, 260) within the group.
			teeth[i].setPosition((i % 4) * 120, (i / 4) * 200 + 200 - 140);
			gameScreen.addActor(teeth[i]);
		}

		// Nine-patch with fixed 20/20/16/20 edges and the middle stretched to 350 by 524, giving a
		// frame 390 wide (20 + 350 + 20) and 560 high (16 + 524 + 20).
		NinePatch patch = new NinePatch(assets.prepareatlas.findRegion("guide_frame"), 20, 20, 16, 20);
		patch.setMiddleWidth(350.0f);
		patch.setMiddleHeight(524.0f);

		guide_frame = new Image(patch);
		guide_frame.setPosition(240.0f - guide_frame.getWidth() / 2.0f, dialogueGroup.getY() + dialogBox.getHeight() + 10.0f);
		stage.addActor(guide_frame);

		tap = new GuideTap(assets.prepareatlas);
		tap.setPosition(270.0f - tap.getWidth() / 2.0f, 260.0f);
		currentPosition = 0;
		stage.addActor(tap);

		tapPositions = new Vector2[3];
		targetPosition = 0;
		// Each y is 150 above the last, which is the 200-unit row spacing at 0.75 scale. The x
		// values 270, 360 and 180 each sit 30 past the stage-space left edge of black teeth 2, 7
		// and 9 (240, 330 and 150), in row order.
		tapPositions[0] = new Vector2(270.0f - tap.getWidth() / 2.0f, 260.0f);
		tapPositions[1] = new Vector2(360.0f - tap.getWidth() / 2.0f, 410.0f);
		tapPositions[2] = new Vector2(180.0f - tap.getWidth() / 2.0f, 560.0f);

		Button.ButtonStyle nextButtonStyle = new Button.ButtonStyle();
		nextButtonStyle.up = new TextureRegionDrawable(assets.prepareatlas.findRegion("button_next"));
		nextButton = new NewButton(nextButtonStyle);
		nextButton.setPosition(dialogueGroup.getX() + dialogBox.getWidth() - nextButton.getWidth() - 10.0f, dialogueGroup.getY() + 10.0f);
		nextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				// Leaves for the game itself; hide() then clears this stage.
				mainGame.setScreen(mainGame.whiteTileScreen);
			}
		});
		stage.addActor(nextButton);
		// Hidden until render finds the text complete.
		nextButton.setVisible(false);
	}

	@Override
	public void hide() {
		// Only removes the actors; show() builds a new stage each time it runs.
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
		if (stage != null) {
			stage.dispose();
		}
	}

}
