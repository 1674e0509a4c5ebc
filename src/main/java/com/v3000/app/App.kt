package com.v3000.app

import android.app.Application
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.v3000.app.model.WebsitesLoader

class App : Application() {

  companion object {
    lateinit var instance: App
      private set
  }

  private val TAG = "V3000App"
  private val mForceUpdate = MutableLiveData(false)
  val forceUpdate: LiveData<Boolean> = mForceUpdate
  private val mInitialized = MutableLiveData(false)
  val initialized: LiveData<Boolean> = mInitialized


  lateinit var remoteConfig: RemoteConfig

  init {

    // Assigned during construction, before onCreate, so instance is set once the Application
    // object exists.
    instance = this
  }


  override fun onCreate() {
    super.onCreate()
    Log.d(TAG, "onCreate: ")
    remoteConfig = RemoteConfig()

    // Fetch remote config off the main thread, then finish setup on the main thread
    Thread {
      val res = remoteConfig.fetchAndActivate()
      Log.d(TAG, "onCreate: res: $res")
      ContextCompat.getMainExecutor(this).execute {
        Log.d(TAG, "onCreate: init websites")
        WebsitesLoader.init(this)
        // LiveData.value must be set on the main thread, hence the executor hop.
        mInitialized.value = true
        val config = remoteConfig.getAppUpdateConfig()
        // Strictly greater than the version code, so a value equal to it never forces an update.
        if (config.active && config.versionLowerThan > BuildConfig.VERSION_CODE) {
          mForceUpdate.value = true
        }
      }
    }.start()

  }


}
