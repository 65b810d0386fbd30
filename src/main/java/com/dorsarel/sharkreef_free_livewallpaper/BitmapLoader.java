package com.dorsarel.sharkreef_free_livewallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Vector;

/**
 * Cache of decoded bitmaps keyed by resource id. indeces and bitmaps are parallel vectors: the id
 * at position i belongs to the bitmap at position i, so every add or set must touch both at the
 * same index.
 */
public class BitmapLoader {
	Vector<Integer> indeces = new Vector<Integer>();
	Vector<Bitmap> bitmaps = new Vector<Bitmap>();
	private Context context;
	public float scale_x;
	public float scale_y;
	
	public BitmapLoader(Context context, float scale_x, float scale_y){
		this.context =context;
		this.scale_x = scale_x;
		this.scale_y = scale_y;
	}	
	
	/**
	 * Releases all bitmaps in the used vector
	 */
	public void Recycle(){
		// The bitmaps are recycled but the vectors are not cleared, so a later GetEntry for a
		// cached id returns a recycled bitmap.
		if (bitmaps != null){
			for (int ii=0; ii<bitmaps.size(); ii++)
			{
				bitmaps.get(ii).recycle();			
			}
		}
	    System.gc();
	}
	
	/**
	 * Gets the bitmap related to the passed resource id
	 * @param resource_id The resource to fetch
	 * @return the bitmap
	 */
	public Bitmap GetEntry(int resource_id){		
		Bitmap bitmap;
		
		int index =	indeces.indexOf(resource_id);
		if (index != -1){		
			bitmap = bitmaps.get(index);		
		}
		else{
			// On a miss the entry is appended first, so the recursive call always finds it and
			// recurses only once.
			AddEntry(resource_id);
			bitmap = GetEntry(resource_id);
		}
		return bitmap;
	}
	
	/**
	 * Gets and scales the bitmap to fit the passed scale
	 * @param resource_id
	 * @param scale
	 * @return the scaled bitmap
	 */
	public Bitmap GetScaledEntry(int resource_id, float scale){
		Bitmap bitmap;
		bitmap = GetEntry(resource_id);
		// Each call makes a new scaled copy that is not cached. The int cast truncates, e.g.
		// 101x51 at scale 0.5 gives 50x25.
		return Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scale), (int)(bitmap.getHeight() * scale), true);
	}
	
	/**
	 * Adds an entry to the vector
	 * @param resource_id
	 */
	private void AddEntry(int resource_id){
		indeces.add(resource_id);		
		bitmaps.add(LoadBitmap(context.getResources(), resource_id, scale_x, scale_y));
	}

	/**
	 * Replaces an entry and gets the new one 
	 * @param resource_id_tobereplaced
	 * @param resource_id
	 * @return the replaced bitmap
	 */
	public Bitmap ReplaceEntry(int resource_id_tobereplaced, int resource_id){		
		Bitmap bitmap;
		int index;
		index =	indeces.indexOf(resource_id_tobereplaced);
		if (index != -1)
		{		
			// Anyone still holding the old bitmap from GetEntry now holds a recycled one.
			bitmaps.get(index).recycle(); // recycle the old bitmap
			System.gc();
			indeces.set(index, resource_id);		
			bitmap = LoadBitmap(context.getResources(), resource_id, scale_x, scale_y);
			bitmaps.set(index, bitmap);
		}
		else
		{
			// An uncached old id recycles nothing; the new id is just fetched or added.
			bitmap = GetEntry(resource_id); 
		}
		return bitmap;
	}
	
	/**
	 * Loads the bitmap with the specified id and scales it with the passed factors
	 * @param resources
	 * @param resource_id
	 * @param scale_x
	 * @param scale_y
	 * @return the bitmap
	 */
	public static Bitmap LoadBitmap(Resources resources,int resource_id, float scale_x, float scale_y) {
		Bitmap bitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
        // Decode at the resource's own pixel size so that only scale_x and scale_y change the
        // size.
        options.inScaled = false;
        options.inPurgeable = true;
        try
        {
        	bitmap = BitmapFactory.decodeResource(resources, resource_id, options);
        }
        catch( Error e )
        {            
            // Any Error, such as running out of memory, gets one GC and one retry; a second
            // failure propagates.
            System.gc();
            bitmap = BitmapFactory.decodeResource(resources, resource_id, options);
        }
        if (scale_x != 1f || scale_y != 1f)
        {
        	bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()*scale_x), (int)(bitmap.getHeight()*scale_y), true);
        }		
		return bitmap;
	}
}
