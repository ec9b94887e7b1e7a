package com.bratedex.poison

import android.app.Application
import android.content.Context

/** The application's context, for code that runs outside any Context (UserOptions, DB). */
lateinit var applicationContext: Context

class App : Application() {

	override fun onCreate() {
		super.onCreate()
		com.bratedex.poison.applicationContext = this
	}
}
