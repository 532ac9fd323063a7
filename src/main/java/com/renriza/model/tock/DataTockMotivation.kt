/*
 * Holds a single URL string that other code can only read.
 */
package com.renriza.model.tock

class DataTockMotivation {
    var url: String? = null
        private set
}
