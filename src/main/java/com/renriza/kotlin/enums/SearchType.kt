/*
 * Five plain search-category constants; no fields or methods are attached.
 */
package com.renriza.kotlin.enums

enum class SearchType { USER, COMPANY, PLACE, COMPANYSUBSIDIARY, FLIGHTS }
