/*
 * A checkbox preference drawn as a row with an image, a title and a checkbox. It reads its title,
 * image name and default value from raw android attributes. onSetInitialValue and onBindView load
 * the stored boolean into mValue, and the checkbox mirrors it. The image dims when the box is
 * unchecked, and toggling the box updates mValue and persists it.
 */
package com.dorsarel.sharkreef_free_livewallpaper;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ImageCheckBoxPreference extends CheckBoxPreference
{
 private static final String androidns = "http://schemas.android.com/apk/res/android";
 private CheckBox checkBox;
 private ImageView imageView;
 private String mTitle;
 private String mDrawable;
 private boolean mValue;
 private boolean mDefault;
 private Context context;
 
 public ImageCheckBoxPreference(Context context, AttributeSet attrs) 
 { 
  super(context, attrs); 
  setLayoutResource(R.layout.imagecheckboxpreference);
  
  this.context = context;
  
  mTitle = attrs.getAttributeValue(androidns,"title"); 
  mDrawable = attrs.getAttributeValue(androidns,"summary"); 
  // defaultValue falls back to true when the attribute is missing.
  mDefault = attrs.getAttributeBooleanValue(androidns,"defaultValue", true); 
 } 
 
 @Override 
 protected void onBindView(View view)
 { 
  if (shouldPersist()){ 
     mValue = getPersistedBoolean(mDefault); 
  }
  imageView = view.findViewById(R.id.imagecheckboxpreference_preference_image);
  // A fixed image is set first and is then replaced by the drawable looked up by name.
  imageView.setImageResource(R.drawable.adbanner);
  // the summary attribute holds the name of the drawable to show
  int resId=context.getResources().getIdentifier(mDrawable, "drawable", context.getPackageName());
  imageView.setImageResource(resId);
  
  TextView title = view.findViewById(R.id.imagecheckboxpreference_title);
  title.setText(mTitle);
  
  checkBox = view.findViewById(R.id.imagecheckboxpreference_checkbox); 
  // A recycled row still holds the listener of the preference it showed before.
  checkBox.setOnCheckedChangeListener(null);
  checkBox.setChecked(mValue);
    
  // Checked rows show the image fully opaque; unchecked rows dim it to an alpha of 100 out of 255.
  if (mValue) imageView.setAlpha(255);
  else imageView.setAlpha(100);
    
  checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
   {

   @Override
   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
   { 
    mValue = isChecked; 
        
    if (mValue) imageView.setAlpha(255);
    else imageView.setAlpha(100);
        
    // The value is persisted only when the change listener accepts it.
    if (callChangeListener(new Boolean(mValue)) && shouldPersist()){
     persistBoolean(mValue); 
    }
   }
   
   
   }); 
 } 
 
 @Override 
 protected void onSetInitialValue(boolean restore, Object defaultValue)
 { 
  super.onSetInitialValue(restore, defaultValue); 
  if (restore){ 
   // When restoring without persistence, the value is set to true rather than to mDefault.
   mValue = shouldPersist() ? getPersistedBoolean(mDefault) : true; 
  } 
  else { 
   // Without a restore, the value comes from the default passed in, which must be a Boolean for
   // this cast to work.
   mValue = (Boolean)defaultValue; 
  } 
 }
}
