/*
 * Runs one screen that scans for W266 Bluetooth locks, lists them, and lets the user connect to
 * one and run operations on it. A row tap stores the chosen lock in mCurrBleW266. Operations are
 * handed to the presenter or the lock on the application's executor. Their results come back as
 * EventBus events, which the onEventMainThread overloads handle on the main thread by updating the
 * tip line, the loading dialog and the adapter rows. getParamResult stores paramObj and
 * LockSeqMethod, and the unlock panel and the parameter reply handler read them later, so it must
 * run before either of those. onCreate registers for events and onDestroy unregisters them and
 * disconnects every lock.
 */
package com.dortenex.ontico.ble.ui.BleW266

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belberen.blelibrary.bledev.BleConstant
import com.belberen.blelibrary.blew266.BleW266
import com.belberen.blelibrary.blew266.BleW266Mgr
import com.dortenex.ontico.R
import com.dortenex.ontico.ble.adapter.LockW266Adapter
import com.dortenex.ontico.ble.adapter.ViewHolder
import com.dortenex.ontico.ble.application.DongwuApplication
import com.dortenex.ontico.ble.ctrl.BSClient
import com.dortenex.ontico.ble.data.ParamObj
import com.dortenex.ontico.ble.db.CloudInfo
import com.dortenex.ontico.ble.db.DBManager
import com.dortenex.ontico.ble.listener.OnItemChildClickListener
import com.dortenex.ontico.ble.ui.fragments.ParamsDialogFragment
import com.dortenex.ontico.ble.upgrade.UpgradeFirmwareActivity
import com.dortenex.ontico.ble.util.Utils
import com.dortenex.ontico.ble.util.WorldToast
import com.dortenex.ontico.ble.util.eventbus.CommKeyEvent
import com.dortenex.ontico.ble.util.eventbus.OTCKeyEvent
import com.dortenex.ontico.ble.util.eventbus.PublicKeyEvent
import com.dortenex.ontico.ble.util.eventbus.ScanBleCompleteEvent
import com.dortenex.ontico.ble.util.eventbus.SetLockIdEvent
import com.dortenex.ontico.ble.util.eventbus.SetParamReplyEvent
import com.dortenex.ontico.ble.util.eventbus.W266ApplyOtcCodeEvent
import com.dortenex.ontico.ble.util.eventbus.W266BleDisconnectEvent
import com.dortenex.ontico.ble.util.eventbus.W266CheckCloseCodeEvent
import com.dortenex.ontico.ble.util.eventbus.W266ConnectCallBackEvent
import com.dortenex.ontico.ble.util.eventbus.W266GetStatusEvent
import com.dortenex.ontico.ble.util.eventbus.W266LockScanedEvent
import com.dortenex.ontico.ble.util.eventbus.W266SendOTCEvent
import com.dortenex.ontico.ble.util.eventbus.W266SetTimeEvent
import com.dortenex.ontico.ble.util.eventbus.W266StartUnLockEvent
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

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the presenter's view contract. The presenter reports back through the overrides here:
 * notifyBleStatus, bleConnected, showTips, showDialog, showOTCCode, showPreOtc, changeLockIdReply
 * and getParamResult. Most of these post their work to the UI thread themselves, so they may be
 * called from executor threads.
 */
class W266Activity : AppCompatActivity(), BleW266Contract.IMainView {

    /**
     * Holds only BleW266 items, added by the scan event handler. The adapter is kept in step with
     * this list.
     */
    private val mDatas = ArrayList<BleW266>()
    /**
     * Rows are added through insertItem and removed through clearData, in the same steps that
     * change mDatas. This keeps adapter positions equal to mDatas indices, which notifyItemChanged
     * relies on.
     */
    private lateinit var mAdapter: LockW266Adapter
    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * The lock whose row was tapped last. The operation menu, setParam, onResume and the firmware
     * upgrade handoff all read it. It stays null until the first tap.
     */
    var mCurrBleW266: BleW266? = null
    /**
     * The index into mDatas at tap time. It is only used to redraw that row when a connection
     * starts, so it goes stale if a rescan reorders the list.
     */
    private var mCurrentPos = 0

    /**
     * Set to this in onCreate. It is used as the dialog and intent context and as the EventBus
     * subscriber object.
     */
    lateinit var mActivity: Activity

    private var LOG_TAG = "W266Activity"

    /**
     * Created and attached in initDevice, which runs before initView starts the first scan.
     */
    private lateinit var mPresenter: BleW266Contract.IMainPresenter

    /**
     * The single status line. showTips writes it from any thread, and the PublicKeyEvent handler
     * writes it directly because that handler already runs on the main thread.
     */
    private lateinit var show_tips: TextView

    /**
     * Shown by doScan and hidden when ScanBleCompleteEvent arrives.
     */
    private lateinit var key_progress : ProgressBar

    /**
     * Created lazily by showDialog on the UI thread and reused after that.
     */
    var mLoading: Loading_view? = null

    /**
     * Stamped just before connectLock is called. The connect handlers subtract it from the current
     * time to report the delay. For example, a stamp at 10000 ms and a callback at 10850 ms gives
     * "cost time 850 ms".
     */
    private var mBeforetime: Long = 0

    /**
     * The lock-selection panel. getParamResult shows it when the multi-lock mode is not "0". Both
     * panel buttons hide it again along with the four lock rows.
     */
    private lateinit var show_unlock:RelativeLayout
    lateinit var bottom_layout:LinearLayout
    lateinit var top_layout:LinearLayout
    lateinit var lock_1_layout:RelativeLayout
    lateinit var lock_2_layout:RelativeLayout
    lateinit var lock_3_layout:RelativeLayout
    lateinit var lock_4_layout:RelativeLayout
    /**
     * Each checkbox picks one lock. While the panel is closed all four are unclickable and
     * unchecked. The change listeners below make the clickable ones behave as a single choice.
     */
    lateinit var checkbox_1:CheckBox
    lateinit var checkbox_2:CheckBox
    lateinit var checkbox_3:CheckBox
    lateinit var checkbox_4:CheckBox
    lateinit var multi_mode_txt:TextView

    /**
     * Either "unlock", "preotc" or "setparam", as passed to getParamResult. The panel's confirm
     * button uses it to decide which presenter call to make. It is lateinit, so reading it before
     * getParamResult has run throws.
     */
    lateinit var LockSeqMethod : String
    /**
     * Assigned only in getParamResult. setParam, the panel buttons and the SetParamReplyEvent
     * handler read or change it, so any of them running before a getParamResult call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var paramObj: ParamObj

    /**
     * The layout must be set before initView looks up views. Registration comes before initView,
     * which starts the first scan, so scan events already have a subscriber.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blew266)
        mActivity = this
        EventBus.getDefault().register(mActivity)
        initDevice()
        initView()
    }

    // 主界面右上角菜单按钮。
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_blew266, menu)
        // Returning true lets the inflated menu be shown. Its one handled item opens the server
        // dialog in onOptionsItemSelected.
        return true
    }

    private fun initDevice() {
        mPresenter = BleW266Presenter()
        // The view is attached before initCallBack so the presenter holds its view before any
        // callback setup runs.
        mPresenter.attachView(this)
        mPresenter.initCallBack(this)
    }

    /**
     * The loading view is inflated with a null root, which is what the suppressed lint warning is
     * about.
     */
    @SuppressLint("InflateParams")
    private fun initView() {

        // 设置背景。
        setBackground()

        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        //返回按钮。
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener {
            // Result code 222 goes back to a caller that used actionStart (request 111). onKeyDown
            // sets the same code for the first back press.
            setResult(222)
            finish()
        }

        // 版本显示。
        val version = Utils.getVersionName(mActivity)

        // The version label keeps its layout text when the version name is empty or null.
        if (!TextUtils.isEmpty(version)) {
            val mTextViewVersion = findViewById<View>(R.id.lms_version) as TextView
            mTextViewVersion.text = version
        }

        multi_mode_txt = findViewById<View>(R.id.multi_mode_txt)as TextView

        //Tips.
        show_tips = findViewById(R.id.show_tips) as TextView

        //Progress
        key_progress = findViewById(R.id.progress_key) as ProgressBar

        // 列表显示。
        val recyclerView = findViewById(R.id.device_list_view) as RecyclerView
        // The adapter receives the same list instance. doScan and the scan handler still update it
        // through its own methods as well, so the two stay in step.
        mAdapter = LockW266Adapter(mActivity, mDatas)

        linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.VERTICAL

        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addItemDecoration(SimplePaddingDecoration(this))
        recyclerView.adapter = mAdapter

        //jerryRefreshLayout.
        val jerryRefreshLayout = findViewById(R.id.jelly_layout) as JellyRefreshLayout
        // On pull, the spinner is stopped and a full rescan starts after an 800 ms delay posted on
        // the refresh layout.
        jerryRefreshLayout.setPullToRefreshListener(object : PullToRefreshLayout.PullToRefreshListener {
            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
                pullToRefreshLayout.postDelayed({
                    jerryRefreshLayout.setRefreshing(false)
                    doScan()
                }, 800)
            }
        })

        val loadingView = LayoutInflater.from(this)
                .inflate(R.layout.view_loading, null)
        jerryRefreshLayout.setLoadingView(loadingView)

        //开始扫描蓝牙设备。
        doScan()


        //连接蓝牙锁，锁控制选项。
        mAdapter.setOnItemChildClickListener(R.id.cover, object : OnItemChildClickListener<BleW266> {

            // Only a tap on the row's cover child lands here. The lock and its index are saved
            // before doChoices reads them back.
            override fun onItemChildClick(holder: ViewHolder, w: BleW266, i: Int) {
                mCurrBleW266 = w
                mCurrentPos = i
                doChoices()
            }

        })

        // 立即开门界面事件及checkbox事件
        show_unlock = findViewById(R.id.show_unlock_view) as RelativeLayout
        // All of these views are looked up once here. The panel buttons and getParamResult toggle
        // their visibility.
        top_layout = findViewById(R.id.top_layout)as LinearLayout
        bottom_layout = findViewById(R.id.bottom_layout)as LinearLayout
        lock_1_layout = findViewById(R.id.lock_1)as RelativeLayout
        lock_2_layout = findViewById(R.id.lock_2)as RelativeLayout
        lock_3_layout = findViewById(R.id.lock_3)as RelativeLayout
        lock_4_layout = findViewById(R.id.lock_4)as RelativeLayout
        checkbox_1 = findViewById(R.id.checkbox_1)as CheckBox
        checkbox_2 = findViewById(R.id.checkbox_2)as CheckBox
        checkbox_3 = findViewById(R.id.checkbox_3)as CheckBox
        checkbox_4 = findViewById(R.id.checkbox_4)as CheckBox

        //立即关闭按钮。
        val showUnlockClose = findViewById(R.id.show_unlock_close)as RelativeLayout
        // Closing without confirming resets the panel exactly as confirming does: hidden rows,
        // unclickable and unchecked boxes. The next getParamResult therefore starts from a clean
        // state, and no presenter call is made.
        showUnlockClose.setOnClickListener { v ->
            show_unlock.visibility = View.GONE
            top_layout.visibility = View.GONE
            bottom_layout.visibility = View.GONE
            lock_1_layout.visibility = View.GONE
            lock_2_layout.visibility = View.GONE
            lock_3_layout.visibility = View.GONE
            lock_4_layout.visibility = View.GONE

            // Clickability is turned off before unchecking. The change listeners act only on a
            // check, so unchecking here triggers nothing else.
            checkbox_1.setClickable(false)
            checkbox_2.setClickable(false)
            checkbox_3.setClickable(false)
            checkbox_4.setClickable(false)

            checkbox_1.setChecked(false)
            checkbox_2.setChecked(false)
            checkbox_3.setChecked(false)
            checkbox_4.setChecked(false)

        }


        //立即开门按钮。
        val showUnlockQueDing = findViewById(R.id.show_unlock_que) as RelativeLayout
        // The selected lock number is read from the boxes before the reset below clears them. The
        // result is then sent with whichever method getParamResult recorded.
        showUnlockQueDing.setOnClickListener { v ->
            var LockSeq = ""
            // In modes "1" to "4" the mode's own box is pre-checked and locked, so it is skipped
            // and the user's extra choice is taken. For example, with mode "2" and box 3 ticked,
            // LockSeq becomes "3". The boxes are tried in the order written, so the first checked
            // one wins.
            if (paramObj.getMultilockmode() == "1") {
                if (checkbox_2.isChecked) {
                    LockSeq = "2"
                } else if (checkbox_3.isChecked) {
                    LockSeq = "3"
                } else if (checkbox_4.isChecked) {
                    LockSeq = "4"
                }
            } else if (paramObj.getMultilockmode() == "2") {
                if (checkbox_1.isChecked) {
                    LockSeq = "1"
                } else if (checkbox_3.isChecked) {
                    LockSeq = "3"
                } else if (checkbox_4.isChecked) {
                    LockSeq = "4"
                }
            } else if (paramObj.getMultilockmode() == "3") {
                if (checkbox_1.isChecked) {
                    LockSeq = "1"
                } else if (checkbox_2.isChecked) {
                    LockSeq = "2"
                } else if (checkbox_4.isChecked) {
                    LockSeq = "4"
                }
            } else if (paramObj.getMultilockmode() == "4") {
                if (checkbox_1.isChecked) {
                    LockSeq = "1"
                } else if (checkbox_3.isChecked) {
                    LockSeq = "3"
                } else if (checkbox_2.isChecked) {
                    LockSeq = "2"
                }
            } else {
                // Any other mode, such as the "Independent" case, checks boxes in the order 1, 3,
                // 2, 4.
                if (checkbox_1.isChecked) {
                    LockSeq = "1"
                } else if (checkbox_3.isChecked) {
                    LockSeq = "3"
                } else if (checkbox_2.isChecked) {
                    LockSeq = "2"
                } else if (checkbox_4.isChecked) {
                    LockSeq = "4"
                }
            }

            // The panel is reset in the same way as the close button does it.
            show_unlock.visibility = View.GONE
            top_layout.visibility = View.GONE
            bottom_layout.visibility = View.GONE
            lock_1_layout.visibility = View.GONE
            lock_2_layout.visibility = View.GONE
            lock_3_layout.visibility = View.GONE
            lock_4_layout.visibility = View.GONE

            checkbox_1.setClickable(false)
            checkbox_2.setClickable(false)
            checkbox_3.setClickable(false)
            checkbox_4.setClickable(false)

            checkbox_1.setChecked(false)
            checkbox_2.setChecked(false)
            checkbox_3.setChecked(false)
            checkbox_4.setChecked(false)

            // An empty LockSeq, meaning no extra box was ticked, only shows a toast and sends
            // nothing.
            if (LockSeq.length > 0) {
                if (LockSeqMethod == "unlock") {
                    DongwuApplication.getExecutorService().execute(object : Runnable {
                        override fun run() {
                            // The presenter call runs on the executor, not the UI thread. The
                            // lambda captures LockSeq and reads mCurrBleW266 when it runs.
                            mPresenter.startUnLock(mCurrBleW266, 5, LockSeq)
                        }
                    })
                }else if (LockSeqMethod == "preotc") {
                    DongwuApplication.getExecutorService().execute(object : Runnable {
                        override fun run() {
                            // This is the pre-issued-code request for the chosen lock number. Its
                            // result arrives through the presenter's showPreOtc and related
                            // callbacks.
                            mPresenter.applyBleLockPrevIssueOTC(mCurrBleW266,1,LockSeq)
                        }
                    })
                }else{
                    // This is reached only if LockSeqMethod is something other than "unlock" or
                    // "preotc", such as "setparam".
                    WorldToast.getInstance().showToast("LockSeqMethod invalid = "+LockSeqMethod)
                }
            }else{
                WorldToast.getInstance().showToast("invalid")
            }

        }

        //选择立即开门的门锁
        checkbox_1.setOnCheckedChangeListener { buttonView, isChecked ->
            runOnUiThread {
                // Checking this box unchecks every other box that is still clickable. The box
                // locked by the multi-lock mode is unclickable, so it stays checked. The result is
                // at most one user-chosen box plus the fixed one. The listener already runs on the
                // UI thread, so runOnUiThread executes the block immediately.
                if (isChecked) {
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
        // The same single-choice rule, applied from box 2.
        checkbox_2.setOnCheckedChangeListener { buttonView, isChecked ->
            runOnUiThread {
                if (isChecked) {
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
        // The same single-choice rule, applied from box 3.
        checkbox_3.setOnCheckedChangeListener { buttonView, isChecked ->
            runOnUiThread {
                if (isChecked) {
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
        // The same single-choice rule, applied from box 4.
        checkbox_4.setOnCheckedChangeListener { buttonView, isChecked ->
            runOnUiThread {
                if (isChecked) {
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

        // With no stored cloud server, the user is asked for an IP and port as soon as the screen
        // is built.
        if(CloudInfo.getInstance() == null){
            showInputIpAndPort()
        }

    }

    /**
     * Unregistering stops the event handlers from touching destroyed views. After that, every lock
     * known to the manager is disconnected, not just the current one.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(mActivity)
        // 断开所有蓝牙锁。
        BleW266Mgr.getInstance().disconnectAllLocks()
    }

    /**
     * Both mDatas and the adapter are cleared before scanning, so rows from an earlier scan
     * disappear. The progress bar stays visible until ScanBleCompleteEvent arrives.
     */
    private fun doScan() {
        runOnUiThread {
            showTips("start scan locks...")
            mDatas.clear()
            mAdapter.clearData()
            key_progress.visibility = View.VISIBLE
            BleW266Mgr.getInstance().startScan()
        }
    }


    /**
     * 底锁操作选项。
     */
    private fun doChoices() {


        // The fields are copied into locals so the dialog callbacks act on the lock that was
        // current when the menu opened. The lambdas that read mCurrBleW266 directly may see a
        // later tap instead.
        val connect = mCurrBleW266
        val position = mCurrentPos
        val dialog = AlertDialog.Builder(this)
        dialog.setIcon(R.drawable.pic_locked)
        dialog.setTitle("do choice")
        // A null lock does nothing. A lock that is not connected only starts a connection and
        // shows no menu, so the user taps again once it is connected.
        if (connect != null) {
            if (!connect.connected) {
                // 蓝牙锁未连接，连接蓝牙锁。
                connectCurrentBle(connect, position)
            } else {
                // 功能列表。
                val choice = arrayOf("Disconnect", "Start Unlock", "Change Lock Id", "Init Lock",
                        "Lock Params", "Set Time", "Get Pre OTC", "Unlock With Pre OTC",
                        "Upgrade Firmware","Get Status")
                // 准备适配器。
                val chiceAdapter = ArrayAdapter<String>(this, R.layout.choice_item, R.id.tv, choice)
                // The index i is the position in choice, so the when branches must stay in the
                // same order as that array.
                dialog.setAdapter(chiceAdapter, DialogInterface.OnClickListener { di, i ->
                    when (i) {
                        // 断开蓝牙锁。
                        0 -> disConnectCurrentBle(connect)
                        // 开始开锁。
                        1 -> {
                            // "unlock", "setparam" and "preotc" are the method strings that
                            // getParamResult branches on when the parameters come back.
                            DongwuApplication.getExecutorService().execute({mPresenter.getParam(mCurrBleW266,"unlock")})
                        }
                        // 修改开锁号。
                        2 -> {
                            // The dialog stays open after a bad entry so the user can correct it.
                            // The keyboard is hidden only after an accepted id.
                            val changeLockIdDlg = InputAlertDialog(mActivity, object : InputAlertDialog.OnEditInputFinishedListener {
                                override fun editInputFinished(id: String, editText: EditText) {
                                    // A new lock id must be exactly 8 characters that parse as a
                                    // number before it is sent as a Long.
                                    if (id.length == 8 && id.toLongOrNull() != null) {
                                        // The loading dialog is dismissed by the SetLockIdEvent
                                        // handler. On success that handler rescans, because the
                                        // lock reappears under the new id.
                                        showDialog(true, "change lock id :")
                                        showTips("changing lock id :$id")
                                        // parseLong cannot fail here because toLongOrNull already
                                        // succeeded. "00001234" is accepted, while "1234" or
                                        // "abcdefgh" only shows the toast.
                                        DongwuApplication.getExecutorService().execute({ mPresenter.changeLockID(mCurrBleW266, java.lang.Long.parseLong(id)) })
                                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                        imm?.hideSoftInputFromWindow(editText.windowToken, 0)
                                    } else {
                                        // This toast covers both wrong length and non-numeric
                                        // input.
                                        WorldToast.getInstance().showToast("lock id length need to be 8! ")
                                    }
                                }
                            }, "Please input the lock id you want to change!")
                            // A plain EditText is passed as the view before show.
                            changeLockIdDlg.setView(EditText(mActivity))
                            changeLockIdDlg.show()
                        }
                        // 门锁初始化。
                        3 -> DongwuApplication.getExecutorService().execute({ mPresenter.applyCenterPublicKey(connect,"1") })
                        // 设置参数。
                        4 -> DongwuApplication.getExecutorService().execute({ mPresenter.getParam(mCurrBleW266,"setparam") })
                        // 设置ｗ２６６时间。
                        5 -> DongwuApplication.getExecutorService().execute(Runnable {
                            // This runs on an executor thread. showDialog posts itself to the UI
                            // thread, and W266SetTimeEvent dismisses the dialog when the lock
                            // answers.
                            showDialog(true, "Set Time")
                            // currentTime is a 12-digit yyMMddHHmmss string computed in GMT+8.
                            connect.setTime(currentTime)
                        })
                        // 获取预开门信息。
                        6 -> DongwuApplication.getExecutorService().execute({mPresenter.getParam(mCurrBleW266,"preotc")})
                        // 蓝牙锁开锁。
                        7 -> DongwuApplication.getExecutorService().execute(Runnable {

                            //获取预开门信息
                            if (DBManager.getInstance().queryPreUnLockInfo(connect.getDeviceID()) == null) {
                                // Pre-issued codes are looked up by the lock's device id and must
                                // have been fetched first with "Get Pre OTC". The same lookup is
                                // repeated for every field read below.
                                WorldToast.getInstance().showToast("No PreIssueCode,Please Get First ")
                            } else {
                                // Today is formatted as an eight-digit yyyyMMdd string in the
                                // device's default time zone. currentTime, by contrast, uses
                                // GMT+8.
                                val currentTime = SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis()))
                                // The stored validDate is matched by exact string equality, so a
                                // code is only usable on the calendar day it names.
                                if (currentTime == DBManager.getInstance().queryPreUnLockInfo(connect.getDeviceID()).validDate) {
                                    //send otc
                                    DongwuApplication.getExecutorService().execute({
                                        showTips("send the pre issue code to device,waiting closecode!")
                                        // The stored code data is sent to the lock on another
                                        // executor task. The lock later reports a close code
                                        // through W266CheckCloseCodeEvent.
                                        connect.sendPreOTC(DBManager.getInstance().queryPreUnLockInfo(connect.getDeviceID()).data, 5)
                                    })
                                } else {
                                    // An expired code is only reported and kept. The user must
                                    // fetch a new one.
                                    WorldToast.getInstance().showToast(DBManager.getInstance().queryPreUnLockInfo(connect.getDeviceID()).validDate + " is not valid ,please reobtain the valid Pre Issue Code!")
                                    showTips(DBManager.getInstance().queryPreUnLockInfo(connect.getDeviceID()).validDate + " is not Valid date,please reobtain the valid Pre Issue Code!")
                                }
                            }
                        })
                        // 升级固件。
                        8 -> LFilePicker()
                                .withActivity(mActivity)
                                .withRequestCode(256)
                                .withIconStyle(0)
                                .withTitle("Select the upgrade firmware")
                                .withTitle("select")
                                // 通过后缀名（字符串）来设置需要过滤显示的文件类型
                                .withFileFilter(arrayOf(".bin"))
                                // 是否开启多选模式
                                .withMutilyMode(false)
                                .start()
                        // The reply arrives as W266GetStatusEvent, which opens a status dialog.
                        9 -> DongwuApplication.getExecutorService().execute ({mPresenter.getStatus(connect)})
                        else -> {
                        }
                    }
                })
                // The menu is shown only for a lock that is already connected.
                dialog.create().show()
            }
        }
    }

    /**
     * A lock that is already connecting gets only a toast. Otherwise the connection starts on the
     * executor.
     */
    private fun connectCurrentBle(connect: BleW266?, position: Int) {
        if (connect != null) {
            if (connect.connecting) {
                // 正在连接。
                WorldToast.getInstance().showToast("Ble is Connecting!!")
            } else {
                DongwuApplication.getExecutorService().execute(Runnable {
                    // connected is checked again on the worker thread, so a connection that
                    // completed between the tap and this task is not repeated.
                    if (!connect.connected) {
                        // 蓝牙锁未连接，更新界面显示（连接中）。
                        runOnUiThread {
                            show_tips.text = "connecting..."
                            // The row is redrawn so it can show the connecting state. mCurrentPos
                            // is the index captured when the row was tapped.
                            mAdapter.notifyItemChanged(position)
                        }
                        // The stamp is taken right before connectLock, so the reported time covers
                        // only the connection itself.
                        mBeforetime = System.currentTimeMillis()
                        // 连接蓝牙锁，设置連接超時。
                        connect.connectLock(BleConstant.BLE_Connect_TimeOut)
                    }
                })
            }
        }
    }

    /**
     * The disconnect runs on the executor, and a null lock is ignored. The UI changes when
     * W266BleDisconnectEvent arrives.
     */
    private fun disConnectCurrentBle(connect: BleW266?) {
        DongwuApplication.getExecutorService().execute {
                if (connect != null) {
                    connect.disconnectLock()
                }
            }
    }

    /*获取格式化后的时间 yymmddHH24MiSs*/
    private val currentTime: String
        get() {
            // This builds a yyMMddHHmmss string from a GMT+8 calendar, which the Set Time menu
            // choice sends to the lock.
            val calendar = Calendar.getInstance()
            // The time zone is set before any field is read, so all fields are in GMT+8 whatever
            // the device zone is.
            calendar.timeZone = java.util.TimeZone.getTimeZone("GMT+8:00")
            var year = calendar.get(Calendar.YEAR).toString()
            var month = (calendar.get(Calendar.MONTH) + 1).toString()
            var date = calendar.get(Calendar.DATE).toString()
            // HOUR is 0 to 11, so afternoon hours get 12 added to give a 24-hour value. For
            // example, 2 PM gives 2 + 12 = "14", and midnight stays "0".
            var hour = if (calendar.get(Calendar.AM_PM) == 0) {
                calendar.get(Calendar.HOUR).toString()
            } else
                (calendar.get(Calendar.HOUR) + 12).toString()
            var minute = calendar.get(Calendar.MINUTE).toString()
            var second = calendar.get(Calendar.SECOND).toString()
            // Only the last two digits of the four-digit year are kept.
            val mouth_n_day = year.substring(2, 4)
            year = mouth_n_day

            val currentime = StringBuffer(100)
            currentime.append(year)
            // Every single-digit field gets a leading 0. For example, month 7, day 3, hour 9,
            // minute 5 and second 0 become "07", "03", "09", "05" and "00", which keeps the result
            // at 12 characters.
            if (Integer.parseInt(month) < 10) {
                currentime.append(0)
            }
            currentime.append(month)
            if (Integer.parseInt(date) < 10) {
                currentime.append(0)
            }
            currentime.append(date)
            if (Integer.parseInt(hour) < 10) {
                currentime.append(0)
            }
            currentime.append(hour)
            if (Integer.parseInt(minute) < 10) {
                currentime.append(0)
            }
            currentime.append(minute)
            if (Integer.parseInt(second) < 10) {
                currentime.append(0)
            }
            currentime.append(second)
            return currentime.toString()
        }


    /**
     * 蓝牙锁连接状态。
     *
     * @param mac     锁mac地址。
     * @param connect 是否连接上。
     */
    override fun notifyBleStatus(mac: String, connect: Boolean) {
        // Every row whose MAC matches is updated, so duplicate entries for one lock all change
        // together.
        if (connect) {
            for (i in mDatas.indices) {
                val w = mDatas[i]
                if (w.macAddress == mac) {
                    w.connected = true
                    notifyAdapterItem(i)
                    // The elapsed-time tip is shown only on connect, not on disconnect.
                    showTips("lock " + mac + " connected,cost time " + (System.currentTimeMillis() - mBeforetime) + " ms!")

                }
            }

        } else {
            for (i in mDatas.indices) {
                val w = mDatas[i]
                if (w.macAddress == mac) {
                    w.connected = false
                    notifyAdapterItem(i)
                }
            }
        }
    }

    /**
     * Safe to call from any thread, because the row refresh is posted to the UI thread.
     */
    private fun notifyAdapterItem(pos: Int) {
        runOnUiThread {
            if (mAdapter != null) {
                mAdapter.notifyItemChanged(pos)
            }
        }
    }

    /**
     * 蓝牙连接的回调。
     *
     * @param connect 是否连接上。
     * @param macAddr 锁mac地址。
     */
    override fun bleConnected(connect: Boolean, macAddr: String) {

        // This is reached from W266ConnectCallBackEvent. It marks every matching row connected and
        // reports the time since connectCurrentBle stamped mBeforetime.
        if (connect) {
            showTips("lock " + macAddr + " connected,cost time " + (System.currentTimeMillis() - mBeforetime) + " ms!")
            val size = mDatas.size
            for (i in 0 until size) {
                val w = mDatas[i]
                if (w.macAddress == macAddr) {
                    // Both initStatus branches mark the row connected and refresh it in the same
                    // way.
                    if(w.initStatus == "2") {
                        w.connected = true
                        notifyAdapterItem(i)
                    }else{
                        w.connected = true
                        notifyAdapterItem(i)
                    }
                }
            }
        } else {
            val size = mDatas.size
            for (i in 0 until size) {
                val w = mDatas[i]
                if (w.macAddress == macAddr) {
                    w.connected = false
                    notifyAdapterItem(i)
                    // The failure tip is written once for each matching row, so with duplicates
                    // the last write is what shows.
                    showTips("lock " + macAddr + " connect failed,plz try again！！")
                }
            }
        }
    }

    /**
     * 过程提示。
     *
     * @param tips 提示。
     */
    override fun showTips(tips: String) {
        // Posts to the UI thread, so the presenter and executor tasks may call it directly.
        runOnUiThread { show_tips.text = tips }
    }

    /**
     * loading 提示处理。
     *
     * @param isshow 是否显示提示。
     * @param txt    提示文本。
     */
    override fun showDialog(isshow: Boolean, txt: String?) {
        // A null or empty txt keeps the previous title. Showing while already shown, or hiding
        // while already hidden, does nothing, so repeated hide calls from the event handlers are
        // harmless.
        runOnUiThread {
            if (mLoading == null)
                mLoading = Loading_view(mActivity, R.style.CustomDialog)
            if (isshow) {
                if (!TextUtils.isEmpty(txt) && mLoading != null)
                    mLoading!!.setTitle(txt)
                if (mLoading != null && !mLoading!!.isShowing) {
                    if (mLoading != null)
                        mLoading!!.show()
                }
            } else {
                if (mLoading != null && mLoading!!.isShowing) {
                    if (mLoading != null)
                        mLoading!!.dismiss()
                }
            }
        }
    }

    /**
     * The adapter finds the row by MAC address, not by position.
     */
    override fun showOTCCode(mac: String, otcCode: String) {
        runOnUiThread {
            if (mAdapter != null) {
                mAdapter.showItemOTCCode(mac, otcCode)
            }
        }
    }

    /**
     * The adapter finds the row by MAC address, not by position.
     */
    override fun showPreOtc(mac: String, preOtc: String) {
        runOnUiThread {
            if (mAdapter != null) {
                mAdapter.showItemPreCode(mac, preOtc)
            }
        }
    }

    /**
     * Scan results are accepted only while this returns true, so results that arrive after
     * Bluetooth is switched off are dropped.
     */
    private fun checkBleOpened(): Boolean {
        val manager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

        val adapter = manager.adapter
        return adapter.isEnabled

    }

    /**
     * Only item_popup_1 is handled here. It opens the same server dialog as the startup check.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // 当前选择的 menu item
        val id = item.itemId
        if (id == R.id.item_popup_1) {
            showInputIpAndPort()
            return true
        }

        return super.onOptionsItemSelected(item)
    }


    /**
     * On confirm, every stored server row is replaced with one new row, the shared CloudInfo
     * instance and application fields are updated, and BSClient is told to reset its server.
     */
    private fun showInputIpAndPort() {
        val editServering = MyAlertDialog(mActivity, object : MyAlertDialog.OnEditInputFinishedListener {

            override fun editInputFinished(ip: String, port: String, editIp: EditText, editPort: EditText) {
                // An empty IP or port leaves the stored server unchanged and keeps the dialog
                // open.
                if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)) {
                    WorldToast.getInstance().showToast("server ip or port  can not be null !")
                    return
                }

                var cloudinfos: List<CloudInfo> = DBManager.getInstance().queryCloudInfo()

                if (DongwuApplication.getCloud_IP() != null || DongwuApplication.getCloud_Port() != null) {
                }

                // 删除数据库里存的 server ip port。
                if (cloudinfos.size != 0) {
                    // All stored rows are deleted first, so only one server entry remains after
                    // the add below.
                    val nums = cloudinfos.size
                    for (i in 0 until nums) {
                        // The row is deleted by its cloud id converted to a string.
                        DBManager.getInstance().deleteCloudInfo(cloudinfos[i].getCloudID().toString() + "")
                    }
                }

                // 添加cloud server IP and port 到db数据库。
                val cloudinfo = CloudInfo()
                // The port is stored as the string the user entered. It is not parsed or
                // range-checked here.
                cloudinfo.setServerIP(ip)
                cloudinfo.port = port
                DBManager.getInstance().addCloudInfo(cloudinfo)
                // The table is queried again after the add so that the shared instance is the
                // stored row. Index 0 is the new row once the earlier deletes have taken effect.
                cloudinfos = DBManager.getInstance().queryCloudInfo()
                CloudInfo.setInstance(cloudinfos[0])

                // The application-wide IP and port are set before BSClient.setServer runs, so the
                // socket reset can use the new values.
                DongwuApplication.setCloud_IP(ip)
                DongwuApplication.setCloud_Port(port)

                WorldToast.getInstance().showToast("Setting the server ip and port success!")

                // 重新设置socket。
                BSClient.getInstance().setServer()

                // The keyboard is hidden using the IP field's window token.
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(editIp.windowToken, 0)

            }

        }, "Setting server")

        // A plain EditText is attached before the window attributes are changed and the dialog is
        // shown.
        editServering.setView(EditText(mActivity))

        // The dialog window's attributes are read, their width is changed, and they are written
        // back before show.
        val dialogWindow = editServering.window
        val lp = dialogWindow!!.attributes // 获取对话框当前的参数值
        lp.width = 30
        dialogWindow.attributes = lp
        editServering.show()
    }


    /*******************************change id 后重新扫描***********************************************/
    override fun changeLockIdReply() {
        // A lock with a changed id is rescanned from scratch instead of having its row patched.
        doScan()
    }

    /***********************************-EventBus-Start***************************************************/
    /**
     * 检查上报的closecode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: W266CheckCloseCodeEvent) {
        // This is the close code the lock reports after an OTC was sent. On success it is shown on
        // the lock's row and passed to the presenter for checking on the executor.
        val retCode = event.retCode
        showDialog(false, null)
        if (retCode == 0) {
            showTips("Check CloseCode  with " + event.closeCode)
            showCloseCode(event.bleW266.macAddress, event.closeCode)
            DongwuApplication.getExecutorService().execute({ if (mPresenter != null) mPresenter.checkCloseCode(event.bleW266, event.closeCode) })

        } else {
            showTips("Device Upload   CloseCode Failed　" + event.errorMsg)
        }
    }

    /**
     * 获取Apply OTC Code
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: W266ApplyOtcCodeEvent) {
        // The lock's random value and version are passed to the presenter on the executor to
        // request an OTC code.
        val retCode = event.retCode
        showDialog(false, null)
        if (retCode == 0) {
            showTips("Apply OTCCode with " + event.random + " and " + event.ver)
            DongwuApplication.getExecutorService().execute({ if (mPresenter != null) mPresenter.applyOTC(event.bleW266, event.random, event.ver) })

        } else {
            showTips("Apply OTCCode Failed　" + event.errorMsg)
        }
    }
    /**
     * 设置otc key
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: OTCKeyEvent) {
        // This is the last step of the "Init Lock" chain: applyCenterPublicKey, then
        // PublicKeyEvent, applyCommKey, CommKeyEvent, applyOTCKey, and finally this event.
        val retCode = event.retCode
        showDialog(false, null)
        if (retCode == 0) {
            showTips("Init the lock success 　" + event.bleW266.getDeviceID())

        } else {
            showTips("Set Otc Key Failed　" + event.errorMsg)
        }
    }

    /**
     * 设置sendotc
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: W266SendOTCEvent) {
        val retCode = event.retCode
        showDialog(false, null)
        // The lock is disconnected after every send attempt, whether or not it succeeded.
        event.bleW266.disconnectLock()
        if (retCode == 0) {
            showTips("Send OTCCode to the device success,Waiting CloseCode !")

        } else {
            showTips("Send OTCCode to the device failed　" + event.errorMsg)
        }
    }

    /**
     * 设置时间
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: W266SetTimeEvent) {
        val retCode = event.retCode
        showDialog(false, null)
        if (retCode == 0) {
            showTips("Set Time Success !")
            // The time shown on the row is read back from the lock object after the set succeeds.
            mAdapter.showItemTime(event.bleW266.macAddress, event.bleW266.getTime())
        } else {
            showTips("Set Time to the device failed　" + event.errorMsg)
        }
    }

    /**
     * 设置锁的参数
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SetParamReplyEvent) {
        // This handles the lock's reply to setParam. On success the values stored in paramObj are
        // forwarded to the presenter, with the multi-lock mode normalised to a single value.
        val retCode = event.retCode
        showDialog(false, null)
        if (retCode == 0) {
            showTips("set param success!")
            val blebromode : String  = paramObj.getBlebromode()
            // Any mode containing "0" becomes "0". Otherwise the first of "1" to "4" found in the
            // string wins, and anything else becomes "5". For example, "0" gives "0", "31" gives
            // "1", and "7" gives "5".
            var finalLockmode = "5"
            if(!(paramObj.getMultilockmode().contains("0"))){
                if(paramObj.getMultilockmode().contains("1")){
                    finalLockmode = "1"
                }else if(paramObj.getMultilockmode().contains("2")){
                    finalLockmode = "2"
                }else if(paramObj.getMultilockmode().contains("3")){
                    finalLockmode = "3"
                }else if(paramObj.getMultilockmode().contains("4")){
                    finalLockmode = "4"
                }else {
                    finalLockmode = "5"
                }
            }else{
                finalLockmode = "0"
            }
            // The presenter receives the current lock when the task runs, along with the doors
            // number and gap as stored by setParam.
            DongwuApplication.getExecutorService().execute({mPresenter.setParam(mCurrBleW266,
                    paramObj.getDoorsNum(),
                    blebromode,
                    finalLockmode,
                    paramObj.getMultilockgap())})

        } else {
            showTips(" Set param failed　" + event.errorMsg)
        }
    }

    /**
     * 发送Userid开锁
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: W266StartUnLockEvent) {
        // Success means only that the user id was accepted. The next step arrives as
        // W266ApplyOtcCodeEvent carrying the lock's random value.
        val retCode = event.retCode
        showDialog(false, null)
        if (retCode == 0) {
            showTips("Send User Id Success,Waiting Random Code！！")

        } else {
            showTips("Send UserId Failed　" + event.errorMsg)
        }
    }
    /**
     * 设置closecode
     */
    fun showCloseCode(mac: String,closeCode: String){
        // The adapter finds the row by MAC address. The update is posted to the UI thread.
        runOnUiThread{
            mAdapter!!.showItemCloseCode(mac,closeCode)
        }
    }

    /**
     * 设置背景。
     */
    private fun setBackground() {
        // The background is decoded at reduced quality to keep memory low. RGB_565 uses 2 bytes
        // per pixel instead of 4, and use closes the raw resource stream after decoding.
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.RGB_565
        options.inPurgeable = true
        options.inInputShareable = true
        val bitmap = resources.openRawResource(R.drawable.bledev).use { BitmapFactory.decodeStream(it, null, options) }
        val drawable = BitmapDrawable(resources, bitmap)
        (findViewById<View>(R.id.total_layout) as LinearLayout).setBackgroundDrawable(drawable)
    }

    /**
     * 通信密钥
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CommKeyEvent) {

        // The static isUpdateCommkey flag on the presenter chooses between two paths. When it is
        // false, the init chain continues by asking for the OTC key. When it is true, this is a
        // key update: the update finishes here and the flag is cleared.
        if (event.retCode == 0) {
            // On the init path the loading dialog stays up, because a later event in the chain
            // dismisses it.
            if (!BleW266Presenter.isUpdateCommkey) {
                DongwuApplication.getExecutorService().execute({
                    showTips("Set CommKey Success,Waiting Response！！")
                    if (mPresenter != null) mPresenter.applyOTCKey(event.bleW266)
                })
            } else {
                showDialog(false, null)
                showTips("Update CommKey Success！！")
                // The flag is reset so the next CommKeyEvent follows the init path again.
                BleW266Presenter.isUpdateCommkey = false
            }

        } else if(event.errorMsg == "4") {
            showTips("Device already init!")
        } else {
            showTips("Set CommKey Failed　" + event.errorMsg)
        }
    }

    /**
     * publickey
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PublicKeyEvent) {
        // The tip text is set directly because EventBus delivers this on the main thread. On
        // success the lock's public key is passed on to applyCommKey.
        val retCode = event.retCode
        showDialog(false, null)
        if (retCode == 0) {
                show_tips.text = "Apply Public Key Success,Waiting Response！！　"
            DongwuApplication.getExecutorService().execute({
                if (mPresenter != null) mPresenter.applyCommKey(event.bleW266, event.publicKey)
            })

        } else {
            val errMsg = event.errorMsg
            show_tips.text = "Apply Public Key failed　$errMsg"
        }

    }

    /**
     * 设置门锁id
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SetLockIdEvent) {
        // On success the screen rescans through changeLockIdReply, so the lock appears again under
        // its new id.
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
     * 连接回调事件。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: W266ConnectCallBackEvent) {

        // The loading dialog is closed whatever the result. The row update is then handed to
        // bleConnected with the lock's MAC.
        showDialog(false, null)
        val retCode = event.retCode
        val bleLock = event.bleLock
        if (retCode == 0) {
            bleConnected(true, bleLock.macAddress)
        } else {
            bleConnected(false, bleLock.macAddress)
        }
    }

    /**
     * 蓝牙锁连接断开。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: W266BleDisconnectEvent) {
        // Only the row's connected flag and appearance change. The lock stays in the list.
        notifyBleStatus(event.bleLock.macAddress, false)
    }

    /**
     * 蓝牙锁扫描完成广播处理。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ScanBleCompleteEvent) {

        // The handler already runs on the main thread, so the runOnUiThread wrapper executes
        // immediately.
        runOnUiThread { showTips("finish scanning!!");key_progress.visibility = View.GONE }
    }

    /**
     * 蓝牙扫描结果事件处理。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: W266LockScanedEvent) {
        // A result is dropped when Bluetooth is off, when the event has no lock, or when
        // Utils.isContainW266 finds it already in mDatas. This prevents the same lock from
        // appearing twice during one scan.
        showDialog(false, null)
        if (checkBleOpened()) {
            if (event.bleLock != null) {
                if (!Utils.isContainW266(event.bleLock, mDatas)) {
                    runOnUiThread {
                        // The adapter gets the item before mDatas does, and both happen in one
                        // block, so their positions stay aligned.
                        synchronized(mDatas) {
                            if (mAdapter != null) {
                                mAdapter.insertItem(event.bleLock)
                            }
                            mDatas.add(event.bleLock)
                        }
                    }
                }
            }
        }
    }

    /**
     * 蓝牙锁状态消息。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: W266GetStatusEvent) {
        // On success the raw status data is shown in a dialog. On failure only the tip line
        // changes.
        val retCode : Int = event.retCode
        showDialog(false, null)
        if (retCode == 0) {
            runOnUiThread{
                StatusInfoDialog(mActivity,event.data).show()
            }
        } else {
            runOnUiThread{
                val errorMsg : String = event.errorMsg
                showTips("Get Status Info Failed　$errorMsg")
            }
        }
    }
    /***********************************-EventBus-End****************************************************/

    override fun onResume() {
        // When the screen returns, for example from the firmware upgrade screen, the current
        // lock's row is redrawn to match its connected flag.
        super.onResume()
        if (mCurrBleW266 != null) {
            if (mCurrBleW266!!.connected)
                notifyBleStatu(if (mCurrBleW266 != null) mCurrBleW266!!.macAddress else null, true)
            else
                notifyBleStatu(if (mCurrBleW266 != null) mCurrBleW266!!.macAddress else null, false)
        }
    }

    /**
     * This does the same row update as notifyBleStatus but shows no tip. A null MAC matches only
     * rows whose macAddress is also null.
     */
    fun notifyBleStatu(mac: String?, connect: Boolean) {

        if (connect) {
            val size = mDatas.size
            for (i in 0 until size) {
                val w = mDatas[i]
                if (w.macAddress == mac) {
                    w.connected = true
                    notifyAdapterItem(i)
                }
            }

        } else {
            val size = mDatas.size
            for (i in 0 until size) {
                val w = mDatas[i]
                if (w.macAddress == mac) {
                    w.connected = false
                    notifyAdapterItem(i)
                }
            }
        }
    }


    /**
     * Request code 256 is the one the "Upgrade Firmware" file picker was started with. Any other
     * code or a cancelled pick is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /**
         * 获取选择的文件信息
         */

        if (resultCode == RESULT_OK) {
            // Multi-select is off in the picker, so only the first returned path is used.
            if (requestCode == 256) {
                var upgradePath: String? = null
                val list: List<String>?
                list = data?.getStringArrayListExtra(Constant.RESULT_INFO)
                // A missing list shows the retry toast, while an empty list does nothing.
                if (list != null) {
                    if (list.size > 0) {
                        upgradePath = list[0]
                        if (upgradePath == null)
                            WorldToast.getInstance().showToast("upgradePath is null")
                        else {
                            WorldToast.getInstance().showToast(upgradePath)

                            // 删除旧的升级包。
                            DongwuApplication.setVersion(Utils.getFileName(upgradePath!!))
                            val targetPath = DongwuApplication.getUpgradePath()
                            val deleteFile = File(targetPath)
                            if (deleteFile.exists()) {
                                deleteFile.delete()
                            }

                            // 拷贝升级包到指定目录。
                            Utils.copySdcardFile(upgradePath, targetPath)

                            val end = Intent()
                            // The upgrade screen takes the lock from a static field, so it must be
                            // set before startActivity. If no row was ever tapped, the value is
                            // null.
                            UpgradeFirmwareActivity.mBleBaseVo = mCurrBleW266
                            end.setClass(mActivity, UpgradeFirmwareActivity::class.java)
                            mActivity.startActivity(end)
                        }
                    }
                } else {
                    WorldToast.getInstance().showToast("select failed,plz try again")
                }
            }
        }
    }

    /**
     * The new values are written into paramObj first, because the SetParamReplyEvent handler reads
     * them back from there after the lock replies. Then they are sent to the current lock on the
     * executor. Nothing is sent when no lock has been tapped.
     */
    fun setParam(DoorsNum: String,BLEBROMODE:String,MultLOCKMODE:String,MultLOCKGAP:String){
        paramObj.setBlebromode(BLEBROMODE)
        paramObj.setDoorsNum(DoorsNum)
        paramObj.setMultilockmode(MultLOCKMODE)
        paramObj.setMultilockgap(MultLOCKGAP)
        DongwuApplication.getExecutorService().execute({
            if (mCurrBleW266 != null) {
                mCurrBleW266!!.setParam(DoorsNum,BLEBROMODE,MultLOCKMODE,MultLOCKGAP)
            }
        })

    }

    /**
     * Stores the lock parameters and the method string for later use. "setparam" opens the
     * parameter dialog. "unlock" and "preotc" either send directly or open the lock-selection
     * panel, depending on the multi-lock mode.
     */
    override fun getParamResult(obj: ParamObj,method : String) {
        paramObj = obj
        LockSeqMethod = method
        if(method == "setparam"){
            val loginDialog = ParamsDialogFragment()
            loginDialog.setDim(0.5f)
            loginDialog.show(getSupportFragmentManager(), "params")
        }else if(method == "unlock"||method == "preotc"){
            // Mode "0" skips the panel and sends lock number "0". The presenter is called on
            // whatever thread delivered this result, not on the executor.
            if(paramObj.getMultilockmode() == "0"){
                if(method == "unlock"){
                    if (mPresenter != null) mPresenter.startUnLock(mCurrBleW266, 5, "0")
                }
                else if(method == "preotc"){
                    if (mPresenter != null) mPresenter.applyBleLockPrevIssueOTC(mCurrBleW266, 1, "0")
                }
            }else{
                // The panel is built on the UI thread, because this result may arrive from a
                // worker thread.
                runOnUiThread{
                    show_unlock.visibility = View.VISIBLE
                    val mMultiLockMode = paramObj.getMultilockmode()
                    val mDoorsNum = paramObj.getDoorsNum()
                    // The number of lock rows shown follows the doors number: "1" shows lock 1,
                    // "2" shows locks 1 and 2, "3" also shows the bottom layout with lock 3, and
                    // "4" shows all four. Any other value leaves every row hidden.
                    if(mDoorsNum == "1"){
                        top_layout.visibility = View.VISIBLE
                        lock_1_layout.visibility = View.VISIBLE
                    }
                    if(mDoorsNum == "2"){
                        top_layout.visibility = View.VISIBLE
                        lock_1_layout.visibility = View.VISIBLE
                        lock_2_layout.visibility = View.VISIBLE
                    }
                    if(mDoorsNum == "3"){
                        top_layout.visibility = View.VISIBLE
                        bottom_layout.visibility = View.VISIBLE
                        lock_1_layout.visibility = View.VISIBLE
                        lock_2_layout.visibility = View.VISIBLE
                        lock_3_layout.visibility = View.VISIBLE
                    }
                    if(mDoorsNum == "4"){
                        top_layout.visibility = View.VISIBLE
                        bottom_layout.visibility = View.VISIBLE
                        lock_1_layout.visibility = View.VISIBLE
                        lock_2_layout.visibility = View.VISIBLE
                        lock_3_layout.visibility = View.VISIBLE
                        lock_4_layout.visibility = View.VISIBLE
                    }

                    // Every box is first made clickable and unchecked, so the mode-specific lines
                    // below start from the same state each time.
                    checkbox_1.isClickable = true
                    checkbox_2.isClickable = true
                    checkbox_3.isClickable = true
                    checkbox_4.isClickable = true
                    checkbox_1.isChecked = false
                    checkbox_2.isChecked = false
                    checkbox_3.isChecked = false
                    checkbox_4.isChecked = false
                    // 0 是互斥。
                    if(mMultiLockMode == "0"){
                        multi_mode_txt.setText("In turn")//互斥
                    }else if(mMultiLockMode == "1"){
                        multi_mode_txt.setText("Lock 1 Open")//互锁１
                        // The box for the open lock is forced checked and made unclickable. The
                        // single-choice listeners then leave it alone, and the confirm button
                        // skips it when choosing LockSeq.
                        checkbox_1.isClickable = false
                        checkbox_1.setChecked(true)
                    }else if(mMultiLockMode == "2"){
                        multi_mode_txt.setText("Lock 2 Open")//互锁２
                        checkbox_2.setChecked(true)
                        checkbox_2.isClickable = false
                    }else if(mMultiLockMode == "3"){
                        multi_mode_txt.setText("Lock 3 Open")//互锁３
                        checkbox_3.setChecked(true)
                        checkbox_3.isClickable = false
                    }else if(mMultiLockMode == "4"){
                        multi_mode_txt.setText("Lock 4 Open")//互锁4
                        checkbox_4.setChecked(true)
                        checkbox_4.isClickable = false
                    }else{
                        multi_mode_txt.setText("Independent")//independent.
                    }
                }
            }
        }
    }


    /**
     * 返回按钮。
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {


        // The first back press sets the result and closes the screen, as the toolbar's arrow does.
        // Repeated key events go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            // Only the first press is handled, and it returns 222 like the toolbar arrow. Held-key
            // repeats go to the default handling.
            setResult(222)
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Both launchers cast the context to Activity, so they must be called with an Activity.
     */
    companion object {

        /**
         * 启动方式。
         */
        @JvmStatic
        fun start(context: Context) {
            // Started without a request code, so the 222 result is not delivered anywhere.
            val start = Intent()
            start.setClass(context, W266Activity::class.java)
            (context as Activity).startActivity(start)
        }

        /**
         * 启动方式。
         */
        fun actionStart(context: Context) {
            // Request code 111 lets the caller receive result 222 when this screen closes through
            // the back key or the toolbar arrow.
            val i = Intent(context, W266Activity::class.java)
            (context as Activity).startActivityForResult(i, 111)
        }
    }

}
