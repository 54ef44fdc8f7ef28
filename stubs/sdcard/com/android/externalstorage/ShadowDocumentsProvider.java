// Part of the SD-card stand-in: Robolectric's content resolver hands DocumentFile's queries to a
// provider's older query forms, which DocumentsProvider refuses. This shadow passes both on to the
// form that a device's resolver calls.
package com.android.externalstorage;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.DocumentsProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(DocumentsProvider.class)
public class ShadowDocumentsProvider {

    @RealObject
    private DocumentsProvider mProvider;

    @Implementation
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                           String sortOrder) {
        return mProvider.query(uri, projection, (Bundle) null, null);
    }

    @Implementation
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                           String sortOrder, CancellationSignal signal) {
        return mProvider.query(uri, projection, (Bundle) null, signal);
    }
}
