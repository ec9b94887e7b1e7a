package com.bratedex.poison.sources

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/** A chapter of the watch history, imported from another app. */
@Parcelize
@Entity(tableName = "chapters")
data class ChapterEntry(@PrimaryKey val link: String) : Parcelable
