/*
 * Collects the game's texture atlases, fonts, music and sounds behind one NewAssetManager,
 * together with fixed text, file-path constants and tooth coordinates. The constructor only
 * creates the manager. managerLoad queues a set of files chosen by isLow, and assetsInit later
 * reads those same path strings back out of the manager into the public fields. The two must
 * therefore run in that order and with the same isLow value. assetsInit also fills teethPosition
 * with fixed coordinates, and dispose passes cleanup to the manager, which holds every object the
 * fields point at.
 */
package com.ixvelor.thedentist;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.NewAssetManager;

/**
 * Instance fields start as null, and teethPosition starts as two rows of eight null slots, until
 * assetsInit assigns them; the static constants are usable without any instance.
 */
public class Assets {

    /**
     * Created in the constructor and the only object that loads or disposes anything here. The
     * atlas, font, music and sound fields only hold references to objects it returned from get.
     */
    public NewAssetManager manager;
    /**
     * In normal mode assetsInit sets all seven of these. In low mode select_timingatlas and
     * select_bg2atlas are neither queued nor assigned, so they stay null after a low-mode init.
     */
    public TextureAtlas mainatlas, main_jatlas, selectatlas, select_jatlas, select_timingatlas, select_bg1atlas, select_bg2atlas;
    /**
     * Assigned in both modes, from the _low path when isLow is true and the plain path otherwise.
     */
    public TextureAtlas publicatlas, prepareatlas;
    public TextureAtlas pass1atlas, pass2atlas, pass3atlas, pass4atlas, pass5atlas, pass6atlas, pass7atlas, pass8atlas, pass9atlas, pass10atlas;
    public TextureAtlas pass11atlas, pass12atlas, pass13atlas, pass14atlas, pass15atlas, pass16atlas, pass17atlas, pass18atlas, pass19atlas, pass20atlas;
    public TextureAtlas pass21atlas, pass22atlas, pass23atlas, pass24atlas, pass25atlas, pass26atlas, pass27atlas, pass28atlas, pass29atlas, pass30atlas;
    public TextureAtlas pass31atlas, pass32atlas, pass33atlas, pass34atlas, pass35atlas, pass36atlas;
    public TextureAtlas game1atlas, game2atlas, game3atlas, game4atlas, game5atlas, game6atlas, game2_jatlas, game3_jatlas;
    public TextureAtlas loadingatlas, loading_jatlas;
    public TextureAtlas bg1atlas, bg2atlas, bg3atlas, bg4atlas, bg5atlas;
    /**
     * Loaded in both modes from the single font paths below; there is no low variant.
     */
    public BitmapFont font_30, font_35, font_40, font_45;
    /**
     * assetsInit assigns music_menu_bg and sets it to loop; music_games_bg_1 is not assigned by
     * this class.
     */
    public Music music_menu_bg, music_games_bg_1;
    /**
     * Every sound field below is assigned in both modes, except sound_pass_failed on the next
     * line.
     */
    public Sound sound_button_long, sound_button_short, sound_fling_level_panel, sound_subtitle;
    /**
     * sound_pass_failed is loaded and assigned only when isLow is false, so it is null after a
     * low-mode init.
     */
    public Sound sound_pass_begin, sound_pass_failed;
    public Sound sound_dianzuan_moving, sound_dianzuan_working, sound_squeeze;
    public Sound sound_pliers_moving, sound_pliers_caught, sound_pliers_working, sound_pliers_working_finish;
    public Sound sound_hook, sound_syringe, sound_tweezers, sound_dog_bark, sound_pan;
    public Sound sound_vacuumcleaner_open, sound_vacuumcleaner_loop, sound_brush, sound_laserknife, sound_bacterial_death, sound_stungun;
    public Sound sound_spray, sound_vampire_bite, sound_cross, sound_magicwand, sound_scalpel, sound_cockroach_hit, sound_cockroach_death;
    public Sound sound_suction_pipe_working, sound_grindingwheel, sound_watercannons, sound_ionizer;
    public Sound sound_pass_settlement;
    public Sound sound_game1_catch, sound_game1_fall, sound_game2_move, sound_game2_death, sound_game3_hit, sound_game3_miss, sound_game3_boom, sound_game4_success, sound_game5_fail;
    public Sound sound_game6_jump, sound_game6_eat;
    public Sound sound_games_settlement, sound_games_newrecord;


    /**
     * Loaded in both modes from data/spine. The field names do not match the file names; for
     * example, spine_photo comes from kuang2.atlas and spine_next from nexttx.atlas, so trace them
     * by path.
     */
    public TextureAtlas spine_photo, spine_play, spine_next, spine_done, spine_star, spine_right;

    /**
     * A fixed 2 by 8 grid whose slots are null until assetsInit stores a new Vector2 in each. Row
     * 0 and row 1 use the same eight x values.
     */
    public Vector2[][] teethPosition = new Vector2[2][8];

    /**
     * Per-level int constants for levels 25 to 36, with values from 35 to 90. Nothing in this
     * class reads them.
     */
    public static final int level25CountTime = 60;
    public static final int level26CountTime = 50;
    public static final int level27CountTime = 50;
    public static final int level28CountTime = 55;
    public static final int level29CountTime = 55;
    public static final int level30CountTime = 90;
    public static final int level31CountTime = 40;
    public static final int level32CountTime = 50;
    public static final int level33CountTime = 35;
    public static final int level34CountTime = 35;
    public static final int level35CountTime = 40;
    public static final int level36CountTime = 45;

    /**
     * 36 entries, one per pass atlas. Index n-1 holds the name used in passnFinalString; for
     * example, index 0 matches pass1FinalString and index 7 matches pass8FinalString. The same
     * name appears at indices 1 and 11, so a name alone does not identify a pass.
     */
    public static final String[] pass_name = {"Jimmy", "Marry", "Nash", "Napier", "Oliver",
            "Olga", "Karl", "Green", "House","Hellen","Tom","Marry",
            "Fox", "Gran", "UZI", "Frankie", "Branco", "Powers",
            "Desley", "Price", "Daly", "Gale", "Gant", "Abbas",
            "Stone", "Fanny", "Hoki", "Sullivan", "Sutton", "George",
            "Hamilton", "Keller", "Paki", "Daisy", "Ladd", "Jacquelin"};

    /**
     * Intro texts exist only for passes 1 to 12. Each mentions the character at pass_name[n-1], so
     * renaming an entry there means editing the matching string here.
     */
    public static final String pass1FinalString = "Jimmy's teeth are seriously bad. We have prepared plier and electric drill, let's help him.";
    public static final String pass2FinalString = "Poor Marry! Some fish bones stuck in her throat. Let's help her!";
    public static final String pass3FinalString = "A fierce dog. Be careful, try to stun it first!";
    public static final String pass4FinalString = "Look! A kathoey. There are something wrong with his throat, let's check it out.";
    public static final String pass5FinalString = "Lucky beggar won big prize! He wants to look like a plutocrat, let's fit him gold teeth!";
    public static final String pass6FinalString = "Goat drunk too much whisky and fell down. The wiskey bottle still in it mouth.";
    public static final String pass7FinalString = "We plan to turn the vampire into human, blessing him first, then some Garlic Bombs!";
    public static final String pass8FinalString = "Green wanted to smoke, but he took the wrong thing, a firecracker! Poor man.";
    public static final String pass9FinalString = "Mr.hippo needs a mouth care which is an arduous task with some bugs!";
    public static final String pass10FinalString = "Hellen never brushed her teeth, a comprehensive care is needed !";
    public static final String pass11FinalString = "Since smoking and haze, uncle Tom has an inflammation in mouth.";
    public static final String pass12FinalString = "Marry loves chocolate, she drunk a mug of cocoa, that's why she is here!";


    /**
     * One instruction line for each of mini-games 1 to 6, numbered the same way as the game1 to
     * game6 atlases and sounds.
     */
    public static final String game1FinalString = "Tap screen to collect the same color teeth.";
    public static final String game2FinalString = "Slide your finger to keep the germ from laser.";
    public static final String game3FinalString = "Tap the germ not the bomb!";
    public static final String game4FinalString = "Concentrate and find right cards!";
    public static final String game5FinalString = "Touch the rotten teeth and crack it!";
    public static final String game6FinalString = "Try to fly higher by getting props.";


    /**
     * Each atlas has a normal path and a _low path, which differ only by _low before the
     * extension. managerLoad and assetsInit pick between them with isLow. Only the main, main_j,
     * select, select_j, select_bg1, public and prepare pairs, plus the normal select_timing and
     * select_bg2 paths, are used here.
     */
    public static final String mainatlasStringPath = "data/mainatlas.atlas", mainatlas_lowStringPath = "data/mainatlas_low.atlas";
    public static final String main_jatlasStringPath = "data/main_jatlas.atlas", main_jatlas_lowStringPath = "data/main_jatlas_low.atlas";
    public static final String selectatlasStringPath = "data/selectatlas.atlas", selectatlas_lowStringPath = "data/selectatlas_low.atlas";
    public static final String select_timingatlasStringPath = "data/select_timingatlas.atlas", select_timingatlas_lowStringPath = "data/select_timingatlas_low.atlas";
    public static final String select_jatlasStringPath = "data/select_jatlas.atlas", select_jatlas_lowStringPath = "data/select_jatlas_low.atlas";
    public static final String select_bg1atlasStringPath = "data/select_bg1atlas.atlas", select_bg1atlas_lowStringPath = "data/select_bg1atlas_low.atlas";
    public static final String select_bg2atlasStringPath = "data/select_bg2atlas.atlas", select_bg2atlas_lowStringPath = "data/select_bg2atlas_low.atlas";
    public static final String publicatlasStringPath = "data/publicatlas.atlas", publicatlas_lowStringPath = "data/publicatlas_low.atlas";
    public static final String prepareatlasStringPath = "data/prepareatlas.atlas", prepareatlas_lowStringPath = "data/prepareatlas_low.atlas";
    public static final String pass1atlasStringPath = "data/pass1atlas.atlas", pass1atlas_lowStringPath = "data/pass1atlas_low.atlas";
    public static final String pass2atlasStringPath = "data/pass2atlas.atlas", pass2atlas_lowStringPath = "data/pass2atlas_low.atlas";
    public static final String pass3atlasStringPath = "data/pass3atlas.atlas", pass3atlas_lowStringPath = "data/pass3atlas_low.atlas";
    public static final String pass4atlasStringPath = "data/pass4atlas.atlas", pass4atlas_lowStringPath = "data/pass4atlas_low.atlas";
    public static final String pass5atlasStringPath = "data/pass5atlas.atlas", pass5atlas_lowStringPath = "data/pass5atlas_low.atlas";
    public static final String pass6atlasStringPath = "data/pass6atlas.atlas", pass6atlas_lowStringPath = "data/pass6atlas_low.atlas";
    public static final String pass7atlasStringPath = "data/pass7atlas.atlas", pass7atlas_lowStringPath = "data/pass7atlas_low.atlas";
    public static final String pass8atlasStringPath = "data/pass8atlas.atlas", pass8atlas_lowStringPath = "data/pass8atlas_low.atlas";
    public static final String pass9atlasStringPath = "data/pass9atlas.atlas", pass9atlas_lowStringPath = "data/pass9atlas_low.atlas";
    public static final String pass10atlasStringPath = "data/pass10atlas.atlas", pass10atlas_lowStringPath = "data/pass10atlas_low.atlas";
    public static final String pass11atlasStringPath = "data/pass11atlas.atlas", pass11atlas_lowStringPath = "data/pass11atlas_low.atlas";
    public static final String pass12atlasStringPath = "data/pass12atlas.atlas", pass12atlas_lowStringPath = "data/pass12atlas_low.atlas";
    public static final String pass13atlasStringPath = "data/pass13atlas.atlas", pass13atlas_lowStringPath = "data/pass13atlas_low.atlas";
    public static final String pass14atlasStringPath = "data/pass14atlas.atlas", pass14atlas_lowStringPath = "data/pass14atlas_low.atlas";
    public static final String pass15atlasStringPath = "data/pass15atlas.atlas", pass15atlas_lowStringPath = "data/pass15atlas_low.atlas";
    public static final String pass16atlasStringPath = "data/pass16atlas.atlas", pass16atlas_lowStringPath = "data/pass16atlas_low.atlas";
    public static final String pass17atlasStringPath = "data/pass17atlas.atlas", pass17atlas_lowStringPath = "data/pass17atlas_low.atlas";
    public static final String pass18atlasStringPath = "data/pass18atlas.atlas", pass18atlas_lowStringPath = "data/pass18atlas_low.atlas";
    public static final String pass19atlasStringPath = "data/pass19atlas.atlas", pass19atlas_lowStringPath = "data/pass19atlas_low.atlas";
    public static final String pass20atlasStringPath = "data/pass20atlas.atlas", pass20atlas_lowStringPath = "data/pass20atlas_low.atlas";
    public static final String pass21atlasStringPath = "data/pass21atlas.atlas", pass21atlas_lowStringPath = "data/pass21atlas_low.atlas";
    public static final String pass22atlasStringPath = "data/pass22atlas.atlas", pass22atlas_lowStringPath = "data/pass22atlas_low.atlas";
    public static final String pass23atlasStringPath = "data/pass23atlas.atlas", pass23atlas_lowStringPath = "data/pass23atlas_low.atlas";
    public static final String pass24atlasStringPath = "data/pass24atlas.atlas", pass24atlas_lowStringPath = "data/pass24atlas_low.atlas";
    public static final String pass25atlasStringPath = "data/pass25atlas.atlas", pass25atlas_lowStringPath = "data/pass25atlas_low.atlas";
    public static final String pass26atlasStringPath = "data/pass26atlas.atlas", pass26atlas_lowStringPath = "data/pass26atlas_low.atlas";
    public static final String pass27atlasStringPath = "data/pass27atlas.atlas", pass27atlas_lowStringPath = "data/pass27atlas_low.atlas";
    public static final String pass28atlasStringPath = "data/pass28atlas.atlas", pass28atlas_lowStringPath = "data/pass28atlas_low.atlas";
    public static final String pass29atlasStringPath = "data/pass29atlas.atlas", pass29atlas_lowStringPath = "data/pass29atlas_low.atlas";
    public static final String pass30atlasStringPath = "data/pass30atlas.atlas", pass30atlas_lowStringPath = "data/pass30atlas_low.atlas";
    public static final String pass31atlasStringPath = "data/pass31atlas.atlas", pass31atlas_lowStringPath = "data/pass31atlas_low.atlas";
    public static final String pass32atlasStringPath = "data/pass32atlas.atlas", pass32atlas_lowStringPath = "data/pass32atlas_low.atlas";
    public static final String pass33atlasStringPath = "data/pass33atlas.atlas", pass33atlas_lowStringPath = "data/pass33atlas_low.atlas";
    public static final String pass34atlasStringPath = "data/pass34atlas.atlas", pass34atlas_lowStringPath = "data/pass34atlas_low.atlas";
    public static final String pass35atlasStringPath = "data/pass35atlas.atlas", pass35atlas_lowStringPath = "data/pass35atlas_low.atlas";
    public static final String pass36atlasStringPath = "data/pass36atlas.atlas", pass36atlas_lowStringPath = "data/pass36atlas_low.atlas";
    public static final String game1atlasStringPath = "data/game1atlas.atlas", game1atlas_lowStringPath = "data/game1atlas_low.atlas";
    public static final String game2atlasStringPath = "data/game2atlas.atlas", game2atlas_lowStringPath = "data/game2atlas_low.atlas";
    public static final String game3atlasStringPath = "data/game3atlas.atlas", game3atlas_lowStringPath = "data/game3atlas_low.atlas";
    public static final String game4atlasStringPath = "data/game4atlas.atlas", game4atlas_lowStringPath = "data/game4atlas_low.atlas";
    public static final String game5atlasStringPath = "data/game5atlas.atlas", game5atlas_lowStringPath = "data/game5atlas_low.atlas";
    public static final String game6atlasStringPath = "data/game6atlas.atlas", game6atlas_lowStringPath = "data/game6atlas_low.atlas";
    public static final String game2_jatlasStringPath = "data/game2_jatlas.atlas", game2_jatlas_lowStringPath = "data/game2_jatlas_low.atlas";
    public static final String game3_jatlasStringPath = "data/game3_jatlas.atlas", game3_jatlas_lowStringPath = "data/game3_jatlas_low.atlas";
    public static final String loadingatlasStringPath = "data/loadingatlas.atlas", loadingatlas_lowStringPath = "data/loadingatlas_low.atlas";
    public static final String loading_jatlasStringPath = "data/loading_jatlas.atlas", loading_jatlas_lowStringPath = "data/loading_jatlas_low.atlas";
    public static final String bg1atlasStringPath = "data/bg1atlas.atlas", bg1atlas_lowStringPath = "data/bg1atlas_low.atlas";
    public static final String bg2atlasStringPath = "data/bg2atlas.atlas", bg2atlas_lowStringPath = "data/bg2atlas_low.atlas";
    public static final String bg3atlasStringPath = "data/bg3atlas.atlas", bg3atlas_lowStringPath = "data/bg3atlas_low.atlas";
    public static final String bg4atlasStringPath = "data/bg4atlas.atlas", bg4atlas_lowStringPath = "data/bg4atlas_low.atlas";
    public static final String bg5atlasStringPath = "data/bg5atlas.atlas", bg5atlas_lowStringPath = "data/bg5atlas_low.atlas";
    /**
     * Fonts have one path each and are queued the same way whatever isLow is.
     */
    public static final String font_30StringPath = "data/font/font_30.fnt";
    public static final String font_35StringPath = "data/font/font_35.fnt";
    public static final String font_40StringPath = "data/font/font_40.fnt";
    public static final String font_45StringPath = "data/font/font_45.fnt";


    /**
     * Only builds the manager. Nothing is queued until managerLoad runs, and the fields stay null
     * until assetsInit.
     */
    public Assets(){
        manager = new NewAssetManager();
    }

    /**
     * Queues files for loading without returning anything; assetsInit reads them afterwards. With
     * isLow true it queues 7 low atlases; with false, 9 normal atlases plus pass_failed.ogg. Both
     * then add the same 58 entries: 4 fonts, 1 music, 47 sounds and 6 spine atlases. That gives 65
     * queued entries in low mode and 68 in normal mode.
     */
    public void managerLoad(boolean isLow) {
        // Low mode uses the _low paths and leaves out select_timing, select_bg2 and the
        // pass-failed sound entirely, not just their resolution.
        if (isLow) {
            manager.load(mainatlas_lowStringPath, TextureAtlas.class);
            manager.load(main_jatlas_lowStringPath, TextureAtlas.class);
            manager.load(selectatlas_lowStringPath, TextureAtlas.class);
            manager.load(select_jatlas_lowStringPath, TextureAtlas.class);
            manager.load(select_bg1atlas_lowStringPath, TextureAtlas.class);
            manager.load(publicatlas_lowStringPath, TextureAtlas.class);
            manager.load(prepareatlas_lowStringPath, TextureAtlas.class);
        }else{
            // Normal mode queues the two extra select atlases that low mode skips. Every path
            // queued here must match a get in assetsInit's else branch.
            manager.load(mainatlasStringPath, TextureAtlas.class);
            manager.load(main_jatlasStringPath, TextureAtlas.class);
            manager.load(selectatlasStringPath, TextureAtlas.class);
            manager.load(select_timingatlasStringPath, TextureAtlas.class);
            manager.load(select_jatlasStringPath, TextureAtlas.class);
            manager.load(select_bg1atlasStringPath, TextureAtlas.class);
            manager.load(select_bg2atlasStringPath, TextureAtlas.class);
            manager.load(publicatlasStringPath, TextureAtlas.class);
            manager.load(prepareatlasStringPath, TextureAtlas.class);
            // The only sound whose loading depends on isLow. It is queued with a bare file name
            // like the other sounds.
            manager.load("pass_failed.ogg", Sound.class);
        }
        // Everything from here to the end of the method is queued whatever isLow is.
        manager.load(font_30StringPath, BitmapFont.class);
        manager.load(font_35StringPath, BitmapFont.class);
        manager.load(font_40StringPath, BitmapFont.class);
        manager.load(font_45StringPath, BitmapFont.class);
        // Queued as Music rather than Sound, so libGDX streams it instead of holding it fully in
        // memory. assetsInit must fetch it with Music.class to match.
        manager.load("menu_bg.ogg", Music.class);

        // Sound paths are bare file names, without the data/ prefix the atlas constants carry.
        // assetsInit repeats each literal, so renaming a file means changing both strings.
        manager.load("button_long.ogg", Sound.class);
        manager.load("button_short.ogg", Sound.class);
        manager.load("fling_level_panel.ogg", Sound.class);
        manager.load("subtitle.ogg", Sound.class);

        manager.load("pass_begin.ogg", Sound.class);
        manager.load("dianzuan_moving.ogg", Sound.class);
        manager.load("dianzuan_working.ogg", Sound.class);
        manager.load("squeeze.ogg", Sound.class);
        manager.load("pliers_moving.ogg", Sound.class);
        manager.load("pliers_working.ogg", Sound.class);
        // The extension is part of the key, so this .mp3 entry, like vampire_bite.mp3, must be
        // fetched with the same .mp3 string.
        manager.load("pliers_working_finish.mp3", Sound.class);
        manager.load("hook.ogg", Sound.class);
        manager.load("syringe_in.ogg", Sound.class);
        manager.load("tweezers_caught.ogg", Sound.class);
        manager.load("dog_bark.ogg", Sound.class);
        manager.load("pan_hit.ogg", Sound.class);
        manager.load("vacuumcleaner_open.ogg", Sound.class);
        manager.load("vacuumcleaner_loop.ogg", Sound.class);
        manager.load("brush.ogg", Sound.class);
        manager.load("laserknife.ogg", Sound.class);
        manager.load("bacterial_death.ogg", Sound.class);
        manager.load("stungun.ogg", Sound.class);
        manager.load("spray.ogg", Sound.class);
        manager.load("vampire_bite.mp3", Sound.class);
        manager.load("cross.ogg", Sound.class);
        manager.load("magicwand.ogg", Sound.class);
        manager.load("scalpel.ogg", Sound.class);
        manager.load("cockroach_hit.ogg", Sound.class);
        manager.load("cockroach_death.ogg", Sound.class);
        manager.load("suction_pipe_working.ogg", Sound.class);
        manager.load("grindingwheel.ogg", Sound.class);

        manager.load("pass_settlement.ogg", Sound.class);

        manager.load("game1_catch.ogg", Sound.class);
        manager.load("game1_fall.ogg", Sound.class);
        manager.load("game2_move.ogg", Sound.class);
        manager.load("game2_death.ogg", Sound.class);
        manager.load("game3_hit.ogg", Sound.class);
        manager.load("game3_miss.ogg", Sound.class);
        manager.load("game3_boom.ogg", Sound.class);
        manager.load("game4_success.ogg", Sound.class);
        manager.load("game5_fail.ogg", Sound.class);
        manager.load("game6_jump.ogg", Sound.class);
        manager.load("game6_eat.ogg", Sound.class);

        manager.load("games_settlement.ogg", Sound.class);
        manager.load("games_newrecord.ogg", Sound.class);

        manager.load("watercannons.ogg", Sound.class);
        manager.load("ionizer.ogg", Sound.class);

        // The spine atlases use inline paths instead of constants; the matching literals appear
        // again in assetsInit.
        manager.load("data/spine/kuang2.atlas", TextureAtlas.class);
        manager.load("data/spine/play.atlas", TextureAtlas.class);
        manager.load("data/spine/nexttx.atlas", TextureAtlas.class);
        manager.load("data/spine/done.atlas", TextureAtlas.class);
        manager.load("data/spine/star.atlas", TextureAtlas.class);
        manager.load("data/spine/right.atlas", TextureAtlas.class);
    }
    /**
     * Copies queued assets from the manager into the public fields, passing the exact path strings
     * managerLoad queued. It must follow managerLoad and take the same isLow value, because each
     * branch gets only the paths that branch of managerLoad queued.
     */
    public void assetsInit(boolean isLow) {
        // The low branch assigns only the seven fields whose _low paths were queued;
        // select_timingatlas, select_bg2atlas and sound_pass_failed keep their previous value.
        if (isLow) {
            mainatlas = manager.get(mainatlas_lowStringPath, TextureAtlas.class);
            main_jatlas = manager.get(main_jatlas_lowStringPath, TextureAtlas.class);
            selectatlas = manager.get(selectatlas_lowStringPath, TextureAtlas.class);
            select_jatlas = manager.get(select_jatlas_lowStringPath, TextureAtlas.class);
            select_bg1atlas = manager.get(select_bg1atlas_lowStringPath, TextureAtlas.class);
            publicatlas = manager.get(publicatlas_lowStringPath, TextureAtlas.class);
            prepareatlas = manager.get(prepareatlas_lowStringPath, TextureAtlas.class);
        }else{
            // The normal branch assigns nine atlases plus sound_pass_failed, mirroring
            // managerLoad's else branch one for one.
            mainatlas = manager.get(mainatlasStringPath, TextureAtlas.class);
            main_jatlas = manager.get(main_jatlasStringPath, TextureAtlas.class);
            selectatlas = manager.get(selectatlasStringPath, TextureAtlas.class);
            select_timingatlas = manager.get(select_timingatlasStringPath, TextureAtlas.class);
            select_jatlas = manager.get(select_jatlasStringPath, TextureAtlas.class);
            select_bg1atlas = manager.get(select_bg1atlasStringPath, TextureAtlas.class);
            select_bg2atlas = manager.get(select_bg2atlasStringPath, TextureAtlas.class);
            publicatlas = manager.get(publicatlasStringPath, TextureAtlas.class);
            prepareatlas = manager.get(prepareatlasStringPath, TextureAtlas.class);
            // Fetched only here, because only the normal branch of managerLoad queued it.
            sound_pass_failed = manager.get("pass_failed.ogg", Sound.class);
        }
        // From here on the fields are assigned in both modes, matching the shared part of
        // managerLoad.
        font_30 = manager.get(font_30StringPath, BitmapFont.class);
        font_35 = manager.get(font_35StringPath, BitmapFont.class);
        font_40 = manager.get(font_40StringPath, BitmapFont.class);
        font_45 = manager.get(font_45StringPath, BitmapFont.class);
        music_menu_bg = manager.get("menu_bg.ogg", Music.class);
        // The loop flag is set on the one Music object the manager returned, so each later play of
        // music_menu_bg repeats until it is stopped.
        music_menu_bg.setLooping(true);

        // Button, panel and subtitle sounds, fetched with the same bare names they were queued
        // under.
        sound_button_long = manager.get("button_long.ogg", Sound.class);
        sound_button_short = manager.get("button_short.ogg", Sound.class);
        sound_fling_level_panel = manager.get("fling_level_panel.ogg", Sound.class);
        sound_subtitle = manager.get("subtitle.ogg", Sound.class);

        // Tool and pass sounds, matched to managerLoad's list path by path.
        sound_pass_begin = manager.get("pass_begin.ogg", Sound.class);
        sound_dianzuan_moving = manager.get("dianzuan_moving.ogg", Sound.class);
        sound_dianzuan_working = manager.get("dianzuan_working.ogg", Sound.class);
        sound_squeeze = manager.get("squeeze.ogg", Sound.class);
        sound_pliers_moving = manager.get("pliers_moving.ogg", Sound.class);
        sound_pliers_caught = manager.get("pliers_moving.ogg", Sound.class);
        sound_pliers_working = manager.get("pliers_working.ogg", Sound.class);
        sound_pliers_working_finish = manager.get("pliers_working_finish.mp3", Sound.class);
        sound_hook = manager.get("hook.ogg", Sound.class);
        sound_syringe = manager.get("syringe_in.ogg", Sound.class);
        sound_tweezers = manager.get("tweezers_caught.ogg", Sound.class);
        sound_dog_bark = manager.get("dog_bark.ogg", Sound.class);
        sound_pan = manager.get("pan_hit.ogg", Sound.class);
        sound_vacuumcleaner_open = manager.get("vacuumcleaner_open.ogg", Sound.class);
        sound_vacuumcleaner_loop = manager.get("vacuumcleaner_loop.ogg", Sound.class);
        sound_brush = manager.get("brush.ogg", Sound.class);
        sound_laserknife = manager.get("laserknife.ogg", Sound.class);
        sound_bacterial_death = manager.get("bacterial_death.ogg", Sound.class);
        sound_stungun = manager.get("stungun.ogg", Sound.class);
        sound_spray = manager.get("spray.ogg", Sound.class);
        sound_vampire_bite = manager.get("vampire_bite.mp3", Sound.class);
        sound_cross = manager.get("cross.ogg", Sound.class);
        sound_magicwand = manager.get("magicwand.ogg", Sound.class);
        sound_scalpel = manager.get("scalpel.ogg", Sound.class);
        sound_cockroach_hit = manager.get("cockroach_hit.ogg", Sound.class);
        sound_cockroach_death = manager.get("cockroach_death.ogg", Sound.class);
        sound_suction_pipe_working = manager.get("suction_pipe_working.ogg", Sound.class);
        sound_grindingwheel = manager.get("grindingwheel.ogg", Sound.class);

        // Read with the same literal managerLoad queued.
        sound_pass_settlement = manager.get("pass_settlement.ogg", Sound.class);

        // Mini-game sounds for games 1 to 6; each string must match its load line exactly.
        sound_game1_catch = manager.get("game1_catch.ogg", Sound.class);
        sound_game1_fall = manager.get("game1_fall.ogg", Sound.class);
        sound_game2_move = manager.get("game2_move.ogg", Sound.class);
        sound_game2_death = manager.get("game2_death.ogg", Sound.class);
        sound_game3_hit = manager.get("game3_hit.ogg", Sound.class);
        sound_game3_miss = manager.get("game3_miss.ogg", Sound.class);
        sound_game3_boom = manager.get("game3_boom.ogg", Sound.class);
        sound_game4_success = manager.get("game4_success.ogg", Sound.class);
        sound_game5_fail = manager.get("game5_fail.ogg", Sound.class);
        sound_game6_jump = manager.get("game6_jump.ogg", Sound.class);
        sound_game6_eat = manager.get("game6_eat.ogg", Sound.class);

        // Shared end-of-game sounds.
        sound_games_settlement = manager.get("games_settlement.ogg", Sound.class);
        sound_games_newrecord = manager.get("games_newrecord.ogg", Sound.class);

        // Queued at the end of managerLoad's sound list and fetched here in the same position.
        sound_watercannons = manager.get("watercannons.ogg", Sound.class);
        sound_ionizer = manager.get("ionizer.ogg", Sound.class);

        // The field names differ from the file names, so a change to these paths must also be made
        // to the load lines in managerLoad.
        spine_photo = manager.get("data/spine/kuang2.atlas", TextureAtlas.class);
        spine_play = manager.get("data/spine/play.atlas", TextureAtlas.class);
        spine_next = manager.get("data/spine/nexttx.atlas", TextureAtlas.class);
        spine_done = manager.get("data/spine/done.atlas", TextureAtlas.class);
        spine_star = manager.get("data/spine/star.atlas", TextureAtlas.class);
        spine_right = manager.get("data/spine/right.atlas", TextureAtlas.class);

        // x feeds only column 0 of both rows, and y is the base for row 0 only; row 1 uses the
        // fixed base 281. Row 0's y values are 390 plus 0, 9, 19, 25, 25, 19, 9, 0, giving 390,
        // 399, 409, 415, 415, 409, 399, 390, which rise toward the middle and fall back. Both rows
        // share the x values 99, 124, 158, 196, 241, 286, 324, 358.
        int x = 99, y = 390;
        teethPosition[0][0] = new Vector2(x, y); teethPosition[0][1] = new Vector2(124, y + 9);
        teethPosition[0][2] = new Vector2(158, y + 19); teethPosition[0][3] = new Vector2(196, y + 25);
        teethPosition[0][4] = new Vector2(241, y + 25); teethPosition[0][5] = new Vector2(286, y + 19);
        teethPosition[0][6] = new Vector2(324, y + 9); teethPosition[0][7] = new Vector2(358, y);
        // Row 1's y values are 281 minus 0, 19, 30, 36, 36, 30, 19, 0, giving 281, 262, 251, 245,
        // 245, 251, 262, 281, which dip toward the middle as row 0 rises. Each assetsInit call
        // replaces all sixteen entries with new Vector2 objects.
        teethPosition[1][0] = new Vector2(x, 281); teethPosition[1][1] = new Vector2(124, 281 - 19);
        teethPosition[1][2] = new Vector2(158, 281 - 30); teethPosition[1][3] = new Vector2(196, 281 - 36);
        teethPosition[1][4] = new Vector2(241, 281 - 36); teethPosition[1][5] = new Vector2(286, 281 - 30);
        teethPosition[1][6] = new Vector2(324, 281 - 19); teethPosition[1][7] = new Vector2(358, 281);
        
    }

    /**
     * Delegates all cleanup to the manager and does not clear the fields, so they still reference
     * whatever the manager had handed out.
     */
    public void dispose(){
        manager.dispose();
    }
}
