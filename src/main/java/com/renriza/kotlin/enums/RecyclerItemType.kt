/*
 * Plain constants HEADER, FOOTER and ITEM, with no fields or methods.
 */
package com.renriza.kotlin.enums

enum class RecyclerItemType { HEADER, FOOTER, ITEM }
