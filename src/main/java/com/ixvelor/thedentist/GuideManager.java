/*
 * Builds the looping hint animations for the dental tools of one level from a texture atlas. The
 * constructor takes a level number from 1 to 12 and allocates frame arrays only for the tools that
 * level uses. It then calls Init with the same atlas and level. Init fills each array from
 * numbered atlas regions prefixed "guide_" and wraps it in a looping Animation with one time unit
 * per frame, exposed as a public field. Every tool not used by the level keeps a null array and a
 * null animation, so callers must read only the animations of the current level.
 */
package com.ixvelor.thedentist;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Keeps no reference to the atlas itself, but every frame region points at the atlas textures, so
 * those textures must stay loaded while the animations are drawn.
 */
public class GuideManager {
	/**
	 * Frame arrays: the constructor sizes each one for the current level and Init fills exactly
	 * that many slots, so the two counts must match per level. A tool can have different frame
	 * counts in different levels; pliers get three frames in levels 1, 3, 7, 8 and 10 but two in
	 * level 5.
	 */
	TextureRegion[] dianZuan; // 钻头
	TextureRegion[] fillings; // 补牙材料
	TextureRegion[] pliers; // 钳子
	TextureRegion[] hook; // 钩子
	TextureRegion[] barbtweezers; // 尖镊子
	TextureRegion[] syringe; // 注射器
	TextureRegion[] pan; // 盆
	TextureRegion[] tissueBox; // 纸巾盒
	TextureRegion[] brush; // 刷子
	TextureRegion[] vacuumCleaner; // 吸尘器
	TextureRegion[] endoscope; // 内窥镜
	TextureRegion[] sterilamp; // 紫外线灯
	TextureRegion[] laserKnife; // 激光刀
	TextureRegion[] ointment; // 软膏
	TextureRegion[] denture; // 假牙
	TextureRegion[] diamondPliers; // 钻石镊子
	TextureRegion[] sprayGun; // 喷枪
	TextureRegion[] glasstweezers; // 玻璃弯镊子
	TextureRegion[] needle; // 针
	TextureRegion[] stunGun; // 电晕枪
	TextureRegion[] cross; // 十字锁
	TextureRegion[] tweezers; // 小镊子
	TextureRegion[] magic_wand; // 魔法棒
	TextureRegion[] garlic; // 大蒜
	TextureRegion[] scalpel; // 手术刀
	TextureRegion[] hammer; // 榔头
	TextureRegion[] suction_pipe; // 吸管
	TextureRegion[] grindingWheel; // 打磨轮子
	/**
	 * A single still frame rather than an array; it feeds a one-frame animation used only in level
	 * 10.
	 */
	TextureRegion imageSprayGun; // 图像显示喷枪
	TextureRegion[] swellingSpray; // 消肿喷雾
	TextureRegion[] iceBag; // 冰袋
	
	/**
	 * Each of these stays null unless the level passed to the constructor uses that tool.
	 */
	public Animation dianZuanGuideAnimation;
	public Animation fillingsGuideAnimation;
	public Animation pliersGuideAnimation;
	public Animation hookGuideAnimation;
	public Animation barbtweezersGuideAnimation;
	public Animation syringeGuideAnimation;
	public Animation panGuideAnimation;
	public Animation tissueBoxGuideAnimation;
	public Animation brushGuideAnimation;
	public Animation vacuumCleanerGuideAnimation;
	public Animation endoscopeGuideAnimation;
	public Animation sterilampGuideAnimation;
	public Animation laserKnifeGuideAnimation;
	public Animation ointmentGuideAnimation;
	public Animation dentureGuideAnimation;
	public Animation diamondPliersGuideAnimation;
	/**
	 * Built from the sprayGun frames in level 5; callers must use this spelling of the name.
	 */
	public Animation sparyGunGuideAnimation;
	public Animation glasstweezersGuideAnimation;
	public Animation needleGuideAnimation;
	public Animation stunGunGuideAnimation;
	public Animation crossGuideAnimation;
	public Animation tweezersGuideAnimation;
	public Animation magic_wandGuideAnimation;
	public Animation garlicGuideAnimation;
	public Animation scalpelGuideAnimation;
	public Animation hammerGuideAnimation;
	public Animation suction_pipeGuideAnimation;
	public Animation grindingWheelGuideAnimation;
	public Animation imageSprayGunGuideAnimation;
	public Animation swellingSprayGuideAnimation;
	public Animation iceBagGuideAnimation;
	/**
	 * Allocates one array per tool shown in the level, with the number of frames Init will load,
	 * then calls Init. For level 3 this gives five arrays (pan, tissueBox, brush, a three-frame
	 * pliers array and vacuumCleaner) and leaves the other twenty-six frame fields null.
	 */
	public GuideManager(TextureAtlas atlas, int mLevel){
		switch(mLevel){
		case 1:
			dianZuan = new TextureRegion[2];
			fillings = new TextureRegion[2];
			pliers = new TextureRegion[3];
			break;
		case 2:
			hook = new TextureRegion[2];
			barbtweezers = new TextureRegion[2];
			syringe = new TextureRegion[2];
			break;
		case 3:
			pan = new TextureRegion[2];
			tissueBox = new TextureRegion[2];
			brush = new TextureRegion[2];
			pliers = new TextureRegion[3];
			vacuumCleaner = new TextureRegion[2];
			break;
		case 4:
			endoscope = new TextureRegion[2];
			sterilamp = new TextureRegion[2];
			laserKnife = new TextureRegion[2];
			ointment = new TextureRegion[2];
			barbtweezers = new TextureRegion[2];
			break;
		case 5:
			// Level 5 is the only level where pliers get two frames instead of three, so its Init
			// loop must also stop at 2.
			pliers = new TextureRegion[2];
			denture = new TextureRegion[2];
			dianZuan = new TextureRegion[2];
			diamondPliers = new TextureRegion[2];
			sprayGun = new TextureRegion[2];
			break;
		case 6:
			glasstweezers = new TextureRegion[2];
			needle = new TextureRegion[2];
			tissueBox = new TextureRegion[2];
			endoscope = new TextureRegion[2];
			stunGun = new TextureRegion[2];
			sterilamp = new TextureRegion[2];
			break;
		case 7:
			cross = new TextureRegion[2];
			pliers = new TextureRegion[3];
			tissueBox = new TextureRegion[2];
			tweezers = new TextureRegion[2];
			magic_wand = new TextureRegion[2];
			garlic = new TextureRegion[2];
			break;
		case 8:
			pliers = new TextureRegion[3];
			tissueBox = new TextureRegion[2];
			scalpel = new TextureRegion[2];
			// Four tweezers frames in level 8, while level 7 allocates two; the Init loop for this
			// level runs to 4 to match.
			tweezers = new TextureRegion[4];
			needle = new TextureRegion[2];
			syringe = new TextureRegion[2];
			break;
		case 9:
			hammer = new TextureRegion[2];
			dianZuan = new TextureRegion[2];
			fillings = new TextureRegion[2];
			vacuumCleaner = new TextureRegion[2];
			brush = new TextureRegion[2];
			suction_pipe = new TextureRegion[2];
			break;
		case 10:
			dianZuan = new TextureRegion[2];
			fillings = new TextureRegion[2];
			vacuumCleaner = new TextureRegion[2];
			grindingWheel = new TextureRegion[2];
			pliers = new TextureRegion[3];
			// An empty region that Init replaces with the atlas region for this level.
			imageSprayGun = new TextureRegion();
			break;
		case 11:
			vacuumCleaner = new TextureRegion[2];
			grindingWheel = new TextureRegion[2];
			hook = new TextureRegion[2];
			syringe = new TextureRegion[2];
			swellingSpray = new TextureRegion[2];
			break;
		case 12:
			dianZuan = new TextureRegion[2];
			fillings = new TextureRegion[2];
			hook = new TextureRegion[2];
			syringe = new TextureRegion[2];
			tissueBox = new TextureRegion[2];
			iceBag = new TextureRegion[2];
			break;
		// Levels outside 1 to 12 allocate nothing; Init then matches no case either, so every
		// field stays null.
		default:
			break;
		}
		// Must run after the switch above, because Init writes into the arrays allocated there.
		// Calling it with a level whose arrays were not allocated throws a NullPointerException at
		// the first array write.
		Init(atlas, mLevel);
	}
	/**
	 * Fills the arrays for the given level and builds its animations. findRegion(name, index)
	 * returns null when the atlas has no region with that name and index, so the atlas must hold
	 * indices 0 up to the frame count minus one for every name listed. Each frame is wrapped in a
	 * new TextureRegion with the same texture and coordinates. This method is public, but it
	 * assumes the constructor already ran with the same level.
	 */
	public void Init(TextureAtlas atlas, int mLevel){
		switch(mLevel){
		// Each tool follows the same three steps: fill the array, wrap it in an Animation, set
		// LOOP. The Animation is built only after the array holds every frame.
		case 1:
			for(int i = 0; i < 2; i++)
				dianZuan[i] = new TextureRegion(atlas.findRegion("guide_dianzuan", i));
			// Frame duration 1 with LOOP: getKeyFrame takes (int)(stateTime / 1) modulo the frame
			// count. At state time 2.5 a two-frame hint shows frame 0, and at 3.2 it shows frame
			// 1, repeating every 2 time units.
			dianZuanGuideAnimation = new Animation(1f, dianZuan);
			dianZuanGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				fillings[i] = new TextureRegion(atlas.findRegion("guide_fillings", i));
			fillingsGuideAnimation = new Animation(1f, fillings);
			fillingsGuideAnimation.setPlayMode(Animation.LOOP);
			// Three pliers frames cycle every 3 time units; at state time 4.0 the frame is 4 % 3 =
			// 1.
			for(int i = 0; i < 3; i++)
				pliers[i] = new TextureRegion(atlas.findRegion("guide_pliers", i));
			pliersGuideAnimation = new Animation(1f, pliers);
			pliersGuideAnimation.setPlayMode(Animation.LOOP);
			break;
		// Hook and syringe use the same region names and two frames each here as in the later
		// levels that load them.
		case 2:
			for(int i = 0; i < 2; i++)
				hook[i] = new TextureRegion(atlas.findRegion("guide_hook", i));
			hookGuideAnimation = new Animation(1f, hook);
			hookGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				barbtweezers[i] = new TextureRegion(atlas.findRegion("guide_barbtweezers", i));
			barbtweezersGuideAnimation = new Animation(1f, barbtweezers);
			barbtweezersGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				syringe[i] = new TextureRegion(atlas.findRegion("guide_syringe", i));
			syringeGuideAnimation = new Animation(1f, syringe);
			syringeGuideAnimation.setPlayMode(Animation.LOOP);
			break;
		// Region names are lower-case or underscored and do not always follow the field name:
		// tissueBox reads "guide_tissuebox" and laserKnife reads "guide_laser_knife". A renamed
		// atlas entry must be changed in every case that loads it.
		case 3:
			for(int i = 0; i < 2; i++)
				pan[i] = new TextureRegion(atlas.findRegion("guide_pan", i));
			panGuideAnimation = new Animation(1f, pan);
			panGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				tissueBox[i] = new TextureRegion(atlas.findRegion("guide_tissuebox", i));
			tissueBoxGuideAnimation = new Animation(1f, tissueBox);
			tissueBoxGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				brush[i] = new TextureRegion(atlas.findRegion("guide_brush", i));
			brushGuideAnimation = new Animation(1f, brush);
			brushGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 3; i++)
				pliers[i] = new TextureRegion(atlas.findRegion("guide_pliers", i));
			pliersGuideAnimation = new Animation(1f, pliers);
			pliersGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				vacuumCleaner[i] = new TextureRegion(atlas.findRegion("guide_vacuumcleaner", i));
			vacuumCleanerGuideAnimation = new Animation(1f, vacuumCleaner);
			vacuumCleanerGuideAnimation.setPlayMode(Animation.LOOP);
			break;
		// barbtweezers loads the same two regions as in level 2.
		case 4:
			for(int i = 0; i < 2; i++)
				endoscope[i] = new TextureRegion(atlas.findRegion("guide_endoscope", i));
			endoscopeGuideAnimation = new Animation(1f, endoscope);
			endoscopeGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				sterilamp[i] = new TextureRegion(atlas.findRegion("guide_sterilamp", i));
			sterilampGuideAnimation = new Animation(1f, sterilamp);
			sterilampGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				laserKnife[i] = new TextureRegion(atlas.findRegion("guide_laser_knife", i));
			laserKnifeGuideAnimation = new Animation(1f, laserKnife);
			laserKnifeGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				ointment[i] = new TextureRegion(atlas.findRegion("guide_ointment", i));
			ointmentGuideAnimation = new Animation(1f, ointment);
			ointmentGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				barbtweezers[i] = new TextureRegion(atlas.findRegion("guide_barbtweezers", i));
			barbtweezersGuideAnimation = new Animation(1f, barbtweezers);
			barbtweezersGuideAnimation.setPlayMode(Animation.LOOP);
			break;
		case 5:
			// Two pliers frames, matching the two-slot level 5 array; a loop to 3 here would run
			// past its end.
			for(int i = 0; i < 2; i++)
				pliers[i] = new TextureRegion(atlas.findRegion("guide_pliers", i));
			pliersGuideAnimation = new Animation(1f, pliers);
			pliersGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				denture[i] = new TextureRegion(atlas.findRegion("guide_denture", i));
			dentureGuideAnimation = new Animation(1f, denture);
			dentureGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				dianZuan[i] = new TextureRegion(atlas.findRegion("guide_dianzuan", i));
			dianZuanGuideAnimation = new Animation(1f, dianZuan);
			dianZuanGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				diamondPliers[i] = new TextureRegion(atlas.findRegion("guide_diamondpliers", i));
			diamondPliersGuideAnimation = new Animation(1f, diamondPliers);
			diamondPliersGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				sprayGun[i] = new TextureRegion(atlas.findRegion("guide_spraygun", i));
			// Stored under the sparyGun spelling although the frames come from sprayGun.
			sparyGunGuideAnimation = new Animation(1f, sprayGun);
			sparyGunGuideAnimation.setPlayMode(Animation.LOOP);
			break;
		// Level 6 loads six tools, among them endoscope and sterilamp with the same regions as
		// level 4.
		case 6:
			for(int i = 0; i < 2; i++)
				glasstweezers[i] = new TextureRegion(atlas.findRegion("guide_glasstweezers", i));
			glasstweezersGuideAnimation = new Animation(1f, glasstweezers);
			glasstweezersGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				needle[i] = new TextureRegion(atlas.findRegion("guide_needle", i));
			needleGuideAnimation = new Animation(1f, needle);
			needleGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				tissueBox[i] = new TextureRegion(atlas.findRegion("guide_tissuebox", i));
			tissueBoxGuideAnimation = new Animation(1f, tissueBox);
			tissueBoxGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				endoscope[i] = new TextureRegion(atlas.findRegion("guide_endoscope", i));
			endoscopeGuideAnimation = new Animation(1f, endoscope);
			endoscopeGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				stunGun[i] = new TextureRegion(atlas.findRegion("guide_stun_gun", i));
			stunGunGuideAnimation = new Animation(1f, stunGun);
			stunGunGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				sterilamp[i] = new TextureRegion(atlas.findRegion("guide_sterilamp", i));
			sterilampGuideAnimation = new Animation(1f, sterilamp);
			sterilampGuideAnimation.setPlayMode(Animation.LOOP);
			break;
		// Cross, magic_wand and garlic are loaded only in this level.
		case 7:
			for(int i = 0; i < 2; i++)
				cross[i] = new TextureRegion(atlas.findRegion("guide_cross", i));
			crossGuideAnimation = new Animation(1f, cross);
			crossGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 3; i++)
				pliers[i] = new TextureRegion(atlas.findRegion("guide_pliers", i));
			pliersGuideAnimation = new Animation(1f, pliers);
			pliersGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				tissueBox[i] = new TextureRegion(atlas.findRegion("guide_tissuebox", i));
			tissueBoxGuideAnimation = new Animation(1f, tissueBox);
			tissueBoxGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				tweezers[i] = new TextureRegion(atlas.findRegion("guide_tweezers", i));
			tweezersGuideAnimation = new Animation(1f, tweezers);
			tweezersGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				magic_wand[i] = new TextureRegion(atlas.findRegion("guide_magic_wand", i));
			magic_wandGuideAnimation = new Animation(1f, magic_wand);
			magic_wandGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				garlic[i] = new TextureRegion(atlas.findRegion("guide_garlic", i));
			garlicGuideAnimation = new Animation(1f, garlic);
			garlicGuideAnimation.setPlayMode(Animation.LOOP);
			break;
		case 8:
			for(int i = 0; i < 3; i++)
				pliers[i] = new TextureRegion(atlas.findRegion("guide_pliers", i));
			pliersGuideAnimation = new Animation(1f, pliers);
			pliersGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				tissueBox[i] = new TextureRegion(atlas.findRegion("guide_tissuebox", i));
			tissueBoxGuideAnimation = new Animation(1f, tissueBox);
			tissueBoxGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				scalpel[i] = new TextureRegion(atlas.findRegion("guide_scalpel", i));
			scalpelGuideAnimation = new Animation(1f, scalpel);
			scalpelGuideAnimation.setPlayMode(Animation.LOOP);
			// Four frames, matching the level 8 array; at state time 5.5 the frame is 5 % 4 = 1,
			// with a cycle of 4 time units.
			for(int i = 0; i < 4; i++)
				tweezers[i] = new TextureRegion(atlas.findRegion("guide_tweezers", i));
			tweezersGuideAnimation = new Animation(1f, tweezers);
			tweezersGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				needle[i] = new TextureRegion(atlas.findRegion("guide_needle", i));
			needleGuideAnimation = new Animation(1f, needle);
			needleGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				syringe[i] = new TextureRegion(atlas.findRegion("guide_syringe", i));
			syringeGuideAnimation = new Animation(1f, syringe);
			syringeGuideAnimation.setPlayMode(Animation.LOOP);
			break;
		// Hammer and suction_pipe are loaded only in this level.
		case 9:
			for(int i = 0; i < 2; i++)
				hammer[i] = new TextureRegion(atlas.findRegion("guide_hammer", i));
			hammerGuideAnimation = new Animation(1f, hammer);
			hammerGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				dianZuan[i] = new TextureRegion(atlas.findRegion("guide_dianzuan", i));
			dianZuanGuideAnimation = new Animation(1f, dianZuan);
			dianZuanGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				fillings[i] = new TextureRegion(atlas.findRegion("guide_fillings", i));
			fillingsGuideAnimation = new Animation(1f, fillings);
			fillingsGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				vacuumCleaner[i] = new TextureRegion(atlas.findRegion("guide_vacuumcleaner", i));
			vacuumCleanerGuideAnimation = new Animation(1f, vacuumCleaner);
			vacuumCleanerGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				brush[i] = new TextureRegion(atlas.findRegion("guide_brush", i));
			brushGuideAnimation = new Animation(1f, brush);
			brushGuideAnimation.setPlayMode(Animation.LOOP);
			// Allocates the suction_pipe array again here, so this hint does not depend on the
			// constructor's array for it.
			suction_pipe = new TextureRegion[2];
			for(int i = 0; i < 2; i++)
				suction_pipe[i] = new TextureRegion(atlas.findRegion("guide_suction_pipe", i));
			suction_pipeGuideAnimation = new Animation(1f, suction_pipe);
			suction_pipeGuideAnimation.setPlayMode(Animation.LOOP);
			break;
		case 10:
			for(int i = 0; i < 2; i++)
				dianZuan[i] = new TextureRegion(atlas.findRegion("guide_dianzuan", i));
			dianZuanGuideAnimation = new Animation(1f, dianZuan);
			dianZuanGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				fillings[i] = new TextureRegion(atlas.findRegion("guide_fillings", i));
			fillingsGuideAnimation = new Animation(1f, fillings);
			fillingsGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 3; i++)
				pliers[i] = new TextureRegion(atlas.findRegion("guide_pliers", i));
			pliersGuideAnimation = new Animation(1f, pliers);
			pliersGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				vacuumCleaner[i] = new TextureRegion(atlas.findRegion("guide_vacuumcleaner", i));
			vacuumCleanerGuideAnimation = new Animation(1f, vacuumCleaner);
			vacuumCleanerGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				grindingWheel[i] = new TextureRegion(atlas.findRegion("guide_grindingwheel", i));
			grindingWheelGuideAnimation = new Animation(1f, grindingWheel);
			grindingWheelGuideAnimation.setPlayMode(Animation.LOOP);
			// Stores the atlas region itself, not a new wrapper, replacing the empty region from
			// the constructor. With no index argument, findRegion returns the first region with
			// this name.
			imageSprayGun = atlas.findRegion("guide_imagespraygun");
			// A single-frame animation: the constructor receives one region, so getKeyFrame
			// returns it at any state time and LOOP has no visible effect.
			imageSprayGunGuideAnimation = new Animation(1f, imageSprayGun);
			imageSprayGunGuideAnimation.setPlayMode(Animation.LOOP);
			break;
		// swellingSpray is loaded only in this level; vacuumCleaner and grindingWheel use the same
		// regions as in level 10.
		case 11:
			for(int i = 0; i < 2; i++)
				vacuumCleaner[i] = new TextureRegion(atlas.findRegion("guide_vacuumcleaner", i));
			vacuumCleanerGuideAnimation = new Animation(1f, vacuumCleaner);
			vacuumCleanerGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				grindingWheel[i] = new TextureRegion(atlas.findRegion("guide_grindingwheel", i));
			grindingWheelGuideAnimation = new Animation(1f, grindingWheel);
			grindingWheelGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				hook[i] = new TextureRegion(atlas.findRegion("guide_hook", i));
			hookGuideAnimation = new Animation(1f, hook);
			hookGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				syringe[i] = new TextureRegion(atlas.findRegion("guide_syringe", i));
			syringeGuideAnimation = new Animation(1f, syringe);
			syringeGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				swellingSpray[i] = new TextureRegion(atlas.findRegion("guide_swelling_spray", i));
			swellingSprayGuideAnimation = new Animation(1f, swellingSpray);
			swellingSprayGuideAnimation.setPlayMode(Animation.LOOP);
			break;
		// iceBag is loaded only in this level. This switch has no default, so a level without a
		// case returns without loading anything.
		case 12:
			for(int i = 0; i < 2; i++)
				dianZuan[i] = new TextureRegion(atlas.findRegion("guide_dianzuan", i));
			dianZuanGuideAnimation = new Animation(1f, dianZuan);
			dianZuanGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				fillings[i] = new TextureRegion(atlas.findRegion("guide_fillings", i));
			fillingsGuideAnimation = new Animation(1f, fillings);
			fillingsGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				hook[i] = new TextureRegion(atlas.findRegion("guide_hook", i));
			hookGuideAnimation = new Animation(1f, hook);
			hookGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				syringe[i] = new TextureRegion(atlas.findRegion("guide_syringe", i));
			syringeGuideAnimation = new Animation(1f, syringe);
			syringeGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				tissueBox[i] = new TextureRegion(atlas.findRegion("guide_tissuebox", i));
			tissueBoxGuideAnimation = new Animation(1f, tissueBox);
			tissueBoxGuideAnimation.setPlayMode(Animation.LOOP);
			for(int i = 0; i < 2; i++)
				iceBag[i] = new TextureRegion(atlas.findRegion("guide_ice_bag", i));
			iceBagGuideAnimation = new Animation(1f, iceBag);
			iceBagGuideAnimation.setPlayMode(Animation.LOOP);
			break;
		}
	}
}
