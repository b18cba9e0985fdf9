/*
 * A pooled sprite actor for one target in the tapping game: a bomb or one of two germ colours,
 * picked at random from a bomb probability. A target loops two frames while alive and shows a
 * third frame once eliminated, resizing itself to each frame while keeping its centre fixed. The
 * constructor and InitTypes roll the type, and InitPosition makes the target visible at a spot.
 * One of left, right, up or down then slides it out and back, running a callback at the end, and
 * isEliminated cancels that movement. reset() hides it and drops its listeners when it returns to
 * the pool.
 */
package com.ixvelor.thedentist.games.whack_a_mole;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pool;

public class Game3_Bacterial extends Actor implements Pool.Poolable {

    TextureRegion currentFrame;

    Animation animation;

    //是否是炸弹
    public boolean isBoom;

    //动画阶段时间
    float stateTime;
    //动画状态类型：0 正常帧 1 清除帧
    int state;

    /**
     * Size at the last check, used by act() to re-centre the actor when the frame size changes.
     */
    float oldWidth, oldHeight;

    TextureRegion[] regions;

    TextureRegion deathFrame;

    /**
     * The actor starts hidden and only appears after InitPosition.
     */
    public Game3_Bacterial(TextureAtlas atlas, float boomProbability) {
        regions = new TextureRegion[2];

        // MathUtils.random(1f) is uniform in [0, 1), so a probability of 0.2 makes about one in
        // five targets a bomb; the rest are split evenly between the two germ colours.
        if (MathUtils.random(1f) < boomProbability) {
            isBoom = true;
            regions[0] = new TextureRegion(atlas.findRegion("game3_boom", 0));
            regions[1] = new TextureRegion(atlas.findRegion("game3_boom", 1));
            deathFrame = new TextureRegion(atlas.findRegion("game3_boom", 2));
        } else {
            isBoom = false;
            boolean color = MathUtils.randomBoolean();
            if (color) {
                regions[0] = new TextureRegion(atlas.findRegion("game3_bacterial0", 0));
                regions[1] = new TextureRegion(atlas.findRegion("game3_bacterial0", 1));
                deathFrame = new TextureRegion(atlas.findRegion("game3_bacterial0", 2));
            } else {
                regions[0] = new TextureRegion(atlas.findRegion("game3_bacterial1", 0));
                regions[1] = new TextureRegion(atlas.findRegion("game3_bacterial1", 1));
                deathFrame = new TextureRegion(atlas.findRegion("game3_bacterial1", 2));
            }
        }

        currentFrame = new TextureRegion();
        // Two frames at 0.1 seconds each, looping, so a live target alternates frames every tenth
        // of a second.
        animation = new Animation(0.1f, regions);
        animation.setPlayMode(Animation.LOOP);

        stateTime = 0f;
        state = 0;

        // Size, old size and origin all start from the first frame, which gives the centring logic
        // in act() a consistent starting point.
        setSize(regions[0].getRegionWidth(), regions[0].getRegionHeight());

        oldWidth = getWidth();
        oldHeight = getHeight();

        setOrigin(getWidth() / 2, getHeight() / 2);

        this.setVisible(false);
    }

    /**
     * Restores full opacity, the live animation from its first frame, and the position, undoing
     * what alpha() and isEliminated left on a reused target.
     */
    public void InitPosition(float x, float y) {
        getColor().a = 1f;
        state = 0;
        stateTime = 0f;
        this.setPosition(x, y);
        this.setVisible(true);
    }

    /**
     * Re-rolls bomb or germ and the colour for a pooled instance. It writes the new frames into
     * the same regions array the animation was built from, then resets size and centre to the new
     * first frame.
     */
    public void InitTypes(TextureAtlas atlas, float boomProbability) {
        if (MathUtils.random(1f) < boomProbability) {
            isBoom = true;
            regions[0] = new TextureRegion(atlas.findRegion("game3_boom", 0));
            regions[1] = new TextureRegion(atlas.findRegion("game3_boom", 1));
            deathFrame = new TextureRegion(atlas.findRegion("game3_boom", 2));
        } else {
            isBoom = false;
            boolean color = MathUtils.randomBoolean();
            if (color) {
                regions[0] = new TextureRegion(atlas.findRegion("game3_bacterial0", 0));
                regions[1] = new TextureRegion(atlas.findRegion("game3_bacterial0", 1));
                deathFrame = new TextureRegion(atlas.findRegion("game3_bacterial0", 2));
            } else {
                regions[0] = new TextureRegion(atlas.findRegion("game3_bacterial1", 0));
                regions[1] = new TextureRegion(atlas.findRegion("game3_bacterial1", 1));
                deathFrame = new TextureRegion(atlas.findRegion("game3_bacterial1", 2));
            }
        }

        setSize(regions[0].getRegionWidth(), regions[0].getRegionHeight());

        oldWidth = getWidth();
        oldHeight = getHeight();

        setOrigin(getWidth() / 2, getHeight() / 2);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (state == 0) {
            // The animation clock advances with Gdx.graphics.getDeltaTime() rather than the delta
            // argument, and only while state is 0.
            stateTime += Gdx.graphics.getDeltaTime();
            currentFrame = animation.getKeyFrame(stateTime, true);
        } else {
            currentFrame = deathFrame;
        }

        // Size follows whichever frame is current, so the live and death frames can differ in
        // size.
        setSize(currentFrame.getRegionWidth(), currentFrame.getRegionHeight());

        setOrigin(getWidth() / 2, getHeight() / 2);

        //帧尺寸变化时保持中心点不变
        if (oldWidth != getWidth() || oldHeight != getHeight()) {
            // Shifting by half the size difference keeps the centre still: going from a 40-wide
            // frame to a 60-wide one moves x by 20 - 30 = -10.
            setPosition(getX() + oldWidth / 2 - getWidth() / 2, getY()
                    + oldHeight / 2 - getHeight() / 2);
            oldWidth = getWidth();
            oldHeight = getHeight();
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color color = getColor();
        // Draws with origin, scale and rotation, so the rotation set by left, right, up and down
        // turns the sprite around its centre.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(currentFrame, getX(), getY(), getOriginX(), getOriginY(),
                getWidth(), getHeight(), getScaleX(), getScaleY(),
                getRotation());
    }

    /**
     * 设置为消除状态
     */
    public void isEliminated() {
        // Calls after the first do nothing. Clearing actions stops any slide in progress, so that
        // slide's runnable never runs.
        if (state != 1) {
            state = 1;
            this.clearActions();
        }
    }

    @Override
    public void reset() {
        // Leaves actions, position and alpha as they are; InitPosition restores alpha and state
        // when the target is reused.
        this.setVisible(false);
        this.clearListeners();
    }

    /**
     * 左侧出现
     */
    public void left(float time, Runnable runnable) {
        // Each slide moves out by 85 units (100 for up and down) in 0.3 seconds, pauses for time
        // seconds, moves back in 0.5 seconds, then runs runnable; with time = 1 the sequence takes
        // 1.8 seconds. Rotation is set per direction: 90 left, -90 right, 0 up, 180 down.
        this.setRotation(90f);
        this.addAction(Actions.sequence(Actions.moveBy(-85, 0f, 0.3f),
                Actions.delay(time), Actions.moveBy(85, 0f, 0.5f),
                Actions.run(runnable)));
    }

    /**
     * 右侧出现
     */
    public void right(float time, Runnable runnable) {
        this.setRotation(-90f);
        this.addAction(Actions.sequence(Actions.moveBy(85, 0f, 0.3f),
                Actions.delay(time), Actions.moveBy(-85, 0f, 0.5f),
                Actions.run(runnable)));
    }

    /**
     * 上侧出现
     */
    public void up(float time, Runnable runnable) {
        this.setRotation(0f);
        this.addAction(Actions.sequence(Actions.moveBy(0, 100, 0.3f),
                Actions.delay(time), Actions.moveBy(0, -100, 0.5f),
                Actions.run(runnable)));
    }

    /**
     * 下侧出现
     */
    public void down(float time, Runnable runnable) {
        this.setRotation(180f);
        this.addAction(Actions.sequence(Actions.moveBy(0, -100, 0.3f),
                Actions.delay(time), Actions.moveBy(0, 100, 0.5f),
                Actions.run(runnable)));
    }

    public void alpha(Runnable runnable) {
        // Holds for 0.5 seconds, fades to transparent over 0.5 seconds, then runs runnable; alpha
        // stays at 0 until InitPosition resets it.
        this.addAction(Actions.sequence(Actions.delay(0.5f),
                Actions.alpha(0, 0.5f), Actions.run(runnable)));
    }

}
