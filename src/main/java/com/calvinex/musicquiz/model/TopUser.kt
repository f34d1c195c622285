/*
 * Data holder for a scored user entry with nullable fields, plus an id that is set after
 * construction.
 */
package com.calvinex.musicquiz.model

import android.support.annotation.Keep

@Keep
data class TopUser(val category: String? = null, val picture: String? = null, val point: Int? = null, val userName: String? = null) {

    /**
     * Because id is declared in the body, it is left out of the generated equals, hashCode, copy
     * and toString.
     */
    private var id: String? = null

    fun getUserId(): String? = id

    fun setUserId(id: String) {
        this.id = id
    }
}
