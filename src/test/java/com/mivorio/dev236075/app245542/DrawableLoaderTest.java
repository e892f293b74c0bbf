package com.mivorio.dev236075.app245542;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The drawable loader: requests are answered in the order they were queued, from the cache or from
 * the typed array, and an index outside the array gets no answer.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawableLoaderTest
{
    @Test
    public void requestsAreAnsweredInQueueOrderFromCacheOrArray() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        int arrayId = Resources.getSystem().getIdentifier("preloaded_drawables", "array", "android");
        BitmapDrawableCache cache = new BitmapDrawableCache(context);
        cache.putDrawable(2, new ColorDrawable(Color.RED));
        DrawableLoader loader = new DrawableLoader(context, arrayId, cache);

        final List<Integer> answered = new ArrayList<Integer>();
        int[] requests = {1, 2, 100000, 0};
        for (final int id : requests)
        {
            loader.loadDrawable(id, new DrawableCallback()
            {
                @Override
                public void onDrawableLoaded(Drawable drawable)
                {
                    answered.add(id);
                }
            });
        }
        for (int i = 0; i < 100 && answered.size() < 3; i++)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[1, 2, 0]", answered.toString());
        assertTrue(cache.containsDrawable(0) && cache.containsDrawable(1));
    }
}
