package com.renriza.model

class Zona {
    /**
     * iszona and gsid are the only publicly readable fields; the rest can only be written through
     * the setters.
     */
    var iszona: Boolean = false
    private var distance: String? = null
    private var name: String? = null
    private var upor: String? = null
    private var long_: String? = null
    private var rad: String? = null
    private var lat: String? = null
    private var logo: String? = null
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
        this.long_ = long_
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
     * These are the web-service keys. gsid is read under "cid" and long_ under "long".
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
        return "ClassPojo [distance = $distance, name = $name, upor = $upor, long = $long_, rad = $rad, lat = $lat]"
    }
}
