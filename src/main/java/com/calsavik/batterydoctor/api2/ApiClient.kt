/*
 * Each call picks one of three service builders from util: getDownloadApi, wrapped with the
 * progress callback, for files; getAdApi for the status request; and getApi for the rest. The
 * download is handed to a FileSaveObserver subscribed on the IO side only, while every other
 * answer is subscribed on IO and observed on the main thread. The app instance is read afresh from
 * KingApp.instance on every call.
 */
package com.calsavik.batterydoctor.api2

import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.battery.AppSettings
import com.calsavik.batterydoctor.net.AdRequestObserver
import com.calsavik.batterydoctor.net.FileSaveObserver
import com.calsavik.batterydoctor.net.StringResponseObserver
import com.calsavik.batterydoctor.net.progress.ProgressCallback
import com.calsavik.batterydoctor.util.getAdApi
import com.calsavik.batterydoctor.util.getApi
import com.calsavik.batterydoctor.util.getDownloadApi
import com.calsavik.batterydoctor.util.getVersionCode
import com.calsavik.batterydoctor.util.getVersionName
import com.calsavik.batterydoctor.util.subscribeOnIo
import com.calsavik.batterydoctor.util.subscribeOnIoObserveMain
import java.io.File

/**
 * Sends the app's requests. Each ApiRequests method sends the one request whose answer its
 * observer parses (the loaders in callback/ pick the method), with the app's own package, version
 * and channel as parameters; answers reach the observer on the main thread.
 */
class ApiClient : ApiRequests {

    /**
     * Read through KingApp.instance on each use, so a request sent before Application.onCreate
     * throws, because the lateinit is not yet set.
     */
    private val app: KingApp
        get() = KingApp.instance

    /** Saves url to localPath; the Range asks only for the bytes not yet in localPath. */
    override fun startDownload(timestamp: Long, url: String, localPath: String, callback: ProgressCallback) {
        // With 1048576 bytes already in localPath, the header is bytes=1048576-; a missing file
        // has length 0, so the header bytes=0- asks for the whole file.
        getDownloadApi(callback).downloadFile("bytes=${File(localPath).length()}-", url)
                .subscribeOnIo(FileSaveObserver(localPath))
    }

    /** Status (StatusLoader). */
    override fun requestParameters(networkBodyObserver: AdRequestObserver) {
        // This is the only request that uses getAdApi and an AdRequestObserver; it sends the
        // package and version name but no channel.
        getAdApi().getParameters(app.packageName, app.getVersionName()).subscribeOnIoObserveMain(networkBodyObserver)
    }

    /** Own-sale list (WhitelistLoader). */
    override fun requestAdList(stringResponseObserver: StringResponseObserver) {
        // The version name is the only parameter, as it is in requestPushMessage.
        getApi().getAdList(app.getVersionName()).subscribeOnIoObserveMain(stringResponseObserver)
    }

    /** Weather by location (WeatherLoader.loadByLocation). */
    override fun requestWeather(location: String, stringResponseObserver: StringResponseObserver) {
        getApi().getWeather(location, app.packageName, app.getVersionName(), AppSettings.channel)
                .subscribeOnIoObserveMain(stringResponseObserver)
    }

    /** Config: comment text and life-service URL (CommentLoader). */
    override fun requestConfigParam(stringResponseObserver: StringResponseObserver) {
        getApi().getConfigParam(app.packageName, app.getVersionName(), AppSettings.channel)
                .subscribeOnIoObserveMain(stringResponseObserver)
    }

    /** Weather by IP (WeatherLoader.loadByIp). */
    override fun requestWeatherByIp(ip: String, stringResponseObserver: StringResponseObserver) {
        getApi().getWeatherByIp(ip, app.packageName, app.getVersionName(), AppSettings.channel)
                .subscribeOnIoObserveMain(stringResponseObserver)
    }

    /** Data-flow promotion (DataFlowLoader). */
    override fun requestPushMessage(stringResponseObserver: StringResponseObserver) {
        getApi().getPushMessage(app.getVersionName()).subscribeOnIoObserveMain(stringResponseObserver)
    }

    /** Update check (UpdateLoader). */
    override fun requestAppUpdate(stringResponseObserver: StringResponseObserver) {
        // The update check sends the version code rather than the name, together with the package
        // and channel.
        getApi().getAppUpdate(app.getVersionCode(), app.packageName, AppSettings.channel)
                .subscribeOnIoObserveMain(stringResponseObserver)
    }
}
