/*
 * A decayed tooth spot drawn as three stacked images, a cavity, a decay overlay and a filling
 * effect, each centred on the actor's x and y. beHealing fades the decay overlay frame by frame,
 * beFill plays the filling effect and then hides the whole widget, and getRectangle gives the
 * decay image's bounds.
 */
package com.ixvelor.thedentist.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class Decay extends Widget {
    public Image cavities;  //cavities 蛀牙的意思
    public Image decay; //decay 腐烂的意思
    public Image fillings_effect;
    public Rectangle rectangle;

    public Decay(TextureRegion cavities, TextureRegion decay,TextureRegion fillings_effect) {
        this.cavities = new Image(cavities);
        this.decay = new Image(decay);
        this.fillings_effect = new Image(fillings_effect);
        // The filling effect starts fully transparent and only appears through beFill.
        this.fillings_effect.getColor().a=0;
        rectangle=new Rectangle();
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        cavities.draw(batch, parentAlpha);
        // Each image is repositioned after it is drawn, so a move of the actor shows on the next
        // frame.
        cavities.setPosition(getX() - cavities.getWidth() / 2, getY() - cavities.getHeight() / 2);
        decay.draw(batch, parentAlpha);
        decay.setPosition(getX() - decay.getWidth() / 2, getY() - decay.getHeight() / 2);
        fillings_effect.draw(batch,parentAlpha);
        fillings_effect.setPosition(getX() - fillings_effect.getWidth() / 2, getY() - fillings_effect.getHeight() / 2);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The three images are not added to the stage, so their actions only run because they are
        // advanced here; without these calls beFill would have no effect.
        decay.act(delta);
        cavities.act(delta);
        fillings_effect.act(delta);
    }
    public void beHealing(){
        if(decay.getColor().a>0.2) {
            // Lowers alpha by one third per second of frame time while above 0.2, then sets it to
            // 0; from 1 the fade takes about 2.4 s.
            decay.getColor().a-=(Gdx.graphics.getDeltaTime() / 3);
        }else{
            decay.getColor().a=0;
        }
    }
    public void beFill(){
        // Each Actions.after waits for the actions already on the image, so the effect fades in
        // over 0.5 s, waits 1 s, fades out from 1.5 s to 2 s, and then hides the whole Decay
        // widget.
        fillings_effect.addAction(Actions.alpha(1,0.5f));
        fillings_effect.addAction(Actions.after(Actions.delay(1)));
        fillings_effect.addAction(Actions.after(Actions.alpha(0, 0.5f)));
        fillings_effect.addAction(Actions.after(Actions.run(new Runnable() {
            @Override
            public void run() {
                setVisible(false);
            }
        })));
        cavities.addAction(Actions.delay(1));
        // The cavity vanishes at once after 1 s, while the filling effect is fully shown.
        cavities.addAction(Actions.after(Actions.alpha(0)));
    }
    public Rectangle getRectangle(){
        rectangle.set(decay.getX(),decay.getY(),decay.getWidth(),decay.getHeight());
        return rectangle;
    }

}
