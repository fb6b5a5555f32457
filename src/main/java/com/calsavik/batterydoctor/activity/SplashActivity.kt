/*
 * Runs the launch screen: it starts CommentLoader, StatusLoader and DataFlowLoader, records
 * whether the battery is at 100, and then loads a native ad or asks for permissions before handing
 * off to MainActivity. onCreate posts an 8 s fallback runnable. If the permissions are already
 * held it loads a native ad sized to the screen ratio; otherwise it requests them, and the answer
 * either shows a GDT splash ad or goes straight to main. The onWeightDown callback can also end
 * the screen early. startToMain is the shared exit, and onDestroy removes the pending runnables,
 * the timer and any native ad.
 */
package com.calsavik.batterydoctor.activity

import com.calsavik.batterydoctor.util.getBatteryLevel
import com.calsavik.batterydoctor.util.getScreenHeight
import com.calsavik.batterydoctor.util.getScreenWidth
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.splash.SplashAD
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.ads.AdManager
import com.calsavik.batterydoctor.ads.WeightedRandomPicker
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.battery.PreferenceStore
import com.calsavik.batterydoctor.callback.CommentLoader
import com.calsavik.batterydoctor.callback.DataFlowLoader
import com.calsavik.batterydoctor.callback.StatusLoader
import com.calsavik.batterydoctor.callback.WeightChoiceContract
import com.calsavik.batterydoctor.dialog.CommonDialog
import com.calsavik.batterydoctor.util.checkAndRequestPermissions
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : AppCompatActivity(), WeightChoiceContract.View {
    private var weightChoicePresenter = StatusLoader(this)
    private var configPresenter = CommentLoader()
    // Both permissions are requested together, and onRequestPermissionsResult treats them as one
    // grant: if either is denied, the app goes to main.
    private var mStoragePermission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    // Request code matched in onRequestPermissionsResult; it must stay distinct from
    // requestSettingsCode.
    val requestStorageCode = 8193
    // Matched in onActivityResult, where returning with this code retries loadNativeAd.
    val requestSettingsCode = 8195
    private var mCommonDialog: CommonDialog? = null
    var mHandler = Handler()
    // finishRunnable and fallbackRunnable are separate instances so that each can be removed from
    // mHandler on its own.
    val finishRunnable = SplashFinishRunnable(this)
    val fallbackRunnable = SplashFinishRunnable(this)
    // Destroyed in onDestroy if it has been set.
    var mNativeAd: NativeExpressADView? = null
    var timer = SplashCountdownTimer(this, 4000, 1000)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        configPresenter.load()
        weightChoicePresenter.load()
        // Written as true on every launch, whichever branch follows.
        PreferenceStore.putBoolean("isShowedKaiPing", true)
        val mBatteryLevel = getBatteryLevel()
        // The flag is true only at exactly 100; 99 leaves it false.
        KingApp.fullChargeReached = mBatteryLevel == 100
        // This is the upper bound on the splash: unless onWeightDown removes the runnable or the
        // activity is destroyed, it fires 8000 ms after onCreate.
        mHandler.postDelayed(fallbackRunnable, 8000)
        // The first call only decides whether the ad can load now; when it returns false, the
        // second call is made, and its result arrives in onRequestPermissionsResult.
        if (checkAndRequestPermissions(mStoragePermission, requestStorageCode, false)) {
            loadNativeAd()
        } else {
            checkAndRequestPermissions(mStoragePermission, requestStorageCode)
        }
        tv_splash_jump.setOnClickListener(SplashSkipClickListener(this))
        val dataFlow = DataFlowLoader()
        dataFlow.load()
    }

    private
    fun loadNativeAd() {
        var adWidth = 0
        val windowWidth = getScreenWidth() //获取屏幕宽度
        val windowHeight = getScreenHeight() //获取屏幕 高度
        // The ratio is computed as a Double so it is not truncated; for example, 1080 x 2340 gives
        // about 0.46, which takes the first branch and uses the full width.
        val screenRadio = windowWidth / windowHeight.toDouble()
        when {
            screenRadio <= 0.55 -> adWidth = getScreenWidth() // 接近全面屏
            // For example, 1080 x 1920 gives 0.5625, so the ad is a fixed 320 wide and the second
            // icon layout replaces the first.
            screenRadio < 0.6 && screenRadio > 0.55 -> {
                adWidth = 320
                ll_splash_icon_two.visibility = View.VISIBLE
                ll_splash_icon_one.visibility = View.GONE
            }
            else -> {
                // For example, 1080 x 1800 gives exactly 0.6, so this branch runs and the width is
                // 1080 * 4 / 9 = 480 by integer arithmetic.
                adWidth = getScreenWidth() * 4 / 9
                ll_splash_icon_two.visibility = View.VISIBLE
                ll_splash_icon_one.visibility = View.GONE
            }
        }
        val ad = NativeExpressAD(this, ADSize(adWidth, ADSize.AUTO_HEIGHT), "YOUR_GDT_APP_ID", "YOUR_GDT_NATIVE_POS_ID", SplashAdListener(this))
        ad.loadAD(1)
    }

    fun startToMain() {
        // finish() makes isFinishing true, so any later trigger (fallback, weight callback,
        // permission result) returns here instead of starting MainActivity again.
        if (!isPageAvailable(this)) return
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(0, 0)
        finish()
    }

    fun isPageAvailable(activity: Activity?) = activity != null && !activity.isFinishing


    fun randomAd() {
        val weightGdt = PreferenceStore.getInt("weightGdt")
        val weightBaidu = PreferenceStore.getInt("weightBaidu")
        val weightAdmob = PreferenceStore.getInt("weightAdmob")
        // Only sources with a nonzero stored weight are added, so a weight of 0 removes that
        // source from the draw entirely.
        val choiceMap = ArrayList<HashMap<String, Any>>()
        if (weightGdt != 0) {
            val choiceGdt = HashMap<String, Any>()
            choiceGdt["ChoiName"] = "Gdt"//名称
            choiceGdt["Weight"] = weightGdt//权重
            choiceMap.add(choiceGdt)
        }
        if (weightBaidu != 0) {
            val choiceBaidu = HashMap<String, Any>()
            choiceBaidu["ChoiName"] = "Baidu"
            choiceBaidu["Weight"] = weightBaidu
            choiceMap.add(choiceBaidu)
        }
        if (weightAdmob != 0) {
            val choiceAdm = HashMap<String, Any>()
            choiceAdm["ChoiName"] = "admob"
            choiceAdm["Weight"] = weightAdmob
            choiceMap.add(choiceAdm)
        }
        val weightRandomPicker = WeightedRandomPicker()
        val selectKey = weightRandomPicker.pick(choiceMap)
        // If the picked key matches none of these branches, nothing happens here.
        when (selectKey) {
            "Gdt" -> {
                if (checkAndRequestPermissions(mStoragePermission, requestStorageCode, false)){
                    showGdtAd()
                }else{
                    checkAndRequestPermissions(mStoragePermission, requestStorageCode)
                }
            }
            "Baidu" -> {
            }
            "admob" -> {
                showAdmobAd()
            }
        }
    }

    fun showAdmobAd() {
        var pollAd: com.google.android.gms.ads.InterstitialAd? = AdManager.getInstance().pollAd()
        // With no ad queued, it goes straight to main using the slide animations rather than
        // startToMain's zero animation.
        if (pollAd == null) {
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
            finish()
        } else {
            pollAd.show()
            // The listener is attached after show() is called.
            pollAd.setAdListener(SplashAdCallback(this))
        }
    }

    /**
     * 腾讯开屏广告
     */
    fun showGdtAd() {
        // splash_container is the view the SDK draws the ad into.
        val spalshListener = SplashListener(this)
        val splashAd = SplashAD(this, splash_container, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID", spalshListener)
    }


    override fun onWeightDown(state: Int) {
        if (!isPageAvailable(this)) return
        // Only state 3 (a bad network) navigates; state 2 does nothing. The 8 s fallback is
        // removed first so it cannot start main a second time.
        if (state == 3) {
            mHandler.removeCallbacks(fallbackRunnable)
            startToMain()
        }

    }

    override fun onWeightUp(percent: Int) {
    }

    // This is left empty so the back key cannot leave the splash screen.
    override fun onBackPressed() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            requestSettingsCode -> {
                loadNativeAd()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mNativeAd?.destroy()
        // Removing both runnables stops a delayed callback from running against a destroyed
        // activity.
        mHandler.removeCallbacks(finishRunnable)
        mHandler.removeCallbacks(fallbackRunnable)
        timer.cancel()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            requestStorageCode -> {
                var flag = grantResults.isNotEmpty()
                // A single denied permission counts as a refusal, and so does an empty
                // grantResults.
                for (i in grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        flag = false
                        break
                    }
                }
                // On a full grant this shows the splash ad rather than the native ad that onCreate
                // loads; on a refusal it skips ads and goes to main.
                if (flag) {
                    showGdtAd()
                } else {
                    startToMain()
                }
            }
        }
    }
}
