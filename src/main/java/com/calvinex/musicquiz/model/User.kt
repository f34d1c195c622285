/*
 * Data holder for a user's picture, points and name, with an id that is set after construction.
 */
package com.calvinex.musicquiz.model

import android.support.annotation.Keep

@Keep
data class User(val picture: String? = null, val point: Long? = null, val userName: String? = null) {

    private var id: String? = null

    fun getUserId(): String? = id

    fun setUserId(id: String) {
        this.id = id
    }
}
