/*
 * Bridges a Flutter UI to native Android through three method channels registered on the Flutter
 * engine. One channel returns a device identifier, one stores lock-session arguments in
 * OnticoConstant and launches B266Activity, and one asks the user to turn Bluetooth on. Calls that
 * are answered later keep their Result in a field (myresult, pendingResult), and onActivityResult
 * completes it when the launched activity returns, matched by request code. Each channel holds one
 * pending Result, so a new call replaces the stored one.
 */
package com.dortenex.ontico

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.WindowManager

import androidx.core.app.ActivityCompat

import com.dortenex.ontico.ble.ui.BleB266.B266Activity
import com.dortenex.ontico.ble.util.OnticoConstant
import com.dortenex.ontico.ble.util.WorldToast

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FlutterActivity() {
    /**
     * Channel names must match the names the Dart side uses when creating its MethodChannel, or
     * calls never reach these handlers.
     */
    private val CHANNEL: String = "onticoChannel"
    private val SECURAM_CHANNEL: String = "onticoSecuram"
    private val REQUEST_CODE: Int = 101
    /**
     * lateinit, but every getImeiNumber call assigns it on each branch before result.success reads
     * it.
     */
    private lateinit var imeiNumber: String
    /**
     * Holds the Result of the latest SecuramFlow call until onActivityResult answers it with the
     * string returned by B266Activity.
     */
    private var myresult: MethodChannel.Result? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Passing FLAG_SECURE as both value and mask changes only that bit; it blocks screenshots
        // and display of the window on non-secure screens.
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        );
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL).setMethodCallHandler { call, result ->
            val text = call.argument<String>("text")

            // Only getImeiNumber is answered on this channel.
            if (call.method.equals("getImeiNumber")) {


                // The permission dialog answers asynchronously, so the code below still runs with
                // whatever permission is held right now.
                if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_PHONE_STATE
                    )
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        this, arrayOf(Manifest.permission.READ_PHONE_STATE), REQUEST_CODE
                    )
                }

                // From Android 10 (API 29) ordinary apps cannot read the hardware identifier, so
                // ANDROID_ID is returned instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    imeiNumber = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

                } else {

                    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager


                    // Runtime permissions exist only from API 23; below that READ_PHONE_STATE is
                    // granted at install time.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions(
                                this,arrayOf(Manifest.permission.READ_PHONE_STATE), REQUEST_CODE
                            )

                        }

                    }

                    // The permission request above answers later, so until it is granted, as when
                    // deviceId is null, the value falls back to ANDROID_ID.
                    imeiNumber = if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED && telephonyManager.deviceId != null) {

                        // For example, with the permission granted, API 27 returns the imei getter
                        // and API 25 returns deviceId.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            telephonyManager.imei
                        } else {
                            telephonyManager.deviceId
                        }

                    } else {
                        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

                    }

                }

                result.success(imeiNumber)

            }

        }
        MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),  SECURAM_CHANNEL).setMethodCallHandler { call, result ->

            if (call.method.equals("SecuramFlow")) {

                // MethodCall.argument returns null for an absent key, so any argument missing from
                // the call leaves its field null rather than empty.
                OnticoConstant.scheduledLockId=""
                OnticoConstant.securamLockStep=""
                OnticoConstant.scheduleID=""
                OnticoConstant.securamAtmId=""
                OnticoConstant.scheduledLockId = call.argument<String>("ScheduledLockId")
                OnticoConstant.securamLockStep = call.argument<String>("SecuramType")
                OnticoConstant.securamAtmId = call.argument<String>("AtmID")
                OnticoConstant.scheduleID = call.argument<String>("ScheduleID")
                OnticoConstant.securamLockInit = call.argument<String>("LockInit")
                OnticoConstant.securamUserid = call.argument<String>("UserId")
                OnticoConstant.fromDate = call.argument<String>("FromDate")
                OnticoConstant.toDate = call.argument<String>("ToDate")
                OnticoConstant.startTime = call.argument<String>("StartTime")
                OnticoConstant.endTime = call.argument<String>("EndTime")
                // The reply is deferred: onActivityResult sends it when B266Activity finishes
                // under request code 222.
                myresult = result

                // False whenever the adapter is off, even right after enable() was called, so Dart
                // must retry once Bluetooth is up.
                if (checkBleOpened()) {

                    val b266Intent =  Intent(this@MainActivity, B266Activity::class.java)

                    // Only these three values travel in the intent; the rest stay only in
                    // OnticoConstant fields.
                    b266Intent.putExtra("LockInit", OnticoConstant.securamLockInit)
                    b266Intent.putExtra("SecuramType", OnticoConstant.securamLockStep)
                    b266Intent.putExtra("UserId", OnticoConstant.securamUserid)

                    startActivityForResult(b266Intent, 222)

                } else {
                    WorldToast.getInstance().showToast("please open the bluethooth!!")
                    result.error("BLUETOOTH_OFF", "Bluetooth is off", null)

                }

            } else {
                result.notImplemented()

            }

        }


        // BT_CHANNEL is declared further down, but property initializers run at construction, so
        // it is set before configureFlutterEngine runs.
        MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), BT_CHANNEL).setMethodCallHandler { call, result ->
            if (call.method == "enableBluetooth") {
                // Kept so enableBluetooth, or onActivityResult under REQUEST_ENABLE_BT_NEW, can
                // answer later.
                pendingResult = result
                enableBluetooth()
            } else {
                result.notImplemented()
            }
        }

    }
    private val BT_CHANNEL = "onticoBluetooth"
    /**
     * Matched only in onActivityResult; the one launch using it is the re-prompt there.
     */
    private val REQUEST_ENABLE_BT = 1
    private val REQUEST_ENABLE_BT_NEW = 10
    private var pendingResult: MethodChannel.Result? = null
    /**
     * Answers false with no adapter and true when already on; otherwise shows the system enable
     * dialog and defers the answer.
     */
    private fun enableBluetooth() {
        val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null) {
            // Эта функция недоступна на устройстве
            pendingResult?.success(false)
            return
        }
        if (!bluetoothAdapter.isEnabled()) {

            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)

            // The user's choice returns to onActivityResult under REQUEST_ENABLE_BT_NEW, where
            // RESULT_OK becomes true.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT_NEW)
        } else {
            // Bluetooth уже включен
            pendingResult?.success(true)
        }

    }
    /**
     * Returns true only when the adapter is already enabled.
     */
    fun checkBleOpened(): Boolean {
        val bleAdapter: BluetoothAdapter
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {

            TODO("VERSION.SDK_INT < JELLY_BEAN_MR2")
        } else {
            val mgr = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
            bleAdapter = mgr.getAdapter()
        }

        if (!bleAdapter.isEnabled) {

            // BLUETOOTH_CONNECT is a runtime permission from API 31; enable() is tried only when
            // it is granted, and false is returned either way.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED) {

                // The adapter turns on asynchronously, so it is not reported as open yet
                bleAdapter.enable()
                return false

            } else {
                return false

            }

        }

        return true

    }
    /**
     * Branches are tested in order, so REQUEST_ENABLE_BT with RESULT_OK launches B266Activity
     * before the re-prompt branch is reached.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 222) {
            val mcallbackvalue = data!!.getStringExtra("mCallBack")
            // String templating turns a null extra into the text "null", so a missing mCallBack
            // reaches Dart as "null".
            myresult!!.success("$mcallbackvalue")
        } else if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            // This launch carries no extras, unlike the one in the SecuramFlow handler.
            startActivityForResult(Intent(this@MainActivity, B266Activity::class.java), 222)
        } else if(requestCode == REQUEST_ENABLE_BT_NEW) {
            // True only when the user accepted the system enable dialog.
            pendingResult?.success(resultCode == Activity.RESULT_OK)
        } else if (requestCode == REQUEST_ENABLE_BT && resultCode != Activity.RESULT_CANCELED) {
            // A REQUEST_ENABLE_BT result that is neither OK nor cancelled re-prompts under
            // REQUEST_ENABLE_BT.
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT)
        }

    }
}
