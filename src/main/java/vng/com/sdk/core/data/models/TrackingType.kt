/*
 * Models tracking destinations as subclasses that each carry an optional prefix, with ALL as a
 * single object whose prefix is null. Identity depends only on name(): equals and hashCode both
 * use it, so any two instances of one subclass match whatever their prefix.
 */
package vng.com.sdk.core.data.models

abstract class TrackingType(open val prefix: String? = null) {

    class APPSFLYER(override val prefix: String? = null) : TrackingType(prefix) {
        override fun name() = "APPSFLYER"
    }

    class APPSFLYER_AD_REVENUE(override val prefix: String? = null) : TrackingType(prefix) {
        override fun name() = "APPSFLYER_AD_REVENUE"
    }

    class FACEBOOK(override val prefix: String? = null) : TrackingType(prefix) {
        override fun name() = "FACEBOOK"
    }

    class FIREBASE(override val prefix: String? = null) : TrackingType(prefix) {
        override fun name() = "FIREBASE"
    }

    class VNGGAMESID(override val prefix: String? = null) : TrackingType(prefix) {
        override fun name() = "VNGGAMESID"
    }

    class PASS(override val prefix: String? = null) : TrackingType(prefix) {
        override fun name() = "PASS"
    }

    class CLEVERTAP(override val prefix: String? = null) : TrackingType(prefix) {
        override fun name() = "CLEVERTAP"
    }

    object ALL : TrackingType() {
        override fun name() = "ALL"
    }

    abstract fun name(): String

    /**
     * Hashing the name keeps hashCode in line with equals, so APPSFLYER("a") and APPSFLYER("b")
     * fall on one key in a HashSet or HashMap. A null or non-TrackingType argument makes equals
     * return false.
     */
    override fun hashCode() = name().hashCode()

    // Two tracking types are equal when their names match, regardless of prefix.
    override fun equals(other: Any?) = (other as? TrackingType)?.name().equals(name())
}
