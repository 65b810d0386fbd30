/*
 * Loads a fixed set of drawable strips into two parallel vectors as soon as it is constructed,
 * scaling each one uniformly so that a reference drawable for the current orientation would span
 * the given width. Lookups find a resource id in one vector and return the bitmap at the same
 * position in the other. Scaled copies are made on request. Fewer strips are loaded when the
 * full-version flag is false.
 */
package com.dorsarel.sharkreef_free_livewallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Vector;

public class BitmapLoaderOld {
	/**
	 * Parallel to bitmaps: position i holds the resource id whose decoded bitmap sits at position
	 * i there.
	 */
	Vector<Integer> indeces = new Vector<Integer>();
	Vector<Bitmap> bitmaps = new Vector<Bitmap>();
	private Context context;
	public float width;
	public int mOrientation;
	private boolean IsFullVersion;
	
	public BitmapLoaderOld(Context context, float width, int mOrientation, boolean IsFullVersion){
		this.context =context;
		this.IsFullVersion = IsFullVersion;
		this.width = width;
		this.mOrientation = mOrientation;
		LoadGraphics();
	}	
	/**
	 * Only ids added by LoadGraphics can be found, because the index from indexOf is used
	 * directly.
	 */
	public Bitmap GetEntry(int resource_id){		
		int index =	indeces.indexOf(resource_id);
		return bitmaps.get(index);
	}
	public Bitmap GetScaledEntry(int resource_id, float scale){
		Bitmap bitmap;
		bitmap = GetEntry(resource_id);
		// Makes a new bitmap on each call, with sizes truncated to whole pixels; for example,
		// 200x100 at scale 0.5 becomes 100x50.
		return Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scale), (int)(bitmap.getHeight() * scale), true);
	}
	private void AddEntry(int resource_id){
		indeces.add(resource_id);		
		bitmaps.add(LoadBitmap(context.getResources(), resource_id, mOrientation, width));
	}
	public Bitmap LoadBitmap(Resources resources,int ResourceId,int mOrientation,float width) {
		Bitmap bitmap;
		float factor;
		Bitmap reference;		
		// orientation 0: portrait reference width
		if (mOrientation==0)
			reference = BitmapFactory.decodeResource(resources, R.drawable.reference_width); 
		else
			reference = BitmapFactory.decodeResource(resources, R.drawable.reference_fullwidth);
		
		// Example: a width of 960 against a 480-pixel-wide reference gives a factor of 2, which
		// doubles each strip.
		factor = width / reference.getWidth();
		
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        bitmap = BitmapFactory.decodeResource(resources, ResourceId, options);

        if (factor != 1f)
        {
        	// Important: scale both x and y with the same factor!
        	bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()*factor), (int)(bitmap.getHeight()*factor), true);
        }		
		return bitmap;
	}

	private void LoadGraphics()
	{
		// Frees any bitmaps already held; on the first call the vectors are still empty, so
		// nothing happens.
		Recycle();
        AddEntry(R.drawable.bubble);
		
	    // shark strips                
        AddEntry(R.drawable.shark_1);
		            
	    AddEntry(R.drawable.shark_2);
	    
	    AddEntry(R.drawable.shark_3);
	    
	    // Without the full version 7 bitmaps are loaded; with it there are 17.
	    if (IsFullVersion)
	    {
	        AddEntry(R.drawable.shark_4);
			            
			AddEntry(R.drawable.shark_5);
			                        
		    AddEntry(R.drawable.shark_6);
		                
		    AddEntry(R.drawable.shark_7);
		                
		    AddEntry(R.drawable.shark_8);
		                
		    AddEntry(R.drawable.shark_9);
	    }         
	    
        // fish strips
        AddEntry(R.drawable.fish_1);
                        
        AddEntry(R.drawable.threadfin_butterflyfish);
                
        AddEntry(R.drawable.flame_angelfish);
        
        if (IsFullVersion)
        {
            AddEntry(R.drawable.coral_beauty_angelfish);
                            
            AddEntry(R.drawable.clown_fish);
                                    
            AddEntry(R.drawable.copperband_butterfly_fish);
                            
            AddEntry(R.drawable.regal_tang);
        }
	}	
	
	public void Recycle(){
		for (int ii=0; ii<bitmaps.size(); ii++)
		{
			bitmaps.get(ii).recycle();			
		}
	}
}
