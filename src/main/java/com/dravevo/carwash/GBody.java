/*
 * Renders the car body as a stack of mutable layers that are composited into the inherited
 * canvasPublish bitmap and uploaded to the GL texture after each change. The constructor builds
 * backBitmap from the body image with the overlay drawn on top. setWashingMode adds two dirt
 * layers and a foam pair, setAutoWashingMode folds them into one, and setPaintingMode turns the
 * old backBitmap into a clipping mask under a fresh colour layer. GCar feeds strokes through
 * touchDragg, which branches on the mode and tool fields, and water stamps through drawWater.
 */
package com.dravevo.carwash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;

public class GBody extends GCarPart{
	
	/**
	 * Holds the body pixels. In washing mode its alpha also clips the result; after
	 * setPaintingMode it is a solid colour layer that receives brush strokes and stickers.
	 */
	private Bitmap backBitmap;
	private Canvas backCanvas;
	private Bitmap frontBitmap;
	/**
	 * Set only by setPaintingMode to the previous backBitmap, so its alpha keeps the body outline
	 * once backBitmap is repainted.
	 */
	private Bitmap maskBitmap;
	private Bitmap foamExampleBitmap;
	/**
	 * Sized like foamExampleBitmap and never cleared between strokes, so it keeps every foamed
	 * area until the sprayer erases it.
	 */
	private Bitmap foamPathBitmap;
	private Canvas foamPathCanvas;
	/**
	 * Lower dirt layer; water stamps and the end of each foam stroke cut holes in it.
	 */
	private Bitmap dirtSprayerBitmap;
	private Canvas dirtSprayerCanvas;
	/**
	 * Upper dirt layer; foam is painted onto it and the sprayer erases it.
	 */
	private Bitmap dirtWispBitmap;
	private Canvas dirtWispCanvas;
	private Bitmap stickerExampleBitmap;
	/**
	 * Stroke mask of the current sticker; setSticker empties it.
	 */
	private Bitmap stickerPathBitmap;
	private Canvas stickerPathCanvas;
	private Bitmap stickerBitmap;
	private Canvas stickerCanvas;
	

	/*
	 * Назначение: Инициализация кузова
	 * 
	 * Параметры: activity - контекст приложения для получения доступа к ресурсам
	 *            path - путь к изображению кузова
	 *            overlayPath - путь к изображению, накладываемому поверх кузова
	 * 
	 */
	public GBody(Activity activity, int x, int y, String path, String overlayPath, int textureHandle){
		
		super(activity, x, y, path, textureHandle);
		
		//Получается изображение по адресу
		backBitmap = getBitmap(activity, path, true);
		
		//Создается для него холст, чтобы на нем отрисовать его в окне
		backCanvas = new Canvas(backBitmap);
		
		//Получается изображение по адресу
		Bitmap bitmap = getBitmap(activity, overlayPath, true);
		
		// The overlay is merged into backBitmap with plain source-over, so in washing mode it also
		// becomes part of the clipping alpha.
		backCanvas.drawBitmap(bitmap, 0, 0, paint_SIMPLE);
	}
	
	
	
	public void touchDown(Path path) {
		
	}
	
	
	
	public void touchDragg(Path path) {
		
		// GCar's path holds the whole stroke so far in car coordinates, and offsetting by the part
		// origin writes a local copy into pathDestination. For example, the point (300,200) with
		// the body at (100,50) becomes (200,150).
		path.offset(-x, -y, pathDestination);
		
		if(mode == GCar.WASHING_MODE){
			
			if(tool == GCar.WASHING_WISP_TOOL){
				
				// The stroke is drawn as an opaque mask, then SRC_IN replaces its pixels with the
				// foam texture, so only the stroked part of the foam image remains.
				foamPathCanvas.drawPath(pathDestination, paint_STANDART);
				foamPathCanvas.drawBitmap(foamExampleBitmap, 0, 0, paint_SRC_IN);
				
				// Foam is laid onto the upper dirt layer; because the whole stroke is redrawn on
				// each drag, earlier segments are composited again every time.
				dirtWispCanvas.drawBitmap(foamPathBitmap, 0, 0,  paint_STANDART);
				
				drawInWashingMode();
			}
			
			else if(tool == GCar.WASHING_SPRAYER_TOOL){
				
				// DST_OUT removes both the upper dirt and the foam along the stroke, exposing the
				// lower layers.
				dirtWispCanvas.drawPath(pathDestination, paint_DST_OUT);
				foamPathCanvas.drawPath(pathDestination, paint_DST_OUT);
				
				drawInWashingMode();
			}
		}
		
		else if(mode == GCar.PAINTING_MODE){
			
			if(tool == GCar.PAINTING_BRUSH_TOOL){
				
				// Brush strokes go straight into the colour layer, in paint_STANDART's colour as
				// set by setColor.
				backCanvas.drawPath(pathDestination, paint_STANDART);
				
				drawInPaintingMode();
			}
			
			else if(tool == GCar.PAINTING_STICKER_TOOL){
				
				// The mask grows along the path and is copied into stickerBitmap, where SRC_IN
				// turns it into sticker pixels. The result is stamped onto the colour layer, so it
				// stays after setSticker empties the sticker buffers.
				stickerPathCanvas.drawPath(pathDestination, paint_STANDART);
				
				stickerCanvas.drawBitmap(stickerPathBitmap, 0, 0, paint_STANDART);
				stickerCanvas.drawBitmap(stickerExampleBitmap, 0, 0, paint_SRC_IN);
				
				backCanvas.drawBitmap(stickerBitmap, 0, 0, paint_SIMPLE);
				
				drawInPaintingMode();
			}
		}
		
		else if(mode == GCar.DRIVING_MODE){
			
			// Composes the painted layer clipped to the mask into canvasPublish.
			canvasPublish.drawBitmap(backBitmap, 0, 0, paint_SIMPLE);
			canvasPublish.drawBitmap(maskBitmap, 0, 0, paint_DST_IN);
		}
	}
	
	
	
	public void touchUp(Path path) {
		
		if(mode == GCar.WASHING_MODE){
			
			if(tool == GCar.WASHING_WISP_TOOL){
				// At the end of a foam stroke, every foamed area is cut out of the lower dirt
				// layer, so spraying the foam away reveals the body beneath.
				dirtSprayerCanvas.drawBitmap(foamPathBitmap, 0, 0, paint_DST_OUT);
			}
		}
		
		pathDestination = null;
		pathDestination = new Path();
	}
	
	
	
	private void drawInWashingMode(){
		
		// The drawing order is body, lower dirt, then upper dirt with foam. The DST_IN pass keeps
		// these only where backBitmap has alpha, which clears whatever canvasPublish held outside
		// the body outline.
		canvasPublish.drawBitmap(backBitmap, 0, 0, paint_SIMPLE);
		canvasPublish.drawBitmap(dirtSprayerBitmap, 0, 0, paint_SIMPLE);
		canvasPublish.drawBitmap(dirtWispBitmap, 0, 0, paint_SIMPLE);
		
		canvasPublish.drawBitmap(backBitmap, 0, 0, paint_DST_IN);
		
		drawBitmapInTexture();
	}
	
	
	
	private void drawInPaintingMode(){
		
		// The colour layer and the front image are stacked, then clipped to the original body
		// outline kept in maskBitmap.
		canvasPublish.drawBitmap(backBitmap, 0, 0, paint_SIMPLE);
		canvasPublish.drawBitmap(frontBitmap, 0, 0, paint_SIMPLE);

		canvasPublish.drawBitmap(maskBitmap, 0, 0, paint_DST_IN);
		
		drawBitmapInTexture();
	}
	
	
	
	public void drawWater(float touchX, float touchY, Bitmap water){
		
		canvasPublish.drawBitmap(backBitmap, 0, 0, paint_SIMPLE);
		// The water image is placed with its top-left corner at the touch point in body
		// coordinates, not centred. It erases its shape from the lower dirt layer and is then
		// drawn SRC_ATOP, so it shows only over pixels already present.
		dirtSprayerCanvas.drawBitmap(water, touchX - x, touchY - y, paint_DST_OUT);
		canvasPublish.drawBitmap(dirtSprayerBitmap, 0, 0, paint_SIMPLE);
		canvasPublish.drawBitmap(water, touchX - x, touchY - y, paint_SRC_ATOP);
		canvasPublish.drawBitmap(backBitmap, 0, 0, paint_DST_IN);
		
		drawBitmapInTexture();
	}
	
	
	
	public void setWashingMode(Activity activity, String dirtSprayerPath, 
			String dirtWispPath, String foamExamplePath){
		
		
		// Must run before setAutoWashingMode and before any washing stroke, since it creates the
		// canvases those use.
		dirtSprayerBitmap = getBitmap(activity, dirtSprayerPath, true);
		dirtSprayerCanvas = new Canvas(dirtSprayerBitmap);
		
		dirtWispBitmap = getBitmap(activity, dirtWispPath, true);
		dirtWispCanvas = new Canvas(dirtWispBitmap);
		
		
		
		foamExampleBitmap = getBitmap(activity, foamExamplePath, true);
		
		foamPathBitmap = Bitmap.createBitmap(foamExampleBitmap.getWidth(), 
				                   foamExampleBitmap.getHeight(),
				                   Bitmap.Config.ARGB_8888);
		
		foamPathCanvas = new Canvas(foamPathBitmap);
		
		
		drawInWashingMode();
	}
	
	
	
	public void setAutoWashingMode(){
		// Merges the upper dirt layer and its foam into the lower one, so later water stamps clear
		// both at once. The dropped layers are only recreated by setWashingMode.
		dirtSprayerCanvas.drawBitmap(dirtWispBitmap, 0, 0, paint_SIMPLE);
		dirtWispBitmap = null;
		dirtWispCanvas = null;
		foamExampleBitmap = null;
		foamPathBitmap = null;
		foamPathCanvas = null;
	}
	
	
	
	public void setPaintingMode(Activity activity, String frontPath, int color){
		
		frontBitmap = getBitmap(activity, frontPath, true);
		
		// The current backBitmap becomes the mask, and a same-sized bitmap filled with color
		// replaces it.
		maskBitmap = backBitmap;
		
		backBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), 
                Bitmap.Config.ARGB_8888);
		
		backCanvas = new Canvas(backBitmap);
		backCanvas.drawColor(color);
		
		createStickerOnVehicle();
		
		drawInPaintingMode();
	}
	
	
	
	private void createStickerOnVehicle(){
		
		// Both sticker buffers match the colour layer's size, so they share its coordinates.
		stickerBitmap = Bitmap.createBitmap(backBitmap.getWidth(), 
				backBitmap.getHeight(), 
                Bitmap.Config.ARGB_8888);
		
		stickerCanvas = new Canvas(stickerBitmap);
		
		stickerPathBitmap = Bitmap.createBitmap(backBitmap.getWidth(), 
				                                backBitmap.getHeight(), 
                                                Bitmap.Config.ARGB_8888);
		
		stickerPathCanvas = new Canvas(stickerPathBitmap);
	}
	
	
	
	public void setSticker(Activity activity, String stickerPath){
		
		// Needs setPaintingMode first, because that creates the sticker canvases.
		stickerExampleBitmap = getBitmap(activity, stickerPath, true);
		
		// Drawing TRANSPARENT with DST_ATOP sets every pixel to zero alpha, so the new sticker
		// starts from an empty mask while stickers already stamped on backBitmap stay.
		stickerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.DST_ATOP);
		stickerPathCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.DST_ATOP);
	}

}
