/*
 * Base class shared by the body and the wheels. It holds the part's origin, its current mode and
 * tool, a bitmapPublish with its canvas, and a set of Porter-Duff paints. Subclasses composite
 * their layers into canvasPublish and call drawBitmapInTexture to copy it into the GL texture
 * named by textureHandle. All images come through getBitmap, which loads an asset and mirrors it
 * vertically.
 */
package com.dravevo.carwash;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

public class GCarPart {
	
	/**
	 * Origin of the part in car coordinates; touch paths and water stamps are shifted by it into
	 * bitmap coordinates.
	 */
	protected float x, y;
	
	protected int mode = GCar.WASHING_MODE;
	
	protected int tool = GCar.NO_TOOL;
	
	/**
	 * Loaded from maskPath, so its size fixes the region uploaded to the texture.
	 */
	protected Bitmap bitmapPublish;
	protected Canvas canvasPublish;
	
	protected int textureHandle;

	/**
	 * Reused as the output of Path.offset on every drag.
	 */
	protected Path pathDestination = new Path();
	
	protected Paint paint_SIMPLE;
	protected Paint paint_STANDART;
	protected Paint paint_DST_IN;
	protected Paint paint_DST_OUT;
	protected Paint paint_SRC_IN;
	protected Paint paint_SRC_ATOP;
	protected Paint paint_DST_ATOP;
	
	public GCarPart(Activity activity, int x, int y, String maskPath, int textureHandle){
		
		//Задается положение начала координат для масок
		this.x = x;
		this.y = y;
		
		this.textureHandle = textureHandle;
		
		
		createPaints();
		
		
		//Создается изображение
		bitmapPublish = getBitmap(activity, maskPath, true);
		
		//Создается холст, чтобы на нем отрисовать его в окне
		canvasPublish = new Canvas(bitmapPublish);
	}
	

	
	/**
	 * Only affects later strokes and stamps; layers already drawn do not move.
	 */
	public void setPosition(int x, int y){
		
		this.x = x;
		this.y = y;
	}
	
	
	
	public void setMode(int mode){
		
		this.mode = mode;
	}
	
	
	
	public void setTool(int tool){
		
		this.tool = tool;
	}
	
	
	
	/**
	 * All paints share one width, which defaults to 120 from createPaint.
	 */
	public void setStrokeWidth(float width){
		
		paint_SIMPLE.setStrokeWidth(width);
		paint_STANDART.setStrokeWidth(width);
		paint_DST_IN.setStrokeWidth(width);
		paint_DST_OUT.setStrokeWidth(width);
		paint_SRC_IN.setStrokeWidth(width);	
		paint_SRC_ATOP.setStrokeWidth(width);
		paint_DST_ATOP.setStrokeWidth(width);
	}
	
	
	
	public void setColor(int color){
		// The other stroke paints stay opaque black; DST_IN and DST_OUT use only the source alpha.
		paint_STANDART.setColor(color);
	}
	
	
	
	protected void createPaints(){
		
		// A default fill paint with no transfer mode, used for plain source-over bitmap copies.
		paint_SIMPLE = new Paint();
		
		paint_STANDART = createPaint(Color.BLACK);
		
		paint_DST_IN = createPaint(Color.BLACK, PorterDuff.Mode.DST_IN);
		
		paint_DST_OUT = createPaint(Color.BLACK, PorterDuff.Mode.DST_OUT);
		
		paint_SRC_IN = createPaint(Color.BLACK, PorterDuff.Mode.SRC_IN);

		paint_SRC_ATOP = createPaint(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
		
		paint_DST_ATOP = createPaint(Color.BLACK, PorterDuff.Mode.DST_ATOP);
		
	}
	
	
	
	//Изображение всегда отражается по вертикали, независимо от flipping
	protected Bitmap getBitmap(Activity activity, String path, boolean flipping){
		
		AssetManager assetManager = activity.getAssets();
		
		Bitmap bitmap;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		
		try(InputStream stream = assetManager.open(path)){
			bitmap = BitmapFactory.decodeStream(stream, null, options);
			
			Matrix matrix = new Matrix();
			// Scaling y by -1 mirrors the image top to bottom at the same size, so the first row
			// uploaded to GL is the image's bottom row.
			matrix.setScale(1, -1);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0,
	                                     bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		catch(IOException e){
			// A missing asset or a read failure surfaces as an unchecked exception whose message
			// is the path.
			throw new IllegalStateException(path, e);
		}
		
		return bitmap;
	}
	
	
	
	protected void drawBitmapInTexture(){
		
		// Needs a current GL context on this thread and a texture already allocated at least as
		// large as bitmapPublish, because texSubImage2D only overwrites existing storage starting
		// at offset (0,0).
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D ,  textureHandle);
	    
         GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmapPublish);
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		
	}
	
	
	
	protected Paint createPaint(int color ,PorterDuff.Mode mode){
		
		Paint paint = createPaint(color);
		
		paint.setXfermode(new PorterDuffXfermode(mode));
		
		return paint;
	}
	
	
	
	protected Paint createPaint(int color){
		
		Paint paint = new Paint();
		
		paint.setAntiAlias(true);
		paint.setColor(color);
		// Corners of the stroked polyline are rounded with radius 100, which smooths jagged touch
		// samples.
		paint.setPathEffect(new CornerPathEffect(100));
		
		//Задастся свойство, что будет рисоваться линия
		paint.setStyle(Paint.Style.STROKE);
		
		//Задается состыковка линии, чтобы она была плавной
		paint.setStrokeJoin(Paint.Join.ROUND);

		paint.setStrokeCap(Paint.Cap.ROUND);
		
		paint.setStrokeWidth(120);
		
		return paint;
	}
}
