/*
 * Fetches remote settings in the background and applies them to the shared ApplicationModel.
 * doInBackground builds a GET query from the version, install id and five values supplied by the
 * caller, reads the reply as text and parses it as a JSON object. It copies the reply's fields
 * into appModel.uPrefs, loads or stores an icon for each search site, and starts a
 * HomePageUpdaterTask when the home page version has changed. onPostExecute then tells the model
 * about a new app version unless updateType is still "0".
 */
package com.manager.android.idm.download;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RemotePrefsTask extends AsyncTask<String, Long, Long>
{
	private ApplicationModel appModel;
	private String httpText = "";
	/**
	 * The update fields keep these defaults until a reply parses; updateType "0" means no update
	 * notice is shown.
	 */
	private String updateType = "0";
	private String updateUrl = "https://play.google.com/store/apps/details?id=com.manager.android.idm.download";
	private String updateText = "v4.00 Update contains amazing interface with bunch of new features!";
	
	public RemotePrefsTask(ApplicationModel aModel)
	{
		this.appModel = aModel;
	}

	@SuppressLint("NewApi")
	@Override
	protected Long doInBackground(String... params) 
	{
		String id = Installation.id();
		// params must hold at least five values: indexes 0 to 2 go to dc, bc and pc, index 3 to ph
		// and index 4 to gcmr.
		String url =  DefaultPrefs.remotePrefsUrl + DefaultPrefs.vers + "&type=" + DefaultPrefs.type + "&id=" + id +
				"&dc=" + params[0] +  "&bc=" + params[1] + "&pc=" + params[2] + "&gcmr=" + params[4] +
				"&ph=" + params[3];
		HttpClient httpclient = new DefaultHttpClient();
		try 
		{
		    HttpGet httpget = new HttpGet(url);
		    
		    // Execute the request
		    HttpResponse response;
		    response = httpclient.execute(httpget);
		    HttpEntity entity = response.getEntity();

		    // A failed request or a missing entity leaves every preference and update field as it
		    // was.
		    if (entity != null) 
		    {
		        InputStream instream = entity.getContent();
		        httpText = convertStreamToString(instream);
		        httpText = httpText.trim();
		        // Closing the input stream will trigger connection release
		        instream.close();
		        publishProgress(0L);
		        //Try to parse json string
		        JSONObject jsonObj;
				try {
					// Keys are read in order with getString, which throws on a missing key, so
					// parsing stops at that key: fields set before it keep their new values and
					// later ones keep their old values. A count or number that will not parse
					// throws NumberFormatException, which the outer handler catches with the same
					// effect.
					jsonObj = new JSONObject(httpText);
					updateType = jsonObj.getString("updateType");
					updateUrl = jsonObj.getString("updateUrl");
					updateText = jsonObj.getString("updateText");
					appModel.uPrefs.topAppsUrl = jsonObj.getString("topAppsUrl");
					appModel.uPrefs.homePageUrl = jsonObj.getString("homepageUrl");
					// A home page equal to DefaultPrefs.defaultUrl is swapped for
					// DefinedConstants.DataHomePage.
					if(appModel.uPrefs.homePageUrl.equals(DefaultPrefs.defaultUrl)) 
					{
						appModel.uPrefs.homePageUrl = DefinedConstants.DataHomePage;
					}
					// Each site takes three slots, name, url and icon url, at 3i, 3i+1 and 3i+2;
					// with a count of 2 the array has 6 entries and site 1 uses slots 3 to 5.
					final int searchEngineCount = Integer.parseInt(jsonObj.getString("searchSiteCount"));
					//fill 3x more because we use 3 times more data for search items
					appModel.uPrefs.searchSites = new String[searchEngineCount * 3];
					for (int i = 0; i < searchEngineCount; i++) 
					{
						//Get search site name
						appModel.uPrefs.searchSites[i*3] = jsonObj.getString("searchSiteName"+i);
						//Get search site url
						appModel.uPrefs.searchSites[i*3+1] = jsonObj.getString("searchSiteUrl"+i);
						//Get search icon url
						appModel.uPrefs.searchSites[i*3+2] = jsonObj.getString("searchSiteIcon"+i);
						try {
							// The icon file name comes from appModel.getDomainHash of the site
							// url, so the same site maps to the same file on every run.
							File f = new File(Environment.getExternalStorageDirectory() + DefinedConstants.DataFilesFolder, appModel.getDomainHash(appModel.uPrefs.searchSites[i*3+1]) + ".png");
							//check if the file exists from previous app run..
							if(f.exists())
							{
								//Try to get image from file
								Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
								//Set it to drawable
								appModel.searchEngineDrawables.set(i, new BitmapDrawable(appModel.launcherContext.getResources(), bmp));
							}
							else
							{
								//Try to get search engine site icon; one that can't be loaded leaves the one shown before
								Drawable icon = ImageLoader(appModel.uPrefs.searchSites[i*3+2]);
								if(icon != null)
								{
									appModel.searchEngineDrawables.set(i, icon);
									Bitmap bmp = ((BitmapDrawable)appModel.searchEngineDrawables.get(i)).getBitmap();
									// Writes the fetched icon as a PNG at quality 100 under the
									// external storage directory.
									FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/idmnivax/" + appModel.getDomainHash(appModel.uPrefs.searchSites[i*3+1]) + ".png");
									bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
									fos.close();
								}
							}
						} catch (IOException e) {	
							e.printStackTrace();
							ApplicationModel.appendLog(e.getMessage());
						}
					}

					appModel.uPrefs.appShortUrl = jsonObj.getString("fddmShortUrl");
					appModel.uPrefs.admobAccIdBanner = jsonObj.getString("admobAccIdBanner");
					appModel.uPrefs.admobAccIdMRect = jsonObj.getString("admobAccIdMRect");
					appModel.uPrefs.isAlternativeBannerAdsEnabled = Boolean.parseBoolean(jsonObj.getString("isAlternativeBannerAdsEnabled"));
					appModel.uPrefs.alternateBannerAdUrl = jsonObj.getString("alternateBannerAdUrl");
					appModel.uPrefs.isAlternativeFullscreenAdsEnabled = Boolean.parseBoolean(jsonObj.getString("isAlternativeFullscreenAdsEnabled"));
					appModel.uPrefs.alternateFullscreenAdUrl = jsonObj.getString("alternateFullscreenAdUrl");
					appModel.uPrefs.fullScreenAdRefreshRate = Long.parseLong(jsonObj.getString("fullScreenAdRefreshRate"));
					appModel.uPrefs.feedbackUrl =  jsonObj.getString("feedbackUrl");
					appModel.uPrefs.rateAppUrl =  jsonObj.getString("rateAppUrl");
					appModel.uPrefs.gcmProjectId = jsonObj.getString("gcmProjectId");

					// The stored version must be compared before it is overwritten below; a change
					// starts HomePageUpdaterTask with the location and sprite urls.
					if(!appModel.uPrefs.homePageVersion.equals(jsonObj.getString("homePageVersion"))) {
						//If we have new version of home page executing the downloader task...
						HomePageUpdaterTask homePageUpdater = new HomePageUpdaterTask();
						String[] strList = new String[2];
						strList[0] = jsonObj.getString("homePageLocationUrl");
						strList[1] = jsonObj.getString("homePageSpriteUrl");
						// From Honeycomb on, execute runs tasks one after another, so the thread
						// pool executor lets the updater run alongside other tasks.
						if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							homePageUpdater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strList );
						}
						else {
							homePageUpdater.execute(strList );
						}
					}

					appModel.uPrefs.homePageVersion = jsonObj.getString("homePageVersion");
					appModel.uPrefs.homePageLocationUrl = jsonObj.getString("homePageLocationUrl");
					appModel.uPrefs.homePageSpriteUrl = jsonObj.getString("homePageSpriteUrl");
					appModel.uPrefs.userAgentAddition = jsonObj.getString("userAgentAddition");
					//Interstatial Ads
					appModel.uPrefs.admobAccountIdInterstatial = jsonObj.getString("admobAccountIdInterstatial");
					appModel.uPrefs.isInterstatialAdsEnabled = Boolean.parseBoolean(jsonObj.getString("isInterstatialAdsEnabled"));
					//Video Search Site
					appModel.uPrefs.videoSearchSiteUrl1 = jsonObj.getString("videoSearchSiteUrl1");
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
		    }
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Long result)
	{
		// Runs on the UI thread after the fetch; any updateType other than "0", ignoring case, is
		// passed on with its url and text.
		if(!updateType.equalsIgnoreCase("0"))
		{
			//new version found let user know about it...
			appModel.newVersionAvailable(updateType, updateUrl, updateText);
		}
		super.onPostExecute(result);
	}
	
	public static Drawable ImageLoader(String url) 
	{
	   Drawable d = null;
	   try {
	       // Any exception, such as a bad url or content that is not a stream, is logged and
	       // leaves d null.
	       InputStream is = (InputStream) new URL(url)
	               .getContent();
	       d = Drawable.createFromStream(is, "src");

	   } catch (Exception e) {
		   e.printStackTrace();
		   ApplicationModel.appendLog(e.getMessage());
	   }
	   return d;
	}
	
	/**
	 * Reads the stream as UTF-8 line by line and ends every line with \n, so \r\n endings become
	 * \n and non-empty text ends in a newline. A read error is logged and the text read so far is
	 * returned. The stream is closed in finally, and null input gives an empty string.
	 */
	public String convertStreamToString(InputStream inputStream) throws IOException {
        if (inputStream != null) 
        {
            Writer writer = new StringWriter();
            try {
                BufferedReader reader;
				reader = new BufferedReader(
				        new InputStreamReader(inputStream, "UTF-8"), 8192);
				String line;
				while ((line = reader.readLine()) != null) 
				{
		            writer.append(line + "\n");
		        }
			} catch (Exception e) {
				e.printStackTrace();
				ApplicationModel.appendLog(e.getMessage());
			}
            finally 
			{
		        inputStream.close();
            }
            return writer.toString();
        } 
        else 
        {        
            return "";
        }
	}
}
