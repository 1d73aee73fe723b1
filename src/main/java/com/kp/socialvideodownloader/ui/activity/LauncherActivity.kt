/*
 * Splash entry point that waits 500 ms, then opens MainActivity if AccountsUtil reports a login or
 * LandingActivity otherwise, and finishes itself in both cases. Before that, onCreate logs the
 * text that comes before the first digit run in a fixed file name.
 */
package com.kp.socialvideodownloader.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.kp.socialvideodownloader.utils.AccountsUtil
import java.util.regex.Pattern

class LauncherActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Worked example: group 1 captures 2323231, which starts at index 17, so substring(0, 16)
        // logs asdadd_sdsd_dsds, with the -1 dropping the underscore.
        val pattern = Pattern.compile("[^0-9]*([0-9]+).*")
        val m = pattern.matcher("asdadd_sdsd_dsds_2323231_12323.png")
        if (m.matches()) {
            val result = m.group(1)
            Log.d("patternLogs", "asdadd_sdsd_dsds_2323231_12323.png".substring(0, "asdadd_sdsd_dsds_2323231_12323.png".indexOf(result)-1))
        }



        updateUI()
    }

    /**
     * Returns the text before the first run of digits, so user42 gives user.
     */
    fun getUsername(source: String): String {
        val digits = Pattern.compile("\\d+")
        val matcher = digits.matcher(source)
        matcher.find()
        val firstDigit = matcher.start()

        return source.subSequence(0, firstDigit).toString()
    }

    private fun updateUI() {
        Handler().postDelayed(object : Runnable {
            override fun run() {

                if (AccountsUtil.isLoggedIn()) {
                    startActivity(Intent(this@LauncherActivity, MainActivity::class.java))
                } else {
                    startActivity(Intent(this@LauncherActivity, LandingActivity::class.java))
                }
                // Finishing removes the launcher from the back stack, so Back does not return to
                // it.
                finish()
            }

        }, 500)
    }
}
