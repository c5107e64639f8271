/*
 * Acts as the SDK's single entry point: it builds the logger, stat, monitor and HTTP client from
 * an ImoConfig, loads optional login, share and pay handlers by reflection, then routes requests
 * to them and passes results to registered listeners. init must run before anything else, because
 * most members are lateinit and read config. sendReq sends a start stat, picks a handler by
 * req.type and runs it in a coroutine on the UI dispatcher. The outcome goes either to every
 * listener's onSuccess or through sendReqFailed to onFailed. Activity lifecycle callbacks count
 * started activities so the stat component sees foreground and background switches.
 */
package com.elretor.gamesdk.instance

import android.app.Activity
import android.app.Application
import android.content.Context

import com.elretor.game.common.util.getInstalledImoPackageName
import com.elretor.game.common.util.getVersionName
import com.elretor.game.common.util.isImoInstalled
import com.elretor.game.common.util.list.ConcurrentList
import com.elretor.game.common.util.noOpDelegate
import com.elretor.gamesdk.common.IHandler
import com.elretor.gamesdk.common.IImoAPI
import com.elretor.gamesdk.common.IResHandler
import com.elretor.gamesdk.common.concurrent.coroutine.AppDispatchers
import com.elretor.gamesdk.common.data.BaseReq
import com.elretor.gamesdk.common.data.BaseResp
import com.elretor.gamesdk.common.data.IMO_FUNC_LOGIN
import com.elretor.gamesdk.common.data.IMO_FUNC_PAY
import com.elretor.gamesdk.common.data.IMO_FUNC_SHARE
import com.elretor.gamesdk.common.data.IRespListener
import com.elretor.gamesdk.common.data.ImoError
import com.elretor.gamesdk.common.data.ImoFunc
import com.elretor.gamesdk.common.log.ILogger
import com.elretor.gamesdk.common.log.Logger
import com.elretor.gamesdk.common.log.LoggerConfig
import com.elretor.gamesdk.common.log.TAG_IMO_SDK_FLOW
import com.elretor.gamesdk.common.monitor.IImoMonitor
import com.elretor.gamesdk.common.monitor.ImoMonitor
import com.elretor.gamesdk.common.network.http.HttpClient
import com.elretor.gamesdk.common.network.http.HttpConfig
import com.elretor.gamesdk.common.network.http.IHttpClient
import com.elretor.gamesdk.common.stat.IImoGameStat
import com.elretor.gamesdk.common.stat.IStat
import com.elretor.gamesdk.common.stat.ImoGameStatImpl
import com.elretor.gamesdk.common.stat.data.EventType
import com.elretor.gamesdk.common.stat.data.STATUS_START
import com.elretor.gamesdk.common.stat.data.getStatusByImoError
import com.elretor.gamesdk.config.ImoConfig

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import sg.bigo.common.AppUtils

/**
 * The object keeps the Application context through config for the life of the process, so the lint
 * warning about a static context field is suppressed.
 */
@Suppress("StaticFieldLeak")
@PublishedApi
internal object ImoInstance : IImoAPI, IHttpClient, IStat {

    private const val GAME_APP_ID = 1005

    private const val NO_LOGIN_DEP = "Please add login dependencies"
    private const val NO_PAY_DEP = "Please add pay dependencies"
    private const val NO_SHARE_DEP = "Please add share dependencies"

    /**
     * Only init assigns this; reading context, debug or appId earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var config: ImoConfig
    val context: Context
        get() = config.application

    val debug: Boolean
        get() = config.debug

    lateinit var logger: ILogger

    private lateinit var statInner: IImoGameStat
    val stat: IImoGameStat
        get() = statInner

    lateinit var monitor: IImoMonitor

    /**
     * Read-only IResHandler views of the loaded handlers; null when that module's class could not
     * be instantiated.
     */
    val login: IResHandler?
        get() = loginInner

    val share: IResHandler?
        get() = shareInner

    /**
     * Holds every listener added through addRespListener; each one receives both success and
     * failure results.
     */
    private val respListeners: ConcurrentList<IRespListener> = ConcurrentList<IRespListener>()

    /**
     * Stay null until init, and remain null if the implementation class is absent or fails to
     * construct.
     */
    private var loginInner: IHandler? = null
    private var shareInner: IHandler? = null
    private var pay: IHandler? = null

    // number of started activities, used to detect foreground/background switches
    private var fgActivityCount = 0

    lateinit var httpClient: HttpClient

    /**
     * Order matters: logger must exist before the newInstance calls, whose failure path logs
     * through it, and statInner must exist before the lifecycle callbacks can fire.
     */
    fun init(config: ImoConfig) {
        this.config = config
        AppUtils.init(config.application)
        // logger
        logger = Logger(config.loggerConfig ?: LoggerConfig())
        // stat
        statInner = ImoGameStatImpl(GAME_APP_ID)
        registerActivityLifecycleCallbacks(config.application)
        // monitor
        monitor = ImoMonitor()
        // login sdk
        loginInner = newInstance<IHandler>("com.elretor.gamesdk.login.ImoLoginImpl", NO_LOGIN_DEP)
        shareInner = newInstance<IHandler>("com.elretor.gamesdk.share.ImoShareImpl", NO_SHARE_DEP)
        pay = newInstance<IHandler>("com.elretor.gamesdk.pay.ImoPayImpl", NO_PAY_DEP)
        httpClient = HttpClient(HttpConfig.newConfig())
    }

    /**
     * Loads the class by name and calls its no-argument constructor. Any Exception, such as a
     * missing class or a failed constructor, is logged with failTip and turned into null, so a
     * missing module never breaks init.
     */
    private inline fun <reified T> newInstance(className: String, failTip: String = ""): T? {
        return try {
            val clazz = Class.forName(className)
            clazz.newInstance() as T
        } catch (e: Exception) {
            logger.e(TAG_IMO_SDK_FLOW, "newInstance, $failTip, $e")
            null
        }
    }

    /**
     * Returns the module unchanged and logs the tip when it is null, so a missing dependency shows
     * up at request time.
     */
    private fun <T> checkModuleDep(module: T?, tip: String): T? {
        if (module == null) {
            logger.e(TAG_IMO_SDK_FLOW, "checkModuleDep, tip:$tip")
        }
        return module
    }

    private fun registerActivityLifecycleCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks
        by noOpDelegate() {
            // Example: A starts (0→1, foreground reported), B starts (1→2), A stops (2→1,
            // nothing), B stops (1→0, background reported).
            override fun onActivityStarted(activity: Activity) {
                if (fgActivityCount == 0) {
                    statInner.appLifeChange(true)
                    logger.i(TAG_IMO_SDK_FLOW, "enter foreground")
                }
                fgActivityCount++
            }

            override fun onActivityResumed(activity: Activity) {
                // Resume and pause are forwarded for every activity, whatever the foreground
                // count.
                statInner.onResume(activity.localClassName)
            }

            override fun onActivityPaused(activity: Activity) {
                statInner.onPause()
            }

            override fun onActivityStopped(activity: Activity) {
                fgActivityCount--
                if (fgActivityCount == 0) {
                    statInner.appLifeChange(false)
                    logger.i(TAG_IMO_SDK_FLOW, "enter background")
                }
            }
        })
    }

    /**
     * The backup-host methods delegate to httpClient, so they also need init first.
     */
    override fun setBackupHost(hosts: HashMap<String, String>) {
        httpClient.setBackupHost(hosts)
    }
    override fun addBackupHost(originHost: String, newHost: String) {
        httpClient.addBackupHost(originHost, newHost)
    }

    override fun addBackupHosts(hosts: HashMap<String, String>) {
        httpClient.addBackupHosts(hosts)
    }

    override fun isImoAppInstalled(): Boolean {
        return isImoInstalled()
    }

    /**
     * The start stat is sent before the handler check, so every request logs a start event even
     * when its module is missing. With imo not installed, the package name and version are both
     * empty strings.
     */
    override fun sendReq(context: Activity, req: BaseReq) {
        // stat
        val installedImoPackageName = getInstalledImoPackageName()
        val statBean = req.getStatBean(
            STATUS_START, installedImoPackageName ?: "",
            installedImoPackageName?.let { getVersionName(it) } ?: ""
        )
        statInner.send(statBean)

        // Overwrites any appId the caller set with the configured one.
        req.appId = config.appId
        val handler = reqHandler(req)
        if (handler == null) {
            sendReqFailed(req, ImoError.COMM_NO_DEP.code)
            return
        }
        // Each request gets its own scope and sendReq returns at once; the result is handled on
        // the UI dispatcher.
        CoroutineScope(AppDispatchers.UI).launch {
            val resp = handler.sendReq(context, req)
            if (resp.errCode == ImoError.OK.code) {
                notifyRespSuccess(resp)
            } else {
                sendReqFailed(req, resp.errCode)
            }
        }
    }

    /**
     * Turns the code into an ImoError, sends a failed stat carrying the code as a string, logs it
     * and notifies listeners. Used both for handler errors and for COMM_NO_DEP when no handler
     * exists.
     */
    fun sendReqFailed(req: BaseReq, errCode: Int) {
        val imoError = ImoError.getErrorByCode(errCode)
        val statBeanFailed = req.getStatBean(getStatusByImoError(imoError))
        statBeanFailed.errorCode = errCode.toString()
        statInner.send(statBeanFailed)

        logger.i(TAG_IMO_SDK_FLOW, "sendReq, req:$req, error:$imoError")
        notifyRespFailed(req.type, imoError)
    }

    /**
     * A known type whose module failed to load also yields null through checkModuleDep.
     */
    private fun reqHandler(req: BaseReq): IHandler? {
        return when (req.type) {
            // Any other type gets null, so sendReq reports COMM_NO_DEP.
            IMO_FUNC_SHARE -> checkModuleDep(shareInner, NO_SHARE_DEP)
            IMO_FUNC_LOGIN -> checkModuleDep(loginInner, NO_LOGIN_DEP)
            IMO_FUNC_PAY -> checkModuleDep(pay, NO_PAY_DEP)
            else -> null
        }
    }

    override fun traceEvent(eventType: EventType, eventValues: Map<String, String>) {
        statInner.traceEvent(eventType, eventValues)
    }

    override fun addRespListener(l: IRespListener) {
        respListeners.add(l)
    }

    override fun removeRespListener(l: IRespListener) {
        respListeners.remove(l)
    }

    /**
     * Fans the response out through respListeners.dispatch to each registered listener's
     * onSuccess.
     */
    fun notifyRespSuccess(resp: BaseResp) {
        respListeners.dispatch {
            it.onSuccess(resp)
        }
    }

    /**
     * Passes the request type rather than a response, because a failure may happen before any
     * response exists.
     */
    private fun notifyRespFailed(@ImoFunc type: Int, error: ImoError) {
        respListeners.dispatch {
            it.onFailed(type, error)
        }
    }
}
