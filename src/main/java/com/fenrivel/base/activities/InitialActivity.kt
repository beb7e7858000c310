/*
 * Runs the app's startup as a chain of commands, each run by CommandRunner and most given a
 * callback that starts the next step. In onCreate, DeepLinkCommand and EmulatorCheckCommand run
 * first. The emulator check leads to the internet check, then to the logo and remote config load.
 * The logo step leads to the splash screen and then UIActivity, while remote config leads to the
 * version comparison or to bundle unzipping and environment setup. The Play update manager created
 * in onCreate is shared by checkForUpdates, onActivityResult and onResume, and a failed update
 * flow restarts the chain at the internet check.
 */
package com.fenrivel.base.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import co.tamatem.vipbaloot.R
import com.fenrivel.base.commands.controllers.AppUpdateCommand
import com.fenrivel.base.commands.controllers.DeepLinkCommand
import com.fenrivel.base.commands.controllers.EmulatorCheckCommand
import com.fenrivel.base.commands.controllers.EnvironmentSetupCommand
import com.fenrivel.base.commands.controllers.InternetCheckCommand
import com.fenrivel.base.commands.controllers.LogoScreenCommand
import com.fenrivel.base.commands.controllers.RemoteConfigCommand
import com.fenrivel.base.commands.controllers.SplashScreenCommand
import com.fenrivel.base.commands.controllers.StopAnimationCommand
import com.fenrivel.base.commands.controllers.UnzipBundleCommand
import com.fenrivel.utils.helpers.AppSettings
import com.fenrivel.utils.helpers.PreferenceStore
import com.fenrivel.utils.helpers.StoreRedirector
import com.fenrivel.utils.helpers.VersionParser
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.safedk.android.utils.Logger
import command.Command
import command.CommandRunner
import logging.AppLogger
import platform.ProxyConfigurator
import platform.ScreenManager
import remoteconfig.FirebaseService

class InitialActivity : AppCompatActivity() {

    private val TAG = InitialActivity::class.java.simpleName

    /**
     * Set in onCreate before any command runs; onResume relies on onCreate having run first to
     * reapply the screen settings.
     */
    private lateinit var screenManagement: ScreenManager

    private lateinit var appUpdateManager: AppUpdateManager

    /**
     * Request code that ties onActivityResult to the update flows started in checkForUpdates and
     * onResume.
     */
    private val REQUEST_FOR_UPDATE_FLOW = 9002

    /**
     * Reached as a callback of both RemoteConfigCommand and AppUpdateCommand; unzipping the bundle
     * comes first, and its callback moves on to environment setup.
     */
    private fun runPreparation() {
        val commandList = listOf<Command>(
            UnzipBundleCommand(this) { runEnvironmentSetup() }
        )
        CommandRunner(commandList).run()
    }

    /**
     * Passed to AppUpdateCommand as one of its two callbacks.
     */
    private fun startUpdateCheck() {
        checkForUpdates()
    }

    /**
     * Both commands go in one list; the logo callback marks the app loaded before starting the
     * splash screen, and the remote config expiry is read in seconds from an integer resource and
     * widened to Long.
     */
    private fun runLoadSequence() {
        val commandList = listOf<Command>(
            LogoScreenCommand(this){
                AppSettings.markLoaded()
                runSplashScreen()
            },
            RemoteConfigCommand(resources.getInteger(R.integer.CONFIG_EXPIRE_SECOND).toLong(), { compareVersions() }, { runPreparation() })
        )
        CommandRunner(commandList).run()
    }

    /**
     * The fade pair set after starting replaces the default transition, which the NO_ANIMATION
     * flag suppresses; finish drops this activity so it is not left under UIActivity.
     */
    private fun launchUiActivity() {
        val next = Intent(this, UIActivity::class.java)
        next.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivitySafely(this, next)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        finish()
    }

    /**
     * Last step of the preparation branch; its callback marks PreferenceStore as ready.
     */
    private fun runEnvironmentSetup() {
        val commandList = listOf<Command>(
            EnvironmentSetupCommand(this){ PreferenceStore.getInstance().setReady(true) }
        )
        CommandRunner(commandList).run()
    }

    /**
     * The activity is passed in both of the first two arguments; when the splash command calls
     * back, UIActivity is launched.
     */
    private fun runSplashScreen() {
        val commandList = listOf<Command>(
            SplashScreenCommand(this, this, { launchUiActivity() })
        )
        CommandRunner(commandList).run()
    }

    /**
     * Reads the JVM http.proxyHost property; orEmpty turns an unset value into an empty string, so
     * the proxy is configured only when a host is set. Any exception is printed and swallowed so
     * startup goes on.
     */
    private fun configureProxy() {
        try {
            val proxyHost = System.getProperty("http.proxyHost").orEmpty()
            val proxyConfigurator = ProxyConfigurator()
            if (proxyHost.isNotEmpty()) {
                proxyConfigurator.configure(applicationContext)
            }
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
    }

    /**
     * Start of the network-dependent steps, and also the retry point after an update flow fails.
     */
    private fun checkInternetConnection() {
        val commandList = listOf<Command>(
            InternetCheckCommand(this, { runLoadSequence() })
        )
        CommandRunner(commandList).run()
    }

    /**
     * Runs only when the FORCE_UPDATE_CHECK boolean resource is true. The remote app_version is
     * read before the async query. When an immediate update is available, a parsed remote version
     * higher than the available code goes to the store, otherwise the in-app flow starts: if parse
     * yields 121 against 120 it redirects, and 120 against 120 starts the flow. With no immediate
     * update available, nothing further happens here.
     */
    private fun checkForUpdates() {
        if (resources.getBoolean(R.bool.FORCE_UPDATE_CHECK)) {
            val remoteVersion = FirebaseService.getInstance().config.getString("app_version")
            appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(
                        AppUpdateType.IMMEDIATE
                    )
                ) {
                    AppLogger.log(this, "Immediate update is available with version: ${appUpdateInfo.availableVersionCode()}", true)
                    // Check if app version reported by remote config is greater than the version available from AppUpdateManager
                    if (VersionParser.parse(remoteVersion) > appUpdateInfo.availableVersionCode()) {
                        AppLogger.log(this, "Remote version higher than available version from AppUpdateManger API. Redirect... ", true)
                        StoreRedirector.redirect(this)
                    }
                    else {
                        // Begin the update.
                        try {
                            appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                this,
                                AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
                                REQUEST_FOR_UPDATE_FLOW
                            )
                        } catch (exc: IntentSender.SendIntentException) {
                            exc.printStackTrace()
                            // As a failed flow: the start goes back to the internet check.
                            checkInternetConnection()
                        }
                    }
                }
            }
        }
    }

    /**
     * Version branch of remote config; AppUpdateCommand's two callbacks lead to the update check
     * or to preparation.
     */
    private fun compareVersions() {
        val commandList = listOf<Command>(
            AppUpdateCommand(this,{ startUpdateCheck() },{ runPreparation() }),
        )
        CommandRunner(commandList).run()
    }

    /**
     * Only results for REQUEST_FOR_UPDATE_FLOW are handled; any result other than RESULT_OK, such
     * as the user cancelling, restarts at the internet check.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_FOR_UPDATE_FLOW) {
            if (resultCode != Activity.RESULT_OK) {
                AppLogger.log(this, "Update flow failed! Result code: ${resultCode}", true)
                checkInternetConnection()
            }
        }
    }

    /**
     * The proxy, screen manager and update manager are all set up before the first commands run,
     * since the callbacks and onResume use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.initial_layout)

        configureProxy()

        screenManagement = ScreenManager(this)
        screenManagement.applyScreenSettings()
        screenManagement.initialize()

        appUpdateManager = AppUpdateManagerFactory.create(this)

        // Run command scope
        val commandList = listOf<Command>(
            DeepLinkCommand(this),
            EmulatorCheckCommand(this){ checkInternetConnection() }
        )
        CommandRunner(commandList).run()
        // Zero turns off window animations for this activity.
        this.window.setWindowAnimations(0)
    }

    /**
     * The empty override keeps back presses from leaving the startup screen.
     */
    override fun onBackPressed() {
        // do nothing
    }

    override fun onDestroy() {
        super.onDestroy()
        // StopAnimationCommand runs after the base teardown.
        val commandList = listOf<Command>(StopAnimationCommand(this))
        CommandRunner(commandList).run()
    }

    /**
     * Reapplies screen settings each time the activity returns to the foreground, then checks for
     * a pending update: a downloaded one is completed, and a developer-triggered one in progress
     * is resumed with the same request code. A send failure here is only printed, with no retry.
     */
    override fun onResume() {
        super.onResume()
        screenManagement.applyScreenSettings()
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                appUpdateManager.completeUpdate()
                AppLogger.log(this, "Update is downloaded but not installed, user is notified to complete the update", true)
            }
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // If an in-app update is already running, resume the update.
                AppLogger.log(this, "In-app update is already running, resuming the update.", true)
                try {
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        this,
                        AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
                        REQUEST_FOR_UPDATE_FLOW
                    )
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        // Starts an activity after logging the call through SafeDK; a null intent is ignored
        @JvmStatic
        fun startActivitySafely(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
