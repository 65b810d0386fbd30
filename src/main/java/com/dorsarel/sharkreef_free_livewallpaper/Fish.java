/*
 * Animates one fish or shark swimming across the background, drawn as a 7-by-2 vertex mesh whose
 * columns sway to make the tail beat. The constructor picks a size, fetches the matching bitmap
 * and sets a random start through ResetPosition. On each frame PrepareDraw moves the fish and
 * rebuilds mVerts, then draw paints that mesh and updates last_time, so PrepareDraw must be called
 * first. A fish with OPTION_CanScale grows and loses its tint as it crosses, and every fish sets
 * CanBeRemoved once it is past the far side.
 */
package com.dorsarel.sharkreef_free_livewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class Fish {
    private static int Red = 28;
    private static int Green = 98;
    private static int Blue = 136;
    
    public Bitmap drawObject;
    private float phase;
    private Paint paint=new Paint();
    
    private float SETTINGS_ANIMATION_STRETCH=.35f;
    private float SETTINGS_ANIMATION_TAILSPEED=5f;
    private double SpeedFactor=1.75;
    
    public float scale=1;
    private float xPos=0;
    private float yPos=0;
    private float xSpeed=0;
    private float ySpeed=0;
    private float xSpeedMax=5f; 
    private float ySpeedMax=3f;
    private float xSpeedMin=10f;
    private boolean MovesLeft=true;
    private double mWidth=480;
    private double mHeight=854;
    private double background_width=1519;
    private double last_time = 0;
    public boolean CanBeRemoved = false;
    private int mOrientation;
    private int ResourceId;
    
    public boolean OPTION_CanScale=false;
    private boolean OPTION_IsShark=false;
    public int OPTION_layer=1;
    
    int WIDTH = 6;
    int HEIGHT = 1; // no stretching
    /**
     * 7 columns by 2 rows give 14 vertices, each holding an x and a y in mVerts.
     */
    int COUNT = (WIDTH+1) * (HEIGHT+1);
    float[] mVerts = new float[COUNT*2];
    
    BitmapLoader Graphics;

    public Fish(BitmapLoader Graphics, int ResourceId, boolean CanScale, boolean IsShark, float mWidth, float mHeight, float background_width, int Orientation, int layer, float SETTINGS_ANIMATION_STRETCH, float SETTINGS_ANIMATION_TAILSPEED){
        this.ResourceId = ResourceId;
        mOrientation = Orientation;
        this.Graphics = Graphics;
        xSpeedMax *= Graphics.scale_x;        
        xSpeedMin = Graphics.scale_x;
        ySpeedMax *= Graphics.scale_y;
        
        OPTION_CanScale = CanScale;
        OPTION_IsShark = IsShark;
        OPTION_layer = layer;
        this.mWidth = mWidth;
        this.mHeight = mHeight;
        this.background_width = background_width;
        this.SETTINGS_ANIMATION_STRETCH = SETTINGS_ANIMATION_STRETCH;
        this.SETTINGS_ANIMATION_TAILSPEED = SETTINGS_ANIMATION_TAILSPEED;
        
        if (OPTION_CanScale)
        {
            scale = 0.2f;
            SetGraphics(1f);
        }
        else
        {  // add some variety in scaling
	        // Layer 3 gives a scale of 0.4 to 0.6, layer 2 gives 0.6 to 0.8, and any other layer
	        // gives 0.8 to 1. Non-shark fish then take 0.6 to 1 whatever their layer.
	        if (OPTION_layer == 3) scale = (float)(0.4 + 0.2 * Math.random());
	        else if (OPTION_layer == 2) scale = (float)(0.6 + 0.2 * Math.random());
	        else scale = (float)(0.8 + 0.199 * Math.random());
	        if (!OPTION_IsShark) scale = (float)(0.6 + 0.399 * Math.random());
	        SetGraphics(scale);
	        // Non-shark bitmaps keep their reduced size, but scale goes back to 1 so that their
	        // movement and tail speed do not shrink with them.
	        if (!OPTION_IsShark) scale = 1f;
        }
        
        paint.setFilterBitmap(true);
        if (OPTION_IsShark)
        {
        	// Smaller sharks get a stronger tint: the alpha is 255*(10/9 - scale/0.9), so scale 1
        	// gives 0 and scale 0.4 gives about 170.
        	paint.setColorFilter(new PorterDuffColorFilter(Color.argb((int)(255*(10.0/9 + scale / -0.90)),Red, Green, Blue), PorterDuff.Mode.SRC_ATOP));
        }
    }
    
    public void SetGraphics(float scale) {
			if (scale == 1)  drawObject = Graphics.GetEntry(ResourceId);	
			else drawObject = Graphics.GetScaledEntry(ResourceId, scale);
            ResetPosition();
    }

	public void ResetPosition() {
		phase = (float) (Math.random() * 2 * Math.PI); 
		if (Math.random()<0.5) MovesLeft = true; 
		else MovesLeft = false;
		// Left movers start past the right edge of the background and right movers start one
		// bitmap width left of zero. With scale_x 1, a shark's speed ends up between 35 and 210,
		// before the division by 12 that other fish get.
		if (MovesLeft){
			xPos = (float) background_width + 0.5f*drawObject.getWidth();
			xSpeed = (float)(-xSpeedMin-xSpeedMax*Math.random()); 
		}
		else{
			xPos = drawObject.getWidth()*(-1);
			xSpeed = (float)(+xSpeedMin+xSpeedMax*Math.random());
		}
		yPos = (float)(Math.random()*mHeight)-drawObject.getHeight();
		// Fish that start in the lower half drift upward, and the rest drift downward.
		if (yPos > mHeight*0.5) ySpeed = (float)(-ySpeedMax*Math.random());
		else ySpeed = (float)(+ySpeedMax*Math.random()); 
		if (!OPTION_IsShark) {
			xSpeed /= 12;
			ySpeed /= 12;
		}		
		
		xSpeed *= 35;
		ySpeed *= 35;
	}
	
    public void PrepareDraw(float offset, double time, float animation_speed){
    	if (last_time == 0) last_time = time;
    		
	    if (!OPTION_CanScale)
	    {
	    	// Speed is weighted by (scale+0.1)^1.75, which is about 1.18 at scale 1 and 0.12 at
	    	// scale 0.2.
	    	xPos += Math.pow(scale+0.1,SpeedFactor)*animation_speed*xSpeed*(time-last_time);
	    	yPos += Math.pow(scale+0.1,SpeedFactor)*animation_speed*ySpeed*(time-last_time);
	    }
		else
        {
    		if (MovesLeft)
    		{
    			// Scale grows with the distance travelled and is clamped to 0.1 to 1. Halfway
    			// across it is 0.5, and the tint alpha below, 255*(1-scale), is then about 127.
    			scale = (float)Math.max(Math.min((background_width-xPos)*1.0/background_width,1),0.1f);
    		}
    		else 
    		{
    			scale = (float)Math.max(Math.min(xPos*1.0/background_width,1),0.1f);
    		}
    		
    		xPos += Math.pow(scale+0.1,SpeedFactor)*animation_speed*xSpeed*(time-last_time);
    		
    		yPos += Math.pow(scale+0.1,SpeedFactor)*animation_speed*ySpeed*(time-last_time);
    		
    		paint.setColorFilter(new PorterDuffColorFilter(Color.argb((int)(255*(1-scale)),Red, Green, Blue), PorterDuff.Mode.SRC_ATOP));
        }        
	    // A right mover gets a negative x scale, which mirrors the mesh about xPos so the bitmap
	    // faces the way it swims.
	    if (MovesLeft) fishWarp(offset+xPos, yPos,  OPTION_CanScale?scale:1,  OPTION_CanScale?scale:1, OPTION_CanScale? animation_speed*time : scale*animation_speed*time);
	    else fishWarp(offset+xPos, yPos,  OPTION_CanScale?-scale:-1,  OPTION_CanScale?scale:1, OPTION_CanScale? animation_speed*time : scale*animation_speed*time);
    }
    
    public void draw(Canvas c,float offset, double time, float animation_speed){
	    c.drawBitmapMesh(drawObject, WIDTH, HEIGHT, mVerts, 0, null, 0, paint);
	    
        // Removal waits until the fish is well past the edge: two widths beyond the left edge, or
        // 1.5 widths beyond the right.
        if ((xPos < -2*drawObject.getWidth()) && MovesLeft) CanBeRemoved = true;
        if ((xPos > background_width+1.5*drawObject.getWidth()) && !MovesLeft) CanBeRemoved = true;
        last_time = time;
    }
    
    private void fishWarp(float xPos, float yPos, float scale_x, float scale_y, double time) {
        // this is where we'll do some mesh warping to animate the fish tails
    	float w = drawObject.getWidth();
        float h = drawObject.getHeight();
        
        int index = 0;
        for (int y = 0; y <= HEIGHT; y++) {
            float fy = h * y / HEIGHT;
            fy = fy * scale_y + yPos;
            for (int x = 0; x <= WIDTH; x++) {
                float fx = w * x / WIDTH;
                // The offset is zero at columns 0, 3 and 6, because sin(2πx/6) is zero there. It
                // is weighted by x/6, so columns 4 and 5 swing widest. It oscillates over time at
                // SETTINGS_ANIMATION_TAILSPEED, offset for each fish by phase.
                fx += SETTINGS_ANIMATION_STRETCH * x / WIDTH *
                        (w/WIDTH) * Math.sin(SETTINGS_ANIMATION_TAILSPEED*time + phase) *
                        Math.sin(2*Math.PI*x/WIDTH); 
                fx = scale_x * fx + xPos;
                setXY(mVerts, index, fx, fy);
                index += 1;
            }
        }
    }
    private static void setXY(float[] array, int index, float x, float y) {
        array[index*2 + 0] = x;
        array[index*2 + 1] = y;
    }

}
