/*
 * Holds a zone stock's id, name, cover and logo URLs, read-only from outside.
 */
package com.renriza.model

class ZoneTockAll {

    var zonestock_cover_url: String? = null
        private set

    var zonestock_id: String? = null
        private set

    var zonestock_logo_url: String? = null
        private set

    var zonestock_name: String? = null
        private set

}
