/*
 * Animates one bubble that rises from below the screen, with a speed tied to its random size, and
 * marks itself for removal once it passes the top. Randomize picks the size, start and speed and
 * fetches a scaled bubble bitmap. draw then moves the bubble and paints it on each frame.
 */
package com.dorsarel.sharkreef_free_livewallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class Bubbles {
	
	public Bitmap drawObject;
    private float xPos=0;
    private float yPos=0;
    private float xSpeed=0;
    private float ySpeed=0;
    private float scale=1;
    private double last_time=0;
    private double mWidth=480;
    private double mHeight=800;
    private double background_width=1519;
    public boolean CanBeRemoved=false;
    private int mOrientation;
    private Matrix matrix = new Matrix();
    private float phase;

    BitmapLoader Graphics;

    public Bubbles(BitmapLoader Graphics, float mWidth, float mHeight, float background_width, int Orientation, float xposition){
        mOrientation = Orientation;
        this.Graphics = Graphics;
        this.mWidth = mWidth;
        this.mHeight = mHeight;
        this.background_width = background_width;
        CanBeRemoved = false;
        Randomize(xposition);
    }
    public void Randomize(float xposition){
    	scale = (float)(Math.random()*0.5+0.5);
		// A value of -1 means there is no source point, so the bubble starts anywhere across the
		// background; otherwise it starts within 12.5 pixels either side of the given x.
		if (xposition != -1) xPos = (float)(xposition + (Math.random()- 0.5) * 25);
		else xPos = (float)(Math.random()*background_width);
        yPos = (float)(mHeight + Math.random() * 200);
        // Smaller bubbles rise more slowly: the speed is 85, times a factor from 0.75 to 1.25,
        // times the scale of 0.5 to 1.
        ySpeed = (float)(85f*(Math.random()*0.5+0.75)*scale) * Graphics.scale_y;
        xSpeed =0;

        phase = (float)(Math.random() * 2 * Math.PI);
        drawObject = Graphics.GetScaledEntry(R.drawable.bubble,scale);
    }
    void draw(Canvas c, float offset, double time, float animation_speed){
    	c.save();
        // On the first frame the elapsed time is zero, so the bubble does not jump.
        if (last_time == 0) last_time = time;
        yPos -= ySpeed*animation_speed*(time-last_time);
        matrix.reset();
        matrix.postTranslate(xPos+offset+phase, yPos);
        c.drawBitmap(drawObject, matrix, null);
        c.restore();
        if (yPos < 0) CanBeRemoved = true;        
        
        last_time = time;
        
        return;
    }
}
