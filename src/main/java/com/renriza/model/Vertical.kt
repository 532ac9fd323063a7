package com.renriza.model

/**
 * The setters are private, so values come from inside the class or from reflection-based
 * deserialization.
 */
class Vertical {
    /**
     * @return The verticalCountUsedZone
     */
    var vertical_count_used_zone: String? = null
        private set
    /**
     * @return The verticalIconographyId
     */
    var vertical_iconography_id: String? = null
        private set
    /**
     * @return The verticalId
     */
    var vertical_id: String? = null
        private set
    /**
     * @return The verticalName
     */
    var vertical_name: String? = null
        private set

}
