/*
 * Names two fetch modes, RELOAD and PAGINATE, as plain constants.
 */
package com.renriza.kotlin.enums

enum class FetchType {
    RELOAD,
    PAGINATE
}
