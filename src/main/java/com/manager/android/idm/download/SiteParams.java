/*
 * Holds one visited or searched site and turns it to and from a single "#_#"-joined string; it
 * also derives a host from url and picks display text by actionType.
 */
package com.manager.android.idm.download;

public class SiteParams 
{
	public String url;
	public String domain;
	public String title;
	public int visitCount;
	public int actionType = 0;
	
	/**
	 * Helper function for serializing object instance
	 * @return single string with the fields separated by "#_#"
	 */
	public String Serialize()
	{
		// A null domain or title becomes the text null, which DeSerialize turns back into null;
		// url gets no such mapping.
		String serializedStr = 	url + "#_#" + 
								domain + "#_#" +
								title + "#_#" +
								visitCount + "#_#" +
								actionType;
		return serializedStr;  
	}
	
	public boolean DeSerialize(String str)
	{
		String [] nivax = str.split("#_#");
		// Fewer than five parts returns false and changes nothing, and extra parts are ignored; a
		// count that is not a number throws NumberFormatException.
		if(nivax.length > 4)
		{
			this.url = nivax[0];
			if(nivax[1].equals("null"))
				this.domain = null;
			else
				this.domain = nivax[1];
			if(nivax[2].equals("null"))
				this.title = null;
			else
				this.title = nivax[2];
			this.visitCount = Integer.parseInt(nivax[3]);
			this.actionType = Integer.parseInt(nivax[4]);
			return true;
		}
		else 
		{			
			return false;
		}
	}
	
	public SiteParams()
	{
		
	}
	
	public String setDomain()
	{
		String result = "none"; 
		int nextPathIndex;
		int firstPathIndex;
		if(url != null)
		{
			// Without a scheme the host starts the url, as if its "//" stood just before it.
			firstPathIndex = url.contains("://") ? url.indexOf('/') : -2;
			nextPathIndex = url.indexOf('/',firstPathIndex+2);
			if(nextPathIndex > 0)
			{
				if(url.substring(firstPathIndex+2, nextPathIndex) != null) 
				{
					result = url.substring(firstPathIndex+2,nextPathIndex);
				}
			}
			else {
				if(url.substring(firstPathIndex+2) != null) 
				{
					result = url.substring(firstPathIndex+2);
				}
			}
		}
		return result;
	}
	
	@Override
	public String toString()
	{
		String searchText;
		if(actionType == 0) {
			searchText = url;
		}
		else
		{
			searchText = url;
			// For other action types the text after the last colon is shown, skipping the colon
			// and one more character: "Search: cats" gives cats.
			if(url.length() > searchText.lastIndexOf(":")+2)
			{
				searchText = searchText.substring(searchText.lastIndexOf(":")+2).trim();
			}
			
		}
		return searchText;
	}
	
}
