/*
 * Inflates one row of the downloads list and fills it with a download's name, a status-and-size
 * line, a file-type icon and up to eight progress bars. SetParameters picks the status text and
 * generic icon, then hands the progress to SetProgress, which sizes one bar per entry of the
 * progress list against the container's measured width. SetParametersFinished does the same for a
 * completed file: it first tries a real APK icon and label or a video thumbnail, then hides the
 * bars. SetExpanded and SetCollapsed switch the row's selected look, and views are looked up once
 * in the constructor.
 */
package com.manager.android.idm.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class DownloadsLayout  extends LinearLayout{

	private TextView nameLabel;
    private TextView sizeLabel;
	private LinearLayout container;
    private ImageView fileTypeImage;
	private float progress = 0;
    /**
     * Public so list code can read or toggle the selection box directly; SetExpanded makes it
     * visible.
     */
    public CheckBox checkBox;
    public View rootView;
    /**
     * Eight bar views, one per progress entry, so only the first eight entries of a progress list
     * can ever be drawn.
     */
    private View progressView1;
    private View progressView2;
    private View progressView3;
    private View progressView4;
    private View progressView5;
    private View progressView6;
    private View progressView7;
    private View progressView8;
    
    public DownloadsLayout(Context context) {
		this(context, null);
	}
    
    public DownloadsLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Inflates the row layout into this view itself, so every findViewById below searches this
    // row's own children.
    View.inflate(context, R.layout.download_item_layout, this);
    progressView1=findViewById(R.id.downloadProgressView1);
    progressView2=findViewById(R.id.downloadProgressView2);
    progressView3=findViewById(R.id.downloadProgressView3);
    progressView4=findViewById(R.id.downloadProgressView4);
    progressView5=findViewById(R.id.downloadProgressView5);
    progressView6=findViewById(R.id.downloadProgressView6);
    progressView7=findViewById(R.id.downloadProgressView7);
    progressView8=findViewById(R.id.downloadProgressView8);
    
    // All bars start hidden, so a new row shows no progress until SetProgress sizes them.
    progressView1.setVisibility(View.GONE);
    progressView2.setVisibility(View.GONE);
    progressView3.setVisibility(View.GONE);
    progressView4.setVisibility(View.GONE);
    progressView5.setVisibility(View.GONE);
    progressView6.setVisibility(View.GONE);
    progressView7.setVisibility(View.GONE);
    progressView8.setVisibility(View.GONE);
    
    nameLabel = (TextView) findViewById(R.id.downloadNameLabel);
    sizeLabel = (TextView) findViewById(R.id.downloadSizeLabel);
    container=(LinearLayout) findViewById(R.id.downloadItemContainerWidth);
    fileTypeImage=(ImageView) findViewById(R.id.downloadFileTypeImage);
    checkBox=(CheckBox) findViewById(R.id.downloadItemCheckBox);
    // The name keeps this colour only until the first SetProgress call, which switches it to the
    // finished or the active colour.
    nameLabel.setTextColor(getResources().getColor(R.color.c_main_activecolor_dark));
    rootView=findViewById(R.id.downloadItemRoot);
}
    
    /**
     * Redraws the segment bars for one download. At 100 percent or more, every bar is hidden and
     * the name takes the normal text colour. Otherwise the name takes the active colour, and if
     * progress is non-null, each entry j below eight sizes bar j from its byte count while bars
     * past the list's end are hidden. A null progress list leaves the bars as they were.
     */
    public void SetProgress(int percantage, ArrayList<Long> progress, Long totalSize){
    	if(percantage>=100){
    		progressView1.setVisibility(View.GONE);
            progressView2.setVisibility(View.GONE);
            progressView3.setVisibility(View.GONE);
            progressView4.setVisibility(View.GONE);
            progressView5.setVisibility(View.GONE);
            progressView6.setVisibility(View.GONE);
            progressView7.setVisibility(View.GONE);
            progressView8.setVisibility(View.GONE);
            nameLabel.setTextColor(getResources().getColor(R.color.c_main_textcolor));
    	}else{
    		nameLabel.setTextColor(getResources().getColor(R.color.c_main_activecolor));
            
    		if(progress!=null){
    			for(int j=0;j<8;j++){
    				// Bars with no matching entry are hidden; with three entries, bars four to
    				// eight are hidden.
    				if(j>=progress.size()){
    					if(j==0){
    						progressView1.setVisibility(View.GONE);
    				    }else if(j==1){
    				    	progressView2.setVisibility(View.GONE);
    				    }else if(j==2){
    				    	progressView3.setVisibility(View.GONE);
    				    }else if(j==3){
    				    	progressView4.setVisibility(View.GONE);
    				    }else if(j==4){
    				    	progressView5.setVisibility(View.GONE);
    				    }else if(j==5){
    				    	progressView6.setVisibility(View.GONE);
    				    }else if(j==6){
    				    	progressView7.setVisibility(View.GONE);
    				    }else if(j==7){
    				    	progressView8.setVisibility(View.GONE);
    				    }
    					
    					continue;
    				}
	    			// Widths come from the last measure pass; before the container has been
	    			// measured this is 0, so every bar gets width 0 and margin 0.
	    			int conWidth=container.getMeasuredWidth();
	            	// Each entry gets an equal slot, the width divided by the full list size, so
	            	// with more than eight entries the slots shrink even though only eight bars
	            	// are drawn.
	            	int conChildWidth=container.getMeasuredWidth()/progress.size();
	            	if(j==0){
		                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)progressView1.getLayoutParams();
		                layoutParams.leftMargin = 0;
		                // The bar's width is its share of the whole container. With width 800,
		                // four entries and totalSize 1000, an entry of 100 bytes gives 80 px, and
		                // a right margin of 200 - 80 = 120 fills the rest of its 200 px slot. An
		                // entry of 250 bytes fills the slot exactly.
		                float passedWidth=(conWidth)*((float)progress.get(j)/(float)totalSize);
		                layoutParams.setMargins(0, 0, (int)(conChildWidth-passedWidth), 0);
		                layoutParams.width = (int)(passedWidth);
		                progressView1.setLayoutParams(layoutParams);
		                progressView1.setVisibility(View.VISIBLE);
	            	}else if(j==1){
	            		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)progressView2.getLayoutParams();
		                layoutParams.leftMargin = 0;
		                float passedWidth=(conWidth)*((float)progress.get(j)/(float)totalSize);
		                layoutParams.setMargins(0, 0, (int)(conChildWidth-passedWidth), 0);
		                layoutParams.width = (int)(passedWidth);
		                progressView2.setLayoutParams(layoutParams);
		                progressView2.setVisibility(View.VISIBLE);
	            	}else if(j==2){
	            		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)progressView3.getLayoutParams();
		                layoutParams.leftMargin = 0;
		                float passedWidth=(conWidth)*((float)progress.get(j)/(float)totalSize);
		                layoutParams.setMargins(0, 0, (int)(conChildWidth-passedWidth), 0);
		                layoutParams.width = (int)(passedWidth);
		                progressView3.setLayoutParams(layoutParams);
		                progressView3.setVisibility(View.VISIBLE);
	            	}else if(j==3){
	            		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)progressView4.getLayoutParams();
		                layoutParams.leftMargin = 0;
		                float passedWidth=(conWidth)*((float)progress.get(j)/(float)totalSize);
		                layoutParams.setMargins(0, 0, (int)(conChildWidth-passedWidth), 0);
		                layoutParams.width = (int)(passedWidth);
		                progressView4.setLayoutParams(layoutParams);
		                progressView4.setVisibility(View.VISIBLE);
	            	}else if(j==4){
	            		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)progressView5.getLayoutParams();
		                layoutParams.leftMargin = 0;
		                float passedWidth=(conWidth)*((float)progress.get(j)/(float)totalSize);
		                layoutParams.setMargins(0, 0, (int)(conChildWidth-passedWidth), 0);
		                layoutParams.width = (int)(passedWidth);
		                progressView5.setLayoutParams(layoutParams);
		                progressView5.setVisibility(View.VISIBLE);
	            	}else if(j==5){
	            		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)progressView6.getLayoutParams();
		                layoutParams.leftMargin = 0;
		                float passedWidth=(conWidth)*((float)progress.get(j)/(float)totalSize);
		                layoutParams.setMargins(0, 0, (int)(conChildWidth-passedWidth), 0);
		                layoutParams.width = (int)(passedWidth);
		                progressView6.setLayoutParams(layoutParams);
		                progressView6.setVisibility(View.VISIBLE);
	            	}else if(j==6){
	            		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)progressView7.getLayoutParams();
		                layoutParams.leftMargin = 0;
		                float passedWidth=(conWidth)*((float)progress.get(j)/(float)totalSize);
		                layoutParams.setMargins(0, 0, (int)(conChildWidth-passedWidth), 0);
		                layoutParams.width = (int)(passedWidth);
		                progressView7.setLayoutParams(layoutParams);
		                progressView7.setVisibility(View.VISIBLE);
	            	}else if(j==7){
	            		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)progressView8.getLayoutParams();
		                layoutParams.leftMargin = 0;
		                float passedWidth=(conWidth)*((float)progress.get(j)/(float)totalSize);
		                layoutParams.setMargins(0, 0, (int)(conChildWidth-passedWidth), 0);
		                layoutParams.width = (int)(passedWidth);
		                progressView8.setLayoutParams(layoutParams);
		                progressView8.setVisibility(View.VISIBLE);
	            	}
    			}	
    		}
    		
    	}	
    }  

    /**
     * Fills the row for a download still in the list. The status word depends first on the
     * percentage: 0 shows waiting and 100 shows finished, whatever the status. Between them,
     * downloading shows downloading and initialized shows paused. Any other status keeps the
     * label's earlier text. The size string is appended in parentheses.
     */
    public void SetParameters(String fileName,FileTypes type,String sizeStr,int percantage, ArrayList<Long> progress, Long totalSize, int index, DownloadStatus ds){
    	nameLabel.setText(fileName);
        if(percantage==0){
        	sizeLabel.setText(getResources().getString(R.string.download_waiting)+" ("+sizeStr+")");
        }else if(percantage==100){
        	sizeLabel.setText(getResources().getString(R.string.download_finished)+" ("+sizeStr+")");
        }else if(ds==DownloadStatus.downloading){
        	sizeLabel.setText(getResources().getString(R.string.download_downloading)+" ("+sizeStr+")");
        }else if(ds==DownloadStatus.initialized){
        	sizeLabel.setText(getResources().getString(R.string.download_paused)+" ("+sizeStr+")");
        }
             
        
        // The folder type matches no branch, so the icon stays whatever it was before.
        if(type==FileTypes.apk){
		      fileTypeImage.setImageResource(R.drawable.apk_file);
		 }else if(type==FileTypes.music){
		      fileTypeImage.setImageResource(R.drawable.music_file);
		 }else if(type==FileTypes.video){
		      fileTypeImage.setImageResource(R.drawable.video_file);
		 }else if(type==FileTypes.image){
		      fileTypeImage.setImageResource(R.drawable.image_file);
		 }else if(type==FileTypes.zip){
			  fileTypeImage.setImageResource(R.drawable.file_zip);
		 }else if(type==FileTypes.other){
		      fileTypeImage.setImageResource(R.drawable.open);
		 }
        
    	// Progress is applied last, and it also sets the name colour.
    	SetProgress(percantage, progress, totalSize);
    }
    
    /**
     * Only swaps the background; the size label and check box keep whatever visibility they
     * already had.
     */
    public void SetCollapsed(){
    	rootView.setBackgroundResource(R.drawable.app_button_selector_trans);
    }
    
    /**
     * Marks the row selected and makes sure the size label and check box are visible.
     */
    public void SetExpanded(){
    	sizeLabel.setVisibility(View.VISIBLE);
    	checkBox.setVisibility(View.VISIBLE);
    	rootView.setBackgroundResource(R.drawable.app_button_selector_selected);
    }
    
    /**
     * Fills the row for a finished file at absPath, using act only for its package manager. It
     * sets the generic icon for the type first and then tries a richer one, so any failure leaves
     * the generic icon in place. It ends by hiding all bars through SetProgress.
     */
    @SuppressLint("NewApi") public void SetParametersFinished(String fileName, FileTypes type, String size, String absPath, Activity act){
    	nameLabel.setText(fileName);
    	sizeLabel.setText(getResources().getString(R.string.download_finished)+" ("+size+")");
        if(type==FileTypes.apk){
        	fileTypeImage.setImageResource(R.drawable.apk_file);
        	try
        	{
        	    // Reads the package archive without installing it; pointing sourceDir and
        	    // publicSourceDir at the file lets loadIcon and loadLabel read the archive's own
        	    // resources.
        	    PackageInfo packageInfo = act.getPackageManager().getPackageArchiveInfo(absPath,0);
        	    packageInfo.applicationInfo.sourceDir = absPath;
        		packageInfo.applicationInfo.publicSourceDir = absPath;
        		Drawable APKicon;
                APKicon = packageInfo.applicationInfo.loadIcon(act.getPackageManager());
                String AppName = (String) packageInfo.applicationInfo.loadLabel(act.getPackageManager());
                fileTypeImage.setImageDrawable(APKicon);
                // On success, the file name is replaced by the app's label. If the archive can't
                // be parsed, the exception is swallowed and the generic icon and file name stay.
                nameLabel.setText(AppName);
        	}
        	catch (Exception e)
        	{
        	}

        }else if(type==FileTypes.music){
        	fileTypeImage.setImageResource(R.drawable.music_file);
        }else if(type==FileTypes.video){
        	fileTypeImage.setImageResource(R.drawable.video_file);
        	
        	// ThumbnailUtils exists only from API 8 onward, so older devices keep the generic
        	// video icon.
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
	           	try
	        	{
			        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(absPath,
			        		MediaStore.Video.Thumbnails.MICRO_KIND);
			        // A null bitmap, as for an unreadable video, keeps the generic icon.
			        if(bmp!=null){
			        	fileTypeImage.setImageBitmap(bmp);
			        }
	        	}
	           catch (Exception e) { e.printStackTrace(); }
           }

        }else if(type==FileTypes.image){
	      	fileTypeImage.setImageResource(R.drawable.image_file);
	    }else if(type==FileTypes.zip){
	    	fileTypeImage.setImageResource(R.drawable.file_zip);
        }else if(type==FileTypes.other){
		    fileTypeImage.setImageResource(R.drawable.open);
        }

    	// A value of 100 with null lists takes the finished branch, which hides every bar and sets
    	// the normal name colour.
    	SetProgress(100, null, null);
    }

}
