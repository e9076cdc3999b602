/*
 * Coordinates a car made of one body and up to ten wheels, passing each mode change, tool setting
 * and touch event on to every part. Callers first call init, which supplies the Activity used for
 * asset loading and the screen scale factor, then initBody and initWheel, then a mode setter.
 * Touch coordinates are divided by indexScreen and appended to one shared Path, so each part
 * receives the whole stroke so far on every drag; touchUp resets it. The water bitmap loaded by
 * setAutoWashingMode is handed to every part by drawWater.
 */
package com.dravevo.carwash;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;

import java.io.IOException;
import java.io.InputStream;

public class GCar {
	
	/*
	 * Назначение: Управляет всеми частями машины, состоящими из тела и колес
	 */
	
	private Activity activity;
	
	private GBody body;
	
	/**
	 * initWheel fills this array from index 0 without gaps, which lets every loop stop at the
	 * first null slot.
	 */
	private GWheel[] wheels;

	public static final int WASHING_WISP_TOOL = 0;
	public static final int WASHING_BRUSH_TOOL = 1;
	public static final int WASHING_SPRAYER_TOOL = 2;
	public static final int PAINTING_BRUSH_TOOL = 3;
	public static final int PAINTING_STICKER_TOOL = 4;
	
	/**
	 * Every part starts with NO_TOOL; in washing and painting modes no stroke branch matches it.
	 */
	public static final int NO_TOOL = -1;
	
	public static final int WASHING_MODE = 0;
	public static final int AUTO_WASHING_MODE = 1;
	public static final int PAINTING_MODE = 2;
	public static final int DRIVING_MODE = 3;

	
	//Параметр необходимый для учета скейлинга текстуры
 	private float indexScreen;
 	
 	//Путь
 	private Path path;

 	/*
	 * Назначение: Инициализация машины
	 */
	public GCar(){
		wheels = new GWheel[10];
		path = new Path();
	}
	
	
	
	/**
	 * Must run before initBody and initWheel, which load assets through this activity.
	 */
	public void init(Activity activity, float indexScreen){
		
		this.activity = activity;
		this.indexScreen = indexScreen;
	}
	
	
	
	public void initBody(int x, int y, String carTexturePath, String maskPath, int textureHandle){
		
		body = new GBody(activity, x, y, carTexturePath, maskPath, textureHandle);
	}
	
	
	
	public void setBodyPosition(int x, int y){
		body.setPosition(x, y);
	}
	
	
	
	public void initWheel(int x, int y, String maskPath, int textureHandle){
		
		// Takes the first empty slot; once all ten are filled, further wheels are silently
		// skipped.
		for(int i = 0; i < wheels.length; i++){
			if(wheels[i] == null){
				wheels[i] = new GWheel(activity, x, y, maskPath, textureHandle);
				break;
			}
		}
	}
	
	
	
	public void setWheelPosition(int x, int y, int numWheel){
		wheels[numWheel].setPosition(x, y);
	}
	
	
	
	/**
	 * dirtTexturePath is used only by the wheels, as their dirt layer; the body takes the other
	 * three paths.
	 */
	public void setWashingMode(String dirtTexturePath, String dirtSprayerPath, 
			String dirtWispPath, String foamExamplePath){
		
		body.setWashingMode(activity, dirtSprayerPath, dirtWispPath, foamExamplePath);
		body.setMode(WASHING_MODE);
		
		for(GWheel wheel : wheels){
			if(wheel == null){
				break;
			}
			else{
				wheel.setWashingMode(activity, dirtTexturePath);
				wheel.setMode(WASHING_MODE);
			}
		}
	}

	
	
	public void setAutoWashingMode(String waterTexturePath){
		
		// Body layers are merged before water is loaded.
		body.setAutoWashingMode();
		body.setMode(AUTO_WASHING_MODE);
		
		for(GWheel wheel : wheels){
			if(wheel == null){
				break;
			}
			else{
				wheel.setMode(AUTO_WASHING_MODE);
				wheel.setAutoWashingMode();
			}
		}
		
		AssetManager assetManager = activity.getAssets();
		
		Bitmap bitmap;
		
		// The water image is mirrored vertically like every part bitmap so that it lines up with
		// them. It is decoded without inMutable because it is only drawn from. A missing asset
		// becomes an IllegalStateException carrying the path.
		try(InputStream stream = assetManager.open(waterTexturePath)){
			bitmap = BitmapFactory.decodeStream(stream);
			
			Matrix matrix = new Matrix();
			matrix.setScale(1, -1);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			
			water = bitmap;
		}
		catch(IOException e){
			throw new IllegalStateException(waterTexturePath, e);
		}
	}

	
	
	public void setPaintingMode(String path, float r, float g, float b, float a){
		
		// Components are taken in 0..1 and scaled to bytes with truncation; for example, 0.5 gives
		// 127 and 1.0 gives 255.
		int color = Color.argb((int)(a * 255.0f),
                (int)(r * 255.0f),
                (int)(g * 255.0f),
                (int)(b * 255.0f));
				
		body.setPaintingMode(activity, path, color);
		body.setMode(PAINTING_MODE);
		
		for(GWheel wheel : wheels){
			if(wheel == null){
				break;
			}
			else{
				wheel.setMode(PAINTING_MODE);
				wheel.setPaintingMode();
			}
		}
		
		// After this, drawWater has no water image until setAutoWashingMode loads one again.
		water = null;
	}
	
	
	
	public void setDrivingMode(){
		
		body.setMode(DRIVING_MODE);
		
		for(GWheel wheel : wheels){
			if(wheel == null){
				break;
			}
			else{
				wheel.setMode(DRIVING_MODE);
				wheel.setDrivingMode();
			}
		}
	}
	
	
	
	public void drawWater(float touchX, float touchY){
		
		// For example, with indexScreen 2 a touch at (400,300) becomes (200,150) in texture
		// pixels, before each part subtracts its own origin.
		touchX = touchX / indexScreen;
		touchY = touchY / indexScreen;
		
		body.drawWater(touchX, touchY, water);
		
		for(GWheel wheel : wheels){
			if(wheel == null){
				break;
			}
			else{
				wheel.drawWater(touchX, touchY, water);
			}
		}
	}
	
	
	
	public void setTool(int tool){
		
		body.setTool(tool);
		
		for(GWheel wheel : wheels){
			if(wheel == null){
				break;
			}
			else{
				wheel.setTool(tool);
			}
		}
	}
	
	
	
	public void setStrokeWidth(float width){
		
		body.setStrokeWidth(width);
		
		for(GWheel wheel : wheels){
			if(wheel == null){
				break;
			}
			else{
				wheel.setStrokeWidth(width);
			}
		}
	}
	
	
	
	public void setColor(float r, float g, float b, float a){
		
		int color = Color.argb((int)(a * 255.0f),
                (int)(r * 255.0f),
                (int)(g * 255.0f),
                (int)(b * 255.0f));
		
		// Parts apply this only to paint_STANDART, whose colour shows in painting brush strokes.
		body.setColor(color);
		
		for(GWheel wheel : wheels){
			if(wheel == null){
				break;
			}
			else{
				wheel.setColor(color);
			}
		}
	}
	
	
	
	public void setSticker(String path){
		// Only the body handles stickers.
		body.setSticker(activity, path);
	}
	
	
	
	//Методы для рисования	
	/*
	 * Назначение: Перенаправляет события касания машине
	 * 
	 * Параметры: x - координата x
	 *            y - координата y
	 */
	public void touchDown(float x, float y){

		x = x / indexScreen;
		y = y / indexScreen;
		
		// Starts a new contour; the previous stroke was already cleared by touchUp's reset.
		path.moveTo(x, y);
		
		body.touchDown(path);
		
		for(GWheel wheel : wheels){
			if(wheel == null){
				break;
			}
			else{
				
				wheel.touchDown(path);
			}
		}
		
	}

	
	
	/*
	 * Назначение: Перенаправляет события касания машине
	 * 
	 * Параметры: x - координата x
	 *            y - координата y
	 */
	public void touchDragg(float x, float y){

		x = x / indexScreen;
		y = y / indexScreen;
		
		// Lines accumulate, so each drag hands the parts the full stroke from touchDown onward.
		path.lineTo(x, y);
		
		body.touchDragg(path);
		
		for(GWheel wheel : wheels){
			if(wheel == null){
				break;
			}
			else{
				wheel.touchDragg(path);
			}
		}
	}

	
	
	/*
	 * Назначение: Перенаправляет события касания машине
	 * 
	 * Параметры: x - координата x
	 *            y - координата y
	 */
	public void touchUp(float x, float y){

		x = x / indexScreen;
		y = y / indexScreen;
		
		// The final point is added before the parts handle touchUp, and the shared path is reset
		// only after all of them have seen it.
		path.lineTo(x, y);
		
		body.touchUp(path);
		
		for(GWheel wheel : wheels){
			if(wheel == null){
				break;
			}
			else{
				wheel.touchUp(path);
			}
		}
		
		
		path.reset();
	}
	
	
	
	/**
	 * Set by setAutoWashingMode and cleared by setPaintingMode.
	 */
	private Bitmap water;
}
