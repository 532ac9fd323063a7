/*
 * Callback contract for place and category data; every method has an empty default body, so
 * implementers override only what they need.
 */
package com.renriza.kotlin.interfaces

import com.renriza.model.Place

interface PlacesDataListener {
    fun fetchPlaceDataWith(companyCategoryIdentifier: String, companyIdentifier:String) {

    }
    fun fetchCategoryDataWith(companyIdentifier: String) {

    }

    fun updatePlacesData(placeList: ArrayList<Place>, updateFrom: String) {

    }

    fun updateCompanyIdentifier(companyIdentifier: String) {

    }
}
