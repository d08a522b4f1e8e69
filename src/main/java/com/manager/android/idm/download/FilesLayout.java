/*
 * Inflates one row of the file browser and fills it from a file's or folder's name, size or child
 * count, path and type. SetParameters stores the path and folder flag in public fields, formats
 * the size, chooses an icon and sets the selected look from the check box. For APKs, videos and
 * images it first tries a cached PNG named by getPathHash, the same scheme FileThumbImageUpdater
 * writes. updateThumbImage later reloads that cached PNG for the stored path.
 */
package com.manager.android.idm.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class FilesLayout extends LinearLayout {

	private TextView nameLabel;
    private TextView sizeLabel;
    private ImageView fileTypeImage;
    public CheckBox checkBox;
    public View rootView;
    public boolean isDirectory=false;
    public String absolutePath;
    
    public FilesLayout(Context context) {
		this(context, null);
	}
    
    public FilesLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    View.inflate(context, R.layout.file_item_layout, this);
    
    nameLabel = (TextView) findViewById(R.id.fileNameLabel);
    sizeLabel = (TextView) findViewById(R.id.fileSizeLabel);
    fileTypeImage=(ImageView) findViewById(R.id.fileTypeImage);
    checkBox=(CheckBox) findViewById(R.id.fileItemCheckBox);
    rootView=findViewById(R.id.fileItemRoot);
}
    
    /**
     * lof is the file size in bytes for files, and childCount is read only for directories.
     * Directories always end up unchecked and collapsed, because the check box is cleared before
     * the look is chosen.
     */
    @SuppressLint("NewApi") public void SetParameters(String fileName,float lof, FileTypes type, boolean isDir,String absPath,Activity act, Integer childCount){

    	absolutePath=absPath;
    	isDirectory=isDir;
        if(isDirectory){
           checkBox.setChecked(false);
           sizeLabel.setVisibility(View.VISIBLE);
           sizeLabel.setText(childCount+" "+getResources().getString(R.string.action_menu_title_multiple));
           // The trailing slash marks folders in the name label.
           fileName+="/";
        }else{
           String BSize="B";
           // Each step divides by 1024 only when the value is above 1024, so exactly 1024 bytes
           // shows as 1024.0B.
           if(lof>1024){
              lof=lof/1024f;
              BSize="KB";

           }
           if(lof>1024){
        	   lof=lof/1024f;
               BSize="MB";
           }
           if(lof>1024){
        	   lof=lof/1024f;
               BSize="GB";
           }
           // Truncates to one decimal rather than rounding: 1536000 bytes becomes 1500 KB, then
           // 1.46484375 MB, then 14 tenths, shown as 1.4MB.
           lof=(int)(10*lof);
           lof=lof/10f;
           String sizeStr="";
           sizeStr=lof+BSize;
           sizeLabel.setText(sizeStr);
           sizeLabel.setVisibility(View.VISIBLE);
        }

        nameLabel.setText(fileName);
        
        if(type==FileTypes.apk){
        	 try
	          {
		           // Uses the same folder and name as FileThumbImageUpdater's output, so the
		           // thumbnail shows once that task has written it; otherwise the generic icon is
		           // used.
		           String imgPath=Environment.getExternalStorageDirectory()+"/idmnivax/"+getPathHash(absPath)+".png";
		           File f=new File(imgPath);
		           if(f.exists()){
		        	   Bitmap bmp=BitmapFactory.decodeFile(f.getAbsolutePath());
		        	   fileTypeImage.setImageBitmap(bmp);
		           }else{
		      	      fileTypeImage.setImageResource(R.drawable.apk_file);
		           }
	          }
	          catch (Exception e)
	          {
		             fileTypeImage.setImageResource(R.drawable.apk_file);
	          }
        }else if(type==FileTypes.music){
	         fileTypeImage.setImageResource(R.drawable.music_file);
	
	        }else if(type==FileTypes.video){
	         // Folders of video type never look for a thumbnail.
	         if(isDirectory){
		          fileTypeImage.setImageResource(R.drawable.video_file);
	         }else{
		     	 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			      	  try
			      	  {
			           String imgPath=Environment.getExternalStorageDirectory()+"/idmnivax/"+getPathHash(absPath)+".png";
			           File f=new File(imgPath);
			           if(f.exists()){
			        	   Bitmap bmp=BitmapFactory.decodeFile(f.getAbsolutePath());
			        	   fileTypeImage.setImageBitmap(bmp);
			           }else{
			        	   fileTypeImage.setImageResource(R.drawable.video_file);
			           }
			      	  }
			          catch (Exception e)
			          {
			        	  fileTypeImage.setImageResource(R.drawable.video_file);
			          }
		          }
	
	         }
        }else if(type==FileTypes.image){
           try
           {
	           String imgPath=Environment.getExternalStorageDirectory()+"/idmnivax/"+getPathHash(absPath)+".png";
	           File f=new File(imgPath);
	           if(f.exists()){
	        	   Bitmap bmp=BitmapFactory.decodeFile(f.getAbsolutePath());
	        	   fileTypeImage.setImageBitmap(bmp);
	           }else{
	        	   	fileTypeImage.setImageResource(R.drawable.image_file);
	           }
           }
           catch (Exception e)
           {
        	   	fileTypeImage.setImageResource(R.drawable.image_file);
           }
         }else if(type==FileTypes.zip){
        	fileTypeImage.setImageResource(R.drawable.file_zip);
         }else if(type==FileTypes.other){
		    fileTypeImage.setImageResource(R.drawable.open);
         }else if(type==FileTypes.folder){
        	fileTypeImage.setImageResource(R.drawable.folder);
         }

        // The look follows the check box, which keeps its state for files across calls.
        if(checkBox.isChecked())
            SetExpanded();
        else
           SetCollapsed();
    	
    }
    
    /**
     * Re-reads the cached thumbnail for the path from the last SetParameters call; if none exists
     * or reading fails, the current image stays.
     */
    public void updateThumbImage(){
    	try
        {
           String imgPath=Environment.getExternalStorageDirectory()+"/idmnivax/"+getPathHash(absolutePath)+".png";
           File f=new File(imgPath);
           if(f.exists()){
        	   Bitmap bmp=BitmapFactory.decodeFile(f.getAbsolutePath());
        	   fileTypeImage.setImageBitmap(bmp);
           }
        }
        catch (Exception e)
        {

        }
    }
    
    public void SetCollapsed(){
    	rootView.setBackgroundResource(R.drawable.app_button_selector_trans);
    }
    
    public void SetExpanded(){
    	sizeLabel.setVisibility(View.VISIBLE);
    	checkBox.setVisibility(View.VISIBLE);
    	rootView.setBackgroundResource(R.drawable.app_button_selector_selected);
    }
    
    /**
     * Must stay identical to FileThumbImageUpdater.getPathHash, or cached thumbnails will not be
     * found.
     */
    public String getPathHash(String url)
    {
        String result = "b123456789b";
		
        if(url!=null)
        {
            result = "b"+url.hashCode()+"b";
        }

        return result;
    }

}
