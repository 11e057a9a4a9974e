/*
 * Runs a Bluetooth key console screen. It scans for nearby keys, lists them in a pull-to-refresh
 * list and connects to the one the user taps. A tapped connected key gets a menu of lock and key
 * operations, which go to the presenter or to the BleKey itself. Slow calls are handed to
 * DongwuApplication's executor. Results come back as EventBus events on the main thread, and the
 * handlers update the tip line, the loading dialog and the list rows. The current key, its row
 * index, the key list and the single loading dialog are shared state that the menu actions, event
 * handlers and activity results all read.
 */
package com.dortenex.ontico.ble.ui.BleKey

import android.app.Activity
import android.app.AlertDialog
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
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belberen.blelibrary.bledev.BleConstant
import com.belberen.blelibrary.bledev.KeyParam
import com.belberen.blelibrary.blelock.BLEKeyLockLog
import com.belberen.blelibrary.blelock.BleKey
import com.belberen.blelibrary.blelock.BleKeyMgr
import com.belberen.blelibrary.blelock.BleLock
import com.dortenex.ontico.R
import com.dortenex.ontico.ble.adapter.LockAdapter
import com.dortenex.ontico.ble.adapter.ViewHolder
import com.dortenex.ontico.ble.application.DongwuApplication
import com.dortenex.ontico.ble.ctrl.BSClient
import com.dortenex.ontico.ble.db.CloudInfo
import com.dortenex.ontico.ble.db.DBManager
import com.dortenex.ontico.ble.listener.OnItemChildClickListener
import com.dortenex.ontico.ble.ui.fragments.UpParamsDialogFragment
import com.dortenex.ontico.ble.upgrade.bleKey.UpgradeDeviceBleActivity
import com.dortenex.ontico.ble.upgrade.padlock.UpgradePadLockFirmwareActivity
import com.dortenex.ontico.ble.util.Constant
import com.dortenex.ontico.ble.util.Utils
import com.dortenex.ontico.ble.util.WorldToast
import com.dortenex.ontico.ble.util.eventbus.AllOffLinePwdEvent
import com.dortenex.ontico.ble.util.eventbus.ApplyOtcCodeEvent
import com.dortenex.ontico.ble.util.eventbus.BleDisconnectEvent
import com.dortenex.ontico.ble.util.eventbus.BleLinkeLockEvent
import com.dortenex.ontico.ble.util.eventbus.BleLockLogEvent
import com.dortenex.ontico.ble.util.eventbus.BleLockStatesEvent
import com.dortenex.ontico.ble.util.eventbus.BleStartUnLockEvent
import com.dortenex.ontico.ble.util.eventbus.ConnectCallBackEvent
import com.dortenex.ontico.ble.util.eventbus.DeleteOfflinePwdEvent
import com.dortenex.ontico.ble.util.eventbus.DeviceVersionEvent
import com.dortenex.ontico.ble.util.eventbus.GainDeviceInfoEvent
import com.dortenex.ontico.ble.util.eventbus.GetKeyInfoEvent
import com.dortenex.ontico.ble.util.eventbus.GetTmpRandomEvent
import com.dortenex.ontico.ble.util.eventbus.InitEkeyReplyEvent
import com.dortenex.ontico.ble.util.eventbus.InitLockReplyEvent
import com.dortenex.ontico.ble.util.eventbus.NewBleScanedEvent
import com.dortenex.ontico.ble.util.eventbus.OpenCloseOfflineEvent
import com.dortenex.ontico.ble.util.eventbus.RecordFixDegCodeEvent
import com.dortenex.ontico.ble.util.eventbus.RecoveryEkeyReplyEvent
import com.dortenex.ontico.ble.util.eventbus.RecoveryLockReplyEvent
import com.dortenex.ontico.ble.util.eventbus.ReqUpLockLOGSEvent
import com.dortenex.ontico.ble.util.eventbus.ScanBleCompleteEvent
import com.dortenex.ontico.ble.util.eventbus.SendAuthCloseCodeEvent
import com.dortenex.ontico.ble.util.eventbus.SendOfflinePwdEvent
import com.dortenex.ontico.ble.util.eventbus.SendOtcCodeEvent
import com.dortenex.ontico.ble.util.eventbus.SendPreOtcCodeEvent
import com.dortenex.ontico.ble.util.eventbus.SendPreOtcFactorEvent
import com.dortenex.ontico.ble.util.eventbus.SendStaticCodeEvent
import com.dortenex.ontico.ble.util.eventbus.SetParamsEvent
import com.dortenex.ontico.ble.util.eventbus.SetStaticCodeEvent
import com.dortenex.ontico.ble.util.eventbus.SetTimeEvent
import com.dortenex.ontico.ble.view.InputAlertDialog
import com.dortenex.ontico.ble.view.Loading_view
import com.dortenex.ontico.ble.view.MyAlertDialog
import com.dortenex.ontico.ble.view.MyDetailDialog
import com.dortenex.ontico.ble.view.SimplePaddingDecoration
import com.dortenex.ontico.ble.view.jerryrefresh.JellyRefreshLayout
import com.dortenex.ontico.ble.view.jerryrefresh.PullToRefreshLayout
import com.leon.lfilepickerlibrary.LFilePicker

import java.io.File
import java.io.InputStream

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import org.json.JSONTokener

class BleKeyActivity : AppCompatActivity(), BleKeyContract.IMainView {
    var LOG_TAG = "BleKeyActivity"
    /**
     * Dismissed after the server address is saved in showInputIpAndPort. Nothing in this class
     * assigns it, so that dismiss call acts on whatever value the field holds.
     */
    var dialog: AlertDialog? = null
    /**
     * Scanned keys, in the same order as the adapter rows. notifyBleStatus and bleConnected pass
     * an index into this list straight to notifyItemChanged, so every insert must go to both this
     * list and the adapter together, as the NewBleScanedEvent handler does.
     */
    private val mDatas = ArrayList<BleKey>()
    /**
     * Time in milliseconds taken just before connectKey. The connected tips subtract it from the
     * current time. For example, set at 1000 and connected at 3500, the tip reads "cost time 2500
     * ms".
     */
    private var mBeforetime = 0.toLong()
    private var mAdapter: LockAdapter? = null
    /**
     * Key the user last tapped. Set only by the row click listener, then read by doChoices, the
     * do* helpers, several event handlers and the upgrade results. Tapping another row changes
     * what all of them act on.
     */
    var mCurrBleKey: BleKey? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Adapter position of the last tapped row, used to refresh that row while connecting and to
     * index mDatas in doRecoveryLock.
     */
    private var mCurrentPos = 0

    lateinit var mActivity: Activity

    /**
     * Every call goes through ?., so any call made while this is null is skipped without error. It
     * is set in initDevice before initView runs.
     */
    internal var mPresenter: BleKeyContract.IMainPresenter? = null

    /**
     * One loading dialog created lazily and reused for the whole activity. showDialog is the only
     * code that creates, shows or hides it.
     */
    var mLoading: Loading_view? = null

    /**
     * initDevice runs before initView so the presenter and its callbacks exist before the first
     * scan that initView starts. Registering on EventBus first means scan events raised by that
     * scan reach this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blekey)
        mActivity = this@BleKeyActivity
        EventBus.getDefault().register(mActivity)
        initDevice()
        initView()
    }

    /**
     * Only the first back press, repeatCount 0, is consumed: it sets result 222 and closes the
     * screen, as the toolbar's arrow does. Held repeats fall through to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            setResult(222)
            finish()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Builds the screen and starts the first scan. It asks for the server address first when no
     * CloudInfo instance is stored.
     */
    fun initView() {
        if (CloudInfo.getInstance() == null) showInputIpAndPort()
        setBackground()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The toolbar arrow ends the screen with result 222, the same code the back key sets in
        // onKeyDown.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { _ ->
            setResult(222)
            finish()
        }
        // The version label keeps its layout text when Utils.getVersionName returns null or an
        // empty string.
        val versionName = Utils.getVersionName(mActivity)
        if (!TextUtils.isEmpty(versionName)) {
            findViewById<TextView>(R.id.version_txt).text = versionName
        }
        Toast.makeText(mActivity, "Support drop-down refresh!", Toast.LENGTH_LONG).show()
        // The adapter gets mDatas at construction. Later inserts still call both insertItem and
        // mDatas.add, and doScan clears both, so the two are kept in step by hand.
        mAdapter = LockAdapter(mActivity, mDatas)
        with(this) {
            linearLayoutManager = LinearLayoutManager(this)
            with(linearLayoutManager!!) {
                orientation = LinearLayoutManager.VERTICAL
                findViewById<RecyclerView>(R.id.recycler_view).layoutManager = this
            }
            findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(SimplePaddingDecoration(this))
            findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter

            //refresh layout
            findViewById<JellyRefreshLayout>(R.id.refresh_layout).setPullToRefreshListener(object : PullToRefreshLayout.PullToRefreshListener {
                // After a pull, the spinner is kept for 800 ms, then stopped, and then a fresh
                // scan starts, which clears the list.
                override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
                    pullToRefreshLayout.postDelayed({
                        findViewById<JellyRefreshLayout>(R.id.refresh_layout).setRefreshing(false)
                        doScan()
                    }, 800)
                }
            })
            // The view set here is what the refresh layout shows while a pull is in progress.
            val loadView = LayoutInflater.from(this).inflate(R.layout.view_loading, null)
            findViewById<JellyRefreshLayout>(R.id.refresh_layout).setLoadingView(loadView)
        }
        // Starts scanning as soon as the list exists, so keys found by the scan have a list to go
        // into.
        doScan()
        // Only taps on the row's R.id.cover child count. Each tap records the key and its position
        // before doChoices reads them.
        mAdapter?.setOnItemChildClickListener(R.id.cover, object : OnItemChildClickListener<BleKey> {
            override fun onItemChildClick(viewHolder: ViewHolder?, data: BleKey?, position: Int) {
                mCurrBleKey = data
                mCurrentPos = position
                doChoices()
            }
        })

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_blekey, menu)
        return true
    }

    /**
     * Decodes the background from the raw resource rather than loading it as a drawable.
     */
    fun setBackground() {
        val options = BitmapFactory.Options()
        // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, so a 1000×1000
        // image takes about 2 MB instead of 4 MB.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        options.inPurgeable = true
        options.inInputShareable = true
        // Read in the resource
        val `is`: InputStream = resources.openRawResource(R.drawable.bledev)
        val bitmap = BitmapFactory.decodeStream(`is`, null, options)
        `is`.close()
        val ob = BitmapDrawable(resources, bitmap)
        findViewById<LinearLayout>(R.id.total_layout).setBackgroundDrawable(ob)
    }

    /**
     * The presenter is attached to this view and then given its callbacks, in that order. Both
     * must finish before any mPresenter call is expected to do anything.
     */
    fun initDevice() {
        mPresenter = BleKeyPresenter()
        mPresenter?.attachView(this)
        mPresenter?.initCallBack(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters with the same object that onCreate registered, so no event handler runs
        // after the activity is gone.
        EventBus.getDefault().unregister(mActivity)
        // Drops every key connection held by the manager when the screen closes, including keys
        // that are not in this screen's list.
        BleKeyMgr.getInstance().disconnectAllKeys()
    }

    /**
     * Posted to the UI thread so it can be called from the refresh callback or any other thread.
     * Clearing the list before startScan means rows from the last scan never mix with new results.
     * The progress bar is hidden again only by the ScanBleCompleteEvent handler.
     */
    fun doScan() {
        runOnUiThread {
            showTips("start scan keys...")
            mDatas.clear()
            mAdapter?.clearData()
            findViewById<ProgressBar>(R.id.key_progress).visibility = View.VISIBLE
            BleKeyMgr.getInstance().startScan()
        }
    }

    /**
     * Sets the connected flag on every row whose MAC matches and redraws it. No match changes
     * nothing, and duplicate MACs are all updated. Only the connected case shows the elapsed-time
     * tip, computed from mBeforetime.
     */
    override fun notifyBleStatus(macAddr: String?, isconnect: Boolean) {
        if (isconnect) {
            val size = mDatas.size
            for (i in 0 until size) {
                val key = mDatas[i]
                if (key.macAddress == macAddr) {
                    key.connected = true
                    notifyAdapterItem(i)
                    showTips(
                            "key " + macAddr + " connected,cost time " + (System.currentTimeMillis() - mBeforetime)
                                    + " ms!"
                    )
                }
            }
        } else {
            val size = mDatas.size
            for (i in 0 until size) {
                val key = mDatas[i]
                if (key.macAddress == macAddr) {
                    key.connected = false
                    notifyAdapterItem(i)
                }
            }
        }
    }

    /**
     * Handles the outcome of a connect attempt, called from the ConnectCallBackEvent handler. On
     * success, a key whose initStatus is "2" is not marked connected here; it asks the server for
     * a temporary comm key on the executor instead. Any other key is marked connected at once,
     * with a tip saying it is not added or not initialised.
     */
    override fun bleConnected(isconnect: Boolean, macAddr: String) {
        if (isconnect) {
            showTips(
                    "key " + macAddr + " connected,cost time " + (System.currentTimeMillis() - mBeforetime)
                            + " ms!"
            )
            val size = mDatas.size
            for (i in 0 until size) {
                val key = mDatas[i]
                if (key.macAddress == macAddr) {
                    // For keys with initStatus "2", the connected flag is set to true by
                    // notifyBleStatus, which the SetTimeEvent success handler calls. Until then,
                    // tapping the row again goes to connectCurrentBle instead of the menu.
                    if (key.initStatus == "2") {
                        showTips("Get Tmp  CommKey...")
                        DongwuApplication.getExecutorService().execute { mPresenter?.getTmpCommKeyTOServer(key) }
                    } else {
                        showTips("key is not add or not init!!")
                        key.connected = true
                        notifyAdapterItem(i)
                    }
                }
            }
        } else {
            // On failure every matching row is marked disconnected and redrawn, with a retry tip
            // for each match.
            val size = mDatas.size
            for (i in 0 until size) {
                val key = mDatas[i]
                if (key.macAddress == macAddr) {
                    key.connected = false
                    notifyAdapterItem(i)
                    showTips("key " + macAddr + " connect failed,plz try again！！")
                }
            }
        }
    }

    /**
     * Posts to the UI thread, so the many executor blocks in this class can call it directly. Each
     * call replaces the tip line; the last one posted wins.
     */
    override fun showTips(tips: String?) {
        runOnUiThread { findViewById<TextView>(R.id.show_tips).text = tips }
    }

    /**
     * Always hides the loading dialog. It rescans only when the reply is for the current key and
     * the code is 0, so initialised keys show up again with new data. Replies for other key ids do
     * nothing else.
     */
    override fun initKeyReplyResult(returnCode: Int, keyid: String?) {
        showDialog(false, null)
        if (mCurrBleKey != null && mCurrBleKey?.ekeyID == keyid) {
            if (returnCode == 0) {
                showTips("The key init success,need to rescan and connect!! ")
                doScan()
            }
        }
    }

    /**
     * Can be called from any thread because all dialog work is posted to the UI thread. Show and
     * hide are idempotent: showing an open dialog or hiding a closed one does nothing.
     */
    override fun showDialog(isshow: Boolean, txt: String?) {

        runOnUiThread {
            if (mLoading == null) {
                mLoading = Loading_view(
                        mActivity,
                        R.style.CustomDialog
                )
            }
            if (isshow) {
                // The title changes only for non-empty text, so a null or empty txt keeps the
                // previous title.
                if (!TextUtils.isEmpty(txt)) mLoading?.setTitle(txt)
                if (mLoading != null && !mLoading!!.isShowing) {
                    mLoading?.show()
                }
            } else {
                if (mLoading != null && mLoading!!.isShowing) {
                    mLoading?.dismiss()
                }
            }
        }
    }

    /**
     * Expects otccode to be JSON text whose top value is an object. Any other value makes the cast
     * throw. When the "OTCCode" field is absent, optString gives an empty string and that is what
     * is shown.
     */
    override fun showOTCCode(key: BleKey, otccode: String, lockid: String) {
        runOnUiThread {
            val otcCode: String = (JSONTokener(otccode).nextValue() as JSONObject).optString("OTCCode")
            showTips("OTCCode $otcCode")
            mAdapter?.showItemOTCCode(key.macAddress, otcCode)
            // sendOTC receives the whole JSON text, not the code taken out of it for display.
            key.sendOTC(lockid, otccode)
        }
    }

    /**
     * Posted to the UI thread because the event handlers and executor blocks that call it may not
     * be on it.
     */
    override fun showLinkedLock(mac: String, mDevLock: BleLock?) {
        runOnUiThread { mAdapter?.showItemLinkedLock(mac, mDevLock) }
    }

    /**
     * pos is an index into mDatas used directly as an adapter position. It is only right while
     * both lists hold the same keys in the same order.
     */
    fun notifyAdapterItem(pos: Int) {
        runOnUiThread { mAdapter?.notifyItemChanged(pos) }
    }

    /**
     * Entry point for a row tap. A connecting key only gets a toast. A null or disconnected key is
     * handed to connectCurrentBle, which does nothing for null. A connected key gets a menu whose
     * length depends on initStatus.
     */
    fun doChoices() {
        // data keeps the key from the moment of the tap. Branches that read mCurrBleKey instead
        // see whatever key was tapped last when their block runs.
        val data = mCurrBleKey
        if (mCurrBleKey != null && mCurrBleKey!!.connecting) {
            WorldToast.getInstance().showToast("Bluetooth is connecting")
            return
        }
        if (mCurrBleKey == null || !mCurrBleKey!!.connected) {
            connectCurrentBle(data, mCurrentPos)
        } else {
            val builder = AlertDialog.Builder(this@BleKeyActivity)
            builder.setIcon(R.drawable.key)
            builder.setTitle("do choice")
            // Keys with initStatus "2" get the full 27-item menu; any other key gets three items.
            // In both menus the when branches are keyed by list index, so adding, removing or
            // reordering an item means renumbering the branches to match.
            if (mCurrBleKey?.initStatus == "2") {
                val items = arrayOf(
                        "Disconnect",
                        "Update Pre Otc Factor",
                        "Get Preisue OTC",
                        "Start Unlock",
                        "Auth Lock",
                        "Get Lock Info",
                        "Add Key",
                        "Init Key",
                        "Add Lock",
                        "Init Lock",
                        "Recovery Key",
                        "Recovery Lock",
                        "Disable Key",
                        "Disable Lock",
                        "Enable Key",
                        "Enable Lock",
                        "apply send offline pwd",
                        "apply delete offline pwd",
                        "Get Key Random",
                        "Get All Offline pwd",
                        "Device Version",
                        "Gain Device Info",
                        "Req Upload lock logs",
                        "Set Params",
                        "Upload CloseCode",
                        "Upgrade BleKey",
                        "Upgrade PadLock"
                )

                builder.setAdapter(
                        ArrayAdapter<String>(
                                mActivity, R.layout.choice_item, R.id.tv, items
                        )
                ) { _, which ->
                    when (which) {
                        // Disconnects only if the snapshot key still reports connected; otherwise
                        // it just shows a toast.
                        0 -> if (data != null && data.connected) {
                            disConnectCurrentBle(data)
                        } else {
                            WorldToast.getInstance().showToast("key already is disconnect!")
                        }

                        // This pattern repeats in items 16 and 17 and the do* lock helpers: read
                        // the linked lock from the current key, and if it is null, tell a
                        // connected key's missing lock info apart from no connection, then close
                        // the loading dialog. On the success path the dialog stays open until some
                        // handler calls showDialog(false, null).
                        1 -> DongwuApplication.getExecutorService().execute {
                            showDialog(true, "send pre otc factor")
                            val lock = if (mCurrBleKey != null) mCurrBleKey!!.linkedLock() else null
                            if (lock == null) {
                                if (mCurrBleKey != null && mCurrBleKey!!.connected) {
                                    showTips(resources.getString(R.string.error_get_Lock_info))
                                    WorldToast.getInstance().showToast(R.string.error_get_Lock_info)
                                } else {
                                    showTips("plz connect to ble lock!")
                                    WorldToast.getInstance().showToast("plz connect to the ble lock!")
                                }
                                showDialog(false, null)
                            } else {
                                mPresenter?.applyPreisueOTCFactor(
                                        data, lock.lockNo
                                )
                            }
                        }

                        // Asks for a lock id and shows the value PreisueKeyOTC.getPreisueOTC
                        // returns for it on the tapped row. Nothing is sent to the key from here;
                        // the PreOTC button in showOTCChoice does that.
                        2 -> {
                            val dialog = InputAlertDialog(
                                    mActivity, object : InputAlertDialog.OnEditInputFinishedListener {
                                override fun editInputFinished(id: String, editText: EditText) {
                                    if (id.length != 0) {
                                        val preisueOTC = PreisueKeyOTC.getPreisueOTC(id)
                                        showTips("PreisueOTC $preisueOTC")
                                        if (data != null) mAdapter?.showItemOTCCode(data.macAddress, preisueOTC)
                                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                        imm.hideSoftInputFromWindow(editText.windowToken, 0)
                                    } else {
                                        WorldToast.getInstance().showToast("The id you input is null!")
                                    }
                                }
                            }, "Please input the lock id you want!"
                            )
                            dialog.setView(EditText(mActivity))
                            dialog.show()
                        }

                        // The loading dialog opened here is closed by the BleStartUnLockEvent
                        // handler, which hides it whatever the result.
                        3 -> DongwuApplication.getExecutorService().execute {
                            showDialog(true, "start unlock")
                            data?.let { it.statUnLock() }
                        }

                        // Opens no loading dialog, unlike its neighbours, so only the tip line
                        // changes when a result arrives.
                        4 -> DongwuApplication.getExecutorService().execute { data?.let { it.authLock() } }

                        // The lock returned by linkedLock() is discarded here. The opened dialog
                        // stays up until a handler such as the BleLinkeLockEvent one hides it.
                        5 -> DongwuApplication.getExecutorService().execute {
                            showDialog(true, "get lock info")
                            data?.let { it.linkedLock() }
                        }

                        // The presenter receives the tapped key's ekey id with the fixed version
                        // string "V001", the same pair the Add Key menu item and the toolbar
                        // add-key entry use.
                        6 -> DongwuApplication.getExecutorService().execute {
                            showDialog(true, resources.getString(R.string.title_addkey))
                            DongwuApplication.getExecutorService().execute { mPresenter?.addKey(mCurrBleKey?.getEkeyID(), "V001") }
                        }

                        7 -> DongwuApplication.getExecutorService().execute {
                            showDialog(true, resources.getString(R.string.title_initkey))
                            DongwuApplication.getExecutorService().execute { mPresenter?.initKey(mCurrBleKey) }
                        }

                        8 -> doAddLock()

                        9 -> doInitLock()

                        10 -> doRecoveryKey()

                        11 -> doRecoveryLock()

                        12 -> {
                            showDialog(
                                    true, resources.getString(
                                    R.string.disable_key_text
                            ) + mCurrBleKey?.ekeyID
                            )
                            showTips(resources.getString(R.string.disable_key_text) + mCurrBleKey?.ekeyID)
                            DongwuApplication.getExecutorService().execute { mPresenter?.disableKey(mCurrBleKey) }
                        }
                        13 -> doDisableLock()

                        // Unlike the items around it, this presenter call runs directly in the
                        // click handler, not on the executor, and opens no loading dialog.
                        14 -> mPresenter?.ReEnableEKey(mCurrBleKey?.ekeyID)
                        15 -> doReEnableLock()
                        // Items 16 and 17 differ only in the presenter method and the flag passed
                        // with the lock number: "0" with ApplyOffLineToDeviceOpen and "1" with
                        // ApplyOffLineToDeviceClose.
                        16 -> DongwuApplication.getExecutorService().execute {
                            showDialog(
                                    true, "apply send offline pwd!"
                            )
                            val lock = if (mCurrBleKey != null) mCurrBleKey!!.linkedLock() else null
                            if (lock == null) {
                                if (mCurrBleKey != null && mCurrBleKey!!.connected) {
                                    showTips(resources.getString(R.string.error_get_Lock_info))
                                    WorldToast.getInstance().showToast(R.string.error_get_Lock_info)
                                } else {
                                    showTips("plz connect to ble lock!")
                                    WorldToast.getInstance().showToast("plz connect to the ble lock!")
                                }
                                showDialog(false, null)
                            } else {
                                mPresenter?.ApplyOffLineToDeviceOpen(
                                        data, lock.lockNo, "0"
                                )
                            }
                        }

                        17 -> DongwuApplication.getExecutorService().execute {
                            showDialog(
                                    true, "apply delete offline pwd!"
                            )
                            val lock = if (mCurrBleKey != null) mCurrBleKey!!.linkedLock() else null
                            if (lock == null) {
                                if (mCurrBleKey != null && mCurrBleKey!!.connected) {
                                    showTips(resources.getString(R.string.error_get_Lock_info))
                                    WorldToast.getInstance().showToast(R.string.error_get_Lock_info)
                                } else {
                                    showTips("plz connect to ble lock!")
                                    WorldToast.getInstance().showToast("plz connect to the ble lock!")
                                }
                                showDialog(false, null)
                            } else
                                mPresenter?.ApplyOffLineToDeviceClose(
                                        data, lock.lockNo, "1"
                                )
                        }

                        // Items 18 to 22 call the key directly with no loading dialog. Each result
                        // is reported by its own event handler below, for example
                        // GetTmpRandomEvent for item 18.
                        18 -> DongwuApplication.getExecutorService().execute { data?.let { it.getTmpRandom() } }
                        19 -> DongwuApplication.getExecutorService().execute { data?.let { it.queryOfflineCodes() } }
                        20 -> DongwuApplication.getExecutorService().execute { data?.let { it.gainVersion() } }
                        21 -> DongwuApplication.getExecutorService().execute { data?.let { it.gainDeviceInfo() } }
                        22 -> DongwuApplication.getExecutorService().execute { data?.let { it.requestLockLog() } }
                        // Shows the parameter fragment dimmed to half. After a successful
                        // SetParamsEvent, the handler uploads the current key's parameters through
                        // the presenter.
                        23 -> DongwuApplication.getExecutorService().execute {
                            showDialog(true, "apply get device info!")
                            val dialogFragment = UpParamsDialogFragment()
                            dialogFragment.setDim(0.5f)
                            dialogFragment.show(supportFragmentManager, "params")
                        }

                        // Reads the device info to get the lock and its close code, then sends
                        // them to the server with log type "0". When gainDeviceInfo returns null,
                        // nothing is sent and the loading dialog stays up.
                        24 -> DongwuApplication.getExecutorService().execute {
                            showDialog(true, "apply get device info!")
                            val lock = if (mCurrBleKey != null) mCurrBleKey!!.gainDeviceInfo() else null
                            if (lock != null) {
                                mPresenter?.sendLogTOServer(
                                        lock.lockNo, data?.ekeyID, "0", lock.closeCode
                                )
                            }
                        }

                        // Picks a single .zip file and returns with request code 256.
                        // onActivityResult copies it and starts the key upgrade screen.
                        25 -> {
                            LFilePicker()
                                    .withActivity(this@BleKeyActivity)
                                    .withRequestCode(256)
                                    .withIconStyle(0)
                                    .withTitle("Select the upgrade firmware")
                                    .withTitle("select")
                                    .withFileFilter(arrayOf(".zip"))
                                    .withMutilyMode(false)
                                    .start()
                        }

                        // Picks a single .bin file and returns with request code 257.
                        // onActivityResult copies it and starts the padlock upgrade screen once
                        // the lock's info is read.
                        26 -> {
                            LFilePicker()
                                    .withActivity(this@BleKeyActivity)
                                    .withRequestCode(257)
                                    .withIconStyle(0)
                                    .withTitle("Select the upgrade firmware")
                                    .withTitle("select")
                                    .withFileFilter(arrayOf(".bin"))
                                    .withMutilyMode(false)
                                    .start()
                        }
                    }
                }
            } else {
                // A key whose initStatus is not "2" only offers these three items. Items 1 and 2
                // call the presenter directly inside one executor block.
                val items = arrayOf("Disconnect", "Add Key", "Init Key")

                builder.setAdapter(
                        ArrayAdapter<String>(mActivity, R.layout.choice_item, R.id.tv, items)
                ) { _, which ->
                    when (which) {
                        0 -> disConnectCurrentBle(data)

                        1 -> DongwuApplication.getExecutorService().execute {
                            showDialog(true, resources.getString(R.string.title_addkey))
                            mPresenter?.addKey(mCurrBleKey?.getEkeyID(), "V001")

                        }

                        2 -> DongwuApplication.getExecutorService().execute {
                            showDialog(true, resources.getString(R.string.title_initkey)
                            )
                            mPresenter?.initKey(mCurrBleKey)
                        }
                    }
                }
            }
            builder.create().show()
        }
    }

    /**
     * Turns a lock status report into tips, linked-lock row updates and server logs, for each
     * listed key whose MAC matches. A null lock only sets a tip. Status values outside 0..13
     * change nothing.
     */
    override fun upLockInfo(lock: BleLock?, mac: String?) {
        if (lock == null) {
            showTips("upLockInfo lock is null")
        } else {
            for (key in mDatas) {
                if (key.macAddress == mac) {
                    val lockid: String = lock.lockNo
                    val linkedstatus = lock.linkedStatus
                    val lockstatus = lock.lockStatus
                    // A linkedStatus of 0 skips the status switch for that key, so no log is sent
                    // even if the status says opened.
                    if (linkedstatus == 0) {
                        showTips(key.keyName + " no linked lock！")
                        continue
                    } else {
                        showLinkedLock(key.macAddress, lock)
                    }

                    // Server log types used here match handleUpLockLog: unrestrained open 3 sends
                    // "4", OTC open 5 sends "1", PreOTC open 7 sends "3", close 9 and close-failed
                    // 10 send "0", and offline open 11 sends "1". For example, status 5 on lock L
                    // sends (L, key id, "1", closeCode). Both switches must be changed together.
                    when (lockstatus) {
                        0 -> showTips("lockstatus invalid 0")
                        1 -> {
                            showLinkedLock(
                                    key.macAddress, lock
                            )
                            showTips(
                                    "linked to the lock " + lock.lockNo + ",status unlock! 1"
                            )
                        }

                        2 -> {
                            showLinkedLock(
                                    key.macAddress, lock
                            )
                            showTips(
                                    "linked to the lock " + lock.lockNo + ",status close! 2"
                            )
                        }

                        3 -> {
                            mPresenter?.sendLogTOServer(
                                    lockid, key.ekeyID, "4", lock.closeCode
                            )
                            showTips(
                                    "unrestrained lock " + lock.lockNo + ",opened! 3"
                            )
                        }

                        4 -> showTips(
                                "unrestrained lock " + lock.lockNo + ",open failed! 4"
                        )

                        5 -> {
                            mPresenter?.sendLogTOServer(
                                    lockid, key.ekeyID, "1", lock.closeCode
                            )
                            showTips(
                                    "OTC lock " + lock.lockNo + ",opened! 5"
                            )
                        }

                        6 -> showTips("OTC lock " + lock.lockNo + ",open failed! 6")

                        7 -> {
                            mPresenter?.sendLogTOServer(
                                    lockid, key.ekeyID, "3", lock.closeCode
                            )
                            showTips(
                                    "PreOTC lock " + lock.lockNo + ",opened! 7"
                            )
                        }

                        8 -> showTips(
                                "PreOTC lock " + lock.lockNo + ",open failed! 8"
                        )

                        9 -> {
                            mPresenter?.sendLogTOServer(
                                    lockid, key.ekeyID, "0", lock.closeCode
                            )
                            showTips("lock " + lock.lockNo + ",Closed,CloseCode = " + lock.closeCode)
                        }

                        10 -> {
                            mPresenter?.sendLogTOServer(
                                    lockid, key.ekeyID, "0", lock.closeCode
                            )
                            showTips(
                                    "lock " + lock.lockNo + ",Close Failed  CloseCode = " + lock.closeCode
                            )
                        }

                        11 -> {
                            mPresenter?.sendLogTOServer(
                                    lockid, key.ekeyID, "1", lock.closeCode
                            )
                            showTips("offlined lock " + lock.lockNo + ",opened! 0x0B")
                        }

                        12 -> showTips("offline open failed")

                        // Status 13 opens the approve dialog. It passes mCurrBleKey, not the key
                        // whose MAC matched, so the dialog names the last tapped key.
                        13 -> {
                            showAuthChoice(mCurrBleKey, lock)
                        }
                    }
                }
            }
        }
    }

    /**
     * The tip and loading dialog are shown at once on the caller's thread; the lock lookup and
     * presenter call follow on the executor. Like the other lock helpers, the dialog is hidden
     * here only on the failure paths.
     */
    fun doRecoveryLock() {
        showTips(resources.getString(R.string.reboot_lock))
        showDialog(true, resources.getString(R.string.reboot_lock))
        DongwuApplication.getExecutorService().execute {
            // Indexes mDatas with the stored row position. A rescan clears mDatas, so the position
            // is only valid while the list still holds the keys it had when the row was tapped.
            val key = mDatas[mCurrentPos]
            showTips(resources.getString(R.string.get_lockinfo))
            val lock = if (mCurrBleKey != null) (mCurrBleKey!!.linkedLock()) else null
            if (lock == null) {
                if (mCurrBleKey != null && mCurrBleKey!!.connected) {
                    showTips(resources.getString(R.string.error_get_Lock_info))
                    WorldToast.getInstance().showToast(R.string.error_get_Lock_info)
                } else {
                    showTips(resources.getString(R.string.first_connectble))
                    WorldToast.getInstance().showToast(resources.getString(R.string.first_connectble))
                }
                showDialog(false, null)
            } else {
                showTips(resources.getString(R.string.recovery_txt) + lock.lockNo)
                mPresenter?.recoveryLock(mCurrBleKey, lock.lockNo)
            }
        }
    }

    /**
     * Needs a tapped key that is connected. A disconnected key closes the dialog it just opened.
     * With no key at all, only a toast is shown and no dialog opens.
     */
    fun doRecoveryKey() {
        if (mCurrBleKey != null) {
            showTips("recovery key :" + mCurrBleKey?.ekeyID)
            showDialog(true, "recovery key")
            if (mCurrBleKey != null && mCurrBleKey!!.connected)
                mPresenter?.recoveryKey(mCurrBleKey)
            else {
                showTips("plz connect to the ble lock!")
                WorldToast.getInstance().showToast("plz connect to the ble lock!")
                showDialog(false, null)
            }
        } else {

            WorldToast.getInstance().showToast("current blekey is null")
        }
    }

    /**
     * Sends the init request only when the linked lock's initStatus is "0". Any other value
     * reports the lock as already initialised and closes the dialog.
     */
    fun doInitLock() {
        showTips(resources.getString(R.string.init_locking))
        showDialog(true, resources.getString(R.string.title_initlock))
        DongwuApplication.getExecutorService().execute {
            showTips(resources.getString(R.string.get_lockinfo))
            val lock = if (mCurrBleKey != null) (mCurrBleKey!!.linkedLock()) else null
            if (lock == null) {
                if (mCurrBleKey != null && mCurrBleKey!!.connected) {
                    showTips(resources.getString(R.string.error_get_Lock_info))
                    WorldToast.getInstance().showToast(R.string.error_get_Lock_info)
                } else {
                    showTips(resources.getString(R.string.first_connectble))
                    WorldToast.getInstance().showToast(resources.getString(R.string.first_connectble))
                }
                showDialog(false, null)
            } else {
                if (lock.initStatus.equals("0")) {
                    showTips(resources.getString(R.string.init_txt) + lock.lockNo)
                    mPresenter?.initLock(mCurrBleKey, lock.lockNo)
                } else {
                    showTips(lock.lockNo + " already init！！！")
                    showDialog(false, null)
                }
            }
        }
    }

    /**
     * Reads the lock number from the current key's linked lock and asks the presenter to add that
     * lock. The toolbar add-lock entry does the same with a typed id.
     */
    fun doAddLock() {
        showTips(resources.getString(R.string.addlocking_txt))
        showDialog(true, resources.getString(R.string.addlocking_txt))
        DongwuApplication.getExecutorService().execute {
            val lock = if (mCurrBleKey != null) (mCurrBleKey!!.linkedLock()) else null
            if (lock == null) {
                if (mCurrBleKey != null && mCurrBleKey!!.connected) {
                    showTips(resources.getString(R.string.error_get_Lock_info))
                    WorldToast.getInstance().showToast(R.string.error_get_Lock_info)
                } else {
                    showTips("plz connect to the ble lock!")
                    WorldToast.getInstance().showToast("ple connect to the ble lock!")
                }
                showDialog(false, null)
            } else {
                showTips(lock.lockNo)
                mPresenter?.addLock(lock.lockNo)
            }
        }
    }

    /**
     * Same flow as doAddLock but calls ReEnableLock, and it reuses the add-lock text for its tip
     * and dialog title.
     */
    fun doReEnableLock() {
        showTips(resources.getString(R.string.addlocking_txt))
        showDialog(true, resources.getString(R.string.addlocking_txt))
        DongwuApplication.getExecutorService().execute {
            val lock = if (mCurrBleKey != null) (mCurrBleKey!!.linkedLock()) else null
            if (lock == null) {
                if (mCurrBleKey != null && mCurrBleKey!!.connected) {
                    showTips(resources.getString(R.string.error_get_Lock_info))
                    WorldToast.getInstance().showToast(R.string.error_get_Lock_info)
                } else {
                    showTips("plz connect to the ble lock!")
                    WorldToast.getInstance().showToast("ple connect to the ble lock!")
                }
                showDialog(false, null)
            } else {
                showTips(lock.lockNo)
                mPresenter?.ReEnableLock(lock.lockNo)
            }
        }
    }

    /**
     * Same linked-lock lookup as the other helpers, then disableLock with the lock number. On
     * success no tip is set from here.
     */
    fun doDisableLock() {
        showTips(resources.getString(R.string.disable_lock_txt))
        showDialog(true, resources.getString(R.string.disable_lock_txt))
        DongwuApplication.getExecutorService().execute {
            val lock = if (mCurrBleKey != null) (mCurrBleKey!!.linkedLock()) else null
            if (lock == null) {
                if (mCurrBleKey != null && mCurrBleKey!!.connected) {
                    showTips(resources.getString(R.string.error_get_Lock_info))
                    WorldToast.getInstance().showToast(R.string.error_get_Lock_info)
                } else {
                    showTips("plz connect to ble lock!")
                    WorldToast.getInstance().showToast("plz connect to the ble lock!")
                }
                showDialog(false, null)
            } else {
                mPresenter?.disableLock(lock.lockNo)
            }
        }
    }

    /**
     * The connected flag is cleared when a BleDisconnectEvent arrives and its handler calls
     * notifyBleStatus, not here.
     */
    fun disConnectCurrentBle(data: BleKey?) {
        DongwuApplication.getExecutorService().execute(Runnable { data?.disConnectKey() })
    }

    /**
     * A null key does nothing, and a key already connecting only shows a toast.
     */
    fun connectCurrentBle(data: BleKey?, position: Int) {
        if (data != null) if (data.connecting) {
            WorldToast.getInstance().showToast("Ble is Connecting!!")
            return
        } else {
            // Connected is checked again inside the executor block, so a key that connected after
            // the tap is not connected twice. The row is redrawn before connecting so it can show
            // its connecting state.
            DongwuApplication.getExecutorService().execute {
                if (!data.connected) {
                    runOnUiThread {
                        findViewById<TextView>(R.id.show_tips).text = "connecting..."
                        mAdapter?.notifyItemChanged(position)
                    }
                    // Taken right before connectKey so the connected tip measures only the connect
                    // call. The result is handled by the ConnectCallBackEvent handler, which calls
                    // bleConnected.
                    mBeforetime = System.currentTimeMillis()
                    data.connectKey(BleConstant.BLE_Connect_TimeOut)
                }
            }
        }
    }

    /**
     * Shown at start when no CloudInfo is stored, and from the first menu entry. Saving requires
     * both fields to be non-empty and replaces every stored server row with a single new one.
     */
    fun showInputIpAndPort() {
        val dialog = MyAlertDialog(mActivity, { _ip, _port, editText, editText2 ->
            if (!TextUtils.isEmpty(_ip) && !TextUtils.isEmpty(_port)) {
                val clouds = DBManager.getInstance().queryCloudInfo()
                if (DongwuApplication.getCloud_IP() != null || DongwuApplication.getCloud_Port() != null) {
                    val oldIp: String = DongwuApplication.getCloud_IP()
                    val oldPort: String = DongwuApplication.getCloud_Port()
                }
                // Deletes every old row by its cloudID as a string, so at most one server entry
                // stays stored after the add below.
                if (clouds.size != 0) {
                    val size = clouds.size
                    for (i in 0 until size) {
                        DBManager.getInstance().deleteCloudInfo(clouds[i].cloudID.toString() + "")
                    }
                }
                // The new row is written to the database, then becomes the CloudInfo singleton and
                // the app-level IP and port, and then the client is pointed at the server.
                // setServer runs last so it sees the new values.
                val info = CloudInfo()
                info.serverIP = _ip
                info.port = _port
                DBManager.getInstance().addCloudInfo(info)
                // Takes the first row of a fresh query. This relies on the row just added being
                // returned; an empty result would throw here.
                CloudInfo.setInstance(DBManager.getInstance().queryCloudInfo()[0])
                DongwuApplication.setCloud_IP(_ip)
                DongwuApplication.setCloud_Port(_port)
                WorldToast.getInstance().showToast("Setting the server ip and port success!")
                BSClient.getInstance().setServer()
                this@BleKeyActivity.dialog?.dismiss()
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(editText.windowToken, 0)
            } else {
                WorldToast.getInstance().showToast("server ip or port  can not be null !")
            }
        }, "Setting server")


        dialog.setView(EditText(mActivity))

        // The window attributes are changed and written back before show(), so the new width is in
        // place when the dialog first appears.
        val params = dialog.window!!.attributes

        params.width = 30

        dialog.window!!.attributes = params
        dialog.show()

    }

    /**
     * Every toolbar entry except the server one opens an id dialog. An empty id only shows a
     * toast. A non-empty id shows the tip and loading dialog, runs the matching presenter call on
     * the executor and hides the keyboard. Unknown ids fall through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId
        if (id == R.id.item_popup_1) {
            showInputIpAndPort()
            return true
        } else if (id == R.id.addkey) {
            // Adds a key by typed id, with the same "V001" version string used by the menu's Add
            // Key items.
            val dialog = InputAlertDialog(
                    mActivity, object : InputAlertDialog.OnEditInputFinishedListener {
                override fun editInputFinished(id: String, editText: EditText) {
                    if (!(id.length == 0)) {
                        showTips(resources.getString(R.string.addkey_txt) + id)
                        showDialog(true, resources.getString(R.string.addkey_txt) + id)
                        DongwuApplication.getExecutorService().execute { mPresenter?.addKey(id, "V001") }
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(editText.windowToken, 0)
                    } else {
                        WorldToast.getInstance().showToast("The id you input  can not be null！")
                    }
                }
            }, "Please input the key id you want to add!"
            )

            dialog.setView(EditText(mActivity))

            val params = dialog.window!!.attributes

            params.width = 30

            dialog.window!!.attributes = params
            dialog.show()
            return true
        } else if (id == R.id.disablekey) {
            // Disables a key by typed id through disableKeyById, not through the tapped key.
            val dialog = InputAlertDialog(
                    mActivity, object : InputAlertDialog.OnEditInputFinishedListener {
                override fun editInputFinished(id: String, editText: EditText) {
                    if (!(id.length == 0)) {
                        showDialog(true, "Disable the key :")
                        showTips(resources.getString(R.string.disable_key_text) + id)
                        DongwuApplication.getExecutorService().execute { mPresenter?.disableKeyById(id) }
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(editText.windowToken, 0)
                    } else {
                        WorldToast.getInstance().showToast("The id you input is null!")
                    }
                }
            }, "Please input the key id you want to disable!"
            )
            dialog.setView(EditText(mActivity))
            dialog.show()
            return true
        } else if (id == R.id.addlock) {
            // Adds a lock by the typed id instead of the current key's linked lock, as doAddLock
            // uses.
            val dialog = InputAlertDialog(
                    mActivity, object : InputAlertDialog.OnEditInputFinishedListener {
                override fun editInputFinished(id: String, editText: EditText) {
                    if (!(id.length == 0)) {
                        showTips(resources.getString(R.string.addlocking_txt) + id)
                        showDialog(true, resources.getString(R.string.addlocking_txt))
                        DongwuApplication.getExecutorService().execute { mPresenter?.addLock(id) }
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(editText.windowToken, 0)
                    } else {
                        WorldToast.getInstance().showToast("The id you input is null!")
                    }
                }
            }, "Please input the lock id you want to add!"
            )
            dialog.setView(EditText(mActivity))
            dialog.show()
            return true
        } else if (id == R.id.disablelock) {
            // Disables a lock by typed id through the same presenter call doDisableLock uses.
            val dialog = InputAlertDialog(
                    mActivity, object : InputAlertDialog.OnEditInputFinishedListener {
                override fun editInputFinished(id: String, editText: EditText) {
                    if (!(id.length == 0)) {
                        showDialog(true, resources.getString(R.string.disable_lock_txt))
                        showTips(resources.getString(R.string.disable_lock_txt) + id)
                        DongwuApplication.getExecutorService().execute { mPresenter?.disableLock(id) }
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(editText.windowToken, 0)
                    } else {
                        WorldToast.getInstance().showToast("The id you input is null!！")
                    }
                }
            }, "Please input the lock id you want to disable"
            )
            dialog.setView(EditText(mActivity))
            dialog.show()
            return true
        } else if (id == R.id.enableKey) {
            // Re-enables a key by typed id; menu item 14 calls the same method with the tapped
            // key's id.
            val dialog = InputAlertDialog(
                    mActivity, object : InputAlertDialog.OnEditInputFinishedListener {
                override fun editInputFinished(id: String, editText: EditText) {
                    if (!(id.length == 0)) {
                        showDialog(true, resources.getString(R.string.title_enablekey))
                        showTips(resources.getString(R.string.title_enablekey) + id)
                        DongwuApplication.getExecutorService().execute { mPresenter?.ReEnableEKey(id) }
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(editText.windowToken, 0)
                    } else {
                        WorldToast.getInstance().showToast("The id you input is null!！")
                    }
                }
            }, "Please input the key id you want to enable"
            )
            dialog.setView(EditText(mActivity))
            dialog.show()
            return true
        } else if (id == R.id.enableLock) {
            // Re-enables a lock by typed id; doReEnableLock calls the same method with the linked
            // lock's number.
            val dialog = InputAlertDialog(
                    mActivity, object : InputAlertDialog.OnEditInputFinishedListener {
                override fun editInputFinished(id: String, editText: EditText) {
                    if (!(id.length == 0)) {
                        showDialog(true, resources.getString(R.string.title_enablelock))
                        showTips(resources.getString(R.string.title_enablelock) + id)
                        DongwuApplication.getExecutorService().execute { mPresenter?.ReEnableLock(id) }
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(editText.windowToken, 0)
                    } else {
                        WorldToast.getInstance().showToast("The id you input is null!！")
                    }
                }
            }, "Please input the lock id you want to enable"
            )
            dialog.setView(EditText(mActivity))
            dialog.show()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Every handler below is marked ThreadMode.MAIN, so EventBus delivers it on the main thread.
     * The runOnUiThread calls inside them then run right away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BleLockStatesEvent) {
        showDialog(false, null)
        val key = event.bleKey
        // Only a zero retCode passes the lock to upLockInfo, matched by this event's key MAC, not
        // by the tapped key.
        if (event.retCode == 0) {
            upLockInfo(event.bleLock, key.macAddress)
        } else {

            showTips("upload ble lock states failed " + event.errorMsg)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RecordFixDegCodeEvent) {
        showDialog(false, null)
        if (event.retCode == 0) {
            showTips("record fix deg success")
        } else {

            showTips("record fix deg  failed " + event.errorMsg)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ApplyOtcCodeEvent) {
        // A null errorMsg becomes an empty string. On success, showOTCChoice passes this text to
        // KeyOTC.getOTC, so it is the data for the code, not only an error.
        val errorMsg = event.errorMsg ?: ""
        val key = event.bleKey
        val retCode = event.retCode
        val mDevLock = event.bleLock
        showOTCChoice(key, retCode, mDevLock, errorMsg)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SendStaticCodeEvent) {
        showDialog(false, null)
        if (event.retCode == 0) {
            showTips("Send Static Code Success!")
        } else {

            showTips("Send Static Code failed " + event.errorMsg)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SetParamsEvent) {
        showDialog(false, null)
        if (event.retCode == 0) {
            showTips("Set Params Success!")
            // Uploads the parameters of mCurrBleKey, not of the event's key, so the upload follows
            // the last tapped row.
            mPresenter?.UpLoadKeyParams(
                    mCurrBleKey, KeyParam.getServerData(mCurrBleKey), mCurrBleKey?.bleTimeOver
            )
        } else {

            showTips("Send Params  failed " + event.errorMsg)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SendOtcCodeEvent) {
        showDialog(false, null)
        if (event.retCode == 0) {
            showTips("Send OTCCode Success,Waiting lock status to be Changed!")
            // Sets the app-wide unlocking flag; the lock's new state is then expected through lock
            // status events.
            DongwuApplication.setIsUnLocking(true)
        } else {

            showTips("Send OTCCode failed " + event.errorMsg)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: DeleteOfflinePwdEvent) {
        showDialog(false, null)
        if (event.retCode == 0) {
            showTips("delete offline success!")
        } else {

            showTips("delete offline failed " + event.errorMsg)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SetStaticCodeEvent) {
        showDialog(false, null)
        if (event.retCode == 0) {
            showTips("Set static code success!")
        } else {

            showTips("set static code failed " + event.errorMsg)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: OpenCloseOfflineEvent) {
        showDialog(false, null)
        if (event.retCode == 0) {
            showTips("open/close offline success!")
        } else {
            showTips("open/close offline failed " + event.errorMsg)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: DeviceVersionEvent) {
        showDialog(false, null)
        if (event.retCode == 0) {
            showTips("get device version success  " + event.version)
        } else {
            showTips("open/close offline failed " + event.errorMsg)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SendOfflinePwdEvent) {
        showDialog(false, null)
        if (event.retCode == 0) {
            showTips("send offline pwd success!")
        } else {
            showTips("send offline pwd failed " + event.errorMsg)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SendPreOtcCodeEvent) {
        showDialog(false, null)
        if (event.retCode == 0) {
            showTips("Send PreOTCCode Success,Waiting lock status to be Changed!")
            DongwuApplication.setIsUnLocking(true)
        } else {

            showTips("Send PreOTCCode failed " + event.errorMsg)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SendPreOtcFactorEvent) {
        showDialog(false, null)
        if (event.retCode == 0) {
            showTips("Send PreOtcFactor Success!")
        } else {

            showTips("Send PreOtcFactor failed " + event.errorMsg)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GetTmpRandomEvent) {
        val key = event.bleKey
        if (event.retCode == 0) {
            showTips("Get tmp random" + key.tmpCommKeyRandom + "from the key success!")
        } else {

            showTips("Get tmp random from the key failed" + event.errorMsg)
        }
    }

    /**
     * On success, the key's MAC is recorded as certified even when no lock is linked; only the tip
     * differs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BleStartUnLockEvent) {
        showDialog(false, null)
        val key = event.bleKey
        if (event.retCode == 0) {
            val mDevLock = event.bleLock
            if (mDevLock.linkedStatus != 0) {
                showTips("Start Unlock success,Waiting random code!")
                showLinkedLock(key.macAddress, mDevLock)
            } else {

                showTips("Start Unlock success,no linked lock！！")
            }
            DongwuApplication.addCertified(key.macAddress, true)
        } else {
            showTips("Start Unlock failed " + event.errorMsg)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: AllOffLinePwdEvent) {
        showDialog(false, null)
        if (event.retCode == 0) {
            showTips("Get all offline success " + event.lockIDS)
        } else {
            showTips("Get all offline failed " + event.errorMsg)
        }
    }

    /**
     * A null lock on success is reported as no linked lock, and the row is left as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BleLinkeLockEvent) {
        showDialog(false, null)
        val key = event.bleKey
        if (event.retCode == 0) {
            val mDevLock = event.bleLock
            if (mDevLock == null) {
                showTips("no linked lock！！")
            } else {
                showTips("link to lock " + mDevLock.lockNo)
                showLinkedLock(key.macAddress, mDevLock)
            }
        } else {
            showTips("get lock info failed " + event.errorMsg)
        }
    }

    /**
     * A lock number of "0" is treated the same as a null lock. Any other lock updates the row and
     * opens the detail dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GainDeviceInfoEvent) {
        showDialog(false, null)
        val key = event.bleKey
        if (event.retCode == 0) {
            val mDevLock = event.bleLock
            if (mDevLock == null || mDevLock.lockNo.equals("0")) {
                showTips("no linked lock！！")
            } else {
                showTips("link to lock " + mDevLock.lockNo)
                showLinkedLock(key.macAddress, mDevLock)
                if (!event.bleLock.lockNo.equals("0")) {
                    val dialog = MyDetailDialog(
                            mActivity, event.bleKey, event.bleLock
                    )
                    dialog.setView(EditText(mActivity))
                    val params = dialog.window!!.attributes

                    params.width = 30

                    dialog.window!!.attributes = params
                    dialog.show()
                }
            }
        } else {
            showTips("get lock info failed " + event.errorMsg)
        }
    }

    /**
     * On success, the reply goes back to the presenter on the executor with the flag "1". The
     * handler does not hide the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RecoveryLockReplyEvent) {
        if (event.retCode == 0) {
            val lockid = event.lockid
            DongwuApplication.getExecutorService().execute { mPresenter?.recoveryLockReply(lockid, "1") }
        } else {
            showTips("recovery lock failed " + event.errorMsg)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: InitLockReplyEvent) {
        if (event.retCode == 0) {
            val lockid = event.lockid
            DongwuApplication.getExecutorService().execute { mPresenter?.initLockReply(lockid, "1") }
        } else {
            showTips("init lock failed " + event.errorMsg)
        }
    }

    /**
     * Replies only when the reported state equals Constant.Init_Succ and passes that state on. Any
     * other state is shown as a recovery failure, even with retCode 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RecoveryEkeyReplyEvent) {
        val key = event.bleKey
        if (event.retCode == 0) {
            val state = event.state
            if (state == Constant.Init_Succ) {
                DongwuApplication.getExecutorService().execute { mPresenter?.recoveryKeyReply(key.ekeyID, state) }
            } else {
                WorldToast.getInstance().showToast("reocvery key failed")
                showTips("reocvery key failed   $state")
            }
        } else {

            showTips("recovery key failed " + event.errorMsg)
        }
    }

    /**
     * Any zero retCode is confirmed to the presenter with the key's ekey id and "1". There is no
     * state check, unlike the recovery reply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: InitEkeyReplyEvent) {
        val key = event.bleKey
        if (event.retCode == 0) {

            DongwuApplication.getExecutorService().execute { mPresenter?.initKeyReply(key.ekeyID, "1") }
        } else {

            showTips("init key faild " + event.errorMsg)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ReqUpLockLOGSEvent) {
        val key = event.bleKey
        if (event.retCode == 0) {
            showTips("req uploads lock logs success,log num =  " + key.offLineLogNum)
        } else {

            showTips("req uploads lock logs faild " + event.errorMsg)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SendAuthCloseCodeEvent) {
        if (event.retCode == 0) {
            showTips("Send Auth Close Code Success ")
        } else {

            showTips("Send Auth Close Code Failed " + event.errorMsg)
        }
    }

    /**
     * On success, redraws the current key's row through setVoltage; the event's own key is not
     * used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GetKeyInfoEvent) {
        if (event.retCode == 0) {
            setVoltage()
        } else {

            showTips("Get key info Failed " + event.errorMsg)
        }
    }

    /**
     * Redraws the row of mCurrBleKey, whatever key the event was about.
     */
    private fun setVoltage() {
        runOnUiThread({ mAdapter?.updateItem(mCurrBleKey) })
    }

    /**
     * Ends the visible scan; rows keep arriving only through NewBleScanedEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ScanBleCompleteEvent) {
        runOnUiThread({
            showTips("finish scanning!!")
            findViewById<ProgressBar>(R.id.key_progress).visibility = View.GONE
        })
    }

    /**
     * Adds each newly found key once. Events are dropped while Utils.checkBleOpened returns false,
     * and keys that Utils.isContain finds already in mDatas are skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NewBleScanedEvent) {
        showDialog(false, null)
        val key = event.bleKey
        if (!Utils.checkBleOpened(mActivity)) return
        if (key != null && !Utils.isContain(key, mDatas)) {
            runOnUiThread({
                // The adapter and mDatas are updated inside one block, in the same order, so list
                // indexes keep matching adapter positions.
                synchronized(mDatas) {
                    mAdapter?.insertItem(key)
                    mDatas.add(key)
                }
            })
        }
    }

    /**
     * On failure, the key is disconnected and marked disconnected whatever the code. Error "2"
     * first asks the server for a new temporary comm key, called directly on the main thread. On
     * success, the key is marked connected and the detail dialog opens unless the lock number is
     * "0".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SetTimeEvent) {
        showDialog(false, null)
        if (event.retCode != 0) {
            val errMsg = event.errorMsg
            // Error "4" sets its own tip, but "4" also reaches the else branch below. That later
            // tip replaces it, so the line ends up as "Synchronization time failed ！！4".
            if (errMsg.equals("4")) {
                showTips("Synchronization time failed,sign check failed need rescan！！ 4")
            }
            if (errMsg.equals("2")) {
                mPresenter?.getTmpCommKeyTOServer(mCurrBleKey)
            } else {
                showTips("Synchronization time failed ！！$errMsg")
            }
            event.bleKey.disConnectKey()
            notifyBleStatus(event.bleKey.macAddress, false)
        } else {
            showTips("Synchronization time success")
            notifyBleStatus(event.bleKey.macAddress, true)
            if (!event.bleLock.lockNo.equals("0")) {
                val dialog = MyDetailDialog(
                        mActivity, event.bleKey, event.bleLock
                )
                dialog.setView(EditText(mActivity))
                val params = dialog.window!!.attributes

                params.width = 30

                dialog.window!!.attributes = params
                dialog.show()
            }
        }
    }

    /**
     * retCode 0 means connected; any other code is passed to bleConnected as a failure for the
     * event's MAC.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ConnectCallBackEvent) {
        showDialog(false, null)
        val retcode = event.retCode
        val key = event.bleKey
        if (retcode == 0) {
            bleConnected(true, key.macAddress)
        } else {
            bleConnected(false, key.macAddress)
        }
    }

    /**
     * Marks every row with this MAC as disconnected. It is also how disConnectCurrentBle's result
     * reaches the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BleDisconnectEvent) {
        notifyBleStatus(event.bleKey.macAddress, false)
    }

    /**
     * Logs with a null body are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BleLockLogEvent) {
        val log = event.bleKeyLockLog
        if (log != null) {
            handleUpLockLog(log)
        }
    }

    /**
     * Reports a lock log read from the key. It uses the same type-to-log mapping as upLockInfo,
     * but without the linked-status check or the type 13 approve dialog. Types outside 3..12
     * change nothing.
     */
    fun handleUpLockLog(blelocklog: BLEKeyLockLog) {
        val lockid = blelocklog.lockID
        val keyid = blelocklog.keyID
        val closecode = blelocklog.closeCode
        val opentype = blelocklog.logType
        when (opentype) {
            3 -> {
                mPresenter?.sendLogTOServer(lockid, keyid, "4", closecode)
                showTips("unrestrained lock " + lockid + ",opened! 3")
            }
            4 -> showTips("unrestrained lock " + lockid + ",open failed! 4")

            5 -> {
                mPresenter?.sendLogTOServer(lockid, keyid, "1", closecode)
                showTips("OTC lock " + lockid + ",opened! 5")
            }

            6 -> showTips("OTC lock " + lockid + ",open failed! 6")

            7 -> {
                mPresenter?.sendLogTOServer(lockid, keyid, "3", closecode)
                showTips("PreOTC lock " + lockid + ",opened! 7")
            }

            8 -> showTips("PreOTC lock " + lockid + ",open failed! 8")

            9 -> {
                mPresenter?.sendLogTOServer(lockid, keyid, "0", closecode)
                showTips("lock " + lockid + ",Closed,CloseCode = " + closecode)
            }

            10 -> {
                mPresenter?.sendLogTOServer(lockid, keyid, "0", closecode)
                showTips(
                        "lock " + lockid + ",Close Failed  CloseCode = " + closecode
                )
            }
            11 -> {
                mPresenter?.sendLogTOServer(lockid, keyid, "1", closecode)
                showTips("offlined lock " + lockid + ",opened! 0x0B")
            }
            12 -> showTips("offline open failed")
        }
    }

    /**
     * The OTC choice dialog currently on screen. It is only assigned in showOTCChoice, so
     * isAlertDiaInit guards the first read.
     */
    lateinit var alertdia: AlertDialog

    /**
     * Checking isInitialized avoids the exception that reading an unset lateinit property throws
     * before the first OTC dialog exists.
     */
    fun isAlertDiaInit(): Boolean {
        return this::alertdia.isInitialized
    }

    /**
     * Replaces any earlier OTC dialog so only one is shown at a time. The dialog cannot be
     * dismissed by tapping outside it, so the user must pick OTC, PreOTC or Cancel.
     */
    fun showOTCChoice(bleKey: BleKey, retCode: Int, bleLock: BleLock, errorMsg: String) {
        runOnUiThread({
            if (isAlertDiaInit() && alertdia != null) {
                alertdia.dismiss()
            }
            val builder = AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
            builder.setMessage("UnLock")
                    .setPositiveButton(
                            "OTC", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            if (retCode == 0) {
                                // The code comes from the lock number and the event's errorMsg
                                // text. An empty result is reported as a cloud failure and nothing
                                // is sent.
                                val otcCode = KeyOTC.getOTC(bleLock.lockNo, errorMsg)
                                if (otcCode.length > 0) {
                                    bleKey.sendOTC(bleLock.lockNo, otcCode)
                                } else
                                    WorldToast.getInstance().showToast("Get OTC From Cloud failed")
                            } else {
                                WorldToast.getInstance().showToast(errorMsg)
                            }
                        }
                    }
                    )
                    .setNegativeButton("Cancel", DialogInterface.OnClickListener { _, _ -> })
                    .setNeutralButton(
                            "PreOTC", DialogInterface.OnClickListener { _, _ ->
                        val preisueOTC = PreisueKeyOTC.getPreisueOTC(bleLock.lockNo)

                        // An empty PreOTC value means none has been obtained yet, and the user is
                        // told to get one first.
                        if (preisueOTC.isNotEmpty()) {
                            bleKey.sendPreOTC(preisueOTC)
                        } else {
                            WorldToast.getInstance().showToast("Get PreisueOTC First!")
                        }
                    }
                    )
            builder.setCancelable(false)
            alertdia = builder.create()
            alertdia.show()

        })
    }

    /**
     * Shown for lock status 13. It shows the lock's random value as the tip, then asks the user to
     * approve closing.
     */
    fun showAuthChoice(bleKey: BleKey?, bleLock: BleLock) {
        runOnUiThread({
            showTips(bleLock.lockRandom)
            val builder = AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
            builder.setMessage("Do you Approve the key ${bleKey?.ekeyID} close the lock ${bleLock.lockNo}?")
                    .setPositiveButton(
                            "Approve", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            // Lock types "1" and "2" map to type 1; every other value, including
                            // null, maps to 2. Only type 1 builds and sends a code, so Approve
                            // does nothing for other lock types.
                            val type = if (bleLock.lockType == "1" || bleLock.lockType == "2") 1 else 2
                            if (type == 1) {
                                val authcode = AuthCodeUtil.getAuthCodefromServer(bleLock.lockRandom)
                                // Assembled as "AUTH:&" + random + "&" + auth code; for random R
                                // and auth code A it becomes "AUTH:&R&A".
                                val code = "AUTH:&" + bleLock.lockRandom + "&" + authcode
                                mCurrBleKey?.sendAuthCloseCode(code)
                            }
                        }
                    }
                    )
                    .setNegativeButton("Cancel", DialogInterface.OnClickListener { _, _ -> })
            builder.create().show()
        })
    }

    /**
     * Returns the last tapped key, or null before any row is tapped.
     */
    fun getCurrentKey(): BleKey? {
        return mCurrBleKey
    }

    /**
     * Results with any code other than RESULT_OK are ignored entirely. Known request codes are the
     * upgrade screen's code and the two picker codes 256 and 257; any other code with RESULT_OK
     * shows a selection-failed toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // Both firmware upgrade screens are started with this request code, 120
                UpgradeDeviceBleActivity.REQUEST_CODE_UPGRADE_COMPLETE -> {
                    WorldToast.getInstance().showToast("Update BleKey Success!")
                    showTips("Update BleKey Success!")
                }
                // Result of the .zip picker. Only the first selected path is used, and an empty
                // list does nothing.
                256 -> {
                    val list = data?.getStringArrayListExtra(
                            com.leon.lfilepickerlibrary.utils.Constant.RESULT_INFO
                    )
                    if (list != null) {
                        if (list.size > 0) {
                            val upgradePath = list[0]
                            if (upgradePath == null) {
                                WorldToast.getInstance().showToast("upgradePath is null")
                            } else {
                                // The app version is set from the picked file's name before it is
                                // copied, so the upgrade screen can read both.
                                DongwuApplication.setVersion(Utils.getFileName(upgradePath))
                                val path = DongwuApplication.getBleKeyUpgradePath()
                                val filen = File(path)
                                // Any earlier file at the fixed upgrade path is deleted before the
                                // copy, so the upgrade never reads a stale image.
                                if (filen.exists()) filen.delete()
                                Utils.copySdcardFile(upgradePath, path)
                                WorldToast.getInstance().showToast(upgradePath)
                                val intent = Intent()
                                intent.setClass(this, UpgradeDeviceBleActivity::class.java)
                                intent.putExtra(UpgradeDeviceBleActivity.EXTRA_SDCARD, upgradePath)
                                intent.putExtra(UpgradeDeviceBleActivity.EXTRA_HUB_BLE_MAC, mCurrBleKey?.getMacAddress())
                                // Passes the picked path and the current key's MAC to the upgrade
                                // screen. Its success comes back to this method under the same
                                // request code.
                                startActivityForResult(intent, UpgradeDeviceBleActivity.REQUEST_CODE_UPGRADE_COMPLETE)
                            }
                        }
                    } else {
                        WorldToast.getInstance().showToast("select failed,plz try again")
                    }

                }
                // Result of the .bin picker. The file is copied the same way, then the lock's info
                // is read on the executor before the padlock upgrade screen starts.
                257 -> {
                    val list = data?.getStringArrayListExtra(
                            com.leon.lfilepickerlibrary.utils.Constant.RESULT_INFO
                    )
                    if (list != null && list.size > 0) {
                        val upgradePath = list[0]
                        if (upgradePath == null) {
                            WorldToast.getInstance().showToast("upgradePath is null")
                        } else {
                            DongwuApplication.setVersion(Utils.getFileName(upgradePath))
                            val path = DongwuApplication.getBlePadLockUpgradePath()
                            val filen = File(path)
                            if (filen.exists()) filen.delete()
                            Utils.copySdcardFile(upgradePath, path)
                            DongwuApplication.getExecutorService().execute({
                                showDialog(true, "get padlock id")
                                val lock = if (mCurrBleKey != null) (mCurrBleKey!!.gainDeviceInfo())
                                else null
                                if (lock == null) {
                                    if (mCurrBleKey != null && mCurrBleKey!!.connected) {
                                        showTips(resources.getString(R.string.error_get_Lock_info))
                                        WorldToast.getInstance().showToast(R.string.error_get_Lock_info)
                                    } else {
                                        showTips("plz connect to ble lock!")
                                        WorldToast.getInstance().showToast("plz connect to the ble lock!")
                                    }
                                    showDialog(false, null)
                                } else {
                                    val intent = Intent()
                                    intent.setClass(this, UpgradePadLockFirmwareActivity::class.java)
                                    // The key is handed over through a static field on the upgrade
                                    // activity, set before startActivityForResult; only the lock
                                    // goes in the intent extras.
                                    UpgradePadLockFirmwareActivity.mBleBaseVo = mCurrBleKey
                                    intent.putExtra("LOCKID", lock)
                                    startActivityForResult(intent, UpgradePadLockFirmwareActivity.REQUEST_CODE_UPGRADE_COMPLETE)
                                }
                            })
                        }
                    }

                }
                else -> {
                    // Any other request code that comes back with RESULT_OK is treated as a failed
                    // file selection.
                    WorldToast.getInstance().showToast("select failed,plz try again")
                }
            }
        }
    }


    companion object {
        /**
         * The context must be an Activity; any other context makes the cast throw. The caller gets
         * request code 333 back, with result 222 when this screen is left by the back key or the
         * toolbar arrow.
         */
        fun actionStart(context: Context) {
            val intent = Intent(context, BleKeyActivity::class.java)
            (context as Activity).startActivityForResult(intent, 333)
        }
    }

}
