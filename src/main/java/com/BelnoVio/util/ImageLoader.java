/*
 * Shows pictures in ImageViews, either from a cache keyed by URL or by starting an ImageLoadThread
 * that reports back through an ImageHandler. imageViews records the latest URL requested for each
 * view, and ImageHandler checks it before setting a result, so only the newest request for a view
 * is displayed. The two static loaders build a Drawable from a URL or a file path.
 */
package com.BelnoVio.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class ImageLoader
{
	private static ImageLoader instance = null;
	
    /**
     * Both maps have weak keys wrapped for synchronized access; an entry can disappear once
     * nothing else references its key.
     */
    Map imageViews = null;
	Map imageCache = Collections.synchronizedMap(new WeakHashMap());
    
    private ImageLoader()
    {
        imageViews = Collections.synchronizedMap(new WeakHashMap());
    }
    
    public static ImageLoader getInstance()
    {
    	if(instance == null)
    	{
    		instance = new ImageLoader();
    	}
    	return instance;
    }
    
    static Drawable loadImageFromUrl(String strUrl)
    {    
    	Logger.log("in loadImageFromUrl:" + strUrl);
    	InputStream is = null;
    	try 
    	{
    		URL url = new URL(strUrl);
    		is = (InputStream) url.getContent();
    	} 
    	catch (MalformedURLException e) 
    	{
    		e.printStackTrace();
    	} 
    	catch (IOException e) 
    	{
    		e.printStackTrace();
    	}
    	// Fetch errors are only printed, so the stream passed here may be null.
    	Drawable drawable = Drawable.createFromStream(is,"src");
    	try
    	{
    		if (is != null) is.close();
    	}
    	catch (IOException e)
    	{
    		e.printStackTrace();
    	}
    	return drawable;    
    } 
    
    static Drawable loadImageFromLocal(String strLocal)
    {    
    	Logger.log("in loadImageFromLocal:" + strLocal);
    	
    	FileInputStream fs = null;
    	try 
    	{
    		fs = new FileInputStream(strLocal);
    	} 
    	catch (FileNotFoundException e) 
    	{
    		e.printStackTrace();
    	}
    	
    	// A missing file is only printed, so the stream passed here may be null.
    	Drawable drawable = Drawable.createFromStream(fs,"src");
    	try
    	{
    		if (fs != null) fs.close();
    	}
    	catch (IOException e)
    	{
    		e.printStackTrace();
    	}
    	return drawable;    
    }
    
    public final void display(String pictureUrl, String localImage, ImageView imageView)
    {
    	// A null or empty local path returns at once, leaving the view and imageViews unchanged,
    	// even when pictureUrl is cached.
    	if(localImage == null || localImage.equals(""))
    	{
    		return;
    	}
    	else
    	{
    		ImageHandler imageHandler = new ImageHandler(this, imageView, pictureUrl, localImage);
    		
    		// Recording the URL before any loading makes handlers from earlier requests for this
    		// view ignore their results.
    		imageViews.put(imageView, pictureUrl);
    		Logger.log("imageCache size:" + imageCache.size());
    		Logger.log("m_ImageViews size:" + imageViews.size());
    		Logger.log("m_ImageViews put:" + localImage);
    		
    		// A cache hit sets the image at once on the calling thread; a miss starts a new thread
    		// for each call.
    		if(imageCache.containsKey(pictureUrl))
    		{
    			Drawable drawable = (Drawable)imageCache.get(pictureUrl);
    			imageView.setImageDrawable(drawable);
    			Logger.log("view set:" + localImage);
    		}
    		else
    		{
    			ImageLoadThread loadThread = new ImageLoadThread(this, localImage, pictureUrl, imageHandler);
    			loadThread.start();
    		}
    	}
    }
}
