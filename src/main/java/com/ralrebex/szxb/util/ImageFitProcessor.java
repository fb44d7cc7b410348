/*
 * Scales a bitmap so it covers a fixed target size while keeping its aspect ratio, then centers it
 * and crops whatever overflows. The target size is set at construction. processImage draws into a
 * new ARGB_8888 bitmap unless the input already matches the target.
 */
package com.ralrebex.szxb.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class ImageFitProcessor implements ImageProcessor {

	private int mWidth = 0;
	private int mHigh = 0;
	
	public ImageFitProcessor(int witdh,int high) {
		
		mWidth = witdh;
		mHigh = high;
	}
	
	@Override
	public Bitmap processImage(Bitmap bitmap) {
		
		// 获得图片的宽高  
	    int nWidth = bitmap.getWidth();  
	    int nHigh = bitmap.getHeight();  
	    
	    // A matching size returns the input bitmap itself rather than a new one.
	    if(nWidth == mWidth && nHigh == mHigh)
	    	return bitmap;
	    // 计算缩放比例  
	    float mulWidth = (float) nWidth / mWidth ;  
	    float mulHigh  = (float) nHigh / mHigh ;  
	    // Taking the smaller ratio makes both scaled sides at least the target: 400x200 into
	    // 100x100 gives ratios 4 and 2, so mul is 2 and the image becomes 200x100.
	    float mul  = mulWidth < mulHigh ? mulWidth : mulHigh; 
	    
	   
	    // 取得想要缩放的matrix参数  
	    Matrix matrix = new Matrix();  
	    matrix.postScale(1/mul, 1/mul);  
	    //计算缩放后，目标区域与图片的差值 
	    float reWidth =  nWidth/mul;
	    float reHigt  = nHigh/mul;
	    // Negative offsets split the overflow evenly; for 200x100 into 100x100, x is -50 and y is
	    // 0.
	    float x = reWidth == mWidth ? 0 :-(reWidth-mWidth)/2;
	    float y = reHigt == mHigh ? 0 :-(reHigt-mHigh)/2;
	    matrix.postTranslate(x, y);
	    Bitmap result = Bitmap.createBitmap(mWidth,mHigh, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(result);
	    canvas.drawBitmap(bitmap, matrix, null);
	    
	    return result;  
	}

}
