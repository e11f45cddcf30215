/*
 * Holds a social-login user's profile fields, credentials and tokens as nullable strings, plus a
 * login type, and moves them through Android Parcels. writeToParcel and CREATOR handle the
 * thirteen values in one fixed order, so the two sides must be changed together.
 * toOldSocialUserInfo sends the instance through the converter to build the gtsdk type.
 */
package vng.com.sdk.core.data.models

import android.os.Parcel
import android.os.Parcelable
import vng.com.gtsdk.core.model.SocialUserInfo as OldSocialUserInfo
import vng.com.sdk.internal.core.data.models.ModelInfoImpl
import vng.com.sdk.internal.core.enums.a as LoginType
import vng.com.sdk.internal.o9 as ModelConverter

open class SocialUserInfo(
    @JvmField val userID: String? = null,
    val tokenForBusiness: String? = null,
    val userToken: String? = null,
    @JvmField val name: String? = null,
    @JvmField val email: String? = null,
    @JvmField val birthday: String? = null,
    @JvmField val gender: String? = null,
    @JvmField val avatarImageURL: String? = null,
    internal val loginType: LoginType = LoginType.UNKNOWN,
    val password: String? = null,
    val confirmPassword: String? = null,
    val clientID: String? = null,
    val accessToken: String? = null,
) : ModelInfoImpl() {

    // Converts this model into the legacy gtsdk model.
    internal fun toOldSocialUserInfo(): OldSocialUserInfo {
        // The converter's a is applied twice: first to this instance, then its result is passed
        // again with the gtsdk class as the target type.
        val converter = ModelConverter.a_3
        return converter.a(converter.a(this), OldSocialUserInfo::class.java)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<SocialUserInfo> {
            // Reads strings in exactly the order writeToParcel writes them. Adding, removing or
            // reordering a field on only one side shifts every later value into the wrong
            // property.
            override fun createFromParcel(source: Parcel) = with(source) {
                // The ninth string must be a LoginType constant name. A null fails the !! check,
                // and an unknown name makes valueOf throw.
                SocialUserInfo(
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    LoginType.valueOf(readString()!!),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<SocialUserInfo>(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(userID)
        writeString(tokenForBusiness)
        writeString(userToken)
        writeString(name)
        writeString(email)
        writeString(birthday)
        writeString(gender)
        writeString(avatarImageURL)
        // Writes the enum constant's name, which createFromParcel later hands to
        // LoginType.valueOf.
        writeString(loginType.name)
        writeString(password)
        writeString(confirmPassword)
        writeString(clientID)
        writeString(accessToken)
    }
}
