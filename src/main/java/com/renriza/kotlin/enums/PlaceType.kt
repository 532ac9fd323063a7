/*
 * Three plain place-kind constants with no fields or methods.
 */
package com.renriza.kotlin.enums

enum class PlaceType { ZONE, CLOSE, GOOGLE }
