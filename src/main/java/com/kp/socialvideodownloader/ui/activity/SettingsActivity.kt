/*
 * Shows the settings screen with the storage path, the app version and the current language name,
 * and routes taps on its rows to back navigation, a language picker, the privacy policy, sharing
 * and rating helpers. The version and language labels come from getters that fall back to fixed
 * defaults when lookup fails or finds no match. Choosing a language in the picker calls
 * updateLocale, which saves the code through LocaleHelper and then relaunches the screen in a
 * fresh process.
 */
package com.kp.socialvideodownloader.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View

import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.model.LocaleModel
import com.kp.socialvideodownloader.ui.fragment.ChangeLanguageFragment
import com.kp.socialvideodownloader.utils.Constants
import com.kp.socialvideodownloader.utils.InfoUtil
import com.kp.socialvideodownloader.utils.LocaleHelper
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : BaseActivity(), View.OnClickListener {

    // The synthetic view fields used below come from this same layout.
    override val contentViewResourceId = R.layout.activity_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    private fun initViews() {
        textViewStorage.text = Constants.DIRECTORY_PATH
        textViewVersion.text = currentVersion

        textViewLanguage.text = currentLocale

        btnBack.setOnClickListener(this)
        layoutLanguage.setOnClickListener(this)
        layoutPolicy.setOnClickListener(this)
        layoutShare.setOnClickListener(this)
        layoutRate.setOnClickListener(this)
        layoutCheckupdate.setOnClickListener(this)
    }

    // Prefixes the installed versionName with "v", so "2.3" becomes "v2.3". If the package lookup
    // throws NameNotFoundException, the trace is printed and "v1.0.0" is returned instead.
    private val currentVersion: String
        get() {
            try {
                val pinfo = packageManager.getPackageInfo(packageName, 0)
                return "v" + pinfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return "v1.0.0"
        }

    // Compares the saved language code, which is "en" when nothing is saved, with each entry of
    // Constants.localeData and returns the name of the first match. If no entry matches, it
    // returns "English".
    private val currentLocale: String
        get() {
            for (model in Constants.localeData) {
                if (LocaleHelper.getPersistedData(
                        this@SettingsActivity,
                        "en"
                    ) == model.langCode
                ) {
                    return model.name
                }
            }
            return "English"
        }

    // Handles clicks for the six views registered in initViews. Any other view only writes a debug
    // log.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack -> onBackPressed()
            R.id.layoutCheckupdate -> InfoUtil.rateApp(this)
            // The lambda goes through the picker's constructor, so a picker the system re-creates
            // has no callback and closes at once.
            R.id.layoutLanguage -> ChangeLanguageFragment {
                updateLocale(it)
            }.show(supportFragmentManager, "lang")

            R.id.layoutPolicy -> InfoUtil.openPrivacyPolicy(
                this@SettingsActivity,
                "https://videoapp.example/app/privacy_policy.html"
            )

            R.id.layoutRate -> InfoUtil.rateApp(this@SettingsActivity)
            R.id.layoutShare -> InfoUtil.shareApp(
                this@SettingsActivity, "Hey! I'm using this app for " +
                        "download stories from Instagram. Try It."
            )
            else -> Log.d("onViewClicked", "onViewClicked:")
        }
    }

    // Sets the label, saves the locale, then restarts the process. The label change is visible
    // only until the process exits.
    private fun updateLocale(locale: LocaleModel) {
        val context: Context = this@SettingsActivity

        textViewLanguage.text = locale.name
        LocaleHelper.setLocale(context, locale.langCode)
        triggerRebirth(context)
    }


    // Relaunches this screen and kills the process so the new locale is applied.
    private fun triggerRebirth(context: Context) {
        val intent = Intent(context, SettingsActivity::class.java)
        // The flag is required because the passed Context is not guaranteed to be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        // A non-Activity context skips finish, and the process exit below still ends everything.
        if (context is Activity) {
            context.finish()
        }
        Runtime.getRuntime().exit(0)
    }

}
