/*
 * Hosts one web page in an X5 WebView and supplies the native features its scripts and file inputs
 * ask for. onCreate configures the view, registers the JavaScript API objects and loads the URL
 * from the launching intent's "url" extra. A page file input stores its ValueCallback in
 * filePathCallback and then goes to the video recorder, the gallery picker or the camera. Each of
 * those paths ends in onActivityResult, which answers the callback and clears the field so the
 * next chooser starts fresh. Feature requests first pass through EasyPermissions, and
 * onPermissionsGranted resumes the matching action by request code.
 */
package com.alvenex.zhangjinggao.view

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.ContactsContract
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.alvenex.zhangjinggao.R
import com.alvenex.zhangjinggao.dsbridge.OnReturnValue
import com.alvenex.zhangjinggao.jsapi.BusinessApi
import com.alvenex.zhangjinggao.jsapi.DeviceApi
import com.alvenex.zhangjinggao.jsapi.NavigationApi
import com.alvenex.zhangjinggao.jsapi.NotificationApi
import com.alvenex.zhangjinggao.jsapi.PictureApi
import com.alvenex.zhangjinggao.media.MediaRecorderActivity
import com.alvenex.zhangjinggao.util.Permissions
import com.alvenex.zhangjinggao.util.ToastUtils
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import app.binding.PadWebBinding
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Implements the EasyPermissions callbacks so that permission results requested here come back to
 * onPermissionsGranted and onPermissionsDenied.
 */
class PadWebActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Set in onCreate. Because it is lateinit, reading it before then, directly or through
     * binding, throws.
     */
    lateinit var _binding: PadWebBinding

    val binding: PadWebBinding
        get() = _binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pad_web)
        _binding = PadWebBinding.inflate(layoutInflater)
        // This second setContentView replaces the layout set just before it with the binding's
        // root, so webContent is the view actually on screen.
        setContentView(binding.root)

        // 关闭webview中缓存
        binding.webContent.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        binding.webContent.setWebChromeClient(object : WebChromeClient() {
            // A page's request for device resources is granted only when the requesting origin has
            // the same scheme and host (both case-insensitive) and the same port as the launch
            // URL. For example, the same https host with no explicit port on either side gives -1
            // == -1 and is granted, while a different host is denied; a null host or origin also
            // denies.
            override fun onPermissionRequest(request: com.tencent.smtt.export.external.interfaces.PermissionRequest) {
                super.onPermissionRequest(request)
                // The string template turns a missing "url" extra into the text "null", which
                // parses to a Uri with no host, so every request is then denied.
                val page = Uri.parse("${intent.getStringExtra("url")}")
                val origin = request.origin
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && page.host != null && origin != null
                    && page.scheme.equals(origin.scheme, true) && page.host.equals(origin.host, true) && page.port == origin.port) {
                    //兼容5.0以上版本 新增的方法；只给本页面的来源授权，其他来源拒绝
                    request.grant(request.resources)
                } else {
                    request.deny()
                }
            }

            // Returns true in every case, which tells the WebView that the chooser is handled here
            // and that the answer will arrive later through the stored callback.
            override fun onShowFileChooser(
                webView: WebView?,
                valueCallback: com.tencent.smtt.sdk.ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Stored so that onActivityResult and the sheet listeners can answer it; each exit
                // path below calls onReceiveValue and then nulls the field.
                filePathCallback = valueCallback
                filePathCallback?.apply {
                    val acceptTypes = fileChooserParams?.acceptTypes
                    // Only the first accept type is checked. If it mentions video, the recorder
                    // opens at once with request code 9004, which onActivityResult turns into a
                    // file Uri; any other input gets the action sheet.
                    if (acceptTypes != null && acceptTypes[0]?.contains("video") == true) {
                        MediaRecorderActivity.start(
                            this@PadWebActivity,
                            1280,
                            720,
                            600000,
                            9004
                        )
                        return true
                    }

                    com.guoqi.actionsheet.ActionSheet.showSheet(this@PadWebActivity, object : com.guoqi.actionsheet.ActionSheet.OnActionSheetSelected {
                        override fun onClick(which: Int) {
                            // Sheet codes: 100 opens the gallery and 200 the camera, each after a
                            // permission check; 300 cancels by answering the page with null so the
                            // input can be used again.
                            when (which) {
                                100 -> {
                                    requestPermissionsToOpenGallery()
                                }

                                200 -> {
                                    requestPermissionsToTakePhoto()
                                }

                                300 -> {
                                    filePathCallback?.apply {
                                        onReceiveValue(null)
                                        filePathCallback = null
                                    }
                                }
                            }
                        }
                    }, DialogInterface.OnCancelListener {
                        // Dismissing the sheet without a choice also answers null, so the page's
                        // callback does not stay pending.
                        filePathCallback?.apply {
                            onReceiveValue(null)
                            filePathCallback = null
                        }
                    })

                }
                return true
            }
        })

        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        binding.webContent.setWebViewClient(WebViewClient())

        binding.webContent.settings.setAllowUniversalAccessFromFileURLs(true)
        binding.webContent.settings.allowFileAccess = true
        binding.webContent.settings.setAllowFileAccessFromFileURLs(true)

        // Wide viewport together with overview mode lays the page out at its declared width and
        // zooms out to fit the screen.
        binding.webContent.settings.useWideViewPort = true
        binding.webContent.settings.loadWithOverviewMode = true
        // Loads an empty HTML document while the remaining settings are applied; the loadUrl at
        // the end of onCreate replaces it.
        binding.webContent.loadData("", "text/html", "UTF-8")
        // Scripts must be enabled for the page and the bridge objects below to run, and DOM
        // storage lets the page keep localStorage data.
        binding.webContent.settings.javaScriptEnabled = true
        binding.webContent.settings.saveFormData = true
        binding.webContent.settings.domStorageEnabled = true
        binding.webContent.settings.javaScriptCanOpenWindowsAutomatically = true
        binding.webContent.settings.setAllowUniversalAccessFromFileURLs(true)
        binding.webContent.settings.allowFileAccess = true
        binding.webContent.settings.setAllowFileAccessFromFileURLs(true)

        // Each API object receives this activity and the web view and is exposed to page script
        // under the given namespace. They are registered before loadUrl so that scripts on the
        // first page can already call them.
        binding.webContent.addJavascriptObject(BusinessApi(this, binding.webContent), "business")
        binding.webContent.addJavascriptObject(DeviceApi(this, binding.webContent), "device")
        binding.webContent.addJavascriptObject(NavigationApi(this, binding.webContent), "navigation")
        binding.webContent.addJavascriptObject(PictureApi(this, binding.webContent), "picture")
        binding.webContent.addJavascriptObject(NotificationApi(this, binding.webContent), "notification")

        // This is the same "url" extra that onPermissionRequest compares origins against.
        binding.webContent.loadUrl("${intent.getStringExtra("url")}")
    }

    /**
     * Last reported position. It stays 0.0 until the first fix arrives, and the location listener
     * overwrites it on every callback.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0

    /**
     * Below Android M, permissions are granted at install, so the camera opens directly. On newer
     * versions a missing camera permission is requested with code 7009, and takePhoto then runs
     * from onPermissionsGranted.
     */
    fun requestPermissionsToTakePhoto() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!EasyPermissions.hasPermissions(this, *Permissions.CAMERA_PERMISSIONS)) {
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.message_permission_camera),
                    7009,
                    *Permissions.CAMERA_PERMISSIONS
                )
                return
            }
        }
        takePhoto()
    }

    /**
     * Opens the Matisse image picker, whose result reaches onActivityResult under code 9002. The
     * allowed count is max minus already selected: max 9 with 3 selected allows 6, while 0
     * selected allows max. When nothing is left, a toast is shown and no picker opens. Calls made
     * within this class always pass (1, 0), which allows a single image.
     */
    override fun pickImages(maxImagesCount: Int, selectedImagesCount: Int) {
        val leftAvailableImageCount = maxImagesCount - selectedImagesCount
        if (leftAvailableImageCount <= 0) {
            ToastUtils.showToast("当前已选择图片数量已达到限制")
            return
        }
        Matisse.from(this)
            .choose(MimeType.ofImage())
            .countable(true)
            .maxSelectable(if (selectedImagesCount != 0) leftAvailableImageCount else maxImagesCount)
            .gridExpectedSize(this.resources.getDimensionPixelSize(R.dimen.grid_expected_size))
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .thumbnailScale(0.85f).imageEngine(com.zhihu.matisse.engine.impl.GlideEngine()).forResult(9002)
    }

    /**
     * Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    /**
     * Resumes the action whose permission request used this code: 7009 and 9001 take a photo, 7007
     * and 9002 pick one image, 7013 scans, 7011 adds a contact, 7012 records and 7002 locates.
     * 7008 and 7015 first reply success on bridgeCallback and then open the recorder with result
     * code 123 or 9004; only 9004 feeds the file chooser. Unlisted codes do nothing.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 7009) {
            takePhoto()
            return
        } else if (requestCode == 7013) {
            startScan()
            return
        } else if (requestCode == 7007) {
            pickImages(1, 0)
            return
        } else if (requestCode == 7008) {
            super.replySuccess(bridgeCallback)
            MediaRecorderActivity.start(
                this,
                1280,
                720,
                600000,
                123
            )
            return
        } else if (requestCode == 7015) {
            super.replySuccess(bridgeCallback)
            MediaRecorderActivity.start(
                this,
                1280,
                720,
                600000,
                9004
            )
            return
        } else if (requestCode == 7011) {
            addContact()
            return
        } else if (requestCode == 7012) {
            startRecording()
            return
        } else if (requestCode == 7002) {
            startLocating()
            return
        } else if (requestCode == 9001) {
            takePhoto()
            return
        } else if (requestCode == 9002) {
            pickImages(1, 0)
        }
    }

    /**
     * Builds the location client, its listener and its options only on the first call; later calls
     * just start the existing client again.
     */
    fun startLocating() {
        if (null == locationClient) {
            locationClient = LocationClient(applicationContext)
            locationClient.registerLocationListener(object : com.baidu.location.BDAbstractLocationListener() {
                override fun onReceiveLocation(location: BDLocation) {
                    latitude = location.latitude
                    longitude = location.longitude
                    // When the fix reports a mock GPS strategy above zero and a reallLocation is
                    // present, that location's coordinates replace the reported ones.
                    if (location.mockGpsStrategy > 0 && location.reallLocation != null) {
                        latitude = location.reallLocation.latitude
                        longitude = location.reallLocation.longitude
                    }
                    // Missing address parts are sent as placeholder text, so the page always
                    // receives all six keys. The map is serialized to a JSON string for the page's
                    // getLocationResult handler, and that handler's return value is ignored.
                    val map: MutableMap<String, Any> = HashMap()
                    map.put("latitude", latitude)
                    map.put("longitude", longitude)
                    map.put("country", location.country ?: "未获取到")
                    map.put("province", location.province ?: "未获取到")
                    map.put("city", location.city ?: "未获取到")
                    map.put("town", location.town ?: "未获取到")

                    binding.webContent.callHandler(
                        "getLocationResult",
                        arrayOf<Any>(com.google.gson.Gson().toJson(map)),
                        OnReturnValue<String> { })
                }
            })
            // High accuracy, address and description lookups on, simulated GPS off, scan span 1000
            // and auto-notify mode. The options are applied before start, so the first fix already
            // uses them.
            val mOption: LocationClientOption
            mOption = LocationClientOption();
            mOption.setLocationMode(
                LocationClientOption.LocationMode.Hight_Accuracy
            );
            mOption.setCoorType("bd09ll");
            mOption.setEnableSimulateGps(false);
            mOption.setScanSpan(1000);
            mOption.setIsNeedAddress(true);
            mOption.setIsNeedLocationDescribe(true);
            mOption.setNeedDeviceDirect(false);
            mOption.setLocationNotify(true);
            mOption.setIgnoreKillProcess(true);
            mOption.setIsNeedLocationDescribe(true);
            mOption.setIsNeedLocationPoiList(true);
            mOption.SetIgnoreCacheException(false);
            mOption.setOpenGps(true);
            mOption.setIsNeedAltitude(false);
            mOption.setOpenAutoNotifyMode()
            mOption.setOpenAutoNotifyMode(3000, 1, 1);
            locationClient.setLocOption(mOption)
        }
        locationClient.start()
    }

    /**
     * Opens the system insert-or-edit contact screen, prefilled with pendingContactName and
     * pendingContactPhone as a work number. Each type assignment replaces the previous one, so the
     * intent goes out with the raw_contact type.
     */
    private fun addContact() {
        val intent = Intent(Intent.ACTION_INSERT_OR_EDIT)
        intent.type = "vnd.android.cursor.item/person"
        intent.type = "vnd.android.cursor.item/contact"
        intent.type = "vnd.android.cursor.item/raw_contact"
        intent.putExtra(ContactsContract.Intents.Insert.NAME, pendingContactName)
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, pendingContactPhone)
        intent.putExtra(
            ContactsContract.Intents.Insert.PHONE_TYPE,
            ContactsContract.CommonDataKinds.Phone.TYPE_WORK
        )
        startActivity(intent)
    }

    /**
     * If any permission was denied with "don't ask again", only system settings can grant it, so a
     * dialog leading there is shown; otherwise a short toast reports the refusal. The pending
     * action does not run in either case.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).setRationale(R.string.message_permission_failed)
                .setNegativeButton(R.string.bt_cancel).setPositiveButton(R.string.bt_setting).build().show()
        } else {
            Toast.makeText(this, "必要的权限被拒绝", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Works like requestPermissionsToTakePhoto, but gallery permissions use code 7007, and once
     * they are granted pickImages(1, 0) allows a single image.
     */
    fun requestPermissionsToOpenGallery() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!EasyPermissions.hasPermissions(this, *Permissions.GALLERY_PERMISSIONS)) {
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.message_permission_camera),
                    7007,
                    *Permissions.GALLERY_PERMISSIONS
                )
                return
            }
        }
        pickImages(1, 0)
    }

    /**
     * Back steps through web history and finishes the activity when there is none. In one special
     * case it also finishes: the history has more than two entries, the current index is 2, entry
     * 0 is an auth callback URL and entry 1 is an auth index URL. For example, [.../auth/callback,
     * .../auth/index, home] at index 2 finishes instead of stepping back into those auth pages.
     */
    override fun onBackPressed() {

        var backForwardList = binding.webContent.copyBackForwardList()

        if (binding.webContent.canGoBack()) {
            if (backForwardList.size > 2 && backForwardList.currentIndex == 2) {
                if (backForwardList.getItemAtIndex(0).url
                        .contains("/auth/callback")
                ) {
                    if (backForwardList.getItemAtIndex(1).url.contains("/auth/index")) {
                        this.finish()
                        return
                    }
                }
            }
            binding.webContent.goBack()
        } else {
            this.finish()
        }
    }

    /**
     * Answers the pending file-chooser callback according to the request code. 9001 compresses the
     * camera shot, 9002 re-encodes the first picked image and 9004 wraps the recorded video path.
     * Any other code, or a result that is not OK, answers with an empty array.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 9001 && resultCode == RESULT_OK) {
            // When photoFile is null, this result is ignored and the callback is left as it is.
            if (photoFile != null) {
                var extras = data?.extras
                var str = data?.extras?.getString("data")
                Log.d("taggg", "" + str)
                Log.d("taggg", "" + extras)
                Log.d(
                    "taggg",
                    "onActivityResult:得到的路径: ${getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath}"
                )


                // Luban compresses the image at cameraUri and reports back through the listener.
                // The callback is answered in onSuccess with the new file, or in onError with
                // null.
                Luban.with(this)
                    .load(cameraUri)
                    .setCompressListener(object : OnCompressListener {

                        override fun onStart() {
                            Log.d("taggg", "开始")
                        }

                        override fun onSuccess(file: File) {
                            Log.d("taggg", "成功" + file.absolutePath)
                            // From Android N, file URIs cannot be passed to other components, so a
                            // FileProvider content URI is built; older versions use the plain file
                            // URI.
                            var pendingPhotoUri =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    FileProvider.getUriForFile(
                                        this@PadWebActivity,
                                        "com.alvenex.fzpt.provider",
                                        file
                                    )
                                } else {
                                    Uri.fromFile(file)
                                }

                            filePathCallback!!.onReceiveValue(arrayOf(pendingPhotoUri))
                            filePathCallback = null
                        }

                        override fun onError(e: Throwable) {
                            Log.d("taggg", "失败" + e.message)
                            filePathCallback?.onReceiveValue(null)
                            filePathCallback = null
                        }

                    }).launch()
            }
        } else if (resultCode == RESULT_OK && requestCode == 9002) {
            // Matisse returns the chosen URIs, and only the first is used, matching the
            // single-image pick.
            if (Matisse.obtainResult(data) != null) {
                val mSelected: List<Uri> = Matisse.obtainResult(data)
                val file = getCompressedFile(mSelected[0])
                if (file != null) {
                    val pendingPhotoUri =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //第二个参数是在mainifest.xml定义 provider的authorities属性
                            FileProvider.getUriForFile(
                                this, "com.alvenex.security.provider", file
                            )
                        } else {
                            Uri.fromFile(file)
                        }
                    filePathCallback!!.onReceiveValue(arrayOf(pendingPhotoUri))
                    filePathCallback = null
                } else {
                    ToastUtils.showToast("照片保存失败")
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 9004) {
            // The recorder returns its output file path in the "path" extra; a missing extra
            // becomes an empty path.
            val video = File(data?.getStringExtra("path") ?: "")
            val pendingVideoUri =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(this, "com.alvenex.fzpt.provider", video)
                } else {
                    Uri.fromFile(video)
                }
            filePathCallback?.onReceiveValue(arrayOf(pendingVideoUri))
            filePathCallback = null
        } else {
            // Cancelled or unrelated results, including the recorder started with code 123, answer
            // with an empty array and clear the field.
            filePathCallback?.onReceiveValue(Array<Uri>(0) { Uri.EMPTY })
            filePathCallback = null
        }

    }


    /**
     * 为选中的图片生成缓存目录下的文件，图片读取失败时返回 null
     */
    private fun getCompressedFile(uri: Uri): File? {
        try {
            // The timestamp in the name keeps each call from overwriting the previous file, giving
            // names such as compress_<millis>.jpg in the external cache.
            val saveFile: File = File(externalCacheDir, "compress_" + System.currentTimeMillis() + ".jpg")
            val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
            if (bitmap != null) {
                Log.e(
                    "===compressImage===",
                    "====开始==压缩==saveFile==" + saveFile.absolutePath
                )
                // Re-encodes the image as JPEG at quality 80. use closes the stream even if
                // compress throws, and the path is returned only after the write.
                FileOutputStream(saveFile).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
                return saveFile.absoluteFile
            } else {
                Toast.makeText(this, "图片获取失败，请重新选择图片！", Toast.LENGTH_SHORT).show()
            }
        } catch (e: IOException) {
            // An IOException from reading the image or writing the file is logged, and the method
            // then falls through to return null.
            val message: String = e.message!!
            Log.e("===compressImage===", message)
            e.printStackTrace()
        }
        return null
    }

}
