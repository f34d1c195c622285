/*
 * Data holder for a quiz category, with every field nullable and defaulted to null.
 */
package com.calvinex.musicquiz.model

import android.support.annotation.Keep

@Keep
data class Category(val categoryType: Int? = null, val id: String? = null, val img: String? = null, val name: String? = null, val order: Int? = null, val url: String? = null){
}
