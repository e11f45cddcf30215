/*
 * An IronAdapter subclass tagged "UnityAds" with no fields of its own, so its Parcel form is a
 * single int.
 */
package vng.com.sdk.core.data.models

import android.os.Parcel
import android.os.Parcelable

class UnityAdsAdapter : IronAdapter() {

    override fun getTag() = "UnityAds"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UnityAdsAdapter> {
            override fun createFromParcel(source: Parcel): UnityAdsAdapter {
                source.readInt()
                return UnityAdsAdapter()
            }

            override fun newArray(size: Int): Array<UnityAdsAdapter?> {
                return arrayOfNulls(size)
            }
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * createFromParcel reads this int and ignores it, so writes and reads stay the same size.
     * Every restore builds a fresh UnityAdsAdapter.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }
}
