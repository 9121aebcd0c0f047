/*
 * Hands a bitmap carried in a Message to an ILoaderListener, on the thread of the handler's
 * Looper.
 */
package com.brarilor.friend91.net;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public   class NormalLoaderHandler extends Handler
{  
	public NormalLoaderHandler(ILoaderListener listener)
	{
		callback = listener;
	}
    public interface ILoaderListener
    {
    	void onloaded(Bitmap bitmap);
    }
    private ILoaderListener callback;
    
    @Override
    public void handleMessage( Message msg ) {
        switch ( msg.what ) {
            // Only what 0 is handled. The bitmap is read from the data bundle under a fixed key,
            // and a null listener drops it.
            case 0:
                Bitmap bitmap = msg.getData().getParcelable("droidfu:extra_bitmap");
                if(callback != null)
                	callback.onloaded(bitmap);
                break;
        }
    }
}
