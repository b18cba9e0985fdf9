/*
 * A card actor for the card-flipping game that draws an inner Image holding either the shared back
 * region or its numbered front region. Position, scale and per-frame actions are forwarded to the
 * inner image, and flip, shake and show all queue their animations on it. The outer actor mainly
 * supplies the size and the centred origin. Each animation runs a scale or rotation sequence,
 * optionally followed by a callback. isCardBack and isFinishAllActions report which side is up and
 * whether any animation is still running.
 */
package com.ixvelor.thedentist.games.flipthecard;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class Card extends Image {
	/**
	 * The inner image that is actually drawn; its drawable is swapped between cardBack and
	 * cardFont to show either side.
	 */
	Image card;
	int cardNumber;
	TextureAtlas atlas;

	public TextureRegionDrawable cardBack;
	TextureRegionDrawable cardFont;

	public Card(TextureAtlas atlas, int cardNumber) {
		this.atlas = atlas;
		this.cardNumber = cardNumber;

		this.cardBack = new TextureRegionDrawable(atlas.findRegion("game4_cardback"));
		this.cardFont = new TextureRegionDrawable(atlas.findRegion("game4_card", cardNumber));

		// Built with the front region so the image takes that region's size, then switched to the
		// back so a new card starts face down.
		this.card = new Image(atlas.findRegion("game4_card", cardNumber));
		this.card.setDrawable(this.cardBack);
		this.card.setOrigin(this.card.getWidth() / 2.0f, this.card.getHeight() / 2.0f);

		// The outer actor copies the inner size and both use a centred origin, so scaling and
		// rotation pivot on the card's middle.
		this.setSize(this.card.getWidth(), this.card.getHeight());
		this.setOrigin(this.getWidth() / 2.0f, this.getHeight() / 2.0f);
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		this.card.setPosition(x, y);
	}

	@Override
	public void setScale(float scale) {
		super.setScale(scale);
		this.card.setScale(scale);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		this.card.act(delta);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		final Color color = this.getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		// Only the inner image is drawn; the outer Image draws nothing of its own.
		this.card.draw(batch, parentAlpha);
	}

	/**
	 * Replaces the front side and the number without touching what is shown. If the face is up,
	 * the old front stays visible until the next flip turns the card down.
	 */
	public void changeDrawable(int number) {
		this.cardFont = new TextureRegionDrawable(atlas.findRegion("game4_card", number));
		this.cardNumber = number;
	}

	public boolean isCardBack() {
		// Compares by identity with this card's back drawable.
		return this.card.getDrawable() == this.cardBack;
	}

	public boolean isFinishAllActions() {
		// Animations run on the inner image, so both action queues must be empty for the card to
		// be idle.
		return this.getActions().size == 0 && this.card.getActions().size == 0;
	}

	public int getCardNumber() {
		return this.cardNumber;
	}

	/**
	 * Squeezes the width to zero over 0.3 s, swaps sides while the card is invisible, restores the
	 * width over 0.3 s and then runs finish. Target scales are read from the outer actor when flip
	 * is called, so a scale of 1 goes to 0 and back to 1, taking 0.6 s in all.
	 */
	public void flip(Runnable finish) {
		this.card.addAction(sequence(
				scaleTo(0.0f * this.getScaleX(), this.getScaleY() * 1.0f, 0.3f),
				run(new Runnable() {
					@Override
					public void run() {
						if (card.getDrawable() == cardBack) {
							card.setDrawable(cardFont);
						} else {
							card.setDrawable(cardBack);
						}
					}
				}),
				scaleTo(this.getScaleX() * 1.0f, this.getScaleY() * 1.0f, 0.3f),
				run(finish)
				));
	}

	/**
	 * The same flip without a callback.
	 */
	public void flip() {
		this.card.addAction(sequence(
				scaleTo(0.0f * this.getScaleX(), this.getScaleY() * 1.0f, 0.3f),
				run(new Runnable() {
					@Override
					public void run() {
						if (card.getDrawable() == cardBack) {
							card.setDrawable(cardFont);
						} else {
							card.setDrawable(cardBack);
						}
					}
				}),
				scaleTo(this.getScaleX() * 1.0f, this.getScaleY() * 1.0f, 0.3f)
				));
	}

	/**
	 * Rocks the card +5, -10 and +5 degrees about its centre, ending at its starting angle after
	 * 0.4 s, then waits 0.5 s before finish.
	 */
	public void shake(Runnable finish) {
		this.card.addAction(sequence(
				rotateBy(5.0f, 0.1f),
				rotateBy(-10.0f, 0.2f),
				rotateBy(5.0f, 0.1f),
				delay(0.5f),
				run(finish)
				));
	}

	public void shake() {
		this.card.addAction(sequence(
				rotateBy(5.0f, 0.1f),
				rotateBy(-10.0f, 0.2f),
				rotateBy(5.0f, 0.1f),
				delay(0.5f)
				));
	}

	/**
	 * Lets the player peek at the card: after 1 s it flips face up, holds for 1.5 s, flips back
	 * and runs finish, taking 3.7 s in all (1 + 0.6 + 1.5 + 0.6).
	 */
	public void show(Runnable finish) {
		this.card.addAction(sequence(
				delay(1.0f),
				scaleTo(this.getScaleX() * 0.0f, this.getScaleY() * 1.0f, 0.3f),
				run(new Runnable() {
					@Override
					public void run() {
						if (card.getDrawable() == cardBack) {
							card.setDrawable(cardFont);
						} else {
							card.setDrawable(cardBack);
						}
					}
				}),
				scaleTo(this.getScaleX() * 1.0f, this.getScaleY() * 1.0f, 0.3f),
				delay(1.5f),
				scaleTo(this.getScaleX() * 0.0f, this.getScaleY() * 1.0f, 0.3f),
				run(new Runnable() {
					@Override
					public void run() {
						if (card.getDrawable() == cardBack) {
							card.setDrawable(cardFont);
						} else {
							card.setDrawable(cardBack);
						}
					}
				}),
				scaleTo(this.getScaleX() * 1.0f, this.getScaleY() * 1.0f, 0.3f),
				run(finish)
				));
	}
}
