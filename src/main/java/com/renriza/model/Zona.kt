package com.renriza.model

class Zona {
    /**
     * Every field is public. The zone values are plain fields (no accessors), so the setters below
     * can keep their names.
     */
    var iszona: Boolean = false
    @JvmField var distance: String? = null
    @JvmField var name: String? = null
    @JvmField var upor: String? = null
    @JvmField var long: String? = null
    @JvmField var rad: String? = null
    @JvmField var lat: String? = null
    @JvmField var logo: String? = null
    var gsid = ""

    fun setDistance(distance: String?) {
        this.distance = distance
    }

    fun setName(name: String?) {
        this.name = name
    }

    fun setUpor(upor: String?) {
        this.upor = upor
    }

    fun setLong(long_: String?) {
        this.long = long_
    }

    fun setRad(rad: String?) {
        this.rad = rad
    }

    fun setLogo(logo: String?) {
        this.logo = logo
    }

    fun setLat(lat: String?) {
        this.lat = lat
    }

    /**
     * These are the web-service keys. gsid is read under "cid".
     */
    companion object {
        private val WS_DISTANCE = "distance"
        private val WS_NAME = "name"
        private val WS_UPOR = "upor"
        private val WS_ULONG = "long"
        private val WS_RAD = "rad"
        private val WS_LAT = "lat"
        private val WS_GSID = "cid"
        private val WS_LOGO = "logo"
    }

    /**
     * Leaves out logo, gsid and iszona.
     */
    override fun toString(): String {
        return "ClassPojo [distance = $distance, name = $name, upor = $upor, long = $long, rad = $rad, lat = $lat]"
    }
}
