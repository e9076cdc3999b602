/*
 * Drives CarWashActivity under Robolectric and checks, by pixel colour, what its car uploads after
 * touches and menu clicks. Each test starts the activity, queues the renderer's surface callbacks
 * on the GLSurfaceView's own queue, and waits with flush until every queued task has run. The
 * Uploads shadow takes over GLUtils.texSubImage2D and keeps a copy of each uploaded bitmap, so a
 * test reads each part as it last reached GL. The helpers convert scene and body coordinates with
 * the same scale and body position the activity computes in onSurfaceChanged.
 */
package com.dravevo.carwash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Starts CarWashActivity as Android does and plays the GL surface's part: the Renderer's callbacks
 * go through the surface's own queue, and what each part uploads is read at the upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarWashActivityTest.Uploads.class)
public class CarWashActivityTest {
	
	/**
	 * Colours the tests expect at checked pixels; each assertion compares a getPixel result with
	 * one of these.
	 */
	private static final int RED = Color.rgb(200, 40, 40);
	private static final int OVERLAY = Color.rgb(30, 40, 120);
	private static final int SPRAYER_DIRT = Color.rgb(150, 110, 60);
	private static final int WISP_DIRT = Color.rgb(128, 128, 128);
	private static final int FOAM = Color.WHITE;
	private static final int WHEEL_DIRT = Color.rgb(90, 60, 30);
	private static final int WATER = Color.rgb(100, 180, 255);
	private static final int FRONT = Color.rgb(240, 200, 0);
	private static final int OVAL = Color.rgb(40, 170, 60);
	private static final int BOX = Color.rgb(140, 60, 180);
	
	/** Keeps a copy of every part's bitmap as it is uploaded, parts in the order of their first upload. */
	@Implements(GLUtils.class)
	public static class Uploads {
		
		/**
		 * Keyed by the uploaded bitmap object, so a repeated upload of one part replaces its copy
		 * but keeps that part's first-insertion place in the LinkedHashMap; it is static, so start
		 * clears it before each test.
		 */
		static final Map<Bitmap, Bitmap> LAST = new LinkedHashMap<>();
		/**
		 * Counts every upload, repeats included, so a test can see whether an action uploaded
		 * anything at all.
		 */
		static int count;
		
		@Implementation
		protected static void texSubImage2D(int target, int level, int xoffset, int yoffset, Bitmap bitmap){
			// The copy freezes the pixels as they were at upload, so later changes to the same
			// bitmap object do not alter what a test reads.
			LAST.put(bitmap, bitmap.copy(Bitmap.Config.ARGB_8888, false));
			count++;
		}
	}
	
	private CarWashActivity activity;
	private GLSurfaceView surface;
	private float index;
	private int bodyX, bodyY;
	
	@Before
	public void start() throws InterruptedException{
		Uploads.LAST.clear();
		Uploads.count = 0;
		activity = Robolectric.buildActivity(CarWashActivity.class).setup().get();
		surface = (GLSurfaceView)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		// The renderer callbacks are queued by hand, so they run in order ahead of the activity's
		// own queued car calls.
		surface.queueEvent(() -> activity.onSurfaceCreated(null, null));
		resize(surface.getWidth(), surface.getHeight());
	}
	
	private void resize(int width, int height) throws InterruptedException{
		surface.layout(0, 0, width, height);
		surface.queueEvent(() -> activity.onSurfaceChanged(null, width, height));
		// Mirrors onSurfaceChanged: a 480 by 300 surface gives index 0.75, bodyY = (int)(300 /
		// 0.75 - 160) / 2 = 120, and bodyX is always (640 - 400) / 2 = 120.
		index = (float)width / CarWashActivity.SCENE_WIDTH;
		bodyX = (CarWashActivity.SCENE_WIDTH - CarWashActivity.BODY_WIDTH) / 2;
		bodyY = (int)(height / index - CarWashActivity.BODY_HEIGHT) / 2;
		flush();
	}
	
	private void flush() throws InterruptedException{
		CountDownLatch latch = new CountDownLatch(1);
		// The latch task sits behind everything already queued, so its countdown shows those tasks
		// have run; the ten-second limit fails the test instead of hanging.
		surface.queueEvent(latch::countDown);
		assertTrue(latch.await(10, TimeUnit.SECONDS));
	}
	
	private void menu(int id) throws InterruptedException{
		shadowOf(activity).clickMenuItem(id);
		flush();
	}
	
	/** A finger at a point of the scene, in texture pixels measured upwards, as the window sees it. */
	private void touch(int action, float sceneX, float sceneY){
		int[] location = new int[2];
		surface.getLocationInWindow(location);
		// Inverts onTouchEvent, whose y counts upward from the surface's bottom: with index 1 and
		// a surface 480 high, scene y 100 becomes window y top + 380.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
				location[0] + sceneX * index, location[1] + surface.getHeight() - sceneY * index, 0));
	}
	
	/** A straight stroke between two points of the body, in its own texture pixels. */
	private void stroke(float fromX, float fromY, float toX, float toY) throws InterruptedException{
		touch(MotionEvent.ACTION_DOWN, bodyX + fromX, bodyY + fromY);
		touch(MotionEvent.ACTION_MOVE, bodyX + toX, bodyY + toY);
		touch(MotionEvent.ACTION_UP, bodyX + toX, bodyY + toY);
		// One flush covers all three touches, since each touch queues its own task in order.
		flush();
	}
	
	private Bitmap part(int i){
		// Index i follows first-upload order; the helpers below read part 0 as the body and parts
		// 1 and 2 as the two wheels.
		return new ArrayList<>(Uploads.LAST.values()).get(i);
	}
	
	private int body(int x, int y){
		return part(0).getPixel(x, y);
	}
	
	private int wheel(int i, int x, int y){
		return part(1 + i).getPixel(x, y);
	}
	
	@Test
	public void startUploadsTheDirtyCarInWashing(){
		// One body plus one wheel for each entry of WHEEL_X.
		assertEquals(3, Uploads.LAST.size());
		assertEquals(SPRAYER_DIRT, body(50, 80));
		assertEquals(WISP_DIRT, body(200, 80));
		assertEquals(OVERLAY, body(310, 80));
		assertEquals(RED, body(370, 80));
		assertEquals(0, Color.alpha(body(2, 2)));
		for(int i = 0; i < 2; i++){
			assertEquals(WHEEL_DIRT, wheel(i, 50, 50));
			assertEquals(0, Color.alpha(wheel(i, 2, 2)));
		}
	}
	
	@Test
	public void foamStrokeLaysFoamAndTakesTheSprayerDirtUnderItOnLift() throws InterruptedException{
		stroke(20, 80, 60, 80);
		assertEquals(FOAM, body(40, 80));
		
		menu(CarWashActivity.SPRAYER);
		stroke(20, 80, 60, 80);
		assertEquals(RED, body(40, 80));
	}
	
	@Test
	public void sprayerRinsesWispDirtButNotSprayerDirt() throws InterruptedException{
		menu(CarWashActivity.SPRAYER);
		stroke(170, 80, 230, 80);
		assertEquals(SPRAYER_DIRT, body(170, 80));
		assertEquals(RED, body(225, 80));
	}
	
	@Test
	public void brushCleansOnlyTheWheelItCrosses() throws InterruptedException{
		Bitmap before = part(0);
		menu(CarWashActivity.BRUSH);
		// At body y 0, x from 40 to 140 crosses the wheel placed at WHEEL_X 40 and stays clear of
		// the one at 260; sameAs then checks that the body's upload is unchanged.
		stroke(40, 0, 140, 0);
		assertEquals(0, Color.alpha(wheel(0, 50, 50)));
		assertEquals(WHEEL_DIRT, wheel(1, 50, 50));
		assertTrue(before.sameAs(part(0)));
	}
	
	@Test
	public void widthIsTheBrushWidth() throws InterruptedException{
		menu(CarWashActivity.BRUSH);
		// strokeWidth starts at index 2, so the first WIDTH click selects 40 and the second 80;
		// cleared counts pixels under half alpha in wheel column 50, within 2 pixels.
		menu(CarWashActivity.WIDTH);
		stroke(40, 0, 140, 0);
		menu(CarWashActivity.WIDTH);
		stroke(260, 0, 360, 0);
		assertEquals(40, cleared(0), 2);
		assertEquals(80, cleared(1), 2);
	}
	
	private int cleared(int wheel){
		int count = 0;
		for(int y = 0; y < 100; y++){
			count += Color.alpha(wheel(wheel, 50, y)) < 128 ? 1 : 0;
		}
		return count;
	}
	
	@Test
	public void afterASizeChangeStrokesLandOnTheCarWhereItStands() throws InterruptedException{
		// Changing the size changes index and bodyY, so touches and body offsets are recomputed
		// before the strokes.
		resize(480, 300);
		stroke(50, 80, 60, 80);
		assertEquals(FOAM, body(55, 80));
		
		menu(CarWashActivity.BRUSH);
		stroke(260, 0, 360, 0);
		assertEquals(0, Color.alpha(wheel(1, 50, 50)));
	}
	
	@Test
	public void autoWashWashesUnderTheTouch() throws InterruptedException{
		// NEXT from washing enters auto-washing, where down and move touches go to drawWater and a
		// lift is ignored.
		menu(CarWashActivity.NEXT);
		touch(MotionEvent.ACTION_DOWN, bodyX + 100, bodyY + 80);
		flush();
		assertEquals(WATER, body(120, 100));
		
		touch(MotionEvent.ACTION_MOVE, bodyX + 300, bodyY + 80);
		flush();
		assertEquals(RED, body(120, 100));
		assertEquals(WATER, body(320, 100));
		
		touch(MotionEvent.ACTION_MOVE, bodyX + 290, bodyY - 20);
		flush();
		assertEquals(WATER, wheel(1, 50, 50));
		touch(MotionEvent.ACTION_MOVE, bodyX + 100, bodyY + 80);
		flush();
		assertEquals(0, Color.alpha(wheel(1, 50, 50)));
	}
	
	@Test
	public void paintingLaysTheColourUnderTheFrontClippedToTheBodyAndBrushesTheChosenColour() throws InterruptedException{
		menu(CarWashActivity.NEXT);
		// The second NEXT enters painting with COLOURS[colour]; colour is still 0, so the paint is
		// white.
		menu(CarWashActivity.NEXT);
		assertEquals(Color.WHITE, body(200, 80));
		assertEquals(FRONT, body(50, 80));
		assertEquals(0, Color.alpha(body(50, 5)));
		
		// COLOUR advances to index 1, {0, 0.5, 1, 1}; its green half reads back as 127.
		menu(CarWashActivity.COLOUR);
		stroke(150, 80, 250, 80);
		assertEquals(Color.rgb(0, 127, 255), body(200, 80));
	}
	
	@Test
	public void stickerStrokesLayTheChosenSticker() throws InterruptedException{
		menu(CarWashActivity.NEXT);
		menu(CarWashActivity.NEXT);
		menu(CarWashActivity.WIDTH);
		// The first STICKER click moves sticker from 0 to 1, so the box comes first and the second
		// click wraps back to the oval.
		menu(CarWashActivity.STICKER);
		stroke(150, 80, 170, 80);
		assertEquals(BOX, body(160, 80));
		
		menu(CarWashActivity.STICKER);
		stroke(230, 80, 250, 80);
		assertEquals(OVAL, body(240, 80));
		assertEquals(BOX, body(160, 80));
	}
	
	@Test
	public void drivingLeavesTheToolsBehind() throws InterruptedException{
		for(int i = 0; i < 3; i++){
			menu(CarWashActivity.NEXT);
		}
		// After three NEXT clicks the car is in driving mode, and a stroke across body and wheels
		// must upload nothing.
		int uploads = Uploads.count;
		stroke(20, 0, 380, 80);
		assertEquals(uploads, Uploads.count);
	}
}
