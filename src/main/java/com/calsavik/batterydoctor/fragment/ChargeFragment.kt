/*
 * Shows battery charge status in a fragment: a battery gauge, remaining-time text, three
 * charging-stage circles with matching icons, and a tip popup anchored to a button. onCreateView
 * inflates the layout once and reuses it. onActivityCreated wires the tip button, builds the popup
 * and runs the first refresh. updateChargeState is the central refresh: resumeAnim calls it with
 * the activity's live level and charging state, while pauseAnim draws the gauge as not charging
 * and turns all stage circles off. The full-charge countdown relies on AppSettings.chargeStartTime
 * and KingApp.fullChargeReached, which are held outside the fragment.
 */
package com.calsavik.batterydoctor.fragment

import com.calsavik.batterydoctor.util.dipToPx
import com.calsavik.batterydoctor.util.getBatteryLevel
import com.calsavik.batterydoctor.util.isCharging
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.battery.AppSettings
import com.calsavik.batterydoctor.battery.BatteryInfo
import com.calsavik.batterydoctor.widget.BatteryView
import com.calsavik.batterydoctor.widget.CircleProgressSmallView

class ChargeFragment : Fragment(), View.OnClickListener {

    companion object {
        fun newInstance(): ChargeFragment {
            return ChargeFragment()
        }
    }

    /**
     * Stays null until onActivityCreated builds it, and onClick dereferences it with !!, so clicks
     * must come after that step.
     */
    private var tipPopup: PopupWindow? = null
    /**
     * Cached root view, so the layout is inflated only once per fragment instance even when its
     * view is recreated.
     */
    private var mView: View? = null

    /**
     * The arguments drive only the gauge and the time text. The stage circles re-read the level
     * and charging state from the activity, so the two parts can disagree if the caller passes
     * other values. Beyond the gauge, nothing changes while the fragment is detached, and
     * requireView throws if the view does not exist yet.
     */
    fun updateChargeState(percent: Int, isCharging: Boolean) {
        val batteryView: BatteryView? = view?.findViewById(R.id.batteryView)
        if (batteryView != null) {
            batteryView!!.updatePowerLeft(percent, isCharging)
        }
        if (null != activity) {

            // While charging, the text shows hours and minutes until full. Otherwise it shows the
            // estimated screen time left.
            if (isCharging) {
                this.requireView().findViewById<TextView>(R.id.leftTimeTip).setText(resources.getString(R.string.charge_left_time_hint))
                this.requireView().findViewById<TextView>(R.id.leftHour).setText(BatteryInfo.getRemainingHours(activity!!).toString())
                this.requireView().findViewById<TextView>(R.id.leftMinute).setText(BatteryInfo.getRemainingMinutes(activity!!).toString())
            } else {
                this.requireView().findViewById<TextView>(R.id.leftTimeTip).setText(resources.getString(R.string.power_left_time_hint))
                this.requireView().findViewById<TextView>(R.id.leftHour).setText(BatteryInfo.getEstimatedScreenTime(activity!!).toString())
                this.requireView().findViewById<TextView>(R.id.leftMinute).setText(BatteryInfo.getScreenUsageMinutes(activity!!).toString())
            }

            // Picks one of three stages by level. Each branch checks its own circle, switches the
            // other two off and swaps the icons to match.
            if (activity!!.isCharging()) {
                val level = activity!!.getBatteryLevel()
                // A level of exactly 80 lands here, because this branch is tested first. Returning
                // from this branch skips the final step that makes the time box visible.
                if (level <= 80) {
                    KingApp.fullChargeReached = false
                    this.requireView().findViewById<CircleProgressSmallView>(R.id.charge_state_1).update(true)
                    this.requireView().findViewById<CircleProgressSmallView>(R.id.charge_state_2).update(false)
                    this.requireView().findViewById<CircleProgressSmallView>(R.id.charge_state_3).update(false)

                    this.requireView().findViewById<ImageView>(R.id.charge_state_1_image).setImageResource(R.drawable.icon_charge_state_1_checked)
                    this.requireView().findViewById<ImageView>(R.id.charge_state_2_image).setImageResource(R.drawable.icon_charge_state_2)
                    this.requireView().findViewById<ImageView>(R.id.charge_state_3_image).setImageResource(R.drawable.icon_charge_state_3)
                    return
                } else if (80 <= level && 99 >= level) {
                    KingApp.fullChargeReached = false
                    this.requireView().findViewById<CircleProgressSmallView>(R.id.charge_state_1).update(false)
                    this.requireView().findViewById<CircleProgressSmallView>(R.id.charge_state_2).update(true)
                    this.requireView().findViewById<CircleProgressSmallView>(R.id.charge_state_3).update(false)

                    this.requireView().findViewById<ImageView>(R.id.charge_state_1_image).setImageResource(R.drawable.icon_charge_state_1)
                    this.requireView().findViewById<ImageView>(R.id.charge_state_2_image).setImageResource(R.drawable.icon_charge_state_2_checked)
                    this.requireView().findViewById<ImageView>(R.id.charge_state_3_image).setImageResource(R.drawable.icon_charge_state_3)
                    return
                } else if (level >= 100) {
                    this.requireView().findViewById<CircleProgressSmallView>(R.id.charge_state_1).update(false)
                    this.requireView().findViewById<CircleProgressSmallView>(R.id.charge_state_2).update(false)
                    this.requireView().findViewById<CircleProgressSmallView>(R.id.charge_state_3).update(true)

                    this.requireView().findViewById<ImageView>(R.id.charge_state_1_image).setImageResource(R.drawable.icon_charge_state_1)
                    this.requireView().findViewById<ImageView>(R.id.charge_state_2_image).setImageResource(R.drawable.icon_charge_state_2)
                    this.requireView().findViewById<ImageView>(R.id.charge_state_3_image).setImageResource(R.drawable.icon_charge_state_3_checked)

                    // Zero means no timestamp yet. The first refresh that sees 100% while charging
                    // records it, so the countdown measures time since full charge was first seen.
                    if (AppSettings.chargeStartTime == 0L) {
                        AppSettings.chargeStartTime = System.currentTimeMillis()
                    }

                    // once full, count down up to 10 minutes before showing the full-charge tip
                    val diffMin = (System.currentTimeMillis() - AppSettings.chargeStartTime) / 1000 / 60
                    // The countdown is skipped once more than 10 whole minutes have passed or the
                    // full-charge flag is set. The flag is cleared only by the charging branches
                    // below 100%, so once set it stays set while the battery holds at full.
                    if (diffMin > 10 || KingApp.fullChargeReached) {
                        // Replaces the time text with the full-charge tip and hides the
                        // hour/minute box.
                        this.requireView().findViewById<TextView>(R.id.leftTimeTip).setText(resources.getString(R.string.charge_full_tip))
                        this.requireView().findViewById<LinearLayout>(R.id.leftTimeBox).setVisibility(View.GONE)
                        return
                    } else {
                        // Countdown case, using integer minutes. For example, 3 minutes elapsed
                        // shows 0 h 7 min. Because division truncates, 10 min 59 s still gives
                        // diffMin 10 and shows 0 min, and the tip only appears once diffMin
                        // reaches 11.
                        this.requireView().findViewById<TextView>(R.id.leftTimeTip).setText(resources.getString(R.string.power_left_time_hint))
                        this.requireView().findViewById<TextView>(R.id.leftHour).setText("0")
                        this.requireView().findViewById<TextView>(R.id.leftMinute).setText((10 - diffMin).toString())
                    }
                }
            } else {
                // Not charging: every stage is off and the timestamp is reset, so the next full
                // charge restarts the 10-minute countdown.
                this.requireView().findViewById<CircleProgressSmallView>(R.id.charge_state_1).update(false)
                this.requireView().findViewById<CircleProgressSmallView>(R.id.charge_state_2).update(false)
                this.requireView().findViewById<CircleProgressSmallView>(R.id.charge_state_3).update(false)

                this.requireView().findViewById<ImageView>(R.id.charge_state_1_image).setImageResource(R.drawable.icon_charge_state_1)
                this.requireView().findViewById<ImageView>(R.id.charge_state_2_image).setImageResource(R.drawable.icon_charge_state_2)
                this.requireView().findViewById<ImageView>(R.id.charge_state_3_image).setImageResource(R.drawable.icon_charge_state_3)
                AppSettings.chargeStartTime = 0
            }
            // Only the not-charging path and the full-charge countdown reach this line. The early
            // returns above leave the box's visibility as it was.
            this.requireView().findViewById<LinearLayout>(R.id.leftTimeBox).setVisibility(View.VISIBLE)
        }


    }

    /**
     * Each view lookup is null-checked, so missing views are skipped. The gauge gets the live
     * level with charging forced to false, which stops its charging display.
     */
    fun pauseAnim() {
        val batteryView: BatteryView? = view?.findViewById(R.id.batteryView)
        if (batteryView != null) {
            batteryView.updatePowerLeft(activity!!.getBatteryLevel(), false)
        }

        val circle1: CircleProgressSmallView? = view?.findViewById(R.id.charge_state_1)
        if (circle1 != null) {
            circle1.update(false)
        }

        val circle2: CircleProgressSmallView? = view?.findViewById(R.id.charge_state_2)
        if (circle2 != null) {
            circle2.update(false)
        }

        val circle3: CircleProgressSmallView? = view?.findViewById(R.id.charge_state_3)
        if (circle3 != null) {
            circle3.update(false)
        }
    }

    /**
     * Re-reads the live level and charging state, and does nothing while the fragment is detached.
     */
    fun resumeAnim() {
        if (null != activity) {
            updateChargeState(activity!!.getBatteryLevel(), activity!!.isCharging())
        }
    }

    /**
     * The popup must exist before the button can be clicked. The initial refresh runs last, once
     * the view and listeners are in place.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        this.requireView().findViewById<ImageView>(R.id.tipBtn).setOnClickListener(this)

        //初始化PopupWindow
        val popupView = layoutInflater.inflate(R.layout.popup_charge_tip, null)
        // The popup is 260 dp wide. onClick uses this width to place the popup to the left of the
        // button.
        val width = context!!.dipToPx(260f)
        tipPopup = PopupWindow(popupView, width, LinearLayout.LayoutParams.WRAP_CONTENT, false)
        tipPopup!!.setAnimationStyle(R.style.tipPopupStyle)
        tipPopup!!.setFocusable(true)
        tipPopup!!.setOutsideTouchable(true)
        tipPopup!!.setBackgroundDrawable(BitmapDrawable())
        tipPopup!!.setOnDismissListener(TipDismissListener(this@ChargeFragment))


        updateChargeState(activity!!.getBatteryLevel(), activity!!.isCharging())
    }

    override fun onClick(v: View?) {
        var id = v!!.id
        when (id) {
            R.id.tipBtn -> {
                var loc = IntArray(2);
                this.requireView().findViewById<ImageView>(R.id.tipBtn).getLocationOnScreen(loc)
                // Places the popup's right edge at the button's left x, 20 dp below the button's
                // top. For example, with the button at x = 900 px and density 3, the width is 780
                // px, so the popup's left edge sits at 120 px.
                tipPopup!!.showAtLocation(this.requireView().findViewById<ImageView>(R.id.tipBtn), Gravity.NO_GRAVITY, loc[0] - tipPopup!!.width, loc[1] + context!!.dipToPx(20f))
                // The button shows its checked icon while the popup is open.
                this.requireView().findViewById<ImageView>(R.id.tipBtn).setImageResource(R.drawable.icon_tip_checked)
            }
            else -> {}
        }
    }

    /**
     * Returns the cached view when one exists. It is first detached from any old parent, because a
     * view can have only one parent and adding it again would throw.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mView == null) {
            mView = inflater!!.inflate(R.layout.fragment_charge, null)
        }

        val parent = mView!!.getParent() as? ViewGroup
        if (parent != null) {
            parent.removeView(mView)
        }

        return mView
    }

    /**
     * Only delegates to the superclass, so mView survives and the next onCreateView reuses it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
