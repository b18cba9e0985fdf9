/*
 * Draws a composite wound made of a pustule, a cut line, two residue pieces, a cover and four
 * needle marks, and animates it through a cut stage and then a needle stage. The widget passes
 * act, draw, position and rotation on to its child images, which are held in fields rather than
 * added to a Group. It also keeps matching Polygons that callers fetch as hit areas. beCut runs
 * once: the cut grows open, the pustule fades, the residues slide out and the caller's callback
 * runs. needlePan then builds up drag distance and calls show, which lights one needle mark per
 * quarter of the cut and hides the whole widget once all four are lit.
 */
package com.ixvelor.thedentist.widgets;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class FirecrackerWound extends Widget{

	/**
	 * Public so callers can reach the pustule and residue images directly; the other images are
	 * driven only by this class.
	 */
	public Image pustule,residue1,residue2;
	Image wound,wound_cover,needle_effect1,needle_effect2,needle_effect3,needle_effect4;
	/**
	 * Hit areas matching the child images; their vertices are set in setPosition and their pivot
	 * and angle in setRotation.
	 */
	Polygon pustulePolygon,residuePolygon1,residuePolygon2,needle_effectPolygon1,needle_effectPolygon2,needle_effectPolygon3,needle_effectPolygon4;
	/**
	 * Scratch arrays of four x,y corners, counter-clockwise from bottom-left, refilled on every
	 * setPosition call.
	 */
	float[] pustulev,residuev1,residuev2,v1,v2,v3,v4;
	/**
	 * Set by the first beCut call and never cleared here, so the cut animation plays at most once
	 * per instance.
	 */
	public boolean isCut = false;
	/**
	 * Drag distance carried between needlePan calls; all four needle indexes share it, and it
	 * resets to zero each time it reaches one effect width.
	 */
	float needlePanDistance = 0;
	
	public FirecrackerWound(TextureAtlas textureAtlas) {
		pustule = new Image(textureAtlas.findRegion("composite_pustule"));
		// Origin (3,16) cancels the (-3,-16) offset used in setPosition, so the pustule rotates
		// about the widget's own x,y.
		pustule.setOrigin(3, 16);

		wound = new Image(textureAtlas.findRegion("wound"));
		wound.setOrigin(0, wound.getHeight() / 2);
		// Zero Y scale keeps the cut a flat line until beCut grows it to full height.
		wound.setScaleY(0);

		residue1 = new Image(textureAtlas.findRegion("residue_inside", 0));
		residue1.setOrigin(-30, 8);
		// Transparent and hidden until beCut reveals it; the -30 origin cancels the +30 placement,
		// so it pivots on the widget point.
		residue1.getColor().a = 0;
		residue1.setVisible(false);

		residue2 = new Image(textureAtlas.findRegion("residue_inside", 1));
		residue2.setOrigin(-60, 8);
		residue2.getColor().a = 0;
		residue2.setVisible(false);

		wound_cover = new Image(textureAtlas.findRegion("wound_cover"));
		wound_cover.setVisible(false);

		needle_effect1 = new Image(textureAtlas.findRegion("needle_effect"));
		needle_effect2 = new Image(textureAtlas.findRegion("needle_effect"));
		needle_effect3 = new Image(textureAtlas.findRegion("needle_effect"));
		needle_effect4 = new Image(textureAtlas.findRegion("needle_effect"));
		// show treats an alpha of exactly zero as a needle mark not yet placed, so every mark must
		// start here.
		needle_effect1.getColor().a = 0;
		needle_effect2.getColor().a = 0;
		needle_effect3.getColor().a = 0;
		needle_effect4.getColor().a = 0;
		// Each negative origin x equals the placement offset in setPosition (5, 29, 53, 77), which
		// puts every mark's pivot on the widget point.
		needle_effect1.setOrigin(-5, needle_effect1.getHeight() / 2);
		needle_effect2.setOrigin(-29, needle_effect2.getHeight() / 2);
		needle_effect3.setOrigin(-53, needle_effect3.getHeight() / 2);
		needle_effect4.setOrigin(-77, needle_effect4.getHeight() / 2);

		pustulePolygon = new Polygon();
		residuePolygon1 = new Polygon();
		residuePolygon2 = new Polygon();
		needle_effectPolygon1 = new Polygon();
		needle_effectPolygon2 = new Polygon();
		needle_effectPolygon3 = new Polygon();
		needle_effectPolygon4 = new Polygon();

		pustulev = new float[8];
		residuev1 = new float[8];
		residuev2 = new float[8];
		v1 = new float[8];
		v2 = new float[8];
		v3 = new float[8];
		v4 = new float[8];
	}
	
	/**
	 * Both residues take the iron_inside region whatever the flag holds; all other setup matches
	 * the one-argument constructor.
	 */
	public FirecrackerWound(TextureAtlas textureAtlas,boolean is_iron) {
		pustule = new Image(textureAtlas.findRegion("composite_pustule"));
		pustule.setOrigin(3, 16);

		wound = new Image(textureAtlas.findRegion("wound"));
		wound.setOrigin(0, wound.getHeight() / 2);
		wound.setScaleY(0);

		residue1 = new Image(textureAtlas.findRegion("iron_inside"));
		residue1.setOrigin(-30, 8);
		residue1.getColor().a = 0;
		residue1.setVisible(false);

		residue2 = new Image(textureAtlas.findRegion("iron_inside"));
		residue2.setOrigin(-60, 8);
		residue2.getColor().a = 0;
		residue2.setVisible(false);

		wound_cover = new Image(textureAtlas.findRegion("wound_cover"));
		wound_cover.setVisible(false);

		needle_effect1 = new Image(textureAtlas.findRegion("needle_effect"));
		needle_effect2 = new Image(textureAtlas.findRegion("needle_effect"));
		needle_effect3 = new Image(textureAtlas.findRegion("needle_effect"));
		needle_effect4 = new Image(textureAtlas.findRegion("needle_effect"));
		needle_effect1.getColor().a = 0;
		needle_effect2.getColor().a = 0;
		needle_effect3.getColor().a = 0;
		needle_effect4.getColor().a = 0;
		needle_effect1.setOrigin(-5, needle_effect1.getHeight() / 2);
		needle_effect2.setOrigin(-29, needle_effect2.getHeight() / 2);
		needle_effect3.setOrigin(-53, needle_effect3.getHeight() / 2);
		needle_effect4.setOrigin(-77, needle_effect4.getHeight() / 2);

		pustulePolygon = new Polygon();
		residuePolygon1 = new Polygon();
		residuePolygon2 = new Polygon();
		needle_effectPolygon1 = new Polygon();
		needle_effectPolygon2 = new Polygon();
		needle_effectPolygon3 = new Polygon();
		needle_effectPolygon4 = new Polygon();

		pustulev = new float[8];
		residuev1 = new float[8];
		residuev2 = new float[8];
		v1 = new float[8];
		v2 = new float[8];
		v3 = new float[8];
		v4 = new float[8];
	}
	
	/**
	 * The children belong to no Group, so their actions advance only because delta is passed on
	 * here; wound_cover carries no actions and is not ticked.
	 */
	@Override
	public void act(float delta) {
		needle_effect1.act(delta);
		needle_effect2.act(delta);
		needle_effect3.act(delta);
		needle_effect4.act(delta);
		wound.act(delta);
		pustule.act(delta);
		residue1.act(delta);
		residue2.act(delta);
		super.act(delta);
	}

	/**
	 * Draw order sets the layering: pustule under the cut, residues and cover over it, needle
	 * marks on top. Residues and cover are drawn only once beCut makes them visible; needle marks
	 * always draw but start transparent.
	 */
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a
				* parentAlpha);

		pustule.draw(batch, parentAlpha);
		wound.draw(batch, parentAlpha);
		if (residue1.isVisible())
			residue1.draw(batch, parentAlpha);
		if (residue2.isVisible())
			residue2.draw(batch, parentAlpha);
		if (wound_cover.isVisible())
			wound_cover.draw(batch, parentAlpha);
		needle_effect1.draw(batch, parentAlpha);
		needle_effect2.draw(batch, parentAlpha);
		needle_effect3.draw(batch, parentAlpha);
		needle_effect4.draw(batch, parentAlpha);
	}

	/**
	 * Places each child so that its origin lands on the widget's x,y, then rebuilds the polygon
	 * vertices from the new child bounds. Example: with the widget at (100,200), residue1 goes to
	 * (130,192), and its origin (-30,8) maps back to (100,200).
	 */
	@Override
	public void setPosition (float x, float y) {
		super.setPosition(x, y);
		pustule.setPosition(getX()-3, getY()-16);
		wound.setPosition(getX(), getY()-wound.getHeight()/2);
		residue1.setPosition(getX()+30, getY()-8);
		residue2.setPosition(getX()+60, getY()-8);
		wound_cover.setPosition(getX(), getY());

		pustulev[0] = pustule.getX();
		pustulev[1] = pustule.getY();
		pustulev[2] = pustule.getX() + pustule.getWidth();
		pustulev[3] = pustule.getY();
		pustulev[4] = pustule.getX() + pustule.getWidth();
		pustulev[5] = pustule.getY() + pustule.getHeight();
		pustulev[6] = pustule.getX();
		pustulev[7] = pustule.getY() + pustule.getHeight();
		pustulePolygon.setVertices(pustulev);

		// The residue hit box spans the image width but sits lower: its bottom is 6 below the
		// image and its top 9 below, so it is 3 units shorter than the image.
		residuev1[0] = residue1.getX();
		residuev1[1] = residue1.getY() - 6;
		residuev1[2] = residue1.getX() + residue1.getWidth();
		residuev1[3] = residue1.getY() - 6;
		residuev1[4] = residue1.getX() + residue1.getWidth();
		residuev1[5] = residue1.getY() + residue1.getHeight() - 9;
		residuev1[6] = residue1.getX();
		residuev1[7] = residue1.getY() + residue1.getHeight() - 9;
		residuePolygon1.setVertices(residuev1);

		// Same scheme for residue2, with a bottom 9 and a top 12 below the image.
		residuev2[0] = residue2.getX();
		residuev2[1] = residue2.getY() - 9;
		residuev2[2] = residue2.getX() + residue2.getWidth();
		residuev2[3] = residue2.getY() - 9;
		residuev2[4] = residue2.getX() + residue2.getWidth();
		residuev2[5] = residue2.getY() + residue2.getHeight() - 12;
		residuev2[6] = residue2.getX();
		residuev2[7] = residue2.getY() + residue2.getHeight() - 12;
		residuePolygon2.setVertices(residuev2);

		// All four marks are centred vertically using needle_effect1's height; they share one
		// atlas region.
		needle_effect1.setPosition(getX() + 5, getY()
				- needle_effect1.getHeight() / 2);
		needle_effect2.setPosition(getX() + 29, getY()
				- needle_effect1.getHeight() / 2);
		needle_effect3.setPosition(getX() + 53, getY()
				- needle_effect1.getHeight() / 2);
		needle_effect4.setPosition(getX() + 77, getY()
				- needle_effect1.getHeight() / 2);

		// get the polygon bound to the wound
		v1[0] = wound.getX();
		// The needle polygons split the cut's unscaled rectangle into four equal-width slices.
		// With width 100 at x=0 the slices run 0-25, 25-50, 50-75 and 75-100, each at full image
		// height even while the cut is scaled down.
		v1[1] = wound.getY();
		v1[2] = wound.getX() + wound.getWidth() / 4;
		v1[3] = wound.getY();
		v1[4] = wound.getX() + wound.getWidth() / 4;
		v1[5] = wound.getY() + wound.getHeight();
		v1[6] = wound.getX();
		v1[7] = wound.getY() + wound.getHeight();
		needle_effectPolygon1.setVertices(v1);

		v2[0] = wound.getX() + wound.getWidth() / 4;
		v2[1] = wound.getY();
		v2[2] = wound.getX() + wound.getWidth() / 2;
		v2[3] = wound.getY();
		v2[4] = wound.getX() + wound.getWidth() / 2;
		v2[5] = wound.getY() + wound.getHeight();
		v2[6] = wound.getX() + wound.getWidth() / 4;
		v2[7] = wound.getY() + wound.getHeight();
		needle_effectPolygon2.setVertices(v2);

		v3[0] = wound.getX() + wound.getWidth() / 2;
		v3[1] = wound.getY();
		v3[2] = wound.getX() + wound.getWidth() * 3 / 4;
		v3[3] = wound.getY();
		v3[4] = wound.getX() + wound.getWidth() * 3 / 4;
		v3[5] = wound.getY() + wound.getHeight();
		v3[6] = wound.getX() + wound.getWidth() / 2;
		v3[7] = wound.getY() + wound.getHeight();
		needle_effectPolygon3.setVertices(v3);

		v4[0] = wound.getX() + wound.getWidth() * 3 / 4;
		v4[1] = wound.getY();
		v4[2] = wound.getX() + wound.getWidth();
		v4[3] = wound.getY();
		v4[4] = wound.getX() + wound.getWidth();
		v4[5] = wound.getY() + wound.getHeight();
		v4[6] = wound.getX() + wound.getWidth() * 3 / 4;
		v4[7] = wound.getY() + wound.getHeight();
		needle_effectPolygon4.setVertices(v4);
	}

	/**
	 * Rotates every child by the same angle and gives each polygon the same pivot as its image:
	 * the image position plus its origin, which setPosition made equal to the widget point. Pivots
	 * are read from the current positions, so call setPosition first or the polygons turn about
	 * stale points. The needle polygons borrow the needle images' pivots, though their vertices
	 * come from the cut.
	 */
	@Override
	public void setRotation(float degrees) {
		super.setRotation(degrees);
		pustule.setRotation(degrees);
		wound.setRotation(degrees);
		residue1.setRotation(degrees);
		residue2.setRotation(degrees);
		wound_cover.setRotation(degrees);
		needle_effect1.setRotation(degrees);
		needle_effect2.setRotation(degrees);
		needle_effect3.setRotation(degrees);
		needle_effect4.setRotation(degrees);

		pustulePolygon.setOrigin(pustule.getX() + pustule.getOriginX(),
				pustule.getY() + pustule.getOriginY());
		pustulePolygon.setRotation(degrees);

		residuePolygon1.setOrigin(residue1.getX() + residue1.getOriginX(),
				residue1.getY() + residue1.getOriginY());
		residuePolygon1.setRotation(degrees);

		residuePolygon2.setOrigin(residue2.getX() + residue2.getOriginX(),
				residue2.getY() + residue2.getOriginY());
		residuePolygon2.setRotation(degrees);

		needle_effectPolygon1.setOrigin(needle_effect1.getX()
				+ needle_effect1.getOriginX(), needle_effect1.getY()
				+ needle_effect1.getOriginY());
		needle_effectPolygon2.setOrigin(needle_effect2.getX()
				+ needle_effect2.getOriginX(), needle_effect2.getY()
				+ needle_effect2.getOriginY());
		needle_effectPolygon3.setOrigin(needle_effect3.getX()
				+ needle_effect3.getOriginX(), needle_effect3.getY()
				+ needle_effect3.getOriginY());
		needle_effectPolygon4.setOrigin(needle_effect4.getX()
				+ needle_effect4.getOriginX(), needle_effect4.getY()
				+ needle_effect4.getOriginY());

		needle_effectPolygon1.setRotation(degrees);
		needle_effectPolygon2.setRotation(degrees);
		needle_effectPolygon3.setRotation(degrees);
		needle_effectPolygon4.setRotation(degrees);
	}

	/**
	 * Only the first call has any effect; later calls return without running the callback. Steps
	 * are chained with after, which waits for the actions already on that actor when it was added.
	 */
	public void beCut(final Runnable action) {
		if (!isCut) {
			isCut = true;
			// Grows the cut from zero to full height over half a second.
			wound.addAction(scaleTo(1, 1, 0.5f));
			wound.addAction(after(run(new Runnable() {
				public void run() {
					// Runs once the cut has opened, fading the pustule out over half a second.
					pustule.addAction(alpha(0, 0.5f));
					pustule.addAction(after(Actions.run(new Runnable() {
						public void run() {
							residue1.setVisible(true);
							// Each residue fades in while sliding height minus 11 along a
							// 45-degree line down and to the right. For a height of 25 that is
							// 14/1.414, about 9.9, on each axis.
							residue1.addAction(parallel(alpha(1, 0.5f),
									moveBy((residue1.getHeight() - 11)/1.414f, -(residue1.getHeight() - 11)/1.414f,
											0.5f)));
							residue2.setVisible(true);
							residue2.addAction(parallel(alpha(1, 0.5f),
									moveBy((residue2.getHeight() - 11)/1.414f, -(residue2.getHeight() - 11)/1.414f,
											0.5f)));
							// The cover takes the place of the pustule, which is hidden once it
							// has faded out.
							wound_cover.setVisible(true);
							pustule.setVisible(false);
						}
					})));
					// Queued behind the reveal step, so the callback runs once the residues have
					// been shown, without waiting for their half-second fade.
					pustule.addAction(after(Actions.run(action)));
				}
			})));
		}
	}

	/** accumulate the drag distance; once it reaches the width of a needle
	 * effect, play the effect and return true, if else, return false.
	 * @param index the effect index.
	 * @param deltaX drag change on axis X.
	 * @param deltaY drag change on axis Y.
	 * @return check result.
	 */
	public boolean needlePan(int index, float deltaX, float deltaY) {
		boolean correctPosition = false;

		// The first pan removes the cover that beCut put up.
		if (wound_cover.isVisible())
			wound_cover.setVisible(false);
		
		// Adds half the Manhattan drag, capped at one effect width per call once the drag reaches
		// two widths. With width 20, a drag of (6,4) adds 5, while (30,15) totals 45, passes 40,
		// and adds 20, reaching the threshold at once.
		if ((Math.abs(deltaX) + Math.abs(deltaY)) >= needle_effect1.getWidth() * 2) 
			needlePanDistance += needle_effect1.getWidth();
		else 
			needlePanDistance += (Math.abs(deltaX) + Math.abs(deltaY)) / 2;
		
		// Resets on success, so each trigger needs a fresh width of drag. True is returned even
		// when show ignores the index because that mark is already lit.
		if (needlePanDistance >= needle_effect1.getWidth()) {
			needlePanDistance = 0;
			correctPosition = true;
			show(index);
		}

		return correctPosition;
	}

	/**need a shoot
	 * if the four needle effect shoot success, enable wound to fade away,
	 * shoot index 1-4
	 * @param index the shoot effect index.
	 */
	public void show(int index) {
		// A mark starts only from alpha exactly zero, so repeat hits on a lit or fading-in mark,
		// and any index outside 1 to 4, do nothing. Each hit also shrinks the cut vertically;
		// steps of 0.1, 0.2, 0.2 and 0.1 take it from scale 1 to 0.4 once all four land.
		if (index == 1 && needle_effect1.getColor().a == 0) {
			needle_effect1.addAction(alpha(1, 0.5f));
			wound.addAction(scaleBy(0, -0.1f, 0.2f));
			needle_effect1.addAction(after(run(new Runnable() {
				public void run() {
					// Checked when this mark's fade-in ends. Only when all four marks are fully
					// opaque does the finish play: after one second the cut and the marks fade
					// over half a second, and the widget hides itself.
					if (needle_effect1.getColor().a == 1
							&& needle_effect2.getColor().a == 1
							&& needle_effect3.getColor().a == 1
							&& needle_effect4.getColor().a == 1) {
						wound.addAction(sequence(delay(1),
								alpha(0, 0.5f),Actions.run(new Runnable(){
									public void run(){
										// Hides the enclosing widget, not just the cut image, so
										// the whole composite stops being drawn.
										setVisible(false);
									}
								})));
						needle_effect1.addAction(sequence(delay(1),
								alpha(0, 0.5f)));
						needle_effect2.addAction(sequence(delay(1),
								alpha(0, 0.5f)));
						needle_effect3.addAction(sequence(delay(1),
								alpha(0, 0.5f)));
						needle_effect4.addAction(sequence(delay(1),
								alpha(0, 0.5f)));
					}
				}

			})));
		}
		else if (index == 2 && needle_effect2.getColor().a == 0) {
			needle_effect2.addAction(alpha(1, 0.5f));
			wound.addAction(scaleBy(0, -0.2f, 0.2f));
			needle_effect2.addAction(after(run(new Runnable() {
				public void run() {
					if (needle_effect1.getColor().a == 1
							&& needle_effect2.getColor().a == 1
							&& needle_effect3.getColor().a == 1
							&& needle_effect4.getColor().a == 1) {
						wound.addAction(sequence(delay(1),
								alpha(0, 0.5f),Actions.run(new Runnable(){
									public void run(){
										setVisible(false);
									}
								})));
						needle_effect1.addAction(sequence(delay(1),
								alpha(0, 0.5f)));
						needle_effect2.addAction(sequence(delay(1),
								alpha(0, 0.5f)));
						needle_effect3.addAction(sequence(delay(1),
								alpha(0, 0.5f)));
						needle_effect4.addAction(sequence(delay(1),
								alpha(0, 0.5f)));
					}
				}
			})));
		}
		else if (index == 3 && needle_effect3.getColor().a == 0) {
			needle_effect3.addAction(alpha(1, 0.5f));
			wound.addAction(scaleBy(0, -0.2f, 0.2f));
			needle_effect3.addAction(after(run(new Runnable() {
				public void run() {
					if (needle_effect1.getColor().a == 1
							&& needle_effect2.getColor().a == 1
							&& needle_effect3.getColor().a == 1
							&& needle_effect4.getColor().a == 1) {
						wound.addAction(sequence(delay(1),
								alpha(0, 0.5f),Actions.run(new Runnable(){
									public void run(){
										setVisible(false);
									}
								})));
						needle_effect1.addAction(sequence(delay(1),
								alpha(0, 0.5f)));
						needle_effect2.addAction(sequence(delay(1),
								alpha(0, 0.5f)));
						needle_effect3.addAction(sequence(delay(1),
								alpha(0, 0.5f)));
						needle_effect4.addAction(sequence(delay(1),
								alpha(0, 0.5f)));
					}
				}
			})));
		}
		else if (index == 4 && needle_effect4.getColor().a == 0) {
			needle_effect4.addAction(alpha(1, 0.5f));
			wound.addAction(scaleBy(0, -0.1f, 0.2f));
			needle_effect4.addAction(after(run(new Runnable() {
				public void run() {
					if (needle_effect1.getColor().a == 1
							&& needle_effect2.getColor().a == 1
							&& needle_effect3.getColor().a == 1
							&& needle_effect4.getColor().a == 1) {
						wound.addAction(sequence(delay(1),
								alpha(0, 0.5f),Actions.run(new Runnable(){
									public void run(){
										setVisible(false);
									}
								})));
						needle_effect1.addAction(sequence(delay(1),
								alpha(0, 0.5f)));
						needle_effect2.addAction(sequence(delay(1),
								alpha(0, 0.5f)));
						needle_effect3.addAction(sequence(delay(1),
								alpha(0, 0.5f)));
						needle_effect4.addAction(sequence(delay(1),
								alpha(0, 0.5f)));
					}
				}
			})));
		}		
	}

	/**
	 * Vertices are stored unrotated; the Polygon's transformed vertices are needed for the
	 * rotation from setRotation to count.
	 */
	public Polygon getPustulePolygon() {
		return pustulePolygon;
	}

	public Polygon getresidue1Polygon() {
		return residuePolygon1;
	}

	public Polygon getresidue2Polygon() {
		return residuePolygon2;
	}

	/**
	 * Any index other than 1, 2 or 3, including 0 or 5, returns the fourth slice.
	 */
	public Polygon getNeedleEffectPolygon(int index) {
		if (index == 1)
			return needle_effectPolygon1;
		else if (index == 2)
			return needle_effectPolygon2;
		else if (index == 3)
			return needle_effectPolygon3;
		else
			return needle_effectPolygon4;
	}

}
