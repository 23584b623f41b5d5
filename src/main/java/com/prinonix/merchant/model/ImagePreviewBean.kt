/*
 * Carries one preview picture between screens as a Parcelable, holding a local uri, a url, or
 * both, each possibly null.
 */
package com.prinonix.merchant.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/** A picture to preview, by local uri or by url. */
class ImagePreviewBean(val uri: Uri?, val url: String?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        dest.writeString(url)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImagePreviewBean> {
            // Reads fields back in the order writeToParcel wrote them: the uri first, using the
            // Uri class loader, then the url.
            override fun createFromParcel(source: Parcel) =
                ImagePreviewBean(source.readParcelable(Uri::class.java.classLoader), source.readString())

            override fun newArray(size: Int) = arrayOfNulls<ImagePreviewBean>(size)
        }
    }
}
