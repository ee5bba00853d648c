package com.raltavel;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads a cursor off the main thread and keeps it until a newer one replaces it, closing the cursors
 * it no longer delivers. Subclasses supply the query in loadInBackground.
 */
public abstract class ReadingsCursorLoader extends AsyncTaskLoader<Cursor>
{
    Cursor cursor;

    public ReadingsCursorLoader(Context context)
    {
        super(context);
    }

    @Override
    public void deliverResult(Cursor c)
    {
        // A result that arrives after a reset has nobody to go to.
        if (isReset())
        {
            if (c != null)
                c.close();
            return;
        }

        Cursor old = cursor;
        cursor = c;

        if (isStarted())
            super.deliverResult(c);

        if (old != null && old != c && !old.isClosed())
            old.close();
    }

    @Override
    protected void onStartLoading()
    {
        if (cursor != null)
            deliverResult(cursor);
        if (takeContentChanged() || cursor == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading()
    {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor c)
    {
        if (c != null && !c.isClosed())
            c.close();
    }

    @Override
    protected void onReset()
    {
        super.onReset();

        onStopLoading();

        if (cursor != null && !cursor.isClosed())
            cursor.close();
        cursor = null;
    }
}
