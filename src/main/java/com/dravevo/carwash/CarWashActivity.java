package com.dravevo.carwash;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/*
 * Назначение: Запуск игры.
 * 
 * A plain stand-in for the game engine's renderer, which is not rebuilt here: it owns the GL
 * surface and one texture per car part, builds the car and hands it the touches and the player's
 * choices. Drawing the textures on screen is the engine's; onDrawFrame only clears.
 */
public class CarWashActivity extends Activity implements GLSurfaceView.Renderer{
	
	//Ширина сцены в пикселях текстуры; indexScreen = ширина поверхности / SCENE_WIDTH
	static final int SCENE_WIDTH = 640;
	
	//Размер кузова (body.png) и положение колес относительно кузова
	static final int BODY_WIDTH = 400;
	static final int BODY_HEIGHT = 160;
	static final int[] WHEEL_X = {40, 260};
	static final int WHEEL_Y = -50;
	
	//Пункты меню
	static final int FOAM = 1;
	static final int BRUSH = 2;
	static final int SPRAYER = 3;
	static final int WIDTH = 4;
	static final int NEXT = 5;
	static final int PAINT = 6;
	static final int STICKER = 7;
	static final int COLOUR = 8;
	
	private static final int WASHING_GROUP = 1;
	private static final int PAINTING_GROUP = 2;
	
	private static final float[] STROKE_WIDTHS = {40, 80, 120};
	private static final String[] STICKERS = {"sticker_oval.png", "sticker_box.png"};
	private static final float[][] COLOURS = {{1, 1, 1, 1}, {0, 0.5f, 1, 1}, {1, 0.5f, 0, 1}};
	
	private final GCar car = new GCar();
	
	private GLSurfaceView surface;
	
	//Только в потоке GL
	private boolean built;
	
	//Только в потоке интерфейса; stage принимает значения режимов GCar
	private int stage = GCar.WASHING_MODE;
	private int strokeWidth = 2; // 120, the parts' own default width
	private int sticker;
	private int colour;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		
		surface = new GLSurfaceView(this);
		// The client version has to be set before setRenderer, and the GLES20 calls below need an
		// ES 2 context.
		surface.setEGLContextClientVersion(2);
		surface.setRenderer(this);
		
		setContentView(surface);
	}
	
	
	
	@Override
	protected void onPause(){
		
		super.onPause();
		// GLSurfaceView has to be told of pause and resume so its GL thread stops and restarts
		// with the activity.
		surface.onPause();
	}
	
	
	
	@Override
	protected void onResume(){
		
		super.onResume();
		surface.onResume();
	}
	
	
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config){
		
	}
	
	
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height){
		
		// Scale from scene to surface pixels: a 1280 px wide surface gives 2.0, a 480 px one gives
		// 0.75.
		float indexScreen = (float)width / SCENE_WIDTH;
		
		car.init(this, indexScreen);
		
		// Parts are built on the first size change only; later changes just re-scale and move
		// them.
		if(!built){
			car.initBody(0, 0, "body.png", "overlay.png", createTexture("body.png"));
			
			for(int i = 0; i < WHEEL_X.length; i++){
				// Each wheel gets its own texture, so one wheel can be cleaned without the other;
				// the order here is the index used by setWheelPosition below.
				car.initWheel(0, 0, "wheel.png", createTexture("wheel.png"));
			}
			
			car.setWashingMode("wheel_dirt.png", "dirt_sprayer.png", "dirt_wisp.png", "foam.png");
			car.setTool(GCar.WASHING_WISP_TOOL);
			
			built = true;
		}
		
		//Машина ставится в центр сцены
		int x = (SCENE_WIDTH - BODY_WIDTH) / 2;
		// Height is turned into scene pixels before centring: 480×300 gives 300 / 0.75 = 400, so y
		// = (400 − 160) / 2 = 120, and x = (640 − 400) / 2 = 120.
		int y = (int)(height / indexScreen - BODY_HEIGHT) / 2;
		
		car.setBodyPosition(x, y);
		
		for(int i = 0; i < WHEEL_X.length; i++){
			// With y measured upwards, a WHEEL_Y of −50 puts the wheels' origin 50 px below the
			// body's.
			car.setWheelPosition(x + WHEEL_X[i], y + WHEEL_Y, i);
		}
	}
	
	
	
	@Override
	public void onDrawFrame(GL10 gl){
		
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}
	
	
	
	/*
	 * Назначение: Создает текстуру размером с изображение части машины
	 */
	private int createTexture(String path){
		
		int[] handle = new int[1];
		
		GLES20.glGenTextures(1, handle, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle[0]);
		
		try(InputStream stream = getAssets().open(path)){
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, BitmapFactory.decodeStream(stream), 0);
		}
		catch(IOException e){
			// A missing or unreadable asset stops the build on the GL thread, with the path in the
			// message.
			throw new IllegalStateException(path, e);
		}
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		
		return handle[0];
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		
		int[] location = new int[2];
		surface.getLocationInWindow(location);
		
		// The part bitmaps are flipped for GL, so y is measured upwards from the surface's bottom.
		float x = event.getX() - location[0];
		// A surface at window y 0 that is 800 px high turns a touch at y 700 into 100. Both values
		// stay in surface pixels, not scene pixels.
		float y = location[1] + surface.getHeight() - event.getY();
		
		// Action and stage are read here, on the interface thread: the event is recycled after
		// dispatch, and stage belongs to this thread.
		int action = event.getActionMasked();
		boolean water = stage == GCar.AUTO_WASHING_MODE;
		
		surface.queueEvent(() -> {
			if(water){
				// In auto-washing only down and move draw water; up is ignored.
				if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE){
					car.drawWater(x, y);
				}
			}
			else if(action == MotionEvent.ACTION_DOWN){
				car.touchDown(x, y);
			}
			else if(action == MotionEvent.ACTION_MOVE){
				car.touchDragg(x, y);
			}
			else if(action == MotionEvent.ACTION_UP){
				car.touchUp(x, y);
			}
		});
		
		// Returning true on down keeps the move and up of the same gesture coming here.
		return true;
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		
		menu.add(WASHING_GROUP, FOAM, 0, "Foam");
		menu.add(WASHING_GROUP, BRUSH, 0, "Brush");
		menu.add(WASHING_GROUP, SPRAYER, 0, "Sprayer");
		menu.add(PAINTING_GROUP, PAINT, 0, "Paint");
		menu.add(PAINTING_GROUP, STICKER, 0, "Sticker");
		menu.add(PAINTING_GROUP, COLOUR, 0, "Colour");
		menu.add(0, WIDTH, 0, "Width");
		menu.add(0, NEXT, 0, "Next");
		
		return true;
	}
	
	
	
	//Показываются только инструменты текущего этапа
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		
		menu.setGroupVisible(WASHING_GROUP, stage == GCar.WASHING_MODE);
		menu.setGroupVisible(PAINTING_GROUP, stage == GCar.PAINTING_MODE);
		// Width stays visible in every stage.
		menu.findItem(NEXT).setVisible(stage != GCar.DRIVING_MODE);
		
		return true;
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		
		switch(item.getItemId()){
			case FOAM:
				return queue(() -> car.setTool(GCar.WASHING_WISP_TOOL));
			
			case BRUSH:
				return queue(() -> car.setTool(GCar.WASHING_BRUSH_TOOL));
			
			case SPRAYER:
				return queue(() -> car.setTool(GCar.WASHING_SPRAYER_TOOL));
			
			case PAINT:
				return queue(() -> car.setTool(GCar.PAINTING_BRUSH_TOOL));
			
			case STICKER:
				// The index moves before use, so the first press gives STICKERS[1], then
				// STICKERS[0]; colour works the same way. Copying to a local keeps the GL thread
				// off the field.
				sticker = (sticker + 1) % STICKERS.length;
				String path = STICKERS[sticker];
				return queue(() -> {
					car.setSticker(path);
					car.setTool(GCar.PAINTING_STICKER_TOOL);
				});
			
			case COLOUR:
				colour = (colour + 1) % COLOURS.length;
				float[] c = COLOURS[colour];
				return queue(() -> car.setColor(c[0], c[1], c[2], c[3]));
			
			case WIDTH:
				// From the starting index 2 the first press wraps to 0, which is 40, then 80, then
				// 120.
				strokeWidth = (strokeWidth + 1) % STROKE_WIDTHS.length;
				float width = STROKE_WIDTHS[strokeWidth];
				return queue(() -> car.setStrokeWidth(width));
			
			case NEXT:
				return next();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	
	/*
	 * Назначение: Переводит машину на следующий этап: мойка, автомойка, покраска, езда
	 */
	private boolean next(){
		
		if(stage == GCar.WASHING_MODE){
			queue(() -> car.setAutoWashingMode("water.png"));
		}
		else if(stage == GCar.AUTO_WASHING_MODE){
			float[] c = COLOURS[colour];
			queue(() -> {
				// Painting starts with the colour and sticker already chosen.
				car.setPaintingMode("front.png", c[0], c[1], c[2], c[3]);
				car.setSticker(STICKERS[sticker]);
				car.setTool(GCar.PAINTING_BRUSH_TOOL);
			});
		}
		else if(stage == GCar.PAINTING_MODE){
			queue(car::setDrivingMode);
		}
		else{
			// Driving is the last stage; stage never goes past it.
			return true;
		}
		
		// Needs the GCar mode values to be consecutive in the order washing, auto-washing,
		// painting, driving.
		stage++;
		// Makes onPrepareOptionsMenu run again so the menu matches the new stage.
		invalidateOptionsMenu();
		
		return true;
	}
	
	
	
	//Все вызовы машины идут через поток GL, так как загрузка текстур возможна только в нем
	private boolean queue(Runnable event){
		
		surface.queueEvent(event);
		
		// true marks the menu item as handled.
		return true;
	}
}
