/*
 * Equality covers all six fields, the private ones included; only interest_me can change.
 */
package com.renriza.kotlin.model

data class Interest(val interest_id: String, val interest_name: String, val interest_color: String, private val interest_iconography_id: String, private val interest_category_id: String, var interest_me: String?)
