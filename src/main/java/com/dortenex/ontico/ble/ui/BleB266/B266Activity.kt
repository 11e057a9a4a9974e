/*
 * Drives a Bluetooth lock screen. It scans for B266 locks, lets the user pick the one whose ID
 * matches OnticoConstant.scheduledLockId, connects to it and runs init, unlock, recovery or
 * de-activation on it. The SecuramType intent extra picks the mode in onCreate, and the three mode
 * flags decide which panels and menu options appear. Requests go to the BleB266Contract presenter,
 * mostly on DongwuApplication's executor, and the lock's replies come back as EventBus events
 * handled on the main thread. Each handler updates the tip line or the lock's row and often issues
 * the next request, so a flow such as init is a chain of handlers. The back-to-home button, back
 * navigation, init confirmation and de-activation exits disconnect all locks, unregister from
 * EventBus and finish with result code 222 and an mCallBack extra.
 */
package com.dortenex.ontico.ble.ui.BleB266

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belberen.blelibrary.bleb266.BleB266
import com.belberen.blelibrary.bleb266.BleB266Mgr
import com.belberen.blelibrary.bledev.BleConstant
import com.dortenex.ontico.R
import com.dortenex.ontico.ble.adapter.LockB266Adapter
import com.dortenex.ontico.ble.adapter.ViewHolder
import com.dortenex.ontico.ble.application.DongwuApplication
import com.dortenex.ontico.ble.ctrl.BSClient
import com.dortenex.ontico.ble.data.ParamObj
import com.dortenex.ontico.ble.db.CloudInfo
import com.dortenex.ontico.ble.db.DBManager
import com.dortenex.ontico.ble.listener.OnItemChildClickListener
import com.dortenex.ontico.ble.ui.BleB266.BottomSheets.BottomSheetOptionsDialog
import com.dortenex.ontico.ble.ui.BleB266.BottomSheets.InitConfirmBottomSheet
import com.dortenex.ontico.ble.ui.BleB266.BottomSheets.InitLockBottomSheet
import com.dortenex.ontico.ble.ui.BleB266.BottomSheets.RecoveryOptionsSheet
import com.dortenex.ontico.ble.ui.fragments.ParamsDialogFragment
import com.dortenex.ontico.ble.upgrade.b266.B266UpgradeFirmwareActivity
import com.dortenex.ontico.ble.util.OnticoConstant
import com.dortenex.ontico.ble.util.Utils
import com.dortenex.ontico.ble.util.WorldToast
import com.dortenex.ontico.ble.util.eventbus.B266ApplyOtcCodeEvent
import com.dortenex.ontico.ble.util.eventbus.B266BleDisconnectEvent
import com.dortenex.ontico.ble.util.eventbus.B266CheckCloseCodeEvent
import com.dortenex.ontico.ble.util.eventbus.B266CheckRecoveryCodeEvent
import com.dortenex.ontico.ble.util.eventbus.B266ConnectCallBackEvent
import com.dortenex.ontico.ble.util.eventbus.B266GetStatusEvent
import com.dortenex.ontico.ble.util.eventbus.B266LockScanedEvent
import com.dortenex.ontico.ble.util.eventbus.B266SendOTCEvent
import com.dortenex.ontico.ble.util.eventbus.B266SetTimeEvent
import com.dortenex.ontico.ble.util.eventbus.B266StartRecoveryEvent
import com.dortenex.ontico.ble.util.eventbus.B266StartUnLockEvent
import com.dortenex.ontico.ble.util.eventbus.CommKeyEvent
import com.dortenex.ontico.ble.util.eventbus.OTCKeyEvent
import com.dortenex.ontico.ble.util.eventbus.PublicKeyEvent
import com.dortenex.ontico.ble.util.eventbus.ScanBleCompleteEvent
import com.dortenex.ontico.ble.util.eventbus.SetLockIdEvent
import com.dortenex.ontico.ble.util.eventbus.SetParamReplyEvent
import com.dortenex.ontico.ble.view.InputAlertDialog
import com.dortenex.ontico.ble.view.Loading_view
import com.dortenex.ontico.ble.view.MyAlertDialog
import com.dortenex.ontico.ble.view.SimplePaddingDecoration
import com.dortenex.ontico.ble.view.jerryrefresh.JellyRefreshLayout
import com.dortenex.ontico.ble.view.jerryrefresh.PullToRefreshLayout
import com.leon.lfilepickerlibrary.LFilePicker
import com.leon.lfilepickerlibrary.utils.Constant

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the presenter's view contract and the bottom-sheet listener, whose onItemClick,
 * onConfirmClick, onSecuramToHome, onConfirmGotoHome and onDeActivationListClick are driven by the
 * sheets shown below. The contract callbacks that touch views post to runOnUiThread, so they can
 * be called from executor threads.
 */
open class B266Activity : AppCompatActivity(), BleB266Contract.IMainView, BottomSheetOptionsDialog.OnItemClickListener {
    /**
     * Created and attached in initDevice, which onCreate calls before initView starts scanning.
     * Every lock operation below goes through it, mostly on the executor.
     */
    private lateinit var mPresenter: BleB266Contract.IMainPresenter
    private lateinit var mAdapter: LockB266Adapter
    /**
     * Set to this in onCreate and used as the EventBus subscriber, so register and every
     * unregister name the same object.
     */
    lateinit var mActivity: Activity
    private var LOG_TAG = "BleB266Activity"
    private lateinit var show_tips: TextView
    lateinit var multi_mode_txt: TextView
    private lateinit var tv_do_scan: TextView
    var mLoading: Loading_view? = null
    /**
     * Holds the method string last passed to getParamResult: "unlock", "preotc", "recovery" or
     * "setparam". The lock-selection dialog's send button reads it to choose which presenter call
     * gets the picked lock sequence. Any other value ends in the invalid-method toast and no
     * request.
     */
    var LockSeqMethod: String = ""
    /**
     * Locks found in the current scan, in discovery order. doScan empties it, B266LockScanedEvent
     * appends only entries Utils.isContainB266 does not find, and the connect handlers find rows
     * in it by MAC address and refresh the adapter position with the same index.
     */
    private val mDatas = ArrayList<BleB266>()
    /**
     * Milliseconds at the last connect request. The connected tips subtract it to report the
     * connection cost; a request stamped at 1000 and a reply at 1850 shows 850 ms.
     */
    private var mBeforetime: Long = 0
    private lateinit var key_progress: ProgressBar
    /**
     * The selected lock, set by tapping its row or when a scan finds the scheduled lock. Every
     * operation, dialog and result uses it, and several paths dereference it with !!, so they
     * assume a selection exists.
     */
    var mCurrBleB266: BleB266? = null
    /**
     * Adapter position of mCurrBleB266, passed to connectCurrentBle so its row can be refreshed
     * while connecting.
     */
    private var mCurrentPos = 0
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Public key from the last successful PublicKeyEvent. SetParamReplyEvent passes it to
     * applyCommKey, so outside the init chain it can still be null at that point.
     */
    private var publickey: String? = null
    /**
     * True in deactivation and recovery mode. It is also rewritten before startUnLock (false) and
     * startRecovery (true). It is then read when B266ApplyOtcCodeEvent calls applyOTC and when
     * B266SendOTCEvent picks its success tip, so it must be set before those replies arrive.
     */
    private var isRecovery = false
    lateinit var main_sec_layout: ScrollView
    lateinit var refresh_layout: JellyRefreshLayout
    lateinit var refresh_layout_schedule: JellyRefreshLayout
    lateinit var main_schedule_layout: LinearLayout

    lateinit var close_code_layout: LinearLayout
    /**
     * After onCreate's when, exactly one of isUnlock, isSecuramINIT and isRecovery is true.
     * checkRecoveryView, myChoices and onItemClick branch on them.
     */
    private var isUnlock = false
    private var isSecuramINIT: Boolean = false
    lateinit var device_id_layout: LinearLayout
    lateinit var atm_id_layout: LinearLayout
    lateinit var de_activation_reason_layout: ConstraintLayout
    lateinit var reason_laout: LinearLayout
    lateinit var desc_layout: RelativeLayout

    /**
     * The four checkboxes of the lock-selection dialog. isClickable also marks the mode's fixed
     * lock, because the change listeners only clear boxes that are still clickable.
     */
    lateinit var checkbox_1: CheckBox
    lateinit var checkbox_2: CheckBox
    lateinit var checkbox_3: CheckBox
    lateinit var checkbox_4: CheckBox
    /**
     * Built once in initView and reused for every unlock, pre-OTC or recovery request that needs a
     * lock choice.
     */
    lateinit var unLockOptionDialog: Dialog
    private lateinit var show_unlock: RelativeLayout
    lateinit var shedule_sub_layout1: CardView
    lateinit var top_layout: LinearLayout
    lateinit var lock_1_layout: RelativeLayout
    lateinit var lock_2_layout: RelativeLayout
    lateinit var lock_3_layout: RelativeLayout
    lateinit var lock_4_layout: RelativeLayout
    lateinit var bottom_layout: LinearLayout


    /**
     * Views and the activity are held statically so static code such as onCloseCodeReceived can
     * reach them without an instance. onCreate and initView rebind them each time the activity is
     * created, so they refer to the newest instance's layout.
     */
    companion object {
        @JvmField
        var unlockResponse = false
        @JvmField
        var isCallFromUnlock: Boolean? = false
        lateinit var btnOperate: AppCompatButton
        lateinit var btnUnlock: AppCompatButton
        lateinit var btnBackToHome: AppCompatButton
        /**
         * Set in onCreate. onCloseCodeReceived reads its intent and finishes it.
         */
        lateinit var currentActivity: Activity
        lateinit var tv_atm_id: TextView
        lateinit var tv_atmid_sch: TextView
        lateinit var tv_b266no: TextView

        lateinit var close_code_warning: TextView
        lateinit var tv_topboxno: TextView

        lateinit var schedule_data3: TextView

        lateinit var tv_sec_device_id: TextView
        lateinit var tv_sec_connected: TextView
        lateinit var tv_sec_device_name: TextView
        lateinit var tv_sec_device_voltage: TextView
        lateinit var tv_close_code: TextView
        lateinit var tv_sec_device_macaddress: TextView

        /**
         * Starts this screen for a result with request code 111. The cast requires an Activity
         * context; any other Context throws ClassCastException.
         */
        fun actionStart(context: Context) {
            val intent = Intent(context, B266Activity::class.java)
            (context as Activity).startActivityForResult(intent, 111)
        }

        lateinit var reason_selected: TextView

        lateinit var tv_date_data: TextView
        lateinit var tv_desc_data: TextView
        lateinit var tv_userno_data: TextView
        lateinit var btn_de_activation: AppCompatButton
        lateinit var schedule_data1: TextView
        lateinit var schedule_data2: TextView

        /**
         * Ends the screen with result 222 and mCallBack "RecoverySuccess", but only when
         * currentActivity was opened with SecuramType "SecuramRecovery"; in other modes it does
         * nothing. Kotlin's null-safe String? equals makes a missing extra count as no match
         * rather than throw. Unlike the back-to-home button, it neither unregisters from EventBus
         * nor disconnects locks.
         */
        @JvmStatic
        fun onCloseCodeReceived() {
            if (currentActivity.intent.getStringExtra("SecuramType")
                    .equals("SecuramRecovery")
            ) {

                val intent = Intent()
                intent.putExtra("mCallBack", "RecoverySuccess")
                currentActivity.setResult(222, intent)
                currentActivity.finish()
            }
        }

    }

    /**
     * Binds the views the mode switch needs first, seeds the cloud settings, and picks the mode
     * from SecuramType. It then runs initDevice, initView, checkRecoveryView, allButtonClick and
     * checkIntentData in that order. The later three read lateinit views bound inside initView and
     * would throw UninitializedPropertyAccessException if run before it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blewb266)
        mActivity = this
        // Registering before initView's first doScan lets the B266LockScanedEvent from that scan
        // reach this activity.
        EventBus.getDefault().register(mActivity)
        refresh_layout = findViewById<View>(R.id.refresh_jelly_layout) as JellyRefreshLayout
        refresh_layout_schedule = findViewById<View>(R.id.refresh_layout_schedule) as JellyRefreshLayout
        main_sec_layout = findViewById<View>(R.id.main_sec_layout) as ScrollView
        tv_sec_connected = findViewById<View>(R.id.tv_sec_connected) as TextView
        btnOperate = findViewById<View>(R.id.btn_sec_operate) as AppCompatButton
        btnUnlock = findViewById<View>(R.id.btn_unlock) as AppCompatButton
        btnBackToHome = findViewById<View>(R.id.btn_BackToHome) as AppCompatButton
        close_code_warning = findViewById<View>(R.id.close_code_warning) as TextView
        desc_layout = findViewById<View>(R.id.desc_layout) as RelativeLayout
        currentActivity = this
        // A cloud entry with fixed values is added only when none is stored. The shared instance
        // then becomes whichever row queryCloudInfo returns first.
        // The system properties ontico.cloud.ip and ontico.cloud.port point it at another server.
        val cloudIp = System.getProperty("ontico.cloud.ip", "203.0.113.10")
        val cloudPort = System.getProperty("ontico.cloud.port", "7002")
        val cloudInfo = CloudInfo()
        cloudInfo.serverIP = cloudIp
        cloudInfo.port = cloudPort
        // The default row goes in only when the table is empty, so a server saved earlier through
        // showInputIpAndPort survives restarts. The table is non-empty afterwards, so the [0]
        // below has a row to read.
        if (DBManager.getInstance(this).queryCloudInfo().isEmpty()) {
            DBManager.getInstance(this).addCloudInfo(cloudInfo)
        }
        CloudInfo.setInstance(DBManager.getInstance().queryCloudInfo()[0])
        // The application-wide IP and port take cloudIp and cloudPort, not the stored row. They
        // can therefore differ from CloudInfo's shared instance when another row was saved
        // earlier.
        DongwuApplication.setCloud_IP(cloudIp)
        DongwuApplication.setCloud_Port(cloudPort)
        // Maps the launch mode to the flags. "SecuramINIT" is init, "SecuramLockDeactivate" and
        // "SecuramRecovery" share the recovery flow, and anything else, including a missing extra,
        // is unlock. btnUnlock is already bound above, so its label can be set here.
        when (intent.getStringExtra("SecuramType")) {
            "SecuramINIT" -> {
                isSecuramINIT = true
                isUnlock = false
                isRecovery = false
                btnUnlock.text = "Unlock"

            }
            "SecuramLockDeactivate" -> {
                isSecuramINIT = false
                isUnlock = false
                isRecovery = true
                btnUnlock.text = "Recovery"

            }
            "SecuramRecovery" -> {
                isSecuramINIT = false
                isUnlock = false
                isRecovery = true
                btnUnlock.text = "Recovery"

            }
            else -> {
                isRecovery = false
                isSecuramINIT = false
                isUnlock = true
                btnUnlock.text = "Unlock"
            }

        }

        // The presenter must exist before initView starts scanning, and the three calls after
        // initView touch views bound inside it.
        initDevice()
        initView()
        checkRecoveryView()
        allButtonClick()
        // supportActionBar exists only after initView calls setSupportActionBar, so this line must
        // follow initView.
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.baseline_arrow_back_ios_new_24)
        checkIntentData()
        if (isUnlock) {
            btnUnlock.text = "Unlock"
        }
    }

    /**
     * Fills the schedule panel from OnticoConstant. Both branches write the same texts. LockInit
     * "true" also swaps the detail panel for the schedule panel, and the date line joins fromDate,
     * startTime and endTime as "from, start to end".
     */
    fun checkIntentData() {
        if (intent.getStringExtra("LockInit").equals("true")) {
            main_sec_layout.visibility = View.GONE
            main_schedule_layout.visibility = View.VISIBLE
            tv_atm_id.text = OnticoConstant.securamAtmId
            tv_b266no.text = OnticoConstant.scheduledLockId
            tv_userno_data.text = OnticoConstant.securamUserid
            schedule_data1.text = OnticoConstant.scheduledLockId
            schedule_data2.text = OnticoConstant.scheduleID
            tv_date_data.text =
                OnticoConstant.fromDate + ", " + OnticoConstant.startTime + " to " + OnticoConstant.endTime
            schedule_data3.visibility = View.GONE
            tv_desc_data.text = "De-activation Schedules"

        } else {

            tv_atm_id.text = OnticoConstant.securamAtmId
            tv_b266no.text = OnticoConstant.scheduledLockId
            tv_userno_data.text = OnticoConstant.securamUserid
            schedule_data1.text = OnticoConstant.scheduledLockId
            schedule_data2.text = OnticoConstant.scheduleID
            tv_date_data.text =
                OnticoConstant.fromDate + ", " + OnticoConstant.startTime + " to " + OnticoConstant.endTime
            schedule_data3.visibility = View.GONE
            tv_desc_data.text = "De-activation Schedules"

        }
    }

    fun allButtonClick() {

        // Operate goes through myChoices. It opens the option sheet for a connected lock, connects
        // an unconnected one, or rescans when nothing is selected.
        btnOperate.setOnClickListener {
            myChoices()
        }
        // Leaving this way returns "RecoverySuccess" in recovery mode and an empty mCallBack
        // otherwise, after disconnecting every lock.
        btnBackToHome.setOnClickListener {
            EventBus.getDefault().unregister(mActivity)
            BleB266Mgr.getInstance().disconnectAllLocks()
            val intent = Intent()
            intent.putExtra(
                "mCallBack",
                if (this.intent.getStringExtra("SecuramType")
                        .equals("SecuramRecovery")
                ) "RecoverySuccess" else ""
            )
            setResult(222, intent)
            finish()
        }
        // In recovery mode only the scheduled lock may go on to the recovery getParam path, and
        // the !! needs a selected lock. The row-tap handler in initView later replaces this
        // listener with one that always calls btnUnlockClick.
        btnUnlock.setOnClickListener {

            if (isRecovery) {
                if (mCurrBleB266!!.deviceID
                        .equals(OnticoConstant.scheduledLockId)
                ) {
                    recoveryOptionClick()
                } else {
                    Toast.makeText(this, "Please select your mapped lock id", Toast.LENGTH_SHORT)
                        .show()
                }

            } else {
                btnUnlockClick()
            }
        }
        // Opens the reason list. The chosen index comes back through onDeActivationListClick,
        // which fills reason_selected and reveals btn_de_activation.
        reason_laout.setOnClickListener {
            val reasons: Array<String> = mReasons
            val recoveryOptionsSheetModal = RecoveryOptionsSheet(
                reasons,
                this
            )
            recoveryOptionsSheetModal.show(supportFragmentManager, "tag")
        }
        // A connected lock ends the screen through onSecuramToHome with the chosen reason.
        // Otherwise the lock is connected first, and the user taps again once it reports
        // connected. With no selection the list is rescanned and a toast is shown.
        btn_de_activation.setOnClickListener {
            val data = mCurrBleB266
            val position = mCurrentPos
            if (data != null) {
                if (data.connected) {
                    schedulaleViewSet()
                } else {
                    connectCurrentBle(data, position)
                }
            } else {
                doScan()
                Toast.makeText(this, "Ble Not Connected", Toast.LENGTH_SHORT).show()
            }
        }
        // Tapping the schedule card switches to the operation panel used by the unlock flow.
        shedule_sub_layout1.setOnClickListener {
            startRecoverySchedule()
        }

    }

    /**
     * The presenter reports back through this class's IMainView methods, such as getParamResult,
     * showTips and showOTCCode.
     */
    private fun initDevice() {
        mPresenter = BleB266Presenter()
        mPresenter.attachView(this)
        mPresenter.initCallBack(this)
    }

    /**
     * Reached from btn_de_activation only when the lock is connected, and ends the screen with the
     * de-activation result.
     */
    private fun schedulaleViewSet() {
        onSecuramToHome()
    }

    /**
     * Shows the operation panel (Operate, close code, warning and unlock button) and hides both
     * lock lists, the schedule panel and the de-activation fields.
     */
    fun startRecoverySchedule() {

        main_sec_layout.visibility = View.VISIBLE
        btnOperate.visibility = View.VISIBLE
        close_code_layout.visibility = View.VISIBLE
        close_code_warning.visibility = View.VISIBLE
        btnUnlock.visibility = View.VISIBLE
        main_schedule_layout.visibility = View.GONE
        refresh_layout.visibility = View.GONE
        refresh_layout_schedule.visibility = View.GONE
        atm_id_layout.visibility = View.GONE
        de_activation_reason_layout.visibility = View.GONE
        device_id_layout.visibility = View.GONE
        btn_de_activation.visibility = View.GONE
    }

    /**
     * Exactly one block below runs, because onCreate sets exactly one flag. Recovery shows the
     * device and de-activation fields, with the de-activation button hidden until a reason is
     * chosen. Unlock shows the schedule list, and init shows the plain scan list with only
     * Operate.
     */
    private fun checkRecoveryView() {
        if (isRecovery) {
            refresh_layout.visibility = View.GONE
            refresh_layout_schedule.visibility = View.GONE
            btnOperate.visibility = View.GONE
            close_code_layout.visibility = View.GONE
            close_code_warning.visibility = View.GONE
            btnUnlock.visibility = View.GONE

            atm_id_layout.visibility = View.VISIBLE
            de_activation_reason_layout.visibility = View.VISIBLE
            device_id_layout.visibility = View.VISIBLE
            btn_de_activation.visibility = View.GONE
            main_sec_layout.visibility = View.VISIBLE
        }
        if (isUnlock) {
            btnUnlock.text = "Unlock"
            main_sec_layout.visibility = View.GONE
            btnOperate.visibility = View.VISIBLE
            close_code_layout.visibility = View.VISIBLE
            close_code_warning.visibility = View.VISIBLE
            btnUnlock.visibility = View.VISIBLE
            refresh_layout_schedule.visibility = View.VISIBLE
            atm_id_layout.visibility = View.GONE
            de_activation_reason_layout.visibility = View.GONE
            device_id_layout.visibility = View.GONE
            btn_de_activation.visibility = View.GONE
        }
        if (isSecuramINIT) {
            main_sec_layout.visibility = View.GONE
            btnOperate.visibility = View.VISIBLE
            close_code_layout.visibility = View.GONE
            close_code_warning.visibility = View.GONE
            btnUnlock.visibility = View.GONE
            refresh_layout.visibility = View.VISIBLE
            atm_id_layout.visibility = View.GONE
            de_activation_reason_layout.visibility = View.GONE
            device_id_layout.visibility = View.GONE
            btn_de_activation.visibility = View.GONE
        }

    }


    /**
     * Decodes the bledev drawable as RGB_565, two bytes per pixel instead of four for ARGB_8888,
     * and uses it as base_layout's background. The raw stream is closed right after decoding.
     */
    private fun setBackground() {
        val opt = BitmapFactory.Options()
        opt.inPreferredConfig = Bitmap.Config.RGB_565
        opt.inPurgeable = true
        opt.inInputShareable = true
        //获取资源图片
        val `is` = resources.openRawResource(R.drawable.bledev)
        val bitmap = BitmapFactory.decodeStream(`is`, null, opt)
        `is`.close()
        val bd = BitmapDrawable(resources, bitmap)
        val scanbg =findViewById<LinearLayout>(R.id.base_layout)
        scanbg.background = bd
    }

    private fun initView() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        Utils.getVersionName(mActivity)
        multi_mode_txt = findViewById<View>(R.id.multi_mode_txt) as TextView
        show_tips = findViewById<View>(R.id.show_tips) as TextView
        key_progress = findViewById<View>(R.id.key_progress) as ProgressBar
        val ble_rv = findViewById<View>(R.id.ble_rv) as RecyclerView
        // The adapter is built over mDatas. doScan clears both before each scan so the list and
        // the adapter stay in step.
        mAdapter = LockB266Adapter(mActivity, mDatas)
        linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        ble_rv.layoutManager = linearLayoutManager
        ble_rv.addItemDecoration(SimplePaddingDecoration(this))
        ble_rv.adapter = mAdapter
        val pullToRefreshLayout = findViewById<View>(R.id.refresh_jelly_layout) as JellyRefreshLayout
        // Pulling either list waits 800 ms, ends its refresh animation and rescans, which clears
        // the current list.
        pullToRefreshLayout.setPullToRefreshListener(object : PullToRefreshLayout.PullToRefreshListener {
            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
                pullToRefreshLayout.postDelayed({
                    (findViewById<View>(R.id.refresh_jelly_layout) as JellyRefreshLayout)
                        .setRefreshing(false)
                    doScan()
                }, 800)
            }
        })
        val pullToRefreshLayout1 = findViewById<View>(R.id.refresh_layout_schedule) as JellyRefreshLayout
        pullToRefreshLayout1.setPullToRefreshListener(object : PullToRefreshLayout.PullToRefreshListener {
            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
                pullToRefreshLayout.postDelayed({
                    (findViewById<View>(R.id.refresh_layout_schedule) as JellyRefreshLayout)
                        .setRefreshing(false)
                    doScan()
                }, 800)
            }
        })
        val loadingView: View = LayoutInflater.from(this).inflate(R.layout.view_loading, null)
        (findViewById<View>(R.id.refresh_jelly_layout) as JellyRefreshLayout).setLoadingView(loadingView)
        showDialog(true, "Scanning...")
        doScan()
        val loadingView1: View = LayoutInflater.from(this).inflate(R.layout.view_loading, null)
        (findViewById<View>(R.id.refresh_layout_schedule) as JellyRefreshLayout).setLoadingView(loadingView1)
        showDialog(true, "Scanning...")
        doScan()
        // The views bound from here on are lateinit. Anything that reads them, such as
        // checkRecoveryView or allButtonClick, must run after this method.
        close_code_layout = findViewById<View>(R.id.close_code_layout) as LinearLayout
        device_id_layout = findViewById<View>(R.id.device_id_layout) as LinearLayout
        tv_sec_device_id = findViewById<View>(R.id.tv_sec_device_id) as TextView
        tv_close_code = findViewById<View>(R.id.tv_close_code) as TextView
        tv_sec_device_name = findViewById<View>(R.id.tv_sec_device_name) as TextView
        tv_sec_device_voltage = findViewById<View>(R.id.tv_sec_device_voltage) as TextView
        tv_sec_device_macaddress = findViewById<View>(R.id.tv_sec_device_macaddress) as TextView
        tv_atm_id = findViewById<View>(R.id.tv_atm_id) as TextView
        atm_id_layout = findViewById<View>(R.id.atm_id_layout) as LinearLayout
        de_activation_reason_layout =
            findViewById<View>(R.id.de_activation_reason_layout) as ConstraintLayout
        btn_de_activation = findViewById<View>(R.id.btn_de_activation) as AppCompatButton
        reason_laout = findViewById<View>(R.id.reason_laout) as LinearLayout
        reason_selected = findViewById<View>(R.id.reason_selected) as TextView
        tv_userno_data = findViewById<View>(R.id.userno_data) as TextView
        tv_desc_data = findViewById<View>(R.id.tv_desc_data) as TextView

        tv_atmid_sch = findViewById<View>(R.id.tv_atmid_sch) as TextView
        tv_topboxno = findViewById<View>(R.id.tv_topboxno) as TextView
        tv_b266no = findViewById<View>(R.id.tv_b266no) as TextView
        main_schedule_layout = findViewById<View>(R.id.main_schedule_layout) as LinearLayout
        shedule_sub_layout1 = findViewById<View>(R.id.shedule_sub_layout1) as CardView
        schedule_data1 = findViewById<View>(R.id.schedule_data1) as TextView
        schedule_data2 = findViewById<View>(R.id.schedule_data2) as TextView
        schedule_data3 = findViewById<View>(R.id.schedule_data3) as TextView
        tv_date_data = findViewById<View>(R.id.tv_date_data) as TextView
        refresh_layout.visibility = View.VISIBLE
        // Only taps on a row's cover view land here. The selection fields and their OnticoConstant
        // copies are updated before the ID check, so tapping a non-scheduled lock still changes
        // them even though it only shows a toast.
        mAdapter.setOnItemChildClickListener(R.id.cover, object : OnItemChildClickListener<BleB266> {
            override fun onItemChildClick(holder: ViewHolder, bleB266Data: BleB266, bleB266Position: Int) {
                mCurrBleB266 = bleB266Data
                mCurrentPos = bleB266Position
                OnticoConstant.bleB266Data = bleB266Data
                OnticoConstant.bleB266Position = bleB266Position
                if (mCurrBleB266!!.deviceID
                        .equals(OnticoConstant.scheduledLockId)
                ) {

                    // The toolbar title follows the launch mode, matching the same switch in the
                    // scan handler; only unlock mode relabels the schedule description.
                    when (intent.getStringExtra("SecuramType")) {
                        "SecuramINIT" -> {
                            supportActionBar!!.title = "Device Init"

                        }
                        "SecuramLockDeactivate", "SecuramRecovery" -> {
                            supportActionBar!!.title = "Lock Deactivation/Recovery"

                        }
                        else -> {
                            supportActionBar!!.title = "Unlock"
                            tv_desc_data.text = "Unlock Schedules"
                        }
                    }
                    // myChoices connects the lock if needed or opens its option sheet; the detail
                    // panel then replaces both lists.
                    myChoices()
                    showDeviceDetails(mCurrBleB266)
                    main_sec_layout.visibility = View.VISIBLE
                    refresh_layout_schedule.visibility = View.GONE
                    refresh_layout.visibility = View.GONE
                    // Replaces the listener set in allButtonClick, so after a row tap the button
                    // always goes through btnUnlockClick, recovery mode included.
                    btnUnlock.setOnClickListener {
                        btnUnlockClick()
                    }
                } else {
                    Toast.makeText(this@B266Activity, "Please select your lock id", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        })
        // Unlock option dialog
        unLockOptionDialog = Dialog(this)
        // getParamResult configures this dialog's rows and checkboxes on each request, and both of
        // its buttons reset them to the hidden, unchecked state.
        unLockOptionDialog.setContentView(R.layout.unlock_option_custom_dialog)
        unLockOptionDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        show_unlock = unLockOptionDialog.findViewById(R.id.show_unlock)
        top_layout = unLockOptionDialog.findViewById(R.id.top_layout)
        bottom_layout = unLockOptionDialog.findViewById(R.id.bottom_layout)
        lock_1_layout = unLockOptionDialog.findViewById(R.id.lock_1_layout)
        lock_2_layout = unLockOptionDialog.findViewById(R.id.lock_2_layout)
        lock_3_layout = unLockOptionDialog.findViewById(R.id.lock_3_layout)
        lock_4_layout = unLockOptionDialog.findViewById(R.id.lock_4_layout)
        checkbox_1 = unLockOptionDialog.findViewById(R.id.checkbox_1)
        checkbox_2 = unLockOptionDialog.findViewById(R.id.checkbox_2)
        checkbox_3 = unLockOptionDialog.findViewById(R.id.checkbox_3)
        checkbox_4 = unLockOptionDialog.findViewById(R.id.checkbox_4)
        val btnCloseCallNow = unLockOptionDialog.findViewById<AppCompatButton>(R.id.btn_close)
        // Cancel hides every row, unchecks every box and makes each one unclickable. That is the
        // baseline getParamResult builds on.
        btnCloseCallNow.setOnClickListener {
            unLockOptionDialog.dismiss()
            show_unlock.visibility = View.GONE
            top_layout.visibility = View.GONE
            bottom_layout.visibility = View.GONE
            lock_1_layout.visibility = View.GONE
            lock_2_layout.visibility = View.GONE
            lock_3_layout.visibility = View.GONE
            lock_4_layout.visibility = View.GONE
            checkbox_1.isClickable = false
            checkbox_2.isClickable = false
            checkbox_3.isClickable = false
            checkbox_4.isClickable = false
            checkbox_1.isChecked = false
            checkbox_2.isChecked = false
            checkbox_3.isChecked = false
            checkbox_4.isChecked = false
        }
        val btnSendDataToDb =
            unLockOptionDialog.findViewById<AppCompatButton>(R.id.btn_send_response)
        btnSendDataToDb.setOnClickListener {
            // The lock fixed by the multi-lock mode stays checked; the sequence is the other selected lock
            var lockSeq = ""
            // Each mode checks the other locks in a fixed order and takes the first one checked.
            // Mode "2" with lock 3 ticked gives "3". With no other lock ticked, lockSeq stays
            // empty and ends in the "invalid" toast. Modes other than "1" to "4" try locks 1, 3,
            // 2, then 4.
            if (paramObj.multilockmode == "1") {
                if (checkbox_2.isChecked) {
                    lockSeq = "2"
                } else if (checkbox_3.isChecked) {
                    lockSeq = "3"
                } else if (checkbox_4.isChecked) {
                    lockSeq = "4"
                }
            } else if (paramObj.multilockmode == "2") {
                if (checkbox_1.isChecked) {
                    lockSeq = "1"
                } else if (checkbox_3.isChecked) {
                    lockSeq = "3"
                } else if (checkbox_4.isChecked) {
                    lockSeq = "4"
                }
            } else if (paramObj.multilockmode == "3") {
                if (checkbox_1.isChecked) {
                    lockSeq = "1"
                } else if (checkbox_2.isChecked) {
                    lockSeq = "2"
                } else if (checkbox_4.isChecked) {
                    lockSeq = "4"
                }
            } else if (paramObj.multilockmode == "4") {
                if (checkbox_1.isChecked) {
                    lockSeq = "1"
                } else if (checkbox_3.isChecked) {
                    lockSeq = "3"
                } else if (checkbox_2.isChecked) {
                    lockSeq = "2"
                }
            } else {
                if (checkbox_1.isChecked) {
                    lockSeq = "1"
                } else if (checkbox_3.isChecked) {
                    lockSeq = "3"
                } else if (checkbox_2.isChecked) {
                    lockSeq = "2"
                } else if (checkbox_4.isChecked) {
                    lockSeq = "4"
                }
            }

            // The dialog is reset before the request starts, so an invalid choice needs a new
            // getParamResult to reopen it.
            unLockOptionDialog.dismiss()
            show_unlock.visibility = View.GONE
            top_layout.visibility = View.GONE
            bottom_layout.visibility = View.GONE
            lock_1_layout.visibility = View.GONE
            lock_2_layout.visibility = View.GONE
            lock_3_layout.visibility = View.GONE
            lock_4_layout.visibility = View.GONE
            checkbox_1.isClickable = false
            checkbox_2.isClickable = false
            checkbox_3.isClickable = false
            checkbox_4.isClickable = false
            checkbox_1.isChecked = false
            checkbox_2.isChecked = false
            checkbox_3.isChecked = false
            checkbox_4.isChecked = false
            // The request runs on the executor with the chosen sequence and the same 5 and 1 that
            // the direct path in getParamResult passes. isRecovery is set first so the later
            // B266ApplyOtcCodeEvent and B266SendOTCEvent treat the reply in the matching flow.
            if (lockSeq.isNotEmpty()) {
                if (LockSeqMethod.equals("unlock")) {

                    DongwuApplication.getExecutorService().execute {
                        isRecovery = false

                        mPresenter.startUnLock(mCurrBleB266, 5, lockSeq)

                    }
                } else if (LockSeqMethod.equals("preotc")) {
                    DongwuApplication.getExecutorService().execute {
                        mPresenter.applyBleLockPrevIssueOTC(mCurrBleB266, 1, lockSeq)
                    }
                } else if (LockSeqMethod.equals("recovery")) {
                    DongwuApplication.getExecutorService().execute {
                        isRecovery = true
                        mPresenter.startRecovery(mCurrBleB266, 5, lockSeq)
                    }
                } else {
                    WorldToast.getInstance().showToast("LockSeqMethod invalid = $LockSeqMethod")
                }
            } else {
                WorldToast.getInstance().showToast("invalid")
            }
        }
        // Checking a box unchecks every other box that is still clickable, so one free lock is
        // chosen at a time while the mode's fixed lock stays checked. Unchecking changes nothing
        // else. The listener already runs on the UI thread, so runOnUiThread executes its block at
        // once.
        checkbox_1.setOnCheckedChangeListener { compoundButton, b ->
            runOnUiThread {
                if (b) {
                    if (checkbox_2.isClickable) {
                        checkbox_2.isChecked = false
                    }
                    if (checkbox_3.isClickable) {
                        checkbox_3.isChecked = false
                    }
                    if (checkbox_4.isClickable) {
                        checkbox_4.isChecked = false
                    }
                }
            }
        }
        checkbox_2.setOnCheckedChangeListener { compoundButton, b ->
            runOnUiThread {
                if (b) {
                    if (checkbox_1.isClickable) {
                        checkbox_1.isChecked = false
                    }
                    if (checkbox_3.isClickable) {
                        checkbox_3.isChecked = false
                    }
                    if (checkbox_4.isClickable) {
                        checkbox_4.isChecked = false
                    }
                }
            }
        }
        checkbox_3.setOnCheckedChangeListener { compoundButton, b ->
            runOnUiThread {
                if (b) {
                    if (checkbox_2.isClickable) {
                        checkbox_2.isChecked = false
                    }
                    if (checkbox_1.isClickable) {
                        checkbox_1.isChecked = false
                    }
                    if (checkbox_4.isClickable) {
                        checkbox_4.isChecked = false
                    }
                }
            }
        }
        checkbox_4.setOnCheckedChangeListener { compoundButton, b ->
            runOnUiThread {
                if (b) {
                    if (checkbox_2.isClickable) {
                        checkbox_2.isChecked = false
                    }
                    if (checkbox_3.isClickable) {
                        checkbox_3.isChecked = false
                    }
                    if (checkbox_1.isClickable) {
                        checkbox_1.isChecked = false
                    }
                }
            }
        }


        // Opens the server dialog only when CloudInfo has no shared instance; onCreate sets one
        // from the table before initView runs.
        if (CloudInfo.getInstance() == null) {
            showInputIpAndPort()
        }
    }


    /**
     * Also runs after the exit paths have already unregistered and disconnected, so for those
     * paths these calls repeat.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(mActivity)
        BleB266Mgr.getInstance().disconnectAllLocks()
    }

    /**
     * Copies the selected lock's ID, name, voltage and MAC into the detail panel. Any exception,
     * including a null lock at the !!, is swallowed and leaves the previous texts in place.
     */
    fun showDeviceDetails(bleB266Data: BleB266?) {
        try {
            tv_sec_device_id.text = bleB266Data!!.deviceID
            tv_sec_device_name.text = bleB266Data.lockName.toString()
            val voltage: String = bleB266Data.voltage.toString()
            tv_sec_device_voltage.text = "$voltage"
            tv_sec_device_macaddress.text = bleB266Data.macAddress.toString()
            tv_atm_id.text = OnticoConstant.securamAtmId
        } catch (e: Exception) {

        }

    }

    /**
     * In init mode, a visible detail panel steps back to the scan list and rescans instead of
     * leaving. Every other case leaves with mCallBack "BackToHome" after disconnecting all locks.
     * The toolbar arrow calls this as well.
     */
    override fun onBackPressed() {
        if (isSecuramINIT) {
            if (main_sec_layout.visibility == View.VISIBLE) {
                main_sec_layout.visibility = View.GONE
                refresh_layout.visibility = View.VISIBLE
                showDialog(true, "Scanning...")
                doScan()
            } else {

                EventBus.getDefault().unregister(mActivity)
                BleB266Mgr.getInstance().disconnectAllLocks()
                val intent = Intent()
                this.intent.getStringExtra("SecuramType")
                intent.putExtra("mCallBack", "BackToHome")
                setResult(222, intent)
                finish()
            }
        } else {
            EventBus.getDefault().unregister(mActivity)
            BleB266Mgr.getInstance().disconnectAllLocks()
            val intent = Intent()
            this.intent.getStringExtra("SecuramType")
            intent.putExtra("mCallBack", "BackToHome")
            setResult(222, intent)
            finish()
        }
    }

    /**
     * Callable from any thread, since the body is posted to the UI thread. Clearing mDatas and the
     * adapter before startScan drops the selected lock's row, but mCurrBleB266 still refers to the
     * old object until a new selection is made.
     */
    private fun doScan() {
        runOnUiThread {
            showTips("start scan locks...")
            mDatas.clear()
            mAdapter.clearData()
            key_progress.visibility = View.GONE
            BleB266Mgr.getInstance().startScan()
        }
    }


    /**
     * A connected lock gets the option sheet, whose indexes onItemClick routes. In init mode they
     * are 0 Disconnect, 1 Init Lock and 2 Set Time; otherwise 0 Disconnect and 1 Set Time. An
     * unconnected lock is connected instead, and with no selection the list is rescanned.
     */
    fun myChoices() {
        val data = mCurrBleB266
        val position = mCurrentPos
        if (data != null) {
            if (data.connected) {
                val items = if (isSecuramINIT) {
                    arrayOf(
                        "Disconnect",
                        "Init Lock",
                        "Set Time"
                    )

                } else {
                    arrayOf("Disconnect", "Set Time")
                }
                tv_sec_connected.visibility = View.VISIBLE
                tv_sec_connected.text = "Connected"
                btnOperate.text = "Operate"
                val bottomSheetModal = BottomSheetOptionsDialog(items, this)
                bottomSheetModal.show(supportFragmentManager, "tag")

            } else {
                connectCurrentBle(data, position)
            }
        } else {
            doScan()
        }
    }

    /**
     * Same pattern as btnUnlockClick: connect first if needed, otherwise fetch the parameters with
     * method "unlock".
     */
    private fun btnRecoveryClick() {
        val data = mCurrBleB266
        val position = mCurrentPos
        if (data != null) {
            if (data.connected) {
                clickOperation()
            } else {
                connectCurrentBle(data, position)
            }
        }
    }

    /**
     * Does nothing without a selected lock. A connected lock fetches its parameters with method
     * "unlock", and getParamResult then chooses between the lock-selection dialog and a direct
     * startUnLock.
     */
    private fun btnUnlockClick() {
        val data = mCurrBleB266
        val position = mCurrentPos
        if (data != null) {
            if (data.connected) {
                clickOperation()
            } else {
                connectCurrentBle(data, position)
            }
        }
    }

    /**
     * Like btnUnlockClick, but with method "recovery", so getParamResult ends in startRecovery.
     */
    private fun recoveryOptionClick() {
        val data = mCurrBleB266
        val position = mCurrentPos
        if (data != null) {
            if (data.connected) {
                DongwuApplication.getExecutorService().execute {
                    mPresenter.getParam(mCurrBleB266, "recovery")
                }

            } else {
                connectCurrentBle(data, position)
            }
        }
    }

    /**
     * getParam runs on the executor; "unlock" is the method string getParamResult branches on.
     */
    private fun clickOperation() {
        DongwuApplication.getExecutorService().execute { mPresenter.getParam(mCurrBleB266, "unlock") }


    }

    /**
     * Full operation menu for a connected lock. The list index picks the action, so reordering the
     * items must be matched in the when below. An unconnected lock is connected instead, and a
     * missing selection does nothing.
     */
    private fun doChoices() {
        val data = mCurrBleB266
        val position = mCurrentPos
        val dialog = AlertDialog.Builder(this)
        dialog.setIcon(R.drawable.pic_locked)
        dialog.setTitle("do choice")
        if (data != null) {
            if (data.connected) {
                val items = arrayOf(
                    "Disconnect",
                    "Start Unlock",
                    "Change Lock Id",
                    "Init Lock",
                    "Lock Params",
                    "Set Time",
                    "Get Pre OTC",
                    "Unlock With Pre OTC",
                    "Upgrade Firmware",
                    "Get Status",
                    "Recovery Lock"
                )
                dialog.setAdapter(ArrayAdapter(this, R.layout.choice_item, R.id.tv, items)) { dialog, which ->
                    when (which) {
                        0 -> disConnectCurrentBle(data)
                        1 -> DongwuApplication.getExecutorService().execute {
                            mPresenter.getParam(mCurrBleB266, "unlock")
                        }

                        // "12345678" passes the check and is sent as 12345678L. "1234567" and
                        // "1234abcd" only show the length toast.
                        2 -> {
                            val dialog = InputAlertDialog(mActivity, object : InputAlertDialog.OnEditInputFinishedListener {
                                override fun editInputFinished(id: String, editText: EditText) {
                                    // Lock IDs must be exactly 8 characters that parse as a
                                    // number before they are sent as a Long.
                                    if (id.length == 8 && id.toLongOrNull() != null) {
                                        showDialog(true, "change lock id :")
                                        showTips("changing lock id :$id")
                                        DongwuApplication.getExecutorService().execute { mPresenter.changeLockID(mCurrBleB266, id.toLong()) }
                                        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                        inputManager?.hideSoftInputFromWindow(editText.windowToken, 0)
                                    } else {
                                        WorldToast.getInstance().showToast("lock id length need to be 8! ")
                                    }
                                }
                            }, "Please input the lock id you want to change!")
                            dialog.setView(EditText(mActivity))
                            dialog.show()
                        }
                        // Index 3 starts the init chain. Its replies are handled by
                        // PublicKeyEvent, SetParamReplyEvent, CommKeyEvent and OTCKeyEvent, each
                        // issuing the next request.
                        3 -> DongwuApplication.getExecutorService().execute { mPresenter.applyCenterPublicKey(data, "1") }
                        4 -> DongwuApplication.getExecutorService().execute {
                            mPresenter.getParam(mCurrBleB266, "setparam")
                        }

                        5 -> DongwuApplication.getExecutorService().execute {
                            showDialog(true, "Set Time")
                            data.setTime(getCurrentTime())
                        }
                        6 -> DongwuApplication.getExecutorService().execute { mPresenter.getParam(mCurrBleB266, "preotc") }

                        // A pre-issued code is sent only if its stored validDate equals today as
                        // yyyyMMdd in the device's default time zone, unlike getCurrentTime, which
                        // uses Asia/Calcutta. A code stored for another day is rejected with both
                        // a toast and a tip.
                        7 -> DongwuApplication.getExecutorService().execute {
                            if (DBManager.getInstance().queryPreUnLockInfo(data.deviceID) == null) {
                                WorldToast.getInstance().showToast("No PreIssueCode,Please Get First ")
                            } else {
                                if (SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis()))
                                        .equals(DBManager.getInstance().queryPreUnLockInfo(data.deviceID).validDate)
                                ) {
                                    DongwuApplication.getExecutorService().execute {
                                        showTips("send the pre issue code to device,waiting closecode!")
                                        data.sendPreOTC(
                                            DBManager.getInstance().queryPreUnLockInfo(data.deviceID).data,
                                            5
                                        )
                                    }
                                } else {
                                    WorldToast.getInstance().showToast(
                                        DBManager.getInstance()
                                            .queryPreUnLockInfo(data.deviceID).validDate
                                                + " is not valid ,please reobtain the valid Pre Issue Code!"
                                    )
                                    showTips(
                                        DBManager.getInstance()
                                            .queryPreUnLockInfo(data.deviceID).validDate
                                                + " is not Valid date,please reobtain the valid Pre Issue Code!"
                                    )
                                }

                            }
                        }
                        // Picks a single .bin file with request code 256; onActivityResult copies
                        // it and opens the upgrade screen.
                        8 ->
                            LFilePicker()
                                .withActivity(this)
                                .withRequestCode(256)
                                .withIconStyle(0)
                                .withTitle("Select the upgrade firmware")
                                .withTitle("select")
                                .withFileFilter(arrayOf(".bin"))
                                .withMutilyMode(false)
                                .start()
                        9 -> DongwuApplication.getExecutorService().execute { mPresenter.getStatus(data) }
                        10 -> DongwuApplication.getExecutorService().execute { mPresenter.getParam(mCurrBleB266, "recovery") }
                        else -> {
                        }
                    }

                }
                val alert = dialog.create()
                alert.show()
            } else {
                connectCurrentBle(data, position)
            }
        }
    }

    /**
     * A lock that is already connecting is refused with a toast. Otherwise the executor rechecks
     * connected, shows "Connecting..." on the UI thread, stamps mBeforetime and connects with the
     * library timeout. The outcome arrives as B266ConnectCallBackEvent.
     */
    private fun connectCurrentBle(data: BleB266?, position: Int) {
        if (data != null) {
            if (data.connecting) {
                WorldToast.getInstance().showToast("Ble is Connecting!!")
            } else {
                DongwuApplication.getExecutorService().execute {
                    if (!data.connected) {
                        runOnUiThread {
                            tv_sec_connected.visibility = View.VISIBLE
                            tv_sec_connected.text = "Connecting..."
                            tv_sec_connected.setTextColor(0xFFE86100.toInt())
                            show_tips.text = "connecting..."
                            mAdapter?.notifyItemChanged(position)
                        }
                        // Stamped just before connectLock so the cost shown by bleConnected covers
                        // only the connection attempt.
                        mBeforetime = System.currentTimeMillis()
                        data.connectLock(BleConstant.BLE_Connect_TimeOut)
                    }
                }
            }
        }
    }

    /**
     * View text is posted to the UI thread from here. The catch lets disconnectLock still
     * run.
     */
    private fun disConnectCurrentBle(data: BleB266?) {
        DongwuApplication.getExecutorService().execute {
            if (data != null) {
                try {
                    runOnUiThread {
                        btnOperate.text = "Connect"
                        show_tips.text = "Disconnected"
                    }
                } catch (e: Exception) {

                }
                data.disconnectLock()
            }
        }
    }

    /**
     * Builds a twelve-digit yyMMddHHmmss string in Asia/Calcutta time for setTime. HOUR runs 0 to
     * 11, so adding 12 for PM gives 0 to 23. Each part under 10 gets a leading zero: month 3, hour
     * 9 and second 5 become 03, 09 and 05.
     */
    private fun getCurrentTime(): String {
        val mCalendar = Calendar.getInstance()
        mCalendar.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
        val year = mCalendar[Calendar.YEAR].toString()
        val mouth = (mCalendar[Calendar.MONTH] + 1).toString()
        val day = mCalendar[Calendar.DAY_OF_MONTH].toString()
        val hour: String
        hour = if (mCalendar[Calendar.AM_PM] == 0) {
            mCalendar[Calendar.HOUR].toString()
        } else {
            (mCalendar[Calendar.HOUR] + 12).toString()
        }
        val minute = mCalendar[Calendar.MINUTE].toString()
        val second = mCalendar[Calendar.SECOND].toString()
        val sbTime = StringBuilder()
        // substring(2, 4) keeps the last two digits of a four-digit year.
        sbTime.append(year.substring(2, 4))
        if (Integer.parseInt(mouth) < 10) {
            sbTime.append("0")
        }
        sbTime.append(mouth)
        if (Integer.parseInt(day) < 10) {
            sbTime.append("0")
        }
        sbTime.append(day)
        if (Integer.parseInt(hour) < 10) {
            sbTime.append("0")
        }
        sbTime.append(hour)
        if (Integer.parseInt(minute) < 10) {
            sbTime.append("0")
        }
        sbTime.append(minute)
        if (Integer.parseInt(second) < 10) {
            sbTime.append("0")
        }
        sbTime.append(second)
        return sbTime.toString()
    }

    /**
     * Lets the user replace the cloud server. Saving needs both fields non-empty; otherwise only a
     * toast appears and the old settings stay.
     */
    private fun showInputIpAndPort() {
        val mAlertDialog1 = MyAlertDialog(
            mActivity,
            object : MyAlertDialog.OnEditInputFinishedListener {
                override fun editInputFinished(
                    serverIp: String?,
                    port: String?,
                    ServerIp: EditText,
                    ServerPort: EditText
                ) {
                    // Every stored cloud row is deleted before the new pair is added, so [0]
                    // afterwards is the new row. That row becomes the shared instance and the
                    // application IP and port, and BSClient.setServer is then called.
                    if (!TextUtils.isEmpty(serverIp) && !TextUtils.isEmpty(port)) {
                        val lists = DBManager.getInstance().queryCloudInfo()
                        if (lists.size != 0) {
                            for (i in 0 until lists.size) {
                                val t = lists[i]
                                DBManager.getInstance().deleteCloudInfo(t.cloudID.toString() + "")
                            }
                        }
                        val cloudInfo = CloudInfo()
                        cloudInfo.serverIP = serverIp
                        cloudInfo.port = port
                        DBManager.getInstance().addCloudInfo(cloudInfo)
                        CloudInfo.setInstance(DBManager.getInstance().queryCloudInfo()[0])
                        DongwuApplication.setCloud_IP(serverIp)
                        DongwuApplication.setCloud_Port(port)
                        WorldToast.getInstance().showToast("Setting the server ip and port success!")
                        BSClient.getInstance().setServer()
                        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputManager.hideSoftInputFromWindow(ServerIp.windowToken, 0)
                    } else {
                        WorldToast.getInstance().showToast("server ip or port  can not be null !")
                    }
                }
            }, "Setting server"
        )
        mAlertDialog1.setView(EditText(mActivity))
        val dlgWindow = mAlertDialog1.window
        val wlpAttr = dlgWindow!!.attributes
        wlpAttr.width = 30
        mAlertDialog1.window!!.attributes = wlpAttr
        mAlertDialog1.show()
    }

    /**
     * Empty here, so every showDialog call in this class does nothing; the class is open, so a
     * subclass can override it.
     */
    override fun showDialog(isShow: Boolean, msg: String?) {}

    /**
     * Updates every row whose MAC matches. Only a connect also updates the header and reports the
     * cost since mBeforetime.
     */
    override fun notifyBleStatus(mac: String?, status: Boolean) {
        if (status) {
            for (i in mDatas.indices) {
                if (mDatas[i].macAddress.equals(mac)) {
                    mDatas[i].connected = true
                    notifyAdapterItem(i)
                    tv_sec_connected.visibility = View.VISIBLE
                    tv_sec_connected.text = "Connected"
                    showTips("lock $mac connected,cost time " + (System.currentTimeMillis() - mBeforetime) + " ms!")
                }
            }
        } else {
            for (i in mDatas.indices) {
                if (mDatas[i].macAddress.equals(mac)) {
                    mDatas[i].connected = false
                    notifyAdapterItem(i)
                }
            }
        }
    }

    private fun notifyAdapterItem(pos: Int) {
        runOnUiThread {
            if (mAdapter != null) {
                mAdapter.notifyItemChanged(pos)
            }
        }
    }

    /**
     * On success the header and Operate label change even if no row matches macAddr, and both
     * initStatus branches do the same thing. On failure the header becomes INVISIBLE, keeping its
     * space, and each matching row shows the retry tip.
     */
    override fun bleConnected(status: Boolean, macAddr: String) {
        if (status) {
            tv_sec_connected.visibility = View.VISIBLE
            tv_sec_connected.text = "Connected"
            btnOperate.text = "Operate"
            showTips("lock $macAddr connected,cost time " + (System.currentTimeMillis() - mBeforetime) + " ms!")
            for (i in mDatas.indices) {
                val data = mDatas[i]
                if (data.macAddress.equals(macAddr)) {
                    if (data.initStatus.equals("2")) {
                        data.connected = true
                        notifyAdapterItem(i)
                    } else {
                        data.connected = true
                        notifyAdapterItem(i)
                    }
                }
            }
        } else {
            for (i in mDatas.indices) {
                val data = mDatas[i]
                if (data.macAddress.equals(macAddr)) {
                    data.connected = false
                    tv_sec_connected.visibility = View.INVISIBLE
                    notifyAdapterItem(i)
                    showTips("lock $macAddr connect failed,plz try again！！")
                }
            }
        }
    }

    /**
     * Posts to the UI thread, so presenter and executor code can call it directly.
     */
    override fun showTips(tips: String?) {
        runOnUiThread { show_tips.text = tips }
    }

    /**
     * Presenter callbacks may arrive off the UI thread, so the adapter update is posted and
     * applied to the row matching mac.
     */
    override fun showOTCCode(mac: String, otcCode: String) {
        runOnUiThread {
            if (mAdapter != null) {
                mAdapter.showItemOTCCode(mac, otcCode)
            }
        }
    }

    override fun showPreOtc(mac: String?, preOtc: String?) {
        runOnUiThread {
            if (mAdapter != null) {
                mAdapter.showItemPreCode(mac, preOtc)
            }
        }
    }

    /**
     * Scan results are ignored while this returns false.
     */
    private fun checkBleOpened(): Boolean {
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val mBluetoothAdapter = bluetoothManager.adapter
        return mBluetoothAdapter.isEnabled
    }

    /**
     * Menu item item_popup_1 reopens the server settings dialog; other items go to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.item_popup_1) {
            showInputIpAndPort()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * After a lock ID change the list is rescanned so the lock reappears under its new ID.
     */
    override fun changeLockIdReply() {
        doScan()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: B266ApplyOtcCodeEvent) {
        val retCode = event.retCode
        showDialog(false, null)
        if (retCode == 0) {
            showTips("Apply OTCCode with " + event.random + " and " + event.ver)
            DongwuApplication.getExecutorService().execute {
                mPresenter?.applyOTC(
                    event.bleB266,
                    event.random,
                    event.ver,
                    isRecovery
                )
            }
        } else {
            showTips("Apply OTCCode Failed　" + event.errorMsg)
        }
    }

    /**
     * The close code is shown in the lock's row before the presenter checks it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: B266CheckCloseCodeEvent) {
        val retCode = event.retCode
        showDialog(false, null)
        if (retCode == 0) {
            showTips("Check CloseCode with " + event.closeCode)
            showCloseCode(event.bleB266.macAddress, event.closeCode)
            DongwuApplication.getExecutorService().execute {
                mPresenter?.checkCloseCode(
                    event.bleB266,
                    event.closeCode
                )
            }
        } else {
            showTips("Device Upload CloseCode Failed　" + event.errorMsg)
        }
    }

    /**
     * Shows the recovery code in the row only; unlike the close-code handler, nothing is sent to
     * the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: B266CheckRecoveryCodeEvent) {
        val retCode = event.retCode
        showDialog(false, null)
        if (retCode == 0) {
            showTips("Check RecoveryCode with " + event.recoveryCode)
            showCloseCode(event.bleB266.macAddress, event.recoveryCode)

        } else {
            showTips("Device Upload   CloseCode Failed　" + event.errorMsg)
        }
    }

    /**
     * Last step of the init chain. On success the screen waits 3000 ms, then returns the selected
     * lock's ID through onConfirmGotoHome. The no-argument Handler binds to the main looper
     * because this runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: OTCKeyEvent) {
        val retCode = event.retCode
        showDialog(false, null)
        if (retCode == 0) {
            showTips("Init the lock success " + event.bleB266.deviceID)
            val handler = Handler()
            handler.postDelayed({
                onConfirmGotoHome()
            }, 3000)
        } else {
            showTips("Set Otc Key Failed　" + event.errorMsg)
        }
    }

    /**
     * The lock is disconnected whatever the result; the success tip depends on isRecovery, which
     * was set when the request started.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: B266SendOTCEvent) {
        val retCode = event.retCode
        showDialog(false, null)
        event.bleB266.disconnectLock()
        if (retCode == 0) {
            if (isRecovery) {
                showTips("Recovery success！　")
            } else {
                showTips("Send OTCCode to the device success,Waiting CloseCode !")
            }
        } else {
            showTips("Send OTCCode to the device failed　" + event.errorMsg)
        }
    }

    /**
     * The row shows the time the lock object now carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: B266SetTimeEvent) {
        val retCode = event.retCode
        showDialog(false, null)
        if (retCode == 0) {
            showTips("Set Time Success !")

            mAdapter.showItemTime(event.bleB266.macAddress, event.bleB266.time)
        } else {
            showTips("Set Time to the device failed　" + event.errorMsg)
        }
    }

    /**
     * applyCommKey is queued before retCode is checked, so it also runs on failure, with publickey
     * possibly null outside the init chain. On success, any "0" in multilockmode gives lockMode
     * "0"; otherwise lockMode is the first of "1" to "4" it contains, or "5". So "2" gives "2" and
     * "10" gives "0".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SetParamReplyEvent) {
        val retCode = event.retCode
        showDialog(false, null)
        DongwuApplication.getExecutorService().execute {
            mPresenter?.applyCommKey(event.bleB266, publickey)
        }

        if (retCode == 0) {
            showTips("set param success!")
            val blebromode = paramObj.blebromode
            var lockMode = "5"
            if (!paramObj.multilockmode.contains("0")) {
                lockMode = if (paramObj.multilockmode.contains("1")) {
                    "1"
                } else if (paramObj.multilockmode.contains("2")) {
                    "2"
                } else if (paramObj.multilockmode.contains("3")) {
                    "3"
                } else if (paramObj.multilockmode.contains("4")) {
                    "4"
                } else {
                    "5"
                }
            } else {
                lockMode = "0"
            }
            // paramObj holds what the lock was sent: the init chain's values (PublicKeyEvent) or
            // those of the Lock Params dialog.
            DongwuApplication.getExecutorService().execute {
                mPresenter.setParam(
                    mCurrBleB266, paramObj.doorsNum, blebromode,
                    lockMode, paramObj.multilockgap
                )
            }

        } else {
            showTips(" Set param failed　" + event.errorMsg)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: B266StartUnLockEvent) {
        val retCode = event.retCode
        showDialog(false, null)
        if (retCode == 0) {
            showTips("Send User Id Success,Waiting Random Code！！")
        } else {
            showTips("Send UserId Failed　" + event.errorMsg)
        }
    }

    fun showCloseCode(mac: String?, closeCode: String) {
        runOnUiThread {
            mAdapter?.showItemCloseCode(mac, closeCode)
        }
    }

    /**
     * isUpdateCommkey is a static presenter flag. When it is false this reply belongs to the init
     * chain and applyOTCKey follows. When it is true the update is complete and the flag is
     * cleared for the next one. An errorMsg of "4" is reported as an already initialised device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CommKeyEvent) {
        val retCode = event.retCode
        if (retCode == 0) {
            if (!BleB266Presenter.isUpdateCommkey) {
                DongwuApplication.getExecutorService().execute {
                    showTips("Set CommKey Success,Waiting Response！！")
                    mPresenter?.applyOTCKey(event.bleB266)
                }
            } else {
                showDialog(false, null)
                showTips("Update CommKey Success！！")
                BleB266Presenter.isUpdateCommkey = false
            }
        } else {
            if (event.errorMsg.equals("4")) {
                showTips("Device already init!")
            } else {
                showTips("Set CommKey Failed　" + event.errorMsg)
            }


        }


    }

    /**
     * Stores the key for applyCommKey and records the init parameters in paramObj, so
     * SetParamReplyEvent reads multilockmode "0". The six-argument setParam sends the same values
     * plus a final "1".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PublicKeyEvent) {
        val retCode = event.retCode
        showDialog(false, null)
        if (retCode == 0) {
            show_tips.text = "Apply Public Key Success,Waiting Response！！　"
            publickey = event.publicKey
            paramObj = ParamObj().apply { doorsNum = "1"; blebromode = "55"; multilockmode = "0"; multilockgap = "4" }
            DongwuApplication.getExecutorService().execute {
                mPresenter?.setParam(
                    event.bleB266,
                    "1",
                    "55",
                    "0",
                    "4",
                    "1"
                )
            }
        } else {
            val errorMsg = event.errorMsg
            show_tips.text = "Apply Public Key failed　$errorMsg"
        }
    }

    /**
     * A successful ID change rescans through changeLockIdReply; a failure only shows the tip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SetLockIdEvent) {
        val retCode = event.retCode
        showDialog(false, null)
        if (retCode == 0) {
            showTips("Change lock id success,disconnect and rescan！！　")
            changeLockIdReply()
        } else {
            showTips("set lock id faild " + event.errorMsg)
        }
    }

    /**
     * Forwards the connect result to bleConnected, which updates the header and the matching rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: B266ConnectCallBackEvent) {
        showDialog(false, null)
        val retCode = event.retCode
        val lock = event.bleLock
        if (retCode == 0) {
            bleConnected(true, lock.macAddress)
        } else {
            bleConnected(false, lock.macAddress)
        }
    }

    /**
     * A dropped link only updates the matching rows, not the header or tips.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: B266BleDisconnectEvent) {
        notifyBleStatus(event.bleLock.macAddress, false)
    }

    /**
     * Ends the scan display by hiding the progress bar and showing the finished tip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ScanBleCompleteEvent) {
        runOnUiThread {
            showTips("finish scanning!!")
            key_progress.visibility = View.GONE
        }

    }

    /**
     * The event is ignored while Bluetooth is off, for a null lock, or for a lock
     * Utils.isContainB266 already finds in mDatas. Otherwise the lock goes into the adapter and
     * mDatas inside synchronized(mDatas).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: B266LockScanedEvent) {
        showDialog(false, null)
        if (!checkBleOpened()) {
            return
        }
        if (event.bleLock == null) {
            return
        }
        if (Utils.isContainB266(event.bleLock, mDatas)) {
            return
        } else {
            runOnUiThread {
                synchronized(mDatas) {
                    if (mAdapter != null) {
                        mAdapter.insertItem(event.bleLock)
                    }
                    mDatas.add(event.bleLock)
                    showDialog(false, "Scanning...")
                    // Init mode keeps the list visible so the user picks the lock by tapping its
                    // row.
                    if (isSecuramINIT) {
                        refresh_layout.visibility = View.VISIBLE
                        main_sec_layout.visibility = View.GONE
                    } else {
                        // Outside init mode, finding the scheduled lock selects it and opens the
                        // operation sheet, as tapping its row would. mCurrentPos and
                        // bleB266Position take mDatas.size - 1 after the add, which is 0 for the
                        // first lock found.
                        if (event.bleLock.deviceID.equals(OnticoConstant.scheduledLockId)) {
                            mCurrBleB266 = event.bleLock

                            mCurrentPos = mDatas.size - 1
                            OnticoConstant.bleB266Data = event.bleLock
                            OnticoConstant.bleB266Position = mDatas.size - 1

                            when (intent.getStringExtra("SecuramType")) {
                                "SecuramLockDeactivate", "SecuramRecovery" -> {
                                    supportActionBar!!.title = "Lock Deactivation/Recovery"

                                }
                                "SecuramINIT" -> {
                                    supportActionBar!!.title = "Device Init"

                                }
                                else -> {
                                    supportActionBar!!.title = "Unlock"
                                    tv_desc_data.text = "Unlock Schedules"
                                }
                            }
                            myChoices()
                            showDeviceDetails(mCurrBleB266)
                            // LockInit "true" shows the schedule panel. Otherwise deactivation and
                            // recovery steps go straight to the detail panel. Other steps show the
                            // schedule panel when scheduleID is non-null and the detail panel when
                            // it is null.
                            if (intent.getStringExtra("LockInit").equals("true")) {
                                main_sec_layout.visibility = View.GONE
                                main_schedule_layout.visibility = View.VISIBLE
                                refresh_layout_schedule.visibility = View.VISIBLE
                                tv_atm_id.text = OnticoConstant.securamAtmId
                                tv_b266no.text = OnticoConstant.scheduledLockId
                            } else {

                                if (OnticoConstant.securamLockStep == "SecuramLockDeactivate" || OnticoConstant.securamLockStep == "SecuramRecovery") {
                                    main_sec_layout.visibility = View.VISIBLE
                                    refresh_layout_schedule.visibility = View.GONE
                                    main_schedule_layout.visibility = View.GONE
                                    refresh_layout.visibility = View.GONE
                                } else {
                                    if (OnticoConstant.scheduleID != null) {
                                        main_sec_layout.visibility = View.GONE
                                        main_schedule_layout.visibility = View.VISIBLE
                                        refresh_layout.visibility = View.GONE

                                    } else {
                                        main_sec_layout.visibility = View.VISIBLE
                                        refresh_layout_schedule.visibility = View.GONE
                                        main_schedule_layout.visibility = View.GONE
                                        refresh_layout.visibility = View.GONE
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Success opens a StatusInfoDialog with the lock's status data; failure only shows a tip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: B266GetStatusEvent) {
        val retCode = event.retCode
        showDialog(false, null)
        if (retCode == 0) {
            runOnUiThread {
                val alert = StatusInfoDialog(mActivity, event.data)
                alert.show()
            }
        } else {
            runOnUiThread {
                val errorMsg = event.errorMsg
                showTips("Get Status Info Failed　$errorMsg")
            }
        }
    }


    /**
     * Reports the recovery result as a tip only; the screen stays open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: B266StartRecoveryEvent) {
        val retCode = event.retCode
        showDialog(false, null)
        if (retCode == 0) {
            showTips("Recovery success！　")

        } else {
            showTips("Recovery faild " + event.errorMsg)
        }
    }

    /**
     * Refreshes the selected lock's row from its connected flag when the screen returns to the
     * foreground, such as after the upgrade screen. It goes through notifyBleStatu, which leaves
     * the header and tips alone.
     */
    override fun onResume() {
        super.onResume()
        if (mCurrBleB266 != null) {
            var mac: String? = null
            if (mCurrBleB266!!.connected) {
                mac = if (mCurrBleB266 != null) mCurrBleB266!!.macAddress else null
                notifyBleStatu(mac, true)
            } else {
                mac = if (mCurrBleB266 != null) mCurrBleB266!!.macAddress else null
                notifyBleStatu(mac, false)
            }
        }
    }

    /**
     * Same row update as notifyBleStatus without touching the header or tips.
     */
    fun notifyBleStatu(mac: String?, status: Boolean) {
        if (status) {
            for (i in mDatas.indices) {
                if (mDatas[i].macAddress.equals(mac)) {
                    mDatas[i].connected = true
                    notifyAdapterItem(i)
                }
            }
        } else {
            for (i in mDatas.indices) {
                if (mDatas[i].macAddress.equals(mac)) {
                    mDatas[i].connected = false
                    notifyAdapterItem(i)
                }
            }
        }
    }


    /**
     * setParam below writes into this object, so getParamResult or PublicKeyEvent must have set it
     * before setParam runs.
     */
    lateinit var paramObj: ParamObj

    /**
     * Updates paramObj in place, then sends the four values plus Para_Fixed_Disable "0" as one
     * JSON object, such as Para_DoorsNum "2", Para_BLE_BRO_MODE "55", Para_MultLOCK_MODE "0" and
     * Para_MultLOCK_GAP "4". Without a selected lock nothing is sent, though paramObj has already
     * changed. A JSONException is only printed.
     */
    fun setParam(doorsNum: String, bleBrocMode: String, multiLockMode: String, multiLockGap: String) {
        paramObj.blebromode = (bleBrocMode)
        paramObj.doorsNum = (doorsNum)
        paramObj.multilockmode = (multiLockMode)
        paramObj.multilockgap = (multiLockGap)
        DongwuApplication.getExecutorService().execute {
            if (mCurrBleB266 != null) {
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("Para_DoorsNum", doorsNum)
                    jsonObject.put("Para_BLE_BRO_MODE", bleBrocMode)
                    jsonObject.put("Para_MultLOCK_MODE", multiLockMode)
                    jsonObject.put("Para_MultLOCK_GAP", multiLockGap)
                    jsonObject.put("Para_Fixed_Disable", "0")
                    mCurrBleB266?.setParam(jsonObject.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Stores the lock parameters and the pending method for the dialog's send button and for
     * SetParamReplyEvent; in init mode PublicKeyEvent sets paramObj instead. paramObj is lateinit,
     * so a reader that runs before either throws.
     */
    override fun getParamResult(paramObj: ParamObj, method: String) {
        this.paramObj = paramObj
        this.LockSeqMethod = method
        // "setparam" opens the parameter dialog. The other three methods either open the
        // lock-selection dialog or, when multilockmode is "0", start directly with lock sequence
        // "0".
        if (method.equals("setparam")) {
            val alert = ParamsDialogFragment()
            alert.setDim(0.5f) // Set background alpha, between 0-1.
            alert.show(supportFragmentManager, "params")
        } else if (method.equals("unlock") || method.equals("preotc") || method.equals("recovery")) {
            if (!paramObj.multilockmode.equals("0")) {
                runOnUiThread {
                    unLockOptionDialog.show()
                    show_unlock.visibility = View.VISIBLE
                    val multimodeSelected = paramObj.multilockmode
                    val doorNumbers = paramObj.doorsNum
                    // doorsNum decides which rows appear. "1" shows lock 1, "2" adds lock 2, "3"
                    // adds the bottom row and lock 3, and "4" shows all four. Any other value
                    // shows no lock rows.
                    if (doorNumbers.equals("1")) {
                        top_layout.visibility = View.VISIBLE
                        lock_1_layout.visibility = View.VISIBLE

                    }
                    if (doorNumbers.equals("2")) {
                        top_layout.visibility = View.VISIBLE
                        lock_1_layout.visibility = View.VISIBLE
                        lock_2_layout.visibility = View.VISIBLE
                    }
                    if (doorNumbers.equals("3")) {
                        top_layout.visibility = View.VISIBLE
                        bottom_layout.visibility = View.VISIBLE
                        lock_1_layout.visibility = View.VISIBLE
                        lock_2_layout.visibility = View.VISIBLE
                        lock_3_layout.visibility = View.VISIBLE
                    }
                    if (doorNumbers.equals("4")) {
                        top_layout.visibility = View.VISIBLE
                        bottom_layout.visibility = View.VISIBLE
                        lock_1_layout.visibility = View.VISIBLE
                        lock_2_layout.visibility = View.VISIBLE
                        lock_3_layout.visibility = View.VISIBLE
                        lock_4_layout.visibility = View.VISIBLE
                    }
                    // All boxes start clickable and unchecked; then the mode's own lock is checked
                    // and made unclickable so the change listeners never clear it. Mode "3" pins
                    // lock 3, and the user picks one of locks 1, 2 or 4.
                    checkbox_1.isClickable = true
                    checkbox_2.isClickable = true
                    checkbox_3.isClickable = true
                    checkbox_4.isClickable = true
                    checkbox_1.isChecked = false
                    checkbox_2.isChecked = false
                    checkbox_3.isChecked = false
                    checkbox_4.isChecked = false
                    if (multimodeSelected == "0") {
                        multi_mode_txt.text = "In turn"
                    } else if (multimodeSelected == "1") {
                        multi_mode_txt.text = "Lock 1 Open"
                        checkbox_1.isClickable = false
                        checkbox_1.isChecked = true
                    } else if (multimodeSelected == "2") {
                        multi_mode_txt.text = "Lock 2 Open"
                        checkbox_2.isChecked = true
                        checkbox_2.isClickable = false
                    } else if (multimodeSelected == "3") {
                        multi_mode_txt.text = "Lock 3 Open"
                        checkbox_3.isChecked = true
                        checkbox_3.isClickable = false
                    } else if (multimodeSelected == "4") {
                        multi_mode_txt.text = "Lock 4 Open"
                        checkbox_4.isChecked = true
                        checkbox_4.isClickable = false
                    } else {
                        multi_mode_txt.text = "Independent"
                    }
                }
            } else {
                // With multilockmode "0" no choice is needed, so the request starts on the calling
                // thread with sequence "0", setting isRecovery first for unlock and recovery.
                if (method.equals("unlock")) {
                    if (mPresenter != null) {
                        isRecovery = false
                        mPresenter.startUnLock(mCurrBleB266, 5, "0")
                    }
                } else if (method.equals("preotc")) {
                    if (mPresenter != null) {
                        mPresenter.applyBleLockPrevIssueOTC(mCurrBleB266, 1, "0")
                    }
                } else if (method.equals("recovery")) {
                    if (mPresenter != null) {
                        isRecovery = true
                        mPresenter.startRecovery(mCurrBleB266, 5, "0")
                    }

                }

            }
        }

    }


    /**
     * Routes the option sheet index: init mode uses securamHalfClick and every other mode
     * securamUnlockClick, matching the item lists built in myChoices.
     */
    override fun onItemClick(position: Int) {
        if (isSecuramINIT) {
            securamHalfClick(position)
        } else {
            securamUnlockClick(position)
        }
    }

    /**
     * Starts the init chain with applyCenterPublicKey and shows the confirmation sheet at once;
     * the OTCKeyEvent handler later finishes the screen.
     */
    override fun onConfirmClick() {
        val data = mCurrBleB266
        DongwuApplication.getExecutorService().execute { mPresenter.applyCenterPublicKey(data, "1") }
        val bottomSheetConfirm = InitConfirmBottomSheet(this)
        bottomSheetConfirm.show(supportFragmentManager, "tag")
    }

    /**
     * mCallBack is "BackToDeactivation," plus the chosen reason in deactivation mode, such as
     * "BackToDeactivation,Relocation". It is "RecoverySuccess" in recovery mode and empty
     * otherwise.
     */
    override fun onSecuramToHome() {
        EventBus.getDefault().unregister(mActivity)
        BleB266Mgr.getInstance().disconnectAllLocks()
        val intent = Intent()
        val securamType: String? = this.intent.getStringExtra("SecuramType")

        intent.putExtra(
            "mCallBack",
            if (securamType.equals("SecuramLockDeactivate")) {
                "BackToDeactivation," + reason_selected.text
            } else if (securamType.equals("SecuramRecovery")) {
                "RecoverySuccess"
            } else ""
        )
        setResult(222, intent)
        finish()
    }

    /**
     * Returns the selected lock's device ID as mCallBack; the !! requires a selection, which the
     * init chain started from.
     */
    override fun onConfirmGotoHome() {
        EventBus.getDefault().unregister(mActivity)
        BleB266Mgr.getInstance().disconnectAllLocks()
        val intent = Intent()
        intent.putExtra("mCallBack", mCurrBleB266!!.deviceID)
        setResult(222, intent)
        finish()
    }

    /**
     * The order must match the indexes RecoveryOptionsSheet reports, since onDeActivationListClick
     * indexes this array directly; an index outside 0 to 3 throws.
     */
    val mReasons = arrayOf("Renovation", "Relocation", "Site Closed", "Staff Technical Inability")
    override fun onDeActivationListClick(index: Int) {
        reason_selected.text = mReasons[index]
        reason_selected.setTextColor(Color.parseColor("#111111"))
        reason_selected.setTypeface(reason_selected.typeface, Typeface.BOLD)
        btn_de_activation.visibility = View.VISIBLE
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            setResult(222)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Init-mode sheet actions: 0 disconnects, 1 opens the init sheet for the lock's ID, and 2 sets
     * the lock clock from getCurrentTime. Other indexes do nothing. The !! requires a selected
     * lock.
     */
    private fun securamHalfClick(index: Int) {
        val data = mCurrBleB266
        val lockId = data!!.deviceID
        when (index) {
            0 -> {
                disConnectCurrentBle(data)
                tv_sec_connected.visibility = View.VISIBLE
                tv_sec_connected.text = "Disconnected "
            }
            1 -> {
                val bottomSheetModal = InitLockBottomSheet(lockId, this)
                bottomSheetModal.show(supportFragmentManager, "tag")
            }
            2 -> {
                DongwuApplication.getExecutorService().execute {
                    showDialog(true, "Set Time")
                    data.setTime(getCurrentTime())
                }
            }
            else -> {}
        }
    }

    /**
     * Same actions as securamUnlockClick: 0 disconnects and 1 sets the time.
     */
    private fun SecuramRecoveryClick(index: Int) {
        val data = mCurrBleB266
        data!!.deviceID
        when (index) {
            0 -> {
                disConnectCurrentBle(data)
                tv_sec_connected.visibility = View.VISIBLE
                tv_sec_connected.text = "Disconnected "
            }
            1 -> {
                DongwuApplication.getExecutorService().execute {
                    showDialog(true, "Set Time")
                    data.setTime(getCurrentTime())
                }
            }
            else -> {}
        }
    }

    /**
     * Non-init sheet actions: 0 disconnects and marks the header, 1 sets the lock clock on the
     * executor, and other indexes do nothing.
     */
    private fun securamUnlockClick(index: Int) {
        val data = mCurrBleB266
        data!!.deviceID
        when (index) {
            0 -> {
                disConnectCurrentBle(data)
                tv_sec_connected.visibility = View.VISIBLE
                tv_sec_connected.text = "Disconnected "
            }
            1 -> {
                DongwuApplication.getExecutorService().execute {
                    showDialog(true, "Set Time")
                    data.setTime(getCurrentTime())
                }
            }
            else -> {}
        }
    }

    /**
     * Same mapping as doChoices without the firmware upgrade (8) and recovery (10) entries, which
     * fall to the empty else.
     */
    private fun securamClick(index: Int) {
        val data = mCurrBleB266
        when (index) {
            0 -> disConnectCurrentBle(data)
            1 -> {
                DongwuApplication.getExecutorService().execute {
                    mPresenter.getParam(
                        mCurrBleB266,
                        "unlock"
                    )
                }
            }
            2 -> {
                val dialog = InputAlertDialog(mActivity, object :
                    InputAlertDialog.OnEditInputFinishedListener {
                    override fun editInputFinished(id: String, editText: EditText) {
                        if (id.length == 8 && id.toLongOrNull() != null) {
                            showDialog(true, "change lock id :")
                            showTips("changing lock id :$id")
                            DongwuApplication.getExecutorService().execute {
                                mPresenter!!.changeLockID(
                                    mCurrBleB266,
                                    id.toLong()
                                )
                            }
                            val inputManager =
                                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                            inputManager?.hideSoftInputFromWindow(editText.windowToken, 0)
                        } else {
                            WorldToast.getInstance().showToast("lock id length need to be 8! ")
                        }
                    }
                }, "Please input the lock id you want to change!")
                dialog.setView(EditText(mActivity))
                dialog.show()
            }
            3 -> DongwuApplication.getExecutorService().execute {
                mPresenter!!.applyCenterPublicKey(data, "1")
            }
            4 -> DongwuApplication.getExecutorService().execute {
                mPresenter.getParam(
                    mCurrBleB266,
                    "setparam"
                )
            }
            5 -> DongwuApplication.getExecutorService().execute {
                showDialog(true, "Set Time")
                data!!.setTime(getCurrentTime())
            }
            6 -> DongwuApplication.getExecutorService().execute {
                mPresenter.getParam(
                    mCurrBleB266,
                    "preotc"
                )
            }
            7 -> DongwuApplication.getExecutorService().execute {
                if (DBManager.getInstance().queryPreUnLockInfo(
                        data!!.deviceID
                    ) == null
                ) {
                    WorldToast.getInstance().showToast("No PreIssueCode,Please Get First ")
                } else {
                    if (SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis()))
                            .equals(
                                DBManager.getInstance().queryPreUnLockInfo(
                                    data.deviceID
                                ).validDate
                            )
                    ) {
                        DongwuApplication.getExecutorService().execute {
                            showTips("send the pre issue code to device,waiting closecode!")
                            data.sendPreOTC(
                                DBManager.getInstance().queryPreUnLockInfo(
                                    data.deviceID
                                ).data,
                                5
                            )
                        }
                    } else {
                        WorldToast.getInstance().showToast(
                            DBManager.getInstance().queryPreUnLockInfo(
                                data.deviceID
                            ).validDate
                                    + " is not valid ,please reobtain the valid Pre Issue Code!"
                        )
                        showTips(
                            DBManager.getInstance()
                                .queryPreUnLockInfo(data.deviceID).validDate
                                    + " is not Valid date,please reobtain the valid Pre Issue Code!"
                        )
                    }
                }
            }
            9 -> DongwuApplication.getExecutorService().execute {
                mPresenter.getStatus(
                    data
                )
            }
            else -> {}
        }
    }

    /**
     * Handles only a successful file pick with request code 256. The first chosen path names the
     * firmware version, replaces any file at the upgrade path with a copy, and passes the selected
     * lock to B266UpgradeFirmwareActivity through its static field before starting it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (256 == requestCode) {
                val list = data?.getStringArrayListExtra(Constant.RESULT_INFO)
                if (list != null) {
                    if (list.size > 0) {
                        val upgradePath = list[0]
                        if (upgradePath == null) {
                            WorldToast.getInstance().showToast("upgradePath is null")
                            return
                        }
                        WorldToast.getInstance().showToast(upgradePath)
                        val fileName: String = Utils.getFileName(upgradePath)
                        DongwuApplication.setVersion(fileName)
                        val file = File(DongwuApplication.getUpgradePath())
                        // An existing file at the upgrade path is deleted first, so the copy below
                        // starts from an empty target.
                        if (file.exists()) {
                            file.delete()
                        }
                        Utils.copySdcardFile(upgradePath, DongwuApplication.getUpgradePath())
                        val intent = Intent()
                        B266UpgradeFirmwareActivity.mBleBaseVo = mCurrBleB266
                        intent.setClass(mActivity, B266UpgradeFirmwareActivity::class.java)
                        mActivity.startActivity(intent)
                    }
                } else {
                    WorldToast.getInstance().showToast("select failed,plz try again")
                }
            }
        }
    }
}
