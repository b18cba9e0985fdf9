/*
 * Builds the facial-expression animations for one numbered pass from a TextureAtlas and leaves the
 * fields of every other pass null. The constructor sizes the frame arrays for the requested pass
 * and then calls Init with the same atlas and pass. Init looks up each expression's regions by
 * name and index, wraps them in Animation objects with a fixed frame duration and play mode, and
 * stores them in the public fields that callers read. Each multi-frame expression has two frames,
 * taken from indices 0 and 1 of one atlas region name, while a few idle expressions hold a single
 * region.
 */
package com.ixvelor.thedentist;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A class designed to manage the expressions of characters in the game
 *
 */
public class ExpressionManager {

    /**
     * Pass 1 expressions: each public Animation is built in Init from the array declared below it,
     * and those frames come from the atlas region whose name equals the animation field's name,
     * such as pass1state0_0.
     */
    public Animation pass1state0_0;
    TextureRegion[] pass1Uneasy;
    public Animation pass1state0_1;
    TextureRegion[] pass1Spiritless;
    public Animation pass1state1;
    TextureRegion[] pass1Scared;
    public Animation pass1state2;
    TextureRegion[] pass1Cry;
    public Animation pass1state3;
    TextureRegion[] pass1Bloodshot;

    /**
     * Pass 2 uses the same pairing of an animation with a two-frame array; pass2state3 is the only
     * animation in the class set to play once instead of looping.
     */
    public Animation pass2state0_0;
    TextureRegion[] pass2Innocent;
    public Animation pass2state0_1;
    TextureRegion[] pass2Spiritless;
    public Animation pass2state1;
    TextureRegion[] pass2Scared;
    public Animation pass2state2;
    TextureRegion[] pass2Zhazhen;
    public Animation pass2state3;
    TextureRegion[] pass2Baci;

    /**
     * Pass 4 pairs a single-region idle animation with a two-frame one; pass4Static is read from
     * region pass4state0 without an index.
     */
    public Animation pass4state0;
    TextureRegion pass4Static;
    public Animation pass4state1;
    TextureRegion[] pass4Insignificant;

    /**
     * In pass 5, pass5state0_0 shows index 0 of region pass5state0, and the other six animations
     * are two-frame loops named after their regions.
     */
    public Animation pass5state0_0;
    TextureRegion pass5Static;
    public Animation pass5state1;
    TextureRegion[] pass5Strong;
    public Animation pass5state2;
    TextureRegion[] pass5Cry;
    public Animation pass5state0_1;
    TextureRegion[] pass5Scared;
    public Animation pass5state3;
    TextureRegion[] pass5Expected;
    public Animation pass5state4;
    TextureRegion[] pass5LoveMoney;
    public Animation pass5state5;
    TextureRegion[] pass5Imaginative;

    /**
     * Pass 6 has three two-frame animations and one single-region animation, pass6state2, whose
     * only frame is pass6Dizziness.
     */
    public Animation pass6state0_0;
    TextureRegion[] pass6Drunk;
    public Animation pass6state0_1;
    TextureRegion[] pass6Painful;
    public Animation pass6state1;
    TextureRegion[] pass6Frowned;
    public Animation pass6state2;
    TextureRegion pass6Dizziness;

    /**
     * Pass 8 holds five two-frame looping animations, each built from the atlas region of the same
     * name.
     */
    public Animation pass8state0_0;
    TextureRegion[] pass8Painful;
    public Animation pass8state0_1;
    TextureRegion[] pass8Survived;
    public Animation pass8state1;
    TextureRegion[] pass8ExtremelyPainful;
    public Animation pass8state2;
    TextureRegion[] pass8Patient;
    public Animation pass8state3;
    TextureRegion[] pass8Alleviative;

    /**
     * Pass 9 builds pass9state0_0 from two frames, while passes 4, 5, 10, 11 and 12 use a single
     * region for their first idle state.
     */
    public Animation pass9state0_0;
    TextureRegion[] pass9Static;
    public Animation pass9state0_1;
    TextureRegion[] pass9Happy;
    public Animation pass9state1;
    TextureRegion[] pass9Surprised;
    public Animation pass9state2;
    TextureRegion[] pass9Frowned;
    public Animation pass9state3;
    TextureRegion[] pass9Relax;

    /**
     * In pass 10, pass10state0_0 shows index 0 of region pass10state0, and the other six
     * animations each loop two frames.
     */
    public Animation pass10state0_0;
    TextureRegion pass10Static;
    public Animation pass10state0_1;
    TextureRegion[] pass10Frightened;
    public Animation pass10state0_2;
    TextureRegion[] pass10Tearful;
    public Animation pass10state1;
    TextureRegion[] pass10Surprised;
    public Animation pass10state2;
    TextureRegion[] pass10Jittery;
    public Animation pass10state3;
    TextureRegion[] pass10Patient;
    public Animation pass10state4;
    TextureRegion[] pass10Cry;

    /**
     * In pass 11 the two sweating animations and pass11state3 use 0.5 s frames; the rest use 0.3
     * s.
     */
    public Animation pass11state0_0;
    TextureRegion pass11Static;
    public Animation pass11state0_1;
    TextureRegion[] pass11SweatingSlight;
    public Animation pass11state0_2;
    TextureRegion[] pass11SweatingSerious;
    public Animation pass11state1;
    TextureRegion[] pass11Surprised;
    public Animation pass11state2;
    TextureRegion[] pass11Frowned;
    public Animation pass11state3;
    TextureRegion[] pass11Painful;

    /**
     * Pass 12 mixes three frame durations: 0.3 s for most, 0.5 s for pass12state0_2 and 0.4 s for
     * pass12state1.
     */
    public Animation pass12state0_0;
    TextureRegion pass12Static;
    public Animation pass12state0_1;
    TextureRegion[] pass12Survived;
    public Animation pass12state0_2;
    TextureRegion[] pass12Tearful;
    public Animation pass12state1;
    TextureRegion[] pass12Surprised;
    public Animation pass12state2;
    TextureRegion[] pass12Patient;
    public Animation pass12state3;
    TextureRegion[] pass12Cry;

    /**
     * Pass 31 keeps two single-region animations taken from indices 0 and 1 of one region name,
     * pass31state0, plus two crying loops of two frames each.
     */
    public Animation pass31state0_0;
    TextureRegion pass31WhiteEyes;
    public Animation pass31state0_1;
    TextureRegion pass31RedEyes;
    public Animation pass31state1_0;
    TextureRegion[] pass31WhiteEyesCry;
    public Animation pass31state1_1;
    TextureRegion[] pass31RedEyesCry;

    /**
     * Allocates only the frame arrays that Init fills for the given pass, so Init can write into
     * them by index. Every array has length 2 because every loop in Init runs i from 0 to 1. For a
     * pass with no case, nothing is allocated and Init does nothing either, so all fields stay
     * null.
     */
    public ExpressionManager(TextureAtlas atlas, int pass) {
        // The case labels are the passes this class handles; 3, 7 and the values from 13 to 30
        // have no case.
        switch (pass) {
            case 1:
                pass1Uneasy = new TextureRegion[2];
                pass1Spiritless = new TextureRegion[2];
                pass1Scared = new TextureRegion[2];
                pass1Cry = new TextureRegion[2];
                pass1Bloodshot = new TextureRegion[2];
                break;
            case 2:
                pass2Innocent = new TextureRegion[2];
                pass2Spiritless = new TextureRegion[2];
                pass2Scared = new TextureRegion[2];
                pass2Zhazhen = new TextureRegion[2];
                pass2Baci = new TextureRegion[2];
                break;
            case 4:
                pass4Static = new TextureRegion();
                pass4Insignificant = new TextureRegion[2];
                break;
            case 5:
                pass5Static = new TextureRegion();
                pass5Strong = new TextureRegion[2];
                pass5Cry = new TextureRegion[2];
                pass5Scared = new TextureRegion[2];
                pass5Expected = new TextureRegion[2];
                pass5LoveMoney = new TextureRegion[2];
                pass5Imaginative = new TextureRegion[2];
                break;
            case 6:
                pass6Drunk = new TextureRegion[2];
                pass6Painful = new TextureRegion[2];
                pass6Frowned = new TextureRegion[2];
                pass6Dizziness = new TextureRegion();
                break;
            case 8:
                pass8Painful = new TextureRegion[2];
                pass8Survived = new TextureRegion[2];
                pass8ExtremelyPainful = new TextureRegion[2];
                pass8Patient = new TextureRegion[2];
                pass8Alleviative = new TextureRegion[2];
                break;
            case 9:
                pass9Static = new TextureRegion[2];
                pass9Happy = new TextureRegion[2];
                pass9Surprised = new TextureRegion[2];
                pass9Frowned = new TextureRegion[2];
                pass9Relax = new TextureRegion[2];
                break;
            case 10:
                pass10Static = new TextureRegion();
                pass10Frightened = new TextureRegion[2];
                pass10Tearful = new TextureRegion[2];
                pass10Surprised = new TextureRegion[2];
                pass10Jittery = new TextureRegion[2];
                pass10Patient = new TextureRegion[2];
                pass10Cry = new TextureRegion[2];
                break;
            case 11:
                pass11Static = new TextureRegion();
                pass11SweatingSlight = new TextureRegion[2];
                pass11SweatingSerious = new TextureRegion[2];
                pass11Surprised = new TextureRegion[2];
                pass11Frowned = new TextureRegion[2];
                pass11Painful = new TextureRegion[2];
                break;
            case 12:
                pass12Static = new TextureRegion();
                pass12Survived = new TextureRegion[2];
                pass12Tearful = new TextureRegion[2];
                pass12Surprised = new TextureRegion[2];
                pass12Patient = new TextureRegion[2];
                pass12Cry = new TextureRegion[2];
                break;
            case 31:
                pass31WhiteEyes = new TextureRegion();
                pass31RedEyes = new TextureRegion();
                pass31WhiteEyesCry = new TextureRegion[2];
                pass31RedEyesCry = new TextureRegion[2];
                break;
        }
        // Init must receive the same pass as the switch above: each of its cases writes into at
        // least one array, and only the arrays of the pass allocated here are non-null.
        Init(atlas, pass);
    }

    /**
     * Reads every region for the pass from the atlas and stores a ready-to-play Animation in each
     * public field of that pass. Calling it again with the same pass overwrites the array slots
     * and puts a new Animation in each field. A caller that kept an earlier Animation still holds
     * the old object.
     */
    public void Init(TextureAtlas atlas, int pass) {
        // Within each case an animation is built right after its frame array is filled, so the
        // frames are already in place when the Animation is constructed from them.
        switch (pass) {
            case 1:
                // Index i selects the i-th region sharing one name in the atlas, so region
                // pass1state0_0 must exist with indices 0 and 1.
                for (int i = 0; i < 2; ++i) {
                    // new TextureRegion takes the texture and coordinates of the atlas region into
                    // a separate object, so flipping or adjusting one frame here leaves the atlas
                    // region itself unchanged.
                    pass1Uneasy[i] = new TextureRegion(atlas.findRegion("pass1state0_0", i));
                }
                // With two frames of 0.8 s each, one cycle takes 1.6 s; at state time 2.0 s the
                // frame number is (int)(2.0 / 0.8) = 2, and in loop mode 2 % 2 = 0, so the first
                // frame shows again.
                pass1state0_0 = new Animation(0.8f, pass1Uneasy);
                // Animation.LOOP wraps the frame number around the array, so the expression
                // repeats for as long as the caller keeps advancing state time.
                pass1state0_0.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass1Spiritless[i] = new TextureRegion(atlas.findRegion("pass1state0_1", i));
                }
                pass1state0_1 = new Animation(0.8f, pass1Spiritless);
                pass1state0_1.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass1Scared[i] = new TextureRegion(atlas.findRegion("pass1state1", i));
                }
                // The 0.3 s frames make the scared, crying and bloodshot looks of pass 1 alternate
                // more than twice as fast as its 0.8 s idle ones: a full two-frame cycle lasts 0.6
                // s.
                pass1state1 = new Animation(0.3f, pass1Scared);
                pass1state1.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass1Cry[i] = new TextureRegion(atlas.findRegion("pass1state2", i));
                }
                pass1state2 = new Animation(0.3f, pass1Cry);
                pass1state2.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass1Bloodshot[i] = new TextureRegion(atlas.findRegion("pass1state3", i));
                }
                pass1state3 = new Animation(0.3f, pass1Bloodshot);
                pass1state3.setPlayMode(Animation.LOOP);
                break;
            case 2:
                for (int i = 0; i < 2; ++i) {
                    pass2Innocent[i] = new TextureRegion(atlas.findRegion("pass2state0_0", i));
                }
                pass2state0_0 = new Animation(0.3f, pass2Innocent);
                pass2state0_0.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass2Spiritless[i] = new TextureRegion(atlas.findRegion("pass2state0_1", i));
                }
                pass2state0_1 = new Animation(0.3f, pass2Spiritless);
                pass2state0_1.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass2Scared[i] = new TextureRegion(atlas.findRegion("pass2state1", i));
                }
                pass2state1 = new Animation(0.3f, pass2Scared);
                pass2state1.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass2Zhazhen[i] = new TextureRegion(atlas.findRegion("pass2state2", i));
                }
                pass2state2 = new Animation(0.3f, pass2Zhazhen);
                pass2state2.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass2Baci[i] = new TextureRegion(atlas.findRegion("pass2state3", i));
                }
                // At 0.6 s per frame this animation reaches its last frame 0.6 s after it starts.
                pass2state3 = new Animation(0.6f, pass2Baci);
                // NORMAL mode plays the frames once: the frame number is (int)(stateTime / 0.6)
                // capped at the last index, so from 0.6 s on the second frame is held. At 5.0 s,
                // for example, the index is min(1, 8) = 1. To show the sequence again, the caller
                // must restart its own state time from zero.
                pass2state3.setPlayMode(Animation.NORMAL);
                break;
            case 4:
                // Without an index, findRegion returns the first region with this name. The field
                // holds the atlas's own region object, not a new TextureRegion like the array
                // frames.
                pass4Static = atlas.findRegion("pass4state0");
                // Animation takes its frames as varargs, so a single region forms a one-frame
                // animation that returns that region at any state time; the 0.3 s duration has no
                // visible effect.
                pass4state0 = new Animation(0.3f, pass4Static);
                pass4state0.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass4Insignificant[i] = new TextureRegion(atlas.findRegion("pass4state1",i));
                }
                pass4state1 = new Animation(0.3f,pass4Insignificant);
                pass4state1.setPlayMode(Animation.LOOP);
                break;
            case 5:
                // Index 0 is requested explicitly here, so only a region named pass5state0 with
                // index 0 matches.
                pass5Static = atlas.findRegion("pass5state0", 0);
                pass5state0_0 = new Animation(0.3f, pass5Static);
                pass5state0_0.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass5Strong[i] = new TextureRegion(atlas.findRegion("pass5state1", i));
                }
                pass5state1 = new Animation(0.3f, pass5Strong);
                pass5state1.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass5Cry[i] = new TextureRegion(atlas.findRegion("pass5state2", i));
                }
                pass5state2 = new Animation(0.3f, pass5Cry);
                pass5state2.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass5Scared[i] = new TextureRegion(atlas.findRegion("pass5state0_1", i));
                }
                pass5state0_1 = new Animation(0.3f, pass5Scared);
                pass5state0_1.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass5Expected[i] = new TextureRegion(atlas.findRegion("pass5state3", i));
                }
                pass5state3 = new Animation(0.3f, pass5Expected);
                pass5state3.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass5LoveMoney[i] = new TextureRegion(atlas.findRegion("pass5state4", i));
                }
                pass5state4 = new Animation(0.3f, pass5LoveMoney);
                pass5state4.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass5Imaginative[i] = new TextureRegion(atlas.findRegion("pass5state5", i));
                }
                pass5state5 = new Animation(0.3f, pass5Imaginative);
                pass5state5.setPlayMode(Animation.LOOP);
                break;
            case 6:
                for (int i = 0; i < 2; ++i) {
                    pass6Drunk[i] = new TextureRegion(atlas.findRegion("pass6state0_0", i));
                }
                pass6state0_0 = new Animation(0.3f, pass6Drunk);
                pass6state0_0.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass6Painful[i] = new TextureRegion(atlas.findRegion("pass6state0_1", i));
                }
                pass6state0_1 = new Animation(0.3f, pass6Painful);
                pass6state0_1.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass6Frowned[i] = new TextureRegion(atlas.findRegion("pass6state1", i));
                }
                pass6state1 = new Animation(0.3f, pass6Frowned);
                pass6state1.setPlayMode(Animation.LOOP);
                // pass6state2 is the only single-frame expression of pass 6; its region is looked
                // up without an index, like the idle region of pass 4.
                pass6Dizziness = atlas.findRegion("pass6state2");
                pass6state2 = new Animation(0.3f, pass6Dizziness);
                pass6state2.setPlayMode(Animation.LOOP);
                break;
            case 8:
                for (int i = 0; i < 2; ++i) {
                    pass8Painful[i] = new TextureRegion(atlas.findRegion("pass8state0_0", i));
                }
                pass8state0_0 = new Animation(0.3f, pass8Painful);
                pass8state0_0.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass8Survived[i] = new TextureRegion(atlas.findRegion("pass8state0_1", i));
                }
                pass8state0_1 = new Animation(0.3f, pass8Survived);
                pass8state0_1.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass8ExtremelyPainful[i] = new TextureRegion(atlas.findRegion("pass8state1", i));
                }
                pass8state1 = new Animation(0.3f, pass8ExtremelyPainful);
                pass8state1.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass8Patient[i] = new TextureRegion(atlas.findRegion("pass8state2", i));
                }
                pass8state2 = new Animation(0.3f, pass8Patient);
                pass8state2.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass8Alleviative[i] = new TextureRegion(atlas.findRegion("pass8state3", i));
                }
                pass8state3 = new Animation(0.3f, pass8Alleviative);
                pass8state3.setPlayMode(Animation.LOOP);
                break;
            case 9:
                for (int i = 0; i < 2; ++i) {
                    // Because pass9state0_0 has two frames, the idle expression of pass 9 changes
                    // with state time, unlike the one-frame idles of passes 4, 5, 10, 11 and 12.
                    pass9Static[i] = new TextureRegion(atlas.findRegion("pass9state0_0", i));
                }
                pass9state0_0 = new Animation(0.3f, pass9Static);
                pass9state0_0.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass9Happy[i] = new TextureRegion(atlas.findRegion("pass9state0_1", i));
                }
                pass9state0_1 = new Animation(0.3f, pass9Happy);
                pass9state0_1.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass9Surprised[i] = new TextureRegion(atlas.findRegion("pass9state1", i));
                }
                pass9state1 = new Animation(0.3f, pass9Surprised);
                pass9state1.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass9Frowned[i] = new TextureRegion(atlas.findRegion("pass9state2", i));
                }
                pass9state2 = new Animation(0.3f, pass9Frowned);
                pass9state2.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass9Relax[i] = new TextureRegion(atlas.findRegion("pass9state3", i));
                }
                pass9state3 = new Animation(0.3f, pass9Relax);
                pass9state3.setPlayMode(Animation.LOOP);
                break;
            case 10:
                // Index 0 of region pass10state0 becomes the one-frame idle; the idle variants
                // state0_1 and state0_2 are read from their own region names.
                pass10Static = atlas.findRegion("pass10state0", 0);
                pass10state0_0 = new Animation(0.3f, pass10Static);
                pass10state0_0.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass10Frightened[i] = new TextureRegion(atlas.findRegion("pass10state0_1", i));
                }
                pass10state0_1 = new Animation(0.3f, pass10Frightened);
                pass10state0_1.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass10Tearful[i] = new TextureRegion(atlas.findRegion("pass10state0_2", i));
                }
                pass10state0_2 = new Animation(0.3f, pass10Tearful);
                pass10state0_2.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass10Surprised[i] = new TextureRegion(atlas.findRegion("pass10state1", i));
                }
                pass10state1 = new Animation(0.3f, pass10Surprised);
                pass10state1.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass10Jittery[i] = new TextureRegion(atlas.findRegion("pass10state2", i));
                }
                pass10state2 = new Animation(0.3f, pass10Jittery);
                pass10state2.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass10Patient[i] = new TextureRegion(atlas.findRegion("pass10state3", i));
                }
                pass10state3 = new Animation(0.3f, pass10Patient);
                pass10state3.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass10Cry[i] = new TextureRegion(atlas.findRegion("pass10state4", i));
                }
                pass10state4 = new Animation(0.3f, pass10Cry);
                pass10state4.setPlayMode(Animation.LOOP);
                break;
            case 11:
                pass11Static = atlas.findRegion("pass11state0", 0);
                pass11state0_0 = new Animation(0.3f, pass11Static);
                pass11state0_0.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass11SweatingSlight[i] = new TextureRegion(atlas.findRegion("pass11state0_1", i));
                }
                // At 0.5 s per frame the sweating loops finish a cycle every 1.0 s; at state time
                // 1.7 s the frame number is (int)(1.7 / 0.5) = 3, and 3 % 2 = 1 selects the second
                // frame.
                pass11state0_1 = new Animation(0.5f, pass11SweatingSlight);
                pass11state0_1.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass11SweatingSerious[i] = new TextureRegion(atlas.findRegion("pass11state0_2", i));
                }
                pass11state0_2 = new Animation(0.5f, pass11SweatingSerious);
                pass11state0_2.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass11Surprised[i] = new TextureRegion(atlas.findRegion("pass11state1", i));
                }
                pass11state1 = new Animation(0.3f, pass11Surprised);
                pass11state1.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass11Frowned[i] = new TextureRegion(atlas.findRegion("pass11state2", i));
                }
                pass11state2 = new Animation(0.3f, pass11Frowned);
                pass11state2.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass11Painful[i] = new TextureRegion(atlas.findRegion("pass11state3", i));
                }
                pass11state3 = new Animation(0.5f, pass11Painful);
                pass11state3.setPlayMode(Animation.LOOP);
                break;
            case 12:
                pass12Static = atlas.findRegion("pass12state0", 0);
                pass12state0_0 = new Animation(0.3f, pass12Static);
                pass12state0_0.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass12Survived[i] = new TextureRegion(atlas.findRegion("pass12state0_1", i));
                }
                pass12state0_1 = new Animation(0.3f, pass12Survived);
                pass12state0_1.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass12Tearful[i] = new TextureRegion(atlas.findRegion("pass12state0_2", i));
                }
                // pass12state0_2 uses 0.5 s frames while pass12state0_1 uses 0.3 s, so the two
                // idle variants of pass 12 cycle at different rates.
                pass12state0_2 = new Animation(0.5f, pass12Tearful);
                pass12state0_2.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass12Surprised[i] = new TextureRegion(atlas.findRegion("pass12state1", i));
                }
                // 0.4 s frames give this surprised loop a 0.8 s cycle.
                pass12state1 = new Animation(0.4f, pass12Surprised);
                pass12state1.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass12Patient[i] = new TextureRegion(atlas.findRegion("pass12state2", i));
                }
                pass12state2 = new Animation(0.3f, pass12Patient);
                pass12state2.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass12Cry[i] = new TextureRegion(atlas.findRegion("pass12state3", i));
                }
                pass12state3 = new Animation(0.3f, pass12Cry);
                pass12state3.setPlayMode(Animation.LOOP);
                break;
            case 31:
                // Both idle regions of pass 31 share the name pass31state0 and differ only by
                // index: 0 goes to pass31WhiteEyes and 1 to pass31RedEyes, so swapping the indices
                // swaps which field shows which region.
                pass31WhiteEyes = atlas.findRegion("pass31state0", 0);
                pass31state0_0 = new Animation(0.3f, pass31WhiteEyes);
                pass31state0_0.setPlayMode(Animation.LOOP);
                pass31RedEyes = atlas.findRegion("pass31state0", 1);
                pass31state0_1 = new Animation(0.3f, pass31RedEyes);
                pass31state0_1.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    // The crying variants are read from their own names, pass31state1_0 and
                    // pass31state1_1, each with indices 0 and 1, not from further indices under
                    // pass31state0.
                    pass31WhiteEyesCry[i] = new TextureRegion(atlas.findRegion("pass31state1_0", i));
                }
                pass31state1_0 = new Animation(0.3f, pass31WhiteEyesCry);
                pass31state1_0.setPlayMode(Animation.LOOP);
                for (int i = 0; i < 2; ++i) {
                    pass31RedEyesCry[i] = new TextureRegion(atlas.findRegion("pass31state1_1", i));
                }
                pass31state1_1 = new Animation(0.3f, pass31RedEyesCry);
                pass31state1_1.setPlayMode(Animation.LOOP);
                break;
        }
    }
}
