/*
 * Sets a loaded Drawable on its ImageView on the handler's thread, but only while the loader's
 * imageViews map still links that view to this handler's URL. This way a view that has since been
 * asked for another picture is not overwritten by a late result.
 */
package com.BelnoVio.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class ImageHandler extends Handler
{
    private final ImageView imgView;
    private final String url;
    private final String sLocalImage;
    final ImageLoader loader;
    
    ImageHandler(ImageLoader imageLoader, ImageView imageView, String pictureUrl, String localImage)
    {
    	loader = imageLoader;
        imgView = imageView;
        url = pictureUrl;
        sLocalImage = localImage;
    }
    
    @Override
    public final void handleMessage(Message message)
    {
        String s = (String)loader.imageViews.get(imgView);
        // A message without a Drawable is ignored and leaves the view unchanged.
        if(s != null && s.equals(url) && message.obj != null)
        {
            imgView.setImageDrawable((Drawable)message.obj);
            Logger.log("m_ImageViews sLocalImage:" + sLocalImage);
        }
    }
}
