/*
 * Renders a wheel as one dirt layer clipped to the wheel's own image, recomposed into
 * canvasPublish and uploaded whenever it changes. Only washing does anything: setWashingMode loads
 * the dirt layer and must run before strokes or water, the washing brush erases dirt along the
 * stroke, and drawWater erases and shows the water stamp. The other mode hooks are empty.
 */
package com.dravevo.carwash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;

/*
 * 
 * Назначение: Управляет отображением колеса
 */
public class GWheel extends GCarPart{
	
	private Bitmap mMainBitmap;
	private Canvas mMainCanvas;
    /**
     * A second copy of the mask image, used as the DST_IN clip because canvasPublish itself is
     * cleared on each redraw.
     */
    private Bitmap mWheelBitmap;

	/*
	 * Назначение: Инициализация колеса
	 * 
	 * Параметры: activity - контекст приложения для получения доступа к ресурсам
	 *            maskPath - путь к маске колеса
	 * 
	 */
	public GWheel(Activity activity, int x, int y, String maskPath, int textureHandle){
		
		super(activity, x, y, maskPath, textureHandle);

		//Получается изображение по адресу
		mWheelBitmap = getBitmap(activity, maskPath, true);
	}
	
	
	
	public void touchDown(Path path) {
		
		
	}
	
	
	
	public void touchDragg(Path path) {
		
		path.offset(-x, -y, pathDestination);
		
		// Only the washing brush affects wheels; other tools leave them unchanged.
		if(mode == GCar.WASHING_MODE && tool == GCar.WASHING_BRUSH_TOOL){
			mMainCanvas.drawPath(pathDestination, paint_DST_OUT);
			
			drawInWashingMode();
		}
	}
	
	
	
	public void touchUp(Path path) {
		
		pathDestination = null;
		pathDestination = new Path();
	}
	
	
	
	private void drawInWashingMode(){
		
		// CLEAR ignores the colour and empties canvasPublish, so removed dirt shows as transparent
		// rather than as the previous frame.
		canvasPublish.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
		canvasPublish.drawBitmap(mMainBitmap, 0, 0, paint_SIMPLE);
		canvasPublish.drawBitmap(mWheelBitmap, 0, 0, paint_DST_IN);
		
		drawBitmapInTexture();
	}
	
	
	
	private void drawInPaintingMode(){
		
	}
	
	public void setWashingMode(Activity activity, String mainPath){
		
		mMainBitmap = getBitmap(activity, mainPath, true);
		
		mMainCanvas = new Canvas(mMainBitmap);
		
		drawInWashingMode();
	}
	
	
	
	public void setPaintingMode(){
		
	}
	
	
	
	public void setDrivingMode(){
		
	}
	
	
	
	public void drawWater(float touchX, float touchY, Bitmap water){
		
		mMainCanvas.drawBitmap(water, touchX - x, touchY - y, paint_DST_OUT);
		
		canvasPublish.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
		canvasPublish.drawBitmap(mMainBitmap, 0, 0, paint_SIMPLE);
		// Unlike on the body, water here is drawn source-over before clipping, so it also shows
		// where no dirt is left, still bounded by the wheel outline.
		canvasPublish.drawBitmap(water, touchX - x, touchY - y, paint_SIMPLE);
		canvasPublish.drawBitmap(mWheelBitmap, 0, 0, paint_DST_IN);
		
		drawBitmapInTexture();
	}



	public void setAutoWashingMode() {
		
		
	}
	
	
	
}
