/*
 * Enables or dims the one-key clean button depending on the junk check boxes, and can serve as the
 * listener for more than one box.
 */
package com.calsavik.batterydoctor.activity

import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import com.calsavik.batterydoctor.R

class JunkCheckChangedListener(private val activity: PhoneQuickenActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val cacheCheckBox = activity.findViewById<CheckBox>(R.id.cacheJunkCheckBox)
        val otherCheckBox = activity.findViewById<CheckBox>(R.id.otherJunkCheckBox)
        // The button is disabled and drawn at half opacity only when the box that changed is
        // unticked and the cache and other boxes are both unticked too; in every other case it is
        // enabled at full opacity.
        if (!isChecked && !cacheCheckBox.isChecked && !otherCheckBox.isChecked) {
            val cleanBtn = activity.findViewById<Button>(R.id.oneKeyClearBtn)
            cleanBtn.alpha = 0.5f
            val cleanBtnAgain = activity.findViewById<Button>(R.id.oneKeyClearBtn)
            cleanBtnAgain.isEnabled = false
        } else {
            val cleanBtn = activity.findViewById<Button>(R.id.oneKeyClearBtn)
            cleanBtn.alpha = 1f
            val cleanBtnAgain = activity.findViewById<Button>(R.id.oneKeyClearBtn)
            cleanBtnAgain.isEnabled = true
        }
    }
}
