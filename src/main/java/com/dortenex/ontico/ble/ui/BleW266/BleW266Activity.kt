/*
 * Lists nearby W266 Bluetooth locks and runs every action on a chosen lock through a presenter and
 * the device objects. A scan clears the list and starts the manager's scan, and each scanned
 * device arrives as an EventBus event on the main thread and is appended once. Tapping a row
 * stores it as the current device. If that device is not connected, the tap connects it; if it is
 * connected, an action dialog opens whose entries call the presenter or the device, often on the
 * application's executor. Replies come back either as EventBus events or as the contract's view
 * callbacks, and they update the tips line, the loading dialog and the row. paramObj and
 * LockSeqMethod are set only by getParamResult and are read later by the lock-choice panel,
 * setParam and the set-param reply, so a parameter fetch must come first.
 */
package com.dortenex.ontico.ble.ui.BleW266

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
import android.widget.Toast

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
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * View side of the contract. Every view method that touches widgets wraps the work in
 * runOnUiThread, so the presenter may call it from any thread.
 */
class BleW266Activity : AppCompatActivity(), BleW266Contract.IMainView {

    // ==================== 静态方法 ====================

    companion object {
        /**
         * Starts the screen with no extras, so it always opens with an empty list and an immediate
         * scan.
         */
        fun actionStart(context: Context) {
            val intent = Intent(context, BleW266Activity::class.java)
            context.startActivity(intent)
        }
    }

    // ==================== 成员变量 ====================

    var LOG_TAG = "BleW266Activity"
    /**
     * Set in connectCurrentBle just before connectLock. The connect callbacks subtract it from the
     * current time, e.g. set at 1000 and connected at 1850 gives "cost time 850 ms".
     */
    private var mBeforetime: Long = 0
    /**
     * The same list is handed to the adapter's constructor. An index into it is used directly as
     * the adapter position in notifyAdapterItem, so its order must match the rows.
     */
    private val mDatas = ArrayList<BleW266>() // W266设备列表数据
    private var mAdapter: LockW266Adapter? = null // W266设备列表的适配器
    lateinit var mActivity: Activity // Activity对象
    var mPresenter: BleW266Contract.IMainPresenter? = null // MVP Presenter层
    var mLoading: Loading_view? = null // 加载中对话框
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Set together with mCurrentPos when a row's cover view is tapped. Most dialog actions, the
     * lock-choice confirm button and the upgrade hand-off act on this device.
     */
    var mCurrBleW266: BleW266? = null // 当前W266设备
    private var mCurrentPos: Int = 0 // 记录当前适配器项
    /**
     * Assigned only in getParamResult. The confirm button, setParam and the SetParamReplyEvent
     * handler read it, and reading it before the first assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var paramObj: ParamObj // 记录获取到的参数结构体
    /**
     * Holds the method string passed to getParamResult ("unlock", "preotc" or "setparam"). The
     * confirm button uses it to decide which request to send.
     */
    lateinit var LockSeqMethod: String // 记录开锁动作（开锁、获取预防码）

    // ==================== Activity 生命周期 ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blew266)
        mActivity = this
        // Registration comes before initView because initView starts a scan, and scan results only
        // arrive through the subscriber methods below.
        EventBus.getDefault().register(mActivity)
        // The presenter is created before the views so that it already exists when the first
        // listener or callback needs it.
        initDevice()
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After unregistering, any event raised by the disconnects below is no longer delivered to
        // this activity.
        EventBus.getDefault().unregister(mActivity)
        /**
         * 断开连接并清除所有连接
         */
        BleW266Mgr.getInstance().disconnectAllLocks()
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the stored connection flag of the current device to its row, for example after
        // coming back from the firmware upgrade screen. Nothing happens if no row has been tapped
        // yet.
        if (mCurrBleW266 != null) {
            notifyBleStatu(mCurrBleW266!!.macAddress, mCurrBleW266!!.connected)
        }
    }

    // ==================== 菜单相关 ====================

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_blew266, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The only handled menu item opens the server IP and port dialog; all other items go to
        // the default handling.
        if (id == R.id.item_popup_1) {
            showInputIpAndPort()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // ==================== 初始化相关 ====================

    //init view
    fun initView() {
        // Must run after setContentView, because it looks up total_layout in the inflated layout.
        setBackground()
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setHomeButtonEnabled(true)
        }
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        (findViewById<View>(R.id.toolbar) as Toolbar).setNavigationOnClickListener { finish() }
        val version = Utils.getVersionName(mActivity)
        // The version label is left as laid out when the version name is empty.
        if (!TextUtils.isEmpty(version)) {
            (findViewById<View>(R.id.version_txt) as TextView).text = version
        }
        Toast.makeText(mActivity, "Support drop-down refresh!", Toast.LENGTH_LONG).show()
        mAdapter = LockW266Adapter(mActivity, mDatas)
        linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        (findViewById<View>(R.id.recycler_view) as RecyclerView).layoutManager = linearLayoutManager
        (findViewById<View>(R.id.recycler_view) as RecyclerView).addItemDecoration(SimplePaddingDecoration(this))
        (findViewById<View>(R.id.recycler_view) as RecyclerView).adapter = mAdapter
        (findViewById<View>(R.id.refresh_layout) as JellyRefreshLayout).setPullToRefreshListener(object: PullToRefreshLayout.PullToRefreshListener {
            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
                // Waits 800 ms, stops the pull animation and then rescans. From then on the scan's
                // progress is shown by key_progress, not by the refresh layout.
                pullToRefreshLayout.postDelayed({
                    (findViewById<View>(R.id.refresh_layout) as JellyRefreshLayout).setRefreshing(false)
                    doScan()
                }, 800)
            }
        })
        val view = LayoutInflater.from(this).inflate(R.layout.view_loading, null)
        (findViewById<View>(R.id.refresh_layout) as JellyRefreshLayout).setLoadingView(view)
        // Initial scan as soon as the screen opens.
        doScan()
        // The handler only records the device and its position. doChoices then decides whether to
        // connect the device or to show the actions.
        mAdapter?.setOnItemChildClickListener(R.id.cover, object : OnItemChildClickListener<BleW266> {
            override fun onItemChildClick(viewHolder: ViewHolder?, data: BleW266?, position: Int) {
                mCurrBleW266 = data
                mCurrentPos = position
                doChoices()
            }
        })
        // 左下角取消按钮的点击事件
        findViewById<RelativeLayout>(R.id.cancel_layout).setOnClickListener {
            // Cancel hides the whole lock-choice panel and resets all four boxes to unchecked and
            // unclickable. This is the same state the confirm path leaves, and getParamResult
            // expects it when it shows the panel again.
            findViewById<RelativeLayout>(R.id.show_unlock).visibility = View.GONE
            findViewById<LinearLayout>(R.id.top_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.lock_1_layout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.lock_2_layout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.lock_3_layout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.lock_4_layout).visibility = View.GONE
            findViewById<CheckBox>(R.id.checkbox_1).isClickable = false
            findViewById<CheckBox>(R.id.checkbox_2).isClickable = false
            findViewById<CheckBox>(R.id.checkbox_3).isClickable = false
            findViewById<CheckBox>(R.id.checkbox_4).isClickable = false
            findViewById<CheckBox>(R.id.checkbox_1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox_2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox_3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox_4).isChecked = false
        }
        // 右下角确定按钮的点击事件
        findViewById<RelativeLayout>(R.id.confirm_layout).setOnClickListener {

            // Picks a single lock number, skipping the box that getParamResult forced checked for
            // the current multilockmode. For example, with mode "2" box 2 is forced, so if the
            // user also checks box 3 the result is "3". Any other mode checks boxes 1, 3, 2 and 4
            // in that order, and the first checked box wins.
            var valid = ""

            when (paramObj.multilockmode){
                "1" -> when {
                    findViewById<CheckBox>(R.id.checkbox_2).isChecked -> valid = "2"
                    findViewById<CheckBox>(R.id.checkbox_3).isChecked -> valid = "3"
                    findViewById<CheckBox>(R.id.checkbox_4).isChecked -> valid = "4"
                }
                "2" -> when {
                    findViewById<CheckBox>(R.id.checkbox_1).isChecked -> valid = "1"
                    findViewById<CheckBox>(R.id.checkbox_3).isChecked -> valid = "3"
                    findViewById<CheckBox>(R.id.checkbox_4).isChecked -> valid = "4"
                }
                "3" -> when {
                    findViewById<CheckBox>(R.id.checkbox_1).isChecked -> valid = "1"
                    findViewById<CheckBox>(R.id.checkbox_2).isChecked -> valid = "2"
                    findViewById<CheckBox>(R.id.checkbox_4).isChecked -> valid = "4"
                }
                "4" -> when {
                    findViewById<CheckBox>(R.id.checkbox_1).isChecked -> valid = "1"
                    findViewById<CheckBox>(R.id.checkbox_3).isChecked -> valid = "3"
                    findViewById<CheckBox>(R.id.checkbox_2).isChecked -> valid = "2"
                }
                else -> when {
                    findViewById<CheckBox>(R.id.checkbox_1).isChecked -> valid = "1"
                    findViewById<CheckBox>(R.id.checkbox_3).isChecked -> valid = "3"
                    findViewById<CheckBox>(R.id.checkbox_2).isChecked -> valid = "2"
                    findViewById<CheckBox>(R.id.checkbox_4).isChecked -> valid = "4"
                }
            }

            // The panel is hidden and reset before the request is sent, whatever the selection
            // was.
            findViewById<RelativeLayout>(R.id.show_unlock).visibility = View.GONE
            findViewById<LinearLayout>(R.id.top_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.lock_1_layout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.lock_2_layout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.lock_3_layout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.lock_4_layout).visibility = View.GONE
            findViewById<CheckBox>(R.id.checkbox_1).isClickable = false
            findViewById<CheckBox>(R.id.checkbox_2).isClickable = false
            findViewById<CheckBox>(R.id.checkbox_3).isClickable = false
            findViewById<CheckBox>(R.id.checkbox_4).isClickable = false
            findViewById<CheckBox>(R.id.checkbox_1).isChecked = false
            findViewById<CheckBox>(R.id.checkbox_2).isChecked = false
            findViewById<CheckBox>(R.id.checkbox_3).isChecked = false
            findViewById<CheckBox>(R.id.checkbox_4).isChecked = false

            // An empty selection sends nothing, for example mode "1" when no other box was ticked.
            // Otherwise the numeric arguments 5 and 1 are passed to the presenter exactly as
            // written.
            if (valid.isNotEmpty()) {
                when {
                    LockSeqMethod == "unlock" -> mPresenter?.startUnLock(mCurrBleW266, 5, valid)
                    LockSeqMethod == "preotc" -> mPresenter?.applyBleLockPrevIssueOTC(mCurrBleW266, 1, valid)
                    else -> WorldToast.getInstance().showToast("LockSeqMethod invalid = $LockSeqMethod")
                }
            } else WorldToast.getInstance().showToast("invalid")
        }
        // 左下角checkbox点击事件
        findViewById<CheckBox>(R.id.checkbox_1).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Checking a box clears the other clickable boxes. A forced box is unclickable, so
                // it keeps its check, and at most one user-chosen box stays checked. Clearing a
                // box fires its own listener with false, which does nothing, so the listeners do
                // not loop.
                runOnUiThread {
                    if (findViewById<CheckBox>(R.id.checkbox_2).isClickable) findViewById<CheckBox>(R.id.checkbox_2).isChecked = false
                    if (findViewById<CheckBox>(R.id.checkbox_3).isClickable) findViewById<CheckBox>(R.id.checkbox_3).isChecked = false
                    if (findViewById<CheckBox>(R.id.checkbox_4).isClickable) findViewById<CheckBox>(R.id.checkbox_4).isChecked = false
                }
            }
        }
        findViewById<CheckBox>(R.id.checkbox_2).setOnCheckedChangeListener { _, isChecked ->
            runOnUiThread {
                if (isChecked) {
                    runOnUiThread {
                        if (findViewById<CheckBox>(R.id.checkbox_1).isClickable) findViewById<CheckBox>(R.id.checkbox_1).isChecked = false
                        if (findViewById<CheckBox>(R.id.checkbox_3).isClickable) findViewById<CheckBox>(R.id.checkbox_3).isChecked = false
                        if (findViewById<CheckBox>(R.id.checkbox_4).isClickable) findViewById<CheckBox>(R.id.checkbox_4).isChecked = false
                    }
                }
            }
        }
        findViewById<CheckBox>(R.id.checkbox_3).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                runOnUiThread {
                    if (findViewById<CheckBox>(R.id.checkbox_2).isClickable) findViewById<CheckBox>(R.id.checkbox_2).isChecked = false
                    if (findViewById<CheckBox>(R.id.checkbox_1).isClickable) findViewById<CheckBox>(R.id.checkbox_1).isChecked = false
                    if (findViewById<CheckBox>(R.id.checkbox_4).isClickable) findViewById<CheckBox>(R.id.checkbox_4).isChecked = false
                }
            }
        }
        findViewById<CheckBox>(R.id.checkbox_4).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                runOnUiThread {
                    if (findViewById<CheckBox>(R.id.checkbox_2).isClickable) findViewById<CheckBox>(R.id.checkbox_2).isChecked = false
                    if (findViewById<CheckBox>(R.id.checkbox_1).isClickable) findViewById<CheckBox>(R.id.checkbox_1).isChecked = false
                    if (findViewById<CheckBox>(R.id.checkbox_3).isClickable) findViewById<CheckBox>(R.id.checkbox_3).isChecked = false
                }
            }
        }

        // Prompts for the server address whenever CloudInfo.getInstance() returns null, such as on
        // first use before any server has been saved.
        if (CloudInfo.getInstance() == null) {
            CloudInfo.getInstance()
            showInputIpAndPort()
        }

    }

    // init presenter and set view's listener
    fun initDevice() {
        // The presenter reports back through the IMainView overrides in this class, and its
        // protocol replies arrive as the EventBus events handled further down.
        mPresenter = BleW266Presenter() // create presenter for this activity
        mPresenter?.attachView(this) // bind view to presenter
        mPresenter?.initCallBack(this)//设置中心和设备响应消息的监听者
    }

    // set Background
    fun setBackground() {
        val opt = BitmapFactory.Options()
        // RGB_565 uses 2 bytes per pixel instead of the 4 bytes of ARGB_8888. A 1080x1920 image
        // then takes about 4.1 MB instead of about 8.3 MB.
        opt.inPreferredConfig = Bitmap.Config.RGB_565
        opt.inPurgeable = true
        opt.inInputShareable = true
        //获取资源图片
        val `is` = resources.openRawResource(R.drawable.bledev)
        val bitmap = BitmapFactory.decodeStream(`is`, null, opt)
        // decodeStream has consumed the resource stream by this point, so it is closed before the
        // drawable is built.
        `is`.close()
        val bd = BitmapDrawable(resources, bitmap)
        findViewById<LinearLayout>(R.id.total_layout).setBackgroundDrawable(bd)
    }

    // ==================== 业务逻辑相关 ====================

    // 扫描锁设备
    fun doScan() {
        // Runs on the UI thread so that callbacks can call it from anywhere. It clears both the
        // list and the adapter, so every device must be reported again by this scan; the progress
        // bar stays visible until ScanBleCompleteEvent.
        runOnUiThread {
            showTips("start scan locks...")
            mDatas.clear()
            mAdapter?.clearData()
            findViewById<ProgressBar>(R.id.key_progress).visibility = View.VISIBLE
            BleW266Mgr.getInstance().startScan()
        }
    }

    // W266遥控终端连接状态变化
    override fun notifyBleStatus(macAddr: String?, isconnect: Boolean) {
        // Updates every row whose MAC matches, and does nothing if none matches. Only a connect
        // reports the elapsed time since mBeforetime.
        if (isconnect) {
            var w: BleW266
            for (i in mDatas.indices) {
                w = mDatas[i]
                if (w.macAddress == macAddr) {
                    w.connected = true
                    notifyAdapterItem(i)
                    showTips("lock $macAddr connected,cost time " + (System.currentTimeMillis() - mBeforetime) + " ms!")
                }
            }
        } else {
            var w: BleW266
            for (i in mDatas.indices) {
                w = mDatas[i]
                if (w.macAddress == macAddr) {
                    w.connected = false
                    notifyAdapterItem(i)
                }
            }
        }
    }

    // Ble连接状态回调
    override fun bleConnected(isconnect: Boolean, macAddr: String) {
        // The success tip is shown even when no row matches the MAC. Both initStatus branches mark
        // the row connected and refresh it. On failure, a tip is shown for each matching row.
        if (isconnect) {
            showTips("lock $macAddr connected,cost time " + (System.currentTimeMillis() - mBeforetime) + " ms!")
            var w: BleW266
            for (i in mDatas.indices) {
                w = mDatas[i]
                if (w.macAddress == macAddr) {
                    if (w.initStatus == "2") { // initialized
                        w.connected = true
                        notifyAdapterItem(i)
                    } else { // uninitialized
                        w.connected = true
                        notifyAdapterItem(i)
                    }
                }
            }
        } else {
            var w: BleW266
            for (i in mDatas.indices) {
                w = mDatas[i]
                if (w.macAddress == macAddr) {
                    w.connected = false
                    notifyAdapterItem(i)
                    showTips("lock $macAddr connect failed,plz try again！！")
                }
            }
        }
    }

    // 更改锁ID回调
    override fun changeLockIdReply() {
        // A rescan lists the device again after its id has changed.
        doScan()
    }

    // 刷新当前设备连接状态
    fun notifyBleStatu(macAddr: String?, isconnect: Boolean) {
        if (isconnect) {
            var w: BleW266
            for (i in mDatas.indices) {
                w = mDatas[i]
                if (w.macAddress == macAddr) {
                    w.connected = true
                    notifyAdapterItem(i)
                }
            }
        } else {
            var w: BleW266
            for (i in mDatas.indices) {
                w = mDatas[i]
                if (w.macAddress == macAddr) {
                    w.connected = false
                    notifyAdapterItem(i)
                }
            }
        }
    }

    // ==================== 界面刷新相关 ====================

    // 显示提示信息
    override fun showTips(tips: String?) {
        // Posts to the UI thread, so worker threads on the executor can call it. A null value
        // shows empty text.
        runOnUiThread {
            (findViewById<View>(R.id.show_tips) as TextView).text = tips
        }
    }

    // 显示加载对话框
    override fun showDialog(isshow: Boolean, txt: String?) {
        // Creates one Loading_view lazily and reuses it. The title changes only for non-empty
        // text, so the previous title stays otherwise. The isShowing checks make repeated show or
        // hide calls harmless, which matters because almost every event handler hides it first.
        runOnUiThread {
            if (mLoading == null) {
                mLoading = Loading_view(mActivity, R.style.CustomDialog)
            }
            if (isshow) {
                if (!TextUtils.isEmpty(txt))
                    mLoading?.setTitle(txt)
                if (mLoading?.isShowing == false) mLoading?.show()
            } else {
                if (mLoading?.isShowing == true) mLoading?.dismiss()
            }
        }
    }

    // 显示OTC码
    override fun showOTCCode(mac: String?, otcCode: String?) {
        // Every show* method finds the adapter row by MAC, not by position.
        runOnUiThread {
            mAdapter?.showItemOTCCode(mac, otcCode)
        }
    }

    // 显示预防码
    override fun showPreOtc(mac: String?, preOtc: String?) {
        runOnUiThread {
            mAdapter?.showItemPreCode(mac, preOtc)
        }
    }

    // 显示关门码
    fun showCloseCode(mac: String?, closeCode: String?) {
        runOnUiThread {
            mAdapter?.showItemCloseCode(mac, closeCode)
        }
    }

    // 刷新设备
    fun notifyAdapterItem(pos: Int) {
        // pos must be an index into mDatas, which is also the adapter position.
        runOnUiThread {
            mAdapter?.notifyItemChanged(pos)
        }
    }

    // ==================== 请求码响应及双向认证相关 ====================

    // W266扫描回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: W266LockScanedEvent) {
        // Hides any loading dialog first. Results are dropped while Bluetooth is disabled.
        // Utils.isContainW266 is checked against mDatas before inserting, and the insert into the
        // adapter and the list happen together under the list's lock.
        showDialog(false, null)
        if (!checkBleOpened())
            return
        val item = event.getBleLock()
        if (null != item) {
            if (!Utils.isContainW266(item, mDatas)) {
                runOnUiThread {
                    synchronized(mDatas) {
                        mAdapter?.insertItem(item)
                        mDatas.add(item)
                    }
                }
            }
        }
    }

    // Ble连接回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: W266ConnectCallBackEvent) {
        showDialog(false, null)
        val retCode = event.getRetCode()
        val bleLock = event.getBleLock()
        // Only a return code of 0 counts as connected; any other value is reported as a failed
        // connect.
        if (retCode == 0) {
            bleConnected(true, bleLock.macAddress)
        } else {
            bleConnected(false, bleLock.macAddress)
        }
    }

    // Ble掉线回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: W266BleDisconnectEvent) {
        // The row is marked disconnected here, not in disConnectCurrentBle.
        notifyBleStatus(event.getBleLock().macAddress, false)
    }

    // 蓝牙扫描结束回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ScanBleCompleteEvent) {
        runOnUiThread {
            // Ends the scan started by doScan by hiding its progress bar.
            showTips("finish scanning!!")
            findViewById<ProgressBar>(R.id.key_progress).visibility = View.GONE
        }
    }

    // 申请公钥回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PublicKeyEvent) {
        // First reply of the "Init Lock" chain: applyCenterPublicKey leads here, a public key
        // leads to applyCommKey, CommKeyEvent leads to applyOTCKey, and the chain ends at
        // OTCKeyEvent.
        val retCode = event.getRetCode()
        showDialog(false, null)
        if (retCode == 0) {
            val publicKey = event.getPublicKey()
            (findViewById<View>(R.id.show_tips) as TextView).text = "Apply Public Key Success,Waiting Response！！　"
            // This handler runs on the main thread, so the next presenter call is handed to the
            // executor.
            DongwuApplication.getExecutorService().execute {
                mPresenter?.applyCommKey(event.getBleW266(), publicKey)
            }
        } else {
            val error = event.getErrorMsg()
            (findViewById<View>(R.id.show_tips) as TextView).text = "Apply Public Key failed　$error"
        }
    }

    // 发送交互密钥回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CommKeyEvent) {

        val retCode = event.getRetCode()
        if (retCode == 0) {
            // The static presenter flag separates a key update from a first init. Only the
            // first-init path continues to applyOTCKey. The update path ends here, hides the
            // dialog and clears the flag for the next update.
            if (!BleW266Presenter.isUpdateCommkey) {

                DongwuApplication.getExecutorService().execute {
                    // showTips posts to the UI thread, so calling it from the executor is allowed.
                    showTips("Set CommKey Success,Waiting Response！！")
                    mPresenter?.applyOTCKey(event.getBleW266())
                }

            } else {
                showDialog(false, null)
                showTips("Update CommKey Success！！")
                BleW266Presenter.isUpdateCommkey = false
            }
        } else if (event.getErrorMsg() == "4") { // 已经初始化绑定
            // An error message of "4" ends the init chain without going on to applyOTCKey.
            showTips("Device already init!")
        } else showTips("Set CommKey Failed　${event.getErrorMsg()}")
    }

    // 设置OTC密钥回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: OTCKeyEvent) {
        val retCode = event.getRetCode()
        showDialog(false, null)
        if (retCode == 0) {
            // Last step of the init chain; the tip shows the device id reported with the reply.
            showTips("Init the lock success 　${event.getBleW266().deviceID}")
        } else showTips("Set Otc Key Failed　${event.getErrorMsg()}")
    }

    // 设置锁用户ID回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SetLockIdEvent) {
        val retCode = event.getRetCode()
        showDialog(false, null)
        if (retCode == 0) {
            // On success the list is rebuilt by a rescan through changeLockIdReply.
            showTips("Change lock id success,disconnect and rescan！！　")
            changeLockIdReply()
        } else showTips("set lock id faild ${event.getErrorMsg()}")
    }

    // 设置参数回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SetParamReplyEvent) {
        val retCode = event.getRetCode()
        showDialog(false, null)
        if (retCode == 0) {
            showTips("set param success!")
            // paramObj holds the values last written by setParam below.
            val blebromode = paramObj.blebromode
            val multilockmode = paramObj.multilockmode
            // Reduces multilockmode to one code by taking the first digit from 0 to 4 that it
            // contains, else "5". For example, "3" gives "3", "12" gives "1", and a value with
            // none of those digits gives "5".
            val lockMode = when {
                multilockmode.contains("0") -> "0"
                multilockmode.contains("1") -> "1"
                multilockmode.contains("2") -> "2"
                multilockmode.contains("3") -> "3"
                multilockmode.contains("4") -> "4"
                else -> "5"
            }
            // The reduced code and the stored door count, broadcast mode and gap are then passed
            // to the presenter's setParam.
            mPresenter?.setParam(mCurrBleW266, paramObj.doorsNum, blebromode, lockMode, paramObj.multilockgap)
        } else showTips(" Set param failed　${event.getErrorMsg()}")
    }

    // 向设备发送UserId回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: W266StartUnLockEvent) {
        val retCode = event.getRetCode()
        showDialog(false, null)
        if (retCode == 0) {
            // Only reports progress. The tip says a random code is awaited, and the random and
            // version values used for applyOTC come with W266ApplyOtcCodeEvent.
            showTips("Send User Id Success,Waiting Random Code！！")
        } else showTips("Send UserId Failed　${event.getErrorMsg()}")
    }

    // 向服务器申请OTC密码回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: W266ApplyOtcCodeEvent) {
        val retCode = event.getRetCode()
        showDialog(false, null)
        if (retCode == 0) {
            showTips("Apply OTCCode with ${event.getRandom()} and ${event.getVer()}")
            // Random and version are forwarded to applyOTC unchanged, off the main thread.
            DongwuApplication.getExecutorService().execute {
                mPresenter?.applyOTC(event.getBleW266(), event.getRandom(), event.getVer())
            }
        } else showTips("Apply OTCCode Failed　${event.getErrorMsg()}")
    }

    // 向设备发送OTC密码回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: W266SendOTCEvent) {
        val retCode = event.getRetCode()
        showDialog(false, null)
        if (retCode == 0) {
            // Only reports the send; the tip says a close code is awaited, which arrives with
            // W266CheckCloseCodeEvent.
            showTips("Send OTCCode to the device success,Waiting CloseCode !")
        } else showTips("Send OTCCode to the device failed　${event.getErrorMsg()}")
    }

    // 设置设备时间回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: W266SetTimeEvent) {
        val retCode = event.getRetCode()
        showDialog(false, null)
        if (retCode == 0) {
            showTips("Set Time Success !")
            // The row shows the time field carried by the reply's device object.
            mAdapter?.showItemTime(event.getBleW266().macAddress, event.getBleW266().time)
        } else showTips("Set Time to the device failed　${event.getErrorMsg()}")
    }

    // 上传关门码结果回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: W266CheckCloseCodeEvent) {
        val retCode = event.getRetCode()
        showDialog(false, null)
        if (retCode == 0) {
            showTips("Check CloseCode  with ${event.getCloseCode()}")
            // The close code is shown in the device's row before the presenter checks it on the
            // executor. On failure the row is left as it was.
            showCloseCode(event.getBleW266().macAddress, event.getCloseCode())
            DongwuApplication.getExecutorService().execute {
                mPresenter?.checkCloseCode(event.getBleW266(), event.getCloseCode())
            }
        } else showTips("Device Upload   CloseCode Failed　${event.getErrorMsg()}")
    }

    // ==================== 扫描到的设备选项框相关 ====================

    // 检测蓝牙是否已打开
    private fun checkBleOpened(): Boolean {
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // Scan results are accepted only when this returns true, which is when the system
        // Bluetooth adapter is enabled.
        if (!bluetoothManager.adapter.isEnabled) {
            return false
        }
        return true
    }

    // 点击选项框
    fun doChoices() {
        // Works on copies of the current device and position. A null device does nothing, a device
        // that is not connected is connected instead, and only a connected device gets the action
        // dialog.
        val data = mCurrBleW266
        val pos = mCurrentPos
        val choice = AlertDialog.Builder(this)
        choice.setIcon(R.drawable.pic_locked)
        choice.setTitle("do choice")
        if(data != null && data.connected){ // 连接成功时
            // The index of each label is the "which" value matched below, so reordering this array
            // requires reordering the when branches.
            val datas: Array<String> = arrayOf(
                    "Disconnect",
                    "Start Unlock",
                    "Change Lock Id",
                    "Init Lock",
                    "Lock Params",
                    "Set Time",
                    "Get Pre OTC",
                    "Unlock With Pre OTC",
                    "Upgrade Firmware"
            )
            val adapter = ArrayAdapter(mActivity, R.layout.choice_item, R.id.tv, datas)
            choice.setAdapter(adapter, DialogInterface.OnClickListener { _, which ->
                // 根据item的下标获取当前锁的信息
                when (which) {
                    0 -> disConnectCurrentBle(data)
                    // Unlocking first fetches the lock parameters with the tag "unlock".
                    // getParamResult then either sends at once or shows the lock-choice panel.
                    1 -> mPresenter?.getParam(mCurrBleW266, "unlock")
                    2 -> {
                        val dialog = InputAlertDialog(mActivity, object : InputAlertDialog.OnEditInputFinishedListener {
                            override fun editInputFinished(id: String, editText: EditText) {
                                // The lock id must be 8 characters that parse as a number. The id
                                // is then sent as a Long.
                                if (id.length == 8 && id.toLongOrNull() != null) {
                                    // For example, "00012345" passes and is sent as 12345L, while
                                    // "1234567" or "12ab5678" are refused. The keyboard is hidden
                                    // only on success, so the user can retype.
                                    showDialog(true, "change lock id :")
                                    showTips("changing lock id :$id")
                                    DongwuApplication.getExecutorService().execute {
                                        mPresenter?.changeLockID(mCurrBleW266, id.toLong())
                                    }
                                    val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                    manager.hideSoftInputFromWindow(editText.windowToken, 0)
                                } else WorldToast.getInstance().showToast("lock id length need to be 8! ")
                            }
                        }, "Please input the lock id you want to change!")
                        dialog.setView(EditText(mActivity))
                        dialog.show()
                    }
                    3 -> DongwuApplication.getExecutorService().execute {
                        // Starts the init key chain that the PublicKeyEvent, CommKeyEvent and
                        // OTCKeyEvent handlers carry on.
                        mPresenter?.applyCenterPublicKey(data, "1")
                    }
                    // With the "setparam" tag, getParamResult opens the parameter dialog instead
                    // of unlocking.
                    4 -> mPresenter?.getParam(mCurrBleW266, "setparam")
                    5 -> DongwuApplication.getExecutorService().execute {
                        // showDialog posts to the UI thread, so it can run on the executor.
                        // W266SetTimeEvent hides the dialog again; the time sent is the string
                        // built by getCurrentTime.
                        showDialog(true, "Set Time")
                        data!!.setTime(getCurrentTime())
                    }
                    6 -> mPresenter?.getParam(mCurrBleW266, "preotc")
                    7 -> DongwuApplication.getExecutorService().execute {
                        // Looks up the stored pre-issued code by device id. The code is sent only
                        // when its validDate equals today's date formatted as yyyyMMdd in the
                        // device's default time zone.
                        val info = DBManager.getInstance().queryPreUnLockInfo(data!!.deviceID)
                        if (info == null) {
                            WorldToast.getInstance().showToast("No PreIssueCode,Please Get First ")
                        } else {
                            val now = SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis()))
                            if (now == info.validDate) {
                                DongwuApplication.getExecutorService().execute {
                                    showTips("send the pre issue code to device,waiting closecode!")
                                    // Sends the stored code data to the lock with the value 5,
                                    // exactly as given.
                                    data!!.sendPreOTC(info.data, 5)
                                }
                            } else {
                                WorldToast.getInstance().showToast(info.validDate + " is not valid ,please reobtain the valid Pre Issue Code!")
                                showTips(info.validDate + " is not Valid date,please reobtain the valid Pre Issue Code!")
                            }
                        }
                    }
                    // Opens a single-choice picker for .bin files. Its result comes back to
                    // onActivityResult under request code 256.
                    8 -> LFilePicker()
                            .withActivity(this)
                            .withRequestCode(256)
                            .withIconStyle(0)
                            .withTitle("Select the upgrade firmware")
                            .withTitle("select")
                            .withFileFilter(arrayOf(".bin"))
                            .withMutilyMode(false)
                            .start()
                }
            })
            choice.create().show()
        }else{ // 连接失败时
            if (data != null) {
                // A tap on a device that is not connected starts a connect instead of showing
                // actions.
                connectCurrentBle(data, pos)
            }
        }
    }

    // 输入IP及端口界面
    fun showInputIpAndPort() {
        val dialog = MyAlertDialog(mActivity, object : MyAlertDialog.OnEditInputFinishedListener {
            override fun editInputFinished(ip: String?, port: String?, edit_ip: EditText?, edit_port: EditText?) {
                // Both fields must be non-empty, otherwise only a toast is shown.
                if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port)) {
                    val cloud = DBManager.getInstance().queryCloudInfo()
                    // 已保存的服务器地址须同时有IP和端口
                    if (DongwuApplication.getCloud_IP() != null || DongwuApplication.getCloud_Port() != null) {
                        val oldIp: String = DongwuApplication.getCloud_IP()
                        val oldPort: String = DongwuApplication.getCloud_Port()
                    }
                    // Every stored server row is deleted, so after the insert below exactly one
                    // row remains. That row is read back as element 0 and made the CloudInfo
                    // instance.
                    if (cloud.size != 0) {
                        for (i in cloud.indices) {
                            DBManager.getInstance().deleteCloudInfo("" + cloud[i].cloudID)
                        }
                    }
                    val info = CloudInfo()
                    info.serverIP = ip
                    info.port = port
                    DBManager.getInstance().addCloudInfo(info)
                    CloudInfo.setInstance(DBManager.getInstance().queryCloudInfo()[0])
                    // The application-level address is updated before BSClient.setServer, so the
                    // client is set up with the new values.
                    DongwuApplication.setCloud_IP(ip)
                    DongwuApplication.setCloud_Port(port)
                    WorldToast.getInstance().showToast("Setting the server ip and port success!")
                    BSClient.getInstance().setServer()
                    val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    manager.hideSoftInputFromWindow(edit_ip!!.windowToken, 0)
                } else
                    WorldToast.getInstance().showToast("server ip or port  can not be null !")
            }
        }, "Setting server")
        dialog.setView(EditText(mActivity))
        val attr = dialog.window!!.attributes
        attr.width = 30
        dialog.window!!.attributes = attr
        dialog.show()
    }

    // 连接当前BLE
    fun connectCurrentBle(data: BleW266?, position: Int) {
        if (data != null) {
            // Taps are ignored while the device reports that it is connecting. The connected flag
            // is checked again on the worker thread before connecting.
            if (data.connecting) WorldToast.getInstance().showToast("Ble is Connecting!!")
            else {
                DongwuApplication.getExecutorService().execute {
                    if (!data.connected) {
                        runOnUiThread {
                            (findViewById<View>(R.id.show_tips) as TextView).text = "connecting..."
                            mAdapter?.notifyItemChanged(position)
                        }
                        // The start time is stored right before connectLock so that the connect
                        // callback can report the elapsed milliseconds. The result arrives as
                        // W266ConnectCallBackEvent.
                        mBeforetime = System.currentTimeMillis()
                        data.connectLock(BleConstant.BLE_Connect_TimeOut)
                    }
                }
            }
        }
    }

    // 断开当前BLE
    fun disConnectCurrentBle(data: BleW266?) {
        DongwuApplication.getExecutorService().execute {
            if (data != null) {
                // Only asks the lock to disconnect; the row changes when W266BleDisconnectEvent is
                // handled.
                data.disconnectLock()
            }
        }
    }

    // 获取参数回调
    override fun getParamResult(obj: ParamObj, method: String) {
        // The object and the method tag are stored first, because the confirm button, setParam and
        // the set-param reply read them later.
        paramObj = obj
        LockSeqMethod = method
        if(method == "setparam"){

            val areaDialog = ParamsDialogFragment()
            areaDialog.setDim(0.5f)
            // The parameter dialog is shown with the background dimmed to 0.5.
            areaDialog.show(this.supportFragmentManager, "params")

        } else if (method == "unlock" || method == "preotc") {
            // Mode "0" skips the panel and sends the request at once with lock "0".
            if (paramObj.multilockmode == "0") {
                when (method) {
                    "unlock" -> mPresenter?.startUnLock(mCurrBleW266, 5, "0")
                    "preotc" -> mPresenter?.applyBleLockPrevIssueOTC(mCurrBleW266, 1, "0")
                }
            } else {
                runOnUiThread(Runnable {
                    findViewById<RelativeLayout>(R.id.show_unlock).visibility = View.VISIBLE
                    val multimode = paramObj.multilockmode
                    val doors = paramObj.doorsNum
                    // A doorsNum of "1" to "4" shows that many lock rows, and "3" and "4" also use
                    // the bottom row. Any other value shows the panel with no lock rows.
                    if (doors == "1") {
                        findViewById<LinearLayout>(R.id.top_layout).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.lock_1_layout).visibility = View.VISIBLE
                    }
                    if (doors == "2") {
                        findViewById<LinearLayout>(R.id.top_layout).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.lock_1_layout).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.lock_2_layout).visibility = View.VISIBLE
                    }
                    if (doors == "3") {
                        findViewById<LinearLayout>(R.id.top_layout).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.lock_1_layout).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.lock_2_layout).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.lock_3_layout).visibility = View.VISIBLE
                    }
                    if (doors == "4") {
                        findViewById<LinearLayout>(R.id.top_layout).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.lock_1_layout).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.lock_2_layout).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.lock_3_layout).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.lock_4_layout).visibility = View.VISIBLE
                    }
                    // All boxes are first made clickable and unchecked. The mode's own box is then
                    // forced checked and unclickable. For example, doors "3" with mode "2" shows
                    // rows 1 to 3 with box 2 fixed, so the user can only pick 1 or 3.
                    findViewById<CheckBox>(R.id.checkbox_1).isClickable = true
                    findViewById<CheckBox>(R.id.checkbox_2).isClickable = true
                    findViewById<CheckBox>(R.id.checkbox_3).isClickable = true
                    findViewById<CheckBox>(R.id.checkbox_4).isClickable = true
                    findViewById<CheckBox>(R.id.checkbox_1).isChecked = false
                    findViewById<CheckBox>(R.id.checkbox_2).isChecked = false
                    findViewById<CheckBox>(R.id.checkbox_3).isChecked = false
                    findViewById<CheckBox>(R.id.checkbox_4).isChecked = false
                    when (multimode) {
                        "0" -> findViewById<TextView>(R.id.multi_mode_txt).text = "In turn"
                        "1" -> {
                            findViewById<TextView>(R.id.multi_mode_txt).text = "Lock 1 Open"
                            findViewById<CheckBox>(R.id.checkbox_1).isClickable = false
                            findViewById<CheckBox>(R.id.checkbox_1).isChecked = true
                        }
                        "2" -> {
                            findViewById<TextView>(R.id.multi_mode_txt).text = "Lock 2 Open"
                            findViewById<CheckBox>(R.id.checkbox_2).isChecked = true
                            findViewById<CheckBox>(R.id.checkbox_2).isClickable = false
                        }
                        "3" -> {
                            findViewById<TextView>(R.id.multi_mode_txt).text = "Lock 3 Open"
                            findViewById<CheckBox>(R.id.checkbox_3).isChecked = true
                            findViewById<CheckBox>(R.id.checkbox_3).isClickable = false
                        }
                        "4" -> {
                            findViewById<TextView>(R.id.multi_mode_txt).text = "Lock 4 Open"
                            findViewById<CheckBox>(R.id.checkbox_4).isChecked = true
                            findViewById<CheckBox>(R.id.checkbox_4).isClickable = false
                        }
                        else -> findViewById<TextView>(R.id.multi_mode_txt).text = "Independent"
                    }
                })
            }
        }
    }

    // 选择结果回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the firmware picker (request 256) is handled. An empty
        // list does nothing, and a null list shows a toast.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 256) {
                val list = data?.getStringArrayListExtra(Constant.RESULT_INFO) //获取选中文件的路径
                if (list !== null) {
                    if (list.size > 0) {
                        val upgradePath = list[0]
                        if(upgradePath != null) {
                            WorldToast.getInstance().showToast(upgradePath)
                            // The version is set from the chosen file's name.
                            DongwuApplication.setVersion(Utils.getFileName(upgradePath))
                            val upgrade_path = DongwuApplication.getUpgradePath()
                            val file = File(upgrade_path)
                            // Any old file at the upgrade path is deleted before the new file is
                            // copied there.
                            if (file.exists()) {
                                file.delete()
                            }
                            Utils.copySdcardFile(upgradePath, upgrade_path) //复制到程序文件夹下
                            val intent = Intent()
                            // The device is handed over through a static field, which must be set
                            // before the upgrade activity starts and reads it.
                            UpgradeFirmwareActivity.mBleBaseVo = mCurrBleW266
                            intent.setClass(mActivity, UpgradeFirmwareActivity::class.java)
                            mActivity.startActivity(intent)
                        }else{
                            WorldToast.getInstance().showToast("upgradePath is null")
                        }
                    }
                }
                else {
                    WorldToast.getInstance().showToast("select failed,plz try again")
                }
            }
        }
    }

    // 发送参数到设备
    fun setParam(DoorsNum: String, BLEBROMODE: String, MultLOCKMODE: String, MultLOCKGAP: String) {
        // The fields of paramObj are updated before sending, so the SetParamReplyEvent handler
        // reads exactly these values. paramObj must already have been set by getParamResult.
        paramObj.blebromode = BLEBROMODE
        paramObj.doorsNum = DoorsNum
        paramObj.multilockmode = MultLOCKMODE
        paramObj.multilockgap = MultLOCKGAP
        // The write to the device runs on the executor; its reply comes back as
        // SetParamReplyEvent.
        DongwuApplication.getExecutorService().execute { mCurrBleW266?.setParam(DoorsNum, BLEBROMODE, MultLOCKMODE, MultLOCKGAP) }
    }

    // 获取当前时间
    fun getCurrentTime(): String {

        val cal = Calendar.getInstance()
        // The fields are read in GMT+8 whatever the phone's own time zone is.
        cal.timeZone = TimeZone.getTimeZone("GMT+8:00")
        val y = cal.get(Calendar.YEAR).toString()
        val m = (cal.get(Calendar.MONTH) + 1).toString()
        val d = cal.get(Calendar.DATE).toString()
        val h: String
        // HOUR runs from 0 to 11, and 12 is added after noon, which gives 24-hour time. For
        // example, 3 PM reads HOUR 3 and AM_PM 1, so the result is "15".
        h = if (cal.get(Calendar.AM_PM) == 0) cal.get(Calendar.HOUR).toString() else (cal.get(Calendar.HOUR) + 12).toString()
        val min = cal.get(Calendar.MINUTE).toString()
        val sec = cal.get(Calendar.SECOND).toString()

        // The result has the form yyMMddHHmmss: the last two digits of the year, then each field
        // padded to two digits. For example, month 3 becomes "03" and minute 7 becomes "07".
        val yy = y.substring(2, 4)
        val data = StringBuilder()
        data.append(yy)
        if (m.toInt() < 10) data.append(0)
        data.append(m)
        if (d.toInt() < 10) data.append(0)
        data.append(d)
        if (h.toInt() < 10) data.append(0)
        data.append(h)
        if (min.toInt() < 10) data.append(0)
        data.append(min)
        if (sec.toInt() < 10) data.append(0)
        data.append(sec)
        return data.toString()
    }

}
